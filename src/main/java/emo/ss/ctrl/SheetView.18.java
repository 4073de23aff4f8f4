package emo.ss.ctrl;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsoluteLayout;
import com.android.java.awt.Point;
import com.android.java.awt.image.w;
import emo.ss.ctrl.ProtectState;
import app.sheet.autofilter.CellValidator;
import rowheader.ColumnHeaderController;
import rowheader.RowHeaderController;
import sheet.freeze.FreezePaneView;
import doc.model.api.DocumentEvent;
import doc.model.api.UndoManager;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.undo.UndoFactory;
import emo.interfaces.ss.ETableModelEvent;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.ScaleCacheSS;
import emo.main.ThreadWorker;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.simpletext.model.TextUndoManager;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.list.TouchSelectionHandler;
import emo.ss.model.format.ConditionalFormatUtil;
import emo.ss.model.funcs.PageBreakHelper;
import emo.ss.model.state.SheetViewModel;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.plugins.shape.SheetShapeView;
import java.util.Vector;

public class SheetView extends AbsoluteLayout implements SheetTableListener, SheetActionListener, SelectListener, SheetEventListener,
        IndexedValueListener, w, AttributedObject, TextChangeListener, View.OnFocusChangeListener, View.OnTouchListener, View.OnKeyListener, Runnable, PivotCellProvider,
        View.OnHoverListener {
    /**
     * This is set by the tableChanged handlers and cleared once a refresh has been posted.
     */
    private boolean dirty;
    private Bitmap bufferBitmap;
    private TextUndoManager undoManager2;
    private SheetShapeView shapeView;
    private ScaleCacheSS scaleCache;
    private int caretRow;
    private int bottomLeftX;
    private int cachedOffset;
    int cachedZoomFlag;
    // Asks the worker thread to refresh, unless the application is shutting down.
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            MainApp instance = MainApp.getInstance();
            if (instance != null && !instance.willDispose()) {
                ThreadWorker worker = SheetView.this.worker;
                if (worker != null) {
                    worker.getHandler().obtainMessage(12345, Boolean.TRUE).sendToTarget();
                }
            }
        }
    };
    private int pendingState;
    private Rect cellRect3;
    private Rect bottomPaneRect;
    private Rect clipRect2;
    private Rect clipRect;
    private Point lastTouchPoint;
    private int dragStartX2;
    private int dragStartX3;
    /**
     * -1 in anchorRow and anchorCol means there is no pending arrow repaint.
     */
    private int anchorRow;
    private int anchorCol;
    private final boolean drawHandles;
    private int dragDistance;
    public Drawable arrowLeft;
    public Drawable arrowRight;
    public Drawable arrowUp;
    public Drawable arrowDown;
    private Drawable handleDrawable;
    private SpreadsheetBook workBook;
    private int activeViewId;
    private Worksheet activeSheet;
    private int mode;
    private SheetViewModel sheetViewModel;
    private RowHeaderController rowColSubTotalGraph;
    private ColumnHeaderController columnHeader;
    private CellSelection selectionModel;
    private SheetRangeSelection rangeSelector;
    private SheetLayout cellEditorHost;
    private SheetTabBar tabBar;
    private FreezePaneView cellEditorHelper;
    private TouchSelectionHandler listView;

    @Override
    public void tableChanged(ETableModelEvent _e) {
        int sheetID = activeSheet.getID();
        int eSheetID = _e.getSheetID();
        int eViewID = _e.getSheetViewID();
        // A view id of -1 means the event targets the workbook's currently active view.
        if (eViewID == -1) eViewID = workBook.getActiveViewID();
        // sheets in these id ranges only handle events addressed to themselves
        if (((sheetID >= 465537 && sheetID <= 475536) || (sheetID >= 65537 && sheetID <= 99999))
                && sheetID != eSheetID) {
            return;
        }
        // This is the reverse rule: events coming from a sheet in these ranges are ignored by
        // every other sheet.
        if (((eSheetID >= 465537 && eSheetID <= 475536) || (eSheetID >= 65537 && eSheetID <= 99999))
                && sheetID != eSheetID) {
            return;
        }

        ConditionalFormatUtil.clearCaches();

        long eventtype = _e.getEvents();
        dirty = false;
        // This bit is handled twice. It is handled here first, with an immediate invalidate, and
        // again after all other bits, with an editor relayout.
        boolean activeSheetChanged = (eventtype & 0x200000L) != 0;
        if (activeSheetChanged) {
            _e.removeEvent(eSheetID, 2097152L);
            shapeView.stopChartEdit();
            shapeView.stopEdit();
            tabBar.applySelection(workBook.getSelectSheetsIndex(activeViewId),
                    workBook.getSheetIndex(workBook.getViewSheet(activeViewId)));
            setVisibleSheet(workBook.getSheet().getID());
            requestLayout();
            if (!dirty) {
                dirty = true;
                invalidateView();
            }
        }

        boolean hasselected = ((SSShapeObjectManager) activeSheet.getShapeModel()).hasSelectedObject();

        boolean isFreezeNow = false;
        // isFreezeNow keeps the layout-bounds branches further down from touching dirty; this
        // branch has already set it.
        if ((eventtype & 0x400000L) != 0) {
            _e.removeEvent(eSheetID, 4194304L);
            dirty = true;
            isFreezeNow = true;
        }

        boolean selectorChg = (eventtype & 0x40L) != 0
                || (eventtype & 0x80L) != 0
                || (eventtype & 0x100L) != 0
                || (eventtype & 0x200L) != 0
                || (eventtype & 0x400L) != 0
                || (eventtype & 0x800L) != 0;

        if (selectorChg || (eventtype & 0x1000000L) != 0) {
            // Row/column bits 0x40, 0x80 and 0x100 take priority over 0x200, 0x400 and 0x800. When
            // a group matches, only that group's three bits are removed.
            if ((eventtype & 0x40L) == 0 && (eventtype & 0x80L) == 0 && (eventtype & 0x100L) == 0) {
                if ((eventtype & 0x200L) == 0 && (eventtype & 0x400L) == 0 && (eventtype & 0x800L) == 0) {
                    if ((eventtype & 0x1000000L) != 0) {
                        if (shapeView != null) {
                            shapeView.setChanged(true);
                        }
                    } else {
                        _e.removeEvent(eSheetID, 16777216L);
                    }
                } else {
                    resetCaches(false, 1, 1);
                    selectionModel.updateRects();
                    _e.removeEvent(eSheetID, 512L);
                    _e.removeEvent(eSheetID, 1024L);
                    _e.removeEvent(eSheetID, 2048L);
                    if (mode == 1 && this.getParent() != null) {
                        ((EmbedTableFrame) this.getParent()).notifyRowColumnChanged();
                    }
                }
            } else {
                resetCaches(false, 1, 1);
                _e.removeEvent(eSheetID, 64L);
                _e.removeEvent(eSheetID, 128L);
                _e.removeEvent(eSheetID, 256L);
                if (mode == 1 && this.getParent() != null) {
                    ((EmbedTableFrame) this.getParent()).notifyRowColumnChanged();
                }
            }
            // with frozen panes, check whether a selection starts inside the frozen area
            boolean needActiveResplit = false;
            if (((activeSheet.getSplitFreezeType(activeViewId) & 0xc) != 0) && selectorChg) {
                // 0x40 or 0x200 leads to a check of selection start rows against the split row
                // (30). 0x80 or 0x400 leads to a check of start columns against the split column
                // (10). Any other case (20) skips the scan.
                int curAct;
                if ((eventtype & 0x40L) != 0 || (eventtype & 0x200L) != 0) {
                    curAct = 30;
                } else if ((eventtype & 0x80L) != 0 || (eventtype & 0x400L) != 0) {
                    curAct = 10;
                } else {
                    curAct = 20;
                }
                if (curAct == 30 || curAct == 10) {
                    int hfrozenx = sheetViewModel.getSplitX();
                    int hfrozeny = sheetViewModel.getSplitY();
                    Vector<BasicRange> selV = sheetViewModel.getSelectVector(sheetViewModel.getActivePane());
                    int rsize = selV.size();
                    // The first range in the active pane that starts before the frozen boundary
                    // forces a resplit.
                    for (int k = 0; k < rsize; k++) {
                        BasicRange ra = selV.get(k);
                        if ((curAct == 10 && ra.getStartColumn() < hfrozenx)
                                || (curAct == 30 && ra.getStartRow() < hfrozeny)) {
                            needActiveResplit = true;
                            break;
                        }
                    }
                }
            }
            updateSplitPanes(needActiveResplit);

            refreshView();
            if (!isEditing()) {
                // The shared key-scrolling flag is forced off only for this updateSelection call,
                // then restored to its previous value.
                boolean isKeyScroll = MainApp.getInstance().getMainControl().getSsMainControl().isKeyScrolling();
                MainApp.getInstance().getMainControl().getSsMainControl().setKeyScrolling(false);
                updateSelection(true);
                MainApp.getInstance().getMainControl().getSsMainControl().setKeyScrolling(isKeyScroll);
            }
            BasicRange[] ranges = sheetViewModel.getSecondaryRanges();
            // During formula selection the secondary ranges are left as they are, but their
            // rectangles are still recomputed.
            if (!MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect()) {
                rangeSelector.setCellRanges(ranges);
            }
            rangeSelector.refreshRects();

            if (!dirty) {
                dirty = true;
            }

            // The cell prompt and the quick-function result are updated only on a non-chart sheet
            // with no shape selected.
            if (!activeSheet.getSheetChartFlag() && !hasselected) {
                CellValidator.showCellPrompt(this);

                if (getSsMainControl().getQuickFunctionType() != 0) {
                    getSsMainControl().calculateRange(getSelectVector(), activeSheet);
                }
            }
        }

        if ((eventtype & 0x10L) != 0 || (eventtype & 0x20L) != 0) {
            if ((eventtype & 0x10L) != 0) {
                _e.removeEvent(eSheetID, 16L);
            } else {
                resetCaches(false, 1, 1);
                _e.removeEvent(eSheetID, 32L);
            }
            updateSplitPanes(false);
            selectionModel.updateRects();
            rangeSelector.refreshRects();
            int viewId = getActiveRegionViewID();
            // The active cell is not re-set when either the 0x400000000 bit or the 0x2000000000
            // bit is present.
            if ((eventtype & 0x400000000L) == 0 && (eventtype & 0x2000000000L) == 0) {
                this.setActiveCell(viewId, getActiveRow(), getActiveColumn());
            }
            if (mode == 1 && this.getParent() != null) {
                ((EmbedTableFrame) this.getParent()).notifyRowColumnChanged();
            }
            if (!dirty) {
                dirty = true;
            }
        }
        if ((eventtype & 4L) != 0 || (eventtype & 8L) != 0) {
            if ((eventtype & 4L) != 0) {
                _e.removeEvent(eSheetID, 4L);
            }
            if ((eventtype & 8L) != 0) {
                resetCaches(false, 1, 1);
                _e.removeEvent(eSheetID, 8L);
            }
            updateSplitPanes(false);
            selectionModel.updateRects();
            rangeSelector.refreshRects();
            if (mode == 1 && this.getParent() != null) {
                ((EmbedTableFrame) this.getParent()).notifyRowColumnChanged();
            }

            if (!dirty) {
                dirty = true;
            }
        }

        if ((eventtype & 0x4000L) != 0 || (eventtype & 0x8000L) != 0) {
            boolean isRowDefaultHeight = (eventtype & 0x4000L) != 0;
            // If both bits are set, only the 0x4000 bit is removed here.
            _e.removeEvent(eSheetID, isRowDefaultHeight ? 16384L : 32768L);
            selectionModel.updateRects();
            this.refreshView();
            if (!dirty) {
                dirty = true;
            }
        }

        // Only one branch of this chain runs per call. 0x2000 wins over 0x1000 and 0x20000000000,
        // which in turn win over 0x40000000.
        if ((eventtype & 0x2000L) != 0) {
            _e.removeEvent(eSheetID, 8192L);
            refreshLayoutBounds();
            refreshView();
        } else if ((eventtype & 0x1000L) != 0 || (eventtype & 0x20000000000L) != 0) {
            // 4096 is 0x1000 and 2199023255552 is 0x20000000000. When both are set, 0x1000 is
            // removed.
            long eventId = (eventtype & 0x1000L) != 0 ? 4096L : 2199023255552L;
            _e.removeEvent(eSheetID, eventId);
            if (!isFreezeNow && !dirty) {
                dirty = true;
            }
            refreshLayoutBounds();
            refreshView();
        } else if ((eventtype & 0x40000000L) != 0) {
            _e.removeEvent(eSheetID, 1073741824L);
            if (!isFreezeNow && !dirty) {
                // This repaints only when one of the two low bits of the split/freeze type is set.
                if ((this.getSplitFreezeType() & 3) != 0) {
                    dirty = true;
                    invalidateView();
                }
            }
        }

        // 0x4000000 excludes the three layout bits in the next branch.
        if ((eventtype & 0x4000000L) != 0) {
            _e.removeEvent(eSheetID, 67108864L);
            selectionModel.updateRects();
            rangeSelector.refreshRects();
            cellEditorHost.relayout();
            if (mode == 1 && this.getParent() != null) {
                ((EmbedTableFrame) this.getParent()).notifyRowColumnChanged();
            }
            if (!dirty) {
                dirty = true;
            }
        } else if ((eventtype & 0x800000L) != 0 || (eventtype & 0x8000000L) != 0 || (eventtype & 0x10000000L) != 0) {
            // Only the first set bit, in the order 0x800000, 0x8000000, 0x10000000, is removed.
            long evtID = (eventtype & 0x800000L) != 0 ? 8388608L
                    : (eventtype & 0x8000000L) != 0 ? 134217728L : 268435456L;
            _e.removeEvent(eSheetID, evtID);
            if (rowColSubTotalGraph != null)
                rowColSubTotalGraph.updateLayout();
            if (columnHeader != null)
                columnHeader.updateLayout();
            requestLayout();
            cellEditorHost.relayout();
            if (mode == 1 && this.getParent() != null) {
                ((EmbedTableFrame) this.getParent()).notifyRowColumnChanged();
            }
            if (!dirty) {
                dirty = true;
            }
        }
        if ((eventtype & 0x20000000L) != 0) {
            _e.removeEvent(eSheetID, 536870912L);
            // Page breaks are taken from the sheet named in the event, not from activeSheet.
            Worksheet sheet = workBook.getSheet(_e.getSheetID());
            if (sheet.isPageBreak()) {
                PageBreakHelper.createForActiveCell(sheet).updatePageBreaks(activeViewId);
            }
            if (!dirty) {
                dirty = true;
            }
        }
        if ((eventtype & 1L) != 0) {
            resetCaches(true, -1, 0);
            _e.removeEvent(eSheetID, 2147483648L);
            if (rowColSubTotalGraph != null)
                rowColSubTotalGraph.updateLayout();
            if (columnHeader != null)
                columnHeader.updateLayout();
            updateSplitPanes(false);
            selectionModel.updateRects();
            rangeSelector.refreshRects();
            GroupEditFactory.refresh();
            cellEditorHost.relayout();
            if (!dirty) {
                dirty = true;
            }
        }
        // The scale is reset only when the event addresses this view's active view id.
        boolean restoreScale = (eventtype & 0x80000000L) != 0;
        if (restoreScale && eViewID == activeViewId) {
            resetCaches(true, 1, 1);
            shapeView.refreshChartEdit();
            _e.removeEvent(eSheetID, 2147483648L);
            if (rowColSubTotalGraph != null)
                rowColSubTotalGraph.updateLayout();
            if (columnHeader != null)
                columnHeader.updateLayout();
            updateSplitPanes(false);
            selectionModel.updateRects();
            rangeSelector.refreshRects();
            GroupEditFactory.refresh();
            cellEditorHost.relayout();
            if (!dirty) {
                dirty = true;
            }
        }
        if ((eventtype & 0x100000000L) != 0) {
            _e.removeEvent(eSheetID, 4294967296L);
            refreshBackBitmap();
        }
        if ((eventtype & 0x200000000L) != 0) {
            _e.removeEvent(eSheetID, 8589934592L);
            releaseEditor();
        }
        boolean isSuperStick = (eventtype & 0x400000000L) != 0;
        if (isSuperStick) {
            _e.removeEvent(eSheetID, 17179869184L);
            handleListClick();
        }
        if ((eventtype & 0x800000000L) != 0) {
            _e.removeEvent(eSheetID, 34359738368L);
            refreshLayoutBounds();
        }
        if ((eventtype & 0x1000000000L) != 0) {
            _e.removeEvent(eSheetID, 68719476736L);
            notifyListenerAttached();
        }
        if ((eventtype & 0x40000L) != 0) {
            clearPendingFocus();
            if (findFocus() != this)
                this.requestFocusSafely();

            _e.removeEvent(eSheetID, 262144L);
            // Here the key-scrolling flag is forced on for the selection update, then restored.
            boolean isKeyScroll = MainApp.getInstance().getMainControl().getSsMainControl().isKeyScrolling();
            MainApp.getInstance().getMainControl().getSsMainControl().setKeyScrolling(true);
            updateSelection(true);
            MainApp.getInstance().getMainControl().getSsMainControl().setKeyScrolling(isKeyScroll);
            if (!dirty) {
                dirty = true;
            }
        }
        // Sheet-tab selection is resynced only for events on the active view.
        if ((eventtype & 0x100000L) != 0 && eViewID == activeViewId) {
            _e.removeEvent(eSheetID, 1048576L);
            tabBar.applySelection(workBook.getSelectSheetsIndex(activeViewId),
                    workBook.getSheetIndex(workBook.getViewSheet(activeViewId)));
            setVisibleSheet(workBook.getSheet().getID());
        }
        if (activeSheetChanged) {
            _e.removeEvent(eSheetID, 2097152L);
            shapeView.stopChartEdit();
            shapeView.stopEdit();
            tabBar.applySelection(workBook.getSelectSheetsIndex(activeViewId),
                    workBook.getSheetIndex(workBook.getViewSheet(activeViewId)));
            setVisibleSheet(workBook.getSheet().getID());
            cellEditorHost.relayout();

            if (!dirty) {
                dirty = true;
            }
        }
        if ((eventtype & 0x10000000000L) != 0) {
            resetCaches(false, 0, 1);
            _e.removeEvent(eSheetID, 1099511627776L);
            cellEditorHost.relayout();
            if (this.getMediator().getView().isEditing()) {
                this.getMediator().getView().resetEditorBounds();
            }
            if (!dirty) {
                dirty = true;
            }
        }
        if ((eventtype & 0x20000L) != 0) {
            _e.removeEvent(eSheetID, 131072L);
            shapeView.setChanged(true);
            if (!dirty) {
                dirty = true;
            }
        }
        if ((eventtype & 0x8000000000L) != 0) {
            _e.removeEvent(eSheetID, 549755813888L);
        }

        if ((eventtype & 0x80000L) != 0) {
            _e.removeEvent(eSheetID, 524288L);
            selectionModel.setActiveCell(_e.getStartRow(), _e.getStartColumn());
        }

        // The formula bar is refreshed only for the active, non-editing table on a normal sheet
        // with no selected shape. Otherwise only the protection state is updated, for a chart
        // sheet or a selected shape.
        if ((eventtype & 0x4000000000L) == 0 && MainApp.getInstance().getActiveTable() == this && !isEditing()
                && !isSuperStick && !hasselected && activeSheet != null && !activeSheet.isChartSheet()) {
            updateFormulaBar();
        } else if (!hasselected) {
            if (activeSheet != null && activeSheet.isChartSheet()) {
                ProtectState.sheetProtected = activeSheet.isProtected() ? 1 : 0;
            }
        } else {
            ProtectState.sheetProtected = activeSheet.isProtected() ? 1 : 0;
        }

        if ((eventtype & 0x40000000000L) != 0) {
            _e.removeEvent(eSheetID, 4398046511104L);
            cellEditorHost.relayout();
            if (!dirty) {
                dirty = true;
            }
        }

        if ((eventtype & 2L) != 0) {
            _e.removeEvent(eSheetID, 2L);
            refreshView();
            BasicRange[] ranges = sheetViewModel.getSecondaryRanges();
            if (!getSsMainControl().isFormulaSelect()) {
                rangeSelector.setCellRanges(ranges);
            }
            rangeSelector.refreshRects();

            if (!dirty) {
                dirty = true;
            }
        }

        if ((eventtype & 0x100000000000L) != 0) {
            _e.removeEvent(eSheetID, 17592186044416L);

            BasicRange[] ranges = sheetViewModel.getSecondaryRanges();
            if (!getSsMainControl().isFormulaSelect()) {
                rangeSelector.setCellRanges(ranges);
            }
            rangeSelector.refreshRects();

            if (!dirty) {
                dirty = true;
            }
        }
        // All handlers only set dirty, so any number of changed bits still gives one repaint.
        // Pending refreshTask and refreshRunnable posts are dropped first, so repeated events
        // coalesce into a single posted refreshRunnable.
        if (dirty) {
            dirty = false;
            removeCallbacks(refreshTask);
            removeCallbacks(refreshRunnable);
            post(refreshRunnable);
        }

        // This restores the original mask, including every bit removed above.
        _e.setEvent(eSheetID, eventtype);
        // The table position is restored only after the mask is back and the refresh is queued. As
        // with the earlier block, this applies only to the active view.
        if (restoreScale && eViewID == activeViewId) {
            if (scaleCache != null) {
                scaleCache.restoreTablePosition();
            }
        }
    }

    public void refreshArrowBounds() {
        if (!drawHandles) {
            return;
        }
        // The anchor is read once and reset to -1, so a second call draws nothing until it is set
        // again. x comes from anchorRow and y from anchorCol.
        int x = anchorRow;
        int y = anchorCol;
        anchorRow = -1;
        anchorCol = -1;
        // The repaint spans from the left arrow's full width plus dragDistance before x to the
        // right arrow's width plus dragDistance after x. For example, with x=100, dragDistance=10
        // and widths of 20 and 20, the span is 70 to 130, and vertically it is y plus or minus
        // half of each arrow's height.
        if ((x != -1 || y != -1) && arrowLeft != null && arrowRight != null) {
            int halfW = arrowLeft.getBounds().width();
            int halfH = arrowLeft.getBounds().height();
            int halfW2 = arrowRight.getBounds().width();
            int halfH2 = arrowRight.getBounds().height();
            postInvalidate(x - dragDistance - halfW, y - halfH / 2, x + dragDistance + halfW2, y + halfH2 / 2);
        }
    }

    /**
     * Columns are resolved in the active region's view.
     */
    public int getColumnAtRegion(int x) {
        return getColumnAt(getActiveRegionViewID(), x, true);
    }

    public void installUndoManager(SimpleTextView textView) {
        // A single TextUndoManager is reused across text views. Its history is discarded when
        // reused, so edits from a previous view cannot be undone in the next.
        if (undoManager2 == null)
            undoManager2 = new TextUndoManager(UndoFactory.create(0));
        else
            undoManager2.discardAllEdits();
        // The previous manager is detached from the document before the new one is installed, so
        // it stops receiving edits.
        UndoManager oldMgr = textView.getUndoManager();
        if (oldMgr != null)
            textView.getDocument().removeUndoListener(oldMgr);
        textView.installUndoManager(undoManager2);
    }


    /**
     * Only sy is used. The repaint is centred at half the row header width; for example, a width
     * of 40 gives x=20.
     */
    public void invalidateRowHeader(int sx, int sy) {
        if (!drawHandles) {
            return;
        }
        if (arrowUp != null && arrowDown != null) {
            int halfW = arrowUp.getBounds().width();
            int halfH = arrowUp.getBounds().height();
            int halfW2 = arrowDown.getBounds().width();
            int halfH2 = arrowDown.getBounds().height();
            int offset = getRowHeaderWidth();
            // With no row header width there is nothing to repaint, and the drag start fields keep
            // their old values.
            if (offset > 0) {
                dragStartX2 = offset / 2;
                dragStartX3 = sy;
                postInvalidate(dragStartX2 - halfW / 2, sy - dragDistance - halfH, dragStartX2 + halfW2 / 2, sy + dragDistance + halfH2);
            }
        }
    }


    @Override
    public void updateStructure(DocumentEvent event) {
    }
}
