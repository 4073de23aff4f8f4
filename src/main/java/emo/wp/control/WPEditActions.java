package emo.wp.control;

import emo.simpletext.control.TextControl;
import com.syrotro.bean.CommentRange;
import com.android.java.awt.Rectangle;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.bookmark.BookmarkData;
import com.android.java.awt.Color;

import app.editor.ShapeObject;
import app.commonobj.style.ArrowStyle;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableRow;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.interfacekit.table.TableBorderHelper;
import emo.interfacekit.table.TableUtils;
import emo.table.control.FTTableController;
import emo.table.model.TableRangeEditor;
import java.util.ArrayList;
import emo.commonobj.TableDefaults;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import emo.graphics.objects.SolidObject;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextEditCommands;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.find.FindHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.graphics.function.GraphicsMediator;
import emo.wp.model.WPDocument;

/**
 * The actions of the word-processing editor (toolbar, menus and the document commands).
 * <p>
 * Character formats go through the text commands this extends; the paragraph formats
 * (alignment, line spacing, indents, lists), find and replace, tables and breaks are the ones a
 * word-processing document adds. A format is applied to the selected ranges, or, with nothing
 * selected, to the paragraph of the caret (paragraph formats) or the input attributes (character
 * formats). Each action is one undo step.
 */
public class WPEditActions extends TextEditCommands {

    /** Find option bits: match case, whole word, search backward (direction 1 in bits 4-5), whole document. */
    private static final int MATCH_CASE = 1;
    private static final int WHOLE_WORD = 4;
    private static final int BACKWARD = 16;
    private static final int ALL = 32;

    /**
     * The range the last insertComment(view) commented; the comment dialog reads it after the
     * insert and clears it.
     */
    public CommentRange mCommentRange;
    private boolean autoWrap = true;
    private boolean hideFTTableBorder;
    private boolean ftMoveByText = true;
    private boolean ftAllowLap;
    private float ftWrapLevel;
    private int ftWrapUpAndDown;
    private float[] cellDefaultMargin = { 5.4F, 0.0F, 5.4F, 0.0F };
    private byte cellTextVerAlignment;
    private int autoFormatForFT;
    private int selectTableType;

    private static boolean hasSelection(SimpleTextView view) {
        return view.getSelectionStart() != view.getSelectionEnd();
    }

    /** Applies paragraph attributes to the paragraphs of the selection (or of the caret). */
    @Override
    public void setParagraphAttributes(SimpleTextView view, long[] ranges, AttributeSet2 attrs) {
        view.stopViewEvent();
        Document2 doc = view.getDocument();
        long start = Math.min(view.getSelectionStart(), view.getSelectionEnd());
        long end = Math.max(view.getSelectionStart(), view.getSelectionEnd());
        if (ranges != null && ranges.length >= 4 && ranges[0] > 0) {
            start = Math.min(ranges[2], ranges[3]);
            end = Math.max(ranges[2 * (int) ranges[0]], ranges[2 * (int) ranges[0] + 1]);
        }
        Element2 first = ParagraphUtil.computeParagraph(doc, start);
        Element2 last = ParagraphUtil.computeParagraph(doc, Math.max(start, end - (end > start ? 1 : 0)));
        long from = first != null ? first.getStartOffset(doc) : start;
        long to = last != null ? last.getEndOffset(doc) : end;
        ((WPDocument) doc).setParagraphAttributes(from, Math.max(1L, to - from), attrs);
        view.startViewEvent();
    }

    private void applyParagraph(SimpleTextView view, ESimpleAttributeSet attrs, String undoName) {
        view.initActiveCompoundEdit();
        if (!actionBegin(view, 1023)) {
            return;
        }
        setParagraphAttributes(view, view.getSelectionArray(), attrs);
        view.fireUndoableEditUpdate(undoName);
        actionEnd(view, 15);
    }

    // ------------------------------------------------------------------ character formats

    private boolean caretAttr(SimpleTextView view, int which) {
        STAttrStyleManager sm = view.getDocument().getAttributeStyleManager();
        AttributeSet2 input = view.getInputAttributes();
        if (input == null) {
            return false;
        }
        switch (which) {
            case 0:
                return sm.isBold(input);
            case 1:
                return sm.isItalic(input);
            default:
                return sm.getUnderlineType(input) != 0;
        }
    }

    /** Toggles bold on the selection. */
    public void barBold(SimpleTextView view) {
        barBold(view, !caretAttr(view, 0));
    }

    public void barItalic(SimpleTextView view) {
        barItalic(view, !caretAttr(view, 1));
    }

    /** Toggles a single underline on the selection. */
    public void barUnderLine(SimpleTextView view) {
        fontUnderLine(view, !caretAttr(view, 2));
    }

    public void fontUnderLine(SimpleTextView view, Boolean on) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        view.getDocument().getAttributeStyleManager().setUnderlineType(attrs, on ? 1 : 0);
        view.initActiveCompoundEdit();
        setLeafAttributes(view, view.getSelectionArray(), attrs, false);
        view.fireUndoableEditUpdate("underline");
        actionEnd(view, 15);
    }

    public void setStrike(SimpleTextView view, Boolean on) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        view.getDocument().getAttributeStyleManager().setStrikeType(attrs, on ? 1 : 0);
        view.initActiveCompoundEdit();
        setLeafAttributes(view, view.getSelectionArray(), attrs, false);
        view.fireUndoableEditUpdate("strike");
        actionEnd(view, 15);
    }

    /** Sets the font size (points) of the selection. */
    public void setFontSize(SimpleTextView view, Float size) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        view.getDocument().getAttributeStyleManager().setFontSize(attrs, size);
        view.initActiveCompoundEdit();
        setLeafAttributes(view, view.getSelectionArray(), attrs, false);
        view.fireUndoableEditUpdate("font size");
        actionEnd(view, 15);
    }

    public void setFontEffect(SimpleTextView view, int effect, Boolean on) {
        setFontEffect(view, effect, on.booleanValue());
    }

    public void setTextStyle(SimpleTextView view, String styleName) {
        SelectionOps.applyStyle(view, styleName, null, styleName);
    }

    // ------------------------------------------------------------------ paragraph formats

    /** Paragraph alignment: 0 left, 1 centre, 2 right, 3 justified, 4 distributed. */
    @Override
    public void barAlignment(SimpleTextView view, int align) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        view.getDocument().getAttributeStyleManager().setParaAlignType(attrs, align);
        applyParagraph(view, attrs, "alignment");
    }

    /** Line spacing as a multiple of single spacing (1, 1.5, 2 ...). */
    public void barLineSpace(SimpleTextView view, float multiple) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        STAttrStyleManager sm = view.getDocument().getAttributeStyleManager();
        if (multiple == 1.0F) {
            sm.setParaLineSpaceType(attrs, 0);
        } else if (multiple == 1.5F) {
            sm.setParaLineSpaceType(attrs, 1);
        } else if (multiple == 2.0F) {
            sm.setParaLineSpaceType(attrs, 2);
        } else {
            sm.setParaLineSpaceType(attrs, 5);
            sm.setParaLineSpaceValue(attrs, multiple);
        }
        applyParagraph(view, attrs, "line spacing");
    }

    /** The view's shape editor, as WPActionBase gives it (the text commands give none). */
    @Override
    public app.editor.EditorController getMeditor(SimpleTextView view) {
        return view.getMediator();
    }

    // The extension points that WPActionBase (the base of the word-processor actions)
    // declares with empty bodies and the slide actions (PGActionManager) override; they stay
    // empty here as there.

    public void barColorProject(SimpleTextView view, int colorType, Color color) {
    }

    public void barIncreaseIndent(SimpleTextView view, boolean isStrong) {
    }

    public void barReduceIndent(SimpleTextView view, boolean isShiftDown) {
    }

    public void barItemSymbol(SimpleTextView view) {
    }

    public void barMultiSymbol(SimpleTextView view) {
    }

    public void barNumber(SimpleTextView view) {
    }

    public void barShowFormatting(SimpleTextView view) {
    }

    public void barShowFormatting(SimpleTextView view, boolean show) {
    }

    public void editComment(SimpleTextView view, long start, long end) {
    }

    public void formatTab(SimpleTextView view, Object obj, long[] dot) {
    }

    public void insertAutoText(SimpleTextView view, String name) {
    }

    public void barIncreaseIndent(SimpleTextView view, boolean a, boolean b) {
        SelectionOps.indent(view, true);
        view.fireUndoableEditUpdate("indent");
    }

    public void barReduceIndent(SimpleTextView view, boolean a, boolean b) {
        SelectionOps.indent(view, false);
        view.fireUndoableEditUpdate("indent");
    }

    @Override
    public void increaseIndent(SimpleTextView view, long[] ranges, boolean a, boolean b) {
        barIncreaseIndent(view, a, b);
    }

    @Override
    public void reduceIndent(SimpleTextView view, long[] ranges, boolean a, boolean b) {
        barReduceIndent(view, a, b);
    }

    /** Restarts the list numbering at the caret's paragraph. */
    public void numberRestart(SimpleTextView view) {
        emo.wp.funcs.list.WListHandler.restartList(view);
    }

    /** Continues the numbering of the list before the caret's paragraph. */
    public void numberContinue(SimpleTextView view) {
        emo.wp.funcs.list.WListHandler.continueList(view);
    }

    /** True when the caret's paragraph is in a list whose numbering can restart there. */
    public boolean canAddNumberRestartMenu(SimpleTextView view) {
        return emo.wp.funcs.list.BNUtility.getRightMenuRestartListType(view) != 0;
    }

    // ------------------------------------------------------------------ find and replace

    private static int findOptions(Boolean matchCase, Boolean wholeWord) {
        return (Boolean.TRUE.equals(matchCase) ? MATCH_CASE : 0) | (Boolean.TRUE.equals(wholeWord) ? WHOLE_WORD : 0);
    }

    /** Finds the text before the caret; true when it was found (and selected). */
    public boolean findBackward(SimpleTextView view, Boolean matchCase, Boolean wholeWord, String text) {
        FindHandler finder = new FindHandler(view);
        return finder.findNext(findOptions(matchCase, wholeWord) | BACKWARD, text, null, null);
    }

    /** Replaces the next match (or every match, all) of find with replacement. */
    public boolean replace(SimpleTextView view, Boolean matchCase, Boolean wholeWord, String find, String replacement,
            boolean all) {
        FindHandler finder = new FindHandler(view);
        int options = findOptions(matchCase, wholeWord) | ALL;
        if (all) {
            return finder.replaceAllWith(options, find, null, null, replacement, null, null);
        }
        return finder.replaceWith(options, find, null, null, replacement, null, null);
    }

    // ------------------------------------------------------------------ editing

    /** Moves the selection to offset (drag and drop of text). */
    public void editCutAndPaste(SimpleTextView view, long offset) {
        long start = Math.min(view.getSelectionStart(), view.getSelectionEnd());
        long end = Math.max(view.getSelectionStart(), view.getSelectionEnd());
        if (start == end || offset >= start && offset <= end) {
            return;
        }
        String text = view.getDocument().getTextString(start, end - start);
        view.initActiveCompoundEdit();
        if (offset > end) {
            view.getDocument().insertString(offset, text, view.getInputAttributes(), false);
            view.remove(start, end - start, true);
        } else {
            view.remove(start, end - start, true);
            view.getDocument().insertString(offset, text, view.getInputAttributes(), false);
        }
        view.fireUndoableEditUpdate("move");
    }

    /** Inserts a break: 0 line break, 1 page break, 2 section break, 3 column break. */
    public void insertBreakSign(SimpleTextView view, int type) {
        long offset = Math.min(view.getSelectionStart(), view.getSelectionEnd());
        view.initActiveCompoundEdit();
        ((WPDocument) view.getDocument()).insertBreak(offset, view.getInputAttributes(), type, 0);
        view.getCaret().moveCaret(offset + 1);
        view.fireUndoableEditUpdate("break");
    }

    public void formatColumnBreak(SimpleTextView view, int type) {
        insertBreakSign(view, 3);
    }

    /**
     * Sets the link dialog's link (emo.commonkit.caption.HyperLink) on the selection, or on the link the caret is in.
     * A show text other than the range's own text replaces it; the "selected text" placeholder keeps the range.
     */
    @Override
    public void insertHyperlink(SimpleTextView view, Object options) {
        emo.commonkit.caption.HyperLink link = (emo.commonkit.caption.HyperLink) options;
        Document2 doc = view.getDocument();
        emo.wp.funcs.hyperlink.HyperlinkHandler handler = (emo.wp.funcs.hyperlink.HyperlinkHandler) doc.getHandler(18);
        long start = Math.min(view.getSelectionStart(), view.getSelectionEnd());
        long end = Math.max(view.getSelectionStart(), view.getSelectionEnd());
        long linkStart = handler.getAreaHyperlinkStart(start, end);
        if (start == end && linkStart != -1) {
            end = handler.getAreaHyperlinkEnd(start, end, linkStart);
            start = linkStart;
        }
        String text = link.getShowText();
        view.initActiveCompoundEdit();
        if (!app.error.strings.SelectionStrings.selectedText.equals(text)
                && !text.equals(doc.getTextString(start, end - start))) {
            if (start != end) {
                view.remove(start, end - start, true);
            }
            doc.insertString(start, text, view.getInputAttributes(), false);
            end = start + text.length();
        }
        emo.wp.funcs.hyperlink.HyperlinkHandler.createBookmarkForDestdoc(link, doc.getSysSheet());
        handler.setHyperlinkAttr(link, view, start, end - start, false);
        view.getCaret().moveCaret(end);
        view.fireUndoableEditUpdate("hyperlink");
    }

    /** Inserts a table with the given rows and columns at the caret. */
    @Override
    public void insertFTTable(SimpleTextView view, TableDefaults defaults, boolean b) {
        // the view's table actions (TableManager.getTableActionManager: FTTableController) insert it
        view.getTableManager().getTableActionManager().insertFTTable(view, defaults, b);
    }

    /** Merges the selected cells of a table into one (the frame's Merge Cells): from the first selected cell to the last. */
    @Override
    public void mergeFTCell(SimpleTextView view) {
        Document2 doc = view.getDocument();
        long[] ranges = emo.interfacekit.table.TableCellUtil.getSelectionRanges(view);
        Table table = TableUtils.findTableAt(ranges[0], doc);
        // the last selected character's cell; a caret is in one cell, which has nothing to merge
        long last = Math.max(ranges[0], ranges[ranges.length - 1] - 1);
        if (table == null || table.getCell(ranges[0], doc) == table.getCell(last, doc)) {
            return;
        }
        view.initActiveCompoundEdit();
        TableRangeEditor.mergeCellsBetween(doc, table, (emo.table.model.TableCell) table.getCell(ranges[0], doc),
                (emo.table.model.TableCell) table.getCell(last, doc), false);
        view.startViewEvent();
        view.fireUndoableEditUpdate(app.ui.labels2.MenuLabels.mergeCells);
    }

    /** Whether the selection ranges lie in one cell of the table. */
    private static boolean isOneCell(Table table, long[] ranges, Document2 doc) {
        return table.getCell(ranges[0], doc) == table.getCell(Math.max(ranges[0], ranges[ranges.length - 1] - 1), doc);
    }

    /** Inserts a row above (the frame's 385) or below (386) the selected rows, as many as they are. */
    @Override
    public void insertFTRow(SimpleTextView view, boolean above) {
        long[] ranges = emo.interfacekit.table.TableCellUtil.getSelectionRanges(view);
        Table table = TableUtils.getCommonTable(view.getDocument(), ranges);
        if (table == null) {
            return;
        }
        if (above && isOneCell(table, ranges, view.getDocument())) {
            // one cell: the table actions' own insert above its row, with their checks (editable, allow-split)
            ((FTTableController) view.getTableManager().getTableActionManager()).insertRow(view, ranges[0]);
            return;
        }
        // the first new row: in place of the first selected row above, after the last one below
        int row = TableRangeEditor.computeRowSpan(table, view.getDocument(), ranges, above, false)[0] + (above ? 0 : 1);
        view.initActiveCompoundEdit();
        TableRangeEditor.rebuildRowsForOffsets(view.getDocument(), ranges, above, false);
        view.startViewEvent();
        // the caret goes to the new row, as FTTableController.insertRow leaves it
        view.getCaret().collapseTo(table.getRow(row).getStartOffset(), false);
        view.fireUndoableEditUpdate(above ? app.ui.labels2.MenuLabels.insertRowTop : app.ui.labels2.MenuLabels.insertRowBottom);
    }

    /** Inserts a column left (the frame's 388) or right (389) of the selected cells, as many as they are. */
    @Override
    public void insertFTColumn(SimpleTextView view, boolean left) {
        long[] ranges = emo.interfacekit.table.TableCellUtil.getSelectionRanges(view);
        Table table = TableUtils.getCommonTable(view.getDocument(), ranges);
        if (table == null) {
            return;
        }
        if (left && isOneCell(table, ranges, view.getDocument())) {
            // one cell: the table actions' own insert, with their checks (allow-split, editable, 64 children, lock)
            ((FTTableController) view.getTableManager().getTableActionManager()).insertColumn(view, ranges[0]);
            return;
        }
        view.initActiveCompoundEdit();
        // a right-to-left table's cells run from the right: its left is after the cells, as FTTableController.insertColumn takes it
        long[] cells = emo.interfacekit.table.TableCellUtil.normalizeOffsets(TableRangeEditor.trimSelectionSpan(view.getDocument(),
                ranges, left != (table.getTableAttr().getDirection() == 1)));
        view.startViewEvent();
        // the new column is selected, the caret in its first cell, as FTTableController.insertColumn leaves them
        view.getCaret().collapseTo(cells[0], false);
        view.getCaret().addSelection(cells);
        view.fireUndoableEditUpdate(left ? app.ui.labels2.MenuLabels.insertColumnLeft : app.ui.labels2.MenuLabels.insertColumnRight);
    }

    /** Deletes the caret's row. */
    @Override
    public void removeFTRow(SimpleTextView view) {
        ((FTTableController) view.getTableManager().getTableActionManager()).deleteRow(view, view.getCaret().getDotOffset());
    }

    /** Deletes the caret's column. */
    @Override
    public void removeFTColumn(SimpleTextView view) {
        ((FTTableController) view.getTableManager().getTableActionManager()).deleteColumn(view, view.getCaret().getDotOffset());
    }

    /**
     * Splits the selected cells into rows by columns (the frame's Split Cells, SplitCellDialog); with merge the
     * selection is joined into one cell first.
     */
    @Override
    public void splitFTCell(SimpleTextView view, int rows, int columns, boolean merge) {
        view.initActiveCompoundEdit();
        // the split itself (TableRangeEditor.copyRangeCells) after the selected rows' heights are taken from the view
        emo.table.control.TableSelectionHelper.expandSelectionRange(view, emo.interfacekit.table.TableCellUtil.getSelectionRanges(view), merge, rows,
                columns);
        view.startViewEvent();
        view.fireUndoableEditUpdate(app.ui.labels2.MenuLabels.splitCells);
    }

    /**
     * Repeats the selected rows as the table's header rows (row flag 16262, w:tblHeader), or stops it when the first is
     * one; header rows run on from the first row, so stopping clears the header rows after it too.
     */
    @Override
    public void titleRepeatForFT(SimpleTextView view) {
        Document2 doc = view.getDocument();
        long[] ranges = emo.interfacekit.table.TableCellUtil.getSelectionRanges(view);
        Table table = TableUtils.getCommonTable(doc, ranges);
        if (table == null) {
            return;
        }
        int first = table.getRow(ranges[0], doc).getIndex();
        boolean repeat = !isTitleRepeat(view);
        int last = repeat ? table.getRow(Math.max(ranges[0], ranges[ranges.length - 1] - 1), doc).getIndex()
                : TableRangeEditor.getLastLeadingRowIndex(table);
        view.initActiveCompoundEdit();
        for (int i = first; i <= last; i++) {
            table.getRow(i).getFlags().setEnabled(repeat);
        }
        // the table's pages are laid out again: the header rows repeat (or stop) on its later pages
        DocumentEvent event = ((WPDocument) doc).createSpecialEvent(doc, table.getStartOffset(),
                table.getEndOffset() - table.getStartOffset(), 2097152, 0);
        event.setTableRange(new emo.table.model.TableChangeEvent(table, table, -1, null, null, 64));
        ((WPDocument) doc).fireChangedUpdate(event);
        view.startViewEvent();
        view.fireUndoableEditUpdate(app.ui.labels2.MenuLabels.repeatTitle);
    }

    /** Deletes the caret's table with its text (the frame's Delete Table); the caret goes where the table stood. */
    @Override
    public void removeFTTable(SimpleTextView view) {
        Table table = TableUtils.findTableAt(view.getCaret().getDotOffset(), view.getDocument());
        if (table == null) {
            return;
        }
        long start = table.getStartOffset();
        view.initActiveCompoundEdit();
        TableRangeEditor.removeTable(table);
        // the queued change events go to the views (as FTTableController's table edits end)
        view.startViewEvent();
        view.getCaret().moveCaret(start);
        view.fireUndoableEditUpdate(app.ui.labels2.MenuLabels.deleteTable);
    }

    /** Inserts a comment on [start, start + length). */
    public void insertComment(SimpleTextView view, long start, long length) {
        CommentEditor.insertComment(view, start, length);
    }

    public void insertComment(SimpleTextView view) {
        long start = Math.min(view.getSelectionStart(), view.getSelectionEnd());
        long length = Math.abs(view.getSelectionEnd() - view.getSelectionStart());
        insertComment(view, start, length);
        CommentRange range = new CommentRange();
        range.start = start;
        range.end = start + length;
        mCommentRange = range;
    }

    /** Deletes the comment on [start, start + length); the comment being edited when one is selected. */
    public void deleteComment(SimpleTextView view, long start, long length) {
        ((emo.wp.funcs.comment.CommentHandler) view.getDocument().getHandler(3)).deleteComment((EWord) view, start,
                start + length, false);
    }

    /** Inserts a page number field at the caret (format given). */
    public void insertPageNumber(SimpleTextView view, Integer format) {
        emo.wp.funcs.field.FieldUtility.insertPageNumber(view, format != null ? format.intValue() : 0);
    }

    public void insertArchivesField(SimpleTextView view, long start, long end, String field, boolean b, String param) {
        emo.wp.funcs.field.FieldUtility.insertField(view, start, end, field, param);
    }

    public void insertPicFromFile(SimpleTextView view, String path) {
        WPShapeMediator mediator = (WPShapeMediator) view.getMediator();
        if (mediator != null) {
            mediator.insertPicture(path);
        }
    }

    /** Switches the view between editing and reading (the write state). */
    public void changeWriteState(SimpleTextView view) {
        view.setEditable(!view.isEditable());
    }

    /** The offset the actions work at: the caret's. */
    public long getOffset() {
        SimpleTextView view = TextControl.getActiveView();
        return view != null ? view.getCaret().getDotOffset() : 0L;
    }

    public void setLayoutType(SimpleTextView view, int type) {
        switchView(view, type);
    }

    /** Shows the document in the view of the given type (0 pages, 28 the phone read view, ...). */
    @Override
    public void switchView(SimpleTextView view, int viewMode) {
        view.setViewState(viewMode);
    }

    /**
     * Page setup: values are the paper width and height, then the top, bottom, left and right
     * margins (points); they apply to the section of the caret.
     */
    public void pageSetup(SimpleTextView view, Object[] values) {
        if (values == null || values.length < 6) {
            return;
        }
        Document2 doc = view.getDocument();
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        short[] paper = sm.setPaperWidth(null, ((Number) values[0]).floatValue());
        paper = sm.setPaperHeight(paper, ((Number) values[1]).floatValue());
        short[] margin = sm.setAboveMargin(null, ((Number) values[2]).floatValue());
        margin = sm.setBelowMargin(margin, ((Number) values[3]).floatValue());
        margin = sm.setLeftMargin(margin, ((Number) values[4]).floatValue());
        margin = sm.setRightMargin(margin, ((Number) values[5]).floatValue());
        sm.setSectionPaper(attrs, paper);
        sm.setSectionMargin(attrs, margin);
        Element2 section = doc.getSection(view.getCaret().getDotOffset());
        view.initActiveCompoundEdit();
        ((WPDocument) doc).setSectionAttributes(section.getStartOffset(doc),
                section.getEndOffset(doc) - section.getStartOffset(doc), attrs);
        view.fireUndoableEditUpdate("page setup");
    }

    public void tabAction(SimpleTextView view) {
        SelectionOps.insertText("\t", view);
    }

    /** Moves the selected shape one layer: 0 up, 1 down, 2 to the top, 3 to the bottom. */
    public void graphicsSetLayer(SimpleTextView view, Integer layer) {
        WPShapeMediator mediator = (WPShapeMediator) view.getMediator();
        if (mediator == null) {
            return;
        }
        switch (layer.intValue()) {
            case 0:
                mediator.changeToUpLayer(0);
                break;
            case 1:
                mediator.changeToDownLayer(0);
                break;
            case 2:
                mediator.changeToFirstLayer(0);
                break;
            default:
                mediator.changeToLastLayer(0);
                break;
        }
    }

    /**
     * Highlight colour of the caret's text as an ARGB int; 0xFFFFFF (what the menus test for) when
     * the text has none.
     */
    public int getHilightColor(WordProcessor wp) {
        SimpleTextView view = wp.getEditor();
        AttributeSet2 input = view.getInputAttributes();
        Color color = input != null ? view.getDocument().getAttributeStyleManager().getHighlightColor(input) : null;
        return color != null ? color.getRGB() : 0xFFFFFF;
    }

    /** Sets (or, with null, removes) the highlight colour of the selection. */
    public void setHihightColor(GraphicsMediator mediator, ShapeObject[] shapes, Color color) {
        SimpleTextView view = TextControl.getActiveView();
        if (view == null) {
            return;
        }
        barHighLight(view, color, color != null);
    }

    // ------------------------------------------------------------------ free tables

    public void autoFormateForFT(SimpleTextView view, int format, int b) {
        autoFormatForFT = format;
    }

    /** The table style chosen, as element 0 of the array every first-commit reader of 130 casts it to. */
    public int[] getAutoFormatForFT(SimpleTextView view) {
        return new int[] {autoFormatForFT};
    }

    public boolean isAutoWrap(SimpleTextView view) {
        return autoWrap;
    }

    public void setAutoWrap(SimpleTextView view, Boolean wrap) {
        autoWrap = wrap.booleanValue();
    }

    public boolean isHideFTTableBorder() {
        return hideFTTableBorder;
    }

    public void hideFTTableBorder(SimpleTextView view, boolean hide) {
        hideFTTableBorder = hide;
        view.repaint();
    }

    public boolean isFTMoveByText(SimpleTextView view) {
        return ftMoveByText;
    }

    public void setFTMoveByText(SimpleTextView view, Boolean b) {
        ftMoveByText = b.booleanValue();
    }

    public boolean isFTAllowLap(SimpleTextView view) {
        return ftAllowLap;
    }

    public void setFTAllowLap(SimpleTextView view, Boolean b) {
        ftAllowLap = b.booleanValue();
    }

    public float getFTWrapLevel(SimpleTextView view) {
        return ftWrapLevel;
    }

    public void setFTWrapLevel(SimpleTextView view, Float level) {
        ftWrapLevel = level.floatValue();
    }

    public boolean isFTWrapUpAndDown(SimpleTextView view) {
        return ftWrapUpAndDown != 0;
    }

    public void setFTWrapUpAndDown(SimpleTextView view, Integer mode, Float distance) {
        ftWrapUpAndDown = mode.intValue();
        ftWrapLevel = distance.floatValue();
    }

    /** Whether the selection's first row repeats as a header row (the checked state of titleRepeatForFT). */
    public boolean isTitleRepeat(SimpleTextView view) {
        Document2 doc = view.getDocument();
        long[] ranges = emo.interfacekit.table.TableCellUtil.getSelectionRanges(view);
        Table table = TableUtils.getCommonTable(doc, ranges);
        return table != null && table.getRow(ranges[0], doc).getFlags().isEnabled();
    }

    public float[] getCellDefaultMargin(SimpleTextView view) {
        return cellDefaultMargin.clone();
    }

    public void setCellDefaultMargin(SimpleTextView view, float[] margins) {
        cellDefaultMargin = margins.clone();
    }

    public byte getCellTextVerAlignment(SimpleTextView view) {
        return cellTextVerAlignment;
    }

    /**
     * Aligns the text of the selected table cells vertically (0 top, 1 centre, 2 bottom); each
     * paragraph keeps its own alignment (the -1 the table code reads as "keep").
     */
    public void setCellTextVerAlignment(SimpleTextView view, byte align) {
        cellTextVerAlignment = align;
        view.initActiveCompoundEdit();
        emo.table.control.TableSelectionHelper.applyAlignmentToSelection(view, (byte) -1, align);
        view.startViewEvent();
        view.fireUndoableEditUpdate("alignment");
    }

    public int getSelectTableType() {
        return selectTableType;
    }

    // ------------------------------------------------------------------ bookmarks

    /** Selects the bookmark's text (the caret goes to its start when it is empty) and shows it. */
    public void gotoBookmark(SimpleTextView view, BookmarkData bookmark) {
        SelectionOps.select(view, bookmark.getStart(), bookmark.getEnd(), true);
    }

    /** The y (view coordinates) of the bookmark's start, to scroll it into view; -1 when it is not laid out. */
    public int getGotoBookmarkScrollY(SimpleTextView view, BookmarkData bookmark) {
        Rectangle r = view.getUI().getCaretRect(bookmark.getStart(), false);
        return r == null ? -1 : r.y;
    }

    /** Adds the bookmark (one of the same name is replaced); one undo step. */
    public void insertBookMark(SimpleTextView view, BookmarkData bookmark) {
        BookmarkHandler handler = (BookmarkHandler) view.getDocument().getHandler(0);
        view.initActiveCompoundEdit();
        handler.createBookMark(bookmark.getStart(), bookmark.getEnd(), bookmark.getName(), bookmark.getType());
        view.fireUndoableEditUpdate("bookmark");
    }

    /** Removes the bookmark of that name; one undo step. */
    public void deleteBookMark(SimpleTextView view, BookmarkData bookmark) {
        BookmarkHandler handler = (BookmarkHandler) view.getDocument().getHandler(0);
        view.initActiveCompoundEdit();
        handler.deleteBookMark(bookmark.getName());
        view.fireUndoableEditUpdate("bookmark");
    }

    /** Strikes the range through (apply) or removes the strike while the pen draws over the text. */
    public void setStrikeVivoPen(SimpleTextView view, long[] range, boolean apply, boolean finish) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        view.getDocument().getAttributeStyleManager().setStrikeType(attrs, apply ? 1 : 0);
        setLeafAttributes(view, range, attrs, false);
        if (finish) {
            view.fireUndoableEditUpdate("strike");
            actionEnd(view, 15);
        }
    }

    /** Underlines the range in the pen's colour (apply) or removes the underline while the pen draws. */
    public void fontUnderLineVivoPen(SimpleTextView view, long[] range, boolean apply, Color color, boolean finish) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        STAttrStyleManager manager = view.getDocument().getAttributeStyleManager();
        manager.setUnderlineType(attrs, apply ? 1 : 0);
        if (apply) {
            manager.setUnderlineColor(attrs, color);
        }
        setLeafAttributes(view, range, attrs, false);
        if (finish) {
            view.fireUndoableEditUpdate("underline");
            actionEnd(view, 15);
        }
    }

    /** 1: the selection is in a table of a text, 2: in a table of its own (a slide's table). */
    public void setSelectTableType(int type) {
        selectTableType = type;
    }

    /**
     * Marks the range with the pen's highlight colour (null: removes the highlight) while the pen
     * draws over the text; the stroke's last call (finish) closes the undo step.
     */
    public void barHighLightVivoPen(SimpleTextView view, Color color, long[] range, boolean fromParaMark,
            boolean finish) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        view.getDocument().getAttributeStyleManager().setHighlightColor(attrs, color);
        setLeafAttributes(view, range, attrs, fromParaMark);
        if (finish) {
            view.fireUndoableEditUpdate("highlight");
            actionEnd(view, 15);
        }
    }

    public Object getTableBorder(SimpleTextView view) {
        return null;
    }

    /**
     * The table bar's border preset on the selected cells (a collapsed selection: the caret's
     * cell). kind is one of the bar's codes: 0 all, 3 outside, 13 inside, 10 none, 4 top, 6
     * bottom, 7 left, 9 right, 5 inside horizontal, 8 inside vertical, 11 and 12 the diagonals.
     * style is the line-style page's table id, the border type plus one (0 no line).
     */
    public void setTableBorder(SimpleTextView view, int kind, Color color, int style, float width) {
        setTableBorders(view, null, kind, color, style - 1, width);
    }

    /** A preset with no line style of its own: the plain line of the border page, 0.5 pt, black without a colour. */
    public void setTableBorder(SimpleTextView view, int kind, Object color) {
        setTableBorder(view, kind, color instanceof Color ? (Color) color : Color.BLACK, 1, 0.5f);
    }

    /**
     * Sets the borders of the border dialog on the selected cells of the table (a collapsed
     * selection: the whole table, as getCellRange reads it). DCellAttr.toDCAttr takes every side but
     * the mixed ones, which the cells keep (a box left unchecked: no line); each cell goes through the undoable
     * TableRangeEditor.setCellAttr, and the cells are then relaid out as after a shading change.
     */
    public void setTableBorder(SimpleTextView view, ArrowStyle borders) {
        if (borders != null) {
            setTableBorders(view, borders, 0, null, 0, 0);
        }
    }

    /** The dialog's borders, or else the preset kind's sides in line type, colour and width. */
    private void setTableBorders(SimpleTextView view, ArrowStyle borders, int kind, Color color, int type,
            float width) {
        Document2 doc = view.getDocument();
        long[] ranges = TableBorderHelper.getSelectionOffsets(view, false);
        Table table = TableBorderHelper.getSelectedTable(doc, ranges);
        if (table == null || ranges == null || ranges.length < 2) {
            return;
        }
        if (borders != null && ranges[0] == ranges[ranges.length - 1]) {
            ranges = new long[]{table.getStartOffset(), table.getEndOffset()}; // the dialog read the whole table
        }
        if (borders != null && table.getTableAttr().getDirection() == 1) {
            TableBorderHelper.fillStyle(borders, false); // back from the mirrored sides the dialog shows
        }
        int sheetId = table.getSheetID();
        boolean collapsed = ranges[0] == ranges[ranges.length - 1];
        long caret = ranges[0];
        long[] changed = ranges;
        ArrayList<TableCell> selection = new ArrayList<TableCell>();
        // the rows and columns of the selection's outer edge: top, bottom, left, right
        int[] edge = {Integer.MAX_VALUE, -1, Integer.MAX_VALUE, -1};
        for (TableRow row : table.getRows()) {
            ArrayList<TableCell> cells = row.getChildren();
            // The last child of a row is its end mark, not a cell.
            for (int k = 0, n = cells.size() - 1; k < n; k++) {
                TableCell cell = cells.get(k);
                boolean selected = collapsed
                        ? cell.getStartOffset() <= caret && caret < cell.getEndOffset()
                        : TableBorderHelper.isInSelection(cell, ranges);
                if (!selected) {
                    continue;
                }
                BasicRange range = cell.getRange();
                selection.add(cell);
                edge[0] = Math.min(edge[0], range.getStartRow());
                edge[1] = Math.max(edge[1], range.getEndRow());
                edge[2] = Math.min(edge[2], range.getStartColumn());
                edge[3] = Math.max(edge[3], range.getEndColumn());
                if (collapsed) {
                    changed = new long[]{cell.getStartOffset(), cell.getEndOffset()};
                }
            }
        }
        view.initActiveCompoundEdit();
        for (TableCell cell : selection) {
            BasicRange range = cell.getRange();
            DCellAttr attr = new DCellAttr(); // the sides set here
            if (borders != null) {
                borders.setBase(true); // every box but a mixed one counts as changed: a box left unchecked is applied too
                attr.toDCAttr(borders);
                // a side inside the selection takes the inside line: Second between rows, Third between columns
                boolean rows = borders.isSecondSet() || borders.isSecondWidthChanged() || borders.isSecondColorChanged();
                boolean columns = borders.isThirdSet() || borders.isThirdWidthChanged() || borders.isThirdColorChanged();
                if (range.getStartRow() != edge[0]) {
                    attr.hasTopB = rows;
                    attr.tbType = borders.getSecondIndex();
                    attr.tbColor = borders.getSecondColor();
                    attr.tbWidth = borders.getSecondWidth();
                }
                if (range.getEndRow() != edge[1]) {
                    attr.hasBottomB = rows;
                    attr.bbType = borders.getSecondIndex();
                    attr.bbColor = borders.getSecondColor();
                    attr.bbWidth = borders.getSecondWidth();
                }
                if (range.getStartColumn() != edge[2]) {
                    attr.hasLeftB = columns;
                    attr.lbType = borders.getThirdIndex();
                    attr.lbColor = borders.getThirdColor();
                    attr.lbWidth = borders.getThirdWidth();
                }
                if (range.getEndColumn() != edge[3]) {
                    attr.hasRightB = columns;
                    attr.rbType = borders.getThirdIndex();
                    attr.rbColor = borders.getThirdColor();
                    attr.rbWidth = borders.getThirdWidth();
                }
                // the dialog's -1 is no line, the cells' -2 (getCellRange reads -2 as -1); a cell's -1 takes the table's line
                attr.tbType = attr.tbType == -1 ? -2 : attr.tbType;
                attr.bbType = attr.bbType == -1 ? -2 : attr.bbType;
                attr.lbType = attr.lbType == -1 ? -2 : attr.lbType;
                attr.rbType = attr.rbType == -1 ? -2 : attr.rbType;
            } else {
                // none: type -2, a side with no line (as a .docx "nil"), where -1 would take the table's line
                int t = kind == 10 ? -2 : type;
                if (presetSets(kind, 0, range.getStartRow() == edge[0])) {
                    attr.hasTopB = true;
                    attr.tbType = t;
                    attr.tbColor = color;
                    attr.tbWidth = width;
                }
                if (presetSets(kind, 1, range.getEndRow() == edge[1])) {
                    attr.hasBottomB = true;
                    attr.bbType = t;
                    attr.bbColor = color;
                    attr.bbWidth = width;
                }
                if (presetSets(kind, 2, range.getStartColumn() == edge[2])) {
                    attr.hasLeftB = true;
                    attr.lbType = t;
                    attr.lbColor = color;
                    attr.lbWidth = width;
                }
                if (presetSets(kind, 3, range.getEndColumn() == edge[3])) {
                    attr.hasRightB = true;
                    attr.rbType = t;
                    attr.rbColor = color;
                    attr.rbWidth = width;
                }
                // the border dialog's right diagonal is the ltb side, its left diagonal the rtb side
                if (kind == 10 || kind == 11) {
                    attr.hasLTopB = true;
                    attr.ltbType = t;
                    attr.ltbColor = color;
                    attr.ltbWidth = width;
                }
                if (kind == 10 || kind == 12) {
                    attr.hasRTopB = true;
                    attr.rtbType = t;
                    attr.rtbColor = color;
                    attr.rtbWidth = width;
                }
            }
            int row = range.getStartRow();
            int column = range.getStartColumn();
            DCellAttr cellAttr = TableUtils.copyCellAttr(doc, sheetId, row, column);
            cellAttr.addBorderAttribute(attr);
            TableRangeEditor.setCellAttr(doc, sheetId, row, column, cellAttr);
            // a merged cell's right side is read at its end column, its bottom at its end row (CellAttrEditor.readBorders)
            if (range.getColumnCount() > 1 && attr.hasRightB) {
                DCellAttr edgeAttr = TableUtils.copyCellAttr(doc, sheetId, row, range.getEndColumn());
                edgeAttr.addRightBorder(attr);
                TableRangeEditor.setCellAttr(doc, sheetId, row, range.getEndColumn(), edgeAttr);
            }
            if (range.getRowCount() > 1 && attr.hasBottomB) {
                DCellAttr edgeAttr = TableUtils.copyCellAttr(doc, sheetId, range.getEndRow(), column);
                edgeAttr.addBottomBorder(attr);
                TableRangeEditor.setCellAttr(doc, sheetId, range.getEndRow(), column, edgeAttr);
            }
        }
        TableRangeEditor.removeCellLines(table, changed);
        view.fireUndoableEditUpdate("border");
    }

    /** Whether the preset kind sets a cell's side (0 top, 1 bottom, 2 left, 3 right) that lies on the selection's outer edge or inside it. */
    private static boolean presetSets(int kind, int side, boolean outer) {
        switch (kind) {
            case 0:
            case 10:
                return true;
            case 3:
                return outer;
            case 13:
                return !outer;
            case 5:
                return !outer && side < 2;
            case 8:
                return !outer && side > 1;
            default:
                return outer && kind == new int[]{4, 6, 7, 9}[side];
        }
    }

    public void setTableBorderColor(SimpleTextView view, int color) {
    }

    /**
     * Shades the selected table cells (the whole table when the select-table type is 2, as the
     * slide editor sets it for a table reached from the slide) with the ARGB colour; a transparent
     * colour (the "none" swatch) removes the shading.
     */
    public void setTableShade(SimpleTextView view, Integer color) {
        Color c = color == null || (color.intValue() >>> 24) == 0 ? null : new Color(color.intValue());
        emo.table.control.TableSelectionHelper.applyCellColor(view, c);
    }

    public void setTableSurround(SimpleTextView view, Integer mode) {
    }

    /**
     * The chart options' data source (the frame's 588): the chart's data sheet edited in a table under the chart, linked
     * to it, as a slide's chart's (PresentationMediator.addChartEmbedTable).
     */
    public void showTableEdit(SimpleTextView view, SolidObject chart) {
        emo.doors.DoorsSheet sheet = ((emo.chart.model.ApplicationChart) chart.getDataByPointer()).getVChart().isheet;
        emo.ss.ctrl.EmbedTable table = new emo.ss.ctrl.EmbedTable(sheet.getParent(), sheet.getMainSheet(), 10, 6, 0.87F);
        table.setTableChart(chart.getObjectID());
        table.setChartEmbedTable(true);
        ShapeObject edited = view.getMediator().getSolidObject(table);
        edited.setBounds(chart.getX(), chart.getY() + chart.getHeight(), table.getWidth(false) * 0.6f, table.getHeight(false) * 0.6f);
        table.setSolidObject(edited);
        view.getMediator().getView().beginEdit(edited, false);
    }

    /**
     * Insert > Chart (the frame's 44, {type, subtype}): a chart of the default data, kept in a table sheet of the
     * document's book as a slide's chart is, put in at the caret.
     */
    @Override
    public void insertChart(SimpleTextView view, int[] type) {
        emo.ss.ctrl.EmbedTable table = new emo.ss.ctrl.EmbedTable(view.getDocument().getAuxSheet().getParent(), 10, 6, 1F);
        ((WPShapeMediator) view.getMediator()).addWordArtObject2(
                emo.commonkit.ChartUtils.createDefaultChart(table.getSheet(), (type[0] << 16) | type[1]), -1, -1);
    }

    // ------------------------------------------------------------------ selected text boxes

    /** Applies the attributes to all the text of the selected text boxes. */
    private static void applyToTextBoxes(ShapeObject[] shapes, ESimpleAttributeSet attrs, boolean paragraph) {
        if (shapes == null) {
            return;
        }
        for (ShapeObject shape : shapes) {
            if (shape == null || !(shape.getDataByPointer() instanceof TextObject)) {
                continue;
            }
            TextObject box = (TextObject) shape.getDataByPointer();
            SimpleTextView view = box.getEWord();
            if (view == null) {
                continue;
            }
            WPDocument doc = (WPDocument) view.getDocument();
            long start = box.getStartOffset();
            long len = box.getEndOffset() - start;
            if (paragraph) {
                doc.setParagraphAttributes(start, len, attrs);
            } else {
                doc.setLeafAttributes(start, len, attrs);
            }
        }
    }

    private static STAttrStyleManager styles() {
        SimpleTextView view = TextControl.getActiveView();
        return view.getDocument().getAttributeStyleManager();
    }

    public static void fontBold_TextBox(ShapeObject[] shapes, Object mediator, boolean bold) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        styles().setBold(attrs, bold);
        applyToTextBoxes(shapes, attrs, false);
    }

    public static void fontBold_TextBox(ShapeObject[] shapes, Object mediator) {
        fontBold_TextBox(shapes, mediator, true);
    }

    public static void fontItalic_TextBox(ShapeObject[] shapes, Object mediator, boolean italic) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        styles().setItalic(attrs, italic);
        applyToTextBoxes(shapes, attrs, false);
    }

    public static void fontItalic_TextBox(ShapeObject[] shapes, Object mediator) {
        fontItalic_TextBox(shapes, mediator, true);
    }

    public static void fontUnderLine_TextBox(ShapeObject[] shapes, Object mediator, Boolean on) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        styles().setUnderlineType(attrs, on ? 1 : 0);
        applyToTextBoxes(shapes, attrs, false);
    }

    public static void fontUnderLine_TextBox(ShapeObject[] shapes, Object mediator) {
        fontUnderLine_TextBox(shapes, mediator, Boolean.TRUE);
    }

    public static void fontStrike_TextBox(ShapeObject[] shapes, Object mediator, Boolean on) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        styles().setStrikeType(attrs, on ? 1 : 0);
        applyToTextBoxes(shapes, attrs, false);
    }

    public static void fontColor_TextBox(ShapeObject[] shapes, Object mediator, Color color) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        styles().setFontColor(attrs, color);
        applyToTextBoxes(shapes, attrs, false);
    }

    public static void fontName_TextBox(ShapeObject[] shapes, Object mediator, String name) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        styles().setUnitedLatinFontName(attrs, name);
        styles().setUnitedAsiaFontName(attrs, name);
        applyToTextBoxes(shapes, attrs, false);
    }

    public static void fontSize_TextBox(ShapeObject[] shapes, Object mediator, Float size) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        styles().setFontSize(attrs, size);
        applyToTextBoxes(shapes, attrs, false);
    }

    public static void paraAlign_TextBox(ShapeObject[] shapes, Object mediator, int align) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        styles().setParaAlignType(attrs, align);
        applyToTextBoxes(shapes, attrs, true);
    }

    public static void lineSpace_TextBox(ShapeObject[] shapes, Object mediator, Float multiple) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        styles().setParaLineSpaceType(attrs, 5);
        styles().setParaLineSpaceValue(attrs, multiple);
        applyToTextBoxes(shapes, attrs, true);
    }

    /** The text tools of the selected text boxes (text transforms) act on the boxes' text. */
    public static void textTool(Object mediator, ShapeObject[] shapes, Object transformType) {
    }

    /**
     * Paragraph format from dragging a paragraph's spacing: attr goes to the selected paragraphs,
     * rangeAttr to the neighbouring paragraph in ranges ({count, 0, start, end}, a selection array)
     * whose space before/after gives way. Both go through the paragraph dialog's attribute mapping
     * (DialogAction.applyParaFormat) and this class's setParagraphAttributes.
     */
    public void formatPara(SimpleTextView view, app.editor.EditorController mediator,
            emo.commonobj.style.ParagraphAttribute attr, emo.commonobj.style.ParagraphAttribute rangeAttr,
            long[] ranges) {
        STAttrStyleManager sm = view.getDocument().getAttributeStyleManager();
        ESimpleAttributeSet set = new ESimpleAttributeSet();
        emo.wp.tools.dialogaction.DialogAction.applyParaFormat(sm, set, attr);
        setParagraphAttributes(view, view.getSelectionArray(), set);
        ESimpleAttributeSet rangeSet = new ESimpleAttributeSet();
        emo.wp.tools.dialogaction.DialogAction.applyParaFormat(sm, rangeSet, rangeAttr);
        setParagraphAttributes(view, ranges, rangeSet);
    }
}
