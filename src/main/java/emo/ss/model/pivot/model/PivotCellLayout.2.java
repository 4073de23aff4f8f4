package emo.ss.model.pivot.model;

import app.calc.function.FormulaCalculator;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.TreeNode;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.groupcache.GroupedDataCache;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.groupcache.PivotDataModel;
import emo.ss.model.groupcache.PivotItemList;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Lays out pivot cells by walking the row and column item trees. rowOffset and colOffset track the
 * output position, and span holds the data index range of the cell being computed.
 */
public class PivotCellLayout implements AttributedObject, SheetObjects {
    private Vector<Object> cellValues = null;
    private int[][] cellValues2 = null;
    private PivotCellGrid pivotTable2;
    private BasicRange headerRange;
    private int currentIndex;
    private int rowOffset;
    private int colOffset;
    public int layoutMode;
    private int[][] indexMap;
    /**
     * Holds the inclusive start and end of the data index range for the current cell. An end below
     * the start, as in 0 and -1, marks an empty range.
     */
    private int[] span = new int[2];
    /**
     * A value of -1 means no formula is selected, and getSelectedValue then yields null.
     */
    private int selectedIndex = -1;
    private int activeLevel = -1;
    private GroupedDataCache dataModel2;
    private PivotDataModel dataModel;
    private Worksheet sheet;

    // Walks the column tree of the grid and computes the cells of the current row.
    private void fillCells(PivotCellGrid pivotGrid, int depth, int startIdx, int endIdx,
                           int dataRowStart, int dataRowEnd, int dataOffset) {
        // On entry colOffset must equal startIdx, because i is reset from colOffset after each
        // item. Every column in [startIdx, endIdx), null ones included, advances colOffset by one,
        // which keeps the two in step.
        TreeNode[][] pivotCell = pivotGrid.getPivotCell();

        if (pivotCell == null) {
            return;
        }
        int fieldCount = pivotCell.length;
        // Below the last column field, write one value cell for rows dataRowStart..dataRowEnd and
        // move one column right.
        if (depth >= fieldCount) {
            calcCellValue(this.rowOffset, this.colOffset, dataRowStart, dataRowEnd,
                    startIdx, endIdx, dataOffset);
            this.colOffset++;
            return;
        }
        boolean isLeaf;
        // An item is a leaf on the last level, or on the level before it when the last level holds
        // the data fields.
        if (depth == fieldCount - 1) {
            isLeaf = true;
        } else if (depth == fieldCount - 2 && pivotGrid.getDataIndex() == fieldCount - 1) {
            isLeaf = true;
        } else {
            isLeaf = false;
        }
        FieldDescriptor field = (FieldDescriptor) this.dataModel.getColumnFields().get(depth);
        LineItem currentItem = null;
        int valuesSize = 0;
        int labelSize = 0;
        if (field instanceof LineItem) {
            currentItem = (LineItem) field;
            labelSize = currentItem.getIndex();
            // valuesSize counts the subtotal columns that trail a non-leaf item. They are cut from
            // the child span and filled by the subtotal loop below. For example, 2 subtotals with
            // 3 data fields on a deeper level give 6 columns.
            if (!isLeaf) {
                int[] dupValues = currentItem.getSubtotals();
                if (dupValues != null) {
                    valuesSize = dupValues.length;
                    if (pivotGrid.getDataIndex() > depth) {
                        valuesSize *= this.dataModel.getDataFields().size();
                    }
                }
            }
        }
        TreeNode[] levelCells = pivotCell[depth];
        int i = startIdx;
        int dataRowStartNode = dataRowStart;
        while (i < endIdx) {
            TreeNode pivotItem = levelCells[i];
            if (pivotItem == null) {
                i++;
                this.colOffset++;
                continue;
            }
            if (pivotItem.isDataNode()) {
                currentIndex = pivotItem.getItemIndex();
                fillCells(pivotGrid, depth + 1, i,
                        i + pivotItem.getSpan(),
                        dataRowStartNode, dataRowEnd, dataOffset);
                i = this.colOffset;
                continue;
            }
            int tmp = this.selectedIndex;
            int itemRowStart;
            int dataRowEndNode;
            int sub;
            // A calculated item covers the whole parent row range and consumes no rows, so the
            // next sibling starts at the same dataRowStartNode.
            if (pivotItem.isCalculated()) {
                this.span[0] = dataRowStart;
                this.span[1] = dataRowEnd;
                updateMinIndex(pivotItem.getCalcIndex());
                itemRowStart = dataRowStart;
                dataRowEndNode = dataRowEnd;
                sub = dataRowStartNode;
            } else {
                // The item owns the next valueWidth rows, and the next sibling starts after them.
                // For example, start 10 with width 4 gives rows 10..13, and the sibling starts at
                // 14.
                int valueWidth = partitionIndexes(this.indexMap, labelSize,
                        dataRowStartNode, dataRowEnd, pivotItem.getItemIndex());
                sub = dataRowStartNode + valueWidth;
                dataRowEndNode = sub - 1;
                this.span[0] = dataRowStartNode;
                this.span[1] = dataRowEndNode;
                // For an empty item, write one cell over the empty range 0..-1 and move on without
                // descending.
                if (valueWidth == 0) {
                    calcAndSetCell(this.rowOffset, this.colOffset, 0, -1,
                            startIdx, endIdx, dataOffset, levelCells[this.colOffset].getSubtotalType());
                    i = ++this.colOffset;
                    dataRowStartNode = sub;
                    continue;
                }
                itemRowStart = dataRowStartNode;
            }
            if (isLeaf || ((PivotItemNode) pivotItem).docRow) {
                fillCells(pivotGrid, depth + 1, i,
                        i + pivotItem.getSpan() - valuesSize,
                        itemRowStart, dataRowEndNode, dataOffset);
                // These values are saved because the subtotal cells may reset currentIndex and
                // span. They are restored afterwards so the following siblings see the state
                // unchanged.
                int tmp2 = this.activeLevel;
                int tmp3 = currentIndex;
                currentIndex = this.pivotTable2.hasDataField() ? 0 : currentIndex;
                int tmpStart = this.span[0];
                int tmpEnd = this.span[1];
                // subtotal cells that directly follow the item
                while (colOffset < endIdx) {
                    TreeNode item = levelCells[colOffset];
                    if (item == null || !item.isSubtotal()) {
                        break;
                    }
                    this.span[0] = itemRowStart;
                    this.span[1] = dataRowEndNode;
                    calcAndSetCell(this.rowOffset, this.colOffset, itemRowStart, dataRowEndNode,
                            startIdx, endIdx, dataOffset, item.getSubtotalType());
                    colOffset++;
                }
                this.span[0] = tmpStart;
                this.span[1] = tmpEnd;
                currentIndex = tmp3;
                this.activeLevel = tmp2;
            } else {
                // A collapsed item gets one cell per data field when the data fields sit on a
                // deeper level, and a single cell otherwise.
                if (pivotGrid.hasDataField() && pivotGrid.getDataIndex() > depth) {
                    int dataFieldCount = dataModel.getDataFieldInfo().getSize();
                    for (int df = 0; df < dataFieldCount; df++) {
                        currentIndex = df;
                        calcCellValue(this.rowOffset, this.colOffset, itemRowStart, dataRowEndNode,
                                startIdx, endIdx, dataOffset);
                        colOffset++;
                    }
                } else {
                    calcCellValue(this.rowOffset, this.colOffset, itemRowStart, dataRowEndNode,
                            startIdx, endIdx, dataOffset);
                    colOffset++;
                }
            }
            i = this.colOffset;
            // Restored so that a selection made while handling this item does not carry over to
            // its siblings.
            this.selectedIndex = tmp;
            dataRowStartNode = sub;
        }
    }

    /**
     * A cell becomes -1 in cellMap when either index map holds -1 there, and rows where either map
     * is null are skipped. The width comes from cellMap[0], so every row must be at least that
     * long. An empty cellMap returns without reading row 0.
     */
    private void propagateInvalid(int[][] cellMap, int[][] indexMapA, int[][] indexMapB) {
        if (cellMap == null || indexMapA == null || indexMapB == null) {
            return;
        }
        int i = cellMap.length;
        while (--i >= 0) {
            int j = cellMap[0].length;
            while (--j >= 0) {
                if (indexMapA[i] == null || indexMapB[i] == null) {
                    continue;
                }
                if (indexMapA[i][j] == -1 || indexMapB[i][j] == -1) {
                    cellMap[i][j] = -1;
                }
            }
        }
    }

    /**
     * This walks the tree the same way as fillCells, but stores each value in targetRow at
     * colOffset. It also builds a Vector tree that mirrors the column items, with one child vector
     * per non-null item. Writing stops once colOffset reaches the length of targetRow.
     */
    private void fillCellVectors(PivotCellGrid pivotGrid, int depth, int startIdx, int endIdx,
                                 int dataRowStart, int dataRowEnd, Object[] targetRow, Vector parent) {
        TreeNode[][] pivotCell = pivotGrid.getPivotCell();
        if (colOffset >= targetRow.length) {
            return;
        }
        // With no column grid, write a single cell without advancing colOffset.
        if (pivotCell == null) {
            targetRow[colOffset] = calcCellValue(this.rowOffset, this.colOffset, dataRowStart, dataRowEnd,
                    startIdx, endIdx, 0);
            parent.add(targetRow[colOffset]);
            return;
        }
        int fieldCount = pivotCell.length;
        if (depth >= fieldCount) {
            targetRow[colOffset] = calcCellValue(this.rowOffset, this.colOffset, dataRowStart, dataRowEnd,
                    startIdx, endIdx, 0);
            parent.add(targetRow[colOffset]);
            this.colOffset++;
            return;
        }
        boolean isLeaf;
        if (depth == fieldCount - 1) {
            isLeaf = true;
        } else if (depth == fieldCount - 2 && pivotGrid.getDataIndex() == fieldCount - 1) {
            isLeaf = true;
        } else {
            isLeaf = false;
        }
        FieldDescriptor levelField = (FieldDescriptor) this.dataModel.getColumnFields().get(depth);
        int blockStep = 0;
        int labelIdx = 0;
        if (levelField instanceof LineItem) {
            LineItem item = (LineItem) levelField;
            labelIdx = item.getIndex();
            if (!isLeaf) {
                int[] valIds = item.getSubtotals();
                if (valIds != null) {
                    blockStep = valIds.length;
                    if (pivotGrid.getDataIndex() > depth) {
                        blockStep *= this.dataModel.getDataFields().size();
                    }
                }
            }
        }
        TreeNode[] levelCells = pivotCell[depth];
        int nodeStart = dataRowStart;
        for (int i = startIdx; i < endIdx; ) {
            TreeNode pivotItem = levelCells[i];
            if (pivotItem == null) {
                i++;
                this.colOffset++;
                continue;
            }
            Vector parentVec = new Vector();
            parent.add(parentVec);
            if (pivotItem.isDataNode()) {
                currentIndex = pivotItem.getItemIndex();
                fillCellVectors(pivotGrid, depth + 1, i, i + pivotItem.getSpan(),
                        nodeStart, dataRowEnd, targetRow, parentVec);
                i = this.colOffset;
                continue;
            }
            int tmp = this.selectedIndex;
            int sub;
            int itemRowStart;
            int itemRowEnd;
            if (pivotItem.isCalculated()) {
                this.span[0] = dataRowStart;
                this.span[1] = dataRowEnd;
                updateMinIndex(pivotItem.getCalcIndex());
                itemRowStart = dataRowStart;
                itemRowEnd = dataRowEnd;
                sub = nodeStart;
            } else {
                int valueWidth = partitionIndexes(this.indexMap, labelIdx,
                        nodeStart, dataRowEnd, pivotItem.getItemIndex());
                sub = nodeStart + valueWidth;
                itemRowStart = nodeStart;
                itemRowEnd = sub - 1;
                this.span[0] = itemRowStart;
                this.span[1] = itemRowEnd;
                // Unlike fillCells, an empty item still descends with its empty range, so its
                // child columns are written.
                if (valueWidth == 0) {
                    fillCellVectors(pivotGrid, depth + 1, i,
                            i + pivotItem.getSpan() - blockStep,
                            itemRowStart, itemRowEnd, targetRow, parentVec);
                    // nothing was written for this item: add an empty cell
                    if (i == this.colOffset) {
                        if (this.colOffset >= targetRow.length) {
                            return;
                        }
                        targetRow[this.colOffset] = calcCellValue(this.rowOffset, this.colOffset, 0, -1,
                                startIdx, endIdx, 0);
                        parentVec.add(targetRow[this.colOffset]);
                        this.colOffset++;
                    }
                    i = this.colOffset;
                    nodeStart = sub;
                    continue;
                }
            }
            if (isLeaf || ((PivotItemNode) pivotItem).docRow) {
                fillCellVectors(pivotGrid, depth + 1, i, i + pivotItem.getSpan() - blockStep,
                        itemRowStart, itemRowEnd, targetRow, parentVec);
                int tmp2 = this.activeLevel;
                // A positive blockStep means the item has trailing subtotal columns, which
                // fillValueRow fills.
                if (blockStep > 0) {
                    fillValueRow(pivotGrid, depth, targetRow, parentVec);
                }
                this.activeLevel = tmp2;
                i = this.colOffset;
                this.selectedIndex = tmp;
            } else {
                if (pivotGrid.hasDataField() && pivotGrid.getDataIndex() > depth) {
                    int dataIndex = dataModel.getDataFieldInfo().getSize();
                    for (int asDataIndex = 0; asDataIndex < dataIndex; ++asDataIndex) {
                        currentIndex = asDataIndex;
                        if (this.colOffset >= targetRow.length) {
                            return;
                        }
                        targetRow[this.colOffset] = calcCellValue(this.rowOffset, this.colOffset, itemRowStart, itemRowEnd,
                                startIdx, endIdx, 0);
                        parentVec.add(targetRow[this.colOffset]);
                        this.colOffset++;
                    }
                } else {
                    if (this.colOffset >= targetRow.length) {
                        return;
                    }
                    targetRow[this.colOffset] = calcCellValue(this.rowOffset, this.colOffset, itemRowStart, itemRowEnd,
                            startIdx, endIdx, 0);
                    parentVec.add(targetRow[this.colOffset]);
                    this.colOffset++;
                }
                i = this.colOffset;
                this.selectedIndex = tmp;
            }
            nodeStart = sub;
        }
    }

    /**
     * One attribute object is reused, so the order matters. The body rows get left and right
     * borders, and the last row adds a bottom border. The row above the start then keeps right and
     * bottom but drops left.
     */
    private void drawRangeBorder(Worksheet book, int dataResultStart, int c) {
        DCellAttr cellAttr = new DCellAttr();
        cellAttr.hasRightB = true;
        cellAttr.hasLeftB = true;
        cellAttr.rbType = 0;
        cellAttr.lbType = 0;
        cellAttr.rbWidth = 0.25F;
        cellAttr.lbWidth = 0.25F;
        setCellAttr(book, this.headerRange.r0() + dataResultStart, c,
                dataResultStart + this.headerRange.r1() - 1, c, cellAttr);
        cellAttr.hasBottomB = true;
        cellAttr.bbType = 0;
        cellAttr.bbWidth = 0.25F;
        setCellAttr(book, (dataResultStart + this.headerRange.r1()),
                c, (dataResultStart + this.headerRange.r1()), c, cellAttr);
        cellAttr.hasLeftB = false;
        cellAttr.lbType = -1;
        cellAttr.lbWidth = (float) 0.0;
        setSingleCellAttr(book, this.headerRange.r0() + dataResultStart - 1,
                c, cellAttr);
    }

    private void drawItemBorders(Worksheet book, Vector<LineItem> headerVec, BasicRange range) {
        if (headerVec == null || headerVec.size() == 0) {
            return;
        }
        if (this.cellValues2 == null) {
            return;
        }
        DCellAttr borderAttr = new DCellAttr();
        borderAttr.hasRightB = true;
        borderAttr.hasLeftB = true;
        borderAttr.hasTopB = true;
        borderAttr.hasBottomB = true;
        borderAttr.rbType = 0;
        borderAttr.lbType = 0;
        borderAttr.tbType = 0;
        borderAttr.bbType = 0;
        borderAttr.rbWidth = 0.25F;
        borderAttr.lbWidth = 0.25F;
        borderAttr.tbWidth = 0.25F;
        borderAttr.bbWidth = 0.25F;
        borderAttr.setHorizontalIndex(1);
        // The attribute index is looked up once and shared by all header cells.
        int idx = book.getBook().getLibSet().getAttrIndex(borderAttr);

        int offRows = range.getStartRow();
        int offCols = range.getStartColumn();
        // Entry i pairs with element i of headerVec, so headerVec needs at least as many entries
        // as cellValues2. Columns 1 and 2 of each entry are the row and column relative to the
        // range start.
        for (int i = this.cellValues2.length - 1; i >= 0; --i) {
            writePivotHeader(book, this.cellValues2[i][1] + offRows,
                    this.cellValues2[i][2] + offCols, headerVec.get(i), idx);
        }
    }

    private Object getSelectedValue() {
        Object obj = null;
        // Yields null when nothing is selected, when the selection has no formula, or when the
        // formula evaluates to null.
        if (this.selectedIndex >= 0) {
            SheetFormula selectedFormula = dataModel2.getFormula(this.selectedIndex, false);
            if (selectedFormula == null) {
                return null;
            }
            obj = FormulaCalculator.evaluateValue(selectedFormula, sheet, rowOffset, colOffset, this);
            if (obj != null && obj != "") {
                return obj;
            }
        }
        return null;
    }

    // Walks the row tree; at its bottom level fills one row of cells from the column grid.
    private void buildCells(PivotCellGrid pivotGrid, PivotCellGrid altPivotGrid, int depth,
                            int startIdx, int endIdx, int rowStart, int rowEnd, boolean flag) {
        TreeNode[][] pivotCell = pivotGrid.getPivotCell();
        if (pivotCell == null) {
            return;
        }

        Vector<FieldDescriptor> vector = this.dataModel.getRowFields();
        // Below the last row field, compute one whole row across the column grid starting at
        // column 0, then advance one row.
        if (depth >= vector.size()) {
            this.cellValues = collectRowResults(altPivotGrid, rowStart, rowEnd);
            this.colOffset = 0;
            fillCells(altPivotGrid, 0, 0, altPivotGrid.getOffsetX(), rowStart, rowEnd, 0);

            this.span[0] = rowStart;
            this.span[1] = rowEnd;
            if (flag) {
                fillDataBlock(altPivotGrid, rowStart, rowEnd, depth - 1, 0);
            }
            ++this.rowOffset;
            return;
        }
        LineItem currentItem = null;
        FieldDescriptor currentField = vector.get(depth);
        if (currentField instanceof LineItem) {
            currentItem = (LineItem) currentField;
        }
        boolean isLeaf;
        int lastLevel = vector.size() - 1;
        if (depth == lastLevel) {
            isLeaf = true;
        } else if (depth == lastLevel - 1 && pivotGrid.getDataIndex() == lastLevel) {
            isLeaf = true;
        } else {
            isLeaf = false;
        }
        // A blank line follows each item, except on the last level.
        boolean isGroupRow = currentItem != null && currentItem.hasBlankLine() && depth != lastLevel;

        boolean isMemberLevel = depth == lastLevel || currentField instanceof PivotItemList;
        boolean isTableLevel;
        if (currentItem == null) {
            isTableLevel = ((PivotItemList) vector.get(depth)).checkTable(true);
        } else if (isMemberLevel) {
            isTableLevel = true;
        } else {
            isTableLevel = currentItem.isTable();
        }
        boolean displayInternalItems = false;
        // When this holds, the single subtotal goes into the item's own label row instead of a row
        // below. It requires a non-tabular level, subtotals at the top, at most one subtotal, and
        // at most one data field or none in the grid.
        if ((currentItem != null && !isTableLevel && currentItem.isSubtotalAtTop()
                && currentItem.getSubtotals().length <= 1)
                && (this.dataModel.getDataFieldInfo().getSize() <= 1 || !pivotGrid.hasDataField())) {
            displayInternalItems = true;
        }
        if (currentItem == null) {
            ((PivotItemList) vector.get(depth)).checkOther(true);
        } else {
            if (!currentItem.isTable()) {
                currentItem.isVisible();
            }
        }
        int[] selectedItems = null;
        if (currentItem != null && !isLeaf) {
            selectedItems = currentItem.getSubtotals();
        }
        int baseIdx = 0;
        if (currentItem != null) {
            baseIdx = currentItem.getIndex();
        }
        TreeNode[] levelNodes = pivotCell[depth];
        int idx = startIdx;
        int nodeStart = rowStart;
        while (idx < endIdx) {
            TreeNode pivotItem = levelNodes[idx];
            if (pivotItem == null) {
                idx++;
                continue;
            }
            if (pivotItem.isDataNode()) {
                // Non-tabular non-leaf levels put the label on its own row, so the children start
                // one row lower.
                if (!isTableLevel && !isLeaf) {
                    ++this.rowOffset;
                }
                currentIndex = pivotItem.getItemIndex();
                buildCells(pivotGrid, altPivotGrid, depth + 1, idx, idx + pivotItem.getSpan(),
                        nodeStart, rowEnd, flag);
                // The recursion made no progress here, so one row is forced to keep the loop from
                // revisiting the same index.
                if (idx == this.rowOffset) {
                    ++this.rowOffset;
                }
                idx = this.rowOffset;
                continue;
            }
            int tmp = this.selectedIndex;
            int next;
            int nodeEnd;
            if (pivotItem.isCalculated()) {
                this.span[0] = rowStart;
                this.span[1] = rowEnd;
                updateMinIndex(pivotItem.getCalcIndex());
                nodeStart = rowStart;
                next = nodeStart;
                nodeEnd = rowEnd;
            } else {
                int labelIdx = partitionIndexes(this.indexMap, baseIdx,
                        nodeStart, rowEnd, pivotItem.getItemIndex());
                // An empty item on a member level gets one row over the empty range 0..-1.
                if ((labelIdx == 0) && (isMemberLevel)) {
                    fillDataCells(pivotItem.getSubtotalType(), altPivotGrid, flag, 0, -1, depth, 0);
                    idx = ++this.rowOffset;
                    continue;
                }
                next = nodeStart + labelIdx;
                nodeEnd = next - 1;
                this.span[0] = nodeStart;
                this.span[1] = nodeEnd;
            }
            // A collapsed item gets one row per data field when the data fields sit deeper, and a
            // single row otherwise.
            if (!isLeaf && !((PivotItemNode) pivotItem).docRow) {
                if (pivotGrid.hasDataField() && pivotGrid.getDataIndex() > depth) {
                    if (!isTableLevel) {
                        ++this.rowOffset;
                    }
                    int size = dataModel.getDataFields().size();
                    int dataIdx = this.currentIndex;
                    for (int i1 = 0; i1 < size; i1++) {
                        this.currentIndex = i1;
                        fillDataCells(pivotItem.getSubtotalType(), altPivotGrid,
                                flag, nodeStart, nodeEnd, depth, 0);
                        ++this.rowOffset;
                    }
                    this.currentIndex = dataIdx;
                } else {
                    this.colOffset = 0;
                    fillDataCells(pivotItem.getSubtotalType(), altPivotGrid,
                            flag, nodeStart, nodeEnd, depth, 0);
                    ++this.rowOffset;
                }
                if (isGroupRow) {
                    ++this.rowOffset;
                }
                this.selectedIndex = tmp;
                idx = this.rowOffset;
                nodeStart = next;
                continue;
            }
            // Non-tabular levels take a label row before the children.
            if (!isTableLevel) {
                if (displayInternalItems
                        && selectedItems != null
                        && selectedItems.length == 1) {
                    fillDataCells(selectedItems[0], altPivotGrid, flag,
                            nodeStart, nodeEnd, depth, 0);
                }
                ++this.rowOffset;
            }
            buildCells(pivotGrid, altPivotGrid, depth + 1, idx, idx + pivotItem.getSpan(),
                    nodeStart, nodeEnd, flag);

            // The span goes back to the parent range after the children narrowed it.
            this.span[0] = rowStart;
            this.span[1] = rowEnd;
            ArrayList<TreeNode> dynamicNodes = (ArrayList<TreeNode>) pivotItem.getDynamicNodes();

            if (dynamicNodes != null && dynamicNodes.size() != 0) {
                for (int nodeIndex = 0; nodeIndex < dynamicNodes.size(); ++nodeIndex) {
                    dynamicNodes.get(nodeIndex);
                }
            }

            // subtotal rows below the item
            if (!displayInternalItems && selectedItems != null) {
                // Bounded by endIdx so that subtotal rows never spill past the parent's block.
                for (int itemIdx = 0; (itemIdx < selectedItems.length)
                        && (this.rowOffset < endIdx); ++itemIdx) {
                    // When the data fields sit at or above this level, each subtotal gets one row.
                    // Otherwise it gets one row per data field, so 2 subtotals with 3 data fields
                    // give 6 rows.
                    if (pivotGrid.getDataIndex() <= depth) {
                        fillDataCells(selectedItems[itemIdx], altPivotGrid,
                                flag, nodeStart, nodeEnd, depth, 0);
                        ++this.rowOffset;
                    } else {
                        int size = this.dataModel.getDataFields().size();
                        int dataIdx = this.currentIndex;
                        for (int innerIdx = 0; innerIdx < size; ++innerIdx) {
                            currentIndex = innerIdx;
                            fillDataCells(selectedItems[itemIdx], altPivotGrid,
                                    flag, nodeStart, nodeEnd, depth, 0);
                            ++this.rowOffset;
                        }
                        currentIndex = dataIdx;
                    }
                }
            }
            if (isGroupRow) {
                ++this.rowOffset;
            }
            idx = this.rowOffset;
            this.selectedIndex = tmp;
            nodeStart = next;
        }
    }

    /**
     * formatIds needs at least 4 entries: [0] for the first cell, [1] for the middle runs, [2] for
     * the end of the label block and [3] for the final cell at valIds. For example, labelIdx 2
     * with depth 3 gives 2 first, 3..4 middle, 5 last, 6..valIds-1 middle and valIds final.
     */
    private void drawSplitBorders(Worksheet book, int column, int labelIdx, int valIds,
                                  int depth, int pageFieldsCount, boolean isHasDuplicates,
                                  Vector<BasicRange> mergeCells, int[] formatIds) {
        // With duplicates, the label block labelIdx..labelIdx+depth is formatted as one block and
        // recorded in mergeCells.
        if (isHasDuplicates && depth > 0) {
            int packIdx = depth + labelIdx;
            applyAttrIndex(book, column, labelIdx, column, packIdx, formatIds[0]);
            mergeCells.addElement(new BasicRange(column, labelIdx, column, packIdx));
        } else {
            applyAttrIndex(book, column, labelIdx, column, labelIdx, formatIds[0]);
            applyAttrIndex(book, column, labelIdx + 1, column,
                    (labelIdx + depth - 1), formatIds[1]);
            applyAttrIndex(book, column, (labelIdx + depth), column,
                    (labelIdx + depth), formatIds[2]);
        }
        // With no data fields, nothing is drawn past the label block.
        if (this.dataModel.getDataFieldInfo().getSize() <= 0) {
            return;
        }
        applyAttrIndex(book, column, labelIdx + depth + 1, column,
                valIds - 1, formatIds[1]);
        applyAttrIndex(book, column, valIds, column, valIds, formatIds[3]);
    }


}
