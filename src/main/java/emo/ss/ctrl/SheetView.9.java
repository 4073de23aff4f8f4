package emo.ss.ctrl;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import sheet.layout.SheetLayout;
import app.editor.ShapeObject;
import app.sheet.autofilter.CellValidator;
import app.sheet.keys.InCellEditor;
import rowheader.ColumnHeaderController;
import app.sheet.CornerHeader;
import app.sheet.PaneController;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.image.w;
import emo.commonkit.SheetUtils;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.Sheet2;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.control.TextChangeListener;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.ESelectEvent;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.dialog.filter.AutoFilter;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.list.ListFunction;
import emo.ss.list.ListObject;
import emo.ss.list.TouchSelectionHandler;
import emo.ss.model.ExtendCellUtil;
import emo.ss.model.state.SheetViewModel;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.plugins.shape.SheetShapeView;
import emo.ss1.data.Formula;
import emo.wp.control.TextObject;
import java.util.Vector;

public class SheetView extends AbsoluteLayout implements SheetTableListener,
        SheetActionListener, SelectListener, SheetEventListener,
        IndexedValueListener, w, AttributedObject, TextChangeListener,
        View.OnFocusChangeListener, View.OnTouchListener, View.OnKeyListener,
        Runnable, PivotCellProvider, View.OnHoverListener {

    private int dirtyFlags;
    private int state;
    private long time;
    private int mode;
    private boolean pending;
    private boolean locked;
    private int currentIndex;
    private boolean changed;
    private int count;
    private int offset;
    private SheetShapeView shapeView;
    private int position;
    private int extent;
    private boolean touchCaptured;
    private int level;
    int size;
    private int status;
    private Point point;
    private Rectangle rect;
    private int step;
    // cached pane edges: [id] index, [id + 1] clipped edge, [id + 2] raw edge
    private int[] cellSpanBuffer;
    private SpreadsheetBook model;
    private int activeViewId;
    private Sheet2 activeSheet;
    private SheetViewModel sheetViewModel;
    private CornerHeader columnHeader2;
    private ColumnHeaderController headerController;
    private CellSelection selectionModel;
    private SheetTabBar tabBar;
    private EditHelper editHelper;
    private PaneController paneController;
    private TouchSelectionHandler listView;

    /**
     * Goes through startEditing with the edit-cell flag false and the last flag true.
     */
    public boolean hitTestSelection(int x, int y, boolean extend) {
        return hitTestCell(x, y, extend, false);
    }

    /**
     * Returns a pane's column edge, cached in cellSpanBuffer: even pane indices share slots 21 to
     * 23, odd ones 30 to 32. It recomputes only while the index slot is negative.
     */
    public int getColumnEdge(int index, boolean isRightEdge) {
        int pos = index & 1;
        int id = pos == 0 ? 21 : 30;

        if (cellSpanBuffer[id] >= 0) {
            return cellSpanBuffer[id + (isRightEdge ? 1 : 2)];
        }

        int splitX = getSplitX();

        int start = sheetViewModel.getOriginX();
        int spliter = sheetViewModel.getExtentX();

        int limit = start + spliter;
        // The split is capped at origin plus extent so no pane reaches beyond the visible area.
        splitX = (splitX >= limit) ? limit : splitX;

        int end;

        if (pos == 0) {
            // Panes on the near side end at the split, or span the whole extent when there is no
            // split. E.g. origin 0, extent 800, split 300 puts the end 300 past the pane's content
            // start; with split 0 it is 800 past.
            end = getSplitXInContentView(index) + (splitX != 0 ? splitX - start : spliter);
        } else {
            // When either low bit of the freeze type is set, tabBarMargin is also taken off the
            // far pane.
            int extent = (sheetViewModel.getSplitFreezeType() & 3) != 0
                    ? splitX + SheetLayout.tabBarMargin : splitX;
            end = getSplitXInContentView(index) + start + spliter - extent;
        }

        cellSpanBuffer[id + 2] = end;

        // Probes end - 1, the last pixel still inside the pane.
        int i = findColumn(index | 0x20 | 0x10, end - 1, false);

        // The mask keeps 14 bits, so a stored column index is at most 16383.
        cellSpanBuffer[id] = i & 0x3fff;
        // When findColumn sets bit 0x40000000 the clipped edge slot is left as it was, so a
        // right-edge request returns that older value rather than end.
        if ((i & 0x40000000) == 0) {
            cellSpanBuffer[id + 1] = end;
        }

        return isRightEdge ? cellSpanBuffer[id + 1] : end;
    }

    public void performRangeActions(BasicRange range) {
        // 根据选择区域判断范围执行工具栏功能状态
        boolean extsheet = false;
        // The extended attribute is read at the start cell only; a multi-cell range counts only
        // when it is exactly the merged cell starting there.
        if (range.isSingleRange()) {
            extsheet = ExtendCellUtil.hasExtAttrAt(getActiveSheet(),
                    range.getStartRow(), range.getStartColumn());
        } else {
            Sheet2 sheet = getModel().getSheet();
            if (sheet.isMergeCell(range.getStartRow(), range.getStartColumn())) {
                BasicRange merge = getMergeCell(range.getStartRow(), range.getStartColumn());
                if (range.equals(merge)) {
                    extsheet = ExtendCellUtil.hasExtAttrAt(getActiveSheet(),
                            range.getStartRow(), range.getStartColumn());
                }
            }
        }
        if (extsheet) {
            YozoApplication.getInstance().performActionEvent(810, true);
            YozoApplication.getInstance().performActionFromApplication(845, true);
            YozoApplication.getInstance().performActionFromApplication(805, range);
        }
    }

    /**
     * Scrolls so the zoomed selection is visible. With isScroll it moves only when the selection
     * is not already inside the pane bounds. Otherwise a selection smaller than the pane has its
     * centre placed at ratioX of the pane width (ratioY for height); a larger one is aligned at
     * the pane start.
     */
    public void scrollToSelection(float ratioX, float ratioY, float x, float y,
                                  float fw, float fh, boolean isScroll) {
        int id = getActiveRegionViewID();
        float zoom = getZoom();
        float width = fw * zoom;
        float height = fh * zoom;
        float lx = x * zoom;
        float ly = y * zoom;
        if (isScroll) {
            Rectangle panel = getPaneBounds(id);
            if (!panel.contains(lx - getCurrStartX(), ly - getCurrStartY(), width, height)) {
                scrollByOffset((int) lx - getCurrStartX(), (int) ly - getCurrStartY());
            }

            postInvalidate();
            MainApp.getInstance().getIsfKit().updateState(false, true, false);
        } else {
            int startX = getSplitXInContentView(id);
            int startY = getSplitYInContentView(id);

            int ey = getVisibleRowEdge(id);

            float pcx = getVisibleColumnEdge(id) - startX;

            float cfx;
            float cfy;

            int splitX;
            int splitY;

            if (width >= pcx) {
                cfx = 0;
                splitX = (int) lx;
            } else {
                // center the selection horizontally
                float lrx1 = lx + width / 2;
                splitX = (int) lrx1;
                cfx = ratioX;
            }

            float pcy = ey - startY;

            if (height >= pcy) {
                cfy = 0;
                splitY = (int) ly;
            } else {
                float lry1 = ly + height / 2;
                splitY = (int) lry1;
                cfy = ratioY;
            }
            float cpx = cfx * pcx;
            float cpy = cfy * pcy;

            // E.g. pane width 400 from x 0, selection at 1000 with width 100, ratioX 0.5: centre
            // 1050 minus 200 scrolls by 850, leaving the centre at x 200.
            scrollByOffset(splitX - (int) (cpx + startX), splitY - (int) (cpy + startY));
            postInvalidate();
        }
    }

    public int getVisibleRowEdge(int index) {
        return getRowEdge(index, true);
    }

    /**
     * A cell being edited takes precedence: shapes are not checked even when the editor is not an
     * InCellEditor. Otherwise the keyboard opens only for exactly one selected shape that is
     * editing text.
     */
    public void showSoftInput() {
        if (isEditing()) {
            CellEditorHost cellEditor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor();
            if (cellEditor != null && cellEditor instanceof InCellEditor) {
                cellEditor.getCellEditor().showSoftInput();
            }
            return;
        }
        ShapeObject[] selectedObjects = getMediator().getSelectedObjects();
        if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].isEditing()) {
            TextObject textObject = (TextObject) selectedObjects[0].getDataByPointer();
            if (textObject != null) {
                textObject.getEWord().showSoftInput();
            }
        }
    }

    /**
     * Toggles a list's own filter when the first selected range touches a list; otherwise applies
     * the sheet auto filter. Every path fires the same event and invalidates.
     */
    public void toggleAutoFilter() {
        ListFunction function = (ListFunction) model.getFunction(10);
        Vector<BasicRange> selectVector = model.getSheet().getSelectVector();
        if (function != null && selectVector != null) {
            // Only the first selected range is checked, and the vector must hold at least one.
            BasicRange range = selectVector.elementAt(0);
            ListObject list = function.findList(model.getSheet(), range.getStartRow(), range.getStartColumn(),
                    range.getEndRow(), range.getEndColumn());
            if (list != null) {
                // a list inside the selection switches its own filter
                if (list.getFilter() != null) {
                    list.removeFilter();
                    activeSheet.fireEvents(16777216L);
                    invalidate();
                    return;
                }
                list.applyFilter();
                activeSheet.fireEvents(16777216L);
                invalidate();
                return;
            }
        }
        FilterState autoFilterData = activeSheet.getAutoFilterData();
        AutoFilter autoFilter;
        if (autoFilterData != null) {
            autoFilter = autoFilterData.getAutoFilter();
            if (autoFilter == null) {
                autoFilter = new AutoFilter();
                autoFilterData.setAutoFilter(autoFilter);
            }
        } else {
            // Without filter data this AutoFilter is used once and not stored on the sheet.
            autoFilter = new AutoFilter();
        }
        autoFilter.setAFilter(activeSheet, null);
        activeSheet.fireEvents(16777216L);
        invalidate();
    }

    public boolean hitTestCell(int x, int y, boolean extend, boolean isEidtCell) {
        return startEditing(x, y, extend, isEidtCell, true);
    }

    /**
     * Same scheme for rows: panes 0 and 1 share slots 3 to 5, panes 2 and 3 share 12 to 14.
     */
    public int getRowEdge(int index, boolean isTopEdge) {
        int id = index < 2 ? 3 : 12;

        if (cellSpanBuffer[id] >= 0) {
            return cellSpanBuffer[id + (isTopEdge ? 1 : 2)];
        }

        int splitY = getSplitY();

        int start = sheetViewModel.getOriginY();
        int spliter = sheetViewModel.getExtentY();

        int end;

        int limit = start + spliter;
        int ey = (splitY >= limit) ? limit : splitY;

        if (index < 2) {
            end = getSplitYInContentView(index) + (ey != 0 ? ey - start : spliter);
        } else {
            int extent = (3 & sheetViewModel.getSplitFreezeType()) != 0
                    ? ey + SheetLayout.tabBarMargin : ey;
            end = getSplitYInContentView(index) + start + spliter - extent;
        }

        cellSpanBuffer[id + 2] = end;

        int i = findRow(index | 0x20 | 0x10, end - 1, false);

        // The mask keeps 16 bits, so a stored row index is at most 65535.
        cellSpanBuffer[id] = (0xffff & i);
        if ((i & 0x40000000) == 0) {
            cellSpanBuffer[id + 1] = end;
        }

        return isTopEdge ? cellSpanBuffer[id + 1] : end;
    }

    /**
     * Bits 0x1000 and 4 of dirtyFlags disable the test. In a mirrored layout x is flipped against
     * the view width; while touchCaptured is set every touch counts.
     */
    protected boolean isTouchOnSelection(MotionEvent event) {
        if ((dirtyFlags & 0x1000) == 0 && (dirtyFlags & 4) == 0) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            return isOnSelection(isMirrored() ? getWidth() - x : x, y) || touchCaptured;
        }
        return false;
    }

    @Override
    public void onSelectChanged(ESelectEvent event) {
        if (activeSheet.getSheetChartFlag()) {
            MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
            return;
        }
        // On a protected sheet the change is ignored unless option bit 0x0002 is set.
        if (activeSheet.isProtected() && (activeSheet.getProtectOption() & 0x0002) == 0) {
            return;
        }

        SSShapeObjectManager gm = (SSShapeObjectManager) (activeSheet.getShapeModel());
        if(gm.hasSelectedObject()) return;

        // -17, -5 and -9 equal ~16, ~4 and ~8, the complements of the bits tested here; bits 4 and
        // 8 are read before those calls.
        if (!hasInputFlag(8) && hasInputFlag(16)) {
            setInputFlag(-17);
        }
        if (!hasInputFlag(4)) {
            selectionModel.resetAnchor();
        }
        setInputFlag(-5);
        setInputFlag(-9);

        int type = event.getType();
        int[] bounds = event.getSelectRect();
        int nSelActiveRow = selectionModel.getActiveRow();
        int nSelActiveColumn = selectionModel.getActiveColumn();
        int nActiveRow = activeSheet.getActiveRow();
        int nActiveColumn = activeSheet.getActiveColumn();
        int[] activeSheets = tabBar.getSheetsModel().getSelectedIndexes();
        Vector rects = event.getSelectVector();

        if ((type & 2) != 0) {
            if (columnHeader2 != null && !getSsMainControl().isFormulaSelect()) {
                columnHeader2.setBusy(selectionModel.isSelectionBusy());
            }

            activeSheet.setActiveCell(activeViewId, nSelActiveRow,
                    nSelActiveColumn);

            // set the select ranges
            BasicRange[] allRange = selectionModel.getSelectedRanges();
            // An empty selection ends the whole event here, so the active-cell, bit 4 and bit 8
            // handling below is skipped too.
            if (allRange.length <= 0) {
                return;
            }

            activeSheet.setSelectVector(rects, activeViewId, false);

            if (activeSheets.length != 1 && !getSsMainControl().isFormulaSelect()) {
                for (int j = activeSheets.length - 1; j >= 0; j--) {//group selection
                    Sheet2 sheet = model.getSheet(activeSheets[j]);
                    if (sheet != activeSheet) {
                        sheet.setActiveCell(activeViewId, nSelActiveRow, nSelActiveColumn);
                        @SuppressWarnings("unchecked")
                        Vector<BasicRange> rangeVector = (Vector<BasicRange>) SheetUtils.deepCopy(rects);
                        Vector<BasicRange> mergeVect = sheet.getMergeVector();
                        if (mergeVect != null) {
                            for (BasicRange range : rangeVector) {//first select range
                                for (BasicRange range1 : mergeVect) {//sheet merge range
                                    if (range1.intersects(range)) {//merge range intersect with selected range
                                        BasicRange unionRange = range1.union(range);
                                        // Grows the copied range in place to cover the whole merge
                                        // it touches.
                                        range.set(unionRange.getStartRow(),
                                                unionRange.getStartColumn(),
                                                unionRange.getEndRow(),
                                                unionRange.getEndColumn());
                                    }
                                }
                            }
                        }
                        sheet.setSelectVector(rangeVector, activeViewId, false);
                    }
                }
            }

            boolean enterkey = hasEditFlag(256);
            if ((enterkey || (type & 8) == 0)
                    && MainApp.getInstance().getMainControl().formulaBar != null
                    && !getSsMainControl().isFormulaSelect()) {//更新名字栏为选定区域行列数

                // The name box reflects the last range in the selection.
                BasicRange range = allRange[allRange.length - 1];
                int row = range.getRowCount();
                int col = range.getColumnCount();

                if ((col == 1 && row == 1) || SheetLayoutUtil.isMergeRange(activeSheet, range)) {
                    MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(1);
                    MainApp.getInstance().getMainControl().formulaBar.getExtend();
                } else {
                    StringBuilder sb = new StringBuilder();
                    char last = 'R';
                    char last2 = 'C';
                    // bit 1: whole rows selected, bit 0: whole columns selected
                    switch ((col == 16384 ? 2 : 0) |
                            (row == 65536 ? 1 : 0)) {
                        case 0:
                        case 3:
                            // E.g. a 5 x 3 block shows "5R x 3C"; a fully selected sheet also
                            // lands here as "65536R x 16384C".
                            sb.append(row).append(last).append(" x ").append(col).append(last2);
                            break;
                        case 1:
                            // Whole columns: only the column count, e.g. "3C".
                            sb.append(col).append(last2);
                            break;
                        case 2:
                            sb.append(row).append(last);
                            break;
                        default:
                            break;
                    }

                    String address = sb.toString();
                    MainApp.getInstance().getMainControl().formulaBar.setAddress(address);
                }
            }

            // && binds tighter than ||, so a display value other than -1 recalculates even when
            // this view is not the active table.
            if (MainApp.getInstance().getActiveTable() == this && getSsMainControl().getQuickFunctionType() != 0
                    || getSsMainControl().getDisplay() != -1) {
                getSsMainControl().calculateRange(rects, activeSheet);
            }
            // While key scrolling the selection is clamped and the validation state is not
            // refreshed; the repaint below is skipped as well.
            if (MainApp.getInstance().getMainControl().getSsMainControl().isKeyScrolling()) {
                clampSelectionToRange();
                clearScrollPending();

            } else {
                // refresh cell validate
                CellValidator.refreshActiveCell(this);
            }
        }

        if ((type & 1) != 0) {
            activeSheet.setActiveCell(activeViewId, nSelActiveRow,
                    nSelActiveColumn);

            checkCellError(nSelActiveRow, nSelActiveColumn);

            // Grouped sheets get the same active cell here, but their ranges are not touched in
            // this branch.
            if (activeSheets.length != 1 && !getSsMainControl().isFormulaSelect()) {
                for (int i = activeSheets.length - 1; i >= 0; i--) {//group sheet
                    Sheet2 sheet = model.getSheet(activeSheets[i]);
                    if (sheet != activeSheet) {
                        sheet.setActiveCell(activeViewId, nSelActiveRow, nSelActiveColumn);
                    }
                }
            }

            updateFormulaBar();
            if (!getSsMainControl().isFormulaSelect() && MainApp.getInstance().getMainControl().formulaBar != null) {
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
            }
            CellValidator.showCellPrompt(this);

            TouchSelectionHandler listView = this.listView;
            if (listView != null) {
                listView.refreshRegions(bounds);
            }
        }
        if ((type & 4) != 0) {
            activeSheet.setSelectVector(rects, activeViewId, false);
            if (MainApp.getInstance().getMainControl().formulaBar != null)
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
        }
        if ((8 & type) != 0) {

            if (!isEditing()) {
                updateFormulaBar();
            }

            if (MainApp.getInstance().getMainControl().formulaBar != null &&
                    !getSsMainControl().isFormulaSelect() && !hasEditFlag(256)) {
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
            }

            TouchSelectionHandler listView = this.listView;
            if (listView != null) {
                listView.refreshRegions(bounds);
            }

            SheetLayoutUtil.hasMergeOverlapSelection(activeSheet);
            editHelper.onEvent("CELL_SELECTION", selectionModel.getSelectedRanges());

            // bounds[4..7] hold the previous selection, bounds[0..3] the new one
            int oleft = bounds[4], oright = bounds[5], owidth = bounds[6],
                    oheight = bounds[7];
            int nleft = bounds[0], nright = bounds[1], nwidth = bounds[2],
                    nheight = bounds[3];

            // Entries 1 and 5 are later shifted by the Y offsets, so each group reads x, y, width,
            // height whatever the names say. An old left of -1 on its own does not count as a
            // change.
            if (oleft != nleft && oleft != -1 || oright != nright
                    || owidth != nwidth || oheight != nheight) {
                activeSheet.fireSheetChanged(128);
            }

            // Without bit 2 a bit-8 event stops here and repaints nothing.
            if ((type & 2) == 0) {
                return;
            }
        }

        onSelectionUpdated();

        if (getSsMainControl().isKeyScrolling()) {
            return;
        }

        if (bounds == null || bounds.length <= 0) {
            return;
        }

        // Bit 0 of dirtyFlags forces a full repaint. With formulas displayed, a full repaint is
        // also used when either the new or the previous active cell holds a Formula; otherwise
        // only the changed rectangles are repainted.
        if ((dirtyFlags & 1) != 0) {
            invalidateView();
        } else if (!activeSheet.getDisplayFormulas() || !(activeSheet.getCellValue(nSelActiveRow, nSelActiveColumn) instanceof Formula)
                && !(activeSheet.getCellValue(nActiveRow, nActiveColumn) instanceof Formula)) {
            // repaint the old and the new selection, padded by 15 on each side
            int bx2 = bounds[4];
            // Content positions before the split use the split offset, others the scroll offset;
            // -1 after the shift means there is no previous rectangle.
            bx2 -= bx2 < getSplitX() ? getSplitOffsetX() : getOffsetX();

            if (bx2 != -1) {
                int id = getActiveRegionViewID();
                // bx2, cx1, cx2, cy2 are the previous rectangle's x, y, width, height; bx1, cy1,
                // cx3, cy3 below are the new one's.
                int cx1 = bounds[5];
                cx1 -= cx1 < getSplitY() ? getSplitOffsetY() : getOffsetY();

                int cx2 = bounds[6];
                int cy2 = bounds[7];

                int bx1 = bounds[0];
                bx1 -= bx1 < getSplitX() ? getSplitOffsetX() : getOffsetX();

                if (bx1 != -1) {
                    int cy1 = bounds[1];
                    cy1 -= cy1 < getSplitY() ? getSplitOffsetY() : getOffsetY();

                    int cx3 = bounds[2];
                    int cy3 = bounds[3];

                    if (SheetUtils.intersects(cy1, bx1, cy3, cx3, cx1, bx2, cy2, cx2)) {
                        int x, y, width, height;
                        if (bx1 == bx2 && cx3 == cx2) {
                            if (cy1 != cx1) {
                                // Equal bottoms: only the band between the two tops changes. E.g.
                                // old top 100 height 60, new top 120 height 40 gives d 20 and a
                                // repaint at y 85 with height 50.
                                if (cy1 + cy3 == cx1 + cy2) {
                                    y = cx1 >= cy1 ? cy1 : cx1;
                                    int d = Math.abs(cy2 - cy3);
                                    x = bx2 - 15;
                                    y = y - 15;
                                    width = cx2 + 30;
                                    height = d + 30;
                                } else {
                                    int[] union = SheetUtils.unionRectBounds(bx1, cy1, cx3, cy3, bx2, cx1, cx2, cy2);
                                    x = union[0] - 15;
                                    y = union[1] - 15;
                                    width = union[2] + 30;
                                    height = union[3] + 30;
                                }
                            } else {
                                // Equal tops: only the band below the shorter rectangle changes,
                                // starting at the top plus the smaller height.
                                y = cy2 > cy3 ? cy3 + cy1 : cy2 + cx1;
                                int d = Math.abs(cy2 - cy3);
                                if (d != 0) {
                                    // At the first row the padded strip would start above 0, so a
                                    // 30-pixel strip from y 0 is repainted as well.
                                    if (cy1 == 0) {
                                        repaintRegion(id, bx2 - 15, 0, cx2 + 30, 30, (byte) 0);
                                    }
                                    x = bx2 - 15;
                                    y = y - 15;
                                    width = cx2 + 30;
                                    height = d + 30;
                                } else {
                                    x = bx2 - 15;
                                    y = cx1 - 15;
                                    width = cx2 + 30;
                                    height = cy2 + 30;
                                }
                            }
                        } else if (cy1 == cx1 && cy3 == cy2) {
                            if (bx1 == bx2) {
                                // same left edge
                                if (bx1 == 0) {
                                    // first column
                                    repaintRegion(id, 0, cx1 - 15, 31, cy2 + 30, (byte) 0);
                                }
                                // Equal lefts: only the columns past the narrower rectangle's
                                // right edge change.
                                x = cx2 > cx3 ? cx3 + bx1 : cx2 + bx2;
                                int d = Math.abs(cx2 - cx3);
                                x = x - 15;
                                y = cx1 - 15;
                                width = d + 30;
                                height = cy2 + 30;
                            } else if (bx1 + cx3 == bx2 + cx2) {
                                x = bx2 < bx1 ? bx2 : bx1;
                                int d = Math.abs(cx2 - cx3);
                                x = x - 15;
                                y = cx1 - 15;
                                width = d + 30;
                                height = cy2 + 30;
                            } else {
                                int[] union = SheetUtils.unionRectBounds(bx1, cy1, cx3, cy3, bx2, cx1, cx2, cy2);
                                x = union[0] - 15;
                                y = union[1] - 15;
                                width = union[2] + 30;
                                height = union[3] + 30;
                            }
                        } else {
                            // When one rectangle contains the other, the outer one alone is
                            // repainted.
                            if (SheetUtils.containsRect(bx1, cy1, cx3, cy3, bx2, cx1, cx2, cy2)) {
                                x = bx2 - 15;
                                y = cx1 - 15;
                                width = cx2 + 30;
                                height = cy2 + 30;
                            } else if (SheetUtils.containsRect(bx2, cx1, cx2, cy2, bx1, cy1, cx3, cy3)) {
                                x = bx1 - 15;
                                y = cy1 - 15;
                                width = cx3 + 30;
                                height = cy3 + 30;
                            } else {
                                int[] union = SheetUtils.unionRectBounds(bx1, cy1, cx3, cy3, bx2, cx1, cx2, cy2);
                                x = union[0] - 15;
                                y = union[1] - 15;
                                width = union[2] + 30;
                                height = union[3] + 30;
                            }
                        }
                        repaintRegion(id, x, y, width, height, (byte) 3);
                    } else {
                        // Disjoint rectangles are repainted separately rather than as one union,
                        // which would also repaint the gap between them.
                        if (bx1 == bx2 && cx3 == cx2) {
                            repaintRegion(id, bx1 - 15, cy1 - 15,
                                    cx3 + 30, cy3 + 30, (byte) 3);
                            repaintRegion(id, bx2 - 15, cx1 - 15,
                                    cx2 + 30, cy2 + 30, (byte) 3);
                        } else {
                            repaintRegion(id, bx1 - 15, cy1 - 15,
                                    cx3 + 30, cy3 + 30, (byte) 3);
                            repaintRegion(id, bx2 - 15, cx1 - 15,
                                    cx2 + 30, cy2 + 30, (byte) 3);
                        }
                    }
                } else {
                    repaintRegion(id, bx2 - 15, cx1 - 15,
                            cx2 + 30, cy2 + 30, (byte) 3);
                }

            } else {
                // No previous rectangle: only the new one is repainted.
                int sx = bounds[0];
                sx -= sx < getSplitX() ? getSplitOffsetX() : getOffsetX();

                if (sx != -1) {
                    int id = getActiveRegionViewID();
                    int sy = bounds[1];
                    sy -= sy < getSplitY() ? getSplitOffsetY() : getOffsetY();

                    int sw = bounds[2];
                    int sh = bounds[3];
                    if (selectionModel.isSelectionBusy()) {
                        getCorner().refresh();
                    }

                    repaintRegion(id, sx - 15,
                            sy - 15, sw + 30, sh + 30, (byte) 3);
                }
            }
        } else {
            invalidateView();
        }
    }
}
