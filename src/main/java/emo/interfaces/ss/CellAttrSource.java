package emo.interfaces.ss;

import emo.commonobj.DCellAttr;

public interface CellAttrSource {
    void release();

    void reset();

    DCellAttr getAttrOrDefault(int index, boolean needDefault);

    int getStyleIndex(int index);

    /**
     * The column is a short here while the other methods take int indexes, so column values must
     * fit in a short.
     */
    int getAttrValue(int row, short column);

    /** The index of the attribute in the book's library, added when it is new. */
    int getAttrIndex(DCellAttr attr);

    void dispose();

    // The callers ask for an attribute's index, and for an attribute by index, under these
    // names as well.

    default int getAttrIndex2(DCellAttr attrCopy) {
        return getAttrIndex(attrCopy);
    }

    DCellAttr getCellAttr(int index);

    DCellAttr getCellAttrByIndex(int attrIndex);

    int getCellIndex(int endRow, int endColumn);

    /** The name of the cell style that attribute index names, null when none. */
    String getAttrKey(int index);

    /**
     * Takes an attribute just copied from another book's library into this book, its style
     * pointed at this book's style of that name; gives its index after the change.
     */
    int importAttr(int index, String styleName);
}
