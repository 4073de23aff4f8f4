package emo.frame.shape;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.commonobj.IntList;
import emo.simpletext.model.ParagraphElement;
import emo.wp.model.WPDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The drawing of a text document (.doc) while DocWriter writes it: one shape context for the main
 * text and one for headers/footers, whose kind-3 data stores collect the text-box shapes
 * (objects/ids) and the paragraphs of their text (paragraphs/offsets) that DocWriter writes after
 * the body text. shapeId is the first shape id of the drawing; ShapeRecordWriter numbers the shapes
 * it writes for this table above it.
 */
public class TableInfo {
    /** First shape id of the document's drawing (shape ids of mode 3 start 1024 above it). */
    public int shapeId;

    private WPDocument document;
    private ShapeContext bodyContext;
    private ShapeContext headerContext;
    /** Column numbers (ShapeObject.getColumnNumber) of the shapes in the order they were added. */
    private IntList columnTable = new IntList();
    private boolean autoLayout;
    /** The deleted shapes and the kept shapes DocWriter hands over before the drawing is written. */
    private ShapeObject[] deletedShapes;
    private ShapeObject[] shapes;

    public TableInfo(WPDocument document) throws IOException {
        this.document = document;
        this.bodyContext = new ShapeContext();
        this.headerContext = new ShapeContext();
        // Both stores are opened now: DocWriter reads their lists without creating them.
        this.bodyContext.getDataStore();
        this.headerContext.getDataStore();
    }

    /** The shape context of the main text, or of the headers and footers. */
    private ShapeContext getContext(boolean isHeader) {
        return isHeader ? headerContext : bodyContext;
    }

    private ShapeDataStore getStore(boolean isHeader) {
        try {
            return getContext(isHeader).getDataStore();
        } catch (IOException e) {
            return null;
        }
    }

    /** Paragraphs of the text boxes' text, in the order of the text boxes. */
    public ArrayList<ParagraphElement> getParagraphs(boolean isHeader) {
        ShapeDataStore store = getStore(isHeader);
        return store != null ? store.paragraphs : null;
    }

    /** Start offset of each of getParagraphs' paragraphs. */
    public ArrayList<Long> getParagraphStarts(boolean isHeader) {
        ShapeDataStore store = getStore(isHeader);
        return store != null ? store.offsets : null;
    }

    /** Shape id of each text box, in the same order. */
    public ArrayList<Integer> getParagraphEnds(boolean isHeader) {
        ShapeDataStore store = getStore(isHeader);
        return store != null ? store.ids : null;
    }

    /** The text-box shapes of the main text or of the headers and footers. */
    public Vector<ShapeObject> getShapes(boolean isHeader) {
        ShapeDataStore store = getStore(isHeader);
        return store != null ? store.objects : null;
    }

    /**
     * The shape anchors (FSPA, 26 bytes each) of the main text, the data of DocWriter's PlcfSpaMom
     * (FIB entry 474); null while the store holds none.
     */
    public RandomAccessStream getMainStream() throws IOException {
        ShapeDataStore store = getStore(false);
        return store != null ? store.getSpaStream() : null;
    }

    /** The same for the headers and footers (PlcfSpaHdr, FIB entry 482). */
    public RandomAccessStream getHeaderStream() throws IOException {
        ShapeDataStore store = getStore(true);
        return store != null ? store.getSpaStream() : null;
    }

    public IntList getColumnTable() {
        return columnTable;
    }

    public void setAutoLayout(boolean autoLayout) {
        this.autoLayout = autoLayout;
    }

    /** deleted: shapes removed from the document; kept: the shapes left in it (either may be null). */
    public void setShapes(ShapeObject[] deleted, ShapeObject[] kept) {
        this.deletedShapes = deleted;
        this.shapes = kept;
    }

    /** Drops the shapes and the column table; the stores stay until dispose. */
    public void release() {
        deletedShapes = null;
        shapes = null;
        columnTable = new IntList();
        document = null;
    }

    /** Closes both contexts and their stores' temporary streams. */
    public void dispose() {
        release();
        if (bodyContext != null) {
            bodyContext.dispose();
            bodyContext = null;
        }
        if (headerContext != null) {
            headerContext.dispose();
            headerContext = null;
        }
    }
}
