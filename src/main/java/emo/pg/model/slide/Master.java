/*
 * Builds the four corner text placeholders (header, date, footer and page number) used by notes
 * and handout masters, and stores two int[] holder attribute arrays per master. Each builder sizes
 * its box from the notes screen size. It binds a TextObject to the matching range of slide master
 * 0's MasterDocManager, taking the handout or notes range according to isHandoutMaster. It then
 * wraps the text in a SolidObject on the auxiliary sheet and switches its fill and line off.
 * createHolder sends placeholder types 6 to 9 to these builders, and the holder arrays live in
 * cell-object table 82 with their indexes kept in others.
 */
package emo.pg.model.slide;

import app.editor.ShapeObject;

import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.objects.SolidObject;
import emo.pg.ptext.MasterDocManager;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.wp.control.TextObject;

public abstract class Master extends BasicSlide {
	
	/**
	 * 创建日期 占位符
	 */
	protected ShapeObject createDate() {
		int nScreenWidth = parent.getNoteScreenWidth();
		int nScreenHeight = parent.getNoteScreenHeight();
		DoorsSheet auxSheet = iSheet.getAuxSheet();
		MasterDocManager manager = parent.getSlideMaster(0).getMasterDocument();
		// The date text is always taken from slide master 0's document, whichever notes or handout
		// master calls this.
		ComposeElement r = isHandoutMaster() ? manager.getHandoutDateRange() : manager.getNotesDateRange();
		
		// x plus w is about 1.0 of the width, so the box ends at the right edge: for a width of
		// 1000, x≈566.4 and w≈433.6, ending at 1000. With y=0 and h at 5%, it is the top-right
		// strip.
		float x = nScreenWidth*0.5664042F;
		float y = nScreenHeight*0;
		float w = nScreenWidth*0.43359584F;
		float h = nScreenHeight*0.05f;

		// The TextObject is built first and then linked back with setSolidObject, so text and
		// shape each point at the other.
		TextObject to = new TextObject(r, null, auxSheet.getParent().getSharedAttrLib(), auxSheet, 14);
		ShapeObject objct = new SolidObject(auxSheet, to, false, parent.getMediator()); // 创建文本框
		to.setSolidObject(objct);
		objct.setBounds(x, y, w, h, parent.getMediator());
		objct.setPlaceHolderType(6);
		objct.setRotateAngle(0);
		
		objct.setParent(this);

		// A holder starts with its fill and its line switched off (setFillOn false on both libs).
		int docLib = objct.getFillAttLib();
		// setVisible takes the current lib index and returns the one to keep, which must be stored
		// back with the setter or the change is lost.
		int masterLib = objct.getFillInfo().setVisible(lib, objct.getFillAttRow(), docLib, false);
		objct.setFillAttLib(masterLib);

		docLib = objct.getLineOtherLib();
		// The line lib goes through the same FillInfo call, using the fill row.
		masterLib = objct.getFillInfo().setVisible(lib, objct.getFillAttRow(), docLib, false);
		objct.setLineOtherLib(masterLib);

		return objct;
	}
	
	/**
	 * 创建页脚占位符
	 */

	protected ShapeObject createFooter() {
		int nScreenWidth = parent.getNoteScreenWidth();
		int nScreenHeight = parent.getNoteScreenHeight();
		DoorsSheet auxSheet = iSheet.getAuxSheet();
		TextControl.getInstance().getTextEditor(auxSheet, 14).getDocument();
		MasterDocManager manager = parent.getSlideMaster(0).getMasterDocument();
		ComposeElement r = isHandoutMaster() ? manager.getHandoutFooterRange()
				: manager.getNotesFooterRange();
		
		// Bottom-left strip: y at 95% plus h of 5% reaches the bottom edge exactly, and the width
		// matches the date and number boxes.
		float x = nScreenWidth*0;
		float y = nScreenHeight*0.95f;
		float w = nScreenWidth*0.43359584F;
		float h = nScreenHeight*0.05f;

		TextObject to = new TextObject(r, null, auxSheet.getParent().getSharedAttrLib(), auxSheet, 14);
		ShapeObject objct = new SolidObject(auxSheet, to, false, parent.getMediator()); // 创建文本框
		to.setSolidObject(objct);

		objct.setBounds(x, y, w, h, parent.getMediator());
		objct.setPlaceHolderType(8);
		objct.setRotateAngle(0);

		objct.setParent(this);

		int docLib = objct.getFillAttLib();
		int masterLib = objct.getFillInfo().setVisible(lib, objct.getFillAttRow(), docLib, false);
		objct.setFillAttLib(masterLib);

		docLib = objct.getLineOtherLib();
		masterLib = objct.getFillInfo().setVisible(lib, objct.getFillAttRow(), docLib, false);
		objct.setLineOtherLib(masterLib);

		return objct;
	}
	
	/**
	 * 创建页眉占位符
	 */

	protected ShapeObject createHeader() {
		int nScreenWidth = parent.getNoteScreenWidth();
		int nScreenHeight = parent.getNoteScreenHeight();
		DoorsSheet auxSheet = iSheet.getAuxSheet();
		MasterDocManager manager = parent.getSlideMaster(0).getMasterDocument();
		ComposeElement r = isHandoutMaster() ? manager.getHandoutHeaderRange()
				: manager.getNotesHeaderRange();
				
		// Top-left strip, with the same width and height as the other three corner boxes.
		float x = nScreenWidth*0;
		float y = nScreenHeight*0;
		float w = nScreenWidth*0.43359584F;
		float h = nScreenHeight*0.05f;
		TextObject to = new TextObject(r, null, auxSheet.getParent().getSharedAttrLib(), auxSheet, 14);
		ShapeObject objct = new SolidObject(auxSheet, to, false, parent.getMediator()); // 创建文本框
		to.setSolidObject(objct);
		objct.setBounds(x, y, w, h, parent.getMediator());
		objct.setPlaceHolderType(9);
		objct.setRotateAngle(0);
		objct.setParent(this);

		int docLib = objct.getFillAttLib();
		int masterLib = objct.getFillInfo().setVisible(lib, objct.getFillAttRow(), docLib, false);
		objct.setFillAttLib(masterLib);

		docLib = objct.getLineOtherLib();
		masterLib = objct.getLineInfo().setVisible(lib, objct.getFillAttRow(), docLib, false);
		objct.setLineOtherLib(masterLib);

		return objct;
	}
	

	@Override
	public ShapeObject createHolder(int index) {
		// The superclass holder is kept only for indexes other than 9, 6, 8 and 7; for those four
		// it is replaced by the corner text box built here.
		ShapeObject holder = super.createHolder(index);
		if (index == 9) {//页眉
			holder = createHeader();
		}
		else if (index == 6) {//日期
			holder = createDate();
		}
		else if (index == 8) {//页脚
			holder = createFooter();
		}
		else if (index == 7) {//页码
			holder = createNumber();
		}

		return holder;
	}

	/**
	 * 创建页码占位符
	 */
	protected ShapeObject createNumber() {
		int nScreenWidth = parent.getNoteScreenWidth();
		int nScreenHeight = parent.getNoteScreenHeight();

		DoorsSheet auxSheet = iSheet.getAuxSheet();
		MasterDocManager manager = parent.getSlideMaster(0).getMasterDocument();
		ComposeElement r = isHandoutMaster() ? manager.getHandoutNumberRange()
				: manager.getNotesNumberRange();
		
		// Bottom-right box: it has the date box's x and the footer's y, so the four boxes fill the
		// corners.
		float x = nScreenWidth*0.5664042F;
		float y = nScreenHeight*0.95f;
		float w = nScreenWidth*0.43359584F;
		float h = nScreenHeight*0.05f;

		TextObject to = new TextObject(r, null, auxSheet.getParent().getSharedAttrLib(), auxSheet, 14);
		ShapeObject objct = new SolidObject(auxSheet, to, false, parent.getMediator()); // 创建文本框
		to.setSolidObject(objct);
		objct.setBounds(x, y, w, h, parent.getMediator());
		objct.setPlaceHolderType(7);
		objct.setRotateAngle(0);
		
		objct.setParent(this);

		int docLib = objct.getFillAttLib();
		int masterLib = objct.getFillInfo().setVisible(lib, objct.getFillAttRow(), docLib, false);
		objct.setFillAttLib(masterLib);

		docLib = objct.getLineOtherLib();
		masterLib = objct.getFillInfo().setVisible(lib, objct.getFillAttRow(), docLib, false);
		objct.setLineOtherLib(masterLib);

		return objct;
	}

	public int[] getHolderLib1() {
		// Returns null until setHolderLib1 has stored an array; after that the array is read from
		// table 82 at the index recorded under key 32711.
		int attIndex = AttrUtil.getInt(others, 32711);
		if (!AttrUtil.isSet(attIndex)) return null;
		return (int[]) iSheet.getCellObject(82, attIndex);
	}

	public int[] getHolderLib2() {
		// Same lookup as getHolderLib1, but under key 32712.
		int attIndex = AttrUtil.getInt(others, 32712);
		if (!AttrUtil.isSet(attIndex)) return null;
		return (int[]) iSheet.getCellObject(82, attIndex);
	}

	@Override
	public boolean isMaster() {
		return true;
	}

	/**
	 * A type counts as visible exactly when this master holds a holder of that type.
	 */
	public boolean isVisible(int type) {
		return getHolder(type) != null;
	}

	public void setHolderLib1(int[] lib) {
		// The first call appends lib to table 82 and records the returned index in others, and
		// later calls overwrite that same slot, so the index under 32711 stays fixed.
		int ret = AttrUtil.getInt(others, 32711);
		if (!AttrUtil.isSet(ret)) {
			ret = iSheet.setCellObject(82, lib);
			others = AttrUtil.setAttr(others, 32711, ret, false);
		} else {
			iSheet.modifyCellObject(82, ret, lib);
		}
	}

	public void setHolderLib2(int[] lib) {
		// Same store-or-overwrite logic as setHolderLib1, using key 32712.
		int ret = AttrUtil.getInt(others, 32712);
		if (!AttrUtil.isSet(ret)) {
			ret = iSheet.setCellObject(82, lib);
			others = AttrUtil.setAttr(others, 32712, ret, false);
		} else {
			iSheet.modifyCellObject(82, ret, lib);
		}
	}

	public UndoEdit2 setHolderVisible(int type, boolean flag) {
		return null;
	}

}
