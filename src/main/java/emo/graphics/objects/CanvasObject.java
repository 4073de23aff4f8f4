/*
 * A canvas that groups child shapes by storing, for each child, a pointer into the sheet's
 * cell-object store (slot 49), kept in the array read and written by getSubByPointer and
 * setSubByPointer. insertObjects registers each child in the sheet, splices its pointer into that
 * array and can record undo edits; getLayer reads a child's position back from it, while removeAll
 * and ungroup detach the children and clear it. moveByValue chooses between shifting every child,
 * a group resize through the resizer, or clamping the new bounds so the canvas still encloses its
 * children. Many ObjectManager methods here return null or do nothing.
 */
package emo.graphics.objects;

import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RectangularShape;

import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.commonkit.ShapeHelper;
import emo.graphics.function.CanvasUtil;
import emo.graphics.shapes.BaseShape;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ObjectManager;
import app.editor.ShapeObject;
import app.editor.StateChangeListener;

public class CanvasObject extends CompositeObject implements ObjectManager {

	/**
	 * Set through setUndoResize; while true, moveByValue skips the child-bounds clamping, and
	 * organization-only canvases no longer force the group-resize branch.
	 */
	private transient boolean isUndoResize;

	/**
	 * Construct a default canvas object.
	 */
	public CanvasObject() {
		super();
		setObjectType(21);
		// Scale-canvas mode starts off; setSize switches it on only around its own super call.
		setScaleCanvas(false);
	}

	/**
	 * Construct a canvas object.
	 *
	 * @param cellSheet The DoorsSheet reference to a sheet.
	 */
	public CanvasObject(DoorsSheet cellSheet) {
		super(cellSheet, 21, 75);

		// The aspect ratio is locked only when isFCRead is false, whereas the constructor taking
		// sub locks it unconditionally.
		if (!isFCRead)
			setLockRatio(1);
		
		setScaleCanvas(false);
	}

	/**
	 * Construct a canvas object.
	 *
	 * @param cellSheet The DoorsSheet reference to a sheet.
	 * @param editor The editor controller.
	 */
	public CanvasObject(DoorsSheet cellSheet, EditorController editor) {
		super(cellSheet, 21, 75, editor);

		if (!isFCRead)
			setLockRatio(1);
		
		setScaleCanvas(false);
	}

	public CanvasObject(DoorsSheet cellSheet, int[] sub, EditorController editor) {
		super(cellSheet, 21, 75, sub, editor);
		setLockRatio(1);
	}

	@Override
	public UndoEdit2 addObject(ShapeObject obj) {
		return addObject(obj, true);
	}

	public UndoEdit2 addObject(ShapeObject obj, long objectID) {
		return null;
	}

	public UndoEdit2 addObjectToModel(ShapeObject obj, long index, boolean shouldSetObjectID) {
		return null;
	}

	@Override
	public void addObjects(ShapeObject[] objs) {
		// Position -1 appends after the existing children, and isUndo false means no undo edit is
		// built, so nothing is returned.
		insertObjects(objs, -1, 0, false);
	}

	@Override
	public void addStateChangeListener(StateChangeListener l) {

	}

	@Override
	public Object call(int reason, Object object) {
		return null;
	}

	/**
	 * Expand this graphic object by some offset value.
	 */
	public void expandByOffset(float x1, float y1, float x2, float y2, int scaleType) {
		// Non-organization canvases move through this class's clamping logic; organization
		// canvases with auto layout do the same with the resizer's nodes locked for that one move,
		// and the rest go straight to the inherited moveByValue.
		if (!isOrganization())
			moveByValue(x1, y1, x2, y2, scaleType);
		else {
			if (isAutoLayout()) {
				getResizer().setLockNodes(true);

				moveByValue(x1, y1, x2, y2, scaleType);

				getResizer().setLockNodes(false);

			} else
				super.moveByValue(x1, y1, x2, y2, scaleType);
		}

	}

	@Override
	public void fireStateChangeEvent(Object source) {

	}

	@Override
	public void fireUndoableEditUpdate(UndoEdit2 edit, String type) {

	}

	@Override
	public ShapeObject[] getAllObjects(boolean cloneObjects) {
		return null;
	}

	@Override
	public ShapeObject[] getAllObjectsForTabAction() {
		return null;
	}

	@Override
	public ShapeObject[] getCurrentObjects() {
		return getDirectChild();
	}

	@Override
	public int getDoorsObjectType() {
		return 1773568;
	}

	@Override
	public double getGridHeight() {
		return 1.0;
	}

	@Override
	public double getGridWidth() {
		return 1.0;
	}

	@Override
	public int getInternalType() {
		return 1773568;
	}

	@Override
	public int getLayer(ShapeObject obj) {
		// Scans from the end, so a pointer listed twice yields its last index; for pointers {5, 9,
		// 5} and a child whose column number is 5 the result is 2, and -1 means no match or no
		// children.
		int[] coord = getSubByPointer();
		if (coord != null) {
			for (int i = coord.length - 1; i >= 0; i--) {
				if (coord[i] == obj.getColumnNumber()) {
					return i;
				}
			}
		}
		return -1;
	}

	public int[] getLayers() {
		return null;
	}

	public EditorController getMediator() {
		return null;
	}

	public ShapeObject getObjectByID(int objectID) {
		return null;
	}

	@Override
	public Point2D getOrigin() {
		return null;
	}

	@Override
	public UndoEdit2 insertObject(int position, ShapeObject obj, int layer) {
		return insertObject(position, obj, layer, true);
	}

	@Override
	public UndoEdit2 insertObjects(ShapeObject[] objs, int position, int layer, boolean isUndo) {
		int size = objs.length;
		ECompoundEdit ce = null;
		if (isUndo)
			ce = new ECompoundEdit();
		int[] subst = null;
		// The new array has room for the current pointers plus one per inserted object.
		int[] subnh = getSubByPointer();
		// With no children yet, the requested position is ignored and insertion starts at index 0.
		if (subnh == null) {
			subst = new int[size];
			position = 0;
		} else {
			int len = subnh.length;
			subst = new int[len + size];
			// Example: 3 existing pointers, position 1 and 2 new objects give a 5-slot array, with
			// the old entry 0 kept, old entries 1 and 2 moved to 3 and 4, and the new pointers
			// written to 1 and 2.
			if (position == -1)
				position = len;
			System.arraycopy(subnh, 0, subst, 0, position);
			if (len > position) {
				System.arraycopy(subnh, position, subst, position + size, len - position);
			}
		}
		for (int i = 0; i < size; i++) {
			int pointer = objs[i].getColumnNumber();
			boolean isAdd = false;
			// Column number -1 means the object has no slot in the sheet yet, so it is stored and
			// gets the returned pointer.
			if (pointer == -1) {
				pointer = cellObjectSheet.setCellObject(49, objs[i]);
				objs[i].setColumnNumber(pointer);
				isAdd = true;
			} else {
				Object obj = cellObjectSheet.getCellObject(49, pointer);
				// A slot that is empty or already holds this object is overwritten in place; a
				// slot held by a different object is left alone and this object gets a fresh one,
				// with isAdd recording that a new slot was taken.
				if (obj == null || obj == objs[i]) {
					cellObjectSheet.modifyCellObject(49, pointer, objs[i]);
				} else {
					pointer = cellObjectSheet.setCellObject(49, objs[i]);
					objs[i].setColumnNumber(pointer);
					isAdd = true;
				}
			}
			objs[i].setParentObject(this);
			setDefaultText(false);
			objs[i].clearLocationPoint();
			objs[i].setApplicationType(this.getApplicationType());
			int index = position + i;
			subst[index] = pointer;
			if (isUndo) {
				// The flag passed to the edit is true only when the object kept its existing slot
				// and layer is 1.
				ce.addEdit(new CanvasUtil.CompositeInsertUndoEdit(this, objs[i], index, 0,
						!isAdd && layer == 1, pointer));
			}
		}
		if (isUndo)
			ce.end();
		// The pointer array is replaced once, after every object has been placed.
		setSubByPointer(subst);
		setObjectChange();
		// Null when isUndo is false.
		return ce;
	}

	@Override
	public boolean isConstrainGrid() {
		return false;
	}

	public boolean isConstrainObject() {
		return false;
	}

	/**
	 * Move this graphic object by a value only, Check the mode to see this is on. To
	 * reset the size around the original rectangle.
	 */
	@Override
	public void moveByValue(float dx1, float dy1, float dx2, float dy2, int mode) {
		// All-zero deltas return before the canvas is marked for point recalculation.
		if (dx1 == 0.0f && dy1 == 0.0f && dx2 == 0.0f && dy2 == 0.0f) {
			return;
		}
		directChild = getDirectChild();
		super.setRecalPoint(true);

		// Equal deltas on both corners (within 0.001) mean a pure translation: each child moves by
		// the same deltas, and the canvas itself moves with mode 0.
		if (Math.abs(dx1 - dx2) < 0.001 && Math.abs(dy1 - dy2) < 0.001) {
			if (directChild != null) {
				for (int i = directChild.length - 1; i >= 0; i--)
					directChild[i].moveByValue(dx1, dy1, dx2, dy2, 0);
			}
			mode = 0;
		} else {
			Rectangle2D.Float rect = getRectBounds();
			// Group resize is used while painting is skipped, during setSize (scale canvas), when
			// nested in a parent, or for organization-only canvases unless an undo resize is
			// running.
			if (ShapeHelper.isPaintSkipped() || isScaleCanvas() || getParentObject() != null || 
					(isOrganizationOnly() && !isUndoResize)) {
				// beginResize and endResize run only when no resize is already in progress, so a
				// nested call does not end the outer resize.
				boolean ist = isResize;
				if (!ist)
					beginResize();

				getResizer().resizeGroupByDelta(this, rect, directChild, dx1, dy1, dx2, dy2, mode,
						isFCReadFlag() ? false : (isOrganization() ? true : false));

				if (!ist)
					endResize(null);
			} else if (!isUndoResize) {
				isSingleResize = true;
				directChild = getDirectChild();
				if (directChild != null) {
					float x1 = getX() + dx1;
					float y1 = getY() + dy1;
					float x2 = getX2() + dx2;
					float y2 = getY2() + dy2;
					RectangularShape nRect = ShapeHelper.getObjectsBounds(directChild);

					dx1 = x1 > nRect.getX() ? (float) (nRect.getX() - getX()) : dx1;
					dy1 = y1 > nRect.getY() ? (float) (nRect.getY() - getY()) : dy1;

					double maxX = nRect.getX() + nRect.getWidth();
					// The right and bottom edges are clamped the same way: with getX2() 300,
					// children ending at 280 and dx2 -40, x2 becomes 260, which is below 280, so
					// dx2 becomes -20.
					dx2 = x2 < maxX ? (float) (maxX - getX2()) : dx2;

					double maxY = nRect.getY() + nRect.getHeight();
					dy2 = y2 < maxY ? (float) (maxY - getY2()) : dy2;

				}
			}
			// Any change in size passes mode 2 to the inherited move, whatever mode the caller
			// gave.
			mode = 2;
		}
		super.moveByValue(dx1, dy1, dx2, dy2, mode);
	}

	@Override
	public void removeAll() {
		int[] coord = null;
		// Children are detached first, then the pointer array is cleared; with no children nothing
		// changes.
		ShapeObject[] directChild = getDirectChild();
		if (directChild != null) {
			for (int i = directChild.length - 1; i >= 0; i--)
				directChild[i].setParentObject(null);
			setSubByPointer(coord, true);
			setObjectChange();
		}
	}

	@Override
	public UndoEdit2 removeObject(ShapeObject obj, int layer) {
		return removeObject(obj, layer, true);
	}

	@Override
	public void removeStateChangeListener(StateChangeListener l) {

	}

	@Override
	public void setObjectID(ShapeObject curObj) {

	}

	/**
	 * Sets the size of this graphic object. A width and height is given.
	 *
	 * @param w The width of this graphic object.
	 * @param h The height of this graphic object.
	 */
	@Override
	public void setSize(float w, float h) {
		// isScaleCanvas is true only for the duration of super.setSize, so any moveByValue reached
		// during it takes the group-resize branch.
		setScaleCanvas(true);
		super.setSize(w, h);
		setScaleCanvas(false);
	}

	@Override
	public void setUndoResize(boolean option) {
		isUndoResize = option;
	}

	public ShapeObject[] ungroup(EditHandler editor) {
		// Builds one SolidObject carrying a clone of this canvas's shape, its attributes, bounds
		// and selection, and returns it first, followed by the former children.
		SolidObject curve = new SolidObject(cellObjectSheet, 1,
				(BaseShape) getShapeByPointer().clone(cellObjectSheet, 26, cellObjectSheet, 26, -1), null);
		curve.setSharedAttrLib(cellObjectSheet.getParent().getSharedAttrLib());
		curve.setOthers(others.clone());

		// The new object starts with no child pointers of its own.
		curve.setSubByPointer(null);

		if (locationPoint != null)
			curve.setLocationPoint(locationPoint);
		curve.setBounds(getX(), getY(), width, height);
		curve.setSelected(editor, isSelected());
		curve.setFillAttLib(sharedAttr_fill);
		curve.setLineAttLib(sharedAttr_line);
		curve.setThreeDAttLib(sharedAttr_threeD);
		curve.setShadowAttLib(sharedAttr_shadow);
		curve.setLineOtherLib(sharedAttr_lineOther);
		curve.setTextAttLib(sharedAttr_text);
		curve.setLayoutType((byte) 5);
		curve.setApplicationType(this.getApplicationType());
		curve.getShapeByPointer().setName("\u5bf9\u8c61");
		ShapeObject[] addedObjs = null;
		ShapeObject[] subObjs = getDirectChild();
		int size = 1;
		if (subObjs != null)
			size += subObjs.length;
		// One extra slot for the new object: 3 children give an array of 4, with the new object at
		// 0 and the children at 1 to 3.
		addedObjs = new ShapeObject[size];
		addedObjs[0] = curve;
		if (subObjs != null) {
			size--;
			System.arraycopy(subObjs, 0, addedObjs, 1, size);
			for (int m = 0; m < size; m++)
				subObjs[m].setParentObject(null);
			// The children are detached from this canvas, and its pointer array is cleared, only
			// after they have been copied into the result.
			setSubByPointer(null, true);
			setObjectChange();
		}
		return addedObjs;
	}
}
