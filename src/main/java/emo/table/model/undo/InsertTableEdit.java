package emo.table.model.undo;

import app.table.model.Table;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.TextModelUtil;
import emo.table.model.FTModel;
import emo.wp.model.WPDocument;

/**
 * Undo step of TableRangeEditor.insertTable: the table's break paragraph(s) inserted at offset, the
 * table's span reserved behind them, the model registered in the document's table list and in
 * the aux sheet (object row 89 at objectIndex), and the table attribute (16048) on the table's
 * paragraph and leaf. Undo takes all of it out again, redo puts the same leaves and model back; the
 * table's paragraph is the one the break splits off again, given the attributes insertTable gave it.
 */
public class InsertTableEdit extends EAbstractUndoableEdit {

    private Document2 document;
    private FTModel model;
    private final long offset;
    private final int objectIndex;
    private Element2[] elements;
    private final int breakLength;
    private final boolean doubleBreak;
    private final long tableLength;
    private final short[] tableAttr;

    public InsertTableEdit(Document2 document, FTModel model, long offset, int objectIndex, Element2[] elements,
            String breaks, boolean doubleBreak, long tableLength, short[] tableAttr) {
        this.document = document;
        this.model = model;
        this.offset = offset;
        this.objectIndex = objectIndex;
        this.elements = elements;
        this.breakLength = breaks.length();
        this.doubleBreak = doubleBreak;
        this.tableLength = tableLength;
        this.tableAttr = tableAttr;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        try {
            document.writeLock();
            document.getPM().setTracking(false);
            TableUtils.removeTables(document, new Table[] {model});
            document.removeOffset(offset + breakLength, tableLength - 1L, true);
            ChangeEvent event = new ChangeEvent(document, offset, breakLength, 2, 0);
            TextModelUtil.INSTANCE.applyRemove(offset, breakLength, event);
            ((WPDocument) document).fireRemoveUpdate(event);
        } finally {
            document.getPM().setTracking(true);
            document.writeUnlock();
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        try {
            document.writeLock();
            document.getPM().setTracking(false);
            ChangeEvent event = new ChangeEvent(document, offset, breakLength, 1, 0);
            TextModelUtil.INSTANCE.applyInsert(offset, breakLength, elements, -2, event);
            document.insertOffset(offset + breakLength, tableLength - 1L, true);
            // The table is tied to the paragraph and leaf of the last break, as insertTable tied it.
            Element2 paragraph = ParagraphUtil.computeParagraph(document, offset + (doubleBreak ? 1 : 0));
            Element2 leaf = document.getLeaf(offset + (doubleBreak ? 1 : 0));
            ElementUtil.setObject(document, document.getAuxSheet(), 89, objectIndex, model);
            leaf.setOtherAttr(tableAttr);
            paragraph.setAttrsID(model.getElement().getAttrsID(), document);
            paragraph.setOtherAttr(tableAttr);
            model.setElement(paragraph);
            TableUtils.registerTable(document, model);
            ((WPDocument) document).fireInsertUpdate(event);
        } finally {
            document.getPM().setTracking(true);
            document.writeUnlock();
        }
        return true;
    }

    @Override
    public void die() {
        super.die();
        document = null;
        model = null;
        elements = null;
    }
}
