package app.ruler.style;

import app.table.model.Table;
import app.table.model.TableAttr;
import app.table.model.TableCell;
import app.table.model.TableRow;
import com.android.java.awt.Color;
import doc.model.api.Document2;
import emo.commonkit.FillPaintKit;
import emo.doors.BasicRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.table.model.FTModel;
import emo.table.model.undo.TableOpUndo;
import java.util.ArrayList;

/**
 * What a table sort checks on the table's grid before it starts: the key type of a column and
 * whether vertically merged cells stand in the sorted rows (a sort moves whole rows, so a cell
 * that spans rows cannot be sorted). Also applies a table style (the look a new table is made
 * with) to a table.
 */
public final class RulerStyleUtil {

    /**
     * The colours of the table styles, by (style id - 10) % 7: the gallery's ids (10 to 51,
     * ViewControllerPG.TABLE_STYLE_INDEX) run in rows of seven, the dark text colour and then the
     * six accents of the default theme (the colours TagRegistry gives dk1 and accent1-6). The tree
     * holds no style definitions beyond these colours: this is their plainest working form.
     */
    private static final int[] STYLE_COLORS = {0x000000, 0x4f81bd, 0xc0504d, 0x9bbb59, 0x8064a2, 0x4bacc6, 0xf79646};

    /** Column of the document's fill attributes that holds cell shading (as TableSelectionHelper.applyCellColor). */
    private static final int SHADING_COLUMN = 268435479;

    private RulerStyleUtil() {
    }

    /**
     * Key type of the cell at the grid position, as TableSort reads keys: 1 number, 2 date or
     * time, 0 text (also for an empty or missing cell).
     */
    public static int getSortType(FTModel model, int row, int col, Worksheet sheet) {
        TableCell cell = model.getCellForGrid(row, col);
        Object value = cell != null ? cell.getCellValue() : null;
        if (value instanceof SheetFormula) {
            value = ((SheetFormula) value).getValue();
        }
        if (value instanceof Number) {
            return 1;
        }
        if (value == null) {
            return 0;
        }
        String text = (value instanceof ComposeElement ? ((ComposeElement) value).getText() : value.toString()).trim();
        if (text.isEmpty()) {
            return 0;
        }
        if (!Double.isNaN(sheet.parseNumber(text, null, 1))) {
            return 1;
        }
        return Double.isNaN(sheet.parseTime(text)) ? 0 : 2;
    }

    /** Row sort of the whole table: true when one of its cells spans more than one row. */
    public static boolean isFullSheetSelection(FTModel model) {
        return isBlockedRangeOffset(model, model.getStartRow(), model.getStartCol(), model.getEndRow(),
                model.getEndCol());
    }

    /** Column sort of the whole table: true when one of its cells spans more than one column. */
    public static boolean isFullSheetRange(FTModel model) {
        return isBlockedRange(model, model.getStartRow(), model.getStartCol(), model.getEndRow(), model.getEndCol());
    }

    /** Row sort: true when a cell in the grid range (bounds included) spans more than one row. */
    public static boolean isBlockedRangeOffset(FTModel model, int startRow, int startCol, int endRow, int endCol) {
        return hasSpan(model, startRow, startCol, endRow, endCol, true);
    }

    /** Column sort: true when a cell in the grid range (bounds included) spans more than one column. */
    public static boolean isBlockedRange(FTModel model, int startRow, int startCol, int endRow, int endCol) {
        return hasSpan(model, startRow, startCol, endRow, endCol, false);
    }

    private static boolean hasSpan(FTModel model, int startRow, int startCol, int endRow, int endCol, boolean rows) {
        for (int r = Math.max(startRow, model.getStartRow()); r <= endRow; r++) {
            for (int c = Math.max(startCol, model.getStartCol()); c <= endCol; c++) {
                TableCell cell = model.getCellForGrid(r, c);
                BasicRange range = cell != null ? cell.getRange() : null;
                if (range != null && (rows ? range.getEndRow() > range.getStartRow()
                        : range.getEndColumn() > range.getStartColumn())) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Applies the table style look to the table and keeps it there (TableAttr.getStyleLook) so that
     * resetRuler can apply it again. look[0] is the style id (TableDefaults.getMargins: 0 none),
     * look[1] to look[4] the options of actions 131-134, 2 on and 0 off: header row, first
     * column, last row, last column. The cells of each option that is on are shaded with the
     * style's colour; the others keep their own shading. With undoable the shading is recorded
     * for undo as TableSelectionHelper.applyCellColor records it.
     */
    public static void applyRuler(SimpleTextView view, int[] look, boolean undoable, Table table) {
        TableAttr attr = table.getTableAttr();
        attr.setStyleIndex(look[0]);
        attr.setStyleLook(look);
        attr.setAutoFormat(true);
        shadeStyleCells(view != null ? view.getDocument() : table.getDocument(), look, undoable, table);
    }

    /** Applies the table style the table was made with again (nothing for a table without one). */
    public static void resetRuler(Table table, boolean undoable) {
        int[] look = table.getTableAttr().getStyleLook();
        if (look != null && look[0] != 0) {
            shadeStyleCells(table.getDocument(), look, undoable, table);
        }
    }

    private static void shadeStyleCells(Document2 doc, int[] look, boolean undoable, Table table) {
        int id = look[0];
        Color color = new Color(STYLE_COLORS[((id - 10) % 7 + 7) % 7]);
        int fill = FillPaintKit.setPatternFill(ElementUtil.getAttrLib(doc), SHADING_COLUMN, -1, 0, -1, Color.WHITE, -1, color, 0);
        if (undoable && doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new TableOpUndo(table, new long[]{table.getStartOffset(), table.getEndOffset()}, 12));
        }
        ArrayList<TableRow> rows = table.getRows();
        int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            ArrayList<TableCell> cells = rows.get(i).getChildren();
            // The last child of a row is its end mark, not a cell.
            int last = cells.size() - 2;
            for (int k = 0; k <= last; k++) {
                boolean on = (i == 0 && isOn(look, 1)) || (k == 0 && isOn(look, 2))
                        || (i == rowCount - 1 && isOn(look, 3)) || (k == last && isOn(look, 4));
                if (on) {
                    cells.get(k).getFormat().setRotation(fill);
                }
            }
        }
    }

    private static boolean isOn(int[] look, int option) {
        return look.length > option && look[option] == 2;
    }
}
