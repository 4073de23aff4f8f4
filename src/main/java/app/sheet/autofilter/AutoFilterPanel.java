/*
 * Shows a filter or dropdown button over one sheet cell, draws it, hit-tests it and opens a choice
 * popup from it. refreshLayout works out the button's size and position from the zoom, the row
 * height and the merged column width, and stores them in FilterButton; draw and hitTest then read
 * those values. A touch runs through the protection checks in handleTouchWithList, then
 * FilterButton.handlePress, then showFilterPopup. That shows a bottom list dialog on phones and a
 * positioned pad dialog on other devices. Choices go out through the SelectionChangeListener, and
 * dismissing either dialog clears the button's pending state. fillCellValue writes a value into
 * the active cell as one undoable compound edit.
 */
package app.sheet.autofilter;

import app.formula.parser.FormulaParser2;
import emo.commonkit.Units;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.syrotro.office.base.R;
import com.syrotro.ui.dialog.filter.CustomizeFilterDialog;
import com.syrotro.ui.dialog.filter.padpro.FilterPadProDialog;

import app.editor2.EditorActions;
import app.sheet.keys.InCellEditor;
import app.ui.labels2.MenuLabels;
import app.util.AwManager;
import doc.model.api.AttributeSet2;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.caption.CaptionValue;
import emo.commonkit.font.GraphicsContext;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ebeans.Theme;
import emo.interfaces.ss.CellEditorController;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ComposeElement;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.ctrl.SheetView;
import emo.ss.dialog.edit.RangeEditHelper;
import emo.ss.kit.EditRangeGuard;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.list.ListObject;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.event.SelectionChangeListener;
import emo.ss.model.format.NotAttribute;
import emo.ss.model.funcs.CellValidation;
import emo.ss.model.funcs.SortData;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.pastelink.PasteLinkHelper;
import emo.wp.control.EWord;

import java.util.ArrayList;
import java.util.Vector;

public class AutoFilterPanel implements AdapterView.OnItemClickListener, View.OnClickListener {
	private SelectionChangeListener selectionListener;
	/**
	 * Values listed in the popup; the phone adapter binds to this same Vector, so its positions
	 * are the ListView's check positions.
	 */
	protected Vector filterItems;
	protected String[] selectedNames;
	/**
	 * Starts at -1; the adapter applies preCheckedItems only when this equals 10.
	 */
	private int filterState;
	/**
	 * Positions to check when the phone list is first bound; applied at most once per popup
	 * opening, as governed by needsPreCheck.
	 */
	private int[] preCheckedItems;
	/**
	 * True once applyZoom receives a non-null range; it changes the button size clamp, the
	 * horizontal placement, the protection rule and whether items are loaded.
	 */
	protected boolean limited;
	private float zoomScale;
	/**
	 * Written only in the non-merged branch of getMergedColumnWidth; getPopupX scans for visible
	 * columns starting after it.
	 */
	private int anchorColumn;
	private boolean filtered;
	private int[] columnOptions;
	private Color[] itemColors;
	private int filterType;
	private int filterSelection;
	private Dialog filterDialog;
	private ListView filterListView;
	private FilterListAdapter listAdapter;
	private LinearLayout ascLayout;
	private LinearLayout descLayout;
	private LinearLayout cleanLayout;
	private LinearLayout customizeLayout;
	private TextView selectAllText;
	private TextView cancelText;
	private TextView completeText;
	protected boolean selectAllFlag;
	boolean enabled;
	/**
	 * Reset to true each time the phone popup opens and cleared by the adapter after applying
	 * preCheckedItems, so later rebinds keep the user's own checks.
	 */
	private boolean needsPreCheck;
	AutoFilterRange rangeInfo;
	int row;
	int column;
	FilterButton filterButton;
	private SheetView sheetControl;

	static {
		new Color(-5854029);
		new Color(-65537);
		new Color(-1051913);
		Theme.scaleDp(14);
	}

	/**
	 * Used only for the phone dialog; dismissal by any route ends up in finishSelection(false),
	 * which also returns focus to the sheet.
	 */
	private class DismissHandler implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			//当dialog销毁时，重置按钮状态
			filterButton.finishSelection(false);
		}
	}

	/**
	 * The button is created before refreshLayout because refreshLayout writes its size and
	 * position into it.
	 */
	public AutoFilterPanel(AutoFilterRange rangeInfo, SheetView sheetControl, int row, int column) {
		this.filterState = -1;
		this.filterSelection = -1;
		this.enabled = true;
		this.needsPreCheck = true;
		this.rangeInfo = rangeInfo;
		this.row = row;
		this.column = column;
		this.filterButton = new FilterButton(sheetControl.getSsMainControl(), this);
		this.sheetControl = sheetControl;
		refreshLayout(sheetControl.getActiveSheetViewID());
	}

	/**
	 * Sums the widths of columns c0..c1 of the merged range when one is given, otherwise returns
	 * the single column's width.
	 */
	private int getRangeWidth(int pos, BasicRange foundRange) {
		int width = 0;
		if (foundRange != null) {
			for (int j = foundRange.c0(); j <= foundRange.c1(); ++j)
				width += sheetControl.getColumnWidth(j);
		} else {
			width = sheetControl.getColumnWidth(column);
		}
		return width;
	}

	/**
	 * Builds the phone dialog lazily once and reuses it on later openings; on non-phone
	 * configurations filterDialog stays null.
	 */
	private void ensureDialog() {
		if (filterDialog == null && emo.main.SystemConfig.PHONE) {
			Context context = emo.main.MainTool.getContext();
			filterDialog = new Dialog(context, R.style.yozo_ui_dialog_style);
			filterDialog.setOnDismissListener(new DismissHandler());
			View view = View.inflate(context, R.layout.yozo_office_ss_auto_filter, null);
			bindViews(view);
			filterDialog.setContentView(view);
		}
	}

	private void bindViews(View view) {
		ascLayout = view.findViewById(R.id.ll_ss_filter_asc);
		descLayout = view.findViewById(R.id.ll_ss_filter_desc);
		customizeLayout = view.findViewById(R.id.ll_ss_filter_customize);
		cleanLayout = view.findViewById(R.id.ll_ss_filter_clean);
		selectAllText = view.findViewById(R.id.tv_ss_filter_select_all);
		filterListView = view.findViewById(R.id.lv_ss_filter_data);
		cancelText = view.findViewById(R.id.tv_ss_filter_cancel);
		completeText = view.findViewById(R.id.tv_ss_filter_complete);

		ascLayout.setOnClickListener(this);
		descLayout.setOnClickListener(this);
		cleanLayout.setOnClickListener(this);
		customizeLayout.setOnClickListener(this);
		selectAllText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		completeText.setOnClickListener(this);
		// Multiple-choice mode keeps check state inside the ListView, which the adapter and the
		// complete handler read back.
		filterListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		filterListView.setOnItemClickListener(this);
	}

	/**
	 * Size is min(zoom, PIXELS_PER_POINT) * 16, then clamped to the row height and, when limited,
	 * to the cell width; e.g. a factor of 1.0 gives 16, and a row height of 12 cuts it to 12.
	 */
	private void refreshLayout(int viewID) {
		int cellWidth = getMergedColumnWidth();
		int cellHeight = getRowHeight();
		zoomScale = Math.min(sheetControl.getZoom(), Units.PIXELS_PER_POINT);
		int sz = (int) (zoomScale * 16.0f);
		sz = Math.min(sz, cellHeight);
		if (limited) sz = Math.min(sz, cellWidth);
		// 位置计算依赖新的按钮尺寸
		filterButton.buttonSize = sz;
		filterButton.updatePosition(getPopupX(viewID, cellWidth), getPopupY(viewID), sz);
	}

	/**
	 * Pins the dialog full-width to the bottom at 294dp tall with no decor padding.
	 */
	private void showBottomDialog() {
		Window window = filterDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.x = 0;
		lp.y = 0;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = Utils.dip2px(MainTool.getContext(), 294);
		window.setAttributes(lp);
		filterDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		filterDialog.getWindow().getDecorView().setBackgroundColor(-1);
		filterDialog.show();
	}

	/**
	 * For a merged cell, sums from this column to the merge's last column, capped at
	 * rangeInfo.endCol; e.g. a merge over columns 2–5 with endCol 4 sums columns 2, 3 and 4.
	 */
	public int getMergedColumnWidth() {
		Worksheet worksheet = sheetControl.getActiveSheet();
		BasicRange foundRange = null;
		if (worksheet != null) {
			if (worksheet.isMergeCell(row, column)) {
				foundRange = sheetControl.getMergeCell(row, column);
			}
		}
		if (foundRange != null) {
			int realEnd = foundRange.getEndColumn();
			if (realEnd > rangeInfo.endCol) {
				realEnd = rangeInfo.endCol;
			}
			int totalWidth = 0;
			for (int j = column; j <= realEnd; ++j) {
				totalWidth += sheetControl.getColumnWidth(j);
			}
			return totalWidth;
		} else { 
			int realEnd = anchorColumn = column;
			return sheetControl.getColumnWidth(realEnd);
		}
	}

	/**
	 * When later columns are all hidden, or in limited mode, the button is tucked inside the
	 * cell's right edge with a 2dp gap instead of sitting just past it.
	 */
	public int getPopupX(int viewID, int cellWidth) {
		int x = sheetControl.computeColumnOffset(viewID, column, false);
		int right = x + cellWidth;
		if (!this.limited) {
			// 右侧还有可见列时按钮贴齐单元格右边
			int col = anchorColumn;
			// Scans columns after anchorColumn up to index 16383 and stops at the first with a
			// non-zero cached width.
			while (++col <= 16383) {
				if (sheetControl.getColumnWidthCached(col) != 0.0F)
					return right;
			}
		}
		return right - this.filterButton.buttonSize - Theme.scaleDp(2);
	}

	/**
	 * Bottom-aligns the button inside the row; e.g. row offset 100, height 20, size 16 and a 2dp
	 * gap of 3px give 101.
	 */
	public int getPopupY(int viewID) {
		int y = sheetControl.computeRowOffset(viewID, row, false);
		return y + getRowHeight() - this.filterButton.buttonSize - Theme.scaleDp(2);
	}

	/**
	 * The layout is recomputed on every draw with the given view, so the button follows scrolling
	 * and zoom; drawing is skipped when the clip misses its bounds.
	 */
	public void draw(Graphics graphics, SheetView sheetControl, int viewID) {
		if (enabled) {
			this.sheetControl = sheetControl;
			refreshLayout(viewID);
			Rectangle rec = getFilterBounds();
			if (graphics.getClipBounds().intersects(rec))
				filterButton.draw(graphics);
		}
	}

	public boolean handleTouch(MotionEvent event, int x, int y) {
		return handleTouchWithList(event, x, y, null, null);
	}

	/**
	 * Returns true whenever it consumes the touch itself, so blocked presses never reach the
	 * button.
	 */
	public boolean handleTouchWithList(MotionEvent event, int x, int y, ListObject list, Vector items) {
		// On ACTION_DOWN any in-cell edit is finished first; if editing is still active
		// afterwards, the press is swallowed.
		if (0 == event.getAction() && sheetControl.isEditing()) {
			sheetControl.finishEditing();
			if (sheetControl.isEditing()) return true;
		}

		Worksheet worksheet = sheetControl.getActiveSheet();
		boolean protectSt = worksheet.isProtected();
		int protection = worksheet.getProtectOption();
		if (protectSt) {
			// Limited panels need bit 2048 of the protection options. Others are blocked only when
			// the active cell is locked and lies in no edit range.
			if (limited) {
				if ((protection & 2048) == 0) return true;
			} else {
				int activeRow = worksheet.getActiveRow();
				int activeColumn = worksheet.getActiveColumn();
				DCellAttr cellAttrs = worksheet.getViewAttribute(activeRow, activeColumn);
				if (cellAttrs != null && cellAttrs.isLocked) {
					Vector ranges = EditRangeGuard.getEditRangesAt(worksheet, activeRow, activeColumn, false);
					if (ranges == null) {
						return true;
					}
				}
			}
		}
		if (list != null) return filterButton.onTouchWithList(event, x, y, list, items);
		else return filterButton.onTouch(event, x, y);
	}

	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}

	public void setFilterSelection(int selection) {
		this.filterSelection = selection;
	}

	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}

	public void setColumnOptions(int[] options) {
		this.columnOptions = options;
	}

	void setSelectAllFlag(boolean flag) {
		this.selectAllFlag = flag;
	}

	public void setItemColors(Color[] colors) {
		this.itemColors = colors;
	}

	public void onListChanged(ListObject list) {
	}

	public void onSortChanged(SortData sort) {
	}

	public void onFilterChanged(int type) {
	}

	/**
	 * Runs the guards in order: array-formula target, pivot table, table, then locked cell outside
	 * edit ranges. Any failure returns without changing the cell.
	 */
	protected void fillCellValue(Object cellValue, Object row, Object column) {
		final SpreadsheetBook spreadsheetBook = sheetControl.getModel();
		final Worksheet worksheet = spreadsheetBook.getSheet();
		final int firstRow = worksheet.getActiveRow();
		final int firstColumn = worksheet.getActiveColumn();
		final boolean canChange = MultiCalculationSupport.checkArrayTarget(spreadsheetBook.getBookName(), worksheet.getID(), firstRow, firstColumn, firstRow, firstColumn);
		if (!canChange) {
			return;
		}
		if (PivotTableUtils.findPivot(worksheet, firstRow, firstColumn) != null) {
			AwManager.showErrorKey("w10941");
			return;
		}
		if (worksheet.isInTable(firstRow, firstColumn)) {
			AwManager.showErrorKey("w11392");
			return;
		}
		DCellAttr cellAttrs;
		if (worksheet.isProtected()) {
			cellAttrs = worksheet.getViewAttribute(firstRow, firstColumn);
			if (cellAttrs != null && cellAttrs.isLocked) {
				Vector vec = EditRangeGuard.getEditRangesAt(worksheet, firstRow, firstColumn, true);
				// 在编辑范围外不能改
				if (vec == null) {
					AwManager.showErrorKey("w11392");
					return;
				}
				// A first element of -1 from the edit-range lookup also aborts, silently.
				if (((Integer) vec.get(0)).intValue() == -1) {
					return;
				}
			}
		}
		cellAttrs = worksheet.getAttribute(firstRow, firstColumn, 1048576);
		// Works on a clone so that number-format changes below reach the sheet only through
		// changeRangeFormat, inside the recorded edit.
		cellAttrs = (cellAttrs == null) ? null : (DCellAttr) cellAttrs.clone();
		ECompoundEdit edit = new ECompoundEdit();
		UndoEdit2 undoEdit2 = null;
		// With row and column given, they are Integer coordinates of a source cell whose value is
		// copied into the active cell; otherwise cellValue itself is written.
		if (row != null && column != null) {
            int dataRow;
            int dataColumn;
			try {
                dataRow = (Integer) row;
                dataColumn = (Integer) column;
			} catch (NumberFormatException aex) {
				return;
			}
			// Source values come from CellValidator.listSourceSheet when set, otherwise from the
			// active sheet.
			Worksheet cachedSheet = CellValidator.listSourceSheet != null ? CellValidator.listSourceSheet : worksheet;
			Object dataValue = cachedSheet.getCellValue(dataRow, dataColumn);
			// Caption and formula wrappers are unwrapped to their plain values before copying.
			if (dataValue instanceof CaptionValue) dataValue = ((CaptionValue) dataValue).getValue();
			if (dataValue instanceof SheetFormula) dataValue = ((SheetFormula) dataValue).getValue();
			// Rich-text elements are cloned into the destination sheet's aux sheet; everything
			// else is deep-copied, so the target never shares the source object.
			dataValue = (dataValue instanceof ComposeElement) ? ((ComposeElement) dataValue).clone(cachedSheet.getAuxSheet(), -1, worksheet.getAuxSheet(), -1, 0) : SheetUtils.deepCopy(dataValue);
			// A picture value first resets the target cell's default attributes, using the current
			// calculation mode.
			if (dataValue instanceof Picture) {
				NotAttribute.applyDefaultCellAttrs(worksheet, firstRow, firstColumn, SheetOptions.getCalcMode() == 1 ? true : false);
			}
			// LinkRangeModel values are written as null.
			undoEdit2 = worksheet.fillRange(firstRow, firstColumn, 1, 1, (dataValue instanceof LinkRangeModel) ? null : dataValue);
			edit.addEdit(undoEdit2);
		} else {
			if (cellValue instanceof String) {
				// Strings are parsed in the active cell's context. If the in-cell editor is open,
				// its text from the start offset to the last character is replaced with the parsed
				// value's text, the caret goes after it and a typing undo is fired.
				cellValue = FormulaParser2.parse((String) cellValue, worksheet, firstRow, firstColumn);
                SimpleTextView word;
                if (sheetControl.isEditing()) {
					InCellEditor cellEditor = (InCellEditor) sheetControl.getCellEditor();
					word = cellEditor.getCellEditor();
					if (word != null) {
						long startPos = cellEditor.getStartOffset();
						// endPos is the offset of the last character; e.g. start 5 and text length
						// 4 give 8.
						long endPos = word.getText().length() + startPos - 1;
						AttributeSet2 inputAttributes = word.getInputAttributes();
						word.initActiveCompoundEdit();
						word.replaceSelection(cellValue.toString(), startPos, endPos, inputAttributes);
						word.startViewEvent();
						word.getCaret().moveCaret(startPos + cellValue.toString().length());
						word.fireUndoableEditUpdate(MenuLabels.typing2);
					}
				}
			} else if (cellValue instanceof Double || cellValue instanceof Long || cellValue instanceof SheetFormula) {
				if (cellAttrs == null) {
					cellAttrs = new DCellAttr();
				}
				cellAttrs.hasNumber = true;
				cellAttrs.numberIndex = 0;
				cellAttrs.numberFormat = "General";
			} else {
				// Any other value type clears the cell by writing null.
				cellValue = null;
			}
			undoEdit2 = worksheet.fillRange(firstRow, firstColumn, 1, 1, cellValue);
			edit.addEdit(undoEdit2);
			if (cellAttrs != null) {
				undoEdit2 = worksheet.changeRangeFormat(firstRow, firstColumn, firstRow, firstColumn, cellAttrs, 4);
				edit.addEdit(undoEdit2);
			}
		}
		// The compound edit is closed before recording, so the fill and the format change undo as
		// one step. After that come recalculation of dependents, paste-link refresh and a formula
		// bar refresh for the cell.
		edit.end();
		UndoHelper.recordEdit(edit, spreadsheetBook, "选择序列");
		Recalculator.onRangeChanged(spreadsheetBook, worksheet, firstRow, firstColumn, firstRow, firstColumn);
		PasteLinkHelper.updateLinksInRange(firstRow, firstColumn, 1, 1, worksheet);
		((FormulaBar) MainApp.getInstance().getMainControl().formulaBar).setFormulaBar(firstRow, firstColumn, "");
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Zoom below 1 is raised to 1 unless the app type is 1; a non-null range switches the panel
	 * into limited mode.
	 */
	protected void applyZoom(float zoom, AutoFilterRange range) {
		if (zoom < 1.0F && MainApp.getInstance().getAppType() != 1)
			zoom = 1.0F;
		this.zoomScale = zoom;
		this.limited = range != null;
		this.rangeInfo = range;
	}

	void setSelectionListener(SelectionChangeListener listener) {
		this.selectionListener = listener;
	}

	/**
	 * Only a region whose first row is at or above this panel's row can contain the button; in
	 * that case layout is recomputed for that region before the hit test.
	 */
	public boolean hitTestCell(int x, int y) {
		int svID = SheetLayoutUtil.getRegionAt(this.sheetControl, false, x, y);
		int regionTopRow = this.sheetControl.getRegionStartRow(svID);
		if (regionTopRow <= this.row) {
			refreshLayout(svID);
			// 判断是否点在按钮上
			return filterButton.hitTest(x, y);
		}
		return false;
	}

	public AutoFilterRange getRangeInfo() {
		return this.rangeInfo;
	}

	public Rectangle getFilterBounds() {
		return this.filterButton.bounds;
	}

	public boolean isFiltered() {
		return this.filtered;
	}

	public int getColumn() {
		return this.column;
	}

	public int getFilterSelection() {
		return this.filterSelection;
	}

	public int getFilterType() {
		return this.filterType;
	}

	public int[] getColumnOptions() {
		return this.columnOptions;
	}

	public boolean isSelectAllFlag() {
		return this.selectAllFlag;
	}

	public Color[] getItemColors() {
		return this.itemColors;
	}

	public int getRowHeight() {
		return sheetControl.getRowHeight(row);
	}

	public Vector getFilterItems() {
		return this.filterItems;
	}

	public int getFilterState() {
		return this.filterState;
	}

	public String[] getSelectedNames() {
		return this.selectedNames;
	}

	public int getRow() {
		return this.row;
	}

	public int[] getPreCheckedItems() {
		return this.preCheckedItems;
	}

	public SelectionChangeListener getSelectionListener() {
		return this.selectionListener;
	}

	public SheetView getSheetControl() {
		return this.sheetControl;
	}

	public void setFilterState(int state) {
		this.filterState = state;
	}

	public void setFilterItems(Vector items) {
		this.filterItems = items;
		items.size();
	}

	public void showFilter(boolean show, boolean useActiveRegion) {
		showFilterAt(show, useActiveRegion, 0, 0);
	}

	void showFilterAt(boolean show, boolean useActiveRegion, int x, int y) {
		showFilterPopup(show, useActiveRegion, x, y, null, null);
	}

	/**
	 * Passing show=false only returns focus to the sheet; show=true places and opens the popup for
	 * this cell.
	 */
	void showFilterPopup(boolean show, boolean useActiveRegion, int x, int y, ListObject list, Vector items) {
		if (show) {
			SheetView sheetView = this.sheetControl;
			// The region is either the active one or the one under the press point.
			int viewID = useActiveRegion ? sheetView.getActiveRegionViewID() : SheetLayoutUtil.getRegionAt(sheetView, false, x, y);
			if (!this.limited) {
				Worksheet worksheet = getSheetControl().getActiveSheet();
				int activeRow = worksheet.getActiveRow();
				int activeColumn = worksheet.getActiveColumn();
				// When list is null the items always come from the active cell's validation list;
				// the items argument is kept only when a list is given.
				if(list == null && items == null) {
					this.filterItems = CellValidator.getListItems(worksheet, activeRow, activeColumn, CellValidation.getValidationAt(worksheet, activeRow, activeColumn, false));
				} else {
					this.filterItems = items;
				}
				if(list == null) {
					this.filterItems = CellValidator.getListItems(worksheet, activeRow, activeColumn, CellValidation.getValidationAt(worksheet, activeRow, activeColumn, false));
				}
				if(this.filterItems == null) {
					this.filterItems = new Vector();
				}
				// An empty result becomes the entries "", null, null, so the list is never empty.
				if (this.filterItems.size() == 0) {
					this.filterItems.addElement("");
					this.filterItems.addElement(null);
					this.filterItems.addElement(null);
				}
				int size = this.filterItems.size() / 3;
			}
			// The popup anchors to the right edge of the merged range, capped at rangeInfo.endCol
			// like the width calculation.
			int endColumn = this.column;
			BasicRange mergeRange = this.sheetControl.getMergeCell(this.row, endColumn);
			if (mergeRange != null) {
				endColumn = mergeRange.getEndColumn();
				if (endColumn > this.rangeInfo.endCol) {
					endColumn = this.rangeInfo.endCol;
				}
			}
			int cellRight = this.sheetControl.computeColumnOffset(viewID, endColumn, true);
			// In right-to-left layout the offset is mirrored against the view width; otherwise the
			// column width is added to reach the right edge.
			if (this.sheetControl.isRightToLeft())
				cellRight = this.sheetControl.getWidth() - cellRight;
			else
				cellRight = cellRight + this.sheetControl.getColumnWidth(endColumn);
			Worksheet[] selectSheets = this.sheetControl.getModel().getSelectSheets();
			// With several sheets selected no popup is shown, and the button's pending state is
			// cleared.
			if(selectSheets != null && selectSheets.length > 1) {
				filterButton.finishSelection(false);
				return;
			}
			int cellTop = this.sheetControl.computeRowOffset(viewID, this.row, true);
			int cellBottom = cellTop + this.sheetControl.getRowHeight(this.row);

            int buttonSize = this.filterButton.buttonSize;
			float rangeWidth = getRangeWidth(this.row, mergeRange);
			float limitWidth = Units.PIXELS_PER_POINT * 100.0F;
			int widthCompare = (rangeWidth < limitWidth) ? -1 : (rangeWidth == limitWidth) ? 0 : 1;
			Rect sheetRect = this.sheetControl.getGlobleRect();
			// Each phone opening clears old checks and binds a fresh adapter. Display waits 250 ms
			// if the soft keyboard is showing and is posted with no delay otherwise.
			if(SystemConfig.PHONE) {
                ensureDialog();
				needsPreCheck = true;
				filterListView.clearChoices();
				listAdapter = new FilterListAdapter(emo.main.MainTool.getContext(), filterItems);
				filterListView.setAdapter(listAdapter);
				filterDialog.setCanceledOnTouchOutside(true);
				MainApp.getInstance().hideSoftInput();
				MainApp.getInstance().postDelayed(new Runnable() {
					@Override
					public void run() {
						showBottomDialog();
					}
				}, MainApp.getInstance().isShowSoftInput() ? 250 : 0);
			} else {
				FilterPadProDialog filterPadProDialog = null;
				filterPadProDialog = new FilterPadProDialog(emo.main.MainTool.getContext(), this);
				// Start placement is the button's left edge horizontally and just below the cell
				// vertically, in screen coordinates via sheetRect.top.
				int filterX = cellRight - this.sheetControl.getOffsetX() - buttonSize;

				int filterY = cellBottom - this.sheetControl.getOffsetY();
				filterY = filterY + sheetRect.top;

				int screenHeight = AndroidScreenUtil.getScreenHeightWidth(emo.main.MainTool.getContext())[0];
				int screenWidth = AndroidScreenUtil.getScreenHeightWidth(emo.main.MainTool.getContext())[1];
				int statusBarHeight = AndroidScreenUtil.getStatusBarHeight(emo.main.MainTool.getContext());
				int top = -1;
				int bottom = -1;
				// The visible display frame overrides the screen size when available; on failure
				// the screen metrics stay and top and bottom remain -1.
				try {
					Rect rect = new Rect();
					Window window = MainApp.getInstance().getActivity().getWindow();
					window.getDecorView().getWindowVisibleDisplayFrame(rect);
					screenHeight = rect.height();
					screenWidth = rect.width();
					bottom = rect.bottom;
					top = rect.top;
				} catch (Exception e) {
					e.printStackTrace();
				}

				int FILTER_WIDTH = emo.main.MainTool.getContext().getResources().getDimensionPixelSize(R.dimen.yozo_ui_ss_pad_filter_dialog_width);
				int FILTER_HEITHT = emo.main.MainTool.getContext().getResources().getDimensionPixelSize(R.dimen.yozo_ui_ss_pad_filter_dialog_height);
				int padding = Utils.dip2px(emo.main.MainTool.getContext(), 4);
				boolean isRight = true;
				if (bottom < 0) {
					bottom = screenHeight;
				}
				boolean isDown = true;
				// When there is too little room below, the dialog opens upward if the cell bottom
				// leaves enough height, else it is pinned to the bottom. E.g. bottom 1200, filterY
				// 1000, height 400, padding 8 gives 200 < 408; a cell bottom of 950 then sets
				// isDown false and filterY = 950 + sheetRect.top - 402 - buttonSize.
				if (top <= statusBarHeight) {
					isDown = true;
					if (bottom - filterY < FILTER_HEITHT + padding) {
						if (cellBottom - sheetControl.getOffsetY() > FILTER_HEITHT) {
							isDown = false;
							filterY = cellBottom - sheetControl.getOffsetY() + sheetRect.top - FILTER_HEITHT - 2 - buttonSize;
						} else {
							filterY = bottom - FILTER_HEITHT - 2;
						}
					}
				} else {
					isDown = true;
					if (screenHeight - filterY < FILTER_HEITHT + padding) {
						if (cellBottom - sheetControl.getOffsetY() > FILTER_HEITHT) {
							isDown = false;
							filterY = cellBottom - sheetControl.getOffsetY() + sheetRect.top - FILTER_HEITHT - 2 - buttonSize;
						} else {
							filterY = screenHeight - FILTER_HEITHT - 2;
						}
					}
					// In this branch the frame's top offset is added after the room check, since
					// it was made against the frame height.
					filterY = filterY + top;
				}
				// E.g. screen width 1000, dialog 300, padding 8 and filterX 800 leave 200 < 308; a
				// cell right of 820 moves the dialog left to 512 with isRight false.
				if (screenWidth - filterX < FILTER_WIDTH + padding) {
					if (cellRight - sheetControl.getOffsetX() > FILTER_WIDTH + padding) {
						filterX = cellRight - sheetControl.getOffsetX() - FILTER_WIDTH - padding;
						isRight = false;
					} else {
						filterX = screenWidth - FILTER_WIDTH - padding;
					}
				}

				filterPadProDialog.showDialog(filterX, filterY, isDown, isRight);

				// The pad dialog's dismiss clears the button state the same way DismissHandler
				// does for the phone dialog.
				filterPadProDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						//当dialog销毁时，重置按钮状态
						filterButton.finishSelection(false);
					}
				});
			}
			return;
		}
		else{
			sheetControl.requestFocus();
		}
	}

	public void setSelectedNames(String[] names) {
		this.selectedNames = names;
	}

	public void setActiveCell(int row, int col) {
		this.row = row;
		this.column = col;
		refreshLayout(sheetControl.getActiveSheetViewID());
	}

	public void setPreCheckedItems(int[] preCheckedItems) {
		this.preCheckedItems = preCheckedItems;
	}

	/**
	 * Sort ascending and descending send modes 0 and 1, then fall through to the final dismiss.
	 * Clean and select-all return with the dialog still open.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_ss_filter_asc) {
			getSelectionListener().selectionChanged(sheetControl, row, column, 0, -1, null, false);

		} else if (id == R.id.ll_ss_filter_desc) {
			getSelectionListener().selectionChanged(sheetControl, row, column, 1, -1, null, false);

		} else if (id == R.id.ll_ss_filter_clean) {
			selectAllText.setText(v.getContext().getString(R.string.yozo_office_ss_filter_select_all));
			// Clearing the checks does not notify the listener; only complete applies a filter.
			filterListView.clearChoices();
			if (listAdapter == null) return;
			listAdapter.notifyDataSetChanged();
			return;

		} else if (id == R.id.ll_ss_filter_customize) {
			filterDialog.dismiss();
			if (filterItems == null) return;
			// The customize dialog gets the items as a String array after the phone dialog is
			// closed.
			String[] temp = (String[]) filterItems.toArray(new String[filterItems.size()]);
			new CustomizeFilterDialog(sheetControl.getContext(), sheetControl, this, temp).show();
			return;

		} else if (id == R.id.tv_ss_filter_select_all) {
			if (listAdapter.getItems().size() <= 0) return;
			String string = String.valueOf(selectAllText.getText());
			// The label's current text is the toggle state: it checks every row, or clears all
			// checks, and flips the label.
			if (string.equals(v.getContext().getString(R.string.yozo_office_ss_filter_select_all))) {
					for (int index = 0; index < listAdapter.getItems().size(); index++) {
						filterListView.setItemChecked(index, true);
					}
				selectAllText.setText(v.getContext().getString(R.string.yozo_office_ss_filter_select_all_cancel));
			} else if (string.equals(v.getContext().getString(R.string.yozo_office_ss_filter_select_all_cancel))) {
				selectAllText.setText(v.getContext().getString(R.string.yozo_office_ss_filter_select_all));
				filterListView.clearChoices();
			}
			if (listAdapter == null) return;
			listAdapter.notifyDataSetChanged();
			return;

		} else if (id == R.id.tv_ss_filter_complete) {
			// Only checked positions inside the item range are collected. Mode 9 means every item
			// was checked and 10 a subset; e.g. 3 of 5 checked gives 10.
			if (filterListView.getCheckedItemCount() > 0) {
				SparseBooleanArray checkedItemPositions = filterListView.getCheckedItemPositions();
				ArrayList<String> checkItems = new ArrayList();
				for (int i1 = 0; i1 < checkedItemPositions.size(); i1++) {
					if (checkedItemPositions.get(checkedItemPositions.keyAt(i1))) {
						int keyAt = checkedItemPositions.keyAt(i1);
						if (keyAt >= 0 && keyAt < listAdapter.getItems().size())
							checkItems.add(String.valueOf(listAdapter.getItems().get(
									checkedItemPositions.keyAt(i1))));
					}
				}
				int filterMode = checkItems.size() == filterItems.size() ? 9 : 10;
				boolean containsBlank = checkItems.contains(MainTool.getContext().getString(R.string.a0000_BLANK_STR));
				getSelectionListener().selectionChanged(sheetControl, row, column, filterMode, -1, checkItems.toArray(), containsBlank);
			} else if (selectAllFlag) {
				boolean containsBlank = filterItems.contains(MainTool.getContext().getString(R.string.a0000_BLANK_STR));
				getSelectionListener().selectionChanged(sheetControl, row, column, 9, -1, filterItems.toArray(), containsBlank);
			}
			filterListView.clearChoices();

		} else if (id != R.id.tv_ss_filter_cancel) {
			return;
		}
		filterDialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rebinding redraws the icons and colours from the ListView's updated check state.
		if (listAdapter != null){
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Draws each row from the ListView's check state and keeps the select-all label in sync with
	 * it.
	 */
	class FilterListAdapter extends BaseAdapter {
		Context context;
		Vector items;
		public FilterListAdapter(Context context, Vector items) {
			this.context = context;
			this.items = items;
		}
		public Vector getItems() {
			return items;
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.yozo_office_ss_listview_item_filter, null);
				holder.label = convertView.findViewById(R.id.tv_ss_filter_data);
				holder.icon = convertView.findViewById(R.id.iv_ss_filter_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Pre-checks run on the first bound row of a popup opening and then stop until
			// showFilterPopup resets needsPreCheck.
			int checkType = getFilterState();
			if (checkType == 10 && preCheckedItems != null && preCheckedItems.length > 0 && needsPreCheck) {
				for (int i = 0; i < preCheckedItems.length; i++) {
					filterListView.setItemChecked(preCheckedItems[i], true);
				}
				needsPreCheck = false;
			}
			if(filterListView.isItemChecked(position)) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.label.setTextColor(context.getResources().getColor(R.color.yozo_ui_ss_filter_item_selected));
			} else {
				holder.icon.setVisibility(View.INVISIBLE);
				holder.label.setTextColor(context.getResources().getColor(R.color.yozo_ui_ss_filter_item_default));
				// Any unchecked visible row switches the label back to select-all; the check below
				// switches it to cancel when every item is checked.
				selectAllText.setText(context.getString(R.string.yozo_office_ss_filter_select_all));
			}
			if(filterListView.getCheckedItemCount() == items.size()) {
				selectAllText.setText(context.getString(R.string.yozo_office_ss_filter_select_all_cancel));
			}
			// Null entries leave the label text as the recycled view had it.
			if (items.get(position) != null)
				holder.label.setText(String.valueOf(items.get(position)));
			return convertView;
		}

		class ViewHolder {
			TextView label;
			ImageView icon;
		}
	}

	/**
	 * Holds the button rectangle in sheet coordinates and the pending flag between a press and its
	 * popup's dismissal.
	 */
	public static class FilterButton {
		CellEditorController selectionModel;
		AutoFilterPanel owner;
		Rectangle bounds;
		int buttonX;
		int buttonY;
		int buttonSize;
		boolean pendingSelection;
		private boolean showMark;

		public FilterButton(CellEditorController selectionModel, AutoFilterPanel owner) {
			this(selectionModel, owner, true);
		}

		public FilterButton(CellEditorController selectionModel, AutoFilterPanel owner, boolean mark) {
			this.bounds = new Rectangle();
			this.selectionModel = selectionModel;
			this.owner = owner;
			this.showMark = mark;
		}

		private void drawFilterMark(Graphics2D canvas, int x, int y, int width, int height) {
			Drawable drawable = MainTool.getContext().getResources().getDrawable(R.drawable.yozo_office_ss_icon_filter_mark);
			drawable.setBounds(x, y, x + width, y + height);
			drawable.draw(((GraphicsContext) canvas).getCanvas());
		}

		private void drawCompleteMark(Graphics2D canvas, int x, int y, int width, int height) {
			Drawable drawable = MainTool.getContext().getResources().getDrawable(R.drawable.yozo_office_ss_icon_filter_complete_mark);
			drawable.setBounds(x, y, x + width, y + height);
			drawable.draw(((GraphicsContext) canvas).getCanvas());
		}

		/**
		 * Converts the view point to sheet coordinates and tests the square with inclusive edges;
		 * a disabled owner never hits.
		 */
		public boolean hitTest(int x, int y) {
			if (!owner.enabled) return false;
			Point point = SheetLayoutUtil.toSheetPoint(owner.getSheetControl(), x, y);
			return point.x >= buttonX && point.x <= buttonX + buttonSize && point.y >= buttonY && point.y <= buttonY + buttonSize;
		}

		/**
		 * Sizes of 1 or less are skipped; selectAllFlag picks the complete icon over the filter
		 * icon, drawn one pixel larger than buttonSize.
		 */
		void draw(Graphics graphics) {
			if (buttonSize <= 1) return;
			if (!showMark) return;
			if (owner.selectAllFlag) {
				drawCompleteMark((Graphics2D) graphics, this.buttonX, this.buttonY, this.buttonSize + 1, this.buttonSize + 1);
			} else {
				drawFilterMark((Graphics2D) graphics, this.buttonX, this.buttonY, this.buttonSize + 1, this.buttonSize + 1);
			}
		}

		public boolean onTouch(MotionEvent event, int x, int y) {
			return onTouchWithList(event, x, y, null, null);
		}

		/**
		 * Acts only on ACTION_DOWN while the selection model reports canSelection false. A press
		 * while a popup is pending closes it instead of reopening; the touch is always consumed.
		 */
		public boolean onTouchWithList(MotionEvent event, int x, int y, ListObject list, Vector items) {
			if (0 == event.getAction() && !this.selectionModel.canSelection()) {
				if (this.pendingSelection) {
					finishSelection(false);
					if (list != null) {
						owner.showFilterPopup(false, false, 0, 0, list, items);
					} else {
						owner.showFilter(false, false);
					}

				} else {
					handlePress(x, y, list, items);
				}
			}
			return true;
		}

		public void updatePosition(int x, int y, int size) {
			this.buttonX = x;
			this.buttonY = y;
			this.buttonSize = size;
			this.bounds.setBounds(x, y, size, size);
		}

		/**
		 * Marks the press pending and settles any open edit before the popup opens. A
		 * non-rich-text editor is just stopped.
		 */
		protected void handlePress(int x, int y, ListObject list, Vector items) {
			SheetView sheetView = owner.getSheetControl();
			if (sheetView == null) {
				return;
			}
			this.pendingSelection = true;
			sheetView.prepareFilterButton();
			if(sheetView.isEditing()) {
				View component = selectionModel.getCellEditorComponent();
				SheetView view = (SheetView) component.getParent();
				if(!(component instanceof EWord)) {
					view.stopEditing();
				} else {
					Object value = selectionModel.getCellEditor().getEditValue();
					// Validation result -1 selects the editor text and cancels the press; 1 calls
					// onChanged and returns without a popup; other results stop editing and commit
					// the value through fillCellValue.
					int res = CellValidator.checkActiveCellInput(sheetView, value);
					if(res == -1) {
						SimpleTextView cellEditor = (EWord) component;
						EditorActions editorActions = cellEditor.getActionManager();
						if(editorActions != null) {
							editorActions.editSelectAll(cellEditor);
						}
						pendingSelection = false;
						return;
					} else if (res == 1){
						view.onChanged();
						return;
					} else {
						view.stopEditing();
						owner.fillCellValue(value, null, null);
					}
				}
			}
			// The listener hears buttonProcessed before the popup opens.
			sheetView.setGainFocus(false);
			if(owner.selectionListener != null) {
				owner.selectionListener.buttonProcessed(owner.rangeInfo, owner.row, owner.column);
			}
			owner.showFilterPopup(true, false, x, y, list, items);
		}

		/**
		 * Passing true leaves focus where it is; dismiss handlers pass false so the sheet takes
		 * focus back.
		 */
		public void finishSelection(boolean keepFocus) {
			this.pendingSelection = false;
			AbsoluteLayout sheetView = owner.getSheetControl();
			if (sheetView == null) {
				return;
			}
			if (!keepFocus) {
				sheetView.requestFocus();
			}
		}
	}
}
