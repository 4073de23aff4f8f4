package emo.graphics.objects;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.graphics.function.GraphicsContext;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.line.Line;
import emo.graphics.smartart.FontFitter;
import emo.wp.control.TextObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

public class SolidObject extends AbstractDoorsObject implements CellAttributeSet, Enumeration, ShapeObject, AttributedObject, Serializable {

    /**
     * Bit flags: 1 means layout is needed, 2 means the text size needs recalculating, 4 means the
     * content size needs resetting. The setters shown only set bits and never clear them.
     */
    private transient int recalcState;

    /** 在cellImage显示不为0的情况下,点在shape上的位置；或者 点在该行对应的编号位置上 */
    public transient Point2D locationPoint;

    protected transient GraphicsContext drawer;

    protected transient boolean changed;

    protected int shapeType;

    /**
     * 矩形区域的宽度
     */
    protected float width;

    /**
     * 矩形区域的高度
     */
    protected float height;

    transient boolean isUndo;

    transient boolean isSave;

    protected transient DoorsSheet cellObjectSheet;
    protected transient SharedAttrLib shareLib;

    transient boolean isOpen;

    protected float posX;
    protected float y;

    private transient boolean isOutline;

    transient double scale;

    private transient boolean isTextFullSize;
    private transient Rectangle2D textFullSize;

    private boolean mResetContent;

    public transient int sharedAttr_text;
    public transient int sharedAttr_threeD;

    private transient boolean recalPoint;

    @Override
    public void setTemplateObj(boolean b) {
        others = AttrUtil.setInt(others, 16025, b ? 1 : 0, false);
    }

    public void setTempLineOther(int tempLineOther) {
        this.tempLineOther = tempLineOther;
    }

    public void setTempShadow(int tempShadow) {
        this.tempShadow = tempShadow;
    }

    public void setTempShare(int tempShare) {
        this.tempShare = tempShare;
    }

    public void setTempText(int tempText) {
        this.tempText = tempText;
    }

    public void setTempThreeD(int tempThreeD) {
        this.tempThreeD = tempThreeD;
    }

    private transient int tempLineOther;
    private transient int tempShadow;
    private transient int tempThreeD;
    private transient int tempShare;
    private transient int tempText;

    @Override
    public void setTextAttLib(int shared_text) {
        setTextAttLib(shared_text, false);
    }

    public void setTextAttLib(int shared_text, boolean replace) {
        // With replace, the old row, index and sheet are passed as -1, so the current index is not
        // handed to changeAttrIndex. Without replace, the call is skipped when the index is
        // unchanged. Only text attributes notify the editor.
        if (replace || sharedAttr_text != shared_text) {
            sharedAttr_text = replace ?
                    shareLib.changeAttrIndex(-1, -1, -1, getTextAttRow(), shared_text, cellObjectSheet.getID()) :
                    shareLib.changeAttrIndex(getTextAttRow(), sharedAttr_text, cellObjectSheet.getID(), getTextAttRow(), shared_text, cellObjectSheet.getID());
            ShapeEditor editor = getDataByPointer();
            if (editor != null) {
                editor.fireAttrChange(1);
            }
        }
    }

    public final void setTextAttrIndex(SharedAttrLib textsharelib, SharedAttrLib newsharelib, int index1, int index2, int sheetID2) {
        // Indices are copied only when the text attribute row is positive. Otherwise
        // sharedAttr_text keeps its value.
        if (getTextAttRow() > 0)
            sharedAttr_text = SharedAttrLib.copyAttrIndex(getTextAttRow()
                    , sharedAttr_text, index2, textsharelib, getTextAttRow()
                    , index1, sheetID2, newsharelib);
    }

    public void setTextFullSize(float left, float top, float right, float bottom) {
        SolidObject canvasObject = FontFitter.findCanvasObject(this);
        if (canvasObject != null
                && canvasObject.getSmartArt_Type() == 50
                && getDataByPointer() instanceof TextObject) {
            TextObject t = (TextObject) getDataByPointer();
            // Inside a canvas of smart-art type 50, positive left and right insets are reduced by
            // the text object's own margins.
            left = left > 0 ? left - t.getMarginLeft() : left;
            right = right > 0 ? right - t.getMarginRight() : right;
        }
        // The insets shrink the default text area. A default of (0, 0, 100, 50) with left 5, top
        // 2, right 5 and bottom 3 gives (5, 2, 90, 45).
        Rectangle2D size = getDefaultTextSize();
        double left1 = size.getX() + left;
        double top1 = size.getY() + top;
        double width1 = size.getWidth() - left - right;
        double height1 = size.getHeight() - top - bottom;
        size.setFrame(left1, top1, width1, height1);
        isTextFullSize = true;
        if (this.textFullSize == null) {
            this.textFullSize = new Rectangle();
        }
        this.textFullSize.setFrame(left1, top1, width1, height1);
        setTextSize(size);
    }

    public void setTextHeight(float value) {
        others = AttrUtil.setFloat(others, 16315, value, false);
    }

    protected transient Rectangle2D textBounds;

    /**
     * 文本的矩形区域范围
     *
     * @param bounds 矩形范围
     */
    @Override
    public void setTextSize(Rectangle2D bounds) {
        // The bounds are copied into this object's own rectangle so the caller's instance is never
        // stored. Passing null clears the text area.
        if ((bounds != null && !bounds.equals(textBounds))) {
            if (textBounds == null) {
                textBounds = new Rectangle2D.Float();
            }
            textBounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
            setShowBoundsChanged(true);
        } else if (bounds == null) {
            this.textBounds = bounds;
            setShowBoundsChanged(true);
        }

        if (textBounds != null) {
            changeTextSize(textBounds, true, getAngleRange());
            // After changeTextSize, the stored bounds are made relative to the object's origin by
            // subtracting getX() and getY().
            textBounds.setFrame(textBounds.getX() - getX(), textBounds.getY() - getY()
                    , textBounds.getWidth(), textBounds.getHeight());
        }
    }

    public void setTextWidth(float textWidth) {
        others = AttrUtil.setFloat(others, 16314, textWidth, false);
    }

    public void setTextX(float textX) {
        others = AttrUtil.setFloat(others, 16312, textX, false);
    }

    public void setTextY(float textY) {
        others = AttrUtil.setFloat(others, 16313, textY, false);
    }

    @Override
    public void setThreeDAttLib(int shared_threeD) {
        setThreeDAttLib(shared_threeD, false);
    }

    public void setThreeDAttLib(int shared_threeD, boolean replace) {
        if (replace || sharedAttr_threeD != shared_threeD) {
            sharedAttr_threeD = replace ?
                    shareLib.changeAttrIndex(-1, -1, -1, getThreeDAttRow(), shared_threeD, cellObjectSheet.getID()) :
                    shareLib.changeAttrIndex(getThreeDAttRow(), sharedAttr_threeD, cellObjectSheet.getID(), getThreeDAttRow(), shared_threeD, cellObjectSheet.getID());
        }
    }

    public final void setThreeDAttrIndex(SharedAttrLib threedsharelib, SharedAttrLib newsharelib, int index1, int index2, int sheetID2) {
        if (getThreeDAttRow() > 0)
            sharedAttr_threeD = SharedAttrLib.copyAttrIndex(getThreeDAttRow()
                    , sharedAttr_threeD, index2, threedsharelib, getThreeDAttRow()
                    , index1, sheetID2, newsharelib);
    }

    public void setTopOuterInset(float value) {
        // Bounds are marked changed, and the value written, only when the inset differs.
        if (getTopOuterInset() != value) {
            setShowBoundsChanged(true);
            others = AttrUtil.setFloat(others, 16415, value, false);
        }
    }

    /**
     * 撤销
     */
    @Override
    public void setUndo(boolean undo) {
        isUndo = undo;
    }

    @Override
    public void setVerAlignTo(byte value) {
        others = AttrUtil.setInt(others, 16300, value, false);
    }

    @Override
    public void setVerAlignType(byte value) {
        others = AttrUtil.setInt(others, 16299, value, false);
    }

    @Override
    public void setVerticalFlip(boolean vertical) {
        // Flipping is ignored when the object cannot flip or its location is locked. The
        // point-recalc and changed marks are set only on a real change, but the attribute is
        // written either way.
        if (isCanFlip() && (!isLockLocation())) {
            if (isVerticalFlip() != vertical) {
                recalPoint = true;
                changed = true;
            }
            setShareAttLib(shareLib.setAttrValue(getSolidAttRow(), getSharedAttrIndex(), -416, vertical ? 1 : 0));
        }
    }

    //设置对象视觉旋转角度
    @Override
    public void setViewRotateAngle(float viewAngle) {
        setViewRotateAngle(viewAngle, false);
    }

    //设置对象视觉旋转角度
    @Override
    public void setViewRotateAngle(float viewAngle, boolean resetTextAttr) {
        // IEEEremainder yields a value in [-180, 180], and adding 360 to a negative result brings
        // it into [0, 360). For example, 370 gives 10, and 190 gives -170, which becomes 190.
        viewAngle = (float) Math.IEEEremainder(viewAngle, 360.D);
        if (viewAngle < 0) {
            viewAngle += 360;
        }
        //对象或所在组合有翻转时,角度反向取
        if (viewAngle != 0) {
            // Each flip on the object or on any enclosing group toggles the mirroring, so only an
            // odd total count has an effect.
            boolean isHorizonFlip = isHorizontalFlip();
            boolean isVerticalFlip = isVerticalFlip();
            SolidObject group = (Group) getGroup();
            if (group != null) {
                while (group != null) {
                    if (group.isHorizontalFlip()) {
                        isHorizonFlip = !isHorizonFlip;
                    }
                    if (group.isVerticalFlip()) {
                        isVerticalFlip = !isVerticalFlip;
                    }
                    group = (Group) group.getGroup();
                }
            }

            // Mirroring maps a to 360 - a. Doing it twice restores a, so a shape flipped on both
            // axes keeps its angle. A zero angle is skipped above so that it never becomes 360.
            if (isHorizonFlip) {
                viewAngle = 360 - viewAngle;
            }
            if (isVerticalFlip) {
                viewAngle = 360 - viewAngle;
            }
        }

        setRotateAngle(viewAngle);

        if (resetTextAttr) {
            //设置文本同样角度时，先使角度落在0-360上，再检测是否是对角线，若是则更换文本属性
            float as = getTotalAngle();
            // The total angle can be negative, and one shift of 360 brings it into range before
            // the diagonal check.
            if (as < 0) {
                as += 360;
            }
            if (ShapeHelper.isDiagonalAngle(as)) {
                ShapeEditor editor = getDataByPointer();
                if (editor != null) {
                    //单元格文字属性列表索引更改
                    if (editor.getContentType() == 7 && !TextAttrUtil.hasTextAttr(shareLib, getTextAttRow(), getTextAttLib())) {
                        // The text attribute is updated first and then adjusted, each time through
                        // setTextAttLib. textBounds is cleared so the text area is rebuilt at the
                        // next layout.
                        setTextAttLib(TextAttrUtil.updateTextAttr(shareLib, getTextAttRow(), getTextAttLib(), true));
                        setTextAttLib(TextAttrUtil.adjustTextAttr(shareLib, getTextAttRow(), getTextAttLib(), false));
                        textBounds = null;
                        setShowBoundsChanged(true);
                        ((TextObjectEditor) editor).dolayout();
                    }
                }
            }
        }
    }

    /**
     * 从WP中读取的图形
     */
    transient boolean isWPRead;

    public final void setWPRead(boolean wpread) {
        isWPRead = wpread;
    }

    /**
     * 设置需要重新布局的标记
     */
    @Override
    public void setWantDoLayout() {
        if (!wantRecalTextSize()) {// 已经需要重新设置边框时不再设置重新布局的标记
            // Layout bit 1 is not set while bit 2 is already pending.
            recalcState |= 1;
        }
    }

    /**
     * 设置需要重新设置边框的标记
     */
    @Override
    public void setWantRecalTextSize() {
        recalcState |= 2;
    }


    /**
     * 设置需要重新设置对象大小的标记
     */
    @Override
    public void setWantResetContentSize() {
        recalcState |= 4;
    }

    /**
     * 设置水印字符串
     */
    @Override
    public void setWaterMarkStringByPointer(Object obj) {
        // The value itself lives in the sheet's cell-object store. Only the returned pointer is
        // kept in others.
        int pointer = cellObjectSheet.setCellObject(24, obj);
        others = AttrUtil.setInt(others, 16027, pointer, false);
    }

    public void setWaterMarkStringPointer(int pointer) {
        others = AttrUtil.setInt(others, 16027, pointer, false);
    }

    public void setWidth(float w) {
        this.width = w;
    }

    @Override
    public void setWidthFit(float widthFit) {
        others = AttrUtil.setFloat(others, 16350, widthFit, false);
    }

    @Override
    public void setWpCommentAuthor(int value) {
        others = AttrUtil.setInt(others, 16016, value, false);
    }

    @Override
    public void setWpCommentAuthorAbb(Object value) {
        setWpCommentAuthorAbb(value, false);
    }

    @Override
    public void setWpCommentAuthorAbb(Object value, boolean replace) {
        // With replace, the value already stored at the pointer in attribute 32710 is modified.
        // Otherwise a new entry is stored and its pointer is recorded.
        if (replace) {
            cellObjectSheet.modifyCellObject(24, AttrUtil.getInt(others, 32710), value);
        } else {
            int pointer = cellObjectSheet.setCellObject(24, value);
            others = AttrUtil.setInt(others, 32710, pointer, false);
        }
    }

    public void setWpCommentColor(int value) {
        others = AttrUtil.setInt(others, 16018, value, false);
    }

    public void setWpCommentDeleteEndByPointer(long value) {
        int pointer = cellObjectSheet.setCellObject(88, value);
        others = AttrUtil.setInt(others, 32717, pointer, false);
    }

    public void setWpCommentDeleteEndPointer(int value) {
        others = AttrUtil.setInt(others, 32717, value, false);
    }

    public void setWpCommentDeleteStartByPointer(long value) {
        int pointer = cellObjectSheet.setCellObject(88, value);
        others = AttrUtil.setInt(others, 32718, pointer, false);
    }

    public void setWpCommentDeleteStartPointer(int value) {
        others = AttrUtil.setInt(others, 32718, value, false);
    }

    @Override
    public void setWpCommentEnd(int value) {
        others = AttrUtil.setInt(others, 16015, value, false);
    }

    @Override
    public void setWpCommentResvionType(int value) {
        others = AttrUtil.setInt(others, 16293, value, false);
    }

    @Override
    public void setWpCommentStart(int value) {
        others = AttrUtil.setInt(others, 16014, value, false);
    }

    @Override
    public void setWpCommentTimeByPointer(long value) {
        int pointer = cellObjectSheet.setCellObject(88, value);
        others = AttrUtil.setInt(others, 32719, pointer, false);
    }

    public void setWpCommentTimePointer(int value) {
        others = AttrUtil.setInt(others, 32719, value, false);
    }

    @Override
    public void setWrapTextType(byte value) {
        others = AttrUtil.setInt(others, 16306, value, false);
    }

    @Override
    public void setXY(float x, float y) {
        setXY(x, y, false);
    }

    @Override
    public void setXY(float x, float y, boolean copy) {
        // Moves are ignored while saving and when the position lock equals 1.
        if (isSave()) {
            return;
        }
        if (getPositionLock() == 1) {
            return;
        }
        float oldX = posX;
        float oldY = this.y;

        // Unless copying, the incoming point is taken relative to locationPoint, and that offset
        // is subtracted.
        if ((!copy) && locationPoint != null) {
            posX = (float) (x - locationPoint.getX());
            this.y = (float) (y - locationPoint.getY());
        } else {
            posX = x;
            this.y = y;
        }

        // Data change and bounds-change marking happen only when the position really moved.
        if (oldX != posX || oldY != this.y) {
            changeData(false);
            setShowBoundsChanged(true);
        }
    }

    @Override
    public void setYutong(boolean b) {
        others = AttrUtil.setInt(others, 16381, b ? 1 : 0, false);
    }

    @Override
    public void setisOutline(boolean b) {
        isOutline = b;
    }

    @Override
    public void setresetContentSizeFlag(boolean b) {
        mResetContent = true;
    }

    transient int direction;

    @Override
    public void synchronizePos() {
        BaseShape shape = getShapeByPointer();
        // The object's position and size are saved here and written back at the end, so this call
        // moves only the shape and leaves this object's own geometry as it was.
        float x = posX, y = this.y, w = width, hh = height;
        float tempBasicX = 0;
        float tempBasicY = 0;
        if (locationPoint != null) {
            tempBasicX = (float) locationPoint.getX();
        }
        if (locationPoint != null) {
            tempBasicY = (float) locationPoint.getY();
        }

        float sx = posX, sy = this.y, ex = sx + width, ey = sy + height;

        boolean ishori = isHorizontalFlip();
        boolean isverti = isVerticalFlip();

        Group group = (Group) getGroup();

        java.util.List<ShapeObject> list = new java.util.ArrayList<ShapeObject>();
        list.add(this);

        while (group != null) {//对象所处组的对称状态
            list.add(group);
            group = (Group) group.getGroup();
        }

        int listSize = list.size();
        // Index 0 is this object, whose own flips were read above, so the loop starts at the first
        // enclosing group. A group turned to a diagonal angle has its axes swapped relative to its
        // children, so its horizontal flip toggles the vertical state and its vertical flip
        // toggles the horizontal state.
        for (int i = 1; i < listSize; i++) {
            ShapeObject curObj;

            curObj = list.get(i);

            if (curObj.isHorizontalFlip()) {
                if (ShapeHelper.isDiagonalAngle(getViewRotateAngle(curObj))) {
                    isverti = !isverti;
                } else {
                    ishori = !ishori;
                }
            }

            if (curObj.isVerticalFlip()) {
                if (ShapeHelper.isDiagonalAngle(getViewRotateAngle(curObj))) {
                    ishori = !ishori;
                } else {
                    isverti = !isverti;
                }
            }
        }
        list.clear();
        shape.setHorizonFlip(ishori);
        shape.setVerticalFlip(isverti);

        // Text-attribute types keep their start and end points. For other types, a flipped axis
        // swaps the start and end along that axis: with sx = 10 and width = 50, a horizontal flip
        // gives sx = 60 and ex = 10.
        if (!ShapeTypeUtil.isTextAttrTypeExtended(shapeType, false, false)) {
            if (ishori) {
                sx += width;
                ex -= width;
            }
            if (isverti) {
                sy += height;
                ey -= height;
            }
        }

        float left = sx + tempBasicX;
        float top = sy + tempBasicY;
        float right = ex + tempBasicX;
        float bottom = ey + tempBasicY;

        if (ShapeHelper.isChartShapeType(getShapeType(), true)) {
            float shapeSx = shape.getStartX(), shapeSy = shape.getStartY(), shapeEx = shape.getEndX(), shapeEy = shape
                    .getEndY();
            // When the shape's start lies past its end, the shape is already reversed on that
            // axis, so each end is measured against the opposite edge of the object box.
            if (shapeSx > shapeEx) {
                ex = posX + tempBasicX - shapeEx;
                sx = posX + width + tempBasicX - shapeSx;
            } else {
                ex = posX + width + tempBasicX - shapeEx;
                sx = posX + tempBasicX - shapeSx;
            }
            if (shapeSy > shapeEy) {
                sy = this.y + height + tempBasicY - shapeSy;
                ey = this.y + tempBasicY - shapeEy;
            } else {
                sy = this.y + tempBasicY - shapeSy;
                ey = this.y + height + tempBasicY - shapeEy;
            }
            moveByValue(sx, sy, ex, ey, 2);
        } else if (isOpen && isComposite()) {
            // Open composite objects move their shape directly instead of going through this
            // object's moveByValue.
            shape.moveByValue(left - shape.getStartX(), top - shape.getStartY(), right - shape.getEndX(), bottom - shape.getEndY(), 2);
        } else if (isOpen && shape instanceof Line) {
            ((Line) shape).synchronizePos(left, top, right, bottom);
        } else {
            sx = left - shape.getStartX();
            sy = top - shape.getStartY();
            ex = right - shape.getEndX();
            ey = bottom - shape.getEndY();
            moveByValue(sx, sy, ex, ey, 2);
        }
        // A redraw is requested only when the shape reports a change and a drawer is attached.
        if (shape.isChanged() && drawer != null) {
            drawer.setNeedRedraw(true);
        }

        // 恢复对象原来的位置和大小
        posX = x;
        this.y = y;
        width = w;
        height = hh;
    }

    @Override
    public String toString() {
        // This requires the sheet and the shape pointer to be set, because both are dereferenced
        // without a null check.
        return ("sheet:" + getCellObjectSheet().hashCode() + ";id=") + "" + getObjectID() + ";" +
                "appType=" + getApplicationType() + ";" + "column=" + getColumnNumber() + ";"
                + "hide=" + getHide() + ";"
                + getLocationPoint() + ";"
                + "att "
                + getSharedAttrIndex() + ","
                + getFillAttLib() + ","
                + getLineAttLib() + ","
                + getLineOtherLib() + ","
                + getShadowAttLib() + ","
                + getThreeDAttLib() + ", "
                + getTextAttLib() + ";"
                + getX() + ","
                + getY() + ","
                + getWidth() + ","
                + getHeight() + ","
                + "[" + getStartColumn() + "," + getStartRow() + "," + getEndColumn() + "," + getEndRow() + "];"
                + getStartCellHorScale() + "," + getStartCellVerScale()
                + "," + getEndCellHorScale() + "," + getEndCellVerScale() + ";"
                + getShapeByPointer().getBookName() + "," + getShapeByPointer().getSheetID() + ";"
                + super.toString() + ";" + getName() + "," + getShapeByPointer() + ";"
                + getDataByPointer();
    }

    public void updateLockParam() {
        Rectangle2D.Float rect = getShapeByPointer().getRectBounds();
        float w = rect.c;
        float hh = rect.d;

        // The sign of scale follows the sign of w * hh. When either one is zero, the product is
        // not negative and scale ends up non-negative.
        boolean f = w * hh < 0;
        if (f && scale > 0 || !f && scale < 0) {
            scale = -scale;
        }

        // direction ranges from 0 to 3: add 1 when w is negative and 2 when hh is negative. For
        // example, w = -10 and hh = 5 give direction 1 and a negative scale.
        direction = 0;
        if (w < 0) {
            direction += 1;
        }
        if (hh < 0) {
            direction += 2;
        }
    }

    /**
     * 检查是否需要重新布局
     */
    @Override
    public boolean wantDoLayout() {
        return (recalcState & 1) != 0;
    }

    /**
     * 检查是否需要重新设置边框
     */
    @Override
    public boolean wantRecalTextSize() {
        return (recalcState & 2) != 0;
    }

    /**
     * 检查是否需要重新设置wordart对象大小
     */
    @Override
    public boolean wantResetContentSize() {
        return (recalcState & 4) != 0;
    }
}
