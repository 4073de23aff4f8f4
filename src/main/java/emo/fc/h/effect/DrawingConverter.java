/*
 * Converts WordprocessingML drawing markup into SolidObject instances placed in a WPDocument
 * sheet. convertDrawing is the entry point. For a "drawing" element it reads placement, size,
 * wrapping and distances from the anchor or inline child, builds the object from whichever chart,
 * picture, shape, SmartArt diagram or ink content is present, then applies fill, line, flip and
 * rotation and registers the object with a layer. Any other element, such as VML, goes to a lazily
 * created ShapeImporter and is then given geometry and alt text from the DrawingML elements that
 * PresetPatternMapper finds for it. State carries between calls: the ImportState, upright flag and
 * arc flag set while reading one drawing are used by the next call, and docPrId, alt text and
 * smartArt stay until a later docPr overwrites them. reset releases the collaborators so the
 * converter can be reused.
 */
package emo.fc.h.effect;

import android.util.Base64;

import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.image.ImageKit;
import emo.commonkit.isf.IsfDataObject;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.html.TagRegistry;
import emo.fc.html.HtmlUtils;
import emo.commonkit.BitFlags;
import emo.fc.image.BorderTypes;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationship;
import emo.fc.image.Relationships;
import emo.fc.chart.XlsxChartImporter;
import emo.fc.h.docx.DrawingContext;
import emo.fc.export.ValueParser;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.CellParser;
import emo.fc.table.DocxImporter;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.line.Line;
import emo.simpletext.model.ElementUtil;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.WPDocument;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.dom4j.io.ESAXReader;

public class DrawingConverter {

    /**
     * Directory used to resolve relationship targets. createPictureObject rewrites it in place,
     * escaping "#" as "%23" and dropping its last segment for package-absolute targets, so later
     * calls and ShapeImporter.setBasePath see the rewritten value.
     */
    private String basePath;
    public Relationships relations;
    public DoorsSheet sheet;
    public WPDocument document;
    /**
     * Id from the last docPr read by convertDrawing, or -1 when its id attribute does not parse.
     * It starts at 0, which is not the -1 sentinel, so 0 is applied as an object id if no docPr
     * has been read yet. It keeps its value across calls until the next docPr replaces it.
     */
    private int docPrId;
    private String altText;
    private String altTitle;
    public ImportContext resourceManager;
    public boolean smartArt;
    /** Set by the docx reader: an mc:AlternateContent choice was taken (FieldImporter clears it after the block). */
    public boolean alternateHandled;
    /** Cleared by the docx reader once a top-level shape is met inside a ruby/shape run. */
    public boolean active = true;
    protected DrawingContext renderContext;
    /**
     * ImportState built from the last wsp of a drawing. The next non-drawing call passes it to the
     * ShapeImporter through setContext. The next drawing call looks up diagram elements in it by
     * docPrId, then clears it before a new one may be created.
     */
    private ImportState wordArt;
    /**
     * Created on first need. In the non-drawing branch the constructor is chosen by which
     * collaborator is set, preferring resourceManager, then modelContext, then packageSource. The
     * drawing branch only creates it when resourceManager exists.
     */
    private ShapeImporter docContext;
    /**
     * One-shot value copied into docContext.borderIndex by the next non-drawing call, which then
     * resets it to 0. It is set from a wsp's bodyPr that is not from word art: 0 when upright="1",
     * otherwise 1.
     */
    private int uprightFlag;
    /**
     * One-shot flag, true after a drawing whose wsp has the preset geometry "arc". The next
     * non-drawing call copies it into docContext.autoFit and resets it to false.
     */
    private boolean arcShape;
    private SharedAttrLib doorsContext;
    private CellParser modelContext;
    /**
     * Maps a relationship target to the image path resolved for it. Repeated embeds of the same
     * target skip path resolution and binary extraction. reset does not clear this map.
     */
    private HashMap<String, String> imagePathCache = new HashMap<>();
    private DocxImporter packageSource;
    /**
     * SmartArt objects built from diagram graphicData. It is null until the first diagram produces
     * an object.
     */
    private List<ShapeObject> chartObjects;
    /**
     * Set when createPictureObject has read the blipFill into the picture. The fill loop in
     * convertDrawing consumes it to skip that same blipFill once, so the picture fill is not
     * replaced by a generic fill.
     */
    boolean pictureFilled = false;
    /**
     * Objects whose wrapNone anchor has behindDoc 1 and that were registered with a layer through
     * relativeHeight. reset leaves this list alone.
     */
    private List<SolidObject> behindDocObjects = new ArrayList<>();

    /**
     * No relations and no ImportContext are set here. The non-drawing branch of convertDrawing
     * then creates an ImportContext and builds the ShapeImporter on modelContext. Until
     * setRelations is called, createPictureObject finds no relationship and returns null.
     */
    public DrawingConverter(String basePath, DoorsSheet sheet, WPDocument document,
                            SharedAttrLib doorsContext, CellParser modelContext) {
        this.sheet = sheet;
        this.document = document;
        this.basePath = basePath;
        this.doorsContext = doorsContext;
        this.modelContext = modelContext;
    }

    /**
     * With a package source, convertDrawing creates its own ImportContext and a ShapeImporter on
     * packageSource. createPictureObject writes embedded images to temp files through
     * saveBinaryData, and SmartArt diagrams are not loaded.
     */
    public DrawingConverter(String basePath, DoorsSheet sheet, WPDocument document,
                            Relationships relations, SharedAttrLib doorsContext, DocxImporter packageSource) {
        this.sheet = sheet;
        this.document = document;
        this.basePath = basePath;
        this.doorsContext = doorsContext;
        this.relations = relations;
        this.packageSource = packageSource;
    }

    /**
     * With an existing ImportContext, the ShapeImporter is built on resourceManager and receives
     * renderContext as its writer.
     */
    public DrawingConverter(String basePath, DoorsSheet sheet, WPDocument document,
                            Relationships relations, DrawingContext renderContext,
                            ImportContext resourceManager) {
        this.sheet = sheet;
        this.document = document;
        this.basePath = basePath;
        this.relations = relations;
        this.renderContext = renderContext;
        this.resourceManager = resourceManager;
    }

    /**
     * Case-insensitive mapping: left 0, center 1, right 2, inside 3, outside 4. Null or any other
     * text gives -1, meaning no alignment. For example, "CENTER" returns 1.
     */
    private byte parseHorizontalAlign(String value) {
        if (value == null) {
            return -1;
        } else if (value.equalsIgnoreCase("left")) {
            return 0;
        } else if (value.equalsIgnoreCase("center")) {
            return 1;
        } else if (value.equalsIgnoreCase("right")) {
            return 2;
        } else if (value.equalsIgnoreCase("inside")) {
            return 3;
        } else {
            return (byte) (value.equalsIgnoreCase("outside") ? 4 : -1);
        }
    }

    /**
     * Uses the same codes as parseHorizontalAlign, with top and bottom in place of left and right,
     * so "center" is 1 on both axes.
     */
    private byte parseVerticalAlign(String value) {
        if (value == null) {
            return -1;
        } else if (value.equalsIgnoreCase("top")) {
            return 0;
        } else if (value.equalsIgnoreCase("center")) {
            return 1;
        } else if (value.equalsIgnoreCase("bottom")) {
            return 2;
        } else if (value.equalsIgnoreCase("inside")) {
            return 3;
        } else {
            return (byte) (value.equalsIgnoreCase("outside") ? 4 : -1);
        }
    }

    /**
     * Margin and every named margin variant map to 0, page to 1 and character to 3. Column, null
     * and anything unrecognised map to 2. For example, "leftMargin" and "outsideMargin" both give
     * 0, and "Page" gives 1.
     */
    private byte parseHRelativeFrom(String value) {
        if (value == null) {
            return 2;
        } else if (value.equalsIgnoreCase("column")) {
            return 2;
        } else if (value.equalsIgnoreCase("character")) {
            return 3;
        } else if (value.equalsIgnoreCase("margin")) {
            return 0;
        } else if (value.equalsIgnoreCase("page")) {
            return 1;
        } else if (value.equalsIgnoreCase("leftMargin")) {
            return 0;
        } else if (value.equalsIgnoreCase("rightMargin")) {
            return 0;
        } else if (value.equalsIgnoreCase("insideMargin")) {
            return 0;
        } else {
            return (byte) (value.equalsIgnoreCase("outsideMargin") ? 0 : 2);
        }
    }

    /**
     * Vertical counterpart: margin variants map to 0, page to 1 and line to 3, while paragraph,
     * null and unknown values map to 2. convertDrawing passes "column" as the default, which is
     * not a vertical value and therefore also lands on 2.
     */
    private byte parseVRelativeFrom(String value) {
        if (value == null) {
            return 2;
        } else if (value.equalsIgnoreCase("paragraph")) {
            return 2;
        } else if (value.equalsIgnoreCase("line")) {
            return 3;
        } else if (value.equalsIgnoreCase("margin")) {
            return 0;
        } else if (value.equalsIgnoreCase("page")) {
            return 1;
        } else if (value.equalsIgnoreCase("topMargin")) {
            return 0;
        } else if (value.equalsIgnoreCase("bottomMargin")) {
            return 0;
        } else if (value.equalsIgnoreCase("insideMargin")) {
            return 0;
        } else {
            return (byte) (value.equalsIgnoreCase("outsideMargin") ? 0 : 2);
        }
    }

    /**
     * Codes are bothSides 0, left 1, right 2 and largest 3, with anything else giving 0. A missing
     * attribute takes the "bothSides" default and so also yields 0.
     */
    private byte parseWrapText(Element wrapElement) {
        String wrapText = wrapElement.attributeValue("wrapText", "bothSides");
        if (wrapText == null) {
            return 0;
        } else if (wrapText.equalsIgnoreCase("bothSides")) {
            return 0;
        } else if (wrapText.equalsIgnoreCase("left")) {
            return 1;
        } else if (wrapText.equalsIgnoreCase("right")) {
            return 2;
        } else {
            return (byte) (wrapText.equalsIgnoreCase("largest") ? 3 : 0);
        }
    }

    /**
     * Returns true only for a pict whose parent is Fallback and whose grandparent is
     * AlternateContent, while the ImportState left by the previous drawing reports word art.
     * convertDrawing then returns null and builds nothing from that fallback.
     */
    private boolean isFallbackPict(Element element) {
        if (element != null && "pict".equals(element.getName())) {
            Node parent = element.getParent();
            if (parent != null && "Fallback".equals(parent.getName())) {
                Node grandParent = parent.getParent();
                if (grandParent != null && "AlternateContent".equals(grandParent.getName()) && this.wordArt != null && this.wordArt.wordArt) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Applies DrawingML data that PresetPatternMapper finds for a pict to the shape the
     * ShapeImporter built. A wsp is tried first and gets geometry, adjustments and effects through
     * applyGeometry. Only when there is no wsp does a wgp get matched child by child, and only if
     * the shape is a group.
     */
    private void applyPictAttributes(Element element, ShapeObject shape) {
        if (shape != null && element != null && "pict".equals(element.getName())) {
            Element shapeElement = PresetPatternMapper.getWspFromFallback(element);
            Element groupElement = PresetPatternMapper.getWgpFromFallback(element);
            if (shapeElement != null) {
                // Extrusion counts only when the rect child has an extrusion element whose ext
                // attribute is not "view". A pict without rect, or a rect without extrusion,
                // leaves it false.
                boolean extruded = false;
                Element rect = element.element("rect");
                if (rect != null) {
                    if (rect.element("extrusion") != null) {
                        extruded = true;
                    }

                    if (extruded) {
                        extruded = !"view".equals(rect.element("extrusion").attributeValue("ext"));
                    }
                }

                this.applyGeometry(shapeElement, shape, extruded);

                // Climbs parent elements from the wsp until one is named anchor, in order to read
                // title and descr from its docPr. An inline drawing has no anchor, so the alt text
                // set by the ShapeImporter stays.
                Element anchor;
                for (anchor = shapeElement; anchor != null && !anchor.getName().equals("anchor"); anchor = anchor.getParent()) {
                }

                if (anchor != null && anchor.getName().equals("anchor")) {
                    Element docPr = anchor.element("docPr");
                    if (docPr != null) {
                        String title = docPr.attributeValue("title");
                        String description = docPr.attributeValue("descr");
                        // Both setters run when either attribute exists, so a docPr carrying only
                        // descr also sets the title to null.
                        if (title != null || description != null) {
                            shape.setAlternativeTextTitle(title);
                            shape.setAlternativeText(description);
                        }
                    }
                }
            } else if (shape != null && shape.isGroup() && groupElement != null) {
                this.applyGroupChildren(shape, groupElement);
            }

        }
    }

    /**
     * Pairs element children of the group with the group's direct child shapes in document order.
     * childIndex advances for wsp, pic, contentPart and graphicFrame. A grpSp advances it only
     * when the matching shape is a group, which is then processed recursively. grpSpPr and other
     * names consume no shape. Any exception ends the walk silently, leaving the earlier children
     * already updated.
     */
    private void applyGroupChildren(ShapeObject group, Element groupElement) {
        try {
            ShapeObject[] children = group.getDirectChild();
            List elements = groupElement.elements();
            if (children != null && elements != null) {
                int childIndex = 0;

                for (int index = 0; index < elements.size() && childIndex < children.length; ++index) {
                    Element child = (Element) elements.get(index);
                    // Node type 1 is the DOM element node type, so text and comment nodes are
                    // skipped here.
                    if (child.getNodeType() == 1) {
                        String name = child.getName();
                        if ("grpSpPr".equalsIgnoreCase(name)) {
                            List properties = child.elements();
                            if (properties != null) {
                                int count = properties.size();

                                for (int propertyIndex = 0; propertyIndex < count; ++propertyIndex) {
                                    String propertyName = ((Element) properties.get(propertyIndex)).getName();
                                    if (propertyName == null || !propertyName.endsWith("Fill")) {
                                        "ln".equalsIgnoreCase(propertyName);
                                    }
                                }
                            }
                        } else {
                            if ("wsp".equalsIgnoreCase(name) && childIndex < children.length) {
                                this.applyGeometry(child, children[childIndex], false);
                            } else if (!"pic".equalsIgnoreCase(name) && !"contentPart".equalsIgnoreCase(name) && !"graphicFrame".equalsIgnoreCase(name)) {
                                if (!"grpSp".equalsIgnoreCase(name) || !children[childIndex].isGroup()) {
                                    continue;
                                }
                                this.applyGroupChildren(children[childIndex], child);
                            }

                            ++childIndex;
                        }
                    }
                }

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * For a wsp element, prstGeom can change the shape type and its adjustments, while custGeom
     * replaces the underlying shape with a Line path. Effects from spPr are applied afterwards
     * whether or not either geometry is present. Without spPr nothing changes.
     */
    private void applyGeometry(Element shapeElement, ShapeObject shape, boolean extruded) {
        Element spPr = shapeElement.element("spPr");
        if (spPr != null) {
            Element presetGeometry = spPr.element("prstGeom");
            if (presetGeometry != null) {
                String preset = presetGeometry.attributeValue("prst");
                int shapeType = -1;
                if (preset != null) {
                    // The preset name is matched exactly against BorderTypes.PRESET_SHAPES_700.
                    // For example, a match at index 5 gives type 705. An unknown or missing preset
                    // keeps -1, which skips both the type change and the adjustments.
                    for (int index = 0; index < BorderTypes.PRESET_SHAPES_700.length; ++index) {
                        if (BorderTypes.PRESET_SHAPES_700[index].equals(preset)) {
                            // preset shape types start at 700
                            shapeType = 700 + index;
                            break;
                        }
                    }
                }

                if (shapeType != -1) {
                    // The type changes only when it differs and
                    // ShapeHandleUtil.hasConnectableShapeOfType accepts it. Adjustments are
                    // applied even when the type is left unchanged.
                    if (shapeType != shape.getShapeType() && ShapeHandleUtil.hasConnectableShapeOfType(shape, shapeType)) {
                        shape.changeType(shapeType);
                    }

                    this.applyAdjustments(presetGeometry.element("avLst"), spPr, shape);
                }
            }

            Element customGeometry = spPr.element("custGeom");
            BaseShape baseShape = shape.getShapeByPointer();
            // Only a base shape with no connector string is converted. The new Line spans the
            // shape's current corners. The old pointer is passed to modifyCellObject with null
            // before setShapeByPointer installs the line, and setShapeChanged(0) follows.
            if (customGeometry != null && baseShape != null && baseShape.getConnectorString() == null) {
                Line line = new Line(this.sheet);
                line.setLineType(0);
                line.setType(0);
                Element pathList = customGeometry.element("pathLst");
                if (pathList != null) {
                    PresetPatternMapper.buildLinePath(pathList, line);
                }

                // Bounds come from the xfrm that sits beside custGeom inside spPr. pathList may be
                // null here when custGeom has no pathLst.
                PresetPatternMapper.setPathBounds(line, customGeometry.getParent().element("xfrm"), pathList);
                line.setStartEnd(shape.getX(), shape.getY(), shape.getX2(), shape.getY2());
                shape.getCellObjectSheet().modifyCellObject(26, shape.getShapePointer(), null);
                shape.setShapeByPointer(line);
                shape.setShapeChanged(0);
            }

            PresetPatternMapper.applyEffects(spPr, shape, this.resourceManager, this.relations, extruded);
        }
    }

    /**
     * Adjustment parsing needs the shape size. When spPr has no xfrm/ext, width and height stay -1
     * and no adjustment is applied. An ext element whose cx or cy is missing gives 0 rather than
     * -1, so parsing still proceeds.
     */
    private void applyAdjustments(Element adjustList, Element spPr, ShapeObject shape) {
        int height = -1;
        int width = -1;
        Element transform = spPr.element("xfrm");
        if (transform != null) {
            Element extent = transform.element("ext");
            if (extent != null) {
                width = NumberUtil2.parseInt(extent.attributeValue("cx"), 0);
                height = NumberUtil2.parseInt(extent.attributeValue("cy"), 0);
            }
        }

        BaseShape baseShape = shape.getShapeByPointer();
        if (baseShape != null && adjustList != null && width != -1 && height != -1 && baseShape.getAdj() != null) {
            int[] adjustValues = PresetPatternMapper.parseAdjustValues((SolidObject) shape, adjustList, width, height);
            if (adjustValues != null) {
                int count = adjustValues.length;

                // A -1 entry from parseAdjustValues leaves that adjustment at its current value.
                // For example, {-1, 5000} only sets index 1 to 5000.
                for (int index = 0; index < count; ++index) {
                    if (adjustValues[index] != -1) {
                        baseShape.setAdj(index, adjustValues[index]);
                    }
                }
            }
        }

    }

    /**
     * Builds a picture SolidObject from a node that holds a blipFill, either a pic or a wsp's
     * spPr. The blip's embed id is looked up in relations. A missing blipFill, blip, id,
     * relations, relationship or target returns null. nvProps is the anchor's docPr, and its
     * hlinkClick becomes the object's hyperlink.
     */
    private SolidObject createPictureObject(Node parent, Node nvProps) throws Exception {
        SolidObject object = null;
        Picture picture = null;
        Node blipFill = HtmlUtils.findChildNode(parent, "blipFill");
        if (blipFill != null && blipFill.getNodeType() == 1) {
            Node blip = HtmlUtils.findChildNode(blipFill, "blip");
            if (blip != null && blip.getNodeType() == 1) {
                String embedId = ((Element) blip).attributeValue("embed", true);
                if (embedId != null && this.relations != null) {
                    Relationship relation = this.relations.findById(embedId);
                    if (relation != null) {
                        String target = relation.getTarget();
                        if (target != null) {
                            String imagePath;
                            // Path resolution runs once per relationship target. The result is
                            // cached and reused by later pictures that point at the same target.
                            if (!this.imagePathCache.containsKey(target)) {
                                boolean escaped = false;
                                if (this.basePath.contains("#")) {
                                    this.basePath = this.basePath.replace("#", "%23");
                                    escaped = true;
                                }

                                String entry = target;
                                // A target starting with "/" is package-absolute: the slash is
                                // dropped and basePath is cut at its last "/". For example,
                                // basePath "pkg/word" with target "/word/media/a.png" resolves
                                // "word/media/a.png" against "pkg".
                                if (target.startsWith("/")) {
                                    entry = target.substring(1);
                                    int slash = this.basePath.lastIndexOf(47);
                                    if (slash > 0) {
                                        this.basePath = this.basePath.substring(0, slash);
                                    }
                                }

                                // The ImportContext is asked for the resolved path first and then
                                // for the raw entry. When neither part exists, or there is no
                                // ImportContext, the resolved path is used as it is.
                                String path = ImportContext.resolve(this.basePath, entry);
                                // The resolved path is tried first, then the raw entry. If neither
                                // exists, or no resource manager is made yet, the resolved path is
                                // used unchanged.
                                if (this.resourceManager != null && this.resourceManager.hasPart(path)) {
                                    path = this.resourceManager.resolvePath(path);
                                } else if (this.resourceManager != null && this.resourceManager.hasPart(entry)) {
                                    path = this.resourceManager.resolvePath(entry);
                                }

                                // When this call escaped "#" in basePath, the "%23" escape is
                                // undone on the final image path, so the stored path uses "#"
                                // again.
                                imagePath = ImageKit.getFormatPath(path);
                                if (escaped) {
                                    imagePath = imagePath.replace("%23", "#");
                                }

                                // With a package source, the path computed above is replaced by
                                // the temp file that saveBinaryData writes for this embed id. That
                                // replacement is what gets cached.
                                if (this.packageSource != null) {
                                    imagePath = this.saveBinaryData(embedId);
                                }

                                this.imagePathCache.put(target, imagePath);
                            } else {
                                imagePath = this.imagePathCache.get(target);
                            }

                            object = new SolidObject(this.sheet, 0, 75, null, null);
                            object.setFcNeedBool(true);
                            object.setFirstPaint(true);
                            // The id from the current drawing's docPr is applied. -1 leaves the id
                            // the SolidObject was given.
                            if (this.docPrId != -1) {
                                object.setObjectID(this.docPrId);
                            }

                            if (nvProps != null && nvProps.getNodeType() == 1) {
                                Element hyperlinkElement = (Element) HtmlUtils.findChildNode(nvProps, "hlinkClick");
                                if (hyperlinkElement != null) {
                                    HyperLink link = PresetPatternMapper.createHyperLink(28, hyperlinkElement, this.relations, this.sheet);
                                    if (link != null) {
                                        object.setHyperLinkByPointer(link);
                                    }
                                }
                            }

                            // The Picture comes from the new object's data. The blip fill is read
                            // only when an ImportContext exists, and pictureFilled records that
                            // for the fill loop in convertDrawing.
                            ShapeEditor data = object.getDataByPointer();
                            if (data instanceof Picture) {
                                picture = (Picture) data;
                            }

                            picture.setISheet(this.sheet);
                            if (this.resourceManager != null) {
                                this.resourceManager.getFillReader().readBlipFill((Element) blipFill, this.relations, picture);
                                this.pictureFilled = true;
                            }

                            picture.setImagePath(imagePath);
                        }
                    }
                }
            }
        }

        return object;
    }

    /**
     * Indexes named children of a wgp for SmartArt. A wsp or contentPart is stored under its cNvPr
     * name. A graphicFrame holding a diagram or chart stores its graphicData. A nested grpSp is
     * searched recursively. Empty names are skipped, and a repeated name overwrites the earlier
     * entry. It needs docContext with a non-null elementCache, which convertDrawing sets up first.
     */
    private void collectNamedShapes(Element group) {
        if (group != null) {
            List children = group.elements();
            int count = children == null ? 0 : children.size();

            for (int index = 0; index < count; ++index) {
                Element child = (Element) children.get(index);
                if (child != null) {
                    String name = child.getName();
                    if (!"wsp".equalsIgnoreCase(name) && !"contentPart".equalsIgnoreCase(name)) {
                        if ("graphicFrame".equalsIgnoreCase(name)) {
                            Element graphic = child.element("graphic");
                            if (graphic != null) {
                                Element graphicData = graphic.element("graphicData");
                                if (graphicData != null) {
                                    String uri = graphicData.attributeValue("uri");
                                    if ("http://schemas.openxmlformats.org/drawingml/2006/diagram".equals(uri) || "http://schemas.openxmlformats.org/drawingml/2006/chart".equals(uri)) {
                                        Element nvProps = (Element) HtmlUtils.findChildNode(child, "cNvPr");
                                        if (nvProps != null) {
                                            String shapeName = nvProps.attributeValue("name");
                                            if (HtmlUtils.isNotEmpty(shapeName)) {
                                                this.docContext.elementCache.put(shapeName, graphicData);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if ("grpSp".equalsIgnoreCase(name)) {
                            this.collectNamedShapes(child);
                        }
                    } else {
                        Element nvProps = (Element) HtmlUtils.findChildNode(child, "cNvPr");
                        if (nvProps != null) {
                            String shapeName = nvProps.attributeValue("name");
                            if (HtmlUtils.isNotEmpty(shapeName)) {
                                this.docContext.elementCache.put(shapeName, child);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Writes an embedded part's base64 binaryData to a temp file named "binData.<extension>" and
     * returns that path. The extension is the text after the last "." of the part's name
     * attribute, so "image3.jpeg" gives "jpeg", and a name without a dot is used whole. Returns
     * null when the id, package source, part, binaryData, extension or text is missing. Decode or
     * write errors are logged.
     */
    private String saveBinaryData(String id) {
        String filePath = null;
        if (id != null && this.packageSource != null) {
            Element binData = this.packageSource.findPartElement(id);
            String extension = null;
            Element binaryData = null;
            if (binData != null) {
                extension = binData.attributeValue("name");
                if (HtmlUtils.isNotEmpty(extension)) {
                    extension = extension.substring(extension.lastIndexOf(".") + 1, extension.length());
                }

                binaryData = binData.element("binaryData");
            }

            if (binaryData != null && HtmlUtils.isNotEmpty(extension)) {
                String text = binaryData.getText();
                if (HtmlUtils.isNotEmpty(text)) {
                    filePath = BitFlags.getTempPath("binData." + extension);

                    try {
                        // Flag 0 is Base64.DEFAULT in android.util.Base64.
                        byte[] bytes = Base64.decode(text, 0);
                        if (filePath != null) {
                            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(filePath));
                            stream.write(bytes, 0, bytes.length);
                            stream.close();
                        }
                    } catch (Exception e) {
                        FcShapeLayout.logException(e);
                    }
                }
            }
        }

        return filePath;
    }

    /**
     * Drops the collaborators and per-document fields so the converter can be given new ones. The
     * ShapeImporter, chart list and ImportState are cleared before they are released. docPrId, the
     * upright and arc flags, pictureFilled, imagePathCache and behindDocObjects are left as they
     * are.
     */
    public void reset() {
        this.sheet = null;
        this.document = null;
        this.basePath = null;
        this.relations = null;
        this.altText = null;
        this.altTitle = null;
        this.resourceManager = null;
        this.smartArt = false;
        this.renderContext = null;
        this.doorsContext = null;
        this.modelContext = null;
        this.packageSource = null;
        if (this.docContext != null) {
            this.docContext.clear();
            this.docContext = null;
        }

        if (this.chartObjects != null) {
            this.chartObjects.clear();
            this.chartObjects = null;
        }

        if (this.wordArt != null) {
            this.wordArt.clear();
            this.wordArt = null;
        }

    }

    /**
     * Recreated if it is null, so callers always get a list.
     */
    public List<SolidObject> getBehindDocObjects() {
        if (this.behindDocObjects == null) {
            this.behindDocObjects = new ArrayList<>();
        }

        return this.behindDocObjects;
    }

    /**
     * Returns null until convertDrawing has created the ShapeImporter. The getters down to
     * getNamedParts behave the same way and return the importer's own objects.
     */
    public Hashtable<Integer, String> getIdMap() {
        Hashtable<Integer, String> idMap = null;
        if (this.docContext != null) {
            idMap = this.docContext.getIdNames();
        }

        return idMap;
    }

    public IntObjectMap getTable() {
        IntObjectMap table = null;
        if (this.docContext != null) {
            table = this.docContext.getObjectIdTable();
        }

        return table;
    }

    public ArrayList<Integer> getIdList() {
        ArrayList<Integer> idList = null;
        if (this.docContext != null) {
            idList = this.docContext.getSortedIds();
        }

        return idList;
    }

    /**
     * Null until a SmartArt diagram has produced an object. reset clears it and sets it back to
     * null.
     */
    public List<ShapeObject> getChartObjects() {
        return this.chartObjects;
    }

    public Hashtable<String, ShapeObject> getNamedObjects() {
        Hashtable<String, ShapeObject> namedObjects = null;
        if (this.docContext != null) {
            namedObjects = this.docContext.getNamedObjects();
        }

        return namedObjects;
    }

    public Hashtable<String, ShapeObject> getNamedParts() {
        Hashtable<String, ShapeObject> namedParts = null;
        if (this.docContext != null) {
            namedParts = this.docContext.getObjectCache();
        }

        return namedParts;
    }

    /**
     * Converts one element and returns the resulting object. A non-"drawing" element is passed to
     * the ShapeImporter, and its last parsed shape is returned. A "drawing" element is converted
     * directly from its anchor or inline child. Any exception is logged, and the object built so
     * far, which may be null or only partly set up, is returned.
     */
    public SolidObject convertDrawing(Element element) {
        SolidObject object = null;
        try {
            if (!"drawing".equals(element.getName())) {
                if (this.isFallbackPict(element)) {
                    return null;
                }

                // An element without a content list returns null before any ShapeImporter is
                // created.
                List content = element.content();
                if (content == null) {
                    return null;
                }

                // The first call creates the importer. A fresh ImportContext is created when the
                // importer is built on modelContext or packageSource. Later calls only refresh the
                // base path and relations.
                if (this.docContext == null) {
                    if (this.resourceManager != null) {
                        this.docContext = new ShapeImporter(this.basePath, this.resourceManager);
                    } else if (this.modelContext != null) {
                        this.resourceManager = new ImportContext();
                        this.docContext = new ShapeImporter(this.basePath, this.doorsContext, this.resourceManager, this.modelContext);
                    } else if (this.packageSource != null) {
                        this.resourceManager = new ImportContext();
                        this.docContext = new ShapeImporter(this.basePath, this.doorsContext, this.resourceManager, this.packageSource);
                    }

                    this.docContext.setDocument(this.sheet, this.document);
                    this.docContext.setWriter(this.renderContext);
                    this.docContext.setResolver(this.relations);
                } else {
                    this.docContext.setBasePath(this.basePath);
                    this.docContext.setResolver(this.relations);
                }

                // Flags left by the previous drawing call are handed over here and then reset, so
                // each one affects only this single non-drawing element.
                if (this.docContext != null) {
                    this.docContext.borderIndex = this.uprightFlag;
                    this.uprightFlag = 0;
                    this.docContext.autoFit = this.arcShape;
                    this.arcShape = false;
                }

                // OLE info is stored as {path, iconAspect, Type, ProgID, ObjectID} under a key
                // derived from ShapeID through TagRegistry.parseIndexSuffix, for the shape parsing
                // below. Embedded importers extract the binary by relationship id, while the
                // others resolve the relationship target through the ImportContext.
                Element oleObject = element.element("OLEObject");
                if (oleObject != null && oleObject.getNodeType() == 1) {
                    if (this.docContext.attrCache == null) {
                        this.docContext.attrCache = new HashMap<>();
                    }

                    String type = oleObject.attributeValue("Type");
                    String shapeId = oleObject.attributeValue("ShapeID");
                    String relationId = oleObject.attributeValue("id");
                    String progId = oleObject.attributeValue("ProgID");
                    String objectId = oleObject.attributeValue("ObjectID");
                    String objectPath;
                    if (this.docContext.embedded) {
                        objectPath = this.docContext.extractBinaryResource(relationId);
                    } else {
                        String target = this.resourceManager.resolveTarget(this.relations, relationId, null, 0);
                        objectPath = this.resourceManager.resolvePath(target);
                    }

                    String aspect = oleObject.attributeValue("dvAspect");
                    if (aspect == null) {
                        aspect = oleObject.attributeValue("DrawAspect");
                    }

                    // iconAspect is 1 when dvAspect, or DrawAspect if dvAspect is absent, equals
                    // DVASPECT_ICON or Icon, ignoring case. Otherwise it is 0.
                    int iconAspect = 0;
                    if (aspect != null && (aspect.equalsIgnoreCase("DVASPECT_ICON") || aspect.equalsIgnoreCase("Icon"))) {
                        iconAspect = 1;
                    }

                    Object[] oleInfo = new Object[]{objectPath, iconAspect, type, progId, objectId};
                    if (shapeId != null) {
                        String key = Integer.toString(TagRegistry.parseIndexSuffix(shapeId, null));
                        this.docContext.attrCache.put(key, oleInfo);
                    }
                }

                // binData children are indexed by their name attribute for the ShapeImporter. An
                // empty name is not stored, and a repeated name replaces the earlier element.
                Element binData = element.element("binData");
                if (binData != null) {
                    if (this.docContext.binDataElements == null) {
                        this.docContext.binDataElements = new HashMap<>();
                    }

                    String name = binData.attributeValue("name");
                    if (HtmlUtils.isNotEmpty(name)) {
                        this.docContext.binDataElements.put(name, binData);
                    }
                }

                int size = content.size();

                // Each child with a shape tag is parsed with the current ImportState as context.
                // When several exist, only the last result is kept.
                for (int index = 0; index < size; ++index) {
                    Node child = (Node) content.get(index);
                    if (child.getNodeType() == 1 && TagRegistry.isShapeTag(child.getName(), true)) {
                        this.docContext.setContext(this.wordArt);
                        object = (SolidObject) this.docContext.parseObject((Element) child, 28, false);
                    }
                }

                if (element != null) {
                    String smartArtFlag = element.attributeValue("smartart");
                    // smartart="1" on the element marks a parsed object with SmartArt type -2.
                    if (smartArtFlag != null && "1".equals(smartArtFlag) && object != null) {
                        object.setSmartArt_Type(-2);
                    }
                }

                Element control = element.element("control");
                if (control != null && object != null && object.getObjectType() == 0) {
                    String controlId = control.attributeValue("id");
                    control.attributeValue("name");
                    if (controlId != null && controlId.length() > 0) {
                        String target = this.resourceManager.resolveTarget(this.relations, controlId, null, 0);
                        if (target != null && this.resourceManager.hasPart(target)) {
                            Element root = this.resourceManager.readPart(target);
                            if (root != null && "ocx".equals(root.getName())) {
                                String classId = root.attributeValue("id");
                                if (classId != null) {
                                    classId.length();
                                }
                            }
                        }
                    }
                }

                if (object != null) {
                    object.setFCReadFlag(false);
                }

                // OLE info is dropped after parsing so that it cannot apply to a later element.
                HashMap oleObjects = this.docContext.attrCache;
                if (oleObjects != null) {
                    oleObjects.clear();
                    this.docContext.attrCache = null;
                }

                // Geometry and alt text from the DrawingML alternative are applied last, over what
                // parseObject produced.
                this.applyPictAttributes(element, object);
                return object;
            }

            // An anchor starts with layoutType -1 and takes its type from the wrap elements below.
            // An inline starts with 6, which a wrap element found under it would still override.
            int layoutType = -1;
            Node anchor = HtmlUtils.findChildNode(element, "anchor");
            if (anchor == null) {
                anchor = HtmlUtils.findChildNode(element, "inline");
                layoutType = 6;
            }

            if (anchor == null || anchor.getNodeType() != 1) {
                return null;
            }

            // The docPr id, descr and title go into fields used by createPictureObject and by the
            // final setup. smartArt changes only when the attribute is present, so a value from an
            // earlier drawing persists otherwise.
            Node docPr = HtmlUtils.findChildNode(anchor, "docPr");
            if (docPr != null && docPr.getNodeType() == 1) {
                this.docPrId = NumberUtil2.parseInt(((Element) docPr).attributeValue("id", true), -1);
                this.altText = ((Element) docPr).attributeValue("descr", true);
                this.altTitle = ((Element) docPr).attributeValue("title", true);
                String smartArtFlag = ((Element) docPr).attributeValue("smartart", true);
                if (smartArtFlag != null) {
                    this.smartArt = "1".equals(smartArtFlag);
                }
            }

            // offsets are in EMU, 12700 EMU per point
            byte horAlignType = -1;
            byte horAlignTo = 2;
            float offsetX = 0.0F;
            // A posOffset overrides an align element: once an offset is read, horAlignType returns
            // to -1. For example, 914400 EMU gives 72 points, multiplied by Units.pointScale.
            Node positionH = HtmlUtils.findChildNode(anchor, "positionH");
            if (positionH != null && positionH.getNodeType() == 1) {
                horAlignTo = this.parseHRelativeFrom(((Element) positionH).attributeValue("relativeFrom", "column"));
                Node align = HtmlUtils.findChildNode(positionH, "align");
                if (align != null && align.getNodeType() == 1) {
                    horAlignType = this.parseHorizontalAlign(align.getText());
                }

                Node posOffset = HtmlUtils.findChildNode(positionH, "posOffset");
                if (posOffset != null && posOffset.getNodeType() == 1) {
                    String text = posOffset.getText();
                    if (text != null) {
                        offsetX = NumberUtil2.parseInt(text, 0) / 12700.0F * Units.pointScale;
                        horAlignType = -1;
                    }
                }
            }

            byte verAlignType = -1;
            byte verAlignTo = 2;
            float offsetY = 0.0F;
            Node positionV = HtmlUtils.findChildNode(anchor, "positionV");
            if (positionV != null && positionV.getNodeType() == 1) {
                // The "column" default is not a vertical value, so a missing relativeFrom resolves
                // to 2, the same as paragraph.
                verAlignTo = this.parseVRelativeFrom(((Element) positionV).attributeValue("relativeFrom", "column"));
                Node align = HtmlUtils.findChildNode(positionV, "align");
                if (align != null && align.getNodeType() == 1) {
                    verAlignType = this.parseVerticalAlign(align.getText());
                }

                Node posOffset = HtmlUtils.findChildNode(positionV, "posOffset");
                if (posOffset != null && posOffset.getNodeType() == 1) {
                    String text = posOffset.getText();
                    if (text != null) {
                        offsetY = NumberUtil2.parseInt(text, 0) / 12700.0F * Units.pointScale;
                        verAlignType = -1;
                    }
                }
            }

            float left;
            float top;
            // The positionH and positionV offsets only reach left and top here. Without simplePos
            // both stay 0 and the offsets go unused. For example, simplePos x=0 with posOffset
            // 12700 gives left = pointScale.
            Node simplePos = HtmlUtils.findChildNode(anchor, "simplePos");
            if (simplePos != null && simplePos.getNodeType() == 1) {
                float posY = NumberUtil2.parseFloat(((Element) simplePos).attributeValue("y", "0"), 0.0F) / 12700.0F;
                float scale = Units.pointScale;
                top = offsetY + posY * scale;
                left = NumberUtil2.parseFloat(((Element) simplePos).attributeValue("x", "0"), 0.0F) / 12700.0F * scale + offsetX;
            } else {
                top = 0.0F;
                left = 0.0F;
            }

            float width;
            float height;
            // Size is converted the same way. For example, cx=1828800 gives 144 points multiplied
            // by pointScale. A missing extent leaves width and height at 0.
            Node extent = HtmlUtils.findChildNode(anchor, "extent");
            if (extent != null && extent.getNodeType() == 1) {
                float extentX = NumberUtil2.parseFloat(((Element) extent).attributeValue("cx", "0"), 0.0F) / 12700.0F;
                float scale = Units.pointScale;
                height = NumberUtil2.parseFloat(((Element) extent).attributeValue("cy", "0"), 0.0F) / 12700.0F * scale;
                width = extentX * scale;
            } else {
                height = 0.0F;
                width = 0.0F;
            }

            // lockRatio becomes 1 only for noChangeAspect="1". Any other value keeps -1, and the
            // lock is never set.
            int lockRatio = -1;
            Node framePr = HtmlUtils.findChildNode(anchor, "cNvGraphicFramePr");
            Node frameLocks;
            if (framePr != null && (frameLocks = HtmlUtils.findChildNode(framePr, "graphicFrameLocks")) != null
                    && frameLocks.getNodeType() == 1 && "1".equals(((Element) frameLocks).attributeValue("noChangeAspect"))) {
                lockRatio = 1;
            }

            // The wrap elements are checked in a fixed order, and each one found overrides
            // layoutType: square 0, tight 1, through 2, topAndBottom 3, then wrapNone. Only
            // square, tight and through set wrapTextType.
            byte wrapTextType = -1;
            Node wrap = HtmlUtils.findChildNode(anchor, "wrapSquare");
            if (wrap != null && wrap.getNodeType() == 1) {
                wrapTextType = this.parseWrapText((Element) wrap);
                layoutType = 0;
            }

            wrap = HtmlUtils.findChildNode(anchor, "wrapTight");
            if (wrap != null && wrap.getNodeType() == 1) {
                wrapTextType = this.parseWrapText((Element) wrap);
                layoutType = 1;
            }

            wrap = HtmlUtils.findChildNode(anchor, "wrapThrough");
            if (wrap != null && wrap.getNodeType() == 1) {
                wrapTextType = this.parseWrapText((Element) wrap);
                layoutType = 2;
            }

            wrap = HtmlUtils.findChildNode(anchor, "wrapTopAndBottom");
            if (wrap != null && wrap.getNodeType() == 1) {
                layoutType = 3;
            }

            int behindDoc = 0;
            wrap = HtmlUtils.findChildNode(anchor, "wrapNone");
            if (wrap != null && wrap.getNodeType() == 1) {
                // behindDoc "1" or "0" parses directly. When parsing gives -1, "true" maps to 1
                // and anything else, including "false" or a missing attribute, maps to 0. Then 1
                // selects layoutType 4 and 0 selects 5, while any other number leaves layoutType
                // as it was.
                behindDoc = NumberUtil2.parseInt(((Element) anchor).attributeValue("behindDoc"), -1);
                if (behindDoc == -1) {
                    if ("true".equals(((Element) anchor).attributeValue("behindDoc"))) {
                        behindDoc = 1;
                    } else {
                        behindDoc = 0;
                    }
                }

                if (behindDoc == 1) {
                    layoutType = 4;
                } else if (behindDoc == 0) {
                    layoutType = 5;
                }
            }

            // Wrap distances are kept as raw strings and converted only once an object exists.
            String distTop = ((Element) anchor).attributeValue("distT");
            String distBottom = ((Element) anchor).attributeValue("distB");
            String distLeft = ((Element) anchor).attributeValue("distL");
            String distRight = ((Element) anchor).attributeValue("distR");
            Node graphic = HtmlUtils.findChildNode(anchor, "graphic");
            // A missing graphic or graphicData returns null, although the docPr fields have
            // already been updated by then.
            if (graphic == null || graphic.getNodeType() != 1) {
                return null;
            }

            Node graphicData = HtmlUtils.findChildNode(graphic, "graphicData");
            if (graphicData == null || graphicData.getNodeType() != 1) {
                return null;
            }

            // A chart creates an empty SolidObject here. XlsxChartImporter inserts its content
            // from chartPath, using width and height, after the object has been placed.
            Node chart = HtmlUtils.findChildNode(graphicData, "chart");
            String chartPath = null;
            if (chart != null && chart.getNodeType() == 1) {
                String chartId = ((Element) chart).attributeValue("id");
                chartPath = this.resourceManager.resolveTarget(this.relations, chartId, null, 0);
                object = new SolidObject(this.sheet, 3, 1, null, null);
                object.setFcNeedBool(true);
                object.setFirstPaint(true);
                if (this.docPrId != -1) {
                    object.setObjectID(this.docPrId);
                }
            }

            // A pic element replaces any chart object with the picture built from it.
            Node pic = HtmlUtils.findChildNode(graphicData, "pic");
            if (pic != null && pic.getNodeType() == 1) {
                object = this.createPictureObject(pic, docPr);
            }

            Node wsp;
            // Inside mc:Choice a wsp is only recorded for the later fill and line pass. Elsewhere,
            // a wsp without a pic is first tried as a picture filled from its spPr.
            if (element.getParent() != null && "Choice".equals(element.getParent().getName())) {
                wsp = HtmlUtils.findChildNode(graphicData, "wsp");
            } else {
                wsp = HtmlUtils.findChildNode(graphicData, "wsp");
                if (wsp != null && pic == null) {
                    Node spPr = HtmlUtils.findChildNode(wsp, "spPr");
                    if (spPr != null) {
                        object = this.createPictureObject(spPr, docPr);
                    }
                }
            }

            String uri = ((Element) graphicData).attributeValue("uri");
            SmartArtBuilder smartArtBuilder = null;
            // For a diagram, the previous ImportState may hold a diagram element keyed by docPrId,
            // and that element is used instead of graphicData. The diagram is loaded only when
            // there is no package source. A built result is added to chartObjects. When there is
            // no result but the layout was skipped, a canvas object is created instead.
            if ("http://schemas.openxmlformats.org/drawingml/2006/diagram".equals(uri)) {
                smartArtBuilder = new SmartArtBuilder(this.sheet, 28);
                smartArtBuilder.setShapeHandler(this);
                if (this.wordArt != null) {
                    HashMap<Integer, Element> diagramElements = this.wordArt.getDiagramElements();
                    if (diagramElements != null) {
                        Node diagramElement = diagramElements.get(this.docPrId);
                        if (diagramElement != null) {
                            graphicData = diagramElement;
                        }
                    }
                }

                if (this.packageSource == null) {
                    smartArtBuilder.loadDiagram((Element) graphicData, this.relations, this.resourceManager);
                }

                SolidObject smartArtObject = smartArtBuilder.getResult();
                if (smartArtObject != null) {
                    if (this.chartObjects == null) {
                        this.chartObjects = new ArrayList<>();
                    }

                    this.chartObjects.add(smartArtObject);
                    object = smartArtObject;
                } else if (smartArtBuilder.isLayoutSkipped()) {
                    object = smartArtBuilder.createCanvasObject(this.docPrId, null);
                }
            } else if ("http://schemas.microsoft.com/office/word/2010/wordprocessingInk".equals(uri)) {
                Node contentPart = HtmlUtils.findChildNode(graphicData, "contentPart");
                if (contentPart != null && contentPart.getNodeType() == 1) {
                    String partId = ((Element) contentPart).attributeValue("id");
                    if (partId != null && this.relations != null) {
                        Relationship relation = this.relations.findById(partId);
                        if (relation != null) {
                            String target = relation.getTarget();
                            if (target != null) {
                                String path = ImportContext.resolve(this.basePath, target);
                                String inkPath = this.resourceManager.resolvePath(path);
                                if (inkPath != null && new File(inkPath).exists()) {
                                    object = new SolidObject(this.sheet, 1001, 1, null, null);
                                    if (this.docPrId != -1) {
                                        object.setObjectID(this.docPrId);
                                    }

                                    Element rootElement = (new ESAXReader()).read(new File(inkPath)).getRootElement();
                                    if (rootElement != null) {
                                        PresetPatternMapper.applyInk(rootElement, object);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The previous ImportState is dropped here, after the diagram lookup has used it. A
            // new one is created below only if this drawing has a wsp.
            if (this.wordArt != null) {
                this.wordArt.clear();
                this.wordArt = null;
            }

            Node shapeNode = HtmlUtils.findChildNode(graphicData, "wsp");
            // A wsp builds a text shape from a fresh ImportState. The arc preset and the bodyPr
            // upright value set the one-shot flags for the next non-drawing element. The shape
            // replaces any picture built from the same wsp.
            if (shapeNode != null && shapeNode.getNodeType() == 1) {
                int rotation = 0;
                Element shapeProperties = (Element) HtmlUtils.findChildNode(shapeNode, "spPr");
                if (shapeProperties != null) {
                    Element presetGeometry = (Element) HtmlUtils.findChildNode(shapeProperties, "prstGeom");
                    if (presetGeometry != null) {
                        String preset = presetGeometry.attributeValue("prst");
                        if (HtmlUtils.isNotEmpty(preset) && preset.equals("arc")) {
                            this.arcShape = true;
                        }
                    }

                    Element transform = (Element) HtmlUtils.findChildNode(shapeProperties, "xfrm");
                    if (transform != null) {
                        rotation = NumberUtil2.parseInt(transform.attributeValue("rot"), 0);
                    }
                }

                Element bodyPr = (Element) HtmlUtils.findChildNode(shapeNode, "bodyPr");
                // upright="1" gives 0, and any other or missing value gives 1. bodyPr with
                // fromWordArt="1" skips this step and leaves the previous value in place.
                if (bodyPr != null && NumberUtil2.parseInt(bodyPr.attributeValue("fromWordArt"), 0) != 1) {
                    this.uprightFlag = NumberUtil2.parseInt(bodyPr.attributeValue("upright"), 0) == 1 ? 0 : 1;
                }

                // The new ImportState is kept after this call so the next call can pass it to the
                // ShapeImporter or read its diagram elements.
                this.wordArt = new ImportState((Element) shapeNode, this.sheet);
                SolidObject shapeObject = this.wordArt.createTextShape(this.sheet, null);
                if (shapeObject != null) {
                    this.resourceManager.getShapeFactory().putObject(shapeObject.getObjectID(), shapeObject);
                    FcShapeLayout.layoutObject(shapeObject);
                    this.wordArt.applyProperties(shapeObject, this.resourceManager, this.relations);
                    object = shapeObject;
                    object.setFcNeedBool(true);
                    object.setFirstPaint(true);
                    if (rotation != 0) {
                        // rotation is stored in 60000ths of a degree
                        object.setRotateAngle(rotation / 60000.0F);
                    }

                    if (this.docPrId != -1) {
                        object.setObjectID(this.docPrId);
                    }
                }
            }

            // A wgp makes sure the ShapeImporter exists and empties its elementCache. When
            // smartArt is set, the cache is filled with named children. The group itself produces
            // no object in this method.
            Node groupNode = HtmlUtils.findChildNode(graphicData, "wgp");
            if (groupNode != null && groupNode.getNodeType() == 1 && this.resourceManager != null) {
                if (this.docContext == null) {
                    this.docContext = new ShapeImporter(this.basePath, this.resourceManager);
                    this.docContext.setDocument(this.sheet, this.document);
                    this.docContext.setWriter(this.renderContext);
                    this.docContext.setResolver(this.relations);
                } else {
                    this.docContext.setBasePath(this.basePath);
                    this.docContext.setResolver(this.relations);
                }

                HashMap<String, Element> elementCache = this.docContext.elementCache;
                if (elementCache == null) {
                    this.docContext.elementCache = new HashMap<>();
                } else {
                    elementCache.clear();
                }

                if (this.smartArt) {
                    this.collectNamedShapes((Element) groupNode);
                }
            }

            if (object != null) {
                if (this.altText != null && this.altText.length() > 0) {
                    object.setAlternativeText(this.altText);
                }

                if (this.altTitle != null && this.altTitle.length() > 0) {
                    object.setAlternativeTextTitle(this.altTitle);
                }

                // Alignment values go in unchanged, with -1 meaning none. An anchor without any
                // wrap element sets layoutType to -1 through the byte cast.
                object.setHorAlignType(horAlignType);
                object.setHorAlignTo(horAlignTo);
                object.setVerAlignType(verAlignType);
                object.setVerAlignTo(verAlignTo);
                object.setLayoutType((byte) layoutType);
                if (wrapTextType != -1) {
                    object.setWrapTextType(wrapTextType);
                }

                // Each distance converts EMU to points and then scales. For example, distT 114300
                // gives 9 points multiplied by pointScale.
                if (distTop != null) {
                    object.setLevelUp(NumberUtil2.parseFloat(distTop, 0.0F) / 12700.0F * Units.pointScale);
                }

                if (distBottom != null) {
                    object.setLevelDown(NumberUtil2.parseFloat(distBottom, 0.0F) / 12700.0F * Units.pointScale);
                }

                // Missing distL and distR default to 12.0F. Missing distT and distB leave the
                // object's own values.
                if (distLeft != null) {
                    object.setLevelLeft(NumberUtil2.parseFloat(distLeft, 0.0F) / 12700.0F * Units.pointScale);
                } else {
                    object.setLevelLeft(12.0F);
                }

                if (distRight != null) {
                    object.setLevelRight(NumberUtil2.parseFloat(distRight, 0.0F) / 12700.0F * Units.pointScale);
                } else {
                    object.setLevelRight(12.0F);
                }

                // Missing allowOverlap, locked and layoutInCell attributes default to "1".
                boolean allowOverlap = ValueParser.parseBoolean(((Element) anchor).attributeValue("allowOverlap", "1"));
                boolean locked = ValueParser.parseBoolean(((Element) anchor).attributeValue("locked", "1"));
                boolean layoutInCell = ValueParser.parseBoolean(((Element) anchor).attributeValue("layoutInCell", "1"));
                object.setAllowOverlap(allowOverlap);
                object.setAnchorLock(locked);
                object.setTableLayout(layoutInCell);
                // Objects positioned against the margin (0) or page (1) do not move with text.
                // Paragraph, line and any other base do.
                if (verAlignTo != 0 && verAlignTo != 1) {
                    object.setMovedByText(true);
                } else {
                    object.setMovedByText(false);
                }

                // Objects of type 2 and SmartArt objects are neither registered with the shape
                // factory nor laid out here.
                if (object.getObjectType() != 2 && !SmartArtLayout.isSmartArt(object)) {
                    if (this.resourceManager != null) {
                        this.resourceManager.getShapeFactory().putObject(object.getObjectID(), object);
                    }

                    FcShapeLayout.layoutObject(object);
                }

                // The object is placed at the column that ElementUtil.getColumnCount reports, and
                // the same column number is stored on the object.
                int column = ElementUtil.getColumnCount(this.sheet, 49);
                ElementUtil.setObject(this.document, this.sheet, 49, column, object);
                object.setColumnNumber(column);
                object.setApplicationType(1);
                String relativeHeight = ((Element) anchor).attributeValue("relativeHeight");
                if (this.resourceManager != null) {
                    if (this.docContext == null) {
                        this.docContext = new ShapeImporter(this.basePath, this.resourceManager);
                        this.docContext.setDocument(this.sheet, this.document);
                        this.docContext.setWriter(this.renderContext);
                        this.docContext.setResolver(this.relations);
                    } else {
                        this.docContext.setBasePath(this.basePath);
                        this.docContext.setResolver(this.relations);
                    }
                }

                // With relativeHeight, the z-order is registered through registerObject, using 1
                // when the value does not parse. Otherwise the WPShapeMediator adds a layer for
                // the column. Behind-text objects are listed only in the first case.
                if (this.docContext != null && relativeHeight != null) {
                    this.resourceManager.getShapeFactory().putObject(object.getObjectID(), object);
                    int layer = NumberUtil2.parseInt(relativeHeight, 1);
                    if (behindDoc == 1) {
                        this.behindDocObjects.add(object);
                    }

                    this.docContext.registerObject(layer, object);
                } else {
                    ((WPShapeMediator) this.document.getHandler(2)).addLayer(column);
                }

                if (lockRatio == 1) {
                    object.setLockRatio(1);
                }

                // SmartArt is placed at the anchor rectangle first, so a canvas filled after a
                // skipped layout already has its final size. The builder is released in every
                // case.
                if (smartArtBuilder != null && SmartArtLayout.isSmartArt(object)) {
                    object.setStartEnd(left, top, left + width, top + height, true);
                    if (smartArtBuilder.isLayoutSkipped()) {
                        smartArtBuilder.fillCanvas((CanvasObject) object);
                    }
                }

                if (smartArtBuilder != null) {
                    smartArtBuilder.release();
                }

                if (object.getObjectType() == 2) {
                    object.setStartEnd(left, top, left + width, top + height, true);
                }

                // The chart content is inserted before the object is placed. This setStartEnd call
                // is the four-argument form used only for charts.
                if (chart != null) {
                    new XlsxChartImporter(this.resourceManager, null).insertChart(chartPath, this.sheet, object, width, height, this.docPrId);
                    object.setStartEnd(left, top, left + width, top + height);
                }

                // For ink, the object is placed first and adjustPoints then runs against the new
                // bounds. Without ink data the object is only placed.
                if (object.getObjectType() == 1001) {
                    ShapeEditor data = object.getDataByPointer();
                    if (data != null) {
                        IsfDataObject inkData = (IsfDataObject) data;
                        inkData.getTarget();
                        object.setStartEnd(left, top, left + width, top + height, true);
                        inkData.adjustPoints();
                    } else {
                        object.setStartEnd(left, top, left + width, top + height, true);
                    }
                }

                // Fill, flip, rotation, line and effects come from the pic's spPr, or from the
                // wsp's spPr when the pic has none.
                if (object.getObjectType() != 2 && (pic != null || wsp != null)) {
                    Node spPr = null;
                    if (pic != null) {
                        spPr = HtmlUtils.findChildNode(pic, "spPr");
                    }

                    if (spPr == null && wsp != null) {
                        spPr = HtmlUtils.findChildNode(wsp, "spPr");
                    }

                    if (spPr != null && spPr.getNodeType() == 1 && object != null) {
                        List properties = ((Element) spPr).content();
                        if (properties != null) {
                            int count = properties.size();

                            // The first child whose name ends in "Fill" is applied and the loop
                            // stops. A blipFill is skipped once when the picture was already
                            // filled. Reaching the last element without any Fill turns the fill
                            // off. For example, [xfrm, prstGeom, ln] turns the fill off, while
                            // [xfrm, solidFill] applies solidFill.
                            for (int index = 0; index < count; ++index) {
                                Node property = (Node) properties.get(index);
                                if (property.getNodeType() == 1) {
                                    String name = property.getName();
                                    if (name != null && name.endsWith("Fill")) {
                                        // the picture fill was already applied by createPictureObject
                                        if (name.endsWith("blipFill") && this.pictureFilled) {
                                            this.pictureFilled = false;
                                            continue;
                                        }

                                        object.setFillAttLib(PresetPatternMapper.applyDefault(object.getShareAttLib(), object.getFillAttRow(), -1, this.resourceManager, (Element) property, this.relations, null, null, -1));
                                        break;
                                    }

                                    if (index == count - 1) {
                                        object.setFillAttLib(FillPaintKit.setFillOn(object.getShareAttLib(), object.getFillAttRow(), object.getFillAttLib(), false));
                                    }
                                }
                            }
                        }

                        Node transform = HtmlUtils.findChildNode(spPr, "xfrm");
                        if (transform != null && transform.getNodeType() == 1) {
                            boolean flipH = NumberUtil2.parseInt(((Element) transform).attributeValue("flipH"), 0) == 1;
                            boolean flipV = NumberUtil2.parseInt(((Element) transform).attributeValue("flipV"), 0) == 1;
                            if (flipH) {
                                object.setHorizontalFlip(true);
                            }

                            if (flipV) {
                                object.setVerticalFlip(true);
                            }

                            // With exactly one flip the angle is mirrored. For example, rot
                            // 5400000 with flipH only gives (21600000 - 5400000) / 60000 = 270
                            // degrees, while no flip gives 90.
                            int rotation = NumberUtil2.parseInt(((Element) transform).attributeValue("rot"), 0);
                            object.setRotateAngle((flipH ^ flipV ? 21600000 - rotation : rotation) / 60000.0F);
                            // Only an spPr with xfrm places the object here. Other pictures and
                            // shapes keep the bounds set when they were created.
                            object.setStartEnd(left, top, left + width, top + height, true);
                        }

                        if (this.resourceManager != null) {
                            // An ln element is applied when present. Otherwise the line is
                            // switched off on the object's line attribute library.
                            Node line = HtmlUtils.findChildNode(spPr, "ln");
                            if (line != null && line.getNodeType() == 1) {
                                PresetPatternMapper.applyLineStyle((Element) line, object, this.resourceManager, null, -1);
                            } else {
                                object.setLineOtherLib(FillPaintKit.setFillOn(object.getShareAttLib(), object.getFillAttRow(), object.getLineOtherLib(), false));
                            }

                            // The effect list is applied only when an ImportContext exists.
                            Node effects = HtmlUtils.findChildNode(spPr, "effectLst");
                            if (effects != null && effects.getNodeType() == 1) {
                                this.resourceManager.getFillReader().applyEffectList((Element) effects, object, null, -1, false);
                            }
                        }
                    }
                }
            }

            return object;
        } catch (Exception e) {
            // The exception is logged, and whatever object existed at that point is returned.
            FcShapeLayout.logException(e);
        }

        return object;
    }

    /**
     * Replaces the relationship set used to resolve embeds, charts, ink, controls and hyperlinks.
     * The ShapeImporter receives it on the next convertDrawing call.
     */
    public void setRelations(Relationships relations) {
        this.relations = relations;
    }
}
