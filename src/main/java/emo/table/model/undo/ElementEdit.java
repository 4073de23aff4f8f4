/*
 * Undo record for three kinds of table change, chosen by editKind. Kind 1 swaps a cell's
 * BasicRange, kind 2 writes a cell extended attribute on a sheet found by document index, and kind
 * 3 removes or re-inserts an array of TableElements in a row, starting at colIndex. Each
 * constructor fills only the fields its kind uses, and nothing checks that the kind passed matches
 * the constructor. Every change runs under the document write lock, and for kind 3 the first undo
 * also attaches a TableChangeEvent to the event given at creation.
 */
package emo.table.model.undo;

import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import emo.doors.BasicRange;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.undo.UndoEdit2;
import emo.table.model.TableChangeEvent;

public class ElementEdit extends UndoEdit2 {

    /**
     * Set after the first kind 3 undo, so the TableChangeEvent is attached to the shared event
     * only once, however often the edit is undone.
     */
    private boolean eventDone = false;
    private TableRow row;
    private int colIndex;
    private Object value;

    /**
     * For kind 3, true when the elements were inserted, so undo removes them and redo inserts them
     * again; false means the reverse.
     */
    private boolean insert;
    /**
     * 其它的事件
     */
    private DocumentEvent event;
    private Table table;
    private int rowIndex;
    private Document2 document;
    private int docIndex;
    private int onValue;
    private int offValue;
    /**
     * 1 单元格的范围
     * 2 单元格的扩展属性
     * 3 合并行
     */
    private int editKind;

    /**
     * insert=true 撤消时移除
     * insert=false    删除
     *
     * @param kind     1 单元格的范围
     *                 2 单元格的扩展属性
     *                 3 合并行
     */
    public ElementEdit(TableRow row, int colIndex, Object value, boolean insert, int kind, DocumentEvent event) {
        this.row = row;
        this.colIndex = colIndex;
        this.value = value;
        this.insert = insert;
        this.editKind = kind;
        this.event = event;
    }

    public ElementEdit(Table table, int rowIndex, int columnIndex, Object value, int kind) {
        this.table = table;
        this.rowIndex = rowIndex;
        this.colIndex = columnIndex;
        this.value = value;
        this.editKind = kind;
    }

    public ElementEdit(Document2 document, int docIndex, int rowIndex, int columnIndex, int onFlag, int offFlag, int kind) {
        this.document = document;
        this.docIndex = docIndex;
        this.rowIndex = rowIndex;
        this.colIndex = columnIndex;
        this.onValue = onFlag;
        this.offValue = offFlag;
        this.editKind = kind;
    }

    private void restoreRange() {
        // Skipped once die has cleared table, or when the table has no rows.
        if (table == null) return;
        if (table.getChildrenCount() <= 0) return;
        Document2 document = table.getDocument();
        try {
            document.writeLock();
            TableCell cell = table.getCell(rowIndex, colIndex);
            BasicRange newRange = cell.getRange();
            // The range is swapped rather than simply set: the cell takes the stored range, and
            // the stored value becomes a clone of the range the cell had. Calling this again
            // therefore reverses it, which lets undo and redo share one method.
            cell.setRange((BasicRange) value);
            value = newRange.clone();
        } finally {
            document.writeUnlock();
        }
    }

    private void setEventDone(boolean eventDone) {
        this.eventDone = eventDone;
    }

    private void applyFlags(boolean isUndo) {
        try {
            document.writeLock();
            // Undo writes onValue and redo writes offValue, both to the same attribute key on the
            // sheet found by docIndex.
            int value = isUndo ? onValue : offValue;
            TableUtils.setCellExtAttr(TableUtils.getSheetByID(document, docIndex), rowIndex, colIndex, 32708, value);
        } finally {
            document.writeUnlock();
        }
    }

    @Override
    public void die() {
        this.table = null;
        this.row = null;
        this.value = null;
    }

    @Override
    public boolean redo() {
        if (canRedo()) {
            if (editKind == 1) {
                restoreRange();
            } else if (editKind == 2) {
                applyFlags(false);
            } else if (editKind == 3) {
                Document2 document = row.getParent().getDocument();
                try {
                    document.writeLock();
                    if (!insert) {
                        // Removal uses the array length as the count: with colIndex 2 and three
                        // stored elements, entries 2 to 4 are removed. Insertion passes 0 as the
                        // count and the array as the new elements.
                        row.replace(row.getParent().getDocument(), colIndex, ((TableElement[]) value).length, null, null, null);
                    } else {
                        row.replace(row.getParent().getDocument(), colIndex, 0, (TableElement[]) value, null, null);
                    }
                } finally {
                    document.writeUnlock();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (canUndo()) {
            if (editKind == 1) {
                restoreRange();
            } else if (editKind == 2) {
                applyFlags(true);
            } else if (editKind == 3) {
                // Kind 3 undo casts the row's parent to Table, which the change event is built
                // from.
                Table table = (Table) this.row.getParent();
                Document2 document = table.getDocument();
                try {
                    document.writeLock();
                    if (insert) {
                        row.replace(row.getParent().getDocument(), colIndex, ((TableElement[]) value).length, null, null, null);
                        // 触发ts的删除（插入）事件
                        if (event != null && !eventDone) {
                            // Undoing an insert puts the elements in the second element slot of
                            // the event, and undoing a delete puts them in the first; both use
                            // code 4.
                            TableChangeEvent tce = new TableChangeEvent(table, row, row.getIndex(), colIndex, null, (TableElement[]) value, 4);
                            event.setTableRange(tce);
                            setEventDone(true);
                        }
                    } else {
                        row.replace(row.getParent().getDocument(), colIndex, 0, (TableElement[]) value, null, null);
                        if (event != null && !eventDone) {
                            TableChangeEvent tce = new TableChangeEvent(table, row, row.getIndex(), colIndex, (TableElement[]) value, null, 4);
                            event.setTableRange(tce);
                            setEventDone(true);
                        }
                    }
                } finally {
                    document.writeUnlock();
                }
            }

            return true;
        }
        return false;
    }

}
