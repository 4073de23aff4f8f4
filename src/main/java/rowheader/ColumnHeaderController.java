/*
 * Draws a spreadsheet's column header and turns touch, hover and menu input on it into column
 * selection, resizing, hiding and clipboard work. updateHoverState classifies the pointer into
 * region, activeColumn and dragState. onTouchEvent then sends down, move and up events to
 * onTouchDown, resizeColumnDrag and onTouchUp. Those three share pressX, dragEdge, dragWidth,
 * hiddenStart, savedWidth and resizing, so a drag is first previewed by the painting code and then
 * committed as one undoable edit on release. drawHeader splits painting across the split or frozen
 * panes through drawRegion, drawColumns and drawColumnHeader. Dialog items and button clicks route
 * to model operations, and clipboard work runs on worker threads behind a progress dialog.
 */
package rowheader;

import emo.commonkit.Units;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Stroke;
import com.android.java.awt.geom.AffineTransform;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import com.syrotro.ui.cmcc.CopyPasteDialogVivo;

import emo.chart.control.ChartCommage;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.font.GraphicsContext;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.FontDefaults;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ebeans.Theme;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.PointerIconUtil;
import emo.main.ProgressDialogUtil;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;
import emo.ss.beans.select.CellSelection;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.EditRangeGuard;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.state.SelectionState;
import emo.ss.filter.RangeOps;
import emo.system.link.ClipboardHelper;
import app.ui.labels2.MenuLabels;
import sheet.layout.SheetLayout;

import java.util.Vector;

/**
 * One instance serves one SheetView. It is its own click listener and the listener for both item
 * callbacks of the copy-paste dialog, so every menu choice lands in onClick, onItemclick or
 * onItemclick2 below.
 */
public class ColumnHeaderController implements View.OnClickListener, AttributedObject, CopyPasteDialogVivo.OnItemClicksListener, CopyPasteDialogVivo.OnItemClicksListener2 {
    /**
     * These colours are read from app resources when the class loads, so MainApp.getInstance()
     * must already return a live instance by then. SCHEME_COLOR and BORDER_HIGHLIGHT_COLOR are
     * read from the same resource.
     */
    public static final Color SCHEME_COLOR = new Color(MainApp.getInstance().getResources().getColor(R.color.yozo_office_ss_scheme_color));
    public static final Color HEADER_BACKGROUND = new Color(MainApp.getInstance().getResources().getColor(R.color.yozo_office_ss_header_bkground_color));
    public static final Color SELECTED_BACKGROUND = new Color(MainApp.getInstance().getResources().getColor(R.color.yozo_office_ss_header_bkground_color_selected));
    public static final Color HEADER_FONT_COLOR = new Color(MainApp.getInstance().getResources().getColor(R.color.yozo_office_ss_header_font_color));
    public static final Color SELECTED_FONT_COLOR = new Color(MainApp.getInstance().getResources().getColor(R.color.yozo_office_ss_header_font_color_selected));
    public static final Color BORDER_HIGHLIGHT_COLOR = new Color(MainApp.getInstance().getResources().getColor(R.color.yozo_office_ss_scheme_color));
    public static final Color BORDER_COLOR = new Color(MainApp.getInstance().getResources().getColor(R.color.yozo_office_ss_border_color));
    // 伸展宽度和悬浮的时候的伸展宽度
    private static final int RESIZE_WIDTH;
    /**
     * Both tolerances are assigned in the static block at the end of the class. findResizeColumn
     * uses the hover value while a mouse is hovering, and updateHoverState uses RESIZE_WIDTH for
     * the strip past the last column.
     */
    private static final int RESIZE_WIDTH_HOVER;
    /**
     * Upper bound for the zoom used to scale the header font and the header height, so the header
     * stops growing beyond 1.5 times PIXELS_PER_POINT even when the sheet zooms further.
     */
    private final float maxZoom;
    /**
     * Half the intrinsic height of the selection-handle circle drawable. computeRowHeight never
     * returns less than this, so the handle fits inside the header.
     */
    private final int circleRadius;
    /**
     * Set only through setDragState. States 2 and 3 drive resizing, 1 and 4 drive column
     * selection, and 0 makes onTouchDown and resizeColumnDrag return without acting. onTouchEvent
     * also checks for state 2 to decide whether the header handles the event at all.
     */
    private int dragState;
    /**
     * True from a hover event until the next up or cancel. It widens the resize tolerance, lets
     * updateHoverState choose resizing without a full-column selection, and stops the view's
     * handles from being drawn or moved.
     */
    boolean hovering;
    /**
     * Pane index, 0 for the left pane and 1 right of the freeze split, as computed by getRegionOf.
     * It is passed to every column lookup so coordinates are read in the right pane.
     */
    private int region;
    /**
     * Column under the pointer, replaced by the column whose right edge is being dragged once a
     * resize target is found. It starts at -1.
     */
    private int activeColumn;
    /**
     * While false, getSelectionType reports 0 for every column, so no header is drawn as selected.
     */
    private boolean inRangeSelect;
    /**
     * -2 means no drag-to-hide is in progress. During one, it holds the visible column left of the
     * collapsing ones, or -1 when there is none; getColumnWidth, drawColumnHeader and onTouchUp
     * all read it.
     */
    private int hiddenStart;
    /**
     * Column just left of a freeze line. drawColumnHeader draws its right border in black; -1
     * means no such column.
     */
    private int frozenColumn;
    /**
     * Records which label style labelCache holds. getColumnLabel flushes the cache when
     * UndoHelper.isDataTableRcMode() no longer matches it.
     */
    private boolean numericLabels;
    /**
     * The view zoom at the last updateFontMetrics, never below 0.25. computeRowHeight compares
     * against it to decide whether metrics must be rebuilt.
     */
    private float zoom;
    /**
     * Header bounds in view coordinates, written in place by setHeaderRect. Hit testing, drag
     * clamping and painting all read it, and dispose sets it to null.
     */
    private Rectangle headerRect;
    private SheetView sheetView;
    private SpreadsheetBook sheetModel;
    private Font headerFont;
    private FontMetrics fontMetrics;
    /**
     * Widest width a drag may set: the width of 'X' times 255 times zoom. For example, an 'X' 7 px
     * wide at zoom 1 caps a drag at 1785 px.
     */
    private int charWidth;
    /**
     * Left edge of the column being resized minus one, in unscrolled sheet coordinates from
     * computeColumnOffset. resizeColumnDrag subtracts the scroll offset before using it.
     */
    private int dragEdge;
    /**
     * X of the touch-down. Each move computes the new width as the original width plus (x -
     * pressX).
     */
    private int pressX;
    /**
     * Width previewed during a drag. A value of zero or less means the drag collapses columns and
     * will hide them on release.
     */
    private int dragWidth;
    /**
     * Width shown for column hiddenStart while columns to its right collapse; onTouchUp writes it
     * back to that column.
     */
    private int savedWidth;
    /**
     * True from the first move in a resize state until onTouchUp commits. getColumnWidth
     * substitutes preview widths only while it is set.
     */
    private boolean resizing;
    private boolean active = true;
    /**
     * One slot per column index, 0 to 16383. Labels are built lazily by getColumnLabel and cleared
     * by dispose.
     */
    private String[] labelCache;
    /**
     * onClick compares the clicked view against these fields by identity to choose an action.
     */
    private View btnClear;
    private View btnDelete;
    private View btnHide;
    private View btnInsert;
    private View btnCopyText;
    private View btnCopy;
    private View btnCut;
    private View btnEdit;
    private View btnAdaptive;
    private View btnUnhide;
    private View btnBorderSelect;
    /**
     * Created lazily by showCopyPasteMenu and reused afterwards, with its items cleared before
     * each refill.
     */
    private CopyPasteDialogVivo copyPasteDialog;

    {
        this.hovering = false;
        this.labelCache = new String[16384];
        this.headerRect = new Rectangle(0, 0, 0, 0);
        this.activeColumn = -1;
        // -2 is the "no collapse in progress" marker tested throughout the resize code. It cannot
        // be -1, because -1 is a real value meaning no visible column is left of the collapsed
        // ones.
        this.hiddenStart = -2;
        this.frozenColumn = -1;
        // Read by updateFontMetrics and computeRowHeight, which the constructor calls, so it must
        // be set in this initializer before the constructor body runs.
        this.maxZoom = Units.PIXELS_PER_POINT * 1.5f;
    }

    /**
     * updateFontMetrics reads sheetView and uses maxZoom, so it must run after both fields are
     * set, as it does last here.
     */
    public ColumnHeaderController(SheetView sheetView) {
        this.sheetView = sheetView;
        this.sheetModel = sheetView.getModel();
        // Half the drawable's intrinsic height, with integer division, so an odd height such as 25
        // gives 12.
        this.circleRadius = MainApp.getInstance().getResources()
                .getDrawable(R.drawable.yozo_office_ss_select_point_color_circle).getIntrinsicHeight() / 2;
        updateFontMetrics();
    }

    /**
     * Each state change first passes -65 to the view's setStatusFlags and then stores the state
     * that the touch handlers branch on.
     */
    private void setDragState(int state) {
        this.sheetView.setStatusFlags(-65);
        this.dragState = state;
    }

    /**
     * Places the copy-paste dialog horizontally centred over the range's first column and
     * vertically just below the column header. For example, a column left edge of 300, column
     * width 100 and dialog width 400 give x = 350 - 200 = 150. Any x smaller than half the dialog
     * width is pinned to 0, so the dialog never starts left of the screen.
     */
    private void showCopyDialog(BasicRange range) {
        CopyPasteDialogVivo copyPasteVivo = this.copyPasteDialog;
        Rect globalRect = sheetView.getGlobleRect();
        Rect localRect = new Rect();
        localRect.left = sheetView.getColumnOffset(range.getStartColumn()) - sheetView.getOffsetX() + globalRect.left;
        localRect.top = sheetView.getRowOffset(range.getStartRow()) - sheetView.getOffsetY() + globalRect.top;
        localRect.right = sheetView.getColumnsWidthSum(range.getStartColumn(), range.getEndColumn()) + localRect.left;
        localRect.bottom = sheetView.getScaledRowHeight(range.getStartRow(), range.getEndRow()) + localRect.top;
        int dialogWith = copyPasteVivo.getDialogWidth();
        int x = localRect.left + sheetView.getColumnWidth(range.getStartColumn()) / 2;
        int y = globalRect.top + sheetView.getColumnHeaderHeight();
        x = (x >= dialogWith / 2 ? x - dialogWith / 2 : 0);
        copyPasteVivo.showDialogOnSS(sheetView, x, y);
    }

    /**
     * Picks the header style for a column. 0 means plain, 1 means a range covers the column only
     * partly, 2 means a full-column range (rows 0 to 65535) covers it, and 3 means the whole sheet
     * is selected. The first full-column or whole-sheet match returns at once, while a partial
     * match only sets 1 and the loop keeps looking.
     */
    private byte getSelectionType(int column) {
        boolean isFormulaSelect = MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect();
        // While formulas are being picked on a sheet other than the one being edited, headers show
        // no selection.
        if (isFormulaSelect && sheetView.getEditingSheet() != null) {
            Worksheet activeSheet = sheetView.getActiveSheet();
            Worksheet editingSheet = sheetView.getEditingSheet();
            if (activeSheet.getID() != editingSheet.getID()) {
                return 0;
            }
        }
        if ((sheetView.getSelectBorder().getMode() & 3) == 0) {
            return 0;
        }
        Vector<BasicRange> vector = sheetView.getSelectVector();
        byte selectionType = 0;
        if (this.inRangeSelect && vector != null) {
            int size = vector.size();
            for (int i = 0; i < size; i++) {
                BasicRange range = vector.get(i);
                if (column >= range.getStartColumn() && column <= range.getEndColumn()) {
                    // For example, a range of rows 0 to 65535 and columns 2 to 4 with column 3
                    // reaches the inner test and returns 2; rows 5 to 9 over the same columns
                    // would set 1 instead.
                    if (range.getStartRow() != 0 || range.getEndRow() != 65535 || range.getStartColumn() != 0 || range.getEndColumn() != 16383) {
                        if (range.getStartRow() == 0 && range.getEndRow() == 65535) {
                            return 2;
                        }
                        selectionType = 1;
                    } else {
                        return 3;
                    }
                }
            }
        }
        return selectionType;
    }

    /**
     * Labels are cached per column. When data-table RC mode changes, the whole cache is emptied
     * first, so labels of the old style never mix with the new one. In numeric mode, labels are
     * 1-based, so column 0 shows "1".
     */
    private String getColumnLabel(int column) {
        if (this.labelCache == null) {
            this.labelCache = new String[16384];
        }
        if (UndoHelper.isDataTableRcMode() != this.numericLabels) {
            for (int i = 0; i < this.labelCache.length; i++) {
                this.labelCache[i] = null;
            }
            this.numericLabels = UndoHelper.isDataTableRcMode();
        }
        if (this.labelCache[column] == null) {
            this.labelCache[column] = this.numericLabels ? String.valueOf(column + 1) : this.sheetModel.getColumnName(column);
        }
        return this.labelCache[column];
    }

    /**
     * Only form sheets change labels. Column 0 always reads "MainID". Other columns read the
     * header cell at row -1; when its extended attribute 32693 is non-negative, that value is
     * passed with 99 to getCellObject on the aux sheet, and a String result replaces the default
     * label.
     */
    private String getDisplayLabel(Worksheet sheet, int column, String defaultLabel) {
        if (sheet.isFormSheet()) {
            if (column == 0) {
                return "MainID";
            }
            CellModel cell = sheet.getCell(-1, column);
            if (cell != null && cell.getExtAttrValue(32693) >= 0) {
                Object conditionValue = sheet.getAuxSheet().getCellObject(99, cell.getExtAttrValue(32693));
                if (conditionValue instanceof String) {
                    return (String) conditionValue;
                }
            }
        }
        return defaultLabel;
    }

    /**
     * Returns the view x just past the last sheet column, measured from the pane that contains x.
     * updateHoverState treats points beyond it as the area after the last column. The total view
     * size is used once zoom exceeds 1, and the sheet size otherwise.
     */
    private int getColumnStartX(int x) {
        emo.ss.model.state.SheetView viewModel = sheetView.getSheetViewModel();
        int sheetSize = this.zoom > 1.0D ? sheetView.getViewTotalSize(0) : sheetView.getSheetSize(0);
        if (viewModel.getPane(1) != null) {
            int splitX = sheetView.getSplitX();
            // A split position of 0 falls back to the view's origin, so the right pane's start is
            // still defined.
            if (splitX == 0) {
                splitX = sheetView.getViewX();
            }
            if ((viewModel.getSplitFreezeType() & 2) != 0) {
                splitX += SheetLayout.tabBarMargin;
            }
            if (x > splitX) {
                return splitX + sheetSize - sheetView.getColumnStartPosition(1);
            }
        }
        return sheetView.getViewX() + sheetSize - sheetView.getColumnStartPosition(0);
    }

    /**
     * Makes the pane under x the view's active region before a column is selected there, using the
     * same split test as getRegionOf.
     */
    private void updateActiveRegion(int x) {
        boolean inSecondRegion = false;
        int splitX = this.getFreezeSplitX();
        if (splitX > 0 && x > splitX) {
            inSecondRegion = true;
        }
        sheetView.setActiveRegionViewID(inSecondRegion ? 1 : 0);
    }

    // 拖动调整列宽时返回临时宽度
    private int getColumnWidth(int column) {
        if (!this.resizing) {
            return sheetView.getColumnWidth(column);
        } else if (column == this.hiddenStart) {
            return this.savedWidth;
        } else if (this.hiddenStart != -2 && column > this.hiddenStart && column <= this.activeColumn) {
            return 0;
        } else {
            return column == this.activeColumn && this.dragWidth >= 0 ? this.dragWidth : sheetView.getColumnWidth(column);
        }
    }

    /**
     * Only the first selected range is considered. The result is that range plus the hidden column
     * runs around it, as built by expandHiddenRanges, or null with no selection.
     */
    private Vector<BasicRange> getSelectedRanges() {
        Worksheet worksheet = sheetView.getActiveSheet();
        Vector<BasicRange> vector = worksheet.getSelectVector();
        if (vector != null && vector.size() > 0) {
            BasicRange range = vector.elementAt(0);
            return expandHiddenRanges(range);
        } else {
            return null;
        }
    }

    /**
     * Gathers what unhiding should act on. The range itself is added once if any column inside it
     * is hidden. Then the run of hidden columns directly left of it is added, and then the run
     * directly right. For example, for columns 5 to 6 with 3 and 4 hidden and 2 visible, the left
     * run becomes columns 3 to 4. A range with no hidden column and no hidden neighbours yields an
     * empty vector.
     */
    private Vector<BasicRange> expandHiddenRanges(BasicRange range) {
        Vector<BasicRange> vector = new Vector<>();
        Worksheet worksheet = sheetView.getActiveSheet();
        int startColumn = range.getStartColumn();
        int endColumn = range.getEndColumn();
        int i;
        for (i = startColumn; i <= endColumn; ++i) {
            if (worksheet.isColumnHide(i)) {
                vector.add(new BasicRange(range));
                break;
            }
        }
        i = startColumn - 1;
        while (i >= 0) {
            if (!worksheet.isColumnHide(i)) {
                if (i != startColumn - 1) {
                    vector.add(new BasicRange(0, i + 1, 65535, startColumn - 1));
                }
                break;
            }
            // Every column left of the range is hidden, so the run reaches column 0.
            if (i == 0) {
                vector.add(new BasicRange(0, 0, 65535, startColumn - 1));
                break;
            }
            --i;
        }
        // If every column from endColumn + 1 through 16383 is hidden, the loop ends without adding
        // a right run.
        for (i = endColumn + 1; i <= 16383; ++i) {
            if (worksheet.isColumnHide(i)) {
                continue;
            }
            if (i != endColumn + 1) {
                vector.add(new BasicRange(0, endColumn + 1, 65535, i - 1));
            }
            break;
        }
        return vector;
    }

    /**
     * Returns 1 only when a freeze split exists (split x above 0) and x lies past it; otherwise it
     * returns 0.
     */
    private int getRegionOf(int x) {
        byte regionIndex = 0;
        int splitX = getFreezeSplitX();
        if (splitX > 0 && x > splitX) {
            regionIndex = 1;
        }
        return regionIndex;
    }

    /**
     * Decides which column a press near a border would resize, or -1. endX is the pointer
     * converted to sheet coordinates. Columns 14 px wide or narrower never start a resize here.
     * Within the tolerance right of the column's left edge, the target is the previous column.
     * Within the tolerance left of its right edge, the target is the column itself. For example,
     * with a left edge at 100 and a tolerance of 10, an endX of 105 targets column - 1.
     */
    private int findResizeColumn(int region, int mouseX, int column, int columnLeft) {
        if (column == -1) return -1;
        int endX = mouseX + sheetView.getScrollOffsetsAt(mouseX, 0)[0];
        int colWidth = sheetView.getColumnWidth(column);
        if (colWidth <= 14) return -1;
        int resizeTolerance = RESIZE_WIDTH;
        if (hovering) resizeTolerance = RESIZE_WIDTH_HOVER;
        if (endX >= columnLeft && endX <= columnLeft + resizeTolerance) {
            Worksheet worksheet = sheetView.getActiveSheet();
            column--;
            // A hidden previous column is returned as the target. If the pointer is within 2 px of
            // the edge, the search walks further left past every hidden column to the nearest
            // visible one, or to -1.
            if (worksheet.isColumnHide(column)) {
                if (endX <= columnLeft + 2) {
                    while (column >= 0 && sheetView.getActiveSheet().isColumnHide(column)) {
                        column--;
                    }
                }
                return column;
            }
            int expectedLeft = (region == 0 ? headerRect.x : getFreezeSplitX());
            // The left edge of a pane's first column is not a resize border, so a visible previous
            // column is offered only when this column does not start the pane.
            if (columnLeft != expectedLeft) return column;
            return -1;
        }
        int rightEdge = columnLeft + colWidth;
        if (endX > rightEdge || endX < rightEdge - resizeTolerance) {
            return -1;
        }
        return column;
    }

    /**
     * Split x of the view, widened by the tab bar margin when bit 2 of the freeze type is set.
     * getRegionOf, updateActiveRegion and resizeColumnDrag all share this boundary.
     */
    private int getFreezeSplitX() {
        int splitX = sheetView.getSplitX();
        emo.ss.model.state.SheetView viewState = sheetView.getSheetViewModel();
        if ((viewState.getSplitFreezeType() & 2) != 0) {
            splitX += SheetLayout.tabBarMargin;
        }
        return splitX;
    }

    /**
     * Checks only the first selected range. It is true when that range spans rows 0 to 65535 and
     * contains the column.
     */
    private boolean isFullColumnSelected(Worksheet sheet, int column) {
        boolean fullSelected = false;
        Vector<BasicRange> ranges = sheet.getSelectVector();
        if (ranges != null && ranges.size() != 0) {
            BasicRange range = ranges.get(0);
            int startRow = range.getStartRow();
            int endRow = range.getEndRow();
            int startCol = range.getStartColumn();
            int endCol = range.getEndColumn();
            if (column >= startCol && column <= endCol && startRow == 0 && endRow == 65535) {
                fullSelected = true;
            }
        }
        return fullSelected;
    }

    /**
     * Returns -1 unless every selected range is a full-column range. Otherwise it returns the
     * smallest start column among the ranges that contain the column, or -1 if none does. For
     * example, ranges over columns 3 to 6 and 1 to 8 with column 4 give 1.
     */
    private int getSelectedColumnStart(Worksheet sheet, int column) {
        Vector<BasicRange> ranges = sheet.getSelectVector();
        if (ranges != null && ranges.size() != 0) {
            int start = -1;
            for (int i = 0, size = ranges.size(); i < size; ++i) {
                BasicRange range = ranges.get(i);
                if (range.getStartRow() != 0 || range.getEndRow() != 65535) {
                    return -1;
                }
                if (column >= range.getStartColumn() && column <= range.getEndColumn() && (start >= range.getStartColumn() || start < 0)) {
                    start = range.getStartColumn();
                }
            }
            return start;
        } else {
            return -1;
        }
    }

    /**
     * Updates the preview width on each move. For example, a column 80 wide pressed at x = 200 and
     * dragged to 150 previews 30; dragged to 100, the width clamps to 0 and the collapse path
     * takes over.
     */
    private boolean resizeColumnDrag(int x) {
        if (dragState == 0) {
            return true;
        }
        if (dragState == 2 || dragState == 3) {
            resizing = true;
            // Last pixel before the current pane: the freeze split for the right pane, or the
            // header start for the left pane.
            int freezeEnd = getFreezeSplitX() - 1;
            if (region == 0) freezeEnd = headerRect.x - 1;
            dragWidth = sheetView.getColumnWidth(activeColumn) + (x - pressX);
            if (dragWidth < 0) dragWidth = 0;
            int edgeX = dragEdge - sheetView.getOffsetX();
            int targetX = edgeX + dragWidth;
            // Inside the view, an edge landing on or before freezeEnd is snapped to freezeEnd. An
            // edge reaching the header's right end while the finger is still inside the view is
            // pinned there.
            if (targetX > edgeX && targetX < sheetView.getWidth()) {
                if (targetX <= freezeEnd) {
                    dragWidth = freezeEnd - edgeX;
                    targetX = freezeEnd;
                } else if (targetX >= headerRect.x + headerRect.width && x < sheetView.getWidth()) {
                    targetX = headerRect.x + headerRect.width;
                    dragWidth = targetX - edgeX;
                }
            }
            if (dragWidth <= 0 && resizing) {
                // Collapsing right up to the pane start: hiddenStart becomes the column left of
                // the first column after freezeEnd. The loop keeps stepping left past zero-width
                // columns, storing each width in savedWidth, until it finds a visible column or
                // reaches -1.
                if (targetX == freezeEnd) {
                    hiddenStart = sheetView.getColumnAt(region, freezeEnd + 1, true);
                    do {
                        hiddenStart--;
                    } while (hiddenStart >= 0 && (savedWidth = sheetView.getColumnWidth(hiddenStart)) == 0);
                } else {
                    // The collapse anchor is chosen once per drag, from the column under the
                    // dragged edge, and then kept.
                    if (hiddenStart == -2) {
                        hiddenStart = sheetView.getColumnAt(region, targetX, true);
                    }
                    if (dragWidth > 0) {
                        savedWidth = targetX - (sheetView.computeColumnOffset(region, hiddenStart, true) - 1);
                    } else {
                        savedWidth = sheetView.getColumnWidth(hiddenStart);
                    }
                }
            } else {
                // A positive width ends any collapse preview and is capped at charWidth.
                hiddenStart = -2;
                if (charWidth > 0 && charWidth < dragWidth) {
                    dragWidth = charWidth;
                }
            }
        }
        // Only the header strip is repainted. In right-to-left layout, its x is mirrored across
        // the view width first.
        int repaintX = headerRect.x;
        if (sheetView.isRightToLeft()) {
            repaintX = sheetView.getWidth() - repaintX - headerRect.width;
        }
        sheetView.postInvalidate(repaintX, headerRect.y, repaintX + headerRect.width, headerRect.y + headerRect.height);
        return true;
    }

    /**
     * Starts a selection or a resize. updateHoverState runs first, so dragState and activeColumn
     * reflect this exact touch. On a protected sheet whose option bit 1 is clear, a column holding
     * locked cells swallows the touch.
     */
    private boolean onTouchDown(MotionEvent event, int x, int y) {
        Worksheet sheet = sheetView.getActiveSheet();
        int column = sheetView.getColumnAt(getRegionOf(x), x, true);
        if (sheet.isProtected() && (sheet.getProtectOption() & 1) == 0 &&
                EditRangeGuard.hasLockedCell(sheet, 0, column, 65535, column)) {
            return true;
        }
        updateHoverState(x, y);
        SheetLayoutUtil.refreshNeeded = true;
        sheetView.getSelectBorder().setActive(false);
        // An empty sheet size makes the touch act on the last column, 16383.
        if (sheetView.getSheetSize(0) <= 0) {
            activeColumn = 16383;
        }
        // While the main control reports canSelection, the touch only selects the column line in
        // the view's select range and returns. It skips this when bit 256 of the RC range flag is
        // set. When a SimpleTextView is the cell editor, the change is wrapped in its compound
        // edit and reported as a typing edit.
        if (MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
            if ((sheetView.getRCRangeFlag() & 256) == 0) {
                View component = null;
                if (sheetView.getCellEditor() != null) {
                    component = sheetView.getCellEditor().getEditorView();
                }
                if (!(component instanceof SimpleTextView)) {
                    sheetView.getSelectRange().reset();
                    sheetView.getSelectRange().selectLine(activeColumn, false);
                } else {
                    SimpleTextView view = (SimpleTextView) component;
                    view.initActiveCompoundEdit();
                    sheetView.getSelectRange().reset();
                    sheetView.getSelectRange().selectLine(activeColumn, false);
                    view.fireUndoableEditUpdate(MenuLabels.typing2);
                }
            }
            return true;
        }
        sheetView.getMediatorComponent().stopChartEdit();
        sheetView.getMediatorComponent().stopEdit();
        // Any chart or cell edit is stopped first. If the cell editor refuses to stop, the touch
        // does nothing more.
        if (!sheetView.stopEditing()) {
            return true;
        }
        if (dragState == 0) return true;
        closeCopyPaste();
        CellSelection border = sheetView.getSelectBorder();
        // Resizing records where the drag began and the column's current width. It hides the
        // selection range so it is not drawn over the preview.
        if (dragState == 2 || dragState == 3) {
            sheetView.getSelectRange().setVisibleFlag(false);
            pressX = x;
            dragEdge = sheetView.computeColumnOffset(region, activeColumn, true) - 1;
            dragWidth = sheetView.getColumnWidth(activeColumn);
            hiddenStart = -2;
        }
        if (dragState == 1 || dragState == 4) {
            boolean chartSelected = sheetView.getMediator().getView().isSelected();
            if (sheetView.isInChartEmbedTable() && ChartCommage.getActiveVChart() != null) {
                chartSelected = true;
            }
            // With a chart selected, state 4 only gives focus back to the view. State 1 clears the
            // chart selection and goes on to select the column.
            if (chartSelected) {
                if (dragState != 1) {
                    sheetView.setGainFocus(true);
                    return true;
                }
                sheetView.getMediator().clearSelectionDefault();
            }
            // The key-scrolling flag is saved, set from chartSelected while the column is
            // selected, and restored afterwards, so the selection does not change it for good.
            boolean keyScrolling = MainApp.getInstance().getMainControl().getSsMainControl().isKeyScrolling();
            MainApp.getInstance().getMainControl().getSsMainControl().setKeyScrolling(chartSelected);
            sheetView.setGainFocus(!chartSelected);
            border.clearSelection();
            updateActiveRegion(x);
            border.selectRowOrColumn(activeColumn, 1, true);
            // The copy-paste menu is skipped inside an embedded chart table and while the main
            // control is picking a range.
            if (!sheetView.isInChartEmbedTable() && !MainApp.getInstance().getMainControl().isInSelectRange()) {
                showCopyPasteMenu(x, border.getSelectedRanges()[0], sheetView);
            }
            MainApp.getInstance().getMainControl().getSsMainControl().setKeyScrolling(keyScrolling);
        }
        return true;
    }

    /**
     * Finishes a gesture. Selection states refresh the selection border. A resize writes every
     * change as one compound edit recorded for undo. The book's reset flag is cleared while the
     * edits are built and restored in finally, even if building an edit throws.
     */
    private boolean onTouchUp(MotionEvent event) {
        SheetLayoutUtil.refreshNeeded = false;
        if (dragState == 1) {
            sheetView.getSelectBorder().refreshSelection();
        }
        if (dragState == 4) {
            sheetView.getSelectBorder().refreshSelection();
        }
        if (dragState == 2 || dragState == 3) {
            sheetView.getSelectRange().setVisibleFlag(true);
            if (resizing) {
                boolean oldDirtyFlag = sheetModel.getResetFlag();
                sheetModel.resetFlag(false);
                try {
                    UndoEdit2 edit;
                    ECompoundEdit ce = new ECompoundEdit();
                    Worksheet worksheet = sheetView.getActiveSheet();
                    // When the dragged column is not part of a full-column selection, only it is
                    // changed. A collapse hides columns hiddenStart + 1 through activeColumn and
                    // gives hiddenStart its savedWidth. For example, hiddenStart 2 and
                    // activeColumn 4 hide columns 3 and 4 and resize column 2.
                    if (getSelectedColumnStart(worksheet, activeColumn) < 0) {
                        Vector<BasicRange> ranges = new Vector<BasicRange>();
                        if (dragWidth <= 0) {
                            ranges.add(new BasicRange(0, hiddenStart + 1, 65535, activeColumn));
                            ce.addEdit(sheetModel.setColumnHide1(ranges, true));
                            if (hiddenStart >= 0) {
                                ranges.clear();
                                ranges.add(new BasicRange(0, hiddenStart, 65535, hiddenStart));
                                edit = sheetModel.setColumnWidth1(ranges, savedWidth, true);
                                ce.addEdit(edit);
                            }
                        } else {
                            ranges.add(new BasicRange(0, activeColumn, 65535, activeColumn));
                            // A hidden column dragged open is first unhidden, so the new width
                            // shows.
                            if (worksheet.isColumnHide(activeColumn)) {
                                ce.addEdit(sheetModel.setColumnHide1(ranges, false));
                            }
                            edit = sheetModel.setColumnWidth1(ranges, dragWidth, true);
                            ce.addEdit(edit);
                        }
                    } else {
                        // 获取选择范围
                        Vector<BasicRange> ranges = sheetModel.getSelectVector();
                        // Inside a full-column selection, the drag applies to every selected
                        // range: a collapse hides them all, and a positive width unhides them and
                        // gives them that width.
                        if (dragWidth <= 0) {
                            edit = sheetModel.setColumnHide1(ranges, true);
                        } else {
                            ce.addEdit(sheetModel.setColumnHide1(ranges, false));
                            edit = sheetModel.setColumnWidth1(ranges, dragWidth, true);
                        }
                        ce.addEdit(edit);
                    }
                    ce.end();
                    UndoHelper.recordEdit(ce, this.sheetModel, "\u8bbe\u7f6e\u5217\u5bbd");
                    // The preview state is cleared only after the edit is recorded, so painting
                    // switches back to the model's widths.
                    hiddenStart = -2;
                    resizing = false;
                } finally {
                    sheetModel.resetFlag(oldDirtyFlag);
                }
            }
        }
        return true;
    }

    /**
     * Paints one header cell. It draws the fill chosen by selection style, the centred label
     * (mirrored in right-to-left layout), and hairline borders. A left border marks a hidden
     * previous column or a selected column, a bottom highlight bar marks any selection, and a
     * black right border marks the frozen column.
     */
    private void drawColumnHeader(GraphicsContext g, Worksheet worksheet, int x, int y, int width, int height, int column) {
        boolean rtl = sheetView.isRightToLeft();
        byte style = 0;
        if (!MainApp.getInstance().isSignView()) {
            style = getSelectionType(column);
        }

        String label = getColumnLabel(column);
        if (worksheet.isFormSheet()) {
            label = getDisplayLabel(worksheet, column, label);
        }

        Color borderColor = BORDER_COLOR;
        Color textColor;
        // A per-column header colour is used only when the sheet has an auto filter or an advanced
        // filter, or when the book is shared.
        if (worksheet.getAutoFilterData() == null && !RangeOps.isSharingActive(worksheet.getBook())
                && worksheet.getAdvancedFilter() == null) {
            textColor = Theme.textColor;
        } else {
            textColor = worksheet.getColumnHeaderForeGround(column);
        }

        if (worksheet.isFormSheet()) {
            textColor = Color.BLUE;
        }

        Color fillColor;
        if (style != 1 && style != 3) {
            if (style == 2) {
                // Each channel is inverted, so (30, 60, 90) becomes (225, 195, 165).
                // Theme.darkColor maps to Theme.textColor instead.
                textColor = textColor != Theme.darkColor ? ColorUtil.argb(255 - textColor.getRed(), 255 - textColor.getGreen(), 255 - textColor.getBlue()) : Theme.textColor;
                fillColor = SCHEME_COLOR;
            } else {
                fillColor = HEADER_BACKGROUND;
            }
        } else {
            fillColor = SELECTED_BACKGROUND;
        }

        g.setColor(fillColor);
        g.fillRect(x, y, width, height);
        g.setColor(textColor);
        AffineTransform tx = g.getTransform();
        if (rtl) {
            // For right-to-left layout, the origin moves to the cell's right edge and x is
            // flipped, so the label stays inside the cell's bounds. tx is restored after the label
            // is drawn.
            AffineTransform txLocal = AffineTransform.getTranslateInstance(x + width, y);
            txLocal.scale(-1.0D, 1.0D);
            g.transform(txLocal);
        } else {
            g.translate(x, y);
        }

        int labelWidth = fontMetrics.stringWidth(label);
        int textX = 0;
        // Centres the baseline vertically. For example, a height of 24, font height 16 and ascent
        // 12 give (24 - 16) / 2 + 12 = 16. A label wider than the cell starts at x 0 instead of
        // being centred.
        int textY = (height - fontMetrics.getHeight()) / 2 + fontMetrics.getAscent();
        if (labelWidth < width) {
            textX = (width - labelWidth) / 2;
        }

        g.setFont(this.headerFont);
        g.setColor(style == 2 ? SELECTED_FONT_COLOR : HEADER_FONT_COLOR);
        g.drawString(label, textX, textY);
        g.setTransform(tx);
        g.setColor(borderColor);
        Stroke stroke = g.getStroke();
        // With a border scale set, the stroke is 1 / scale wide, so borders stay one device pixel
        // after the canvas is scaled.
        Float borderScale = SheetView.getBorderScale();
        if (borderScale != null) {
            g.setStroke(new BasicStroke(1.0F / borderScale));
        }

        boolean previousHidden = false;
        // For the column right of the one being dragged, a collapse in progress counts as a hidden
        // neighbour, so its left border appears before the model changes.
        if (this.resizing && column - 1 == this.activeColumn) {
            previousHidden = this.hiddenStart != -2;
        } else if (column > 0) {
            previousHidden = worksheet.isColumnHide(column - 1);
        }

        if (previousHidden) {
            g.drawLine(x, y, x, y + height - 1);
        }

        if (style == 1 || style == 2 || style == 3) {
            g.drawLine(x, y, x, y + height - 1);
        }

        int xPos = x + width - 1;
        g.drawLine(x, y, xPos, y);
        // Selected styles replace the bottom line with a highlight bar about 3 px tall.
        if (style != 0) {
            g.setColor(BORDER_HIGHLIGHT_COLOR);
            g.fillRect(x - 1, y + height - 1 - 3, x + width, height - 1);
            g.setColor(borderColor);
        } else {
            g.drawLine(x, y + height - 1, xPos, y + height - 1);
        }

        if (this.frozenColumn == column) {
            g.setColor(Color.BLACK);
        }

        g.drawLine(xPos, y, xPos, y + height);
        // In a full-column selection, the last selected column gets a small white mark near its
        // right edge.
        if (style == 2) {
            CellSelection selectBorder = sheetView.getSelectBorder();
            if (selectBorder != null && selectBorder.getLastEndColumn() == column) {
                g.setColor(Color.WHITE);
                g.fillRect(x + width - 1 - 3 - 4, y + 4, 3 + 1, y + height - 4 - 4);
            }
        }

        g.setStroke(stroke);
    }

    /**
     * Walks columns from the given start and pixel x. Columns ending left of the clip are skipped,
     * columns fitting inside are drawn, and one column crossing the clip's right edge is drawn
     * too. Zero-width (hidden) columns are never painted. Both loops stop at 16383, so the last
     * column goes through the trailing block, after which the area past it is filled with the
     * blank colour.
     */
    private void drawColumns(GraphicsContext g, int column, int x, int clipX, int clipWidth) {
        Worksheet worksheet = sheetView.getActiveSheet();
        int width = this.getColumnWidth(column);
        int rightEdge = clipX + clipWidth;

        // 跳过裁剪区域左侧的列
        while (x + width < clipX && column < 16383) {
            ++column;
            x += width;
            width = this.getColumnWidth(column);
        }

        while (x + width <= rightEdge && column < 16383) {
            if (width > 0) {
                this.drawColumnHeader(g, worksheet, x, headerRect.y, width, headerRect.height, column);
            }

            ++column;
            x += width;
            width = this.getColumnWidth(column);
        }

        if (width > 0) {
            this.drawColumnHeader(g, worksheet, x, headerRect.y, width, headerRect.height, column);
            x += width;
        }

        if (column == 16383) {
            g.setColor(Theme.blankAreaColor);
            g.fillRect(x, headerRect.y, rightEdge - x, headerRect.height);
        }

    }

    /**
     * Paints one pane's columns, starting at that pane's first visible column. The canvas is
     * shifted left by the pane's scroll offset (the split offset for end panes), and the clip is
     * widened by the same amount so it still covers the pane on screen. The canvas is saved and
     * restored, so the translate and clip do not leak to the next pane.
     */
    private void drawRegion(GraphicsContext gc, Rectangle clipRect, SelectionState state, int x, int width, boolean end, int col) {
        if (state != null) {
            if (clipRect.intersects(x, headerRect.y, width, headerRect.height)) {
                int _width = width;
                _width += end ? sheetView.getSplitOffsetX() : sheetView.getOffsetX();
                int startColumn = state.getStartColumn();
                gc.saveCanvas();
                int dx = end ? -sheetView.getSplitOffsetX() : -sheetView.getOffsetX();
                gc.translate(dx, 0);
                gc.clipRect(x, headerRect.y, _width, headerRect.height);
                Rectangle cr = gc.getClipBounds();

                drawColumns(gc, startColumn, x - col, cr.x, cr.width);

                gc.restoreCanvas();
            }
        }
    }

    public void deleteSelectedRange() {
        this.sheetModel.deleteRange(false, false);
    }

    /**
     * Writes into the existing rectangle rather than replacing it, so callers holding
     * getHeaderRect() see updates. It must run before hit testing or painting gives meaningful
     * results.
     */
    public void setHeaderRect(int x, int y, int width, int height) {
        this.headerRect.x = x;
        this.headerRect.y = y;
        this.headerRect.width = width;
        this.headerRect.height = height;
    }

    /**
     * Classifies a pointer inside the header. Past the end of the columns but within RESIZE_WIDTH,
     * the pointer can resize column 16383; farther out it gets state 0. Resizing is offered only
     * when no range is being picked, no cell is editing and the graphics layer is in edit mode 0.
     * Everywhere else it falls back to selection.
     */
    public void updateHoverState(int x, int y) {
        if (!this.isInHeaderArea(x, y)) {
            return;
        }

        this.region = this.getRegionOf(x);
        this.activeColumn = this.sheetView.getColumnAt(this.region, x, true);
        boolean isSelAll;
        int startX = this.getColumnStartX(x);
        if (x >= startX) {
            if (x > startX + RESIZE_WIDTH) {
                this.setDragState(0);
                return;
            }
            isSelAll = true;
        } else {
            isSelAll = false;
        }
        GraphicsMediator gm = sheetView.getMediator();
        if (!(MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) && !sheetView.isEditing() && gm.getView().getEditMode() == 0) {
            Worksheet worksheet = sheetView.getActiveSheet();
            startX = this.sheetView.computeColumnOffset(this.region, this.activeColumn, true);
            int resizeCol;
            if (isSelAll) {
                resizeCol = 16383;
            } else if (worksheet.isProtected() && (worksheet.getProtectOption() & 8) == 0) {
                resizeCol = -1;
            } else {
                resizeCol = this.findResizeColumn(this.region, x, this.activeColumn, startX);
            }

            if (resizeCol >= 0) {
                this.activeColumn = resizeCol;
                // For a hidden target, state 2 is chosen when the stored dragEdge lies within 2 px
                // of this column's left edge, and state 3 otherwise.
                if (worksheet.isColumnHide(resizeCol)) {
                    if (this.dragEdge >= startX && this.dragEdge <= startX + 2) {
                        this.setDragState(2);
                    } else {
                        this.setDragState(3);
                    }
                } else if (!this.isFullColumnSelected(worksheet, this.activeColumn) && !this.hovering) {
                    this.setDragState(1);
                } else {
                    this.setDragState(2);
                }
            } else {
                this.setDragState(1);
            }
        } else if (isSelAll) {
            this.setDragState(0);
        } else {
            this.setDragState(1);
        }
    }

    public void setInRangeSelect(boolean inRangeSelect) {
        this.inRangeSelect = inRangeSelect;
    }

    /**
     * Refills the dialog for the tapped range. The unhide candidates come from getSelectedRanges,
     * and this controller is registered for both item callbacks. showCopyDialog then positions the
     * dialog over the range.
     */
    public void showCopyPasteMenu(int x, BasicRange range, SheetView view) {
        CopyPasteDialogVivo dialog;
        if (this.copyPasteDialog == null) {
            this.copyPasteDialog = CopyPasteDialogVivo.getCreateInstance(MainTool.getContext());
        } else {
            dialog = this.copyPasteDialog;
            dialog.removeAll();
        }
        boolean VIVO_RECYCLED = MainApp.getInstance().getActivity().getIntent().getBooleanExtra("VIVO_RECYCLED", false);
        dialog = this.copyPasteDialog;
        Vector<BasicRange> selectVector = this.getSelectedRanges();
        dialog.initDatasCol(VIVO_RECYCLED, range, selectVector, view);
        copyPasteDialog.setOnItemClicksListener(this);
        copyPasteDialog.setOnItemClicksListener2(this);
        this.showCopyDialog(range);
    }

    /**
     * Unhides only the hidden columns inside the first selected range and the hidden runs next to
     * it. It does nothing without a selection.
     */
    public void unhideColumns() {
        Vector<BasicRange> selectVec = this.getSelectedRanges();
        if (selectVec == null || selectVec.size() <= 0) {
            return;
        }

        sheetModel.setColumnHide(selectVec, false);
    }

    /**
     * Rebuilds the header font and metrics from the view's current zoom, clamped to at least 0.25.
     * The font is scaled only when zoom is not 1, and never past maxZoom. For example, zoom 3
     * scales the font by maxZoom. charWidth is derived from the same zoom.
     */
    public void updateFontMetrics() {
        zoom = sheetView.getZoom();
        if (zoom < 0.25F) {
            zoom = 0.25F;
        }

        headerFont = FontDefaults.sheetFont;
        if (zoom != 1.0F) {
            headerFont = SheetUtils.scaleFont(headerFont, Math.min(zoom, maxZoom));
        }

        fontMetrics = SheetUtils.getFontMetrics(headerFont);
        charWidth = (int) ((float) fontMetrics.charWidth('X') * 255.0F * zoom);
    }


    public int getDragState() {
        return dragState;
    }

    public Rectangle getHeaderRect() {
        return headerRect;
    }

    public int getRowHeight() {
        return computeRowHeight(sheetView.getZoom());
    }

    /**
     * When zoomValue differs from the cached zoom, metrics are rebuilt, but from the view's zoom,
     * not from zoomValue. The height is the default row height times min(zoom, maxZoom), rounded
     * half up, and never below circleRadius. For example, 20 at zoom 0.5 gives 10, and a radius of
     * 12 raises it to 12.
     */
    public int computeRowHeight(float zoomValue) {
        if (this.fontMetrics == null || zoomValue != this.zoom) {
            this.updateFontMetrics();
        }

        return Math.max((int) (this.sheetModel.getDefaultRowHeight() * Math.min(this.zoom, this.maxZoom) + 0.5), this.circleRadius);
    }

    /**
     * Inside a full-column selection, every selected range is autofitted; otherwise only
     * activeColumn is. The view is then invalidated to show the new widths.
     */
    public void adaptColumnWidth() {
        Worksheet sheet = sheetView.getActiveSheet();
        Vector<BasicRange> sheetVec = this.getSelectedColumnStart(sheet, this.activeColumn) >= 0 ? sheet.getSelectVector() : new Vector();
        if (sheetVec.isEmpty()) {
            sheetVec.add(new BasicRange(0, this.activeColumn, 65535, this.activeColumn));
        }

        this.sheetModel.configColumn(sheetVec);
        this.sheetView.invalidate();
    }

    /**
     * Clears the view, book, font, metrics, rectangle and label cache. After this, any method that
     * reaches sheetView, sheetModel or headerRect throws a NullPointerException, so the controller
     * must not be used again.
     */
    @Override
    public void dispose() {
        this.headerFont = null;
        this.sheetView = null;
        this.fontMetrics = null;
        this.sheetModel = null;
        this.headerRect = null;
        int i;
        if (this.labelCache != null) {
            for (i = 0; i < this.labelCache.length; ++i) {
                this.labelCache[i] = null;
            }

            this.labelCache = null;
        }

    }

    public void clearRangeValues() {
        sheetView.getModel().clearRangeValue();
        sheetView.invalidateView();
    }

    public void closeCopyPaste() {
        CopyPasteDialog.closeCopyPasteInstance();
    }

    public int getResizeWidth() {
        return RESIZE_WIDTH;
    }

    /**
     * Hides all selected ranges of the active sheet, unlike unhideColumns, which looks only at the
     * first range.
     */
    public void hideColumns() {
        Vector<BasicRange> selectVector = sheetView.getActiveSheet().getSelectVector();
        sheetModel.setColumnHide(selectVector, true);
    }

    /**
     * While bit 512 of the RC range flag is set, every point counts as inside. Otherwise the
     * rectangle is half-open, so x = headerRect.x + width is outside.
     */
    public boolean isInHeaderArea(int x, int y) {
        if ((sheetView.getRCRangeFlag() & 512) != 0) {
            return true;
        } else {
            return x >= headerRect.x && y >= headerRect.y && x < headerRect.x + headerRect.width && y < headerRect.y + headerRect.height;
        }
    }

    public void insertColumns() {
        sheetModel.insertColumns(false, false);
    }

    /**
     * Dispatches on which view was clicked, compared by identity. The three clipboard branches
     * show a progress dialog, run a CopyHelper2 call on a new thread, and post the dismissal back
     * through sheetView.post. Every branch ends by closing the copy-paste dialog.
     */
    @Override
    public void onClick(View clicked) {
        if(clicked != this.btnCopy) {
            if(clicked != this.btnCopyText) {
                if (clicked != this.btnCut) {
                    if(clicked == this.btnDelete) {
                        this.sheetModel.deleteRange(false, false);
                    } else if(clicked == this.btnInsert) {
                        this.sheetModel.insertColumns(false, false);
                    } else if(clicked == this.btnAdaptive) {
                        Worksheet sheet = this.sheetView.getActiveSheet();
                        // Same selection rule as adaptColumnWidth: the whole full-column selection
                        // when activeColumn belongs to it, otherwise just that column.
                        Vector<BasicRange> sheetVec = this.getSelectedColumnStart(sheet, this.activeColumn) >= 0?sheet.getSelectVector():new Vector();
                        if(sheetVec.isEmpty()) {
                            sheetVec.add(new BasicRange(0, this.activeColumn, 65535, this.activeColumn));
                        }

                        this.sheetModel.configColumn(sheetVec);
                        this.sheetView.invalidate();
                    } else if(clicked == this.btnClear) {
                        this.sheetView.getModel().clearRangeValue();
                        this.sheetView.invalidateView();
                    } else {
                        Vector<BasicRange> selectedVec;
                        if(clicked == this.btnHide) {
                            selectedVec = this.sheetView.getActiveSheet().getSelectVector();
                            this.sheetModel.setColumnHide(selectedVec, true);
                        } else if(this.btnUnhide == clicked) {
                            selectedVec = this.getSelectedRanges();
                            if(selectedVec != null && selectedVec.size() > 0) {
                                this.sheetModel.setColumnHide(selectedVec, false);
                            }
                        } else if(this.btnEdit == clicked) {
                            YozoApplication.getInstance().performActionFromApplication(729, (Object[])null);
                        } else if(this.btnBorderSelect == clicked) {
                            this.sheetView.getSelectBorder().setActive(true);
                            this.sheetView.invalidateView();
                        }
                    }
                } else {
                    ProgressDialogUtil.Instance().showDialog(this.sheetView.getContext(), "");
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CopyHelper2.paste(ColumnHeaderController.this.sheetView);
                            ColumnHeaderController.this.sheetView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialogUtil.Instance().dismissDlg();
                                }
                            });
                            ColumnHeaderController.this.sheetView.invalidateView();
                        }
                    })).start();
                }
            } else {
                ProgressDialogUtil.Instance().showDialog(this.sheetView.getContext(), "");
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = CopyHelper2.copy(ColumnHeaderController.this.sheetView.getModel(), ColumnHeaderController.this.sheetView.getActiveSheet(), ColumnHeaderController.this.sheetView.getActiveSheet().getSelectVector(), 1);
                        if (success) {
                            MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    YozoApplication.getInstance().performActionFromApplication(746, ColumnHeaderController.this.sheetView.getContext().getString(R.string.yozo_txt_text_copied));
                                }
                            });
                        }

                        ColumnHeaderController.this.sheetView.post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogUtil.Instance().dismissDlg();
                            }
                        });
                    }
                })).start();
            }
        } else {
            ProgressDialogUtil.Instance().showDialog(this.sheetView.getContext(), "");
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    CopyHelper2.cut(ColumnHeaderController.this.sheetView);
                    ColumnHeaderController.this.sheetView.post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtil.Instance().dismissDlg();
                        }
                    });
                }
            })).start();
        }
        // Runs right after any worker thread is started, so the menu closes without waiting for
        // clipboard work to finish.
        this.closeCopyPaste();
    }

    /**
     * Matches the item by comparing its label with localized resource strings, so the labels must
     * equal those strings exactly. Every path closes the dialog afterwards.
     */
    @Override
    public void onItemclick(String itemName, int index, View view) {
        if (itemName.equals(view.getContext().getString(R.string.a0000_edit))) {
            YozoApplication.getInstance().performActionFromApplication(729, (Object[])null);
        } else if (itemName.equals(view.getContext().getString(R.string.a0000_cut))) {
            this.cutSelection();
        } else if (itemName.equals(view.getContext().getString(R.string.a0000_copy))) {
            this.copySelection();
        } else if (itemName.equals(view.getContext().getString(R.string.a0000_paste))) {
            this.pasteSelection();
        } else if (itemName.equals(view.getContext().getString(R.string.a0000_adaptive_column))) {
            this.adaptColumnWidth();
        } else if (itemName.equals(view.getContext().getString(R.string.a0000_hide))) {
            this.hideColumns();
        } else if (itemName.equals(view.getContext().getString(R.string.a0000_pop_unhide))) {
            this.unhideColumns();
        } else if (itemName.equals(view.getContext().getString(R.string.a0000_COLUMNINSERT))) {
            this.insertColumns();
        } else if (itemName.equals(view.getContext().getString(R.string.a0000_clear))) {
            this.clearRangeValues();
        } else if (itemName.equals(view.getContext().getString(R.string.yozo_ui_ss_freeze_first_column))) {
            MainApp.getInstance().actionEvent(365, true);
        } else if (itemName.equals(view.getContext().getString(R.string.yozo_ui_ss_unfreeze))) {
            MainApp.getInstance().actionEvent(363, false);
        } else if (itemName.equals(view.getContext().getString(R.string.yozo_ui_ss_freeze))) {
            MainApp.getInstance().actionEvent(363, true);
        } else if (itemName.equals(view.getContext().getString(R.string.DELETE_COLUMN))) {
            this.deleteSelectedRange();
        }
        CopyPasteDialogVivo.closeCopyPasteInstance();
    }

    /**
     * Handles the dialog's second item callback, which covers a subset of the labels matched in
     * onItemclick.
     */
    @Override
    public void onItemclick2(String itemName, int index, View view) {
        if (itemName.equals(view.getContext().getString(R.string.a0000_clear))) {
            this.clearRangeValues();
        } else if (itemName.equals(view.getContext().getString(R.string.DELETE_COLUMN))) {
            this.deleteSelectedRange();
        } else if (itemName.equals(view.getContext().getString(R.string.a0000_hide))) {
            this.hideColumns();
        } else if (itemName.equals(view.getContext().getString(R.string.a0000_pop_unhide))) {
            this.unhideColumns();
        } else if (itemName.equals(view.getContext().getString(R.string.yozo_ui_ss_freeze))) {
            MainApp.getInstance().actionEvent(363, true);
        } else if (itemName.equals(view.getContext().getString(R.string.yozo_ui_ss_unfreeze))) {
            MainApp.getInstance().actionEvent(363, false);
        } else if (itemName.equals(view.getContext().getString(R.string.yozo_ui_ss_freeze_first_column))) {
            MainApp.getInstance().actionEvent(365, true);
        }
        CopyPasteDialogVivo.closeCopyPasteInstance();
    }

    /**
     * Copies the active sheet's selection on a worker thread. The "copied" notice is posted to the
     * UI thread only when CopyHelper2.copy reports success, while the progress dialog is dismissed
     * either way.
     */
    public void copySelection() {
        ProgressDialogUtil.Instance().showDialog(this.sheetView.getContext(), "");
        (new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = CopyHelper2.copy(ColumnHeaderController.this.sheetView.getModel(), ColumnHeaderController.this.sheetView.getActiveSheet(), ColumnHeaderController.this.sheetView.getActiveSheet().getSelectVector(), 1);
                if (success) {
                    MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            YozoApplication.getInstance().performActionFromApplication(746, ColumnHeaderController.this.sheetView.getContext().getString(R.string.yozo_txt_text_copied));
                        }
                    });
                }

                ColumnHeaderController.this.sheetView.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtil.Instance().dismissDlg();
                    }
                });
            }
        })).start();
    }

    /**
     * Paints the header panes. Without a split pane, one region covers the whole header and no
     * column is marked frozen. With bit 8 of the freeze type set, the column just left of the
     * split is marked frozen.
     */
    public void drawHeader(GraphicsContext gc, Rectangle clipRect, int offset) {
        if (!clipRect.intersects(this.headerRect)) {
            return;
        } else {
            emo.ss.model.state.SheetView viewModel = sheetView.getSheetViewModel();
            SelectionState mainPane = (SelectionState) viewModel.getPane(0);
            SelectionState splitPane = (SelectionState) viewModel.getPane(1);
            if (splitPane == null) {
                this.frozenColumn = -1;
                this.drawRegion(gc, clipRect, mainPane, this.headerRect.x, this.headerRect.width, false, offset);
            } else {
                int margin = 0;
                int freezeType = viewModel.getSplitFreezeType();
                if ((freezeType & 2) != 0) {
                    margin = SheetLayout.tabBarMargin;
                }

                int splitX = sheetView.getSplitX();
                if ((freezeType & 8) != 0) {
                    this.frozenColumn = sheetView.getColumnAt(0, splitX - 1, true);
                } else {
                    this.frozenColumn = -1;
                }

                int splitStart = splitX + margin;
                byte isSplit;
                int regionX;
                int regionWidth;
                // A split pane with split x at or below 0 is drawn from the header start using
                // that pane's state.
                if (splitX <= 0) {
                    isSplit = 0;
                    regionX = this.headerRect.x;
                    regionWidth = regionX + this.headerRect.width;
                } else {
                    // 先绘制拆分线右侧的窗格
                    this.drawRegion(gc, clipRect, splitPane, splitStart, this.headerRect.x + this.headerRect.width - splitStart, false, offset);
                    isSplit = 1;
                    regionX = this.headerRect.x;
                    regionWidth = splitX - regionX;
                    // With a real split, the pane right of it is painted first. Then the left pane
                    // is painted up to splitX with the main pane's state, the split scroll offset
                    // (end = true) and a column offset of 0.
                    splitPane = mainPane;
                    offset = 0;
                }

                this.drawRegion(gc, clipRect, splitPane, regionX, regionWidth, isSplit != 0, offset);
            }
        }
    }

    public void cutSelection() {
        ProgressDialogUtil.Instance().showDialog(this.sheetView.getContext(), "");
        (new Thread(new Runnable() {
            @Override
            public void run() {
                CopyHelper2.cut(ColumnHeaderController.this.sheetView);
                ColumnHeaderController.this.sheetView.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtil.Instance().dismissDlg();
                    }
                });
            }
        })).start();
    }

    /**
     * Fetches the primary clip asynchronously first, and pastes on a worker thread from the
     * completion callback. pictureSelected is cleared right after that thread starts, not after
     * the paste finishes.
     */
    public void pasteSelection() {
        ClipboardHelper.markPictureSelected();
        ClipboardHelper.getPrimaryClip(new ClipboardHelper.ClipCallback() {
            @Override
            public void onComplete() {
                ProgressDialogUtil.Instance().showDialog(ColumnHeaderController.this.sheetView.getContext(), "");
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CopyHelper2.paste(ColumnHeaderController.this.sheetView);
                        ColumnHeaderController.this.sheetView.post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogUtil.Instance().dismissDlg();
                            }
                        });
                        ColumnHeaderController.this.sheetView.invalidateView();
                    }
                })).start();
                ClipboardHelper.pictureSelected = false;
            }
        });
    }

    /** An inactive header (a chart sheet is shown) takes no touches. */
    public void setActive(boolean active) {
        // onTouchEvent returns false at once while this is false, so events pass through to the
        // caller.
        this.active = active;
    }

    /** The header follows the newly shown sheet's book and measures itself again. */
    public void setSheet(Worksheet sheet) {
        this.sheetModel = sheet.getBook();
        updateFontMetrics();
    }

    /**
     * Action codes are the MotionEvent constants: 0 is down, 1 up, 3 cancel, 2 move and 7 hover
     * move. On an editable sheet in state 2, down, move and up are left unhandled (false), so the
     * view's handle logic can take them. In read-only mode they are handled here.
     */
    public boolean onTouchEvent(MotionEvent event, int x, int y) {
        if (!active) {
            return false;
        }
        boolean handled = false;
        switch(event.getAction()) {
            case 0:
                if (this.sheetView.isReadOnly() || this.dragState != 2) {
                    handled = this.onTouchDown(event, x, y);
                    // After onTouchDown, a touch (not a hover) that ended in state 2 shows the
                    // view's resize handles at the touch point.
                    if (this.dragState == 2 && !this.hovering) {
                        this.sheetView.invalidateHandles(x, y);
                    }
                }
                break;
            case 1:
            case 3:
                if (this.sheetView.isReadOnly() || this.dragState != 2) {
                    handled = this.onTouchUp(event);
                    if (this.dragState == 2) {
                        this.sheetView.clearHandle();
                    }

                    this.hovering = false;
                }
                break;
            case 2:
                if (this.sheetView.isReadOnly() || this.dragState != 2) {
                    handled = this.resizeColumnDrag(x);
                    if (this.dragState == 2) {
                        int column = 0;
                        // While a collapse is previewed, the handles follow the right edge of
                        // column hiddenStart, or of column 0 when none is left. Otherwise they
                        // follow the finger's x.
                        if (this.dragWidth <= 0) {
                            if (this.hiddenStart >= 0) {
                                column = this.hiddenStart;
                            }

                            x = this.sheetView.computeColumnOffset(this.region, column, true) + this.getColumnWidth(column) - this.sheetView.getOffsetX();
                        }

                        if (!this.hovering) {
                            this.sheetView.moveHandles(x);
                        }
                    }
                }
                break;
            case 7:
                this.hovering = true;
                this.updateHoverState(x, y);
                // The pointer icon shows resizing in state 2 and another icon in every other
                // state.
                if (this.dragState == 2) {
                    PointerIconUtil.setMouseIcon(this.sheetView, 10);
                } else {
                    PointerIconUtil.setMouseIcon(this.sheetView, 8);
                }

                handled = true;
                break;
            default:
                break;
        }

        return handled;
    }

    static {
        // Runs after the static colour fields, so both tolerances also need app resources
        // available when the class loads.
        RESIZE_WIDTH = MainApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.yozo_office_ss_column_resizing_width);
        RESIZE_WIDTH_HOVER = MainApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.yozo_office_ss_column_resizing_width_hover);
    }

}
