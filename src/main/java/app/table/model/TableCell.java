/*
 * Represents one table cell: a format, a value set raw or as a cell value, paragraphs, nested
 * tables, a key and an end key, left, right and previous cells, and merge, border and selection
 * states.
 */
package app.table.model;

import doc.model.api.Element2;

import emo.doors.BasicRange;

import java.util.ArrayList;

public interface TableCell extends TableElement {
    CellFormat getFormat();

    /**
     * Content has two setters, setCellValue and setValueRaw, and two getters, getCellValue and
     * getValue.
     */
    void setCellValue(Object value);

    ArrayList<Element2> getParagraphs();

    void setValueRaw(Object content);

    boolean isSelected();

    boolean isEmptyCell();

    void clearContent();

    long getKey();

    Object getCellValue();

    float getPadding();

    void setRange(BasicRange range);

    void setStartOffset(long offset);

    TableCell getLeftCell();

    TableCell getRightCell();

    TableCell getPrevCell();

    long getEndKey();

    ArrayList<Table> getSubTables();

    Object getValue();

    boolean isFormula();

    boolean isWrapped();

    boolean isTopLeft();

    boolean isBottomRight();

    /**
     * Takes an int direction to ask about one side's border.
     */
    boolean hasBorder(int dir);

    boolean isMerged();
}
