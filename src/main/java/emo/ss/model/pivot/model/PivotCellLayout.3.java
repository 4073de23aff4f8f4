package emo.ss.model.pivot.model;
import emo.commonkit.ArrayUtil;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.TreeNode;
import emo.interfaces.ss.Worksheet;
import emo.spreadsheet.CellAttrManager;
import emo.ss.filter.CellAttrUtil;
import emo.ss.model.groupcache.LineCell;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.groupcache.PivotDataModel;
import emo.ss.model.groupcache.ValueFieldItem;

import java.util.Vector;

/**
 * Lays pivot results out on a worksheet, walking the row and column trees and writing values,
 * subtotals and totals. Positions are relative to dataRange and anchorRange and are clamped to row
 * 65535 and column 16383.
 */
public class PivotCellLayout implements AttributedObject, SheetObjects {
    private static final int TABULAR = 0;
    private static final int COMPACT1 = 1;
    private static final int COMPACT2 = 2;
    private static final int OUTLINE = 3;
    private static final int TABULAR2 = 14;
    public int flags;
    private PivotDataModel dataModel;
    private Worksheet sheet;
    private BasicRange dataRange;
    private BasicRange anchorRange;
    private PivotCellGrid pivotTable2;
    /**
     * Shared scratch range {first, last}, inclusive. binarySearchRange returns this same array, so
     * a later call overwrites an earlier result.
     */
    private int[] span = new int[2];
    private int currentIndex;
    private int selectedIndex = -1;
    /**
     * One row per dimension and one column per record. Columns are always swapped as a whole, so a
     * record's values stay together.
     */
    private int[][] indexMap;
    private Vector<Vector> columnBuffers = new Vector();
    private Vector<Object> columnTotals;
    private Vector<Object> cellValues;
    private Vector<Object> grandTotals;
    /**
     * -1 makes every non-numeric TABULAR2 result zero.
     */
    private int activeLevel = -1;
    /**
     * Relative write positions inside the data range. They advance as cells are written.
     */
    private int rowOffset;
    private int colOffset;
    boolean dirty2 = false;

    // Walks the row tree of one level, partitions the index map by item and writes data and subtotal rows.
    private void fillRowArea(PivotCellGrid rowGrid, PivotCellGrid colGrid, int level, int cell, int cellEnd,
                             int startIndex, int endIndex, boolean withTotals, Vector output) {
        TreeNode[][] pivotCell = rowGrid.getPivotCell();
        if (pivotCell == null) {
            return;
        }
        Vector<FieldDescriptor> rowFields = this.dataModel.getRowFields();
        // Past the last row field a single data row is built. span records the record range it
        // covered, and rowOffset moves to the next row.
        if (level >= rowFields.size()) {
            this.colOffset = 0;
            Object[] rowValues = new Object[this.dataRange.getColumnCount()];
            Vector items = new Vector();
            this.fillDataRow(colGrid, 0, 0, colGrid.getDepth(), startIndex, endIndex, rowValues, items);
            output.add(rowValues);
            this.span[0] = startIndex;
            this.span[1] = endIndex;
            if (withTotals) {
                this.writeRowTotals(colGrid, -1, rowValues, items);
            }
            this.rowOffset++;
            return;
        }
        FieldDescriptor field = rowFields.get(level);
        LineItem item;
        if (field instanceof LineItem) {
            item = (LineItem) field;
        } else {
            item = null;
        }
        int length = pivotCell.length;
        int lastLevel = length - 1;
        boolean isLeafLevel;
        // With a non-last level, the level counts as a leaf when it is second-to-last and the data
        // field occupies the last level. Leaf levels carry no subtotals.
        if (level != lastLevel) {
            length -= 2;
            isLeafLevel = level == length && rowGrid.getDataFieldLevel() == lastLevel;
        } else {
            isLeafLevel = true;
        }
        boolean subtotalRow = item != null && item.hasSubtotal() && level != lastLevel;
        boolean dataLevel = level == lastLevel || field instanceof ValueFieldItem;
        boolean tabular;
        if (item == null || dataLevel) {
            tabular = true;
        } else {
            tabular = item.isTable();
        }
        // a single subtotal shown on the group's own row
        boolean compactSubtotal = !tabular && item.isCompact() && item.getSubtotals().length <= 1
                && (this.dataModel.getDataFieldList().getCount() <= 1 || !rowGrid.hasDataField());
        int[] subtotals;
        if (item != null && !isLeafLevel) {
            subtotals = item.getSubtotals();
        } else {
            subtotals = null;
        }
        int fieldIndex = item != null ? item.getIndex() : 0;
        TreeNode[] nodes = pivotCell[level];
        int index = startIndex;
        while (cell < cellEnd) {
            TreeNode node = nodes[cell];
            if (node == null) {
                cell++;
                continue;
            }
            // A children vector is added for every non-null node, including nodes that end up with
            // no records. This keeps output aligned with the nodes.
            Vector children = new Vector();
            output.add(children);
            if (!node.isDataNode()) {
                // Nested calls may change selectedIndex, so it is restored after each node.
                int selected = this.selectedIndex;
                int nextIndex;
                int lastIndex;
                if (node.isTotal()) {
                    this.span[0] = startIndex;
                    this.span[1] = endIndex;
                    this.setTotalType(node.getTotalType());
                    index = startIndex;
                    nextIndex = index;
                    lastIndex = endIndex;
                } else {
                    // Matching records are moved to the front of [index, endIndex]. Later siblings
                    // therefore only scan the tail, which works only because index advances by
                    // count after each node.
                    int count = this.partitionIndexes(this.indexMap, fieldIndex, index, endIndex, node.getValue());
                    if (count == 0) {
                        this.fillDataItems(node.getType(), colGrid, withTotals, 0, -1, level, children);
                        // A node with no records still gets its empty data items and one row. The
                        // cell cursor follows the row offset, because node positions in pivotCell
                        // match output rows.
                        cell = this.rowOffset + 1;
                        this.rowOffset = cell;
                        continue;
                    }
                    nextIndex = index + count;
                    lastIndex = nextIndex - 1;
                    this.span[0] = index;
                    this.span[1] = lastIndex;
                }
                // A collapsed group writes one row per value field when the data field sits on a
                // deeper row level, and one row otherwise. Non-tabular layouts first skip the
                // group's header row.
                if (!isLeafLevel && !((PivotTreeNode) node).expanded) {
                    if (rowGrid.hasDataField() && rowGrid.getDataFieldLevel() > level) {
                        if (!tabular) {
                            this.rowOffset++;
                        }
                        int size = this.dataModel.getValueFields().size();
                        for (int i = 0; i < size; i++) {
                            this.currentIndex = i;
                            this.fillDataItems(node.getType(), colGrid, withTotals, index, lastIndex, level, children);
                            this.rowOffset++;
                        }
                    } else {
                        this.colOffset = 0;
                        this.fillDataItems(node.getType(), colGrid, withTotals, index, lastIndex, level, children);
                        this.rowOffset++;
                    }
                    if (subtotalRow) {
                        this.rowOffset++;
                    }
                    this.selectedIndex = selected;
                    cell = this.rowOffset;
                    index = nextIndex;
                    continue;
                }
                int groupRow = this.rowOffset;
                // Non-tabular layouts keep groupRow for the group's own label and start the
                // children one row lower.
                if (!tabular) {
                    this.rowOffset = groupRow + 1;
                }
                this.fillRowArea(rowGrid, colGrid, level + 1, cell, node.getChildCount() + cell, index, lastIndex, withTotals, children);
                // The recursive call overwrote span, so it is reset to this level's full record
                // range.
                this.span[0] = startIndex;
                this.span[1] = endIndex;
                if (!compactSubtotal && (subtotals != null && subtotals.length != 0)) {
                    // Subtotal rows repeat once per value field when the data field is below this
                    // level. They collapse to a single row when the data field is at or above it,
                    // which makes depth negative.
                    int count = rowGrid.hasDataField() ? this.dataModel.getValueFields().size() : 1;
                    int depth = rowGrid.getDataFieldLevel() - level - 1;
                    if (depth < 0) {
                        count = 1;
                    }
                    Object[] rowValues = new Object[this.dataRange.getColumnCount()];
                    for (int i = 0; i < count; i++) {
                        int row = this.rowOffset + this.dataRange.getStartRow() + this.anchorRange.getStartRow();
                        // Stop once the row is past the row limit or past the end of the data
                        // range. Rows already written stay written.
                        if (row > 65535 || this.rowOffset > this.dataRange.getEndRow()) {
                            break;
                        }
                        this.fillSubtotalRow(children, rowValues, depth, i);
                        for (int col = this.dataRange.getColumnCount() - 1; col >= 0; col--) {
                            int column = this.dataRange.getStartColumn() + this.anchorRange.getStartColumn() + col;
                            if (column <= 16383) {
                                this.writeCell(row, column, rowValues[col]);
                                // Cleared after writing so the same array can be reused for the
                                // next value field's subtotal row.
                                rowValues[col] = null;
                            }
                        }
                        this.rowOffset++;
                    }
                } else if (!tabular && compactSubtotal && subtotals != null && subtotals.length == 1) {
                    // rowOffset is rewound to the header row only long enough to write the
                    // subtotal there. It is then restored to the row after the group's children.
                    int endOffset = this.rowOffset;
                    this.rowOffset = groupRow;
                    int row = this.rowOffset + this.dataRange.getStartRow() + this.anchorRange.getStartRow();
                    if (row > 65535 || this.rowOffset > this.dataRange.getEndRow()) {
                        return;
                    }
                    Object[] rowValues = new Object[this.dataRange.getColumnCount()];
                    this.fillSubtotalRow(children, rowValues, 1, 0);
                    for (int col = this.dataRange.getColumnCount() - 1; col >= 0; col--) {
                        int column = this.dataRange.getStartColumn() + this.anchorRange.getStartColumn() + col;
                        if (column <= 16383) {
                            this.writeCell(row, column, rowValues[col]);
                            rowValues[col] = null;
                        }
                    }
                    this.rowOffset = endOffset;
                }
                if (subtotalRow) {
                    this.rowOffset++;
                }
                cell = this.rowOffset;
                this.selectedIndex = selected;
                index = nextIndex;
            } else {
                // A data node does not narrow the record range. It only selects which value field
                // the cells below it compute.
                this.currentIndex = node.getValue();
                this.fillRowArea(rowGrid, colGrid, level + 1, cell, node.getChildCount() + cell, index, endIndex, withTotals, children);
                cell = this.rowOffset;
            }
        }
    }

    private void writeDataCells(PivotCellGrid grid, int startIndex, int endIndex, int unused, int calcType) {
        if (grid.hasDataField()) {
            int count = this.dataModel.getDataFieldList().getCount();
            // Writes one cell per value field across consecutive columns, then restores
            // currentIndex for the caller.
            int savedIndex = this.currentIndex;
            for (int i = 0; i < count; i++) {
                this.currentIndex = i;
                this.calcCell(this.rowOffset, this.colOffset++, startIndex, endIndex, 0, grid.getDepth(), calcType);
            }
            this.currentIndex = savedIndex;
        } else {
            this.calcCell(this.rowOffset, this.colOffset++, startIndex, endIndex, 0, grid.getDepth(), calcType);
        }
    }

    private void writeRowTotals(PivotCellGrid grid, int level, Object[] values, Vector items) {
        int row = this.rowOffset + this.dataRange.getStartRow() + this.anchorRange.getStartRow();
        boolean hasData = grid.hasDataField();
        int i = 0;
        // Level -1 from fillRowArea means any data field level qualifies, giving one total per
        // data field. Writing stops at the first column past values or past column 16383, and
        // colOffset stays at that column.
        if (hasData && grid.getDataFieldLevel() > level) {
            for (; i < this.dataModel.getDataFieldList().getCount(); i++) {
                int col = this.colOffset;
                if (col >= values.length) {
                    return;
                }
                values[col] = this.getTotalValue(items, grid.getDataFieldLevel() - level, i);
                int column = this.dataRange.getStartColumn() + this.anchorRange.getStartColumn() + this.colOffset;
                if (column > 16383) {
                    return;
                }
                this.writeCell(row, column, values[this.colOffset]);
                this.colOffset++;
            }
            return;
        }
        int col = this.colOffset;
        if (col >= values.length) {
            return;
        }
        values[col] = this.getTotalValue(items, -1, 0);
        int column = this.dataRange.getStartColumn() + this.anchorRange.getStartColumn() + this.colOffset;
        if (column > 16383) {
            return;
        }
        this.writeCell(row, column, values[this.colOffset]);
        this.colOffset++;
    }

    private Object calcCell(int relRow, int relCol, int startRow1, int endRow1, int startRow2, int endRow2, int calcType) {
        return this.calcAndSetCell(relRow, relCol, startRow1, endRow1, startRow2, endRow2, calcType, -1);
    }

    /**
     * The column count is taken from indexes[0]. It returns the same array when nothing matches,
     * null when every column is removed, and otherwise a new compacted array.
     */
    private int[][] filterIndexes(PivotDataModel dataModel, Vector<?> filterItems, int[][] indexes, boolean useColumns) {
        if (filterItems != null && filterItems.size() != 0) {
            if (indexes == null) {
                return indexes;
            } else {
                int originalCount = indexes[0].length;
                boolean[] removed = new boolean[originalCount];
                int remainingCount = originalCount;

                for(int i = 0; i < filterItems.size(); ++i) {
                    Object obj = filterItems.get(i);
                    if (obj instanceof LineItem) {
                        LineItem lightItem = (LineItem)obj;
                        LineCell[] cells = lightItem.getData();
                        if (cells != null) {
                            int rowIndex = lightItem.getIndex();
                            int sibling = lightItem.getSortColumn();

                            for(int j = 0; j < cells.length; ++j) {
                                boolean process;
                                // With a sort column set, every cell except that one is removed.
                                // Otherwise only dirty cells are removed, and none at all when
                                // filtering is disabled. Without useColumns, dirty cells are
                                // always removed.
                                if (useColumns) {
                                    if (sibling >= 0) {
                                        process = j != sibling;
                                    } else {
                                        process = dataModel.isFilterDisabled() ? false : cells[j].isDirty();
                                    }
                                } else {
                                    process = cells[j].isDirty();
                                }

                                if (process) {
                                    int cellId = cells[j].getCellId();

                                    for(int k = 0; k < originalCount; ++k) {
                                        // removed[] ensures a column is counted once even if
                                        // several cells match it, so remainingCount never goes
                                        // below zero.
                                        if (!removed[k] && indexes[rowIndex][k] == cellId) {
                                            removed[k] = true;
                                            --remainingCount;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (remainingCount == originalCount) {
                    return indexes;
                } else if (remainingCount == 0) {
                    return null;
                } else {
                    int[][] result = new int[indexes.length][remainingCount];
                    int column = 0;

                    for(int i = 0; i < originalCount; ++i) {
                        if (!removed[i]) {
                            for(int j = 0; j < indexes.length; ++j) {
                                if (indexes[j] != null) {
                                    result[j][column] = indexes[j][i];
                                }
                            }
                            ++column;
                        }
                    }

                    return result;
                }
            }
        } else {
            return indexes;
        }
    }

    // Returns a copy of the index map without the columns of hidden items.
    private int[][] filterHiddenIndexes(PivotDataModel dataModel, Vector<LineItem> filterItems, int[][] indexes) {
        // Returns null when every column is removed. Null entries in filterItems are skipped.
        if (filterItems != null && filterItems.size() != 0 && indexes != null) {
            int originalCount = indexes[0].length;
            boolean[] removed = new boolean[originalCount];
            int size = filterItems.size();
            int remainingCount = originalCount;

            for(int i = 0; i < size; ++i) {
                LineItem lightItem = filterItems.get(i);
                if (lightItem != null) {
                    LineCell[] cells = lightItem.getData();
                    if (cells != null) {
                        int rowIndex = lightItem.getIndex();
                        int sibling = lightItem.getSortColumn();

                        for(int j = 0; j < cells.length; ++j) {
                            boolean process;
                            if (sibling >= 0) {
                                process = j != sibling;
                            } else {
                                process = dataModel.isFilterDisabled() ? false : cells[j].isDirty();
                            }

                            if (process) {
                                int cellId = cells[j].getCellId();
                                int[] map = indexes[rowIndex];

                                for(int k = 0; k < originalCount; ++k) {
                                    if (!removed[k] && map[k] == cellId) {
                                        removed[k] = true;
                                        --remainingCount;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (remainingCount != originalCount) {
                if (remainingCount == 0) {
                    return null;
                }
                int[][] result = new int[indexes.length][remainingCount];
                int column = 0;

                for(int i = 0; i < originalCount; ++i) {
                    if (!removed[i]) {
                        for(int j = 0; j < indexes.length; ++j) {
                            if (indexes[j] != null) {
                                result[j][column] = indexes[j][i];
                            }
                        }
                        ++column;
                    }
                }

                return result;
            }
        }
        return (int[][]) ArrayUtil.deepCopy(indexes);
    }

    /**
     * Expects indexMap[dimension] to be ascending between start and end, and end is clamped to the
     * last entry. It returns the inclusive run equal to value, or null if the value is absent or
     * start > end.
     */
    private int[] binarySearchRange(int[][] indexMap, int start, int end, int value, int dimension) {
        int[] map = indexMap[dimension];
        if (end >= map.length) {
            end = map.length - 1;
        }

        int left = start;
        int right = end;

        int mid;
        int i;
        while(left < right) {
            mid = left + right >>> 1;
            if (map[mid] == value) {
                // Widen from the hit to the first and last equal entry, stopping at the original
                // bounds.
                for(i = mid - 1; i >= start; --i) {
                    if (map[i] != value) {
                        start = i + 1;
                        break;
                    }

                    if (i == start) {
                        break;
                    }
                }

                for(i = mid + 1; i <= end; ++i) {
                    if (map[i] != value) {
                        end = i - 1;
                        break;
                    }

                    if (i == end) {
                        break;
                    }
                }

                this.span[0] = start;
                this.span[1] = end;
                return this.span;
            }

            if (value > map[mid]) {
                left = mid + 1;
            } else {
                right = mid - 1;
            }
        }

        if (left == right && map[left] == value) {
            this.span[0] = left;
            this.span[1] = right;
            return this.span;
        } else {
            return null;
        }
    }

    private void setSingleCellAttr(Worksheet worksheet, int row, int col, DCellAttr leftBorderAttr) {
        setCellAttr(worksheet, row, col, row, col, leftBorderAttr);
    }

    private void setCellAttr(Worksheet worksheet, int startRow, int startCol, int endRow, int endCol, DCellAttr attr) {
        if (attr != null) {
            // Only the start is checked against the limits. A range starting inside is clipped at
            // the edge, and a null attr does nothing.
            if (startRow <= 65535 & startCol <= 16383) {
                if (endRow > 65535) {
                    endRow = 65535;
                }

                if (endCol > 16383) {
                    endCol = 16383;
                }

                CellAttrUtil.applyRangeAttrWithFit(worksheet.getBook(), worksheet, startRow, startCol, endRow, endCol, attr, 1024);
            }
        }
    }

    private void applyAttrIndex(Worksheet worksheet, int startRow, int startCol, int endRow, int endCol, int attrIndex) {
        // -1 means no attribute. Each cell's existing index is merged with the new one under mask
        // 255 rather than replaced.
        if (attrIndex != -1 && startRow <= 65535 & startCol <= 16383 && startRow >= 0 && startCol >= 0) {
            if (endRow > 65535) {
                endRow = 65535;
            }

            if (endCol > 16383) {
                endCol = 16383;
            }

            while(endRow >= startRow) {
                for(int col = endCol; col >= startCol; --col) {
                    CellAttrManager cellAttrSource = (CellAttrManager)worksheet.getBook().getLibSet();
                    int newAttr = cellAttrSource.mergeAttrIndex(worksheet.getAttrIndex(endRow, col), attrIndex, (short)255);
                    worksheet.setAttrIndex(endRow, col, newAttr, 0);
                }

                --endRow;
            }
        }

    }

    /**
     * A null value becomes the empty text or 0L. An error becomes the error text when that is
     * enabled. An empty string is never written.
     */
    private void writeCell(int row, int col, Object value) {
        if (value == null) {
            if (this.dataModel.isShowEmptyText()) {
                value = this.dataModel.getEmptyText();
            } else {
                value = 0L;
            }
        } else if (value instanceof FormulaCommonError && this.dataModel.isShowErrorText()) {
            value = this.dataModel.getErrorText();
        }

        if (value != null) {
            if (!(value instanceof String) || ((String)value).length() != 0) {
                // The number format comes from currentIndex, so callers must point it at the right
                // value field before writing. The cell's existing attributes are kept and the
                // format is added to them.
                int numberIndex = this.dataModel.getDataFieldList().getNumberIndex(this.currentIndex);
                if (numberIndex > 0) {
                    DCellAttr cellAttr = new DCellAttr();
                    cellAttr.add(this.sheet.getCellAttr(row, col));
                    cellAttr.hasNumber = true;
                    cellAttr.numberIndex = numberIndex;
                    cellAttr.numberFormat = this.dataModel.getDataFieldList().getNumberFormat(this.currentIndex);
                    this.sheet.setAttribute(row, col, cellAttr, 0);
                }

                this.sheet.setCellValue(row, col, value);
            }
        }
    }

    // Computes the value of one data cell, applies the field's "show data as" calculation and writes it.
    private Object calcAndSetCell(int relRow, int relCol, int startRow1, int endRow1, int startRow2, int endRow2, int calcType, int oldrow) {
        // Out-of-range cells are neither computed nor written, and null is returned.
        int row = this.dataRange.getStartRow() + relRow + this.anchorRange.getStartRow();
        int col = this.dataRange.getStartColumn() + relCol + this.anchorRange.getStartColumn();
        if (row <= 65535 & col <= 16383 && relRow <= this.dataRange.getEndRow() && relCol <= this.dataRange.getEndColumn()) {
            Object value = this.computeValue(this.indexMap, startRow1, endRow1, oldrow);
            switch (this.dataModel.getDataFieldList().getShowDataAs(this.currentIndex)) {
                case TABULAR:
                default:
                    break;
                case COMPACT1:
                    Vector array = this.columnTotals;
                    Object divider = array.get(this.currentIndex);
                    if (value instanceof Number && divider instanceof Number) {
                        value = ((Number)value).doubleValue() / ((Number)divider).doubleValue();
                    }
                    break;
                case COMPACT2: {
                    Object value2;
                    // When the other grid carries the data field, every value field reads buffer
                    // 0. Otherwise each value field reads its own buffer, and a missing buffer
                    // acts as empty.
                    if (this.pivotTable2.hasDataField()) {
                        if (this.columnBuffers.size() <= 0) {
                            value2 = new Vector();
                        } else {
                            array = this.columnBuffers.get(0);
                            value2 = array;
                        }
                    } else if (this.columnBuffers.size() <= this.currentIndex) {
                        value2 = new Vector();
                    } else {
                        array = this.columnBuffers.get(this.currentIndex);
                        value2 = array;
                    }

                    // Past the end of the buffer, the divisor falls back to this value field's
                    // column total.
                    if (this.colOffset >= ((Vector)value2).size()) {
                        divider = this.columnTotals.get(this.currentIndex);
                    } else {
                        divider = ((Vector)value2).get(this.colOffset);
                    }

                    if (value instanceof Number && divider instanceof Number) {
                        value = ((Number)value).doubleValue() / ((Number)divider).doubleValue();
                    }
                    break;
                }
                case OUTLINE:
                    // calcType 1 divides by the column total and 3 by the grand total. Any other
                    // calcType divides by cellValues, and leaves the value alone when cellValues
                    // is null.
                    if (calcType == 1) {
                        divider = this.columnTotals.get(this.currentIndex);
                        if (value instanceof Number && divider instanceof Number) {
                            value = ((Number)value).doubleValue() / ((Number)divider).doubleValue();
                        }
                    } else if (calcType == 3) {
                        divider = this.grandTotals.get(this.currentIndex);
                        if (value instanceof Number && divider instanceof Number) {
                            value = ((Number)value).doubleValue() / ((Number)divider).doubleValue();
                        }
                    } else {
                        array = this.cellValues;
                        if (array != null) {
                            divider = array.get(this.currentIndex);
                            if (value instanceof Number && divider instanceof Number) {
                                value = ((Number)value).doubleValue() / ((Number)divider).doubleValue();
                            }
                        }
                    }
                    break;
                case TABULAR2: {
                    Object value2;
                    if (this.pivotTable2.hasDataField()) {
                        if (this.columnBuffers.size() <= 0) {
                            value2 = new Vector();
                        } else {
                            array = this.columnBuffers.get(0);
                            value2 = array;
                        }
                    } else if (this.columnBuffers.size() <= this.currentIndex) {
                        value2 = new Vector();
                    } else {
                        array = this.columnBuffers.get(this.currentIndex);
                        value2 = array;
                    }

                    Object value3 = this.getValueAt(relRow + this.dataRange.getStartRow(), 0, false);
                    Vector divider2;
                    // Rows whose first cell is empty or a locked LineCell are divided by the grand
                    // totals. Every other row is divided by cellValues.
                    if (value3 != null && (!(value3 instanceof LineCell) || !((LineCell)value3).isLocked())) {
                        divider2 = this.cellValues;
                    } else {
                        divider2 = this.grandTotals;
                    }

                    Object value4 = divider2.get(this.currentIndex);
                    Object value5;
                    if (this.colOffset >= ((Vector)value2).size()) {
                        value5 = this.columnTotals.get(this.currentIndex);
                    } else {
                        value5 = ((Vector)value2).get(this.colOffset);
                    }

                    if (value instanceof Number && value5 instanceof Number) {
                        // Each TABULAR2 result is value × column total ÷ the column's buffered
                        // total ÷ the row-or-grand divisor. For example, 20 × 200 ÷ 50 ÷ 40 = 2.0.
                        // The division is in doubles, so a zero divisor gives Infinity or NaN
                        // rather than an exception.
                        value = ((Number)value).doubleValue() * ((Number)this.columnTotals.get(this.currentIndex)).doubleValue() / ((Number)value5).doubleValue() / ((Number)value4).doubleValue();
                    } else if (oldrow == this.activeLevel || oldrow == -1 || this.activeLevel == -1) {
                        value = 0;
                    }
                }
            }

            this.writeCell(row, col, value);
            return value;
        } else {
            return null;
        }
    }

    // Moves the entries equal to value to the front of the range and returns their count.
    private int partitionIndexes(int[][] indexMap, int section, int start, int end, int value) {
        int[] map = indexMap[section];

        int idx = start;
        for(int pos = start; pos <= end; ++pos) {
            if (map[pos] == value) {
                this.swapIndex(indexMap, pos, idx);
                ++idx;
            }
        }

        return idx - start;
    }

    private void applyNumberFormat(Worksheet aSheet) {
        int areaType = this.dataModel.getStyleIndex();
        // Styles 0 to 9 draw borders and mark the style as applied. Styles 10 to 19, -1, or
        // anything below -1 or above 20 with a table style go to layoutItem. 20 matches neither
        // branch.
        if (areaType >= 0 && areaType < 10) {
            this.dataModel.styleApplied = true;
            this.drawBorders(aSheet, areaType);
        } else if (areaType > 9 && areaType < 20 || areaType == -1 || (areaType < -1 || areaType > 20) && this.dataModel.hasTableStyle()) {
            this.layoutItem(aSheet, areaType);
        }

    }

    /**
     * Every non-null dimension row swaps the same two columns, keeping records aligned. a == b
     * changes nothing.
     */
    private void swapIndex(int[][] indexMap, int a, int b) {
        if (a != b) {
            int t = indexMap.length;
            while (--t >= 0) {
                if (indexMap[t] != null) {
                    int mid = indexMap[t][a];
                    indexMap[t][a] = indexMap[t][b];
                    indexMap[t][b] = mid;
                }
            }
        }

    }

}
