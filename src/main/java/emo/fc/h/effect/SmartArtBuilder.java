package emo.fc.h.effect;

import app.editor.ShapeObject;
import emo.doors.DoorsSheet;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.SolidObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import orge.dom4j.Element;

/**
 * Reads one DrawingML diagram (a graphicFrame whose graphicData has the diagram uri) for the
 * OOXML readers: the sheet reader (SheetDrawingImporter, application type 27), the text document
 * reader (DrawingConverter, 28) and the slide reader (SlideShapeParser, 29).
 * <p>
 * The graphicData's dgm:relIds name the diagram's data model part, whose dsp:dataModelExt names
 * the drawing part, in which the writing program saved the diagram drawn as plain shapes. The
 * engine's own SmartArt object (a SmartArt type with its employee and assistant nodes, which
 * DiagramModel's data would feed) needs the layout definitions mapped to the engine's SmartArt
 * types, and no such map is in the program, so getResult gives none; the diagram is shown as its
 * saved drawing instead: a canvas of the drawing's shapes, marked as a SmartArt drawing (SmartArt
 * type -2, as the .docx reader marks a VML group with smartart="1"). The shapes are read by the
 * host's own DrawingML shape reader, as group children; the .docx reader has none (it reads the
 * VML fallback of a diagram), so there the builder offers no canvas.
 */
public class SmartArtBuilder {

    /** Scale factors for a shape read in the drawing's own units. */
    private static final float[] UNIT_SCALES = {1f, 1f, 1f, 1f};

    private DoorsSheet sheet;
    private int applicationType;
    /** The reader that reads the drawing's shapes: SlideShapeParser, SheetDrawingImporter or DrawingConverter. */
    private Object shapeHandler;
    /** Shapes by modelId, filled by the slide reader as it reads a drawing shape. */
    private HashMap<String, ShapeObject> nodeMap;
    /**
     * The offsets the slide reader gives with the frame: {x, y} of the frame, or of its group.
     * The canvas's own frame, which the callers set before fillCanvas, places the shapes.
     */
    private float[] scaleFactors;
    /** The drawing's shapes, read in loadDiagram (while the host is on the diagram's sheet). */
    private List<SolidObject> children;

    public SmartArtBuilder(DoorsSheet sheet, int applicationType) {
        this.sheet = sheet;
        this.applicationType = applicationType;
    }

    public void setShapeHandler(DrawingConverter handler) {
        this.shapeHandler = handler;
    }

    public void setShapeHandler(SheetDrawingImporter handler) {
        this.shapeHandler = handler;
    }

    public void setShapeHandler(SlideShapeParser handler) {
        this.shapeHandler = handler;
    }

    public void setNodeMap(HashMap<String, ShapeObject> nodeMap) {
        this.nodeMap = nodeMap;
    }

    public void setScaleFactors(float[] scaleFactors) {
        this.scaleFactors = scaleFactors;
    }

    /**
     * Reads the diagram's drawing part, named by the data model's dsp:dataModelExt relId among
     * the relationships of the part holding the frame, then its shapes through the host. A
     * missing or unreadable part leaves the builder empty.
     */
    public void loadDiagram(Element graphicData, Relationships relations, ImportContext context) {
        // Only a host with a DrawingML shape reader can show the drawing (see the class comment).
        if (graphicData == null || context == null
                || !(this.shapeHandler instanceof SlideShapeParser || this.shapeHandler instanceof SheetDrawingImporter)) {
            return;
        }
        try {
            Element relIds = graphicData.element("relIds");
            Element dataModel = relIds != null ? readPart(context, relations, relIds.attributeValue("dm")) : null;
            Element extLst = dataModel != null ? dataModel.element("extLst") : null;
            List exts = extLst != null ? extLst.elements("ext") : null;
            String drawingPath = null;
            for (int i = 0, n = exts != null ? exts.size() : 0; i < n && drawingPath == null; i++) {
                Element modelExt = ((Element) exts.get(i)).element("dataModelExt");
                String relId = modelExt != null ? modelExt.attributeValue("relId") : null;
                if (relId != null && relId.length() > 0) {
                    drawingPath = context.resolveTarget(relations, relId, null, 0);
                }
            }
            Element drawing = context.readPart(drawingPath);
            Element spTree = drawing != null ? drawing.element("spTree") : null;
            if (spTree != null) {
                readChildren(spTree.elements("sp"), context.getRelationships(drawingPath));
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private static Element readPart(ImportContext context, Relationships relations, String id) {
        if (id == null || id.length() == 0) {
            return null;
        }
        return context.readPart(context.resolveTarget(relations, id, null, 0));
    }

    /**
     * Each sp of the drawing, read by the host as a group child in the frame's own space. The
     * shapes' relationship ids (picture fills) are the drawing part's own, so the host reads them
     * with that part's relationships and gets its own back afterwards.
     */
    private void readChildren(List shapes, Relationships drawingRels) {
        Relationships hostRels = null;
        if (drawingRels != null) {
            if (this.shapeHandler instanceof SlideShapeParser) {
                hostRels = ((SlideShapeParser) this.shapeHandler).relations;
                ((SlideShapeParser) this.shapeHandler).relations = drawingRels;
            } else if (this.shapeHandler instanceof SheetDrawingImporter) {
                hostRels = ((SheetDrawingImporter) this.shapeHandler).relations;
                ((SheetDrawingImporter) this.shapeHandler).relations = drawingRels;
            }
        }
        try {
            readShapes(shapes);
        } finally {
            if (hostRels != null) {
                if (this.shapeHandler instanceof SlideShapeParser) {
                    ((SlideShapeParser) this.shapeHandler).relations = hostRels;
                } else {
                    ((SheetDrawingImporter) this.shapeHandler).relations = hostRels;
                }
            }
        }
    }

    private void readShapes(List shapes) {
        for (int i = 0, n = shapes != null ? shapes.size() : 0; i < n; i++) {
            Element sp = (Element) shapes.get(i);
            SolidObject child = null;
            if (this.shapeHandler instanceof SlideShapeParser) {
                child = ((SlideShapeParser) this.shapeHandler).getSolidObject(sp, 3, null, UNIT_SCALES);
                // The slide reader records the shape of an sp with a modelId in the node map.
                String modelId = sp.attributeValue("modelId");
                if (this.nodeMap != null && modelId != null && this.nodeMap.get(modelId) instanceof SolidObject) {
                    child = (SolidObject) this.nodeMap.get(modelId);
                }
            } else if (this.shapeHandler instanceof SheetDrawingImporter) {
                child = ((SheetDrawingImporter) this.shapeHandler).createSpShape(sp, 3, null, UNIT_SCALES);
            }
            if (child != null) {
                if (this.children == null) {
                    this.children = new ArrayList<>();
                }
                this.children.add(child);
            }
        }
    }

    /** The engine's own SmartArt object for the diagram: none (see the class comment). */
    public SolidObject getResult() {
        return null;
    }

    /** True when the diagram is shown as its drawing: the drawing's shapes were read. */
    public boolean isLayoutSkipped() {
        return this.children != null && !this.children.isEmpty();
    }

    /** The canvas that holds the drawing, as the VML reader builds a canvas. */
    public CanvasObject createCanvasObject(int id, String name) {
        CanvasObject canvas = new CanvasObject(this.sheet, null);
        canvas.setFCReadFlag(true);
        if (this.applicationType == 27) {
            canvas.setApplicationType(0);
        } else if (this.applicationType == 28) {
            canvas.setApplicationType(1);
        } else if (this.applicationType == 29) {
            canvas.setApplicationType(2);
        }
        canvas.setSmartArt_Type(-2);
        if (id != -1) {
            canvas.setObjectID(id);
        }
        if (name != null) {
            canvas.setIsDefaultName(false);
            canvas.setName(name);
        }
        return canvas;
    }

    /**
     * Puts the drawing's shapes into the canvas once the canvas has its frame. The shapes'
     * offsets count from the frame's corner, so each is moved by the frame's position, as the
     * canvas moves its children, and is then added, as the VML reader fills a canvas.
     */
    public void fillCanvas(CanvasObject canvas) {
        if (canvas == null || !isLayoutSkipped()) {
            return;
        }
        float x = canvas.getX();
        float y = canvas.getY();
        canvas.setFCReadFlag(true);
        for (int i = 0, n = this.children.size(); i < n; i++) {
            SolidObject child = this.children.get(i);
            child.moveByValue(x, y, x, y, 0);
            canvas.addObject(child, false);
        }
        canvas.setScaleCanvas(true);
        canvas.setDefaultText(false);
        canvas.setFCReadFlag(false);
        this.children = null;
    }

    public void release() {
        this.children = null;
        this.shapeHandler = null;
        this.nodeMap = null;
        this.scaleFactors = null;
    }
}
