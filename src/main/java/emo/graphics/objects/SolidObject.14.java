package emo.graphics.objects;

import emo.graphics.objects.EmoCell;
import app.editor.ShapeObject;

import com.android.java.awt.Color;
import com.android.java.awt.i;
import com.android.java.awt.p;
import com.android.java.awt.t;
import com.android.java.awt.geom.k;
import com.android.java.awt.image.e;
import emo.commonkit.ShapeHelper;
import emo.commonkit.isf.EncodeInput;
import emo.commonkit.isf.InkPenState;
import emo.commonkit.isf.IsfDataObject;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.info.SheetOptions;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.line.Line;
import emo.pg.model.PgModelUtil;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

public class SolidObject extends AbstractDoorsObject implements CellAttributeSet, Enumeration, ShapeObject, AttributedObject, Serializable {

    private boolean mEdit;

    protected transient ArrayList<Float> absorbPoints; // 吸附点
    /**
     * Y坐标的相对值
     */
    protected float y;
    protected transient boolean changed;
    private transient boolean chartBtnPress;
    protected transient DoorsSheet cellObjectSheet;
    transient boolean isNormalRead;
    protected transient boolean firstPaint;
    protected float height; // 矩形高度 不含旋转信息
    private transient boolean hasRead;
    transient boolean hasLayout;
    transient boolean isFCRead;
    transient boolean isOpen;
    transient boolean isSave;
    protected transient boolean isMouseMove;
    protected transient boolean isObjectResize;
    public transient k locationPoint; // point from anchor
    protected transient boolean isPreview; // indicate preview
    protected transient boolean isResize; // when the object is in resize status, attributes come
    // from shape
    protected transient e image;
    protected transient boolean printBackground;
    protected float posX;
    protected float width;
    protected int objectType; // obj info对应 需序列化
    protected int shapeType;
    protected boolean isDefaultText; // 是否为默认文本框
    private transient boolean isPaintBorder;
    private transient boolean isAsOneAni; // 是否作为一组对象进行动画
    private boolean mRefreshData; // 是否刷新数据
    private boolean mNewComment;
    private boolean mActiveComment;
    private boolean mIsBelongToSmartArt;
    private transient boolean isShapeField;
    protected transient SharedAttrLib shareLib;
    private transient boolean isAniChangeColor;
    private boolean isDragging;
    private transient boolean isMasterHolder;
    private boolean mResetContent;

    @Override
    public byte getVerAlignType() {
        // A missing attribute is filled from the sheet option and written back, so later calls
        // read the stored value.
        int verType = AttrUtil.getIntAttr(others, 16299);
        if (!AttrUtil.isValid(verType)) {
            byte code = SheetOptions.getLineCode();
            setVerAlignType(code);
            return code;
        } else {
            return (byte) verType;
        }
    }

    @Override
    public p getViewImage() {
        return getViewImage(true);
    }

    public p getViewImage(boolean needTranAlpha) {
        return getViewImage(needTranAlpha, true);
    }

    @Override
    public p getViewImage(boolean needTranAlpha, boolean needAntialiasing) {
        com.android.java.awt.geom.m.b_2 r = getShowBounds();
        // Empty show bounds give no image, so callers must handle null.
        if (r.equals(ShapeAttributeUtils.EMPTY_RECT)) {
            return null;
        }
        // The image is kept in the image field and replaced on every call.
        image = getBufferedImage(r);
        i g = (i) image.getGraphics();
        // The antialiasing flag from the caller is passed to paint below as -1 when set and 1 when
        // not.
        g.setRenderingHint(t.f, t.h);
        g.setRenderingHint(t.m, t.n);
        // Without transparency the background is filled with white before painting. Otherwise
        // untouched pixels stay as getBufferedImage left them.
        if (!needTranAlpha) {
            g.setColor(Color.white);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
        }
        // Translating by the negated bounds origin puts the shape's top-left corner at the image
        // origin.
        paint(g, 1.0, 1.0, new k.b_2(-(float) r.getX(),
                -(float) r.getY()), false, false, needAntialiasing ? -1 : 1, 0, false);
        g.dispose();
        return image;
    }

    @Override
    public float getViewRotateAngle() {
        return getViewRotateAngle(null);
    }

    public float getViewRotateAngle(final ShapeObject p) {
        float r = getRotateAngle();
        // A zero angle is returned as is, without looking at any flip.
        if (r == 0) {
            return r;
        }

        boolean h = isHorizontalFlip();
        boolean v = isVerticalFlip();

        // Walks up from the enclosing group to p, or to the top when p is null. p must be null or
        // an ancestor, since every step casts the parent to Group and calls it. Each flip toggles
        // h or v, so two flips at the same axis cancel.
        for (Group parent = (Group) getGroup(); parent != p; ) {
            // While resizing, the outermost group's flip is taken from its shape's coordinates: a
            // start past the end counts as one more flip on that axis.
            if (isResize && parent.getGroup() == null) {
                final BaseShape currentShape = parent.getShapeByPointer();
                final float sx = currentShape.getStartX();
                final float dx = currentShape.getEndX();
                if (sx > dx) {
                    h = !h;
                }
                final float sy = currentShape.getStartY();
                final float dy = currentShape.getEndY();
                if (sy > dy) {
                    v = !v;
                }
            } else {
                if (parent.isHorizontalFlip()) {
                    h = !h;
                }
                if (parent.isVerticalFlip()) {
                    v = !v;
                }
            }
            parent = (Group) parent.getGroup();
        }

        // A flip mirrors the angle as 360 - r. Two flips restore it, e.g. 30 becomes 330 and then
        // 30 again.
        if (h) {
            r = 360 - r;
        }
        if (v) {
            r = 360 - r;
        }

        // && binds tighter than ||, so this is true when r is upright, or when exactly one flip
        // applies (h xor v) and the unmirrored angle is upright.
        if (ShapeHelper.isUprightAngle(r) || (h && !v || !h && v) && ShapeHelper.isUprightAngle(360 - r)) {
            final BaseShape currentShape = getShapeByPointer();
            boolean currentShapeV = currentShape.isVerticalFlip();
            boolean currentShapeH = currentShape.isHorizonFlip();

            // Replays the parents' flips onto the shape's own flip state. Under a parent whose
            // view angle is not upright, a horizontal flip turns into a vertical one and a
            // vertical flip into a horizontal one.
            for (Object parent1 = getGroup(); parent1 != p; ) {
                final float parentAngle = ((Group) parent1).getViewRotateAngle();
                final boolean r1 = ShapeHelper.isUprightAngle(parentAngle);
                final boolean h1;
                final boolean v1;
                if (isResize && ((Group) parent1).getGroup() == null) {
                    final BaseShape currentShape1 = ((Group) parent1).getShapeByPointer();
                    final float sx = currentShape1.getStartX();
                    final float dx = currentShape1.getEndX();
                    h1 = sx > dx;
                    final float sy = currentShape1.getStartY();
                    final float dy = currentShape1.getEndY();
                    v1 = sy > dy;
                } else {
                    h1 = ((Group) parent1).isHorizontalFlip();
                    v1 = ((Group) parent1).isVerticalFlip();
                }

                if (h1) {
                    if (!r1) currentShapeV = !currentShapeV;
                    else currentShapeH = !currentShapeH;
                }
                if (v1) {
                    if (!r1) currentShapeH = !currentShapeH;
                    else currentShapeV = !currentShapeV;
                }
                parent1 = ((Group) parent1).getGroup();
            }

            // Each axis where the accumulated flip differs from the shape's own adds a half turn.
            // Two mismatches add 360, which the modulo below cancels.
            if (currentShape.isHorizonFlip() != currentShapeH) {
                r += 180;
            }
            if (currentShape.isVerticalFlip() != currentShapeV) {
                r += 180;
            }
        }
        // Keeps the half-turn additions in range, e.g. 270 + 180 = 450 gives 90.
        return r % 360;
    }

    @Override
    public Object getWaterMarkStringByPointer() {
        final int pointer = getWaterMarkStringPointer();
        return cellObjectSheet.getCellObject(24, pointer);
    }

    public int getWaterMarkStringPointer() {
        return AttrUtil.getIntAttr(others, 16027);
    }

    @Override
    public float getWidth() {
        refreshData();
        return width;
    }

    @Override
    public float getWidth(boolean userSet) {
        refreshData();
        // userSet asks for the shape's width instead of the stored width field.
        return !userSet ? width : getShapeByPointer().getWidth();
    }

    @Override
    public float getWidthFit() {
        return AttrUtil.getFloatAttr(others, 16350);
    }

    @Override
    public int getWpCommentAuthor() {
        return AttrUtil.getIntAttr(others, 16016);
    }

    @Override
    public Object getWpCommentAuthorAbb() {
        final int pointer = getCommentAuthorAbbPointer();
        return cellObjectSheet.getCellObject(24, pointer);
    }

    public int getWpCommentColor() {
        return AttrUtil.getIntAttr(others, 16018);
    }

    public long getWpCommentDeleteEndByPointer() {
        final int pointer = getWpCommentDeleteEndPointer();
        // Unboxing into long throws NullPointerException when no Long is stored under the pointer.
        final Long l = (Long) cellObjectSheet.getCellObject(88, pointer);
        return l;
    }

    public int getWpCommentDeleteEndPointer() {
        return AttrUtil.getIntAttr(others, 32717);
    }

    public long getWpCommentDeleteStartByPointer() {
        final int pointer = getWpCommentDeleteStartPointer();
        // Unboxing into long throws NullPointerException when no Long is stored under the pointer.
        final Long l = (Long) cellObjectSheet.getCellObject(88, pointer);
        return l;
    }

    public int getWpCommentDeleteStartPointer() {
        return AttrUtil.getIntAttr(others, 32718);
    }

    @Override
    public int getWpCommentEnd() {
        return AttrUtil.getIntAttr(others, 16015);
    }

    @Override
    public int getWpCommentResvionType() {
        return AttrUtil.getIntAttr(others, 16293);
    }

    @Override
    public int getWpCommentStart() {
        return AttrUtil.getIntAttr(others, 16014);
    }

    @Override
    public long getWpCommentTimeByPointer() {
        final int pointer = getWpCommentTimePointer();
        // Unboxing into long throws NullPointerException when no Long is stored under the pointer.
        final Long l = (Long) cellObjectSheet.getCellObject(88, pointer);
        return l;
    }

    public int getWpCommentTimePointer() {
        return AttrUtil.getIntAttr(others, 32719);
    }

    @Override
    public byte getWrapTextType() {
        int verType = AttrUtil.getIntAttr(others, 16306);
        if (!AttrUtil.isValid(verType)) {
            byte code = SheetOptions.getPatternCode();
            setWrapTextType(code);
            return code;
        } else {
            return (byte) verType;
        }
    }

    @Override
    public float getX() {
        // While resizing, the position comes from the shape's start point rather than from posX
        // and y.
        if (!isResize) {
            return getX(false);
        } else {
            return getShapeByPointer().getStartX();
        }
    }

    @Override
    public float getX(boolean absolusion) {
        refreshData();
        float dx = 0;
        // Non-absolute positions add the locationPoint offset when one is set. Absolute ones use
        // the stored value alone.
        if (!absolusion) {
            if (locationPoint != null) {
                dx = (float) (posX + locationPoint.getX());
            } else {
                dx = posX;
            }
        } else {
            dx = posX;
        }
        return dx;
    }

    @Override
    public float getX2() {
        // While resizing, the right edge is the shape's end point. Otherwise it is getX() plus the
        // stored width.
        if (!isResize()) {
            return getX() + width;
        } else {
            return getShapeByPointer().getEndX();
        }
    }

    @Override
    public float getY() {
        if (!isResize) {
            return getY(false);
        } else {
            return getShapeByPointer().getStartY();
        }
    }

    @Override
    public float getY(boolean absolusion) {
        refreshData();
        float dy = 0;
        if (!absolusion) {
            if (locationPoint != null) {
                dy = (float) (y + locationPoint.getY());
            } else {
                dy = y;
            }
        } else {
            dy = y;
        }

        return dy;
    }

    @Override
    public float getY2() {
        // While resizing, the bottom edge is the shape's end point. Otherwise it is getY() plus
        // the stored height.
        if (!isResize()) {
            return getY() + height;
        } else {
            return getShapeByPointer().getEndY();
        }
    }

    @Override
    public boolean hasAbsorbPoint() {
        // The absorb points are read from the doors attributes only once. hasRead is set even when
        // none are stored, so a missing list is not looked up again.
        if (!hasRead) {
            int[] apoints = getAbsorbPointsFromDoors();
            if (apoints != null) {
                int len = apoints.length;
                if (len > 0) {
                    if (absorbPoints == null) {
                        absorbPoints = new ArrayList<Float>();
                    }
                    for (int i = 0; i < len; i++) {
                        // Stored values are hundredths, e.g. 250 becomes 2.5. They are appended
                        // after any points inserted before the first read.
                        absorbPoints.add(apoints[i] / 100f);
                    }
                }
            }
            hasRead = true;
        }
        return absorbPoints != null && absorbPoints.size() != 0;
    }

    @Override
    public boolean hasChangeFontSize() {
        final int major = AttrUtil.getIntAttr(others, 16566);

        if (!AttrUtil.isValid(major)) {
            return false;
        } else {
            return major == 1;
        }
    }

    @Override
    public boolean hasContent() {
        final Object obj = getDataByPointer();
        return obj != null && ((EmoCell) obj).hasContent();
    }

    @Override
    public boolean hasMoreElements() {
        // The enumeration never has elements.
        return false;
    }

    public boolean hasParentAttrs() {
        return shareLib.getParentAttrs(getSolidAttRow(), getSharedAttrIndex()) != null;
    }

    private transient boolean hasSmartArtColor;
    @Override
    public boolean hasSmartArtColor() {
        return hasSmartArtColor;
    }

    public void insertAbsorbPoint(float rx, float ry) {
        if (absorbPoints == null) {
            absorbPoints = new ArrayList<Float>();
        }
        // The list is flat, holding x and y alternately. Each insert adds one pair and writes the
        // whole list back.
        absorbPoints.add(rx);
        absorbPoints.add(ry);

        setPointIsChanged(true);
        setAbsorbPointsToDoors();
    }

    public boolean isActiveComment() {
        return mActiveComment;
    }

    @Override
    public boolean isAllowOverlap() {
        int allow = AttrUtil.getIntAttr(others, 16303);
        if (!AttrUtil.isValid(allow)) {
            // The sheet option is written as the default, and the method then recurses. This ends
            // only if the setter leaves a valid attribute behind.
            setAllowOverlap(SheetOptions.isShowSelection());
            return isAllowOverlap();
        } else {
            return allow == 1;
        }
    }

    @Override
    public boolean isAnchorLock() {
        int allow = AttrUtil.getIntAttr(others, 16302);
        if (!AttrUtil.isValid(allow)) {
            // Same lazy default as above. The recursion depends on setAnchorLock storing a valid
            // value.
            setAnchorLock(SheetOptions.isSaveWithFormat());
            return isAnchorLock();
        } else {
            return allow == 1;
        }
    }

    public boolean isAniChangeColor() {
        return isAniChangeColor;
    }

    /**
     * 带文字的图形作为一组对象进行动画
     */
    @Override
    public boolean isAsOneAni() {
        return isAsOneAni;
    }

    @Override
    public boolean isAutoLayout() {
        final int val = AttrUtil.getIntAttr(others, 16438);
        if (!AttrUtil.isValid(val)) {
            return true;
        } else {
            return val == 1;
        }
    }

    @Override
    public boolean isBelongToSmartArt() {
        return mIsBelongToSmartArt;
    }

    public boolean isBoundsLimit() {
        final int boundsVal = AttrUtil.getIntAttr(others, 16316);
        return AttrUtil.isValid(boundsVal) && boundsVal == 1;
    }

    @Override
    public boolean isCanCopy() {
        // A missing attribute allows copying, and only 1 is taken as allowed when it is present.
        final boolean canCopy = AttrUtil.isValid(AttrUtil.getIntAttr(others, 16248));
        if (!canCopy) {
            return true;
        } else {
            return AttrUtil.getIntAttr(others, 16248) == 1;
        }
    }

    @Override
    public boolean isCanFlip() {
        int val = AttrUtil.getIntAttr(others, 16359);
        return !AttrUtil.isValid(val) || val == 1;
    }

    @Override
    public boolean isCanFormat() {
        int val = AttrUtil.getIntAttr(others, 16105);
        return !AttrUtil.isValid(val) || val == 1;
    }

    /**
     * 是否可以组合
     */
    public boolean isCanGroup() {
        int val = AttrUtil.getIntAttr(others, 16104);
        return !AttrUtil.isValid(val) || val == 1;
    }

    public boolean isCanRotate() {
        int val = AttrUtil.getIntAttr(others, 16360);
        return !AttrUtil.isValid(val) || val == 1;
    }

    @Override
    public boolean isCanSelectInProtect() {
        int infos = AttrUtil.getIntAttr(others, 16430);
        if (!AttrUtil.isValid(infos)) {
            return false;
        } else {
            // Bit 0 of attribute 16430 is read here and bit 1 in isSeal.
            return (infos & 1) == 1;
        }
    }

    @Override
    public boolean isCanvasObject() {
        return this instanceof CanvasObject;
    }

    @Override
    public boolean isChanged() {
        // A change on the shape counts as a change of the object.
        return changed || getShapeByPointer().isChanged();
    }

    public boolean isChartBtnPress() {
        return chartBtnPress;
    }

    @Override
    public boolean isChartType() {
        return objectType == 3;
    }

    @Override
    public boolean isComposite() {
        return false;
    }

    /**
     * 默认大小
     */
    @Override
    public boolean isDefaultSize() {
        int val = AttrUtil.getIntAttr(others, 16667);
        if (!AttrUtil.isValid(val)) {
            return true;
        } else {
            return val == 1;
        }
    }

    @Override
    public boolean isDefaultText() {
        return isDefaultText;
    }

    @Override
    public boolean isDragging() {
        return isDragging;
    }

    public boolean isEdit() {
        return mEdit;
    }

    @Override
    public boolean isEditing() {
        final EmoCell editor;
        return (editor = (EmoCell) getDataByPointer()) != null && editor.isEditing();
    }

    public boolean isFCReadFlag() {
        return isFCRead;
    }

    @Override
    public boolean isFirstPaint() {
        return firstPaint;
    }

    @Override
    public boolean isGroup() {
        return getObjectType() == 22;
    }

    /**
     * 是否有layout object
     */
    @Override
    public final boolean isHasLayout() {
        return hasLayout;
    }

    /**
     * 是否隐藏自由手写对象。
     */
    public boolean isHideIsfDataObject() {
        final int ot = getObjectType();
        // Only objects of type 1001 can be hidden here. Missing data or a missing target also
        // hides the object.
        if (ot == 1001) {
            final Object originalData = getDataByPointer();
            if (originalData != null) {
                final IsfDataObject idt = (IsfDataObject) originalData;
                final EncodeInput input = idt.getTarget();
                if (input != null) {
                    if (input.shouldHide()) {
                        return true;
                    }
                    final InkPenState state = input.getPenState();
                    // A missing pen state means the object is shown.
                    return state != null ? state.shouldHide() : false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean isHolder() {
        final int ptType = getPlaceHolderType();
        // Only positive valid placeholder types count as holders.
        return ptType > 0 && AttrUtil.isValid(ptType);
    }

    @Override
    public boolean isHorizontalFlip() {
        return shareLib.getSharedIntAttr(getSolidAttRow(), getSharedAttrIndex(), -415) == 1;
    }

    private boolean isInkImage;

    public boolean isInkImage() {
        return isInkImage;
    }

    @Override
    public boolean isInkMark() {
        boolean mark = false;
        // Only Line shapes can carry an ink mark, and every other shape returns false.
        if (getShapeByPointer() instanceof Line) {
            mark = ((Line) getShapeByPointer()).isInkMark();
            if (mark) {
                return true;
            }
        }
        return mark;
    }

    public boolean isLayoutButtonVisible() {
        final int v = shareLib.getSharedIntAttr(getSolidAttRow(), getSharedAttrIndex(), -618);
        if (!AttrUtil.isValid(v)) {
            return true;
        } else {
            // A stored 1 hides the button, and a missing value shows it.
            return v == 1 ? false : true;
        }
    }

    @Override
    public boolean isLayoutFromLeftToRight() {
        final int major = AttrUtil.getIntAttr(others, 16567);
        if (!AttrUtil.isValid(major)) {
            return true;
        } else {
            // A stored 0 means left to right, and a missing value also counts as left to right.
            return major == 0;
        }
    }

    @Override
    public boolean isLinkChartType() {
        return objectType == 14;
    }

    @Override
    public boolean isLockLocation() {
        int val = AttrUtil.getIntAttr(others, 16358);
        return AttrUtil.isValid(val) && (val == 1);
    }

    @Override
    public boolean isLockSize() {
        int val = AttrUtil.getIntAttr(others, 16357);
        return AttrUtil.isValid(val) && (val == 1);
    }

    @Override
    public boolean isMasterHolder() {
        return isMasterHolder;
    }

    public final boolean isMouseMove() {
        return isMouseMove;
    }

    @Override
    public boolean isMovedByText() {
        int allow = AttrUtil.getIntAttr(others, 16301);
        if (!AttrUtil.isValid(allow)) {
            // The default is stored through setMovedByText, so it is fixed after the first call.
            boolean r = SheetOptions.isRoundValues();
            setMovedByText(r);
            return r;
        } else {
            return allow == 1;
        }
    }

    private transient boolean needDeleteMode;
    public boolean isNeedDeleteMode() {
        return needDeleteMode;
    }

    public boolean isNewComment() {
        return mNewComment;
    }

    private transient boolean noRubber;
    /*
     * 是否是可编辑的空的占位符
     */
    public boolean isNoContentPlaceHolder() {
        // True only for a shown, bordered, non-editing content placeholder with no content.
        return getHide() == 0 && isPaintBorder() && !isEditing()
                && PgModelUtil.isContentHolderType(getPlaceHolderType())
                && !hasContent();
    }

    @Override
    public boolean isNoRubber() {
        return noRubber;
    }

    public boolean isNullType() {
        // A negative object type counts as the null type.
        return objectType < 0;
    }

    @Override
    public boolean isObjectResize() {
        return isObjectResize;
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public boolean isOrganization() {
        if (isSmartArt()) {
            return true;
        } else {
            final int val = AttrUtil.getIntAttr(others, 16440);
            if (!AttrUtil.isValid(val)) {
                return false;
            } else {
                return val == 1;
            }
        }
    }

    public boolean isOrganizationOnly() {
        final int val = AttrUtil.getIntAttr(others, 16440);
        if (!AttrUtil.isValid(val)) {
            return false;
        } else {
            return val == 1;
        }
    }

    public boolean isOutProtect() {
        int v = AttrUtil.getIntAttr(others, 16245);
        return v == 1;
    }

    @Override
    public boolean isPGFreeTable() {
        return AttrUtil.getIntAttr(others, 16356) == 1;
    }

    @Override
    public final boolean isPaintBorder() {
        return this.isPaintBorder;
    }

    public boolean isPathClose() {
        // Path info is a bit set: 1 visible, 2 lock, 4 reverse, 8 close.
        return (getPathObjectInfo() & 8) == 8;
    }

    @Override
    public boolean isPathLock() {
        return (getPathObjectInfo() & 2) == 2;
    }

    @Override
    public boolean isPathReverse() {
        return (getPathObjectInfo() & 4) == 4;
    }

    public boolean isPathVisible() {
        return (getPathObjectInfo() & 1) == 1;
    }

    public boolean isPopupMenuEnabled() {
        final int v = shareLib.getSharedIntAttr(getSolidAttRow(), getSharedAttrIndex(), -617);
        if (!AttrUtil.isValid(v)) {
            return true;
        } else {
            // A stored 1 disables the menu, and a missing value enables it.
            return v == 1 ? false : true;
        }
    }

    public final boolean isPosError() {
        return !isNormalRead;
    }

    /**
     * Object的位置是否被改变
     */
    @Override
    public boolean isPositionModify() {
        final int position = AttrUtil.getIntAttr(others, 16001);
        if (!AttrUtil.isValid(position)) {
            return false;
        } else {
            // Only bit 0 of the attribute is tested.
            return (position & 0x00000001) != 0;
        }
    }

    @Override
    public boolean isPreviewMode() {
        return isPreview;
    }

    /**
     * 是否需要打印背景色
     */
    public boolean isPrintBackground() {
        return printBackground;
    }

    public boolean isRecord() {
        final int val = AttrUtil.getIntAttr(others, 16382);
        return AttrUtil.isValid(val) && (val == 1);
    }

    /**
     * 是否刷新数据
     */
    public boolean isRefreshData() {
        return mRefreshData;
    }

    public boolean isResetContentSizeFlag() {
        return mResetContent;
    }

    @Override
    public boolean isResetTextSizeType() {
        // Only these shape types reset their text size.
        return shapeType == 1 || shapeType == 2 || shapeType == 109 || shapeType == 176 || shapeType == 202;
    }

    @Override
    public boolean isResize() {
        return isResize;
    }

    /**
     * 是否颜色反转
     */
    private transient boolean isReverseColor;

    public boolean isReverseColor() {
        return isReverseColor;
    }

    boolean isSave() {
        // An unsaved object still counts as saved when any descendant is. Null children are
        // skipped, and the others must be SolidObject.
        if (!isSave) {
            final ShapeObject[] children = getDirectChild();
            if (children != null) {
                for (int i = children.length - 1; i >= 0; i--) {
                    if (children[i] == null) continue;
                    if (((SolidObject) children[i]).isSave()) return true;
                }
            }
        }
        return isSave;
    }

    @Override
    public boolean isSeal() {
        final int v = AttrUtil.getIntAttr(others, 16430);
        if (!AttrUtil.isValid(v)) {
            return false;
        } else {
            return (v & (1 << 1)) != 0;
        }
    }

    @Override
    public boolean isSelected() {
        // Any non-zero state counts as selected.
        return (getState() != 0);
    }

    @Override
    public boolean isShapeField() {
        return isShapeField;
    }

}
