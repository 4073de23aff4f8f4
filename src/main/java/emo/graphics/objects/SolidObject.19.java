package emo.graphics.objects;

import app.editor.EditHandler;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.solid.SolidLinkUtils;

import com.android.java.awt.Color;
import com.android.java.awt.geom.k;
import emo.commonkit.AttributeChecker;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.media.Media;
import emo.commonkit.media.PGMedia;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.ShapeDrawer;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.shapes.BaseShape;
import emo.main.MainApp;
import emo.system.link.pastelink.PasteLinkUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * A drawable shape whose attributes live in the sheet's cell-object store and shared attribute
 * library; the fields hold geometry, selection state and transient redraw flags.
 */
public class SolidObject extends AbstractDoorsObject implements CellAttributeSet, Enumeration, ShapeObject, AttributedObject, Serializable {

	public transient boolean isRecalcText;
	public transient k locationPoint;
	public transient int sharedAttr_reflection;
	public transient int sharedAttr_shadow;
	public transient int sharedAttr_shine;

	protected int shapeType;
	protected int shapeColumn;
	protected byte state;
	protected float width;
	protected float height;
	protected float posX;
	protected float y;

	transient Object parentObject;
	private boolean mRefreshData;
	private boolean mShowInput;
	private transient boolean hasSmartArtColor;
	private transient boolean isReverseColor;
	private boolean resizeByObj;
	transient boolean shadowImageFlag;
	private transient float maxFontSize;
	private transient double borderWidth;
	private transient Color smartart_fillColor;
	private transient Color smartart_fontColor;
	private transient Color smartart_borderColor;

	private transient boolean isChangeRC1;
	private transient boolean isChangeRC2;

	private transient boolean recalPath;
	private transient boolean recalPoint;
	protected transient boolean isResize;
	protected transient boolean changed;
	protected transient boolean isMouseMove;
	protected transient boolean isShadowChanged;
	protected transient Color tempFillColor;
	protected transient Color lineColor;
	protected transient boolean showBoundsChanged;
	protected transient ShapeDrawer drawer;

	private transient static boolean isRecalc;
	private transient boolean isShapeField;
	private transient boolean isShapeTypeChangedByUser;
	private transient int sizeChangeCount;
	protected transient boolean setRC;
	protected transient boolean printBackground;
	protected transient DoorsSheet cellObjectSheet;
	protected transient SharedAttrLib shareLib;

	public void setPrintBackground(boolean printBackground) {
		this.printBackground = printBackground;
	}

	public void setPrintCount(int count) {
		others = AttrUtil.setIntAttr(others, 16020, count, false);
	}

	@Override
	public void setPrintMode(int mode) {
		setShareAttLib(shareLib.setIntAttr(getSolidAttRow(), getSharedAttrIndex(), -419, mode));
	}

	@Override
	public void setRecalPath(boolean recalPath) {
		this.recalPath = recalPath;
	}

	public void setRecalPoint(boolean recalPoint) {
		this.recalPoint = recalPoint;
	}

	@Override
	public final void setRecalc(boolean isRecalc) {
		// The field is static, so this setting applies to every SolidObject at once.
		SolidObject.isRecalc = isRecalc;
	}

	@Override
	public void setRecalcBounds(boolean recalc) {
	}

	@Override
	public void setRecalcText(boolean isRecalcText) {
		this.isRecalcText = isRecalcText;
	}

	@Override
	public void setRecord(boolean record) {
		others = AttrUtil.setIntAttr(others, 16382, record ? 1 : 0, false);
	}

	@Override
	public void setReflectAttLib(int index) {
		this.setReflectAttLib(index, false);
	}

	public void setReflectAttLib(int index, boolean force) {
		final int objectType = getObjectType();
		// Object types 3 and 14 keep no reflection, shadow or shine reference.
		if (objectType == 3 || objectType == 14) {
			return;
		}

		// Nothing happens when the index is unchanged and force is off. The normal call passes the
		// current row, index and sheet ID with the new ones; the forced call passes -1 for all
		// three old values, so the current index plays no part.
		if (force || sharedAttr_reflection != index) {
			if (force) {
				sharedAttr_reflection = shareLib.changeReference(-1, -1, -1,
						getReflectAttRow(), index, cellObjectSheet.getID());
			} else {
				sharedAttr_reflection = shareLib.changeReference(getReflectAttRow(), sharedAttr_reflection,
						cellObjectSheet.getID(), getReflectAttRow(), index, cellObjectSheet.getID());
			}
		}
	}

	public final void setReflectAttrIndex(SharedAttrLib oladLib, SharedAttrLib newLib, int oldID, int newID, int updateFlag) {
		int row = getReflectAttRow();
		// A row of 0 or less means this object has no row of this kind, and the index is left as
		// it is.
		if (row > 0) {
			sharedAttr_reflection = SharedAttrLib.copyAttrIndex(row, sharedAttr_reflection, newID,
					oladLib, row, oldID, updateFlag, newLib);
		}
	}

	public void setRefreshData(boolean refresh) {
		this.mRefreshData = refresh;
	}

	@Override
	public void setRegroupIDByPointer(int[] id) {
		// An existing pointer is rewritten in place, and a null id then resets the pointer to -1.
		// With no pointer, only a non-null id allocates one, so null leaves nothing stored.
		int ptr = getRegroupIDPointer();
		if (AttrUtil.isValid(ptr) && ptr != -1) {
			cellObjectSheet.modifyCellObject(27, ptr, id);
			if (id == null) {
				others = AttrUtil.setIntAttr(others, 32721, -1, false);
			}
		} else if (id != null) {
			int pointer = cellObjectSheet.setCellObject(27, id);
			others = AttrUtil.setIntAttr(others, 32721, pointer, false);
		}
	}

	@Override
	public void setRegroupIDPointer(int pointer) {
		others = AttrUtil.setIntAttr(others, 32721, pointer, false);
	}

	public void setResizeByObj(boolean resizeByObj) {
		this.resizeByObj = resizeByObj;
	}

	@Override
	public void setReverseColor(boolean isReverseColor) {
		this.isReverseColor = isReverseColor;
		// For shapes with chart data, every solid in the text range takes the same setting.
		if (ShapeHelper.hasChartData(this)) {
			TextObjectEditor temp = (TextObjectEditor) this.getDataByPointer();
			long startOffset = temp.getStartOffset();
			long endOffset = temp.getEndOffset();
			ShapeObject[] shapes = SolidLinkUtils.findSolidsInRange(temp.getEWord().getDocument(), startOffset, endOffset);
			int size = shapes == null ? 0 : shapes.length;
			for (int i = 0; i < size; i++) {
				shapes[i].setReverseColor(isReverseColor);
			}
		}
	}

	public void setRightOuterInset(float right) {
		float rightInset = this.getRightOuterInset();
		// Bounds are marked changed only when the inset really changes.
		if (rightInset != right) {
			setShowBoundsChanged(true);
			others = AttrUtil.setFloatAttr(others, 16414, right, false);
		}
	}

	@Override
	public void setRotateAngle(float angle) {
		// Rotation is ignored for objects that cannot rotate or whose location is locked. 3D
		// shapes need the path rebuilt, others only their points.
		if (isCanRotate()) {
			if (!isLockLocation()) {
				if (angle != this.getRotateAngle()) {
					if (AttributeChecker.hasThreeD(this.getShareAttLib(), getThreeDAttRow(), getThreeDAttLib())) {
						recalPath = true;
					} else {
						recalPoint = true;
					}
				}

				// The angle is stored and the change raised even when it equals the current angle.
				setShareAttLib(shareLib.setFloatAttr(getSolidAttRow(), getSharedAttrIndex(), -457, angle));
				setShapeChanged(2);
			}
		}
	}

	@Override
	public void setSSRC(boolean setRC) {
		this.setRC = setRC;
	}

	public void setSeal(boolean seal) {
		int option = AttrUtil.getIntAttr(others, 16430);
		// An unset attribute counts as 0, so the bit operations start from an empty mask.
		if (!AttrUtil.isValid(option)) {
			option = 0;
		}

		if (seal) {
			// Bit value 2 holds the seal flag; other bits in the option are kept.
			option |= 2;
		} else {
			option &= 0xffd;
		}

		others = AttrUtil.setIntAttr(others, 16430, option, false);
	}

	public void setSealInfos(byte[] infos) {
		int pointer = cellObjectSheet.setCellObject(94, infos);
		others = AttrUtil.setIntAttr(others, 32705, pointer, false);
	}

	@Override
	public void setSelected(EditHandler view, boolean selected) {
		// An object that cannot be selected refuses selection but can still be deselected.
		if (selected && !getCanSelect()) {
			return;
		}

		this.setState((byte) (selected ? 1 : 0));

		// Selection is passed up to the enclosing group or, when there is none, to the owner;
		// object type 20 does not pass it on.
		if (selected && getObjectType() != 20) {
			ShapeObject p = CanvasUtil.findGroup(this);
			if (p == null) {
				p = ShapeHelper.findOwner(this);
				if (p != null) {
					p.setSelected(view, true);
				}
			} else {
				p.setSelected(view, true);
			}
		} else if (!selected) {
			CanvasUtil.unselect(view, this);
			setPaintBorder(true);
		}

		// Paste links are refreshed on deselection unless the text is still being edited.
		if (!selected && getDataByPointer() instanceof TextObjectEditor) {
			TextObjectEditor textEditor = (TextObjectEditor) getDataByPointer();
			if (!textEditor.isEditing()) {
				PasteLinkUtils.updateLinks(this);
			}
		}

		if (selected) {
			ShapeEditor editor = getDataByPointer();
			if (editor != null && editor instanceof PGMedia) {
				Media media = (Media) editor;
				media.getMediaType();
				String src = media.getFileName();
				new File(src).exists();
			}
		}
	}

	@Override
	public void setSelected(boolean selected) {
		EditHandler view = MainApp.getInstance().getActiveMediator().getView();
		setSelected(view, selected);
	}

	@Override
	public void setShadowAttLib(int index) {
		this.setShadowAttLib(index, false);
	}

	public void setShadowAttLib(int index, boolean force) {
		final int objectType = getObjectType();
		if (objectType == 3 || objectType == 14) {
			return;
		}

		if (force || sharedAttr_shadow != index) {
			if (force) {
				sharedAttr_shadow = shareLib.changeReference(-1, -1, -1, getShadowAttRow(),
						index, cellObjectSheet.getID());
			} else {
				sharedAttr_shadow = shareLib.changeReference(getShadowAttRow(), sharedAttr_shadow, cellObjectSheet.getID(),
						getShadowAttRow(), index, cellObjectSheet.getID());
			}
		}
	}

	public final void setShadowAttrIndex(SharedAttrLib oladLib, SharedAttrLib newLib, int oldID, int newID, int updateFlag) {
		int row = getShadowAttRow();
		if (row > 0) {
			sharedAttr_shadow = SharedAttrLib.copyAttrIndex(row, sharedAttr_shadow, newID,
					oladLib, row, oldID, updateFlag, newLib);
		}
	}

	public void setShadowChanged(boolean isShadowChanged) {
		this.isShadowChanged = isShadowChanged;
	}

	@Override
	public void setShadowImageFlag(boolean shadowImageFlag) {
		this.shadowImageFlag = shadowImageFlag;
	}

	@Override
	public void setShapeByPointer(BaseShape shape) {
		// The shape goes into cell-object column 26 and its type is cached in shapeType.
		this.shapeColumn = cellObjectSheet.setCellObject(26, shape);
		this.shapeType = shape.getType();
	}

	@Override
	public void setShapeChanged(int state) {
		// While reading a file, no change flags are set at all.
		if (isFCReadFlag()) {
			return;
		}

		BaseShape shape = this.getShapeByPointer();
		if (shape != null) {
			// State 1 means an arrow change and forces a path recalculation. State 0 marks
			// animation paths and, outside a resize or mouse move, the enclosing group's bounds.
			if (state == 1) {
				shape.setArrowChange();
				setRecalPath(true);
			} else if (state == 0) {
				changed = true;
				int[] pathPointers = getAnimationPathByPointer();
				if (pathPointers != null) {
					for (int i = pathPointers.length - 1; i >= 0; --i) {
						ShapeObject path = getAnimationPath(pathPointers[i]);
						if (path != null) {
							path.setShowBoundsChanged(true);
						}
					}
				}

				if (!isResize && !isMouseMove()) {
					Group group = CanvasUtil.findGroup(this);
					if (group != null) {
						group.setRecalcBounds(true);
					}
				}
			}
		}
		// Bounds are marked changed even when there is no shape.
		setShowBoundsChanged(true);

		if (drawer != null) {
			drawer.setDirty(true);
		}
	}

	@Override
	public void setShapeField(boolean isShapeField) {
		this.isShapeField = isShapeField;
	}

	public void setShapeName(String name) {
		// A null name removes the attribute; each new non-null name takes a new cell-object entry.
		if (!getShapeName().equals(name)) {
			if (name == null) {
				others = AttrUtil.removeAttr(others, 32646);
			} else {
				int pointer = cellObjectSheet.setCellObject(24, name);
				others = AttrUtil.setIntAttr(others, 32646, pointer, false);
			}
		}
	}

	@Override
	public void setShapePointer(int ptr) {
		this.shapeColumn = ptr;
	}

	@Override
	public void setShapeType(int type) {
		this.setShapeType(type, false);
	}

	@Override
	public void setShapeType(int type, boolean f) {
		if (f) {
			changeType(type);
		} else {
			// Without force, a type with no connectable shape is dropped silently and the current
			// type stays.
			if (ShapeHandleUtil.hasConnectableShapeOfType(this, type)) {
				this.shapeType = type;
			}
		}
	}

	public void setShapeTypeChangedByUser(boolean isShapeTypeChangedByUser) {
		this.isShapeTypeChangedByUser = isShapeTypeChangedByUser;
	}

	@Override
	public void setShapeTypeModify(boolean modify) {
		int p = AttrUtil.getIntAttr(others, 16001);
		boolean isExist = AttrUtil.isValid(p);
		// With no stored value, the value starts at 2 or 0 rather than from an invalid one.
		if (!isExist) {
			p = modify ? 2 : 0;
		} else if (modify) {
			p |= 2;
		} else {
			p &= 0xffd;
		}

		others = AttrUtil.setIntAttr(others, 16001, p, false);
	}

	@Override
	public void setShareAttLib(int index) {
		setSharedAttrIndex(shareLib, index, cellObjectSheet.getID(), cellObjectSheet.getID());
	}

	@Override
	public void setSharedAttrLib(SharedAttrLib lib) {
		shareLib = lib;
	}

	@Override
	public void setShineAttLib(int index) {
		this.setShineAttLib(index, false);
	}

	public void setShineAttLib(int index, boolean force) {
		final int objectType = getObjectType();
		if (objectType == 3 || objectType == 14) {
			return;
		}

		if (force || sharedAttr_shine != index) {
			if (force) {
				sharedAttr_shine = shareLib.changeReference(-1, -1, -1,
						getShineAttRow(), index, cellObjectSheet.getID());
			} else {
				sharedAttr_shine = shareLib.changeReference(getShineAttRow(), sharedAttr_shine, cellObjectSheet.getID(),
						getShineAttRow(), index, cellObjectSheet.getID());
			}
		}
	}

	public final void setShineAttrIndex(SharedAttrLib oladLib, SharedAttrLib newLib, int oldID, int newID, int updateFlag) {
		int row = getShineAttRow();
		if (row > 0) {
			sharedAttr_shine = SharedAttrLib.copyAttrIndex(row, sharedAttr_shine, newID,
					oladLib, row, oldID, updateFlag, newLib);
		}
	}

	@Override
	public void setShowBoundsChanged(boolean changed) {
		showBoundsChanged = changed;

		// Only a true value travels up the parent chain; clearing stays local, and the effect
		// image is dropped in both cases.
		if (changed) {
			ShapeObject parent = (ShapeObject) getParentObject();
			if (parent != null) {
				parent.setShowBoundsChanged(true);
			}
		}

		clearEffectImage();
	}

	public void setShowInput(boolean mShowInput) {
		this.mShowInput = mShowInput;
	}

	@Override
	public void setSize(float width, float height) {
		// Differences under 0.01 do not count, so float noise does not trigger setBounds. A width
		// change from 100 to 100.004 is ignored.
		if (Math.abs(width - this.width) >= 0.01 || Math.abs(this.height - height) >= 0.01) {
			setBounds(this.getX(), this.getY(), width, height);
		}
	}

	@Override
	public void setSizeChangeCount(int count) {
		sizeChangeCount = count;
	}

	@Override
	public void setSizeLock(int isLock) {
		setShareAttLib(shareLib.setIntAttr(getSolidAttRow(), getSharedAttrIndex(), -414, isLock));
	}

	@Override
	public void setSmartArt_Color(Color bg, Color edge, Color font) {
		smartart_fillColor = bg;
		smartart_borderColor = edge;
		smartart_fontColor = font;
	}

	@Override
	public void setSmartArt_ColorType(int colorType) {
		others = AttrUtil.setIntAttr(others, 16563, colorType, false);
		// Records that a SmartArt colour type was set on this object.
		hasSmartArtColor = true;
	}

	@Override
	public void setSmartArt_MaxFontSize(float maxFontSize) {
		this.maxFontSize = maxFontSize;
	}

	@Override
	public void setSmartArt_NodeType(int type) {
		others = AttrUtil.setIntAttr(others, 16562, type, false);
	}

	@Override
	public void setSmartArt_Style(int style) {
		others = AttrUtil.setIntAttr(others, 16564, style, false);
	}

	public void setSmartArt_Type(int type) {
		others = AttrUtil.setIntAttr(others, 16437, type, false);
	}

	@Override
	public void setSmartArt_borderWidth(double borderWith) {
		this.borderWidth = borderWith;
	}

	@Override
	public void setStartCellHorScale(float startCellHorScale) {
		others = AttrUtil.setFloatAttr(others, 16005, startCellHorScale, false);
	}

	@Override
	public void setStartCellVerScale(float startCellVerScale) {
		others = AttrUtil.setFloatAttr(others, 16006, startCellVerScale, false);
	}

	@Override
	public void setStartColumn(int col) {
		others = AttrUtil.setIntAttr(others, 16004, col, false);
		// Flags that the start column changed since the flag was last cleared.
		isChangeRC1 = true;
	}

	/**
	 * Stores the box normalised to its top-left corner and relative to locationPoint. Start
	 * (50,80), end (10,20) and locationPoint (5,5) give posX 5, y 15, width 40, height 60.
	 */
	@Override
	public void setStartEnd(float startX, float startY, float endX, float endY) {
		posX = startX < endX ? startX : endX;
		y = startY < endY ? startY : endY;

		float dx = locationPoint != null ? (float) locationPoint.getX() : 0;
		float dy = locationPoint != null ? (float) locationPoint.getY() : 0;
		posX = posX - dx;
		y = y - dy;

		width = Math.abs(endX - startX);
		height = Math.abs(endY - startY);

		BaseShape shape = getShapeByPointer();
		// With no shape the stored box still changes, but the shape and the flip state do not.
		if (shape == null) {
			return;
		}

		int type = getShapeType();
		// Each delta moves one shape end onto the matching box edge with locationPoint added back,
		// so a shape drawn right-to-left or bottom-up keeps its direction.
		if (ShapeHelper.isChartShapeType(type, true)) {
			float sx = shape.getStartX();
			float sy = shape.getStartY();
			float ex = shape.getEndX();
			float ey = shape.getEndY();
			float ssx;
			float eex;
			if (sx > ex) {
				ssx = posX + width + dx - sx;
				eex = posX + dx - ex;
			} else {
				ssx = posX + dx - sx;
				eex = posX + width + dx - ex;
			}

			float ssy;
			float eey;
			if (sy > ey) {
				ssy = y + height + dy - sy;
				eey = y + dy - ey;
			} else {
				ssy = y + dy - sy;
				eey = y + height + dy - ey;
			}

			shape.moveByValue(ssx, ssy, eex, eey, 2);
		} else {
			// Begin and end the resize only when no resize is already running, so a nested call
			// does not close an outer one.
			boolean flag = isResize;
			if (!flag) {
				beginResize();
			}

			moveByValue(startX - shape.getStartX(), startY - shape.getStartY(),
					endX - shape.getEndX(), endY - shape.getEndY(), 2);

			if (!flag) {
				endResize(null);
			}
		}

		// The signed extents carry the drag direction that the normalised box above loses.
		setFlipState(endX - startX, endY - startY);
	}

	@Override
	public void setStartEnd(float x, float y, float cx, float cy, boolean isOut) {
		if (isOut) {
			posX = x;
			this.y = y;
			width = cx - x;
			height = cy - y;

			// Outside file reading a group never gets zero width or height; the far corner moves
			// by one unit to match.
			if (!isFCReadFlag() && isGroup()) {
				if (width == 0) {
					width = 1F;
					cx += 1F;
				}
				if (height == 0) {
					height = 1F;
					cy += 1F;
				}
			}

			BaseShape shape = getShapeByPointer();
			boolean flipH = isHorizontalFlip();
			boolean flipV = isVerticalFlip();
			// flips of all enclosing groups add up
			Group group = (Group) getGroup();
			while (group != null) {
				if (group.isHorizontalFlip()) {
					flipH = !flipH;
				}
				if (group.isVerticalFlip()) {
					flipV = !flipV;
				}
				group = (Group) group.getGroup();
			}

			// Swapping the corners applies the combined flip to the points handed to the shape.
			if (flipH) {
				float t = cx;
				cx = x;
				x = t;
			}
			if (flipV) {
				float t = cy;
				cy = y;
				y = t;
			}

			// While reading a file, shapes with no extended text attributes that are not base
			// object types, and object type 21, take their points directly and skip the resize
			// path.
			if (isFCReadFlag()
					&& (!ShapeAttributeUtils.isTextAttrTypeExtended(this.shapeType, false, false)
					&& !ShapeHelper.isBaseObjectType(this.getShapeType()) || getObjectType() == 21)) {
				shape.setStartPoint(x, y);
				shape.setEndPoint(cx, cy);
				this.setShapeChanged(0);
			} else {
				boolean flag = isResize;
				if (!flag) {
					beginResize();
				}

				// Canvas scaling is on only during this move and off again after it.
				if (isComposite()) {
					((CompositeObject) this).setScaleCanvas(true);
				}
				moveByValue(x - shape.getStartX(), y - shape.getStartY(),
						cx - shape.getEndX(), cy - shape.getEndY(), 2);
				if (!flag) {
					endResize();
				}

				if (isComposite()) {
					((CompositeObject) this).setScaleCanvas(false);
				}

				// When reading a file, the stored flip is applied after the move.
				if (isFCReadFlag()) {
					shape.changeFlip();
				}
			}

			shape.setFinish();
		} else {
			setStartEnd(x, y, cx, cy);
		}
	}

	@Override
	public void setStartRow(int row) {
		others = AttrUtil.setIntAttr(others, 16003, row, false);
		isChangeRC2 = true;
	}

	@Override
	public void setState(byte newState) {
		state = newState;
	}

	public void setSubByPointer(int[] id) {
		this.setSubByPointer(id, true);
	}

	public void setSubByPointer(int[] id, boolean flags) {
		int subPtr = -1;
		// With flags off, or with no current sub list, a new cell object is always allocated; the
		// pointer is kept only for a non-null id and is -1 otherwise.
		if (!flags || getSubByPointer() == null) {
			int p = cellObjectSheet.setCellObject(38, id);
			subPtr = id != null ? p : -1;
			others = AttrUtil.setIntAttr(others, 32722, subPtr, false);
		} else {
			cellObjectSheet.modifyCellObject(38, getSubPointer(), id);
			if (id == null) {
				others = AttrUtil.setIntAttr(others, 32722, -1, false);
			}
		}
	}

	public void setSubPointer(int ptr) {
		others = AttrUtil.setIntAttr(others, 32722, ptr, false);
	}

	/**
	 * Only a fully opaque colour takes the fill transparency; a colour that already carries alpha
	 * is kept as given. Transparency 40 gives alpha (100 - 40) / 100 * 255 = 153, and transparency
	 * 0 leaves the colour unchanged.
	 */
	protected void setSubTempFillColor(Color tempFillColor) {
		if (tempFillColor != null && tempFillColor.getAlpha() == 255) {
			int transparency = FillPaintKit.getFillTransparency(shareLib, getFillAttRow(), getFillAttLib());
			if (transparency != 0) {
				int alpha = (int) ((100 - transparency) / 100.0F * 255);
				tempFillColor = new Color(tempFillColor.getRed(), tempFillColor.getGreen(), tempFillColor.getBlue(), alpha);
			}
		}
		this.tempFillColor = tempFillColor;
	}

	@Override
	public void setSurroundPointsXByPointer(Object ptr) {
		int pointer = cellObjectSheet.setCellObject(34, ptr);
		others = AttrUtil.setIntAttr(others, 32723, pointer, false);
	}

	public void setSurroundPointsXPointer(int pointer) {
		others = AttrUtil.setIntAttr(others, 32723, pointer, false);
	}

	public void setSurroundPointsYByPointer(Object ptr) {
		int pointer = cellObjectSheet.setCellObject(34, ptr);
		others = AttrUtil.setIntAttr(others, 32724, pointer, false);
	}

	public void setSurroundPointsYPointer(int pointer) {
		others = AttrUtil.setIntAttr(others, 32724, pointer, false);
	}

	@Override
	public void setTableLayout(boolean isTableLayout) {
		others = AttrUtil.setIntAttr(others, 16304, isTableLayout ? 1 : 0, false);
	}

	@Override
	public void setTempFillColor(Color tempFillColor) {
		this.tempFillColor = tempFillColor;
	}

	@Override
	public void setTempLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

}
