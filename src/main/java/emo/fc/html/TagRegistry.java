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
import emo.fc.image.EffectCache;
import emo.fc.h.animation.ShapeComposer;
import emo.fc.image.ColorResolver;
import emo.frame.shape.ShapeErrors;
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
    private boolean finished;
    protected ArrayList<String> pathStrings;
    protected ArrayList<Element> elements;
    protected ArrayList<ShapeObject> divShapes;
    protected ArrayList<Boolean> flags;
    protected HashMap<String, ShapeObject> shapesById;
    protected String styleName;
    protected Hashtable<String, ShapeObject> entryTable;
    protected Hashtable<String, ShapeObject> altEntryTable;
    protected Hashtable<Integer, String> shapeNames;
    protected boolean hrEnabled;
    protected Color color;
    protected String defaultColor;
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
    private byte importMode;
    private Worksheet grid;
    private HashMap<String, Element> elementsById;
    private int baseIndex;
    private int depth;
    private Color[] gradientColors;
    private int rowIndex;
    private float[] gradientPositions;
    private Color[] colors;
    private EffectCache cache;
    private TextObjectReader textReader;
    private SharedAttrLib attLib;
    // "t" or "f" while a shape is read, null otherwise
    private String filled;
    private ColorResolver dataHandler;
    private String fillColor;
    private ShapeComposer animationBuilder;
    private BasicSlide slide;
    private PPTFormatReader slideReader;
    private Element currentElement;
    private AwManager context;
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
    private SlideXmlReader context1;
    private ShapeFactory shape;
    private DoorsSheet document3;

    /**
     * Slide XML variant: the shape factory and aux sheet come from the reader's context, and base
     * index is -1.
     */
    public TagRegistry(String source, SlideXmlReader context) {
        this.context1 = context;
        shape = context.context.getShapeFactory();
        document3 = context.auxSheet;
        init(source, context.styleSheet2, context.context, -1);
    }

    /**
     * This variant does not set document3 or context1 itself.
     */
    public TagRegistry(String source, WStyleSheet sheet, AwManager context, int baseIndex) {
        this.shape = context.getShapeFactory();
        init(source, sheet, context, baseIndex);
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
            if (obj == null || !XmlUtil.isNotEmpty(name = ((Element)obj).getName()) || !name.endsWith("Shdw")) continue;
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
            // starts over at the default "t".
            if (filled == null || elementsById == null || (typeRef = element.attributeValue("type", true)) == null
                    || !typeRef.startsWith("#") || elementsById.get(typeRef.substring(1)) == null) {
                filled = "t";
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
                if (docType != 2 || !XmlUtil.isNotEmpty(element.attributeValue("gfxdata"))) {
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
                    Node clientData = XmlUtil.findChild(element, "ClientData");
                    if (clientData != null
                            && "chart".equalsIgnoreCase(((Element) clientData).attributeValue("ObjectType", true))) {
                        shapeType = shapeType == -1 ? 201 : shapeType;
                        int chartIndex = document3.setSingleRowObject(new Chart[]{new Chart()});
                        currentShape = new SolidObject(document3, new ApplicationChart(document3, chartIndex),
                                shapeType, null, null);
                        currentShape.setObjectType(3);
                        currentShape.setFCReadFlag(true);
                        ChartReader chartReader = new ChartReader(document3, 0, chartIndex, context);
                        filled = null;
                        chartReader.setColors(colors);
                        chartReader.setOwner(this);
                        chartReader.read(XmlUtil.findChild(clientData, "WebChart"));
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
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
                String entryName = shapeNames.get(currentShape.getObjectID());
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
                        ShapeErrors.report(ex);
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
                        shape.registerObject(currentShape.getObjectID(), currentShape);
                    }
                    if (docType == 1) {
                        // Spreadsheet shapes join the grid's shape model only when a type is known
                        // and importMode is not 1. A non-zero controlId is mapped to the shape's
                        // column number, and the map is created on first use.
                        if (shapeType != -1 && importMode != 1) {
                            ((SSShapeObjectManager) grid.getShapeModel()).addShape(currentShape, false);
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
                            int column = ElementUtil.allocateIndex(document3, 49);
                            ElementUtil.putObject(document4, document3, 49, column, currentShape);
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
                        shape.registerObject(objectID, currentShape);
                        shape.registerName(id, currentShape);
                        shape.registerSpid(currentShape.getColumnNumber(),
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
            ShapeErrors.report(ex);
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
}
