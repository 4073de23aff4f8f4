/*
 * Positions the parts of a spreadsheet view from its current size: the corner, row and column
 * headers, the cell grid model, the shape canvas and the split dividers. It also places the chart
 * on chart-only sheets and the in-cell editor while editing. relayout drives every step:
 * sizeMayChange first caches the view size and active sheet view id, then the grid model bounds
 * are set under a write lock before the other parts are placed around them. Layout calls posted to
 * the view's queue recheck their references for null, since release may clear them before they
 * run.
 */
package emo.ss.ctrl;

import static sheet.layout.SheetLayout.sheetBarHeight;
import static sheet.layout.SheetLayout.tabBarMargin;

import android.view.View;

import app.autosave.RealTimeSaver;
import app.sheet.keys.InCellEditor;
import app.sheet.CornerHeader;
import app.editor2.TextObjectEditor;
import com.android.java.awt.Rectangle;
import emo.chart.control.VChart;
import emo.commonkit.ChartUtils;
import emo.commonkit.UndoHelper;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.plugins.shape.SheetShapeView;

public class SheetLayout {
    private SheetView sheetEditor;
    /**
     * Size cached by sizeMayChange at the start of each relayout.
     */
    private int viewWidth;
    private int viewHeight;

    private SheetShapeView drawCanvas;

    /**
     * Active sheet view id cached by sizeMayChange; layoutSplitDividers reads the freeze type for
     * it.
     */
    private int sheetViewId;

    public SheetLayout(SheetView sheetEditor) {
        this.sheetEditor = sheetEditor;
    }

    /**
     * The corner covers the top-left block up to the row header's right edge and the column
     * header's bottom edge. The row header runs down from below the column header and the column
     * header runs right from the corner, each spanning the grid's content size.
     */
    private void layoutHeaders(Worksheet sheet, int x, int y, int row_header_width, int column_header_height, int contentHeight, int contentWidth) {
        CornerHeader cornerHeader = sheetEditor.getCorner();
        cornerHeader.setCornerBounds(0, 0, x + row_header_width, y + column_header_height);
        int startY = y + column_header_height;
        sheetEditor.getRowHeader().setBounds(x, startY, row_header_width, contentHeight);
        sheetEditor.getColumnHeader().setHeaderRect(x + row_header_width, y, contentWidth, column_header_height);

    }

    /**
     * 分隔条的布局。
     *
     * @param viewWidth     表格的宽度。
     * @param RTL           从右到左。
     * @param isOnlyChart   为只显示图表的效果，不显示分割线。
     */
    private void layoutSplitDividers(int topY, int leftW, int offsetX, int viewWidth, boolean RTL, boolean isOnlyChart) {
        Worksheet sheet = sheetEditor.getActiveSheet();
        // Bit 1 of the freeze type enables the horizontal divider and bit 2 the vertical one; a
        // divider is hidden by giving every bound the value -1.
        int freezeType = sheet.getSplitFreezeType(sheetViewId);
        int splitYPos = sheetEditor.getSplitY();
        if ((freezeType & 1) == 1) {
            // If the split line plus its thickness lies above topY, the horizontal divider spans
            // the full width at the split. Otherwise it sits just above topY at leftW (mirrored
            // for RTL) with width offsetX. relayout passes the grid bottom as topY, the full width
            // as leftW and 0 as offsetX.
            if (splitYPos + tabBarMargin < topY) {
                if (isOnlyChart) {
                    sheetEditor.getHSplitDivider().setBounds(-1, -1, -1, -1);
                } else {
                    sheetEditor.getHSplitDivider().setBounds(0, splitYPos, viewWidth, tabBarMargin);
                }
            } else {
                if (!isOnlyChart) {
                    sheetEditor.getHSplitDivider().setBounds(RTL ? viewWidth - leftW - offsetX
                            : leftW, topY - tabBarMargin, offsetX, tabBarMargin);
                } else {
                    sheetEditor.getHSplitDivider().setBounds(-1, -1, -1, -1);
                }
            }
        } else {
            sheetEditor.getHSplitDivider().setBounds(-1, -1, -1, -1);
        }

        int splitXPos = sheetEditor.getSplitX();

        // For RTL, leftW is mirrored: for example, viewWidth 800, leftW 200 and sheetBarHeight 40
        // give 800 - 200 - 40 = 560.
        if (RTL) {
            leftW = viewWidth - leftW - sheetBarHeight;
        }
        if ((freezeType & 2) == 2) {
            // The vertical divider, at full editor height, is shown only when the split line plus
            // its thickness lies left of leftW.
            if (splitXPos + tabBarMargin < leftW) {
                if (!isOnlyChart) {
                    sheetEditor.getVSplitDivider().setBounds(splitXPos, 0,
                            tabBarMargin, sheetEditor.getHeight());
                } else {
                    sheetEditor.getVSplitDivider().setBounds(-1, -1, -1, -1);
                }
            } else {
                sheetEditor.getVSplitDivider().setBounds(-1, -1, -1, -1);
            }
        } else {
            sheetEditor.getVSplitDivider().setBounds(-1, -1, -1, -1);
        }
    }

    /**
     * Places the chart of a chart-only sheet within the allocated grid area. In window-resize mode
     * it fills the area, unless format painting is in progress, when it is left where it is.
     * Otherwise the rectangle comes from ChartUtils and is centred, but not placed before the
     * first column and row offsets unless those are scrolled off.
     */
    private void layoutChart(int allocatedWidth, int allocatedHeight) {
        VChart chartView = this.sheetEditor.getSheetChart();
        if (chartView == null) {
            return;
        }
        int x = sheetEditor.computeColumnOffset(0, 0, false);
        int y = sheetEditor.computeRowOffset(0, 0, false);

        if (chartView.isResizingByWindow()) {
            if (UndoHelper.isFormatPainting()) {
                return;
            }

            chartView.layout(0, 0, allocatedWidth, allocatedHeight);
        } else {
            Rectangle r = new Rectangle();

            ChartUtils.layoutChartRect(r, sheetEditor, false);

            int preferWidth = chartView.getInitWidth();
            int preferHeight = chartView.getInitHeight();
            // Each scale is the laid-out size over the chart's initial size; the scales are
            // skipped when either initial size is zero, so neither divides by zero.
            if (chartView.getChartCanvas() != null && preferWidth > 0 && preferHeight > 0) {
                // 把缩放参数传给Canvas，让canvas可以根据缩放更新数据
                chartView.getChartCanvas().setWidthScale((float) (r.getWidth() / preferWidth));
                chartView.getChartCanvas().setHeightScale((float) (r.getHeight() / preferHeight));
            }
            int w = r.width;
            int h = r.height;

            // w and h become the centring margins, negative when the chart is larger than the
            // area.
            w = (allocatedWidth - w) / 2;
            h = (allocatedHeight - h) / 2;
            int colStart, rowStart;
            int col = 0, row = 0;
            colStart = sheetEditor.getColumnOffset(col);
            rowStart = sheetEditor.getRowOffset(row);
            int tx = w;
            int ty = h;
            // For example, an 800-wide area and a 600-wide chart give w 100. Then x 40 gives tx
            // 140, and x 150 gives 150. If column 0 is scrolled off (negative offset), the chart
            // keeps the margin unless it is wider than the area, in which case it follows that
            // offset.
            if (colStart < 0) {
                if (w <= 0) {
                    tx = colStart;
                }
            } else {
                tx = (w > x) ? (x + w) : x;
            }
            if (rowStart < 0) {
                if (h <= 0) {
                    ty = rowStart;
                }
            } else {
                ty = (h > y) ? (y + h) : y;
            }
            chartView.layout(tx, ty, tx + r.width, ty + r.height);
        }
    }

    /**
     * Only the "drawCanvas" view is kept; relayout positions it when it is set.
     */
    public void attachView(String name, View view) {
        if (name.equals("SheetTab")) {
            SheetTabBar sheetTabBar = (SheetTabBar) view;
        } else if (name.equals("drawCanvas")) {
            this.drawCanvas = (SheetShapeView) view;
        }
    }

    /**
     * Clears the references; runnables already posted by relayout check them for null and then do
     * nothing.
     */
    public void release() {
        drawCanvas = null;
        sheetEditor = null;
    }

    /**
     * 根据不同的条件，进行布局。
     */
    public void relayout() {
        // Runs first because it refreshes the cached size and sheet view id used below.
        sizeMayChange();

        int height = this.viewHeight;
        int width = this.viewWidth;

        int colHeaderHeight;
        int x, y;

        Worksheet sheet = this.sheetEditor.getActiveSheet();
        // Without a workbook nothing is laid out, though the cached size has already been
        // refreshed.
        if (sheet.getBook() == null) {
            return;
        }
        emo.ss.model.state.SheetView sheetViewModel = this.sheetEditor.getSheetViewModel();

        this.sheetEditor.resetCaches(false, 0, -1);

        x = 0;
        y = 0;

        colHeaderHeight = this.sheetEditor.getColumnHeaderHeight();

        int gridStartY = y + colHeaderHeight;
        int gridStartX = x;
        // The tab bar takes sheetBarHeight off the bottom, and cornerHeaderHeight is the grid
        // height under the column header. For example, a 1000-pixel view, an 80-pixel bar and a
        // 40-pixel header give 920 and then 880.
        int gridTotalHeight = height - sheetBarHeight;
        int cornerHeaderHeight = gridTotalHeight - colHeaderHeight;

        // The model first gets full-width bounds; only then is the row header width read and the
        // grid narrowed by it, all under one write lock, before listeners are notified.
        sheetViewModel.lockForWrite();
        sheetViewModel.setBounds(gridStartX, gridStartY, width, cornerHeaderHeight);
        this.sheetEditor.getRowHeader().getCurrentRowHeaderWidth();

        int row_header_width = this.sheetEditor.getRowHeaderWidth();
        gridStartX += row_header_width;
        int gridWidth = width - row_header_width;

        sheetViewModel.setBounds(gridStartX, gridStartY, gridWidth, cornerHeaderHeight);
        sheetViewModel.unlockWrite();
        sheetViewModel.notifyLayout(0, 0);

        layoutHeaders(sheet, x, y, row_header_width, colHeaderHeight, cornerHeaderHeight, gridWidth);

        boolean onlyShowChart = sheet.isChartSheet();

        if (drawCanvas != null) {
            final int left = gridStartX;
            final int right = gridStartX + gridWidth;
            final int top = gridStartY;
            final int bottom = gridStartY + cornerHeaderHeight;

            // The shape canvas is laid out over the grid on a later UI pass; the bounds are copied
            // into finals, and drawCanvas is rechecked because release may clear it first.
            sheetEditor.post(new Runnable() {
                @Override
                public void run() {
                    if (drawCanvas != null) {
                        drawCanvas.layout(left, top, right, bottom);
                    }
                }
            });

        }

        layoutSplitDividers(gridStartY + cornerHeaderHeight, width, 0, width, false, onlyShowChart);
        if (onlyShowChart) {
            layoutChart(gridWidth, cornerHeaderHeight);
        }

        if (sheetEditor.isEditing()) {
            // Only an in-cell editor is refreshed. Its cell info and text layout are updated with
            // auto-recover switched off, and setAutoRecover is then called with the value read
            // beforehand.
            CellEditorHost cellEditor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor();
            if (cellEditor instanceof InCellEditor) {
                RealTimeSaver saver = sheetEditor.getModel().getMainSave();
                boolean old = saver.isReadOnlyAllowed();
                saver.setAutoRecover(false);

                InCellEditor cEditor = (InCellEditor) cellEditor;
                cEditor.updateCellInfo();
                TextObjectEditor taEditor = cEditor.getCellObject();
                Boolean b = (Boolean) taEditor.getEWord().getTag();
                taEditor.dolayout();
                // A missing tag counts as no image.
                final boolean hasImage = b != null && b.booleanValue();
                sheetEditor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sheetEditor != null) {
                            sheetEditor.layoutEditor(hasImage);
                        }
                    }
                });
                taEditor.scrollCaretVisible();

                saver.setAutoRecover(old);
            }
        }
    }

    /**
     * A zero width or height means the view has not been measured yet, so the application's view
     * size is used instead.
     */
    private void sizeMayChange() {
        this.viewWidth = sheetEditor.getWidth();
        this.viewHeight = sheetEditor.getHeight();
        if (this.viewWidth == 0 || this.viewHeight == 0) {
            this.viewWidth = MainApp.getInstance().getViewWidth();
            this.viewHeight = MainApp.getInstance().getViewHeight();
        }
        this.sheetViewId = sheetEditor.getActiveSheetViewID();
    }
}
