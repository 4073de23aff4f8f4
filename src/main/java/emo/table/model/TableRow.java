package emo.table.model;

import app.table.model.Flaggable;
import app.table.model.Table;
import app.table.model.TableElement;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import emo.commonkit.Units;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.table.model.undo.ElementEdit;
import emo.table.model.undo.TableAttrUndo;

import java.util.ArrayList;

public class TableRow implements app.table.model.TableRow {
    private Table table;
    private ArrayList<app.table.model.TableCell> children;
    private Flaggable attr;


    public TableRow(Table table) {
        this.table = table;
        this.children = new ArrayList<app.table.model.TableCell>(1);
        // RowAttribute reads the sheet ID and document through this row when it is constructed, so
        // table must be assigned before this line.
        attr = new RowAttribute(this);
    }

    /**
     * 单元格中的是否有空的元素.
     *
     * @param absDocument 文档
     * @param sheet       表格所在的工作表
     * @param obj         单元格元素
     * @return 返回true,有空元素; 非组合元素也返回true
     */
    private boolean hasEmptyComposeRow(Document2 absDocument, Worksheet sheet, Object obj) {
        if (obj instanceof ComposeElement) {
            ComposeElement composeElement = (ComposeElement) obj;
            // Paragraph rows are scanned from start to end exclusive, in column 0 of the auxiliary
            // sheet.
            int sIdx = composeElement.getStartParaRow(absDocument), eIdx = composeElement.getEndParaRow(absDocument);
            DoorsSheet doorsSheet = sheet.getAuxSheet();
            for (int i = sIdx; i < eIdx; i++) {
                Object tElement = ElementUtil.getElement(doorsSheet, i, 0);
                if (tElement == null) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /*
     * ********************************************************************
     * ************************ TableElement method***********************
     * ********************************************************************
     */

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public TableElement getParent() {
        return table;
    }

    @Override
    public void setParent(TableElement parent) {
        table = (Table) parent;
    }

    @Override
    public Document2 getDocument() {
        return table.getDocument();
    }

    @Override
    public int getSheetID() {
        return table.getSheetID();
    }


    @Override
    public BasicRange getRange() {
        int row = getIndex();
        int sCol = getCell(0).getRange().getStartColumn();
        // Spans from the first cell's start column to the last cell's end column, and needs at
        // least one child.
        int eCol = getCell(getChildrenCount() - 1).getRange().getEndColumn();
        return new BasicRange(row, sCol, row, eCol);
    }
    /*
     * ********************************************************************
     * ************************ TableRow method ***********************
     * ********************************************************************
     */

    /**
     * 获取行高.
     *
     * @return 返回行高，默认情况下是0.
     */
    @Override
    public float getRowHeight() {
        int sCol = getCell(0).getRange().getStartColumn();
        float height = 0;
        // Sums the grid widths of the columns before the first cell's start column, so a row
        // starting at column 0 gives 0.
        for (int i = 0; i < sCol; i++) {
            height += table.getColumnWidthForGrid(i);
        }
        return height;
    }

    @Override
    public boolean isHeaderRow() {
        // True only for the last row in the table.
        return table.getChildrenCount() - 1 == getIndex();
    }

    @Override
    public Flaggable getFlags() {
        return attr;
    }

    @Override
    public int getRowIndex() {
        return table.getRows().indexOf(this);
    }

    /**
     * 设置行高.
     *
     * @param rowH 行高值.
     */
    @Override
    public void setRowHeight(float rowH) {
        // 先判断值是否有变化，如果没有，没必要再重新设置值了.
        if (getHeight() == rowH) {
            return;
        }
        int row = getIndex();
        Worksheet sheet = TableUtils.getSheetByID(getDocument(), this.getSheetID());
        Table table = this.table;
        // The undo entry holds the old height and is fired before the new value is written.
        if (getDocument().getUndoFlag()) {
            TableAttrUndo rowHeightAttrEdit = new TableAttrUndo(this, Float.valueOf(this.getHeight()), 100007);
            getDocument().fireUndoableEditUpdate(rowHeightAttrEdit);
        }
        int height;
        float linespacing;
        // Fixed-width tables round the value to TableUtils precision first; percent-width tables
        // keep it as given.
        if (!table.getTableAttr().isPercentWidth()) {
            linespacing = TableUtils.truncateToPrecision(rowH);
        } else {
        	linespacing = rowH;
        }
        // The height is stored as an int in thousandths, and the cast truncates: 12.5 becomes
        // 12500, and anything below 0.001 is lost.
        height = (int) (linespacing * 1000);
        TableRangeEditor.setRowAttrs(sheet, row, 16265, height, 2);
    }

    /**
     * 行高.
     *
     * @return 默认情况下是0。
     */
    public float getHeight() {
        Worksheet sheet = TableUtils.getSheetByID(getDocument(), this.getSheetID());
        Table table = this.table;
        int linespacing = sheet.getRowExtAttrIndex(this.getIndex(), 16265);
        float height;
        int sCol = getCell(0).getRange().getStartColumn();
        // Requires at least one child, because getCell(0) returns null otherwise. A row whose
        // first cell starts at column 0 reports 0.
        if (sCol > 0) {
            if (AttrUtil.isSet(linespacing) && linespacing > 0) {
                if (!table.getTableAttr().isPercentWidth()) {
                    // Fixed-width values go through Units.toDisplayValue and percent-width values
                    // are used raw. Both are then divided by 1000 to undo the storage scaling.
                    height = Units.toDisplayValue(linespacing);
                } else {
                	height = linespacing;
                }
                height = height / 1000;
            } else {
                // An undefined or non-positive stored value is returned unscaled.
                height = linespacing;
            }
        } else {
            height = 0;
        }
        return height; 
    }

    public ArrayList<app.table.model.TableCell> buildChildren(boolean keepEmpty) {
        int oldStartCol = getCellIndex();
        int oldEndCol = getCellCount();

        Document2 doc = getDocument();
        int sheetId = getSheetID();
        Worksheet sheet = TableUtils.getSheetByID(doc, sheetId);
        int row = getIndex();
        int cellIndex = 0;

        // The bounds are the first and last occupied columns, and the end is inclusive. Cells are
        // appended to children, which this method clears first.
        children.clear();
        for (int startCol = oldStartCol; startCol <= oldEndCol; startCol++) {
            BasicRange basicRange = TableUtils.getMergedRange(sheet, row, startCol);
            if (basicRange != null) {
                int mergeStartRow = basicRange.getStartRow();
                BasicRange modifiedRange;
                Object obj;
                // Only the merge's start row holds the element. Other rows get a range limited to
                // this row, with the merge's column span and no element.
                if (this.getIndex() != mergeStartRow) {
                    //合并的元素，仅startRow存放真实值.
                    modifiedRange = new BasicRange(this.getIndex(), basicRange.getStartColumn(), row, basicRange.getEndColumn());
                    obj = null;
                } else {
                    modifiedRange = (BasicRange) basicRange.clone();
                    obj = TableUtils.getCellElement(sheet, mergeStartRow, startCol);
                }
                TableCell tableCell = new TableCell(this, modifiedRange, obj, cellIndex);
                ((ArrayList) children).add(tableCell);
                cellIndex++;
            } else {
                //判断是否为空的位置
                BasicRange modifiedRange = new BasicRange(row, startCol, row, startCol);
                Object eleObj = TableUtils.getCellElement(sheet, row, startCol);

                if (eleObj != null) { //非空格
                    //非组合元素或含空段落时直接返回null
                    if (this.hasEmptyComposeRow(doc, sheet, eleObj)) {
                        return null;
                    }
                    TableCell tableCell = new TableCell(this, modifiedRange, eleObj, cellIndex);
                    ((ArrayList) children).add(tableCell);
                    cellIndex++;
                } else if (!keepEmpty) {// 若是空的值，并且keepEmpty为false，则删除该单元格
                    // Deleting with shift moves the following cells left. Decrementing both values
                    // re-examines the same column and shrinks the scan by one.
                    TableRangeEditor.deleteRangeAndShift(doc, sheetId, modifiedRange, true);//删除该单元格
                    startCol--;
                    oldEndCol--;
                } else {
                    TableCell tableCell = new TableCell(this, modifiedRange, eleObj, cellIndex);
                    ((ArrayList) children).add(tableCell);
                    cellIndex++;
                }
            }

            // Skips the rest of a horizontal merge. A merge over columns 2 to 4 (count 3) moves
            // startCol from 2 to 4, and the loop step then goes to 5.
            if (basicRange != null && basicRange.getColumnCount() > 1) {
                startCol += basicRange.getColumnCount() - 1;
            }
        }
        return children;
    }

    @Override
    public ArrayList<app.table.model.TableCell> getCellList() {
        return buildChildren(false);
    }

    /**
     * 判断是否包含 offset.
     */
    @Override
    public boolean containOffset(long offset) {
        // Half-open: the start offset is inside the row, the end offset is not.
        return this.getStartOffset() <= offset && this.getEndOffset() > offset;
    }

    @Override
    public float getMinHeight() {
        // 获取行尾之后的列数
        int tailCount = getTrailingColumnCount();
        int numCols = table.getEndCol();
        float endWidth = 0;
        // Adds the widths of the last tailCount grid columns, counting back from table.getEndCol()
        // - 1.
        for (int i = 0; i < tailCount; i++) {
            endWidth += table.getColumnWidthForGrid(numCols - 1 - i);
        }
        return endWidth;
    }

    @Override
    public int getEndCol() {
        // Same value as getCellCount: the last occupied column.
        return this.getCellCount();
    }

    @Override
    public int getCellIndex() {
        int colCount = table.getColCount();

        Document2 doc = this.getDocument();
        int sheetId = this.getSheetID();
        int index = this.getIndex();
        // Returns the first column holding a value or a merge. If there is none it returns
        // colCount - 1, which on an empty multi-column row exceeds getCellCount's 0, so
        // buildChildren scans nothing.
        for (int c = 0; c < colCount; c++) {
            BasicRange tmpRange = TableRangeEditor.getMergeRangeAt(doc, sheetId, index, c);
            if (TableRangeEditor.getCellValueAt(doc, sheetId, index, c) != null || tmpRange != null) {
                return c;
            }
        }

        return colCount - 1;
    }

    @Override
    public void dispose() {
        this.table = null;
        children.clear();
        children = null;
        attr.dispose();
        attr = null;
    }

    public int getTrailingColumnCount() {
        // getCellCount is a column index: with 5 columns and the last occupied column at 2, this
        // gives 5 - 2 - 1 = 2.
        return table.getColCount() - getCellCount() - 1;
    }

    @Override
    public int getCellCount() {
        int colCount = table.getColCount();

        Document2 doc = this.getDocument();
        int sheetId = this.getSheetID();
        int index = this.getIndex();
        // Returns the last occupied column index, not a count, and 0 when nothing is found.
        for (int c = colCount - 1; c >= 0; c--) {
            BasicRange tmpRange = TableRangeEditor.getMergeRangeAt(doc, sheetId, index, c);
            if (TableRangeEditor.getCellValueAt(doc, sheetId, index, c) != null || tmpRange != null) {
                return c;
            }
        }

        return 0;
    }

    @Override
    public float getTopOffset() {
        Worksheet sheet = TableUtils.getSheetByID(getDocument(), this.getSheetID());
        Table table = this.table;
        int linespacing = sheet.getRowExtAttrIndex(this.getIndex(), 16265);
        float height = 0;
        int sCol = getCell(0).getRange().getStartColumn();
        if (sCol > 0) {
            if (AttrUtil.isSet(linespacing) && linespacing > 0) {
                if (!table.getTableAttr().isPercentWidth()) {
                    height = Units.toDisplayValue(linespacing);
                } else {
                    height = linespacing;
                }
                height = height / 1000;
            } else {
                // With no stored value, the height is derived from the grid column widths before
                // the first cell and then written back through setRowHeight. So this getter can
                // change the sheet and fire an undo entry.
                for (int i = 0; i < sCol; i++) {
                    height += table.getColumnWidthForGrid(i);
                }
                if (table.getTableAttr().isPercentWidth()) {
                    // In percent mode the sum becomes a percentage of the table width: widths of
                    // 50 on a width of 200 give 25.
                    height = height * 100 / table.getWidth() ;
                }
                setRowHeight(height);
            }
        }
        return height;
    }

    /**
     * 获取行的子节点.
     *
     * @return a list of table cell object.
     */
    @Override
    public ArrayList<app.table.model.TableCell> getChildren() {
        return children;
    }

    /**
     * 获取行的子节点数,实际上是表格的列数,但由于合并单元格的存在.故子节点有可能小于列数.
     *
     * @return an int value.
     */
    @Override
    public int getChildrenCount() {
        return children.size();
    }

    /**
     * 获取指定位置所处的单元格索引。
     *
     * @param document 表格所属的文档模型对象实例。
     * @param offset   指定的位置。
     * @return 返回offset处所对应的单元格索引，没有则返回-1。
     */
    @Override
    public int getElemIndex(Document2 document, long offset) {
        TableElement tableElement = findCell(document, offset);
        return tableElement != null ? tableElement.getIndex() : -1;
    }

    /**
     * 返回行的结束位置.
     *
     * @return 没有单元格时返回-1.
     */
    @Override
    public long getEndOffset() {
        TableElement tableElement = getCell(getChildrenCount() - 1);
        return tableElement != null ? tableElement.getEndOffset() : -1;
    }

    /**
     * 返回行的起始位置.
     *
     * @return 没有单元格时返回-1.
     */
    @Override
    public long getStartOffset() {
        TableElement tableElement = getCell(0);
        return tableElement != null ? tableElement.getStartOffset() : -1;
    }

    /**
     * 获取指定的输出单元格表示。
     * <p>
     * Returns a representation of cell.
     *
     * @param cellIndex 单元格在行中的索引。
     * @return 指定单元格的表示，越界时返回null。
     */
    @Override
    public app.table.model.TableCell getCell(int cellIndex) {
        if (cellIndex >= 0 && cellIndex < this.children.size()) {
            return this.children.get(cellIndex);
        } else {
            return null;
        }
    }

    /**
     * 替换表格行中的表格元素。
     *
     * @param document      文档模型对象实例。
     * @param index         指定位置索引。
     * @param length        指定移除的节点数量。
     * @param oldElements   所要增加的表格节点集合。
     * @param documentEvent 文档事件对象。
     * @param undoableEvent 用于撤销的文档事件对象。
     */
    @Override
    public void replace(Document2 document, int index, int length, TableElement[] oldElements, DocumentEvent documentEvent, DocumentEvent undoableEvent) {
        TableElement[] delElements = null;

        if (length > 0) {
            delElements = new TableElement[length];
            // delElements is filled only when undo is recorded. Otherwise the array passed to
            // AwManager below holds only nulls.
            if (document.getUndoFlag() && undoableEvent != null) {
                for (int j = 0; j < length; j++) {
                    delElements[j] = getCell(index + j);
                }
                document.fireUndoableEditUpdate(new ElementEdit(this, index, delElements, false, 3,
                        undoableEvent));
            }

            int childCount = getChildrenCount();
            // Indexes of the cells after the removed block are lowered by length before the
            // removal, while getCell still sees them.
            for (int i = index + length; i < childCount; i++) {
                TableElement cell = getCell(i);
                cell.setIndex(cell.getIndex() - length);
            }

            for (int j = 0; j < length; j++) {
                // Removing at the same index repeatedly takes out length consecutive cells.
                children.remove(index);
            }
        }

        if (oldElements != null && oldElements.length > 0) {
            if (document.getUndoFlag() && undoableEvent != null) {
                document.fireUndoableEditUpdate(new ElementEdit(this, index, oldElements, true, 3,
                        undoableEvent));
            }
            int length1 = oldElements.length;

            int childCount = getChildrenCount();
            for (int i = index + length1 - 1; i < childCount; i++) {
                TableElement cell = getCell(i);
                cell.setIndex(cell.getIndex() + length1);
            }

            // Inserting back to front at one index keeps the order of oldElements: for [A, B] at
            // 3, B goes to 3, then A goes to 3 and pushes B to 4.
            for (int i = length1; i > 0; i--) {
                app.table.model.TableCell cel = (app.table.model.TableCell) oldElements[i - 1];
                cel.setIndex(index + i - 1);
                this.children.add(index, cel);
            }
        }

        if (documentEvent != null) {
            documentEvent.setTableRange(new TableChangeEvent(table, this, getIndex(), index, oldElements, delElements,
                    4));
        }
    }

    /**
     * 获取指定列的表格单元格。
     *
     * @param col 指定的列。
     * @return 指定列的表格单元格。
     */
    @Override
    public app.table.model.TableCell getCellAt(int col) {
        int low = 0;
        int high = getChildrenCount() - 1;
        int mid;
        BasicRange r;
        app.table.model.TableCell obj;

        // The binary search relies on children being sorted by column without overlaps.
        while (low <= high) {
            mid = (low + high) >> 1;
            obj = getCell(mid);
            r = obj.getRange();
            if (r.contains(getIndex(), col)) {
                return obj;
            } else if (col < r.getStartColumn()) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return children.toString();
    }

    /** Width of the row: the widths of its cells added up. */
    @Override
    public float getWidth() {
        float width = 0.0F;
        for (int i = 0; i < children.size(); i++) {
            width += children.get(i).getWidth();
        }
        return width;
    }

    /** A row's index is its place in the table's row list (getIndex), as for cells and tables. */
    @Override
    public void setIndex(int index) {
    }

    @Override
    public int getIndex() {
        // A linear search over the table's rows, which returns -1 when this row is not in the
        // list.
        return this.table.getRows().indexOf(this);
    }

    @Override
    public app.table.model.TableCell findCell(Document2 document, long offset) {
        // The end offset passes this check, but the half-open test below never matches it, so null
        // is returned for it.
        if (offset < getStartOffset() || offset > getEndOffset()) {
            return null;
        }
        int low = 0;
        int high = getChildrenCount() - 1;
        int mid;
        app.table.model.TableCell obj;
        long start;
        long end;

        while (low <= high) {
            mid = (low + high) >> 1;
            obj = getCell(mid);
            start = obj.getStartOffset();
            end = obj.getEndOffset();

            // Relies on children being sorted by offset, with each cell covering start inclusive
            // to end exclusive.
            if (offset >= start && offset < end) {
                return obj;
            } else if (offset < start) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        return null;
    }

}
