/*
 * Decides, for one text view, which editing commands are enabled and which character and paragraph
 * formats the toolbars show for the current selection. initStatusSet fills the status flag array
 * from the caret's area, the table selection mode, protection, and the TOC, paste-link and comment
 * handlers. The can* predicates read those flags, and the set* methods hand their results, keyed
 * by numeric command id, to setWPEditEnabled or statusSet.attributes. setThreeStatus walks the
 * selected leaves through accumulateLeafFormat into need* values and mixed flags, which
 * updateValue copies into statusSet. The text-box entry points first repoint startOff, endOff, doc
 * and manager at each object.
 */
package emo.wp.control;

import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.table.control.TableEditView;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.editor2.RulerController;
import app.editor2.RulerPanel;
import app.editor2.TextObjectEditor;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.LayoutView;
import app.layout.BorderAttrUtil;
import app.layout.BorderUtil;
import app.solid.SolidLinkUtils;
import app.util.TextStyle;
import com.android.java.awt.Color;
import emo.commonkit.ShapeHelper;
import emo.commonkit.number.NumberUtil;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontUtil;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.info.SheetOptions;
import emo.doors.DoorsSheet;
import emo.graphics.attr.CharAttrHelper;
import emo.interfacekit.table.TableBorderHelper;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.StatusManager;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.docfield.DocFieldHandler;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.indexandtoc.IndexHandler;
import emo.wp.funcs.indexandtoc.TOCHandler;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.PListHandler;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.pastelink.PasteLinkHandler;
import emo.wp.tools.dialogaction.DialogAction;

import java.util.Vector;

public class WPStatusManager extends StatusManager {
    /** Leaves of the selection gathered while the status is computed (emptied on each update). */
    private Vector<Element2> leafVector;

    /**
     * Sets only statusSet, leaving status, word and doc unset until setEditor runs; updateWPStatus
     * returns at once while word or doc is null.
     */
    public WPStatusManager() {
        statusSet = TextStyle.instance;
    }

    /**
     * Allocates the 42 status flags and an empty leaf vector, takes the view's document as a
     * WPDocument and then calls init(). setEditor repeats these same steps for a view supplied
     * later, so the two must stay in step.
     */
    public WPStatusManager(SimpleTextView word) {
        this.word = word;
        status = new boolean[42];
        leafVector = new Vector<>();
        doc = (WPDocument) word.getDocument();
        init();
    }

    /**
     * Adjust-width is refused in grid view or inside a grid section; otherwise TextControl decides
     * from the view's component type.
     */
    private boolean canAdjustWidth() {
        return (status[GRID_VIEW] || status[IN_GRID]) ? false : !TextControl.isAdjustWidthDisabled(word.getComponentType());
    }

    /**
     * The grid restriction applies only while the caret is in the main document, so header or
     * footer text in a grid view can still be aligned. A caret at a table row end always blocks
     * alignment.
     */
    private boolean canAlignment() {
        if (status[CARET_IN_MAINDOC] && (status[GRID_VIEW] || status[IN_GRID])) {
            return false;
        } else {
            return !status[CARET_IN_TABLEROWEND];
        }
    }

    /**
     * Character formatting is blocked by any of nine states: a worksheet or link-range selection,
     * multi-selection, a note-end selection, any free-table row, column, cell or whole-table
     * selection, or a caret at a table row end.
     */
    private boolean canChFormat() {
        return !status[SELECT_WORKSHEET] && !status[SELECT_LINK_RANGE] && !status[MULTISELECT_TEXT]
                && !status[SELECT_NOTEEND] && !status[SELECT_WHOLE_FREETABLE] && !status[SELECT_COL_INFREETABLE]
                && !status[SELECT_CELL_INFREETABLE] && !status[SELECT_ROW_INFREETABLE] && !status[CARET_IN_TABLEROWEND];
    }

    /**
     * Refused when the editable area holding startOff is exactly one position long, for example an
     * area from 10 to 11; a zero-length area or any longer one passes.
     */
    private boolean canChangeSimple() {
        if (status[CARET_IN_TABLEROWEND]) {
            return false;
        }
        return EditDispatcher.getAreaEndOffset(doc, startOff) - EditDispatcher.getAreaStartOffset(doc, startOff) != 1;
    }

    /**
     * Copy needs a non-empty range and no selected signature shape; a bare caret always gives
     * false.
     */
    private boolean canCopy() {
        if (status[SELECT_SIGNA])
            return false;

        if (startOff != endOff) {
            // The caret's multi-range array is used when present; otherwise a two-entry array of
            // startOff and endOff is built, and the first and last entries are read as the outer
            // bounds.
            long array[] = ((WPCaretHandler) word.getCaret()).getSelectionArray();

            if (array == null) {
                array = new long[]{startOff, endOff};
            }

            // A range that crosses a table may be copied only when TableCellUtil reports that just
            // text is selected inside the table found from the same array. A caret at a table row
            // end still blocks the copy.
            boolean flag = TableCellUtil.isCrossTable(doc, array[0], array[array.length - 1]);

            if (flag && !TableCellUtil.isTextOnlyInTable(TableBorderHelper.getSelectedTable(doc, array), array))
                return false;

            return !status[CARET_IN_TABLEROWEND];
        }

        return false;
    }

    /**
     * Follows canCopy step for step, and additionally refuses a selection flagged SELECT_NOTEEND.
     */
    private boolean canCut() {
        if (status[SELECT_SIGNA]) {
            return false;
        }

        if (startOff != endOff) {
            long array[] = ((WPCaretHandler) word.getCaret()).getSelectionArray();

            if (array == null) {
                array = new long[]{startOff, endOff};
            }

            boolean flag = TableCellUtil.isCrossTable(doc, array[0], array[array.length - 1]);

            if (flag && !TableCellUtil.isTextOnlyInTable(TableBorderHelper.getSelectedTable(doc, array), array))
                return false;

            return !status[CARET_IN_TABLEROWEND] && !status[SELECT_NOTEEND];
        }

        return false;
    }

    /**
     * Allowed when the auxiliary sheet reports a positive column count for index 65 and
     * canShowAllAuthors finds the author and colour lists out of step.
     */
    private boolean canDeleteShowComm(String[] authors, int[] colorIndex) {
        int count = ElementUtil.getColumnCount(doc.getAuxSheet(), 65);
        if (count > 0 && !canShowAllAuthors(authors, colorIndex)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * After the state checks, asks the AWHandler fetched from handler slot 21 for an adjust-width
     * area around the range. The command stays enabled when there is no handler or no area, or
     * when the range reaches outside that area.
     */
    private boolean canDoubleLine() {
        if (status[SELECT_WORKSHEET] || status[SELECT_LINK_RANGE] || status[MULTISELECT_TEXT]
                || status[SELECT_NOTEEND] || status[SELECT_WHOLE_FREETABLE] || status[SELECT_COL_INFREETABLE]
                || status[SELECT_CELL_INFREETABLE] || status[SELECT_ROW_INFREETABLE] || status[CARET_IN_TABLEROWEND]
                || status[CARET_IN_HEADCELL]) {
            return false;
        }

        long adjustWidthArea[] = null;
        AWHandler handler = ((AWHandler) doc.getHandler(21));

        if (handler != null) {
            adjustWidthArea = handler.findAdjustWidhtArea(startOff, endOff, false);
        }

        // Example: with an area from 5 to 20, a selection from 8 to 12 lies inside, giving false;
        // a selection from 3 to 12 starts before 5, giving true.
        return adjustWidthArea == null || adjustWidthArea[0] > startOff || endOff > adjustWidthArea[1];
    }

    /**
     * Refused in free tables, headers, footers, footnotes, endnotes and text frames; beyond those
     * states the answer comes from the checks below.
     */
    private boolean canFirstWord() {
        if (status[CARET_INFREETABLE]
                || status[SELECT_COL_INFREETABLE]
                || status[SELECT_ROW_INFREETABLE]
                || status[SELECT_CELL_INFREETABLE]
                || status[SELECT_WHOLE_FREETABLE]
                || status[CARET_IN_HEAD]
                || status[CARET_IN_FOOT]
                || status[CARET_IN_FOOTNOTE]
                || status[CARET_IN_ENDNOTE]
                || status[IN_TEXT_FRAME]) {
            return false;
        }

        // selectArray holds a range count followed by start/end pairs, so entry 2*i is the start
        // of range i; for {2, 0, 10, 20, 30, 40} the starts are 10 and 30. A range starting in
        // area index 3 or 4, the values initStatusSet maps to the footnote and endnote flags,
        // disables the command.
        if (selectArray != null) {
            long objCounts = selectArray[0];

            for (int i = 1; i <= objCounts; i++) {
                int type = ElementFactory.getAreaIndex(selectArray[2 * i]);
                if (type == 3 || type == 4) {
                    return false;
                }
            }
        }

        // soff starts at the selection start and moves to the first range start when a multi-range
        // array exists. The one-character autoshape check below still uses the unmoved value.
        long ls[] = selectArray;
        long soff = word.getSelectionStart();
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        // A single selected character that is an autoshape reported by WPShapeUtil as an object
        // placed in the text disables the command.
        if (word.getSelectionEnd() - soff == 1) {
            Element2 leaf = doc.getLeaf(soff);
            if (asm.isAutoshape(leaf)) {
                if (WPShapeUtil.isObjectInText(doc, asm.getAutoshape(leaf.getAttributes()))) {
                    return false;
                }
            }
        }
        if (ls != null) {
            soff = ls[2];
        }

        // For a main-document shape of object type 28, the answer is decided here and the drop-cap
        // lookup is skipped: the command is enabled only when no table sits at the shape's anchor
        // offset.
        if (TextControl.isMainOffset(soff)) {
            ShapeObject sobj = TextControl.getShapeAt(word.getDocument(), soff);
            if (sobj != null && sobj.getObjectType() == 28) {
                return TableUtils.findTableAt(WPShapeUtil.getShapeOffset(doc, sobj), doc) == null;
            }
        }
        // Otherwise the command is enabled only when EditDispatcher finds a drop-cap offset for
        // soff; -1 means none was found.
        long org1 = EditDispatcher.getDropCapOffset(word, soff);

        return org1 != -1;
    }

    private boolean canFormatAutoCorrect() {
        return true;
    }

    /**
     * hasNormalText is only set by accumulateLeafFormat, so the answer reflects the last leaf
     * walk. A caret inside a tracked revision also blocks the command.
     */
    private boolean canFormatBN() {
        if (status[CARET_IN_TABLEROWEND]) {
            return false;
        } else {
            if (!hasNormalText) {
                return false;
            }

            return !word.getCaret().isInRevision();
        }
    }

    private boolean canFormatBackGround() {
        return true;
    }

    private boolean canFormatBrush() {
        return true;
    }

    /**
     * Column formatting is refused during multi-selection, in grid view and in a text frame;
     * without tables it is always allowed past that point.
     */
    private boolean canFormatColumn() {
        if (status[MULTISELECT_TEXT] || word.isMultiSelectMode() || status[GRID_VIEW]
                || status[IN_TEXT_FRAME]) {
            return false;
        }
        if (!status[hastable]) {
            return true;
        } else {
            Table table = TableUtils.findTableAt(startOff, doc);
            if (table == null) {
                return true;
            }

            // Only a table whose attributes report isSurrounded, combined with a non-empty
            // selection, blocks it; a caret in such a table, or any range in another table, keeps
            // it enabled. canInsertBreak applies the same test.
            if (table.getTableAttr().isSurrounded() && startOff != endOff) {
                return false;
            }

            return true;
        }
    }

    /**
     * Font formatting is refused in grid view and at a table row end.
     */
    private boolean canFormatFont() {
        if (status[GRID_VIEW]) {
            return false;
        } else {
            return !status[CARET_IN_TABLEROWEND];
        }
    }

    private boolean canFormatGrid() {
        return !status[CARET_INFREETABLE] && !status[SELECT_COL_INFREETABLE] && !status[SELECT_ROW_INFREETABLE]
                && !status[SELECT_CELL_INFREETABLE] && !status[SELECT_WHOLE_FREETABLE];
    }

    private boolean canFormatTab() {
        return true;
    }

    private boolean canFormatWaterMark() {
        return false;
    }

    private boolean canIndexToc() {
        if (status[MULTISELECT_TEXT] || status[CARET_IN_TABLEROWEND] || status[SELECT_NOTEEND]) {
            return false;
        }

        return true;
    }

    /**
     * The handler in slot 23 is cast to DocFieldHandler and asked whether the range spans a
     * document field; a caret passes a length of zero.
     */
    private boolean canInsertDocField() {
        DocFieldHandler handler = (DocFieldHandler) doc.getHandler(23);
        return !handler.isSpanDocField(doc, startOff, endOff - startOff);
    }

    /**
     * Frames cannot be inserted in any of these eleven selection or caret states.
     */
    private boolean canInsertFrame() {
        if (status[SELECT_CELL_INFREETABLE]
                || status[SELECT_COL_INFREETABLE]
                || status[SELECT_ROW_INFREETABLE]
                || status[SELECT_WHOLE_FREETABLE]
                || status[CARET_IN_FOOTNOTE]
                || status[CARET_IN_ENDNOTE]
                || status[SELECT_WORKSHEET]
                || status[MULTISELECT_TEXT]
                || status[MULTISELECT_HPLINK]
                || status[CARET_IN_TABLEROWEND]
                || status[CARET_IN_HEADCELL]) {
            return false;
        }

        // Protection kind 1 still allows frames; only kinds above 1 block them. initStatusSet
        // records kind 1 as PROTECT_TRANGE.
        if (getProtectKind() > 1) {
            return false;
        }

        // Inside a free table a caret is allowed, but any multi-range selection array is not.
        if (status[CARET_INFREETABLE]) {
            if (word.getSelectionArray() != null) {
                return false;
            }
        }

        // With tables in the document, a multi-range selection is refused when the span from
        // selection start to selection end contains a table.
        if (status[hastable] && word.getSelectionArray() != null) {
            return !TableUtils.containsTableInRange(doc, word.getSelectionStart(), word.getSelectionEnd());
        }

        return true;
    }

    /**
     * Refused in EWord collect mode, when the view is in ink-mark mode, and during
     * multi-selection.
     */
    private boolean canInsertInMark() {
        return !(word instanceof EWord && ((EWord) word).isCollectMode()) && !word.getMediator().getView().isInkMark() && !status[MULTISELECT_TEXT];
    }

    /**
     * Needs at least one footnote or endnote, a caret outside comment text, and a document type
     * other than 3 or 6 as TextControl reports it.
     */
    private boolean canJumpFootNote() {
        int footCount = doc.getFootNoteCount();
        int endCount = doc.getEndNoteCount();
        if (footCount <= 0 && endCount <= 0) {
            return false;
        }
        if (TextControl.isCommentOffset(startOff))
            return false;

        int type = TextControl.getDocType(word.getDocument());
        return type != 3 && type != 6;
    }

    /**
     * Line spacing is refused for a link-range selection, at a table row end, in grid view and
     * inside a grid section.
     */
    private boolean canLineSpace() {
        return (!status[SELECT_LINK_RANGE]) && (!status[CARET_IN_TABLEROWEND])
                && (!status[GRID_VIEW] && !status[IN_GRID]);
    }

    private boolean canMailMerge() {
        return true;
    }

    /**
     * In EWord collect mode, a caret in the main document allows captions, while a selection
     * elsewhere with any shape selected refuses them. Outside collect mode, only the two state
     * flags matter.
     */
    private boolean canReferCaption() {
        if (status[MULTISELECT_TEXT] || status[CARET_IN_TABLEROWEND]) return false;

        if (word instanceof EWord && ((EWord) word).isCollectMode()) {
            if (TextControl.isMainOffset(word.getSelectionStart())) return true;
            else {
                ShapeObject objs[] = ((WPShapeMediator) word.getMediator()).getSelectedObjects();
                if (objs != null && objs.length > 0)
                    return false;
            }
        }
        return true;
    }

    /**
     * True when either ruler panel exists and is showing; with no RulerController the answer is
     * false.
     */
    private boolean canSelectRuler() {
        RulerController rm = word.getRSManager();

        if (rm == null) return false;

        RulerPanel hruler = rm.getRulerModel();
        RulerPanel vruler = rm.getRulerPanel();

        if (hruler != null && hruler.isShowing()) return true;

        return vruler != null && vruler.isShowing();
    }

    /**
     * Treats comment colours as uniform when there is no author list or when both lists have the
     * same length. For example, 3 names with 3 indexes gives true, while 3 names with 2 indexes,
     * or with no index list, gives false.
     */
    private boolean canShowAllAuthors(String[] authors, int[] colorIndex) {
        if (authors != null && colorIndex == null)
            return false; // 有批注作者名字，但是无颜色索引，批注不同色

        if (authors == null && colorIndex == null)
            return true; // 无批注作者和颜色索引，则可看作批注同色

        if (authors == null && colorIndex != null)
            return true; // 无批注作者名字，但有颜色索引，则可看作批注同色

        if (authors.length == colorIndex.length)
            return true; // 批注作者名字和颜色索引个数相同，则批注同色

        return false;// 批注作者名字个数与颜色索引个数不同，则批注不同色
    }

    /**
     * Spelling is refused for multi-selection, a worksheet or link-range selection, any free-table
     * selection, a table row end and grid view.
     */
    private boolean canSpell() {
        return !status[MULTISELECT_TEXT] && !status[SELECT_WORKSHEET] && !status[SELECT_LINK_RANGE]
                && !status[SELECT_CELL_INFREETABLE] && !status[SELECT_COL_INFREETABLE]
                && !status[SELECT_ROW_INFREETABLE] && !status[SELECT_WHOLE_FREETABLE]

                && !status[CARET_IN_TABLEROWEND] && !status[GRID_VIEW];
    }

    private void debug() {

    }

    /**
     * Any negative level gives an empty string. Levels 0 to 9 index the ten labels, and a level
     * above 9 throws ArrayIndexOutOfBoundsException, so the argument must stay at or below 9.
     */
    private String getOutLineLevel(int level) {
        String[] s = {
                "正文文本", "1 级", "2 级", "3 级", "4 级", "5 级", "6 级", "7 级", "8 级", "9 级"
        };

        if (level < 0) {
            return "";
        }
        return s[level];
    }

    /**
     * Maps an exact line-spacing multiple to its 1-based position in the table, so 1.5F gives 2
     * and 0.66F gives 6. The test is exact float equality, so a value such as 0.6601F gives -1.
     */
    private int getSelectIndex(float lineSpace) {
        float[] lSpaceList = new float[]{2.0F, 1.5F, 1.0F, 0.9F, 0.8F, 0.66F, 0.5F, 0.33F};
        for (int i = 0; i < 8; i++) {
            if (lineSpace == lSpaceList[i]) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Rules 0, 1 and 2 map to themselves. Rule 5 gives 3 for a value of 2.5 and 4 for 3.0; any
     * other rule-5 value falls through to the default and gives -1, as does every other rule.
     */
    private int getSelectIndex(int lineRule, float lineSpace) {
        switch (lineRule) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 5:
                if (lineSpace == 2.5) {
                    return 3;
                } else if (lineSpace == 3.0) {
                    return 4;
                }
            default:
                return -1;
        }
    }

    // 显示级别
    private String getShowLevel(int level) {
        // Holds ten labels: indexes 0 to 8 carry the numbers 1 to 9, and index 9 is the final
        // label. A negative level gives an empty string, and an index above 9 throws.
        String[] s = new String[]{
                "显示级别 1", "显示级别 2", "显示级别 3", "显示级别 4", "显示级别 5", "显示级别 6", "显示级别 7",
                "显示级别 8", "显示级别 9", "显示所有级别"
        };

        if (level < 0) {
            return "";
        }

        return s[level];
    }

    /**
     * Returns false at once when the document has no hyperlinks, so the handler in slot 18 is
     * fetched only when some exist.
     */
    private boolean hasMultiHyperlink(long[] selectArray) {
        if (!FUtilities.hasHyperlinks(doc)) {
            return false;
        }
        HyperlinkHandler handler = (HyperlinkHandler) doc.getHandler(18);

        // With no range array, the check covers only the caret position, because both bounds equal
        // startOff.
        long sp = startOff;
        long ep = startOff;
        // With a range array, the span runs from the first range start (entry 2) to the last range
        // end (entry count*2+1); for {2, 0, 10, 20, 30, 40} that is 10 to 40.
        if (this.selectArray != null) {
            sp = selectArray[2];
            ep = selectArray[(int) selectArray[0] * 2 + 1];
        }

        return handler.hasMultiHyperlink(word, sp, ep);
    }

    /**
     * Reports whether a paste link touching the paragraph reaches beyond it. The PasteLinkHandler
     * in slot 1 supplies the bounds of the link around a given offset.
     */
    public static boolean hasSpanParaLink(Document2 doc, Element2 para) {
        PasteLinkHandler handler = (PasteLinkHandler) doc.getHandler(1);
        long pStartOff = para.getStartOffset(doc);
        long pEndOff = para.getEndOffset(doc);

        // First tests the link around the paragraph start. With the paragraph at 100 to 120 and a
        // link found starting at 90, the start falls below 100 and the answer is true at once.
        long start = handler.prevLinkStart(pStartOff);
        long end = handler.nextLinkEnd(pStartOff);

        if (start >= pStartOff && end <= pEndOff) // 表明当前段落 对应的 粘贴高度只在当前段落内
        {
            // When the first link stays inside, a paragraph longer than one position is checked
            // again at its last position pEndOff - 1, because another link may cross the end
            // boundary; a one-position paragraph stops after the first test.
            if (pStartOff < pEndOff - 1) {
                start = handler.prevLinkStart(pEndOff - 1);
                end = handler.nextLinkEnd(pEndOff - 1);
                if (start < pStartOff || end > pEndOff) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    /**
     * True only when all 21 listed mixed flags are set. Paragraph level, highlight, font name,
     * font scheme and char zoom are not part of this set, which is why setThreeStatus also tests
     * paraLevelBool.
     */
    private boolean isAllThreeStatus() {
        return lineSpaceBool && alignBool && paraStyleBool && colorBool && doubleStrikeBool && isEmphasisBool
                && singleStrikeBool && sizeBool && boldBool && italicBool && underLineBool && underLineColorBool
                && isSuperscriptBool && isSubscriptBool && isFontShadowBool && isEmbossBool && isEngraveBool
                && isHollowBool && isSmallcapsBool && isAllcapsBool && isHiddenBool;
    }

    /**
     * A leaf counts as an autoshape when its autoshape index is non-negative, the auxiliary sheet
     * holds a ShapeObject for it under column 49, and that shape's layout type is not 6.
     */
    private boolean isAutoShapeLeaf(Element2 leaf) {
        int idx = manager.getAutoshape(leaf.getAttributes());

        if (idx >= 0) {
            ShapeObject shape = (ShapeObject) ElementUtil.getObject(doc.getAuxSheet(), 49, idx);

            if (shape != null && shape.getLayoutType() != 6)
                return true;
        }
        return false;
    }

    /**
     * True when the view containing startOff is of type 66.
     */
    private boolean isInFrame() {
        LayoutView frame = BorderUtil.getContainerView(word, startOff, false);

        return frame != null && frame.getType() == 66;
    }

    /**
     * Looks only at the top-level selected shapes. Composite shapes are skipped without checking
     * their children, and any other shape of object type 16 makes the result true.
     */
    private boolean isSelectSigna(SimpleTextView view) {
        if (view.getMediator() == null) {
            return false;
        }

        ShapeObject shapes[] = ((WPShapeMediator) view.getMediator()).getSelectedObjects();
        if (shapes == null) {
            return false;
        }
        for (int i = 0; i < shapes.length; i++) {
            if (shapes[i] != null && !shapes[i].isComposite()) {
                if (shapes[i].getObjectType() == 16) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns four outline flags for the selection. All four stay false in slide editing view, or
     * when a free-table selection in a text object spans two different cells. Otherwise it walks
     * the paragraphs from the selection start, recording the lowest and highest paragraph level,
     * and derives each flag from those levels and from where the selection's paragraph rows sit
     * inside the area's row range. Note components apply extra rules.
     */
    public static boolean[] outlineState(SimpleTextView word) {
        boolean[] state = new boolean[4];
        if (PGRenderUtils.isSlideEditingView()) {
            return state;
        }
        long tempStartOff = word.getSelectionStart();
        long tempEndOff = word.getSelectionEnd();
        Document2 doc = word.getDocument();
        TextObjectEditor toe = word.getTextObject();
        if (toe != null) {
            if (toe.getSolidObject() != null && toe.getSolidObject().isPGFreeTable()) {
                Table table = TableUtils.findTableAt(tempStartOff, doc);
                if (table != null) {
                    if (table.getCell(tempStartOff, doc) != table.getCell(tempEndOff, doc)) {
                        return state;
                    }
                }
            }
        }
        int slIdxStart = ElementFactory.getParagraphRow(doc, tempStartOff);
        // A non-empty selection is measured at its last included position, so a selection from 0
        // to 50 that ends exactly at a paragraph break is measured at 49 and the next paragraph is
        // not counted.
        int slIdxEnd = ElementFactory.getParagraphRow(doc, tempEndOff > tempStartOff ? tempEndOff - 1 : tempEndOff);
        int[] arr = new int[2];
        DoorsSheet sectionAttr = doc.getIterator(tempStartOff).getParagraphSheet(tempStartOff);
        ElementCursor sec = doc.getParagraphPath(tempStartOff);
        boolean isInNote = PgTextUtils.isNoteComponent(word);
        // lastEnd tracks the last non-null cursor so it can be recycled after the loop; sec itself
        // ends as null when the paragraphs run out.
        ElementCursor lastEnd = sec;
        boolean secondary = false;
        boolean beginIsIn = true;
        while (sec != null) {
            Element2 psec = sec.getCurrent();
            sec = sec.next();
            if (sec != null) {
                lastEnd = sec;
            }
            int outlType = doc.getAttributeStyleManager().getParaLevel(psec);
            // In a note component, a paragraph at level 0 or 1 whose paste link crosses its bounds
            // sets secondary once; that later forces state[0] to false.
            if (!secondary && isInNote) {
                boolean hasSpan = hasSpanParaLink(doc, psec);
                if (outlType <= 1 && hasSpan) {
                    secondary = true;
                }
            }
            // The first paragraph seeds both the minimum in arr[0] and the maximum in arr[1];
            // later paragraphs only widen the pair.
            if (beginIsIn) {
                arr[0] = outlType;
                arr[1] = outlType;
                beginIsIn = false;
            }
            if (outlType < arr[0]) {
                arr[0] = outlType;
            }
            if (outlType > arr[1]) {
                arr[1] = outlType;
            }
            // Stops at the first paragraph ending at or beyond the selection end, so only
            // paragraphs that overlap the selection are considered.
            long paraEnd = psec.getEndOffset(doc);
            if (paraEnd >= tempEndOff) {
                break;
            }
        }
        ElementCursor.recycle(lastEnd);
        int type = doc.getContentType();
        // For content types 10 and 14, a minimum level of 0 leaves all four flags false; every
        // other content type always continues.
        if ((type != 10 && type != 14) || arr[0] != 0) {
            int slIndex = doc.getIterator(tempStartOff).getStartParagraphRow(tempStartOff);
            // state[0] needs a minimum level above 1, or above 0 in a note component. For example,
            // levels 2 to 4 outside notes give true, while a minimum of 1 gives false.
            if (secondary) {
                state[0] = false;
            } else if (arr[0] > (isInNote ? 0 : 1)) {
                state[0] = true;
            }
            // state[1] needs a maximum level below 8. In a note component it is cleared again when
            // the selection starts on the area's first paragraph row.
            if (arr[1] < 8) {
                state[1] = true;
                if (isInNote && slIdxStart == slIndex) {
                    state[1] = false;
                }
            }
            // The area's last paragraph row is one below the end row that the iterator reports.
            int endSlIdx = doc.getIterator(tempStartOff).getEndParagraphRow(tempStartOff) - 1;
            // For content type 10, the row bounds are recomputed from the area start and end
            // around the selection, again backing off one position for a non-empty selection.
            if (doc.getContentType() == 10) {
                if (tempEndOff > tempStartOff) {
                    tempEndOff -= 1;
                }
                tempEndOff = doc.getAreaEndOffset(tempEndOff);
                tempStartOff = doc.getAreaStartOffset(tempStartOff);
                slIndex = ElementFactory.getParagraphRow(doc, tempStartOff);
                endSlIdx = ElementFactory.getParagraphRow(doc, tempEndOff - 1);
            }
            // state[2] needs the selection to start below the area's first row. In notes it is
            // cleared when the selection starts on the second row and the minimum level is above
            // 0.
            if (slIdxStart > slIndex) {
                state[2] = true;
                if (isInNote && slIdxStart == slIndex + 1 && arr[0] > 0) {
                    state[2] = false;
                }
            }
            // state[3] needs the selection to end above the area's last row; note components then
            // refine it by looking at the paragraph after the selection.
            if (slIdxEnd < endSlIdx) {
                state[3] = true;
                if (isInNote) {
                    STAttrStyleManager asm = doc.getAttributeStyleManager();
                    // When the selection starts on the first row, collapsed sub-paragraphs after
                    // it are skipped, bounded by the area's last row. The flag then holds only if
                    // the next visible paragraph is at level 0.
                    if (slIdxStart == slIndex) {
                        int nextIdx = slIdxEnd + 1;
                        Element2 nextPara = ElementUtil.getElement(sectionAttr, nextIdx, 0);
                        if (nextPara != null && asm.getParaLevel(nextPara) > 0) {
                            while (PgTextUtils.isCollapsedSubParagraph(nextPara, asm) && nextIdx <= endSlIdx) {
                                ++nextIdx;
                                nextPara = ElementUtil.getElement(sectionAttr, nextIdx, 0);
                            }
                            state[3] = nextPara != null && asm.getParaLevel(nextPara) == 0;
                        }
                    } else {
                        // Otherwise, when the last selected paragraph is at level 0 and its
                        // outline index equals the top-level paragraph count minus one, a
                        // collapsed sub-paragraph right after it clears the flag.
                        Element2 nextPara = ElementUtil.getElement(sectionAttr, slIdxEnd, 0);
                        if (asm.getParaLevel(nextPara) == 0) {
                            int proContinuNum = PgTextUtils.findOutlineIndex(doc, tempEndOff, tempEndOff > tempStartOff);
                            int proMaxNum = PgTextUtils.countTopLevelParagraphs(doc);
                            if (proContinuNum == proMaxNum - 1) {
                                nextPara = ElementUtil.getElement(sectionAttr, slIdxEnd + 1, 0);
                                if (PgTextUtils.isCollapsedSubParagraph(nextPara, asm))
                                    state[3] = false;
                            }
                        }
                    }
                }
            }
        }
        return state;
    }

    /**
     * The five list-related command ids always share one enabled value.
     */
    private void setBNEnabled(boolean enabled) {
        setWPEditEnabled(140, enabled);
        setWPEditEnabled(310, enabled);
        setWPEditEnabled(313, enabled);
        setWPEditEnabled(314, enabled);
        setWPEditEnabled(311, enabled);
    }

    private void setBNIndex(int index) {
    }

    private void setColumns() {
        TextControl.isWordType(word.getComponentType());
    }

    /**
     * Every drawing command here follows canInsertAutoShape, except id 365, which follows
     * canInsertDrawingCanvas.
     */
    private void setDrawingBar() {
        boolean selected = canInsertAutoShape();
        setWPEditEnabled(360, selected);
        setWPEditEnabled(589, selected);
        setWPEditEnabled(361, selected);
        setWPEditEnabled(362, selected);
        setWPEditEnabled(363, selected);
        setWPEditEnabled(365, canInsertDrawingCanvas());
        setWPEditEnabled(349, selected);
        setWPEditEnabled(350, selected);
        setWPEditEnabled(351, selected);
    }

    private void setExtendFormatBar() {
        boolean canLine = canLineSpace();
        setWPEditEnabled(445, canLine);
        setWPEditEnabled(312, canLine);
    }

    /**
     * Ids 9, 844 and 777 are disabled while the caret is in a footnote, endnote or text frame, and
     * in grid view.
     */
    private void setFileMenu() {
        boolean p = !(status[CARET_IN_FOOTNOTE] || status[CARET_IN_ENDNOTE] || status[IN_TEXT_FRAME]
                || status[GRID_VIEW]);
        setWPEditEnabled(9, p);
        setWPEditEnabled(844, p);
        setWPEditEnabled(777, p);
    }

    private void setFormFieldShading() {
        TextControl.isWordType(word.getComponentType());
    }

    /**
     * Fills the format menu from the can* predicates. The border ids share canFormatBorder, and
     * BorderAttrUtil refreshes border state only when borders are allowed.
     */
    private void setFormatMenu() {
        setWPEditEnabled(138, canFormatFont());
        setWPEditEnabled(139, canFormatPara());
        setWPEditEnabled(818, canFormatLetter());
        setWPEditEnabled(298, !status[GRID_VIEW]);
        setWPEditEnabled(325, !status[GRID_VIEW]);
        setBNEnabled(canFormatBN());

        boolean canBorder = canFormatBorder();
        setWPEditEnabled(141, canBorder);
        setWPEditEnabled(934, canBorder);
        // The table is the one at the selection start, or the table chosen by TableBorderHelper
        // when the selection crosses a table.
        TableElement table = TableUtils.findTableAt(word.getSelectionStart(), word.getDocument());

        if (TableCellUtil.isCrossTable(word.getDocument(), word.getSelectionStart(), word.getSelectionEnd()))
            table = TableBorderHelper.getSelectedTable(word.getDocument(), new long[]{word.getSelectionStart(), word.getSelectionEnd()});

        // Id 937 needs borders allowed, a table whose end is not before the selection end, and
        // edit permission from the table action manager for this view.
        boolean target = table != null && (word.getSelectionEnd() <= table.getEndOffset())
                && word.getTableManager().getTableActionManager().canEdit(word);

        setWPEditEnabled(937, canBorder && target);
        setWPEditEnabled(150, canFormatAutoCorrect());
        setWPEditEnabled(155, canFormatGrid());
        setWPEditEnabled(156, canFormatColumn());
        setWPEditEnabled(292, canFormatColumn());
        setWPEditEnabled(157, canFormatTab());
        setWPEditEnabled(158, canFirstWord());
        setWPEditEnabled(160, canTextDir());
        setWPEditEnabled(578, canAdjustWidth());
        boolean chFrom = canChFormat();
        setWPEditEnabled(143, chFrom);
        setWPEditEnabled(144, chFrom);
        setWPEditEnabled(583, canDoubleLine());
        setWPEditEnabled(142, canFormatBackGround());
        setWPEditEnabled(793, canFormatWaterMark());
        if (canBorder)
            BorderAttrUtil.updateBorderState(word);
    }

    private void setIconIndex(int subindex) {

    }


    private void setLineNumber() {
        doc.getAttributeStyleManager().getLineNumberType(doc.getSection(word.getSelectionStart()).getAttributes());
    }

    /**
     * Macro commands are disabled when the selection holds a paste-link source or the caret sits
     * at a table row end.
     */
    private void setMacroControl() {
        boolean selected = !status[PASTE_LINK_SOURCE] && !status[CARET_IN_TABLEROWEND];
        setWPEditEnabled(344, selected);
        setWPEditEnabled(345, selected);
    }

    /**
     * Decides which style name the style pane shows for selected shapes, expanded first by
     * ShapeHelper. Text boxes contribute the style found by a three-status pass over their own
     * text, preferring the leaf style over the paragraph style. Other shapes contribute the leaf
     * or paragraph style at their anchor. The name collapses to an empty string once two shapes
     * disagree, and a null on either side is not counted as a disagreement.
     */
    private void setOtherThreeStatus(ShapeObject objs[]) {
        if (objs == null) {
            return;
        }

        Document2 doc = word.getDocument();
        WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        String styleName = null;
        int direction = 0;
        boolean ingoreStyle = false;
        boolean ingoreDirection = false;

        objs = ShapeHelper.expandObjects(objs);
        outer:
        for (int i = 0; i < objs.length; i++) {
            ShapeObject obj = objs[i];
            ShapeEditor editor = obj.getDataByPointer();
            String name = null;
            int dir = 0;

            // Only editors whose class is exactly TextObject count as text boxes; subclasses take
            // the anchor path below.
            if (editor != null && editor.getClass() == TextObject.class) {// 文本框对象
                TextObject textObject = (TextObject) objs[i].getDataByPointer();

                long so = textObject.getStartOffset();
                long eo = textObject.getEndOffset();

                // initThreeStatusFlag runs before each box, so each box's style is judged on its
                // own. A box with a negative start or end is skipped.
                if (so >= 0 && eo >= 0) {
                    initThreeStatusFlag();
                    setThreeStatus(so, eo);
                    name = needLeafStyle != null ? needLeafStyle : needParaStyle;
                    dir = sm.getTextDirection(doc.getSection(so));
                } else {
                    continue;
                }
            } else {
                // A child shape is measured at its parent's anchor offset.
                if (obj.getParentObject() != null) {
                    obj = (ShapeObject) obj.getParentObject();
                }
                long offset = WPShapeUtil.getShapeOffset(doc, obj);
                int leafStType = sm.getBasedStyle(doc.getLeaf(offset));
                int paraStType = sm.getBasedStyle(doc.getParagraph(offset));

                // A leaf style index of 0 or more wins; a negative one falls back to the paragraph
                // style.
                if (leafStType >= 0)
                    name = sm.getStyleName(leafStType);
                else
                    name = sm.getStyleName(paraStType);
                dir = sm.getTextDirection(doc.getSection(offset));
            }

            if (i == 0) {
                styleName = name;
            } else if (!ingoreStyle) {
                if (styleName != null && name != null && !name.equals(styleName)) {
                    styleName = "";
                    ingoreStyle = true;
                }
            }
            // Text direction is tracked the same way, collapsing to 0 on the first mismatch.
            if (i == 0) {
                direction = dir;
            } else if (!ingoreDirection) {
                if (direction != dir) {
                    direction = 0;
                    ingoreDirection = true;
                }
            }

            // Once both style and direction are mixed, the remaining shapes cannot change
            // anything, so the loop ends.
            if (ingoreStyle && ingoreDirection) {
                break outer;
            }
        }

        setStylePaneSelected(styleName);
    }

    /**
     * Both outline bar ids are disabled only at a table row end.
     */
    private void setOutlineBar() {
        setWPEditEnabled(460, !status[CARET_IN_TABLEROWEND]);
        setWPEditEnabled(461, !status[CARET_IN_TABLEROWEND]);
    }

    /**
     * Walks the sections after the one at the selection start while each begins inside the
     * selection and shares its margin direction. The walk stops at the first difference, after
     * getSectionCount sections, or when the selection start is not in area type 0.
     */
    private void setPageDirection() {
        WPStyleManager manager = ((WPStyleManager) doc.getAttributeStyleManager());
        long sp = word.getSelectionStart();
        long ep = word.getSelectionEnd();
        Element2 ele = SelectionOps.getSectionElement(word, sp);
        short[] secAttr = manager.getSectionMargin(ele.getAttributes());
        int ori = manager.getMarginDirection(secAttr);
        int num = doc.getSectionCount(sp);
        long start = ele.getEndOffset(doc);
        while (ElementFactory.getAreaType(sp) == 0 && start <= ep && num > 0) {
            ele = doc.getSection(start);
            if (ori != manager.getMarginDirection(manager.getSectionMargin(ele.getAttributes()))) {
                break;
            } else {
                start = ele.getEndOffset(doc);
                num--;
            }
        }

    }

    /**
     * Converts the four margins of the section at the selection start to display units, then walks
     * the following sections inside the selection in the same way setPageDirection does.
     */
    private void setPageMargin() {
        WPStyleManager manager = ((WPStyleManager) doc.getAttributeStyleManager());
        long sp = word.getSelectionStart();
        long ep = word.getSelectionEnd();
        Element2 ele = SelectionOps.getSectionElement(word, sp);
        short[] secAttr = manager.getSectionMargin(ele.getAttributes());
        float top = Units.toDisplayUnit(manager.getAboveMargin(secAttr));
        float bottom = Units.toDisplayUnit(manager.getBelowMargin(secAttr));
        float left = Units.toDisplayUnit(manager.getLeftMargin(secAttr));
        float right = Units.toDisplayUnit(manager.getRightMargin(secAttr));
        NumberUtil.round(top, 2);
        NumberUtil.round(bottom, 2);
        NumberUtil.round(left, 2);
        NumberUtil.round(right, 2);

        int num = doc.getSectionCount(sp);
        long start = ele.getEndOffset(doc);
        while (ElementFactory.getAreaType(sp) == 0 && start <= ep && num > 0) {
            ele = doc.getSection(start);
            if (secAttr != manager.getSectionMargin(ele.getAttributes())) {
                break;
            } else {
                start = ele.getEndOffset(doc);
                num--;
            }
        }
    }

    private void setPagesetHeaderFooterSpace() {
        STAttrStyleManager manager = doc.getAttributeStyleManager();

        long sp = word.getSelectionStart();
        AttributeSet2 secAttr = SelectionOps.getSectionElement(word, sp).getAttributes();
        manager.getSectionOddEvenPage((AttributeSet2) doc);
        manager.getSectionFirstPage(secAttr);
    }

    private void setParaIndentsAndSpacing() {
    }

    private void setPgEditMenu() {

    }

    /**
     * A caret reads its formatting from the offset chosen by getCorrectOffset, usually the
     * character before it; a range goes through setSelectTextFormat instead.
     */
    private void setPgFormattingBar() {
        setBNIndex(PListHandler.getSelectListType(word));

        if (startOff == endOff) {
            long unCorrectOff = getCorrectOffset(startOff);
            setUnSelectFormat(unCorrectOff);
            setIconByDirect(unCorrectOff);
        } else {
            setSelectTextFormat();
        }
    }

    private boolean setPgFreeTableMenuState(long sp, long ep) {
        return true;
    }

    private void setPgInsertMenu() {

    }

    private void setPgOutlineBar() {
        PgTextUtils.refreshParaCollapse(word);
    }

    private void setPgReviewingBar() {
        if (FUtilities.hasComments(doc, -1L)) {
            CommentHandler handler = (CommentHandler) doc.getHandler(3);
            handler.hasComment(startOff, endOff);
        }

    }

    private void setPgStandardBar() {

    }

    private void setPropertyStatus() {
    }

    private void setReviewBar(long start, long end) {
    }

    private void setReviewList(int index) {
    }

    /**
     * Runs only while the caret or selection is in a free table and a ruler model exists. It syncs
     * the main unit with SheetOptions and clears action flag 0.
     */
    private void setTableCellWidthHeight() {
        if (!status[CARET_INFREETABLE] && !status[SELECT_CELL_INFREETABLE] && !status[SELECT_ROW_INFREETABLE] && !status[SELECT_COL_INFREETABLE] && !status[SELECT_WHOLE_FREETABLE]) {
            return;
        }

        if (word.getRSManager() == null || word.getRSManager().getRulerModel() == null) return;

        Units.setMainUnit(SheetOptions.getMainUnit());

        if (isActionFlag(0)) {
            setActionFlag(0, false);
        }
    }

    /**
     * Resolves the text direction of the current selection. When the app's autoshape manager holds
     * shapes, the answer comes from the selected shapes and the edit mode. Otherwise, for app type
     * 1, it comes from the active view's selection, trying a solid-link table, then a table, then
     * a text frame, then the plain selection. Several paths return early after asking a table or
     * cell for its direction.
     */
    private void setTextDir() {
        SimpleTextView view = word;
        int appType = MainApp.getInstance().getAppType();
        if (MainApp.getInstance().getMainControl().getAutoShapeManager().count > 0) {
            EditorController mediator = MainApp.getInstance().getActiveMediator();
            // Shapes from getSelectedObjectsAndComment(2) are filtered by ShapeHelper; if none
            // remain, the lookup ends.
            ShapeObject[] selObjs = mediator.getSelectedObjectsAndComment(2);
            selObjs = ShapeHelper.filterShapes(selObjs);
            if (selObjs == null) {
                return;
            }
            int mode = mediator.getView().getEditMode();
            if (view == null) {
                return;
            }
            Integer i;
            // For app type 1, the view's own mediator replaces the active one, and the selection
            // is fetched again from it.
            if (appType == 1 && view.getMediator() != null) {
                mediator = view.getMediator();
                if (mediator == null)
                    return;
                selObjs = mediator.getSelectedObjectsAndComment(2);
                selObjs = ShapeHelper.filterShapes(selObjs);
                if (selObjs == null) {
                    return;
                }
                // When the mediator's view is not editing and the first shape is not a text
                // editor, the lookup ends in one of three ways: for shapes all inside a frame; for
                // a shape in a table cell, after reading the cell's direction; and otherwise at
                // once.
                if (!mediator.getView().isEditing()) {
                    if (!(selObjs[0].getDataByPointer() instanceof TextObjectEditor)) {
                        if (TextFrameUtil.isAllInFrame(view, view.getSelectionArray2()) != -1)
                            return;
                        // 检查是否在自由表
                        Document2 document = view.getDocument();
                        long offset = SolidLinkUtils.getObjectPosition(document, selObjs[0]);
                        Table table = TableUtils.findTableAt(offset, document);
                        if (table != null) {
                            TableCell cell = table.getCell(offset, document);
                            if (cell != null) {
                                cell.getFormat().getTextDirection();
                                return;
                            }
                        }
                        return;
                    }
                    // A selected text editor supplies its own range, and its direction is read
                    // over that whole range from the outer view.
                    TextObjectEditor toe = (TextObjectEditor) selObjs[0].getDataByPointer();
                    SimpleTextView textView = toe.getEWord();
                    Document2 document = textView.getDocument();
                    long st = toe.getRange().getStartOffset(document);
                    long ed = toe.getRange().getEndOffset(document);
                    i = TextControl.getRangeTextDirection(view, st, ed);
                } else {
                    // 获取选区中的表格
                    if (SolidLinkUtils.isRangeInTable(view, view.getSelectionArray2())) {
                        SolidLinkUtils.getTextDirection2(view.getDocument(), view.getSelectionArray2());
                        return;
                    }
                    i = TextControl.getSelectionTextDirection(view);
                }
            } else if (mode == 0) {
                // Edit mode 0 reads only the first character of the first text editor's range,
                // unless app type 2 finds a table at its start.
                if (!(selObjs[0].getDataByPointer() instanceof TextObjectEditor))
                    return;
                TextObjectEditor toe = (TextObjectEditor) selObjs[0].getDataByPointer();
                SimpleTextView textView = toe.getEWord();
                Document2 document = textView.getDocument();
                long st = toe.getRange().getStartOffset(document);
                long ed = toe.getRange().getEndOffset(document);
                if (appType == 2 && TableUtils.hasTableAt(document, st)) {
                    // The range array uses the layout {count, 0, start, end}, here holding one
                    // range from st to ed.
                    long[] array = new long[]{1, 0, st, ed};
                    SolidLinkUtils.getTextDirection2(document, array);
                    return;
                }
                i = TextControl.getRangeTextDirection(textView, st, st + 1);
            } else if (appType == 2 && mode == 1) {
                // 获取选区中的表格
                if (TableUtils.hasTableAt(view.getDocument(), view.getSelectionStart())) {
                    SolidLinkUtils.getTextDirection2(view.getDocument(), view.getSelectionArray2());
                    return;
                }
                i = TextControl.getSelectionTextDirection(view);
            } else {
                // App type 0 in mode 1 only consults a table range and then returns.
                if (appType == 0 && mode == 1) {
                    // 获取选区中的表格
                    if (SolidLinkUtils.isRangeInTable(view, view.getSelectionArray2())) {
                        SolidLinkUtils.getTextDirection2(view.getDocument(), view.getSelectionArray2());
                    }
                    return;
                }
                // For these six object types, the direction is read at the single position the
                // shape occupies in the document; other types use the view's selection.
                int shapetype = selObjs[0].getObjectType();
                if (shapetype == 0
                        || shapetype == 2
                        || shapetype == 17
                        || shapetype == 24
                        || shapetype == 14
                        || shapetype == 8) {
                    Document2 document = view.getDocument();
                    long st = document.getPosition(selObjs[0].getPositionID());
                    long ed = st + 1;
                    i = TextControl.getRangeTextDirection(view, st, ed);
                } else {
                    i = TextControl.getSelectionTextDirection(view);
                }
            }
            i.intValue();
        } else {
            // Without shapes, only app type 1 resolves a direction. The order solid-link table,
            // ordinary table, frame, plain selection decides which source wins when several apply.
            if (appType == 1) {
                view = TextControl.getActiveView();
                Document2 document = view.getDocument();
                int contentType = document.getContentType();
                // 判断选区中是否有表格
                boolean isSolidTable = false;
                if (contentType == 0) {
                    isSolidTable = SolidLinkUtils.isRangeInTable(view, view.getSelectionArray2());
                }
                boolean isInTable = false;
                // The ordinary table test runs only in content type 0, and only when no solid-link
                // table was found.
                if (contentType == 0 && !isSolidTable) {
                    isInTable = EditDispatcher.isSelectionInTable(view, view.getSelectionStart(), view.getSelectionEnd());
                }
                int contentFrame = TextFrameUtil.isAllInFrame(view, view.getSelectionArray2());
                Integer i2;
                if (isSolidTable) {
                    i2 = SolidLinkUtils.getTextDirection2(document, view.getSelectionArray2());
                } else if (isInTable) {
                    long[] array = new long[]{1, 0, view.getSelectionStart(), view.getSelectionEnd()};
                    i2 = SolidLinkUtils.getTextDirection2(document, array);
                } else if (contentFrame != -1) {
                    i2 = contentFrame;
                } else {
                    i2 = TextControl.getSelectionTextDirection(view);
                }
                i2.intValue();
            }
        }

    }

    private void setThreeStatus(long startOff, long endOff) {
        // Once every tracked paragraph and character attribute, paragraph level included, is
        // known to be mixed, another walk cannot change them.
        if (isAllThreeStatus() && paraLevelBool)
            return;

        // Walks leaf by leaf from the leaf at startOff; when there is no leaf there, the flags
        // stay as they are.
        ElementCursor path = doc.getLeafPath(startOff);
        if (path == null)
            return;
        // ignoreSpecial is false for app type 2 and for app type 0 with no selected objects, and
        // true otherwise, for example for app type 1 or for app type 0 with a shape selected. When
        // it is true, leaves that SelectionOps judges to be placeholders are left out of the
        // character attributes.
        boolean ignoreSpecial = !(MainApp.getInstance().getAppType() == 0
                && MainApp.getInstance().getActiveMediator().getSelectedObjects() == null
                || MainApp.getInstance().getAppType() == 2);

        // 起始叶子，用于判断是否为新段落
        Element2 firstLeafEle = path.getCurrent();
        Element2 lastParaEle = null;
        leafVector.clear();
        ElementCursor lastPath = path;
        long paraCount = 0;
        long leafCount;
        // The walk ends at the first leaf starting at or after endOff, or once more than 10000
        // paragraphs or 50000 leaves have been counted, so a very large selection is judged on a
        // prefix.
        for (leafCount = 0; path != null && path.getStartOffset3() < endOff && paraCount <= 10000 && leafCount <= 50000; leafCount++) {
            if (debug) {
                if (path != null) {
                    String aisaName = manager.getAsiaName(path.getCurrent());
                    String latinName = manager.getLatinName(path.getCurrent());
                    System.out.print("\nleaf[" + leafCount + "]: " + path.getStartOffset3() + "--" + path.getEndOffset() + "  aisaName: " + aisaName + " latinName: " + latinName);
                }
            }

            Element2 leaf = path.getCurrent();
            lastParaEle = path.owner;
            boolean isNewPara = false;

            // A leaf opens a paragraph when it is the first leaf walked or starts at its
            // paragraph's start, so a selection beginning mid-paragraph still reads that
            // paragraph's attributes.
            if (firstLeafEle == leaf || lastParaEle.getStartOffset(doc) == path.getStartOffset3()) {
                isNewPara = true;
            }

            if (isNewPara) {
                paraCount = paraCount + 1;
            }
            // The placeholder test uses the part of the leaf inside the range: a leaf from 40 to
            // 60 with endOff 50 is tested with length 10. A true result from accumulateLeafFormat
            // means every tracked flag is mixed, so the walk stops and the current cursor is
            // recycled.
            if (accumulateLeafFormat(lastParaEle, isNewPara, leaf, path, startOff, endOff, ignoreSpecial && SelectionOps.isPlaceholderLeaf(leaf, (int) (Math.min(endOff, path.getEndOffset()) - path.getStartOffset3())))) {
                ElementCursor.recycle(lastPath);
                return;
            }
            // lastPath keeps the last non-null cursor so it can be recycled after the loop.
            path = path.next();
            if (path != null) {
                lastPath = path;
            }
        }

        ElementCursor.recycle(lastPath);

        if (debug) {
            String para = null;
            String leaf = null;
            if (paraCount == 10000)
                para = "\n para遍历个数 " + paraCount + " 没有全部遍历";
            else if (paraCount < 10000)
                para = "\n para遍历个数 " + paraCount + " 全部遍历";
            if (leafCount >= 50000)
                leaf = "\n leaf遍历个数 " + leafCount + " 没有全部遍历";
            else if (leafCount < 50000)
                leaf = "\n leaf遍历个数 " + leafCount + " 全部遍历";
            System.out.println(para + leaf);
        }
    }

    /**
     * Id 163 is always enabled, and the mail merge ids share canMailMerge; the status control is
     * then told about the document.
     */
    private void setToolMenu() {
        setWPEditEnabled(166, canSpell());
        setWPEditEnabled(163, true);
        boolean canMail = canMailMerge();
        setWPEditEnabled(178, canMail);
        setWPEditEnabled(181, canMail);
        setWPEditEnabled(180, canMail);
        updateToolElectseal();
        //设置批注控制
        ((WpStatusControl) word.getStatusControl()).touchDocument(word);
    }

    private void setViewButtonEnabled(SimpleTextView word, int resid, boolean isEnable) {
        if (word == null)
            return;
        WordProcessor wp = (WordProcessor) TextControl.getWordProcessor(word);
    }

    private void setWPEditEnabled(int event, boolean selected) {

    }

    /**
     * Refreshes status for a set of selected shapes. For each exact TextObject it repoints
     * startOff, endOff, doc and manager at the box, builds a one-range array, and reruns the
     * status, insert, three-status, free-table, direction and edit passes. The mixed flags are
     * reset only once, so they accumulate across all boxes. Shapes without an editor load input
     * attributes and caret formatting from their anchor instead. The fields stay on the last box
     * afterwards, and the tail relies on that.
     */
    private void updateTextBoxAttr(ShapeObject[] objs) {
        if (objs == null) {
            return;
        }
        initThreeStatusFlag();
        long[] ls = new long[4];
        int size = 0;

        outer:
        for (int i = 0; i < objs.length; i++) {
            // Once the 21 flags of isAllThreeStatus are mixed, further boxes cannot change them.
            if (isAllThreeStatus()) {
                break outer;
            }
            ShapeEditor editor = objs[i].getDataByPointer();
            if (editor != null && editor.getClass() == TextObject.class) {// 文本框对象
                TextObject textObject = (TextObject) editor;
                startOff = textObject.getStartOffset();
                endOff = textObject.getEndOffset();

                if (startOff < 0 || endOff < 0)
                    continue outer;

                size++;
                doc = textObject.getEWord().getDocument();
                manager = (WPStyleManager) doc.getAttributeStyleManager();
                // The array follows the {count, 0, start, end} layout with a single range.
                ls[0] = 1;
                ls[1] = 0;
                ls[2] = startOff;
                ls[3] = endOff;
                initStatusSet(ls, startOff, endOff);
                setInsertMenu();
                setThreeStatus(startOff, endOff);
                setReviewBar(startOff, endOff);
                setFreeTableMenuState(startOff, endOff);
                setIconByDirect(startOff);
                setEditMenu(startOff, endOff);
                // Id 284 is disabled when the box's area is exactly one position long.
                boolean b = EditDispatcher.getAreaEndOffset(doc, startOff) - EditDispatcher.getAreaStartOffset(doc, startOff) == 1;
                setWPEditEnabled(284, !b);
            } else {
                if (editor == null) {
                    // 更新编辑器的插入样式，填充选中的对象(非文本框对象需要设置，文本框直接取光标落点格式)
                    long offset = WPShapeUtil.getShapeOffset(doc, objs[i]);
                    // An anchor outside its area is skipped, because securityCheckOffset requires
                    // a non-negative offset inside [area start, area end).
                    if (securityCheckOffset(doc, offset)) {
                        ESimpleAttributeSet inputattr = (ESimpleAttributeSet) word.getInputAttrManager().getAttributesAtWithFlag(
                                offset, false);
                        word.setInputAttrbutes(inputattr);
                        setUnSelectFormat(offset);
                        setIconByDirect(offset);
                    }
                }
            }
        }

        AttributeSet2 leaf = doc.getLeaf(startOff);
        AttributeSet2 parent = doc.getParagraph(startOff);
        // Runs only when at least one text box was processed and no counted leaf had normal text.
        // The input attributes and font name then come from the caret format at the last box's
        // startOff.
        if (leaf != null && parent != null && size > 0) {
            if (isAllSpecialChar && securityCheckOffset(doc, startOff)) {
                // 更新编辑器的插入样式，填充选中的对象
                ESimpleAttributeSet attr = (ESimpleAttributeSet) word.getInputAttrManager().getAttributesAt(startOff);
                word.setInputAttrbutes(attr);

                short[] leafattrs = leaf.getAttributes(doc);
                short[] paraattrs = parent.getAttributes(doc);
                HyperLink link = manager.getHyperLink(leaf);
                boolean linkclick = false;
                if (link != null && link.isClick()) {
                    linkclick = true;
                }
                setUnselectLeafFormat(leafattrs, paraattrs, startOff, linkclick);
                // 填值
                needFontName = manager.getLatinName(leafattrs, paraattrs, linkclick);
            }
        }

        setTextDir();
        updateValue();

    }

    private void updateToolElectseal() {
    }

    /**
     * Folds one leaf into the running format state. Each attribute has a first* flag, a need*
     * value and a mixed flag: the first counted leaf seeds need*, and later leaves compare against
     * it. A difference stores a sentinel (-1, an empty string, null, false or Boolean.FALSE) and
     * sets the mixed flag, so that attribute is not compared again. Paragraph attributes are read
     * only on a paragraph's first leaf, and only while one of line spacing, alignment, paragraph
     * style or level is still unmixed. Returns true once all 22 flags in the final test are mixed.
     */
    @Override
    protected boolean accumulateLeafFormat(Element2 para, boolean isNewPara, Element2 leaf, ElementCursor path,
            long start, long end, boolean ignoreSpecial) {
        Boolean falseValue = Boolean.FALSE;
        AttributeSet2 paraAttrSet = para.getAttributes();
        AttributeSet2 leafAttrSet = leaf.getAttributes();
        boolean allDone = false;
        if (paraAttrSet != null && leafAttrSet != null) {
            short[] leafAttrs = leafAttrSet.getAttributes(doc);
            short[] paraAttrs = paraAttrSet.getAttributes(doc);
            HyperLink hyperLink = manager.getHyperLink(leafAttrSet);
            boolean linkClick = hyperLink != null && hyperLink.isClick();

            // 段落属性
            if (isNewPara && (!lineSpaceBool || !alignBool || !paraStyleBool || !paraLevelBool)) {
                // The getChineseAlignType value is folded in the same way, but it is not one of
                // the four flags that admit this block, so it is updated only while one of those
                // four is still unmixed.
                if (firstCNAlignType) {
                    needCNAlignType = manager.getChineseAlignType(paraAttrs);
                    firstCNAlignType = false;
                } else if (!cnAlignTypeBool && needCNAlignType != manager.getChineseAlignType(paraAttrs)) {
                    needCNAlignType = -1;
                    cnAlignTypeBool = true;
                }
                if (firstParaStyleBool) {
                    needParaStyle = manager.getStyleName(manager.getBasedStyle(paraAttrs));
                    firstParaStyleBool = false;
                } else if (!paraStyleBool) {
                    String styleName = manager.getStyleName(manager.getBasedStyle(paraAttrs));
                    // A paragraph style counts as mixed when two names differ or when exactly one
                    // of them is null; two nulls stay unmixed.
                    if (needParaStyle != null && styleName != null && !needParaStyle.equals(styleName)) {
                        needParaStyle = "";
                        paraStyleBool = true;
                    }
                    if (needParaStyle == null && styleName != null || needParaStyle != null && styleName == null) {
                        needParaStyle = "";
                        paraStyleBool = true;
                    }
                }
                if (firstAlignBool) {
                    needAlignment = manager.getParaAlignType(paraAttrs);
                    firstAlignBool = false;
                } else if (!alignBool && needAlignment != manager.getParaAlignType(paraAttrs)) {
                    needAlignment = -1;
                    alignBool = true;
                }
                if (firstDirTypeBool) {
                    needParaDirType = manager.getDirection(paraAttrs);
                    firstDirTypeBool = false;
                } else if (!paraDirTypeBool && needParaDirType != manager.getDirection(paraAttrs)) {
                    needParaDirType = -1;
                    paraDirTypeBool = true;
                }
                if (firstLineSpaceingBool) {
                    needLineSpaceType = manager.getParaLineSpaceType(paraAttrs);
                    needLineSpaceValue = manager.getParaLineSpaceValue(paraAttrs);
                    firstLineSpaceingBool = false;
                } else if (!lineSpaceBool) {
                    // Line spacing is compared by rule first, and only rule 5 also compares the
                    // value. Rule 5 at 2.5 against rule 5 at 3.0 is mixed; two paragraphs of rule
                    // 1 with different values are not; rules 1 and 2 are mixed.
                    int lineSpaceType = manager.getParaLineSpaceType(paraAttrs);
                    if (needLineSpaceType == lineSpaceType) {
                        if (needLineSpaceType == 5) {
                            float lineSpaceValue = manager.getParaLineSpaceValue(paraAttrs);
                            if (needLineSpaceValue != lineSpaceValue) {
                                needLineSpaceType = -1;
                                needLineSpaceValue = -1.0F;
                                lineSpaceBool = true;
                            }
                        }
                    } else {
                        needLineSpaceType = -1;
                        needLineSpaceValue = -1.0F;
                        lineSpaceBool = true;
                    }
                }
                if (firstLevelBool) {
                    needParaLevel = manager.getParaLevel(paraAttrs);
                    firstLevelBool = false;
                } else if (!paraLevelBool && needParaLevel != manager.getParaLevel(paraAttrs)) {
                    needParaLevel = -1;
                    paraLevelBool = true;
                }
            }
            // hasNormalText becomes true once any paragraph's special type is neither -48 nor 1;
            // it is never cleared here.
            if (!hasNormalText) {
                int specialType = manager.getParaSpecialType(paraAttrs);
                hasNormalText = specialType != -48 && specialType != 1;
            }
            // hasTrackChange latches true on the first leaf or paragraph that carries a revision.
            if (!hasTrackChange) {
                hasTrackChange = manager.getRevision(leafAttrs) != null || manager.getRevision(paraAttrSet) != null;
            }

            // 截取选区内的字符
            char[] chars = ((Text) leaf).getChars();
            int length = chars.length;
            long leafStart = path.getStartOffset3();
            long leafEnd = path.getEndOffset();
            // Trims the leaf's characters to the range. For a leaf from 40 to 60 with end 50,
            // subChars gets (0, 10); for start 45 with the leaf ending inside the range, it gets
            // (5, 20).
            if (leafEnd > end) {
                chars = subChars(0, (int) (length - (leafEnd - end)), chars);
            } else if (leafStart < start) {
                chars = subChars((int) (start - leafStart), length, chars);
            }
            // A leaf covering both ends is trimmed twice: with a leaf from 40 to 60, start 45 and
            // end 50, the first step passes (0, 10), and this step passes (5, 10) on that result.
            char[] cs = leafStart < start && leafEnd > end
                    ? subChars((int) (start - leafStart), (int) (end - leafStart), chars) : chars;
            // allSpecial and autoShapeLeaf decide below whether the leaf takes part in the
            // character attributes.
            boolean allSpecial = SelectionOps.isAllSpecialChars(cs);
            boolean autoShapeLeaf = isAutoShapeLeaf(leaf);

            // 字符属性
            if (!ignoreSpecial && (!allSpecial && !autoShapeLeaf || !isIngoreSpecial
                    || cs.length == 1 && (cs[0] == '\r' || cs[0] == '\n'))) {
                // Character attributes are read unless the leaf is a placeholder to ignore. They
                // count for any leaf with normal characters that is not an autoshape, for every
                // leaf when isIngoreSpecial is false, and for a lone carriage return or line feed.
                // Any counted leaf clears isAllSpecialChar.
                isAllSpecialChar = false;
                // For a united character, font names that differ between getFontName with last
                // argument 0 and with 1 mark the font name mixed at once, before the usual
                // comparison.
                if (!fontNameBool && manager.isUnitedChar(leafAttrs)
                        && !getFontName(doc, leafAttrs, paraAttrs, linkClick, cs, 0)
                        .equals(getFontName(doc, leafAttrs, paraAttrs, linkClick, cs, 1))) {
                    firstFontNameBool = false;
                    fontNameBool = true;
                    needFontName = "";
                }
                // A united character whose size differs from its united-character font size marks
                // the size mixed.
                if (!sizeBool && manager.isUnitedChar(leaf)
                        && getFontSize(leafAttrs, paraAttrs, linkClick) != manager.getUnitedCharFontSize(leafAttrs)) {
                    needFontSize = -1.0F;
                    firstSizeBool = false;
                    sizeBool = true;
                }
                if (firstLeafStyleBool) {
                    needLeafStyle = manager.getStyleName(manager.getBasedStyle(leafAttrs));
                    firstLeafStyleBool = false;
                } else if (!leafStyleBool) {
                    String styleName = manager.getStyleName(manager.getBasedStyle(leafAttrs));
                    if (needLeafStyle != null && styleName != null && !needLeafStyle.equals(styleName)) {
                        needLeafStyle = "";
                        leafStyleBool = true;
                    }
                    if (needLeafStyle == null && styleName != null || needLeafStyle != null && styleName == null) {
                        needLeafStyle = "";
                        leafStyleBool = true;
                    }
                }
                if (firstFontNameBool) {
                    needFontName = getFontName(doc, leafAttrs, paraAttrs, linkClick, cs, 0);
                    firstFontNameBool = false;
                } else if (!fontNameBool
                        && !getFontName(doc, leafAttrs, paraAttrs, linkClick, cs, 0).equals(needFontName)) {
                    needFontName = "";
                    fontNameBool = true;
                }
                if (firstSizeBool) {
                    needFontSize = getFontSize(leafAttrs, paraAttrs, linkClick);
                    firstSizeBool = false;
                } else if (!sizeBool && needFontSize != getFontSize(leafAttrs, paraAttrs, linkClick)) {
                    needFontSize = -1.0F;
                    sizeBool = true;
                }
                if (firstBoldBool) {
                    needFontBold = isBold(leafAttrs, paraAttrs, linkClick);
                    firstBoldBool = false;
                } else if (!boldBool && needFontBold != isBold(leafAttrs, paraAttrs, linkClick)) {
                    needFontBold = false;
                    boldBool = true;
                }
                if (firstItalicBool) {
                    needFontItalic = isItalic(leafAttrs, paraAttrs, linkClick);
                    firstItalicBool = false;
                } else if (!italicBool && needFontItalic != isItalic(leafAttrs, paraAttrs, linkClick)) {
                    needFontItalic = false;
                    italicBool = true;
                }
                if (firstHighLightBool) {
                    needHighLightColor = manager.getHighlightColor(leafAttrs);
                    firstHighLightBool = false;
                } else if (!highLightBool) {
                    if (needHighLightColor != null && needHighLightColor != manager.getHighlightColor(leafAttrs)) {
                        needHighLightColor = null;
                        highLightBool = true;
                    }
                }
                if (firstColorBool) {
                    needFontColor = manager.getFontColor(leafAttrs, paraAttrs, linkClick);
                    firstColorBool = false;
                } else if (!colorBool) {
                    if (needFontColor != null
                            && !needFontColor.equals(manager.getFontColor(leafAttrs, paraAttrs, linkClick))) {
                        needFontColor = null;
                        colorBool = true;
                    }
                }
                if (firstFontShemeBool) {
                    needFontScheme = manager.getFontColorScheme(leafAttrSet, paraAttrSet);
                    firstFontShemeBool = false;
                } else if (!fontSchemeBool
                        && needFontScheme != manager.getFontColorScheme(leafAttrs, paraAttrs, linkClick)) {
                    needFontScheme = -1;
                    fontSchemeBool = true;
                }
                // Shading and border colours are compared on every counted leaf, and a difference
                // stores Boolean.FALSE as the mixed value.
                if (firstCharShadingForeColorBool) {
                    needCharShadingForeColor = getCharShadingForeColor(leafAttrs, paraAttrs, linkClick);
                    firstCharShadingForeColorBool = false;
                } else if (needCharShadingForeColor != getCharShadingForeColor(leafAttrs, paraAttrs, linkClick)) {
                    needCharShadingForeColor = falseValue;
                    charShadingForeColorBool = true;
                }
                if (firstCharBorderColorBool) {
                    needCharBorderColor = getCharBorderColor(leafAttrs, paraAttrs, linkClick);
                    firstCharBorderColorBool = false;
                } else if (needCharBorderColor != getCharBorderColor(leafAttrs, paraAttrs, linkClick)) {
                    needCharBorderColor = falseValue;
                    charBordrColorBool = true;
                }
                if (firstUnderLineBool) {
                    needUnderlineType = manager.getUnderlineType(leafAttrs, paraAttrs, linkClick);
                    firstUnderLineBool = false;
                } else if (!underLineBool
                        && needUnderlineType != manager.getUnderlineType(leafAttrs, paraAttrs, linkClick)) {
                    needUnderlineType = -1;
                    underLineBool = true;
                }
                if (firstUnderLineColorBool) {
                    needUnderlineColor = manager.getUnderlineColor(leafAttrs, paraAttrs, linkClick);
                    firstUnderLineColorBool = false;
                } else if (!underLineColorBool) {
                    if (needUnderlineColor != null
                            && !needUnderlineColor.equals(manager.getUnderlineColor(leafAttrs, paraAttrs, linkClick))) {
                        needUnderlineColor = null;
                        underLineColorBool = true;
                    }
                }
                if (firstStrikeBool) {
                    needDoubleStrike = manager.getStrikeType(leafAttrs, paraAttrs, linkClick) == 2;
                    firstStrikeBool = false;
                } else if (!doubleStrikeBool
                        && needDoubleStrike != (manager.getStrikeType(leafAttrs, paraAttrs, linkClick) == 2)) {
                    needDoubleStrike = false;
                    doubleStrikeBool = true;
                }
                if (firstSingleStrikeBool) {
                    needSingleStrike = manager.getStrikeType(leafAttrs, paraAttrs, linkClick) == 1;
                    firstSingleStrikeBool = false;
                } else if (!singleStrikeBool
                        && needSingleStrike != (manager.getStrikeType(leafAttrs, paraAttrs, linkClick) == 1)) {
                    needSingleStrike = false;
                    singleStrikeBool = true;
                }
                if (firstSuperscriptBool) {
                    needSuperscript = manager.getScriptType(leafAttrs, paraAttrs, linkClick) == 1;
                    firstSuperscriptBool = false;
                } else if (!isSuperscriptBool
                        && needSuperscript != (manager.getScriptType(leafAttrs, paraAttrs, linkClick) == 1)) {
                    needSuperscript = false;
                    isSuperscriptBool = true;
                }
                if (firstSubscriptBool) {
                    needSubscript = manager.getScriptType(leafAttrs, paraAttrs, linkClick) == 2;
                    firstSubscriptBool = false;
                } else if (!isSubscriptBool
                        && needSubscript != (manager.getScriptType(leafAttrs, paraAttrs, linkClick) == 2)) {
                    needSubscript = false;
                    isSubscriptBool = true;
                }
                // Decorate type 3 counts as both shadow and hollow, and a positive count from
                // CharAttrHelper also counts as shadow; types 4 and 8 are emboss and engrave. For
                // example, type 3 sets needFontShadow and needHollow together.
                if (firstFontShadowBool) {
                    int decorateType = manager.getDecorateType(leafAttrs, paraAttrs, linkClick);
                    boolean autoShadow = CharAttrHelper.readCountFromArray(manager, leafAttrs) > 0;
                    needFontShadow = decorateType == 1 || decorateType == 3 || autoShadow;
                    firstFontShadowBool = false;
                } else if (!isFontShadowBool) {
                    int decorateType = manager.getDecorateType(leafAttrs, paraAttrs, linkClick);
                    boolean autoShadow = CharAttrHelper.readCountFromArray(manager, leafAttrs) > 0;
                    boolean shadow = decorateType == 1 || decorateType == 3 || autoShadow;
                    if (needFontShadow != shadow) {
                        needFontShadow = false;
                        isFontShadowBool = true;
                    }
                }
                if (firstEmbossBool) {
                    needEmboss = manager.getDecorateType(leafAttrs, paraAttrs, linkClick) == 4;
                    firstEmbossBool = false;
                } else if (!isEmbossBool) {
                    boolean emboss = manager.getDecorateType(leafAttrs, paraAttrs, linkClick) == 4;
                    if (needEmboss != emboss) {
                        needEmboss = false;
                        isEmbossBool = true;
                    }
                }
                if (firstEngraveBool) {
                    needEngrave = manager.getDecorateType(leafAttrs, paraAttrs, linkClick) == 8;
                    firstEngraveBool = false;
                } else if (!isEngraveBool) {
                    boolean engrave = manager.getDecorateType(leafAttrs, paraAttrs, linkClick) == 8;
                    if (needEngrave != engrave) {
                        needEngrave = false;
                        isEngraveBool = true;
                    }
                }
                if (firstHollowBool) {
                    int decorateType = manager.getDecorateType(leafAttrs, paraAttrs, linkClick);
                    needHollow = decorateType == 2 || decorateType == 3;
                    firstHollowBool = false;
                } else if (!isHollowBool) {
                    int decorateType = manager.getDecorateType(leafAttrs, paraAttrs, linkClick);
                    boolean hollow = decorateType == 2 || decorateType == 3;
                    if (needHollow != hollow) {
                        needHollow = false;
                        isHollowBool = true;
                    }
                }
                if (firstSmallcapsBool) {
                    needSmallcaps = manager.getCapsType(leafAttrs, paraAttrs, linkClick) == 1;
                    firstSmallcapsBool = false;
                } else if (!isSmallcapsBool
                        && needSmallcaps != (manager.getCapsType(leafAttrs, paraAttrs, linkClick) == 1)) {
                    needSmallcaps = false;
                    isSmallcapsBool = true;
                }
                if (firstAllCapsBool) {
                    needAllcaps = manager.getCapsType(leafAttrs, paraAttrs, linkClick) == 2;
                    firstAllCapsBool = false;
                } else if (!isAllcapsBool
                        && needAllcaps != (manager.getCapsType(leafAttrs, paraAttrs, linkClick) == 2)) {
                    needAllcaps = false;
                    isAllcapsBool = true;
                }
                if (firstHiddenBool) {
                    needHidden = manager.isHidden(leafAttrs, paraAttrs, linkClick);
                    firstHiddenBool = false;
                } else if (!isHiddenBool && needHidden != manager.isHidden(leafAttrs, paraAttrs, linkClick)) {
                    needHidden = false;
                    isHiddenBool = true;
                }
                if (firstEmphasisBool) {
                    needEmphasis = manager.hasEmphasisMark(leafAttrs, paraAttrs, linkClick) == 1;
                    firstEmphasisBool = false;
                } else if (!isEmphasisBool
                        && needEmphasis != (manager.hasEmphasisMark(leafAttrSet, paraAttrSet) == 1)) {
                    needEmphasis = false;
                    isEmphasisBool = true;
                }
                // Char zoom comes from getCharZoom, which uses the AWHandler value when the leaf
                // has an adjust-width setting.
                if (firstCharZoomBool) {
                    needCharZoom = getCharZoom(leafAttrSet, leafAttrs, paraAttrs, leafStart, linkClick);
                    firstCharZoomBool = false;
                } else if (!charZoomBool
                        && needCharZoom != getCharZoom(leafAttrSet, leafAttrs, paraAttrs, leafStart, linkClick)) {
                    needCharZoom = -1.0F;
                    charZoomBool = true;
                }
            }
            // The completion test adds highLightBool to the isAllThreeStatus set but leaves out
            // font name and paragraph level; a true result here ends setThreeStatus's walk.
            if (colorBool && doubleStrikeBool && isEmphasisBool && singleStrikeBool && sizeBool && boldBool
                    && italicBool && underLineBool && highLightBool && underLineColorBool && isSuperscriptBool
                    && isSubscriptBool && isFontShadowBool && isEmbossBool && isEngraveBool && isHollowBool
                    && isSmallcapsBool && isAllcapsBool && isHiddenBool && lineSpaceBool && alignBool && paraStyleBool) {
                allDone = true;
            }
        }
        return allDone;
    }

    /**
     * Needs comments in the document and one that overlaps the range, as reported by the
     * CommentHandler in slot 3.
     */
    @Override
    public boolean canClearComment() {
        if (!FUtilities.hasComments(doc, -1L)) {
            return false;
        }
        return ((CommentHandler) doc.getHandler(3)).hasComment(startOff, endOff);
    }

    @Override
    public boolean canClearFormat() {
        return !status[SELECT_SIGNA];
    }

    @Override
    protected boolean canEdit(int code) {
        return code == -8 || code == 7 || code == 109 || code == 108;
    }

    /**
     * Breaks are refused in these states and in text frames. Inside a table whose attributes
     * report isSurrounded, only a caret may insert one.
     */
    @Override
    public boolean canInsertBreak() {
        if (status[SELECT_WORKSHEET] || status[SELECT_LINK_RANGE] || status[MULTISELECT_TEXT]
                || status[CARET_IN_TABLEROWEND]) {
            return false;
        }
        if (status[IN_TEXT_FRAME]) {
            return false;
        }
        if (!status[hastable]) {
            return true;
        }
        Table table = TableUtils.findTableAt(startOff, doc);
        if (table == null) {
            return true;
        }
        return !table.getTableAttr().isSurrounded() || startOff == endOff;
    }

    @Override
    public boolean canInsertFormField() {
        return !status[CARET_IN_HEAD] && !status[CARET_IN_FOOT] && !status[CARET_IN_FOOTNOTE]
                && !status[CARET_IN_ENDNOTE] && !status[MULTISELECT_TEXT] && !status[CARET_IN_TABLEROWEND];
    }

    /**
     * Refused in grid view, for a paste-link source, and for a note-end selection.
     */
    @Override
    protected boolean canInsertFreeTable(long sp, long ep) {
        if (status[GRID_VIEW] || status[PASTE_LINK_SOURCE] || status[SELECT_NOTEEND]) {
            return false;
        }
        // In the main document, a section text direction of 1, 2 or 3, or a paste link inside sp
        // to ep, refuses the table.
        if (TextControl.isMainOffset(sp)) {
            AttributeSet2 secAttr = doc.getSection(sp).getAttributes();
            int textDirection = manager.getTextDirection(secAttr);
            if (textDirection == 1 || textDirection == 2 || textDirection == 3
                    || doc.existHandler(1) && ((PasteLinkHandler) doc.getHandler(1)).hasLinkInRange(new long[]{1L, 0L, sp, ep})) {
                return false;
            }
        }
        // In a text frame, the frame element's direction must be 0 or 4.
        if (status[IN_TEXT_FRAME]) {
            LayoutView frame = BorderUtil.getContainerView(word, sp, false);
            int textDirection = doc.getAttributeStyleManager().getTextDirection(frame.getElement());
            if (textDirection != 0 && textDirection != 4) {
                return false;
            }
        }
        // The paste-link test is repeated here so that it also covers ranges outside the main
        // document.
        if (doc.existHandler(1) && ((PasteLinkHandler) doc.getHandler(1)).hasLinkInRange(new long[]{1L, 0L, sp, ep})) {
            return false;
        }
        // With revision tracking on, a caret inside a revision refuses the table.
        return !doc.isTrackRevisions() || !word.getCaret().isInRevision();
    }

    @Override
    public boolean canInsertHyperlink() {
        if (status[CONTAIN_TOC] || status[SELECT_CELL_INFREETABLE] || status[SELECT_COL_INFREETABLE]
                || status[SELECT_ROW_INFREETABLE] || status[SELECT_WHOLE_FREETABLE] || status[SELECT_WORKSHEET]
                || status[SELECT_LINK_RANGE] || status[MULTISELECT_TEXT] || status[MULTISELECT_HPLINK]
                || status[CARET_IN_TABLEROWEND] || status[CARET_IN_HEADCELL] || status[SELECT_NOTEEND]) {
            return false;
        }
        // Once these states are clear, at most two objects from getSelectedObjects(2) are allowed;
        // having none selected also passes.
        ShapeObject[] objs = word.getMediator().getSelectedObjects(2);
        return objs == null || objs.length <= 2;
    }

    /**
     * Needs canInsertClipArt and a caret outside comments, footnotes and endnotes.
     */
    @Override
    public boolean canInsertStructPic() {
        if (!canInsertClipArt()) {
            return false;
        }
        if (!TextControl.isCommentOffset(startOff)) {
            if (!status[CARET_IN_FOOTNOTE] && !status[CARET_IN_ENDNOTE]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canLineWarp() {
        return true;
    }

    @Override
    public boolean canPasteLink() {
        return !status[SELECT_NOTEEND] && !status[CARET_IN_TABLEROWEND];
    }

    @Override
    protected boolean canViewGrid() {
        return !status[GRID_VIEW] && !status[IN_GRID];
    }

    /**
     * Records each ordered pair of attribute IDs once per vector, and reports whether the pair had
     * already been recorded.
     */
    @Override
    public boolean compareStoreAttrID(Element2 first, Element2 second, Vector vector) {
        // 高32位存放第二个元素的属性ID，低位存放第一个元素的属性ID
        long high = (long) second.getAttrsID() << 32;
        // Example: a first ID of 5 and a second ID of 3 give (3 << 32) | 5 = 12884901893. The
        // vector lookup is linear in the number of stored pairs.
        long rid = first.getAttrsID() | high;
        if (debug) {
            System.out.println(" rid: " + rid);
        }
        if (vector.contains(rid)) {
            return true;
        }
        vector.add(Long.valueOf(rid));
        return false;
    }

    /**
     * Drops the view, the manager, the status flags and statusSet. updateWPStatus then returns
     * early because word is null.
     */
    @Override
    public void dispose() {
        status = null;
        word = null;
        manager = null;
        if (statusSet != null) {
            statusSet = null;
        }
    }

    /**
     * Uses the adjust-width handler's zoom at offset when the attributes carry an adjust width
     * above 0; otherwise it uses the style manager's char zoom.
     */
    public float getCharZoom(AttributeSet2 attr, short[] attrs, short[] paraattrs, long offset, boolean linkClick) {
        float charZoom = manager.getCharZoom(attrs, paraattrs, linkClick);
        return manager.getTextAdjustWidth(attr) > 0 ? ((AWHandler) doc.getHandler(21)).getCharZoom(word, offset) : charZoom;
    }

    /**
     * Picks the offset whose formatting a caret should show: normally the character before the
     * caret, but the caret position itself at an area or paragraph start. A caret at 25 in a
     * paragraph starting at 20 gives 24, and a caret at 20 gives 20. WPShapeUtil then adjusts the
     * result, and the raw offset is returned if the adjusted one leaves its area.
     */
    @Override
    protected long getCorrectOffset(long offset) {
        if (debug) {
            String info = "物理位置: " + offset + "  对应leaf区间: ["
                    + doc.getLeafPath(offset).getStartOffset3() + "," + doc.getLeafPath(offset).getEndOffset()
                    + "] 对应段落索引: " + doc.getParagraphIndex0(offset);
            System.out.println(info);
        }
        long paraStart = ParagraphUtil.computeParagraph(doc, offset).getStartOffset(doc);
        long correctOffset;
        // Inside comments, the text object of the comment being edited is used; when no comment
        // shape is being edited, the raw offset is returned.
        if (TextControl.isCommentOffset(offset)) {
            ShapeObject commentShape = ((CommentHandler) doc.getHandler(3)).getEditCommentShape(word);
            if (commentShape == null) {
                return offset;
            }
            TextObject textObject = (TextObject) commentShape.getDataByPointer();
            // The comment prefix runs to the first character code 7 plus two positions, and
            // offsets within it, or at or before the paragraph start, keep their value. If no code
            // 7 is found, indexOf gives -1 and the prefix length is 1.
            long prefixLength = textObject.getTextString().indexOf(7) + 2;
            if (offset <= textObject.getRange().getStartOffset(doc) + prefixLength || offset <= paraStart) {
                correctOffset = offset;
            } else {
                correctOffset = offset - 1L;
            }
        } else if (offset <= EditDispatcher.getAreaStartOffset(doc, offset) || offset == paraStart) {
            correctOffset = offset;
        } else {
            correctOffset = offset - 1L;
        }
        long adjustShapeOffset = WPShapeUtil.adjustShapeOffset(doc, correctOffset);
        if (!securityCheckOffset(doc, adjustShapeOffset)) {
            return offset;
        }
        if (debug) {
            System.out.println("逻辑位置: " + adjustShapeOffset);
        }
        return adjustShapeOffset;
    }

    @Override
    public boolean[] getStatus() {
        return status;
    }

    /**
     * Resets the action states. Ids 20, 21 and 22, which setEditMenu later fills from canCut,
     * canCopy and canPaste, start false; the other listed ids start true.
     */
    @Override
    public void initStatusEnabled() {
        Boolean disabled = Boolean.FALSE;
        statusSet.attributes.put(22, disabled);
        statusSet.attributes.put(20, disabled);
        statusSet.attributes.put(21, disabled);
        Boolean enabled = Boolean.TRUE;
        statusSet.attributes.put(956, enabled);
        statusSet.attributes.put(957, enabled);
        statusSet.attributes.put(958, enabled);
        statusSet.attributes.put(959, enabled);
        statusSet.attributes.put(960, enabled);
        statusSet.attributes.put(961, enabled);
        statusSet.attributes.put(962, enabled);
        statusSet.attributes.put(963, enabled);
        statusSet.attributes.put(964, enabled);
        statusSet.attributes.put(965, enabled);
        statusSet.attributes.put(966, enabled);
        statusSet.attributes.put(967, enabled);
        statusSet.attributes.put(968, enabled);
        statusSet.attributes.put(969, enabled);
        statusSet.attributes.put(970, enabled);
        statusSet.attributes.put(971, enabled);
        statusSet.attributes.put(974, enabled);
        statusSet.attributes.put(978, enabled);
        statusSet.attributes.put(979, enabled);
        statusSet.attributes.put(980, enabled);
        statusSet.attributes.put(981, enabled);
        statusSet.attributes.put(982, enabled);
    }

    /**
     * Recomputes every status flag for the range on each call: view modes, caret area, free-table
     * state, worksheet, protection, TOC, paste link, link range, comments, grid, note end,
     * multi-selection, hyperlinks, signature and frame. The can* predicates read current values
     * only after this has run.
     */
    @Override
    public void initStatusSet(long[] selectArray, long startOff, long endOff) {
        status[hastable] = EditDispatcher.containsTable(word.getDocument());

        int compType = ElementFactory.getAreaIndex(startOff);
        long e = this.endOff;

        // When the area index at startOff is 5, the grid-view test uses the anchor offset of the
        // shape at endOff instead of endOff.
        if (compType == 5) {
            ShapeObject shape = TextControl.getShapeAt(word.getDocument(), e);
            e = WPShapeUtil.getShapeOffset(doc, shape);
        }

        this.status[NORMAL_VIEW] = isNormalView();
        this.status[PAGE_VIEW] = isPageView();
        this.status[GRID_VIEW] = isGridView(e);
        this.status[OUTLINE_VIEW] = isOutlineView();

        // Area indexes 0 to 4 map to the main document, header, footer, footnote and endnote
        // flags; any other index leaves all five false.
        status[CARET_IN_MAINDOC] = compType == 0;
        status[CARET_IN_HEAD] = compType == 1;
        status[CARET_IN_FOOT] = compType == 2;
        status[CARET_IN_FOOTNOTE] = compType == 3;
        status[CARET_IN_ENDNOTE] = compType == 4;

        // The free-table flags come from one selection-mode value. Mode 5 sets the cell, row,
        // column and whole-table flags together, and modes 0 and 1 mean a caret inside the table.
        // Without tables, all seven flags are cleared.
        if (status[hastable]) {
            int ftState = TableCellUtil.getSelectionMode(word, (byte) 0);
            status[CARET_INFREETABLE] = ftState == 0 || ftState == 1;
            status[SELECT_CELL_INFREETABLE] = ftState == 6 || ftState == 5 || ftState == 8;
            status[SELECT_ROW_INFREETABLE] = ftState == 2 || ftState == 5;
            status[SELECT_COL_INFREETABLE] = ftState == 3 || ftState == 5;
            status[SELECT_WHOLE_FREETABLE] = ftState == 4 || ftState == 5;
            status[CARET_IN_TABLEROWEND] = TableUtils.isTableRowEnd(startOff, doc);
            status[CARET_IN_HEADCELL] = TableCellUtil.isInHeaderCell(word, startOff);
        } else {
            status[CARET_INFREETABLE] = false;
            status[SELECT_CELL_INFREETABLE] = false;
            status[SELECT_ROW_INFREETABLE] = false;
            status[SELECT_COL_INFREETABLE] = false;
            status[SELECT_WHOLE_FREETABLE] = false;
            status[CARET_IN_TABLEROWEND] = false;
            status[CARET_IN_HEADCELL] = false;
        }

        status[SELECT_WORKSHEET] = isSelectWorkSheet2(startOff, endOff);
        status[PROTECT_TRANGE] = getProtectKind() == 1;

        // 是否包含目录
        if (FUtilities.hasField(doc)) {
            TOCHandler handler = (TOCHandler) doc.getHandler(13);
            status[CONTAIN_TOC] = handler.hasToc(startOff, endOff - startOff);
        } else
            status[CONTAIN_TOC] = false;

        // 是否包含链接
        if (doc.existHandler(1)) {
            PasteLinkHandler handler = (PasteLinkHandler) doc.getHandler(1);
            status[PASTE_LINK_SOURCE] = handler.hasLinkInRange(selectArray);
        } else
            status[PASTE_LINK_SOURCE] = false;

        status[SELECT_LINK_RANGE] = isSelectLinkRange2(startOff, endOff);

        // 判断是否跨越了批注
        if (FUtilities.hasComments(doc, -1L)) {
            CommentHandler handler = (CommentHandler) doc
                    .getHandler(3);
            status[IN_COMMENTS] = handler.hasComment(startOff, endOff);

        } else
            status[IN_COMMENTS] = false;

        // The grid flag uses the section at the field startOff, while the note-end and other range
        // checks use the parameters.
        Element2 section = doc.getSection(this.startOff);
        int type = manager.getGridType(manager.getSectionGrid(section));
        status[IN_GRID] = type == 3;
        status[SELECT_NOTEEND] = isSelectNoteEnd(startOff, endOff);
        status[MULTISELECT_TEXT] = word.isMultiSelectMode();
        status[MULTISELECT_HPLINK] = hasMultiHyperlink(selectArray);
        status[SELECT_SIGNA] = isSelectSigna(word);
        status[IN_TEXT_FRAME] = isInFrame();
    }

    public boolean isHasIndex() {
        boolean flag = false;
        if (FUtilities.hasField(doc)) {
            IndexHandler handler = (IndexHandler) doc
                    .getHandler(12);
            flag = handler.hasIndex(startOff, endOff - startOff);

        }
        return flag;
    }

    public boolean isHasToc() {
        boolean flag = false;
        if (FUtilities.hasField(doc)) {
            TOCHandler handler = (TOCHandler) doc
                    .getHandler(13);
            flag = handler.hasToc(startOff, endOff - startOff);

        }
        return flag;
    }

    @Override
    public boolean isIndexToc() {

        return (FUtilities.hasField(doc) && ((IndexHandler) doc.getHandler(12))
                .getXEField(this.startOff, this.endOff) != null);
    }

    /**
     * A valid offset is non-negative and falls in [area start, area end): with an area from 100 to
     * 200, 199 passes and 200 fails.
     */
    @Override
    public boolean securityCheckOffset(Document2 doc, long offset) {
        return (offset >= 0 && offset < EditDispatcher.getAreaEndOffset(doc, offset) && offset >= EditDispatcher.getAreaStartOffset(doc, offset));
    }

    /**
     * Cut, copy and paste go into statusSet.attributes under ids 20, 21 and 22, the same keys
     * initStatusEnabled resets; the other three ids go through setWPEditEnabled.
     */
    public void setEditMenu(long sp, long ep) {
        statusSet.attributes.put(20, canCut());
        statusSet.attributes.put(21, canCopy());
        statusSet.attributes.put(22, canPaste());

        setWPEditEnabled(37, canClearFormat());
        setWPEditEnabled(38, !status[SELECT_SIGNA]);
        setWPEditEnabled(39, canClearComment());
    }

    /**
     * Rebinds the manager to another view with fresh flags and an empty leaf vector, in the same
     * steps as the view constructor.
     */
    @Override
    public void setEditor(SimpleTextView word) {
        this.word = word;
        status = new boolean[42];
        leafVector = new Vector<>();
        doc = (WPDocument) word.getDocument();
        init();
    }

    @Override
    protected void setFormatBar() {
        String zoom = (int) (word.getZoom() * 100) + "%";
    }

    /**
     * Picks the list type only when the document has lists, and 0 otherwise, before the superclass
     * fills the bar.
     */
    @Override
    protected void setFormattingBar() {
        setBNIndex(FUtilities.hasList(doc) ? BNUtility.getSelectListType(word) : 0);
        super.setFormattingBar();
    }

    /**
     * Ids 820, 191 and 569 follow canInsertFreeTable, id 217 needs that and no grid view, and the
     * remaining ids depend only on grid view. Returns the canInsertFreeTable result.
     */
    @Override
    protected boolean setFreeTableMenuState(long sp, long ep) {
        boolean enabled = canInsertFreeTable(sp, ep);
        boolean _enabled = !status[GRID_VIEW];

        setWPEditEnabled(820, enabled);
        setWPEditEnabled(191, enabled);
        setWPEditEnabled(569, enabled);
        setWPEditEnabled(291, _enabled);
        setWPEditEnabled(510, _enabled);
        setWPEditEnabled(192, _enabled);
        setWPEditEnabled(193, _enabled);
        setWPEditEnabled(194, _enabled);
        setWPEditEnabled(195, _enabled);
        setWPEditEnabled(196, _enabled);
        setWPEditEnabled(863, _enabled);
        setWPEditEnabled(862, _enabled);
        setWPEditEnabled(197, _enabled);
        setWPEditEnabled(198, _enabled);
        setWPEditEnabled(199, _enabled);
        setWPEditEnabled(200, _enabled);
        setWPEditEnabled(201, _enabled);
        setWPEditEnabled(202, _enabled);
        setWPEditEnabled(203, _enabled);
        setWPEditEnabled(204, _enabled);
        setWPEditEnabled(205, _enabled);
        setWPEditEnabled(206, _enabled);
        setWPEditEnabled(207, _enabled);
        setWPEditEnabled(208, _enabled);
        setWPEditEnabled(209, _enabled);
        setWPEditEnabled(210, _enabled);
        setWPEditEnabled(211, _enabled);
        setWPEditEnabled(212, _enabled);
        setWPEditEnabled(213, _enabled);
        setWPEditEnabled(215, _enabled);
        setWPEditEnabled(216, _enabled);
        setWPEditEnabled(217, (_enabled) && (enabled));
        setWPEditEnabled(218, _enabled);
        setWPEditEnabled(219, _enabled);
        setWPEditEnabled(220, _enabled);
        setWPEditEnabled(221, _enabled);
        setWPEditEnabled(222, _enabled);
        setWPEditEnabled(819, _enabled);
        setWPEditEnabled(520, _enabled);
        setWPEditEnabled(521, _enabled);
        setWPEditEnabled(522, _enabled);
        setWPEditEnabled(509, _enabled);
        setWPEditEnabled(508, _enabled);
        setWPEditEnabled(223, _enabled);
        setWPEditEnabled(106, _enabled);

        // When the status flag reports no table but TableUtils finds tables in the document, an
        // active free-table selection mode is cleared by setting it to -1.
        if (!status[hastable]) {
            if (TableUtils.hasTables(word.getDocument())) {
                TableEditView ftState = word.getFTState();
                if (ftState != null && ftState.getSelectionMode() != -1) {
                    ftState.setMode(-1);
                }
            }
        }
        return enabled;
    }

    @Override
    public void setHeadFootBar() {

    }

    @Override
    public void setHeadFootSelected(boolean isHeader) {

    }

    /**
     * Chooses the direction icon. A section direction of 1, 2 or 3 gives icon 1, except in a
     * header or footer where canTextDir refuses. A cross-table selection uses the direction of the
     * cell at startOff instead. Normal and outline views always use icon 0.
     */
    @Override
    public void setIconByDirect(long startOff) {
        Element2 section = doc.getSection(startOff);
        if (section == null) return;
        AttributeSet2 secAttr = section.getAttributes();
        AttributeSet2 paraAttr = doc.getParagraph(startOff).getAttributes();
        int secDirection = manager.getTextDirection(secAttr);
        int direction = manager.getDirection(paraAttr);
        if (status[hastable]) {
            Table table = TableUtils.findTableAt(startOff, doc);
            if (table != null && TableCellUtil.isCrossTable(doc, this.startOff, this.endOff)) {
                TableCell cell = table.getCell(startOff, doc);
                if (cell != null) {
                    secDirection = cell.getFormat().getTextDirection();
                }
            }
        }
        int iconIndex = 0;
        if (secDirection != 0 && secDirection != 4
                && ((!status[CARET_IN_FOOT] && !status[CARET_IN_HEAD]) || canTextDir())
                && (secDirection == 1 || secDirection == 2 || secDirection == 3)) {
            iconIndex = 1;
        }

        if (status[NORMAL_VIEW] || status[OUTLINE_VIEW]) {
            setIconIndex(0);
        } else {
            // 根据段落方向来判定
            if (direction == 1) {
                // Paragraph direction 1 shifts icon 0 to 2 and icon 1 to 3, and section direction
                // 2 forces 3. For example, section 1 with paragraph 1 gives 3, and section 0 with
                // paragraph 1 gives 2.
                if (iconIndex == 0)
                    iconIndex = 2;
                else if (iconIndex == 1)
                    iconIndex = 3;
            }
            setIconIndex(secDirection != 2 ? iconIndex : 3);
        }
    }

    /**
     * In EWord collect mode only id 115 is switched off; every other insert id follows its own
     * can* predicate.
     */
    @Override
    public void setInsertMenu() {
        boolean isSelect = !(word instanceof EWord && ((EWord) word).isCollectMode());
        // 批阅状态下某些插入功能不可用
        setWPEditEnabled(105, canInsertBreak());
        setWPEditEnabled(891, canInsertBreak());
        setWPEditEnabled(93, canInsertPageNum());
        setWPEditEnabled(94, canInsertDate());

        setWPEditEnabled(96, canAutoTextCreate());
        boolean isSelectAutoText = canAutoText();
        setWPEditEnabled(98, isSelectAutoText);
        setWPEditEnabled(97, isSelectAutoText);
        setWPEditEnabled(99, isSelectAutoText);
        setWPEditEnabled(95, isSelectAutoText);

        setWPEditEnabled(101, canInsertField());
        setWPEditEnabled(102, canInsertDocField());

        setWPEditEnabled(110, canInsertSymbol());
        setWPEditEnabled(112, canInsertSpecialSymbol());
        setWPEditEnabled(114, canInsertComment());
        setWPEditEnabled(115, isSelect && canInsertInMark());

        setWPEditEnabled(92, canInsertNumber());
        setWPEditEnabled(116, canReferenceNote());
        setWPEditEnabled(117, canReferCaption());
        setWPEditEnabled(118, canCrossReference());
        setWPEditEnabled(119, canIndexToc());
        boolean insertClip = canInsertClipArt();
        setWPEditEnabled(113, insertClip);
        setWPEditEnabled(124, insertClip);
        boolean insertPic = canInsertPic();
        setWPEditEnabled(125, insertPic);
        setWPEditEnabled(655, insertPic);
        setWPEditEnabled(936, insertPic);
        setWPEditEnabled(935, insertPic);
        boolean insertDraw = canInsertAutoShape();
        setWPEditEnabled(126, insertDraw);
        setWPEditEnabled(127, insertDraw);
        setWPEditEnabled(128, insertClip);
        setWPEditEnabled(667, canInsertStructPic());
        boolean insertMedia = canInsertMedia();
        setWPEditEnabled(364, canInsertTextBox());
        setWPEditEnabled(131, insertMedia);
        setWPEditEnabled(130, insertMedia);
        setWPEditEnabled(132, insertMedia);
        setWPEditEnabled(133, insertMedia);
        setWPEditEnabled(123, canInsertNewAppDoc());

        setWPEditEnabled(120, canInsertChart());
        setWPEditEnabled(122, canInsertDoc());
        setWPEditEnabled(121, canInsertSheet());
        // Id 104 needs canInsertAutoShape and a caret away from a table row end.
        setWPEditEnabled(104,
                !canInsertAutoShape() || status[CARET_IN_TABLEROWEND] ? false : true);
        setWPEditEnabled(103, canInsertEquation());

        setWPEditEnabled(571, canInsertPic());
        setWPEditEnabled(100, canInsertBookMark());//书签
    }

    /**
     * Runs every word-processor menu and bar update in a fixed order. initStatusSet must already
     * have filled the flags these steps read.
     */
    @Override
    protected void setMenu() {
        setFormattingBar();
        setFileMenu();
        setEditMenu(startOff, endOff);
        setInsertMenu();
        setFormatMenu();
        setToolMenu();
        setStandardBar();
        setOutlineBar();
        setMacroControl();
        setHeadFootBar();
        setDrawingBar();
        setStatusbar();
        setRightKeyMenu();
        setExtendFormatBar();
        setReviewBar(startOff, endOff);
        setFreeTableMenuState(startOff, endOff);
        setFormatBar();
        setReadViewBar();
        setTaskPanelState();
    }

    /**
     * Skipped in grid view; otherwise TableCellUtil updates the paste index for the view.
     */
    @Override
    public void setPasteMenuIndex() {
        if (isGridView())
            return;
        TableCellUtil.updatePasteIndex(word);
    }

    @Override
    public void setReadViewBar() {
        TextControl.updateReadView(word);
    }

    /**
     * Ids 134 and 135 are disabled for a multi-hyperlink selection, and id 551 follows
     * FUtilities.isSelOneCustomField.
     */
    @Override
    public void setRightKeyMenu() {
        setWPEditEnabled(134, !status[MULTISELECT_HPLINK]);
        setWPEditEnabled(135, !status[MULTISELECT_HPLINK]);
        setWPEditEnabled(551, FUtilities.isSelOneCustomField(word));
    }

    /**
     * Sheet edit menu: unlike setEditMenu, cut and copy go through setWPEditEnabled, and id 38 is
     * always enabled.
     */
    @Override
    public void setSSEditMenu() {
        setWPEditEnabled(21, canCopy());
        setWPEditEnabled(20, canCut());
        setWPEditEnabled(37, canClearFormat());
        setWPEditEnabled(38, true);
        setWPEditEnabled(39, canClearComment());
    }

    @Override
    public void setSSInsertMenu() {
        setWPEditEnabled(110, canInsertSymbol());
        boolean insertClip = canInsertClipArt();
        setWPEditEnabled(113, insertClip);
        setWPEditEnabled(124, insertClip);
        setWPEditEnabled(125, canInsertPic());
        setWPEditEnabled(128, insertClip);

    }

    @Override
    public void setScrollBarButton(SimpleTextView word, int type, boolean increase) {

    }

    @Override
    public void setStandardBar() {
        WPDocument rwp = (WPDocument) word.getDocument();
    }

    /**
     * Only protection kind 1 is pushed to the status bar, as setProtected(true).
     */
    @Override
    protected void setStatusbar() {

        RulerController rm = word.getRSManager();
        if (rm != null && rm.getStatusBar() != null) {

            if (getProtectKind() == 1) {
                rm.getStatusBar().setProtected(true);

            }
        }
    }

    @Override
    public void setStylePaneSelected(String p) {
        if (p == null) {
            return;
        }

        if (TextControl.isSheetType(compType)) {
        }
    }

    /**
     * Finds the first exact match for name among the valid style names; the index stays -1 when
     * nothing matches.
     */
    public void setStypeItemSelected(String name, boolean selected) {
        if (name == null) {
            return;
        }
        STAttrStyleManager manager = word.getDocument().getAttributeStyleManager();
        String styles[] = null;
        if (manager instanceof WPStyleManager) {
            styles = manager.getValidStyleNames();
        } else {
            styles = manager.getValidStyleNames();
        }
        int index = -1;
        for (int i = 0; i < styles.length; i++) {
            if (styles[i].equals(name)) {
                index = i;
                break;
            }
        }

    }

    public void setTaskPanelState() {

    }

    /**
     * Computes the caret formatting shown when nothing is selected. Values are read first from the
     * leaf attributes and then recomputed from the view's input attributes ia, which replace
     * almost all of them; the results land in the need* fields. Font names keep the leaf's own
     * value when the leaf sets a font key that ia lacks.
     */
    @Override
    public void setUnselectLeafFormat(short attrs[], short paraattrs[],
                                      long currOff, boolean linkClick) {
        if (attrs == null || paraattrs == null) {
            return;
        }

        ESimpleAttributeSet attr = (ESimpleAttributeSet) word.getInputAttributes();

        String paraName = manager.getStyleName(manager.getBasedStyle(attrs));
        float size = manager.getFontSize(attrs, paraattrs, linkClick);
        String latinName = manager.getLatinName(attrs, paraattrs, linkClick);
        String asiaName = manager.getAsiaName(attrs, paraattrs, linkClick);
        String complexTextName = manager.getComplexTextName(attrs, paraattrs, linkClick);
        boolean isBold = manager.isBold(attrs, paraattrs, linkClick);
        boolean isItalic = manager.isItalic(attrs, paraattrs, linkClick);
        int underline = manager.getUnderlineType(attrs, paraattrs, linkClick);
        Color underlineColor = manager.getUnderlineColor(attrs, paraattrs, linkClick);
        Color fontColor = manager.getFontColor(attrs, paraattrs, linkClick);
        Color hColor = manager.getHighlightColor(attrs);

        short[] charshading = manager.getCharShading(attrs, paraattrs, linkClick);
        Object charBorder = getCharBorderColor(attrs, paraattrs, linkClick);
        Object charShadingForColor = getCharShadingForeColor(charshading);
        Color charShadingBackColor = getCharShadingBackColor(charshading);

        int strikeType = manager.getStrikeType(attrs, paraattrs, linkClick);
        int scriptType = manager.getScriptType(attrs, paraattrs, linkClick);
        int deCorateType = manager.getDecorateType(attrs, paraattrs, linkClick);
        int autoshadow = CharAttrHelper.readCountFromArray(manager, attrs);
        int caps = manager.getCapsType(attrs, paraattrs, linkClick);
        boolean hidden = manager.isHidden(attrs, paraattrs, linkClick);
        float charZoom = manager.getCharZoom(attrs, paraattrs, linkClick);
        int emphasis = manager.hasEmphasisMark(attrs, paraattrs, linkClick);
        char pos = doc.getChar(currOff);
        boolean isComplexText = FontUtil.isComplexChar(pos);
        // The input attribute manager is refreshed before ia is read, so ia reflects the current
        // input state.
        word.getInputAttrManager().updateAttributes();
        short[] ia = attr.getAttributes(doc);

        HyperLink linkp = manager.getHyperLink(attr);
        boolean linkClickp = false;
        if (linkp != null && linkp.isClick()) {
            linkClickp = true;
        }
        // Keys 106, 107 and 108 pair with the Latin, Asian and complex-script names here. If the
        // leaf sets 106 and ia does not, the leaf's Latin name is kept; otherwise the name is
        // recomputed from ia.
        String inLatinName = !AttributeUtil.hasAttribute(ia, 106) && AttributeUtil.hasAttribute(attrs, 106) ? latinName : manager.getLatinName(ia, paraattrs, linkClickp);
        String inAsiaName = !AttributeUtil.hasAttribute(ia, 107) && AttributeUtil.hasAttribute(attrs, 107) ? asiaName : manager.getAsiaName(ia, paraattrs, linkClickp);
        String inComplexName = !AttributeUtil.hasAttribute(ia, 108) && AttributeUtil.hasAttribute(attrs, 108) ? complexTextName : manager.getComplexTextName(ia, paraattrs, linkClickp);

        AttributeUtil.hasAttribute(ia, -306);
        // Bold, italic and size use the complex-script variants when FontUtil reports the
        // character at currOff as complex.
        isBold = isComplexText ? manager.isBoldComplexText(ia, paraattrs, linkClickp) : manager.isBold(ia, paraattrs, linkClickp);

        AttributeUtil.hasAttribute(ia, -305);
        isItalic = isComplexText ? manager.isItalicComplexText(ia, paraattrs, linkClickp) : manager.isItalic(ia, paraattrs, linkClickp);

        AttributeUtil.hasAttribute(ia, -304);
        size = isComplexText ? manager.getFontSizeComplexText(ia, paraattrs, linkClickp) : manager.getFontSize(ia, paraattrs, linkClickp);

        AttributeUtil.hasAttribute(ia, -303);
        fontColor = manager.getFontColor(ia, paraattrs, linkClickp);
        AttributeUtil.hasAttribute(ia, -287);
        hColor = manager.getHighlightColor(ia);

        AttributeUtil.hasAttribute(ia, 51);
        charBorder = getCharBorderColor(ia, paraattrs, linkClickp);

        AttributeUtil.hasAttribute(ia, 62);
        charShadingForColor = getCharShadingForeColor(ia, paraattrs, linkClickp);
        charShadingBackColor = getCharShadingBackColor(ia, paraattrs, linkClickp);

        AttributeUtil.hasAttribute(ia, -301);
        underline = manager.getUnderlineType(ia, paraattrs, linkClickp);

        AttributeUtil.hasAttribute(ia, -299);
        underlineColor = manager.getUnderlineColor(ia, paraattrs, linkClickp);

        AttributeUtil.hasAttribute(ia, -298);
        strikeType = manager.getStrikeType(ia, paraattrs, linkClickp);

        AttributeUtil.hasAttribute(ia, -297);
        scriptType = manager.getScriptType(ia, paraattrs, linkClickp);

        AttributeUtil.hasAttribute(ia, -296);
        deCorateType = manager.getDecorateType(ia, paraattrs, linkClickp);

        AttributeUtil.hasAttribute(ia, -279);
        emphasis = manager.hasEmphasisMark(ia, paraattrs, linkClickp);

        AttributeUtil.hasAttribute(ia, -295);
        caps = manager.getCapsType(ia, paraattrs, linkClickp);

        AttributeUtil.hasAttribute(ia, -294);
        hidden = manager.isHidden(ia, paraattrs, linkClickp);

        AttributeUtil.hasAttribute(ia, -290);
        charZoom = manager.getCharZoom(ia, paraattrs, linkClickp);

        AttributeUtil.hasAttribute(ia, -511);
        autoshadow = manager.getAttribute(ia, -511);

        // An adjust-width setting on the input attributes makes char zoom come from the AWHandler
        // at currOff.
        if (manager.getTextAdjustWidth(attr) > 0) {
            AWHandler handler = ((AWHandler) doc.getHandler(21));
            charZoom = handler.getCharZoom(word, currOff);
        }
        String styleName = manager.getStyleName(manager.getBasedStyle(ia));

        // Strike type 2 is double and 1 is single, script 1 is superscript and 2 is subscript, and
        // caps 1 and 2 set small and all caps. Decorate types map as in accumulateLeafFormat, with
        // 3 counting as both shadow and hollow.
        needDoubleStrike = strikeType == 2;
        needSingleStrike = strikeType == 1;

        needSuperscript = scriptType == 1;
        needSubscript = scriptType == 2;

        needFontShadow = deCorateType == 1
                || deCorateType == 3 || autoshadow > 0;
        needHollow = deCorateType == 2
                || deCorateType == 3;
        needEmboss = deCorateType == 4;
        needEngrave = deCorateType == 8;

        needSmallcaps = caps == 1;
        needAllcaps = caps == 2;

        needHidden = hidden;
        needEmphasis = emphasis == 1;
        // The font name is resolved from the character at currOff and the three candidate names,
        // using the leaf's link state.
        needFontName = TextControl.resolveFontName(doc, pos, attrs, paraattrs, linkClick, inLatinName, inAsiaName, inComplexName);
        needFontSize = size;
        needFontBold = isBold;
        needFontItalic = isItalic;
        needUnderlineType = underline;
        needUnderlineColor = underlineColor;
        needHighLightColor = hColor;
        needFontColor = fontColor;

        needCharShadingForeColor = charShadingForColor;
        needCharBorderColor = charBorder;
        needCharShadingBackColor = charShadingBackColor;

        needLeafStyle = styleName;
        needCharZoom = charZoom;
    }

    @Override
    public void setViewButtonEnabled(SimpleTextView word, boolean isEnabled) {
        if (word == null)
            return;
        WordProcessor wp = (WordProcessor) TextControl.getWordProcessor(word);
    }

    @Override
    public void setViewButtonSelected(SimpleTextView word, int viewType) {
        if (word == null)
            return;
        WordProcessor wp = (WordProcessor) TextControl.getWordProcessor(word);
    }

    @Override
    public void setViewMenu() {
        word.getViewType();
    }

    /**
     * Keeps only editors whose class is exactly TextObject, compacted in order: three shapes with
     * a middle one that is not a text box give a two-entry array. When there are none, nothing is
     * updated and setTextDir is skipped.
     */
    @Override
    public void updateTextBoxAttr2(ShapeObject[] objs) {
        if (objs == null) {
            return;
        }
        TextObject objects[] = new TextObject[objs.length];
        int j = 0;
        for (int i = 0; i < objs.length; i++) {
            ShapeEditor editor = objs[i].getDataByPointer();
            if (editor != null && editor.getClass() == TextObject.class) {// 文本框对象
                objects[j] = (TextObject) editor;
                j++;
            }
        }
        if (j > 0) {
            TextObject textObject[] = new TextObject[j];
            System.arraycopy(objects, 0, textObject, 0, j);
            updateTextBoxAttr2(textObject);
            setTextDir();
        }
    }

    /**
     * isChartTextBox is true only for the nested call, so updateValue scales the font size by
     * zoom; a 10.5 size with zoom 2 is shown as 21.
     */
    @Override
    public void updateTextBoxAttr2(ShapeObject[] objs, float zoom) {
        chartZoom = zoom;
        isChartTextBox = true;
        updateTextBoxAttr2(objs);
        isChartTextBox = false;
    }

    /**
     * Judges formatting across several text editors at once. The mixed flags are reset once before
     * the loop, so a difference between two boxes marks the attribute mixed. Each editor repoints
     * word, doc, manager, startOff and endOff, which stay on the last non-null editor afterwards.
     * The status flags and leaf vector are recreated, and special characters are ignored.
     */
    @Override
    public void updateTextBoxAttr2(TextObjectEditor[] objs) {
        if (objs == null) {
            return;
        }
        initThreeStatusFlag();

        int size = 0;
        status = new boolean[42];
        leafVector = new Vector<>();
        isIngoreSpecial = true;
        outer:
        for (int i = 0; i < objs.length; i++) {
            if (isAllThreeStatus()) {
                break outer;
            }

            if (objs[i] == null)
                continue;

            size++;
            word = objs[i].getEWord();
            doc = (WPDocument) word.getDocument();
            manager = (WPStyleManager) doc.getAttributeStyleManager();

            startOff = objs[i].getRange().getStartOffset(doc);
            endOff = objs[i].getRange().getEndOffset(doc);

            /* --- 设置三态标志 --- */
            setThreeStatus(startOff, endOff);

            /* --- 水平对齐方式 --- */
            setIconByDirect(startOff);
        }

        // If any editor was processed and no counted leaf had normal text, the caret format at the
        // last editor's startOff is shown; otherwise updateValue publishes the accumulated values.
        if (size > 0 && isAllSpecialChar) {
            if (word != null) {
                ESimpleAttributeSet attr = (ESimpleAttributeSet) word.getInputAttrManager().getAttributesAt(startOff);
                word.setInputAttrbutes(attr);
                if (securityCheckOffset(doc, startOff))
                {
                    setUnSelectFormat(startOff);
                }
                else
                	System.out.println("编辑器Offset" + startOff + "位置不合法");
            }
        } else
            updateValue(); /* --- 更新状态 --- */
    }

    /**
     * Works like the ShapeObject overload: isChartTextBox is true only around the call, so only
     * that update scales font size by zoom.
     */
    public void updateTextBoxAttr2(TextObjectEditor[] objs, float zoom) {
        chartZoom = zoom;
        isChartTextBox = true;
        updateTextBoxAttr2(objs);
        isChartTextBox = false;
    }

    /**
     * Copies the accumulated values into statusSet. Font size is truncated to an int, so 10.5
     * shows as 10. Underline counts only for a type above 0, so a mixed -1 reads as off.
     */
    @Override
    protected void updateValue() {
        statusSet.fontName = needFontName;
        statusSet.fontSize = (int) (isChartTextBox ? needFontSize * chartZoom : needFontSize);
        statusSet.color = needFontColor;
        statusSet.fontScheme = needFontScheme;
        statusSet.bold = needFontBold; //粗体
        statusSet.italic = needFontItalic; //斜体
        statusSet.strike = needSingleStrike; //单横线
        statusSet.color = needFontColor;
        statusSet.underline = needUnderlineType > 0; //下划线

        // For a whole free-table selection, alignment packs a flag into bits 8 and up and the
        // vertical alignment plus one into the low bits. The flag is 1 only when needAlignment is
        // 4, so needAlignment 4 with vertical 2 gives (1 << 8) | 3 = 259. In every other case
        // alignment is needAlignment + 1, so a mixed -1 becomes 0.
        if (status[SELECT_WHOLE_FREETABLE]) {
            int i = TableCellUtil.getVerticalAlign(word);
            int align = (needAlignment + 1 == 5) ? 1 : 0;
            align = (align << 8) | (i + 1);
            statusSet.alignment = align;
        } else
            statusSet.alignment = needAlignment + 1;
    }

    /**
     * Holds the document read lock for the whole pass and releases it in finally, even if the pass
     * throws.
     */
    @Override
    public void updateWPStatus() {
        if (word == null || doc == null)
            return;
        doc.readLock();
        try {
            updateWPStatusReadLock();
        } finally {
            doc.readUnlock();
        }
    }


    /**
     * Runs the status pass under the read lock taken by updateWPStatus. Only word, presentation
     * and area-type-7 views, or a compType of 19, enter the main branch, which then picks menus by
     * app type and compType. An invalid startOff returns before the shared tail; otherwise the
     * tail from setPasteMenuIndex down runs for every view.
     */
    @Override
    protected void updateWPStatusReadLock() {
        // 性能测试，统计方法的执行时间
        if (performanceTest) {
            t1 = System.currentTimeMillis();
        }
        int areaType = word.getComponentType();
        if (TextControl.isWordType(areaType)
            || (TextControl.isWordType(areaType))
            || TextControl.isPresentationType(areaType)
            || areaType == 7
            || (compType == 19)) {
            init();

            if (!securityCheckOffset(doc, startOff)) {
            	return;
            }

            // App type 2 handles presentation text and compType 14 with the presentation menus,
            // plus the shared format and tool menus.
            if (MainApp.getInstance().getAppType() == 2) {
                if (TextControl.isPresentationType(compType) || compType == 14) {
                    isIngoreSpecial = true;
                    initStatusSet(selectArray2, startOff, endOff);
                    setPgEditMenu();
                    setPgFormattingBar();
                    setPgStandardBar();
                    setPgOutlineBar();
                    setPgReviewingBar();
                    setPgInsertMenu();
                    setFormatMenu();
                    setToolMenu();
                    setPgFreeTableMenuState(startOff, endOff);

                }
            } else if (MainApp.getInstance().getAppType() == 0) {
                // App type 0 handles sheet text and compTypes 12 and 19; compType 19 skips the
                // sheet insert menu.
                if (TextControl.isSheetType(compType) || compType == 12
                            || compType == 19) {
                    isIngoreSpecial = true;
                    initStatusSet(selectArray2, startOff, endOff);
                    long distance = EditDispatcher.getAreaEndOffset(doc, startOff) - EditDispatcher.getAreaStartOffset(doc, startOff);
                    boolean enable = distance < 1 ? true : distance == 1 ? false : true;
                    setFormattingBar();
                    setSSEditMenu();
                    if (compType != 19) {
                        setSSInsertMenu();
                    }
                    setFormatMenu();
                }
            } else if (TextControl.isWordType(compType)
            		|| compType == 13
            		) {
                // Other app types update word text and compType 13 through the full setMenu chain.
                initStatusSet(selectArray2, startOff, endOff);
                setMenu();
            }
        }
        // 供各个应用扩展
        setPasteMenuIndex();
        setPagesetHeaderFooterSpace();
        setTableCellWidthHeight();
        setLineNumber();

        setPageMargin();
        setColumns();
        setPageDirection();
        setTextDir();
        setFormFieldShading();
        setPropertyStatus();

        if (performanceTest) {
            t2 = System.currentTimeMillis();
            System.out.println("updateWPStatus()消耗时间: " + (t2 - t1));
            System.out.println("");
        }
    }

    /**
     * Refreshes status for selected shapes after a command. Grouped shapes are expanded, text
     * boxes go through updateTextBoxAttr, and the style pane goes through setOtherThreeStatus. The
     * list type, the review bar and adjust-width id 578 follow.
     */
    @Override
    public void updateWpSelObjFormat(ShapeObject[] objs, int code) {
        if (objs == null) {
            return;
        }
        init();
        isIngoreSpecial = true;
        int pos2 = objs[0].getLayoutType();
        boolean resetCmd = canEdit(code);
        objs = ShapeHelper.expandObjects(objs);
        updateTextBoxAttr(objs);
        setOtherThreeStatus(objs);
        setBNIndex(BNUtility.getSelectListType(word));
        setReviewBar(startOff, endOff);
        setWPEditEnabled(578, canAdjustWidth());
    }
}
