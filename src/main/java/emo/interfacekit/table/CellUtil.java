package emo.interfacekit.table;

import app.layout.table.view.TableView;
import app.table.control.TableEditView;
import app.table.model.Table;
import com.android.java.awt.geom.Point2D;
import doc.model.api.Document2;
import emo.interfaces.ss.SpreadsheetBook;
import emo.simpletext.control.SimpleTextView;
import layout.view.LayoutView;

/** Caret helpers of tables: the table views under the caret and the table state it selects. */
public class CellUtil {

    /**
     * The view of the table at offset; of a table split over pages, the part that holds the point
     * p (view coordinates), else the first part.
     */
    public static TableView getTableView(SimpleTextView view, long offset, boolean bias, Point2D.Float p) {
        LayoutView table = TableSpanUtil.getTableAt(view, offset);
        if (!(table instanceof TableView)) {
            return null;
        }
        if (p != null) {
            for (LayoutView part = table; part != null; part = part.getNextFrag()) {
                if (part instanceof TableView && part.layoutContains(p.x, p.y)) {
                    return (TableView) part;
                }
            }
        }
        return (TableView) table;
    }

    /** The row view of a table view that holds offset. */
    public static LayoutView getRowView(LayoutView tableView, long offset, boolean bias) {
        return TableSpanUtil.findViewAt(tableView, offset, bias);
    }

    /**
     * After the caret moved to offsets[0]: the table state follows the table under the caret, or
     * drops its table when the caret left tables.
     */
    public static void updateTableSelection(SimpleTextView view, long[] offsets) {
        TableEditView ft = view.getFTState();
        if (ft == null) {
            return;
        }
        Document2 doc = view.getDocument();
        Table table = TableUtils.findTableAt(offsets[0], doc);
        if (table != null) {
            ft.update();
            ft.setOffset(offsets[0]);
        } else if (ft.getTable() != null) {
            ft.clearSelection();
            ft.update();
        }
    }

    /** No automatic correction while a book is being recovered (its cells are not typed). */
    public static boolean shouldSkipAutoCorrect(SpreadsheetBook book) {
        return book == null || book.isRecovering();
    }
}
