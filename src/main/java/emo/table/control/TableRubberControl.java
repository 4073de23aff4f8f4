package emo.table.control;

import app.table.control.TableRubber;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableRow;
import doc.model.api.Document2;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.table.model.TableRangeEditor;
import emo.table.model.undo.TableAttrUndo;

/**
 * The ruler's handle on the table at the caret (TableRubber): the table's place and the grid the
 * ruler draws, and the edits a drag on the ruler makes.
 * <ul>
 * <li>getX / getWidth: the table's left and right edge (the table model's x plus its width);</li>
 * <li>getPoints: the grid column boundaries (x of the table, then after each grid column);</li>
 * <li>getHandles: the left and right edge of each cell of the caret's row, two entries a cell,
 * and getDirection the index of the caret's cell in that row;</li>
 * <li>getCorners: the cell padding, left and right;</li>
 * <li>getY / getBounds: the table's top and the row boundaries below it; getAngle and getHeight
 * the top and the bottom of the caret's row;</li>
 * <li>getKind: the table's direction (0 left to right).</li>
 * </ul>
 * setPoints applies new column boundaries as grid column widths, setBounds new row boundaries as
 * row heights, and moveTo moves the table's left edge, each with its undo step.
 */
public class TableRubberControl implements TableRubber {

    private Document2 doc;
    private Table table;
    private float x;
    private float y;
    private float width;
    private float rowTop;
    private float rowBottom;
    private float[] points;
    private float[] handles;
    private float[] bounds;
    private float[] corners;
    private int direction;
    private byte kind;

    /**
     * Takes the table at key (a caret offset) in view; false when no table is there.
     */
    public boolean initialize(SimpleTextView view, long key) {
        if (view == null || key < 0) {
            return false;
        }
        doc = view.getDocument();
        table = TableUtils.findTableAt(key, doc);
        if (table == null || table.getTableAttr() == null) {
            return false;
        }
        x = table.getX();
        y = table.getY();
        kind = (byte) table.getTableAttr().getDirection();

        int cols = table.getColumnCountForGrid();
        points = new float[cols + 1];
        points[0] = x;
        for (int c = 0; c < cols; c++) {
            points[c + 1] = points[c] + table.getColumnWidthForGrid(c);
        }
        width = points[cols];

        int rows = table.getRowCount();
        bounds = new float[rows + 1];
        bounds[0] = 0.0F;
        for (int r = 0; r < rows; r++) {
            bounds[r + 1] = bounds[r] + table.getRowHeightForGrid(r);
        }

        TableRow row = table.getRow(key, doc);
        TableCell caretCell = table.getCell(key, doc);
        int cellCount = row != null ? row.getChildrenCount() - 1 : 0;
        handles = new float[Math.max(0, cellCount) * 2];
        direction = 0;
        for (int i = 0; i < cellCount; i++) {
            TableCell cell = row.getCell(i);
            if (cell == null) {
                continue;
            }
            int start = cell.getRange().getStartColumn();
            int end = cell.getRange().getEndColumn();
            handles[2 * i] = points[Math.max(0, Math.min(start, cols))];
            handles[2 * i + 1] = points[Math.max(0, Math.min(end + 1, cols))];
            if (cell == caretCell) {
                direction = i;
            }
        }
        int rowIndex = row != null ? Math.min(row.getIndex(), rows - 1) : 0;
        rowTop = rows > 0 ? y + bounds[Math.max(0, rowIndex)] : y;
        rowBottom = rows > 0 ? y + bounds[Math.max(0, rowIndex) + 1] : y;
        corners = new float[] {table.getTableAttr().getLeftPad(), table.getTableAttr().getRightPad()};
        return true;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    /** Moves the table's left edge to left (the top stays: a table follows its paragraph). */
    @Override
    public void moveTo(float left, float top) {
        if (table == null || left == x) {
            return;
        }
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new TableAttrUndo(table, Float.valueOf(table.getX()), 16295));
        }
        table.setX(left);
        x = left;
    }

    @Override
    public float[] getHandles() {
        return handles;
    }

    @Override
    public int getDirection() {
        return direction;
    }

    /** New row boundaries (relative to the table's top): each changed row gets the new height. */
    @Override
    public void setBounds(float[] newBounds) {
        if (table == null || newBounds == null) {
            return;
        }
        int rows = Math.min(table.getRowCount(), newBounds.length - 1);
        for (int r = 0; r < rows; r++) {
            float h = newBounds[r + 1] - newBounds[r];
            if (h > 0 && h != bounds[r + 1] - bounds[r]) {
                TableRangeEditor.setRowHeight(doc, table.getSheetID(), r, h);
            }
        }
        bounds = newBounds.clone();
    }

    @Override
    public float[] getPoints() {
        return points;
    }

    @Override
    public float[] getBounds() {
        return bounds;
    }

    /**
     * New column boundaries, len of them taken (the ruler hands the dragged marker's count): each
     * grid column whose width changed gets the new width, then the table's rows are laid out again.
     */
    @Override
    public void setPoints(float[] newPoints, int len) {
        if (table == null || newPoints == null) {
            return;
        }
        int cols = Math.min(table.getColumnCountForGrid(), Math.min(len, newPoints.length) - 1);
        boolean changed = false;
        for (int c = 0; c < cols; c++) {
            float w = newPoints[c + 1] - newPoints[c];
            if (w > 0 && w != table.getColumnWidthForGrid(c)) {
                TableRangeEditor.setColumnWidth(doc, table.getSheetID(), c, w);
                changed = true;
            }
        }
        if (changed) {
            TableUtils.recalcRowOffsets(table);
        }
        points = newPoints.clone();
    }

    @Override
    public float getAngle() {
        return rowTop;
    }

    @Override
    public byte getKind() {
        return kind;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return rowBottom;
    }

    @Override
    public float[] getCorners() {
        return corners;
    }

    @Override
    public void dispose() {
        doc = null;
        table = null;
        points = null;
        handles = null;
        bounds = null;
        corners = null;
    }
}
