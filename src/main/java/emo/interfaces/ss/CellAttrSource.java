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

    int getAttrIndex2(DCellAttr attrCopy);

    DCellAttr getCellAttr(int index);

    DCellAttr getCellAttrByIndex(int attrIndex);

    int getCellIndex(int endRow, int endColumn);
}
