package emo.table.model;

import app.table.model.CellFormat;
import app.table.model.Table;
import app.table.model.TableAttr;
import emo.table.model.TableCell;
import app.table.model.TableElement;
import emo.table.model.TableRow;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;

import com.android.java.awt.Color;
import emo.commonkit.ClassFactory;
import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.table.model.undo.CellInsertUndo;
import emo.table.model.undo.ParaAlignUndo;
import emo.table.model.undo.ParagraphAttrUndo;
import emo.table.model.undo.TableAttrUndo;
import emo.table.model.undo.TableOpUndo;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.WPDocument;
import java.util.ArrayList;

/**
 * 表格模型的静态操作工具，包括单元格格式、修订、表格布局重置及 FT 工作表复制等。
 * 涉及文档修改的操作会记录撤销并触发文档事件以通知视图刷新。
 *
 * @see Table
 */
public class TableRangeEditor {

    /**
     * Get the clone of the special object from the existing sheet.
     * @param sheet1 source sheet
     * @param sheet2 target sheet
     * @param obj clone object to get
     *
     * @return CellModel clone object
     */
    private static CellModel cloneSpecialObject(DoorsSheet sheet1, DoorsSheet sheet2, Object obj) {
        CellModel result = null;

        // Any object that is not a CellModel yields null.
        if (obj instanceof CellModel) {
            result = (CellModel) ((CellModel) obj).clone(sheet2, 0, sheet1, 0, 1, true);
        }

        return result;
    }

    /**
     * 应用格式修订，将表格内容范围标记为格式更改。
     *
     * @param table 要应用格式更改的表格
     */
    public static void applyFormatRevision(Table table) {
        Document2 doc = table.getDocument();
        markSheetsModified(doc);
        long start = table.getStartOffset();
        long end = table.getEndOffset();
        // The undo entry is fired before the change event, so undo is recorded even if a listener
        // fails.
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new TableOpUndo(table, 5));
        }
        WPDocument wp = (WPDocument) doc;
        DocumentEvent de = wp.createSpecialEvent(doc, start, end - start, 2097152, 0);
        // As in fireTableEvent, an event of length 0 gets offset 1.
        if (de.getLength() < 1) {
            de.setOffset(1L);
        }

        de.setTableRange(new TableChangeEvent(table, table, -1, null, null, 1048576));
        wp.fireChangedUpdate(de);
    }

    /**
     * 构建列边界信息
     *
     * @param doc 文档对象
     * @param table 表格
     * @param columnEdges 列边缘坐标数组
     * @param spanLoc 单元格跨度位置数组 {startRow, startCol, endCol} 列表
     * @return 二维数组，每行按单元格依次存储 [左边界, 右边界]
     */
    private static float[][] buildColumnBounds(Document2 doc, Table table, float[] columnEdges, int[][] spanLoc) {
        int rows = spanLoc.length;
        float[][] bounds = new float[rows][];

        for (int i = 0; i < rows; i++) {
            int row = spanLoc[i][0];
            TableRow tr = table.getRow(row);
            int startColumn = spanLoc[i][1];
            int endColumn = spanLoc[i][2];
            // Each cell takes two entries, left then right. For example, cells 2..4 need 6 floats.
            bounds[i] = new float[2 * (endColumn - startColumn + 1)];

            for (int column = startColumn; column <= endColumn; column++) {
                BasicRange range = tr.getCell(column).getRange();
                // The edges come from the cell's own range, so a merged cell gets its full width.
                // A cell spanning grid columns 1..2 gets columnEdges[1] and columnEdges[3]. This
                // means columnEdges needs one more entry than the number of grid columns.
                bounds[i][2 * (column - startColumn)] = columnEdges[range.getStartColumn()];
                bounds[i][2 * (column - startColumn) + 1] = columnEdges[range.getEndColumn() + 1];
            }
        }

        return bounds;
    }

    /**
     * 检查偏移范围的起点和终点是否位于同一个单元格
     *
     * @param doc 文档对象
     * @param table 表格
     * @param cells 偏移数组 [start, end]
     * @return 如果两端位于同一单元格返回 true，否则返回 false
     */
    private static boolean isSingleCellSpan(Document2 doc, Table table, long[] cells) {
        if (cells.length == 2) {
            long offset0 = cells[0];
            long offset = offset0;

            // The end offset is exclusive, so cells[1] - 1 is the last position in the span. If
            // the end is not after the start, only the start is checked, so an empty span counts
            // as a single cell. Arrays whose length is not 2 return false.
            if (cells[1] > offset0) {
                offset = cells[1] - 1;
            }

            if (table.getCell(offset0, doc) == table.getCell(offset, doc)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 删除表格指定范围内单元格的修订内容。
     * 跳过位于 markTable 中的单元格及 isSelected() 为 true 的单元格，
     * 其余非空单元格会重置格式并删除内容。
     *
     * @param doc 文档对象
     * @param table 表格
     * @param cellLocation 单元格位置数组 [startRow, startCol, endCol]
     * @param markTable 需要跳过的单元格区域
     * @param de 文档事件对象，记录被删除单元格的表格变更
     * @param cellEvent 删除单元格时使用的文档事件
     */
    private static void removeRevisionsInRange(Document2 doc, Table table, int[][] cellLocation, int[][][] markTable, DocumentEvent de, DocumentEvent cellEvent) {
        int length = cellLocation.length;
        Worksheet ws = TableUtils.getSheetByID(doc, table.getSheetID());

        // Rows and cells are walked from last to first, so each cell's text is removed at a higher
        // offset before the cells in front of it are visited. This keeps the start and end offsets
        // of the cells still to be processed unchanged. It relies on the entries being in document
        // order, as sortCellIndices leaves them.
        for (int i = length - 1; i >= 0; i--) {
            int row = cellLocation[i][0];
            TableRow tr = table.getRow(row);
            int startColumn = cellLocation[i][1];
            int endColumn = cellLocation[i][2];
            int column = endColumn;

            while (column >= startColumn) {
                // A row with no TableRow, or a cell listed in markTable, is left untouched.
                if (tr != null && !containsCell(markTable, row, column)) {
                    TableCell cell = tr.getCell(column);

                    if (cell != null && !cell.isSelected()) {
                        long start = cell.getStartOffset();
                        long end = cell.getEndOffset();

                        if (end <= start) {
                            // The column has to be decremented here because the continue skips the
                            // decrement at the bottom of the loop. Without it the loop would never
                            // end on an empty cell.
                            column--;
                            continue;
                        }

                        // Revision tracking is switched off while the cell is reset and removed,
                        // so these changes are not recorded as new revisions. It is switched back
                        // on afterwards only if it was on before.
                        boolean track = doc.isTrackRevisions();

                        if (track) {
                            doc.setTrackRevisions(false);
                        }

                        CellFormat format = cell.getFormat();
                        boolean italic = format.isItalic();
                        boolean underline = format.isUnderline();
                        BasicRange range = cell.getRange();
                        int startRow = range.r0();
                        int startColTmp = range.c0();
                        int endRow = range.r1();
                        int endColTmp = range.c1();

                        if (italic) {
                            format.setItalic(false);
                        }

                        if (underline) {
                            format.setBold(false);
                            setCellValueWithUndo(doc, ws, range.r0(), range.c0(), null);
                        }

                        // Every grid position covered by the cell's range gets a fresh attribute.
                        // For example, rows 2..3 and columns 1..2 give four positions: (2,1),
                        // (2,2), (3,1) and (3,2).
                        int row2 = startRow;

                        while (row2 <= endRow) {
                            int col = startColTmp;

                            while (col <= endColTmp) {
                                setCellAttrIndex(doc, ws, row2, col, createCellAttr(doc, table, ws, row2, col));
                                col++;
                            }

                            row2++;
                        }

                        de.setTableRange(deleteCellUndoable(table, cell, cellEvent));
                        ((WPDocument) doc).removeForFtRevision(start, end - start);

                        if (track) {
                            doc.setTrackRevisions(true);
                        }
                    }
                }

                column--;
            }
        }
    }

    /**
     * 设置表格指定行的上边框，支持指定列范围
     *
     * @param doc 文档对象
     * @param table 表格
     * @param sheetLayout 工作表布局
     * @param row 行索引
     * @param column1 起始列索引
     * @param column2 结束列索引
     * @param borderStyle 边框样式
     * @param borderWidth 边框宽度
     * @param borderColor 边框颜色
     */
    public static void setTopBorderRange(Document2 doc, Table table, Worksheet sheetLayout, int row, int column1, int column2, int borderStyle, float borderWidth, Color borderColor) {
        // A row outside 0..childCount-1 leaves the table unchanged.
        if (row < 0 || row > table.getChildrenCount() - 1) {
            return;
        }

        TableElement cell = table.getCellForGrid(row, column1);

        if (cell != null) {
            BasicRange range = cell.getRange();

            // If column1 falls inside a merged cell that starts further left, the range starts
            // after that cell. That cell then gets no top border at all. For example, a cell
            // spanning columns 2..4 with column1 = 3 moves column1 to 5.
            if (range.getStartColumn() < column1) {
                column1 = range.getEndColumn() + 1;
            }
        }

        cell = table.getCellForGrid(row, column2);

        if (cell != null) {
            BasicRange range = cell.getRange();

            if (range.getEndColumn() > column2) {
                // The end column is merged with a cell reaching beyond the
                // range, so stop at the column before that cell
                column2 = range.getStartColumn() - 1;
            }
        }

        for (int column = column1; column <= column2; ++column) {
            if (table.getCellForGrid(row, column) != null) {
                // The existing attribute is copied and only the top-border fields are changed, so
                // the other borders and settings of the cell are kept.
                DCellAttr attr = copyCellAttr(sheetLayout, row, column);
                attr.hasTopB = true;
                attr.tbType = borderStyle;
                attr.tbColor = borderColor;
                attr.tbWidth = borderWidth;
                applyCellAttr(doc, sheetLayout, row, column, attr);
            }
        }
    }

    /**
     * 将列属性（行号 -1）及指定行范围的单元格属性复制到目标表，
     * 目标行号相对于 startRow。
     */
    private static void copyGridBorders(Worksheet src, Worksheet target, int startRow, int endRow, int startColumn, int endColumn) {
        int lAttr = 335544320;

        // The loop starts one column left of the range, so the column just before startColumn is
        // copied too. Row -1 holds the column attributes.
        for (int column = startColumn - 1; column <= endColumn; column++) {
            AttrUtil.copyAttributes(src, -1, column, target, -1, column, lAttr);
        }

        for (int row = startRow; row <= endRow; row++) {
            for (int column = startColumn - 1; column <= endColumn; column++) {
                // Target rows are rebased to 0 while columns keep their index. For example, source
                // rows 5..7 become target rows 0..2.
                AttrUtil.copyAttributes(src, row, column, target, row - startRow, column, lAttr);
            }
        }
    }

    /**
     * 触发表格变更事件，将事件分发给文档并标记表格已修改。
     *
     * @param document 文档实例
     * @param table    要触发变更事件的表格
     * @param event    变更事件，包含类型和范围信息
     */
    public static void fireTableEvent(Document2 document, Table table, DocumentEvent event) {
        // Cell values are cleared and sheets are marked modified before the event is fired.
        clearCellValues(document, table);
        markSheetsModified(document);

        // An empty range still produces an event, with its offset set to 1.
        if (event.getLength() < 1) {
            event.setOffset(1L);
        }

        // Type 1 is sent as an insert, type 2 as a remove, and any other type as a change.
        if (event.getType() == 1) {
            ((WPDocument) document).fireInsertUpdate(event);
        } else if (event.getType() == 2) {
            ((WPDocument) document).fireRemoveUpdate(event);
        } else {
            ((WPDocument) document).fireChangedUpdate(event);
        }
    }

    /**
     * 收集指定单元格范围内的所有单元格内容
     *
     * @param doc 文档对象
     * @param table 表格
     * @param spanLoc 单元格跨度位置数组 [startRow, startCol, endCol] 列表
     * @return 二维数组，存储单元格内容 [行][列]
     */
    private static Object[][] collectCellValues(Document2 doc, Table table, int[][] spanLoc) {
        int rows = spanLoc.length;
        Object[][] contents = new Object[rows][];

        for (int i = 0; i < rows; i++) {
            TableRow tr = table.getRow(spanLoc[i][0]);
            int startColumn = spanLoc[i][1];
            int columns = spanLoc[i][2] - startColumn + 1;
            contents[i] = new Object[columns];

            for (int j = 0; j < columns; j++) {
                // Every cell in the span must be a TableCellImpl, or the cast throws.
                contents[i][j] = ((TableCellImpl) tr.getCell(startColumn + j)).getCell2();
            }
        }

        return contents;
    }

    /**
     * 判断其余各行在该单元格的起始列处是否都有从此列开始的单元格，
     * 最后一个单元格未超过该列的行不检查。
     */
    private static boolean isStartColumnAligned(Table table, int[][] spanLoc, TableCell singleCell) {
        int logicColumn = singleCell.getRange().getStartColumn();
        int rows = spanLoc.length;

        // Entry 0 is skipped and only the following rows are compared. A row whose last cell ends
        // at or before logicColumn is not checked.
        for (int i = 1; i < rows; i++) {
            TableRow lastRow = table.getRow(spanLoc[i][0]);
            TableCell lastCell = lastRow.getCell(lastRow.getChildrenCount() - 1);
            if (logicColumn < lastCell.getRange().getEndColumn()) {
                TableElement cell = table.getCellForGrid(spanLoc[i][0], logicColumn);

                if (cell == null) {
                    return false;
                }

                if (cell.getRange().getStartColumn() != logicColumn) {
                    return false;
                }
            }
        }

        return true;
    }

    public static void resetCellFormat(Document2 doc, Table table, TableCell node) {
        CellFormat format1 = node.getFormat();
        format1.setBold(false);
        Worksheet sheet = TableUtils.getSheetByID(doc, table.getSheetID());
        BasicRange range = node.getRange();
        // The value is cleared only at the top-left position of a merged range.
        setCellValueWithUndo(doc, sheet, range.getStartRow(), range.getStartColumn(), null);
    }

    /**
     * 重置表格的所有布局属性，包括对齐方式、位置和缩进；
     * 将表格的各项属性恢复为默认值，清空浮动属性。
     *
     * @param tv    简文本视图
     * @param table 要重置布局的表格
     * @param x     表格的新页面水平坐标
     * @param y     表格的新页面垂直坐标
     */
    public static void resetTableLayout(SimpleTextView tv, Table table, float x, float y) {
        Document2 doc = tv.getDocument();
        int location = TableCellUtil.getCaretLocation(doc, tv.getSelectionStart());
        // Only caret locations 1..3 count as a cell boundary. This choice decides the horizontal
        // and vertical "align to" values set further down.
        boolean atCellBoundary = location > 0 && location < 4;
        TableAttr tableAttr = table.getTableAttr();

        // Auto-fit is switched on only for tables that are not surrounded.
        if (!table.isSurrounded()) {
            tableAttr.setAutoFit(true);
        }

        STAttrStyleManager asm = doc.getAttributeStyleManager();

        // The undo entry is fired before setAttributes, so it captures the old paragraph
        // attributes.
        if (doc.getUndoFlag()) {
            boolean b = asm.isNeedRaoPai(((emo.simpletext.model.ParagraphElement) table.getElement()).getAttributes());
            doc.fireUndoableEditUpdate(new ParagraphAttrUndo(doc, table, (emo.simpletext.model.ParagraphElement) table.getElement(), b, true));
        }

        // 设置表格段落的绕排属性
        ESimpleAttributeSet set = new ESimpleAttributeSet();
        asm.setNeedRaoPai(set, true);
        ParagraphElement pe = (ParagraphElement) table.getElement();
        pe.setAttributes(set, doc.getAuxSheet());
        table.getStartOffset();

        if (table.getTableAttr().getMode() != 0) {
            table.getTableAttr().setAlignment(0);
            ESimpleAttributeSet as = new ESimpleAttributeSet();
            asm.setParaAlignType(as, 0);

            if (doc.getUndoFlag()) {
                // The old alignment is read before setAttrsID replaces it. An undo entry is
                // recorded only when it was not already 0.
                int oldAlign0 = asm.getParaAlignType(pe.getAttributes());
                if (oldAlign0 != 0) {
                    doc.fireUndoableEditUpdate(new ParaAlignUndo(doc, table, oldAlign0, 0));
                }
            }

            pe.setAttrsID(asm.addAttrToElement(pe, null, as), doc);
            asm.resetAttrMemory();
        }

        if (table.getHorAlignType() != -1) {
            if (doc.getUndoFlag() && table.getHorAlignType() != -1) {
                doc.fireUndoableEditUpdate(
                        new TableAttrUndo(table, Byte.valueOf(table.getHorAlignType()), 16297));
            }

            table.setHorAlignType((byte) -1);
        }

        if (doc.getUndoFlag() && table.getX() != x) {
            doc.fireUndoableEditUpdate(new TableAttrUndo(table, Float.valueOf(table.getX()), 16295));
        }

        table.setPageX(x);
        byte horAlignTo = table.getHorAlignTo();

        if (atCellBoundary) {
            if (horAlignTo != 2) {
                if (doc.getUndoFlag() && table.getHorAlignTo() != 2) {
                    doc.fireUndoableEditUpdate(
                            new TableAttrUndo(table, Byte.valueOf(table.getHorAlignTo()), 16298));
                }

                table.setHorAlignTo((byte) 2);
            }
        } else if (horAlignTo != 1) {
            if (doc.getUndoFlag() && table.getHorAlignTo() != 1) {
                doc.fireUndoableEditUpdate(
                        new TableAttrUndo(table, Byte.valueOf(table.getHorAlignTo()), 16298));
            }

            table.setHorAlignTo((byte) 1);
        }

        if (table.getVerAlignType() != -1) {
            if (doc.getUndoFlag() && table.getVerAlignType() != -1) {
                doc.fireUndoableEditUpdate(new TableAttrUndo(
                    table,
                    Byte.valueOf(table.getVerAlignType()),
                    16299));
            }

            table.setVerAlignType((byte) -1);
        }

        if (doc.getUndoFlag() && table.getPageY() != y) {
            doc.fireUndoableEditUpdate(new TableAttrUndo(table, Float.valueOf(table.getY()), 16296));
        }

        table.setPageY(y);

        if (atCellBoundary) {
            if (table.getVerAlignTo() != 1) {
                if (doc.getUndoFlag() && table.getVerAlignTo() != 1) {
                    doc.fireUndoableEditUpdate(new TableAttrUndo(
                        table,
                        Byte.valueOf(table.getVerAlignTo()),
                        16300));
                }

                table.setVerAlignTo((byte) 1);
            }
        } else if (table.getVerAlignTo() != 2) {
            if (doc.getUndoFlag() && table.getVerAlignTo() != 2) {
                doc.fireUndoableEditUpdate(new TableAttrUndo(
                    table,
                    Byte.valueOf(table.getVerAlignTo()),
                    16300));
            }

            table.setVerAlignTo((byte) 2);
        }

        tableAttr.setMinWidth(0f);
        if (doc.getUndoFlag() && table.getLevelUp() != 0) {
            doc.fireUndoableEditUpdate(new TableAttrUndo(table, Float.valueOf(table.getLevelUp()), 16307));
        }

        table.setLevelUp(0);

        if (doc.getUndoFlag() && table.getLevelDown() != 0) {
            doc.fireUndoableEditUpdate(
                    new TableAttrUndo(table, Float.valueOf(table.getLevelDown()), 16308));
        }

        table.setLevelDown(0);

        // Left and right levels are reset to 12, while up and down levels are reset to 0. An undo
        // entry is recorded only when the value changes.
        if (doc.getUndoFlag() && table.getLevelLeft() != 12) {
            doc.fireUndoableEditUpdate(
                    new TableAttrUndo(table, Float.valueOf(table.getLevelLeft()), 16309));
        }

        table.setLevelLeft(12);

        if (doc.getUndoFlag() && table.getLevelRight() != 12) {
            doc.fireUndoableEditUpdate(
                    new TableAttrUndo(table, Float.valueOf(table.getLevelRight()), 16310));
        }

        table.setLevelRight(12);

        // A new position is always created, so this undo entry is recorded without comparing
        // values.
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new TableAttrUndo(table, Integer.valueOf(table.getPositionID()), 16311));
        }

        table.setPositionID(doc.createPosition(table.getStartOffset(), false));

        if (doc.getUndoFlag() && table.getWrapTextType() != 0) {
            doc.fireUndoableEditUpdate(
                    new TableAttrUndo(table, Byte.valueOf(table.getWrapTextType()), 16306));
        }

        table.setWrapTextType((byte) 0);

        if (doc.getUndoFlag() && table.getLayoutType() != 0) {
            doc.fireUndoableEditUpdate(
                    new TableAttrUndo(table, Byte.valueOf(table.getLayoutType()), 16305));
        }

        table.setLayoutType((byte) 0);

        if (doc.getUndoFlag() && table.getCoordinateState() != 0) {
            doc.fireUndoableEditUpdate(
                    new TableAttrUndo(table, Byte.valueOf(table.getCoordinateState()), 100005));
        }

        table.setCoordinateState((byte) 0);
    }

    /**
     * 将 FT 模型所在工作表的指定行复制到目标文档新建的 FT 工作表中。
     *
     * @param ftModel     源 FT 模型
     * @param sourceSheet 源表
     * @param targetSheet 目标表
     * @param startRow    起始行
     * @param endRow      结束行
     * @return 指向新工作表的 FTModel；源工作表不存在时返回 null
     */
    public static DoorsAttribute copyFTSheet(FTModel ftModel,
            DoorsSheet sourceSheet, DoorsSheet targetSheet, int startRow, int endRow) {
        SpreadsheetBook sourceBook = sourceSheet.getParent().getSpreadsheetBook();
        Worksheet sourceWorkSheet = sourceBook.getSheet(ftModel
                .getSheetID());
        // The method returns before any target sheet is created when the source sheet is missing.
        if (sourceWorkSheet == null) {
            return null;
        }
        int startCol = ftModel.getStartCol();
        int endCol = ftModel.getEndCol();
        DoorsWorkbook targetWorkBook = targetSheet.getParent();
        SpreadsheetBook targetBook = targetWorkBook.getSpreadsheetBook();
        // If the target workbook has no spreadsheet book yet, one is created by class name.
        if (targetBook == null) {
            targetBook = (SpreadsheetBook) ClassFactory.newInstance("emo.ss1.WorkBook",
                    targetWorkBook);
        }

        Worksheet targetWorkSheet = targetBook.addFTSheet();

        copyMergesInRows(sourceWorkSheet, targetWorkSheet, ftModel, startRow,
                endRow);

        copySheetAttributes(sourceWorkSheet, targetWorkSheet);

        targetWorkSheet.getAuxSheet().getParentDoorsData().setOwnerID(targetSheet.getID());

        // 复制边框等单元格属性
        copyGridBorders(sourceWorkSheet, targetWorkSheet, startRow, endRow, startCol, endCol);

        // The copy covers rows 0..endRow - startRow with the same columns as the source model. For
        // example, source rows 10..14 become rows 0..4 in the new sheet.
        AbstractDoorsObject copyFtModel = new FTModel(0L,
                targetWorkSheet.getID(),
                0,
                startCol,
                endRow - startRow,
                endCol);
        short[] mark = ftModel.getOthers();
        if (mark != null) {
            // The marks array is cloned, so the source and the copy do not share it.
            mark = (short[]) mark.clone();
            copyFtModel.setOthers(mark);
        }
        return copyFtModel;
    }

    /**
     * Applies an insertion revision to the table: the whole table range is
     * fired as an insert event marked as a revision insert.
     *
     * @param table The table instance to apply the insertion revision.
     */
    public static void applyInsertRevision(Table table) {
        Document2 doc = table.getDocument();
        markSheetsModified(doc);
        clearCellValues(doc, table);
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new TableOpUndo(table, 6));
        }
        long start = table.getStartOffset();
        long end = table.getEndOffset();
        WPDocument wp = (WPDocument) doc;
        DocumentEvent de = wp.createSpecialEvent(doc, start, end - start, 1, 0);

        de.setTableRange(new TableChangeEvent(table, table, -1, null, null, 65536));
        // List events are suppressed only for the duration of the insert notification.
        BNUtility.setForbidListFireEvent(doc, true);
        wp.fireInsertUpdate(de);
        BNUtility.setForbidListFireEvent(doc, false);
    }

    /**
     * 收集指定单元格范围内各单元格格式的样式对象
     *
     * @param doc     文档对象
     * @param table   表格
     * @param spanLoc 单元格跨度位置数组 {startRow, startCol, endCol} 列表
     * @return 二维数组，存储各单元格的样式对象
     */
    private static ChartStyle[][] collectCellAttrs(Document2 doc, Table table, int[][] spanLoc) {
        int rows = spanLoc.length;
        ChartStyle[][] styles = new ChartStyle[rows][];

        for (int i = 0; i < rows; i++) {
            TableRow tr = table.getRow(spanLoc[i][0]);
            int startColumn = spanLoc[i][1];
            int columns = spanLoc[i][2] - startColumn + 1;
            styles[i] = new ChartStyle[columns];

            for (int j = 0; j < columns; j++) {
                // Every cell format in the span must be a CellAttrEditor, or the cast throws.
                styles[i][j] = ((emo.table.model.CellAttrEditor) tr.getCell(startColumn + j).getFormat())
                        .mergeInheritedBorders();
            }
        }

        return styles;
    }

    /**
     * 判断其余各行在该单元格的结束列处是否都有以此列结束的单元格，
     * 最后一个单元格未超过该列的行不检查。
     *
     * @param table     表格
     * @param spanLoc   单元格跨度位置数组 {startRow, startCol, endCol} 列表
     * @param singleCell 要检查的单元格
     * @return 各行都对齐时返回 true，否则返回 false
     */
    private static boolean isEndColumnAligned(Table table, int[][] spanLoc, TableCell singleCell) {
        int logicColumn = singleCell.getRange().getEndColumn();
        int rows = spanLoc.length;

        // The same rule as isStartColumnAligned applies, but compared on the end column: entry 0
        // is skipped, and rows whose last cell does not extend past logicColumn pass.
        for (int i = 1; i < rows; i++) {
            TableRow lastRow = table.getRow(spanLoc[i][0]);
            TableCell lastCell = lastRow.getCell(lastRow.getChildrenCount() - 1);
            if (logicColumn < lastCell.getRange().getEndColumn()) {
                TableElement cell = table.getCellForGrid(spanLoc[i][0], logicColumn);

                if (cell == null) {
                    return false;
                }

                if (cell.getRange().getEndColumn() != logicColumn) {
                    return false;
                }
            }
        }

        return true;
    }

    public static void removeLastParagraph(DoorsSheet sheet, ComposeElement composeElm, TableCell to, Document2 doc) {
        ((WPDocument) doc).removeLastPara(composeElm);
    }

    /**
     * 应用合并单元格撤销/重做记录，如果指定范围不是 1×1 则记录撤销操作。
     *
     * @param doc    文档实例
     * @param tMLoc  合并单元格位置索引
     * @param range  合并单元格范围
     */
    protected static void recordRangeUndo(Document2 doc, int tMLoc, BasicRange range) {
        // 仅当范围大于 1×1 时记录
        if (range.getColumnCount() > 1 || range.getRowCount() > 1) {
            // The range attribute is applied whether or not undo is on; only firing the edit
            // depends on the undo flag.
            UndoEdit2 ue = applyRangeAttr(doc, tMLoc, range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount());
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(ue);
            }
        }
    }

    private static TableRow copyRow(TableRow source, Table table) {
        TableRow targetRow = new TableRowImpl(table);

        ArrayList<TableCell> targetCells = targetRow.getChildren();

        int count = source.getChildrenCount();

        for (int i = 0; i < count; ++i) {
            TableCell sourceCell = source.getCell(i);
            // The range is cloned, so later edits to the new row do not change the source cells.
            // Only the ranges are copied; cell content is not.
            BasicRange range = (BasicRange) sourceCell.getRange().clone();
            TableCell targetCell = new TableCellImpl(targetRow, range, i);
            targetCells.add(targetCell);
        }

        return targetRow;
    }

    /**
     * 应用“删除修订”格式，将表格内容范围标记为已删除。
     *
     * @param table 要标记为删除格式的表格实例。
     */
    public static void applyDeleteRevision(Table table) {
        Document2 doc = table.getDocument();
        markSheetsModified(doc);
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new TableOpUndo(table, 7));
        }
        long start = table.getStartOffset();
        long end = table.getEndOffset();
        WPDocument wp = (WPDocument) doc;
        DocumentEvent de = wp.createSpecialEvent(doc, start, end - start, 2097152, 0);
        if (de.getLength() < 1) {
            de.setOffset(1L);
        }
        de.setTableRange(new TableChangeEvent(table, table, -1, null, null, 524288));
        wp.fireChangedUpdate(de);
    }

    /**
     * 收集指定单元格范围内各单元格格式的对齐值
     *
     * @param doc     文档对象
     * @param table   表格
     * @param spanLoc 单元格跨度位置数组 {startRow, startCol, endCol} 列表
     * @return 二维数组，存储各单元格的对齐值
     */
    private static int[][] collectCellIds(Document2 doc, Table table, int[][] spanLoc) {
        int rows = spanLoc.length;
        int[][] styles = new int[rows][];

        for (int i = 0; i < rows; i++) {
            TableRow tr = table.getRow(spanLoc[i][0]);
            int startColumn = spanLoc[i][1];
            int columns = spanLoc[i][2] - startColumn + 1;
            styles[i] = new int[columns];

            for (int j = 0; j < columns; j++) {
                styles[i][j] = tr.getCell(startColumn + j).getFormat().getAlign();
            }
        }

        return styles;
    }

    /**
     * 判断行中除最后一个外的所有合并单元格的文字方向是否都为 1
     */
    private static boolean isAllLeftToRight(TableRow sourceRow) {
        // The last cell of the row is not checked, so a row with a single cell always returns
        // true.
        int count = sourceRow.getChildrenCount() - 1;

        for (int i = 0; i < count; i++) {
            TableCell table = sourceRow.getCell(i);
            if (table.isMerged() && table.getFormat().getTextDirection() != 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * 删除指定偏移范围，并移除该范围内的书签
     */
    private static void removeRangeWithBookmarks(Document2 document,
            long startOffset, long endOffset) {
        // The undo entry is recorded before anything is removed, while the content still exists.
        // Bookmarks are removed before the offsets, and bidi ranges after them.
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new CellInsertUndo(document, startOffset,
                    endOffset, 1));
        }

        if (document.existHandler(0)) {
            BookmarkHandler handler = (BookmarkHandler) document.getHandler(0);
            handler.remove(startOffset, endOffset);
        }

        document.removeOffset(startOffset, endOffset, true);
        document.getBidiStrategy().removeRange(document, startOffset, endOffset, true);
    }

    /**
     * 对单元格位置数组进行插入排序，先按结束列排序，再按行排序。
     *
     * @param cellLocation 单元格位置数组 {startRow, startCol, endCol} 列表
     */
    private static void sortCellIndices(int[][] cellLocation) {
        // Both passes are insertion sorts that swap only on strictly greater values, so they are
        // stable. The row pass therefore keeps the end-column order within each row. For example,
        // (row 1, end 3), (row 0, end 5), (row 0, end 2) ends up as (0,2), (0,5), (1,3).
        int rows = cellLocation.length;

        for (int i = 0; i < rows; i++) {
            for (int j = i; j > 0; j--) {
                if (cellLocation[j - 1][2] > cellLocation[j][2]) {
                    swapRangeEntries(cellLocation, j, j - 1);
                } else {
                    break;
                }
            }
        }

        for (int i = 0; i < rows; i++) {
            for (int j = i; j > 0; j--) {
                if (cellLocation[j - 1][0] > cellLocation[j][0]) {
                    swapRangeEntries(cellLocation, j, j - 1);
                } else {
                    break;
                }
            }
        }
    }

    private static void copySheetAttributes(Worksheet sourceWorkSheet, Worksheet targetWorkSheet) {
        // The array itself is cloned, but its elements are shared with the source sheet.
        Object[] obj = sourceWorkSheet.getAuxSheet().getSingleRowObjectForFC(203);
        if (obj != null) {
            targetWorkSheet.getAuxSheet().setSingleRowObjectForFC(203,
                    (Object[]) obj.clone());
        }
        // The sheet attribute is copied into the target book's shared library only when the source
        // has one. The target then uses the returned index.
        if (sourceWorkSheet.getBook().getLibSet().getAttr(sourceWorkSheet.getAttrIndex()) != null) {
            int index = SharedAttrLib.copyAttr(
                    sourceWorkSheet.getParent().getSharedAttrLib(), targetWorkSheet.getBook().getSharedAttrLib(),
                    268435484, sourceWorkSheet.getAttrIndex(), 0);
            targetWorkSheet.setAttrIndex(index);
        }
    }

}
