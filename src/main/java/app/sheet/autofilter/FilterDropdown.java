/*
 * Draws a small filter marker at the bottom-right corner of a sheet cell and, when it is pressed,
 * opens a popup list of choices under or above that cell. The nested FilterButton holds the
 * marker's square bounds and pressed state. updateLayout recomputes those bounds from zoom, row
 * height and merged-cell width before every paint and hit test. showAt fills the shared items
 * vector, builds fresh itemViews that ItemAdapter fills lazily, and places the PopupWindow. A list
 * click goes to filterListener or the custom filter dialog, and commitInput writes a value into
 * the active cell as one undoable compound edit, then recalculates.
 */
package app.sheet.autofilter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.java.awt.Rectangle;
import com.android.java.awt.Graphics;

import emo.commonkit.Units;
import app.sheet.keys.InCellEditor;
import doc.model.api.AttributeSet2;
import office.ui.labels.CompareStrings;
import app.ui.labels2.MenuLabels;
import app.util.AwManager;
import sheet.layout.SheetLayout;
import emo.commonkit.ColorUtil;
import emo.commonkit.SSUndoManager;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.caption.CaptionValue;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import com.syrotro.ui.dialog.filter.CustomizeFilterDialog;
import android.graphics.drawable.Drawable;
import com.syrotro.office.base.R;
import emo.commonkit.font.GraphicsContext;
import emo.doors.BasicRange;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ComposeElement;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.ctrl.SheetView;
import emo.ss.dialog.filter.AutoFilter;
import emo.ss.kit.EditRangeGuard;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.list.ListObject;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.data.AutoFilterData;
import emo.ss.model.data.SortCondition;
import emo.ss.model.format.NotAttribute;
import emo.ss.model.funcs.CellValidation;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.filter.RangeOps;

import java.util.Vector;

public class FilterDropdown implements AdapterView.OnItemClickListener {
    /**
     * Static, so the highlighted position is shared by every instance and survives across showAt
     * calls; it indexes itemViews.
     */
    protected static int selectedIndex = 0;
    public AutoFilterRange host;
    public boolean active = true;
    public emo.ss.model.event.ButtonEventListener filterListener;
    public boolean enabled = true;
    public int row;
    public int column;
    /**
     * Flat vector with three elements per entry; only the first of each triple (index i * 3) is
     * displayed, and size / 3 gives the entry count.
     */
    protected Vector<java.lang.Object> items;
    /**
     * When set, the marker is also clamped to the merged width, its Y comes from this row rather
     * than a merge's last row, and it is always shifted left by its own size.
     */
    protected boolean anchored;
    /**
     * Written by getMergedWidth as a side effect; getPopupX reads it right after calling
     * getMergedWidth, so that call order matters.
     */
    private int lastColumn;
    private boolean useNamedUndo = false;
    private float scale;
    private emo.ss.ctrl.SheetView sheetCtrl;
    private FilterButton selectorPanel;
    private PopupWindow popup;
    /**
     * Replaced by a new array on each showAt; ItemAdapter.getView fills the slots lazily, so
     * entries may be null until their row is shown.
     */
    private TextView[] itemViews;
    ListView listView;

    /**
     * The button must exist before updateLayout, which writes its iconSize and bounds.
     */
    protected FilterDropdown(emo.ss.ctrl.SheetView ctrl) {
        this.sheetCtrl = ctrl;
        this.selectorPanel = new FilterButton(this);
        updateLayout(ctrl.getActiveSheetViewID());
        initViews();
    }

    public FilterDropdown(emo.ss.ctrl.SheetView ctrl, int row, int col) {
        // The layout done inside this(ctrl) uses the default row and column of 0; the marker is
        // laid out again before every paint or hit test, so the real cell is used from then on.
        this(ctrl);
        this.row = row;
        this.column = col;
        initViews();
    }

    /**
     * Sums the widths of columns c0 through c1 of the merged range, or returns the width of this
     * column alone when the range is null.
     */
    private int rangeWidth(int row, BasicRange range) {
        int width;
        if (range != null) {
            width = 0;
            for (int c = range.c0(); c <= range.c1(); c++) {
                width += this.sheetCtrl.getColumnWidth(c);
            }

        } else {
            width = this.sheetCtrl.getColumnWidth(this.column);
        }
        return width;
    }

    private void initViews() {
        Context context = MainTool.getContext();
        popup = new PopupWindow(context);
        // On dismiss the button's pressed flag is cleared, so the next press opens the list
        // instead of trying to close it.
        popup.setOnDismissListener(new DismissListener());

        listView = new ListView(context);
        listView.setDivider(null);
        listView.setPadding(8, 8, 8, 8);
        listView.setFadingEdgeLength(0);
        listView.setBackgroundColor(Color.WHITE);

        popup.setContentView(listView);
        listView.setOnItemClickListener(this);
    }

    /**
     * 更新筛选标记按钮的大小和位置
     *
     * @param regionId 层
     */
    private void updateLayout(int regionId) {
        // Zoom is capped at Units.PIXELS_PER_POINT. If that cap is 1.5, the side is 24 px, and in
        // a 20 px row it is clipped to 20.
        scale = Math.min(sheetCtrl.getZoom(), Units.PIXELS_PER_POINT);
        /**获取筛选标记的边长 */
        int squareH = (int) (scale * 16.0F);
        squareH = Math.min(squareH, getRowHeight());
        if (anchored) {
            int mw = getMergedWidth();
            squareH = Math.min(squareH, mw);
        }


        /**重新设置"筛选标记"矩形框区域 */
        selectorPanel.iconSize = squareH;
        // iconSize is assigned first because getPopupX and getPopupY both subtract it.
        selectorPanel.setBounds(getPopupX(regionId) - 0, getPopupY(regionId), squareH);
    }

    public boolean handleTouch(int x, int y) {
        // Only rows at or below the start row of the touched region can contain the marker there,
        // and the bounds are recomputed for that region before the hit test.
        int ri = SheetLayoutUtil.getRegionAt(sheetCtrl, false, x, y);

        int sr = sheetCtrl.getRegionStartRow(ri);

        /**筛选标记所在行位于该层内时才处理*/
        if (sr <= row) {
            updateLayout(ri);
            return selectorPanel.contains(x, y);
        } else {
            return false;
        }
    }

    public Rectangle getBounds() {
        return selectorPanel.bounds;
    }

    public int getRowHeight() {
        return sheetCtrl.getRowHeight(row);
    }

    public emo.ss.ctrl.SheetView getSheetControl() {
        return sheetCtrl;
    }

    /**
     * 获得合并单元格宽度
     *
     * @return
     */
    public int getMergedWidth() {
        // Sums from this column, not from the merge's start column, to the merge's end column. For
        // example, column 2 merged through column 4 with widths 50, 60 and 70 gives 180, and
        // lastColumn becomes 4.
        int x = 0;
        BasicRange rect = sheetCtrl.getMergeCell(row, column);
        if (rect != null) {
            for (int i = column, j = rect.getEndColumn(); i <= j; i++) {
                lastColumn = i;
                x += sheetCtrl.getColumnWidth(i);
            }
        } else {
            lastColumn = column;
            x += sheetCtrl.getColumnWidth(column);
        }
        return x;
    }

    /**
     * 得到"筛选标记"X坐标
     *
     * @param regionId 层
     * @return
     */
    public int getPopupX(int regionId) {
        int x = sheetCtrl.computeColumnOffset(regionId, column, false);
        // x is now the right edge of the cell or merge.
        x += getMergedWidth();
        // If not anchored and any column after lastColumn, up to index 16383, has a nonzero width,
        // the marker is placed at the right edge without shifting; otherwise it is pulled left by
        // iconSize so it sits inside the cell.
        if (!anchored) {
            /* 右侧仍有可见列时不向左偏移 */
            for (int col = lastColumn; ++col <= 16383; ) {
                if (sheetCtrl.getColumnWidthCached(col) != 0) {
                    return x;
                }
            }
        }
        x -= selectorPanel.iconSize ;
        return x;
    }

    /**
     * 得到"筛选标记"Y坐标
     *
     * @param regionId 层
     * @return
     */
    public int getPopupY(int regionId) {
        int y, r = 0;
        BasicRange rect = sheetCtrl.getMergeCell(row, column);

        if (anchored || rect == null) {
            y = row;
        } else { /* 合并单元格时取其末行 */
            y = rect.getEndRow();
        }
        // For example, a row offset of 200, a row height of 20 and an icon of 16 give y = 204, so
        // the marker ends flush with the row's bottom.
        r = sheetCtrl.getRowHeight(y);
        y = sheetCtrl.computeRowOffset(regionId, y, false);

        // Bottom-aligns the marker with the row, using the height of that same row.
        y += r - selectorPanel.iconSize;

        return y;
    }

    /**
     * 是否可见
     *
     * @return
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 绘制筛选标记
     *
     * @param dis
     * @param ctrl
     * @param regionId 层
     */
    public void show2(Graphics dis, SheetView ctrl, int regionId) {
        // A disabled marker is neither laid out nor drawn. The given ctrl replaces sheetCtrl, so
        // later layout uses that view.
        if (!enabled) {
            return;
        }
        sheetCtrl = ctrl;
        updateLayout(regionId);
        selectorPanel.paint(dis);
    }

    public boolean handleEvent(MotionEvent event, int rx, int ry, ListObject lo, Vector cols) {
        FilterButton selectorPanel = this.selectorPanel;
        boolean b;
        // The column vector is forwarded only together with a list object; otherwise both are
        // passed as null.
        if (lo != null) {
            b = selectorPanel.handleEvent(rx, ry, lo, cols);
        } else {
            b = selectorPanel.handleEvent(rx, ry, null, null);

        }
        return b;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The bounds check is needed because the static selectedIndex may come from an earlier,
        // longer list.
        if (selectedIndex < itemViews.length && itemViews[selectedIndex] != null) {
            itemViews[selectedIndex].setTextColor(Color.BLACK);
            itemViews[selectedIndex].setBackgroundColor(Color.WHITE);
        }
        this.selectedIndex = position;
        itemViews[position].setTextColor(position == selectedIndex ? Color.WHITE : Color.BLACK);
        itemViews[selectedIndex].setBackgroundColor(position == selectedIndex ? ColorUtil.highlightColor.getRGB() : Color.WHITE);
        // The popup is closed before acting, so a dialog or sheet action is not covered by it.
        popup.dismiss();
        // Only position 3, when its text equals the custom filter label, opens the dialog; every
        // other click passes the text, cell and position to filterListener.
        if (position == 3 && ((TextView) itemViews[selectedIndex]).getText().equals(CompareStrings.customString)) {
            int c = this.host.getActiveColumn();
            Worksheet sheet = sheetCtrl.getActiveSheet();
            AutoFilterData afd = (AutoFilterData) sheet.getAutoFilterData();
            SortCondition cond = null;
            // The current condition for the host's active column is passed so the dialog can start
            // from it; without filter data it gets null.
            if (afd != null) {
                cond = afd.getFilteredData(c);
            }
            // Item texts are rebuilt the way getView shows them, with a lone apostrophe shown as
            // an empty string.
            String[] items = new String[itemViews.length];
            for (int i = 0; i < items.length; i++) {
                Object obj = this.items.elementAt(i * 3);
                items[i] = "'".equals(obj) ? "" : obj.toString();
            }
            new CustomizeFilterDialog(view.getContext(), items, sheetCtrl.getActiveSheet(), (AutoFilter) this.filterListener, items[selectedIndex], this.row, this.column, cond).show();
        } else {
            filterListener.handleSheetAction(sheetCtrl, ((TextView) itemViews[selectedIndex]).getText(), this.row, this.column, position, 0, null);
        }
    }

    public void setEnabled3(boolean b) {
        this.enabled = b;
    }

    public void setListObject(ListObject lo) {

    }

    private class DismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            selectorPanel.reset();
        }
    }

    public void showAt(boolean isOpen, boolean isClick, int x, int y, ListObject listObject, Vector<Object> items) {
        if (!isOpen) {
            return;
        }
        int rowId;

        /** 确定下拉列表所在的层 */
        if (isClick) {
            // A click uses the active region; otherwise the region under the touch point is used.
            rowId = sheetCtrl.getActiveRegionViewID();  // 层
        } else {
            rowId = SheetLayoutUtil.getRegionAt(sheetCtrl, false, x, y);  // 层
        }

        int row = this.row;
        /** 合并单元格位置 */
        BasicRange cell = sheetCtrl.getMergeCell(row, this.column);

        // When not anchored, the list follows the active cell: without a list object the items
        // come from that cell's validation list, replacing the items argument.
        if (!anchored) {
            Worksheet sheet = sheetCtrl.getActiveSheet();
            int column;
            row = sheet.getActiveRow();
            column = sheet.getActiveColumn();

            if (listObject == null) {
                items = CellValidator.getListItems(sheet, row, column, CellValidation.getValidationAt(sheet, row, column, false));
            }

            this.items = items;
            if (this.items == null) {
                this.items = new Vector();
            }
            // An empty list gets one placeholder triple with empty text, so the popup shows a
            // single blank row instead of nothing.
            if (this.items.size() == 0) {
                this.items.addElement("");
                this.items.addElement(null);
                this.items.addElement(null);
            }

            int numElements = this.items.size() / 3;

            if (cell != null) {
                // For a merged cell the popup is placed under the merge's last row.
                row = cell.getEndRow();
            }
        }
        Context context = MainTool.getContext();
        itemViews = new TextView[this.items.size() / 3];
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        int colW = rangeWidth(this.row, cell);

        /**确定下拉列表的最小宽度*/
        if (colW < (100 * Units.PIXELS_PER_POINT)) {
            colW = (int) (100 * Units.PIXELS_PER_POINT);
        }

        ItemAdapter adapter = new ItemAdapter(MainTool.getContext(), listObject);
        listView.setAdapter(adapter);
        // Each row is 30 px times Units.PIXELS_PER_POINT, plus 15. For example, 4 rows at scale 1 gives 135.
        int colH = adapter.getContentHeight() + 15;

        /** 计算下拉列表的位置 */

        int offsetX = 0;
        // Converts the column's offset in the region into view coordinates by subtracting the
        // horizontal scroll.
        offsetX = sheetCtrl.computeColumnOffset(rowId, this.column, true);
        offsetX -= sheetCtrl.getOffsetX();

        // The row's height plus its offset, minus the vertical scroll, puts the popup's top just
        // below the row.
        int offsetY = this.sheetCtrl.getRowHeight(this.row);

        offsetY += sheetCtrl.computeRowOffset(rowId, row, true);

        offsetY -= sheetCtrl.getOffsetY();

        Rect r = sheetCtrl.getGlobleRect();

        int h = r.height();
        int h2 = h - offsetY;/* view高-下拉框上部y */

        // Less than a third of the view height below the row opens the list above it. For example,
        // with h = 900 and offsetY = 700, h2 is 200, and a 135 px list in a 20 px row gets offsetY
        // = 700 - 135 - 20 = 545. If the list is taller than offsetY, it starts at the region's
        // first row and is shortened to end at the cell's top.
        if (h2 < (h / 3)) {
            boolean noSpaceAbove = colH > offsetY;
            if (noSpaceAbove) {
                int top = sheetCtrl.computeRowOffset(rowId, 0, true); // 该层第0行的坐标
                colH = offsetY - top - this.sheetCtrl.getRowHeight(this.row);
                offsetY = top;

            } else {
                offsetY = offsetY - colH - this.sheetCtrl.getRowHeight(this.row); //offsetY - colH - 行高

            }
        } else {
            // Opening downward, the height is clipped so the list stops above the sheet bar. For
            // example, h2 = 600 with a 40 px bar allows at most 560.
            int s = SheetLayout.sheetBarHeight;
            if (colH > (h2 - s)) {
                colH = h2 - s;
            }
        }

        // The global rect shifts view coordinates to window coordinates for showAtLocation.
        offsetX += r.left;
        offsetY += r.top;

        popup.setHeight(colH);
        popup.setWidth(colW);
        popup.setFocusable(true);
        popup.showAtLocation(sheetCtrl, Gravity.NO_GRAVITY, offsetX, offsetY);
    }

    public void setCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /**
     * Always writes to the sheet's active cell. The row and col arguments only name a source cell
     * whose value is copied.
     */
    public void commitInput(Object value, Object row, Object col) {
        Object newValue = value;

        SpreadsheetBook model = sheetCtrl.getModel();
        Worksheet workSheet = model.getSheet();
        int activeRow = workSheet.getActiveRow();
        int active_column = workSheet.getActiveColumn();
        // Checks run in this order and each one stops the write: array formula target, overlapping
        // pivot table, overlapping table, then a locked cell on a protected sheet.
        if (!MultiCalculationSupport.checkArrayTarget(model.getBookName(), workSheet.getID(), activeRow, active_column, activeRow, active_column)) {
            return;
        }
        /*
         * When the active sheet has pivot tables overlapped,,
         * a message appears indicating that the operation
         * cannot be performed.
         */
        if (PivotTableUtils.findPivot(workSheet, activeRow, active_column) != null) {
            AwManager.showErrorKey("w10941");
            return;
        }
        /*
         * When the active sheet has tables overlapped,,
         * a message appears indicating that the operation
         * cannot be performed.
         */
        if (workSheet.isInTable(activeRow, active_column)) {
            AwManager.showErrorKey("w11392");
            return;
        }

        if (workSheet.isProtected()) {
            DCellAttr attr = workSheet.getViewAttribute(activeRow, active_column);
            if (attr != null && attr.isLocked) {
                Vector vect = EditRangeGuard.getEditRangesAt(workSheet, activeRow, active_column, true);
                if (vect == null) {
                    AwManager.showErrorKey("w11392");
                    return;
                } else {
                    // A first entry of -1 from the edit-range lookup stops the write without a
                    // message.
                    if (((Integer) vect.get(0)).intValue() == -1) {
                        return;
                    }
                }
            }
        }
        // Cloned so the number-format changes below do not alter the attribute object still held
        // by the sheet.
        DCellAttr attr = workSheet.getAttribute(activeRow, active_column, 1048576);
        if (attr != null) {
            attr = (DCellAttr) attr.clone();
        }
        ECompoundEdit ce = new ECompoundEdit();
        String str = null;
        if (row != null && col != null) {
            int ri, ci;
            try {
                ri = (Integer) row;
                ci = (Integer) col;
            } catch (NumberFormatException e) {
                return;
            }
            // Caption and formula wrappers are unwrapped to their values. Rich text is cloned into
            // this sheet's aux sheet, and every other value is deep-copied, so the source cell is
            // not shared.
            Worksheet cacheSheet = CellValidator.listSourceSheet;
            // Reads from CellValidator.listSourceSheet when set, otherwise from this sheet.
            Worksheet sheet = cacheSheet == null ? workSheet : cacheSheet;
            Object v = sheet.getCellValue(ri, ci);
            if (v instanceof CaptionValue) {
                v = ((CaptionValue) v).getValue();
            }
            if (v instanceof SheetFormula) {
                v = ((SheetFormula) v).getValue();
            }
            if (v instanceof ComposeElement) {
                v = ((ComposeElement) v).clone(sheet.getAuxSheet(), -1, workSheet.getAuxSheet(), -1, 0);
            } else {
                v = SheetUtils.deepCopy(v);
            }
            // Default cell attributes are applied before a picture is filled in.
            if (v instanceof Picture) {
                NotAttribute.applyDefaultCellAttrs(workSheet, activeRow, active_column, SheetOptions.getCalcMode() == 1);
            }
            // A LinkRangeModel value is written as null.
            ce.addEdit(workSheet.fillRange(activeRow, active_column, 1, 1, v instanceof LinkRangeModel ? null : v));
        } else {
            if (value instanceof String) {
                str = (String) value;
                // An empty string does nothing at all.
                if (str.isEmpty()) {
                    return;
                }

                // While the cell is being edited, the editor's text from the start offset onward
                // is replaced as one typing undo step, and the cell itself is not written.
                if (sheetCtrl.isEditing()) {
                    InCellEditor cellEditCtrl = (InCellEditor) sheetCtrl.getCellEditor();
                    SimpleTextView svc = cellEditCtrl.getCellEditor();
                    if (svc != null) {
                        long pos = cellEditCtrl.getStartOffset();
                        long e = svc.getText().length() + pos - 1;
                        AttributeSet2 attr2 = svc.getInputAttributes();

                        svc.initActiveCompoundEdit();
                        svc.replaceSelection(str.toString(), pos, e, attr2);
                        svc.startViewEvent();
                        svc.getCaret().moveCaret(pos + str.toString().length());
                        svc.fireUndoableEditUpdate(MenuLabels.typing2);
                    }
                    return;
                }

                newValue = str;
            } else if (value instanceof Double
                    || value instanceof Long
                    || value instanceof SheetFormula) {

                // Numbers and formulas force the General number format onto the cloned attribute,
                // or onto a new one if the cell had none.
                if (attr == null) {
                    attr = new DCellAttr();
                }
                attr.hasNumber = true;
                attr.numberIndex = 0;
                attr.numberFormat = "General";
            } else {
                // Any other value type writes str, which is still null on this path.
                newValue = str;
            }

            // A non-null result from canOperate blocks the edit before anything is changed.
            if (model.canOperate(new Worksheet[]{workSheet},
                    new BasicRange[]{new BasicRange(activeRow, active_column, activeRow, active_column)}, 10, 0) != null) {
                return;
            }

            Object v = workSheet.getCellValue(activeRow, active_column);
            // The old value is released before it is overwritten.
            RangeOps.releaseCellValue(model, workSheet, activeRow, active_column, v, 4);
            ce.addEdit(workSheet.fillRange(activeRow, active_column, 1, 1, newValue));
            if (attr != null) {
                ce.addEdit(workSheet.changeRangeFormat(activeRow, active_column, activeRow, active_column, attr, 4));
            }
        }
        // Ending the compound edit makes the fill and the format change a single undo step.
        ce.end();

        if (useNamedUndo) {
            UndoHelper.recordSheetEdit(ce, SSUndoManager.getUndoRedoText(value.toString(), model.getSelectVector(), 0),
                    model.getParent().getOnlyName(), "" + workSheet.getID());
        } else {
            UndoHelper.recordEdit(ce, model, "选择序列");
        }

        // After recording, dependents are recalculated, paste links in the cell are refreshed, and
        // the formula bar is redrawn for the active cell.
        Recalculator.onRangeChanged(model, workSheet, activeRow, active_column, activeRow, active_column);
        PasteLinkHelper.updateLinksInRange(activeRow, active_column, 1, 1, workSheet);

        MainApp.getInstance().getMainControl().formulaBar.setFormulaBar(activeRow, active_column, "");
    }

    class ItemAdapter extends BaseAdapter {
        Context context;

        /**
         * The list object is not kept; all data comes from the outer items and itemViews.
         */
        public ItemAdapter(Context context, ListObject list) {
            this.context = context;
        }

        public int getContentHeight() {
            // Must match the 30 px times Units.PIXELS_PER_POINT row height set in getView.
            return getCount() * (int) (30 * Units.PIXELS_PER_POINT);
        }

        @Override
        public int getCount() {
            // Integer division drops a trailing partial triple.
            return items.size() / 3;
        }

        @Override
        public Object getItem(int i) {
            // Returns the cached view, which is null until getView has built it.
            return itemViews[i];
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The recycled view argument is ignored, so each position is built once per showAt and
            // then reused.
            if (itemViews[i] != null) {
                return itemViews[i];
            }
            Object obj = items.elementAt(i * 3);
            itemViews[i] = new TextView(context);
            itemViews[i].setLines(1);
            itemViews[i].setEnabled(true);
            // The highlighted row, selectedIndex, gets white text on the highlight color, and
            // every other row gets black text on white.
            itemViews[i].setTextColor(i == selectedIndex ? Color.WHITE : Color.BLACK);
            itemViews[i].setTextSize(14);
            itemViews[i].setGravity(Gravity.CENTER_VERTICAL);
            itemViews[i].setText("'".equals(obj) ? "" : obj.toString());
            itemViews[i].setBackgroundColor(i == selectedIndex ? ColorUtil.highlightColor.getRGB() : Color.WHITE);
            itemViews[i].setHeight((int) (30 * Units.PIXELS_PER_POINT));
            return itemViews[i];
        }
    }

    /**
     * The marker button at the cell's bottom-right corner, iconSize pixels square. A press opens
     * the drop-down and a press while it is open closes it. reset returns it to the idle look when
     * the popup is dismissed.
     */
    static class FilterButton {
        /**
         * Set by updateLayout before the bounds, and used by getPopupX, getPopupY and paint.
         */
        int iconSize;
        final Rectangle bounds = new Rectangle();
        private final FilterDropdown owner;
        /**
         * Set on each press that opens the list and cleared by reset when the popup is dismissed.
         */
        private boolean pressed;

        FilterButton(FilterDropdown owner) {
            this.owner = owner;
        }

        void setBounds(int x, int y, int size) {
            bounds.setBounds(x, y, size, size);
        }

        /** Edges are inclusive, in the same coordinates as the bounds. */
        boolean contains(int x, int y) {
            return x >= bounds.x && x <= bounds.x + bounds.width && y >= bounds.y && y <= bounds.y + bounds.height;
        }

        /** A size of 1 or less draws nothing. The icon is drawn one pixel larger than the bounds. */
        void paint(Graphics graphics) {
            if (iconSize <= 1 || !owner.enabled) {
                return;
            }
            Drawable drawable = MainTool.getContext().getResources().getDrawable(R.drawable.yozo_office_ss_icon_filter_mark);
            drawable.setBounds(bounds.x, bounds.y, bounds.x + iconSize + 1, bounds.y + iconSize + 1);
            drawable.draw(((GraphicsContext) graphics).getCanvas());
        }

        /** Returns false only when the drop-down is disabled; otherwise the press is consumed. */
        boolean handleEvent(int x, int y, ListObject list, Vector items) {
            if (!owner.enabled) {
                return false;
            }
            // A second press while the list is showing only closes it.
            if (pressed && owner.popup != null && owner.popup.isShowing()) {
                owner.popup.dismiss();
                return true;
            }
            pressed = true;
            owner.showAt(true, false, x, y, list, items);
            return true;
        }

        void reset() {
            pressed = false;
        }
    }
}
