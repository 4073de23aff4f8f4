package emo.table.model;

import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.Worksheet;
import emo.table.model.undo.TableAttrUndo;
import emo.table.model.undo.TableOpUndo;
import emo.wp.model.WPDocument;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import app.table.model.Table;
import app.table.model.TableAttr;
import emo.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;

/**
 * Static helpers for editing table ranges: column and row sizing, row attributes, and undo records
 * with change events for cell ranges given as offsets.
 */
public class TableRangeEditor {

    private static int createCellAttr(Document2 doc, Table table, Worksheet worksheet, int i, int j) {
        // Each side's border type, color and width are read from the table's border style object,
        // using the field pairs fixed below.
        ChartStyle borderAttr = table.getTableAttr().getBorderColor();
        // Starts from a copy of the worksheet cell at i, j, so attributes not set below come from
        // that copy.
        DCellAttr cattr = TableUtils.copyCellAttr(worksheet, i, j);
        //垂直对齐
        cattr.hasVerAlign = true;
        cattr.verAlign = 0;
        //水平对齐
        cattr.hasHorAlign = true;
        cattr.horAlign = 0;
        //自动换行
        cattr.setWrap = true;
        cattr.isWrap = true;
        //缩小字体
        cattr.setFit = true;
        cattr.isFit = false;
        //左边框
        cattr.hasLeftB = true;
        cattr.lbType = borderAttr.fillType;
        cattr.lbColor = borderAttr.shadowColor;
        cattr.lbWidth = borderAttr.shadowWidth;
        //右边框
        cattr.hasRightB = true;
        cattr.rbType = borderAttr.shadowType;
        cattr.rbColor = borderAttr.textColor;
        cattr.rbWidth = borderAttr.textWidth;
        //上边框
        cattr.hasTopB = true;
        cattr.tbType = borderAttr.mode;
        cattr.tbColor = borderAttr.lineColor;
        cattr.tbWidth = borderAttr.lineWidth;
        //下边框
        cattr.hasBottomB = true;
        cattr.bbType = borderAttr.lineType;
        cattr.bbColor = borderAttr.fillColor;
        cattr.bbWidth = borderAttr.fillWidth;
        //文字方向
        cattr.hasTextDirection = true;
        cattr.textDirection = 0;
        //左边距
        cattr.hasLeftIndent = true;
        // Margins are stored times 1000 and cast to int, dropping any fraction. Left and right get
        // 7.2, top and bottom 0.
        cattr.leftIndent = (int) (TableUtils.truncateToPrecision(7.2F) * 1000.0F);
        //右边距
        cattr.hasRightIndent = true;
        cattr.rightIndent = (int) (TableUtils.truncateToPrecision(7.2F) * 1000.0F);
        //上边距
        cattr.hasTopIndent = true;
        cattr.topIndent = (int) (TableUtils.truncateToPrecision(0.0F) * 1000.0F);
        //下边距
        cattr.hasBottomIndent = true;
        cattr.bottomIndent = (int) (TableUtils.truncateToPrecision(0.0F) * 1000.0F);
        // Returns what the library set's addCellAttr gives for the new attribute.
        return TableUtils.getWorkBook(doc).getLibSet().addCellAttr(cattr);
    }

    /**
     * @return boolean
     * @Description: 判断当前range中的所有单元格是否都没有边框
     * @param: objTable
     * @param:ranges
     */
    private static boolean isBlankRange(Table objTable, int[][] ranges) {
        // Only the row and column span of ranges[0] are examined, ends inclusive, so ranges must
        // be non-empty. Unmerged cells are skipped whatever their border.
        TableRow objRow = objTable.getRow(ranges[0][0]);
        int startcolumn = ranges[0][1];
        int endcolumn = ranges[0][2];
        for(int colindex = startcolumn; colindex <= endcolumn; colindex++){
            TableCell objCell = objRow.getCell(colindex);
            if(objCell.isMerged()){
                if(objCell.getFormat().getBorderWidth() > 0){
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 校正列的宽度
     *
     * @param deltaValue 移动的数值
     * @param referCell  参考表格单元格
     * @param pagewidth  viewer的版面宽度
     * @param isDelta    是否只移动
     */
    public static void resizeColumn(float deltaValue, TableCell referCell, float pagewidth, boolean isDelta) {

        // A zero delta changes nothing. Every early return below skips the pad, layout and
        // revision steps at the end.
        if (deltaValue == 0) {
            return;
        }
        TableRow row = (TableRow) referCell.getParent();
        Table table = (Table) row.getParent();
        Document2 doc = table.getDocument();
        if (deltaValue > 0) {
            TableCell rightcell = referCell.getRightCell();
            if (rightcell != null) {
                // Dragging right by at least the right neighbour's column width less 2 would
                // collapse that column. The merged cells starting in this column are then moved or
                // adjusted as a group instead of resizing the grid.
                if (deltaValue >= table.getColumnWidthForGrid(rightcell.getRange().getEndColumn()) - 2) {
                    int columnIndex = referCell.getRange().getStartColumn();
                    int startrow = table.getStartRow();
                    int endrow = table.getEndRow();
                    // The array is sized for one cell per grid row, then trimmed to the merged
                    // cells actually found that start in columnIndex.
                    TableCell[] cells = new TableCell[endrow - startrow + 1];
                    int count = 0;
                    while (startrow <= endrow) {
                        TableCell cell = table.getCellForGrid(startrow, columnIndex);
                        if (cell != null) {
                            if (cell.isMerged()) {
                                if (cell.getRange().getStartColumn() == columnIndex) {
                                    cells[count] = cell;
                                    count++;
                                }
                            }
                        }
                        startrow++;
                    }
                    if (count < cells.length) {
                        TableCell[] tmpcells = new TableCell[count];
                        System.arraycopy(cells, 0, tmpcells, 0, count);
                        cells = tmpcells;
                    }
                    if (isDelta) {
                        moveCellsByOffset(doc, table, cells, deltaValue, pagewidth);
                    } else {
                        adjustCellsByDelta(doc, table, cells, deltaValue, pagewidth);
                    }
                    return;
                }
            } else {
                // With no right neighbour the limit is the previous column's width. In column 0
                // that width is 0, and the columnIndex > 0 test keeps this path off.
                int columnIndex = referCell.getRange().getStartColumn();
                float columnWidth = columnIndex > 0 ? table.getColumnWidthForGrid(columnIndex - 1) : 0;
                if (columnIndex > 0 && deltaValue >= columnWidth - 2) {
                    int startrow = table.getStartRow();
                    int endrow = table.getEndRow();
                    TableCell[] cells = new TableCell[endrow - startrow + 1];
                    int count = 0;
                    while (startrow <= endrow) {
                        TableCell cell = table.getCellForGrid(startrow, columnIndex);
                        if (cell != null) {
                            if (cell.isMerged()) {
                                if (cell.getRange().getStartColumn() == columnIndex) {
                                    cells[count] = cell;
                                    count++;
                                }
                            }
                        }
                        startrow++;
                    }
                    if (count < cells.length) {
                        TableCell[] tmpcells = new TableCell[count];
                        System.arraycopy(cells, 0, tmpcells, 0, count);
                        cells = tmpcells;
                    }
                    if (isDelta) {
                        moveCellsByOffset(doc, table, cells, deltaValue, pagewidth);
                    } else {
                        adjustCellsByDelta(doc, table, cells, deltaValue, pagewidth);
                    }
                    return;
                }
            }
        } else {
            //拖动自身单元格左边界
            int columnIndex = referCell.getRange().getStartColumn();
            // Dragging left by at least this column's width less 2 would collapse it, so the same
            // group move is used.
            if (-deltaValue >= table.getColumnWidthForGrid(columnIndex) - 2) {
                int startrow = table.getStartRow();
                int endrow = table.getEndRow();
                TableCell[] cells = new TableCell[endrow - startrow + 1];
                int count = 0;
                while (startrow <= endrow) {
                    TableCell cell = table.getCellForGrid(startrow, columnIndex);
                    if (cell != null) {
                        if (cell.isMerged()) {
                            if (cell.getRange().getStartColumn() == columnIndex) {
                                cells[count] = cell;
                                count++;
                            }
                        }
                    }
                    startrow++;
                }
                if (count < cells.length) {
                    TableCell[] tmpcells = new TableCell[count];
                    System.arraycopy(cells, 0, tmpcells, 0, count);
                    cells = tmpcells;
                }
                if (isDelta) {
                    moveCellsByOffset(doc, table, cells, deltaValue, pagewidth);
                } else {
                    adjustCellsByDelta(doc, table, cells, deltaValue, pagewidth);
                }
                return;
            }
        }
        TableAttr attr = table.getTableAttr();
        attr.setDirectionFlag((byte) 3);
        table.rejustColumnWidth(deltaValue, row.getIndex(), referCell.getIndex(), isDelta);

        float pad = attr.getMinWidth();
        float tablewidth = table.getWidth();
        // Resizable tables keep the right pad as a percentage of pagewidth: a 300 wide table on a
        // 600 wide page gives 50. pagewidth must be nonzero, since float division by zero yields
        // infinity instead of throwing.
        if (attr.isResizable()) {
            float cellsWidth = tablewidth * 100 / pagewidth;
            attr.setRightPad(cellsWidth);
        } else {
            // Fixed tables take the absolute width as the pad only when a minimum width is set and
            // differs from it, or when the table is wider than the page.
            if ((pad > 0 && tablewidth != pad) || tablewidth > pagewidth) {
                attr.setRightPad(tablewidth);
            }
        }
        updateTableLayout(table, pagewidth);
        applyDeleteRevision(table);
    }


    /**
     * 设置表格行的属性
     *
     * @param worksheet
     * @param vRow
     * @param type
     * @param value
     */
    public static void setRowHeightAttr(Worksheet worksheet, int vRow, int type, int value) {
        TableUtils.setCellExtAttr(worksheet, vRow, -1, type, value);
    }

    /**
     * 如果合并，是为行优先合并，如按当前合并，这不规整的
     *
     * @param
     * @return boolean
     */
    private static boolean isUniformBlock(Table table, int startRow, int startColumn, int endRow, int endColumn) {
        // The top row's cells at startColumn and endColumn must exist. Every later row needs cells
        // at both edge columns: the left one starting where the top-left does, the right one
        // ending where the top-right does, and both ending on the same row. A missing cell fails
        // the check.
        BasicRange LeftTopRange = table.getCellForGrid(startRow, startColumn).getRange();
        BasicRange rightRange = table.getCellForGrid(startRow, endColumn).getRange();
        startRow++;
        while (startRow <= endRow) {
            TableElement cell = table.getCellForGrid(startRow, startColumn);
            if (cell == null) {
                return false;
            }
            BasicRange tcr = cell.getRange();
            cell = table.getCellForGrid(startRow, endColumn);
            if (cell == null) {
                return false;
            }
            BasicRange tmpRange = cell.getRange();
            if (LeftTopRange.getStartColumn() != tcr.getStartColumn() || LeftTopRange.getStartRow() != rightRange.getStartRow()
                    || rightRange.getEndColumn() != tmpRange.getEndColumn() || tcr.getEndRow() != tmpRange.getEndRow()) {
                return false;
            }
            startRow++;
        }
        return true;
    }

    /**
     * 按偏移量对逐行收集选中单元格，记录撤销并发出表格变更事件
     *
     * @param table
     * @param offsets
     */
    public static void removeCellBorders(Table table, long[] offsets) {
        Document2 doc = table.getDocument();
        markSheetsModified(doc);
        boolean isSupport = doc.getUndoFlag();
        // The undo edit is recorded before the event is built, and only when the document has undo
        // turned on.
        if (isSupport) {
            doc.fireUndoableEditUpdate(new TableOpUndo(table, offsets, 0));
        }
        int listlen = offsets.length;
        // offsets must hold at least one value. The event spans from the first start to the last
        // end, and it is fired once after every row range has been added.
        long start = offsets[0];
        long end = offsets[listlen - 1];
        long offset = start;
        WPDocument wpDoc = (WPDocument) doc;
        DocumentEvent event = wpDoc.createSpecialEvent(doc, offset, end - offset,
                2097152, 0);
        if (event.getLength() < 1) {
            event.setOffset(1);
        }
        // offsets holds start/end pairs, one pair per row segment. An odd trailing value is left
        // out of the pairs but still sets the event end above.
        listlen /= 2;
        for (int i = 0; i < listlen; i++) {
            start = offsets[i << 1];
            end = offsets[(i << 1) + 1];
            // The end offset is exclusive, so it is stepped back one to land inside the last cell.
            // An empty pair keeps start, so both ends name the same cell.
            if (end == start) {
                end = start;
            } else {
                end--;
            }
            TableRow row = table.getRow(start, doc);
            TableElement startCell = table.getCell(start, doc);
            TableElement endCell = table.getCell(end, doc);
            int startIndex = startCell.getIndex();
            int endIndex = endCell.getIndex();
            // A pair whose end cell comes before its start cell adds no range to the event.
            if (endIndex < startIndex) {
                continue;
            }
            TableCell[] cells = new TableCell[endIndex - startIndex + 1];
            for (int j = startIndex; j <= endIndex; j++) {
                cells[j - startIndex] = row.getCell(j);
            }
            event.setTableRange(new TableChangeEvent(table, row, cells, 16));
        }
        wpDoc.fireChangedUpdate(event);
    }

    protected static DCellAttr getCellAttr(Document2 doc, int sheetid, int vrow) {
        Worksheet noteSheet = TableUtils.getSheetByID(doc, sheetid);
        // The attribute is looked up by the row's attribute index in the sheet with this id.
        return TableUtils.getWorkBook(doc).getLibSet().getCellAttr(noteSheet.getRowAttrIndex(vrow));
    }


    // 每行记录该列是否不是单元格的起始列
    private static boolean[][] getColumnFlags(Table table, int[] columns, boolean isstart) {
        // When isstart is false, the column just right of columns[0] is checked. Flags are indexed
        // by grid row, so rows from getStartRow to getEndRow must lie within getRowCount. An empty
        // grid slot counts as not a start column, and the second flag is always false.
        int columnIndex = isstart ? columns[0] : columns[0] + 1;
        int startrow = table.getStartRow();
        int endrow = table.getEndRow();
        boolean[][] flags = new boolean[table.getRowCount()][2];
        while (startrow <= endrow) {
            TableElement cell = table.getCellForGrid(startrow, columnIndex);
            if (cell == null) {
                flags[startrow][0] = true;
                flags[startrow][1] = false;
            } else {
                flags[startrow][0] = cell.getRange().getStartColumn() != columnIndex;
                flags[startrow][1] = false;
            }
            startrow++;
        }
        return flags;
    }

    public static void updateRowHeight(float height, TableRow row) {
        // Heights of zero or less are ignored.
        if (height > 0) {
            Table table = (Table) row.getParent();
            table.setRowHeightForGrid(row.getIndex(), height);
            applyDeleteRevision(table);
        }
    }

    public static void setRowAttrs(Worksheet worksheet, int vRow, int type, int value, int value2) {
        TableUtils.setCellExtAttrFull(worksheet, vRow, -1, type, value, value2);
    }


    /**
     * 判断是否可以调整指定单元格的边界线
     *
     * @param activeTable
     * @param cell
     * @param value
     * @return
     */
    private static boolean canResizeCell(Table activeTable, TableCell cell, float value) {

        // A zero move cannot resize, and formula cells on either side block it.
        if (value == 0) {
            return false;
        }
        if (cell.isFormula()) { //选区包含公式
            return false;
        }
        BasicRange cellRange = cell.getRange();
        int startRowIndex = cellRange.getStartRow();
        int endrow = cellRange.getEndRow();
        int column = cellRange.getStartColumn();

        TableCell rightcell = cell.getRightCell();
        //当相邻的前后列垂直方向单元格不齐整时不支持拖动调整
        if (rightcell != null) {
            if (rightcell.isFormula()) { //选区包含公式
                return false;
            }
            // The right neighbour may not reach below this cell's last row. The same holds for the
            // left cell of the previous column's grid slot at that row.
            int rightRowIndex = rightcell.getRange().getEndRow();
            if (rightRowIndex > endrow) {
                return false;
            }
            int col = column - 1;
            TableCell curcell;
            curcell = activeTable.getCellForGrid(endrow, col);
            if (curcell == null) {
                return false;
            }
            if (curcell.getLeftCell().getRange().getEndRow() > endrow) {
                return false;
            }
            // A positive move also needs every previous-column cell in this cell's rows to have at
            // least that much padding.
            if (value > 0) {
                while (startRowIndex <= endrow) {
                    curcell = activeTable.getCellForGrid(startRowIndex, col);
                    if (curcell != null && curcell.getPadding() < value) {
                        return false;
                    }
                    startRowIndex++;
                }
            }
        } else {
            // Without a right neighbour, each further row the cell spans must also have no right
            // cell in this column.
            startRowIndex++;
            while (startRowIndex <= endrow) {
                if (activeTable.getCellForGrid(startRowIndex, column).getRightCell() != null) {
                    return false;
                }
                startRowIndex++;
            }
        }
        return true;
    }

    /**
     * 按偏移量对逐行收集选中单元格，记录撤销并发出表格变更事件
     *
     * @param table
     * @param offsets
     */
    public static void removeCellFlags(Table table, long[] offsets) {
        Document2 doc = table.getDocument();
        markSheetsModified(doc);
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new TableOpUndo(table, offsets, 1));
        }
        int listlen = offsets.length;
        long start = offsets[0];
        long end = offsets[listlen - 1];
        long offset = start;
        WPDocument wpDoc = (WPDocument) doc;
        DocumentEvent event = wpDoc.createSpecialEvent(doc, offset, end - offset,
                2097152, 0);
        if (event.getLength() < 1) {
            event.setOffset(1);
        }
        listlen /= 2;
        for (int i = 0; i < listlen; i++) {
            start = offsets[i << 1];
            end = offsets[(i << 1) + 1];
            if (end == start) {
                end = start;
            } else {
                end--;
            }
            TableRow row = table.getRow(start, doc);
            TableElement startCell = table.getCell(start, doc);
            TableElement endCell = table.getCell(end, doc);
            int startIndex = startCell.getIndex();
            int endIndex = endCell.getIndex();
            TableCell[] cells = new TableCell[endIndex - startIndex + 1];
            for (int j = startIndex; j <= endIndex; j++) {
                cells[j - startIndex] = row.getCell(j);
            }
            event.setTableRange(new TableChangeEvent(table, row, cells, 8));
        }
        wpDoc.fireChangedUpdate(event);
    }

    public static DCellAttr getCellAttrCopy(Document2 doc, int sheetid, int vrow) {
        DCellAttr tac = getCellAttr(doc, sheetid, vrow);
        if (tac != null) {
            // A clone is returned so callers can change it without altering the instance
            // getCellAttr returned.
            return (DCellAttr) tac.clone();
        } else {
            return null;
        }
    }

    /**
     * Flags follow the row's child indices. With isall, every formula cell is flagged. Otherwise,
     * formula cells whose end row differs from their left cell's are flagged, as are other cells
     * spanning more than one row.
     */
    private static boolean[] getRowMergeFlags(Table table, int rowIndex, boolean isall) {
        TableRow row = table.getRow(rowIndex);
        int count = row.getChildrenCount();
        boolean[] flags = new boolean[count];
        for (int i = 0; i < count; i++) {
            TableCell cell = row.getCell(i);
            if (isall) {
                if (cell.isFormula()) {
                    flags[i] = true;
                }
            } else {
                if (cell.isFormula()) {
                    TableElement left = cell.getLeftCell();
                    if (cell.getRange().getEndRow() != left.getRange().getEndRow()) {
                        flags[i] = true;
                    }
                } else if (cell.getRange().getRowCount() > 1) {
                    flags[i] = true;
                }
            }
        }
        return flags;
    }

    // 从给定偏移起依次重设各单元格的起始偏移
    private static void resetCellOffsets(Table table, long offset) {
        int cellIndex;
        int rowIndex = 0;
        int rowCount = table.getRowCount();
        TableElement cell;
        // Cells are visited row by row, left to right. Each starts at the running offset, which
        // then advances by that cell's span.
        while (rowIndex < rowCount) {
            TableRow row = table.getRow(rowIndex);
            int count = row.getChildrenCount();
            cellIndex = 0;
            while (cellIndex < count) {
                cell = row.getCell(cellIndex);
                ((TableCellElement) cell).setStartOffset(offset);
                offset += cell.getEndOffset() - cell.getStartOffset();
                cellIndex++;
            }
            rowIndex++;
        }
    }

    public static void setRowHeight(Document2 doc, int sheetid, int vRow, float rowHeight) {
        // The undo edit holds the old height. It is recorded only when undo is on and the height
        // really changes, and it is fired before the new value is written.
        if (doc.getUndoFlag()) {
            float orgHeight = getRowHeight(doc, sheetid, vRow);
            if (orgHeight != rowHeight) {
                doc.fireUndoableEditUpdate(new TableAttrUndo(doc, sheetid, vRow, orgHeight, 100000));
            }
        }
        Worksheet noteSheet = TableUtils.getSheetByID(doc, sheetid);
        // Row height is stored in thousandths under attribute 16260, and the int cast drops any
        // fraction. If truncateToPrecision keeps 15.5, it is stored as 15500.
        setRowHeightAttr(noteSheet, vRow, 16260, (int) (TableUtils.truncateToPrecision(rowHeight) * 1000));
    }

    /**
     * 判断是否可以调整键入的单元格数组前或后的边界线
     *
     * @param activeTable
     * @param cells
     * @param value
     * @return
     */
    private static boolean canResizeCells(Table activeTable, TableCell[] cells, float value) {

        int count = cells.length;
        if (count == 1) {
            return canResizeCell(activeTable, cells[0], value);
        }
        // cells must be non-empty. One cell uses the single-cell check; several must all start in
        // the same column.
        int columnIndex = cells[0].getRange().getStartColumn();
        for (int i = 0; i < count; i++) {
            if (cells[i].getRange().getStartColumn() != columnIndex) {
                return false;
            }
        }
        if (cells[0].isFormula()) { //选区包含公式
            return false;
        }
        TableCell tcell = cells[0].getRightCell();
        if (tcell != null) {
            if (tcell.isFormula()) { //选区包含公式
                return false;
            }
        } else {
            // With no right neighbour, the rows below the first one spanned by the first cell must
            // have no grid cell in the previous column.
            BasicRange cr = cells[0].getRange();
            int startcr = cr.getStartRow();
            int endcr = cr.getEndRow();
            columnIndex = cr.getStartColumn();
            startcr++;
            while (startcr <= endcr) {
                if (activeTable.getCellForGrid(startcr, columnIndex - 1) != null) {
                    return false;
                }
                startcr++;
            }
        }

        // The last cell, or its left cell if it is a formula, must have a grid cell at its end
        // row. That cell's right neighbour's left cell must end on the same row.
        tcell = cells[count - 1];
        if (tcell.isFormula()) {
            tcell = tcell.getLeftCell();
        }
        BasicRange cr = tcell.getRange();
        TableCell lastCell = tcell;
        tcell = activeTable.getCellForGrid(cr.getEndRow(), cr.getStartColumn());
        if (tcell == null) {
            return false;
        }
        tcell = tcell.getRightCell();
        //当相邻的前后列垂直方向单元格不齐整时不支持拖动调整
        if (tcell != null) {
            tcell = tcell.getLeftCell();
            if (lastCell.getRange().getEndRow() != tcell.getRange().getEndRow()) {
                return false;
            }
        } else {
            int startcr = cr.getStartRow();
            int endcr = cr.getEndRow();
            columnIndex = cr.getStartColumn();
            startcr++;
            while (startcr <= endcr) {
                if (activeTable.getCellForGrid(startcr, columnIndex - 1) != null) {
                    return false;
                }
                startcr++;
            }
        }
        return true;
    }

    /**
     * 按偏移量对逐行收集选中单元格，记录撤销并发出表格变更事件
     *
     * @param table
     * @param offsets
     */
    public static void removeCellLines(Table table, long[] offsets) {
        Document2 doc = table.getDocument();
        markSheetsModified(doc);
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new TableOpUndo(table, offsets, 12));
        }
        int listlen = offsets.length;
        long start = offsets[0];
        long end = offsets[listlen - 1];
        long offset = start;
        WPDocument wpDoc = (WPDocument) doc;
        DocumentEvent event = wpDoc.createSpecialEvent(doc, offset, end - offset,
                2097152, 0);
        if (event.getLength() < 1) {
            event.setOffset(1);
        }
        // offsets 中每两个值为一对起止偏移
        listlen /= 2;
        for (int i = 0; i < listlen; i++) {
            start = offsets[i << 1];
            end = offsets[(i << 1) + 1];
            if (end == start) {
                end = start;
            } else {
                end--;
            }
            TableRow row = table.getRow(start, doc);
            TableElement startCell = table.getCell(start, doc);
            TableElement endCell = table.getCell(end, doc);
            int startIndex = startCell.getIndex();
            int endIndex = endCell.getIndex();
            TableCell[] cells = new TableCell[endIndex - startIndex + 1];
            for (int j = startIndex; j <= endIndex; j++) {
                cells[j - startIndex] = row.getCell(j);
            }
            event.setTableRange(new TableChangeEvent(table, row, cells, 128));
        }
        wpDoc.fireChangedUpdate(event);
    }

    private static int[] getColumnRange(Document2 doc, Table table, long[] offsets) {
        int[] columns = new int[2];
        // With empty offsets the result is {Integer.MAX_VALUE, Integer.MIN_VALUE}. Offsets are
        // read in start/end pairs, so the length must be even.
        int minCol = Integer.MAX_VALUE;
        int maxCol = Integer.MIN_VALUE;
        for (int i = 0; i < offsets.length; i += 2) {
            TableCell tc = table.getCell(offsets[i], doc);
            int column = tc.getRange().getStartColumn();
            if (column < minCol) {
                minCol = column;
            }
            // The end offset is exclusive, so the cell at end - 1 gives the last column. A
            // selected one is replaced by its right cell.
            if (offsets[i + 1] > tc.getEndOffset()) {
                tc = table.getCell(offsets[i + 1] - 1, doc);
                if (tc.isSelected()) {
                    tc = tc.getRightCell();
                }
            }
            column = tc.getRange().getEndColumn();
            if (column > maxCol) {
                maxCol = column;
            }
        }
        columns[0] = minCol;
        columns[1] = maxCol;
        return columns;
    }

    private static boolean hasBelowCells(Table table, int[][] ranges) {
        // Only the last range is used: its row and the cell index within that row. Empty grid
        // slots below are ignored and only an unselected cell counts, so the last row always gives
        // false.
        int index = ranges.length - 1;
        int rowIndex = ranges[index][0] + 1;
        TableElement tc = table.getCell(ranges[index][0], ranges[index][1]);
        int endRow = table.getEndRow();
        int column = tc.getRange().getStartColumn();
        while (rowIndex <= endRow) {
            TableCell gridCell = table.getCellForGrid(rowIndex, column);
            if (gridCell != null && !gridCell.isSelected()) {
                return true;
            }
            rowIndex++;
        }
        return false;
    }

    /**
     * 当占比调整后，设置表格各列宽度及各行高度
     *
     * @param table
     */
    public static void scaleTable(float wrate, float hrate, float[] columnwidths, float[] rowhs, Table table, float pagewidth) {

        // The direction flag is set even when both rates are 1 and nothing else changes.
        table.getTableAttr().setDirectionFlag((byte) 3);
        int count = columnwidths.length;
        float wd;
        for (int i = 0; i < count; i++) {
            wd = columnwidths[i];
        }
        if (wrate == 1.0f && hrate == 1.0f) {
            return;
        }
        // Widths scale from the current grid widths, e.g. 40 at wrate 1.5 becomes 60, and
        // columnwidths only gives the count. Heights come from rowhs times hrate, so rowhs must
        // hold the base heights.
        for (int i = 0; i < count; i++) {
            table.setColumnWidthForGrid(i, table.getColumnWidthForGrid(i) * wrate);
        }
        count = rowhs.length;
        for (int i = 0; i < count; i++) {
            table.setRowHeightForGrid(i, rowhs[i] * hrate);
        }
        updateTableLayout(table, pagewidth);
        TableUtils.updateTableWidth(table, pagewidth);
        applyDeleteRevision(table);
    }

    protected static void setRowHeightForId(Document2 doc, Worksheet worksheet, int vRow, float rowHeight) {
        if (doc.getUndoFlag()) {
            // Works like setRowHeight but takes the sheet directly; its id is read only for the
            // undo record.
            int sheetid = worksheet.getID();
            float orgHeight = getRowHeight(doc, sheetid, vRow);
            if (orgHeight != rowHeight) {
                doc.fireUndoableEditUpdate(new TableAttrUndo(doc, sheetid, vRow, orgHeight, 100000));
            }
        }
        setRowHeightAttr(worksheet, vRow, 16260, (int) (TableUtils.truncateToPrecision(rowHeight) * 1000));
    }

}
