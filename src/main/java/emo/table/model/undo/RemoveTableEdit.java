package emo.table.model.undo;

import app.table.model.Table;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphUtil;
import app.doc.util.ShortTableSearch;
import java.util.ArrayList;

/**
 * Undo step of TableUtils.removeTables for the table TableRangeEditor.removeTable takes out: the
 * table's entry in the document's table list, its object (aux sheet row 89) and the table
 * attribute (16048) on its paragraph and leaf, with the paragraph's own attributes, and the list
 * entries of the tables in its cells. It is recorded before the table's text goes, so that undo
 * puts these back, as InsertTableEdit.redo does, once the text is back; redo takes them out again.
 */
public class RemoveTableEdit extends EAbstractUndoableEdit {

    private Document2 document;
    private Table table;
    private ArrayList<Table> nested;
    private final long offset;
    private final int objectIndex;
    private final short[] tableAttr;
    private final int paragraphAttrs;

    public RemoveTableEdit(Document2 document, Table table, ArrayList<Table> nested, long offset) {
        this.document = document;
        this.table = table;
        this.nested = nested;
        this.offset = offset;
        // Read before removeTables clears the paragraph's attributes.
        this.tableAttr = table.getElement().getOtherAttr();
        this.objectIndex = ShortTableSearch.findValue(tableAttr, 16048);
        this.paragraphAttrs = table.getElement().getAttrsID();
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        try {
            document.writeLock();
            Element2 paragraph = ParagraphUtil.computeParagraph(document, offset);
            Element2 leaf = document.getLeaf(offset);
            ElementUtil.setObject(document, document.getAuxSheet(), 89, objectIndex, table);
            leaf.setOtherAttr(tableAttr);
            paragraph.setOtherAttr(tableAttr);
            paragraph.setAttrsID(paragraphAttrs, document);
            table.setElement(paragraph);
            TableUtils.registerTable(document, table);
            for (Table t : nested) {
                TableUtils.addTableToList(document, t);
            }
        } finally {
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
            TableUtils.removeTables(document, new Table[] {table});
            TableUtils.getTables(document).removeAll(nested);
        } finally {
            document.writeUnlock();
        }
        return true;
    }

    @Override
    public void die() {
        super.die();
        document = null;
        table = null;
        nested = null;
    }
}
