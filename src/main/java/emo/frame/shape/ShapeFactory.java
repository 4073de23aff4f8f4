package emo.frame.shape;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.doors.SharedAttrLib;
import emo.fc.f.writer.Fib;
import emo.graphics.objects.ShapeAttributeUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The drawing state of one document while its shapes are read: the shared attribute library, the
 * default shape style (the attribute indexes every new shape takes, in the order fill, line, shadow,
 * 3D, shared, text, line-other), the pictures of the drawing group (records name them 1-based), and
 * the shapes read so far by shape id, by object id, by name and by column number, so that
 * connectors, groups, animations and links can find them.
 */
public class ShapeFactory {

    /** Canvas type of the first top-level shape in a canvas; 75 means none pending. */
    public int canvasType = 75;

    /**
     * The morph points a sheet connector's file gave (x, y pairs; empty for none) by the shape's hash
     * code, kept by the UOF reader (ShapeXmlLoader) until the connector is bound in the sheet.
     */
    public HashMap<Integer, Float[]> connectorMorphData;

    /**
     * The file information block of the .doc being read (set by ShapeConverter; null for other
     * formats): its FibRgFcLcb count tells the Word version that saved the file (108 Word 2000,
     * 164 Word 2003), which the FSPA anchors' defaults depend on.
     */
    public Fib header;

    private SharedAttrLib attrLib;
    /** Default style: fill, line, shadow, 3D, shared, text, line-other; null until loaded. */
    private int[] styleLibs;

    private ArrayList<Object> dataList = new ArrayList<Object>();
    /** The stream of embedded control data (a workbook's "Ctls"), which records point into. */
    private RandomAccessStream dataStream;

    private final HashMap<Integer, ShapeObject> shapes = new HashMap<Integer, ShapeObject>();
    private final HashMap<Integer, ShapeObject> objects = new HashMap<Integer, ShapeObject>();
    private final HashMap<String, ShapeObject> names = new HashMap<String, ShapeObject>();
    private final HashMap<String, Integer> columnsById = new HashMap<String, Integer>();
    private final HashMap<Integer, String> idsByColumn = new HashMap<Integer, String>();
    private final HashMap<Integer, Integer> spidsByColumn = new HashMap<Integer, Integer>();
    private final HashMap<Integer, Integer> shapeIdMap = new HashMap<Integer, Integer>();
    private final HashMap<Integer, Integer> groupIndexes = new HashMap<Integer, Integer>();
    /** The shape id of the next text box in a linked chain (hspNext), by the column number of a text document's shape. */
    private final HashMap<Integer, Integer> linkIds = new HashMap<Integer, Integer>();
    /** Equation objects of a .docx read and the file of each one's data, pasted as clip shapes after the read. */
    private final HashMap<ShapeObject, String> shapeNames = new HashMap<ShapeObject, String>();
    private ArrayList<Integer> layerList;

    // ---- attribute library and default style

    public void setSharedAttrLib(SharedAttrLib lib) {
        this.attrLib = lib;
    }

    public SharedAttrLib getSharedAttrLib() {
        return attrLib;
    }

    public SharedAttrLib getAttrLib() {
        return attrLib;
    }

    public SharedAttrLib getAttributeLib() {
        return attrLib;
    }

    public SharedAttrLib getAttrLibrary() {
        return attrLib;
    }

    public void setAttributeLib(SharedAttrLib lib) {
        this.attrLib = lib;
    }

    /**
     * Takes lib as the document's library and builds the default shape style in it, so that
     * getFillAttLib and the other getters answer indexes above 0.
     */
    public void load(SharedAttrLib lib) {
        this.attrLib = lib;
        prepare();
    }

    public void bindLib(SharedAttrLib lib) {
        load(lib);
    }

    /** Builds the default style in the current library once; without a library it does nothing. */
    public void prepare() {
        if (styleLibs == null && attrLib != null) {
            styleLibs = ShapeAttributeUtils.createDefaultBrushAttrs(attrLib);
            // a shape reads its shadow in the shadow row (SolidObject.getShadowAttRow): the style's has none
            styleLibs[2] = attrLib.setAttr(268435481, -1, -32767, 4);
            // and its angle and other own attributes in the solid row (SolidObject.getSolidAttRow): an entry of that
            // row under the style's, as SolidObject.setParentLib makes it, not the style's index itself
            styleLibs[4] = attrLib.resolveAttrIndex(268435471, -1, -32766, styleLibs[4]);
        }
    }

    /** The default style as the master of a shape takes it (see setMasterAtt). */
    public SharedAttrLib getMasterAttLib() {
        return attrLib;
    }

    private int styleLib(int i) {
        return styleLibs != null ? styleLibs[i] : 0;
    }

    /** The number of default style entries; 0 when the document has no default style. */
    public int getStyleCount() {
        return styleLibs != null ? 7 : 0;
    }

    public int getAttrCount() {
        return getStyleCount();
    }

    public int getCount() {
        return getStyleCount();
    }

    public int getFillAttLib() {
        return styleLib(0);
    }

    public int getLineAttLib() {
        return styleLib(1);
    }

    public int getShadowAttLib() {
        return styleLib(2);
    }

    public int getThreeDAttLib() {
        return styleLib(3);
    }

    public int getShareAttLib() {
        return styleLib(4);
    }

    public int getTextAttLib() {
        return styleLib(5);
    }

    public int getLineOtherLib() {
        return styleLib(6);
    }

    // ---- pictures of the drawing group

    public ArrayList<Object> getDataList() {
        return dataList;
    }

    public ArrayList<Object> getSheetDataList() {
        return dataList;
    }

    public void loadFrom(RandomAccessStream stream) {
        this.dataStream = stream;
    }

    public RandomAccessStream getDataStream() {
        return dataStream;
    }

    // ---- shapes read so far

    public void putShape(int shapeId, ShapeObject shape) {
        shapes.put(shapeId, shape);
    }

    public ShapeObject getShape(int shapeId) {
        return shapes.get(shapeId);
    }

    public ShapeObject remove(int shapeId) {
        return shapes.remove(shapeId);
    }

    /** The shapes by shape id, or null when none was read. */
    public HashMap<Integer, ShapeObject> getShapes() {
        return shapes.isEmpty() ? null : shapes;
    }

    public void putObject(int objectId, ShapeObject shape) {
        objects.put(objectId, shape);
    }

    public void registerObject(int objectId, ShapeObject shape) {
        putObject(objectId, shape);
    }

    /** The shape put under this id as an object, else as a shape (a connector rule names its ends by shape id). */
    public ShapeObject findObject(int objectId) {
        ShapeObject shape = objects.get(objectId);
        return shape != null ? shape : shapes.get(objectId);
    }

    public ShapeObject removeObject(int objectId) {
        return objects.remove(objectId);
    }

    /** Shapes by their name (the id attribute of XML shapes). */
    public void registerName(String name, ShapeObject shape) {
        if (name != null) {
            names.put(name, shape);
        }
    }

    public void registerShapeById(String name, ShapeObject shape) {
        registerName(name, shape);
    }

    public void putShape(String name, ShapeObject shape) {
        registerName(name, shape);
    }

    public ShapeObject getShape(String name) {
        return name != null ? names.get(name) : null;
    }

    /** The object id of the shape of that name, or -1. */
    public int getObjectId(String name) {
        ShapeObject shape = name != null ? names.get(name) : null;
        return shape != null ? shape.getObjectID() : -1;
    }

    /** A shape's id attribute and its column number, both ways. */
    public void registerColumn(String id, int column) {
        if (id != null) {
            columnsById.put(id, column);
            idsByColumn.put(column, id);
        }
    }

    public void mapColumnId(int column, String id) {
        registerColumn(id, column);
    }


    /** The column number registered for the id, or -1. */
    public int getShapeIndex(String id) {
        Integer column = id != null ? columnsById.get(id) : null;
        return column != null ? column : -1;
    }

    /** Records that the text box at column continues in the shape of id nextShapeId. */
    public void putLinkId(int column, int nextShapeId) {
        linkIds.put(column, nextShapeId);
    }

    /** The shape id (see getShape(int)) of the text box the one at column continues in; 0 for none. */
    public int getLinkId(int column) {
        Integer id = linkIds.get(column);
        return id != null ? id : 0;
    }

    /** The spid (number of the shape in the file) of a column number. */
    public void linkColumn(int column, int spid) {
        spidsByColumn.put(column, spid);
    }

    public void registerSpid(int column, int spid) {
        linkColumn(column, spid);
    }

    public Integer getShapeId(int column) {
        return spidsByColumn.get(column);
    }

    /** The id a shape is written under in the file, for the id it has in the document. */
    public void mapShapeId(int shapeId, int fileId) {
        shapeIdMap.put(shapeId, fileId);
    }

    /**
     * The id the file gave the object (mapShapeId), or the object's own id when the reader kept
     * it (only ids a reader changed are mapped).
     */
    public int mapId(int objectId) {
        Integer fileId = shapeIdMap.get(objectId);
        return fileId != null ? fileId : objectId;
    }

    public void putObjectId(int objectId, int fileId) {
        mapShapeId(objectId, fileId);
    }

    /** Marks a shape that a text document anchors (its spid), so that its text can find it. */
    public void markShape(int spid, ShapeObject shape) {
        putShape(spid, shape);
    }

    /** The group index the document gives to a group id of the file, or -1. */
    public int getGroupIndex(int groupId) {
        Integer index = groupIndexes.get(groupId);
        return index != null ? index : -1;
    }

    public void putGroupIndex(int groupId, int index) {
        groupIndexes.put(groupId, index);
    }

    /** Object ids of the top-level shapes of a text document in layer order; null until one. */
    public ArrayList<Integer> getLayerList() {
        return layerList;
    }

    public void addObject(int objectId) {
        if (layerList == null) {
            layerList = new ArrayList<Integer>();
        }
        layerList.add(objectId);
    }

    // ---- end

    /**
     * Records an equation object of the read with the file of its data (the object's equ_embed
     * stream), which FieldImporter.restoreObjectTypes pastes as a clip shape once the read is done.
     */
    public void importEquation(ShapeObject shape, String path) {
        if (shape != null && path != null) {
            shapeNames.put(shape, path);
        }
    }

    /** The equation objects recorded by importEquation and their data files. */
    public HashMap<ShapeObject, String> getShapeNames() {
        return shapeNames;
    }

    public void release() {
        shapes.clear();
        shapeNames.clear();
        objects.clear();
        names.clear();
        columnsById.clear();
        idsByColumn.clear();
        spidsByColumn.clear();
        shapeIdMap.clear();
        groupIndexes.clear();
        linkIds.clear();
        layerList = null;
        dataList.clear();
        dataStream = null;
        styleLibs = null;
        attrLib = null;
    }

    public void dispose() {
        release();
    }
}
