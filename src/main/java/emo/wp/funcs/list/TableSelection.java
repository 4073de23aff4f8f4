package emo.wp.funcs.list;

import app.table.model.Table;
import app.table.model.TableCell;
import doc.model.api.Document2;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;

/**
 * Table cell selections of the list commands.
 */
final class TableSelection {

    private TableSelection() {
    }

    /**
     * Widens each range of a selection array (ranges[0] ranges, the pairs from index 2) whose
     * ends lie in table cells to the whole cells at its ends, so that a list command on selected
     * cells takes all their paragraphs; ranges in the same cell become equal
     * (BNUtility.mergeFTTableSelectRange drops the repeats).
     */
    static void expandSelection(SimpleTextView control, long[] ranges) {
        Document2 doc = control.getDocument();
        int count = (int) ranges[0];
        for (int i = 1; i <= count && i * 2 + 1 < ranges.length; i++) {
            long start = ranges[i * 2];
            long end = ranges[i * 2 + 1];
            TableCell first = cellAt(doc, start);
            if (first != null) {
                ranges[i * 2] = first.getStartOffset();
            }
            TableCell last = cellAt(doc, end > start ? end - 1 : end);
            if (last != null) {
                ranges[i * 2 + 1] = last.getEndOffset();
            }
        }
    }

    private static TableCell cellAt(Document2 doc, long offset) {
        Table table = TableUtils.findTableAt(offset, doc);
        return table == null ? null : table.getCell(offset, doc);
    }
}
