/*
 * Treats a table as both a TableElement and layout info. It holds a TableAttr, rows and cells
 * reachable by index or by document offset, a start and end row and column range, grid sizes, an x
 * and y position, and a backing Element2 and DoorsSheet. Document-changing calls take a Document2:
 * splitting, breaking, merging, replacing rows and removing rows or cells by keys.
 */
package app.table.model;

import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;

import java.util.ArrayList;

import layout.view.LayoutInfo;

public interface Table extends TableElement, LayoutInfo {
    /**
     * Both clone methods return a DoorsAttribute and take two DoorsSheets with int indexes.
     * cloneForWP takes one more int, a row.
     */
    DoorsAttribute clonePartTable(DoorsSheet sheet, DoorsSheet doorsSheet, int i, int maxRowIndex);

    DoorsAttribute cloneForWP(DoorsSheet doorsSheet, int i, DoorsSheet doorsSheet1, int i1, int row);

    /**
     * Splitting and breaking each return a long, and merging returns a Table.
     */
    long splitTable(Document2 doc, long offset, boolean selected);

    long getLength(DoorsSheet dsheet);

    Table mergeTables(Document2 doc, Table dtable);

    long breakTable(Document2 doc, long offset, boolean formatList, boolean other);

    void replace(Document2 doc, int start, int count, TableRow[] rows, boolean clear);

    boolean isSurrounded();

    TableAttr getTableAttr();

    void setTableAttr(TableAttr attr);

    int getStartRow();

    int getEndRow();

    int getStartCol();

    int getEndCol();

    TableAttr createTableAttr();

    ArrayList<TableRow> getRows();

    ArrayList<TableRow> createRows();

    int getRowCount();

    int getColCount();

    /**
     * Rows, and cells below, are found either by index or by an offset in a given document.
     */
    TableRow getRow(long offset, Document2 doc);

    TableRow getRow(int row);

    TableCell getCell(int row, int col);

    TableCell getCell(long offset, Document2 doc);

    void setElement(Element2 element);

    Element2 getElement();

    Element2 getElementForOpen();

    DoorsSheet getSheet();

    /**
     * Returns an Element2 array for a document, unlike the no-argument getElement, which returns
     * one Element2.
     */
    Element2[] getElement(Document2 doc);

    Element2[] getTables(Document2 doc);

    ArrayList<Element2> getParaFromTable(Document2 doc);

    void setSheetID(int id);

    int getRowCountForGrid();

    /**
     * Takes no Document2, unlike removeRows and removeCells: only a position, a count and an
     * extend flag.
     */
    void insertRows(int pos, int count, boolean extend);

    float getColumnWidthForGrid(int column);

    int getColumnCountForGrid();

    TableCell getCellForGrid(int row, int column);

    float getRowHeightForGrid(int row);

    void setColumnWidthForGrid(int column, float width);

    void setRowHeightForGrid(int i, float width);

    void setStartOffset(long offset);

    float getX();

    void setX(float x);

    float getY();

    void setY(float y);

    @Override
    int getElemIndex(Document2 doc, long offset);

    void setStartRow(int i);

    void setEndRow(int row);

    void setStartCol(int i);

    void setEndCol(int col);

    void setColumnWidthForView(int column, float width);

    void setDocument(Document2 doc);

    void removeRows(Document2 doc, long[] keys);

    int rejustTableAfterPaste(Document2 doc, int comp);

    void rejustColumnWidth(float width, int begin, int end, boolean fromEdit);

    void removeCells(Document2 doc, long[] keys, boolean b);

    float getRangeWidth(int begin, int end);

    void setTempData(Document2 doc, Element2 element);
}
