/*
 * Notes master: on top of Master's corner boxes, it adds a slide-image placeholder (type 4) that
 * previews main master 0 and a notes-body text placeholder (type 5) bound to the notes range.
 * create builds a fresh master. open and pageSlideImageSet keep the preview linked and sized, and
 * refresh passes on to notes pages that follow the master's scheme. The arrays for holders 4 and 5
 * are kept through setHolderLib1/2 and read back by createHolder and by NotePage.
 */
package emo.pg.model.slide;

import app.editor.ShapeObject;

import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonobj.pg.ColorScheme;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.interfaces.pg.SlidePreview;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.shape.SlideObject;
import emo.pg.ptext.MasterDocManager;
import emo.wp.control.TextObject;

public final class NoteMaster extends Master {

	@Override
	public DoorsAttribute clone(
			DoorsSheet parentSheet, int aCol,
			DoorsSheet targetSheet, int col, int flag) {
		// After the superclass copy, both holder libs are rebuilt from the clone's own holders 4
		// and 5, or from default brush attributes when a holder is absent, so the clone always
		// ends with both libs set.
		NoteMaster clone = (NoteMaster) super.clone(parentSheet, aCol, targetSheet, col, flag);
		ShapeObject item = clone.getHolder(4);
		if (item != null) {
			clone.setHolderLib1(PgModelUtil.getHolderLib(item));
		} else {
			clone.setHolderLib1(ShapeAttributeUtils.createDefaultBrushAttrs(lib));
		}
		item = clone.getHolder(5);
		if (item != null) {
			clone.setHolderLib2(PgModelUtil.getHolderLib(item));
		} else {
			clone.setHolderLib2(ShapeAttributeUtils.createDefaultBrushAttrs(lib));
		}
		return clone;
	}

	public void create() {
		setColorScheme(ColorScheme.getDefaultScheme(0));
		// A solid background fill is built in lib, and its index is written into this master's
		// shared attributes under key 19 through assign.
		int lTemp = FillPaintKit.setSolidFill(lib, 0x10000017, 0xFFFFFFFF, false, 0, null, 0);
		assign(lib.setInt(attrType, getSharedAttrIndex(), 19, lTemp));
		int[] fillLib = ShapeAttributeUtils.createDefaultBrushAttrs(lib);
		// The slide-image lib gets element 6 switched on and filled with DEFAULT_FILL_COLOR, while
		// the body lib keeps the default brush.
		fillLib[6] = FillPaintKit.setFillOn(lib, 0x0C00000A, fillLib[6], true);
		lTemp = FillPaintKit.setSolidColor(lib, 0x0C00000A, fillLib[6], ColorUtil.DEFAULT_FILL_COLOR);
		fillLib[6] = lTemp;
		// Both libs must be stored before createHolder(4) and createHolder(5), which read them
		// back through getHolderLib1/2 for setMasterAtt and would otherwise get null.
		setHolderLib1(fillLib);
		setHolderLib2(ShapeAttributeUtils.createDefaultBrushAttrs(lib));
		addObject(createHolder(4));
		addObject(createHolder(5));
		addObject(createHeader());
		addObject(createDate());
		ShapeObject objct = createFooter();
		// The footer and page number get a text attribute change with value 2 that the header and
		// date do not.
		objct.setTextAttLib(TextAttrUtil.modifyTextAttr(getSharedAttrLib(), objct.getTextAttRow(), objct.getTextAttLib(), 2));
		addObject(objct);
		objct = createNumber();
		objct.setTextAttLib(TextAttrUtil.modifyTextAttr(getSharedAttrLib(), objct.getTextAttRow(), objct.getTextAttLib(), 2));
		addObject(objct);
		// Saved only after all six placeholders have been added.
		justSave(iSheet.getParent().getMainSave(), iSheet, 103,
				0, false, 103);
	}

	@Override
	public ShapeObject createHolder(int antualType) {
		// Types other than 4 and 5 fall through to Master's createHolder, which also builds the
		// corner boxes 6 to 9.
		ShapeObject objct = super.createHolder(antualType);
		if (antualType == 4) {
			DoorsSheet auxSheet = iSheet.getAuxSheet();
			SlideObject imgobject = new SlideObject(parent.getMainMaster_2(0));
			objct = new SolidObject(auxSheet, imgobject, true, parent.getMediator());
			objct.setMasterAtt(getHolderLib1());
			objct.setPlaceHolderType(4);
			// The preview's bounds are computed by PgModelUtil from this master rather than set
			// directly.
			PgModelUtil.resetSlideImageBounds(objct, this);

		} else if (antualType == 5) {
			DoorsSheet auxSheet = iSheet.getAuxSheet();
			int nScreenWidth = parent.getNoteScreenWidth();
			int nScreenHeight = parent.getNoteScreenHeight();
			MasterDocManager manager = parent.getSlideMaster(0).getMasterDocument();
			
			// The body box is centred horizontally, since x=2/15 and w=11/15 leave 2/15 on each
			// side: a width of 750 gives x=100 and w=550. Vertically it spans 47.5% to 92.5%,
			// ending above the footer strip at 95%.
			float x = nScreenWidth*(2.0f/15);
			float y = nScreenHeight*(19.0f/40);
			float w = nScreenWidth*(11.0f/15);
			float h = nScreenHeight*(9.0f/20);
			TextObject to = new TextObject(manager.getNotesRange(this), null, iSheet.getParent().getSharedAttrLib(), auxSheet, 14);
			objct = new SolidObject(auxSheet, to, true, parent.getMediator()); // 创建文本框
			to.setSolidObject(objct);
			objct.setMasterAtt(getHolderLib2());
			objct.setPlaceHolderType(5);
			objct.setBounds(x, y, w, h);
		}
		return objct;

	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public int getDoorsObjectType() {
		return 3350528;
	}

	@Override
	public int getInternalType() {
		return 3350528;
	}

	/**
	 * 得到备注母版的幻灯片图片占位符
	 */
	public ShapeObject getMainHolder1() {
		return (ShapeObject) getHolder(4);
	}

	/**
	 * 得到备注母版的主占位符
	 */
	public ShapeObject getMainHolder2() {
		return (ShapeObject) getHolder(5);

	}

	@Override
	public int getModelType() {
		return 3;
	}

	@Override
	public void open(Presentation aParent) {
		super.open(aParent);
		// On open, holder 4's preview is pointed at the presentation's main master 0; the cast
		// assumes that holder's data is a SlidePreview.
		ShapeObject objct = (ShapeObject) getHolder(4);
		if (objct != null) {
			((SlidePreview) objct.getDataByPointer()).setSlide(aParent.getMainMaster_2(0));
		}
	}

	public void pageSlideImageSet(float width, float height) {
		ShapeObject shape = (ShapeObject) getHolder(4);
		if (shape != null) {
			Object obj = shape.getDataByPointer();
			// The instanceof check guards the cast, and the page size is scaled before the bounds
			// are reset from it.
			if (obj != null && obj instanceof SlidePreview) {
				SlideObject preview = (SlideObject) obj;
				preview.getViewArea().scalePageSize(width, height);
				PgModelUtil.resetSlideImageBounds(shape, this);
			}
		}
	}

	@Override
	public void refresh() {
		super.refresh();

		// Null slides are skipped, and only note pages that have no scheme of their own are
		// refreshed.
		for (int i = 0; i < parent.getSlideCount(); i++) {
			Slide slide = parent.getSlide(i);
			if(slide == null) {
				continue;
			}
			NotePage notePage = slide.getNotePage();
			if (notePage != null && notePage.isSchemeFollowMaster()) {
				notePage.refresh();
			}
		}
	}

}
