/*
 * Holds one table cell's position, spans, size, state flags and two DCellAttr objects, one for
 * borders and one for wrapping; -1 marks an index, span or size that is not set.
 */
package emo.fc.h.docx;

import emo.commonobj.DCellAttr;

public class CellAttrHolder {
    public int index = -1;
    public int row;
    public int col;
    /**
     * A table style's default cell margins (w:tblCellMar top, left, bottom, right, twips x 50); -1 where the style
     * gives none.
     */
    public int rowSpan = -1;
    public int colSpan = -1;
    public int width = -1;
    public int height = -1;
    public boolean visible;
    public boolean enabled = true;
    public boolean locked = true;

    public DCellAttr cellAttr = new DCellAttr();
    public DCellAttr wrapAttr= new DCellAttr();

    /**
     * Every new holder marks all four borders present with border type -2, and marks wrapping as
     * both set and on.
     */
    public CellAttrHolder() {
        cellAttr.hasTopB = true;
        cellAttr.tbType = -2;
        cellAttr.hasLeftB = true;
        cellAttr.lbType = -2;
        cellAttr.hasBottomB = true;
        cellAttr.bbType = -2;
        cellAttr.hasRightB = true;
        cellAttr.rbType = -2;

        wrapAttr.isWrap = true;
        wrapAttr.setWrap = true;
    }

    /**
     * Drops both attribute objects, so later reads of cellAttr or wrapAttr get null.
     */
    public void clear() {
        this.cellAttr = null;
        this.wrapAttr = null;
    }
}
