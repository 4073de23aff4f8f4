/*
 * Imports spreadsheet drawing parts into a sheet's shape model. This covers DrawingML anchors
 * holding shapes, groups, pictures, connectors, charts, ink, SmartArt and slicer fallbacks, plus
 * legacy VML drawings with their cell comments and the header/footer images. importDrawing walks
 * the anchors and hands each one to createSpShape, createGroup, createPicture or createConnector;
 * these use createShape for geometry and styling and applyAnchor for position. Each result is
 * added to the sheet's shape manager, or to the current chart's shape model while inChartSheet is
 * set. During parsing, objectsById and connectorLinks collect objects and connector endpoints, and
 * at the end of importDrawing they are resolved into connector target data in
 * importContext.shapeLayout. init (or the four-argument constructor) must run before importing,
 * because it sets the relationships, the part name and the copies of the theme style lists.
 */
package emo.fc.h.effect;

import com.cydetia.swing.text.AttributeSet;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ReferenceParser;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.image.ImageKit;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.CellReference;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.commonobj.chart.Chart;
import emo.doors.DoorsSheet;
import emo.fc.biff.CellRecordReader;
import emo.fc.html.HtmlUtils;
import emo.fc.html.TagRegistry;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.image.ThemeParser;
import emo.fc.chart.XlsxChartImporter;
import emo.fc.oox.xlsx.XLSXToSS;
import emo.frame.shape.ShapeReader;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeBounds;
import emo.frame.shape.ShapeFactory;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.Callout;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.line.Line;
import emo.graphics.wordart.WordArt;
import emo.interfaces.ss.SpreadsheetBook;
import emo.simpletext.model.ComposeElement;
import emo.ss.model.data.LinkRangeValue;
import emo.ss.pastelink.SSLinkObject;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

/**
 * One instance can serve several drawing parts in turn. init resets the per-part state,
 * clearCaches empties the id and connector maps between parts while keeping them allocated, and
 * release drops every reference held.
 */
public class SheetDrawingImporter{

    /**
     * 表单
     */
    private Sheet sheet;

    /**
     * Taken from sheet.getAuxSheet(). Every SolidObject, picture and chart record created here is
     * built against it, and the camera and comment code deletes or replaces cell objects in it by
     * data pointer.
     */
    private DoorsSheet auxSheet;

    /**
     * 当前对象
     */
    private SolidObject currentObject;

    /**
     * 关系
     */
    Relationships relations;
    /**
     * When true, new objects go into the current chart's shape model instead of the sheet's.
     * relSizeAnchor fractions are applied only in this state, and top-level graphicFrames are
     * skipped.
     */
    public boolean inChartSheet;

    /**
     * 当前的WPDocument
     */
    private WPDocument wpDocument;
    /**
     * The last ApplicationChart created from a chart graphicFrame. It is also the shape model that
     * receives objects while inChartSheet is true; if it is null then, those objects are not added
     * anywhere.
     */
    public ApplicationChart chart;
    /**
     * Drawing path reported by the last chart import. A non-null value at the end of an anchor
     * triggers a nested importDrawing of that part, and it is cleared before the recursion.
     */
    private String chartPath;

    /**
     * Clone of the theme's fill style list, made in init and passed first to applyStyleRefs.
     */
    private Vector<Element> pictureElements;
    
    /**
     * Clone of the theme's line style list, made in init and passed second to applyStyleRefs.
     */
    private Vector<Element> controlElements;
    /**
     * Clone of the theme's effect style list, made in init and passed third to applyStyleRefs.
     */
    private Vector<Element> objectElements;
    /**
     * VML comment shapes keyed "c<column>r<row>". readLegacyDrawing fills it from the VML part and
     * then looks up the same keys when it reads the comments part, so the VML pass must come
     * first.
     */
    private HashMap<String, SolidObject> commentObjects;

    private ImportContext importContext;

    private String partName;

    /**
     * SmartArt objects built by SmartArtBuilder, created on first use and exposed through
     * getPendingObjects.
     */
    private List<ShapeObject> pendingObjects;
    /**
     * Canvas placeholders for diagrams whose layout was skipped. It is appended in step with
     * diagramImporters, so index i of both lists refers to the same diagram.
     */
    private List<CanvasObject> canvasObjects;
    /**
     * Builders kept alive for the diagrams in canvasObjects; the builders of other diagrams are
     * released at once or kept only through their result.
     */
    private List<SmartArtBuilder> diagramImporters;

    /**
     * Sets only the sheet, its aux sheet and the context. Relations, part name, WPDocument and the
     * theme style copies stay unset until init is called.
     */
    public SheetDrawingImporter(Sheet s, ImportContext importContext){
        sheet = s;
        auxSheet = s.getAuxSheet();
        this.importContext = importContext;
    }

    /**
     * Created on first VML use and reinitialised with the current part name on later uses. Both
     * createVmlShape and readLegacyDrawing share it.
     */
    private ShapeImporter vmlImporter;

    /**
     * With a fresh instance wpDocument is still null, so init always builds a WPDocument here.
     */
    public SheetDrawingImporter(Sheet sheet, Relationships relations, ImportContext importContext, String partName){
        init(sheet, relations, importContext, partName);
    }

    /**
     * Walks pic, nvPicPr, cNvPicPr, extLst, ext and cameraTool one level at a time, using
     * findChildNode at each step. It returns true only when every level is present, and false as
     * soon as any one is missing.
     */
    private boolean isCameraPicture(Node twoCellAnchorNode){
        Node picNode = HtmlUtils.findChildNode(twoCellAnchorNode, "pic");
        if (picNode != null){
            Node nvPicPrNode = HtmlUtils.findChildNode(picNode, "nvPicPr");
            if (nvPicPrNode != null){
                Node cNvPicPrNode = HtmlUtils.findChildNode(nvPicPrNode, "cNvPicPr");
                if (cNvPicPrNode != null){
                    Node extLstNode = HtmlUtils.findChildNode(cNvPicPrNode, "extLst");
                    if (extLstNode != null){
                        Node extNode = HtmlUtils.findChildNode(extLstNode, "ext");
                        if (extNode != null){
                            Node cameraToolNode = HtmlUtils.findChildNode(extNode, "cameraTool");
                            return cameraToolNode != null;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Callers reach this only for presets classed as callouts with a non-null adjust array, so
     * adjs must hold at least two values. The gap comes from adjs[1] scaled by width over 21600
     * and is made positive; the distance comes from adjs[0] scaled by height. Example: width 100
     * and adjs[1] -10800 give gap 50; height 80 and adjs[0] 5400 give distance 20.
     */
    private void applyCalloutAdjust(int preset, SolidObject shapeObj, int[] adjs){
        Callout callout = (Callout)shapeObj.getShapeByPointer();
        float width = shapeObj.getWidth();
        float height = shapeObj.getHeight();
        callout.setGap(Math.abs(width * adjs[1] / 21600.0F));
        callout.setCalloutAngleType(0);
        callout.setDropType(3);
        callout.setDistance(height * adjs[0] / 21600.0F);
    }

    /**
     * Copies rotation and both flips from the owning object into the connector before any layout.
     * Inside a group (depth 3) the bounds are final, so the geometry is laid out at once.
     * Otherwise the adjust values are stored under the object id for the later pass that the
     * layoutConnector note describes. The stored array is null when the prstGeom had no avLst.
     */
    private void applyConnectorAdjust(int preset, SolidObject shapeObj, int[] adjs, int depth){
        Connector connector = (Connector)shapeObj.getShapeByPointer();
        connector.setIsReadMS(true);
        connector.setRotation(shapeObj.getRotateAngle());
        connector.setHorizonFlip(shapeObj.isHorizontalFlip());
        connector.setVerticalFlip(shapeObj.isVerticalFlip());
        if (depth == 3){
            layoutConnector(connector, shapeObj, preset, adjs);
        } else {
            // The map is created on first use. A second connector with the same object id replaces
            // the earlier entry.
            FcShapeLayout fcShapeLayout = importContext.shapeLayout;
            if (fcShapeLayout.connectorData == null){
                fcShapeLayout.connectorData = new HashMap<>();
            }
            importContext.shapeLayout.connectorData.put(shapeObj.getObjectID(), adjs);
        }
    }

    /**
     * The connector's geometry from the object's bounds: at once inside a group (depth 3), and for
     * the others once the whole book is read (WorkbookFixup).
     */
    public static void layoutConnector(Connector connector, SolidObject shapeObj, int preset, int[] adjs){
            float startX = shapeObj.getX();
            float startY = shapeObj.getY();
            float endX = shapeObj.getX2();
            float endY = shapeObj.getY2();
            float height = shapeObj.getHeight();
            float width = shapeObj.getWidth();
            float scale = Units.pointScale;
            // The default nudge is 5% of Units.pointScale. The vertical case replaces it with 5%
            // of the height when the height is under one scale unit. Example with scale 1: a
            // vertical connector of height 10 keeps offset 0.05; one of height 0.4 gets 0.02 added
            // to endX.
            float offset = scale * 0.05F;

            // a zero-length side gets a small extent so the connector stays drawable
            if (startX == endX){
                if (height < scale){
                    offset = height * 0.05F;
                }
                endX += offset;
            }

            // A horizontal connector is nudged by 5% of its width when that is under one scale
            // unit, otherwise by offset. offset may already have been shrunk by the vertical case
            // when both sides are zero.
            if (startY == endY){
                endY += width < scale ? width * 0.05F : offset;
            }

            // The end points must hold the nudged values before the morph runs, because
            // applyConnectorMorph receives the same coordinates. changePoint is given the owning
            // object only after the path is shaped.
            connector.setStartPoint(startX, startY);
            connector.setEndPoint(endX, endY);
            FcShapeLayout.applyConnectorMorph(connector, preset, adjs, startX, startY, endX, endY);
            connector.changePoint(shapeObj);
    }

    /**
     * Reads the connector's id, name, description and title from nvCxnSpPr/cNvPr and builds its
     * geometry through createShape. It then registers it in objectsById and records in
     * connectorLinks which shapes and connection sites its ends attach to. Those links are
     * resolved against objectsById only after the whole drawing has been read in importDrawing, so
     * targets declared later in the part are still found.
     */
    private SolidObject createConnector(Element el, int depth, Object[] inheritedStyle, float[] extParams){
        SolidObject shapeObj = null;
        Element nvCxnSpPrEl = (Element)HtmlUtils.findChildNode(el, "nvCxnSpPr");
        if (nvCxnSpPrEl != null){
            Element cNvPrEl = (Element)HtmlUtils.findChildNode(nvCxnSpPrEl, "cNvPr");
            if (cNvPrEl != null){
                // An id that is missing or does not parse becomes -1. It is still used as the
                // objectsById key below, so several id-less objects overwrite one another there.
                int shapeId = NumberUtil2.parseInt(cNvPrEl.attributeValue("id"), -1);
                String shapeName = cNvPrEl.attributeValue("name");
                String description = cNvPrEl.attributeValue("descr");
                String title = cNvPrEl.attributeValue("title");
                Element spPrEl = (Element)HtmlUtils.findChildNode(el, "spPr");
                if (spPrEl != null){
                    Element styleEl = (Element)HtmlUtils.findChildNode(el, "style");
                    shapeObj = createShape(spPrEl, null, description, depth, shapeId, inheritedStyle, styleEl, extParams);
                }
                if (shapeObj != null){
                    if (shapeName != null){
                        shapeObj.setIsDefaultName(false);
                        shapeObj.setName(shapeName);
                    }
                    if (HtmlUtils.isNotEmpty(title)){
                        shapeObj.setAlternativeTextTitle(title);
                    }
                    if (HtmlUtils.isNotEmpty(description)){
                        shapeObj.setAlternativeText(description);
                    }
                    // Connectors are registered like other shapes, so a connector can itself be
                    // found by id.
                    objectsById.put(shapeId, shapeObj);
                    Element hlinkClickEl = (Element)HtmlUtils.findChildNode(cNvPrEl, "hlinkClick");
                    if (hlinkClickEl != null){
                        HyperLink hyperLink = PresetPatternMapper.createHyperLink(27, hlinkClickEl, relations, auxSheet);
                        if (hyperLink != null){
                            shapeObj.setHyperLinkByPointer(hyperLink);
                        }
                    }
                }
            }
            // Missing stCxn or endCxn elements leave that end unattached, as shape id -1 with site
            // 0. An element that is present but has an unparsable id or idx yields -1 for that
            // value.
            Element cNvCxnSpPrEl = (Element)HtmlUtils.findChildNode(nvCxnSpPrEl, "cNvCxnSpPr");
            if (cNvCxnSpPrEl != null){
                Element stCxnEl = (Element)HtmlUtils.findChildNode(cNvCxnSpPrEl, "stCxn");
                int startShapeId;
                int startPointId;
                if (stCxnEl != null){
                    startShapeId = NumberUtil2.parseInt(stCxnEl.attributeValue("id"), -1);
                    startPointId = NumberUtil2.parseInt(stCxnEl.attributeValue("idx"), -1);
                } else {
                    startShapeId = -1;
                    startPointId = 0;
                }

                int endShapeId;
                int endPointId;
                Element endCxnEl = (Element)HtmlUtils.findChildNode(cNvCxnSpPrEl, "endCxn");
                if (endCxnEl != null){
                    endShapeId = NumberUtil2.parseInt(endCxnEl.attributeValue("id"), -1);
                    endPointId = NumberUtil2.parseInt(endCxnEl.attributeValue("idx"), -1);
                } else {
                    endShapeId = -1;
                    endPointId = 0;
                }
                // The array order is start shape, start site, end shape, end site. A connector
                // whose creation failed is not recorded.
                if (shapeObj != null){
                    connectorLinks.put(shapeObj, new int[] { startShapeId, startPointId, endShapeId, endPointId });
                }
            }
        }
        return shapeObj;
    }

    /**
     * Finds in the converter's VML tree the shape whose id/spid suffix index equals that of
     * presetElement's spid, using TagRegistry.parseIndexSuffix. The match is parsed with
     * vmlImporter, removed from the VML root, and the root is stored back, so the same VML shape
     * cannot be imported twice. The method returns null when there is no element, no VML element
     * root, no children or no match.
     */
    private SolidObject createVmlShape(Element presetElement, boolean isGroup, XLSXToSS xlsxToSS){
        if (presetElement == null){
            return null;
        }
        Node vmlNode = xlsxToSS.getVmlNode();
        if (vmlNode == null || vmlNode.getNodeType() != 1){
            return null;
        }
        Element rootEl = (Element)vmlNode;
        int idx = 0;
        List<Node> children = rootEl.content(false);
        if (children == null){
            return null;
        }

        String presetSpid = presetElement.attributeValue("spid");
        int presetIdValue = TagRegistry.parseIndexSuffix(null, presetSpid);

        // On first creation the importer also gets the XLSX converter and the indexed fill
        // colours. Later calls only reset the part name, sheet and resolver, so the converter and
        // colours from the first call stay in place.
        if (vmlImporter == null){
            vmlImporter = new ShapeImporter(partName, importContext);
            vmlImporter.setSheet(sheet);
            vmlImporter.setXlsxConverter(xlsxToSS);
            vmlImporter.setResolver(importContext.getRelationships(partName));
            vmlImporter.setFillColors(importContext.getColorResolver().getIndexedColors());
        } else {
            vmlImporter.initialize(partName);
            vmlImporter.setSheet(sheet);
            vmlImporter.setResolver(importContext.getRelationships(partName));
        }

        int count = children.size();
        for (int i = idx; i < count; ++i) {
            Node child = children.get(i);
            String nodeName = child.getName();
            // Only shape tags other than SHAPETYPE are candidates; TagRegistry.isShapeTag decides
            // what counts as a shape tag.
            if (TagRegistry.isShapeTag(nodeName, true) &&
                    !"SHAPETYPE".equalsIgnoreCase(nodeName)){
                Element childEl = (Element)child;
                String childId = childEl.attributeValue("id");
                String childSpid = childEl.attributeValue("spid");
                int childIdValue = TagRegistry.parseIndexSuffix(childId, childSpid);
                if (childIdValue == presetIdValue){
                    ShapeObject shapeObject = vmlImporter.parseObject(childEl, 27, isGroup);
                    // Removing the child while iterating is harmless here because the method
                    // returns at once.
                    rootEl.remove(child);
                    xlsxToSS.setVmlNode(rootEl);
                    return (SolidObject)shapeObject;
                }
            }
        }
        return null;
    }

    /**
     * Maps each connector object to {start shape id, start site, end shape id, end site} as read
     * from cNvCxnSpPr. It is public, and clearCaches empties it between parts.
     */
    public HashMap<SolidObject, int[]> connectorLinks = new HashMap<>();
    /**
     * Maps cNvPr ids to the objects built here, including shapes, connectors, pictures with a
     * valid id, groups with a valid id and VML shapes. importDrawing uses it to turn connector
     * targets into column numbers.
     */
    private HashMap<Integer, SolidObject> objectsById = new HashMap<>();

    public HashMap<Integer, SolidObject> getObjectsById(){
        return this.objectsById;
    }

    /**
     * Builds a picture object from a pic element. First blipFill gives the image path, the object
     * is created and added to the shape model, and its Picture data gets the path. Then nvPicPr
     * supplies id, name, hyperlink, hidden flag, aspect lock and, for camera pictures, a live link
     * to a cell range. spPr is then applied through createShape on this same object, and the blip
     * fill details are read last. The object is created only when blipFill/blip exists; nvPicPr
     * and later steps expect it to be there.
     */
    private SolidObject createPicture(Element el, int depth, Object[] inheritedStyle, float[] extParams, XLSXToSS xlsxToSS){
        Picture picture = null;
        String description = null;
        String title = null;
        int shapeId = -1;
        Element blipFillEl = (Element)HtmlUtils.findChildNode(el, "blipFill");
        SolidObject shapeObj = null;
        if (blipFillEl != null){
            Node blipNode = HtmlUtils.findChildNode(blipFillEl, "blip");
            if (blipNode != null && blipNode.getNodeType() == 1){
                Element blipEl = (Element)blipNode;
                String embedId = blipEl.attributeValue("embed");
                String linkId = blipEl.attributeValue("link");
                String targetPath = null;
                // The embed id is preferred, and when it is absent the link id takes its place.
                if (embedId != null || linkId != null){
                    if (embedId == null){
                        embedId = linkId;
                    }
                    // This branch is taken when only a link id was given, since embedId was just
                    // set to linkId. The relationship target is normalised by ImageKit, and a
                    // leading "file:" plus three backslashes (8 characters) is stripped to leave a
                    // plain local path.
                    if (embedId == linkId){
                        targetPath = ImageKit.getFormatPath(relations.getTargetById(embedId));
                        if (targetPath.startsWith("file:\\\\\\")){
                            targetPath = targetPath.substring(8);
                        }
                    } else {
                        // An embedded target is kept only when it starts with "/xl/", and then
                        // loses its leading slash. Example: "/xl/media/image1.png" becomes
                        // "xl/media/image1.png". Any other target is discarded so that
                        // resolveValue below resolves the id instead.
                        if (relations != null && relations.getTargetById(embedId) != null){
                            targetPath = relations.getTargetById(embedId);
                            if (targetPath != null && targetPath.startsWith("/xl/")){
                                targetPath = targetPath.substring(targetPath.indexOf("/") + 1);
                            } else {
                                targetPath = null;
                            }
                        }
                        if (targetPath == null){
                            targetPath = PresetPatternMapper.resolveValue(importContext, embedId, relations);
                        }
                    }
                }
                // When the shape factory holds styles, the object takes its line, shadow, 3D, text
                // and shared attribute libraries from the factory. The fill is first reset through
                // setFillOn. createShape repeats the same sequence for preset shapes.
                shapeObj = new SolidObject(this.auxSheet, 0, 75, null, null);
                ShapeFactory shapeFactory = importContext.getShapeFactory();
                if (shapeFactory.getStyleCount() > 0){
                    shapeObj.setFillAttLib(FillPaintKit.setFillOn(shapeObj.getShareAttLib(), shapeObj.getFillAttRow(), 0, false));
                    shapeObj.setLineAttLib(shapeFactory.getLineAttLib());
                    shapeObj.setLineOtherLib(FillPaintKit.setFillOn(shapeObj.getShareAttLib(), shapeObj.getFillAttRow(), shapeObj.getLineOtherLib(), false));
                    shapeObj.setShadowAttLib(shapeFactory.getShadowAttLib());
                    shapeObj.setThreeDAttLib(shapeFactory.getThreeDAttLib());
                    shapeObj.setTextAttLib(shapeFactory.getTextAttLib());
                    shapeObj.setShareAttLib(shapeFactory.getShareAttLib());
                }
                // The object must already be in the shape model before its data pointer is read
                // and before the camera branch deletes its cell object.
                FcShapeLayout.applyDefaultStyle(shapeObj);
                shapeObj.setFcNeedBool(true);
                shapeObj.setFirstPaint(true);
                if (inChartSheet){
                    if (chart != null){
                        chart.getShapeModel().addObjectWithUndo(shapeObj, false);
                    }
                } else {
                    ((SSShapeObjectManager)sheet.getShapeModel()).addObjectWithEdit(shapeObj, false);
                }

                Object data = shapeObj.getDataByPointer();
                if (data instanceof Picture){
                    picture = (Picture)data;
                } else {
                    picture = null;
                }
                picture.setISheet(auxSheet);
                // Paths ending in "pict" are not given to the Picture; its error display is turned
                // off instead, so no image path is set.
                if (targetPath != null && targetPath.endsWith("pict")){
                    picture.setDisplayError(false);
                } else {
                    picture.setImagePath(targetPath);
                }
                List<Node> blipChildren = blipEl.content();
                if (blipChildren != null){
                    int childCount = blipChildren.size();
                    for (int i = 0; i < childCount; ++i) {
                        Node child = blipChildren.get(i);
                        if (child.getNodeType() == 1){
                            child.getName();
                        }
                    }
                }
            }
        }
        Element nvPicPrEl = (Element)HtmlUtils.findChildNode(el, "nvPicPr");
        if (nvPicPrEl != null){
            Element cNvPrEl = (Element)HtmlUtils.findChildNode(nvPicPrEl, "cNvPr");
            if (cNvPrEl != null){
                shapeId = NumberUtil2.parseInt(cNvPrEl.attributeValue("id"), -1);
                String shapeName = cNvPrEl.attributeValue("name");
                description = cNvPrEl.attributeValue("descr");
                title = cNvPrEl.attributeValue("title");
                // Only a parsed id is stored and registered. A picture without a valid id keeps
                // its default id and cannot be a connector target.
                if (shapeId != -1){
                    shapeObj.setObjectID(shapeId);
                    this.objectsById.put(shapeId, shapeObj);
                }
                if (shapeName != null){
                    shapeObj.setIsDefaultName(false);
                    shapeObj.setName(shapeName);
                }
                if (shapeObj != null){
                    Element hlinkClickEl = (Element)HtmlUtils.findChildNode(cNvPrEl, "hlinkClick");
                    if (hlinkClickEl != null){
                        HyperLink hyperLink = PresetPatternMapper.createHyperLink(27, hlinkClickEl, relations, auxSheet);
                        if (hyperLink != null){
                            shapeObj.setHyperLinkByPointer(hyperLink);
                        }
                    }
                    // Only the exact value "1" hides the object.
                    String hidden = cNvPrEl.attributeValue("hidden");
                    if ("1".equals(hidden)){
                        shapeObj.setHide(1);
                    }
                }
            }
            Element cNvPicPrEl = (Element)HtmlUtils.findChildNode(nvPicPrEl, "cNvPicPr");
            if (cNvPicPrEl != null){
                Element picLocksEl = (Element)HtmlUtils.findChildNode(cNvPicPrEl, "picLocks");
                if (picLocksEl != null){
                    String noChangeAspectValue = picLocksEl.attributeValue("noChangeAspect");
                    // Any non-zero noChangeAspect locks the aspect ratio; a missing or unparsable
                    // value counts as 0.
                    if (NumberUtil2.parseInt(noChangeAspectValue, 0) != 0){
                        shapeObj.setLockRatio(1);
                    }
                }
                Element extLstEl = cNvPicPrEl.element("extLst");
                if (extLstEl != null){
                    Element extEl = extLstEl.element("ext");
                    if (extEl != null){
                        String uri = extEl.attributeValue("uri");
                        // The camera tool is looked for only under the first ext, and only when
                        // that ext carries this exact extension URI.
                        if ("{84589F7E-364E-4C9E-8A38-B11213B215E9}".equals(uri)){
                            Element cameraToolEl = extEl.element("cameraTool");
                            if (cameraToolEl != null){
                                String cellRange = cameraToolEl.attributeValue("cellRange");
                                // The converter turns the cellRange text into a CellReference for
                                // this sheet. A null result leaves the picture as an ordinary
                                // image.
                                CellReference cellAddress = xlsxToSS.getCameraAddress(cellRange, sheet);
                                if (cellAddress != null){
                                    int firstRow = cellAddress.startRow;
                                    int firstCol = cellAddress.startCol;
                                    int lastRow = cellAddress.endRow;
                                    int lastCol = cellAddress.endCol;
                                    // A reference without an end row or column returns it as
                                    // negative, so the range collapses to the start cell and
                                    // covers a single cell.
                                    if (lastRow < 0){
                                        lastRow = firstRow;
                                    }
                                    if (lastCol < 0){
                                        lastCol = firstCol;
                                    }
                                    SpreadsheetBook wb = sheet.getParent().getSpreadsheetBook();
                                    int sheetIndex = sheet.getID();
                                    // An empty sheet name in the reference means the picture's own
                                    // sheet; otherwise the book looks the id up by name.
                                    int targetSheetIndex = cellAddress.sheetName.length() > 0 ? wb.getSheetID(cellAddress.sheetName) : sheetIndex;
                                    // The picture's existing cell object is deleted before the
                                    // data is replaced. Negative values and Integer.MAX_VALUE mean
                                    // the object has no stored slot.
                                    int cellObjIndex = shapeObj.getDataPointer();
                                    if (cellObjIndex >= 0 && cellObjIndex != Integer.MAX_VALUE){
                                        auxSheet.delCellObject(48, cellObjIndex);
                                    }
                                    String bookName = wb.getBookName();
                                    // Both the link object and the range value get the same book,
                                    // sheet and bounds. The link type and the object type are both
                                    // set to 9, turning the picture into a camera object bound to
                                    // the range.
                                    SSLinkObject ssLinkObject = new SSLinkObject(bookName, targetSheetIndex, firstRow, firstCol, lastRow, lastCol);
                                    ssLinkObject.setLinkType(9);
                                    LinkRangeValue linkRangeValue = new LinkRangeValue(bookName, targetSheetIndex, firstRow, firstCol, lastRow, lastCol);
                                    linkRangeValue.setSSLinkObj(ssLinkObject);
                                    linkRangeValue.setIsCamera(true);
                                    shapeObj.setDataByPointer(linkRangeValue);
                                    shapeObj.setObjectType(9);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Because the parent element is pic, createShape skips creating a preset shape and styles
        // and positions this object. Its return value is ignored here.
        Element spPrEl = (Element)HtmlUtils.findChildNode(el, "spPr");
        if (spPrEl != null){
            Element styleEl = (Element)HtmlUtils.findChildNode(el, "style");
            createShape(spPrEl, shapeObj, description, depth, shapeId, inheritedStyle, styleEl, extParams);
        }

        // The blip fill is read only after createShape has styled the object. It applies only when
        // the data pointer held a Picture.
        if (picture != null){
            FillEffectParser shapeWriter = importContext.getFillReader();
            shapeWriter.readBlipFill(blipFillEl, relations, picture);
        }
        // Alternative text and title are set only when non-empty.
        if (description != null && description.length() > 0){
            shapeObj.setAlternativeText(description);
        }
        if (title != null && title.length() > 0){
            shapeObj.setAlternativeTextTitle(title);
        }
        return shapeObj;
    }

    /**
     * Positions an object from one of five anchor forms, chosen by the element's name: xfrm,
     * twoCellAnchor, oneCellAnchor, absoluteAnchor or relSizeAnchor. DrawingML lengths are in EMUs
     * (12700 per point), so each value is divided by 12700 and multiplied by Units.pointScale.
     * When shapeBounds is given, the boxes read here are also copied into it for group layout.
     * Nothing happens for a null object or element.
     */
    private void applyAnchor(Node xfrmElement, SolidObject shapeObj, ShapeBounds shapeBounds, int depth, float[] extParams){
        if (shapeObj == null || xfrmElement == null){
            return;
        }
        // The read flag is set before the node-type check, so it is set even when the node is not
        // an element.
        shapeObj.setFCReadFlag(true);
        if (xfrmElement.getNodeType() != 1){
            return;
        }
        IntList anchorData = new IntList();
        float x;
        float y;
        float width;
        float height;
        if (xfrmElement.getName().equalsIgnoreCase("xfrm")){
            Element xfrmEl = (Element)xfrmElement;
            int flipH = NumberUtil2.parseInt(xfrmEl.attributeValue("flipH"), 0);
            boolean isFlippedH = flipH == 1;
            int flipV = NumberUtil2.parseInt(xfrmEl.attributeValue("flipV"), 0);
            boolean isFlippedV = flipV == 1;
            // Depth parity chooses the coordinate system. Odd depths are top-level shapes (1) and
            // group children (3): they take flips directly and are placed from off/ext. Even
            // depths are top-level groups (2) and nested groups (4): they are placed from
            // chOff/chExt and record both boxes in shapeBounds.
            int isFlipped = depth % 2;
            if (isFlipped != 0){
                if (isFlippedH){
                    shapeObj.setHorizontalFlip(true);
                }
                if (isFlippedV){
                    shapeObj.setVerticalFlip(true);
                }
            }
            // DrawingML rotation is in 60000ths of a degree. With exactly one flip the angle is
            // mirrored against a full turn. Example: rot 5400000 with flipH only gives (21600000 −
            // 5400000) / 60000 = 270.
            int rot = NumberUtil2.parseInt(xfrmEl.attributeValue("rot"), 0);
            float rotateAngle;
            if (isFlippedH ^ isFlippedV){
                rotateAngle = (21600000 - rot) / 60000.0F;
            } else {
                rotateAngle = rot / 60000.0F;
            }
            shapeObj.setRotateAngle(rotateAngle);
            // Missing off or ext elements leave the position or size at 0, and unparsable
            // attributes parse to 0. Example: x 127000 becomes 10 points times pointScale.
            Element offEl = (Element)HtmlUtils.findChildNode(xfrmElement, "off");
            if (offEl != null){
                String offXValue = offEl.attributeValue("x");
                x = (NumberUtil2.parseInt(offXValue, 0) / 12700F) * Units.pointScale;
                String offYValue = offEl.attributeValue("y");
                y = (NumberUtil2.parseInt(offYValue, 0) / 12700F) * Units.pointScale;
            } else {
                x = 0.0F;
                y = 0.0F;
            }
            Element extEl = (Element)HtmlUtils.findChildNode(xfrmElement, "ext");
            if (extEl != null){
                String cxValue = extEl.attributeValue("cx");
                width = (NumberUtil2.parseInt(cxValue, 0) / 12700F) * Units.pointScale;
                String cyValue = extEl.attributeValue("cy");
                height = (NumberUtil2.parseInt(cyValue, 0) / 12700F) * Units.pointScale;
            } else {
                width = 0.0F;
                height = 0.0F;
            }

            // For odd depths outside chart sheets, the start cell is reset to row 0 and column 0
            // before the absolute start and end are set. Objects of type 21 keep their current
            // start and end.
            if (isFlipped != 0){
                if (!inChartSheet){
                    shapeObj.setStartRow(0);
                    shapeObj.setStartColumn(0);
                }
                if (shapeObj.getObjectType() != 21){
                    shapeObj.setStartEnd(x, y, x + width, y + height, true);
                }
            } else {
                float chOffX;
                float chOffY;
                float chExtX;
                float chExtY;
                float x2;
                float y2;
                // A group's child extents come from chOff/chExt, with missing elements read as
                // zero. The object's start and end span that child box.
                Element chOffEl = (Element)HtmlUtils.findChildNode(xfrmElement, "chOff");
                if (chOffEl != null){
                    String chOffXValue = chOffEl.attributeValue("x");
                    chOffX = (NumberUtil2.parseInt(chOffXValue, 0) / 12700F) * Units.pointScale;
                    String chOffYValue = chOffEl.attributeValue("y");
                    chOffY = (NumberUtil2.parseInt(chOffYValue, 0) / 12700F) * Units.pointScale;
                } else {
                    chOffX = 0.0F;
                    chOffY = 0.0F;
                }
                Element chExtEl = (Element)HtmlUtils.findChildNode(xfrmElement, "chExt");
                if (chExtEl != null){
                    String chExtXValue = chExtEl.attributeValue("cx");
                    chExtX = (NumberUtil2.parseInt(chExtXValue, 0) / 12700F) * Units.pointScale;
                    String chExtYValue = chExtEl.attributeValue("cy");
                    chExtY = (NumberUtil2.parseInt(chExtYValue, 0) / 12700F) * Units.pointScale;
                } else {
                    chExtX = 0.0F;
                    chExtY = 0.0F;
                }
                x2 = chOffX + chExtX;
                y2 = chOffY + chExtY;
                shapeObj.setStartEnd(chOffX, chOffY, x2, y2, true);
                // Only nested groups (depth 4) also receive their outer off/ext box as bounds and
                // have their flips applied as a geometric flip. Top-level groups take their flips
                // in createGroup instead.
                if (depth == 4){
                    shapeObj.setBounds(x, y, width, height);
                }
                if ((isFlippedH || isFlippedV) && depth == 4){
                    RotateOrFlipSupport.flipShape(shapeObj, isFlippedH, isFlippedV);
                }

                // Both boxes, the flips and the rotation are stored so that children can later be
                // mapped from the group's child space to its outer box.
                if (shapeBounds != null){
                    shapeBounds.flipH = isFlippedH;
                    shapeBounds.flipV = isFlippedV;
                    shapeBounds.rotation = rotateAngle;
                    shapeBounds.childStartX = chOffX;
                    shapeBounds.childEndX = x2;
                    shapeBounds.childStartY = chOffY;
                    shapeBounds.childEndY = y2;
                    shapeBounds.startX = x;
                    shapeBounds.endX = x + width;
                    shapeBounds.startY = y;
                    shapeBounds.endY = y + height;
                }
            }
        } else if (xfrmElement.getName().equalsIgnoreCase("twoCellAnchor")){
            // Each from/to value defaults to 0 when its element is missing and becomes -1 when its
            // text does not parse.
            int fromRow;
            int fromRowOffset;
            Element fromEl = (Element)HtmlUtils.findChildNode(xfrmElement, "from");
            int fromCol;
            int fromColOffset;
            if (fromEl != null){
                Element colEl = (Element)HtmlUtils.findChildNode(fromEl, "col");
                if (colEl != null){
                    fromCol = NumberUtil2.parseInt(colEl.getText(), -1);
                } else {
                    fromCol = 0;
                }
                Element colOffEl = (Element)HtmlUtils.findChildNode(fromEl, "colOff");
                if (colOffEl != null){
                    fromColOffset = NumberUtil2.parseInt(colOffEl.getText(), -1);
                } else {
                    fromColOffset = 0;
                }
                Element rowEl = (Element)HtmlUtils.findChildNode(fromEl, "row");
                if (rowEl != null){
                    fromRow = NumberUtil2.parseInt(rowEl.getText(), -1);
                } else {
                    fromRow = 0;
                }
                Element rowOffEl = (Element)HtmlUtils.findChildNode(fromEl, "rowOff");
                if (rowOffEl != null){
                    fromRowOffset = NumberUtil2.parseInt(rowOffEl.getText(), -1);
                } else {
                    fromRowOffset = 0;
                }
            } else {
                fromRowOffset = 0;
                fromRow = 0;
                fromCol = 0;
                fromColOffset = 0;
            }

            Element toEl = (Element)HtmlUtils.findChildNode(xfrmElement, "to");
            int toCol;
            int toColOffset;
            int toRow;
            int toRowOffset;
            if (toEl != null){
                Element colEl = (Element)HtmlUtils.findChildNode(toEl, "col");
                if (colEl != null){
                    toCol = NumberUtil2.parseInt(colEl.getText(), -1);
                } else {
                    toCol = 0;
                }
                Element colOffEl = (Element)HtmlUtils.findChildNode(toEl, "colOff");
                if (colOffEl != null){
                    toColOffset = NumberUtil2.parseInt(colOffEl.getText(), -1);
                } else {
                    toColOffset = 0;
                }
                Element rowEl = (Element)HtmlUtils.findChildNode(toEl, "row");
                if (rowEl != null){
                    toRow = NumberUtil2.parseInt(rowEl.getText(), -1);
                } else {
                    toRow = 0;
                }
                Element rowOffEl = (Element)HtmlUtils.findChildNode(toEl, "rowOff");
                if (rowOffEl != null){
                    toRowOffset = NumberUtil2.parseInt(rowOffEl.getText(), -1);
                } else {
                    toRowOffset = 0;
                }
            } else {
                toCol = 0;
                toColOffset = 0;
                toRow = 0;
                toRowOffset = 0;
            }

            // Only top-level objects and top-level groups (depth below 3) are placed by cell.
            // Group members keep the positions their xfrm gave.
            if (depth < 3){
                // Within a single column or row, an end offset smaller than the start offset is
                // raised to the start offset, so the extent becomes zero instead of negative.
                // Example: column 3 from offset 50800 to offset 25400 ends at 50800.
                if (fromCol == toCol && toColOffset < fromColOffset){
                    toColOffset = fromColOffset;
                }
                if (fromRow == toRow && toRowOffset < fromRowOffset){
                    toRowOffset = fromRowOffset;
                }
                // Cell offsets are stored as EMU / 12700 × pointScale. Example: colOff 25400
                // becomes 2 × pointScale.
                shapeObj.setStartRow(fromRow);
                shapeObj.setStartColumn(fromCol);
                float x1 = fromColOffset / 12700F;
                shapeObj.setStartCellHorScale(x1 * Units.pointScale);
                float y1 = fromRowOffset / 12700F;
                shapeObj.setStartCellVerScale(y1 * Units.pointScale);
                shapeObj.setEndRow(toRow);
                shapeObj.setEndColumn(toCol);
                float x3 = toColOffset / 12700F;
                shapeObj.setEndCellHorScale(x3 * Units.pointScale);
                float y3 = toRowOffset / 12700F;
                shapeObj.setEndCellVerScale(y3 * Units.pointScale);

                float fixedWidth;
                // For objects of type 1 with shape type 20 lying in one column, the end offset is
                // reset to start offset plus current width when the anchor's span is more than 1
                // wider than the object. Example with pointScale 1: start offset 2, width 5,
                // anchor span 20 gives end offset 7.
                if (shapeObj.getObjectType() == 1 && shapeObj.getShapeType() == 20 && fromCol == toCol){
                    width = shapeObj.getWidth();
                    float actualWidth = ((toColOffset - fromColOffset) / 12700F) * Units.pointScale;
                    if (actualWidth - width > 1.0F){
                        fixedWidth = x1 * Units.pointScale + width;
                        shapeObj.setEndCellHorScale(fixedWidth);
                    }
                } else if (shapeObj.getWidth() == 0.0F &&
                        shapeObj.getObjectType() == 0 &&
                        shapeObj.getStartColumn() == shapeObj.getEndColumn()){
                    // A zero-width object of type 0 that lies in one column ends at its own start
                    // offset.
                    fixedWidth = shapeObj.getStartCellHorScale();
                    shapeObj.setEndCellHorScale(fixedWidth);
                }
                // Only a top-level group records its cell anchor in shapeBounds, next to the boxes
                // recorded by the xfrm call.
                if (depth == 2){
                    if (shapeBounds != null){
                        shapeBounds.startRow = fromRow;
                        shapeBounds.startColumn = fromCol;
                        shapeBounds.startColumnOffset = x1 * Units.pointScale;
                        shapeBounds.startRowOffset = y1 * Units.pointScale;
                        shapeBounds.endRow = toRow;
                        shapeBounds.endColumn = toCol;
                        shapeBounds.endColumnOffset = x3 * Units.pointScale;
                        shapeBounds.endRowOffset = y3 * Units.pointScale;
                    }
                }
            }
        } else if (xfrmElement.getName().equalsIgnoreCase("oneCellAnchor")){
            // Every one-cell-anchored object gets lock flag 9 under its object id, in a map
            // created on first use.
            FcShapeLayout fcShapeLayout = importContext.shapeLayout;
            if (fcShapeLayout.lockFlags == null){
                fcShapeLayout.lockFlags = new HashMap<>();
            }
            int objId = shapeObj.getObjectID();
            importContext.shapeLayout.lockFlags.put(objId, (byte)9);

            Element fromEl = (Element)HtmlUtils.findChildNode(xfrmElement, "from");
            int fromCol;
            int fromColOffset;
            int fromRow;
            int fromRowOffset;
            if (fromEl != null){
                Element colEl = (Element)HtmlUtils.findChildNode(fromEl, "col");
                if (colEl != null){
                    fromCol = NumberUtil2.parseInt(colEl.getText(), -1);
                } else {
                    fromCol = 0;
                }
                Element colOffEl = (Element)HtmlUtils.findChildNode(fromEl, "colOff");
                if (colOffEl != null){
                    fromColOffset = NumberUtil2.parseInt(colOffEl.getText(), -1);
                } else {
                    fromColOffset = 0;
                }
                Element rowEl = (Element)HtmlUtils.findChildNode(fromEl, "row");
                if (rowEl != null){
                    fromRow = NumberUtil2.parseInt(rowEl.getText(), -1);
                } else {
                    fromRow = 0;
                }
                Element rowOffEl = (Element)HtmlUtils.findChildNode(fromEl, "rowOff");
                if (rowOffEl != null){
                    fromRowOffset = NumberUtil2.parseInt(rowOffEl.getText(), -1);
                } else {
                    fromRowOffset = 0;
                }
            } else {
                fromRowOffset = 0;
                fromRow = 0;
                fromCol = 0;
                fromColOffset = 0;
            }

            Element extEl = (Element)HtmlUtils.findChildNode(xfrmElement, "ext");
            if (extEl != null){
                String cxValue = extEl.attributeValue("cx");
                // Unlike the xfrm branch, a missing cx or cy attribute parses to -1 here.
                width = (NumberUtil2.parseInt(cxValue, -1) / 12700F) * Units.pointScale;
                String cyValue = extEl.attributeValue("cy");
                height = (NumberUtil2.parseInt(cyValue, -1) / 12700F) * Units.pointScale;
            } else {
                width = 0.0F;
                height = 0.0F;
            }
            // The start offsets are EMU / 12700. rightMm and bottomMm add the size to the scaled
            // start offsets. Example with pointScale 1: colOff 25400 and width 50 give rightMm 52.
            float fromColOffsetMm = fromColOffset / 12700F;
            float fromRowOffsetMm = fromRowOffset / 12700F;
            float rightMm = fromColOffsetMm * Units.pointScale + width;
            float bottomMm = fromRowOffsetMm * Units.pointScale + height;
            if (depth < 3){
                shapeObj.setStartRow(fromRow);
                shapeObj.setStartColumn(fromCol);
                shapeObj.setStartCellHorScale(fromColOffsetMm * Units.pointScale);
                shapeObj.setStartCellVerScale(fromRowOffsetMm * Units.pointScale);
                // End row and column are set to -100. The object keeps only a start cell and takes
                // its extent from setSize.
                shapeObj.setEndRow(-100);
                shapeObj.setEndColumn(-100);
                shapeObj.setSize(width, height);
                // For a top-level group, shapeBounds gets the -100 end cells, and its end offsets
                // hold start offset plus size rather than offsets within a cell.
                if (depth == 2){
                    if (shapeBounds != null){
                        shapeBounds.startRow = fromRow;
                        shapeBounds.startColumn = fromCol;
                        shapeBounds.startColumnOffset = fromColOffsetMm * Units.pointScale;
                        shapeBounds.startRowOffset = fromRowOffsetMm * Units.pointScale;
                        shapeBounds.endRow = -100;
                        shapeBounds.endColumn = -100;
                        shapeBounds.endColumnOffset = rightMm;
                        shapeBounds.endRowOffset = bottomMm;
                    }
                }
            }
        } else if (xfrmElement.getName().equalsIgnoreCase("absoluteAnchor")){
            int posX;
            int posY;
            int extCx;
            int extCy;
            Element posEl = (Element)HtmlUtils.findChildNode(xfrmElement, "pos");
            if (posEl != null){
                String posXValue = posEl.attributeValue("x");
                posX = NumberUtil2.parseInt(posXValue, -1);
                String posYValue = posEl.attributeValue("y");
                posY = NumberUtil2.parseInt(posYValue, -1);
                anchorData.add(posX);
                anchorData.add(posY);
            }
            Element extEl = (Element)HtmlUtils.findChildNode(xfrmElement, "ext");
            if (extEl != null){
                String cxValue = extEl.attributeValue("cx");
                extCx = NumberUtil2.parseInt(cxValue, -1);
                String cyValue = extEl.attributeValue("cy");
                extCy = NumberUtil2.parseInt(cyValue, -1);
                anchorData.add(extCx);
                anchorData.add(extCy);
            }
        } else if (xfrmElement.getName().equalsIgnoreCase("relSizeAnchor")){
            // The from/to coordinates are read as floats, with 0 for missing or unparsable text.
            // They are applied as start and end scales only inside a chart sheet.
            Element fromEl = (Element)HtmlUtils.findChildNode(xfrmElement, "from");
            float fromX;
            float fromY;
            if (fromEl != null){
                Element xEl = (Element)HtmlUtils.findChildNode(fromEl, "x");
                if (xEl != null){
                    String xValue = xEl.getText();
                    fromX = NumberUtil2.parseFloat(xValue, 0.0F);
                } else {
                    fromX = 0.0F;
                }
                Element yEl = (Element)HtmlUtils.findChildNode(fromEl, "y");
                if (yEl != null){
                    String yValue = yEl.getText();
                    fromY = NumberUtil2.parseFloat(yValue, 0.0F);
                } else {
                    fromY = 0.0F;
                }
            } else {
                fromX = 0.0F;
                fromY = 0.0F;
            }
            Element toEl = (Element)HtmlUtils.findChildNode(xfrmElement, "to");
            float toX;
            float toY;
            if (toEl != null){
                Element xEl = (Element)HtmlUtils.findChildNode(toEl, "x");
                if (xEl != null){
                    String xValue = xEl.getText();
                    toX = NumberUtil2.parseFloat(xValue, 0.0F);
                } else {
                    toX = 0.0F;
                }
                Element yEl = (Element)HtmlUtils.findChildNode(toEl, "y");
                if (yEl != null){
                    String yValue = yEl.getText();
                    toY = NumberUtil2.parseFloat(yValue, 0.0F);
                } else {
                    toY = 0.0F;
                }
            } else {
                toX = 0.0F;
                toY = 0.0F;
            }

            if (inChartSheet){
                shapeObj.setStartCellHorScale(fromX);
                shapeObj.setStartCellVerScale(fromY);
                shapeObj.setEndCellHorScale(toX);
                shapeObj.setEndCellVerScale(toY);
            }
        }
    }

    /**
     * Builds or styles a shape from spPr. prstGeom yields a preset id through lookupTagId; the
     * preset picks the object kind (WordArt, text object or plain shape) and whether the shape is
     * treated as a connector (32–40), an adjust-list shape (61–63, 106) or a callout (41–52).
     * custGeom instead builds a freeform line from its path list. Then, in order: theme style
     * references, anchor, arc data, fill, line, effects, 3D scene, and finally callout or
     * connector adjustments. The method returns null when spPr has neither geometry element.
     */
    private SolidObject createShape(Element spPr,
                                    SolidObject shapeObj,
                                    String description,
                                    int depth, int shapeId, Object[] inheritedStyle,
                                    Element styleEl, float[] extParams){
        boolean isCallout = false;
        boolean isConnector = false;
        boolean usesAdjustList = false;
        int preset;
        int[] adjs;
        Element prstGeomEl = (Element)HtmlUtils.findChildNode(spPr, "prstGeom");
        if (prstGeomEl != null){
            // Under a pic element no preset shape is created. The caller's picture object is kept
            // and preset 1 is used.
            if (!spPr.getParent().getName().equalsIgnoreCase("pic")){
                String prst = prstGeomEl.attributeValue("prst");
                preset = PresetPatternMapper.lookupTagId(prst);
                if (preset >= 32 && preset <= 40){
                    isConnector = true;
                } else if ((preset >= 61 && preset <= 63) || preset == 106){
                    usesAdjustList = true;
                } else if (preset >= 41 && preset <= 52){
                    isCallout = true;
                }
                // The shape category decides the constructor: 2 builds a WordArt object, 7 a text
                // object whose object type is then set to 7, and anything else a plain shape of
                // that category and preset.
                int shapeType = FcShapeLayout.shapeCategory(preset, 29);
                SolidObject createdObj;
                if (shapeType == 2){
                    // The WordArt type is the preset minus 135, except for four presets mapped
                    // explicitly. Example: preset 140 gives type 5, while preset 154 gives 39.
                    int wordArtType = preset - 135;
                    if (preset == 154){
                        wordArtType = 39;
                    } else if (preset == 155){
                        wordArtType = 40;
                    } else if (preset == 174){
                        wordArtType = 19;
                    } else if (preset == 175){
                        wordArtType = 20;
                    }
                    createdObj = new SolidObject(this.auxSheet, shapeType, new WordArt(null, this.auxSheet, wordArtType), null, null);
                } else if (shapeType == 7){
                    createdObj = new SolidObject(this.auxSheet, new TextObject(this.auxSheet, 12), preset, null, null);
                    createdObj.setObjectType(shapeType);
                } else {
                    createdObj = new SolidObject(this.auxSheet, shapeType, preset, null, null);
                }
                // an object passed in by the caller takes precedence over the newly created one
                if (shapeObj == null){
                    shapeObj = createdObj;
                }
                // Whichever object won gets the cNvPr id and the shared style libraries when the
                // factory has styles. It is then added to the chart's or the sheet's shape model.
                if (shapeObj != null){
                    shapeObj.setObjectID(shapeId);
                    ShapeFactory shapeFactory = importContext.getShapeFactory();
                    if (shapeFactory.getStyleCount() > 0){
                        shapeObj.setFillAttLib(FillPaintKit.setFillOn(shapeObj.getShareAttLib(), shapeObj.getFillAttRow(), 0, false));
                        shapeObj.setLineAttLib(shapeFactory.getLineAttLib());
                        shapeObj.setLineOtherLib(FillPaintKit.setFillOn(shapeObj.getShareAttLib(), shapeObj.getFillAttRow(), shapeObj.getLineOtherLib(), false));
                        shapeObj.setShadowAttLib(shapeFactory.getShadowAttLib());
                        shapeObj.setThreeDAttLib(shapeFactory.getThreeDAttLib());
                        shapeObj.setTextAttLib(shapeFactory.getTextAttLib());
                        shapeObj.setShareAttLib(shapeFactory.getShareAttLib());
                    }
                    FcShapeLayout.applyDefaultStyle(shapeObj);
                    shapeObj.setFcNeedBool(true);
                    shapeObj.setFirstPaint(true);
                    if (inChartSheet){
                        if (chart != null){
                            chart.getShapeModel().addObjectWithUndo(shapeObj, false);
                        }
                    } else {
                        ((SSShapeObjectManager)sheet.getShapeModel()).addObjectWithEdit(shapeObj, false);
                    }
                }
            } else {
                preset = 1;
            }
            Element avLstEl = (Element)HtmlUtils.findChildNode(prstGeomEl, "avLst");
            if (avLstEl != null){
                // Ordinary presets read their adjust values together with the xfrm ext size in
                // EMUs, passing -1 for both when there is no xfrm/ext. Adjust-list and callout
                // presets read their raw values without a size.
                if (!usesAdjustList && !isCallout){
                    int cx = -1;
                    int cy = -1;
                    Element xfrmEl = (Element)HtmlUtils.findChildNode(spPr, "xfrm");
                    if (xfrmEl != null){
                        Element extEl = (Element)HtmlUtils.findChildNode(xfrmEl, "ext");
                        if (extEl != null){
                            String cxValue = extEl.attributeValue("cx");
                            cx = NumberUtil2.parseInt(cxValue, 0);
                            String cyValue = extEl.attributeValue("cy");
                            cy = NumberUtil2.parseInt(cyValue, 0);
                        }
                    }
                    adjs = PresetPatternMapper.parseAdjustValues(shapeObj, avLstEl, cx, cy);

                } else{
                    adjs = PresetPatternMapper.readAdjustments(shapeObj, avLstEl);
                }
            } else {
                adjs = null;
            }
        } else {
            // Without prstGeom any object passed in is dropped, so only custGeom can still produce
            // a result.
            shapeObj = null;
            preset = 1;
            adjs = null;
        }
        Element custGeomEl = (Element)HtmlUtils.findChildNode(spPr, "custGeom");
        Element xfrmEl = (Element)HtmlUtils.findChildNode(spPr, "xfrm");
        // custGeom always creates a new freeform line object of line type 0. When xfrm is present,
        // the path bounds are fitted to it.
        if (custGeomEl != null){
            shapeObj = new SolidObject(this.auxSheet, 1, 0, null, null);
            Line line = (Line)shapeObj.getShapeByPointer();
            line.setISheet(auxSheet);
            Element pathLstEl = (Element)HtmlUtils.findChildNode(custGeomEl, "pathLst");
            if (pathLstEl != null){
                PresetPatternMapper.buildLinePath(pathLstEl, line);
                if (xfrmEl != null){
                    PresetPatternMapper.setPathBounds(line, xfrmEl, pathLstEl);
                }
            }
            line.setLineType(0);
            shapeObj.setObjectID(shapeId);
            // The freeform gets the factory's style defaults and is added to the shape model like
            // the preset objects.
            ShapeReader.applyStyleDefaults(shapeObj, importContext.getShapeFactory());
            FcShapeLayout.applyDefaultStyle(shapeObj);
            shapeObj.setFcNeedBool(true);
            shapeObj.setFirstPaint(true);
            if (inChartSheet){
                if (chart != null){
                    chart.getShapeModel().addObjectWithUndo(shapeObj, false);
                }
            } else {
                ((SSShapeObjectManager)sheet.getShapeModel()).addObjectWithEdit(shapeObj, false);
            }
        }
        
        // Theme style references are applied before the explicit spPr properties, so the fill,
        // line and effects read below are applied on top of them.
        PresetPatternMapper.applyStyleRefs(this.importContext, shapeObj, styleEl, pictureElements, controlElements, objectElements);
        if (xfrmEl != null){
            applyAnchor(xfrmEl, shapeObj, null, depth, extParams);
        }
        // Preset 19 also reads its arc data from prstGeom.
        if (preset == 19){
            PresetPatternMapper.initArcData(prstGeomEl, shapeObj);
        }
        // Only the first child whose name ends in "Fill" is used, and the loop breaks after it.
        // grpFill takes the enclosing group's fill from inheritedStyle[0], and does nothing when
        // the group had none. Any other fill is first tried through applyFill; only when that
        // returns false is the fill library rebuilt through applyDefault.
        if (shapeObj != null){
            List<Node> children = spPr.content();
            if (children != null){
                int childCount = children.size();
                for (int i = 0; i < childCount; ++i) {
                    Node child = children.get(i);
                    if (child.getNodeType() == 1){
                        String childName = child.getName();
                        if (childName != null && childName.endsWith("Fill")){
                            Element fillElement;
                            if ("grpFill".equalsIgnoreCase(childName)){
                                if (inheritedStyle[0] == null){
                                    break;
                                }
                                fillElement = (Element)inheritedStyle[0];
                            } else {
                                FillEffectParser shapeWriter = importContext.getFillReader();
                                fillElement = (Element)child;
                                if (shapeWriter.applyFill(fillElement, shapeObj, this.relations, 0, null, -1, false)){
                                    break;
                                }
                            }
                            shapeObj.setFillAttLib(PresetPatternMapper.applyDefault(shapeObj.getShareAttLib(), shapeObj.getFillAttRow(), -1, importContext, fillElement, relations, description, null, -1));
                            break;
                        }
                    }
                }
            }
        }
        // The outline is applied after the fill.
        Element lnEl = (Element)HtmlUtils.findChildNode(spPr, "ln");
        if (lnEl != null){
            PresetPatternMapper.applyLineStyle(lnEl, shapeObj, importContext, null, -1);
        }
        // An effect list on the shape itself takes precedence; otherwise the enclosing group's
        // effect list from inheritedStyle[1] is used, when there is one.
        Element effectLstEl = (Element)HtmlUtils.findChildNode(spPr, "effectLst");
        if (effectLstEl != null){
            FillEffectParser shapeWriter = importContext.getFillReader();
            shapeWriter.applyEffectList(effectLstEl, shapeObj, null, -1, false);
        } else if (inheritedStyle != null && inheritedStyle[1] != null){
            FillEffectParser shapeWriter = importContext.getFillReader();
            effectLstEl = (Element)inheritedStyle[1];
            shapeWriter.applyEffectList(effectLstEl, shapeObj, null, -1, false);
        }

        HtmlUtils.findChildNode(spPr, "effectDag");
        Element scene3dEl = null;
        // The group's scene3d from inheritedStyle[2] is passed along; applyScene3d receives it
        // next to the shape's own spPr.
        if (inheritedStyle != null){
            scene3dEl = (Element)inheritedStyle[2];
        }
        PresetPatternMapper.applyScene3d(spPr, shapeObj, importContext, scene3dEl);

        HtmlUtils.findChildNode(spPr, "extLst");
        // Callout adjustments need the adjust array and are skipped without an avLst. Connectors
        // are always processed, even with a null array.
        if (isCallout && adjs != null){
            applyCalloutAdjust(preset, shapeObj, adjs);
        }
        if (isConnector){
            applyConnectorAdjust(preset, shapeObj, adjs, depth);
        }
        return shapeObj;
    }

    /**
     * Builds a Group from a grpSp element. Children are created at depth 3 (nested groups at depth
     * 4) and inherit fill, effects and 3D scene through childInheritedStyle. Each child is
     * regrouped under a fresh group id, the group is added to the shape model, and the children
     * are reparented and taken out of the model's index, leaving the group as the indexed entry.
     * The group is then anchored from its xfrm, and the collected ShapeBounds are stored under the
     * group's cNvPr id in importContext.shapeLayout.sheetBounds.
     */
    private CompositeObject createGroup(Element grpSpEl,
                                        int depth, Object[] inheritedStyle, float[] extParams, int anchorType, boolean isCompatible, XLSXToSS xlsxToSS){
        ShapeBounds shapeBounds = new ShapeBounds();
        List<SolidObject> shapeChildren = new ArrayList<>();
        List<Node> children = grpSpEl.content();
        // Slot 0 holds the fill element, slot 1 the effect list and slot 2 the scene3d. The same
        // array is shared by all children and nested groups of this group.
        Object[] childInheritedStyle = new Object[3];
        String objectName = null;
        String objectDescr = null;
        String objectTitle = null;
        HyperLink hyperLink = null;
        boolean isFlippedH = false;
        boolean isFlippedV = false;
        int objectId = -1;
        Element grpXfrmEl = null;
        if (children != null){
            int count = children.size();
            for (int i = 0; i < count; ++i) {
                Node childNode = children.get(i);
                if (childNode.getNodeType() != 1){
                    continue;
                }
                Element child = (Element)childNode;
                SolidObject groupChild = null;
                if (child.getNodeType() == 1){
                    String childName = child.getName();
                    // AlternateContent is unwrapped only when the converter holds no VML tree;
                    // then Choice/sp replaces it, and a Choice without sp is skipped. Without a
                    // Choice the element keeps its name and matches none of the branches.
                    if ("AlternateContent".equals(childName) && xlsxToSS.getVmlNode() == null){
                        Element choiceEl = child.element("Choice");
                        if (choiceEl != null){
                            child = choiceEl.element("sp");
                            if (child != null){
                                childName = child.getName();
                            } else{
                                continue;
                            }
                        }
                    }
                    if ("nvGrpSpPr".equalsIgnoreCase(childName)){
                        Element cNvPrEl = (Element)HtmlUtils.findChildNode(child, "cNvPr");
                        if (cNvPrEl != null){
                            String idStr = cNvPrEl.attributeValue("id");
                            objectId = NumberUtil2.parseInt(idStr, -1);
                            objectName = cNvPrEl.attributeValue("name");
                            objectDescr = cNvPrEl.attributeValue("descr");
                            objectTitle = cNvPrEl.attributeValue("title");
                            Element hlinkClickEl = (Element)HtmlUtils.findChildNode(cNvPrEl, "hlinkClick");
                            if (hlinkClickEl != null){
                                hyperLink = PresetPatternMapper.createHyperLink(27, hlinkClickEl, relations, auxSheet);
                            }
                        }
                    } else if ("grpSpPr".equalsIgnoreCase(childName)){
                        // The group transform also updates extParams. The array is created once
                        // per importDrawing call, so values written here carry over to later
                        // groups and anchors. The ext size is scaled by the previous extParams[2]
                        // and [3], and the chExt size in app units then becomes the new
                        // extParams[2] and [3]; slots 0 and 1 copy them.
                        grpXfrmEl = (Element)HtmlUtils.findChildNode(child, "xfrm");
                        if (grpXfrmEl != null){
                            String flipHStr = grpXfrmEl.attributeValue("flipH");
                            isFlippedH = NumberUtil2.parseInt(flipHStr, 0) == 1;

                            String flipVStr = grpXfrmEl.attributeValue("flipV");
                            isFlippedV = NumberUtil2.parseInt(flipVStr, 0) == 1;

                            float extOffsetX;
                            float extOffsetY;
                            Element extEl = (Element)HtmlUtils.findChildNode(grpXfrmEl, "ext");
                            if (extEl != null){
                                String cxValue = extEl.attributeValue("cx");
                                int extCx = NumberUtil2.parseInt(cxValue, 0);
                                extOffsetX = (extCx / 12700F) * Units.pointScale * extParams[2];
                                String cyValue = extEl.attributeValue("cy");
                                int extCy = NumberUtil2.parseInt(cyValue, 0);
                                extOffsetY = (extCy / 12700F) * Units.pointScale * extParams[3];
                            } else {
                                extOffsetX = 0.0F;
                                extOffsetY = 0.0F;
                            }
                            Element chOffEl = (Element)HtmlUtils.findChildNode(grpXfrmEl, "chOff");
                            Element chExtEl = (Element)HtmlUtils.findChildNode(grpXfrmEl, "chExt");
                            float chExtX;
                            float chExtY;
                            if (chExtEl != null){
                                String chOffXValue = chExtEl.attributeValue("cx");
                                chExtX = (NumberUtil2.parseInt(chOffXValue, 0) / 12700F) * Units.pointScale;
                                String chOffYValue = chExtEl.attributeValue("cy");
                                chExtY = (NumberUtil2.parseInt(chOffYValue, 0) / 12700F) * Units.pointScale;
                            } else {
                                chExtX = 0.0F;
                                chExtY = 0.0F;
                            }
                            // The child extent is replaced by 1 when the ratio of outer to child
                            // size is exactly zero, for example when ext is 0. When both are zero
                            // the ratio is NaN, the test fails and the extent stays 0.
                            if (extOffsetX / chExtX == 0.0F){
                                chExtX = 1.0F;
                            }
                            extParams[2] = chExtX;
                            if (extOffsetY / chExtY == 0.0F){
                                chExtY = 1.0F;
                            }
                            extParams[3] = chExtY;
                            extParams[0] = extParams[2];
                            extParams[1] = extParams[3];
                        }
                        // For scene3d the parent group's value wins over this group's own. For
                        // effectLst this group's own value wins over the parent's.
                        if (inheritedStyle != null && inheritedStyle[2] != null){
                            childInheritedStyle[2] = inheritedStyle[2];
                        } else{
                            Element scene3dEl = (Element)HtmlUtils.findChildNode(child, "scene3d");
                            if (scene3dEl != null){
                                childInheritedStyle[2] = scene3dEl;
                            }
                        }
                        Element effectLstEl = child.element("effectLst");
                        if (effectLstEl != null){
                            childInheritedStyle[1] = effectLstEl;
                        } else {
                            if (inheritedStyle != null){
                                childInheritedStyle[1] = inheritedStyle[1];
                            }
                        }

                        String childTag;
                        List<Node> fillList = child.content();
                        if (fillList != null){
                            int fillCount = fillList.size();
                            Node fillNode;
                            // Every child of grpSpPr is scanned: grpFill passes the parent's fill
                            // down, while any other "…Fill" element becomes this group's fill. A
                            // later match overwrites an earlier one.
                            for (int j = 0; j < fillCount; ++j) {
                                fillNode = fillList.get(j);
                                if (fillNode.getNodeType() == 1 &&
                                        (childTag = fillNode.getName()) != null){
                                    if ("grpFill".equalsIgnoreCase(childTag)){
                                        if (inheritedStyle != null){
                                            childInheritedStyle[0] = inheritedStyle[0];
                                        }
                                    } else if (childTag.endsWith("Fill")){
                                        childInheritedStyle[0] = (Element)fillNode;
                                    }
                                }
                            }

                        }
                    } else if ("sp".equalsIgnoreCase(childName)){
                        // Group members are built at depth 3, so applyAnchor places them from
                        // their own off/ext and skips cell anchoring.
                        groupChild = createSpShape(child, 3, childInheritedStyle, extParams);
                        if (groupChild != null){
                            shapeChildren.add(groupChild);
                        }
                    } else if ("grpSp".equalsIgnoreCase(childName)){
                        // A nested group gets depth 4 and this group's inherited styles and
                        // extParams.
                        CompositeObject compositeObject = createGroup(child, 4, childInheritedStyle, extParams, anchorType, isCompatible, xlsxToSS);
                        if (compositeObject != null){
                            groupChild = compositeObject;
                            shapeChildren.add(groupChild);
                        }
                    } else if ("graphicFrame".equalsIgnoreCase(childName)){
                        Element nvGraphicFramePrEl = (Element)HtmlUtils.findChildNode(child, "nvGraphicFramePr");
                        String objectFrameTitle = null;
                        int frameTitleIndex = -1;
                        if (nvGraphicFramePrEl != null){
                            Element cNvPrEl = (Element)HtmlUtils.findChildNode(nvGraphicFramePrEl, "cNvPr");
                            if (cNvPrEl != null){
                                String frameTitleIndexStr = cNvPrEl.attributeValue("id");
                                frameTitleIndex = NumberUtil2.parseInt(frameTitleIndexStr, -1);
                                
                                objectFrameTitle = cNvPrEl.attributeValue("name");
                            }
                        }
                        Element graphicEl = (Element)HtmlUtils.findChildNode(child, "graphic");
                        if (graphicEl != null){
                            Element graphicDataEl = (Element)HtmlUtils.findChildNode(graphicEl, "graphicData");
                            if (graphicDataEl != null){
                                Element legacyDrawingEl = (Element)HtmlUtils.findChildNode(graphicDataEl, "legacyDrawing");
                                if (legacyDrawingEl != null){
                                    // A legacy VML control inside the frame is imported through
                                    // the VML tree, and is flagged as a group member only when
                                    // this group is top-level (depth 2).
                                    SolidObject legacyDrawingChild = createVmlShape(legacyDrawingEl, depth == 2, xlsxToSS);
                                    if (legacyDrawingChild != null){
                                        groupChild = legacyDrawingChild;
                                        shapeChildren.add(groupChild);
                                    }
                                }
                                Element chartEl = (Element)HtmlUtils.findChildNode(graphicDataEl, "chart");
                                if (chartEl != null){
                                    // The relationship target loses its first two characters and
                                    // gets "xl" in front. Example: "../charts/chart1.xml" becomes
                                    // "xl/charts/chart1.xml".
                                    String relTarget = "xl" + relations.getTargetById(chartEl.attributeValue("id")).substring(2);
                                    // Any non-zero anchor type marks the sheet as holding a chart.
                                    // Anchor type 1 registers the chart with the workbook under
                                    // this sheet's id and creates no shape object.
                                    if (anchorType != 0){
                                        sheet.setSheetChartFlag(true);
                                    }
                                    // An empty Chart record is stored in the aux sheet first; its
                                    // record number ties the ApplicationChart to the data that
                                    // importChart then fills.
                                    int recNumber = auxSheet.setSingleRowObject(new Chart[] { new Chart() });
                                    chart = new ApplicationChart(auxSheet, recNumber);
                                    if (anchorType == 1){
                                        ((WorkBook)sheet.getBook()).setApplicationChart(sheet.getID(), chart);
                                    }
                                    XlsxChartImporter chartImporter = new XlsxChartImporter(importContext, xlsxToSS);
                                    chartImporter.importChart(relTarget, auxSheet, recNumber, anchorType, isCompatible);
                                    chartPath = chartImporter.getDrawingPath();
                                    // For other anchor types the chart is wrapped in a shape
                                    // object of type 3, which gets the frame's id and name.
                                    if (anchorType != 1){
                                        currentObject = new SolidObject(auxSheet, chart, 1, null, null);
                                        currentObject.setObjectType(3);
                                        if (currentObject != null){
                                            ShapeReader.applyStyleDefaults(currentObject, importContext.getShapeFactory());
                                            FcShapeLayout.applyDefaultStyle(currentObject);
                                            currentObject.setFcNeedBool(true);
                                            currentObject.setFirstPaint(true);
                                            if (frameTitleIndex != -1){
                                                currentObject.setObjectID(frameTitleIndex);
                                            }
                                            if (objectFrameTitle != null){
                                                currentObject.setIsDefaultName(false);
                                                currentObject.setName(objectFrameTitle);
                                            }
                                            if (inChartSheet){
                                                if (chart != null){
                                                    chart.getShapeModel().addObjectWithUndo(currentObject, false);
                                                }
                                            } else {
                                                ((SSShapeObjectManager)sheet.getShapeModel()).addObjectWithEdit(currentObject, false);
                                                // The chart object joins the group only outside
                                                // chart sheets.
                                                groupChild = currentObject;
                                                shapeChildren.add(groupChild);
                                            }
                                        }
                                    }
                                }
                                Element frameXfrmEl = (Element)HtmlUtils.findChildNode(child, "xfrm");
                                // The frame's xfrm places the chart object when one was built, and
                                // otherwise whatever groupChild holds. That may be the VML shape,
                                // or null, in which case applyAnchor does nothing.
                                applyAnchor(frameXfrmEl, chartEl != null && anchorType != 1 ? currentObject : groupChild, null, 3, extParams);
                            }
                        }
                    } else if ("cxnSp".equalsIgnoreCase(childName)){
                        groupChild = createConnector(child, 3, childInheritedStyle, extParams);
                        if (groupChild != null){
                            shapeChildren.add(groupChild);
                        }
                    } else if ("pic".equalsIgnoreCase(childName)){
                        groupChild = createPicture(child, 3, childInheritedStyle, extParams, xlsxToSS);
                        if (groupChild != null){
                            shapeChildren.add(groupChild);
                        }
                    }
                }
            }
        }

        // The children's column numbers fill the group's sub pointers. This relies on each child
        // having been added to the shape model when it was created.
        int shapeCount = shapeChildren.size();
        Group group = new Group(auxSheet, shapeCount, null);
        group.setFCReadFlag(true);
        int[] subByPointer = group.getSubByPointer();
        // Group ids come from a static counter that is read, used for every child, and then
        // incremented, so the next group gets a different id.
        int groupId = ShapeHelper.groupIdCounter;
        for (int i = 0; i < shapeCount; ++i) {
            SolidObject groupChild = shapeChildren.get(i);
            ShapeUndoEditKit.regroupObject(groupChild, groupId, false);
            int colNum = groupChild.getColumnNumber();
            subByPointer[i] = colNum;
        }
        ShapeHelper.groupIdCounter = ShapeHelper.groupIdCounter + 1;
        ShapeReader.applyStyleDefaults(group, importContext.getShapeFactory());
        FcShapeLayout.applyDefaultStyle(group);
        // Name, alternative text, title and objectsById registration depend on a parsed cNvPr id,
        // which lets connectors target the group.
        if (objectId != -1){
            group.setObjectID(objectId);
            if (objectName != null){
                group.setIsDefaultName(false);
                group.setName(objectName);
            }
            if (objectDescr != null && objectDescr.length() > 0){
                group.setAlternativeText(objectDescr);
            }
            if (objectTitle != null && objectTitle.length() > 0){
                group.setAlternativeTextTitle(objectTitle);
            }
            objectsById.put(objectId, group);
        }
        // importDrawing assigns the returned group to currentObject as well.
        currentObject = group;
        if (isFlippedH){
            group.setHorizontalFlip(true);
        }
        if (isFlippedV){
            group.setVerticalFlip(true);
        }
        if (hyperLink != null){
            group.setHyperLinkByPointer(hyperLink);
        }

        // The group is added to the model before the children are removed from its index, and each
        // child keeps its group as parent object.
        if (inChartSheet){
            if (chart != null){
                chart.getShapeModel().addObjectWithUndo(group, false);
            }
        } else{
            ((SSShapeObjectManager)sheet.getShapeModel()).addObjectWithEdit(group, false);
        }
        for (int i = 0; i < shapeCount; ++i) {
            SolidObject shapeObject = shapeChildren.get(i);
            shapeObject.setParentObject(group);
            if (inChartSheet){
                if (chart != null){
                    chart.getShapeModel().removeColumnIndex(shapeObject.getColumnNumber());
                }
            } else{
                ((SSShapeObjectManager)sheet.getShapeModel()).removeIndex(shapeObject.getColumnNumber());
            }

        }

        // currentObject still refers to this group here, so its xfrm places the group and fills
        // shapeBounds at this group's depth.
        applyAnchor(grpXfrmEl, currentObject, shapeBounds, depth, extParams);
        FcShapeLayout fcShapeLayout = importContext.shapeLayout;
        if (fcShapeLayout.sheetBounds == null){
            fcShapeLayout.sheetBounds = new HashMap<>();
        }
        // Bounds are stored under the group's cNvPr id, so a group without an id shares key -1
        // with others. importDrawing later looks these bounds up to add the cell anchor.
        importContext.shapeLayout.sheetBounds.put(objectId, shapeBounds);
        return group;
    }
    
    /**
     * Resolves the control's relationship id to a part path. The method returns when the path is
     * null or the package has no such part, and proceeds only when the part's root element is
     * "ocx" with a non-empty id attribute.
     */
    private void bindOcxControl(String rid, HashMap<Integer, SolidObject> controlMap, Element moduleElement, Relationships rels){
    	String controlPartPath = importContext.resolveTarget(rels, rid, null, 0);
    	if (controlPartPath == null || (!importContext.hasPart(controlPartPath))){
    		return;
    	}
    	Element controlRootEl = importContext.readPart(controlPartPath);
    	if (controlRootEl != null && "ocx".equals(controlRootEl.getName())){
    		String controlRid = controlRootEl.attributeValue("id");
    		if (controlRid == null || controlRid.length() <= 0){
    			return;
    		}
    		Relationships controlRels = importContext.getRelationships(controlPartPath);
    		if (controlRels != null){
    			importContext.resolveTarget(controlRels, controlRid, null, 0);
    			controlMap.get(Integer.parseInt(moduleElement.attributeValue("shapeId")));
    		}
    	}
    }

    /**
     * Empties the connector and id maps but keeps them allocated for the next part. The theme
     * style copies and the comment map are set to null; init clones the style lists again.
     */
    public void clearCaches(){
        if (connectorLinks != null){
            connectorLinks.clear();
        }
        if (objectsById != null){
            objectsById.clear();
        }
        if (pictureElements != null){
            pictureElements.clear();
            pictureElements = null;
        }
        if (controlElements != null){
            controlElements.clear();
            controlElements = null;
        }
        if (objectElements != null){
            objectElements.clear();
            objectElements = null;
        }
        if (commentObjects != null){
            commentObjects.clear();
            commentObjects = null;
        }
    }

    /**
     * Drops every reference, including connectorLinks and objectsById. init does not recreate
     * those two maps, so the instance cannot import again after release.
     */
    public void release(){
        this.sheet = null;
        this.auxSheet = null;
        this.currentObject = null;
        this.relations = null;
        this.importContext = null;
        this.wpDocument = null;
        this.chart = null;
        this.chartPath = null;
        this.partName = null;
        if (this.connectorLinks != null){
            this.connectorLinks.clear();
            this.connectorLinks = null;
        }
        if (this.objectsById != null){
            this.objectsById.clear();
            this.objectsById = null;
        }
        if (this.pictureElements != null){
            this.pictureElements.clear();
            this.pictureElements = null;
        }
        if (this.controlElements != null){
            this.controlElements.clear();
            this.controlElements = null;
        }
        if (this.objectElements != null){
            this.objectElements.clear();
            this.objectElements = null;
        }
        if (this.commentObjects != null){
            this.commentObjects.clear();
            this.commentObjects = null;
        }
        if(this.vmlImporter != null)
        {
        	this.vmlImporter.clear();
        	this.vmlImporter = null;
        }
        if (pendingObjects != null){
            pendingObjects.clear();
            pendingObjects = null;
        }
        if (canvasObjects != null){
            canvasObjects.clear();
            canvasObjects = null;
        }
        if (diagramImporters != null){
            diagramImporters.clear();
            diagramImporters = null;
        }
    }

    /**
     * Null until a diagram with a skipped layout has been imported.
     */
    public List<CanvasObject> getCanvasObjects() {
        return canvasObjects;
    }

    /**
     * Null until a SmartArt diagram has produced an object.
     */
    public List<ShapeObject> getPendingObjects() {
        return pendingObjects;
    }

    /**
     * Null until a diagram with a skipped layout has been imported; it pairs by index with
     * getCanvasObjects.
     */
    public List<SmartArtBuilder> getDiagramImporters() {
        return diagramImporters;
    }

    /**
     * Only top-level AlternateContent children are examined. A Choice/control element with a
     * non-empty id is passed to bindOcxControl together with the shape map and the relationships.
     */
    public void bindControls(Element rootElement, HashMap<Integer, SolidObject> controlMap, Relationships rels){
    	List<Element> controlMods = rootElement.elements();
    	if (controlMods != null){
    		int controlModCount = controlMods.size();
    		for (int i = 0; i < controlModCount; ++i) {
    			Element controlMod = controlMods.get(i);
    			if (controlMod != null && "AlternateContent".equals(controlMod.getName())){
                    Element choiceEl = controlMod.element("Choice");
                    if (choiceEl != null){
                        Element controlEl = choiceEl.element("control");
                        if (controlEl != null){
                            String controlId = controlEl.attributeValue("id");
                            if (controlId != null && controlId.length() > 0){
                                bindOcxControl(controlId, controlMap, controlEl, rels);
                            }
                        }
                    }
                }
			}
    	}
    }

    /**
     * 读取页眉和页脚的图片
     */
    public SolidObject[] readHeaderFooterImages(String filename){
        // Returns null when the VML part cannot be read or has no content. Otherwise the result is
        // a six-slot array in which unfilled slots stay null.
        Branch vmlRootEl = importContext.readPart(filename);
        if (vmlRootEl != null){
            List<Node> list = vmlRootEl.content(false);
            if(list == null){
                return null;
            }
            Relationships rels = importContext.getRelationships(filename);
            SolidObject[] objects = new SolidObject[6];
            int jLen = list.size();
            for (int j = 0; j < jLen; j++) {
                Node node = list.get(j);
                String name;
                Picture pic;
                SolidObject obj;
                String rid;
                // Each VML shape other than SHAPETYPE becomes a picture object. Only element nodes
                // are filled in and placed into a slot.
                if(TagRegistry.isShapeTag(name = node.getName(), true) && !"SHAPETYPE".equalsIgnoreCase(name)){
                    pic = new Picture();
                    obj = new SolidObject(auxSheet, pic, 75, null, null);
                    obj.setFCReadFlag(true);
                    pic.setISheet(auxSheet);
                    if (node.getNodeType() == Node.ELEMENT_NODE){
                        Element element = (Element) node;
                        rid = element.attributeValue("id");

                        obj.setName(rid);
                        String spid = element.attributeValue("spid");

                        // The object id is taken from the numeric suffix of the id/spid pair, and
                        // the raw id attribute becomes the object's name.
                        int id = TagRegistry.parseIndexSuffix(rid, spid);
                        obj.setObjectID(id);
                        
                        // The inline CSS style is parsed for width and height; a missing or
                        // unparsable length gives 0, and the result is multiplied by pointScale.
                        String style = element.attributeValue("style");
                        WStyleSheet styleSheet = new WStyleSheet();
                        AttributeSet as = styleSheet.getDeclaration(style);
                        String widthStr = (String)as.getAttribute("width");
            			String heightStr = (String)as.getAttribute("height");
            			float width = 0.0F;
            			float height = 0.0F;
            			if(widthStr != null){
            				width = HtmlUtils.parseCssLengthOr(widthStr, 0.0F)*Units.pointScale;
            			}
            			if(heightStr != null){
            				height = HtmlUtils.parseCssLengthOr(heightStr, 0.0F)*Units.pointScale;
            			}
            			obj.setSize(width, height);

            		    Element element_2 = (Element)HtmlUtils.findChildNode(node, "IMAGEDATA");
            		    if(element_2 != null)
            		    {
            		    	String relid = element_2.attributeValue("relid");
            				// The image path comes from the imagedata relid, resolved against this
            				// part's relationships and then to a package path.
            				String imagePath = importContext.resolveTarget(rels,relid,null,0);
            				String imagePathStr = importContext.resolvePath(imagePath);
            				pic.setImagePath(imagePathStr);
            				
            				// VML crop values may carry a trailing "f", which is removed before
            				// the integer parse; a missing or unparsable value counts as 0.
            				String croptop = element_2.attributeValue("croptop");
            				if(croptop != null && croptop.endsWith("f"))
            				{
            					croptop = croptop.substring(0,croptop.length() - 1);
            				}
            				
            				String cropleft = element_2.attributeValue("cropleft");
            				if(cropleft != null && cropleft.endsWith("f"))
            				{
            					cropleft = cropleft.substring(0,cropleft.length() - 1);
            				}
            				
            				String cropright = element_2.attributeValue("cropright");
            				if(cropright != null && cropright.endsWith("f"))
            				{
            					cropright = cropright.substring(0,cropright.length() - 1);
            				}
            				
            				String cropbottom = element_2.attributeValue("cropbottom");
            				if(cropbottom != null && cropbottom.endsWith("f"))
            				{
            					cropbottom = cropbottom.substring(0,cropbottom.length() - 1);
            				}
            				
            				// Each crop value is divided by 655.2636. Example: "6553f" becomes
            				// 6553, giving about 10.0.
            				float cropleftValue = (float)NumberUtil2.parseInt(cropleft, 0) / 655.2636F;
                  			float croprightValue = (float)NumberUtil2.parseInt(cropright, 0) / 655.2636F;
                  			float croptopValue = (float)NumberUtil2.parseInt(croptop, 0) / 655.2636F;
                  			float cropbottomValue = (float)NumberUtil2.parseInt(cropbottom, 0) / 655.2636F;
                  			// A vertical crop is applied only when at least one side is non-zero,
                  			// each side is below 100 and the two together stay below 100. Example:
                  			// top 60 and bottom 50 sum to 110, so neither is set.
                  			if((croptopValue != 0 || cropbottomValue != 0) && croptopValue < 100 && cropbottomValue < 100 && (croptopValue + cropbottomValue < 100))
                  			{
                  				pic.setCropTop(croptopValue);
                  				pic.setCropBottom(cropbottomValue);
                  			}
                  			// Left and right crops follow the same rule independently of top and
                  			// bottom.
                  			if((cropleftValue != 0 || croprightValue != 0) && cropleftValue < 100 && croprightValue < 100 && (cropleftValue + croprightValue < 100))
                  			{
                  				pic.setCropLeft(cropleftValue);
                  				pic.setCropRight(croprightValue);
                  			}
                  			
                  			String gain = element_2.attributeValue("gain");
                  			if(gain != null && gain.endsWith("f"))
            				{
                  				gain = gain.substring(0,gain.length() - 1);
            				}
                  			// gain defaults to 65536 when missing or unparsable. The scaled value
                  			// is set as contrast unless it equals 50.
                  			int gainvalue = FcShapeLayout.scaleToPercentLong(NumberUtil2.parseInt(gain, 65536));
                  			if(gainvalue != 50)
                  			{
                  				pic.setContrastInt(gainvalue);
                  			}
                  			
                  			String blacklevel = element_2.attributeValue("blacklevel");
                  			if(blacklevel != null && blacklevel.endsWith("f"))
            				{
                  				blacklevel = blacklevel.substring(0,blacklevel.length() - 1);
            				}
                  			// blacklevel defaults to 0. The rounded value is set as brightness
                  			// unless it equals 50.
                  			int blackleveValue = FcShapeLayout.fixedToPercentRounded(NumberUtil2.parseInt(blacklevel, 0));
                  			if(blackleveValue != 50)
                  			{
                  				pic.setLumInt(blackleveValue);
                  			}
                  			// grayscale "t" sets mode 1. bilevel "t" sets mode 2 only when
                  			// grayscale is also "t". A scaled gain of 15 with black level 85 sets
                  			// mode 3, and that assignment comes last and so wins.
                  			String grayscale = element_2.attributeValue("grayscale");
                  			if(grayscale != null && grayscale.equalsIgnoreCase("t"))
                  			{
                  				pic.setMode(1);
                  			}
                  			String bilevel = element_2.attributeValue("bilevel");
                  			if(bilevel != null && bilevel.equalsIgnoreCase("t") && grayscale != null && grayscale.equalsIgnoreCase("t"))
            				{
                  				pic.setMode(2);
            				}
                  			if(gainvalue == 15 && blackleveValue == 85)
                  			{
                  				pic.setMode(3);
                  			}
            		    }
            		    
            		    // With a lock element, the aspect ratio is locked unless aspectratio is
            		    // present and not "t". Without one the default is kept.
            		    Element lockEl = (Element)HtmlUtils.findChildNode(node, "lock");
                        if (lockEl != null){
                            String aspectratioStr = lockEl.attributeValue("aspectratio");
                            if (aspectratioStr != null && (!aspectratioStr.equalsIgnoreCase("t"))){
                            	obj.setLockRatio(0);
                            }else{
                            	obj.setLockRatio(1);
                            }
                        }
                        
                        // The id attribute selects the slot: LH, CH and RH map to 0–2 and LF, CF
                        // and RF to 3–5, ignoring case. Shapes with any other id are built but not
                        // returned.
                        if(rid.equalsIgnoreCase("LH"))
                        {
                        	objects[0] = obj;
                        }
                        else if(rid.equalsIgnoreCase("CH"))
                        {
                        	objects[1] = obj;
                        }
                        else if(rid.equalsIgnoreCase("RH"))
                        {
                           objects[2] = obj;
                        }
                        else if(rid.equalsIgnoreCase("LF"))
                        {
                        	objects[3] = obj;
                        }
                        else if(rid.equalsIgnoreCase("CF"))
                        {
                        	objects[4] = obj;
                        }
                        else if(rid.equalsIgnoreCase("RF"))
                        {
                        	objects[5] = obj;
                        }
                    }
            	}
            }
        	return objects;
        }
        return null;
    }

    /**
     * Runs in two phases. First each VML shape of the drawing is parsed, after the control and OLE
     * attributes have been cached by shape id so that parseObject can use them. Then the comments
     * part is read and each comment's rich text goes into the VML comment shape at the same cell.
     * commentObjects must be filled by the first phase for the second to find any shape.
     */
    public void readLegacyDrawing(XLSXToSS xlsxToSS, Element controlsEl, Relationships rels, Node importObj, String partName, String filename, CellRecordReader reader){
    	if(importObj != null && importObj.getNodeType() == Node.ELEMENT_NODE){
    		Element vmlRootEl = (Element)importObj;
    		List<Node> list = vmlRootEl.content(false);
    		if(list == null){
    			return;
    		}
    		// Same lazy setup as in createVmlShape, so both paths share one importer and its
    		// first-time settings.
    		if (vmlImporter == null){
    			vmlImporter = new ShapeImporter(partName, importContext);
        		vmlImporter.setSheet(sheet);
        		vmlImporter.setXlsxConverter(xlsxToSS);
        		vmlImporter.setResolver(importContext.getRelationships(partName));
        		vmlImporter.setFillColors(importContext.getColorResolver().getIndexedColors());
        	}else{
        		vmlImporter.initialize(partName);
        		vmlImporter.setSheet(sheet);
                vmlImporter.setResolver(importContext.getRelationships(partName));
        	}
    		if (controlsEl != null){
    			List<Node> controls = controlsEl.content();
    			if (controls != null){
    				// The attribute cache lives on the importer and is created only once. Entries
    				// from earlier parts stay until the same shape id is written again.
    				if(vmlImporter.attrCache == null)
    				{
    					vmlImporter.attrCache = new HashMap<String, Object[]>();
    				}
    				int controlCount = controls.size();
    				for (int i = 0; i < controlCount; ++i) {
						Node control = controls.get(i);
						if (control.getNodeType() == Node.ELEMENT_NODE){
							Element controlEl = (Element)control;
							Element refEl = null;
							final String OLEOBJECT_TAGNAME = "oleObject";
							// Inside AlternateContent the Choice's oleObject is used; otherwise,
							// or when it is missing, the control element itself supplies the
							// attributes.
							if ("AlternateContent".equals(controlEl.getName())){
								Element choiceEl = controlEl.element("Choice");
								if (choiceEl != null){
									refEl = choiceEl.element(OLEOBJECT_TAGNAME);
								}
							}
							if (refEl == null){
								refEl = controlEl;
							}
							String shapeId = refEl.attributeValue("shapeId");
							String ridValue = refEl.attributeValue("id");
							String oleTargetPath = importContext.resolveTarget(rels, ridValue, null, 0);
							String oleObjectPath = importContext.resolvePath(oleTargetPath);
							String dvaspect = refEl.attributeValue("dvAspect");
							if(dvaspect == null){
								dvaspect = refEl.attributeValue("DrawAspect");
							}
						    // Icon display is chosen when dvAspect (or DrawAspect when that is
						    // absent) is "DVASPECT_ICON" or "Icon", ignoring case. The cached pair
						    // is {resolved OLE path, 1 for icon or 0}.
						    boolean dvaspect_icon = dvaspect != null && (dvaspect.equalsIgnoreCase("DVASPECT_ICON") || dvaspect.equalsIgnoreCase("Icon"));
							Object[] attrs = new Object[] { oleObjectPath, dvaspect_icon ? 1 : 0 };
							// Controls without a shapeId attribute are not cached.
							if (shapeId != null){
								vmlImporter.attrCache.put(shapeId, attrs);
							} 
						}
					}
    			}
    		}
    		int jLen = list.size();
            for (int j = 0; j < jLen; j++) {
                Node node = list.get(j);
                String nodeName;
                // Each VML shape other than SHAPETYPE is parsed and gets lock flag 9 under its id,
                // replacing any earlier entry with the same id.
                if(TagRegistry.isShapeTag(nodeName = node.getName(), true) && !"SHAPETYPE".equalsIgnoreCase(nodeName)){
                	ShapeObject shapeObject = vmlImporter.parseObject((Element)node, 27, false);
                	FcShapeLayout fcShapeLayout = importContext.shapeLayout;
                	if(fcShapeLayout.lockFlags == null){
            			fcShapeLayout.lockFlags = new HashMap<Integer, Byte>();
            		}
                	importContext.shapeLayout.lockFlags.put(shapeObject.getObjectID(), (byte)9);
                    objectsById.put(shapeObject.getObjectID(), (SolidObject)shapeObject);
                	
					// Objects of type 10 are comment shapes. They are keyed by column then row, so
					// column 2, row 5 gives "c2r5". Every other shape is made visible.
					if (shapeObject.getObjectType() == 10){
						if (commentObjects == null){
							commentObjects = new HashMap<>();
						}
						String keyPort = "c" + shapeObject.getCommentColumn() + "r" + shapeObject.getCommentRow();
						commentObjects.put(keyPort, (SolidObject)shapeObject);
					} else {
						shapeObject.setHide(0);
                    }
                } else if ("shapelayout".equalsIgnoreCase(nodeName)){
                	// A shapelayout element supplies rules that are read first and then applied as
                	// connector rules through the shape factory.
                	importContext.getShapeLayoutReader().readRules(node);
                    importContext.getShapeLayoutReader().applyConnectorRules(27, importContext.getShapeFactory(), importContext.shapeLayout);
                }
            }
    	}
        // The comments part is read even when importObj was not an element; it is used only when
        // its root is "comments".
        Element commentsRoot = importContext.readPart(filename);
        if (commentsRoot != null && "comments".equalsIgnoreCase(commentsRoot.getName())){
        	List<Node> commentsEls = commentsRoot.content();
        	ArrayList<String> commentAuthors = new ArrayList<String>();
        	int k = 0;
        	for(int m = commentsEls.size();k < m;k++)
        	{
        		Node node = commentsEls.get(k);
        		String nodeName_1 = node.getName();
        		if (node.getNodeType() == Node.ELEMENT_NODE){
        			if ("commentList".equalsIgnoreCase(nodeName_1)){
                		List<Node> commentEls = (List<Node>)((Element)node).content();
    					int l = 0;
                		for(int n = commentEls.size();l < n;l++){
                			Node temp = commentEls.get(l);
                			String tempName = temp.getName();
        					if (temp.getNodeType() == Node.ELEMENT_NODE){
                				if ("comment".equalsIgnoreCase(tempName)){
                					String commentRef = ((Element)temp).attributeValue("ref");
                					// The comment's ref is parsed against the book's sheet, and
                					// the key is built in the same "c<column>r<row>" form as
                					// above. Example: a parsed start column 1 and row 0 give
                					// "c1r0".
                					CellReference addr = ReferenceParser.parseReference(commentRef, auxSheet.getParent().getSpreadsheetBook().getSheet(), 0, 0, false);
                					String keyPort =  "c" + addr.startCol + "r" + addr.startRow;
                					SolidObject shapeObject =  null;
                					if(commentObjects != null)
                					{
                						shapeObject= commentObjects.get(keyPort);
                					}
                					if(shapeObject != null){
                						Element se = (Element)HtmlUtils.findChildNode(temp,"text");
                    					if (se != null){
                    						// processSi returns either an array of runs or a plain
                    						// string. An empty array becomes a single
                    						// carriage-return run, and a string is wrapped as one
                    						// run; any other result leaves the element null.
                    						Object temp_1 = xlsxToSS.processSi(se);
                    						ComposeElement ce = null;
                    						if (temp_1 instanceof Object[])
                    						{ 
                    							Object[] temp_2 = (Object[])temp_1;
                    							int intSize = temp_2.length;
                    							if(intSize == 0 ){
                    								ce = xlsxToSS.getComPoseElement(new Object[]{new Object[]{null, '\r'}});
                    							}else{
                    								ce = xlsxToSS.getComPoseElement(temp_2);
                    							}
                    						}
                    						else if (temp_1 instanceof String)
                    							ce = xlsxToSS.getComPoseElement(new Object[]{new Object[]{null, temp_1}});
                    						TextObject text = null;
                    						// Existing text data (content type 7) is reused.
                    						// Otherwise the old cell object is cleared and a new
                    						// TextObject becomes the shape's data before the text
                    						// is set.
                    						ShapeEditor editor = shapeObject.getDataByPointer();
                    						if(editor != null && editor.getContentType() == 7)
                    						{
                    							text = (TextObject)editor;
                    						}
                    						if(text == null)
                    						{
                    							int index = shapeObject.getDataPointer();
                    							if (index >= 0 && index != Integer.MAX_VALUE)
                            		            {
                            		               auxSheet.modifyCellObject(48, index, null);
                            		            }
                        						text = new TextObject(auxSheet, 12);
                        						shapeObject.setDataByPointer(text);
                    						}
                                            text.setEditingRange(ce, null);
                                            SolidObject objectByPointer = shapeObject;
    	                                	objectByPointer.setHide(0);
    	                                	// The comment is shown, and the reader stores the
    	                                	// shape's column number for the comment's row and
    	                                	// column under attribute key 32716.
    	                                	reader.setExtendedAttr(objectByPointer.getCommentRow(), objectByPointer.getCommentColumn(), 32716, objectByPointer.getColumnNumber());
                                            // Alternative text is filled only when none exists, as
                                            // a fixed label, a colon and the comment's plain text.
                                            if (objectByPointer.getAlternativeText() == null && ce != null){
                                            	objectByPointer.setAlternativeText("文本框" + ":" + ce.getText());
                                            }
                    					}
                					}
                				}
                			}
                		}
                	}else if ("authors".equalsIgnoreCase(nodeName_1)){
                		// Author names are collected in document order into commentAuthors.
                		List<Node> authorEls = (List<Node>)((Element)node).content();
    					int l = 0;
						for(int n = authorEls.size();l < n;l++)
						{
							Node temp = authorEls.get(l);
							String tempName = temp.getName();
							if (temp.getNodeType() == Node.ELEMENT_NODE){
								if ("author".equalsIgnoreCase(tempName))
								{
									Element id = (Element)temp;
									commentAuthors.add(id.getText());
								}
							}
						}
                	} 
        		}
        	}
        }
    }

    /**
     * Walks each anchor under the drawing root. For each one the content element is tried in a
     * fixed order (sp, grpSp, pic, ink, graphicFrame, cxnSp, slicer fallback), and a later match
     * replaces currentObject. The surviving object then gets its anchor, print mode and cell
     * position, and a chart's own drawing part is imported recursively. After the loop, connector
     * endpoints are resolved to target column numbers. Exceptions are caught and printed, and the
     * result is whether the last anchor that reached the reset step produced an object.
     */
    public boolean importDrawing(Element drawingRootEl, int anchorType, boolean isCompatible, XLSXToSS xlsxToSS){
        if (drawingRootEl == null){
            return false;
        }
        try {
            List<Node> list = drawingRootEl.content();
            // Group scaling state shared by all anchors of this call; createGroup overwrites it.
            float[] extParams = { 1.0F, 1.0F, 1.0F, 1.0F };

            int count = list.size();
            for (int i = 0; i < count; ++i) {
                Node node = list.get(i);
                if (node.getNodeType() != Node.ELEMENT_NODE || node == null){
                    continue;
                }
                Element child = null;
                // Without a VML tree, AlternateContent is unwrapped to its Choice's twoCellAnchor,
                // and the anchor is skipped when there is none.
                if ("AlternateContent".equals(node.getName()) && xlsxToSS.getVmlNode() == null){
                    child = (Element)HtmlUtils.findChildNode(node, "Choice");
                    if (child != null){
                        node = HtmlUtils.findChildNode(child, "twoCellAnchor");
                        if (node == null){
                            continue;
                        }
                    }
                }

                // An AlternateContent still present here (a VML tree exists, or there was no
                // Choice) is unwrapped only for camera pictures; any other content is skipped.
                // Without a Choice the AlternateContent itself is searched below.
                if("AlternateContent".equals(node.getName())) {
                    child = (Element)HtmlUtils.findChildNode(node, "Choice");
                    if (child != null){
                        node = HtmlUtils.findChildNode(child, "twoCellAnchor");
                        if (node == null || !isCameraPicture(node)){
                            continue;
                        }
                    }
                }
                // Reset so that an anchor producing nothing does not inherit the previous anchor's
                // object.
                currentObject = null;
                child = (Element)HtmlUtils.findChildNode(node, "sp");
                if (child != null){
                    currentObject = createSpShape(child, 1, null, extParams);
                }
                child = (Element)HtmlUtils.findChildNode(node, "grpSp");
                if (child != null){
                    currentObject = createGroup(child, 2, null, extParams, anchorType, isCompatible, xlsxToSS);
                }
                child = (Element)HtmlUtils.findChildNode(node, "pic");
                if (child != null){
                    currentObject = createPicture(child, 1, null, extParams, xlsxToSS);
                }
                // Ink is recognised as an AlternateContent whose Choice requires "xdr14" and holds
                // a contentPart with a relationship target under "../ink/". The ink part path
                // replaces the leading ".." with "xl". Example: "../ink/ink1.xml" becomes
                // "xl/ink/ink1.xml".
                child = (Element)HtmlUtils.findChildNode(node, "AlternateContent");
                if (child != null){
                    Element choiceEl = child.element("Choice");
                    if(choiceEl != null
                            && "xdr14".equals(choiceEl.attributeValue("Requires"))){
                        Element contentPartEl = choiceEl.element("contentPart");
                        if (contentPartEl != null){
                        	String rid = contentPartEl.attributeValue("id");
                        	if(rid != null && relations != null){
                        		String target = relations.getTargetById(rid);
                        		if(target != null && target.startsWith("../ink/")){
                                	int shapeId = -1;
                                	String inkName = null;
                                	Element cNvPrEl1 = null;
                                	Element nvContentPartChild = contentPartEl.element("nvContentPartPr");
                                	if(nvContentPartChild != null){
                                		cNvPrEl1 = nvContentPartChild.element("cNvPr");
                                		if(cNvPrEl1 != null){
                                    		shapeId = NumberUtil2.parseInt(cNvPrEl1.attributeValue("id"), -1);
                                    		inkName = cNvPrEl1.attributeValue("name");
                                    	}
                                	}
                                	String sheetPath = "xl" + target.substring(2);
                                	Element inkRootEl = importContext.readPart(sheetPath);
                                	if(inkRootEl != null){
                                		// The ink object is always added to the sheet's shape
                                		// model, even inside a chart drawing. It gets id and name
                                		// only when they were parsed.
                                		currentObject = new SolidObject(auxSheet, 1001, 1, null, null);
                                		PresetPatternMapper.applyInk(inkRootEl, currentObject);
                                		if(shapeId != -1){
                                			currentObject.setObjectID(shapeId);
                                		}
                                		if(inkName != null){
                                			currentObject.setIsDefaultName(false);
                                			currentObject.setName(inkName);
                                		}
                                		FcShapeLayout.applyDefaultStyle(currentObject);
                                		currentObject.setFcNeedBool(true);
                                		currentObject.setFirstPaint(true);
                                		((SSShapeObjectManager)sheet.getShapeModel()).addObjectWithEdit(currentObject, false);
                                	}
                                }
                        	}
                        }
                    }
                }
                child = (Element)HtmlUtils.findChildNode(node, "graphicFrame");
                // Graphic frames are skipped inside a chart drawing.
                if (child != null && !inChartSheet){
                    String graphicName = null;
                    Element nvGraphicFramePrEl = (Element)HtmlUtils.findChildNode(child, "nvGraphicFramePr");
                    int graphicId = -1;
                    if (nvGraphicFramePrEl != null){
                        Element cNvPrEl = (Element)HtmlUtils.findChildNode(nvGraphicFramePrEl, "cNvPr");
                        if (cNvPrEl != null){
                            String graphicIdStr = cNvPrEl.attributeValue("id");
                            graphicId = NumberUtil2.parseInt(graphicIdStr, -1);
                            graphicName = cNvPrEl.attributeValue("name");
                        }
                    }
                    Element graphicEl = (Element)HtmlUtils.findChildNode(child, "graphic");
                    Element graphicDataEl;
                    if (graphicEl != null){
                        graphicDataEl = (Element)HtmlUtils.findChildNode(graphicEl, "graphicData");
                        if (graphicDataEl != null){
                            // A legacy VML control becomes currentObject; a chart or diagram found
                            // in the same graphicData replaces it.
                            Element legacyEl = (Element)HtmlUtils.findChildNode(graphicDataEl, "legacyDrawing");
                            if (legacyEl != null){
                                currentObject = createVmlShape(legacyEl, false, xlsxToSS);
                            }
                            Element chartEl = (Element)HtmlUtils.findChildNode(graphicDataEl, "chart");
                            if (chartEl != null){
                                // Same chart handling as for frames inside groups: the
                                // relationship target is rewritten under "xl", an empty Chart
                                // record is stored, and anchor type 1 registers the chart with the
                                // workbook instead of creating a shape.
                                String relTarget = "xl" + relations.getTargetById(chartEl.attributeValue("id")).substring(2);
                                if (anchorType != 0){
                                    sheet.setSheetChartFlag(true);
                                }
                                int recNumber = auxSheet.setSingleRowObject(new Chart[] { new Chart() });
                                chart = new ApplicationChart(auxSheet, recNumber);
                                if (anchorType == 1){
                                    ((WorkBook)sheet.getBook()).setApplicationChart(sheet.getID(), chart);
                                }
                                XlsxChartImporter chartImporter = new XlsxChartImporter(importContext, xlsxToSS);
                                chartImporter.importChart(relTarget, auxSheet, recNumber, anchorType, isCompatible);
                                chartPath = chartImporter.getDrawingPath();
                                if (anchorType != 1){
                                    currentObject = new SolidObject(auxSheet, chart, 1, null, null);
                                    currentObject.setObjectType(3);
                                    if (currentObject != null){
                                        ShapeReader.applyStyleDefaults(currentObject, importContext.getShapeFactory());
                                        FcShapeLayout.applyDefaultStyle(currentObject);
                                        currentObject.setFcNeedBool(true);
                                        currentObject.setFirstPaint(true);
                                        if (graphicId != -1){
                                            currentObject.setObjectID(graphicId);
                                        }
                                        if (graphicName != null){
                                            currentObject.setIsDefaultName(false);
                                            currentObject.setName(graphicName);
                                        }
                                        if (inChartSheet){
                                            if (chart != null){
                                                chart.getShapeModel().addObjectWithUndo(currentObject, false);
                                            }
                                        } else{
                                            ((SSShapeObjectManager)sheet.getShapeModel()).addObjectWithEdit(currentObject, false);
                                        }
                                    }
                                }
                            }
                            // A diagram is recognised by its graphicData URI. A built SmartArt
                            // object is recorded in pendingObjects and added to the shape model.
                            // If there is no object but the layout was skipped, a canvas
                            // placeholder is added and its builder is kept in the paired list.
                            // Otherwise the builder is released.
                            String uri = graphicDataEl.attributeValue("uri");
                            if ("http://schemas.openxmlformats.org/drawingml/2006/diagram".equals(uri)){
                                SmartArtBuilder smartArtBuilder = new SmartArtBuilder(auxSheet, 27);
                                smartArtBuilder.setShapeHandler(this);
                                smartArtBuilder.loadDiagram(graphicDataEl, relations, importContext);
                                SolidObject smartArtObj = smartArtBuilder.getResult();
                                if (smartArtObj != null){
                                    if (pendingObjects == null){
                                        pendingObjects = new ArrayList<>();
                                    }
                                    pendingObjects.add(smartArtObj);
                                    currentObject = smartArtObj;
                                    if (graphicId != -1){
                                        smartArtObj.setObjectID(graphicId);
                                    }
                                    if (graphicName != null){
                                        currentObject.setIsDefaultName(false);
                                        currentObject.setName(graphicName);
                                    }
                                    if (inChartSheet){
                                        if (chart != null){
                                            chart.getShapeModel().addObjectWithUndo(currentObject, false);
                                        }
                                    } else{
                                        ((SSShapeObjectManager)sheet.getShapeModel()).addObjectWithEdit(currentObject, false);
                                    }
                                } else if (smartArtBuilder.isLayoutSkipped()){
                                    currentObject = smartArtBuilder.createCanvasObject(graphicId, graphicName);
                                    ((SSShapeObjectManager)sheet.getShapeModel()).addObjectWithEdit(currentObject, false);
                                    if (canvasObjects == null){
                                        canvasObjects = new ArrayList<>();
                                    }
                                    if (diagramImporters == null){
                                        diagramImporters = new ArrayList<>();
                                    }
                                    canvasObjects.add((CanvasObject)currentObject);
                                    diagramImporters.add(smartArtBuilder);
                                } else {
                                    smartArtBuilder.release();
                                }
                            }
                        }
                    }
                }
                // A connector found in the anchor replaces any object created above and is
                // recorded in connectorLinks for the resolution step.
                child = (Element)HtmlUtils.findChildNode(node, "cxnSp");
                if (child != null){
                    currentObject = createConnector(child, 1, null, extParams);
                }
                // A slicer is recognised by the graphicData URI inside the Choice. Only the
                // Fallback's sp is imported, as an ordinary depth-1 shape.
                child = (Element)HtmlUtils.findChildNode(node, "AlternateContent");
                if (child != null){
                    Element choiceEl = child.element("Choice");
                    boolean isSlicer = false;
                    if (choiceEl != null){
                        Element graphicFrameEl = choiceEl.element("graphicFrame");
                        if (graphicFrameEl != null){
                            Element graphicEl = graphicFrameEl.element("graphic");
                            if (graphicEl != null){
                                Element graphicDataChoiceEl = graphicEl.element("graphicData");
                                if(graphicDataChoiceEl != null &&
                                        "http://schemas.microsoft.com/office/drawing/2010/slicer".equals(graphicDataChoiceEl.attributeValue("uri"))){
                                    isSlicer = true;
                                }
                            }
                        }
                    }
                    if (isSlicer){
                        Element fallbackEl = child.element("Fallback");
                        if (fallbackEl != null){
                            Element spEl = fallbackEl.element("sp");
                            if (spEl != null){
                                currentObject = createSpShape(spEl, 1, null, extParams);
                            }
                        }
                    }
                }
                // Groups stored their bounds in createGroup. When this object's id has an entry,
                // the anchor is applied at depth 2 to add the cell anchor to those bounds, which
                // are stored back. Otherwise the anchor is applied at depth 1.
                HashMap<Integer, ShapeBounds> toBeChartFlowedSheetBounds = importContext.shapeLayout.sheetBounds;
                if (toBeChartFlowedSheetBounds != null){
                    if (currentObject != null){
                        ShapeBounds bounds = toBeChartFlowedSheetBounds.get(currentObject.getObjectID());
                        if (bounds != null){
                            applyAnchor(node, currentObject, bounds, 2, extParams);
                            importContext.shapeLayout.sheetBounds.put(currentObject.getObjectID(), bounds);
                        } else {
                            applyAnchor(node, currentObject, null, 1, extParams);
                        }
                    }
                } else if (currentObject != null){
                    applyAnchor(node, currentObject, null, 1, extParams);
                }
                // Printing defaults to on: a missing or unparsable fPrintsWithSheet counts as 1,
                // and any other value turns printing off.
                child = (Element)HtmlUtils.findChildNode(node, "clientData");
                boolean isPrintable = true;
                if (child != null){
                    String printableStr = child.attributeValue("fPrintsWithSheet");
                    isPrintable = NumberUtil2.parseInt(printableStr, 1) == 1;
                    if (currentObject != null){
                        if (isPrintable){
                            currentObject.setPrintMode(1);
                        } else{
                            currentObject.setPrintMode(0);
                        }
                    }
                }
                // editAs "oneCell" gives 1 and "absolute" gives 2, ignoring case; any other value
                // gives 0. Without editAs, oneCellAnchor and absSizeAnchor give 1 and all other
                // anchors 0.
                String editAs = ((Element)node).attributeValue("editAs");
                int cellPosition;
                if (currentObject != null){
                    if (editAs != null){
                        if (editAs.equalsIgnoreCase("oneCell")){
                            cellPosition = 1;
                        } else if (editAs.equalsIgnoreCase("absolute")){
                            cellPosition = 2;
                        } else {
                            cellPosition = 0;
                        }
                    } else {
                        if ("oneCellAnchor".equalsIgnoreCase(node.getName()) || "absSizeAnchor".equalsIgnoreCase(node.getName())){
                            cellPosition = 1;
                        } else {
                            cellPosition = 0;
                        }
                    }
                    currentObject.setCellPosition(cellPosition);
                }
                // A chart found in this anchor has its own drawing. Its part is read with the
                // chart part's relationships swapped in, as a chart sheet with anchor type 0.
                // chartPath is cleared before the recursion so the nested call does not import the
                // same part again. Afterwards the read flags are reset on the aux sheet and the
                // outer relationships are restored.
                if (chartPath != null){
                    Relationships outerRelations = relations;
                    Element chartRoot = importContext.readPart(chartPath);
                    relations = importContext.getRelationships(chartPath);
                    chartPath = null;
                    inChartSheet = true;
                    importDrawing(chartRoot, 0, true, xlsxToSS);
                    FcShapeLayout.resetReadFlags(auxSheet);
                    inChartSheet = false;
                    relations = outerRelations;
                }
            }
            // toArray with a one-element array yields [null] when the map is empty, which the null
            // check skips.
            SolidObject[] connectors = connectorLinks.keySet().toArray(new SolidObject[1]);
            for (int i = 0, len = connectors.length; i < len; ++i) {
                if (connectors[i] != null){
                    int shapeType = connectors[i].getShapeByPointer().getType();
                    // Only objects whose shape type is in the connector range 32–40 are resolved.
                    if (shapeType < 32 || shapeType > 40){
                        continue;
                    }
                    // Target ids are looked up in objectsById, and a missing target gives column
                    // number -1. The stored order is start column, end column, start site, end
                    // site, which differs from connectorLinks.
                    int[] connection = connectorLinks.get(connectors[i]);
                    SolidObject targetStartObject = objectsById.get(new Integer(connection[0]));
                    SolidObject targetEndObject = objectsById.get(new Integer(connection[2]));
                    FcShapeLayout fcShapeLayout = importContext.shapeLayout;
                    if (fcShapeLayout.connectorAimData == null){
                        fcShapeLayout.connectorAimData = new HashMap<>();
                    }
                    importContext.shapeLayout.connectorAimData.put(connectors[i].getObjectID(),
                            new int[] {
                                    targetStartObject == null ? -1 : targetStartObject.getColumnNumber(),
                                    targetEndObject == null ? -1 : targetEndObject.getColumnNumber(), connection[1], connection[3] });
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // True when the final anchor that reached the reset step left an object, even if an
        // exception ended the loop early.
        return currentObject != null;
    }

    /**
     * Builds a shape with text from an sp element. A text-capable object made from txBody is
     * passed to createShape, so it is styled and positioned instead of a new preset object, as
     * long as spPr has a geometry element. The text is applied after createShape. Then come name,
     * alternative text, id registration, hyperlink and spLocks. The text body is also parsed by
     * the shared text reader unless the object type is 2.
     */
    public SolidObject createSpShape(Element spElement,
                                     int elementType, Object[] inheritedStyle, float[] extParams){
        SolidObject shapeObj = null;
        Element nvSpPrEl = (Element)HtmlUtils.findChildNode(spElement, "nvSpPr");
        if (nvSpPrEl != null){
            Element cNvPrEl = (Element)HtmlUtils.findChildNode(nvSpPrEl, "cNvPr");
            if (cNvPrEl != null){
                String idStr = cNvPrEl.attributeValue("id");
                int shapeId = NumberUtil2.parseInt(idStr, -1);
                String shapeName = cNvPrEl.attributeValue("name");
                String description = cNvPrEl.attributeValue("descr");
                String title = cNvPrEl.attributeValue("title");
                Element spPrEl = (Element)HtmlUtils.findChildNode(spElement, "spPr");
                if (spPrEl != null){
                    Element styleEl = (Element)HtmlUtils.findChildNode(spElement, "style");
                    Element txBodyEl = (Element)HtmlUtils.findChildNode(spElement, "txBody");
                    // When createTextShape returns null, createShape builds its own object and
                    // applyText is skipped.
                    ImportState state = new ImportState(txBodyEl);
                    SolidObject textObj = state.createTextShape(auxSheet, null);
                    shapeObj = createShape(spPrEl, textObj, description, elementType, shapeId, inheritedStyle, styleEl, extParams);
                    if (textObj != null){
                        state.applyText(textObj, importContext, relations);
                    }
                }
                if (shapeObj != null){
                    if (shapeName != null){
                        shapeObj.setIsDefaultName(false);
                        shapeObj.setName(shapeName);
                    }
                    if (description != null && description.length() > 0){
                        shapeObj.setAlternativeText(description);
                    }
                    if (title != null && title.length() > 0){
                        shapeObj.setAlternativeTextTitle(title);
                    }
                    // Registration uses the parsed id even when it is -1.
                    objectsById.put(shapeId, shapeObj);
                    Element hlinkClickEl = (Element)HtmlUtils.findChildNode(cNvPrEl, "hlinkClick");
                    if (hlinkClickEl != null){
                        HyperLink hyperLink = PresetPatternMapper.createHyperLink(27, hlinkClickEl, relations, auxSheet);
                        if (hyperLink != null){
                            shapeObj.setHyperLinkByPointer(hyperLink);
                        }
                    }
                }
            }
            Element cNvSpPrEl = (Element)HtmlUtils.findChildNode(nvSpPrEl, "cNvSpPr");
            if (cNvSpPrEl != null && shapeObj != null){
                Element spLocksEl = (Element)HtmlUtils.findChildNode(cNvSpPrEl, "spLocks");
                if (spLocksEl != null){
                    // Each lock flag is changed only for the exact strings "1" and "0"; a missing
                    // attribute or any other value keeps the object's default.
                    String noChangeAspectStr = spLocksEl.attributeValue("noChangeAspect");
                    if (noChangeAspectStr != null){
                        if (noChangeAspectStr.equalsIgnoreCase("1")){
                            shapeObj.setLockRatio(1);
                        } else if (noChangeAspectStr.equalsIgnoreCase("0")){
                            shapeObj.setLockRatio(0);
                        }
                    }
                    String noGrpStr = spLocksEl.attributeValue("noGrp");
                    if (noGrpStr != null){
                        if (noGrpStr.equalsIgnoreCase("1")){
                            shapeObj.setCanGroup(false);
                        } else if (noGrpStr.equalsIgnoreCase("0")){
                            shapeObj.setCanGroup(true);
                        }
                    }
                    String noRotStr = spLocksEl.attributeValue("noRot");
                    if (noRotStr != null){
                        if (noRotStr.equalsIgnoreCase("1")){
                            shapeObj.setCanRotate(false);
                        } else if (noRotStr.equalsIgnoreCase("0")){
                            shapeObj.setCanRotate(true);
                        }
                    }

                    String noSelectStr = spLocksEl.attributeValue("noSelect");
                    if (noSelectStr != null){
                        if (noSelectStr.equalsIgnoreCase("1")){
                            shapeObj.setCanSelectInProtect(false);
                        } else if (noSelectStr.equalsIgnoreCase("0")){
                            shapeObj.setCanSelectInProtect(true);
                        }
                    }
                }
            }
        }

        Element styleEl = (Element)HtmlUtils.findChildNode(spElement, "style");
        Element txBodyEl = (Element)HtmlUtils.findChildNode(spElement, "txBody");
        // The txBody is parsed for every resulting object except those of type 2.
        if (txBodyEl != null && shapeObj != null && shapeObj.getObjectType() != 2){
            importContext.getTextReader().parseTextBody(shapeObj, txBodyEl, null, relations, false, null, false, -1);
        }
        return shapeObj;
    }

    /**
     * The argument must be non-null. The aux sheet is refreshed only when a different sheet is
     * given, so repeated calls with the same sheet keep the current state.
     */
    public void setSheet(Sheet _sheet) {
        if (!_sheet.equals(sheet)) {
            sheet = _sheet;
            auxSheet = _sheet.getAuxSheet();
        }
    }

    /**
     * Prepares the instance for one drawing part by setting the aux sheet, relationships, part
     * name and context, and clearing currentObject. It does not touch connectorLinks or
     * objectsById.
     */
    public void init(Sheet sheet, Relationships relations, ImportContext importContext, String partName) {
        auxSheet = sheet.getAuxSheet();
        this.relations = relations;
        currentObject = null;
        this.importContext = importContext;
        this.partName = partName;
        // The comparison uses the previous sheet, so the WPDocument is rebuilt only for a new
        // sheet or on first use. This is why the sheet field is assigned last.
        if (wpDocument == null || !sheet.equals(this.sheet)) {
            wpDocument = new WPDocument(auxSheet, 12);
            importContext.getTextReader().initialize(sheet.getMainSheet(), wpDocument, null);
        }
        // The theme's fill, line and effect lists are cloned as shallow copies of the Vector. When
        // there is no theme, the copies from an earlier init remain.
        ThemeParser themeParser = importContext.theme;
        if (themeParser != null){
            pictureElements = themeParser.getFillStyles() == null ? null : (Vector<Element>) importContext.theme.getFillStyles().clone();
            controlElements = importContext.theme.getLineStyles() == null ? null : (Vector<Element>) importContext.theme.getLineStyles().clone();
            objectElements = importContext.theme.getEffectStyles() == null ? null : (Vector<Element>) importContext.theme.getEffectStyles().clone();
        }
        // Assigned after the WPDocument check above, which needs the old value.
        this.sheet = sheet;
    }
}
