package emo.fc.html;

import com.android.java.awt.Color;

import app.editor.ShapeObject;
import app.util.ErrorLogger;
import emo.chart.model.ApplicationChart;
import emo.commonkit.Units;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.Picture;
import emo.commonobj.chart.Chart;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.h.animation.ShapeComposer;
import emo.fc.image.ColorResolver;
import emo.frame.shape.ShapeFactory;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.model.ElementUtil;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import emo.commonkit.FillPaintKit;
import emo.commonobj.IntList;
import emo.commonobj.pg.ActionInfo;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.shapes.line.Line;
import emo.pg.model.shape.AnimationInfo;
import emo.commonkit.image.ImageKit;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.commonkit.BitFlags;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.BaseShape;
import java.net.URL;
import com.cydetia.swing.text.AttributeSet;
import emo.commonkit.TextAttrUtil;
import emo.ebeans.Theme;
import emo.fc.image.Relationships;
import emo.frame.shape.ShapeUtils;
import emo.frame.shape.WordArtHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.shapes.ShapePresets;
import emo.graphics.wordart.WordArt;
import java.io.File;
import app.editor.EditHandler;
import emo.fc.PictureEffects;
import emo.fc.h.effect.PresetPatternMapper;
import emo.frame.shape.ShapeBounds;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.shapes.Callout;
import emo.graphics.shapes.Connector;
import emo.main.MainApp;
import text.chars.ScaleFactors;
import app.editor.ShapeEditor;
import emo.graphics.objects.CompositeObject;
import emo.wp.control.TextObject;
import orge.dom4j.Branch;
import emo.commonkit.AttributeChecker;
import emo.commonkit.ColorUtil;
import emo.commonkit.ShapeHelper;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.Group;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import orge.dom4j.io.ESAXReader;
import emo.commonkit.image.PictureUtil;
import emo.file.ole.OleObject;
import emo.main.MainControl;
import emo.pg.model.shape.SlideObject;
import java.io.FileOutputStream;
import java.util.zip.GZIPInputStream;
import emo.commonkit.media.Media;
import emo.commonkit.media.PGCDTrack;
import emo.commonkit.media.PGMedia;
import java.util.Iterator;
import orge.dom4j.Document;
import com.android.java.awt.geom.GeneralPath;
import emo.commonkit.caption.LinkPathUtils;
import emo.doors.DoorsRegistry;
import emo.fc.f.animation.AnimationBuilder;
import emo.graphics.function.LineArrowHelper;
import emo.pg.model.Presentation;
import app.convert.RandomAccessStream;
import emo.frame.shape.ShadowFormat;
import emo.commonkit.caption.HyperLink;
import java.util.Arrays;
import emo.fc.HsbColorConverter;
import emo.graphics.attr.ParagraphAttrHelper;
import app.slide.strings.HyperlinkStrings;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;

// Reads shape elements from parsed markup and turns them into shape objects,
// including geometry and fill handling.
public class TagRegistry {
    private float baseSize;
    private HashMap<Integer, Integer> indexMap;
    private Vector<String> keys;
    private Vector<String> groupIds;
    private WPDocument document4;
    private boolean formControl;
    private int controlId;
    private boolean finished = false;
    protected ArrayList<String> pathStrings;
    protected ArrayList<Element> elements = null;
    protected ArrayList<ShapeObject> divShapes;
    protected ArrayList<Boolean> flags;
    protected HashMap<String, ShapeObject> shapesById;
    protected String styleName;
    protected Hashtable<String, ShapeObject> entryTable;
    protected Hashtable<String, ShapeObject> altEntryTable;
    /** Never filled; the shape ids by object id are idNames (readShape fills them). */
    protected Hashtable<Integer, String> shapeNames;
    protected boolean hrEnabled;
    protected Color color;
    protected float scale2;
    protected boolean vertical;
    private boolean inGroup;
    private boolean flagged;
    private boolean enabledFlag;
    private int sourceType;
    protected boolean fillActive;
    // 1: spreadsheet, 2: presentation, 3: text document
    public byte docType;
    protected byte fillMode;
    private ShapeObject currentShape;
    protected float scale;
    protected IntObjectMap controlMap;
    private String basePath;
    protected ArrayList<Integer> dataPointers;
    private WStyleSheet styleSheet;
    byte importMode;
    private Worksheet grid;
    private HashMap<String, Element> elementsById;
    /** Never set; the source type of the shape read in progress (5/6 slides, 7 notes) is sourceType. */
    private int baseIndex;
    private int depth;
    private Color[] gradientColors;
    private int rowIndex;
    private float[] gradientPositions;
    private Color[] colors;
    private PictureEffects cache;
    private DrawingTextReader textReader;
    private SharedAttrLib attLib;
    // "t" or "f" while a shape is read, null otherwise
    private String filled;
    private ColorResolver dataHandler;
    private String fillColor;
    private ShapeComposer animationBuilder;
    private BasicSlide slide;
    private emo.fc.f.animation.PptSlideReader slideReader;
    private Element currentElement;
    private SlideXmlReader context;
    private boolean shadowApplied;
    private boolean validShape;
    private WPDocument mainDocument;
    private WPDocument backDocument;
    private AnimationItem animation;
    private float zoom;
    private int shapeType = -1;
    private int beginTime = -1;
    private int lastLibIndex = -1;
    private int cellIndex = -1;
    private boolean hasAnchor = false;
    private ShapeFactory shape;
    private DoorsSheet document3;

    /**
     * Slide XML variant: the shape factory and aux sheet come from the reader's context, and base
     * index is -1.
     */
    public TagRegistry(String source, SlideXmlReader context) {
        this.context = context;
        shape = context.context.getShapeFactory();
        document3 = context.auxSheet;
        prepare(source, context.styleSheet2, context.context, -1);
    }

    /**
     * This variant does not set document3 or the slide reader (context) itself.
     */
    public TagRegistry(String source, WStyleSheet sheet, HtmlImportContext context, int baseIndex) {
        this.shape = context.getShapeFactory();
        prepare(source, sheet, context, baseIndex);
    }

    /**
     * True only for an "effectLst" element with at least one child whose name ends in "Shdw". A
     * null shape gives false even when a shadow is present, and null or nameless children are
     * skipped.
     */
    private boolean hasShadow(Element el, ShapeObject shape) {
        if (el == null || !"effectLst".equals(el.getName()) || shape == null) {
            return false;
        }
        List shadows = el.elements();
        if (shadows == null || shadows.size() <= 0) {
            return false;
        }
        for (Object obj : shadows) {
            String name;
            if (obj == null || !HtmlUtils.isNotEmpty(name = ((Element)obj).getName()) || !name.endsWith("Shdw")) continue;
            return true;
        }
        return false;
    }

    /**
     * Builds one shape from a markup element and registers it with the document for its docType.
     * Returns null for skipped SHAPETYPEs and on any exception; the exception is reported and
     * filled is cleared.
     */
    private ShapeObject readShapeElement(Element element, int sourceType, boolean child, boolean detach) {
        try {
            String typeRef;
            // The current filled value is kept only while a shape read is in progress and this
            // element's type is a "#id" reference to a registered element. In every other case it
            // starts over at the referenced element's filled, else the default "t".
            Element referenced = elementsById == null || (typeRef = element.attributeValue("type", true)) == null
                    || !typeRef.startsWith("#") ? null : elementsById.get(typeRef.substring(1));
            if (filled == null || referenced == null) {
                filled = referenced != null && referenced.attributeValue("filled", true) != null ? referenced.attributeValue("filled", true) : "t";
            }
            // A SHAPETYPE is registered so later shapes can point at it with type="#id". It is
            // only built as a shape itself when it holds a PLACEHOLDER child; otherwise null is
            // returned.
            if ("SHAPETYPE".equalsIgnoreCase(element.getName())) {
                registerElement(element);
                List content = element.content();
                boolean hasPlaceholder = false;
                if (content != null) {
                    int size = content.size();
                    for (int index = 0; index < size; index++) {
                        if ("PLACEHOLDER".equalsIgnoreCase(((Node) content.get(index)).getName())) {
                            hasPlaceholder = true;
                            break;
                        }
                    }
                }
                if (!hasPlaceholder) {
                    return null;
                }
            }
            this.sourceType = sourceType;
            this.currentShape = null;
            // Maps sourceType to docType: 1 becomes 1, 2 becomes 3, and anything else becomes 2.
            // For presentations, a shapeType left over from an earlier element is reset to 1,
            // while an unset -1 stays -1.
            if (sourceType == 1) {
                docType = 1;
            } else if (sourceType == 2) {
                docType = 3;
            } else {
                docType = 2;
                if (shapeType != -1) {
                    shapeType = 1;
                }
            }
            flag = docType;
            String name = element.getName();
            validShape = true;
            boolean isGroup = false;
            boolean pathShape = false;
            // Element names map to shapeType codes. POLYLINE and CURVE both use 0 and have their
            // path geometry read before the shape is built. Unknown names count as valid only when
            // they are form controls.
            if ("RECT".equalsIgnoreCase(name)) {
                shapeType = 1;
            } else if ("ROUNDRECT".equalsIgnoreCase(name)) {
                shapeType = 2;
            } else if ("LINE".equalsIgnoreCase(name)) {
                shapeType = 20;
            } else if ("POLYLINE".equalsIgnoreCase(name)) {
                shapeType = 0;
                loadLinePoints(element, child);
                pathShape = true;
            } else if ("CURVE".equalsIgnoreCase(name)) {
                shapeType = 0;
                applyLineGeometry(element, child);
                pathShape = true;
            } else if ("OVAL".equalsIgnoreCase(name)) {
                shapeType = 3;
            } else if ("IMAGE".equalsIgnoreCase(name)) {
                shapeType = 75;
            } else if ("ARC".equalsIgnoreCase(name)) {
                shapeType = 19;
            } else if ("GROUP".equalsIgnoreCase(name)) {
                // a presentation group carrying binary gfxdata is read as a single shape
                if (docType != 2 || !HtmlUtils.isNotEmpty(element.attributeValue("gfxdata"))) {
                    // Group children start from the default fill rather than the group's.
                    // Text-document group ids are collected, and inGroup is cleared before the
                    // children are read.
                    filled = null;
                    if (docType == 3) {
                        if (pathStrings == null) {
                            pathStrings = new ArrayList<>();
                        }
                        String id = element.attributeValue("id", true);
                        if (id != null) {
                            pathStrings.add(id);
                        }
                    }
                    inGroup = false;
                    readComposite(element, false);
                    isGroup = true;
                }
            } else {
                if (isFormControl(name)) {
                    formControl = true;
                } else {
                    validShape = false;
                }
            }
            // An explicit filled attribute wins. Without one, lines, and rects from sourceType 7,
            // default to unfilled.
            String filledValue = element.attributeValue("filled", true);
            if (filledValue != null) {
                filled = filledValue;
            } else if (shapeType == 20 || shapeType == 1 && this.sourceType == 7) {
                filled = "f";
            }
            // When a fill colour is given to a line, or to a rect from sourceType 7, its real type
            // is worked out again. The sources are spt, then the digits after the last 't' in
            // type, then the spt of the referenced shapetype, and each later one overrides the
            // earlier. Any real type other than those two unfilled cases turns the fill on. For
            // example, type "#t202" gives 202, so filled becomes "t".
            if ((fillColor = element.attributeValue("fillColor", true)) != null) {
                if (shapeType == 20 || shapeType == 1 && this.sourceType == 7) {
                    String type = element.attributeValue("type");
                    String spt = element.attributeValue("spt");
                    int realType = shapeType;
                    if (spt != null) {
                        realType = NumberUtil2.parseInt(spt, realType);
                    }
                    if (type != null && type.lastIndexOf('t') != -1) {
                        realType = NumberUtil2.parseInt(type.substring(type.lastIndexOf('t') + 1), shapeType);
                    }
                    if (type != null && type.startsWith("#") && elementsById != null) {
                        Element typeElement = elementsById.get(type.substring(1));
                        if (typeElement != null) {
                            String typeSpt = typeElement.attributeValue("spt", true);
                            if (typeSpt != null) {
                                realType = NumberUtil2.parseInt(typeSpt, shapeType);
                            }
                        }
                    }
                    if (realType != 20 && (realType != 1 || this.sourceType != 7)) {
                        filled = "t";
                    }
                }
            }
            if ("infoBackground [80]".equalsIgnoreCase(fillColor)) {
                fillColor = "#FFFFE2";
            }
            if ("infoBackground [80]".equalsIgnoreCase(fillColor)) {
                fillColor = "#FFFFE2";
            }
            // Spreadsheet SHAPE or RECT: validity comes from type and spt. A ClientData child with
            // ObjectType "chart" turns the shape into a chart stored in document3, and it defaults
            // to type 201 when no type was set.
            if (docType == 1 && ("SHAPE".equalsIgnoreCase(name) || "RECT".equalsIgnoreCase(name))) {
                if ("infoBackground [80]".equalsIgnoreCase(fillColor)) {
                    fillColor = "#FFFFE2";
                }
                validShape = resolveShapeType(element.attributeValue("type", true), element.attributeValue("spt", true));
                try {
                    Node clientData = HtmlUtils.findChildNode(element, "ClientData");
                    if (clientData != null
                            && "chart".equalsIgnoreCase(((Element) clientData).attributeValue("ObjectType", true))) {
                        shapeType = shapeType == -1 ? 201 : shapeType;
                        int chartIndex = document3.setSingleRowObject(new Chart[]{new Chart()});
                        currentShape = new SolidObject(document3, new ApplicationChart(document3, chartIndex),
                                shapeType, null, null);
                        currentShape.setObjectType(3);
                        currentShape.setFCReadFlag(true);
                        ChartXmlReader chartReader = new ChartXmlReader(document3, 0, chartIndex, importContext);
                        filled = null;
                        chartReader.setColors(colors);
                        chartReader.setOwner(this);
                        chartReader.read(HtmlUtils.findChildNode(clientData, "WebChart"));
                    }
                } catch (Exception ex) {
                    ErrorLogger.writeException(ex);
                    currentShape.changeType(201, false);
                }
            }
            // Group members were already read by readComposite. Here only LOCK, and in
            // spreadsheets ClientData, are applied to the group.
            if (isGroup) {
                List content = element.content();
                if (content != null) {
                    int size = content.size();
                    for (int index = 0; index < size; index++) {
                        Node node = (Node) content.get(index);
                        String childName = node.getName();
                        if ("LOCK".equalsIgnoreCase(childName)) {
                            readAspectRatio((Element) node);
                        } else if (docType == 1 && "ClientData".equalsIgnoreCase(childName)) {
                            parseObjectAnchor((Element) node);
                        }
                    }
                }
            } else {
                // In text documents only ids starting with "_" are recorded. spid is tried only
                // when id does not qualify.
                if (docType == 3) {
                    if (pathStrings == null) {
                        pathStrings = new ArrayList<>();
                    }
                    String id = element.attributeValue("id", true);
                    if (id != null && id.startsWith("_")) {
                        pathStrings.add(id);
                    } else {
                        id = element.attributeValue("spid", true);
                        if (id != null && id.startsWith("_")) {
                            pathStrings.add(id);
                        }
                    }
                }
                // readShape is what creates currentShape, and its result decides how the children
                // are parsed.
                boolean shapeRead = readShape(element, child, pathShape);
                String entryName = idNames.get(currentShape.getObjectID());
                if (entryName != null) {
                    entryTable.put(entryName, currentShape);
                }
                // Line ends need the shape to exist already, so they are read after readShape.
                if (shapeType == 20) {
                    readLineEnds(element, child);
                }
                // For shapeType 75 and 19 without their own filled attribute, filled="f" on the
                // referenced shapetype is inherited. The aspect ratio is locked for both.
                if (shapeType == 75 || shapeType == 19) {
                    if (elementsById != null && filledValue == null) {
                        String type = element.attributeValue("type", true);
                        if (type != null && type.startsWith("#")) {
                            Element typeElement = elementsById.get(type.substring(1));
                            if (typeElement != null && "f".equalsIgnoreCase(typeElement.attributeValue("filled", true))) {
                                filled = "f";
                            }
                        }
                    }
                    currentShape.setLockRatio(1);
                }
                parseChildren(element, shapeRead);
                if (currentShape != null) {
                    loadGfxData(element, currentShape);
                    try {
                        // The stored presentation shadow element is applied once and then cleared,
                        // so the next shape does not reuse it.
                        if (docType == 2 && currentElement != null && !shadowApplied) {
                            applyShadow(currentElement, false);
                            currentElement = null;
                            shadowApplied = false;
                        }
                    } catch (Exception ex) {
                        FcShapeLayout.logException(ex);
                    }
                    int objectType = currentShape.getObjectType();
                    // These object types carry Picture data. A picture without a sheet is attached
                    // to document3.
                    if (objectType == 0 || objectType == 17 || objectType == 5 || objectType == 6 || objectType == 12) {
                        Picture picture = (Picture) currentShape.getDataByPointer();
                        if (picture.getISheet() == null) {
                            picture.setISheet(document3);
                        }
                    }
                    // A detached child image or rect outside a group is handed back before any
                    // document registration. The caller then decides where it goes.
                    if (!inGroup && child && detach
                            && (currentShape.getShapeType() == 75 || currentShape.getShapeType() == 1)) {
                        filled = null;
                        return currentShape;
                    }
                    if (docType == 2) {
                        shape.putObject(currentShape.getObjectID(), currentShape);
                    }
                    if (docType == 1) {
                        // Spreadsheet shapes join the grid's shape model only when a type is known
                        // and importMode is not 1. A non-zero controlId is mapped to the shape's
                        // column number, and the map is created on first use.
                        if (shapeType != -1 && importMode != 1) {
                            ((SSShapeObjectManager) grid.getShapeModel()).addObjectWithEdit(currentShape, false);
                            if (controlId != 0) {
                                if (controlMap == null) {
                                    controlMap = new IntObjectMap(11);
                                }
                                controlMap.put(controlId, currentShape.getColumnNumber());
                            }
                        }
                    } else if (docType == 2) {
                        if (slide != null) {
                            // A slide BACKGROUND becomes the slide fill. Its cell object is
                            // cleared unless the pointer is negative or Integer.MAX_VALUE.
                            if ("BACKGROUND".equalsIgnoreCase(name)) {
                                slide.setFill(currentShape.getFillAttLib());
                                int shapePointer = currentShape.getShapePointer();
                                if (shapePointer >= 0 && shapePointer != Integer.MAX_VALUE) {
                                    document3.modifyCellObject(26, shapePointer, null);
                                }
                            } else if (child) {
                                currentShape.setParent(slide);
                                currentShape.setApplicationType(2);
                                int cellObjectIndex = document3.setCellObject(49, currentShape);
                                currentShape.setColumnNumber(cellObjectIndex);
                                currentShape.setObjectID(cellObjectIndex);
                            } else {
                                // Top-level shapes are added to the slide, and on slides of model
                                // type 0 to 3 they are marked as template objects.
                                slide.addObject(currentShape);
                                if (currentShape != null) {
                                    int modelType = slide.getModelType();
                                    if (modelType == 0 || modelType == 3 || modelType == 1 || modelType == 2) {
                                        currentShape.setTemplateObj(true);
                                    }
                                }
                            }
                        }
                    } else if (docType == 3) {
                        // A text-document BACKGROUND drops its shape cell and stores its fill as a
                        // shared attribute on document4 instead.
                        if ("BACKGROUND".equalsIgnoreCase(name)) {
                            document3.delCellObject(26, currentShape.getShapePointer());
                            int attrsId = document3.getParent().getSharedAttrLib()
                                    .addAttr(268435467, document4.getAttrsID(), 61, currentShape.getFillAttLib());
                            document4.setAttrsID(attrsId);
                        } else {
                            // Watermark kind is chosen by id prefix.
                            String id = element.attributeValue("id", true);
                            if (id != null) {
                                if (id.startsWith("WordPictureWatermark")) {
                                    currentShape.setWaterMarkStringByPointer("picture");
                                } else if (id.startsWith("PowerPlusWaterMarkObject")) {
                                    currentShape.setWaterMarkStringByPointer("wordArt");
                                }
                            }
                            // The column is allocated before the object is stored at it. A
                            // top-level form control also gets a layer at that column.
                            int column = ElementUtil.getColumnCount(document3, 49);
                            ElementUtil.setObject(document4, document3, 49, column, currentShape);
                            currentShape.setColumnNumber(column);
                            currentShape.setApplicationType(1);
                            if (!child && formControl) {
                                ((WPShapeMediator) document4.getHandler(2)).addLayer(column);
                            }
                        }
                    }
                    // Everything except a background is registered by object ID and by name. Its
                    // spid is registered by column number.
                    if (!"BACKGROUND".equalsIgnoreCase(name)) {
                        int objectID = currentShape.getObjectID();
                        String id = element.attributeValue("id", true);
                        shape.putObject(objectID, currentShape);
                        shape.registerName(id, currentShape);
                        shape.linkColumn(currentShape.getColumnNumber(),
                                parseIndexSuffix(id, element.attributeValue("spid", true)));
                    }
                }
            }
            filled = null;
            // A shape with an anchor is also registered by id against its column number.
            if (hasAnchor) {
                String id = element.attributeValue("id");
                int columnNumber = currentShape.getColumnNumber();
                shape.registerColumn(id, columnNumber);
            }
            // Alternative text is set only when it is non-empty and a shape was built.
            String alt = element.attributeValue("alt", true);
            if (alt != null && alt.length() > 0) {
                if (currentShape != null) {
                    currentShape.setAlternativeText(alt);
                }
            }
            return currentShape;
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
            filled = null;
            return null;
        }
    }

    /**
     * Accepts digits, '-' and '.' one character at a time; it does not check where they appear.
     */
    private boolean isNumericChar(char c) {
        return c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7'
                || c == '8' || c == '9' || c == '-' || c == '.';
    }

    // Offsets and sizes are in EMUs (12700 per point).
    private void applyTransform(Element element, ShapeObject shape) {
        if (element == null) {
            return;
        }
        if ("xfrm".equalsIgnoreCase(element.getName())) {
            Element off = element.element("off");
            float x;
            float y;
            if (off != null) {
                // Offsets are parsed as int but extents as float. For example, 12700 EMUs is one
                // point, which becomes Units.scale.
                x = NumberUtil2.parseInt(off.attributeValue("x"), 0) * Units.scale / 12700.0F;
                y = NumberUtil2.parseInt(off.attributeValue("y"), 0) * Units.scale / 12700.0F;
            } else {
                x = 0.0F;
                y = 0.0F;
            }
            Element ext = element.element("ext");
            float width;
            float height;
            if (ext != null) {
                width = NumberUtil2.parseFloat(ext.attributeValue("cx"), 0.0F) * Units.scale / 12700.0F;
                height = NumberUtil2.parseFloat(ext.attributeValue("cy"), 0.0F) * Units.scale / 12700.0F;
            } else {
                width = 0.0F;
                height = 0.0F;
            }
            boolean flipH = NumberUtil2.parseInt(element.attributeValue("flipH"), 0) == 1;
            boolean flipV = NumberUtil2.parseInt(element.attributeValue("flipV"), 0) == 1;
            int rotation = NumberUtil2.parseInt(element.attributeValue("rot"), 0);
            // Rotation is in 60000ths of a degree, so 21600000 is a full turn. When exactly one
            // axis is flipped, the turning direction is mirrored. For example, rot 5400000 (90°)
            // with only flipH becomes 16200000, and setRotateAngle then gets 270.
            if (flipH ^ flipV) {
                rotation = 21600000 - rotation;
            }
            if (flipH) {
                shape.setHorizontalFlip(true);
            }
            if (flipV) {
                shape.setVerticalFlip(true);
            }
            shape.setRotateAngle(rotation / 60000.0F);
            // The end point is the start plus the extent, so a missing ext leaves a zero-size
            // shape at the offset.
            shape.setStartEnd(x, y, x + width, y + height, true);
        } else if ("twoCellAnchor".equalsIgnoreCase(element.getName())) {
            Element from = element.element("from");
            // Cell fields default to 0 when "from" or one of its children is absent. -1 is only
            // passed as the parse fallback for children that are present.
            int fromRow = 0;
            int fromColumn = 0;
            int fromRowOffset = 0;
            int fromColumnOffset = 0;
            if (from != null) {
                Element column = from.element("col");
                if (column != null) {
                    fromColumn = NumberUtil2.parseInt(column.getText(), -1);
                }
                Element columnOffset = from.element("colOff");
                if (columnOffset != null) {
                    fromColumnOffset = NumberUtil2.parseInt(columnOffset.getText(), -1);
                }
                Element row = from.element("row");
                if (row != null) {
                    fromRow = NumberUtil2.parseInt(row.getText(), -1);
                }
                Element rowOffset = from.element("rowOff");
                if (rowOffset != null) {
                    fromRowOffset = NumberUtil2.parseInt(rowOffset.getText(), -1);
                }
            }
            Element to = element.element("to");
            int toRow = 0;
            int toColumn = 0;
            int toRowOffset = 0;
            int toColumnOffset = 0;
            if (to != null) {
                Element column = to.element("col");
                if (column != null) {
                    toColumn = NumberUtil2.parseInt(column.getText(), -1);
                }
                Element columnOffset = to.element("colOff");
                if (columnOffset != null) {
                    toColumnOffset = NumberUtil2.parseInt(columnOffset.getText(), -1);
                }
                Element row = to.element("row");
                if (row != null) {
                    toRow = NumberUtil2.parseInt(row.getText(), -1);
                }
                Element rowOffset = to.element("rowOff");
                if (rowOffset != null) {
                    toRowOffset = NumberUtil2.parseInt(rowOffset.getText(), -1);
                }
            }
            float width = shape.getWidth();
            float height = shape.getHeight();
            // A zero-width shape that starts and ends in the same column gets its end offset
            // copied from its start offset, so it stays zero-width whatever "to" says. Rows are
            // handled the same way for height.
            if (width == 0.0F && fromColumn == toColumn) {
                toColumnOffset = fromColumnOffset;
            }
            if (height == 0.0F && fromRow == toRow) {
                toRowOffset = fromRowOffset;
            }
            shape.setStartRow(fromRow);
            shape.setStartColumn(fromColumn);
            shape.setStartCellHorScale(fromColumnOffset / 12700.0F * Units.scale);
            shape.setStartCellVerScale(fromRowOffset / 12700.0F * Units.scale);
            shape.setEndRow(toRow);
            shape.setEndColumn(toColumn);
            shape.setEndCellHorScale(toColumnOffset / 12700.0F * Units.scale);
            shape.setEndCellVerScale(toRowOffset / 12700.0F * Units.scale);
        } else if ("oneCellAnchor".equalsIgnoreCase(element.getName())) {
            Element from = element.element("from");
            int fromRow = 0;
            int fromColumn = 0;
            int fromRowOffset = 0;
            int fromColumnOffset = 0;
            if (from != null) {
                Element column = from.element("col");
                if (column != null) {
                    fromColumn = NumberUtil2.parseInt(column.getText(), -1);
                }
                Element columnOffset = from.element("colOff");
                if (columnOffset != null) {
                    fromColumnOffset = NumberUtil2.parseInt(columnOffset.getText(), -1);
                }
                Element row = from.element("row");
                if (row != null) {
                    fromRow = NumberUtil2.parseInt(row.getText(), -1);
                }
                Element rowOffset = from.element("rowOff");
                if (rowOffset != null) {
                    fromRowOffset = NumberUtil2.parseInt(rowOffset.getText(), -1);
                }
            }
            Element ext = element.element("ext");
            float width2 = 0.0F;
            float height2 = 0.0F;
            if (ext != null) {
                width2 = NumberUtil2.parseInt(ext.attributeValue("cx"), -1) / 12700.0F * Units.scale;
                height2 = NumberUtil2.parseInt(ext.attributeValue("cy"), -1) / 12700.0F * Units.scale;
            }
            shape.setStartRow(fromRow);
            shape.setStartColumn(fromColumn);
            shape.setStartCellHorScale(fromColumnOffset / 12700.0F * Units.scale);
            shape.setStartCellVerScale(fromRowOffset / 12700.0F * Units.scale);
            // oneCellAnchor has no end cell, so end row and column are set to -100 and the size
            // comes from ext instead. For example, cx 25400 gives 2 × Units.scale.
            shape.setEndRow(-100);
            shape.setEndColumn(-100);
            shape.setSize(width2, height2);
        }
    }

    protected boolean forceVisible;

    protected String label;

    protected float borderWidth;

    protected boolean borderShadow;

    private boolean flipHorizontal;

    protected IntObjectMap document2;

    private HtmlImportContext importContext;

    public static boolean isShapeTag( String name , boolean supportFormControl ) {
        // Names match without regard to case. Form controls count only when supportFormControl is
        // set.
        return ( "SHAPE".equalsIgnoreCase( name ) || "SHAPETYPE".equalsIgnoreCase( name ) ||
                "GROUP".equalsIgnoreCase( name ) || "RECT".equalsIgnoreCase( name ) ||
                "ROUNDRECT".equalsIgnoreCase( name ) || "LINE".equalsIgnoreCase( name ) ||
                "POLYLINE".equalsIgnoreCase( name ) || "OVAL".equalsIgnoreCase( name ) ||
                "IMAGE".equalsIgnoreCase( name ) || "CURVE".equalsIgnoreCase( name ) ||
                "ARC".equalsIgnoreCase( name ) || "BACKGROUND".equalsIgnoreCase( name ) ) ||
                ( supportFormControl && isFormControl( name ) );
    }

    // 解析子节点
    private void parseChildren( Element node , boolean textBox ) {
        List content = node.content();
        int m = 0;
        if( content != null ) {
            int size = content.size();
            for( int i = 0; i < size; i++ ) {
                Node child = ( Node ) content.get( i );
                String name = child.getName();
                // Children without a name, such as text content, are skipped.
                if( name == null )
                    continue;
                if( "CALLOUT".equalsIgnoreCase( name ) && docType == 3
                        && ShapeAttributeUtils.isConnector( shapeType , false ,
                        false ) ) {
                    // Each child is handled in its own try, so one bad child does not stop the
                    // rest from being parsed.
                    try {
                        applyCalloutFormat( ( Element ) child );
                    }
                    catch( Exception ex ) {
                        FcShapeLayout.logException( ex );
                    }
                }
                else if( "EXTRUSION".equalsIgnoreCase( name ) ) {
                    try {
                        applyThreeD( ( Element ) child );
                    }
                    catch( Exception ex ) {
                        FcShapeLayout.logException( ex );
                    }
                }
                else if( "FILL".equalsIgnoreCase( name ) ) {
                    try {
                        SharedAttrLib shareAtrr = document3.getParent().getSharedAttrLib();
                        int fillAttLib, fillAttRow;
                        fillAttLib = currentShape.getFillAttLib();
                        fillAttRow = currentShape.getFillAttRow();
                        // "filled" and "stroked" are read from the parent shape element, not from
                        // the child being parsed.
                        String fillFlag = node.attributeValue( "filled" , true ); // 判断是否对填充处理
                        // For text boxes read with sourceType 5 or 6, the fill changes only when filled
                        // is exactly "t" or "f". Any other value leaves it untouched.
                        if( ( sourceType == 5 || sourceType == 6 ) && textBox ) { // 文本框
                            if( "t".equalsIgnoreCase( fillFlag ) ) // 有填充
                                currentShape.setFillAttLib( buildFill( importContext , fillAttLib , fillAttRow , shareAtrr , ( Element ) child , docType , 0 , slide ) );
                            else if( "f".equalsIgnoreCase( fillFlag ) ) { // 无填充
                                fillAttLib = FillPaintKit.setFillOn( shareAtrr , fillAttRow , fillAttLib , false );
                                currentShape.setFillAttLib( fillAttLib );
                            }
                        }
                        else if( !"BACKGROUND".equalsIgnoreCase( node.getName() ) )
                            currentShape.setFillAttLib( buildFill( importContext , fillAttLib , fillAttRow , shareAtrr , ( Element ) child , docType , 0 , slide ) );
                        else {
                            // A FILL under BACKGROUND uses mode 1 for docType 3 and mode 2
                            // otherwise. Fills under other parents use mode 0.
                            currentShape.setFillAttLib( buildFill( importContext , fillAttLib , fillAttRow , shareAtrr , ( Element ) child , docType , ( docType == 3 ) ? 1 : 2 , slide ) );
                        }
                    }
                    catch( Exception ex ) {
                        // 填充解析失败时忽略，仍视为已处理填充
                    }
                    // m is set even when the fill above threw, so any FILL child, parsed or not,
                    // stops the default fill rules at the end of this method from running.
                    m = 1;
                }
                else if( "IMAGEDATA".equalsIgnoreCase( name ) ) {
                    try {
                        readPicture( ( Element ) child );
                    }
                    catch( Exception ex ) {
                        FcShapeLayout.logException( ex );
                    }
                }
                else if( "LOCK".equalsIgnoreCase( name ) ) {
                    try {
                        readAspectRatio( ( Element ) child );
                    }
                    catch( Exception ex ) {
                        FcShapeLayout.logException( ex );
                    }
                }
                else if( "INK".equalsIgnoreCase( name ) ) { // 类型是墨迹，但标签下面是Line对象
                    String inkFlag = ( ( Element ) child ).attributeValue( "annotation" , true );
                    // The Line cast depends on the object type 1 and shape type 0 checks before
                    // it.
                    if( "t".equalsIgnoreCase( inkFlag ) &&
                            currentShape.getObjectType() == 1 &&
                            currentShape.getShapeType() == 0 )
                        ( ( Line ) currentShape.getShapeByPointer() ).setIsInkMark( true );
                }
                else if( "SHADOW".equalsIgnoreCase( name ) ) {
                    // For docType 2 only the last SHADOW child is kept, and it is applied later
                    // from currentElement.
                    if( docType == 2 ) // 先保存节点，稍后再解析
                        currentElement = ( Element ) child;
                    else {
                        try {
                            applyShadow( ( Element ) child , false );
                        }
                        catch( Exception ex ) {
                            FcShapeLayout.logException( ex );
                        }
                    }
                }
                else if( "STROKE".equalsIgnoreCase( name ) ) {
                    try {
                        applyLineStyle( ( Element ) child , node.attributeValue( "stroked" , true ) );
                    }
                    catch( Exception ex ) {
                        FcShapeLayout.logException( ex );
                    }
                }
                else if( "TEXTBOX".equalsIgnoreCase( name ) ) {
                    try {
                        applyTextBoxStyle( ( Element ) child , textBox );
                    }
                    catch( Exception ex ) {
                        FcShapeLayout.logException( ex );
                    }
                }
                else if( "TEXTPATH".equalsIgnoreCase( name ) && !"SHAPETYPE".equalsIgnoreCase( node.getName() ) ) { // 艺术字形状
                    try {
                        applyWordArtStyle( ( Element ) child );
                    }
                    catch( Exception ex ) {
                        FcShapeLayout.logException( ex );
                    }
                }
                else if( docType == 3 ) {
                    if( "WRAP".equalsIgnoreCase( name ) ) {
                        Element wrap = ( Element ) child;
                        String type = wrap.attributeValue( "type" , true );
                        if( "square".equalsIgnoreCase( type ) ) {
                            currentShape.setLayoutType( ( byte ) 0 ); // 设置文本环绕方式为四环绕
                        }
                        else if( "through".equalsIgnoreCase( type ) ) {
                            currentShape.setLayoutType( ( byte ) 2 ); // 穿越
                        }
                        else if( "topAndBottom".equalsIgnoreCase( type ) ) {
                            currentShape.setLayoutType( ( byte ) 3 ); // 上下
                        }
                        else if( "none".equalsIgnoreCase( type ) ) {// 没有
                            currentShape.setLayoutType( ( byte ) 6 ); // 嵌入
                        }
                        else if( "tight".equalsIgnoreCase( type ) ) {// 紧密
                            currentShape.setLayoutType( ( byte ) 1 );
                        }
                        // When WRAP is present, a missing or unknown side resets the text wrap
                        // type to 0. An unknown type leaves the layout type as it was.
                        String textSide = wrap.attributeValue( "side" , true );
                        if( "left".equalsIgnoreCase( textSide ) ) {
                            currentShape.setWrapTextType( ( byte ) 1 );
                        }
                        else if( "right".equalsIgnoreCase( textSide ) ) {
                            currentShape.setWrapTextType( ( byte ) 2 );
                        }
                        else if( "largest".equalsIgnoreCase( textSide ) ) {
                            currentShape.setWrapTextType( ( byte ) 3 );
                        }
                        else
                            currentShape.setWrapTextType( ( byte ) 0 );
                    }
                    else
                    if( "anchorlock".equalsIgnoreCase( name ) ) {
                        currentShape.setAnchorLock( true );
                    }

                    else // BORDERTOP标签解析
                    if( "BORDERTOP".equalsIgnoreCase( name ) ) {
                        forceVisible = true;
                        Element br = ( Element ) child;
                        label = br.attributeValue( "type" , true );
                        // The width defaults to 12 and is divided by 8, so a missing width gives
                        // 1.5 and "16" gives 2.0.
                        borderWidth =
                                HtmlUtils.parseNumber( br.attributeValue( "width" , true ) , 12.0F ) / 8.0F;
                        String shadow = br.attributeValue( "shadow" , true );
                        // borderShadow is only ever set to true here and is never cleared.
                        if( "t".equalsIgnoreCase( shadow ) )
                            borderShadow = true;
                    }
                }
                else if( docType == 1 ) {
                    if( "ClientData".equalsIgnoreCase( name ) ) {
                        parseObjectAnchor( ( Element ) child );
                    }
                }
                else if( docType == 2 ) {
                    if( "PLACEHOLDER".equalsIgnoreCase( name ) ) { // 占位符
                        try {
                            parsePlaceholderType( ( Element ) child , false );
                        }
                        catch( Exception ex ) {
                            FcShapeLayout.logException( ex );
                        }
                    }
                    else if( "ANIMATION".equalsIgnoreCase( name ) ) { // 动画解析
                        try {
                            // The shape is registered under its object ID before the animation is
                            // read, so readAnimation can resolve that ID.
                            shape.putShape( currentShape.getObjectID() , currentShape );
                            readAnimation( ( Element ) child , currentShape.getObjectID() );
                        }
                        catch( Exception ex ) {
                            FcShapeLayout.logException( ex );
                        }
                    }
                    else if( "ONMOUSECLICK".equalsIgnoreCase( name ) ) { // 超链接，鼠标点击解析
                        try {
                            // Index 0 with true marks a click action, and index 1 with false marks
                            // a mouse-over action. Both keep the parent's href.
                            ActionInfo actionInfo = context.buildActionInfo( ( Element ) child , 0 ,
                                    node.attributeValue( "href" , true ) );
                            if( actionInfo != null ) {
                                setActionInfo( true , actionInfo );
                            }
                        }
                        catch( Exception ex ) {
                            FcShapeLayout.logException( ex );
                        }
                    }
                    else if( "ONMOUSEMOVE".equalsIgnoreCase( name ) ) { // 超链接，鼠标移入解析
                        try {
                            // Unlike ONMOUSECLICK, this branch checks for an element node before
                            // casting.
                            if( child.getNodeType() == Node.ELEMENT_NODE ) {
                                ActionInfo actionInfo = context.buildActionInfo( ( Element ) child , 1 ,
                                        node.attributeValue( "href" , true ) );
                                if( actionInfo != null ) {
                                    setActionInfo( false , actionInfo );
                                }
                            }
                        }
                        catch( Exception ex ) {
                            FcShapeLayout.logException( ex );
                        }
                    }
                }
            }
        }
        // These rules only run when no FILL child was seen. They derive the fill from the shape's
        // filled and fillColor (readShapeElement; filled may come from the referenced SHAPETYPE).
        if( m == 0 ) {
            if( currentShape.getObjectType() == 0 ) {
                if( "t".equalsIgnoreCase( filled ) ) { // 默认填充
                    // For object type 0, filled "t" with a null or empty color turns the fill off,
                    // while the branch for other object types uses white for a null color.
                    if( fillColor == null || fillColor.length() == 0 ) { // 无对应的颜色
                        currentShape.setFillAttLib( FillPaintKit.setFillOn( shape.getAttrLib() , currentShape.getFillAttRow() , currentShape.getFillAttLib() , false ) );
                    }
                    else {
                        // An unparsable color falls back to white.
                        Color bc = parseColorOrDefault( fillColor , Color.WHITE );
                        currentShape.setFillAttLib( FillPaintKit.setSolidColor( shape.getAttrLib() , currentShape.getFillAttRow() , currentShape.getFillAttLib() , bc ) ); // 颜色，默认白色
                    }
                }
                else { // 默认无填充
                    currentShape.setFillAttLib( FillPaintKit.setFillOn( shape.getAttrLib() , currentShape.getFillAttRow() , currentShape.getFillAttLib() , false ) );
                }
            }
            else {
                // Line objects without filled "t" always end up with no fill.
                if( "t".equalsIgnoreCase( filled ) || !FcShapeLayout.isLineObject( currentShape ) ) {
                    // A text box with filled "t" and no color falls through to the return below,
                    // so its existing fill is kept instead of being set to white.
                    if( "t".equalsIgnoreCase( filled ) && fillColor == null && !textBox ) { // 有填充但无对应的颜色
                        currentShape.setFillAttLib( FillPaintKit.setSolidColor( shape.getAttrLib() , currentShape.getFillAttRow() , currentShape.getFillAttLib() , Color.WHITE ) ); // 颜色，白色
                    }
                    else if( "t".equalsIgnoreCase( filled ) && fillColor != null && fillColor.length() != 0 ) { // 填充，有默认的颜色
                        Color bc = parseColorOrDefault( fillColor , Color.WHITE );
                        // The color index is looked up only for docType 2. Other types pass -1.
                        int index = this.docType == 2 ? parseColorIndex( slide , fillColor ) : -1 ;
                        currentShape.setFillAttLib( FillPaintKit.setSolidFill( shape.getAttrLib() , currentShape.getFillAttRow() , -1 , false , index , bc , 0 ) );
                    }
                    else if( !"f".equalsIgnoreCase( filled ) ) // 既不是 t 也不是 f 时不修改
                        return;
                    else { // 默认无填充
                        int fillAttLib = FillPaintKit.setFillOn( shape.getAttrLib() ,
                                currentShape.getFillAttRow() ,
                                currentShape.getFillAttLib() , false );
                        currentShape.setFillAttLib( fillAttLib );
                    }
                }
                else { // 对于直线形状为无填充
                    currentShape.setFillAttLib( FillPaintKit.setFillOn( shape.getAttrLib() , currentShape.getFillAttRow() , currentShape.getFillAttLib() , false ) );
                }
            }
        }
    }


    /**
     * True for kinds 14, 16 and 18 only.
     */
    public final static boolean isTextKind( int kind ) {
        return kind == 14 ||
                kind == 16 ||
                kind == 18;
    }

    /**
     * 解析类型属性
     *
     * @param node 节点
     * @param defaultType 类型
     * @return 是否解析出图形类型
     */
    private boolean resolveShapeType( String node , String defaultType ) {
        String type = defaultType; // 图形类型，转为数字型
        if( type == null ) {
            // 取最后一个 t 之后的编号作为图形类型
            if( node != null && node.lastIndexOf( 't' ) != -1 ) {
                type = node.substring( node.lastIndexOf( 't' ) + 1 );
                // The value is remapped only on this path: 24 becomes 136 and 18 becomes 59. Types
                // from defaultType or from an "spt" attribute are kept as given. This path returns
                // true even when the suffix is not a number.
                shapeType = NumberUtil2.toInt( type , shapeType );
                if( shapeType == 24 ) {
                    shapeType = 136;
                }
                else if( shapeType == 18 ) {
                    shapeType = 59;
                }
                return true;
            }

            if( node != null && node.startsWith( "#" ) ) { // #mysptypeid
                if( elementsById == null )
                    return false;
                Element id = elementsById.get( node.substring( 1 ) ); // 映射
                if( id != null ) {
                    type = id.attributeValue( "spt" , true );
                    if( type == null )
                        return false;
                }
                else
                    return false;
            }
            else
                return false;
        }
        shapeType = NumberUtil2.toInt( type , shapeType );
        return true;
    }

    // 登记ShapeType
    private void registerElement( Element node ) {
        List content = node.content();
        if( content != null ) {
            int size = content.size();
            for( int i = 0; i < size; i++ ) {
                Node child = ( Node ) content.get( i );
                if( "PATH".equalsIgnoreCase( child.getName() ) ) { // 此内容下的子体PATH
                    String id = ( ( Element ) child ).attributeValue( "fillok" , true );
                    if( id != null )
                        filled = id;
                }
            }
        }
        // The node's own "filled" is read after the PATH children, so it wins over any "fillok".
        // Among PATH children, the last one with "fillok" wins.
        String id = node.attributeValue( "filled" , true );
        if( id != null )
            filled = id;
        if( elementsById == null )
            elementsById = new HashMap< String, Element >( 1 );
        // The id may be null, which HashMap accepts as a key. A later SHAPETYPE with the same id
        // replaces the earlier one.
        elementsById.put( node.attributeValue( "id" , true ) , node );
    }


    // 追加一个路径数值，参数凑齐后生成对应的路径段
    private void appendPathSegment( StringBuffer token , int minCount , String commandType ,
                                    ArrayList< String > tokens , com.android.java.awt.geom.GeneralPath path ,
                                    ArrayList< float[] > buffer , boolean flag ) {
        // An empty token counts as 0, so ",5" yields the values 0 and 5.
        if( token.length() == 0 ) // 0,补充
            token.append( '0' );
        tokens.add( token.toString() );
        // Values build up in tokens until a full group is present. Only then is a segment added
        // and its values consumed, so the next group starts at index 0.
        if( tokens.size() >= minCount ) {
            int x, y, x1, y1, x2, y2, x3, y3;
            float offset[]; // 路径偏移量
            if( "moveto".equalsIgnoreCase( commandType ) || "rmoveto".equalsIgnoreCase( commandType ) ) {
                x = NumberUtil2.toInt( tokens.get( 0 ) , 0 );
                y = NumberUtil2.toInt( tokens.get( 1 ) , 0 );
                if( "rmoveto".equalsIgnoreCase( commandType ) ) { //参数为相对位置，需要基于当前路径偏移量计算绝对位置
                    // Relative commands need at least one point already in buffer, which holds
                    // only the end point of each segment. An empty buffer makes get(-1) throw.
                    offset = buffer.get( buffer.size() - 1 );
                    // Compound assignment truncates the float sum back to int. The offsets stored
                    // here come from ints, so they are whole anyway: 3 plus an offset of 7 gives
                    // 10.
                    x += offset[ 0 ];
                    y += offset[ 1 ];
                }
                path.moveTo( x , y );
                buffer.add( new float[]{ x , y } );
                removePairAt( tokens , 0 );
            }
            else if( "lineto".equalsIgnoreCase( commandType ) || "rlineto".equalsIgnoreCase( commandType ) ) {
                x = NumberUtil2.toInt( tokens.get( 0 ) , 0 );
                y = NumberUtil2.toInt( tokens.get( 1 ) , 0 );
                if( "rlineto".equalsIgnoreCase( commandType ) ) { //参数为相对位置，需要基于当前路径偏移量计算绝对位置
                    offset = buffer.get( buffer.size() - 1 );
                    x += offset[ 0 ];
                    y += offset[ 1 ];
                }
                path.lineTo( x , y );
                buffer.add( new float[]{ x , y } );
                removePairAt( tokens , 0 );
            }
            else if( "curveto".equalsIgnoreCase( commandType ) || "rcurveto".equalsIgnoreCase( commandType ) ) {
                x1 = NumberUtil2.toInt( tokens.get( 0 ) , 0 );
                y1 = NumberUtil2.toInt( tokens.get( 1 ) , 0 );
                x2 = NumberUtil2.toInt( tokens.get( 2 ) , 0 );
                y2 = NumberUtil2.toInt( tokens.get( 3 ) , 0 );
                x3 = NumberUtil2.toInt( tokens.get( 4 ) , 0 );
                y3 = NumberUtil2.toInt( tokens.get( 5 ) , 0 );
                if( "rcurveto".equalsIgnoreCase( commandType ) ) { //参数为相对位置，需要基于当前路径偏移量计算绝对位置
                    // All three points of a relative curve are offset by the same previous end
                    // point, not chained one after another.
                    offset = buffer.get( buffer.size() - 1 );
                    x1 += offset[ 0 ];
                    y1 += offset[ 1 ];
                    x2 += offset[ 0 ];
                    y2 += offset[ 1 ];
                    x3 += offset[ 0 ];
                    y3 += offset[ 1 ];
                }

                path.curveTo( x1 , y1 , x2 , y2 , x3 , y3 );
                buffer.add( new float[]{ x3 , y3 } );
                removeThreeAt( tokens , 0 );
            }
        }
        // The path is closed whenever flag is set, even if no segment was produced by this call.
        if( flag )
            path.closePath();
        // The token is always cleared so the next value starts empty.
        token.setLength( 0 );
    }

    // 动画的持续时间只对应0.5、1、2、3、5秒五种速度选项
    private void parseAnimationTiming( Element node , AnimationInfo ai ) {
        String speed = node.attributeValue( "dur" , false ); // 动画的持续时间属性
        float time = HtmlUtils.parseNumber( speed , 0 );
        ai.setPlayTime( time );
        int customSpeed = -1; // 自定义时间
        // Only exact durations map to a speed option. For example 1.5 keeps -1, and the raw time
        // is still stored as the play time.
        if( time == 5 ) // 很慢
            customSpeed = 0;
        else if( time == 3 ) // 较慢
            customSpeed = 1;
        else if( time == 2 ) // 正常
            customSpeed = 2;
        else if( time == 1 ) // 较快
            customSpeed = 3;
        else if( time == 0.5 ) // 很快
            customSpeed = 4;
        ai.setSpeed( customSpeed );
    }

    private void flushPathNumber( StringBuffer seg , IntList path ) {
        String d = seg.toString();
        // An empty segment is stored as 0, and the buffer is cleared for the next number.
        if( d.length() == 0 ) // 0,补充
            d = "0";
        path.add( NumberUtil2.toInt( d , 0 ) );
        seg.setLength( 0 );
    }

	private boolean flipVertical;

	
	/**
	 * If docType is 2 and forcedash="f" is the element's only attribute, nothing is changed.
	 */
	private void applyLineStyle(Element lineElement, String definedValue) {
	        // 检查是否需要跳过处理
	        if (docType == 2 && "f".equalsIgnoreCase(lineElement.attributeValue("forcedash", true)) && lineElement.attributes().size() == 1) {
	            return;
	        }

	        // 获取属性库和当前属性值
	        SharedAttrLib attributeLibrary = shape.getSharedAttrLib();
	        int fillAttRow = currentShape.getFillAttRow();
	        int currentLineOtherLib = currentShape.getLineOtherLib();
	        
	        // 获取各种属性值
	        String isLineEnabled = lineElement.attributeValue("on", true);
	        String dashStyleValue = lineElement.attributeValue("dashstyle", true);
	        String lineWidthValue = lineElement.attributeValue("linestyle", true);
	        String colorValue = lineElement.attributeValue("color", true);
	        String opacityValue = lineElement.attributeValue("opacity", true);
	        String weightValue = lineElement.attributeValue("weight", true);
	        String endCapValue = lineElement.attributeValue("endcap", true);
	        boolean halfOpacity = "32768f".equalsIgnoreCase(lineElement.attributeValue("opacity", true));
	        String pictureSrc = lineElement.attributeValue("src", true);

	        // 检查是否启用线条
	        if ("f".equalsIgnoreCase(isLineEnabled)) {
	            // 禁用线条并设置
	            currentShape.setLineOtherLib(FillPaintKit.setFillOn(attributeLibrary, fillAttRow, currentLineOtherLib, false));
	            return;
	        } else if ("f".equalsIgnoreCase(definedValue) && !"t".equalsIgnoreCase(isLineEnabled)) {
	            // 如果线条未启用且定义值无效，直接返回
	            return;
	        }

	        // 获取线条属性库和属性行
	        int currentAttLib = currentShape.getLineAttLib();
	        int lineAttRow = currentShape.getLineAttRow();

	        // 处理虚线样式
	        if (dashStyleValue != null) {
	            currentAttLib = BorderAttrHelper.setStyle(attributeLibrary, lineAttRow, currentAttLib,
	                    parseLineDashStyle(dashStyleValue, endCapValue));
	        }

	        // 处理复合线型
	        if (lineWidthValue != null) {
	            // Unknown linestyle names fall back to 0. thinThick maps to 3 and thickThin to 2,
	            // which is not the order they are tested in.
	            int lineWidthType = 0; // 默认单线
	            if (lineWidthValue.equalsIgnoreCase("thinThin")) {
	                lineWidthType = 1; // 细线-细线
	            } else if (lineWidthValue.equalsIgnoreCase("thinThick")) {
	                lineWidthType = 3; // 细线-粗线
	            } else if (lineWidthValue.equalsIgnoreCase("thickThin")) {
	                lineWidthType = 2; // 粗线-细线
	            } else if (lineWidthValue.equalsIgnoreCase("thickBetweenThin")) {
	                lineWidthType = 4; // 粗线-细线-粗线
	            }
	            currentAttLib = BorderAttrHelper.setWidth(attributeLibrary, lineAttRow, currentAttLib, lineWidthType);
	        }

	        // 获取当前线条颜色，缺省为黑色
	        Color currentColor = FillPaintKit.getFillColor(attributeLibrary, fillAttRow, currentLineOtherLib);
	        Color defaultColor = Color.BLACK;
	        if (currentColor == null) {
	            currentColor = defaultColor;
	        }

	        // 解析并设置颜色
	        if (colorValue != null) {
	            currentColor = parseColorOrDefault(colorValue, currentColor);
	            currentLineOtherLib = FillPaintKit.setSolidColor(attributeLibrary, fillAttRow, currentLineOtherLib,
	                    currentColor);
	        }

	        // 解析并设置透明度
	        if (HtmlUtils.isNotEmpty(opacityValue)) {
	            int opacityPercentage = FcShapeLayout.scaleToPercent(NumberUtil2.parseFloat(opacityValue, 0.0F));
	            // After scaling, only 1 to 100 percent is applied. Zero, negative or larger
	            // results leave the stored transparency unchanged.
	            if (opacityPercentage > 0 && opacityPercentage <= 100) {
	                currentLineOtherLib = FillPaintKit.setTransparency(attributeLibrary, fillAttRow, currentLineOtherLib, opacityPercentage);
	            }
	        }

	        // 解析并设置线宽
	        if (weightValue != null) {
	            currentAttLib = BorderAttrHelper.setRadius(attributeLibrary, lineAttRow, currentAttLib,
	                    HtmlUtils.parseCssLength(weightValue));
	        }

	        // 根据末端样式调整属性
	        if ("square".equalsIgnoreCase(endCapValue)) {
	            currentAttLib = BorderAttrHelper.setSide(attributeLibrary, lineAttRow, currentAttLib, 2);
	        }
	        // The line attribute is committed here, before the arrows. Colour, transparency and
	        // pattern collect in currentLineOtherLib, which is written to the shape only at the
	        // very end.
	        currentShape.setLineAttLib(currentAttLib);

	        // 处理透明度
	        if (halfOpacity) {
	            currentLineOtherLib = FillPaintKit.setTransparency(attributeLibrary, fillAttRow, currentLineOtherLib, 50);
	        }

	        // 设置箭头样式和大小
	        BaseShape shapeObject = currentShape.getShapeByPointer();
	        String startArrowStyle = lineElement.attributeValue("startarrow", true);
	        if (startArrowStyle != null) {
	            shapeObject.setBeginArrowStyle(parseTransitionType(startArrowStyle, true));
	            shapeObject.setBeginArrowSize(parseTurnMode(lineElement.attributeValue("startarrowwidth", true), 
	                    lineElement.attributeValue("startarrowlength", true)));
	        }

	        String endArrowStyle = lineElement.attributeValue("endarrow", true);
	        if (endArrowStyle != null) {
	            shapeObject.setEndArrowStyle(parseTransitionType(endArrowStyle, false));
	            shapeObject.setEndArrowSize(parseTurnMode(lineElement.attributeValue("endarrowwidth", true), 
	                    lineElement.attributeValue("endarrowlength", true)));
	        }

	        // 处理图案填充
	        String fillType = lineElement.attributeValue("filltype", true);
	        // A pattern needs both filltype="pattern" and a src. If color2 is missing or fails to
	        // parse, the background is white.
	        if ("pattern".equalsIgnoreCase(fillType) && pictureSrc != null) {
	            Color patternColor = HtmlUtils.parseColor(lineElement.attributeValue("color2", true));
	            if (patternColor == null) {
	                patternColor = Color.WHITE;
	            }

	            int patternId = -1;
	            try {
	                String resourcePath = null;
	                // Resolution order is the context base URL when useBaseUrl is set, then the
	                // resource resolver when enabledFlag is set, otherwise basePath.
	                if (importContext != null) {
	                    if (importContext.useSourceBase) {
	                        URL sourceUrl = HtmlUtils.resolveUrl(importContext.remoteBaseUrl, pictureSrc, importContext.urlContext);
	                        resourcePath = sourceUrl.getPath();
	                    } else if (enabledFlag) {
	                        resourcePath = importContext.getResourceResolver().getFilePath(pictureSrc);
	                    } else {
	                        URL sourceUrl = HtmlUtils.resolveUrl(basePath, pictureSrc, importContext.urlContext);
	                        resourcePath = sourceUrl.getPath();
	                    }
	                } else {
	                    URL sourceUrl = HtmlUtils.resolveUrl(basePath, pictureSrc, importContext.urlContext);
	                    resourcePath = sourceUrl.getPath();
	                }
	                // 解析并设置图片路径
	                resourcePath = BitFlags.normalizePath(resourcePath);
	                resourcePath = ImageKit.getFormatPath(resourcePath);
	                // 检测图片格式并分配ID
	                patternId = detectShapeType(resourcePath);
	            } catch (Exception ex) {
	                FcShapeLayout.logException(ex);
	            }

	            // 如果找到图案ID，设置填充图案
	            if (patternId != -1) {
	                // The line colour is the pattern foreground and color2 is the background.
	                currentLineOtherLib = FillPaintKit.setPatternFill(attributeLibrary, fillAttRow, currentLineOtherLib, patternId, -1,
	                        currentColor, -1, patternColor, 0);
	            }
	        }

	        // 更新当前形状的线条属性
	        currentShape.setLineOtherLib(currentLineOtherLib);
	    

	}

	
	/**
	 * Builds one AnimationInfo from the element: sound, delay in milliseconds turned into seconds
	 * (1500 becomes 1.5), dim colour, after-build effect, level, effect and direction. It is then
	 * stored in the context map.
	 */
	private void readAnimation(Element element, int animationIndex) {
        // 创建动画信息对象
        AnimationInfo animationInfo = new AnimationInfo(document3);

        // 处理声音元素
        Element soundElement = (Element) HtmlUtils.findChildNode(element, "SOUND");
        if (soundElement != null) {
            String soundHref = soundElement.attributeValue("href", true);
            // 如果声音元素存在且有href属性，处理声音文件路径
            if (soundHref != null) {
                String soundPath = BitFlags.normalizePath(soundHref);
                try {
                    // 处理声音文件路径
                    if (importContext != null) {
                        if (importContext.useSourceBase) {
                            URL soundUrl = HtmlUtils.resolveUrl(importContext.remoteBaseUrl, soundPath, importContext.urlContext);
                            soundPath = soundUrl.getPath();
                        } else if (enabledFlag) {
                            soundPath = importContext.getResourceResolver().getFilePath(soundPath);
                        } else {
                            URL soundUrl = HtmlUtils.resolveUrl(basePath, soundPath, importContext.urlContext);
                            soundPath = soundUrl.getPath();
                        }
                    } else {
                        URL soundUrl = HtmlUtils.resolveUrl(basePath, soundPath, importContext.urlContext);
                        soundPath = soundUrl.getPath();
                    }
                    // 格式化声音文件路径
                    soundPath = ImageKit.getFormatPath(soundPath);
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
                // 如果处理后的路径不为null，添加到动画信息中
                if (soundPath != null) {
                    context.otherSoundPaths = ShapeKindCheck.addSoundPath(animationInfo, soundPath, context.otherSoundPaths);
                }
            } else {
                // 如果声音元素没有href属性，设置声音索引为0
                animationInfo.setSoundIndex(0);
            }
        }

        // 设置动画播放延迟时间
        animationInfo.setPlayDelay(HtmlUtils.parseNumber(element.attributeValue("delay", true), 0.0f) / 1000.0f);

        // 处理颜色变暗属性
        String dimColor = element.attributeValue("dimcolor", true);
        // Scheme names select after-play effect 0 with colour indices 0 to 7. Any other value is
        // read as comma-separated red, green and blue, so "255,0,0" gives effect 1, index -1 and
        // pure red.
        if (dimColor != null) {
            // 根据不同的颜色值设置相应的颜色效果
            if ("schemeBackground".equalsIgnoreCase(dimColor)) {
                animationInfo.setEffectAfterPlay((byte) 0);
                animationInfo.setAfterPlayColorIndex(0);
            } else if ("schemeText".equalsIgnoreCase(dimColor)) {
                animationInfo.setEffectAfterPlay((byte) 0);
                animationInfo.setAfterPlayColorIndex(1);
            } else if ("schemeShadow".equalsIgnoreCase(dimColor)) {
                animationInfo.setEffectAfterPlay((byte) 0);
                animationInfo.setAfterPlayColorIndex(2);
            } else if ("schemeTitle".equalsIgnoreCase(dimColor)) {
                animationInfo.setEffectAfterPlay((byte) 0);
                animationInfo.setAfterPlayColorIndex(3);
            } else if ("schemeFill".equalsIgnoreCase(dimColor)) {
                animationInfo.setEffectAfterPlay((byte) 0);
                animationInfo.setAfterPlayColorIndex(4);
            } else if ("schemeAccent".equalsIgnoreCase(dimColor)) {
                animationInfo.setEffectAfterPlay((byte) 0);
                animationInfo.setAfterPlayColorIndex(5);
            } else if ("schemeHyperlink".equalsIgnoreCase(dimColor)) {
                animationInfo.setEffectAfterPlay((byte) 0);
                animationInfo.setAfterPlayColorIndex(6);
            } else if ("schemeFollowed".equalsIgnoreCase(dimColor)) {
                animationInfo.setEffectAfterPlay((byte) 0);
                animationInfo.setAfterPlayColorIndex(7);
            } else {
                // 如果不匹配任何预定义的颜色值，解析颜色值
                float[] colorComponents = HtmlUtils.parseFloatListBy(dimColor, ',');
                if (colorComponents != null && colorComponents.length > 0) {
                    animationInfo.setEffectAfterPlay((byte) 1);
                    animationInfo.setAfterPlayColorIndex(-1);
                    animationInfo.setAfterPlayColor(new Color((int) colorComponents[0], (int) colorComponents[1], (int) colorComponents[2]).getRGB());
                }
            }
        }

        // 处理动画播放后效果属性
        String afterBuild = element.attributeValue("afterbuild", true);
        // This runs after the dim-colour step, so a missing afterbuild overwrites any effect that
        // dimcolor set with 2, while an unrecognised afterbuild value keeps the dimcolor effect.
        if (afterBuild == null) {
            // 如果属性不存在，使用默认的播放后效果
            animationInfo.setEffectAfterPlay((byte) 2);
        } else {
            // 如果属性存在，根据不同的值设置相应的隐藏效果
            if ("hideImmediate".equalsIgnoreCase(afterBuild)) {
                animationInfo.setEffectAfterPlay((byte) 3);
            } else if ("hide".equalsIgnoreCase(afterBuild)) {
                animationInfo.setEffectAfterPlay((byte) 4);
            }
        }

        // 获取动画级别
        String level = element.attributeValue("level", true);
        // Unlike the other settings, the level goes into a field of this class, not into the
        // AnimationInfo. It is -1 when absent.
        lastLibIndex = NumberUtil2.parseInt(level, -1);

        // 获取动画效果
        String effect = element.attributeValue("effect", true);
        // 获取动画方向
        String direction = element.attributeValue("direction", true);
        // Byte 0 is stored as the effect and byte 1 as the effect style.
        byte[] effectInfo = parseFillCode(effect, direction);

        // 设置动画效果和方向
        animationInfo.setEffectInfo(0, effectInfo[0]);
        animationInfo.setEffectStyle(effectInfo[1]);
        animationInfo.setShapeID(animationIndex);

        // 确保上下文中的动画信息映射已创建
        if (context.animationInfos == null) {
            context.animationInfos = new HashMap<Integer, AnimationInfo>();
        }

        // 处理动画编号
        if (element.attributeValue("Number", true) != null) {
            int animationNumber = Integer.valueOf(element.attributeValue("Number", true));
            // The count only ever grows. A Number below it leaves the count unchanged.
            if (animationNumber > context.animationCount) {
                context.animationCount = animationNumber;
            }
        }

        // 将动画信息添加到上下文的动画信息映射中
        context.animationInfos.put(context.animationCount, animationInfo);
    }


	/**
	 * Line and fill are switched off first, so a shape without a style element or without refs
	 * ends with neither. Each ref found afterwards turns its part back on. The fill is rebuilt
	 * from 0, dropping any earlier fill value.
	 */
	private void applyStyleRefs(Element shapeElement, SolidObject target) {
		// 设置线条属性为非显示
		target.setLineOtherLib(FillPaintKit.setFillOn(this.attLib, target.getFillAttRow(), target.getLineOtherLib(), false));
		// 设置填充属性为非显示
		target.setFillAttLib(FillPaintKit.setFillOn(this.attLib, target.getFillAttRow(), 0, false));

		// 从形状元素中获取样式元素
		Element styleElement = shapeElement.element("style");
		if (styleElement != null) {
			// 获取线型引用元素
			Element lineRefElement = styleElement.element("lnRef");
			if (lineRefElement != null) {
				// 应用线型引用
				this.applyLineStyle(lineRefElement, target);
			}

			// 获取填充引用元素
			Element fillRefElement = styleElement.element("fillRef");
			if (fillRefElement != null) {
				// 应用填充样式
				this.applyFillStyle(fillRefElement, target);
			}

			// 获取效果引用元素
			Element effectRefElement = styleElement.element("effectRef");
			if (effectRefElement != null) {
				// 应用效果引用
				this.applyShadow(effectRefElement, target);
			}
		}
	}


	
    private void applyArcGeometry(Element shapeElement, String coordinateData, float[] additionalParams) {
        // 获取当前形状的弧形对象
        Arc arc = (Arc) this.currentShape.getShapeByPointer();

        // 如果存在坐标数据且能解析，应用它
        int[] parsedCoordinates = coordinateData != null ? this.parsePathData(coordinateData, ',', true) : null;
        // The parsed array must hold at least 18 values. Entries 0-7 and 16-17 are kept, and 8-15
        // are dropped.
        if (parsedCoordinates != null) {
            // 创建一个新的坐标数组，包含解析后坐标的特定部分
            int[] finalCoordinates = new int[] {
                parsedCoordinates[0], parsedCoordinates[1], parsedCoordinates[2], parsedCoordinates[3],
                parsedCoordinates[4], parsedCoordinates[5], parsedCoordinates[6], parsedCoordinates[7],
                parsedCoordinates[16], parsedCoordinates[17]
            };
            // 如果存在额外的参数并且它们的长度为2，应用几何形状
            if (additionalParams != null && additionalParams.length == 2) {
                FcShapeLayout.applyArcGeometry(this.currentShape, finalCoordinates, (int) additionalParams[0], (int) additionalParams[1]);
            }
        } else {
            // 否则设置默认的椭圆数据
            arc.setOvalData(
                this.currentShape.getWidth() * 2.0f,
                this.currentShape.getHeight() * 2.0f,
                this.currentShape.getX(),
                this.currentShape.getHeight() + this.currentShape.getY()
            );
        }

        // 初始化弧形的数据
        arc.initData(this.currentShape, 19);

        // 如果需要水平或垂直翻转，应用翻转效果
        if (this.flipHorizontal || this.flipVertical) {
            arc.flip(this.flipHorizontal, this.flipVertical);
            // 如果水平翻转被设置，更新当前形状的水平翻转属性
            if (this.flipHorizontal) {
                this.currentShape.setHorizontalFlip(true);
            }
            // 如果垂直翻转被设置，更新当前形状的垂直翻转属性
            if (this.flipVertical) {
                this.currentShape.setVerticalFlip(true);
            }
            // 重置翻转标志
            this.flipVertical = false;
            this.flipHorizontal = false;
        }
    }

	
	protected ArrayList<ShapeObject> shapes;

	protected ArrayList<Boolean> shapeFlags;

	/**
	 * Keyed by the name of the next text box; the value is the shape that links to it.
	 */
	/** The mso-next-textbox links go into shapeTable, which init creates; this name is unused. */
	protected Hashtable<String, ShapeObject> nextTextBoxes;

	protected ArrayList<Integer> indexes;

	private int divMode;

	private float[] values;

	/**
	 * Writes text-box attributes for currentShape, which must be set first. With useDefaults, the
	 * anchor, direction and (outside sourceType 1) insets start from the inherited attributes
	 * instead of 0.
	 */
	private void applyTextBoxStyle(Element element, boolean useDefaults) {
		int i;
		float left, top, right, bottom;
		String value;
		String fitToText;
		String attrValue;
		String layoutFlowAlt;

		String name = this.idNames.get(this.currentShape.getObjectID());
		SharedAttrLib lib = this.currentShape.getShareAttLib();
		int style = this.currentShape.getTextAttRow();
		int textAttr = this.currentShape.getTextAttLib();
		int textBoxAttr = lib.createBuffer(5);

		String property = element.attributeValue("STYLE", true);
		if (property != null) {
			AttributeSet attrs = this.styleSheet.getDeclaration(property);
			if (this.sourceType == 1) {
				property = (String) attrs.getAttribute("direction");
				if ("RTL".equalsIgnoreCase(property))
					lib.setInt(textBoxAttr, -256, 1);
				else
					lib.setInt(textBoxAttr, -256, 0);
			}
			fitToText = (String) attrs.getAttribute("mso-fit-shape-to-text");
			layoutFlowAlt = (String) attrs.getAttribute("mso-layout-flow-alt");
			value = (String) attrs.getAttribute("layout-flow");
			property = (String) attrs.getAttribute("mso-next-textbox");
			// The first character of the value is dropped, so "#box2" becomes "box2". A box that
			// names itself is not linked.
			if (property != null && name != null) {
				String nextBoxName = property.substring(1);
				if (!name.equalsIgnoreCase(nextBoxName))
					this.shapeTable.put(nextBoxName, this.currentShape);
			}
			property = (String) attrs.getAttribute("v-text-anchor");
			// With useDefaults the inherited anchor is the starting value, so an unrecognised
			// anchor keeps it. Baseline variants map to the same codes as their plain forms.
			i = useDefaults ? TextAttrUtil.getVerticalAnchor(lib, style, textAttr) : 0;
			if (property != null) {
				if ("top".equalsIgnoreCase(property)) {
					i = 0;
				} else if ("middle".equalsIgnoreCase(property)) {
					i = 1;
				} else if ("bottom".equalsIgnoreCase(property)) {
					i = 2;
				} else if ("top-center".equalsIgnoreCase(property)) {
					i = 3;
				} else if ("middle-center".equalsIgnoreCase(property)) {
					i = 4;
				} else if ("bottom-center".equalsIgnoreCase(property)) {
					i = 5;
				} else if ("top-baseline".equalsIgnoreCase(property)) {
					i = 0;
				} else if ("bottom-baseline".equalsIgnoreCase(property)) {
					i = 2;
				} else if ("top-center-baseline".equalsIgnoreCase(property)) {
					i = 3;
				} else if ("bottom-center-baseline".equalsIgnoreCase(property)) {
					i = 5;
				}
			}
			// The parsed anchor is stored only when the inherited anchor is 0.
			if (TextAttrUtil.getVerticalAnchor(lib, style, textAttr) == 0)
				lib.setInt(textBoxAttr, -423, i);
			// -1 means no rotation was given, so -255 stays unset unless mso-rotate is 0, 90, 180
			// or 270.
			i = -1;
			property = (String) attrs.getAttribute("mso-rotate");
			if ("90".equalsIgnoreCase(property)) {
				i = 1;
			} else if ("180".equalsIgnoreCase(property)) {
				i = 2;
			} else if ("270".equalsIgnoreCase(property)) {
				i = 3;
			} else if ("0".equalsIgnoreCase(property)) {
				i = 0;
			}
			if (i != -1)
				lib.setInt(textBoxAttr, -255, i);
		} else {
			layoutFlowAlt = value = fitToText = null;
		}
		// Only "t" enables fit-to-text, and the current width and height are recorded first.
		if ("t".equalsIgnoreCase(fitToText)) {
			lib.setInt(textBoxAttr, -430, 1);
			this.currentShape.setWidthFit(this.currentShape.getWidth());
			this.currentShape.setHeightBeforeFit(this.currentShape.getHeight());
		} else {
			lib.setInt(textBoxAttr, -430, 0);
		}
		// -362 is always written. Unrecognised layout-flow values keep the inherited direction
		// with useDefaults, or 0 otherwise.
		i = useDefaults ? TextAttrUtil.getTextDirection(lib, style, textAttr) : 0;
		if (layoutFlowAlt != null || value != null) {
			if ("vertical".equalsIgnoreCase(value)) {
				if ("top-to-bottom".equalsIgnoreCase(layoutFlowAlt)) {
					i = 5;
				} else if ("bottom-to-top".equalsIgnoreCase(layoutFlowAlt)) {
					i = 2;
				} else {
					i = 3;
				}
			} else if ("vertical-ideographic".equalsIgnoreCase(value)) {
				i = 1;
			} else if ("horizontal-ideographic".equalsIgnoreCase(value)) {
				i = 4;
			}
		}
		lib.setInt(textBoxAttr, -362, i);
		// This is written after the STYLE direction, so it overrides it for every source type. An
		// unrecognised value is treated as "ltr".
		property = element.attributeValue("direction", true);
		if (property != null) {
			if ("ltr".equalsIgnoreCase(property)) {
				i = 1;
			} else if ("rtl".equalsIgnoreCase(property)) {
				i = 2;
			} else if ("context".equalsIgnoreCase(property)) {
				i = 0;
			} else {
				i = 1;
			}
			lib.setInt(textBoxAttr, -256, i);
		}
		// From here value holds the inset attribute, not layout-flow, so the later value != null test
		// means an inset was given.
		value = element.attributeValue("inset", true);
		if (value != null) {
			// Missing, empty or single-space entries fall back to 7.2 for left/right and 3.6 for
			// top/bottom. For example, "5pt,,5pt" parses left and right and keeps top and bottom
			// at 3.6.
			String[] array = HtmlUtils.splitChar(value, ',', ' ');
			int len = array.length;
			if (array[0].length() > 0 && !" ".equalsIgnoreCase(array[0]))
				left = HtmlUtils.parseCssLength(array[0]);
			else
				left = 7.2F;
			if (len > 1 && array[1].length() > 0 && !" ".equalsIgnoreCase(array[1]))
				top = HtmlUtils.parseCssLength(array[1]);
			else
				top = 3.6F;
			if (len > 2 && array[2].length() > 0 && !" ".equalsIgnoreCase(array[2]))
				right = HtmlUtils.parseCssLength(array[2]);
			else
				right = 7.2F;
			if (len > 3 && array[3].length() > 0 && !" ".equalsIgnoreCase(array[3]))
				bottom = HtmlUtils.parseCssLength(array[3]);
			else
				bottom = 3.6F;
		} else {
			left = 7.2F;
			right = 7.2F;
			top = 3.6F;
			bottom = 3.6F;
		}

		if (this.sourceType == 1) {
			Element ele = element.getParent();
			// With insetmode "auto" on the parent, all four insets are written as 0 and the parsed
			// values are ignored. Without an inset attribute, no inset is written.
			if ("auto".equalsIgnoreCase(ele.attributeValue("insetmode", true))) {
				lib.setInt(textBoxAttr, -426, 0);
				lib.setInt(textBoxAttr, -425, 0);
				lib.setInt(textBoxAttr, -428, 0);
				lib.setInt(textBoxAttr, -427, 0);
			} else if (value != null) {
				if (left < 0.0F)
					left = 0.0F;
				if (right < 0.0F)
					right = 0.0F;
				if (bottom < 0.0F)
					bottom = 0.0F;
				if (top < 0.0F)
					top = 0.0F;
				lib.setFloat(textBoxAttr, -426, top);
				lib.setFloat(textBoxAttr, -425, bottom);
				lib.setFloat(textBoxAttr, -428, left);
				lib.setFloat(textBoxAttr, -427, right);
			}
			int horizontal = 0;
			int vertical = 0;
			Node node = HtmlUtils.findChildNode(ele, "ClientData");
			List dataList;
			Element data;
			if (node != null && node.getNodeType() == 1 && (dataList = ((Element) node).content()) != null) {
				for (int j = 0, size = dataList.size(); j < size; j++) {
					if (((Node) dataList.get(j)).getNodeType() == 1) {
						data = (Element) dataList.get(j);
						String dataName = data.getName();
						if ("TextHAlign".equalsIgnoreCase(dataName)) {
							if ("Left".equalsIgnoreCase((attrValue = data.getText())))
								horizontal = 0;
							else if ("Center".equalsIgnoreCase(attrValue))
								horizontal = 1;
							else if ("Right".equalsIgnoreCase(attrValue))
								horizontal = 2;
							else if ("Justify".equalsIgnoreCase(attrValue))
								horizontal = 3;
							else if ("Distributed".equalsIgnoreCase(attrValue))
								horizontal = 4;
						} else if ("TextVAlign".equalsIgnoreCase(dataName)) {
							if ("Top".equalsIgnoreCase((attrValue = data.getText())))
								vertical = 0;
							else if ("Center".equalsIgnoreCase(attrValue))
								vertical = 1;
							else if ("Bottom".equalsIgnoreCase(attrValue))
								vertical = 2;
							else if ("Justify".equalsIgnoreCase(attrValue))
								vertical = 3;
							else if ("Distributed".equalsIgnoreCase(attrValue))
								vertical = 4;
						}
					}
				}
			}
			lib.setInt(textBoxAttr, -259, horizontal);
			lib.setInt(textBoxAttr, -258, vertical);
			// vertical is always 0 to 4 here, and Distributed (4) does not update the anchor.
			if (vertical >= 0 && vertical <= 3) {
				lib.setInt(textBoxAttr, -423, vertical);
				if (this.sourceType == 2)
					lib.setInt(textBoxAttr, -424, 1);
			}
		} else {
			if (useDefaults) {
				if (top == 7.2F)
					top = TextAttrUtil.getTopInset(lib, style, textAttr);
				if (bottom == 7.2F)
					bottom = TextAttrUtil.getBottomInset(lib, style, textAttr);
				if (left == 3.6F)
					left = TextAttrUtil.getLeftInset(lib, style, textAttr);
				if (right == 3.6F)
					right = TextAttrUtil.getRightInset(lib, style, textAttr);
			}
			if (left < 0.0F)
				left = 0.0F;
			if (right < 0.0F)
				right = 0.0F;
			if (bottom < 0.0F)
				bottom = 0.0F;
			if (top < 0.0F)
				top = 0.0F;
			lib.setFloat(textBoxAttr, -426, top);
			lib.setFloat(textBoxAttr, -425, bottom);
			lib.setFloat(textBoxAttr, -428, left);
			lib.setFloat(textBoxAttr, -427, right);
		}
		// The element's own mso-rotate is applied after the one from STYLE and overrides it.
		attrValue = element.attributeValue("mso-rotate", true);
		i = -1;
		if ("90".equalsIgnoreCase(attrValue)) {
			i = 1;
		} else if ("180".equalsIgnoreCase(attrValue)) {
			i = 2;
		} else if ("270".equalsIgnoreCase(attrValue)) {
			i = 3;
		} else if ("0".equalsIgnoreCase(attrValue)) {
			i = 0;
		}
		if (i != -1)
			lib.setInt(textBoxAttr, -255, i);
		// Everything above goes into one buffer and is committed once. The returned row must be
		// stored on the shape.
		style = lib.commit(textBoxAttr, style, textAttr);
		this.currentShape.setTextAttLib(style);
		if (this.sourceType == 3) {
			if (!this.findDivElement(element)) {
				attrValue = element.getParent().attributeValue("id", true);
				if (HtmlUtils.isNotEmpty(attrValue)) {
					// The map is created on first use, and a later shape with the same id replaces
					// the earlier one.
					if (this.shapesById == null)
						this.shapesById = new HashMap<String, ShapeObject>();
					this.shapesById.put(attrValue, this.currentShape);
				}
			}
		} else if (this.sourceType == 1) {
			// Only direct DIV children are applied as the text body.
			List<Node> list = element.content();
			if (list != null) {
				for (int j = 0, size = list.size(); j < size; j++) {
					Node node = list.get(j);
					if ("DIV".equalsIgnoreCase(node.getName()))
						this.applyTextBody((Element) node, this.currentShape);
				}
			}
		}
	}

	private void applyBlipFill(Element element, Relationships relationship) {
		Element shapePropElement;
		if (element == null)
			shapePropElement = null;
		else
			shapePropElement = element.element("blipFill");
		if (shapePropElement != null) {
			Element eleBlip = shapePropElement.element("blip");
			if (eleBlip != null) {
				String embedId = eleBlip.attributeValue("embed");
				if (embedId != null && relationship != null) {
					String link = relationship.getTargetById(embedId);
					if (link != null) {
						String partName = relationship.getPartName();
						if (partName.indexOf(File.separatorChar) != -1)
							partName = partName.replace(File.separatorChar, '/');
						// Each leading "../" drops one trailing segment from partName, so "a/b"
						// with "../m/x.png" gives "a/m/x.png". When no '/' is left, partName stays
						// unchanged.
						while (link.startsWith("../")) {
							link = link.substring(3);
							int index = partName.lastIndexOf('/');
							if (index != -1)
								partName = partName.substring(0, index);
						}
						partName = partName + "/" + link;
						if (FcShapeLayout.isExistingFile(partName)) {
							Picture picture = (Picture) this.currentShape.getDataByPointer();
							picture.setImagePath(partName);
							Element eleSrcRect = shapePropElement.element("srcRect");
							if (eleSrcRect != null) {
								// srcRect values are thousandths of a percent, so 25000 becomes
								// 25.0. Missing or unparsable sides count as 0.
								float left = NumberUtil2.parseInt(eleSrcRect.attributeValue("l"), 0) / 1000.0f;
								float top = NumberUtil2.parseInt(eleSrcRect.attributeValue("t"), 0) / 1000.0f;
								float right = NumberUtil2.parseInt(eleSrcRect.attributeValue("r"), 0) / 1000.0f;
								float bottom = NumberUtil2.parseInt(eleSrcRect.attributeValue("b"), 0) / 1000.0f;
								// Left/right and top/bottom are separate pairs. A pair is applied
								// only when one side is nonzero, both sides are below 100 and
								// their sum is below 100; otherwise that pair of crops is left
								// untouched.
								if (left != 0f || right != 0f) {
									if (left < 100f && right < 100f) {
										if (left + right < 100f) {
											picture.setCropLeft(left);
											picture.setCropRight(right);
										}
									}
								}
								if (top != 0f || bottom != 0f) {
									if (top < 100f && bottom < 100f) {
										if (top + bottom < 100f) {
											picture.setCropTop(top);
											picture.setCropBottom(bottom);
										}
									}
								}
							}
							// Effects are parsed from the blip first, then applied to the picture.
							parsePictureEffects(eleBlip);
							applyPictureEffects(picture);
						}
					}
				}
			}
		}
	}

	private void applyWordArtStyle(Element element) {
		String text = element.attributeValue("string", true);
		if (text == null)
			text = "";

		// Collapse each CR LF pair into a single line feed
		String temp = "";
		int lineStartIndex = 0;
		int index = text.indexOf('\r', lineStartIndex);
		int newLine = text.indexOf('\n', lineStartIndex);
		// The loop runs only while the next '\r' is directly followed by '\n'. A lone '\r', or a
		// '\n' that comes before the first '\r', stops it, and the rest of the text is kept as it
		// is.
		while (index >= 0 && newLine == index + 1) {
			lineStartIndex = index;
			temp = temp + text.substring(0, lineStartIndex);
			// The kept tail starts with the '\n', so later searches begin at index 1 to skip it.
			// For "a\r\nb\r\nc", temp becomes "a", then "a\nb", and the result is "a\nb\nc".
			text = text.substring(newLine);
			index = text.indexOf('\r', 1);
			newLine = text.indexOf('\n', 1);
		}
		if (temp.length() != 0) {
			temp = temp.concat(text);
			text = temp;
		}
		if (text.length() == 0)
			text = "";

		WordArt wordArt = (WordArt) this.currentShape.getShapeByPointer();
		wordArt.setText(text);
		String style = element.attributeValue("style", true);
		if (style != null) {
			AttributeSet attrs = this.styleSheet.getDeclaration(style);
			if(attrs != null){
				String alignValue = (String) attrs.getAttribute("v-text-align");
				int align = BitFlags.indexOf(SlideConstants.justifyAlignNames, alignValue);
				String value = (String) attrs.getAttribute("v-rotate-letters");
				boolean rotateLetters = BitFlags.parseBoolean(value, false);
				value = (String) attrs.getAttribute("v-same-letter-heights");
				boolean sameLetterHeights = BitFlags.parseBoolean(value, false);
				value = (String) attrs.getAttribute("v-text-spacing");
				float pitch = NumberUtil2.parseFloat(value, 1f);
				// Spacing above 5 is taken as a raw integer and converted with ShapeUtils.toPitch.
				// Values up to 5 are used directly, with 1 as the fallback.
				if (pitch > 5f)
					pitch = ShapeUtils.toPitch((int) pitch);
				value = (String) attrs.getAttribute("v-text-kern");
				boolean kern = BitFlags.parseBoolean(value, true);
				String fontName = (String) attrs.getAttribute("font-family");
				// An empty font-family falls back to the theme default font.
				if (fontName == null || fontName.length() == 0)
					fontName = Theme.defaultFontName;
				value = (String) attrs.getAttribute("font-size");
				int fontSize = (int) HtmlUtils.parseCssLengthOr(value, 36f);
				// For sourceType 3, a size of 1 is replaced by 110.
				if (fontSize == 1 && this.sourceType == 3) {
					fontSize = 110;
				}
				String fontWeight = (String) attrs.getAttribute("font-weight");
				boolean bold = false;
				// Only "bold" and "700" count as bold; other numeric weights do not.
				if ("bold".equalsIgnoreCase(fontWeight) || "700".equalsIgnoreCase(fontWeight)) {
					bold = true;
				}
				String fontStyle = (String) attrs.getAttribute("font-style");
				boolean italic = false;
				if ("oblique".equalsIgnoreCase(fontStyle) || "italic".equalsIgnoreCase(fontStyle)) {
					italic = true;
				}
				wordArt.setFontSize(fontSize);
				wordArt.setFontIsBold(bold);
				wordArt.setFontIsItalic(italic);
				wordArt.setAsianFontName(fontName);
				wordArt.setLatinFontName(fontName);
				wordArt.setWordArtAlign(WordArtHelper.toWordArtAlign(align));
				wordArt.setWordArtIsErect(rotateLetters);
				wordArt.setWordArtIsEvenHigh(sameLetterHeights);
				wordArt.setWordArtIsFKern(kern);
				wordArt.setWordArtPitch(pitch);
			}
		}
	}

	/**
	 * The picture's colour mode, as applyPictureEffects sets it on a Picture: grayscale (mode 1),
	 * else bi-level with its threshold (mode 2), else the recolour and its mode. Each put returns
	 * a new attribute row, and the next put must chain from it.
	 */
	private int computeFillColor(int shapeAttRow, int objAttLib) {
		int shareAttLib;
		if (this.cache.grayscale) {
			shareAttLib = this.attLib.setInt(shapeAttRow, objAttLib, -438, 1);
		} else if (this.cache.biLevelThreshold != -1) {
			objAttLib = this.attLib.setInt(shapeAttRow, objAttLib, -438, 2);
			// the bi-level threshold is divided by 100000, so 50000 becomes 0.5.
			shareAttLib = this.attLib.setFloat(shapeAttRow, objAttLib, -606, this.cache.biLevelThreshold / 100000.0F);
		} else if (this.cache.recolor != null) {
			int start = this.attLib.setInt(shapeAttRow, objAttLib, -608, this.cache.recolor.getRGB());
			shareAttLib = this.attLib.setInt(shapeAttRow, start, -607, this.cache.recolorMode);
		} else {
			shareAttLib = objAttLib;
		}
		if (this.cache.brightness != null) {
			// Brightness and contrast are also divided by 100000, so "-25000" gives -0.25, and are
			// ignored outside -1 to 1. They apply on top of whichever fill branch ran.
			float value = NumberUtil2.parseInt(this.cache.brightness, 0) / 100000.0F;
			if (value >= -1f && value <= 1f) {
				shareAttLib = this.attLib.setFloat(shapeAttRow, shareAttLib, -437, value);
			}
		}
		if (this.cache.contrast != null) {
			float value = NumberUtil2.parseInt(this.cache.contrast, 0) / 100000.0F;
			if (value >= -1f && value <= 1f) {
				shareAttLib = this.attLib.setFloat(shapeAttRow, shareAttLib, -436, value);
			}
		}
		return shareAttLib;
	}

	
	/**
	 * Only idx 1 to 3 adds a shadow; any other, missing or unparsable idx leaves the object
	 * unchanged. 2 and 3 share one setting, which differs from 1 only in blur and preset.
	 */
	private void applyShadow(Element element, SolidObject solidObject) {
		int shadowIndex = NumberUtil2.parseInt(element.attributeValue("idx"), 0);
		if (shadowIndex >= 1 && shadowIndex <= 3) {
			int shadowAttRow;
			int presetStyle;
			int attLib;
			int style;
			if (shadowIndex == 1) {
				attLib = solidObject.getShadowAttRow();
				style = solidObject.getShadowAttLib();
				// Each setter returns a new row that the next call must use, and only the final
				// row is stored.
				presetStyle = CharAttrHelper.setPitch(this.attLib, attLib, style, 1.0F);
				presetStyle = CharAttrHelper.setTilt(this.attLib, attLib, presetStyle, 1.0F);
				presetStyle = CharAttrHelper.setSkew(this.attLib, attLib, presetStyle, 0.0F);
				presetStyle = CharAttrHelper.setSlant(this.attLib, attLib, presetStyle, 0.0F);
				presetStyle = CharAttrHelper.setMode(this.attLib, attLib, presetStyle, 7);
				presetStyle = CharAttrHelper.setMargin(this.attLib, attLib, presetStyle, 3.1496062F);
				presetStyle = CharAttrHelper.setShadowDirection(this.attLib, attLib, presetStyle, 90.0F);
				presetStyle = CharAttrHelper.setGutter(this.attLib, attLib, presetStyle, 1.5748031F);
				presetStyle = CharAttrHelper.setKerning(this.attLib, attLib, presetStyle, -1);
				presetStyle = CharAttrHelper.setColorAttr(this.attLib, attLib, presetStyle, Color.BLACK);
				// The shadow type is the preset's first entry, its variant (as ShapeEffectEdits applies a preset).
				presetStyle = CharAttrHelper.setVariant(this.attLib, attLib, presetStyle, (Integer) ShapePresets.getShadowPreset(62)[0]);
				shadowAttRow = CharAttrHelper.setShadowVisible(this.attLib, attLib, presetStyle, 1);
				
				solidObject.setShadowAttLib(shadowAttRow);
			} else {
				attLib = solidObject.getShadowAttRow();
				style = solidObject.getShadowAttLib();
				presetStyle = CharAttrHelper.setPitch(this.attLib, attLib, style, 1.0F);
				presetStyle = CharAttrHelper.setTilt(this.attLib, attLib, presetStyle, 1.0F);
				presetStyle = CharAttrHelper.setSkew(this.attLib, attLib, presetStyle, 0.0F);
				presetStyle = CharAttrHelper.setSlant(this.attLib, attLib, presetStyle, 0.0F);
				presetStyle = CharAttrHelper.setMode(this.attLib, attLib, presetStyle, 7);
				presetStyle = CharAttrHelper.setMargin(this.attLib, attLib, presetStyle, 3.1496062F);
				presetStyle = CharAttrHelper.setShadowDirection(this.attLib, attLib, presetStyle, 90.0F);
				presetStyle = CharAttrHelper.setGutter(this.attLib, attLib, presetStyle, 1.8110236F);
				presetStyle = CharAttrHelper.setKerning(this.attLib, attLib, presetStyle, -1);
				presetStyle = CharAttrHelper.setColorAttr(this.attLib, attLib, presetStyle, Color.BLACK);
				presetStyle = CharAttrHelper.setVariant(this.attLib, attLib, presetStyle, (Integer) ShapePresets.getShadowPreset(65)[0]);
				shadowAttRow = CharAttrHelper.setShadowVisible(this.attLib, attLib, presetStyle, 1);
				
				solidObject.setShadowAttLib(shadowAttRow);
			}
		}
	}

	protected Hashtable<Integer, String> idNames;

	private byte fillType;

	/**
	 * Reads the effects last gathered by parsePictureEffects, so cache must be non-null.
	 * Grayscale, bi-level and recolor exclude each other in that order of priority; brightness and
	 * contrast apply on top of any of them.
	 */
	private void applyPictureEffects(Picture pict) {
		PictureEffects e = cache;
		if (e.grayscale) {
			pict.setMode(1);
		} else if (e.biLevelThreshold != -1) {
			pict.setMode(2);
			pict.setBlackWhiteRatio(e.biLevelThreshold / 100000f);
		} else if (e.recolor != null) {
			pict.setRecolorRGB(e.recolor.getRGB());
			pict.setRecolorMode(e.recolorMode);
		}
		if (e.brightness != null) {
			// Values are in 1/100000: a bright of 20000 gives lum 1.2, -100000 gives 0. Values
			// beyond 100000 either way are ignored.
			float b = NumberUtil2.parseInt(e.brightness, 0);
			b = b / 100000f;
			if (b >= -1 && b <= 1) {
				pict.setLum(1 + b);
			}
		}
		if (e.contrast != null) {
			float c = NumberUtil2.parseInt(e.contrast, 0);
			c = c / 100000f;
			// Contrast uses the same scale but is passed unshifted: 30000 gives 0.3.
			if (c >= -1 && c <= 1) {
				pict.setContrast(c);
			}
		}
	}

	/**
	 * Only style indices 1 to 3 and 1001 to 1003 are handled; a missing idx parses to 0 and
	 * returns with nothing changed.
	 */
	private void applyFillStyle(Element child, SolidObject solidobject) {
		String idxStr = child.attributeValue("idx");
		int idx = NumberUtil2.parseInt(idxStr, 0);
		if (!((idx >= 1 && idx <= 3) || (idx >= 1001 && idx <= 1003))) {
			return;
		}
		getFrame().setSchemeColorIndex(-1);
		Color phClr = parseColor(child);
		int alpha = getFrame().getAlpha();
		int gradPrecent = getFrame().getSchemeIndex();
		int fillrow = solidobject.getFillAttRow();
		int filllib = solidobject.getFillAttLib();
		// idx 1 and 1001 give a solid fill, the others a gradient built from tints of the placeholder color
		switch (idx) {
			case 1:
			case 1001:
				filllib = FillPaintKit.setSolidFill(attLib, fillrow, -1, false, gradPrecent, phClr, alpha);
				break;
			case 2: {
				Color lightClr = adjustColor(phClr, 0.5f, -1, 3);
				Color medClr = adjustColor(phClr, 0.37f, -1, 3);
				Color darkClr = adjustColor(phClr, 0.15f, -1, 3.5f);
				// The stop positions in array 99 need one entry per color: three here, two for
				// 1003.
				int[] newcolorsarray = new int[] { lightClr.getRGB(), medClr.getRGB(), darkClr.getRGB() };

				int lib = attLib.createAttr(11);
				attLib.setIntAttr(lib, -233, 1);
				attLib.setIntAttr(lib, -480, 0);
				attLib.setIntAttr(lib, -231, 0);
				attLib.setIntAttr(lib, -104, 0);
				attLib.setIntAttr(lib, -228, 2);
				attLib.setIntAttr(lib, -530, 270);
				attLib.setIntAttr(lib, -213, 1);
				attLib.setArrayAttr(lib, 173,
						new int[] { 0, 0, 0 }, 536870967);
				attLib.setArrayAttr(lib, 112,
						newcolorsarray, 536870967);
				attLib.setArrayAttr(lib, 99,
						new float[] { 0, 0.35f, 1.0f }, 536870968);
				attLib.setIntAttr(lib, -529, 0);
				// commitAttr returns the library index to use; it is stored on the object once,
				// after the switch.
				filllib = attLib.commit(lib, fillrow, filllib);
				break;
			}
			case 1002: {
				Color lightClr = adjustColor(phClr, 0.4f, -1, 3.5f);
				Color medClr = adjustColor(phClr, 0.45f, 0.99f, 3.5f);
				Color darkClr = adjustColor(phClr, -1, 0.2f, 2.55f);
				int[] newcolorsarray = new int[] { lightClr.getRGB(), medClr.getRGB(), darkClr.getRGB() };
				int lib = attLib.createAttr(11);
				attLib.setIntAttr(lib, -233, 1);
				attLib.setIntAttr(lib, -480, 0);
				attLib.setIntAttr(lib, -231, 0);
				attLib.setIntAttr(lib, -104, 0);
				attLib.setIntAttr(lib, -228, 2);
				attLib.setIntAttr(lib, -531, 6);
				attLib.setIntAttr(lib, -213, 1);
				attLib.setArrayAttr(lib, 173,
						new int[] { 0, 0, 0 }, 536870967);
				attLib.setArrayAttr(lib, 112,
						newcolorsarray, 536870967);
				attLib.setArrayAttr(lib, 99,
						new float[] { 0, 0.4f, 1.0f }, 536870968);
				attLib.setIntAttr(lib, -529, 1);

				filllib = attLib.commit(lib, fillrow, filllib);
				break;
			}
			case 3: {
				Color lightClr = adjustColor(phClr, -1, 0.51f, 1.3f);
				Color medClr = adjustColor(phClr, -1, 0.93f, 1.3f);
				Color darkClr = adjustColor(phClr, -1, 0.94f, 1.35f);
				int[] newcolorsarray = new int[] { lightClr.getRGB(), medClr.getRGB(), darkClr.getRGB() };

				int lib = attLib.createAttr(11);
				attLib.setIntAttr(lib, -233, 1);
				attLib.setIntAttr(lib, -480, 0);
				attLib.setIntAttr(lib, -231, 0);
				attLib.setIntAttr(lib, -104, 0);
				attLib.setIntAttr(lib, -228, 2);
				attLib.setIntAttr(lib, -530, 270);
				attLib.setIntAttr(lib, -213, 1);
				attLib.setArrayAttr(lib, 173,
						new int[] { 0, 0, 0 }, 536870967);
				attLib.setArrayAttr(lib, 112,
						newcolorsarray, 536870967);
				attLib.setArrayAttr(lib, 99,
						new float[] { 0, 0.8f, 1.0f }, 536870968);
				attLib.setIntAttr(lib, -529, 0);
				filllib = attLib.commit(lib, fillrow, filllib);
				break;
			}
			case 1003: {
				Color lightClr = adjustColor(phClr, 0.8f, -1, 3);
				Color medClr = adjustColor(phClr, -1, 0.3f, 2);
				int[] newcolorsarray = new int[] { lightClr.getRGB(), medClr.getRGB() };
				int lib = attLib.createAttr(11);

				attLib.setIntAttr(lib, -233, 1);
				attLib.setIntAttr(lib, -480, 0);
				attLib.setIntAttr(lib, -231, 0);
				attLib.setIntAttr(lib, -104, 0);
				attLib.setIntAttr(lib, -228, 2);
				attLib.setIntAttr(lib, -531, 6);
				attLib.setIntAttr(lib, -213, 1);
				attLib.setArrayAttr(lib, 173,
						new int[] { 0, 0, 0 }, 536870967);
				attLib.setArrayAttr(lib, 112,
						newcolorsarray, 536870967);
				attLib.setArrayAttr(lib, 99,
						new float[] { 0, 1.0f }, 536870968);
				attLib.setIntAttr(lib, -529, 1);
				filllib = attLib.commit(lib, fillrow, filllib);
				break;
			}
		}

		solidobject.setFillAttLib(filllib);

	}

	/**
	 * Adjust values are in 1/21600 of the shape size: index 1 scales the width into the gap, index
	 * 0 the height into the distance. For width 200 and an adjust of 5400 the gap is 200 * 5400 /
	 * 21600 = 50.
	 */
	private void applyCalloutAdjust(int index, SolidObject solidobject, int[] paramsArea) {
		Callout callout = (Callout) solidobject.getShapeByPointer();

		float paramsx = solidobject.getWidth();
		float paramsy = solidobject.getHeight();
		paramsx = paramsx * paramsArea[1] / 21600f;
		// The gap is kept non-negative, but the distance keeps its sign.
		paramsx = Math.abs(paramsx);
		callout.setGap(paramsx);

		callout.setCalloutAngleType(0);
		callout.setDropType(3);
		paramsy = paramsy * paramsArea[0] / 21600f;
		callout.setDistance(paramsy);
	}

	/**
	 * Only idx 1 to 3 are handled; idx 1 keeps the current radius, 2 and 3 set it to 2.0 and 3.0.
	 * Every handled idx then sets corner 1 and a solid line color from the placeholder.
	 */
	private void applyLineStyle(Element element, SolidObject solidobject) {
		String idxStr = element.attributeValue("idx");
		int idx = NumberUtil2.parseInt(idxStr, 0);
		if (!(idx >= 1 && idx <= 3)) {
			return;
		}

		switch (idx) {
			case 1:
				break;
			case 2: {
				solidobject.setLineAttLib(BorderAttrHelper.setRadius(attLib, solidobject.getLineAttRow(), solidobject.getLineAttLib(), 2.0F));
				break;
			}
			case 3:
				solidobject.setLineAttLib(BorderAttrHelper.setRadius(attLib, solidobject.getLineAttRow(), solidobject.getLineAttLib(), 3.0F));
				break;
			default:
				break;
		}
		solidobject.setLineAttLib(BorderAttrHelper.setCorner(attLib,
				solidobject.getLineAttRow(), solidobject.getLineAttLib(), 1));
		Color phClr = parseColor(element);
		int alpha = getFrame().getAlpha();
		int patternlib = FillPaintKit.setSolidFill(attLib, solidobject.getFillAttRow(), solidobject.getLineOtherLib(),
				false, -1, phClr, alpha);
		solidobject.setLineOtherLib(patternlib);
	}

	/**
	 * Runs only for docType 3, and currentShape must hold a callout. Flags are switched on by "t"
	 * and never off here; textborder is the reverse, only "f" turns it off.
	 */
	private void applyCalloutFormat(Element element) {
		if (docType != 3) {
			return;
		}

		Callout callout = (Callout) currentShape.getShapeByPointer();
		String value = element.attributeValue("accentbar", true);
		if ("t".equalsIgnoreCase(value)) {
			callout.setAccentBar(true);
		}

		// 0 leaves the angle type unchanged
		int angletype = 0;
		value = element.attributeValue("angle", true);
		if ("30".equalsIgnoreCase(value)) {
			angletype = 1;
		} else if ("45".equalsIgnoreCase(value)) {
			angletype = 2;
		} else if ("60".equalsIgnoreCase(value)) {
			angletype = 3;
		} else if ("90".equalsIgnoreCase(value)) {
			angletype = 4;
		}
		if (angletype != 0) {
			callout.setCalloutAngleType(angletype);
		}

		value = element.attributeValue("distance", true);
		if (value != null) {
			callout.setDistance(HtmlUtils.parseCssLengthOr(value, 0.0F));
		}

		value = element.attributeValue("drop", true); //$NON-NLS-1$
		if (value != null) {

			// An unknown drop value falls back to 0, the same as top.
			int drop = 0;
			if ("top".equalsIgnoreCase(value)) {
				drop = 0;
			} else if ("center".equalsIgnoreCase(value)) {
				drop = 1;
			} else if ("bottom".equalsIgnoreCase(value)) {
				drop = 2;
			}

			callout.setDropType(drop);
		}

		value = element.attributeValue("dropauto", true);
		if ("t".equalsIgnoreCase(value)) {
			callout.setAutoDrop(true);
		}

		value = element.attributeValue("gap", true);
		if (value != null) {
			callout.setGap(HtmlUtils.parseCssLengthOr(value, 0.0F));
		}

		value = element.attributeValue("length", true);
		if (value != null) {
			callout.setLength(HtmlUtils.parseCssLengthOr(value, 0.0F));
		}

		value = element.attributeValue("lengthspecified", true);
		if ("t".equalsIgnoreCase(value)) {
			callout.setLengthSpecified(true);
		}

		value = element.attributeValue("minusx", true); //$NON-NLS-1$
		if ("t".equalsIgnoreCase(value)) {
			callout.setMinusX(true);
		}

		value = element.attributeValue("minusy", true); //$NON-NLS-1$
		if ("t".equalsIgnoreCase(value)) {
			callout.setMinuxY(true);
		}

		value = element.attributeValue("textborder", true); //$NON-NLS-1$
		if ("f".equalsIgnoreCase(value)) {
			callout.setTextBorder(false);
		}
	}

	/**
	 * One PictureEffects instance is reused; reset clears the previous picture's values so they do
	 * not carry into the next. A later child of the same kind overwrites an earlier one.
	 */
	private void parsePictureEffects(Element extNode) {
		if (cache == null) {
			cache = new PictureEffects();
		} else {
			cache.reset();
		}

		Element child;
		List<Element> childNodes = extNode.elements();
		int count = childNodes.size();
		String value = null;
		for (int i = 0; i < count; ++i) {
			child = childNodes.get(i);
			value = child.getName();
			if ("grayscl".equals(value)) //$NON-NLS-1$
			{
				cache.grayscale = true;
			} else if ("lum".equals(value)) //$NON-NLS-1$
			{
				cache.brightness = child.attributeValue("bright"); //$NON-NLS-1$
				cache.contrast = child.attributeValue("contrast"); //$NON-NLS-1$
			} else if ("biLevel".equals(value)) //$NON-NLS-1$
			{
				// A missing thresh leaves -1, which applyPictureEffects treats as no bi-level.
				value = child.attributeValue("thresh"); //$NON-NLS-1$
				cache.biLevelThreshold = NumberUtil2.parseInt(value, -1);
			} else if ("duotone".equals(value)) //$NON-NLS-1$
			{
				// Only prstClr values black and white set a recolor mode; any other preset leaves
				// it as reset.
				if (!hasPresetColor(child)) {
					parseColors(child);
				} else {
					child = (Element) HtmlUtils.findChildNode(child, "prstClr"); //$NON-NLS-1$
					if (child != null) {
						value = child.attributeValue("val"); //$NON-NLS-1$
						if (HtmlUtils.isNotEmpty(value)) {
							if ("black".equals(value)) //$NON-NLS-1$
							{
								cache.recolorMode = 0;
							} else if ("white".equals(value)) //$NON-NLS-1$
							{
								cache.recolorMode = 1;
							}
						}
					}
				}
			}
		}
	}

	/** A duotone given by a preset colour (a prstClr child) rather than by two colours. */
	private static boolean hasPresetColor(Element duotone) {
		return HtmlUtils.findChildNode(duotone, "prstClr") != null;
	}

	private void parseShapeProperties(Element rootNode, SolidObject entry, Relationships partContext) {
		if (entry == null) {
			return;
		}

		int flag = 0;
		Element child, spNode, prstNode, customNode, avLstNode;
		// Two layouts are accepted: lockedCanvas holding sp or pic, and a root holding wsp or pic.
		// flag 1 marks the picture case, where child is the pic element handed to applyBlipFill.
		spNode = rootNode.element("lockedCanvas"); //$NON-NLS-1$
		if (spNode == null) {
			child = rootNode.element("wsp"); //$NON-NLS-1$
			if (child != null) {
				spNode = child;
			} else {
				child = rootNode.element("pic"); //$NON-NLS-1$
				spNode = child;
				flag = 1;
			}
		} else {
			child = spNode.element("sp"); //$NON-NLS-1$
			if (child != null) {
				spNode = child;
			} else {
				child = spNode.element("pic"); //$NON-NLS-1$
				spNode = child;
				flag = 1;
			}
		}

		if (spNode != null) {
			spNode = spNode.element("spPr"); //$NON-NLS-1$
		}

		if (flag != 0) {
			applyBlipFill(child, partContext);
		}

		if (spNode != null) {
			Element xfrmNode = spNode.element("xfrm"); //$NON-NLS-1$
			prstNode = spNode.element("prstGeom"); //$NON-NLS-1$

			int type = 1;
			int[] adjust = null;
			boolean isCallout = false;
			boolean isConnector = false;
			if (prstNode != null) {
				int presetType = PresetPatternMapper.lookupTagId(prstNode.attributeValue("prst")); //$NON-NLS-1$
				// these presets read their adjust values without scaling to the shape extent
				boolean unscaledAdjust = false;
				// 32 to 40 mark connectors and 41 to 52 callouts; a preset id falls into at most
				// one of the three groups.
				if (presetType >= 32 && presetType <= 40) {
					isConnector = true;
				} else if ((presetType >= 61 && presetType <= 63) || presetType == 106) {
					unscaledAdjust = true;
				} else if (presetType >= 41 && presetType <= 52) {
					isCallout = true;
				}

				int type2 = FcShapeLayout.shapeCategory(presetType, 28);

				// Pictures keep their shape and object type; other entries change type only when
				// the preset is known, differs from the current type and the entry has a
				// connectable shape of that type.
				if (flag == 0) {
					if (presetType != -1 && presetType != entry.getShapeType()
							&& ShapeHandleUtil.hasConnectableShapeOfType(entry, presetType)) {
						entry.changeType(presetType);
					}
					entry.setObjectType(type2);
				}

				avLstNode = prstNode.element("avLst"); //$NON-NLS-1$
				if (avLstNode != null) {
					// Ordinary presets scale adjust values to the xfrm extent; with no ext element
					// both sizes are passed as -1.
					if (!unscaledAdjust && !isCallout) {
						Element extNode = xfrmNode.element("ext"); //$NON-NLS-1$
						if (extNode != null) {
							int extCx = NumberUtil2.parseInt(extNode.attributeValue("cx"), 0); //$NON-NLS-1$
							int extCy = NumberUtil2.parseInt(extNode.attributeValue("cy"), 0); //$NON-NLS-1$
							adjust = PresetPatternMapper.parseAdjustValues(entry, avLstNode, extCx, extCy);
						} else {
							adjust = PresetPatternMapper.parseAdjustValues(entry, avLstNode, -1, -1);
						}
					} else {
						adjust = PresetPatternMapper.readAdjustments(entry, avLstNode);
					}
				}
				type = presetType;
			}

			// custGeom is read after the preset and forces type to 0, so the arc step below never
			// runs for it; isCallout and isConnector still follow the preset.
			customNode = spNode.element("custGeom"); //$NON-NLS-1$
			if (customNode != null) {
				applyPathShape(customNode, entry, null);
				type = 0;
			}

			// The start point is the position held before the transform is read, while width and
			// height are the ones after it; setStartEnd rebuilds the shape from that pair.
			float x = entry.getX();
			float y = entry.getY();

			applyTransform(xfrmNode, entry);
			float w = entry.getWidth();
			float h = entry.getHeight();

			entry.setStartEnd(x, y, x + w, y + h, true);
			// Callout and connector adjustments run only after setStartEnd, since they read the
			// final width, height and corner points.
			if (isCallout) {
				applyCalloutAdjust(type, entry, adjust);
			}

			// applyConnectorGeometry works on currentShape, not on entry.
			if (isConnector) {
				applyConnectorGeometry(false, adjust, type);
			}

			if (type == 19) {
				PresetPatternMapper.initArcData(prstNode, entry);
			}

			// The attribute library must come from the entry before styles, fill, line and effects
			// are read, because each later step writes into attLib and the factory shares it.
			attLib = entry.getShareAttLib();
			shape.setSharedAttrLib(attLib);

			// Style references are applied before the explicit fill, line and effects, so those
			// are written afterwards over the same entry.
			applyStyleRefs(child, entry);

			applyFillChild(spNode, entry, 0, partContext);

			Element lnNode = spNode.element("ln"); //$NON-NLS-1$
			if (lnNode != null) {
				applyLineStyle(lnNode, entry, null, -1);
			}

			Element effNode = spNode.element("effectLst"); //$NON-NLS-1$
			if (effNode != null) {
				applyEffects(effNode, entry, null, -1);
			}
		}
	}

	private void applyConnectorGeometry(boolean isWrap, int[] paramsary, int type) {

		Connector connector = (Connector) currentShape.getShapeByPointer();
		connector.setIsReadMS(true);
		boolean isHorizontal = currentShape.isHorizontalFlip();
		boolean isVertical = currentShape.isVerticalFlip();

		connector.setRotation(currentShape.getRotateAngle());
		connector.setHorizonFlip(isHorizontal);
		connector.setVerticalFlip(isVertical);

		// For docType 1 without wrap, the adjusts are stored by object ID and no points are set
		// here; a second call for the same ID replaces the earlier array.
		if (!isWrap && docType == 1) {
			// keep the adjust values until the connector can be laid out
			if (importContext.shapeLayout.connectorData == null) {
				importContext.shapeLayout.connectorData = new HashMap<>();
			}

			importContext.shapeLayout.connectorData.put(currentShape.getObjectID(), paramsary);
		} else {

			float x1 = currentShape.getX();
			float y1 = currentShape.getY();
			float x2 = currentShape.getX2();
			float y2 = currentShape.getY2();

			// widen a zero-size connector slightly
			float tmpPt = Units.baseUnit * 0.05f;
			// Equal x or equal y gets 5% of the base unit added to the end coordinate, so the
			// extent in that direction is never zero.
			if (x1 == x2) {
				x2 += tmpPt;
			}
			if (y1 == y2) {
				y2 += tmpPt;
			}

			connector.setStartPoint(x1, y1);
			connector.setEndPoint(x2, y2);

			FcShapeLayout.applyConnectorMorph(connector, type, paramsary, x1, y1, x2,
					y2);

			connector.changePoint(currentShape);
		}
	}

	private void parseObjectAnchor(Element anchor) {
		// content() also returns non-element nodes, hence the Element check below.
		List childNodes = anchor.content();
		Element child;
		String name;
		// alignments: 0 left/top, 1 center, 2 right/bottom, 3 justify, 4 distributed
		int count, row = -1, col = -1, horAlign = 0,
				verAlign = 0, commentVisible = 0;
		int cellPosition = 0;
		boolean moveCell = false, sizeCell = false;
		if (childNodes != null) {
			count = childNodes.size();
			for (int i = 0; i < count; ++i) {
				Object cnode = childNodes.get(i);
				if (cnode instanceof Element) {
					child = (Element) cnode;
					name = child.getName();
					if ("Row".equalsIgnoreCase(name)) //$NON-NLS-1$
					{
						row = NumberUtil2.parseInt(child.getText(), -1);
					} else if ("Column".equalsIgnoreCase(name)) //$NON-NLS-1$
					{
						col = NumberUtil2.parseInt(child.getText(), -1);
					} else if ("MoveWithCells".equalsIgnoreCase(name)) //$NON-NLS-1$
					{
						moveCell = true;
					} else if ("SizeWithCells".equalsIgnoreCase(name)) //$NON-NLS-1$
					{
						sizeCell = true;
					} else if ("Visible".equalsIgnoreCase(name)) //$NON-NLS-1$
					{
						commentVisible = 1;
					} else if ("TextHAlign".equalsIgnoreCase(name)) //$NON-NLS-1$
					{
						String text = child.getText();
						if ("Left".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							horAlign = 0;
						} else if ("Center".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							horAlign = 1;
						} else if ("Right".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							horAlign = 2;
						} else if ("Justify".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							horAlign = 3;
						} else if ("Distributed".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							horAlign = 4;
						}
					} else if ("TextVAlign".equalsIgnoreCase(name)) //$NON-NLS-1$
					{
						String text = child.getText();
						if ("Top".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							verAlign = 0;
						} else if ("Center".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							verAlign = 1;
						} else if ("Bottom".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							verAlign = 2;
						} else if ("Justify".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							verAlign = 3;
						} else if ("Distributed".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							verAlign = 4;
						}
					} else if ("Anchor".equalsIgnoreCase(name)) //$NON-NLS-1$
					{
						String ss = child.getText();
						if (ss != null && ss.length() > 0) {
							// Anchor holds eight comma-separated numbers: start column, its
							// offset, start row, its offset, then the same four for the end. Any
							// other count is ignored. Indices are cast, so 2.9 becomes 2.
							float[] tmp = HtmlUtils.parseFloatListBy(ss, ',');
							if (tmp != null && tmp.length == 8) {

								// Composite shapes keep their bounds in the shared layout map
								// keyed by object ID, reusing an existing entry; other shapes take
								// the values directly.
								if (currentShape.isComposite()) {
									if (importContext.shapeLayout.sheetBounds == null) {
										importContext.shapeLayout.sheetBounds = new HashMap<>();
									}

									int id = currentShape.getObjectID();
									ShapeBounds bounds = importContext.shapeLayout.sheetBounds.get(id);
									if (bounds == null) {
										bounds = new ShapeBounds();
									}

									bounds.startColumn = (int) tmp[0];
									bounds.startCellHorScale = tmp[1];
									bounds.startRow = (int) tmp[2];
									bounds.startCellVerScale = tmp[3];
									bounds.endColumn = (int) tmp[4];
									bounds.endCellHorScale = tmp[5];
									bounds.endRow = (int) tmp[6];
									bounds.endCellVerScale = tmp[7];

									importContext.shapeLayout.sheetBounds.put(id, bounds);
								} else {
									currentShape.setStartColumn((int) tmp[0]);
									currentShape.setStartCellHorScale(tmp[1]);
									currentShape.setStartRow((int) tmp[2]);
									currentShape.setStartCellVerScale(tmp[3]);
									currentShape.setEndColumn((int) tmp[4]);
									currentShape.setEndCellHorScale(tmp[5]);
									currentShape.setEndRow((int) tmp[6]);
									currentShape.setEndCellVerScale(tmp[7]);
								}

								currentShape.setHide(3);
							}
						}
					}
				}
			}
		}
		// A type 10 object needs both Row and Column; without them it becomes type 1. With them
		// its hide state ends at 0, replacing the 3 set by an anchor.
		if (currentShape.getObjectType() == 10) {
			if (row != -1 && col != -1) {
				currentShape.setCommentColumn(col);
				currentShape.setCommentRow(row);
				// With no Visible element the comment is hidden, unless its hide state is still 0
				// (no Anchor set it to 3); then it is selected in the active table and shown.
				if (commentVisible == 0) {
					currentShape.setCommentVisible(0);
					if (currentShape.getHide() == 0) {
						EditHandler curTable1 = ((EditHandler) MainApp.getInstance().getActiveTable().getPivotValue(22, null));
						currentShape.setSelected(curTable1, true);
						currentShape.setCommentVisible(1);
					}
				} else {
					currentShape.setCommentVisible(1);
				}

				currentShape.setHide(0);
			} else {
				currentShape.setObjectType(1);
			}
		} else if ((currentShape.getObjectType() == 7)) {
			int tattrlib = TextAttrUtil.setHorizontalAlign(currentShape.getShareAttLib(), currentShape.getTextAttRow(),
							currentShape.getTextAttLib(), horAlign);

			tattrlib = TextAttrUtil.setVerticalAlign(currentShape.getShareAttLib(), currentShape.getTextAttRow(),
							tattrlib, verAlign);

			currentShape.setTextAttLib(tattrlib);
		}
		// cellPosition counts MoveWithCells and SizeWithCells: 0 for neither, 1 for one, 2 for
		// both, so 1 does not tell which one.
		if (moveCell) {
			cellPosition = cellPosition + 1;
		}

		if (sizeCell) {
			cellPosition = cellPosition + 1;
		}

		currentShape.setCellPosition(cellPosition);
	}

    private WPDocument document;

    protected emo.doors.IntObjectMap objectMap;

    /** Never set; the cell a sheet's shapes are anchored in is activeRow/activeColumn (setSize). */
    private int startRow;

    /** Never set; see startRow. */
    private int startColumn;

    private int parseState;

    protected Hashtable<Integer, String> namesByIndex;

    private ConnectorRuleLoader rule;

    private HtmlImporter linkFactory;

    private void applyLineGeometry(Element elem, boolean scaleOrigin) {

        // Each call replaces currentShape with a new object, and buildGradientFill reads its fill
        // row from currentShape.
        currentShape = new SolidObject(document3, 1, 0, null, null);
        currentShape.setFCReadFlag(true);
        Line line = (Line)currentShape.getShapeByPointer();
        line.setISheet(this.document3);
        String from = elem.attributeValue("from", true);
        String control1 = elem.attributeValue("control1", true);
        String control2 = elem.attributeValue("control2", true);
        String to = elem.attributeValue("to", true);
        float left = 0.0F;
        float top = 0.0F;
        float fromX = 0.0F;
        float fromY = 0.0F;
        float control1X = 0.0F;
        float control1Y = 0.0F;
        float control2X = 0.0F;
        float control2Y = 0.0F;
        // Points are read only when all four attributes exist. Otherwise left and top stay 0 and
        // no points are set here.
        if (from != null && to != null && control1 != null && control2 != null) {
            float[] coords = HtmlUtils.parseFloatListBy(from, ',');
            fromX = coords[0] * Units.ratio;
            fromY = coords[1] * Units.ratio;
            left = fromX;
            top = fromY;
            coords = HtmlUtils.parseFloatListBy(control1, ',');
            control1X = coords[0] * Units.ratio;
            control1Y = coords[1] * Units.ratio;
            left = control1X < fromX ? control1X : fromX;
            top = control1Y < fromY ? control1Y : fromY;
            coords = HtmlUtils.parseFloatListBy(control2, ',');
            control2X = coords[0] * Units.ratio;
            control2Y = coords[1] * Units.ratio;
            left = control2X < left ? control2X : left;
            top = control2Y < top ? control2Y : top;
            coords = HtmlUtils.parseFloatListBy(to, ',');
            float toX = coords[0] * Units.ratio;
            float toY = coords[1] * Units.ratio;
            left = toX < left ? toX : left;
            // Example: after scaling, from (10,20), control1 (5,30), control2 (8,15) and to
            // (12,25) give left 5 and top 15. From then becomes (5,5) and to becomes (7,10).
            top = toY < top ? toY : top;
            // Points are stored relative to the top-left corner of their bounds.
            fromX -= left;
            fromY -= top;
            control1X -= left;
            control1Y -= top;
            control2X -= left;
            control2Y -= top;
            toX -= left;
            toY -= top;
            float[] points = new float[]{fromX, fromY, control1X, control1Y, control2X, control2Y, toX, toY};
            int startSign = Line.setSignTogather(0, 0, 0);
            int endSign = Line.setSignTogather(6, 0, 0);
            int[] signs = new int[]{startSign, endSign};
            line.setPoints(points, signs);
            line.setLineType(0);
        }

        line.setLineType(0);
        // docType 2 divides the origin by ScaleFactors.divisor and docType 3 multiplies it by
        // ScaleFactors.multiplier. Other types keep it as is.
        if (scaleOrigin) {
            if (this.docType == 2) {
                left = left / ScaleFactors.divisor;
                top = top / ScaleFactors.divisor;
            } else if (this.docType == 3) {
                left = left * ScaleFactors.multiplier;
                top = top * ScaleFactors.multiplier;
            }
        }

        // coordsize gives width and height, scaled the same way as the origin and then added to
        // it. A single value leaves the height 0, and without coordsize right and bottom stay 0.
        String coordSize = elem.attributeValue("coordsize", true);
        float right = 0.0F;
        float bottom = 0.0F;
        if (coordSize != null) {
            float divisor = ScaleFactors.divisor;
            float multiplier = ScaleFactors.multiplier;
            float[] sizes = HtmlUtils.parseFloatListBy(coordSize, ',');
            right = sizes[0];
            if (sizes.length > 1) {
                bottom = sizes[1];
            }

            if (this.docType == 2) {
                right /= divisor;
                bottom /= divisor;
            } else if (this.docType == 3) {
                right *= multiplier;
                bottom *= multiplier;
            }

            right = left + right;
            bottom = top + bottom;
        }

        // docType 1 anchors the shape to the start cell, with left and top as offsets inside it.
        // Other types set absolute corners.
        if (this.docType == 1) {
            currentShape.setStartRow(this.activeRow);
            currentShape.setStartColumn(this.activeColumn);
            currentShape.setStartCellHorScale(left);
            currentShape.setStartCellVerScale(top);
            currentShape.setSize(right - left, bottom - top);
        } else {
            currentShape.setStartEnd(left, top, right, bottom, true);
        }

    }

    /**
     * Attaches text to the shape and creates a TextObject only when the shape has no data. Data of
     * any other type leaves the body unread.
     */
    private void applyTextBody(Element elem, ShapeObject shape) {
        ShapeEditor data = shape.getDataByPointer();
        TextObject textObject = null;
        if (data == null) {
            textObject = new TextObject(document3, 12);
            shape.setDataByPointer(textObject);
        } else if (data instanceof TextObject) {
            textObject = (TextObject)data;
        }

        if (textObject != null) {
            this.linkFactory.importRichText(elem, textObject, this.document3);
            // The range fetch and the box attribute update must both follow readTextBody.
            textObject.getRange();
            textObject.changeSSTextBoxAtt();
        }

    }

    private void applyPathShape(Element ele, ShapeObject shapeObj, Element ele2) {
        shapeObj.setObjectType(1);
        BaseShape shape = emo.graphics.ShapeFactory.createShape(0);
        shapeObj.setShapeByPointer(shape);
        // createShape(0) must return a Line for this cast to hold.
        Line lineObj = (Line)shape;
        lineObj.setISheet(this.document3);
        Element ele1 = ele.element("pathLst");
        // pathLst is optional, and setPathBounds still runs when ele1 is null.
        if (ele1 != null) {
            PresetPatternMapper.buildLinePath(ele1, lineObj);
        }

        lineObj.setLineType(0);
        PresetPatternMapper.setPathBounds(lineObj, ele2, ele1);
        shapeObj.setShapeType(0);
    }

    /**
     * Every child overwrites the cached color, so the last one that resolves wins. An empty val or
     * an unresolved color leaves the earlier value in place.
     */
    private void parseColors(Element colorsElem) {
        List<?> children = colorsElem.elements();
        int size = children.size();

        for(int i = 0; i < size; ++i) {
            Element colorNode = (Element)children.get(i);
            String tag = colorNode.getName();
            String schemeIndex;
            if ("schemeClr".equals(tag)) {
                schemeIndex = colorNode.attributeValue("val");
                if (!HtmlUtils.isNotEmpty(schemeIndex)) {
                    continue;
                }

                this.cache.recolor = this.resolveSchemeColor(schemeIndex);
                if (this.cache.recolor == null) {
                    continue;
                }

                this.cache.recolor = this.getFrame().applyModifiers(colorNode, this.cache.recolor);
            } else if ("srgbClr".equals(tag)) {
                schemeIndex = colorNode.attributeValue("val");
                if (!HtmlUtils.isNotEmpty(schemeIndex)) {
                    continue;
                }

                this.cache.recolor = HtmlUtils.parseColor(schemeIndex);
                if (this.cache.recolor == null) {
                    continue;
                }

                this.cache.recolor = this.getFrame().applyModifiers(colorNode, this.cache.recolor);
            } else if ("prstClr".equals(tag)) {
                schemeIndex = colorNode.attributeValue("val");
                // Only "black" and "white" set the preset. Other names change nothing.
                if ("black".equals(schemeIndex)) {
                    this.cache.recolorMode = 0;
                } else if ("white".equals(schemeIndex)) {
                    this.cache.recolorMode = 1;
                }
            }
        }

    }

    private int buildGradientFill(Element gradElem, int baseLib) {
        int attLib0 = this.currentShape.getFillAttRow();
        Element linearGrad = gradElem.element("lin");
        Element pathGrad = gradElem.element("path");
        Element tileRect = gradElem.element("tileRect");
        Element gsLst = gradElem.element("gsLst");
        // A four-value row with these fixed settings is merged over the shape's current fill row
        // and baseLib, giving the starting row for the gradient.
        int fillLib = this.attLib.createRow(4);
        this.attLib.putInt(fillLib, -233, 1);
        this.attLib.putInt(fillLib, -480, 0);
        this.attLib.putInt(fillLib, -231, 0);
        this.attLib.putInt(fillLib, -104, 0);
        // merge returns the row index to use from here on. Every later setter takes and returns
        // that index, so each result must replace fillAtt0 in turn.
        int fillAtt0 = this.attLib.commit(fillLib, attLib0, baseLib);
        if (linearGrad != null) {
            // The angle is in 60000ths of a degree, so 5400000 gives 90. A missing attribute
            // parses as -1, which gives a negative angle and leaves the angle unset. The int cast
            // drops fractional degrees.
            float angle = NumberUtil2.parseInt(linearGrad.attributeValue("ang"), -1) / 60000.0F;
            if (angle >= 0.0F) {
                fillAtt0 = FillPaintKit.setGradientAngle(this.attLib, attLib0, fillAtt0, (int)angle);
            }
        }

        IntList positions = new IntList();
        ArrayList colorList = new ArrayList<>();
        IntList stops = new IntList();
        IntList alphaList = new IntList();
        if (gsLst != null) {
            this.collectGradientStops(gsLst, positions, colorList, stops, alphaList);
        }

        int[] posArr = null;
        if (positions.size() > 0) {
            posArr = new int[positions.size()];
            posArr = positions.toArray();
        }

        Color[] colorArr = null;
        if (colorList.size() > 0) {
            colorArr = (Color[])colorList.toArray(new Color[colorList.size()]);
        }

        int[] alphaArr = null;
        if (stops.size() > 0) {
            alphaArr = new int[stops.size()];
            alphaArr = stops.toArray();
        }

        int[] shadArr = null;
        if (alphaList.size() > 0) {
            shadArr = new int[alphaList.size()];
            shadArr = alphaList.toArray();
        }

        // Stop colors and positions are written only when positions, colors and transparencies are
        // all present.
        if (posArr != null && colorArr != null && alphaArr != null) {
            float[] posFloat = new float[posArr.length];

            for(int i = 0; i < posArr.length; ++i) {
                // Stop positions arrive in thousandths of a percent and are rounded to a whole
                // percent before becoming a 0..1 fraction. For example, 45000 gives 0.45 and 12345
                // gives 0.12.
                float rounded = Math.round((float)posArr[i] / 1000.0F);
                posFloat[i] = rounded / 100.0F;
            }

            int[] colArr = new int[colorArr.length];

            for(int i = 0; i < colArr.length; ++i) {
                int rgb = colorArr[i].getRGB();
                // Any alpha the parsed color carries is masked off, so only the stop transparency
                // can set the top byte.
                rgb &= 16777215;
                colArr[i] = rgb;
                // Colors past the end of the transparency list keep the zero alpha byte left by
                // the mask.
                if (i < alphaArr.length) {
                    // The stop's transparency percentage becomes the alpha byte.
                    int alpha = alphaArr[i];
                    // Example: a stop transparency of 25 gives (100 - 25) * 255 / 100 = 191, so
                    // 0xBF000000 is ORed over the 24-bit RGB. A transparency of 0 gives a fully
                    // opaque 255.
                    alpha = (100 - alpha) * 255 / 100;
                    alpha <<= 24;
                    rgb |= alpha;
                    colArr[i] = rgb;
                }
            }

            fillAtt0 = FillPaintKit.setGradientStopFlags(this.attLib, attLib0, fillAtt0, shadArr);
            int colorLib = this.attLib.createRow(2);
            this.attLib.setArray(colorLib, 112, colArr, 536870967);
            this.attLib.setArray(colorLib, 99, posFloat, 536870968);
            fillAtt0 = this.attLib.commit(colorLib, attLib0, fillAtt0);
        }

        // Without a path element the type stays 0 and no radial style is set. Unknown path names
        // also give 0.
        int pathType = 0;
        if (pathGrad != null) {
            String path = pathGrad.attributeValue("path");
            Element fillToRect = pathGrad.element("fillToRect");
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            if (fillToRect != null) {
                left = NumberUtil2.parseInt(fillToRect.attributeValue("l"), 0);
                top = NumberUtil2.parseInt(fillToRect.attributeValue("t"), 0);
                right = NumberUtil2.parseInt(fillToRect.attributeValue("r"), 0);
                bottom = NumberUtil2.parseInt(fillToRect.attributeValue("b"), 0);
            }

            if ("shape".equals(path)) {
                pathType = 3;
            } else if ("circle".equals(path)) {
                pathType = 1;
            } else if ("rect".equals(path)) {
                pathType = 2;
            }

            if (tileRect != null) {
                // Each tileRect side replaces the matching fillToRect value only when it is
                // present. Absent sides keep the fillToRect value, or 0.
                left = NumberUtil2.parseInt(tileRect.attributeValue("l"), left);
                top = NumberUtil2.parseInt(tileRect.attributeValue("t"), top);
                right = NumberUtil2.parseInt(tileRect.attributeValue("r"), right);
                bottom = NumberUtil2.parseInt(tileRect.attributeValue("b"), bottom);
            }

            // Circle and rect paths pick a variant from the focus rectangle, 4 when none matches.
            int radialStyle = 4;
            if (pathType != 1 && pathType != 2) {
                radialStyle = -1;
            } else if (left == 100000 && top == 100000 && right == -100000 && bottom == -100000) {
                radialStyle = 4;
            } else if (top == 100000 && right == 100000 && left == -100000 && bottom == -100000) {
                radialStyle = 5;
            } else if (left == 50000 && top == 50000 && right == 50000 && bottom == 50000) {
                radialStyle = 6;
            } else if (left == 100000 && bottom == 100000 && top == -100000 && right == -100000) {
                radialStyle = 7;
            } else if (right == 100000 && bottom == 100000 && left == -100000 && top == -100000) {
                radialStyle = 8;
            }

            if (radialStyle != -1) {
                fillAtt0 = FillPaintKit.setGradientScaleFlag(this.attLib, attLib0, fillAtt0, radialStyle);
            }
        }

        // rotWithShape defaults to 1 when absent.
        int rotWithShape = NumberUtil2.parseInt(gradElem.attributeValue("rotWithShape"), 1);
        fillAtt0 = this.attLib.setInt(attLib0, fillAtt0, -213, rotWithShape);
        fillAtt0 = this.attLib.setInt(attLib0, fillAtt0, -228, 2);
        int fillAtt1 = FillPaintKit.setStopGradientType(this.attLib, attLib0, fillAtt0, pathType);
        return fillAtt1;
    }

    public static void applyAttLibs(ShapeObject shape, emo.frame.shape.ShapeFactory factory) {
        if (shape == null) {
            return;
        }
        int lib = factory.getFillAttLib();
        // The seven rows are copied together, and only when the factory's fill row is positive.
        // Otherwise the shape keeps all of its rows.
        if (lib > 0) {
            shape.setFillAttLib(lib);
            lib = factory.getLineAttLib();
            shape.setLineAttLib(lib);
            lib = factory.getLineOtherLib();
            shape.setLineOtherLib(lib);
            lib = factory.getShadowAttLib();
            shape.setShadowAttLib(lib);
            lib = factory.getThreeDAttLib();
            shape.setThreeDAttLib(lib);
            lib = factory.getTextAttLib();
            shape.setTextAttLib(lib);
            lib = factory.getShareAttLib();
            shape.setShareAttLib(lib);
        }

    }

    private int buildShadowEffect(Element shadElem, int attLib0, int baseLib) {
        int blurAttr = NumberUtil2.parseInt(shadElem.attributeValue("blurRad"), 0);
        float blurRad = (float)blurAttr;
        // blurRad and dist are in EMUs, 12700 per point, so 38100 gives 3 pt. dir is in 60000ths
        // of a degree, so 2700000 gives 45.
        float blurPt = blurRad / 12700.0F;
        int distAttr = NumberUtil2.parseInt(shadElem.attributeValue("dist"), 0);
        float dist = (float)distAttr;
        float distPt = dist / 12700.0F;
        int dirAttr = NumberUtil2.parseInt(shadElem.attributeValue("dir"), 0);
        float dirDeg = (float)dirAttr;
        float dirDeg2 = dirDeg / 60000.0F;
        String tag = shadElem.getName();
        int shadowType = -1;
        // Flags and alpha are read from the frame only after parseColor, so the mode reset, the
        // parse and these reads must stay in this order.
        this.getFrame().setStyle(-1);
        Color shadCol = this.parseColor(shadElem);
        int transVal = this.getFrame().getStyle();
        int alphaVal = this.getFrame().getAlpha();
        // Inner shadows take only the shared settings below. Scale, skew and alignment are written
        // for outer shadows only.
        if ("innerShdw".equals(tag)) {
            shadowType = 2;
        } else if ("outerShdw".equals(tag)) {
            shadowType = 1;
            String align = shadElem.attributeValue("algn");
            // Scales are in 100000ths and default to 1.0 when absent. Skew values are divided by
            // 1.0E7 and default to 0.
            int attrValue = NumberUtil2.parseInt(shadElem.attributeValue("sx"), 100000);
            float scaleXRaw = (float)attrValue;
            float scaleX = scaleXRaw / 100000.0F;
            attrValue = NumberUtil2.parseInt(shadElem.attributeValue("sy"), 100000);
            float scaleY = (float)attrValue;
            scaleY /= 100000.0F;
            attrValue = NumberUtil2.parseInt(shadElem.attributeValue("kx"), 0);
            float skewX = (float)attrValue;
            skewX /= 1.0E7F;
            attrValue = NumberUtil2.parseInt(shadElem.attributeValue("ky"), 0);
            float skewY = (float)attrValue;
            skewY /= 1.0E7F;
            // An absent or unknown alignment falls back to 7, the same index as "b".
            int alignIndex = 7;
            if ("tl".equals(align)) {
                alignIndex = 0;
            } else if ("t".equals(align)) {
                alignIndex = 1;
            } else if ("tr".equals(align)) {
                alignIndex = 2;
            } else if ("l".equals(align)) {
                alignIndex = 3;
            } else if ("ctr".equals(align)) {
                alignIndex = 4;
            } else if ("r".equals(align)) {
                alignIndex = 5;
            } else if ("bl".equals(align)) {
                alignIndex = 6;
            } else if ("b".equals(align)) {
                alignIndex = 7;
            } else if ("br".equals(align)) {
                alignIndex = 8;
            }

            baseLib = CharAttrHelper.setPitch(this.attLib, attLib0, baseLib, scaleX);
            baseLib = CharAttrHelper.setTilt(this.attLib, attLib0, baseLib, scaleY);
            baseLib = CharAttrHelper.setSkew(this.attLib, attLib0, baseLib, skewX);
            baseLib = CharAttrHelper.setSlant(this.attLib, attLib0, baseLib, skewY);
            baseLib = CharAttrHelper.setMode(this.attLib, attLib0, baseLib, alignIndex);
        } else if ("prstShdw".equals(tag)) {
            String preset = shadElem.attributeValue("prst");
            int presetIndex;
            // "shdwN" yields N - 1 after the decrement below, so shdw17 becomes 16. Any other
            // prefix or an unparsable number ends at -2.
            if (preset.startsWith("shdw")) {
                presetIndex = NumberUtil2.parseInt(preset.substring(4), -1);
            } else {
                presetIndex = -1;
            }

            presetIndex += -1;
            // Index 16 is written as a plain outer shadow with unit scale and no skew. It then
            // gets the shared blur, distance and color settings below.
            if (presetIndex == 16) {
                float scaleX = 1.0F;
                float scaleY = 1.0F;
                float skewY = 0.0F;
                float skewX = 0.0F;
                baseLib = CharAttrHelper.setPitch(this.attLib, attLib0, baseLib, scaleX);
                baseLib = CharAttrHelper.setTilt(this.attLib, attLib0, baseLib, scaleY);
                baseLib = CharAttrHelper.setSkew(this.attLib, attLib0, baseLib, skewX);
                baseLib = CharAttrHelper.setSlant(this.attLib, attLib0, baseLib, skewY);
                shadowType = 1;
            } else {
                int offsetX = 0;
                if (distPt != 0.0F) {
                    // Example: 3 pt at 45 degrees gives round(2.12) = 2 for both offsets.
                    offsetX = (int)Math.round(distPt * Math.cos(dirDeg2 / 180.0D * 3.141592653589793D));
                }

                int offsetY = 0;
                if (distPt != 0.0F) {
                    offsetY = (int)Math.round(distPt * Math.sin(dirDeg2 / 180.0D * 3.141592653589793D));
                }

                // alphaVal is a percentage here, so 40 gives 255 - 102 = 153.
                alphaVal = 255 - (int)(alphaVal * 255 / 100.0F);
                int[] offsets = new int[]{offsetX, offsetY};
                // The preset result replaces baseLib rather than building on it. Setting
                // shadowType to -1 keeps the shared block from writing over it.
                baseLib = CharAttrHelper.createStyleFlagged(this.attLib, attLib0, true, presetIndex, offsets[0], offsets[1], transVal, shadCol, alphaVal);
                shadowType = -1;
            }
        }

        // Unknown tags also leave shadowType at -1, so baseLib comes back unchanged.
        if (shadowType != -1) {
            baseLib = CharAttrHelper.setGutter(this.attLib, attLib0, baseLib, blurPt);
            baseLib = CharAttrHelper.setShadowDirection(this.attLib, attLib0, baseLib, dirDeg2);
            baseLib = CharAttrHelper.setMargin(this.attLib, attLib0, baseLib, distPt);
            baseLib = CharAttrHelper.setHighlight(this.attLib, attLib0, baseLib, transVal);
            baseLib = CharAttrHelper.setColorAttr(this.attLib, attLib0, baseLib, shadCol);
            baseLib = CharAttrHelper.setKerning(this.attLib, attLib0, baseLib, ShapePresets.toAlphaValue(alphaVal));
            baseLib = CharAttrHelper.setSize(this.attLib, attLib0, baseLib, shadowType);
        }

        return baseLib;
    }

    private void applyRelations(Element elem, CompositeObject obj) {
        String autoLayout = elem.attributeValue("autolayout");
        // Layout is automatic when the attribute is absent or is "t" in any case. Every other
        // value turns it off.
        if (autoLayout != null && !autoLayout.equalsIgnoreCase("t")) {
            obj.setAutoLayout(false);
        } else {
            obj.setAutoLayout(true);
        }

        Branch node = (Element)HtmlUtils.findChildNode(elem, "relationtable");
        if (node == null) {
            return;
        }
        List children = node.content();
        if (children != null) {
            int size = children.size();
            // Each relation takes three slots: source, destination (leader) and connector.
            int[] relation = new int[3 * size];
            int index = 0;

            // The array is sized from all content nodes, including text and non-rel elements, so
            // only the first index slots get filled. The loop below counts from index, not from
            // the array length.
            for(int childIndex = 0; childIndex < size; ++childIndex) {
                Node childNode = (Node)children.get(childIndex);
                if ("rel".equalsIgnoreCase(childNode.getName())) {
                    Element relNode = (Element)childNode;
                    String source = relNode.attributeValue("idsrc");
                    if (source == null) {
                        relation[index++] = -1;
                    } else {
                        // The id is the text after '#'. With no '#', indexOf returns -1 and the
                        // whole string is used.
                        int hash = source.indexOf("#");
                        relation[index++] = this.shape.getObjectId(source.substring(hash + 1));
                    }

                    String target = relNode.attributeValue("iddest");
                    if (target == null) {
                        relation[index++] = -1;
                    } else {
                        int hash = target.indexOf("#");
                        relation[index++] = this.shape.getObjectId(target.substring(hash + 1));
                    }

                    String connector = relNode.attributeValue("idcntr");
                    if (connector == null) {
                        relation[index++] = -1;
                    } else {
                        int hash = connector.indexOf("#");
                        relation[index++] = this.shape.getObjectId(connector.substring(hash + 1));
                    }

                    // A relation pointing to itself marks the boss and is not kept.
                    if (source != null && source.equalsIgnoreCase(target)) {
                        // Stepping back three slots lets the next relation overwrite this one.
                        // After the step, relation[index] holds its source id.
                        index -= 3;
                        obj.setBoss(relation[index]);
                    }
                }
            }

            SolidObject member = null;
            IntList employees = new IntList();
            IntList assistants = new IntList();
            int relIndex = 0;

            while(true) {
                int count = index / 3;
                // The lists are cleared on every pass so each leader receives only its own
                // members.
                employees.clear();
                assistants.clear();
                if (relIndex >= count) {
                    return;
                }

                int sourcePos = relIndex * 3;
                int leaderPos = sourcePos + 1;
                int leader = relation[leaderPos];
                // A leader of -1 means either no destination or an entry already taken during an
                // earlier leader's pass, because processed slots are set to -1.
                if (leader != -1) {
                    relation[leaderPos] = -1;
                    int memberId = relation[sourcePos];
                    member = null;
                    if (memberId != -1) {
                        member = (SolidObject)this.document3.getCellObjectForFC(49, memberId);
                        relation[sourcePos] = -1;
                        if (member != null) {
                            member.setLeader(leader);
                            // Only node types 2 and 3 are listed on the leader. Other members just
                            // get the leader set.
                            if (member.getNodeType() == 2) {
                                employees.add(Integer.valueOf(memberId));
                            } else if (member.getNodeType() == 3) {
                                assistants.add(Integer.valueOf(memberId));
                            }
                        }
                    }

                    int connectorPos = sourcePos + 2;
                    int connectorId = relation[connectorPos];
                    if (connectorId != -1) {
                        SolidObject connectorObject = (SolidObject)this.document3.getCellObjectForFC(49, connectorId);
                        relation[connectorPos] = -1;
                        if (connectorObject != null) {
                            connectorObject.setLeader(leader);
                            connectorObject.setEmployeeTarget(memberId);
                            // The connector takes the node type of its own member, when there is one.
                            if (member != null) {
                                connectorObject.setNodeType(member.getNodeType());
                            }
                        }
                    }

                    // Collect the remaining relations that share this leader.
                    for(int other = relIndex + 1; other < count; ++other) {
                        int otherPos = other * 3;
                        int otherLeaderPos = otherPos + 1;
                        int otherLeader = relation[otherLeaderPos];
                        if (otherLeader == leader) {
                            relation[otherLeaderPos] = -1;
                            int otherId = relation[otherPos];
                            member = null;
                            if (otherId != -1) {
                                member = (SolidObject)this.document3.getCellObjectForFC(49, otherId);
                                relation[otherPos] = -1;
                                if (member != null) {
                                    member.setLeader(otherLeader);
                                    if (member.getNodeType() == 2) {
                                        employees.add(Integer.valueOf(otherId));
                                    } else if (member.getNodeType() == 3) {
                                        assistants.add(Integer.valueOf(otherId));
                                    }
                                }
                            }

                            int otherConnectorPos = otherPos + 2;
                            int otherConnectorId = relation[otherConnectorPos];
                            if (otherConnectorId != -1) {
                                SolidObject connectorObject = (SolidObject)this.document3.getCellObjectForFC(49, otherConnectorId);
                                relation[otherConnectorPos] = -1;
                                if (connectorObject != null) {
                                    connectorObject.setLeader(otherLeader);
                                    connectorObject.setEmployeeTarget(otherId);
                                    if (member != null) {
                                        connectorObject.setNodeType(member.getNodeType());
                                    }
                                }
                            }
                        }
                    }

                    // The leader receives the lists of all its members at once, in document order,
                    // so each leader is written once per call.
                    SolidObject leaderObject = (SolidObject)this.document3.getCellObjectForFC(49, leader);
                    if (leaderObject != null) {
                        leaderObject.setEmployee(employees.toArray());
                        leaderObject.setAssist(assistants.toArray());
                    }
                }

                ++relIndex;
            }
        }
    }

    // Maps a transition name and its direction to a type code and a direction code.
    private byte[] parseFillCode(String kind, String dir) {
        // Slot 0 holds the type code and slot 1 the direction code. Both start at 0, so an
        // unmatched kind returns {0, 0}, the same result as names[2] with "vertical". An unmatched
        // direction keeps 0.
        byte[] types = new byte[2];
        // The names array needs at least 19 entries. A null kind matches no branch, because
        // equalsIgnoreCase(null) is false.
        String[] names = SlideConstants.slideTransitionNames;
        if (names[0].equalsIgnoreCase(kind)) {
            types[0] = 2;
        } else if (names[1].equalsIgnoreCase(kind)) {
            types[0] = 3;
            if ("down".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else if ("left".equalsIgnoreCase(dir)) {
                types[1] = 1;
            } else if ("right".equalsIgnoreCase(dir)) {
                types[1] = 2;
            } else if ("up".equalsIgnoreCase(dir)) {
                types[1] = 3;
            } else if ("leftDown".equalsIgnoreCase(dir)) {
                types[1] = 4;
            } else if ("rightDown".equalsIgnoreCase(dir)) {
                types[1] = 5;
            } else if ("leftUp".equalsIgnoreCase(dir)) {
                types[1] = 6;
            } else if ("rightUp".equalsIgnoreCase(dir)) {
                types[1] = 7;
            }
        } else if (names[2].equalsIgnoreCase(kind)) {
            types[0] = 0;
            if ("vertical".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else {
                types[1] = 1;
            }
        } else if (names[3].equalsIgnoreCase(kind)) {
            types[0] = 4;
            if ("out".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else {
                types[1] = 1;
            }
        } else if (names[4].equalsIgnoreCase(kind)) {
            types[0] = 10;
            if ("horizontal".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else {
                types[1] = 1;
            }
        } else if (names[5].equalsIgnoreCase(kind)) {
            types[0] = 5;
            if ("down".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else if ("left".equalsIgnoreCase(dir)) {
                types[1] = 1;
            } else if ("right".equalsIgnoreCase(dir)) {
                types[1] = 2;
            } else if ("up".equalsIgnoreCase(dir)) {
                types[1] = 3;
            }
        } else if (names[6].equalsIgnoreCase(kind)) {
            types[0] = 17;
        } else if (names[7].equalsIgnoreCase(kind)) {
            types[0] = 12;
        } else if (names[8].equalsIgnoreCase(kind)) {
            types[0] = 11;
            if ("up".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else if ("right".equalsIgnoreCase(dir)) {
                types[1] = 1;
            } else if ("left".equalsIgnoreCase(dir)) {
                types[1] = 2;
            } else if ("down".equalsIgnoreCase(dir)) {
                types[1] = 3;
            }
        } else if (names[9].equalsIgnoreCase(kind)) {
            types[0] = 15;
            if ("horizontal".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else {
                types[1] = 1;
            }
        } else if (names[10].equalsIgnoreCase(kind)) {
            types[0] = 44;
        } else if (names[11].equalsIgnoreCase(kind)) {
            types[0] = 31;
            if ("horizontal".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else {
                types[1] = 1;
            }
        } else if (names[12].equalsIgnoreCase(kind)) {
            types[0] = 33;
            if ("horizontal".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else {
                types[1] = 1;
            }
        } else if (names[13].equalsIgnoreCase(kind)) {
            types[0] = 27;
            if ("across".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else if ("down".equalsIgnoreCase(dir)) {
                types[1] = 1;
            } else if ("left".equalsIgnoreCase(dir)) {
                types[1] = 2;
            } else if ("right".equalsIgnoreCase(dir)) {
                types[1] = 3;
            } else if ("up".equalsIgnoreCase(dir)) {
                types[1] = 4;
            }
        } else if (names[14].equalsIgnoreCase(kind)) {
            types[0] = 6;
            if ("leftDown".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else if ("leftUp".equalsIgnoreCase(dir)) {
                types[1] = 1;
            } else if ("rightDown".equalsIgnoreCase(dir)) {
                types[1] = 2;
            } else if ("rightUp".equalsIgnoreCase(dir)) {
                types[1] = 3;
            }
        } else if (names[15].equalsIgnoreCase(kind)) {
            types[0] = 24;
        } else if (names[16].equalsIgnoreCase(kind)) {
            types[0] = 1;
            if ("down".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else if ("left".equalsIgnoreCase(dir)) {
                types[1] = 1;
            } else if ("right".equalsIgnoreCase(dir)) {
                types[1] = 2;
            } else if ("up".equalsIgnoreCase(dir)) {
                types[1] = 3;
            }
        } else if (names[17].equalsIgnoreCase(kind)) {
            types[0] = 29;
            if ("in".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else if ("center".equalsIgnoreCase(dir)) {
                types[1] = 1;
            } else if ("inSlightly".equalsIgnoreCase(dir)) {
                types[1] = 2;
            } else if ("out".equalsIgnoreCase(dir)) {
                types[1] = 3;
            } else if ("bottom".equalsIgnoreCase(dir)) {
                types[1] = 4;
            } else if ("outSlightly".equalsIgnoreCase(dir)) {
                types[1] = 5;
            }
        } else if (names[18].equalsIgnoreCase(kind)) {
            types[0] = 16;
        }
        return types;
    }

    private void applyThreeD(Element elem) {
        // A missing "on" attribute counts as off, because only "t" enables the effect.
        boolean enableFlag = "t".equalsIgnoreCase(elem.attributeValue("on", true));
        // These are the defaults when no skew attributes are present. The amount is later divided
        // by 100, so 50 becomes 0.5.
        float anlgle = -135f;
        float offset = 50;

        String inputValue = elem.attributeValue("skewangle", true);
        if (inputValue != null) {
            anlgle = HtmlUtils.parseNumber(inputValue, 0);
        }

        inputValue = elem.attributeValue("skewamount", true);
        if (inputValue != null) {
            offset = HtmlUtils.parseNumber(inputValue, 0);
        }
        float[] lightPostion1 = new float[]{50000, 0, 10000};
        String posVal1 = elem.attributeValue("lightposition", true);
        String posVal2 = elem.attributeValue("lightposition2", true);
        if (posVal1 != null) {
            // The 'n' passed to splitChar marks an empty slot. An "n" entry keeps the default, or
            // copies the x value where the code does so.
            String[] values = HtmlUtils.splitChar(posVal1, ',', 'n');
            if (values != null) {
                int len = values.length;
                if (len == 3) {
                    if (!"n".equalsIgnoreCase(values[0])) {
                        lightPostion1[0] = NumberUtil2.parseFloat(values[0], 50000);
                    }
                    if ("n".equalsIgnoreCase(values[1])) {
                        // An "n" for y or z copies the already parsed x. For example, "20000,n"
                        // gives {20000, 20000, 10000}.
                        lightPostion1[1] = lightPostion1[0];
                    } else {
                        lightPostion1[1] = NumberUtil2.parseFloat(values[1], 0);
                    }
                    if ("n".equalsIgnoreCase(values[2])) {
                        lightPostion1[2] = lightPostion1[0];
                    } else {
                        lightPostion1[2] = NumberUtil2.parseFloat(values[2], 10000);
                    }
                } else if (len == 2) {
                    if (!"n".equalsIgnoreCase(values[0])) {
                        lightPostion1[0] = NumberUtil2.parseFloat(values[0], 50000);
                    }
                    if ("n".equalsIgnoreCase(values[1])) {
                        lightPostion1[1] = lightPostion1[0];
                    } else {
                        lightPostion1[1] = NumberUtil2.parseFloat(values[1], 0);
                    }
                } else if (len == 1 && !"n".equalsIgnoreCase(values[0])) {
                    lightPostion1[0] = NumberUtil2.parseFloat(values[0], 50000);
                }
            }
        }

        // Light 2 starts mirrored on x from light 1's default.
        float[] lightPostion2 = new float[]{-50000, 0, 10000};
        if (posVal2 != null) {
            String[] values = HtmlUtils.splitChar(posVal2, ',', 'n');
            if (values != null) {
                int len = values.length;
                if (len == 3) {
                    if ("n".equalsIgnoreCase(values[0])) {
                        // An "n" here copies light 1's x, not light 2's own default. For that
                        // reason light 1 must be parsed first.
                        lightPostion2[0] = lightPostion1[0];
                    } else {
                        lightPostion2[0] = NumberUtil2.parseFloat(values[0], -50000);
                    }
                    if ("n".equalsIgnoreCase(values[1])) {
                        lightPostion2[1] = lightPostion1[0];
                    } else {
                        lightPostion2[1] = NumberUtil2.parseFloat(values[1], 0);
                    }
                    if ("n".equalsIgnoreCase(values[2])) {
                        lightPostion2[2] = lightPostion1[0];
                    } else {
                        lightPostion2[2] = NumberUtil2.parseFloat(values[2], 10000);
                    }
                } else if (len == 2) {
                    if ("n".equalsIgnoreCase(values[0])) {
                        lightPostion2[0] = lightPostion1[0];
                    } else {
                        lightPostion2[0] = NumberUtil2.parseFloat(values[0], -50000);
                    }
                    if ("n".equalsIgnoreCase(values[1])) {
                        lightPostion2[1] = lightPostion1[0];
                    } else {
                        lightPostion2[1] = NumberUtil2.parseFloat(values[1], 0);
                    }
                } else if (len == 1) {
                    if ("n".equalsIgnoreCase(values[0])) {
                        lightPostion2[0] = lightPostion1[0];
                    } else {
                        lightPostion2[0] = NumberUtil2.parseFloat(values[0], -50000);
                    }
                }
            }
        }
        float latitude = 0;
        float longitude = 0;
        inputValue = elem.attributeValue("rotationangle", true);
        if (inputValue != null) {
            // Only the first two values are used. A single value sets latitude and leaves
            // longitude at 0.
            float[] ends = HtmlUtils.parseFloats(inputValue, ',', 0);
            if (ends != null) {
                latitude = ends[0];
                if (ends.length == 2) {
                    longitude = ends[1];
                }
            }
        }

        float backDepth = 36;
        inputValue = elem.attributeValue("backdepth", true);
        if (inputValue != null) {
            backDepth = HtmlUtils.parseCssLength(inputValue);
        }

        inputValue = elem.attributeValue("foredepth", true);
        if (inputValue != null) {
            float dp = HtmlUtils.parseCssLength(inputValue);
            // A nonzero foredepth replaces backdepth with its negation. A zero foredepth leaves
            // backdepth as it is.
            if (dp != 0) {
                backDepth = -dp;
            }
        }

        float brightness = 1.0f;
        String brightnessVal = elem.attributeValue("brightness", true);
        String lightLevelVal = elem.attributeValue("lightlevel", true);
        String lightLevelVal2 = elem.attributeValue("lightlevel2", true);
        // Only these exact triples of attribute strings change brightness. Any other combination
        // stays at 1.0.
        if ("10000f".equalsIgnoreCase(brightnessVal) && "44000f".equalsIgnoreCase(lightLevelVal) && "24000f".equalsIgnoreCase(lightLevelVal2)) {
            brightness = 0.7f;
        } else if ("4000f".equalsIgnoreCase(brightnessVal) && "52000f".equalsIgnoreCase(lightLevelVal) && "14000f".equalsIgnoreCase(lightLevelVal2)) {
            brightness = 0.4f;
        }
        boolean notOrthProjection = "perspective".equalsIgnoreCase(elem.attributeValue("type", true));

        Color shapeColor = null;
        inputValue = elem.attributeValue("color", true);
        if (inputValue != null) {
            shapeColor = HtmlUtils.parseColor(inputValue);
        }

        // 0: wire frame, 1: default, 2: plastic, 3: metal
        int under = 1;
        inputValue = elem.attributeValue("render", true);
        if ("wireFrame".equalsIgnoreCase(inputValue)) {
            under = 0;
        } else {
            // Plastic or metal is chosen only when specularity is exactly "80000f". If it is not,
            // the render stays at 1.
            inputValue = elem.attributeValue("specularity", true);
            if ("80000f".equalsIgnoreCase(inputValue)) {
                inputValue = elem.attributeValue("metal", true);
                if ("t".equalsIgnoreCase(inputValue)) {
                    under = 3;
                } else {
                    under = 2;
                }
            }
        }

        // currentShape must be set before this call. Its existing 3-D row is passed so that the
        // new library replaces it.
        int threedRow = currentShape.getThreeDAttRow();
        // Light 1's z and the latitude are negated on the way in. Light 2 is passed as parsed.
        currentShape.setThreeDAttLib(AttributeChecker.createThreeDAttLib(
                shape.getSharedAttrLib(), threedRow, enableFlag, anlgle,
                offset / 100,
                new float[]{lightPostion1[0], lightPostion1[1], -lightPostion1[2]},
                lightPostion2,
                -latitude, longitude, backDepth,
                -1, brightness, notOrthProjection, shapeColor, under));
    }

    /**
     * The list shifts left after the first remove, so both calls together drop the two
     * neighbouring entries at index and index + 1. This needs at least index + 2 entries.
     */
    private void removePairAt(ArrayList points, int index) {
        points.remove(index);
        points.remove(index);
    }

    /**
     * Removes six consecutive entries starting at index.
     */
    private void removeThreeAt(ArrayList points, int index) {
        removePairAt(points, index);
        removePairAt(points, index);
        removePairAt(points, index);
    }

    private int applyBlipFill(Element elem, int row, int attr, Relationships rels) {
        boolean hasTile = false;
        Element tileElem = elem.element("tile");
        Element streach = elem.element("stretch");
        Element blip = elem.element("blip");
        // A missing rotWithShape defaults to 1, so the fill rotates with the shape.
        boolean rotateWithShap = NumberUtil2.parseInt(elem.attributeValue("rotWithShape"), 1) == 1;
        if (tileElem != null) {
            hasTile = true;
            // -1 marks an absent attribute. An explicit -1 is also skipped.
            float trunc = HtmlUtils.parseNumber(tileElem.attributeValue("tx"), -1);

            if (trunc != -1) {
                // Offsets are in EMUs, and 12700 EMUs make one point. For example, 25400 becomes
                // 2.
                trunc /= 12700;
                attr = FillPaintKit.setTileOffsetX(attLib, row, attr, trunc);
            }

            trunc = HtmlUtils.parseNumber(tileElem.attributeValue("ty"), -1);

            if (trunc != -1) {
                trunc /= 12700;
                attr = FillPaintKit.setTileOffsetY(attLib, row, attr, trunc);
            }

            trunc = HtmlUtils.parseNumber(tileElem.attributeValue("sx"), -1);

            if (trunc != -1) {
                // Scales are in thousandths of a percent. For example, 100000 becomes 100.
                trunc /= 1000;
                attr = FillPaintKit.setTileScaleX(attLib, row, attr, trunc);
            }

            trunc = HtmlUtils.parseNumber(tileElem.attributeValue("sy"), -1);

            if (trunc != -1) {
                trunc /= 1000;
                attr = FillPaintKit.setTileScaleY(attLib, row, attr, trunc);
            }

            String inputValue = tileElem.attributeValue("flip");
            if (inputValue != null) {
                int data = -1;
                if ("none".equals(inputValue)) {
                    data = 0;
                } else if ("x".equals(inputValue)) {
                    data = 1;
                } else if ("y".equals(inputValue)) {
                    data = 2;
                } else if ("xy".equals(inputValue)) {
                    data = 3;
                }
                if (data != -1) {
                    attr = FillPaintKit.setTileFlip(attLib, row, attr, data);
                }
            }
            inputValue = tileElem.attributeValue("algn");
            if (inputValue != null) {
                int data = -1;
                if ("tl".equals(inputValue)) {
                    data = 0;
                } else if ("t".equals(inputValue)) {
                    data = 1;
                } else if ("tr".equals(inputValue)) {
                    data = 2;
                } else if ("l".equals(inputValue)) {
                    data = 3;
                } else if ("ctr".equals(inputValue)) {
                    data = 4;
                } else if ("r".equals(inputValue)) {
                    data = 5;
                } else if ("bl".equals(inputValue)) {
                    data = 6;
                } else if ("b".equals(inputValue)) {
                    data = 7;
                } else if ("br".equals(inputValue)) {
                    data = 8;
                }

                if (data != -1) {
                    attr = FillPaintKit.setTileAlignment(attLib, row, attr, data);
                }
            }
        }

        if (streach != null) {
            Element fillRect = streach.element("fillRect");
            if (fillRect != null) {
                // The int cast drops any fraction before the division. For example, 12345.9
                // becomes 12.345.
                float trunc = (int) HtmlUtils.parseNumber(fillRect.attributeValue("l"), -1);
                if (trunc != -1) {
                    trunc /= 1000;
                    attr = FillPaintKit.setOffsetLeft(attLib, row, attr, trunc);
                }

                trunc = (int) HtmlUtils.parseNumber(fillRect.attributeValue("t"), -1);
                if (trunc != -1) {
                    trunc /= 1000;
                    attr = FillPaintKit.setOffsetTop(attLib, row, attr, trunc);
                }

                trunc = (int) HtmlUtils.parseNumber(fillRect.attributeValue("r"), -1);
                if (trunc != -1) {
                    trunc /= 1000;
                    attr = FillPaintKit.setOffsetRight(attLib, row, attr, trunc);
                }

                trunc = (int) HtmlUtils.parseNumber(fillRect.attributeValue("b"), -1);
                if (trunc != -1) {
                    trunc /= 1000;
                    attr = FillPaintKit.setOffsetBottom(attLib, row, attr, trunc);
                }
            }
            // a stretch element overrides tiling
            hasTile = false;
        }
        // This is written whenever the method runs, even when no image is found and -1 is
        // returned.
        attr = FillPaintKit.setAlphaMode(attLib, row, attr, 1);
        int trans = 0;
        String imagSrc = null;
        if (blip != null) {
            List<Element> children = blip.elements();
            if (children != null) {
                int count = children.size();
                for (int i = 0; i < count; i++) {
                    Element child = children.get(i);
                    // Only the last alphaModFix child counts.
                    if ("alphaModFix".equalsIgnoreCase(child.getName())) {
                        // alpha amount, stored as transparency percent
                        int ai = NumberUtil2.parseInt(child.attributeValue("amt"), 0);
                        // 100000 means fully opaque. Integer division truncates, so amt 60000
                        // gives 40 and amt 65500 gives 34.
                        trans = (100000 - ai) / 1000;
                    }
                }
            }
            String embedId = blip.attributeValue("embed");
            if (embedId != null && rels != null) {
                imagSrc = rels.getTargetById(embedId);
                if (imagSrc != null) {
                    String relsName = rels.getPartName();
                    // Separators are converted to '/' first so that lastIndexOf('/') below also
                    // finds them.
                    if (relsName.indexOf(File.separatorChar) != -1) {
                        relsName = relsName.replace(File.separatorChar, '/');
                    }
                    String target = imagSrc;
                    // resolve relative target against the part's folder
                    while (target.startsWith("../")) {
                        target = target.substring(3);
                        int a = relsName.lastIndexOf('/');
                        if (a != -1) {
                            relsName = relsName.substring(0, a);
                        }
                    }
                    imagSrc = relsName + "/" + target;
                    // Effects are read before the fill colour is computed, and both run only once
                    // the image path has been resolved.
                    parsePictureEffects(blip);
                    attr = computeFillColor(row, attr);
                }
            }
        }

        // No resolvable image means a -1 return. Values already written to attLib above remain in
        // the row.
        if (imagSrc != null) {
            Color gainColor = ColorUtil.DEFAULT_COLOR;
            if (hasTile) {
                attr = FillPaintKit.setTextureLayout(attLib, row, attr, 1);
                attr = FillPaintKit.setPictureFillRotated(
                        attLib, row, attr, 32,
                        "", imagSrc, rotateWithShap, trans);
            } else {
                attr = FillPaintKit.setTextureFillRotated(attLib, row, attr, imagSrc,
                        3, rotateWithShap, trans);
            }
            // This is set after the image fill, on the attr that the fill call returned.
            attr = attLib.setInt(row, attr, -229, gainColor.getRGB());
            return attr;
        }
        return -1;
    }

    /**
     * Only the first child whose name ends in "Fill" is applied, and the scan stops there. The
     * object must be a SolidObject, or the cast throws.
     */
    private void applyFillChild(Element one, ShapeObject object, int row, Relationships rels) {
        Element element;
        List<Element> children = one.elements();
        if (children != null) {
            int count = children.size();
            for (int i = 0; i < count; i++) {
                element = children.get(i);
                if (element != null) {
                    String name = element.getName();
                    if (name != null) {
                        if (name.endsWith("Fill")) {
                            applyFillOrLine(element, (SolidObject) object, row, rels);
                            return;
                        }
                    }
                }
            }
        }
    }

    private Vector<String> nameList;

    protected float scaleRatio;

    /** Never set; a group of a text document is stored and layered through document4, as a single shape is (~556). */
    private WPDocument functiondoc;

    /**
     * Decodes the gfxdata attribute, writes it to a temp file and unzips it. It then finds the
     * shape part through _rels/.rels and hands that part, with its relationships, to the
     * docType-specific parser. Any exception is logged and the shape is left as parsed so far.
     */
    private void loadGfxData(Element shapeEle, app.editor.ShapeObject shapeObject) {
        try {
            String gfxData = shapeEle.attributeValue("gfxdata");
            if (HtmlUtils.isNotEmpty(gfxData)) {

                // gfxdata holds a zipped package with the shape's XML parts
                byte[] bytes = BitFlags.decode(gfxData);
                String path = BitFlags.getTempPath();

                // A random number plus the current time gives each call its own temp file name.
                path = path + (int) (Math.random() * 1000000000) + System.currentTimeMillis() + ".rar";

                File file = new File(path);
                emo.commonobj.RandomFile os = new emo.commonobj.RandomFile(file, "rw");
                os.write(bytes);
                os.close();

                String folder = BitFlags.getTempPath();
                folder = folder + (int) (Math.random() * 1000000000) + System.currentTimeMillis() + File.separator
                        + path.substring(path.lastIndexOf(File.separator) + 1) + File.separator;
                BitFlags.unzip(path, folder);
                // Keeps the extraction root, because folder is reassigned to the part's path when
                // a matching relationship is found.
                String extractDir = folder;
                path =folder + "_rels" +  File.separator + ".rels";
                String fileName = null;
                boolean b = false;
                if(FcShapeLayout.isExistingFile(path)){
                    ESAXReader reader = new ESAXReader();
                    orge.dom4j.Document doc = reader.read(new FileInputStream(path));
                    List list =  doc.getRootElement().elements();
                    if (list == null) {
					    return;
				    }
                    int n = list.size();
                    for(int i = 0; i < n; i++){
                        Element e = (Element)list.get(i);
                        if(e == null){
                            continue;
                        }
                        if("Relationship".equalsIgnoreCase(e.getName())){
                            String type = e.attributeValue("Type");
                            // Only these relationship types point at the shape's XML part.
                            if("http://schemas.microsoft.com/office/2006/relationships/graphicFrameDoc".equals(type)
                               || "http://schemas.microsoft.com/office/2006/relationships/shapeXml".equals(type)
                               || "http://schemas.microsoft.com/office/2006/relationships/connectorXml".equals(type)
                               || "http://schemas.microsoft.com/office/2006/relationships/pictureXml".equals(type)
                               || "http://schemas.openxmlformats.org/officeDocument/2006/relationships/drawing".equals(type)){
                                fileName = e.attributeValue("Target");
                                if(HtmlUtils.isNotEmpty(fileName)
                                   && isInsideFolder(extractDir, folder + fileName)){
                                    folder = folder + fileName;
                                    b = true;
                                }
                                
                            }
                        }
                    }
                    
                }
                // Returns with the shape unchanged when no relationship matched or the part file
                // is absent.
                if (!b || !FcShapeLayout.isExistingFile(folder)) {
                    return;
                }
                path = folder;
                // The part's own relationships live beside it. For ".../word/drawing1.xml" this is
                // ".../word/_rels/drawing1.xml.rels". With no '/' past position 0, relations stays
                // null.
                int index = path.lastIndexOf('/');
                Relationships relations = null;
                if (index > 0) {
                    fileName = path.substring(0, index + 1) + "_rels" + File.separator + path.substring(index + 1) + ".rels";
                    if(FcShapeLayout.isExistingFile(fileName)){
                        ESAXReader reader = new ESAXReader();
                        orge.dom4j.Document doc = reader.read(new FileInputStream(fileName));
                        List list = doc.getRootElement().elements();
                        if(list != null){
                            int n = list.size();
                            relations = new Relationships();
                            // Same as path.substring(0, index): the part's folder without the
                            // trailing '/'. ".../word/drawing1.xml" gives ".../word".
                            relations.setPartName(path.substring(0, index + 1).substring(0, index));
                            for(int i = 0; i < n; i++){
                                Element e = (Element)list.get(i);
                                if(e == null){
                                    continue;
                                }
                                if("Relationship".equalsIgnoreCase(e.getName())){
                                    String id = e.attributeValue("Id");
                                    String type = e.attributeValue("Type");
                                    String target = e.attributeValue("Target");
                                    String targeMode = e.attributeValue("TargetMode");
                                    // Entries missing Id, Type or Target are skipped. TargetMode
                                    // may be null.
                                    if(HtmlUtils.isNotEmpty(id) && HtmlUtils.isNotEmpty(type) && HtmlUtils.isNotEmpty(target)){
                                        relations.addRelationshipWithId(id, target, targeMode, type);
                                    }
                                }
                            }
                        }

                    }

                }
                if(this.docType == 3){
                    Element e = readRootElement(path);
                    if(e != null){
                        // The root may be the graphic element itself or contain it.
                        if(!e.getName().equals("graphic")){
                            e = e.element("graphic");
                        }
                        if(e != null){
                            Element e2 = e.element("graphicData");
                            if(e2 != null){
                                this.parseShapeProperties(e2, (SolidObject)shapeObject, relations);
                            }
                        }
                    }
                } else if(this.docType == 1){
                    Element root = readRootElement(path);
                    if(root != null){
                        // A twoCellAnchor is preferred; a oneCellAnchor is used only when none
                        // exists.
                        Element update = root.element("twoCellAnchor");
                        if(update == null){
                            update = root.element("oneCellAnchor");
                        }
                        if(update != null){
                            this.applyShapeProperties(update, (SolidObject)shapeObject, relations);
                        }
                    }
                } else if(this.docType == 2){
                    Element root = readRootElement(path);
                    if(root != null){
                        this.parseShape(root, (SolidObject)shapeObject, relations);
                    }
                }
                // For object types other than 0, 17, 5, 6 and 12, any Picture data still attached
                // is dropped. The cell entry is deleted before the pointer is cleared, since the
                // pointer is read to find it.
                int type = shapeObject.getObjectType();
                if(type != 0 && type != 17 && type != 5 && type != 6 && type != 12
                   && (shapeObject.getDataByPointer() instanceof Picture)){
                    shapeObject.getCellObjectSheet().delCellObject(48, shapeObject.getDataPointer());
                    shapeObject.setDataByPointer(null);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }


    /**
     * Resolves both paths to canonical form so ".." segments and links are followed before
     * comparing. A separator is appended to the base so "/tmp/a" does not accept "/tmp/ab/x". A
     * path equal to the base itself returns false.
     */
    private static boolean isInsideFolder(String base, String path) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Scans direct children in order, descending into each non-DIV element, and returns true once
     * a DIV child of parent is found. elements, divShapes and flags are created together and grow
     * together, so index i in each refers to the same DIV. The flag is FALSE only when divMode is
     * 0.
     */
    private boolean findDivElement(Element parent) {
        if (parent == null) {
            return false;
        }
        List contents = parent.content();
        if (!HtmlUtils.hasItems(contents)) {
            return false;
        }

        int len = contents.size();
        for (int i = 0; i < len; i++) {
            Node node = (Node) contents.get(i);
            // Text, comment and other non-element nodes are skipped.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element ele = (Element) node;
                String name2 = ele.getName();
                if ("DIV".equalsIgnoreCase(name2)) {
                    if (this.elements == null) {
                        this.elements = new ArrayList();
                        this.divShapes = new ArrayList();
                        this.flags = new ArrayList();
                    }
                    this.elements.add(ele);
                    this.divShapes.add(this.currentShape);
                    if (this.divMode == 0) {
                        this.flags.add(Boolean.FALSE);
                    } else {
                        this.flags.add(Boolean.TRUE);
                    }
                    return true;
                } else {
                    findDivElement(ele);
                }
            }
        }
        return false;
    }



    /**
     * Builds a CanvasObject when editas names a canvas-like layout, otherwise a Group. Children
     * are parsed first, then the composite is styled, registered for the current docType, sized
     * and flipped.
     */
    private CompositeObject readComposite(Element container, boolean fromVml) {
        java.util.List<Node> content = container.content();
        java.util.List<app.editor.ShapeObject> list = new java.util.ArrayList<app.editor.ShapeObject>();

        String type = container.attributeValue("editas", true);
        boolean isCanvas = false;
        if ("canvas".equalsIgnoreCase(type) || "orgchart".equalsIgnoreCase(type) || "cycle".equalsIgnoreCase(type)
                || "radial".equalsIgnoreCase(type) || "stacked".equalsIgnoreCase(type)
                || "venn".equalsIgnoreCase(type) || "bullseye".equalsIgnoreCase(type)) {
            isCanvas = true;
            // Only the exact lowercase "orgchart" sets hasAnchor, and each canvas sets it anew. That
            // flag later marks the canvas as an organization chart and reads its diagram relations.
            this.hasAnchor = "orgchart".equals(type);
        }
        int canvasType = 75;
        // -1 means no value was taken from a canvas's first shape.
        int lineAtt = -1, fillAtt = -1, lineOther = -1, shadowAtt = -1, threeDAtt = -1;
        int urlPointer = -1;
        int layoutType = -1;
        int wrapTextType = -1;
        boolean anchorlock = false;
        if (content != null) {
            int size = content.size();
            for (int i = 0; i < size; i++) {
                Node node = content.get(i);
                String name2 = node.getName();
                app.editor.ShapeObject shape3 = null;
                if ("GROUP".equalsIgnoreCase(name2)) {
                    shape3 = readComposite((Element) node, true);
                    if (shape3 != null) {
                        list.add(shape3);
                    }
                } else if (isShapeTag(node.getName(), this.docType != 2)) {
                    shape3 = readShapeElement((Element) node, this.sourceType, true, isCanvas);
                    // On a canvas, the first shape parsed while inGroup is false describes the
                    // canvas itself, not a child. Its shape type, hyperlink and attribute
                    // libraries are copied for the canvas, and its layout (47, docType 3 only),
                    // data (48) and shape (26) entries are deleted. inGroup is then set so later
                    // shapes become children.
                    if (!this.inGroup && isCanvas && shape3 != null) {
                        this.inGroup = true;
                        canvasType = this.currentShape.getShapeType();
                        if (this.docType == 3) {
                            this.document3
                                    .delCellObject(47,
                                            this.currentShape.getLayoutPointer());
                        }
                        this.document3.delCellObject(48, this.currentShape
                                .getDataPointer());
                        this.document3.delCellObject(26, this.currentShape
                                .getShapePointer());
                        urlPointer = shape3.getHyperLinkPointer();
                        lineAtt = shape3.getLineAttLib();
                        fillAtt = shape3.getFillAttLib();
                        lineOther = shape3.getLineOtherLib();
                        shadowAtt = shape3.getShadowAttLib();
                        threeDAtt = shape3.getThreeDAttLib();
					} else if (shape3 != null) {
                        list.add(shape3);
                    }
                }
                // type maps square to 0, tight to 1, through to 2, topAndBottom to 3 and none to
                // 6. Any other type leaves layoutType at -1, so it is not applied. side maps left
                // to 1, right to 2 and largest to 3; any other or missing side gives 0.
                if (this.docType == 3) {
                    if ("WRAP".equalsIgnoreCase(name2)) {
                        Element e = (Element) node;
                        String u = e.attributeValue("type", true);
                        if ("square".equalsIgnoreCase(u)) {
                            layoutType = 0;
                        } else if ("topAndBottom".equalsIgnoreCase(u)) {
                            layoutType = 3;
                        } else if ("none".equalsIgnoreCase(u)) {
                            layoutType = 6;
                        } else if ("tight".equalsIgnoreCase(u)) {
                            layoutType = 1;
                        } else if ("through".equalsIgnoreCase(u)) {
                            layoutType = 2;
                        }
                        u = e.attributeValue("side", true);
                        if ("left".equalsIgnoreCase(u)) {
                            wrapTextType = 1;
                        } else if ("right".equalsIgnoreCase(u)) {
                            wrapTextType = 2;
                        } else if ("largest".equalsIgnoreCase(u)) {
                            wrapTextType = 3;
                        } else {
                            wrapTextType = 0;
                        }
                    } else if ("anchorlock".equalsIgnoreCase(name2)) {
                        anchorlock = true;
                    }
                }
            }
        }

        CompositeObject obj = null;
        int p = list.size();
        if (isCanvas) {
            obj = new CanvasObject(document3, null);
            obj.setFCReadFlag(true);
            // docType 1, 3 and 2 map to application types 0, 1 and 2.
            if (this.docType == 1) {
                obj.setApplicationType(0);
            } else if (this.docType == 3) {
				obj.setApplicationType(1);
            } else if (this.docType == 2) {
                obj.setApplicationType(2);
            }
            for (int i = 0; i < p; i++) {
                obj.addObject(list.get(i), false);
            }
            obj.changeType(canvasType);
            // Scaling stays on while children are added and bounds are set. It is switched off
            // only after setStartEnd and setBounds below.
            obj.setScaleCanvas(true);
            obj.setDefaultText(false);
            if (this.hasAnchor) {
                obj.setIsOrganization(true);
                Node node = HtmlUtils.findChildNode(container, "diagram");
                if (node != null) {
                    applyRelations((Element) node, obj);
                }
            }
        } else {
            obj = new Group(document3, p, null);
            int[] orders = obj.getSubByPointer();
            // All children share one group id from the global counter, which is then bumped so the
            // next group gets a fresh one. orders[i] holds each child's column number in document
            // order.
            int groupID = ShapeHelper.groupIdCounter;
            for (int i = 0; i < p; i++) {
                app.editor.ShapeObject shape = list.get(i);
                ShapeUndoEditKit.regroupObject(shape, groupID, false);
                orders[i] = shape.getColumnNumber();
            }
            ShapeHelper.groupIdCounter++;
        }
        applyAttLibs(obj, this.shape);
        FcShapeLayout.applyDefaultStyle(obj);

        // Runs after applyAttLibs and applyDefaultStyle so the canvas keeps the first shape's
        // libraries instead of the defaults.
        if (isCanvas) {
            obj.setLineAttLib(lineAtt);
            obj.setFillAttLib(fillAtt);
            obj.setLineOtherLib(lineOther);
            obj.setShadowAttLib(shadowAtt);
            obj.setThreeDAttLib(threeDAtt);
        }

        String id = container.attributeValue("id", true);
        String spId = container.attributeValue("spid", true);
        this.addShapeName(id, spId);
        // -1 means no index could be read from id or spid, so the object keeps its own ID.
        int key = parseIndexSuffix(id, spId);
        if (key != -1) {
            obj.setObjectID(key);
            this.applyDecodedName(id, spId, obj);
        }

        ShapeBounds bounds = new ShapeBounds();
        boolean bf = true;
        String ori = container.attributeValue("coordorigin", true);
        if (ori != null) {
            float[] bs = HtmlUtils.parseFloatListBy(ori, ',');
            // A single coordorigin value gets a second coordinate of 0: "10" gives (10, 0).
            // docType 3 multiplies by growRatio, docType 2 divides by slideScale, and other types
            // are left unscaled.
            if (bs.length == 1) {
                float[] ts = new float[2];
                ts[0] = bs[0];
                bs = ts;
            }
            if (this.docType == 3) {
                bs[0] *= ScaleFactors.growRatio;
                bs[1] *= ScaleFactors.growRatio;
            } else if (this.docType == 2) {
                bs[0] /= ScaleFactors.slideScale;
                bs[1] /= ScaleFactors.slideScale;
            }
            bounds.originX = bs[0];
            bounds.originY = bs[1];
        }
        ori = container.attributeValue("coordsize", true);
        float[] bs = ori != null ? HtmlUtils.parseFloatListBy(ori, ',') : null;
        if (bs != null) {
            // A one-value coordsize leaves bf true, so the extent comes from the style bounds
            // instead. With two values, "21600,21600" at origin (0,0) gives end (21600, 21600)
            // before scaling.
            if (bs.length == 1) {
                float[] ts = new float[2];
                ts[0] = bs[0];
                bs = ts;
            } else {
                bf = false;
            }
            if (this.docType == 3) {
                bs[0] *=ScaleFactors.growRatio;
                bs[1] *=ScaleFactors.growRatio;
            } else if (this.docType == 2) {
                bs[0] /= ScaleFactors.slideScale;
                bs[1] /= ScaleFactors.slideScale;
            }
            bounds.endX = bounds.originX + bs[0];
            bounds.endY = bounds.originY + bs[1];
        }
        // currentShape still points at the last child or the canvas's first shape. The hyperlink
        // check below reads it, so it is switched to the composite first.
        this.currentShape =  obj;

        applyStyle(container, true, bounds, fromVml, false, false);
        // The canvas's first-shape hyperlink is used only when styling set none.
        if (urlPointer != -1 && this.currentShape.getHyperLinkByPointer() == null) {
            this.currentShape.setHyperLinkPointer(urlPointer);
        }
        if (bounds.horizontalFlip) {
            obj.setHorizontalFlip(true);
        }
        if (bounds.verticalFlip) {
            obj.setVerticalFlip(true);
        }
        
        int sID = obj.getObjectID();
        // Registered under its current ID before animation is read, and again below because the
        // slide branch may assign a new ID.
        if (this.docType == 2) {
            this.shape.putShape(sID, obj);
            Node node = HtmlUtils.findChildNode(container, "ANIMATION");
            if (node != null) {
                readAnimation((Element) node, sID);
            }
        }
        if (this.docType == 1) {
            ((emo.ss.plugins.shape.SSShapeObjectManager) grid.getShapeModel()).addObjectWithEdit(obj, false);
            if (depth != 0) {
                if (this.document2 == null) {
                    this.document2 = new emo.doors.IntObjectMap(11);
                }
                // Records, for this nesting depth, the column number of the composite just added.
                this.document2.put(depth, this.currentShape.getColumnNumber());
            }
        } else if (this.docType == 3) {
            if (layoutType != -1) {
                obj.setLayoutType((byte) layoutType);
            }
            if (wrapTextType != -1) {
                obj.setWrapTextType((byte) wrapTextType);
            }
            if (anchorlock) {
                obj.setAnchorLock(true);
            }
            // The composite gets its own column-49 entry, and its column number is set to that
            // slot.
            int nSetCellObject = ElementUtil.getColumnCount(document3, 49);
            ElementUtil.setObject(document4, document3, 49,
                    nSetCellObject, obj);
            obj.setColumnNumber(nSetCellObject);
            obj.setApplicationType(1);
            if (this.fillActive) {
                ((WPShapeMediator) document4
                        .getHandler(2)).addLayer(nSetCellObject);
            }
        } else if (this.docType == 2) {
            if (this.slide != null) {
                if (fromVml) {
                    obj.setParent(this.slide);
                    obj.setApplicationType(2);
                    int po = document3.setCellObject(49, obj);
                    obj.setColumnNumber(po);
                    obj.setObjectID(po);
                } else {
                    this.slide.addObject(obj);
                    int docType = slide.getModelType();
                    if(docType == 0 || docType == 3 ||
                            docType == 1 || docType == 2){
                        obj.setTemplateObj(true);
                    }
                }
            }
        }
        // Re-read because the fromVml slide branch replaces the ID with the new cell position.
        sID = obj.getObjectID();
        this.shape.putShape(sID, obj);
        this.shape.mapShapeId(sID, key);

        for (int i = 0; i < p; i++) {
            app.editor.ShapeObject sh2 = list.get(i);
            sh2.setParentObject(obj);
            // The composite was added to the sheet's shape model above; each child's index entry
            // is removed there.
            if (this.docType == 1) {
                ((emo.ss.plugins.shape.SSShapeObjectManager) grid.getShapeModel())
                        .removeIndex(sh2.getColumnNumber());
            }
        }

        obj.setRotateAngle(bounds.rotateAngle);
        if (bf == true) {
            // With bf set, the end is origin plus the style extent. Origin (0,0) with left 10 and
            // right 110 gives endX 100.
            obj.setStartEnd(bounds.originX, bounds.originY, bounds.right + bounds.originX - bounds.left,
                    bounds.bottom + bounds.originY - bounds.top, true);
        } else {
            obj.setStartEnd(bounds.originX, bounds.originY, bounds.endX, bounds.endY, true);
        }
        // Top-level composites of docType 1 only store their bounds in sheetBounds under key.
        // Every other case sets the bounds directly here.
        if (!fromVml && this.docType == 1) {
            FcShapeLayout act = importContext.shapeLayout;
            if (act.sheetBounds == null) {
                act.sheetBounds = new java.util.HashMap();
            }
            act.sheetBounds.put(key, bounds);
        } else {
            float left = bounds.left;
            float top = bounds.top;
            obj.setBounds(left, top, bounds.right - left, bounds.bottom - top);
        }
        if (isCanvas) {
            ((CanvasObject) obj).setScaleCanvas(false);
            obj.fcNeedBool = true;
        }

        // Flipping is applied only where bounds were set directly above.
        if (fromVml || this.docType != 1) {
            if (bounds.horizontalFlip || bounds.verticalFlip) {
                RotateOrFlipSupport.flipShape(obj, bounds.horizontalFlip, bounds.verticalFlip);
            }
        }
        return obj;
    }

    /**
     * Stores a click or hover action on currentShape and syncs its hyperlink. The pointer is
     * recorded when the context asks for that kind. Integer.MAX_VALUE stands for "no pointer".
     */
    private void setActionInfo(boolean click, ActionInfo action) {
        if (click) {
            int p = this.currentShape.getActionClickPointer();
        } else {
            int p = this.currentShape.getActionMovePointer();
        }
        if (click) {
            this.currentShape.setActionClickByPointer(action);
            int p = this.currentShape.getActionClickPointer();
            int hlPos = action.getHyperlinkCol();
            // A usable hyperlink column is non-negative and not MAX_VALUE; otherwise the shape's
            // hyperlink is cleared.
            if (hlPos >= 0 && hlPos != Integer.MAX_VALUE) {
                this.currentShape.setHyperLinkPointer(hlPos);
            } else {
                this.currentShape.setHyperLinkByPointer(null);
            }
            if (this.context.primaryActionFlag) {
                if (this.context.sharedIndices == null) {
                    this.context.sharedIndices = new emo.commonobj.IntList();
                }
                this.context.sharedIndices.add(p);
            }
        } else {
            this.currentShape.setActionMoveByPointer(action);
            int p = this.currentShape.getActionMovePointer();
            if (this.context.secondaryActionFlag) {
                if (this.context.sharedIndices == null) {
                    this.context.sharedIndices = new emo.commonobj.IntList();
                }
                this.context.sharedIndices.add(p);
            }
        }
        // When the other action kind has no pointer yet, an ActionInfo is created for it, so both
        // pointers are set afterwards.
        if (click && this.currentShape.getActionMovePointer() == Integer.MAX_VALUE) {
            this.currentShape.setActionMoveByPointer(new ActionInfo(this.currentShape
                    .getCellObjectSheet(), 1));
        } else if (!click && this.currentShape.getActionClickPointer() == Integer.MAX_VALUE) {
            this.currentShape.setActionClickByPointer(new ActionInfo(this.currentShape
                    .getCellObjectSheet(), 0));
        }
    }

    /**
     * True only for object types 1, 7, 23, 10, 18 and 28 that are not base objects, charts or
     * groups and whose shape type is not 500 or 501. Null gives false.
     */
    public static boolean isPlainShape(app.editor.ShapeObject shape) {
        if (shape == null) {
            return false;
        }
        int type = shape.getObjectType();
        int shapeType = shape.getShapeType();
        return ((type == 1 || type == 7 || type == 23 || type == 10
                 || type == 18 || type == 28) && !ShapeHelper.isBaseObjectType(shapeType)
                && !ShapeHelper.isChartShapeType(shapeType, false) && !shape.isGroup()
                && shapeType != 500 && shapeType != 501);
    }

    /**
     * Returns null for an empty value, a non-ppaction URL, or any exception while decoding.
     */
    private HashMap<String, String> parseActionUrl(String v) {
        if (!HtmlUtils.isNotEmpty(v)) {
            return null;
        }
        try {
            String wv = BitFlags.decodeUrl(v);
            if (wv.regionMatches(true, 0, "ppaction://", 0, 11)) {
                HashMap<String, String> map = new HashMap<String, String>();
                String obj = wv.substring(11);
                int spl = obj.indexOf('?');
                if (spl == -1) {
                    map.put("type=", obj);
                } else {
                    // The kind is stored under "type=" with the equals sign. Parameter keys are
                    // cut before '=', so a query parameter named "type" cannot overwrite it.
                    map.put("type=", obj.substring(0, spl));
                    if (spl != obj.length() - 1) {
                        String full = obj.substring(spl + 1);
                        StringTokenizer token = new StringTokenizer(full, "&");
                        while (token.hasMoreTokens()) {
                            String temp = token.nextToken();
                            int index = temp.indexOf('=');
                            // Parameters without '=' are dropped. A repeated key keeps its last
                            // value.
                            if (index != -1) {
                                map.put(temp.substring(0, index), temp.substring(index+1));
                            }
                        }
                    }
                }
                return map;
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return null;
    }


    private boolean useResourceMap;

    protected ArrayList<String> shapeIds;

    protected String alternatePath;

    private int nameLevel;

    /** Never set; the document kind (1 sheet, 2 slides, 3 text) is docType - the one byte field of every piece. */
    public byte appType;

    protected ArrayList<Integer> sheetIndexes;

    private int baseOffset;

    private int activeRow;

    private int activeColumn;


    private boolean loaded;


    private DoorsSheet sheet;

    private void readPicture(Element picElement) {
        String tagPath = null;
        tagPath = picElement.attributeValue("src",true);
        boolean b = tagPath != null && tagPath.length() > 0 ? true : false;
        boolean linkedShape = shapeType == 1 && b;
        //只处理图片、OLE对象或带链接的形状
        if (shapeType != 75 && currentShape.getObjectType() != 17 && !linkedShape) {
            return;
        }

        Picture picture = null;
        ShapeEditor temp = currentShape.getDataByPointer();
        if (temp instanceof Picture) {
            picture = (Picture) temp;
        } else {
            picture = new Picture();
            document3.delCellObject(48, currentShape.getDataPointer());
            currentShape.setDataByPointer(picture);
            if (shapeType != 75) {
                shapeType = 75;
            }
        }
        picture.setISheet(document3);
        //读属性

        String str = picElement.attributeValue("chromakey",true);
        if (str != null) {
            Color color = HtmlUtils.parseColor(str);
            picture.setTransparencyColor(color);
        }
        str = picElement.attributeValue("cropbottom",true);
        if (str != null) {
            float f = HtmlUtils.parseNumber(str, 0);
            int crop = (int) f;
            if (crop < -1 || crop > 1)
                f = f / 655.2636F;
            else
                f = f * 100;
            picture.setCropBottom(f);
        }
        str = picElement.attributeValue("cropleft",true);
        if (str != null) {
            float f = HtmlUtils.parseNumber(str, 0);
            int crop = (int) f;
            if (crop < -1 || crop > 1)
                f = f / 655.2636F;
            else
                f = f * 100;
            picture.setCropLeft(f);
        }
        str = picElement.attributeValue("cropright",true);
        if (str != null) {
            float f = HtmlUtils.parseNumber(str, 0);
            int crop = (int) f;
            if (crop < -1 || crop > 1)
                f = f / 655.2636F;
            else
                f = f * 100;
            picture.setCropRight(f);
        }
        str = picElement.attributeValue("croptop",true);
        if (str != null) {
            float f = HtmlUtils.parseNumber(str, 0);
            int crop = (int) f;
            if (crop < -1 || crop > 1)
                f = f / 655.2636F;
            else
                f = f * 100;
            picture.setCropTop(f);
        }
        str = picElement.attributeValue("blacklevel",true);
        if (str != null) {
            float f = HtmlUtils.parseNumber(str, 0);
            int state = (int) f;
            if (f < 10 && f > -10)
                state = (int) (f * 65536.0F);
            picture.setLumInt(FcShapeLayout.fixedToPercentRounded(state));
        }
        str = picElement.attributeValue("gain",true);
        if (str != null) {
            float f = HtmlUtils.parseNumber(str, 65536);
            int state = (int) f;
            int size = 65536;
            if (f < 30 && f > 0)
                state = (int) (f * size);
            picture.setContrastInt(FcShapeLayout.scaleToPercentLong(state));
        }
        str = picElement.attributeValue("grayscale",true);
        if ("t".equalsIgnoreCase(str)) {
            picture.setMode(1);
        }
        str = picElement.attributeValue("bilevel",true);
        if ("t".equalsIgnoreCase(str)) {
            picture.setMode(2);
        }
        //读图片引用文件路径
        tagPath = picElement.attributeValue("src",true);
        String cachePath = picElement.attributeValue("althref",true);
        //althref 不是 .pcz 时优先使用
        if (cachePath != null && !cachePath.endsWith(".pcz")) {
            tagPath = cachePath;
        }

        if (tagPath != null) {
            tagPath = BitFlags.decodeUrl(tagPath);
            try {
                URL url;
                if (importContext != null) {
                    boolean urlContext = importContext.urlContext;
                    if (useResourceMap || (importContext.isArchive() || importContext.fromMemory)) {
                        tagPath = importContext.getResourceResolver().getFilePath(tagPath);
                    } else if (importContext.useSourceBase) {
                        url = HtmlUtils.resolveUrl(importContext.remoteBaseUrl, tagPath, importContext.urlContext);
                        tagPath = url.getPath();
                    } else {
                        url = HtmlUtils.resolveUrl(basePath, tagPath, urlContext);
                        tagPath = url.getPath();
                    }
                } else {
                    url = HtmlUtils.resolveUrl(basePath, tagPath, importContext.urlContext);
                    tagPath = url.getPath();
                }
                if (PictureUtil.getPictureService().getMetedata(tagPath) == null) {
                    if (alternatePath != null && alternatePath.length() > 1) {
                        tagPath = alternatePath;
                        url = HtmlUtils.resolveUrl(basePath, tagPath, importContext.urlContext);
                        tagPath = url.getPath();
                        alternatePath = null;
                    }
                }

                if (tagPath != null) {
                    String extension = tagPath.substring(tagPath.lastIndexOf('.'));
                    String newFile = BitFlags.getTempPath(extension);
                    tagPath = HtmlUtils.copyFile(tagPath, newFile, MainControl.isWeb);
                }
                tagPath = ImageKit.getFormatPath(tagPath);
            } catch (Exception e1) {
                // 解析失败时沿用当前已得到的路径
            }
            cachePath = tagPath;

            if (cachePath != null && (cachePath.endsWith(".wmz") || cachePath.endsWith(".emz"))) {
                String ext;
                if (cachePath.endsWith(".wmz")) {
                    ext = ".wmf";
                } else {
                    ext = ".emf";
                }
                ext = BitFlags.getTempPath(ext);
                try {
                    cachePath = gunzipFile(cachePath, ext);
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
            }
            picture.setImagePath(cachePath);
            if (currentShape.getObjectType() == 17) {
                OleObject ole = (OleObject) picture;
                ole.setPicFilePath(cachePath, false);
            }
        }
    }

    /**
     * 读形状对象
     */
    private boolean readShapeObject(Element shapeElement, int pNum, int shapeType, int p) {
        boolean isIllu = false;
        List<?> list4 = shapeElement.content();
        int holderType = 0;
        if (list4 != null) {
            int j = list4.size();

            for (int i2 = 0; i2 < j; i2++) {
                if (((Node) list4.get(i2)).getNodeType() == 1) {
                    Element node4 = (Element) list4.get(i2);
                    String tag_name = node4.getName();
                    if (tag_name == null)
                        continue;
                    try {
                        if ("PLACEHOLDER".equalsIgnoreCase(tag_name)) {
                            holderType = parsePlaceholderType(node4, true);
                        } else if ("MEDIA".equalsIgnoreCase(tag_name)) {
                            readMedia(node4);
                            return false;
                        }
                    } catch (Exception e) {
                        FcShapeLayout.logException(e);
                    }
                }
            }
        }
        if (shapeType == 75) {
            if (holderType == 14 || holderType == 16 || holderType == 17 || holderType == 18) {
                //图片文件不存在时按普通形状处理，否则不作为占位符
                String filePath = "null_text";
                if (list4 != null) {
                    int j = list4.size();
                    String fpath = null;
                    for (int p2 = 0; p2 < j; p2++) {
                        if (((Node) list4.get(p2)).getNodeType() == 1) {
                            Element node5 = (Element) list4.get(p2);
                            String tag_name2 = node5.getName();
                            if (tag_name2 == null)
                                continue;
                            if ("IMAGEDATA".equalsIgnoreCase(tag_name2)) {
                                String tagPath = node5.attributeValue("src",true);
                                String cachePath = node5.attributeValue("althref",true);
                                if (cachePath != null && !cachePath.endsWith(".pcz")) {
                                    tagPath = cachePath;
                                }
                                if (tagPath != null) {
                                    fpath = BitFlags.decodeUrl(tagPath);
                                    try {
                                        URL url;
                                        if (importContext != null) {
                                            if (importContext.useSourceBase) {
                                                url = HtmlUtils.resolveUrl(importContext.remoteBaseUrl, fpath, importContext.urlContext);
                                                fpath = url.getPath();
                                            } else if (useResourceMap) {
                                                fpath = importContext.getResourceResolver().getFilePath(fpath);
                                            } else {
                                                url = HtmlUtils.resolveUrl(basePath, fpath, importContext.urlContext);
                                                fpath = url.getPath();
                                            }
                                        }
                                        fpath = ImageKit.getFormatPath(fpath);
                                    } catch (Exception e) {
                                        FcShapeLayout.logException(e);
                                    }
                                    filePath = fpath;
                                }
                            }
                        }
                    }
                }
                File transFile = new File(filePath);
                if (!transFile.exists())
                    shapeType = 1;
                else
                    holderType = 0;
            }
        }

        String shapeId = null;
        if (holderType == 1 || holderType == 2 || holderType == 10 || holderType == 3 || holderType == 5) {

            currentShape = new SolidObject(document3, 7, shapeType, null, null);
            currentShape.setIsMasterHolder(true);
            currentShape.setMasterAtt(ShapeAttributeUtils
                    .createDefaultBrushAttrs(document3.getParent().getSharedAttrLib()));
            shapeId = shapeElement.attributeValue("id",true);
            if (shapeId != null) {
                shape.putShape(shapeId, currentShape);
            }
            isIllu = true;
        } else if (holderType == 13 || holderType == 14 || holderType == 15 || holderType == 16 || holderType == 17 || holderType == 18) {
            String gtype = shapeElement.attributeValue("type",true);
            if (gtype != null && gtype.indexOf("#") >= 0) {
                gtype = gtype.substring(gtype.indexOf("#") + 1);
            }
            SolidObject temp = (SolidObject) shape.getShape(gtype);
            if (temp != null) {
                int typeV = shapeType;
                if (shapeType == 1) {
                    typeV = temp.getShapeType();
                }

                currentShape = new SolidObject(document3, 7, typeV, null, null);
                int[] index = {temp.getFillAttLib(),
                        temp.getLineAttLib(),
                        temp.getShadowAttLib(),
                        temp.getThreeDAttLib(),
                        temp.getSharedAttrIndex(),
                        temp.getTextAttLib(),
                        temp.getLineOtherLib()};
                currentShape.setParentLib(index, null);
                isIllu = true;
            } else {
                currentShape = new SolidObject(document3, 7, shapeType, null, null);
            }
            currentShape.setPositionModify(false);
        } else if (holderType == 6 || holderType == 8 || holderType == 9 || holderType == 7 || holderType == 12) {
            currentShape = new SolidObject(document3, 7, shapeType, null, null);
            currentShape.setPositionModify(false);
        } else if (holderType == 4 || holderType == 11) {
            SlideObject slideBack = new SlideObject();
            slideBack.setSheet(document3);
            if (holderType == 4) {
                currentShape = new SolidObject(document3, slideBack, shapeType, null, null);
                currentShape.setIsMasterHolder(true);
                currentShape.setMasterAtt(ShapeAttributeUtils.createDefaultBrushAttrs(document3.getParent().getSharedAttrLib()));
                shapeId = shapeElement.attributeValue("id",true);
                if (shapeId != null) {
                    shape.putShape(shapeId, currentShape);
                }
                isIllu = true;
            } else {
                currentShape = new SolidObject(document3, slideBack, shapeType, null, null);
                String gtype = shapeElement.attributeValue("type",true);
                if (gtype != null && gtype.indexOf("#") >= 0) {
                    gtype = gtype.substring(gtype.indexOf("#") + 1);
                }
                SolidObject temp = (SolidObject) shape.getShape(gtype);
                if (temp != null) {
                    int[] index = {temp.getFillAttLib(),
                            temp.getLineAttLib(),
                            temp.getShadowAttLib(),
                            temp.getThreeDAttLib(),
                            temp.getSharedAttrIndex()};
                    currentShape.setParentLib(index, null);
                    isIllu = true;
                }
                currentShape.setPositionModify(false);
            }

        } else if ((shapeType != 75 && (holderType == 19 || holderType == 23 || holderType == 21 || holderType == 20 || holderType == 22 || holderType == 24))
                || (shapeType == 75 && holderType == 22)) {
            int objectType;
            if (holderType == 20) {
                objectType = 14;
            } else if (holderType == 21) {
                objectType = 13;
            } else if (holderType == 22) {
                objectType = 0;
            } else if (holderType == 24) {
                objectType = 6;
            } else {
                objectType = 1;
            }
            String gtype = shapeElement.attributeValue("type",true);
            if (gtype != null && gtype.indexOf("#") >= 0) {
                gtype = gtype.substring(gtype.indexOf("#") + 1);
            }
            SolidObject temp = (SolidObject) shape.getShape(gtype);
            if (temp == null) {
                currentShape = new SolidObject(document3, objectType, shapeType, null, null);
            } else {
                int typeV = shapeType;
                if (shapeType == 1) {
                    typeV = temp.getShapeType();
                }
                currentShape = new SolidObject(document3, objectType, typeV, null, null);
                int[] index = {temp.getFillAttLib(),
                        temp.getLineAttLib(),
                        temp.getShadowAttLib(),
                        temp.getThreeDAttLib(),
                        temp.getSharedAttrIndex(),
                        temp.getTextAttLib(),
                        temp.getLineOtherLib()};
                currentShape.setParentLib(index, null);
                isIllu = true;
            }
            currentShape.setPositionModify(false);
        }

        if (currentShape != null)
            currentShape.setFCReadFlag(true);

        if (currentShape != null && holderType > 0)
            currentShape.setPlaceHolderType(holderType);
        return isIllu;
    }

    /**
     * 读取 from/to 属性，设置形状的起止位置
     */
    private void readLineEnds(Element shapeElement, boolean canWrite) {
        float[] begin1 = null;
        float[] end1 = null;
        float scale = 0f;

        String bLeft = shapeElement.attributeValue("from",true);
        String bTop = shapeElement.attributeValue("to",true);
        if (bLeft == null || bTop == null)
            return;

        int index = bLeft.indexOf(',');
        if (index == -1)
            return;
        begin1 = HtmlUtils.parseFloatListAs(bLeft, ',', true);

        index = bTop.indexOf(',');
        if (index == -1)
            return;
        end1 = HtmlUtils.parseFloatListAs(bTop, ',', true);

        scale = Units.scale;
        begin1[0] *= scale;
        begin1[1] *= scale;
        end1[0] *= scale;
        end1[1] *= scale;
        if (canWrite) {
            if (docType == 2) {
                begin1[0] /= (ScaleFactors.reduceScale);
                begin1[1] /= (ScaleFactors.reduceScale);
                end1[0] /= (ScaleFactors.reduceScale);
                end1[1] /= (ScaleFactors.reduceScale);
            } else if (docType == 3) {
                begin1[0] *= (ScaleFactors.enlargeScale);
                begin1[1] *= (ScaleFactors.enlargeScale);
                end1[0] *= (ScaleFactors.enlargeScale);
                end1[1] *= (ScaleFactors.enlargeScale);
            } else if (docType == 1) {
                currentShape.setStartRow(0);
                currentShape.setStartColumn(0);
            }
            currentShape.setStartEnd(begin1[0], begin1[1], end1[0], end1[1], true);
        } else {
            if (docType == 1) {
                currentShape.setStartRow(activeRow);
                currentShape.setStartColumn(activeColumn);
                currentShape.setStartCellHorScale(begin1[0]);
                currentShape.setStartCellVerScale(begin1[1]);
                currentShape.setEndRow(activeRow);
                currentShape.setEndColumn(activeColumn);
                currentShape.setEndCellHorScale(end1[0]);
                currentShape.setEndCellVerScale(end1[1]);
            } else {
                if (docType == 3) {
                    if (begin1[0] > end1[0]) {
                        currentShape.setHorizontalFlip(true);
                        float tempb = begin1[0];
                        begin1[0] = end1[0];
                        end1[0] = tempb;
                    }
                    if (begin1[1] > end1[1]) {
                        currentShape.setVerticalFlip(true);
                        float tempb = begin1[1];
                        begin1[1] = end1[1];
                        end1[1] = tempb;
                    }
                }
                currentShape.setStartEnd(begin1[0], begin1[1], end1[0], end1[1], true);
            }
        }

        BaseShape baseShape = currentShape.getShapeByPointer();
        if (baseShape instanceof Line) {
            Line line = (Line) baseShape;
            line.setISheet(document3);
            int[] index1 = new int[2];
            index1[0] = Line.setSignTogather(0, 0, 1);
            index1[1] = Line.setSignTogather(2, 0, 1);
            line.setPoints(new float[]{begin1[0], begin1[1], end1[0], end1[1]}, index1);
            line.setLineType(3);
        }
    }

    /**
     * 记录形状的索引与名称
     */
    private void addShapeName(String key, String name) {
        if (nameLevel > 2 && name != null && name.length() > 0) {
            if (groupIds == null) {
                groupIds = new Vector<String>();
                keys = new Vector<String>();
            }
            groupIds.add(name);
            keys.add(key);
        }

        if (shapeIds == null) {
            shapeIds = new ArrayList<String>();
        }
        if (key != null) {
            shapeIds.add(key);
        }
    }

    private static String gunzipFile(String srcFile, String destFile) throws IOException {
        srcFile = BitFlags.decodeUrl(srcFile);
        if (srcFile == null || !new File(srcFile).exists())
            return null;

        FileInputStream in = null;
        GZIPInputStream reader = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(srcFile);

            out = new FileOutputStream(destFile);
            reader = new GZIPInputStream(in);
            byte[] temp = new byte[512];
            while (true) {
                int count = reader.read(temp, 0, 512);
                if (count <= 0) {
                    break;
                }
                out.write(temp, 0, count);
            }
        } catch (Exception e) {
            // 解压失败时仍返回目标路径
        } finally {
            if (in != null)
                in.close();
            if (reader != null)
                reader.close();
            if (out != null)
                out.close();
        }
        return destFile;
    }

    private void applyLineStyle(Element editObj, SolidObject obj,
                                       Color lineStyle, int lineColor) {
        // The width is in EMUs and becomes points at 12700 per point. If "w" is absent the default
        // 9525 gives 0.75 pt, but that value is used only when "w" is present.
        float s = NumberUtil2.parseInt(editObj.attributeValue("w"), 9525) / 12700f;

        if (editObj.attributeValue("w") != null) {
            obj.setLineAttLib(BorderAttrHelper.setRadius(this.attLib,
                    obj.getLineAttRow(), obj
                            .getLineAttLib(), s));
        }
        int temp = -1;
        String t = editObj.attributeValue("cmpd");
        // Compound line types map to 1 to 4. Any other value, or none, leaves the width code
        // unchanged.
        if ("dbl".equalsIgnoreCase(t)) {
            temp = 1;
        } else if ("thickThin".equalsIgnoreCase(t)) {
            temp = 2;
        } else if ("thinThick".equalsIgnoreCase(t)) {
            temp = 3;
        } else if ("tri".equalsIgnoreCase(t)) {
            temp = 4;
        }
        if (temp != -1) {
            obj.setLineAttLib(BorderAttrHelper.setWidth(obj
                            .getShareAttLib(), obj.getLineAttRow(), obj
                            .getLineAttLib(),
                    temp));
        }

        // Dash presets map to 0 to 7. An unknown value or a missing "val" leaves the style
        // unchanged.
        byte dashStyle = -1;
        Element prstDashElement = editObj.element("prstDash");
        if (prstDashElement != null) {
            t = prstDashElement.attributeValue("val");
            if ("solid".equalsIgnoreCase(t)) {
                dashStyle = 0;
            } else if ("sysDot".equalsIgnoreCase(t)) {
                dashStyle = 1;
            } else if ("sysDash".equalsIgnoreCase(t)) {
                dashStyle = 2;
            } else if ("dash".equalsIgnoreCase(t)) {
                dashStyle = 3;
            } else if ("dashDot".equalsIgnoreCase(t)) {
                dashStyle = 4;
            } else if ("lgDash".equalsIgnoreCase(t)) {
                dashStyle = 5;
            } else if ("lgDashDot".equalsIgnoreCase(t)) {
                dashStyle = 6;
            } else if ("lgDashDotDot".equalsIgnoreCase(t)) {
                dashStyle = 7;
            }

            if (dashStyle != -1) {
                obj.setLineAttLib(BorderAttrHelper.setStyle(this.attLib, obj
                        .getLineAttRow(), obj.getLineAttLib(), dashStyle));
            }
        }

        // The line fill must be applied before the row and lib are read below. The cap and join
        // steps build on whatever lib this call leaves.
        applyFillChild(editObj, obj, 1, null);

        // From here the lib is threaded through a local. The cap result from setSide reaches the
        // object only through the setCorner call, so the cap step has to run before the join step.
        int pathFlag = obj.getLineAttRow();
        int pathCol = obj.getLineAttLib();

        // line cap: 0 = flat, 1 = round, 2 = square
        byte endCapStyle = -1;
        t = editObj.attributeValue("cap");
        if (t != null) {
            if ("rnd".equals(t)) {
                endCapStyle = 1;
            } else if ("sq".equals(t)) {
                endCapStyle = 2;
            } else if ("flat".equals(t)) {
                endCapStyle = 0;
            }
            if (endCapStyle != -1) {
                pathCol = BorderAttrHelper.setSide(this.attLib, pathFlag,
                        pathCol, endCapStyle);
            }
        } else {
            // A missing "cap" attribute counts as flat (0). An unrecognised value leaves the cap
            // unchanged.
            pathCol = BorderAttrHelper.setSide(this.attLib, pathFlag,
                    pathCol, 0);
        }

        // The join defaults to round. Every child is scanned and the last round, bevel or miter
        // element wins.
        byte joinStyle = 1;
        List lineJoin = editObj.elements();
        if (lineJoin != null && lineJoin.size() > 0) {
            Iterator iter = lineJoin.iterator();
            Element element;
            while (iter.hasNext()) {
                element = (Element) iter.next();
                if (element != null) {
                    t = element.getName();
                    if ("round".equals(t)) {
                        joinStyle = 1;
                    } else if ("bevel".equals(t)) {
                        joinStyle = 2;
                    } else if ("miter".equals(t)) {
                        joinStyle = 0;
                    }
                }
            }
        }
        obj.setLineAttLib(BorderAttrHelper.setCorner(this.attLib, pathFlag,
                pathCol, joinStyle));

        BaseShape shape = obj.getShapeByPointer();

        Element headElement = editObj.element("headEnd");
        if (headElement != null) {
            String headType = headElement.attributeValue("type");
            String w = headElement.attributeValue("w", "med");
            String len = headElement.attributeValue("len", "med");
            if (HtmlUtils.isNotEmpty(headType)) {
                int shapeType = obj.getShapeType();
                int arrowState = PresetPatternMapper.getArrowHeadCode(headType);
                // For shape type 50 the head and tail ends go to the opposite arrow slots. The
                // tailEnd block below mirrors this. Missing "w" or "len" fall back to "med".
                if (shapeType == 50) {
                    shape.setEndArrowStyle(arrowState);
                    shape.setEndArrowSize(PresetPatternMapper.getPenSizeCode(w, len));
                } else {
                    shape.setBeginArrowStyle(arrowState);
                    shape.setBeginArrowSize(PresetPatternMapper.getPenSizeCode(w, len));
                }
            }
        }

        Element tailElement = editObj.element("tailEnd");
        if (tailElement != null) {
            String tailType = tailElement.attributeValue("type");
            String w = tailElement.attributeValue("w", "med");
            String len = tailElement.attributeValue("len", "med");
            if (HtmlUtils.isNotEmpty(tailType)) {
                if (obj.getShapeType()== 50) {
                    shape.setBeginArrowStyle(PresetPatternMapper.getArrowHeadCode(tailType));
                    shape.setBeginArrowSize(PresetPatternMapper
                            .getPenSizeCode(w, len));
                } else {
                    shape.setEndArrowStyle(PresetPatternMapper.getArrowHeadCode(tailType));
                    shape.setEndArrowSize(PresetPatternMapper
                            .getPenSizeCode(w, len));
                }
            }
        }
    }

    /**
     * Decodes escaped shape names and sets them as non-default. This runs only when docType is 1
     * and both the name and the shape id are non-empty. Otherwise the shape is left untouched.
     */
    private void applyDecodedName(String encodedName, String shapeObjID,
                                         ShapeObject shape) {
        if (this.docType == 1) {
            if (encodedName != null && encodedName.length() > 0 && shapeObjID != null
                    && shapeObjID.length() > 0) {

                // "_x0020_" becomes a space everywhere, for example "My_x0020_Box" becomes "My
                // Box".
                if (encodedName.indexOf("_x0020_") != -1) {
                    encodedName = encodedName.replaceAll("_x0020_", " ");
                }

                // Names of 7 characters or fewer get only the space decoding above.
                if (encodedName.length() > 7){
                    // A leading "_x003H_", where H is a hex digit, is replaced by the single
                    // character H, for example "_x0032_Box" becomes "2Box". A leading "_x002e_"
                    // becomes ".". Only one of the two can apply.
                    char c= encodedName.charAt(5);
                    if (
                            encodedName.substring(0, 5).equalsIgnoreCase("_x003") &&
                            encodedName.substring(6, 7).equalsIgnoreCase("_") &&
                            ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'))) {
                        String tem = encodedName.substring(5, 6);
                        encodedName = tem.concat(encodedName.substring(7));
                    }
                    else{
                        if (encodedName.substring(0, 7).equalsIgnoreCase("_x002e_")) {
                            String tem = ".";
                            encodedName = tem.concat(encodedName.substring(7));
                        }
                    }

                    String temp;
                    temp = encodedName;
                    int index;
                    int ch;
                    IntList indexList = new IntList();
                    // This loop records where each "_x005f_" sits in the string before any
                    // removal. Each earlier removal shortened temp by 6 characters, so size*6 is
                    // added back. Only the six characters "_x005f" are taken out of temp, which
                    // leaves the trailing underscore.
                    while(true) {
                        index = temp.indexOf("_x005f_");
                        ch = index + ((indexList.size()) * 6);

                        if (temp.indexOf("_x005f_") == -1) {
                            break;
                        }else{
                            temp = temp.replaceFirst("_x005f", "");
                            // An occurrence that starts exactly 6 characters after the previously
                            // recorded one is stored as 0. The removal loop below skips it.
                            if (indexList.size() != 0 && indexList.get(indexList.size()-1) + 6 == ch){
                                indexList.add(0);
                            } else {
                                indexList.add(ch);
                            }
                        }
                    }

                    // i counts the removals done so far. Positions from the first pass are in
                    // original coordinates, so each is shifted left by i*6 before cutting.
                    int i = 0;
                    int size = indexList.size();
                    int flag;
                    for(int j=0; j<size; j++) {
                        index = indexList.get(j);
                        if (j > 0 && index!=0) {
                            flag = index-i*6;
                            encodedName = encodedName.substring(0, flag) + encodedName.substring(index-i*6+6);
                        } else {
                            // The first recorded occurrence is cut only when it starts the name.
                            if (j == 0 && index == 0) {
                                encodedName = encodedName.substring(index-i*6+6);
                            } else {
                                continue;
                            }
                        }
                        ++i;
                    }
                }
                shape.setName(encodedName);
                shape.setIsDefaultName(false);
            }
        }
    }

    // Removes all characters below U+0015 from the string.
    private String stripControlChars(String s) {
        // The fast path returns the same instance when no character is below 21.
        int len = s.length();
        int i;
        char[] temp;
        i = 0;
        while (i < len && s.charAt(i) >= 21) {
            i += 1;
        }
        if (i == len) {
            return s;
        }
        // The first i characters are already known to be kept and are bulk-copied.
        temp = new char[len];
        if (i > 0) {
            s.getChars(0, i, temp, 0);
        }
        int pos = i;
        // The scan starts after i because the character at i is below 21 and is dropped.
        for (int j = i + 1; j < len; j += 1) {
            if (s.charAt(j) > 20) {
                temp[pos] = s.charAt(j);
                pos++;
            }
        }
        return new String(temp, 0, pos);
    }


    private void readAspectRatio(Element element) {
        String s = element.attributeValue("aspectratio",true);
        // Only "t" and "f" change the lock. Any other value, or none, keeps the current setting.
        if ("t".equalsIgnoreCase(s)) {
            currentShape.setLockRatio(1);
        } else if ("f".equalsIgnoreCase(s)) {
            currentShape.setLockRatio(0);
        }
    }


    /**
     * Builds currentShape as a type-75 solid object around a CD track or a video media. It then
     * fills in track range, length, media file, playback flags and SOUND children.
     */
    private void readMedia(Element element) {
        int numTrack;
        String fileName;
        Media media;
        String href;
        String type = element.attributeValue("type", true);
        URL url;
        // "cdAudio" selects a CD track. Every other type, including none, becomes video media.
        boolean cdMode = "cdAudio".equalsIgnoreCase(type);
        if (cdMode) {
            media = new PGCDTrack();
        } else {
            PGMedia media2 = new PGMedia();
            media2.setPGVideo(true);
            media = media2;
        }

        currentShape = new SolidObject(document3, media, 75, null, null);

        this.currentShape.setFCReadFlag(true);

        if (cdMode) {

            // Start and end tracks default to 1 when absent or unparseable.
            numTrack = NumberUtil2.parseInt(element.attributeValue("starttrack", true), 1);
            numTrack = FcShapeLayout.splitColorBytes(numTrack)[0];
            media.setStart(numTrack);

            numTrack = NumberUtil2.parseInt(element.attributeValue("endtrack", true), 1);
            numTrack = FcShapeLayout.splitColorBytes(numTrack)[0];
            media.setEnd(numTrack);
        }
        // The length is set only when the attribute exists. An unparseable value gives 0.
        fileName = element.attributeValue("length", true);
        if (fileName != null) {
            int length = NumberUtil2.parseInt(fileName, 0);
            media.setLength(length);
        }

        href = element.attributeValue("href", true);
        if (href != null) {
            href = BitFlags.decodeUrl(href);
            try {
                String path;
                if (importContext != null) {
                    // Three ways to resolve the path: against importContext.remoteBaseUrl, through the
                    // resource lookup when enabledFlag is set, or against basePath.
                    if (importContext.useSourceBase) {
                        URL url2 = HtmlUtils.resolveUrl(importContext.remoteBaseUrl, href,
                                importContext.urlContext);
                        path = url2.getPath();
                    } else {
                        if (enabledFlag) {
                            path = this.importContext.getResourceResolver().getFilePath(href);
                            // fall back to the bare file name
                            if (path == null) {
                                // When the full href has no resource entry, the part after the
                                // last separator is tried. An href with no separator stays
                                // unresolved.
                                int lastindex = href.lastIndexOf(File.separatorChar);
                                if (lastindex != -1)
                                {
                                    String name = href.substring(lastindex + 1);
                                    path = this.importContext.getResourceResolver().getFilePath(name);
                                }
                            }
                        }
                        else {
                            url = HtmlUtils.resolveUrl(basePath, href,
                                    importContext.urlContext);
                            // A fragment in the href is kept on the resolved path as "#ref".
                            if (href.indexOf("#") != -1) {
                                path = url.getPath() + "#" + url.getRef();
                            } else {
                                path = url.getPath();
                            }
                        }
                        // The file is copied only when the path has a dot after its first
                        // character. The copy is made under the normalised extension.
                        if (path != null && path.lastIndexOf('.') > 0) {
                            fileName = path.substring(path
                                    .lastIndexOf('.'));

                            fileName = BitFlags.normalizeExtension(fileName);

                            path = HtmlUtils.copyFile(path, fileName, MainControl.isWeb);
                        }
                    }
                }
                else {
                    url=HtmlUtils.resolveUrl(basePath, href,
                            importContext.urlContext);
                    if (href.indexOf("#") != -1) {
                        path = url.getPath() + "#" + url.getRef();
                    } else {
                        path = url.getPath();
                    }
                    if (path != null && path.lastIndexOf('.') > 0) {
                        fileName = path.substring(path
                                .lastIndexOf('.'));

                        fileName = BitFlags.normalizeExtension(fileName);

                        path = HtmlUtils.copyFile(path, fileName, MainControl.isWeb);
                    }
                }
                path = ImageKit.getFormatPath(path);
                ((PGMedia) media).setMediaFileName(path, false);
            } catch (Exception e) {
                // A failure leaves the media without a file name and parsing continues.
                FcShapeLayout.logException(e);
            }
        }

        // These flags are only ever switched on. Any value other than "t" leaves them as they
        // were.
        if ("t".equalsIgnoreCase(element.attributeValue("isNarration", true))){
            media.setNarration(true);
        }
        if ("t".equalsIgnoreCase(element.attributeValue("loops", true))) {
            media.setLoop(true);
        }

        if ("t".equalsIgnoreCase(element.attributeValue("rewinds", true))) {
            media.setRewind(true);
        }

        List content = element.content();

        if (content == null) {
            return;
        }
        numTrack = content.size();

        for (int i = 0; i < numTrack; i++) {
            Element child = (Element) content.get(i);
            if ("SOUND".equalsIgnoreCase(child.getName())) {
                href = child.attributeValue("href", true);
                // Each SOUND child overwrites the media file name, so the last one wins.
                if (href.length() > 0) {
                    href = BitFlags.decodeUrl(href);
                    try {
                        if (importContext != null) {
                            if (importContext.useSourceBase) {
                                URL url2 = HtmlUtils.resolveUrl(
                                        importContext.remoteBaseUrl, href,
                                        importContext.urlContext);
                                href = url2.getPath();
                            } else {
                                if (enabledFlag) {
                                    href = importContext.getResourceResolver().getFilePath(href);
                                }
                                else {
                                    href = HtmlUtils.resolveUrl(
                                            basePath, href, importContext.urlContext)
                                            .getPath();
                                }
                                fileName = href.substring(href
                                        .lastIndexOf('.'));

                                fileName = BitFlags.normalizeExtension(fileName);

                                href = HtmlUtils.copyFile(href, fileName, MainControl.isWeb);
                            }
                        }
                        else {
                            href = HtmlUtils.resolveUrl(basePath, href,
                                    importContext.urlContext)
                                    .getPath();
                            fileName = href.substring(href.lastIndexOf('.'));

                            fileName = BitFlags.normalizeExtension(fileName);

                            href = HtmlUtils.copyFile(href, fileName, MainControl.isWeb);
                        }
                        href = ImageKit.getFormatPath(href);
                        ((PGMedia) media).setMediaFileName(href, false);
                    } catch (Exception e) {
                        // On failure the file name falls back to href as far as it had been
                        // resolved when the exception occurred.
                        media.setFileName(href);
                        FcShapeLayout.logException(e);
                    }
                }
            }
        }
    }


    /**
     * Flattens the path into a packed entry per segment plus a flat float coordinate array for the
     * line. size must be at least the number of entries, which is one per line/curve/later move
     * plus one terminator. The array is trimmed to the count afterwards.
     */
    private void setPathModel(com.android.java.awt.geom.GeneralPath path, Line line,
                                     int size, IntList tangents) {
        com.android.java.awt.geom.PathIterator pi = path
                .getPathIterator(null);
        float[] points = new float[6];
        List<Float> coordArrayList = new ArrayList<>();
        int[] coords = new int[size];
        int point = 0;
        int coordIndex = 0;
        int coordCount = 0;
        int segCount;
        boolean isClose = false;
        boolean lockLine = false;
        int tang;
        int flag;
        // Tangents are consumed in segment order, one per emitted entry. Missing ones count as 0.
        int tangCount=tangents.size();
        while (!pi.isDone()) {
            segCount = pi.currentSegment(points);
            switch (segCount) {
                case 0: // move to
                    // The first move emits no entry. Each later move marks a new subpath with kind
                    // 2.
                    if (coordArrayList.size() > 0) {
                       tang=0;
                       if (coordCount<tangCount){
                           tang=tangents.get(coordCount);
                           coordCount++;
                       }
                        flag = Line.setSignTogather(coordIndex, tang, 2);
                        coords[point] = flag;
                        point++;
                        lockLine = true;
                    }

                    coordArrayList.add(Float.valueOf(points[0]));
                    coordArrayList.add(Float.valueOf(points[1]));
                    break;
                case 1: // line to
                    tang=0;
                    if (coordCount<tangCount){
                        tang=tangents.get(coordCount);
                        coordCount++;
                    }
                    flag = Line.setSignTogather(coordIndex, tang, 1);
                    coords[point] = flag;
                    point++;
                    // coordIndex is advanced by the points this segment adds: 2 for a line, 6 for
                    // a cubic. Example: a move to (0,0), a line to (10,0), a line to (10,10) and a
                    // close give entries (0,line), (2,line), (4,end) and 6 floats.
                    coordIndex += 2;

                    coordArrayList.add(Float.valueOf(points[0]));
                    coordArrayList.add(Float.valueOf(points[1]));
                    break;
                case 3: // cubic curve to
                    tang=0;
                    if (coordCount<tangCount){
                        tang=tangents.get(coordCount);
                        coordCount++;
                    }
                    flag = Line.setSignTogather(coordIndex, tang, 0);
                    coords[point] = flag;
                    point++;
                    coordIndex += 6;

                    coordArrayList.add(Float.valueOf(points[0]));
                    coordArrayList.add(Float.valueOf(points[1]));
                    coordArrayList.add(Float.valueOf(points[2]));
                    coordArrayList.add(Float.valueOf(points[3]));
                    coordArrayList.add(Float.valueOf(points[4]));
                    coordArrayList.add(Float.valueOf(points[5]));
                    break;
                case 4: // close
                    isClose = true;
                    break;
            }
            pi.next();
        }
        // Every model ends with a kind-2 terminator carrying a tangent of 0.
        flag = Line.setSignTogather(coordIndex, 0, 2);
        coords[point] = flag;
        point++;

        if (point < size) {
            int[] poss = new int[point];
            System.arraycopy(coords, 0, poss, 0, point);
            coords = poss;
        }
        int coordArraySize = coordArrayList.size();
        float[] coordArray = new float[coordArrayList.size()];
        for (int i = 0; i < coordArraySize; i++) {
            coordArray[i] = coordArrayList.get(i);
        }

        line.setModel(coords, coordArray);
        // A closed path with more than one subpath is also locked.
        if (isClose) {
            if (lockLine) {
                line.lockLine(true);
            }
            line.setIsClosed(true);
        }
    }

    /**
     * Folds every PAR child into info in document order. The same info is returned when there are
     * no PAR children.
     */
    private AnimationInfo readAnimationInfo(Element element,
                                                   AnimationInfo info) {
        List content = element.content();
        Node child;
        if (content != null) {
            int len = content.size();
            for (int i = 0; i < len; i++) {
                child = (Node) content.get(i);
                if ("PAR".equalsIgnoreCase(child.getName())) {
                    info = parseAnimations((Element) child, info);
                }
            }
        }
        return info;
    }

    private Color resolveSchemeColor(String colorName) {
        String colorHex;
        // For docType 1 and 3 the full accent palette is used and no scheme index is recorded.
        // Other types record an index of 0 to 5 on the frame for bg1 to accent2 only, and use
        // different hex values for accent3 to accent6.
        if (this.docType != 3 && this.docType != 1) {
            if ("bg1".equals(colorName) || "lt1".equals(colorName) || "light1".equals(colorName)) {
                getFrame().setSchemeColorIndex(0);
                colorHex = "ffffff";
            } else if ("tx1".equals(colorName) || "dk1".equals(colorName) || "dark1".equals(colorName)) {
                getFrame().setSchemeColorIndex(1);
                colorHex = "000000";
            } else if ("bg2".equals(colorName) || "lt2".equals(colorName) || "light2".equals(colorName)) {
                getFrame().setSchemeColorIndex(2);
                colorHex = "eeece1";
            } else if ("tx2".equals(colorName) || "dk2".equals(colorName) || "dark2".equals(colorName)) {
                getFrame().setSchemeColorIndex(3);
                colorHex = "1f497d";
            } else if ("accent1".equals(colorName)) {
                getFrame().setSchemeColorIndex(4);
                colorHex = "4f81bd";
            } else if ("accent2".equals(colorName)) {
                getFrame().setSchemeColorIndex(5);
                colorHex = "c0504d";
            } else if ("accent3".equals(colorName))
                colorHex = "ffffff";
            else if ("accent4".equals(colorName))
                colorHex = "000000";
            else if ("accent5".equals(colorName))
                colorHex = "b2c1db";
            else if ("accent6".equals(colorName))
                colorHex = "ae4845";
            else
                return null;
        } else {
            if ("bg1".equals(colorName) || "lt1".equals(colorName) || "light1".equals(colorName)) {
                colorHex = "FFFFFF";
            } else if ("tx1".equals(colorName) || "dk1".equals(colorName) || "dark1".equals(colorName))
                colorHex = "000000";
            else if ("bg2".equals(colorName) || "lt2".equals(colorName) || "light2".equals(colorName))
                colorHex = "eeece1";
            else if ("tx2".equals(colorName) || "dk2".equals(colorName) || "dark2".equals(colorName))
                colorHex = "1f497d";
            else if ("accent1".equals(colorName))
                colorHex = "4f81bd";
            else if ("accent2".equals(colorName))
                colorHex = "c0504d";
            else if ("accent3".equals(colorName))
                colorHex = "9bbb59";
            else if ("accent4".equals(colorName))
                colorHex = "8064a2";
            else if ("accent5".equals(colorName))
                colorHex = "4bacc6";
            else if ("accent6".equals(colorName))
                colorHex = "f79646";
            else {
                // Unknown names give null so the caller can choose its own fallback.
                return null;
            }
        }
        return HtmlUtils.parseHexColor(colorHex);
    }

    /**
     * OLE map entries are arrays of [moniker, aspect], where aspect is 1 for Icon, 0 for Content,
     * and null when DrawAspect is anything else. Nothing happens unless isRead is set.
     */
    private void readOleObject(Element metaElement,
                                      boolean isRead) {
        String monikerId;
        String monikerURI;
        String showFc;
        monikerId = metaElement.attributeValue("ShapeID", true);
        monikerURI = metaElement.attributeValue("ObjectID", true);
        showFc = metaElement.attributeValue("DrawAspect", true);
        if (isRead) {
            if (monikerURI != null && monikerURI.length() > 0) {
                HashMap taskMap = this.importContext.oleObjects;
                if (taskMap != null) {
                    // An entry already stored under ObjectID is re-registered under ShapeID as the
                    // same array. Its aspect update is therefore seen under both keys.
                    Object[] tasks = (Object[]) taskMap.get(monikerURI);
                    if (tasks != null) {
                        if ("Icon".equalsIgnoreCase(showFc)) {
                            tasks[1] = Integer.valueOf(1);
                        } else if ("Content".equalsIgnoreCase(showFc)) {
                            tasks[1] = Integer.valueOf(0);
                        }
                        if (monikerId != null) {
                            (this.importContext.oleObjects).put(monikerId, tasks);
                        }
                    }
                }
            }
            // This runs after the ObjectID step. A Moniker therefore replaces any entry just
            // stored under the same ShapeID with a new array.
            monikerURI = metaElement.attributeValue("Moniker", true);
            if (monikerURI != null && monikerId != null) {
                if (this.importContext.oleObjects == null) {
                    this.importContext.oleObjects = new HashMap<>();
                }
                Object[] tasks = new Object[2];
                tasks[0] = monikerURI;
                if ("Icon".equalsIgnoreCase(showFc)) {
                    tasks[1] = Integer.valueOf(1);
                } else if ("Content".equalsIgnoreCase(showFc)) {
                    tasks[1] = Integer.valueOf(0);
                }
                (this.importContext.oleObjects).put(monikerId, tasks);
            }
        }
    }

    /**
     * Returns defaultColor when colorHex is null or when neither form parses.
     */
    Color parseColorOrDefault(String colorHex,Color defaultColor){
        if (colorHex == null) {
            return defaultColor;
        }
        Color color = HtmlUtils.parseColor(colorHex);
        if (color == null) {
            // The fallback is a palette index in brackets, for example "x[12]" looks up entry 12
            // of this.colors. Without both brackets the index is -1.
            int start = colorHex.indexOf('[');
            int end = colorHex.indexOf(']');
            int colorIndex = -1;
            if (start != -1 && end != -1) {
                colorIndex = NumberUtil2.parseInt(colorHex
                        .substring(start + 1, end), -1);
            }
            color = BitFlags.getPaletteColor(colorIndex, this.colors, null);
        }
        return color != null ? color : defaultColor;
    }

    private DrawingTextReader pathReader;

    /**
     * Reads one shape or picture element into obj: hyperlinks, geometry, text, transform, style,
     * effects, line and fill. A null obj leaves the element unread.
     */
    private void parseShape(Element shapeEl, SolidObject obj, Relationships rels) {
        if (obj == null) {
            return;
        }

        Element nvSpPr = shapeEl.element("nvSpPr");
        int typeId = -1;
        if (nvSpPr != null) {
            Element cNvPr = nvSpPr.element("cNvPr");
            if (cNvPr != null) {
                Element hlinkClick = cNvPr.element("hlinkClick");
                if (hlinkClick != null) {
                    // Click links go in with kind 0 under flag true, and hover links with kind 1
                    // under flag false.
                    setActionInfo(true, createActionInfo(hlinkClick, 0, rels));
                }

                Element hlinkHover = cNvPr.element("hlinkHover");
                if (hlinkHover != null) {
                    setActionInfo(false, createActionInfo(hlinkHover, 1, rels));
                }
            }
        }

        boolean isPic = shapeEl.getName().equals("pic");
        boolean useBgFill = false;
        if (!isPic) {
            String flag = shapeEl.attributeValue("useBgFill");
            // Only the value "1", in any case, turns on the background fill. A missing or other
            // value keeps the shape's own fill.
            if (flag != null && !flag.equalsIgnoreCase("0") && flag.equalsIgnoreCase("1")) {
                useBgFill = true;
            }
        }

        Element spPr = shapeEl.element("spPr");
        if (spPr != null) {
            Element xfrmEl = spPr.element("xfrm");
            Element geomEl;
            int[] params = null;
            boolean isCallout = false;
            boolean isConnectorLike = false;
            boolean plainAdjust = false;
            if (!isPic) {
                geomEl = spPr.element("prstGeom");
                if (geomEl != null) {
                    String shapeKey = geomEl.attributeValue("prst");
                    // typeId stays -1 for a preset name the mapper does not know. The shape
                    // pointer is then kept, but the object and shape types are still set.
                    typeId = PresetPatternMapper.lookupTagId(shapeKey);
                    int fixedType = FcShapeLayout.shapeCategory(typeId, 29);
                    if (typeId != -1) {
                        obj.setShapeByPointer(emo.graphics.ShapeFactory.createShape(typeId));
                    }
                    obj.setObjectType(fixedType);
                    obj.setShapeType(typeId);
                    // preset ranges whose adjust values are read without the shape size
                    if (typeId >= 32 && typeId <= 40) {
                        isConnectorLike = true;
                    } else if ((typeId >= 61 && typeId <= 63) || typeId == 106) {
                        plainAdjust = true;
                    } else if (typeId >= 41 && typeId <= 52) {
                        isCallout = true;
                    }

                    Element avLst = geomEl.element("avLst");
                    if (avLst != null) {
                        // These preset ranges read their adjust values without the shape size. All
                        // others get the cx/cy extent, which is -1 when xfrm or ext is absent and
                        // 0 when an attribute does not parse.
                        if (plainAdjust || isCallout) {
                            params = PresetPatternMapper.readAdjustments(obj, avLst);
                        } else {
                            int wHtml = -1;
                            int hHtml = -1;
                            if (xfrmEl != null) {
                                Element extEl = xfrmEl.element("ext");
                                if (extEl != null) {
                                    wHtml = NumberUtil2.parseInt(extEl.attributeValue("cx"), 0);
                                    hHtml = NumberUtil2.parseInt(extEl.attributeValue("cy"), 0);
                                }
                            }
                            params = PresetPatternMapper.parseAdjustValues(obj, avLst, wHtml, hHtml);
                        }
                    }
                }

                Element txBody = shapeEl.element("txBody");
                // Text is read only when the shape type is nonzero and the object type is not 2.
                if (txBody != null && obj.getShapeType() != 0 && obj.getObjectType() != 2) {
                    // The composer and reader are made once and reused for later shapes.
                    if (animationBuilder == null) {
                        animationBuilder = new ShapeComposer(context.document, context.cellStore, 29);
                    }
                    if (pathReader == null) {
                        pathReader = new DrawingTextReader(29, this, context.cellStore, context.document, animationBuilder);
                    }
                    animationBuilder.setSlide(slide);
                    int phType = obj.getPlaceHolderType();
                    // Placeholder types 13, 15 and 17 start their rows at the image count rather
                    // than the cell row. The end rows are written back into context, so the next
                    // shape continues after this one.
                    boolean phMode = phType == 13 || phType == 15 || phType == 17;
                    animationBuilder.setRowRange(phMode ? this.context.imageCount : this.context.cellRow, this.context.animRow);
                    pathReader.readTextBody(obj, txBody, null, rels, false, false, this.slide.getModelType());
                    this.context.cellRow = animationBuilder.getParaRow();
                    this.context.animRow = animationBuilder.getEndRow();
                }

                Element custGeom = spPr.element("custGeom");
                if (custGeom != null) {
                    applyPathShape(custGeom, obj, xfrmEl);
                    // Custom geometry resets typeId to 0, so the arc data below is not set up for
                    // such a shape.
                    typeId = 0;
                }
            } else {
                geomEl = null;
            }

            // The transform goes on before the callout and connector adjustments, which run on the
            // transformed shape.
            applyTransform(xfrmEl, obj);
            if (isCallout) {
                applyCalloutAdjust(typeId, obj, params);
            }
            if (isConnectorLike) {
                applyConnectorGeometry(false, params, typeId);
            }
            if (typeId == 19) {
                PresetPatternMapper.initArcData(geomEl, obj);
            }

            this.attLib = obj.getShareAttLib();
            // The shape manager gets this object's attribute lib before style refs, effects, line
            // and fill are applied.
            this.shape.setSharedAttrLib(this.attLib);
            applyStyleRefs(shapeEl, obj);

            Element effList = spPr.element("effectLst");
            if (effList != null) {
                applyEffects(effList, obj, null, -1);
                // Only docType 2 with a shadow in the effect list sets flagged.
                if (this.docType == 2 && hasShadow(effList, obj)) {
                    flagged = true;
                }
            }

            Element ln = spPr.element("ln");
            if (ln != null) {
                applyLineStyle(ln, obj, null, -1);
            }

            if (useBgFill) {
                // The background fill only sets a flag on the fill attributes. Fill child elements
                // are then not read.
                obj.setFillAttLib(FillPaintKit.setBackgroundFill(obj.getShareAttLib(), obj.getFillAttRow(), obj.getFillAttLib(), true));
            } else {
                applyFillChild(spPr, obj, 0, rels);
            }
            if (isPic) {
                applyBlipFill(shapeEl, rels);
            }
        }
    }

    /**
     * Returns the number between the first '[' and the first ']', so "x[3]" gives 3. It returns -1
     * when there is no slide or colour scheme, a bracket is missing, or the text does not parse.
     */
    private static int parseColorIndex(BasicSlide slide, String val) {
        if (val != null && slide != null && slide.getColorScheme() != null) {
            int pre = val.indexOf('[');
            int post = val.indexOf(']');
            if (pre != -1 && post != -1) {
                return NumberUtil2.parseInt(val.substring(pre + 1, post), -1);
            }
        }
        return -1;
    }

    /**
     * Maps a 3x3 grid to one index: direction narrow, medium or absent, or wide, times speed short,
     * medium or absent, or long. The index is row * 3 + column, so wide with long gives 2 * 3 + 2 = 8.
     * Any other value falls back to 0, the same as narrow with short.
     */
    private int parseTurnMode(String direction, String speed) {
        if ("medium".equalsIgnoreCase(direction)) {
            direction = null;
        }
        if ("medium".equalsIgnoreCase(speed)) {
            speed = null;
        }
        boolean isNarrow = "narrow".equalsIgnoreCase(direction);
        if (isNarrow && "short".equalsIgnoreCase(speed)) {
            return 0;
        } else if ("narrow".equalsIgnoreCase(direction) && speed == null) {
            return 1;
        } else if ("narrow".equalsIgnoreCase(direction) && "long".equalsIgnoreCase(speed)) {
            return 2;
        } else if (direction == null && "short".equalsIgnoreCase(speed)) {
            return 3;
        } else if (direction == null && speed == null) {
            return 4;
        } else if (direction == null && "long".equalsIgnoreCase(speed)) {
            return 5;
        } else if ("wide".equalsIgnoreCase(direction) && "short".equalsIgnoreCase(speed)) {
            return 6;
        } else if ("wide".equalsIgnoreCase(direction) && speed == null) {
            return 7;
        } else if ("wide".equalsIgnoreCase(direction) && "long".equalsIgnoreCase(speed)) {
            return 8;
        } else {
            return 0;
        }
    }

    private Element readRootElement(String path) {
        ESAXReader reader = new ESAXReader();
        try {
            Document doc = reader.read(new FileInputStream(path));
            return doc.getRootElement();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Walks the child elements in order. PAR or ITERATE starts a new info, and SET, ANIMATECOLOR
     * and SOUND modify the latest one. Those tags are skipped until a first info exists. Returns
     * the last info, or prevInfo when nothing is built, so calls can be chained.
     */
    private AnimationInfo parseAnimations(Element animNode, AnimationInfo prevInfo) {
        List em = animNode.content();
        if (em != null) {
            int len = em.size();
            AnimationInfo info = prevInfo;
            for (int i = 0; i < len; i++) {
                Node ob = (Node) em.get(i);
                if (ob.getNodeType() == Node.ELEMENT_NODE) {
                    Element e3 = (Element) ob;
                    String tagName = e3.getName();
                    if (tagName == null) {
                        continue;
                    }
                    if ("PAR".equalsIgnoreCase(tagName) || "ITERATE".equalsIgnoreCase(tagName)) {
                        info = new AnimationInfo(document3);
                        parseAnimationNode(e3, info);

                        // With no target shape (cellIndex -1), any pending trigger in beginTime is
                        // dropped.
                        if (this.cellIndex != -1) {
                            info.setShapeID(this.cellIndex);
                            if (this.shape.getShape(this.cellIndex) != null) {
                                int id = this.shape.getShape(this.cellIndex).getColumnNumber();
                                // With no trigger, the info is appended to the current item at its
                                // end. A new item is started when the start condition is 0 or no
                                // item exists yet. A shape whose column number is -1 adds nothing.
                                if (this.beginTime == -1) {
                                    if (id != -1) {
                                        if (info.getStartCondition() == 0 || this.animation == null || this.context.animationItems.size() == 0) {
                                            this.animation = new AnimationItem(document3);
                                            this.context.animationItems.add(animation);
                                        }
                                        this.animation.addAnimation(id, info, this.animation.getLength(), false);
                                    }
                                } else {
                                    // With a trigger, the info becomes a spring animation on the
                                    // trigger shape. beginTime is then cleared, so only this one
                                    // info uses it.
                                    info.setSpringObject(id);
                                    info.setShapeID(id);
                                    slide.addSpringAnimation(this.shape.getShape(this.beginTime).getColumnNumber(), info);
                                    this.beginTime = -1;
                                }
                            }
                        } else {
                            this.beginTime = -1;
                        }
                    } else if ("SET".equalsIgnoreCase(tagName)) {
                        if (info == null) {
                            continue;
                        }
                        String to = e3.attributeValue("to", true);
                        if ("hidden".equalsIgnoreCase(to)) {
                            String masterRel = e3.attributeValue("masterRel", true);
                            if ("sameClick".equalsIgnoreCase(masterRel)) {
                                // Hide after play: sameClick gives 3 and nextClick gives 4. Other
                                // values leave the setting unchanged.
                                info.setEffectAfterPlay(3);
                            } else if ("nextClick".equalsIgnoreCase(masterRel)) {
                                info.setEffectAfterPlay(4);
                            }
                        }
                    } else if ("ANIMATECOLOR".equalsIgnoreCase(tagName)) {
                        if (info == null) {
                            continue;
                        }
                        String val = e3.attributeValue("to", true);
                        // an 11-character value carries a scheme colour index, else an r,g,b list
                        if (val != null && val.length() == 11) {
                            info.setEffectAfterPlay(0);
                            // Only the character at index 9 is read, and only a digit 0..9 is kept
                            // as the scheme index.
                            int view = NumberUtil2.parseInt(val.substring(9, 10), -1);
                            if (view >= 0 && view <= 9) {
                                info.setAfterPlayColorIndex(view);
                            }
                        } else {
                            float[] color = HtmlUtils.parseFloatListBy(val, ',');
                            // Exactly three values are needed. Each is truncated to int, so
                            // "255.9,0,0" gives red 255.
                            if (color != null && color.length == 3) {
                                info.setEffectAfterPlay(1);
                                info.setAfterPlayColorIndex(-1);
                                info.setAfterPlayColor(new Color((int) color[0], (int) color[1], (int) color[2]).getRGB());
                            }
                        }
                    } else if ("SOUND".equalsIgnoreCase(tagName) || "AUDIO".equalsIgnoreCase(tagName)) {
                        if (e3 == null || info == null) {
                            continue;
                        }
                        String src = e3.attributeValue("src", true);
                        if (src != null) {
                            String soundPath = BitFlags.normalizePath(src);
                            try {
                                URL tempUrl;
                                // A remote base resolves against its URL. Otherwise the context
                                // resolver is used when enabledFlag is set, and basePath when it
                                // is not.
                                if (this.importContext != null) {
                                    if (this.importContext.useSourceBase) {
                                        tempUrl = HtmlUtils.resolveUrl(this.importContext.remoteBaseUrl, soundPath, importContext.urlContext);
                                        soundPath = tempUrl.getPath();
                                    } else {
                                        if (enabledFlag) {
                                            soundPath = this.importContext.getResourceResolver().getFilePath(soundPath);
                                        } else {
                                            tempUrl = HtmlUtils.resolveUrl(basePath, soundPath, importContext.urlContext);
                                            soundPath = tempUrl.getPath();
                                        }
                                    }
                                } else {
                                    tempUrl = HtmlUtils.resolveUrl(basePath, soundPath, importContext.urlContext);
                                    soundPath = tempUrl.getPath();
                                }
                                soundPath = ImageKit.getFormatPath(soundPath);
                            } catch (Exception e) {
                                FcShapeLayout.logException(e);
                            }
                            if (soundPath != null) {
                                context.otherSoundPaths = ShapeKindCheck.addSoundPath(info, soundPath, context.otherSoundPaths);
                            }
                        } else {
                            // A sound element without src sets sound index 0.
                            info.setSoundIndex(0);
                        }
                    }
                }
            }
            return info;
        }
        return prevInfo;
    }

    /**
     * Names match case-insensitively. An unknown name gives 0.
     */
    private int parseTransitionType(String parseVal, boolean isCut) {
        if (parseVal.equalsIgnoreCase("block")) {
            return 1;
        } else if (parseVal.equalsIgnoreCase("open")) {
            return 2;
        } else if (parseVal.equalsIgnoreCase("classic")) {
            return 3;
        } else if (parseVal.equalsIgnoreCase("diamond")) {
            return 4;
        } else if (parseVal.equalsIgnoreCase("oval")) {
            return 5;
        }
        return 0;
    }

	private HashMap<Integer, Integer> bodySizeMap;

	/**
	 * cellIndex is a field set here from the target element. Child nodes fill it only while it is
	 * still -1, so the parent's target wins, and the value stays after the call.
	 */
	private void parseAnimationNode(Element node, AnimationInfo effect) {
		effect.setPlayDelay(HtmlUtils.parseNumber(node.attributeValue("begin", true), 0));

		int category = 0, index = 0;
		String attVal = node.attributeValue("presetClass", true);
		if ("entrance".equalsIgnoreCase(attVal)) { // 进入
			category = 1;
		} else if ("exit".equalsIgnoreCase(attVal)) { // 退出
			category = 2;
		} else if ("emphasis".equalsIgnoreCase(attVal)) { // 强调
			category = 3;
		} else if ("path".equalsIgnoreCase(attVal)) { // 路径
			category = 4;
		}
		index = (int) HtmlUtils.parseNumber(
				node.attributeValue("presetid", true), -1);
		int arg = NumberUtil2.parseInt(node.attributeValue(
				"presetsubtype", true), 0); // 类型
		int fcAniIndex = AnimationBuilder.effectIndexOf(category, index), fcAniType = 0, tmpInt;
		fcAniType = AnimationBuilder.effectTypeOf(category);
		effect.setEffectInfo(fcAniType, fcAniIndex);
		effect.setEffectStyle(AnimationBuilder.effectStyleOf(category, index, arg));

		attVal = node.attributeValue("nodetype", true);
		int startCondition;
		if ("withEffect".equalsIgnoreCase(attVal)) { // 与上一动画同时播放
			startCondition = 1;
		} else if ("afterEffect".equalsIgnoreCase(attVal)) { // 在上一动画之后播放
			startCondition = 2;
		} else { // 单击开始
			startCondition = 0;
		}
		effect.setStartCondition(startCondition);

		attVal = node.attributeValue("targetelement", true);// 对应的SHAPE编号
		cellIndex = parseLeadingNumber(attVal, -1, false, false);
		ShapeEditor targetData = null;
		if (cellIndex != -1 && shape.getShape(cellIndex) != null) {
			targetData = shape.getShape(cellIndex).getDataByPointer();
		}
		if (targetData == null) {
			effect.setComplexTextStyle(-1);
			effect.setParagraphIndex(-1);
		} else if (targetData.getContentType() == 7) {
			int paraID = parseFillId(attVal);
			if (paraID != -1) {
				effect.setParagraphIndex(findRowInRange((TextObject)targetData, paraID));
				effect.setComplexTextStyle(lastLibIndex + 1);
			}
		}

		// Parses begin again, this time as a float. This call decides the stored delay.
		effect.setPlayDelay(HtmlUtils.parseNumber(
				node.attributeValue("begin", true), 0));
		String icRepeat = node.attributeValue("end", false);// 结束
		String icRepeatCount = node.attributeValue("repeatcount", false);// 重复次数
		int repeat = 0;
		// An indefinite repeat becomes 6 when the end is the next click and 7 otherwise. Counts 2,
		// 3, 4, 5 and 10 map to 1–5. Any other positive count sets repeat to -1 and keeps the
		// count itself, while zero or unparseable counts leave repeat untouched.
		if ("indefinite".equalsIgnoreCase(icRepeatCount)) {// 是否重复
			if ("document.onpptnext".equalsIgnoreCase(icRepeat)) { // 下一次点击时
				repeat = 6;
			} else {
				repeat = 7;
			}
		} else {
			float repeatCount = NumberUtil2.parseFloat(icRepeatCount, 0);
			if (repeatCount > 0) {
				if (repeatCount == 2) {
					repeat = 1;
				} else if (repeatCount == 3) {
					repeat = 2;
				} else if (repeatCount == 4) {
					repeat = 3;
				} else if (repeatCount == 5) {
					repeat = 4;
				} else if (repeatCount == 10) {
					repeat = 5;
				} else {
					effect.setRepeat(-1);
					effect.setRepeatNum((int) repeatCount);
				}
			}
		}
		if (repeat > 0) {
			effect.setRepeat(repeat);
		}
		icRepeat = node.attributeValue("fill", false);
		if ("remove".equalsIgnoreCase(icRepeat)) {
			effect.setBackAfterPlay(true); // 播放之后恢复原有状态
		}

		icRepeat = node.attributeValue("iteratetype", false);
		if ("byWord".equalsIgnoreCase(icRepeat)) {
			effect.setTextStyle(1);
			effect.setLetterDelay(0);
		} else if ("byLetter".equalsIgnoreCase(icRepeat)) {
			effect.setTextStyle(2);
			effect.setLetterDelay(0);
		}

		// This runs after the iterate type, so a percentage interval overrides the letter delay of
		// 0 set there. Values without '%' or below 0 are ignored.
		icRepeatCount = node.attributeValue("iterateinterval", false);
		float delay = -1;
		if (HtmlUtils.isNotEmpty(icRepeatCount)) {
			if (icRepeatCount.endsWith("%")) {
				delay = NumberUtil2.parseFloat(icRepeatCount.substring(0,
						icRepeatCount.length() - 1), -1);
				if (delay >= 0) {
					effect.setLetterDelay(delay);
				}
			}
		}

		List itemList = node.content();
		if (itemList != null) {
			int itemSize = itemList.size();
			for (int j = 0; j < itemSize; j++) {
				Node cnode = (Node) itemList.get(j);
				String cnodeName = cnode.getName();
				if (cnodeName != null && cnodeName.length() > 0
						&& cnode.getNodeType() == Node.ELEMENT_NODE) {
					node = (Element) cnode;
					if ("SET".equalsIgnoreCase(cnodeName)) { // 设置属性动画
						parseAnimationTiming(node, effect);
						// Type and index are read back from the effect after timing is parsed, so
						// the branches below test those values, not the preset ones.
						category = effect.getEffectType();
						index = effect.getEffectIndex();
						attVal = node.attributeValue("to", true);
						// A first character with a code from 1 to 8 marks a numeric value.
						if (attVal != null 
								&& attVal.charAt(0) > 0 && attVal.charAt(0) < 9) { // 以控制字符开头的数值
							if (category == 1 && index == 3) { // 缩放
								delay = HtmlUtils.parseNumber(attVal, 1.5F);
								effect.setEmphScaleCustomSize(delay);
								// Only 0.25, 0.5, 1.5 and 4 have a preset size (0–3). Other values
								// get -1 and rely on the custom size.
								if (delay == 0.25) {
									tmpInt = 0;
								} else if (delay == 0.5) {
									tmpInt = 1;
								} else if (delay == 1.5) {
									tmpInt = 2;
								} else if (delay == 4) {
									tmpInt = 3;
								} else {
									tmpInt = -1;
								}
								effect.setEmphScaleSize(tmpInt);
							} else if (category == 1 && index == 7) {
								delay = HtmlUtils.parseNumber(attVal, 0.5F);
								// Here only values in (0, 1] are used, and unlisted ones fall back
								// to preset 0.
								if (delay > 0 && delay <= 1) {
									effect.setEmphScaleCustomSize(delay);
									if (delay == 0.25) {
										tmpInt = 0;
									} else if (delay == 0.5) {
										tmpInt = 1;
									} else if (delay == 0.75) {
										tmpInt = 2;
									} else if (delay == 1) {
										tmpInt = 3;
									} else {
										tmpInt = 0;
									}
									effect.setEmphScaleSize(tmpInt);
								}
							}
						} else if (attVal != null 
												&& attVal.charAt(0) == '#' 
												&& attVal.length() >= 7) { // 颜色值
							// Takes the six hex digits after '#'.
							Color toColor = HtmlUtils.parseColor(attVal.substring(1, 7));
							if (toColor != null) {
								effect.setEmphColorIndex(-1);
								effect.setEmphColor(toColor.getRGB());
							}
						} else {
							if (category == 1 && index == 6) { // 加粗/斜体
								if ("italic".equalsIgnoreCase(attVal)) { // 斜体
									effect.setEmphFontStyleForFc(2);
								} else if ("bold".equalsIgnoreCase(attVal)) { // 加粗
									effect.setEmphFontStyleForFc(1);
								} else if ("true".equalsIgnoreCase(attVal)) {
									effect.setEmphFontStyleForFc(4);
								}
							} else if (category == 1 && index == 4) { // 字体
								effect.setEmphFont(attVal);
							}
						}

						attVal = node.attributeValue("targetelement", true);// 对应的SHAPE编号
						if (cellIndex == -1) {
							cellIndex = parseLeadingNumber(attVal, -1, false, false);
						}

						if (cellIndex == -1 || shape.getShape(cellIndex) == null) {
							effect.setComplexTextStyle(-1);
							effect.setParagraphIndex(-1);
						} else {
							ShapeEditor shapeData = shape.getShape(cellIndex).getDataByPointer();
							if (shapeData != null && shapeData.getContentType() == 7) {
								int paraID = parseFillId(attVal);
								if (paraID != -1) {
									effect.setComplexTextStyle(lastLibIndex + 1);
									effect.setParagraphIndex(findRowInRange((TextObject)shapeData, paraID));
								}
							}
						}
					} else if ("ANIMATE".equalsIgnoreCase(cnodeName)) { // 属性动画
						parseAnimationTiming(node, effect);
						attVal = node.attributeValue("targetelement", true);// 对应的SHAPE编号
						if (cellIndex == -1) {
							cellIndex = parseLeadingNumber(attVal, -1, false, false);
						}

						if (cellIndex == -1 || shape.getShape(cellIndex) == null) {
							effect.setComplexTextStyle(-1);
							effect.setParagraphIndex(-1);
						} else {
							ShapeEditor shapeData = shape.getShape(cellIndex).getDataByPointer();
							if (shapeData != null && shapeData.getContentType() == 7) {
								int paraID = parseFillId(attVal);
								if (paraID != -1) {
									effect.setParagraphIndex(findRowInRange((TextObject)shapeData, paraID));
									effect.setComplexTextStyle(lastLibIndex + 1);
								}
							}
						}

					} else if ("ANIMATEFILTER".equalsIgnoreCase(cnodeName)) {
						parseAnimationTiming(node, effect);
						attVal = node.attributeValue("targetelement", true);// 对应的SHAPE编号
						if (cellIndex == -1) {
							cellIndex = parseLeadingNumber(attVal, -1, false, false);
						}

						if (cellIndex == -1 || shape.getShape(cellIndex) == null) {
							effect.setComplexTextStyle(-1);
							effect.setParagraphIndex(-1);
						} else {
							effect.setShapeID(cellIndex);
							ShapeEditor shapeData = shape.getShape(cellIndex).getDataByPointer();
							if (shapeData != null && shapeData.getContentType() == 7) {
								int paraID = parseFillId(attVal);
								if (paraID != -1) {
									effect.setParagraphIndex(findRowInRange((TextObject)shapeData, paraID));
									effect.setComplexTextStyle(lastLibIndex + 1);
								}
							}
						}
					} else if ("ANIMATEMOTION".equalsIgnoreCase(cnodeName)) {// 路径动画
						parseAnimationTiming(node, effect);
						attVal = node.attributeValue("targetelement", true);// 对应的SHAPE编号
						if (cellIndex == -1) {
							cellIndex = parseLeadingNumber(attVal, -1, false, false);
						}

						if (cellIndex != -1) {
							effect.setShapeID(cellIndex);
						}
						attVal = node.attributeValue("path", true);
						if (attVal != null) {
							Presentation sheet = slide.getParent();
							// The motion path is built at the slide size in pixels.
							int w = (int)((sheet.getSlideWidth() / 1000) * Units.pixelScale);
							int h = (int)((sheet.getSlideHeight() / 1000) * Units.pixelScale);
							SolidObject _sobj = (SolidObject)LineArrowHelper.createTextObject(document3, attVal, w, h, null, fcAniIndex);
							applyAttLibs(_sobj, shape);
							FcShapeLayout.applyDefaultStyle(_sobj);

							// The path is attached only to an existing target, and only if it has
							// no parent yet.
							if (_sobj != null && cellIndex != -1 && shape.getShape(cellIndex) != null && _sobj.getParentObject() == null) {
								shape.getShape(cellIndex).addAnimationPath(_sobj);
								effect.setPathID(_sobj.getColumnNumber()); // 对应的SHAPE编号
								effect.setComplexTextStyle(lastLibIndex + 1);
							}
						}
					} else if ("ANIMATECOLOR".equalsIgnoreCase(cnodeName)) {
						attVal = node.attributeValue("to", true);
						if (attVal != null && attVal.length() > 7) {
							Color toColor = HtmlUtils.parseColor(attVal.substring(1, 7));
							if (toColor != null) {
								effect.setEmphColorIndex(-1);
								effect.setEmphColor(toColor.getRGB());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * value must not be null, and an unknown style gives 0. For "1 1", the cap decides between
	 * round (1) and square (2) dots.
	 */
	private int parseLineDashStyle(String value, String value2) {
		int n = 0;
		if (value.equalsIgnoreCase("1 1")) {
			if ("round".equalsIgnoreCase(value2)) {
				n = 1; // 圆点
			} else { // square 方点
				n = 2;
			}
		} else if (value.equalsIgnoreCase("dash")) { // 中划线
			n = 3;
		} else if (value.equalsIgnoreCase("dashDot")) {
			n = 4; // 中划号
		} else if (value.equalsIgnoreCase("longDash")) { // 长划线
			n = 5;
		} else if (value.equalsIgnoreCase("longDashDot")) { // 长划号
			n = 6;
		} else if (value.equalsIgnoreCase("longDashDotDot")) { // 长划二号
			n = 7;
		}
		return n;
	}

	/**
	 * 析出PATH数据
	 * 
	 * @param pathData
	 * @param separator
	 * @param readOnly
	 *            是否只读数据
	 * @return
	 */
	private int[] parsePathData(String pathData, char separator, boolean readOnly) {
		if (pathData == null) {
			return null;
		}
		int dlen = pathData.length();
		if (dlen == 0) {
			return null;
		}
		IntList ptList = null;
		if (readOnly) {
			ptList = new IntList();
		}
		StringBuffer num = new StringBuffer();
		int pcount = 0;
		String cmd = "";

		boolean ok = false, has = false;
		int cmdCount = 0;
		ArrayList<String> pathCmd = null;
		GeneralPath path = null;
		ArrayList<float[]> ptList2 = null;
		IntList mpathList = null;
		// 如果只是读取数据，不需要构造PATH，所以可以省略这部分空间开销
		if (readOnly) {
			pathCmd = null;
			path = null;
			ptList2 = null;
			mpathList = null;
		} else {
			pathCmd = new ArrayList<String>();
			path = new GeneralPath();
			ptList2 = new ArrayList<float[]>();
			mpathList = new IntList();
		}
		for (int i = 0; i < dlen; i++) {
			char ch = pathData.charAt(i);
			if (ch == separator) {
				if (readOnly) {
					flushPathNumber(num, ptList);
				} else {
					// Numbers are flushed together with the command seen before them, so each
					// command letter closes the segment of the previous command.
					appendPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
				}
			} else {
				// Any '@' rejects the whole path.
				if (ch == '@') {
					return null;
				} else if (isNumericChar(ch)) {
					num.append(ch);
				} else if (ch == ' ' && separator == ',') {
					if (isNumericChar(pathData.charAt(i + 1)) && isNumericChar(pathData.charAt(i - 1))) {
						appendPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
					}
				} else {
					switch (ch) {
					// When only reading, these letters skip the character that follows them. When
					// building, they abort with null.
					case 'a':
					case 'n':
					case 'q':
					case 'w':
						if (readOnly) {
							i++;
							break;
						}
						return null;
					case 'c':
						if (readOnly) {
							flushPathNumber(num, ptList);
							break;
						}
						appendPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
						mpathList.add(cmdCount);
						cmd = "curveto";
						pcount = 6;
						break;
					case 'e':// ending
						if (readOnly) {
							flushPathNumber(num, ptList);
							break;
						}
						// 最后一个字符时结束当前路径
						if (i + 1 == dlen) {
							appendPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
							mpathList.add(cmdCount);
						}
						break;
					// The character after 'h' is consumed here. It only selects cmdCount, which is
					// recorded in mpathList for each later c, l, r or v segment.
					case 'h':
						switch (pathData.charAt(i + 1)) {
						case 'a':
						case 'b':
						case 'i':
							cmdCount = 0;
							break;
						case 'c':
						case 'd':
							cmdCount = 3;
							break;
						case 'e':
						case 'f':
							cmdCount = 2;
							break;
						case 'g':
						case 'h':
							cmdCount = 1;
							break;
						default:
							break;
						}
						i++;
						break;
					case 'l':
						if (readOnly) {
							flushPathNumber(num, ptList);
							break;
						}
						appendPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
						mpathList.add(cmdCount);
						cmd = "lineto";
						pcount = 2;
						break;
					case 'm':
						if (readOnly) {
							flushPathNumber(num, ptList);
							break;
						}
						// A move flushes only after an earlier moveto has been seen. 't' flushes
						// under the same condition but does not set it.
						if (has) {
							appendPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
						}
						cmd = "moveto";
						pcount = 2; // 有两个数字
						has = true;
						break;
					case 'r':
						if (readOnly) {
							flushPathNumber(num, ptList);
							break;
						}
						appendPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
						mpathList.add(cmdCount);
						cmd = "rlineto";
						pcount = 2;
						break;
					case 't':
						if (readOnly) {
							flushPathNumber(num, ptList);
							break;
						}
						if (has) {
							appendPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
						}
						cmd = "rmoveto";
						pcount = 2; // 有两个数字
						break;
					case 'v':
						if (readOnly) {
							flushPathNumber(num, ptList);
							break;
						}
						appendPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
						mpathList.add(cmdCount);
						cmd = "rcurveto";
						pcount = 6;
						break;
					case 'x':
						// Once set, ok is passed as true to every later flush.
						ok = true;
						break;
					default:
						break;
					}
				}
			}
		}
		if (readOnly) {
			if (ptList.size() == 18) {
				return ptList.toArray();
			}
		} else {
			try {
				ShapeObject lineShape = currentShape = new SolidObject(document3, 1, 0, null, null);
				shapeType = 0;
				Line line = (Line) lineShape.getShapeByPointer();
				line.setISheet(document3);
				setPathModel(path, line, ptList2.size(), mpathList);
				ptList2.clear();
				line.setLineType(0);
			} catch (Exception e) {
				currentShape = new SolidObject(document3, 1, 1, null, null);
			}
			currentShape.setFCReadFlag(true);
		}
		return null;
	}

	/**
	 * 解析相对路径为绝对路径
	 * 
	 * @param rs
	 * @param name
	 */
	private String resolveRelativePath(Relationships rs, String name ) { 
		// Returns null when the name is empty, there are no relationships, or no target is found.
		// External targets are made absolute against the document path.
		if (HtmlUtils.isNotEmpty(name) && rs != null && rs.hasRelationships()) {
			String mode = rs.getTypeById(name);
			if ("External".equalsIgnoreCase(mode)) { // 外部路径
				return LinkPathUtils.toAbsolutePath(rs.getTargetById(name), DoorsRegistry.getBasePath());
			} else {
				name = rs.getTargetById(name);
				if (name != null) {
					String ptname = rs.getPartName();
					if (ptname.indexOf(File.separatorChar) != -1) {
						// Backslashes are turned into '/' so the parent search below also works
						// for paths built with the platform separator.
						ptname = ptname.replace(File.separatorChar, '/');
					}
					// Each leading "../" drops one trailing segment of the part name: part "a/b/c"
					// with "../d" gives "a/b/d".
					while (name.startsWith("../")) {
						name = name.substring(3);
						// 47 is '/'.
						int pos = ptname.lastIndexOf(47);// 回退
						if (pos != -1) {
							ptname = ptname.substring(0, pos);
						}
					}
					name = ptname + "/" + name; // 相对恢复路径
				}
				return name;
			}
		}
		return null;
		
	}

	/**
	 * 解析占位符类型
	 * 
	 * @param isOnlyRead
	 *            为true时只返回类型
	 */
	private int parsePlaceholderType(Element node, boolean isOnlyRead) {
		String pldrType = node.attributeValue("type", true);
		int index = 3;
		if (pldrType != null) {
			index = BitFlags.indexOf(SlideConstants.placeholderTypes, pldrType);
			int pt = 4;
			if (slide != null) {
				pt = slide.getModelType();
			}
			if (pt == 1) {
				if (index == 16) {
					index = 10;
				} else if (index == 15) {
					index = 3;
				}
			} else if (pt == 0) {
				if (index == 13) {
					index = 1;
				} else if (index == 14) {
					index = 2;
				}
			} else if (pt == 3) {
				if (index == 11) {
					index = 4;
				} else if (index == 14) {
					index = 5;
				}
			} else if (pt == 5) {
				if (index == 14) {
					index = 12;
				}
			}
		} else {
			index = 0;
		}
		// Returns before currentShape is touched, so read-only calls need no current shape.
		if (isOnlyRead) {
			return index;
		}

		// Shapes of type 75 only take placeholder index 22. Index 23 is stored as 0.
		if (shapeType != 75 || (shapeType == 75 && index == 22)) {
			currentShape.setPlaceHolderType(index);
			if (index == 23) {
				currentShape.setPlaceHolderType(0);
			}
		}
		// The position is set before the size check below, which reads it back.
		pldrType = node.attributeValue("position", true);
		if (pldrType != null) {
			currentShape.setLayoutPosition(NumberUtil2.parseInt(pldrType, -1));
		}

		if (sourceType == 5 || sourceType == 6) {
			if (isTextKind(index)) {
				ShapeKindCheck.updateBodyIndex(currentShape, true);
			}

			pldrType = node.attributeValue("size", true);
			if (pldrType != null) {
				// Body size is kept per object ID: 0 for half and 1 for quarter. A half-size body
				// at position 2 also gets body index 2.
				if ("half".equalsIgnoreCase(pldrType)) {
					if (bodySizeMap == null) {
						bodySizeMap = new HashMap<Integer, Integer>();
					}
					bodySizeMap.put(currentShape.getObjectID(), 0);
					if (currentShape.getLayoutPosition() == 2) {
						currentShape.setBodyIndex(2);
					}
				} else if ("quarter".equalsIgnoreCase(pldrType)) {
					if (bodySizeMap == null) {
						bodySizeMap = new HashMap<Integer, Integer>();
					}
					bodySizeMap.put(currentShape.getObjectID(), 1);
				}
			}
		}

		// Calls that are not read-only always return 0.
		return 0;
	}

	/**
	 * 将常见小数值转换为16.16定点数，其余值直接取整
	 * 
	 * @param f
	 * @return
	 */
	private int toFixed16(float f) {
		int fv = 0;
		if (((double) f) == 0.5) {
			fv = 32768;
		} else if (((double) f) == -0.5) {
			fv = 0xFFFF8000;
		} else if ((f) == -1) {
			fv = 0xFFFF0000;
		} else if (((double) f) == 0.75) {
			fv = 49152;
		} else if (((double) f) == 1.25) {
			fv = 81920;
		} else {
			// Truncation toward zero, so the result here is a plain integer rather than a
			// fixed-point value.
			fv = (int) f;
		}
		return fv;
	}

	/**
	 * 导入点集(<polyline>)
	 */
	private void loadLinePoints(Element element, boolean ignoreSize) {
		final float unit = Units.coordScale;
		float startX = 0.0f;
		float startY = 0.0f;
		float maxX = 0.0f;
		float maxY = 0.0f;
		currentShape = new SolidObject(document3, 1, 0, null, null);
		currentShape.setFCReadFlag(true);
		final Line line = (Line) currentShape.getShapeByPointer();
		line.setISheet(document3);
		String ppoints = element.attributeValue("points", true);
		if (ppoints != null) {
			float[] points = HtmlUtils.parseFloatListAs(ppoints, ',', true);
			int len = points.length / 2;
			// The minimum search is seeded with the first point, not 0, so the origin is the true
			// top-left of the points. This needs at least two values, and an odd trailing value is
			// ignored.
			startX = points[0] * unit;
			startY = points[1] * unit;
			int[] types = new int[len];
			float[] xy = new float[len * 2];
			int index = 0;
			int offset = 0;
			for (int i = 0; i < len; i++) {
				index = i << 1;
				float x = points[index] * unit;
				float y = points[index + 1] * unit;
				if (x < startX) {
					startX = x;
				}
				if (y < startY) {
					startY = y;
				}
				// offset grows by 2 per point, so each type entry points at that point's slot in
				// xy: point 0 maps to 0 and point 1 maps to 2.
				types[i] = Line.setSignTogather(offset, 0, 1);
				offset += 2;
				xy[index] = x;
				xy[index + 1] = y;
			}
			line.setModel(types, xy);
		}
		float width = 0.0f;
		float height = 0.0f;
		// With ignoreSize only the origin is rescaled here: multiplied for docType 3, divided for
		// docType 2, and left as is otherwise.
		if (ignoreSize) {
			if (docType == 3) {
				float scale = ScaleFactors.growRatio;
				startX *= scale;
				startY *= scale;
			} else if (docType == 2) {
				float scale = ScaleFactors.shrinkRatio;
				startX /= scale;
				startY /= scale;
			}
		}
		final String coordsize = element.attributeValue("coordsize", true);
		if (coordsize != null) {
			float[] sizes = HtmlUtils.parseFloatListBy(coordsize, ',');
			width = sizes[0];
			if (sizes.length > 1)
				height = sizes[1];
		}
		if (coordsize != null) {
			if (docType == 3) {
				float scale = ScaleFactors.growRatio;
				width *= scale;
				height *= scale;
			} else if (docType == 2) {
				float scale = ScaleFactors.shrinkRatio;
				width /= scale;
				height /= scale;
			}
			// The end corner comes only from coordsize, not from the point maxima. Without
			// coordsize, maxX and maxY stay 0.
			maxX = startX + width;
			maxY = startY + height;
		}
		// For docType 1 without ignoreSize the shape is cell-anchored and returns before
		// setStartEnd. With ignoreSize it is pinned to row and column 0 and falls through.
		if (docType == 1) {
			if (!ignoreSize) {
				currentShape.setStartRow(activeRow);
				currentShape.setStartColumn(activeColumn);
				currentShape.setStartCellHorScale(startX);
				currentShape.setStartCellVerScale(startY);
				currentShape.setSize(width, height);
				return;
			} else {
				currentShape.setStartRow(0);
				currentShape.setStartColumn(0);
			}
		}
		currentShape.setStartEnd(startX, startY, maxX, maxY, true);
	}

	/**
	 * 导入动画信息
	 */
	private void loadAnimation(Element content) {
		String begin = content.attributeValue("begin", true);
		AnimationInfo preleft = null;
		if (begin != null) {
			// Without a begin attribute the field keeps its previous value.
			beginTime = parseLeadingNumber(begin, -1, false, false);
		}
		List list = content.content();
		if (list != null) {
			int size = list.size();
			Node node;
			Element kid;
			for (int i = 0; i < size; i++) {
				node = (Node) list.get(i);
				if ("PAR".equalsIgnoreCase(node.getName())) {
					kid = (Element) node;
					// Each PAR receives the info read from the previous PAR, and other nodes are
					// skipped.
					preleft = readAnimationInfo(kid, preleft);
				}
			}
		}
	}

	/**
	 * 按文件头数据判断形状类型；读取失败时返回0，无法识别时返回-1
	 */
	private int detectShapeType(String imgpath) {
		RandomAccessStream stream = null;
		int len = -1;
		int[] data = null;
		try {
			stream = BitFlags.openStream(imgpath, "r", MainControl.isWeb);
			stream.skip(60);
			int[] arr;
			len = stream.readUByte();
			data = new int[len + 1];
			for (int i = 0; i < len; i++) {
				arr = data;
				arr[i] = stream.readUByte();
			}
		} catch (Exception e) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}
		if (len != -1 && data != null) {
			// Branches key on len first, then on leading entries of data. Deeper checks such as
			// data[5] or data[7] only occur under len 12 or 13, so they stay inside the len + 1
			// array.
			if (len == 8) {
				if (data[0] == 68) {
					return 0;
				} else if (data[0] == 132) {
					return 41;
				}
			} else if (len == 9) {
				if (data[0] == 68) {
					return 8;
				} else if (data[0] == 12) {
					return 19;
				}
			} else if (len == 10) {
				if (data[0] == 68) {
					return 22;
				} else if (data[0] == 132) {
					if (data[1] == 111) {
						return 11;
					} else if (data[1] == 17) {
						return 20;
					} else if (data[1] == 99) {
						return 33;
					}
				}
			} else if (len == 11) {
				if (data[0] == 140) {
					return 6;
				} else if (data[0] == 68) {
					return 14;
				} else if (data[0] == 132) {
					return 43;
				}
			} else if (len == 12) {
				if (data[0] == 12) {
					return 25;
				} else if (data[0] == 68) {
					if (data[1] == 110) {
						if (data[2] == 120) {
							return 3;
						} else if (data[2] == 167) {
							return 16;
						}
					} else if (data[1] == 140) {
						if (data[5] == 204) {
							return 1;
						} else if (data[5] == 172) {
							return 40;
						}
					} else if (data[1] == 142) {
						if (data[2] == 102) {
							return 5;
						} else if (data[2] == 97) {
							return 28;
						} else if (data[2] == 25) {
							return 36;
						}
					}
				} else if (data[0] == 132) {
					return 27;
				} else if (data[0] == 140) {
					if (data[1] == 143) {
						if (data[2] == 25) {
							return 4;
						} else if (data[2] == 137) {
							return 12;
						}
					} else if (data[1] == 97) {
						return 10;
					}
				}
			} else if (len == 13) {
				if (data[0] == 4) {
					if (data[1] == 130) {
						return 34;
					} else if (data[1] == 18) {
						return 35;
					}
				} else if (data[0] == 12) {
					return 17;
				} else if (data[0] == 68) {
					if (data[1] == 110) {
						if (data[2] == 23) {
							return 2;
						} else if (data[2] == 135) {
							return 24;
						}
					} else if (data[1] == 2) {
						return 23;
					} else if (data[1] == 140) {
						return 32;
					} else if (data[1] == 126) {
						return 39;
					}
				} else if (data[0] == 132) {
					if (data[1] == 127) {
						if (data[7] == 147) {
							return 15;
						} else if (data[7] == 67) {
							return 29;
						}
					} else if (data[1] == 17) {
						return 31;
					} else if (data[1] == 111) {
						return 38;
					}
				} else if (data[0] == 140) {
					if (data[1] == 143) {
						return 13;
					} else if (data[1] == 31) {
						return 21;
					} else if (data[1] == 15) {
						return 30;
					}
				}
			} else if (len == 14) {
				if (data[0] == 4) {
					return 18;
				} else if (data[0] == 68) {
					if (data[1] == 110) {
						return 37;
					} else if (data[1] == 126) {
						return 42;
					}
				} else if (data[0] == 76) {
					return 26;
				} else if (data[0] == 132) {
					if (data[1] == 127) {
						return 7;
					} else if (data[1] == 99) {
						return 9;
					}
				} else if (data[0] == 140) {
					return 47;
				}
			} else if (len == 15) {
				if (data[0] == 68) {
					if (data[1] == 96) {
						return 44;
					} else if (data[1] == 140) {
						return 45;
					}
				} else if (data[0] == 12) {
					return 46;
				}
			}
			return -1;
		}
		return 0;
	}

	/**
	 * 导入锚点下的形状（sp、cxnSp 或 pic）及其属性
	 *
	 * @param anchor   锚点节点
	 * @param obj      结果对象
	 * @param rels     关系
	 */
	private void applyShapeProperties(Element anchor, SolidObject obj, Relationships rels) {
		if (obj == null) {
			return;
		}
		// An explicit editAs maps oneCell to 1, absolute to 2 and anything else to 0. Without it,
		// oneCellAnchor and absSizeAnchor give 1, so 2 only comes from editAs.
		String editas = anchor.attributeValue("editAs");
		int xtype = -1;
		if (HtmlUtils.isNotEmpty(editas)) {
			if (editas.equals("oneCell")) {
				xtype = 1;
			} else if (editas.equals("absolute")) {
				xtype = 2;
			} else {
				xtype = 0;
			}
		} else {
			final String roottype = anchor.getName();
			if ("oneCellAnchor".equals(roottype) || "absSizeAnchor".equals(roottype)) {
				xtype = 1;
			} else {
				xtype = 0;
			}
		}

		obj.setCellPosition(xtype);
		// Children are tried in the order sp, cxnSp, pic, and only pic marks an image. If none
		// exists, only the cell position is set.
		Element test = anchor.element("sp");
		Element spPr = null;
		boolean isimage = false;
		if (test == null) {
			test = anchor.element("cxnSp");
			if (test != null) {
				spPr = test.element("spPr");
			} else {
				test = anchor.element("pic");
				if (test != null) {
					spPr = test.element("spPr");
					isimage = true;
				}
			}
		} else {
			spPr = test.element("spPr");
		}
		if (isimage) {
			applyBlipFill(test, rels);
		}
		int presetType = -1;
		boolean callout = false;
		boolean rpt = false;
		if (spPr != null) {
			// 已知类型
			Element preset = spPr.element("prstGeom");
			int[] values = null;
			boolean formate = false;
			if (preset != null) {
				// 自选图形类型
				presetType = PresetPatternMapper.lookupTagId(preset.attributeValue("prst"));
				// The three ranges do not overlap, so at most one of rpt, formate and callout is
				// set.
				if (presetType >= 32 && presetType <= 40)
					rpt = true;
				else if (presetType >= 41 && presetType <= 52)
					formate = true;
				else if (presetType >= 61 && presetType <= 63 || presetType == 106) {
					callout = true;
				}

				int mtype = FcShapeLayout.shapeCategory(presetType, 27);
				if (!isimage) {
					if (presetType != -1) {
						obj.setShapeByPointer(emo.graphics.ShapeFactory.createShape(presetType));
					}
					obj.setObjectType(mtype);
					obj.setShapeType(presetType);
				}
				Element txBody = test.element("txBody");
				if (txBody != null && obj.getShapeType() != 0
						&& obj.getObjectType() != 2) {
					final WPDocument document = new WPDocument(document3, 12);
					ShapeComposer text = new ShapeComposer(document,
							document3.getMainSheet(), 27);
					DrawingTextReader reader = new DrawingTextReader(27, this, document3.getMainSheet(), document,
							text);
					reader.readTextBody(obj, txBody, null, rels, false, false, -1);
					reader.reset();
				}

				Element avLst = preset.element("avLst");
				if (avLst != null) {
					// Callout and formate adjusts are read unscaled. Others are scaled by xfrm/ext
					// cx and cy, which are -1 when either element is absent.
					if (callout || formate) {
						values = PresetPatternMapper.readAdjustments(obj, avLst);
					} else {
						Element xfrm2 = spPr.element("xfrm");
						Element ext = null;
						int cx = -1, cy = -1;
						if (xfrm2 != null && (ext = xfrm2.element("ext")) != null) {
							cx = NumberUtil2.parseInt(ext.attributeValue("cx"), 0);
							cy = NumberUtil2.parseInt(ext.attributeValue("cy"), 0);
						}
						values = PresetPatternMapper.parseAdjustValues(obj, avLst, cx, cy);
					}
				}
			}
			Element custom = spPr.element("custGeom");
			if (custom != null) {
				// Resetting presetType to 0 means the callout adjust and the arc block below see
				// 0, not the prst value, whenever custGeom is present.
				applyPathShape(custom, obj, null);
				presetType = 0;
			}
			Element xfrm = spPr.element("xfrm");

			if (xfrm != null) {
				// The xfrm transform goes first and the anchor second, so whatever the anchor sets
				// is applied last.
				applyTransform(xfrm, obj);
			}
			applyTransform(anchor, obj);

			if (formate) {
				applyCalloutAdjust(presetType, obj, values);
			}

			if (rpt)
				applyConnectorGeometry(false, values, presetType);

			// The arc entry holds 16 ints: 0 to 11 are -1, 12 and 13 are the flip flags, and 14
			// and 15 are the size times 1000 (width 2.5 gives 2500). The map is created on first
			// use and keyed by object ID, so a repeated ID replaces the earlier entry.
			if (presetType == 19) {
				PresetPatternMapper.initArcData(preset, obj);
				int[] adjs = new int[16];
				adjs[0] = adjs[1] = adjs[2] = adjs[3] = adjs[4] = -1;
				adjs[5] = adjs[6] = adjs[7] = adjs[8] = adjs[9] = -1;
				adjs[10] = adjs[11] = -1;
				adjs[12] = obj.isHorizontalFlip() ? 1 : 0;
				adjs[13] = obj.isVerticalFlip() ? 1 : 0;
				adjs[14] = (int) (obj.getWidth() * 1000.0F);
				adjs[15] = (int) (obj.getHeight() * 1000.0F);
				FcShapeLayout layout = importContext.shapeLayout;
				if (layout.arcData == null)
					layout.arcData = new HashMap<>();
				importContext.shapeLayout.arcData.put(obj.getObjectID(), adjs);
			}

			// The shared attribute lib is taken from obj and handed to the shape context before
			// style refs, fill, line and effects, so the explicit spPr elements are applied after
			// the style references.
			attLib = obj.getShareAttLib();
			shape.setSharedAttrLib(attLib);
			applyStyleRefs(test, obj);
			applyFillChild(spPr, obj, 0, rels);

			// 线
			Element ln = spPr.element("ln");
			if (ln != null) {
				applyLineStyle(ln, obj, null, -1);
			}
			// effect
			Element effectLst = spPr.element("effectLst");
			if (effectLst != null) {
				applyEffects(effectLst, obj, null, -1);
			}
		}
	}

	/**
	 * A non-empty id wins over classnames. The first "_s" is looked for, then "_m", then "_i", and
	 * the rest is parsed with -1 as fallback. For example "x_m1_s2" gives 2 and "a_i7" gives 7.
	 * Null input or no marker gives -1.
	 */
	public static int parseIndexSuffix(String classnames, String id) {
		String name = classnames;
		if (id != null && id.length() > 0) {
			name = id;
		}
		if (name == null) {
			return -1;
		}
		int index = name.indexOf("_s");
		if (index == -1) {
			index = name.indexOf("_m");
		}
		if (index == -1) {
			index = name.indexOf("_i");
		}
		int result = -1;
		if (index != -1) {
			name = name.substring(index + 2);
			result = NumberUtil2.parseInt(name, -1);
		}
		return result;
	}

	/**
	 * 阴影
	 */
	private void applyShadow(Element effect, boolean inline) {
		String stype = effect.attributeValue("type", true);
		int type = 0;
		if ("perspective".equalsIgnoreCase(stype)) {
			type = 2;
		} else if ("double".equalsIgnoreCase(stype)) {
			type = 1;
		} else if ("emboss".equalsIgnoreCase(stype)) {
			type = 5;
		}
		String sorigin = effect.attributeValue("origin", true);
		float[] origin = new float[2];
		if (sorigin != null) {
			float[] values2 = HtmlUtils.parseFloatListBy(sorigin, ',');
			if (values2.length == 2) {
				origin[0] = values2[0];
				origin[1] = values2[1];
			} else if (values2.length == 1) {
				origin[0] = values2[0];
			}
		}

		String soffset = effect.attributeValue("offset", true);
		int[] offsets = new int[4];
		if (soffset != null) {
			float[] values2 = HtmlUtils.parseFloatListBy(soffset, ',');
			if (values2.length == 2) {
				offsets[0] = (int) values2[0];
				offsets[1] = (int) values2[1];
			} else if (values2.length == 1) {
				offsets[0] = (int) values2[0];
			}
		} else if (stype == null) {
			// 添加了阴影但未赋值的情况
			offsets[0] = 2;
			offsets[1] = 2;
		}
		soffset = effect.attributeValue("offset2", true);
		if (soffset != null) {
			float[] values2 = HtmlUtils.parseFloatListBy(soffset, ',');
			if (values2.length == 1) {
				offsets[2] = (int) values2[0];
			} else if (values2.length == 2) {
				offsets[2] = (int) values2[0];
				offsets[3] = (int) values2[1];
			}
		}

		// Origins become 16.16 fixed values, for example 0.5 gives 32768.
		final int ORIGIN_BASE = 65536;
		// 矩阵
		float[] matrix = null;
		if (type == 2) {
			String smatrix = effect.attributeValue("matrix", true);
			if (smatrix != null) {
				float[] values3 = HtmlUtils.parseFloatListBy(smatrix, ',');

				// The matrix needs at least four values. With five values, entries 4 and 5 stay 0.
				matrix = new float[6];
				matrix[0] = toFixed16(values3[0]);
				matrix[1] = toFixed16(values3[1]);
				matrix[2] = toFixed16(values3[2]);
				matrix[3] = toFixed16(values3[3]);
				if (values3.length == 6) {
					matrix[4] = toFixed16(values3[4]);
					// Entry 5 is set only for a non-zero sixth value: -8 when the fourth value is
					// 32768 or 0.5, else -16.
					if (values3[5] != 0) {
						if ((values3[3] == 32768.0F || values3[3] == 0.5))
							matrix[5] = -8;
						else
							matrix[5] = -16;
					}
				}
			}
		}
		final int offX = (int) (origin[0] * ORIGIN_BASE);
		final int offY = (int) (origin[1] * ORIGIN_BASE);

		int[] attrs;
		// Shape type 20 with a perspective shadow uses fixed params instead of the computed ones.
		if (currentShape.getShapeType() == 20 && type == 2)
			attrs = new int[] { 13, 0, 0 };
		else
			attrs = ShadowFormat.toShadowParams(type, offsets[0], offsets[1], offsets[2], offsets[3],
				offX, offY, matrix);

		float fuzz = 0f;
		String opacity = effect.attributeValue("opacity", true);
		if (opacity != null)
			fuzz = NumberUtil2.parseFloat(opacity, 0.5F);
		String scolor = effect.attributeValue("color", true);
		Color color = parseColorOrDefault(scolor, null);
		//颜色索引
		int colorIndex = -1;
		final int alpha = 128;
		// An unparsed color containing "(" is read by parseShadowColor with white as fallback.
		// Anything else falls back to gray 128.
		if (color == null) {
			if (scolor != null && scolor.indexOf("(") != -1) {
				color = FcShapeLayout.parseShadowColor(scolor, Color.WHITE);
			} else {
				color = ColorUtil.rgb(128, 128, 128);
			}
		}
		// The color index is resolved only for docType 2 and stays -1 otherwise.
		if (docType == 2) {
			colorIndex = parseColorIndex(slide, scolor);
		}
		String son = effect.attributeValue("on", true);
		boolean on = BitFlags.parseBoolean(son, false);
		boolean obscured = BitFlags.parseBoolean(effect.attributeValue("obscured", true), false);
		// Only shadow types 0 to 20 are written. Below 20 the full shadow is set, while exactly 20
		// only sets the type and is skipped for inline.
		if (attrs[0] >= 0 && attrs[0] <= 20) {
			int sattrlib = currentShape.getShadowAttLib();
			final int row = currentShape.getShadowAttRow();
			SharedAttrLib lib = document3.getParent().getSharedAttrLib();

			if (attrs[0] < 20) {
				sattrlib = CharAttrHelper.createShadowAttr(lib, row, on, attrs[0],
					attrs[1], attrs[2], colorIndex, color, fuzz == 0 ? 255 : alpha);
			} else if (!inline) {
				sattrlib = CharAttrHelper.setSize(lib, row, sattrlib, attrs[0]);
			}

			if (obscured) {
				sattrlib = CharAttrHelper.setUnderline(lib, row, sattrlib, obscured);
			}

			if (currentShape.getObjectType() == 2 && matrix != null && matrix.length == 6
					&& matrix[1] == 46340.0F && matrix[3] == 32768.0F && matrix[5] == -8.0F) {
				sattrlib = CharAttrHelper.setPitch(lib, row, sattrlib, 0.5f);
			}

			// The raw origin, not the fixed value, is written. Type 8 negates it, so 0.25 becomes
			// -0.25.
			if (attrs[0] != 10 && attrs[0] != 11 && attrs[0] != 14 && attrs[0] != 15 && attrs[0] != 18) {
				sattrlib = CharAttrHelper.setRise(lib, row, sattrlib, attrs[0] == 8 ? origin[0] * -1 : origin[0]);
				sattrlib = CharAttrHelper.setDrop(lib, row, sattrlib, attrs[0] == 8 ? origin[1] * -1 : origin[1]);
			}
			currentShape.setShadowAttLib(sattrlib);
		}
	}



    /**
     * Applies a VML-style element's attributes to currentShape, or to bounds when inGroup is set.
     * It also leaves results in fields: fillType, scale2, baseSize, depth, fillActive, the flip
     * fields, color, hrEnabled, fillMode and scale. It returns null when inGroup is set, or when
     * there is no adj/arcsize attribute and the shape type is outside 32 to 40.
     */
    private int[] applyStyle(Element element, boolean inGroup, ShapeBounds bounds, boolean rawUnits, boolean skipBounds, boolean keepTextDefaults) {
        int[] adjustValues = null;
        if(!inGroup) {
            String adjText;
            if("ROUNDRECT".equalsIgnoreCase(element.getName())) {
                adjText = element.attributeValue("arcsize", true);
            } else {
                adjText = element.attributeValue("adj", true);
            }

            if(adjText != null) {
                // split drops trailing empty strings, so "5,,7" yields an empty middle part that
                // keeps the default, while "5,7," yields two parts.
                String[] parts = adjText.split(",");
                int count = parts.length;
                adjustValues = new int[count];

                for(int index = 0; index < count; ++index) {
                    String part = parts[index];
                    // An empty or unparseable part keeps 10800 in the returned array but never
                    // reaches setAdj, so the shape keeps its own value for that index.
                    int value = 10800;
                    if(part != null) {
                        try {
                            if(part.length() != 0) {
                                if("ROUNDRECT".equalsIgnoreCase(element.getName())) {
                                    // arcsize is a fraction, or a 16.16 fixed-point value when above 1
                                    float number = NumberUtil2.parseFloat(part);
                                    // For example, "0.25" gives 0.25 * 21600 = 5400, and "16384"
                                    // gives 16384 * 21600 / 65536 = 5400.
                                    value = (int)(number > 1.0F?number * 21600.0F / 65536.0F:number * 21600.0F);
                                } else {
                                    value = NumberUtil2.parseInt(part);
                                }

                                this.currentShape.getShapeByPointer().setAdj(index, value);
                            }
                        } catch (NumberFormatException e) {
                            FcShapeLayout.logException(e);
                        }
                    }

                    // Entries are filled only for shape types 32 to 40. For other types the array
                    // is still returned, with zeros.
                    if(this.shapeType >= 32 && this.shapeType <= 40) {
                        adjustValues[index] = value;
                    }
                }
            } else if(this.shapeType >= 32 && this.shapeType <= 40) {
                // With no adj attribute, types 32 to 40 still get three default values.
                adjustValues = new int[3];
                Arrays.fill(adjustValues, 10800);
            }
        }

        String text;
        if(this.docType == 3) {
            text = element.attributeValue("href", true);
            if(text != null && text.trim().length() > 0) {
                HyperLink link = HtmlUtils.createHyperLink(this.docType, this.document3, text, element.attributeValue("title", true), this.basePath);
                if(link != null) {
                    this.currentShape.setHyperLinkByPointer(link);
                }
            }
        } else if(this.docType == 1) {
            text = element.attributeValue("href", true);
            if(text != null && text.trim().length() > 0) {
                HyperLink link = this.linkFactory.createHyperLink(this.docType, this.document3, text, element.attributeValue("title", true), this.basePath);
                if(link != null) {
                    this.currentShape.setHyperLinkByPointer(link);
                }
            }
        }

        // fillType is reset on every call and is set only for hidden shapes in compat docType 1.
        this.fillType = 0;
        text = element.attributeValue("STYLE", true);
        if(text != null && text.length() > 0) {
            AttributeSet declaration = this.styleSheet.getDeclaration(text);
            if(this.importContext.compatMode && this.docType == 1 && "hidden".equals(declaration.getAttribute("visibility"))) {
                this.fillType = 1;
            }

            String flip = (String)declaration.getAttribute("flip");
            // Only "x y", "x" and "y" are recognized, ignoring case. Any other value clears both
            // flips.
            if(flip != null) {
                boolean flipX;
                boolean flipY;
                if(flip.equalsIgnoreCase("x y")) {
                    flipX = true;
                    flipY = true;
                } else if(flip.equalsIgnoreCase("x")) {
                    flipX = true;
                    flipY = false;
                } else if(flip.equalsIgnoreCase("y")) {
                    flipX = false;
                    flipY = true;
                } else {
                    flipX = false;
                    flipY = false;
                }

                // Inside a group the flips go to bounds only. Shape type 19 keeps them in fields
                // instead. Other shapes only ever get flips turned on here, never cleared.
                if(inGroup && bounds != null) {
                    bounds.flipX = flipX;
                    bounds.flipY = flipY;
                } else if(this.shapeType != 19) {
                    if(flipX) {
                        this.currentShape.setHorizontalFlip(true);
                    }

                    if(flipY) {
                        this.currentShape.setVerticalFlip(true);
                    }
                } else {
                    this.flipHorizontal = flipX;
                    this.flipVertical = flipY;
                }
            }

            if(!skipBounds) {
                String position = (String)declaration.getAttribute("position");
                // A missing or static position gives layout type 6. For docType 3 this may be
                // replaced further down.
                if(position == null || "static".equalsIgnoreCase(position)) {
                    this.currentShape.setLayoutType((byte)6);
                }

                String leftText;
                String topText;
                // docType 2 and raw mode read left/top directly. Other types prefer the margin
                // values and fall back to left/top. A missing value counts as 0.
                if(this.docType == 2 || rawUnits) {
                    leftText = (String)declaration.getAttribute("left");
                    topText = (String)declaration.getAttribute("top");
                } else {
                    leftText = (String)declaration.getAttribute("margin-left");
                    topText = (String)declaration.getAttribute("margin-top");
                    if(leftText == null) {
                        leftText = (String)declaration.getAttribute("left");
                    }

                    if(topText == null) {
                        topText = (String)declaration.getAttribute("top");
                    }
                }

                float left;
                if(leftText != null) {
                    if(rawUnits) {
                        left = HtmlUtils.parseNumber(leftText, 0.0F);
                    } else {
                        left = HtmlUtils.parseCssLengthOr(leftText, 0.0F) * Units.lengthScale;
                    }
                } else {
                    left = 0.0F;
                }

                float top;
                if(topText != null) {
                    if(rawUnits) {
                        top = HtmlUtils.parseNumber(topText, 0.0F);
                    } else {
                        top = HtmlUtils.parseCssLengthOr(topText, 0.0F) * Units.lengthScale;
                    }
                } else {
                    top = 0.0F;
                }

                // scale2 and baseSize are fields. For object type 8, or when width or height is
                // missing, the size left by an earlier call is reused and then clamped below.
                if(this.currentShape.getObjectType() != 8) {
                    String widthText = (String)declaration.getAttribute("width");
                    if(widthText != null) {
                        this.scale2 = rawUnits?HtmlUtils.parseNumber(widthText, 0.0F):HtmlUtils.parseCssLengthOr(widthText, 0.0F) * Units.lengthScale;
                    }

                    String heightText = (String)declaration.getAttribute("height");
                    if(heightText != null) {
                        this.baseSize = rawUnits?HtmlUtils.parseNumber(heightText, 0.0F):HtmlUtils.parseCssLengthOr(heightText, 0.0F) * Units.lengthScale;
                    }
                }

                float width = this.scale2;
                // Width and height never drop below 0.1, so a missing, zero or negative size still
                // gives a shape with extent.
                if(width <= 0.1D) {
                    width = 0.1F;
                }
                this.scale2 = width;

                float height = this.baseSize;
                if(height <= 0.1D) {
                    height = 0.1F;
                }
                this.baseSize = height;

                // Raw values are divided by reduceFactor for docType 2 and multiplied by
                // enlargeFactor for docType 3. Shapes inside a group and object type 21 are not
                // placed here.
                if(rawUnits) {
                    byte type = this.docType;
                    if(type == 2) {
                        float factor = ScaleFactors.reduceFactor;
                        left /= factor;
                        top /= factor;
                        this.scale2 = width / factor;
                        this.baseSize = height / factor;
                    } else if(type == 3) {
                        float factor = ScaleFactors.enlargeFactor;
                        left *= factor;
                        top *= factor;
                        this.scale2 = width * factor;
                        this.baseSize = height * factor;
                    }

                    if(type == 1) {
                        this.currentShape.setStartRow(0);
                        this.currentShape.setStartColumn(0);
                    }

                    if(!inGroup && this.currentShape.getObjectType() != 21) {
                        this.currentShape.setStartEnd(left, top, left + this.scale2, top + this.baseSize, true);
                    }
                } else if(!inGroup && !rawUnits) {
                    byte type = this.docType;
                    // docType 1 anchors the shape to the stored start cell, with left and top as
                    // offsets inside that cell.
                    if(type == 1) {
                        this.currentShape.setStartRow(this.activeRow);
                        this.currentShape.setStartColumn(this.activeColumn);
                        this.currentShape.setStartCellHorScale(left);
                        this.currentShape.setStartCellVerScale(top);
                        this.currentShape.setSize(this.scale2, this.baseSize);
                    } else if(type == 2 || type == 3) {
                        HtmlImportContext importContext = this.importContext;
                        // In compat page layout, docType 3 shapes are shifted by 7.5 horizontally
                        // and 11.25 vertically, both scaled by lengthScale.
                        if(importContext.compatMode && importContext.pageLayout && type == 3) {
                            top = (float)((double)top + (double)Units.lengthScale * 11.25D);
                            left = (float)((double)left + (double)Units.lengthScale * 7.5D);
                        }

                        this.currentShape.setStartEnd(left, top, left + width, top + height, true);
                    }
                }

                if(inGroup && bounds != null) {
                    bounds.left = left;
                    bounds.top = top;
                    bounds.right = left + this.scale2;
                    bounds.bottom = top + this.baseSize;
                    // Cell fields are filled only for non-raw docType 1, matching how top-level
                    // shapes are anchored to cells.
                    if(!rawUnits && this.docType == 1) {
                        bounds.startRow = this.activeRow;
                        bounds.startColumn = this.activeColumn;
                        bounds.cellLeft = left;
                        bounds.cellTop = top;
                        bounds.cellRight = left + this.scale2;
                        bounds.cellBottom = top + this.baseSize;
                    }
                }
            }

            String rotationText = (String)declaration.getAttribute("rotation");
            float angle;
            if(rotationText != null) {
                // the "fd" suffix gives the angle in 1/65536 of a degree
                if(rotationText.endsWith("fd")) {
                    angle = NumberUtil2.parseFloatOr(rotationText.substring(0, rotationText.length() - 2), 0.0F) / 65536.0F;
                } else {
                    angle = NumberUtil2.parseFloatOr(rotationText, 0.0F);
                }
            } else {
                angle = 0.0F;
            }

            // Negative angles are brought into 0 to 360, so -90 becomes 270. Angles of 360 or more
            // are not reduced. An unparseable angle becomes 0.
            while(angle < 0.0F) {
                angle += 360.0F;
            }

            if(!inGroup) {
                this.currentShape.setRotateAngle(angle);
            } else if(bounds != null) {
                bounds.rotation = angle;
            }

            // depth is reset on every call, and z-index is read only in non-raw mode. An
            // unparseable z-index counts as 1. fillActive is set only when z-index is absent.
            this.depth = 0;
            if(!rawUnits) {
                this.fillActive = false;
                String zIndex = (String)declaration.getAttribute("z-index");
                if(zIndex != null) {
                    this.depth = NumberUtil2.parseInt(zIndex, 1);
                    if(this.document2 == null) {
                        this.document2 = new IntObjectMap(11);
                    }

                    if(this.dataPointers == null) {
                        this.dataPointers = new ArrayList<>();
                    }

                    this.document2.put(this.depth, this.currentShape.getObjectID());
                    // keep the z-index values sorted in ascending order
                    if(this.dataPointers.size() != 0) {
                        int size = this.dataPointers.size();
                        if(size > 0) {
                            if(this.depth < this.dataPointers.get(0).intValue()) {
                                this.dataPointers.add(0, Integer.valueOf(this.depth));
                            } else {
                                int index;
                                // This stops at the first entry not smaller than depth, so the
                                // list stays ascending. An equal z-index is inserted before the
                                // existing one, and duplicates are kept.
                                for(index = 0; index < size && this.depth > this.dataPointers.get(index).intValue(); ++index) {
                                }

                                if(index != size) {
                                    this.dataPointers.add(index, Integer.valueOf(this.depth));
                                } else {
                                    this.dataPointers.add(Integer.valueOf(this.depth));
                                }
                            }
                        }
                    } else {
                        this.dataPointers.add(Integer.valueOf(this.depth));
                    }
                } else {
                    this.fillActive = true;
                }
            }

            // Hiding through visibility applies only to docType 1 and 2. docType 3 does not hide
            // the shape here.
            if((this.docType == 1 || this.docType == 2) && "hidden".equalsIgnoreCase((String)declaration.getAttribute("visibility"))) {
                this.currentShape.setHide(1);
            }

            if(this.docType == 3) {
                String horizontal = (String)declaration.getAttribute("mso-position-horizontal");
                String horizontalRelative = (String)declaration.getAttribute("mso-position-horizontal-relative");
                String vertical = (String)declaration.getAttribute("mso-position-vertical");
                String verticalRelative = (String)declaration.getAttribute("mso-position-vertical-relative");
                boolean absoluteHorizontal = false;
                if(horizontal != null) {
                    if(horizontal.equalsIgnoreCase("left")) {
                        this.currentShape.setHorAlignType((byte)0);
                    } else if(horizontal.equalsIgnoreCase("center")) {
                        this.currentShape.setHorAlignType((byte)1);
                    } else if(horizontal.equalsIgnoreCase("right")) {
                        this.currentShape.setHorAlignType((byte)2);
                    } else if(horizontal.equalsIgnoreCase("inside")) {
                        this.currentShape.setHorAlignType((byte)3);
                    } else if(horizontal.equalsIgnoreCase("outside")) {
                        this.currentShape.setHorAlignType((byte)4);
                    } else if(this.importContext.compatMode && horizontal.equalsIgnoreCase("absolute")) {
                        absoluteHorizontal = true;
                    }
                } else {
                    // A missing horizontal position stores 255. Unknown values, and "absolute"
                    // outside compatMode, leave the alignment type untouched.
                    this.currentShape.setHorAlignType((byte)255);
                }

                if(horizontalRelative != null) {
                    if(horizontalRelative.equalsIgnoreCase("margin")) {
                        this.currentShape.setHorAlignTo((byte)0);
                    } else if(horizontalRelative.equalsIgnoreCase("page")) {
                        this.currentShape.setHorAlignTo((byte)1);
                    } else if(horizontalRelative.equalsIgnoreCase("char")) {
                        this.currentShape.setHorAlignTo((byte)3);
                    } else if(horizontalRelative.equalsIgnoreCase("text")) {
                        this.currentShape.setHorAlignTo((byte)2);
                    }

                    // With pageLayout, an "absolute" position forces the same target as "page",
                    // overriding the relative value just set.
                    if(absoluteHorizontal && this.importContext.pageLayout) {
                        this.currentShape.setHorAlignTo((byte)1);
                    }
                } else if(this.importContext.compatMode && this.importContext.pageLayout) {
                    this.currentShape.setHorAlignTo((byte)1);
                } else {
                    this.currentShape.setHorAlignTo((byte)2);
                }

                boolean absoluteVertical = false;
                if(vertical != null) {
                    if(vertical.equalsIgnoreCase("top")) {
                        this.currentShape.setVerAlignType((byte)0);
                    } else if(vertical.equalsIgnoreCase("center")) {
                        this.currentShape.setVerAlignType((byte)1);
                    } else if(vertical.equalsIgnoreCase("bottom")) {
                        this.currentShape.setVerAlignType((byte)2);
                    } else if(vertical.equalsIgnoreCase("inside")) {
                        this.currentShape.setVerAlignType((byte)3);
                    } else if(vertical.equalsIgnoreCase("outside")) {
                        this.currentShape.setVerAlignType((byte)4);
                    } else if(this.importContext.compatMode && vertical.equalsIgnoreCase("absolute")) {
                        absoluteVertical = true;
                    }
                } else {
                    this.currentShape.setVerAlignType((byte)255);
                }

                if(verticalRelative != null) {
                    if(verticalRelative.equalsIgnoreCase("margin")) {
                        this.currentShape.setVerAlignTo((byte)0);
                        this.currentShape.setMovedByText(false);
                    } else if(verticalRelative.equalsIgnoreCase("page")) {
                        this.currentShape.setVerAlignTo((byte)1);
                        this.currentShape.setMovedByText(false);
                    } else if(verticalRelative.equalsIgnoreCase("line")) {
                        this.currentShape.setVerAlignTo((byte)3);
                        this.currentShape.setMovedByText(true);
                    } else if(verticalRelative.equalsIgnoreCase("text")) {
                        this.currentShape.setVerAlignTo((byte)2);
                        this.currentShape.setMovedByText(true);
                    }

                    // This is the vertical counterpart of the absolute override. The moved-by-text
                    // flag set above is left as it is.
                    if(absoluteVertical && this.importContext.pageLayout) {
                        this.currentShape.setVerAlignTo((byte)1);
                    }
                } else {
                    if(this.importContext.compatMode && this.importContext.pageLayout) {
                        this.currentShape.setVerAlignTo((byte)1);
                    } else {
                        this.currentShape.setVerAlignTo((byte)2);
                    }

                    // With no relative attribute, the shape always moves with text.
                    this.currentShape.setMovedByText(true);
                }

                String wrapTop = (String)declaration.getAttribute("mso-wrap-distance-top");
                String wrapLeft = (String)declaration.getAttribute("mso-wrap-distance-left");
                String wrapBottom = (String)declaration.getAttribute("mso-wrap-distance-bottom");
                String wrapRight = (String)declaration.getAttribute("mso-wrap-distance-right");
                if(wrapTop != null) {
                    this.currentShape.setLevelUp(HtmlUtils.parseCssLength(wrapTop) * Units.lengthScale);
                }

                if(wrapLeft != null) {
                    this.currentShape.setLevelLeft(HtmlUtils.parseCssLength(wrapLeft) * Units.lengthScale);
                } else {
                    // Missing left and right wrap distances default to 12.0, a value already in
                    // shape units and not scaled by lengthScale. Missing top and bottom distances
                    // leave the shape unchanged.
                    this.currentShape.setLevelLeft(12.0F);
                }

                if(wrapBottom != null) {
                    this.currentShape.setLevelDown(HtmlUtils.parseCssLength(wrapBottom) * Units.lengthScale);
                }

                if(wrapRight != null) {
                    this.currentShape.setLevelRight(HtmlUtils.parseCssLength(wrapRight) * Units.lengthScale);
                } else {
                    this.currentShape.setLevelRight(12.0F);
                }

                // For docType 3 this replaces the layout type set from position above. No z-index
                // or zero gives 6, a negative z-index gives 4 and a positive one gives 5.
                if(!rawUnits) {
                    if(this.depth == 0) {
                        this.currentShape.setLayoutType((byte)6);
                    } else if(this.depth < 0) {
                        this.currentShape.setLayoutType((byte)4);
                    } else {
                        this.currentShape.setLayoutType((byte)5);
                    }
                }

                this.currentShape.setCoordinateState((byte)1);
            }

            int objectType = this.currentShape.getObjectType();
            // Text attributes are written only for object types 1, 7 and 10 outside a group.
            if(!inGroup && (objectType == 1 || objectType == 7 || objectType == 10)) {
                SharedAttrLib attrLib = this.currentShape.getShareAttLib();
                int textAttRow = this.currentShape.getTextAttRow();
                int textAttLib = this.currentShape.getTextAttLib();
                int row = attrLib.newAttRow(9);
                String anchorText = (String)declaration.getAttribute("v-text-anchor");
                // With keepTextDefaults an unknown or missing anchor keeps the current one.
                // Otherwise it becomes 0, the same as "top". The baseline variants map to their
                // plain counterparts.
                int defaultAnchor = keepTextDefaults?TextAttrUtil.getVerticalAnchor(attrLib, textAttRow, textAttLib):0;
                int anchor;
                if(anchorText != null) {
                    if("top".equalsIgnoreCase(anchorText)) {
                        anchor = 0;
                    } else if("middle".equalsIgnoreCase(anchorText)) {
                        anchor = 1;
                    } else if("bottom".equalsIgnoreCase(anchorText)) {
                        anchor = 2;
                    } else if("top-center".equalsIgnoreCase(anchorText)) {
                        anchor = 3;
                    } else if("middle-center".equalsIgnoreCase(anchorText)) {
                        anchor = 4;
                    } else if("bottom-center".equalsIgnoreCase(anchorText)) {
                        anchor = 5;
                    } else if("top-baseline".equalsIgnoreCase(anchorText)) {
                        anchor = 0;
                    } else if("bottom-baseline".equalsIgnoreCase(anchorText)) {
                        anchor = 2;
                    } else if("top-center-baseline".equalsIgnoreCase(anchorText)) {
                        anchor = 3;
                    } else if("bottom-center-baseline".equalsIgnoreCase(anchorText)) {
                        anchor = 5;
                    } else {
                        anchor = defaultAnchor;
                    }
                } else {
                    anchor = defaultAnchor;
                }

                attrLib.setInt(row, -423, anchor);
                // "none" always turns wrapping off. Any other value, or no value, gives 2, unless
                // keepTextDefaults is set, in which case the current word-wrap setting is kept.
                String wrapStyle = (String)declaration.getAttribute("mso-wrap-style");
                if(wrapStyle != null) {
                    if("none".equalsIgnoreCase(wrapStyle)) {
                        attrLib.setInt(row, -429, -1);
                    } else if(!keepTextDefaults) {
                        attrLib.setInt(row, -429, 2);
                    } else {
                        int wrap = -1;
                        if(TextAttrUtil.isWordWrap(attrLib, textAttRow, textAttLib)) {
                            wrap = 2;
                        }

                        attrLib.setInt(row, -429, wrap);
                    }
                } else if(keepTextDefaults) {
                    int wrap = -1;
                    if(TextAttrUtil.isWordWrap(attrLib, textAttRow, textAttLib)) {
                        wrap = 2;
                    }

                    attrLib.setInt(row, -429, wrap);
                } else {
                    attrLib.setInt(row, -429, 2);
                }

                if(this.docType == 2) {
                    attrLib.setInt(row, -424, 1);
                }

                if(!keepTextDefaults && isPlainShape(this.currentShape)) {
                    attrLib.setInt(row, -362, 0);
                    attrLib.setFloat(row, -426, 3.6F);
                    attrLib.setFloat(row, -425, 3.6F);
                    attrLib.setFloat(row, -428, 7.2F);
                    attrLib.setFloat(row, -427, 7.2F);
                }

                // This must stay after the plain-shape insets so that insetmode auto in docType 1
                // zeroes them even when they were just set.
                String insetMode = element.attributeValue("insetmode", true);
                if("auto".equalsIgnoreCase(insetMode) && this.docType == 1) {
                    attrLib.setInt(row, -426, 0);
                    attrLib.setInt(row, -425, 0);
                    attrLib.setInt(row, -428, 0);
                    attrLib.setInt(row, -427, 0);
                }

                // The row reaches the shape only here, so every setInt and setFloat on it must
                // come before this commit. The returned lib id replaces the shape's previous one.
                int newTextAttLib = attrLib.commit(row, textAttRow, textAttLib);
                this.currentShape.setTextAttLib(newTextAttLib);
            }
        }

        if(this.docType == 3) {
            // Only an exact "f", ignoring case, clears these flags. A missing attribute counts as
            // allowed.
            boolean allowed = !"f".equalsIgnoreCase(element.attributeValue("allowoverlap", true));
            this.currentShape.setAllowOverlap(allowed);
            allowed = !"f".equalsIgnoreCase(element.attributeValue("allowincell", true));
            this.currentShape.setTableLayout(allowed);
            text = element.attributeValue("bordertopcolor", true);
            if(text != null) {
                Color borderColor = HtmlUtils.parseColor(text);
                // An unparseable border color falls back to the default color rather than leaving
                // color unchanged.
                if(borderColor == null) {
                    borderColor = ColorUtil.defaultColor;
                }

                this.color = borderColor;
            }

            text = element.attributeValue("hr", true);
            // Alignment is 0 unless hralign is center (1) or right (2).
            if("t".equalsIgnoreCase(text)) {
                this.hrEnabled = true;
                this.fillMode = 0;
                text = element.attributeValue("hralign", true);
                if("center".equalsIgnoreCase(text)) {
                    this.fillMode = 1;
                } else if("right".equalsIgnoreCase(text)) {
                    this.fillMode = 2;
                }

                text = element.attributeValue("hrpct", true);
                if(text != null) {
                    // For example, hrpct "500" gives 0.5, and an unparseable value gives 0.
                    this.scale = HtmlUtils.parseNumber(text, 0.0F) / 1000.0F;
                }
            }

            text = element.attributeValue("wrapcoords", true);
            if(text != null) {
                StringTokenizer tokenizer = new StringTokenizer(text, " ");
                ArrayList coordinates = new ArrayList();

                while(tokenizer.hasMoreTokens()) {
                    // Each coordinate is divided by 216, so "21600" becomes 100.
                    coordinates.add(Float.valueOf(NumberUtil2.parseFloat(tokenizer.nextToken()) / 216.0F));
                }

                int size = coordinates.size();
                // An empty or all-space attribute yields no tokens, and the shape's points are
                // left unchanged.
                if(size > 0) {
                    float[] points = new float[size];

                    for(int index = 0; index < size; ++index) {
                        points[index] = ((Float)coordinates.get(index)).floatValue();
                    }

                    this.currentShape.setSurroundPointsXByPointer(points);
                    this.currentShape.setRecalPath(false);
                }
            }
        }

        // These mappings are not identities. Node kind "0" becomes 2, and layouts "2" and "3" are
        // swapped. Other values are ignored.
        if(this.hasAnchor) {
            text = element.attributeValue("dgmnodekind");
            if(text != null) {
                if(text.equalsIgnoreCase("1")) {
                    this.currentShape.setNodeType(1);
                } else if(text.equalsIgnoreCase("0")) {
                    this.currentShape.setNodeType(2);
                } else if(text.equalsIgnoreCase("2")) {
                    this.currentShape.setNodeType(3);
                }
            }

            text = element.attributeValue("dgmlayout");
            if(text != null) {
                if(text.equalsIgnoreCase("0")) {
                    this.currentShape.setFormatType(0);
                } else if(text.equalsIgnoreCase("1")) {
                    this.currentShape.setFormatType(1);
                } else if(text.equalsIgnoreCase("2")) {
                    this.currentShape.setFormatType(3);
                } else if(text.equalsIgnoreCase("3")) {
                    this.currentShape.setFormatType(2);
                }
            }
        }

        return adjustValues;
    }

    protected ArrayList<Boolean> directions;

    protected Hashtable<String, ShapeObject> shapeEntries;

    protected Color targetColor;

    /** Never set; see baseIndex (sourceType is read). */
    private int baseDistance;

    public byte flag;


    private Worksheet ws;

    /** Never filled; the SHAPETYPE elements by id are elementsById (registerElement). */
    private HashMap<String, Element> pendingElements;

    private int totalFormControl;

    /** The shared attribute library of the shape being read is the shape's own (getShareAttLib()), which applyEffects/applyFillOrLine now use. */
    private SharedAttrLib SheetList;

    private Element typeElement;


    private boolean needPromoteXmlIDFlag;

    private WPDocument text;

    /** Never set; the arc data's width is scale2 (the pair scale2/baseSize of the shape's size). */
    private float spc;

    private boolean reback = false;


    /** Shapes are created in the auxiliary sheet document3 (set from the context), as the other shape readers here do; this name is unused. */
    private DoorsSheet doors;

    /**
     * Applies tint, then shade, then a saturation scale to a colour. Tint and shade take effect
     * only when in [0, 1), so 1.0 or a negative value leaves that step out.
     */
    private Color adjustColor(Color baseColor, float tint, float hsbLum, float hsbSat) {
        float[] hsb;
        int r, g, b, rFinal, gFinal, bFinal;
        if (tint >= 0.0f && tint < 1.0f) {
            // ColorResolver tints the three channels of the colour alike
            baseColor = getFrame().applyTint(baseColor, tint);
        }
        if (hsbLum >= 0.0f && hsbLum < 1.0f) {
            baseColor = HsbColorConverter.applyShade(baseColor, hsbLum);
        }
        hsb = HsbColorConverter.toHsb(baseColor);
        // Saturation is scaled by hsbSat on a 0..255 scale and then clamped to that range.
        hsb[1] = hsb[1] * hsbSat;
        if (hsb[1] > 255.0f) {
            hsb[1] = 255.0f;
            // When scaled saturation overflows, brightness drops by 15 - 0.06*B. For example,
            // B=200 loses 3 and becomes 197, while B=250 loses nothing.
            hsb[2] = (int) Math.round(hsb[2] - (hsb[2] * -0.06 + 15.0));
            if (hsb[2] >= 255.0f) {
                hsb[2] = 254.0f;
            }
        } else if (hsb[1] < 0.0f) {
            hsb[1] = 0;
        }
        return HsbColorConverter.toColor(hsb[0], hsb[1], hsb[2]);
    }

    /**
     * Copies shadow, reflection, glow and soft-edge effects from an effectLst element into the
     * shape's attribute rows. Other elements and a null shape are ignored.
     */
    private void applyEffects(Element e, ShapeObject shape, Color lineColor, int lineWidth) {
        if (e == null) {
            return;
        }
        if ("effectLst".equals(e.getName()) && shape != null) {
            List<?> effects = e.elements();
            // An empty effect list still rewrites the shadow row, with its flag off.
            if (effects == null || effects.size() <= 0) {
                shape.setShadowAttLib(CharAttrHelper.createStyleFlagged(shape.getShareAttLib(), shape.getShadowAttRow(), false, 20, 0, 0, 0, null, 0));
                return;
            }
            Object ob;
            for (Iterator<?> it = effects.iterator(); it.hasNext(); ) {
                ob = it.next();
                if (ob != null) {
                    Element el = (Element) ob;
                    String name = el.getName();
                    // Any child whose name ends in Shdw is handled as a shadow.
                    if (name != null && name.endsWith("Shdw")) {
                        shape.setShadowAttLib(buildShadowEffect(el, shape.getShadowAttRow(), shape.getShadowAttLib()));
                    } else {
                        int rdj;
                        float blur, dist, offset;
                        if ("reflection".equals(name)) {
                            int AttRow = shape.getReflectAttRow();
                            int AttLib = shape.getReflectAttLib();
                            rdj = NumberUtil2.toInt(el.attributeValue("stA"), 100000);
                            // stA is in thousandths of a percent, so the default 100000 gives 0
                            // and 60000 gives 40. Results outside 0..100 are not written below.
                            rdj = 100 - (rdj / 1000);
                            // Lengths are in EMUs at 12700 per point, so a blurRad of 63500
                            // becomes 5.0.
                            blur = NumberUtil2.toInt(el.attributeValue("blurRad"), 0) / 12700.0f;
                            dist = NumberUtil2.toInt(el.attributeValue("dist"), 0) / 12700.0f;
                            // endPos is also in thousandths of a percent, so the default 100000
                            // becomes 100.0.
                            offset = NumberUtil2.toInt(el.attributeValue("endPos"), 100000) / 1000.0f;
                            AttLib = ParagraphAttrHelper.setKind(shape.getShareAttLib(), AttRow, AttLib, 1);
                            if (rdj >= 0 && rdj <= 100) {
                                AttLib = ParagraphAttrHelper.setSpacingMode(shape.getShareAttLib(), AttRow, AttLib, rdj);
                            }
                            AttLib = ParagraphAttrHelper.setLineSpacing(shape.getShareAttLib(), AttRow, AttLib, offset);
                            AttLib = ParagraphAttrHelper.setOffset(shape.getShareAttLib(), AttRow, AttLib, blur);
                            AttLib = ParagraphAttrHelper.setScale(shape.getShareAttLib(), AttRow, AttLib, dist);
                            shape.setReflectAttLib(AttLib);
                        } else if ("glow".equals(name) || "softEdge".equals(name)) {
                            int AttRow = shape.getShineAttRow(), AttLib = shape.getShineAttLib(), radius = NumberUtil2.toInt(el.attributeValue("rad"), 0);
                            float Radius = radius / 12700.0f;
                            if ("glow".equals(el.getName())) {
                                Color style = parseColor(el);
                                // The transparency is fetched right after this element's colour is
                                // parsed, so keep these two calls together.
                                int color = getFrame().getTransparency();
                                AttLib = ParagraphAttrHelper.setWeight(shape.getShareAttLib(), AttRow, AttLib, 1);
                                AttLib = ParagraphAttrHelper.setTint(shape.getShareAttLib(), AttRow, AttLib, style);
                                AttLib = ParagraphAttrHelper.setOpacity(shape.getShareAttLib(), AttRow, AttLib, color);
                                AttLib = ParagraphAttrHelper.setShift(shape.getShareAttLib(), AttRow, AttLib, Radius);
                            } else {
                                AttLib = ParagraphAttrHelper.setExtent(shape.getShareAttLib(), AttRow, AttLib, 1);
                                AttLib = ParagraphAttrHelper.setMaxLevel(shape.getShareAttLib(), AttRow, AttLib, Radius);
                            }
                            shape.setShineAttLib(AttLib);
                        }
                    }
                }
            }

        }
    }

    private boolean isNoteObject(Element e) {
        // Only flag 1 looks for a note marker. For any other flag this always returns false.
        if (this.flag == 1) {
            List<?> content = e.content();
            if (content != null) {
                for (int j = 0, size = content.size(); j < size; j++) {
                    Object obj = content.get(j);
                    if (obj instanceof Element) {
                        Element dataElement = (Element) obj;
                        if ("ClientData".equalsIgnoreCase(dataElement.getName())) {
                            String note = dataElement.attributeValue("ObjectType", true);
                            if ("Note".equalsIgnoreCase(note)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads one shape element into currentShape, creating it unless reback is set, and returns
     * whether it was read as external. With reback, creation and geometry are skipped and the
     * current currentShape is restyled.
     */
    private boolean readShape(Element element, boolean pkgShape, boolean reback) {
        String value = element.attributeValue("id", true);
        String spId = element.attributeValue("spid", true);
        int radius = -1;
        // objectID is -1 when no index can be parsed. Only non-negative IDs are recorded in
        // idNames.
        int objectID = parseIndexSuffix(value, spId);
        if (value != null && objectID > -1) {
            this.idNames.put(objectID, value);
        }
        addShapeName(value, spId);
        String path = null;

        boolean XMLexternal = false;

        if (!reback) {

            // each shape's own type (a presentation's shapeType was reset to 1 for this element)
            needPromoteXmlIDFlag = resolveShapeType(element.attributeValue("type", true), element.attributeValue("spt", true));

            // With no filled attribute under flag 1 or 2, pictures (75) and line shapes get
            // filled set to "f".
            if (element.attributeValue("filled", true) == null && (this.flag == 2 || flag == 1)) {
                if ((this.shapeType == 75 || FcShapeLayout.isLineShapeType(shapeType))) {
                    filled = "f";
                }
            }

            if (this.shapeType != 0 && needPromoteXmlIDFlag) {
                // Type 100 with image data and no type attribute is read as a picture.
                if (shapeType == 100 && element.attributeValue("type", true) == null && HtmlUtils.findChildNode(element, "IMAGEDATA") != null) {
                    this.shapeType = 75;
                } else if (shapeType == 100 && !"true".equalsIgnoreCase(element.attributeValue("PATH", true))) {
                    path = element.attributeValue("PATH", true);
                    // This one path value is swapped for the alternative spelling before it is set
                    // on the shape.
                    if ("m,l,21600r21600,l21600,xm@0@0l@0@2@1@2@1@0xe".equalsIgnoreCase(path)) {
                        path = "m0,0l0,21600,21600,21600,21600,0xm@1@0l@1@2@0@2@0@0xe";
                    }
                    int r = 1, of = 100;
                    this.currentShape = new SolidObject(document3, r, of, null, null);
                    this.currentShape.setFCReadFlag(true);
                    BaseShape s = this.currentShape.getShapeByPointer();
                    s.setISheet(this.document3);
                    s.setPathForFC(path);
                    String value2 = element.attributeValue("coordsize", true);
                    if (value2 != null) {
                        // An empty coordsize defaults to "1000,1000" only for the three paths
                        // listed. Any other path keeps the empty value.
                        if (value2.length() == 0) {
                            if (("m,l@0,0@0,1000,,1000xem,l1000,e".equalsIgnoreCase(path)
                                    || "m,l@0,0@0,1000,,1000nsxem,l1000,e".equalsIgnoreCase(path)
                                    || "m,wa@2,0@0@1@4,0@4@1l0@1xe".equalsIgnoreCase(path))) {
                                value2 = "1000,1000";
                            }
                        }
                        s.setCoordSizeForFC(value2);
                    }
                    String temp = element.attributeValue("coordorigin", true);
                    if (temp != null) {
                        s.setCoordOriginForFC(temp);
                    }
                    String adj = element.attributeValue("adj", true);
                    if (adj != null) {
                        s.setAdjForFC(adj);
                    }
                    Node formula = HtmlUtils.findChildNode(element, "FORMULAS");
                    if (formula != null) {
                        if (formula.getNodeType() == Node.ELEMENT_NODE) {
                            List<?> content = ((Element) formula).content();
                            if (content != null) {
                                int size = content.size();
                                // The array has one entry per content node, text included, so
                                // entries for nameless nodes stay null.
                                String[] formulas = new String[size];
                                Node item;
                                for (int i = 0; i < size; i++) {
                                    item = (Node) content.get(i);
                                    if (item.getName() != null) {
                                        formulas[i] = ((Element) item).attributeValue("eqn", true);
                                    }
                                }
                                s.setFormulaForFC(formulas, true);
                            }
                        }
                    }
                    String nameId = element.attributeValue("id", true);
                    String nameSpId = element.attributeValue("spid", true);
                    // The element's id becomes the name only when both id and spid are non-empty.
                    // Otherwise the fixed name "object" is used.
                    if (nameId != null && nameId.length() > 0 && nameSpId != null && nameSpId.length() > 0) {
                        this.currentShape.setName(nameId);
                        this.currentShape.setIsDefaultName(false);
                        addShapeName(nameId, nameSpId);
                    } else {
                        this.currentShape.setName("object");
                        this.currentShape.setIsDefaultName(false);
                    }
                    formula = HtmlUtils.findChildNode(element, "handles");
                    if (formula != null) {
                        List<?> handles = ((Element) formula).content();
                        if (handles != null) {
                            Element h;
                            int size = handles.size();
                            String[] handleMarkups = new String[size];
                            StringBuffer tmp = new StringBuffer();
                            for (int i = 0; i < size; i++) {
                                // The buffer is shared across handles, so it must be cleared
                                // before each one.
                                tmp.setLength(0);
                                tmp.append("<v:h ");
                                h = (Element) handles.get(i);
                                value2 = h.attributeValue("position", true);
                                if (value2 != null) {
                                    // Each handle is written back as a markup string, and absent
                                    // attributes are left out.
                                    tmp.append("position=\"");
                                    tmp.append(value2);
                                    tmp.append("\"").append(' ');
                                }
                                value2 = h.attributeValue("XRANGE", true);
                                if (value2 != null) {
                                    tmp.append("xrange=\"");
                                    tmp.append(value2);
                                    tmp.append("\"").append(' ');
                                }
                                value2 = h.attributeValue("YRANGE", true);
                                if (value2 != null) {
                                    tmp.append("yrange=\"");
                                    tmp.append(value2);
                                    tmp.append("\"").append(' ');
                                }
                                value2 = h.attributeValue("POLAR", true);
                                if (value2 != null) {
                                    tmp.append("polar=\"");
                                    tmp.append(value2);
                                    tmp.append("\"").append(' ');
                                }
                                value2 = h.attributeValue("RADIUSRANGE", true);
                                if (value2 != null) {
                                    tmp.append("radiusrange=\"");
                                    tmp.append(value2);
                                    tmp.append("\"").append(' ');
                                }
                                tmp.append('/').append('>');
                                handleMarkups[i] = tmp.toString();
                            }
                            s.setHandlerForFC(handleMarkups, true);
                        }
                    }
                    Element ph = (Element) HtmlUtils.findChildNode(element, "path");
                    if (ph != null) {
                        String connectLocations = ph.attributeValue("connectlocs", true);
                        // A connectlocs value of "true" is not treated as location data.
                        if (connectLocations != null && !"true".equalsIgnoreCase(connectLocations)) {
                            s.setPathElementForFC(4, connectLocations);
                        }

                        temp = ph.attributeValue("limo", true);
                        // The presence of limo alone turns it on, and its value is not read.
                        if (temp != null) {
                            s.setLimo(true);
                        }
                        connectLocations = ph.attributeValue("connectangles", true);
                        if (connectLocations != null) {
                            s.setPathElementForFC(5, connectLocations);
                        }
                        connectLocations = ph.attributeValue("textboxrect", true);
                        if (connectLocations != null) {
                            s.setPathElementForFC(3, connectLocations);
                        }
                    }
                }
            } else if (!"SHAPETYPE".equalsIgnoreCase(element.getName())) {
                // Path parse errors are logged and the shape is still read.
                try {
                    String path1 = element.attributeValue("path", true);
                    parsePathData(path1, ',', false);
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
            }

            boolean NoteExcel = isNoteObject(element);

            if (NoteExcel) {
                // Note objects get category 10, and type 202 is read as type 1.
                radius = 10;
                if (shapeType == 202) {
                    shapeType = 1;
                }
            } else {
                radius = FcShapeLayout.shapeCategory(shapeType, this.sourceType);
            }


            if (this.flag == 2 && this.shapeType != 0) {
                XMLexternal = readShapeObject(element, radius, this.shapeType == -1 ? 1 : this.shapeType, objectID);
                // Type 201 with image data and no object built falls back to a picture with
                // category 0.
                if (this.shapeType == 201 && this.currentShape == null) {
                    if (HtmlUtils.findChildNode(element, "IMAGEDATA") != null) {
                        this.shapeType = 75;
                        radius = 0;
                    }
                }
            }

            if (radius == 2) {
                // The WordArt type is shapeType minus 135, so 136 maps to 1. Types 154, 155, 174
                // and 175 are the exceptions, mapped explicitly below.
                int type = shapeType - 135;
                if (shapeType == 154) {
                    type = 39;
                } else if (shapeType == 155) {
                    type = 40;
                } else if (shapeType == 174) {
                    type = 19;
                } else if (shapeType == 175) {
                    type = 20;
                }
                this.currentShape = new SolidObject(document3, radius, new WordArt(null, this.document3, type), null, null);
                this.currentShape.setFCReadFlag(true);
            } else if (this.currentShape == null) {
                if (radius == 7) {
                    int MODEL = 13;
                    // The text model depends on the flag: 14 for flag 2, 12 for flag 1, and 13
                    // otherwise.
                    if (this.flag == 2) {
                        MODEL = 14;
                    } else if (this.flag == 1) {
                        MODEL = 12;
                    }
                    this.currentShape = new SolidObject(document3, new TextObject(document3, MODEL), shapeType, null, null);
                    this.currentShape.setObjectType(radius);
                    this.currentShape.setFCReadFlag(true);
                } else {
                    if (this.shapeType == 201 || this.shapeType == -1 || shapeType == 100) {
                        if (HtmlUtils.findChildNode(element, "IMAGEDATA") != null) {
                            this.shapeType = 75;
                            radius = 0;
                        }
                    }
                    Object[] bs = null;
                    HashMap oleLibs = importContext.oleObjects;
                    if (oleLibs != null) {
                        // OLE entries are keyed by the object ID as a decimal string. Slot 0 holds
                        // the metafile path and slot 1 an Integer display type, and a hit switches
                        // the category to 17.
                        bs = (Object[]) oleLibs.get(Integer.toString(objectID));
                        if (bs != null) {
                            radius = 17;
                        }
                    }
                    // An unresolved type of -1 is built as type 1.
                    if (this.shapeType == -1) {
                        this.shapeType = 1;
                    }
                    this.currentShape = new SolidObject(document3, radius, shapeType, null, null);
                    this.currentShape.setFCReadFlag(true);
                    if (radius == 17) {
                        OleObject ole = (OleObject) this.currentShape.getDataByPointer();
                        ole.setMetaFilePath((String) bs[0]);
                        ole.setDisType((Integer) bs[1]);
                    }
                }
            }
        }

        if (this.currentShape != null) {
            this.currentShape.setFcNeedBool(true);
            this.currentShape.setFirstPaint(true);
            if (this.flag == 1) {
                this.currentShape.setIsDefaultName(true);
            }
        }

        if (objectID != -1) {
            this.currentShape.setObjectID(objectID);
        }
        if (!XMLexternal) {
            applyAttLibs(currentShape, this.shape);
        }

        FcShapeLayout.applyDefaultStyle(this.currentShape);

        applyDecodedName(element.attributeValue("id", true), element.attributeValue("spid", true), currentShape);

        // The external result survives only when sourceType is 5 or 6.
        if (this.sourceType != 5 && this.sourceType != 6) {
            XMLexternal = false;
        }
        String stroked = element.attributeValue("stroked", true);

        // Stroke settings apply when the shape is not external or when stroked is explicitly "t".
        if (!XMLexternal || "t".equalsIgnoreCase(stroked)) {
            SharedAttrLib SheetLib = shape.getSharedAttrLib();
            int att_P1 = this.currentShape.getFillAttRow(),
                    att_L1 = this.currentShape.getLineOtherLib();
            boolean result = true;

            if (shapeType == 75) {
                if (this.elementsById != null) {
                    String typeRef = element.attributeValue("type", true);
                    if (typeRef != null && typeRef.startsWith("#")) {
                        typeRef = typeRef.substring(1);
                        Element el = this.elementsById.get(typeRef);
                        if (el != null) {
                            if ("f".equalsIgnoreCase(el.attributeValue("stroked", true))) {
                                result = false;
                            }
                        }
                    }
                }
                // For pictures, the outcome depends only on stroked being "t".
                result = "t".equalsIgnoreCase(stroked);
            } else {
                // A type 1 shape read with sourceType 7, no filled attribute and placeholder type 12
                // gets no stroke.
                if (this.shapeType == 1 && this.sourceType == 7 && element.attributeValue("filled", true) == null && this.currentShape.getPlaceHolderType() == 12) {
                    result = false;
                } else {
                    // Other shapes are stroked unless stroked is exactly "f", compared
                    // case-sensitively.
                    result = !"f".equals(stroked);
                }
            }
            if (result) {
                String llq = element.attributeValue("strokecolor", true);
                Color strokedcolor = HtmlUtils.parseColor(llq);
                if (strokedcolor == null) {
                    strokedcolor = Color.BLACK;
                }
                // External shapes keep their existing line colour unless strokecolor is given, so
                // the black default applies only to the other cases.
                if (!XMLexternal || llq != null) {
                    att_L1 = FillPaintKit.setSolidColor(SheetLib, att_P1, att_L1, strokedcolor);
                }
                llq = element.attributeValue("strokeweight", true);
                if (llq != null) {
                    this.currentShape.setLineAttLib(BorderAttrHelper.setRadius(SheetLib, this.currentShape.getLineAttRow(),
                            this.currentShape.getLineAttLib(), HtmlUtils.parseCssLength(llq)));
                }
                att_L1 = FillPaintKit.setFillOn(SheetLib, att_P1, att_L1, true);
            } else {
                att_L1 = FillPaintKit.setFillOn(SheetLib, att_P1, att_L1, false);
            }
            this.currentShape.setLineOtherLib(att_L1);

        }

        int[] arrows = applyStyle(element, false, null, pkgShape, reback, XMLexternal);

        if (this.shapeType == 19) {
            String coordsize = element.attributeValue("coordsize", true);
            float[] coordsizes = HtmlUtils.parseFloatListBy(coordsize, ',');
            if (coordsizes == null) {
                // A missing or unparsable coordsize falls back to 21600 by 21600.
                coordsizes = new float[]{21600, 21600};
            }
            path = element.attributeValue("path", true);
            if (pkgShape || flag != 1) {
                applyArcGeometry(element, path, coordsizes);
            } else {
                // Arc data kept by object ID: path points, coordinate size, flips and two scaled values
                int[] os = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0};
                // Slots 0..7 take path values 0..7, and slots 8 and 9 take values 16 and 17.
                // Without parsed data the slots stay -1.
                int[] os1 = parsePathData(path, ',', true);
                if (os1 != null) {
                    os[0] = os1[0];
                    os[1] = os1[1];
                    os[2] = os1[2];
                    os[3] = os1[3];
                    os[4] = os1[4];
                    os[5] = os1[5];
                    os[6] = os1[6];
                    os[7] = os1[7];
                    os[8] = os1[16];
                    os[9] = os1[17];
                }
                // The coordinate size is truncated to int.
                os[10] = (int) coordsizes[0];
                os[11] = (int) coordsizes[1];
                os[12] = flipHorizontal ? 1 : 0;
                os[13] = flipVertical ? 1 : 0;
                // The shape's width (scale2) and height (baseSize) are stored as int thousandths,
                // so 1.5 is kept as 1500.
                os[14] = (int) (scale2 * 1000);
                os[15] = (int) (baseSize * 1000);
                // The map is created on first use, and a repeated object ID replaces the earlier
                // entry.
                if (importContext.shapeLayout.arcData == null) {
                    importContext.shapeLayout.arcData = new HashMap<Integer, int[]>();
                }
                importContext.shapeLayout.arcData.put(currentShape.getObjectID(), os);
            }
        } else if (32 <= this.shapeType && 40 >= this.shapeType) {
            applyConnectorGeometry(pkgShape, arrows, this.shapeType);
        }

        return XMLexternal;
    }

    /**
     * Tag names are matched case-insensitively.
     */
    public static boolean isFormControl(String tagName) {
        return ("INPUT".equalsIgnoreCase(tagName) || "SELECT".equalsIgnoreCase(tagName)
                || "BUTTON".equalsIgnoreCase(tagName) || "OBJECT".equalsIgnoreCase(tagName)
                || "TEXTAREA".equalsIgnoreCase(tagName));
    }

    /**
     * key 0 updates the fill row and key 1 the line row, while any other key changes nothing. An
     * exception is logged and leaves the rows unset.
     */
    private void applyFillOrLine(Element element, SolidObject solidObject, int key, Relationships relations) {
        try {
            int index = -1;
            String name = element.getName();
            int att_P1 = solidObject.getFillAttRow(), att_Bl = -1, att_L1;
            if (key == 0) {
                att_Bl = solidObject.getFillAttLib();
                if ("gradFill".equals(name)) {
                    att_Bl = buildGradientFill(element, att_Bl);
                } else if ("blipFill".equals(name)) {
                    att_Bl = applyBlipFill(element, att_P1, att_Bl, relations);
                } else if ("pattFill".equalsIgnoreCase(name)) {
                    String attValue = element.attributeValue("prst");
                    Element element1 = (Element) HtmlUtils.findChildNode(element, "fgClr");
                    Color color = null, bColor = null;
                    int transparency = 0;
                    if (element1 != null) {
                        color = parseColor(element1);
                        transparency = getFrame().getTransparency();
                    }
                    element1 = (Element) HtmlUtils.findChildNode(element, "bgClr");
                    if (element1 != null) {
                        bColor = parseColor(element1);
                    }
                    index = attValue != null ? PresetPatternMapper.indexInNameTable(attValue) : 0;
                    att_Bl = FillPaintKit.setPatternFill(solidObject.getShareAttLib(), att_P1, att_Bl, index, -1, color, -1, bColor, transparency);
                } else if ("solidFill".equalsIgnoreCase(name)) {
                    Color color = parseColor(element);
                    int transparency = getFrame().getTransparency();
                    att_Bl = FillPaintKit.setSolidFill(solidObject.getShareAttLib(), att_P1, att_Bl, false, -1, color, transparency);
                } else if ("noFill".equalsIgnoreCase(name)) {
                    att_Bl = FillPaintKit.setFillOn(solidObject.getShareAttLib(), att_P1, att_Bl, false);
                } else {
                    // An unrecognised fill element gives -1, which leaves the existing fill
                    // untouched.
                    att_Bl = -1;
                }
                if (att_Bl != -1) {
                    solidObject.setFillAttLib(att_Bl);
                }
            } else if (key == 1) {
                att_L1 = solidObject.getLineOtherLib();
                int att_F = -1;
                if ("gradFill".equals(name)) {
                    att_F = buildGradientFill(element, att_L1);
                } else if ("solidFill".equalsIgnoreCase(name)) {
                    Color color = parseColor(element);
                    int transparency = getFrame().getTransparency();
                    att_F = FillPaintKit.setSolidFill(solidObject.getShareAttLib(), att_P1, att_L1, false, -1, color, transparency);
                } else if ("noFill".equalsIgnoreCase(name)) {
                    att_F = FillPaintKit.setFillOn(solidObject.getShareAttLib(), att_P1, att_L1, false);
                }
                // Fill kinds other than gradient, solid or none leave the line untouched.
                if (att_F != -1) {
                    solidObject.setLineOtherLib(att_F);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    protected String sourceName;

    protected Hashtable<String, ShapeObject> shapeTable;

    protected boolean styleApplied;

    private boolean visited;

    protected boolean groupMode;

    private Worksheet worksheet;

    private boolean pending;

    /**
     * Recognises fixed tint/shade plus satMod combinations on a scheme colour
     * and stores the matching theme colour in the cache.
     */
    private boolean applySchemeTint(Element schemeClrElem) {
        Element tintEl = null;
        Element shadeEl = null;

        Element schemeEl = (Element) HtmlUtils.findChildNode(schemeClrElem, "schemeClr");
        if (schemeEl == null) return false;

        String schemeName = schemeEl.attributeValue("val");
        if (!HtmlUtils.isNotEmpty(schemeName)) return false;

        tintEl = (Element) HtmlUtils.findChildNode(schemeEl, "tint");
        shadeEl = (Element) HtmlUtils.findChildNode(schemeEl, "shade");
        if (tintEl == null && shadeEl == null) return false;

        String factor = null;
        if (tintEl != null) {
            factor = tintEl.attributeValue("val");
        } else if (shadeEl != null) {
            factor = shadeEl.attributeValue("val");
        }
        if (!HtmlUtils.isNotEmpty(factor)) return false;

        Element satEl = (Element) HtmlUtils.findChildNode(schemeEl, "satMod");
        if (satEl == null) return false;
        String sat = satEl.attributeValue("val");
        if (!HtmlUtils.isNotEmpty(sat)) return false;

        String targetHex;
        if (tintEl != null && factor.equals("45000")
            && sat.equals("400000")) {
            int idx = BitFlags.indexOf(SlideConstants.textSchemeNames, schemeName);
            if (idx < 0 || idx >= 7) return false;
            targetHex = SlideConstants.themeColorHexes[idx];
        } else if (shadeEl != null && factor.equals("45000")
            && sat.equals("135000")) {
            int idx = BitFlags.indexOf(SlideConstants.backgroundSchemeNames, schemeName);
            if (idx < 0 || idx >= 7) return false;
            targetHex = SlideConstants.themeColorHexes[idx + 7];
        } else {
            return false;
        }

        this.cache.recolor = HtmlUtils.parseColor(targetHex);
        return true;
    }

    private static final String TAG_GS = "gs";

    protected static final String ATTR_POS = "pos";

    public void collectGradientStops(Element element, IntList positions, ArrayList<Color> colors, IntList indexList, IntList spaceIndexList) {
        List stops = element.elements();
        if (stops != null) {
            Element elm;
            for (int j = 0, sz = stops.size(); j < sz; j++) {
                Element gs = (Element) stops.get(j);
                elm =  gs;
                if (TAG_GS.equalsIgnoreCase(elm.getName())) {
                    positions.add(NumberUtil2.parseInt(gs.attributeValue(ATTR_POS), -1));
                    getFrame().setGradientMode(true);
                    Color color = parseColor(gs);
                    colors.add(color);
                    indexList.add(getFrame().getSchemeIndex());
                    if (spaceIndexList != null) {
                        spaceIndexList.add(getFrame().getSpaceIndex());
                    }
                    getFrame().setGradientMode(false);
                }
            }
        }
    }

    /**
     * Reads the first DrawingML or spreadsheet colour child of the element,
     * or returns null when there is none or it cannot be read.
     */
    public Color parseColor(Element element) {
        try {
            Element schemeEl = element.element("schemeClr");
            Color color;
            if (schemeEl != null) {
                String val = schemeEl.attributeValue("val");
                if (HtmlUtils.isNotEmpty(val) && !val.equalsIgnoreCase("phClr")) {
                    color = resolveSchemeColor(val);
                } else {
                    color = null;
                }
                if (color != null) {
                    return getFrame().applyModifiers(schemeEl, color);
                }
            } else {
                color = null;
            }
            Element srgbEl = element.element("srgbClr");
            if (srgbEl != null) {
                String val = srgbEl.attributeValue("val");
                Color srgbColor = HtmlUtils.isNotEmpty(val) ? HtmlUtils.parseColor(val) : color;
                return getFrame().applyModifiers(srgbEl, srgbColor);
            }
            Element sysEl = element.element("sysClr");
            if (sysEl != null) {
                String lastColor = sysEl.attributeValue("lastClr");
                Color sysColor = HtmlUtils.isNotEmpty(lastColor) ? HtmlUtils.parseColor(lastColor) : color;
                return getFrame().applyModifiers(sysEl, sysColor);
            }
            Element scrgbEl = element.element("scrgbClr");
            if (scrgbEl != null) {
                String redStr = scrgbEl.attributeValue("r");
                int red = HtmlUtils.isNotEmpty(redStr) ? Integer.parseInt(redStr) : 0;
                String greenStr = scrgbEl.attributeValue("g");
                int green = HtmlUtils.isNotEmpty(greenStr) ? Integer.parseInt(greenStr) : 0;
                String blueStr = scrgbEl.attributeValue("b");
                int blue = HtmlUtils.isNotEmpty(blueStr) ? Integer.parseInt(blueStr) : 0;
                Color scrgbColor = new Color(red, green, blue);
                return getFrame().applyModifiers(scrgbEl, scrgbColor);
            }
            Element presetEl = element.element("prstClr");
            if (presetEl != null) {
                String val = presetEl.attributeValue("val");
                Color presetColor = HtmlUtils.isNotEmpty(val) ? HtmlUtils.parseColor(val) : color;
                return getFrame().applyModifiers(presetEl, presetColor);
            }
            Element colorEl = element.element("color");
            if (colorEl != null) {
                String rgb = colorEl.attributeValue("rgb");
                if (rgb != null) {
                    if (rgb.startsWith("FF")) {
                        rgb = rgb.substring(2);
                    }
                    if (HtmlUtils.isNotEmpty(rgb)) {
                        color = HtmlUtils.parseColor(rgb);
                    }
                }
                String theme = colorEl.attributeValue("theme");
                if (theme != null) {
                    Color themeColor = resolveSchemeColor(theme);
                    float tint = NumberUtil2.parseFloat(colorEl.attributeValue("tint"), 0.0F);
                    color = getFrame().applyTint(themeColor, tint);
                }
                String indexed = colorEl.attributeValue("indexed");
                if (indexed != null) {
                    int index = NumberUtil2.parseInt(indexed, -1);
                    if (index >= 0 && index < 64) {
                        color = getFrame().getIndexedColors()[index];
                    }
                }
                return color;
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return null;
    }

    // Applies the text bodies of the shapes referenced by DIVs in the cells of a SPAN table.
    protected void applyTableFills(Element shapeElem) {
        Node tableNode = HtmlUtils.findChildNode(shapeElem, "SPAN");
        if (tableNode == null) return;
        tableNode = HtmlUtils.findChildNode(tableNode, "table");
        if (tableNode == null || tableNode.getNodeType() != 1) return;

        List rows = ((Element)tableNode).content();
        if (rows == null) return;

        for (int i = 0, rowsz = rows.size(); i < rowsz; i++) {
            Node rowNode = (Node) rows.get(i);
            if (!"tr".equalsIgnoreCase(rowNode.getName())
                || rowNode.getNodeType() != 1) {
                continue;
            }
            List cells = ((Element)rowNode).content();
            if (cells == null) continue;
            for (int j = 0, cellSz = cells.size(); j < cellSz; j++) {
                Node cellNode = (Node) cells.get(j);
                if (!"td".equalsIgnoreCase(cellNode.getName())
                    || cellNode.getNodeType() != 1) {
                    continue;
                }
                List divs = ((Element)cellNode).content();
                if (divs == null) continue;
                for (int k = 0, divSz = divs.size(); k < divSz; k++) {
                    Node nd = (Node) divs.get(k);
                    Element divElem;
                    if ("DIV".equalsIgnoreCase(nd.getName())){
                        divElem = (Element) nd;
                        String ss = divElem.attributeValue("shape", true);
                        int shapeIdx = parseIndexSuffix(ss, null);

                        ShapeObject so = this.shape.getShape(shapeIdx);
                        if (so == null) continue;
                        applyTextBody(divElem, (SolidObject)so);
                    }
                }
            }
        }
    }

    public void prepare(String basePath, WStyleSheet styleSheet, HtmlImportContext context, int divMode) {
        this.divMode = divMode;
        this.basePath = basePath;
        this.importContext = context;
        enabledFlag = context.isArchive();
        this.styleSheet = styleSheet;
        shapeType = -1;
        pending = false;
        currentShape = null;
        styleApplied = false;
        groupMode = false;
        fillActive = false;
        fillType = 0;
        if (entryTable == null) {
            entryTable = new Hashtable<>();
        }
        if (shapeTable == null) {
            shapeTable = new Hashtable<>();
        }
        if (idNames == null) {
            idNames = new Hashtable<>();
        }
    }

    // Converts a VML fill element into a fill entry of the shared attribute library and returns its id.
    protected int buildFill(HtmlImportContext port, int fillType, int imageBehavior, SharedAttrLib lib, Element fillElement, int shapeType, int defaultColorAlpha, BasicSlide slide) {
        String on = fillElement.attributeValue("on", true);
        if ("f".equalsIgnoreCase(on == null ? this.filled : on)) {
            return FillPaintKit.setFillOn(lib, imageBehavior, fillType, false);
        }
        String effectiveType = fillElement.attributeValue("type", true);
        String effectiveColorStr = fillElement.attributeValue("color", true);
        if (effectiveColorStr == null) effectiveColorStr = this.fillColor;
        Color effectiveColor = parseColorOrDefault(effectiveColorStr, null);

        int brightness = shapeType == 2 ? parseColorIndex(slide, effectiveColorStr) : -1;
        String effectiveColor2Str = fillElement.attributeValue("color2", true);
        if ("infoBackground [80]".equalsIgnoreCase(effectiveColor2Str)) {
            effectiveColor2Str = "#FFFFE2";
        }
        Color effectiveColor2 = parseColorOrDefault(effectiveColor2Str, null);

        int brightness2 = shapeType == 2 ? parseColorIndex(slide, effectiveColor2Str) : -1;

        String name = BitFlags.normalizePath(fillElement.attributeValue("src", true));

        String title = fillElement.attributeValue("title", true);

        String rotateStr = fillElement.attributeValue("rotate", true);
        boolean isRotate = "t".equalsIgnoreCase(rotateStr);

        int opacity1 = 0;
        String opacityStr1 = fillElement.attributeValue("opacity", true);
        if (opacityStr1 != null) {
            opacity1 = FcShapeLayout.opacityToAlpha(NumberUtil2.parseFloat(opacityStr1, 0.0F));
        }

        int opacity2 = 0;
        String opacity2Str = fillElement.attributeValue("opacity2", true);
        if (opacity2Str != null) {
            opacity2 = FcShapeLayout.opacityToAlpha(NumberUtil2.parseFloat(opacity2Str, 0.0F));
        }

        if ("gradient".equalsIgnoreCase(effectiveType) ||
            "gradientRadial".equalsIgnoreCase(effectiveType)) {
            int angleType = 2;
            if (effectiveColor == null) effectiveColor = Color.WHITE;
            String method = fillElement.attributeValue("method", true);
            String ep = fillElement.attributeValue("colors", true);

            Color[] effectiveColors;
            float[] effectivePositions;
            int gradColorNum;
            int shadeLevel;
            if (ep == null || ep.length() == 0) {
                if (method == null) {
                    if (ep != null && ep.length() != 0) {
                        parseGradientStops(ep);
                        effectiveColors = this.gradientColors;
                        effectivePositions = this.gradientPositions;
                        gradColorNum = 2;
                        shadeLevel = -1;
                    } else {
                        if (effectiveColor2 == null) effectiveColor2 = Color.WHITE;
                        effectiveColors = new Color[] { effectiveColor, effectiveColor2 };
                        gradColorNum = 1;
                        shadeLevel = -1;
                        effectivePositions = null;
                    }
                } else {
                    if (effectiveColor2Str == null) {
                        effectiveColor2Str = shapeType == 2 ? "fill lighten(0)" : "fill darken(118)";
                    }
                    int index = effectiveColor2Str.indexOf("(");
                    int endIndex = effectiveColor2Str.indexOf(")");
                    if (index != -1 && endIndex != -1) {
                        String str = effectiveColor2Str.substring(index + 1, endIndex);
                        if (str != null) {
                            shadeLevel = NumberUtil2.parseInt(str, 118);
                            if (effectiveColor2Str.indexOf("lighten") != -1) {
                                shadeLevel = 510 - shadeLevel;
                            } else if (effectiveColor2Str.indexOf("darken") == -1) {
                                shadeLevel = -1;
                            }
                        } else {
                            shadeLevel = -1;
                        }
                    } else {
                        shadeLevel = -1;
                    }
                    if (shadeLevel == -1 && effectiveColor2 != null) {
                        effectiveColors = new Color[] { effectiveColor, effectiveColor2 };
                        gradColorNum = 1;
                    } else {
                        gradColorNum = 0;
                        effectiveColors = null;
                    }
                    effectivePositions = null;
                }
            } else {
                parseGradientStops(ep);
                effectiveColors = this.gradientColors;
                effectivePositions = this.gradientPositions;
                if (effectiveColors == null || effectivePositions == null || effectiveColors.length <= 2
                    || effectivePositions.length + 1 != effectiveColors.length) {
                    return FillPaintKit.setSolidFill(lib, imageBehavior, -1, false, 4, Color.WHITE, opacity1);
                }
                gradColorNum = 2;
                shadeLevel = -1;
            }
            String angleStr = fillElement.attributeValue("angle", true);
            String focusStr = fillElement.attributeValue("focus", true);
            int fillLinearType;
            int fillDirectionType0;
            if ("gradient".equalsIgnoreCase(effectiveType)) {
                if ("-90".equalsIgnoreCase(angleStr)) {
                    fillLinearType = 1;
                } else if ("-135".equalsIgnoreCase(angleStr)) {
                    fillLinearType = 2;
                } else if ("-45".equalsIgnoreCase(angleStr)) {
                    fillLinearType = 3;
                } else {
                    fillLinearType = 0;
                }
                if ("50%".equalsIgnoreCase(focusStr)) {
                    fillDirectionType0 = fillLinearType == 0 ? 2 : 3;
                } else if ("-50%".equalsIgnoreCase(focusStr)) {
                    fillDirectionType0 = fillLinearType != 0 ? 2 : 3;
                } else if ("100%".equalsIgnoreCase(focusStr)) {
                    if (fillLinearType != 3) {
                        float a = NumberUtil2.parseInt(angleStr, 0);

                        if (a > 0.0F && a < 90.0F) {
                            fillDirectionType0 = 0;
                        } else if (a == 90.0F) {
                            fillDirectionType0 = 0;
                            angleType = 1;
                        } else if (a > 90.0F && a < 180.0F) {
                            fillDirectionType0 = 1;
                            angleType = 3;
                        } else if (a == 180.0F) {
                            angleType = 0;
                            fillDirectionType0 = 1;
                        } else if (a > 180.0F && a < 270.0F) {
                            fillDirectionType0 = 1;
                        } else if (a == 270.0F) {
                            fillDirectionType0 = 1;
                            angleType = 1;
                        } else if (a > 270.0F) {
                            fillDirectionType0 = 0;
                            angleType = 3;
                        } else {
                            angleType = fillLinearType;
                            fillDirectionType0 = 0;
                        }
                        fillLinearType = angleType;
                    } else {
                        fillDirectionType0 = 1;
                    }
                } else if (fillLinearType == 3) {
                    fillDirectionType0 = 0;
                } else {
                    fillDirectionType0 = 1;
                }
            } else if ("gradientRadial".equalsIgnoreCase(effectiveType)) {
                Element fillNode = (Element) HtmlUtils.findChildNode(fillElement, "FILL");
                fillDirectionType0 = 1;
                if (fillNode != null && "gradientCenter".equalsIgnoreCase(fillNode.attributeValue("type", true))) {
                    fillLinearType = 4;
                    String focusposition = fillElement.attributeValue("focusposition", true);
                    if (!"1".equalsIgnoreCase(focusposition)) {
                        fillDirectionType0 = ",1".equalsIgnoreCase(focusposition) ? 2
                            : "1,1".equalsIgnoreCase(focusposition) ? 3 : 0;
                    }
                } else {
                    fillLinearType = 5;
                    if ("100%".equalsIgnoreCase(focusStr)) {
                        fillDirectionType0 = 0;
                    }
                }
            } else {
                fillLinearType = 0;
                fillDirectionType0 = 0;
            }
            return FillPaintKit.setGradientFill(lib, imageBehavior, -1, gradColorNum, brightness, effectiveColor, shadeLevel, brightness2, effectiveColor2, 100, effectiveColors, effectivePositions, opacity1, opacity2, fillLinearType, fillDirectionType0, isRotate);
        } else if ("pattern".equalsIgnoreCase(effectiveType)) {
            int patternType;

            String shapeFilePath = "";
            try {
                URL shapeFileUrl;
                if (port != null) {
                    if (port.isArchive() || port.fromMemory) {
                        shapeFilePath = port.getResourceResolver().getFilePath(name);
                    } else {
                        shapeFileUrl = port.useSourceBase
                            ? HtmlUtils.resolveUrl(port.remoteBaseUrl, name, port.urlContext)
                            : HtmlUtils.resolveUrl(this.basePath, name, port.urlContext);
                        shapeFilePath = shapeFileUrl.getPath();
                    }
                } else {
                    shapeFileUrl = HtmlUtils.resolveUrl(this.basePath, name,
                        port.urlContext);
                    shapeFilePath = shapeFileUrl.getPath();
                }
                ImageKit.getFormatPath(name);
                patternType = detectShapeType(shapeFilePath);
            } catch (Exception e) {
                FcShapeLayout.logException(e);
                patternType = -1;
            }
            if (effectiveColor == null) {
                effectiveColor = Color.BLACK;
            }
            Color backColor = effectiveColor2 == null ? Color.WHITE : effectiveColor2;
            if (patternType != -1) {
                return FillPaintKit.setPatternFill(lib, imageBehavior, -1, patternType, brightness, effectiveColor, brightness2, backColor, opacity1);
            }
            if (shapeFilePath.length() != 0) {
                return FillPaintKit.setPictureFillRotated(lib, imageBehavior, 1, 32, title,
                    shapeFilePath, isRotate, opacity1);
            }
        } else if ("tile".equalsIgnoreCase(effectiveType)) {
            String imagePath = "";
            try {
                URL imageUrl;
                if (port != null) {
                    if (port.isArchive() || port.fromMemory) {
                        imagePath = port.getResourceResolver().getFilePath(name);
                    } else {
                        imageUrl = port.useSourceBase
                            ? HtmlUtils.resolveUrl(port.remoteBaseUrl, name, port.urlContext)
                            : HtmlUtils.resolveUrl(this.basePath, name, port.urlContext);
                        imagePath = imageUrl.getPath();
                    }
                } else {
                    imageUrl = HtmlUtils.resolveUrl(this.basePath, name,
                            port.urlContext);
                    imagePath = imageUrl.getPath();
                }
                imagePath = HtmlUtils.copyFile(imagePath,
                    BitFlags.getTempPath(imagePath.substring(imagePath.lastIndexOf('.'))), MainControl.isWeb);
                imagePath = ImageKit.getFormatPath(imagePath);
            } catch (Exception e) {
                FcShapeLayout.logException(e);
            }
            if (imagePath.endsWith(".wmz") || imagePath.endsWith(".emz")) {
                String destExtension = BitFlags.getTempPath(imagePath.endsWith(".wmz") ? ".wmf" : ".emf");

                try {
                    imagePath = gunzipFile(imagePath, destExtension);
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
            }
            int fillId = FillPaintKit.setPictureFillRotated(lib, imageBehavior, -1, 32, title,
                    imagePath, isRotate, opacity1);

            if (shapeType == 2 && brightness >= 0 && brightness <= 7) {
                fillId = lib.setAttr(imageBehavior, fillId, -230, brightness);
            }
            effectiveColor = effectiveColor == null ? Color.WHITE : effectiveColor;
            return lib.setAttr(imageBehavior, fillId, -229, effectiveColor.getRGB());
        } else if ("frame".equalsIgnoreCase(effectiveType)) {
            String imagePath = "";

            if (name != null) {
                try {
                    URL tile;
                    if (port != null) {
                        if (port.isArchive() || port.fromMemory) {
                            imagePath = port.getResourceResolver().getFilePath(name);
                        } else {
                            tile = port.useSourceBase
                                ? HtmlUtils.resolveUrl(port.remoteBaseUrl, name, port.urlContext)
                                : HtmlUtils.resolveUrl(this.basePath, name, port.urlContext);
                            imagePath = tile.getPath();
                        }
                    } else {
                        tile = HtmlUtils.resolveUrl(this.basePath, name,
                                port.urlContext);
                        imagePath = tile.getPath();
                    }
                    imagePath = HtmlUtils.copyFile(imagePath,
                        BitFlags.getTempPath(imagePath.substring(imagePath.lastIndexOf('.'))), MainControl.isWeb);
                    imagePath = ImageKit.getFormatPath(imagePath);
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
            }
            if (imagePath.endsWith(".wmz") || imagePath.endsWith(".emz")) {
                String destExtension = BitFlags.getTempPath(imagePath.endsWith(".wmz") ? ".wmf" : ".emf");

                try {
                    imagePath = gunzipFile(imagePath, destExtension);
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
            }
            boolean keepAspectRatioAtLeast = "atLeast".equalsIgnoreCase(fillElement.attributeValue("aspect", true));
            int imageMode = defaultColorAlpha == 0
                ? keepAspectRatioAtLeast ? 2 : 3
                : defaultColorAlpha == 1 ? 1 : 0;

            int fillId = FillPaintKit.setTextureFillRotated(lib, imageBehavior, -1, imagePath,
                    imageMode, isRotate, opacity1);

            if (shapeType == 2 && brightness >= 0 && brightness <= 7) {
                fillId = lib.setAttr(imageBehavior, fillId, -230, brightness);
            }
            effectiveColor = effectiveColor == null ? Color.WHITE : effectiveColor;
            return lib.setAttr(imageBehavior, fillId, -229, effectiveColor.getRGB());
        } else if ("solid".equalsIgnoreCase(effectiveType)) {
            Element fillNode = (Element) HtmlUtils.findChildNode(fillElement, "FILL");
            if (fillNode == null) {
                return FillPaintKit.setSolidFill(lib, imageBehavior, -1, false, brightness, effectiveColor, opacity1);
            }
            if ("background".equalsIgnoreCase(fillNode.attributeValue("type", true))) {
                return shapeType == 2 ? FillPaintKit.setBackgroundFill(lib, imageBehavior, fillType, true) : FillPaintKit.setFillOn(lib, imageBehavior, fillType, false);
            }
        } else if ("infoBackground [80]".equalsIgnoreCase(effectiveColor2Str)) {
            return FillPaintKit.setSolidColor(lib, imageBehavior, brightness, parseColorOrDefault("#FFFFE2", Color.WHITE));
        } else {
            effectiveColor = effectiveColor == null ? Color.WHITE : effectiveColor;
            return FillPaintKit.setSolidFill(lib, imageBehavior, -1, false, brightness, effectiveColor, opacity1);
        }
        return 0;
    }

    protected void clearElementCache() {
        HashMap<String, Element> elementsById = this.elementsById;
        if (elementsById != null) {
            elementsById.clear();
            this.elementsById = null;
        }
    }

    public int parseFillId(String s) {
        int pos = parseLeadingNumber(s, 0, true, false);
        return s == null ? 0
            : pos < s.length() ? parseLeadingNumber(s.substring(pos + 1), 0, false, true) : 0;
    }

	protected void clearIndexMap() {
		if (bodySizeMap != null && bodySizeMap.size() > 0) {

			bodySizeMap.clear();
		}
	}

	protected void clearNameLists() {
		if (groupIds != null && groupIds.size() > 0) {
			groupIds.clear();
			keys.clear();
		}
	}

	private boolean marked;

	public void setStyleOwner(HtmlImporter owner) {
		linkFactory = owner;
	}

	/** The parts of this class named the slide both this and slide; setSlide and reset now use slide, which the readers use. */
	private BasicSlide slideRef;

	public void setSlide(BasicSlide slide) {
		this.slide = slide;
	}

	/**
	 * Returns the fields to null so the instance can be reused; each collection is cleared before
	 * it is dropped.
	 */
	public void reset() {
		currentShape = null;
		shape = null;
		basePath = null;
		styleSheet = null;
		grid = null;
		document3 = null;
		colors = null;
		filled = null;
		fillColor = null;
		slide = null;
		context = null;
		linkFactory = null;
		importContext = null;
		document4 = null;
		backDocument = null;
		animation = null;
		document = null;
		styleName = null;
		color = null;
		label = null;
		currentElement = null;
		flagged = false;
		if (bodySizeMap != null) {
			bodySizeMap.clear();
			bodySizeMap = null;
		}
		if (keys != null) {
			keys.clear();
			keys = null;
		}
		if (groupIds != null) {
			groupIds.clear();
			groupIds = null;
		}
		if (pathStrings != null) {
			pathStrings.clear();
			pathStrings = null;
		}
		if (elements != null) {
			elements.clear();
			elements = null;
		}
		if (divShapes != null) {
			divShapes.clear();
			divShapes = null;
		}
		if (flags != null) {
			flags.clear();
			flags = null;
		}
		if (shapesById != null) {
			shapesById.clear();
			shapesById = null;
		}
		if (entryTable != null) {
			entryTable.clear();
			entryTable = null;
		}
		if (altEntryTable != null) {
			altEntryTable.clear();
			altEntryTable = null;
		}
		if (idNames != null) {
			idNames.clear();
			idNames = null;
		}
		if (document2 != null) {
			document2.clear();
			document2 = null;
		}
		if (dataPointers != null) {
			dataPointers.clear();
			dataPointers = null;
		}
		if (elementsById != null) {
			elementsById.clear();
			elementsById = null;
		}
		gradientColors = null;
		gradientPositions = null;

		if (dataHandler != null) {
			dataHandler.dispose();
			dataHandler = null;
		}
		if (shape != null) {
			shape.release();
			shape = null;
		}
		attLib = null;
		if (cache != null) {
			cache.reset();
			cache = null;
		}
		if (animationBuilder != null) {
			animationBuilder.releaseAll();
			animationBuilder = null;
		}
		if (pathReader != null) {
			pathReader.reset();
			this.pathReader = null;
		}
	}

	public void setColors(Color[] colors) {
		this.colors = colors;
	}

	/**
	 * Reads stops written as "position color" pairs separated by ';'. Positions above 1 are 16.16
	 * fractions, so 32768 becomes round(50.0)/100 = 0.5. gradientColors gets one entry per stop
	 * and gradientPositions the n-1 gaps between neighbours, so stops at 0, 32768 and 65536 give
	 * gaps 0.5 and 0.5.
	 */
	public void parseGradientStops(String stops) {
		String[] parts = stops.split(";");
		int n = parts.length;
		gradientColors = new Color[n];
		gradientPositions = new float[n - 1];
		float last = 0;
		for (int i = 0; i < n; i++) {
			int space = parts[i].indexOf(" ");
			float pos = NumberUtil2.parseFloat(
					parts[i].substring(0, space), 0);

			// A position of exactly 1 is kept as a fraction; only larger values are rescaled, to
			// two decimals.
			if (pos > 1) {
				pos = Math.round(pos * 100 / 65536F) / 100F;
			}
			if (i != 0) {
				gradientPositions[i - 1] = pos - last;
			}
			last = pos;
			gradientColors[i] = HtmlUtils.parseColor(parts[i]
					.substring(space + 1));
		}
	}

	protected ShapeObject getCurrentEntry() {
		return currentShape;
	}

	/** The cell (row, column) the next shapes of a sheet are anchored in (activeRow/activeColumn). */
	public void setSize(int row, int column) {
		this.activeRow = row;
		this.activeColumn = column;
	}

	/** Never filled; reset clears idNames, the shape ids by object id. */
	protected Hashtable<Integer, String> intNameMap;

	/** Never read; setSize sets the anchor cell as activeRow (what the sheet anchoring reads). */
	private int row;

	/** Never read; setSize sets the anchor cell as activeColumn. */
	private int column;

	protected HashMap<Integer, Integer> getIndexMap() {
		return bodySizeMap;
	}

	protected Vector<String> getKeys() {
		return keys;
	}

	protected Vector<String> getGroupIds() {
		return groupIds;
	}

	public void collectOleObjects(List list) {
		if (list != null) {
			Node node;
			String name;
			int size = list.size();
			for (int i = 0; i < size; i++) {
				node = (Node) list.get(i);
				name = node.getName();
				// Names match case-insensitively. An element named xml is a wrapper whose children
				// are searched in turn, at any depth.
				if ("OLEObject".equalsIgnoreCase(name)) {
					readOleObject((Element) node, true);
				} else if ("xml".equalsIgnoreCase(name)
						&& node.getNodeType() == Node.ELEMENT_NODE) {
					collectOleObjects(((Element) node).content());
				}
			}
		}
	}

	public void initialize(Worksheet sheet, String str) {
		basePath = str;
		grid = sheet;
		// document3 comes from the sheet's auxiliary sheet; setSheet replaces it.
		document3 = sheet.getAuxSheet();

	}

	public ColorResolver getFrame() {
		// Created on first use; reset releases and drops it, so the next call builds a new one.
		if (dataHandler == null) {
			dataHandler = new ColorResolver();
		}
		return dataHandler;
	}

	/**
	 * Returns the number found in the text, or the end index of that number
	 * when returnEnd is set; the default value when the text holds no digits.
	 */
	public int parseLeadingNumber(String text, int defaultValue,
			boolean returnEnd, boolean allowZero) {
		if (text == null) {
			return defaultValue;
		}
		int length = text.length();
		if (length == 0) {
			return defaultValue;
		}
		int start;
		// Skips to the first digit. When allowZero is false a '0' cannot start the number, so
		// leading zeros are skipped: "a007" reads 7, and text holding only zeros gives
		// defaultValue.
		for (start = 0; start < length; start++) {
			char ch = text.charAt(start);
			if (allowZero ? ch >= '0' && ch <= '9' : ch > '0' && ch <= '9') {
				break;
			}
		}
		int end;
		for (end = start; end < length; end++) {
			char ch = text.charAt(end);
			if (ch < '0' || ch > '9') {
				break;
			}
		}
		if (end == start) {
			return defaultValue;
		}
		// A digit run that parseInt cannot take falls back to -1, not to defaultValue.
		int value = NumberUtil2.parseInt(text.substring(start, end), -1);
		if (!returnEnd) {
			return value;
		}
		// The end index is exclusive and counts from the start of text: "x12y" gives value 12 and
		// end 3.
		return end;
	}

	protected void readAnimations(Element element, WPDocument mainDocument,
			WPDocument backDocument) {
		// The documents are stored even when element has no content; findRowInRange later picks
		// between them by editor type.
		document4 = mainDocument;
		this.backDocument = backDocument;
		List list = element.content();
		if (list != null) {
			SlideXmlReader reader = this.context;
			Vector<AnimationItem> items = reader.animationItems;
			// The reader's item list is reused and emptied, so items from an earlier call do not
			// carry over.
			if (items == null) {
				reader.animationItems = new Vector<>();
			} else {
				items.clear();
			}
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Node node = (Node) list.get(i);
				if ("SEQ".equalsIgnoreCase(node.getName())) {
					loadAnimation((Element) node);
				}
			}
		}
	}

	/**
	 * Builds the click action of a shape from its action URL and sound settings. document3 must
	 * already be set through initialize or setSheet.
	 */
	public ActionInfo createActionInfo(Element shapeElement,
			int shapeIndex, Relationships rel) {
		ActionInfo action = new ActionInfo(document3, shapeIndex);
		final String id = shapeElement.attributeValue("id");
		String url = shapeElement.attributeValue("action",
				true);

		HashMap<String, String> actionInfo = parseActionUrl(url);
		int actionType = 2;
		int subType = 0;

		if (actionInfo != null) {
			url = actionInfo.get("type=");

			if ("hlinkshowjump".equalsIgnoreCase(url)) {

				// 根据值设置类型和子类型

				url = actionInfo.get("jump");
				if ("nextslide".equalsIgnoreCase(url)) {
					actionType = 0;
				} else if ("previousslide".equalsIgnoreCase(url)) {
					actionType = 1;
				} else if ("firstslide".equalsIgnoreCase(url)) {
					actionType = 2;
				} else if ("lastslide".equalsIgnoreCase(url)) {
					actionType = 3;
				} else if ("endshow".equalsIgnoreCase(url)) {
					actionType = 5;
				} else if ("lastslideviewed".equalsIgnoreCase(url)) {
					actionType = 4;
				} else {
					actionType = -1;
				}

				// A recognised jump needs no target, so the URL is dropped; an unknown jump sets
				// both type and subtype to -1.
				if (actionType != -1) {
					url = null;
					subType = 1;
				} else {
					subType = -1;
				}
			} else if ("customshow".equalsIgnoreCase(url)) {
				url = actionInfo.get("id");
				actionType = 6;
				subType = 1;
			} else if ("media".equalsIgnoreCase(url)) {
				url = HyperlinkStrings.objectComboTitle;
				subType = 4;
				actionType = -1;
			} else if ("noaction".equalsIgnoreCase(url)
					|| !HtmlUtils.isNotEmpty(id)
					|| rel == null || !rel.hasRelationships()) {
				// This test comes before the relationship-based cases below, so those only run
				// with a non-empty id and relationships present.
				actionType = -1;
			} else if ("hlinksldjump".equalsIgnoreCase(url)) {
				url = resolveRelativePath(rel, id);
				actionType = 7;
				subType = 1;
			} else if ("hlinkfile".equalsIgnoreCase(url)
					|| "hlinkpres".equalsIgnoreCase(url)) {
				// escaped spaces become plain spaces
				url = resolveRelativePath(rel, id)
						.replaceAll("%20", " ");
				subType = 1;
				actionType = 9;
			} else if ("program".equalsIgnoreCase(url)) {
				url = resolveRelativePath(rel, id);
				subType = 2;
				actionType = -1;
			} else {
				actionType = -1;
				subType = -1;
			}
		} else {
			// Without a type key, a shape lacking an id or relationships keeps the raw action
			// attribute as its URL with type 9; otherwise the id is resolved and type 8 is used.
			if (!HtmlUtils.isNotEmpty(id)
					|| rel == null || !rel.hasRelationships()) {
				subType = 1;
				actionType = 9;
			} else {
				url = resolveRelativePath(rel, id);
				actionType = 8;
				subType = 1;
			}
		}

		String linkId = shapeElement.attributeValue("endSnd");
		int linkType;
		// endSnd="1" gives link type 1 with linkId left as "1"; an embedded snd gives 21 with its
		// resolved id; anything else, including an snd with an empty embed, gives -1.
		if ("1".equals(linkId)) {
			linkType = 1;
		} else {
			Element element4 = shapeElement.element("snd");
			if (element4 != null) {
				final String soundId = "embed";
				linkId = element4.attributeValue(soundId);

				if (HtmlUtils.isNotEmpty(linkId)) {
					linkId = resolveRelativePath(rel, linkId);
					linkType = 21;
				} else {
					linkType = -1;
				}
			} else {
				linkType = -1;
			}
		}

		if ("1".equals(shapeElement
				.attributeValue("highlightClick"))) {
			action.setHighLight(true);
		}

		final String longDesc = shapeElement.attributeValue("tooltip");
		DoorsSheet sheet = document3.getMainSheet();
		ShapeKindCheck.setActionLink(sheet, action, subType,
				actionType, url, linkType, linkId, longDesc);
		return action;
	}

	public void setSheet(DoorsSheet sheet, WPDocument document) {
		this.document3 = sheet;
		this.document = document;
	}

	public int findRowInRange(TextObject object, int index) {
		if (object != null) {
			ComposeElement pEl = object.getRangeForFC();
			if (pEl != null) {
				// Editor type 10 reads offsets from the main document and rows from the main
				// sheet; other types use the back document and document3.
				boolean bl = object.getEditorType() == 10;
				long startOffset = pEl
						.getStartOffset(bl ? document4 : backDocument);
				int startRow = pEl.getStartParaRow(null);
				int endRow = pEl.getEndParaRow(null);

				long targetIndex = index;

				// endRow is exclusive; the result is the row counted from startRow, or -1 when no
				// paragraph matches.
				for (int i = startRow; i < endRow; i++) {
					DoorsSheet sheet = document3;
					if (bl) {
						sheet = sheet.getMainSheet();

					}

					ParagraphElement curp = (ParagraphElement) sheet
							.getCellObjectForFC(i, 0);

					if (curp != null) {
						long start = curp
								.getStartOffset(bl ? document4 : backDocument)
								- startOffset;
						long tart = curp
								.getStartOffset(bl ? document4 : backDocument)
								- startOffset;

						if (targetIndex >= start && targetIndex <= tart) {
							return i - startRow;
						}
					}
				}

			}

		}

		return -1;
	}

	public ShapeObject readShape(Element element, int index, boolean flag) {
		return readShapeElement(element, index, flag, false);
	}
}
