/*
 * Keeps embedded work tables in the document's auxiliary sheet, in cells under key 91, with each
 * table paragraph pointing to its cell through a work-table id read by the style manager;
 * Integer.MIN_VALUE means a paragraph has none. Inserting stores a table and marks a one-newline
 * paragraph with its id. Copy clones each referenced table into the clip binder's sheet, adds a
 * rendered picture to the current clip item and records root triples. Paste reads those triples
 * back in paragraph order, clones into the document sheet and rewrites ids. Remove clears the
 * cells, and three undo edits move table objects in and out of those cells.
 */
package emo.wp.funcs.workTable;

import doc.model.api.DocumentMetadata;
import app.editor.EditorController;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.RawDocument;

import com.android.java.awt.Image;

import emo.chart.model.ApplicationChart;
import emo.commonkit.ShapeHelper;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.interfaces.ss.SheetTableView;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ss.ctrl.EmbedTable;
import emo.ss.model.copy.CopyHelper2;
import emo.system.link.ClipItem;
import emo.wp.control.WPClipManager;
import emo.wp.funcs.AbstractHandler;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;
import java.util.Iterator;

public class WorkTableHandler extends AbstractHandler {
    /**
     * Document that remove works on; the other public methods take their document as an argument
     * instead.
     */
    private Document2 doc;

    /**
     * Undo record for insertWorkTable. Undo takes the table out of its cell and keeps it in et;
     * redo puts it back, so et is non-null only while the insert is undone.
     */
    private static class InsertWorkTable extends UndoEdit2 {
        int col;
        Object et;
        DoorsSheet sheet;

        InsertWorkTable(int col, DoorsSheet sheet) {
            this.col = col;
            this.sheet = sheet;
        }

        /**
         * Disposes the table only if the edit dies while undone, because then nothing in the sheet
         * refers to it.
         */
        @Override
        public void die() {
            Object obj = this.et;
            if (obj instanceof SheetTableView) {
                ((SheetTableView) obj).undoEditDispose();
            }
        }

        @Override
        public boolean redo() {
            this.sheet.modifyCellObject(91, this.col, this.et);
            // Cleared so that die after a redo does not dispose a table the sheet still holds.
            this.et = null;
            return true;
        }

        @Override
        public boolean undo() {
            this.et = this.sheet.getCellObject(91, this.col);
            this.sheet.modifyCellObject(91, this.col, null);
            return true;
        }
    }

    /**
     * Undo record for a paste that stores only the text range. Undo re-reads the paragraphs at
     * that time to find the table objects, and redo puts them back in the same paragraph order.
     */
    private static class PasteEmbedEdit extends UndoEdit2 {
        private ArrayList<Integer> colList;
        private ArrayList<Object> embedTableList;
        private Document2 doc;
        private long length;
        private long offset;

        PasteEmbedEdit(Document2 doc, long offset, long length) {
            this.doc = doc;
            this.offset = offset;
            this.length = length;
        }

        @Override
        public void die() {
            ArrayList<Object> arrayList = this.embedTableList;
            if (arrayList != null) {
                Iterator<Object> it = arrayList.iterator();
                while (it.hasNext()) {
                    Object obj = it.next();
                    if (obj instanceof SheetTableView) {
                        ((SheetTableView) obj).undoEditDispose();
                    }
                }
            }
        }

        @Override
        public boolean redo() {
            long len = this.length;
            int index = 0;
            // Last offset to scan: offset 10 and length 5 give 14; length 0 gives 10, so the
            // paragraph at offset is still visited.
            long end = this.offset + (len > 0 ? len - 1 : 0L);
            STAttrStyleManager man = (WPStyleManager) this.doc.getAttributeStyleManager();
            DoorsSheet sheet = this.doc.getAuxSheet();
            SharedAttrLib attrLib = this.doc.getSharedAttrLib();
            long offset = this.offset;
            while (offset <= end) {
                Element2 element = this.doc.getParagraph(offset);
                // Jumping to the paragraph end moves the loop one paragraph at a time.
                offset = element.getEndOffset(this.doc);
                int id = man.getParaWorkTable(element);
                // index moves through both lists in the order undo filled them; the size checks
                // stop the loop early if more table paragraphs exist now than were saved.
                if (id != Integer.MIN_VALUE && index < this.embedTableList.size() && index < this.colList.size()) {
                    DoorsAttribute info = (DoorsAttribute) this.embedTableList.get(index);
                    int i = index + 1;
                    if (info != null) {
                        int newId = sheet.modifyCellObject(91, this.colList.get(index).intValue(), info);
                        // The cell may come back under a different id, so the paragraph attribute
                        // is rewritten to keep it pointing at the restored table.
                        if (newId != id) {
                            element.setAttrsID(attrLib.setInt(268435469, element.getAttrsID(), -48, newId),
                                    this.doc);
                        }
                    }
                    index = i;
                }
            }
            // Emptied after restoring, so die on a redone edit finds no tables to dispose.
            this.embedTableList.clear();
            this.colList.clear();
            return true;
        }

        @Override
        public boolean undo() {
            long len = this.length;
            long end = this.offset + (len > 0 ? len - 1 : 0L);
            STAttrStyleManager man = (WPStyleManager) this.doc.getAttributeStyleManager();
            DoorsSheet sheet = this.doc.getAuxSheet();
            ArrayList<Object> paste = new ArrayList<>();
            ArrayList<Integer> cols = new ArrayList<>();
            long offset = this.offset;
            while (offset <= end) {
                Element2 element = this.doc.getParagraph(offset);
                offset = element.getEndOffset(this.doc);
                int id = man.getParaWorkTable(element);
                if (id != Integer.MIN_VALUE) {
                    paste.add(sheet.getCellObject(91, id));
                    cols.add(Integer.valueOf(id));
                    sheet.modifyCellObject(91, id, null);
                }
            }
            this.embedTableList = paste;
            this.colList = cols;
            return true;
        }
    }

    /**
     * Undo record for remove, built after the cells are already cleared. It holds the removed
     * objects and the ids they came from, in matching positions.
     */
    private static class RemoveEmbedEdit extends UndoEdit2 {
        private ArrayList<Integer> colList;
        private ArrayList<Object> embedTableList;
        private DoorsSheet sheet;

        RemoveEmbedEdit(ArrayList<Object> mbj, ArrayList<Integer> cols, DoorsSheet sheet1) {
            this.embedTableList = mbj;
            this.colList = cols;
            this.sheet = sheet1;
        }

        @Override
        public void die() {
            Iterator<Object> it = this.embedTableList.iterator();
            while (it.hasNext()) {
                Object mbj = it.next();
                if (mbj instanceof SheetTableView) {
                    ((SheetTableView) mbj).undoEditDispose();
                }
            }
        }

        @Override
        public boolean redo() {
            // colList is kept across undo and redo. embedTableList starts empty after an undo, so
            // redo refills it in id order.
            int len = this.colList.size();
            for (int i = 0; i < len; i++) {
                int col = this.colList.get(i).intValue();
                this.embedTableList.add(this.sheet.getCellObject(91, col));
                this.sheet.modifyCellObject(91, col, null);
            }
            return true;
        }

        @Override
        public boolean undo() {
            // Walking backward lets remove(i) take the last element each time while i still
            // indexes the matching id in colList.
            for (int i = this.embedTableList.size() - 1; i >= 0; i--) {
                int col = this.colList.get(i).intValue();
                this.sheet.modifyCellObject(91, col, this.embedTableList.remove(i));
            }
            return true;
        }
    }

    public WorkTableHandler(Document2 doc2) {
        this.doc = doc2;
    }

    /**
     * Clears the special paragraph type over the given range. Paste uses it for a table paragraph
     * whose clip object is gone, so the paragraph does not stay marked as a table.
     */
    private void handleIrregularPara(long startOffset, long length) {
        new ESimpleAttributeSet();
        ESimpleAttributeSet attrset = new ESimpleAttributeSet();
        this.doc.getAttributeStyleManager().setParaSpecialType(attrset, Integer.MIN_VALUE);
        ((WPDocument) this.doc).msetParagraphAttributes(startOffset, length, attrset);
    }

    /**
     * Always returns null; its work goes into meta, which must be a WPClipItemInfo, by cloning the
     * tables and recording their roots.
     */
    @Override
    public int[][] copy(Document2 document, long offset, long length, DocumentMetadata meta) {
        WPClipItemInfo rawDoc = (WPClipItemInfo) meta;
        DoorsSheet sheet = document.getAuxSheet();
        // A sheet with no cells under key 91 holds no tables, so there is nothing to copy.
        if (ElementUtil.getColumnCount(sheet, 91) == 0) {
            return null;
        }
        long len = offset + (length > 0 ? length - 1 : 0L);
        STAttrStyleManager man = (WPStyleManager) document.getAttributeStyleManager();
        int sourceSheetId = document.getAuxSheet().getID();
        DoorsSheet subSheet = rawDoc.getClipBinder().getSheet(sourceSheetId);
        ArrayList<Integer> rootCol = null;
        while (offset <= len) {
            Element2 element = document.getParagraph(offset);
            offset = element.getEndOffset(document);
            int id = man.getParaWorkTable(element);
            if (id != Integer.MIN_VALUE) {
                DoorsAttribute obj = (DoorsAttribute) sheet.getCellObject(91, id);
                if (obj != null) {
                    DoorsAttribute tObj = obj.clone(sheet, 91, subSheet, 91, sourceSheetId);
                    // The clone keeps its source id in the clip sheet when that cell is free;
                    // otherwise setCellObject places it in a new column and returns that column.
                    int col = 0;
                    if (subSheet.getCellObject(91, id) == null) {
                        col = subSheet.modifyCellObject(91, id, tObj);
                    } else {
                        col = subSheet.setCellObject(91, tObj);
                    }
                    // A one-character copy holds exactly this table paragraph, and flag 9 on the
                    // clip info records that.
                    if (length == 1) {
                        rawDoc.setFlag(9, true);
                    }
                    ClipItem cItem = WPClipManager.INSTANCE.getClipItem();
                    if (cItem != null) {
                        EmbedTable et = (EmbedTable) tObj;
                        ShapeObject chartShape = null;
                        // A chart shape is taken only while the table is being edited; the chart
                        // is rendered only if that shape has object type 3, and otherwise the
                        // table itself is rendered.
                        if (et.isEditing()) {
                            chartShape = et.getTableChartSolid();
                        }
                        int index2 = 0;
                        if (chartShape == null || chartShape.getObjectType() != 3) {
                            // no chart being edited: render the table itself as a temporary shape
                            SimpleTextView txt = TextControl.getInstance().getEWord(document);
                            if (txt != null) {
                                EditorController edit = txt.getMediator();
                                ShapeObject sobj = edit.getSolidObject(et);
                                // The temporary shape gets its fill made invisible and is sized to
                                // the table, so only the table content shows in the picture.
                                sobj.setFillAttLib(sobj.getFillInfo().setVisible(sobj.getShareAttLib(), sobj.getFillAttRow(), sobj.getFillAttLib(), false));
                                sobj.setSize(et.getWidth(true), et.getHeight(true));
                                CopyHelper2.addPicture(ShapeHelper.renderObjects(new ShapeObject[]{sobj}, true), cItem, -1, et.getSheetID());
                                // The temporary shape's data and shape cells are deleted from the
                                // active sheet and the shape is disposed, so rendering leaves
                                // nothing behind in the document.
                                edit.getActiveCellSheet().delCellObject(48, sobj.getDataPointer());
                                edit.getActiveCellSheet().delCellObject(26, sobj.getShapePointer());
                                sobj.dispose();
                            }
                        } else {
                            Image src = ShapeHelper.renderObjects(new ShapeObject[]{chartShape}, true);
                            if (src != null) {
                                if (chartShape.getDataByPointer() instanceof ApplicationChart) {
                                    index2 = ((ApplicationChart) chartShape.getDataByPointer()).getIndex();
                                }
                                CopyHelper2.addPicture(src, cItem, index2, et.getSheetID());
                            }
                        }
                    }
                    if (rootCol == null) {
                        rootCol = new ArrayList<>();
                    }
                    // Each copied table adds a triple of 4653056, 91 and its clip column, which
                    // convertCliptoData packs into the roots that paste reads.
                    rootCol.add(4653056);
                    rootCol.add(91);
                    rootCol.add(Integer.valueOf(col));
                }
            }
        }
        if (rootCol == null) {
            return null;
        }
        rawDoc.addWorkTableRoots(WPClipItemInfo.convertCliptoData(rootCol, sourceSheetId, 1));
        return null;
    }

    @Override
    public int getHandlerType() {
        return 20;
    }

    /**
     * Inserts the table as a paragraph of its own at offset. If offset is inside a paragraph, a
     * newline is inserted first and offset moves just past it, so the table starts a new
     * paragraph.
     */
    public void insertWorkTable(SheetTableView table, Document2 document, long offset) {
        ESimpleAttributeSet attributes = new ESimpleAttributeSet();
        Element2 element = document.getParagraph(offset);
        if (element.getStartOffset(document) != offset) {
            SimpleTextView eWord = TextControl.getInstance().getEWord(document);
            ((AWHandler) document.getHandler(21)).handlerBreak(eWord, offset, "\n", attributes);
            offset = document.insertString(offset, "\n", attributes) + 1;
        }
        DoorsSheet sheet = document.getAuxSheet();
        // The cell id returned here is what the paragraph attribute and the undo record both refer
        // to.
        int col = sheet.setCellObject(91, table);
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new InsertWorkTable(col, sheet));
        }
        STAttrStyleManager man = (WPStyleManager) document.getAttributeStyleManager();
        man.setParaWorkTable(attributes, col);
        man.setParaSpecialType(attributes, -48);
        document.insertWorkTable(offset, String.valueOf('\n'), attributes);
    }

    /**
     * Restores tables for a pasted range. meta must be a WPClipItemInfo whose work-table roots
     * line up, row by row, with the table paragraphs of the range in order.
     */
    @Override
    public void paste(Document2 document, long offset, long length, DocumentMetadata meta) {
        WPClipItemInfo rawDoc = (WPClipItemInfo) meta;
        int col;
        int[][] colsStar = rawDoc.getWorkTableRoots();
        if (colsStar == null) {
            return;
        }
        DoorsSheet sheet = document.getAuxSheet();
        if (sheet.getAppType() != 2) {
            int sheetId = sheet.getMainSheet().getID();
            // Only main sheets with an id above 65536 and outside 465537 to 475536 go on to the
            // paste below.
            if (sheetId > 65536 && (sheetId < 465537 || sheetId > 475536)) {
                long len = offset + (length > 0 ? length - 1 : 0);
                STAttrStyleManager man = (WPStyleManager) document.getAttributeStyleManager();
                int sourceID = document.getAuxSheet().getID();
                DoorsSheet subSheet = rawDoc.getClipBinder().getSheet(sourceID);
                SharedAttrLib attrLib = document.getSharedAttrLib();
                long curOffset = offset;
                boolean singlePara = length == 1;
                // Caption insertion is considered only for a one-character paste whose root clip
                // info, found by following parents to the top, was copied as a single work table.
                if (singlePara) {
                    WPClipItemInfo rc = rawDoc;
                    while (rc != null && rc.getParent() != null) {
                        rc = rc.getParent();
                    }
                    singlePara = rc.isSingleCopyWorKTable();
                }
                SimpleTextView ctrl = TextControl.getInstance().getEWord(document);
                int index = 0;
                while (curOffset <= len) {
                    Element2 element = document.getParagraph(curOffset);
                    curOffset = element.getEndOffset(document);
                    int id = man.getParaWorkTable(element);
                    if (id != Integer.MIN_VALUE) {
                        int col2 = colsStar[index][0];
                        DoorsAttribute obj = (DoorsAttribute) rawDoc.getRootObject(colsStar[index][2], col2, colsStar[index][3], colsStar[index][4]);
                        // A roots row is used up for every table paragraph, even when its object
                        // is missing, which keeps the later rows lined up with later paragraphs.
                        index++;
                        if (obj != null) {
                            int wt = sheet.setCellObject(91, obj.clone(subSheet, 91, sheet, 91, sourceID));
                            element.setAttrsID(attrLib.setInt(268435469, element.getAttrsID(), -48, wt), document);
                            if (singlePara && (offset < 1152921504606846976L || offset >= 5764607523034234880L)) {
                                if (((EmbedTable) obj).getTableChart() >= 0) {
                                    // A table with a chart (getTableChart() >= 0) gives col 1 and
                                    // so CHECK[0]; one without gives col 0 and CHECK[1].
                                    col = 1;
                                } else {
                                    col = 0;
                                }
                                ((CaptionHandler) document.getHandler(16)).insertAutoCaption(CaptionConstantsObj.CHECK[col ^ 1], ctrl, Long.valueOf(offset));
                            }
                        } else {
                            // No clip object exists for this table paragraph, so its special type
                            // is cleared over the whole paragraph.
                            long start = element.getStartOffset(document);
                            handleIrregularPara(start, curOffset - start);
                        }
                    }
                }
                if (document.getUndoFlag()) {
                    // The edit stores only offset and length, and its undo finds the pasted tables
                    // again from the paragraphs.
                    document.fireUndoableEditUpdate(new PasteEmbedEdit(document, offset, length));
                }
            }
        }
    }

    /**
     * Clears the table cell of every table paragraph that overlaps the range. The undo edit is
     * sent without checking the undo flag, and it is sent even when no table paragraph was found.
     */
    @Override
    public void remove(long offset, long length) {
        DoorsSheet sheet = this.doc.getAuxSheet();
        if (ElementUtil.getColumnCount(sheet, 91) == 0) {
            return;
        }
        long len = offset + (length > 0 ? length - 1 : 0);
        STAttrStyleManager man = (WPStyleManager) this.doc.getAttributeStyleManager();
        ArrayList<Object> removeObjects = new ArrayList<>();
        ArrayList<Integer> cols = new ArrayList<>();
        while (offset <= len) {
            Element2 element = this.doc.getParagraph(offset);
            offset = element.getEndOffset(this.doc);
            int id = man.getParaWorkTable(element);
            if (id != Integer.MIN_VALUE) {
                // Objects and ids are added in the same order, so RemoveEmbedEdit can pair them by
                // position.
                removeObjects.add(sheet.getCellObject(91, id));
                cols.add(Integer.valueOf(id));
                sheet.modifyCellObject(91, id, null);
            }
        }
        this.doc.fireUndoableEditUpdate(new RemoveEmbedEdit(removeObjects, cols, sheet));
    }
}
