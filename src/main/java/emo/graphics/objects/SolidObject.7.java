package emo.graphics.objects;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import com.android.java.awt.Color;
import com.android.java.awt.c_2;
import com.android.java.awt.geom.h;
import com.android.java.awt.geom.k;
import com.android.java.awt.geom.m;
import com.android.java.awt.image.e;
import com.android.java.awt.j;
import emo.commonobj.PaintCache;
import emo.doors.AbstractDoorsObject;
import emo.doors.SharedAttrLib;
import emo.doors.AttributedObject;
import emo.doors.AttrUtil;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.ebeans.BasePlugSpace;
import emo.graphics.function.AbsorbPointHelper;
import emo.graphics.function.ShapeDrawer;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.shapes.BaseShape;
import emo.graphics.wordart.WordArt;
import emo.interfaces.pg.Slide2;
import emo.pg.view.PresentationMediator;
import emo.system.link.pastelink.RangeLinkable;
import emo.system.link.pastelink.PasteLinkFlags;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class SolidObject extends AbstractDoorsObject implements CellAttributeSet, Enumeration, ShapeObject,AttributedObject, Serializable {

	protected float y;

	transient Object parentObject;

	transient Slide2 parent;

	protected int objectType;

	protected int shapeType;
	private transient ShapeEditor linkData;
	private transient RangeLinkable linkObj;
	private transient Vector connectVector;

	public transient int sharedAttr_fill;
	public transient int sharedAttr_line;
	public transient int sharedAttr_lineOther;
	public transient int sharedAttr_shadow;
	public transient int sharedAttr_threeD;
	public transient int sharedAttr_text;
	public transient int sharedAttr_reflection;
	public transient int sharedAttr_shine;

	private transient int[] masterLib;

	private static transient h tempGP;

	private static transient h gp;

	protected static transient ArrayList list;

	public transient h containerShape;

	protected transient ShapeDrawer drawer;

	protected transient boolean hasSetID;

	protected transient float[] widths;
	protected transient float[] scales;

	protected transient e image;

	transient e[] shadowImage;

	private transient PaintCache fillInfo;
	private transient PaintCache lineInfo;

	protected transient Color tempFillColor;

	protected transient Color lineColor;

	private transient ShapeObject preSolidObject;

	private transient c_2 commentArrowStroke;

	public transient k locationPoint;

	transient double[] relativePos;

	transient m resultEditorSize;

	transient m tempPictureRect;

	protected transient m textBounds;

	private transient k[] rotatePoint;
	private transient long oldOffset;

	protected float width;
	protected float height;

	protected transient m.b_2 showBounds;
	protected transient boolean showBoundsChanged;

	private transient boolean recalPoint;

	private transient boolean isCommentPointChange;
	// 碰撞点相关属性
	protected transient int[] absorbPointsXY;
	protected transient ArrayList<Float> absorbPoints;

	@Override
	public DoorsAttribute clone(DoorsSheet paramCellDoors1,
			DoorsSheet paramCellDoors2, int pos,boolean copy) {

		int loop;
		ShapeEditor edi = getDataByPointer();
		// A data object of doors type 1712128 is never copied, and neither is an object that
		// refuses copying when copy is false. Callers must handle the null result.
		if ((edi != null && edi instanceof DoorsAttribute && ((DoorsAttribute) edi)
				.getDoorsObjectType() == 1712128)
				|| (!isCanCopy() && !copy))
		{
			return null;
		}
		
		if (copy) {
			// Shallow copy path. The data pointer and animation path are reset to -1, so the copy
			// shares neither with the source, and the shared attribute indices are not
			// re-registered here.
			SolidObject copyObj = (SolidObject) super.clone();
			copyObj.setObjectType(getObjectType());

			copyObj.setDataPointer(-1);
			if (others != null) {
				copyObj.others = others.clone();
			}
			copyObj.setAnimationPathPointer(-1);
			copyObj.setCellObjectSheet(paramCellDoors2);
			copyObj.setShapeByPointer((BaseShape) getShapeByPointer().clone(
					paramCellDoors1, 26, paramCellDoors2, 26, pos));
			
			if (copyObj.getShapeByPointer() instanceof WordArt) {
				WordArt word = (WordArt)copyObj.getShapeByPointer();
				WordArt temp = (WordArt)getShapeByPointer();
				word.setWordArtMode(temp.getWordArtMode());
				word.setWordArtPitch(temp.getWordArtPitch());
				word.setWordArtIsErect(temp.getWordArtIsErect());
				word.setWordArtIsEvenHigh(temp.getWordArtIsEvenHigh());
				word.setWordArtAlign(temp.getWordArtAlign());
				int[] adjs = temp.getAdj();
				if (adjs != null) {
					for (loop = adjs.length - 1; loop >= 0; loop --)
					{
						word.setAdj(loop, adjs[loop]);
					}
				}
				word.getLayout().relayout(0);
			}
			
			copyObj.drawer = null;
			copyObj.connectVector = null;
			copyObj.setRotateAngle(getRotateAngle());
			copyObj.setLockRatio(getLockRatio());
			copyObj.setHorizontalFlip(isHorizontalFlip());
			copyObj.setVerticalFlip(isVerticalFlip());
			
			Vector vector = getConnectorsByPointer();
			if (vector != null) {
				copyObj.setConnectorsByPointer((Vector)vector.clone());
			}
			copyObj.showBounds = null;
			if (!PasteLinkFlags.getPrinting() && getLinkRow() == 80) {
				copyObj.setLinkRow(0);
			}
			if (absorbPoints != null) {
				copyObj.absorbPoints = (ArrayList<Float>) absorbPoints.clone();
			}
			copyObj.absorbPointsXY = null;
			return copyObj;
		}

		// Goes through this class's clone(), which zeroes every sharedAttr_* field. Each attribute
		// index is then rebuilt from SharedAttrLib.copyAttr against the destination sheet's
		// library.
		SolidObject copyObj = (SolidObject) clone();
		copyObj.oldOffset = -1;

		// An attribute type of zero or less means there is no shared attribute block to copy.
		int i = getAttrType();
		if (i > 0)
			copyObj.setSharedAttrIndex(
					paramCellDoors1.getParent().getSharedAttrLib(),
					paramCellDoors2.getParent().getSharedAttrLib(),
					SharedAttrLib.copyAttr(paramCellDoors1.getParent()
							.getSharedAttrLib(), paramCellDoors2.getParent()
							.getSharedAttrLib(), i, getSharedAttrIndex(), pos),
					pos, pos);

		copyObj.setFillAttrIndex(
				paramCellDoors1.getParent().getSharedAttrLib(),
				paramCellDoors2.getParent().getSharedAttrLib(),
				SharedAttrLib.copyAttr(paramCellDoors1.getParent()
						.getSharedAttrLib(), paramCellDoors2.getParent()
						.getSharedAttrLib(), getFillAttRow(), sharedAttr_fill,
						pos), pos, pos);
		copyObj.setLineAttrIndex(
				paramCellDoors1.getParent().getSharedAttrLib(),
				paramCellDoors2.getParent().getSharedAttrLib(),
				SharedAttrLib.copyAttr(paramCellDoors1.getParent()
						.getSharedAttrLib(), paramCellDoors2.getParent()
						.getSharedAttrLib(), getLineAttRow(), sharedAttr_line,
						pos), pos, pos);
		copyObj.setLineOtherAttrIndex(
				paramCellDoors1.getParent().getSharedAttrLib(),
				paramCellDoors2.getParent().getSharedAttrLib(),
				SharedAttrLib.copyAttr(paramCellDoors1.getParent()
						.getSharedAttrLib(), paramCellDoors2.getParent()
						.getSharedAttrLib(), getFillAttRow(),
						sharedAttr_lineOther, pos), pos, pos);
		copyObj.setShadowAttrIndex(
				paramCellDoors1.getParent().getSharedAttrLib(),
				paramCellDoors2.getParent().getSharedAttrLib(),
				SharedAttrLib.copyAttr(paramCellDoors1.getParent()
						.getSharedAttrLib(), paramCellDoors2.getParent()
						.getSharedAttrLib(), getShadowAttRow(),
						sharedAttr_shadow, pos), pos, pos);
		copyObj.setThreeDAttrIndex(
				paramCellDoors1.getParent().getSharedAttrLib(),
				paramCellDoors2.getParent().getSharedAttrLib(),
				SharedAttrLib.copyAttr(paramCellDoors1.getParent()
						.getSharedAttrLib(), paramCellDoors2.getParent()
						.getSharedAttrLib(), getThreeDAttRow(),
						sharedAttr_threeD, pos), pos, pos);
		copyObj.setTextAttrIndex(paramCellDoors1.getParent()
				.getSharedAttrLib(), paramCellDoors2.getParent()
				.getSharedAttrLib(), SharedAttrLib.copyAttr(paramCellDoors1
				.getParent().getSharedAttrLib(), paramCellDoors2.getParent()
				.getSharedAttrLib(), getTextAttRow(), sharedAttr_text, pos),
				pos, pos);
		copyObj.setReflectAttrIndex(paramCellDoors1.getParent()
				.getSharedAttrLib(), paramCellDoors2.getParent()
				.getSharedAttrLib(), SharedAttrLib.copyAttr(paramCellDoors1
				.getParent().getSharedAttrLib(), paramCellDoors2.getParent()
				.getSharedAttrLib(), getReflectAttRow(), sharedAttr_reflection,
				pos), pos, pos);
		copyObj.setShineAttrIndex(paramCellDoors1.getParent().getSharedAttrLib(),
				paramCellDoors2.getParent().getSharedAttrLib(), SharedAttrLib
						.copyAttr(paramCellDoors1.getParent().getSharedAttrLib(),
								paramCellDoors2.getParent().getSharedAttrLib(),
								getShineAttRow(), sharedAttr_shine, pos), pos,
				pos);

		copyObj.setCellObjectSheet(paramCellDoors2);

		copyObj.setLinkObj(linkObj);
		copyObj.containerShape = null;
		copyObj.showBoundsChanged = true;
		copyObj.showBounds = null;
		copyObj.textBounds = textBounds != null ? (m) textBounds.clone()
				: null;
		copyObj.image = null;
		copyObj.locationPoint = locationPoint != null ? (k) locationPoint
				.clone() : null;

		copyObj.drawer = null;
		copyObj.masterLib = null;
		copyObj.parent = null;
		copyObj.hasSetID = false;
		copyObj.parentObject = null;
		copyObj.tempPictureRect = null;

		copyObj.rotatePoint = null;
		copyObj.widths = null;
		copyObj.scales = null;
		copyObj.resultEditorSize = null;
		copyObj.commentArrowStroke = null;
		copyObj.connectVector = null;

		copyObj.fillInfo = null;
		copyObj.lineInfo = null;
		copyObj.tempFillColor = null;
		copyObj.lineColor = null;

		copyObj.isCommentPointChange = true;
		copyObj.relativePos = null;
		copyObj.shadowImage = null;
		copyObj.preSolidObject = null;
		
		if (others != null) {
			copyObj.others = others.clone();
		}

		// With flag 3 the copy returns before the shape, data object, sheet-aware others and
		// animation paths are cloned. It keeps the references taken by the shallow clone, with
		// only others cloned at 289.
		if (AbstractDoorsObject.getFlag(pos) == 3) {
			if (!PasteLinkFlags.getPrinting() && getLinkRow() == 80) {
				copyObj.setLinkRow(0);
			}
			return copyObj;
		}

		if (getShapeByPointer() != null) {
			copyObj.setShapeByPointer((BaseShape) getShapeByPointer().clone(
					paramCellDoors1, 26, paramCellDoors2, 26, pos));
		}

		// link data is detached while the data object is read and cloned
		ShapeEditor link = linkData;
		// linkData is held aside while the data object is cloned and put back at 326, so anything
		// that reads this object's linkData during that clone finds null. The copy already
		// received the reference from clone() at 185.
		linkData = null;

		ShapeEditor editor = getDataByPointer();
		if (editor != null) {
            if (editor instanceof DoorsAttribute)
			{
                ShapeEditor ed = (ShapeEditor) ((DoorsAttribute) editor).clone(
                        paramCellDoors1, 48, paramCellDoors2, 48, pos);
				copyObj.setDataByPointer(ed);
				ed.setSolidObject(copyObj);
			} else if (editor instanceof BasePlugSpace) {
				Object plug = ((BasePlugSpace) edi).clonePluginObject();
				copyObj.setDataByPointer((ShapeEditor) (plug == null
						|| !(plug instanceof BasePlugSpace) ? new PlugErrorObject()
						: plug));
			}
		}else {
			copyObj.setDataByPointer(null);
		}

		linkData = link;

		// Replaces the plain others clone from 289 with one resolved against the source and
		// destination sheets.
		copyObj.others = AttrUtil.copyOthers(others, getOtherSheet(paramCellDoors1),
				paramCellDoors2, pos);

		int[] oldIndex = getAnimationPathByPointer();
		if (oldIndex != null) {
			// Animation paths are re-created only when the destination app type is 2; otherwise
			// the pointer is cleared. Each path is cloned into column 49 of the target sheet,
			// parented to the copy and saved at once.
			if (paramCellDoors2.getAppType() == 2) {
				int oldLen = oldIndex.length;
				int[] paths = copyObj.getAnimationPathByPointer();
				// An existing path array on the copy is filled in place. Otherwise a new one of
				// the source length is made.
				if (paths == null) {
					paths = new int[oldLen];
				}

				for (loop = 0; loop < oldLen; loop++) {
					ShapeObject anim = (ShapeObject) paramCellDoors1
							.getCellObject(49, oldIndex[loop]);
					ShapeObject newAnim = (ShapeObject) anim.clone(
							paramCellDoors1, paramCellDoors2, pos, false);
					paths[loop] = paramCellDoors2.setCellObject(49, newAnim);
					newAnim.setParentObject(copyObj);
					newAnim.setColumnNumber(paths[loop]);
					newAnim.justSave(paramCellDoors2.getParent().getMainSave(),
							paramCellDoors2, 49, paths[loop], false, 0);
				}
				copyObj.setAnimationPathByPointer(paths);
			} else {
				copyObj.setAnimationPathByPointer(null);
			}
		}

		// The regroup id is cleared only when no composite marks are pending.
		if (CompositeObject.mark.size() == 0) {
			copyObj.setRegroupIDPointer(-1);
		}

		if (AbstractDoorsObject.getFlag(pos) == 2
				&& copyObj.getObjectType() == 3) {
			copyObj.setLinkRow(0);
		}

		return copyObj;
	}

	@Override
	public Object clone() {
		// Absorb state is reset before the clone is taken.
		AbsorbPointHelper.setAbsorbState(false, null, null, false);
		ShapeEditor data = getDataByPointer();
        if (data != null) {
            if (data instanceof DoorsAttribute
                    && ((DoorsAttribute) data).getDoorsObjectType() == 1712128) {
                return null;
            }
        }

		SolidObject cloneObj = (SolidObject) super.clone();

		// The clone must not point at library entries it does not own. The caller assigns new
		// indices.
		cloneObj.sharedAttr_fill = 0;
		cloneObj.sharedAttr_line = 0;
		cloneObj.sharedAttr_lineOther = 0;
		cloneObj.sharedAttr_shadow = 0;
		cloneObj.sharedAttr_threeD = 0;
		cloneObj.sharedAttr_text = 0;
		cloneObj.sharedAttr_reflection = 0;
		cloneObj.sharedAttr_shine = 0;

		cloneObj.fillInfo = null;
		cloneObj.lineInfo = null;

		// 碰撞点相关属性处理
		if (absorbPoints != null) {
			cloneObj.absorbPoints = (ArrayList<Float>) absorbPoints.clone();
		}
		// The XY cache is dropped so it is recomputed from the copy's own point list.
		cloneObj.absorbPointsXY = null;
		return cloneObj;
	}

	@Override
	public void deleteAbsorbPoint(int x, int y, boolean changeDoors) {
		absorbPointsXY = getAbsorbPointsXY();
		if (absorbPointsXY == null) {
			return;
		}

		// Steps over x,y pairs. Only the first matching pair is removed because of the break.
		for (int i = 0; i < absorbPointsXY.length; i += 2) {
			if (absorbPointsXY[i] == x && absorbPointsXY[i + 1] == y) {
				// Points are stored as flat x,y pairs at the same indices as absorbPointsXY.
				// Removing index i twice drops the x, then the y that has shifted down into slot
				// i.
				absorbPoints.remove(i);
				absorbPoints.remove(i);
				setPointIsChanged(true);
				if (changeDoors) {
					setAbsorbPointsToDoors();
				}
				break;
			}
		}
	}

	@Override
    public void dispose() {
		dispose(false);
	}

	public void dispose(boolean saveInfo) {
		containerShape = null;
		showBounds = null;
		textBounds = null;
		image = null;
		locationPoint = null;

		drawer = null;
		masterLib = null;
		parent = null;
		parentObject = null;
		tempPictureRect = null;

		rotatePoint = null;
		// These fields are static, so clearing them here affects every instance.
		tempGP = null;
		gp = null;
		list = null;
		widths = null;
		scales = null;
		resultEditorSize = null;
		commentArrowStroke = null;
		if (fillInfo != null) {
			// With saveInfo the caches keep their contents and only this object's reference is
			// dropped.
			if (!saveInfo) {
				fillInfo.clearCache();
			}
			fillInfo = null;
		}
		if (lineInfo != null) {
			if (!saveInfo) {
				lineInfo.clearCache();
			}
			lineInfo = null;
		}
		connectVector = null;
		linkData = null;

		relativePos = null;
		clearEffectImage();
	}

	@Override
	public void dragFinish(ShapeObject solidObj, int start) {
		dragFinish(solidObj, start, true, false);
	}

	public void dragFinish(ShapeObject solidObj, int start,
			boolean isChangeSize, boolean treehori) {

		// Sizes are captured before moveByValue changes them and are compared afterwards.
		float widthOld = Math.abs(width);
		float heightOld = Math.abs(height);

		BaseShape shape = getShapeByPointer();
		// The centre is taken before the move so animation paths can be shifted from the old
		// position at 590.
		k cPt = shape.getCenterPoint();
		float cx = (float) cPt.getX();
		float cy = (float) cPt.getY();
		if (start == 0) {
			// With start 0 the drawer is moved by the same delta as the object before moveByValue
			// runs.
			if (drawer != null) {
				drawer.moveBy(solidObj.getX() - getX(), solidObj.getY() - getY());
			}
		}
		float xoffset = 0;
		float yoffset = 0;

		// A plain move applies one offset to both corners. A resize moves each corner by its own
		// delta.
		if (!isChangeSize) {
			xoffset = solidObj.getX() - getX();
			yoffset = solidObj.getY() - getY();
			moveByValue(xoffset, yoffset, xoffset, yoffset, start);

			if (!treehori
					&& (getObjectType() == 5 || getObjectType() == 6)) {
				Slide2 slide = getParent();
				if (slide != null) {
					PresentationMediator mediator = ((PresentationMediator) slide
							.getParent().getMediator());
					mediator.onDetach();
				}
			}
		} else {
			xoffset = solidObj.getX();
			yoffset = solidObj.getY();
			moveByValue(xoffset - getX(), yoffset - getY(), solidObj.getX2()
					- getX2(), solidObj.getY2() - getY2(), start);
		}

		boolean b1 = false;
		boolean b2 = false;

		if (ShapeAttributeUtils.isTextAttrTypeExtended(getShapeType(),
				false, false)) {

			shape.dragFinish(solidObj.getShapeByPointer());
			
			if(drawer!=null){
				
			drawer.setShapeChanged(true);
			}

			setShowBoundsChanged(true);
		}

		if (start == 3) {
			recalPoint = true;
		}

		// Flip state is sampled before changeParentPos, which may toggle it.
		boolean flip = isHorizontalFlip();
		boolean flipV = isVerticalFlip();
		changeParentPos();

		float angle = getRotateAngle();

		// group 时不需要重设角度
		if (getGroup() == null && angle != 0) {
			if (flip != isHorizontalFlip()) {
				// A toggled flip mirrors the angle. Toggling both returns it, for example 30 to
				// 330 and back to 30.
				angle = 360 - angle;
			}
			if (flipV != isVerticalFlip()) {
				angle = 360 - angle;
			}
			if (angle != getRotateAngle()) {
				setRotateAngle(angle);
			}
		}

		this.shapeType = shape.getType();
		if (isChangeSize) {
			float value = (float) solidObj.getX2() - (float) solidObj.getX();
			// Differences of 0.01 or less do not count as a size change. For example, 100 against
			// 100.005 leaves b1 false.
			if (Math.abs(widthOld - Math.abs(value)) > 0.01) {
				b1 = true;
			}
			value = (float) solidObj.getY2() - (float) solidObj.getY();
			if (Math.abs(heightOld - Math.abs(value)) > 0.01) {
				b2 = true;
			}

			if (!isComposite()) {
				changeTextAttr(b1, b2);
			} else if (!(objectType == 21 ? ((CompositeObject) this)
					.isSingleResize()
					: false)) {
				ShapeObject[] shapes = getObjects();
				if (shapes != null) {
					for (int i = shapes.length - 1; i >= 0; i--) {
						SolidObject obj = (SolidObject) shapes[i];
						obj.changeTextAttr(b1, b2);
					}
				}
			}
		}
		if (getObjectType() == 28) {
			// A height change takes priority. A width change sets type 2 only when the height is
			// unchanged.
			if (Math.abs(heightOld - Math.abs(height)) > 0.01) {
				setDropcapAutofitType((byte) 1);
			} else {
				if (Math.abs(widthOld - Math.abs(width)) > 0.01) {
					setDropcapAutofitType((byte) 2);
				}
			}
		}

		// Cell anchors are updated only for start values 0 and 1.
		if (start == 0 || start == 1) {
			ShapeHandleUtil.updateCellAnchorsFromBook(this);
		}

		if (!treehori) {
			changeAnimationPathPos(shape, cx, cy);
		}
		if (ShapeAttributeUtils.isDefaultShapeType(
				shapeType, true)) {
			setHorizontalFlip(shape.isHorizonFlip());
			setVerticalFlip(shape.isVerticalFlip());
		}
		AbsorbPointHelper.markPointChanged(this, true);
	}

	/**
	 * This overload passes false and null for the extra drawContainer arguments.
	 */
	public void drawContainer(j g, double offsetX, double offsetY, k p,
			boolean isHiden, int layer, boolean printing) {
		drawContainer(g, offsetX, offsetY, p, isHiden, false, layer, null, printing);
	}
}
