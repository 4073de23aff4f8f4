package app.sheet;

import android.view.MotionEvent;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;

import emo.commonkit.font.GraphicsContext;
import emo.main.PointerIconUtil;
import emo.ss.ctrl.SheetView;
import emo.ss.ctrl.navigation.CellNavigator;
import rowheader.ColumnHeaderController;

/**
 * The corner where the row and column headers meet. A tap on it selects the whole sheet; it does
 * not react while inactive (a chart sheet), while the selection is busy, or while a selection
 * handle is being dragged (selection mode other than 0).
 */
public class CornerHeader {

    private SheetView view;
    private final Rectangle bounds = new Rectangle();
    private boolean active = true;
    private boolean selectionBusy;
    private int selectionMode;
    private boolean pressed;

    public CornerHeader(SheetView view) {
        this.view = view;
    }

    public void setCornerBounds(int x, int y, int width, int height) {
        bounds.setBounds(x, y, width, height);
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public boolean isInCorner(int x, int y) {
        return bounds.width > 0 && bounds.height > 0 && bounds.contains(x, y);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSelectionBusy(boolean busy) {
        this.selectionBusy = busy;
    }

    public void setSelectionMode(int mode) {
        this.selectionMode = mode;
    }

    /** A press in the corner and its release there select all cells. */
    public boolean onTouch(MotionEvent event, int x, int y) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = isInCorner(x, y);
                return pressed;
            case MotionEvent.ACTION_UP:
                boolean select = pressed && isInCorner(x, y) && active && !selectionBusy && selectionMode == 0;
                pressed = false;
                if (select && view != null) {
                    CellNavigator.selectAll(view);
                    refresh();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                return true;
            default:
                return pressed;
        }
    }

    /** The pointer over the corner shows the plain arrow. */
    public boolean handleHover(MotionEvent event, int x, int y) {
        if (view != null) {
            PointerIconUtil.setMouseIcon(view, 0);
        }
        return true;
    }

    public void refresh() {
        if (view != null) {
            view.postInvalidate(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);
        }
    }

    /** The triangle at the bottom right, in the highlight colour while the whole sheet is selected. */
    public void paint(GraphicsContext graphics) {
        if (bounds.width <= 0 || bounds.height <= 0) {
            return;
        }
        int size = Math.min(bounds.width, bounds.height) / 2;
        int right = bounds.x + bounds.width - 3;
        int bottom = bounds.y + bounds.height - 3;
        boolean all = active && view != null && view.getSelectBorder() != null
                && view.getSelectBorder().isAllSelected();
        Color old = graphics.getColor();
        graphics.setColor(all ? ColumnHeaderController.SCHEME_COLOR : ColumnHeaderController.BORDER_COLOR);
        for (int i = 0; i < size; i++) {
            graphics.drawLine(right - i, bottom - size + 1 + i, right, bottom - size + 1 + i);
        }
        graphics.setColor(old);
    }

    public void release() {
        view = null;
        pressed = false;
    }
}
