/*
 * Builds, stores, restores and pastes the clip-item info that travels with copied word-processing
 * content. A tree of WPClipItemInfo nodes is written into one sheet row by storeClipInfo, which
 * turns each reference into a column index. The tree is linked by parent, child and next-sibling
 * references and also holds flat arrays of text-object and comment nodes. restoreClipInfo later
 * turns those indexes back into references. On paste, pasteClipInfo runs the content paste and
 * then pasteClipItem, which handles table direction, revision marks, hidden comment characters,
 * fields and table merges around the pasted range. The style methods copy paragraph styles between
 * the clip binder's and the destination's shared attribute libraries, and the based-style list
 * they record on the root info is read by pasteClipItem for application type 2 sources.
 */
package emo.wp.model;

import com.android.java.awt.Color;

import app.content.ContentHolder;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableElement;
import doc.model.api.Document2;
import doc.model.api.DocumentMetadata;
import doc.model.api.Element2;
import layout.view.LayoutView;
import app.layout.BorderUtil;
import app.layout.ContentElement;
import app.ui.labels2.StyleLabels;
import app.solid.SolidLinkUtils;
import app.doc.util.ShortTableSearch;

import emo.commonkit.Units;
import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontUtil;
import emo.commonobj.pg.ColorScheme;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.pg.ptext.PModelUtil2;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.interfacekit.table.TableUtils;
import emo.resource.object.format.FontConstantsObj;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.spreadsheet.Sheet;
import emo.system.link.ClipItem;
import emo.table.control.TableControl;
import emo.table.model.copy.TableCopyUtils;
import emo.interfaces.ss.Worksheet;
import emo.wp.control.CommentEditor;
import emo.wp.control.TextObject;
import emo.wp.control.WPClipManager;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.clip.ClipItemCallback;
import emo.wp.model.clip.ClipItemHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no fields; every method is static and works only on the documents, sheets, workbooks and
 * info nodes passed to it.
 */
public class WPClipHelper {
    /**
     * Entry point for saving a tree. The holder is cast to WPClipItemInfo, so any other
     * ContentHolder fails with a ClassCastException. It starts with no previous sibling and
     * returns the root's column. The whole tree, with its siblings, children and text-object and
     * comment arrays, lands in the same row.
     */
    public static int storeClipInfo(ContentHolder info, DoorsSheet ds, int row) {
        return allocateColumns((WPClipItemInfo) info, null, ds, row);
    }

    /**
     * Lays the tree out depth-first in one row, placing each unit at the row's current column
     * count, so columns are handed out in visit order. A node's own column comes first, then its
     * whole child subtree, then its whole next-sibling chain, then its text-object and comment
     * nodes. For a root with one child and no siblings in an empty row, the root takes column 0
     * and the child column 1. root.childCol then becomes 1 and child.parCol becomes 0. The return
     * value is always the column of curNode itself.
     */
    private static int allocateColumns(WPClipItemInfo curNode, WPClipItemInfo prevNode,
            DoorsSheet ds, int row) {
        int col = ElementUtil.getColumnCount(ds, row);
        ds.setDoorsUnit(row, col, curNode);
        curNode.setOwnCol(col);
        // A node reached through a next link tells the sibling before it where it landed, which is
        // how restoreClipInfo later rebuilds the next chain.
        if (prevNode != null) {
            prevNode.setNextCol(col);
        }
        WPClipItemInfo child = curNode.getChildInfo();
        if (child != null) {
            // The child learns its parent's column directly, and the recursive call returns the
            // column the child received, which becomes childCol.
            child.setParCol(col);
            curNode.setChildCol(allocateColumns(child, null, ds, row));
        }
        WPClipItemInfo next = curNode.getNextInfo();
        if (next != null) {
            // The sibling's parent column is found by scanning the row for the parent object by
            // identity. A root-level sibling with no parent, or a parent not placed in this row,
            // gets -1, which restoreClipInfo treats as no parent link.
            next.setParCol(findChildColumn(ds, row, next.getParent()));
            allocateColumns(next, curNode, ds, row);
        }
        // Text-object nodes are placed one after another without recursion, so their own child,
        // next and parent links are not laid out here; only their columns are kept on curNode, in
        // array order.
        WPClipItemInfo[] tobs = curNode.getTextObjectNodes();
        if (tobs != null) {
            int[] cols = new int[tobs.length];
            for (int j = 0; j < tobs.length; j++) {
                cols[j] = ElementUtil.getColumnCount(ds, row);
                ds.setDoorsUnit(row, cols[j], tobs[j]);
            }
            curNode.setTextObjectNodesCol(cols);
        }
        // Comment nodes get the same flat treatment as text-object nodes and are placed after
        // them; their columns go into the comment column array.
        WPClipItemInfo[] docInfos_bookmark = curNode.getCommentTextObjectNodes();
        if (docInfos_bookmark != null) {
            int[] cols = new int[docInfos_bookmark.length];
            for (int j = 0; j < docInfos_bookmark.length; j++) {
                cols[j] = ElementUtil.getColumnCount(ds, row);
                ds.setDoorsUnit(row, cols[j], docInfos_bookmark[j]);
            }
            curNode.setCommentNodesCol(cols);
        }
        return col;
    }

    /**
     * A col of -1 keeps the given row; any other col value replaces the row index. The value goes
     * to the column that getMaxColumn returns for that row, and that column is returned to the
     * caller.
     */
    protected static int writeCellObject(DoorsSheet ds, int row, int col, Object value) {
        if (col != -1) {
            row = col;
        }
        int maxC = ds.getMaxColumn(row, row);
        storeCellObject(ds, row, maxC, value);
        return maxC;
    }

    /**
     * Sheets of type 1 take the value through modifyCellObject and sheets of type 0 through
     * setCellForWP; a sheet of any other type receives nothing and no error is raised.
     */
    private static void storeCellObject(DoorsSheet ds, int row, int col, Object value) {
        if (ds.getType() == 1) {
            ds.modifyCellObject(row, col, value);
        } else if (ds.getType() == 0) {
            ds.setCellForWP(row, col, value);
        }
    }

    /**
     * Only top-level tables (those with no parent) that lie wholly inside [ss, se] are changed.
     * boundTables is sized for every table in the document, but only its first validCount slots
     * are filled and read. setTableDirection is called at each kept table's start offset, with the
     * first flag true only on the first call. When no table fits, nothing is called.
     */
    public static void applyTableDecoration(SimpleTextView view, long ss, long se, char mode,
            int direction, ParagraphModel paraModel, boolean calcRowHeight) {
        ArrayList<Table> tables = TableUtils.getTables(view.getDocument());
        int count = tables.size();
        Table[] boundTables = new Table[count];
        int validCount = 0;
        for (int i = 0; i < count; i++) {
            TableElement te = tables.get(i);
            if (te.getParent() == null && te.getStartOffset() >= ss && te.getEndOffset() <= se) {
                boundTables[validCount++] = tables.get(i);
            }
        }
        boolean first = true;
        for (int i = 0; i < validCount; i++) {
            TableControl.setTableDirection(view, boundTables[i].getStartOffset(), mode, true, first,
                    direction, paraModel, calcRowHeight);
            first = false;
        }
    }

    /**
     * Reverses allocateColumns for the same row: each stored column index is read back as a
     * WPClipItemInfo and then reset to -1, so -1 means the link is resolved or was never set. The
     * binder becomes the workbook that owns the sheet. The child subtree is restored before the
     * sibling chain, in the same order used when storing. Any cell that does not hold a
     * WPClipItemInfo makes the cast fail.
     */
    public static void restoreClipInfo(WPClipItemInfo node, DoorsSheet ds, int row) {
        node.setClipBinder(ds.getParent());
        int col = node.getParCol();
        if (col >= 0) {
            // The parent link is set from its cell whatever state that node is in; the parent is
            // not restored again from here.
            node.setParent((WPClipItemInfo) ds.getDoorsUnit(row, col));
            node.setParCol(-1);
        }
        col = node.getChildCol();
        if (col >= 0) {
            WPClipItemInfo child = (WPClipItemInfo) ds.getDoorsUnit(row, col);
            node.setChildInfo(child);
            node.setChildCol(-1);
            restoreClipInfo(child, ds, row);
        }
        col = node.getNextCol();
        if (col >= 0) {
            WPClipItemInfo next = (WPClipItemInfo) ds.getDoorsUnit(row, col);
            node.setNextInfo(next);
            node.setNextCol(-1);
            restoreClipInfo(next, ds, row);
        }
        // Text-object and comment nodes only get their binder set and are handed to the node as
        // arrays; their own links are not resolved, matching the flat layout used when storing.
        int[] cols = node.getTextObjectNodesCol();
        if (cols != null) {
            WPClipItemInfo[] docInfos = new WPClipItemInfo[cols.length];
            for (int i = 0; i < cols.length; i++) {
                docInfos[i] = (WPClipItemInfo) ds.getDoorsUnit(row, cols[i]);
                docInfos[i].setClipBinder(ds.getParent());
            }
            node.addTextObjectNodes(docInfos);
        }
        cols = node.getCommentNodesCol();
        if (cols != null) {
            WPClipItemInfo[] docInfos_bookmark = new WPClipItemInfo[cols.length];
            for (int i = 0; i < cols.length; i++) {
                docInfos_bookmark[i] = (WPClipItemInfo) ds.getDoorsUnit(row, cols[i]);
                docInfos_bookmark[i].setClipBinder(ds.getParent());
            }
            node.addCommentTextObjectNodes(docInfos_bookmark);
        }
        // Runs last, after every link and array of this node is back in place.
        node.structureWPClipItemInfo_last();
    }

    /**
     * Fixes up a range of destDoc that already holds pasted content. The steps run in a fixed
     * order: begin callback, table direction, based-style swap, revision handling that may trim
     * length, hidden comment removal, presentation body handling, field update, table merge and
     * distributed-align clearing. An early return at the print-construct check or during revision
     * trimming skips every later step. Passing -1 as args[0] turns off the text-box table
     * arrangement and the table merge. destDoc must be a WPDocument.
     */
    public static void pasteClipItem(Document2 destDoc, long pos, long length,
            WPClipItemInfo info, int... args) {
        WPDocument doc = (WPDocument) destDoc;
        ClipItemCallback cc = doc.getAreaCopierDecorator();
        if (cc != null) {
            cc.onBegin(destDoc, pos, length, info);
        }
        // A print-construct document pasting from application type 0 stops here, after the begin
        // callback has already run.
        if (doc.isPrintConstructDoc() && info.getApptype() == 0) {
            return;
        }
        long end = pos + length;
        // For positions whose area type equals this constant, direction comes from the text range
        // at pos. When the shape editor at pos is a TextObject, its range and view are used
        // instead. Without such a TextObject no view is found and nothing is arranged.
        if (ElementFactory.getAreaType(pos) == 5764607523034234880L) {
            Element2 element = destDoc.getTextRange(pos);
            int direction = 0;
            if (element != null) {
                direction = destDoc.getAttributeStyleManager().getTextDirection(element);
            }
            ShapeObject sl = PgTextUtils.findSolidObjectAt(destDoc.getAuxSheet(), pos);
            SimpleTextView view = null;
            if (sl != null) {
                ShapeEditor se = sl.getDataByPointer();
                if (se instanceof TextObject) {
                    TextObject to = (TextObject) se;
                    element = to.getRange();
                    if (element != null) {
                        direction = destDoc.getAttributeStyleManager().getTextDirection(element);
                    }
                    view = to.getEWord();
                }
            }
            // Tables are arranged only when a view and a range were found, the direction is
            // neither 0 nor 4, the range holds a table, and args[0] is not -1. A null or empty
            // args array counts as not -1.
            if ((args == null || args.length < 1 || args[0] != -1)
                    && view != null && element != null && direction != 0
                    && direction != 4 && TableUtils.containsTableInRange(destDoc, pos, end)) {
                CommentEditor.arrangeTables(view, pos, end, '\t');
            }
        } else {
            // Elsewhere the main text view is used. Only a view of type 66 at pos, cast to
            // ContentElement, supplies the direction and paragraph model, and directions 0 and 4
            // again leave tables alone.
            SimpleTextView view = TextControl.getInstance().getEWord(destDoc);
            if (view != null && TableUtils.containsTableInRange(destDoc, pos, end)) {
                LayoutView layout = BorderUtil.findView(view, pos, false);
                if (layout != null && layout.getType() == 66) {
                    Element2 element = layout.getElement();
                    int direction = destDoc.getAttributeStyleManager().getTextDirection(element);
                    if (direction != 0 && direction != 4) {
                        applyTableDecoration(view, pos, end, '\t', direction,
                                ((ContentElement) layout).getParagraphModel(), true);
                    }
                }
            }
        }
        int contentType = destDoc.getContentType();
        // For an application type 2 source pasted into table content (or content type 13),
        // splitPos is the paste end if the area reaches past it, and otherwise the last offset
        // inside the area. With pos 10 and length 5, end is 15: an area end of 40 gives splitPos
        // 15, and an area end of 12 gives 11.
        if (info.getApptype() == 2 && (TextControl.isTableContentType(contentType) || contentType == 13)) {
            long areaEnd = destDoc.getAreaEndOffset(pos);
            long splitPos = areaEnd > end ? end : areaEnd - 1;
            Element2 element = destDoc.getParagraph(splitPos);
            boolean f_pgnew = element.getStartOffset(destDoc) == end;
            boolean l_pgnew = element.getEndOffset(destDoc) == end;
            // The based style is swapped only when the paste ends strictly inside that paragraph,
            // neither at its start nor at its end.
            if (!f_pgnew && !l_pgnew) {
                int oldIndex = info.getLastParabaseStyle();
                // The old and new based-style lists match by index. With basedStyleList [7, 9],
                // new list [21, 30] and last style 9, index 1 is found and style 30 is applied
                // over the whole pasted length. A missing style, or a short or null new list,
                // leaves the attributes unchanged.
                int styleIndex = info.getBasedStyleList().indexOf(oldIndex);
                if (styleIndex >= 0 && info.getNewBasedStyleList() != null
                        && styleIndex < info.getNewBasedStyleList().size()) {
                    int newStyle = (Integer) info.getNewBasedStyleList().get(styleIndex);
                    ESimpleAttributeSet attrs = new ESimpleAttributeSet();
                    destDoc.getAttributeStyleManager().setBasedStyle(attrs, newStyle);
                    doc.msetLeafAttributes(pos, length, attrs);
                }
            }
        }
        int apptype = info.getApptype();
        // Reset on every call so that a length trimmed during an earlier paste with the same info
        // is not kept.
        info.setTrackerRemovedLength(0L);
        if (isTableContent(destDoc)) {
            if (info.isTrackRevisions()) {
                // poses[1] is taken as the end of the part that may stay, and the rest is cut from
                // the length. With pos 100, length 20 and poses[1] 112, removedLength is 8 and
                // length becomes 12. If poses[1] lies before pos, or nothing is left, the method
                // returns and every later step is skipped.
                long[] poses = RevisionAttrHandler.getPositionRange(destDoc, pos, length);
                long removedLength = pos + length - poses[1];
                if (removedLength > 0) {
                    info.setTrackerRemovedLength(removedLength);
                    length -= removedLength;
                }
                if (poses[1] < pos || length <= 0) {
                    return;
                }
            }
        } else if (info.getApptype() == 0) {
            if (info.isTrackRevisions()) {
                long[] poses = RevisionAttrHandler.getPositionRange(destDoc, pos, length);
                long removedLength = pos + length - poses[1];
                if (removedLength > 0) {
                    info.setTrackerRemovedLength(removedLength);
                    length -= removedLength;
                }
                if (poses[1] < pos || length <= 0) {
                    return;
                }
            } else {
                ESimpleAttributeSet attrs = new ESimpleAttributeSet();
                ((WPStyleManager) destDoc.getAttributeStyleManager()).setRevision(attrs, null);
                doc.msetLeafAttributes(pos, length, attrs);
            }
        }
        info.setCommentCharLength(0L);
        // Hidden comment characters are removed when the document is not a presentation, pos has
        // the area type tested above, and args[0] is not 3 (an empty args array also qualifies).
        // The second arm lets an application type 2 source in through the same area type when pos
        // is not protected.
        if ((!TextControl.isPresentationType(contentType) && ElementFactory.getAreaType(pos) == 5764607523034234880L
                && (args.length <= 0 || args[0] != 3))
                || (!TextControl.isPresentationType(contentType) && apptype == 2
                && ElementFactory.getAreaType(pos) == 5764607523034234880L && !TextControl.isProtected(destDoc, pos))) {
            ArrayList<Long> comments = new ArrayList<Long>();
            long areaEnd = destDoc.getAreaEndOffset(pos);
            // end is recomputed from the possibly trimmed length and capped at the area end: pos
            // 50, length 30 and area end 70 give end 70.
            end = length + pos;
            end = end > areaEnd ? areaEnd : end;
            ElementCursor ec = destDoc.getLeafPath(pos);
            STAttrStyleManager attrStyleManager = (WPStyleManager) destDoc.getAttributeStyleManager();
            // the last non-null cursor is the one handed back for recycling
            ElementCursor last = ec;
            // Walks leaves from pos while each one starts before end, and collects the start
            // offset of every leaf whose element the style manager reports as comment-hidden.
            while (ec != null && ec.getStartOffset3() < end) {
                if (attrStyleManager.isCommentHidden(ec.getCurrent())) {
                    comments.add(ec.getStartOffset3());
                }
                ec = ec.next();
                if (ec != null) {
                    last = ec;
                }
            }
            ElementCursor.recycle(last);
            // Removal runs from the last offset back to the first so that earlier offsets stay
            // valid. With hidden characters at 5 and 9, removing 5 first would shift the other to
            // 8, so 9 goes first. One character is removed per collected leaf, and that count is
            // stored on info.
            for (int i = comments.size() - 1; i >= 0; i--) {
                long removed = comments.get(i);
                doc.mremove(removed, 1L);
            }
            long commentCharLength = comments.size();
            if (commentCharLength > 0) {
                info.setCommentCharLength(commentCharLength);
            }
        }
        if (TextControl.isPresentationType(contentType)) {
            PGRenderUtils.getPresentationFromSheet(destDoc).secedeDoBody(destDoc, pos);
        }
        // Reset to 0 first; only an application type 0 source with a field vector gets the length
        // returned by pasteUpdate on handler 4.
        info.setStylerefCharLength(0);
        if (info.getApptype() == 0 && info.getFieldVec() != null) {
            int calclength = ((FieldHandler) destDoc.getHandler(4)).pasteUpdate(info.getFieldVec());
            info.setStylerefCharLength(calclength);
        }
        // Tables are merged across pos only when all of these hold: pos is past the area start,
        // info both has and starts with FT, info and canMergeTable both allow the merge, and
        // args[0] is not -1.
        if (pos > destDoc.getAreaStartOffset(pos) && info.isHasFT() && info.isStartFT()
                && (args == null || args.length < 1 || args[0] != -1) && info.isCanMerge()
                && ParagraphUtil.canMergeTable(destDoc, pos, 0L)) {
            TableUtils.mergeAroundRange(destDoc, pos, 0L);
        }
        // The scan bounds cover the whole area around pos, not just the pasted range, so tables
        // that were already in the area are included; content type 14 is left out.
        if (info.isHasFT() && info.getApptype() == 2 && contentType != 14) {
            long start = destDoc.getAreaStartOffset(pos);
            long end2 = destDoc.getAreaEndOffset(pos);
            ArrayList<Table> tables = TableUtils.getTables(destDoc);
            int count = tables.size();
            for (int i = 0; i < count; i++) {
                Table table = tables.get(i);
                // Only top-level tables that lie wholly inside the current area get their cell
                // fills cleared but for type-2 gradients, as TablePasteStrategy does for a paste
                // from a slide (source application type 2).
                if (table.getParent() == null && table.getStartOffset() >= start
                        && table.getEndOffset() <= end2) {
                    Worksheet ftNum = TableUtils.getSheetByID(destDoc, table.getSheetID());
                    TableCopyUtils.clearDistributedAlign(table, ftNum, true);
                }
            }
        }
    }

    /**
     * Returns the array it was given, unchanged; the document, position, info and args are not
     * read.
     */
    public static Element2[] identityTextRanges(Document2 destDoc, long pos,
            Element2[] eles, WPClipItemInfo info, int... args) {
        return eles;
    }

    /**
     * Null entries are skipped. An element of type 0 is expanded through
     * SolidLinkUtils.getLinkedParagraphs, and those paragraphs are walked recursively with the
     * same document. Other elements only have their paragraph special type and type queried.
     */
    public static void applyParaStyles(Element2[] elements, Document2 doc) {
        STAttrStyleManager sam = (WPStyleManager) doc.getAttributeStyleManager();
        ESimpleAttributeSet tattr = new ESimpleAttributeSet();
        sam.setNeedRaoPai(tattr, false);
        for (int i = 0; i < elements.length; i++) {
            Element2 ele = elements[i];
            if (ele != null) {
                if (ele.getType(doc) == 0) {
                    Element2[] table = SolidLinkUtils.getLinkedParagraphs(ele, doc);
                    applyParaStyles(table, doc);
                } else {
                    sam.getParaSpecialType(ele.getAttributes());
                    ele.getType(doc);
                }
            }
        }
    }

    /**
     * Calls applyStyleToRange with -1 rows, which for a table paragraph means the table's own
     * first and last rows.
     */
    public static void applyParagraphStyle(Element2 paragraph, Document2 doc, WPClipItemInfo info) {
        applyStyleToRange(paragraph, doc, info, -1, -1);
    }

    /**
     * Records a paragraph's based style on info so it can be rebuilt at paste time. Nothing
     * happens for presentations or when cell (50, 0) of the aux sheet is empty. A table paragraph
     * (type 0) is not recorded itself; every paragraph in every cell of rows startRow..endRow (the
     * table bounds when -1) and all table columns is recursed into instead. Any other paragraph
     * adds one entry to each parallel list on info: based style index, shared-attribute column,
     * name, type, list id and new list index.
     */
    public static void applyStyleToRange(Element2 paragraph, Document2 doc,
            WPClipItemInfo info, int startRow, int endRow) {
        if (TextControl.isPresentationType(doc.getContentType())) {
            return;
        }
        DoorsSheet sdSheet = doc.getAuxSheet();
        if (ElementUtil.getObject(sdSheet, 50, 0) == null) {
            return;
        }
        ArrayList<Integer> basedStyleList = info.getBasedStyleList();
        WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        int basedStyleIndex = sm.getBasedStyle(paragraph.getAttributes());
        int paraType = paragraph.getType(doc);
        if (paraType == 0) {
            DoorsSheet cellSheet = doc.getAuxSheet();
            Table table = ParagraphUtil.getTable(doc, paragraph);
            if (table == null) {
                return;
            }
            int sr = startRow >= 0 ? startRow : table.getStartRow();
            int er = endRow >= 0 ? endRow : table.getEndRow();
            int sc = table.getStartCol();
            int ec = table.getEndCol();
            int sheetID = table.getSheetID();
            DoorsSheet sheet = cellSheet.getParent().getDoorsSheet(sheetID);
            // Cell paragraphs are read from a second sheet whose ID is the table's sheet ID plus
            // 100000.
            DoorsSheet cellAttrSheet = cellSheet.getParent().getDoorsSheet(sheetID + 100000);
            for (int j = sr; j <= er; j++) {
                for (int i = sc; i <= ec; i++) {
                    Object element = TableUtils.getCellElement((Sheet) sheet, j, i);
                    // Only ComposeElement cells count, and their paragraph rows run from the start
                    // row up to but not including the end row. In each row, column 0 and then
                    // columns 1 through the row's column count are checked. Every Element2 found
                    // is passed back to applyParagraphStyle.
                    if (element != null && element instanceof ComposeElement) {
                        ComposeElement composeElement = (ComposeElement) element;
                        int paraElementStartRow = composeElement.getStartParaRow(null);
                        int paraElementEndRow = composeElement.getEndParaRow(null);
                        for (int y = paraElementStartRow; y < paraElementEndRow; y++) {
                            element = ElementUtil.getObject(cellAttrSheet, y, 0);
                            if (element instanceof Element2) {
                                Element2 ele = (Element2) element;
                                applyParagraphStyle(ele, doc, info);
                            }
                            int colnum = ElementUtil.getColumnCount(cellAttrSheet, y);
                            for (int x = 0; x < colnum; x++) {
                                element = ElementUtil.getObject(cellAttrSheet, y, x + 1);
                                if (element instanceof Element2) {
                                    Element2 ele = (Element2) element;
                                    applyParagraphStyle(ele, doc, info);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // A paragraph with no based style, or one whose style is already in the list, adds
            // nothing, so each style is recorded at most once per info.
            if (basedStyleIndex < 0) {
                return;
            }
            if (basedStyleList.contains(basedStyleIndex)) {
                return;
            }
            DoorsWorkbook blankDocWorkbook = info.getClipBinder();
            short[] attrs = sm.getStyle(basedStyleIndex);
            if (attrs == null) {
                return;
            }
            ArrayList<Integer> stylecolList = info.getStylecolList();
            ArrayList<Integer> styleTypeList = info.getStyleTypeList();
            ArrayList<String> styleNameList = info.getStyleNameList();
            ArrayList<Integer> styleListIndex = info.getStyleListIndex();
            ArrayList<Integer> styleListNewIndex = info.getStyleListNewIndex();
            // Flattens the based-on chain. Attribute -307 names the next style, and the chain ends
            // at Integer.MIN_VALUE or at a style index that getStyle cannot resolve. Each ancestor
            // is merged with the attributes gathered so far.
            int next = sm.getAttribute(attrs, -307);
            int basedIndex1 = sm.getStyleID(attrs);
            short[] ps = null;
            while (next != Integer.MIN_VALUE) {
                ps = sm.getStyle(next);
                if (ps == null) {
                    break;
                }
                attrs = AttributeUtil.mergeAttributes(ps, attrs);
                next = sm.getAttribute(ps, -307);
            }
            // The chain link is dropped from the flattened set and -271 is set to the starting
            // style's ID. The set is then added to the document's attribute library and copied
            // into the clip binder's shared library, and the new column there is what stylecolList
            // records.
            attrs = AttributeUtil.removeAttr(attrs, -307);
            attrs = AttributeUtil.setAttr(attrs, -271, basedIndex1);
            int uuid = ElementUtil.getAttrLib(doc).addAttrs(attrs, 268435469);
            int newStylecol = SharedAttrLib.copyAttr(ElementUtil.getAttrLib(doc),
                    blankDocWorkbook.getSharedAttrLib(), 268435469, uuid, 268435456);
            blankDocWorkbook.getSharedAttrLib().updateAttrRef(-1, -1, -1, 268435469, newStylecol,
                    doc.getSysSheet().getID());
            String styleName = sm.getStyleName(basedStyleIndex);
            int styleType = sm.getStyleType(basedStyleIndex);
            basedStyleList.add(basedStyleIndex);
            stylecolList.add(newStylecol);
            styleNameList.add(styleName);
            styleTypeList.add(styleType);
            // The list id (-10) decides the new list index. If an earlier entry has the same list
            // id, its new index is reused. Otherwise the list style is copied through
            // ListHandler.copyStyle when hasSolidAt reports one, or -1 is recorded. With
            // styleListIndex [3, 5] and new indexes [11, -1], list id 5 appends 5 and -1.
            int listId = ShortTableSearch.findValue(attrs, -10);
            boolean canUseNewStyle = false;
            int refIndex = -1;
            int size = styleListIndex.size();
            for (int i = 0; i < size; i++) {
                if (styleListIndex.get(i) == listId) {
                    canUseNewStyle = true;
                    refIndex = i;
                    break;
                }
            }
            styleListIndex.add(listId);
            if (canUseNewStyle) {
                styleListNewIndex.add(styleListNewIndex.get(refIndex));
            } else {
                if (!SolidLinkUtils.hasSolidAt(doc, listId)) {
                    styleListNewIndex.add(-1);
                } else {
                    int newid = ListHandler.copyStyle(doc, listId, info);
                    styleListNewIndex.add(newid);
                }
            }
        }
    }

    /**
     * Returns the same info object in every case. Only when info has a clip binder and the
     * destination is a presentation are the sections of the range copied into it first.
     */
    public static final WPClipItemInfo prepareCopyInfo(Document2 destDoc, long pos, long length,
            WPClipItemInfo info) {
        DoorsWorkbook blankDocWorkbook = info.getClipBinder();
        if (blankDocWorkbook == null) {
            return info;
        }
        if (TextControl.isPresentationType(destDoc.getContentType())) {
            PModelUtil2.copySections(destDoc, pos, length, info);
        }
        return info;
    }

    /**
     * Copies the cell at (row, col) of sds into the workbook sheet with the same ID, creating that
     * sheet when needed. The copy goes to the column that getMaxColumn gives for row in the target
     * sheet. That column index is what is returned, though the local is named maxRow.
     */
    public static int copyCellObject(DoorsSheet sds, int row, int col, DoorsWorkbook workbook,
            int rcType) {
        Object src = ElementUtil.getObject(sds, row, col);
        DoorsSheet dds = workbook.getOrCreateSheet(sds.getID());
        Object dest = AttrUtil.copyCell(src, sds, -1, workbook, -1, 0);
        int maxRow = dds.getMaxColumn(row, row);
        storeCellObject(dds, row, maxRow, dest);
        return maxRow;
    }

    /**
     * Works like copyCellObject, but the target sheet is given and the copy is made with copyUnit.
     * A checkr of -1 puts the copy in the source row; any other value puts it in row checkr. The
     * returned value is the column used.
     */
    protected static int copyCellObjectTo(DoorsSheet sSheet, int row, int col, int checkr,
            DoorsSheet dSheet, int rcType) {
        if (checkr == -1) {
            checkr = row;
        }
        Object src = ElementUtil.getObject(sSheet, row, col);
        Object dest = AttrUtil.copyUnit(src, sSheet, -1, dSheet, -1, 0);
        int maxRow = dSheet.getMaxColumn(checkr, checkr);
        storeCellObject(dSheet, checkr, maxRow, dest);
        return maxRow;
    }

    /**
     * Scans the row for the given node by identity and returns the first column holding that exact
     * object, or -1 when the node is null or not in the row.
     */
    private static int findChildColumn(DoorsSheet ds, int row, WPClipItemInfo child) {
        if (child != null) {
            int count = ElementUtil.getColumnCount(ds, row);
            for (int i = 0; i < count; i++) {
                if (child == ds.getDoorsUnit(row, i)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A zero length gives null. The range is copied by the operator for type 111. When pos has
     * area type 0 and starts with FT, the operators for types 104 and 105 also copy the same
     * range, and their results are appended as children in that order; setPasteState and
     * pasteClipInfo look these up by type.
     */
    public static WPClipItemInfo createClipInfo(Document2 doc, long pos, long length,
                                                DoorsWorkbook clipBinder) {
        if (length == 0) {
            return null;
        }
        WPClipItemInfo clipInfo = getClipOperator(doc, (short) 111).copy(doc, pos, length,
                clipBinder);
        boolean hasFTInfoAndStartFT = (ElementFactory.getAreaType(pos) == 0L &&
                TextUtils2.isStartFT(doc, pos));
        if (hasFTInfoAndStartFT) {
            clipInfo.appendChild(getClipOperator(doc, (short) 104).copy(doc, pos, length,
                    clipBinder));
            clipInfo.appendChild(getClipOperator(doc, (short) 105).copy(doc, pos, length,
                    clipBinder));
        }
        return clipInfo;
    }

    /**
     * Pastes a root info and its FT children at pos, and does nothing for a null info. The four
     * flags handed to info are worked out before any paste: a single paragraph at pos that is not
     * type 0, whether pos starts FT, whether pos starts a section, and whether pos lies in the
     * last section. The type-111 handler pastes first. The 104 and 105 children follow when pos
     * has area type 0 and started FT.
     */
    public static void setPasteState(Document2 doc, long pos, long length, WPClipItemInfo info) {
        if (info == null) {
            return;
        }
        boolean isOnlyONeParaOrBlankParagraph = doc.getParagraphCount0(pos) == 1
                && doc.getParagraph(pos).getType(doc) != 0;
        boolean isStartFT = TextUtils2.isStartFT(doc, pos);
        boolean isJLT = TextUtils2.isSectionStart(doc, pos);
        int sectionIndex = doc.getSectionIndex(pos);
        int sectionCount = doc.getSectionCount(pos);
        // True when the section at pos is the last one: index 2 of a count of 3 gives true,
        // whatever the count is.
        boolean isOnlyOneSection = (sectionIndex == (sectionCount - 1));
        info.setPasteStateArguments(isOnlyONeParaOrBlankParagraph,
                isJLT, isStartFT, isOnlyOneSection);
        ClipItemHandler handler = getClipOperator(doc, (short) 111, -1);
        handler.paste(doc, pos, info);
        boolean hasFTInfoAndStartFT = (ElementFactory.getAreaType(pos) == 0L &&
                isStartFT);
        if (hasFTInfoAndStartFT) {
            WPClipItemInfo childInfo = (WPClipItemInfo) info.getChildInfo((short) 104);
            if (childInfo != null) {
                getClipOperator(doc, (short) 104, -1).paste(doc, pos, childInfo);
            }
            childInfo = (WPClipItemInfo) info.getChildInfo((short) 105);
            if (childInfo != null) {
                getClipOperator(doc, (short) 105, -1).paste(doc, pos, childInfo);
            }
        }
        // 去掉主、宾文档粘贴的文字设置成修订状态
        if (doc.isTrackRevisions()) {
            if (TextControl.isProtected(doc, pos) == true) {
                return;
            }
            // With revision tracking on and pos not protected, the pasted length from info is
            // written twice: first with a null revision, then with the tracker's default revision.
            // The second write is what the leaves keep. A length of 0 or less changes nothing.
            long len = info.getLengths();
            if (len > 0) {
                ESimpleAttributeSet attrs = new ESimpleAttributeSet();
                doc.getAttributeStyleManager().setRevision(attrs, null);
                ((WPDocument) doc).hsetLeafAttributes(pos, len, attrs);
                int[] revisions = ((WPDocument) doc).getTracker().createDefaultRevision(null, 1);
                doc.getAttributeStyleManager().setRevision(attrs, revisions);
                ((WPDocument) doc).hsetLeafAttributes(pos, len, attrs);
            }
        }
    }

    /**
     * Forwards the arguments unchanged to ClipOperatorFactory.create. Paste callers pass -1, and
     * pasteClipInfo also passes -2.
     */
    public static ClipItemHandler getClipOperator(Document2 destDoc, short apptype, int... args) {
        ClipItemHandler handler = ClipOperatorFactory.create(destDoc, apptype, args);
        return handler;
    }

    /**
     * Returns the index of the first named style whose attributes match attrs, or -1; a null array
     * returns -1. A candidate is skipped if its own -12 value is not its index, or if it differs
     * from attrs in whether -312 is present. Unless the candidate's -312 value is 1, presence of
     * -10 must also agree. The final attrsMatch test strips -10 and -54 from both sides first.
     */
    private static int findMatchingStyle(Document2 destDoc, short[] attrs, String[] styleNames) {
        STAttrStyleManager sm = (WPStyleManager) destDoc.getAttributeStyleManager();
        String styleFindByCharParras = null;
        for (int i = 0; styleNames != null && i < styleNames.length; i++) {
            short[] styleAttrs = sm.getStyle(styleNames[i]);
            int styleId = sm.getStyleIndex1(styleNames[i]);
            if (ShortTableSearch.findValue(styleAttrs, -12) != styleId) {
                continue;
            }
            short[] candidateAttrs = AttributeUtil.removeAttr(styleAttrs, -12);
            if (AttributeUtil.hasAttr(attrs, -312) != AttributeUtil.hasAttr(candidateAttrs, -312)) {
                continue;
            }
            if (ShortTableSearch.findValue(candidateAttrs, -312) != 1
                    && AttributeUtil.hasAttr(attrs, -10) != AttributeUtil.hasAttr(candidateAttrs, -10)) {
                continue;
            }
            attrs = AttributeUtil.removeAttr(AttributeUtil.removeAttr(attrs, -10), -54);
            if (AttributeUtil.attrsMatch(attrs,
                    AttributeUtil.removeAttr(AttributeUtil.removeAttr(candidateAttrs, -10), -54))) {
                styleFindByCharParras = styleNames[i];
                break;
            }
        }
        if (styleFindByCharParras != null) {
            return sm.getStyleIndex1(styleFindByCharParras);
        }
        return -1;
    }

    /**
     * Builds the label and a space, then adds a size when -304 is present and set. The value is
     * divided by 1000 with integer division and looked up in SIZE_EN. A hit appends the SIZE_CH
     * entry at the same index; a miss appends the number and the unit name. A value of 10500
     * becomes 10. Without -304, the result is the label and a trailing space.
     */
    private static StringBuffer buildStyleName(short[] attrs, Document2 doc) {
        STAttrStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        StringBuffer sb = new StringBuffer();
        sb.append(StyleLabels.taskPaneStyle);
        sb.append(" ");
        if (AttributeUtil.hasAttr(attrs, -304) == true) {
            int size = sm.getAttr(attrs, -304);
            if (size != Integer.MIN_VALUE) {
                size /= 1000;
                int ary_len = FontConstantsObj.SIZE_EN.length;
                boolean isFindIt = false;
                for (int i = 0; i < ary_len; i++) {
                    if (size == FontConstantsObj.SIZE_EN[i]) {
                        sb.append(FontConstantsObj.SIZE_CH[i]);
                        isFindIt = true;
                        break;
                    }
                }
                if (!isFindIt) {
                    sb.append(size + Units.getUnitName());
                }
            }
        }
        return sb;
    }

    public static void linkBinders(DoorsWorkbook srcClipBinder, DoorsWorkbook destClipBinder) {
    }

    /**
     * Returns at once when the source info is flagged as pasted into its source copy document.
     * Otherwise every non-null font of the source binder's shared library is cloned and added to
     * the destination library. A null font array adds nothing, and fonts are not refreshed here.
     */
    public static void copyFontAttrs(DoorsWorkbook srcClipBinder, DoorsWorkbook destClipBinder,
                                     WPClipItemInfo srcDocInfo) {
        if (srcDocInfo != null && srcDocInfo.isPasteinSrcCopyDoc()) {
            return;
        }
        SharedAttrLib slib = srcClipBinder.getSharedAttrLib();
        SharedAttrLib dlib = destClipBinder.getSharedAttrLib();

        FontInfo[] fis = slib.getFonts();
        for (int i = 0; fis != null && i < fis.length; i++) {
            FontInfo fi = fis[i];
            if (fi != null) {
                fi = (FontInfo) fi.clone();
                if (fi != null) {
                    FontUtil.addFont(dlib, fi);
                }
            }
        }
    }

    /**
     * Runs only when both arguments are present and destDoc's identity hash code differs from the
     * source hash recorded in srcDocInfo. Fonts are cloned and added as in copyFontAttrs, and
     * refreshFonts is called on the destination binder only if at least one font was added.
     */
    public static void copyFontAttrsIfDifferent(DoorsWorkbook srcClipBinder,
            DoorsWorkbook destClipBinder, DocumentMetadata srcDocInfo, Document2 destDoc) {
        if (srcDocInfo == null || destDoc == null) {
            return;
        }
        if (System.identityHashCode(destDoc) != srcDocInfo.getSrcDochashCode()) {
            SharedAttrLib slib = srcClipBinder.getSharedAttrLib();
            SharedAttrLib dlib = destClipBinder.getSharedAttrLib();
            boolean changed = false;
            FontInfo[] fis = slib.getFonts();
            for (int i = 0; fis != null && i < fis.length; i++) {
                FontInfo fi = fis[i];
                if (fi != null) {
                    fi = (FontInfo) fi.clone();
                    if (fi != null) {
                        FontUtil.addFont(dlib, fi);
                        changed = true;
                    }
                }
            }
            if (changed) {
                FontUtil.refreshFonts(destClipBinder);
            }
        }
    }

    /**
     * Copies from sheet 200000 of the book. A start of -1, or an empty or inverted range, copies
     * the whole document except its final character. Otherwise the length is capped at what
     * remains of that total after the start. For example, with a total length of 101, start 20
     * and end 200 give a length of 180, capped to 80.
     */
    public static void copyToClip(DoorsWorkbook book, ClipItem clipItem, long startOffset,
                                  long endOffset) {
        DoorsSheet ds = book.getDoorsSheet(200000);
        WPDocument srcDoc = new WPDocument(ds, 1);
        srcDoc.setHtmlTowp(true);
        for (int i = 0; i < 26; i++) {
            srcDoc.getHandler(i);
        }
        long startOffset0;
        long len0;
        if (startOffset == -1 || endOffset <= startOffset) {
            startOffset0 = 0;
            len0 = srcDoc.getLength(startOffset0) - 1;
        } else {
            startOffset0 = startOffset;
            len0 = endOffset - startOffset0;
            long totalLen = srcDoc.getLength(0) - 1 - startOffset0;
            len0 = len0 < totalLen ? len0 : totalLen;
        }
        srcDoc.copy(startOffset0, len0, clipItem);
    }

    /**
     * True for table content types and for content type 13, the same test pasteClipItem applies
     * inline.
     */
    private static boolean isTableContent(Document2 doc) {
        int contentType = doc.getContentType();
        return TextControl.isTableContentType(contentType) || contentType == 13;
    }

    /**
     * pasteContent runs first with empty args. pasteClipItem then gets args -1, -2, which turns
     * off text-box table arrangement and table merging but still allows hidden comment removal.
     * The FT test is made after the paste, at the new position, and the 104 and 105 children are
     * pasted with the same extra arguments.
     */
    public static void pasteClipInfo(Document2 destDoc, long newPos, long newLength,
            WPClipItemInfo rootInfo) {
        if (rootInfo == null) {
            return;
        }
        boolean isSpecialContent = TextControl.isPresentationType(destDoc.getContentType());
        int[] args = new int[0];
        if (isSpecialContent) {
            pasteContent(destDoc, newPos, newLength, rootInfo, args);
        } else {
            pasteContent(destDoc, newPos, newLength, rootInfo, args);
        }
        pasteClipItem(destDoc, newPos, newLength, rootInfo, -1, -2);
        boolean isStartFT = TextUtils2.isStartFT(destDoc, newPos);
        boolean hasFTInfoAndStartFT = (ElementFactory.getAreaType(newPos) == 0L && isStartFT);
        if (hasFTInfoAndStartFT) {
            WPClipItemInfo childInfo = (WPClipItemInfo) rootInfo.getChildInfo((short) 104);
            if (childInfo != null) {
                getClipOperator(destDoc, (short) 104, -1, -2).paste(destDoc, newPos, childInfo);
            }
            childInfo = (WPClipItemInfo) rootInfo.getChildInfo((short) 105);
            if (childInfo != null) {
                getClipOperator(destDoc, (short) 105, -1, -2).paste(destDoc, newPos, childInfo);
            }
        }
    }

    /**
     * Chooses one paste path. Presentations use pasteForPG; otherwise a document with an area
     * copier callback gets its onEnd, and any other document goes through FUtilities.paste. args
     * is not read, and destDoc must be a WPDocument.
     */
    public static void pasteContent(Document2 destDoc, long newPos, long newLength,
                                    WPClipItemInfo rootInfo, int... args) {
        ClipItemCallback cci = ((WPDocument) destDoc).getAreaCopierDecorator();
        boolean isSpecialContent = TextControl.isPresentationType(destDoc.getContentType());
        if (isSpecialContent) {
            FUtilities.pasteForPG(destDoc, newPos, newLength, rootInfo);
        } else if (cci != null) {
            cci.onEnd(destDoc, newPos, newLength, rootInfo);
        } else {
            FUtilities.paste(destDoc, newPos, newLength, rootInfo);
        }
    }

    /**
     * Rewrites the list part of newly created styles, and does nothing when the info has no new
     * list indexes. Otherwise the loop follows the flag array and skips indexes beyond the
     * list-index list. Each created style with an index of 0 or more has its attributes passed
     * through pasteStyleList with the matching new list index, then written back under the same
     * name. sids and dids are made once and passed to every call, so what they collect is shared
     * across styles.
     */
    private static void applyPastedStyles(Document2 destDoc, DocumentMetadata rootInfo,
            boolean[] validBasedStyleCreated, int[] newBasedStyles) {
        ArrayList<Integer> styleListNewIds = rootInfo.getStyleListNewIndex();
        int count = styleListNewIds != null ? styleListNewIds.size() : 0;
        if (count > 0) {
            count = validBasedStyleCreated.length;
            WPStyleManager sm = (WPStyleManager) destDoc.getAttributeStyleManager();
            ArrayList<Integer> sids = new ArrayList<Integer>();
            ArrayList<Integer> dids = new ArrayList<Integer>();
            for (int i = 0; i < count; i++) {
                if (validBasedStyleCreated[i] && newBasedStyles[i] >= 0) {
                    if (i >= styleListNewIds.size()) {
                        continue;
                    }
                    String name = sm.getStyleName(newBasedStyles[i]);
                    short[] attrs = sm.getStyle(newBasedStyles[i]);
                    int newList = styleListNewIds.get(i);
                    attrs = ListHandler.pasteStyleList(destDoc, (WPClipItemInfo) rootInfo,
                            newList, attrs, sids, dids, newBasedStyles[i]);
                    sm.setStyle(name, attrs);
                }
            }
        }
    }

    public static final void skipPaste(Document2 destDoc, long newPos, long newLength,
            WPClipItemInfo rootInfo) {
    }

    /**
     * Handles clip styles that came without names. It returns early with no binder, when the clip
     * came from this same document, or when either list is null; paste mode 4 hands off to
     * addStylesFromClipAlt. Each stored style column is copied into the destination library and
     * stripped of the based-on link. A matching customized style is reused; otherwise a new one is
     * added under a unique name. The resulting indexes, in stylecolList order, become the info's
     * new based-style list.
     */
    private static void addStylesFromClip(Document2 destDoc, WPClipItemInfo rootInfo) {
        DoorsWorkbook blankDocWorkbook = rootInfo.getClipBinder();
        if (blankDocWorkbook == null) {
            return;
        }
        if (rootInfo.getSrcDochashCode() == System.identityHashCode(destDoc)) {
            return;
        }
        WPStyleManager sm = (WPStyleManager) destDoc.getAttributeStyleManager();
        // 获取目标文档所有的段落样式名称
        String[] oldStyleNames = sm.getAllStyleNames();
        if (rootInfo.getBasedStyleList() == null || oldStyleNames == null) {
            return;
        }
        if (WPClipManager.INSTANCE.getPasteMode() == 4) {
            addStylesFromClipAlt(destDoc, rootInfo);
            return;
        }
        int colorSchemecol = rootInfo.getColorSchemecol();
        ColorScheme cs = (ColorScheme) rootInfo.getRootObject(rootInfo.getColorSchemeSheetID(),
                1, 36, colorSchemecol);
        DoorsWorkbook destBinder = destDoc.getSysSheet().getParent();
        ArrayList<String> styleNameList = rootInfo.getStyleNameList();
        ArrayList<Integer> stylecolList = rootInfo.getStylecolList();
        ArrayList<Integer> newBasedStyles = new ArrayList<Integer>();
        if (styleNameList.size() == 0 && stylecolList != null && oldStyleNames != null) {
            int size = stylecolList == null ? 0 : stylecolList.size();
            boolean[] validBasedStyleCreated = new boolean[size];
            int[] newBasedStyles_ = new int[size];
            for (int i = 0; i < size; i++) {
                int newStylecol = SharedAttrLib.copyAttr(blankDocWorkbook.getSharedAttrLib(),
                        destBinder.getSharedAttrLib(), 268435469, stylecolList.get(i), 536870912);
                destBinder.getSharedAttrLib().updateAttrRef(-1, -1, -1, 268435469, newStylecol,
                        destDoc.getSysSheet().getID());
                short[] basedStyleAttrs = destBinder.getSharedAttrLib().getAttrs(268435469, newStylecol);
                basedStyleAttrs = AttributeUtil.removeAttr(basedStyleAttrs, -307);
                // The -7 value is looked up in the color scheme, and when an original color comes
                // back its RGB is written as -303. -7 is then removed in any case and -271 set to
                // 4094.
                if (cs != null && AttributeUtil.hasAttr(basedStyleAttrs, -7)) {
                    int colorValue = ShortTableSearch.findValue(basedStyleAttrs, -7);
                    Color oldColor = cs.getOriginalValue(colorValue);
                    if (oldColor != null) {
                        basedStyleAttrs = AttributeUtil.setAttr(basedStyleAttrs, -303,
                                oldColor.getRGB());
                    }
                }
                basedStyleAttrs = AttributeUtil.setAttr(AttributeUtil.removeAttr(basedStyleAttrs, -7),
                        -271, 4094);
                String[] curNames = sm.getCustomizedStyleNames();
                int newBasedStyle = findMatchingStyle(destDoc, basedStyleAttrs, curNames);
                // With no match, a name is built from the size, and a clashing name gets a counter
                // inserted right after the label.
                if (newBasedStyle < 0) {
                    StringBuffer stylename = buildStyleName(basedStyleAttrs, destDoc);
                    int pos = StyleLabels.taskPaneStyle.length();
                    String style_name = stylename.toString();
                    if (curNames != null) {
                        int ary_len = curNames.length;
                        int time = 0;
                        // On each clash the counter rises and the list is scanned again. With a
                        // label L and size text 12, an existing 'L 12' makes the name 'L 1 12'. If
                        // that exists too, the text from pos to the next space is removed and ' 2'
                        // inserted, giving 'L 2 12'.
                        for (int j = ary_len - 1; j >= 0; j--) {
                            if (curNames[j].equals(style_name)) {
                                time++;
                                if (time == 1) {
                                    stylename = stylename.insert(pos, " "
                                            + String.valueOf(time));
                                    style_name = stylename.toString();
                                } else {
                                    int index2 = stylename.indexOf(" ", pos + 1);
                                    stylename = stylename.delete(pos, index2);
                                    stylename = stylename.insert(pos, " "
                                            + String.valueOf(time));
                                    style_name = stylename.toString();
                                }
                                // a renamed candidate is checked against all names again
                                j = ary_len;
                            } else if (j == 0) {
                                break;
                            }
                        }
                    }
                    // A newly added style gets itself as its follow style, and its slot is flagged
                    // as created for applyPastedStyles.
                    newBasedStyle = destDoc.addStyle(new ESimpleAttributeSet(basedStyleAttrs),
                            style_name, 1);
                    validBasedStyleCreated[i] = true;
                    ESimpleAttributeSet stylenew = new ESimpleAttributeSet();
                    sm.setFollowStyle(stylenew, newBasedStyle);
                    sm.updateStyle(newBasedStyle, stylenew, null);
                }
                newBasedStyles_[i] = newBasedStyle;
                newBasedStyles.add(newBasedStyle);
                // Reused and new styles alike are marked in use and valid.
                sm.addStyleInUse(newBasedStyle);
                sm.addStyleValid(newBasedStyle);
            }
            applyPastedStyles(destDoc, rootInfo, validBasedStyleCreated, newBasedStyles_);
            rootInfo.setNewBasedStyleList(newBasedStyles);
        }
    }

    /**
     * Variant of addStylesFromClip for paste mode 4, with the same early returns. Instead of
     * matching or naming by size, each clip style is merged into a destination style chosen by its
     * -328 value. The size (-304) is removed, and a copy without -329 is used from then on. When
     * that copy has -10 and a positive -312, -10, -312 and -54 are stripped as well.
     */
    private static void addStylesFromClipAlt(Document2 destDoc, WPClipItemInfo rootInfo) {
        DoorsWorkbook blankDocWorkbook = rootInfo.getClipBinder();
        if (blankDocWorkbook == null) {
            return;
        }
        if (rootInfo.getSrcDochashCode() == System.identityHashCode(destDoc)) {
            return;
        }
        WPStyleManager sm = (WPStyleManager) destDoc.getAttributeStyleManager();
        // 获取目标文档所有的段落样式名称
        String[] oldStyleNames = sm.getAllStyleNames();
        if (rootInfo.getBasedStyleList() == null || oldStyleNames == null) {
            return;
        }

        int colorSchemecol = rootInfo.getColorSchemecol();
        ColorScheme cs = (ColorScheme) rootInfo.getRootObject(rootInfo.getColorSchemeSheetID(),
            1, 36, colorSchemecol);
        DoorsWorkbook destBinder = destDoc.getSysSheet().getParent();
        ArrayList<String> styleNameList = rootInfo.getStyleNameList();
        ArrayList<Integer> stylecolList = rootInfo.getStylecolList();
        ArrayList<Integer> newBasedStyles = new ArrayList<Integer>();
        HashMap<Integer, short[]> map = new HashMap<>();
        ArrayList<short[]> aList = new ArrayList<>();
        if (styleNameList.size() == 0 && stylecolList != null && oldStyleNames != null) {
            int size = stylecolList == null ? 0 : stylecolList.size();
            boolean[] validBasedStyleCreated = new boolean[size];
            int[] newBasedStyles_ = new int[size];
            for (int i = 0; i < size; i++) {
                int newStylecol = SharedAttrLib.copyAttr(blankDocWorkbook.getSharedAttrLib(),
                        destBinder.getSharedAttrLib(), 268435469, stylecolList.get(i), 536870912);
                destBinder.getSharedAttrLib().updateAttrRef(-1, -1, -1, 268435469, newStylecol,
                        destDoc.getSysSheet().getID());
                short[] basedStyleAttrs = destBinder.getSharedAttrLib().getAttrs(268435469, newStylecol);
                basedStyleAttrs = AttributeUtil.removeAttr(basedStyleAttrs, -307);
                if (cs != null && AttributeUtil.hasAttr(basedStyleAttrs, -7)) {
                    int colorValue = ShortTableSearch.findValue(basedStyleAttrs, -7);
                    Color oldColor = cs.getOriginalValue(colorValue);
                    if (oldColor != null) {
                        basedStyleAttrs = AttributeUtil.setAttr(basedStyleAttrs, -303,
                            oldColor.getRGB());
                    }
                }
                basedStyleAttrs = AttributeUtil.setAttr(AttributeUtil.removeAttr(basedStyleAttrs, -7),
                        -271, 4094);

                if (AttributeUtil.hasAttr(basedStyleAttrs, -304)) {
                    basedStyleAttrs = AttributeUtil.removeAttr(basedStyleAttrs, -304);
                }

                short[] basedStyleAttrs_f = AttributeUtil.removeAttr(basedStyleAttrs, -329);
                if (AttributeUtil.hasAttr(basedStyleAttrs_f, -10) && AttributeUtil.hasAttr(basedStyleAttrs_f, -312)
                        && ShortTableSearch.findValue(basedStyleAttrs_f, -312) > 0) {
                    basedStyleAttrs_f = AttributeUtil.removeAttr(basedStyleAttrs_f, -10);
                    basedStyleAttrs_f = AttributeUtil.removeAttr(basedStyleAttrs_f, -312);
                    basedStyleAttrs_f = AttributeUtil.removeAttr(basedStyleAttrs_f, -54);
                }

                int raopai;
                // -328 values 0 through 8 select style IDs 1 through 9, and any other value
                // selects ID 0; for example, a value of 2 selects ID 3.
                switch (sm.getAttr(basedStyleAttrs_f, -328)) {
                    case 0:
                        raopai = 1;
                        break;
                    case 1:
                        raopai = 2;
                        break;
                    case 2:
                        raopai = 3;
                        break;
                    case 3:
                        raopai = 4;
                        break;
                    case 4:
                        raopai = 5;
                        break;
                    case 5:
                        raopai = 6;
                        break;
                    case 6:
                        raopai = 7;
                        break;
                    case 7:
                        raopai = 8;
                        break;
                    case 8:
                        raopai = 9;
                        break;
                    default:
                        raopai = 0;
                        break;
                }
                int newBasedStyle = sm.getStyleIndexByID(raopai);
                //如果传入的基础样式类型在原来的段落中不存在 重置hord样式为正文
                if (newBasedStyle < 0) {
                    raopai = 0;
                    newBasedStyle = sm.getStyleIndexByID(raopai);
                }

                // A later clip style for the same ID is merged with the attributes kept in map. If
                // no merged set in aList matches, a new style is added with the base name plus
                // '+', extended while getStyleIndex returns a positive index (for example, 'N+'
                // taken gives 'N++'). If one does match, the index stays that of the base style.
                if (map.containsKey(raopai)) {
                    //合并样式
                    short[] alignedAttrs = AttributeUtil.setAttr(basedStyleAttrs_f, -328,
                            sm.getAttr(sm.getStyleByID(raopai), -328));

                    short[] mergedAttrs = AttributeUtil.mergeAttributes(map.get(raopai), alignedAttrs);

                    boolean canRegistStyle = false;
                    for (short[] s : aList) {
                        if (AttributeUtil.attrsMatch(s, mergedAttrs)) {
                            canRegistStyle = true;
                            break;
                        }
                    }

                    if (!canRegistStyle) {
                        String style_name = sm.getStyleName(newBasedStyle) + "+";
                        while (sm.getStyleIndex(style_name) > 0) {
                            style_name += "+";
                        }

                        newBasedStyle = destDoc.addStyle(new ESimpleAttributeSet(mergedAttrs), style_name, 1);
                        aList.add(mergedAttrs.clone());
                    }
                } else {
                    // The first clip style for an ID is merged into that destination style in
                    // place. map keeps the attributes getStyleByID returned before the merge, the
                    // merged set is recorded in aList, and -328 is set to the destination style's
                    // own value before merging.
                    map.put(raopai, sm.getStyleByID(raopai));

                    short[] alignedAttrs = AttributeUtil.setAttr(basedStyleAttrs_f, -328,
                            sm.getAttr(sm.getStyleByID(raopai), -328));
                    short[] mergedAttrs = AttributeUtil.mergeAttributes(sm.getStyleByID(raopai), alignedAttrs);
                    aList.add(mergedAttrs.clone());
                    sm.setStyleById(raopai, mergedAttrs);
                }

                // Every slot is flagged as created, so applyPastedStyles processes each index that
                // is 0 or more.
                newBasedStyles_[i] = newBasedStyle;

                validBasedStyleCreated[i] = true;

                newBasedStyles.add(newBasedStyle);
                sm.addStyleInUse(newBasedStyle);
                sm.addStyleValid(newBasedStyle);
            }
            applyPastedStyles(destDoc, rootInfo, validBasedStyleCreated, newBasedStyles_);
            rootInfo.setNewBasedStyleList(newBasedStyles);
        }
    }

    /**
     * Brings the clip's named based styles into a table-content destination and returns their
     * destination indexes, in styleNameList order. Null comes back when there is no binder or
     * based-style list. If the destination is not table content, or cell (50, 0) of its aux sheet
     * is empty, the new list is cleared and null returned. Unnamed clip styles go to
     * addStylesFromClip, which sets the new list itself, and null is returned.
     */
    public static ArrayList<Integer> pasteBasedStyles(Document2 destDoc, WPClipItemInfo rootInfo) {
        DoorsWorkbook blankDocWorkbook = rootInfo.getClipBinder();
        if (blankDocWorkbook == null) {
            return null;
        }
        boolean isTableContent = isTableContent(destDoc);
        if (!isTableContent || ElementUtil.getObject(destDoc.getAuxSheet(), 50, 0) == null) {
            rootInfo.setNewBasedStyleList(null);
            return null;
        }

        boolean isjoinLocal = WPClipManager.INSTANCE.getPasteMode() == 2 ? true : false;
        ArrayList<Integer> basedStyleList = rootInfo.getBasedStyleList();
        if (basedStyleList == null) {
            return null;
        }
        WPStyleManager sm = (WPStyleManager) destDoc.getAttributeStyleManager();

        DoorsWorkbook destBinder = destDoc.getSysSheet().getParent();
        ArrayList<String> styleNameList = rootInfo.getStyleNameList();
        if (styleNameList == null || styleNameList.size() == 0) {
            addStylesFromClip(destDoc, rootInfo);
            return null;
        }
        ArrayList<Integer> stylecolList = rootInfo.getStylecolList();
        ArrayList<Integer> styleTypeList = rootInfo.getStyleTypeList();
        ArrayList<Integer> leaveStyleList = new ArrayList<Integer>();
        ArrayList<Integer> newBasedStyles = new ArrayList<Integer>();
        boolean isonlyOneParaorBlankDoc = rootInfo.isIsonlyOneParaorBlankDoc();
        int size = styleNameList.size();
        boolean[] validBasedStyleCreated = new boolean[size];
        int[] newBasedStyles_ = new int[size];
        ((WPDocument) destDoc).isCreateNewStylePaste();
        // An existing style of type 4094 is used as it is. Any other existing style keeps its
        // destination attributes when it is in use and the clip was not a single paragraph or
        // blank document, or always in paste mode 2; its source index then goes to leaveStyleList.
        // Otherwise the clip attributes overwrite it. A missing name is added with the clip
        // attributes and the stored type.
        for (int i = 0; i < size; i++) {
            String styleName = styleNameList.get(i);
            int newBasedStyle = sm.getStyleIndex1(styleName);
            if (newBasedStyle != -1) {
                if (sm.getStyleType(newBasedStyle) != 4094) {
                    blankDocWorkbook.getSharedAttrLib().getAttrs(268435469, stylecolList.get(i));
                    sm.getStyle(newBasedStyle);
                    // Reads as (!isonlyOneParaorBlankDoc && inUse) || isjoinLocal, since && binds
                    // tighter than ||; in paste mode 2 an existing style is therefore always kept.
                    if (!isonlyOneParaorBlankDoc && sm.isStyleInUse(newBasedStyle) || isjoinLocal) {
                        leaveStyleList.add(basedStyleList.get(i));
                    } else {
                        int newStylecol = SharedAttrLib.copyAttr(
                                blankDocWorkbook.getSharedAttrLib(),
                                destBinder.getSharedAttrLib(),
                                268435469, stylecolList.get(i), 536870912);
                        destBinder.getSharedAttrLib().updateAttrRef(-1, -1,
                                -1, 268435469, newStylecol,
                                destDoc.getSysSheet().getID());
                        short[] basedStyleAttrs = destBinder.getSharedAttrLib()
                                .getAttrs(268435469, newStylecol);
                        sm.setStyle(styleName, basedStyleAttrs);
                        validBasedStyleCreated[i] = true;
                    }
                }
            } else {
                int newStylecol = SharedAttrLib.copyAttr(
                        blankDocWorkbook.getSharedAttrLib(),
                        destBinder.getSharedAttrLib(),
                        268435469, stylecolList.get(i), 536870912);
                destBinder.getSharedAttrLib().updateAttrRef(-1, -1, -1,
                        268435469, newStylecol,
                        destDoc.getSysSheet().getID());
                short[] basedStyleAttrs = destBinder.getSharedAttrLib().getAttrs(
                        268435469, newStylecol);
                int styleType = styleTypeList.get(i);
                newBasedStyle = destDoc.addStyle(
                        new ESimpleAttributeSet(basedStyleAttrs), styleName,
                        styleType);
                validBasedStyleCreated[i] = true;
            }
            // Each index is recorded and marked in use and valid, whether the style was kept,
            // overwritten or added.
            newBasedStyles_[i] = newBasedStyle;
            newBasedStyles.add(newBasedStyle);
            sm.addStyleInUse(newBasedStyle);
            sm.addStyleValid(newBasedStyle);
        }
        // Only overwritten or added styles are flagged, so kept styles keep their list settings.
        // The kept source indexes are stored on info alongside the new list.
        applyPastedStyles(destDoc, rootInfo, validBasedStyleCreated,
                newBasedStyles_);
        rootInfo.setNewBasedStyleList(newBasedStyles);
        rootInfo.setLeaveStyleList(leaveStyleList);
        return newBasedStyles;
    }

}
