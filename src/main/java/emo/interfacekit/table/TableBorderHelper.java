package emo.interfacekit.table;

import java.util.ArrayList;
import java.util.Arrays;

import app.commonobj.style.ArrowStyle;
import app.table.model.Table;
import app.table.model.TableCell;
import com.android.java.awt.Color;
import doc.model.api.Document2;
import emo.commonobj.ChartStyle;
import emo.simpletext.control.SimpleTextView;

/**
 * Border questions of the table cells in a selection: which tables and cells are selected, the
 * border style of the selection (built by the table controller), and how a border line meets the
 * border of a neighbouring cell.
 * <p>
 * lineStyle, lineColor and lineWidth hold one border line: the caller sets them, calls a resolve
 * method and reads them back.
 */
public class TableBorderHelper {

    /** Line type of the border line being resolved; -1 no line. */
    public static int lineStyle = -1;
    public static Color lineColor;
    public static float lineWidth;

    /** The selected ranges of the view (pairs of offsets). */
    public static long[] getSelectionOffsets(SimpleTextView view, boolean multiSelect) {
        return TableCellUtil.getSelectionRanges(view);
    }

    /** The table that holds all ranges, or the innermost table that holds both ends. */
    public static Table getSelectedTable(Document2 doc, long[] ranges) {
        Table table = TableCellUtil.getTable(doc, ranges);
        if (table == null && ranges != null && ranges.length >= 2) {
            table = TableUtils.getCommonTable(doc, new long[]{ranges[0], ranges[ranges.length - 1]});
        }
        return table;
    }

    /** Every table that the selection of the view touches. */
    public static Table[] getSelectedTables(SimpleTextView view, boolean unused) {
        long[] ranges = getSelectionOffsets(view, false);
        Document2 doc = view.getDocument();
        long start = ranges[0];
        long end = ranges[ranges.length - 1];
        Table table = TableCellUtil.getTable(doc, start, end);
        if (table != null) {
            return new Table[]{table};
        }
        ArrayList<Table> list = new ArrayList<Table>();
        for (Table t : TableUtils.getTablesBetween(doc, start, end)) {
            if (t != null) {
                list.add(t);
            }
        }
        return list.toArray(new Table[0]);
    }

    /** Border style of the selected cells, as the table controller builds it. */
    public static ArrowStyle getBorders(SimpleTextView view) {
        long[] ranges = getSelectionOffsets(view, false);
        Table table = getSelectedTable(view.getDocument(), ranges);
        if (table == null || view.getTableManager() == null) {
            return null;
        }
        return view.getTableManager().getTableActionManager().getCellRange(table, ranges);
    }

    /**
     * For a right-to-left table (direction 1) the sides turn as it is drawn: the style's left line
     * (End) and its right line (Start) are exchanged, with their set and mixed flags.
     */
    public static void fillStyle(ArrowStyle style, boolean unused) {
        int leftIndex = style.getEndIndex();
        Color leftColor = style.getEndColor();
        float leftWidth = style.getEndWidth();
        boolean leftSet = style.isEndSet();
        boolean leftDefault = style.isEndDefault();
        style.setEndIndexRaw(style.getStartIndex());
        style.setEndColor(style.getStartColor());
        style.setEndWidth(style.getStartWidth());
        style.setEndSet(style.isStartSet());
        style.setEndDefault(style.isStartDefault());
        style.setStartIndexRaw(leftIndex);
        style.setStartColor(leftColor);
        style.setStartWidth(leftWidth);
        style.setStartSet(leftSet);
        style.setStartDefault(leftDefault);
    }

    /** The cell lies whole inside one of the ranges. */
    public static boolean isInSelection(TableCell cell, long[] ranges) {
        if (cell == null || ranges == null) {
            return false;
        }
        for (int i = 0; i + 1 < ranges.length; i += 2) {
            if (ranges[i] <= cell.getStartOffset() && ranges[i + 1] >= cell.getEndOffset()) {
                return true;
            }
        }
        return false;
    }

    /** The ranges are not the rectangular block of cells between their first and last cell. */
    public static boolean isIrregularSelection(Document2 doc, Table table, long[] ranges) {
        if (table == null || ranges == null || ranges.length < 2) {
            return false;
        }
        long[] block = TableCellUtil.getRangeOfTable(ranges[0], ranges[ranges.length - 1], table);
        return !Arrays.equals(TableCellUtil.normalizeOffsets(ranges.clone()), block);
    }

    // A cell's borders as CellFormat.getBackColor gives them: left fillType/shadowColor/shadowWidth,
    // top mode/lineColor/lineWidth, right shadowType/textColor/textWidth, bottom
    // lineType/fillColor/fillWidth; a type of -1 is an unset side.

    // getCellRange calls resolveLeft for a cell's top side, resolveRight for its left side,
    // resolveTop for its right side and resolveBottom for its bottom side.

    /** The line between cell and the cell above: that cell's bottom side when stronger. */
    public static void resolveLeft(Table table, TableCell cell) {
        ChartStyle s = borders(neighbour(table, cell, -1, false));
        if (s != null) {
            meet(s.lineType, s.fillColor, s.fillWidth);
        }
    }

    /** The line between cell and its left neighbour: the neighbour's right side when stronger. */
    public static void resolveRight(Table table, TableCell cell) {
        ChartStyle s = borders(neighbour(table, cell, -1, true));
        if (s != null) {
            meet(s.shadowType, s.textColor, s.textWidth);
        }
    }

    /** The line between cell and its right neighbour: the neighbour's left side when stronger. */
    public static void resolveTop(Table table, TableCell cell) {
        ChartStyle s = borders(neighbour(table, cell, 1, true));
        if (s != null) {
            meet(s.fillType, s.shadowColor, s.shadowWidth);
        }
    }

    /** The line between cell and the cell below: that cell's top side when stronger. */
    public static void resolveBottom(Table table, TableCell cell) {
        ChartStyle s = borders(neighbour(table, cell, 1, false));
        if (s != null) {
            meet(s.mode, s.lineColor, s.lineWidth);
        }
    }

    private static ChartStyle borders(TableCell cell) {
        return cell == null || cell.getFormat() == null ? null : cell.getFormat().getBackColor();
    }

    /** The cell above (direction -1) or below (1) cell in its column, or across, left (-1) or right (1) of it in its row; or null. */
    private static TableCell neighbour(Table table, TableCell cell, int direction, boolean across) {
        if (table == null || cell == null) {
            return null;
        }
        int row = across ? cell.getRange().getStartRow()
                : direction < 0 ? cell.getRange().getStartRow() - 1 : cell.getRange().getEndRow() + 1;
        int column = !across ? cell.getRange().getStartColumn()
                : direction < 0 ? cell.getRange().getStartColumn() - 1 : cell.getRange().getEndColumn() + 1;
        if (row < 0 || row >= table.getRowCount() || column < 0) {
            return null;
        }
        TableCell other = table.getCellForGrid(row, column);
        // the last child of a row is its end mark, not a cell
        return other == cell || other != null && other.getIndex() == other.getParent().getChildrenCount() - 1 ? null : other;
    }

    /** A set line of the neighbour wins over no line, and a wider one over a thinner one. */
    private static void meet(int type, Color color, float width) {
        if (type != -1 && (lineStyle == -1 || width > lineWidth)) {
            lineStyle = type;
            lineColor = color;
            lineWidth = width;
        }
    }
}
