package emo.table.control;

import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableRow;
import com.syrotro.office.base.R;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.SheetUtils;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.table.model.TableRangeEditor;
import emo.wp.model.ParagraphModel;
import emo.wp.model.WPStyleManager;
import java.util.ArrayList;

/**
 * Turns a table into text: each row becomes a paragraph, its cells' texts joined by a separator
 * (the table-to-text conversion; TableActionManager.applyKey hands it the separator the user
 * chose, and a paste into vertical text, where tables cannot stand, turns the pasted tables into
 * tab separated text in the direction and the text frame of the paragraph that receives them).
 */
public final class TableControl {

    private TableControl() {
    }

    /** Converts the table at offset with no direction or frame of its own. */
    public static void typeCharacter(SimpleTextView view, long offset, char separator, boolean undoable, boolean select) {
        setTableDirection(view, offset, separator, undoable, select, 0, null, false);
    }

    /**
     * Converts the table at offset into text. The new paragraphs take the text direction
     * (0 leaves it as it is) and, with keepFrame, the text frame paraModel. With undoable the
     * conversion is one undo step; with select the caret goes to the start of the new text.
     * Cells that only continue a merged cell give no text.
     */
    public static void setTableDirection(SimpleTextView view, long offset, char separator, boolean undoable,
            boolean select, int direction, ParagraphModel paraModel, boolean keepFrame) {
        Document2 doc = view.getDocument();
        Table table = TableUtils.findTableAt(offset, doc);
        if (table == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        ArrayList<TableRow> rows = table.getRows();
        for (int i = 0, rowCount = rows.size(); i < rowCount; i++) {
            ArrayList<TableCell> cells = rows.get(i).getChildren();
            boolean firstCell = true;
            // The last child of a row is its end mark, not a cell.
            for (int k = 0, n = cells.size() - 1; k < n; k++) {
                TableCell cell = cells.get(k);
                if (cell.isFormula()) {
                    continue;
                }
                if (!firstCell) {
                    text.append(separator);
                }
                firstCell = false;
                Object value = cell.getCellValue();
                String cellText = value instanceof Element2 ? SheetUtils.getPlainText((Element2) value) : null;
                if (cellText != null) {
                    text.append(cellText);
                }
            }
            text.append('\n');
        }
        long start = table.getStartOffset();
        AttributeSet2 inputAttrs = view.getInputAttributes();
        if (undoable) {
            view.initActiveCompoundEdit();
        }
        TableRangeEditor.removeTable(table);
        doc.insertString(start, text.toString(), inputAttrs, false);
        if (direction != 0 || (keepFrame && paraModel != null)) {
            ESimpleAttributeSet paraAttrs = new ESimpleAttributeSet();
            if (direction != 0) {
                doc.getAttributeStyleManager().setTextDirection(paraAttrs, direction);
            }
            if (keepFrame && paraModel != null && doc.getAttributeStyleManager() instanceof WPStyleManager) {
                ((WPStyleManager) doc.getAttributeStyleManager()).setFrameModel(paraAttrs, paraModel.copy());
            }
            doc.setParagraphAttributes(start, text.length(), paraAttrs);
        }
        if (undoable) {
            view.fireUndoableEditUpdate(MainApp.getResourceString(R.string.TABLETOTEXT));
        }
        if (select) {
            view.getCaret().moveCaret(start);
        }
    }
}
