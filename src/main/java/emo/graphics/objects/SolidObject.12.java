package emo.graphics.objects;

import app.slide.strings.MasterStyleStrings;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import layout.view.LayoutInfo;

import com.android.java.awt.Color;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.h;
import com.android.java.awt.geom.k;
import emo.commonkit.ShapeHelper;
import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonobj.PaintCache;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.info.SheetOptions;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.graphics.ShapeFactory;
import emo.graphics.function.LineArrowHelper;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.shapes.BaseShape;
import emo.interfaces.pg.Slide2;
import emo.pg.animatic.AnimaticTransformer;
import emo.system.link.pastelink.RangeLinkable;
import java.io.Serializable;
import java.util.Enumeration;

public class SolidObject extends AbstractDoorsObject implements CellAttributeSet, Enumeration, ShapeObject,
		AttributedObject, Serializable {
	/** 对象ID */
	protected int objectID;
	/** 对象种类 */
	protected int objectType;
	/** 对象类型 */
	protected int shapeType;
	/**
	 * 指示是否是草图
	 */
	private transient int indexOfSketch;
	/**
	 * 对象属性修改标记
	 */
	protected transient boolean changed;
	/** 对象属性包围盒更新标记 */
	protected transient boolean showBoundsChanged;
	/**
	 * 对象的名字
	 */
	protected String name;
	transient Slide2 parent;
	/**
	 * 缩放系数
	 */
	transient double scale;
	/**
	 * 父对象
	 */
	transient Object parentObject;
	/**
	 * 线条属性索引
	 */
	public transient int sharedAttr_line;
	/**
	 * 填充属性索引
	 */
	public transient int sharedAttr_fill;
	/**
	 * 线条其他属性索引
	 */
	public transient int sharedAttr_lineOther;
	/**
	 * 属性集合索引
	 */
	private transient int[] masterLib;
	/**
	 * 高度
	 */
	protected float height;
	/**
	 * 校验码
	 */
	private transient byte[] hashValue;

	/**
	 * 容器形状，用于缓存
	 */
	public transient h containerShape;
	private transient boolean layoutFlagForLink;
	private transient RangeLinkable linkObj;
	private transient ShapeEditor linkData;
	private transient boolean isMultipleText;
	protected transient boolean madeImage;
	/**
	 * 缓存对象上一次坐标
	 */
	private transient float pageX, pageY;
	private transient long oldOffset;
	private transient boolean recalPath;
	private transient String customName;

	private transient PaintCache lineInfo;
	public transient k locationPoint;
	/**
	 * 封印颜色
	 */
	private transient Color esealColor;
	/**
	 * 对象动画渲染代理
	 */
	protected transient AnimaticTransformer objPaintProxy;
	private transient ShapeObject preSolidObject;
	private transient ShapeObject nextSolidObject;
	protected transient boolean isResize;
	private transient int otherValueColumn;
	protected transient DoorsSheet cellObjectSheet;
	protected transient SharedAttrLib shareLib;
	private transient boolean isMasterHolder;

	/**
	 * 将矩形的中心移到给定的点上
	 */
	public com.android.java.awt.geom.m.b_2 getFinalRectBounds(com.android.java.awt.geom.m.b_2 rect, k center) {
		// Moves the rectangle in place and returns the same instance; only the size is kept.
		// Example: a 10x4 rect at (0,0) with center (20,20) becomes x=15, y=18.
		rect.setFrame(rect.getX() + center.getX() - rect.getCenterX(), rect.getY() + center.getY() - rect.getCenterY(),
				rect.getWidth(), rect.getHeight());
		return rect;
	}

	@Override
	public Shape getFinalShape() {
		// Type 20 objects have no shape of their own; their outline comes from the parent object
		// they are attached to.
		if (this.getObjectType() == 20) {
			ShapeObject so = (ShapeObject) getParentObject();
			return LineArrowHelper.getTransformedShape(so, this);
		}
		BaseShape bs = getShapeByPointer();
		// The cached container shape is rebuilt only when this object or its shape is marked
		// changed. Both flags are cleared here, so the next call reuses the cache.
		if (isChanged() || containerShape == null) {
			containerShape = bs.getShape();
			// Tells bounds consumers that the outline was rebuilt.
			showBoundsChanged = true;
			bs.setChanged(false);
			changed = false;
		}
		Shape r = containerShape;
		// A gradient fill is drawn with the shape's fill outline instead of the cached container
		// outline.
		if (FillPaintKit.isGradientFill(shareLib, getFillAttRow(), sharedAttr_fill)) {// 渐变
			r = bs.getFillShape();
		}
		SolidObject p = (SolidObject) getGroup();
		ShapeEditor editor = getDataByPointer();
		// While editing, a text box (content type 7) takes this path only if text attributes are
		// set; every other content type always takes it.
		if (editor != null && editor.isEditing()
				&& (editor.getContentType() == 7
						&& TextAttrUtil.isTextAttrSet(
								shareLib, getTextAttRow(), getTextAttLib()) || editor.getContentType() != 7)) {
			// During editing the shape stays in local coordinates unless an enclosing group adds
			// rotation beyond what the view already shows.
			if (p != null && getTotalAngle() != getViewRotateAngle()) {
				// 如果外层组有旋转，就要计算成相对于组的形状
				r = convertShape(this, r);
				while (p != null) {
					// 一直求父形状相对世界的形状
					r = convertShape(p, r);
					p = (SolidObject) p.getGroup();
				}
				double angle = (float) getTotalAngle();
				if (angle != 0) {
					// After mapping through every ancestor group, the total rotation is undone
					// around the final center, so the edited content stays upright.
					k kk = getFinalCenterPoint(1, 1, null);
					AffineTransform tx = ShapeHelper.getAffineTransform();
					tx.setToRotation(-angle * Math.PI / 180, kk.getX(), kk.getY());
					r = tx.createTransformedShape(r);
				}
			}
			return r;
		}

		// Not editing: map the shape into this object's space, then through each enclosing group
		// up to the outermost one.
		r = convertShape(this, r);
		while (p != null) {
			// 一直求父形状相对世界的形状
			r = convertShape(p, r);
			p = (SolidObject) p.getGroup();
		}

		return r;
	}

	@Override
	public Shape getFinalShape(Shape r) {
		// A null input is returned unchanged, so callers must handle null.
		if (r == null) {
			return r;
		}
		SolidObject p = (SolidObject) getGroup();
		ShapeEditor editor = getDataByPointer();
		// Same editing rule as getFinalShape(), applied to a caller-supplied shape instead of the
		// cached container.
		if (editor != null && editor.isEditing()
				&& (editor.getContentType() == 7
						&& TextAttrUtil.isTextAttrSet(
								shareLib, getTextAttRow(), getTextAttLib()) || editor.getContentType() != 7)) {
			if (p != null && getTotalAngle() != getViewRotateAngle()) {
				// 如果外层组有旋转，就要计算成相对于组的形状
				r = convertShape(this, r);
				while (p != null) {
					// 一直求父形状相对世界的形状
					r = convertShape(p, r);
					p = (SolidObject) p.getGroup();
				}
				double angle = getTotalAngle();
				if (angle != 0) {
					k kk = getFinalCenterPoint(1, 1, null);
					AffineTransform tx = ShapeHelper.getAffineTransform();
					tx.setToRotation(-angle * Math.PI / 180, kk.getX(), kk.getY());
					r = tx.createTransformedShape(r);
				}
			}
			return r;
		}

		Shape result = convertShape(this, r);
		while (p != null) {
			// 一直求父形状相对世界的形状
			result = convertShape(p, result);
			p = (SolidObject) p.getGroup();
		}
		return result;
	}

	@Override
	public h getFinalShirrShape() {
		// While resizing, type 20 objects use their own shirr shape instead of the parent-derived
		// one.
		if (!isResize && getObjectType() == 20) {
			ShapeObject so = (ShapeObject) getParentObject();
			return LineArrowHelper.getTransformedShape(so, this);
		}
		BaseShape bs = getShapeByPointer();
		Shape r = bs.getShirrShape();
		Object p = getGroup();
		r = convertShape(this, r);
		while (p != null) {
			// 一直求父形状相对世界的形状
			r = convertShape((SolidObject) p, r);
			p = ((SolidObject) p).getGroup();
		}
		return new h(r);
	}

	@Override
	public int getFlip() {
		BaseShape bs = getShapeByPointer();
		boolean hFor = bs.isHorizonFlip();
		boolean vFor = bs.isVerticalFlip();
		// Encodes the flip as 2 for both axes, 0 for horizontal only, 1 for vertical only, -1 for
		// none.
		return hFor && vFor ? 2 : hFor ? 0 : vFor ? 1 : -1;
	}

	public Color getForcedSealColor() {
		return esealColor;
	}

	@Override
	public int getFormatType() {
		int formatType = AttrUtil.getIntAttr(others, 16436);
		if (AttrUtil.isValidInt(formatType)) {
			return formatType;
		}
		return 0;
	}

	@Override
	public Object getGroup() {
		// Type 20 objects never report a group, even if the parent object is a Group.
		if (objectType == 20) {
			return null;
		}
		Object p = getParentObject();
		if (p != null && p instanceof Group) {
			return (Group) p;
		}
		return null;
	}

	@Override
	public double getHWScale() {
		return scale;
	}

	@Override
	public int getHalfDrag() {
		int half = shareLib.getAttrValue(getSolidAttRow(), getSharedAttrIndex(), -418);
		if (AttrUtil.isValidInt(half)) {
			return half;
		}
		return 1;
	}

	/**
	 * 高度
	 *
	 * @return float 类型
	 */
	@Override
	public float getHeight() {
		// Data is refreshed first, so the cached height may be recalculated by this call.
		refreshData();
		return height;
	}

	@Override
	public float getHeight(boolean isRaw) {
		refreshData();
		if (!isRaw) {
			return height;
		}
		// The raw height comes straight from the shape, not from the cached field.
		BaseShape bs = getShapeByPointer();
		return bs.getHeight();
	}

	@Override
	public float getHeightBeforeFit() {
		return AttrUtil.getFloatAttr(others, 16017);
	}

	@Override
	public int getHide() {
		int hide = shareLib.getAttrValue(getSolidAttRow(), getSharedAttrIndex(), -294);
		if (AttrUtil.isValidInt(hide)) {
			return hide;
		}
		return 0;
	}

	@Override
	public byte getHorAlignTo() {
		int align = AttrUtil.getIntAttr(others, 16298);
		if (!AttrUtil.isValidInt(align)) {
			// This getter has a side effect: a missing value is filled with the sheet default and
			// written back to the attributes.
			byte defaultAlign = SheetOptions.getAlignmentCode();
			setHorAlignTo(defaultAlign);
			return defaultAlign;
		}
		return (byte) align;
	}

	@Override
	public byte getHorAlignType() {
		int t = AttrUtil.getIntAttr(others, 16297);
		if (!AttrUtil.isValidInt(t)) {
			// Missing value is replaced by the default and stored, as in getHorAlignTo().
			byte defaultType = SheetOptions.getBorderStyle();
			setHorAlignType(defaultType);
			return defaultType;
		}
		return (byte) t;
	}

	@Override
	public Object getHyperLinkByPointer() {
		int pointer = getHyperLinkPointer();
		return cellObjectSheet.getCellObject(30, pointer);
	}

	@Override
	public int getHyperLinkPointer() {
		return AttrUtil.getIntAttr(others, 32728);
	}

	/**
	 * 获取本对象的草图值
	 *
	 * @return int 类型
	 */
	public int getIndexOfSketch() {
		return indexOfSketch;
	}

	@Override
	public int getInternalType() {
		return 1769472;
	}

	@Override
	public boolean getIsDefaultName() {
		int n = AttrUtil.getIntAttr(others, 16294);
		if (!AttrUtil.isValidInt(n)) {
			return true;
		}
		return n == (byte) 1 ? true : false;
	}

	public boolean getIsMultipleText() {
		return isMultipleText;
	}

	@Override
	public boolean getIsRecalPath() {
		return recalPath;
	}

	@Override
	public int getIsShowIcon() {
		return AttrUtil.getIntAttr(others, 16446);
	}

	@Override
	public LayoutInfo getLayoutByPointer() {
		return this;
	}

	@Override
	public boolean getLayoutFlagForLink() {
		return layoutFlagForLink;
	}

	@Override
	public int getLayoutPointer() {
		return AttrUtil.getIntAttr(others, 32731);
	}

	@Override
	public int getLayoutPosition() {
		int position = AttrUtil.getIntAttr(others, 16021);
		return AttrUtil.isValidInt(position) ? position : -1;
	}

	@Override
	public byte getLayoutType() {
		// 返回版式
		int n = AttrUtil.getIntAttr(others, 16305);
		if (!AttrUtil.isValidInt(n)) {
			// Missing layout type is replaced by the default and stored.
			byte defaultType = SheetOptions.getFillCode();
			setLayoutType(defaultType);
			return defaultType;
		}
		return (byte) n;
	}

	@Override
	public int getLeader() {
		int leader = AttrUtil.getIntAttr(others, 16435);
		return AttrUtil.isValidInt(leader) ? leader : -1;
	}

	@Override
	public ShapeObject getLeaderObject() {
		int pointer = AttrUtil.getIntAttr(others, 16435);
		return AttrUtil.isValidInt(pointer) ? (ShapeObject) cellObjectSheet.getCellObject(49, pointer) : null;
	}

	public float getLeftOuterInset() {
		float left = AttrUtil.getFloatAttr(others, 16413);
		return AttrUtil.isValidFloat(left) ? left : 0;
	}

	@Override
	public float getLevelDown() {
		return getLevelDown(true);
	}

	@Override
	public float getLevelDown(boolean isSave) {
		float drow = AttrUtil.getFloatAttr(others, 16308);
		if (AttrUtil.isValidFloat(drow)) {
			return drow;
		}
		float a = SheetOptions.getZoomFactor();
		// With isSave false the default is only returned and nothing is written. The same rule
		// holds for the other level getters.
		if (isSave) {
			setLevelDown(a);
		}
		return a;
	}

	@Override
	public float getLevelLeft() {
		return getLevelLeft(true);
	}

	@Override
	public float getLevelLeft(boolean isSave) {
		float lleft = AttrUtil.getFloatAttr(others, 16309);
		if (AttrUtil.isValidFloat(lleft)) {
			return lleft;
		}
		float a = SheetOptions.getScaleFactor();
		if (isSave) {
			setLevelLeft(a);
		}
		return a;
	}

	@Override
	public float getLevelRight() {
		return getLevelRight(true);
	}

	@Override
	public float getLevelRight(boolean isSave) {
		float right = AttrUtil.getFloatAttr(others, 16310);
		if (AttrUtil.isValidFloat(right)) {
			return right;
		}
		float a = SheetOptions.getDpiScale();
		if (isSave) {
			setLevelRight(a);
		}
		return a;
	}

	@Override
	public float getLevelUp() {
		return getLevelUp(true);
	}

	@Override
	public float getLevelUp(boolean isSave) {
		float drow = AttrUtil.getFloatAttr(others, 16307);
		if (AttrUtil.isValidFloat(drow)) {
			return drow;
		}
		float a = SheetOptions.getMarginWidth();
		if (isSave) {
			setLevelUp(a);
		}
		return a;
	}

	@Override
	public int getLineAttLib() {
		return sharedAttr_line;
	}

	@Override
	public int getLineAttRow() {
		// Master holders read line attributes from a different shared row.
		if (isMasterHolder) {
			return 201326602;
		}
		return 268435483;
	}

	@Override
	public PaintCache getLineInfo() {
		// Created lazily, so this never returns null.
		if (lineInfo == null) {
			lineInfo = new PaintCache();
		}
		return lineInfo;
	}

	@Override
	public int getLineOtherLib() {
		return sharedAttr_lineOther;
	}

	@Override
	public int getLinkCol() {
		return AttrUtil.getIntAttr(others, 16024);
	}

	@Override
	public ShapeEditor getLinkData() {
		return linkData;
	}

	public RangeLinkable getLinkObj() {
		return linkObj;
	}

	@Override
	public int getLinkRow() {
		return AttrUtil.getIntAttr(others, 16023);
	}

	@Override
	public k getLocationPoint() {
		if (locationPoint == null) {
			locationPoint = new k.a();
		}
		return locationPoint;
	}

	@Override
	public k getLocationPointForUndo() {
		// Returns a copy so later moves do not change the undo snapshot. Returns null if no
		// location was ever set, and unlike getLocationPoint() it does not create one.
		return locationPoint != null ? (k) locationPoint.clone() : null;
	}

	@Override
	public int getLockRatio() {
		int lock = shareLib.getAttrValue(getSolidAttRow(), getSharedAttrIndex(), -417);
		if (AttrUtil.isValidInt(lock)) {
			return lock;
		}
		return 0;
	}

	public boolean getMadeImage() {
		return madeImage;
	}

	@Override
	public int[] getMasterAtt() {
		return masterLib;
	}

	@Override
	public String getName() {
		String n = name;
		// A name is derived from the object type when none is stored or the default-name flag is
		// set. The result is then cached in name.
		if (n == null || getIsDefaultName()) {
			switch (getObjectType()) {
			case 0:
				n = "\u56fe\u7247"; // 图片
				break;
			case 2:
				n = "\u827a\u672f\u5b57"; // 艺术字
				break;

			case 7:
				if (isPGFreeTable()) {
					n = MasterStyleStrings.TABLE_NAME;
				} else {
					n = "\u6587\u672c\u6846"; // 文本框
				}
				break;
			case 3:
				n = "\u56fe\u8868"; // 图表
				break;
			case 5:
			case 6:
			case 12:
				n = "\u591a\u5a92\u4f53"; // 多媒体
				break;
			case 10:
				n = "\u6279\u6ce8"; // 批注
				break;
			case 1:
				// For shapes a custom name wins. Otherwise the shape's own name is used, or a
				// factory name, which is also stored on the shape. With no shape the name is a
				// single space.
				n = getCustomName();
				this.customName = n;
				if (customName == null || customName.length() == 0) {
					if (getShapeByPointer() != null) {
						n = getShapeByPointer().getName();
						if (n == null) {
							n = ShapeFactory.getShapeName(shapeType);
							getShapeByPointer().setName(n);
						}
					} else {
						n = " ";
					}
				} else {
					n = customName;
				}
				break;

			case 18:
				n = "\u516c\u6587\u57df"; // 公文域
				break;
			default:
				n = "\u5bf9\u8c61"; // 对象
				break;
			}
			name = n;
		}
		return n;
	}

	public int getNextSolidAddressInLink() {
		int nextSolidLocation = AttrUtil.getIntAttr(others, 16429);
		// Integer.MAX_VALUE marks "no next object" and is mapped to -1, which getNextSolidInLink()
		// turns into null.
		return nextSolidLocation == Integer.MAX_VALUE ? -1 : nextSolidLocation;
	}

	@Override
	public ShapeObject getNextSolidInLink() {
		int nextSolidLocation = getNextSolidAddressInLink();
		return nextSolidLocation == -1 ? null : (ShapeObject) cellObjectSheet.getCellObject(49, nextSolidLocation);
	}

	public ShapeObject getNextSolidInLinkForRefer() {
		return nextSolidObject;
	}

	@Override
	public int getNodeType() {
		int nodeType = AttrUtil.getIntAttr(others, 16434);
		// Only node types 1 to 3 are valid; anything else reads as 0.
		return nodeType < 1 || nodeType > 3 ? 0 : nodeType;
	}

	@Override
	public AnimaticTransformer getObjPaintProxy() {
		return objPaintProxy;
	}

	@Override
	public int getObjectID() {
		return objectID;
	}

	@Override
	public com.android.java.awt.geom.m.b_2 getObjectShapeBounds() {
		return getObjectShowBounds(5);
	}

	@Override
	public int getObjectType() {
		ShapeEditor se = getDataByPointer();
		// The editor's content type overrides the stored type except for the listed object types,
		// link row 79 and composites.
		if (objectType != 1 && objectType != 18 && getLinkRow() != 79 && !isComposite()) {
			if (objectType != 23 && objectType != 28 && se != null && objectType != 10 && objectType != 16) {
				return se.getContentType();
			}
		}
		// Content types above 10000 always override the stored type when an editor exists.
		if (se != null && se.getContentType() > 10000) {
			return se.getContentType();
		}
		return objectType;
	}

	@Override
	public ShapeObject[] getObjects() {
		return null;
	}

	@Override
	public long getOldOffset() {
		return oldOffset;
	}

	public int getOrganizationStyle() {
		int n = AttrUtil.getIntAttr(others, 16437);
		return AttrUtil.isValidInt(n) ? n : 0;
	}

	/**
	 * 返回原始的正向前显示图形
	 */
	public Shape getOriViewShape(double x, double y, k move) {
		BaseShape shape = getShapeByPointer();
		return ShapeHandleUtil.transformShape(shape.getShape(), x, y, move);
	}

	@Override
	public k getOrigin() {
		return null;
	}

	@Override
	public Object getOthersIDByPointer(int objectType, int others_index) {
		int pointer = getOthersIDPointer(others_index);
		return cellObjectSheet.getCellObject(objectType, pointer);
	}

	@Override
	public int getOthersIDPointer(int others_index) {
		return AttrUtil.getIntAttr(others, others_index);
	}

	@Override
	public float getPageX() {
		return pageX;
	}

	@Override
	public float getPageY() {
		return pageY;
	}

	@Override
	public int getPaintFillLib() {
		return getFillAttLib();
	}

	@Override
	public int getPaintLineLib() {
		return getLineAttLib();
	}

	/**
	 * 获取渲染线条其他属性值索引,选中阴影时读取计算的值，当不是选中时返回实际值
	 */
	public int getPaintLineOtherLib() {
		// A temporary index of -1 means no computed value, so the stored index is used instead.
		// The same rule holds for the three methods below.
		if (getTempLineOther() != -1) {
			return getTempLineOther();
		}
		return getLineOtherLib();
	}

	/**
	 * 获取渲染阴影属性值索引,选中阴影时读取计算的值，当不是选中时返回实际值
	 */
	public int getPaintShadowLib() {
		if (getTempShadow() != -1) {
			return getTempShadow();
		}
		return getShadowAttLib();
	}

	/**
	 * 获取渲染公共属性值索引，选中阴影时读取计算的值，当不是选中时返回实际值
	 */
	public int getPaintShareLib() {
		if (getTempShare() != -1) {
			return getTempShare();
		}
		return getSharedAttrIndex();
	}

	/**
	 * 获取3维属性值索引，选中阴影时读取计算的值，当不是选中时返回实际值
	 */
	public int getPaintThreeDLib() {
		if (getTempThreeD() != -1) {
			return getTempThreeD();
		}
		return getThreeDAttLib();
	}

	@Override
	public Slide2 getParent() {
		// Type 20 objects take their slide from the parent object.
		if (this.getObjectType() == 20) {
			return ((SolidObject) getParentObject()).parent;
		}
		if (parentObject != null) {
			// Objects with a parent object take the slide of their source object, falling back to
			// their own.
			SolidObject shapeObject = (SolidObject) ShapeHelper.getSourceObject(this);
			if (shapeObject != null) {
				return shapeObject.parent;
			}
		}
		return parent;
	}

	@Override
	public Object getParentObject() {
		// Resolved lazily from the animation parent column and then kept in parentObject.
		if (parentObject == null && this.getObjectType() == 20) {
			// 按动画父对象所在列取出父对象
			parentObject = (ShapeObject) cellObjectSheet.getCellObject(49, getAnimationParentObjectColumn());
		}
		// A parent that points back to this object is treated as having no parent.
		return parentObject == this ? null : parentObject;
	}

	public int getPathObjectInfo() {
		int info = AttrUtil.getIntAttr(others, 16032);
		// A missing value reads as 9.
		return info == Integer.MAX_VALUE ? 9 : info;
	}

	@Override
	public String[] getPictureCustomValue() {
		// The column is also stored in otherValueColumn as a side effect.
		otherValueColumn = shareLib.getAttrValue(getSolidAttRow(), getSharedAttrIndex(), -510);
		Object ob = cellObjectSheet.getCellObject(32651, otherValueColumn);
		if (ob instanceof String[]) {
			return (String[]) ob;
		}
		// Returns an empty array, never null, when no string array is stored.
		return new String[0];
	}

	@Override
	public byte[] getPictureHashValue() {
		return hashValue;
	}

	@Override
	public int getPlaceHolderType() {
		int n = AttrUtil.getIntAttr(others, 16002);
		// Only valid values below 104 are accepted; anything else reads as 0.
		if (AttrUtil.isValidInt(n) && n < 104) {
			return n;
		}
		return 0;
	}

	@Override
	public int getPlugID() {
		int id = AttrUtil.getIntAttr(others, 16354);
		if (AttrUtil.isValidInt(id)) {
			return id;
		}
		return -1;
	}

	@Override
	public int getPlugSubID() {
		int id = AttrUtil.getIntAttr(others, 16355);
		if (AttrUtil.isValidInt(id)) {
			return id;
		}
		return -1;
	}

	@Override
	public int getPositionID() {
		int pos = AttrUtil.getIntAttr(others, 16311);
		return pos == Integer.MAX_VALUE ? 0 : pos;
	}

	@Override
	public int getPositionLock() {
		int lock = shareLib.getAttrValue(getSolidAttRow(), getSharedAttrIndex(), -421);
		if (AttrUtil.isValidInt(lock)) {
			return lock;
		}
		return 0;
	}

	@Override
	public ShapeObject getPreSolidInLink() {
		return preSolidObject;
	}

	public int getPrintCount() {
		int count = AttrUtil.getIntAttr(others, 16020);
		if (AttrUtil.isValidInt(count)) {
			return count;
		}
		return -1;
	}

	@Override
	public int getPrintMode() {
		int printmode = shareLib.getAttrValue(getSolidAttRow(), getSharedAttrIndex(), -419);
		if (AttrUtil.isValidInt(printmode)) {
			return printmode;
		}
		return 1;
	}

	@Override
	public Shape getRealTextSize() {
		return getRealTextSize(true);
	}

}
