package emo.fc.h.effect;

import android.util.Base64;

import app.editor.ShapeObject;
import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.commonkit.image.ImageKit;
import emo.commonkit.number.NumberUtil2;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.commonkit.BitFlags;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.h.docx.DrawingContext;
import emo.fc.oox.xlsx.XLSXToSS;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.fc.table.CellParser;
import emo.fc.table.DocxImporter;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.pg.model.slide.BasicSlide;
import emo.wp.model.WPDocument;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Element;
import orge.html.css.WStyleSheet;

/**
 * 把HTML中的形状元素转换成 ShapeObject.
 */
public class ShapeImporter {

    /**
     * 形状对象.
     */
    private ShapeObject shape;

    /**
     * 形状工厂类。
     */
    private ShapeFactory shapeFactory;
    /**
     * HTML文件路径。
     */
    private String basePath;

    /**
     * 样式表表类。
     */
    private WStyleSheet styleSheet;

    //图片数据内嵌在文档中
    protected boolean embedded;
    private Hashtable<String, ShapeObject> linkedShapes;
    private Color[] changeColors;//存放渐变色的颜色
    private byte mode;
    private float[] adjValues;
    private String defaultColor;//默认填充颜色
    private String defaultOn;//fill标签on属性的默认值
    private Color[] fillColors;
    private Vector<String> pendingNames;
    private Vector<String> paramValues;
    private Hashtable<Integer, String> objectNames;
    private ArrayList<Integer> ids;
    private IntObjectMap context;
    private Worksheet sheet;

    private DoorsSheet docContext;
    private BasicSlide slide;

    private Relationships importContext;
    private XLSXToSS xlsxConverter;
    private Hashtable<String, ShapeObject> shapesByName;
    protected int borderIndex;
    private HashMap<String, Element> elementsById;
    private boolean hasWpLayers;
    private byte applicationType;
    private DrawingContext drawingContext;
    private TreeSet<Integer> usedIds = new TreeSet<Integer>();

    protected HashMap<String, Object[]> attrCache;
    protected HashMap<String, Element> shapeElements;
    private CellParser cellParser;
    private ImportContext borderHost;
    private ImportState context2;
    protected HashMap<String, Element> elementCache;
    private DocxImporter docxImporter;
    protected boolean autoFit;
    private int lastId = -1;
    private boolean flipH;
    private boolean accepted;
    private WPDocument document;

    protected int buildFill(int fillAttr, int shapeId, SharedAttrLib lib, Element fillElement, int drawingType, int imageWrapMode, boolean isInline) {
        String onValue = fillElement.attributeValue("on", true);
        if (onValue == null) onValue = defaultOn;
        // on="f", given or inherited from defaultOn, turns the fill off and skips all other
        // attributes.
        if ("f".equalsIgnoreCase(onValue)) {
            return FillPaintKit.setFlagInt(lib, shapeId, fillAttr, false);
        }
        String fillType = fillElement.attributeValue("type", true);
        String colorStr = fillElement.attributeValue("color", true);
        Color fillColor = parseColorOrDefault(colorStr == null ? defaultColor : colorStr, null);
        String color2Str = fillElement.attributeValue("color2", true);
        // This colour name is replaced by a literal before parsing, since parseColorOrDefault is
        // given no fallback here.
        if ("infoBackground [80]".equalsIgnoreCase(color2Str)) color2Str = "#FFFFE2";
        Color color2 = parseColorOrDefault(color2Str, null);
        String backgroundFile = BitFlags.normalizePath(fillElement.attributeValue("src", true));
        //没有src时按关系id取得背景图片
        if (backgroundFile == null) {
            // The relationship attribute name depends on the drawing type: "id" for 28, "relid"
            // for 27 and 29, none otherwise. It is only read when src is absent.
            String rIdName = drawingType == 28 ? "id" :
                    (drawingType == 27 || drawingType == 29) ? "relid" : null;
            String rId = null;
            if (rIdName != null) rId = fillElement.attributeValue(rIdName, true);
            // For embedded data the relationship id itself is the key later handed to
            // extractBinaryResource.
            if (embedded) {
                backgroundFile = rId;
            } else if (rId != null && importContext != null && borderHost != null) {
                backgroundFile = PresetPatternMapper.resolveImagePath(borderHost, rId, importContext);
            }
        }
        // For drawing type 28, an image-based fill with no image source degrades to a solid fill
        // rather than producing nothing.
        if (drawingType == 28) {
            if ("tile".equalsIgnoreCase(fillType) ||
                    "pattern".equalsIgnoreCase(fillType) ||
                    "frame".equalsIgnoreCase(fillType)) {
                if (backgroundFile == null) {
                    //没有背景图片时按单色填充
                    fillType = "solid";
                }
            }
        }
        String title = fillElement.attributeValue("title", true);
        boolean isRotate = "t".equalsIgnoreCase(fillElement.attributeValue("rotate", true));
        String opacityStr = fillElement.attributeValue("opacity", true);
        // An absent opacity is passed on as 0.
        int fillOpacity = opacityStr != null ? FcShapeLayout.scaleToPercent(NumberUtil2.parseFloat(opacityStr, 0.0F)) : 0;
        String opacity2Str = fillElement.attributeValue("opacity2", true);
        int fillOpacity2 = opacity2Str != null ? FcShapeLayout.scaleToPercent(NumberUtil2.parseFloat(opacity2Str, 0.0F)) : 0;
        String imagePath = "";

        /*==================渐变(gradient)===================*/
        boolean isRadial = "gradientRadial".equalsIgnoreCase(fillType);
        if ("gradient".equalsIgnoreCase(fillType) || isRadial) {
            // Gradients always need a first colour, so a missing one becomes white.
            if (fillColor == null)
                fillColor = Color.WHITE;
            String method = fillElement.attributeValue("method", true);
            String colorsStr = fillElement.attributeValue("colors", true);
            int gradientKind;
            int shadeValue = -1;
            Color[] comColors = null;
            float[] comColor_pos = null;
            if ("none".equalsIgnoreCase(method) || (colorsStr != null && colorsStr.length() != 0)) {
                parseGradient(colorsStr);
                comColors = changeColors;
                comColor_pos = adjValues;
                // After parseGradient the position array is always one shorter than the colours,
                // so this picks the multi-stop kind for three or more stops.
                if (comColors != null && comColor_pos != null &&
                        (comColors.length > 2 && comColor_pos.length + 1 == comColors.length)) {
                    gradientKind = 2;
                } else if (comColors != null && comColors.length == 2 && comColor_pos != null && comColor_pos.length == 1
                        && shape != null && (shape.getObjectType() == 2 || isInline)) {
                    //只有两种颜色时用两色渐变
                    gradientKind = 1;
                } else {
                    return FillPaintKit.buildSolidFill(lib, shapeId, -1, false, 4, Color.WHITE, fillOpacity);
                }
            } else {
                if (method == null) {
                    if (colorsStr != null && colorsStr.length() != 0) {
                        parseGradient(colorsStr);
                        comColors = changeColors;
                        comColor_pos = adjValues;
                        gradientKind = 2;
                    } else {
                        if (color2 == null) {
                            color2 = Color.WHITE;
                        }
                        comColors = new Color[]{fillColor, color2};
                        gradientKind = 1;
                    }
                } else {
                    // With a method given and no color2, the second colour defaults to a 118
                    // darken of the fill colour.
                    if (color2Str == null) color2Str = "fill darken(118)";
                    int start = color2Str.indexOf("(");
                    int end = color2Str.indexOf(")");
                    if (start != -1 && end != -1) {
                        String temp = color2Str.substring(start + 1, end);
                        if (temp != null) {
                            shadeValue = NumberUtil2.parseInt(temp, 118);
                            if (color2Str.indexOf("lighten") != -1) {
                                // lighten(n) is stored as 510 - n so one shade value covers both
                                // directions. "fill lighten(200)" gives 310 and "fill darken(118)"
                                // gives 118. Any other function name yields -1, meaning no shade.
                                shadeValue = 510 - shadeValue;
                            } else if (color2Str.indexOf("darken") == -1) {
                                shadeValue = -1;
                            }
                        }
                    }
                    // A parsed shade, or no second colour at all, selects gradient kind 0 (fill
                    // colour plus shade). Otherwise a two-colour gradient is built from fillColor
                    // and color2.
                    if (shadeValue != -1 || color2 == null) {
                        gradientKind = 0;
                    } else {
                        comColors = new Color[]{fillColor, color2};
                        gradientKind = 1;
                    }
                }
            }

            String angleStr = fillElement.attributeValue("angle", true);
            int angle = 0;

            String focusStr = fillElement.attributeValue("focus", true);
            int ga_type;

            if ("gradient".equalsIgnoreCase(fillType)) {
                if ("-90".equalsIgnoreCase(angleStr))
                    angle = 1;
                else if ("-135".equalsIgnoreCase(angleStr))
                    angle = 2;
                else if ("-45".equalsIgnoreCase(angleStr))
                    angle = 3;

                if ("50%".equalsIgnoreCase(focusStr)) {
                    if (angle == 0)
                        ga_type = 2;
                    else
                        ga_type = 3;
                } else if ("-50%".equalsIgnoreCase(focusStr)) {
                    if (angle == 0)
                        ga_type = 3;
                    else
                        ga_type = 2;
                } else if ("100%".equalsIgnoreCase(focusStr)) {
                    // With focus 100%, an angle other than the listed ones is mapped by range.
                    // "135" gives angle 3 and ga_type 1. "-90" matches no range, so it keeps angle
                    // 1 from above with ga_type 0.
                    if (angle == 3) {
                        ga_type = 1;
                    } else {
                        ga_type = 0;
                        float degree = NumberUtil2.parseInt(angleStr, 0);

                        if (degree > 0 && degree < 90) {
                            angle = 2;
                        } else if (degree == 90) {
                            angle = 1;
                        } else if (degree > 90 && degree < 180) {
                            angle = 3;
                            ga_type = 1;
                        } else if (degree == 180) {
                            angle = 0;
                            ga_type = 1;
                        } else if (degree > 180 && degree < 270) {
                            angle = 2;
                            ga_type = 1;
                        } else if (degree == 270) {
                            angle = 1;
                            ga_type = 1;
                        } else if (degree > 270) {
                            angle = 3;
                        }
                    }
                } else {
                    if (angle == 3)
                        ga_type = 0;
                    else
                        ga_type = 1;
                }
            } else {
                // Radial fills use angle 5, or angle 4 when a child FILL of type gradientCenter is
                // present. For angle 4, focusposition "1", ",1" and "1,1" choose corners 1 to 3,
                // and anything else chooses 0.
                Element gradientCenter = (Element) HtmlUtils.findChildNode(fillElement, "FILL");
                if (gradientCenter == null || !"gradientCenter".equalsIgnoreCase(gradientCenter.attributeValue("type", true))) {
                    angle = 5;
                    if ("100%".equalsIgnoreCase(focusStr))
                        ga_type = 0;
                    else
                        ga_type = 1;
                } else {
                    angle = 4;
                    String focusPosStr = fillElement.attributeValue("focusposition", true);
                    if ("1".equalsIgnoreCase(focusPosStr))
                        ga_type = 1;
                    else if (",1".equalsIgnoreCase(focusPosStr))
                        ga_type = 2;
                    else if ("1,1".equalsIgnoreCase(focusPosStr))
                        ga_type = 3;
                    else
                        ga_type = 0;
                }
            }
            return FillPaintKit.buildCompositeFill(lib, shapeId, -1,
                    gradientKind, -1, fillColor, shadeValue,
                    -1, color2, 100, comColors, comColor_pos,
                    fillOpacity, fillOpacity2, angle, ga_type, isRotate);
        }

        /*====================图片背景模式===========================*/

        else if ("pattern".equalsIgnoreCase(fillType)) {
            int fillType1;
            try {
                if (embedded) {
                    imagePath = extractBinaryResource(backgroundFile);
                } else {
                    URL url = HtmlUtils.resolveUrl(basePath, backgroundFile, false);
                    if (url != null) {
                        imagePath = url.getPath();
                    }
                }
                String tempBackgroundFile = ImageKit.getFormatPath(backgroundFile);
                File f = new File(imagePath);
                // When the resolved file does not exist, the type is guessed from the source name
                // instead. Any failure leaves -1.
                if (!f.exists()) {
                    fillType1 = detectFileType(tempBackgroundFile);
                } else {
                    fillType1 = detectFileType(imagePath);
                }
            } catch (Exception e) {
                FcShapeLayout.logException(e);
                fillType1 = -1;
            }

            if (fillColor == null) {
                fillColor = Color.BLACK;
            }
            if (color2 == null) {
                color2 = Color.WHITE;
            }
            // For drawing types 27 and 29 an unrecognised pattern image is matched by its title
            // against preset patterns.
            if (fillType1 == -1 &&
                    (drawingType == 27 || drawingType == 29)) {
                fillType1 = PresetPatternMapper.getPatternType(title);
            }

            // A recognised pattern becomes a two-colour pattern fill, black on white by default.
            // An unrecognised one is used as an image only if a path was found. Otherwise the
            // method falls through to return 0.
            if (fillType1 != -1) {
                // 单色图案
                return FillPaintKit.buildShadowFill(lib, shapeId, -1,
                        fillType1, -1, fillColor, -1,
                        color2, fillOpacity);
            } else if (imagePath.length() != 0) {
                if (drawingType != 27 && drawingType != 29) {
                    return FillPaintKit.setFileImageFill(lib, shapeId, 1,
                            32, title, imagePath,
                            isRotate, fillOpacity);
                } else {
                    return FillPaintKit.setFileImageFill(lib, shapeId, -1,
                            32, title, imagePath,
                            isRotate, fillOpacity);
                }
            }
        }

        /*====================平铺模式===============================*/
        else if ("tile".equalsIgnoreCase(fillType)) {
            if (backgroundFile != null) {
                try {
                    // Drawing type 28 already carries a usable path; others are resolved against
                    // the HTML base path. Non-embedded images are copied to a temp file keeping
                    // their extension, and errors are only logged.
                    imagePath = drawingType == 28 ?
                            backgroundFile :
                            HtmlUtils.resolveUrl(basePath, backgroundFile, false).getPath();
                    imagePath = embedded ?
                            extractBinaryResource(backgroundFile) :
                            HtmlUtils.copyFile(imagePath,
                                    BitFlags.tempFilePath(imagePath.substring(imagePath.lastIndexOf('.'))),
                                    MainControl.isWeb);
                    imagePath = ImageKit.getFormatPath(imagePath);
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
            }
            if (imagePath != null) {
                // 压缩的wmz、emz图片转成wmf、emf文件
                if (imagePath.endsWith(".wmz") || imagePath.endsWith(".emz")) {
                    String tempFile = BitFlags.tempFilePath(imagePath.endsWith(".wmz") ? ".wmf" : ".emf");
                    try {
                        imagePath = gunzipFile(imagePath, tempFile);
                    } catch (Exception e) {
                        FcShapeLayout.logException(e);
                    }
                }
                // Attribute -229 also receives the fill colour, white when none was given.
                return lib.setAttrInt(shapeId, FillPaintKit.setFileImageFill(lib, shapeId, -1,
                        32, title, imagePath,
                        isRotate, fillOpacity), -229,
                        (fillColor == null ? Color.WHITE : fillColor).getRGB());
            }
        }

        /*===================相框模式====================================*/

        else if ("frame".equalsIgnoreCase(fillType)) {
            if (backgroundFile != null) {
                try {
                    backgroundFile = embedded ?
                            extractBinaryResource(backgroundFile) :
                            HtmlUtils.copyFile(backgroundFile, BitFlags.tempFilePath(
                                    backgroundFile.substring(backgroundFile.lastIndexOf('.'))),
                                    MainControl.isWeb);
                    imagePath = ImageKit.getFormatPath(backgroundFile);
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                    // On failure the unprocessed source path is used as the image.
                    imagePath = backgroundFile;
                }
            }
            if (imagePath != null) {
                // 压缩的wmz、emz图片转成wmf、emf文件
                if (imagePath.endsWith(".wmz") || imagePath.endsWith(".emz")) {
                    String tempFile = BitFlags.tempFilePath(imagePath.endsWith(".wmz") ? ".wmf" : ".emf");
                    try {
                        imagePath = gunzipFile(imagePath, tempFile);
                    } catch (Exception e) {
                        FcShapeLayout.logException(e);
                    }
                }

                String aspectStr = fillElement.attributeValue("aspect", true);
                int fillWay;
                boolean ignoreSize = "atLeast".equalsIgnoreCase(aspectStr);
                // Wrap mode 0 maps to way 3, or 2 when aspect is "atLeast". Mode 1 maps to way 1,
                // and any other mode to 0.
                if (imageWrapMode == 0) {
                    fillWay = ignoreSize ? 2 : 3;
                } else if (imageWrapMode == 1) {
                    fillWay = 1;
                } else {
                    fillWay = 0;
                }

                return lib.setAttrInt(shapeId,
                        FillPaintKit.setFillValue(lib, shapeId,
                                FillPaintKit.setImageFill(lib, shapeId, -1, imagePath, fillWay, isRotate, fillOpacity), 1),
                        -229, (fillColor == null ? Color.WHITE : fillColor).getRGB());
            }
        } else if ("solid".equalsIgnoreCase(fillType)) {
            Element solidFill = (Element) HtmlUtils.findChildNode(fillElement, "FILL");
            if (solidFill == null) {
                return FillPaintKit.buildSolidFill(lib, shapeId, -1,
                        false, -1, fillColor, fillOpacity);
            }
            String typeSolidStr = solidFill.attributeValue("type", true);
            // A FILL child of type "background" turns the fill off. Any other child type falls
            // through to return 0.
            if ("background".equalsIgnoreCase(typeSolidStr)) {
                return FillPaintKit.setFlagInt(lib, shapeId, fillAttr, false);
            }
        } else {
            if ("infoBackground [80]".equalsIgnoreCase(color2Str)) {
                return FillPaintKit.setFillColor(lib, shapeId, -1,
                        parseColorOrDefault("#FFFFE2", Color.WHITE));     //infoBk
            }
            return FillPaintKit.buildSolidFill(lib, shapeId, -1,
                    false, -1, fillColor == null ? Color.WHITE : fillColor, fillOpacity);
        }
        // 0 means no fill attribute was produced for this element.
        return 0;
    }

    /**
     * Returns null here; subclasses supply the object.
     */
    protected ShapeObject createObject(Element shapeElement, String className) {
        return null;
    }

    protected void registerObject(int parseId, ShapeObject object) {
        if (context == null) {
            context = new IntObjectMap(11);
        }
        if (ids == null) {
            ids = new ArrayList<Integer>();
        }

        int[] keys = context.keys();
        if (keys != null && keys.length > 0) {
            // Only when the table already has entries, the requested key is bumped to the next
            // free one, so an existing mapping is never overwritten.
            while (context.containsKey(parseId)) {
                parseId++;
            }
        }

        /*
         * 对象id在查询表中应保持唯一性
         */
        Object[] objs = context.values();
        if (objs != null && objs.length > 0) {
            int objectId = object.getObjectID();
            boolean need = context.containsValue(objectId);
            // An object id already mapped to another key is bumped until unused, and the object
            // itself is given the new id, keeping values in the table unique.
            if (need) {
                while (need) {
                    objectId++;
                    need = context.containsValue(objectId);
                }
                object.resetObjectID();
                object.setObjectID(objectId);
            }
        }

        context.put(parseId, object.getObjectID());
        // ids stays sorted ascending by insertion. With [2, 5, 9] and parseId 6, the scan stops at
        // index 2, giving [2, 5, 6, 9]. A key larger than all entries falls through to the append
        // below.
        if (ids.size() != 0) {
            int size = ids.size();
            if (size > 0) {
                if (parseId < ids.get(0)) {
                    ids.add(0, parseId);
                    return;
                }
                int i = 0;
                while (i < size) {
                    if (parseId > ids.get(i)) {
                        i++;
                    } else
                        break;
                }
                if (i != size) {
                    ids.add(i, parseId);
                    return;
                }
            } else
                return;
        }

        ids.add(parseId);
    }

    public ShapeObject parseObject(Element shapeElement, int className, boolean imageGraph) {
        return createShape(shapeElement, className, imageGraph, false);
    }

    protected String extractBinaryResource(String resourceId) {
        String imgPath = null;
        if (resourceId == null)
            return null;
        String imgExt = null;
        Element relationship = null;
        int extensionStart = resourceId.lastIndexOf(".");

        // Ids with an extension are looked up whole in shapeElements. Otherwise the docx part is
        // used, with the extension taken from its name attribute and the data from its binaryData
        // child.
        if (shapeElements != null && extensionStart != -1) {
            relationship = shapeElements.get(resourceId);
            imgExt = resourceId.substring(resourceId.lastIndexOf(".") + 1, resourceId.length());
        } else if (docxImporter != null) {
            Element rel = docxImporter.findPartElement(resourceId);
            if (rel != null) {
                String descriptor = rel.attributeValue("name");
                imgExt = HtmlUtils.isNotEmpty(descriptor) ?
                        descriptor.substring(descriptor.lastIndexOf(".") + 1, descriptor.length()) :
                        descriptor;
                relationship = rel.element("binaryData");
            }
        }
        if (relationship != null) {
            String data = relationship.getText();
            if (HtmlUtils.isNotEmpty(data) &&
                    HtmlUtils.isNotEmpty(imgExt)) {
                // The Base64 data is written to a temp file named "binData.<ext>". Decode or write
                // errors are only logged, and the path is still returned. Null comes back when no
                // data or extension is found.
                imgPath = BitFlags.tempFilePath("binData." + imgExt);
                try {
                    byte[] imgData = Base64.decode(data, Base64.DEFAULT);
                    if (imgPath != null) {
                        BufferedOutputStream imgStream = new BufferedOutputStream(new FileOutputStream(imgPath));
                        imgStream.write(imgData, 0, imgData.length);
                        imgStream.close();
                    }
                } catch (Exception me) {
                    FcShapeLayout.logException(me);
                }
            }
        }
        return imgPath;
    }


    /**
     * Releases every reference and table. usedIds ends up null, and initialize does not recreate
     * it.
     */
    public void clear() {
        shape = null;
        shapeFactory = null;
        basePath = null;
        styleSheet = null;
        sheet = null;
        docContext = null;
        defaultOn = null;
        defaultColor = null;
        slide = null;
        document = null;
        drawingContext = null;
        importContext = null;
        borderHost = null;
        fillColors = null;
        cellParser = null;
        docxImporter = null;
        xlsxConverter = null;


        if (pendingNames != null) {
            pendingNames.clear();
            pendingNames = null;
        }

        if (paramValues != null) {
            paramValues.clear();
            paramValues = null;
        }

        if (elementsById != null) {
            elementsById.clear();
            elementsById = null;
        }

        if (attrCache != null) {
            attrCache.clear();
            attrCache = null;
        }

        if (shapesByName != null) {
            shapesByName.clear();
            shapesByName = null;
        }

        if (elementCache != null) {
            elementCache.clear();
            elementCache = null;
        }

        if (linkedShapes != null) {
            linkedShapes.clear();
            linkedShapes = null;
        }

        if (objectNames != null) {
            objectNames.clear();
            objectNames = null;
        }

        if (context != null) {
            context.clear();
            context = null;
        }

        if (ids != null) {
            ids.clear();
            ids = null;
        }

        if (shapeElements != null) {
            shapeElements.clear();
            shapeElements = null;
        }

        changeColors = null;
        adjValues = null;
        usedIds.clear();
        usedIds = null;
    }

    /**
     * 初始化
     *
     * @param path
     */
    public void initialize(String path) {
        // Resets per-document flags and counters. Existing name and id tables are kept with their
        // contents; only missing ones are created.
        basePath = path;
        lastId = -1;
        accepted = false;

        shape = null;
        hasWpLayers = false;
        mode = 0;
        borderIndex = 0;

        autoFit = false;

        if (shapesByName == null) {
            shapesByName = new Hashtable<String, ShapeObject>();
        }

        if (linkedShapes == null) {
            linkedShapes = new Hashtable<String, ShapeObject>();
        }

        if (objectNames == null) {
            objectNames = new Hashtable<Integer, String>();
        }
    }

    protected Hashtable<Integer, String> getIdNames() {
        return this.objectNames;
    }

    protected void setDocument(DoorsSheet doc, WPDocument wdoc) {
        this.docContext = doc;
        this.document = wdoc;
    }

    protected IntObjectMap getObjectIdTable() {
        return this.context;
    }


    /**
     * 解析颜色值
     */
    public void parseGradient(String colorString) {
        // Expects a non-null list of stops separated by ';', each written as "position color" with
        // a space between. A position above 1.0 is divided by 65536, so "0 #000000;65536 #FFFFFF"
        // gives stops 0 and 1.0. adjValues holds the gap from the previous stop, not the absolute
        // position. "0 A;0.25 B;1 C" gives adjValues {0.25, 0.75}, always one entry shorter than
        // changeColors.
        String[] temp = colorString.split(";");
        int length = temp.length;
        changeColors = new Color[length];
        adjValues = new float[length - 1];
        int splitIndex;
        float pre = 0;
        for (int i = 0; i < length; i++) {
            splitIndex = temp[i].indexOf(" ");
            float now = NumberUtil2.parseFloat(temp[i].substring(0, splitIndex), 0.0F);
            if (now > 1.0F)
                now /= 65536.0F;
            if (i != 0)
                adjValues[i - 1] = now - pre;
            changeColors[i] = HtmlUtils.parseColor(temp[i].substring(splitIndex));
            pre = now;
        }
    }

    protected ArrayList<Integer> getSortedIds() {
        return this.ids;
    }

    protected void setWriter(DrawingContext wr) {
        this.drawingContext = wr;
    }

    protected void setContext(ImportState dc) {
        this.context2 = dc;
    }

    protected void setFillColors(Color[] value) {
        this.fillColors = value;
    }

    protected Hashtable<String, ShapeObject> getObjectCache() {
        return this.linkedShapes;
    }

    protected Hashtable<String, ShapeObject> getNamedObjects() {
        return this.shapesByName;
    }

    /**
     * 设置文档。
     *
     * @param doors
     */
    public void setDoorsDoc(DoorsSheet doors) {
        this.docContext = doors;
    }

    /**
     * 设置幻灯片。
     *
     * @param slide
     */
    public void setSlide(BasicSlide slide) {
        this.slide = slide;
    }

    public boolean isFormElement(String localName) {
        return "INPUT".equalsIgnoreCase(localName) ||
                "SELECT".equalsIgnoreCase(localName) ||
                "BUTTON".equalsIgnoreCase(localName) ||
                "OBJECT".equalsIgnoreCase(localName) ||
                "TEXTAREA".equalsIgnoreCase(localName);
    }

    protected void setResolver(Relationships resolver) {
        this.importContext = resolver;
    }

    protected void setXlsxConverter(XLSXToSS value) {
        this.xlsxConverter = value;
    }

    /**
     * 是否是图形元素。
     *
     * @param el
     * @param formElement 为true时表单元素也算作图形元素。
     */
    public boolean isDrawingTag(String el, boolean formElement) {
        // Tag names are matched case-insensitively. Form controls count as drawing tags only when
        // formElement is true.
        if (!"SHAPE".equalsIgnoreCase(el) &&
                !"SHAPETYPE".equalsIgnoreCase(el) &&
                !"GROUP".equalsIgnoreCase(el) &&
                !"RECT".equalsIgnoreCase(el) &&
                !"ROUNDRECT".equalsIgnoreCase(el) &&
                !"LINE".equalsIgnoreCase(el) &&
                !"POLYLINE".equalsIgnoreCase(el) &&
                !"OVAL".equalsIgnoreCase(el) &&
                !"IMAGE".equalsIgnoreCase(el) &&
                !"CURVE".equalsIgnoreCase(el) &&
                !"ARC".equalsIgnoreCase(el) &&
                !"BACKGROUND".equalsIgnoreCase(el)) {
            if (formElement) {
                return isFormElement(el);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 设置sheet。
     *
     * @param sheet
     */
    public void setSheet(Worksheet sheet) {
        // The sheet must be non-null. The document context is refreshed only when a different
        // sheet is set.
        if (!sheet.equals(this.sheet)) {
            this.sheet = sheet;
            this.docContext = sheet.getAuxSheet();
        }
    }
}
