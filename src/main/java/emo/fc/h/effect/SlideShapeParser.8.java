package emo.fc.h.effect;

import com.android.java.awt.Color;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.image.ImageKit;
import emo.commonkit.media.PGMedia;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.fc.html.HtmlUtils;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.h.animation.PptSlideImporter;
import emo.fc.h.animation.ShapeComposer;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.graphics.objects.SolidObject;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.pg.model.slide.BasicSlide;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.wp.model.WPDocument;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * Turns slide shape XML into SolidObject instances on a BasicSlide. init() must bind the
 * relationships and slide before any parsing. The per-slide lookup maps live until releaseCaches()
 * or reset().
 */
public class SlideShapeParser {
    public HashMap<Integer, Element> elementById;
    protected HashMap<Integer, Boolean> flagMap;
    private SolidObject currentObject;
    private String placeholderKey;
    private Vector<Element> fillStyles;
    private Vector<Element> bodyStyleNodes;
    private Vector<Element> bgFillStyleList;
    private Vector<Element> deferredElements;
    private boolean pendingFlag;
    private ShapeImporter importer;
    private boolean firstIndefinite;
    private String currentName;
    private IntList fillLib;
    private HashMap<String, ShapeObject> cacheByName;
    private IntList lineLib;
    public boolean hasTitle;
    public boolean hasBody;
    public boolean autoFit;
    public boolean hasDate;
    public boolean hasSlideNumber;
    public boolean hasHeader;
    public boolean hasFooter;
    public boolean hasDateTime;
    private IntList rowHeightList;
    protected HashMap<Integer, Relationships> imagesById;
    private EditDispatcher cellAttrManager;
    private Vector<BasicRange> ranges;
    private WorkBook workBook;
    private Sheet sheet;
    private DoorsSheet auxSheet;
    protected HashMap<Integer, SolidObject> objectsById;
    public Relationships relations;
    private BasicSlide slide;
    protected HashMap<Integer, Element> elementsByKey;

    /**
     * Per-shape transform state is kept in fields rather than locals. parsePicShape assigns them
     * only when an xfrm element is present, so a picture without xfrm takes on the flips and
     * rotation left by the previous call.
     */
    int rotation = 0;
    boolean horizontalFlip = false;
    boolean verticalFlip = false;
    boolean dirty = false;
    int depth = 1;
    int[] adjustValues = null;

    Node clickLink = null;
    Node hlinkHoverNode = null;
    private int placeholderType = -1;
    public HashMap<SolidObject, int[]> cellRanges = new HashMap<>();
    private DoorsSheet docModel;
    private WPDocument document;
    private ImportContext context;
    private PptSlideImporter masterMapProvider;
    private ShapeComposer styleLookup;
    private HashMap<String, SolidObject> shapesByName;
    public HashMap<SolidObject, SolidObject> groupParents;

    /**
     * Builds one picture shape from a pic node. It reads the geometry from spPr/xfrm, then the
     * image and its effects from blipFill, then the metadata from nvPicPr, then the theme style,
     * line and first fill. The object is created and added to the slide only when the blip
     * resolves to an image path, so every later step checks solidObj for null. The EMU geometry is
     * converted before shapeType 3 scaling.
     */
    private void parsePicShape(Node shapeNode, int shapeType, float[] coordScale) throws Exception {
        float x = 0, y = 0, width = 0, height = 0;

        Node spPrNode = HtmlUtils.findChildNode(shapeNode, "spPr");
        if (spPrNode != null) {
            Node xfrmNode = HtmlUtils.findChildNode(spPrNode, "xfrm");
            if (xfrmNode != null) {
                // An off child that is not an element cannot be cast below, so the whole picture
                // is dropped without creating a shape.
                if (HtmlUtils.findChildNode(xfrmNode, "off") != null
                        && HtmlUtils.findChildNode(xfrmNode, "off").getNodeType() != Node.ELEMENT_NODE) {
                    return;
                }

                Element offNode = (Element) HtmlUtils.findChildNode(xfrmNode, "off");
                if (offNode != null) {
                    // Offsets are in EMU. For example, x = 914400 gives 914400 / 12700 = 72 points
                    // before Units.pointScale is applied.
                    x = NumberUtil2.parseFloat(offNode.attributeValue("x"), 0);
                    y = NumberUtil2.parseFloat(offNode.attributeValue("y"), 0);

                    // EMU to points (12700 per point), then to the display scale
                    x = x * Units.pointScale / 12700;
                    y = y * Units.pointScale / 12700;
                }

                if (HtmlUtils.findChildNode(xfrmNode, "ext") != null &&
                        HtmlUtils.findChildNode(xfrmNode, "ext").getNodeType() != Node.ELEMENT_NODE) {
                    return;
                }

                Element extNode = (Element) HtmlUtils.findChildNode(xfrmNode, "ext");
                if (extNode != null) {
                    width = NumberUtil2.parseFloat(extNode.attributeValue("cx"), 0);
                    height = NumberUtil2.parseFloat(extNode.attributeValue("cy"), 0);

                    width = width * Units.pointScale / 12700;
                    height = height * Units.pointScale / 12700;
                }

                // For shapeType 3, coordScale must hold at least four factors, applied in the
                // order x, y, width, height. They multiply values that are already converted from
                // EMU.
                if (shapeType == 3) {
                    x *= coordScale[0];
                    y *= coordScale[1];
                    width *= coordScale[2];
                    height *= coordScale[3];
                }

                Element xfrm = (Element) xfrmNode;
                String temp = xfrm.attributeValue("flipH");
                horizontalFlip = NumberUtil2.parseInt(temp, 0) == 1;
                temp = xfrm.attributeValue("flipV");
                verticalFlip = NumberUtil2.parseInt(temp, 0) == 1;
                temp = xfrm.attributeValue("rot");
                // rot is in 60000ths of a degree, so 21600000 is a full turn. A missing rot counts
                // as 0.
                rotation = NumberUtil2.parseInt(temp, 0);

                // a single flip reverses the direction of the rotation
                if (horizontalFlip ^ verticalFlip) {
                    // Example: rot 5400000 (90°) with only flipH set becomes 16200000 (270°). When
                    // both flips are set, rot stays unchanged.
                    rotation = 21600000 - rotation;
                }
            }
        }

        Picture pictureShape = null;
        SolidObject solidObj = null;
        Node blipFillNode = HtmlUtils.findChildNode(shapeNode, "blipFill");
        if (blipFillNode != null) {
            Node blipNode = HtmlUtils.findChildNode(blipFillNode, "blip");
            if (blipNode != null && blipNode.getNodeType() == Node.ELEMENT_NODE) {
                Element blip = (Element) blipNode;
                String embedAttr = blip.attributeValue("embed");
                String linkAttr = blip.attributeValue("link");
                if (embedAttr != null || linkAttr != null) {
                    if (relations != null) {
                        String imagePath = null;
                        // When a blip carries both attributes, embed is used and link is ignored.
                        String relId = embedAttr != null ? embedAttr : linkAttr;
                        if (relId == linkAttr) {
                            String target = relations.getTargetById(relId);
                            imagePath = ImageKit.getFormatPath(target);
                            // The Java literal is the eight characters file: followed by three
                            // backslashes, so substring(8) removes exactly that prefix.
                            if (imagePath.startsWith("file:\\\\\\")) {
                                imagePath = imagePath.substring(8);
                            }
                        } else {
                            imagePath = PresetPatternMapper.resolveImagePath(context, relId, relations);
                        }

                        if (imagePath != null) {
                            solidObj = new SolidObject(docModel, 0, 75, null, null);
                            ShapeEditor editor = solidObj.getDataByPointer();
                            if (editor instanceof Picture) {
                                pictureShape = (Picture) editor;
                            }
                            pictureShape.setISheet(docModel);
                            pictureShape.setImagePath(imagePath);
                            // Default-shape attribute libraries are copied only when no
                            // placeholder attributes were inherited and the default shape actually
                            // has attributes.
                            if (!inheritPlaceHolderAttr(solidObj)) {
                                ShapeFactory mainShape = context.getDefaultShape();
                                if (mainShape.getAttrCount() > 0) {
                                    int fillAttLib = solidObj.getShareAttLib();
                                    int flag = solidObj.getFillAttRow();
                                    flag = FillPaintKit.setFlagInt(fillAttLib, flag, 0, false);
                                    solidObj.setFillAttLib(flag);
                                    int mainLib = mainShape.getLineAttLib();
                                    solidObj.setLineAttLib(mainLib);
                                    mainLib = FillPaintKit.setFlagInt(
                                            mainShape.getLineOtherLib(), solidObj.getFillAttRow(), solidObj.getLineOtherLib(), false);
                                    solidObj.setLineOtherLib(mainLib);
                                    mainLib = mainShape.getShadowAttLib();
                                    solidObj.setShadowAttLib(mainLib);
                                    mainLib = mainShape.getThreeDAttLib();
                                    solidObj.setThreeDAttLib(mainLib);
                                    mainLib = mainShape.getTextAttLib();
                                    solidObj.setTextAttLib(mainLib);
                                    mainLib = mainShape.getShareAttLib();
                                    solidObj.setShareAttLib(mainLib);
                                }
                            }
                            FcShapeLayout.applyDefaultStyle(solidObj);

                            solidObj.setFcNeedBool(true);
                            solidObj.setFirstPaint(true);
                            // The object joins the slide before its effects, crop, links, flips
                            // and bounds are set. Every later step changes this same instance.
                            slide.addObject(solidObj);
                        }
                    }
                }

                // bright and contrast are in 1/100000 units. For example, bright = 20000 gives 0.2
                // and setLum(1.2). Values beyond ±100000 fall outside [-1, 1] and are ignored.
                Node lumNode = HtmlUtils.findChildNode(blipNode, "lum");
                if (lumNode != null && lumNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element lum = (Element) lumNode;
                    String bright = lum.attributeValue("bright", true);
                    String contrast = lum.attributeValue("contrast", true);
                    int brightVal = NumberUtil2.parseInt(bright, 0);
                    int contrastVal = NumberUtil2.parseInt(contrast, 0);
                    float brightF = brightVal / 100000.0f;
                    float contrastF = contrastVal / 100000.0f;
                    if (pictureShape != null) {
                        if (brightF >= -1 && brightF <= 1) {
                            pictureShape.setLum(brightF + 1);
                        }

                        if (contrastF >= -1 && contrastF <= 1) {
                            pictureShape.setContrast(contrastF);
                        }
                    }
                }

                // The color parser is shared state: parse() has to run before getColor() reads the
                // result. Only clrTo is turned into the transparency color.
                Node clrchangeNode = HtmlUtils.findChildNode(blipNode, "clrChange");
                if (clrchangeNode != null) {
                    Element clrchangeEl = (Element) clrchangeNode;
                    Node clrfromNode = HtmlUtils.findChildNode(clrchangeEl, "clrFrom");
                    Node clrtoNode = HtmlUtils.findChildNode(clrchangeEl, "clrTo");
                    Element clrfrom = (Element) clrfromNode;
                    Element clrto = (Element) clrtoNode;
                    Color clr = null;
                    if (clrto != null) {
                        context.getColorParser().parse(clrto, null, -1);
                        clr = context.getColorParser().getColor();
                    }
                    if (clr != null && pictureShape != null)
                        pictureShape.setTransparencyColor(clr);
                }

                // Grayscale sets mode 1. The biLevel check below runs afterwards, so a bi-level
                // threshold of exactly "50000" overrides it with mode 2. Any other threshold
                // leaves the earlier mode in place.
                Node grayNode = HtmlUtils.findChildNode(blipNode, "grayScl");
                if (grayNode != null && pictureShape != null) {
                    pictureShape.setMode(1);
                }

                Node biLevelNode = HtmlUtils.findChildNode(blipNode, "biLevel");
                if (biLevelNode != null && biLevelNode.getNodeType() == Node.ELEMENT_NODE && pictureShape != null) {
                    Element biLvl = (Element) biLevelNode;
                    String attr = biLvl.attributeValue("thresh");
                    if (attr != null && "50000".equals(attr)) {
                        pictureShape.setMode(2);
                    }
                }
            }

            // Crop edges are in 1/1000 of a percent. For example, l = 25000 gives 25.0%. Each
            // pair, top/bottom and left/right, is applied together or not at all. A pair is
            // applied only when each edge is under 100 and their sum is under 100, so some of the
            // image always remains visible. Negative values pass these checks.
            Node srcRect = HtmlUtils.findChildNode(blipFillNode, "srcRect");

            if (srcRect != null && srcRect.getNodeType() == Node.ELEMENT_NODE && pictureShape != null) {
                Element srcEl = (Element) srcRect;
                String sl = srcEl.attributeValue("l");
                String st = srcEl.attributeValue("t");
                String sr = srcEl.attributeValue("r");
                String sb = srcEl.attributeValue("b");

                int tempInt = NumberUtil2.parseInt(sl, 0);
                float l = tempInt / 1000.0f;
                tempInt = NumberUtil2.parseInt(st, 0);
                float t = tempInt / 1000.0f;
                tempInt = NumberUtil2.parseInt(sr, 0);
                float r = tempInt / 1000.0f;
                tempInt = NumberUtil2.parseInt(sb, 0);
                float b = tempInt / 1000.0f;

                if (t != 0 || b != 0) {
                    if (t < 100 && b < 100 && t + b < 100) {
                        pictureShape.setCropTop(t);
                        pictureShape.setCropBottom(b);
                    }
                }
                if (l != 0 || r != 0) {
                    if (l < 100 && r < 100 && l + r < 100) {
                        pictureShape.setCropLeft(l);
                        pictureShape.setCropRight(r);
                    }
                }
            }
        }

        // This reads placeholderType before the nvPicPr block below updates it. The value here
        // therefore comes from earlier state, not from this picture's ph element.
        if (solidObj != null) {
            if (placeholderType == 1 || placeholderType == 2 || placeholderType == 3
                    || placeholderType == 4 || placeholderType == 5 || placeholderType == 10
                    || slide.getModelType() == 3) {
                solidObj.setIsMasterHolder(true);

                solidObj.setMasterAtt(ShapeAttributeUtils.getAdjustedAttrIndexes(context.getDefaultShape().getLineOtherLib()));
            }
        }

        Node nvPicPr = HtmlUtils.findChildNode(shapeNode, "nvPicPr");
        if (nvPicPr != null && solidObj != null) {
            Node cNvPr = HtmlUtils.findChildNode(nvPicPr, "cNvPr");
            if (cNvPr != null) {
                Element cNvPrEl = (Element) cNvPr;
                String descr = cNvPrEl.attributeValue("descr");
                if (descr != null && descr.length() > 0 && solidObj != null)
                    solidObj.setAlternativeText(descr);
                // The link nodes are stored in fields and overwritten for every picture that has a
                // cNvPr.
                clickLink = HtmlUtils.findChildNode(cNvPr, "hlinkClick");
                hlinkHoverNode = HtmlUtils.findChildNode(cNvPr, "hlinkHover");
                if (solidObj != null)
                    applyActionLinks(solidObj, clickLink, hlinkHoverNode);
                if (objectsById != null && solidObj != null) {
                    String id = cNvPrEl.attributeValue("id");
                    // A missing or unparsable id is stored under -1, so each such picture replaces
                    // the previous one in objectsById.
                    int objId = NumberUtil2.parseInt(id, -1);
                    objectsById.put(objId, solidObj);
                }
            }

            Node cNvPicPrNode = HtmlUtils.findChildNode(nvPicPr, "cNvPicPr");
            if (cNvPicPrNode != null && cNvPicPrNode.getNodeType() == Node.ELEMENT_NODE) {
                Node picLocksNode = HtmlUtils.findChildNode(cNvPicPrNode, "picLocks");
                if (picLocksNode != null && picLocksNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element picLocks = (Element) picLocksNode;
                    String ratio = picLocks.attributeValue("noChangeAspect");
                    // A missing noChangeAspect attribute gives lock ratio 0.
                    int lockRatio = NumberUtil2.parseInt(ratio, 0);
                    solidObj.setLockRatio(lockRatio);
                }
            }

            Node nvPrNode = HtmlUtils.findChildNode(nvPicPr, "nvPr");
            if (nvPrNode != null) {
                Node phNode = HtmlUtils.findChildNode(nvPrNode, "ph");
                if (phNode != null && phNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element ph = (Element) phNode;
                    // placeholderType changes only when a ph element exists. Without one,
                    // placeholderKey is cleared but the previous type is kept.
                    placeholderType = parsePlaceholderType(ph);
                } else if (placeholderKey != null) {
                    placeholderKey = null;
                }

                // videoFile is looked up only when there is no audioFile.
                Node nodeLink = HtmlUtils.findChildNode(nvPrNode, "audioFile");
                if (nodeLink == null) {
                    nodeLink = HtmlUtils.findChildNode(nvPrNode, "videoFile");
                }
                if (nodeLink != null) {
                    Element audioEl = (Element) nodeLink;
                    String linkAttr = audioEl.attributeValue("link");
                    if (linkAttr != null) {
                        String targetAttr = context.resolveMediaPath(relations,
                                linkAttr, null, 0);
                        if (CellAttrUtil.needsConversion(targetAttr)) {
                            targetAttr = context.convertPath(targetAttr);
                        }

                        // The resolved media replaces the picture data. The picture's image path
                        // is carried over to the PGMedia when the current data is a Picture.
                        if (targetAttr != null) {
                            PGMedia pgMedia = new PGMedia();
                            pgMedia.setMediaFileName(targetAttr, false);
                            ShapeEditor shapeEditor = solidObj.getDataByPointer();
                            if (shapeEditor != null && shapeEditor instanceof Picture) {
                                pgMedia.setImagePath(((Picture) shapeEditor).getImagePath());
                            }
                            solidObj.setDataByPointer(pgMedia);
                        } else {
                            String mTypeAttr = relations.getTypeById(linkAttr);
                            targetAttr = relations.getTargetById(linkAttr);
                            if ("External".equals(mTypeAttr) && targetAttr != null) {
                                if (targetAttr.startsWith("file:///") && targetAttr.length() > 9) {
                                    targetAttr = targetAttr.substring(8);
                                }
                                PGMedia pgMedia = new PGMedia();
                                pgMedia.setMediaFileName(targetAttr, false);
                                ShapeEditor shapeEditor = solidObj.getDataByPointer();
                                if (shapeEditor != null && shapeEditor instanceof Picture) {
                                    pgMedia.setImagePath(((Picture) shapeEditor).getImagePath());
                                }
                                solidObj.setDataByPointer(pgMedia);
                            }
                        }
                    }
                }
            }
        }

        Node styleNode = HtmlUtils.findChildNode(shapeNode, "style");

        // The theme style runs before the explicit ln and fill below, which are applied to the
        // same object afterwards.
        PresetPatternMapper.applyStyle(context, solidObj, (Element) styleNode, fillStyles, bodyStyleNodes, deferredElements);

        if (spPrNode != null && spPrNode.getNodeType() == Node.ELEMENT_NODE && solidObj != null) {

            Element lnNode = (Element) HtmlUtils.findChildNode(spPrNode, "ln");
            if (lnNode != null) {
                PresetPatternMapper.applyLine(lnNode, solidObj, context, null, -1);
            }

            Element elementSpPr = (Element) spPrNode;
            List<Node> fillNodes = elementSpPr.content();
            if (fillNodes != null) {
                Element fillNode;
                String name;
                Node node;
                for (int i = 0, size = fillNodes.size(); i < size; i++) {
                    node = fillNodes.get(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        name = node.getName();
                        // Only the first child whose name ends in "Fill" is parsed. The loop stops
                        // there, so any later fill elements are ignored.
                        if (name.endsWith("Fill")) {
                            fillNode = (Element) node;
                            int shareAttLib = solidObj.getShareAttLib();
                            int fillAttRow = solidObj.getFillAttRow();
                            int fillAttLib = solidObj.getFillAttLib();
                            fillAttLib = PresetPatternMapper.parseFill(
                                    shareAttLib, fillAttRow, fillAttLib, context, fillNode, relations, null,
                                    null, -1);
                            solidObj.setFillAttLib(fillAttLib);
                            break;
                        }
                    }
                }
            }
        }

        Node extLstNode = HtmlUtils.findChildNode(shapeNode, "extLst");

        if (solidObj != null) {
            if (horizontalFlip) {
                solidObj.setHorizontalFlip(true);
            }
            if (verticalFlip) {
                solidObj.setVerticalFlip(true);
            }
            // Converts to degrees. For example, 16200000 / 60000 = 270.
            solidObj.setRotateAngle(rotation / 60000f);

            if (placeholderType > 0) {
                // When a placeholder on model type 4 has no geometry, its bounds are copied from
                // the shape registered under placeholderKey. If no such shape is registered, the
                // zero bounds are kept.
                if (x == 0 && y == 0 && width == 0 && height == 0 && placeholderKey != null && slide.getModelType() == 4) {
                    ShapeObject shape2 = shapesByName.get(placeholderKey);
                    if (shape2 != null) {
                        x = shape2.getX();
                        y = shape2.getY();
                        width = shape2.getWidth();
                        height = shape2.getHeight();
                    }
                }
                // setStartEnd takes two corners, not a size. For example, x = 10 and width = 100
                // put the end at 110.
                solidObj.setStartEnd(x, y, x + width, y + height, true);
            } else {
                solidObj.setStartEnd(x, y, x + width, y + height, true);
            }
        }

        // shapeType 0 leaves currentObject as it was, even when a picture was created.
        if (shapeType != 0) {
            currentObject = solidObj;
        }
    }

    /**
     * Binds the relationships and slide for the next parse. The element, image, flag and line
     * lookups are emptied. objectsById and cellRanges are only created when null, so their
     * contents survive from slide to slide.
     */
    public void init(Relationships rels, BasicSlide model) {
        relations = rels;
        slide = model;
        if (objectsById == null) {
            objectsById = new HashMap<>();
        }
        if (elementsByKey == null) {
            elementsByKey = new HashMap<>();
        } else {
            elementsByKey.clear();
        }
        if (imagesById == null) {
            imagesById = new HashMap<>();
        } else {
            imagesById.clear();
        }
        if (elementById == null) {
            elementById = new HashMap<>();
        } else {
            elementById.clear();
        }
        if (cellRanges == null) {
            cellRanges = new HashMap<>();
        }
        pendingFlag = false;
        if (flagMap == null) {
            flagMap = new HashMap<>();
        } else {
            flagMap.clear();
        }
        firstIndefinite = false;
        if (lineLib == null) {
            lineLib = new IntList();
        } else {
            lineLib.clear();
        }
    }

    /**
     * Drops the style vectors and fillLib, and empties cellRanges. The lookup maps prepared by
     * init stay available.
     */
    public void releaseCaches() {
        if (cellRanges != null) {
            cellRanges.clear();
        }
        if (fillStyles != null) {
            fillStyles.clear();
            fillStyles = null;
        }

        if (bodyStyleNodes != null) {
            bodyStyleNodes.clear();
            bodyStyleNodes = null;
        }

        if (bgFillStyleList != null) {
            bgFillStyleList.clear();
            bgFillStyleList = null;
        }

        if (deferredElements != null) {
            deferredElements.clear();
            deferredElements = null;
        }
        if (fillLib != null) {
            fillLib.clear();
            fillLib = null;
        }
    }

    /**
     * Releases everything, including objectsById and the importer. The fields that init sets are
     * null afterwards, so init must run again before any parsing.
     */
    public void reset() {
        cellAttrManager = null;
        workBook = null;
        sheet = null;
        auxSheet = null;
        docModel = null;
        document = null;
        relations = null;
        slide = null;
        currentObject = null;
        placeholderKey = null;
        context = null;
        masterMapProvider = null;
        styleLookup = null;
        ranges = null;
        hasTitle = false;
        hasBody = false;
        autoFit = false;
        hasDate = false;
        hasSlideNumber = false;
        hasHeader = false;
        hasFooter = false;
        hasDateTime = false;
        currentName = null;

        if (objectsById != null) {
            objectsById.clear();
            objectsById = null;
        }

        if (cellRanges != null) {
            cellRanges.clear();
            cellRanges = null;
        }

        if (fillStyles != null) {
            fillStyles.clear();
            fillStyles = null;
        }
        if (bodyStyleNodes != null) {
            bodyStyleNodes.clear();
            bodyStyleNodes = null;
        }
        if (bgFillStyleList != null) {
            bgFillStyleList.clear();
            bgFillStyleList = null;
        }
        if (deferredElements != null) {
            deferredElements.clear();
            deferredElements = null;
        }
        if (elementsByKey != null) {
            elementsByKey.clear();
            elementsByKey = null;
        }
        if (elementById != null) {
            elementById.clear();
            elementById = null;
        }
        if (flagMap != null) {
            flagMap.clear();
            flagMap = null;
        }
        if (shapesByName != null) {
            shapesByName.clear();
            shapesByName = null;
        }
        if (groupParents != null) {
            groupParents.clear();
            groupParents = null;
        }
        // The importer is released before the reference is dropped.
        if (importer != null) {
            importer.release();
            importer = null;
        }
        if (cacheByName != null) {
            cacheByName.clear();
            cacheByName = null;
        }
        if (imagesById != null) {
            imagesById.clear();
            imagesById = null;
        }
        if (lineLib != null) {
            lineLib.clear();
            lineLib = null;
        }
        if (rowHeightList != null) {
            rowHeightList.clear();
            rowHeightList = null;
        }
    }

    /**
     * Returns the live map, which is null after reset().
     */
    public HashMap<Integer, Boolean> getFlagById() {
        return flagMap;
    }

    /**
     * Returns the live map, which is null after reset().
     */
    public HashMap<Integer, Element> getElementById() {
        return elementById;
    }

    /**
     * Returns elementsByKey as a live map, which is null after reset().
     */
    public HashMap<Integer, Element> getShapeElementById() {
        return elementsByKey;
    }

    /**
     * Sets the header, footer, date-time and slide-number flags from placeholder types. It only
     * sets flags to true, so flags from earlier slides stay set until reset(). Only direct sp
     * children of spTree are examined; shapes nested in groups are not visited.
     */
    public void scanPlaceholderFlags(Element slideElement) {
        if (slideElement == null) {
            return;
        }
        Element spTree = (Element) HtmlUtils.findChildNode(slideElement, "spTree");
        if (spTree == null) {
            return;
        }
        List<Node> content = spTree.content();
        if (content == null) {
            return;
        }
        int size = content.size();
        for (int i = 0; i < size; i++) {
            Element element = null;
            if (content.get(i) instanceof Element) {
                element = (Element) content.get(i);
            }

            if (element != null) {
                String eLocal = element.getName();

                // Elements without a name are skipped.
                if (!HtmlUtils.isNotEmpty(eLocal)) {
                    continue;
                }

                if (eLocal.equals("sp")) {
                    Element nvSpPr = (Element) HtmlUtils.findChildNode(element, "nvSpPr");
                    if (nvSpPr != null) {
                        Element nvPr = (Element) HtmlUtils.findChildNode(nvSpPr, "nvPr");
                        if (nvPr != null) {
                            Element ph = (Element) HtmlUtils.findChildNode(nvPr, "ph");
                            if (ph != null) {
                                String type = ph.attributeValue("type");
                                // A placeholder without a type attribute sets none of the flags,
                                // and unrecognized types are ignored.
                                if (!HtmlUtils.isNotEmpty(type)) {
                                    continue;
                                }

                                if (type.equals("sldNum")) {
                                    hasSlideNumber = true;
                                } else if (type.equals("hdr")) {
                                    hasHeader = true;
                                } else if (type.equals("ftr")) {
                                    hasFooter = true;
                                } else if (type.equals("dt")) {
                                    hasDateTime = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
