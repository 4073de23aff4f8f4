/*
 * Converts an editor shape into DrawingML markup under a given element, for spreadsheet (appKind
 * 27), word-processing (28) or presentation (29) output. writeShapeProperties drives the main
 * path: transform, geometry with adjust values, fill, outline, shadow and style, each read from
 * attribute rows of a shared attribute library. Image fills go through saveImage, which copies
 * each source path into the package media folder once, registers its extension as a content type
 * and returns a relationship id from the set that matches appKind. Adjust values held in a 21600
 * space are rescaled to DrawingML percentages or angles, and copies of them are cached by object
 * id. release nulls the writer and the shared state, so it follows the last write.
 */
package emo.fc.h.effect;

import com.android.java.awt.Color;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.PathIterator;
import com.android.java.awt.geom.Point2D;

import app.editor.ShapeObject;

import emo.commonkit.AttributeChecker;
import emo.commonkit.ColorUtil;
import emo.commonkit.FileCompare;
import emo.commonkit.FillPaintKit;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.media.Media;
import emo.commonobj.Picture;
import emo.commonobj.pg.ColorScheme;
import emo.doors.AttrUtil;
import emo.doors.SharedAttrLib;
import emo.fc.html.HtmlUtils;
import emo.fc.image.AbstractFileWriter;
import emo.fc.image.BorderTypes;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.Relationships;
import emo.fc.h.animation.PptExporter;
import emo.fc.oox.xlsx.SSToXLSX;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeImageWriter;
import emo.commonkit.BitFlags;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.graphics.wordart.WordArt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

/**
 * 形状写入器，负责将形状数据写入为 DrawingML 格式 (pptx/docx/xlsx)。
 *
 * 该类封装了形状转换的通用逻辑，包括：
 * - 形状属性 (xfrm: 位置、大小、旋转翻转)
 * - 填充 (纯色/渐变/图片/图案)
 * - 边框/线条
 * - 阴影效果
 * - 自定义几何图形 (路径数据)
 * - 图片写入与资源管理
 */
public class DrawingMlShapeWriter
{

    /**
     * Relationship set that saveImage uses for presentation output (appKind 29). It stays null
     * until setChartRelShip is called, and while it is null saveImage returns no relationship id
     * for presentations.
     */
    private Relationships chartRelShip;
    /**
     * Relationship set that saveImage uses for spreadsheet output (appKind 27). Image targets are
     * written as "../media/<name><ext>", and a null value leaves the returned id null.
     */
    private Relationships xlRelShip;
    /**
     * Relationship set that saveImage uses for word-processing output (appKind 28). When it is
     * null, saveImage falls back to the slideRs argument and uses a "media/" target without the
     * "../" prefix.
     */
    private Relationships wordRelShip;
    /**
     * Owning file writer. It supplies the namespaces, the shared attribute library, the
     * picture-name map, the content types and the output folders, and it is cast to PptExporter or
     * SSToXLSX according to appKind, so the two must agree.
     */
    protected AbstractFileWriter writer;
    /**
     * 当前文档类型: 27 xlsx, 28 docx, 29 pptx
     */
    public int appKind;
    /**
     * Counter behind nextId. It starts at 0, so the first media file saved by this instance is
     * named "1" plus its extension.
     */
    private int idCounter;
    /**
     * Copies of BaseShape adjust arrays keyed by object id. The map is created lazily by
     * writeGeometry and writeCustomGeometry, and a later write for the same id replaces the
     * earlier copy. release clears it.
     */
    public HashMap<Integer, int[]> adjustCache;
    /**
     * Captured from the writer in the constructor. Outline, shadow and body-text attributes are
     * read from it, while writeFill reads from the shape's own library.
     */
    private SharedAttrLib sharedAttrLib;
    /**
     * The writer must already hold its shared attribute library, because initShareAttrLib copies
     * the reference once and does not follow a later reassignment on the writer.
     */
    public DrawingMlShapeWriter(AbstractFileWriter writer, int appKind)
    {
        this.writer = writer;
        this.appKind = appKind;
        this.initShareAttrLib();
    }

    /**
     * 写入变换信息 (xfrm) 标签。
     * 包含偏移 (off)、扩展 (ext)、旋转 (rot)、翻转 (flipH/flipV) 等属性。
     *
     * @param parent 父元素 (通常为 spPr)
     * @param shape 形状对象
     */
    protected void writeXfrm(Element parent, ShapeObject shape) {

        // Every child of xfrm goes into writer.appNameSpace, so the caller's spPr or grpSpPr may
        // sit in a different namespace from its transform.
        Element xfrm = parent.addElement(new QName("xfrm", writer.appNameSpace));

        boolean flipH = shape.isHorizontalFlip();
        boolean flipV = shape.isVerticalFlip();

        if (flipH) {
            xfrm.addAttribute("flipH", "1");
        }

        if (flipV) {
            xfrm.addAttribute("flipV", "1");
        }

        // With exactly one axis flipped, the stored clockwise angle is mirrored to 360 minus the
        // angle; two flips, or none, keep it as it is. For example, flipH alone with 30 degrees
        // gives 330, which is written as rot 19800000. With a single flip and angle 0 the result
        // is 360, written as 21600000.
        float angle = shape.getRotateAngle();
        if ((flipH || flipV) && !(flipH && flipV)) {
            angle = 360 - angle;
        }

        // DrawingML angles are in 60000ths of a degree. The int cast truncates, so 12.5 degrees
        // becomes 750000 and 12.99999 degrees loses its fraction.
        xfrm.addAttribute("rot", Integer.toString((int) (angle * 60000)));

        Element offEle = writer.addAElement(xfrm, "off");

        // A real offset is computed only for a shape that has a parent, and it is measured from
        // the parent's x and y. A top-level shape gets off 0,0 here.
        if (shape.getParentObject() != null) {
            float x = shape.getX();
            float y = shape.getY();

            // 连接符从起点取位置
            if (ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
                Connector connector = (Connector) shape.getShapeByPointer();
                Point2D.Float pt = connector.getMStartPoint();
                if (pt != null) {
                    x = pt.x;
                    y = pt.y;
                }
            } else if (getPlaceType(shape) == 2) {
                com.android.java.awt.geom.Rectangle2D.Float rect = shape.getShowBounds();
                x = rect.x;
                y = rect.y;
            }

            float parentX = ((ShapeObject) shape.getParentObject()).getX();
            float parentY = ((ShapeObject) shape.getParentObject()).getY();

            // The model-unit difference is divided by Units.SCALE and multiplied by 12700. A
            // difference equal to 2 × Units.SCALE therefore becomes 25400, and the cast truncates
            // any remainder toward zero.
            offEle.addAttribute("x", Integer.toString((int) ((x - parentX) * 12700.0F / Units.SCALE)));
            offEle.addAttribute("y", Integer.toString((int) ((y - parentY) * 12700.0F / Units.SCALE)));
        } else {
            offEle.addAttribute("x", "0");
            offEle.addAttribute("y", "0");
        }

        // The local named cy holds the width and the one named cx holds the height. They are
        // written crosswise, so the ext cx attribute receives the width and cy receives the
        // height.
        int cy = (int) (shape.getWidth() * 12700.0F / Units.SCALE);
        int cx = (int) (shape.getHeight() * 12700.0F / Units.SCALE);

        Element extEle = xfrm.addElement(new QName("ext", writer.appNameSpace));
        extEle.addAttribute("cx", Integer.toString(cy));
        extEle.addAttribute("cy", Integer.toString(cx));

        // Groups (object type 22) and SmartArt also get chOff 0,0 and a chExt equal to ext. Child
        // offsets, which writeXfrm computes relative to the parent's x and y, then map one to one
        // onto the group's own space.
        if (shape.getObjectType() == 22 || shape.isSmartArt()) {
            Element chOffEle = writer.addAElement(xfrm, "chOff");
            chOffEle.addAttribute("x", "0");
            chOffEle.addAttribute("y", "0");
            Element chextEle = writer.addAElement(xfrm, "chExt");
            chextEle.addAttribute("cx", Integer.toString(cy));
            chextEle.addAttribute("cy", Integer.toString(cx));
        }
    }

    /** 计算并写入图片填充拉伸时的 fillRect。
     *
     * @param spObj 形状对象
     * @param ancestor 父元素
     * @param shareAttrLib 共享属性库
     * @param row 属性行号
     * @param libIndex 属性库索引 */
    private void writeFillRect(ShapeObject spObj, Element ancestor, SharedAttrLib shareAttrLib, int row, int libIndex) {
        // The texture's pixel size comes from the picture service's metadata for the resolved path
        // and is divided by Units.SCALE, so it can be compared with the shape's width and height.
        Object obj = FillPaintKit.getTextureFile(shareAttrLib, row, libIndex);
        String path = PictureStreamUtil.resolvePicturePath(obj, 3);
        IMetedata metedata = PictureUtil.getPictureService().getMetedata(path);
        float width = metedata.getWidth() / Units.SCALE;
        float height = metedata.getHeight() / Units.SCALE;
        float shapeWidth = spObj.getWidth();
        float shapeHeight = spObj.getHeight();
        Element fillRect = ancestor.addElement(new QName("fillRect", writer.appNameSpace));
        // The larger of the two scale factors makes the picture cover the shape, and the overflow
        // on the other axis is written as a negative percentage inset. Example: shape 200×100 and
        // picture 100×100 give scaleX 2 and scaleY 1, so picHeight is 200 and the percent is
        // (200−100)×−100000/100 = −100000, written as b="-100000".
        double scaleX = shapeWidth / width;
        double scaleY = shapeHeight / height;
        String value = null, type = null;
        if (scaleX >= scaleY) {
            float picHeight = (float) (height * scaleX);
            int percent = (int) ((picHeight - shapeHeight) * -100000 / shapeHeight);
            value = Integer.toString(percent);
            type = "b";
        } else if (scaleX < scaleY) {
            float picWidth = (float) (width * scaleY);
            int percent = (int) ((picWidth - shapeWidth) * -100000 / shapeWidth);
            value = Integer.toString(percent);
            type = "r";
        } else {
            return;
        }

        // Only one edge, bottom or right, is ever set. The other edges keep their default of zero
        // inset.
        fillRect.addAttribute(type, value);
    }

    /** 写入形状调整值列表 (avLst, adjust values)。
     *
     * @param vals 调整值数组
     * @param ancestor 父元素
     * @param objectType 形状类型 */
    private void writeAvLst(int[] vals, Element ancestor, int objectType) {

        // Called only from writeGeometry for shape types 700 and up, and ancestor is the prstGeom
        // element.
        Element avLstEle = writer.addAElement(ancestor, "avLst");
        int length = vals.length;
        // 只有一个gd且不是特殊形状时，name用"adj"而不是"adj1"
        int index = 1;
        // Each value becomes a gd with fmla "val N" in array order. Names are numbered adj1, adj2,
        // … when there is more than one value, and also for types 712 and 700–702 even when there
        // is only a single value.
        for (int adj : vals) {
            Element gdEle = writer.addAElement(avLstEle, "gd");
            if (length > 1 || objectType == 712
                    || objectType >= 700 && objectType <= 702) {
                gdEle.addAttribute("name", "adj" + (index++));
            } else {
                gdEle.addAttribute("name", "adj");
            }

            gdEle.addAttribute("fmla", "val " + adj);
        }

        // Types 724, 725 and 726 get fixed extra guides named hf, and for 725 also vf. They are
        // appended after the numbered adjust values.
        switch (objectType) {
        case 724: {
            Element gdEle = writer.addAElement(avLstEle, "gd");
            gdEle.addAttribute("name", "hf");
            gdEle.addAttribute("fmla", "val 115470");
            break;
        }
        case 725: {
            Element gd0Ele = writer.addAElement(avLstEle, "gd");
            gd0Ele.addAttribute("name", "hf");
            gd0Ele.addAttribute("fmla", "val 102572");
            Element gd1Ele = writer.addAElement(avLstEle, "gd");
            gd1Ele.addAttribute("name", "vf");
            gd1Ele.addAttribute("fmla", "val 105210");
            break;
        }
        case 726: {
            Element gdEle = writer.addAElement(avLstEle, "gd");
            gdEle.addAttribute("name", "hf");
            gdEle.addAttribute("fmla", "val 105146");
            break;
        }
        default:
            break;
        }
    }

    /** 构建形状的 DrawingML 路径数据 (自定义几何体)。
     *
     * @param custElPara 父元素 (通常为 pathLst)
     * @param shape 形状对象
     * @return 最后创建的 path 元素 */
    private Element buildPath(Element custElPara, ShapeObject shape) {
        // Path points are made relative to the BaseShape start point and scaled into a 21600×21600
        // space by the ShapeObject's width and height. This matches the w and h of 21600 set on
        // each path element.
        BaseShape baseShape = shape.getShapeByPointer();
        Shape shapePath = baseShape.getShape();
        float bx = baseShape.getStartX();
        float by = baseShape.getStartY();
        float height = shape.getHeight();
        float width = shape.getWidth();
        Element pathEle = null;
        // A null transform yields the raw outline coordinates. Segment codes 0, 1, 3 and 4 are
        // PathIterator's move, line, cubic and close. Code 2 (quadratic) reaches default and
        // writes nothing.
        PathIterator pathIterator = shapePath.getPathIterator(null);
        float[] seg = new float[6];
        // Any flip value other than −1 makes every written coordinate its absolute value, so
        // negative offsets become positive. A flip of −1 keeps the signs.
        int shapFlip = shape.getFlip();
        // moveNum counts the line and cubic segments over the whole iteration and is not reset at
        // a new moveTo. moveX and moveY keep the last moveTo point so that a close can return to
        // it.
        int moveNum = 0;
        int moveX = 0, moveY = 0;
        while (!pathIterator.isDone()) {
            int type = pathIterator.currentSegment(seg);
            int x, y;
            switch (type) {
            case 0: // move to
                // Each moveTo opens a new path element inside pathLst. A shape with several
                // subpaths therefore yields several path elements, and only the last one is
                // returned.
                pathEle = custElPara.addElement(new QName("path", writer.appNameSpace));
                pathEle.addAttribute("w", "21600");
                pathEle.addAttribute("h", "21600");
                // Example: seg[0] 50 with bx 0 and width 100 gives x = 50 × 21600 / 100 = 10800,
                // the horizontal middle of the path space.
                moveX = x = (int) ((seg[0] - bx) * 21600 / width);
                moveY = y = (int) ((seg[1] - by) * 21600 / height);
                Element eleMoveTo = pathEle.addElement(new QName("moveTo", writer.appNameSpace));
                Element eleMovePt = eleMoveTo.addElement(new QName("pt", writer.appNameSpace));
                if (shapFlip != -1) {
                    eleMovePt.addAttribute("x", Integer.toString(Math.abs(x)));
                    eleMovePt.addAttribute("y", Integer.toString(Math.abs(y)));
                } else {
                    eleMovePt.addAttribute("x", Integer.toString(x));
                    eleMovePt.addAttribute("y", Integer.toString(y));
                }
                break;
            case 1: // line to
                moveNum++;
                // A line segment whose two coordinates are both NaN still counts toward moveNum
                // but writes no lnTo.
                if (Float.isNaN(seg[0]) && Float.isNaN(seg[1])) {
                    break;
                }
                Element eleTo = pathEle.addElement(new QName("lnTo", writer.appNameSpace));
                Element elePt = eleTo.addElement(new QName("pt", writer.appNameSpace));
                if (shapFlip != -1) {
                    elePt.addAttribute("x", Integer.toString(Math.abs((int) ((seg[0] - bx) * 21600 / width))));
                    elePt.addAttribute("y", Integer.toString(Math.abs((int) ((seg[1] - by) * 21600 / height))));
                } else {
                    elePt.addAttribute("x", Integer.toString((int) ((seg[0] - bx) * 21600 / width)));
                    elePt.addAttribute("y", Integer.toString((int) ((seg[1] - by) * 21600 / height)));
                }

                break;
            case 3: // cubic to
                // 圆弧的曲线段不计入节点数
                if (shape.getShapeType() != 19) {
                    moveNum++;
                }
                // A cubic writes three pt children in order: the first control point from
                // seg[0..1], the second from seg[2..3] and the end point from seg[4..5]. All three
                // are mapped like line points.
                Element eleC = pathEle.addElement(new QName("cubicBezTo", writer.appNameSpace));
                Element elePt1 = eleC.addElement(new QName("pt", writer.appNameSpace));
                if (shapFlip != -1) {
                    elePt1.addAttribute("x", Integer.toString(Math.abs((int) ((seg[0] - bx) * 21600 / width))));
                    y = Math.abs((int) ((seg[1] - by) * 21600 / height));
                } else {
                    elePt1.addAttribute("x", Integer.toString((int) ((seg[0] - bx) * 21600 / width)));
                    y = (int) ((seg[1] - by) * 21600 / height);
                }
                elePt1.addAttribute("y", Integer.toString(y));
                Element elePt2 = eleC.addElement(new QName("pt", writer.appNameSpace));
                if (shapFlip != -1) {
                    elePt2.addAttribute("x", Integer.toString(Math.abs((int) ((seg[2] - bx) * 21600 / width))));
                    y = Math.abs((int) ((seg[3] - by) * 21600 / height));
                } else {
                    elePt2.addAttribute("x", Integer.toString((int) ((seg[2] - bx) * 21600 / width)));
                    y = (int) ((seg[3] - by) * 21600 / height);
                }
                elePt2.addAttribute("y", Integer.toString(y));
                Element elePt3 = eleC.addElement(new QName("pt", writer.appNameSpace));
                if (shapFlip != -1) {
                    elePt3.addAttribute("x", Integer.toString(Math.abs((int) ((seg[4] - bx) * 21600 / width))));
                    y = Math.abs((int) ((seg[5] - by) * 21600 / height));
                } else {
                    elePt3.addAttribute("x", Integer.toString((int) ((seg[4] - bx) * 21600 / width)));
                    y = (int) ((seg[5] - by) * 21600 / height);
                }
                elePt3.addAttribute("y", Integer.toString(y));
                break;
            case 4: // close
                // When exactly one segment has been counted, an explicit lnTo back to the stored
                // moveTo point is written before close. Example: moveTo, one lnTo, close gives
                // moveTo, lnTo, lnTo back to the start, close.
                if (moveNum == 1) {
                    Element eleLine = pathEle.addElement(new QName("lnTo", writer.appNameSpace));
                    Element elePt0 = eleLine.addElement(new QName("pt", writer.appNameSpace));
                    if (shapFlip != -1) {
                        elePt0.addAttribute("x", Integer.toString(Math.abs(moveX)));
                        elePt0.addAttribute("y", Integer.toString(Math.abs(moveY)));
                    } else {
                        elePt0.addAttribute("x", Integer.toString(moveX));
                        elePt0.addAttribute("y", Integer.toString(moveY));
                    }

                }
                pathEle.addElement(new QName("close", writer.appNameSpace));
                break;
            default:
                break;
            }
            pathIterator.next();
        }
        // The result is null when the outline had no moveTo. writeCustomGeometry tests for null
        // only in its arc branch.
        return pathEle;
    }

    /**
     * For presentation output, a scheme index from 0 to 7 takes the colour from the exporter's
     * object writer and ignores the colour passed in. Otherwise the passed colour is used, or
     * defaultColor when it is null. Pattern and gradient colours go through here.
     */
    private Color pickColor(Color schemeColor, int schemeColorIndex, Color defaultColor)
    {
        Color rt = null;
        if (schemeColorIndex >= 0 && schemeColorIndex <= 7 && appKind == 29) {
            rt = ((PptExporter) writer).objectWriter.getSchemeColor(schemeColorIndex);
        } else {
            rt = schemeColor == null ? defaultColor : schemeColor;
        }
        return rt;
    }

    /**
     * Copies the reference once. Later changes to writer.sharedAttrLib are not followed.
     */
    private void initShareAttrLib()
    {
        this.sharedAttrLib = writer.sharedAttrLib;
    }

    /** 写入线条末端箭头样式。
     *
     * @param ancestor 父元素
     * @param w 箭头尺寸
     * @param type 箭头类型 */
    private void writeArrow(Element ancestor, int w, int type) {
        // The size code w picks the width (pw) and length (pl) words, with intended fall-throughs.
        // 0→sm/sm, 1→sm/med, 2→sm/lg, 3→med/sm, 5→med/lg, 6→lg/sm, 7→lg/med (the initial
        // defaults), 8→lg/lg, and any other code→med/med.
        String pw = "lg", pl = "med";
        switch (w) {
        case 0:
            pw = "sm";
            // fall through
        case 8:
            pl = pw;
            break;
        case 2:
            pl = "lg";
            // fall through
        case 1:
            pw = "sm";
            break;
        case 3:
            pw = "med";
            // fall through
        case 6:
            pl = "sm";
            break;
        case 5:
            pl = "lg";
            pw = "med";
            break;
        case 7:
            break;
        default:
            pw = "med";
            break;
        }
        // type is one-based into ARROW_TYPES. The only caller, writeLine, passes styles 1 to 5
        // only.
        ancestor.addAttribute("type", BorderTypes.ARROW_TYPES[type - 1]);
        ancestor.addAttribute("w", pw);
        ancestor.addAttribute("len", pl);
    }

    /** 写入图片双色调映射。
     *
     * @param ancestor 父元素
     * @param spAttLib 属性库
     * @param row 属性行号
     * @param libIndex 库索引 */
    private void writeDuotone(Element ancestor, SharedAttrLib spAttLib, int row, int libIndex) {
        // With a tone type set, a colour under -608 is required. Type 0 pairs it with preset
        // black, type 1 with preset white, and any other set type writes nothing. Without a tone
        // type, both -615 and -608 must be set, and they are written as two srgbClr children with
        // the -608 colour first.
        int toneType = spAttLib.getAttrValue(row, libIndex, -607);
        if (AttrUtil.isSet(toneType)) {
            int rgb = spAttLib.getAttrValue(row, libIndex, -608);
            if (!AttrUtil.isSet(rgb)) {
                return;
            }
            if (toneType == 0) {
                Element duotone = ancestor.addElement(new QName("duotone", writer.appNameSpace));
                Element preset = duotone.addElement(new QName("prstClr", writer.appNameSpace));
                preset.addAttribute("val", "black");
                Element srgb = duotone.addElement(new QName("srgbClr", writer.appNameSpace));
                srgb.addAttribute("val", CellAttrUtil.toHex(rgb));
            } else if (toneType == 1) {
                Element duotone = ancestor.addElement(new QName("duotone", writer.appNameSpace));
                Element preset = duotone.addElement(new QName("prstClr", writer.appNameSpace));
                preset.addAttribute("val", "white");
                Element srgb = duotone.addElement(new QName("srgbClr", writer.appNameSpace));
                srgb.addAttribute("val", CellAttrUtil.toHex(rgb));
            }
        } else {
            int rgb1 = spAttLib.getAttrValue(row, libIndex, -615);
            int rgb2 = spAttLib.getAttrValue(row, libIndex, -608);
            if (!AttrUtil.isSet(rgb1) || !AttrUtil.isSet(rgb2)) {
                return;
            }
            Element duotone = ancestor.addElement(new QName("duotone", writer.appNameSpace));
            Element srgb1 = duotone.addElement(new QName("srgbClr", writer.appNameSpace));
            srgb1.addAttribute("val", CellAttrUtil.toHex(rgb2));
            Element srgb2 = duotone.addElement(new QName("srgbClr", writer.appNameSpace));
            srgb2.addAttribute("val", CellAttrUtil.toHex(rgb1));
        }
    }

    /** 写入预设形状的调整值。
     *
     * @param spPr 父元素 (prstGeom)
     * @param shape 形状对象
     */
    private void writeGeometry(Element spPr, ShapeObject shape)
    {
        // Object type 2 (WordArt elsewhere in this code) gets no adjust values, and nothing is
        // cached for it.
        if (shape.getObjectType() == 2) {
            return;
        }

        BaseShape baseShape = shape.getShapeByPointer();
        if (baseShape == null) {
            return;
        }

        // The adjust array is copied into adjustCache before any branch decides whether to write
        // an avLst, so shapes that end up with no avLst are still cached.
        int[] ads = baseShape.getAdj();

        if (ads != null) {
            int verlength = ads.length;
            int[] adjust = new int[verlength];
            for (int j = 0; j < verlength; j++) {
                adjust[j] = ads[j];
            }
            if (this.adjustCache == null) {
                this.adjustCache = new HashMap<Integer, int[]>();
            }
            this.adjustCache.put(shape.getObjectID(), adjust);
        }

        // objectType holds the shape type from getShapeType, unlike the getObjectType test above.
        // The branches below test shape types.
        int objectType = shape.getShapeType();

        // Connector branch. The morph points are measured from the start point as a fraction of
        // the start-to-end distance, first in 21600ths and then in 100000ths. Example: start x 0,
        // end x 200 and a morph x of 100 give nx1 10800 and val 50000.
        if (ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
            int type = ((Connector) shape.getShapeByPointer()).getType();
            Connector connector = (Connector) baseShape;
            Point2D.Float[] adj = connector.getMMorphPoint();
            if (adj == null || adj.length == 0) {
                return;
            }
            Point2D.Float startPoint = connector.getMStartPoint();
            Point2D.Float endPoint = connector.getMEndPoint();
            // 终点在起点左侧或上方时不写调整值
            if (endPoint.x < startPoint.x || endPoint.y < startPoint.y) {
                return;
            }
            // Only word-processing output (28) pushes the end point out to at least 0.05 ×
            // Units.SCALE from the start on each axis. In the other formats a zero distance on an
            // axis is divided by as it is.
            float emptySize = appKind == 28 ? Units.SCALE * 0.05F : -1.0F;
            // 终点与起点过近时，把终点推开一段最小距离
            if (emptySize != -1.0F) {
                if (endPoint.x - startPoint.x <= emptySize) {
                    endPoint.setLocation(startPoint.x + emptySize, endPoint.y);
                }
                if (endPoint.y - startPoint.y <= emptySize) {
                    endPoint.setLocation(endPoint.x, startPoint.y + emptySize);
                }
            }

            float deltaX = endPoint.x - startPoint.x;
            float deltaY = endPoint.y - startPoint.y;
            // Connector types 34/38 write one value from the first morph point's x, 35/39 add the
            // second point's y, and 36/40 add the third point's x. Any other connector type writes
            // no avLst.
            switch (type) {
            case 34:
            case 38: {
                // 一个调整值
                int avLstCount = 1;
                Element avLst = spPr.addElement(new QName("avLst", writer.appNameSpace));
                Element gd1 = avLst.addElement(new QName("gd", writer.appNameSpace));
                gd1.addAttribute("name", "adj" + avLstCount++);
                int nx1 = (int) ((adj[0].x - startPoint.x) * 21600 / deltaX);
                // An intermediate of exactly −1 is passed through as −1 instead of being scaled to
                // 100000ths.
                float faVal1 = nx1 != -1 ? nx1 / 21600f * 100000f : -1;
                gd1.addAttribute("fmla", "val " + (int) faVal1);
                break;
            }
            case 35:
            case 39: {
                // 两个调整值
                int avLstCount = 1;
                Element avLst = spPr.addElement(new QName("avLst", writer.appNameSpace));
                Element gd1 = avLst.addElement(new QName("gd", writer.appNameSpace));
                gd1.addAttribute("name", "adj" + avLstCount++);
                int nx1 = (int) ((adj[0].x - startPoint.x) * 21600 / deltaX);
                float faVal1 = nx1 != -1 ? nx1 / 21600f * 100000f : -1;
                gd1.addAttribute("fmla", "val " + (int) faVal1);
                Element gd2 = avLst.addElement(new QName("gd", writer.appNameSpace));
                gd2.addAttribute("name", "adj" + avLstCount++);
                int nx2 = (int) ((adj[1].y - startPoint.y) * 21600 / deltaY);
                float faVal2 = nx2 != -1 ? nx2 / 21600f * 100000f : -1;
                gd2.addAttribute("fmla", "val " + (int) faVal2);
                break;
            }
            case 36:
            case 40: {
                // 三个调整值
                int avLstCount = 1;
                Element avLst = spPr.addElement(new QName("avLst", writer.appNameSpace));
                Element gd1 = avLst.addElement(new QName("gd", writer.appNameSpace));
                gd1.addAttribute("name", "adj" + avLstCount++);
                int nx1 = (int) ((adj[0].x - startPoint.x) * 21600 / deltaX);
                float faVal1 = nx1 != -1 ? nx1 / 21600f * 100000f : -1;
                gd1.addAttribute("fmla", "val " + (int) faVal1);
                Element gd2 = avLst.addElement(new QName("gd", writer.appNameSpace));
                gd2.addAttribute("name", "adj" + avLstCount++);
                int nx2 = (int) ((adj[1].y - startPoint.y) * 21600 / deltaY);
                float faVal2 = nx2 != -1 ? nx2 / 21600f * 100000f : -1;
                gd2.addAttribute("fmla", "val " + (int) faVal2);
                Element gd3 = avLst.addElement(new QName("gd", writer.appNameSpace));
                gd3.addAttribute("name", "adj" + avLstCount++);
                int nx3 = (int) ((adj[2].x - startPoint.x) * 21600 / deltaX);
                float faVal3 = nx3 != -1 ? nx3 / 21600f * 100000f : -1;
                gd3.addAttribute("fmla", "val " + (int) faVal3);
                break;
            }

            default:
                return;
            }
        } else if (shape.getShapeType() == 19) { // 圆弧
            Arc arc = (Arc) shape.getShapeByPointer();
            if (arc == null) {
                return;
            }
            double startAngle = arc.getStartAngle();
            double endAngle = arc.getEndAngle();

            // Each angle is shifted by −360, reduced while above 360, and made positive. Example:
            // a start of 90 becomes −270 and then 270, so adj1 is 16200000. A start of 400 becomes
            // 40, so adj1 is 2400000.
            startAngle -= 360;
            endAngle -= 360;

            while (startAngle > 360) {
                startAngle -= 360;
            }

            if (startAngle < 0) {
                startAngle = -startAngle;
            }

            while (endAngle > 360) {
                endAngle -= 360;
            }

            if (endAngle < 0) {
                endAngle = -endAngle;
            }

            if (startAngle > 360) {
                startAngle -= 360;
            }
            if (endAngle > 360) {
                endAngle -= 360;
            }

            // 取整数度后换算为 1/60000 度
            int startValue = (int) startAngle * 60000;
            int endValue = (int) endAngle * 60000;

            if (startValue == -1 || endValue == -1) {
                return;
            }
            // adj1 carries the start angle and adj2 the end angle, both in 60000ths of a degree.
            Branch avLst = spPr.addElement(new QName("avLst", writer.appNameSpace));
            Element gd1 = avLst.addElement(new QName("gd", writer.appNameSpace));
            gd1.addAttribute("name", "adj1");
            gd1.addAttribute("fmla", "val " + startValue);
            Element gd2 = avLst.addElement(new QName("gd", writer.appNameSpace));
            gd2.addAttribute("name", "adj2");
            gd2.addAttribute("fmla", "val " + endValue);
        } else if ((objectType >= 41 && objectType <= 52)
                || (objectType >= 61 && objectType <= 63)
                || objectType == 106
                || (objectType >= 178 && objectType <= 181)) {
            // Working on a clone keeps the BaseShape's own adjust array untouched by the shifting,
            // swapping and reversing below.
            int[] adjValues = ads == null ? null : ads.clone();
            if (adjValues != null) {
                int length = adjValues.length;
                // For types 61..63 and 106 the values are shifted by -10800 in a copy of the array
                // returned by getAdj, and shifted back after writing.
                if (shape.getShapeType() == 61 || shape.getShapeType() == 62 ||
                        shape.getShapeType() == 63 || shape.getShapeType() == 106) {
                    for (int j = 0; j < length; j++) {
                        adjValues[j] -= 10800;
                    }
                } else if (shape.getShapeType() != 180 && shape.getShapeType() != 178
                        && shape.getShapeType() != 179 && shape.getShapeType() != 181) {
                    // docx/pptx 的调整值顺序与内部相反
                    int len = adjValues.length;
                    // Swaps positions i and len−1−i for every even i. For an even length this
                    // reverses the copy: [a,b,c,d] becomes [d,c,b,a].
                    for (int i = 0; i < len; i += 2) {
                        int temp = adjValues[len - 1 - i];
                        adjValues[len - 1 - i] = adjValues[i];
                        adjValues[i] = temp;
                    }
                } else {
                    // 曲线箭头的调整值整体倒序
                    int[] tempAdjs = new int[length];
                    for (int j = 0; j < length; j++) {
                        tempAdjs[j] = adjValues[length - j - 1];
                    }
                    for (int j = 0; j < length; j++) {
                        adjValues[j] = tempAdjs[j];
                    }
                }
                // Each value is rescaled from 21600ths to 100000ths, so 10800 becomes 50000. A
                // value of −1 stays −1, and the loop below drops it from the avLst.
                int[] adjusts = new int[length];
                for (int j = 0; j < length; j++) {
                    float value = 0;
                    value = adjValues[j] != -1 ? (adjValues[j] / 21600f) * 100000 : -1;
                    adjusts[j] = (int) value;
                }
                Element avLstEle = spPr.addElement(new QName("avLst", writer.appNameSpace));
                for (int i = 0; i < length; i++) {
                    if (adjusts[i] != -1) {
                        Element gdEle = avLstEle.addElement(new QName("gd", writer.appNameSpace));
                        int index = i + 1;
                        // A single value is named plain "adj". Otherwise names follow the original
                        // index, so a dropped −1 leaves a gap in the numbering.
                        if (length == 1)
                            gdEle.addAttribute("name", "adj");
                        else
                            gdEle.addAttribute("name", "adj" + index);
                        gdEle.addAttribute("fmla", "val " + adjusts[i]);
                    }
                }
                String sadj = null;
                // Shape type 62 gets one more guide after its own values, named adj(length+1),
                // with a fixed value of 16667.
                if (shape.getShapeType() == 62) {
                    Element gdEle = avLstEle.addElement(new QName("gd", writer.appNameSpace));
                    sadj = "adj" + (length + 1);
                    gdEle.addAttribute("name", sadj);
                    sadj = "val " + (int)(16667);
                    gdEle.addAttribute("fmla", sadj);
                        
                }
                if (shape.getShapeType() == 61 || shape.getShapeType() == 62 ||
                        shape.getShapeType() == 63 || shape.getShapeType() == 106) {
                    for (int j = 0; j < length; j++) {// 恢复原调整值
                        adjValues[j] += 10800;
                    }
                }
            }
        } else if (objectType == 502 || objectType == 503) {
            // 不写调整值
        } else if (objectType == 706 || objectType == 707 || objectType == 708) {
            // 不写调整值
        } else if (objectType >= 700 && objectType != 749) {
            int[] tempAdj = new ShapeEditor().computeAdjustments(shape);
            int[] tempEditorAdj;
            if (objectType == 729 && tempAdj != null) {
                tempEditorAdj = shape.getShapeByPointer().getAdj();
                tempAdj = new int[2];
                // Type 729: the first value is adj[3] rescaled from 21600 to 56250. The second is
                // 21600 − adj[0], widened by width/height when the shape is wider than tall.
                // Example: adj[0] 10800 on a 200×100 shape gives 21600, so the second value is
                // 100000.
                tempAdj[0] = (int) (tempEditorAdj[3] / 21600f * 56250f);
                float tempWidth = 21600 - tempEditorAdj[0];
                if (shape.getWidth() > shape.getHeight()) {
                    tempWidth = tempWidth * (shape.getWidth() / shape.getHeight());
                }
                tempAdj[1] = (int) (tempWidth / 21600f * 100000);
            } else if (shape.getShapeType() == 744 && tempAdj != null) {
                tempEditorAdj = shape.getShapeByPointer().getAdj();
                tempAdj = new int[3];
                // Type 744 angles are held as degrees × 65536. Those above 180 degrees have 360
                // subtracted and negative ones have 360 added, then they are converted to
                // 60000ths. Example: 90 degrees (5898240) gives 5400000, and 270 degrees gives
                // −5400000.
                if (tempEditorAdj[0] > 180 * 65536) {
                    tempAdj[0] = (Math.round((tempEditorAdj[0] - 360 * 65536f) / 65536f * 60000));
                } else if (tempEditorAdj[0] < 0) {
                    tempAdj[0] = (Math.round((tempEditorAdj[0] + 360 * 65536f) / 65536f * 60000));
                } else {
                    tempAdj[0] = (Math.round(tempEditorAdj[0] / 65536f * 60000));
                }
                if (tempEditorAdj[1] > 180 * 65536) {
                    tempAdj[1] = (Math.round((tempEditorAdj[1] - 360 * 65536) / 65536f * 60000));
                } else if (tempEditorAdj[1] < 0) {
                    tempAdj[1] = (Math.round((tempEditorAdj[1] + 360 * 65536) / 65536f * 60000));
                } else {
                    tempAdj[1] = (Math.round(tempEditorAdj[1] / 65536f * 60000));
                }
                // The third 744 value is the distance of adj[2] from the 10800 centre in
                // 100000ths. Example: adj[2] 5400 gives 25000.
                tempAdj[2] = (Math.round((10800 - tempEditorAdj[2]) / 21600f * 100000));
            }
            if (tempAdj != null) {
                this.writeAvLst(tempAdj, spPr, shape.getShapeType());
            }
            return;
        } else {
            // All remaining preset types are converted case by case in writeAdjustValues, which
            // also writes the avLst.
            this.writeAdjustValues(baseShape, shape, spPr);
        }
    }

    /** 写入自定义几何图形 (custGeom)。
     *
     * @param spPrPara 父元素
     * @param shape 形状对象 */
    private void writeCustomGeometry(Element spPrPara, ShapeObject shape)
    {
        // The custom-geometry path caches the adjust copy just as writeGeometry does, so
        // adjustCache holds an entry whichever geometry branch writes the shape.
        int[] ads = shape.getShapeByPointer().getAdj();
        if (ads != null) {
            int verlength = ads.length;
            int[] adjust = new int[verlength];
            for (int j = 0; j < verlength; j++) {
                adjust[j] = ads[j];
            }
            if (this.adjustCache == null) {
                this.adjustCache = new HashMap<Integer, int[]>();
            }
            this.adjustCache.put(shape.getObjectID(), adjust);
        }

        Branch custGeom = spPrPara.addElement(new QName("custGeom", writer.appNameSpace));
        BaseShape bshape = shape.getShapeByPointer();
        float bx = bshape.getStartX();
        float by = bshape.getStartY();
        float height = shape.getHeight();
        float width = shape.getWidth();
        com.android.java.awt.geom.RectangularShape rect = shape.getTextSize();
        float rx = (float) rect.getX();
        float ry = (float) rect.getY();
        float rw = (float) rect.getWidth();
        float rh = (float) rect.getHeight();
        int left = Math.round((rx - bx) / width * 21600); // 文本框左侧
        int top = Math.round((ry - by) / height * 21600);// 文本框顶部
        int right = Math.round((rx + rw - bx) / width * 21600);// 文本框右侧
        int bottom = Math.round((ry + rh - by) / height * 21600);// 文本框底部
        int blen = 0; // 文本框右侧
        int blet = 0; // 文本框左侧
        // When the text box starts left of the shape, the left guide is pinned at 0 and the right
        // one is shifted by the overshoot, so the width is kept. Example: left −1000 and right
        // 20000 become 0 and 21000. Top and bottom are not adjusted.
        if (left < 0) {
            blet = 0; // 左侧超出时从0开始，右侧相应右移
            blen = right + Math.abs(left);
        } else {
            blet = left;
            blen = right;
        }

        Branch gdLst = custGeom.addElement(new QName("gdLst", writer.appNameSpace));
        Element gdT1 = gdLst.addElement(new QName("gd", writer.appNameSpace));
        gdT1.addAttribute("name", "T1");
        gdT1.addAttribute("fmla", "*/ " + blet + " w 21600");
        Element gdT2 = gdLst.addElement(new QName("gd", writer.appNameSpace));
        gdT2.addAttribute("name", "T2");
        gdT2.addAttribute("fmla", "*/ " + top + " h 21600");
        Element gdT3 = gdLst.addElement(new QName("gd", writer.appNameSpace));
        gdT3.addAttribute("name", "T3");
        gdT3.addAttribute("fmla", "*/ " + (blen) + " w 21600");
        Element gdT4 = gdLst.addElement(new QName("gd", writer.appNameSpace));
        gdT4.addAttribute("name", "T4");
        gdT4.addAttribute("fmla", "*/ " + bottom + " h 21600");

        Element rectE = custGeom.addElement(new QName("rect", writer.appNameSpace));
        rectE.addAttribute("l", "T1");
        rectE.addAttribute("t", "T2");
        rectE.addAttribute("r", "T3");
        rectE.addAttribute("b", "T4");

        Element pathLst = custGeom.addElement(new QName("pathLst", writer.appNameSpace));
        // buildPath writes all the outline subpaths into pathLst. For an arc only the last path
        // element returned is marked fill="none".
        Element pathEle = buildPath(pathLst, shape);
        if (shape.getShapeType() == 19 && pathEle != null) {// 圆弧：第一条路径只描边不填充，第二条路径闭合到圆心用于填充且不描边
            pathEle.addAttribute("fill", "none");
            // The second buildPath call repeats the arc outline. The extra lnTo to the oval
            // centre, mapped like the other path points and made absolute, plus close turns it
            // into a pie region that is filled but not stroked.
            Element linElement = this.buildPath(pathLst, shape);
            if (linElement != null) {
                linElement.addAttribute("stroke", "0");
                Element lineto = linElement.addElement(new QName("lnTo", writer.appNameSpace));
                Element pt = lineto.addElement(new QName("pt", writer.appNameSpace));
                Arc arc = (Arc) shape.getShapeByPointer();
                int x = (int) ((arc.getOvalCenterX() - bx) * 21600 / width);
                pt.addAttribute("x", Integer.toString(Math.abs(x)));
                int y = (int) ((arc.getOvalCenterY() - by) * 21600 / height);
                pt.addAttribute("y", Integer.toString(Math.abs(y)));
                linElement.addElement(new QName("close", writer.appNameSpace));
            }

        }
    }

    /**
     * 写入形状属性 (shape properties)。
     *
     * 包含：变换 (xfrm)、几何 (prstGeom/custGeom)、填充 (fill)、边框 (ln)、阴影 (shadow) 等。
     *
     * @param parent 父元素
     * @param obj 形状对象
     * @param isPic 是否为图片
     */
    public void writeShapeProperties(Element parent, ShapeObject obj, boolean isPic) {
        // Pictures get spPr in the picture namespace, groups (object type 22) and SmartArt get
        // grpSpPr in the wpg namespace, and everything else gets spPr in the wps namespace. These
        // namespaces are used whatever appKind is.
        Element spPr = null;
        if (isPic) {
            // 图片
            spPr = parent.addElement(new QName("spPr", writer.picNameSpace));
        } else {
            if (obj.getObjectType() == 22 || obj.isSmartArt()) {
                // 组合图形
                spPr = parent.addElement(new QName("grpSpPr", writer.wpgNameSpace));
            } else {
                // 非图片
                spPr = parent.addElement(new QName("spPr", writer.wpsNameSpace));
            }
        }
        try {
            // 形状位置，平面翻转，顺时针旋转角度xfrm标签
            this.writeXfrm(spPr, obj);
            // 形状类型，调整值avlst，路径数据path标签
            this.writeGeomPreset(spPr, obj);

            // 艺术字只再写入阴影
            if (obj.getObjectType() == 2) {
                this.writeShadow(spPr, obj);
                return;
            }
            byte placeType = getPlaceType(obj);
            // Place types 2 and 3 skip the fill entirely, so not even a noFill is written for
            // them.
            if (placeType != 2 && placeType != 3) {
                this.writeFill(spPr, obj);
            }
            // 没有三维效果时写入线条
            if (!AttributeChecker.isThreeDOn(writer.sharedAttrLib, obj.getThreeDAttRow(),
                    obj.getThreeDAttLib())) {
                this.writeLine(spPr, obj);
            }
            // 效果未被代理写入时写入阴影
            if (!writer.getProperty().writeShadowEffects(obj, spPr) ) {
                this.writeShadow(spPr, obj);
            }
            // Every object type except 0 gets a style block. The style writer is created with the
            // fixed kind 28 whatever appKind is.
            if (obj.getObjectType() != 0) {
                ShapeStyleWriter styleWriter = new ShapeStyleWriter(28, writer);
                styleWriter.writeStyle(spPr, obj);
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /** 写入纹理填充 (blipFill)。
     *
     * @param ancestor 父元素
     * @param spAttLib 填充属性库
     * @param row 属性行号
     * @param libIndex 库索引 */
    protected void writeBlipFill(Element ancestor, SharedAttrLib spAttLib, int row, int libIndex) {
        // Picture types from 32 up come from a picture file (source mode 1). Lower values pick a
        // built-in texture resource through ColorUtil (mode 2). saveImage then falls back to
        // reading that path as a class resource when no file exists.
        int fillStyle = FillPaintKit.getPictureType(spAttLib, row, libIndex);
        String relID = null;

        ShapeImageWriter fillPicWriter = new ShapeImageWriter(null);
        // The origin passed to the image writer is 0 for spreadsheets, 2 for presentations and 1
        // for anything else.
        byte origin;
        if (appKind == 27) {
            origin = 0;
        } else if (appKind == 29) {
            origin = 2;
        } else {
            origin = 1;
        }
        if (fillStyle >= 32) {
            Object obj = FillPaintKit.getPictureFile(spAttLib, row, libIndex);
            String realPath = PictureStreamUtil.resolvePicturePath(obj, 3);
            fillPicWriter.setImageSource(realPath, origin, 1, false);
        } else {
            fillPicWriter.setImageSource(ColorUtil.getTextureResource(fillStyle), origin, 2, false);
        }

        if (null != fillPicWriter.getImagePath()) {
            relID = this.resolveImageRel(null, fillPicWriter.getImagePath(), writer.mainRelShip);
        }
        // No element is written unless a relationship id was obtained, so a failed save leaves the
        // fill empty instead of pointing at a missing embed.
        if (!HtmlUtils.isNotEmpty(relID)) {
            // 没有图片则返回
            return;
        }
        Element blipFillEle = ancestor.addElement(new QName("blipFill", writer.appNameSpace));
        if (!FillPaintKit.isRotateWithShape(spAttLib, row, libIndex)) {
            blipFillEle.addAttribute("rotWithShape", "0");
        }
        Element blipEle = blipFillEle.addElement(new QName("blip", writer.appNameSpace));
        blipEle.addAttribute(new QName("embed", writer.relNameSpace), relID);
        this.writeDuotone(blipEle, spAttLib, row, libIndex);
        blipFillEle.addElement(new QName("tile", writer.appNameSpace));
        // Transparency is a percentage, and alphaModFix amt is opacity in thousandths of a
        // percent. A transparency of 30 gives amt 70000.
        int transparent = FillPaintKit.getTransparency(spAttLib, row, libIndex);
        if (transparent > 0) {
            Element alphaModFixEle = blipEle.addElement(new QName("alphaModFix", writer.appNameSpace));
            int amount = (100 - transparent) * 1000;
            alphaModFixEle.addAttribute("amt", Integer.toString(amount));
        }
    }

    /** 写入文本框属性 (bodyPr)。
     *
     * @param ancestor 父元素
     * @param obj 形状对象 */
    protected void writeBodyPr(Element ancestor, ShapeObject obj) {
        String wrapstr, anchorstr, vertStr, uprightstr;
        Element bodyPr = ancestor.addElement(new QName("bodyPr", writer.wpsNameSpace)); // wps:bodyPr
        app.editor.ShapeEditor bodyObj = obj.getDataByPointer();
        int bodyType = obj.getObjectType();
        // bodyPr has already been added when this returns, so objects that are not of type 7 and
        // whose body content type is not 7 are left with an empty bodyPr. A null body falls
        // through to the full output.
        if (bodyType != 7 && bodyObj != null && bodyObj.getContentType() != 7) {
            return;
        }
        int textAttRow = obj.getTextAttRow();
        int textAttLib = obj.getTextAttLib();
        boolean isWordArt = false;
        // Only word-processing output treats object type 2 as WordArt. In the other formats it
        // takes the ordinary text-direction path.
        if (bodyType == 2 && this.appKind == 28) {
            isWordArt = true;
        }
        // Upright WordArt gets wordArtVert. Non-upright WordArt gets no vert attribute at all.
        if (isWordArt && ((WordArt) obj.getShapeByPointer()).getWordArtIsErect()) {
            vertStr = "wordArtVert";
            bodyPr.addAttribute("vert", vertStr);
        } else if (!isWordArt) {
            // Directions 1 to 5 index VERT_TYPES, with 5 folded onto 1. Direction 4 also sets
            // normalEastAsianFlow on the parent element. Zero or out-of-range codes use index 0.
            int ert = TextAttrUtil.getTextDirection(this.sharedAttrLib, textAttRow, textAttLib);
            if (ert > 0 && ert < 6) {
                if (ert == 5) {
                    ert = 1;
                }
                bodyPr.addAttribute("vert", BorderTypes.VERT_TYPES[ert]);
                if (ert == 4) {
                    ancestor.addAttribute("normalEastAsianFlow", "1");
                }
            } else {
                vertStr = BorderTypes.VERT_TYPES[0];
                bodyPr.addAttribute("vert", vertStr);
            }
        }
        boolean bln = TextAttrUtil.isWordWrap(this.sharedAttrLib, textAttRow, textAttLib);
        wrapstr = bln ? BorderTypes.WRAP_TYPES[1] : BorderTypes.WRAP_TYPES[0];
        bodyPr.addAttribute("wrap", wrapstr);
        if(isWordArt)
        {
        	bodyPr.addAttribute("fromWordArt", "1");
        }
        // Insets are read in points and converted to EMU at 12700 per point. A 7.2-point inset
        // gives 91440.
        int lIns = (int) (TextAttrUtil.getLeftInset(this.sharedAttrLib, textAttRow, textAttLib) * 12700.0F);
        int rIns = (int) (TextAttrUtil.getRightInset(this.sharedAttrLib, textAttRow, textAttLib) * 12700.0F);
        int tIns = (int) (TextAttrUtil.getTopInset(this.sharedAttrLib, textAttRow, textAttLib) * 12700.0F);
        int bIns = (int) (TextAttrUtil.getBottomInset(this.sharedAttrLib, textAttRow, textAttLib) * 12700.0F);
        bodyPr.addAttribute("lIns", Integer.toString(lIns));
        bodyPr.addAttribute("tIns", Integer.toString(tIns));
        bodyPr.addAttribute("rIns", Integer.toString(rIns));
        bodyPr.addAttribute("bIns", Integer.toString(bIns));
        int anchor = TextAttrUtil.getVerticalAnchor(this.sharedAttrLib, textAttRow, textAttLib);
        // Anchor codes pair up: 0 and 3 map to index 4, 1 and 4 to index 1, 2 and 5 to index 0;
        // 3, 4 and 5 are the centred ones (anchorCtr="1"). Unknown codes fall back to index 4.
        switch (anchor) {
            case 0:
                anchorstr = BorderTypes.ANCHOR_TYPES[4];
                break;
            case 1:
                anchorstr = BorderTypes.ANCHOR_TYPES[1];
                break;
            case 2:
                anchorstr = BorderTypes.ANCHOR_TYPES[0];
                break;
            case 3:
                anchorstr = BorderTypes.ANCHOR_TYPES[4];
                break;
            case 4:
                anchorstr = BorderTypes.ANCHOR_TYPES[1];
                break;
            case 5:
                anchorstr = BorderTypes.ANCHOR_TYPES[0];
                break;
            default:
                anchorstr = BorderTypes.ANCHOR_TYPES[4];
        }
        bodyPr.addAttribute("anchor", anchorstr);
        // anchorCtr is "1" only for codes 3 to 5, the centred variants of the same three anchors.
        bodyPr.addAttribute("anchorCtr", anchor >= 3 && anchor <= 5 ? "1" : "0");
        // upright is "1" only for non-WordArt text that does not rotate with the shape. WordArt
        // always gets "0".
        boolean upright = TextAttrUtil.isRotateWithShape(this.sharedAttrLib, textAttRow, textAttLib);
        if (!isWordArt && !upright) {
            uprightstr = "1";
        } else {
            uprightstr = "0";
        }
        bodyPr.addAttribute("upright", uprightstr);
        // For WordArt the warp goes into prstTxWarp first, and the style block is then appended
        // inside bodyPr, not spPr.
        if (isWordArt) {
            ShapeStyleWriter styleWriter = new ShapeStyleWriter(28, writer);
            Element prstTxWarp = bodyPr.addElement(new QName("prstTxWarp", writer.appNameSpace));
            styleWriter.writeTextWarp(obj, prstTxWarp, writer.appNameSpace);
            styleWriter.writeStyle(bodyPr, obj);
        }
        // Auto-fit text gets spAutoFit, and all other text gets noAutofit. normAutofit is never
        // written.
        if (TextAttrUtil.isAutoFit(this.sharedAttrLib, textAttRow, textAttLib)) {
            writer.addAElement(bodyPr, "spAutoFit");
        } else {
            writer.addAElement(bodyPr, "noAutofit");
        }
    }

    /** 写入图片的 blipFill。
     *
     * @param ancestor 父元素
     * @param obj 形状对象
     * @param strPic 图片关联 ID */
    protected void writePicFill(Element ancestor, ShapeObject obj, String strPic)
    {
        // An empty relationship id writes nothing, not even an empty blipFill.
        if (HtmlUtils.isNotEmpty(strPic)) {
            Element blipFillEle = ancestor.addElement(new QName("blipFill", writer.picNameSpace));
            Element pic_blip = writer.addAElement(blipFillEle, "blip");
            pic_blip.addAttribute(new QName("embed", writer.relNameSpace), strPic);

            // Only place type 1 with a Picture body lets the effects delegate add children to
            // blipFill and blip. stretch/fillRect is appended after them in every case.
            if (this.getPlaceType(obj) == 1) {
                Object bodyObj = obj.getDataByPointer();
                if (null != bodyObj && bodyObj instanceof Picture) {
                    Picture picture = (Picture) bodyObj;
                    /**
                     * 图片效果代理
                     */
                    writer.getProperty().writePictureEffects(picture, blipFillEle, pic_blip, this);
                }
            }

            Element sourceRectEle = writer.addAElement(blipFillEle, "stretch");
            writer.addAElement(sourceRectEle, "fillRect");

        }
    }

    protected void setChartRelShip(Relationships chartRelShip)
    {
        this.chartRelShip = chartRelShip;
    }

    protected void setXlRelShip(Relationships xlRelShip)
    {
        this.xlRelShip = xlRelShip;
    }

    protected void setWordRelShip(Relationships wordRelShip)
    {
        this.wordRelShip = wordRelShip;
    }

    /**
     * The attribute goes into the w14 namespace only when it belongs to a text effect in
     * word-processing output. Otherwise it has no namespace.
     */
    protected Element addAttr(Element element, String name, String value, boolean isTextEffect)
    {
        if (isTextEffect && appKind == 28) {
            element.addAttribute(new QName(name, writer.w14NameSpace), value);
        } else {
            element.addAttribute(name, value);
        }
        return element;
    }

    /**
     * Nulls the writer and the library, so every write method that touches them fails after this.
     * The cache is cleared before it is dropped.
     */
    public void release()
    {
        this.writer = null;
        this.sharedAttrLib = null;
        if (null != this.adjustCache) {
            this.adjustCache.clear();
            this.adjustCache = null;
        }

        this.chartRelShip = null;
        this.xlRelShip = null;
        this.wordRelShip = null;
    }

    /**
     * Pre-increment, so the first name handed out is 1. The counter is per instance, and media
     * names stay unique only among images saved through the same DrawingMlShapeWriter.
     */
    public int nextId()
    {
        return ++idCounter;
    }

    public Relationships getChartRelShip()
    {
        return chartRelShip;
    }

    public Relationships getXlRelShip()
    {
        return xlRelShip;
    }

    public Relationships getWordRelShip()
    {
        return wordRelShip;
    }

    // 取对象的导出类别：1 图片，2、3 时不写填充，其他为 -1
    protected byte getPlaceType(ShapeObject obj)
    {
        // The branches are tested in order and the first match wins. Placeholders (type 11) of
        // kinds 4 and 11 stay at −1, and other placeholders become 2.
        byte placeType = -1;
        int type = obj.getObjectType();
        int shapeType = obj.getShapeType();
        if (type == 0 || type == 17 || type > 10000) {
            placeType = 1;
        } else if (type == 5 || type == 6 || type == 8 || type == 9 || type == 12
                || (type == 13 && !obj.isPGFreeTable())
                || (type == 14 && obj.getDataByPointer() != null)
                || (type == 3 && obj.getDataByPointer() != null)
                || type == 27 || type == 1001
                || (shapeType >= 189 && shapeType <= 200)) {
            placeType = 2;
        } else if (type == 11) {
            int placeHolderType = obj.getPlaceHolderType();
            if (placeHolderType != 4 && placeHolderType != 11) {
                placeType = 2;
            }
        } else if (type == 24 || type == 15) {
            placeType = 3;
        } else if (type == 1 && (shapeType == 502 || shapeType == 503)) {
            placeType = 2;
        }
        return placeType;
    }

    // 写入线条 (ln)
    protected void writeLine(Element ancestor, ShapeObject shapeObj)
    {
        int objType = shapeObj.getObjectType();
        Namespace ns;

        // docx 中艺术字的轮廓写为 textOutline
        boolean isTextEffect = false;
        Element ln = null;
        // WordArt in word-processing output writes its outline as w14 textOutline. All attributes
        // written below then go through addAttr with isTextEffect set.
        if (objType == 2 && appKind == 28)
        {
            ns = writer.w14NameSpace;
            isTextEffect = true;
            ln = ancestor.addElement(new QName("textOutline", ns));

        }
        else
        {
            ns = writer.appNameSpace;
            ln = ancestor.addElement(new QName("ln", ns));
        }

        Element prstDash = null;

        // The outline colour is read from the fill attribute row combined with the line-other
        // library index, not from the line attribute row used for width and dash.
        int attLib = shapeObj.getLineOtherLib();
        int attRow = shapeObj.getFillAttRow();

        if (FillPaintKit.isFillOn(sharedAttrLib, attRow, attLib))
        {// 按属性设置画轮廓
            int type = FillPaintKit.getFillType(sharedAttrLib, attRow, attLib);
            // Any picture type of 0 or more forces type 0, so picture or texture outlines are
            // handed to the fill-effects delegate in mode 1.
            int picID = FillPaintKit.getPictureType(sharedAttrLib, attRow, attLib);
            if(picID>=0){
                type=0;
            }
            // 黑色默认线条且三维深度为 -135 时视为无线条
            if (type == -1 && shapeObj.getObjectType() == 1
                    && shapeObj.getShapeType() == 0) {
                if (Color.BLACK.equals(FillPaintKit.getFillColor(sharedAttrLib, attRow, attLib))) {
                    int threeDAttRow = shapeObj.getThreeDAttRow();
                    int threeDAttLib = shapeObj.getThreeDAttLib();
                    boolean has3D = AttributeChecker.isThreeDOn(this.sharedAttrLib, threeDAttRow, threeDAttLib);
                    if (has3D && !AttributeChecker.isThreeDTexture(this.sharedAttrLib, threeDAttRow, threeDAttLib)) {
                        float depth = AttributeChecker.getDepth(this.sharedAttrLib, threeDAttRow, threeDAttLib);
                        if ((int) depth == -135) {
                            type = -2;
                        }
                    }
                }
            }
            // Type −1 writes a solid outline. Type 2 writes a pattern fill, or for text effects a
            // solid w14 colour from the pattern background. Type 0 is delegated. Any other type,
            // including −2 from the 3D check above, leaves ln with no fill child.
            if (type == -1)
            {// 单色轮廓
                this.writeSolidFill(ln, sharedAttrLib, attRow, attLib, true, isTextEffect);
            }
            else if (type == 2 && !isTextEffect)
            {// 图案轮廓
                this.writePattFill(ln, sharedAttrLib, attRow, attLib);
            }
            else if (type == 2 && isTextEffect)
            {
                Color lineSchemeColorTf= FillPaintKit.getPatternBackColor(sharedAttrLib, attRow, attLib);
                Element fillEle = ln.addElement(new QName("solidFill", ns));
                Element tfColorEle = fillEle.addElement(new QName("srgbClr", ns));
                String tfcolor=CellAttrUtil.toHex(lineSchemeColorTf);
                this.addAttr(tfColorEle, "val", tfcolor, isTextEffect);
            }
            else if (type == 0)
            {
                writer.getProperty().writeFillEffects(shapeObj, ln, null, 1);
            }
        }
        else
        {
            // An outline that is turned off is written explicitly as noFill.
            ln.addElement(new QName("noFill", ns));
        }

        // 设置线条样式
        int bAttLib = shapeObj.getLineAttLib();
        int bAttRow = shapeObj.getLineAttRow();

        // The width is read in points through getRadius and converted at 12700 EMU per point. 1.5
        // points gives w 19050. A negative value omits w.
        float fWidth = BorderAttrHelper.getRadius(this.sharedAttrLib, bAttRow, bAttLib);
        if (fWidth >= 0)
        {
            int dwWidth = (int) (fWidth * 12700.0F);
            this.addAttr(ln, "w", Integer.toString(dwWidth), isTextEffect);

        }

        // Compound codes outside 0 to 4 and dash codes outside 0 to 7 fall back to index 0 instead
        // of indexing past the tables.
        int iType = BorderAttrHelper.getWidth(this.sharedAttrLib, bAttRow, bAttLib);
        if (iType < 0 || iType > 4)
        {
            iType = 0;
        }
        // 输出图形边框类型
        this.addAttr(ln, "cmpd", BorderTypes.COMPOUND_TYPES[iType], isTextEffect);

        int dstype = BorderAttrHelper.getStyle(this.sharedAttrLib, bAttRow, bAttLib);
        if (dstype < 0 || dstype > 7)
        {
            dstype = 0;
        }
        if (isTextEffect)
        {
            prstDash = ln.addElement(new QName("prstDash", writer.w14NameSpace));
        }
        else
        {
            prstDash = ln.addElement(new QName("prstDash", writer.appNameSpace));
        }
        this.addAttr(prstDash, "val", BorderTypes.DASH_TYPES[dstype], isTextEffect);

        // The delegate writes after prstDash, so anything it adds comes after the dash element
        // inside ln.
        writer.getProperty().writeLine(ln, shapeObj);

        // 导出箭头
        BaseShape baseShape = shapeObj.getShapeByPointer();
        if (baseShape == null)
        {
            return;
        }
        if (baseShape.isArrowOK())
        {
            Element headEnd = null;
            Element tailEnd = null;
            int be = baseShape.getBeginArrowStyle();
            int ee = baseShape.getEndArrowStyle();
            int type = shapeObj.getShapeType();
            // For shape types 41–52 and 178–181 the end arrow is written as headEnd and the begin
            // arrow as tailEnd. headEnd is added first on both paths. Only styles 1 to 5 produce
            // an arrow element.
            if ((type >= 41 && type <= 52)
                    || (type >= 178 && type <= 181))
            { // 这些线型的首尾箭头对调写出
                if (ee > 0 && ee < 6)
                {
                    tailEnd = ln.addElement(new QName("headEnd", ns));
                    this.writeArrow(tailEnd, baseShape.getEndArrowSize(), ee);
                }
                if (be > 0 && be < 6)
                {
                    headEnd = ln.addElement(new QName("tailEnd", ns));
                    this.writeArrow(headEnd, baseShape.getBeginArrowSize(), be);
                }
            }
            else
            {
                if (be > 0 && be < 6)
                {
                    headEnd = ln.addElement(new QName("headEnd", ns));
                    this.writeArrow(headEnd, baseShape.getBeginArrowSize(), be);
                }
                if (ee > 0 && ee < 6)
                {
                    tailEnd = ln.addElement(new QName("tailEnd", ns));
                    this.writeArrow(tailEnd, baseShape.getEndArrowSize(), ee);
                }
            }
        }
    }

    /**
     * Same as saveImage with JPEG renaming off except for object type 10.
     */
    public String resolveImageRel(ShapeObject shape, String newImgPath, Relationships slideRs)
    {
        return saveImage(shape, newImgPath, slideRs, false);
    }

    // 把图片复制到 media 目录并返回关系 id
    public String saveImage(ShapeObject shape, String newImgPath, Relationships slideRs, boolean saveToJpeg)
    {
        String strPic = null;

        // --- 获取原始图片路径 ---
        if (newImgPath == null) {
            int type = shape.getObjectType();
            // a media object with a poster of its own writes it as a picture does
            if (type != 0 && type != 17 && !(shape.getDataByPointer() instanceof Media
                    && PictureStreamUtil.fileExists(PictureStreamUtil.resolvePicturePath(shape.getDataByPointer(), 0)))) {
                // 非图片对象渲染为 png
                newImgPath = BitFlags.createTempFile(".png");
                if (!ImageToFile.imageToFile(ShapeImageWriter.renderShapeImage(shape), newImgPath, 3))
                    newImgPath = null;
            } else if (!FcShapeLayout.needsRendering(shape)) {
                newImgPath = PictureStreamUtil.resolvePicturePath(shape.getDataByPointer(), 0);
                if (newImgPath != null) {
                    try {
                        String ename = newImgPath.toLowerCase();
                        // Compressed EMF/WMF files are expanded to a data path. If that fails, or
                        // throws IOException, the compressed path is kept.
                        if (ename.endsWith("emz") || ename.endsWith("wmz")) {
                            String dest = PictureStreamUtil.toDataPath(newImgPath);
                            if (FileCompare.decompress(newImgPath, dest)) {
                                newImgPath = dest;
                            }
                        }
                    } catch (IOException e) {
                    }
                }
            } else {
                newImgPath = BitFlags.createTempFile(".png");
                if (!ImageToFile.imageToFile(ShapeImageWriter.renderShapeImage(shape), newImgPath, 3))
                    newImgPath = null;
            }
        }

        // --- 生成输出文件名并复制到 media 目录 ---
        if (newImgPath != null) {
            // A path without an extension returns null before any folder is created or any file is
            // copied.
            int extIndex = newImgPath.lastIndexOf('.');
            if (extIndex == -1)
                return null;
            String ext = newImgPath.substring(extIndex).toLowerCase();
            String mediaPath;
            if (appKind == 29) {
                mediaPath = ((PptExporter) writer).getPptFolder() + File.separator + "media";
            } else if (appKind == 27) {
                mediaPath = ((SSToXLSX) writer).getXLFolder() + File.separator + "media";
            } else {
                mediaPath = writer.wordFolder + File.separator + "media";
            }
            BitFlags.ensureDirectory(mediaPath);

            // Object type 10, or a caller asking for it, renames a ".jpg" extension to ".jpeg".
            // The content is not re-encoded.
            if (shape != null && shape.getObjectType() == 10
                    && "jpg".equalsIgnoreCase(ext.substring(1))) {
                ext = ".jpeg";
            }
            if (saveToJpeg && "jpg".equalsIgnoreCase(ext.substring(1))) {
                ext = ".jpeg";
            }

            // 相同的图片只保存一次
            String picName = null;
            // writer.pics maps each source path to its media name, so a repeated path is copied
            // only once. A new relationship is still added on every call.
            if (writer.pics.containsKey(newImgPath)) {
                picName = writer.pics.get(newImgPath);
            } else {
                picName = Integer.toString(nextId());
            }

            if (!writer.pics.containsKey(newImgPath)) {
                File outFile = new File(newImgPath);
                String copyName = mediaPath + File.separator + picName + ext;
                // A file on disk is copied directly. Otherwise the path is tried as a class
                // resource (built-in textures), and if that is missing the shape's view is
                // rendered to a PNG and copied.
                if (outFile.exists()) {
                    HtmlUtils.copyFile(newImgPath, copyName, false);
                } else {
                    try {
                        InputStream in = this.getClass().getResourceAsStream(newImgPath);
                        if (in != null) {
                            try {
                                OutputStream out = new FileOutputStream(copyName);
                                try {
                                    // Copies in 4 KB blocks until read returns zero or −1. Both
                                    // streams are closed in finally blocks even when a write
                                    // fails.
                                    byte[] bt = new byte[1024 * 4];
                                    for (int i; (i = in.read(bt)) > 0;) {
                                        out.write(bt, 0, i);
                                    }
                                } finally {
                                    out.close();
                                }
                            } finally {
                                in.close();
                            }
                        } else {
                            com.android.java.awt.Image img = ShapeHandleUtil.renderViewImage(shape, true);
                            if (img != null) {
                                String temp = BitFlags.createTempFile(".png");
                                if (HtmlUtils.isNotEmpty(temp)) {
                                    ImageToFile.imageToFile(img, temp, 3);

                                    if (new File(temp).exists()) {
                                        HtmlUtils.copyFile(temp, copyName, false);
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        // On IOException nothing is recorded in writer.pics, so a later call with
                        // the same path tries the copy again.
                        return null;
                    }
                }
            }

            // --- 注册媒体类型到 [Content_Types].xml ---
            String typeName = ext.substring(1);
            // Each extension is registered once as a default content type, as image/<ext> from the
            // lowercased extension. ".PNG" gives image/png. Spreadsheet EMF alone is registered as
            // image/x-emf.
            if (!writer.contentType.getDefaultExtensions().contains(typeName)) {
                if (appKind == 27 && "emf".equals(typeName)) {
                    writer.contentType.addDefault(typeName, "image/x-" + typeName);
                } else {
                    writer.contentType.addDefault(typeName, "image/" + typeName);
                }
            }

            // --- 创建关系 ---
            if (appKind == 29) {
                if (chartRelShip != null) {
                    String sub = "../media/" + picName + ext;
                    strPic = chartRelShip.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image", sub, null);
                }
            } else if (appKind == 27) {
                if (xlRelShip != null) {
                    strPic = xlRelShip.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image", "../media/" + picName + ext,
                            null);
                }
            } else if (appKind == 28) {
                if (wordRelShip != null) {
                    String sub = "../media/" + picName + ext;
                    strPic = wordRelShip.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image", sub, null);
                } else {
                    strPic = slideRs.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image", "media/" + picName + ext, null);
                }
            }

            // The name is recorded only after the copy and the relationship. A path that failed
            // earlier with IOException never reaches this point.
            if (!writer.pics.containsKey(newImgPath))
                writer.pics.put(newImgPath, picName);
        }

        return strPic;
    }

    // 写入图片填充 (blipFill)
    protected void writeBlipFillFromPicture(Element ancestor, SharedAttrLib spAttLib, int row, int libIndex)
    {
        // The texture file is saved with no shape, so resolution goes through the given path only.
        // An empty relationship id writes nothing.
        Object fileObj = FillPaintKit.getTextureFile(spAttLib, row, libIndex);
        String strRealPath = PictureStreamUtil.resolvePicturePath(fileObj, 3);
        String strPic = null;
        strPic = this.resolveImageRel(null, strRealPath, writer.mainRelShip);
        if (!HtmlUtils.isNotEmpty(strPic)) return;

        int fillType = FillPaintKit.getTextureLayout(spAttLib, row, libIndex);
        Element blipEle;
        Element blipFillEle = ancestor.addElement(new QName("blipFill", writer.appNameSpace));
        if (!FillPaintKit.isRotateWithShape(spAttLib, row, libIndex))
        {
            blipFillEle.addAttribute("rotWithShape", "0");
        }
        blipEle = blipFillEle.addElement(new QName("blip", writer.appNameSpace));

        blipEle.addAttribute(new QName("embed", writer.relNameSpace), strPic);
        this.writeDuotone(blipEle, spAttLib, row, libIndex);
        // 填充方式为 1 时平铺，否则拉伸
        if (fillType == 1)
        {
            blipFillEle.addElement(new QName("tile", writer.appNameSpace));
        }
        else
        {
            blipFillEle.addElement(new QName("stretch", writer.appNameSpace));
        }
        // 透明处理：用alphaModFix amt="数值"来实现透明效果，数值是百分比*1000
        int transparent = FillPaintKit.getTransparency(spAttLib, row, libIndex);
        if (transparent > 0)
        {
            Element alphaModFixEle = blipEle.addElement(new QName("alphaModFix", writer.appNameSpace));
            int amount = (100 - transparent) * 1000;
            alphaModFixEle.addAttribute("amt", Integer.toString(amount));
        }
    }

    // 写入几何：预设形状 prstGeom 或自定义 custGeom
    protected void writeGeomPreset(Element parent, ShapeObject obj) {
        // Custom geometry is used for the listed shape types, for 204 to 282 and for the 502/503
        // lines, arcs (19) among them. Every other type becomes prstGeom followed by
        // writeGeometry.
        int objectType = obj.getShapeType();
        if (objectType == 0 || objectType == 8
                || objectType == 19
                || objectType == 76
                || objectType == 83
                || objectType == 89
                || objectType == 90
                || objectType == 91
                || objectType == 95
                || objectType == 101
                || objectType == 182
                || objectType == 500
                || objectType == 501
                || objectType == 100
                || (objectType >= 204 && objectType <= 282)
                || this.isLineShape(obj)) {
            this.writeCustomGeometry(parent, obj);
        } else {
            int objType = obj.getShapeType();
            // Connectors are looked up by their connector type rather than their shape type, so
            // types 34–40 resolve through the table starting at 32.
            if (ShapeHelper.isChartShapeType(obj.getShapeType(), false)) {
                objType = ((Connector) obj.getShapeByPointer()).getType();
            }
            String preset = null;
            // Lookup ranges are 0–23, 32–135 and 176–188, plus 700 and up. Beyond the 700 table, a
            // few types map to named fallbacks. Types matching none of these end up as "rect".
            if (objType >= 0 && objType < 24) {
                preset = BorderTypes.PRESET_SHAPES[objType];
            } else if (objType >= 32 && objType < 136) {
                preset = BorderTypes.PRESET_SHAPES_32[objType - 32];
            } else if (objType >= 176 && objType < 189) {
                preset = BorderTypes.PRESET_SHAPES_176[objType - 176];
            } else if (objType >= 700) {
                if (objType - 700 < BorderTypes.PRESET_SHAPES_700.length) {
                    preset = BorderTypes.PRESET_SHAPES_700[objType - 700];
                } else if (objType == 729) {
                    preset = "swooshArrow";
                } else if (objType == 731) {
                    preset = "funnel";
                } else if (objType == 738) {
                    preset = BorderTypes.PRESET_SHAPES_32[67];
                } else if (objType == 749) {
                    preset = BorderTypes.PRESET_NAMES[65];
                } else if (objType == 736) {
                    preset = BorderTypes.PRESET_NAMES[64];
                } else if (objType == 730) {
                    preset = BorderTypes.PRESET_NAMES[38];
                } else if (objType == 732) {
                    preset = BorderTypes.PRESET_NAMES[173];
                } else if (objType == 733) {
                    preset = BorderTypes.PRESET_NAMES[172];
                } else if (objType == 734) {
                    preset = "leftRightRibbon";
                } else if (objType == 744) {
                    preset = "blockArc";
                }
            }
            Element prstGeom = parent.addElement(new QName("prstGeom", writer.appNameSpace));
            if (HtmlUtils.isNotEmpty(preset)) {
                prstGeom.addAttribute("prst", preset);
            } else {
                prstGeom.addAttribute("prst", "rect");
            }
            this.writeGeometry(prstGeom, obj);
        }
    }

    // 写入阴影 (effectLst)
    public void writeShadow(Element spPr, ShapeObject obj) {
        int libIndex = obj.getShadowAttLib();
        int rowIndex = obj.getShadowAttRow();
        // Only shadow types 0 to 19 are written, as presets shdw1 to shdw20. Word-processing
        // output skips type 19, and a disabled shadow writes nothing.
        int type = CharAttrHelper.getShadowType(sharedAttrLib, rowIndex, libIndex);
        if (type < 0 || type >= 20)
            return;
        if (this.appKind == 28 && type == 19) {
            return;
        }
        if (!CharAttrHelper.isShadowEnabled(this.sharedAttrLib, rowIndex, libIndex))
            return;
        Element effectlst = writer.addAElement(spPr, "effectLst");
        Element shdw = null;

        // WordArt in word-processing output takes an outerShdw that still carries a prst
        // attribute. All other shapes use prstShdw.
        if (obj.getObjectType() == 2 && this.appKind == 28) {
            shdw = writer.addAElement(effectlst, "outerShdw");
        }

        else {
            shdw = writer.addAElement(effectlst, "prstShdw");
        }
        shdw.addAttribute("prst", "shdw".concat(Integer.toString(type + 1)));
        // The legacy x/y offsets in points (as the readers store them), less the per-type shifts
        // below.
        float x = CharAttrHelper.getShadowDistanceX(sharedAttrLib, rowIndex, libIndex);
        float y = CharAttrHelper.getShadowDistanceY(sharedAttrLib, rowIndex, libIndex);
        // Each preset type has its own offset correction, in points, applied before the conversion
        // to EMU. Types without a case are used as stored.
        switch (type) {
            case 0:
                x -= 6;
                y -= 6;
                break;
            case 1:
                x += 6;
                y -= 6;
                break;
            case 4:
                x -= 6;
                y += 6;
                break;
            case 5:
                x += 6;
                y += 6;
                break;
            case 8:
            case 9:
                x -= 6;
                y -= 6;
                break;
            case 12:
                x -= 3;
                y -= 3;
                break;
            case 13:
                x += 2;
                y += 2;
                break;
            case 16:
                x += 1;
                y += 1;
                break;
            case 17:
                x -= 1;
                y -= 1;
                break;
            default:
        }
        // 转成EMU单位
        x *= 12700.0F;
        y *= 12700.0F;
        // The distance is the length of the offset vector. Example: x 3 and y 4 points give 38100
        // and 50800 EMU, and a distance of 63500.
        int distance = (int) Math.sqrt(x * x + y * y);
        // 方向以 1/60000 度为单位
        int direction;
        // atan(y/x)/π × 1.08E07 is the angle in 60000ths of a degree, since 1.08E07 is 180 ×
        // 60000. Each quadrant is shifted into 0 to 360 degrees. x 3, y 4 gives about 3187806
        // (53.13 degrees). x 0 with negative y falls to 16200000 (270 degrees).
        if (x > 0 && y >= 0) {
            direction = (int) (Math.atan(y / x) / Math.PI * 1.08E07);
        } else if (x > 0 && y < 0) {
            direction = (int) (2.16E07 - Math.atan(y / x * -1) / Math.PI * 1.08E07);
        } else if (x < 0 && y >= 0) {
            direction = (int) (1.08E07 - Math.atan(y / x * -1) / Math.PI * 1.08E07);
        } else if (x < 0 && y < 0) {
            direction = (int) (Math.atan(y / x) / Math.PI * 1.08E07 + 1.08E07);
        } else if (x == 0 && y > 0) {
            direction = 5400000;
        } else if (x == 0 && y == 0 && distance == 0) {
            direction = 0;
        } else {
            direction = 16200000;
        }
        shdw.addAttribute("dist", Integer.toString(distance));
        shdw.addAttribute("dir", Integer.toString(direction));
        Color color = CharAttrHelper.getCharColor(sharedAttrLib, rowIndex, libIndex);
        int ot = CharAttrHelper.getShadowAlpha(sharedAttrLib, rowIndex, libIndex);

        // In presentation output a highlight index of 0 to 7 replaces the character colour with
        // the matching colour-scheme value when a scheme exists.
        if (appKind == 29) {
            int index = CharAttrHelper.getHighlight(sharedAttrLib, rowIndex, libIndex);
            ColorScheme clrScheme = ((PptExporter) writer).getColorScheme();
            if (clrScheme != null && index >= 0 && index <= 7) {
                color = clrScheme.getSchemeValue(index);
            }
        }
        // When no colour is found, one is computed from the shadow type, the alpha and the blend.
        if (null == color) {

            color = ShapeFunctions.computeShadowColor(sharedAttrLib, obj, null, ot, type, 0, ShapeFunctions.getShadowBlend(sharedAttrLib, obj, type, 0));
        }
        Element elecolor = writer.addAElement(shdw, "srgbClr");
        String agb = CellAttrUtil.toHex(color);
        // An "auto" colour string is replaced by mid-grey 808080.
        if (agb.equalsIgnoreCase("auto")) {
            agb = "808080";
        }
        elecolor.addAttribute("val", agb);
        // 透明度 0-255 转换为 0-100000
        int alpha = (ot >= 0) ? ((ot > 254) ? 100000 : ot * 3125 / 8) : 0;
        Element aphla = writer.addAElement(elecolor, "alpha");
        aphla.addAttribute("val", Integer.toString(alpha));
    }

    // 把内部调整值换算为 DrawingML 的 avLst
    private void writeAdjustValues(BaseShape bshape, ShapeObject shape, Element spPr)
    {
        // An empty or missing array returns before any avLst is written. The array copy keeps the
        // clamping and remapping below away from the BaseShape's own adjusts.
        int[] adj = bshape.getAdj();
        if (adj == null || adj.length == 0)
        {
            return;
        }
        int verlength = adj.length;
        int[] adjust = new int[verlength];
        System.arraycopy(adj, 0, adjust, 0, verlength);
        // cx and cy are the width and height in EMU. The recurring cx / (cy / 100000) is the
        // width/height ratio in 100000ths, so a 2:1 shape gives 200000.
        int cx = (int) (shape.getWidth() * 12700.0F / Units.SCALE);
        int cy = (int) (shape.getHeight() * 12700.0F / Units.SCALE);
        int type = shape.getShapeType();
        int[] values;
        // Types 7 and 9 scale each value by width/height. 5400 on a 2:1 shape gives 50000. When a
        // dimension is 0, the array keeps its zeros and they are written as "val 0".
        if (type == 7 || type == 9)
        {
            values = new int[verlength];
            if (cx != -1 && cx != 0 && cy != -1 && cy != 0)
            {
                int percent = (int) (cx / (cy / 100000.0F));
                if (percent != -1 && percent != 0)
                {
                    for (int i = 0; i < verlength; i++)
                    {
                        values[i] = (int) (adjust[i] != -1 ? adjust[i] / 21600.0F * percent : -1.0F);
                    }
                }
            }
        }
        else if (type == 86 || type == 85)
        {
            values = new int[verlength];
            if (cx != -1 && cx != 0 && cy != -1 && cy != 0)
            {
                int percent = (int) (cy / (cx / 100000.0F));
                if (percent != -1 && percent != 0)
                {
                    for (int i = 0; i < verlength; i++)
                    {
                        values[i] = (int) (adjust[i] != -1 ? adjust[i] / 21600.0F * percent : -1.0F);
                    }
                }
            }
        }
        else if (type == 96)
        {
            values = new int[verlength];
            for (int i = 0; i < verlength; i++)
            {
                values[i] = (int) (adjust[i] != -1 ? adjust[i] / 21600.0F * 99968.234F - 76432.34F : -1.0F);
            }
        }
        else if (type == 13 || type == 66 || type == 69 || type == 93 || type == 94)
        {
            values = new int[verlength];
            for (int i = 0; i < verlength; i++)
            {
                if (i == 1)
                {
                    if (adjust[1] < 0) {
                        adjust[1] = 0;
                    } else if (adjust[1] > 10800) {
                        adjust[1] = 10800;
                    }
                    if (adjust[1] != -1) {
                        adjust[1] = 21600 - adjust[1] * 2;
                    }
                    values[0] = (int) (adjust[1] / 21600.0F * 100000.0F);
                }
                else if (i == 0 && cx != -1 && cy != -1 && cy != 0)
                {
                    int percent = (int) (cx / (cy / 100000.0F));
                    if (adjust[0] > 21600) {
                        adjust[0] = 21600;
                    } else if (adjust[0] < 0) {
                        adjust[0] = 0;
                    }
                    if (type == 13 || type == 93 || type == 94) {
                        adjust[0] = 21600 - adjust[0];
                    }
                    values[1] = (int) (adjust[0] / 21600.0F * percent);
                }
            }
        }
        else if (type == 67 || type == 68)
        {
            values = new int[verlength];
            for (int i = 0; i < verlength; i++)
            {
                if (i == 1)
                {
                    if (adjust[1] < 0) {
                        adjust[1] = 0;
                    } else if (adjust[1] > 10800) {
                        adjust[1] = 10800;
                    }
                    adjust[1] = 21600 - adjust[1] * 2;
                    values[0] = (int) (adjust[1] / 21600.0F * 100000.0F);
                }
                else if (i == 0 && cx != -1 && cy != -1 && cy != 0)
                {
                    if (adjust[0] > 21600) {
                        adjust[0] = 21600;
                    } else if (adjust[0] < 0) {
                        adjust[0] = 0;
                    }
                    if (type == 67) {
                        adjust[0] = 21600 - adjust[0];
                    }
                    if (cy <= cx) {
                        values[1] = (int) (adjust[0] / 21600.0F * 100000.0F);
                    } else {
                        values[1] = (int) (adjust[1] != -1 ? adjust[0] / 21600.0F * (int) (cy / (cx / 100000.0F))
                                : 1.0F);
                    }
                }
            }
        }
        else if (type == 70)
        {
            // Type 70 keeps the order. Value 0 is clamped to 0–10800 and mapped to 21600−2a. Value
            // 1 is clamped to 0–21600 and scaled by height/width, or taken as a plain percentage
            // when a dimension is 0.
            values = new int[verlength];
            for (int i = 0; i < verlength; i++)
            {
                if (i == 0)
                {
                    if (adjust[0] < 0) {
                        adjust[0] = 0;
                    } else if (adjust[0] > 10800) {
                        adjust[0] = 10800;
                    }
                    adjust[0] = 21600 - adjust[0] * 2;
                    values[0] = (int) (adjust[0] / 21600.0F * 100000.0F);
                }
                else if (i == 1)
                {
                    if (adjust[1] > 21600) {
                        adjust[1] = 21600;
                    } else if (adjust[1] < 0) {
                        adjust[1] = 0;
                    }
                    if (cx != -1 && cx != 0 && cy != -1 && cy != 0) {
                        values[1] = (int) (adjust[1] != -1
                                ? adjust[1] * (int) (cy / (cx / 100000.0F)) / 21600.0F : -1.0F);
                    } else {
                        values[1] = (int) (adjust[1] / 21600.0F * 100000.0F);
                    }
                }
            }
        }
        else if (type == 104 || type == 105)
        {
            values = new int[verlength];
            // Types 104 and 105 read a clamped copy. adj[2] is bounded (and inverted for 105).
            // adj[1] is held between the midpoint of adj[0]..21600 plus 128 and 21600. adj[0] is
            // held to 11182–17152. Example: 16200 and 21600 become 10800 and 5400, which is 50000
            // and 25000 on a square.
            int[] adjCopy = Arrays.copyOf(adjust, verlength);
            for (int i = 0; i < verlength; i++)
            {
                if (i == 0 && verlength > 2)
                {
                    if (type == 105) {
                        if (adjCopy[2] < 5565) {
                            adjCopy[2] = 5565;
                        } else if (adjCopy[2] > 21600) {
                            adjCopy[2] = 21600;
                        }
                        adjCopy[2] = 21600 - adjCopy[2];
                    } else if (adjCopy[2] > 16035) {
                        adjCopy[2] = 16035;
                    } else if (adjCopy[2] < 0) {
                        adjCopy[2] = 0;
                    }
                    if (adjCopy[1] > 21600) {
                        adjCopy[1] = 21600;
                    } else if (adjCopy[1] < adjCopy[0] + (21600 - adjCopy[0]) / 2 + 128) {
                        adjCopy[1] = adjCopy[0] + (21600 - adjCopy[0]) / 2 + 128;
                    }
                    if (adjCopy[0] > 17152) {
                        adjCopy[0] = 17152;
                    } else if (adjCopy[0] < 11182) {
                        adjCopy[0] = 11182;
                    }
                    // Places adj[1] within the span from adj[0] to 21600, rescaled to
                    // −10800..10800. The second value becomes the span width. These two are scaled
                    // by width/height below, and the others are plain percentages.
                    int first = (int) ((adjCopy[1] - adjCopy[0]) / (21600.0F - adjCopy[0]) * 21600.0F - 10800.0F);
                    adjCopy[1] = 21600 - adjCopy[0];
                    adjCopy[0] = first;
                }
                if (i != 1 && i != 0) {
                    values[i] = (int) (adjCopy[i] != -1 ? adjCopy[i] / 21600.0F * 100000.0F : -1.0F);
                } else if (cx != -1 && cy != -1 && cy != 0) {
                    values[i] = (int) (adjCopy[i] != -1
                            ? adjCopy[i] / 21600.0F * (int) (cx / (cy / 100000.0F)) : -1.0F);
                }
            }
        }
        else if (type == 15 || type == 55)
        {
            values = new int[verlength];
            for (int i = 0; i < verlength; i++)
            {
                // Types 15 and 55 take percent as width/height in 100000ths, at least 100000. Type
                // 15 instead uses 100000 up to a ratio of 0.5 and the raw ratio above it. Each
                // value is percent × (1 − a/21600): type 55 at 2:1 with 5400 gives 150000.
                if (cx != -1 && cy != -1 && cy != 0)
                {
                    float width = cx;
                    float height = cy;
                    int percent = (int) (width / (height / 100000.0F));
                    if (percent < 100000) {
                        percent = 100000;
                    }
                    if (type == 15) {
                        float ratio = width / height;
                        if (ratio <= 0.5) {
                            percent = 100000;
                        } else {
                            percent = (int) (ratio * 100000.0F);
                        }
                    }
                    if (adjust[i] > 21600) {
                        adjust[i] = 21600;
                    } else if (adjust[i] < 0) {
                        adjust[i] = 0;
                    }
                    values[i] = percent - (int) (adjust[i] / 21600.0F * percent);
                }
            }
        }
        else if (type == 83)
        {
            values = new int[verlength];
            for (int i = 0; i < verlength; i++)
            {
                // Type 83 with more than three values orders them (adj1 ≥ adj0, adj2 ≤ adj0, adj3
                // ≥ adj1) and then remaps them: first becomes 21600−2·adj3, last becomes
                // 21600−2·adj0, and adj1 becomes 10800−adj1. All are then plain percentages.
                if (verlength > 3 && i == 0)
                {
                    if (adjust[1] < adjust[0]) {
                        adjust[1] = adjust[0];
                    }
                    if (adjust[2] > adjust[0]) {
                        adjust[2] = adjust[0];
                    }
                    if (adjust[3] < adjust[1]) {
                        adjust[3] = adjust[1];
                    }
                    int first = 21600 - adjust[3] * 2;
                    adjust[verlength - 1] = 21600 - adjust[0] * 2;
                    adjust[0] = first;
                    adjust[1] = 10800 - adjust[1];
                }
                values[i] = (int) (adjust[i] != -1 ? adjust[i] / 21600.0F * 100000.0F : -1.0F);
            }
        }
        else if (type == 78 || type == 80 || type == 77 || type == 79 || type == 81 || type == 82)
        {
            values = new int[verlength];
            for (int i = 0; i < verlength; i++)
            {
                // Types 77–82 with more than three values cap adj[1] by the span left over from
                // adj[3], bound adj[2] on the side each subtype needs, remap the last value from
                // adj[0] per subtype, and set adj[0] to 21600−2·adj[3].
                if (i == 0 && verlength > 3)
                {
                    if (adjust[3] < adjust[1]) {
                        adjust[3] = adjust[1];
                    }
                    int first = 21600 - adjust[3] * 2;
                    float second = adjust[1];
                    float limit = (21600 - first) / 21600.0F * 10800.0F;
                    if (second > limit) {
                        adjust[1] = (int) limit;
                    }
                    if (type != 77 && type != 79 && type != 81 && type != 82) {
                        if (adjust[2] < adjust[0]) {
                            adjust[2] = adjust[0];
                        } else if (adjust[2] > 21600) {
                            adjust[2] = 21600;
                        }
                    } else if (adjust[2] > adjust[0]) {
                        adjust[2] = adjust[0];
                    } else if (adjust[2] < 0) {
                        adjust[2] = 0;
                    }
                    if (adjust[0] < 0) {
                        adjust[0] = 0;
                    } else if (adjust[0] > 21600) {
                        adjust[0] = 21600;
                    }
                    if (type != 77 && type != 81 && type != 79 && type != 82) {
                        adjust[2] = 21600 - adjust[2];
                    }
                    adjust[1] = 10800 - adjust[1];
                    if (type != 77 && type != 79) {
                        if (type != 81 && type != 82) {
                            adjust[verlength - 1] = adjust[0];
                        } else {
                            adjust[verlength - 1] = 21600 - adjust[0] * 2;
                        }
                    } else {
                        adjust[verlength - 1] = 21600 - adjust[0];
                    }
                    adjust[0] = first;
                }
                // For 79, 80 and 82 the first two values scale by width/height and the third is a
                // plain percentage. For 77, 78 and 81 the first two are plain and the third is
                // scaled. Later values are always plain.
                if (i == 0)
                {
                    if (cx != -1 && cy != -1 && cy != 0) {
                        if (type != 77 && type != 81 && type != 78) {
                            values[i] = (int) (adjust[i] != -1
                                    ? adjust[i] / 21600.0F * (int) (cx / (cy / 100000.0F)) : -1.0F);
                        } else {
                            values[i] = (int) (adjust[i] != -1 ? adjust[i] / 21600.0F * 100000.0F : -1.0F);
                        }
                    }
                }
                else if (i == 1)
                {
                    if (type != 77 && type != 81 && type != 78) {
                        if (cx != -1 && cy != -1 && cy != 0) {
                            values[i] = (int) (adjust[i] != -1
                                    ? adjust[i] / 21600.0F * (int) (cx / (cy / 100000.0F)) : -1.0F);
                        }
                    } else {
                        values[i] = (int) (adjust[i] != -1 ? adjust[i] / 21600.0F * 100000.0F : -1.0F);
                    }
                }
                else if (i == 2)
                {
                    if (type != 77 && type != 81 && type != 78) {
                        values[i] = (int) (adjust[i] != -1 ? adjust[i] / 21600.0F * 100000.0F : -1.0F);
                    } else if (cx != -1 && cy != -1 && cy != 0) {
                        values[i] = (int) (adjust[i] != -1
                                ? adjust[i] / 21600.0F * (int) (cx / (cy / 100000.0F)) : -1.0F);
                    }
                }
                else
                {
                    values[i] = (int) (adjust[i] != -1 ? adjust[i] / 21600.0F * 100000.0F : -1.0F);
                }
            }
        }
        else if (type == 76 || type == 182)
        {
            values = new int[verlength];
            for (int i = 0; i < verlength; i++)
            {
                // Types 76 and 182 order adj[2] ≤ adj[0] ≤ adj[1] within 0–10800, then rewrite the
                // first value as 21600−2·adj[1] and the second as 10800−adj[0]. All become plain
                // percentages.
                if (i == 0 && verlength > 2)
                {
                    if (adjust[0] < adjust[2]) {
                        adjust[0] = adjust[2];
                    }
                    if (adjust[0] > adjust[1]) {
                        adjust[0] = adjust[1];
                    }
                    if (adjust[0] < 0) {
                        adjust[0] = 0;
                    } else if (adjust[0] > 10800) {
                        adjust[0] = 10800;
                    }
                    if (adjust[1] < 0) {
                        adjust[1] = 0;
                    } else if (adjust[1] > 10800) {
                        adjust[1] = 10800;
                    }
                    if (adjust[2] > adjust[0]) {
                        adjust[2] = adjust[0];
                    }
                    int second = 10800 - adjust[0];
                    adjust[0] = 21600 - adjust[1] * 2;
                    adjust[1] = second;
                }
                values[i] = (int) (adjust[i] != -1 ? adjust[i] / 21600.0F * 100000.0F : -1.0F);
            }
        }
        else if (type == 91)
        {
            // Type 91 always writes four values. values[0] comes from 12158−2·adj[1], values[2]
            // from 21600−adj[0] scaled by width/height, and values[1] and values[3] are fixed at
            // 25000 and 43750.
            values = new int[4];
            int third = -1;
            for (int i = 0; i < verlength; i++)
            {
                if (i == 0 && verlength > 1)
                {
                    if (adjust[1] < 0) {
                        adjust[1] = 0;
                    }
                    int first = 12158 - adjust[1] * 2;
                    third = 21600 - adjust[0];
                    adjust[0] = first;
                }
                if (i == 0 && cx != -1 && cy != -1 && cy != 0)
                {
                    values[i] = (int) (adjust[i] != -1 ? adjust[i] / 21600.0F * 100000.0F : -1.0F);
                }
            }
            if (cx != -1 && cy != -1 && cy != 0)
            {
                values[2] = (int) (third != -1 ? third / 21600.0F * (int) (cx / (cy / 100000.0F)) : -1.0F);
            }
            values[1] = 25000;
            values[3] = 43750;
        }
        else if (type == 89 || type == 90)
        {
            values = new int[verlength];
            for (int i = 0; i < verlength; i++)
            {
                // Types 89 and 90 clamp the first three values to 0–21600 on every pass and write
                // the results as they are, with no final rescaling. values[0] is adj[1]'s offset
                // from the midpoint between adj[0] and 21600, doubled, in 100000ths.
                if (adjust[0] < 0) {
                    adjust[0] = 0;
                } else if (adjust[0] > 21600) {
                    adjust[0] = 21600;
                }
                if (adjust[1] < 0) {
                    adjust[1] = 0;
                } else if (adjust[1] > 21600) {
                    adjust[1] = 21600;
                }
                if (adjust[2] < 0) {
                    adjust[2] = 0;
                } else if (adjust[2] > 21600) {
                    adjust[2] = 21600;
                }
                if (i == 0)
                {
                    float middle;
                    if ((21600.0F - adjust[0]) / 2.0F + adjust[0] <= 21600.0F) {
                        float half = (21600.0F - adjust[0]) / 2.0F;
                        middle = adjust[0] + half;
                    } else {
                        middle = 21600.0F;
                    }
                    int center = (int) middle;
                    int first = verlength >= 2
                            ? adjust[1] == 21600 ? 21600
                            : (int) ((adjust[1] - center) * 2.0F / 21600.0F * 100000.0F) : 0;
                    if (cx != -1 && cy != -1 && verlength >= 3) {
                        if (cx >= cy) {
                            float width = cx;
                            adjust[1] = (int) ((width - adjust[0] / 21600.0F * width / cy) * 100000.0F / 2.0F);
                            adjust[2] = Math.round(adjust[2] / 21600.0F * 100000.0F);
                        } else {
                            adjust[2] = (int) (adjust[2] / 21600.0F * cy / cx * 100000.0F);
                            adjust[0] = (int) ((21600.0F - adjust[0]) / 2.0F);
                            adjust[1] = (int) (adjust[0] != -1 ? adjust[0] / 21600.0F * 100000.0F : -1.0F);
                        }
                    }
                    adjust[0] = first;
                }
                values[i] = adjust[i];
            }
        }
        else if (type == 749)
        {
            // Types 749 and 99 write five values. Two are angles: the raw value over 180 × 65536
            // (1.179648E07), with 2 added above 1, times 180 × 60000. 90 degrees (5898240) gives
            // 5400000. The other values are a fixed 9259, 0, and adj[2]'s distance from 10800 in
            // 100000ths.
            values = new int[5];
            values[4] = Math.round((10800 - adjust[2]) * 100000 / 21600.0F);
            values[3] = (int) Math.round((adjust[1] * 1.0 / 1.179648E07 <= 1.0
                    ? adjust[1] * 1.0 / 1.179648E07
                    : adjust[1] * 1.0 / 1.179648E07 + 2.0) * 1.08E07);
            values[2] = (int) Math.round((adjust[0] * 1.0 / 1.179648E07 <= 1.0
                    ? adjust[0] * 1.0 / 1.179648E07
                    : adjust[0] * 1.0 / 1.179648E07 + 2.0) * 1.08E07);
            values[0] = Math.round(9259.259F);
            values[1] = 0;
        }
        else if (type == 99)
        {
            // Type 99 uses the same conversions as 749 but writes the angle from adj[1] third and
            // the one from adj[0] fourth.
            values = new int[5];
            values[4] = Math.round((10800 - adjust[2]) * 100000 / 21600.0F);
            values[2] = (int) Math.round((adjust[1] * 1.0 / 1.179648E07 <= 1.0
                    ? adjust[1] * 1.0 / 1.179648E07
                    : adjust[1] * 1.0 / 1.179648E07 + 2.0) * 1.08E07);
            values[3] = (int) Math.round((adjust[0] * 1.0 / 1.179648E07 <= 1.0
                    ? adjust[0] * 1.0 / 1.179648E07
                    : adjust[0] * 1.0 / 1.179648E07 + 2.0) * 1.08E07);
            values[0] = Math.round(9259.259F);
            values[1] = 0;
        }
        else if (type == 8)
        {
            // Type 8 clamps each value to 0–10800 and scales it by width/height. 5400 on a 2:1
            // shape gives 50000.
            values = new int[verlength];
            for (int i = 0; i < verlength; i++)
            {
                if (cx != -1 && cy != -1 && cy != 0)
                {
                    if (adjust[i] < 0) {
                        adjust[i] = 0;
                    } else if (adjust[i] > 10800) {
                        adjust[i] = 10800;
                    }
                    int percent = (int) (cx / (cy / 100000.0F));
                    values[i] = (int) (adjust[i] != -1 ? adjust[i] / 21600.0F * percent : -1.0F);
                }
            }
        }
        else if (type == 65)
        {
            // Type 65 clamps to 10800–21600 and writes the distance from the far edge. 16200 gives
            // 25000.
            values = new int[verlength];
            for (int i = 0; i < verlength; i++)
            {
                if (cx != -1 && cy != -1 && cy != 0)
                {
                    if (adjust[i] < 10800) {
                        adjust[i] = 10800;
                    } else if (adjust[i] > 21600) {
                        adjust[i] = 21600;
                    }
                    values[i] = (int) (adjust[i] != -1 ? (21600 - adjust[i]) / 21600.0F * 100000.0F : -1.0F);
                }
            }
        }
        else if (type == 22)
        {
            // Type 22 clamps to 0–10800. It writes a plain percentage when the shape is at least
            // as wide as tall, and otherwise scales by height/width.
            values = new int[verlength];
            for (int i = 0; i < verlength; i++)
            {
                if (cx != -1 && cy != -1 && cy != 0)
                {
                    if (adjust[i] < 0) {
                        adjust[i] = 0;
                    } else if (adjust[i] > 10800) {
                        adjust[i] = 10800;
                    }
                    if (cx >= cy) {
                        values[i] = (int) (adjust[i] != -1 ? adjust[i] / 21600.0F * 100000.0F : -1.0F);
                    } else {
                        values[i] = (int) (adjust[i] != -1
                                ? adjust[i] / 21600.0F * (int) (cy / (cx / 100000.0F)) : -1.0F);
                    }
                }
            }
        }
        else if (type == 88 || type == 87)
        {
            // Type 87/88 value 0 scales by height/width, and value 1 is a plain percentage. Values
            // past the second stay 0.
            values = new int[verlength];
            for (int i = 0; i < verlength; i++)
            {
                if (i == 0)
                {
                    if (cx != -1 && cy != -1 && cy != 0) {
                        values[0] = (int) (adjust[0] != -1
                                ? adjust[0] / 21600.0F * (int) (cy / (cx / 100000.0F)) : -1.0F);
                    }
                }
                else if (i == 1)
                {
                    values[1] = (int) (adjust[1] != -1 ? adjust[1] / 21600.0F * 100000.0F : -1.0F);
                }
            }
        }
        else if (type == 95)
        {
            // Type 95 writes three values. values[0] is adj[0] (degrees × 65536, with negatives
            // wrapped by 360 degrees) in 60000ths. values[1] is 180 degrees minus it for 0–180 and
            // 540 degrees minus it otherwise, so 90 gives 5400000. values[2] is 10800−adj[1] in
            // 100000ths.
            values = new int[3];
            for (int i = 0; i < 3; i++)
            {
                if (i == 0)
                {
                    if (adjust[0] < 0) {
                        adjust[0] += 23592960;
                    }
                    if (adjust[0] > 23592960) {
                        adjust[0] = 23592960;
                    }
                    values[0] = (int) (adjust[0] != -1 ? adjust[0] / 65536.0F * 60000.0F : -1.0F);
                }
                if (i == 1)
                {
                    adjust[1] = 10800 - adjust[1];
                    values[2] = (int) (adjust[1] != -1 ? adjust[1] / 21600.0F * 100000.0F : -1.0F);
                }
                if (i == 2)
                {
                    if (values[0] / 60000.0F >= 0.0F && values[0] / 60000.0F <= 180.0F) {
                        values[1] = 10800000 - values[0];
                    } else {
                        values[1] = 21600000 - (values[0] - 10800000);
                    }
                }
            }
        }
        else if (type == 176)
        {
            // Type 176 leaves values null, so only an empty avLst is written.
            values = null;
        }
        else
        {
            // The default case rescales each value from 21600ths to 100000ths. Before that, some
            // types clamp or invert individual entries, and types 53, 54, 107, 108 and 102/103
            // rewrite the first two or three entries together while handling index 0. Entries
            // equal to −1 are left alone.
            values = new int[verlength];
            for (int i = 0; i < verlength; i++)
            {
                if (adjust[i] != -1)
                {
                    if (type == 57) {
                        if (adjust[i] > 7200) {
                            adjust[i] = 7200;
                        }
                    } else if (type == 187 || type == 58 || type == 59 || type == 92 || type == 60) {
                        if (adjust[i] < 0) {
                            adjust[i] = 0;
                        }
                        adjust[i] = 10800 - adjust[i];
                    } else if ((type == 64 || type == 188) && i == 1) {
                        adjust[i] -= 10800;
                    } else if (i == 0) {
                        if (type == 54) {
                            int second = 21600 - adjust[0] * 2;
                            adjust[0] = 21600 - adjust[1];
                            adjust[1] = second;
                        } else if (type == 53) {
                            int second = 21600 - adjust[0] * 2;
                            adjust[0] = adjust[1];
                            adjust[1] = second;
                        } else if (type == 108) {
                            if (adjust[1] > 18900) {
                                adjust[1] = 18900;
                            } else if (adjust[1] < 12600) {
                                adjust[1] = 12600;
                            }
                            int first = 21600 - adjust[1];
                            if (adjust[0] < 2700) {
                                adjust[0] = 2700;
                            } else if (adjust[0] > 8096) {
                                adjust[0] = 8096;
                            }
                            if (adjust[2] > 5400) {
                                adjust[2] = 5400;
                            } else if (adjust[2] < 675) {
                                adjust[2] = 675;
                            }
                            adjust[1] = 21600 - adjust[0] * 2;
                            adjust[0] = first;
                        } else if (type == 107) {
                            if (adjust[1] > 9000) {
                                adjust[1] = 9000;
                            } else if (adjust[1] < 2700) {
                                adjust[1] = 2700;
                            }
                            int first = adjust[1];
                            if (adjust[2] > 20925) {
                                adjust[2] = 20925;
                            } else if (adjust[2] < 16200) {
                                adjust[2] = 16200;
                            }
                            adjust[2] = 21600 - adjust[2];
                            if (adjust[0] < 2700) {
                                adjust[0] = 2700;
                            } else if (adjust[0] > 8096) {
                                adjust[0] = 8096;
                            }
                            adjust[1] = 21600 - adjust[0] * 2;
                            adjust[0] = first;
                        } else if ((type == 102 || type == 103) && cx != -1 && cy != -1 && cy != 0) {
                            if (type == 102) {
                                adjust[2] = adjust[2] < 0 ? 0 : adjust[2] > 21600 ? 21600 : adjust[2];
                                adjust[2] = 21600 - adjust[2];
                            }
                            int temp = adjust[1];
                            adjust[1] = adjust[0];
                            adjust[0] = temp;
                            adjust[0] = adjust[0] < 0 ? 0 : adjust[0] > 21600 ? 21600 : adjust[0];
                            adjust[1] = adjust[1] < 10800 ? 10800 : adjust[1] > 21440 ? 21440 : adjust[1];
                            if (adjust[0] < 0) {
                                adjust[0] = adjust[1] + 21728 - adjust[0];
                            }
                            double rest = 21600 - adjust[1];
                            double width = cx;
                            adjust[1] = (int) (rest / (width / cy));
                            adjust[0] = (int) (adjust[1] - (21600 - adjust[0]) / (width / (cy * 2)));
                        }
                    }
                }
                values[i] = (int) (adjust[i] != -1 ? adjust[i] / 21600.0F * 100000.0F : -1.0F);
            }
        }
        // The avLst is added even when values is null or every value is −1, so those shapes carry
        // an empty avLst.
        Element avList = spPr.addElement(new QName("avLst", writer.appNameSpace)); // 调整值
        if (values != null)
        {
            int verList = values.length;
            for (int iLoop = 0; iLoop < verList; iLoop++)
            {
                // −1 marks a value that is not written. The second value of type 64 is the
                // exception and is written even as "val -1".
                if (values[iLoop] != -1)
                {
                    Element guide = avList.addElement(new QName("gd", writer.appNameSpace));
                    guide.addAttribute("name", verList == 1 ? "adj" : "adj" + (iLoop + 1));
                    guide.addAttribute("fmla", "val " + values[iLoop]);

                }
                else if (iLoop == 1 && type == 64)
                {
                    // 类型 64 的第二个调整值为 -1 时也写出
                    Element guide = avList.addElement(new QName("gd", writer.appNameSpace));
                    guide.addAttribute("name", "adj" + (iLoop + 1));
                    guide.addAttribute("fmla", "val " + values[iLoop]);
                }
            }
            // Type 9 always gets an extra fixed vf guide after its adjust values.
            if (type == 9)
            {
                Element guide = avList.addElement(new QName("gd", writer.appNameSpace));
                guide.addAttribute("name", "vf");
                guide.addAttribute("fmla", "val 115470");
            }
        }
    }

    // 线条对象中形状类型为 502、503 的直线
    private boolean isLineShape(ShapeObject shape)
    {
        // These lines are routed to custGeom in writeGeomPreset and counted as place type 2 in
        // getPlaceType.
        if (shape.getObjectType() == 1)
        {
            int shapeType = shape.getShapeType();
            if (shapeType == 502 || shapeType == 503)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 写入形状填充 (fill)，包括图片、纯色等。
     * 
     * @param ancestor   父元素
     * @param shape shape
     */
    protected void writeFill(Element ancestor, ShapeObject shape) {
        // This reads from the shape's own attribute library, not the cached sharedAttrLib used by
        // writeLine and writeShadow.
        SharedAttrLib attLib = shape.getShareAttLib();
        int attRow = shape.getFillAttRow();
        int libIndex = shape.getFillAttLib();

        // A hidden fill writes nothing. A fill that is off but not hidden writes noFill. A fill
        // that is on goes to the effects delegate first and falls back to the type switch only
        // when the delegate returns false.
        if (FillPaintKit.isFillOn(attLib, attRow, libIndex) && !FillPaintKit.isFillHidden(attLib, attRow, libIndex)) {
            if (writer.getProperty().writeFillEffects(shape, ancestor, writer.mainRelShip, 0)) {
                // true表示已由代理写入填充
                return;
            }

            int fillType = FillPaintKit.getFillType(attLib, attRow, libIndex);
            if (fillType == -1) { // 单色填充
                this.writeSolidFill(ancestor, attLib, attRow, libIndex, false, false);
            } else if (fillType == 0) { // 渐变填充
                // The gradient is written as a w14 text effect only for object type 2 when
                // writer.appType is 1.
                this.writeGradFill(ancestor, attLib, attRow, libIndex,
                        shape.getObjectType() == 2 && writer.appType == 1 ? true : false);
            } else if (fillType == 1) { // 纹理填充
                this.writeBlipFill(ancestor, attLib, attRow, libIndex);
            } else if (fillType == 2) { // 图案填充
                this.writePattFill(ancestor, attLib, attRow, libIndex);
            } else if (fillType == 3) { // 图片填充
                this.writeBlipFillFromPicture(ancestor, attLib, attRow, libIndex);

                // 图片按方式 2 拉伸时补写 fillRect
                Element blipFillElement = (Element) HtmlUtils.findChildNode(ancestor, "blipFill");
                if (null != blipFillElement)
                {
                    Element stretchEle = (Element) HtmlUtils.findChildNode(blipFillElement, "stretch");
                    if (null != stretchEle && FillPaintKit.getTextureLayout(attLib, attRow, libIndex) == 2)
                    {
                        writeFillRect(shape, stretchEle, attLib, attRow, libIndex);
                    }
                }
            }
        } else if (!FillPaintKit.isFillHidden(attLib, attRow, libIndex)) {
            ancestor.addElement(new QName("noFill", writer.appNameSpace));
        }
    }

    /* 写入单色填充，isLine 表示轮廓 */
    protected void writeSolidFill(Element ancestor, SharedAttrLib spAttLib, int row, int libIndex, boolean isLine, boolean isTextEffect) {
        // For text effects the srgbClr branch writes in the w14 namespace and qualifies its
        // attributes through addAttr.
        Namespace ns = isTextEffect?writer.w14NameSpace:writer.appNameSpace; 
        int alpha = FillPaintKit.getTransparency(spAttLib, row, libIndex);

        // Presentation output prefers a scheme colour. An auto colour uses scheme index 1 for an
        // outline and 4 for a fill, and any other colour uses its stored scheme index. When that
        // index yields a name, schemeClr is written and the method returns before any RGB output.
        if (appKind == 29) {
            int iIndex = -1;
            if (FillPaintKit.isAutoColor(spAttLib, row, libIndex)) {
                iIndex = isLine ? 1 : 4;
            } else {
                iIndex = FillPaintKit.getSolidSchemeIndex(spAttLib, row, libIndex);
            }
            if (iIndex != -1) {
                String schemeColor = ((PptExporter) writer).getSchemeColorName(iIndex);
                if (schemeColor != null) {
                    Element solidFill = ancestor.addElement(new QName("solidFill", writer.appNameSpace));
                    Element bgColor = solidFill.addElement(new QName("schemeClr", writer.appNameSpace));
                    bgColor.addAttribute("val", schemeColor);
                    if (alpha > 0) {
                        Element alphaElement = bgColor.addElement(new QName("alpha", writer.appNameSpace));
                        alphaElement.addAttribute("val", Integer.toString((100 - alpha) * 1000));
                    }
                    return;
                }
            }
        }
        // 自动颜色的轮廓写为黑色
        Color color = null;
        // An auto colour under an element named "ln" is forced to black. A textOutline parent has
        // a different name, so it uses the stored fill colour. A null colour writes nothing.
        if (FillPaintKit.isAutoColor(spAttLib, row, libIndex) && ancestor.getName().equals("ln")) {
            color = ColorUtil.createColor(0, 0, 0);
        } else {
            color = FillPaintKit.getFillColor(spAttLib, row, libIndex);
        }
        if (color != null)
        {
            Element solidFill = ancestor.addElement(new QName("solidFill", ns));
            Element bgColor = solidFill.addElement(new QName("srgbClr", ns));
            addAttr(bgColor, "val", CellAttrUtil.toHex(color), isTextEffect);
            // Transparency percent becomes opacity in thousandths: 25 gives alpha 75000. No alpha
            // child is written at 0.
            if (alpha > 0) {
                Element alphaElement = bgColor.addElement(new QName("alpha",ns));
                addAttr(alphaElement, "val", Integer.toString((100 - alpha) * 1000), isTextEffect);
            }
        }
    }

    /*
     * 写入图案填充 (pattFill)
     */
    protected void writePattFill(Element ancestor, SharedAttrLib spAttLib, int row, int libIndex) {
       int pattern=FillPaintKit.getPatternType(spAttLib, row, libIndex);
       Color fgcolor=FillPaintKit.getPatternForeColor(spAttLib, row, libIndex);
       int fgcolorIndex=FillPaintKit.getPatternForeSchemeIndex(spAttLib, row, libIndex);
       Color bgcolor=FillPaintKit.getPatternBackColor(spAttLib, row, libIndex);
       int bgcolorIndex=FillPaintKit.getPatternBackSchemeIndex(spAttLib, row, libIndex);
       String prstStr = null;
       // A negative pattern writes nothing. An index past the table end falls back to pattern 0
       // instead of failing.
       if (pattern >= 0) {
           prstStr = BorderTypes.PATTERN_TYPES[pattern >= BorderTypes.PATTERN_TYPES.length ? 0 : pattern];
       }
       if (HtmlUtils.isNotEmpty(prstStr)) {
           Element pattFillElement = ancestor.addElement(new QName("pattFill", writer.appNameSpace));
           pattFillElement.addAttribute("prst", prstStr);
           // The foreground defaults to white and the background to black when no colour is
           // stored. In presentation output, scheme indexes 0–7 override both through pickColor.
           Color fgColor = this.pickColor(fgcolor, fgcolorIndex, Color.WHITE);
           Color bgColor = this.pickColor(bgcolor, bgcolorIndex, Color.BLACK);
           Element fgClr = pattFillElement.addElement(new QName("fgClr", writer.appNameSpace));
           Element fgEle = fgClr.addElement(new QName("srgbClr", writer.appNameSpace));
           fgEle.addAttribute("val", CellAttrUtil.toHex(fgColor));
           // The same transparency goes on both colours, so the whole pattern fades evenly.
           int transparent = FillPaintKit.getTransparency(spAttLib, row, libIndex);
           if (transparent > 0) {
               Element alphaElement = fgEle.addElement(new QName("alpha", writer.appNameSpace));
               int amount = (100 - transparent) * 1000;
               alphaElement.addAttribute("val", Integer.toString(amount));
           }
           Element bgClr = pattFillElement.addElement(new QName("bgClr", writer.appNameSpace));
           Element bgEle = bgClr.addElement(new QName("srgbClr", writer.appNameSpace));
           bgEle.addAttribute("val", CellAttrUtil.toHex(bgColor));
           if (transparent > 0) {
               Element alphaElement = bgEle.addElement(new QName("alpha", writer.appNameSpace));
               int amount = (100 - transparent) * 1000;
               alphaElement.addAttribute("val", Integer.toString(amount));
           }
       }
    }

    /*
     * 写入渐变填充 (gradFill)
     */
    protected void writeGradFill(Element ancestor, SharedAttrLib spAttLib, int row, int libIndex, boolean isTextEffect) {
        Namespace ns = isTextEffect?writer.w14NameSpace:writer.appNameSpace; 
        // 渐变类型：0、1 为双色，2 为多色
        int gradType = FillPaintKit.getColorMode(spAttLib, row, libIndex);
        Color firstStopColor = null;
        Color lastStopColor = null;
        Color baseColor = null; // 原始起点颜色，用于判断是否写透明度
        Color[] stopColors = null;
        float[] stopOffsets = null;
        int fillEffect = -1; // 终点颜色的主题色索引
        int fillEffect2= -1; // 起点颜色的主题色索引
        int[] shadeColorArr = null; // 多色渐变各停止点的位置
        int i = 0;
        // For two-colour gradients, type 0 derives the end colour from the start colour through
        // adjustColor, with the shade value defaulting to 118 when it is −1 or above 510. 118
        // gives arguments (1, 118), and 300 gives (2, 210).
        if (gradType == 0 || gradType == 1) {
            firstStopColor = FillPaintKit.getGradientFirstColor(spAttLib, row, libIndex);
            fillEffect2 = FillPaintKit.getFirstColorSchemeIndex(spAttLib, row, libIndex);
            if(fillEffect2>=0&&fillEffect2<=7&&appKind==29){
                firstStopColor =((PptExporter) writer).objectWriter.getSchemeColor(fillEffect2);
            }
            if(gradType==1){
                lastStopColor = FillPaintKit.getGradientSecondColor(spAttLib, row, libIndex); //终点颜色
                fillEffect = FillPaintKit.getSecondColorSchemeIndex(spAttLib, row, libIndex);
            }else{
                int angle=FillPaintKit.getGradientShade(spAttLib, row, libIndex);
                if(angle==-1 || angle>510){
                    angle=118;
                }
                lastStopColor=FcShapeLayout.adjustColor(angle/256+1, angle>255 ? 510-angle : angle, firstStopColor);
            }
            // baseColor remembers the original start colour. Start and middle stops receive alphaA
            // only while their colour still equals it, so swapped colours do not carry the start
            // transparency.
            baseColor = firstStopColor;
        } else if (gradType == 2) {
            stopColors = FillPaintKit.getGradientColors(spAttLib, row, libIndex);
            stopOffsets = FillPaintKit.getGradientFractions(spAttLib, row, libIndex); // stopColors.length = stopOffsets.length+1
            if (stopColors != null
                    && stopOffsets != null
                    && stopColors.length == (stopOffsets.length + 1))
            {
                // Fractions are gaps between stops, and their running sum gives the positions in
                // 100000ths. Gaps [0.3, 0.7] give stops at 0, 30000 and 100000. When the two
                // lengths do not match, no positions are built.
                shadeColorArr = new int[stopColors.length];
                shadeColorArr[0] = 0;
                for (i = 0; i < stopColors.length - 1; i++)
                {
                    shadeColorArr[i + 1] = (int) (stopOffsets[i] * 100000) + shadeColorArr[i];
                }
            }
        }

        int shade = FillPaintKit.getGradientStyle(spAttLib, row, libIndex);
        int shadeVars = FillPaintKit.getGradientVariant(spAttLib, row, libIndex);
        int angel = 13500000;
        String pathType = null;
        int l = 0, t = 0, r = 0, b = 0;
        int lastColorIndex = fillEffect; // 终点颜色实际使用的主题色索引

        // Shade styles map to lin angles in 60000ths of a degree. 0 gives 90 or 270 degrees, 1
        // gives 0 or 180, 2 gives 45 or keeps the 225 default, and 3 gives 135 or 315. Variants
        // 0/2 take the first angle and 1/3 the second. Other variants, and styles 4 and 5, give
        // −1, which means no lin.
        switch (shade)
        {
        case 0:
            if (shadeVars == 0 || shadeVars == 2) {
                angel = 5400000;
            } else if (shadeVars == 1 || shadeVars == 3) {
                angel = 16200000;
            } else {
                angel = -1;
            }
            break;
        case 1:
            if (shadeVars == 0 || shadeVars == 2) {
                angel = 0;
            } else if (shadeVars == 1 || shadeVars == 3) {
                angel = 10800000;
            } else {
                angel = -1;
            }
            break;
        case 2:
            if (shadeVars == 0 || shadeVars == 2) {
                angel = 2700000;
            } else if (shadeVars != 1 && shadeVars != 3) {
                angel = -1;
            }
            break;
        case 3:
            if (shadeVars == 0 || shadeVars == 2) {
                angel = 8100000;
            } else if (shadeVars == 1 || shadeVars == 3) {
                angel = 18900000;
            } else {
                angel = -1;
            }
            break;
        case 4: // 矩形路径
            angel = -1;
            pathType = "rect";
            switch (shadeVars)
            {
            // For the rectangle path each variant puts the fillToRect focus at one corner. Variant
            // 0, for example, sets r and b to 100000.
            case 0:
                r = b = 100000;
                break;
            case 1:
                l = b = 100000;
                break;
            case 2:
                t = r = 100000;
                break;
            case 3:
                l = t = 100000;
                break;
            default:
                break;
            }
            break;
        case 5: // 形状路径
            angel = -1;
            pathType = "shape";
            // For the shape path, variants 0 and 1 centre the focus with all four edges at 50000.
            // Variant 1 also reverses the colours.
            if (shadeVars == 0) {
                l = t = r = b = 50000;
            } else if (shadeVars == 1 && (gradType == 0 || gradType == 1)) {
                // 起止颜色对调
                lastColorIndex = fillEffect2;
                fillEffect2 = fillEffect;
                Color c = firstStopColor;
                firstStopColor = lastStopColor;
                lastStopColor = c;
                l = t = r = b = 50000;
            } else if (shadeVars == 1 && gradType == 2) {
                Color[] newstopColors=new Color[stopColors.length];
                for(i=0;i<newstopColors.length;i++){
                    newstopColors[i]=stopColors[newstopColors.length-i-1];
                }
                stopColors=newstopColors;
                l = t = r = b = 50000;
            }
            break;
        default:
            angel = -1;
            break;
        }

        // 变体 2、3 为中间对称的渐变
        Color[] mainColors = stopColors;
        Color[] mirrorColors = null;
        Color middleStopColor = null;
        Color endStopColor = lastStopColor;
        // For linear styles, variant 2 runs first, last, first (the last at 50000). Variant 3 runs
        // last, first, last. With several colours the second half reverses the list (variant 2),
        // or the first half does (variant 3).
        if (shadeVars == 2 && shade != 4 && shade != 5)
        {
            if(gradType==0||gradType==1){
                endStopColor=firstStopColor;
                middleStopColor=lastStopColor;
            }else if(gradType==2){
                mirrorColors=new Color[stopColors.length];
                for(i=0;i<mirrorColors.length;i++){
                    mirrorColors[i]=stopColors[mirrorColors.length-i-1];
                }
            }
        } else if (shadeVars == 3 && shade != 4 && shade != 5) {
            if(gradType==0||gradType==1){
                middleStopColor=firstStopColor;
                firstStopColor=lastStopColor;
                endStopColor=firstStopColor;
            }else if(gradType==2){
                mainColors=new Color[stopColors.length];
                for(i=0;i<mainColors.length;i++){
                    mainColors[i]=stopColors[mainColors.length-i-1];
                }
                Color[] shadestopColors=new Color[stopColors.length];
                mirrorColors=stopColors;
            }
        }

        Element gradFill = ancestor.addElement(new QName("gradFill", ns));
        if (!FillPaintKit.isRotateWithShape(spAttLib, row, libIndex))
        {
            addAttr(gradFill, "rotWithShape", "0", isTextEffect);
        }
        // alphaA is the start transparency and alphaB the end transparency, both percentages
        // converted to opacity as (100 − t) × 1000.
        int alphaA = FillPaintKit.getTransparency(spAttLib, row, libIndex);
        int alphaB = FillPaintKit.getGradientEndTransparency(spAttLib, row, libIndex); // 结束点透明度
        Element gradSpList = gradFill.addElement(new QName("gsLst", ns)); // 渐变数据集
        if (gradType == 0 || gradType == 1) {
            // Two-colour stops go at 0, optionally 50000, and 100000. The start stop falls back to
            // white and the end stop to black when a colour is missing. End opacity always follows
            // alphaB.
            Element colorEle = this.writeGradientStop(gradSpList, 0, this.pickColor(firstStopColor, fillEffect2, Color.WHITE), isTextEffect);
            if (null != baseColor && null != firstStopColor && null != colorEle && alphaA > 0 && firstStopColor.equals(baseColor)) {
                Element alphaElement = colorEle.addElement(new QName("alpha", ns));
                addAttr(alphaElement, "val", Integer.toString((100 - alphaA) * 1000), isTextEffect);
            }
            if(middleStopColor!=null){
                if (middleStopColor.equals(firstStopColor)) {
                    colorEle = this.writeGradientStop(gradSpList, 50000, this.pickColor(middleStopColor, fillEffect2, Color.WHITE), isTextEffect);
                } else {
                    colorEle = this.writeGradientStop(gradSpList, 50000, this.pickColor(middleStopColor, lastColorIndex, Color.WHITE), isTextEffect);
                }
                if (null != baseColor && null != colorEle && alphaA > 0 && middleStopColor.equals(baseColor)) {
                    Element alphaElement = colorEle.addElement(new QName("alpha",ns));
                    addAttr(alphaElement, "val", Integer.toString((100 - alphaA) * 1000), isTextEffect);
                }
            }
            colorEle = this.writeGradientStop(gradSpList, 100000, this.pickColor(endStopColor, lastColorIndex, Color.BLACK), isTextEffect);
            if (null != endStopColor && null != colorEle && alphaB > 0) {
                Element alphaElement = colorEle.addElement(new QName("alpha",ns));
                addAttr(alphaElement, "val", Integer.toString((100 - alphaB) * 1000), isTextEffect);
            }
            
        } else if (gradType == 2) {
            float alphaRate = -1.0F;
            // Text-effect gradients ignore mirroring. Each stop's opacity falls by alphaA/100 of
            // stopOffsetsVal, so with alphaA 40 a stop at 50000 gets alpha 80000.
            if(isTextEffect){
                if(mainColors!=null&&stopOffsets!=null){
                    int colorLen=mainColors.length;
                    Element stopFill= null;
                    float preOffset=0;
                    int stopOffsetsVal=0;
                    int[] alphaArr = null;
                    for(int j=0;j<colorLen;j++){
                        if(j==0){
                            stopFill=this.writeGradientStop(gradSpList, 0, mainColors[0], isTextEffect);
                        }else if(j<colorLen-1){
                            stopOffsetsVal= (int)((stopOffsets[j-1]+preOffset)*100000);
                            stopFill=this.writeGradientStop(gradSpList, stopOffsetsVal, mainColors[j], isTextEffect);
                            preOffset+=stopOffsets[j-1];
                        }else if(j==colorLen-1){
                            stopFill=this.writeGradientStop(gradSpList, 100000, mainColors[j], isTextEffect);
                        }
                        if(alphaA > 0){
                            alphaRate = alphaA / 100.0F;
                            if(alphaArr==null){
                                alphaArr= new int[colorLen];
                            }
                        }
                        if(alphaRate>=0&&stopFill!=null){
                            Element stopEle=stopFill.addElement(new QName("alpha",ns));
                            addAttr(stopEle, "val", Integer.toString(100000- Math.round(stopOffsetsVal*alphaRate)), isTextEffect);
                        }
                    }
                }
            }else if(mainColors!=null){
                int colorLen=mainColors.length;
                // Mirrored gradients halve each position and then mirror it. [0, 30000, 100000]
                // gives 0, 15000, 50000, 85000, 100000, and mirrorColors[0] is skipped because it
                // would repeat the middle. With alphaA 40, the middle stop's opacity is 100000 −
                // 50000 × 0.8 = 60000, and mirror stops reuse the stored values.
                if(mirrorColors!=null&&mirrorColors.length>0){
                    int[] alphaArr;
                    if(alphaA>0){
                        alphaRate = alphaA / 50.0F;
                        alphaArr = new int[colorLen];
                    }else{
                        alphaArr = null;
                    }
                    for(int j=0;j<colorLen;j++){
                        Element stopFill=this.writeGradientStop(gradSpList, shadeColorArr[j]/2, mainColors[j], isTextEffect);
                        if(shadeVars==2){
                            if(alphaRate>=0){
                                Element stopEle=stopFill.addElement(new QName("alpha",ns));
                                int alphaTmpVal= 100000-Math.round(shadeColorArr[j]/2*alphaRate);
                                addAttr(stopEle, "val", Integer.toString(alphaTmpVal), isTextEffect);
                                alphaArr[colorLen-j-1]=alphaTmpVal;
                            }
                        }else if(shadeVars==3&&alphaRate>=0){
                            Element stopEle=stopFill.addElement(new QName("alpha",ns));
                            int mirror=colorLen-j-1;
                            int alphaTmpVal= 100000-Math.round(shadeColorArr[mirror]/2*alphaRate);
                            addAttr(stopEle, "val", Integer.toString(alphaTmpVal), isTextEffect);
                            alphaArr[mirror]=alphaTmpVal;
                        }
                    }
                    for(int j=1;j<mirrorColors.length;j++){
                        Element stopFill=this.writeGradientStop(gradSpList, 100000-shadeColorArr[colorLen-1-j]/2,
                                mirrorColors[j],isTextEffect);
                        if(alphaArr!=null){
                            addAttr(stopFill.addElement(new QName("alpha",ns)), "val", Integer.toString(alphaArr[j]), isTextEffect);
                        }
                    }
                }else{
                    // Plain several-colour gradients lower opacity in proportion to position. With
                    // alphaA 40 the 100000 stop gets 60000.
                    if(alphaA>0){
                        alphaRate = alphaA / 100.0F;
                        int[] alphaArr = new int[colorLen];
                    }
                    for(int j=0;j<mainColors.length;j++){
                        Element stopFill=this.writeGradientStop(gradSpList, shadeColorArr[j], mainColors[j], isTextEffect);
                        if(alphaRate>=0){
                            addAttr(stopFill.addElement(new QName("alpha",ns)), "val",
                                    Integer.toString(100000-Math.round(shadeColorArr[j]*alphaRate)), isTextEffect);
                        }
                    }
                }
            }
        }
        // An empty gsLst is detached so that the gradFill does not carry a gradient with no stops.
        if (null == gradSpList.elements() || gradSpList.elements().size() == 0) {
            gradSpList.detach(); // 空的gsLst需移除
        }
        
        
        // lin is written only when an angle was chosen. Otherwise a path gradient gets fillToRect,
        // whose edges are written only when at least one is non-zero.
        if (angel != -1) {
            Element linear = gradFill.addElement(new QName("lin", ns));
            this.addAttr(linear, "ang", Integer.toString(angel), isTextEffect);
            this.addAttr(linear, "scaled", "1", isTextEffect);
        } else if (HtmlUtils.isNotEmpty(pathType)) {
            Element path = gradFill.addElement(new QName("path", ns));
            this.addAttr(path, "path", pathType, isTextEffect);
            Element fillToRect = path.addElement(new QName("fillToRect", ns));
            if (l != 0 || t != 0 || r != 0 || b != 0) {
                this.addAttr(fillToRect, "l", Integer.toString(l), isTextEffect);
                this.addAttr(fillToRect, "t", Integer.toString(t), isTextEffect);
                this.addAttr(fillToRect, "r", Integer.toString(r), isTextEffect);
                this.addAttr(fillToRect, "b", Integer.toString(b), isTextEffect);
            }
        }
    }

    /*
     * 写入一个渐变停止点，返回其颜色元素
     */
    protected Element writeGradientStop(Element ancestor, int pos, Color color, boolean isTextEffect)
    {
        Namespace ns = isTextEffect?writer.w14NameSpace:writer.appNameSpace; 
        // The srgbClr is returned, not the gs, so callers can nest an alpha element directly under
        // the colour.
        Element gs = ancestor.addElement(new QName("gs", ns));
        this.addAttr(gs, "pos", Integer.toString(pos), isTextEffect);
        Element sRGBColor = gs.addElement(new QName("srgbClr", ns));
        String cl = CellAttrUtil.toHex(color);
        this.addAttr(sRGBColor, "val", cl, isTextEffect);
        return sRGBColor;
    }

}
