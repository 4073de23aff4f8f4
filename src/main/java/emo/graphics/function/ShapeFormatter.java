/*
 * Applies formatting commands to shapes as single undoable steps: arrow presets, preset or
 * explicit line widths, line and fill colours, text shadow and text margins. Each command builds a
 * ShapeUndoEditKit.StateUndoableEdit over the expanded selection. It adds child undo edits that
 * are constructed before the attributes they cover change, then ends the compound edit and fires
 * it with one shared label. After that it fires a ShapeChangeEvent with code 147 and, in most
 * commands, synchronizes the controller state. applyArrowStyle only returns its child edit for a
 * caller to add, and applyLineOtherAttrs is the shared step that turns hidden outlines on.
 */
package emo.graphics.function;

import app.editor.EditorController;
import app.editor.ShapeObject;
import emo.commonkit.ShapeHelper;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import com.android.java.awt.Color;
import emo.doors.SharedAttrLib;
import emo.simpletext.model.undo.UndoEdit2;
import emo.doors.undo.ECompoundEdit;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.line.Line;

public class ShapeFormatter {
	
	/**
	 * Makes the outline visible on each object whose line-other column reads as off under the
	 * fill-on test; objects of type 24 and outlines already on are left alone. The caller's
	 * compound edit is returned so the call can be chained.
	 */
	private static ECompoundEdit applyLineOtherAttrs(ECompoundEdit edit, SharedAttrLib libs, ShapeObject[] objs){
		// A null array adds nothing and returns the edit unchanged.
		if(objs == null) return edit;
		int len = objs.length;
		for(int i=0; i<len; i++){
			int attRow = objs[i].getFillAttRow();
			int attCol = objs[i].getLineOtherLib();
			if(objs[i].getObjectType() == 24) continue;
			if(FillPaintKit.isFillOn(libs, attRow, attCol)) continue;
			// The attribute undo entry, with the same flag 1 applyLineColor uses, is added before
			// setVisible writes the new column, so any state it takes on creation is the old one.
			edit.addEdit(new ShapeUndoEditKit.AttrUndoEdit(libs, objs[i], 1));
			// setVisible returns the column index of the new attribute set; the object only sees
			// the change once that index is written back.
			attCol = objs[i].getLineInfo().setVisible(libs, attRow, attCol, true);
			objs[i].setLineOtherLib(attCol);
		}
		return edit;
	}
	
	/**
	 * Sets begin and end arrow style and size on each arrow-capable shape from a preset 0 to 10
	 * and returns the undo edit for the caller to add to its own compound edit; it fires nothing
	 * itself.
	 */
	public static final UndoEdit2 applyArrowStyle(EditorController ec, ShapeObject[] objs, int type) {
		// Created before the loop changes any shape, so any state it takes at construction
		// predates the new arrows.
		UndoEdit2 edit = new SolidObjectUndoKit(ec, objs, 10);
		int bs, be, ss, se;
		// Each preset gives begin style, end style, begin size and end size, and a side with style
		// 0 gets size -1: preset 1 leaves the start plain (0, -1) and gives the end style 2 at
		// size 4, and preset 2 is its mirror.
		switch (type) {
			case 0:
				bs = 0;
				be = 0;
				ss = -1;
				se = -1;
				break;
			case 1:
				bs = 0;
				be = 2;
				ss = -1;
				se = 4;
				break;
			case 2:
				bs = 2;
				be = 0;
				ss = 4;
				se = -1;
				break;
			case 3:
				bs = 2;
				be = 2;
				ss = 4;
				se = 4;
				break;
			case 4:
				bs = 0;
				be = 1;
				ss = -1;
				se = 4;
				break;
			case 5:
				bs = 1;
				be = 0;
				ss = 4;
				se = -1;
				break;
			case 6:
				bs = 1;
				be = 1;
				ss = 4;
				se = 4;
				break;
			case 7:
				bs = 4;
				be = 1;
				ss = 4;
				se = 4;
				break;
			case 8:
				bs = 1;
				be = 4;
				ss = 4;
				se = 4;
				break;
			case 9:
				bs = 4;
				be = 4;
				ss = 4;
				se = 4;
				break;
			case 10:
				bs = 5;
				be = 5;
				ss = 4;
				se = 4;
				break;
			default:
				// Any other preset throws before any shape is touched.
				throw new ArrayIndexOutOfBoundsException(type);
		}
		int len = objs.length;
		for (int i = 0; i < len; i++) {
			// Null entries, objects that refuse formatting, objects with no BaseShape, shapes
			// whose isArrowOK is false and ink mark lines keep their arrows; objs itself must not
			// be null.
			if (objs[i] == null || !objs[i].isCanFormat())
				continue;

			BaseShape target = objs[i].getShapeByPointer();
			if(target == null || !target.isArrowOK()) continue;
			if(ShapeHandleUtil.isInkMarkLine(objs[i])) continue;
			target.setBeginArrowStyle(bs);
			target.setBeginArrowSize(ss);
			target.setEndArrowStyle(be);
			target.setEndArrowSize(se);
			objs[i].setShapeChanged(1);
		}
		return edit;
	}

	/**
	 * 将箭头样式应用到选中的对象
	 */
	public static final void applyFormatToSelection(EditorController ec, int code) {

		// selected is the expanded selection and objs expands it once more: the compound undo edit
		// and the change event cover selected, while the arrow and line changes run over objs.
		ShapeObject[] selected = ShapeHelper.expandObjects(ec.getSelectedObjects());
		ShapeObject[] objs = ShapeHelper.expandObjects(selected);
		ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(ec, selected, selected);
		
		// The arrow edit goes in first; applyLineOtherAttrs then adds one entry for each outline
		// it turns on.
		edit.addEdit(applyArrowStyle(ec, objs, code));
		
		applyLineOtherAttrs(edit, ec.getActiveCellSheet().getParent().getSharedAttrLib(), objs);

		edit.end();
		ec.fireUndoableEditUpdate(edit, "\u5bf9\u8c61\u683c\u5f0f");

		ec.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(ec.getView(), selected, false, 147));
	}

	/**
	 * <p>
	 * 样式应用到当前所选中的对象
	 */
	public static final void applyFormatToSelectedObjects(EditorController controller, int code) {
		applyFormat(controller, code, controller.getSelectedObjects());
	}

	/**
	 * <p>
	 * 给一组形状对象应用一种样式。
	 */
	public static final void applyFormat(EditorController ec, int code, ShapeObject[] temp) {

		// createTextValueEdit records a value undo entry and then runs
		// ShapeFunctions.applyLineWidth with code, after which hidden outlines are turned on.
		SharedAttrLib libs = ec.getActiveCellSheet().getParent().getSharedAttrLib();
		ShapeObject[] selected = ShapeHelper.expandObjects(temp);
		ShapeObject[] objs = ShapeHelper.expandObjects(selected);
		
		ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(ec, selected, selected);
		UndoEdit2 textValueUndo = createTextValueEdit(libs, objs, code);
		edit.addEdit(textValueUndo);

		applyLineOtherAttrs(edit, libs, objs);

		edit.end();

		ec.fireUndoableEditUpdate(edit, "\u5bf9\u8c61\u683c\u5f0f");

		ec.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(ec.getView(), selected, false, 147));

		ec.synchronizeState(selected);
	}

	// 按级别给选中的对象设置线条格式
	public static final void applyFormatWithLevel(EditorController ec, int level) {
		applyFormatWithLevelTo(ec, level, ec.getSelectedObjects());
	}

	// 按级别给一组对象设置线条格式
	public static final void applyFormatWithLevelTo(EditorController ec, int level, ShapeObject[] temp) {
		// level is used twice: raw, as the index into applyLineWidth's width table, and mapped
		// through PathUtil.mapArrowType for ShapeFunctions.applyLineAttribute.
		int mappedLevel = PathUtil.mapArrowType(level);
		SharedAttrLib libs = ec.getActiveCellSheet().getParent().getSharedAttrLib();
		ShapeObject[] selected = ShapeHelper.expandObjects(temp);
		ShapeObject[] objs = ShapeHelper.expandObjects(selected);
		
		ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(ec, selected, selected);
		// The width entry goes in before the attribute entry, matching the order in which the two
		// changes run.
		UndoEdit2 lineWidthUndo = createLineWidthEdit(ec, libs, objs, level);
		edit.addEdit(lineWidthUndo);

		UndoEdit2 textValueUndo = createLevelValueEdit(libs, objs, mappedLevel);
		edit.addEdit(textValueUndo);

		applyLineOtherAttrs(edit, libs, objs);

		edit.end();

		ec.fireUndoableEditUpdate(edit, "\u5bf9\u8c61\u683c\u5f0f");

		// Unlike applyFormat, the change event is sent with true.
		ec.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(ec.getView(), selected, true, 147));

		ec.synchronizeState(selected);
	}

	private final static void applyLineWidth(EditorController controller, SharedAttrLib libs, ShapeObject[] objs,
			int code) {
		// code indexes this table directly: 0 gives 0.25, 4 gives 1.5, 9 gives 3.0 and 12 gives
		// 6.0; a code outside 0 to 12 throws ArrayIndexOutOfBoundsException.
		float[] values = { 0.25f, 0.5f, 0.75f, 1f, 1.5f, 2.25f, 3f, 4.5f, 6f, 3.0f, 4.5f, 4.5f, 6.0f };
		ShapeObject temp;

		BaseShape shape;
		// Read once before the loop, so editor bounds are reset only if the view was editing when
		// the call began.
		boolean isEditing = controller.getView().isEditing();
		for (int i = 0; i < objs.length; i++) {

			// Codes 9 to 12 apply only to objects that pass ShapeFunctions.supportsArrowEdit; type
			// 24 is skipped for every code.
			if (code > 8) {
				if (!ShapeFunctions.supportsArrowEdit(objs[i])) {
					continue;
				}
			}
			if (objs[i].getObjectType() == 24) {
				continue;
			}
			temp = objs[i];
			temp.setLineAttLib(BorderAttrHelper.setRadius(libs, temp.getLineAttRow(), temp.getLineAttLib(), values[code]));
			// When isResetTextSizeType holds, the content is resized with the controller, and the
			// editor bounds as well if the view was editing.
			if(objs[i].isResetTextSizeType()){
				objs[i].resetContentSize(controller);			    
				if(isEditing)
					controller.getView().resetEditorBounds();
			}
			temp.setShapeChanged(1);

			shape = temp.getShapeByPointer();
			
			if (shape != null && shape instanceof Line) {
				
				Line newline = (Line)shape;
				// Line shapes without isIsf keep their own width; for them only the attribute
				// column above changed.
				if(!newline.isIsf())continue;
				
				newline.setLineWidth(values[code]);
				newline.setIsChanged(true);
			}
		}
	}
	
	/**
	 * 应用文字效果的阴影属性
	 */
	public static final void applyShadowFormat(EditorController controller, int code) {
		ShapeObject[] selObj = controller.getSelectedObjects();
		int count = selObj == null ? 0 : selObj.length;
		// 如果所选对象中有对象不支持开关文字效果,则返回
		for (int i = 0; i < count; i++) {
			// A single object that cannot be formatted cancels the whole command before any undo
			// entry exists, rather than being skipped.
			if (!selObj[i].isCanFormat())
				return;
		}
		
	
		// 首先移除不支持格式刷的对象
		ShapeObject[] filterObjs = ShapeHelper.expandObjects(selObj);
		if (filterObjs == null || filterObjs.length == 0)
			return;
		 ECompoundEdit edit=new ShapeUndoEditKit.StateUndoableEdit(controller,filterObjs,filterObjs,true);
		 edit.addEdit(ShapeHandleUtil.createConnectorUndoForAll(filterObjs));
		
		// 属性编辑
		SolidObjectUndoKit edit1 = new SolidObjectUndoKit(controller, filterObjs, 10, true);

		// edit1 is created before the shadow code changes anything and joins the compound only
		// after relayout, so it follows the connector entry.
		ShapeFunctions.applyTextShadowAttribute(filterObjs, code);

		ShapeFunctions.relayoutTextObjects(filterObjs, controller.getView());

		edit.addEdit(edit1);
		edit.end();
		// Unlike most commands here, the edit is fired through the model, and afterwards the
		// holder is updated with 16 and the editor bounds are reset.
		controller.getModel().fireUndoableEditUpdate(edit, "\u5bf9\u8c61\u683c\u5f0f");
		controller.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(controller.getView(), filterObjs, true,
				147));
		controller.synchronizeState(filterObjs);
		controller.updateHolder(filterObjs, 16);
		controller.getView().resetEditorBounds();
	}
	
	/**
	 * 设置文本框内边距
	 */
	public static final void applyPaddingFormat(EditorController controller, float left, float top, float right, float bottom) {
		// Applies four margins to the selection in one undoable step, with the same all-or-nothing
		// check and undo layout as applyShadowFormat.
		ShapeObject[] selObj = controller.getSelectedObjects();
		int count = selObj == null ? 0 : selObj.length;
		// 如果所选对象中有对象不支持设置格式,则返回
		for (int i = 0; i < count; i++) {
			if (!selObj[i].isCanFormat())
				return;
		}
		
	
		// 首先移除不支持格式刷的对象
		ShapeObject[] filterObjs = ShapeHelper.expandObjects(selObj);
		if (filterObjs == null || filterObjs.length == 0)
			return;
		 ECompoundEdit edit=new ShapeUndoEditKit.StateUndoableEdit(controller,filterObjs,filterObjs,true);
		 edit.addEdit(ShapeHandleUtil.createConnectorUndoForAll(filterObjs));
		
		// 属性编辑
		SolidObjectUndoKit edit1 = new SolidObjectUndoKit(controller, filterObjs, 10, true);

		// Each margin is multiplied by 100, converted with Units.convert(..., 1), rounded and
		// divided by 100, keeping two decimals: a converted value of 1234.6 rounds to 1235 and
		// gives 12.35.
		ShapeFunctions.applyTextMargins(filterObjs, (float)Math.round(Units.convert(left * 100f, 1))/100f, 
				(float)Math.round(Units.convert(top * 100f, 1))/100f, 
				(float)Math.round(Units.convert(right * 100f, 1))/100f, 
				(float)Math.round(Units.convert(bottom * 100f, 1))/100f);

		ShapeFunctions.relayoutTextObjects(filterObjs, controller.getView());

		edit.addEdit(edit1);
		edit.end();
		controller.getModel().fireUndoableEditUpdate(edit, "\u5bf9\u8c61\u683c\u5f0f");
		controller.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(controller.getView(), filterObjs, true,
				147));
		controller.synchronizeState(filterObjs);
		controller.updateHolder(filterObjs, 16);
		controller.getView().resetEditorBounds();
	}

	/**
	 * Fills the selected shapes with one colour (ARGB; no alpha turns the fill off, as a read
	 * noFill does) and, when transparency is 0 to 100, that transparency in per cent. The fill
	 * attributes are kept for undo as applyLineOtherAttrs keeps the line's.
	 */
	public static final void applyFillColor(EditorController ec, int color, int transparency) {
		SharedAttrLib libs = ec.getActiveCellSheet().getParent().getSharedAttrLib();
		ShapeObject[] selected = ShapeHelper.expandObjects(ec.getSelectedObjects());
		ShapeObject[] objs = ShapeHelper.expandObjects(selected);
		ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(ec, selected, selected);
		// Each formattable object gets its own attribute undo entry, with flag 0, before its fill
		// column is replaced.
		for (int i = 0; i < objs.length; i++) {
			if (!objs[i].isCanFormat()) continue;
			edit.addEdit(new ShapeUndoEditKit.AttrUndoEdit(libs, objs[i], 0));
			int row = objs[i].getFillAttRow();
			// color >>> 24 is the alpha byte: 0x00FF0000 has alpha 0 and turns the fill off, while
			// 0xFFFF0000 goes through getFillIndex as a colour.
			int fill = color >>> 24 == 0 ? FillPaintKit.setFillOn(libs, row, objs[i].getFillAttLib(), false)
					: objs[i].getFillInfo().getFillIndex(libs, row, objs[i].getFillAttLib(), new Color(color));
			// A transparency outside 0 to 100, such as -1, leaves the stored transparency as it
			// is.
			if (transparency >= 0 && transparency <= 100) {
				fill = FillPaintKit.setTransparency(libs, row, fill, transparency);
			}
			objs[i].setFillAttLib(fill);
			objs[i].getFillInfo().invalidate();
		}
		fireFormatEdit(ec, edit, selected);
	}

	/**
	 * Gives the outlines of the selected shapes one colour (ARGB; no alpha turns the line off), as
	 * a read line's solidFill sets it.
	 */
	public static final void applyLineColor(EditorController ec, int color) {
		SharedAttrLib libs = ec.getActiveCellSheet().getParent().getSharedAttrLib();
		ShapeObject[] selected = ShapeHelper.expandObjects(ec.getSelectedObjects());
		ShapeObject[] objs = ShapeHelper.expandObjects(selected);
		ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(ec, selected, selected);
		for (int i = 0; i < objs.length; i++) {
			if (!objs[i].isCanFormat()) continue;
			edit.addEdit(new ShapeUndoEditKit.AttrUndoEdit(libs, objs[i], 1));
			int row = objs[i].getFillAttRow();
			// The line colour lives in the line-other column, looked up with the fill row; as in
			// applyFillColor, alpha 0 turns the line off.
			objs[i].setLineOtherLib(color >>> 24 == 0 ? FillPaintKit.setFillOn(libs, row, objs[i].getLineOtherLib(), false)
					: objs[i].getLineInfo().getFillIndex(libs, row, objs[i].getLineOtherLib(), new Color(color)));
			objs[i].getLineInfo().invalidate();
		}
		fireFormatEdit(ec, edit, selected);
	}

	/**
	 * Gives the outlines of the selected shapes a width in points (the width a read line's w
	 * sets), shown as applyLineWidth's levels are.
	 */
	public static final void applyLineWeight(EditorController ec, float width) {
		SharedAttrLib libs = ec.getActiveCellSheet().getParent().getSharedAttrLib();
		ShapeObject[] selected = ShapeHelper.expandObjects(ec.getSelectedObjects());
		ShapeObject[] objs = ShapeHelper.expandObjects(selected);
		ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(ec, selected, selected);
		// One value undo entry for the whole array, with the same -200 as the preset width path,
		// is created before any width changes.
		edit.addEdit(new ShapeUndoEditKit.ValueUndoEdit(libs, objs, -200));
		for (int i = 0; i < objs.length; i++) {
			if (!objs[i].isCanFormat()) continue;
			// No width table or type-24 check applies here: each formattable object takes width as
			// given.
			objs[i].setLineAttLib(BorderAttrHelper.setRadius(libs, objs[i].getLineAttRow(), objs[i].getLineAttLib(), width));
			objs[i].setShapeChanged(1);
		}
		// Outlines left hidden are turned on afterwards; that step still skips type 24.
		applyLineOtherAttrs(edit, libs, objs);
		fireFormatEdit(ec, edit, selected);
	}

	// 结束格式编辑: 记录撤销, 通知视图和选择
	private static void fireFormatEdit(EditorController ec, ECompoundEdit edit, ShapeObject[] selected) {
		// Keeps the order the inline versions use: end the edit, fire it with the shared label,
		// send the change event, then synchronize state.
		edit.end();
		ec.fireUndoableEditUpdate(edit, "\u5bf9\u8c61\u683c\u5f0f");
		ec.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(ec.getView(), selected, false, 147));
		ec.synchronizeState(selected);
	}

	// 记录撤销数值后应用样式
	private final static UndoEdit2 createTextValueEdit(SharedAttrLib libs, ShapeObject[] objs, int code) {

		// The value entry (-202) is built before ShapeFunctions.applyLineWidth runs, so anything
		// it takes at construction is the old state; applyFormat adds the returned edit.
		UndoEdit2 edit = new ShapeUndoEditKit.ValueUndoEdit(libs, objs, -202);

		ShapeFunctions.applyLineWidth(objs, code);

		return edit;
	}

	// 创建等级格式的撤销类
	private final static UndoEdit2 createLevelValueEdit(SharedAttrLib libs, ShapeObject[] objs, int code) {
		// Same pattern with -201, around ShapeFunctions.applyLineAttribute with the mapped level.
		UndoEdit2 edit = new ShapeUndoEditKit.ValueUndoEdit(libs, objs, -201);

		ShapeFunctions.applyLineAttribute(objs, code);

		return edit;
	}

	// 设置边框属性
	private final static UndoEdit2 createLineWidthEdit(EditorController controller, SharedAttrLib libs,
			ShapeObject[] objs, int code) {
		// Same pattern with -200, around this class's applyLineWidth with the raw level.
		UndoEdit2 edit = new ShapeUndoEditKit.ValueUndoEdit(libs, objs, -200);

		applyLineWidth(controller, libs, objs, code);

		return edit;
	}
}
