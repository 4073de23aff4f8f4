package emo.fc.export.shape;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import app.editor.ShapeObject;
import emo.doors.DoorsSheet;
import emo.fc.export2.AbstractCellStyleReader;
import orge.dom4j.Element;

/**
 * The drawing side of a UOF 2 reader (AbstractCellStyleReader.drawingModel): the document's
 * graphics part (graphics.xml, 图形 elements by 标识符) and object data part (objectdata.xml,
 * 对象数据 by 标识符 with their 路径), the shapes built from them by identifier, and the text
 * elements whose content the reader fills in afterwards. Subclasses place the shapes: on slides
 * (PlaceholderShapeReader) or in text documents.
 */
public abstract class ShapeReaderBase {

    /** The reader this drawing belongs to: its parts, scale factor and attribute tables. */
    protected AbstractCellStyleReader context;

    /** The sheet that holds the shape objects (row 49). */
    protected DoorsSheet sheet;

    /** The shape being read. */
    protected ShapeObject shape;

    /** Reads the anchor element that places a graphic. */
    protected ShapeElementReader cellReader;

    /** Object id of a shape -> its graphic identifier (the names of group members). */
    protected HashMap<Integer, String> nameMap;

    /** Graphic identifier (图形引用) -> its 图形 element of the graphics part. */
    protected HashMap<String, Element> shapeMap;

    /** Graphic identifier -> the shape built from it (animations and text boxes find it so). */
    public HashMap<String, ShapeObject> shapesById;

    /** Graphic identifier -> the text element whose content is read into the shape later. */
    protected HashMap<String, Element> pendingElements;

    /** Object data identifier -> the file path it names. */
    private HashMap<String, String> objectPaths;

    protected ShapeReaderBase(AbstractCellStyleReader reader) {
        this.context = reader;
    }

    /**
     * Reads the graphics part into shapeMap and the object data part into the path table; the
     * anchor reader is made here.
     */
    protected void initialize() {
        shapeMap = new HashMap<String, Element>();
        shapesById = new HashMap<String, ShapeObject>();
        pendingElements = new HashMap<String, Element>();
        nameMap = new HashMap<Integer, String>();
        objectPaths = new HashMap<String, String>();
        cellReader = new ShapeElementReader(context);
        Element graphics = context.getGraphicsPart();
        if (graphics != null) {
            List<?> list = graphics.elements();
            for (int i = 0, n = list.size(); i < n; i++) {
                Element e = (Element) list.get(i);
                String id = e.attributeValue("标识符_804B");
                if (id != null) {
                    shapeMap.put(id, e);
                }
            }
        }
        Element objects = context.getObjectDataPart();
        if (objects != null) {
            List<?> list = objects.elements("对象数据_D701");
            for (int i = 0, n = list.size(); i < n; i++) {
                Element e = (Element) list.get(i);
                String id = e.attributeValue("标识符_D704");
                Element path = e.element("路径_D703");
                if (id != null && path != null) {
                    objectPaths.put(id, path.getTextTrim());
                }
            }
        }
    }

    /**
     * The file of an object data identifier (a sound, a picture bullet): an embedded file's path
     * ("/data/00001.png", as ObjectDataWriter writes it) lies under the document's folder, a linked
     * file's path is kept as it is; null for an unknown identifier.
     */
    public String resolvePath(String ref) {
        if (ref == null || objectPaths == null) {
            return null;
        }
        String path = objectPaths.get(ref);
        if (path == null || path.length() == 0) {
            return null;
        }
        if (path.startsWith("/") && context.basePath != null && !new File(path).exists()) {
            return context.basePath + path.substring(1).replace('/', File.separatorChar);
        }
        return path;
    }

    /** The text elements still to be read into their shapes, by graphic identifier. */
    public HashMap<String, Element> getPendingElements() {
        return pendingElements;
    }

    /** Adds the read shape to its owner (a slide, a document). */
    protected abstract void register();

    /** What a subclass does once the whole document is read. */
    protected abstract void onFinish();

    /** Called when the reader is done with the document. */
    public void finish() {
        onFinish();
    }

    /** Forgets the shape being read. */
    public void reset() {
        shape = null;
    }

    public void dispose() {
        reset();
        if (cellReader != null) {
            cellReader.clear();
            cellReader = null;
        }
        shapeMap = null;
        shapesById = null;
        pendingElements = null;
        nameMap = null;
        objectPaths = null;
        context = null;
        sheet = null;
    }
}
