/*
 * Reads shape nodes from a parsed XML tree and turns them into drawing objects on a spreadsheet, a
 * word-processing document or a slide, as chosen by the load mode given to the constructor.
 * loadShapes passes every g0000 node to loadShape. loadShape builds one shape through createShape,
 * or a group from its 组合列表 ids, records it in shapeMap and places it for the current mode; helpers
 * for path, style, fill, text and connectors configure the object along the way. Lookup tables
 * filled by addPictureElement, registerCellRef, registerCellRect and collectSharedElements are
 * read while shapes load, so they take effect only when filled beforehand. Later passes
 * (bindConnectorAims, bindExtensions, loadCellObjects, loadSlidePicture, loadWpShape) resolve ids
 * through shapeMap, and clearCaches drops the tables so that the one-shot guards allow a new load.
 */
package emo.fc.export;

import android.util.Base64;

import com.android.java.awt.Color;
import com.android.java.awt.geom.Point2D;

import app.editor.ShapeObject;
import emo.commonkit.ClassFactory;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.commonkit.BitFlags;
import emo.file.ole.OleObject;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.line.Line;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.shape.SlideObject;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementUtil;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import orge.dom4j.Element;

/**
 * 从 XML 节点加载形状到表格/文档/幻灯片。
 * <p>
 * 处理形状、文本体、样式属性以及连接线端点。
 * 加载模式：0 为电子表格，1 为文字处理，2 为幻灯片。
 */
public class ShapeXmlLoader {

    /** 加载模式。 */
    private static final int MODE_SPREADSHEET = 0;
    /**
     * These values are compared against loadMode; loadWpShape switches loadMode to
     * MODE_WORDPROCESS for a while when it has to load shapes for a cell object, and then restores
     * the previous value.
     */
    private static final int MODE_WORDPROCESS = 1;
    private static final int MODE_SLIDE = 2;

    /** 形状标识符到图形对象的映射。 */
    protected HashMap<String, ShapeObject> shapeMap;

    /** 分组形状的子 ID 列表，键为分组 ID。 */
    protected HashMap<String, ArrayList<String>> groupChildren;

    /** 带位置属性、稍后按组合列表创建的形状节点。 */
    private HashMap<String, Element> deferredElements;

    /** 含文本体、待稍后解析的形状标识符（电子表格模式）。 */
    private ArrayList<String> pendingRefs;

    /** 幻灯片形状的对象 ID 到形状标识符的映射。 */
    protected HashMap<Integer, String> refByObjectId;

    /** 文本体元素映射，键为形状 ID。 */
    protected HashMap<String, Element> textElements;

    /** 连接线的变形控制点，键为形状标识符。 */
    private HashMap<String, ArrayList<Float>> morphPoints;

    /** 共享对象节点（u0036），键为标识符。 */
    private HashMap<String, Element> sharedElements;

    /** 共享标识符到解析后文件路径的映射。 */
    private HashMap<String, String> resolvedPaths;

    /** OLE 数据标识符到元文件路径的映射。 */
    private HashMap<String, String> metaFilePaths;

    /** 加载模式，见 MODE_* 常量。 */
    private int loadMode;

    /** 由形状编号映射得到的形状类型。 */
    private int shapeKind;

    /** 电子表格模式下的当前工作表。 */
    private Worksheet currentSheet;

    /** 形状所在的表格。 */
    private DoorsSheet sheet;

    /** 按 ID 获取工作表。 */
    private SpreadsheetBook sheetProvider;

    /** 图形引用到放置节点的映射。 */
    private HashMap<String, Element> pictureElements;

    /** 尚未放置的形状节点，键为形状标识符。 */
    private HashMap<String, Element> refElements;

    /** 图形引用到工作表 ID 的映射。 */
    private HashMap<String, Integer> sheetIds;

    /** 图形引用到单元格位置的映射。 */
    private HashMap<String, int[]> cellRefs;

    /** 图形引用到批注单元格位置及可见性的映射。 */
    private HashMap<String, int[]> cellRects;

    /** 加载上下文。 */
    private FieldProcessor context;

    /** 层次值到图形的映射。 */
    protected HashMap<Integer, ShapeObject> layerShapes;

    /** 已排序的层次值。 */
    protected ArrayList<Integer> layerOrders;

    /** 未读取到层次信息时为 {@code true}，此时按读取顺序添加图层。 */
    private boolean autoLayer = true;

    /**
     * 以指定的模式和文档上下文构造加载器。
     *
     * @param mode 加载模式（0 = 电子表格，1 = 文字，2 = 幻灯片）
     * @param sheet 形状所在的表格
     * @param context 加载上下文
     */
    protected ShapeXmlLoader(int mode, DoorsSheet sheet, FieldProcessor context) {
        // sheetProvider is not set here. In spreadsheet mode, setSheetProvider has to be called
        // before loadShape reaches its worksheet lookup, because that lookup goes through
        // sheetProvider.getSheet.
        this.loadMode = mode;
        this.sheet = sheet;
        this.context = context;
    }

    /**
     * 为 o002 节点对应的图形设置超链接。
     *
     * @param parent 扩展属性值节点
     */
    private void bindHyperlinks(Element parent) {
        List<Element> dirs = parent.elements();
        int cnt = dirs.size();
        for (int i = 0; i < cnt; i++) {
            Element dir = dirs.get(i);
            String locIdStr = dir.attributeValue("locID");
            if (!"o002".equals(locIdStr)) {
                continue;
            }
            //ID 必须对应当前 shapemap 中的条目
            String objKey = dir.attributeValue("对象id");
            ShapeObject shape = shapeMap.get(objKey);
            if (shape == null) {
                continue;
            }

            // The 超链索引 key is resolved in one of two ways. In spreadsheet mode a hyperlink node is
            // looked up (objHlk_-prefixed keys in elementById, other keys in propertyMap) and
            // turned into a HyperLink. Otherwise, or when neither table holds the key, fontIndex
            // is consulted and its value is stored on the shape as a pointer.
            String fontIndexKey = dir.attributeValue("超链索引");
            boolean registered = false;
            // 电子表格模式下按索引在已读取的超链接节点中查找
            if (loadMode == MODE_SPREADSHEET
                    && (context.propertyMap != null && context.propertyMap.get(fontIndexKey) != null
                    || fontIndexKey.startsWith("objHlk_") && context.elementById != null && context.elementById.get(fontIndexKey) != null)) {
                Element fontNode = (Element) (fontIndexKey.startsWith("objHlk_") ?
                        context.elementById.get(fontIndexKey) : context.propertyMap.get(fontIndexKey));
                HyperLink ln = context.createHyperLink(fontNode, sheet, sheetProvider);
                if (ln != null) {
                    shape.setHyperLinkByPointer(ln);
                }
                // registered is set even when createHyperLink returns null, so a key matched here
                // never falls through to the fontIndex lookup below.
                registered = true;
            }
            if (!registered && context.fontIndex != null && context.fontIndex.get(fontIndexKey) != null) {
                shape.setHyperLinkPointer(context.fontIndex.get(fontIndexKey));
            }
        }
    }

    /**
     * 读取 o005 节点的电子签章属性。
     *
     * @param parent 包含签名节点的父级元素
     */
    private void readSignatureProps(Element parent) {
        List<Element> sigs = parent.elements();
        int cnt = sigs.size();
        for (int i = 0; i < cnt; i++) {
            Element sig = sigs.get(i);
            String locIdStr = sig.attributeValue("locID");
            if ("o005".equals(locIdStr)) {
                String objKey = sig.attributeValue("对象id");
                ShapeObject shape = shapeMap.get(objKey);
                if (shape == null) {
                    continue;
                }
                sig.attributeValue("电子签章特有属性");
            }
        }
    }

    /**
     * Turns the 路径 attribute of a g0009 node into the type and coordinate arrays of a Line. It
     * acts only when shapeKind, left by the latest mapShapeType call, is 0, which mapShapeType
     * sets for codes 64 to 66. The path is a space-separated token list that must start with M. M,
     * L, C and Z are commands, every other token is parsed as a coordinate, and tokens that fail
     * to parse are dropped without notice.
     */
    private void applyPath(Element pathEle, ShapeObject shape) {
        if (shapeKind == 0) {
            Line line = (Line) shape.getShapeByPointer();
            line.setISheet(sheet);
            String path = pathEle.attributeValue("路径");
            if (path == null || path.length() == 0 || !path.startsWith("M")) {
                return;
            }
            StringTokenizer st = new StringTokenizer(path, " ");
            String item;
            ArrayList<Float> points = new ArrayList();
            ArrayList<Integer> tylist = new ArrayList();
            // prePointNo is the offset in points where the current segment starts. Each tylist
            // entry packs that offset through Line.setSignTogather, with the third argument set to
            // 0 for C, 1 for L, and 2 for an M that follows earlier points or for the final end
            // entry.
            int prePointNo = 0;
            boolean isClosedType = false;
            while (st.hasMoreElements()) {
                item = st.nextToken();
                if ("M".equals(item)) {
                    // An M that is not the first records an entry with third argument 2 at the
                    // previous offset, then moves prePointNo to the current number of coordinates.
                    if (!points.isEmpty()) { //第一个M时，默认即为0
                        tylist.add(Line.setSignTogather(prePointNo, 0, 2));
                    }
                    prePointNo = points.size();
                } else if ("C".equals(item)) {
                    tylist.add(Line.setSignTogather(prePointNo, 0, 0));
                    // The offset moves six floats past a C (three x,y pairs) and two floats past
                    // an L (one pair).
                    prePointNo += 6; //下一个
                } else if ("L".equals(item)) {
                    tylist.add(Line.setSignTogather(prePointNo, 0, 1));
                    prePointNo += 2; //下一个
                } else if ("Z".equals(item)) {
                    isClosedType = true;
                } else {
                    try {
                        float f = NumberUtil2.parseFloatStrict(item);
                        points.add(f);
                    } catch (Exception et) {
                    }
                }
            }
            // Worked trace for "M 0 0 L 10 10 Z". M adds nothing and sets the offset to 0. Two
            // numbers make points size 2. L adds (0,0,1) and moves the offset to 2. Two more
            // numbers make size 4. Z marks the path closed. This line then adds (2,0,2), which
            // gives a two-entry type array and closedLineUpdate(1).
            tylist.add(Line.setSignTogather(prePointNo, 0, 2));

            int len = tylist.size();
            int[] typeArr = new int[len];
            for (int i = 0; i < len; i++) {
                typeArr[i] = tylist.get(i);
            }
            int size = points.size();
            float[] buffer = new float[size];
            for (int i = 0; i < size; i++) {
                buffer[i] = points.get(i);
            }

            line.setModel(typeArr, buffer);
            if (isClosedType) {
                // The closed update receives the index of the last type entry, which is the end
                // entry appended after the loop.
                line.closedLineUpdate(len - 1);
            }
            line.setLineType(0);
        }
    }

    /**
     * Applies picture effects from the g0049 children. It expects the shape's data pointer to be a
     * Picture and returns if that pointer is null. Each child is tested against all three locIDs
     * separately, so several effects can come from one list. A later child with the same locID
     * overwrites an earlier one.
     */
    private void applyPictureAdjust(Element p_effect, ShapeObject shape) {
        List<Element> effects = p_effect.elements();
        if (effects == null) {
            return;
        }
        Picture pic = (Picture) shape.getDataByPointer();
        if (pic == null) {
            return;
        }
        int cnt = effects.size();
        for (int i = 0; i < cnt; i++) {
            Element e = effects.get(i);
            String loc = e.attributeValue("locID");
            // Matching ignores case, so "GREYSCALE" gives 1. Missing or unknown values fall back
            // to mode 0, the same as auto.
            if ("g0044".equals(loc)) {
                String value = e.attributeValue("值");//图片效果应用的类型。取值：①auto，②greyscale（灰度），③monochrome（黑白），④erosion（冲蚀）。
                int type = 0;
                if ("auto".equalsIgnoreCase(value)) {
                    type = 0;
                } else if ("greyscale".equalsIgnoreCase(value)) {
                    type = 1;
                } else if ("monochrome".equalsIgnoreCase(value)) {
                    type = 2;
                } else if ("erosion".equalsIgnoreCase(value)) {
                    type = 3;
                } else {
                    type = 0;
                }
                pic.setMode(type);
            }
            if ("g0045".equals(loc)) {
                // Luminance and contrast come from the element text rather than an attribute, and
                // become 50 when that text does not parse as an integer.
                int l = ValueParser.parseInt(e.getText(), 50);
                pic.setLumInt(l);
            }
            if ("g0046".equals(loc)) {
                int c = ValueParser.parseInt(e.getText(), 50);
                pic.setContrastInt(c);
            }
        }
    }

    /**
     * 应用默认属性，再读取路径、样式和图片效果属性。
     *
     * @param root 形状属性元素
     * @param shape 要配置的图形
     */
    private void applyCommonAttrs(Element root, ShapeObject shape) {
        //默认的先设置
        applyDefaultAttribs(shape);
        FcShapeLayout.applyDefaultStyle(shape);

        // The path is applied before the styles. Because applyPath acts only when shapeKind is 0,
        // this node is read and then ignored for every other kind.
        Element path = XmlBuilder.findChild(root, "g0009"); //路径属性
        if (path != null) {
            applyPath(path, shape);
        }

        // g0011 carries fill, line, arrows, size, rotation, ratio lock, printing, alternative text
        // and shadow. Because applyCommonAttrs runs before createShape's child loop, the g0023 and
        // g0024 size is already set when a g0041 position computes the end corner.
        Element styleProps = XmlBuilder.findChild(root, "g0011");
        if (styleProps != null) {
            applyStyleProps(styleProps, shape);
        }

        Element p_effect = XmlBuilder.findChild(root, "g0049"); //图片效果
        if (p_effect != null) {
            applyPictureAdjust(p_effect, shape);
        }
    }

    /**
     * 将图形作为单元格对象放入指定单元格。
     *
     * @param shape 要放置的图形
     * @param scol 单元格位置的第一个坐标
     * @param srow 单元格位置的第二个坐标
     */
    private void applyCellObject(ShapeObject shape, int scol, int srow) {
        // Assumes a cell already exists at (scol, srow), since its attribute index and its value
        // under key 32715 are read from it. The new ExtendedCell wraps the shape's data object,
        // gets fixed values for keys 16251 and 16256, and replaces the original cell through
        // setCellForRead.
        CellModel cellOri = currentSheet.getCell(scol, srow);
        CellModel cell = (CellModel) ClassFactory.newInstance(
                "emo.ss1.ExtendedCell", shape.getDataByPointer(),
                cellOri.getAttrIndex());
        cell.setExtAttrValue(16251, 5);
        cell.setExtAttrValue(16256, 0);
        int hidenValue = cellOri.getExtAttrValue(32715);
        // A negative value on the original cell is not copied, so the new cell keeps its own value
        // for that key.
        if (hidenValue >= 0) {
            cell.setExtAttrValue(32715, hidenValue);
        }
        currentSheet.setCellForRead(scol, srow, cell);
    }

    /**
     * 从分组 ID 列表构造分组对象，先创建延迟缓存的子形状。
     *
     * @param ele 分组元素
     * @param ids 以空格分隔的子 ID
     * @return 分组对象，无子图形时为 {@code null}
     */
    private ShapeObject buildGroupFromIds(Element ele, String ids) {
        // Grouping for spreadsheet mode. Each id is looked up in deferredElements, where loadShape
        // parks positioned nodes that have no sheet ID. Nested groups recurse through their own
        // 组合列表. Plain nodes are built with createShape, entered in shapeMap under their 标识符, and
        // added to currentSheet's shape model so that they have a column number before createGroup
        // reads it. Ids without a deferred node still go into childrenIds, so groupChildren can
        // list members that have no object.
        StringTokenizer st = new StringTokenizer(ids, " ");
        ArrayList<ShapeObject> children = new ArrayList();
        ArrayList<String> childrenIds = new ArrayList(); //缓存起来，后面需要Link
        while (st.hasMoreElements()) {
            String id = st.nextToken();
            childrenIds.add(id);
            Element node = deferredElements.get(id);
            if (node != null) {
                String idstr = node.attributeValue("组合列表");
                if (idstr != null) {
                    ShapeObject obj = buildGroupFromIds(node, idstr);
                    if (obj != null) {
                        children.add(obj);
                    }
                } else {
                    String olid = node.attributeValue("标识符");
                    ShapeObject child = createShape(node, false, olid);
                    if (child != null) {
                        children.add(child);
                        shapeMap.put(olid, child);
                        ((SSShapeObjectManager) currentSheet.getShapeModel()).addObjectWithEdit(child, false);
                        // The object ID is copied from the column number that addObjectWithEdit
                        // has just assigned, so this line has to stay after that call.
                        child.setObjectID(child.getColumnNumber());
                    }
                }
            }
        }
        // Once the group itself is added to the shape model, createGroup removes these children
        // from the model's index again.
        return createGroup(ele, children, childrenIds);
    }

    /**
     * Builds a shadow attribute from a g0048 node and stores the new index on the shape. The type
     * is fixed at 0 and blur at -1. Offsets default to 0, transparency to 128, and a colour that
     * does not parse becomes the default shadow colour. It writes into the shared library of the
     * sheet's parent, whereas applyStyleProps writes fills and lines into the library from the
     * loading context.
     */
    private void applyShadow(Element p_shadow, ShapeObject shape) {
        int type = 0;
        int dx = 0;
        int dy = 0;
        int blur = -1;
        int alpha = 0;
        Color color = ColorUtil.defaultShadowColor;

        SharedAttrLib sl = sheet.getParent().getSharedAttrLib();
        int oldLine = shape.getShadowAttRow();
        int oldIndex = shape.getShadowAttLib();

        // Only a case-insensitive "true" turns the shadow on, so a missing attribute leaves it
        // hidden.
        boolean show = "true".equalsIgnoreCase(p_shadow.attributeValue("是否显示阴影"));
        dx = NumberUtil2.toInt(p_shadow.attributeValue("X偏移量"), 0);
        dy = NumberUtil2.toInt(p_shadow.attributeValue("Y偏移量"), 0);
        color = ValueParser.parseColor(p_shadow.attributeValue("阴影颜色"));
        if (color == null) {
            color = ColorUtil.defaultShadowColor;
        }
        alpha = NumberUtil2.toInt(p_shadow.attributeValue("阴影透明度"), 128);

        int re = CharAttrHelper.createStyleFull(sl, oldLine, oldIndex, show, type, dx, dy, blur, color, alpha);
        shape.setShadowAttLib(re);
    }

    /**
     * 应用填充、线条、箭头、尺寸、旋转等样式属性。
     *
     * @param e 包含样式节点的父级元素
     * @param shape 目标图形对象
     */
    private void applyStyleProps(Element e, ShapeObject shape) {
        // Children are matched by locID in document order, and a later duplicate overwrites an
        // earlier one. isFill and isLine record whether a fill or line-colour node was seen,
        // because after the loop the missing ones are passed through setFillOn with false instead
        // of keeping the index from applyDefaultAttribs.
        List<Element> styleProps = e.elements();
        if (styleProps == null) {
            return;
        }

        SharedAttrLib sl = context.getShapeAttributes().getAttrLib();
        boolean isFill = false;
        boolean isLine = false;
        float width = -1;
        float height = -1;
        float fw, fh;

        int styleSize = styleProps.size();
        for (int i = 0; i < styleSize; i++) {
            Element styles = styleProps.get(i);
            String loc = styles.attributeValue("locID");
            if ("g0012".equals(loc)) { //填充
                // The g0038 sibling under the same g0011 node supplies the fill transparency.
                // loadAttributes returns -1 when the fill node does not hold exactly one child. In
                // that case the current fill index is kept, but isFill is still set, so the fill
                // is not switched off afterwards.
                int index = loadAttributes(styles, XmlBuilder.findChild(e, "g0038"), shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib());
                if (index != -1) {
                    shape.setFillAttLib(index);
                }
                isFill = true;
            } else if ("g0013".equals(loc)) { //线色
                String v = styles.getText();
                int re;
                // auto stores a solid fill with the automatic flag on the line-other index. Any
                // other text is parsed as a colour, falling back to the default line colour. The
                // line-other index is always paired with the fill row here, and loadSlidePicture
                // pairs it the same way.
                if ("auto".equals(v)) {
                    re = FillPaintKit.setSolidFill(sl, shape.getFillAttRow(), shape.getLineOtherLib(), true, -1, null, 0);
                    shape.setLineOtherLib(re);
                } else if (v != null) {
                    Color c2 = ValueParser.parseColor(v);
                    if (c2 == null) {
                        c2 = ColorUtil.defaultLineColor;
                    }
                    re = FillPaintKit.setSolidColor(sl, shape.getFillAttRow(), shape.getLineOtherLib(), c2);
                    shape.setLineOtherLib(re);
                }
                isLine = true;
            } else if ("g0014".equals(loc)) { //线类型
                int rindex = shape.getLineAttLib();
                int lineTRid = shape.getLineAttRow();
                //线型
                String type = styles.attributeValue("线型");
                if (type != null) {
                    // The LINE_STYLES position minus one, clamped to 0..4. The first entry (0,
                    // giving -1) and an unknown name (-1, giving -2) both become 0; the sixth
                    // entry gives 4 and anything later also becomes 0.
                    int t = ValueParser.indexOf(ExportConstants.LINE_STYLES, type) - 1;
                    if (t < 0 || t > 4) {
                        t = 0;
                    }
                    rindex = BorderAttrHelper.setWidth(sl, lineTRid, rindex, t);
                }
                //虚实
                String um = styles.attributeValue("虚实");
                if (um != null) {
                    // The dash index is clamped to 0..7, so an unknown name (-1) or a position
                    // past the eighth entry becomes 0.
                    int rum = ValueParser.indexOf(ExportConstants.DASH_STYLES, um);
                    if (rum < 0 || rum > 7) {
                        rum = 0;
                    }
                    rindex = BorderAttrHelper.setStyle(sl, lineTRid, rindex, rum);
                }
                shape.setLineAttLib(rindex);
            } else if ("g0016".equals(loc)) { //线宽
                String linew = styles.getText();
                if (linew != null) {
                    // The width falls back to 0.75 when the text does not parse. It is converted
                    // with context.unit before being handed to BorderAttrHelper.setRadius together
                    // with the current line row and index.
                    float width_styles = NumberUtil2.toFloat(linew, 0.75f);
                    int rindex = BorderAttrHelper.setRadius(sl, shape.getLineAttRow(), shape.getLineAttLib(),
                            (float) ValueParser.convertUnit(width_styles, context.unit));
                    shape.setLineAttLib(rindex);
                }
            } else if ("g0017".equals(loc)) { //始端箭头
                applyArrows(styles, shape, true);
            } else if ("g0020".equals(loc)) { //终端箭头
                applyArrows(styles, shape, false);
            } else if ("g0023".equals(loc)) {
                // Width and height start at -1. They are applied together after the loop, and only
                // when both parsed, so one of them alone has no effect.
                width = NumberUtil2.toFloat(styles.getText(), -1);
            } else if ("g0024".equals(loc)) {
                height = NumberUtil2.toFloat(styles.getText(), -1);
            } else if ("g0025".equals(loc)) { //旋转角度 °
                String rot = styles.getText();
                if (rot != null) {
                    float face = NumberUtil2.toFloat(rot, 0F);
                    shape.setRotateAngle(face);
                }
            } else if ("g0028".equals(loc)) {
                if (ValueParser.parseBoolean(styles.getText())) {
                    shape.setLockRatio(1);
                } else {
                    shape.setLockRatio(0);
                }

            } else if ("g0032".equals(loc)) { //是否打印
                // Only the exact lowercase text "true" sets print mode 1. "TRUE", other text or
                // missing text set 0.
                boolean flag = "true".equals(styles.getText()) ? true : false;
                if (flag) {
                    shape.setPrintMode(1);
                } else {
                    shape.setPrintMode(0);
                }
            } else if ("g0033".equals(loc)) {
                String emuTemp = styles.getText();
                // Empty or missing alternative text is ignored, so any earlier value on the shape
                // stays.
                if (emuTemp != null && emuTemp.length() > 0 && shape != null) {
                    shape.setAlternativeText(emuTemp);
                }
            } else if ("g0048".equals(loc)) { //阴影
                applyShadow(styles, shape);
            }
        }

        // With no g0012 child the fill index goes through setFillOn with false. The same step is
        // applied below to the line-other index when no g0013 child was seen.
        if (isFill == false) {
            int re = FillPaintKit.setFillOn(sl, shape.getFillAttRow(), shape.getFillAttLib(), false);
            shape.setFillAttLib(re);
        }

        // The size is in points multiplied by Units.scale, without the convertUnit step that
        // positions get. For example, width 100 and height 50 become 100 times scale by 50 times
        // scale.
        if (width != -1 && height != -1) {
            float scale = Units.scale;
            fw = width * scale;
            fh = height * scale;
            shape.setSize(fw, fh);
        }

        if (isLine == false) {
            int re = FillPaintKit.setFillOn(sl, shape.getFillAttRow(), shape.getLineOtherLib(), false);
            shape.setLineOtherLib(re);
        }
    }

    /**
     * 将嵌套的文本体附加到形状，并应用其文本属性。
     *
     * @param e 文本体元素
     * @param shape 目标文本形状
     */
    private void applyTextBody(Element e, ShapeObject shape) {
        // pushState(6) and popState bracket the text creation, so the context is back in its
        // earlier state afterwards. The two calls must stay paired.
        context.pushState(6);//记录状态
        context.createTextObject(e, shape, -1);
        context.popState();//恢复状态

        // Text properties are applied only after the body exists. applyTextProps can also link
        // this shape to the next text box named by 后一链接.
        applyTextProps(e, shape);
    }

    /**
     * 读取 o003 节点，设置文字是否随图形旋转。
     *
     * @param parent 扩展属性值节点
     */
    private void bindTextExtensions(Element parent) {
        // Handles o003 entries. Unlike the o002 and o006 handlers, which read 对象id, it looks
        // shapes up by the 对象索引 attribute. A missing 是否随图形旋转文字 attribute leaves the shape's text
        // attribute index untouched.
        List<Element> dirs = parent.elements();
        int cnt = dirs.size();
        for (int i = 0; i < cnt; i++) {
            Element dir = dirs.get(i);
            String locIdStr = dir.attributeValue("locID");
            if (!"o003".equals(locIdStr)) {
                continue;
            }
            String objKey = dir.attributeValue("对象索引");
            ShapeObject shape = shapeMap.get(objKey);
            if (shape == null) {
                continue;
            }
            SharedAttrLib sl = shape.getShareAttLib();
            int oldLine = shape.getTextAttRow();
            int oldIndex = shape.getTextAttLib();
            String rot = dir.attributeValue("是否随图形旋转文字");
            if (rot != null) {
                boolean f = ValueParser.parseBoolean(rot);
                int index = TextAttrUtil.setRotateWithShape(sl, oldLine, oldIndex, f);
                shape.setTextAttLib(index);
            }
        }
    }

    /**
     * 从已加载的子形状构造组合对象。
     *
     * @param ele 组合元素
     * @param ids 以空格分隔的子 ID
     * @return 组合对象，如果无子节点则为 {@code null}
     */
    private CompositeObject buildCompositeFromIds(Element ele, String ids) {
        // Used outside spreadsheet mode, where children are taken only from shapeMap, so a child
        // is included only if its node was loaded before the group node in document order. Ids
        // that are not found are still kept for groupChildren, which addShapeTree and
        // applyTextElements later walk.
        StringTokenizer st = new StringTokenizer(ids, " ");
        ArrayList<ShapeObject> children = new ArrayList();
        ArrayList<String> childrenIds = new ArrayList(); //缓存起来，后面需要Link
        while (st.hasMoreElements()) {
            String id = st.nextToken();
            childrenIds.add(id);
            ShapeObject child = shapeMap.get(id);
            if (child != null) {
                children.add(child);
            }
        }
        return createGroup(ele, children, childrenIds);
    }

    /**
     * 缓存尚未放置的形状节点。
     *
     * @param id 形状标识符
     * @param node 要存储的解析元素
     */
    private void cacheElement(String id, Element node) {
        // Nodes kept here are loaded later by loadWpShape through getRefElement, when a layout
        // node refers to them; a later node with the same id replaces the earlier one.
        if (id == null || node == null) {
            return;
        }
        if (refElements == null) {
            refElements = new HashMap<String, Element>();
        }
        refElements.put(id, node);
    }

    /**
     * 将分组及其所有子级加入幻灯片。
     *
     * @param group 父分组
     * @param groupID 分组标识符
     * @param useInnerID 是否作为嵌套分组注册到表格中，否则直接加入幻灯片
     * @param slide 关联的幻灯片对象
     */
    private void addShapeTree(ShapeObject group, String groupID, boolean useInnerID, BasicSlide slide) {
        // Only groups recorded in groupChildren are expanded. Non-group children get the slide as
        // parent, application type 2 and a column number from setCellObject(49, …). Nested groups
        // (types 21 and 22) recurse with useInnerID true, so they are stored in the sheet the same
        // way instead of being added to the slide.
        ArrayList<String> list = groupChildren.get(groupID);
        if (list == null) {
            return;
        }
        int cnt = list.size();
        for (int i = 0; i < cnt; i++) {
            String id = list.get(i);
            ShapeObject child = shapeMap.get(id);
            if (child == null) {
                continue;
            }
            int type = child.getObjectType();
            if (type == 22 || type == 21) {
                addShapeTree(child, id, true, slide);
            } else {
                child.setParent(slide);
                child.setApplicationType(2);
                int index = sheet.setCellObject(49, child);
                child.setColumnNumber(index);
                child.setObjectID(index);
            }
        }
        // The sub-index array is filled only after every child has its column number. k counts
        // only the children found in shapeMap.
        int[] indexs = group.getSubByPointer();
        // All children of this group share one regroup stamp taken from
        // ShapeHelper.groupIdCounter. The counter is then incremented, so the next group gets a
        // different stamp.
        int time = ShapeHelper.groupIdCounter;
        int k = 0;
        for (int i = 0; i < cnt; i++) {
            ShapeObject child = shapeMap.get(list.get(i));
            if (child == null) {
                continue;
            }
            ShapeUndoEditKit.regroupObject(child, time, false);
            indexs[k++] = child.getColumnNumber();
        }
        ShapeHelper.groupIdCounter++;
        // The outermost group is added to the slide itself. An inner group is only stored in the
        // sheet and is reached through its parent's sub-index array.
        if (useInnerID) {
            group.setParent(slide);
            group.setApplicationType(2);
            int index = sheet.setCellObject(49, group);
            group.setColumnNumber(index);
            group.setObjectID(index);
        } else {
            slide.addObject(group);
        }
        // Parent links are set after the group has its own column number and place.
        for (int i = 0; i < cnt; i++) {
            ShapeObject child = shapeMap.get(list.get(i));
            if (child != null) {
                child.setParentObject(group);
            }
        }
        // Slide groups are flipped here, because createGroup skips its flip step in slide mode.
        if (group.isHorizontalFlip() || group.isVerticalFlip()) {
            RotateOrFlipSupport.flipShape(
                    group, group.isHorizontalFlip(), group
                    .isVerticalFlip());
        }
    }

    /**
     * 缓存图形子节点中的图形引用对应的放置元素和工作表 ID。
     *
     * @param e 放置元素
     * @param shapeIndex 工作表 ID
     */
    private void cachePictureElement(Element e, int shapeIndex) {
        // Expects a 图形 child and uses its 图形引用 as the key for both pictureElements and sheetIds.
        // addPictureElement fills the same two maps from the node's own attribute. The two maps
        // are only ever written together, so a sheet ID found in loadShape means a placement node
        // exists as well.
        String attr = e.element("图形").attributeValue("图形引用");
        if (attr != null) {
            if (pictureElements == null) {
                pictureElements = new HashMap<String, Element>();
            }
            pictureElements.put(attr, e);
            if (sheetIds == null) {
                sheetIds = new HashMap<String, Integer>();
            }
            sheetIds.put(attr, ColorUtil.valueOf(shapeIndex));
        }
    }

    /**
     * 为连接线设置端点与变形控制点；电子表格模式下非真实加载时只缓存控制点。
     *
     * @param shape 目标形状
     * @param id 形状标识符
     * @param isRealLoad 是否直接计算连接线外观
     */
    private void applyConnector(ShapeObject shape, String id, boolean isRealLoad) {
        // Does nothing unless the shape's geometry is a Connector. Outside spreadsheet mode, or
        // when isRealLoad is true, it sets the end points from the shape's bounds, applies up to
        // three morph points and calls changePoint. In spreadsheet mode without a real load, it
        // only stores the morph coordinates in context.shapeFactory.connectorMorphData under the
        // shape's hash code, with an empty array when none were read.
        BaseShape bshape = shape.getShapeByPointer();
        if (!(bshape instanceof Connector)) {
            return;
        }
        Connector connector = (Connector) bshape;
        connector.setIsReadMS(true);
        // Rotation and flips are copied from the shape as they stand at this call.
        connector.setRotation(shape.getRotateAngle());
        connector.setHorizonFlip(shape.isHorizontalFlip());
        connector.setVerticalFlip(shape.isVerticalFlip());

        if (isRealLoad || loadMode != MODE_SPREADSHEET) {
            connector.setStartPoint(shape.getX(), shape.getY());
            connector.setEndPoint(shape.getX2(), shape.getY2());
        }

        if (morphPoints != null && morphPoints.size() > 0 && morphPoints
                .get(id) != null) {
            ArrayList<Float> positions = morphPoints.get(id);
            if (isRealLoad || loadMode != MODE_SPREADSHEET) {
                // positions holds x,y pairs in read order, and re is the number of pairs. Pairs
                // are set from the last slot to the first. With six values, slot 2 gets (p4,p5),
                // slot 1 gets (p2,p3) and slot 0 gets (p0,p1). More than three pairs set no morph
                // point at all.
                int re = positions.size() / 2;
                if (re == 3) {
                    connector.setMorphPoint(new Point2D.Float(positions.get(4), positions.get(5)), 2);
                    connector.setMorphPoint(new Point2D.Float(positions.get(2), positions.get(3)), 1);
                    connector.setMorphPoint(new Point2D.Float(positions.get(0), positions.get(1)), 0);
                } else if (re == 2) {
                    connector.setMorphPoint(new Point2D.Float(positions.get(2), positions.get(3)), 1);
                    connector.setMorphPoint(new Point2D.Float(positions.get(0), positions.get(1)), 0);
                } else if (re == 1) {
                    connector.setMorphPoint(new Point2D.Float(positions.get(0), positions.get(1)), 0);
                }
            } else {
                if (context.shapeFactory.connectorMorphData == null) {
                    context.shapeFactory.connectorMorphData = new HashMap<>();
                }
                Float[] temp = new Float[positions.size()];
                positions.toArray(temp);
                context.shapeFactory.connectorMorphData.put(shape.hashCode(), temp);
            }
        } else {
            if (isRealLoad || loadMode != MODE_SPREADSHEET) {
                // With no recorded morph points, slot 0 is cleared with null.
                connector.setMorphPoint(null, 0);
            } else {
                if (context.shapeFactory.connectorMorphData == null) {
                    context.shapeFactory.connectorMorphData = new HashMap<>();
                }
                context.shapeFactory.connectorMorphData.put(shape.hashCode(), new Float[0]);
            }
        }
        if (isRealLoad || loadMode != MODE_SPREADSHEET) {
            connector.changePoint(shape);
        }
    }

    /**
     * 从映射中取值，映射为空时返回 {@code null}。
     *
     * @param map 映射
     * @param key 要查找的键
     * @return 关联的值，或 {@code null}
     */
    private Object getFromMap(HashMap map, String key) {
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    /**
     * 从缓存中检索尚未放置的形状节点。
     *
     * @param id 形状标识符
     * @return 形状节点，如果未找到则为 {@code null}
     */
    private Element getRefElement(String id) {
        if (id == null || refElements == null) {
            return null;
        }
        return refElements.get(id);
    }

    /**
     * 将 XML 中的形状编号转换为内部形状类型，未知编号按 1 处理。
     *
     * @param shapeCode 形状编号
     */
    private void mapShapeType(int shapeCode) {
        // Writes the result into the shapeKind field instead of returning it, so callers read
        // shapeKind right after the call. Several codes share a kind: 21 and 62 give 13, 63 and
        // 416 give 188, 64 to 66 give 0, 71 to 73 give 32, 74 to 76 give 33, and 77 to 79 give 37.
        // Any code not listed, such as 0 or 20, gives 1, the same as 11.
        switch (shapeCode) {
            case 11:
                shapeKind = 1;
                break;
            case 12:
                shapeKind = 7;
                break;
            case 13:
                shapeKind = 8;
                break;
            case 14:
                shapeKind = 4;
                break;
            case 15:
                shapeKind = 2;
                break;
            case 16:
                shapeKind = 10;
                break;
            case 17:
                shapeKind = 5;
                break;
            case 18:
                shapeKind = 6;
                break;
            case 19:
                shapeKind = 3;
                break;
            case 21:
                shapeKind = 13;
                break;
            case 22:
                shapeKind = 66;
                break;
            case 23:
                shapeKind = 68;
                break;
            case 24:
                shapeKind = 67;
                break;
            case 25:
                shapeKind = 69;
                break;
            case 26:
                shapeKind = 70;
                break;
            case 27:
                shapeKind = 76;
                break;
            case 28:
                shapeKind = 182;
                break;
            case 29:
                shapeKind = 91;
                break;
            case 31:
                shapeKind = 109;
                break;
            case 32:
                shapeKind = 176;
                break;
            case 33:
                shapeKind = 110;
                break;
            case 34:
                shapeKind = 111;
                break;
            case 35:
                shapeKind = 112;
                break;
            case 36:
                shapeKind = 113;
                break;
            case 37:
                shapeKind = 114;
                break;
            case 38:
                shapeKind = 115;
                break;
            case 39:
                shapeKind = 116;
                break;
            case 41:
                shapeKind = 71;
                break;
            case 42:
                shapeKind = 72;
                break;
            case 43:
                shapeKind = 187;
                break;
            case 44:
                shapeKind = 12;
                break;
            case 45:
                shapeKind = 58;
                break;
            case 46:
                shapeKind = 59;
                break;
            case 47:
                shapeKind = 92;
                break;
            case 48:
                shapeKind = 60;
                break;
            case 49:
                shapeKind = 54;
                break;
            case 51:
                shapeKind = 61;
                break;
            case 52:
                shapeKind = 62;
                break;
            case 53:
                shapeKind = 63;
                break;
            case 54:
                shapeKind = 106;
                break;
            case 55:
                shapeKind = 178;
                break;
            case 56:
                shapeKind = 47;
                break;
            case 57:
                shapeKind = 48;
                break;
            case 58:
                shapeKind = 49;
                break;
            case 59:
                shapeKind = 179;
                break;
            case 61:
                shapeKind = 20;
                break;
            case 62:
                shapeKind = 13;
                break;
            case 63:
                shapeKind = 188;
                break;
            case 64:
            case 65:
            case 66:
                shapeKind = 0;
                break;
            case 71:
            case 72:
            case 73:
                shapeKind = 32;
                break;
            case 74:
            case 75:
            case 76:
                shapeKind = 33;
                break;
            case 77:
            case 78:
            case 79:
                shapeKind = 37;
                break;
            case 110:
                shapeKind = 9;
                break;
            case 111:
                shapeKind = 11;
                break;
            case 112:
                shapeKind = 56;
                break;
            case 113:
                shapeKind = 22;
                break;
            case 114:
                shapeKind = 16;
                break;
            case 115:
                shapeKind = 84;
                break;
            case 116:
                shapeKind = 65;
                break;
            case 117:
                shapeKind = 96;
                break;
            case 118:
                shapeKind = 23;
                break;
            case 119:
                shapeKind = 57;
                break;
            case 120:
                shapeKind = 95;
                break;
            case 121:
                shapeKind = 74;
                break;
            case 122:
                shapeKind = 73;
                break;
            case 123:
                shapeKind = 183;
                break;
            case 124:
                shapeKind = 184;
                break;
            case 126:
                shapeKind = 185;
                break;
            case 127:
                shapeKind = 186;
                break;
            case 128:
                shapeKind = 21;
                break;
            case 129:
                shapeKind = 85;
                break;
            case 130:
                shapeKind = 86;
                break;
            case 131:
                shapeKind = 87;
                break;
            case 132:
                shapeKind = 88;
                break;
            case 210:
                shapeKind = 101;
                break;
            case 211:
                shapeKind = 89;
                break;
            case 212:
                shapeKind = 90;
                break;
            case 213:
                shapeKind = 102;
                break;
            case 214:
                shapeKind = 103;
                break;
            case 215:
                shapeKind = 104;
                break;
            case 216:
                shapeKind = 105;
                break;
            case 217:
                shapeKind = 93;
                break;
            case 218:
                shapeKind = 94;
                break;
            case 219:
                shapeKind = 15;
                break;
            case 220:
                shapeKind = 55;
                break;
            case 221:
                shapeKind = 78;
                break;
            case 222:
                shapeKind = 77;
                break;
            case 223:
                shapeKind = 79;
                break;
            case 224:
                shapeKind = 80;
                break;
            case 225:
                shapeKind = 81;
                break;
            case 226:
                shapeKind = 82;
                break;
            case 227:
                shapeKind = 83;
                break;
            case 228:
                shapeKind = 99;
                break;
            case 310:
                shapeKind = 117;
                break;
            case 311:
                shapeKind = 118;
                break;
            case 312:
                shapeKind = 119;
                break;
            case 313:
                shapeKind = 120;
                break;
            case 314:
                shapeKind = 177;
                break;
            case 315:
                shapeKind = 121;
                break;
            case 316:
                shapeKind = 122;
                break;
            case 317:
                shapeKind = 123;
                break;
            case 318:
                shapeKind = 124;
                break;
            case 319:
                shapeKind = 125;
                break;
            case 320:
                shapeKind = 126;
                break;
            case 321:
                shapeKind = 127;
                break;
            case 322:
                shapeKind = 128;
                break;
            case 323:
                shapeKind = 130;
                break;
            case 324:
                shapeKind = 135;
                break;
            case 325:
                shapeKind = 131;
                break;
            case 326:
                shapeKind = 132;
                break;
            case 327:
                shapeKind = 133;
                break;
            case 328:
                shapeKind = 134;
                break;
            case 410:
                shapeKind = 53;
                break;
            case 411:
                shapeKind = 108;
                break;
            case 412:
                shapeKind = 107;
                break;
            case 413:
                shapeKind = 97;
                break;
            case 414:
                shapeKind = 98;
                break;
            case 415:
                shapeKind = 64;
                break;
            case 416:
                shapeKind = 188;
                break;
            case 510:
                shapeKind = 44;
                break;
            case 511:
                shapeKind = 45;
                break;
            case 512:
                shapeKind = 46;
                break;
            case 513:
                shapeKind = 180;
                break;
            case 514:
                shapeKind = 41;
                break;
            case 515:
                shapeKind = 42;
                break;
            case 516:
                shapeKind = 43;
                break;
            case 517:
                shapeKind = 181;
                break;
            case 518:
                shapeKind = 50;
                break;
            case 519:
                shapeKind = 51;
                break;
            case 520:
                shapeKind = 52;
                break;
            default:
                shapeKind = 1;
                return;
        }
    }

    /**
     * 从给定的形状对象创建分组对象，并按加载模式注册。
     *
     * @param node 对应的元素节点
     * @param shapes 要组合的形状
     * @param ids 各形状的标识符
     * @return 构造的组合对象，如果形状列表为空则为 {@code null}
     */
    private CompositeObject createGroup(Element node, ArrayList<ShapeObject> shapes, ArrayList<String> ids) {
        // Returns null for an empty list before recording anything, so a group whose children all
        // failed leaves no entry in groupChildren and does not reach shapeMap through this method.
        int cnt = shapes.size();
        if (cnt == 0) {
            return null;
        }
        // The Group is created for cnt children, and its sub-index array is filled with each
        // child's column number. That number therefore has to be assigned before this method is
        // called.
        Group group = new Group(sheet, cnt, null);
        if (loadMode == MODE_SPREADSHEET) {
            group.setSSRC(false);
        }
        int[] indexs = group.getSubByPointer();
        // Outside slide mode, every child gets the same regroup stamp and the counter is advanced.
        // In slide mode only the indexes are copied here; addShapeTree stamps the children after
        // they are placed on the slide.
        if (loadMode != MODE_SLIDE) {
            int time = ShapeHelper.groupIdCounter;
            for (int i = 0; i < cnt; i++) {
                ShapeObject child = shapes.get(i);
                ShapeUndoEditKit.regroupObject(child, time, false);
                indexs[i] = child.getColumnNumber();
            }
            ShapeHelper.groupIdCounter++;
        } else {
            for (int i = 0; i < cnt; i++) {
                ShapeObject child = shapes.get(i);
                indexs[i] = child.getColumnNumber();
            }
        }
        applyDefaultAttribs(group);
        FcShapeLayout.applyDefaultStyle(group);
        Element p1 = XmlBuilder.findChild(node, "g0041");//位置属性
        String groupID = node.attributeValue("标识符");
        // Here the group is entered in shapeMap under its 标识符 only when it has a g0041 position
        // node. loadShape also enters whatever it builds, except on its cell-object path.
        if (p1 != null) {
            shapeMap.put(groupID, group);
        }
        Element p2 = XmlBuilder.findChild(node, "g0040");//翻转属性
        if (p2 != null) {
            String type = p2.attributeValue("方向");//水平或垂直翻转
            if ("xy".equals(type)) {
                group.setHorizontalFlip(true);
                group.setVerticalFlip(true);
            } else if ("x".equals(type)) {
                group.setHorizontalFlip(true);
            } else if ("y".equals(type)) {
                group.setVerticalFlip(true);
            }
        }
        // In spreadsheet mode the group joins currentSheet's shape model. In word-processing mode
        // it becomes the next column-49 object of the document, with application type 1. Slide
        // groups are placed later by loadSlidePicture.
        if (loadMode == MODE_SPREADSHEET) {
            ((SSShapeObjectManager) currentSheet.getShapeModel()).addObjectWithEdit(group, false);
            group.setObjectID(group.getColumnNumber());
        } else if (loadMode == MODE_WORDPROCESS) {
            int index = ElementUtil.getColumnCount(sheet, 49);
            ElementUtil.setObject(context.document, sheet, 49, index, group);
            group.setColumnNumber(index);
            group.setObjectID(index);
            group.setApplicationType(1);
        }

        //缓存起来，后面需要Link
        if (groupChildren == null) {
            groupChildren = new HashMap<String, ArrayList<String>>();
        }
        // groupChildren keeps every listed id, including ids that produced no shape, for the later
        // text and slide passes. A repeated group id replaces the earlier list.
        groupChildren.put(groupID, ids);

        if (loadMode != MODE_SLIDE) {
            for (int i = 0; i < cnt; i++) {
                ShapeObject child = shapes.get(i);
                child.setParentObject(group);
                // After the group is added, spreadsheet children are removed from the shape
                // model's index, so the group is indexed in their place.
                if (loadMode == MODE_SPREADSHEET) {
                    ((SSShapeObjectManager) currentSheet.getShapeModel()).removeIndex(child.getColumnNumber());
                }
            }
        }
        //形状样式
        Element p3 = XmlBuilder.findChild(node, "g0005");

        if (p3 != null) {
            Element styles = XmlBuilder.findChild(p3, "g0011");
            if (styles != null) {
                // Group styles are applied before the position below, so a g0023/g0024 size is
                // already set when the end corner is computed from getWidth and getHeight.
                applyStyleProps(styles, group);
            }
        }
        //计算坐标
        if (p1 != null) {
            // x and y are points multiplied by Units.scale. The end corner adds the group's
            // current width and height, and then all four values go through convertUnit. With
            // scale 1 and a conversion that changes nothing, x 10, y 20 and a 100 by 50 group give
            // corners (10,20) and (110,70).
            float x = NumberUtil2.toFloat(p1.attributeValue("x坐标"), 0F); //x坐标值,单位 1pt
            float y = NumberUtil2.toFloat(p1.attributeValue("y坐标"), 0F);
            float scale = Units.scale;
            x = x * scale;
            y = y * scale;
            float ex = x + group.getWidth();
            float ey = y + group.getHeight();

            float sx_ = (float) ValueParser.convertUnit(x, context.unit);
            float sy_ = (float) ValueParser.convertUnit(y, context.unit);
            float ex_ = (float) ValueParser.convertUnit(ex, context.unit);
            float ey_ = (float) ValueParser.convertUnit(ey, context.unit);
            group.setStartEnd(sx_, sy_, ex_, ey_, true);
        }
        //Applies only to canvas objects
        if (group.getObjectType() == 21) {
            // A group of object type 21 is cast to CanvasObject and has canvas scaling turned off.
            CanvasObject canvas = (CanvasObject) (Object) group;
            canvas.setScaleCanvas(false);
        }

        //水平和垂直翻转
        if (loadMode != MODE_SLIDE && (group.isHorizontalFlip() || group.isVerticalFlip())) {
            RotateOrFlipSupport.flipShape(
                    group, group.isHorizontalFlip(), group.isVerticalFlip());
        }
        return group;
    }

    /**
     * 按图形当前坐标设置线图形的端点。
     *
     * @param shape 要更新的图形
     */
    private void refreshLine(ShapeObject shape) {
        // Uses the bounds most recently set by setStartEnd, so callers run it after the position
        // has been applied.
        float sx = shape.getX();
        float sy = shape.getY();
        float ex = shape.getX2();
        float ey = shape.getY2();
        setLinePoints(shape, sx, sy, ex, ey);
    }

    /**
     * 为尚无点数据的线图形设置起止点。
     *
     * @param shape 线图形
     * @param sx 起始 x 坐标
     * @param sy 起始 y 坐标
     * @param ex 终止 x 坐标
     * @param ey 终止 y 坐标
     */
    private void setLinePoints(ShapeObject shape, float sx, float sy, float ex, float ey) {
        // Acts only for shape types 20 and 0, and only while the Line has no point list yet, so a
        // path already loaded from g0009 by applyPath is kept. The default is two entries built
        // with offsets 0 and 2 and third argument 1 over the four coordinates, with line type 3,
        // whereas applyPath uses line type 0.
        int type = shape.getShapeType();
        if (type != 20 && type != 0) {
            return;
        }
        Line line = (Line) shape.getShapeByPointer();
        if (line.getPointsList() != null) {
            return;
        }
        int[] typeArr = new int[]{Line.setSignTogather(0, 0, 1), Line.setSignTogather(2, 0, 1)};
        line.setISheet(sheet);
        line.setPoints(new float[]{sx, sy, ex, ey}, typeArr);
        line.setLineType(3);
    }

    /**
     * 将节点中的 Base64 数据（或其文本指向的文件内容）解码后写入临时文件。
     *
     * @param p 包含编码数据的元素
     * @param ext 文件扩展名
     * @return 结果文件路径
     */
    private String decodeDataToFile(Element p, String ext) {
        // Returns null for a missing node or extension, or for an extension longer than four
        // characters that ends in "null". Otherwise it returns the temp path from
        // BitFlags.getTempFilePath; exceptions are only logged, so that path is returned whether
        // or not anything was written.
        if (p == null || ext == null || (ext.length() > 4 && ext.endsWith("null"))) {
            return null;
        }
        String fileName = BitFlags.getTempFilePath("otherObjData." + ext);
        String value = p.getText();
        // The node text is first tried as a file name. If it names an existing, non-empty file
        // below the temp file's directory, that file's content is Base64-decoded into the temp
        // file and the source file is deleted. Otherwise the text itself is decoded.
        File oleFile = new File(value);
        try {
            if (oleFile.exists() && oleFile.length() > 0 && isInTempFolder(oleFile, fileName)) {
                BufferedInputStream brIn = new BufferedInputStream(new FileInputStream(oleFile));
                try {
                    BufferedOutputStream bdr = new BufferedOutputStream(new FileOutputStream(fileName));
                    try {
                        //读出文件中的 Base64 文本后解码写出
                        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                        byte[] temp = new byte[1024];
                        int iPos = -1;
                        while ((iPos = brIn.read(temp)) > 0) {
                            bytestream.write(temp, 0, iPos);
                        }
                        byte[] encodedbytes = bytestream.toByteArray();
                        // The whole source is collected in memory, 1024 bytes per read, and
                        // decoded in one call.
                        byte[] decodedbytes = Base64.decode(encodedbytes, Base64.DEFAULT);
                        bdr.write(decodedbytes);
                    } finally {
                        bdr.close();
                    }
                } finally {
                    brIn.close();
                }
                // The source file is deleted only after both streams have been closed without an
                // exception.
                oleFile.delete();
            } else if (value != null && value.length() > 0) {
                byte[] bt = Base64.decode(value, Base64.DEFAULT);
                if (fileName != null) {
                    BufferedOutputStream br = new BufferedOutputStream(new FileOutputStream(fileName));
                    int len = bt.length;
                    br.write(bt, 0, len);
                    br.close();
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return fileName;
    }

    /**
     * 判断文件是否位于临时文件所在的目录之下。
     *
     * @param file 要检查的文件
     * @param tempPath 临时文件路径
     * @return 位于该目录之下时为 {@code true}
     */
    private boolean isInTempFolder(File file, String tempPath) {
        // Compares canonical paths, so "." and ".." segments and symbolic links are resolved
        // before the check. The base is the parent directory of the temp path, and the file
        // matches when any ancestor of its canonical parent equals that base. For temp /t/x/o.png
        // and file /t/x/a/b.txt the walk visits /t/x/a and then /t/x and returns true; for
        // /t/b.txt it visits /t and / and returns false.
        if (tempPath == null) {
            return false;
        }
        try {
            File base = new File(tempPath).getCanonicalFile().getParentFile();
            if (base == null) {
                return false;
            }
            for (File f = file.getCanonicalFile().getParentFile(); f != null; f = f.getParentFile()) {
                if (f.equals(base)) {
                    return true;
                }
            }
        } catch (IOException e) {
            FcShapeLayout.logException(e);
        }
        return false;
    }

    /**
     * 应用始端或终端箭头的样式和大小。
     *
     * @param p 箭头属性元素
     * @param o 目标图形
     * @param isLeft 为 {@code true} 时设置始端，否则设置终端
     */
    private void applyArrows(Element p, ShapeObject o, boolean isLeft) {
        // g0018 and g0019 describe the start arrow, g0021 and g0022 the end arrow. The style is
        // the position in ARROW_STYLES plus one, so the first entry gives 1 and unmatched text
        // leaves the style unchanged. Sizes 1 to 9 are stored as 0 to 8, and any other value,
        // including unparsable text read as 0, is ignored.
        BaseShape line = o.getShapeByPointer();
        Element pp = isLeft ? XmlBuilder.findChild(p, "g0018") : XmlBuilder.findChild(p, "g0021");
        if (pp != null) {
            for (int i = 0, len = ExportConstants.ARROW_STYLES.length; i < len; i++) {
                String item = ExportConstants.ARROW_STYLES[i];
                if (item.equals(pp.getText())) {
                    if (isLeft) {
                        line.setBeginArrowStyle(i + 1);
                    } else {
                        line.setEndArrowStyle(i + 1);
                    }
                    break;
                }
            }
        }

        pp = isLeft ? XmlBuilder.findChild(p, "g0019") : XmlBuilder.findChild(p, "g0022");
        if (pp != null) {
            int size = NumberUtil2.toInt(pp.getText(), 0);
            if (size >= 1 && size <= 9) {
                size--;
                if (isLeft) {
                    line.setBeginArrowSize(size);
                } else {
                    line.setEndArrowSize(size);
                }
            }
        }
    }

    /**
     * 按连接属性设置连接线的始端和终端对象。
     *
     * @param parent 连接属性元素
     */
    private void bindConnector(Element parent) {
        // Needs shapeMap to be filled, because the connector and both end objects are looked up
        // there. It returns early on an empty map or when the referenced shape's geometry is not a
        // Connector. A missing or unknown end reference sets a null aim for that end.
        String conId = parent.attributeValue("连接线对象标识符引用"); //连接线
        if (shapeMap == null || shapeMap.size() <= 0) {
            return;
        }
        ShapeObject shape = shapeMap.get(conId); // expect Connector
        if (shape == null || !(shape.getShapeByPointer() instanceof Connector)) {
            return;
        }

        AbsConnector line = (Connector) shape.getShapeByPointer();
        //始端标识符引用,如果为空，说明没有始端对象
        String sid = parent.attributeValue("始端对象标识符引用");
        ShapeObject so = shapeMap.get(sid);
        if (so == null) {
            line.setStartAim(shape, null, false);
        } else {
            line.setStartAim(shape, so, false);
        }
        //终端标识符引用
        String wid_ = parent.attributeValue("终端对象标识符引用");
        ShapeObject do_ = shapeMap.get(wid_);
        if (do_ == null) {
            line.setEndAim(shape, null, false);
        } else {
            line.setEndAim(shape, do_, false);
        }
        //始端连接索引
        int sindex = ValueParser.parseInt(parent.attributeValue("始端对象连接点索引"), -1);
        // An attached start object with a missing or unparsable index (-1) is detached again.
        // Otherwise the index is stored, and it can be -1 when there is no object. The end index
        // below follows the same rule.
        if (sindex == -1 && so != null) {
            line.setStartAim(shape, null, false);
        } else {
            line.setStartIndex(sindex);
        }

        //终端连接索引
        int windex = ValueParser.parseInt(parent.attributeValue("终端对象连接点索引"), -1);
        if (windex == -1 && do_ != null) {
            line.setEndAim(shape, null, false);
        } else {
            line.setEndIndex(windex);
        }
    }

    /**
     * 使用当前加载上下文的默认填充、边框和样式属性初始化形状。
     *
     * @param shape 要初始化的图形
     */
    private void applyDefaultAttribs(ShapeObject shape) {
        // Skips null shapes and object type 3. Otherwise the fill, line, line-other, shadow, 3D,
        // text and shared-library settings from the context's shape factory are copied as one set;
        // the single early return comes before the first setter, so a shape never receives only
        // part of the set.
        if (shape == null || shape.getObjectType() == 3) {
            return;
        }
        // 填充索引大于 0 时才应用默认属性
        ShapeFactory fac = context.getShapeAttributes();
        int fillID = fac.getFillAttLib();
        if (fillID <= 0) {
            return;
        }
        shape.setFillAttLib(fillID);
        shape.setLineAttLib(fac.getLineAttLib());
        shape.setLineOtherLib(fac.getLineOtherLib());
        shape.setShadowAttLib(fac.getShadowAttLib());
        shape.setThreeDAttLib(fac.getThreeDAttLib());
        shape.setTextAttLib(fac.getTextAttLib());
        shape.setShareAttLib(fac.getShareAttLib());
    }

    /**
     * 将 XML 图案类型序号映射为内部图案类型。
     *
     * @param style 图案类型序号
     * @return 内部图案类型，超出范围时为 -1
     */
    private int mapPatternType(int style) {
        // The input is the position in PATTERN_TYPES, read as eight runs of six values. The result
        // is (style mod 6) times 8 plus style divided by 6. For example, 13 lies in the third run
        // (12 to 17) with count 1, so it maps to 1*8+2 = 10, and 47 maps to 5*8+7 = 47. Values
        // outside 0..47, including -1 for an unknown name, give -1.
        int re = -1;
        if (style >= 0 && style <= 5) {
            int count = style - 0;
            re = count * 8;
        } else if (style >= 6 && style <= 11) {
            int count = style - 6;
            re = count * 8 + 1;
        } else if (style >= 12 && style <= 17) {
            int count = style - 12;
            re = count * 8 + 2;
        } else if (style >= 18 && style <= 23) {
            int count = style - 18;
            re = count * 8 + 3;
        } else if (style >= 24 && style <= 29) {
            int count = style - 24;
            re = count * 8 + 4;
        } else if (style >= 30 && style <= 35) {
            int count = style - 30;
            re = count * 8 + 5;
        } else if (style >= 36 && style <= 41) {
            int count = style - 36;
            re = count * 8 + 6;
        } else if (style >= 42 && style <= 47) {
            int count = style - 42;
            re = count * 8 + 7;
        }
        return re;
    }

    /**
     * Builds a gradient fill from a g0037 node. The start and end colours default to white and
     * black. The position of 种子类型 in GRADIENT_TYPES, called t, decides how 渐变方向, 边界 and the seed
     * position turn into the hr and newType values passed to FillPaintKit.setGradientFill; hr
     * starts at 2 and keeps that value where a branch leaves it alone.
     */
    private int buildPatternFill(Element p, SharedAttrLib sl, int row, int index, int alpha) {
        Color c1 = null; //起始色
        Color c2 = null; //终止色
        String s1 = p.attributeValue("起始色");
        c1 = ValueParser.parseColor(s1);
        if (c1 == null) {
            c1 = Color.WHITE;
        }
        s1 = p.attributeValue("终止色");
        c2 = ValueParser.parseColor(s1);
        if (c2 == null) {
            c2 = Color.BLACK;
        }

        String patternStyle = p.attributeValue("种子类型");
        int t = ValueParser.indexOf(ExportConstants.GRADIENT_TYPES, patternStyle);

        int width = NumberUtil2.toInt(p.attributeValue("渐变方向"), 0);
        int border = NumberUtil2.toInt(p.attributeValue("边界"), 0);
        int px = NumberUtil2.toInt(p.attributeValue("种子X位置"), 100);
        int py = NumberUtil2.toInt(p.attributeValue("种子Y位置"), 100);

        int newType;
        int hr = 2;
        // For t 0, a border other than 0, 50 or 80 wins over the angle and gives newType 0 and hr
        // 0. Otherwise the angle picks (newType, hr): 45 gives (0,2), 90 gives (0,1), 135 (1,3),
        // 180 (1,0), 225 (1,2), 270 (1,1), 315 (0,3), and any other angle, 0 included, gives
        // (0,0).
        if (t == 0) {
            if (border != 0 && border != 50 && border != 80) {
                newType = 0;
                hr = 0;
            } else if (width == 180) {
                newType = 1;
                hr = 0;
            } else if (width == 45) {
                newType = 0;
            } else if (width == 90) {
                hr = 1;
                newType = 0;
            } else if (width == 135) {
                newType = 1;
                hr = 3;
            } else if (width == 225) {
                newType = 1;
            } else if (width == 270) {
                newType = 1;
                hr = 1;
            } else if (width == 315) {
                hr = 3;
                newType = 0;
            } else {
                newType = 0;
                hr = 0;
            }
        } else if (t == 1) {
            // For t 1, angle 0 gives (2,0), 45 gives (2,2), 90 gives (2,1), 135 gives (2,3), and
            // any other angle gives (0,0).
            if (width == 0) {
                newType = 2;
                hr = 0;
            } else if (width == 45) {
                newType = 2;
            } else if (width == 90) {
                newType = 2;
                hr = 1;
            } else if (width == 135) {
                newType = 2;
                hr = 3;
            } else {
                newType = 0;
                hr = 0;
            }
        } else if (t == 2) {
            // For t 2, the four seed corners built from 30 and 60 give hr 4 with newType 0 to 3.
            // Otherwise hr is 5, and newType is 1 only for angle 270, else 0. An unknown gradient
            // type gives (0,0).
            if (px == 30 && py == 30) {
                hr = 4;
                newType = 0;
            } else if (px == 60 && py == 30) {
                newType = 1;
                hr = 4;
            } else if (px == 30 && py == 60) {
                newType = 2;
                hr = 4;
            } else if (px == 60 && py == 60) {
                newType = 3;
                hr = 4;
            } else if (width == 0 || width != 270) {
                hr = 5;
                newType = 0;
            } else {
                newType = 1;
                hr = 5;
            }
        } else {
            newType = 0;
            hr = 0;
        }
        //对调起止颜色
        boolean swap = true;
        // The colours are swapped only when hr is neither 4 nor 5 and newType is 1 or 3. Example:
        // t 0 at angle 180 gives newType 1 and hr 0, so the end colour is passed in the start
        // colour's place.
        if (hr == 4 || hr == 5 || newType != 1 && newType != 3) {
            swap = false;
        }
        return FillPaintKit.setGradientFill(sl, row, -1, 1,
                -1, swap ? c2 : c1, -1, -1,
                swap ? c1 : c2, -1, null, null, alpha, 0, hr, newType, false);
    }

    /**
     * 从 XML 节点加载一个形状并按加载模式放置到表格、文档或缓存中。
     *
     * @param parent 形状元素
     */
    private void loadShape(Element parent) {
        String keyName = parent.attributeValue("标识符");

        Element ele = (Element) getFromMap(pictureElements, keyName);
        //电子表格中既无放置信息也无位置属性时，先缓存起来
        if (ele == null) {
            if (loadMode == MODE_SPREADSHEET) {
                Element p3 = XmlBuilder.findChild(parent, "g0041");//位置属性
                if (p3 == null) {
                    // loadWpShape later finds this node through getRefElement, after recording its
                    // placement with cachePictureElement, and calls loadShape for it again.
                    cacheElement(keyName, parent);
                    return;
                }
            }
        }
        String ids = parent.attributeValue("组合列表"); //以空格分隔
        Integer index = null, value = null;
        if (loadMode == MODE_SPREADSHEET) {
            // sheetIds is filled together with pictureElements, so a non-null value here means ele
            // is a placement node. A positioned node without a sheet ID is held in
            // deferredElements for buildGroupFromIds. A node with neither a sheet ID nor a current
            // sheet is dropped.
            value = (Integer) getFromMap(sheetIds, keyName);
            if (value == null) {
                Element gnode = XmlBuilder.findChild(parent, "g0041");//位置属性
                if (gnode != null) {
                    if (deferredElements == null) {
                        deferredElements = new HashMap<String, Element>();
                    }
                    deferredElements.put(keyName, parent);
                    return;
                } else if (currentSheet == null) {
                    return;
                }
            }
            // Without a sheet ID the node stays on the current worksheet. The worksheet is fetched
            // through sheetProvider, and sheet is switched to its auxiliary sheet, which the
            // SolidObject and Group constructors then receive.
            if (value == null) {
                value = currentSheet.getID();
            }
            currentSheet = sheetProvider.getSheet(value);
            if (currentSheet == null) {
                return;
            }
            sheet = currentSheet.getAuxSheet();
        }

        int[] rect = null;
        ShapeObject shape;
        // In spreadsheet mode, groups use buildGroupFromIds, which creates the deferred children.
        // In the other modes they use buildCompositeFromIds, which only collects children already
        // loaded.
        if (ids != null) {  //如果是分组
            if (loadMode == MODE_SPREADSHEET) {
                shape = buildGroupFromIds(parent, ids);
            } else {
                shape = buildCompositeFromIds(parent, ids);
            }
        } else {
            // cellRects is consulted only in spreadsheet mode. A hit passes isCell true to
            // createShape and supplies the cell position and visibility used for the comment
            // below.
            rect = loadMode == MODE_SPREADSHEET ? (int[]) getFromMap(cellRects, keyName) : null;
            boolean cell = rect != null;
            shape = createShape(parent, cell, keyName);
        }
        //创建图形对象失败,放弃
        if (shape == null) {
            return;
        }
        if (loadMode == MODE_SPREADSHEET) {
            int[] pos = (int[]) getFromMap(cellRefs, keyName);
            // With a cellRefs entry the shape is put inside that cell, and on this path it is not
            // entered in shapeMap.
            if (pos != null) {
                //直接设置到单元格中
                applyCellObject(shape, pos[0], pos[1]);
            } else {
                String at = ele.attributeValue("locID");

                if (!shape.isComposite()) {
                    // A placement tagged t0110 is stored through setCellObject(49, …) with
                    // application type 0 instead of the sheet's shape model, and it gets no cell
                    // position. Composite shapes skip this registration; createGroup already adds
                    // spreadsheet groups to the shape model.
                    if (!at.equalsIgnoreCase("t0110")) { //添加到表格中
                        ((SSShapeObjectManager) currentSheet.getShapeModel()).addObjectWithEdit(shape, false);
                        shape.setObjectID(shape.getColumnNumber());
                        //浮动批注，关联到所在单元格
                        if (shape != null && shape.getObjectType() == 10 && rect != null) {
                            // For object type 10 with a cellRects entry, the shape is tied to its
                            // cell. A missing cell is created. A cell whose type is not 2 is
                            // rebuilt as an ExtendedCell that keeps its value and attribute index.
                            // Key 32716 then holds the shape's column number. The first two rect
                            // values serve as the cell position and comment row and column, and
                            // the third as visibility.
                            CellModel cellModel = currentSheet.getCell(rect[0], rect[1]);
                            if (cellModel == null) {
                                cellModel = (CellModel) ClassFactory.newInstance("emo.ss1.ExtendedCell");
                            } else if (cellModel.getType() != 2) {
                                cellModel = (CellModel) ClassFactory.newInstance("emo.ss1.ExtendedCell",
                                        cellModel.getCellValue(), cellModel.getAttrIndex());
                            }
                            cellModel.setExtAttrValue(32716, shape.getColumnNumber());
                            currentSheet.setCellForRead(rect[0], rect[1], cellModel);
                            shape.setCommentRow(rect[0]);
                            shape.setCommentColumn(rect[1]);
                            shape.setCommentVisible(rect[2]);
                        }
                    } else {
                        int index_ = sheet.setCellObject(49, shape);
                        shape.setColumnNumber(index_);
                        shape.setObjectID(index_);
                        shape.setApplicationType(0);
                    }
                }
                if (!at.equalsIgnoreCase("t0110")) {
                    applyCellPosition(ele, shape);
                }
                shapeMap.put(keyName, shape);
            }
        } else {
            // Outside spreadsheet mode every shape, group or not, is entered in shapeMap. In
            // word-processing mode, non-group shapes are also stored as the next column-49 object,
            // with coordinate state 1 and application type 1.
            shapeMap.put(keyName, shape);
            if (!shape.isComposite() && loadMode == MODE_WORDPROCESS) {
                shape.setCoordinateState((byte) 1);

                int index_ = ElementUtil.getColumnCount(sheet, 49);
                ElementUtil.setObject(context.document, sheet, 49, index_, shape);
                shape.setColumnNumber(index_);
                shape.setObjectID(index_);
                shape.setApplicationType(1);
            }
        }

        String showLayer = null;
        // The 层次 attribute is used only in word-processing mode. The first time it is read,
        // autoLayer is turned off, and it is never turned back on, so loadWpShape no longer adds
        // layers in reading order for any later shape either.
        if ((showLayer = parent.attributeValue("层次")) != null) {
            if (loadMode == MODE_WORDPROCESS) {
                autoLayer = false;
                index = NumberUtil2.toInt(showLayer, 1);
                if (layerShapes == null) {
                    layerShapes = new HashMap<Integer, ShapeObject>();
                    layerOrders = new ArrayList<Integer>();
                }
                layerShapes.put(index, shape);
                //按层次值有序插入
                if (layerOrders.size() != 0) {
                    int olen = layerOrders.size();
                    if (olen > 0) {
                        int min = layerOrders.get(0);
                        int i = 0;
                        if (index >= min) {
                            for (; i < olen; i++) {
                                min = layerOrders.get(i);
                                if (index <= min) { //找到位置，插入
                                    break;
                                }
                            }
                            if (i == olen) {
                                layerOrders.add(index); //结尾
                            } else {
                                layerOrders.add(i, index);
                            }
                        } else {//前面
                            layerOrders.add(i, index);
                        }
                    }
                } else {
                    layerOrders.add(index);
                }
            }
        }

        //读取扩展属性
        if (loadMode != MODE_SPREADSHEET && context.rootElement != null) {
            // Runs after every loaded shape outside spreadsheet mode and scans the whole root
            // element each time. Entries whose shape key is not yet in shapeMap are skipped on
            // that pass and can match on a later one.
            bindExtensions(context.rootElement);
        }
    }

    /**
     * Handles o006 entries. When the 对象id is mapped, a non-empty 是否手写批注 sets the ink-mark flag
     * (false is the default when it does not parse), and a non-empty 手写批注是否隐藏 sets the hide value
     * (0 when it does not parse). Empty or missing attributes leave the shape as it is.
     */
    private void bindInkMark(Element root) {
        List<Element> dirs = root.elements();
        int cnt = dirs.size();
        for (int i = 0; i < cnt; i++) {
            Element dir = dirs.get(i);
            String locIdStr = dir.attributeValue("locID");
            if (!"o006".equals(locIdStr)) {
                continue;
            }

            String objKey = dir.attributeValue("对象id");
            ShapeObject shape = shapeMap.get(objKey);
            String isInkMark = dir.attributeValue("是否手写批注");
            if (shape != null) {
                if (isInkMark != null && isInkMark.length() > 0) {
                    shape.setIsInkMark(ValueParser.parseBooleanOrDefault(isInkMark, false));
                }
                String hide = dir.attributeValue("手写批注是否隐藏");
                if (hide != null && hide.length() > 0) {
                    shape.setHide(ValueParser.parseInt(hide, 0));
                }
            }
        }
    }

    /**
     * 从公共对象中加载一个 OLE 或图片对象。
     * <p>
     * 此方法既可以返回图形，也可以返回公共对象的路径。
     *
     * @param key 共享标识符
     * @param realLoad 是否创建形状
     * @param extid OLE 数据标识符
     * @param isOLE 是否为 OLE 对象
     * @return 如构造成功返回图形或字符串，否则返回 {@code null}
     */
    protected Object loadOleOrPicture(String key, boolean realLoad, String extid, boolean isOLE) {
        // Works only after collectSharedElements has filled sharedElements. The file path for a
        // key is resolved once and stored in resolvedPaths. A null result is stored too, but it
        // looks the same as a miss, so the path is resolved again on the next call.
        if (sharedElements == null) {
            return null;
        }
        Element item = sharedElements.get(key);
        if (item == null) {
            return null;
        }
        //路径解析后缓存，下次直接用
        String path = resolvedPaths != null ? resolvedPaths.get(key) : null;
        if (path == null) {
            String commonType = item.attributeValue("公共类型");
            String secType = item.attributeValue("私有类型");

            Element node3 = XmlBuilder.findChild(item, "u0038");

            if (node3 != null) {
                path = node3.getText();
                if (path != null) {
                    //先在当前文件所在目录下查找
                    int dir = context.currentName.lastIndexOf(File.separator);
                    path = context.currentName.substring(0, dir + 1) + path;
                    //连接文件存在，则用它,否则，就直接用它
                    if (!new File(path).exists()) {
                        path = node3.getText();
                        if (!new File(path).exists()) {
                            node3 = XmlBuilder.findChild(item, "u0037");
                            // The temp file extension is 公共类型, or 私有类型 when 公共类型 is missing.
                            path = decodeDataToFile(node3, commonType == null ? secType : commonType);
                        }
                    }
                } else {
                    node3 = XmlBuilder.findChild(item, "u0037");
                    path = decodeDataToFile(node3, commonType == null ? secType : commonType);
                }
            } else {
                node3 = XmlBuilder.findChild(item, "u0037");
                path = decodeDataToFile(node3, commonType == null ? secType : commonType);
            }

            if (resolvedPaths == null) {
                resolvedPaths = new HashMap<String, String>();
            }
            resolvedPaths.put(key, path);
        }

        // With realLoad false only the path is returned, and loadAttributes uses it for picture
        // fills. With realLoad true a SolidObject is built. An OLE object needs a second shared
        // entry, extid, whose u0037 data is decoded to an eof file used as the metafile path. A
        // plain picture is wrapped in a Picture and gets object type 0.
        if (realLoad) {
            if (isOLE) {
                Element item2 = sharedElements.get(extid);
                if (item2 == null) {
                    return null;
                }

                Element node4 = XmlBuilder.findChild(item2, "u0037");
                String meta = decodeDataToFile(node4, "eof");
                if (metaFilePaths == null) {
                    metaFilePaths = new HashMap<String, String>();
                }
                metaFilePaths.put(extid, meta);
                if (metaFilePaths != null) {
                    String temp = metaFilePaths.get(extid);
                    if (temp != null) {
                        meta = temp;
                    }
                }
                SolidObject solid = new SolidObject(sheet, 17, 75, null, null);
                OleObject oleline = new OleObject();
                oleline.setMetaFilePath(meta);
                oleline.setPicFilePath(path);
                oleline.setISheet(sheet);
                oleline.setDisType(context.getShapeBuilder().getDisplayType());
                solid.setDataByPointer(oleline);
                solid.setFCReadFlag(true);
                return solid;
            } else {//单纯的图片
                Picture pic = new Picture();
                pic.setImagePath(path);
                pic.setISheet(sheet);
                SolidObject filler = new SolidObject(sheet, pic, 75, null, null);
                filler.setFCReadFlag(true);
                filler.setObjectType(0);
                return filler;
            }
        }
        return path;
    }

    /**
     * 按放置节点定位形状，并加入幻灯片，同时处理占位符类型。
     *
     * @param ppv 放置节点
     * @param slide 目标幻灯片
     */
    protected void loadSlidePicture(Element ppv, BasicSlide slide) {
        // Requires the shape to be in shapeMap under 图形引用. Position and size are points multiplied
        // by Units.scale, the far corner is start plus size, and all four values are converted
        // with context.unit. With scale 1, x 10 and width 100 span 10 to 110 before conversion.
        try {
            String id = ppv.attributeValue("图形引用");
            ShapeObject shape = shapeMap.get(id);
            if (shape == null) {
                return;
            }

            float x = NumberUtil2.toFloat(ppv.attributeValue("x坐标"), 0.0F); //x坐标值,单位 1pt
            float y = NumberUtil2.toFloat(ppv.attributeValue("y坐标"), 0.0F);
            float width = NumberUtil2.toFloat(ppv.attributeValue("宽度"), 0.0F);
            float height = NumberUtil2.toFloat(ppv.attributeValue("高度"), 0.0F);
            float scale = Units.scale;
            x = x * scale;
            y = y * scale;
            width = width * scale;
            height = height * scale;
            float ex = x + width;
            float ey = y + height;
            float sx_ = (float) ValueParser.convertUnit(x, context.unit);
            float sy_ = (float) ValueParser.convertUnit(y, context.unit);
            float ex_ = (float) ValueParser.convertUnit(ex, context.unit);
            float ey_ = (float) ValueParser.convertUnit(ey, context.unit);
            shape.setStartEnd(sx_, sy_, ex_, ey_, true);

            refreshLine(shape);
            // Passing false has no effect on the result here: outside spreadsheet mode,
            // applyConnector still sets the end points and morph points.
            applyConnector(shape, id, false);
            String v = ppv.attributeValue("缩略图");
            int holder = ValueParser.parsePlaceHolderType(ppv.attributeValue("占位符"), slide.getModelType(), v);
            shape.setPlaceHolderType(holder);
            int type = shape.getObjectType();
            // Shapes of types 22 and 21 go through addShapeTree, so their children are registered
            // too. Without groupChildren such a shape is not added to the slide at all.
            if (type != 22 && type != 21) {
                slide.addObject(shape);
            } else {
                if (groupChildren == null) {
                    return;
                }
                addShapeTree(shape, id, false, slide);
            }
            SlideObject so;
            // For placeholder types 1 to 10, each attribute array is cloned and added back to the
            // same library, and the returned indexes replace the old ones after
            // setMasterHolder(true). The rotation is saved before the attribute setters run and
            // restored after them.
            if (holder == 2 || holder == 3 || holder == 6 || holder == 8 || holder == 9 || holder == 7
                    || holder == 10 || holder == 1 || holder == 5 || holder == 4) { //占位符
                SharedAttrLib sm = shape.getShareAttLib();
                short[] sfill = (short[]) sm.attrs(shape.getFillAttRow(),
                        shape.getFillAttLib()).clone();
                short[] sline = (short[]) sm.attrs(shape.getLineAttRow(),
                        shape.getLineAttLib()).clone();
                short[] sotherline = (short[]) sm.attrs(shape.getFillAttRow(),
                        shape.getLineOtherLib()).clone();
                short[] sshadow = (short[]) sm.attrs(shape.getShadowAttRow(),
                        shape.getShadowAttLib()).clone();
                short[] sthreed = (short[]) sm.attrs(shape.getThreeDAttRow(),
                        shape.getThreeDAttLib()).clone();
                short[] stext = (short[]) sm.attrs(shape.getTextAttRow(),
                        shape.getTextAttLib()).clone();
                float ocrm = shape.getRotateAngle();

                shape.setMasterHolder(true);

                //重新生成本表中的属性索引
                shape.setFillAttLib(sm.addAttrValues(sfill, shape.getFillAttRow()));
                shape.setLineAttLib(sm.addAttrValues(sline, shape.getLineAttRow()));
                shape.setLineOtherLib(sm.addAttrValues(sotherline, shape.getFillAttRow()));
                shape.setShadowAttLib(sm.addAttrValues(sshadow, shape.getShadowAttRow()));
                shape.setThreeDAttLib(sm.addAttrValues(sthreed, shape.getThreeDAttRow()));
                shape.setTextAttLib(sm.addAttrValues(stext, shape.getTextAttRow()));
                shape.setRotateAngle(ocrm);

                // Type 4 gets a new SlideObject as its data and object type 11; the other
                // placeholder types get object type 7. Holder 11 gets the same SlideObject
                // treatment, with position changes turned off.
                if (holder != 4) {
                    shape.setObjectType(7);
                } else {
                    so = new SlideObject();
                    shape.setObjectType(11);
                    so.setSheet(sheet);
                    shape.setDataByPointer(so);
                }
            } else if (holder == 15 || holder == 16 || holder == 13 || holder == 14
                    || holder == 17 || holder == 18 || holder == 12) {
                shape.setObjectType(7);
                shape.setPositionModify(false);
            } else if (holder == 11) {
                shape.setPositionModify(false);
                so = new SlideObject();
                shape.setObjectType(11);
                so.setSheet(sheet);
                shape.setDataByPointer(so);
            } else if (holder == 20) {
                shape.setObjectType(14);
            } else if (holder == 21) {
                shape.setObjectType(13);
            } else if (holder == 22) {
                shape.setObjectType(0);
            } else if (holder == 24) {
                shape.setObjectType(6);
                shape.setDataByPointer(null);
            }

            if (refByObjectId == null) {
                refByObjectId = new HashMap<Integer, String>();
            }
            // refByObjectId maps the shape's object ID back to its 图形引用. Any exception in this
            // method is logged and not rethrown.
            refByObjectId.put(shape.getObjectID(), id);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * 从放置属性中读取位置、尺寸和随动方式并应用到表格中的图形。
     *
     * @param p 放置属性元素
     * @param shape 要定位的图形
     */
    protected void applyCellPosition(Element p, ShapeObject shape) {
        // The position is stored as offsets from row 0 and column 0, through setStartCellHorScale
        // and setStartCellVerScale with the scaled x and y, without convertUnit. An unknown 随动方式
        // gives cell position type 0. Line shapes take their two end points from the same box, and
        // connectors are updated without a real load, which in spreadsheet mode only stores their
        // morph data.
        if (p == null) {
            return;
        }
        try {
            float x = NumberUtil2.toFloat(p.attributeValue("x坐标"), 0.0F); //x坐标值,单位 1pt
            float y = NumberUtil2.toFloat(p.attributeValue("y坐标"), 0.0F);
            float width = NumberUtil2.toFloat(p.attributeValue("宽度"), 0.0F);
            float height = NumberUtil2.toFloat(p.attributeValue("高度"), 0.0F);
            float scale = Units.scale;
            x = x * scale;
            y = y * scale;
            width = width * scale;
            height = height * scale;

            shape.setStartRow(0);
            shape.setStartColumn(0);
            shape.setStartCellHorScale(x);
            shape.setStartCellVerScale(y);
            shape.setSize(width, height);
            int type = ValueParser.indexOf(ExportConstants.FOLLOW_MODES, p.attributeValue("随动方式"));
            if (type == -1) {
                type = 0;
            }
            shape.setCellPosition(type);
            //线图形的位置坐标
            setLinePoints(shape, x, y, x + width, y + height);
            //如果是连接图形
            applyConnector(shape, p.attributeValue("图形引用"), false);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * 为电子表格中含文本体的形状解析文本体。
     */
    protected void loadCellObjects() {
        // Second pass for spreadsheet shapes whose text bodies createShape set aside. It does
        // nothing until pending ids, shapes and text bodies all exist. For each pending id found
        // in shapeMap whose cell object sheet has an ID other than -1, the context is pointed at
        // that sheet's text document and style manager before the text is applied.
        if (pendingRefs == null) {
            return;
        }
        if (pendingRefs.size() == 0 || shapeMap.size() == 0 || textElements == null || textElements.size() == 0) {
            return;
        }

        int cnt = pendingRefs.size();
        for (int i = 0; i < cnt; i++) {
            String id = pendingRefs.get(i);
            ShapeObject shape = (ShapeObject) getFromMap(shapeMap, id);
            if (shape == null) {
                continue;
            }
            DoorsSheet subSheet = shape.getCellObjectSheet();
            if (-1 != subSheet.getID()) {
                context.cellObjectHolder = subSheet;
                context.document = (WPDocument) TextControl.getInstance().getTextEditor(context.cellObjectHolder, 12)
                        .getDocument();
                context.styleManager = (WPStyleManager) context.document.getAttributeStyleManager();

                context.defaultMaskValue = 0;
                context.defaultCharStyleValue = subSheet.getMaxRow();
            }

            applyTextElements(shape, id);
        }
    }

    /**
     * 根据几何定义创建形状对象。
     *
     * @param ele XML 元素
     * @param isCell 是否为单元格对象
     * @param refID 形状标识符
     * @return 构造的图形，如创建失败返回 {@code null}
     */
    protected ShapeObject createShape(Element ele, boolean isCell, String refID) {
        // Needs a g0005 child, otherwise it returns null. A 其他对象 reference is tried first through
        // loadOleOrPicture, with OLE数据 as the metafile id when present. If that gives nothing,
        // g0006 selects the kind through mapShapeType, using 11 when the text does not parse.
        // Without either source the result is null.
        Element p3 = XmlBuilder.findChild(ele, "g0005");
        if (p3 == null) {
            return null;
        }
        ShapeObject shape = null;
        String sxref = ele.attributeValue("其他对象");
        String oleref = ele.attributeValue("OLE数据");
        if (sxref != null) {//从公共对象中获取图片或 OLE 对象
            shape = (ShapeObject) (oleref != null ? loadOleOrPicture(sxref, true, oleref, true) : loadOleOrPicture(sxref, true, null, false));
        }
        //获取失败时按形状编号创建一般形状
        if (shape == null) {
            Element p4 = XmlBuilder.findChild(p3, "g0006");//形状编号
            if (p4 != null) {
                mapShapeType(NumberUtil2.toInt(p4.getText(), 11));
                //按控制点个数细分形状类型
                if (shapeKind == 33 || shapeKind == 37) {
                    List<Element> subTypes = ele.elements();
                    int len = subTypes.size();
                    byte flag = 0;
                    for (int i = 0; i < len; i++) {
                        Element e = subTypes.get(i);
                        String s = e.attributeValue("locID");
                        if ("g0003".equals(s)) {
                            flag++;
                        }
                    }
                    shapeKind += flag;
                }
                // Cell objects pass 10 as the first number to the SolidObject constructor; other
                // shapes pass 1.
                if (!isCell) {
                    shape = new SolidObject(sheet, 1, shapeKind, null, null);
                } else {  //单元格对象
                    shape = new SolidObject(sheet, 10, shapeKind, null, null);
                }
                shape.setFCReadFlag(true);
            }
        }
        if (shape == null) {
            return null;
        }
        shape.setFcNeedBool(true);
        shape.setFirstPaint(true);
        // Defaults, path, styles and picture effects are applied before the child loop, so the
        // g0041 branch below sees the size taken from g0023 and g0024.
        applyCommonAttrs(p3, shape);

        List<Element> subTypes = ele.elements();
        BaseShape bshape = shape.getShapeByPointer();
        ArrayList<Float> points = null;
        int pointCount = 0;
        int val[] = null;
        int len = subTypes.size();
        for (int j = 0; j < len; j++) {
            Element pr = subTypes.get(j);
            String loc = pr.attributeValue("locID");
            // The text body is detached from the shape node and kept under refID in textElements,
            // which applyTextElements reads later. In spreadsheet mode refID is also queued for
            // loadCellObjects.
            if ("g0002".equals(loc)) { //文本体，先存起来，等图形建立后再提取
                if (textElements == null) {
                    textElements = new HashMap<String, Element>();
                }
                textElements.put(refID, pr);
                pr.detach();
                if (loadMode == MODE_SPREADSHEET) { //单元格的独有
                    if (pendingRefs == null) {
                        pendingRefs = new ArrayList<String>();
                    }
                    pendingRefs.add(refID);
                }
            } else if ("g0003".equals(loc)) { //变形控制属性
                // Connectors keep every g0003 point as floats in morphPoints under refID, with -1
                // for a missing coordinate. The same list object is reused while this loop runs.
                if (bshape instanceof Connector) {
                    if (points == null) {
                        points = new ArrayList<Float>();
                    }
                    float x = NumberUtil2.toFloat(pr.attributeValue("x坐标"), -1f);
                    float y = NumberUtil2.toFloat(pr.attributeValue("y坐标"), -1f);
                    points.add(x);
                    points.add(y);
                    if (morphPoints == null) {
                        morphPoints = new HashMap<String, ArrayList<Float>>();
                    }
                    morphPoints.put(refID, points);
                } else {
                    // Other shapes take at most five g0003 nodes as integer adjust pairs in val. A
                    // missing x becomes 0, but a node without a parsable y leaves that slot at
                    // Integer.MAX_VALUE, and such slots are skipped when applied. Nodes (10,20)
                    // and (5, no y) give setAdj(0,10), setAdj(1,20) and setAdj(2,5).
                    if (pointCount < 5) {
                        if (val == null) {
                            val = new int[10];
                            Arrays.fill(val, Integer.MAX_VALUE);
                        }
                        val[pointCount * 2] = NumberUtil2.toInt(pr.attributeValue("x坐标"), 0);
                        if (NumberUtil2.toInt(pr.attributeValue("y坐标"), Integer.MAX_VALUE) != Integer.MAX_VALUE) {
                            val[pointCount * 2 + 1] = NumberUtil2.toInt(pr.attributeValue("y坐标"), 0);
                        }
                        pointCount++;
                    }
                }
            } else if ("g0040".equals(loc)) {//水平或垂直翻转
                String type = pr.attributeValue("方向");
                if ("xy".equals(type)) {
                    shape.setHorizontalFlip(true);
                    shape.setVerticalFlip(true);
                } else if ("x".equals(type)) {
                    shape.setHorizontalFlip(true);
                } else if ("y".equals(type)) {
                    shape.setVerticalFlip(true);
                }
            } else if ("g0041".equals(loc)) {//位置属性
                // The same point-to-unit path as in createGroup: the scaled start plus the current
                // width and height, then convertUnit. Afterwards lines get default end points from
                // the new bounds, and connectors are set up with a real load.
                float x = NumberUtil2.toFloat(pr.attributeValue("x坐标"), 0F); //x坐标值,单位 1pt
                float y = NumberUtil2.toFloat(pr.attributeValue("y坐标"), 0F);
                float scale = Units.scale;
                x = x * scale;
                y = y * scale;
                float ex = x + shape.getWidth();
                float ey = y + shape.getHeight();

                float sx_ = (float) ValueParser.convertUnit(x, context.unit);
                float sy_ = (float) ValueParser.convertUnit(y, context.unit);
                float ex_ = (float) ValueParser.convertUnit(ex, context.unit);
                float ey_ = (float) ValueParser.convertUnit(ey, context.unit);
                shape.setStartEnd(sx_, sy_, ex_, ey_, true);

                //设线位置(如果是线或曲线图形)
                refreshLine(shape);
                applyConnector(shape, refID, true);
            }
        }
        //应用控制点
        if (val != null) {
            for (int n = 0; n < 10; n++) {
                if (val[n] != Integer.MAX_VALUE) {
                    bshape.setAdj(n, val[n]);
                }
            }
        }
        return shape;
    }

    /**
     * 加载所有 {@code g0000} 形状节点。
     *
     * @param ele 形状节点的父元素
     */
    protected void loadShapes(Element ele) {
        // A second call is ignored while shapeMap exists; clearCaches sets it back to null. An
        // exception stops the remaining nodes and is only logged, and the shapes already mapped
        // are kept.
        if (ele == null) {
            return;
        }
        if (shapeMap != null) { // 不允许加载两次
            return;
        }
        shapeMap = new HashMap<String, ShapeObject>();
        try {
            List<Element> shapes = ele.elements();
            if (shapes != null) {
                int cnt = shapes.size();
                for (int i = 0; i < cnt; i++) {
                    Element p1 = shapes.get(i);
                    String locstr = p1.attributeValue("locID");
                    if (!"g0000".equals(locstr)) {
                        continue;  //不是图形根节点 g0000
                    }
                    loadShape(p1);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * 解析文本属性并应用到形状，包括边距、对齐、方向、自动换行
     * 以及大小适应，并处理文本框链接。
     *
     * @param e 文本体元素
     * @param c 目标形状
     */
    protected void applyTextProps(Element e, ShapeObject c) {
        // A temporary attribute entry is created with argument 10, filled, and then committed
        // against the shape's old text row and index; the returned index replaces the old one.
        // Margins default to 0. align combines the two directions into 0 to 5 for left or center
        // with top, middle or bottom; right, justified or missing values leave it at 0. The
        // horizontal tests ignore case, while the second vertical block does not.
        int oldIndex = c.getTextAttLib();
        int oldLine = c.getTextAttRow();
        SharedAttrLib sl = sheet.getParent().getSharedAttrLib();
        int index = sl.createTempAttr(10);
        float fLeft = NumberUtil2.toFloat(e.attributeValue("左边距"), 0F);
        float fRight = NumberUtil2.toFloat(e.attributeValue("右边距"), 0F);
        float fUp = NumberUtil2.toFloat(e.attributeValue("上边距"), 0F);
        float fDown = NumberUtil2.toFloat(e.attributeValue("下边距"), 0F);
        sl.setFloatAttr(index, -426, fUp);
        sl.setFloatAttr(index, -425, fDown);
        sl.setFloatAttr(index, -428, fLeft);
        sl.setFloatAttr(index, -427, fRight);

        //对齐方式
        String hAlign = e.attributeValue("水平对齐");
        String vAlign = e.attributeValue("垂直对齐");
        int align = 0;
        if ("left".equalsIgnoreCase(hAlign) && "top".equalsIgnoreCase(vAlign)) {
            align = 0;
        } else if ("left".equalsIgnoreCase(hAlign) && "middle".equalsIgnoreCase(vAlign)) {
            align = 1;
        } else if ("left".equalsIgnoreCase(hAlign) && "bottom".equalsIgnoreCase(vAlign)) {
            align = 2;
        } else if ("center".equalsIgnoreCase(hAlign) && "top".equalsIgnoreCase(vAlign)) {
            align = 3;
        } else if ("center".equalsIgnoreCase(hAlign) && "middle".equalsIgnoreCase(vAlign)) {
            align = 4;
        } else if ("center".equalsIgnoreCase(hAlign) && "bottom".equalsIgnoreCase(vAlign)) {
            align = 5;
        }
        sl.setIntAttr(index, -423, align);

        int halign_ = 0;
        if ("center".equalsIgnoreCase(hAlign)) {
            halign_ = 1;
        } else if ("right".equalsIgnoreCase(hAlign)) {
            halign_ = 2;
        } else if ("justified".equalsIgnoreCase(hAlign)) {
            halign_ = 3;
        }

        int valign_ = 0;
        if ("middle".equals(vAlign)) {
            valign_ = 1;
        } else if ("bottom".equals(vAlign)) {
            valign_ = 2;
        } else if ("justify".equals(vAlign)) {
            valign_ = 3;
        }
        // The separate horizontal value (0 to 3) and vertical value (0 to 3) are written only in
        // spreadsheet mode.
        if (loadMode == MODE_SPREADSHEET) {
            sl.setIntAttr(index, -259, halign_);
            sl.setIntAttr(index, -258, valign_);
        }
        //文字排列方向
        String forMat = e.attributeValue("文字排列方向");
        int type = 0;
        if (ExportConstants.TEXT_DIRECTIONS[0].equals(forMat)) {
            type = 0;
        } else if (ExportConstants.TEXT_DIRECTIONS[1].equals(forMat)) {
            type = 1;
        } else if (ExportConstants.TEXT_DIRECTIONS[2].equals(forMat)) {
            type = 2;
        } else if (ExportConstants.TEXT_DIRECTIONS[3].equals(forMat)) {
            type = 3;
        }
        // Direction text that matches none of the four entries gives 0, the same as the first
        // TEXT_DIRECTIONS entry.
        sl.setIntAttr(index, -362, type);

        //自动换行
        String autoLine = e.attributeValue("自动换行");
        boolean line = "true".equals(autoLine) ? true : false;
        int cause = -1;
        if (line) {
            cause = 2;
        }
        // Wrapping is stored as 2 when 自动换行 is exactly "true", and as -1 otherwise.
        sl.setIntAttr(index, -429, cause);

        //大小适应文字
        String autoFit = e.attributeValue("大小适应文字");
        boolean bfit = "true".equals(autoFit) ? true : false;
        if (bfit) {
            sl.setIntAttr(index, -430, 1);
        } else {
            sl.setIntAttr(index, -430, 0);
        }

        //后一链接
        String nextChain = e.attributeValue("后一链接");
        // The next shape has to be in shapeMap already. Its current width and height are saved
        // into its fit fields before the two shapes are linked in both directions.
        if (nextChain != null && !nextChain.equalsIgnoreCase("")) {
            if (shapeMap != null) {
                ShapeObject o = shapeMap.get(nextChain);
                if (o != null) {
                    o.setWidthFit(o.getWidth());
                    o.setHeightBeforeFit(o.getHeight());
                    c.setNextSolidInLink(o);
                    o.setPreSolidInLink(c);
                }
            }
        }
        c.setTextAttLib(sl.commit(index, oldLine, oldIndex));
        // Word-processing mode requires the context to be a WriteContext, whose textShapes list
        // collects every shape passed through here.
        if (loadMode == MODE_WORDPROCESS) {
            WriteContext wc = (WriteContext) context;
            if (wc.textShapes == null) {
                wc.textShapes = new ArrayList<>();
            }
            wc.textShapes.add(c);
        }
    }

    /**
     * Must be set before spreadsheet shapes are loaded, because loadShape fetches every worksheet
     * through this provider.
     */
    protected void setSheetProvider(SpreadsheetBook book) {
        this.sheetProvider = book;
    }

    /**
     * 将文本体元素应用到形状，分组和画布递归处理其子形状。
     *
     * @param shape 目标图形
     * @param key 形状标识符
     */
    protected void applyTextElements(ShapeObject shape, String key) {
        // Shapes of types 21 and 22 first recurse, depth first, into the children recorded in
        // groupChildren. After that the shape's own text body, if one was stored, is applied.
        int objectType = shape.getObjectType();
        if (objectType == 21 || objectType == 22) {
            //递归
            if (groupChildren != null) {
                ArrayList<String> list = groupChildren.get(key);
                int _count = list.size();
                for (int i = 0; i < _count; i++) {
                    String item = list.get(i);
                    ShapeObject shape_ = shapeMap.get(item);
                    if (shape_ != null) {
                        applyTextElements(shape_, item);
                    }
                }
            }
        }
        if (textElements != null) {
            Element text = textElements.get(key);
            if (text != null) {
                applyTextBody(text, shape);
            }
        }
    }

    /**
     * 记录图形引用对应的放置元素和工作表 ID。
     *
     * @param e 含引用的放置元素
     * @param curSheet 工作表 ID
     */
    protected void addPictureElement(Element e, int curSheet) {
        // Keys both maps by the node's own 图形引用, whereas cachePictureElement reads it from a 图形
        // child. A later call with the same reference replaces the earlier node and sheet.
        String attr = e.attributeValue("图形引用");
        if (attr != null) {
            if (pictureElements == null) {
                pictureElements = new HashMap<String, Element>();
            }
            pictureElements.put(attr, e);
            if (sheetIds == null) {
                sheetIds = new HashMap<String, Integer>();
            }
            sheetIds.put(attr, ColorUtil.valueOf(curSheet));
        }
    }

    /**
     * 记录图形引用与单元格位置的关联。
     *
     * @param e 含引用的元素
     * @param col 单元格位置的第一个坐标
     * @param row 单元格位置的第二个坐标
     */
    protected void registerCellRef(Element e, int col, int row) {
        // loadShape places a shape that has an entry here into that cell through applyCellObject,
        // instead of adding it to the sheet's shape model.
        String attr = e.attributeValue("图形引用");
        if (attr != null) {
            if (cellRefs == null) {
                cellRefs = new HashMap<String, int[]>();
            }
            cellRefs.put(attr, new int[]{col, row});
        }
    }

    /**
     * 记录图形引用与批注所在单元格及可见性的关联。
     *
     * @param e 含引用的元素
     * @param startCol 单元格位置的第一个坐标
     * @param endCol 单元格位置的第二个坐标
     * @param id 可见性标记
     */
    protected void registerCellRect(Element e, int startCol, int endCol, int id) {
        // loadShape uses the first two values as the cell position and as the comment row and
        // column, and the third as comment visibility. An entry also makes loadShape ask
        // createShape for a cell object.
        String attr = e.attributeValue("图形引用");
        if (attr != null) {
            if (cellRects == null) {
                cellRects = new HashMap<String, int[]>();
            }
            cellRects.put(attr, new int[]{startCol, endCol, id});
        }
    }

    /**
     * 清除缓存的查找表。
     */
    protected void clearCaches() {
        // Setting shapeMap and sharedElements back to null re-enables the one-shot guards of
        // loadShapes and collectSharedElements, so a new load can start.
        if (shapeMap != null) {
            shapeMap.clear();
            shapeMap = null;
        }

        if (groupChildren != null) {
            groupChildren.clear();
            groupChildren = null;
        }

        if (deferredElements != null) {
            deferredElements.clear();
            deferredElements = null;
        }

        if (pendingRefs != null) {
            pendingRefs.clear();
            pendingRefs = null;
        }

        if (refByObjectId != null) {
            refByObjectId.clear();
            refByObjectId = null;
        }

        if (textElements != null) {
            textElements.clear();
            textElements = null;
        }

        if (morphPoints != null) {
            morphPoints.clear();
            morphPoints = null;
        }

        if (sharedElements != null) {
            sharedElements.clear();
            sharedElements = null;
        }

        if (resolvedPaths != null) {
            resolvedPaths.clear();
            resolvedPaths = null;
        }

        if (pictureElements != null) {
            pictureElements.clear();
            pictureElements = null;
        }

        if (sheetIds != null) {
            sheetIds.clear();
            sheetIds = null;
        }

        if (cellRefs != null) {
            cellRefs.clear();
            cellRefs = null;
        }

        if (refElements != null) {
            refElements.clear();
            refElements = null;
        }
    }

    /**
     * 收集共享对象节点（u0036）以供形状重用，并将其从文档中分离。
     *
     * @param definitions 共享对象节点的父元素
     */
    protected void collectSharedElements(Element definitions) {
        // 只收集一次
        if (definitions == null) {
            // Only u0036 children are kept, keyed by 标识符, and a repeated id keeps the last node.
            // Each kept node is detached from the tree.
            return;
        }
        if (sharedElements != null) {
            return;
        }
        List<Element> items = definitions.elements();
        if (items == null) {
            return;
        }
        sharedElements = new HashMap<String, Element>();
        int cnt = items.size();
        for (int i = 0; i < cnt; i++) {
            Element item = items.get(i);
            String locstr = item.attributeValue("locID");
            if ("u0036".equals(locstr)) {
                sharedElements.put(item.attributeValue("标识符"), item);
                item.detach();
            }
        }
    }

    /**
     * Second pass over the same g0000 nodes that loadShapes reads. The g0047 connection node under
     * each g0005 child is passed to bindConnector, which resolves everything through shapeMap, so
     * this call belongs after loadShapes.
     */
    public void bindConnectorAims(Element o) {
        if (o == null) {
            return;
        }
        List<Element> elements = o.elements();
        int cnt = elements.size();
        for (int i = 0; i < cnt; i++) {
            Element pp = elements.get(i);
            String loc = pp.attributeValue("locID");
            if (!"g0000".equals(loc)) {
                continue;
            }
            Element p3 = XmlBuilder.findChild(pp, "g0005");

            if (p3 != null) {
                Element ele = XmlBuilder.findChild(p3, "g0047");//连接属性
                if (ele != null) {
                    bindConnector(ele);
                }
            }
        }
    }

    /**
     * 读取 u0051 扩展信息，按属性名分别处理文本扩展属性、对象超链、
     * 电子签章属性和手写批注。
     *
     * @param parent 扩展信息的父元素
     */
    protected void bindExtensions(Element parent) {
        // Each u0051 entry needs a u0054 key-value node containing a u0065 name. The name text
        // picks the handler, and the u0056 value node is passed to that handler. ele1 is reused to
        // hold that value node, and unknown names are ignored.
        List<Element> list = parent.elements();
        Element ele1, ele2, ele3;
        String locstr;
        int cnt = list.size();
        for (int i = 0; i < cnt; i++) {
            ele1 = list.get(i);
            locstr = ele1.attributeValue("locID");
            if (!"u0051".equals(locstr)) {
                continue;
            }

            ele3 = XmlBuilder.findChild(ele1, "u0054"); //扩展信息键值对
            if (ele3 == null) {
                continue;
            }

            if ((ele2 = XmlBuilder.findChild(ele3, "u0065")) == null) { //属性名
                continue;
            }
            ele1 = XmlBuilder.findChild(ele3, "u0056"); //值
            //这里集中处理所有类型
            if ("文本扩展属性".equals(ele2.getText())) {
                bindTextExtensions(ele1);
            } else if ("对象超链".equals(ele2.getText())) {
                bindHyperlinks(ele1);
            } else if ("电子签章特有属性".equals(ele2.getText())) {
                readSignatureProps(ele1);
            } else if ("手写批注".equals(ele2.getText())) {
                bindInkMark(ele1);
            }
        }
    }

    /**
     * 按文字处理的版面节点取得对应形状，并设置其位置和环绕属性。
     *
     * @param pNode 版面元素
     * @return 定位后的形状；找不到时返回 {@code null}
     */
    protected ShapeObject loadWpShape(Element pNode) {
        // Needs a t0120 child whose 图形引用 names the shape. In spreadsheet mode the layout node is
        // first recorded with the main sheet's ID, and a shape that loadShape parked in
        // refElements is loaded now.
        try {
            Element layout = XmlBuilder.findChild(pNode, "t0120");
            if (layout == null) {
                return null;
            }

            String id = layout.attributeValue("图形引用");
            if (loadMode == MODE_SPREADSHEET) {
                cachePictureElement(pNode, context.cellObjectHolder.getMainSheet().getID());
                Element node2 = getRefElement(id);
                if (node2 != null) {
                    loadShape(node2);
                }
            }
            ShapeObject shape = null;
            // With no shapeMap, shapes are loaded from context.currentElement in word-processing
            // mode against context.cellObjectHolder. The wanted shape is kept, then the map is
            // dropped and the mode and sheet are restored, so later loads start from an empty
            // state.
            if (shapeMap == null) {
                if (context.currentElement != null) {
                    int oldLoadMode = loadMode;
                    DoorsSheet oldSheet = sheet;

                    this.loadMode = MODE_WORDPROCESS;
                    this.sheet = context.cellObjectHolder;
                    loadShapes(context.currentElement);

                    if (shapeMap != null) {
                        shape = shapeMap.get(id);
                        shapeMap.clear();
                    }
                    shapeMap = null;

                    this.loadMode = oldLoadMode;
                    this.sheet = oldSheet;
                }
            } else {
                shape = shapeMap.get(id);
            }
            if (shape == null) {
                return null;
            }
            String mType = pNode.attributeValue("类型");
            // The second SHAPE_ANCHOR_TYPES entry sets layout type 6, and a later t0115 wrap node
            // can overwrite it.
            if (ExportConstants.SHAPE_ANCHOR_TYPES[1].equals(mType)) {
                shape.setLayoutType((byte) 0x06);
            }

            Element pp = XmlBuilder.findChild(pNode, "t0111"); //形状位置
            // Offsets sx and sy come only from t0177 and t0180 values, and width and height from
            // t0112 and t0113, each multiplied by Units.scale. Anything missing stays 0.
            float sx = 0, sy = 0, w = 0, h = 0;
            if (pp != null) {
                List<Element> properties = pp.elements();
                if (properties != null) {
                    int len = properties.size();
                    for (int i = 0; i < len; i++) {
                        Element item = properties.get(i);
                        String s = item.attributeValue("locID");
                        if ("t0112".equals(s)) {
                            float width = NumberUtil2.toFloat(item.getText(), 0F);
                            float scale = Units.scale;
                            w = width * scale;
                        } else if ("t0113".equals(s)) {
                            float width = NumberUtil2.toFloat(item.getText(), 0F);
                            float scale = Units.scale;
                            h = width * scale;
                        } else if ("t0114".equals(s)) {
                            Element pp1 = XmlBuilder.findChild(item, "t0176");
                            //水平位置
                            if (pp1 != null) {
                                String type = pp1.attributeValue("相对于");
                                // For 相对于, entries 0, 1 and 3 map to the same number and anything
                                // else maps to 2. A t0178 reference point sets the alignment type,
                                // while a t0177 value sets it to -1 and supplies the offset.
                                if (ExportConstants.HOR_RELATIVE_TO[0].equals(type)) {
                                    shape.setHorAlignTo((byte) 0);
                                } else if (ExportConstants.HOR_RELATIVE_TO[1].equals(type)) {
                                    shape.setHorAlignTo((byte) 1);
                                } else if (ExportConstants.HOR_RELATIVE_TO[3].equals(type)) {
                                    shape.setHorAlignTo((byte) 3);
                                } else {
                                    shape.setHorAlignTo((byte) 2);
                                }
                                List<Element> hchilds = pp1.elements();
                                if (hchilds != null) {
                                    int _count = hchilds.size();
                                    for (int j = 0; j < _count; j++) {
                                        Element horChild = hchilds.get(j);
                                        String horLoc = horChild.attributeValue("locID");
                                        if ("t0178".equals(horLoc)) {
                                            String lt = horChild.attributeValue("参考点");
                                            int align = ValueParser.indexOf(ExportConstants.HOR_REFERENCE_POINTS, lt);
                                            if (align != -1) {
                                                shape.setHorAlignType((byte) align);
                                            }
                                        } else if ("t0177".equals(horLoc)) {
                                            float inc = NumberUtil2.toFloat(horChild.attributeValue("值"), 0F);
                                            shape.setHorAlignType((byte) -1);
                                            float scale = Units.scale;
                                            inc = inc * scale;
                                            sx = inc;
                                        }
                                    }
                                }
                            }
                            Element pp2 = XmlBuilder.findChild(item, "t0179");
                            //垂直位置
                            if (pp2 != null) {
                                String fx1 = pp2.attributeValue("相对于");
                                // The vertical mapping mirrors the horizontal one. Entries 0 and 1
                                // also stop the shape from moving with the text, while entry 3 and
                                // the fallback 2 let it move.
                                if (ExportConstants.VER_RELATIVE_TO[0].equals(fx1)) {
                                    shape.setVerAlignTo((byte) 0);
                                    shape.setMovedByText(false);
                                } else if (ExportConstants.VER_RELATIVE_TO[1].equals(fx1)) {
                                    shape.setVerAlignTo((byte) 1);
                                    shape.setMovedByText(false);
                                } else if (ExportConstants.VER_RELATIVE_TO[3].equals(fx1)) {
                                    shape.setVerAlignTo((byte) 3);
                                    shape.setMovedByText(true);
                                } else {
                                    shape.setVerAlignTo((byte) 2);
                                    shape.setMovedByText(true);
                                }

                                List<Element> children = pp2.elements();
                                if (children != null) {
                                    int _count = children.size();
                                    for (int j = 0; j < _count; j++) {
                                        Element horChild = children.get(j);
                                        String horLoc = horChild.attributeValue("locID");
                                        if ("t0181".equals(horLoc)) {
                                            String tb = horChild.attributeValue("参考点");
                                            int vertype = ValueParser.indexOf(ExportConstants.VER_REFERENCE_POINTS, tb);
                                            if (vertype != -1) {
                                                shape.setVerAlignType((byte) vertype);
                                            }
                                        } else if ("t0180".equals(horLoc)) {
                                            float inc = NumberUtil2.toFloat(horChild.attributeValue("值"), 0F);
                                            shape.setVerAlignType((byte) -1);
                                            float scale = Units.scale;
                                            inc = inc * scale;
                                            sy = inc;
                                        }
                                    }
                                }
                            }
                        } else if ("t0115".equals(s)) {//环绕方式
                            String type = item.attributeValue("绕排方式");
                            int layout_ = ValueParser.indexOf(ExportConstants.WRAP_MODES, type);
                            if (layout_ != -1) {
                                shape.setLayoutType((byte) layout_);
                            }
                            String wrap = item.attributeValue("环绕文字");
                            int wrapType = ValueParser.indexOf(ExportConstants.WRAP_SIDES, wrap);
                            if (wrapType != -1) {
                                shape.setWrapTextType((byte) wrapType);
                            }
                        } else if ("t0116".equals(s)) { //距离文字
                            // Missing distances default to 0 above and below and to 9 on the left
                            // and right.
                            shape.setLevelUp(NumberUtil2.toFloat(item.attributeValue("上"), 0F));
                            shape.setLevelLeft(NumberUtil2.toFloat(item.attributeValue("左"), 9F));
                            shape.setLevelRight(NumberUtil2.toFloat(item.attributeValue("右"), 9F));
                            shape.setLevelDown(NumberUtil2.toFloat(item.attributeValue("下"), 0F));
                        } else if ("t0117".equals(s)) { //锁定标记
                            boolean lock = "true".equals(item.attributeValue("值")) ? true : false;
                            if (lock) {
                                shape.setAnchorLock(true);
                            } else {
                                shape.setAnchorLock(false);
                            }
                        } else if ("t0119".equals(s)) {
                            //true时，可重叠，false时，不重叠
                            boolean allow = "false".equals(item.attributeValue("值")) ? false : true;
                            if (allow) {
                                shape.setAllowOverlap(true);
                            } else {
                                shape.setAllowOverlap(false);
                            }
                        } else if ("g2010".equals(s)) {
                            boolean b = ValueParser.parseBoolean(item.getText());
                            shape.setTableLayout(b);
                        }
                    }
                }

            }
            float sy_, sx_, ex_, ey_;
            // The box is converted only here, after the loop, so the last t0177 and t0180 values
            // seen are the ones used.
            sx_ = (float) ValueParser.convertUnit(sx, context.unit);
            sy_ = (float) ValueParser.convertUnit(sy, context.unit);
            ex_ = (float) ValueParser.convertUnit(sx + w, context.unit);
            ey_ = (float) ValueParser.convertUnit(sy + h, context.unit);
            shape.setStartEnd(sx_, sy_, ex_, ey_, true);

            refreshLine(shape);
            applyConnector(shape, id, false);

            if (autoLayer) {//未读取到层次信息时按顺序添加图层
                ((WPShapeMediator) context.document.getHandler(2)).addLayer(shape.getColumnNumber());
            }
            return shape;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            return null;
        }
    }

    /**
     * 从填充元素和透明度元素构建填充属性。
     *
     * @param element 填充元素
     * @param a 透明度元素
     * @param oldpropLib 共享属性库
     * @param prop 填充属性行
     * @param oldProfileLib 当前填充属性索引
     * @return 更新后的属性索引，无法解析时为 -1
     */
    protected int loadAttributes(Element element, Element a, SharedAttrLib oldpropLib, int prop, int oldProfileLib) {
        // Returns -1 unless the fill node has exactly one child. That child's locID selects solid
        // (g0034), picture (g0035), pattern (g0036) or gradient (g0037) fill, and any other locID
        // returns oldProfileLib unchanged. alpha comes from the transparency node and is 0 when
        // that node is absent or does not parse.
        List<Element> subTypes = element.elements();
        if (subTypes == null) {
            return -1;
        }
        int len = subTypes.size();
        if (len != 1) {
            return -1;
        }
        Element pr = subTypes.get(0);
        if (pr == null) {
            return -1;
        }

        int alpha = 0;
        if (a != null) {
            alpha = NumberUtil2.toInt(a.getText(), 0);
        }
        int type;
        String loc = pr.attributeValue("locID");
        if ("g0034".equals(loc)) { //纯色填充
            String white = pr.getText();
            Color color = null;
            boolean autoOrNone = false;
            if ("auto".equals(white)) {
                autoOrNone = true;
            } else {
                color = ValueParser.parseColor(white);
            }
            //如果填充为透明
            if (color == null && !autoOrNone) {
                type = FillPaintKit.setFillOn(oldpropLib, prop, oldProfileLib, false);
            } else if (autoOrNone) {
                int alpha2 = FillPaintKit.setTransparency(oldpropLib, prop, oldProfileLib, alpha);
                type = FillPaintKit.setAutoColor(oldpropLib, prop, alpha2, true);
            } else {
                type = FillPaintKit.setSolidFill(oldpropLib, prop, -1, false, -1, color, alpha);
            }
        } else if ("g0035".equals(loc)) { //图片
            int pos = -1;
            String tmp = pr.attributeValue("位置");
            pos = ValueParser.indexOf(ExportConstants.PICTURE_POSITIONS, tmp);
            // An unknown picture position, or the first PICTURE_POSITIONS entry, becomes 3. The
            // image path comes from loadOleOrPicture without building a shape.
            if (pos == 0 || pos == -1) {
                pos = 3;
            }
            String path = (String) loadOleOrPicture(pr.attributeValue("图形引用"), false, null, false);
            type = FillPaintKit.setTextureFillRotated(oldpropLib, prop, -1, path, pos, false, alpha);
        } else if ("g0036".equals(loc)) { //图案
            int iSeedType = ValueParser.indexOf(ExportConstants.PATTERN_TYPES, pr
                    .attributeValue("类型"));
            // The pattern index goes through mapPatternType. An auto foreground is passed on as
            // null, any other foreground that does not parse becomes black, and the background
            // defaults to white.
            iSeedType = mapPatternType(iSeedType);
            String b = pr.attributeValue("前景色");
            Color ft = null;
            //前景色可以自动
            if ("auto".equals(b)) {
            } else {
                ft = ValueParser.parseColor(b);
                if (ft == null) {
                    ft = Color.BLACK;
                }
            }
            b = pr.attributeValue("背景色");

            Color bk = ValueParser.parseColor(b);
            if (bk == null) {
                bk = Color.WHITE;
            }
            type = FillPaintKit.setPatternFill(oldpropLib, prop, -1, iSeedType, -1, ft, -1, bk, alpha);
        } else if ("g0037".equals(loc)) { //渐变
            type = buildPatternFill(pr, oldpropLib, prop, oldProfileLib, alpha);
        } else {
            type = oldProfileLib;
        }
        return type;
    }
}
