/*
 * Represents a table row: its index, row and minimum heights, top offset, a Flaggable, header
 * status and its cells. Cells can be reached as a list, by position, by column or by a key in a
 * document.
 */
package app.table.model;

import doc.model.api.Document2;

import java.util.ArrayList;

public interface TableRow extends TableElement {
    int getRowIndex();

    void setRowHeight(float value);

    float getMinHeight();

    boolean isHeaderRow();

    int getCellCount();

    int getCellIndex();

    float getRowHeight();

    /** The row's height, as a row height edit records it for undo. */
    float getHeight();

    Flaggable getFlags();

    float getTopOffset();

    /**
     * Returns the same element type as getChildren below: an ArrayList of TableCell.
     */
    ArrayList<TableCell> getCellList();

    TableCell getCellAt(int index);

    TableCell findCell(Document2 doc, long key);

    int getEndCol();

    ArrayList<TableCell> getChildren();

    TableCell getCell(int column);
}
