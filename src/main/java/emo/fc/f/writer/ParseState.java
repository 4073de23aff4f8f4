package emo.fc.f.writer;

/**
 * The table state of one text line of a Word binary document: its nesting level, the cell
 * boundaries of its row and the row's paddings, and the flags the table builder sets while the row
 * is laid out. BookmarkSync keeps a pool of these (borrowParseState) and resets each before reuse.
 */
public class ParseState {
    /** Table nesting level of the line (0 outside a table, 1 a top-level table). */
    public int level;
    /** Cell boundaries of the row, in the document's units (one more than the cell count). */
    public short[] cellBounds;
    /** Default left and right cell padding of the row; -1 when the row gives none. */
    public int leftPadding = -1;
    public int rightPadding = -1;
    /** The line is a table row that stands alone (is not continued by the next row). */
    public boolean standalone;
    /** The row end mark of this line has been seen. */
    public boolean endMarked;
    /** A break is pending before the next line. */
    public boolean pendingBreak;
    /** How the row is laid out (0 fixed widths, 1 autofit). */
    public int layoutMode;
    /** A value the owner keeps with the state (copied with the state). */
    public int value;
    /** The table group the row belongs to; rows of different groups are not joined (-1: any). */
    public int groupId = -1;
    /** The descriptors of the row's cells, one per cell (null outside a table row). */
    public TabStop[] cellFlags;
    /** Row-level property records of the row (null when it has none). */
    public ObjectRef[] refs;
    /** The row's height in twips (negative: exactly), 0 when it gives none; it repeats as a header row; it can't split. */
    public int rowHeight;
    public boolean headerRow;
    public boolean cantSplit;
    /** The row's alignment on the page (0 left, 1 centre, 2 right) and its left indent in twips, as prepareTable writes them. */
    public int alignment;
    public int indent;
    /** The row is right to left (sprmTFBiDi). */
    public boolean rtl;

    /** Clears the state for reuse. */
    public void reset() {
        level = 0;
        cellBounds = null;
        leftPadding = -1;
        rightPadding = -1;
        standalone = false;
        endMarked = false;
        pendingBreak = false;
        layoutMode = 0;
        value = 0;
        groupId = -1;
        cellFlags = null;
        refs = null;
        rowHeight = 0;
        headerRow = false;
        cantSplit = false;
        alignment = 0;
        indent = 0;
        rtl = false;
    }
}
