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
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import doc.model.api.AttributeSet2;
import emo.table.model.undo.ElementEdit;
import emo.table.model.undo.TableEndUndo;
import doc.model.api.Element2;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.ListHandler;
import java.lang.reflect.Array;
import app.chart.ChartObject;
import app.table.model.TableNode;
import app.layout.LayoutManager;
import app.calc.function.FormulaEvaluator;
import emo.commonkit.SheetUtils;
import emo.commonkit.media.Media;
import emo.commonobj.AttrHelper;
import emo.commonobj.Picture;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.LinkRangeModel;
import emo.simpletext.model.Text;
import emo.table.model.undo.TableOpUndo;
import emo.table.model.undo.InsertTableEdit;
import app.doc.util.ShortTableSearch;
import emo.interfaces.ss.SheetFormula;
import emo.simpletext.model.AttributeUtil;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.table.model.undo.OffsetUndo;
import emo.table.model.undo.RemoveTableEdit;
import emo.wp.model.WPClipItemInfo;
import java.util.Collections;
import java.util.List;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.TextModelUtil;
import emo.table.model.copy.TableCopyHelper;
import emo.table.model.undo.CellRangeUndoEdit;
import java.util.Arrays;
import emo.commonkit.Units;
import emo.doors.undo.ECompoundEdit;
import emo.table.model.undo.RangeValueEdit;
import java.util.Vector;
import app.util.AwManager;
import emo.table.model.undo.TableRowsUndo;
import emo.wp.funcs.list.ListDataEdit;
import layout.view.FloatRectangle;
import emo.commonobj.TableDefaults;
import emo.doors.info.SheetOptions;
import emo.simpletext.control.TextControl;
import emo.table.model.copy.FTPasteStrategy;
import emo.table.model.undo.TableStructureUndo;
import java.util.Calendar;
import emo.wp.pastelink.PasteLinkHandler;
import emo.table.model.undo.CellValueUndo;
import app.table.model.Flaggable;
import emo.interfacekit.table.TableSpanUtil;
import app.calc.function.FormulaText;
import app.solid.SolidLinkUtils;
import app.ruler.style.RulerStyleUtil;
import layout.view.LayoutView;
import emo.table.model.undo.CellFormatUndo;

/**
 * 表格模型的静态操作工具，包括单元格格式、修订、表格布局重置及 FT 工作表复制等。
 * 涉及文档修改的操作会记录撤销并触发文档事件以通知视图刷新。
 *
 * @see Table
 */
/**
 * 表格范围编辑器，负责范围删除、格式应用和撤销管理。
 */
/**
 * 对单元格区间进行编辑。包括删除行列，插入行列， 文档中表格中一些移动数据等。
 */
/**
 * 表格范围编辑器 TableRangeEditor
 */
/**
 * 表格范围编辑和列操作类
 * 负责表格单元格范围的插入和删除、单元格宽度调整和列操作内部实现
 */
/*
 * Edits table cell ranges: resizes columns and rows, shifts cells and merged ranges, and records
 * each change for undo.
 */
/**
 * Table structure and range editing operations.
 */
/**
 * 表格合并范围编辑处理工具类。
 */
/**
 * 表格范围编辑工具类 - 用于清除表格范围内容、删除行列范围等操作
 */
/**
 * Static helpers for editing table ranges: column and row sizing, row attributes, and undo records
 * with change events for cell ranges given as offsets.
 */
// Range-editing helpers for tables: cell and sheet attributes, cell values, rows and row heights.
// Static helpers that edit the cells, rows and ranges of tables inside a document.
// Static routines for editing ranges of table cells: deleting and inserting cells, merging tables,
// and placing and moving cell content.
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
            TableRow tr = (TableRow) table.getRow(row);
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
            TableRow tr = (TableRow) table.getRow(row);
            int startColumn = cellLocation[i][1];
            int endColumn = cellLocation[i][2];
            int column = endColumn;

            while (column >= startColumn) {
                // A row with no TableRow, or a cell listed in markTable, is left untouched.
                if (tr != null && !containsCell(markTable, row, column)) {
                    TableCell cell = (TableCell) tr.getCell(column);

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
                DCellAttr attr = TableUtils.copyCellAttr(sheetLayout, row, column);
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
            AttrUtil.copyCellAttrs(src, -1, column, target, -1, column, lAttr);
        }

        for (int row = startRow; row <= endRow; row++) {
            for (int column = startColumn - 1; column <= endColumn; column++) {
                // Target rows are rebased to 0 while columns keep their index. For example, source
                // rows 5..7 become target rows 0..2.
                AttrUtil.copyCellAttrs(src, row, column, target, row - startRow, column, lAttr);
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
            TableRow tr = (TableRow) table.getRow(spanLoc[i][0]);
            int startColumn = spanLoc[i][1];
            int columns = spanLoc[i][2] - startColumn + 1;
            contents[i] = new Object[columns];

            for (int j = 0; j < columns; j++) {
                // Every cell in the span must be a TableCellImpl, or the cast throws.
                contents[i][j] = ((TableCell) tr.getCell(startColumn + j)).getCell2();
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
            TableRow lastRow = (TableRow) table.getRow(spanLoc[i][0]);
            TableCell lastCell = (TableCell) lastRow.getCell(lastRow.getChildrenCount() - 1);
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

    public static void resetCellFormat(Document2 doc, Table table, app.table.model.TableCell node) {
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
            mark = mark.clone();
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
            TableRow tr = (TableRow) table.getRow(spanLoc[i][0]);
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
            TableRow lastRow = (TableRow) table.getRow(spanLoc[i][0]);
            TableCell lastCell = (TableCell) lastRow.getCell(lastRow.getChildrenCount() - 1);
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

    public static void removeLastParagraph(DoorsSheet sheet, ComposeElement composeElm, app.table.model.TableCell to, Document2 doc) {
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
            UndoEdit2 ue = updateCellBlock(doc, tMLoc, range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount());
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(ue);
            }
        }
    }

    private static TableRow copyRow(TableRow source, Table table) {
        TableRow targetRow = new TableRow(table);

        ArrayList<app.table.model.TableCell> targetCells = targetRow.getChildren();

        int count = source.getChildrenCount();

        for (int i = 0; i < count; ++i) {
            TableCell sourceCell = (TableCell) source.getCell(i);
            // The range is cloned, so later edits to the new row do not change the source cells.
            // Only the ranges are copied; cell content is not.
            BasicRange range = (BasicRange) sourceCell.getRange().clone();
            TableCell targetCell = new TableCell(targetRow, range, i);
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
            TableRow tr = (TableRow) table.getRow(spanLoc[i][0]);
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
            TableCell table = (TableCell) sourceRow.getCell(i);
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
        document.getBidiStrategy().resolveBidi(document, startOffset, endOffset, true);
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
                    obj.clone());
        }
        // The sheet attribute is copied into the target book's shared library only when the source
        // has one. The target then uses the returned index.
        if (sourceWorkSheet.getBook().getLibSet().getCellAttrByIndex(sourceWorkSheet.getAttrIndex()) != null) {
            int index = SharedAttrLib.copyAttr(
                    sourceWorkSheet.getParent().getSharedAttrLib(), targetWorkSheet.getBook().getSharedAttrLib(),
                    268435484, sourceWorkSheet.getAttrIndex(), 0);
            targetWorkSheet.setAttrIndex(index);
        }
    }

	/**
	 * 删除范围中的內容
	 */
	public static void clearRangeContent(Table table) {
		Document2 doc = table.getDocument();
		markSheetsModified(doc);
		long startOffset = table.getStartOffset();
		long endOffset = table.getEndOffset();
		
		if(doc.getUndoFlag()) {
			// 添加对该操作的撤销
			doc.fireUndoableEditUpdate(new TableOpUndo(table, 11));
		}
		
		DocumentEvent docEvent = ((WPDocument)doc).createSpecialEvent(doc, startOffset, endOffset - startOffset, 2097152, 0);
		// An event with length below 1 gets offset 1.
		if(docEvent.getLength() < 1) {
			docEvent.setOffset(1);
		}
		docEvent.setTableRange(new TableChangeEvent(table, table, -1, null, null, 4194304));
		
		((WPDocument)doc).fireChangedUpdate(docEvent);
	}
	
	/**
	 * 每段选区对应一项：[行索引，起始单元格索引，结束单元格索引]
	 */
	private static int[][] buildIndexTable(Document2 doc, Table table, long[] cellAry){
		// cellAry holds start/end offset pairs; an odd trailing element is ignored.
		int[][] indexAry = new int[cellAry.length / 2][3];
		for (int i = 0; i < cellAry.length / 2; i++) {
			int rowIndex = table.getElemIndex(doc, cellAry[i * 2]);
			TableElement tlo = table.getRow(rowIndex);
			int cellCount = tlo.getChildrenCount();
			int star = tlo.getElemIndex(doc, cellAry[i * 2]);
			// A pair is treated as half-open: when its end is past its start, the last cell is
			// taken at end - 1, so an end that lands on the next cell's start is not counted. An
			// empty or reversed pair falls back to the single cell at the start offset.
			int end = tlo.getElemIndex(doc, cellAry[i * 2 + 1] > cellAry[i * 2] ? cellAry[i * 2 + 1] - 1 : cellAry[i * 2]);
			indexAry[i][0] = rowIndex;
			indexAry[i][1] = star;
			// The end index is clamped to the row's last cell. If the start is already the last
			// cell, the end is forced to it: with 4 cells and start 3, end becomes 3.
			indexAry[i][2] = star == cellCount - 1 ? cellCount - 1 : Math.min(end, cellCount - 1);
		}
		return indexAry;
	}

	/**
	 * 判断删除单元格操作对选区是否成立
	 *
	 * @param doc 文档对象
	 * @param table 表格对象
	 * @param selectResult 选区范围
	 * @return true表示成立，false表示不成立
	 */
	private static boolean checkRangeConflict(Document2 doc, Table table, long[] selectResult) {
		int[][][] indexMat = collectCellRanges(doc, table, selectResult);
		int tlRow = 0;
		// A first block that covers the whole table settles the check at once.
		if(coversWholeTable(table, indexMat[tlRow])) {return true;} 
		int[] markCol = computeSpanColumns(table, indexMat[tlRow]);
		if(!isBlockSelectable(table, indexMat[tlRow], markCol)){
			int[] colAry = getColumnRange(doc, table, selectResult);
			// When the block cannot be selected as is, the check falls back to the column span of
			// the selection.
			if(isWholeTableSelected(doc, table, TableCellUtil.getRangeOfColumns(colAry[0], colAry[1], table))){
				return true;
			}
			
		} else {
			if(indexMat.length > 1) {
				// 多块区域
				if(coversWholeTable(table, computeColumnSpans(doc, table, markCol[0], markCol[1]))) {
					return true;
				}
			} 
		}
		return false;
	}

	/**
	 * 移除指定偏移范围内的书签、偏移及双向文本信息
	 *
	 * @param doc   文档对象
	 * @param table 表格对象
	 * @param start 起始偏移
	 * @param end   结束偏移
	 */
	private static void removeRangeOffsets(Document2 doc, Table table, long start, long end) {
		// Bookmarks are removed only when handler 0 exists. Offsets and bidi ranges are always
		// removed.
		if(doc.existHandler(0)){
			((BookmarkHandler)doc.getHandler(0)).remove(start, end);
		}
		doc.removeOffset(start, end, true);
		doc.getBidiStrategy().resolveBidi(doc, start, end, true);
	}

	/**
	 * 拆分在点击处有合并的单元格
	 *
	 * @param doc   文档对象
	 * @param table 表格对象
	 * @param hitCell 被点击的单元格
	 * @param hitX 点击的X坐标
	 * @return 被拆分的单元格
	 */
	private static app.table.model.TableCell splitMergedCellAt(Document2 doc, Table table, app.table.model.TableCell hitCell, float hitX, DocumentEvent docEvent, DocumentEvent docEvent2) {
		// 如果点击的单元格为空，则返回
		if (hitCell == null){return null; }
		float padding = hitCell.getPadding();
		// 拆分点不小于该值时不拆分
		if(hitX >= padding) {return null; }
		// 拆分点在最左面时不拆分
		if(hitX <= 0) {return null; }

		int sheetID = table.getSheetID();
		BasicRange cellRange = hitCell.getRange();
		int leftProd = cellRange.getStartColumn();
		int leftRow = cellRange.getStartRow();
		int rightRow = cellRange.getEndRow();
		int splitCol = findColumnAtOffset(table, cellRange, hitX);

		// 拆分点所在列左侧各列的宽度之和
		float w = 0;
		for(int i = leftProd; i < splitCol; i++ ) {w += table.getColumnWidthForGrid(i);}
		// w sums the grid widths from the cell's first column up to splitCol. If the click differs
		// from that edge, it falls inside a column, so a new column is inserted.
		if(isFloatDifferent(w, hitX) ) {
			// 拆分点不在网格线上，需要插入新列
			DCellAttr atr = TableUtils.copyCellAttr(doc, sheetID, leftRow, leftProd);
			ChartStyle cs = hitCell.getFormat().getBackColor();
			atr.setMerge = true; 
			atr.isMerge = false;
			if(hitCell.getRange().getColumnCount() > 1) {
				atr.hasRightB = true;
				// 设置原本右侧边框的样式
				atr.rbType = cs.shadowType;
				atr.rbColor = cs.textColor;
				atr.rbWidth = cs.textWidth;
			}
			AttributeSet2[] atts = getCellElements(doc, table, (ComposeElement) TableUtils.getCellElement(TableUtils.getSheetByID(doc, sheetID), leftRow, leftProd));
			AttributeSet2 atts_para = atts[0];
			AttributeSet2 atts_cell = atts[1];
			int rowEnd = table.getRowCount();
			float sw1 = getSheetColumnWidth(doc, sheetID, splitCol);
			// Worked example: w 30, hitX 45 and a split column width of 40 give a left part of 15
			// and a right part of 25. Both parts always sum to the old width.
			float sw_left = hitX - w;
			float sw_rigt = sw1 - sw_left;
			// 将拆分列右侧列的数据后移
			shiftColumnCells(doc, table, splitCol, 1, docEvent, docEvent2);
			// 新插入列的列号
			int cellPos = splitCol + 1;
			// 插入表列
			UndoEdit2 ue = insertColumn(doc, sheetID, cellPos);
			if(doc.getUndoFlag()){doc.fireUndoableEditUpdate(ue);}
			// 被拆分的单元格，作为返回值
			app.table.model.TableCell keepTc = null;
			for (int i = leftRow; i <= rightRow; i++) {
				app.table.model.TableCell tc = table.getCellForGrid(i, splitCol);
				// Absent or already selected cells are left untouched.
				if(tc == null || tc.isSelected()) {continue;}
				BasicRange ca = tc.getRange();
				app.table.model.TableCell[] tcs = new app.table.model.TableCell[1];
				BasicRange isra = null;
				// 拆分点处的首行需要处理一些属性
				if(i == leftRow) {
					isra = new BasicRange(ca.getStartRow(), cellPos, ca.getEndRow(), ca.getEndColumn() + 1);
					TableCell outCell = new TableCell((TableRow) table.getRow(i), isra);
					// 在拆分格右侧的网格中添加对应的属性
					setCellAttr(doc, sheetID, isra.getStartRow(), isra.getStartColumn(), atr);
					tcs[0] = outCell;
					long eni = tc.getEndOffset();
					// 插入新单元格的偏移
					if(doc.getUndoFlag()){ doc.fireUndoableEditUpdate(new CellInsertUndo(doc, eni, 1L, 0));}
					doc.insertOffset(eni, 1L, true);
					
					outCell.setCellValue(createCellElementWithAttrs(TableUtils.getAuxSheetByID(sheetID, doc), doc, eni, atts_para, atts_cell));
					outCell.getFormat().setSpacing(outCell.getWidth());
					recordRangeUndo(doc, sheetID, isra);
					
					outCell.getFormat().setLineColor(cs);
					// 缩短原单元格的范围
					BasicRange sra = new BasicRange(ca.getStartRow(), ca.getStartColumn(), ca.getEndRow(), splitCol);
					if(doc.getUndoFlag()){doc.fireUndoableEditUpdate(new ElementEdit(table, tc.getParent().getIndex(), tc.getIndex(), tc.getRange().clone(), 1));}
					tc.setRange(sra);
					docEvent.setTableRange(deleteCellUndoable(table, tc, docEvent2));
					recordRangeUndo(doc, sheetID, sra);
					// 处理边框线
					setCellAttr(doc, sheetID, sra.getStartRow(), sra.getStartColumn(), atr);
					tc.getFormat().setLineColor(cs);
					// 记录被拆分的单元格
					keepTc = hitCell;
				} else {
					int isCol = 0;
					// 其他行在拆分点处只需要向右移动一个格子即可
					isra = new BasicRange(i, isCol = cellPos, i, ca.getEndColumn() + 1);
					app.table.model.TableCell outCell = new TableCell((TableRow) table.getRow(i), isra);
					outCell.getFormat().setLeftColor(cs);
					tcs[0] = outCell;
					BasicRange sra = new BasicRange(i, ca.getStartColumn(), i, splitCol); 
					if(doc.getUndoFlag()){doc.fireUndoableEditUpdate(new ElementEdit(table, tc.getParent().getIndex(), tc.getIndex(), tc.getRange().clone(), 1));}
					tc.setRange(sra);
					docEvent.setTableRange(deleteCellUndoable(table, tc, docEvent2));
					tc.getFormat().setLeftColor(cs);
					cellPos = isCol;
				}
				TableElement row = table.getRow(i);
				row.replace(doc, tc.getIndex() + 1, 0, tcs, docEvent, docEvent2);
			}
			
			// 拆分点上方的行
			for (int i = 0; i < leftRow; i++) {
				app.table.model.TableCell ts = table.getCellForGrid(i, splitCol);
				if(ts == null || ts.isSelected()) {continue;}
				BasicRange sra = ts.getRange();
				BasicRange widened = new BasicRange(sra.getStartRow(), sra.getStartColumn(), sra.getEndRow(), sra.getEndColumn() + 1);
				// A cell whose widened right edge reaches the new column takes a left colour from
				// its own back colour.
				if(widened.getEndColumn() == cellPos ) {
					// 单元格右边界正好到新列
					cs = ts.getFormat().getBackColor();
					if(doc.getUndoFlag()){doc.fireUndoableEditUpdate(new ElementEdit(table, ts.getParent().getIndex(), ts.getIndex(), ts.getRange().clone(), 1));}
					ts.setRange(widened);
					ts.getFormat().setLeftColor(cs);

				} else {
					if(doc.getUndoFlag()){doc.fireUndoableEditUpdate(new ElementEdit(table, ts.getParent().getIndex(), ts.getIndex(), ts.getRange().clone(), 1));}
					ts.setRange(widened);
				}
				recordRangeUndo(doc, sheetID, widened);
			}
			// 拆分点下方的行
			for (int i = rightRow + 1; i < rowEnd; i++) {
				app.table.model.TableCell ts = table.getCellForGrid(i, splitCol);
				if(ts == null || ts.isSelected()) {continue;}
				BasicRange sra = ts.getRange();
				BasicRange widened = new BasicRange(sra.getStartRow(), sra.getStartColumn(), sra.getEndRow(), sra.getEndColumn() + 1);
				if(widened.getEndColumn() == cellPos ) {
					// 单元格右边界正好到新列
					cs = ts.getFormat().getBackColor();
					if(doc.getUndoFlag()){ doc.fireUndoableEditUpdate(new ElementEdit(table, ts.getParent().getIndex(), ts.getIndex(), ts.getRange().clone(), 1));}
					ts.setRange(widened);
					ts.getFormat().setLeftColor(cs);
				} else {
					if(doc.getUndoFlag()){doc.fireUndoableEditUpdate(new ElementEdit(table, ts.getParent().getIndex(), ts.getIndex(), ts.getRange().clone(), 1));}
					ts.setRange(widened);
				}
				recordRangeUndo(doc, sheetID, widened);
			}
			
			// The undo entry for the old and new end column is fired before endCol grows by one
			// for the inserted column.
			if(doc.getUndoFlag()){doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndCol(), table.getEndCol() + 1, 2));}
			table.setEndCol(table.getEndCol() + 1);
			
			// 设置拆分后左右两列的宽度
			table.setColumnWidthForGrid(splitCol, sw_left);
			table.setColumnWidthForGrid(splitCol + 1, sw_rigt);
			return keepTc;
		}
		// 拆分点落在已有网格线上，只拆分合并的单元格
		BasicRange ra = hitCell.getRange();
		int sco = ra.getColumnCount();
		int scs = ra.getStartColumn();
		int sce = ra.getEndColumn();
		// splitCol equal to the start column is the cell's left edge, so only a strictly inner
		// boundary of a multi-column cell is split.
		if (sco > 1 && splitCol > scs && splitCol <= sce) { return splitMergedRange(doc, table, (TableCell) hitCell, splitCol, docEvent, docEvent2); }

		return null;
	}

	private static boolean containsCell(int[][][] ranges, int row, int col) {
		if (ranges == null) {return false;}
		int len = ranges.length;
		for (int i = 0; i < len; i++) {
			int len2 = ranges[i].length;
			if (row >= ranges[i][0][0] && row <= ranges[i][len2 - 1][0]) {
				// Each block holds one entry per consecutive row from its first row, so row minus
				// that first row picks the entry. For example, rows 3..5 with row 4 gives entry 1.
				if (col >= ranges[i][row - ranges[i][0][0]][1] && col <= ranges[i][row - ranges[i][0][0]][2]) { return true; }
			}
		}
		return false;
	}

	/**
	 * 对给出的单元格范围内的公式进行调整
	 *
	 * @param doc    文档对象
	 * @param table  表格对象
	 * @param startRow 起始行
	 * @param endRow   结束行
	 * @param startCol 起始列
	 * @param endCol   结束列
	 */
	private static void adjustFormulasForRange(Document2 doc, Table table, int startRow, int endRow, int startCol, int endCol) {
		if (!canMerge()) { return; }
		// An empty or inverted range is skipped without firing undo.
		if (endRow < startRow || endCol < startCol) { return; }
		UndoEdit2 ue = TableUtils.getWorkBook(doc).adjustFTFormula(TableUtils.getSheetByID(doc, table.getSheetID()), startRow, startCol, endRow, endCol, true, true, false);
		if(doc.getUndoFlag()){doc.fireUndoableEditUpdate(ue);}
	}

	// --------------------------------------------------------- 通用工具方法

	private static int[] incrementCounts(int[] counts, int depth, int parts) {
		// Adds depth increments round-robin across the first parts counters, in place. Each full
		// round raises all of them by one and the remainder goes to the leading ones. For example,
		// depth 7 and parts 3 on zeros gives [3,2,2]. parts must be positive and no larger than
		// counts.length.
		if (depth / parts > 0) {
			for (int i = 0; i < parts; i++) {counts[i]++;}
			return incrementCounts(counts, depth - parts, parts);
		} else {
			for (int i = 0; i < depth; i++) {counts[i]++;}
			return counts;
		}
	}

	/**
	 * 检查选区对指定操作类型是否可执行
	 *
	 * @param doc  文档对象
	 * @param table  表格对象
	 * @param selectResult 选区范围
	 * @param state  操作类型：0 / 1 / 2
	 * @return true表示可执行，false表示不可执行
	 */
	public static boolean checkOperation(Document2 doc, Table table, long[] selectResult, int state) {
		// Any state other than 0, 1 or 2 yields false.
		switch (state) {
			case 0:
				if (isWholeTableSelected(doc, table, selectResult)) {return true;}
				break;
			case 1:
				if (checkRangeConflict(doc, table, selectResult)) {return true;}
				break;
			case 2:
				if (isWholeRowSelected(doc, table, selectResult)) {return true;}
				break;

			default:
		}
		return false;
	}

	/**
	 * 将两行之间（含两端）所有单元格组成范围后交给 deleteRowRanges 处理
	 */
	public static void markRowsInRange(Document2 doc, Table table, app.table.model.TableRow startRow, app.table.model.TableRow endRow) {
		int startRowIndex = startRow.getIndex();
		int endRowIndex = endRow.getIndex();
		// One entry per row, both ends included, each spanning cell 0 to the last cell. endRow
		// must not precede startRow, or the array size is negative.
		int[][] indexs = new int[(endRowIndex - startRowIndex + 1)][3];
		for (int i = startRowIndex; i <= endRowIndex; i++) {
			indexs[i - startRowIndex][0] = i;
			indexs[i - startRowIndex][1] = 0;
			indexs[i - startRowIndex][2] = table.getRow(i).getChildrenCount() - 1;
		}
		deleteRowRanges(doc, table, indexs);
	}

    public static long[] copyRangeCells(Document2 doc, long[] rangeArray, boolean isVertical, int partCount, int columnCount) {
        ListHandler lh;
        if (FUtilities.existHandler(5, doc)) {
            lh = (ListHandler) doc.getHandler(5);
        } else {
            lh = null;
        }
        ArrayList<Integer> selectList = new ArrayList<>();
        Table companyData = null;
        try {
            doc.writeLock();
            long iStartOffsetF = rangeArray[0];
            companyData = TableUtils.getCommonTable(doc, rangeArray);
            if (companyData == null) {
                return rangeArray;
            }
            if (lh != null) {
                long[] toBeUpdateRangeArray = new long[]{companyData.getStartOffset(), companyData.getEndOffset()};
                ArrayList<Integer> listArray = BNUtility.getSelectListArray(doc, toBeUpdateRangeArray[0], toBeUpdateRangeArray[1], null);
                BNUtility.addListUpdateEdit(doc, lh, toBeUpdateRangeArray, listArray, true, true);
                if (listArray != null) {
                    int count = listArray.size();
                    for (int id = 0; id < count; id++) {
                        selectList.add(listArray.get(id));
                    }
                }
                lh.updateLock();
            }
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableStructureUndo(companyData));
            }
            TableElement startCell = companyData.getCell(iStartOffsetF, doc);
            int rowIndex = startCell.getParent().getIndex();
            int cellCount = rangeArray.length / 2;
            int[] cellIndex = new int[cellCount];
            for (int i2 = 0; i2 < cellCount; i2++) {
                cellIndex[i2] = companyData.getCell(iStartOffsetF, doc).getIndex();
            }
            long beginEventLength = rangeArray[rangeArray.length - 1] - iStartOffsetF;
            if (beginEventLength < 1L) {
                beginEventLength = 1L;
            }
            DocumentEvent beginEvent = createRangeEvent(doc, iStartOffsetF, beginEventLength, 4);
            DocumentEvent endEvent = null;
            boolean singleCell = false;
            if (isSingleCellSpan(doc, companyData, rangeArray)) {
                singleCell = true;
            }
            int[][] splitDistribArray;
            int[][] splitCellRecord;
            if (isVertical || singleCell) {
                if (!singleCell) {
                    startCell = toCellRangeAttrs(doc, companyData, rangeArray);
                }
                if (startCell == null) {
                    return rangeArray;
                }
                if (doc.getUndoFlag()) {
                    endEvent = createRangeEvent(doc, iStartOffsetF, beginEventLength, 4);
                    doc.fireUndoableEditUpdate(new TableOpUndo(companyData, endEvent, 9, 0));
                }
                BasicRange range = startCell.getRange();
                splitDistribArray = (int[][]) Array.newInstance(int.class, new int[]{1, 3});
                splitDistribArray[0][0] = startCell.getParent().getIndex();
                splitDistribArray[0][1] = startCell.getIndex();
                splitDistribArray[0][2] = startCell.getIndex();
                if (partCount > 1) {
                    int rowCount = range.getRowCount();
                    if (rowCount > 1) {
                        int startRow = range.getStartRow();
                        int startColumn = range.getStartColumn();
                        int endRow = range.getEndRow();
                        int endColumn = range.getEndColumn();
                        if (rowCount % partCount == 0 && rowCount != partCount) {
                            // Split the merged cell into equal blocks of rows.
                            int planRowCount = rowCount / partCount;
                            int i4 = endRow;
                            while (i4 > planRowCount + startRow) {
                                i4 -= planRowCount;
                                int splitRow = i4 + 1;
                                splitCellAtRow(doc, companyData, companyData.getCellForGrid(splitRow, startColumn), splitRow, beginEvent, endEvent);
                            }
                            splitDistribArray = (int[][]) Array.newInstance(int.class, new int[]{partCount, 3});
                            int part = 0;
                            while (startRow <= endRow && part < partCount) {
                                int index1 = companyData.getCellForGrid(startRow, startColumn).getIndex();
                                int index2 = companyData.getCellForGrid(startRow, endColumn).getIndex();
                                splitDistribArray[part][0] = startRow;
                                splitDistribArray[part][1] = index1;
                                splitDistribArray[part][2] = index2;
                                startRow += planRowCount;
                                part++;
                            }
                        } else {
                            for (int i4 = endRow; i4 > startRow; i4--) {
                                splitCellAtRow(doc, companyData, companyData.getCellForGrid(i4, startColumn), i4, beginEvent, endEvent);
                            }
                            splitDistribArray = (int[][]) Array.newInstance(int.class, new int[]{rowCount, 3});
                            for (int i4 = startRow; i4 <= endRow; i4++) {
                                int index1 = companyData.getCellForGrid(i4, startColumn).getIndex();
                                int index2 = companyData.getCellForGrid(i4, endColumn).getIndex();
                                int i5 = i4 - startRow;
                                splitDistribArray[i5][0] = i4;
                                splitDistribArray[i5][1] = index1;
                                splitDistribArray[i5][2] = index2;
                            }
                        }
                    } else {
                        splitDistribArray = splitRows(doc, companyData, splitDistribArray, partCount, beginEvent, endEvent);
                    }
                }
                splitCellsHorizontally(doc, companyData, splitDistribArray, columnCount, beginEvent, endEvent);
                splitCellRecord = null;
            } else {
                if (doc.getUndoFlag()) {
                    endEvent = createRangeEvent(doc, iStartOffsetF, beginEventLength, 4);
                    doc.fireUndoableEditUpdate(new TableOpUndo(companyData, endEvent, 9, 0));
                }
                splitDistribArray = getRowSpans(doc, companyData, rangeArray);
                coversWholeTable(companyData, splitDistribArray);
                if (splitDistribArray.length == 1 && partCount > 1) {
                    TableRow blockRow = (TableRow) companyData.getRow(splitDistribArray[0][0]);
                    TableElement blockStart = blockRow.getCellAt(splitDistribArray[0][1]);
                    TableElement blockEnd = blockRow.getCellAt(splitDistribArray[0][2]);
                    BasicRange blockRange = blockStart.getRange();
                    if (blockRange.getRowCount() > 1) {
                        int startRow = blockRange.getStartRow();
                        int startColumn = blockRange.getStartColumn();
                        int endRow = blockRange.getEndRow();
                        int endColumn = blockEnd.getRange().getEndColumn();
                        int nRowCount = blockRange.getRowCount();
                        splitDistribArray = (int[][]) Array.newInstance(int.class, new int[]{nRowCount, 3});
                        for (int i4 = endRow; i4 > startRow; i4--) {
                            splitCellAtRow(doc, companyData, companyData.getCellForGrid(i4, startColumn), i4, beginEvent, endEvent);
                        }
                        for (int i4 = startRow; i4 <= endRow; i4++) {
                            int index1 = companyData.getCellForGrid(i4, startColumn).getIndex();
                            int index2 = companyData.getCellForGrid(i4, endColumn).getIndex();
                            int i5 = i4 - startRow;
                            splitDistribArray[i5][0] = i4;
                            splitDistribArray[i5][1] = index1;
                            splitDistribArray[i5][2] = index2;
                        }
                    } else {
                        splitDistribArray = splitRows(doc, companyData, splitDistribArray, partCount, beginEvent, endEvent);
                    }
                }
                splitCellRecord = countCellsPerRange(companyData, splitDistribArray);
                splitCellsHorizontally(doc, companyData, splitDistribArray, columnCount, beginEvent, endEvent);
            }
            TableUtils.recalcRowOffsets(companyData);
            normalizeMergeRanges(doc, companyData);
            app.table.model.TableCell[][] startAttrCells;
            if (isVertical) {
                startAttrCells = (app.table.model.TableCell[][]) Array.newInstance(app.table.model.TableCell.class, new int[]{1, columnCount});
                for (int i6 = 0; i6 < columnCount; i6++) {
                    startAttrCells[0][i6] = companyData.getCell(rowIndex, cellIndex[0] + i6);
                }
            } else {
                int rowTotal = rangeArray.length / 2;
                startAttrCells = (app.table.model.TableCell[][]) Array.newInstance(app.table.model.TableCell.class, new int[]{rowTotal, columnCount});
                for (int i2 = 0; i2 < rowTotal; i2++) {
                    for (int i6 = 0; i6 < columnCount; i6++) {
                        startAttrCells[i2][i6] = companyData.getCell(rowIndex + i2, cellIndex[i2] + i6);
                    }
                }
            }
            fillComposeCells(doc, companyData, startAttrCells, columnCount);
            long[] toRangeArray;
            if (!isVertical && !singleCell) {
                int length = splitDistribArray.length;
                toRangeArray = new long[length * 2];
                for (int i2 = 0; i2 < length; i2++) {
                    app.table.model.TableCell startCell_temp_af = companyData.getCell(splitDistribArray[i2][0], splitDistribArray[i2][1]);
                    toRangeArray[i2 * 2] = startCell_temp_af.getStartOffset();
                    int childrenCount = companyData.getRow(splitDistribArray[i2][0]).getChildrenCount();
                    int index = splitDistribArray[i2][1] + splitCellRecord[i2][0] * columnCount - 1 - splitCellRecord[i2][1];
                    if (index >= childrenCount) {
                        index = childrenCount - 1;
                    }
                    app.table.model.TableCell endCell_temp_af = companyData.getCell(splitDistribArray[i2][0], index);
                    if (endCell_temp_af.isFormula()) {
                        toRangeArray[i2 * 2 + 1] = endCell_temp_af.getStartOffset();
                    } else {
                        toRangeArray[i2 * 2 + 1] = endCell_temp_af.getEndOffset();
                    }
                }
            } else {
                int length = splitDistribArray.length;
                toRangeArray = new long[length * 2];
                for (int i2 = 0; i2 < length; i2++) {
                    app.table.model.TableCell startCell_temp = companyData.getCell(splitDistribArray[i2][0], splitDistribArray[i2][1]);
                    if (startCell_temp.isFormula()) {
                        startCell_temp = startCell_temp.getLeftCell();
                    }
                    toRangeArray[i2 * 2] = startCell_temp.getStartOffset();
                    app.table.model.TableCell endCell_temp = companyData.getCell(splitDistribArray[i2][0], splitDistribArray[i2][1] + columnCount - 1);
                    if (endCell_temp.isFormula()) {
                        endCell_temp = endCell_temp.getLeftCell();
                    }
                    toRangeArray[i2 * 2 + 1] = endCell_temp.getEndOffset();
                }
            }
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableOpUndo(companyData, beginEvent, 9, 1));
            }
            fireTableEvent(doc, companyData, beginEvent);
            return toRangeArray;
        } finally {
            // Always release the list lock and the document write lock.
            if (lh != null) {
                lh.updateUnlock();
                if (companyData != null) {
                    long[] toBeUpdateRangeArray = new long[]{companyData.getStartOffset(), companyData.getEndOffset()};
                    ArrayList<Integer> listArray = BNUtility.getSelectListArray(doc, toBeUpdateRangeArray[0], toBeUpdateRangeArray[1], null);
                    BNUtility.addListUpdateEdit(doc, lh, toBeUpdateRangeArray, listArray, false, true);
                    if (listArray != null) {
                        int count = listArray.size();
                        for (int i = 0; i < count; i++) {
                            selectList.add(listArray.get(i));
                        }
                    }
                    lh.updateBNSequence(selectList, false, toBeUpdateRangeArray, true);
                }
            }
            doc.writeUnlock();
        }
    }

    protected static ComposeElement insertParagraphElement(DoorsSheet ds, Document2 doc, long startPos) {
        Element2 paragraphElement = ElementFactory.newText(doc, null, new char[]{'\r'});
        ComposeElement element = ElementFactory.createComposeElement(doc, ds, (short) 10000);
        int rowIndex = element.getStartParaRow(doc);
        ElementUtil.setObject(doc, ds, rowIndex, 0, ElementFactory.createParagraph(doc, null, startPos, 1 + startPos));
        ElementUtil.setObject(doc, ds, rowIndex, 1, paragraphElement);
        return element;
    }

    // Replaces the control character found at the start of the string with spaces throughout.
    private static String replaceControlChars(String strCell) {
        if (strCell == null) {
            return "";
        }
        if (strCell.length() == 0) {
            return strCell;
        }
        switch (strCell.charAt(0)) {
            case '\u0001':
                return strCell.replace('\u0001', ' ');
            case '\u0002':
                return strCell.replace('\u0002', ' ');
            case '\u0005':
                return strCell.replace('\u0005', ' ');
            case '\u0006':
                return strCell.replace('\u0006', ' ');
            case '\u0007':
                return strCell.replace('\u0007', ' ');
            case '\b':
                return strCell.replace('\b', ' ');
            case '\n':
                return strCell.replace('\n', ' ');
            case '\u000b':
                return strCell.replace('\u000b', ' ');
            case '\f':
                return strCell.replace('\f', ' ');
            case '\r':
                return strCell.replace('\r', ' ');
            case '\u000e':
                return strCell.replace('\u000e', ' ');
            case '\u000f':
                return strCell.replace('\u000f', ' ');
            case '\u2002':
                return strCell.replace('\u2002', ' ');
            case '\u2003':
                return strCell.replace('\u2003', ' ');
            case '\u0640':
                return strCell.replace('\u0640', ' ');
            case '\uffff':
                return strCell.replace('\uffff', ' ');
            default:
                return strCell;
        }
    }

    protected static DCellAttr getCellAttr(Worksheet sheet) {
        return sheet.getBook().getLibSet().getCellAttrByIndex(sheet.getAttrIndex());
    }

    private static boolean isWholeRowSelected(Document2 doc, Table companyData, long[] rangeArray) {
        return getRowSpans(doc, companyData, rangeArray).length == companyData.getChildrenCount();
    }

    public static void deleteRowsRange(Document2 doc, long[] rangeArray) {
        Table companyData = TableUtils.getCommonTable(doc, rangeArray);
        if (companyData != null) {
            int[][] rowArray = getRowSpans(doc, companyData, rangeArray);
            if (doc.isTrackRevisions() && doc.getContentType() >= 0 && doc.getContentType() <= 5) {
                for (int i = rowArray.length - 1; i >= 0; i--) {
                    TableRow rowElem = (TableRow) companyData.getRow(rowArray[i][0]);
                    int startColumn = rowArray[i][1];
                    int endColumn = rowArray[i][2];
                    while (endColumn >= startColumn) {
                        if (rowElem != null) {
                            TableElement cell = rowElem.getCellAt(endColumn);
                            if (cell != null) {
                                long startOffset = cell.getStartOffset();
                                long endOffset = cell.getEndOffset();
                                if (endOffset > startOffset) {
                                    ((WPDocument) doc).getTracker().remove(startOffset, endOffset - startOffset);
                                }
                            }
                        }
                        endColumn--;
                    }
                }
                return;
            }
            if (rowArray.length == companyData.getChildrenCount()) {
                clearRangeContent(companyData);
            } else {
                deleteRowRanges(doc, companyData, rowArray);
            }
        }
    }

    public static long[] applyRowHeightsAndCopy(Document2 doc, long[] rangeArray, boolean isVertical, int partCount, int columnCount, float[] rowHeights) {
        if (isVertical && partCount > 1 && partCount >= rangeArray.length / 2) {
            int heightSize = rowHeights.length;
            Table companyData = TableUtils.getCommonTable(doc, rangeArray);
            if (companyData == null) {
                return rangeArray;
            }
            TableRow dRow = (TableRow) companyData.getRow(rangeArray[0], doc);
            int nRowIndex = dRow.getIndex();
            if (rangeArray.length != 2 || dRow.getFlags().getScale() != 0.0f) {
                for (int nIndex = 0; nIndex < heightSize; nIndex++) {
                    if (companyData.getRow(nRowIndex + nIndex).getFlags().getLevel() != 1) {
                        companyData.setRowHeightForGrid(nRowIndex + nIndex, rowHeights[nIndex]);
                    }
                }
            }
        }
        return copyRangeCells(doc, rangeArray, isVertical, partCount, columnCount);
    }

    protected static DocumentEvent createRangeEvent(Document2 doc, long startPos, long rangeLength, int type) {
        long length = rangeLength < 1L ? 1L : rangeLength;
        long start = startPos < 0L ? 0L : startPos;
        return ((WPDocument) doc).createSpecialEvent(doc, start, length, type, 0);
    }

    private static void adjustFormulasAfterDelete(Document2 doc, Table companyData, int[][] rowArray, boolean isVertical) {
        if (isVertical) {
            int rowSize = rowArray.length;
            if (canMerge() && rowArray[rowSize - 1][2] >= rowArray[0][1]) {
                UndoEdit2 undo = TableUtils.getWorkBook(doc).adjustFTFormula(TableUtils.getSheetByID(doc, companyData.getSheetID()), rowArray[0][0], rowArray[0][1], rowArray[rowSize - 1][0], rowArray[rowSize - 1][2], true, false, false);
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(undo);
                }
            }
        }
    }

    protected static DCellAttr getSheetCellAttr(Document2 doc, int sheetID) {
        Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
        return TableUtils.getWorkBook(doc).getLibSet().getCellAttrByIndex(sheet.getAttrIndex());
    }

    private static boolean isBlockSelectable(Table companyData, int[][] rowArray, int[] xRange) {
        if (rowArray.length == companyData.getRowCount()) {
            return true;
        }
        int startRow = companyData.getCell(rowArray[0][0], rowArray[0][1]).getRange().getStartRow();
        int endRow = companyData.getCell(rowArray[rowArray.length - 1][0], rowArray[rowArray.length - 1][1]).getRange().getEndRow();
        if (startRow == companyData.getStartRow() && endRow == companyData.getEndRow()) {
            for (int[] subRow : rowArray) {
                for (int j = subRow[1]; j <= subRow[2]; j++) {
                    if (!companyData.getCell(subRow[0], j).isSelected()) {
                        BasicRange bRange = companyData.getCell(subRow[0], j).getRange();
                        if (bRange.getStartColumn() > xRange[1] && bRange.getEndColumn() < xRange[0]) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /** Builds [row, firstCell, lastCell] ranges covering whole rows and deletes those rows (deleteRowRanges). */
    private static void applyRowRange(Document2 document, Table table, TableRow startRow, TableRow endRow) {
        // The end row must not come before the start row, or the array size turns negative. For
        // example, rows 2..4 give three ranges starting at cell 0.
        int startIndex = startRow.getIndex();
        int endIndex = endRow.getIndex();
        int[] dims = new int[2];
        dims[1] = 3;
        dims[0] = endIndex - startIndex + 1;
        int[][] ranges = (int[][]) Array.newInstance(int.class, dims);
        for (int rowIndex = startIndex; rowIndex <= endIndex; rowIndex++) {
            int slot = rowIndex - startIndex;
            ranges[slot][0] = rowIndex;
            ranges[slot][1] = 0;
            ranges[slot][2] = table.getRow(rowIndex).getChildrenCount() - 1;
        }
        deleteRowRanges(document, table, ranges);
    }

    /**
     * Walks ranges bottom-up and each row's cells right to left, so the cells a split adds never
     * shift the indices of cells still to be visited.
     */
    private static void splitCellsHorizontally(Document2 document, Table table, int[][] ranges, int parts,
            DocumentEvent firstContext, DocumentEvent secondContext) {
        for (int rangeIndex = ranges.length - 1; rangeIndex >= 0; rangeIndex--) {
            TableRow row = (TableRow) table.getRow(ranges[rangeIndex][0]);
            int firstCell = ranges[rangeIndex][1];
            for (int cellIndex = ranges[rangeIndex][2]; cellIndex >= firstCell; cellIndex--) {
                app.table.model.TableCell cell = row.getCell(cellIndex);
                if (!cell.isFormula()) {
                    float width = cell.getWidth();
                    // every part needs at least 16 units of width
                    float minWidth = parts * 16;
                    if (width < minWidth) {
                        int endColumn = cell.getRange().getEndColumn();
                        table.setColumnWidthForGrid(endColumn, table.getColumnWidthForGrid(endColumn) + (minWidth - width));
                        width = minWidth;
                    }
                    float partWidth = width / parts;
                    // Splits parts-1 times, each time on the cell the previous split returned. A
                    // null return keeps the old width for the next step.
                    for (int part = 0; part < parts - 1; part++) {
                        cell = splitMergedCellAt(document, table, cell, width - partWidth, firstContext, secondContext);
                        if (cell != null) {
                            width = cell.getWidth();
                        }
                    }
                }
            }
        }
    }

    protected static TableChangeEvent deleteCellUndoable(Table table, app.table.model.TableCell cell, DocumentEvent context) {
        Document2 document = table.getDocument();
        // The undo edit is posted only while undo recording is on. The structure edit is returned
        // either way.
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new TableOpUndo(table, cell, 4));
        }
        // The cell's parent must be a Row.
        TableElement parent = (TableRow) cell.getParent();
        int index = cell.getIndex();
        // The same single-cell array serves as both node arrays of the edit.
        TableElement[] nodes = {cell};
        return new TableChangeEvent(table, parent, parent.getIndex(), index, nodes, nodes, 4);
    }

    public static String getDisplayText(CellModel content, DoorsSheet sheet) {
        Object value = content.getCellValue();
        // Checked in this order. Chart and Picture values both show error string 13, and
        // anything else goes to FormulaEvaluator.toText.
        if (value instanceof AttrHelper) {
            return ((AttrHelper) value).getImageName(sheet.getParent());
        }
        if (value instanceof Media) {
            return ((Media) value).getMediaName();
        }
        if (value instanceof FormulaCommonError) {
            return ((FormulaCommonError) value).getCommonErrorString();
        }
        if (value instanceof ChartObject) {
            return FormulaCommonError.getCommonErrorString(13);
        }
        if (value instanceof Picture) {
            return FormulaCommonError.getCommonErrorString(13);
        }
        if (value instanceof LinkRangeModel) {
            return value.toString();
        }
        return FormulaEvaluator.toText(value);
    }

    protected static DCellAttr copySheetCellAttr(Worksheet sheet) {
        DCellAttr attr = getCellAttr(sheet);
        if (attr != null) {
            // Returns a clone, not the sheet's own instance. The result is null when the sheet has
            // none.
            return (DCellAttr) attr.clone();
        }
        return null;
    }

    /** True when every range starts at the first cell and ends at the last (or second to last) cell of its row. */
    private static boolean coversFullRows(Table table, int[][] ranges) {
        int length = ranges.length;
        if (length > 0) {
            for (int rangeIndex = 0; rangeIndex < length; rangeIndex++) {
                TableElement row = table.getRow(ranges[rangeIndex][0]);
                // Since && binds tighter than ||, this fails when the range does not start at cell
                // 0, or when it ends at neither of the last two cells.
                if (ranges[rangeIndex][1] != 0 || ranges[rangeIndex][2] != row.getChildrenCount() - 2
                        && ranges[rangeIndex][2] != row.getChildrenCount() - 1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static void deleteTableAt(long offset, Document2 document) {
        // Nothing happens when no element is found at the offset or no table contains it.
        if (TableUtils.getElementAt(document, offset) == null) {
            return;
        }
        Table table = TableUtils.findTableAt(offset, document);
        if (table != null) {
            removeTable(table);
        }
    }

    private static int[][] splitRows(Document2 document, Table table, int[][] ranges, int parts,
            DocumentEvent firstContext, DocumentEvent secondContext) {
        TableRow row = (TableRow) table.getRow(ranges[0][0]);
        // Only the first range's row is split, and its height is shared equally. For example, a
        // height of 60 in 3 parts gives three rows of 20.
        float rowHeight = table.getRowHeightForGrid(ranges[0][0]) / parts;
        int childrenCount = row.getChildrenCount();
        // The original row's cell formats (live views of its cells) are taken before rows are inserted, so every new row repeats the original row's
        // cell formats.
        CellFormat[] formats = new CellFormat[childrenCount];
        for (int cellIndex = 0; cellIndex < childrenCount; cellIndex++) {
            formats[cellIndex] = row.getCell(cellIndex).getFormat();
        }
        int extraRows;
        int insertCount = extraRows = parts - 1;
        // The new rows take each source cell's border lines (the ChartStyle setLineColor writes
        // and getBackColor reads).
        ChartStyle[] lineColors = new ChartStyle[childrenCount];
        for (int cellIndex = 0; cellIndex < childrenCount; cellIndex++) {
            lineColors[cellIndex] = formats[cellIndex].getBackColor();
        }
        insertCopiedRows(document, table, ranges, extraRows, lineColors, firstContext, secondContext);
        shiftCellRanges(document, table, ranges[0][0], insertCount);
        // The original row followed by the parts-1 new rows. With parts of 1, nothing is inserted.
        int lastRow = ranges[0][0] + parts - 1;
        for (int rowIndex = ranges[0][0]; rowIndex <= lastRow; rowIndex++) {
            table.setRowHeightForGrid(rowIndex, rowHeight);
        }
        int[] dims = new int[2];
        dims[1] = 3;
        dims[0] = parts;
        // One range per resulting row, each with the first range's cell span.
        int[][] result = (int[][]) Array.newInstance(int.class, dims);
        for (int slot = 0; slot < result.length; slot++) {
            result[slot][0] = ranges[0][0] + slot;
            result[slot][1] = ranges[0][1];
            result[slot][2] = ranges[0][2];
        }
        return result;
    }

    private static Table createTableModel(Document2 document, long offset, int rowCount, int colCount,
            Element2[][] elements, AttributeSet2 attributes) {
        int sheetId = TableUtils.createSheetId(document);
        // Sheet range is rows 0..rowCount-1 and columns 0..colCount-1. Both counts must be at
        // least 1.
        Table table = new FTModel(offset, sheetId, 0, 0, rowCount - 1, colCount - 1);
        TableUtils.syncSheetData(sheetId, document);
        int objectIndex = document.getAuxSheet().setCellObject(89, table);
        table.setDocument(document);
        table.setTableAttr(new DefaultTableAttr(table));
        // The object index from the aux sheet is written into the leaf's attributes. The same
        // array is then set on the paragraph, so both refer to this table.
        short[] otherAttr = AttributeUtil.setAttr(elements[0][1].getOtherAttr(), 16048, objectIndex);
        elements[0][1].setOtherAttr(otherAttr);
        table.setElement(elements[0][0]);
        ESimpleAttributeSet set = new ESimpleAttributeSet(attributes, document);
        STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
        attributeStyleManager.setParaSpecialType(set, 0);
        attributeStyleManager.setParaAlignType(set, attributeStyleManager.getParaAlignType(attributes));
        int addAttrToElement = attributeStyleManager.addAttrToElement(elements[0][0], null, set);
        elements[0][0].setAttrsID(addAttrToElement, document);
        elements[0][0].setOtherAttr(otherAttr);
        attributeStyleManager.resetAttrMemory();
        return table;
    }

    /** Collects the row header cells of both tables, the first table's rows first. */
    private static CellModel[] collectRowCells(Document2 document, Table first, Table second) {
        int rowCount = first.getRowCount();
        int total = second.getRowCount() + rowCount;
        CellModel[] cells = new CellModel[total];
        Worksheet firstSheet = TableUtils.getSheetByID(document, first.getSheetID());
        Worksheet secondSheet = TableUtils.getSheetByID(document, second.getSheetID());
        for (int index = 0; index < total; index++) {
            // Second-table rows follow the first. For example, with 3 first rows, index 4 reads
            // row 1 of the second table.
            cells[index] = index < rowCount ? firstSheet.getCell(index, -1) : secondSheet.getCell(index - rowCount, -1);
        }
        return cells;
    }

    public static DCellAttr copyDocCellAttr(Document2 document, int index) {
        DCellAttr attr = getSheetCellAttr(document, index);
        if (attr != null) {
            // Returns a clone, not the document's own instance. The result is null when there is
            // none.
            return (DCellAttr) attr.clone();
        }
        return null;
    }

    /** True when the ranges cover every row of the table from its first to its last (or second to last) cell. */
    private static boolean coversWholeTable(Table table, int[][] ranges) {
        int rowCount = table.getRowCount();
        // Matches ranges to rows by position only: ranges[i] is checked against row i, and
        // ranges[i][0] is never read. A table with no rows and an empty ranges array counts as
        // covered.
        if (rowCount == ranges.length) {
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                int childrenCount = table.getRow(rowIndex).getChildrenCount();
                if (ranges[rowIndex][1] != 0) {
                    return false;
                }
                if (ranges[rowIndex][2] != childrenCount - 1) {
                    int lastCell = ranges[rowIndex][2];
                    childrenCount -= 2;
                    if (lastCell != childrenCount) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static void removeTable(Table table) {
        Document2 document = table.getDocument();
        long startOffset = table.getStartOffset();
        long endOffset = table.getEndOffset();
        if (document.isTrackRevisions()) {
            // A tracked delete marks the table's whole span deleted (RevisionAttrHandler); the table stays.
            document.remove(startOffset, endOffset - startOffset);
            return;
        }
        // What the document's own remove takes out with a span (WPDocument.mremove) goes first, while the cells are there:
        // the comments, fields, bookmarks and other handlers' parts, and the notes; their undo runs once the table is back.
        FUtilities.remove(startOffset, endOffset - startOffset, document);
        TextUtils2.removeNotes(document, startOffset, endOffset - startOffset);
        // The table leaves the document (its list, object and paragraph mark; else its cells are still read as the text
        // there), the tables in its cells leave the list, then its span goes as InsertTableEdit.undo takes it out: the
        // offsets reserved behind the table's paragraph mark, then the mark. Undo puts them back in the reverse order.
        long reserved = endOffset - startOffset - 1L;
        ArrayList<Table> nested = TableUtils.getNestedTables(table, document);
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new RemoveTableEdit(document, table, nested, startOffset));
            document.fireUndoableEditUpdate(new OffsetUndo(document, table, startOffset + 1L, reserved, 1, 1));
        }
        TableUtils.removeTables(document, new Table[] {table});
        TableUtils.getTables(document).removeAll(nested);
        removeRangeOffsets(document, table, startOffset + 1L, reserved);
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new OffsetUndo(document, table, startOffset + 1L, reserved, 1, 0));
        }
        document.remove(startOffset, 1L);
    }

    /** Inserts an empty paragraph next to the table and returns its offset. */
    private static long insertParagraphBefore(Document2 document, Table table) {
        long startOffset = table.getStartOffset();
        Table parent = (Table) table.getParent();
        // For a nested table, the boundary is the start of the enclosing cell's content; otherwise
        // it is the start of the section.
        long sectionStart = (parent == null ? document.getSection(startOffset)
                : (ComposeElement) parent.getCell(startOffset, document).getCellValue()).getStartOffset(document);
        int insertInside = 1;
        int atSectionStart;
        if (startOffset == sectionStart) {
            atSectionStart = 1;
        } else {
            atSectionStart = 0;
        }
        long previousOffset = startOffset - 1L;
        Table previousTable = TableUtils.findTableAt(previousOffset, document);
        // With no table right before this one, the case is handled like a section start.
        if (previousTable == null && table != null) {
            atSectionStart = 1;
        }
        int adjacentTable = atSectionStart != 0 || previousTable == null
                || previousTable.getEndOffset() != table.getStartOffset() ? 0 : 1;
        boolean special = atSectionStart != 0 ? false
                : isSpecialParagraph(document, (ParagraphElement) document.getParagraph(previousOffset), null);
        // The paragraph goes inside the preceding text, at its last offset, only when none of
        // these hold. Otherwise the break is inserted at the table's own start.
        if (atSectionStart != 0 || adjacentTable != 0 || special) {
            insertInside = 0;
        }
        String lineBreak = String.valueOf('\n');
        ESimpleAttributeSet set = new ESimpleAttributeSet(new short[]{-9, 0, 0});
        if (table.getParent() == null && insertInside == 0) {
            document.insertString(startOffset, lineBreak, null, null, 1);
            ((WPDocument) document).msetParagraphAttributes(startOffset, 1L, set);
            return startOffset;
        }
        if (insertInside != 0) {
            startOffset = previousOffset;
        }
        document.insertString(startOffset, lineBreak, null);
        ((WPDocument) document).msetParagraphAttributes(insertInside != 0 ? startOffset + 1L : startOffset, 1L, set);
        // Returns the offset of the new empty paragraph, one past the insertion point when
        // inserted inside.
        return insertInside != 0 ? startOffset + 1L : startOffset;
    }

    private static Element2[][] createTableElements(Document2 document, Element2 element, long offset) {
        // A 1x2 array: [0][0] is a paragraph spanning offset..offset+1, and [0][1] is a leaf
        // holding a single '\r'.
        Element2[][] elements = (Element2[][]) Array.newInstance(Element2.class, 1, 2);
        char[] chars = {'\r'};
        elements[0][1] = ElementFactory.newText(document, null, chars);
        elements[0][0] = ElementFactory.createParagraph(document, null, offset, offset + 1L);
        return elements;
    }

    private static float getExtAttrValue(Worksheet sheet, int row, int col, boolean raw) {
        int extAttrIndex = sheet.getExtAttrIndex(row, col, 16265);
        if (!AttrUtil.isValidIndex(extAttrIndex)) {
            return 0.0F;
        }
        // The index itself is the stored value, in thousandths. For example, 2500 gives 2.5 raw;
        // otherwise it is unit-converted first. An invalid index yields 0.
        float value = extAttrIndex;
        if (raw) {
            return value / 1000.0F;
        }
        return Units.toPixel(value) / 1000.0F;
    }

    private static int[][] getAllCellRanges(Table table) {
        int childrenCount = table.getChildrenCount();
        int[] dims = new int[2];
        dims[1] = 3;
        dims[0] = childrenCount;
        int[][] ranges = (int[][]) Array.newInstance(int.class, dims);
        // The table's children count is taken as its row count.
        for (int rowIndex = 0; rowIndex < childrenCount; rowIndex++) {
            ranges[rowIndex][0] = rowIndex;
            ranges[rowIndex][1] = 0;
            ranges[rowIndex][2] = table.getRow(rowIndex).getChildrenCount() - 1;
        }
        return ranges;
    }

    public static boolean isWholeTableSelected(Document2 document, Table table, long[] offsets) {
        // Only the first set of ranges from the selection is tested.
        return coversWholeTable(table, collectCellRanges(document, table, offsets)[0]);
    }

    private static void removeTableRange(Table table) {
        long startOffset = table.getStartOffset();
        long endOffset = table.getEndOffset();
        removeRange(table.getDocument(), startOffset, endOffset - startOffset);
    }

    /**
     * The start of the cell after (forward) or before the cell at offset in its table, in the
     * order the cells stand (row by row; a row's last child, its end mark, is not a cell to move
     * to); -1 outside a table or past its first or last cell.
     */
    public static long getTableOffsetAfter(Document2 document, long offset, boolean forward) {
        Table table = TableUtils.findTableAt(offset, document);
        if (table == null) {
            return -1L;
        }
        TableRow row = (TableRow) table.getRow(offset, document);
        app.table.model.TableCell cell = table.getCell(offset, document);
        if (row == null || cell == null) {
            return -1L;
        }
        int rowIndex = row.getIndex();
        int cellIndex = cell.getIndex() + (forward ? 1 : -1);
        while (true) {
            if (cellIndex >= 0 && cellIndex < row.getChildrenCount() - 1) {
                return row.getCell(cellIndex).getStartOffset();
            }
            rowIndex += forward ? 1 : -1;
            if (rowIndex < 0 || rowIndex > table.getEndRow()) {
                return -1L;
            }
            row = (TableRow) table.getRow(rowIndex);
            cellIndex = forward ? 0 : row.getChildrenCount() - 2;
        }
    }

    public static long resolveOffset(Document2 document, long offset, boolean flag) {
        return resolveOffsetAt(document, offset, flag, true);
    }

    public static Table insertTable(int styleIndex, long offset, AttributeSet2 attributes, boolean doubleBreak,
            Document2 document, int sheetId, int endRow, int endCol, boolean setStart) {
        String breaks = doubleBreak ? "\n\n" : "\n";
        // With a double break, the table starts one past offset, behind the first break.
        FTModel model = new FTModel(offset + breaks.length() - 1L, sheetId, 0, 0, endRow, endCol);
        TableUtils.syncSheetData(sheetId, document);
        int objectIndex = document.getAuxSheet().setCellObject(89, model);
        model.setDocument(document);
        model.setTableAttr(new DefaultTableAttr(model));
        model.getTableAttr().setStyleIndex(styleIndex);
        model.createRows();
        if (setStart) {
            // Applied before the elements exist, so the start matches the model's offset.
            TableUtils.relayoutOffsets(model, offset + (long) (doubleBreak ? 1 : 0));
        }
        ChangeEvent event = new ChangeEvent(document, offset, breaks.length(), 1, 0);
        LayoutManager.getInstance().updateAttrs(attributes, document);
        Element2[] elements = ElementFactory.createElements(event, breaks, attributes);
        TextModelUtil.INSTANCE.applyInsert(offset, breaks.length(), elements, -2, event);
        document.getBidiStrategy().adjustBidi(document, offset, breaks.length(), true);
        long tableLength = model.getEndOffset() - model.getStartOffset();
        // Reserves the remaining length of the table's span after the inserted breaks (in a table's cell, in that cell).
        document.insertOffset(offset + (doubleBreak ? 2 : 1), tableLength - 1L, true);
        Element2 paragraph;
        // The table is tied to the paragraph of the last inserted break (the second of two). The
        // elements made are that paragraph's leaves; the paragraph is the row applyInsert made (in a
        // table's cell, the cell's row).
        long tableMark = offset + (doubleBreak ? 1 : 0);
        paragraph = ParagraphUtil.computeParagraph(document, tableMark);
        Element2 leaf = document.getLeaf(tableMark);
        short[] otherAttr = paragraph.getOtherAttr();
        // Works on a copy of the paragraph's array, or on null when it has none. The result holds
        // the object index under 16048 and is shared by the leaf and the paragraph.
        short[] tableAttr = AttributeUtil.setAttr(otherAttr != null ? otherAttr.clone() : otherAttr, 16048,
                objectIndex);
        leaf.setOtherAttr(tableAttr);
        model.setElement(paragraph);
        ESimpleAttributeSet set = new ESimpleAttributeSet();
        STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
        attributeStyleManager.setParaSpecialType(set, 0);
        // Direction 0 gives alignment 0. Any other direction gives 2.
        if (model.getTableAttr().getDirection() == 0) {
            attributeStyleManager.setParaAlignType(set, 0);
        } else {
            attributeStyleManager.setParaAlignType(set, 2);
        }
        attributeStyleManager.setParaLevel(set, 0);
        paragraph.setAttrsID(attributeStyleManager.addAttrToElement(paragraph, null, set), document);
        attributeStyleManager.resetAttrMemory();
        paragraph.setOtherAttr(tableAttr);
        document.addHandler(17, new FTHandler(document));
        // The undo edit is posted only while undo recording is on. It captures everything needed
        // to reverse the insert.
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new InsertTableEdit(document, model, offset, objectIndex, elements, breaks,
                    doubleBreak, tableLength, tableAttr));
        }
        if (setStart) {
            TableUtils.sortTables(document);
        }
        TableUtils.registerTable(document, model);
        ((WPDocument) document).fireInsertUpdate(event);
        attributeStyleManager.resetAttrMemory();
        long tableOffset = offset + breaks.length() - 1L;
        Table parent = (Table) model.getParent();
        if (parent != null) {
            app.table.model.TableCell cell = parent.getCell(tableOffset, document);
            new ArrayList<>(1).add(cell);
        }
        return model;
    }

    protected static int findCellIndex(TableRow row, int column) {
        int high = row.getChildrenCount() - 1;
        int low = 0;
        while (low <= high) {
            // Since + binds tighter than >>, this is (low + high) >> 1. Cells must be sorted by
            // column and must not overlap. For example, with cells spanning columns 0-1, 2 and
            // 3-5, column 4 gives index 2. The result is -1 when no cell covers the column.
            int middle = low + high >> 1;
            BasicRange range = row.getCell(middle).getRange();
            if (range.getStartColumn() <= column && column <= range.getEndColumn()) {
                return middle;
            }
            if (column < range.getStartColumn()) {
                middle--;
                high = middle;
                continue;
            }
            middle++;
            low = middle;
        }
        return -1;
    }

    /** Cumulative left edges of the grid columns, with one extra entry past the last column. */
    private static float[] getColumnPositions(Table table, float indent, boolean ignoreIndent) {
        if (ignoreIndent) {
            indent = 0.0F;
        } else if (indent > 0.0F) {
            // The indent is subtracted at every step, so the offset it causes grows with the
            // column index.
            indent = (float) (indent * 0.21375661375661378);
        }
        int colCount = table.getColCount();
        float[] positions = new float[colCount + 1];
        for (int col = 1; col < colCount; col++) {
            int previous = col - 1;
            positions[col] = table.getColumnWidthForGrid(previous) + positions[previous] - indent;
        }
        // The extra entry is a fixed 12 past the last column's left edge, not that column's width.
        // For example, widths 50 and 60 give [0, 50, 62]. The table needs at least one column.
        positions[colCount] = positions[colCount - 1] + 12.0F;
        return positions;
    }

    public static boolean isSpecialParagraph(Document2 document, ParagraphElement element, Text text) {
        if (text != null) {
            AttributeSet2 attributes = text.getAttributes();
            if (document.getAttributeStyleManager().getTarget(attributes) > 0) {
                return true;
            }
        }
        int attribute = document.getAttributeStyleManager().getAttribute(element.getAttributes(), -311);
        // A text with a positive target is special without looking at the paragraph. The element
        // must not be null.
        return attribute == 0 || attribute == 1 || attribute == 2 || attribute == -48;
    }

    protected static void clearCellContents(Document2 document, Table table, int[][] ranges) {
        // Runs bottom-up and right to left, so removing one cell's text does not move the offsets
        // of the cells still to be cleared, which all lie earlier in the document.
        for (int rangeIndex = ranges.length - 1; rangeIndex >= 0; rangeIndex--) {
            TableRow row = (TableRow) table.getRow(ranges[rangeIndex][0]);
            int firstCell = ranges[rangeIndex][1];
            for (int cellIndex = ranges[rangeIndex][2]; cellIndex >= firstCell; cellIndex--) {
                if (row != null) {
                    app.table.model.TableCell cell = row.getCell(cellIndex);
                    if (cell != null && !cell.isFormula()) {
                        long startOffset = cell.getStartOffset();
                        // the cell's last mark stays: removeRows takes it with the rows' range
                        long endOffset = cell.getEndOffset() - 1;
                        if (endOffset > startOffset) {
                            // remove without recording revisions
                            boolean trackRevisions = document.isTrackRevisions();
                            if (trackRevisions) {
                                document.setTrackRevisions(false);
                            }
                            ((WPDocument) document).removeForFtRevision(startOffset, endOffset - startOffset);
                            if (trackRevisions) {
                                document.setTrackRevisions(true);
                            }
                        }
                    }
                }
            }
        }
    }

    public static long resolveOffsetAt(Document2 document, long offset, boolean flag, boolean secondFlag) {
        return insertRowAtOffset(document, TableUtils.findTableAt(offset, document), offset, flag, secondFlag);
    }

    public static Table insertDefaultTable(long offset, AttributeSet2 attributes, boolean doubleBreak,
            Document2 document, int sheetId, int endRow, int endCol, boolean setStart) {
        return insertTable(0, offset, attributes, doubleBreak, document, sheetId, endRow, endCol, setStart);
    }

    /**
     * Same search as findCellIndex, limited to cell indices low..high inclusive.
     */
    protected static int findCellIndexInRange(TableRow row, int column, int low, int high) {
        while (low <= high) {
            int middle = low + high >> 1;
            BasicRange range = row.getCell(middle).getRange();
            if (range.getStartColumn() <= column && column <= range.getEndColumn()) {
                return middle;
            }
            if (column < range.getStartColumn()) {
                middle--;
                high = middle;
                continue;
            }
            middle++;
            low = middle;
        }
        return -1;
    }

    /** Concatenates the text of all cells, nested tables included; each row ends with a line feed. */
    public static String getPlainText(Table table, DoorsWorkbook book) {
        int startRow = table.getStartRow();
        int endRow = table.getEndRow();
        int startCol = table.getStartCol();
        // The last grid column is excluded from the text.
        int lastCol = table.getEndCol() - 1;
        DoorsSheet doorsSheet = book.getDoorsSheet(table.getSheetID());
        DoorsSheet auxSheet = doorsSheet.getAuxSheet();
        DoorsSheet parentAuxSheet = book.getSheetByID(auxSheet.getParentDoorsData().getId());
        String text = "";
        for (; startRow <= endRow; startRow++) {
            for (int col = startCol; col <= lastCol; col++) {
                Object cellObject = TableUtils.getCellObject(doorsSheet, startRow, col);
                if (cellObject != null && cellObject instanceof ComposeElement) {
                    ComposeElement element = (ComposeElement) cellObject;
                    int startParaRow = element.getStartParaRow(null);
                    int endParaRow = element.getEndParaRow(null);
                    for (; startParaRow < endParaRow; startParaRow++) {
                        // A paragraph whose attributes point to a table object is a nested table;
                        // its text is produced recursively.
                        Table nestedTable = (Table) parentAuxSheet.getCellObject(89,
                                ShortTableSearch.findValue(((ParagraphElement) ElementUtil.getElement(auxSheet, startParaRow, 0))
                                .getOtherAttr(), 16048));
                        if (nestedTable != null) {
                            text = text.concat(getPlainText(nestedTable, book));
                        } else {
                            int elementCount = ElementUtil.getColumnCount(auxSheet, startParaRow);
                            int elementIndex = 0;
                            while (elementIndex < elementCount) {
                                // Incremented before the read, so elements 1..elementCount are
                                // visited and element 0 is skipped.
                                elementIndex++;
                                Object child = ElementUtil.getElement(auxSheet, startParaRow, elementIndex);
                                if (child instanceof Text) {
                                    text = text.concat(((Text) child).getText());
                                }
                            }
                        }
                    }
                }
                // At the row's last column, a trailing '\r' becomes '\n'. Text that does not end
                // with '\r' is left as is.
                if (col == lastCol && text.length() > 0 && text.endsWith("\r")) {
                    text = text.substring(0, text.length() - 1) + "\n";
                }
            }
        }
        return text;
    }

    protected static UndoEdit2 updateCellBlock(Document2 document, int sheetId, int row, int col, int rowSpan,
            int colSpan) {
        // Nothing is done when neither span is positive. The result is the sheet's undo edit of the
        // merge (the caller fires it), null when nothing was merged.
        if (rowSpan <= 0 && colSpan <= 0) {
            return null;
        }
        Worksheet sheet = TableUtils.getSheetByID(document, sheetId);
        int endRow = row + rowSpan - 1;
        int endCol = col + colSpan - 1;
        int[] start = findMergeStart(sheet, row, col, endRow, endCol);
        Object content;
        int attrValue;
        if (start != null) {
            TableUtils.getCellObject(sheet, start[0], start[1]);
            content = getCellContent(sheet, start[0], start[1]);
            attrValue = getExtAttr(sheet, start[0], start[1], 32708);
        } else {
            attrValue = -1;
            content = null;
        }
        // When the block's merge start lies elsewhere, its attribute and content are moved to
        // (row, col). With no merge start, -1 is written.
        if (start == null || start[0] != row || start[1] != col) {
            if (document.getUndoFlag()) {
                int extAttrIndex = sheet.getExtAttrIndex(row, col, 32708);
                document.fireUndoableEditUpdate(new ElementEdit(document, sheetId, row, col,
                        extAttrIndex == Integer.MAX_VALUE ? -1 : extAttrIndex, attrValue, 2));
            }
            TableUtils.setExtAttr(sheet, row, col, 32708, attrValue);
            if (content != null) {
                setCellValueWithUndo(document, sheet, row, col, content);
            }
        }
        return updateMergeRange(document, sheet, row, col, endRow, endCol, true);
    }

    /**
     * The first position of the block (row by row) whose cell holds a value element (extension
     * attribute 32708), as {row, column}; null when no cell of the block holds one.
     */
    private static int[] findMergeStart(Worksheet sheet, int row, int col, int endRow, int endCol) {
        for (int r = row; r <= endRow; r++) {
            for (int c = col; c <= endCol; c++) {
                if (AttrUtil.isValidIndex(sheet.getExtAttrIndex(r, c, 32708))) {
                    return new int[] {r, c};
                }
            }
        }
        return null;
    }

    private static Object getCellContent(Worksheet sheet, int row, int col) {
        return TableUtils.getCellElement(sheet, row, col);
    }

    private static int getExtAttr(Worksheet sheet, int row, int col, int type) {
        int index = sheet.getExtAttrIndex(row, col, type);
        return AttrUtil.isValidIndex(index) ? index : -1;
    }


    /**
     * Merges the block (row, col)..(endRow, endCol) on the sheet when it spans more than one cell
     * (manual: a merge the user asked for); returns the sheet's undo edit, or null. The table's sheet
     * takes no centring of the merged block (its cells' alignment is in their paragraphs).
     */
    private static UndoEdit2 updateMergeRange(Document2 document, Worksheet sheet, int row, int col, int endRow,
            int endCol, boolean manual) {
        if (endRow <= row && endCol <= col) {
            return null;
        }
        // The sheet takes the corners as start row, start column, end row, end column (Sheet).
        return sheet.mergeCells(row, col, endRow, endCol, false, false, 4);
    }

    private static void removeCellRanges(Document2 doc, Table table, int[][] ranges,
                                         DocumentEvent rangeEvent, DocumentEvent editEvent) {
        int rangeCount = ranges.length;
        Worksheet worksheet = TableUtils.getSheetByID(doc, table.getSheetID());

        for (int i = rangeCount - 1; i >= 0; i--) {
            app.table.model.TableRow row = table.getRow(ranges[i][0]);
            int startCol = ranges[i][1];
            for (int col = ranges[i][2]; col >= startCol; col--) {
                if (row == null) {
                    continue;
                }
                TableCell cell = (TableCell) row.getCell(col);
                if (cell == null || cell.isSelected()) {
                    continue;
                }
                long cellStart = cell.getStartOffset();
                long cellEnd = cell.getEndOffset();
                if (cellEnd <= cellStart) {
                    continue;
                }
                boolean tracking = doc.isTrackRevisions();
                if (tracking) {
                    doc.setTrackRevisions(false);
                }

                CellFormat format = cell.getFormat();
                boolean hasItalic = format.isItalic();
                boolean hasUnderline = format.isUnderline();
                BasicRange range = cell.getRange();
                int startRow = range.r0();
                int startColNo = range.c0();
                int endRow = range.r1();
                int endColNo = range.c1();

                if (hasItalic) {
                    format.setItalic(false);
                }
                if (hasUnderline) {
                    format.setBold(false);
                    setCellValueWithUndo(doc, worksheet, range.r0(), range.c0(), null);
                }

                for (int r = startRow; r <= endRow; r++) {
                    for (int c = startColNo; c <= endColNo; c++) {
                        int attrIndex = createCellAttr(doc, table, worksheet, r, c);
                        setCellAttrIndex(doc, worksheet, r, c, attrIndex);
                    }
                }

                TableNode deleted = deleteCellUndoable(table, cell, editEvent);
                rangeEvent.setTableRange(deleted);
                ((WPDocument) doc).removeForFtRevision(cellStart, cellEnd - cellStart);

                if (tracking) {
                    doc.setTrackRevisions(true);
                }
            }
        }
    }

    public static long splitTableAt(Document2 doc, Table table, long offset, boolean inheritRegion,
                                    boolean horizontalSplit) {
        app.table.model.TableRow row = table.getRow(offset, doc);
        long rowStart = row.getStartOffset();
        int rowIndex = row.getIndex();
        int splitColumn = row.findCell(doc, offset).getRange().getStartColumn();

        if (horizontalSplit && rowIndex == 0) {
            return insertParagraphBefore(doc, table);
        }
        if (!horizontalSplit && (splitColumn == 0 || splitColumn == table.getEndCol())) {
            return offset;
        }

        updateRowContent(doc, table, horizontalSplit, rowIndex, splitColumn);
        boolean removeTrailingBreak = false;
        PasteLinkFlags.setInitialized(true);

        Table rootTable = TableUtils.findRootTable(table.getEndOffset(), doc);
        long anchorOffset;
        if (table.getParent() == null && rootTable != null) {
            anchorOffset = table.getEndOffset();
            doc.insertString(anchorOffset, String.valueOf('\n'), null, null, 0x1);
            removeTrailingBreak = true;
        } else {
            anchorOffset = table.getEndOffset();
        }

        Table splitTable;
        if (horizontalSplit) {
            splitTable = createRowsBlock(doc, anchorOffset, table, rowIndex, table.getEndRow(), inheritRegion);
            app.table.model.TableRow firstRow = table.getRow(rowIndex);
            app.table.model.TableRow lastRow = table.getRow(table.getEndRow());
            markRowsInRange(doc, table, firstRow, lastRow);
        } else {
            splitTable = insertRowCopy(doc, anchorOffset, table, splitColumn, inheritRegion);
        }

        PasteLinkFlags.setInitialized(false);
        TableAttr newAttr = splitTable.getTableAttr();
        TableAttr oldAttr = table.getTableAttr();
        if (!newAttr.isResizable()) {
            newAttr.setRightPad(splitTable.getWidth());
            oldAttr.setRightPad(table.getWidth());
        }

        if (removeTrailingBreak) {
            doc.remove(splitTable.getEndOffset(), 1L);
        }

        return rowStart;
    }

    private static void moveCellRangesToAux(Document2 doc, Table table, int[][] ranges) {
        TableCell targetCell = (TableCell) table.getRow(ranges[0][0]).getCell(ranges[0][1]);
        TableCell refCell = (TableCell) table.getRow(ranges[0][0]).getCell(ranges[0][2]);
        AttributeSet2 paraAttrs = doc.getParagraph(refCell.getStartOffset()).getAttributes();
        ESimpleAttributeSet paraSet = paraAttrs.getAttributes(doc) != null ? new ESimpleAttributeSet(paraAttrs, doc)
                : new ESimpleAttributeSet(new short[]{-9, 0, 0});
        int rangeCount = ranges.length;
        List<TableCell> copiedCells = new ArrayList();
        boolean tracking = doc.isTrackRevisions();
        if (tracking) {
            doc.setTrackRevisions(false);
        }
        for (int i = 0; i < rangeCount; i++) {
            app.table.model.TableRow row = table.getRow(ranges[i][0]);
            for (int col = ranges[i][1]; col <= ranges[i][2]; col++) {
                TableCell sourceCell = (TableCell) row.getCell(col);
                copiedCells.add(sourceCell);
                if (!sourceCell.isBottomRight()) {
                    ClipItem clip = ClipboardHelper.newItem();
                    WPClipItemInfo info = new WPClipItemInfo();
                    info.setPasteinSrcCopyDoc(true);
                    clip.setAssistant(info);
                    long start = sourceCell.getStartOffset();
                    long end = sourceCell.getEndOffset();
                    PasteLinkFlags.setInitialized(true);
                    doc.copy(start, end - start, clip);
                    ((WPDocument) doc).mremove(start, end - start - 1);
                    doc.paste(targetCell.getEndOffset() - 1, clip);
                    clip.dispose();
                    PasteLinkFlags.setInitialized(false);
                }
            }
        }
        DoorsSheet auxSheet = table.getSheet().getAuxSheet();
        if (!targetCell.isBottomRight()) {
            removeLastParagraph(auxSheet, (ComposeElement) targetCell.getCellValue(), targetCell, doc);
        } else {
            long cellStart = targetCell.getStartOffset();
            ((WPDocument) doc).msetParagraphAttributes(cellStart, 1L, paraSet);
        }
        doc.setTrackRevisions(tracking);
    }

    private static long[][] getRowCellOffsets(Table table, int[] colRange, boolean atStart) {
        int targetCol;
        if (atStart) {
            targetCol = colRange[0];
        } else {
            targetCol = colRange[0] + 1;
        }
        int startRow = table.getStartRow();
        int endRow = table.getEndRow();
        int rowCount = table.getRowCount();
        long[][] offsets = new long[rowCount][2];
        for (int r = startRow; r <= endRow; r++) {
            TableElement cell = table.getCellForGrid(r, targetCol);
            if (cell == null) {
                offsets[r][0] = 0L;
                offsets[r][1] = 0L;
            } else {
                offsets[r][0] = cell.getStartOffset();
                offsets[r][1] = cell.getIndex();
            }
        }
        return offsets;
    }

    public static void appendCellText(Table table, DoorsWorkbook workbook,
                                      StringBuffer output) {
        int startRow = table.getStartRow();
        int endRow = table.getEndRow();
        int startCol = table.getStartCol();
        int endCol = table.getEndCol() - 1;
        Worksheet sheet = (Worksheet) workbook.getDoorsSheet(table.getSheetID());
        DoorsSheet auxSheet = sheet.getAuxSheet();
        DoorsSheet auxSheetWrapper = workbook.getSheetByID(auxSheet.getParentDoorsData().getDataId());

        for (int row = startRow; row <= endRow; row++) {
            for (int col = startCol; col <= endCol; col++) {
                Object value = TableUtils.getCellElement(sheet, row, col);
                if (value != null && (value instanceof ComposeElement)) {
                    ComposeElement element = (ComposeElement) value;
                    int firstParaRow = element.getStartParaRow(null);
                    int lastParaRow = element.getEndParaRow(null);
                    for (int paraRow = firstParaRow; paraRow < lastParaRow; paraRow++) {
                        int elementCount = 0;
                        ParagraphElement paragraph = (ParagraphElement) ElementUtil.getElement(auxSheet, paraRow, 0);
                        // A paragraph may point to a nested table; its text is collected recursively.
                        Table nestedTable = (Table) auxSheetWrapper.getCellObject(89,
                                ShortTableSearch.findValue(paragraph.getOtherAttr(), 16048));
                        if (nestedTable != null) {
                            appendCellText(nestedTable, workbook, output);
                        } else {
                            int totalElementCount = ElementUtil.getColumnCount(auxSheet, paraRow);
                            while (elementCount < totalElementCount) {
                                Object contentElement = ElementUtil.getElement(auxSheet, paraRow, ++elementCount);
                                if (contentElement instanceof Text) {
                                    Text content = (Text) contentElement;
                                    new StringBuffer(content.getText());
                                    output.append(content.getText());
                                }
                            }
                        }
                    }
                }
                if (col == endCol && output.length() > 0 && output.toString().endsWith("\r")) {
                    output.replace(output.length() - 1, output.length() - 1, "\n");
                }
            }
        }
    }

    // Merges ranges that share a row. The second group, when present, holds the rows whose
    // merged parts neither touched nor contained each other.
    private static int[][][] splitRangeGroups(int[][] ranges) {
        int rowCount = ranges.length;
        int rangeCount = rowCount;
        int[][] splitRanges = new int[rowCount][3];
        boolean splitNeeded = false;
        for (int i = rowCount - 1; i > 0; i--) {
            if (ranges[i][0] == ranges[i - 1][0]) {
                int prevStart = ranges[i - 1][1];
                int currentStart = ranges[i][1];
                int prevEnd = ranges[i - 1][2];
                int currentEnd = ranges[i][2];
                ranges[i - 1][1] = Math.min(ranges[i][1], ranges[i - 1][1]);
                ranges[i - 1][2] = Math.max(ranges[i][2], ranges[i - 1][2]);
                for (int j = i; j < rowCount - 1; j++) {
                    swapRangeEntries(ranges, j, j + 1);
                }
                rangeCount--;
                boolean touchesPrev = Math.abs(prevEnd - currentStart) == 1;
                boolean touchesNext = Math.abs(prevStart - currentEnd) == 1;
                boolean sameRange = prevStart <= currentStart && prevEnd >= currentEnd
                        || prevStart >= currentStart && prevEnd <= currentEnd;
                if (!touchesPrev && !touchesNext && !sameRange) {
                    splitRanges[i] = ranges[i];
                    splitNeeded = true;
                }
            }
        }
        int[][] mergedRanges = new int[rangeCount][3];
        System.arraycopy(ranges, 0, mergedRanges, 0, rangeCount);
        if (splitNeeded) {
            return new int[][][]{mergedRanges, splitRanges};
        }
        return new int[][][]{mergedRanges};
    }

    // Rebuilds the cells of fromRow between startCol and endCol with the cell layout of toRow.
    private static void moveCellRange(Document2 doc, Table table, int fromRow, int toRow,
                                      int startCol, int endCol, DocumentEvent rangeEvent,
                                      DocumentEvent editEvent) {
        if (fromRow == toRow) {
            return;
        }
        TableElement destStart = table.getCellForGrid(toRow, startCol);
        TableElement destEnd = table.getCellForGrid(toRow, endCol);
        int destStartIndex = destStart.getIndex();
        int destEndIndex = destEnd.getIndex();

        TableElement sourceStart = table.getCellForGrid(fromRow, startCol);
        TableElement sourceEnd = table.getCellForGrid(fromRow, endCol);
        int sourceStartIndex = sourceStart.getIndex();
        int sourceEndIndex = sourceEnd.getIndex();

        TableCell[] sourceCells = new TableCell[sourceEndIndex - sourceStartIndex + 1];
        for (int i = sourceStartIndex; i <= sourceEndIndex; i++) {
            int idx = i - sourceStartIndex;
            sourceCells[idx] = (TableCell) table.getCell(fromRow, i);
            sourceCells[idx].clearContent();
        }
        TableCell[] destCells = new TableCell[destEndIndex - destStartIndex + 1];
        for (int i = destStartIndex; i <= destEndIndex; i++) {
            destCells[i - destStartIndex] = (TableCell) table.getCell(toRow, i);
        }
        if (!hasRangeChanged(sourceCells, destCells)) {
            return;
        }

        long sourceRegionStart = sourceStart.getStartOffset();
        long sourceRegionEnd = sourceEnd.getEndOffset();
        long sourceRegionLength = sourceRegionEnd - sourceRegionStart;
        long formulaRegionLength = 0L;
        for (int i = destStartIndex; i <= destEndIndex; i++) {
            if (!destCells[i - destStartIndex].isFormula()) {
                formulaRegionLength++;
            }
        }
        long moveDelta = formulaRegionLength;
        if (doc.getUndoFlag()) {
            OffsetUndo flagUndo = new OffsetUndo(doc, table, table.getStartOffset(),
                    1L, 2, 0);
            doc.fireUndoableEditUpdate(flagUndo);
        }

        if (sourceRegionLength != moveDelta) {
            boolean hasUndo = doc.getUndoFlag();
            if (sourceRegionLength > moveDelta) {
                if (hasUndo) {
                    OffsetUndo sourceUndo = new OffsetUndo(doc, table, sourceRegionStart,
                            sourceRegionLength - moveDelta, 1, 1);
                    doc.fireUndoableEditUpdate(sourceUndo);
                }
                removeRangeOffsets(doc, table, sourceRegionStart, sourceRegionLength - moveDelta);
            } else {
                if (hasUndo) {
                    OffsetUndo blankUndo = new OffsetUndo(doc, table, sourceRegionEnd,
                            moveDelta - sourceRegionLength, 0, 1);
                    doc.fireUndoableEditUpdate(blankUndo);
                }
                doc.insertOffset(sourceRegionEnd, moveDelta - sourceRegionLength, true);
            }
        }

        for (int i = sourceStartIndex; i <= sourceEndIndex; i++) {
            sourceCells[i - sourceStartIndex].setCellValue(null);
        }

        TableCell[] newCells = new TableCell[destEndIndex - destStartIndex + 1];
        app.table.model.TableRow destRow = table.getRow(fromRow);
        DoorsSheet auxSheet = TableUtils.getAuxSheetByID(table.getSheetID(), doc);
        long currentOffset = sourceRegionStart;
        for (int i = destStartIndex; i <= destEndIndex; i++) {
            int idx = i - destStartIndex;
            BasicRange oldRange = destCells[idx].getRange();
            BasicRange newRange = new BasicRange(fromRow, oldRange.c0(),
                    oldRange.getRowCount() + fromRow - 1, oldRange.c1());
            TableCell copyCell = new TableCell((TableRow) destRow, newRange);
            if (!destCells[idx].isFormula()) {
                copyCell.setCellValue(insertParagraphElement(auxSheet, doc, currentOffset));
                currentOffset++;
            }
            newCells[idx] = copyCell;
        }
        destRow.replace(doc, sourceStartIndex, sourceEndIndex - sourceStartIndex + 1,
                newCells, rangeEvent, editEvent);

        boolean hasUndo = doc.getUndoFlag();
        if (sourceRegionLength > moveDelta) {
            if (hasUndo) {
                OffsetUndo sourceUndo = new OffsetUndo(doc, table, sourceRegionStart,
                        sourceRegionLength - moveDelta, 1, 0);
                doc.fireUndoableEditUpdate(sourceUndo);
            }
        } else if (hasUndo) {
            OffsetUndo blankUndo = new OffsetUndo(doc, table, sourceRegionEnd,
                    moveDelta - sourceRegionLength, 0, 0);
            doc.fireUndoableEditUpdate(blankUndo);
        }
        if (doc.getUndoFlag()) {
            OffsetUndo flagUndo = new OffsetUndo(doc, table, table.getStartOffset(),
                    1L, 2, 1);
            doc.fireUndoableEditUpdate(flagUndo);
        }
    }

    private static void swapRangeEntries(int[][] ranges, int first, int second) {
        int[] temp = ranges[first];
        ranges[first] = ranges[second];
        ranges[second] = temp;
    }

    protected static ComposeElement createCellElement(DoorsSheet auxSheet,
                                                      Document2 doc, long offset, int attrIndex) {
        Element2 blankText = ElementFactory.newText(doc, null, new char[] { '\n' });
        ComposeElement composite = ElementFactory.createComposeElement(doc, auxSheet, (short) 10000);
        int paraRow = composite.getStartParaRow(doc);

        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        manager.setBasedStyle(attrs, attrIndex);
        manager.setHideBulletNumber(attrs, true);
        manager.setParaSpecialIndentValue(attrs, 0.0f);

        Element2 paraAttr = ElementFactory.createParagraph(doc, attrs, offset, offset + 1L);
        ElementUtil.setObject(doc, auxSheet, paraRow, 0, paraAttr);
        ElementUtil.setObject(doc, auxSheet, paraRow, 1, blankText);
        return composite;
    }

    protected static Object getCellValueAt(Document2 doc, int sheetID, int row, int col) {
        Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
        return TableUtils.getCellElement(sheet, row, col);
    }

    private static boolean hasLockedCell(Table table, int[][] ranges) {
        int rangeCount = ranges.length;
        for (int i = 0; i < rangeCount; i++) {
            app.table.model.TableRow row = table.getRow(ranges[i][0]);
            for (int col = ranges[i][1]; col <= ranges[i][2]; col++) {
                TableCell cell = (TableCell) row.getCell(col);
                if (cell.getFormat().isUnderline()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int[][][] mergeRangeGroups(int[][][] groups) {
        int groupCount = groups.length;
        if (groupCount == 1) {
            return groups;
        }
        int mergedCount = 0;
        for (int i = 0; i + 1 < groupCount; i++) {
            if (!isSameLayout(groups[i], groups[i + 1])) {
                continue;
            }
            int cellCount = groups[i + 1].length;
            for (int j = 0; j < cellCount; j++) {
                groups[i + 1][j][1] = Math.min(groups[i][j][1], groups[i + 1][j][1]);
                groups[i + 1][j][2] = Math.max(groups[i][j][2], groups[i + 1][j][2]);
            }
            // Moves the merged-away group to the front, where it is cut off below.
            for (int k = i; k >= 1; k--) {
                swapRangeGroups(groups, k, k - 1);
            }
            mergedCount++;
        }
        if (mergedCount == 0) {
            return groups;
        }
        int resultCount = groupCount - mergedCount;
        int[][][] result = new int[resultCount][][];
        System.arraycopy(groups, mergedCount, result, 0, resultCount);
        return result;
    }

    private static void resetCellRanges(Document2 doc, Table table, int row,
                                        int startCol, int endCol, DocumentEvent rangeEvent,
                                        DocumentEvent editEvent) {
        TableElement startCell = table.getCellForGrid(row, startCol);
        TableElement endCell = table.getCellForGrid(row, endCol);
        int startIndex = startCell.getIndex();
        int endIndex = endCell.getIndex();

        for (int i = startIndex; i <= endIndex; i++) {
            TableCell cell = (TableCell) table.getCell(row, i);
            BasicRange range = cell.getRange();
            if (cell.isFormula()) {
                DoorsSheet auxSheet = TableUtils.getAuxSheetByID(table.getSheetID(), doc);
                long offset = cell.getStartOffset();
                if (doc.getUndoFlag()) {
                    CellInsertUndo undo = new CellInsertUndo(doc, offset, 1L, 0);
                    doc.fireUndoableEditUpdate(undo);
                }
                doc.insertOffset(offset, 1L, true);
                cell.setCellValue(insertParagraphElement(auxSheet, doc, offset));
            } else if (range.getRowCount() > 1) {
                if (doc.getUndoFlag()) {
                    ElementEdit undo = new ElementEdit(table,
                            row, i, range.clone(), 1);
                    doc.fireUndoableEditUpdate(undo);
                }
                cell.setRange(new BasicRange(range.r0(), range.c0(),
                        range.r0(), range.c1()));
            } else {
                continue;
            }
            TableNode deleted = deleteCellUndoable(table, cell, editEvent);
            rangeEvent.setTableRange(deleted);
        }
    }

    private static void swapRangeGroups(int[][][] groups, int first, int second) {
        int[][] temp = groups[first];
        groups[first] = groups[second];
        groups[second] = temp;
    }

    public static ComposeElement createCellElementWithAttrs(DoorsSheet auxSheet, Document2 doc,
                                                            long offset, AttributeSet2 attrs, AttributeSet2 textAttrs) {
        LayoutManager.getInstance().updateAttrs(textAttrs, doc);
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        ESimpleAttributeSet paraAttrs;
        if (attrs != null) {
            paraAttrs = new ESimpleAttributeSet(attrs, doc);
            manager.setParaWorkTable(paraAttrs, Integer.MIN_VALUE);
            manager.setParaSpecialType(paraAttrs, Integer.MIN_VALUE);
            manager.setNeedRaoPai(paraAttrs, false);
            AttributeUtil.setAttr(paraAttrs, 16362, Integer.MIN_VALUE);
        } else {
            paraAttrs = null;
        }

        Element2 blankText = ElementFactory.newText(doc, textAttrs, new char[] { '\n' });
        ComposeElement composite = ElementFactory.createComposeElement(doc, auxSheet, (short) 10000);
        int paraRow = composite.getStartParaRow(doc);

        Element2 paraAttr = ElementFactory.createParagraph(doc, paraAttrs, offset, offset + 1L);
        paraAttr.setAttrsID(manager.addAttrToElement(paraAttr, null, paraAttrs), doc);
        manager.resetAttrMemory();
        ElementUtil.setObject(doc, auxSheet, paraRow, 0, paraAttr);
        ElementUtil.setObject(doc, auxSheet, paraRow, 1, blankText);
        return composite;
    }

    public static SheetFormula getEmbeddedCellValue(Worksheet sheet, int row, int col) {
        Object value = sheet.getCellValue(row, col);
        if (value != null && (value instanceof SheetFormula)) {
            return (SheetFormula) value;
        }
        return null;
    }

    private static boolean isRangeAtRightEdge(Table table, int[][] ranges) {
        int rangeCount = ranges.length;
        int startRow = ranges[0][0];
        int endRow = ranges[rangeCount - 1][0] + rangeCount;
        int tableEndRow = table.getEndRow();
        if (endRow > tableEndRow) {
            endRow = tableEndRow;
        }

        TableCell firstCell = (TableCell) table.getCell(ranges[0][0], ranges[0][1]);
        TableElement referenceCell = table.getCell(ranges[0][0], ranges[0][2]);
        if (firstCell.isSelected() && rangeCount > 1) {
            for (int i = 1; i < rangeCount; i++) {
                TableCell candidate = (TableCell) table.getCell(ranges[i][0], ranges[i][1]);
                if (!candidate.isSelected()) {
                    referenceCell = table.getCell(ranges[i][0], ranges[i][2]);
                }
            }
        }
        int targetCol = referenceCell.getRange().getEndColumn();
        for (int row = startRow; row <= endRow; row++) {
            TableCell cell = (TableCell) table.getCellForGrid(row, targetCol);
            if (cell != null && !cell.isSelected()) {
                continue;
            }
            app.table.model.TableRow tableRow = table.getRow(row);
            int lastCol = tableRow.getCell(tableRow.getChildrenCount() - 1).getRange().getEndColumn();
            if (targetCol >= lastCol) {
                return true;
            }
        }
        return false;
    }

	
	/**
	 * Merges the grid rectangle from (startRow, startCol) to (endRow, endCol). It returns null
	 * when both corners resolve to the same leftmost cell, since the range is then already a
	 * single cell.
	 */
	public static app.table.model.TableCell mergeCellRange(Document2 doc, Table table, int startRow, int startCol, int endRow, int endCol, boolean mbs, boolean merge)
    {
	    if (table.getCellForGrid(startRow, startCol).getLeftCell() == table.getCellForGrid(endRow, endCol).getLeftCell())
	    {
	        return null;
	    }
	    // One entry per grid row: {start row of the covering cell, index of the first cell, index
	    // of the last cell}. These are cell indices within the row, not grid columns.
	    int[][] cells = new int[endRow - startRow + 1][3];
	    for (int i = startRow; i <= endRow; i++)
	    {
	        app.table.model.TableCell beginCell = table.getCellForGrid(i, startCol);
	        app.table.model.TableCell lastCell = table.getCellForGrid(i, endCol);
	        // Formula cells resolve to their left cell, so a merged cell is counted by its owning
	        // cell.
	        if (beginCell.isFormula()) beginCell = beginCell.getLeftCell();
	        if (lastCell.isFormula()) lastCell = lastCell.getLeftCell();
	        int beginColumn = beginCell.getIndex();
	        int endColumn = lastCell.getIndex();
	        int beginRow = beginCell.getRange().getStartRow();
	        cells[i - startRow][0] = beginRow;
	        cells[i - startRow][1] = beginColumn;
	        cells[i - startRow][2] = endColumn;
	    }
	    app.table.model.TableCell newCell = mergeCells(doc, table, cells, merge, true);
	    return newCell;
    }
	
	
	 /**
	  * Snaps the cell's new left and right x positions to column edges, allowing 2 units of slack
	  * each way. Only the first edge match is applied. If no edge lies within 2 of beginX, or none
	  * at or after it lies within 2 of endX, the cell is left unchanged.
	  */
	 private static void resizeCellToColumns(Document2 doc, Table table, app.table.model.TableCell beginCell, float beginX, float endX, float[] colEdges)
	    {
	        int j = -1;
	        int size = colEdges.length;
	        int beginCol = -1;
	        int endCol = -1;
	        for (int i = 0; i < size; i++)
	        {
	            if (j < 0)
	            {
	                if (Math.abs(colEdges[i] - beginX) <= 2)
	                {
	                    j = i;
	                }
	            }
	            if (j >= 0)
	            {
	                if (Math.abs(colEdges[i] - endX) <= 2)
	                {
	                    beginCol = j;
	                    endCol = i;
	                    // This is the number of columns between the two matched edges. With edges
	                    // {0, 50, 100, 150}, beginX 49 and endX 151 give j = 1 and i = 3, so value
	                    // is 2 and the unselected cell spans grid columns 1..2.
	                    int value = endCol - beginCol;
	                    if (value == 0)
	                    {
	                        BasicRange oldRange = beginCell.getRange();
	                        BasicRange newRange = new BasicRange(oldRange.getStartRow(), beginCol, oldRange.getEndRow(), beginCol);
	                        if (doc.getUndoFlag())
	                        {
	                            ElementEdit ue = new ElementEdit(table, beginCell.getParent().getIndex(), beginCell.getIndex(), (BasicRange)beginCell.getRange().clone(), 1);
	                            doc.fireUndoableEditUpdate(ue);
	                        }
	                        beginCell.setRange(newRange);
	                        insertCellBlock(doc, table.getSheetID(), newRange.getStartRow(), newRange.getStartColumn(), newRange.getRowCount(), newRange.getColumnCount());
	                    }
	                    else if (value > 0)
	                    {
	                        if (beginCell.isSelected())
	                        {
	                            BasicRange oldRange = beginCell.getRange();
	                            BasicRange newRange = new BasicRange(oldRange.getStartRow(), beginCol, oldRange.getEndRow(), beginCol);
	                            if (doc.getUndoFlag())
	                            {
	                                ElementEdit ue = new ElementEdit(table, beginCell.getParent().getIndex(), beginCell.getIndex(), (BasicRange)beginCell.getRange().clone(), 1);
	                                doc.fireUndoableEditUpdate(ue);
	                            }
	                            beginCell.setRange(newRange);
	                            insertCellBlock(doc, table.getSheetID(), newRange.getStartRow(), newRange.getStartColumn(), newRange.getRowCount(), newRange.getColumnCount());
	                        }
	                        else
	                        {
	                            BasicRange oldRange = beginCell.getRange();
	                            // Edge i is the right border of column i - 1, so the last covered
	                            // column is endCol - 1.
	                            BasicRange newRange = new BasicRange(oldRange.getStartRow(), beginCol, oldRange.getEndRow(), --endCol);
	                            if (doc.getUndoFlag())
	                            {
	                                ElementEdit ue = new ElementEdit(table, beginCell.getParent().getIndex(), beginCell.getIndex(), (BasicRange)beginCell.getRange().clone(), 1);
	                                doc.fireUndoableEditUpdate(ue);
	                            }
	                            beginCell.setRange(newRange);
	                            insertCellBlock(doc, table.getSheetID(), newRange.getStartRow(), newRange.getStartColumn(), newRange.getRowCount(), newRange.getColumnCount());
	                        }
	                    }
	                    else if (value < 0)
	                    {
	                        return;
	                    }
	                    break;
	                }
	            }
	        }
	    }
	
	/**
	 * Replaces the table's whole offset span with the paragraphs collected from its cells, fires
	 * an insert update, and drops the table from the document's table list. All of this runs under
	 * the write lock.
	 */
	public static void deleteTableRow(Table table, boolean mbs)
    {
	    long begin = table.getStartOffset();
	    long end = table.getEndOffset();
	    Document2 doc = table.getDocument();
	    Element2[][] subCellParas;
	    int groupID = ShortTableSearch.findValue(table.getElement().getOtherAttr(), 16048);
	    try
	    {
	        doc.writeLock();
	        Table parentTable = (Table)table.getParent();
	        Element2 tempCell;
	        // A top-level table sits in the document's compose element at begin. A nested table
	        // sits in the parent table's cell that holds begin.
	        if (parentTable == null)
	        {
	            tempCell = ElementFactory.findSection(doc, begin);
	        }
	        else
	        {
	            tempCell = (ComposeElement)(parentTable.getCell(begin, doc).getCellValue());
	        }
	        int index = ParagraphUtil.getParagraphIndex(doc, ((ComposeElement)tempCell).getSheet(), ((ComposeElement)tempCell).getStartParaRow(doc), ((ComposeElement)tempCell).getEndParaRow(doc), begin);
	        DoorsSheet paraDoc = TableUtils.getAuxSheetByID(table.getSheetID(), doc);
	        int rowNum = table.getChildrenCount();
	        // 保存表格中所有的段落(包括单元格内嵌套的段落)
	        ArrayList subParas = new ArrayList();
	        // Per row and cell index, this holds the cell's paragraph row span. -1 marks a cell
	        // with no value. It is handed to the undo edit so the cells can be rebuilt.
	        int[][][] cells = new int[rowNum][table.getEndCol() + 1][2];
	        for (int i = 0; i < rowNum; i++)
	        {
	            for (int j = 0; j < table.getEndCol() + 1; j++)
	            {
	                cells[i][j][0] = -1;
	                cells[i][j][1] = -1;
	            }
	        }
	        ArrayList<Table> subTable = new ArrayList<Table>();
	        for (int i = 0; i < rowNum; i++)
	        {
	            app.table.model.TableRow tr = table.getRow(i);
	            int cellNum = tr.getChildrenCount();
	            for (int j = 0; j < cellNum; j++)
	            {
	                Object cellValue = tr.getCell(j).getCellValue();
	                if (cellValue == null) continue;
	                ComposeElement oldCell = (ComposeElement)cellValue;
	                int scell = oldCell.getStartParaRow(doc);
	                int ecell = oldCell.getEndParaRow(doc);
	                cells[i][j][0] = scell;
	                cells[i][j][1] = ecell;
	                // The paragraph rows [scell, ecell) are read before replaceParagraphs, since
	                // the paragraph sheet changes once the table is removed.
	                for (int k = scell; k < ecell; k++)
	                {
	                    Table nested = TableUtils.getTableOfElement((ParagraphElement)(ElementUtil.getElement(paraDoc, k, 0)), doc);
	                    if (table != null)
	                    {
	                        subTable.add(nested);
	                    }
	                    int childCount = ElementUtil.getColumnCount(paraDoc, k);
	                    Element2[] paras = new Element2[childCount];
	                    for (int p = 0; p < childCount; p++)
	                    {
	                        paras[p] = ElementUtil.getElement(paraDoc, k, p);
	                    }
	                    subParas.add(paras);
	                }
	            }
	        }
	        subCellParas = new Element2[subParas.size()][];
	        for (int i = 0, pNum = subCellParas.length; i < pNum; i++)
	        {
	            subCellParas[i] = (Element2[])(subParas.get(i));
	        }
	        ChangeEvent e = new ChangeEvent(doc, begin, end - begin, 1, 0);
	        e.setElements(new Element2[]{tempCell});
	        // The undo edit is fired before the replace, while the table and its cell layout are
	        // still intact.
	        if (doc.getUndoFlag())
	        {
	            doc.fireUndoableEditUpdate(new CellRangeUndoEdit(doc, 
	                tempCell, table, begin, end, index, 1, subParas.size(), cells, groupID, 2));
	        }
	        TextModelUtil.INSTANCE.replaceRows(begin, tempCell, index, subCellParas, 1, e);
	        ((WPDocument)doc).fireInsertUpdate(e);
	        TableUtils.getTables(doc).remove(table);
	        // 删除组ID的附表中的记录
	        if (ElementUtil.getElement(doc.getAuxSheet(), 89, groupID) != null)
	            ElementUtil.setObject(doc, doc.getAuxSheet(), 89, groupID, null);
	        // 若是级联删除标志为true, 则进行级联删除
	        if (mbs)
	        {
	            int n = subTable.size();
	            for (int i = 0; i < n; i++)
	            {
	                if (subTable.get(i) != null)
	                {
	                    deleteTableRow(subTable.get(i), true);
	                }
	            }
	            subTable.clear();
	        }
	    }
	    finally 
	    {
	        doc.writeUnlock();
	    }
    }
	
	private static Table insertPastedRow(Document2 doc, long start, Table table, boolean mab, long[] secondStrLens, float topOff)
    {
	    boolean isCells = false;
	    if (TableUtils.getCell(start, doc) != null)
	    {
	        isCells = true;
	    }
	    // With mab set, a paragraph break is inserted first, and the table is pasted after it at
	    // start + 1.
	    if (mab)
	    {
	        String retstr = "\r";
	        doc.insertString(start, retstr, null, false);
	        ESimpleAttributeSet newattr = new ESimpleAttributeSet(new short[] { -9, 0, 0 });
	        ((WPDocument)doc).msetParagraphAttributes(start, 1, newattr);
	        start = start + 1;
	    }
	    // Revision tracking is turned off for the paste and restored just before returning.
	    boolean oldUndoFlag = doc.isTrackRevisions();
	    if (oldUndoFlag)
	    {
	        doc.setTrackRevisions(false);
	    }
	    // 拷贝的剪切板对象
	    ClipItem ci = TableCopyHelper.copyToClipboard(secondStrLens, doc, null);
	
	    Element2 tempEle;
	    long begin;
	    if (isCells) //如果插入点在表格中需要重新获得正确的信息
	    {
	        tempEle = doc.getParagraph(start);
	    }
	    else
	    {
	        tempEle = doc.getParagraph0(start);
	    }
	    begin = tempEle.getStartOffset(doc);
	    // The paste goes to the start of the paragraph holding start, as an empty range {begin,
	    // begin}.
	    Table newTable = TableCopyHelper.createPasteStrategy(ci).doPaste(tempEle.getAttributes(), new long[]{begin, begin}, doc, null);
	
	    TableAttr tRa = newTable.getTableAttr();
	    if (tRa.isLocked())
	    {
	        float olx = newTable.getX();
	        float oly = table.getY();
	        // The undo entries keep the old position values before X is changed.
	        if (doc.getUndoFlag())
	        {
	            doc.fireUndoableEditUpdate(
	                new TableAttrUndo(newTable, Float.valueOf(olx), 16295));
	            doc.fireUndoableEditUpdate(
	                new TableAttrUndo(newTable, Float.valueOf(oly), 16296));
	        }
	        newTable.setX(olx + topOff);
	    }
	    else
	    {
	        int tempAlignment = tRa.getMode();
	        float value = tRa.getLeftPad();
	        tRa.setAlignment(tempAlignment);
	        tRa.setTop(value + topOff);
	    }
	
	    TableUtils.updateTableWidth(newTable, newTable.getWidth());
	    deleteEmptyColumns(doc, newTable); //去除全空列
	    doc.setTrackRevisions(oldUndoFlag);
	    return newTable;
    }

	protected static Object getCellValueAt2(Document2 doc, int sheetID, int row, int col)
    {
	    Object cellValue = TableUtils.getSheetByID(doc, sheetID).getCellValue(row, col);
	    return cellValue;
    }
	
	/**
	 * Each cellRanges entry is {row, first cell index, last cell index}. edges receives the
	 * matching grid columns. flags[i][0] is true when the range starts at the row's first cell and
	 * ends at its last or second-to-last cell. flags[i][1] is true when the range has the same
	 * grid width as the previous row that was counted.
	 */
	private static boolean [][] computeEdgeFlags(Table table, int[][] cellRanges, int[][] edges)
    {
	    int num = cellRanges.length;
	    boolean[][] flags = new boolean[cellRanges.length][2];
	    int lastRow = cellRanges[0][0];
	    int lastStart = -1, lastEnd = -1;
	    for (int i = 0; i < num; i++)
	    {
	        int row = cellRanges[i][0];
	        app.table.model.TableRow tr = table.getRow(row);
	        int cellNum = tr.getChildrenCount();
	        // Rows whose index range falls wholly outside the row's cells are skipped. Their edges
	        // entry stays zeroed and both of their flags stay false.
	        if (cellRanges[i][2] < 0 || cellRanges[i][1] > cellNum - 1) continue;
	        int start = Math.max(0, cellRanges[i][1]);
	        int end = Math.min(cellNum - 1, cellRanges[i][2]);
	        if (start < 0 || end < 0) // 选择列为不连续的
	        {
	            edges[i][0] = row;
	            edges[i][1] = -1;
	            edges[i][2] = -1;
	            flags[i][0] = false;
	            flags[i][1] = true;
	            lastStart = -1;
	            lastEnd = -1;
	            continue;
	        }
	        int cellStart = tr.getCell(start).getRange().getStartColumn();
	        int cellEnd = tr.getCell(end).getRange().getEndColumn();
	        edges[i][0] = row;
	        edges[i][1] = cellStart;
	        edges[i][2] = cellEnd;
	        int cellCount = table.getRow(row).getChildrenCount();
	        flags[i][0] = (start == 0 && (end == cellCount - 2 || end == cellCount - 1));
	        flags[i][1] = (lastEnd < 0 || cellEnd - cellStart == lastEnd - lastStart);
	        if (i == 0 && row != 0) //若合并行之上的行中有合并单元格，认为没一样
	        {
	            flags[i][1] = false;
	        }
	        lastEnd = cellEnd;
	        lastStart = cellStart;
	    }
	    return flags;
    }
	
	private static app.table.model.TableCell mergeCellRangeShallow(Document2 doc, Table table, int startRow, int startCol, int endRow, int endCol, boolean mbs, boolean merge)
    {
	    if (table.getCellForGrid(startRow, startCol).getLeftCell() == table.getCellForGrid(endRow, endCol).getLeftCell())
	    {
	        return null;
	    }
	    int[][] cells = new int[endRow - startRow + 1][3];
	    for (int i = startRow; i <= endRow; i++)
	    {
	        app.table.model.TableCell beginCell = table.getCellForGrid(i, startCol);
	        app.table.model.TableCell lastCell = table.getCellForGrid(i, endCol);
	        if (beginCell.isFormula()) beginCell = beginCell.getLeftCell();
	        if (lastCell.isFormula()) lastCell = lastCell.getLeftCell();
	        int beginColumn = beginCell.getIndex();
	        int endColumn = lastCell.getIndex();
	        int beginRow = beginCell.getRange().getStartRow();
	        cells[i - startRow][0] = beginRow;
	        cells[i - startRow][1] = beginColumn;
	        cells[i - startRow][2] = endColumn;
	    }
	    app.table.model.TableCell newCell = mergeCells(doc, table, cells, merge, false);
	    return newCell;
    }
	
	public static void updateRowHeight(Table table, float y)
    {
	    TableUtils.recalcRowOffsets(table);
    }
	
	/**
	 * Walks the columns of the range from its start, subtracting each column width from curOffset.
	 * An offset within 1 of a column's right border returns the next column. Otherwise it returns
	 * the column containing the offset. With widths 30 and 40, an offset of 30.5 returns
	 * startColumn + 1, and 31 also returns startColumn + 1. It returns -1 when the offset lies
	 * beyond the range's last column.
	 */
	private static int findColumnAtOffset(Table table, BasicRange oldRange, float curOffset)
    {
	    int start = oldRange.getColumnCount();
	    int beginCol = oldRange.getStartColumn();
	    int nextCol = oldRange.getEndColumn();
	    if (start == 1)
	    {
	        return beginCol;
	    }
	    for (int k = beginCol; k <= nextCol; k++)
	    {
	        float cw = table.getColumnWidthForGrid(k);
	        float colw = curOffset - cw;
	        if (Math.abs(colw) < 1)
	        {
	            return k + 1;
	        }
	        else if (curOffset > cw)
	        {
	            curOffset = colw;
	        }
	        else
	        {
	            return k;
	        }
	    }
	    return -1;
    }
	
	private static Table insertRowCopy(Document2 doc, long offset, Table oldtab, int row, boolean split)
    {
	    Table table = null;
	    int rowNum = oldtab.getEndRow() - oldtab.getStartRow() + 1;
	    // The layout is {rowNum, 0, then a start and end offset per row}. A row with no cell at
	    // the given grid column starts one character before the row end. The header pair is
	    // removed before resetRangeAttr.
	    long[] secondStrLens = new long[(rowNum + 1) * 2];
	    secondStrLens[0] = rowNum;
	    secondStrLens[1] = 0l;
	    for (int i = 0; i < rowNum; i++)
	    {
	        TableElement cell = oldtab.getCellForGrid(i, row);
	        secondStrLens[(i + 1) * 2] = (cell != null ? cell.getStartOffset() : (oldtab.getRow(i).getEndOffset() - 1l));
	        secondStrLens[(i + 1) * 2 + 1] = oldtab.getRow(i).getEndOffset();
	    }
	    table = insertPastedRow(doc, offset, oldtab, split, secondStrLens, 0);
	    long[] realStrLens = new long[secondStrLens.length - 2];
	    System.arraycopy(secondStrLens, 2, realStrLens, 0, realStrLens.length);
	    resetRangeAttr(doc, realStrLens);
	    return table;
    }

	/**
	 * Merges two edge lists into one sorted list. Any value within 2 of the first value of its run
	 * collapses into that first value. For example, {0, 50, 51, 100} and {49, 101} give {0, 49,
	 * 100}.
	 */
	private static float[] mergeSortedUnique(float[] one, float[] two)
    {
	    int length = one.length + two.length;
	    float[] all = new float[length];
	    System.arraycopy(one, 0, all, 0, one.length);
	    System.arraycopy(two, 0, all, one.length, two.length);
	    Arrays.sort(all);
	    int end = length, begin = 0;
	    int rs = 1;
	    for (int i = 1; i < end; i++)
	    {
	        while (i < end && (Math.abs(all[i] - all[begin]) <= 2))
	        {
	            // -1 marks a dropped entry, so all inputs must be at least 0 for the filter below
	            // to keep exactly rs values.
	            all[i] = -1;
	            i++;
	        }
	        if (i < end)
	        {
	            rs++;
	            begin = i;
	        }
	    }
	    //去除重复的项
	    float[] result = new float[rs];
	    int index = 0;
	    for (int i = 0; i < length; i++)
	    {
	        if (all[i] > -1)
	        {
	            result[index++] = all[i];
	        }
	    }
	    return result;
    }
	
	/**
	 * Returns {start grid column, end grid column} taken from the first row. Later rows narrow it:
	 * an unselected end cell with a right neighbour, or one starting at column 0, pulls the start
	 * up and the end down.
	 */
	private static int[] computeSpanColumns(Table table, int[][] mergeCells)
    {
	    int[] result = new int[2];
	    app.table.model.TableCell firstCell = table.getRow(mergeCells[0][0]).getCell(mergeCells[0][1]);
	    TableElement lastCell = (TableElement)table.getRow(mergeCells[0][0]).getCell(mergeCells[0][2]);
	    int m = mergeCells.length;
	    // Leading rows whose first cell is selected are dropped one at a time by recursion. The
	    // last row is always kept.
	    if (firstCell.isSelected() && m > 1)
	    {
	        int[][] newMergeCells = new int[m - 1][3];
	        System.arraycopy(mergeCells, 1, newMergeCells, 0, m - 1);
	        return computeSpanColumns(table, newMergeCells);
	    }
	
	    result[0] = firstCell.getRange().getStartColumn();
	    result[1] = lastCell.getRange().getEndColumn();
	    for (int i = 1; i < m; i++)
	    {
	        app.table.model.TableCell cell = table.getRow(mergeCells[i][0]).getCell(mergeCells[i][1]);
	
	        if (cell != null)
	        {
	            if ((cell.getRightCell() != null || cell.getRange().getStartColumn() == 0) && !cell.isSelected()) result[0] = Math.max(result[0],
	                cell.getRange().getStartColumn());
	            app.table.model.TableCell cell1 = table.getRow(mergeCells[i][0]).getCell(mergeCells[i][2]);
	            if (cell1 != null
	                && (cell1.getRightCell() != null || cell1.getRange().getStartColumn() == 0) && !cell1.isSelected())
	                result[1] = Math.min(result[1], cell1.getRange().getEndColumn());
	        }
	    }
	    return result;
    }
	
	private static app.table.model.TableCell mergeCellRangeWithAttr(Document2 doc, Table table, int startRow, int startCol, int endRow, int endCol, boolean mbs, boolean merge,
            DocumentEvent event, DocumentEvent te)
    {
    if (table.getCellForGrid(startRow, startCol).getLeftCell() == table.getCellForGrid(endRow, endCol).getLeftCell())
    {
        return null;
    }
    int[][] cells = new int[endRow - startRow + 1][3];
    // The attribute at the top-left grid position is read before mergeCells changes the cells.
    DCellAttr cellAttr = TableUtils.getCellAttr(doc, table.getSheetID(), startRow, startCol);
    for (int i = startRow; i <= endRow; i++)
    {
        app.table.model.TableCell beginCell = table.getCellForGrid(i, startCol);
        app.table.model.TableCell lastCell = table.getCellForGrid(i, endCol);
        if (beginCell.isFormula()) beginCell = beginCell.getLeftCell();
        if (lastCell.isFormula()) lastCell = lastCell.getLeftCell();
        int beginColumn = beginCell.getIndex();
        int endColumn = lastCell.getIndex();
        int beginRow = beginCell.getRange().getStartRow();
        cells[i - startRow][0] = beginRow;
        cells[i - startRow][1] = beginColumn;
        cells[i - startRow][2] = endColumn;
    }
    app.table.model.TableCell newCell = mergeCells(table, doc, cells, event, te, cellAttr, merge, false);
    return newCell;
    
    }
	
	/**
	 * Shifts every cell at or right of grid column beginColumn by j columns, row by row. An undo
	 * edit holding a clone of the old range is fired before each setRange so the shift can be
	 * reversed.
	 */
	private static void shiftCellRanges(Document2 doc, Table table, int beginColumn, int j, DocumentEvent edit, DocumentEvent te)
    {
    int beginRow = table.getStartRow();
    int endRow = table.getEndRow();
    for (int row = beginRow; row <= endRow; row++)
    {
        app.table.model.TableRow tr = table.getRow(row);
        app.table.model.TableCell cell = table.getCellForGrid(row, beginColumn);
        if (cell == null)
        {
            // When no cell covers beginColumn and the column lies left of the row's first cell,
            // the whole row moves. Any other row without a cell there is left as is.
            if (beginColumn < table.getRow(row).getCell(0).getRange().getStartColumn())
            {
                int cellNum = tr.getChildrenCount();
                for (int k = 0; k < cellNum; k++)
                {
                    app.table.model.TableCell tc = tr.getCell(k);
                    BasicRange br = tc.getRange();
                    BasicRange trr = new BasicRange(br.getStartRow(), br.getStartColumn() + j, br.getEndRow(),
                        br.getEndColumn() + j);
                    if (doc.getUndoFlag())
                    {
                        ElementEdit ue = new ElementEdit(table, tc.getParent().getIndex(), tc.getIndex(),
                            (BasicRange)br.clone(), 1);
                        doc.fireUndoableEditUpdate(ue);
                    }
                    tc.setRange(trr);
                }
            }
        }
        else
        {
            int index = cell.getIndex();
            int cellNum = tr.getChildrenCount();
            for (int l = index; l < cellNum; l++)
            {
                if (l == index)
                {
                    BasicRange br = cell.getRange();
                    // A cell that straddles beginColumn keeps its start and only grows at the end.
                    // Cells starting exactly at beginColumn move as a whole.
                    if (br.getStartColumn() != beginColumn)
                    {
                        BasicRange trr = new BasicRange(br.getStartRow(), br.getStartColumn(), br.getEndRow(),
                            br.getEndColumn() + j);
                        if (doc.getUndoFlag())
                        {
                            ElementEdit ue = new ElementEdit(table, cell.getParent().getIndex(), cell.getIndex(),
                                (BasicRange)cell.getRange().clone(), 1);
                            doc.fireUndoableEditUpdate(ue);
                        }
                        cell.setRange(trr);
                        edit.setTableRange(deleteCellUndoable(table, cell, te));
                    }
                    else
                    {
                        BasicRange trr = new BasicRange(br.getStartRow(), br.getStartColumn() + j, br.getEndRow(),
                            br.getEndColumn() + j);
                        if (doc.getUndoFlag())
                        {
                            ElementEdit ue = new ElementEdit(table, cell.getParent().getIndex(), cell.getIndex(),
                                (BasicRange)cell.getRange().clone(), 1);
                            doc.fireUndoableEditUpdate(ue);
                        }
                        cell.setRange(trr);
                    }
                }
                else 
                {
                    app.table.model.TableCell tc = tr.getCell(l);
                    BasicRange br = tc.getRange();
                    BasicRange trr = new BasicRange(br.getStartRow(), br.getStartColumn() + j, br.getEndRow(),
                        br.getEndColumn() + j);
                    if (doc.getUndoFlag())
                    {
                        ElementEdit ue = new ElementEdit(table, tc.getParent().getIndex(), tc.getIndex(), 
                            (BasicRange)tc.getRange().clone(), 1);
                        doc.fireUndoableEditUpdate(ue);
                    }
                    tc.setRange(trr);
                }
            }
        }
    }
    }
    /* 从范围起始列开始逐列减去列宽，找出宽度 dx 所对应的列 */
    private static int findColumnAtX(Table tbl, BasicRange range, float dx) {
        int rangeColCount = range.getColumnCount();
        if ( rangeColCount == 1 ) {
            return range.getStartColumn();
        }
        int toCol = range.getStartColumn();
        int endCol = range.getEndColumn();
        
        while ( toCol <= endCol ) {
            float width = tbl.getColumnWidthForGrid(toCol);
            // A remaining width within 2 of the column width counts as reaching that column's
            // right edge, so the next column is returned. This check runs before the "not wider"
            // test, so a dx just short of the width also snaps forward. With widths 50 and 60 and
            // dx 109, the result is start + 2.
            if ( Math.abs(dx - width) < 2 ) {
                return toCol+1;
            }
            if ( !(dx > width) ) {
                return toCol;
            }
            toCol += 1;
            dx = dx - width;
        }
        // dx is wider than every column in the range, beyond the tolerance.
        return -1;
    }

    /* 分裂行，构造行的数据 */
    private static Table createRowsBlock(Document2 doc, long position, Table tbl, int rowStart, int rowEnd, boolean first) {
        int rowcount = rowEnd - rowStart + 1;
        // The layout is [rowCount, 0, start0, end0, start1, end1, ...], so the length is (rowcount
        // + 1) * 2. rowEnd must not be below rowStart.
        long elements [] = new long[(rowcount + 1) * 2];
        elements[0] = rowcount;
        elements[1] = 0;
        for ( int i = 0; i < rowcount; i++ ) {
            app.table.model.TableRow evt = tbl.getRow(i + rowStart);
            elements[(i+1)*2] = evt.getStartOffset();
            elements[(i+1)*2+1] = evt.getEndOffset();
        }
        //行块的高度，取块中所有高度最小值
        float height = tbl.getRow(rowStart).getRowHeight();
        // The block uses the smallest row height among its rows.
        for ( int i = 1 + rowStart; i <= rowEnd; i++  ) {
            height = Math.min(tbl.getRow(i).getRowHeight(), height);
        }
        Table evt = insertPastedRow(doc,position,tbl,first,elements, height);
        return evt;
    }

    /* 读取列扩展属性中的列宽，未设置时返回 0 */
    protected static float getColumnWidthInPoints(Worksheet sheet, int column) {
        int colExtAttrIndex = sheet.getColExtAttrIndex(column, 16263);
        if ( AttrUtil.isValidIndex(colExtAttrIndex) ) {
            // The returned index number itself is the stored value, divided by 1000 and scaled by
            // Units.scale. An unset attribute yields 0, the same as a zero width.
            return Units.scale * colExtAttrIndex / 1000.0F;
        }
        return 0.0F;
    }

    /* 计算每行所选单元格的行号及起止偏移 */
    private static long[][] buildRowOffsetRanges(Table tbl, int[][] ranges, boolean[][] toRowEnd) {
        int length = ranges.length;
        long[][] offsets = new long[length][3];
        for ( int i = 0; i < length; i++ ) {
            int rowIndex = ranges[i][0];
            app.table.model.TableRow row = tbl.getRow(rowIndex);
            int childCount = row.getChildrenCount();
            // Each entry of ranges is [row, first cell, last cell]. A row is skipped when the last
            // cell index is negative or the first cell lies past the row's last cell. Skipped rows
            // stay all zero in the result.
            if ( ranges[i][2] >= 0 ) {
                int lastIndex = childCount - 1;
                if ( ranges[i][1] <= lastIndex ) {
                    int from = Math.max(0, ranges[i][1]);
                    int to = Math.min(lastIndex, ranges[i][2]);
                    // to is negative only for a row with no cells.
                    if ( from >= 0 && to >= 0 ) {
                        TableElement startCell = row.getCell(from);
                        // When toRowEnd is set, the span runs to the row's last cell whatever the
                        // requested end.
                        if ( !toRowEnd[i][0] ) {
                            lastIndex = to;
                        }
                        TableElement endCell = row.getCell(lastIndex);
                        offsets[i][0] = rowIndex;
                        offsets[i][1] = startCell.getStartOffset();
                        offsets[i][2] = endCell.getEndOffset();
                    }
                }
            }
        }
        return offsets;
    }

    /* 合并从起始单元格到结束单元格的范围 */
    public static TableCell mergeCellsBetween(Document2 doc, Table tbl, TableCell startCell, TableCell endCell, boolean flag) {
        // The same cell yields null and nothing is merged.
        if ( startCell == endCell ) {
            return null;
        }
        return (TableCell) mergeCellRange(doc, tbl, startCell.getRange().getStartRow(), startCell.getRange().getStartColumn(),
                endCell.getRange().getEndRow(), endCell.getRange().getEndColumn(), flag, true);
    }

    /**
     * 插入行，重定位单元格范围和索引
     */

    private static void shiftRowsForInsert(Document2 doc, Table tbl, int[]startEndRow, boolean first, DocumentEvent e, DocumentEvent c ) {
        int row = startEndRow[1];

        // With first set, shifting starts at the start row itself; otherwise it starts at the row
        // after it.
        if ( first ) {
            shiftCellRanges(doc,tbl,startEndRow[0],row, e,c );
        } else {
            shiftCellRanges(doc,tbl, startEndRow[0]+1, row, e,c );
        }
    }


    /* 重定位该行所涉及的合并单元格的范围 */
    private static void shiftCellsOnRowInsert(Document2 doc, Table tbl, int rowStart, int rowEnd, int rowIndex, DocumentEvent e, DocumentEvent c ) {
        app.table.model.TableRow evt = tbl.getRow(rowIndex);
        boolean first = rowIndex == rowStart ? true : false;
        boolean second = (rowIndex != rowStart) ? true : false;
        for (int m = 0; m < evt.getChildrenCount(); m++ ) {
            TableCell cell = (TableCell) evt.getCell(m);
            // Only cells for which both isWrapped() and isFormula() hold are changed.
            if ( !cell.isWrapped()||!cell.isFormula() ) {
                continue;
            }
            BasicRange cellRange = cell.getRange();
            TableCell leftCell = (TableCell) cell.getLeftCell();
            BasicRange leftCellRange = leftCell.getRange();
            // 合并单元格从 rowStart 之前开始，到 rowEnd 之后结束
            boolean spansBlock = (leftCellRange.getStartRow() < rowStart && leftCellRange.getEndRow() > rowEnd) ? true : false;
            BasicRange range;
            if ( leftCellRange.getStartRow() - rowIndex < leftCellRange.getRowCount() ) {
                // On the first row of the block, the left cell's range is cut to end just above
                // this row, unless it spans the whole block.
                if ( first && !spansBlock ) {
                    range = new BasicRange(leftCellRange.getStartRow(),
                            leftCellRange.getStartColumn(),
                            rowIndex - 1,
                            leftCellRange.getEndColumn());

                    // The undo edit takes a clone of the old range before setRange replaces it, so
                    // undo can restore it.
                    if ( doc.getUndoFlag() ) {
                        ElementEdit undoableedit = new ElementEdit(tbl,leftCell.getParent().getIndex(),leftCell.getIndex(),leftCell.getRange().clone(),1);
                        doc.fireUndoableEditUpdate(undoableedit);
                    }
                    leftCell.setRange(range);
                    recordRangeUndo(doc, tbl.getSheetID(), range);
                    if ( e!= null ) {
                        e.setTableRange(deleteCellUndoable(tbl,leftCell,c));
                    }
                }
                if ( second ) {
                    if ( spansBlock ) { //左格
                        range = new BasicRange(leftCellRange.getStartRow(),
                                leftCellRange.getStartColumn(),
                        leftCellRange.getEndRow()-(rowEnd - rowStart+1),
                        leftCellRange.getEndColumn());
                        if ( doc.getUndoFlag() ) {
                            ElementEdit undoableedit = new ElementEdit(tbl,leftCell.getParent().getIndex(),leftCell.getIndex(),leftCell.getRange().clone(),1);
                            doc.fireUndoableEditUpdate(undoableedit);
                        }
                        leftCell.setRange(range);
                        recordRangeUndo(doc, tbl.getSheetID(), range);
                        if ( e!= null ) {
                            e.setTableRange(deleteCellUndoable(tbl,leftCell,c));
                        }
                    } else {
                        // Otherwise the cell gets its own range, from this row to the left cell's
                        // end row. One offset is inserted at its start to hold a new paragraph
                        // value.
                        range = new BasicRange(rowIndex, cellRange.getStartColumn(), leftCellRange.getEndRow(), cellRange.getEndColumn());
                        long offset = cell.getStartOffset();
                        if ( doc.getUndoFlag() ) {
                            CellInsertUndo undo = new CellInsertUndo(doc, offset, 1, 0);
                            doc.fireUndoableEditUpdate(undo);
                        }
                        doc.insertOffset(offset, 1, true);
                        ComposeElement valueElement = TableRangeEditor.insertParagraphElement(TableUtils.getAuxSheetByID(tbl.getSheetID(),doc), doc, offset);
                        cell.setCellValue(valueElement);

                        if ( doc.getUndoFlag() ) {
                            ElementEdit undoableedit = new ElementEdit(tbl,cell.getParent().getIndex(),cell.getIndex(),cell.getRange().clone(),1);
                            doc.fireUndoableEditUpdate(undoableedit);
                        }
                        cell.setRange(range);
                        recordRangeUndo(doc, tbl.getSheetID(), range);
                        if ( e != null ) {
                            e.setTableRange(deleteCellUndoable(tbl,cell,c));
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取列宽
     * @param doc 文档对象
     * @param sheetID Sheet 索引
     * @param column 列索引
     */
    public static float getSheetColumnWidth(Document2 doc, int sheetID, int column) {
        Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
        float colwidth = getColumnWidthInPoints(sheet, column);
        return colwidth;
    }

    /* 在工作表中插入单元格区域，原有单元格右移或下移 */
    private static UndoEdit2 insertRangeShifted(Document2 doc, int sheetID, int row,
                                                int column, int rowCount, int columnCount , boolean shiftRight) {
        Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
        ECompoundEdit compoundEdit = new ECompoundEdit();
        boolean canInsertRange = canMerge();
        // Formula adjustment happens only when canMerge() is true. The undo edits are collected
        // before the sheet changes, and the caller fires the result. The inserted range is
        // inclusive, so row 3 with rowCount 2 covers rows 3..4.
        if ( shiftRight ) {
            if ( canInsertRange ) {
                UndoEdit2 formulaEdit = TableUtils.getWorkBook(doc).adjustFTFormula(sheet, row, column, row+rowCount-1, column+columnCount-1, true, true, false);
                compoundEdit.addEdit(formulaEdit);
            }
            compoundEdit.addEdit(new RangeValueEdit(sheet, null, new BasicRange(row, column, row + rowCount -1, column + columnCount - 1), false, 1));
            sheet.insertRangeShiftToRight(row, column, rowCount, columnCount);
        } else { // 下移
            if ( canInsertRange ) {
                UndoEdit2 formulaEdit = TableUtils.getWorkBook(doc).adjustFTFormula(sheet, row, column, row+rowCount-1, column+columnCount-1, true, true, true);
                compoundEdit.addEdit(formulaEdit);
            }
            compoundEdit.addEdit(new RangeValueEdit(sheet, null, new BasicRange(row, column, row + rowCount -1, column + columnCount - 1), true, 1));
            sheet.insertRangeShiftToDown(row, column, rowCount, columnCount);
        }
        compoundEdit.end();
        return compoundEdit;
    }

    /* 普通范围 */
    private static TableCell toCellRangeAttrs(Document2 doc, Table table, long [] offsets) {
        int[][] next = buildElementRanges(doc, table, offsets);
        return mergeCells(doc, table, next, true, true);
    }

    /**
     * 规范合并单元格范围
     */
    public static void normalizeMergeRanges(Document2 doc, Table tbl) {
        Worksheet sheet = TableUtils.getSheetByID(doc, tbl.getSheetID());
        SpreadsheetBook book = sheet.getBook();
        Vector mergeRanges = null;
        // 修正行末单元格的列范围，收集合并单元格范围
        for ( int r = 0, rowCount = tbl.getRowCount(); r < rowCount; r++ ) {
            app.table.model.TableRow row = tbl.getRow(r);
            for ( int m = 0, childCount = row.getChildrenCount(); m < childCount; m++ ) {
                TableCell cell = (TableCell) row.getCell(m);
                BasicRange range = cell.getRange();
                // The last cell of each row is forced back to one column and is never collected as
                // a merge.
                if ( m == childCount - 1 ) {
                    if ( range.getColumnCount() > 1 ) {
                        range.setEndColumn(range.getStartColumn());
                        cell.setRange((BasicRange)range.clone());
                    }
                } else {
                    // Other cells are collected only when merged and spanning more than one row or
                    // column.
                    if ( cell.isMerged() && (range.getColumnCount() > 1 || range.getRowCount() > 1) ) {
                        if ( mergeRanges == null ) {
                            mergeRanges = new Vector();
                        }
                        mergeRanges.add(range.clone());
                    }
                }
            }
        }
        Vector vector = sheet.getMergeVector();
        DCellAttr cellAttr;
        int bits = 3077;
        // Old merge attributes are cleared with isMerge false before the new ranges are applied.
        // addAttributes runs even when undo is off.
        if ( vector != null ) {
            // 清除原有的合并属性
            cellAttr = new DCellAttr();
            cellAttr.setMerge = true;
            cellAttr.isMerge = false;
            for ( int m = 0, length = vector.size(); m < length; m++ ) {
                BasicRange range = (BasicRange) vector.get(m);
                UndoEdit2 undo = book.addAttributes(sheet, range.r0(), range.c0(), range.r1(), range.c1(), cellAttr, bits);
                if ( doc.getUndoFlag() ) {
                    doc.fireUndoableEditUpdate(undo);
                }
            }
            vector.clear();
        }
        if ( mergeRanges != null ) {
            // The existing vector object is reused when present, and is replaced by null when no
            // merges remain.
            if ( vector == null ) {
                vector = new Vector();
            }
            vector.addAll(mergeRanges);
            sheet.setMergeVector(vector);
            cellAttr = new DCellAttr();
            cellAttr.setMerge = true;
            cellAttr.isMerge = true;
            for ( int i = 0, length = vector.size(); i < length; i++ ) {
                BasicRange range = (BasicRange) vector.get(i);
                UndoEdit2 undo = book.addAttributes(sheet, range.r0(), range.c0(), range.r1(), range.c1(), cellAttr, bits);
                if ( doc.getUndoFlag() ) {
                    doc.fireUndoableEditUpdate(undo);
                }
            }
        } else {
            sheet.setMergeVector(null);
        }
    }

    /* 删除列后，重定位其后单元格的范围 */
    private static void shiftCellRangesLeft(Document2 doc, Table tbl, int[][] cellIndex, int[][] indexes, float[] height) {
        int tableRow = 0;
        BasicRange newRange;
        TableCell cell;
        for (int i = 0, length = cellIndex.length; i < length; i++ ) {
            tableRow = indexes[i][0];
            // Rows with a negative start or end index are skipped.
            if ( !(cellIndex[i][1] >= 0 && cellIndex[i][2] >= 0) ) {
                continue;
            }
            // Only cells after the deleted span move left, by the deleted count taken from
            // indexes.
            int col = cellIndex[i][2] + 1;
            app.table.model.TableRow row = tbl.getRow(tableRow);
            int deleted = indexes[i][2] - indexes[i][1] + 1;
            for ( ; col < row.getChildrenCount(); col++ ) {
                cell = (TableCell) row.getCell(col);
                BasicRange range = cell.getRange();
                if ( height != null ) {
                    // The spacing is the difference of two height entries at the shifted
                    // positions. For example, range 5..6 with 2 deleted gives height[5] -
                    // height[3]. The array must reach the shifted end column plus one.
                    cell.getFormat().setSpacing(height[range.c1() + 1 - deleted] - height[range.c0() - deleted]);
                }
                newRange = new BasicRange(range.getStartRow(),
                        range.getStartColumn() - deleted,
                        range.getEndRow(),
                        range.getEndColumn() - deleted);
                if ( doc.getUndoFlag() ) {
                    ElementEdit undo = new ElementEdit(tbl, cell.getParent().getIndex(),cell.getIndex(), cell.getRange().clone(), 1);
                    doc.fireUndoableEditUpdate(undo);
                }
                cell.setRange(newRange);
            }
        }
    }

    /* 创建默认单元格属性，返回其在属性库中的索引 */
    public static int createDefaultCellAttr(Document2 doc, int sheetID, boolean text) {
        DCellAttr textVector = new DCellAttr();
        textVector.hasVerAlign = true;
        textVector.verAlign = 0;
        textVector.hasHorAlign = true;
        textVector.horAlign = 0;
        textVector.setWrap = true;
        textVector.isWrap = true;
        textVector.setFit = true;
        textVector.isFit = false;
        textVector.hasLeftB = true;
        textVector.lbType = 0;
        textVector.lbColor = null;
        textVector.lbWidth = 0.5F;
        textVector.hasRightB = true;
        textVector.rbType = 0;
        textVector.rbColor = null;
        textVector.rbWidth = 0.5F;
        textVector.hasTopB = true;
        textVector.tbType = 0;
        textVector.tbColor = null;
        textVector.tbWidth = 0.5F;
        textVector.hasBottomB = true;
        textVector.bbType = 0;
        textVector.bbColor = null;
        textVector.bbWidth = 0.5F;
        textVector.hasTextDirection = true;
        textVector.textDirection = 0;
        textVector.hasLeftIndent = true;
        // Indents are stored as the value times 1000, truncated to int.
        textVector.leftIndent = (int) (TableUtils.truncateToPrecision(7.2F) * 1000);
        textVector.hasRightIndent = true;
        textVector.rightIndent = (int) (TableUtils.truncateToPrecision(7.2F) * 1000);
        textVector.hasTopIndent = true;
        textVector.topIndent = (int) (TableUtils.truncateToPrecision(0.0F)* 1000);
        textVector.hasBottomIndent = true;
        textVector.bottomIndent = (int) (TableUtils.truncateToPrecision(0.0F) * 1000);
        // The result is the index of the new attribute in the workbook's library set.
        return TableUtils.getWorkBook(doc).getLibSet().getAttrIndex(textVector);
    }

    /**
     * 在一行的多个矩形(合并)单元格中间插入单元格。
     * @return 每行插入位置的起止偏移
     */
    private static long[] insertCellsAcrossRows(Document2 doc, Table tbl, int[][]ranges, boolean first,
                                                DocumentEvent e, DocumentEvent c) {

        int[] rangeArray;
        app.table.model.TableRow row;
        int r, length;
        int m, mergeRight;
        long elementswap[] = new long[ranges.length * 2];
        int insertedBefore = 0;
        int end = ranges.length - 1;
        ComposeElement element;
        DoorsSheet srcSheet = TableUtils.getAuxSheetByID(tbl.getSheetID(), doc);
        // Each entry is a start and end offset pair for the new cells in that row. Each start is
        // moved by the cells inserted in earlier rows. For example, widths 2 and 3 at offsets 10
        // and 20 give [10, 12, 22, 25].
        for ( r = 0; r <= end; r++ ) {
            rangeArray = ranges[r];
            int rowStart = rangeArray[0];
            int colStart = rangeArray[4];
            TableCell cell = (TableCell) tbl.getCell(rowStart, colStart);
            int colEnd = rangeArray[5];
            m = colEnd - colStart + 1;
            long startOffset = cell.getStartOffset();
            startOffset = startOffset + insertedBefore;
            elementswap[r*2+1] = (elementswap[r*2] = startOffset) + m;
            insertedBefore += m;
        }
        app.table.model.TableRow nextrow = tbl.getRow(ranges[end][0]);
        mergeRight = nextrow.getChildrenCount() ;
        int colcount = mergeRight - 1;
        int fromRow = ranges[0][0];
        int toRow = ranges[end][0];
        int fromCol = tbl.getRow(fromRow).getCell(ranges[0][4]).getRange().getStartColumn();
        int endCol;
        m = ranges[end][5];
        // The end cell index is clamped to the last child of the last row.
        endCol =  m <= colcount ? m : colcount;
        endCol = tbl.getRow(toRow).getCell(endCol).getRange().getEndColumn();
        // Formulas are adjusted once over the whole span before any cell is inserted.
        adjustFormulasForRange( doc, tbl, fromRow, toRow, fromCol, endCol);
        int sheetID = tbl.getSheetID();
        // Rows are handled from last to first, so inserting offsets in a lower row cannot move the
        // offsets of rows still to be processed above it.
        for ( ;end >= 0; end-- ) {
            int rowStart = ranges[end][0];
            app.table.model.TableRow row0 = tbl.getRow(rowStart);
            TableCell cell0 = (TableCell) row0.getCell(ranges[end][4]);
            BasicRange range = cell0.getRange();
            int rowEnd = range.getEndRow();
            int intervalRowCount = range.getRowCount();
            int intervalColCount = range.getColumnCount();
            int numOfmergeCell = ranges[end][6];
            // This is the end grid column of the first new cell. Later new cells are offset by j
            // times the interval width.
            int numOfmergeRight = numOfmergeCell + intervalColCount - 1;
            int cellIndex = ranges[end][4];
            int eachintervalWidth = ranges[end][5] - cellIndex + 1;
            // This is the number of grid columns the following cells move. For example, 3 cells
            // two columns wide move them by 6.
            int totallength = intervalColCount * eachintervalWidth;
            TableCell cell1 = (TableCell) tbl.getCell(rowStart, cellIndex);
            DCellAttr v  = TableUtils.copyCellAttr(doc, sheetID, rowStart,
                    cell1.isSelected() ? cell1.getRightCell().getLeftCell().getRange().getStartColumn() : numOfmergeCell);
            v.setWrap = true;
            v.isWrap = true;
            AttributeSet2[] textAttr = cell1.isSelected() ?
                    getCellElements(doc, tbl, (ComposeElement) cell1.getRightCell().getLeftCell().getCellValue()) :
                    getCellElements(doc, tbl, (ComposeElement) cell1.getCellValue());
            ChartStyle backColor = cell1.isSelected() ?
                                       cell1.getRightCell().getLeftCell().getFormat().getBackColor() :
                                       cell1.getFormat().getBackColor();
            float width = cell1.isSelected() ?
                                       cell1.getPadding() :
                                       cell1.getFormat().getBorderWidth();


            long startOffset = cell1.getStartOffset();

            int j = 0;
            // The sheet insertion is repeated once per new cell, each time at the same position.
            // The value of first picks a right shift (true) or a down shift (false).
            while ( j < eachintervalWidth ) {
                UndoEdit2 undoEdit = insertRangeShifted(doc, sheetID, rowStart, numOfmergeCell, intervalRowCount, intervalColCount, first);
                if ( doc.getUndoFlag() ) {
                    doc.fireUndoableEditUpdate(undoEdit);
                }
                // A range attribute is applied only for spans larger than one cell.
                if ( intervalRowCount > 1 || intervalColCount > 1 ) {
                    UndoEdit2 undo2 = updateCellBlock(doc,sheetID,rowStart,numOfmergeCell, intervalRowCount, intervalColCount );
                    if ( doc.getUndoFlag() ) {
                        doc.fireUndoableEditUpdate(undo2);
                    }
                }
                j += 1;
            }
            r = rowStart;
            for ( ; r <= rowEnd; r++ ) {
                row = tbl.getRow(r);
                TableCell []rowcells = new TableCell[eachintervalWidth];
                // A row with no cell at the insertion grid column is left untouched.
                if ( tbl.getCellForGrid(r, numOfmergeCell) != null ) {
                    // Only the first row inserts document offsets and cell values, and its new
                    // cells span rowStart..rowEnd. Later rows get single-row cells with no
                    // inserted offsets.
                    if ( r == rowStart ) {
                        if ( doc.getUndoFlag() ) {
                            CellInsertUndo undo = new CellInsertUndo(doc, startOffset, eachintervalWidth, 0);
                            doc.fireUndoableEditUpdate(undo);
                        }
                        doc.insertOffset(startOffset, eachintervalWidth, true);
                        j = 0;
                        for (; j < eachintervalWidth; j += 1) {
                            int index= rowStart;
                            int nLgst = j * intervalColCount;
                            BasicRange newRange = new BasicRange(index, numOfmergeCell + nLgst,rowEnd, numOfmergeRight+ nLgst);
                            rowcells[j] = new TableCell((TableRow) row, newRange);
                            element = createCellElementWithAttrs(srcSheet, doc, startOffset, textAttr[0], textAttr[1]);
                            rowcells[j].setCellValue(element);
                            setCellAttr(doc, sheetID, newRange.getStartRow(), newRange.getStartColumn(), v);
                            rowcells[j].getFormat().setSpacing(width);
                            rowcells[j].getFormat().setLeftColor(backColor);
                            // Each new cell takes one offset, in order.
                            startOffset += 1;
                        }
                    } else {
                        j = 0;
                        for (; j < eachintervalWidth; j += 1) {
                            int index= r;
                            int nLgst = j * intervalColCount;
                            BasicRange newRange = new BasicRange(index, numOfmergeCell + nLgst,index, numOfmergeRight+ nLgst );
                            rowcells[j] = new TableCell((TableRow) row, newRange);
                            rowcells[j].getFormat().setLeftColor(backColor);
                        }
                        // In later rows the insertion index is recomputed from the grid, since row
                        // layouts differ.
                        cellIndex = tbl.getCellForGrid(r, numOfmergeCell).getIndex();
                    }
                    row.replace(doc, cellIndex, 0, rowcells, e, c);
                    int otherChildCount = row.getChildrenCount();
                    if ( r == rowStart ) {
                        // Cells after the new ones keep their rows and move right by totallength.
                        int offset = cellIndex + eachintervalWidth;
                        for (; offset < otherChildCount; offset++) {
                            TableCell cell = (TableCell) row.getCell(offset);
                            BasicRange newrange = cell.getRange();
                            BasicRange newRange = new BasicRange(newrange.getStartRow(),newrange.getStartColumn() + totallength,newrange.getEndRow(),newrange.getEndColumn() + totallength );
                            if ( doc.getUndoFlag() ) {
                                ElementEdit undoableedit = new ElementEdit(tbl, cell.getParent().getIndex(), cell.getIndex(),cell.getRange().clone(), 1);
                                doc.fireUndoableEditUpdate(undoableedit);
                            }
                            cell.setRange(newRange);
                        }
                    } else {
                        int offset = cellIndex + eachintervalWidth;
                        for (; offset < otherChildCount; offset++) {
                            TableCell cell = (TableCell) row.getCell(offset);
                            BasicRange newrange = cell.getRange();
                            // Cells shifted in later rows have their ranges collapsed to that
                            // single row.
                            BasicRange newRange = new BasicRange(r,newrange.getStartColumn() + totallength,r,newrange.getEndColumn() + totallength );
                            if ( doc.getUndoFlag() ) {
                                ElementEdit undoableedit = new ElementEdit(tbl, cell.getParent().getIndex(), cell.getIndex(),cell.getRange().clone(), 1);
                                doc.fireUndoableEditUpdate(undoableedit);
                            }
                            cell.setRange(newRange);
                        }
                    }
                    length = row.getCell(row.getChildrenCount() - 1).getRange().getEndColumn();
                    int colEnd = tbl.getEndCol();
                    // When the row now reaches past the table's end column, the table is widened.
                    // The new last column copies the old end column's width. Every column from the
                    // old end up to the one before the new last takes the width of the column
                    // before the old end. For example, with end 5 and length 8, column 8 gets
                    // width(5) and columns 7, 6 and 5 get width(4).
                    if ( length > colEnd ) {
                        if ( doc.getUndoFlag() ) {
                            int nd = tbl.getEndCol();
                            TableEndUndo endUndo = new TableEndUndo(tbl, nd, length, 2);
                            doc.fireUndoableEditUpdate(endUndo);
                        }
                        tbl.setEndCol(length);
                        tbl.setColumnWidthForGrid(length, tbl.getColumnWidthForGrid(colEnd));
                        float colwidth = tbl.getColumnWidthForGrid(colEnd - 1);
                        length--;
                        for (; length >= colEnd; length--) {
                            tbl.setColumnWidthForGrid(length, colwidth);
                        }
                        // Row offsets are recalculated only after the grid widths change.
                        TableUtils.recalcRowOffsets(tbl);
                    }
                }
            }
        }
        return elementswap;
    }

    /**
     * 合并单元格
     *
     * @param doc    文档
     * @param table
     * @param ranges 合并单元格的范围
     * @return 合并后的单元格
     */
    private static TableCell mergeCells(Document2 doc, Table
            table, int[][] ranges, boolean flag, boolean isBookVersion) {

        // Each entry is {row, startcol, endcol}. The start column comes from the first entry and
        // the end column from the last.
        int row = ranges[0][0];
        int startcol = ranges[0][1];
        int endcol = ranges[ranges.length - 1][2];

        app.table.model.TableRow tr = table.getRow(row);
        TableCell newCell = (TableCell) tr.getCell(startcol);
        BasicRange mergedxy = newCell.getRange(); //得到合并后单元格的xy坐标

        // Attributes are copied from the top-left cell before the merge changes it.
        DCellAttr cellAttr = TableUtils.copyCellAttr(
                doc, table.getSheetID(), mergedxy.getStartRow(), mergedxy.getStartColumn());

        // 单元格数为1，直接返回
        if ((ranges.length == 1 && startcol == endcol)) {
            return newCell;
        }

        // In book version, locked cells trigger an error prompt. Any non-zero answer aborts with
        // null, so callers must handle a null cell.
        if (isBookVersion) {
            if (hasLockedCell(table, ranges)) {
                if (AwManager.showErrorKey("w50949") != 0) {
                    return null;
                }
            }
        }

        // Blankness is read before any cell content is moved, because the merge changes what the
        // range holds.
        boolean state = isBlankRange(table, ranges);

        /**
         * 若待合并的第一行存在手工分页符, 则合并后将手工分页符往下移一行
         */
        app.table.model.TableRow forerow = table.getRow(ranges[0][0]);
        // Every row from the one after the first through the end row of the last entry's start
        // cell gets the page break flag. For example, a first row of 3 and a last cell spanning
        // rows 5..6 flags rows 4..6.
        if (forerow.getFlags().hasPageBreak()) {
            int start = ranges[0][0] + 1;
            int end = table.getRow(ranges[ranges.length - 1][0]).getCell(
                    ranges[ranges.length - 1][1]).getRange().getEndRow();
            for (int i = start; i <= end; i++)
                table.getRow(i).getFlags().setPageBreak(true);
        }

        moveCellRangesToAux(doc, table, ranges);

        TableElement startc = table.getRow(ranges[0][0]).getCell(ranges[0][1]);
        TableElement endc = table.getRow(ranges[ranges.length - 1][0]).getCell(ranges[ranges.length - 1][2]);

        // The event spans from the start of the first cell to the end of the last cell.
        long sPos = startc.getStartOffset();
        long ePos = endc.getEndOffset();
        DocumentEvent routeEvt = createRangeEvent(doc, sPos, ePos - sPos, 1);
        DocumentEvent addEvt = null;
        // The undo pair brackets the merge: the addEvt edit (9, 0) is fired before doMergeCells
        // and the routeEvt edit (9, 1) after it. Keep this order so undo replays them in reverse
        // around the merge. When undo is off, addEvt stays null and doMergeCells receives null.
        if (doc.getUndoFlag()) {
            addEvt = createRangeEvent(doc, sPos, ePos - sPos, 2);
            doc.fireUndoableEditUpdate(new TableOpUndo(table, addEvt, 9, 0));
        }
        TableCell mcell = mergeCells(table, doc, ranges, routeEvt, addEvt, cellAttr, flag, isBookVersion);
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new TableOpUndo(table, routeEvt, 9, 1));
        }

        // When the merged cell's text direction is 1, every unlocked sub table is switched to
        // auto-fit and flagged through setNeedRaoPai.
        if (mcell.getFormat().getTextDirection() == 1) {
            ArrayList<Table> al = mcell.getSubTables();
            if (al != null) {
                for (int i = 0, n = al.size(); i < n; i++) {
                    Table atable = al.get(i);
                    TableAttr tablattr = atable.getTableAttr();
                    if (!tablattr.isLocked()) {
                        tablattr.setAutoFit(true);
                        ESimpleAttributeSet set = new ESimpleAttributeSet();
                        doc.getAttributeStyleManager().setNeedRaoPai(set, true);
                        ((ParagraphElement) atable.getElement()).setAttributes(set, doc.getAuxSheet());
                        table.setMovedByText(true);
                    }
                }
            }
        }

        // Ranges are normalized before row offsets are recalculated, because the offsets depend on
        // the final ranges.
        normalizeMergeRanges(doc, table);
        TableUtils.recalcRowOffsets(table);

        if (state) {
            mcell.getFormat().setSpacing(0.0f);
        }

        // The event is fired last, after ranges and offsets are settled.
        fireTableEvent(doc, table, routeEvt);

        return mcell;
    }

    /**
     * Extends, by ranges[2] rows, the ranges of the owning cells of the first
     * ranges[1] cells in row ranges[0].
     *
     * @param doc    文档
     * @param table  当前表格
     * @param ranges 行号、单元格数、扩展的行数
     */
    private static void extendCellRanges(Document2 doc, Table table, int[] ranges, boolean direction,
                                         DocumentEvent routeEvt, DocumentEvent addEvt) {
        // When direction is true, only isFormula cells extend their left cell. When it is false, a
        // cell also qualifies if its end row differs from its left cell's, or if it is merged over
        // more than one row.
        if (direction) {
            for (int i = 0; i < ranges[1]; i++) {
                TableCell cell = (TableCell) table.getCell((ranges[0]), i);
                if (cell.isFormula()) {
                    TableCell leftCell = (TableCell) cell.getLeftCell();
                    BasicRange leftRange = leftCell.getRange();
                    // The left cell's range grows downward by ranges[2] rows; its columns and
                    // start row stay as they are.
                    BasicRange newRange = new BasicRange(leftRange.getStartRow(),
                            leftRange.getStartColumn(),
                            leftRange.getEndRow() + ranges[2],
                            leftRange.getEndColumn()
                    );

                    // The old range is cloned into the undo edit before setRange replaces it, so
                    // undo can restore it.
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new ElementEdit(table, leftCell.getParent().getIndex(),
                                (leftCell).getIndex(), leftCell.getRange().clone(), 1));
                    }

                    leftCell.setRange(newRange);

                    // Without a route event, the range change is not recorded as a deletion.
                    if (routeEvt != null) {
                        routeEvt.setTableRange(deleteCellUndoable(table, leftCell, addEvt));
                    }
                }
            }
        } else {
            for (int i = 0; i < ranges[1]; i++) {
                TableCell cell = (TableCell) table.getCell((ranges[0]), i);
                TableCell leftCell = (TableCell) cell.getLeftCell();
                if ((cell.isFormula() && cell.getRange().

                        getEndRow() != leftCell.getRange().

                        getEndRow())

                        || (cell.isMerged() && cell.getRange().

                        getRowCount() > 1)

                        ) {

                    BasicRange leftRange = leftCell.getRange();
                    BasicRange newRange = new BasicRange(leftRange.getStartRow(),
                            leftRange.getStartColumn(),
                            leftRange.getEndRow() + ranges[2],
                            leftRange.getEndColumn()
                    );

                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new ElementEdit(table, leftCell.getParent().getIndex(),
                                (leftCell).getIndex(), leftCell.getRange().clone(), 1));
                    }

                    leftCell.setRange(newRange);

                    if (routeEvt != null) {
                        routeEvt.setTableRange(deleteCellUndoable(table, leftCell, addEvt));
                    }
                }
            }
        }
    }

    /**
     * Deletes a specified range of cells and shifts the remaining cells.
     * This modifies the worksheet data and returns the undoable operation.
     * <p>
     * 该函数只是删除区域，并没有去掉合并单元格的合并情况
     *
     * @param doc         the document that contains the target worksheet
     * @param sheetId     the id of the target worksheet
     * @param deleteRange the cell range to be deleted
     * @param shiftLeft   {@code true} if cells to the right of deleted cells should
     *                    shift left; {@code false} if the cells below the deleted
     *                    cells should shift up.
     * @return the compound edit to be added/fired to the undo-redo
     */
    protected static UndoEdit2 deleteRangeAndShift(Document2 doc, int sheetId, BasicRange deleteRange,
                                                   boolean shiftLeft) {
        Worksheet sheet = TableUtils.getSheetByID(doc, sheetId);
        int r = deleteRange.getStartRow();
        int c = deleteRange.getStartColumn();
        // The end indexes are start + count - 1. For example, r = 2 and rn = 3 covers rows 2..4.
        int rn = deleteRange.getRowCount();
        int cn = deleteRange.getColumnCount();

        ECompoundEdit edit = new ECompoundEdit();
        boolean mergeable = canMerge();

        if (shiftLeft) {
            if (mergeable) {
                edit.addEdit(TableUtils.getWorkBook(doc).adjustFTFormula(
                        sheet, r, c, r + rn - 1, c + cn - 1, true, false, false));
            }
            // The value snapshot is taken before the sheet delete, so it still holds the values
            // about to be removed.
            edit.addEdit(new RangeValueEdit(sheet, new BasicRange(r, c, r + rn - 1, c + cn - 1), null, false, 1));
            sheet.deleteRangeShiftToLeft(r, c, rn, cn);
        } else {
            if (mergeable) {
                edit.addEdit(TableUtils.getWorkBook(doc).adjustFTFormula(
                        sheet, r, c, r + rn - 1, c + cn - 1, true, false, true));
            }
            edit.addEdit(new RangeValueEdit(sheet, new BasicRange(r, c, r + rn - 1, c + cn - 1), null, false, 1));
            sheet.deleteRangeShiftToUp(r, c, rn, cn);
        }
        // The compound edit is closed before it is returned, so no further edits join it.
        edit.end();
        return edit;
    }

    /**
     * 创建默认的单元格属性
     */
    public static DCellAttr createDefaultCellAttr(Object obj) {
        DCellAttr defAttr = new DCellAttr();
        defAttr.hasVerAlign = true;
        defAttr.verAlign = 0;
        defAttr.hasHorAlign = true;
        defAttr.horAlign = 0;
        defAttr.setWrap = true;
        defAttr.isWrap = true;
        defAttr.setFit = true;
        defAttr.isFit = false;

        defAttr.hasLeftB = true;
        defAttr.lbType = 0;
        defAttr.lbColor = null;
        defAttr.lbWidth = 0.5f;

        defAttr.hasRightB = true;
        defAttr.rbType = 0;
        defAttr.rbColor = null;
        defAttr.rbWidth = 0.5f;

        defAttr.hasTopB = true;
        defAttr.tbType = 0;
        defAttr.tbColor = null;
        defAttr.tbWidth = 0.5f;

        defAttr.hasBottomB = true;
        defAttr.bbType = 0;
        defAttr.bbColor = null;
        defAttr.bbWidth = 0.5f;

        defAttr.hasRTopB = true;
        defAttr.rtbType = -2;
        defAttr.rtbColor = null;
        defAttr.rtbWidth = 0.5f;

        defAttr.hasLTopB = true;
        defAttr.ltbType = -2;
        defAttr.ltbColor = null;
        defAttr.ltbWidth = 0.5f;

        defAttr.leftIndent = 0;

        defAttr.hasTextDirection = true;
        defAttr.textDirection = 0;

        defAttr.hasLeftIndent = true;
        // Indents are stored as an int of 1000 times the truncated value, and the cast drops any
        // remaining fraction.
        defAttr.leftIndent = (int) (1000 * TableUtils.truncateToPrecision(7.2f));

        defAttr.hasRightIndent = true;
        defAttr.rightIndent = (int) (1000 * TableUtils.truncateToPrecision(7.2f));

        defAttr.hasTopIndent = true;
        defAttr.topIndent = (int) (1000 * TableUtils.truncateToPrecision(0.0f));

        defAttr.hasBottomIndent = true;
        defAttr.bottomIndent = (int) (1000 * TableUtils.truncateToPrecision(0.0f));
        return defAttr;
    }

    public static long[] updateCellRange(Document2 doc, Table table, int column, int rightJoin, int bottomJoin, boolean isInsertFirst) {
        try {
            long[] ret1 = null;
            // The write lock covers the whole update and is released in finally, even when an
            // insert step throws.
            doc.writeLock();
            TableElement etable = table.getCell(column, rightJoin);
            long paraStart = etable.getStartOffset(); //得到单元格插入点的偏移量，位置码
            BasicRange updateRange = etable.getRange();
            // Layout: {startRow, endRow, rowCount, columnCount, rightJoin, rightJoin + bottomJoin
            // - 1, startColumn}. For example, rightJoin = 2 and bottomJoin = 3 gives index 5 = 4.
            int[][] ranges = new int[1][7];
            ranges[0][0] = updateRange.getStartRow();
            ranges[0][1] = updateRange.getEndRow();
            ranges[0][2] = updateRange.getRowCount();
            ranges[0][3] = updateRange.getColumnCount();
            ranges[0][4] = rightJoin;
            ranges[0][5] = rightJoin + bottomJoin - 1;
            ranges[0][6] = updateRange.getStartColumn();
            DocumentEvent routeEvt = createRangeEvent(doc, paraStart, 1, 1);
            DocumentEvent addEvt = null;
            if (doc.getUndoFlag()) {
                addEvt = createRangeEvent(doc, paraStart, 1, 2);
                doc.fireUndoableEditUpdate(new TableOpUndo(table, addEvt, 9, 0));
            }

            // Order matters: ranges are prepared, then cells are inserted, then columns left empty
            // are removed.
            refreshSpanBorders(doc, table, ranges, routeEvt, addEvt);
            ret1 = insertCellsAcrossRows(doc, table, ranges, isInsertFirst, routeEvt, addEvt);
            removeEmptyColumns(doc, table, routeEvt, addEvt, true);

            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableOpUndo(table, routeEvt, 9, 1));
            }
            fireTableEvent(doc, table, routeEvt);
            return ret1;
        } finally {
            doc.writeUnlock();
        }
    }

    /**
     * 根据偏移量找到表格，并合并其中选中的单元格
     *
     * @param doc
     * @param offsets
     * @return 合并后的单元格，找不到表格时为 null
     */
    public static TableCell moveCellsByOffsets(Document2 doc, long[] offsets) {
        try {
            doc.writeLock();
            Table table = TableUtils.getCommonTable(doc, offsets);
            TableCell cell = null;
            if (table != null) {
                ((WPDocument) doc).setStopPosition(true);
                int[][] ranges = buildElementRanges(doc, table, offsets);
                for (int i = 0, len = ranges.length; i < len; i++) {
                    int childcount = table.getRow(ranges[i][0]).getChildrenCount();
                    // Column indexes are clamped to childcount - 2, so the last child of a row is
                    // never merged. With 5 children, any index of 4 or more becomes 3.
                    ranges[i][1] = ranges[i][1] >= childcount - 1 ? childcount - 2 : ranges[i][1];
                    ranges[i][2] = ranges[i][2] >= childcount - 1 ? childcount - 2 : ranges[i][2];
                }
                // The whole table is snapshotted before merging, so undo can restore it in one
                // step.
                if (doc.getUndoFlag()) {
                    TableStructureUndo cse = new TableStructureUndo(table);
                    doc.fireUndoableEditUpdate(cse);
                }
                cell = mergeCells(doc, table, ranges, true, true);
            }
            return cell;
        } finally {
            ((WPDocument) doc).setStopPosition(false);
            doc.writeUnlock();
        }
    }

    private static void resetCellPositions(Document2 doc, Table table,
                                           float[] fontsize, float[][] curmaxchar, float[][] auxMaxChar) {

        int rc = table.getRowCount();
        int size = curmaxchar.length;
        for (int i = 0; i < rc; i++) {
            {
                app.table.model.TableRow trow = table.getRow(i);
                int cn = trow.getChildrenCount();
                // Parent links are reset for every row and cell before resizing.
                trow.setParent(table);
                for (int j = 0; j < cn; j++) {
                    TableCell cell = (TableCell) trow.getCell(j);
                    cell.setParent(trow);
                    // Rows past curmaxchar.length read auxMaxChar at i - size. With size 4, row 5
                    // uses auxMaxChar[1]. Each row array holds two values per cell, at j*2 and
                    // j*2+1.
                    int index = i - size;
                    resizeCellToColumns(doc, table, cell,
                            index >= 0 ? auxMaxChar[index][j * 2] : curmaxchar[i][j * 2],
                            index >= 0 ? auxMaxChar[index][j * 2 + 1] : curmaxchar[i][j * 2 + 1],
                            fontsize
                    );
                }
            }
        }
    }

    private static void updateCellsAfterRemove(Document2 doc, Table table,
                                               int[][] ranges, boolean[][] rowStates, DocumentEvent event, DocumentEvent addEvt) {

        int row;

        int start;

        TableCell cell;
        int len = ranges.length;
        for (int i = 0; i < len; i++) {
            // Entries whose rowStates[i][1] is true are skipped, and row 0 is never split.
            if (rowStates[i][1]) {
                continue;
            }
            //合并处理
            row = ranges[i][0];
            if (row != 0) {
                // The first entry is scanned from its start column; later entries are scanned from
                // the column after their end column.
                start = i == 0 ? ranges[i][1] : ranges[i][2] + 1;
                app.table.model.TableRow tableRow = table.getRow(row);
                for (int j = start; j < tableRow.getChildrenCount(); j++) {
                    cell = (TableCell) tableRow.getCell(j);
                    if (cell != null && cell.isFormula()) {
                        splitCellAtRow(doc, table, cell, row, event, addEvt);
                    }
                }
            }
        }

        len = len - 1;
        //最后一行处理
        if (ranges[len][0] < table.getChildrenCount() - 1) {
            TableCell linkCell;
            row = ranges[len][0];
            start = ranges[len][1] == -1 ? 0 : ranges[len][1];
            linkCell = (TableCell) table.getRow(row).getCell(start);
            start = linkCell.getRange().getStartColumn();

            app.table.model.TableRow tableRow = table.getRow(++row);
            int col = findCellIndex((TableRow) tableRow, start);
            // If no matching column is found, the whole next row is scanned.
            if (col == -1) {
                col = 0;
            }
            for (int i = col; i < tableRow.getChildrenCount(); i++) {
                cell = (TableCell) tableRow.getCell(i);
                if (cell != null && cell.isWrapped() && cell.isFormula()) {
                    splitCellAtRow(doc, table, cell, row, event, addEvt);
                }
            }
        }
    }


    /**
     * 插入一列
     */
    protected static UndoEdit2 insertColumn(Document2 doc, int sheetId, int col) {
        return insertColumns(doc, sheetId, col, 1);
    }

    /**
     * 将区域内第一个非空单元格的扩展属性设到区域左上角的单元格，然后清空该区域
     */
    protected static UndoEdit2 insertCellBlock(Document2 doc,
                                               int sheetId, int row, int col, int rn, int cn) {
        // Nothing happens only when both counts are non-positive. The method always returns null,
        // so no undo edit is produced.
        if (rn <= 0 && cn <= 0) {
            return null;
        }

        Worksheet ws = TableUtils.getSheetByID(doc, sheetId);
        int endRow = row + rn - 1;
        int endColumn = col + cn - 1;

        int[] p = findFirstExtAttrCell(ws, row, col, endRow, endColumn);
        int extAttr = -1;
        if (p != null) {
            TableUtils.getCellElement(ws, p[0], p[1]);
            extAttr = readExtAttrIndex(ws, p[0], p[1], 32708);
        }
        // The ext attribute is written to the top-left cell only when the first non-empty cell is
        // elsewhere. When no non-empty cell exists, -1 is written.
        if (p == null || p[0] != row || p[1] != col) {
            TableUtils.setCellExtAttr(ws, row, col, 32708, extAttr);
        }

        clearCellRange(doc, ws, row, col, endRow, endColumn, false);
        return null;
    }

    private static void restoreCellValues(Document2 doc, Table table,
                                          Object[][] values, Object[][] auxValues, ChartStyle[][] colors, ChartStyle[][] auxColors,
                                          int[][] rects, int[][] rects2, Worksheet wrcWs, Worksheet auxWs) {

        Worksheet currentSheet = TableUtils.getSheetByID(doc, table.getSheetID());
        int rowCount = table.getChildrenCount();
        int currentRows = values.length;
        for (int i = 0; i < rowCount; i++) {
            {
                app.table.model.TableRow trow = table.getRow(i);
                int cn = trow.getChildrenCount();
                trow.setParent(table);
                for (int j = 0; j < cn; j++) {
                    {
                        TableCell cell = (TableCell) trow.getCell(j);

                        cell.setParent(trow);

                        // Rows at or past values.length take their value, color and source sheet
                        // from the aux arrays, at index i - currentRows.
                        Object value = i >= currentRows ? auxValues[i - currentRows][j] : values[i][j];
                        ChartStyle color = i >= currentRows ? auxColors[i - currentRows][j] : colors[i][j];

                        Worksheet ws = i >= currentRows ? auxWs : wrcWs;
                        cell.setCell2(cloneSpecialObject(currentSheet, ws, value));

                        BasicRange range = cell.getRange();
                        // The cell value is read back from the current sheet at the top-left of
                        // the cell's range.
                        cell.setCellValue(TableUtils.getCellElement(currentSheet, range.r0(), range.c0()));

                        cell.getFormat().setLeftColor(color);
                    }
                }
            }
        }
    }

    private static boolean removeCellRows(Document2 doc, Table table,
                                          int[][] disRangeXY, int[][] disRangeRC, long[][] disRangeOffset,
                                          boolean[][] rowStates, boolean sameRows, DocumentEvent event, DocumentEvent addEvt) {

        adjustFormulasAfterDelete(doc, table, disRangeRC, sameRows);

        int startRow, startCol, endCol;
        boolean compudistance = false;
        int rc = disRangeXY.length - 1;
        // Rows are walked from the last entry to the first so that removing a row or cells never
        // shifts the indexes of entries still to be handled.
        for (int i = rc; i >= 0; i--) {
            startRow = disRangeXY[i][0];
            if (rowStates[i][0]) {
                //删除整行
                long wrcStartOffset = disRangeOffset[i][2];
                int row = disRangeXY[i][0];
                long start = disRangeOffset[i][1];

                // Both row and startRow read disRangeXY[i][0], so rowCount here is always 1.
                int rowCount = startRow - row + 1;

                app.table.model.TableRow[] delRows = new app.table.model.TableRow[rowCount];
                for (int j = 0; j < rowCount; j++) {
                    delRows[j] = table.getRow(j + row);
                    int cc = delRows[j].getChildrenCount();
                    // A row's cells are removed before the row itself.
                    if (cc > 0) {
                        delRows[j].replace(doc, 0, cc, null, event, addEvt);
                    }
                }

                // The text between start and wrcStartOffset is removed only when that span is
                // non-empty.
                if (start < wrcStartOffset) {
                    removeRangeWithBookmarks(doc, start, wrcStartOffset - start);
                }

                table.replace(doc, row, rowCount, null, event, addEvt);
                // The undo edit records the old and new end rows before setEndRow changes them.
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndRow(), table.getEndRow() - rowCount, 1));
                }
                table.setEndRow(table.getEndRow() - rowCount);
                doc.fireUndoableEditUpdate(deleteRowsWithUndo(doc, table.getSheetID(), row, rowCount));

                shiftRangesUp(doc, table, row, rowCount);

                // The result is true when at least one whole row was removed.
                compudistance = true;
            } else {
                //删除行中的单个单元格
                startCol = disRangeXY[i][1];
                endCol = disRangeXY[i][2];

                app.table.model.TableRow trow = table.getRow(startRow);
                int rowChildren = trow.getChildrenCount();
                // An entry is skipped when both column indexes are negative, or when both are at
                // or past the row's last child.
                if (startCol >= 0 || endCol >= 0) {
                    if ((startCol >= rowChildren - 1)
                            && (endCol >= rowChildren - 1)) {
                        continue;
                    }
                } else {
                    continue;
                }
                if (startCol <= endCol) {
                    startCol = Math.max(0, startCol);
                    // Columns are clamped to [0, rowChildren - 2]. With 6 children, an endCol of 9
                    // becomes 4.
                    endCol = Math.min(rowChildren - 2, endCol);
                    int cellcount = endCol - startCol + 1;

                    TableElement[] delCells = new TableElement[cellcount];
                    for (int j = 0; j < cellcount; j++) {
                        delCells[j] = trow.getCell(j + startCol);
                    }

                    long start = disRangeOffset[i][1];
                    long wrcStartOffset = disRangeOffset[i][2];
                    if (start < wrcStartOffset) {
                        removeRangeWithBookmarks(doc, start, wrcStartOffset - start);
                    }

                    // Without sameRows, cell values are cleared. With sameRows, the sheet range is
                    // deleted instead and later cells shift left.
                    if (!sameRows)  // 清掉单元格内容
                    {
                        for (int j = startCol; j <= endCol; j++) {
                            TableCell cellToClear = (TableCell) trow.getCell(j);
                            cellToClear.setCellValue(null);
                        }
                    }

                    trow.replace(doc, startCol, cellcount, null, event, addEvt);

                    BasicRange deletRange = new BasicRange(disRangeRC[i][0], disRangeRC[i][1], disRangeRC[i][0], disRangeRC[i][2]);
                    if (sameRows) {
                        UndoEdit2 edit = deleteRangeAndShift(doc, table.getSheetID(), deletRange, true);
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(edit);
                        }
                    }
                }
            }
        }

        return compudistance;
    }

    public static int[][][] collectCellRanges(Document2 doc, Table table, long[] offsets) {
        int[][] indexTable = buildIndexTable(doc, table, offsets);
        int len = indexTable.length;

        ArrayList<int[][]> extraProbeRows = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            app.table.model.TableRow tableRow = table.getRow(indexTable[i][0]);
            // An end index on the last child is pulled back one column, unless it equals the start
            // index.
            indexTable[i][2] = indexTable[i][2] == tableRow.getChildrenCount() - 1
                    && indexTable[i][2] > indexTable[i][1] ? indexTable[i][2] - 1
                    : indexTable[i][2];
            for (int r = indexTable[i][1]; r <= indexTable[i][2]; r++) {
                collectMergedRows(table, i, r, extraProbeRows, indexTable);
            }
        }

        int extraRows = extraProbeRows.size();
        // Without extra merged rows, the index table is returned as a single group unchanged.
        if (extraRows == 0) {
            return new int[][][]{indexTable};
        }

        ArrayList<int[]> collected = new ArrayList<>();
        for (int i = 0; i < extraRows; i++) {
            int[][] extra = extraProbeRows.get(i);
            for (int[] extraRow : extra) {
                collected.add(extraRow);
            }
        }

        int originalLen = indexTable.length;
        int totalLen = originalLen + collected.size();

        int[][] extendedIndexTable = new int[totalLen][3];
        System.arraycopy(indexTable, 0, extendedIndexTable, 0, originalLen);
        for (int i = originalLen; i < totalLen; i++) {
            // The collected row arrays are placed into the table as they are, not copied.
            extendedIndexTable[i] = collected.get(i - originalLen);
        }

        // The rows are sorted before being split into groups.
        sortCellIndices(extendedIndexTable);

        return splitRangeGroups(extendedIndexTable);
    }

    protected static UndoEdit2 insertColumns(Document2 doc, int tableId, int column, int type) {
        Worksheet ws = TableUtils.getSheetByID(doc, tableId);
        ECompoundEdit edit = new ECompoundEdit();
        boolean mergeable = canMerge();

        if (mergeable) {
            edit.addEdit(TableUtils.getWorkBook(doc).adjustFTFormula(
                    ws, 0, column, 65535, column + type - 1, false, true, false));
        }
        // The value edit is recorded before the sheet insert.
        edit.addEdit(new RangeValueEdit(ws, null, new BasicRange(0, column, 65535, column + type - 1), false, 1));
        ws.insertColumns(column, type);
        edit.end();
        return edit;
    }

    private static void resetMergedCells(Document2 doc, Table table, int[][] mranges, DocumentEvent event, DocumentEvent addEvt) {
        // A null or empty list leaves all cells as they are.
        if (mranges == null)
            return;

        int len = mranges.length;
        if (len == 0)
            return;

        int startRow, endRow, startCol, endCol;
        for (int i = 0; i < len; i++) {
            startRow = mranges[i][0];
            endRow = mranges[i][1];
            int col = mranges[i][2];
            TableCell c = (TableCell) table.getCell(mranges[i][0], col);
            BasicRange range = c.getRange();
            // The column span comes from the cell's current range, not from mranges.
            startCol = range.getStartColumn();
            endCol = range.getEndColumn();

            // Blocks that are not uniform are left unmerged.
            if (!isUniformBlock(table, startRow, startCol, endRow, endCol)) {
                continue;
            }

            mergeCellRangeWithAttr(doc, table, startRow, startCol, endRow, endCol, false, true, event, addEvt);
        }
    }

    /**
     * 重新调整表格宽度
     */
    public static void adjustTableWidth(Table table, float lm) {
        TableAttr attr = table.getTableAttr();
        float width = table.getWidth();
        // A minimum width of 0 leaves the table untouched, as does 100 when resizable, or any
        // resizable table that has a parent.
        if (attr.getMinWidth() != 0.0f) {
            if (attr.isResizable()) {
                if (attr.getMinWidth() == 100.0f) {
                    return;
                }
                if (table.getParent() != null) {
                    return;
                }
                // The width is converted to a percentage of lm. For example, 300 with lm 600 gives
                // 50. An lm of 0 yields Infinity or NaN in float math.
                width = width * 100.0f / lm;
            }
            // A non-resizable table keeps its absolute width as the right pad.
            attr.setRightPad(width);
        }
    }

	/**
	 * Spans must be non-empty; each entry is {row, first cell index, last cell index}, ordered by
	 * row. The whole edit runs between two TableOpUndo edits, 9/0 before and 9/1 after, so undo
	 * can restore the rows.
	 */
	public static void deleteCells(Document2 doc, Table table, int[][] spans) {
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableStructureUndo(table));
		}
		int spanCount = spans.length;
		long startOffset = table.getRow(spans[0][0]).getStartOffset();
		long endOffset = table.getRow(spans[spanCount - 1][0]).getEndOffset();
		int[] colRange = computeSpanColumns(table, spans);
		boolean selectable = isBlockSelectable(table, spans, colRange);
		float[] colWidths = null;
		if (selectable) {
			// widths of the columns right of the deleted block, restored afterwards
			int trailingCount = table.getEndCol() - 1 - colRange[1];
			if (trailingCount > 0) {
				colWidths = new float[trailingCount];
				for (int i = 0; i < colWidths.length; i++) {
					colWidths[i] = table.getColumnWidthForGrid(colRange[1] + 1 + i);
				}
			}
		}
		ListHandler listHandler = FUtilities.existHandler(5, doc)
				? (ListHandler) doc.getHandler(5)
				: null;
		long[] listOffsets = null;
		ArrayList<Integer> removeIndex = null;
		if (listHandler != null) {
			boolean oldFlag = listHandler.getListUndoFlag();
			// The list undo flag is off only for this removal and then restored. The list change
			// is recorded by addListUpdateEdit instead.
			listHandler.setListUndoFlag(false);
			listHandler.remove(table, spans);
			listHandler.setListUndoFlag(oldFlag);
			removeIndex = listHandler.getRemoveIndex();
			// Paired with updateUnlock in the finally block, so the list stays locked only while
			// the table is being rewritten.
			listHandler.updateLock();
			listOffsets = new long[1];
			listOffsets[0] = startOffset;
			BNUtility.addListUpdateEdit(doc, listHandler, listOffsets, removeIndex, true, true);
		}
		clearCellContents(doc, table, spans);
		try {
			doc.writeLock();
			long regionLength = endOffset - startOffset;
			// Type 2 marks a removal. The matching type 1 event over the same region is built only
			// when undo is on, so undo can reinsert the region.
			DocumentEvent removeEvent = createRangeEvent(doc, startOffset, regionLength, 2);
			DocumentEvent insertEvent;
			if (doc.getUndoFlag()) {
				insertEvent = createRangeEvent(doc, startOffset, regionLength, 1);
				doc.fireUndoableEditUpdate(new TableOpUndo(table, insertEvent, 9, 0));
			} else {
				insertEvent = null;
			}
			int[][] mergeRange = new int[spanCount][3];
			boolean[][] flags = computeEdgeFlags(table, spans, mergeRange);
			updateCellsAfterRemove(doc, table, spans, flags, removeEvent, insertEvent);
			long[][] cellOffsets = buildRowOffsetRanges(table, spans, flags);
			shiftCellRangesLeft(doc, table, spans, mergeRange, null);
			boolean rowDeleted = removeCellRows(doc, table, spans, mergeRange, cellOffsets, flags, true,
					removeEvent, insertEvent);
			removeEmptyColumns(doc, table, removeEvent, insertEvent, true);
			boolean tableDeleted = deleteRows(doc, table, table.getStartRow(), table.getEndRow(), removeEvent,
					insertEvent);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableOpUndo(table, removeEvent, 9, 1));
			}
			if (selectable && colWidths != null) {
				int widthsLength = colWidths.length;
				int lastCol = table.getEndCol() - 1;
				int firstCol = colRange[0];
				// Widths go back only when the trailing columns exactly fill the vacated
				// positions. Example: six columns, block 1..2, so widths of columns 3..5 are
				// saved. After deletion the last column is 3, so columns 1..3 get them, filled
				// from the right.
				if ((widthsLength == lastCol - firstCol + 1) && (lastCol >= firstCol)) {
					for (int i = 0; (i < widthsLength) && (i <= lastCol); i++) {
						int col = lastCol - i;
						if (col < firstCol) {
							break;
						}
						table.setColumnWidthForGrid(col, colWidths[(widthsLength - 1 - i)]);
					}
				}
			}
			normalizeMergeRanges(doc, table);
			TableUtils.recalcRowOffsets(table);
			// The table event fires only when the table keeps all its rows. Otherwise an insert
			// revision is applied to it instead.
			if ((!rowDeleted) && (!tableDeleted)) {
				fireTableEvent(doc, table, removeEvent);
			} else {
				applyInsertRevision(table);
			}
		} finally {
			doc.writeUnlock();
			if (listHandler != null) {
				listHandler.updateUnlock();
			}
		}
		// The list sequence is renumbered only after the write lock is released.
		if ((removeIndex != null) && (listHandler != null)) {
			BNUtility.addListUpdateEdit(doc, listHandler, listOffsets, removeIndex, false, true);
			listHandler.updateBNSequence(removeIndex, false, listOffsets, true);
		}
	}

	private static int[][] computeColumnSpans(Document2 doc, Table table, int startCol, int endCol) {
		int rowCount = table.getRowCount();
		int[][] spans = new int[rowCount][];
		for (int i = 0; i < rowCount; i++) {
			app.table.model.TableRow row = table.getRow(i);
			int cellCount = row.getChildrenCount();
			// The last child of a row is not a grid cell, so the grid width comes from the cell
			// before it.
			int lastIndex = cellCount - 2;
			int gridWidth = row.getCell(lastIndex).getRange().getEndColumn();
			spans[i] = new int[3];
			spans[i][0] = i;
			int foundIdx = findCellIndexInRange((TableRow) row, startCol, 0, lastIndex);
			int startIdx = foundIdx;
			if (startIdx == -1) {
				startIdx = (startCol < row.getCellIndex()) ? 0 : cellCount - 1;
			}
			spans[i][1] = startIdx;
			int endIdx = cellCount - 1;
			if (foundIdx != endIdx) {
				// The end column is clamped to the row's grid width, so a shorter row still gets a
				// valid end index.
				endIdx = findCellIndexInRange((TableRow) row, Math.min(endCol, gridWidth), 0, lastIndex);
			}
			spans[i][2] = endIdx;
		}
		return spans;
	}

	public static long[] getRangeOffsets(Document2 doc, Table table, int column, int row, boolean before) {
		int[] cols;
		int i = table.getEndCol();
		if (!before) {
			column++;
		}
		// When the column lands at or beyond the last grid column, it is clamped. Example with
		// endCol 5: before, column 7 gives 5; after, column 5 becomes 6 and gives 4.
		if ((!before) || (column < i)) {
			if (column >= i) {
				i--;
			} else {
				i = column;
			}
		}
		cols = new int[] { i, row };
		return applyRangeEdit(doc, table, cols, before);
	}

	public static Table mergeTables(Document2 doc, Table table, Table other) {
		long pos;
		long baseOffset = pos = table.getStartOffset();
		ChangeEvent mergeEvt = new ChangeEvent(doc, pos, 1L, 1, 0);
		short[] tableFlags = ((FTModel) table).getOthers();
		if (tableFlags != null) {
			// Cloned so the merged table gets these flags as they were before either source table
			// changed.
			tableFlags = tableFlags.clone();
		}
		Table[] beforeTables = TableUtils.getTablesBetween(doc, table.getStartOffset(),
				table.getEndOffset());
		Table[] otherTables = TableUtils.getTablesBetween(doc, other.getStartOffset(), other.getEndOffset());
		int[][] baseRange = getAllCellRanges(table);
		int[][] otherRange = getAllCellRanges(other);
		Table merged;
		try {
			doc.writeLock();
			// Values, attributes and cell ids are gathered before the source tables are removed,
			// then replayed into the merged table.
			Object[][] baseValues = collectCellValues(doc, table, baseRange);
			Object[][] otherValues = collectCellValues(doc, other, otherRange);
			ChartStyle[][] baseAttrs = collectCellAttrs(doc, table, baseRange);
			ChartStyle[][] otherAttrs = collectCellAttrs(doc, other, otherRange);
			int[][] baseCellIds = collectCellIds(doc, table, baseRange);
			int[][] otherCellIds = collectCellIds(doc, other, otherRange);
			ChartStyle borderColor = table.getTableAttr().getBorderColor();
			CellModel[] rowData = collectRowCells(doc, table, other);
			float basePad = table.getTableAttr().getPadding();
			float otherPad = other.getTableAttr().getPadding();
			boolean samePad = basePad - otherPad < 1.0F;
			float[] basePositions = getColumnPositions(table, basePad, samePad);
			float[] otherPositions = getColumnPositions(other, otherPad, samePad);
			float[][] baseBounds = buildColumnBounds(doc, table, basePositions, baseRange);
			float[][] otherBounds = buildColumnBounds(doc, other, otherPositions, otherRange);
			if ((!hasValidWidths(baseBounds)) || (!hasValidWidths(otherBounds))) {
				// Nothing is merged and the second table is returned; the finally block still
				// releases the lock.
				return other;
			}
			float[] mergedPositions = mergeSortedUnique(basePositions, otherPositions);
			long mergeStart = table.getStartOffset();
			Element2 mergeElement = ParagraphUtil.getRangeElement(doc, mergeStart,
					other.getEndOffset() - mergeStart);
			long mergeInsertIndex = mergeElement.getChildIndex(doc, baseOffset);
			Element2[][] cellElements = createTableElements(doc, mergeElement, mergeStart);
			merged = createMergedTable(doc, mergeElement, cellElements, table, other,
					mergedPositions.length);
			// Grid widths are gaps between neighbouring merged positions. Example: {0, 50, 120}
			// gives widths 50 and 70; the last grid column is then fixed at 12.
			for (int i = 1; i < mergedPositions.length; i++) {
				merged.setColumnWidthForGrid(i - 1, mergedPositions[i] - mergedPositions[(i - 1)]);
			}
			merged.setColumnWidthForGrid(mergedPositions.length - 1, 12.0F);
			int baseSheetId = table.getSheetID();
			int otherSheetId = other.getSheetID();
			int mergeSheetId = merged.getSheetID();
			Worksheet baseSheet = TableUtils.getSheetByID(doc, baseSheetId);
			Worksheet otherSheet = TableUtils.getSheetByID(doc, otherSheetId);
			Worksheet mergeSheet = TableUtils.getSheetByID(doc, mergeSheetId);
			Object[] rowPrefs = baseSheet.getAuxSheet().getSingleRowObjectForFC(203);
			if (rowPrefs != null) {
				mergeSheet.getAuxSheet().setSingleRowObjectForFC(203, rowPrefs.clone());
			}
			setRowAttr(doc, mergeSheetId, copyDocCellAttr(doc, baseSheetId));
			resetCellPositions(doc, merged, mergedPositions, baseBounds, otherBounds);
			restoreCellValues(doc, merged, baseValues, otherValues, baseAttrs, otherAttrs,
					baseCellIds, otherCellIds, baseSheet, otherSheet);
			setRowCells(doc, merged, rowData);
			removeEmptyColumns(doc, merged, null, null, false);
			if (doc.getUndoFlag()) {
				DoorsSheet mergeOldSheet = mergeElement.getSheet(doc);
				Element2[][] oldElements = new Element2[2][];
				// Undo needs the two element children that replaceChildren will swap out, so they
				// are captured before the swap.
				for (int i = 0; i < 2; i++) {
					int elemIndex = (int) mergeInsertIndex + i;
					int oldCount = ElementUtil.getColumnCount(mergeOldSheet, elemIndex);
					oldElements[i] = new Element2[oldCount];
					for (int j = 0; j < oldCount; j++) {
						oldElements[i][j] = ElementUtil.getElement(mergeOldSheet, elemIndex,
								j);
					}
				}
				doc.fireUndoableEditUpdate(
						new TableRowsUndo(doc, table, other, merged, mergeStart, mergeElement,
								(int) mergeInsertIndex, oldElements, cellElements, beforeTables, otherTables));
			}
			// Both source tables leave the table list before their elements are replaced. The
			// merged table is added back after it is built.
			TableUtils.removeTables(doc, beforeTables);
			TableUtils.removeTables(doc, otherTables);
			TextModelUtil.INSTANCE.replaceChildren(mergeStart, mergeElement, (int) mergeInsertIndex,
					cellElements, 2, mergeEvt);
			doc.addHandler(17, new FTHandler(doc));
			normalizeMergeRanges(doc, merged);
			TableUtils.recalcRowOffsets(merged);
			TableUtils.updateTableWidth(merged, merged.getWidth());
			merged.getTableAttr().setBorderColor(borderColor);
			if (merged.isSurrounded()) {
				((FTModel) merged).setOthers(tableFlags);
			}
			clearCellValues(doc, merged);
			TableUtils.addTableToList(doc, merged);
			((WPDocument) doc).fireInsertUpdate(mergeEvt);
			doc.getAttributeStyleManager().resetAttrMemory();
		} finally {
			doc.writeUnlock();
		}
		return merged;
	}

	public static void setTableWidth(Table table, float width) {
		TableUtils.updateTableWidth(table, width);
	}

	private static void processCellRange(Document2 doc, Table table, int[][] spans,
			DocumentEvent docEvent, DocumentEvent tableEvent) {
		// With no cells below the block, the cells are simply removed and nothing moves up.
		if (!hasBelowCells(table, spans)) {
			removeCellRanges(doc, table, spans, docEvent, tableEvent);
			return;
		}
		int[][] rangeSpans;
		if (!canMergeRegion(table, spans)) {
			// A region that cannot be handled as one block is split, and each piece is processed
			// recursively from the last piece back.
			int[][][] splitSpans = splitRangeIntoCells(table, spans);
			int length = splitSpans.length;
			if (splitSpans.length > 1) {
				for (int i = length - 1; i >= 0; i--) {
					processCellRange(doc, table, splitSpans[i], docEvent, tableEvent);
				}
				return;
			}
			removeCellRanges(doc, table, spans, docEvent, tableEvent);
			return;
		}
		if (isRangeAtRightEdge(table, spans)) {
			expandCellRegion(doc, table, spans, docEvent, tableEvent);
		}
		int endIdx = spans.length - 1;
		int startRow = spans[endIdx][0] + 1;
		int targetRow = spans[0][0];
		int tableBottom = table.getEndRow();
		// Rows below the block move up by the block height. Example: block rows 2..4 gives
		// startRow 5 and endExisting 7, so rows 5..7 move into rows 2..4.
		int endExisting = spans[endIdx][0] + endIdx + 1;
		TableElement rightCell = table.getCell(spans[endIdx][0], spans[endIdx][1]);
		TableElement leftCell = table.getCell(spans[endIdx][0], spans[endIdx][2]);
		int startCol = rightCell.getRange().getStartColumn();
		int endCol = leftCell.getRange().getEndColumn();
		for (int i = startRow; i <= endExisting; i++) {
			if (i > tableBottom) {
				int[][] rangeSpans2 = { spans[(i - tableBottom)] };
				int targetOffset = i - startRow + targetRow;
				if (targetOffset <= tableBottom) {
					resetCellRanges(doc, table, targetOffset, startCol, endCol, docEvent,
							tableEvent);
				}
				removeCellRanges(doc, table, rangeSpans2, docEvent, tableEvent);
			} else {
				moveCellRange(doc, table, targetRow + i - startRow, i, startCol, endCol,
						docEvent, tableEvent);
			}
		}
		// Rows from startRow to here have been emptied by the move. They become the next block,
		// filled from further below.
		int endNoNeedMoveRow = endExisting > tableBottom ? tableBottom : endExisting;
		rangeSpans = new int[endNoNeedMoveRow - startRow + 1][3];
		Table table2 = table;
		for (int i = startRow; i <= endNoNeedMoveRow; i++) {
			rangeSpans[i - startRow][0] = i;
			rangeSpans[i - startRow][1] = table2.getCellForGrid(i, startCol).getIndex();
			rangeSpans[i - startRow][2] = table2.getCellForGrid(i, endCol).getIndex();
			int j = startCol;
			while (j <= endCol) {
				app.table.model.TableCell tc = table2.getCellForGrid(targetRow + i - startRow, j);
				// An empty or selected source column is skipped. A formula source is replaced by
				// its left cell.
				if (tc == null || tc.isSelected()) {
					++j;
					continue;
				} else if (tc.isFormula()) {
					tc = tc.getLeftCell();
				}
				app.table.model.TableCell target = table2.getCellForGrid(i, j);
				if (target == null || target.isFormula() || target.isSelected()) {
					++j;
					continue;
				}
				BasicRange r = target.getRange();
				// A target whose merge begins left of j was already handled at its start column.
				if (r.getStartColumn() < j) {
					++j;
					continue;
				}
				moveCellContent(doc, table2, target, tc, docEvent, tableEvent);
				// Jump past the rest of a merged target so it is moved only once.
				if (r.getEndColumn() > j) {
					j = r.getEndColumn();
				}
				++j;
			}
		}
		// While rows remain below, the freed rows are handled the same way recursively. Otherwise
		// the bottom rows are reset and removed.
		if (endExisting < tableBottom)
			processCellRange(doc, table2, rangeSpans, docEvent, tableEvent);
		else {
			for (int i = endNoNeedMoveRow; i >= endNoNeedMoveRow - spans.length + 1; i--) {
				resetCellRanges(doc, table2, i, startCol, endCol, docEvent, tableEvent);
			}
			removeCellRanges(doc, table2, rangeSpans, docEvent, tableEvent);
		}
	}

	private static int[][] getRowSpans(Document2 doc, Table table, long[] offsets) {
		long startOffset = offsets[0];
		long endOffset = offsets[(offsets.length - 1)];
		int startRow = table.getRow(startOffset, doc).getIndex();
		// The end offset is exclusive, so a range ending at a row boundary does not pull in the
		// next row.
		int endRow = table
				.getRow(endOffset > startOffset ? endOffset - 1L : endOffset, doc).getIndex();
		int rowCount = endRow - startRow + 1;
		int[][] spans = new int[rowCount][3];
		for (int i = 0; i < spans.length; i++) {
			int row = i + startRow;
			spans[i][0] = row;
			spans[i][1] = 0;
			// Each span covers every child of its row, from index 0 to the last.
			spans[i][2] = (table.getRow(row).getChildrenCount() - 1);
		}
		return spans;
	}

	private static long[] applyRangeEdit(Document2 doc, Table table, int[] cell, boolean before) {
		long offset;

		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableStructureUndo(table));
		}

		boolean[][] columnFlags = getColumnFlags(table, cell, before);
		long[][] rowOffsets = getRowCellOffsets(table, cell, before);
		boolean handled = FUtilities.existHandler(5, doc);
		ListHandler listHandler = handled ? (ListHandler) doc.getHandler(5) : null;
		ArrayList<Integer> list = null;
		long[] result;
		try {
			doc.writeLock();
			offset = table.getStartOffset();
			// The start is clamped to the table start and the length is at least 1, so the event
			// never covers an empty region.
			offset = rowOffsets[0][0] >= offset ? rowOffsets[0][0] : offset;
			long lastOffset = rowOffsets[(rowOffsets.length - 1)][0];
			long length = lastOffset > offset ? lastOffset - offset : 1L;
			DocumentEvent evt = createRangeEvent(doc, offset, length, 1);
			DocumentEvent evt2;
			if (doc.getUndoFlag()) {
				evt2 = createRangeEvent(doc, offset, length, 2);
				doc.fireUndoableEditUpdate(new TableOpUndo(table, evt2, 9, 0));
				if (listHandler != null) {
					list = new ArrayList<>();
					// The list edit is registered before the insert, with an empty list that
					// getSelectListArray fills once the insert is done.
					doc.fireUndoableEditUpdate(new ListDataEdit(listHandler, list, false));
				}
			} else {
				evt2 = null;
			}
			int rows = table.getRowCount();
			DCellAttr[] cellAttrs = new DCellAttr[rows];
			AttributeSet2[] pa = new AttributeSet2[rows];
			AttributeSet2[] superSub = new AttributeSet2[rows];
			ChartStyle[] backColors = new ChartStyle[rows];
			int i = table.getStartRow();
			for (int m = table.getEndRow(); i <= m; i++) {
				app.table.model.TableCell tc = table.getCellForGrid(i, cell[0]);
				if (tc != null) {
					if (tc.isSelected()) {
						// A selected cell gives way to its right cell, and that cell's format is
						// copied.
						tc = tc.getRightCell();
					}
					cellAttrs[i] = ((CellAttrEditor) tc.getFormat()).getWritableAttr();
					// The new cells take this row's format but are marked unmerged.
					cellAttrs[i].setMerge = true;
					cellAttrs[i].isMerge = false;
					AttributeSet2[] elementAttributeSet = getCellElements(doc, table,
							(ComposeElement) tc.getCellValue());

					pa[i] = elementAttributeSet[0];
					superSub[i] = elementAttributeSet[1];

					BasicRange range = tc.getRange();
					// Back colour is kept only for cells that span several rows or columns.
					if ((range.getRowCount() > 1) || (range.getColumnCount() > 1)) {
						backColors[i] = tc.getFormat().getBackColor();
					}
				}
			}

			shiftRowsForInsert(doc, table, cell, before, evt, evt2);
			result = insertColumns(table, doc, rowOffsets, cell, columnFlags, before, evt, evt2,
					cellAttrs, pa, superSub, backColors);

			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableOpUndo(table, evt, 9, 1));
			}

			normalizeMergeRanges(doc, table);
			if (list != null) {
				long[] selectRange = new long[4];
				selectRange[0] = 1;
				selectRange[1] = 0;
				selectRange[2] = offset;
				selectRange[3] = (offset + length);

				BNUtility.getSelectListArray(doc, list, selectRange);
			}
			fireTableEvent(doc, table, evt);
		} finally {
			doc.writeUnlock();
		}
		return result;

	}

	private static void moveCellContent(Document2 doc, Table table, app.table.model.TableCell region, app.table.model.TableCell target,
			DocumentEvent preEvt, DocumentEvent postEvt) {
		boolean isTracking = doc.isTrackRevisions();
		if (isTracking) {
			// The copy is not recorded as a revision. The caller's tracking setting is restored
			// afterwards.
			doc.setTrackRevisions(false);
		}
		copyCellContent(doc, table, region, target, preEvt, postEvt);
		DoorsSheet auxSheet = table.getSheet().getAuxSheet();
		// The cell's last paragraph is removed from every target except the bottom-right one.
		if (!target.isBottomRight()) {
			removeLastParagraph(auxSheet, (ComposeElement) target.getCellValue(), (TableCell) target, doc);
		}
		doc.setTrackRevisions(isTracking);
	}

	public static void setBottomBorder(Document2 doc, Table table, Worksheet cs, int row, int startCol, int endCol,
			int style, float width, Color color) {
		// Out-of-range rows are ignored.
		if ((row < 0) || (row > table.getChildrenCount() - 1)) {
			return;
		}
		// skip cells merged across the range edges
		TableElement realStartCell = table.getCellForGrid(row, startCol);
		if (realStartCell != null) {
			BasicRange realRange = realStartCell.getRange();
			// A merged cell that starts before startCol or ends after endCol is left out. Example:
			// a cell spanning 1..3 with startCol 2 moves startCol to 4.
			startCol = realRange.getStartColumn() < startCol ? realRange.getEndColumn() + 1 : startCol;
		}
		TableElement realEndCell = table.getCellForGrid(row, endCol);
		if (realEndCell != null) {
			BasicRange realRange2 = realEndCell.getRange();
			endCol = realRange2.getEndColumn() > endCol ? realRange2.getStartColumn() - 1 : endCol;
		}
		// Columns are stepped one at a time, so a merged cell inside the range is written once per
		// grid column it covers, with the same values each time.
		while (startCol <= endCol) {
			TableElement realCell = table.getCellForGrid(row, startCol);
			if (realCell != null) {
				BasicRange range = realCell.getRange();
				DCellAttr cellAttrs = TableUtils.copyCellAttr(cs, range.getStartRow(),
						range.getStartColumn());
				cellAttrs.hasBottomB = true;
				cellAttrs.bbType = style;
				cellAttrs.bbColor = color;
				cellAttrs.bbWidth = width;
				applyCellAttr(doc, cs, range.getStartRow(), range.getStartColumn(), cellAttrs);
			}
			startCol++;
		}
	}

	private static Table createMergedTable(Document2 doc, Element2 root, Element2[][] cellElements,
			Table table, Table other, int columnsCount) {
		long start = table.getStartOffset();
		int rows = table.getChildrenCount();
		int rows2 = other.getChildrenCount();
		int mergedRows = rows + rows2;
		Table mergedTable = createTableModel(doc, start, mergedRows, columnsCount,
				cellElements, table.getElement().getAttributes());
		app.table.model.TableRow[] rowSet = new app.table.model.TableRow[mergedRows];

		for (int i = 0; i < rows; i++) {
			rowSet[i] = copyRow((TableRow) table.getRow(i), mergedTable);
		}

		for (int i = 0; i < rows2; i++) {
			rowSet[i + rows] = copyRow((TableRow) other.getRow(i), mergedTable);
		}

		mergedTable.replace(doc, 0, 0, rowSet, false);

		// rows of the second table move below the rows of the first
		for (int i = rows; i < mergedRows; i++) {
			app.table.model.TableRow row = mergedTable.getRow(i);
			int cellsCount = row.getChildrenCount();
			for (int j = 0; j < cellsCount; j++) {
				app.table.model.TableCell cell = row.getCell(j);
				BasicRange range = cell.getRange();
				cell.setRange(new BasicRange(range.getStartRow() + rows, range.getStartColumn(),
						range.getEndRow() + rows, range.getEndColumn()));
			}
		}

		return mergedTable;
	}

	private static void removeRangeAndRevise(Document2 doc, Table table,
			int[][][] mergeGroups) {
		long tableStart = table.getStartOffset();
		long tableEnd = table.getEndOffset();
		long tableLength = tableEnd - tableStart;
		DocumentEvent evt = createRangeEvent(doc, tableStart, tableLength, 4);

		DocumentEvent undoEvt = null;
		if (doc.getUndoFlag()) {
			undoEvt = createRangeEvent(doc, tableStart, tableLength, 2);
			// The two TableOpUndo edits, with last argument 0 and 1, bracket the removal. The
			// closing one is fired only when evt gained area directors.
			doc.fireUndoableEditUpdate(new TableOpUndo(table, undoEvt, 6, 0));
		}

		int[][] ranges = mergeGroups[0];
		if (mergeGroups.length > 1) {
			removeCellRanges(doc, table, ranges, evt, undoEvt);
		} else {
			int[][][] cellGroups = splitRangeIntoCells(table, ranges);
			removeRevisionsInRange(doc, table, ranges, cellGroups, evt, undoEvt);

			if (cellGroups != null) {
				cellGroups = mergeRangeGroups(cellGroups);
				for (int g = cellGroups.length - 1; g >= 0; g--) {
					processCellRange(doc, table, cellGroups[g], evt, undoEvt);
				}
			}
		}

		// Area directors on evt mean the structure changed. Row offsets are then recalculated and
		// merges normalized before the closing undo edit, and otherwise only the format revision
		// is applied.
		if (evt.getAreaDirectors() != null) {
			TableUtils.recalcRowOffsets(table);
			normalizeMergeRanges(doc, table);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableOpUndo(table, evt, 6, 1));
			}
			applyInsertRevision(table);
		} else {
			applyFormatRevision(table);
		}
	}

	public static DCellAttr createNoBorderAttr(Document2 doc, int sheetId) {
		DCellAttr attr = new DCellAttr();
		attr.hasBottomB = false;
		attr.hasTopB = false;
		attr.hasLeftB = false;
		attr.hasRightB = false;
		return attr;
	}

	public static long[] trimSelectionSpan(Document2 doc, long[] selRange,
			boolean forward) {
		Table table = TableUtils.getCommonTable(doc, selRange);
		if (table == null) {
			return selRange;
		}

		int[] colSpan = computeColumnSpan(table, doc, selRange, forward);

		app.table.model.TableRow lastRow = table.getRow(selRange[0], doc);
		int lastColIdx = lastRow.getChildrenCount() - 1;
		app.table.model.TableCell lastCell = lastRow.getCell(lastColIdx);
		int maxCol = lastCell.getRange().getEndColumn();
		int limitCol = maxCol + 1;

		// maxCol is the end column of the last cell in the row holding the selection start. With
		// maxCol 5, a forward start of 7 becomes 5 and a backward start of 5 becomes 4. A count of
		// 8 is capped at limitCol - 1, which is 5.
		if (forward && colSpan[0] >= maxCol) {
			colSpan[0] = maxCol;
		} else {
			colSpan[0] = colSpan[0] >= maxCol ? maxCol - 1 : colSpan[0];
		}
		colSpan[1] = colSpan[1] >= limitCol ? limitCol - 1 : colSpan[1];

		return applyRangeEdit(doc, table, colSpan, forward);
	}

	private static void copyCellContent(Document2 doc, Table table,
			app.table.model.TableCell from, app.table.model.TableCell to, DocumentEvent evt,
			DocumentEvent undoEvt) {
		Worksheet sheet = TableUtils.getSheetByID(doc, table.getSheetID());
		to.clearContent();

		CellFormat fromFmt = from.getFormat();
		ChartStyle cellBack = fromFmt.getBackColor();
		DCellAttr attr = TableUtils.copyCellAttr(sheet, from.getRange()
				.getStartRow(), from.getRange().getStartColumn());
		boolean italic = fromFmt.isItalic();
		boolean underline = fromFmt.isUnderline();

		BasicRange toRange = to.getRange();
		int toRow = toRange.getStartRow();
		int toCol = toRange.getStartColumn();

		applyCellAttr(doc, sheet, toRow, toCol, attr);

		CellFormat toFmt = to.getFormat();
		toFmt.setLeftColor(cellBack);

		if (italic) {
			int srcAlign = fromFmt.getBorderStyle();
			fromFmt.setAlign(0);
			toFmt.setAlign(srcAlign);
		} else if (toFmt.isItalic()) {
			toFmt.setAlign(0);
			to.clearContent();
		}

		if (underline) {
			Object val = from.getValue();
			BasicRange fromRange = from.getRange();
			fromFmt.setBold(false);
			setCellValueWithUndo(doc, sheet, fromRange.r0(), fromRange.c0(), null);
			toFmt.setBold(true);
			setCellValueWithUndo(doc, sheet, toRow, toCol, val);
		} else if (toFmt.isUnderline()) {
			toFmt.setBold(false);
			setCellValueWithUndo(doc, sheet, toRow, toCol, null);
		}

		// Both cells are deleted through undoable edits, and the resulting table range is recorded
		// on evt.
		evt.setTableRange(deleteCellUndoable(table, from, undoEvt));
		evt.setTableRange(deleteCellUndoable(table, to, undoEvt));

		if (toRange.getRowCount() > 1) {
			int lastRow = toRange.getEndRow();
			for (int r = toRow + 1; r <= lastRow; r++) {
				app.table.model.TableCell stubCell = table.getCellForGrid(r, toCol);
				stubCell.getFormat().setLeftColor(cellBack);
			}
		}

		// A bottom-right source cell keeps its text; only its format and value were carried over
		// above.
		if (from.isBottomRight()) {
			return;
		}

		ClipItem clip = ClipboardHelper.newItem();
		WPClipItemInfo clipInfo = new WPClipItemInfo();
		clipInfo.setPasteinSrcCopyDoc(true);
		clip.setAssistant(clipInfo);
		long srcStart = from.getStartOffset();
		long srcEnd = from.getEndOffset();
		// The flag is set only around the copy and paste. The paste goes to the cell's end offset
		// - 1, before its closing mark.
		PasteLinkFlags.setInitialized(true);
		doc.copy(srcStart, srcEnd - srcStart, clip);
		doc.paste(to.getEndOffset() - 1, clip);
		clip.dispose();
		PasteLinkFlags.setInitialized(false);
	}

	public static void setCellAttr(Document2 doc, int sheetId, int row,
			int col, DCellAttr attr) {
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetId);
		SpreadsheetBook book = sheet.getBook();
		// The old attribute is read only when undo is on, and before setAttrIndex overwrites it.
		DCellAttr oldAttr = doc.getUndoFlag() ? TableUtils.copyCellAttr(sheet,
				row, col) : null;
		sheet.setAttrIndex(row, col, book.getLibSet().getAttrIndex(attr), 1);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableAttrUndo(doc, sheetId, row, col,
					oldAttr, 10000));
		}
	}

	private static void collectMergedRows(Table table, int idx, int groupIdx,
			ArrayList<int[][]> result, int[][] ranges) {
		app.table.model.TableRow row = table.getRow(ranges[idx][0]);
		app.table.model.TableCell cell = row.getCell(groupIdx);
		if (cell.isSelected()) {
			return;
		}

		BasicRange cellRange = cell.getRange();
		// Each extra row below the start row gets {row, first cell index, last cell index} for the
		// merged cell's column span. A cell in row 3 that ends at row 5 adds entries for rows 4
		// and 5. An entry for a missing row stays all zeros.
		int extraRows = cellRange.getEndRow() - ranges[idx][0];
		if (cell.isWrapped() && cell.isMerged() && extraRows > 0) {
			int colStart = cellRange.getStartColumn();
			int colEnd = cellRange.getEndColumn();
			int rowStart = ranges[idx][0];
			int rowCount = cellRange.getEndRow() - rowStart;
			if (rowCount > 0) {
				int[][] rowRanges = new int[rowCount][3];
				for (int r = 0; r < rowCount; r++) {
					int rowIdx = rowStart + r + 1;
					app.table.model.TableRow currentRow = table.getRow(rowIdx);
					if (currentRow != null) {
						rowRanges[r][0] = rowIdx;
						rowRanges[r][1] = findCellIndex((TableRow) currentRow, colStart);
						rowRanges[r][2] = findCellIndex((TableRow) currentRow, colEnd);
					}
				}
				result.add(rowRanges);
			}
		}
	}

	protected static UndoEdit2 deleteColumnWithUndo(Document2 doc,
			int sheetId, int col) {
		return deleteColumnsWithUndo(doc, sheetId, col, 1);
	}

	public static int readExtAttrIndex(Worksheet sheet, int row, int col,
			int extAttrType) {
		return sheet.getExtAttrIndex(row, col, extAttrType);
	}

	private static void shiftColumnCells(Document2 doc, Table table,
			int thresholdCol, int colDelta, DocumentEvent evt,
			DocumentEvent undoEvt) {
		int rowCount = table.getRowCount();
		for (int r = 0; r < rowCount; r++) {
			app.table.model.TableCell cell = table.getCellForGrid(r, thresholdCol);
			if (cell != null && !cell.isSelected()) {
				app.table.model.TableRow row = table.getRow(r);
				int cellIdx = cell.getIndex();
				int totalCells = row.getChildrenCount();
				// Cells from cellIdx + colDelta to the row end move by colDelta. A clone of the
				// old range is fired as an undo edit before setRange replaces it.
				for (int c = cellIdx + colDelta; c < totalCells; c++) {
					app.table.model.TableCell targetCell = row.getCell(c);
					BasicRange cellRange = targetCell.getRange();
					BasicRange newRange = new BasicRange(
							cellRange.getStartRow(),
							cellRange.getStartColumn() + colDelta,
							cellRange.getEndRow(),
							cellRange.getEndColumn() + colDelta);
					if (doc.getUndoFlag()) {
						ElementEdit edit = new ElementEdit(table,
								targetCell.getParent().getIndex(),
								targetCell.getIndex(),
								targetCell.getRange().clone(), 1);
						doc.fireUndoableEditUpdate(edit);
					}
					targetCell.setRange(newRange);
				}
			} else {
				app.table.model.TableRow row = table.getRow(r);
				// In a row with no cell at thresholdCol whose first cell starts to the right of
				// it, every cell is shifted.
				if (cell == null && thresholdCol < row.getCell(0).getRange().getStartColumn()) {
					int totalCells = row.getChildrenCount();
					for (int c = 0; c < totalCells; c++) {
						app.table.model.TableCell targetCell = row.getCell(c);
						BasicRange cellRange = targetCell.getRange();
						BasicRange newRange = new BasicRange(
								cellRange.getStartRow(),
								cellRange.getStartColumn() + colDelta,
								cellRange.getEndRow(),
								cellRange.getEndColumn() + colDelta);
						if (doc.getUndoFlag()) {
							ElementEdit edit = new ElementEdit(table,
									targetCell.getParent().getIndex(),
									targetCell.getIndex(),
									(BasicRange) cellRange.clone(), 1);
							doc.fireUndoableEditUpdate(edit);
						}
						targetCell.setRange(newRange);
					}
				}
			}
		}
	}

	public static Table pasteRowsAtOffset(SimpleTextView view,
			Table table, long pasteOffset) {
		return pasteRowsFromClip(view, table, pasteOffset, false);
	}

	public static void setCellAttrIndex(Document2 doc, Worksheet sheet,
			int row, int col, int attrIndex) {
		DCellAttr oldAttr = doc.getUndoFlag() ? TableUtils.copyCellAttr(sheet,
				row, col) : null;
		sheet.setAttrIndex(row, col, attrIndex, 1);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableAttrUndo(doc, sheet.getID(), row, col,
					oldAttr, 10000));
		}
	}

	private static void shiftRangesToOrigin(Document2 doc, Table table,
			DocumentEvent evt, DocumentEvent undoEvt, boolean updateModel) {
		// minC is the smallest first-cell start column over all rows, and minR is taken from row 0
		// only. With minC 2 and minR 1, a range (1,2,1,3) becomes (0,0,0,1).
		int rowCount = table.getRows().size();
		int minC = Integer.MAX_VALUE;
		int minR = Integer.MAX_VALUE;

		for (int r = 0; r < rowCount; r++) {
			TableElement cell = table.getRow(r).getCell(0);
			minC = Math.min(cell.getRange().c0(), minC);
			if (r == 0) {
				minR = Math.min(cell.getRange().r0(), minR);
			}
		}

		if (minC > 0 || minR > 0) {
			for (int r = 0; r < rowCount; r++) {
				app.table.model.TableRow row = table.getRow(r);
				int totalCells = row.getChildrenCount();
				for (int c = 0; c < totalCells; c++) {
					app.table.model.TableCell cell = row.getCell(c);
					BasicRange oldRange = cell.getRange();
					BasicRange newRange = new BasicRange(
							oldRange.r0() - minR,
							oldRange.c0() - minC,
							oldRange.r1() - minR,
							oldRange.c1() - minC);
					// When updateModel is false the ranges still move, but no undo edits are
					// fired.
					if (doc.getUndoFlag() && updateModel) {
						ElementEdit edit = new ElementEdit(table,
								cell.getParent().getIndex(),
								cell.getIndex(),
								cell.getRange().clone(), 1);
						doc.fireUndoableEditUpdate(edit);
					}
					cell.setRange(newRange);
				}
			}
		}

		int sheetId = table.getSheetID();
		// The widths of grid columns 0 to minC-1 are summed before the sheet columns are deleted,
		// and then passed on to adjust the table position.
		if (minC > 0) {
			float totalWidth = 0.0F;
			for (int i = 0; i < minC; i++) {
				totalWidth += table.getColumnWidthForGrid(i);
			}
			UndoEdit2 undoEdit = deleteColumnsWithUndo(doc, sheetId, 0, minC);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(undoEdit);
			}
			TableBorderHelper.adjustTablePosition(table, totalWidth);
		}
		if (minR > 0) {
			UndoEdit2 undoEdit = deleteRowsWithUndo(doc, sheetId, 0, minR);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(undoEdit);
			}
		}
	}

	protected static UndoEdit2 deleteColumnsWithUndo(Document2 doc,
			int sheetId, int startCol, int colCount) {
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetId);
		ECompoundEdit cEdit = new ECompoundEdit();
		// The value edit is built before deleteColumns runs, so it sees the columns while they
		// still exist. startCol 2 with colCount 3 covers columns 2 to 4 over rows 0 to 65535.
		if (canMerge()) {
			cEdit.addEdit(TableUtils.getWorkBook(doc).adjustFTFormula(sheet, 0,
					startCol, 65535, startCol + colCount - 1,
					false, false, false));
		}
		BasicRange range = new BasicRange(0, startCol, 65535,
				startCol + colCount - 1);
		cEdit.addEdit(new RangeValueEdit(sheet, range, null, false, 1));
		sheet.deleteColumns(startCol, colCount);
		cEdit.end();
		return cEdit;
	}

	public static int[] computeColumnSpan(Table table, Document2 doc,
			long[] selRange, boolean findPrev) {
		long startOff = selRange[0];
		long endOff = selRange[1];
		TableElement startCell = table.getCell(startOff, doc);
		// The end offset is exclusive, so the cell is looked up at end - 1 unless the range is
		// empty.
		app.table.model.TableCell endCell = table.getCell(
				endOff > startOff ? endOff - 1 : endOff, doc);

		// colCount counts child cells between the start and end cells, not grid columns.
		int colCount = endCell.getIndex() - startCell.getIndex() + 1;
		// If the end cell is selected, the end column comes from its right neighbour.
		app.table.model.TableCell targetEnd = endCell.isSelected() ? endCell.getRightCell() : endCell;

		int startCol = findPrev ? startCell.getRange().getStartColumn()
				: targetEnd.getRange().getEndColumn();
		return new int[] { startCol, colCount };
	}

	public static Table insertTableAtOffset(Document2 doc, long offset,
			AttributeSet2 attr, TableDefaults defaults, FloatRectangle boundaryBounds,
			float maxWidth, boolean pasting) {

		Table result = null;
		try {
			// The write lock is released in finally, so an exception while building the table
			// still unlocks the document.
			doc.writeLock();
			STAttrStyleManager attrManager = doc.getAttributeStyleManager();

			Element2 paragraph = pasting ? ParagraphUtil.computeParagraph(doc, offset)
					: doc.getParagraph0(offset);
			Element2 leaf = doc.getLeaf(offset);
			int sheetId = TableUtils.createSheetId(doc);
			TableUtils.syncSheetData(sheetId, doc);

			boolean isNewPara = offset != paragraph.getStartOffset(doc);
			// newlineChar is 2 when the offset is inside a paragraph and 1 at its start, so the
			// format offset is offset + 1 or offset.
			int newlineChar = (isNewPara ? "\n\n" : "\n").length();
			applyCellFormat(sheetId, doc, defaults, boundaryBounds, offset
					+ newlineChar - 1, maxWidth,
					paragraph.getAttributes(), leaf.getAttributes());

			if (defaults != null) {
				result = insertTable(defaults.getType(), offset, attr, isNewPara,
						doc, sheetId, defaults.getRow() - 1,
						defaults.getColumn(), false);
				// An autoFit of 0 with a column width gives flag 3 and recalculated row offsets,
				// and 0 without a width gives 4. 1 gives 0, 2 gives 1, and any other value leaves
				// the flag as it is. No defaults gives 3.
				if (defaults.getAutoFit() == 0) {
					if (defaults.getColumnWidth() > 0.0F) {
						result.getTableAttr().setDirectionFlag((byte) 3);
						TableUtils.recalcRowOffsets(result);
					} else {
						result.getTableAttr().setDirectionFlag((byte) 4);
					}
				} else if (defaults.getAutoFit() == 1) {
					result.getTableAttr().setDirectionFlag((byte) 0);
				} else if (defaults.getAutoFit() == 2) {
					result.getTableAttr().setDirectionFlag((byte) 1);
				}
			} else {
				result = insertDefaultTable(offset, attr, isNewPara, doc, sheetId,
						0, 1, false);
				result.getTableAttr().setDirectionFlag((byte) 3);
			}
			result.getTableAttr().setLocked(true);

			if (doc.isTrackRevisions()
					&& !TextControl.isRevisionAt(doc, offset)) {
				ESimpleAttributeSet revAttrs = new ESimpleAttributeSet();
				attrManager.setRevision(revAttrs,
						((WPDocument) doc).getTracker().buildRevisionAttrs(
								false, null, SheetOptions.getUserDisplayName(), 1,
								Calendar.getInstance().getTimeInMillis()));
				long tableStart = result.getStartOffset();
				// For a table in a new paragraph, the revision starts one character earlier so it
				// also covers the break before the table.
				if (isNewPara) {
					((WPDocument) doc).msetLeafAttributes(tableStart - 1,
							result.getEndOffset() - tableStart + 1, revAttrs);
				} else {
					((WPDocument) doc).msetLeafAttributes(tableStart,
							result.getEndOffset() - tableStart, revAttrs);
				}
			}

			attrManager.setShareCountSave(true);
			attrManager.resetAttrMemory();
		} finally {
			doc.writeUnlock();
		}
		return result;
	}

	/**
	 * Puts a table that the .rtf and HTML readers read into a document at offset as the editor
	 * inserts one (insertTableAtOffset: each row its cells and its end, one empty paragraph each;
	 * the columns of the given widths in points when there is one for each), then the
	 * cells' paragraphs take the place of the empty ones: the table's paragraph rows are written
	 * again in order from its first, each cell's compose element over its own rows, and the text
	 * after the table moves by what they add (at an offset in a table's cell, that cell's later text, the table's later
	 * cells and the text after that table).
	 *
	 * @param rows each row its cells, each cell its paragraphs, each paragraph its text leaves
	 *             (the last ending with the paragraph mark)
	 * @return the offset after the table
	 */
	public static long insertTable(WPDocument document, long offset, List<List<List<List<Element2>>>> rows, float[] widths) {
		if (rows.isEmpty()) {
			return offset;
		}
		int columns = 0;
		for (List<List<List<Element2>>> row : rows) {
			columns = Math.max(columns, row.size());
		}
		float width = 0F;
		for (int i = 0; widths != null && i < widths.length; i++) {
			width += widths[i] * Units.scale;
		}
		Table table = insertTableAtOffset(document, offset, null,
				new TableDefaults(rows.size(), columns, 0, 0F, new int[] {0, 2, 2, 2, 2}), null, width,
				TableUtils.findTableAt(offset, document) != null);
		if (widths != null && widths.length == columns) {
			for (int i = 0; i < columns; i++) {
				setColumnWidth(document, table.getSheetID(), i, widths[i] * Units.scale);
			}
		}
		// a read row ends at its last cell: the row end column takes no width, as the .docx reader leaves it unset
		setColumnWidth(document, table.getSheetID(), table.getColumnCountForGrid(), 0F);
		DoorsSheet aux = TableUtils.getAuxSheetByID(table.getSheetID(), document);
		// a read table has only the lines and cell format its file gives, as the .docx reader starts a table: no attribute
		// on its sheet (not the editor's single sides and top alignment), inside lines -2 with no width (slots 18 to 23)
		TableUtils.getSheetByID(document, table.getSheetID()).setAttrIndex(-1);
		for (int slot = 18; slot < 24; slot += 3) {
			aux.setCellObjectForFC(203, slot, Integer.valueOf(-2));
			aux.setCellObjectForFC(203, slot + 2, null);
		}
		List<Object[]> empty = new ArrayList<>();
		for (int r = 0; r < rows.size(); r++) {
			app.table.model.TableRow row = table.getRow(r);
			for (int i = 0; i < row.getChildrenCount(); i++) {
				ComposeElement value = (ComposeElement) row.getCell(i).getCellValue();
				empty.add(new Object[] {value, aux.getSingleRowObjectForFC(value.getStartParaRow(document))});
			}
		}
		long end = table.getEndOffset();
		long pos = table.getStartOffset();
		int at = ((ComposeElement) empty.get(0)[0]).getStartParaRow(document);
		int k = 0;
		for (int r = 0; r < rows.size(); r++) {
			List<List<List<Element2>>> cells = rows.get(r);
			int children = table.getRow(r).getChildrenCount();
			for (int i = 0; i < children; i++) {
				ComposeElement value = (ComposeElement) empty.get(k)[0];
				Object[] blank = (Object[]) empty.get(k++)[1];
				Element2 para = (Element2) blank[0];
				List<List<Element2>> paragraphs = i < children - 1 && i < cells.size() && !cells.get(i).isEmpty() ? cells.get(i)
						: Collections.singletonList(Collections.singletonList(
								new Text(((Element2) blank[1]).getAttrsID(), new char[] {'\n'}, document)));
				for (int p = 0; p < paragraphs.size(); p++) {
					List<Element2> leaves = paragraphs.get(p);
					Object[] objects = new Object[leaves.size() + 1];
					objects[0] = p == 0 ? para
							: TextUtils2.createParagraph(document, 0L, 0L, para.getAttrsID(),
									para.getOtherAttr() == null ? null : para.getOtherAttr().clone());
					for (int l = 0; l < leaves.size(); l++) {
						objects[l + 1] = leaves.get(l);
					}
					aux.setSingleRowObjectForFC(at + p, objects);
				}
				value.setStartParaRow(at);
				value.setEndParaRow(at + paragraphs.size());
				at += paragraphs.size();
				pos = ParagraphUtil.insertElement(document, value, pos);
			}
		}
		document.insertOffset(end, pos - end, true);
		return pos;
	}

	private static Table pasteRowsFromClip(SimpleTextView view,
			Table table, long pasteOffset, boolean verifyOverwrite) {
		Document2 doc = view.getDocument();
		Element2 para = doc.getParagraph0(pasteOffset);
		if (para == null) {
			return table;
		}

		// A paste offset at the table start, or a paragraph that begins where the table ends,
		// returns the table unchanged.
		if (pasteOffset == table.getStartOffset()
				|| para.getStartOffset(doc) == table.getEndOffset()) {
			return table;
		}

		int endRow = table.getEndRow();
		int startRow = table.getStartRow();
		int rowSpan = endRow - startRow + 1;
		// 首对存放行数，其后每对为一行的起止偏移
		long[] rowOffsets = new long[(rowSpan + 1) * 2];
		rowOffsets[0] = rowSpan;
		rowOffsets[1] = 0;
		for (int r = 0; r < rowSpan; r++) {
			TableElement tableRow = table.getRow(startRow + r);
			rowOffsets[(r + 1) * 2] = tableRow.getStartOffset();
			rowOffsets[(r + 1) * 2 + 1] = tableRow.getEndOffset();
		}

		ClipItem clip = TableCopyHelper.copyToClipboard(rowOffsets, doc, null);
		boolean insideTable = TableUtils.findTableAt(pasteOffset, doc) != null;
		para = insideTable ? doc.getParagraph(pasteOffset) :
				doc.getParagraph0(pasteOffset);
		// The paste paragraph is chosen before the table text is removed, and insertOff is read
		// from it afterwards.
		removeTable(table);

		long insertOff = para.getStartOffset(doc);
		FTPasteStrategy pasteStrategy = TableCopyHelper
				.createPasteStrategy(clip);
		pasteStrategy.setConfirmed(true);
		AttributeSet2 pasteAttrs = para.getAttributes();
		long[] insertRange = new long[2];
		Table pastedTable;
		if (insideTable) {
			insertRange[0] = insertOff;
			insertRange[1] = insertOff;
			pastedTable = pasteStrategy.doPaste(
					pasteAttrs, insertRange, doc, view);
		} else {
			if (verifyOverwrite) {
				insertRange[0] = insertOff;
				insertRange[1] = insertOff;
				pastedTable = pasteStrategy.doPaste(
						pasteAttrs, insertRange, doc, view);
			} else {
				insertRange[0] = insertOff;
				insertRange[1] = insertOff;
				pastedTable = pasteStrategy.pasteRange(
						pasteAttrs, insertRange, doc, view);
			}
		}

		return pastedTable;
	}

	protected static void applyCellAttr(Document2 doc, Worksheet sheet,
			int row, int col, DCellAttr attr) {
		SpreadsheetBook book = sheet.getBook();
		DCellAttr oldAttr = doc.getUndoFlag() ? TableUtils.copyCellAttr(sheet,
				row, col) : null;
		sheet.setAttrIndex(row, col, book.getLibSet().getAttrIndex(attr), 1);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableAttrUndo(doc, sheet.getID(), row, col,
					oldAttr, 10000));
		}
	}

	private static void updateColumnCells(Document2 doc, Table table,
			int thresholdCol, DocumentEvent evt, DocumentEvent undoEvt) {
		int rowCount = table.getRowCount();
		for (int r = 0; r < rowCount; r++) {
			app.table.model.TableCell cell = table.getCellForGrid(r, thresholdCol);
			// Only merged, unselected cells crossing thresholdCol are split, and merge ranges are
			// normalized once after every row is done.
			if (cell != null && !cell.isSelected() && cell.isMerged()) {
				splitMergedRange(doc, table, (TableCell) cell, thresholdCol, evt, undoEvt);
			}
		}
		normalizeMergeRanges(doc, table);
	}

	protected static void trimRowSpans(Document2 doc, Table table, int[][] ranges) {
		// The structure undo is fired before any change. Each range is {row, first cell, last
		// cell}, and the caller's array is changed in place.
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableStructureUndo(table));
		}
		for (int i = 0, n = ranges.length; i < n; ++i) {
			int r = ranges[i][0];
			app.table.model.TableRow row = table.getRow(r);
			int child = row.getChildrenCount() - 1;
			// When a range reaches the row's last cell and covers more than one cell, the last
			// cell is dropped from it.
			if (child == ranges[i][2] && ranges[i][2] > ranges[i][1]) {
				--ranges[i][2];
			}
		}
		deleteCells(doc, table, ranges);
	}

	public static int[] computeRowSpan(Table table, Document2 doc,
			long[] range, boolean keepSpan, boolean useEndRow) {
		long start = range[0];
		long end = range[range.length - 1];
		TableElement startElem = table.getRow(start, doc);
		int startRow = startElem.getIndex();
		TableElement endElem;
		int endRow;
		if (useEndRow) {
			endRow = table.getCell(end > start ? end - 1 : end, doc)
					.getRange().getEndRow();
			endElem = table.getRow(endRow);
		} else {
			endElem = table.getRow(end > start ? end - 1
					: end, doc);
			endRow = endElem.getIndex();
		}

		// result holds the row index, that row's cell count, the number of rows in the range, and
		// the counted cells. Rows 2 to 4 give result[2] = 3.
		int[] result = new int[4];
		if (keepSpan) {
			result[0] = startRow;
			result[1] = startElem.getChildrenCount();
			int merged = 0;
			for (int i = 0; i < result[1]; ++i) {
				app.table.model.TableCell tr = table.getCell(result[0], i);
				if (tr.isFormula())
					continue;
				++merged;
			}
			result[3] = merged;
		} else {
			result[0] = endRow;
			result[1] = endElem.getChildrenCount();
			int merged = 0;
			for (int i = 0; i < result[1]; ++i) {
				app.table.model.TableCell tr = table.getCell(endRow, i);
				// On the end row, a merged cell counts only if it spans one row, and an unmerged
				// cell counts only if its end row matches its left neighbour's.
				if (tr.isMerged()) {
					if (tr.getRange().getRowCount() > 1)
						continue;
					++merged;
				} else {
					if (tr.getRange().getEndRow() != tr.getLeftCell().getRange().getEndRow()) {
						continue;
					}
					++merged;
				}
			}
			result[3] = merged;
		}
		result[2] = endRow - startRow + 1;
		return result;
	}
	
	public static Table insertMergedParagraph(Document2 document, long offset, AttributeSet2 paraAttrs, TableDefaults defaults, 
			FloatRectangle rect, float width, boolean nested, Vector<BasicRange> mergeVector) {
		Table table;
		// Every path releases the write lock in the finally block, including when an exception is
		// thrown.
		try {
			document.writeLock();
			STAttrStyleManager manager = document.getAttributeStyleManager();
			Element2 para = nested ? document.getParagraph(offset) : document.getParagraph0(offset);
			Element2 leaf = document.getLeaf(offset);

			int sheetID = TableUtils.createSheetId(document);
			TableUtils.syncSheetData(sheetID, document);
			Worksheet sheet = TableUtils.getSheetByID(document, sheetID);
			sheet.setMergeVector(mergeVector);

			DCellAttr attrDCellAttr = new DCellAttr();
			attrDCellAttr.setMerge = true;
			attrDCellAttr.isMerge = true;

			// Merge attributes are written to the sheet for every range before the cells are
			// filled and the table is built.
			for (int i = 0, len = mergeVector.size(); i < len; i++) {
				BasicRange range = mergeVector.get(i);
				sheet.getBook().addAttributes(sheet, range.r0(), range.c0(),
						range.r1(), range.c1(), attrDCellAttr,
						3073);
			}

			boolean flag = offset != para.getStartOffset(document);
			// When offset is not at the paragraph start, the content starts one position later.
			// For example, offset 40 mid-paragraph gives 41, while at the start it stays 40.
			long offset0 = offset + (flag ? "\n\n" : "\n").length() - 1;

			fillAuxSheet(sheetID, document, defaults, rect, offset0, width,
					para.getAttributes(), leaf.getAttributes());

			if (defaults != null) {
				// The row count passed is one less than the defaults' row count.
				table = insertTable(-1, offset, paraAttrs, flag, document,
						sheetID, defaults.getRow() - 1, defaults.getColumn(), false);
				if (defaults.getAutoFit() == 0) {

					if (defaults.getColumnWidth() > 0.0f) {
						table.getTableAttr().setDirectionFlag((byte) 3);
						TableUtils.recalcRowOffsets(table);
					} else {
						table.getTableAttr().setDirectionFlag((byte) 4);
					}
				} else if (defaults.getAutoFit() == 1) {

					table.getTableAttr().setDirectionFlag((byte) 0);
				} else if (defaults.getAutoFit() == 2) {
					table.getTableAttr().setDirectionFlag((byte) 1);
				}
			} else {
				table = insertDefaultTable(offset, paraAttrs, flag, document,
						sheetID, 0, 1, false);
				table.getTableAttr().setDirectionFlag((byte) 3);
			}

			if (document.isTrackRevisions()) {
				// The whole table span is marked as a new revision only when the insert point is
				// not already inside one.
				if (!TextControl.isRevisionAt(document, offset)) {
					ESimpleAttributeSet para2 = new ESimpleAttributeSet();
					manager.setRevision(
							para2,
							((WPDocument) document).getTracker().buildRevisionAttrs(false,
									null, SheetOptions.getUserName(),
									1,
									Calendar.getInstance().getTimeInMillis()));
					((WPDocument) document).msetLeafAttributes(
							table.getStartOffset(),
							table.getEndOffset() - table.getStartOffset(), para2);
				}
			}

			manager.setShareCountSave(true);
			manager.resetAttrMemory();
		} finally {
			document.writeUnlock();
		}
		return table;
	}
	
	public static Table copyRangeToOffset(SimpleTextView sv, Table srcTable, long offset,
			boolean ensureParagraph, boolean copySrc) {
		return copyRangeAtOffset(sv, srcTable, offset, ensureParagraph, copySrc, false);
	}
	
	public static void setCellObject2(Document2 document, int sheetId, int row, int col,
            Object value) {
		Worksheet sheet = TableUtils.getSheetByID(document, sheetId);

		// 排除内容相同的情况
		if (TableUtils.getCellElement(sheet, row, col) == value) {
			return;
		}

		int oldValueInAuxSheetIndex = sheet.getExtAttrIndex(row, col, 32708);
		// A null value is stored as index -1. The undo edit keeps both the old and the new index.
		int newValueInAuxSheetIndex = (value != null) ? sheet.getAuxSheet().setCellObject(23,
						value) : -1;

		TableUtils.setCellExtAttr(sheet, row, col, 32708,
				newValueInAuxSheetIndex);

		if (document.getUndoFlag()) {
			document.fireUndoableEditUpdate(new ElementEdit(document,
					sheetId, row, col, oldValueInAuxSheetIndex,
					newValueInAuxSheetIndex,
					2));
		}
	}
	
	private static TableCell splitMergedRange(Document2 document, Table table,
			TableCell targetCell, int targetColumn, DocumentEvent eventUndo,
			DocumentEvent eventNTR) {
		BasicRange originalRange = targetCell.getRange();

		int sheet = table.getSheetID();
		int topRow = originalRange.getStartRow();
		int bottomRow = originalRange.getEndRow();
		DCellAttr origAttr = TableUtils.copyCellAttr(document, sheet, topRow, originalRange.getStartColumn());
		origAttr.setMerge = true; // 设置合并单元格
		origAttr.isMerge = false; // 修改取消合并单元格

		ChartStyle clb = targetCell.getFormat().getBackColor();

		if (originalRange.getColumnCount() > 1) {
			origAttr.hasRightB = true;
			origAttr.rbType = clb.lineType;
			origAttr.rbColor = clb.lineColor;
			origAttr.rbWidth = clb.lineWidth;
		}

		AttributeSet2[] attrs = getCellElements(document, table,
                (ComposeElement) targetCell.getCellValue());
		AttributeSet2 para = attrs[0];
		AttributeSet2 char0 = attrs[1];

		// A split happens only for a multi-column range whose start column lies left of
		// targetColumn; otherwise null is returned. For example, columns 2..5 split at 4 become
		// 2..3 and 4..5.
		if (originalRange.getColumnCount() > 1 && originalRange.getStartColumn() < targetColumn) {
			TableCell cell = null;
			BasicRange leftRng = null;
			BasicRange rightRng = null;
			// Rows are handled bottom to top. Only the top row gives its new right cell a content
			// element, made by inserting one offset after the left cell.
			for (int i = bottomRow; i >= topRow; i--) {
				cell = (TableCell) table.getCellForGrid(i, targetColumn);
				if (i == topRow) {
					leftRng = new BasicRange(originalRange.getStartRow(),
							originalRange.getStartColumn(), originalRange
							.getEndRow(), targetColumn - 1);
					recordRangeUndo(document, sheet, leftRng);

					// The old range is recorded for undo before setRange overwrites it.
					if (document.getUndoFlag()) {
						document.fireUndoableEditUpdate(new ElementEdit(table,cell.getParent().getIndex(), cell.getIndex(),
								cell.getRange().clone(),1));
					}
					cell.setRange(leftRng);
					eventUndo.setTableRange(deleteCellUndoable(table, cell, eventNTR));

					cell.getFormat().setSpacing(TableUtils.getSpanWidth(table,
							cell, table.getWidth()));
					cell.getFormat().setLeftColor(clb);

					rightRng = new BasicRange(originalRange.getStartRow(),
							targetColumn, originalRange.getEndRow(),
							originalRange.getEndColumn());
					recordRangeUndo(document, sheet, rightRng);
					TableCell newCell;
					newCell = new TableCell((TableRow) table.getRow(i),
							rightRng);

					targetCell = newCell;
					long offset = cell.getEndOffset();

					if (document.getUndoFlag()) {
						document.fireUndoableEditUpdate(new CellInsertUndo(
								document, offset, 1L, 0));
					}
					document.insertOffset(offset, 1L, true);

					DoorsSheet auxSheet = TableUtils.getAuxSheetByID(sheet, document);
					targetCell.setCellValue(createCellElementWithAttrs(auxSheet, document, offset,
							para, char0));

					// 设置右边单元格属性
					setCellAttr(document,sheet,
							rightRng.getStartRow(),
							rightRng.getStartColumn(), origAttr);

					newCell.getFormat().setSpacing(newCell.getWidth());
					newCell.getFormat().setLineColor(clb);
				} else {
					leftRng = new BasicRange(i, originalRange.getStartColumn(),
							i, targetColumn - 1);

					if (document.getUndoFlag()) {
						document.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell.getIndex(),
										  cell.getRange().clone(),
										  1));
					}
					cell.setRange(leftRng);
					eventUndo.setTableRange(deleteCellUndoable(table, cell, eventNTR));

					cell.getFormat().setLeftColor(clb);

					rightRng = new BasicRange(i, targetColumn, i, originalRange
							.getEndColumn());
					TableCell cell0 = new TableCell(
							(TableRow) table.getRow(i), rightRng);
					cell0.getFormat().setLeftColor(clb);
					targetCell = cell0;
				}
				TableCell[] ne = new TableCell[1];
				ne[0] = targetCell;
				// The new right cell is inserted directly after the shortened left cell.
				table.getRow(i).replace(document, cell.getIndex() + 1,
						0, ne, eventUndo, eventNTR);
			}
			// This returns the left cell of the top row, the last one processed.
			return cell;
		} else {
			return null;
		}
	}
	
	public static void deleteEmptyColumns(Document2 document, Table table) {
		try {
			int posCol;
			int posRow;
			document.writeLock();
			long startOffset = table.getStartOffset();
			long length = table.getEndOffset() - startOffset;
			// eventC collects the change itself. eventD is created only when undo is on. The
			// TableOpUndo edits with 0 here and 1 at the end bracket the whole operation.
			DocumentEvent eventC = createRangeEvent(document, startOffset,
					length, 1);
			DocumentEvent eventD = null;

			if (document.getUndoFlag()) {
				eventD = createRangeEvent(document, startOffset, length,
						2);
				document.fireUndoableEditUpdate(new TableOpUndo(table, eventD,
						9, 0));
			}

			shiftRangesToOrigin(document, table, eventC, eventD, true);
			int rows = table.getRows().size();
			{
				int lastRow = rows - 1;
				app.table.model.TableRow tRow = table.getRow(lastRow);
				tRow.getCell(tRow.getChildrenCount() - 1);
			}

			posCol = table.getEndCol();
			boolean empty[] = new boolean[posCol + 1];
			int zeroColCount = 0;
			Worksheet sheet = TableUtils.getSheetByID(document, table
					.getSheetID());
			// Column 0 is never tested, so empty[0] stays false. The backward scans below
			// therefore always stop at 0, and a deleted column always has a left neighbour.
			for (posCol = 1; posCol <= table.getEndCol(); posCol++) {
				// posRow stops at the first row that holds a cell element. The column counts as
				// empty only if no row holds one.
				for (posRow = 0; TableUtils.getCellElement(sheet, posRow, posCol) == null
						&& posRow < rows; posRow++)
					;
				empty[posCol] = posRow == rows;
				if (empty[posCol]) {
					zeroColCount++;
				}
			}

			if (document.getUndoFlag()) {
				TableEndUndo colEndUndo = new TableEndUndo(table, table
						.getEndCol(), posCol - 1 - zeroColCount,
						2);
				TableEndUndo rowEndUndo = new TableEndUndo(table, table
						.getEndRow(), rows - 1,
						1);
				document.fireUndoableEditUpdate(colEndUndo);
				document.fireUndoableEditUpdate(rowEndUndo);
			}

			table.setEndRow(rows - 1);
			// posCol left the loop at endCol + 1, so this is endCol minus the empty count. For
			// example, endCol 5 with two empty columns gives 3.
			table.setEndCol(posCol - 1 - zeroColCount);

			// End row and end column are already updated and undo-recorded before this early
			// return. The write lock is still released by the finally block.
			if (zeroColCount <= 0) {
				return;
			}

			TableChangeEvent tce = new TableChangeEvent(table, table, empty,
					131072);
			if (eventC != null) {
				eventC.setTableRange(tce);
			}
			int min, max;
			int row;
			TableCell cell;
			app.table.model.TableRow tRow;
			for (row = 0; row < rows; row++) {
				tRow = table.getRow(row);
				int lastCell = tRow.getChildrenCount() - 1;
				int r = tRow.getCell(lastCell).getRange().getEndColumn(); // 结束
				int l = tRow.getCell(0).getRange().c0();

				// This walks runs of empty columns from right to left. When max > min, the cell
				// covering column max is shortened by the run length max - min.
				for (max = Math.min(posCol - 1, r), min = max; max >= l; max = min - 1) {
					for (min = max; empty[min] && min >= 0; min--)
						;

					if (max > min) {
						int pos = findCellIndex((TableRow) tRow, max);
						cell = (TableCell) tRow.getCell(pos);

						if (cell != null) {
							BasicRange rng = cell.getRange();
							BasicRange nrng = new BasicRange(rng.getStartRow(),
									rng.getStartColumn(), rng.getEndRow(), rng
									.getEndColumn()
									- (max - min));
							if (document.getUndoFlag()) {
								document.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell
												.getIndex(), cell.getRange()
												.clone(),
												1));
							}
							cell.setRange(nrng);

							if (eventC != null) {
								eventC
								.setTableRange(deleteCellUndoable(table, cell,
										eventD));
							}
						}
					}
				}
				for (int i = lastCell; i >= 0; i--) {
					cell = (TableCell) tRow.getCell(i);
					BasicRange brng = cell.getRange();
					int cl = brng.getStartColumn();
					int shift = 0;
					// The shift is the number of empty columns at or left of the cell's start
					// column. For example, with columns 2 and 3 empty, a cell starting at 4 moves
					// to 2.
					for (; cl >= 0; cl--)
						shift += (empty[cl]) ? 1 : 0;

					if (shift > 0) {
						BasicRange nrng = new BasicRange(brng.getStartRow(),
								brng.getStartColumn() - shift, brng
								.getEndRow(), brng.getEndColumn()
								- shift);
						if (document.getUndoFlag()) {
							document.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell
											.getIndex(), cell.getRange()
											.clone(),
											1));
						}
						cell.setRange(nrng);
					}
				}
			}
			int sheetID = table.getSheetID();
			float cw1;
			int lower = -1;
			ChartStyle[] clbs = new ChartStyle[rows];
			// Columns are deleted right to left so that lower indexes stay valid. Each removed
			// column's width and borders are folded into the column on its left.
			for (int i = posCol - 1; i >= 0; i--) {
				if (empty[i]) {
					cw1 = getSheetColumnWidth(document, sheetID, i);
					lower = i - 1;
					cw1 += getSheetColumnWidth(document, sheetID, lower);
					for (int j = 0; j < rows; j++) {
						clbs[j] = TableBorderHelper.getCellBorders(document, table, sheetID, j, i);
					}
					for (int j = 0; j < rows; j++) {
						TableBorderHelper.setCellBorders(document, sheetID, j, lower, j, lower, (short) 8,
								clbs[j]);
					}
					UndoEdit2 undoDeleteColumn = deleteColumnWithUndo(document,
							sheetID, i);
					if (document.getUndoFlag()) {
						document.fireUndoableEditUpdate(undoDeleteColumn);
					}
					table.setColumnWidthForGrid(lower, cw1);
				}
			}

			if (document.getUndoFlag()) {
				document.fireUndoableEditUpdate(new TableOpUndo(table, eventC,
						9, 1));
			}
			deleteEmptyColumns(document, table);
			TableUtils.recalcRowOffsets(table);
			fireTableEvent(document, table, eventC);
		} finally {
			document.writeUnlock();
		}
	}
	
	protected static AttributeSet2[] getCellAttributes(Document2 doc,
            DoorsSheet sheet, ComposeElement cElem) {
		// [paraAttrs, char0Attrs]
		AttributeSet2[] attrs = { null, null };

		// Both entries stay null when there is no cell element.
		if (cElem == null) {
			return attrs;
		}

		int paraPos = cElem.getStartParaRow(doc);
		ParagraphElement para = null;

		// This descends through nested tables. While a cell's first paragraph holds a table, it
		// moves into that table's top-left cell.
		while (true) {
			para = (ParagraphElement) ElementUtil.getElement(sheet, paraPos, 0);
			Table table = TableUtils.getOrCreateTable(para, doc);

			if (table == null) {
				break;
			}

			int auxSheetId = table.getSheetID();
			Worksheet sheet0 = TableUtils.getSheetByID(doc, auxSheetId);
			cElem = (ComposeElement) TableUtils.getCellElement(sheet0,
					table.getStartRow(), table.getStartCol());

			if (cElem == null) {
				return attrs;
			}

			paraPos = cElem.getStartParaRow(doc);
			sheet = TableUtils.getAuxSheetByID(auxSheetId, doc);
		}

		attrs[0] = para.getAttributes();

		// Character attributes come from the document's view, or else the current view. They are
		// null when neither exists.
		SimpleTextView ctrl = TextControl.getInstance().getEWord(doc);

		if (ctrl == null) {
			ctrl = TextControl.getActiveView();
		}
		if (ctrl != null) {
			attrs[1] = ctrl.getInputAttrManager().getAttributesAt(
					para.getStartOffset());
		} else {
			attrs[1] = null;
		}

		return attrs;
	}
	
	public static long applyCellFormat(int sheetId, Document2 document, TableDefaults format,
			FloatRectangle rect, long offset, float width, AttributeSet2 paraAttrs, AttributeSet2 charAttrs) {
		setRowAttr(document, sheetId, createDefaultCellAttr(document.getAuxSheet()));

		Worksheet sheet = TableUtils.getSheetByID(document, sheetId);
		DoorsSheet auxSheet = sheet.getAuxSheet();
		auxSheet.setDoorsUnit(203, 18, 0);
		auxSheet.setDoorsUnit(203, 20, 0.5f);
		auxSheet.setDoorsUnit(203, 21, 0);
		auxSheet.setDoorsUnit(203, 23, 0.5f);

		AttributeSet2 cstyle = format.getColumnStyle();
		AttributeSet2 pstyle = format.getRowStyle();

		{
			LayoutManager.getInstance().updateAttrs(pstyle, document);
		}
		STAttrStyleManager manager = document.getAttributeStyleManager();
		ESimpleAttributeSet set;
		AttributeSet2 attrs;
		int rtl = (cstyle != null && manager.getDirection(cstyle) == 1) ? 1 : 0;
		long pos = offset;

		if (format != null) {
			int cnt = 0;

			for (int i = 0, rows = format.getRow(); i < rows; i++) {
				// Each row gets columnCount + 1 cells. The extra last cell alone gets
				// right-to-left direction when the paragraph style is right-to-left.
				for (int j = 0, cols = format.getColumn() + 1; j < cols; j++) {
					// 最后一列在从右到左时单独设置方向
					if (j == format.getColumn() && rtl != 0) {
						set = new ESimpleAttributeSet(cstyle, document);
						manager.setDirection(set, 1);
						attrs = set;
					} else {
						attrs = cstyle;
					}

					TableUtils.setCellElement(sheet, i, j,
							createCellElementWithAttrs(auxSheet, document, offset + cnt, attrs, pstyle));
					// Each cell element takes one offset. For example, 2 rows of 3 columns place 8
					// elements at offset through offset + 7.
					cnt += "\n".length();
				}
			}

			for (int i = 0, rows = format.getRow(); i < rows; i++) {
				resetSheetAttributes(document, sheetId, i);
				setRowHeight(document, sheetId, i, 0);
			}

			if (format.getAutoFit() == 1) {

				float width0 = 16.0f;

				for (int i = 0, cols = format.getColumn(); i < cols; i++) {
					setColumnWidth(document, sheetId, i, width0);
				}
			} else {

				// A zero, negative or NaN width returns before any column width is set.
				if (!(width > 0)) {
					return offset;
				}

				for (int i = 0, cols = format.getColumn(); i < cols; i++) {
					// The width is split evenly. For example, 300 over 3 columns gives 100 each.
					setColumnWidth(document, sheetId, i, width / cols);
				}
			}

			// The extra trailing column always gets width 12.
			setColumnWidth(document, sheetId, format.getColumn(),
					12.0f);
		} else if (rect != null) {

			TableUtils.setCellElement(sheet, 0, 0, createCellElementWithAttrs(auxSheet,
					document, offset, cstyle, pstyle));
			pos += "\n".length();
			TableUtils.setCellElement(sheet, 0, 1, createCellElementWithAttrs(auxSheet,
					document, pos, cstyle, pstyle));
			setRowHeight(document, sheetId, 0, rect.getHeight());

			resetSheetAttributes(document, sheetId, 0);
			setColumnWidth(document, sheetId, 0, rect.getWidth());
		}

		// The returned offset is always the one passed in.
		return offset;
	}
	
	public static Table copyRangeAtOffset(SimpleTextView sv, Table srcTable, long offset,
			boolean ensureParagraph, boolean copySrc, boolean keepSource) {
		Document2 document = sv.getDocument();
		Element2 para = document.getParagraph(offset);
		// In every early return the source table is handed back unchanged and nothing is copied.
		if (para == null) {
			return srcTable;
		}
		boolean tableAtEnd = TableUtils.findTableAt(srcTable.getEndOffset(), document) != null;
		if (copySrc && (offset == srcTable.getStartOffset()
				|| para.getStartOffset(document) == srcTable.getEndOffset() && !tableAtEnd)
				&& !keepSource) {
			return srcTable;
		}
		if (TableUtils.findTableAt(offset, document) != null
				&& TableUtils.isOffsetInTable(srcTable, offset, document)) {
			return srcTable;
		}
		if (document.existHandler(1) && (((PasteLinkHandler) document.getHandler(1)).hasLinkStartAt(offset)
				|| ((PasteLinkHandler) document.getHandler(1)).hasLinkEndAt(offset))) {
			return srcTable;
		}
		Element2 targetPara;
		if (TableUtils.findTableAt(offset, document) != null) {
			targetPara = document.getParagraph(offset);
		} else {
			targetPara = document.getParagraph0(offset);
		}
		long startOffset = targetPara.getStartOffset(document);
		if (ensureParagraph && document.existHandler(1)
				&& (((PasteLinkHandler) document.getHandler(1)).hasLinkStartAt(startOffset)
				|| ((PasteLinkHandler) document.getHandler(1)).hasLinkEndAt(startOffset))) {
			return srcTable;
		}
		int endRow = srcTable.getEndRow();
		int startRow = srcTable.getStartRow();
		int rowCount = endRow - startRow + 1;
		// 格式：行数、0，之后为每行的起止偏移
		long[] offsets = new long[(rowCount + 1) * 2];
		offsets[0] = rowCount;
		offsets[1] = 0L;
		for (int i = 0; i < rowCount; i++) {
			TableElement row = srcTable.getRow(startRow + i);
			int pos = (i + 1) * 2;
			offsets[pos] = row.getStartOffset();
			offsets[pos + 1] = row.getEndOffset();
		}
		ClipItem item = TableCopyHelper.copyToClipboard(offsets, document, null);
		// The source is removed before pasting. The paragraph start is then read again, because
		// the removal can move offsets.
		if (!keepSource) {
			removeTable(srcTable);
		}
		Table table;
		if (ensureParagraph) {
			long startOffset1 = targetPara.getStartOffset(document);
			table = TableCopyHelper.createPasteStrategy(item).doPaste(targetPara.getAttributes(),
					new long[]{startOffset1, startOffset1}, document, null);
		} else {
			table = TableCopyHelper.createPasteStrategy(item).doPaste(targetPara.getAttributes(),
					new long[]{offset, offset}, document, sv);
		}
		return table;
	}
	
	protected static void setCellObjectIndex(Document2 document, int sheetId, TableCell cell,
			int objectIndex, Object value) {
		cell.setValueRaw(value);
		BasicRange range = cell.getRange();
		int row = range.getStartRow();
		int col = range.getStartColumn();
		Worksheet sheet = TableUtils.getSheetByID(document, sheetId);
		// Row and column are taken from the cell's top-left corner. The undo edit keeps the old
		// and the new index.
		int oldIndex = sheet.getExtAttrIndex(row, col, 32708);
		TableUtils.setCellExtAttr(sheet, row, col, 32708, objectIndex);
		if (document.getUndoFlag()) {
			document.fireUndoableEditUpdate(new ElementEdit(document,
					sheetId, row, col, oldIndex, objectIndex, 2));
		}
	}
	
	private static void clearMergedCells(Document2 document, Table table,
			int[][] originalRanges, DocumentEvent eventUndo,
			DocumentEvent eventNTR) {
		int col = originalRanges[0][1];
		int last = originalRanges[0][2]; // 终列
		TableCell cell = null;

		// Formula cells in the first row are split from the start column up to, but not including,
		// the end column.
		for (; col < last; col++) {
			cell = (TableCell) table.getCell(originalRanges[0][0], col);

			if (cell.isFormula()) {
				splitCellAtRow(document, table, cell, originalRanges[0][0],
						eventUndo, eventNTR);
			}
		}
		col = originalRanges[originalRanges.length - 1][0]; // 获得最后一行行号
		// Nothing more is done when the last row is the table's end row or has no cell below it.
		if (col + 1 > table.getEndRow()) {
			return;
		}
		TableElement te = table.getCellForGrid(col + 1, table.getCell(col,
				originalRanges[originalRanges.length - 1][1]).getRange()
				.getStartColumn());
		if (te == null) { // 下一行没有单元格
			return;
		}
		last = te.getIndex(); // 下一行中对应单元格的索引
		int left = table.getRow(col + 1).getChildrenCount() - 1;

		// The row below is scanned from the cell under the range up to, but not including, its
		// last cell.
		for (; last < left; last++) {
			cell = (TableCell) table.getCell(col + 1, last);

			if (cell.isFormula()) {
				splitCellAtRow(document, table, cell, col + 1, eventUndo,
						eventNTR);
			}
		}
	}

    /**
     * 删除表格中整列为空的列
     *
     * @param doc
     * @param table
     * @param beforeEvent
     * @param afterEvent
     * @param isRecord
     */
    protected static void removeEmptyColumns(Document2 doc, Table table, DocumentEvent beforeEvent,
            DocumentEvent afterEvent, boolean isRecord) {
        shiftRangesToOrigin(doc, table, beforeEvent, afterEvent, isRecord);
        int nRowCount = table.getRows().size();
        int endCol = table.getEndCol();
        // The array is indexed by grid column 0..endCol. Column 0 is never scanned, so it is never
        // marked, which keeps endCol - 1 valid when widths and borders fold left below.
        boolean[] delCols = new boolean[endCol + 1];
        Worksheet sheet = emo.interfacekit.table.TableUtils.getSheetByID(doc, table.getSheetID());
        int delcount = 0;

        // A column is marked only when no row from 0 to nRowCount-1 has a cell element at it in
        // the sheet.
        for (int i = 1; i <= endCol; i++) {
            int j;
            for (j = 0; emo.interfacekit.table.TableUtils.getCellElement(sheet, j, i) == null
                    && j < nRowCount; j++) {
            }
            delCols[i] = (j == nRowCount);
            if (delCols[i]) {
                delcount++;
            }
        }

        // Each TableEndUndo records the old and new end value before the change. For example, end
        // column 5 with 2 empty columns becomes 3.
        if (doc.getUndoFlag() && isRecord) {
            TableEndUndo ee = new TableEndUndo(table, table.getEndCol(), endCol - delcount, 2);
            TableEndUndo er = new TableEndUndo(table, table.getEndRow(), nRowCount - 1, 1);
            doc.fireUndoableEditUpdate(ee);
            doc.fireUndoableEditUpdate(er);
        }
        // The end row is reset to the row count minus one even when no column is removed.
        table.setEndRow(nRowCount - 1);
        table.setEndCol(endCol - delcount);
        if (delcount <= 0) {
            // no empty column
            return;
        }
        // 需要删除的区间
        for (int i = 0; i < nRowCount; i++) {
            app.table.model.TableRow row = table.getRow(i);
            int colcount = row.getChildrenCount() - 1;
            int lc = row.getCell(colcount).getRange().getEndColumn();
            int fc = row.getCell(0).getRange().c0();
            // Clamped to endCol so delCols is never indexed past its length when a row's last cell
            // ends beyond the table's end column.
            int c0 = Math.min(endCol, lc);
            // The row is walked right to left in runs. c1 steps left over consecutive empty
            // columns, so c0 - c1 is how many of them end at c0. For example, c0 = 6 with columns
            // 6 and 5 empty gives c1 = 4, and the cell covering column 6 loses 2 from its end
            // column.
            while (c0 >= fc) {
                int c1 = c0;
                while (delCols[c1] && c1 >= 0)
                    c1--;

                if (c0 > c1) {
                    int t = findCellIndex((TableRow) row, c0);
                    TableCell cell = (TableCell) row.getCell(t);
                    if (cell != null) {
                        BasicRange range = cell.getRange();
                        range = new BasicRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(),
                                range.getEndColumn() - (c0 - c1));
                        if (doc.getUndoFlag() && isRecord) {
                            doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(),
                                    cell.getIndex(), cell.getRange().clone(), 1));
                        }
                        cell.setRange(range);
                        // Cells are rebuilt only when a before-event is given. mergeCells passes
                        // null, so there only ranges change.
                        if (beforeEvent != null) {
                            TableNode node = deleteCellUndoable(table, cell, afterEvent);
                            beforeEvent.setTableRange(node);
                        }
                    }
                }
                c0 = c1 - 1;
            }

            // In the second pass, each cell moves left by the number of removed columns at or
            // before its start column. For example, start 4 with columns 2 and 3 removed becomes
            // 2, and its end moves by the same 2.
            while (colcount >= 0) {
                int shift = 0;
                TableCell cell = (TableCell) row.getCell(colcount);
                BasicRange range = cell.getRange();
                int col = range.getStartColumn();
                while (col >= 0) {
                    shift += (delCols[col] ? 1 : 0);
                    col--;
                }

                if (shift > 0) {
                    range = new BasicRange(range.getStartRow(), range.getStartColumn() - shift, range.getEndRow(),
                            range.getEndColumn() - shift);
                    if (doc.getUndoFlag() && isRecord) {
                        ElementEdit undo;
                        doc.fireUndoableEditUpdate(undo = new ElementEdit(table, cell.getParent().getIndex(),
                                cell.getIndex(), cell.getRange().clone(), 1));
                    }
                    cell.setRange(range);
                }
                --colcount;
            }
        }

        // Sheet columns are deleted from the right so lower indices stay valid after each
        // deletion.
        int sheetID = table.getSheetID();
        while (endCol >= 0) {
            if (delCols[endCol]) {
                // The removed column's width is added to the column on its left, so the table
                // keeps its total width.
                float nColWidth = getSheetColumnWidth(doc, sheetID, endCol);
                nColWidth += getSheetColumnWidth(doc, sheetID, endCol - 1);
                // Borders are read for every row before any are written, then copied onto the
                // column to the left with flag 0x08.
                ChartStyle[] cs = new ChartStyle[nRowCount];
                for (int i = 0; i < nRowCount; i++) {
                    cs[i] = TableBorderHelper.getCellBorders(doc, table, sheetID, i, endCol);
                }
                for (int i = 0; i < nRowCount; i++) {
                    TableBorderHelper.setCellBorders(doc, sheetID, i, endCol - 1, i, endCol - 1, (short) 0x08, cs[i]);
                }
                UndoEdit2 deAttr = deleteColumnWithUndo(doc, sheetID, endCol);
                if (doc.getUndoFlag() && isRecord) {
                    doc.fireUndoableEditUpdate(deAttr);
                }
                // 宽度放到前一个单元格上
                table.setColumnWidthForGrid(endCol - 1, nColWidth);
            }
            endCol--;
        }

        // Row offsets are recomputed once, after all ranges and columns have changed.
        emo.interfacekit.table.TableUtils.recalcRowOffsets(table);
    }

    private static AttributeSet2[] getCellElements(Document2 doc, Table table, ComposeElement elem) {
        DoorsSheet s = emo.interfacekit.table.TableUtils.getAuxSheetByID(table.getSheetID(), doc);
        return getCellAttributes(doc, s, elem);
    }

    private static long fillAuxSheet(int sheetID, Document2 doc, TableDefaults tbd, FloatRectangle frame, long offset,
            float width, AttributeSet2 cellAttr, AttributeSet2 rowAttr) {
        setRowAttr(doc, sheetID, createDefaultCellAttr(doc.getAuxSheet()));
        Worksheet sheet = emo.interfacekit.table.TableUtils.getSheetByID(doc, sheetID);
        DoorsSheet dsheet = sheet.getAuxSheet();
        dsheet.setDoorsUnit(203, 18, 0);
        dsheet.setDoorsUnit(203, 20, 0.5F);
        dsheet.setDoorsUnit(203, 21, 0);
        dsheet.setDoorsUnit(203, 23, 0.5F);

        AttributeSet2 cp = tbd.getColumnStyle(), rp = tbd.getRowStyle();

        LayoutManager.getInstance().updateAttrs(rp, doc);

        if (tbd != null) {
            int row = tbd.getRow();
            int col = tbd.getColumn();
            int count = 0;
            // Only the top-left cell of a merged range gets an element. count advances only then,
            // so elements take consecutive offsets starting at offset.
            for (int r = 0; r < row; r++) {
                // The loop runs to col inclusive, one column past tbd.getColumn(). That extra
                // column is given width 12 below.
                for (int c = 0; c < col + 1; c++) {
                    BasicRange range = getMergeRangeAt(doc, sheetID, r, c);
                    if (range == null || (r == range.getStartRow() && c == range.getStartColumn())) {
                        ComposeElement cell = createCellElementWithAttrs(dsheet, doc, offset + count, cp, rp);
                        emo.interfacekit.table.TableUtils.setCellElement(sheet, r, c, cell);
                        count++;
                    }
                }
            }

            for (int i = 0; i < row; i++) {
                resetSheetAttributes(doc, sheetID, i);
                setRowHeight(doc, sheetID, i, 0);
            }
            // With autofit every column gets width 16. Otherwise the width is split evenly; for
            // example, 300 over 3 columns gives 100 each.
            if (tbd.getAutoFit() == 1) {
                for (int i = 0; i < col; i++) {
                    setColumnWidth(doc, sheetID, i, 16f);
                }
            } else {
                // A non-positive width returns early, so column widths and the extra column stay
                // unset.
                if (width > 0F) {
                    for (int i = 0; i < col; i++) {
                        setColumnWidth(doc, sheetID, i, width / col);
                    }
                } else {
                    return offset;
                }
            }

            setColumnWidth(doc, sheetID, col, 12f);
        } else if (frame != null) {
            ComposeElement cell = createCellElementWithAttrs(dsheet, doc, offset, cp, rp);
            emo.interfacekit.table.TableUtils.setCellElement(sheet, 0, 0, cell);
            cell = createCellElementWithAttrs(dsheet, doc, offset + 1, cp, rp);
            emo.interfacekit.table.TableUtils.setCellElement(sheet, 0, 1, cell);

            setRowHeight(doc, sheetID, 0, frame.getHeight());
            resetSheetAttributes(doc, sheetID, 0);
            setColumnWidth(doc, sheetID, 0, frame.getWidth());
        }
        // The offset is returned unchanged; count is not added to it.
        return offset;
    }

    /**
     * 直接移除
     *
     * @param doc
     * @param s0
     * @param length
     */
    public static void removeRange(Document2 doc, long offset, long length) {
        ((WPDocument) doc).mremove(offset, length);
    }

    public static void setExtAttrWithUndo(Document2 doc, int sheetID, TableCell cell, int extIndex, Object value,
            UndoEdit2 edit) {
        cell.setValueWithUndo(value, edit);
        BasicRange range = cell.getRange();
        final int r = range.getStartRow(), c = range.getStartColumn();
        Worksheet sheet = emo.interfacekit.table.TableUtils.getSheetByID(doc, sheetID);
        // The previous index under key 32708 is read before it is overwritten, so the ElementEdit
        // can restore it.
        int old = sheet.getExtAttrIndex(r, c, 32708);
        emo.interfacekit.table.TableUtils.setCellExtAttr(sheet, r, c, 32708, extIndex);
        // The edit is added to the caller's compound edit rather than fired on the document.
        if (doc.getUndoFlag()) {
            edit.addEdit(new ElementEdit(doc, sheetID, r, c, old, extIndex, 2));
        }
    }

    /**
     * 从列分割ｃｅｌｌ
     *
     * @param doc
     * @param table
     * @param cell
     * @param startCol
     * @param beforeEvent
     * @param afterEvent
     */
    private static void splitRangeAtColumn(Document2 doc, Table table, TableCell cell, int startCol,
            DocumentEvent beforeEvent, DocumentEvent afterEvent) {
        // The original cell's borders are read before any range changes.
        ChartStyle cs0 = cell.getFormat().getBackColor();

        BasicRange range = cell.getRange();
        int sheetID = table.getSheetID();

        // 仅处理跨越分割列的合并单元格
        if (range.getColumnCount() > 1 && range.getStartColumn() < startCol) {
            int s0 = range.getStartRow(), e0 = range.getEndRow();
            // loop through the rows
            Worksheet sheet = emo.interfacekit.table.TableUtils.getSheetByID(doc, sheetID);
            // For each row of the merge, cell0 is the cell at startCol and cell1 the cell before
            // it. cell0 takes the part left of startCol, and cell1 the part from startCol to
            // range1's end column.
            for (int i = s0; i <= e0; i++) {
                TableCell cell0 = (TableCell) table.getCellForGrid(i, startCol);

                TableCell cell1 = (TableCell) cell0.getPrevCell();

                ChartStyle cs1 = cell1.getFormat().getBackColor();

                BasicRange range1 = cell1.getRange();
                // cell1's attributes, value and ext index are read before its range changes. On
                // the first row they are written back at its new start position.
                DCellAttr attr = emo.interfacekit.table.TableUtils.copyCellAttr(doc, sheetID, range1.getStartRow(),
                        range1.getStartColumn());
                ComposeElement value = (ComposeElement) cell1.getCellValue();

                int extIdx = sheet.getExtAttrIndex(range1.r0(), range1.c0(), 32708);
                // On the first row the left part keeps the full row span of the merge. On later
                // rows each part covers only that row. For example, rows 2-4 and columns 1-5 split
                // at 3 give a left part of rows 2-4, columns 1-2.
                if (i == s0) {
                    // 行首
                    BasicRange newRange0 = new BasicRange(range.getStartRow(), range.getStartColumn(),
                            range.getEndRow(), startCol - 1);

                    // A merge undo is recorded for the left part only if it still covers more than
                    // one cell.
                    if ((newRange0.getRowCount() > 1) || (newRange0.getColumnCount() > 1)) {
                        recordRangeUndo(doc, sheetID, newRange0);
                    }

                    if (doc.getUndoFlag()) {
                        ElementEdit undo;
                        doc.fireUndoableEditUpdate(undo = new ElementEdit(table, cell0.getParent().getIndex(),
                                cell0.getIndex(), cell0.getRange().clone(), 1));
                    }

                    cell0.setRange(newRange0);
                    TableNode node = deleteCellUndoable(table, cell0, afterEvent);
                    beforeEvent.setTableRange(node);
                    // 确保分割后宽度恢复
                    float spacing = emo.interfacekit.table.TableUtils.getSpanWidth(table, cell0, table.getWidth());
                    cell0.getFormat().setSpacing(spacing);
                    cell0.getFormat().setLeftColor(cs0);
                    BasicRange newRange1 = new BasicRange(range1.getStartRow(), startCol, range1.getEndRow(),
                            range1.getEndColumn());

                    recordRangeUndo(doc, sheetID, newRange1);
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new ElementEdit(table, cell1.getParent().getIndex(),
                                cell1.getIndex(), cell1.getRange().clone(), 1));
                    }
                    cell1.setRange(newRange1);
                    node = deleteCellUndoable(table, cell1, afterEvent);
                    beforeEvent.setTableRange(node);
                    setCellObjectIndex(doc, sheetID, cell1, extIdx, value);
                    setCellAttr(doc, sheetID, newRange1.getStartRow(), newRange1.getStartColumn(), attr);
                    cell1.getFormat().setSpacing(cell1.getWidth());
                    cell1.getFormat().setLeftColor(cs1);
                } else {
                    int row = i;
                    // 其他位置
                    BasicRange newRange0 = new BasicRange(row, range.getStartColumn(), row, startCol - 1);
                    if (doc.getUndoFlag()) {
                        ElementEdit undo;
                        doc.fireUndoableEditUpdate(undo = new ElementEdit(table, cell0.getParent().getIndex(),
                                cell0.getIndex(), cell0.getRange().clone(), 1));
                    }
                    cell0.setRange(newRange0);
                    cell0.getFormat().setLeftColor(cs0);
                    TableNode node = deleteCellUndoable(table, cell0, afterEvent);
                    beforeEvent.setTableRange(node);
                    BasicRange newRange1 = new BasicRange(row, startCol, row, range1.getEndColumn());
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new ElementEdit(table, cell1.getParent().getIndex(),
                                cell1.getIndex(), cell1.getRange().clone(), 1));
                    }
                    cell1.setRange(newRange1);
                    cell1.getFormat().setLeftColor(cs1);
                    node = deleteCellUndoable(table, cell1, afterEvent);
                    beforeEvent.setTableRange(node);
                }
            }
        }
    }

    public static void deleteRows(Document2 doc, Table table, int r0, int r1) {
        // The write lock is released in finally even when a step throws.
        try {
            doc.writeLock();
            long table0 = table.getStartOffset();

            long table1 = table.getEndOffset();

            long location = table0;
            long length = table1 - table0;

            // The before-event is always created. The after-event exists only with undo on and is
            // passed as null otherwise.
            DocumentEvent beforeEvent = createRangeEvent(doc, location, length, 1);
            DocumentEvent afterEvent = null;

            if (doc.getUndoFlag()) {
                afterEvent = createRangeEvent(doc, location, length, 2);
                doc.fireUndoableEditUpdate(new TableOpUndo(table, afterEvent, 9, 0));
            }

            int sheetID = table.getSheetID();

            // Row 0 is never deleted, so an r0 of 0 is treated as 1. Rows go from r1 downward so
            // that rows not yet visited keep their indices.
            int n0 = (r0 == 0 ? r0 + 1 : r0);
            while (r1 >= n0) {
                app.table.model.TableRow row = table.getRow(r1);
                if (row != null) {
                    long off0 = row.getStartOffset();
                    long off1 = row.getEndOffset();
                    long absz = off1 - off0;

                    // Only rows whose content spans fewer than 2 offsets are removed. Longer rows
                    // are left alone.
                    if (absz < 2) {
                        // 行只有换行符需删除
                        if (absz > 0) {
                            if (doc.getUndoFlag()) {
                                doc.fireUndoableEditUpdate(new CellInsertUndo(doc, off0, absz, 1));
                            }
                            doc.removeOffset(off0, absz, true);
                        }
                        // 对于合并了的跨行情况需调整垂直方向的合并范围
                        int nCount = row.getChildrenCount();
                        TableElement prevRow = table.getRow(r1 - 1);
                        // A row with fewer cells than the row above is skipped without being
                        // removed; r1 is stepped here because continue bypasses the decrement
                        // below.
                        if (prevRow != null && nCount < prevRow.getChildrenCount()) {
                            --r1;
                            continue;
                        }
                        for (int col = 0; col < nCount; col++) {
                            TableCell cell = (TableCell) row.getCell(col);
                            // For each cell where isFormula is true, the cell to its left loses
                            // its bottom row.
                            if (cell.isFormula()) {
                                TableCell cell1 = (TableCell) cell.getLeftCell();
                                ChartStyle cs0 = cell1.getFormat().getBackColor();
                                BasicRange range1 = cell1.getRange();
                                BasicRange arange = new BasicRange(range1.getStartRow(), range1.getStartColumn(),
                                        range1.getEndRow() - 1, range1.getEndColumn());
                                if (doc.getUndoFlag()) {
                                    doc.fireUndoableEditUpdate(new ElementEdit(table, cell1.getParent().getIndex(),
                                            cell1.getIndex(), cell1.getRange().clone(), 1));
                                }
                                cell1.setRange(arange);
                                cell1.getFormat().setLeftColor(cs0);
                            }
                        }
                        // 对下面的行调整行号
                        int rowcount = table.getRowCount();
                        // Cells in every row below move up one row, and each old range is recorded
                        // before setRange.
                        for (int r = r1 + 1; r < rowcount; ++r) {
                            app.table.model.TableRow rows = table.getRow(r);
                            nCount = rows.getChildrenCount();
                            for (int col = 0; col < nCount; ++col) {
                                TableCell cell1 = (TableCell) rows.getCell(col);
                                BasicRange range1 = cell1.getRange();
                                BasicRange arange = new BasicRange(range1.getStartRow() - 1,
                                        range1.getStartColumn(), range1.getEndRow() - 1, range1.getEndColumn());

                                if (doc.getUndoFlag()) {
                                    doc.fireUndoableEditUpdate(new ElementEdit(table, cell1.getParent().getIndex(),
                                            cell1.getIndex(), cell1.getRange().clone(), 1));
                                }
                                cell1.setRange(arange);
                            }
                        }

                        // The deleted row's height is added to the row above.
                        float height = table.getRowHeightForGrid(r1 - 1);
                        height += table.getRowHeightForGrid(r1);

                        setRowHeight(doc, sheetID, r1 - 1, height);

                        app.table.model.TableRow row1 = table.getRow(r1);
                        TableElement[] cells = {row1};
                        int count = cells[0].getChildrenCount();

                        if (count > 0) {
                            cells[0].replace(doc, 0, count, null, beforeEvent, afterEvent);
                        }

                        table.replace(doc, r1, 1, null, beforeEvent, afterEvent);

                        UndoEdit2 undo = insertOneRow(doc, table.getSheetID(), r1);
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(undo);
                            doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndRow(),
                                    table.getEndRow() - 1, 1));
                        }
                        // 只修改表格的所需要的行数，以核对表格结束位置
                        table.setEndRow(table.getEndRow() - 1);
                    }
                }
                r1--;
            }
            // This closes the TableOpUndo fired at the start (flag 0 there, 1 here), so undo
            // brackets every edit in between.
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableOpUndo(table, beforeEvent, 9, 1));
            }
            normalizeMergeRanges(doc, table);

            fireTableEvent(doc, table, beforeEvent);
        } finally {
            doc.writeUnlock();
        }
    }

    /**
     * 返回每一段区间的列数及其中被合并覆盖的单元格数
     *
     * @param table
     * @param srcRanges
     * @return int[][]
     */
    private static int[][] countCellsPerRange(Table table, int[][] srcRanges) {
        // Each srcRanges entry is {row, first column, last column}. In the result, [i][0] is the
        // column count and [i][1] counts the cells in that span where isFormula is true. For
        // example, {2, 1, 3} gives 3 columns.
        int rowcount = srcRanges.length;
        int[][] decs = new int[rowcount][2];
        for (int i = 0; i < rowcount; i++) {
            int c0 = srcRanges[i][1], c1 = srcRanges[i][2];
            int s = c1 - c0 + 1;
            decs[i][0] = s;
            decs[i][1] = 0;
            while (c0 <= c1) {
                if (table.getCell(srcRanges[i][0], c0).isFormula()) {
                    decs[i][1]++;
                }
                c0++;
            }
        }
        return decs;
    }

    /**
     * 合并多行cell
     *
     * @param table
     * @param cellRuns
     * @return TableCell
     */
    private static TableCell mergeCells(Table table, Document2 doc, int[][] cellRuns, DocumentEvent beforeEvent,
            DocumentEvent afterEvent, DCellAttr attr,
            boolean isUndo, boolean isClearAttr) {
        // The top-left of the merge comes from the first run and the bottom row from the last run.
        // The right edge is the larger end column of the two.
        TableCell cell = (TableCell) table.getCell(cellRuns[0][0], cellRuns[0][1]);
        app.table.model.TableRow trow0 = table.getRow(cellRuns[0][0]);
        TableElement rc0 = trow0.getCell(cellRuns[0][2]);
        app.table.model.TableRow trow1 = table.getRow(cellRuns[cellRuns.length - 1][0]);
        TableElement rc1 = trow1.getCell(cellRuns[cellRuns.length - 1][2]);

        int r0 = cell.getRange().getStartRow(), c0 = cell.getRange().getStartColumn();
        // 合并后右下角点
        int r1 = rc1.getRange().getEndRow(), c1 = rc0.getRange().getEndColumn();
        int lastEndColumn = rc1.getRange().getEndColumn();

        if (c1 <= lastEndColumn) {
            c1 = lastEndColumn;
        }

        ChartStyle acs = cell.getFormat().getBackColor();
        ChartStyle ats = table.getCellForGrid(r0, c1).getFormat().getBackColor();
        ChartStyle bls = table.getCellForGrid(r1, c0).getFormat().getBackColor();

        // Sides are the ChartStyle slots CellAttrEditor reads them into. The combined borders take left, top and both diagonals from the top-left cell, right
        // from the top-right cell, and bottom from the bottom-left cell.
        ChartStyle maxCS = new ChartStyle();
        maxCS.fillType = acs.fillType;
        maxCS.shadowWidth = acs.shadowWidth;
        maxCS.shadowColor = acs.shadowColor;

        maxCS.mode = acs.mode;
        maxCS.lineWidth = acs.lineWidth;
        maxCS.lineColor = acs.lineColor;

        maxCS.textType = acs.textType;
        maxCS.gridWidth = acs.gridWidth;
        maxCS.gridColor = acs.gridColor;
        maxCS.gridType = acs.gridType;
        maxCS.titleWidth = acs.titleWidth;
        maxCS.titleColor = acs.titleColor;

        maxCS.shadowType = ats.shadowType;
        maxCS.textWidth = ats.textWidth;
        maxCS.textColor = ats.textColor;
        maxCS.lineType = bls.lineType;
        maxCS.fillWidth = bls.fillWidth;
        maxCS.fillColor = bls.fillColor;

        int colcount = c1 - c0 + 1;
        float spacing = table.getRangeWidth(c0, colcount);
        boolean isProportional = table.getTableAttr().isPercentWidth();
        // For proportional tables, spacing becomes a percentage of the table width; for example,
        // 150 of 600 gives 25.
        if (isProportional) {
            spacing = spacing * 100f / table.getWidth();
        }

        int sheetID = table.getSheetID();
        Worksheet sheet = emo.interfacekit.table.TableUtils.getSheetByID(doc, sheetID);
        TableCell firstCell = null;
        for (int r = r0; r <= r1; r++) {
            TableElement cellBegin = table.getCellForGrid(r, c0);
            TableElement cellEnd = table.getCellForGrid(r, c1);

            app.table.model.TableRow trow = table.getRow(r);
            int start = cellBegin.getIndex();
            int end = cellEnd.getIndex();

            // The last child of a row is never replaced, so end steps back when it reaches it.
            if (end == trow.getChildrenCount() - 1) {
                --end;
            }

            // On the first row, removal starts after the first cell's content so that content
            // stays. On other rows it starts at the cell's start.
            long off0;
            if (r == r0)
                off0 = cellBegin.getEndOffset();
            else
                off0 = cellBegin.getStartOffset();

            long off1 = cellEnd.getEndOffset();
            if (off1 > off0) {
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new CellInsertUndo(doc, off0, off1 - off0, 1));
                }
                doc.removeOffset(off0, off1 - off0, true);
            }

            TableCell[] newCells = new TableCell[1];
            TableCell tc;
            // Only the first row's new cell spans r0..r1 and carries the value. Other rows get an
            // empty single-row cell.
            if (r == r0) {
                Object value = emo.interfacekit.table.TableUtils.getCellElement(sheet, r0, c0);
                firstCell = tc = new TableCell((TableRow) trow, new BasicRange(r0, c0, r1, c1), value);
            } else {
                tc = new TableCell((TableRow) trow, new BasicRange(r, c0, r, c1), null);
                tc.getFormat().setLeftColor(maxCS);
            }
            newCells[0] = tc;
            int count = end - start + 1;
            TableCell[] toUpdateRowCells = new TableCell[count];
            for (int i = start; i <= end; i++) {
                int t = i - start;
                toUpdateRowCells[t] = (TableCell) trow.getCell(i);
                // 合并时清除下划线与倾斜格式
                if (isClearAttr && toUpdateRowCells[t] != null) {
                    CellFormat format = toUpdateRowCells[t].getFormat();
                    if (format.isUnderline()) {
                        resetCellFormat(doc, table, toUpdateRowCells[t]);
                    }
                    if (format.isItalic()) {
                        clearCellStyle(doc, table, toUpdateRowCells[t]);
                    }
                }
            }
            // All cells from start to end in this row are replaced by the one new cell.
            trow.replace(doc, start, count, newCells, beforeEvent, afterEvent);
        }
        // 设置格式
        UndoEdit2 undo = updateCellBlock(doc, sheetID, r0, c0, r1 - r0 + 1, colcount);
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(undo);
        }
        // Empty columns and merged rows are cleaned up only when isUndo is set.
        if (isUndo) {
            removeEmptyColumns(doc, table, null, afterEvent, true);
            deleteRows(doc, table, r0 + 1, r1, beforeEvent, afterEvent);
        }
        // Attributes, spacing and borders are applied to the first cell last, after any cleanup.
        setCellAttr(doc, table.getSheetID(), r0, c0, attr);
        firstCell.getFormat().setSpacing(spacing);
        firstCell.getFormat().setLeftColor(maxCS);
        return firstCell;
    }

    protected static void markSheetsModified(Document2 doc) {
        emo.interfacekit.table.TableUtils.getWorkBook(doc).mustSave(true);
        doc.getAuxSheet().mustSave(true);
    }

    public static void setCellValueWithUndo(Document2 doc, Worksheet sheet, int row, int col, Object value) {
        if (doc.getUndoFlag()) {
            // The old value is read before the set so undo can restore it. With undo off, no edit
            // is fired.
            Object old = sheet.getCellValue(row, col);
            doc.fireUndoableEditUpdate(new CellValueUndo(sheet, row, col, old, value));
        }
        sheet.setCellValue(row, col, value);
    }

	private static void shiftMergedRanges(Document2 doc, Table table, TableCell cell, BasicRange range, int column,
			DocumentEvent event, DocumentEvent undoEvent) {
		int sheetID = table.getSheetID();
		// Runs only when the range spans more than one column and starts left of column, or when
		// both are column 0.
		if (range.getColumnCount() > 1 && range.getStartColumn() < column
				|| range.getStartColumn() == 0 && column == 0) {
			int startRow = range.getStartRow();
			int endRow = range.getEndRow();
			int gridColumn = cell.getRange().getStartColumn();
			Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
			int row = startRow;

			while (row <= endRow) {
				TableCell current = (TableCell) table.getCellForGrid(row, gridColumn);
				// Format, value, attributes and extended attribute index are read before the range
				// changes, because the first row reapplies them afterwards.
				CellFormat format = current.getFormat();
				ChartStyle backColor = format.getBackColor();
				boolean italic = format.isItalic();
				int borderStyle = format.getBorderStyle();
				boolean underline = format.isUnderline();
				BasicRange cellRange = current.getRange();
				DCellAttr attr = TableUtils.copyCellAttr(doc, sheetID, cellRange.getStartRow(),
						cellRange.getStartColumn());
				ComposeElement value = (ComposeElement) current.getCellValue();
				int extAttrIndex = sheet.getExtAttrIndex(cellRange.r0(), cellRange.c0(), 32708);
				if (row == startRow) {
					// The first cell keeps its value, attributes and format after the move.
					int firstRow = cellRange.getStartRow();
					int lastRow = cellRange.getEndRow();
					int endColumn = cellRange.getEndColumn();
					// Keeps the full row span but now starts at column. For example, rows 2-4,
					// columns 1-3 with column 2 becomes rows 2-4, columns 2-3.
					BasicRange newRange = new BasicRange(firstRow, column, lastRow, endColumn);
					recordRangeUndo(doc, sheetID, newRange);
					if (doc.getUndoFlag()) {
						int rowIndex = current.getParent().getIndex();
						int cellIndex = current.getIndex();
						// The old range is cloned before setRange so the edit keeps the range as
						// it was.
						Object oldRange = current.getRange().clone();
						doc.fireUndoableEditUpdate(new ElementEdit(table, rowIndex, cellIndex, oldRange, 1));
					}

					current.setRange(newRange);
					event.setTableRange(deleteCellUndoable(table, current, undoEvent));
					setCellObjectIndex(doc, sheetID, current, extAttrIndex, value);
					setCellAttr(doc, sheetID, newRange.getStartRow(), newRange.getStartColumn(), attr);
					CellFormat newFormat = current.getFormat();
					newFormat.setSpacing(TableUtils.getSpanWidth(table, current, table.getWidth()));
					newFormat.setLeftColor(backColor);
					newFormat.setItalic(italic);
					newFormat.setAlign(borderStyle);
					newFormat.setBold(underline);
				} else {
					int endColumn = cellRange.getEndColumn();
					// Later rows become a single-row range from column to the old end column.
					BasicRange newRange = new BasicRange(row, column, row, endColumn);
					if (doc.getUndoFlag()) {
						int rowIndex = current.getParent().getIndex();
						int cellIndex = current.getIndex();
						Object oldRange = current.getRange().clone();
						doc.fireUndoableEditUpdate(new ElementEdit(table, rowIndex, cellIndex, oldRange, 1));
					}

					current.setRange(newRange);
					current.getFormat().setLeftColor(backColor);
					event.setTableRange(deleteCellUndoable(table, current, undoEvent));
				}

				++row;
			}

		}
	}

	public static boolean deleteRows(Document2 doc, Table table, int firstRow, int lastRow, DocumentEvent event,
			DocumentEvent undoEvent) {
		int sheetID = table.getSheetID();
		// Row 0 is never removed. This also keeps lastRow - 1 at 0 or more when it indexes heights
		// and the previous row.
		if (firstRow == 0) {
			++firstRow;
		}

		TextControl control = TextControl.getInstance();
		SimpleTextView view = control.getEWord(doc);
		float[] heights = getRowHeights(table, view != null ? TableSpanUtil.getTableView(table, view) : null);
		boolean deleted = false;

		// Rows are visited bottom-up, so removing one does not shift the indices of rows still to
		// be visited.
		while (lastRow >= firstRow) {
			TableRow row = (TableRow) table.getRow(lastRow);
			long startOffset = row.getStartOffset();
			long length = row.getEndOffset() - startOffset;
			// Only rows whose text spans fewer than two offsets are removed. Other rows in the
			// range are left in place.
			if (length < 2L) {
				if (length > 0L) {
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new CellInsertUndo(doc, startOffset, length, 1));
					}

					doc.removeOffset(startOffset, length, true);
				}

				int childCount = row.getChildrenCount();

				for (int i = 0; i < childCount; ++i) {
					TableCell cell = (TableCell) row.getCell(i);
					// A covered cell points to its owner through getLeftCell. The owner loses one
					// row so its span no longer reaches the removed row.
					if (cell.isFormula()) {
						// Shrink the spanning cell that reaches into the removed row.
						TableCell owner = (TableCell) cell.getLeftCell();
						ChartStyle backColor = owner.getFormat().getBackColor();
						BasicRange ownerRange = owner.getRange();
						BasicRange newRange = new BasicRange(ownerRange.getStartRow(), ownerRange.getStartColumn(),
								ownerRange.getEndRow() - 1, ownerRange.getEndColumn());
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ElementEdit(table, owner.getParent().getIndex(),
									owner.getIndex(), owner.getRange().clone(), 1));
						}

						owner.setRange(newRange);
						owner.getFormat().setLeftColor(backColor);
					}
				}

				int rowCount = table.getRowCount();

				// Every cell below moves up one grid row before the row element itself is removed.
				for (int next = lastRow + 1; next < rowCount; ++next) {
					TableRow nextRow = (TableRow) table.getRow(next);
					int nextCount = nextRow.getChildrenCount();

					for (int j = 0; j < nextCount; ++j) {
						TableCell cell = (TableCell) nextRow.getCell(j);
						BasicRange cellRange = cell.getRange();
						BasicRange newRange = new BasicRange(cellRange.getStartRow() - 1, cellRange.getStartColumn(),
								cellRange.getEndRow() - 1, cellRange.getEndColumn());
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(),
									cell.getIndex(), cell.getRange().clone(), 1));
						}

						cell.setRange(newRange);
					}
				}

				int previous = lastRow - 1;
				// The removed row's height is added to the row above so the height is not lost.
				// For example, 20 above plus 15 removed makes the row above 35.
				float height = heights[previous] + table.getRowHeightForGrid(lastRow);
				TableRow previousRow = (TableRow) table.getRow(previous);
				if (previousRow != null) {
					previousRow.getFlags().setStep(0);
				}

				setRowHeight(doc, sheetID, previous, height);
				TableElement[] removed = new TableElement[] { table.getRow(lastRow) };
				int removedCount = removed[0].getChildrenCount();
				if (removedCount > 0) {
					removed[0].replace(doc, 0, removedCount, null, event, undoEvent);
				}

				table.replace(doc, lastRow, 1, null, event, undoEvent);
				UndoEdit2 edit = insertOneRow(doc, table.getSheetID(), lastRow);
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(edit);
					doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndRow(), table.getEndRow() - 1, 1));
				}

				table.setEndRow(table.getEndRow() - 1);
				deleted = true;
			}

			--lastRow;
		}

		// True if at least one row was removed.
		return deleted;
	}

	/**
	 * Returns the index of the row just before the first disabled row. It is -1 when row 0 is
	 * disabled or there are no rows, and the last index when all rows are enabled.
	 */
	public static int getLastLeadingRowIndex(Table table) {
		ArrayList<app.table.model.TableRow> rows = table.getRows();
		int size = rows.size();

		for (int i = 0; i < size; ++i) {
			if (!rows.get(i).getFlags().isEnabled()) {
				return i - 1;
			}
		}

		return rows.size() - 1;
	}

	/**
	 * params holds the source row, the cells per new row, the number of rows to add and the text
	 * length each new row takes.
	 */
	private static void insertRowsCopying(Document2 doc, Table table, int[] params, long offset, boolean[] skipValue,
			boolean before, ChartStyle[] lineColors, DocumentEvent event, DocumentEvent undoEvent) {
		TableRow sourceRow = (TableRow) table.getRow(params[0]);
		int colCount = table.getColCount();
		int sheetID = table.getSheetID();
		DCellAttr[] attrs = new DCellAttr[colCount];
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
		AttributeSet2[] elementAttrs = new AttributeSet2[colCount];
		ESimpleAttributeSet[] paragraphAttrs = new ESimpleAttributeSet[colCount];
		float[] spacings = new float[colCount];
		boolean repeatHeader = table.getTableAttr().isRepeatHeader();
		boolean trackRevisions = doc.isTrackRevisions();
		int[] revision = null;
		// Revision info is fetched only for content types 0 to 5, where the document is cast to
		// WPDocument.
		if (trackRevisions && doc.getContentType() >= 0 && doc.getContentType() <= 5) {
			revision = ((WPDocument) doc).getTracker().createDefaultRevision(null, 1);
		}

		for (int col = 0; col < colCount; ++col) {
			attrs[col] = TableUtils.copyCellAttr(sheet, params[0], col);
			spacings[col] = getExtAttrValue(sheet, params[0], col, repeatHeader);
			attrs[col].setMerge = true;
			attrs[col].isMerge = false;
			ComposeElement element = (ComposeElement) TableUtils.getCellElement(sheet, params[0], col);
			if (element == null) {
				TableCell gridCell = (TableCell) table.getCellForGrid(params[0], col);
				// A column with no element of its own that lies under a span takes the owner's
				// value and border width.
				if (gridCell != null && gridCell.isFormula()) {
					TableCell owner = (TableCell) gridCell.getLeftCell();
					element = (ComposeElement) gridCell.getLeftCell().getCellValue();
					spacings[col] = owner.getFormat().getBorderWidth();
				}
			}

			AttributeSet2[] elements = getCellElements(doc, table, element);
			elementAttrs[col] = elements[0];
			paragraphAttrs[col] = (ESimpleAttributeSet) elements[1];
			if (revision != null && paragraphAttrs[col] != null) {
				doc.getAttributeStyleManager().setRevision(paragraphAttrs[col], revision);
			}
		}

		Flaggable sourceFlags = table.getRow(params[0]).getFlags();
		float scale = sourceFlags.getScale();
		boolean enabled = sourceFlags.isEnabled();
		boolean readOnly = sourceFlags.isReadOnly();
		int type = sourceFlags.getType();
		int level = sourceFlags.getLevel();
		int firstNewRow;
		if (before) {
			firstNewRow = params[0];
		} else {
			firstNewRow = params[0] + 1;
		}

		int lastNewRow = firstNewRow + params[2] - 1;
		UndoEdit2 edit = insertRowsWithUndo(doc, sheetID, firstNewRow, params[2]);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(edit);
		}

		int oldEndRow = table.getEndRow();
		int newEndRow = table.getEndRow() + params[2];
		table.setEndRow(newEndRow);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new CellInsertUndo(doc, offset, params[3] * params[2], 0));
		}

		// Inserts params[3] * params[2] offsets, for example 3 per row for 2 rows gives 6. Each
		// valued cell below consumes one and advances offset.
		doc.insertOffset(offset, params[3] * params[2], true);
		TableRow[] newRows = new TableRow[params[2]];

		for (int row = firstNewRow; row <= lastNewRow; ++row) {
			newRows[row - firstNewRow] = new TableRow(table);
		}

		// Empty rows go into the table first. Their cells are added row by row afterwards.
		table.replace(doc, firstNewRow, 0, newRows, event, undoEvent);
		if (doc.getUndoFlag()) {
			// after the rows: undo sets the end row back before the rows go, then the offsets' undo finds no row past the end
			doc.fireUndoableEditUpdate(new TableEndUndo(table, oldEndRow, newEndRow, 1));
		}
		DoorsSheet auxSheet = TableUtils.getAuxSheetByID(sheetID, doc);

		for (int row = firstNewRow; row <= lastNewRow; ++row) {
			TableCell[] newCells = new TableCell[params[1]];

			for (int i = 0; i < params[1]; ++i) {
				BasicRange sourceRange = sourceRow.getCell(i).getRange();
				int startColumn = sourceRange.getStartColumn();
				int endColumn = sourceRange.getEndColumn();
				BasicRange cellRange = new BasicRange(row, startColumn, row, endColumn);
				TableCell newCell = newCells[i] = new TableCell(newRows[row - firstNewRow], cellRange);
				boolean withValue = !skipValue[i];
				if (withValue) {
					// Settings are indexed by the source cell's start column, so a spanning source
					// cell copies its first column's settings.
					newCell.setCellValue(createCellElementWithAttrs(auxSheet, doc, offset, elementAttrs[startColumn],
							paragraphAttrs[startColumn]));
					newCell.getFormat().setSpacing(spacings[startColumn]);
					++offset;
					// Range undo is recorded only for cells spanning more than one column.
					if (cellRange.getColumnCount() <= 1) {
						continue;
					}
				} else if (endColumn <= startColumn) {
					continue;
				}

				recordRangeUndo(doc, sheetID, cellRange);
			}

			newRows[row - firstNewRow].replace(doc, 0, 0, newCells, event, undoEvent);
		}

		while (firstNewRow <= lastNewRow) {
			TableRow newRow = (TableRow) table.getRow(firstNewRow);
			Flaggable flags = newRow.getFlags();
			flags.setStep(level);
			flags.setVisible(readOnly);
			flags.setEnabled(enabled);
			flags.setScale(scale);
			flags.setLevel(type);

			for (int col = 0; col < colCount; ++col) {
				if (attrs[col] != null) {
					setCellAttr(doc, sheetID, firstNewRow, col, attrs[col]);
				}
			}

			// A zero scale becomes 21 only when isAllLeftToRight holds for the new row.
			if (scale == 0.0F && isAllLeftToRight(newRow)) {
				flags.setScale(21.0F);
			}

			for (int i = 0; i < params[1]; ++i) {
				newRow.getCell(i).getFormat().setLineColor(lineColors[i]);
			}

			++firstNewRow;
		}

	}

	/**
	 * Does nothing unless canResizeCell agrees. A covered cell is resized through its owner.
	 */
	public static void resizeCellRange(Document2 doc, Table table, TableCell cell, float delta, float width) {
		if (canResizeCell(table, cell, delta)) {
			TableCell target;
			if (cell.isFormula()) {
				target = (TableCell) cell.getLeftCell();
			} else {
				target = cell;
			}

			long startOffset = target.getStartOffset();
			long endOffset = target.getEndOffset();

			try {
				// The write lock is released in finally even when an edit step throws.
				doc.writeLock();
				long length = endOffset - startOffset;
				DocumentEvent event = createRangeEvent(doc, startOffset, length, 4);
				DocumentEvent undoEvent = null;
				if (doc.getUndoFlag()) {
					undoEvent = createRangeEvent(doc, startOffset, length, 4);
					// The operation undo events, 0 here and 1 at the end, bracket every edit
					// recorded in between.
					doc.fireUndoableEditUpdate(new TableOpUndo(table, undoEvent, 9, 0));
				}

				BasicRange range = target.getRange();
				TableCell right = (TableCell) target.getRightCell();
				if (right != null) {
					BasicRange rightRange = right.getRange();
					int row;
					// If the right neighbour is merged over more rows than the target, the cell
					// just below the target's last row in the neighbour's end column is split when
					// covered. Otherwise a covered neighbour is split at its own row.
					if (right.isMerged() && rightRange.getRowCount() > range.getRowCount()) {
						row = range.getEndRow() + 1;
						right = (TableCell) table.getCellForGrid(row, rightRange.getEndColumn());
						if (right != null && right.isFormula()) {
							splitCellAtRow(doc, table, right, row, event, undoEvent);
						}
					} else if (right.isFormula()) {
						row = right.getParent().getIndex();
						splitCellAtRow(doc, table, right, row, event, undoEvent);
					}
				}

				// A positive delta changes row height. Zero or negative goes to the column resize.
				if (delta > 0.0F) {
					applyRowHeight(doc, table, target, delta, event, undoEvent);
				} else {
					resizeCellColumn(doc, table, target, delta, event, undoEvent, width);
				}

				// Cleanup runs after either resize and before the event is fired.
				removeEmptyColumns(doc, table, event, undoEvent, true);
				normalizeMergeRanges(doc, table);
				updateRowHeight(table, width);
				TableUtils.updateTableWidth(table, width);
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new TableOpUndo(table, event, 9, 1));
				}

				fireTableEvent(doc, table, event);
			} finally {
				doc.writeUnlock();
			}

		}
	}

	private static long[] insertColumns(Table table, Document2 doc, long[][] cellPositions, int[] params,
			boolean[][] rowFlags, boolean before, DocumentEvent event, DocumentEvent undoEvent, DCellAttr[] attrs,
			AttributeSet2[] elementAttrs, AttributeSet2[] paragraphAttrs, ChartStyle[] backColors) {
		int startRow = table.getStartRow();
		int endRow = table.getEndRow();
		int sheetID = table.getSheetID();
		int firstColumn = before ? params[0] : params[0] + 1;
		int count = params[1];
		int lastColumn = firstColumn + count - 1;
		int widthColumn;
		// When inserting at the end column, the width comes from the column to its left.
		if (firstColumn == table.getEndCol()) {
			widthColumn = firstColumn - 1;
		} else {
			widthColumn = firstColumn;
		}

		// Use the width of the nearest column to the left that is at least 5 wide.
		float width;
		// The walk stops at column 0, so the width used may still be below 5.
		for (width = table.getColumnWidthForGrid(widthColumn); width < 5.0F
				&& widthColumn > 0; width = table.getColumnWidthForGrid(widthColumn)) {
			--widthColumn;
		}

		UndoEdit2 edit = insertColumns(doc, sheetID, firstColumn, count);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(edit);
		}

		for (int col = firstColumn; col <= lastColumn; ++col) {
			table.setColumnWidthForGrid(col, width);
		}

		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndCol(), table.getEndCol() + count, 2));
		}

		table.setEndCol(table.getEndCol() + count);
		DoorsSheet auxSheet = TableUtils.getAuxSheetByID(sheetID, doc);

		// Rows are handled bottom-up. rowFlags[r][0] skips a row, and rowFlags[r][1] adds cells
		// with no value or text.
		for (int rowIndex = endRow; rowIndex >= startRow; --rowIndex) {
			TableRow row = (TableRow) table.getRow(rowIndex);
			if (!rowFlags[rowIndex][0]) {
				TableCell[] newCells = new TableCell[count];
				TableCell cell = (TableCell) row.getCell((int) cellPositions[rowIndex][1]);
				long offset;
				// When the cell at the insert position reports isSelected, new text goes after its
				// right neighbour. Otherwise it goes before the cell.
				if (cell.isSelected()) {
					offset = cell.getRightCell().getEndOffset();
				} else {
					offset = cell.getStartOffset();
				}

				cell.getRange();
				int column = firstColumn;
				while (column <= lastColumn) {
					BasicRange cellRange = new BasicRange(rowIndex, column, rowIndex, column);
					TableCell newCell = new TableCell(row, cellRange);
					newCells[column - firstColumn] = newCell;
					if (!rowFlags[rowIndex][1]) {
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new CellInsertUndo(doc, offset, 1L, 0));
						}

						// Each valued cell takes one offset, inserted before its element is
						// created at that offset.
						doc.insertOffset(offset, 1L, true);
						newCell.setCellValue(createCellElementWithAttrs(auxSheet, doc, offset, elementAttrs[rowIndex],
								paragraphAttrs[rowIndex]));
						if (attrs[rowIndex] != null) {
							setCellAttr(doc, sheetID, cellRange.r0(), cellRange.c0(), attrs[rowIndex]);
						}

						if (backColors[rowIndex] != null) {
							newCell.getFormat().setLeftColor(backColors[rowIndex]);
						}

						offset += 1L;
					}

					++column;
				}

				row.replace(doc, (int) cellPositions[rowIndex][1], 0, newCells, event, undoEvent);
			}
		}

		// Offsets are recalculated first so the returned values include the inserted text.
		TableUtils.recalcRowOffsets(table);
		// Holds two entries per row: the start of the cell at the first new column and the end of
		// the cell at the last, using owners for covered cells. Row 3 uses entries 6 and 7, and
		// rows without a cell stay 0.
		long[] offsets = new long[table.getRowCount() * 2];

		for (; startRow <= endRow; ++startRow) {
			TableCell first = (TableCell) table.getCellForGrid(startRow, firstColumn);
			if (first != null) {
				if (first.isFormula()) {
					first = (TableCell) first.getLeftCell();
				}

				int index = startRow * 2;
				offsets[index] = first.getStartOffset();
				TableCell last = (TableCell) table.getCellForGrid(startRow, lastColumn);
				if (last.isFormula()) {
					last = (TableCell) last.getLeftCell();
				}

				++index;
				offsets[index] = last.getEndOffset();
			}
		}

		return offsets;
	}
	/**
	 * 将指定单元格内指定列处一分为二
	 */
	private static void splitCellAtColumn(Document2 doc, Table table, TableCell cell, int col, DocumentEvent tevent, DocumentEvent cevent){
		// Everything copied from the cell before any range changes: its back color, attributes,
		// format flags, content and extension index. Only the first row of the split receives
		// these values again.
		ChartStyle cs = cell.getFormat().getBackColor();	
		BasicRange oldRange = cell.getRange();
		int sheetIndex = table.getSheetID();
		int r = 0;
		int c = 0;
		r = oldRange.getStartRow();
		c = oldRange.getStartColumn();
		DCellAttr da=TableUtils.copyCellAttr(doc, sheetIndex, r, c);
		CellFormat format = cell.getFormat();
		boolean italic =  format.isItalic();
		int align = format.getBorderStyle();
		boolean bold =  format.isUnderline();
		
		ComposeElement content = (ComposeElement)cell.getCellValue();		
		
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetIndex);
		int extensionIndex = sheet.getExtAttrIndex(r, c, 32708);
		
		// No change when the cell spans a single column or col is not right of its start column.
		if (oldRange.getColumnCount() <= 1 || oldRange.getStartColumn() >= col)
			return;
		TableCell toBeChangedCell;
		TableCell newCell;
		int sr = oldRange.getStartRow();
		int er = oldRange.getEndRow();
		BasicRange tempRange;
		// Walks every grid row the cell covers. Only the first row carries content and attributes;
		// later rows just get a new range and left color.
		for (int index = sr; index <= er; index++) {
			toBeChangedCell = (TableCell) table.getCellForGrid(index, col);
			if (index == sr) {
				newCell = (TableCell) toBeChangedCell.getRightCell();
				if (newCell != null) {
					ChartStyle rightCs = newCell.getFormat().getBackColor(); 
					tempRange = newCell.getRange();
					// The right cell is cut to end at col - 1. Its undo edit is fired before
					// setRange so the clone holds the old range.
					BasicRange basicRange = new BasicRange(tempRange.getStartRow(), 
							tempRange.getStartColumn(), tempRange.getEndRow(), col - 1);
					recordRangeUndo(doc, sheetIndex, basicRange);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, newCell.getParent().getIndex(),
								newCell.getIndex(), newCell.getRange().clone(), 1));
					}
					newCell.setRange(basicRange);
					tevent.setTableRange(deleteCellUndoable(table, newCell, cevent));
					format = newCell.getFormat();
					format.setSpacing(newCell.getWidth());
					format.setLeftColor(rightCs);
				}
				// The changed cell takes col through the old end column. For a cell spanning
				// columns 2..5 split at col 4, one part keeps 2..3 and the other gets 4..5.
				tempRange = new BasicRange(oldRange.getStartRow(), col, oldRange
						.getEndRow(), oldRange.getEndColumn());
				recordRangeUndo(doc, sheetIndex, tempRange);
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new ElementEdit(table, toBeChangedCell.getParent()
							.getIndex(), toBeChangedCell.getIndex(), toBeChangedCell
							.getRange().clone(), 1));
				}
				toBeChangedCell.setRange(tempRange);
				tevent.setTableRange(deleteCellUndoable(table, toBeChangedCell, cevent));
				setCellObjectIndex(doc, sheetIndex, toBeChangedCell, extensionIndex, content);
				
				setCellAttr(doc, sheetIndex, tempRange.getStartRow(), tempRange.getStartColumn(), da);
				CellFormat tempCelFormat = toBeChangedCell.getFormat();
				tempCelFormat.setSpacing(toBeChangedCell.getWidth());
				tempCelFormat.setItalic(italic);
				tempCelFormat.setAlign(align);
				tempCelFormat.setBold(bold);
				tempCelFormat.setLeftColor(cs);
			} else {
				newCell = (TableCell) toBeChangedCell.getRightCell();
				if (newCell != null) {
					ChartStyle rightCs = newCell.getFormat().getBackColor(); 
					tempRange = newCell.getRange();
					int sc = tempRange.getStartColumn();
					int ec = col - 1;
					BasicRange basicRange = new BasicRange(tempRange.getStartRow(), sc, tempRange.getEndRow(), ec);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, newCell.getParent()
								.getIndex(), newCell.getIndex(), newCell.getRange()
								.clone(), 1));
					}
					newCell.setRange(basicRange);
					format = newCell.getFormat();
					format.setLeftColor(rightCs);
					tevent.setTableRange(deleteCellUndoable(table, newCell, cevent));
				}
				// On rows after the first, each part covers only its own grid row.
				tempRange = new BasicRange(index, col, index, oldRange
						.getEndColumn());
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new ElementEdit(table, toBeChangedCell.getParent()
							.getIndex(), toBeChangedCell.getIndex(), toBeChangedCell
							.getRange().clone(), 1));
				}
				toBeChangedCell.setRange(tempRange);
				tevent.setTableRange(deleteCellUndoable(table, toBeChangedCell, cevent));
				format = toBeChangedCell.getFormat();
				format.setLeftColor(cs);
			}
		}
	}


	protected static UndoEdit2 insertOneRow(Document2 doc, int sheet, int row){
		return deleteRowsWithUndo(doc, sheet, row, 1);
	}

	/***
	 * 获取表区域内的合并区域
	 */
	protected static BasicRange getMergeRangeAt(Document2 doc, int sheetID, int rowIndex, int collIndex){
		// Returns the merge range holding the cell, or null if the cell's attribute is missing or
		// not merged.
		BasicRange range = null;
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
		DCellAttr da = TableUtils.getCellAttr(doc, sheetID, rowIndex, collIndex);
		if (da == null || !da.isMerge)
			return null;

		Vector<BasicRange> vector = sheet.getMergeVector();
		if (vector != null) {
			int size = vector.size();
			for (int index = 0; index < size; index++) {
				range = vector.get(index);
				if (range != null && range.contains(rowIndex, collIndex)) {
					return range;
				}
			}
		}
		// The attribute says merged but no recorded range contains the cell. The attribute is
		// rewritten with isMerge false, so later calls return null at the first check.
		if (da.isMerge) {
			DCellAttr daNew = TableUtils.copyCellAttr(doc, sheetID, rowIndex,	collIndex);
			daNew.setMerge = true;
			daNew.isMerge = false;
			setCellAttr(doc, sheetID, rowIndex, collIndex, daNew);
		}
		return null;
	}


	/**
	 * 以指定行为源行插入指定数量的行
	 */
	private static void insertCopiedRows(Document2 doc, Table table, int[][] src, int rCount, ChartStyle[] oldLcs, DocumentEvent ecevent, DocumentEvent tsevent){
		// src[0] holds {source row, first data cell index, last data cell index}; only this entry
		// is read. oldLcs needs at least one entry per cell of the source row.
		TableRow tempRow = (TableRow) table.getRow(src[0][0]);
		int cellCount = tempRow.getChildrenCount();
		int dataStart = src[0][1];
		int dataEnd = src[0][2];
		int dataLen = dataEnd - dataStart + 1;
		long start = tempRow.getEndOffset();
		int cols = table.getColCount();
		int sheetIndex = table.getSheetID();
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetIndex);
		DCellAttr daBack[] = new DCellAttr[cols];
		AttributeSet2 nextCellAttrSet[] = new AttributeSet2[cols];
		AttributeSet2 lastCellAttrSet[] = new AttributeSet2[cols];
		// Source attributes and element attribute sets are captured before rows are inserted into
		// the sheet, since the insertion shifts what lies below.
		for (int index = 0; index < cols; index++) {
			daBack[index] = TableUtils.copyCellAttr(sheet, src[0][0], index);
			daBack[index].setMerge = true;
			daBack[index].isMerge = false;
			AttributeSet2[] tempSet;
			ComposeElement ce;
			ce = (ComposeElement)(TableUtils.getCellElement(sheet, src[0][0], index));
			// With no element at this column, a formula grid cell falls back to the value of the
			// cell returned by getLeftCell.
			if (ce == null) {
				TableCell tempCell = (TableCell) table.getCellForGrid(src[0][0], index);
				if (tempCell != null && tempCell.isFormula()) {
					tempCell = (TableCell) tempCell.getLeftCell();
					ce = (ComposeElement) tempCell.getCellValue();
				}
			}
			tempSet = getCellElements(doc, table, ce);
			nextCellAttrSet[index] = tempSet[0];
			lastCellAttrSet[index] = tempSet[1];
		}
		
		Flaggable fg = tempRow.getFlags();
        float scale = fg.getScale();
        boolean enabled = fg.isEnabled();
        boolean readOnly = fg.isReadOnly();
        int level = fg.getType();
        int step = fg.getLevel();
		
		int start_index = src[0][0] + 1;
		int end_index = start_index + rCount - 1;
		
		UndoEdit2 insert = insertRowsWithUndo(doc, sheetIndex, start_index, rCount);
		if(doc.getUndoFlag())
			doc.fireUndoableEditUpdate(insert);
		
		int oldRowCount = table.getEndRow();
		int newRowCount = table.getEndRow() + rCount;
		table.setEndRow(newRowCount);
		if(doc.getUndoFlag()){
			doc.fireUndoableEditUpdate(new TableEndUndo(table, oldRowCount, newRowCount, 1));
			// Each new row takes one offset per data cell plus one for the last cell. With
			// dataStart 1, dataEnd 3 and rCount 2, that is (3 + 1) * 2 = 8. The undo edit is fired
			// before doc.insertOffset.
			doc.fireUndoableEditUpdate(new CellInsertUndo(doc, start, (dataLen + 1) * rCount, 0));
		}
		doc.insertOffset(start ,(dataLen + 1) * rCount, true);
		TableRow[] temp = new TableRow[rCount];
		for (int index = start_index; index <= end_index; index++)
			temp[index - start_index] = new TableRow(table);
		table.replace(doc, start_index, 0, temp, ecevent, tsevent);
		TableCell cellArray[];
		TableCell srcCell;
		TableCell dst;
		BasicRange bs1, dstBr;
		int sc, ec;
		for (int index = start_index; index <= end_index; index++) {
			cellArray = new TableCell[cellCount];
			for (int index2 = 0; index2 < cellCount; index2++) {
				srcCell = (TableCell) tempRow.getCell(index2);
				bs1 = srcCell.getRange();
				sc = bs1.getStartColumn();
				ec = bs1.getEndColumn();
				dstBr = new BasicRange(index, sc, index, ec);
				// New cells keep the source cell's column span, restricted to the new row.
				// Attribute sets are looked up by start column, not by cell index.
				dst = new TableCell(temp[index - start_index], dstBr);
				cellArray[index2] = dst;
				// The last cell of each row always gets an element and consumes one offset.
				if(index2 == cellCount - 1){
					dst.setCellValue(createCellElementWithAttrs(
							TableUtils.getAuxSheetByID(sheetIndex, doc), doc, start,
							nextCellAttrSet[sc], lastCellAttrSet[sc]));
					start++;
				}
				if (index2 >= dataStart && index2 <= dataEnd) {
					dst.setCellValue(createCellElementWithAttrs(
							TableUtils.getAuxSheetByID(sheetIndex, doc), doc, start,
							nextCellAttrSet[sc], lastCellAttrSet[sc]));
					start++;
				} else if (ec <= sc) {
					continue;
				}
				recordRangeUndo(doc, sheetIndex, dstBr);
			}
			temp[index - start_index].replace(doc, 0, 0, cellArray, ecevent,
					tsevent);
		}
		TableCell downCell;
		BasicRange cellBr;
		BasicRange downBr;
		// Cells left of the data span are stretched down by rCount rows instead of being copied.
		for (int index2 = 0; index2 < dataStart; index2++) {
			downCell = (TableCell) tempRow.getCell(index2);
			downCell = (TableCell) downCell.getLeftCell();
			cellBr = downCell.getRange();
			downBr = new BasicRange(cellBr.getStartRow(), cellBr
					.getStartColumn(), cellBr.getEndRow() + rCount, cellBr
					.getEndColumn());
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new ElementEdit(table,
						downCell.getParent().getIndex(), downCell.getIndex(),
						downCell.getRange().clone(), 1));
			}
			downCell.setRange(downBr);	
			ecevent.setTableRange(deleteCellUndoable(table, downCell, tsevent));
		}
		// The same happens right of the data span; the last cell is excluded.
		for (int index2 = dataEnd + 1; index2 < cellCount - 1; index2++) {
			downCell = (TableCell) tempRow.getCell(index2);
			downCell = (TableCell) downCell.getLeftCell();
			cellBr = downCell.getRange();
			downBr = new BasicRange(cellBr.getStartRow(), cellBr
					.getStartColumn(), cellBr.getEndRow() + rCount, cellBr
					.getEndColumn());
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new ElementEdit(table,
						downCell.getParent().getIndex(), downCell.getIndex(),
						downCell.getRange().clone(), 1));
			}
			downCell.setRange(downBr);
			ecevent.setTableRange(deleteCellUndoable(table, downCell, tsevent));
		}
		
		TableRow tempNewRow;
		Flaggable fa;
		// Row flags, sheet attributes and line colors are copied onto each inserted row.
		while (start_index <= end_index) {
			tempNewRow = (TableRow) table.getRow(start_index);
			fa = tempNewRow.getFlags();
			fa.setStep(step);
			fa.setLevel(level);
			fa.setVisible(readOnly);
			fa.setEnabled(enabled);
			fa.setScale(scale);
			for (int index2 = 0; index2 < cols; index2++) {
				if (daBack[index2] == null)
					continue;
				setCellAttr(doc, sheetIndex, start_index, index2, daBack[index2]);
			}
			for (int index2 = 0; index2 < cellCount; index2++) {
				tempNewRow.getCell(index2).getFormat().setLineColor(oldLcs[index2]);
			}
			start_index++;

		}
	}

	private static void applyRowHeight(Document2 doc, Table table, TableCell srcCell, float rowHeight, DocumentEvent ce, DocumentEvent tsevent){
		splitCellAtWidth(doc, table, srcCell, rowHeight, ce, tsevent, true);
	}
	
	public static void resetRangeAttrs(Worksheet worksheet, int row, int col, int shift){
		TableUtils.setCellExtAttr(worksheet, -1, row, col, shift);
	}
	
	/**
	 * Moves the cell's content and format to a new cell starting at col. The rows the old cell
	 * covered are re-ranged to col through the old end column.
	 */
	private static void moveCellValueToColumn(Document2 doc, Table table, TableCell srcCell, int col, DocumentEvent tevent, DocumentEvent cevent){
		ChartStyle cs = srcCell.getFormat().getBackColor(); 
		BasicRange oldRange = srcCell.getRange();
		int sheetIndex = table.getSheetID();
		int r = 0;
		int c = 0;
		r = oldRange.getStartRow();
		c = oldRange.getStartColumn();
		DCellAttr da=TableUtils.copyCellAttr(doc, sheetIndex, r, c);
		CellFormat format = srcCell.getFormat();
		boolean italic =  format.isItalic();
		int align = format.getBorderStyle();
		boolean bold =  format.isUnderline();
		
		ComposeElement content = (ComposeElement)srcCell.getCellValue();
		
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetIndex);
		int extensionIndex = sheet.getExtAttrIndex(oldRange.r0(), oldRange.c0(), 32708);
		
		// Nothing happens unless the cell spans more than one column and col lies right of its
		// start.
		if (oldRange.getColumnCount() > 1 && oldRange.getStartColumn() < col) {
			int sr = oldRange.getStartRow();
			int er = oldRange.getEndRow();
			int endCol = oldRange.getEndColumn();
			int i = sr;
			while (i <= er) {
				TableCell newCell = (TableCell) table.getCellForGrid(i, col);
				if( i == sr){
					BasicRange basicRange = new BasicRange(oldRange.getStartRow(), col, oldRange.getEndRow(), endCol);
					recordRangeUndo(doc, sheetIndex, basicRange);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, newCell.getParent()
								.getIndex(), newCell.getIndex(), newCell.getRange()
								.clone(), 1));
					}
					// The value is cleared before the range changes, then the saved content is
					// written back through setCellValueObject.
					newCell.setCellValue(null);
					newCell.setRange(basicRange);
					tevent.setTableRange(deleteCellUndoable(table, newCell, cevent));
					setCellObjectIndex(doc, sheetIndex, newCell, extensionIndex, content);
					
					setCellAttr(doc, sheetIndex, basicRange.getStartRow(), basicRange.getStartColumn(), da);
					CellFormat tempCelFormat = newCell.getFormat();
					tempCelFormat.setSpacing(newCell.getWidth());
					tempCelFormat.setItalic(italic);
					tempCelFormat.setAlign(align);
					tempCelFormat.setBold(bold);
					tempCelFormat.setLeftColor(cs);
				
				}else{ // 别的行里的单元格
					BasicRange basicRange = new BasicRange(i, col, i, oldRange.getEndColumn());
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, newCell.getParent()
								.getIndex(), newCell.getIndex(), newCell.getRange()
								.clone(), 1));
					}
					newCell.setRange(basicRange);
					CellFormat tempCelFormat = newCell.getFormat();
					tempCelFormat.setLeftColor(cs);
					tevent.setTableRange(deleteCellUndoable(table, newCell, cevent));
				}
				i=i+1;
			}// end while
		}
	}
	
	/**
	 * 分别处理选中行区域上方和下方的相邻行
	 */
	private static void shiftRowsAround(Document2 doc, Table table, int[][] src, DocumentEvent ecevent, DocumentEvent tsevent){
		// src is read as ordered rows: the first entry gives the top row, the last gives the
		// bottom row.
		int count = src.length;
		int startRow = src[0][0];
		int endRow = src[count - 1][0];
		// The row above is handled only when the block does not start at row 0.
		if (startRow != 0)
			shiftCellsOnRowInsert(doc, table, startRow, endRow, startRow, ecevent, tsevent);
		// The row below is handled only when the block does not end at the table's last row.
		if (endRow < table.getChildrenCount() - 1)
			shiftCellsOnRowInsert(doc, table, startRow, endRow, endRow + 1, ecevent, tsevent);
	}
	
	/**
	 * Each ranges entry is {row, start column, end column (exclusive)}. The scan starts one column
	 * further left unless the start is 0. It returns {startRow, endRow, cell index} for each cell
	 * merged over more than one row, or null when none is found.
	 */
	private static int[][] collectMergedCells(Table table, int[][] ranges){
		int length = ranges.length;
		TableCell cell = null;
		ArrayList list = new ArrayList();
		BasicRange range = null;
		for (int index = 0; index < length; index++) {
			for (int index2 = ranges[index][1] > 0 ? (ranges[index][1] - 1) : ranges[index][1]; index2 < ranges[index][2]; index2++) {
				cell = (TableCell) table.getCell(ranges[index][0], index2);
				range = cell.getRange();
				if (cell.isMerged() && range.getRowCount() > 1) {
					int temp[] = { range.getStartRow(), range.getEndRow(), cell.getIndex() };
					list.add(temp);
				}
			}
		}
		int[][] merges = null;
		if ((length = list.size()) > 0) {
			merges = new int[length][3];
			for (int index = 0; index < length; index++) {
				merges[index] = (int[]) list.get(index);
			}
		}
		return merges;
	}
	
	/**
	 * Builds a compound edit for inserting size rows at row, spanning columns 0 through 16383. The
	 * caller decides whether to fire it.
	 */
	protected static UndoEdit2 insertRowsWithUndo(Document2 doc, int sheetID, int row, int size){
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
		ECompoundEdit edit = new ECompoundEdit();
		// Formula adjustment is added only when canMerge() allows it.
		if(canMerge()){
			edit.addEdit(TableUtils.getWorkBook(doc).adjustFTFormula(sheet, row, 0, row + size - 1, 16383, false, true, true));
		}
		// Built before sheet.insertRows, so it is created from the sheet as it stood before the
		// insertion.
		RangeValueEdit mergeEdit = new RangeValueEdit(sheet, null, new BasicRange(row, 0, row + size - 1, 16383) , true, 1);
		edit.addEdit(mergeEdit);
		sheet.insertRows(row, size);
		edit.end();
		return edit;
	}

	/**
	 * 在指定位置拆分单元格所在的列。首列单元格交由 splitFirstCellAtWidth 处理。
	 *
	 * @param refresh 为 true 时拆分后整理空列并刷新表格
	 */
	private static void splitCellAtWidth(Document2 doc, Table table, app.table.model.TableCell formulaCell, float splitX, DocumentEvent p, DocumentEvent e, boolean refresh) {
		// The first cell takes a separate path because the new column may have to be inserted at
		// the table's left edge.
		if (formulaCell.getIndex() == 0) {
			splitFirstCellAtWidth(doc, table, formulaCell, splitX, p, e);
			return;
		}
		CellFormat formulaFormat = formulaCell.getFormat();
		ChartStyle oBgColor = formulaFormat.getBackColor();
		boolean italic = formulaFormat.isItalic();
		int align = formulaFormat.getAlign();
		boolean bold = formulaFormat.isBold();

		// 记录下下面对应的单元格信息
		BasicRange oldRangeY = formulaCell.getRange();
		int orows = oldRangeY.getRowCount();
		int c1 = oldRangeY.getEndColumn();
		int r0 = oldRangeY.getStartRow();
		int r1 = oldRangeY.getEndRow();
		int sheetId = table.getSheetID();
		DCellAttr dCellAttr = TableUtils.copyCellAttr(doc, sheetId, r0, oldRangeY.getStartColumn());
		ChartStyle[] bgColorX1s;
		app.table.model.TableCell[] bottomCells;
		ChartStyle[] bgColors;
		if (orows > 1) {
			// One entry per row below r0. Row x maps to entry x - r0 - 1. For example, rows 3..5
			// give entries for rows 4 and 5, and row 5 uses entry 1.
			int n = orows - 1;
			bottomCells = new app.table.model.TableCell[n];
			bgColors = new ChartStyle[n];
			bgColorX1s = new ChartStyle[n];
			for (int i = 0; i < n; i++) {
				bottomCells[i] = table.getCellForGrid(r0 + 1 + i, c1);
				bgColors[i] = bottomCells[i].getFormat().getBackColor();
				app.table.model.TableCell cellx1 = bottomCells[i].getRightCell();
				if (cellx1 != null) {
					bgColorX1s[i] = cellx1.getFormat().getBackColor();
				}
			}
		} else {
			bgColors = null;
			bgColorX1s = null;
			bottomCells = null;
		}

		app.table.model.TableCell rightCell = formulaCell.getRightCell();
		ChartStyle oleftColor = rightCell.getFormat().getBackColor();
		float leftWidth2 = rightCell.getPadding() - splitX;
		float minRowHeight = minRowHeightOfCell(table, formulaCell);
		// When the split point lies within 0.5 of minRowHeight or beyond it, no column is split.
		// Instead the row height becomes minRowHeight minus d, where d is at least 2. For example,
		// minRowHeight 20, padding 3 and indent 1 give d = 4 and a height of 16. Nothing changes
		// when minRowHeight is not above d.
		float diff = minRowHeight - splitX;
		if (Math.abs(diff) < 0.5F || diff < 0.0F) {
			CellFormat rightFormat = rightCell.getFormat();
			float d = Math.max(2.0F, rightFormat.getPadding() + rightFormat.getIndent());
			if (minRowHeight > d) {
				applyRowHeight(doc, table, (TableCell) formulaCell, minRowHeight - d, p, e);
			}
			return;
		}

		BasicRange rangeX = rightCell.getRange();
		int runp = rangeX.getStartColumn();
		int runpX1 = findColumnAtX(table, rangeX, leftWidth2);
		float width = 0.0F;
		for (int i = runp; i < runpX1; i++) {
			width += table.getColumnWidthForGrid(i);
		}
		if (isFloatDifferentBy2(width, leftWidth2)) {
			int rowCount = table.getRowCount();
			// Column runpX1 is cut into runpW and runpW1, which add up to its sheet width. For
			// example, a sheet width of 30, width 50 and leftWidth2 62 give runpW 12 and runpW1
			// 18.
			float runpX1ColWidth = getSheetColumnWidth(doc, sheetId, runpX1);
			float runpW = leftWidth2 - width;
			// Colors at runpX1 are read here, before the shift and insert below, so they reflect
			// the layout before the split.
			ChartStyle[] oLeftColor2s = new ChartStyle[rowCount];
			float runpW1 = runpX1ColWidth - runpW;
			for (int i = 0; i < rowCount; i++) {
				app.table.model.TableCell cellx1 = table.getCellForGrid(i, runpX1);
				if (cellx1 == null) {
					oLeftColor2s[i] = null;
				} else {
					oLeftColor2s[i] = cellx1.getFormat().getBackColor();
				}
			}
			shiftColumnCells(doc, table, runpX1, 1, p, e);
			int newPos = runpX1 + 1;
			UndoEdit2 undoRange = insertColumn(doc, sheetId, newPos);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(undoRange);
			}
			table.setColumnWidthForGrid(runpX1, runpW);
			table.setColumnWidthForGrid(newPos, runpW1);
			for (int x = 0; x < rowCount; x++) {
				if (x >= r0 && x <= r1) {
					if (x == r0) {
						BasicRange prangeU = rightCell.getRange();
						// The end column is c1 + 1 because the inserted column moves the old end
						// one place to the right.
						BasicRange rangeU = new BasicRange(r0, newPos, r1, c1 + 1);
						BasicRange matrix = formulaCell.getRange();
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ElementEdit(table, formulaCell.getParent().getIndex(), formulaCell.getIndex(), matrix.clone(), 1));
						}
						formulaCell.setRange(rangeU);
						p.setTableRange(deleteCellUndoable(table, formulaCell, e));
						recordRangeUndo(doc, sheetId, rangeU);
						// 第一格需要设置对应的格式
						setCellAttr(doc, sheetId, rangeU.getStartRow(), rangeU.getStartColumn(), dCellAttr);
						CellFormat cellAttr = formulaCell.getFormat();
						cellAttr.setLeftColor(oBgColor);
						cellAttr.setItalic(italic);
						cellAttr.setAlign(align);
						cellAttr.setBold(bold);
						cellAttr.setSpacing(formulaCell.getWidth());

						// The right cell is trimmed so it ends at runpX1, the left part of the
						// split column.
						BasicRange leftRange = new BasicRange(prangeU.getStartRow(), prangeU.getStartColumn(), prangeU.getEndRow(), runpX1);
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ElementEdit(table, rightCell.getParent().getIndex(), rightCell.getIndex(), prangeU.clone(), 1));
						}
						rightCell.setRange(leftRange);
						p.setTableRange(deleteCellUndoable(table, rightCell, e));
						recordRangeUndo(doc, sheetId, leftRange);
						rightCell.getFormat().setSpacing(rightCell.getWidth());
						rightCell.getFormat().setLeftColor(oleftColor);
						// The first row is complete here, so it must not fall through to the
						// per-row bottom-cell handling.
						continue;
					}
					BasicRange rangeU = new BasicRange(x, newPos, x, c1 + 1);
					int idx = x - r0 - 1;
					// bottomCells is non-null here, because a row past r0 inside the range means
					// orows > 1.
					app.table.model.TableCell bottomCell = bottomCells[idx];
					BasicRange prangeU = bottomCell.getRange();
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, bottomCell.getParent().getIndex(), bottomCell.getIndex(), prangeU.clone(), 1));
					}
					bottomCell.setRange(rangeU);
					p.setTableRange(deleteCellUndoable(table, bottomCell, e));
					bottomCell.getFormat().setLeftColor(bgColors[idx]);
					app.table.model.TableCell bottomRight = bottomCell.getRightCell();
					if (bottomRight != null) {
						BasicRange prangeR = bottomRight.getRange();
						BasicRange rangeR = new BasicRange(prangeR.getStartRow(), prangeR.getStartColumn(), prangeR.getEndRow(), runpX1);
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ElementEdit(table, bottomRight.getParent().getIndex(), bottomRight.getIndex(), prangeR.clone(), 1));
						}
						bottomRight.setRange(rangeR);
						p.setTableRange(deleteCellUndoable(table, bottomRight, e));
						recordRangeUndo(doc, sheetId, rangeR);
						if (bottomRight.isMerged()) {
							bottomRight.getFormat().setSpacing(bottomRight.getWidth());
						}
						bottomRight.getFormat().setLeftColor(bgColorX1s[idx]);
					}
				} else {
					// 不在范围内的行：跨越拆分列的单元格向右扩展一列
					app.table.model.TableCell cellx1 = table.getCellForGrid(x, runpX1);
					if (cellx1 != null && !cellx1.isFormula()) {
						BasicRange rangex1 = cellx1.getRange();
						BasicRange result = new BasicRange(rangex1.getStartRow(), rangex1.getStartColumn(), rangex1.getEndRow(), rangex1.getEndColumn() + 1);
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ElementEdit(table, cellx1.getParent().getIndex(), cellx1.getIndex(), rangex1.clone(), 1));
						}
						cellx1.setRange(result);
						recordRangeUndo(doc, sheetId, result);
						if (oLeftColor2s[x] != null) {
							cellx1.getFormat().setLeftColor(oLeftColor2s[x]);
						}
					}
				}
			}
			// The undo edit is fired before setEndCol so that it captures the old end column.
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndCol(), table.getEndCol() + 1, 2));
			}
			table.setEndCol(table.getEndCol() + 1);
			// With refresh false, empty columns and layout are left for the caller to handle.
			if (refresh) {
				removeEmptyColumns(doc, table, p, e, true);
				TableUtils.recalcRowOffsets(table);
			}
		} else {
			// An existing column boundary is close enough, so no column is inserted. Only spans in
			// the column left of the cell that straddle runpX1 are split. A missing cell is
			// treated as a one-row range from column 0 to col.
			int top = oldRangeY.getStartRow();
			int bottom = oldRangeY.getEndRow();
			int col = oldRangeY.getStartColumn() - 1;
			for (int j = top; j <= bottom; j++) {
				app.table.model.TableCell cell = table.getCellForGrid(j, col);
				BasicRange range;
				if (cell != null) {
					range = cell.getRange();
				} else {
					range = new BasicRange(j, 0, j, col);
				}
				int span = range.getColumnCount();
				// 单元格跨列且拆分点落在单元格内部时才需要拆分
				if (span > 1 && runpX1 > range.getStartColumn() && runpX1 <= range.getEndColumn()) {
					if (cell != null) {
						splitRangeAtColumn(doc, table, (TableCell) cell, runpX1, p, e);
					} else {
						shiftMergedRanges(doc, table, (TableCell) table.getCellForGrid(j, col + 1), range, runpX1, p, e);
					}
				}
			}
		}
	}

	/**
	 * 刷新一个range的所有的单元格
	 */
	public static void refreshCellRange(Worksheet sheet, int row1, int col1, int row2, int col2) {
		final int sheetId = -1;
		TableUtils.setCellExtAttrFull(sheet, sheetId, row1, col1, row2, col2);
	}

	/**
	 * 批量处理rangeShapes中的范围内的所有的公式单元格。
	 * 每项依次为行号、起始列、结束列；从起始列的前一个单元格开始检查。
	 */
	private static void applyToRangeCells(Document2 doc, Table table, int[][] rangeShapes, DocumentEvent p, DocumentEvent e) {
		// Each entry is {row, startColumn, endColumn}, with endColumn exclusive. A start of 0
		// stays 0.
		int n = rangeShapes.length;
		for (int i = 0; i < n; i++) {
			int startColumn = rangeShapes[i][1] > 0 ? rangeShapes[i][1] - 1 : rangeShapes[i][1]; // 从前一个单元格开始调整
			for (int j = startColumn; j < rangeShapes[i][2]; j++) {
				app.table.model.TableCell cell = table.getCell(rangeShapes[i][0], j);
				BasicRange range = cell.getRange();
				int row;
				if (cell.isFormula()) {
					row = rangeShapes[i][0];
				} else if (range.getRowCount() > 1) { // 如果不是公式但是有多行，则取第二行看看，有没有公式。
					// Only the second grid row of a multi-row cell is checked for a formula.
					cell = table.getCellForGrid(rangeShapes[i][0] + 1, range.getStartColumn());
					if (cell.isFormula()) {
						row = rangeShapes[i][0] + 1;
					} else {
						continue;
					}
				} else {
					continue;
				}

				splitCellAtRow(doc, table, cell, row, p, e);
			}
		}
	}

	/**
	 * 删除rangeShapes中第一行到最后一行之间的所有行
	 *
	 * @param doc
	 * @param table
	 * @param rangeShapes
	 * @param p
	 * @param e
	 */
	private static void removeRows(Document2 doc, Table table, int[][] rangeShapes, DocumentEvent p, DocumentEvent e) {
		// rangeShapes must have at least one entry. Its first and last rows bound the rows whose
		// cells are cleared.
		int n = rangeShapes.length;

		int sy = rangeShapes[0][0];
		int ey = rangeShapes[n - 1][0];
		long start = table.getRow(sy).getStartOffset();
		long end = table.getRow(ey).getEndOffset();

		int h = ey - sy + 1;
		TableElement[] rows = new TableElement[h];
		// Child cells are removed before the text range and the row elements, so the rows are
		// empty when they are deleted.
		for (int i = 0; i < h; i++) {
			rows[i] = table.getRow(sy + i);
			int m = rows[i].getChildrenCount();
			if (m > 0) {
				rows[i].replace(doc, 0, m, null, p, e); // 删除所有子单元格
			}
		}
		if (start < end) {
			removeRangeWithBookmarks(doc, start, end - start);
		}

		// 执行行的删除
		table.replace(doc, sy, n, null, p, e);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndRow(), table.getEndRow() - n, 1));
		}
		// 设置表格的新行数
		table.setEndRow(table.getEndRow() - n);

		UndoEdit2 deleteRange = deleteRowsWithUndo(doc, table.getSheetID(), sy, h);
		doc.fireUndoableEditUpdate(deleteRange);
	}

	/**
	 * 在范围内查找第一个存在单元格且有扩展属性的位置，返回{行, 列}，找不到返回null。
	 */
	private static int[] findFirstExtAttrCell(Worksheet sheet, int row1, int col1, int row2, int col2) {
		// The scan is row by row, with both bounds inclusive. The first match in that order wins.
		int[] pos = new int[2];
		for (; row1 <= row2; row1++) {
			for (int col = col1; col <= col2; col++) {
				if (sheet.getCell(row1, col) != null && TableUtils.getCellAttr(sheet, row1, col) != null) {
					pos[0] = row1;
					pos[1] = col;
					return pos;
				}
			}
		}
		return null;
	}

	/**
	 * 收集第rowIndex行的信息（行号、单元格数、count、需处理的单元格数）后重建该行
	 */
	public static void rebuildRowAt(Table table, int rowIndex, int count, boolean insertBlock) {
		Document2 doc = table.getDocument();
		// rowInfo holds: [0] row index, [1] child count, [2] count, [3] the number of cells
		// counted below.
		int[] rowInfo = new int[4];
		TableElement row = table.getRow(rowIndex);
		int index = row.getIndex();
		if (insertBlock) {
			rowInfo[0] = index;
			rowInfo[1] = row.getChildrenCount();
			int n = 0;
			// With insertBlock, non-formula cells are counted.
			for (int i = 0; i < rowInfo[1]; i++) {
				if (!table.getCell(rowInfo[0], i).isFormula()) {
					n++;
				}
			}
			rowInfo[3] = n;
		} else {
			rowInfo[0] = index;
			rowInfo[1] = row.getChildrenCount();
			int n = 0;
			// Without insertBlock, merged cells spanning at most one row are counted, plus
			// non-merged cells that end on their owner's end row.
			for (int i = 0; i < rowInfo[1]; i++) {
				app.table.model.TableCell cell = table.getCell(index, i);
				if (cell.isMerged() ? cell.getRange().getRowCount() <= 1
						: cell.getRange().getEndRow() == cell.getLeftCell().getRange().getEndRow()) {
					n++;
				}
			}
			rowInfo[3] = n;
		}
		rowInfo[2] = count;
		rebuildRow(doc, table, rowInfo, insertBlock);
	}

	/**
	 * 对首列的单元格在指定位置拆分列：位置在表格左侧时在最前面插入新列，否则在左侧范围内拆分。
	 */
	private static void splitFirstCellAtWidth(Document2 doc, Table table, app.table.model.TableCell cell, float splitX, DocumentEvent p, DocumentEvent e) {
		int startRow = cell.getRange().getStartRow();
		int startColumn = cell.getRange().getStartColumn();
		int sheetId = table.getSheetID();
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetId);
		// newWidth is the part of splitX that lies beyond the columns before startColumn. Only
		// when it exceeds 1 is a new column 0 inserted.
		float rangeWidth = table.getRangeWidth(0, startColumn);
		float newWidth;
		if (startColumn != 0) {
			newWidth = splitX - rangeWidth;
		} else {
			newWidth = splitX;
		}
		CellFormat format = cell.getFormat();
		boolean italic = format.isItalic();
		int align = format.getAlign();
		boolean bold = format.isBold();
		if (newWidth > 1.0F) {
			ChartStyle bgColor = format.getBackColor();
			DCellAttr dCellAttr = TableUtils.copyCellAttr(sheet, startRow, startColumn);
			BasicRange range = cell.getRange();
			int r0 = range.getStartRow();
			int r1 = range.getEndRow();
			// The length is r1 - r0, which is zero for a single-row cell.
			app.table.model.TableCell[] bottomCells = new app.table.model.TableCell[r1 - r0];
			if (r1 > r0) {
				for (int r = r0 + 1; r <= r1; r++) {
					bottomCells[r - r0 - 1] = table.getCellForGrid(r, startColumn);
				}
			}
			shiftColumnCells(doc, table, -1, 1, p, e);
			UndoEdit2 undoRange = insertColumn(doc, sheetId, 0);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(undoRange);
			}
			table.setColumnWidthForGrid(0, newWidth);
			// A surrounded table with horAlignType -1 moves left by newWidth. Otherwise the left
			// indent shrinks, for example 40 - 15 = 25. A negative indent is clamped to 0 when the
			// table has a parent. With content type 14, a non-negative indent is left unchanged.
			if (table.isSurrounded()) {
				if (table.getHorAlignType() == -1) {
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new TableAttrUndo(table, Float.valueOf(table.getX()), 16295));
					}
					table.setX(table.getX() - newWidth);
				}
			} else {
				TableAttr tableAttr = table.getTableAttr();
				float indent = tableAttr.getLeftIndent() - newWidth;
				if (indent < 0.0F && table.getParent() != null) {
					tableAttr.setLeftIndent(0.0F);
				} else if (doc.getContentType() != 14) {
					tableAttr.setLeftIndent(indent);
				}
			}
			BasicRange oldRange = cell.getRange();
			// The cell and its lower rows now start at the inserted column 0 and keep their
			// shifted end columns.
			BasicRange newRange = new BasicRange(r0, 0, r1, oldRange.getEndColumn());
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell.getIndex(), oldRange.clone(), 1));
			}
			cell.setRange(newRange);
			p.setTableRange(deleteCellUndoable(table, cell, e));
			recordRangeUndo(doc, sheetId, newRange);
			CellFormat cellAttr = cell.getFormat();
			cellAttr.setSpacing(cell.getWidth());
			setCellAttr(doc, sheetId, newRange.r0(), newRange.c0(), dCellAttr);
			cellAttr.setLeftColor(bgColor);
			cellAttr.setItalic(italic);
			cellAttr.setAlign(align);
			cellAttr.setBold(bold);
			if (r1 > r0) {
				for (int r = r0 + 1; r <= r1; r++) {
					app.table.model.TableCell bottomCell = bottomCells[r - r0 - 1];
					BasicRange prange = bottomCell.getRange();
					BasicRange range2 = new BasicRange(r, 0, r, prange.getEndColumn());
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, bottomCell.getParent().getIndex(), bottomCell.getIndex(), prange.clone(), 1));
					}
					bottomCell.setRange(range2);
					bottomCell.getFormat().setLeftColor(bgColor);
					p.setTableRange(deleteCellUndoable(table, bottomCell, e));
				}
			}
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndCol(), table.getEndCol() + 1, 2));
			}
			table.setEndCol(table.getEndCol() + 1);
			removeEmptyColumns(doc, table, p, e, true);
		} else {
			// The split point lies inside the columns to the left of the cell, so the split is
			// done within leftRange instead.
			float leftWidth = rangeWidth - splitX;
			BasicRange range = cell.getRange();
			int r0 = range.getStartRow();
			int r1 = range.getEndRow();
			int orows = range.getRowCount();
			int c1 = range.getEndColumn();
			ChartStyle bgColor = cell.getFormat().getBackColor();
			DCellAttr dCellAttr = TableUtils.copyCellAttr(doc, sheetId, r0, range.getStartColumn());
			app.table.model.TableCell[] bottomCells = null;
			ChartStyle[] bgColors;
			if (orows > 1) {
				int n = orows - 1;
				bottomCells = new app.table.model.TableCell[n];
				bgColors = new ChartStyle[n];
				for (int i = 0; i < n; i++) {
					bottomCells[i] = table.getCellForGrid(r0 + 1 + i, c1);
					bgColors[i] = bottomCells[i].getFormat().getBackColor();
				}
			} else {
				bgColors = null;
			}
			// 单元格左侧的列范围
			BasicRange leftRange = new BasicRange(range.getStartRow(), 0, range.getEndRow(), startColumn - 1);
			int runp = leftRange.getStartColumn();
			int runpX1 = findColumnAtX(table, leftRange, leftWidth);
			float width = 0.0F;
			for (int i = runp; i < runpX1; i++) {
				width += table.getColumnWidthForGrid(i);
			}
			if (isFloatDifferentBy2(width, leftWidth)) {
				int rowCount = table.getRowCount();
				float runpX1ColWidth = getSheetColumnWidth(doc, sheetId, runpX1);
				float runpW = leftWidth - width;
				float runpW1 = runpX1ColWidth - runpW;
				shiftColumnCells(doc, table, runpX1, 1, p, e);
				int newPos = runpX1 + 1;
				UndoEdit2 undoRange = insertColumn(doc, sheetId, newPos);
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(undoRange);
				}
				table.setColumnWidthForGrid(runpX1, runpW);
				table.setColumnWidthForGrid(newPos, runpW1);
				for (int x = 0; x < rowCount; x++) {
					if (x >= r0 && x <= r1) {
						if (x == r0) {
							BasicRange newRange = new BasicRange(r0, newPos, r1, c1 + 1);
							BasicRange oldRange = cell.getRange();
							if (doc.getUndoFlag()) {
								doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell.getIndex(), oldRange.clone(), 1));
							}
							cell.setRange(newRange);
							p.setTableRange(deleteCellUndoable(table, cell, e));
							recordRangeUndo(doc, sheetId, newRange);
							setCellAttr(doc, sheetId, newRange.getStartRow(), newRange.getStartColumn(), dCellAttr);
							CellFormat cellAttr = cell.getFormat();
							cellAttr.setLeftColor(bgColor);
							cellAttr.setSpacing(cell.getWidth());
							cellAttr.setItalic(italic);
							cellAttr.setAlign(align);
							cellAttr.setBold(bold);
						} else {
							BasicRange rangeU = new BasicRange(x, newPos, x, c1 + 1);
							int idx = x - r0 - 1;
							app.table.model.TableCell bottomCell = bottomCells[idx];
							BasicRange prangeU = bottomCell.getRange();
							if (doc.getUndoFlag()) {
								doc.fireUndoableEditUpdate(new ElementEdit(table, bottomCell.getParent().getIndex(), bottomCell.getIndex(), prangeU.clone(), 1));
							}
							bottomCell.setRange(rangeU);
							p.setTableRange(deleteCellUndoable(table, bottomCell, e));
							bottomCell.getFormat().setLeftColor(bgColors[idx]);
						}
					} else {
						app.table.model.TableCell cellx1 = table.getCellForGrid(x, runpX1);
						BasicRange rangex1;
						if (cellx1 == null) {
							if (x != r0) {
								continue;
							}
							rangex1 = leftRange;
						} else {
							rangex1 = cellx1.getRange();
						}
						BasicRange result = new BasicRange(rangex1.getStartRow(), rangex1.getStartColumn(), rangex1.getEndRow(), rangex1.getEndColumn() + 1);
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ElementEdit(table, cellx1.getParent().getIndex(), cellx1.getIndex(), rangex1.clone(), 1));
						}
						cellx1.setRange(result);
						recordRangeUndo(doc, sheetId, result);
					}
				}
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndCol(), table.getEndCol() + 1, 2));
				}
				table.setEndCol(table.getEndCol() + 1);
				removeEmptyColumns(doc, table, p, e, true);
				TableUtils.recalcRowOffsets(table);
			} else {
				// No new column is needed; merged ranges are split at the existing boundary
				// runpX1.
				shiftMergedRanges(doc, table, (TableCell) cell, leftRange, runpX1, p, e);
			}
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
     * Sets the width of grid column col of the table sheet sheetId, as setRowHeight does a row's
     * height: the old width goes to an undo edit (op 100001) when undo is on and it changes.
     */
    public static void setColumnWidth(Document2 doc, int sheetId, int col, float width) {
        if (doc.getUndoFlag()) {
            float orgWidth = getSheetColumnWidth(doc, sheetId, col);
            if (orgWidth != width) {
                doc.fireUndoableEditUpdate(new TableAttrUndo(doc, sheetId, col, orgWidth, 100001));
            }
        }
        // in the unit getSheetColumnWidth reads (TableAttrUndo puts a read width back through this)
        setColumnWidthAttr(TableUtils.getSheetByID(doc, sheetId), col, width / Units.scale);
    }

	/**
	 * 遍历app.table.model.TableRow，拆分当前TableRow上的所有公式。
	 *
	 * @param doc
	 * @param table
	 * @param row
	 * @param p
	 * @param e
	 */
	private static void applyToRowCells(Document2 doc, Table table, int row, DocumentEvent p, DocumentEvent e) {
		app.table.model.TableRow rowItem = table.getRow(row);
		int n = rowItem.getChildrenCount();
		for (int i = 0; i < n; i++) {
			app.table.model.TableCell cell = rowItem.getCell(i);
			if (cell.isFormula()) {
				splitCellAtRow(doc, table, cell, row, p, e);
			}
		}

		// Empty columns are removed once, after every formula cell in the row has been split.
		removeEmptyColumns(doc, table, p, e, true);
	}

    /**
     * 删除行并记录 UndoEdit2
     * 1. 处理公式引用修改
     * 2. 删除单元格内容并记录 undo
     * 3. 删除行数据
     * @param doc 文档对象
     * @param sheetId 工作表ID
     * @param startRow 起始行号
     * @param rowCount 行数
     * @return CompoundEdit UndoEdit2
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
        DoorsSheet sheet = m.getSheet();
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
                collectComposeElements(model, doc, result);
            } else {
                // 否则作为普通段落，把段落本身和它的所有子元素加入结果
                result.add(paragraphElement);
                int childCount = ElementUtil.getColumnCount(sheet, i);
                for (int j = 0; j < childCount; j++) {
                    // Column 0 holds the paragraph itself, so its children are at columns 1 to
                    // childCount. Null children are skipped.
                    Element2 child = ElementUtil.getElement(sheet, i, j + 1);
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
                doc.fireUndoableEditUpdate(new TableOpUndo(table, undo, 9, 0));

                if (listHandler != null) {
                    // listUndo starts empty and is filled only in step 10.
                    listUndo = new ArrayList<>();
                    doc.fireUndoableEditUpdate(new ListDataEdit(listHandler, listUndo, false));
                }
            }

            // 4. 获取行中所有单元格的背景色
            app.table.model.TableRow sourceRow = table.getRow(position[0]);
            int colCount = sourceRow.getChildrenCount();
            // Background colours are taken from each cell's left cell before any cells change.
            ChartStyle[] backColors = new ChartStyle[colCount];
            for (int i = 0; i < colCount; i++) {
                app.table.model.TableCell sourceCell = sourceRow.getCell(i);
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
                doc.fireUndoableEditUpdate(new TableOpUndo(table, context, 9, 1));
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
    private static void resizeCellColumn(Document2 doc, Table table, app.table.model.TableCell cell, float x,
                                          DocumentEvent undo1, DocumentEvent undo2, float tableWidth) {
        // 处理第一列的特殊情况
        if (cell.getIndex() == 0) {
            // The first cell of a row is handled by resizeCellColumns.
            resizeCellColumns(doc, table, cell, x, undo1, undo2, tableWidth);
        } else {
            boolean isSelected = cell.isSelected();
            app.table.model.TableCell rightCellBase = cell.getRightCell();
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
            DCellAttr originAttr = TableUtils.copyCellAttr(doc, sheetID, beforeRow, left);

            CellFormat leftCellAttr = cell.getFormat();

            boolean bold = leftCellAttr.isItalic();
            int align = leftCellAttr.getBorderStyle();
            boolean underLine = leftCellAttr.isUnderline();

            /*
             * 取到原单元格的内容
             * 在后面插入单元格的属性和文本使用
             */
            SheetFormula sheetFormula = getEmbeddedCellValue(worksheet, beforeRow, left);

            app.table.model.TableCell[] others = null;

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
                others = new app.table.model.TableCell[cellCount - 1];
                others_back = new ChartStyle[cellCount - 1];
                others_rightBack = new ChartStyle[cellCount - 1];
                for (int i = 0; i < others.length; i++) {
                    others[i] = table.getCellForGrid(beforeRow + i + 1, endGridCol);
                    others_back[i] = others[i].getFormat().getBackColor();
                    app.table.model.TableCell rightCell = others[i].getRightCell();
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
                float absValue = getSheetColumnWidth(doc, sheetID, right);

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
                        app.table.model.TableCell elem = table.getCellForGrid(row, right);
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
                        app.table.model.TableCell elem = table.getCellForGrid(row, right);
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
                        setCellObjectIndex(doc, sheetID, (TableCell) cell, index, cellValue);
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
                        app.table.model.TableCell elem = others[index4];
                        app.table.model.TableCell elem2 = elem.getRightCell();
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
                    doc.fireUndoableEditUpdate(new TableEndUndo(table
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
                splitCellAtColumn(doc, table, (TableCell) cell, right, undo1, undo2);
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
            doc.fireUndoableEditUpdate(new TableAttrUndo(doc, sheet.getID(), rows, Float.valueOf(oRowHeight), 100001));
        }

        // 修改行高
        resetRangeAttrs(sheet, rows, 16263, (int) (TableUtils.truncateToPrecision(rowHeight) * 1000.0F));
        sheet.setProtectMustSave(false);
    }

    /**
     * 在指定行把单元格左侧的合并单元格拆成上下两半，
     * 并在下半部分插入新的单元格内容
     */
    private static void splitCellAtRow(Document2 doc, Table table, app.table.model.TableCell cell, int row, DocumentEvent undo1, DocumentEvent undo2) {
        app.table.model.TableCell beforeCell = cell.getLeftCell();

        BasicRange range = beforeCell.getRange();
        int beforeRow1 = range.getStartRow();
        int afterRow1 = range.getEndRow();
        int left = range.getStartColumn();
        int right = range.getEndColumn();


        // The attributes are copied before the split, so both halves start from the original
        // cell's attributes.
        DCellAttr originAttr = TableUtils.copyCellAttr(doc, table.getSheetID(), beforeRow1, left);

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
            originAttr = TableUtils.copyCellAttr(doc, table.getSheetID(), beforeRow1, left);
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
            doc.fireUndoableEditUpdate(new TableStructureUndo(table));
        // The structure edit was fired before this check, so it is recorded even when the whole
        // table is removed instead.
        if (coversWholeTable(table, range)) {
            deleteTableAt(table.getStartOffset(), doc);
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

        clearCellContents(doc, table, range);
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
                doc.fireUndoableEditUpdate(new TableOpUndo(table, undo, 9, 0));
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
                doc.fireUndoableEditUpdate(new TableOpUndo(table, context, 9, 1));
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
        collectComposeElements(m, doc, result);
        return result;
    }

    /**
     * 重建指定偏移处的行 (公开包装)
     * 查找包含偏移的表格，找不到时不做任何操作
     */
    public static void rebuildRowAtOffsets(Document2 doc, long[] range, boolean b) {
        Table table = TableUtils.getCommonTable(doc, range);
        // When no table contains the offsets, nothing is changed.
        if (table == null) return;
        // b is used both to compute the row span and as the addAfter flag. The row is read from
        // position[0].
        int[] co = computeRowSpan(table, doc, range, b, false);
        rebuildRow(doc, table, co, b);
    }

	/**
	 * Resizes one cell horizontally by -delta. A selected cell is first stretched to the table's
	 * last column. An unselected cell whose shrink reaches its padding is only shrunk down to its
	 * padding floor. Otherwise the column at the new edge is split, or the cell's value moves to
	 * that column.
	 */
	private static void resizeCellColumns(Document2 doc, Table table,
			app.table.model.TableCell cell, float delta, DocumentEvent event,
			DocumentEvent undoEvent, float leftMargin) {
		boolean isCanXiao = cell.isSelected();
		BasicRange range = cell.getRange();
		int c2 = range.getEndColumn();
		int col0 = range.getStartColumn();
		ChartStyle selectedBack = cell.getFormat().getBackColor();
		int sheetID = table.getSheetID();
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
		Object opValue = cell.getCellValue();
		int extAttrIndex = TableUtils.getSheetByID(doc, sheetID).getExtAttrIndex(range.r0(), range.c0(), 32708);
		
		if (isCanXiao) {
			float width = 0;
			for (int i = 0; i < col0; i++) {
				float w = table.getColumnWidthForGrid(i);
				width += w;
			}
			// The columns before col0 plus -delta may exceed the table width. In that case the
			// last column grows by the excess, e.g. 200 + 50 against a width of 240 adds 10.
			float newWidth = width - delta;
			if (newWidth > table.getWidth()) {
				int endCol = table.getEndCol();
				if (col0 == endCol) {
					table.setColumnWidthForGrid(c2, table.getColumnWidthForGrid(c2) - delta);
				} else {
					float cw = newWidth - table.getWidth() + table.getColumnWidthForGrid(endCol);
					table.setColumnWidthForGrid(endCol, cw);
					BasicRange r = new BasicRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), table.getEndCol());
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell
								.getIndex(), range.clone(), 1));
					}
					cell.setRange(r);
					range = r;
				}
			} else {
				BasicRange r = new BasicRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), table
						.getEndCol());
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell
							.getIndex(), range.clone(), 1));
				}
				cell.setRange(r);
				range = r;
			}
		}

		float w = -delta;
		float sw = cell.getPadding();
		// Example: padding 10, delta -12 gives w = 12 > 10. If padding plus indent is 0, n becomes
		// 2 and the cell shrinks by 8.
		if (!isCanXiao && (w > sw || Math.abs(w - sw) < 0.5f)) {
			CellFormat cf = cell.getFormat();
			float n = cf.getPadding() + cf.getIndent();
			n = Math.max(2, n);
			if (sw > n)
				resizeCellColumn(doc, table, cell, -(sw - n), event, undoEvent, leftMargin);
			return;
		}
		int cellRowCount = range.getRowCount();
		int col1 = range.getStartColumn();
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		DCellAttr cellAttr = TableUtils.copyCellAttr(doc, sheetID, startRow, col1);
		CellFormat cellFormat = cell.getFormat();
		boolean isItalic = cellFormat.isItalic();
		int align = cellFormat.getBorderStyle();
		boolean isBold = cellFormat.isUnderline();
		SheetFormula formula = getEmbeddedCellValue(sheet, startRow, col1);
		ChartStyle colors[] = null;
		ChartStyle colors_1[] = null;
		app.table.model.TableCell cells[] = null;
		if (cellRowCount > 1) {
			// Cells of the later rows are captured before any range changes, because grid lookups
			// after the split would return shifted cells.
			int rowCount = cellRowCount - 1;
			cells = new app.table.model.TableCell[rowCount];
			colors_1 = new ChartStyle[rowCount];
			colors = new ChartStyle[rowCount];
			for (int i = 0; i < rowCount; i++) {
				cells[i] = table.getCellForGrid(startRow + 1 + i, c2);
				colors[i] = cells[i].getFormat().getBackColor();
				app.table.model.TableCell c = cells[i].getRightCell();
				if (c != null)
					colors_1[i] = c.getFormat().getBackColor();
			}
		}
		// If the columns from the cell's start up to col do not add up to w, col is split in two
		// so that the new edge falls on a column boundary.
		int col = findColumnAtX(table, range, w);
		float newWidth = 0;
		while (col1 < col)
			newWidth += table.getColumnWidthForGrid(col1++);

		if (isFloatDifferentBy2(newWidth, w)) {
			int rows = table.getRowCount();
			float width = getSheetColumnWidth(doc, sheetID, col);
			float w1 = w - newWidth;
			// Example: col is 40 wide and w1 is 15, so the split leaves columns of 15 and 25.
			float w2 = width - w1;
			// Cells are shifted right before the sheet column is inserted, so that newCol is free
			// when insertColumn runs.
			shiftColumnCells(doc, table, col, 1, event, undoEvent);
			int newCol = col + 1;
			UndoEdit2 undo = insertColumn(doc, sheetID, newCol);
			if (doc.getUndoFlag())
				doc.fireUndoableEditUpdate(undo);
			table.setColumnWidthForGrid(col, w1);
			table.setColumnWidthForGrid(newCol, w2);
			// Rows outside the cell keep spanning the split column by widening one column.
			// Selected cells in those rows are left alone.
			for (int k = 0; k < rows; k++) {
				if (k < startRow || k > endRow) {
					app.table.model.TableCell tempCell = table.getCellForGrid(k, col);
					if (tempCell == null || tempCell.isSelected())
						continue;
					BasicRange r = tempCell.getRange();
					BasicRange newRange = new BasicRange(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r
							.getEndColumn() + 1);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, tempCell.getParent()
								.getIndex(), tempCell.getIndex(), r.clone(), 1));
					}
					tempCell.setRange(newRange);
					recordRangeUndo(doc, sheetID, newRange);
				} else if (k == startRow) {
					BasicRange editCellRange = cell.getRange();
					BasicRange r = new BasicRange(editCellRange.getStartRow(), newCol, editCellRange.getEndRow(),
							editCellRange.getEndColumn() + 1);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell
								.getIndex(), editCellRange.clone(), 1));
					}
					cell.setCellValue(null);
					cell.setRange(r);
					event.setTableRange(deleteCellUndoable(table, cell, undoEvent));
					recordRangeUndo(doc, sheetID, r);
					setCellAttr(doc, sheetID, r.getStartRow(), r.getStartColumn(), cellAttr);
					CellFormat cf2 = cell.getFormat();
					cf2.setItalic(isItalic);
					cf2.setAlign(align);
					cf2.setBold(isBold);
					cf2.setLeftColor(selectedBack);
					cf2.setSpacing(cell.getWidth());
					setCellObjectIndex(doc, sheetID, (TableCell) cell, extAttrIndex, opValue);
					setCellValueWithUndo(doc, sheet, r.r0(), r.c0(), formula);
				} else {
					// cells[idx] holds the cell for row startRow + 1 + idx, as captured before the
					// loop.
					int idx = k - startRow - 1;
					app.table.model.TableCell cc = cells[idx];
					app.table.model.TableCell cc2 = cc.getRightCell();
					BasicRange r = cc.getRange();
					BasicRange newRange = new BasicRange(k, newCol, k, r.getEndColumn() + 1);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, cc.getParent().getIndex(), cc
								.getIndex(), r.clone(), 1));
					}
					cc.setRange(newRange);
					cc.getFormat().setLeftColor(colors[idx]);
					event.setTableRange(deleteCellUndoable(table, cc, undoEvent));
					if (cc2 != null) {
						BasicRange range2 = cc2.getRange();
						BasicRange newRange2 = new BasicRange(range2.getStartRow(), range2.getStartColumn(), range2
								.getEndRow(), newRange.getStartColumn() - 1);
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ElementEdit(table, cc2.getParent()
									.getIndex(), cc2.getIndex(), range2.clone(), 1));
						}
						cc2.setRange(newRange2);
						event.setTableRange(deleteCellUndoable(table, cc2, undoEvent));
						recordRangeUndo(doc, sheetID, newRange2);
						CellFormat cf = cc2.getFormat();
						cf.setLeftColor(colors_1[idx]);
					}
				}
			}
			// The end-column undo is recorded before setEndCol so that it holds both the old and
			// the new value.
			if (doc.getUndoFlag())
				doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndCol(), table.getEndCol() + 1, 2));
			table.setEndCol(table.getEndCol() + 1);
			if (isCanXiao) {
				TableAttr ta = table.getTableAttr();
				if(ta.isResizable()) {
					// For a resizable table the right pad is a percentage of leftMargin, e.g.
					// width 300 over 600 gives 50.
					float pa = table.getWidth() * 100 / leftMargin;
					ta.setRightPad(pa);
				}else {
					ta.setRightPad(table.getWidth());
				}
				BasicRange r = cell.getRange();
				BasicRange newRange = new BasicRange(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getStartColumn());
				cell.setRange(newRange);
			}
		}else {
			BasicRange oldRange = cell.getRange();
			int ow = oldRange.getColumnCount(), startCol = oldRange.getStartColumn(), endCol = oldRange
					.getEndColumn();
			if (isCanXiao) {
				BasicRange range2 = new BasicRange(oldRange.getStartRow(), startCol, oldRange.getEndRow(), table
						.getEndCol());
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell
							.getIndex(), oldRange.clone(), 1));
				}
				cell.setRange(range2);
				if (col <= startCol)
					return;
			} else {
				if (ow <= 1)
					return;
				if ((col <= startCol) || (col > endCol))
					return;
			}
			moveCellValueToColumn(doc, table, (TableCell) cell, col, event, undoEvent);
		}
	}
	
	protected static void setColumnWidthAttr(Worksheet sheet, int col, float width) {
		sheet.setProtectMustSave(true);
		// The width is stored as an int scaled by 1000, e.g. 12.5 becomes 12500.
		int value = (int) (TableUtils.truncateToPrecision(width) * 1000);
		refreshCellRange(sheet, col, 16263, value, 2);
		sheet.setProtectMustSave(false);
	}
	

	/**
	 * For each span, formula cells after index ranges[i][4] in the first row are split at that
	 * row. The same is done for cells after the cell at column ranges[i][6] in the row just below
	 * the span. Rows at the table's start or end are skipped.
	 */
	private static void refreshSpanBorders(Document2 doc, Table table,
			int ranges[][], DocumentEvent event, DocumentEvent undoEvent) {
		int length = ranges.length;
		int startRow = table.getStartRow();
		int endRow = table.getEndRow();
		for (int i = 0; i < length; i++) {
			int row1 = ranges[i][0];
			int row2 = ranges[i][1];
			int sc = ranges[i][4];
			app.table.model.TableCell cc;
			app.table.model.TableRow r;
			if (row1 != startRow) {
				r = table.getRow(row1);
				int count = r.getChildrenCount();
				for (int j = sc + 1; j < count; j++) {
					cc = r.getCell(j);
					if (cc.isFormula()) {
						splitCellAtRow(doc, table, cc, row1, event, undoEvent);
					}
				}
			}
			if (row2 != endRow) {
				r = table.getRow(row2 + 1);
				int count = r.getChildrenCount();
				TableElement n = r.getCellAt(ranges[i][6]);
				if (n != null) {
					sc = n.getIndex();
					for (int j = sc + 1; j < count; j++) {
						cc = r.getCell(j);
						if (cc.isFormula())
							splitCellAtRow(doc, table, cc, row2 + 1, event, undoEvent);
					}
				}else {
					if (ranges[i][6] < r.getCell(0).getRange().getStartColumn()) {
						for (int j = 0; j < count; j++) {
							cc = r.getCell(j);
							if (cc.isFormula())
								splitCellAtRow(doc, table, cc, row2 + 1, event, undoEvent);
						}
					}
				}
				
			}
		}
	}
	
	/**
	 * No-op when n <= 0 or start is past the last row. Every cell from row start on moves up n
	 * rows, and its old range is recorded first.
	 */
	private static void shiftRangesUp(Document2 doc, Table table, int start, int n) {
		int rowCount = table.getRowCount();
		if (n <= 0 || start >= rowCount)
			return;
		for (int i = start; i < rowCount; i++) {
			app.table.model.TableRow row = table.getRow(i);
			int count = row.getChildrenCount();
			for (int j = 0; j < count; j++) {
				app.table.model.TableCell c = row.getCell(j);
				BasicRange range = c.getRange();
				BasicRange newRange = new BasicRange(range.getStartRow() - n, range.getStartColumn(), range
						.getEndRow() - n, range.getEndColumn());
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new ElementEdit(table, c.getParent().getIndex(), c.getIndex(), c
							.getRange().clone(), 1));
				}
				c.setRange(newRange);
			}
		}
	}
	
	/**
	 * Only ComposeElement cells inside the model's inclusive row and column bounds contribute
	 * paragraphs.
	 */
	private static void collectComposeElements(FTModel model, Document2 doc, ArrayList<Element2> list) {
		int startRow = model.getStartRow();
		int endRow = model.getEndRow();
		int startCol = model.getStartCol();
		int endCol = model.getEndCol();
		Worksheet sheet = TableUtils.getSheetByID(doc, model.getSheetID());
		for (int i = startRow; i <= endRow; i++) {
			for (int j = startCol; j <= endCol; j++) {
				Object obj = TableUtils.getCellElement(sheet, i, j);
				if (obj instanceof ComposeElement) {
					collectComposeElements(doc, list, (ComposeElement) obj);
				}
			}
		}
	}
	
	/**
	 * No-op when the offsets do not fall in a table.
	 */
	public static void rebuildRowsForOffsets(Document2 doc, long offsets[], boolean containsComposeElements, boolean flag) {
		Table table = TableUtils.getCommonTable(doc, offsets);
		if (table == null)
			return;
		int range[];
		range = computeRowSpan(table, doc, offsets, containsComposeElements, flag);
		rebuildRow(doc, table, range, containsComposeElements);
	}
	

	/**
	 * Zero cells is a no-op and one cell goes to resizeCell. Positive delta changes row height,
	 * and negative delta changes column width.
	 */
	public static void resizeCellRange(Document2 doc,
			Table table, app.table.model.TableCell cells[], float delta, float leftMargin) {
		int len = cells.length;
		if (len == 0)
			return;
		else if (len == 1) {
			resizeCellRange(doc, table, (TableCell) cells[0], delta, leftMargin);
			return;
		}
		if (!canResizeCells(table, cells, delta))
			return;
		// The event spans from the first cell's start offset to the last cell's end offset, so the
		// cells are expected in document order.
		long startOffset = cells[0].getStartOffset();
		long endOffset = cells[len - 1].getEndOffset();
		Vector endRanges = new Vector<BasicRange>();
		app.table.model.TableCell cell;
		app.table.model.TableCell rrCell;
		BasicRange range, range2;
		// undoEvent stays null when undo is off.
		DocumentEvent event, undoEvent = null;
		try {
			doc.writeLock();
			long tss = endOffset - startOffset;
			event = createRangeEvent(doc, startOffset, tss, 4);
			if (doc.getUndoFlag()) {
				undoEvent = createRangeEvent(doc, startOffset, tss, 4);
				// The TableOpUndo edits with 0 here and 1 at the end bracket the whole operation.
				doc.fireUndoableEditUpdate(new TableOpUndo(table, undoEvent, 9, 0));
			}
			// Remember the merged ranges to the right of the cells so they can be merged again afterwards
			for(int i = len - 1; i >= 0; i--) {
				cell = cells[i];
				range = cell.getRange();
				rrCell = cell.getRightCell();
				if(rrCell != null) {
					range2 = rrCell.getRange();
					if(rrCell.isMerged() && range2.getRowCount() > range.getRowCount()) {
						cell = table.getCellForGrid(range.getEndRow() + 1, range2.getEndColumn());
						if(cell == null || !cell.isFormula())
							continue;
						// A merged right neighbour taller than the cell is handled through the
						// cell in the row just below it.
						range2 = (BasicRange) cell.getLeftCell().getRange().clone();
					}else {
						if(rrCell == null || !rrCell.isFormula())
							continue;
						range2 = (BasicRange) rrCell.getLeftCell().getRange().clone();
					}
					endRanges.add(range2);
				}
			}
			
			for(int i = len - 1; i >= 0; i--) {
				cell = cells[i];
				range = cell.getRange();
				rrCell = cell.getRightCell();
				if(rrCell != null) {
					range2 = rrCell.getRange();
					if(rrCell.isMerged() && range2.getRowCount() > range.getRowCount()) {
						int row = range.getEndRow() + 1;
						app.table.model.TableCell below = table.getCellForGrid(row, range2.getEndColumn());
						if(below != null && below.isFormula())
							splitCellAtRow(doc, table, below, row, event, undoEvent);
					} else if (rrCell != null && rrCell.isFormula()) {
						splitCellAtRow(doc, table, rrCell, rrCell.getParent().getIndex(), event, undoEvent);
					}
				}
				if (delta > 0)
					applyRowHeight(doc, table, (TableCell) cell, delta, event, undoEvent);
				else
					resizeCellColumn(doc, table, cell, delta, event, undoEvent, leftMargin);
			}
			
			// Empty columns are removed before heights, width and merges are recomputed, so those
			// see the final grid.
			removeEmptyColumns(doc, table, event, undoEvent, true);
			updateRowHeight(table, leftMargin);
			TableUtils.updateTableWidth(table, leftMargin);
			normalizeMergeRanges(doc, table);
			if (doc.getUndoFlag())
				doc.fireUndoableEditUpdate(new TableOpUndo(table, event, 9, 1));
			if (event.getAreaDirectors() != null)
				fireTableEvent(doc, table, event);
		} finally {
			doc.writeUnlock();
		}
		
		// Merge the remembered ranges again where they still form a uniform block
		int cnt = endRanges.size();
		// Re-merging runs after the write lock is released. Rows come from the remembered range,
		// and columns from the left cell's current range.
		if(cnt > 0) {
			for(int i = 0; i < cnt; i++) {
				range = (BasicRange) endRanges.get(i);
				cell = table.getCellForGrid(range.getStartRow(), range.getStartColumn());
				if(cell != null) {
					range2 =  cell.getLeftCell().getRange();
					int sr = range.getStartRow();
					int sc = range2.getStartColumn();
					int er = range.getEndRow();
					int ec = range2.getEndColumn();
					if(isUniformBlock(table, sr, sc, er, ec)) {
						mergeCellRangeShallow(doc, table, sr, sc, er, ec, false, true);
					}
				}
			}
		}
	}

	/**
	 * When undo is on, a clone of the default cell attributes is recorded before the row
	 * attributes are reset.
	 */
	public static void resetSheetAttributes(Document2 doc, int sheetId, int row) {
		if(doc.getUndoFlag()) {
			DCellAttr ca = (DCellAttr) createDefaultCellAttr(doc.getAuxSheet()).clone();
			doc.fireUndoableEditUpdate(new TableAttrUndo(doc, sheetId, row, ca, 100002));
		}
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetId);
		setRowHeightAttr(sheet, row, 16269, 0);
		setRowHeightAttr(sheet, row, 16261, 1);
		setRowHeightAttr(sheet, row, 16262, 0);
	}
	
	/**
	 * Returns the start offset of the row at offset. Returns -1 when the target index is the first
	 * row, or past the end row when inserting below.
	 */
	public static long insertRowAtOffset(Document2 doc, Table table, long offset,
			boolean containsComposeElements, boolean isBelow) {
		long ret;
		try {
			doc.writeLock();
			TableElement row = table.getRow(offset, doc);
			ret = row.getStartOffset();
			int index = row.getIndex();
			if (isBelow) {
				index++;
				// Returning here still releases the write lock through finally.
				if (index > table.getEndRow())
					return -1;
			}
			if (index == 0)
				return -1;
			row = table.getRow(index);
			long startOffset = row.getStartOffset();
			DocumentEvent event = createRangeEvent(doc, startOffset, row.getEndOffset() - row.getStartOffset(), 1);
			DocumentEvent undoEvent = null;
			if (doc.getUndoFlag()) {
				undoEvent = createRangeEvent(doc, row.getStartOffset(), row.getEndOffset() - row.getStartOffset(), 2);
				doc.fireUndoableEditUpdate(new TableOpUndo(table, undoEvent, 9, 0));
			}

			TableUtils.recalcRowOffsets(table);
			applyToRowCells(doc, table, index, event, undoEvent);
			if (doc.getUndoFlag())
				doc.fireUndoableEditUpdate(new TableOpUndo(table, event, 9, 1));

			fireTableEvent(doc, table, event);

			// The flag is set only while the row block is created and selected.
			PasteLinkFlags.setInitialized(true);
			TableElement endRow = TableUtils.findRootTable(table.getEndOffset(), doc);
			long offset1 = endRow != null ? endRow.getEndOffset() : table.getEndOffset();
			createRowsBlock(doc, offset1, table, index, table.getEndRow(), containsComposeElements);
			markRowsInRange(doc, table, table.getRow(index), table.getRow(table.getEndRow()));
			PasteLinkFlags.setInitialized(false);
		} finally {
			doc.writeUnlock();
		}
		return ret;
	}
	

	/**
	 * Returns the smallest padding among the right neighbours across the cell's rows. The cell
	 * must have a right neighbour, and rows with no cell at the start column are skipped.
	 */
	private static float minRowHeightOfCell(Table table, app.table.model.TableCell cell) {
		BasicRange range = cell.getRange();
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		app.table.model.TableCell c = cell.getRightCell();
		float height = c.getPadding();
		if (endRow > startRow) {
			int c0 = range.getStartColumn();
			for(int r = startRow + 1; r <= endRow; r++) {
				c = table.getCellForGrid(r, c0);
				if(c != null) {
					height = Math.min(c.getRightCell().getPadding(), height);
				}
			}
		}
		return height;
		
	}

	/**
	 * uSpan[0] is the anchor row and uSpan[2] the number of rows shifted. Example: anchor 3, count
	 * 2, not below: rows 6 through the end row move down by 2.
	 */
	private static void shiftCellRangesDown(Document2 doc, Table table, int[] uSpan, boolean isBelow) {
		int rowCount = table.getEndRow();
		int start = isBelow ? uSpan[0] : uSpan[0] + 1;
		start += uSpan[2];
		for (int i = start; i <= rowCount; i++) {
			app.table.model.TableRow row = table.getRow(i);
			int count = row.getChildrenCount();
			for (int j = 0; j < count; j++) {
				app.table.model.TableCell c = table.getCell(i, j);
				BasicRange range = c.getRange();
				BasicRange newRange = new BasicRange(range.getStartRow() + uSpan[2], range
						.getStartColumn(), range.getEndRow() + uSpan[2], range.getEndColumn());
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new ElementEdit(table, c.getParent().getIndex(), c.getIndex(), c
							.getRange().clone(), 1));
				}
				c.setRange(newRange);
			}
		}
	}
	

	/**
	 * flag selects moving the cells instead of resizing them.
	 */
	public static void resizeCellRangeMode(Document2 doc, Table table, app.table.model.TableCell[] cells, float delta, float leftMargin, boolean flag) {
		if (flag)
			moveCellsByOffset(doc, table, cells, delta, leftMargin);
		else
			resizeCellRange(doc, table, cells, delta, leftMargin);
	}

    /**
     * Write a formula's display text to a table cell by position.
     */
    public static void writeCellValue(final Table table, final int row, final int col,
                                      final SheetFormula cellValue, final AttributeSet2 attr) {
        // A formula cell at this grid position is replaced by its left cell before its range and
        // offsets are read.
        app.table.model.TableCell targetCell = table.getCellForGrid(row, col);
        if (targetCell.isFormula()) {
            targetCell = targetCell.getLeftCell();
        }
        final BasicRange originRange = targetCell.getRange();
        final Document2 document = table.getDocument();
        final Worksheet sheet = TableUtils.getSheetByID(document, table.getSheetID());
        final String displayStr;
        // A formula whose text is exactly =NOW() has its numeric value shown as a date in yyyy-M-d
        // h:mm. Every other formula uses the sheet's display text.
        if (FormulaText.tokensToText(cellValue.getTokenArray(), sheet, row, col).equals("=NOW()")) {
            displayStr = replaceControlChars(SolidLinkUtils.formatNumber(
                    ((Double) cellValue.getValue()).doubleValue(), "yyyy-M-d h:mm"));
        } else {
            displayStr = replaceControlChars(SheetUtils.toDisplayString(sheet.getBook(), cellValue, sheet.getAttribute(row, col, 1048576)));
        }
        try {
            document.writeLock();
            final long startOffset = targetCell.getStartOffset();
            final long endOffset = targetCell.getEndOffset();
            // The value is stored at the start row and column of the target cell's range, which
            // can differ from row and col when the cell spans several grid positions.
            TableRangeEditor.setCellValueWithUndo(document, sheet,
                    originRange.getStartRow(), originRange.getStartColumn(), cellValue);
            targetCell.getFormat().setBold(true);
            // Offsets are read inside the lock. The length stops one short of the end offset, so
            // the cell's last character survives. Example: offsets 10 and 15 replace the four
            // characters at 10 to 13.
            document.replace(startOffset, endOffset - startOffset - 1L, displayStr, attr);
        } finally {
            document.writeUnlock();
        }
    }

    /**
     * Brackets the row update with TableOpUndo records: type 0 with undoEvt before any change, and
     * type 1 with evt after. Both events span the start row only. When undo is off, undoEvt stays
     * null and is passed on as null. Insert updates the cells of startRow; otherwise endRow goes
     * to updateColumnCells.
     */
    private static void updateRowContent(final Document2 document, final Table table,
                                         final boolean isInsert, final int startRow, final int endRow) {
        try {
            document.writeLock();
            TableElement startRowElem = table.getRow(startRow);
            DocumentEvent evt = TableRangeEditor.createRangeEvent(document,
                    startRowElem.getStartOffset(),
                    startRowElem.getEndOffset() - startRowElem.getStartOffset(), 1);
            DocumentEvent undoEvt = null;
            if (document.getUndoFlag()) {
                undoEvt = TableRangeEditor.createRangeEvent(document,
                        startRowElem.getStartOffset(),
                        startRowElem.getEndOffset() - startRowElem.getStartOffset(), 2);
                document.fireUndoableEditUpdate(new TableOpUndo(table, undoEvt, 9, 0));
            }
            // Row offsets are recalculated before the per-cell updates.
            TableUtils.recalcRowOffsets(table);
            if (isInsert) {
                TableRangeEditor.applyToRowCells(document, table, startRow, evt, undoEvt);
            } else {
                TableRangeEditor.updateColumnCells(document, table, endRow, evt, undoEvt);
            }
            if (document.getUndoFlag()) {
                document.fireUndoableEditUpdate(new TableOpUndo(table, evt, 9, 1));
            }
            TableRangeEditor.fireTableEvent(document, table, evt);
        } finally {
            document.writeUnlock();
        }
    }

    /**
     * Stores the mode in the table attributes. Mode 1 stores each cell's spacing as a percentage
     * of the table width, mode 0 clears spacing, and any other mode stores absolute spacing. In
     * mode 1 and the other modes, the table padding is subtracted from the cell padding first.
     */
    public static void applyWidthModeWithFit(final Table table, final int width,
                                             final boolean limitToPage) {
        if (table != null) {
            table.getTableAttr().setDirectionFlag((byte) width);
            final float availableWidth = table.getWidth();
            final int rowCount = table.getChildrenCount();
            final TableAttr attr = table.getTableAttr();
            final float padding = attr.getPadding();
            if (width == 1) {
                attr.setSticky(true);
                for (int r = 0; r < rowCount; r++) {
                    final app.table.model.TableRow row = table.getRow(r);
                    final int colCount = row.getChildrenCount();
                    for (int c = 0; c < colCount; c++) {
                        final app.table.model.TableCell cell = row.getCell(c);
                        // Spacing is a percentage of the table width. Example: cell padding 12,
                        // table padding 2 and width 200 give (12 - 2) * 100 / 200 = 5. A width of
                        // zero gives Infinity or NaN rather than an exception.
                        cell.getFormat().setSpacing((cell.getPadding() - padding) * 100.0f / availableWidth);
                    }
                }
                attr.setPrintable(true);
                attr.setRightPad(100.0f);
                // With a nonzero left pad, the minimum width is reset and the alignment is
                // reapplied from the current mode.
                if (attr.getLeftPad() != 0.0f) {
                    final int alignment = attr.getMode();
                    attr.setMinWidth(0.0f);
                    attr.setAlignment(alignment);
                }
            } else if (width == 0) {
                attr.setRightPad(0.0f);
                attr.setSticky(false);
                for (int r = 0; r < rowCount; r++) {
                    final app.table.model.TableRow row = table.getRow(r);
                    final int colCount = row.getChildrenCount();
                    for (int c = 0; c < colCount; c++) {
                        row.getCell(c).getFormat().setSpacing(0.0f);
                    }
                }
                attr.setPrintable(false);
            } else {
                attr.setSticky(false);
                for (int r = 0; r < rowCount; r++) {
                    final app.table.model.TableRow row = table.getRow(r);
                    final int colCount = row.getChildrenCount();
                    for (int c = 0; c < colCount; c++) {
                        final app.table.model.TableCell cell = row.getCell(c);
                        cell.getFormat().setSpacing(cell.getPadding() - padding);
                    }
                }
                attr.setPrintable(false);
                attr.setRightPad(0.0f);
            }
            if (limitToPage) {
                // Splitting is allowed only for modes 0, 1, 3 and 4, and is left untouched unless
                // limitToPage is set.
                attr.setAllowSplit(width == 1 || width == 0 || width == 3 || width == 4);
            }
        }
    }

    /**
     * Each rowBounds entry is {row, first cell index, last cell index}, using indexes within the
     * row rather than grid columns, and row 0 is the reference row. Returns entries of the same
     * shape for the rows that fit under the start-to-end column span, or null when a row cannot be
     * cut cleanly or every cell in the span is empty.
     */
    private static int[][] computeSpanBounds(final Table table, final int[][] rowBounds,
                                             final app.table.model.TableCell startCell, final app.table.model.TableCell endCell) {
        final BasicRange startRange = startCell.getRange();
        final BasicRange endRange = endCell.getRange();
        int startCol = startRange.getStartColumn();
        int endCol = endRange.getEndColumn();
        final int count = rowBounds.length;
        // When the end cell is selected, the right edge moves to the end of the first later row
        // whose grid cell at endCol is unselected and lies before that row's last bound. A
        // selected end cell in that row is replaced by its right neighbour.
        if (endCell.isSelected()) {
            for (int i = 1; i < count; i++) {
                final app.table.model.TableCell gridCell = table.getCellForGrid(rowBounds[i][0], endCol);
                if (gridCell != null && !gridCell.isSelected() && gridCell.getIndex() < rowBounds[i][2]) {
                    app.table.model.TableCell gridEnd = table.getCell(rowBounds[i][0], rowBounds[i][2]);
                    if (gridEnd.isSelected()) {
                        gridEnd = gridEnd.getRightCell();
                    }
                    endCol = gridEnd.getRange().getEndColumn();
                    break;
                }
            }
        }
        final int[][] result = new int[count][3];
        result[0][0] = rowBounds[0][0];
        result[0][1] = startCell.getIndex();
        result[0][2] = endCell.getIndex();
        int validCount = 1;
        for (int i = 1; i < count; i++) {
            final app.table.model.TableCell leftEdge = table.getCellForGrid(rowBounds[i][0], startCol);
            final app.table.model.TableCell rightEdge = table.getCellForGrid(rowBounds[i][0], endCol);
            // A row with no unselected cell at the left edge contributes only its last cell, as
            // both bounds.
            if (leftEdge == null || leftEdge.isSelected()) {
                result[i][0] = rowBounds[i][0];
                final app.table.model.TableRow row = table.getRow(rowBounds[i][0]);
                final int last = row.getCell(row.getChildrenCount() - 1).getIndex();
                result[i][1] = last;
                result[i][2] = last;
            } else {
                final int leftIdx = leftEdge.getIndex();
                // With the right edge missing or selected, the span runs from the left edge to the
                // row's last cell.
                if (rightEdge == null || rightEdge.isSelected()) {
                    result[i][0] = rowBounds[i][0];
                    final app.table.model.TableRow row = table.getRow(rowBounds[i][0]);
                    final int rightIdx = row.getCell(row.getChildrenCount() - 1).getIndex();
                    result[i][1] = leftIdx;
                    result[i][2] = rightIdx;
                } else {
                    final int rightIdx = rightEdge.getIndex();
                    // The span reaches past this row's own bounds. The result is null if a cell in
                    // any earlier row straddles the column next to that boundary, or if the
                    // boundary cell is a formula cell. Otherwise collection stops here and this
                    // row is left out.
                    if (rightIdx > rowBounds[i][2] || leftIdx < rowBounds[i][1]) {
                        if (rightIdx > rowBounds[i][2]) {
                            for (int j = 0; j < i; j++) {
                                final int adjCol = table.getCell(rowBounds[i][0], rowBounds[i][2]).getRange().getEndColumn() + 1;
                                final TableElement adjCell = table.getCellForGrid(rowBounds[j][0], adjCol);
                                if (adjCell != null && adjCell.getRange().getStartColumn() != adjCol) {
                                    return null;
                                }
                            }
                            if (table.getCell(rowBounds[i][0], rowBounds[i][2]).isFormula()) {
                                return null;
                            }
                        }
                        if (leftIdx < rowBounds[i][1]) {
                            for (int j = 0; j < i; j++) {
                                final int adjCol = table.getCell(rowBounds[i][0], rowBounds[i][1]).getRange().getStartColumn() - 1;
                                final TableElement adjCell = table.getCellForGrid(rowBounds[j][0], adjCol);
                                if (adjCell != null && adjCell.getRange().getEndColumn() != adjCol) {
                                    return null;
                                }
                            }
                            if (table.getCell(rowBounds[i][0], rowBounds[i][1]).isFormula()) {
                                return null;
                            }
                        }
                        break;
                    }
                    result[i][0] = rowBounds[i][0];
                    result[i][1] = leftIdx;
                    result[i][2] = rightIdx;
                }
            }
            ++validCount;
        }
        // Sized by validCount because the loop can stop early. Only references to the row arrays
        // are copied.
        final int[][] trimmed = new int[validCount][3];
        System.arraycopy(result, 0, trimmed, 0, validCount);
        if (allCellsEmpty(table, trimmed)) {
            return null;
        }
        return trimmed;
    }

    /**
     * Shifts the grid range of every cell in rows startRow + rowCount + 1 through the end row down
     * by rowCount. The rowCount rows right after startRow are left alone. The undo record is fired
     * before setRange, so it holds a copy of the old range.
     */
    private static void shiftCellRanges(final Document2 document, final Table table,
                                        final int startRow, final int rowCount) {
        final int end = table.getEndRow();
        for (int curr = startRow + 1 + rowCount; curr <= end; curr++) {
            final int cellCount = table.getRow(curr).getChildrenCount();
            for (int col = 0; col < cellCount; col++) {
                final app.table.model.TableCell cell = table.getCell(curr, col);
                final BasicRange oldRange = cell.getRange();
                final BasicRange newRange = new BasicRange(
                        oldRange.getStartRow() + rowCount,
                        oldRange.getStartColumn(),
                        oldRange.getEndRow() + rowCount,
                        oldRange.getEndColumn());
                if (document.getUndoFlag()) {
                    document.fireUndoableEditUpdate(new ElementEdit(table,
                            cell.getParent().getIndex(), cell.getIndex(),
                            cell.getRange().clone(), 1));
                }
                cell.setRange(newRange);
            }
        }
    }

    /**
     * Zero cells is a no-op. One cell goes straight to resizeCellRange, without the lock or events
     * taken here. Cells are expected in document order, since the event spans from the first
     * cell's start to the last cell's end.
     */
    public static void adjustCellsByDelta(final Document2 document, final Table table,
                                          final app.table.model.TableCell[] cells,
                                          final float col, final float row) {
        final int count = cells.length;
        if (count == 0) {
            return;
        }
        if (count == 1) {
            resizeCellRange(document, table, (TableCell) cells[0], col, row);
            return;
        }
        final long startOffset = cells[0].getStartOffset();
        final long endOffset = cells[count - 1].getEndOffset();
        final Vector pendingMerges = new Vector();
        try {
            document.writeLock();
            DocumentEvent evt = TableRangeEditor.createRangeEvent(document,
                    startOffset, endOffset - startOffset, 4);
            DocumentEvent undoEvt = null;
            if (document.getUndoFlag()) {
                undoEvt = TableRangeEditor.createRangeEvent(document,
                        startOffset, endOffset - startOffset, 4);
                document.fireUndoableEditUpdate(new TableOpUndo(table, undoEvt, 9, 0));
            }
            // First pass, before any split. It records the area of each formula cell to the right
            // of a given cell so that area can be merged again afterwards. When the right
            // neighbour is merged over more rows, the cell just below this cell's end row in that
            // neighbour's last column is used instead. Ranges are cloned because the splits below
            // change them.
            for (int i = count - 1; i >= 0; --i) {
                final app.table.model.TableCell cell = cells[i];
                final BasicRange range = cell.getRange();
                app.table.model.TableCell rightCell = cell.getRightCell();
                if (rightCell != null) {
                    final BasicRange rightRange = rightCell.getRange();
                    BasicRange mergeTarget;
                    if (rightCell.isMerged() && rightRange.getRowCount() > range.getRowCount()) {
                        final app.table.model.TableCell mergedPart = table.getCellForGrid(
                                range.getEndRow() + 1, rightRange.getEndColumn());
                        if (mergedPart == null || !mergedPart.isFormula()) {
                            continue;
                        }
                        mergeTarget = (BasicRange) mergedPart.getLeftCell().getRange().clone();
                    } else {
                        if (rightCell == null || !rightCell.isFormula()) {
                            continue;
                        }
                        mergeTarget = (BasicRange) rightCell.getLeftCell().getRange().clone();
                    }
                    pendingMerges.add(mergeTarget);
                }
            }
            // Second pass: split the recorded neighbours, then resize the cell itself. A positive
            // col goes to applyRowHeight and anything else to resizeCellColumn. Cells that
            // canResizeCell refuses are still split but not resized.
            for (int i = count - 1; i >= 0; --i) {
                final app.table.model.TableCell cell = cells[i];
                final BasicRange cellRange = cell.getRange();
                app.table.model.TableCell nextCell = cell.getRightCell();
                if (nextCell != null) {
                    final BasicRange nextRange = nextCell.getRange();
                    if (nextCell.isMerged() && nextRange.getRowCount() > cellRange.getRowCount()) {
                        final int targetRow = cellRange.getEndRow() + 1;
                        final app.table.model.TableCell splitTarget = table.getCellForGrid(targetRow, nextRange.getEndColumn());
                        if (splitTarget != null && splitTarget.isFormula()) {
                            TableRangeEditor.splitCellAtRow(document, table,
                                    splitTarget, targetRow, evt, undoEvt);
                        }
                    } else if (nextCell.isFormula()) {
                        TableRangeEditor.splitCellAtRow(document, table, nextCell,
                                nextCell.getParent().getIndex(), evt, undoEvt);
                    }
                }
                if (!TableRangeEditor.canResizeCell(table, (TableCell) cell, col)) {
                    continue;
                }
                if (col > 0.0f) {
                    TableRangeEditor.applyRowHeight(document, table, (TableCell) cell, col, evt, undoEvt);
                } else {
                    TableRangeEditor.resizeCellColumn(document, table, cell, col, evt, undoEvt, row);
                }
            }
            TableRangeEditor.removeEmptyColumns(document, table, evt, undoEvt, true);
            TableRangeEditor.normalizeMergeRanges(document, table);
            TableUtils.updateTableWidth(table, row);
            if (document.getUndoFlag()) {
                document.fireUndoableEditUpdate(new TableOpUndo(table, evt, 9, 1));
            }
            // The table event is fired only when evt has area directors.
            if (evt.getAreaDirectors() != null) {
                TableRangeEditor.fireTableEvent(document, table, evt);
            }
        } finally {
            document.writeUnlock();
        }
        // Re-merging runs after the write lock is released and after the closing TableOpUndo. An
        // area is skipped when no cell now sits at its start, or when isUniformBlock rejects the
        // recorded rows combined with the current column span of that cell's left cell.
        final int mergeCount = pendingMerges.size();
        if (mergeCount > 0) {
            for (int i = 0; i < mergeCount; ++i) {
                final BasicRange r = (BasicRange) pendingMerges.get(i);
                final app.table.model.TableCell mergeStart = table.getCellForGrid(r.getStartRow(), r.getStartColumn());
                if (mergeStart == null) {
                    continue;
                }
                final BasicRange leftRange = mergeStart.getLeftCell().getRange();
                final int startRow = r.getStartRow();
                final int startCol = leftRange.getStartColumn();
                final int endRow = r.getEndRow();
                final int endCol = leftRange.getEndColumn();
                if (TableRangeEditor.isUniformBlock(table, startRow, startCol, endRow, endCol)) {
                    TableRangeEditor.mergeCellRangeShallow(document, table, startRow, startCol,
                            endRow, endCol, false, true);
                }
            }
        }
    }

    /**
     * Sizes alternate by index. Even rows and columns get the first value and odd ones the second,
     * and a second value of 0 makes every row or column use the first. Example: 5 columns with
     * widths 30 and 20 give 30, 20, 30, 20, 30.
     */
    public static void resetTableLayout(final Table table,
                                        final float firstColWidth, final float secondColWidth,
                                        final float firstRowHeight, final float secondRowHeight) {
        table.getTableAttr().setDirectionFlag((byte) 3);
        table.getTableAttr().setAllowSplit(false);
        final int rowCount = table.getRowCount();
        final int colCount = table.getColCount();
        for (int row = 0; row < rowCount; ++row) {
            final app.table.model.TableRow rowElem = table.getRow(row);
            final Flaggable rowFlags = rowElem.getFlags();
            rowFlags.setStep(1);
            rowFlags.setVisible(false);
            if (row % 2 == 0 || secondRowHeight == 0.0f) {
                table.setRowHeightForGrid(row, firstRowHeight);
            } else {
                table.setRowHeightForGrid(row, secondRowHeight);
            }
            final int cellCount = rowElem.getChildrenCount();
            for (int col = 0; col < cellCount; ++col) {
                rowElem.getCell(col).getFormat().setVerticalAlign(1);
            }
        }
        for (int col = 0; col < colCount; ++col) {
            if (col % 2 == 0 || secondColWidth == 0.0f) {
                table.setColumnWidthForGrid(col, firstColWidth);
            } else {
                table.setColumnWidthForGrid(col, secondColWidth);
            }
        }
        // Row offsets are recalculated only after all heights and widths are set.
        TableUtils.recalcRowOffsets(table);
        applyDeleteRevision(table);
    }

    private static boolean canMerge() {
        return false;
    }

    /**
     * Uses the same three modes as applyWidthModeWithFit, but spacing uses the cell padding alone,
     * mode 1 always resets the minimum width, and split permission is not changed. Example for
     * mode 1: padding 10 on a 400-wide table gives spacing 2.5.
     */
    public static void applyWidthMode(final Table table, final int widthMode) {
        if (table != null) {
            table.getTableAttr().setDirectionFlag((byte) widthMode);
            final float tableWidth = table.getWidth();
            final int rowCount = table.getChildrenCount();
            final TableAttr tableAttr = table.getTableAttr();
            if (widthMode == 1) {
                tableAttr.setSticky(true);
                for (int i = 0; i < rowCount; ++i) {
                    final app.table.model.TableRow row = table.getRow(i);
                    final int cellCount = row.getChildrenCount();
                    for (int j = 0; j < cellCount; ++j) {
                        final app.table.model.TableCell cell = row.getCell(j);
                        cell.getFormat().setSpacing(cell.getPadding() * 100.0f / tableWidth);
                    }
                }
                tableAttr.setPrintable(true);
                tableAttr.setRightPad(100.0f);
                tableAttr.setMinWidth(0.0f);
            } else if (widthMode == 0) {
                tableAttr.setRightPad(0.0f);
                tableAttr.setSticky(false);
                for (int i = 0; i < rowCount; ++i) {
                    final app.table.model.TableRow row = table.getRow(i);
                    final int cellCount = row.getChildrenCount();
                    for (int j = 0; j < cellCount; ++j) {
                        row.getCell(j).getFormat().setSpacing(0.0f);
                    }
                }
                tableAttr.setPrintable(false);
            } else {
                tableAttr.setSticky(false);
                for (int i = 0; i < rowCount; ++i) {
                    final app.table.model.TableRow row = table.getRow(i);
                    final int cellCount = row.getChildrenCount();
                    for (int j = 0; j < cellCount; ++j) {
                        final app.table.model.TableCell cell = row.getCell(j);
                        cell.getFormat().setSpacing(cell.getPadding());
                    }
                }
                tableAttr.setPrintable(false);
                tableAttr.setRightPad(0.0f);
            }
        }
    }

    /**
     * 按列分解选择中的单元格范围
     *
     * @param table Table holding the cells.
     * @param cellPositions Selected cell position grid.
     * @return Split range groups, or null if none.
     */
    private static int[][][] splitRangeIntoCells(final Table table,
                                                 final int[][] cellPositions) {
        final TableElement startCell = table.getCell(cellPositions[0][0], cellPositions[0][1]);
        final int range = cellPositions.length;
        int[][][] allCells;
        // A single-row selection is split into one group per cell. If it runs to the row's last
        // cell and covers more than one cell, that last cell is dropped and the caller's array is
        // changed to match. Example: a row of 5 cells with positions {r, 1, 4} gives groups
        // {r,1,1}, {r,2,2} and {r,3,3}.
        if (range == 1) {
            final int childCount = table.getRow(cellPositions[0][0]).getChildrenCount();
            final int endColumn = (cellPositions[0][2] == childCount - 1 && cellPositions[0][2] > cellPositions[0][1]) ? (childCount - 2) : cellPositions[0][2];
            cellPositions[0][2] = endColumn;
            final int i = cellPositions[0][1];
            final int j = cellPositions[0][2];
            // For a single cell, the input array itself is returned as the only group.
            if (j - i + 1 == 1) {
                return new int[][][]{cellPositions};
            }
            allCells = new int[j - i + 1][][];
            for (int k = j; k >= i; --k) {
                final int[][] cell = new int[1][3];
                cell[0][0] = cellPositions[0][0];
                cell[0][1] = k;
                cell[0][2] = k;
                allCells[k - i] = cell;
            }
        } else {
            final TableElement endCell = table.getCell(cellPositions[0][0], cellPositions[0][2]);
            int startIndex = startCell.getIndex();
            final int endIndex = endCell.getIndex();
            allCells = new int[endIndex - startIndex + 1][range][3];
            int firstSplitIndex = 0;
            // For each first-row cell whose start column lines up across all rows, scan right to
            // the nearest cell whose end column lines up and take that span as one group. After a
            // match the outer increment moves past the end cell, so groups never share cells.
            for (; startIndex <= endIndex; startIndex++) {
                final app.table.model.TableCell start = table.getCell(cellPositions[0][0], startIndex);
                if (isStartColumnAligned(table, cellPositions, (TableCell) start)) {
                    int lastIndex = startIndex;
                    while (true) {
                        // No aligned end was found before the last index. Resetting to lastIndex
                        // lets the outer increment end the loop.
                        if (startIndex > endIndex) {
                            startIndex = lastIndex;
                            break;
                        }
                        final app.table.model.TableCell end = table.getCell(cellPositions[0][0], startIndex);
                        if (isEndColumnAligned(table, cellPositions, (TableCell) end)) {
                            final int[][] singleArea = computeSpanBounds(table, cellPositions, start, end);
                            if (singleArea != null) {
                                allCells[firstSplitIndex] = singleArea;
                                ++firstSplitIndex;
                            }
                            break;
                        }
                        lastIndex = startIndex;
                        ++startIndex;
                    }
                }
            }
            // Null when no column-aligned span survives computeSpanBounds.
            if (firstSplitIndex == 0) {
                return null;
            }
            final int[][][] res = new int[firstSplitIndex][range][3];
            System.arraycopy(allCells, 0, res, 0, firstSplitIndex);
            return res;
        }
        return allCells;
    }

    /**
     *  复合单元格拆行
     * @param doc 文档
     * @param table 表格
     * @param cells 拆分后的单元格集合
     * @param cellWidth 单元格列数
     */
    private static void fillComposeCells(final Document2 doc, final Table table,
                                         final app.table.model.TableCell[][] cells, final int cellWidth) {
        // A single target column leaves every cell as it is.
        if(cellWidth == 1){
            return;
        }
        int range = cells.length;
        for(int i = 0; i < range; i++){
            //记录每个单元格分到的段落数
            int[] countNum;
            int paragraphCount;
            int startPosition;
            app.table.model.TableCell head = cells[i][0];
            if(head == null || head.isEmptyCell()){
                continue;
            }
            ComposeElement ce = (ComposeElement) head.getCellValue();
            // A head cell without a value ends the whole pass, so later rows are not split.
            if(ce == null){
                return;
            }

            paragraphCount = head.getParagraphs().size();
            // Only a head cell with more than one paragraph is split. The copy's paragraphs are
            // handed out in consecutive runs from its first paragraph row, following the
            // per-column counts.
            if(paragraphCount > 1){
                DoorsSheet sheet = TableUtils.getAuxSheetByID(table.getSheetID(), doc);
                countNum = new int[cellWidth];
                for(int j = 0;j < cellWidth;j++){
                    countNum[j] = 0;
                }

                countNum = incrementCounts(countNum, paragraphCount, cellWidth);
                // the target cells are cleared before the copy is made: a whole cell's removal takes its paragraph rows
                // out of the aux sheet, which would move the copy's rows under it
                for(int k = 0;k < cellWidth;k++){
                    //清除目标单元格原有内容
                    if(countNum[k] != 0 && cells[i][k] != head){
                        long startOffset = cells[i][k].getStartOffset();
                        long endOffset = cells[i][k].getEndOffset();
                        // The head cell is never cleared, and an empty target needs no removal.
                        // The undo record is fired before the text is removed.
                        if(endOffset > startOffset){
                            if(doc.getUndoFlag()){
                                doc.fireUndoableEditUpdate(new CellInsertUndo(doc, startOffset,
                                        endOffset - startOffset, 1));
                            }
                            doc.removeOffset(startOffset, endOffset - startOffset, true);
                        }
                    }
                }
                //复制一份
                BasicRange sr = new BasicRange();
                ce.getSheet().allotRange(sr, ce.getRowCount(), ce.getColumnCount());
                ComposeElement copy = ce.clone(ce.getSheet(), ce.getStartRow(), ce.getSheet(), sr.getStartRow(), 1, false);
                startPosition = copy.getStartParaRow(doc);
                for(int k = 0;k < cellWidth;k++){
                    // A column given no paragraphs keeps its existing content.
                    if(countNum[k] == 0){
                        continue;
                    }
                    int elementAttrs = doc.getAttributeStyleManager().createElementAttrs(-1, 268435468);
                    ComposeElement element = new ComposeElement(sheet, startPosition, startPosition + countNum[k],
                            elementAttrs, (short) 10000);
                    startPosition += countNum[k];
                    cells[i][k].setCellValue(element);
                }
            }

        }
    }

    /**
     * Nothing happens when dx is 0, even if dy is not. The same holds for an empty array or when
     * canResizeCells refuses, and that check runs before the lock is taken.
     */
    public static void moveCellsByOffset(final Document2 document, final Table table,
                                         final app.table.model.TableCell[] cells, final float dx, final float dy) {
        if (dx == 0.0f) {
            return;
        }
        final int count = cells.length;
        if (count == 0) {
            return;
        }
        if (!TableRangeEditor.canResizeCells(table, cells, dx)) {
            return;
        }
        try {
            document.writeLock();
            final long startOffset = cells[0].getStartOffset();
            final long endOffset = cells[count - 1].getEndOffset();
            DocumentEvent evt = TableRangeEditor.createRangeEvent(document, startOffset,
                    endOffset - startOffset, 4);
            DocumentEvent undoEvt = null;
            if (document.getUndoFlag()) {
                undoEvt = TableRangeEditor.createRangeEvent(document, startOffset,
                        endOffset - startOffset, 4);
                document.fireUndoableEditUpdate(new TableOpUndo(table, undoEvt, 9, 0));
            }
            // The collected positions are reused by every step. Merges are cleared on them before
            // resizing, the merged layout is captured after that clearing, and it is restored only
            // once the cells are resized. Empty columns are then removed and heights, width and
            // merge ranges updated before the closing undo record.
            int[][] rowColMap = TableRangeEditor.collectCellPositions(table, cells);
            TableRangeEditor.clearMergedCells(document, table, rowColMap, evt, undoEvt);
            int[][] mergedGrid = TableRangeEditor.collectMergedCells(table, rowColMap);
            TableRangeEditor.applyToRangeCells(document, table, rowColMap, evt, undoEvt);
            TableRangeEditor.resizeCellsInRanges(document, table, rowColMap, dx, dy, evt, undoEvt);
            TableRangeEditor.resetMergedCells(document, table, mergedGrid, evt, undoEvt);
            TableRangeEditor.removeEmptyColumns(document, table, evt, undoEvt, true);
            TableRangeEditor.updateRowHeight(table, dy);
            TableUtils.updateTableWidth(table, dy);
            TableRangeEditor.normalizeMergeRanges(document, table);
            if (document.getUndoFlag()) {
                document.fireUndoableEditUpdate(new TableOpUndo(table, evt, 9, 1));
            }
            if (evt.getAreaDirectors() != null) {
                TableRangeEditor.fireTableEvent(document, table, evt);
            }
        } finally {
            document.writeUnlock();
        }
    }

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
        app.table.model.TableCell begin, end, begin1;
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
    private static int[][] collectCellPositions(Table table, app.table.model.TableCell[] cells) {
        int i;
        int len;
        int ptr;
        int begRow;
        int endRow;
        int curRow, totalRow, mergedSplitIdx;
        int[][] selRange;
        app.table.model.TableCell cell;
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
            setRowAttr(doc, sheetId, createDefaultCellAttr(doc.getAuxSheet()));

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
                    resetSheetAttributes(doc, sheetId, i);
                    setRowHeight(doc, sheetId, i, rowHeight);
                }
            } else {
                for (int i = 0; i < rowCount; i++) {
                    resetSheetAttributes(doc, sheetId, i);
                    setRowHeight(doc, sheetId, i, 0.0f);
                }
            }
            float colWidth = pageWidth / colCount;
            for (int i = 0; i < colCount; i++) {
                setColumnWidth(doc, sheetId, i, colWidth);
            }
            setColumnWidth(doc, sheetId, colCount, 12f);
            // createTableAt receives the last row index, not the row count.
            table = insertDefaultTable(startOffset, null, false, doc, sheetId, rowCount - 1, colCount, false);
            TableUtils.recalcRowOffsets(table);

            table.getTableAttr().setLocked(true);
            table.getTableAttr().setDirectionFlag((byte) 3);//设置表格重新计算最小宽度
            int[] indentArray = defaultTable.getMargins();
            // Indent is applied only when the first margin value is non-zero.
            if (indentArray != null && indentArray[0] != 0) {
                RulerStyleUtil.applyRuler(textView, indentArray, false, table);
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
                    applyRowHeight(doc, tbl, (TableCell) tbl.getCell(a[i][0], ctr), colW, b, e);
                }
            }
        } else {
            for (i = 0; i < rowSpan; i++) {
                for (colCtr = a[i][2]; colCtr >= a[i][1]; colCtr--) {
                    app.table.model.TableCell c = tbl.getCell(a[i][0], colCtr);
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
        app.table.model.TableCell sc, ec, cell;
        app.table.model.TableRow tr;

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
            ArrayList flatRows = new ArrayList();
            int[][] rows;
            for (i = 0; i < endRow; i++) {
                rows = (int[][]) list.get(i);
                for (int l = 0, rl = rows.length; l < rl; l++) {
                    flatRows.add(rows[l]);
                }
            }
            int k = map.length;
            len = k + flatRows.size();
            int[][] r = (int[][]) Array.newInstance(int.class, len, 3);
            System.arraycopy(map, 0, r, 0, k);
            for (i = k; i < len; i++) {
                r[i] = (int[]) flatRows.get(i - k);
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
    public static void adjustColumnWidth(float offset, app.table.model.TableCell cell, float pageWid) {

        if (offset == 0) {
            return;
        }
        app.table.model.TableRow parentRow = (app.table.model.TableRow) cell.getParent();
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
                    app.table.model.TableCell[] toBeProcessedCell = new app.table.model.TableCell[rowCount];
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
                        app.table.model.TableCell[] newLeftCell = new app.table.model.TableCell[index];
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
                    app.table.model.TableCell[] toBeProcessedCell = new app.table.model.TableCell[rowCount];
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
                        app.table.model.TableCell[] newLeftCell = new app.table.model.TableCell[index];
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
                    app.table.model.TableCell[] toBeProcessedCell = new app.table.model.TableCell[rowCount];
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
                        app.table.model.TableCell[] newLeftCell = new app.table.model.TableCell[index];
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
        sheet.setRowAttrIndex(row, TableUtils.getWorkBook(doc).getLibSet().getAttrIndex(attr), 1);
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
        app.table.model.TableRow row;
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
            app.table.model.TableCell[] cs = new app.table.model.TableCell[endIndex - firstCell + 1];
            for (j = firstCell; j <= endIndex; j++) { //填充表格元素对象列表
                cs[j - firstCell] = row.getCell(j);
            }
            de.setTableRange(new TableChangeEvent(table, row, cs, 64));
        }
        // One change event is fired for all pairs, after every range is attached.
        api.fireChangedUpdate(de);
    }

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
        // Returns what the library set's getAttrIndex gives (the attribute stored, its index) for the new attribute.
        return TableUtils.getWorkBook(doc).getLibSet().getAttrIndex(cattr);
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
        app.table.model.TableRow objRow = objTable.getRow(ranges[0][0]);
        int startcolumn = ranges[0][1];
        int endcolumn = ranges[0][2];
        for(int colindex = startcolumn; colindex <= endcolumn; colindex++){
            TableCell objCell = (TableCell) objRow.getCell(colindex);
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
        app.table.model.TableRow row = (app.table.model.TableRow) referCell.getParent();
        Table table = (Table) row.getParent();
        Document2 doc = table.getDocument();
        if (deltaValue > 0) {
            TableCell rightcell = (TableCell) referCell.getRightCell();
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
                        TableCell cell = (TableCell) table.getCellForGrid(startrow, columnIndex);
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
                        TableCell cell = (TableCell) table.getCellForGrid(startrow, columnIndex);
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
                    TableCell cell = (TableCell) table.getCellForGrid(startrow, columnIndex);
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
        adjustTableWidth(table, pagewidth);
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
            app.table.model.TableRow row = table.getRow(start, doc);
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
                cells[j - startIndex] = (TableCell) row.getCell(j);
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

    public static void updateRowHeight(float height, app.table.model.TableRow row) {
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

        TableCell rightcell = (TableCell) cell.getRightCell();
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
            curcell = (TableCell) activeTable.getCellForGrid(endrow, col);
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
                    curcell = (TableCell) activeTable.getCellForGrid(startRowIndex, col);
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
            app.table.model.TableRow row = table.getRow(start, doc);
            TableElement startCell = table.getCell(start, doc);
            TableElement endCell = table.getCell(end, doc);
            int startIndex = startCell.getIndex();
            int endIndex = endCell.getIndex();
            TableCell[] cells = new TableCell[endIndex - startIndex + 1];
            for (int j = startIndex; j <= endIndex; j++) {
                cells[j - startIndex] = (TableCell) row.getCell(j);
            }
            event.setTableRange(new TableChangeEvent(table, row, cells, 8));
        }
        wpDoc.fireChangedUpdate(event);
    }

    /** A copy of the sheet-wide cell attribute of the table sheet sheetid (null: none). */
    public static DCellAttr getCellAttrCopyAt(Document2 doc, int sheetid) {
        Worksheet sheet = TableUtils.getSheetByID(doc, sheetid);
        DCellAttr tac = sheet != null ? getCellAttr(sheet) : null;
        return tac != null ? (DCellAttr) tac.clone() : null;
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
        app.table.model.TableRow row = table.getRow(rowIndex);
        int count = row.getChildrenCount();
        boolean[] flags = new boolean[count];
        for (int i = 0; i < count; i++) {
            TableCell cell = (TableCell) row.getCell(i);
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
            app.table.model.TableRow row = table.getRow(rowIndex);
            int count = row.getChildrenCount();
            cellIndex = 0;
            while (cellIndex < count) {
                cell = row.getCell(cellIndex);
                ((TableCell) cell).setStartOffset(offset);
                offset += cell.getEndOffset() - cell.getStartOffset();
                cellIndex++;
            }
            rowIndex++;
        }
    }

    /**
     * 判断是否可以调整键入的单元格数组前或后的边界线
     *
     * @param activeTable
     * @param cells
     * @param value
     * @return
     */
    private static boolean canResizeCells(Table activeTable, app.table.model.TableCell[] cells, float value) {

        int count = cells.length;
        if (count == 1) {
            return canResizeCell(activeTable, (TableCell) cells[0], value);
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
        TableCell tcell = (TableCell) cells[0].getRightCell();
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
        tcell = (TableCell) cells[count - 1];
        if (tcell.isFormula()) {
            tcell = (TableCell) tcell.getLeftCell();
        }
        BasicRange cr = tcell.getRange();
        TableCell lastCell = tcell;
        tcell = (TableCell) activeTable.getCellForGrid(cr.getEndRow(), cr.getStartColumn());
        if (tcell == null) {
            return false;
        }
        tcell = (TableCell) tcell.getRightCell();
        //当相邻的前后列垂直方向单元格不齐整时不支持拖动调整
        if (tcell != null) {
            tcell = (TableCell) tcell.getLeftCell();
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
            app.table.model.TableRow row = table.getRow(start, doc);
            TableElement startCell = table.getCell(start, doc);
            TableElement endCell = table.getCell(end, doc);
            int startIndex = startCell.getIndex();
            int endIndex = endCell.getIndex();
            TableCell[] cells = new TableCell[endIndex - startIndex + 1];
            for (int j = startIndex; j <= endIndex; j++) {
                cells[j - startIndex] = (TableCell) row.getCell(j);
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
            TableCell tc = (TableCell) table.getCell(offsets[i], doc);
            int column = tc.getRange().getStartColumn();
            if (column < minCol) {
                minCol = column;
            }
            // The end offset is exclusive, so the cell at end - 1 gives the last column. A
            // selected one is replaced by its right cell.
            if (offsets[i + 1] > tc.getEndOffset()) {
                tc = (TableCell) table.getCell(offsets[i + 1] - 1, doc);
                if (tc.isSelected()) {
                    tc = (TableCell) tc.getRightCell();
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
            TableCell gridCell = (TableCell) table.getCellForGrid(rowIndex, column);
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
        adjustTableWidth(table, pagewidth);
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

    
    /**
     * When the table attribute is locked, auto-fit is turned off and layout is disabled on its
     * paragraph before the alignment and minimum width are set. Alignment 0 and the minimum width
     * are applied in every case.
     */
    public static void applyTableAttr(Document2 document, Table tableElement, float numj) {
        if (tableElement.getTableAttr().isLocked()) {
            tableElement.getTableAttr().setAutoFit(false);
            // The undo record is fired before the paragraph attributes change, so it can capture
            // the old state.
            if (document.getUndoFlag()) {
                document.fireUndoableEditUpdate(new ParagraphAttrUndo(document, tableElement, (ParagraphElement)tableElement.getElement(), true, false));
            }

            ESimpleAttributeSet set = new ESimpleAttributeSet();
            document.getAttributeStyleManager().setNeedRaoPai(set, false);
            ((ParagraphElement)tableElement.getElement()).setAttributes(set, document.getAuxSheet());
        }

        tableElement.getTableAttr().setAlignment(0);
        tableElement.getTableAttr().setMinWidth(numj);
    }

    public static void deleteRange(Table tableElement, app.table.model.TableCell cell) {
        Document2 document = tableElement.getDocument();
        // The sheets are marked modified and the undo record is fired before the change event, so
        // undo sees the cell as it was.
        markSheetsModified(document);
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new TableOpUndo(tableElement, cell, 3));
        }
        long offset = cell.getStartOffset();
        long length = cell.getEndOffset();
        WPDocument wpDocument = (WPDocument)document;
        // The event spans the whole cell: its length is the end offset minus the start offset.
        DocumentEvent event = wpDocument.createSpecialEvent(document, offset, length - offset, 2097152, 0);
        TableElement parent = cell.getParent();
        TableElement[] children = new TableElement[] {cell};
        int index = cell.getIndex();
        TableChangeEvent tableEvent = new TableChangeEvent(tableElement, parent, index, children, children, 4);
        event.setTableRange(tableEvent);
        wpDocument.fireChangedUpdate(event);
    }

    
    public static float getRowHeight(Document2 document, int sheet, int row) {
        Worksheet worksheet = emo.interfacekit.table.TableUtils.getSheetByID(document, sheet);
        // Row heights are stored as thousandths of a unit. An invalid attribute index gives a
        // height of 0.
        int rowH = worksheet.getRowExtAttrIndex(row, 16260);
        return (AttrUtil.isSet(rowH)) ? Units.decode(rowH) / 1000.0f :0;
    }

    private static boolean isFloatDifferent(float width, float f) {

        // Differences under 1.0 count as equal. For example, 10.0 and 10.9 are not different, but
        // 10.0 and 11.0 are.
        float sub = Math.abs(f - width);
        return !(sub < 1.0f);
    }

    
    public static void updateRangeStyle(Document2 document, long[] offsets, boolean clear) {
        Table tableElement = emo.interfacekit.table.TableUtils.getCommonTable(document, offsets);
        if (tableElement == null) {
            return;
        }
        int[][][] cellRanges = splitIntoBlocks(document, tableElement, offsets);
        if (cellRanges == null) {
            return;
        }
        int blockCount = cellRanges.length;
        int[][] ranges = cellRanges[0];
        if (clear) {
            // A clear that covers the whole table removes all of its content instead of clearing
            // cell by cell.
            if (coversWholeTable(tableElement, ranges)) {
                clearRangeContent(tableElement);
                return;
            }
            else if (blockCount == 1 && coversFullRows(tableElement, ranges)) {
                int rowCount = ranges.length;
                int lastRow = rowCount - 1;
                // This is the span from the first selected row to the last. If it differs from the
                // number of ranges, the selected rows have gaps, so each row is handled on its
                // own, last to first.
                int totalRows = ranges[lastRow][0] - ranges[0][0] + 1;
                if (rowCount != totalRows) {
                    for (; lastRow >= 0; --lastRow) {
                        app.table.model.TableRow lastRowElement = tableElement.getRow(ranges[lastRow][0]);

                        app.table.model.TableRow currentRowElement = tableElement.getRow(ranges[lastRow][0]);
                        markRowsInRange(document, tableElement, lastRowElement, currentRowElement);
                    }
                }
                else {
                    deleteRowRanges(document, tableElement, ranges);
                }
                return;
            }
            else if (blockCount != 1) {
                // A clear over several blocks only acts when they form a selectable column block.
                // That block is widened to full column spans and checked again for whole-table
                // coverage.
                int[] columnRange = computeSpanColumns(tableElement, ranges);
                if (isBlockSelectable(tableElement, ranges, columnRange)) {
                    ranges = computeColumnSpans(document, tableElement, columnRange[0], columnRange[1]);
                    if (coversWholeTable(tableElement, ranges)) {
                        clearRangeContent(tableElement);
                        return;
                    }
                    trimRowSpans(document, tableElement, ranges);
                }
                return;
            }
            else {
                // This branch is reached only when there is a single block.
                for (int i = blockCount - 1; i >= 0; --i) {
                    int rowCount = cellRanges[i].length;

                    for (int j = 0; j < rowCount; ++j) {
                        int totalCols = tableElement.getRow(cellRanges[i][j][0]).getChildrenCount();
                        int startCol = totalCols - 1;
                        // If a range ends on the row's last child and spans more than one column,
                        // it is shortened by one. This keeps that last child from being deleted.
                        if (startCol == cellRanges[i][j][2] && cellRanges[i][j][2] > cellRanges[i][j][1]) {
                            cellRanges[i][j][2] = startCol - 1;
                        }
                    }
                    deleteCells(document, tableElement, cellRanges[i]);
                }
                return;
            }
        }
        removeRangeAndRevise(document, tableElement, cellRanges);
    }

    protected static void setRowHeight(Worksheet worksheet, int row, float height) {
        // The height is truncated first and then stored as thousandths. For example, 12.5 becomes
        // 12500.
        height = emo.interfacekit.table.TableUtils.truncateToPrecision(height);
        setRowHeightAttr(worksheet, row, 16260, (int)(height * 1000.0f));
    }

    private static void clearCellRange(Document2 document, Worksheet worksheet, int startRow, int startCol, int endRow, int endCol, boolean reset) {
        for (int row = startRow; row <= endRow; ++row) {
            for (int col = startCol; col <= endCol; ++col) {
                // The top-left cell of the range is never cleared, because it holds the merged
                // value. Only positions that have a cell element are touched.
                if ((row != startRow || col != startCol) && emo.interfacekit.table.TableUtils.getCellElement(worksheet, row, col) != null) {
                    // An undo record is created only when reset is true. It captures the attribute
                    // index, element and value before they are cleared.
                    if (reset && document.getUndoFlag()) {
                        int id = worksheet.getExtAttrIndex(row, col, 32708);
                        Object elemAt = emo.interfacekit.table.TableUtils.getCellElement(worksheet, row, col);
                        Object value = worksheet.getCellValue(row, col);
                        document.fireUndoableEditUpdate(new CellValueUndo(worksheet, row, col, elemAt, value, id));
                    }
                    emo.interfacekit.table.TableUtils.setCellExtAttr(worksheet, row, col, 32708, -1);
                    worksheet.setCellValue(row, col, null);
                }
            }
        }
    }

    
    public static void removeRange(Table table, app.table.model.TableCell startCell) {
        deleteRange(table, startCell);
    }

    private static float[] getRowHeights(Table tableElement, LayoutView rootView) {
        int firstRow = tableElement.getStartRow();
        int lastRow = tableElement.getEndRow();
        // Heights are indexed by row number starting at getStartRow. A row with no element gets 0.
        float[] heights = new float[tableElement.getRowCount()];
        if (rootView != null) {
            while (firstRow <= lastRow) {
                TableElement rowElement = tableElement.getRow(firstRow);
                if (rowElement == null) {
                    heights[firstRow] = 0.0f;
                    ++firstRow;
                    continue;
                }
                // The laid-out view height is preferred. If no view exists, the grid height is
                // used.
                LayoutView view = rootView.getChildView(rowElement.getStartOffset());
                if (view != null) {
                    heights[firstRow] = view.getHeight();
                }
                else {
                    heights[firstRow] = tableElement.getRowHeightForGrid(firstRow);
                }
                ++firstRow;
            }
        }
        else {
            while (firstRow <= lastRow) {
                heights[firstRow] = tableElement.getRowHeightForGrid(firstRow);
                ++firstRow;
            }
        }
        return heights;
    }

    private static boolean isFloatDifferentBy2(float width, float native_T) {
        // Same as isFloatDifferent, but with a tolerance of 2.0. For example, 10.0 and 11.5 are
        // not different.
        float sub = Math.abs(native_T - width);
        return !(sub < 2.0f);
    }

    public static void resetRangeAttr(Document2 document, long[] offsets) {
        Table tableElement = emo.interfacekit.table.TableUtils.getCommonTable(document, offsets);
        if (tableElement == null) {
            return;
        }
        int[][][] subRangeIndices = collectCellRanges(document, tableElement, offsets);
        if (coversWholeTable(tableElement, subRangeIndices[0])) {
            clearRangeContent(tableElement);
            return;
        }
        // If the selection is not a selectable block, it is widened to its column range. The clear
        // is then redone over those offsets through updateRangeStyle.
        int[] newCellRange = computeSpanColumns(tableElement, subRangeIndices[0]);
        if (isBlockSelectable(tableElement, subRangeIndices[0], newCellRange)) {
            if (subRangeIndices.length > 1) {
                int[][] subUndoRanges = computeColumnSpans(document, tableElement, newCellRange[0], newCellRange[1]);
                if (coversWholeTable(tableElement, subUndoRanges)) {
                    clearRangeContent(tableElement);
                    return;
                }
                trimRowSpans(document, tableElement, subUndoRanges);
            }
            else {
                if (coversWholeTable(tableElement, subRangeIndices[0])) {
                    clearRangeContent(tableElement);
                    return;
                }
                int rowCount = subRangeIndices[0].length;

                for (int i = 0; i < rowCount; ++i) {
                    int totalCols = tableElement.getRow(subRangeIndices[0][i][0]).getChildrenCount();
                    int col = totalCols - 1;
                    // As in updateRangeStyle, a multi-column range ending on the row's last child
                    // is shortened by one.
                    if (col == subRangeIndices[0][i][2] && subRangeIndices[0][i][2] > subRangeIndices[0][i][1]) {
                        subRangeIndices[0][i][2] = col - 1;
                    }
                }
                deleteCells(document, tableElement, subRangeIndices[0]);
            }
        }
        else {
            int[] columnRange = getColumnRange(document, tableElement, offsets);
            long[] newRange = emo.interfacekit.table.TableCellUtil.getRangeOfColumns(columnRange[0], columnRange[1], tableElement);
            updateRangeStyle(document, newRange, true);
        }
    }

    public static void setRowAttr(Document2 document, int row, DCellAttr attr) {
        DCellAttr withDrawAttr = null;
        if (document.getUndoFlag()) {
            // The previous attributes are copied before the new attribute index is set, so undo
            // can restore them.
            withDrawAttr = copyDocCellAttr(document, row);
        }

        Worksheet worksheet = emo.interfacekit.table.TableUtils.getSheetByID(document, row);

        int attrIndex = emo.interfacekit.table.TableUtils.getWorkBook(document).getLibSet().getAttrIndex(attr);
        worksheet.setAttrIndex(attrIndex);
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new TableAttrUndo(document, row, 0, 0, withDrawAttr, 10002));
        }
    }

    private static void clearCellValues(Document2 document, Table tableElement) {
        Worksheet worksheet = emo.interfacekit.table.TableUtils.getSheetByID(document, tableElement.getSheetID());
        int rowCount = tableElement.getChildrenCount();
        for (int i = 0; i < rowCount; ++i) {
            app.table.model.TableRow rowElement = tableElement.getRow(i);
            int colCount = rowElement.getChildrenCount();
            for (int j = 0; j < colCount; ++j) {
                app.table.model.TableCell cellElement = rowElement.getCell(j);
                BasicRange range = cellElement.getRange();
                int startRow = range.getStartRow();
                int startCol = range.getStartColumn();
                int endRow = range.getEndRow();
                int endCol = range.getEndColumn();
                // When the cell element has no value but the sheet still holds one at the range's
                // top-left, every position in the merged range is cleared.
                if (cellElement.getCellValue() == null && worksheet.getCellValue(startRow, startCol) != null) {
                    while (startRow <= endRow) {
                        int col = startCol;
                        while (col <= endCol) {
                            worksheet.setCellValue(startRow, col, null);
                            ++col;
                        }
                        ++startRow;
                    }
                }
            }
        }
    }

    public static void deleteRows(Table table, int first, int last) {
        Document2 document = table.getDocument();
        markSheetsModified(document);
        TableElement startRow = table.getRow(first);
        TableElement lastRow = table.getRow(last);
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new TableOpUndo(table, new long[] {first, last}, 2));
        }
        long start = startRow.getStartOffset();
        long end = table.getRow(last).getEndOffset();
        WPDocument wpDocument = (WPDocument)document;
        DocumentEvent event = wpDocument.createSpecialEvent(document, start, end - start, 2097152, 0);
        // A zero-length event gets its offset set to 1.
        if (event.getLength() < 1L) {
            event.setOffset(1L);
        }
        // first and last are reassigned to the rows' own indexes before the rows are collected for
        // the event.
        first = startRow.getIndex();
        last = lastRow.getIndex();
        app.table.model.TableRow[] rows = new app.table.model.TableRow[last - first + 1];
        for (int i = first; i <= last; ++i) {
            rows[i - first] = table.getRow(i);
        }
        TableChangeEvent tableEvent = new TableChangeEvent(table, table, rows, 512);
        event.setTableRange(tableEvent);
        wpDocument.fireChangedUpdate(event);
    }

    
    public static int[][] buildElementRanges(Document2 document, Table tableElement, long[] offsets) {
        if (tableElement == null) {
            return null;
        }
        // Offsets come in start/end pairs. A trailing odd offset is ignored.
        int pairCount = offsets.length / 2;
        int[][] ranges = new int[pairCount][3];
        int i = 0;
        while (i < pairCount) {
            int offsetIdx = i * 2;
            int elemIdx = tableElement.getElemIndex(document, offsets[offsetIdx]);
            TableElement tableRowEl = tableElement.getRow(elemIdx);
            // A pair whose row is not found leaves its entry as {0, 0, 0}.
            if (tableRowEl != null) {
                int colCount = tableRowEl.getChildrenCount();
                int startColIdx = tableRowEl.getElemIndex(document, offsets[offsetIdx]);
                // The end offset is exclusive, so the last included position is end - 1. An empty
                // pair uses its start offset.
                long endOffset = offsets[offsetIdx + 1] > offsets[offsetIdx] ? offsets[offsetIdx + 1] - 1L : offsets[offsetIdx];
                int endColIdx = tableRowEl.getElemIndex(document, endOffset);
                ranges[i][0] = elemIdx;
                ranges[i][1] = startColIdx;
                // Each entry is {row, first column, last column}. The last column is capped at
                // colCount - 2 unless the range starts on the last child. For example, with 5
                // children, start column 1 and end column 4, the entry is {row, 1, 3}.
                ranges[i][2] = startColIdx == colCount - 1 ? colCount - 1 : Math.min(endColIdx, colCount - 2);
            }
            ++i;
        }
        return ranges;
    }

    private static boolean hasRangeChanged(final app.table.model.TableCell[] ts, final app.table.model.TableCell[] ts2) {
        final int n;
        if ((n = ts.length) != ts2.length) {
            return true;
        }
        for (int i = 0; i < n; ++i) {
            final BasicRange range;
            final BasicRange range2;
            // A range counts as changed if the arrays differ in length, or if any pair spans more
            // than one row, holds a formula, or has different column bounds.
            if ((range = ts[i].getRange()).getRowCount() > 1 || (range2 = ts2[i].getRange()).getRowCount() > 1 || ts2[i].isFormula() || ts[i].isFormula() || range.getStartColumn() != range2.getStartColumn() || range.getEndColumn() != range2.getEndColumn()) {
                return true;
            }
        }
        return false;
    }

    private static void clearCellStyle(Document2 document, Table tableElement, app.table.model.TableCell cellElement) {
        if (document.getUndoFlag()) {
            // The undo record captures the italic flag and border style before italic is cleared
            // and alignment is reset to 0.
            document.fireUndoableEditUpdate(new CellFormatUndo(cellElement, cellElement.getFormat().isItalic(), false, cellElement.getFormat().getBorderStyle(), 0));
        }
        cellElement.getFormat().setItalic(false);
        cellElement.getFormat().setAlign(0);
    }

    protected static void setCellAttr(Document2 document, Worksheet worksheet, DCellAttr attr) {
        DCellAttr withDrawAttr = null;
        if (document.getUndoFlag()) {
            // The previous attributes are copied before the new attribute index is applied, so the
            // undo fired afterwards restores them.
            withDrawAttr = getCellAttrCopyAt(document, worksheet.getID());
        }

        int attrIndex = emo.interfacekit.table.TableUtils.getWorkBook(document).getLibSet().getAttrIndex(attr);
        worksheet.setAttrIndex(attrIndex);
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new TableAttrUndo(document, worksheet.getID(), 0, 0, withDrawAttr, 10002));
        }
    }

}
