package emo.fc.f.writer;

/**
 * The descriptor of one cell of a table row of a Word binary document (a TC of the row's table
 * definition): its merge flags and the references to its border and shading records. ParseState
 * keeps one per cell of a row (cellFlags); BookmarkSync pools them (borrowTabStop, addRecordParts).
 */
public class TabStop {

    /** The cell is merged vertically with the cell above it (continues a vertical merge). */
    public boolean merged;

    /** The cell starts a vertical merge (the first cell of the merged run). */
    public boolean started;

    /** The cell is merged horizontally into the cell before it. */
    public boolean deleted;

    /** The cell is the first of a horizontal merge. */
    public boolean cleared;

    /** The cell's own left and right padding; -1 when the row's default applies. */
    public int leftPadding = -1;
    public int rightPadding = -1;

    /** The cell's top, left, bottom and right borders, its row-level and its shading record. */
    public ObjectRef anchorRef;
    public ObjectRef textRef;
    public ObjectRef styleRef;
    public ObjectRef headerRef;
    public ObjectRef rowRef;
    public ObjectRef shapeRef;

    /** Clears the descriptor for reuse; the references go back to the pool on their own. */
    public void reset() {
        merged = false;
        started = false;
        deleted = false;
        cleared = false;
        leftPadding = -1;
        rightPadding = -1;
        anchorRef = null;
        textRef = null;
        styleRef = null;
        headerRef = null;
        rowRef = null;
        shapeRef = null;
    }
}
