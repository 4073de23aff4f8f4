/*
 * Mirrors and rotates the shapes of an editor and packages each change as one undoable compound
 * edit. The public commands take the selection, call the matching Edit method and register its
 * result with fireUndoableEditUpdate. Each Edit method builds its undo records before the geometry
 * changes, changes the shapes (flips go through flipShapes and the recursive flipShapeAbout), then
 * refreshes attached connectors in three passes: move rubber points, rebuild each connector's
 * rubber shape once, update its points. It then fires a ShapeChangeEvent and updates cell anchors.
 * FlipUndoableEdit undoes and redoes a flip by running the same flip again.
 */
package emo.graphics.function;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;
import emo.commonkit.ChartUtils;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.doors.SharedAttrLib;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.CompositeObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.main.MainApp;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

public class RotateOrFlipSupport {

	/**
	 * Re-applies the flip flags stored on a shape to it and its whole subtree, each node mirrored
	 * about its own centre by its own flags. The horizontal argument only sets the order: true
	 * flips a node before its children, false after them. Chart shapes are not flipped, but their
	 * children still are.
	 */
	public static void flipTree(ShapeObject shape, boolean horizontal) {
		ShapeObject[] children = shape.getDirectChild();
		if (horizontal) {
			
			if (!ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
				flipShape(shape, shape.isHorizontalFlip(), shape.isVerticalFlip());
			}

			if (children != null) {
				for (ShapeObject child : children) {
					flipTree(child, horizontal);
				}
			}
		} else {
			if (children != null) {
				for (ShapeObject child : children) {
					flipTree(child, horizontal);
				}
			}
			
			if (!ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
				flipShape(shape, shape.isHorizontalFlip(), shape.isVerticalFlip());
			}
		}
	}

	/**
	 * Mirrors p across the vertical line x = cx when horizontal is true, else across y = cy.
	 * Groups move each direct child to its mirrored place and recurse about the child's own
	 * centre; single shapes flip their geometry and refresh their gradient.
	 */
	private static final void flipShapeAbout(ShapeObject p, boolean horizontal,
											 float cx, float cy) {

		if (p.isComposite()) {
			int type = p.getObjectType();
			if (type == 21 || type == 27) {// 类型 21、27 的组合对象先翻转自身图形，类型 27 不再处理子对象
				BaseShape shapes = p.getShapeByPointer();
				if (horizontal) {
					shapes.flip(true, false);
				} else {
					shapes.flip(false, true);
				}
				if (type == 27) {
					return;
				}
			}
			// Group types other than 27 go on to mirror their children, type 21 after its own
			// shape was flipped above.
			CompositeObject set = (CompositeObject)p;
			ShapeObject[] children = set.getDirectChild();
			if (children != null) {
				for (ShapeObject child : children) {
					float flipX, flipY, offsetX, offsetY;
					if (horizontal) {
						// The shift moves the child's centre c to 2cx - c: with cx 100 and a child
						// spanning 20 to 60, the shift is 200 - 80 = 120, placing it from 140 to
						// 180, centre 160.
						flipX = cx * 2 - (child.getX() + child.getX2());
						offsetX = flipX;
						flipY = 0;
						offsetY = 0;
					} else {
						flipX = 0;
						offsetX = 0;
						flipY = cy * 2 - (child.getY() + child.getY2());
						offsetY = flipY;
					}
					child.moveByValue(flipX, flipY, offsetX, offsetY, 0);
					
					boolean f = horizontal;
					// A child whose rotation angle ShapeHelper counts as diagonal is flipped along
					// the other axis.
					if (ShapeHelper.isDiagonalAngle(child.getRotateAngle())) {
						f = !f;
					}
					flipShapeAbout(child, f, (child.getX() + child.getX2()) / 2f, (child.getY() + child.getY2()) / 2f);
				}
			}
		} else {
			BaseShape shapes = p.getShapeByPointer();
			if (horizontal) {
				shapes.flip(true, false);
			} else {
				shapes.flip(false, true);
			}

			p.setShapeChanged(2);

			// 翻转后需对渐变进行处理
			SharedAttrLib shareLib = p.getShareAttLib();
			int row = p.getFillAttRow();
			int col = p.getFillAttLib();
			// Only an enabled fill of type 0 on a shape that reports a special gradient has its
			// fill info invalidated; other fills keep theirs.
			if (FillPaintKit.isFillOn(shareLib, row, col)
					&& FillPaintKit.getFillType(shareLib, row, col) == 0
					&& shapes.isSpecialGradient()) {
				p.getFillInfo().invalidate();
			}
		}

		// Runs at every level of the recursion, after the group or shape has changed, marking its
		// absorb points changed and resetting the absorb state.
		AbsorbPointHelper.markPointChanged(p, true);
		AbsorbPointHelper.setAbsorbState(false, null, null, false);
	}

	public static void flipShape(ShapeObject shape, boolean horizontal, boolean vertical) {
		// Both flips use the centre taken before either runs, and with both flags set the
		// horizontal one goes first.
		float cx = (shape.getX() + shape.getX2()) / 2f;
		float cy = (shape.getY() + shape.getY2()) / 2f;
		if (horizontal) {
			flipShapeAbout(shape, true, cx, cy);
		}
		if (vertical) {
			flipShapeAbout(shape, false, cx, cy);
		}
	}

	private static final void flipShapes(ShapeObject[] shapes, boolean horizontal, boolean special) {
		// A null array is a no-op; chart shapes and shapes isFreeToMove rejects are left as they
		// are, each other one mirrored about its own centre.
		if (shapes == null) return;
		int start = 0;
		int end = shapes.length;

		for (int i = start; i < end; i++) {
			
			if (ShapeHelper.isChartShapeType(shapes[i].getShapeType(), false)) {
				continue;
			}
			
			
			if (!ShapeHandleUtil.isFreeToMove(shapes[i], special)) {
				continue;
			}
			float cx = (shapes[i].getX() + shapes[i].getX2()) / 2f;
			float cy = (shapes[i].getY() + shapes[i].getY2()) / 2f;
			flipShapeAbout(shapes[i], horizontal, cx, cy);
		}
	}

	public static UndoEdit2 flipHorizontalEdit(EditorController mediator, ShapeObject[] shapes) {
		// App type 2 switches isFreeToMove to its special mode, used for every check in this edit.
		boolean special = mediator.getView().getAppType() == 2;

		int n = shapes.length;
		// Toggles the flag and begins a resize on each movable shape; endResize below is called
		// under the same test, so the calls pair up.
		for (int i = 0; i < n; i++) {
			if (ShapeHandleUtil.isFreeToMove(shapes[i], special)) {
				shapes[i].beginResize();
				shapes[i].setHorizontalFlip(!shapes[i].isHorizontalFlip());
			}
		}
		// The state edit and the flip edit are created after the flags change but before
		// flipShapes moves any geometry.
		ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(mediator, shapes, shapes);
		ShapeUndoEditKit.ConnectorChangeUndoEdit connectorChangeEdit = ShapeHandleUtil.createConnectorUndoForAll(shapes);
		FlipUndoableEdit flipEdit = new FlipUndoableEdit(mediator, shapes, true);
			flipShapes(shapes, true, special);

		//处理连接线
		int n2 = shapes.length;
		// Collects each connector once even when it is attached to several flipped shapes, so its
		// rubber shape is rebuilt only once below.
		HashSet set = null;
		for (int i = 0; i < n2; i++) {
			if (ShapeHandleUtil.isFreeToMove(shapes[i], special)) {
				shapes[i].endResize(mediator);

				Enumeration connectForFlip = shapes[i].getConnector();
				if (connectForFlip != null) {
					while (connectForFlip.hasMoreElements()) {
						ShapeObject child = (ShapeObject)connectForFlip.nextElement();
						// Connectors inside a group are skipped here and in the later passes.
						if (child.getGroup() != null) continue;
						if (set == null) {
							set = new HashSet();
						}
						set.add(child);
						((Connector)child.getShapeByPointer()).resizeRubberPoint(shapes[i]);
					}
				}
			}
		}

		if (set != null) {
			for (Iterator it = set.iterator(); it.hasNext();) {
				ShapeObject connector = (ShapeObject)it.next();
				((Connector)connector.getShapeByPointer()).getRubberShape(connector);
			}
		}

		// Third pass: updates each connector's points against each shape of the array it is
		// attached to, one call per pair.
		int m = shapes.length;
		for (int i = 0; i < m; i++) {
			Enumeration connectForFlip = shapes[i].getConnector();
			if (connectForFlip != null) {
				while (connectForFlip.hasMoreElements()) {
					ShapeObject connectorObj = (ShapeObject)connectForFlip.nextElement();
					if (connectorObj.getGroup() != null) continue;
					((Connector)connectorObj.getShapeByPointer()).updatePoints(connectorObj, shapes[i]);
				}
			}
		}
		if (mediator != null) {
            ShapeChangeEvent event = ShapeChangeEvent.getEvent(mediator.getView(), shapes, true);
            mediator.getModel().fireStateChangeEvent(event);
        }
		
		// Cell anchors are refreshed for every shape, movable or not.
		for (int i = 0; i < n2; i++) {
			ShapeHandleUtil.updateCellAnchorsFromBook(shapes[i]);
		}
		// The returned compound edit holds the state record, the connector changes and the flip
		// edit; callers register it.
		edit.addEdit(connectorChangeEdit);
		edit.addEdit(flipEdit);
		edit.end();
		return edit;
	}

	public static void flipHorizontal(EditorController mediator) {
		// Works on the selection as expanded by ShapeHelper.expandObjects.
		mediator.fireUndoableEditUpdate(
				flipHorizontalEdit(mediator, ShapeHelper.expandObjects(mediator.getSelectedObjects()))
				, "翻转对象");
	}

	/**
	 * Undo and redo both run the same flip again, since a second flip about the same centre
	 * returns each shape to its former place; the edit built by that call is discarded.
	 */
	static class FlipUndoableEdit extends EAbstractUndoableEdit {

		private ShapeObject[] object;
		private boolean horizontal;
		EditorController mediator;

		public FlipUndoableEdit(EditorController mediator, ShapeObject[] shapes, boolean horizontal) {
			object = shapes;
			this.horizontal = horizontal;
			this.mediator = mediator;
		}

		@Override
		public void clear() {
			// Releases the shape array.
			object = null;
		}

		private void undoOrRedo() {
			if (horizontal) {
				flipHorizontalEdit(mediator, object);
			} else {
				flipVerticalEdit(mediator, object);
			}
			mediator.resetCursor();
		}

		@Override
		public boolean redo() {
			// Does nothing when the base class refuses the redo; undo below follows the same rule.
			if (!super.redo()) {
				return false;
			}
			undoOrRedo();
			return true;
		}

		@Override
		public boolean undo() {
			if (!super.undo()) {
				return false;
			}
			undoOrRedo();
			return true;
		}
	}

	/**
	 * Same steps as flipHorizontalEdit, mirroring along the vertical axis and toggling the
	 * vertical flag.
	 */
	public static UndoEdit2 flipVerticalEdit(EditorController mediator, ShapeObject[] shapes) {
		boolean special = mediator.getView().getAppType() == 2;

		int n = shapes.length;
		for (int i = 0; i < n; i++) {
			if (ShapeHandleUtil.isFreeToMove(shapes[i], special)) {
				shapes[i].beginResize();
				boolean isVetical = shapes[i].isVerticalFlip();
				shapes[i].setVerticalFlip(!isVetical);
			}
		}
		ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(mediator, shapes, shapes);
		ShapeUndoEditKit.ConnectorChangeUndoEdit connectorChangeEdit = ShapeHandleUtil.createConnectorUndoForAll(shapes);
		FlipUndoableEdit flipEdit = new FlipUndoableEdit(mediator, shapes, false);
			flipShapes(shapes, false, special);

        if (shapes != null)
        {
        	int shapesLength = shapes.length;
        	HashSet set = null;
    		for (int i = 0; i < shapesLength; i++) {
    			if (ShapeHandleUtil.isFreeToMove(shapes[i], special)) {
    				shapes[i].endResize(mediator);

    				Enumeration connectForFlip = shapes[i].getConnector();
    				if (connectForFlip != null) {
    					while (connectForFlip.hasMoreElements()) {
    						ShapeObject child = (ShapeObject)connectForFlip.nextElement();
    						if (child.getGroup() != null) continue;
    						if (set == null) {
    							set = new HashSet();
    						}
    						set.add(child);
    						((Connector)child.getShapeByPointer()).resizeRubberPoint(shapes[i]);
    					}
    				}
    			}
    		}

    		if (set != null) {
    			for (Iterator it = set.iterator(); it.hasNext();) {
    				ShapeObject connector = (ShapeObject)it.next();
    				((Connector)connector.getShapeByPointer()).getRubberShape(connector);
    			}
    		}

    		int m = shapes.length;
    		for (int i = 0; i < m; i++) {
    			Enumeration connectForFlip = shapes[i].getConnector();
    			if (connectForFlip != null) {
    				while (connectForFlip.hasMoreElements()) {
    					ShapeObject connectorObj = (ShapeObject)connectForFlip.nextElement();
    					if (connectorObj.getGroup() != null) continue;
    					((Connector)connectorObj.getShapeByPointer()).updatePoints(connectorObj, shapes[i]);
    				}
    			}
    		}
    		if (mediator != null) {
                ShapeChangeEvent event = ShapeChangeEvent.getEvent(mediator.getView(), shapes, true);
                mediator.getModel().fireStateChangeEvent(event);
            }
        }
		// Cell anchors are refreshed for every shape, movable or not.
		for (int i = 0; i < n; i++) {
			ShapeHandleUtil.updateCellAnchorsFromBook(shapes[i]);
		}
		edit.addEdit(connectorChangeEdit);
		edit.addEdit(flipEdit);
		edit.end();
        return edit;
	}

	public static void flipVertical(EditorController mediator) {
		mediator.fireUndoableEditUpdate(
				flipVerticalEdit(mediator, ShapeHelper.expandObjects(mediator.getSelectedObjects()))
				, "翻转对象");
	}

	/**
	 * Turns every shape the view would show handles for, clamps each shape into the app's bound
	 * and refreshes connectors, the canvas and comments, returning one compound edit.
	 */
	public static UndoEdit2 rotateShapesEdit(EditorController mediator, ShapeObject[] shapes, float angle, int adjustType) {
		ECompoundEdit eEdit = new ShapeUndoEditKit.StateUndoableEdit(mediator, shapes, shapes);
		ShapeUndoEditKit.ConnectorChangeUndoEdit connectorChangeEdit = ShapeHandleUtil.createConnectorUndoForAll(shapes);
		// The state record and both SolidObjectUndoKit edits are built before any angle changes;
		// the second covers the comments ShapeHelper finds among the shapes.
		SolidObjectUndoKit keepSize = new SolidObjectUndoKit(mediator, shapes, 0, true);
		ShapeObject[] comments =  ShapeHelper.getComments(shapes);
		SolidObjectUndoKit comUndo = new SolidObjectUndoKit(mediator, comments, 4);

		com.android.java.awt.geom.Rectangle2D.Float bound = null;
		EditHandler editor = mediator.getView();
		// App type 0 bounds shapes by the spreadsheet rectangle from the main control and type 3
		// by the chart geometry; any other type leaves bound null and skips the clamping.
		if (editor.getAppType() == 0) {
			bound = MainApp.getInstance().getMainControl().getSsMainControl().getSSRectBound(editor);
		} else if (editor.getAppType() == 3) {
			bound = ChartUtils.getMediatorGeometry(editor);
		}

		int n = shapes.length;
		HashSet set = null;
    	for (int i = 0; i < n; i++) {
			if (ShapeHandleUtil.canShowHandles(shapes[i], mediator.getView())) {
				// 2 为设定绝对角度，否则在当前角度上累加
				if (adjustType == 2) {
					shapes[i].setViewRotateAngle(angle, true);
				} else {
					// A relative turn adds to the current view angle: turning left from 30 passes
					// 30 + -90 = -60.
					shapes[i].setViewRotateAngle(angle + shapes[i].getViewRotateAngle(), true);
				}

				// 更新点吸附状态
				AbsorbPointHelper.markPointChanged(shapes[i], true);
				AbsorbPointHelper.setAbsorbState(false, null, null, false);

				shapes[i].resetContentSize(mediator);
				shapes[i].setShowBoundsChanged(true);

				// 处理连接符
				Enumeration connectForFlip = shapes[i].getConnector();
				if (connectForFlip != null) {
					while (connectForFlip.hasMoreElements()) {
						ShapeObject child = (ShapeObject)connectForFlip.nextElement();
						if (child.getGroup() != null) continue;
						if (set == null) {
							set = new HashSet();
						}
						set.add(child);
						((Connector)child.getShapeByPointer()).resizeRubberPoint(shapes[i]);
					}
				}
			}

			// Clamping and anchor updates run for each shape, even one whose angle was not
			// changed.
			if (bound != null) {
				CanvasUtil.keepInsideCanvas(bound, shapes[i]);
			}
			ShapeHandleUtil.updateCellAnchorsFromBook(shapes[i]);
		}

    	if (set != null) {
			for (Iterator it = set.iterator(); it.hasNext();) {
				ShapeObject connector = (ShapeObject)it.next();
				((Connector)connector.getShapeByPointer()).getRubberShape(connector);
			}
		}

		// Unlike the flip edits, this pass also refreshes the cell anchors of each connector it
		// updates.
		int m = shapes.length;
		for (int i = 0; i < m; i++) {
			Enumeration connectForFlip = shapes[i].getConnector();
			if (connectForFlip != null) {
				while (connectForFlip.hasMoreElements()) {
					ShapeObject connectorObj = (ShapeObject)connectForFlip.nextElement();
					if (connectorObj.getGroup() != null) continue;
					((Connector)connectorObj.getShapeByPointer()).updatePoints(connectorObj, shapes[i]);
					ShapeHandleUtil.updateCellAnchorsFromBook(connectorObj);
				}
			}
		}

    	eEdit.addEdit(connectorChangeEdit);
		eEdit.addEdit(keepSize);
		// The canvas is taken from the first shape, so the array must hold at least one shape; the
		// canvas expansion edit is added after the rotation records.
		CanvasObject canvas = CanvasUtil.getCanvasOf(shapes[0]);
		eEdit.addEdit(CanvasUtil.expandCanvasForObjects(mediator, canvas, shapes));

		if (canvas != null) {
			ShapeHandleUtil.updateCellAnchorsFromBook(canvas);
		}

		eEdit.addEdit(comUndo);
    	eEdit.end();

		// Besides the change event, the mediator is asked to update the shapes' holders.
		if (mediator != null) {
            ShapeChangeEvent event = ShapeChangeEvent.getEvent(editor, shapes, true);
            mediator.getModel().fireStateChangeEvent(event);
            mediator.updateHolder(shapes, 4);
        }
        return eEdit;
	}

	/**
	 * Sets the angle absolutely (adjust type 2) on the shapes passed in, not on the selection.
	 */
	public static void rotateShapes(EditorController mediator, ShapeObject[] shapes, float angle) {
		mediator.fireUndoableEditUpdate(
				rotateShapesEdit(mediator, shapes, angle, 2)
				, "旋转对象");
	}

	/**
	 * A relative turn of -90; any adjust type but 2 adds to the current angle.
	 */
	public static UndoEdit2 rotateLeftEdit(EditorController mediator, ShapeObject[] shapes) {
		return rotateShapesEdit(mediator, shapes, -90, 1);
	}

	/**
	 * Uses the raw selection, without the expandObjects step the flip commands apply.
	 */
	public static void rotateLeft(EditorController mediator) {
		mediator.fireUndoableEditUpdate(
				rotateLeftEdit(mediator, mediator.getSelectedObjects())
				, "旋转对象");
	}

	public static UndoEdit2 rotateRightEdit(EditorController mediator, ShapeObject[] shapes) {
		// A relative turn of +90 on the given shapes.
		return rotateShapesEdit(mediator, shapes, 90, 1);
	}

	public static void rotateRight(EditorController mediator) {
		mediator.fireUndoableEditUpdate(
				rotateRightEdit(mediator, mediator.getSelectedObjects())
				, "旋转对象");
	}

}
