/*
 * Applies attribute indexes recorded in one DoorsSheet row to a selection of shapes. Each group
 * (shape, fill, line, secondary line, shadow, 3-D, text, picture, word art) is merged into the
 * shape's own index in the sheet parent's SharedAttrLib, while arrows, cell position, reflect and
 * shine are set directly. The class also builds arrays of default attribute indexes, classifies
 * shape and object type numbers by fixed ranges, and numbers document field names through a
 * WPShapeMediator counter. The fill helpers chain fillShape to fillShapeWithFlag to
 * fillShapeSafely, which decides from resetAlpha, the paint's alpha and the composite whether to
 * fill at all. fillArea can mirror that fill vertically.
 */
package emo.graphics.objects;

import app.editor.EditorController;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;

import com.android.java.awt.AlphaComposite;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;

import emo.commonkit.font.GraphicsContext;
import emo.commonkit.FillPaintKit;
import emo.commonobj.Picture;
import emo.commonpg.PGRenderUtils;
import emo.doors.SharedAttrLib;
import emo.doors.DoorsSheet;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.function.WordArtFormat;
import emo.graphics.shapes.BaseShape;
import emo.graphics.wordart.WordArt;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.graphics.attr.CharAttrHelper;
import emo.commonkit.AttributeChecker;
import emo.commonkit.ShapeHelper;
import app.solid.SolidLinkUtils;

import java.util.Vector;

/**
 * 涉及属性的一些工具
 */
public class ShapeAttributeUtils {

    /**
     * 把 sheet 第 row 行从 col 列起记录的各项属性索引应用到形状上，值为 -1 的项不处理
     */
    public static void applyAttributes(EditorController ctrl,
                                       ShapeObject[] shp, DoorsSheet sheet,
                                       int row, int col) {
        // Columns col through col+16 each hold an Integer or null. Null is read as -1, which makes
        // the matching step below skip that attribute. Any non-null cell is cast to Integer, so
        // another type there throws.
        int shapeAttrIndex = sheet.getDoorsUnit(row, col) != null ? ((Integer) sheet
                .getDoorsUnit(row, col)).intValue()
                : -1;
        int fillAttrIndex = sheet.getDoorsUnit(row, col + 1) != null ? ((Integer) sheet
                .getDoorsUnit(row, col + 1)).intValue()
                : -1;
        int lineAttrIndex = sheet.getDoorsUnit(row, col + 2) != null ? ((Integer) sheet
                .getDoorsUnit(row, col + 2)).intValue()
                : -1;
        int lineOtherAttrIndex = sheet.getDoorsUnit(row, col + 3) != null ? ((Integer) sheet
                .getDoorsUnit(row, col + 3)).intValue()
                : -1;
        int shadowAttrIndex = sheet.getDoorsUnit(row, col + 4) != null ? ((Integer) sheet
                .getDoorsUnit(row, col + 4)).intValue()
                : -1;
        int threeDAttrIndex = sheet.getDoorsUnit(row, col + 5) != null ? ((Integer) sheet
                .getDoorsUnit(row, col + 5)).intValue()
                : -1;
        int textAttrIndex = sheet.getDoorsUnit(row, col + 6) != null ? ((Integer) sheet
                .getDoorsUnit(row, col + 6)).intValue()
                : -1;
        int pictureAttrIndex = sheet.getDoorsUnit(row, col + 7) != null ? ((Integer) sheet
                .getDoorsUnit(row, col + 7)).intValue()
                : -1;
        int wordArtAttrIndex = sheet.getDoorsUnit(row, col + 8) != null ? ((Integer) sheet
                .getDoorsUnit(row, col + 8)).intValue()
                : -1;
        // Columns col+9 to col+12 are not attribute indexes: they carry the begin and end arrow
        // sizes and styles, passed straight to the base shape. col+13 carries a cell position.
        int beginLineSize = sheet.getDoorsUnit(row, col + 9) != null ? ((Integer) sheet
                .getDoorsUnit(row, col + 9)).intValue()
                : -1;
        int beginLineType = sheet.getDoorsUnit(row, col + 10) != null ? ((Integer) sheet
                .getDoorsUnit(row, col + 10)).intValue()
                : -1;
        int endLineSize = sheet.getDoorsUnit(row, col + 11) != null ? ((Integer) sheet
                .getDoorsUnit(row, col + 11)).intValue()
                : -1;
        int endLineType = sheet.getDoorsUnit(row, col + 12) != null ? ((Integer) sheet
                .getDoorsUnit(row, col + 12)).intValue()
                : -1;
        int cellPosition = sheet.getDoorsUnit(row, col + 13) != null ? ((Integer) sheet
                .getDoorsUnit(row, col + 13)).intValue()
                : -1;
        // The reflect and shine values are later stored on the shape as they are, with no merge
        // against the shape's current index.
        int reflectAttrIndex = sheet.getDoorsUnit(row, col + 15) != null ? ((Integer) sheet
                .getDoorsUnit(row, col + 15)).intValue()
                : -1;
        int shineAttrIndex = sheet.getDoorsUnit(row, col + 16) != null ? ((Integer) sheet
                .getDoorsUnit(row, col + 16)).intValue()
                : -1;

        SharedAttrLib lib = sheet.getParent().getSharedAttrLib();
        // The selection is expanded through ShapeHelper before the loop. A null result leaves
        // length_3 at 0, so no shape is touched.
        ShapeObject[] shapes = ShapeHelper.expandObjects(shp);
        // Without a flag in column col+20 the method returns before any shape changes, even when
        // the other columns hold indexes.
        if (sheet.getDoorsUnit(row, col + 20) == null) {
            return;
        }
        // A flag of 1 makes every merge below use the single type 201326602. Otherwise each group
        // uses its own type, such as 268435479 for fill or 268435483 for line.
        boolean customer = ((Integer) sheet.getDoorsUnit(row, col + 20))
                .intValue() == 1;
        int length_3 = 0;
        if (shapes != null) {
            length_3 = shapes.length;
        }
        // 需要重新布局的文本先收集起来，最后统一布局
        Vector<TextObjectEditor> datalist = null;
        for (int l = 0; l < length_3; l++) {
            ShapeObject mainShape_ = shapes[l];

            // Rotation, both locks and both flips are captured before the shape-attribute merge
            // and written back right after it. The shape therefore keeps the values it had on
            // entry, whatever the merged shared attributes contain.
            float rotate = mainShape_.getRotateAngle();
            int contentLock = mainShape_.getContentLock();
            int posLock = mainShape_.getPositionLock();
            boolean hFlip = mainShape_.isHorizontalFlip();
            boolean vFlip = mainShape_.isVerticalFlip();

            // 形状的共享属性
            if (shapeAttrIndex != -1) {
                // mergeAttr receives the row, the shape's current index as base, the type and the
                // source index. The index it returns replaces the shape's shared index.
                mainShape_.setShareAttLib(lib.mergeAttr(mainShape_
                        .getSolidAttRow(), mainShape_.getSharedAttrIndex(),
                        customer ? 201326602 : 268435471,
                        shapeAttrIndex));
            }
            // 恢复合并属性前的旋转、锁定和翻转状态
            mainShape_.setRotateAngle(rotate);
            mainShape_.setContentLock(contentLock);
            mainShape_.setPositionLock(posLock);
            mainShape_.setHorizontalFlip(hFlip);
            mainShape_.setVerticalFlip(vFlip);

            // fillAttrIndex
            if (fillAttrIndex != -1) {
                // 设置填充
                int type = customer ? 201326602
                        : 268435479;
                int fillAttrIndex_ = lib.mergeAttr(mainShape_
                        .getFillAttRow(), mainShape_
                        .getFillAttLib(), type, fillAttrIndex);
                // The extra step runs only when the source fill index gives a stop-gradient type
                // of -1 while the shape's pre-merge fill index does not. At this point the shape
                // still holds its old fill index, because setFillAttLib comes later. When it
                // applies, a temporary key set with six keys removed is committed onto the merged
                // index, and the committed index is stored.
                if (FillPaintKit.getStopGradientType(lib,
                        mainShape_.getFillAttRow(),
                        fillAttrIndex) == -1
                        && FillPaintKit
                        .getStopGradientType(lib, mainShape_
                                        .getFillAttRow(),
                                mainShape_.getFillAttLib()) != -1) {
                    // 新索引没有填充颜色、原索引有时，对这组属性键另作处理
                    int tmpIndex = lib
                            .createKeySet(6);
                    lib.removeKey(tmpIndex,
                            -529);
                    lib.removeKey(tmpIndex,
                            173);
                    lib.removeKey(tmpIndex,
                            -531);
                    lib.removeKey(tmpIndex,
                            -530);
                    lib.removeKey(tmpIndex,
                            112);
                    lib.removeKey(tmpIndex,
                            99);
                    fillAttrIndex_ = lib
                            .commit(tmpIndex,
                                    type,
                                    fillAttrIndex_);
                }
                // The new index is stored before the shape's fill info is invalidated, so the
                // invalidation follows the updated index.
                mainShape_.setFillAttLib(fillAttrIndex_);
                mainShape_.getFillInfo().invalidate();
            }
            // 线型
            if (lineAttrIndex != -1) {
                mainShape_.setLineAttLib(lib.mergeAttr(mainShape_
                        .getLineAttRow(), mainShape_.getLineAttLib(),
                        customer ? 201326602
                                : 268435483,
                        lineAttrIndex));
                // The base shape's arrows are flagged as changed whenever line attributes were
                // merged.
                BaseShape shpe = mainShape_.getShapeByPointer();
                shpe.setArrowChange();
            }
            // lineOtherAttrIndex
            if (lineOtherAttrIndex != -1) {

                // 设置辅助线线型
                int type = customer ? 201326602
                        : 268435479;
                // Secondary line attributes are merged under the fill row and the fill type, not a
                // line type. They go through the same six-key step as the fill, then are stored
                // with setLineOtherLib, and the line info is invalidated.
                int fillAttrIndex_ = lib.mergeAttr(mainShape_
                        .getFillAttRow(), mainShape_
                        .getLineOtherLib(), type,
                        lineOtherAttrIndex);
                if (FillPaintKit.getStopGradientType(lib,
                        mainShape_.getFillAttRow(),
                        lineOtherAttrIndex) == -1
                        && FillPaintKit
                        .getStopGradientType(lib, mainShape_
                                        .getFillAttRow(),
                                mainShape_.getLineOtherLib()) != -1) {
                    // 新索引没有填充颜色、原索引有时，对这组属性键另作处理
                    int tmpIndex = lib
                            .createKeySet(6);
                    lib.removeKey(tmpIndex,
                            -529);
                    lib.removeKey(tmpIndex,
                            173);
                    lib.removeKey(tmpIndex,
                            -531);
                    lib.removeKey(tmpIndex,
                            -530);
                    lib.removeKey(tmpIndex,
                            112);
                    lib.removeKey(tmpIndex,
                            99);
                    fillAttrIndex_ = lib
                            .commit(tmpIndex,
                                    type,
                                    fillAttrIndex_);
                }
                mainShape_
                        .setLineOtherLib(fillAttrIndex_);
                mainShape_.getLineInfo().invalidate();
            }
            // 阴影
            if (shadowAttrIndex != -1) {
                int type = customer ? 201326602
                        : 268435481;
                // If the incoming shadow is enabled and the shape currently has 3-D on, 3-D is
                // switched off first. The 3-D branch below does the reverse, so one application
                // never leaves both turned on by this method.
                if (CharAttrHelper
                        .isShadowEnabled(lib, type, shadowAttrIndex)) {
                    if (AttributeChecker.isThreeDOn(lib,
                            mainShape_.getThreeDAttRow(), mainShape_
                                    .getThreeDAttLib())) {
                        mainShape_
                                .setThreeDAttLib(AttributeChecker
                                        .setThreeDOn(lib,
                                                mainShape_
                                                        .getThreeDAttRow(),
                                                mainShape_
                                                        .getThreeDAttLib(),
                                                false));
                    }
                }
                // These values are read from the source index before the merge. Each is then
                // written onto the merged index in turn.
                int dx = CharAttrHelper
                        .getShadowDx(lib, type,
                                shadowAttrIndex);
                float dy = CharAttrHelper
                        .getPadding(lib, type,
                                shadowAttrIndex);
                float zoomx = CharAttrHelper
                        .getPitch(lib, type,
                                shadowAttrIndex);
                float zoomy = CharAttrHelper
                        .getTilt(lib, type,
                                shadowAttrIndex);
                float angle = CharAttrHelper
                        .getPadding(lib, type,
                                shadowAttrIndex);
                Color color = CharAttrHelper
                        .getCharColor(lib, type,
                                shadowAttrIndex);
                mainShape_.setShadowAttLib(lib.mergeAttr(
                        mainShape_.getShadowAttRow(), mainShape_
                                .getShadowAttLib(), type,
                        shadowAttrIndex));
                // Each setter is given the shape's current index and returns a new one, which is
                // stored before the next call reads it. The order of these calls therefore decides
                // which index each builds on.
                mainShape_.setShadowAttLib(CharAttrHelper
                        .setGutter(lib, mainShape_
                                        .getShadowAttRow(),
                                mainShape_.getShadowAttLib(), dx));
                mainShape_.setShadowAttLib(CharAttrHelper
                        .setPadding(lib, mainShape_
                                        .getShadowAttRow(),
                                mainShape_.getShadowAttLib(), dy));
                mainShape_.setShadowAttLib(CharAttrHelper
                        .setPitch(lib, mainShape_
                                        .getShadowAttRow(),
                                mainShape_.getShadowAttLib(), zoomx));
                mainShape_.setShadowAttLib(CharAttrHelper
                        .setTilt(lib, mainShape_
                                        .getShadowAttRow(),
                                mainShape_.getShadowAttLib(), zoomy));
                mainShape_.setShadowAttLib(CharAttrHelper
                        .setShadowAngle(lib, mainShape_
                                        .getShadowAttRow(),
                                mainShape_.getShadowAttLib(), angle));
                mainShape_.setShadowAttLib(CharAttrHelper
                        .setColorAttr(lib, mainShape_
                                        .getShadowAttRow(),
                                mainShape_.getShadowAttLib(), color));
            }
            // 三维
            if (threeDAttrIndex != -1) {
                int type = customer ? 201326602
                        : 268435480;
                // If the incoming 3-D is on and the shape's shadow is visible, the shadow is
                // hidden before the 3-D merge.
                if (AttributeChecker.isThreeDOn(lib,
                        type, threeDAttrIndex)) {
                    if (CharAttrHelper.isShadowEnabled(
                            lib,
                            mainShape_.getShadowAttRow(),
                            mainShape_.getShadowAttLib())) {
                        mainShape_
                                .setShadowAttLib(CharAttrHelper
                                        .setShadowVisible(
                                                lib,
                                                mainShape_
                                                        .getShadowAttRow(),
                                                mainShape_
                                                        .getShadowAttLib(),
                                                false));
                    }
                }

                mainShape_
                        .setThreeDAttLib(lib.mergeAttr(
                                mainShape_
                                        .getThreeDAttRow(),
                                mainShape_
                                        .getThreeDAttLib(),
                                type,
                                threeDAttrIndex));
                // When the source index has no 3-D coordinates, the merged index has its
                // coordinates set to null rather than keeping the shape's earlier ones.
                if (AttributeChecker.get3DCoordinates(lib,
                        type, threeDAttrIndex) == null) {
                    mainShape_.setThreeDAttLib(AttributeChecker.set3DCoordinates(lib,
                            mainShape_.getThreeDAttRow(),
                            mainShape_.getThreeDAttLib(), null));
                }
            }

            // The shape's data object is fetched once and used by both the text and the picture
            // steps.
            Object data_ = mainShape_.getDataByPointer();
            // textAttrIndex
            if (textAttrIndex != -1) {
                mainShape_.setTextAttLib(lib.mergeAttr(mainShape_
                        .getTextAttRow(), mainShape_
                        .getTextAttLib(), customer ? 201326602
                        : 268435474,
                        textAttrIndex));
                if (data_ != null && data_ instanceof TextObjectEditor) {
                    // 文本属性改变后需要重新布局
                    if (mainShape_.getApplicationType() == 1
                            && ShapeHelper.isTextBox(mainShape_)) {
                        if (datalist == null) {
                            datalist = new Vector<>();
                        }
                        ((TextObjectEditor) data_).dolayout(false);

                        // 收集链接中首个形状的文本对象，不重复添加
                        final ShapeObject sourceShape = SolidLinkUtils.getFirstSolidInLink(mainShape_);
                        TextObjectEditor textObjectEditor = (TextObjectEditor) sourceShape.getDataByPointer();
                        if (!datalist.contains(textObjectEditor))
                            datalist.add(textObjectEditor);
                    } else {
                        ((TextObjectEditor) data_).dolayout();
                    }
                }
            }
            // pictureAttrIndex
            if (pictureAttrIndex != -1) {
                if (data_ instanceof Picture) {
                    int picAttribAttrIndex;
                    // Any non-zero index is merged with both the row and the type set to
                    // 268435475, using the picture's own index as base. Zero resets the index
                    // directly.
                    if (pictureAttrIndex != 0) {
                        int picAttribRow = 268435475;
                        picAttribAttrIndex = lib
                                .mergeAttr(
                                        picAttribRow,
                                        ((Picture) data_)
                                                .getSharedAttrIndex(),
                                        picAttribRow, pictureAttrIndex);
                    } else {
                        // 去除自定的picture属性后成为原始的图形属性。
                        picAttribAttrIndex = 0;
                    }
                    ((Picture) data_)
                            .setSharedAttrIndex(picAttribAttrIndex);
                }
            }
            // wordArtAttrIndex
            BaseShape bs_ = mainShape_.getShapeByPointer();
            if (bs_ instanceof WordArt && wordArtAttrIndex != -1) {
                WordArt wordArt_ = (WordArt) bs_;
                // Mode and orientation are captured before the word-art merge, and the mode is
                // re-applied with false afterwards. If the merge changed orientation, the old
                // orientation is set back and createErectEdit runs for this shape with the
                // restored value.
                int formatType_ = wordArt_.getWordArtMode();
                int orientation_ = wordArt_.getIntWordArtIsErect();
                wordArt_.setSharedAttrIndex(mainShape_.getShareAttLib(), lib.mergeAttr(
                        268435476,
                        wordArt_.getSharedAttrIndex(),
                        268435476, wordArtAttrIndex),
                        mainShape_.getCellObjectSheet().getID(), mainShape_.getCellObjectSheet().getID());
                wordArt_.setWordArtMode(formatType_, false);
                if (orientation_ != wordArt_.getIntWordArtIsErect()) {
                    wordArt_.setWordArtIsErect(orientation_ == 1);
                    WordArtFormat
                            .createErectEdit(ctrl,
                                    new ShapeObject[]{mainShape_},
                                    wordArt_.getIntWordArtIsErect() == 1);
                }
            }
            // 箭头
            if ((bs_.isArrowOK())
                    && (beginLineSize != -1 || beginLineType != -1
                    || endLineSize != -1 || endLineType != -1)) {
                bs_.setBeginArrowSize(beginLineSize);
                bs_.setBeginArrowStyle(beginLineType);
                bs_.setEndArrowSize(endLineSize);
                bs_.setEndArrowStyle(endLineType);
            }

            if (cellPosition != -1)
                mainShape_.setCellPosition(cellPosition);

            // Reflect and shine are assigned directly as indexes, unlike the groups above, which
            // merge into the shape's existing index.
            if (reflectAttrIndex != -1)
                mainShape_.setReflectAttLib(reflectAttrIndex);
            if (shineAttrIndex != -1)
                mainShape_.setShineAttLib(shineAttrIndex);
        }
        // 每段文本只布局一次
        if (datalist != null) {
            int tsize = datalist.size();
            for (int n = 0; n < tsize; n++) {
                Object _data = datalist.get(n);
                ((TextObjectEditor) _data).dolayout();
            }
        }
    }

    /**
     * 向式样刷上写入默认的数据内容-单一类型
     */
    public static int[] createDefaultBrushAttrs(SharedAttrLib lib) {
        // Eight indexes are built, each by setting key -32767 on row 67108873 with base -1. The
        // values, in array order, are 1, 2, 4, 3, 5, 8, 7, 6, so ints[2] carries 4 and ints[3]
        // carries 3.
        int[] ints = new int[8];
        ints[0] = lib.setAttr(
                67108873, -1,
                -32767, 1);
        ints[1] = lib.setAttr(
                67108873, -1,
                -32767, 2);
        ints[2] = lib.setAttr(
                67108873, -1,
                -32767, 4);
        ints[3] = lib.setAttr(
                67108873, -1,
                -32767, 3);
        ints[4] = lib.setAttr(
                67108873, -1,
                -32767, 5);
        ints[5] = lib.setAttr(
                67108873, -1,
                -32767, 8);
        ints[6] = lib.setAttr(
                67108873, -1,
                -32767, 7);
        ints[7] = lib.setAttr(
                67108873, -1,
                -32767, 6);
        return ints;
    }

    /**
     * 判断是否复合类型的“椭圆”
     */
    public static boolean isCompositeEllipse(int shapeType) {
        // The range is inclusive on both ends, so 189 and 200 both match: twelve types.
        return shapeType >= 189 && shapeType <= 200;
    }

    /**
     * 判断是否连接符
     */
    public static boolean isConnector(int shapeType) {
        // Equivalent to bValue true and curves excluded. For example, 62 and 106 match, but 502
        // does not.
        return isConnector(shapeType, true);
    }

    /**
     * 判断是否连接符
     */
    public static boolean isConnector(int shapeType, boolean bValue) {
        return isConnector(shapeType, bValue, false);
    }

    /**
     * 判断是否连接符(可指定是否包含曲线连接符)
     */
    public static boolean isConnector(int shapeType, boolean bValue, boolean containCurve) {
        // Types 41 to 52 and 178 to 181 match for every flag combination. Beyond those, bValue
        // adds 61 to 63 and 106, and containCurve adds 502 and 503. With both flags false, nothing
        // more matches. For example, 502 gives false with (true, false) and true with (false,
        // true).
        if ((shapeType >= 41 && shapeType <= 52) ||
                (shapeType >= 178 && shapeType <= 181)) {
            return true;
        }
        if (bValue && containCurve) {
            if ((shapeType >= 61 && shapeType <= 63) ||
                    shapeType == 106 ||
                    shapeType == 502 ||
                    shapeType == 503) {
                return true;
            }
        } else if (bValue && !containCurve) {
            if ((shapeType >= 61 && shapeType <= 63) ||
                    shapeType == 106) {
                return true;
            }
        } else if (!bValue && containCurve) {
            if (shapeType == 502 ||
                    shapeType == 503) {
                return true;
            }
        }
        return false;
    }

    /**
     * 排除一组特定的形状类型
     */
    public static boolean isAllowedShapeType(int shapeType) {
        // Returns false for the listed types and true for all others. Within the ranges some
        // values are kept: 21 is allowed but 22 and 23 are excluded; of 53 to 57 only 55 and 56
        // pass; 106 passes among 102 to 108; 114 among 112 to 115; and 125 among 122 to 126.
        return !(((shapeType == 16) || (shapeType == 19) ||
                ((shapeType > 20) && (shapeType < 24) && (shapeType != 21)) ||
                ((shapeType > 52) && (shapeType < 58) && (shapeType != 55) && (shapeType != 56)) ||
                (shapeType == 65) ||
                ((shapeType > 83) && (shapeType < 89)) ||
                (shapeType == 93) ||
                ((shapeType > 95) && (shapeType < 99)) ||
                ((shapeType > 101) && (shapeType < 109) && (shapeType != 106)) ||
                ((shapeType > 111) && (shapeType < 116) && (shapeType != 114)) ||
                ((shapeType > 121) && (shapeType < 127) && (shapeType != 125)) ||
                ((shapeType > 131) && (shapeType < 134)) ||
                ((shapeType > 182) && (shapeType < 187))));
    }

    /**
     * 是否CAD连接符
     */
    public static boolean isCadConnector(int shapeType) {
        // Delegates to the chart type check with true. isCadMacroObject uses the same check with
        // false.
        return (ShapeHelper.isChartShapeType(shapeType, true));
    }

    /**
     * 判断是否曲线连接符
     */
    public static boolean isCurveConnector(int shapeType) {
        return (shapeType == 502) || (shapeType == 503);
    }

    /**
     * 判断是否齿轮连接符
     */
    public static boolean isGearConnector(int type, boolean flag) {
        // With flag true only type 20 matches, and with flag false only type 0.
        if (flag) {
            if (type == 20)
                return true;
        } else {
            if (type == 0)
                return true;
        }
        return false;
    }

    /**
     * 是否CAD宏对象
     */
    public static final boolean isCadMacroObject(ShapeObject shape) {
        // True if either ShapeHelper check accepts the shape's type.
        return ShapeHelper.isBaseObjectType(shape.getShapeType())
                || ShapeHelper.isChartShapeType(shape.getShapeType(), false);
    }

    public static boolean isGroupLikeObject(ShapeObject obj) {
        // Object types 1, 2, 7, 10, 18 and 26 count; any other type returns false.
        int objectType = obj.getObjectType();
        if (objectType == 1
                || objectType == 7
                || objectType == 10
                || objectType == 18
                || objectType == 2
                || objectType == 26) {
            return true;
        }
        return false;
    }

    /**
     * 是否公文域的前文本
     */
    public static boolean isDocFieldPreText(int type) {
        return type == 32;
    }

    /**
     * 为文档域分配默名称
     *
     * @param control
     * @param shape
     */
    public static void assignDocFieldName(EditorController control,
                                          ShapeObject shape) {
        // A null controller, or one that is not a WPShapeMediator, leaves the shape untouched.
        if (control == null)
            return;
        if (control instanceof WPShapeMediator) {
            shape.setIsDefaultName(false);
            // The name is built from the controller's count plus one, and the count is then raised
            // to match. For example, a count of 2 gives 公文域3 and leaves the count at 3.
            shape.setName("公文域" + (control.getDocFieldCount() + 1));
            ((WPShapeMediator) control).setDocFieldCount(control
                    .getDocFieldCount() + 1);
            int length = 0;
            ShapeObject[] objs = ShapeFunctions.getAllShapes();
            if (objs != null) {
                length = objs.length;
            }
            // While the name is already taken, the next number is used and the count is raised
            // again. The loop runs at most once per shape returned by getAllShapes. It exits as
            // soon as the name is free, by setting i to the current shape count.
            for (int i = 0; i < length; i++) {
                if (ShapeFunctions.isNameUsed(shape)) {
                    shape.setName("公文域"
                            + (control.getDocFieldCount() + 1));
                    ((WPShapeMediator) control).setDocFieldCount(control
                            .getDocFieldCount() + 1);
                } else {
                    i = ShapeFunctions.getAllShapes().length;
                }
            }
        }
    }

    public static final transient Rectangle EMPTY_RECT = new Rectangle(0, 0, 0, 0);

    /**
     * 用图形元素填充区域
     */
    public static void fillShape(Graphics2D g, int index, Paint value, Shape area, boolean resetAlpha, boolean restoreAlpha) {
        // Adds merge true, and fillShapeWithFlag then adds verify false before reaching
        // fillShapeSafely.
        fillShapeWithFlag(g, index, value, area, resetAlpha, restoreAlpha, true);
    }

    /**
     * 用图形元素填充区域
     */
    public static void fillShapeWithFlag(Graphics2D g, int index, Paint value, Shape area,
                                         boolean resetAlpha, boolean restoreAlpha, boolean merge) {
        fillShapeSafely(g, index, value, area, resetAlpha, restoreAlpha, merge, false);
    }

    /**
     * 用图形元素填充区域，填充时的异常被忽略。
     * resetAlpha 为 false 时直接填充；为 true 时只在颜色和合成都不透明，或 g 为 FontGraphics 时填充
     */
    public static void fillShapeSafely(Graphics2D g, int index, Paint value, Shape area,
                                       boolean resetAlpha, boolean restoreAlpha, boolean merge, boolean verify) {
        // A null paint never fills. Otherwise, with resetAlpha false, any paint fills. With
        // resetAlpha true, only a Color of alpha 255 fills, and only while the composite is not an
        // AlphaComposite or has alpha 1.0; a GraphicsContext target fills regardless. For example,
        // with resetAlpha true, an opaque Color under an AlphaComposite of alpha 0.5 is skipped on
        // an ordinary Graphics2D.
        if ((!resetAlpha || value == null
                || resetAlpha && (PGRenderUtils.cacheLevel == 2 && !resetAlpha
                || value instanceof Color && ((Color) value).getAlpha() == 255
                && (!(g.getComposite() instanceof AlphaComposite)
                || ((AlphaComposite) g.getComposite()).getAlpha() == 1.0F))
                || g instanceof GraphicsContext) && value != null) {
            // Any exception from setPaint or fill is caught and dropped, so a failed fill draws
            // nothing and the caller continues. The paint set on g stays set afterwards.
            try {
                g.setPaint(value);
                g.fill(area);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 向自定义刷上写入默认的数据内容
     */
    public static int[] createCustomBrushAttrs(SharedAttrLib lib) {
        // Seven indexes are built under row 201326602, first with key -32767 and the values 1, 2,
        // 4, 3, 5, 8, 2.
        int[] ints = new int[7];
        ints[0] = lib.setAttr(
                201326602, -1,
                -32767, 1);

        ints[1] = lib.setAttr(
                201326602, -1,
                -32767, 2);
        ints[2] = lib.setAttr(
                201326602, -1,
                -32767, 4);
        ints[3] = lib.setAttr(
                201326602, -1,
                -32767, 3);
        ints[4] = lib.setAttr(
                201326602, -1,
                -32767, 5);
        ints[5] = lib.setAttr(
                201326602, -1,
                -32767, 8);
        ints[6] = lib.setAttr(
                201326602, -1,
                -32767, 2);
        // Each later setAttr takes the stored index as base and replaces it with the result.
        // ints[0] and ints[1] gain -233 = 0, ints[5] gains -424 = 1, and ints[6] gains -104 = 1
        // and then -233 = 0.
        ints[0] = lib.setAttr(
                201326602,
                ints[0],
                -233,
                0);
        ints[1] = lib.setAttr(
                201326602,
                ints[1],
                -233,
                0);
        ints[5] = lib.setAttr(
                201326602,
                ints[5],
                -424,
                1);

        ints[6] = lib.setAttr(
                201326602,
                ints[6],
                -104,
                1);
        ints[6] = lib.setAttr(
                201326602,
                ints[6],
                -233,
                0);
        return ints;
    }

    /**
     * An empty frame; getShowBounds of an object without extent equals it.
     */
    public static final com.android.java.awt.geom.Rectangle2D.Float EMPTY_BOUNDS =
            new com.android.java.awt.geom.Rectangle2D.Float(0, 0, 0, 0);

    /** Connector shape types (straight, elbow and curved connectors, 32 to 40). */
    public static boolean isShapeTypeOf(int shapeType) {
        // Inclusive on both ends: 32 and 40 both match.
        return shapeType >= 32 && shapeType <= 40;
    }

    /** The straight connector, drawn without anti-aliasing when it is horizontal or vertical. */
    public static boolean isCellType(int shapeType) {
        return shapeType == 32;
    }

    /** Shapes drawn by a Line: the straight line (20) and the free-form curve (0). */
    public static boolean isLineShape(int shapeType, boolean flag) {
        return shapeType == 20 || shapeType == 0;
    }

    public static boolean isLineType(int shapeType) {
        // Unlike isLineShape, type 0 does not match here.
        return shapeType == 20;
    }

    /** Lines and connectors, whose fill colour is used as their line colour. */
    public static boolean isLinearShape(ShapeObject obj) {
        // A null object gives false rather than an exception.
        return obj != null && (isLineShape(obj.getShapeType(), true) || isShapeTypeOf(obj.getShapeType()));
    }

    /** Open shapes whose strokes are cut back under their arrow heads. */
    public static boolean isCutShape(int shapeType) {
        // Adds type 19 to the line types and 32 to 40. For example, 19 is true here but false for
        // isAutoExpandType.
        return isLineShape(shapeType, true) || shapeType == 19 || isShapeTypeOf(shapeType);
    }

    /** Shapes that widen a drawing canvas to hold them instead of being clipped to it. */
    public static boolean isAutoExpandType(int shapeType, boolean a, boolean b) {
        // Matches 0, 20 and 32 to 40.
        return isLineShape(shapeType, true) || isShapeTypeOf(shapeType);
    }

    /** The text box, which has no border of its own. */
    public static boolean isBorderlessShape(int shapeType, boolean a, boolean b) {
        // Matches type 202 only, the same test as isSpecialRangeType.
        return shapeType == 202;
    }

    public static boolean isSpecialRangeType(int shapeType) {
        return shapeType == 202;
    }

    /** Whether the outline of the shape is stroked (every type but the picture frame). */
    public static boolean drawsOutline(int shapeType) {
        // Only type 75 returns false.
        return shapeType != 75;
    }

    /**
     * Fills a rectangle with a picture or gradient paint; with flipY the paint is mirrored top to
     * bottom about the rectangle's centre.
     */
    public static void fillArea(Graphics2D g, int index, Paint value, Shape area,
                                boolean fillOnly, boolean flipY, boolean restoreAlpha) {
        // Without flipY the area is filled through fillShape with resetAlpha false, so any
        // non-null paint is drawn.
        if (!flipY) {
            fillShape(g, index, value, area, false, restoreAlpha);
            return;
        }
        // The transform is saved here and restored after the fill, so the mirroring does not carry
        // over to later drawing on g.
        com.android.java.awt.geom.AffineTransform old = g.getTransform();
        double cy = area.getBounds2D().getCenterY();
        // Translating to the centre line, flipping y and translating back maps each y to 2·cy − y.
        // For example, an area from y 10 to 30 has cy 20, so a point at y 12 is drawn at 28 and
        // the area keeps its place.
        g.translate(0, cy);
        g.scale(1, -1);
        g.translate(0, -cy);
        fillShape(g, index, value, area, false, restoreAlpha);
        g.setTransform(old);
    }
}
