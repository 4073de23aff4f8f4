/*
 * Applies WordArt formatting (alignment, even height, vertical or horizontal layout, letter
 * spacing and style mode) to the controller's current selection as undoable edits. Each public
 * setter takes the selection and expands it with ShapeHelper.expandObjects. When the view's app
 * type is 1, it first marks the unexpanded selection for path recalculation. It then builds a
 * compound edit with the matching create method, fires it with an undo label, and fires a
 * ShapeChangeEvent on the model. Every create method builds its undo records before changing any
 * shape, so they hold the old state, and it changes only objects of type 2, which it casts to
 * WordArt.
 */
package emo.graphics.function;

import app.editor.EditorController;
import app.editor.ShapeObject;
import doc.model.api.ClipboardListener;
import doc.model.api.Document2;
import app.solid.SolidLinkUtils;
import com.android.java.awt.geom.Rectangle2D;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.objects.CanvasObject;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;
import emo.graphics.wordart.WordArt;
import emo.main.MainApp;
import emo.wp.control.TextObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 文件修饰为艺术字的相关操作
 * 
 */
public class WordArtFormat {
	
	/**
	 * A null array is skipped; otherwise every object gets the same recalc-path flag.
	 */
	private static void applyRecalPath(ShapeObject[] objects, boolean recal) {
		if (objects != null) {
			int length = objects.length;
			for (int i = 0; i < length; i++) {
				objects[i].setRecalPath(recal);
			}
		}
	}

	//设置艺术字的对齐方式
	/**
	 * @see WordArt#setWordArtAlign(int)
	 */
	public final static UndoEdit2 createAlignEdit(EditorController mediator, ShapeObject[] objs, int wordalign) {
		// The undo records are created and the compound edit is ended before the loop, so the
		// captured state is the pre-change alignment; creating them after the loop would make undo
		// restore the new value.
		ECompoundEdit endEdit = new ShapeUndoEditKit.StateUndoableEdit(mediator, objs, objs);
		endEdit.addEdit(new SolidObjectUndoKit(mediator, objs, 9));
		endEdit.end();
		int length = objs.length;
		for (int i = 0; i < length; i++) {
			// Objects of any other type in the expanded array are left untouched but still appear
			// in the undo records.
			if (objs[i].getObjectType() == 2) {
				WordArt wordart = (WordArt) objs[i].getShapeByPointer();
				wordart.setWordArtAlign(wordalign);
				objs[i].setShapeChanged(0);
			}
		}
		return endEdit;
	}
	/**
	 * Only the expanded array gets the new alignment, while the recalc flag goes to the selection
	 * as returned by the controller; synchronizeState afterwards refreshes action state from the
	 * changed objects.
	 */
	public static void setWordArtAlign2(EditorController mediator, int align) {
		ShapeObject[] objs = mediator.getSelectedObjects();
		objs = ShapeHelper.expandObjects(objs);
		if (mediator.getView().getAppType() == 1) {
			applyRecalPath(mediator.getSelectedObjects(), true);
		}
		UndoEdit2 sendEdit = createAlignEdit(mediator, objs, align);
		mediator.fireUndoableEditUpdate(sendEdit, "\u8bbe\u7f6e\u827a\u672f\u5b57\u683c\u5f0f");
		
		ShapeChangeEvent e = ShapeChangeEvent.getEvent(mediator.getView(), objs , false);
		mediator.getModel().fireStateChangeEvent(e);
		//Action设置状态
		mediator.synchronizeState(objs);
	}
	
	/**
	 * Same capture-then-mutate order as the alignment edit, but the shapes get the even-height
	 * flag instead.
	 */
	public final static UndoEdit2 createEvenHighEdit(EditorController mediator, ShapeObject[] objs, boolean evenHigh) {
		ECompoundEdit endEdit = new ShapeUndoEditKit.StateUndoableEdit(mediator, objs, objs);
		endEdit.addEdit(new SolidObjectUndoKit(mediator, objs, 9));
		endEdit.end();
		int length = objs.length;
		for (int i = 0; i < length; i++) {
			if (objs[i].getObjectType() == 2) {
				WordArt wordart = (WordArt) objs[i].getShapeByPointer();
				wordart.setWordArtIsEvenHigh(evenHigh);
				objs[i].setShapeChanged(0);
			}
		}
		return endEdit;
	}
	
	/**
	 * 设置文字设置为直排或者横排
	 * 
	 */
	public final static UndoEdit2 createErectEdit(EditorController mediator, ShapeObject[] objs, boolean erect) {
		// Flips each WordArt between erect and non-erect by its current state, turning it 90
		// degrees either way. objs must be non-empty, because the canvas lookup after the loop
		// reads objs[0]. This compound edit is ended only after the shapes change, so the
		// connector and canvas undo records added later see the new geometry.
		ECompoundEdit endEdit = new ShapeUndoEditKit.StateUndoableEdit(mediator, objs, objs, true);
		endEdit.addEdit(new SolidObjectUndoKit(mediator, objs, 9));// 艺术字的保存
		int length = objs.length;

		for (int i = 0; i < length; i++) {
			if (objs[i].getObjectType() == 2) {
				// For an object in a sheet, the linked solid object at its position is found
				// through the controller's document. It gets its text attributes rebuilt and its
				// text re-laid out.
				if (mediator instanceof ClipboardListener && SolidLinkUtils.isInSheet(objs[i])) {
					Document2 doc = ((ClipboardListener) mediator).getDocument();
					ShapeObject solidObject = SolidLinkUtils.findSolidByRange(doc, doc.getPosition(objs[i].getPositionID()));
					// The wrap-text undo record is added before the attribute library is rebuilt,
					// so undo can restore the old text layout.
					if (solidObject != null && solidObject.getNodeType() == 0 && solidObject.getWpCommentStart() == Integer.MAX_VALUE) {
						endEdit.addEdit(new ShapeUndoEditKit.WrapTextUndoEdit(mediator, solidObject));
						short[] newArray = TextAttrUtil.rebuildAttLib(
								solidObject.getShareAttLib(), solidObject.getTextAttRow(),
									solidObject.getTextAttLib(), false);
						solidObject.setTextAttLib(TextAttrUtil.adjustTextAttLib(solidObject.getShareAttLib(), solidObject.getTextAttRow(), newArray, false));
						TextObject textObject = (TextObject) solidObject.getDataByPointer();
						ShapeFunctions.updateTextLayout(solidObject, textObject, mediator.getView());
					}
				}
				BaseShape object = objs[i].getShapeByPointer();
				
				// Half the width minus half the height; for start (0,0) and end (200,100) this is
				// 100 - 50 = 50, so offSetx = 50 and offSety = -50.
				float offSetx = (((object.getEndX() - object.getStartX()) / 2.0f) - ((object
						.getEndY() - object.getStartY()) / 2.0f));
				float offSety = -offSetx;
				WordArt wordart = (WordArt) objs[i].getShapeByPointer();
				// For a shape not yet erect both signs flip, so the example above moves by (-50,
				// 50) before turning +90 degrees; an erect shape moves by (50, -50) and turns -90.
				if (!wordart.getWordArtIsErect()) {
					offSetx = -offSetx;
					offSety = -offSety;
				}
				objs[i].moveByValue(offSetx, offSety, offSetx, offSety,
						2);
				if (!wordart.getWordArtIsErect()) {
					wordart.setWordArtIsErect(true);
					objs[i].setViewRotateAngle(objs[i].getViewRotateAngle() + 90);
				} else {
					wordart.setWordArtIsErect(false);
					objs[i].setViewRotateAngle(objs[i].getViewRotateAngle() - 90);
				}
				Rectangle2D.Float cellRect = null;
				// App types 0 and 3 get a bounding rectangle, from the spreadsheet control or from
				// mediator.call(8, null), and the rotated shape is fitted inside it. Other app
				// types skip fitting.
				if(mediator.getView().getAppType() == 0){
					cellRect = MainApp.getInstance()
					.getMainControl().getSsMainControl().getSSRectBound(mediator.getView());
					CanvasUtil.fitToBounds(cellRect, objs[i]);
				} else if(mediator.getView().getAppType() == 3){
					cellRect = (Rectangle2D.Float) mediator.call(8, null);
					CanvasUtil.fitToBounds(cellRect, objs[i]);
				}
				
				// Cell anchors are refreshed after the move and rotation so they match the final
				// bounds.
				ShapeHandleUtil.updateCellAnchorsFromBook(objs[i]);
				objs[i].setShapeChanged(0);
				
			}
		}
		// 连接线的保存
		endEdit.addEdit(ShapeHandleUtil.createConnectorUndoForAll(objs));
		// A canvas undo record is added only when the first object sits on a canvas.
		CanvasObject canvasObject = CanvasUtil.getCanvasOf(objs[0]);
		if (canvasObject != null) {
			endEdit.addEdit(CanvasUtil.createCanvasEdit(mediator, canvasObject, objs));
		}
		endEdit.end();
		// 刷新连接线
		ShapeFunctions.refreshConnectors(objs);
		return endEdit;
	}
	
	/**
	 * After the model event, a different active controller that is editing gets its editor bounds
	 * reset. If it has exactly one selected object, that object's content size is reset first.
	 */
	public static void setWordArtErect(EditorController mediator,
			boolean erect) {
		ShapeObject[] objs = mediator.getSelectedObjects();
		objs = ShapeHelper.expandObjects(objs);
		if (mediator.getView().getAppType() == 1) {
			applyRecalPath(mediator.getSelectedObjects(), true);
		}
		UndoEdit2 sendEdit = createErectEdit(mediator, objs, erect);
		mediator.fireUndoableEditUpdate(sendEdit, "\u8bbe\u7f6e\u827a\u672f\u5b57\u683c\u5f0f");
		ShapeChangeEvent e = ShapeChangeEvent.getEvent(mediator.getView(), objs , true);
		mediator.getModel().fireStateChangeEvent(e);
		MainApp app = MainApp.getInstance();
		EditorController activeController = app.getActiveMediator();
		if (activeController != mediator && activeController.getView().isEditing()) {
			ShapeObject[] selObjects = activeController.getSelectedObjects();
			if (selObjects != null && selObjects.length == 1) {
				selObjects[0].resetContentSize(activeController);
			}
			activeController.resetEditorBounds();
		}
	}
	
	//设置艺术字间距
	/**
	 * @see WordArt#setWordArtPitch(float)
	 */
	public final static UndoEdit2 createPitchEdit(EditorController mediator, ShapeObject[] objs, int pitch, float value) {
		// Pitch codes 0 to 4 map to 0.8, 0.9, 1.0, 1.2 and 1.5; code 5 uses the caller's value.
		// Any other code keeps the default 1.0 and ignores the value.
		ECompoundEdit endEdit = new ShapeUndoEditKit.StateUndoableEdit(mediator, objs, objs);
		endEdit.addEdit(new SolidObjectUndoKit(mediator, objs, 9));
		endEdit.end();
		float temp = 1.0f;
		switch (pitch) {
		case 0:
			temp = 0.8f;
			break;
		case 1:
			temp = 0.9f;
			break;
		case 2:
			temp = 1.0f;
			break;
		case 3:
			temp = 1.2f;
			break;
		case 4:
			temp = 1.5f;
			break;
		}
		// Example: pitch 3 gives 1.2 even if value is 2.0; pitch 5 with value 2.0 gives 2.0.
		value = pitch == 5 ? value : temp;
		int length = objs.length;
		for (int i = 0; i < length; i++) {
			if (objs[i].getObjectType() == 2) {
				WordArt wordart = (WordArt) objs[i].getShapeByPointer();
				wordart.setWordArtPitch(value);
				objs[i].setShapeChanged(0);
			}
		}
		return endEdit;
	}
	public static void setWordArtPitch2(EditorController mediator, int pitch, float value) {
		ShapeObject[] objs = mediator.getSelectedObjects();
		objs = ShapeHelper.expandObjects(objs);
		if (mediator.getView().getAppType() == 1) {
			applyRecalPath(mediator.getSelectedObjects(), true);
		}
		UndoEdit2 sendEdit = createPitchEdit(mediator, objs, pitch, value);
		mediator.fireUndoableEditUpdate(sendEdit, "\u8bbe\u7f6e\u827a\u672f\u5b57\u683c\u5f0f");
		ShapeChangeEvent e = ShapeChangeEvent.getEvent(mediator.getView(), objs , false);
		mediator.getModel().fireStateChangeEvent(e);
		//Action设置状态
		mediator.synchronizeState(objs);
	}
	
	//设置艺术字的样式
	/**
	 * @see WordArt#setWordArtMode(int)
	 */
	public final static UndoEdit2 createModeEdit(EditorController mediator, ShapeObject[] objs, int wordmode) {
		/**
		 * 先筛选出需要进行样式进改变的对象
		 * 然后只对他们进行添加撤销操作
		 * 最后才 改变他们的样式
		 */
		ArrayList list = new ArrayList();
		// Only type-2 objects are collected into objs. allObjects keeps the full array for the
		// state undo record, while the connector, solid-object and wrap-point records cover only
		// the filtered objects.
		for (int i = 0, count = objs.length; i < count; i++) {
			if(objs[i].getObjectType() == 2){
				list.add(objs[i]);
			}
		}
		ShapeObject[] allObjects = objs;
		objs = new ShapeObject[list.size()];
		for (int i = 0, count = objs.length; i < count; i++) {
			objs[i] = (ShapeObject)list.get(i);
		}
		
		ECompoundEdit endEdit = new ShapeUndoEditKit.StateUndoableEdit(mediator, allObjects, allObjects);
		endEdit.addEdit(ShapeHandleUtil.createConnectorUndoForAll(objs));
		endEdit
				.addEdit(new SolidObjectUndoKit(mediator, objs, 9));
		endEdit.addEdit(new ShapeUndoEditKit.WrapPointUndo(objs));//正文环绕锚点设置也应有相应的撤销处理

		endEdit.end();
		
		// The incoming mode is shifted by one before it is stored, so a caller's mode 0 is set as
		// 1.
		wordmode++;
		
		/**
		 * 重新设置对象的类型和点之前，
		 * 需要解除图形与连接线的绑定，
		 * 以免导致连接线定位位置的错误
		 */
		
		HashSet changedSet = null;
		// Changing the mode resets the shape type and clears its points, so each attached
		// connector's rubber point is resized against the new shape.
		for (int i = 0, count = objs.length; i < count; i++) {
			WordArt wordart = (WordArt) objs[i].getShapeByPointer();
			wordart.setWordArtMode(wordmode);
			objs[i].setShapeType(wordart.getType());
			objs[i].clearPoint();
			objs[i].setShapeChanged(0);
			
			Enumeration enu = objs[i].getConnector();
			if (enu != null) {
				while (enu.hasMoreElements()) {
					ShapeObject so = (ShapeObject) enu.nextElement();
					((AbsConnector) so.getShapeByPointer())
							.resizeRubberPoint(objs[i]);
					// Collecting connectors in a set means a connector joined to two changed
					// WordArts gets its rubber shape rebuilt only once.
					if (changedSet == null) {
						changedSet = new HashSet();
					}
					changedSet.add(so);
				}
			}
		}
		// Rubber shapes are rebuilt only after every WordArt has its new type, so connectors
		// between two changed shapes see both ends updated.
		if (changedSet != null) {
			Iterator it = changedSet.iterator();
			while (it.hasNext()) {
				ShapeObject so = (ShapeObject) it.next();
				((AbsConnector) so.getShapeByPointer()).getRubberShape(so);
			}
		}
		for (int i = 0; i < objs.length; i++) {
			Enumeration enu = objs[i].getConnector();
			if (enu != null) {
				while (enu.hasMoreElements()) {
					ShapeObject so = (ShapeObject) enu.nextElement();
					// Connectors inside a group are skipped here and keep their points unchanged.
					if (so.getGroup() != null) {
						continue;
					}
					((AbsConnector) so.getShapeByPointer()).updatePoints(so,
							objs[i]);
				}
			}
		}

		return endEdit;
	}

	/**
	 * Uses its own undo label and, afterwards, resets the content size of the shape being edited
	 * in another active controller.
	 */
	public static void setWordArtMode(EditorController mediator, int mode) {
		ShapeObject[] selectObjects = mediator.getSelectedObjects();
		ShapeObject[] objs = ShapeHelper.expandObjects(selectObjects);
		if (mediator.getView().getAppType() == 1) {
			applyRecalPath(selectObjects, true);
		}
		UndoEdit2 sendEdit = createModeEdit(mediator, objs, mode);
		mediator.fireUndoableEditUpdate(sendEdit, "\u5bf9\u8c61\u683c\u5f0f");
		ShapeChangeEvent e = ShapeChangeEvent.getEvent(mediator.getView(), objs , false);
		mediator.getModel().fireStateChangeEvent(e);
		MainApp app = MainApp.getInstance();
		EditorController activeMediator = app.getActiveMediator();
		if (activeMediator != mediator && activeMediator.getView().isEditing()) {
			activeMediator.getView().getEditObject().resetContentSize(
					activeMediator);
		}
		//Action设置状态
		mediator.synchronizeState(objs);
	}
	
	/**
	 * Unlike the other setters, this one does not resynchronize action state after firing the
	 * change event.
	 */
	public static void setWordArtEvenHigh(EditorController mediator, boolean evenHigh) {
		ShapeObject[] objs = mediator.getSelectedObjects();
		objs = ShapeHelper.expandObjects(objs);
		if (mediator.getView().getAppType() == 1) {
			applyRecalPath(mediator.getSelectedObjects(), true);
		}
		UndoEdit2 sendEdit = createEvenHighEdit(mediator, objs, evenHigh);
		mediator.fireUndoableEditUpdate(sendEdit, "\u8bbe\u7f6e\u827a\u672f\u5b57\u683c\u5f0f");
		ShapeChangeEvent e = ShapeChangeEvent.getEvent(mediator.getView(), objs , false);
		mediator.getModel().fireStateChangeEvent(e);
	}
}
