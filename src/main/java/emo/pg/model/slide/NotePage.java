/*
 * Notes page tied to one slide. It holds a slide-image placeholder (type 11) previewing that slide
 * and a body text placeholder (type 12) bound to the slide's note, both styled and sized from the
 * notes master's holders 4 and 5. create builds a new page and stores it in the main sheet at the
 * slide's column, and open re-links master and placeholders for a loaded page. The master and
 * slide references are transient: the slide is looked up lazily from the sheet by column, while
 * the master must be set again through setMaster.
 */
package emo.pg.model.slide;

import app.editor.ShapeObject;

import com.android.java.awt.geom.RectangularShape;

import emo.commonobj.pg.ColorScheme;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.graphics.objects.SolidObject;
import emo.interfaces.pg.SlidePreview;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.shape.SlideObject;
import emo.wp.control.TextObject;

public final class NotePage extends BasicSlide {

	/**
	 * Null until setMaster runs; getMaster returns it as is.
	 */
	private transient NoteMaster noteMaster;

	public transient boolean isOpened;
	
	private transient Slide slide;
	
	transient boolean initMode;
	
	/**
	 * 当是打开文档时进行的更新
	 */
	private void openUpdate() {
		int con = getObjectCount();
		for (int i = 0; i < con; i++) {
			ShapeObject shape = getObject(i);
			// For a group, the last child whose placeholder type is neither 0 nor -1 is checked
			// below; if no child qualifies, the group itself is checked.
			if (shape.isGroup()) {
				ShapeObject[] objs = shape.getObjects();
				for (int j = 0; j < objs.length; j++) {
					if (objs[j].getPlaceHolderType() != 0 && objs[j].getPlaceHolderType() != -1) {
						shape = objs[j];
					}
				}
			}
			if (shape.getPlaceHolderType() == 11) {
				// Slide-image previews are pointed at this page's slide, and a null data pointer
				// is skipped.
				if (shape.getDataByPointer() != null) ((SlidePreview) shape.getDataByPointer()).setSlide(getSlide());
			} else if (shape.getPlaceHolderType() == 12) {
				this.refresh(shape);
			}
		}
	}

	@Override
	public Object clone() {
		NotePage object = (NotePage) super.clone();
		// The copy does not share these references: getSlide finds the slide again from the sheet
		// by column, but the master stays null until setMaster is called.
		object.noteMaster = null;
		object.slide = null;
		return object;
	}

	public void create(Presentation parent, Slide slide) {
		// parent, sheet and lib come first because setMaster writes into lib. slide must be set
		// before the placeholders are built, since createSlideImage and createBody call getSlide.
		this.parent = parent;
		this.iSheet = parent.getMainSheet();
		lib = parent.getSharedAttrLib();
		this.slide = slide;
		isOpened = true;
		setMaster(parent.getNoteMaster());
		ShapeObject shape = createSlideImage();
		addObject(shape);
		shape = createBody();
		addObject(shape);
		this.refresh(shape);
		// The page is stored at the slide's column in the main sheet, takes that column as its own
		// and is then saved.
		iSheet.setDoorsUnit(105,  slide.getCol(), this);
		column = slide.getCol();
		justSave(iSheet.getParent().getMainSave(), iSheet, 105,
				slide.getCol(), false, 103);
	}
	
	/**
	 * 备注幻灯片主文本占位符
	 */
	public ShapeObject createBody() {
		DoorsSheet auxSheet = iSheet.getAuxSheet();
		int[] libItem = getMaster().getHolderLib2();
		TextObject data = new TextObject(getSlide().getNote(), null, iSheet.getParent().getSharedAttrLib(), auxSheet, 14);
		ShapeObject masterShape = getMaster().getMainHolder2();
		// With no master body holder, the shape type defaults to 1, and rotation is copied only
		// when it is non-zero.
		int mType = masterShape != null ? getMaster().getMainHolder2().getShapeType() : 1;
		ShapeObject shape = new SolidObject(auxSheet, data, mType, libItem, parent.getMediator());
		data.setSolidObject(shape);
		if (masterShape != null) if (masterShape.getRotateAngle() != 0) shape.setRotateAngle(masterShape.getRotateAngle());
		shape.setPlaceHolderType(12);
		// Position and size come from resetObjectSize.
		resetObjectSize(shape);
		return shape;
	}
	
	@Override
	public ShapeObject createHolder(int aType) {
		// Any other type yields null, so a notes page never builds Master's corner boxes.
		if (aType == 11) {
			return createSlideImage();
		} else if (aType == 12) {
			return createBody();
		}
		return null;
	}
	
	/**
	 * 备注幻灯片图片占位符
	 */
	public ShapeObject createSlideImage() {
		DoorsSheet auxSheet = iSheet.getAuxSheet();
		int[] libItem = getMaster().getHolderLib1();
		SlideObject shapeTemp = new SlideObject(getSlide());
		int mType = getMaster().getMainHolder1() != null ? getMaster().getMainHolder1().getShapeType() : 1;
		ShapeObject object = new SolidObject(auxSheet, shapeTemp, mType, libItem, parent.getMediator());
		object.setPlaceHolderType(11);
		resetObjectSize(object);
		return object;
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public ColorScheme getColorScheme() {
		ColorScheme scheme = super.getColorScheme();
		// A page without its own scheme uses the master's, and the result is null if neither has
		// one.
		if (scheme == null && getMaster() != null) {
			scheme = getMaster().getColorScheme();
		}
		return scheme;
	}

	@Override
	public int getDoorsObjectType() {
		return 3354624;
	}

	@Override
	public int getInternalType() {
		return 3354624;
	}

	@Override
	public NoteMaster getMaster() {
		return noteMaster;
	}

	@Override
	public int getModelType() {
		return 5;
	}

	@Override
	public Slide getSlide() {
		// Fetched once from the sheet under code 104 at this page's column, then cached; returns
		// null when no sheet is set.
		if (slide == null) {
			DoorsSheet doc = this.iSheet;
			if(doc == null) {
				return null;
			}
			slide = (Slide)doc.getDoorsUnit(104, getCol());
		}
		return slide;
	}

	public int getSlideID() {
		return AttrUtil.getInt(others, 16068);
	}

	@Override
	public boolean isBackgroundFollowMaster() {
		// Any background fill attribute in this page's shared attributes means the page has its
		// own background.
		if (lib.hasAttr(0x10000011, getSharedAttrIndex(), 19))
			return false;
		return true;
	}
	
	public boolean isNoteVisible() {
		return getHolder(12) != null;
	}

	@Override
	public boolean isSchemeFollowMaster() {
		// A set index under key 32748 means the page carries its own scheme.
		int AttrIndex = AttrUtil.getInt(others, 32748);
		if (AttrUtil.isSet(AttrIndex))
			return false;
		return true;
	}

	public boolean isSlideVisible() {
		return getHolder(11) != null;
	}

	@Override
	public void open(Presentation aParent) {
		super.open(aParent);
		// The master is restored before openUpdate re-links the placeholders.
		setMaster(aParent.requestNoteMaster_2());
		openUpdate();
		isOpened = true;
	}
	
	public void pageSlideImageSet(float width, float height) {
		ShapeObject shape = getHolder(11);
		if (shape != null) {
			resetObjectSize(shape);
		}
		shape = getHolder(12);
		if (shape != null) {
			resetObjectSize(shape);
		}
	}
	
	public void resetObjectSize(ShapeObject shape) {
		if (shape.getPlaceHolderType() == 11) {
			NoteMaster master = getParent().getNoteMaster();
			RectangularShape r = null;
			// Bounds are copied from the presentation's notes master holder, 4 for the image and 5
			// for the body. r stays null when there is no master or no such holder, and that
			// triggers the fallback.
			if (master != null && master.isVisible(4)) {
				ShapeObject objct = master.getHolder(4);
				r = objct.getRectBounds();
				shape.setBounds((float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight(), parent.getMediator());
			}
			if (r == null) {
				PgModelUtil.resetSlideImageBounds(shape, this);
			}
		} else if (shape.getPlaceHolderType() == 12) {
			NoteMaster master = getParent().getNoteMaster();
			RectangularShape r = null;
			if (master != null && master.isVisible(5)) {
				ShapeObject objct = master.getHolder(5);
				r = objct.getRectBounds();
				shape.setBounds((float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight(), parent.getMediator());
			}
			if (r == null) {
				// The fallback matches NoteMaster's default body box: a width of 750 gives x=100
				// and w=550.
				int nScreenWidth = parent.getNoteScreenWidth();
				int nScreenHeight = parent.getNoteScreenHeight();
				float x = nScreenWidth*(2.0f/15);
				float y = nScreenHeight*(19.0f/40);
				float w = nScreenWidth*(11.0f/15);
				float h = nScreenHeight*(9.0f/20);
				shape.setBounds(x, y, w, h, parent.getMediator());
			}
		}
	}

	public void setMaster(NoteMaster master) {
		noteMaster = master;
		// The master's shared attribute index is also recorded in this page's attributes under key
		// -32765, so master must be non-null.
		assign(lib.setInt(attrType, getSharedAttrIndex(), -32765,
		noteMaster.getSharedAttrIndex()));
	}

	public void setSlide(Slide val) {
		this.slide = val;
		// Parent and column are taken from the slide, so the lazy lookup in getSlide points back
		// to the same slide.
		this.parent = val.getParent();
		this.setCol(val.getCol());
	}
	
}
