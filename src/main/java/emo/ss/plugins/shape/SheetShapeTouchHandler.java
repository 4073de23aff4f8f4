/*
 * Handles touch input for shapes drawn over a worksheet, adapting the generic shape touch handler
 * to the sheet's panes (split or frozen regions), right-to-left layout and chart sheets. On touch
 * down it finds the pane under the finger, stores it in resizeRegion and records in
 * touchInsideRegion whether the touch lies inside that pane's visible area; later move and up
 * events are dropped unless that flag is set. While dragging, coordinates are clamped to the
 * sheet's first and last row and column, and the sheet is scrolled when the finger leaves the
 * pane. Fling, scroll and zoom gestures are passed to the sheet's event processor unless a
 * selected inserted object should take them. Static helpers compute pane bounds and sheet bounds.
 */
package emo.ss.plugins.shape;

import android.view.MotionEvent;
import android.view.View;

import app.editor.EditHandler;
import app.editor.ShapeObject;
import sheet.layout.SheetLayout;
import app.util.TextStyle;

import com.android.java.awt.Dimension;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RectangularShape;

import emo.commonkit.ShapeHelper;
import emo.commonkit.SheetUtils;
import emo.graphics.ObjectHitTester;
import emo.graphics.PointerTarget;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.ShapeTouchHandler;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.PointerIconUtil;
import emo.main.YozoApplication;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.state.SelectionState;
public class SheetShapeTouchHandler
extends ShapeTouchHandler {
    /**
     * Pane index found on touch down from the touch position; onTouchMove reuses it for clamping
     * bounds and for scrolling, so a drag stays tied to the pane where it started.
     */
    private int resizeRegion;
    // set on touch down when the touch lies inside the visible part of its region
    private boolean touchInsideRegion;

    /**
     * Returns left, top, right and bottom of the pane under the point (xZoom, yZoom) in sheet view
     * coordinates; any region other than 0 to 3 leaves all four values at zero.
     */
    private static int[] computeViewBounds(SheetView view, int viewID, int xZoom, int yZoom) {
        Worksheet sheet = view.getActiveSheet();
        // When either of the two low bits of the split/freeze type is set, the lower or right
        // panes start a tab bar margin past the split line.
        int margin = (view.getSplitFreezeType() & 3) != 0 ? SheetLayout.tabBarMargin : 0;
        sheet.getSplitFreezeType();
        int region = SheetLayoutUtil.getRegionAt(view, false, xZoom, yZoom);
        int[] bounds = new int[4];
        switch (region) {
            case 0: {
                int scrollColumnOffset = view.getColumnStartPosition(region);
                int scroRowOffset = view.getRowStartPosition(region);
                bounds[0] = view.getViewX();
                bounds[1] = view.getViewY();
                // The right edge is the visible column edge less the column scroll offset, so it
                // moves with horizontal scrolling; the bottom edge below is found the same way
                // from rows.
                bounds[2] = bounds[0] + view.getVisibleColumnEdge(region) - scrollColumnOffset;
                bounds[3] = bounds[1] + view.getRowEnd(region) - scroRowOffset;
                break;
            }
            case 1: {
                int scroRowOffset = view.getRowStartPosition(region);
                // Panes right of the split run from the split line plus margin to the right side
                // of the view.
                bounds[0] = view.getSplitX() + margin;
                bounds[1] = view.getViewY();
                bounds[2] = view.getViewWidth() + view.getViewX();
                bounds[3] = bounds[1] + view.getRowEnd(region) - scroRowOffset;
                break;
            }
            case 2: {
                int scrollColumnOffset = view.getColumnStartPosition(region);
                bounds[0] = view.getViewX();
                bounds[1] = view.getSplitY() + margin;
                bounds[2] = bounds[0] + view.getVisibleColumnEdge(region) - scrollColumnOffset;
                bounds[3] = view.getViewHeight() + view.getViewY();
                break;
            }
            case 3: {
                bounds[0] = view.getSplitX() + margin;
                bounds[1] = view.getSplitY() + margin;
                bounds[2] = view.getViewWidth() + view.getViewX();
                bounds[3] = view.getViewHeight() + view.getViewY();
            }
        }
        return bounds;
    }

    /**
     * Gives the area shapes may occupy, in sheet coordinates; null when the handler is null or its
     * component is not a SheetShapeView inside a SheetView.
     */
    public static Rectangle2D.Float getSheetBounds(EditHandler h) {
        SheetShapeView view;
        if (h == null) {
            return null;
        }
        View component = h.getComponent();
        if (component instanceof SheetShapeView && (view = (SheetShapeView)component).getParent() instanceof SheetView) {
            SheetView sheetView = (SheetView)view.getParent();
            Worksheet sheet = sheetView.getActiveSheet();
            if (sheet.getSheetChartFlag()) {
                if (sheetView.getSheetChart() != null) {
                    Rectangle rect = sheetView.getSheetChart().getBounds();
                    // The chart rectangle is shifted by the start positions of pane 0 so it is in
                    // the same coordinates as the shapes.
                    return new Rectangle2D.Float(rect.x + sheetView.getColumnStartPosition(0), rect.y + sheetView.getRowStartPosition(0), rect.width, rect.height);
                }
                // A chart sheet with no chart object falls back to the size of the shape view
                // itself.
                return new Rectangle2D.Float(0.0f, 0.0f, view.getWidth(), view.getHeight());
            }
            // An ordinary sheet covers the total width of all columns and the total height of all
            // rows.
            return new Rectangle2D.Float(0.0f, 0.0f, sheet.getTotalColumnWidth(), sheet.getTotalRowHeight());
        }
        return null;
    }

    /**
     * Uses the sheet view's current zoom; see computeRegionBounds for the returned values.
     */
    protected static int[] getRegionBounds(SheetView view, SheetShapeView shapeView, Worksheet sheet, int viewID, int region) {
        return SheetShapeTouchHandler.computeRegionBounds(view, shapeView, sheet, viewID, region, view.getZoom());
    }

    // returns the region's width, height and its x offset for right-to-left sheets
    protected static int[] computeRegionBounds(SheetView widget, SheetShapeView shapeView, Worksheet sheet, int viewID, int region, float zoom) {
        // The pane's size starts as the shape view's size and is narrowed only when the pane's
        // edge column or row reaches the values checked below.
        int column = widget.getColumnEdge(region);
        SelectionState sel = (SelectionState)((emo.ss.model.state.SheetView)sheet.getSheetViewModel(viewID)).getPane(region);
        int regionWidth = shapeView.getWidth();
        int regionHeight = shapeView.getHeight();
        if (column == 16383) {
            // Width is then the summed view width from the pane's first column to its edge column
            // at the given zoom.
            regionWidth = SheetUtils.getViewColumnWidth(sheet, sel.getStartColumn(), column, zoom);
        }
        int row = widget.getRowEdge(region);
        if (row == 65535) {
            regionHeight = SheetUtils.getViewRowHeight(sheet, sel.getStartRow(), row, zoom);
        }
        int padding = 0;
        int splitFreezeType = sheet.getSplitFreezeType(viewID);
        // Bit 2 of the split/freeze type adds the tab bar margin and bit 8 adds one pixel; bit 2
        // is checked first.
        if ((splitFreezeType & 2) == 2) {
            padding = SheetLayout.tabBarMargin;
        } else if ((splitFreezeType & 8) == 8) {
            padding = 1;
        }
        switch (region) {
            case 1: {
                // Panes right of the split widen by the distance from the shape view's left side
                // to the split line plus padding.
                regionWidth += widget.getSplitX() - shapeView.getLeft() + padding;
                break;
            }
            case 2: {
                regionHeight += widget.getSplitY() - shapeView.getTop() + padding;
                break;
            }
            case 3: {
                regionWidth += widget.getSplitX() - shapeView.getLeft() + padding;
                regionHeight += widget.getSplitY() - shapeView.getTop() + padding;
                break;
            }
        }
        int offset = 0;
        if (sheet.getRightToLeftForTable()) {
            // In right-to-left tables the pane sits at the right side; for example a shape view
            // 800 wide with a pane 500 wide gives offset 300, so valid x runs from 300 to 800.
            offset = shapeView.getWidth() - regionWidth;
        }
        return new int[]{regionWidth, regionHeight, offset};
    }

    /**
     * Moves the active cell to the cell under (x, y), one row or column further when the point is
     * past the pane or near the screen edge, and repaints; the sheet scrolls to keep the active
     * cell visible. The viewID argument is also used as the pane index.
     */
    public static void scrollSheetToShowPoint(SheetView view, int viewID, int x, int y) {
        if (view == null) {
            return;
        }
        // Chart sheets have no cell grid to scroll, so nothing is done.
        if (view.getModel().getSheet().isChartSheet()) {
            return;
        }
        if (view.isRightToLeft()) {
            // Mirrors x so the pane lookups below work on left-to-right coordinates.
            x = view.getWidth() - x;
        }
        int[] bounds = SheetShapeTouchHandler.computeViewBounds(view, viewID, x, y);
        Dimension dim = MainApp.getInstance().getScreenSize();
        int width = 0;
        int height = 0;
        // Past the pane's bottom, or within 3 pixels of the screen bottom, the edge row's height
        // is added so the next row becomes active; at row 65535 nothing is added.
        if (y > bounds[3] || dim.height - y < 3) {
            int row = view.getRowEdge(viewID);
            height = row < 65535 ? view.getRowHeight(row) : 0;
        }
        // The same applies to columns, with no extra width added at the last column.
        if (x > bounds[2] || dim.width - x < 3) {
            int column = view.getColumnEdge(viewID);
            width = column < 16383 ? view.getColumnWidth(column) : 0;
        }
        // The true argument is passed through to the column and row lookups unchanged.
        int column = view.getColumnAt(viewID, x + width, true);
        int row = view.getRowAt(viewID, y + height, true);
        view.setActiveCell(viewID, row, column);
        view.invalidate();
    }

    public SheetShapeTouchHandler(EditHandler handler) {
        super(handler);
    }

    protected void setResizeRegion(int region) {
        this.resizeRegion = region;
    }

    public void setScrollDelta(int[] offset) {
        this.scrollDelt = offset;
    }

    @Override
    public PointerTarget getContainState(Point p) {
        // The height scale is the view scale divided by the width-to-height ratio; a view scale of
        // 2 with a ratio of 0.5 gives a width scale of 2 and a height scale of 4.
        this.heightViewScale = (this.widthViewScale = this.shapeView.getViewScale()) / this.shapeView.getWHScale();
        this.processSSTableForViewScale();
        // The view location is computed for the touch point so the hit test uses the scroll
        // position of the pane under it.
        this.viewLocation = ((SheetShapeView)this.shapeView).getViewLocation((SheetView)((SheetShapeView)this.shapeView).getParent(), p.x, p.y);
        return ObjectHitTester.hitTest(this.shapeView.getMediator(), this.widthViewScale, this.heightViewScale, this.viewLocation, ShapeHelper.isUnsupported(), false, false, this.containState, p);
    }

    @Override
    public void moveObjects(ShapeObject[] objects, float x, float y) {
        // Coordinates arrive in sheet terms and are turned into shape-view terms by subtracting
        // the view location, matching the start point stored in reserveCurrentLocation.
        Point2D viewBounds = this.shapeView.getViewLocation();
        super.moveObjects(objects, (float)(x - viewBounds.getX()), (float)(y - viewBounds.getY()));
        int splitFreezeType = ((SheetView)((SheetShapeView)this.shapeView).getParent()).getSplitFreezeType();
        // With split or frozen panes an object may show in more than one pane, so the whole
        // component is repainted.
        if (splitFreezeType != 0) {
            this.component.postInvalidate();
        }
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        // A selected inserted object in an editable view gets the default fling handling.
        if (this.currentInsertObject != null && this.currentInsertObject.isSelected() && !((SheetView)((SheetShapeView)this.shapeView).getParent()).isReadOnlyView()) {
            return super.onFling(event, event1, velocityX, velocityY);
        }
        // With a selection, a fling that ends in ACTION_UP is finished as a plain touch up and not
        // consumed, so the selection does not scroll the sheet.
        if (this.shapeMediator.getSelectedObjects() != null && event1.getAction() == 1) {
            super.onTouchUp((View)this.shapeView, event1);
            return false;
        }
        // Otherwise the sheet scrolls as if the shapes were not there.
        return ((SheetView)((SheetShapeView)this.shapeView).getParent()).getEventProcessor().onFling(event, event1, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        if (this.currentInsertObject != null && this.currentInsertObject.isSelected() && !((SheetView)((SheetShapeView)this.shapeView).getParent()).isReadOnlyView()) {
            return super.onScroll(event, event1, velocityX, velocityY);
        }
        // A selection blocks sheet scrolling; the scroll is reported as unhandled.
        if (this.shapeMediator.getSelectedObjects() != null) {
            return false;
        }
        return ((SheetView)((SheetShapeView)this.shapeView).getParent()).getEventProcessor().onScroll(event, event1, velocityX, velocityY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (MainApp.getInstance().getAppType() != 0 && !MainApp.getInstance().isEditView()) {
            return false;
        }
        SheetShapeView shapeView = (SheetShapeView)this.shapeView;
        // An ACTION_DOWN that hits no object returns false so the sheet beneath gets the whole
        // gesture.
        if (event.getAction() == 0 && !shapeView.hitTestObject((int)event.getX(), (int)event.getY())) {
            return false;
        }
        if (MainApp.getInstance().getAppType() == 2 && ((SheetShapeView)this.shapeView).getParent() instanceof SheetView && ((SheetView)((SheetShapeView)this.shapeView).getParent()).isInChartEmbedTable()) {
            return false;
        }
        boolean ret = super.onTouch(v, event);
        if (shapeView.getParent() instanceof SheetView) {
            SheetView sheetView = (SheetView)shapeView.getParent();
            // The sheet's fling speed is cleared when a touch starts and passed on with action 716
            // when it ends.
            if (event.getActionMasked() == 0) {
                sheetView.setFlingVelocityY(0.0f);
            } else if (event.getActionMasked() == 1) {
                YozoApplication.getInstance().performActionFromApplication(716, sheetView.getFlingVelocityY());
            }
        }
        return ret;
    }

    @Override
    protected boolean onTouchDown(View v, MotionEvent event) {
        if (MainApp.getInstance().getAppType() != 0 && !MainApp.getInstance().isEditView()) {
            return false;
        }
        // Each of these gates returns true, consuming the event without passing it to the base
        // handler.
        if (MainApp.getInstance().getMainControl().getSsMainControl().canSelection() || ((SheetView)((SheetShapeView)this.shapeView).getParent()).isReadOnlyView()) {
            return true;
        }
        if (CopyHelper2.getCopyCount() > 0) {
            return true;
        }
        TextStyle style = TextStyle.instance;
        if (style.suspended) {
            return true;
        }
        SheetShapeView shapeView = (SheetShapeView)this.shapeView;
        SheetShapeController mediator = (SheetShapeController)shapeView.getMediator();
        SheetView sheetView = (SheetView)shapeView.getParent();
        int x0 = (int)event.getX();
        int y0 = (int)event.getY();
        // The hit state must be known before the pointer icon below is chosen from its handle
        // index.
        this.containState = this.getContainState(new Point(x0, y0));
        this.viewLocation = ((SheetShapeView)this.shapeView).getViewLocation(sheetView, x0, y0);
        if (this.shapeView.getAppType() == 0) {
            PointerIconUtil.setMouseIconWithShapeState(sheetView, this.containState.getHandleIndex(), sheetView.getRotateAngle());
        }
        mediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(this.shapeView, ShapeHelper.buildSelectionArray(mediator.getSelectedObjects())));
        Worksheet sheet = sheetView.getActiveSheet();
        // A pending edit in the sheet tab bar must be committed first; if it cannot be, the touch
        // does nothing more.
        if (!sheetView.getSheetTabBar().commitEdit()) {
            return true;
        }
        // The suspended flag is checked again because committing the tab edit may set it.
        if (style.suspended) {
            return true;
        }
        int viewID = sheetView.getActiveSheetViewID();
        int width0 = shapeView.getLeft();
        int height0 = shapeView.getTop();
        // Region lookup works in sheet view coordinates, so the shape view's left and top are
        // added to the touch point.
        sheetView.setActiveRegionViewID(this.resizeRegion = SheetLayoutUtil.getRegionAt(sheetView, false, width0 + x0, height0 + y0));
        int[] bounds = SheetShapeTouchHandler.getRegionBounds(sheetView, shapeView, sheet, viewID, this.resizeRegion);
        // Outside the pane means past its width; in right-to-left tables the pane spans offset to
        // offset + width, so with offset 300 and width 500 a touch at 250 or 800 is outside and
        // one at 600 is inside.
        boolean crossBorder = x0 > bounds[0];
        if (sheet.getRightToLeftForTable()) {
            crossBorder = x0 <= bounds[2] || x0 >= bounds[2] + bounds[0];
        }
        if (crossBorder || y0 > bounds[1]) {
            // A touch outside the pane is consumed but marks the gesture so move and up events are
            // ignored too.
            this.touchInsideRegion = false;
            return true;
        }
        this.touchInsideRegion = true;
        if (shapeView.hasChartSelection()) {
            mediator.stopEditingView();
        }
        if (sheetView.isEditing()) {
            // If cell editing cannot be stopped, the shape does not take the touch.
            if (!sheetView.stopEditing()) {
                return true;
            }
        }
        if (!shapeView.hasFocus()) {
            shapeView.requestFocus();
            sheetView.focusSheet();
        }
        return super.onTouchDown(v, event);
    }

    @Override
    protected boolean onTouchMove(View v, MotionEvent event) {
        if (MainApp.getInstance().getAppType() != 0 && !MainApp.getInstance().isEditView()) {
            return false;
        }
        SheetView sheetView = (SheetView)((SheetShapeView)this.shapeView).getParent();
        if (MainApp.getInstance().getMainControl().getSsMainControl().canSelection() || ((SheetView)((SheetShapeView)this.shapeView).getParent()).isReadOnlyView()) {
            return true;
        }
        if (CopyHelper2.getCopyCount() > 0) {
            return true;
        }
        Worksheet sheet = sheetView.getActiveSheet();
        if (TextStyle.instance.suspended) {
            return true;
        }
        // Drops moves of a gesture that began outside its pane.
        if (!this.touchInsideRegion) {
            return true;
        }
        int x0 = (int)event.getX();
        int y0 = (int)event.getY();
        int viewID = sheetView.getActiveSheetViewID();
        int[] bounds = SheetShapeTouchHandler.getRegionBounds(sheetView, (SheetShapeView)this.shapeView, sheet, viewID, this.resizeRegion);
        if (sheet.getRightToLeftForTable()) {
            // In right-to-left tables the right limit becomes offset + width.
            bounds[0] = bounds[0] + bounds[2];
        }
        RectangularShape sheetBounds = SheetShapeTouchHandler.getSheetBounds(this.shapeView);
        if (sheet.getSheetChartFlag()) {
            // On a chart sheet the limits are the right and bottom edges of the sheet bounds.
            bounds[0] = (int)(sheetBounds.getX() + sheetBounds.getWidth());
            bounds[1] = (int)(sheetBounds.getY() + sheetBounds.getHeight());
        }
        // Past the sheet's last column (16383) the event is moved back so the drag cannot go
        // beyond it; rows are clamped against 65535 the same way.
        if (sheetView.getColumnEdge(this.resizeRegion) == 16383 && x0 > bounds[0]) {
            event.offsetLocation((float)(bounds[0] - x0), 0.0f);
            x0 = bounds[0];
        }
        if (sheetView.getRowEdge(this.resizeRegion) == 65535 && y0 > bounds[1]) {
            event.offsetLocation(0.0f, (float)(bounds[1] - y0));
            y0 = bounds[1];
        }
        // The bounds array is reused for the lower limits: the chart origin on chart sheets, else
        // zero.
        if (sheet.getSheetChartFlag()) {
            bounds[0] = (int)sheetBounds.getX();
            bounds[1] = (int)sheetBounds.getY();
        } else {
            bounds[0] = 0;
            bounds[1] = 0;
        }
        int gagpp = 0;
        int splitFreezeType = sheet.getSplitFreezeType(viewID);
        if ((splitFreezeType & 2) == 2) {
            gagpp = SheetLayout.tabBarMargin;
        } else if ((splitFreezeType & 8) == 8) {
            gagpp = 1;
        }
        int width = sheetView.getViewWidth();
        int height = sheetView.getViewHeight();
        int west = 0;
        int north = 0;
        // For split or frozen sheets the lower limits move to the split line for panes right of or
        // below it, and west, north, width and height describe the pane's visible area in view
        // coordinates.
        if (splitFreezeType != 0) {
            if (this.resizeRegion == 1) {
                bounds[0] = sheetView.getSplitX() - ((SheetShapeView)this.shapeView).getLeft() + gagpp;
                west = sheetView.getSplitX() + gagpp;
                height = sheetView.getSplitY();
            } else if (this.resizeRegion == 2) {
                bounds[1] = sheetView.getSplitY() - ((SheetShapeView)this.shapeView).getTop() + gagpp;
                north = sheetView.getSplitY() + gagpp;
                width = sheetView.getSplitX();
            } else if (this.resizeRegion == 3) {
                bounds[0] = sheetView.getSplitX() - ((SheetShapeView)this.shapeView).getLeft() + gagpp;
                bounds[1] = sheetView.getSplitY() - ((SheetShapeView)this.shapeView).getTop() + gagpp;
                west = sheetView.getSplitX() + gagpp;
                north = sheetView.getSplitY() + gagpp;
            } else {
                width = sheetView.getSplitX();
                height = sheetView.getSplitY();
            }
        }
        // The left and top clamps apply only when the pane starts at the sheet's first column or
        // row, since otherwise the sheet can still scroll that way.
        if (sheetView.getRegionStartColumn(this.resizeRegion) == 0 && x0 < bounds[0]) {
            event.offsetLocation((float)(bounds[0] - x0), 0.0f);
            x0 = bounds[0];
        }
        if (sheetView.getRegionStartRow(this.resizeRegion) == 0 && y0 < bounds[1]) {
            event.offsetLocation(0.0f, (float)(bounds[1] - y0));
            y0 = bounds[1];
        }
        if (sheetView != null && !this.shapeView.isLineEdit() && this.shapeView.getEditMode() == 0) {
            // Header sizes are added because scrollSheetToShowPoint works in sheet view
            // coordinates that include the row and column headers.
            x0 += sheetView.getRowHeaderWidth();
            y0 += sheetView.getColumnHeaderHeight();
            int east = (int)event.getX();
            int south = (int)event.getY();
            // scroll the sheet when the drag leaves the visible area of the region
            if (east <= west || east >= width || south <= north || south >= height) {
                SheetShapeTouchHandler.scrollSheetToShowPoint(sheetView, this.resizeRegion, x0, y0);
                // After scrolling, the view location is read again and handed to the resize helper
                // so the dragged object follows the new scroll position.
                this.viewLocation = ((SheetShapeView)this.shapeView).getViewLocation(sheetView, sheet, this.resizeRegion);
                this.resizeUtil.applyLocation(this.viewLocation);
            }
        }
        return super.onTouchMove(v, event);
    }

    @Override
    public boolean onTouchUp(View v, MotionEvent event) {
        if (MainApp.getInstance().getAppType() != 0 && !MainApp.getInstance().isEditView()) {
            return false;
        }
        if (MainApp.getInstance().getMainControl().getSsMainControl().canSelection() || ((SheetView)((SheetShapeView)this.shapeView).getParent()).isReadOnlyView()) {
            return true;
        }
        if (CopyHelper2.getCopyCount() > 0) {
            return true;
        }
        if (TextStyle.instance.suspended) {
            return true;
        }
        // Drops the up event of a gesture whose down event lay outside its pane.
        if (!this.touchInsideRegion) {
            return true;
        }
        return super.onTouchUp(v, event);
    }

    @Override
    protected void reserveCurrentLocation(MotionEvent event) {
        // Stores the gesture start relative to the shape view's location, the same coordinate
        // frame used by moveObjects.
        this.xStartBackup = event.getX();
        this.yStartBackup = event.getY();
        Point2D viewBounds = this.shapeView.getViewLocation();
        this.xStartBackup = (float)((double)this.xStartBackup - viewBounds.getX());
        this.yStartBackup = (float)((double)this.yStartBackup - viewBounds.getY());
    }

    /**
     * Zooms the whole sheet; zooming out passes the scale as a negative step.
     */
    @Override
    public void zoom(boolean zoomIn, double scale) {
        ((SheetView)this.shapeView.getComponent().getParent()).getEventProcessor().zoomBy(!zoomIn ? -scale : scale);
    }

    /**
     * Ends the pinch by resetting the sheet's gesture state.
     */
    @Override
    public void zoomEnd() {
        ((SheetView)this.shapeView.getComponent().getParent()).getEventProcessor().onResetGesture();
    }
}
