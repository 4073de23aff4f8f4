package emo.graphics.objects;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;

import com.android.java.awt.Color;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.k;
import com.android.java.awt.geom.m;
import com.android.java.awt.geom.n;
import com.android.java.awt.image.e;
import com.android.java.awt.u;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.image.ImageKit;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.info.SheetOptions;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.shapes.BaseShape;
import emo.graphics.wordart.WordArt;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * A shape kept in a cell object sheet, with attributes held in others and in the shared attribute
 * library. All caches are transient, so they start empty after deserialization.
 */
public class SolidObject extends AbstractDoorsObject implements AttributedObject, Enumeration, ShapeObject, CellAttributeSet, Serializable {

    /**
     * 形状的左上角X坐标。
     */
    protected float posX;
    /**
     * 形状左上角的Y坐标
     */
    protected float y;
    /**
     * 形状的宽度
     */
    protected float width;
    /**
     * 形状的高度
     */
    protected float height;
    /**
     * 形状类型
     */
    protected int shapeType;

    /**
     * 形状的状态。
     */
    protected byte state;
    /**
     * 形状对象在单元对象表中的指针。
     */
    protected int shapeColumn;
    /**
     * 是否需要重新计算文本。
     */
    public transient boolean isRecalcText;
    /**
     * 显示边界是否已改变。
     */
    protected transient boolean showBoundsChanged;
    /**
     * 阴影是否已改变。
     */
    protected transient boolean isShadowChanged;

    protected transient m.b_2 showBounds;
    transient e[] shadowImage;

    protected static transient ArrayList list;
    //缓存临时数据
    private transient int tempStartColumn;
    private transient int tempStartRow;
    private transient int tempLineOther;
    private transient int tempShadow;
    private transient int tempThreeD;
    private transient int tempShare;
    private transient int tempText;
    private transient boolean isChangeRC1;
    private transient boolean isChangeRC2;
    private transient boolean recalPoint;

    protected transient Color tempFillColor;

    public transient int dragindex;

    public transient int sharedAttr_text, sharedAttr_shadow, sharedAttr_threeD, sharedAttr_reflection, sharedAttr_shine;

    private transient int sizeChangeCount;

    transient m resultEditorSize;

    /**
     * 阴影图像是否需要重新生成
     */
    transient boolean shadowImageFlag;

    /**
     * 存储单元对象的表
     */
    protected transient DoorsSheet cellObjectSheet;

    /**
     * 共享属性库
     */
    protected transient SharedAttrLib shareLib;

    /**
     * 为true时各属性行号都取共享行。
     */
    private transient boolean isMasterHolder;

    private transient ArrayList<Integer> SmartArtAnimGroupTypeList;

    /**
     * 助理对象。
     */
    protected transient ShapeObject[] assistObjects;

    /**
     * 下属对象。
     */
    protected transient ShapeObject[] employeeObjects;

    @Override
    public int getShapeType() {
        return shapeType;
    }

    /**
     * 返回选中的对象，此处为null。
     *
     * @return
     */
    @Override
    public ShapeObject[] getSelectedObjects() {
        return null;
    }

    /**
     * 获得图形实例。
     *
     * @return
     */
    @Override
    public BaseShape getShapeByPointer() {
        // 26为形状对象所在的列
        BaseShape s = (BaseShape) cellObjectSheet.getCellObject(26,
                shapeColumn);
        if (s != null) {
            s.dragindex = dragindex;
        }
        return s;
    }

    /**
     * 获取形状的矩形边界。
     *
     * @return m.b_2 形状信息
     */
    @Override
    public m.b_2 getRectBounds() {
        return getRectBounds(true);
    }

    /**
     * 获取形状的矩形边界。
     *
     * @param isFinally 为false时把负的宽高转为正值
     * @return m.b_2 形状信息
     */
    @Override
    public m.b_2 getRectBounds(boolean isFinally) {
        refreshData();
        BaseShape shape = getShapeByPointer();
        if (shape == null) {
            return new m.b_2(
                    posX,
                    y,
                    width,
                    height);
        }

        m.b_2 rect = shape.getRectBounds();
        // With isFinally false, a negative width or height is folded into the origin so the
        // rectangle grows rightward and downward. For example, x = 100 and width = -40 become x =
        // 60 and width = 40. The rectangle returned by the shape is changed in place. With
        // isFinally true, negative sizes come back as stored.
        if (isFinally == false && (rect.c < 0 || rect.d < 0)) {
            if (rect.c < 0) {
                rect.a = rect.a + rect.c;
                rect.c = -rect.c;
            }
            if (rect.d < 0) {
                rect.b = rect.b + rect.d;
                rect.d = -rect.d;
            }
        }

        return rect;
    }

    /**
     * 返回起始列号，无效时返回-1。
     *
     * @return int
     */
    @Override
    public int getStartColumn() {

        // The start column is re-read from others only after isChangeRC1 is set. The flag is
        // cleared first, and the cached value is used until it is set again. An invalid value
        // gives -1.
        if (isChangeRC1) {
            isChangeRC1 = false;
            tempStartColumn = AttrUtil.getInt(others, 16004);
        }
        if (!AttrUtil.isValidInt(tempStartColumn)) {
            return -1;
        }
        return tempStartColumn;
    }

    /**
     * 获得右外边距
     *
     * @return
     */
    public float getRightOuterInset() {
        // An invalid inset reads as 0. The other inset and scale getters below do the same.
        float res = AttrUtil.getFloat(others, 16414);
        if (!AttrUtil.isValidFloat(res)) {
            res = 0;
        }
        return res;
    }


    /**
     * 返回起始行号，无效时返回-1。
     *
     * @return int
     */
    @Override
    public int getStartRow() {
        // Same caching as the start column, controlled by isChangeRC2.
        if (isChangeRC2) {
            isChangeRC2 = false;
            tempStartRow = AttrUtil.getInt(others, 16003);
        }
        if (!AttrUtil.isValidInt(tempStartRow)) {
            return -1;
        }
        return tempStartRow;
    }

    /**
     * 获取开始Column的偏移百分比
     *
     * @return float
     */
    @Override
    public float getStartCellHorScale() {
        float res = AttrUtil.getFloat(others, 16005);
        if (!AttrUtil.isValidFloat(res)) {
            res = 0;
        }
        return res;
    }

    /**
     * 获取开始Row的偏移百分比。
     *
     * @return float
     */
    @Override
    public float getStartCellVerScale() {
        float res = AttrUtil.getFloat(others, 16006);
        if (!AttrUtil.isValidFloat(res)) {
            res = 0;
        }
        return res;
    }

    /**
     * 获得阴影库
     */
    @Override
    public int getShadowAttLib() {
        return sharedAttr_shadow;
    }

    /**
     * 阴影属性的行号
     */
    @Override
    public int getShadowAttRow() {
        // A master holder reads every attribute group from one shared row. Otherwise each group
        // has its own row.
        return isMasterHolder ? 201326602 : 268435481;
    }

    /**
     * 获得三维效果库
     */
    @Override
    public int getThreeDAttLib() {
        return sharedAttr_threeD;
    }

    /**
     * 三维效果属性的行号
     */
    @Override
    public int getThreeDAttRow() {
        return isMasterHolder ? 201326602 : 268435480;
    }

    /**
     * 获得反射库
     */
    @Override
    public int getReflectAttLib() {
        return sharedAttr_reflection;
    }

    /**
     * 反射属性的行号
     */
    @Override
    public int getReflectAttRow() {
        return isMasterHolder ? 201326602 : 268435528;
    }

    /**
     * 获得光泽效果库
     */
    @Override
    public int getShineAttLib() {
        return sharedAttr_shine;
    }

    /**
     * 光泽效果属性的行号
     */
    @Override
    public int getShineAttRow() {
        return isMasterHolder ? 201326602 : 268435528;
    }

    /**
     * 获得文本属性库
     */
    @Override
    public int getTextAttLib() {
        return sharedAttr_text;
    }

    /**
     * 文本属性的行号
     */
    @Override
    public int getTextAttRow() {
        return isMasterHolder ? 201326602 : 268435474;
    }

    /**
     * 形状属性的行号
     */
    @Override
    public int getSolidAttRow() {
        return isMasterHolder ? 201326602 : 268435471;
    }

    private transient k[] rotatePoint;

    @Override
    public k[] getRotatePoint() {
        n b2 = ShapeHelper.computeShowBounds(this, 1.0, 1.0, null, false, true);
        double x = b2.getX();
        double y = b2.getY();
        k[] result = ShapeHandleUtil.computeHandlePoints(x, y, x + b2.getWidth(), y + b2.getHeight(), this, null);
        if (ShapeAttributeUtils.isDefaultShapeType(shapeType, true)) {
            // rotatePoint is reused across calls and reallocated only when its length does not fit
            // the shape type. Default shape types get two handle points, all others get four.
            // Callers receive the same array each time, and the next call overwrites it.
            if (rotatePoint == null || rotatePoint.length != 2) rotatePoint = null;
            if (rotatePoint == null) rotatePoint = new k[2];
            for (int i = 0; i < 2; i++) {
                if (rotatePoint[i] == null) rotatePoint[i] = new k.a();
            }
            rotatePoint[0].setLocation(result[0]);
            rotatePoint[1].setLocation(result[1]);
        } else {
            if (rotatePoint == null || rotatePoint.length != 4) rotatePoint = null;
            if (rotatePoint == null) rotatePoint = new k[4];
            for (int i = 0; i < 4; i++) {
                if (rotatePoint[i] == null) rotatePoint[i] = new k.a();
            }
            rotatePoint[0].setLocation(result[0]);
            rotatePoint[1].setLocation(result[1]);
            rotatePoint[2].setLocation(result[2]);
            rotatePoint[3].setLocation(result[3]);
        }
        // The computed handle points go back to the pool only after their coordinates are copied.
        // rotatePoint holds its own k.a instances, so recycling does not affect it.
        for (int i = result.length - 1; i >= 0; i--) {
            if (result[i] != null) ShapeHandleUtil.recyclePoint(result[i]);
        }
        return rotatePoint;
    }

    /**
     * 获取形状属性中的旋转角，无效时返回0。
     *
     * @return
     */
    @Override
    public float getRotateAngle() {
        // An invalid stored angle reads as 0.
        float an = shareLib.getFloatValue(getSolidAttRow(), getSharedAttrIndex(), -457);
        if (AttrUtil.isValidFloat(an)) {
            return an;
        } else {
            return 0;
        }
    }

    public int getSizeLock() {
        // An invalid lock value reads as 0.
        int value = shareLib.getIntValue(getSolidAttRow(), getSharedAttrIndex(), -414);
        if (AttrUtil.isValidInt(value)) {
            return value;
        } else {
            return 0;
        }
    }

    /**
     * 返回纵向对齐的类型，未设置时取默认值并保存。
     *
     * @return
     */
    @Override
    public byte getVerAlignTo() {
        // Reading a missing value fills it from SheetOptions.getFontCode() and writes it back, so
        // this getter can change the object. The value is narrowed to a byte.
        int value = AttrUtil.getInt(others, 16300);
        if (!AttrUtil.isValidInt(value)) {
            value = SheetOptions.getFontCode();
            setVerAlignTo((byte) value);
            return (byte) value;
        }
        return (byte) value;
    }

    /**
     * 获得文本区域的实际形状，考虑旋转角度及文字方向。
     *
     * @param isToNameSpace 是否直接返回旋转后的形状
     * @return u 文本区域的形状
     */
    @Override
    public u getRealTextSize(boolean isToNameSpace) {
        // Returns null when there is no editor. The text size rectangle may be repositioned in
        // place before it is returned.
        ShapeEditor ed = getDataByPointer();
        if (ed == null) {
            return null;
        }
        m size;
        if (ShapeHelper.isSpecialShape(this)) {
            size = ShapeHandleUtil.getTextBounds(this, 1.0, 1.0, null);
        } else {
            size = getShapeByPointer().getTextSize();
        }
        boolean isEditing = ed.isEditing();
        // 内容类型7为文本编辑器
        boolean isEditor = ed.getContentType() == 7;
        boolean hasContent = isEditor ? (!isEditing && TextAttrUtil.hasTextAttr(shareLib, getTextAttRow(), getTextAttLib())) : !isEditing;
        float angle = getTotalAngle();
        // && binds tighter than ||, so this branch covers two cases: a text editor on a rotated
        // shape, or non-text content that is being edited. For non-text content, hasContent is
        // !isEditing, so it is always false here.
        if (isEditor && angle != 0 || !isEditor && isEditing) {
            if (hasContent) {
                // 计算真实坐标变换
                k to = getFinalCenterPoint(1, 1, null);
                AffineTransform at = ShapeHelper.obtainTransform();
                double radian = Math.PI * angle / 180.0;
                if (isToNameSpace && hasContent) {
                    if (ed.getContentType() == 7) {
                        int direction = TextAttrUtil.getTextDirection(getShareAttLib(), getTextAttRow(), getTextAttLib());
                        // Directions 1 to 3 add a quarter, half or three-quarter turn. A flip
                        // value of 1 or more adds another half turn when placing the box centre.
                        if (direction >= 1 && direction <= 3) {
                            at.setToRotation(radian, to.getX(), to.getY());
                            u rotated = at.createTransformedShape(size);
                            n rotatedBounds = rotated.getBounds2D();
                            at.setToRotation(-radian, rotatedBounds.getCenterX(), rotatedBounds.getCenterY());
                            m r1 = at.createTransformedShape(rotated).getBounds2D();
                            double positive;
                            if (direction == 1) {
                                positive = Math.PI / 2;
                            } else if (direction == 2) {
                                positive = Math.PI;
                            } else {
                                positive = 3 * Math.PI / 2;
                            }
                            at.setToRotation(getFlip() >= 1 ? positive + Math.PI : positive, to.getX(), to.getY());
                            double[] bc = new double[]{r1.getCenterX(), r1.getCenterY()};
                            at.transform(bc, 0, bc, 0, 1);

                            double w = r1.getWidth(), h = r1.getHeight();
                            r1.setFrame(bc[0] - w / 2.0, bc[1] - h / 2.0, w, h);

                            if (direction == 1) {
                                angle += 90;
                            } else if (direction == 2) {
                                angle += 180;
                            } else if (direction == 3) {
                                angle += 270;
                            }
                            // The final turn adds the direction offset to the total angle. For
                            // example, 30 degrees with direction 1 gives 120 degrees, applied
                            // about the re-centred box.
                            at.setToRotation(angle * Math.PI / 180.0, r1.getCenterX(), r1.getCenterY());
                            return at.createTransformedShape(r1);
                        }
                    }
                }
                // If isToNameSpace is true, the rotated outline is returned as is. Otherwise the
                // outline is turned back by -radian about the centre of its own bounds. The result
                // has the same size and orientation as the text box, but its centre sits where
                // rotation about the shape centre put it.
                at.setToRotation(radian, to.getX(), to.getY());
                u rotated = at.createTransformedShape(size);
                if (isToNameSpace) {
                    return rotated;
                }
                n r1 = rotated.getBounds2D();
                at.setToRotation(-radian, r1.getCenterX(), r1.getCenterY());
                return at.createTransformedShape(rotated);
            } else if (!isEditor) {
                k to = getFinalCenterPoint(1, 1, null);
                // The box is moved so its centre matches the final centre point. For example, a
                // box centred at (50, 50) with the centre point at (80, 70) moves by (+30, +20).
                size.setFrame(size.getX() + to.getX() - size.getCenterX(), size.getY() + to.getY() - size.getCenterY(), size.getWidth(), size.getHeight());
            }
        } else if (angle != 0) {
            // All other rotated cases are re-centred in the same way, then rotated about the box's
            // own centre.
            k to = getFinalCenterPoint(1, 1, null);
            size.setFrame(size.getX() + to.getX() - size.getCenterX(), size.getY() + to.getY() - size.getCenterY(), size.getWidth(), size.getHeight());
            AffineTransform at = ShapeHelper.obtainTransform();
            double radian = Math.PI * angle / 180.0;
            at.setToRotation(radian, size.getCenterX(), size.getCenterY());
            return at.createTransformedShape(size);
        }
        return size;
    }

    /**
     * 文本框的高度
     *
     * @return float
     */
    @Override
    public float getTextHeight() {
        // The raw stored value is returned with no validity check. getTextWidth, getTextX and
        // getTextY do the same.
        return AttrUtil.getFloat(others, 16315);
    }

    /**
     * 文本框的宽度
     *
     * @return
     */
    @Override
    public float getTextWidth() {
        return AttrUtil.getFloat(others, 16314);
    }

    /**
     * 文本框相对于形状的坐标
     *
     * @return
     */
    public float getTextX() {
        return AttrUtil.getFloat(others, 16312);
    }

    /**
     * 文本框相对于形状的坐标
     *
     * @return
     */
    public float getTextY() {
        return AttrUtil.getFloat(others, 16313);
    }

    /**
     * 返回文本的完整区域，未设置时取getTextSize()
     *
     * @return
     */
    @Override
    public m getTextFullSize() {
        // The full text area falls back to the current text size until textFullSize is set.
        return textFullSize == null ? getTextSize() : textFullSize;
    }

    private transient m textFullSize;

    protected transient m textBounds;

    /**
     * 获取文本区域，按角度范围做旋转处理。
     *
     * @return
     */
    @Override
    public m getTextSize() {
        // Invalid text bounds clear textBounds and fall back to the default size. resultEditorSize
        // is reused, so every caller gets the same instance.
        if (!isTextBoundsAvlid()) {
            textBounds = null;
            return getDefaultTextSize();
        }
        if (resultEditorSize == null) {
            resultEditorSize = new m.a();
        }

        int rotAngle = getAngleRange();
        if (rotAngle == 0) {
            // textBounds is relative to the shape. For example, (5, 10) on a shape at (100, 200)
            // gives (105, 210).
            resultEditorSize.setFrame(textBounds.getX() + getX(), textBounds.getY() + getY(),
                    textBounds.getWidth(), textBounds.getHeight());
        } else {
            resultEditorSize.setFrame(textBounds.getX(), textBounds.getY(), textBounds.getWidth(), textBounds.getHeight());
            resultEditorSize.setFrame(resultEditorSize.getX() + getX(), resultEditorSize.getY() + getY(),
                    resultEditorSize.getWidth(), resultEditorSize.getHeight());
            // A non-zero angle range changes the offset box further according to that range.
            changeTextSize(resultEditorSize,false,rotAngle);
        }
        return resultEditorSize;
    }
    public boolean getRecalPoint() {
        return recalPoint;
    }

    @Override
    public boolean getRecalcText() {
        return isRecalcText;
    }

    /**
     * 获取阴影图像，尺寸变化时重新生成。
     *
     * @param bounds 原图像
     * @return 阴影图像
     */
    @Override
    public e[] getShadowImage(e bounds, Color value1, Color value2) {
        e[] reference = null;
        // The cache is checked only against the image size, and only when the first cached image
        // is not null. A change of colour alone does not rebuild the shadow unless shadowImageFlag
        // was set.
        if (shadowImage == null || (shadowImage[0] != null &&
                (shadowImage[0].getWidth() != bounds.getWidth() || shadowImage[0].getHeight() != bounds.getHeight()))) {
            // The flag is cleared before rebuilding, so each request rebuilds at most once.
            shadowImageFlag = true;
        }
        if (shadowImageFlag) {
            shadowImageFlag = false;
            reference = (shadowImage != null ? ImageKit.getShadowImage(bounds,
                    shadowImage[0], value1, shadowImage[1], value2) :
                    ImageKit.getShadowImage(bounds, (e) null,
                            value1, (e) null, value2));
            shadowImage = reference;
        } else {
            reference = shadowImage;
        }

        return reference;
    }

    /**
     * 获取显示用的文本，包含名称及内容。
     *
     * @return 显示文本
     */
    @Override
    public String getShowText() {
        String s = null;
        s = getName();
        // A default name gets the object ID appended.
        if (getIsDefaultName()) {
            s = s + " " + getObjectID();
        }
        // Object type 2 assumes the shape is a WordArt. The chart-data branch assumes the editor
        // is a TextObjectEditor. A null text adds only the ": " separator.
        if (getObjectType() == 2) {
            //wordart 特殊处理
            s += ": ";
            s += ((WordArt) getShapeByPointer()).getText();
        } else if (ShapeHelper.hasChartData(this) && hasContent()) {
            TextObjectEditor textObjEditor = (TextObjectEditor) getDataByPointer();
            long startIndex = textObjEditor.getStartOffset();
            long endIndex = textObjEditor.getEndOffset();
            s += ": ";
            String text = textObjEditor.getTextString(startIndex, endIndex);
            if (text != null) {
                s += text;
            }
        }
        return s;
    }

    /**
     * 获取保存的形状名称，没有时返回空串。
     *
     * @return 名称
     */
    public String getShapeName(){
        int namePointer = AttrUtil.getInt(others, 32646);
        // Shape names are kept in column 24 of the cell object sheet. An invalid pointer gives an
        // empty string.
        return AttrUtil.isValidInt(namePointer) ? (String) cellObjectSheet.getCellObject(24, namePointer) : "";
    }

    @Override
    public float getTotalAngle() {
        float rotateAngle = getViewRotateAngle();
        // The angle is the shape's own view angle plus that of every enclosing group. Java's %
        // keeps the sign, so the result lies strictly between -360 and 360. For example, 200 + 200
        // gives 40, and -30 + -350 gives -20.
        Group g = (Group) getGroup();
        while (g != null) {
            rotateAngle += g.getViewRotateAngle();
            g = (Group) g.getGroup();
        }
        return rotateAngle % 360;
    }

    /**
     * 获取SmartArt框的类型
     *
     * @return
     */
    @Override
    public int getSmartArt_Type() {
        int st = AttrUtil.getInt(others, 16437);
        if (!AttrUtil.isValidInt(st)) {
            st = -1;
        }
        return st;
    }

    @Override
    public int getSmartArt_NodeType() {

        int st = AttrUtil.getInt(others, 16562);
        if (!AttrUtil.isValidInt(st)) {
            st = -1;
        }
        return st;
    }

    @Override
    public int getSmartArt_ColorType() {

        int sat = AttrUtil.getInt(others, 16563);
        if (!AttrUtil.isValidInt(sat)) {
            sat = -1;
        }
        return sat;
    }

    @Override
    public int getSmartArt_Style() {

        int ss = AttrUtil.getInt(others, 16564);
        if (!AttrUtil.isValidInt(ss)) {
            ss = -1;
        }
        return ss;
    }

    @Override
    public float getSmartArt_MaxFontSize() {
        return maxFontSize;
    }

    private transient float maxFontSize;

    private transient Color
            smartart_borderColor, smartart_fillColor,
            smartart_fontColor;

    @Override
    public Color getSmartArt_BorderColor() {
        return smartart_borderColor;
    }

    @Override
    public Color getSmartArt_FillColor() {
        return smartart_fillColor;
    }

    @Override
    public Color getSmartArt_FontColor() {
        return smartart_fontColor;
    }

    @Override
    public double getSmartArt_borderWidth() {
        return borderWidth;
    }

    private transient double borderWidth;

    public byte[] getSealInfos() {
        int pointer = AttrUtil.getInt(others,32705);
        return (byte[])cellObjectSheet.getCellObject(94,pointer);
    }

    public boolean getShadowChanged() {
        return this.isShadowChanged;
    }

    @Override
    public int getSizeChangeCount() {
        return sizeChangeCount;
    }

    public int getSubPointer() {
        return AttrUtil.getInt(others, 32722);
    }

    @Override
    public int[] getSubByPointer() {
        int pointer = getSubPointer();
        return (int[]) cellObjectSheet.getCellObject(38, pointer);
    }

    @Override
    public int getRegroupIDPointer() {
        return AttrUtil.getInt(others, 32721);
    }

    @Override
    public int[] getRegroupIDByPointer() {
        int pointer = getRegroupIDPointer();
        return (int[]) cellObjectSheet.getCellObject(27, pointer);
    }

    public int getTempLineOther() {
        return tempLineOther;
    }

    public int getTempShadow() {
        return tempShadow;
    }

    public int getTempThreeD() {
        return tempThreeD;
    }

    public int getTempShare() {
        return tempShare;
    }

    public int getTempText() {
        return tempText;
    }

    public Color getTempFillColor() {
        return tempFillColor;
    }

    @Override
    public ShapeObject getTargetObject() {
        int pointer = AttrUtil.getInt(others, 16445);
        if (AttrUtil.isValidInt(pointer)) {
            return (ShapeObject) cellObjectSheet.getCellObject(49, pointer);
        } else {
            return null;
        }
    }

    public float getTopOuterInset() {
        float res = AttrUtil.getFloat(others, 16415);
        if (!AttrUtil.isValidFloat(res)) {
            res = 0;
        }
        return res;
    }

    @Override
    public int getShapePointer() {
        return shapeColumn;
    }

    @Override
    public SharedAttrLib getShareAttLib() {
        return shareLib;
    }

    @Override
    public m.b_2 getShowBounds() {
        return getShowBounds(1);
    }

    /**
     * 获取显示边界，对象类型10时加入箭头形状的边界。
     *
     * @param type 显示类型
     * @return 显示边界
     */
    @Override
    public m.b_2 getShowBounds(int type) {
        // Object type 10 adds the arrow outline to the cached showBounds. A hidden object returns
        // the last cached bounds unless type is 3. The return value of getObjectShowBounds is not
        // used on this path.
        if (getObjectType() == 10) {
            if (showBounds == null) {
                showBounds = new m.b_2();
            }
            if (!isVisible() && type != 3) {
                return showBounds;
            }
            showBoundsChanged = true;
            getObjectShowBounds(type);
            showBounds.add(getArrowShape(1.0, 1.0, ShapeHelper.defaultPoint).getBounds());
            return showBounds;
        }
        return getObjectShowBounds(type);
    }

    /**
     * 获取SmartArt动画分组类型，越界或没有时返回-1。
     *
     * @param index
     * @return
     */
    public int getSmartArtAnimGroupType(int index) {
        ArrayList<Integer> types = SmartArtAnimGroupTypeList;
        if (types == null) {
            return -1;
        }
        // An index outside the list, or a missing list, gives -1.
        if (index >= 0 && index < types.size()) {
            return SmartArtAnimGroupTypeList.get(index).intValue();
        }
        return -1;
    }

    public ArrayList<Integer> getSmartArtAnimGroupTypeList() {
        return SmartArtAnimGroupTypeList;
    }

    @Override
    public byte getState() {
        return state;
    }

    @Override
    public Object getSurroundPointsXByPointer() {
        int pointer = getSurroundPointsXPointer();
        return cellObjectSheet.getCellObject(34, pointer);
    }

    public int getSurroundPointsXPointer() {
        return AttrUtil.getInt(others, 32723);
    }

    public Object getSurroundPointsYByPointer() {
        int pointer = getSurroundPointsYPointer();
        return cellObjectSheet.getCellObject(34, pointer);
    }

    public int getSurroundPointsYPointer() {
        return AttrUtil.getInt(others, 32724);
    }

    /**
     * 获取自身及所有助理、下属对象合并后的边界。
     *
     * @return
     */
    @Override
    public m.b_2 getTreeBounds() {
        // Starts from the normalised rectangle and unites it with each assistant and employee
        // subtree, recursively. The counts must not exceed the lengths of the arrays.
        m.b_2 rect = getRectBounds(false);
        int assistCount = getAssistCount();
        for (int i = 0; i < assistCount; i++) {
            rect.add(assistObjects[i].getTreeBounds());
        }
        int employeeCount = getEmployeeCount();
        for (int i = 0; i < employeeCount; i++) {
            rect.add(employeeObjects[i].getTreeBounds());
        }
        return rect;
    }

    /**
     * 获取共享属性库中的指定属性值，无效时返回0。
     *
     * @param id 属性号
     * @return
     */
    public int getValue(int id) {
        // Reads from the row of getAttrType(). An invalid value reads as 0.
        int value = getShareAttLib().getIntValue(getAttrType(), getSharedAttrIndex(), id);
        return !AttrUtil.isValidInt(value) ? 0 : value;
    }

}
