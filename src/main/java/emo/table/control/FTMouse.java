package emo.table.control;

import android.view.MotionEvent;
import android.view.View;

import app.table.control.DoubleTapListener;
import app.table.control.TableEditView;
import app.table.model.Table;
import app.ui.labels2.MenuLabels;
import emo.simpletext.control.SimpleTextView;
import emo.table.model.TableRangeEditor;

/**
 * Touch handling of a table in a text view, beside the text's own: a press on the table or on its
 * move handle starts a drag of the view's table state, moves carry on a drag from the move handle
 * (a drag of cells that the text's selection starts is not the table's), and a release after the
 * move handle was dragged places the table where it was let go. A double tap on the move handle
 * selects the whole table. The view's pixels are divided by its zoom, as the table state's hit
 * tests take them.
 */
public class FTMouse implements DoubleTapListener {

    private SimpleTextView view;
    /** The press started on the table's move handle. */
    private boolean onHandle;

    public FTMouse(SimpleTextView view) {
        this.view = view;
    }

    private float zoom() {
        return view.getZoom() > 0 ? view.getZoom() : 1.0F;
    }

    private TableEditView state() {
        return view == null ? null : view.getFTState();
    }

    public void mousePressed(View source, MotionEvent e) {
        TableEditView state = state();
        if (state == null) {
            return;
        }
        state.update();
        state.setAnchorOffset(-1L); // a drag of cells takes its anchor from this press, not the last drag's
        float x = e.getX() / zoom();
        float y = e.getY() / zoom();
        onHandle = state.isOnCorner(x, y);
        if (onHandle || state.containsPoint(x, y)) {
            state.dragTo(x, y);
        }
    }

    public void mouseDragged(View source, MotionEvent e) {
        TableEditView state = state();
        if (state != null && onHandle && state.isDragging()) {
            state.dragTo(e.getX() / zoom(), e.getY() / zoom());
        }
    }

    public void mouseReleased(View source, MotionEvent e) {
        TableEditView state = state();
        if (state == null) {
            return;
        }
        Table table = state.getTable();
        if (onHandle && state.isMoving() && table != null) {
            view.initActiveCompoundEdit();
            TableRangeEditor.resetTableLayout(view, table, e.getX() / zoom(), e.getY() / zoom());
            view.fireUndoableEditUpdate(MenuLabels.moveFreeTable);
            view.repaint();
        }
        onHandle = false;
        state.reset();
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        TableEditView state = state();
        if (state == null || e.getActionMasked() != MotionEvent.ACTION_UP) {
            return false;
        }
        state.update();
        Table table = state.getTable();
        if (table == null || !state.isOnCorner(e.getX() / zoom(), e.getY() / zoom())) {
            return false;
        }
        TableSelectionHelper.selectGridRange(view, 0, 0, table.getRowCount() - 1, table.getColCount() - 1, table);
        view.repaint();
        return true;
    }

    public void dispose() {
        TableEditView state = state();
        if (state != null) {
            state.reset();
        }
        view = null;
    }
}
