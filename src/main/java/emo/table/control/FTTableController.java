package emo.table.control;

import app.editor.ShapeObject;
import app.table.control.TableActionManager;
import app.table.control.TableRubber;
import app.table.model.Table;
import app.table.model.TableAttr;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import app.layout.table.view.TableView;
import app.editor2.SelectionHandler;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import app.util.AwManager;
import app.layout.BorderAttrUtil;
import app.layout.BorderUtil;
import app.layout.NavigatorHub;
import app.layout.PageView2;
import app.layout.LayoutManager;
import app.layout.RevisionState;
import app.ui.labels2.MenuLabels;
import app.ruler.style.RulerStyleUtil;

import com.android.java.awt.Color;

import emo.commonkit.ShapeHelper;
import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.commonobj.ChartStyle;
import emo.commonobj.TableDefaults;
import app.commonobj.style.ArrowStyle;
import app.commonobj.style.BorderModel;
import emo.doors.BasicRange;
import emo.doors.info.SheetOptions;
import emo.interfacekit.table.FTDelegate;
import emo.interfacekit.table.TableBorderHelper;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableSpanUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.FormulaBar2;
import emo.interfaces.ss.SheetFormula;
import emo.main.MainApp;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.simpletext.control.MouseState;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.TextUnitUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.table.model.TableRangeEditor;
import emo.table.model.copy.TableCopyHelper;
import emo.table.model.copy.TableCopyUtils;
import emo.table.model.undo.TableOpUndo;
import emo.table.view.FTView;
import emo.table.view.TableChildView;
import emo.table.view.TableViewUtil;
import emo.wp.control.CommentEditor;
import emo.wp.control.EditorUtil;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.control.WPCaretHandler;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;

import java.util.ArrayList;
import java.util.Vector;

public class FTTableController implements TableActionManager {

    /**
     * Checks if the given row or column range contains a cell with more than one character.
     *
     * @param sv      the document view
     * @param table   the table
     * @param offset  the offset inside the table
     * @param perRow  true = check the row, false = check the columns of the cell
     * @return true if a cell with length > 1 is found
     */
    private boolean hasMultiCharCell(SimpleTextView sv, Table table, long offset, boolean perRow) {
        Document2 doc = table.getDocument();

        if (perRow) {
            ArrayList<TableCell> cells = table.getRow(offset, doc).getChildren();
            for (int i = 0; i < cells.size(); i++) {
                TableElement cell = cells.get(i);
                if (cell == null) {
                    return false;
                }

                long start = cell.getStartOffset();
                long end   = cell.getEndOffset();
                if (end - start > 1) {
                    return true;
                }
            }
            return false;
        }

        // Column-wise check
        TableElement element = table.getCell(offset, doc);
        long[] offsets = null;

        if (element != null) {
            offsets = TableCellUtil.getRangeOfColumns(
                    element.getRange().c0(),
                    element.getRange().c1(),
                    table
            );
        }

        if (offsets == null) {
            return false;
        }

        int pairCount = offsets.length / 2;

        for (int i = 0; i < pairCount; i++) {
            long startOffset = offsets[2 * i];
            long endOffset   = offsets[2 * i + 1];

            TableCell current = table.getCell(startOffset, doc);
            if (current.getEndOffset() - current.getStartOffset() > 1) {
                return true;
            }

            while ((current = current.getPrevCell()) != null) {
                long cs = current.getStartOffset();
                long ce = current.getEndOffset();
                if (ce <= endOffset) {
                    if (ce - cs > 1) {
                        return true;
                    }
                } else {
                    break;
                }
            }
        }

        return false;
    }


    public Table createTable(Document2 doc, long offset, AttributeSet2 attr,
                             TableDefaults props,
                             FloatRectangle bounds,
                             float width, boolean insideTable) {

        return TableRangeEditor.insertTableAtOffset(doc, offset, attr, props, bounds, width, insideTable);
    }

    /**
     * Inserts a column at the cell containing the given offset.
     *
     * @param sv      the current editor view
     * @param offset  the offset within the table to determine the target column
     */
    public void insertColumn(SimpleTextView sv, long offset) {
        if (!this.beginAction(sv, 1023)) {
            return;
        }

        Document2 doc = sv.getDocument();

        long[] offsets = { offset, offset };

        // Try to get the current FT table; if null, try to find a table at offsets
        Table table = sv.getFTState().getTable();
        if (table == null) {
            table = TableCellUtil.getTable(doc, offsets[0], offsets[1]);
        }
        if (table == null) {
            return;
        }

        // Expand range to the end of the cell at the given offset
        offsets[1] = table.getCell(offset, doc).getEndOffset();

        if (table.getTableAttr().isAllowSplit()) {
            AwManager.showErrorKey("w11070");
            return;
        }

        // Abort if the location is not editable
        if (!CommentEditor.checkEditable(offset, sv)) {
            return;
        }

        boolean rtl = (table.getTableAttr().getDirection() == 1);

        // A row may hold at most 64 children
        ArrayList<TableRow> rows = table.getRows();
        int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            if (rows.get(i).getChildrenCount() == 64) {
                AwManager.showErrorKey("w10306");
                return;
            }
        }

        if (TableCellUtil.isTableLocked(sv)) {
            return;
        }

        sv.stopViewEvent();
        sv.initActiveCompoundEdit();

        long[] newRange = TableCellUtil.normalizeOffsets(TableRangeEditor.trimSelectionSpan(doc, offsets, !rtl));

        TableAttr tAttr = table.getTableAttr();
        if (tAttr.getDirectionFlag() != 1) {
            if (tAttr.getDirectionFlag() == 4 && !tAttr.isResizable()) {
                float wndWidth = TableSpanUtil.getTableView(table, sv).getWindowWidth();
                if (TableSpanUtil.getTableView(table, sv).getParent().getType() == 5) {
                    if (table.getWidth() > wndWidth) {
                        tAttr.setRightPad(wndWidth);
                    } else {
                        TableRangeEditor.adjustTableWidth(table, TableSpanUtil.getTableView(table, sv).getWindowWidth());
                    }
                } else {
                    TableRangeEditor.adjustTableWidth(table, TableSpanUtil.getTableView(table, sv).getWindowWidth());
                }
            } else {
                TableRangeEditor.adjustTableWidth(table, TableSpanUtil.getTableView(table, sv).getWindowWidth());
            }
        }

        String actionName = MenuLabels.insertColumnLeft;

        TableSelectionHelper.refreshSelection(sv, false);

        doc.resetNoTrackWarning();

        sv.startViewEvent();
        sv.getCaret().setVisibleFlag(true);
        sv.getCaret().collapseTo(newRange[0], false);
        sv.getCaret().setVisibleFlag(false);

        sv.getCaret().addSelection(newRange);

        sv.fireUndoableEditUpdate(actionName);

        this.endAction(sv, 15);
    }

    /**
     * Appends a column at the right end of the current table.
     *
     * @param sv the SimpleTextView representing the current document view
     */
    @Override
    public void appendColumn(SimpleTextView sv) {
        if (!this.beginAction(sv, 1023)) {
            return;
        }

        Document2 doc = sv.getDocument();
        long[] offsets = TableCellUtil.getSelectionRanges(sv);

        Table table = sv.getFTState().getTable();

        if (table != null && !table.getTableAttr().isAllowSplit()) {
            // Retrieve the cell under the first selected offset
            TableElement cell = table.getCell(offsets[0], doc);

            if (!CommentEditor.checkEditable(sv.getSelectionStart(), sv)) {
                return;
            }

            boolean isUpDirection = (table.getTableAttr().getDirection() == 1);

            // A row may hold at most 64 children
            ArrayList<TableRow> rows = table.getRows();
            int rowCount = rows.size();
            for (int i = 0; i < rowCount; i++) {
                if (rows.get(i).getChildrenCount() == 64) {
                    AwManager.showErrorKey("w10306");
                    return;
                }
            }

            sv.stopViewEvent();
            sv.initActiveCompoundEdit();

            long[] newRange = TableRangeEditor.getRangeOffsets(doc, table, table.getEndCol(), 1, isUpDirection);
            newRange = TableCellUtil.normalizeOffsets(newRange);

            String msg = MenuLabels.insertColumnRight;
            TableSelectionHelper.refreshSelection(sv, false);

            // Move caret to the first cell of the previously selected range
            if (cell != null) {
                BasicRange range = cell.getRange();
                TableElement mergedCell = table.getCell(range.r0(), range.c0());
                if (mergedCell != null) {
                    sv.getCaret().collapseTo(mergedCell.getStartOffset(), false);
                } else {
                    sv.getCaret().collapseTo(offsets[0], false);
                }
            } else {
                sv.getCaret().collapseTo(offsets[0], false);
            }

            sv.getCaret().addSelection(newRange);

            doc.resetNoTrackWarning();
            sv.startViewEvent();
            sv.fireUndoableEditUpdate(msg);

            this.endAction(sv, 15);
            return;
        }
        AwManager.showErrorKey("w11070");
    }

    /**
     * Inserts a new row at the specified offset in the current table.
     *
     * @param sv the SimpleTextView representing the current document view
     * @param offset the character offset within the table cell where the new row is inserted
     */
    public void insertRow(SimpleTextView sv, long offset) {
        if (!this.beginAction(sv, 1023)) {
            return;
        }

        if (!CommentEditor.checkEditable(offset, sv)) {
            return;
        }

        sv.initActiveCompoundEdit();

        Document2 doc = sv.getDocument();

        Table table = sv.getFTState().getTable();

        // If no table exists, attempt to find it at the specified offset
        if (table == null) {
            table = TableUtils.findTableAt(offset, doc);
        }

        if (table != null) {
            if (table.getTableAttr().isAllowSplit()) {
                AwManager.showErrorKey("w11070");
                return;
            }

            sv.stopViewEvent();

            int rowIndex = table.getRow(offset, doc).getIndex();

            long startOffset = table.getEndOffset();

            // In the first row, bookmarks at the row start are kept in front of the new row
            boolean inFirstRow = table.getRow(0).containOffset(offset);
            if (inFirstRow) {
                startOffset = table.getRow(0).getStartOffset();
            }

            TextControl.setCaretOffset(offset);

            Bookmark[] bookmarks = null;

            if (inFirstRow && TextControl.isTableEnabled(sv.getComponentType()) && FUtilities.existHandler(0, doc)) {
                bookmarks = ((BookmarkHandler) doc.getHandler(0)).getAllBookmarkByStart(startOffset);
            }

            // Track the bookmark position using the position manager
            int index = doc.getPM2().addPosition(startOffset, true);

            TableRangeEditor.rebuildRowsForOffsets(doc, new long[] { offset, table.getRow(offset, doc).getEndOffset() }, true, false);

            long bmOff = doc.getPM2().getPosition(index);

            if (bookmarks != null) {
                for (int i = 0; i < bookmarks.length; i++) {
                    bookmarks[i].setStart(bmOff, doc);
                }
            }

            doc.getPM2().removePosition(index);

            startOffset = table.getRow(rowIndex).getStartOffset();

            TableSelectionHelper.refreshSelection(sv, false);

            sv.startViewEvent();
            sv.getCaret().setVisibleFlag(true);
            sv.getCaret().collapseTo(startOffset, false);
            sv.getCaret().setVisibleFlag(false);

            sv.fireUndoableEditUpdate("插入行");

            this.endAction(sv, 15);
        }
    }

    /**
     * Appends a new row at the end of the current table.
     *
     * @param sv the SimpleTextView representing the current document view
     */
    @Override
    public void appendRow(SimpleTextView sv) {
        if (!this.beginAction(sv, 1023)) {
            return;
        }

        if (!CommentEditor.checkEditable(sv.getSelectionStart(), sv)) {
            return;
        }

        sv.initActiveCompoundEdit();

        long[] offsets = TableCellUtil.getSelectionRanges(sv);

        Table table = sv.getFTState().getTable();

        Document2 doc = sv.getDocument();

        if (table != null) {
            if (table.getTableAttr().isAllowSplit()) {
                AwManager.showErrorKey("w11070");
                return;
            }

            TableElement element = table.getCell(offsets[0], doc);

            sv.stopViewEvent();

            long startOffset = table.getEndOffset() - 1;
            long endOffset = startOffset + 1;

            boolean inLastRow = table.getRow(table.getRowCount() - 1).containOffset(startOffset);

            TextControl.setCaretOffset(startOffset);

            Bookmark[] bookmarks = null;

            if (inLastRow && TextControl.isTableEnabled(sv.getComponentType()) && FUtilities.existHandler(0, doc)) {
                bookmarks = ((BookmarkHandler) doc.getHandler(0)).getAllBookmarkByStart(endOffset);
            }

            // Track the bookmark position using the position manager
            int index = doc.getPM2().addPosition(endOffset, true);

            TableRangeEditor.rebuildRowAtOffsets(doc, new long[] { startOffset, startOffset }, false);

            long bmOff = doc.getPM2().getPosition(index);

            if (bookmarks != null) {
                for (int i = 0; i < bookmarks.length; i++) {
                    bookmarks[i].setStart(bmOff, doc);
                }
            }

            doc.getPM2().removePosition(index);

            if (element != null) {
                BasicRange range = element.getRange();
                TableElement mergedElement = table.getCell(range.r0(), range.c0());
                if (mergedElement != null) {
                    sv.getCaret().collapseTo(mergedElement.getStartOffset(), false);
                } else {
                    sv.getCaret().collapseTo(offsets[0], false);
                }
            } else {
                sv.getCaret().collapseTo(offsets[0], false);
            }

            // Select the last row of the table
            TableElement lastRow = table.getRow(table.getEndRow());
            sv.getCaret().setSelectionArray(new long[] { lastRow.getStartOffset(), lastRow.getEndOffset() - 1 }, 0);

            sv.startViewEvent();

            sv.fireUndoableEditUpdate(MenuLabels.insertRowBottom);

            this.endAction(sv, 15);
        }
    }

    /**
     * Inserts a new table at the given offset within the given view.
     *
     * @param sv        the text view in which to insert the table.
     * @param offset    the offset in the document where the table is inserted.
     * @param defaults  the default table attributes to be applied.
     * @param param2    true when a compound edit has already been started.
     * @param param3    unused flag passed on by the caller.
     * @return the newly inserted table, or {@code null} if the insertion could not be performed.
     */
    public Table insertTable(SimpleTextView sv, long offset, TableDefaults defaults, boolean param2, boolean param3) {
        if (!this.beginAction(sv, 1023)) {
            return null;
        }
        sv.stopViewEvent();

        if (!param2) {
            sv.initActiveCompoundEdit();
        }

        Document2 doc = sv.getDocument();
        STAttrStyleManager styleMgr = doc.getAttributeStyleManager();

        // Move to the next character if the current one is a hidden comment
        if (styleMgr.isCommentHidden(doc.getLeaf(offset).getAttributes())) {
            offset++;
        }

        // Insert a new line if a comment exists at the insertion point
        if (((CommentHandler) doc.getHandler(3)).hasComment(offset, offset)) {
            doc.insertString(offset, "\n", null);
            offset++;
        }

        // Clean up paragraph attributes that could interfere with the table layout
        AttributeSet2 attrSet = ParagraphUtil.computeParagraph(doc, offset).getAttributes();
        ESimpleAttributeSet newAttrSet = new ESimpleAttributeSet(attrSet, doc);

        if (styleMgr.getBorderSetting(newAttrSet) != null) {
            styleMgr.setBorderSetting(newAttrSet, null);
        }
        if (styleMgr.getParaAboveBorder(newAttrSet) != null) {
            styleMgr.setParaAboveBorder(newAttrSet, null);
        }
        if (styleMgr.getParaBelowBorder(newAttrSet) != null) {
            styleMgr.setParaBelowBorder(newAttrSet, null);
        }
        if (styleMgr.getParaLeftBorder(newAttrSet) != null) {
            styleMgr.setParaLeftBorder(newAttrSet, null);
        }
        if (styleMgr.getParaRightBorder(newAttrSet) != null) {
            styleMgr.setParaRightBorder(newAttrSet, null);
        }
        if (styleMgr.getParaCentreBorder(newAttrSet) != null) {
            styleMgr.setParaCentreBorder(newAttrSet, null);
        }

        if (styleMgr.getParaSpecialIndentType(newAttrSet) != 0) {
            styleMgr.setParaSpecialIndentType(newAttrSet, 0);
        }
        if (styleMgr.getParaSpecialIndentValue(newAttrSet) != 0.0f) {
            styleMgr.setParaSpecialIndentValue(newAttrSet, 0.0f);
        }
        if (styleMgr.getParaLeftIndent(newAttrSet) != 0.0f) {
            styleMgr.setParaLeftIndent(newAttrSet, 0.0f);
        }
        styleMgr.setParaShading(newAttrSet, null);

        defaults.setColumnStyle(newAttrSet);

        AttributeSet2 inputAttrs = sv.getInputAttrManager().getAttributesAt(offset);
        ESimpleAttributeSet newInputAttrs = new ESimpleAttributeSet(inputAttrs, doc);
        newInputAttrs.removeAttribute(51);
        newInputAttrs.removeAttribute(150);
        newInputAttrs.removeAttribute(16428);
        LayoutManager.getInstance().updateAttrs(newInputAttrs, doc);

        defaults.setRowStyle(newInputAttrs);

        boolean rtlFlag;

        if (TextControl.setCaretOffset(offset) == 0) {
            Table cellTable = TableUtils.findTableAt(offset, doc);

            if (cellTable != null) {
                TableCell cell = cellTable.getCell(offset, doc);

                if (cell.getFormat().isUnderline()) {
                    if (AwManager.showErrorKey("w50949") != 0) {
                        sv.startViewEvent();
                        sv.fireUndoableEditUpdate(MenuLabels.insertTable);
                        this.endAction(sv, 15);
                        return null;
                    }
                    TableRangeEditor.resetCellFormat(doc, cellTable, cell);
                }

                rtlFlag = sv.getViewType() == 0
                        && cell.getFormat().getTextDirection() > 0
                        && cell.getFormat().getTextDirection() < 4;
            } else {
                int direction = TableCellUtil.getTextDirectionAt(doc, offset);
                if (direction > 0 && direction < 4) {
                    rtlFlag = true;
                } else {
                    rtlFlag = false;
                }
            }
        } else {
            rtlFlag = false;
        }

        int autoFit = defaults.getAutoFit();
        float colWidth = defaults.getColumnWidth();
        int n = defaults.getColumn();
        float totalWidth;

        if (autoFit == 0 && colWidth > 0.0f) {
            totalWidth = colWidth * n;

            if (!SheetOptions.isShowFormulaErrors()) {
                totalWidth = TableUtils.roundToPrecision(totalWidth, SheetOptions.getStartSheetIndex());
            }
        } else {
            // Take the width from the preceding table or the column view
            TableElement prevTable = TableUtils.findTableAt(offset - 1, doc);

            if (prevTable != null) {
                totalWidth = prevTable.getWidth();
                float colw = TableViewUtil.getColumnWidth(sv, offset);
                if (!(Math.abs(totalWidth - colw) < 1.0f)) {
                    totalWidth = colw;
                }
            } else {
                totalWidth = TableViewUtil.getColumnWidth(sv, offset);
            }
        }

        boolean isAutoCaption = CaptionHandler.isAutoCaptionUpOfFT();
        long off = isAutoCaption && (offset < 1152921504606846976L || offset >= 5764607523034234880L)
                ? ((CaptionHandler) doc.getHandler(16))
                .insertAutoCaption(CaptionConstantsObj.CHECK[3], sv, Long.valueOf(offset)) : offset;

        // Insert a break before the table
        AttributeSet2 attr = sv.getInputAttributes();
        ((AWHandler) doc.getHandler(21)).handlerBreak(sv, off, String.valueOf('\u000b'), attr);

        Table table = this.createTable(doc, off, attr, defaults, null, totalWidth, TableUtils.findTableAt(off, doc) != null);

        int[] pTableColumns = defaults.getMargins();
        Table beforeTable = TableUtils.findTableAt(table.getStartOffset() - 1, doc);
        boolean mergeBefore;

        // Join with the preceding table when both fit together
        if (beforeTable != null && TableUtils.canMergeTables(beforeTable, table)
                && beforeTable.getTableAttr().getStyleLook() != null
                && pTableColumns != null
                && pTableColumns[0] == beforeTable.getTableAttr().getStyleLook()[0]) {
            table = TableRangeEditor.mergeTables(doc, beforeTable, table);
            mergeBefore = true;
        } else {
            mergeBefore = false;
        }

        if (pTableColumns != null && pTableColumns[0] != 0) {
            RulerStyleUtil.applyRuler(sv, pTableColumns, false, table);
            TableRangeEditor.applyFormatRevision(table);
        }

        if ((off < 1152921504606846976L || off >= 5764607523034234880L) && !isAutoCaption) {
            Table tc = TableUtils.findTableAt(off + 1, doc);
            ((CaptionHandler) doc.getHandler(16)).insertAutoCaption(CaptionConstantsObj.CHECK[3], sv, tc);
        }

        if (table != null && rtlFlag) {
            table.getTableAttr().setAutoFit(rtlFlag);
            ESimpleAttributeSet attrs = new ESimpleAttributeSet();

            doc.getAttributeStyleManager().setNeedRaoPai(attrs, rtlFlag);

            ((ParagraphElement) table.getElement()).setAttributes(attrs, doc.getAuxSheet());
        }

        sv.startViewEvent();

        // Position after table insertion
        long spOffset;
        if (mergeBefore) {
            spOffset = beforeTable.getEndOffset();
        } else {
            spOffset = table.getStartOffset();
        }

        if (NavigatorHub.getInstance().findRevisionAt(BorderUtil.getPageAt(sv, off), off, true) != null) {
            if (mergeBefore) {
                spOffset = beforeTable.getEndOffset();
            } else if (table.getStartOffset() > 0) {
                spOffset = table.getStartOffset() - 1;
            } else {
                spOffset = 0;
            }
        }

        sv.getCaret().selectAt(spOffset, false);

        PageView2 pv = BorderUtil.getPageAt(sv, spOffset);
        RevisionState rsCurrent = NavigatorHub.getInstance().findRevisionAt(pv, spOffset, true);
        if (rsCurrent != null && rsCurrent.getRevisionType() == 1) {
            sv.getCaret().setAutoScroll(true);
        }

        sv.fireUndoableEditUpdate(MenuLabels.insertTable);

        this.endAction(sv, 15);
        return table;
    }

    public void deleteColumn(SimpleTextView sv, long offset) {
        if (!this.beginAction(sv, 1023)) {
            return;
        }

        // abort if the location is not editable
        if (!CommentEditor.checkEditable(sv.getSelectionStart(), sv)) {
            return;
        }

        Document2 doc = sv.getDocument();
        Table table = sv.getFTState().getTable();

        if (table == null) {
            table = TableUtils.findTableByOffset(doc, offset);
        }
        if (table == null) {
            return;
        }

        if (table.getTableAttr().isAllowSplit()) {
            AwManager.showErrorKey("w11070");
            return;
        }

        if (table != null) {
            if (TableCellUtil.isTableLocked(sv)) {
                return;
            }

            // Ask before deleting columns that contain text
            if (hasMultiCharCell(sv, table, offset, false) && AwManager.showErrorKey("c51821") != 0) {
                doc.resetNoTrackWarning();
                return;
            }

            sv.stopViewEvent();
            sv.initActiveCompoundEdit();
            long spOffset = table.getStartOffset();
            int col = table.getCell(offset, doc).getRange().getStartColumn();
            float originWidth = TableSpanUtil.getTableView(table, sv).getWindowWidth();
            TableRangeEditor.resetRangeAttr(doc, new long[]{offset, table.getCell(offset, doc).getEndOffset()});

            if (doc.getTableList().contains(table)) {
                TableCell cell = table.getCellForGrid(0, col);
                if (cell == null) {
                    cell = table.getCellForGrid(0, table.getRow(0).getRange().getEndColumn() - 1);
                } else if (cell.isSelected()) {
                    cell = cell.getRightCell();
                }
                spOffset = cell.getStartOffset();
                // 先删除表格再设置宽度
                TableUtils.updateTableWidth(table, originWidth);
            }
            TableSelectionHelper.refreshSelection(sv, true);
            doc.resetNoTrackWarning();
            sv.startViewEvent();
            sv.getCaret().addOffset(spOffset);
            sv.fireUndoableEditUpdate(MenuLabels.deleteColumn);
            this.endAction(sv, 5);
        }
    }

    public void deleteRow(SimpleTextView sv, long offset) {
        if (!beginAction(sv, 1023)) {
            return;
        }

        // check if the location is editable; abort if not
        if (!CommentEditor.checkEditable(sv.getSelectionStart(), sv)) {
            return;
        }

        Document2 doc = sv.getDocument();
        Table table = sv.getFTState().getTable();

        if (table == null) {
            table = TableUtils.findTableAt(offset, doc);
        }
        if (table == null) {
            return;
        }

        if (table.getTableAttr().isAllowSplit()) {
            AwManager.showErrorKey("w11070");
            return;
        }

        // Ask before deleting a row that contains text
        if (hasMultiCharCell(sv, table, offset, true) && AwManager.showErrorKey("c51821") != 0) {
            return;
        }

        sv.stopViewEvent();
        sv.initActiveCompoundEdit();

        TableView view = TableSpanUtil.getTableView(table, sv);
        float originWidth = view == null ? 100.0f : view.getWindowWidth();
        TableRangeEditor.deleteRowsRange(doc, new long[]{offset, table.getRow(offset, doc).getEndOffset()});

        if (doc.getTableList().contains(table)) {
            // 先删除表格再设置宽度
            TableUtils.updateTableWidth(table, originWidth);
        }

        TableSelectionHelper.refreshSelection(sv, true);
        sv.startViewEvent();
        sv.getCaret().addOffset(offset);
        sv.fireUndoableEditUpdate(MenuLabels.deleteRow);
        this.endAction(sv, 15);
    }

    @Override
    public TableRubber getControl(SimpleTextView sv, long offset) {
        return TableSelectionHelper.createSelectionHandle(sv, offset);
    }

    /**
     * Copies the selected table cells into a clip item.
     *
     * @param offsets the offsets that identify the range of cells to copy
     * @param doc the {@code Document2} containing the table
     * @param view the {@code SimpleTextView} in which the content is being edited
     * @return the clip item holding the copied range
     */
    @Override
    public ClipItem copyToClip(long[] offsets, Document2 doc, SimpleTextView view) {
        return TableCopyHelper.copyToClipboard(offsets, doc, view);
    }

    /**
     * Changes the text direction of the given cells and adjusts the row heights.
     *
     * @param view the view of the current document
     * @param table the table to which the cells belong
     * @param ranges the selected offsets
     * @param direction the new text direction
     */
    @Override
    public void insertCells(SimpleTextView view, Table table, long[] ranges, byte direction) {
        Document2 doc = table.getDocument();
        int[][] cellRanges = TableRangeEditor.buildElementRanges(doc, table, ranges);
        int length = cellRanges.length;
        boolean result = false;          // a cell of the current row changed its direction
        boolean justOne = false;         // the current row holds a cell spanning several rows
        float offSetHeight = 75.0f;
        float rowHeight = 0.0f;

        for (int i = 0; i < length; i++) {
            int row = cellRanges[i][0];
            int columnStart = cellRanges[i][1];
            int columnEnd = cellRanges[i][2];

            TableRow tableRow = table.getRow(row);
            for (int j = columnStart; j <= columnEnd; j++) {
                TableCell cell = tableRow.getCell(j);

                if (cell.isFormula()) {
                    if (cell.getLeftCell().getRange().getRowCount() > 1) {
                        justOne = true;
                    }
                } else if (cell.getRange().getRowCount() > 1) {
                    justOne = true;
                }

                if (!cell.isSelected() && !cell.isFormula() && !cell.getFormat().isLocked()) {
                    byte tdir = cell.getFormat().getTextDirection();
                    if (tdir != direction) {
                        cell.getFormat().setTextDirection(direction);
                        ArrayList<Table> tcTables = cell.getSubTables();

                        if (tcTables != null) {
                            int sz = tcTables.size();
                            for (int k = 0; k < sz; k++) {
                                if (tcTables.get(k) != null) {
                                    RulerStyleUtil.resetRuler(tcTables.get(k), false);
                                }
                            }
                        }

                        rowHeight = tableRow.getFlags().getScale();
                        // Without a fixed row height use the height of the row's view
                        if (rowHeight == 0.0f) {
                            long off = tableRow.getEndOffset() - 1;
                            FTView rv = (FTView) TableSpanUtil.getTableAt(view, off);
                            if (rv != null && !rv.isDispose()) {
                                TableChildView cv = (TableChildView) rv.getChildView(off);
                                if (cv != null && !cv.isDispose()) {
                                    offSetHeight = cv.getHeight();
                                }
                            }
                        }
                        ((WPShapeMediator) view.getMediator())
                                .changeObjectsDirection(tdir, direction, cell.getStartOffset(),
                                cell.getEndOffset() - cell.getStartOffset());
                        TableRangeEditor.deleteRange(table, cell);
                        TableSelectionHelper.adjustParaIndent(cell, doc, direction);

                        result = true;
                    }
                } else if (cell.isSelected()) {
                    cell.getFormat().setTextDirection(cell.getFormat().getTextDirection());
                }
            }
            if (result) {
                // Vertical text directions
                if (direction == 1 || direction == 2 || direction == 3) {
                    if (justOne) {
                        if (rowHeight == 0.0f) {
                            tableRow.getFlags().setScale(offSetHeight - 1.0f);
                            TableRangeEditor.deleteRows(table, row, row);
                        }
                    } else {
                        if (view.getSelectionArray() != null) {
                            TableCell r = tableRow.getCell(columnStart).getRightCell();
                            long offset;
                            if (r == null) {
                                TableCell prev = tableRow.getCell(columnEnd).getPrevCell();
                                if (prev != null && prev.isFormula()) {
                                    offset = prev.getLeftCell().getStartOffset();
                                    result = TableSelectionHelper.isOffsetUnselected(view, offset);
                                }
                            } else if (!r.isFormula()) {
                                r = tableRow.getCell(columnEnd).getPrevCell();
                                if (r != null && r.isFormula()) {
                                    offset = r.getLeftCell().getStartOffset();
                                    result = TableSelectionHelper.isOffsetUnselected(view, offset);
                                }
                            } else {
                                offset = r.getLeftCell().getStartOffset();
                                result = TableSelectionHelper.isOffsetUnselected(view, offset);
                            }
                        }
                        if (result) {
                            if (offSetHeight != 75.0f) {
                                tableRow.getFlags().setScale(75.0f > offSetHeight ? 75.0f : offSetHeight);
                            }
                        } else if (rowHeight == 0.0f) {
                            tableRow.getFlags().setScale(offSetHeight - 1.0f);
                        }
                        TableRangeEditor.deleteRows(table, row, row);
                    }
                }
                result = false;
                justOne = false;
            }
        }
    }

    @Override
    public void applyKey(SimpleTextView sv, char ch, Table[] tables, int startIndex, boolean trusted) {
        TableControl.typeCharacter(sv, tables[startIndex].getStartOffset(), ch, true, trusted);
    }

    @Override
    public void pasteClip(boolean flag, long[] offsets, Document2 doc, SimpleTextView view, ClipItem item) {
        TableCopyHelper.paste(flag, offsets, doc, view, item);
    }

    /**
     * Collects the border and layout state of the selected cells.
     */
    @Override
    public ArrowStyle getCellRange(Table src, long[] ranges) {
        ArrowStyle arrowStyle = new ArrowStyle();
        Document2 doc = src.getDocument();
        boolean styleEq = ranges[0] == ranges[1];
        long[] tmpRange;
        // A collapsed selection or the whole table is handled row by row
        if (ranges[0] == ranges[1]
                || (ranges[0] == src.getStartOffset() && ranges[1] == src.getEndOffset())) {
            int tableRowCount = src.getChildrenCount();
            tmpRange = new long[tableRowCount * 2];
            for (int i = 0; i < tableRowCount; i++) {
                tmpRange[2 * i] = src.getRow(i).getStartOffset();
                tmpRange[2 * i + 1] = src.getRow(i).getEndOffset();
            }
        } else {
            tmpRange = ranges;
        }
        int length = tmpRange.length;
        int lastPairIndex = length - 2;
        long anchorStart = tmpRange[0];
        long anchorEnd = tmpRange[lastPairIndex];
        long startOffset = tmpRange[0];
        TableElement row = src.getRow(tmpRange[0], doc);
        long endOffset = (tmpRange[1] == row.getEndOffset()) ? row.getEndOffset() - 2 : tmpRange[1] - 1;
        // the selection covers several rows
        boolean anchorFlag = src.getRow(anchorStart, doc).getIndex() != src.getRow(anchorEnd, doc).getIndex();
        // the selection covers several cells of a row
        boolean rangeFlag = src.getCell(startOffset, doc).getIndex() != src.getCell(endOffset, doc).getIndex();
        boolean cellFlag = src.getRowCount() > 1;
        boolean rowFlag = src.getRow(0).getChildrenCount() > 2;
        if (cellFlag && rowFlag) {
            arrowStyle.setBevel(true);
        } else if (cellFlag && !rowFlag) {
            arrowStyle.setTailFlipped(true);
        } else if (rowFlag && !cellFlag) {
            arrowStyle.setOutward(true);
        } else if (!rowFlag && !cellFlag) {
            arrowStyle.setFlipped(true);
        }
        if (TableBorderHelper.isIrregularSelection(doc, src, tmpRange) || styleEq) {
            arrowStyle.setKind(3);
        } else if (tmpRange[0] == src.getCell(tmpRange[0], doc).getStartOffset()
                && tmpRange[length - 1] == src.getCell(tmpRange[length - 1] - 1, doc).getEndOffset()) {
            // the selection starts and ends on cell bounds
            arrowStyle.setKind(2);
        } else {
            Element2 paragraph = doc.getParagraph(tmpRange[0]);
            if (paragraph == doc.getParagraph(tmpRange[length - 1])
                    && (paragraph.getStartOffset(doc) != tmpRange[0] || paragraph.getEndOffset(doc) != tmpRange[length - 1])) {
                arrowStyle.setKind(0);
            } else {
                arrowStyle.setKind(1);
            }
        }
        if (styleEq) {
            arrowStyle.setLegacyFlag(true);
            arrowStyle.setStartHeadOn(true);
            arrowStyle.setHasEnd(true);
        } else if (anchorFlag && rangeFlag) {
            arrowStyle.setStartHeadOn(true);
        } else if (anchorFlag && !rangeFlag) {
            arrowStyle.setEndHeadOn(true);
        } else if (rangeFlag && !anchorFlag) {
            arrowStyle.setHasStart(true);
        } else if (!rangeFlag && !anchorFlag) {
            arrowStyle.setHasEnd(true);
        }
        if (arrowStyle.getKind() != 2 && arrowStyle.getKind() != 3) {
            if (arrowStyle.getKind() == 0) {
                BorderAttrUtil.fillMixedBorderAlt(doc, tmpRange[0], tmpRange[length - 1], arrowStyle);
            } else {
                BorderAttrUtil.fillArrowStyle(doc, tmpRange[0], tmpRange[length - 1], arrowStyle);
            }
            return arrowStyle;
        }

        // Table defaults, used for borders that are not set on the cell (-1)
        ChartStyle styles = src.getTableAttr().getBorderColor();
        boolean appearance = !src.getTableAttr().isSticky();
        boolean vertical = src.getTableAttr().getDirection() == 1;
        int tableTopType = styles.mode;
        int tableLeftType = styles.fillType;
        int tableBottomType = styles.lineType;
        int tableRightType = styles.shadowType;
        int tableInnerRowType = styles.titleType;
        int tableInnerColType = styles.axisType;
        int tableDiagDownType = styles.gridType;
        int tableDiagUpType = styles.textType;
        Color tableTopColor = styles.lineColor;
        Color tableLeftColor = styles.shadowColor;
        Color tableBottomColor = styles.fillColor;
        Color tableRightColor = styles.textColor;
        Color tableInnerRowColor = styles.axisColor;
        Color tableInnerColColor = styles.legendColor;
        Color tableDiagDownColor = styles.titleColor;
        Color tableDiagUpColor = styles.gridColor;
        float tableTopWidth = styles.lineWidth;
        float tableLeftWidth = styles.shadowWidth;
        float tableBottomWidth = styles.fillWidth;
        float tableRightWidth = styles.textWidth;
        float tableInnerRowWidth = styles.axisWidth;
        float tableInnerColWidth = styles.legendWidth;
        float tableDiagDownWidth = styles.titleWidth;
        float tableDiagUpWidth = styles.gridWidth;

        // Borders of the first selected cell
        TableCell headCell = src.getCell(tmpRange[0], doc);
        int headRowIndex = headCell.getParent().getIndex();
        int headColIndex = headCell.getIndex();
        ChartStyle headStyles = headCell.getFormat().getBackColor();
        int headTopType = headStyles.mode;
        int headLeftType = headStyles.fillType;
        int headBottomType = headStyles.lineType;
        int headRightType = headStyles.shadowType;
        int headDiagDownType = headStyles.gridType;
        int headDiagUpType = headStyles.textType;
        Color headTopColor = headStyles.lineColor;
        Color headLeftColor = headStyles.shadowColor;
        Color headBottomColor = headStyles.fillColor;
        Color headRightColor = headStyles.textColor;
        Color headDiagDownColor = headStyles.titleColor;
        Color headDiagUpColor = headStyles.gridColor;
        float headTopWidth = headStyles.lineWidth;
        float headLeftWidth = headStyles.shadowWidth;
        float headBottomWidth = headStyles.fillWidth;
        float headRightWidth = headStyles.textWidth;
        float headDiagDownWidth = headStyles.titleWidth;
        float headDiagUpWidth = headStyles.gridWidth;
        if (headTopType == -1) {
            if (headRowIndex == 0) {
                headTopColor = tableTopColor;
                headTopWidth = tableTopWidth;
                headTopType = tableTopType;
            } else {
                headTopColor = tableInnerRowColor;
                headTopWidth = tableInnerRowWidth;
                headTopType = tableInnerRowType;
            }
        }
        if (appearance) {
            TableBorderHelper.lineStyle = headTopType;
            TableBorderHelper.lineColor = headTopColor;
            TableBorderHelper.lineWidth = headTopWidth;
            TableBorderHelper.resolveLeft(src, headCell);
            headTopType = TableBorderHelper.lineStyle;
            headTopColor = TableBorderHelper.lineColor;
            headTopWidth = TableBorderHelper.lineWidth;
        }
        if (headLeftType == -1) {
            if (headColIndex == 0) {
                headLeftColor = tableLeftColor;
                headLeftWidth = tableLeftWidth;
                headLeftType = tableLeftType;
            } else {
                headLeftType = tableInnerColType;
                headLeftColor = tableInnerColColor;
                headLeftWidth = tableInnerColWidth;
            }
        }
        if (appearance) {
            TableBorderHelper.lineStyle = headLeftType;
            TableBorderHelper.lineColor = headLeftColor;
            TableBorderHelper.lineWidth = headLeftWidth;
            TableBorderHelper.resolveRight(src, headCell);
            headLeftType = TableBorderHelper.lineStyle;
            headLeftColor = TableBorderHelper.lineColor;
            headLeftWidth = TableBorderHelper.lineWidth;
        }
        if (headBottomType == -1) {
            headBottomColor = tableInnerRowColor;
            headBottomWidth = tableInnerRowWidth;
            headBottomType = tableInnerRowType;
        }
        if (headRightType == -1) {
            headRightType = tableInnerColType;
            headRightColor = tableInnerColColor;
            headRightWidth = tableInnerColWidth;
        }
        if (headDiagDownType == -1) {
            headDiagDownType = tableDiagDownType;
            headDiagDownColor = tableDiagDownColor;
            headDiagDownWidth = tableDiagDownWidth;
        }
        if (headDiagUpType == -1) {
            headDiagUpType = tableDiagUpType;
            headDiagUpColor = tableDiagUpColor;
            headDiagUpWidth = tableDiagUpWidth;
        }

        // Borders of the last selected cell
        int lastIndex = length - 1;
        TableCell endCell = src.getCell(tmpRange[lastIndex] - 1, doc);
        if (endCell.isSelected()) {
            endCell = endCell.getRightCell();
        }
        ChartStyle endStyles = endCell.getFormat().getBackColor();
        int endRowIndex = endCell.getParent().getIndex();
        int endColIndex = endCell.getIndex();
        int endBottomType = endStyles.lineType;
        Color endBottomColor = endStyles.fillColor;
        float endBottomWidth = endStyles.fillWidth;
        TableCell rightMostCell;
        // Walk to the right-most selected cell of the last row
        while (true) {
            rightMostCell = endCell.getPrevCell();
            if (rightMostCell != null && rightMostCell.isFormula()) {
                rightMostCell = rightMostCell.getLeftCell();
            }
            if (rightMostCell == null || !TableBorderHelper.isInSelection(rightMostCell, tmpRange) || rightMostCell.isSelected()) {
                rightMostCell = endCell;
            }
            if (rightMostCell.getPrevCell() == null || rightMostCell.getPrevCell().isSelected()
                    || !rightMostCell.getPrevCell().isFormula()
                    || !TableBorderHelper.isInSelection(rightMostCell.getPrevCell().getLeftCell(), tmpRange)) {
                break;
            }
            endCell = rightMostCell;
        }
        ChartStyle rightStyles = rightMostCell.getFormat().getBackColor();
        int endRightType = rightStyles.shadowType;
        Color endRightColor = rightStyles.textColor;
        float endRightWidth = rightStyles.textWidth;
        if (endBottomType == -1) {
            if (endRowIndex == src.getChildrenCount() - 1) {
                endBottomColor = tableBottomColor;
                endBottomWidth = tableBottomWidth;
                endBottomType = tableBottomType;
            } else {
                endBottomColor = tableInnerRowColor;
                endBottomWidth = tableInnerRowWidth;
                endBottomType = tableInnerRowType;
            }
        }
        if (appearance) {
            TableBorderHelper.lineStyle = endBottomType;
            TableBorderHelper.lineColor = endBottomColor;
            TableBorderHelper.lineWidth = endBottomWidth;
            TableBorderHelper.resolveBottom(src, rightMostCell);
            endBottomType = TableBorderHelper.lineStyle;
            endBottomColor = TableBorderHelper.lineColor;
            endBottomWidth = TableBorderHelper.lineWidth;
        }
        if (endRightType == -1) {
            if (endColIndex == rightMostCell.getParent().getChildrenCount() - 2) {
                endRightColor = tableRightColor;
                endRightWidth = tableRightWidth;
                endRightType = tableRightType;
            } else {
                endRightType = tableInnerColType;
                endRightColor = tableInnerColColor;
                endRightWidth = tableInnerColWidth;
            }
        }
        if (appearance) {
            TableBorderHelper.lineStyle = endRightType;
            TableBorderHelper.lineColor = endRightColor;
            TableBorderHelper.lineWidth = endRightWidth;
            TableBorderHelper.resolveTop(src, rightMostCell);
            endRightType = TableBorderHelper.lineStyle;
            endRightColor = TableBorderHelper.lineColor;
            endRightWidth = TableBorderHelper.lineWidth;
        }

        // Top border of the first selected row
        TableRow firstRow = src.getRow(tmpRange[0], doc);
        TableCell rowEndCell = src.getCell(tmpRange[1] - 1, doc);
        TableCell lastTopCell = rowEndCell.isSelected() ? rowEndCell.getRightCell() : rowEndCell;
        int topIndex = headCell.getIndex();
        int topEndIndex = lastTopCell.getIndex();
        boolean topAllAuto = true;
        boolean topSame = true;
        for (; topIndex <= topEndIndex; topIndex++) {
            TableCell painting = firstRow.getCell(topIndex);
            if (!painting.isFormula()) {
                ChartStyle cellStyles = painting.getFormat().getBackColor();
                int type = cellStyles.mode;
                Color color = cellStyles.lineColor;
                float width = cellStyles.lineWidth;
                if (type == -1) {
                    if (headRowIndex == 0) {
                        color = tableTopColor;
                        width = tableTopWidth;
                        type = tableTopType;
                    } else {
                        color = tableInnerRowColor;
                        width = tableInnerRowWidth;
                        type = tableInnerRowType;
                    }
                }
                if (appearance) {
                    TableBorderHelper.lineStyle = type;
                    TableBorderHelper.lineColor = color;
                    TableBorderHelper.lineWidth = width;
                    TableBorderHelper.resolveLeft(src, painting);
                    type = TableBorderHelper.lineStyle;
                    color = TableBorderHelper.lineColor;
                    width = TableBorderHelper.lineWidth;
                }
                if (topAllAuto) {
                    topAllAuto = headTopType == -2 && type == -2;
                }
                if (topSame) {
                    topSame = headTopType == -2 && type == -2
                            || headTopType == type && Units.isSameColor(headTopColor, color) && headTopWidth == width;
                }
                if (!topAllAuto && !topSame) {
                    break;
                }
            }
        }
        if (!topAllAuto) {
            if (topSame) {
                arrowStyle.setMidSet(true);
                arrowStyle.setMidIndexRaw(headTopType == -2 ? -1 : headTopType);
                arrowStyle.setMidColor(headTopColor);
                arrowStyle.setMidWidth(headTopWidth);
            } else {
                arrowStyle.setMidDefault(true);
            }
        }

        // Left border of every selected row
        boolean leftAllAuto = true;
        boolean leftSame = true;
        for (int i = 0; i < length; i += 2) {
            TableCell painting = src.getCell(tmpRange[i], doc);
            do {
                TableCell next = painting.getRightCell();
                if (next != null && next.isFormula()) {
                    next = next.getLeftCell();
                }
                if (next != null && TableBorderHelper.isInSelection(next, tmpRange)) {
                    painting = next;
                }
            } while (painting.getRightCell() != null && painting.getRightCell().isFormula()
                    && TableBorderHelper.isInSelection(painting.getRightCell().getLeftCell(), tmpRange));
            int colIndex = painting.getIndex();
            ChartStyle cellStyles = painting.getFormat().getBackColor();
            int type = cellStyles.fillType;
            Color color = cellStyles.shadowColor;
            float width = cellStyles.shadowWidth;
            if (type == -1) {
                if (colIndex == 0) {
                    color = tableLeftColor;
                    width = tableLeftWidth;
                    type = tableLeftType;
                } else {
                    type = tableInnerColType;
                    color = tableInnerColColor;
                    width = tableInnerColWidth;
                }
            }
            if (appearance) {
                TableBorderHelper.lineStyle = type;
                TableBorderHelper.lineColor = color;
                TableBorderHelper.lineWidth = width;
                TableBorderHelper.resolveRight(src, painting);
                type = TableBorderHelper.lineStyle;
                color = TableBorderHelper.lineColor;
                width = TableBorderHelper.lineWidth;
            }
            if (leftAllAuto) {
                leftAllAuto = headLeftType == -2 && type == -2;
            }
            if (leftSame) {
                leftSame = (headLeftType == -2 && type == -2)
                        || (headLeftType == type && Units.isSameColor(headLeftColor, color) && headLeftWidth == width);
            }
            if (!leftAllAuto && !leftSame) {
                break;
            }
        }
        if (!leftAllAuto) {
            if (leftSame) {
                arrowStyle.setEndSet(true);
                arrowStyle.setEndIndexRaw(headLeftType == -2 ? -1 : headLeftType);
                arrowStyle.setEndColor(headLeftColor);
                arrowStyle.setEndWidth(headLeftWidth);
            } else {
                arrowStyle.setEndDefault(true);
            }
        }

        // Bottom border of the last selected row
        int bottomIndex = src.getCell(tmpRange[lastPairIndex], doc).getIndex();
        TableCell bottomEndCell = src.getCell(tmpRange[lastIndex] - 1, doc);
        if (bottomEndCell.isSelected()) {
            bottomEndCell = bottomEndCell.getRightCell();
        }
        int bottomEndIndex = bottomEndCell.getIndex();
        int startRow = bottomEndCell.getRange().getStartRow();
        int endRow = bottomEndCell.getRange().getEndRow();
        boolean bottomAllAuto = true;
        boolean bottomSame = true;
        for (; bottomIndex <= bottomEndIndex; bottomIndex++) {
            TableCell painting = src.getCell(startRow, bottomIndex);
            if (!painting.isMerged() || painting.getRange().getEndRow() <= endRow) {
                if (painting.isFormula()) {
                    if (painting.getLeftCell().getRange().getEndRow() != endRow) {
                        continue;
                    }
                    painting = painting.getLeftCell();
                }
                ChartStyle cellStyles = painting.getFormat().getBackColor();
                int type = cellStyles.lineType;
                Color color = cellStyles.fillColor;
                float width = cellStyles.fillWidth;
                if (type == -1) {
                    if (endRow == src.getChildrenCount() - 1) {
                        color = tableBottomColor;
                        width = tableBottomWidth;
                        type = tableBottomType;
                    } else {
                        color = tableInnerRowColor;
                        width = tableInnerRowWidth;
                        type = tableInnerRowType;
                    }
                }
                if (appearance) {
                    TableBorderHelper.lineStyle = type;
                    TableBorderHelper.lineColor = color;
                    TableBorderHelper.lineWidth = width;
                    TableBorderHelper.resolveBottom(src, painting);
                    type = TableBorderHelper.lineStyle;
                    color = TableBorderHelper.lineColor;
                    width = TableBorderHelper.lineWidth;
                }
                if (bottomAllAuto) {
                    bottomAllAuto = endBottomType == -2 && type == -2;
                }
                if (bottomSame) {
                    bottomSame = endBottomType == -2 && type == -2
                            || endBottomType == type && Units.isSameColor(endBottomColor, color) && endBottomWidth == width;
                }
                if (!bottomAllAuto && !bottomSame) {
                    break;
                }
            }
        }
        if (!bottomAllAuto) {
            if (bottomSame) {
                arrowStyle.setFirstSet(true);
                arrowStyle.setFirstIndexRaw(endBottomType == -2 ? -1 : endBottomType);
                arrowStyle.setFirstColor(endBottomColor);
                arrowStyle.setFirstWidth(endBottomWidth);
            } else {
                arrowStyle.setFirstDefault(true);
            }
        }

        // Right border of every selected row
        boolean rightAllAuto = true;
        boolean rightSame = true;
        for (int i = 1; i < length; i += 2) {
            TableCell painting = src.getCell(tmpRange[i] - 1, doc);
            if (painting.isSelected()) {
                painting = painting.getRightCell();
            }
            do {
                TableCell next = painting.getPrevCell();
                if (next != null && next.isFormula()) {
                    next = next.getLeftCell();
                }
                if (next != null && TableBorderHelper.isInSelection(next, tmpRange) && !next.isSelected()) {
                    painting = next;
                }
            } while (painting.getPrevCell() != null && !painting.getPrevCell().isSelected() && painting.getPrevCell().isFormula()
                    && TableBorderHelper.isInSelection(painting.getPrevCell().getLeftCell(), tmpRange));
            int colIndex = painting.getIndex();
            ChartStyle cellStyles = painting.getFormat().getBackColor();
            int type = cellStyles.shadowType;
            Color color = cellStyles.textColor;
            float width = cellStyles.textWidth;
            if (type == -1) {
                if (colIndex == painting.getParent().getChildrenCount() - 2) {
                    color = tableRightColor;
                    width = tableRightWidth;
                    type = tableRightType;
                } else {
                    type = tableInnerColType;
                    color = tableInnerColColor;
                    width = tableInnerColWidth;
                }
            }
            if (appearance) {
                TableBorderHelper.lineStyle = type;
                TableBorderHelper.lineColor = color;
                TableBorderHelper.lineWidth = width;
                TableBorderHelper.resolveTop(src, painting);
                type = TableBorderHelper.lineStyle;
                color = TableBorderHelper.lineColor;
                width = TableBorderHelper.lineWidth;
            }
            if (rightAllAuto) {
                rightAllAuto = endRightType == -2 && type == -2;
            }
            if (rightSame) {
                rightSame = (endRightType == -2 && type == -2)
                        || (endRightType == type && Units.isSameColor(endRightColor, color) && endRightWidth == width);
            }
            if (!rightAllAuto && !rightSame) {
                break;
            }
        }
        if (!rightAllAuto) {
            if (rightSame) {
                arrowStyle.setStartSet(true);
                arrowStyle.setStartIndexRaw(endRightType == -2 ? -1 : endRightType);
                arrowStyle.setStartColor(endRightColor);
                arrowStyle.setStartWidth(endRightWidth);
            } else {
                arrowStyle.setStartDefault(true);
            }
        }

        // Horizontal inner borders between the selected rows
        if (anchorFlag) {
            int lastRowIndex = src.getRow(tmpRange[lastPairIndex], doc).getIndex();
            boolean belowAllAuto = true;
            boolean belowSame = true;
            belowLoop:
            for (int i = 0; i < lastPairIndex; i += 2) {
                TableElement first = src.getCell(tmpRange[i], doc);
                TableCell last = src.getCell(tmpRange[i + 1] - 1, doc);
                if (last.isSelected()) {
                    last = last.getRightCell();
                }
                int index = first.getIndex();
                int lastCellIndex = last.getIndex();
                TableRow parent = (TableRow) first.getParent();
                for (; index <= lastCellIndex; index++) {
                    TableCell painting = parent.getCell(index);
                    if (!painting.isMerged() || painting.getRange().getEndRow() < lastRowIndex) {
                        if (painting.isFormula()) {
                            if (painting.getLeftCell().getRange().getEndRow() >= endRow) {
                                continue;
                            }
                            painting = painting.getLeftCell();
                        }
                        ChartStyle cellStyles = painting.getFormat().getBackColor();
                        int type = cellStyles.lineType;
                        Color color = cellStyles.fillColor;
                        float width = cellStyles.fillWidth;
                        if (type == -1) {
                            color = tableInnerRowColor;
                            width = tableInnerRowWidth;
                            type = tableInnerRowType;
                        }
                        if (belowAllAuto) {
                            belowAllAuto = type == -2 && headBottomType == -2;
                        }
                        if (belowSame) {
                            belowSame = (headBottomType == -2 && type == -2)
                                    || (headBottomType == type && Units.isSameColor(headBottomColor, color) && headBottomWidth == width);
                        }
                        if (!belowAllAuto && !belowSame) {
                            break belowLoop;
                        }
                    }
                }
            }
            boolean aboveAllAuto = true;
            boolean aboveSame = true;
            aboveLoop:
            for (int i = 2; i < length; i += 2) {
                TableElement first = src.getCell(tmpRange[i], doc);
                TableCell last = src.getCell(tmpRange[i + 1] - 1, doc);
                if (last.isSelected()) {
                    last = last.getRightCell();
                }
                int index = first.getIndex();
                int lastCellIndex = last.getIndex();
                TableRow parent = (TableRow) first.getParent();
                for (; index <= lastCellIndex; index++) {
                    TableCell painting = parent.getCell(index);
                    if (!painting.isFormula()) {
                        ChartStyle cellStyles = painting.getFormat().getBackColor();
                        int type = cellStyles.mode;
                        Color color = cellStyles.lineColor;
                        float width = cellStyles.lineWidth;
                        if (type == -1) {
                            color = tableInnerRowColor;
                            width = tableInnerRowWidth;
                            type = tableInnerRowType;
                        }
                        if (aboveAllAuto) {
                            aboveAllAuto = type == -2 && headBottomType == -2;
                        }
                        if (aboveSame) {
                            aboveSame = headBottomType == -2 && type == -2
                                    || headBottomType == type && Units.isSameColor(headBottomColor, color) && headBottomWidth == width;
                        }
                        if (!aboveAllAuto && !aboveSame) {
                            break aboveLoop;
                        }
                    }
                }
            }
            if (!(belowAllAuto && aboveAllAuto)) {
                if (belowSame && aboveSame) {
                    arrowStyle.setSecondSet(true);
                    arrowStyle.setSecondIndex(headBottomType == -2 ? -1 : headBottomType);
                    arrowStyle.setSecondColor(headBottomColor);
                    arrowStyle.setSecondWidth(headBottomWidth);
                } else {
                    arrowStyle.setSecondDefault(true);
                }
            }
        }

        // Vertical inner borders between the selected cells
        if (rangeFlag) {
            boolean rightInnerAllAuto = true;
            boolean rightInnerSame = true;
            rightInnerLoop:
            for (int i = 0; i < length; i += 2) {
                TableRow selectedRow = src.getRow(tmpRange[i], doc);
                TableElement first = selectedRow.findCell(doc, tmpRange[i]);
                TableCell last = selectedRow.findCell(doc, tmpRange[i + 1] - 1);
                if (last.isSelected()) {
                    last = last.getRightCell();
                }
                int index = first.getIndex();
                int lastCellIndex = last.getIndex();
                for (; index <= lastCellIndex; index++) {
                    TableCell painting = selectedRow.getCell(index);
                    if (index == lastCellIndex) {
                        TableCell next = painting.getPrevCell();
                        if (next != null && next.isFormula()) {
                            next = next.getLeftCell();
                        }
                        if (next == null || !TableBorderHelper.isInSelection(next, tmpRange) || next.isSelected()) {
                            continue;
                        }
                    }
                    ChartStyle cellStyles = painting.getFormat().getBackColor();
                    int type = cellStyles.shadowType;
                    Color color = cellStyles.textColor;
                    float width = cellStyles.textWidth;
                    if (type == -1) {
                        type = tableInnerColType;
                        color = tableInnerColColor;
                        width = tableInnerColWidth;
                    }
                    if (rightInnerAllAuto) {
                        rightInnerAllAuto = type == -2 && headRightType == -2;
                    }
                    if (rightInnerSame) {
                        rightInnerSame = (headRightType == -2 && type == -2)
                                || (headRightType == type && Units.isSameColor(headRightColor, color) && headRightWidth == width);
                    }
                    if (!rightInnerAllAuto && !rightInnerSame) {
                        break rightInnerLoop;
                    }
                }
            }
            boolean leftInnerAllAuto = true;
            boolean leftInnerSame = true;
            leftInnerLoop:
            for (int i = 0; i < length; i += 2) {
                TableRow selectedRow = src.getRow(tmpRange[i], doc);
                TableElement first = selectedRow.findCell(doc, tmpRange[i]);
                TableCell last = selectedRow.findCell(doc, tmpRange[i + 1] - 1);
                if (last.isSelected()) {
                    last = last.getRightCell();
                }
                int firstIndex = first.getIndex();
                int lastCellIndex = last.getIndex();
                for (int index = firstIndex; index <= lastCellIndex; index++) {
                    TableCell painting = selectedRow.getCell(index);
                    if (index == firstIndex) {
                        TableCell next = painting.getRightCell();
                        if (next != null && next.isFormula()) {
                            next = next.getLeftCell();
                        }
                        if (next == null || !TableBorderHelper.isInSelection(next, tmpRange)) {
                            continue;
                        }
                    }
                    ChartStyle cellStyles = painting.getFormat().getBackColor();
                    int type = cellStyles.fillType;
                    Color color = cellStyles.shadowColor;
                    float width = cellStyles.shadowWidth;
                    if (type == -1) {
                        type = tableInnerColType;
                        color = tableInnerColColor;
                        width = tableInnerColWidth;
                    }
                    if (leftInnerAllAuto) {
                        leftInnerAllAuto = type == -2 && headRightType == -2;
                    }
                    if (leftInnerSame) {
                        leftInnerSame = headRightType == -2 && type == -2
                                || headRightType == type && Units.isSameColor(headRightColor, color) && headRightWidth == width;
                    }
                    if (!leftInnerAllAuto && !leftInnerSame) {
                        break leftInnerLoop;
                    }
                }
            }
            if (!(rightInnerAllAuto && leftInnerAllAuto)) {
                if (rightInnerSame && leftInnerSame) {
                    arrowStyle.setThirdSet(true);
                    arrowStyle.setThirdIndex(headRightType == -2 ? -1 : headRightType);
                    arrowStyle.setThirdColor(headRightColor);
                    arrowStyle.setThirdWidth(headRightWidth);
                } else {
                    arrowStyle.setThirdDefault(true);
                }
            }
        }

        // First diagonal border of all selected cells
        boolean diagDownAllAuto = true;
        boolean diagDownSame = true;
        diagDownLoop:
        for (int i = 0; i < length; i += 2) {
            TableRow selectedRow = src.getRow(tmpRange[i], doc);
            TableElement first = selectedRow.findCell(doc, tmpRange[i]);
            TableCell last = selectedRow.findCell(doc, tmpRange[i + 1] - 1);
            if (last.isSelected()) {
                last = last.getRightCell();
            }
            int index = first.getIndex();
            int lastCellIndex = last.getIndex();
            for (; index <= lastCellIndex; index++) {
                ChartStyle cellStyles = selectedRow.getCell(index).getFormat().getBackColor();
                int type = cellStyles.gridType;
                Color color = cellStyles.titleColor;
                float width = cellStyles.titleWidth;
                if (type == -1) {
                    type = tableDiagDownType;
                    color = tableDiagDownColor;
                    width = tableDiagDownWidth;
                }
                if (diagDownAllAuto) {
                    diagDownAllAuto = headDiagDownType == -2 && type == -2;
                }
                if (diagDownSame) {
                    diagDownSame = (headDiagDownType == -2 && type == -2)
                            || (headDiagDownType == type && Units.isSameColor(headDiagDownColor, color) && headDiagDownWidth == width);
                }
                if (!diagDownAllAuto && !diagDownSame) {
                    break diagDownLoop;
                }
            }
        }
        if (!diagDownAllAuto) {
            if (diagDownSame) {
                arrowStyle.setFifthSet(true);
                arrowStyle.setFifthIndex(headDiagDownType == -2 ? -1 : headDiagDownType);
                arrowStyle.setFifthColor(headDiagDownColor);
                arrowStyle.setFifthWidth(headDiagDownWidth);
            } else {
                arrowStyle.setFifthDefault(true);
            }
        }

        // Second diagonal border of all selected cells
        boolean diagUpAllAuto = true;
        boolean diagUpSame = true;
        diagUpLoop:
        for (int i = 0; i < length; i += 2) {
            TableRow selectedRow = src.getRow(tmpRange[i], doc);
            TableElement first = selectedRow.findCell(doc, tmpRange[i]);
            TableCell last = selectedRow.findCell(doc, tmpRange[i + 1] - 1);
            if (last.isSelected()) {
                last = last.getRightCell();
            }
            int index = first.getIndex();
            int lastCellIndex = last.getIndex();
            for (; index <= lastCellIndex; index++) {
                ChartStyle cellStyles = selectedRow.getCell(index).getFormat().getBackColor();
                int type = cellStyles.textType;
                Color color = cellStyles.gridColor;
                float width = cellStyles.gridWidth;
                if (type == -1) {
                    type = tableDiagUpType;
                    color = tableDiagUpColor;
                    width = tableDiagUpWidth;
                }
                if (diagUpAllAuto) {
                    diagUpAllAuto = headDiagUpType == -2 && type == -2;
                }
                if (diagUpSame) {
                    diagUpSame = (headDiagUpType == -2 && type == -2)
                            || (headDiagUpType == type && Units.isSameColor(headDiagUpColor, color) && headDiagUpWidth == width);
                }
                if (!diagUpAllAuto && !diagUpSame) {
                    break diagUpLoop;
                }
            }
        }
        if (!diagUpAllAuto) {
            if (diagUpSame) {
                arrowStyle.setFourthSet(true);
                arrowStyle.setFourthIndex(headDiagUpType == -2 ? -1 : headDiagUpType);
                arrowStyle.setFourthColor(headDiagUpColor);
                arrowStyle.setFourthWidth(headDiagUpWidth);
            } else {
                arrowStyle.setFourthDefault(true);
            }
        }

        arrowStyle.setShapeVariant(arrowStyle.getKindAlias());

        int variant = arrowStyle.getVariantCopy();
        if (variant == 1 || variant == 3 && !arrowStyle.getHasEnd()) {
            arrowStyle.setStartIndexRaw(TextUnitUtil.convertLineStyle(arrowStyle.getStartIndex()));
            arrowStyle.setFirstIndexRaw(TextUnitUtil.convertLineStyle(arrowStyle.getFirstIndex()));
        }
        if (vertical) {
            TableBorderHelper.fillStyle(arrowStyle, false);
        }
        return arrowStyle;
    }

    @Override
    public void pasteAtCell(SimpleTextView view, ClipItem item, Document2 doc, long offset) {
        TableCopyHelper.paste(false, new long[]{offset, offset}, doc, view, item);
    }

    /**
     * Returns the paste type for the given clip item at the current selection.
     *
     * @param view the view
     * @param clip the ClipItem resulting from copy or cut
     * @return 27 when the clip rows can be appended to an adjacent table, otherwise 24
     */
    @Override
    public int getPasteCount(SimpleTextView view, ClipItem clip) {
        ArrayList<ArrayList> tableData = TableCellUtil.getClipTableData(clip);
        if (tableData == null) {
            return 24;
        }
        int size = tableData.get(0).size();
        if (size == 1 && tableData.size() == 1 && clip.getSourceObjectType() == 0) {
            return 24;
        }
        Document2 doc = view.getDocument();
        Table table = TableUtils.findTableAt(TextControl.getLineStart(doc, view.getSelectionStart(), -2) - 1, doc);

        // A table right before the selection
        if (table != null && !table.isSurrounded()) {
            if (table.getTableAttr().getAlignment() == 2) {
                return 24;
            }
            if (table.getRow(table.getRowCount() - 1).getChildrenCount() == size + 1) {
                return 27;
            }
            return 24;
        }

        long paraEndOffset = view.getSelectionEnd();
        if (doc.getAttributeStyleManager().getParaSpecialType(doc.getParagraph(paraEndOffset)) == -48) {
            return 24;
        }

        // A table right after the selection
        Table nextTable = TableUtils.findRootTable(WPShapeUtil.adjustOffset(doc, paraEndOffset) + 1, doc);
        if (nextTable != null && !nextTable.isSurrounded()
                && nextTable.getRow(nextTable.getRowCount() - 1).getChildrenCount() == size + 1) {
            return 27;
        }
        return 24;
    }

    @Override
    public Vector<FloatRectangle> getDataRows(SimpleTextView view, long offset) {
        return TableViewUtil.getRectangles(view, offset);
    }

    @Override
    public void insertFTTable(SimpleTextView view, TableDefaults defaults, boolean param2) {
        ShapeObject[] selectObject = view.getMediator().getSelectedObjects();
        SimpleTextView sv;
        boolean inTextObject;
        // A single selected text object receives the table
        if (selectObject != null && selectObject.length == 1 && view.getTextObject() == null) {
            if (selectObject[0].getObjectType() == 22) {
                selectObject = ShapeHelper.expandObjects(selectObject);
            }
            if (selectObject != null && selectObject[0].getDataByPointer() instanceof TextObject) {
                view.initActiveCompoundEdit();
                TextObject tc = (TextObject) selectObject[0].getDataByPointer();
                view.getMediator().getView().beginEdit();
                sv = tc.getEWord();
                inTextObject = true;
            } else {
                sv = view;
                inTextObject = false;
            }
        } else {
            sv = view;
            inTextObject = false;
        }

        if (!CommentEditor.checkEditable(sv.getSelectionStart(), sv)) {
            return;
        }

        long offset = sv.getSelectionStart();

        insertTable(sv, TextControl.getLineStart(sv.getDocument(), offset, -2), defaults, inTextObject, param2);
    }

    /**
     * Returns the kind of the selected cells, used for deleting them.
     *
     * @param target the view
     * @param ranges the selected offsets
     * @param param2 when false, an already set mode 3 is returned directly
     * @return the cell kind, or -1 if there is no table
     */
    @Override
    public int deleteCells(SimpleTextView target, long[] ranges, boolean param2) {
        long[] selection = ranges;
        int wholeTableKind = 3;
        if (!param2 && target.getFTState().getMode() == 3) {
            return 3;
        }
        Document2 doc = target.getDocument();
        if (!TableUtils.hasTables(doc)) {
            return -1;
        }

        if (ranges[0] != ranges[1]) {
            Table table2;
            if (ranges.length == 2) {
                Table[] headTables = TableCellUtil.getHeadTables();
                Table[] tailTables = TableCellUtil.getTailTables();
                if (headTables == null) {
                    headTables = new Table[1];
                    tailTables = new Table[1];
                }
                int tableCase = TableCellUtil.locateTables(doc, null, headTables, tailTables, ranges[0], ranges[1] - 1);
                if (tableCase == 0) {
                    Table table = TableUtils.findTableAt(ranges[0], doc);
                    if (table == null) {
                        return -1;
                    }
                    TableCell cell = table.getCell(ranges[0], doc);
                    if (!cell.containOffset(ranges[1]) && (target.getComponentType() != 14 || cell.getEndOffset() != ranges[1]
                            || cell.getStartOffset() != ranges[0])) {
                        if (cell.isSelected()) {
                            target.getFTState().setMode(10);
                            return 10;
                        }
                        if (table.getChildrenCount() == 1) {
                            if (table.getColCount() == 2) {
                                return 4;
                            }
                            return 3;
                        }
                        return 8;
                    }
                    return TableCopyUtils.getCellKind(cell);
                }
                if (tableCase == 1) {
                    if (tailTables[0].getParent() == null) {
                        return tailTables[0].getEndOffset() == ranges[1] ? -1 : 17;
                    }
                    Table parent = (Table) tailTables[0].getParent();
                    TableCell cell = parent.getCell(ranges[1] - 1, doc);
                    if (cell.getStartOffset() == ranges[0] && cell.getEndOffset() == ranges[1]) {
                        return !TableCellUtil.isPartialTable(target, ranges, parent) ? 8 : wholeTableKind;
                    }
                    return TableCopyUtils.getCellKind(cell);
                }
                if (tableCase == 2) {
                    if (headTables[0].getParent() == null) {
                        return headTables[0].getStartOffset() == ranges[0] ? -1 : 17;
                    }
                    Table parent = (Table) headTables[0].getParent();
                    TableCell cell = parent.getCell(ranges[0], doc);
                    if (cell.getStartOffset() == ranges[0] && cell.getEndOffset() == ranges[1]) {
                        return !TableCellUtil.isPartialTable(target, ranges, parent) ? 8 : wholeTableKind;
                    }
                    return TableCopyUtils.getCellKind(cell);
                }
                if (tableCase == 3) {
                    if (headTables[0].getParent() == null) {
                        return 17;
                    }
                    Table parent = (Table) headTables[0].getParent();
                    return TableCopyUtils.getCellKind(parent.getCell(ranges[0], doc));
                }
                if (tableCase != 4) {
                    table2 = null;
                } else {
                    table2 = headTables[0];
                }
                selection = TableCellUtil.getRowOffsetsInRange(ranges[0], ranges[1], table2);
            } else {
                if (!TableCellUtil.isTableRange(doc, ranges[0], ranges[ranges.length - 1])) {
                    return 17;
                }
                table2 = TableCellUtil.getTable(doc, ranges[0], ranges[ranges.length - 1]);
                if (table2 == null) {
                    return 17;
                }
            }
            long startOffset = selection[0];
            long endoffset = selection[selection.length - 1];
            int pairCount = selection.length / 2;
            TableCell cell = table2.getCell(endoffset - 1, doc);
            if (cell.isSelected() && endoffset == startOffset + 1) {
                return 10;
            }
            if (cell.getEndOffset() != endoffset) {
                return TableCopyUtils.getCellKind(cell);
            }
            int appType = MainApp.getInstance().getAppType();
            // The selection starts at the table start
            if (table2.getStartOffset() == startOffset) {
                long tableEnd = table2.getEndOffset();
                if (appType != 1 && appType != 3) {
                    if (tableEnd == endoffset) {
                        return 4;
                    }
                    if (tableEnd - 1 == endoffset) {
                        boolean wholeRows = true;
                        for (int i = 0; i < pairCount; i++) {
                            int j = i * 2;
                            if (table2.getRow(selection[j], doc).getEndOffset() > selection[j + 1] + 1) {
                                wholeRows = false;
                                break;
                            }
                        }
                        if (wholeRows) {
                            return 4;
                        }
                    }
                } else if (tableEnd == endoffset) {
                    for (int i = 0; i < pairCount; i++) {
                        int j = i * 2;
                        TableElement row = table2.getRow(selection[j], doc);
                        if (row.getStartOffset() != selection[j]) {
                            break;
                        }
                        long rowEnd = row.getEndOffset();
                        j++;
                        if (rowEnd != selection[j]) {
                            break;
                        }
                        if (i == pairCount - 1) {
                            return 4;
                        }
                    }
                }
            }
            // Whole rows are selected
            for (int i = 0; i < pairCount; i++) {
                int j = i * 2;
                TableElement row = table2.getRow(selection[j], doc);
                if (appType != 1 && appType != 3) {
                    if (row.getStartOffset() != selection[j]) {
                        break;
                    }
                    long rowEnd = row.getEndOffset();
                    j++;
                    if (rowEnd != selection[j] && row.getEndOffset() != selection[j] + 1) {
                        break;
                    }
                    if (i == pairCount - 1) {
                        return 2;
                    }
                } else {
                    if (row.getStartOffset() != selection[j]) {
                        break;
                    }
                    long rowEnd = row.getEndOffset();
                    j++;
                    if (rowEnd != selection[j]) {
                        break;
                    }
                    if (i == pairCount - 1) {
                        return 2;
                    }
                }
            }
            if (!TableCellUtil.isRowSelectFormat(table2, selection)) {
                return 10;
            }
            if (pairCount != table2.getRowCount() && !TableCellUtil.isPartialTable(target, selection, table2)) {
                if (cell.containOffset(startOffset)) {
                    return 8;
                }
                return 9;
            }
            return 3;
        }
        Table table = TableUtils.findTableAt(ranges[0], doc);
        if (table == null) {
            return -1;
        }
        return TableCopyUtils.getCellKind(table.getCell(ranges[0], doc));
    }

    @Override
    public Vector<Long> getKeys(SimpleTextView view, long offset) {
        return TableViewUtil.getOffsets(view, offset);
    }

    @Override
    public BorderModel getSheetLayout(SimpleTextView view) {
        Document2 doc = view.getDocument();
        BorderModel result = new BorderModel(doc);

        boolean multiSelectMode = view.isMultiSelectMode();
        long startOffset = view.getSelectionStart();
        long endOffset = view.getSelectionEnd();
        Table table;
        if (TableCellUtil.isTableRange(doc, startOffset, endOffset)) {
            table = TableBorderHelper.getSelectedTable(doc, new long[]{startOffset, endOffset});
        } else {
            table = TableUtils.findTableAt(startOffset != endOffset ? endOffset - 1 : endOffset, doc);
        }
        if (table == null) {
            return null;
        }

        long[] ranges = TableBorderHelper.getSelectionOffsets(view, multiSelectMode);

        boolean rectangle = ranges[0] == ranges[1];
        // A collapsed selection is handled row by row
        if (ranges[0] == ranges[1]) {
            if (table == null) {
                return null;
            }
            int tableRowCount = table.getChildrenCount();
            ranges = new long[tableRowCount * 2];
            for (int i = 0; i < tableRowCount; i++) {
                int j = i * 2;
                ranges[j] = table.getRow(i).getStartOffset();
                ranges[j + 1] = table.getRow(i).getEndOffset();
            }
        }
        int length = ranges.length;
        long anchorStart = ranges[0];
        long anchorEnd = ranges[length - 2];
        long cellStart = ranges[0];
        TableElement cellEndRow = table.getRow(ranges[0], doc);
        long cellEnd = (ranges[1] == cellEndRow.getEndOffset()) ? cellEndRow.getEndOffset() - 2 : ranges[1] - 1;
        boolean anchorFlag = table.getRow(anchorStart, doc).getIndex() != table.getRow(anchorEnd, doc).getIndex();
        boolean rangeFlag = table.getCell(cellStart, doc).getIndex() != table.getCell(cellEnd, doc).getIndex();

        if (ranges[0] == table.getStartOffset() && ranges[length - 1] == table.getEndOffset()
                || ranges[0] == table.getStartOffset() && ranges[length - 1] == table.getEndOffset() - 1) {
            if (table.getRow(ranges[0], doc).getChildrenCount() == 2 && length == 2) {
                // single cell
                result.setSingleCell(true);
                result.setInside(true);
                result.setSpanned(true);
            } else if (table.getRow(ranges[0], doc).getChildrenCount() == 2) {
                result.setTopEdge(true);
                result.setInside(true);
                result.setRightEdge(true);
            } else if (length == 2) {
                result.setLeftEdge(true);
                result.setInside(true);
                result.setBottomEdge(true);
            } else {
                result.setCornerAll(true);
                result.setGrid(true);
                result.setAllSides(true);
            }
        } else if (anchorFlag || rangeFlag) {
            if (anchorFlag && !rangeFlag) {
                result.setTopEdge(true);
                result.setInside(true);
                result.setRightEdge(true);
            } else if (rangeFlag && !anchorFlag) {
                result.setLeftEdge(true);
                result.setInside(true);
                result.setBottomEdge(true);
            } else if (anchorFlag && rangeFlag) {
                result.setCornerAll(true);
                result.setInside(true);
                result.setAllSides(true);
            }
        } else {
            // only one cell in the selection
            result.setSingleCell(true);
            result.setInside(true);
            result.setSpanned(true);
        }

        if (TableBorderHelper.isIrregularSelection(doc, table, ranges) || rectangle) {
            result.setValue(3);
        } else if (ranges[0] == table.getCell(ranges[0], doc).getStartOffset()
                && ranges[length - 1] == table.getCell(ranges[length - 1] - 1, doc).getEndOffset()) {
            // the selection starts and ends on cell bounds
            result.setValue(2);
        } else {
            Element2 currPara = doc.getParagraph(ranges[0]);
            if (currPara.getStartOffset(doc) != ranges[0] || currPara.getEndOffset(doc) != ranges[length - 1]) {
                result.setValue(0);
            } else {
                result.setValue(1);
            }
        }

        if (result.getValue() != 2 && result.getValue() != 3) {
            BorderAttrUtil.fillBorderModel(result, doc, ranges[0], ranges[length - 1]);
            return result;
        }

        int code = table.getCell(ranges[0], doc).getFormat().getAlign();
        boolean curvalun = table.getCell(ranges[0], doc).getFormat().isAllLeft();
        int last = length - 1;
        boolean sameAllLeft = true;
        boolean sameCode = true;
        // Compare every selected cell with the first one
        outer:
        for (int i = 0; i < last; i += 2) {
            long offset = ranges[i];
            while (true) {
                long rowEnd = table.getRow(ranges[i], doc).getEndOffset();
                if (offset >= (rowEnd == ranges[i + 1] ? ranges[i + 1] - 1 : ranges[i + 1])) {
                    break;
                }
                TableCell cell = TableUtils.findTableAt(offset, doc).getCell(offset, doc);
                int tmpCode = cell.getFormat().getAlign();
                boolean tmpclu = cell.getFormat().isAllLeft();
                if (code != tmpCode) {
                    sameCode = false;
                    break outer;
                }
                if (sameAllLeft && tmpclu != curvalun) {
                    sameAllLeft = false;
                }
                offset++;
            }
        }
        if (sameCode) {
            result.setMode(code);
        } else {
            if (ranges[0] == table.getStartOffset() && ranges[last] == table.getEndOffset()
                    || ranges[0] == table.getStartOffset() && ranges[last] == table.getEndOffset() - 1) {
                result.setSpanFull(true);
            } else {
                result.setFlagOther(true);
            }
            result.setMode(-1);
        }
        if (sameAllLeft) {
            result.setDirection(curvalun ? (byte) 2 : (byte) 0);
        } else {
            result.setDirection((byte) 1);
        }
        return result;
    }

    /**
     * Extends the table selection from the anchor offset to the focus offset.
     *
     * @param anchorOffset the anchor offset
     * @param focusOffset the focus offset
     * @param project whether the focus offset lies one past the selected text
     * @param view the document view
     * @param actionType the selection action type
     * @param selectMode the selection mode
     * @param keyCode the key that moved the focus
     * @param addToSelection whether the range is added to the existing selection
     * @return true if the selection was handled
     */
    @Override
    public boolean canMerge(long anchorOffset, long focusOffset, boolean project, SimpleTextView view, int actionType, int selectMode, int keyCode, boolean addToSelection) {
        if (!EditorUtil.isValidOffset(view, anchorOffset)) {
            return false;
        }
        if (ElementFactory.getAreaType(anchorOffset) != ElementFactory.getAreaType(focusOffset)) {
            return false;
        }
        SelectionHandler caret = view.getCaret();
        if (anchorOffset == (project ? focusOffset - 1 : focusOffset) && actionType == -1) {
            caret.moveCaret(anchorOffset);
            return true;
        }
        if (view.getFTState().getAnchorOffset() == -1L) {
            view.getFTState().setAnchorOffset(caret.getAnchorOffset());
        }
        if (TableCellUtil.tableEdits == null) {
            TableCellUtil.tableEdits = new Table[1];
            TableCellUtil.tableEdits2 = new Table[1];
        }
        Document2 doc = view.getDocument();
        int dirType = anchorOffset <= focusOffset && (anchorOffset != focusOffset || !project) ? 0 : 1;
        int tableCase = TableCellUtil.locateTables(doc, null, TableCellUtil.tableEdits,
                TableCellUtil.tableEdits2, anchorOffset, project ? focusOffset - 1 : focusOffset);

        if (tableCase == 0) {
            // Both offsets lie in the same table
            TableCellUtil.tableEdits[0] = TableUtils.findTableAt(anchorOffset, doc);
            Table[] tables = TableCellUtil.tableEdits;
            if (tables[0] == null) {
                return false;
            }
            TableElement wCell = tables[0].getCell(anchorOffset, doc);
            if (anchorOffset != focusOffset && actionType != 26) {
                if (project && wCell.getEndOffset() == focusOffset && actionType == -1) {
                    focusOffset -= 1;
                }
                if (addToSelection) {
                    caret.setVisibleFlag(true);
                    caret.moveCaret(view.getFTState().getAnchorOffset());
                    caret.setVisibleFlag(false);
                    caret.jumpTo(focusOffset);
                } else {
                    caret.setVisibleFlag(true);
                    caret.addOffset(view.getFTState().getAnchorOffset());
                    caret.setVisibleFlag(false);
                    caret.unmarkOffset(focusOffset);
                }
                return true;
            }
            caret.setSelectionArray(new long[]{wCell.getStartOffset(), wCell.getEndOffset()}, dirType);
            return true;
        }
        if (tableCase == 1) {
            long rowOffset = project ? focusOffset - 1 : focusOffset;
            if (dirType == 0) {
                if (addToSelection) {
                    caret.setVisibleFlag(true);
                    caret.moveCaret(view.getFTState().getAnchorOffset());
                    caret.setVisibleFlag(false);
                    caret.expandTo(TableCellUtil.tableEdits2[0].getRow(rowOffset, doc).getEndOffset(), true);
                } else {
                    caret.setVisibleFlag(true);
                    caret.addOffset(view.getFTState().getAnchorOffset());
                    caret.setVisibleFlag(false);
                    caret.moveToOffset(TableCellUtil.tableEdits2[0].getRow(rowOffset, doc).getEndOffset(), true);
                }
            } else if (addToSelection) {
                caret.setVisibleFlag(true);
                caret.moveCaret(view.getFTState().getAnchorOffset());
                caret.setVisibleFlag(false);
                caret.expandTo(TableCellUtil.tableEdits2[0].getRow(rowOffset, doc).getStartOffset(), false);
            } else {
                caret.setVisibleFlag(true);
                caret.addOffset(view.getFTState().getAnchorOffset());
                caret.setVisibleFlag(false);
                caret.moveToOffset(TableCellUtil.tableEdits2[0].getRow(rowOffset, doc).getStartOffset(), false);
            }
            return true;
        }
        if (tableCase == 2) {
            if (selectMode == 4) {
                if (TableUtils.findTableAt(anchorOffset, doc).getParent() != null) {
                    view.getMouseManager().getTouchState().setActionType((byte) 0);
                }
                Table[] tables = TableCellUtil.tableEdits;
                long fo = anchorOffset > focusOffset ? tables[0].getEndOffset() : tables[0].getStartOffset();
                caret.setVisibleFlag(true);
                caret.addOffset(fo);
                caret.setVisibleFlag(false);
                caret.unmarkOffset(focusOffset);
                return true;
            }
            if ((selectMode == 1 || selectMode == 5) && TableUtils.findTableAt(anchorOffset, doc).getParent() != null) {
                view.getMouseManager().getTouchState().setActionType((byte) 0);
            }
            if (!view.getFTState().isAnchorSet()) {
                view.getFTState().setAnchorOffset(caret.getAnchorOffset());
            }
            if (dirType == 0) {
                if (project && TableCellUtil.tableEdits[0].getParent() != null && ((Table) TableCellUtil.tableEdits[0]
                        .getParent()).getCell(anchorOffset, doc).getEndOffset() == focusOffset) {
                    focusOffset -= 1;
                }
                if (!addToSelection) {
                    caret.setVisibleFlag(true);
                    caret.collapseTo(TableCellUtil.tableEdits[0].getRow(anchorOffset, doc).getStartOffset(), false);
                    caret.setVisibleFlag(false);
                    caret.unmarkOffset(focusOffset);
                    return true;
                }
                caret.setVisibleFlag(true);
                caret.selectAt(TableCellUtil.tableEdits[0].getRow(anchorOffset, doc).getStartOffset(), false);
            } else {
                if (project) {
                    focusOffset -= 1;
                }
                caret.setVisibleFlag(true);
                Table[] tables = TableCellUtil.tableEdits;
                if (!addToSelection) {
                    caret.collapseTo(tables[0].getRow(anchorOffset, doc).getEndOffset(), true);
                    caret.setVisibleFlag(false);
                    caret.unmarkOffset(focusOffset);
                    return true;
                }
                caret.selectAt(tables[0].getRow(anchorOffset, doc).getEndOffset(), true);
            }
            caret.setVisibleFlag(false);
            caret.jumpTo(focusOffset);
            return true;
        }
        if (tableCase == 3) {
            int direc = 3;
            MouseState mouseState;
            if (selectMode != 4 && selectMode != 5) {
                if (selectMode == 1 && TableUtils.findTableAt(anchorOffset, doc).getParent() != null) {
                    mouseState = view.getMouseManager().getTouchState();
                    mouseState.setActionType((byte) 0);
                }
            } else {
                if (TableUtils.findTableAt(anchorOffset, doc).getParent() == null) {
                    long startOffset;
                    long endOffset;
                    if (anchorOffset > focusOffset) {
                        startOffset = TableCellUtil.tableEdits2[0].getRow(focusOffset, doc).getStartOffset();
                        endOffset = TableCellUtil.tableEdits[0].getEndOffset();
                    } else {
                        startOffset = TableCellUtil.tableEdits[0].getStartOffset();
                        endOffset = TableCellUtil.tableEdits2[0].getRow(focusOffset, doc).getEndOffset();
                        direc = 0;
                    }
                    caret.setSelectionArray(new long[]{startOffset, endOffset}, direc);
                    return true;
                }
                mouseState = view.getMouseManager().getTouchState();
                mouseState.setActionType((byte) 0);
            }
            if (!view.getFTState().isAnchorSet()) {
                view.getFTState().setAnchorOffset(caret.getAnchorOffset());
            }
            long rowOffset = project ? focusOffset - 1 : focusOffset;
            if (dirType == 0) {
                if (addToSelection) {
                    caret.setVisibleFlag(true);
                    caret.selectAt(TableCellUtil.tableEdits[0].getRow(anchorOffset, doc).getStartOffset(), false);
                    caret.setVisibleFlag(false);
                    caret.expandTo(TableCellUtil.tableEdits2[0].getRow(rowOffset, doc).getEndOffset(), true);
                } else {
                    caret.setVisibleFlag(true);
                    caret.collapseTo(TableCellUtil.tableEdits[0].getRow(anchorOffset, doc).getStartOffset(), false);
                    caret.setVisibleFlag(false);
                    caret.moveToOffset(TableCellUtil.tableEdits2[0].getRow(rowOffset, doc).getEndOffset(), true);
                }
            } else if (addToSelection) {
                caret.setVisibleFlag(true);
                caret.selectAt(TableCellUtil.tableEdits[0].getRow(anchorOffset, doc).getEndOffset(), true);
                caret.setVisibleFlag(false);
                caret.expandTo(TableCellUtil.tableEdits2[0].getRow(rowOffset, doc).getStartOffset(), false);
            } else {
                caret.setVisibleFlag(true);
                caret.collapseTo(TableCellUtil.tableEdits[0].getRow(anchorOffset, doc).getEndOffset(), true);
                caret.setVisibleFlag(false);
                caret.moveToOffset(TableCellUtil.tableEdits2[0].getRow(rowOffset, doc).getStartOffset(), false);
            }
            return true;
        }
        if (tableCase != 4) {
            return false;
        }
        // Cells of one table: build a rectangular cell selection
        if (project) {
            focusOffset -= 1;
        }
        TableCell lastCell = TableCellUtil.tableEdits[0].getCell(focusOffset - 1, doc);
        boolean lastSelected = lastCell != null && lastCell.isSelected() && keyCode == 22;
        if (selectMode == -1 && keyCode == 21) {
            TableCell anchorCell = TableCellUtil.tableEdits[0].getCell(anchorOffset, doc);
            TableElement rightCell = anchorCell.getRightCell();
            if (anchorCell != null && rightCell != null
                    && rightCell.getRange().getStartRow() != anchorCell.getRange().getStartRow()
                    && (anchorOffset == focusOffset + 1 || actionType == 26)) {
                caret.setSelectionArray(new long[]{anchorCell.getStartOffset(), anchorCell.getEndOffset()}, dirType);
                return true;
            }
        }
        if (selectMode == 5) {
            if (TableUtils.findTableAt(anchorOffset, doc).containOffset(focusOffset)) {
                caret.setSelectionArray(new long[]{TableCellUtil.tableEdits[0].getStartOffset(),
                        TableCellUtil.tableEdits[0].getEndOffset()}, 0);
                return true;
            }
            view.getMouseManager().getTouchState().setActionType((byte) 0);
        } else if (selectMode == 1) {
            if (TableUtils.findTableAt(anchorOffset, doc).containOffset(focusOffset)) {
                long startOffset;
                long endOffset;
                int direc;
                if (anchorOffset > focusOffset) {
                    startOffset = TableCellUtil.tableEdits[0].getRow(focusOffset, doc).getStartOffset();
                    endOffset = TableCellUtil.tableEdits[0].getRow(anchorOffset, doc).getEndOffset();
                    direc = 2;
                } else {
                    startOffset = TableCellUtil.tableEdits[0].getRow(anchorOffset, doc).getStartOffset();
                    endOffset = TableCellUtil.tableEdits[0].getRow(focusOffset, doc).getEndOffset();
                    direc = 0;
                }
                caret.setSelectionArray(new long[]{startOffset, endOffset}, direc);
                return true;
            }
            view.getMouseManager().getTouchState().setActionType((byte) 0);
        } else if (selectMode == 4) {
            if (TableUtils.findTableAt(anchorOffset, doc).containOffset(focusOffset)) {
                TableElement anchorCell = TableCellUtil.tableEdits[0].getCell(anchorOffset, doc);
                TableElement focusCell = TableCellUtil.tableEdits[0].getCell(focusOffset, doc);
                if (anchorCell.getRange().getStartColumn() <= focusCell.getRange().getStartColumn()) {
                    TableCellUtil.caretMode = 0;
                } else {
                    TableCellUtil.caretMode = 1;
                }
                int min = Math.min(anchorCell.getRange().getStartColumn(), focusCell.getRange().getStartColumn());
                int max = Math.max(anchorCell.getRange().getEndColumn(), focusCell.getRange().getEndColumn());
                long[] column = new long[TableCellUtil.tableEdits[0].getChildrenCount() * 2];
                TableCellUtil.fillColumnOffsets(view, TableCellUtil.tableEdits[0], min, max, column);
                caret.setSelectionArray(column, dirType);
                return true;
            }
            view.getMouseManager().getTouchState().setActionType((byte) 0);
        }
        TableCell focusCell = TableCellUtil.tableEdits[0].getCell(focusOffset, doc);
        TableElement anchorCell = TableCellUtil.tableEdits[0].getCell(anchorOffset, doc);
        boolean focusSelected = focusCell.isSelected();
        int startCol = focusCell.getRange().getStartColumn();
        int endCol = focusCell.getRange().getEndColumn();
        int startCol2 = anchorCell.getRange().getStartColumn();
        int endCol2 = anchorCell.getRange().getEndColumn();
        int direction = TableCellUtil.pickDirection(dirType, startCol, startCol2);
        if (startCol >= startCol2) {
            startCol = startCol2;
        }
        if (endCol < endCol2) {
            endCol = endCol2;
        }
        int firstRow;
        int endRow;
        if (direction != 0 && direction != 1) {
            firstRow = focusCell.getParent().getIndex();
            endRow = anchorCell.getParent().getIndex();
        } else {
            firstRow = anchorCell.getParent().getIndex();
            endRow = focusCell.getParent().getIndex();
        }
        int rowCount = endRow - firstRow + 1;
        long[] column = new long[rowCount * 2];
        for (int i = 0; i < rowCount; i++) {
            TableElement row2 = TableCellUtil.tableEdits[0].getRow(firstRow);
            int startCed = row2.getRange().getStartColumn();
            int endCed = row2.getRange().getEndColumn();
            int index = i * 2;
            column[index] = (startCed > startCol
                    ? TableCellUtil.tableEdits[0].getCellForGrid(firstRow, startCed)
                    : TableCellUtil.tableEdits[0]
                    .getCellForGrid(firstRow, endCed < startCol ? endCed : startCol))
                    .getStartOffset();
            if (startCed < endCol) {
                startCed = endCol;
            }
            TableCell cellForGrid;
            if (endCed >= endCol && !lastSelected) {
                cellForGrid = TableCellUtil.tableEdits[0].getCellForGrid(firstRow, startCed);
            } else {
                cellForGrid = TableCellUtil.tableEdits[0].getCellForGrid(firstRow, endCed);
            }
            if (!focusSelected && cellForGrid.isSelected()) {
                cellForGrid = cellForGrid.getRightCell();
            }
            index++;
            column[index] = focusSelected ? row2.getEndOffset() : cellForGrid.getEndOffset();
            if (!focusSelected && cellForGrid != null) {
                endCol = Math.max(cellForGrid.getRange().getEndColumn(), endCol);
            }
            firstRow++;
        }
        long[] printRows = TableCellUtil.normalizeOffsets(column);
        TableCellUtil.caretMode = (byte) direction;
        if (!view.getFTState().isAnchorSet()) {
            view.getFTState().setAnchorOffset(caret.getAnchorOffset());
            view.getFTState().setAnchorSet(true);
        }
        if (caret instanceof WPCaretHandler) {
            ((WPCaretHandler) caret).applySelection(printRows, direction, addToSelection, direction != 1 && direction != 3);
        } else if (addToSelection) {
            caret.addSelectionArray(printRows, direction);
        } else {
            caret.setSelectionArray(printRows, direction);
        }
        return true;
    }

    @Override
    public void importClip(SimpleTextView view, Document2 doc, ClipItem clipItem) {
        TableCopyHelper.removeSelection(view, doc, clipItem);
    }

    /**
     * Returns the table view at the given offset.
     *
     * @param view the document view
     * @param offset the offset at which to locate the view
     * @param layoutMode whether the layout mode is used
     * @return the table view, or null if not found
     */
    @Override
    public TableView findCell(SimpleTextView view, long offset, boolean layoutMode, com.android.java.awt.geom.Point2D.Float bounds) {
        LayoutView v = BorderUtil.getLeafView(view, offset, layoutMode);
        if (v != null && v.getType() == 4) {
            return (TableView) v;
        }
        return null;
    }

    @Override
    public Table createTable(long offset, SimpleTextView view, TableDefaults props, float param4, float param5, int param6) {
        return TableRangeEditor.createTable(offset, view, props, param4, param5, param6);
    }

    /**
     * Returns the paste mode for the current clipboard item.
     *
     * @param target the view
     * @return the paste mode, or 24 if pasting into a table does not apply
     */
    @Override
    public int getCellCount(SimpleTextView target) {
        if (!TextControl.isTableEnabled(target.getComponentType())) {
            return 24;
        }
        if (!TableUtils.hasTables(target.getDocument())) {
            return 24;
        }
        ClipItem clipItem = ClipboardHelper.getCurrentItem();
        if (clipItem == null) {
            return 24;
        }
        long[] selectInfo;
        if (target.isMultiSelectMode()) {
            selectInfo = ((WPCaretHandler) target.getCaret()).getSelectedOffsets();
            if (selectInfo == null) {
                selectInfo = new long[]{target.getSelectionStart(), target.getSelectionEnd()};
            }
        } else {
            selectInfo = TableCellUtil.getSelectionRanges(target);
        }
        return TableCopyUtils.computePasteMode(target, clipItem, -2, -2, -1, -1, selectInfo);
    }

    @Override
    public void pasteTable(SimpleTextView view, ClipItem clipItem, Document2 doc, long offset) {
        TableCopyHelper.createPasteStrategy(clipItem).pasteRange(null, new long[]{offset, offset}, doc, view);
    }

    @Override
    public long getCurrentKey(SimpleTextView view, boolean startOrEnd) {
        return TableSelectionHelper.getOffset(view, startOrEnd);
    }

    /**
     * Shows the address and formula of the table cell at the offset in the formula bar.
     */
    @Override
    public void selectTable(SimpleTextView sv, long offset) {
        if (!sv.isActive()) {
            return;
        }

        int viewType = sv.getViewType();
        if (viewType == 14 && sv.getTextObject() == null) {
            return;
        }
        FormulaBar2 bar = MainApp.getInstance().getMainControl().formulaBar;
        if (bar != null && (viewType == 0 || viewType == 2 || viewType == 1 || viewType == 12
                || TextControl.isFormulaView(viewType))) {
            boolean isDefaultApp = MainApp.getInstance().getAppType() == 0;

            Document2 doc = sv.getDocument();
            if (TableUtils.hasTables(doc)) {
                Table table = TableUtils.findTableAt(offset, doc);
                if (table != null) {
                    TableCell c = table.getCell(offset, doc);
                    if (c != null && !c.isSelected()) {
                        BasicRange range = c.getRange();
                        String ref = SheetUtils.toAddressString(0, 0, range.getStartColumn(), range.getStartRow(), 1, 1,
                                false, false);
                        if (!isDefaultApp) {
                            bar.setAddress(ref);
                        }
                        String formula = null;
                        if (c.getFormat().isUnderline()) {
                            SheetFormula sf = (SheetFormula) c.getValue();
                            formula = TableUtils.getSheetByID(doc, table.getSheetID()).revert(sf, 0, 0);
                            bar.setFormula(formula);
                        } else if (!isDefaultApp) {
                            bar.setFormula("");
                        }
                        if (isDefaultApp && bar != null && ElementFactory.getAreaType(offset) == 5764607523034234880L) {
                            bar.setAddrText(ref);
                            if (formula != null) {
                                bar.setFormulaEditorText(formula);
                            }
                            bar.setAddrLetter(ref);
                            if (formula != null) {
                                bar.setFormularLetter(formula);
                            }
                        }
                        FTDelegate.isSetText = true;
                        return;
                    }
                }
            }
            if (FTDelegate.isSetText && !isDefaultApp) {
                bar.setAddress("");
                bar.setFormula("");
                FTDelegate.isSetText = false;
            }
            // Text objects show their own address
            if (isDefaultApp && ElementFactory.getAreaType(offset) == 5764607523034234880L) {
                if (sv.getTextObject() == null) {
                    return;
                }
                String address = ShapeHelper.getShapeName(sv.getTextObject().getSolidObject());
                bar.setAddrLetter(address);
                bar.setAddress(address);
                bar.setFormula("");
            }
        }
    }

    @Override
    public void setTableKey(long offset, Document2 doc) {
        Table table = TableUtils.findTableAt(offset, doc);
        if (table != null) {
            TableCell cell = table.getCell(offset, doc);
            if (cell != null) {
                TableRangeEditor.resetCellFormat(doc, table, cell);
            }
        }
    }

    /**
     * Writes a formula into the given cell.
     */
    @Override
    public void fillRange(SimpleTextView ce, SheetFormula formula, int row, int column, Table table) {
        ce.initActiveCompoundEdit();
        ce.stopViewEvent();
        Document2 doc = ce.getDocument();
        boolean trackRevisions;
        if (doc.isTrackRevisions()) {
            doc.setTrackRevisions(false);
            trackRevisions = true;
        } else {
            trackRevisions = false;
        }
        long cursorPosition = ce.getSelectionStart();
        TableRangeEditor.writeCellValue(table, row, column, formula,
                doc.getLeaf(table.getCellForGrid(row, column).getStartOffset() != cursorPosition ? cursorPosition - 1
                : cursorPosition));
        if (trackRevisions) {
            doc.setTrackRevisions(true);
        }
        TableCell cell = table.getCellForGrid(row, column);
        if (FTDelegate.fireDiagonalEvent) {
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableOpUndo(table, cell, 3));
            }
            cell.getFormat().setItalic(false);
            TableRangeEditor.deleteRange(table, cell);
            FTDelegate.fireDiagonalEvent = false;
        }

        ce.getCaret().clearCaret();
        ce.startViewEvent();
        ce.fireStatusEvent();
        SelectionOps.applySelectionRange(false, ce, ce.getCaret().getFocusOffset(), cell.getStartOffset(), cell.getEndOffset(),
                true, false);
    }

    @Override
    public boolean canEdit(SimpleTextView sv) {
        return TableSelectionHelper.canEdit(sv);
    }

    @Override
    public void moveSelection(SimpleTextView view, long off1, long off2, boolean flag) {
        TableSelectionHelper.updateSelectionOnDrag(view, off1, off2, flag);
    }

    /**
     * Starts an action on the view's action manager.
     *
     * @param param the view
     * @param mask  the action mask
     * @return false if the action must not run
     */
    public boolean beginAction(SimpleTextView param, int mask) {
        return param.getActionManager().actionBegin(param, mask);
    }

    public void endAction(SimpleTextView param, int num) {
        param.getActionManager().actionEnd(param, num);
    }
}
