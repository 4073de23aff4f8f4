package emo.commonkit;

import emo.interfaces.ss.CellModel;
import emo.simpletext.model.ComposeElement;
import emo.spreadsheet.Cell;
import emo.spreadsheet.ExtendedCell;
import emo.spreadsheet.FormattedCell;
import emo.ss1.data.HeaderItem;

import java.util.HashMap;

/**
 * Makes the cell objects sheets store: a plain cell for a value without attributes, a formatted
 * cell for a value with an attribute index, an extended cell for rich text, and row and column
 * header items. A cell with attributes but no value is shared: one instance per attribute index
 * serves every such cell, up to MAX_SHARED instances (clear drops them).
 */
public final class CellFactory {

    /** How many attribute-only cells are kept for sharing. */
    public static final int MAX_SHARED = 1024;

    private static final HashMap<Integer, FormattedCell> SHARED = new HashMap<Integer, FormattedCell>();

    private CellFactory() {
    }

    public static CellModel createCell(Object value) {
        return new Cell(value);
    }

    public static CellModel createCell(Object value, int attr) {
        if (value instanceof ComposeElement) {
            return new ExtendedCell(value, attr);
        }
        if (attr <= 0) {
            return new Cell(value);
        }
        if (value == null) {
            synchronized (SHARED) {
                FormattedCell cell = SHARED.get(attr);
                if (cell == null) {
                    cell = new FormattedCell(attr, true);
                    if (SHARED.size() < MAX_SHARED) {
                        SHARED.put(attr, cell);
                    }
                }
                return cell;
            }
        }
        return new FormattedCell(value, attr);
    }

    public static CellModel createCell(boolean value, int attr) {
        return createCell(Boolean.valueOf(value), attr);
    }

    public static CellModel createCell(double value, int attr) {
        return createCell(Double.valueOf(value), attr);
    }

    public static CellModel createCell(long value, int attr) {
        return createCell(Double.valueOf(value), attr);
    }

    public static CellModel createText(String text) {
        return new Cell(text);
    }

    public static CellModel createValueCell(Object value) {
        return new Cell(value);
    }

    public static CellModel createFormulaCell(Object formula) {
        return new Cell(formula);
    }

    public static CellModel createPlainCell(Object formula) {
        return new Cell(formula);
    }

    /** The cell with another attribute index; a shared cell is not changed but replaced. */
    public static CellModel withAttrIndex(CellModel cell, int attr) {
        if (cell == null || isShared(cell)) {
            return createCell(cell == null ? null : cell.getCellValue(), attr);
        }
        return cell.setAttrIndex(attr);
    }

    // ---------------------------------------------------------------- row and column headers

    /** A row or column header: size in pixels (-1 default), hidden flags, group level, colour. */
    public static HeaderItem getHeaderItem(int size, int hidden, int level, int rgb) {
        return new HeaderItem(size, (byte) hidden, (byte) level, rgb);
    }

    public static HeaderItem getHeaderItem(int size, byte hidden, byte level, int rgb) {
        return new HeaderItem(size, hidden, level, rgb);
    }

    /** A header cell: the header item as the cell's value. */
    public static CellModel create(int size, int hidden, int level, int rgb) {
        return createCell(getHeaderItem(size, hidden, level, rgb));
    }

    // ---------------------------------------------------------------- sharing

    public static boolean isEmptyCell(CellModel cell) {
        return cell == null || cell.isEmpty();
    }

    /** A cell without a value may stand for every cell with its attributes. */
    public static boolean isShareable(CellModel cell) {
        return cell != null && cell.getCellValue() == null;
    }

    /** Whether the cell is one of the shared attribute-only cells. */
    public static boolean isShared(CellModel cell) {
        if (!(cell instanceof FormattedCell)) {
            return false;
        }
        synchronized (SHARED) {
            return SHARED.get(cell.getAttrIndex()) == cell;
        }
    }

    public static int getCreatedCount() {
        synchronized (SHARED) {
            return SHARED.size();
        }
    }

    public static void clear() {
        synchronized (SHARED) {
            SHARED.clear();
        }
    }
}
