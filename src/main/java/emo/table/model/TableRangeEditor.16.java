package emo.table.model;

import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.Sheet;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.table.model.undo.CellInsertUndo;
import emo.table.model.undo.ElementEdit;
import emo.table.model.undo.RangeValueEdit;
import emo.table.model.undo.RowHeightEdit;
import emo.table.model.undo.TableBoundsEdit;
import emo.table.model.undo.TableContentEdit;
import emo.table.model.undo.TableStructureEdit;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListDataEdit;
import emo.wp.funcs.list.ListHandler;
import java.util.ArrayList;
import app.table.model.CellFormat;
import app.table.model.Table;
import app.table.model.TableAttr;
import app.table.model.TableCell;
import app.table.model.TableRow;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import app.doc.util.ShortTableSearch;

/**
 * 表格范围编辑和列操作类
 * 负责表格单元格范围的插入和删除、单元格宽度调整和列操作内部实现
 */
public class TableRangeEditor {

    /**
     * 删除行并记录 UndoEdit
     * 1. 处理公式引用修改
     * 2. 删除单元格内容并记录 undo
     * 3. 删除行数据
     * @param doc 文档对象
     * @param sheetId 工作表ID
     * @param startRow 起始行号
     * @param rowCount 行数
     * @return CompoundEdit UndoEdit
     */
    protected static UndoEdit2 deleteRowsWithUndo(Document2 doc, int sheetId, int startRow, int rowCount) {
        // 获取正确的 sheet 对象
        Worksheet sheet = TableUtils.getSheetByID(doc, sheetId);
        ECompoundEdit cEdit = new ECompoundEdit();

        // 1. 处理公式引用修改
        if(canMerge()){
            // Formula references are adjusted while the rows still exist. The last row is startRow
            // + rowCount - 1; for example, startRow 3 and rowCount 2 cover rows 3 and 4. The range
            // spans columns 0 through 16383.
            cEdit.addEdit(TableUtils.getWorkBook(doc).adjustFTFormula(sheet, startRow, 0, startRow + rowCount - 1, 16383, false, false, true));
        }

        // 2. 删除单元格内容并记录 undo
        RangeValueEdit undo = new RangeValueEdit(sheet, new BasicRange(startRow, 0
                , startRow + rowCount - 1, 16383),
                null, true, 1);
        // The value edit is built before deleteRows, while the range still holds the old contents.
        cEdit.addEdit(undo);

        // 3. 删除行数据
        sheet.deleteRows(startRow, rowCount);

        // The compound edit is returned, not fired, so the caller must post it.
        cEdit.end();
        return cEdit;
    }

    /**
     * 把 ComposeElement 中的段落和嵌入模型展开成线性段落列表
     * 功能:
     * 1. 遍历 ComposeElement 的每个段落
     * 2. 从段落的 OtherAttr 中查出嵌入模型的索引
     * 3. 如果存在嵌入模型,递归收集模型中的段落
     * 4. 否则将段落及其子元素添加到输出列表
     *
     * @param doc 文档对象
     * @param result 输出的段落列表
     * @param m 待解析的 ComposeElement 对象
     */
    private static void collectComposeElements(Document2 doc, ArrayList<Element2> result, ComposeElement m) {
        Sheet sheet = m.getSheet();
        int startRow = m.getStartParaRow(null);
        int endRow = m.getEndParaRow(null);

        // endRow is exclusive.
        for (int i = startRow; i < endRow; i++) {
            ParagraphElement paragraphElement = (ParagraphElement) ElementUtil.getElement(sheet, i, 0);
            // 从 OtherAttr 中查找嵌入模型的索引
            int methodId = ShortTableSearch.findValue(paragraphElement.getOtherAttr(), 16048);
            // A null model means the paragraph is plain.
            FTModel model = (FTModel) doc.getAuxSheet().getCellObject(89, methodId);
            if (model != null) {
                // 如果存在嵌入模型，递归收集模型中的段落
                collectModelElements(model, doc, result);
            } else {
                // 否则作为普通段落，把段落本身和它的所有子元素加入结果
                result.add(paragraphElement);
                int childCount = ElementUtil.getChildCount(sheet, i);
                for (int j = 0; j < childCount; j++) {
                    // Column 0 holds the paragraph itself, so its children are at columns 1 to
                    // childCount. Null children are skipped.
                    Element2 child = (Element2) ElementUtil.getElement(sheet, i, j + 1);
                    if (child != null) {
                        result.add(child);
                    }
                }
            }
        }
    }

    /**
     * 在指定行的前面或后面重建一行
     * 1. 计算插入点偏移和行内容长度
     * 2. 为 undo/redo 记录原始内容
     * 3. 插入新行并复制原行单元格的属性
     * 4. 重新计算后面单元格的范围
     * @param doc 文档对象
     * @param table 表格对象
     * @param position 行位置数组
     * @param addAfter true=在行之后添加，false=在行之前添加
     */
    private static void rebuildRow(Document2 doc, Table table, int[] position, boolean addAfter) {
        // 1. 计算偏移信息
        long offset = addAfter ?
                table.getRow(position[0]).getStartOffset() :
                table.getRow(position[0]).getEndOffset();
        // length is the row's offset span. For example, start 120 and end 150 give 30.
        long length = table.getRow(position[0]).getEndOffset() -
                table.getRow(position[0]).getStartOffset();

        // 2. 获取行合并标志数组
        boolean[] rowMerge = getRowMergeFlags(table, position[0], addAfter);
        ListHandler listHandler = null;

        // List numbering is touched only when handler 5 exists.
        if (FUtilities.existHandler(5, doc)) {
            listHandler = (ListHandler)doc.getHandler(5);
        }

        try {
            doc.writeLock();

            // The context event and the undo event cover the same offset span but with opposite
            // kinds (1 and 2).
            DocumentEvent context = createRangeEvent(doc, offset, length, 1);
            DocumentEvent undo = null;
            ArrayList<Integer> listUndo = null;

            // 3. 如果启用 undo，创建 undo 对象
            if (doc.getUndoFlag()) {
                undo = createRangeEvent(doc, offset, length, 2);
                // The undo edit (0) is fired before any change, and the redo edit (1) is fired
                // after all changes. The two bracket the row rebuild.
                doc.fireUndoableEditUpdate(new TableContentEdit(table, undo, 9, 0));

                if (listHandler != null) {
                    // listUndo starts empty and is filled only in step 10.
                    listUndo = new ArrayList<>();
                    doc.fireUndoableEditUpdate(new ListDataEdit(listHandler, listUndo, false));
                }
            }

            // 4. 获取行中所有单元格的背景色
            TableRow sourceRow = table.getRow(position[0]);
            int colCount = sourceRow.getChildrenCount();
            // Background colours are taken from each cell's left cell before any cells change.
            ChartStyle[] backColors = new ChartStyle[colCount];
            for (int i = 0; i < colCount; i++) {
                TableCell sourceCell = sourceRow.getCell(i);
                backColors[i] = sourceCell.getLeftCell().getFormat().getBackColor();
            }

            // 5. 扩展受影响的单元格范围
            extendCellRanges(doc, table, position, addAfter, context, undo);

            // 6. 在行中插入新单元格
            insertRowsCopying(doc, table, position, offset, rowMerge, addAfter, backColors, context, undo);

            // 7. 重新计算后面的单元格范围
            shiftCellRangesDown(doc, table, position, addAfter);

            // 8. 记录 redo
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableContentEdit(table, context, 9, 1));
            }

            // 9. 一致化合并区域
            normalizeMergeRanges(doc, table);

            // 10. 更新 listHandler
            if (listUndo != null) {
                // Only the span from offset to offset + length is selected for list updates.
                BNUtility.getSelectListArray(doc, listUndo,
                        new long[]{1L, 0L, offset, offset + length});
            }

            // 11. 发送事件
            fireTableEvent(doc, table, context);
        } finally {
            // The lock is released even if a step throws.
            doc.writeUnlock();
        }
    }


    /**
     * 调整单元格的列宽
     * 当用户调整单元格边框时触发，用于处理复杂的列宽调整逻辑
     * - 首个单元格交给 resizeCellColumns 处理
     * - 需要时插入新列，并把单元格拆分到新列
     * - 选中状态下更新表格的总宽度
     */
    private static void resizeCellColumn(Document2 doc, Table table, TableCell cell, float x,
                                          DocumentEvent undo1, DocumentEvent undo2, float tableWidth) {
        // 处理第一列的特殊情况
        if (cell.getIndex() == 0) {
            // The first cell of a row is handled by resizeCellColumns.
            resizeCellColumns(doc, table, cell, x, undo1, undo2, tableWidth);
        } else {
            boolean isSelected = cell.isSelected();
            TableCell rightCellBase = cell.getRightCell();
            ChartStyle rightCellBack = rightCellBase.getFormat().getBackColor();
            BasicRange cellRange = cell.getRange();
            int endGridCol = cellRange.getEndColumn();
            int startGridCol = cellRange.getStartColumn();

            ChartStyle leftCellBack = cell.getFormat().getBackColor();

            int sheetID = table.getSheetID();

            Worksheet worksheet = TableUtils.getSheetByID(doc, sheetID);

            Object cellValue = cell.getCellValue();

            // The index is read from the original top-left cell, before any range change.
            int index = TableUtils.getSheetByID(doc, sheetID).getExtAttrIndex(cellRange.r0(), cellRange.c0(), 32708);

            /*
             * 选中时把单元格范围扩展到表格的最后一列，
             * 超出表格宽度时调整最后一列的宽度
             */
            if (isSelected) {
                // rightval is the width of the grid columns left of startGridCol, plus padding,
                // minus x. For example, widths 50 and 60 with startGridCol 2, padding 5 and x -30
                // give 145. Anything above the table width is added to the last column.
                float rightval = 0f;
                for (int i = 0; i < startGridCol; i++) {
                    rightval += table.getColumnWidthForGrid(i);
                }
                rightval = rightval + table.getTableAttr().getPadding() - x;
                if (rightval > table.getWidth()) {
                    int tableEndColumn = table.getEndCol();
                    if (startGridCol == tableEndColumn) {
                        table.setColumnWidthForGrid(endGridCol, table.getColumnWidthForGrid(endGridCol) - x);
                    } else {
                        table.setColumnWidthForGrid(tableEndColumn,
                                rightval - table.getWidth() + table.getColumnWidthForGrid(tableEndColumn));
                        BasicRange updated = new BasicRange(cellRange.getStartRow(), cellRange.getStartColumn(),
                                cellRange.getEndRow(), table.getEndCol());
                        if (doc.getUndoFlag()) {
                            // The old range is cloned and recorded before setRange replaces it.
                            doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell.getIndex(), cellRange.clone(), 1));
                        }
                        cell.setRange(updated);
                        cellRange = updated;
                    }
                } else {
                    BasicRange updated = new BasicRange(cellRange.getStartRow(), cellRange.getStartColumn(),
                            cellRange.getEndRow(), table.getEndCol());
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell.getIndex(), cellRange.clone(), 1));
                    }
                    cell.setRange(updated);
                    cellRange = updated;
                }
            }

            /*
             * 未选中且拉动距离不小于单元格的宽度时，不拆分单元格，
             * 只在宽度允许时按内边距和缩进重新调整
             */
            float cellx = cell.getPadding();
            // deltaX is the drag distance with its sign flipped. For example, with a padding of 10
            // and x of -10.3, deltaX is 10.3. Since 10.3 exceeds 10, the cell is not split and
            // only the padding/indent adjustment below runs. The 0.5 tolerance treats near-equal
            // values as reaching the padding.
            float deltaX = -x;
            if (!isSelected && (deltaX > cellx || Math.abs(deltaX - cellx) < 0.5f)) {
                CellFormat attr = cell.getFormat();
                float leftPadding = attr.getPadding();
                float textIndent = attr.getIndent();

                if (cellx > Math.max(2.0f, leftPadding + textIndent)) {
                    // This recursion moves the border by the padding that is not used by
                    // leftPadding and textIndent. For example, cellx 12, padding 4 and indent 2
                    // give x -6.
                    resizeCellColumn(doc, table, cell, -(cellx - leftPadding - textIndent), undo1, undo2, tableWidth);
                }
                return;
            }


            /**
             * 单元格跨越的行数
             */
            int cellCount = cellRange.getRowCount();
            int left = cellRange.getStartColumn();

            /**
             * 单元格跨越行
             */
            int beforeRow = cellRange.getStartRow();
            int afterRow = cellRange.getEndRow();

            // The attributes are copied before any range changes, so they describe the original
            // cell.
            DCellAttr originAttr = TableUtils.copyCellAttrAt(doc, sheetID, beforeRow, left);

            CellFormat leftCellAttr = cell.getFormat();

            boolean bold = leftCellAttr.isItalic();
            int align = leftCellAttr.getBorderStyle();
            boolean underLine = leftCellAttr.isUnderline();

            /*
             * 取到原单元格的内容
             * 在后面插入单元格的属性和文本使用
             */
            SheetFormula sheetFormula = getEmbeddedCellValue(worksheet, beforeRow, left);

            TableCell[] others = null;

            ChartStyle[] others_back = null;
            ChartStyle[] others_rightBack = null;

            /*
             * 如果单元格跨越行，则记录下面每一行的单元格及其颜色
             * (不包括第一行的单元格)
             */
            if (cellCount > 1) {
                // Entry i belongs to grid row beforeRow + i + 1, and the loop below reads it back
                // as row - beforeRow - 1. For example, a cell starting at row 2 and spanning 3
                // rows stores rows 3 and 4 at indexes 0 and 1.
                others = new TableCell[cellCount - 1];
                others_back = new ChartStyle[cellCount - 1];
                others_rightBack = new ChartStyle[cellCount - 1];
                for (int i = 0; i < others.length; i++) {
                    others[i] = table.getCellForGrid(beforeRow + i + 1, endGridCol);
                    others_back[i] = others[i].getFormat().getBackColor();
                    TableCell rightCell = others[i].getRightCell();
                    if (rightCell != null) {
                        others_rightBack[i] = rightCell.getFormat().getBackColor();
                    }
                }
            }

            /*
             * 求出拆分点所在的列
             */
            int right = findColumnAtX(table, cellRange, deltaX);

            /**
             * 单元格第一部分的宽度
             */
            float cellWidth = 0f;
            // cellWidth is the sum of grid columns left through right - 1.
            for (int i = left; i < right; i++) {
                cellWidth += table.getColumnWidthForGrid(i);
            }
            if (isFloatDifferentBy2(cellWidth, deltaX)) {
                // Despite its name, columns holds the table's row count and bounds both per-row
                // loops.
                int columns = table.getRowCount();

                /*
                 * 拆分点所在列原来的宽度
                 */
                float absValue = getColumnAbsWidth(doc, sheetID, right);

                // The split sizes keep the column's total width. For example, deltaX 80 and
                // cellWidth 50 give second 30; with an absolute width of 70, first is 40, and 30 +
                // 40 = 70.
                float second = deltaX - cellWidth;
                float first = absValue - second;
                // The neighbour colours are read before the column is shifted and inserted,
                // because after that getCellForGrid(row, right) may return a different cell.
                ChartStyle[] other_backs = new ChartStyle[columns];

                for (int row = 0; row < columns; row++) {
                    if (row < beforeRow || row > afterRow) {
                        TableCell elem = table.getCellForGrid(row, right);
                        if (elem != null && !elem.isSelected()) {
                            other_backs[row] = elem.getFormat().getBackColor();
                        }
                    }
                }

                /**
                 * 在该列后边插入一列
                 */
                shiftColumnCells(doc, table, right, 1, undo1, undo2);
                int iRight = right + 1;

                // The column edit is always created, but it is fired only when undo is on.
                UndoEdit2 columnUndo = insertColumn(doc, sheetID, iRight);

                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(columnUndo);
                }

                /*
                 * 设置拆分后两列的宽度，再处理每一行的单元格
                 */
                table.setColumnWidthForGrid(right, second);
                table.setColumnWidthForGrid(iRight, first);
                for (int row = 0; row < columns; row++) {
                    // Rows outside the dragged cell's span are not split. Their cell is widened by
                    // one column so it also covers the new column.
                    if (row < beforeRow || row > afterRow) {
                        TableCell elem = table.getCellForGrid(row, right);
                        if (elem == null) {
                            continue;
                        }

                        if (elem.isSelected()) {
                            continue;
                        }

                        BasicRange range = elem.getRange();
                        BasicRange range2 = new BasicRange(range.getStartRow(), range.getStartColumn()
                                , range.getEndRow(), range.getEndColumn() + 1);
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(new ElementEdit(table
                                    , elem.getParent().getIndex(), elem.getIndex(), range.clone(), 1));
                        }

                        elem.setRange(range2);
                        recordRangeUndo(doc, sheetID, range2);

                        // 设置与该单元格新的边框，参考以前的样式
                        if (other_backs[row] != null) {
                            elem.getFormat().setLeftColor(other_backs[row]);
                        }
                        continue;
                    }

                    // In the top row, the dragged cell moves to start at iRight, and rightCellBase
                    // is cut back to end at iRight - 1.
                    if (row == beforeRow) {
                        BasicRange range = cell.getRange();
                        BasicRange range1 = rightCellBase.getRange();
                        BasicRange range2 = new BasicRange(range.getStartRow(), iRight
                                , range.getEndRow(), range.getEndColumn() + 1);
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell.getIndex(), range.clone(), 1));
                        }
                        cell.setRange(range2);

                        /*
                         * 处理该行对应的左方单元格
                         */
                        undo1.setTableRange(deleteCellUndoable(table, cell, undo2));
                        recordRangeUndo(doc, sheetID, range2);
                        // The copied attributes are applied at the new top-left position of the
                        // cell.
                        setCellAttr(doc, sheetID, range2.getStartRow(), range2.getStartColumn(), originAttr);

                        // 设置该单元格的边框
                        CellFormat newAttr = cell.getFormat();
                        newAttr.setLeftColor(leftCellBack);
                        newAttr.setSpacing(cell.getWidth());
                        setCellValueObject(doc, sheetID, cell, index, cellValue);
                        newAttr.setItalic(bold);
                        newAttr.setAlign(align);
                        newAttr.setBold(underLine);
                        setCellValueWithUndo(doc, worksheet, range2.r0(), range2.c0(), sheetFormula);
                        /*
                         * 处理该行对应的右方单元格
                         */
                        range2 = new BasicRange(range1.getStartRow(), range1.getStartColumn()
                                , range1.getEndRow(), range2.getStartColumn() - 1);
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(new ElementEdit(table, rightCellBase.getParent().getIndex(), rightCellBase.getIndex(), range1.clone(), 1));
                        }
                        rightCellBase.setRange(range2);

                        undo1.setTableRange(deleteCellUndoable(table, rightCellBase, undo2));
                        recordRangeUndo(doc, sheetID, range2);

                        // 设置该单元格的边框
                        rightCellBase.getFormat().setSpacing(rightCellBase.getWidth());
                        rightCellBase.getFormat().setLeftColor(rightCellBack);
                    } else {
                        int index4 = row - beforeRow - 1;
                        TableCell elem = others[index4];
                        TableCell elem2 = elem.getRightCell();
                        BasicRange drs = elem.getRange();
                        BasicRange range2 = new BasicRange(row, iRight
                                , row, drs.getEndColumn() + 1);

                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(new ElementEdit(table, elem.getParent().getIndex(), elem.getIndex(), drs.clone(), 1));
                        }

                        elem.setRange(range2);
                        elem.getFormat().setLeftColor(others_back[index4]);

                        undo1.setTableRange(deleteCellUndoable(table, elem, undo2));
                        // A row with no right neighbour changes only its first cell;
                        // others_rightBack stays null for it.
                        if (elem2 == null) {
                            continue;
                        }

                        /*
                         * 处理该行右侧相邻的单元格
                         */
                        drs = elem2.getRange();
                        range2 = new BasicRange(drs.getStartRow(), drs.getStartColumn()
                                , drs.getEndRow(), range2.getStartColumn() - 1);


                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(new ElementEdit(table, elem2.getParent().getIndex(), elem2.getIndex(), drs.clone(), 1));
                        }

                        elem2.setRange(range2);
                        undo1.setTableRange(deleteCellUndoable(table, elem2, undo2));
                        recordRangeUndo(doc, sheetID, range2);

                        // 设置该单元格的边框
                        CellFormat newAttr4 = elem2.getFormat();
                        newAttr4.setLeftColor(others_rightBack[index4]);
                    }
                }

                // The bounds edit is fired while getEndCol() still returns the old value, so it
                // records both the old and the new end column.
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new TableBoundsEdit(table
                            , table.getEndCol(), table.getEndCol() + 1, 2));
                }

                /*
                 * 表格的右边增加一列
                 */
                table.setEndCol(table.getEndCol() + 1);

                /*
                 * 选中时更新表格的宽度
                 */
                if (isSelected) {
                    TableAttr tAttr2 = table.getTableAttr();
                    if (tAttr2.isResizable()) {
                        // A resizable table stores its right pad as a percentage of tableWidth.
                        // For example, width 300 against 600 gives 50. A tableWidth of 0 gives
                        // Infinity in float division instead of throwing.
                        tAttr2.setRightPad(table.getWidth() * 100.0f / tableWidth);
                    } else {
                        tAttr2.setRightPad(table.getWidth());
                    }

                    BasicRange range = cell.getRange();
                    // After the split, the selected cell is collapsed to its start column.
                    cell.setRange(new BasicRange(range.getStartRow(),
                            range.getStartColumn(), range.getEndRow(), range.getStartColumn()));

                }
            } else {
                BasicRange range = cell.getRange();
                int n = range.getColumnCount();
                int first = range.getStartColumn();
                int last = range.getEndColumn();

                if (isSelected) {
                    BasicRange range2 = new BasicRange(range.getStartRow(), first
                            , range.getEndRow(), table.getEndCol());
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell.getIndex(), range.clone(), 1));
                    }
                    cell.setRange(range2);


                    /*
                     * 如果单元格拆分点在单元格的第一列，
                     * 单元格无法拆分
                     */
                    if (right <= first) {
                        // The widened range set just above stays in place on this return, and its
                        // undo edit has already been fired.
                        return;
                    }
                } else if (n <= 1 || right <= first || right > last) {
                    /*
                     * 如果单元格拆分点不在单元格内，
                     * 单元格无法拆分
                     */
                    return;
                }
                /*
                 * 开始拆分单元格
                 */
                splitCellAtColumn(doc, table, cell, right, undo1, undo2);
            }
        }
    }

    /**
     * 设置行高并记录 undo
     * @param doc 文档对象
     * @param sheet 工作表
     * @param rows 行号
     * @param rowHeight 要设置的行高
     */
    protected static void setRowHeightWithUndo(Document2 doc, Worksheet sheet, int rows, float rowHeight){
        sheet.setProtectMustSave(true);
        // 获取旧的行高
        float oRowHeight = getColumnWidthInPoints(sheet, rows);

        // 如果打开了undo，先记录修改前的行高
        if (doc.getUndoFlag()) {
            // The old height is recorded before the change. The new height is stored multiplied by
            // 1000; for example, 12.5 becomes 12500 if truncateToPrecision leaves it unchanged.
            doc.fireUndoableEditUpdate(new RowHeightEdit(doc, sheet.getID(), rows, Float.valueOf(oRowHeight), 100001));
        }

        // 修改行高
        resetRangeAttrs(sheet, rows, 16263, (int) (TableUtils.truncateToPrecision(rowHeight) * 1000.0F));
        sheet.setProtectMustSave(false);
    }

    /**
     * 在指定行把单元格左侧的合并单元格拆成上下两半，
     * 并在下半部分插入新的单元格内容
     */
    private static void splitCellAtRow(Document2 doc, Table table, TableCell cell, int row, DocumentEvent undo1, DocumentEvent undo2) {
        TableCell beforeCell = cell.getLeftCell();

        BasicRange range = beforeCell.getRange();
        int beforeRow1 = range.getStartRow();
        int afterRow1 = range.getEndRow();
        int left = range.getStartColumn();
        int right = range.getEndColumn();


        // The attributes are copied before the split, so both halves start from the original
        // cell's attributes.
        DCellAttr originAttr = TableUtils.copyCellAttrAt(doc, table.getSheetID(), beforeRow1, left);

        /*
         * 设置单元格的属性
         */
        ChartStyle leftBack = beforeCell.getFormat().getBackColor();
        // The colour is cloned so that setting gridType and textType does not change leftBack,
        // which is still used for the bottom colour of the upper half.
        ChartStyle rightBack = (ChartStyle) leftBack.clone();
        rightBack.gridType = -2;
        rightBack.textType = -2;

        int sheetID = table.getSheetID();
        AttributeSet2[] indentAttr = getCellElements(doc, table,
                (ComposeElement) TableUtils.getCellElement(TableUtils.getSheetByID(doc, sheetID), beforeRow1, left));
        AttributeSet2 beforeindent = indentAttr[0];
        AttributeSet2 afterindent = indentAttr[1];

        /*
         * 把原来的单元格分成两半
         */
        if (row - range.getStartRow() >= range.getRowCount()) {
            // The row must fall inside the cell's span. For example, a span starting at 2 with 3
            // rows returns for row 5. This check comes before any range or value changes, so
            // nothing is undone.
            return;
        }

        BasicRange beforeRange = new BasicRange(beforeRow1, left, row - 1, right);
        BasicRange afterRange = new BasicRange(row, left, afterRow1, right);

        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new ElementEdit(table, beforeCell.getParent().getIndex(), beforeCell.getIndex(), beforeCell.getRange().clone(), 1));
        }
        beforeCell.setRange(beforeRange);

        // 设置合并后的属性
        setCellAttr(doc, table.getSheetID(), beforeRange.getStartRow(), beforeRange.getStartColumn(), originAttr);
        // 设置边框颜色
        beforeCell.getFormat().setBottomColor(leftBack);

        // 在原来的位置插入一个新的单元格
        long startOffset = cell.getStartOffset();
        if (doc.getUndoFlag()) {
            // The insert edit is fired before insertOffset, so it covers the one unit that the new
            // cell's value is created at.
            doc.fireUndoableEditUpdate(new CellInsertUndo(doc, startOffset, 1L, 0));
        }
        doc.insertOffset(startOffset, 1L, true);
        cell.setCellValue(createCellElementWithAttrs
                (TableUtils.getAuxSheetByID(table.getSheetID(), doc), doc, startOffset, beforeindent, afterindent));

        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex()
                    , cell.getIndex(), cell.getRange().clone(), 1));
        }

        /**
         * 设置合并的范围
         */
        cell.setRange(afterRange);

        /**
         * 表格方向为 0 且原单元格设置了文字方向时，新单元格的文字方向恢复为 0
         */
        if (table.getTableAttr().getDirection() == 0 && originAttr.hasTextDirection && originAttr.textDirection != 0) {
            // The attributes are copied again so that the copy already applied to the upper half
            // keeps its text direction. Only the lower half gets direction 0.
            originAttr = TableUtils.copyCellAttrAt(doc, table.getSheetID(), beforeRow1, left);
            originAttr.textDirection = 0;
        }

        // 设置合并后的属性
        setCellAttr(doc, table.getSheetID(), afterRange.getStartRow(), afterRange.getStartColumn(), originAttr);
        // 设置边框颜色
        cell.getFormat().setLeftColor(rightBack);
        cell.getFormat().setSpacing(cell.getWidth());


        /*
         * 记录原范围内每一行的单元格变化
         */
        if (undo1 != null) {
            // Every row of the original span is recorded, but only when undo1 is supplied.
            for (int r = beforeRow1; r <= afterRow1; r++) {
                undo1.setTableRange(deleteCellUndoable(table, table.getCellForGrid(r, left), undo2));
            }
        }
    }
    /**
     * 删除多个行范围并处理 undo/通知
     * @param doc 文档对象
     * @param table 表格对象
     * @param range 行范围数组
     */
    protected static void deleteRowRanges(Document2 doc, Table table, int[][] range) {
        /**
         * 如果开启了 undo，fire 一个删除区域 undo 事件
         */
        if (doc.getUndoFlag())
            doc.fireUndoableEditUpdate(new TableStructureEdit(table));
        // The structure edit was fired before this check, so it is recorded even when the whole
        // table is removed instead.
        if (isWholeTableRange(table, range)) {
            removeTableAt(table.getStartOffset(), doc);
            return;
        }
        int count = range.length;
        // The offsets come from the first element of the first and last entries, so the entries
        // must be in ascending row order.
        long startOffset = table.getRow(range[0][0]).getStartOffset();
        long endOffset = table.getRow(range[count - 1][0]).getEndOffset();
        /**
         * 不是表格第一行时，起始偏移前移一位
         */
        if (startOffset > table.getStartOffset())
            startOffset -= 1;
        ListHandler listHandler = null;

        /**
         * 处理列表的项目编号
         */
        if (FUtilities.existHandler(5, doc))
            listHandler = (ListHandler) doc.getHandler(5);
        ArrayList<Integer> listRemoved = null;
        long[] listDelta = null;
        if (listHandler != null) {
            // 暂时关闭列表的 undo
            boolean useStyles = listHandler.getListUndoFlag();
            // The list's own undo is turned off during remove and then restored to its previous
            // value. The list changes are recorded only through the addListUpdateEdit calls.
            listHandler.setListUndoFlag(false);
            listHandler.remove(startOffset, endOffset - startOffset);
            //恢复
            listHandler.setListUndoFlag(useStyles);
            //得到受影响的段落
            listRemoved = listHandler.getRemoveIndex();
            // updateLock is paired with updateUnlock in the finally block below.
            listHandler.updateLock();
            listDelta = new long[1];
            listDelta[0] = startOffset;
            //添加list的bn的更新的undo记录
            BNUtility.addListUpdateEdit(doc, listHandler, listDelta, listRemoved, true, true);
        }

        removeCellRevisions(doc, table, range);
        try {
            doc.writeLock();
            long length = endOffset - startOffset;
            // The event kinds here are the reverse of rebuildRow's: the context uses 2 and undo
            // uses 1. The steps below must run in order: offsets are fixed before rows are
            // removed, and lower ranges are shifted up before empty columns are dropped.
            DocumentEvent context = createRangeEvent(doc, startOffset, length, 2);
            DocumentEvent undo = null;
            //记录删除单元格中的内容
            if (doc.getUndoFlag()) {
                undo = createRangeEvent(doc, startOffset, length, 1);
                doc.fireUndoableEditUpdate(new TableContentEdit(table, undo, 9, 0));
            }
            //修正表格的offset
            shiftRowsAround(doc, table, range, context, undo);
            //删除具体的行和单元格
            removeRows(doc, table, range, context, undo);
            //重新计算下面的行和单元格坐标
            shiftRangesUp(doc, table, range[0][0], count);
            //删除空列
            removeEmptyColumns(doc, table, context, undo, true);
            if (doc.getUndoFlag())
                doc.fireUndoableEditUpdate(new TableContentEdit(table, context, 9, 1));
            // Row offsets and table width are recomputed only after every row and column removal.
            TableUtils.recalcRowOffsets(table);
            TableUtils.updateTableWidth(table, table.getWidth());
            normalizeMergeRanges(doc, table);
            //触发事件
            fireTableEvent(doc, table, context);
        } finally {
            doc.writeUnlock();
            if (listHandler != null)
                listHandler.updateUnlock();
        }
        // Bullet numbering is updated after the write lock and the list update lock are released.
        if (listRemoved != null && listHandler != null) {
            BNUtility.addListUpdateEdit(doc, listHandler, listDelta,
                    listRemoved, false, true);
            listHandler.updateBNSequence(listRemoved, false, listDelta, true);
        }
    }

    /**
     * 从 FTModel 收集所有段落/子元素(递归展开嵌入的模型)
     * @param m FTModel
     * @param doc 文档对象
     * @return ArrayList<Element2> 收集的所有段落/元素
     */
    public static ArrayList<Element2> collectModelParagraphs(FTModel m, Document2 doc) {
        // A new list is returned on every call.
        ArrayList<Element2> result = new ArrayList<>();
        collectModelElements(m, doc, result);
        return result;
    }

    /**
     * 重建指定偏移处的行 (公开包装)
     * 查找包含偏移的表格，找不到时不做任何操作
     */
    public static void rebuildRowAtOffsets(Document2 doc, long[] range, boolean b) {
        Table table = TableUtils.findTableOfRange(doc, range);
        // When no table contains the offsets, nothing is changed.
        if (table == null) return;
        // b is used both to compute the row span and as the addAfter flag. The row is read from
        // position[0].
        int[] co = computeRowSpan(table, doc, range, b, false);
        rebuildRow(doc, table, co, b);
    }

}
