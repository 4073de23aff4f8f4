/*
 * Models a group shape whose members are other shapes. Members are stored as an int array of
 * column numbers from getSubByPointer and are looked up in table 49 of cellObjectSheet. The
 * group's own position and size are computed lazily. setRecalcBounds and remove raise the
 * recalcBounds flag, and finishGroup rebuilds the bounds from the direct children the next time
 * getRectBounds or getShapeByPointer runs. ungroup moves the group's rotation and flips onto each
 * child, detaches the children and empties the member array.
 */
package emo.graphics.objects;

import app.editor.EditorController;
import app.editor.ShapeObject;

import com.android.java.awt.Point;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RectangularShape;

import emo.doors.DoorsSheet;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;

public class Group extends CompositeObject {

	/**
	 * When true, the next finishGroup call rebuilds position and size from the children.
	 * finishGroup and dispose clear it; setRecalcBounds sets it and passes it down to nested
	 * groups.
	 */
	transient boolean recalcBounds = true;
	transient boolean first = true;


	/**
	 * Carries the group's view rotation onto each direct child before the group is dissolved. Each
	 * child's center is rotated about the group's center, and the child keeps its size. Then
	 * either the angle is added to the child's own rotation, or, for a connector with an attached
	 * end, its two end points are rotated instead. Example: angle 90, group center (0,0) and child
	 * center (10,0) give cos 0 and sin 1, so the new center is (0,10).
	 */
	private void resetAngle() {
		RectangularShape bound = getRectBounds();
		double centerx = bound.getX() + bound.getWidth() / 2;
		double centery = bound.getY() + bound.getHeight() / 2;
		float angle = getViewRotateAngle();
		double radian = angle * Math.PI / 180;
		double cosValue = Math.cos(radian);
		double sinValue = Math.sin(radian);
		// Refreshes the cached directChild field so the loop works on the current members.
		directChild = getDirectChild();
		int size = directChild.length;
		for (int i = 0; i < size; i++) {
			float minx = directChild[i].getX();
			float miny = directChild[i].getY();
			float maxx = directChild[i].getX2();
			float maxy = directChild[i].getY2();
			double newx = (minx + maxx) / 2;
			double newy = (miny + maxy) / 2;
			// rotate the child's center about the group's center
			double oldx = newx;
			// newx is overwritten here before newy is computed, so the original x is read back
			// through oldx.
			newx = centerx + (newx - centerx) * cosValue - (newy - centery) * sinValue;
			newy = centery + (newy - centery) * cosValue + (oldx - centerx) * sinValue;
			// These half extents are reapplied around the rotated center, so only the center moves
			// and width and height stay the same.
			double offsetx = ((double) (maxx - minx)) / 2;
			double offsety = ((double) (maxy - miny)) / 2;
			minx = (float) (newx - offsetx);
			miny = (float) (newy - offsety);
			maxx = (float) (newx + offsetx);
			maxy = (float) (newy + offsety);
			// Equal deltas for the start and end corners translate the child without resizing it.
			directChild[i].moveByValue(minx - directChild[i].getX(),
					miny - directChild[i].getY(),
					maxx - directChild[i].getX2(),
					maxy - directChild[i].getY2(), 0);

			if (!emo.commonkit.ShapeHelper.isChartShapeType(
					directChild[i].getShapeType(), false)) {
				directChild[i].setViewRotateAngle(directChild[i]
						.getViewRotateAngle() + angle);

			} else {
				AbsConnector con = (Connector) directChild[i]
						.getShapeByPointer();
				// A connector with neither end attached rotates like any shape. Once an end is
				// attached, its end points move instead and its angle is left unchanged.
				if (con.getStartAim() == null && con.getEndAim() == null) {
					directChild[i].setViewRotateAngle(directChild[i]
							.getViewRotateAngle() + angle);
				} else {
					// rotate the connector's end points about its own center

					newx = (minx + maxx) / 2;
					newy = (miny + maxy) / 2;
					// Each end point is taken relative to the connector's repositioned center and
					// rotated by the same angle. The first point comes from (minx,miny) and the
					// second from (maxx,maxy).
					double dx = minx - newx;
					double dy = miny - newy;
					float pt1x = (float) (newx + dx * cosValue - dy * sinValue);
					float pt1y = (float) (newy + dy * cosValue + dx * sinValue);
					dx = maxx - newx;
					dy = maxy - newy;
					float pt2x = (float) (newx + dx * cosValue - dy * sinValue);
					float pt2y = (float) (newy + dy * cosValue + dx * sinValue);
					directChild[i].moveByValue(pt1x - minx, pt1y - miny, pt2x
							- maxx, pt2y - maxy, 0);
				}
			}
			directChild[i].setGroup(null);
		}
	}


	public Group() {
	}

	public Group(DoorsSheet iSheet) {
		// Passes the same object type code that getObjectType returns. A lock ratio of 0 lets the
		// group stretch freely.
		super(iSheet, 22, 1);
		setLockRatio(0);
	}

	public Group(DoorsSheet iSheet, int size) {
		super(iSheet, 22, 1);
		// The member array is preallocated with zeros, and the group overloads later write column
		// numbers into its slots.
		setSubByPointer(new int[size]);
		setLockRatio(0);
	}

	public Group(DoorsSheet iSheet, int size, EditorController parentController) {
		super(iSheet, 22, 1, parentController);
		setSubByPointer(new int[size]);
		setLockRatio(0);
	}

	@Override
	public void addObjects(ShapeObject[] shape) {
		if (shape == null) return;
		int[] pointer = getSubByPointer();
		int size = 0;
		if (pointer != null) size = pointer.length;
		int newSize = size + shape.length;
		int[] newPointer = new int[newSize];
		if (size != 0) System.arraycopy(pointer, 0, newPointer, 0, size);
		// The enlarged array must be installed before group() runs, because group() reads
		// getSubByPointer and writes into that array.
		setSubByPointer(newPointer, true);
		int csSize = shape.length;
		for (int i = 0; i < csSize; i++) {
			if (shape[i].getColumnNumber() == -1) {
				int col = cellObjectSheet.setCellObject(49, shape[i]);
				shape[i].setColumnNumber(col);
			}
		}
		group(shape, size);
		setObjectChange();
	}

	/**
	 * 功能： 设置 regroupID
	 */
	@Override
	public void addRegroupID(int mRegroupID) {
		// Applies the id to this group first and then to each direct child. Nested groups pass it
		// further down through this same override.
		super.addRegroupID(mRegroupID);
		this.directChild = getDirectChild();
		for (int i = this.directChild.length - 1; i >= 0; i--) {
			this.directChild[i].addRegroupID(mRegroupID);
		}
	}

	@Override
	public void dispose() {
		// With the flag cleared, any later finishGroup returns without reading the children being
		// disposed.
		recalcBounds = false;
		super.dispose();
	}

	public void finishGroup() {
		// Skips the rebuild while saving, reading or open, or when nothing has changed.
		if (isSave()) return;
		if (super.isFCReadFlag() || !recalcBounds || isOpen || isWPRead()) return;
		// The flag is cleared before the work starts because getShapeByPointer below calls
		// finishGroup again. That nested call then returns at once.
		recalcBounds = false;
		RectangularShape bound = emo.commonkit.ShapeHelper.getObjectsBounds(getDirectChild());
		if (bound != null) {
			posX = (float) bound.getX();
			y = (float) bound.getY();
			width = (float) bound.getWidth();
			height = (float) bound.getHeight();
			float newx;
			float newy;
			float endx;
			float endy;
			// A flip swaps the start and end points of the base shape. Example: posX 10 and width
			// 40 under horizontal flip give start x 50 and end x 10.
			if (isHorizontalFlip()) {
				newx = posX + width;
				endx = posX;
			} else {
				newx = posX;
				endx = posX + width;
			}
			if (isVerticalFlip()) {
				newy = y + height;
				endy = y;
			} else {
				newy = y;
				endy = y + height;
			}
			BaseShape base = getShapeByPointer();
			base.setStartPoint(newx, newy);
			base.setEndPoint(endx, endy);
			base.setHorizonFlip(isHorizontalFlip());
			base.setVerticalFlip(isVerticalFlip());
			// posX and y are kept relative to locationPoint. Example: a location x of 100 and a
			// bound x of 120 leave posX at 20.
			Point2D location = locationPoint;
			float offsetx = location != null ? ((float) location.getX()) : 0;
			float offsety = location != null ? ((float) location.getY()) : 0;
			posX -= offsetx;
			y -= offsety;

			// Cell anchors are refreshed only for a top-level group, and only when setRC is set.
			if (setRC && this.parentObject == null) {
				ShapeHandleUtil.updateCellAnchorsFromBook(this);
			}
		}
	}

	@Override
	public Point2D[] getConnectorPoints() {
		// Concatenates every member's connector points in member order, in two passes: one to
		// count and one to copy. A member returning null adds nothing. With no members, a single
		// origin point is returned.
		ShapeObject[] objects = getObjects();
		if (objects == null) return new Point[] { new Point(0, 0) };
		int total = 0;
		for (int i = 0; i < objects.length; i++) {
			Point2D[] pt = objects[i].getConnectorPoints();
			total = total + (pt != null ? pt.length : 0);
		}
		Point2D[] pts = new Point2D.Double[total];
		int index = 0;
		for (int i = 0; i < objects.length; i++) {
			Point2D[] pt = objects[i].getConnectorPoints();
			int length = pt != null ? pt.length : 0;
			if (pt != null) System.arraycopy(pt, 0, pts, index, length);
			index = index + length;
		}
		return pts;
	}

	@Override
	public int getDoorsObjectType() {
		return 1777664;
	}

	@Override
	public int getInternalType() {
		return 1777664;
	}

	@Override
	public String getName() {
		// A missing name, or one still flagged as default, is replaced with the fixed default
		// label.
		if (name == null || getIsDefaultName()) name = "组合";
		return name;
	}

	@Override
	public int getObjectType() {
		return 22;
	}

	public ShapeObject getOneObject(int index) {
		// Out-of-range indexes return null instead of throwing.
		if (index < 0 || index >= size()) return null;
		int[] pointer = getSubByPointer();
		return (ShapeObject) (cellObjectSheet.getCellObject(49, pointer[index]));
	}

	@Override
	public Rectangle2D.Float getRectBounds(boolean with) {
		// Brings the bounds up to date from the children before the parent reports them.
		finishGroup();
		return super.getRectBounds(with);

	}

	@Override
	public BaseShape getShapeByPointer() {
		finishGroup();
		return (BaseShape) (cellObjectSheet.getCellObject(26, shapeColumn));
	}

	public void group(int columnIndex, int index) {
		// Negative columns are ignored. index must lie inside the current member array.
		if (columnIndex < 0) { return; }

		int[] pointer = getSubByPointer();
		pointer[index] = columnIndex;
		setSubByPointer(pointer, true);
		ShapeObject obj = (ShapeObject) (cellObjectSheet.getCellObject(49, columnIndex));
		obj.setParentObject(this);
		obj.clearLocationPoint();
	}

	public void group(ShapeObject[] objects, int offset) {
		// Unlike the ranged overload, this one does not register members, so every object must
		// already have a column.
		int len = objects.length;
		int[] pointer = getSubByPointer();
		for (int i = 0; i < len; i++) {
			pointer[i + offset] = objects[i].getColumnNumber();
			objects[i].setParentObject(this);
			objects[i].clearLocationPoint();
		}
		setSubByPointer(pointer, true);
	}

	public void group(ShapeObject[] objects, int begin, int end, int offset) {
		// The range begin..end is inclusive and is packed starting at offset. Example: begin 2,
		// end 4 and offset 0 fill slots 0, 1 and 2. Objects without a column are registered first.
		int[] pointer = getSubByPointer();
		for (int i = begin; i <= end; i++) {
			int col = objects[i].getColumnNumber();
			if (col == -1) {
				col = cellObjectSheet.setCellObject(49, objects[i]);
				objects[i].setColumnNumber(col);
			}
			pointer[i - begin + offset] = col;
			objects[i].setParentObject(this);
			objects[i].clearLocationPoint();
		}
		setSubByPointer(pointer, true);
	}

	@Override
	public void moveByValue(float x, float y, float endx, float endy, int type) {
		// Children are resized against the group's bounds from before the move, and only then is
		// the group itself moved, with type 2.
		getResizer().resizeGroup(this, getRectBounds(), getDirectChild(), x, y, endx,
				endy, type);
		super.moveByValue(x, y, endx, endy, 2);
	}

	public void remove(ShapeObject shape) {
		// Drops the first slot that holds the shape's column. The parent link is cleared only when
		// the parent is a Group. A shape that is not a member leaves everything unchanged.
		int[] pointer = getSubByPointer();
		if (pointer == null || pointer.length <= 0) return;
		int columnIndex = shape.getColumnNumber();
		int index = -1;
		for (int i = 0; i < pointer.length; i++) {
			if (pointer[i] == columnIndex) {
				if (shape.getParentObject() != null && shape.getParentObject() instanceof Group) shape.setParentObject(null);
				index = i;
				break;
			}
		}
		if (index != -1) {
			pointer = ShapeHandleUtil.removeIndex(pointer, index);
			setSubByPointer(pointer, true);
			setRecalcBounds(true);
			setObjectChange();
		}
	}

	@Override
	public void removeAll() {
		ShapeObject[] directChild = getDirectChild();
		for (int i = 0; i < directChild.length; i++) {
			ShapeObject parent = (ShapeObject) directChild[i].getParentObject();
			// A child whose parent is exactly a CanvasObject keeps that parent.
			if (parent != null && parent.getClass() != CanvasObject.class)
				directChild[i].setParentObject(null);
		}
		setSubByPointer(null);
		setObjectChange();
	}

	@Override
	public int removeLastGroup() {
		// Runs the base removal for this group, then repeats it on each direct child from last to
		// first.
		int parent = super.removeLastGroup();
		this.directChild = getDirectChild();
		for (int i = this.directChild.length - 1; i >= 0; i--) {
			this.directChild[i].removeLastGroup();
		}
		return parent;
	}

	public void resetSubObjectsParentID() {
		// Points every member found in table 49 back at this group. Missing entries are skipped.
		int[] childs = getSubByPointer();
		if (childs != null) {
			ShapeObject obj = null;
			for (int i = 0; i < childs.length; i++) {
				obj = (ShapeObject) getCellObjectSheet().getCellObject(49, childs[i]);
				if (obj != null) {
					obj.setParentObject(this);
				}
			}
		}
	}

	@Override
	public void setColumnNumber(int columnNumber) {
		super.setColumnNumber(columnNumber);
		// Once a real column is assigned, the children's parent links are refreshed to this group.
		if (columnNumber != -1) {
			resetSubObjectsParentID();
		}
	}

	@Override
	public void setFirstPaint(boolean isFirst) {
		super.setFirstPaint(isFirst);
		// Only a false value is pushed to nested groups. true affects this group alone.
		if (!isFirst) {
			ShapeObject[] child = getDirectChild();
			if (child != null) {
				for (int i = child.length - 1; i >= 0; i--) {
					if (child[i].isGroup()) child[i].setFirstPaint(isFirst);
				}
			}
		}
	}

	public void setPrintMode(boolean isPrint) {
		ShapeObject[] objs = getObjects();
		if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				// The boolean is passed on as 1 or 0.
				objs[i].setPrintMode(isPrint ? 1 : 0);
			}
		}
	}

	@Override
	public void setRecalcBounds(boolean calcBounds) {
		recalcBounds = calcBounds;
		if (calcBounds) setShowBoundsChanged(true);
		ShapeObject[] child = getDirectChild();
		if (child != null) {
			for (int i = child.length - 1; i >= 0; i--) {
				// Pushes the same value into nested groups, so a whole subtree recomputes
				// together.
				if (child[i].isGroup()) ((Group) (child[i])).setRecalcBounds(calcBounds);
			}
		}
	}

	@Override
	public void setRotateAngle(float rotateAngle) {
		super.setRotateAngle(rotateAngle);
		ShapeObject[] objs = getObjects();
		if (objs != null) {
			for (int i = objs.length - 1; i >= 0; i--) {
				// Every member is cast to SolidObject, and any drawer it has is marked for redraw
				// so the new angle shows.
				if (((SolidObject) objs[i]).drawer != null) ((SolidObject) objs[i]).drawer.setNeedRedraw(true);
			}
		}
	}

	@Override
	public void setShapeChanged(int tag) {
		// Ignored during mouse moves. Otherwise the tag goes to the direct children only.
		if (!isMouseMove) {
			ShapeObject[] child = getDirectChild();
			if (child != null && child.length > 0) {
				for (int i = 0; i < child.length; i++) {
					ShapeObject obj = child[i];
					obj.setShapeChanged(tag);
				}
			}
		}
	}

	@Override
	public void setisOutline(boolean isOutline) {
		ShapeObject[] objs = getObjects();
		if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				objs[i].setisOutline(isOutline);
			}
		}
	}

	@Override
	public ShapeObject[] ungroup() {
		// Order matters here. The flip states are read before resetAngle repositions and rotates
		// the children. Members of type 21 are flipped through flipShape, and the others have
		// their flags toggled. Each child then gets updated anchors and the group's layout type.
		// Returns null when there are no members.
		ShapeObject[] directChild = getDirectChild();
		if (directChild != null) {
			boolean hmir = isHorizontalFlip();
			boolean vmir = isVerticalFlip();
			resetAngle();
			for (int i = 0; i < directChild.length; i++) {
				directChild[i].setRecalcBounds(true);
				if (directChild[i].getObjectType() == 21) {
					RotateOrFlipSupport.flipShape(directChild[i], hmir, vmir);
				} else {
					if (hmir) directChild[i].setHorizontalFlip(!directChild[i].isHorizontalFlip());
					if (vmir) directChild[i].setVerticalFlip(!directChild[i].isVerticalFlip());
					directChild[i].getShapeByPointer().changeFlip();
				}
				ShapeHandleUtil.updateCellAnchorsFromBook(directChild[i]);
				directChild[i].setLayoutType(getLayoutType());
			}
			for (int i = 0; i < directChild.length; i++) {
				// Connectors with no attached end get the group angle set outright, which replaces
				// the sum added in resetAngle.
				if (directChild[i].getShapeByPointer() instanceof Connector) {
					Connector conn = (Connector) (directChild[i].getShapeByPointer());
					if (conn.getStartAim() != null || conn.getEndAim() != null) continue;
					float angle = getViewRotateAngle();
					directChild[i].setViewRotateAngle(angle);
				}
			}
		}
		setSubByPointer(null);
		setObjectChange();
		return directChild;
	}
}
