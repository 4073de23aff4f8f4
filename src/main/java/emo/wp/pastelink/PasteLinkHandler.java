/*
 * Keeps pasted links between text spans and link cells in step with the document's edits.
 * Text-side links are TextPasteLink objects in row 80 of the document's aux sheet, and link cells
 * are WPPasteLink objects in row 79, each holding start/end position pairs; range values sit in
 * row 86 and their size objects in row 90, and most methods find links by scanning these rows
 * column by column. Copy records the link cells and text links inside the copied span into the
 * clipboard metadata. Paste then walks the pasted leaves and rebinds, recreates or strips their
 * link target attributes, while remove and the change hooks drop or flag links an edit touches.
 * Changes are reported to the document as undoable edits, often grouped in an ECompoundEdit.
 */
package emo.wp.pastelink;

import emo.wp.model.TextFunction;
import doc.props.DocPropertyTables;
import app.chart.ChartObject;
import app.editor.EditorController;
import app.editor.ObjectManager;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentMetadata;
import doc.model.api.Element2;
import app.util.AwManager;

import emo.commonkit.ClassFactory;
import emo.commonobj.style.ObjectSize;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.commonpg.PGTextUtils;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.pg.SlideEditorHost;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.MouseState;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.pastelink.CellAddress2;
import emo.system.link.pastelink.DocumentLinkable;
import emo.system.link.pastelink.LinkUndoEdit;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.system.link.pastelink.PasteLinkSheet;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.system.link.pastelink.RangeLinkable;
import emo.wp.control.EditorUtil;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.control.WPControlUtil;
import emo.wp.funcs.AbstractHandler;
import emo.wp.funcs.linkrange.LRInfoAddOrDelEdit;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.linkrange.LinkRangeValueAddOrDelEdit;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Vector;

/**
 * Both handler type and flag are 1; cut fetches handler 1 from the document and casts it to this
 * class.
 */
public class PasteLinkHandler extends AbstractHandler implements TextFunction {

    /**
     * Document whose aux sheet holds every link this handler reads; dispose sets it to null once
     * its links are disposed.
     */
    private Document2 document;
    /**
     * When true, saveLinkCell leaves the link's range edit out of the compound edit it returns;
     * createLinkPair sets it only around its own bindLink call.
     */
    private boolean suppressUndo;

    public PasteLinkHandler(Document2 document) {
        this.document = document;
    }

    /**
     * Linear scan of row 80 comparing each TextPasteLink with link by equals; an empty row gives
     * false.
     */
    private boolean containsLink(RangeLinkable link) {
        DoorsSheet auxSheet = this.document.getAuxSheet();
        int colCount = auxSheet.getColumnCount(80);
        for (int i = 0; i < colCount; ++i) {
            Object val = auxSheet.getCellObject(80, i);
            if (!(val instanceof TextPasteLink) || !((TextPasteLink)val).equals(link)) continue;
            return true;
        }
        return false;
    }

    /**
     * A text link with a negative start or end position counts as invalid; any other object,
     * including null, passes, so paste tests sLink == null on its own for link type 9.
     */
    private boolean isInvalidLink(RangeLinkable link) {
        if (link instanceof TextPasteLink) {
            TextPasteLink l = (TextPasteLink)link;
            if (l.getStartPosition() < 0L || l.getEndPosition() < 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strips link marking from [start, end): every leaf in the span first gets target 0, then each
     * paragraph the span touches is visited. Only a WPDocument is changed; other documents are
     * left as they are.
     */
    private void resetAttributes(long start, long end) {
        Document2 doc = this.document;
        if (doc instanceof WPDocument) {
            STAttrStyleManager am = (WPStyleManager)doc.getAttributeStyleManager();
            ESimpleAttributeSet attr = new ESimpleAttributeSet();
            am.setTarget(attr, 0);
            ((WPDocument)this.document).msetLeafAttributes(start, end - start, attr);
            attr = new ESimpleAttributeSet();
            am.setParaSpecialType(attr, Integer.MIN_VALUE);
            am.setNeedRaoPai(attr, false);
            ESimpleAttributeSet rao = new ESimpleAttributeSet();
            am.setNeedRaoPai(rao, false);
            // end1 is the last offset inside the span, and an empty span keeps end1 at start so
            // the paragraph at start is still visited. Example: start 10, end 15 gives end1 14.
            long end1 = start + (end - start > 0L ? end - start - 1L : 0L);
            while (start <= end1) {
                Element2 p = this.document.getParagraph(start);
                // Stops early when no paragraph exists at the offset, leaving any later paragraphs
                // untouched.
                if (p == null) {
                    return;
                }
                // Moving start to the paragraph end before the checks is what advances the loop;
                // both continue statements below rely on it.
                start = p.getEndOffset(this.document);
                // A paragraph with a special type gets both the type cleared and NeedRaoPai turned
                // off; any other paragraph only has a set NeedRaoPai flag cleared.
                if (am.getParaSpecialType(p) != Integer.MIN_VALUE) {
                    ((WPDocument)this.document).msetParagraphAttributes(p.getStartOffset(doc), p.getLength(this.document), attr);
                    continue;
                }
                if (!am.isNeedRaoPai(p)) continue;
                ((WPDocument)this.document).msetParagraphAttributes(p.getStartOffset(doc), p.getLength(this.document), rao);
            }
        }
    }

    /**
     * Only a link type 9 target gets a range value; for other types this returns null and writes
     * nothing. When no value is passed, the source is switched to type 9 and a value is built from
     * its BasicRange bounds; if the source is not a BasicRange, null is stored in row 86 under the
     * target's column.
     */
    private UndoEdit2 createRangeValueEdit(RangeLinkable sourceLink, DocumentLinkable targetLink, LinkRangeModel val) {
        if (targetLink.getLinkType() == 9) {
            if (val == null) {
                sourceLink.setLinkType(9);
                Object object = sourceLink.getSource();
                if (object instanceof BasicRange) {
                    BasicRange source = (BasicRange)object;
                    // Created by class name through ClassFactory, given the source book name,
                    // sheet id and the range's start row, start column, end row and end column.
                    val = (LinkRangeModel)ClassFactory.newInstance("emo.ss.model.data.LinkRangeValue", sourceLink.getSourceBinderName(), sourceLink.getSheetID(), source.getStartRow(), source.getStartColumn(), source.getEndRow(), source.getEndColumn());
                    val.setSSLinkObj(sourceLink);
                    val.setBoth(false);
                    val.setDisplay(true);
                }
            }
            this.document.getAuxSheet().modifyCellObject(86, targetLink.getColNumber(), val);
            return new LinkRangeValueAddOrDelEdit(targetLink.getColNumber(), this.document.getAuxSheet());
        }
        return null;
    }

    /**
     * Copies the placement of linkCopy onto linkPaste when they are distinct non-null cells. If
     * the source book has the sheet at defaultRangeStart and its link manager knows linkCopy,
     * linkPaste takes linkCopy's row and that row's data length as column, and the sheet cell
     * there receives linkPaste's address with an undo edit. Otherwise linkPaste keeps the row with
     * column Integer.MIN_VALUE. The grouped edit is fired before linkPaste is written to row 79.
     */
    private void updateLinkCell(WPPasteLink linkCopy, WPPasteLink linkPaste, DoorsWorkbook sourceBinder) {
        if (linkPaste != linkCopy && linkCopy != null && linkPaste != null) {
            DoorsSheet sheet;
            ECompoundEdit cEdit = new ECompoundEdit();
            cEdit.addEdit(this.saveLinkCell(linkPaste, false, null));
            if (sourceBinder != null && (sheet = sourceBinder.getDoorsSheet(DocPropertyTables.defaultRangeStart)) != null && sourceBinder.getLinkManager().getLinkCellOf(linkCopy) != null) {
                int a0row = linkCopy.getRow();
                linkPaste.setRow(a0row);
                linkPaste.setCol(sheet.getRowDataLength(a0row));
                CellAddress2 source = linkPaste.getCellAddr();
                cEdit.addEdit(new LinkUndoEdit(sheet, true, linkPaste.getRow(), linkPaste.getCol(), sheet.getDoorsUnit(linkPaste.getRow(), linkPaste.getCol()), source));
                sheet.setDoorsUnit(linkPaste.getRow(), linkPaste.getCol(), source);
            } else {
                linkPaste.setRow(linkCopy.getRow());
                linkPaste.setCol(Integer.MIN_VALUE);
            }
            cEdit.end();
            this.document.fireUndoableEditUpdate(cEdit);
            this.document.getAuxSheet().modifyCellObject(79, linkPaste.getColNumber(), linkPaste);
        }
    }

    /**
     * Creates a text link over [sourceStart, sourceEnd) and a link cell over [targetStart,
     * targetEnd), both in this document's book and sheet, binds them, and marks the target span
     * with the cell's column as its target attribute. The target start position is created with
     * true as the second argument, the other three with false.
     */
    public void createLinkPair(int linkIndex, long sourceStart, long sourceEnd, int row, int col, long targetStart, long targetEnd) {
        String binderName = this.document.getSysSheet().getParent().getAuthor();
        int sheetID = this.document.getSysSheet().getID();
        int startPos = this.document.createPosition(sourceStart, false);
        int endPos = this.document.createPosition(sourceEnd, false);
        TextPasteLink sourceLink = new TextPasteLink(this.document, binderName, sheetID, linkIndex, startPos, endPos);
        int targetStartPos = this.document.createPosition(targetStart, true);
        int targetEndPos = this.document.createPosition(targetEnd, false);
        // The book author is passed as both source and target book name, with row and col as given
        // and the two target positions as its only range.
        WPPasteLink targetLink = new WPPasteLink(this.document, binderName, binderName, sheetID, row, col, (short) 1, new int[]{targetStartPos, targetEndPos});
        // the range edit of the link cell is not recorded while binding
        this.suppressUndo = true;
        this.bindLink(sourceLink, targetLink, false, null);
        this.suppressUndo = false;
        STAttrStyleManager am = (WPStyleManager)this.document.getAttributeStyleManager();
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        am.setTarget(attr, targetLink.getColNumber());
        this.document.setLeafAttributes(targetStart, targetEnd - targetStart, attr);
        // Both links drop their document reference once bound and marked.
        sourceLink.setDocument(null);
        targetLink.setDocument(null);
    }

    /**
     * After a change the update manager is told with code 2 unless a refresh or undo is running;
     * the link state is refreshed in every case.
     */
    @Override
    public void onChangeA(long start, long length) {
        if (!PasteLinkRefresher.isRunning() && !PasteLinkFlags.getUndoing()) {
            this.document.getUpdatemanager().isSelectable(start, start + length, 2);
        }
        PasteLinkHelper.updatePasteLinkState(this.document, start, length);
    }

    /**
     * Same as onChangeA but with code 0 for inserted text.
     */
    @Override
    public void onInsertA(long start, long length) {
        if (!PasteLinkRefresher.isRunning() && !PasteLinkFlags.getUndoing()) {
            this.document.getUpdatemanager().isSelectable(start, start + length, 0);
        }
        PasteLinkHelper.updatePasteLinkState(this.document, start, length);
    }

    /**
     * Only refreshes the link state; no update manager call is made here.
     */
    @Override
    public void onRemoveA(long start, long length) {
        PasteLinkHelper.updatePasteLinkState(this.document, start, length);
    }

    /**
     * ranges[0] is the number of spans, and span j starts at ranges[2j+2] and ends at
     * ranges[2j+3]; null or arrays shorter than 4 give false. A text link counts when its type is
     * neither 6 nor 7, its book's link manager reports row links and target links for it, and the
     * span overlaps it. Example: ranges {1, 0, 3, 8} against a link from 5 to 10 matches, since 3
     * < 10 and 8 >= 5.
     */
    public boolean hasLinkInRange(long[] ranges) {
        if (ranges == null || ranges.length < 4) {
            return false;
        }
        DoorsSheet auxSheet = this.document.getAuxSheet();
        for (int j = 0; j < ranges[0]; ++j) {
            int len = auxSheet.getColumnCount(80);
            for (int i = 0; i < len; ++i) {
                Object lController = auxSheet.getCellObject(80, i);
                if (!(lController instanceof TextPasteLink)) continue;
                TextPasteLink l = (TextPasteLink)lController;
                if (l.getLinkType() == 7 || l.getLinkType() == 6 || !auxSheet.getParent().getLinkManager().hasRowLinks(l) || auxSheet.getParent().getLinkManager().getTargetLinksOf(l) == null) continue;
                long eStart = l.getStartPosition();
                long eEnd = l.getEndPosition();
                if (!(ranges[2 * j + 2] < eEnd) || !(ranges[2 * j + 3] >= eStart)) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Left empty; among the B hooks only onRemoveB acts.
     */
    @Override
    public void onChangeB(long start, long length) {
    }

    @Override
    public void onInsertB(long start, long length) {
    }

    /**
     * Removals pass code 7 to the update manager, under the same refresh and undo guard as the A
     * hooks.
     */
    @Override
    public void onRemoveB(long start, long length) {
        if (!PasteLinkRefresher.isRunning() && !PasteLinkFlags.getUndoing()) {
            this.document.getUpdatemanager().isSelectable(start, start + length, 7);
        }
        PasteLinkHelper.updatePasteLinkState(this.document, start, length);
    }

    /**
     * Finds a row 79 link cell to reuse for slk, shape and linkType, or makes a new, unstored one
     * over [start, end).
     */
    public WPPasteLink getOrCreateLinkCell(RangeLinkable slk, long start, long end, int linkType, ShapeObject shapeObject) {
        int docType = this.document.getContentType();
        // In documents that are neither word type nor content type 13, an existing last text box
        // wins: a new cell anchored to it is returned without searching row 79.
        if (!TextControl.isWordType(docType) && docType != 13 && PasteLinkHelper.getLastTextBox() != null) {
            ShapeObject shape = PasteLinkHelper.getLastTextBox();
            return new WPPasteLink(this.document, start, end, linkType, shape);
        }
        PasteLinkSheet sysSheet = null;
        // A slide holder is treated as no shape.
        ShapeObject shape = shapeObject != null && shapeObject.isSlideHolder() ? null : shapeObject;
        // Link type 9 or a null source link always gets a new cell.
        if (linkType != 9 && slk != null) {
            DoorsWorkbook book;
            if (slk != null && slk.getSourceBinderName() != null && (book = DoorsRegistry.findBook(slk.getSourceBinderName())) != null) {
                sysSheet = book.getLinkManager();
            }
            DoorsSheet auxSheet = this.document.getAuxSheet();
            int cols = auxSheet.getColumnCount(79);
            for (int i = 0; i < cols; ++i) {
                Object cell = auxSheet.getCellObject(79, i);
                if (!(cell instanceof WPPasteLink)) continue;
                WPPasteLink tlk = (WPPasteLink)cell;
                // When the source book is open, only cells its link manager knows are reused.
                if (sysSheet != null && sysSheet.getLinkCellOf(tlk) == null) continue;
                // On aux sheets of app type 2 with no shape, a cell is reused only when its first
                // position lies in the same area as start.
                if (shape == null && auxSheet.getAppType() == 2) {
                    Vector<Long> positions = tlk.getLinkPositions();
                    if (positions != null && positions.size() > 0 && ElementFactory.getAreaIndex(positions.get(0).longValue()) != ElementFactory.getAreaIndex(start)) continue;
                }
                if (!tlk.matches(slk, shape, linkType)) continue;
                // The reused cell is moved to the new span and given its column in row 79.
                tlk.setStartPosition(start);
                tlk.setEndPosition(end);
                tlk.setColNumber(i);
                return tlk;
            }
        }
        return new WPPasteLink(this.document, start, end, linkType, shape);
    }

    /**
     * Always returns null; results go into meta. Nothing is recorded while undoing, when the
     * document has no link cells and no text links, or when the clipboard book has no sheet for
     * this document.
     */
    @Override
    public int[][] copy(Document2 document, long start, long length, DocumentMetadata meta) {
        if (PasteLinkFlags.getUndoing()) {
            return null;
        }
        DoorsSheet auxSheet = document.getAuxSheet();
        int slen = auxSheet.getColumnCount(79);
        // slen <= 0 together with an empty row 80 means there is nothing to copy.
        if (slen <= 0 && auxSheet.getColumnCount(80) == 0) {
            return null;
        }
        // The clipboard sheet is picked by this document's system sheet id.
        DoorsSheet copySheet = meta.getClipBinder().getSheetByIndex(document.getSysSheet().getID());
        if (copySheet == null) {
            return null;
        }
        ArrayList<Integer> addressCol = new ArrayList<Integer>();
        ArrayList<Integer> offLens = new ArrayList<Integer>();
        long end = start + length;
        // Each link cell's positions are start/end pairs, and a pair is copied only when it lies
        // wholly inside [start, end]. Example: copying 10 to 30 takes a pair (12, 20), recording
        // the cell's column and length 8, but not a pair (25, 35).
        for (int i = 0; i < slen; ++i) {
            Object link = auxSheet.getCellObject(79, i);
            if (!(link instanceof WPPasteLink)) continue;
            WPPasteLink wLink = (WPPasteLink)link;
            Vector<Long> positions = wLink.getLinkPositions();
            if (positions == null || positions.size() <= 0) continue;
            int len = positions.size();
            for (int j = 0; j < len; ++j) {
                long startPos = positions.get(j);
                // ++j inside the index reads the pair's end, so the loop's own ++j then moves to
                // the next pair.
                Long n = positions.get(++j);
                long endPos = n;
                if (start > startPos || end < endPos) continue;
                addressCol.add(wLink.getColNumber());
                offLens.add(Integer.valueOf((int)(endPos - startPos)));
                // The cell goes into the same column of row 79 in the clipboard sheet, where paste
                // looks it up by column.
                copySheet.modifyCellObject(79, wLink.getColNumber(), wLink);
                // Type 9 cells also carry their row 86 range value and the row 90 size object that
                // its ext attribute 32713 indexes; meta flag 13 is set when a range value is
                // copied.
                if (wLink.getLinkType() != 9) continue;
                Object _value = auxSheet.getCellObject(86, wLink.getColNumber());
                if (!(_value instanceof LinkRangeModel)) continue;
                copySheet.modifyCellObject(86, wLink.getColNumber(), _value);
                meta.setFlag(13, true);
                int index = ((LinkRangeModel)_value).getExtAttrValue(32713);
                ObjectSize obj = (ObjectSize)ElementUtil.getObject(document.getAuxSheet(), 90, index);
                if (obj == null) continue;
                copySheet.modifyCellObject(90, index, obj);
            }
        }
        // Column numbers and lengths are parallel lists; paste finds a length by the column's
        // index in the first list.
        if (addressCol.size() > 0) {
            meta.setLinkAddressCols(addressCol);
            meta.setPastelinkPositionsoffs(offLens);
            meta.setCopyFucFlag(true, 1);
        } else {
            // With no whole range copied, the copy is still flagged when its first or last
            // character sits in a link; al is end - 1 for spans longer than one, else start.
            // Example: start 5, length 3 checks 5 and 7.
            long al = length > 1L ? end - 1L : start;
            if (this.getLinkCopyState(start, start) != 0 || this.getLinkCopyState(al, al) != 0) {
                meta.setCopyFucFlag(true, 1);
            }
        }
        // Text links wholly inside the span get a base offset relative to the copied span's start,
        // last to first, and are handed to meta.
        if (PasteLinkFlags.getInitialized()) {
            Vector<RangeLinkable> linkObjs = this.getLinksInRange(start, end, 0);
            if (linkObjs != null && linkObjs.size() > 0) {
                int i = linkObjs.size() - 1;
                while (i >= 0) {
                    TextPasteLink link = (TextPasteLink)linkObjs.get(i);
                    link.setBaseOffset(link.getStartPosition() - start);
                    link.updateLength();
                    --i;
                }
                meta.setLinkObjs(linkObjs);
                meta.setCopyFucFlag(true, 1);
            }
            return null;
        }
        return null;
    }

    /**
     * Copies first so meta is filled, then removes the links in the span through the document's
     * handler 1, cast to PasteLinkHandler.
     */
    @Override
    public int[][] cut(Document2 document, long start, long length, DocumentMetadata meta) {
        this.copy(document, start, length, meta);
        if (document.existHandler(1)) {
            ((PasteLinkHandler)document.getHandler(1)).remove(start, length);
        }
        return null;
    }

    /**
     * Returns the row 80 text link with the same type that matches shape and span, after setting
     * its column number, or a new unstored link. A negative linkType gives type 0 on a new link,
     * while existing links are compared with the raw value.
     */
    public TextPasteLink getOrCreateLink(int start, int end, int linkType, ShapeObject shape) {
        if (shape != null && shape.isSlideHolder()) {
            shape = null;
        }
        DoorsSheet auxSheet = this.document.getAuxSheet();
        int cols = auxSheet.getColumnCount(80);
        for (int i = 0; i < cols; ++i) {
            TextPasteLink tlk;
            Object cell = auxSheet.getCellObject(80, i);
            if (!(cell instanceof TextPasteLink) || (tlk = (TextPasteLink)cell) == null || linkType != tlk.getLinkType() || !tlk.matches(shape, start, end)) continue;
            tlk.setColNumber(i);
            return tlk;
        }
        TextPasteLink link = new TextPasteLink(this.document, start, end, shape);
        link.setLinkType(linkType < 0 ? 0 : linkType);
        return link;
    }

    /**
     * Disposes every text link in row 80 and every link cell in row 79, then sets document to null
     * so later calls return at once.
     */
    @Override
    public void dispose() {
        if (this.document == null) {
            return;
        }
        DoorsSheet auxSheet = this.document.getAuxSheet();
        // A missing aux sheet, one with no data (max data row -1) or one with fewer than 80 rows
        // ends the call early, and document is then kept.
        if (auxSheet == null || auxSheet.getMaxDataRow() == -1 || auxSheet.getRowCount() < 80) {
            return;
        }
        int len = auxSheet.getColumnCount(80);
        for (int i = 0; i < len; ++i) {
            Object link = auxSheet.getCellObject(80, i);
            if (!(link instanceof TextPasteLink)) continue;
            ((TextPasteLink)link).dispose();
        }
        len = auxSheet.getColumnCount(79);
        for (int i = 0; i < len; ++i) {
            Object cVal = auxSheet.getCellObject(79, i);
            if (!(cVal instanceof WPPasteLink)) continue;
            ((WPPasteLink)cVal).dispose();
        }
        this.document = null;
    }

    /**
     * Each entry holds the source link's start and end, one target range's start and end, and the
     * link type. Only cells whose source book name equals this aux sheet's book author and whose
     * type is 0 or 1 are used, and only when their source link is found in row 80. A cell with two
     * ranges yields two entries sharing the same source bounds.
     */
    public Vector<long[]> getLinkRanges() {
        DoorsSheet auxSheet = this.document.getAuxSheet();
        DoorsWorkbook bnd = auxSheet.getParent();
        int sheetCount = auxSheet.getColumnCount(79);
        Vector<long[]> result = new Vector<long[]>();
        for (int i = 0; i < sheetCount; ++i) {
            WPPasteLink copy;
            Object sObject = auxSheet.getCellObject(79, i);
            if (!(sObject instanceof WPPasteLink) || !auxSheet.getParent().getAuthor().equals((copy = (WPPasteLink)sObject).getSourceBinderName()) || copy.getLinkType() != 0 && copy.getLinkType() != 1) continue;
            RangeLinkable link = bnd.getLinkManager().getSourceLinkOf(copy, false);
            if (!this.containsLink(link)) continue;
            Vector<Long> positions = copy.getLinkPositions();
            if (positions == null || positions.size() <= 0) continue;
            int size = positions.size();
            for (int j = 0; j < size; ++j) {
                long[] range = new long[5];
                range[0] = ((TextPasteLink)link).getStartPosition();
                range[1] = ((TextPasteLink)link).getEndPosition();
                range[2] = positions.get(j);
                // ++j reads the pair's end; the loop's increment then steps to the next pair.
                range[3] = positions.get(++j);
                range[4] = copy.getLinkType();
                result.add(range);
            }
        }
        return result;
    }

    /**
     * Returns the end of the first text link whose span from start up to end holds pos, or pos
     * itself when none does; isInsideLink compares the result with pos. A link counts only when
     * the sheet at defaultRangeStart exists and the link's row there has a data length above 2.
     */
    public long nextLinkEnd(long pos) {
        DoorsSheet auxSheet = this.document.getAuxSheet();
        DoorsWorkbook bnd = auxSheet.getParent();
        DoorsSheet _sheet = bnd.getDoorsSheet(DocPropertyTables.defaultRangeStart);
        int sheetCount = auxSheet.getColumnCount(80);
        for (int i = 0; i < sheetCount; ++i) {
            TextPasteLink link;
            Object sObject = auxSheet.getCellObject(80, i);
            if (!(sObject instanceof TextPasteLink) || _sheet == null || _sheet.getRowDataLength((link = (TextPasteLink)sObject).getRow()) <= 2 || pos < link.getStartPosition() || pos >= link.getEndPosition()) continue;
            return link.getEndPosition();
        }
        return pos;
    }

    /**
     * Hands start back unchanged; end is not read.
     */
    @Override
    public long filter(long start, long end) {
        return start;
    }

    /**
     * Same test as nextLinkEnd but gives the link start, and -1 when no link holds pos; paste
     * reads -1 as no text link covering the offset.
     */
    public long prevLinkStart(long pos) {
        DoorsSheet auxSheet = this.document.getAuxSheet();
        DoorsWorkbook bnd = auxSheet.getParent();
        DoorsSheet _sheet = bnd.getDoorsSheet(DocPropertyTables.defaultRangeStart);
        int sheetCount = auxSheet.getColumnCount(80);
        for (int i = 0; i < sheetCount; ++i) {
            TextPasteLink link;
            Object sObject = auxSheet.getCellObject(80, i);
            if (!(sObject instanceof TextPasteLink) || _sheet == null || _sheet.getRowDataLength((link = (TextPasteLink)sObject).getRow()) <= 2 || pos < link.getStartPosition() || pos >= link.getEndPosition()) continue;
            return link.getStartPosition();
        }
        return -1L;
    }

    @Override
    public int getFlag() {
        return 1;
    }

    /**
     * cut looks this handler up by this type.
     */
    @Override
    public int getHandlerType() {
        return 1;
    }

    /**
     * Pulls pos out of type 0 or 1 link cell ranges: when pos lies strictly inside a range, it
     * snaps to the range start if pos is before the selection end, else to the range end. Example:
     * range (10, 20), selection 5 to 15, pos 12 gives 10. Each later range sees the updated pos.
     */
    public long getShiftDot(SimpleTextView editor, long pos) {
        long start = editor.getCaret().getSelStart();
        long end = editor.getCaret().getSelEnd();
        DoorsSheet docObject = this.document.getAuxSheet();
        int sheetCount = docObject.getColumnCount(79);
        for (int i = 0; i < sheetCount; ++i) {
            WPPasteLink link;
            Object sObject = docObject.getCellObject(79, i);
            if (!(sObject instanceof WPPasteLink) || (link = (WPPasteLink)sObject).getLinkType() != 0 && link.getLinkType() != 1) continue;
            Vector positions = link.getLinkPositions();
            if (positions == null) continue;
            int size = positions.size();
            int j = 0;
            while (j < size) {
                // ranges that hold the whole selection are skipped
                if (!(start >= (Long)positions.get(j) && start <= (Long)positions.get(j + 1) && end >= (Long)positions.get(j) && end <= (Long)positions.get(j + 1))) {
                    if (pos > (Long)positions.get(j) && pos < (Long)positions.get(j + 1)) {
                        pos = pos < end ? (Long)positions.get(j) : (Long)positions.get(j + 1);
                    }
                }
                j += 2;
            }
        }
        return pos;
    }

    /**
     * Returns the end of the first link cell range [s, e) holding pos, or pos when none does;
     * isInsideRange compares the result with pos. Example: with range (10, 20), pos 10 gives 20
     * and pos 20 stays 20.
     */
    public long nextRangeBound(long pos) {
        DoorsSheet auxSheet = this.document.getAuxSheet();
        int sheetCount = auxSheet.getColumnCount(79);
        for (int i = 0; i < sheetCount; ++i) {
            Object sObject = auxSheet.getCellObject(79, i);
            if (!(sObject instanceof WPPasteLink)) continue;
            WPPasteLink copy = (WPPasteLink)sObject;
            Vector<Long> positions = copy.getLinkPositions();
            if (positions == null || positions.size() <= 0) continue;
            int size = positions.size();
            int j = 0;
            while (j < size) {
                if (pos >= positions.get(j) && pos < positions.get(j + 1)) {
                    return positions.get(j + 1);
                }
                ++j;
                ++j;
            }
        }
        return pos;
    }

    /**
     * Unlike nextRangeBound, both ends are excluded: pos must lie strictly between s and e, so a
     * pos on a range edge comes back unchanged.
     */
    public long containingRangeStart(long pos) {
        DoorsSheet auxSheet = this.document.getAuxSheet();
        int sheetCount = auxSheet.getColumnCount(79);
        for (int i = 0; i < sheetCount; ++i) {
            Object sObject = auxSheet.getCellObject(79, i);
            if (!(sObject instanceof WPPasteLink)) continue;
            WPPasteLink copy = (WPPasteLink)sObject;
            Vector<Long> positions = copy.getLinkPositions();
            if (positions == null || positions.size() <= 0) continue;
            int size = positions.size();
            int j = 0;
            while (j < size) {
                if (pos > positions.get(j) && pos < positions.get(j + 1)) {
                    return positions.get(j);
                }
                ++j;
                ++j;
            }
        }
        return pos;
    }

    /**
     * Shows the linked span in the way the app type of sheetID selects: 0 selects and edits the
     * shape's text, 1 selects the span in a text view, 2 hands it to the presentation host.
     * Negative bounds do nothing.
     */
    public void openLink(EditorController editor, ShapeObject shape, int sheetID, long start, long end) {
        if (start < 0L || end < 0L) {
            return;
        }
        int appType = AttrUtil.getSheetAppType(sheetID);
        if (appType == 0) {
            if (editor == null || editor.getView() == null) {
                return;
            }
            ObjectManager manager = editor.getModel();
            Worksheet sheet = (Worksheet)manager.call(0, null);
            // A protected sheet whose protect option lacks bit 8192 shows an error and stops.
            if (sheet != null && sheet.isProtected() && (sheet.getProtectOption() & 8192) == 0) {
                AwManager.showErrorKey("w11393");
                return;
            }
            ShapeObject selected = PasteLinkUtils.getEditingLinkObject(editor);
            TextObject textObject = null;
            if (selected != null && selected.isEditing()) {
                if (selected.getDataByPointer() instanceof TextObject) {
                    textObject = (TextObject)selected.getDataByPointer();
                }
            }
            // A linked text object already being edited is stopped and deselected first.
            if (textObject != null) {
                editor.getView().stopEdit(selected);
                selected.setSelected(editor.getView(), false);
            }
            if (shape != null) {
                DoorsWorkbook bnd = this.document.getSysSheet().getParent();
                if (bnd != null) {
                    Worksheet so;
                    ChartObject ch;
                    SpreadsheetBook book = bnd.getDocumentInfo();
                    if (book != null && (so = book.getSheet()) != null && so.getSheetChartFlag() && (ch = book.getIApplicationChart(sheetID)) != null && ch instanceof ChartObject) {
                        // Chart selection is cleared when the book's sheet has its chart flag set
                        // and a chart exists for sheetID.
                        ch.getIVChart().setSelectedItem(-1);
                    }
                    // With change tracking on, only shapes of object type 10 go on to be selected.
                    if (book != null && book.isTrackChangeFlag() && (shape == null || shape.getObjectType() != 10)) {
                        return;
                    }
                }
                editor.select(shape, true);
                editor.getView().beginEdit(shape);
                TextObject text = (TextObject)shape.getDataByPointer();
                if (text != null) {
                    SimpleTextView ctrl = text.getEWord();
                    SelectionOps.select(ctrl, start, end, true);
                    ctrl.getCaret().moveCaret(end);
                    ctrl.fireStatusEvent();
                }
            }
        } else if (appType == 1) {
            SimpleTextView txtCtrl = PasteLinkUtils.findTextView(this.document.getSysSheet().getParent().getAuthor(), sheetID, start, -1);
            if (TextControl.getEditHost(txtCtrl) != null) {
                txtCtrl = TextControl.getEditHost(txtCtrl);
            }
            if (txtCtrl == null || !EditorUtil.canEdit(txtCtrl, start, end - start)) {
                return;
            }
            if (this.document.getTextRange(start) == null || this.document.getTextRange(end) == null) {
                return;
            }
            long areaStart = this.document.getIterator(start).getAreaStartOffset(this.document, start);
            long areaEnd = this.document.getIterator(start).getAreaEndOffset(this.document, start);
            // Both ends must lie in the area that holds start; a span running across areas, or
            // reversed, is ignored.
            if (start < areaStart || end < start || end > areaEnd) {
                return;
            }
            SelectionOps.select(txtCtrl, start, end, true);
            txtCtrl.getActionManager().actionEnd(txtCtrl, 15);
        } else if (appType == 2) {
            SlideEditorHost editorHost = PGRenderUtils.getPresentationOf(this.document.getSysSheet().getParent().getSheetByIndex(sheetID));
            SimpleTextView textView = PGTextUtils.getCurrentTextControl();
            if (textView != null) {
                // A pending touch state on the current text view is cleared before the jump.
                MouseState state = textView.getMouseManager().getTouchState();
                if (state != null) {
                    state.setPending(false);
                }
            }
            editorHost.goToSource(this.document.getSysSheet().getParent(), sheetID, start, end - start, shape);
        }
    }

    /**
     * Returns 0 unless the leaf at start and the leaf at the span's last character share the same
     * non-zero target column; then 1 for a negative column, and 2 for a positive one whose row 79
     * cell is an allowed WPPasteLink. For 2 it also records that cell as selected and the index of
     * its position at start.
     */
    public int getLinkCopyState(long start, long end) {
        STAttrStyleManager am = (WPStyleManager)this.document.getAttributeStyleManager();
        Element2 element = this.document.getLeaf(start);
        if (element == null) {
            return 0;
        }
        int col = am.getTarget(element.getAttributes());
        // endR is end - 1 for spans of one or more characters, else end, and end 0 stays 0.
        // Example: start 4, end 9 checks the leaf at 8.
        long endR = end == 0L || end - start < 1L ? end : end - 1L;
        if (col == 0 || col != am.getTarget(this.document.getLeaf(endR).getAttributes())) {
            return 0;
        }
        if (col > 0) {
            Object object = this.document.getAuxSheet().getCellObject(79, col);
            if (!(object instanceof WPPasteLink)) {
                return 0;
            }
            WPPasteLink auxObject = (WPPasteLink)object;
            if (!PasteLinkUtils.isLinkTypeAllowed(auxObject)) {
                return 0;
            }
            PasteLinkUtils.setSelectedLink(auxObject);
            PasteLinkUtils.setLinkIndex(auxObject.indexOfPosition(start));
        }
        return col < 0 ? 1 : 2;
    }

    /**
     * pos is inside a text link exactly when nextLinkEnd moves it.
     */
    public boolean isInsideLink(long pos) {
        return pos != this.nextLinkEnd(pos);
    }

    /**
     * Same test against link cell ranges through nextRangeBound.
     */
    public boolean isInsideRange(long pos) {
        return pos != this.nextRangeBound(pos);
    }

    /**
     * True when a link cell range shares one edge with the span and reaches past the other: it
     * starts at start and ends after end, or starts before start and ends at end. Example: range
     * (10, 20) with start 10, end 15 gives true. An empty span gives false, and so does meeting a
     * cell with a single position, which ends the whole search.
     */
    public boolean isRangeEdge(long start, long end) {
        if (start == end) {
            return false;
        }
        DoorsSheet auxSheet = this.document.getAuxSheet();
        int sheetCount = auxSheet.getColumnCount(79);
        for (int i = 0; i < sheetCount; ++i) {
            Object sObject = auxSheet.getCellObject(79, i);
            if (!(sObject instanceof WPPasteLink)) continue;
            WPPasteLink copy = (WPPasteLink)sObject;
            Vector<Long> positions = copy.getLinkPositions();
            if (positions == null || positions.size() <= 0) continue;
            int size = positions.size();
            if (size == 1) {
                return false;
            }
            int j = 0;
            while (j < size) {
                if ((positions.get(j) != start || positions.get(j + 1) <= end) && (positions.get(j) >= start || positions.get(j + 1) != end)) {
                    ++j;
                    ++j;
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    public boolean hasLinkStartAt(long pos) {
        DoorsSheet auxSheet = this.document.getAuxSheet();
        int cols = auxSheet.getColumnCount(80);
        for (int i = 0; i < cols; ++i) {
            TextPasteLink lc;
            Object value = auxSheet.getCellObject(80, i);
            if (!(value instanceof TextPasteLink) || pos != (lc = (TextPasteLink)value).getStartPosition()) continue;
            return true;
        }
        return false;
    }

    /** A pasted link ends at pos. */
    public boolean hasLinkEndAt(long pos) {
        DoorsSheet auxSheet = this.document.getAuxSheet();
        int cols = auxSheet.getColumnCount(80);
        for (int i = 0; i < cols; ++i) {
            Object value = auxSheet.getCellObject(80, i);
            if (value instanceof TextPasteLink && pos == ((TextPasteLink) value).getEndPosition()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the pasted span leaf by leaf; each leaf whose target column was recorded by copy has
     * its link rebound, recreated or stripped, and a leaf whose target was not recorded loses its
     * link marking. Nothing happens while undoing or when the ready flag is set.
     */
    @Override
    public void paste(Document2 document, long start, long length, DocumentMetadata meta) {
        if (PasteLinkFlags.getUndoing() || PasteLinkFlags.getReady()) {
            return;
        }
        Vector<RangeLinkable> linkObjs = meta.getLinkObjs();
        // When pasting into the document the copy came from, its text links go back into row 80 at
        // their stored columns, with undo when enabled, and are moved to the paste start, last
        // first.
        if (PasteLinkFlags.getInitialized() && linkObjs != null && System.identityHashCode(document) == meta.getSrcDochashCode()) {
            for (int i = linkObjs.size() - 1; i >= 0; --i) {
                TextPasteLink lc = (TextPasteLink)linkObjs.get(i);
                document.getAuxSheet().modifyCellObject(80, lc.getColNumber(), lc);
                if (document.getUndoFlag()) {
                    document.fireUndoableEditUpdate(new LinkUndoEdit(document.getAuxSheet(), false, 80, lc.getColNumber(), null, lc));
                }
                ((TextPasteLink)linkObjs.get(i)).moveRange(document, start);
            }
        }
        PasteLinkUtils.getActiveLinkObject();
        // The clipboard sheet is looked up by the sheet id stored in meta; without it nothing more
        // is pasted.
        DoorsSheet copySheet = meta.getClipBinder().getSheetByIndex(meta.getSheetID());
        if (copySheet == null) {
            return;
        }
        // Stops when the undo listener has flag 1 set.
        if (document.getUndoListener() != null && document.getUndoListener().getFlag(1)) {
            return;
        }
        ShapeObject shapeObject = null;
        int docType = document.getContentType();
        // Word-type and type 13 documents look up a shape only where start's area type equals this
        // constant; other documents use the last text box.
        if (TextControl.isWordType(docType) || docType == 13) {
            if (ElementFactory.getAreaType(start) == 0x5000000000000000L) {
                shapeObject = PgTextUtils.findSolidObjectAt(document.getAuxSheet(), start);
            }
        } else {
            shapeObject = PasteLinkHelper.getLastTextBox();
        }
        STAttrStyleManager am = (WPStyleManager)document.getAttributeStyleManager();
        ArrayList<Integer> addressCols = meta.getLinkAddressCols();
        ArrayList<Integer> address_offsets = meta.getPastelinkPositionsoffs();
        long start_tmp = start;
        while (start_tmp < start + length) {
            AttributeSet2 attrs = document.getLeaf(start_tmp).getAttributes();
            long leaf_end = document.getLeafEndOffset(start_tmp);
            // A target of 0 or below means the leaf is not linked and is left alone.
            if (am.getTarget(attrs) >= 1) {
                int addressIndex = am.getTarget(attrs);
                if (addressCols != null && addressCols.size() != 0 && addressCols.contains(addressIndex)) {
                    // The link span runs from start_tmp for the length copy stored for that
                    // column. Example: columns [3, 5] with lengths [4, 7] and a leaf with target 5
                    // at offset 20 give leaf_end_tmp 27; indexOf finds the first entry for the
                    // column.
                    long leaf_end_tmp = address_offsets.get(addressCols.indexOf(addressIndex)).intValue() + start_tmp;
                    String sourceBinderName = meta.getSourceBinderName();
                    DoorsWorkbook sourceBinder = DoorsRegistry.findBook(sourceBinderName);
                    linkRange: {
                        DoorsWorkbook openBinder;
                        // A source book that findBook misses but getBook opens has the copied
                        // range value disconnected and is then released.
                        if (sourceBinder == null && (openBinder = DoorsRegistry.getBook(sourceBinderName)) != null) {
                            Object cellObject = copySheet.getCellObject(86, addressIndex);
                            if (cellObject instanceof LinkRangeModel) {
                                LinkRangeUtil.disConnectLR(TextControl.getActiveView(), document, start_tmp, (LinkRangeModel)cellObject);
                            }
                            DoorsRegistry.releaseBinder(openBinder.getAuthor());
                        } else if (sourceBinder != null) {
                            WPPasteLink copy = null;
                            // The cell is taken from the source book's sheet first, then from the
                            // clipboard sheet; with neither, the span is stripped.
                            DoorsSheet sourceSheet = sourceBinder.getSheetByIndex(meta.getSheetID());
                            if (sourceSheet != null) {
                                Object sObject = sourceSheet.getCellObject(79, addressIndex);
                                if (sObject instanceof WPPasteLink) {
                                    copy = (WPPasteLink)sObject;
                                }
                            }
                            if (copy == null) {
                                if (copySheet.getCellObject(79, addressIndex) == null) {
                                    this.resetAttributes(start_tmp, leaf_end_tmp);
                                    break linkRange;
                                }
                                copy = (WPPasteLink)copySheet.getCellObject(79, addressIndex);
                            }
                            // A type 9 cell whose span end falls inside an existing text link is
                            // stripped.
                            if (copy.getLinkType() == 9 && this.prevLinkStart(leaf_end_tmp) != -1L) {
                                this.resetAttributes(start_tmp, leaf_end_tmp);
                            } else if (Objects.equals(copy.getTargetBinderName(), document.getSysSheet().getParent().getAuthor()) && copy.getDocument() == document && copy.getSheetID() == document.getSysSheet().getID() && copy.getObjectID() == PasteLinkUtils.getActiveObjectId() && (copy.getLinkType() != 9 || !copy.hasLink()) && shapeObject == null) {
                                // pasted back into the document the link was copied from
                                sourceBinder = DoorsRegistry.findBook(copy.getSourceBinderName());
                                if (sourceBinder != null) {
                                    RangeLinkable sLink = sourceBinder.getLinkManager().getSourceLinkOf(copy, false);
                                    // A source link with a negative position, or a missing one for
                                    // type 9, strips the span instead of restoring the link.
                                    if (this.isInvalidLink(sLink) || copy.getLinkType() == 9 && sLink == null) {
                                        this.resetAttributes(start_tmp, leaf_end_tmp);
                                        break linkRange;
                                    }
                                }
                                Object oldValue;
                                // Type 9 moves the cell to the new span and copies in its range
                                // value and size object; other types add a new range to the cell
                                // with an undo edit.
                                if (copy.getLinkType() == 9) {
                                    copy.setRange(document, start_tmp, leaf_end_tmp);
                                    Object cellObject = copySheet.getCellObject(86, addressIndex);
                                    LRInfoAddOrDelEdit infoEdit;
                                    if (cellObject instanceof LinkRangeModel) {
                                        document.getAuxSheet().modifyCellObject(86, addressIndex, cellObject);
                                        LinkRangeModel rangeValue = (LinkRangeModel)cellObject;
                                        ObjectSize obj = (ObjectSize)ElementUtil.getObject(copySheet, 90, rangeValue.getExtAttrValue(32713));
                                        if (obj != null) {
                                            // The size object is cloned into a new row 90 cell,
                                            // placed 10 right and 10 down of the original, and the
                                            // range value is pointed at the new index.
                                            ObjectSize cStyleObj = (ObjectSize)obj.clone();
                                            if (cStyleObj != null) {
                                                int index = document.getAuxSheet().setCellObject(90, cStyleObj);
                                                infoEdit = new LRInfoAddOrDelEdit(cStyleObj, index, document.getAuxSheet(), 1);
                                                cStyleObj.setLocation(obj.getX() + 10.0f, obj.getY() + 10.0f);
                                                rangeValue.setExtAttrValue(32713, index);
                                            } else {
                                                infoEdit = null;
                                            }
                                        } else {
                                            // Without a size object, a paragraph of special type 1
                                            // at the paste start has its NeedRaoPai flag cleared
                                            // when set.
                                            Element2 element = document.getParagraph(start_tmp);
                                            if (element != null && am.getParaSpecialType(element.getAttributes()) == 1) {
                                                ESimpleAttributeSet updateParaAttrs = new ESimpleAttributeSet();
                                                am.setNeedRaoPai(updateParaAttrs, false);
                                                if (am.isNeedRaoPai(element.getAttributes())) {
                                                    element.setAttrsID(am.addAttrToElement(element, null, updateParaAttrs), document);
                                                    am.resetAttrMemory();
                                                }
                                            }
                                            infoEdit = null;
                                        }
                                    } else {
                                        infoEdit = null;
                                    }
                                    document.fireUndoableEditUpdate(new LinkUndoEdit(document.getAuxSheet(), false, 79, addressIndex, null, copy));
                                    document.fireUndoableEditUpdate(new LinkUndoEdit(document.getAuxSheet(), false, 86, addressIndex, null, cellObject));
                                    if (infoEdit != null) {
                                        document.fireUndoableEditUpdate(infoEdit);
                                    }
                                    oldValue = null;
                                } else {
                                    // For other types the current row 79 cell at that column is
                                    // kept as the old value in the undo edit below.
                                    oldValue = document.getAuxSheet().getCellObject(79, addressIndex);
                                    document.fireUndoableEditUpdate(copy.addRangeLink(start_tmp, leaf_end_tmp));
                                }
                                document.fireUndoableEditUpdate(new LinkUndoEdit(document.getAuxSheet(), false, 79, addressIndex, oldValue, copy));
                                document.getAuxSheet().modifyCellObject(79, addressIndex, copy);
                            } else {
                                // Pasting elsewhere: the cell's own source book decides the path.
                                sourceBinderName = copy.getSourceBinderName();
                                sourceBinder = DoorsRegistry.findBook(sourceBinderName);
                                if (sourceBinder != null) {
                                    RangeLinkable sLink = sourceBinder.getLinkManager().getSourceLinkOf(copy, false);
                                    if (!this.isInvalidLink(sLink) && (copy.getLinkType() != 9 || sLink != null)) {
                                        // Documents other than word type or type 13 anchor to the
                                        // active link object; others use the shape found above.
                                        ShapeObject so = !TextControl.isWordType(docType) && docType != 13 ? PasteLinkUtils.getActiveLinkObject() : shapeObject;
                                        WPPasteLink dLink = this.getOrCreateLinkCell(sLink, start_tmp, start_tmp, copy.getLinkType(), so);
                                        dLink.setStartPosition(start_tmp);
                                        dLink.setEndPosition(leaf_end_tmp);
                                        dLink.setDocument(document);
                                        // A cell whose col is 0 is bound to the source; any other
                                        // col skips binding and adds the new range to the cell.
                                        if (dLink.getCol() == 0) {
                                            // With no source link, placement is copied from the
                                            // copied cell through updateLinkCell.
                                            if (sLink == null) {
                                                this.updateLinkCell(copy, dLink, sourceBinder);
                                            } else if (!sourceBinder.getLinkManager().canLink(sLink, dLink)) {
                                                Object cellObject = copySheet.getCellObject(86, addressIndex);
                                                if (cellObject instanceof LinkRangeModel) {
                                                    LinkRangeModel clone = (LinkRangeModel)((DoorsAttribute)cellObject).clone();
                                                    this.bindLink(sLink, dLink, false, clone);
                                                    ObjectSize obj = (ObjectSize)ElementUtil.getObject(copySheet, 90, ((LinkRangeModel)cellObject).getExtAttrValue(32713));
                                                    if (obj != null) {
                                                        ObjectSize cStyleObj = (ObjectSize)obj.clone();
                                                        if (cStyleObj != null) {
                                                            int index = document.getAuxSheet().setCellObject(90, cStyleObj);
                                                            document.fireUndoableEditUpdate(new LRInfoAddOrDelEdit(cStyleObj, index, document.getAuxSheet(), 1));
                                                            cStyleObj.setLocation(obj.getX() + 10.0f, obj.getY() + 10.0f);
                                                            clone.setExtAttrValue(32713, index);
                                                        }
                                                    } else {
                                                        Element2 element = document.getParagraph(start_tmp);
                                                        if (element != null && am.getParaSpecialType(element.getAttributes()) == 1) {
                                                            ESimpleAttributeSet updateParaAttrs = new ESimpleAttributeSet();
                                                            am.setNeedRaoPai(updateParaAttrs, false);
                                                            if (am.isNeedRaoPai(element.getAttributes())) {
                                                                element.setAttrsID(am.addAttrToElement(element, null, updateParaAttrs), document);
                                                                am.resetAttrMemory();
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    this.bindLink(sLink, dLink, false, null);
                                                }
                                            }
                                        } else {
                                            ESimpleAttributeSet linkAttrs = new ESimpleAttributeSet();
                                            am.setTarget(linkAttrs, dLink.getColNumber());
                                            PasteLinkRefresher.setVerbose(true);
                                            // The target attribute is set only for a non-empty
                                            // span that ends within its area; PasteLinkRefresher
                                            // verbose is on just around this call.
                                            if (start_tmp >= 0L && leaf_end_tmp > start_tmp && leaf_end_tmp <= WPControlUtil.getAreaEnd(document, leaf_end_tmp)) {
                                                ((WPDocument)document).hsetLeafAttributes(start_tmp, leaf_end_tmp - start_tmp, linkAttrs);
                                            }
                                            PasteLinkRefresher.setVerbose(false);
                                            document.fireUndoableEditUpdate(dLink.addRangeLink(start_tmp, leaf_end_tmp));
                                            document.getAuxSheet().modifyCellObject(79, dLink.getColNumber(), dLink);
                                            if (dLink.getLinkType() == 9) {
                                                Object cellObject = copySheet.getCellObject(86, addressIndex);
                                                if (cellObject instanceof LinkRangeModel) {
                                                    document.getAuxSheet().modifyCellObject(86, addressIndex, ((DoorsAttribute)cellObject).clone());
                                                }
                                            }
                                        }
                                    } else {
                                        this.resetAttributes(start_tmp, leaf_end_tmp);
                                    }
                                } else {
                                    // Source book not open: type 9 links are stripped, and other
                                    // types become new cells with the copied row and column
                                    // Integer.MIN_VALUE, saved with undo.
                                    ShapeObject so = !TextControl.isWordType(docType) && docType != 13 ? PasteLinkUtils.getActiveLinkObject() : shapeObject;
                                    if (copy.getLinkType() == 9) {
                                        this.resetAttributes(start_tmp, leaf_end_tmp);
                                    } else {
                                        WPPasteLink dsLink = new WPPasteLink(document, start_tmp, leaf_end_tmp, copy.getLinkType(), so);
                                        dsLink.setRow(copy.getRow());
                                        dsLink.setCol(Integer.MIN_VALUE);
                                        document.fireUndoableEditUpdate(this.saveLinkCell(dsLink, false, sourceBinderName));
                                    }
                                }
                            }
                        } else {
                            this.resetAttributes(start_tmp, leaf_end_tmp);
                        }
                    }
                    // Resumes after the link span rather than the leaf end, so a link covering
                    // several leaves is handled once.
                    start_tmp = leaf_end_tmp;
                    continue;
                }
                // A leaf whose target copy did not record just loses its link marking.
                this.resetAttributes(start_tmp, leaf_end);
            }
            start_tmp = leaf_end;
        }
        // After the walk, link pasting is flagged according to whether open-book links exist.
        PasteLinkUtils.setLinkPasting(PasteLinkUtils.hasOpenBinderLinks());
    }

    /**
     * Puts link in the first empty column of row 79, starting at 1, and returns the undo edit for
     * that insert. Columns 1 through the current count are scanned, and the i == 1 test makes
     * column 1 be checked even when the row is empty.
     */
    public UndoEdit2 addLinkCell(DocumentLinkable link) {
        DoorsSheet auxSheet = this.document.getAuxSheet();
        int sCount = auxSheet.getColumnCount(79);
        int avail = 0;
        int i = 1;
        while (i == 1 || i < sCount + 1) {
            if (auxSheet.getCellObject(79, i) == null) {
                avail = i;
                break;
            }
            ++i;
        }
        link.setColNumber(avail);
        auxSheet.modifyCellObject(79, avail, link);
        return new LinkUndoEdit(this.document.getAuxSheet(), false, 79, avail, null, link);
    }

    /**
     * The link state is refreshed first in every case; link data for the removed span is dropped
     * only when no refresh or undo is running.
     */
    @Override
    public void remove(long start, long length) {
        PasteLinkHelper.updatePasteLinkState(this.document, start, length);
        if (!PasteLinkRefresher.isRunning() && !PasteLinkFlags.getUndoing()) {
            DoorsSheet auxSheet = this.document.getAuxSheet();
            Vector<DocumentLinkable> copies = this.getLinkCellsInRange(auxSheet, start, length);
            if (copies != null && copies.size() > 0) {
                // Link cells with a range inside the span get targetDelete, last first; a cell
                // with several such ranges appears, and is called, once per range.
                int i = copies.size() - 1;
                while (i >= 0) {
                    UndoEdit2 undoEdit = copies.get(i).targetDelete(new long[]{start, start + length});
                    if (this.document.getUndoFlag()) {
                        this.document.fireUndoableEditUpdate(undoEdit);
                    }
                    --i;
                }
            }
            int colCount = auxSheet.getColumnCount(80);
            boolean needUpdate = false;
            // Text links lying wholly before or after the removal are untouched, fully covered
            // ones are removed as below, and partly covered ones go to the update manager as
            // {column, start, end}.
            for (int i = 0; i < colCount; ++i) {
                Object value = auxSheet.getCellObject(80, i);
                if (value instanceof TextPasteLink) {
                    TextPasteLink tcopy = (TextPasteLink)value;
                    tcopy.setColNumber(i);
                    long tstart = tcopy.getStartPosition();
                    long tend = tcopy.getEndPosition();
                    if (start + length <= tstart || start >= tend) continue;
                    if (tstart >= start && tend <= start + length) {
                        // Before initialization a fully covered link removes itself through
                        // sourceDelete; afterwards its row 80 cell is cleared with an undo edit.
                        if (!PasteLinkFlags.getInitialized()) {
                            UndoEdit2 edit = tcopy.sourceDelete();
                            if (!this.document.getUndoFlag()) continue;
                            this.document.fireUndoableEditUpdate(edit);
                            continue;
                        }
                        auxSheet.modifyCellObject(80, tcopy.getColNumber(), null);
                        if (this.document.getUndoFlag()) {
                            this.document.fireUndoableEditUpdate(new LinkUndoEdit(auxSheet, false, 80, tcopy.getColNumber(), tcopy, null));
                        }
                        // The selection is set only when the link's span has list entries.
                        if (BNUtility.getSelectListArray(this.document, tstart, tend, null).size() <= 0) continue;
                        this.document.getUpdatemanager().setSelection(new long[]{i, tstart, tend});
                        continue;
                    }
                    this.document.getUpdatemanager().setSelection(new long[]{i, tstart, tend});
                    continue;
                }
                // Any row 80 cell that is not a text link, including an empty one, sets needUpdate
                // when start's area type equals the constant.
                if (ElementFactory.getAreaType(start) != 0x5000000000000000L) continue;
                needUpdate = true;
            }
            if (needUpdate) {
                this.document.getUpdatemanager().isSelectable(start, start + length, 2);
            }
        }
    }

    /**
     * Stores link in row 79 and returns one edit grouping its range edit, unless suppressUndo is
     * set, with the insert undo. The link keeps its column when that is positive and free;
     * otherwise it takes the row's column count as column, or 1 when the count is 0, so column 0
     * is never picked here. Example: a count of 4 places it in column 4.
     */
    public UndoEdit2 saveLinkCell(WPPasteLink link, boolean setRange, String sourceBinderName) {
        DoorsSheet aux = this.document.getAuxSheet();
        int linkCol;
        if (link.getColNumber() > 0 && aux.getCellObject(79, link.getColNumber()) == null) {
            linkCol = link.getColNumber();
        } else {
            linkCol = aux.getColumnCount(79);
            if (linkCol == 0) {
                linkCol = 1;
            }
            link.setColNumber(linkCol);
        }
        ECompoundEdit edit = new ECompoundEdit();
        if (!this.suppressUndo) {
            // setRange is negated for createRangeEdit, so bindLink's noHandle true asks for false.
            edit.addEdit(link.createRangeEdit(!setRange));
        }
        aux.modifyCellObject(79, linkCol, link);
        edit.addEdit(new LinkUndoEdit(aux, false, 79, linkCol, null, link));
        edit.end();
        return edit;
    }

    /**
     * Does nothing when link's source book is not open. Otherwise saves the cell, inserts the pair
     * into that book's link manager and, for type 9 cells, stores the range value, firing all
     * three as one compound edit; the cell is then written to row 79 again.
     */
    public void bindLink(RangeLinkable link, WPPasteLink linkCell, boolean noHandle, LinkRangeModel linkRangeValue) {
        DoorsWorkbook targetBook = DoorsRegistry.findBook(link.getSourceBinderName());
        if (targetBook != null) {
            ECompoundEdit edit = new ECompoundEdit();
            edit.addEdit(this.saveLinkCell(linkCell, noHandle, null));
            edit.addEdit(targetBook.getLinkManager().insertLinkPair(link, linkCell));
            edit.addEdit(this.createRangeValueEdit(link, linkCell, linkRangeValue));
            edit.end();
            this.document.fireUndoableEditUpdate(edit);
            this.document.getAuxSheet().modifyCellObject(79, linkCell.getColNumber(), linkCell);
        }
    }

    /**
     * Collects into one edit the removal of every link cell range and every text link lying wholly
     * within [start, end]. Text links also lose their source cell in the book's link manager.
     */
    public UndoEdit2 deleteLinksInRange(long start, long end) {
        ECompoundEdit edit = new ECompoundEdit();
        DoorsSheet auxSheet = this.document.getAuxSheet();
        int sCount = auxSheet.getColumnCount(79);
        for (int i = 0; i < sCount; ++i) {
            Object value = auxSheet.getCellObject(79, i);
            if (!(value instanceof WPPasteLink)) continue;
            WPPasteLink targetLink = (WPPasteLink)value;
            Vector<Integer> index = targetLink.getPosition();
            if (index == null || index.size() <= 0) continue;
            int j = 0;
            while (j < index.size()) {
                // Link cell positions are stored as pairs of position ids that getPosition turns
                // into offsets; a pair is removed when both offsets fall within the span.
                if (start > this.document.getPosition(index.get(j).intValue()) || end < this.document.getPosition(index.get(j + 1).intValue())) {
                    ++j;
                    ++j;
                    continue;
                }
                // index j is checked again after the pair is removed
                edit.addEdit(targetLink.removePositionsEdit(index.get(j).intValue(), index.get(j + 1).intValue()));
            }
        }
        int linkCount = auxSheet.getColumnCount(80);
        for (int i = 0; i < linkCount; ++i) {
            Object value = auxSheet.getCellObject(80, i);
            if (value instanceof TextPasteLink) {
                TextPasteLink targetLink = (TextPasteLink)value;
                long tstart = targetLink.getStartPosition();
                long tend = targetLink.getEndPosition();
                // Text links reaching outside the span are kept.
                if (tstart < start || tend > end) continue;
                auxSheet.modifyCellObject(80, targetLink.getColNumber(), null);
                edit.addEdit(new LinkUndoEdit(auxSheet, false, 80, targetLink.getColNumber(), targetLink, null));
                edit.addEdit(auxSheet.getParent().getLinkManager().removeSourceCellOf(targetLink));
            }
        }
        edit.end();
        return edit;
    }

    /**
     * Links anchored to any of the given object ids are detached by setting the shape id of text
     * links, or the object id of link cells, to -1; nothing is removed.
     */
    public void invalidateLinks(Vector<Integer> objectIDs) {
        DoorsSheet auxSheet = this.document.getAuxSheet();
        int colCount = auxSheet.getColumnCount(80);
        for (int i = 0; i < colCount; ++i) {
            Object sObject = auxSheet.getCellObject(80, i);
            if (!(sObject instanceof TextPasteLink)) continue;
            TextPasteLink links = (TextPasteLink)sObject;
            if (!objectIDs.contains(links.getShapeID())) continue;
            links.setShapeID(-1);
        }
        colCount = auxSheet.getColumnCount(79);
        for (int i = 0; i < colCount; ++i) {
            Object sObject = auxSheet.getCellObject(79, i);
            if (!(sObject instanceof WPPasteLink)) continue;
            WPPasteLink links = (WPPasteLink)sObject;
            if (!objectIDs.contains(links.getObjectID())) continue;
            links.setObjectID(-1);
        }
    }

    /**
     * Type 0 takes text links wholly inside [start, end]; type 1 takes, for a caret, links whose
     * start is at or before it and end after it, and for a selection, links holding its end whose
     * end is not below start; type 2 takes overlapping links. Example: a link from 5 to 10 with
     * start 8, end 12 is picked by type 2 only. Gives null instead of an empty vector.
     */
    public Vector<RangeLinkable> getLinksInRange(long start, long end, int type) {
        DoorsSheet auxSheet = this.document.getAuxSheet();
        Vector<RangeLinkable> res = new Vector<RangeLinkable>(0);
        int sCount = auxSheet.getColumnCount(80);
        for (int i = 0; i < sCount; ++i) {
            Object sObject = auxSheet.getCellObject(80, i);
            if (!(sObject instanceof TextPasteLink)) continue;
            TextPasteLink links = (TextPasteLink)sObject;
            long lStart = links.getStartPosition();
            long lEnd = links.getEndPosition();
            if (!(type == 0 && start <= lStart && end >= links.getEndPosition() || type == 1 && (start == end && start >= lStart && start < lEnd || start != end && start <= lEnd && end < lEnd && end >= lStart) || type == 2 && start < lEnd && end >= lStart)) continue;
            res.add(links);
        }
        return res.size() > 0 ? res : null;
    }

    /**
     * Adds a link cell once for each of its ranges lying wholly within [start, start + length], so
     * a cell can appear several times; gives null when none match.
     */
    public Vector<DocumentLinkable> getLinkCellsInRange(DoorsSheet auxSheet, long start, long length) {
        Vector<DocumentLinkable> res = new Vector<DocumentLinkable>(0);
        int sCount = auxSheet.getColumnCount(79);
        for (int i = 0; i < sCount; ++i) {
            Object sObject = auxSheet.getCellObject(79, i);
            if (!(sObject instanceof WPPasteLink)) continue;
            WPPasteLink links = (WPPasteLink)sObject;
            Vector<Long> positions = links.getLinkPositions();
            if (positions == null || positions.size() <= 0) continue;
            int size = positions.size();
            int j = 0;
            while (j < size) {
                if (start <= positions.get(j) && start + length >= positions.get(j + 1)) {
                    res.add(links);
                }
                ++j;
                ++j;
            }
        }
        return res.size() > 0 ? res : null;
    }
}
