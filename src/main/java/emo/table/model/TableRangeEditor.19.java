package emo.table.model;

import app.layout.IndentHelper;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import app.table.model.CellFormat;
import app.table.model.Table;
import app.table.model.TableAttr;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import emo.commonobj.DCellAttr;
import emo.commonobj.TableDefaults;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.table.model.undo.TableAttrUndo;
import emo.table.model.undo.TableOpUndo;
import emo.wp.model.WPDocument;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 表格合并范围编辑处理工具类。
 */
public class TableRangeEditor {

    private static void setRowCells(Document2 doc, Table table, CellModel[] cells) {
        Worksheet sheet;
        int count;
        int i;
        count = table.getRowCount();
        sheet = TableUtils.getSheetByID(doc, table.getSheetID());
        for (i = 0; i < count; i++) {
            // cells needs at least one entry per table row; entry i is written to row i at column
            // -1.
            sheet.setCell(i, -1, cells[i], 1);
        }
    }

    /**
     * 将表格对象中给定范围的行与列，检测是否可以进行合并，传入范围是[][]， 其中int[i][0]记录起始行，int[i][1]记录开始列,int[i][2]
     * 记录结束列。
     *
     * @param table 表格对象
     * @param region 表格中的范围，指定在各行中哪些列区域
     * @return boolean
     */
    private static boolean canMergeRegion(Table table, int[][] region) {
        TableCell begin, end, begin1;
        TableElement end1;
        int rowCount;
        int begRow, endRow, i;
        int begCol, endCol;
        BasicRange range;

        rowCount = region.length;
        // The region must leave at least one row below it, since the checks further down read the
        // rows after its last row.
        if (region[rowCount - 1][0] == table.getEndRow()) {
            return false;//区域已到表格最后一行，不允许合并
        }
        begin1 = table.getCell(region[0][0], region[0][1]);
        end1 = table.getCell(region[0][0], region[0][2]);
        if (begin1 == null || end1 == null) {
            return false;
        }
        //当首个单元格选中，则查找其他行中不选中的单元格，以其所在行确定区域两端
        if (begin1.isSelected() && rowCount > 1) {
            for (i = 1; i < rowCount; i++) {
                begin = table.getCell(region[i][0], region[i][1]);
                if (!begin.isSelected()) {
                    begin1 = begin;
                    end1 = table.getCell(region[i][0], region[i][2]);
                }
            }
        }
        range = begin1.getRange();
        begCol = range.getStartColumn();
        endCol = end1.getRange().getEndColumn();
        //当选择区域起始行的范围有公式，则不允许合并
        for (i = begCol; i <= endCol; i++) {
            end = table.getCellForGrid(region[0][0], i);
            if (end != null && end.isFormula()) {
                return false;
            }
        }
        //确定最后一行，用于验证各列是否可以合并
        begRow = region[rowCount - 1][0] + 1;
        endRow = begRow + rowCount - 1;
        // From here on rowCount holds the table's end row, not the region length.
        rowCount = table.getEndRow();
        if (endRow > rowCount) {
            endRow = rowCount;
        }
        for (; begRow <= endRow; begRow++) {
            begin1 = table.getCellForGrid(begRow, begCol);
            // 起始列上没有单元格，且该行首个单元格在起始列之后时，不允许合并
            if (begin1 == null && begCol < table.getCell(begRow, 0).getRange().getStartColumn()) {
                return false;
            }
            if (begin1 != null && !begin1.isSelected() && begin1.getRange().c0() != begCol) {
                return false;
            }
            end = table.getCellForGrid(begRow, endCol);
            if (end != null && !end.isSelected() && end.getRange().c1() != endCol) {
                return false;
            }
        }
        //验证最后一行的单元格：公式须与其左侧单元格同一结束行，其他单元格不能跨行
        for (i = begCol; i <= endCol; i++) {
            end = table.getCellForGrid(endRow, i);
            if (end != null) {
                if (end.isFormula()) {
                    if (end.getRange().getEndRow() != end.getLeftCell().getRange().getEndRow()) {
                        return false;
                    }
                } else if (end.getRange().getRowCount() > 1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 填充合并区域，从firstColumn 所在单元格起增加addCount 个单元格。
     *
     * @param doc 文档
     * @param table 表格
     * @param startRow 行
     * @param firstColumn 单元格在行中的下标
     * @param addCount 增加的单元格数
     * @param a 文档事件
     * @param e 文档事件
     */
    private static void applyCellRange(Document2 doc, Table table,
            int startRow, int firstColumn, int addCount,
            DocumentEvent a, DocumentEvent e) {

        // Builds the descriptor for insertCellsAcrossRows in field order: start row, end row, row
        // count, column count, first and last index to fill, start column. firstColumn 3 with
        // addCount 2 fills indices 3..4.
        BasicRange rg = table.getCell(startRow, firstColumn).getRange();
        int[][] rg1 = (int[][]) Array.newInstance(int.class, 1, 7);
        rg1[0][0] = rg.getStartRow();
        rg1[0][1] = rg.getEndRow();
        rg1[0][2] = rg.getRowCount();
        rg1[0][3] = rg.getColumnCount();
        rg1[0][4] = firstColumn;
        rg1[0][5] = firstColumn + addCount - 1;
        rg1[0][6] = rg.getStartColumn();
        insertCellsAcrossRows(doc, table, rg1, true, a, e);
    }

    /**
     * 对要进行合并处理的单元格数组，将其所在范围进行查找，并对满足条件的列记录其起始行，列分隔值及其元素下标值
     *
     * @param table 表格
     * @param cells 给出要编辑处理的单元格数组
     * @return 符合列合并的范围，即在同一列上的单元格范围
     */
    private static int[][] collectCellPositions(Table table, TableCell[] cells) {
        int i;
        int len;
        int ptr;
        int begRow;
        int endRow;
        int curRow, totalRow, mergedSplitIdx;
        int[][] selRange;
        TableCell cell;
        BasicRange range;

        len = cells.length;
        // cells must be non-empty and ordered by row. The array is sized for every row from the
        // first cell's start row to the last cell's end row, then trimmed to the entries actually
        // filled.
        begRow = cells[0].getRange().getStartRow();
        endRow = cells[len - 1].getRange().getEndRow();
        totalRow = endRow - begRow + 1;
        selRange = (int[][]) Array.newInstance(int.class, totalRow, 3);
        for (i = 0, ptr = 0; i < len; i++) {
            cell = cells[i];
            // Cells that are not merged add no entry.
            if (!cell.isMerged()) {
                continue;
            }
            range = cell.getRange();
            // A cell merged over several rows adds one entry per row it covers; for later rows the
            // index comes from the cell found at the merge's start column.
            if (range.getRowCount() > 1) {
                selRange[ptr][0] = range.getStartRow();
                selRange[ptr][1] = cell.getIndex();
                // The third field is always the index of the row's last cell.
                selRange[ptr][2] = table.getRow(range.getStartRow()).getChildrenCount() - 1;
                ptr++;
                mergedSplitIdx = range.getStartRow();
                endRow = range.getEndRow();
                // curRow holds a column number here.
                curRow = range.getStartColumn();
                for (begRow = mergedSplitIdx + 1; begRow <= endRow; begRow++, ptr++) {
                    selRange[ptr][0] = begRow;
                    selRange[ptr][1] = table.getCellForGrid(begRow, curRow).getIndex();
                    selRange[ptr][2] = table.getRow(begRow).getChildrenCount() - 1;
                }
            } else {
                selRange[ptr][0] = range.getStartRow();
                selRange[ptr][1] = cell.getIndex();
                selRange[ptr][2] = table.getRow(range.getStartRow()).getChildrenCount() - 1;
                ptr++;
            }
        }
        if (ptr != totalRow) {
            int[][] tmparr = (int[][]) Array.newInstance(int.class, ptr, 3);
            System.arraycopy(selRange, 0, tmparr, 0, ptr);
            selRange = tmparr;
        }
        return selRange;
    }

    /**
     * 创建一个表格对象。
     *
     * @param startOffset 位置
     * @param textView 文本视图
     * @param defaultTable 默认表格。
     * @param pageWidth 页面宽
     * @param pageHeight 页面高
     * @param margins 单元格边距
     * @return 表格
     */
    public static Table createTable(long startOffset, SimpleTextView textView, TableDefaults defaultTable,
            float pageWidth, float pageHeight, int margins) {
        Document2 doc;
        Table table;
        Worksheet sheet;
        DoorsSheet auxSheet;
        ComposeElement ele;

        doc = textView.getDocument();
        try {
            doc.writeLock();
            int rowCount = defaultTable.getRow(); //行
            int colCount = defaultTable.getColumn(); //列
            //创建对应的doors电子表格的工作表
            int sheetId = TableUtils.createSheetId(doc);

            //创建默认表格的行属性
            setRowAttr(doc, sheetId, getDefaultCellAttr(doc.getAuxSheet()));

            //设置工作表的默认格式
            sheet = TableUtils.getSheetByID(doc, sheetId);
            auxSheet = sheet.getAuxSheet();
            auxSheet.setDoorsUnit(203, 0x12, 0);
            auxSheet.setDoorsUnit(203, 0x14, 0.5f);
            auxSheet.setDoorsUnit(203, 0x15, 0);
            auxSheet.setDoorsUnit(203, 0x17, 0.5f);
            // The sync runs after the default units are written, so it picks them up.
            TableUtils.syncSheetData(sheetId, doc);

            int defCellAttr = createDefaultCellAttr(doc, sheetId, false);
            int curOffsets = 0;
            for (int i = 0; i < rowCount; i++) {
                // Each row gets colCount + 1 cells, and the extra last column is later given a
                // width of 12.
                for (int j = 0, l = colCount; j < l + 1; j++) {
                    //设置单元格属性下标
                    sheet.setAttrIndex(i, j, defCellAttr, 1);
                    //构造单元格对象
                    ele = createCellElement(TableUtils.getAuxSheetByID(sheetId, doc), doc, curOffsets + startOffset, margins);
                    TableUtils.setCellElement(sheet, i, j, ele);
                    // Each cell element is placed at the next offset after startOffset, one per
                    // cell, in row order.
                    curOffsets += 1;
                }
            }
            //设置表格的宽／高
            float rowHeight = pageHeight / rowCount;
            // Rows get an explicit height only when an even share of the page height exceeds 22;
            // otherwise each row height is set to 0.
            if (rowHeight > 22f) {
                for (int i = 0; i < rowCount; i++) {
                    //没有设置行高，要刷新一下
                    refreshRowHeight(doc, sheetId, i);
                    setRowHeight(doc, sheetId, i, rowHeight);
                }
            } else {
                for (int i = 0; i < rowCount; i++) {
                    refreshRowHeight(doc, sheetId, i);
                    setRowHeight(doc, sheetId, i, 0.0f);
                }
            }
            float colWidth = pageWidth / colCount;
            for (int i = 0; i < colCount; i++) {
                setColumnWidth(doc, sheetId, i, colWidth);
            }
            setColumnWidth(doc, sheetId, colCount, 12f);
            // createTableAt receives the last row index, not the row count.
            table = createTableAt(startOffset, null, false, doc, sheetId, rowCount - 1, colCount, false);
            TableUtils.recalcRowOffsets(table);

            table.getTableAttr().setLocked(true);
            table.getTableAttr().setDirectionFlag((byte) 3);//设置表格重新计算最小宽度
            int[] indentArray = defaultTable.getMargins();
            // Indent is applied only when the first margin value is non-zero.
            if (indentArray != null && indentArray[0] != 0) {
                IndentHelper.applyIndent(textView, indentArray, false, table);
            }
        } finally {
            // The write lock is released even when building the table throws.
            doc.writeUnlock();
        }
        return table;
    }

    /**
     * 合并区域设定好后，将给出的行范围、列范围，修改这些区域内的单元格宽或高。
     *
     * @param doc 文档
     * @param tbl 表格
     * @param a 各列设置后的范围，具体数据为：int[i][0]记录行i,
     * int[i][1]记录行i的开始列，int[i][2]记录行i的结束列
     * @param colW 调节量。若大于0.0，各行从开始列到结束列逐个调节；否则从结束列到开始列逐个调节
     * @param brdW 中间墙的宽度
     * @param b 文档事件
     * @param e 文档事件
     */
    private static void resizeCellsInRanges(Document2 doc,
            Table tbl, int[][] a, float colW, float brdW,
            DocumentEvent b, DocumentEvent e) {
        int rowSpan, i, ctr, colCtr;

        rowSpan = a.length;
        // A positive colW changes heights from the start index to the end index. Zero or negative
        // changes widths from the end index back to the start, passing brdW.
        if (colW > 0.0f) {
            for (i = 0; i < rowSpan; i++) {
                for (ctr = a[i][1]; ctr <= a[i][2]; ctr++) {
                    applyRowHeight(doc, tbl, tbl.getCell(a[i][0], ctr), colW, b, e);
                }
            }
        } else {
            for (i = 0; i < rowSpan; i++) {
                for (colCtr = a[i][2]; colCtr >= a[i][1]; colCtr--) {
                    TableCell c = tbl.getCell(a[i][0], colCtr);
                    resizeCellColumn(doc, tbl, c, colW, b, e, brdW);
                }
            }
        }
    }

    /**
     * 将src 中与beginIndex 到endIndex 行相交的合并区域，截取到该行范围并按beginIndex 偏移后设置到dest 中。
     *
     * @param src 源工作表
     * @param dest 目标工作表
     * @param table 表格
     * @param beginIndex 起始行
     * @param endIndex 结束行
     */
    private static void copyMergesInRows(Worksheet src, Worksheet dest, Table table, int beginIndex, int endIndex) {
        Vector mergeVector = (Vector) src.getMergeVector();
        Vector vector = null;
        if (mergeVector != null) {
            int toMergeLen = mergeVector.size();
            if (toMergeLen > 0) {
                vector = new Vector();
            }
            for (int i = 0; i < toMergeLen; i++) {
                BasicRange rang = (BasicRange) mergeVector.get(i);
                BasicRange newRang = null;
                // With beginIndex 5 and endIndex 8, a merge over rows 6..7 becomes rows 1..2, rows
                // 7..10 becomes 2..3, and rows 3..6 becomes 0..1; columns are kept.
                if (rang.getStartRow() >= beginIndex && rang.getEndRow() <= endIndex) {//合并区的左上角和右下角在指定的行范围内
                    newRang = new BasicRange(rang.r0() - beginIndex, rang.c0(), rang.r1() - beginIndex, rang.c1());
                } else if (rang.r0() >= beginIndex && rang.r0() <= endIndex) {//合并区的左上角(包括)在指定的行范围内
                    // A clipped merge that would be left as a single row and a single column is
                    // dropped.
                    if (endIndex > rang.r0() || rang.c1() > rang.c0()) {//截取后只剩一个单元格时跳过
                        newRang = new BasicRange(rang.r0() - beginIndex, rang.c0(), endIndex
                                - beginIndex, rang.c1());
                    } else {
                        continue;
                    }
                } else if (rang.r1() >= beginIndex && rang.r1() <= endIndex) {//合并区的左下角(包括)在指定的行范围内
                    if (rang.r1() > beginIndex || rang.c1() > rang.c0()) {
                        newRang = new BasicRange(0, rang.c0(), rang.r1() - beginIndex, rang.c1());
                    } else {
                        continue;
                    }
                } else {
                    // Merges that begin above and end below the band, or lie outside it, are not
                    // copied.
                    continue;
                }
                vector.add(newRang);
            }
        }
        // dest receives null when the source has no merge list or an empty one.
        dest.setMergeVector(vector);
    }

    /**
     * 判别单元格的宽度是否能满足要求，即各单元格的宽度不能小于2。
     *
     * @param a 各行单元格的位置，每两个值依次为一个单元格的起始和结束位置
     * @return boolean 判断是否合法
     */
    private static boolean hasValidWidths(float[][] a) {
        int rowSpan;
        int i;
        int j;
        int colSpan;

        for (rowSpan = a.length, i = 0; i < rowSpan; i++) {
            for (colSpan = a[i].length / 2, j = 0; j < colSpan; j++) {
                // Each pair is a start and an end position, and a width under 2 fails, as with 10
                // to 11.5. An odd trailing value is ignored, and an empty array passes.
                if (a[i][j * 2 + 1] - a[i][j * 2] < 2) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 列合并的扩展处理，即当合并区域的最后一列有部份行的合并范围未完全合并时，增加其未合并区的单元格。在执行此方法时，
     * 行范围是确定的，对每行而言只要其最后一个列元素的范围未到达最后一列，都会增加出相应的单元格元素。
     * 格式：{行.左(起始列)，列开始下标，列结束下标}
     *
     * @param doc 文档
     * @param tbl 表格
     * @param a 扩展的范围，备份各行扩展的范围
     * @param b 文档事件
     * @param e 文档事件
     * @return 更新后的范围
     */
    private static int[][] expandCellRegion(
            Document2 doc,
            Table tbl,
            int[][] a,
            DocumentEvent b,
            DocumentEvent e) {
        int rowSpan;
        int curRow;
        int yr;
        int xr;
        int rcnt;
        int lastCol;
        int lastIdx;
        BasicRange rg;
        TableCell sc, ec, cell;
        TableRow tr;

        rowSpan = a.length;
        curRow = a[0][0];
        // Rows from the region's first row through its last row plus its row count are extended,
        // clamped to the table's end row; region rows 2..4 give rows 2..7.
        rcnt = a[(rowSpan - 1)][0] + rowSpan;
        // yr briefly holds the end row and is reused for the start column below.
        if ((yr = tbl.getEndRow()) < rcnt) {
            rcnt = yr;
        }
        sc = tbl.getCell(a[0][0], a[0][1]);
        ec = tbl.getCell(a[0][0], a[0][2]);
        if (sc.isSelected() && rowSpan > 1) {
            for (int i = 1; i < rowSpan; i++) {
                cell = tbl.getCell(a[i][0], a[i][1]);
                if (!cell.isSelected()) {
                    sc = cell;
                    ec = tbl.getCell(a[i][0], a[i][2]);
                }
            }
        }
        yr = sc.getRange().getStartColumn();
        xr = ec.getRange().getEndColumn();
        // When the end cell is selected, the target column widens to the furthest end column among
        // every region row's end cell.
        if (ec.isSelected() && rowSpan > 1) {
            for (int i = 1; i < rowSpan; i++) {
                rg = tbl.getCell(a[i][0], a[i][2]).getRange();
                xr = Math.max(xr, rg.getEndColumn());
            }
        }
        for (int k = curRow; k <= rcnt; k++) { //进去循环填充每行的后面的单元格
            ec = tbl.getCellForGrid(k, xr); //当前该列该行的单元格元素
            // Only rows whose cell at column xr is missing or selected get new cells.
            if ((ec == null) || (ec.isSelected())) {
                tr = tbl.getRow(k);
                sc = tr.getCell(tr.getChildrenCount() - 1); //行中的最后单元格
                lastCol = sc.getRange().getEndColumn(); //单元格的列结束下标
                lastIdx = sc.getIndex(); //单元格在行中的下标
                if (xr < lastCol) {
                    continue;
                }
                // Adds cells after the row's last one up to column xr; with lastCol 3 and xr 5
                // this adds 3 cells.
                applyCellRange(doc, tbl, k, lastIdx, xr - lastCol + 1, b, e);
                // Inserting shifts cell indices, so the start and end indices of rows inside the
                // region are read again from the grid. a is changed in place and returned.
                if ((k >= curRow) && (k <= a[(rowSpan - 1)][0])) {
                    int[] tmpa = a[(k - curRow)];
                    ec = tbl.getCellForGrid(k, yr);
                    if (ec != null) {
                        tmpa[1] = ec.getIndex();
                    }
                    ec = tbl.getCellForGrid(k, xr);
                    if (ec != null) {
                        tmpa[2] = ec.getIndex();
                    }
                }
            }
        }
        return a;
    }

    /**
     * 从表格中给定的单元格中找出可套合并的单元格，并将其一起存放在各自具有行分隔符的数据中。
     *
     * @param doc 文档
     * @param table 表格
     * @param cells 单元格位置
     * @return 分组后的范围
     */
    private static int[][][] splitIntoBlocks(Document2 doc, Table table, long[] cells) {
        int[][] map;
        int i;
        int len;
        int bgRow, endRow;

        map = buildIndexTable(doc, table, cells);
        len = map.length;
        ArrayList list = new ArrayList();
        for (i = 0; i < len; i++) {
            for (bgRow = map[i][1]; bgRow <= map[i][2]; bgRow++) {
                collectMergedRows(table, i, bgRow, list, map);
            }
        }
        // Extra rows are appended to map, sorted and split into groups; with none found, map is
        // returned as the only group.
        if ((endRow = list.size()) != 0) { //合并到同一分隔段内
            ArrayList list1 = new ArrayList();
            int[][] rows;
            for (i = 0; i < endRow; i++) {
                rows = (int[][]) list.get(i);
                for (int l = 0, rl = rows.length; l < rl; l++) {
                    list1.add(rows[l]);
                }
            }
            int k = map.length;
            len = k + list1.size();
            int[][] r = (int[][]) Array.newInstance(int.class, len, 3);
            System.arraycopy(map, 0, r, 0, k);
            for (i = k; i < len; i++) {
                r[i] = (int[]) list1.get(i - k);
            }
            sortCellIndices(r);
            return splitRangeGroups(r);
        }
        return new int[][][]{map};
    }

    /**
     * 检测区域内各行起始单元格是否都为选中状态。
     *
     * @param tbl 表格
     * @param a 区域，int[i][0]记录行，int[i][1]记录起始单元格下标
     * @return 是否都为选中状态
     */
    private static boolean allCellsEmpty(Table tbl, int[][] a) {
        int i;
        int rowSpan;

        for (i = 0, rowSpan = a.length; i < rowSpan; i++) {
            // This tests the selected state, whatever the name says; an empty a returns true.
            if (!tbl.getCell(a[i][0], a[i][1]).isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 更新当前拖动过程，各单元格的宽/高。注意只针对当前有效合并区域的列（或行）进行调节。
     *
     * @param offset 总的调节量
     * @param cell 选中拖动的首个单元格
     * @param pageWid 页宽
     */
    public static void adjustColumnWidth(float offset, TableCell cell, float pageWid) {

        if (offset == 0) {
            return;
        }
        TableRow parentRow = (TableRow) cell.getParent();
        Table parent = (Table) parentRow.getParent();
        Document2 doc = parent.getDocument();

        if (offset > 0) {
            TableElement rightCell = cell.getRightCell();
            if (rightCell != null) {
                // A rightward drag that comes within 2 of the width of the right neighbour's last
                // grid column is handed to adjustCellsByDelta, along with every merged cell
                // starting at this column, instead of the plain resize below.
                if (offset >= parent.getColumnWidthForGrid(rightCell.getRange().getEndColumn()) - 2) {
                    int col = cell.getRange().getStartColumn();
                    int startRow = parent.getStartRow();
                    int endRow = parent.getEndRow();
                    int rowCount = endRow - startRow + 1;
                    TableCell[] toBeProcessedCell = new TableCell[rowCount];
                    int index = 0;
                    BasicRange range;
                    for (; startRow <= endRow; startRow++) {
                        cell = parent.getCellForGrid(startRow, col);
                        if (cell != null && cell.isMerged()) {
                            range = cell.getRange();
                            if (range.getStartColumn() == col) {
                                toBeProcessedCell[index] = cell;
                                index++;
                            }
                        }
                    }
                    // Trims the array to the merged cells actually found.
                    if (index < rowCount) {
                        TableCell[] newLeftCell = new TableCell[index];
                        System.arraycopy(toBeProcessedCell, 0, newLeftCell, 0, index);
                        toBeProcessedCell = newLeftCell;
                    }
                    adjustCellsByDelta(doc, parent, toBeProcessedCell, offset, pageWid);
                    return;
                }
            } else {
                int col = cell.getRange().getStartColumn();
                // With no right neighbour, the limit comes from the column just left of this
                // cell's start column.
                if (offset >= parent.getColumnWidthForGrid(col - 1) - 2) {
                    int startRow = parent.getStartRow();
                    int endRow = parent.getEndRow();
                    int rowCount = endRow - startRow + 1;
                    TableCell[] toBeProcessedCell = new TableCell[rowCount];
                    int index = 0;
                    BasicRange range;
                    for (; startRow <= endRow; startRow++) {
                        cell = parent.getCellForGrid(startRow, col);
                        if (cell != null && cell.isMerged()) {
                            range = cell.getRange();
                            if (range.getStartColumn() == col) {
                                toBeProcessedCell[index] = cell;
                                index++;
                            }
                        }
                    }
                    if (index < rowCount) {
                        TableCell[] newLeftCell = new TableCell[index];
                        System.arraycopy(toBeProcessedCell, 0, newLeftCell, 0, index);
                        toBeProcessedCell = newLeftCell;
                    }
                    adjustCellsByDelta(doc, parent, toBeProcessedCell, offset, pageWid);
                    return;
                }
            }
        } else {
            //线左移，得到单元格起始列的宽度，判断线是否拖过该列
            int col = cell.getRange().getStartColumn();
            float wid = parent.getColumnWidthForGrid(col);

            if (col == 0) {
                if (-offset >= wid - 2) {
                    CellFormat cf = cell.getFormat();
                    float indent = cf.getPadding() + cf.getIndent();
                    if (wid > indent) {
                        // On the first column a drag past the width clamps the offset so the
                        // column keeps its padding plus indent; width 40 with padding plus indent
                        // 10 gives an offset of -30.
                        offset = indent - wid;	//右移一段距离
                    }
                }
            } else {
                if (-offset >= wid - 2) {
                    int startRow = parent.getStartRow();
                    int endRow = parent.getEndRow();
                    int rowCount = endRow - startRow + 1;
                    TableCell[] toBeProcessedCell = new TableCell[rowCount];
                    int index = 0;
                    BasicRange range;
                    for (; startRow <= endRow; startRow++) {
                        cell = parent.getCellForGrid(startRow, col);
                        if (cell != null && cell.isMerged()) {
                            range = cell.getRange();
                            if (range.getStartColumn() == col) {
                                toBeProcessedCell[index] = cell;
                                index++;
                            }
                        }
                    }
                    if (index < rowCount) {
                        TableCell[] newLeftCell = new TableCell[index];
                        System.arraycopy(toBeProcessedCell, 0, newLeftCell, 0, index);
                        toBeProcessedCell = newLeftCell;
                    }
                    adjustCellsByDelta(doc, parent, toBeProcessedCell, offset, pageWid);
                    return;
                }
            }
        }

        TableAttr tableAttr = parent.getTableAttr();

        //设置表格重新计算最小宽度
        tableAttr.setDirectionFlag((byte) 3);

        //重新计算表格数据并调整表格结构
        parent.rejustColumnWidth(offset, parentRow.getIndex(), cell.getIndex(), false);

        float orgTblWid = tableAttr.getMinWidth();
        float newTblWid = parent.getWidth();

        if (tableAttr.isResizable()) {
            // A resizable table stores its new width as a percentage of the page width; 300 on a
            // 600 page gives 50.
            newTblWid = newTblWid * 100 / pageWid;
            tableAttr.setRightPad(newTblWid);
        } else if ((orgTblWid > 0 && newTblWid != orgTblWid) || newTblWid > pageWid) {
            tableAttr.setRightPad(newTblWid);
        }

        updateRowHeight(parent, pageWid);
        applyDeleteRevision(parent);
    }

    /**
     * 设置单元格所在行的属性。
     *
     * @param doc 文档
     * @param docSheetId 表格id
     * @param row 行数
     * @param attr 属性
     */
    public static void setRowAttribute(Document2 doc, int docSheetId, int row, DCellAttr attr) {

        DCellAttr oldAttr = null;
        // The previous attribute is copied before the change and the undo record is fired after
        // it, both only when undo is on.
        if (doc.getUndoFlag()) {
            oldAttr = getCellAttrCopy(doc, docSheetId, row);
        }
        Worksheet sheet = TableUtils.getSheetByID(doc, docSheetId);
        sheet.setRowAttrIndex(row, TableUtils.getWorkBook(doc).getLibSet().addAttr(attr), 1);
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new TableAttrUndo(doc, docSheetId, row, 0, oldAttr, 10001));
        }
    }

    /**
     * 判断两个范围是否各行相同，且待比较范围各行的开始下标与已知范围的结束下标相差不超过1。
     *
     * @param e 已知范围
     * @param a 待比较范围
     * @return 是否相接
     */
    private static boolean isSameLayout(int[][] e, int[][] a) {
        if (e.length != a.length) {
            return false;
        }
        for (int i = 0, j = e.length; i < j; i++) {
            if (e[i][0] != a[i][0]) {
                return false;
            }
            // A row of a may start one before, at, or one after the end index of the same row in
            // e; start 3 matches end 2, 3 or 4.
            if (Math.abs(a[i][1] - e[i][2]) > 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 更新合并区域，主要是更新合并对象中的对应行列中单元格范围。
     *
     * @param table 表格
     * @param cells 拆分的各单元格
     */
    public static void updateRanges(Table table, long[] cells) {
        Document2 doc = table.getDocument();
        markSheetsModified(doc);

        if (doc.getUndoFlag()) {
            // Undo is recorded before any range is changed.
            doc.fireUndoableEditUpdate(new TableOpUndo(table, cells, 10));
        }
        int len = cells.length;

        long startOffset = cells[0];
        long endOffset = cells[len - 1];

        int i, j, rowIndex, firstCell, endIndex;
        long startPos, endPos, endCell;
        TableRow row;
        TableElement selFirstElem, selEndElem;
        WPDocument api = (WPDocument) doc;
        DocumentEvent de = api.createSpecialEvent(doc, startOffset, endOffset - startOffset,
                2097152, 0);

        // A zero-length event gets offset 1.
        if (de.getLength() < 1L) {
            de.setOffset(1L);
        }

        // cells holds start and end offsets in pairs. len becomes the pair count, and an odd last
        // offset is ignored.
        for (i = 0, len >>= 1; i < len; i++) {
            rowIndex = i << 1;
            startPos = cells[rowIndex];
            endPos = cells[(rowIndex + 1)];
            // End offsets are exclusive, so the last cell is looked up at endPos - 1; the pair
            // (10, 13) takes its first cell at 10 and its last at 12. An empty pair uses its start
            // for both.
            if (endPos == startPos) {
                endCell = startPos;
            } else {
                endCell = (endPos - 1L);
            }
            row = table.getRow(startPos, doc);
            selFirstElem = table.getCell(startPos, doc);
            selEndElem = table.getCell(endCell, doc);
            firstCell = selFirstElem.getIndex();
            endIndex = selEndElem.getIndex();
            TableCell[] cs = new TableCell[endIndex - firstCell + 1];
            for (j = firstCell; j <= endIndex; j++) { //填充表格元素对象列表
                cs[j - firstCell] = row.getCell(j);
            }
            de.setTableRange(new AwManager(table, row, cs, 64));
        }
        // One change event is fired for all pairs, after every range is attached.
        api.fireChangedUpdate(de);
    }
}
