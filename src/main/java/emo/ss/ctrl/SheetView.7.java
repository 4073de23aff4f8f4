package emo.ss.ctrl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;

import com.android.java.awt.Point;
import com.android.java.awt.image.w;
import com.cydetia.swing.SwingUtilities;
import com.syrotro.office.base.R;
import app.util.ErrorDialog;
import app.sheet.keys.InCellEditor;
import emo.ss.ctrl.FormulaParser;
import app.calc.function.FormulaText;
import emo.ss.ctrl.InputHelper;
import rowheader.ColumnHeaderController;
import sheet.freeze.FreezePaneView;
import app.editor.EditHandler;
import app.model.TextDocument;
import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ComposeKit;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.media.Media;
import emo.commonkit.number.FormatToken;
import emo.commonkit.number.NumberFormatter;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.commonobj.TextValue;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.info.SheetOptions;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.EditRange;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.Utils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.kit.EditRangeGuard;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.list.TouchSelectionHandler;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.event.RangeChangeListener;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.model.state.SheetViewState;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.plugins.shape.SheetShapeView;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import java.util.LinkedList;
import java.util.Vector;

/**
 * 表格视图
 */
@SuppressWarnings("rawtypes")
public class SheetView extends AbsoluteLayout implements SheetTableListener, SheetActionListener, SelectListener,
		SheetEventListener, IndexedValueListener, w, AttributedObject, TextChangeListener, View.OnFocusChangeListener,
		View.OnTouchListener, View.OnKeyListener, Runnable, PivotCellProvider, View.OnHoverListener {
	private int selectFlags;
	private int endColumn0;
	private int endColumn1;
	private int endColumn2;
	private boolean nowClick;
	private int endColumn3;
	private BasicRange[] chartDataRanges;
	private int drawnStartColumn0;
	private String currentSelectRange;
	private Scroller scroller;
	private int drawnStartColumn1;
	private int drawnStartColumn2;
	private boolean allowEdit;
	private int drawnStartColumn3;
	private int drawnEndColumn0;
	private int drawnEndColumn1;
	private boolean marked;
	private int drawnEndColumn2;
	private int drawnEndColumn3;
	private Bitmap backBitmap;
	private int offsetX0;
	private int downPointerId;
	private int offsetX1;
	private float zoomScale;
	private GraphicsContext fontCache;
	private int offsetX2;
	private int offsetX3;
	private int offsetY0;
	private Canvas backCanvas;
	private int offsetY1;
	private int offsetY2;
	private int offsetY3;
	private int drawnOffsetX0;
	private int drawnOffsetX1;
	private int drawnOffsetX2;
	private int drawnOffsetX3;
	private int drawnOffsetY0;
	private int drawnOffsetY1;
	private int drawnOffsetY2;
	private int drawnOffsetY3;
	private SheetShapeView shapeView;
	private int startRow0;
	private int downX;
	private int startRow1;
	private int downY;
	private int startRow2;
	private int startRow3;
	private int endRow0;
	private GraphicsMediator graphicsMediator;
	private int endRow1;
	private EditHandler editHandler;
	private int endRow2;
	private int endRow3;
	private float flingVelocityY;
	private int drawnStartRow0;
	private int drawnStartRow1;
	private int drawnStartRow2;
	private boolean dirty;
	private int drawnStartRow3;
	private int drawnEndRow0;
	private int drawnEndRow1;
	private int drawnEndRow2;
	private int drawnEndRow3;
	int mode;
	private int startColumn0;
	private int startColumn1;
	private long lastPostTime;
	private VChart chartView;
	private int startColumn2;
	private int startColumn3;
	private int[] rectBuffer;
	private int hoverViewType;
	private Paint paint;
	private Rect clipRect;
	private Point lastTouchPoint;
	private int frozenRowLimit;
	private int frozenColumnLimit;
	private final boolean drawHandles;
	private int savedActiveRow;
	public Drawable arrowRight;
	private Drawable backgroundDrawable;
	private SpreadsheetBook model;
	private int activeViewId;
	private Worksheet activeSheet;
	private int displayMode;
	private emo.ss.model.state.SheetView sheetViewModel;
	private ColumnHeaderController columnHeader;
	private CellSelection selectionModel;
	private SheetRangeSelection rangeSelector;
	private SheetLayout cellEditorHost;
	private SheetTabBar tabBar;
	private SheetController editHelper;
	private FreezePaneView freezeView;
	private TouchSelectionHandler listView;

	/**
	 * Any previous chart view is always detached first, so chartView is null on sheets without a
	 * chart.
	 */
	private void updateSheetChart() {
		VChart chart = this.chartView;
		if (chart != null) {
			chart.getChartCanvas().disposeInputEword();
			removeView(this.chartView);
		}
		this.chartView = null;
		if (activeSheet.getSheetChartFlag()) {
			ApplicationChart applicationChart = (ApplicationChart) model.getIApplicationChart(activeSheet.getID());
			if (applicationChart != null) {
				SheetViewState[] bookViewModel = ((WorkBook) model).getBookViewModel();
				// with more than one book view a new chart view is created
				this.chartView = bookViewModel != null && bookViewModel.length > 1
						? applicationChart.createVChart(model.getDoorsSheet(activeSheet.getID()))
						: applicationChart.getVChart(model.getDoorsSheet(activeSheet.getID()));
				this.chartView.setIsSheetChart(true);
				addView(this.chartView);
				// The host is laid out again before the chart, so layoutChart works on the updated
				// layout.
				cellEditorHost.relayout();
				layoutChart();
			}
		}
	}

	/**
	 * 两个矩形的交集，结果写入共享数组；宽高都不大于0时返回null。
	 */
	private int[] intersect(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
		// The sums are taken in long so that x + width cannot overflow int; for example, x =
		// 2147483000 with width 1000 gives a right edge of 2147484000 rather than a negative
		// value.
		long right1 = (long) x1 + width1;
		long bottom1 = (long) y1 + height1;
		long right2 = (long) x2 + width2;
		long bottom2 = (long) y2 + height2;
		if (x1 < x2) {
			x1 = x2;
		}
		if (y1 < y2) {
			y1 = y2;
		}
		long width = (right1 > right2 ? right2 : right1) - x1;
		long height = (bottom1 > bottom2 ? bottom2 : bottom1) - y1;
		// Clamping to Integer.MIN_VALUE keeps the later int cast from wrapping a very negative
		// width into a positive one.
		if (width < -2147483648L) {
			width = -2147483648L;
		}
		if (height < -2147483648L) {
			height = -2147483648L;
		}
		// Null is returned only when both width and height are non-positive. If just one is
		// non-positive, the result is still returned with that size.
		if (width <= 0L && height <= 0L) {
			return null;
		}
		// The result goes into the shared rectBuffer, so the next call overwrites it; callers must
		// copy the four values before intersecting again. Example: (0,0,10,10) and (5,5,10,10)
		// gives [5,5,5,5].
		int[] result = rectBuffer;
		result[0] = x1;
		result[1] = y1;
		result[2] = (int) width;
		result[3] = (int) height;
		return result;
	}

	private int getLastFullColumn(int viewId) {
		int column = getLastColumn(viewId);
		// If the last column's right edge runs past the view width, that column is only partly
		// visible and the one before it is returned instead.
		return getColumnX(viewId, column, true) + getColumnWidth(column) > getViewWidth() ? column - 1 : column;
	}

	private int getLastFullRow(int viewId) {
		int row = getLastRow(viewId);
		return getRowY(viewId, row, true) + getRowHeight(row) > getViewHeight() ? row - 1 : row;
	}

	/**
	 * Returns true when editing the cell must be refused. On most refusal paths it also clears
	 * SheetLayoutUtil.refreshNeeded.
	 */
	private boolean isCellEditBlocked(int row, int column) {
		Object cellValue = activeSheet.getCellValue(row, column);
		boolean isProtected = activeSheet.isProtected();
		boolean blocked = false;
		String messageKey;
		if (isProtected) {
			if ((activeSheet.getProtectOption() & 0x1000) == 0
					&& PivotTableUtils.isPivotCell(PivotTableUtils.findPivotTable(activeSheet, row, column), row, column)) {
				messageKey = "w11392";
				ErrorDialog.showMessage(messageKey);
				SheetLayoutUtil.refreshNeeded = false;
				return true;
			}
			if (!PivotTableUtils.canEditCell(model, row, column)) {
				SheetLayoutUtil.refreshNeeded = false;
				return true;
			}
			// A locked cell on a protected sheet can still be edited if it lies in an edit range
			// that has a clear password. Otherwise the user is asked whether to lift the
			// protection.
			if (activeSheet.getViewAttribute(row, column).isLocked) {
				Vector ranges = EditRangeGuard.getEditRanges(activeSheet, getActiveRow(), getActiveColumn(), false);
				if (ranges != null) {
					int size = ranges.size();
					if (size > 0) {
						for (int index = 1; index < size; index++) {
							if (((Sheet) activeSheet).isClearPasswordEditRange((EditRange) ranges.get(index))) {
								return false;
							}
						}
					}
				}
				String message = MainTool.getContext().getResources().getString(R.string.yozo_ui_cancel_sheet_protect);
				ErrorDialog.showConfirm(MainTool.getContext(), "w21392", message, new ErrorDialog.ChoiceListener() {
					@Override
					public void onChoose(int choice) {
						if (choice == -1) {
							Utils.showSheetProtectCancelDialog(SheetView.this.activeSheet);
						}
					}
				});
				SheetLayoutUtil.refreshNeeded = false;
				return true;
			}
		}
		// Picture cells are refused only when the message dialog returns a nonzero choice.
		if (cellValue instanceof Picture) {
			return ErrorDialog.showMessage("w20121") != 0 ? true : blocked;
		}
		// Cell state 1 from MultiCalculationSupport always refuses the edit. Any other state
		// defers to the pivot-table check.
		if (MultiCalculationSupport.getCellState(model, row, column) != 1) {
			if (!PivotTableUtils.canEditCell(model, row, column)) {
				SheetLayoutUtil.refreshNeeded = false;
				return true;
			}
			return false;
		}
		messageKey = "w10013";
		ErrorDialog.showMessage(messageKey);
		SheetLayoutUtil.refreshNeeded = false;
		return true;
	}

	/**
	 * The back bitmap is copied first and all four sets of row, column and offset values are then
	 * recorded, so the drawn* fields describe exactly what the back canvas now holds.
	 */
	private void saveDrawState() {
		backCanvas.drawBitmap(backBitmap, 0.0F, 0.0F, paint);
		drawnStartRow0 = startRow0;
		drawnStartRow1 = startRow1;
		drawnStartRow2 = startRow2;
		drawnStartRow3 = startRow3;
		drawnEndRow0 = endRow0;
		drawnEndRow1 = endRow1;
		drawnEndRow2 = endRow2;
		drawnEndRow3 = endRow3;
		drawnStartColumn0 = startColumn0;
		drawnStartColumn1 = startColumn1;
		drawnStartColumn2 = startColumn2;
		drawnStartColumn3 = startColumn3;
		drawnEndColumn0 = endColumn0;
		drawnEndColumn1 = endColumn1;
		drawnEndColumn2 = endColumn2;
		drawnEndColumn3 = endColumn3;
		drawnOffsetX0 = offsetX0;
		drawnOffsetX1 = offsetX1;
		drawnOffsetX2 = offsetX2;
		drawnOffsetX3 = offsetX3;
		drawnOffsetY0 = offsetY0;
		drawnOffsetY1 = offsetY1;
		drawnOffsetY2 = offsetY2;
		drawnOffsetY3 = offsetY3;
	}

	/**
	 * A null value gives an empty string. Formula text is returned unless isCellLockOrHidden
	 * reports 2 for the cell, in which case the computed value is formatted instead.
	 */
	public static String getCellText(SpreadsheetBook book, Worksheet sheet, int row, int column, Object value, DCellAttr attr, boolean stripEnclosing) {
		Object displayValue = value;
		String text = "";
		if (value == null) {
			return "";
		}
		boolean isFormula = value instanceof SheetFormula;
		// valueType: 2 for String, 1 for Long, 0 for Double, 3 for formula, and -1 for any other
		// value.
		int valueType = 2;
		if (isFormula && book.isCellLockOrHidden(sheet, row, column, 1, 1) != 2) {
			SheetFormula formula = (SheetFormula) value;
			String formulaText = FormulaText.getText(formula, sheet, row, column);
			// For formula type 2 with stripEnclosing, the first and last characters are dropped.
			// Text of length 5 keeps characters 1 to 3, and text of length 2 or less is kept
			// unchanged.
			return formula.getFormulaType() == 2 && stripEnclosing && formulaText != null && formulaText.length() > 2
					? formulaText.substring(1, formulaText.length() - 1)
					: formulaText;
		}
		if (value instanceof Media) {
			return ((Media) value).getFileName();
		}
		if (value instanceof Picture) {
			return ((Picture) value).getImagePath();
		}
		if (value instanceof TextValue) {
			return ((TextValue) value).getText(book.getParent());
		}
		if (value instanceof Boolean) {
			// Boolean values are shown in upper case, for example TRUE and FALSE.
			return value.toString().toUpperCase();
		}
		if (value instanceof ApplicationChart) {
			return "";
		}
		if (value instanceof ComposeElement) {
			displayValue = ComposeKit.getValue(sheet.getAuxSheet(), (ComposeElement) value);
		}
		int numberIndex;
		String numberFormat;
		if (attr != null) {
			numberIndex = attr.numberIndex;
			numberFormat = attr.hasNumber ? attr.numberFormat : "";
		} else {
			numberFormat = "";
			numberIndex = 0;
		}
		boolean isFormulaValue = displayValue instanceof SheetFormula;
		int defaultType = -1;
		if (isFormulaValue) {
			SheetFormula formula = (SheetFormula) displayValue;
			if (formula.getFormulaType() == 1 || formula.getFormulaType() == 0) {
				if (book.isCellLockOrHidden(sheet, row, column, 1, 1) != 2) {
					return FormulaText.getText(formula, sheet, row, column);
				}
				displayValue = formula.getValue();
				if (!(displayValue instanceof Number)) {
					return formula.toString();
				}
			}
			defaultType = 3;
		}
		if (displayValue instanceof Double) {
			defaultType = 0;
		}
		if (displayValue instanceof Long) {
			valueType = 1;
		} else if (!(displayValue instanceof String)) {
			if (displayValue instanceof SheetFormula) {
				valueType = 3;
			} else {
				valueType = defaultType;
			}
		}
		// Number format index 9 skips formatting unless the value is a Double below 1.0.
		// ComposeElement values that were not resolved are never formatted.
		if ((numberIndex != 9 || numberIndex == 9 && valueType == 0 && (Double) displayValue < 1.0)
				&& !(displayValue instanceof ComposeElement) && displayValue != null) {
			boolean date1904 = SheetOptions.isDate1904(book.getParent());
			String formatted;
			int spaceIndex;
			if (valueType == 0) {
				double doubleValue = ((Number) displayValue).doubleValue();
				// 121 = 'y', 100 = 'd': keep only the part after the first space
				if (numberIndex != 5 || !(doubleValue >= 0.0) || !(doubleValue < 1.0)
						|| numberFormat.indexOf(121) == -1 && numberFormat.indexOf(100) == -1) {
					formatted = NumberFormatter.format(doubleValue, numberIndex, numberFormat, date1904);
				} else {
					formatted = NumberFormatter.format(doubleValue, numberIndex, numberFormat, date1904);
					spaceIndex = formatted.indexOf(32);
					// Text is trimmed after the first space only when a later character exists;
					// for example, "a b c" becomes "b c" and "abc " is kept as it is.
					if (spaceIndex >= 0 && spaceIndex < formatted.length() - 1) {
						formatted = formatted.substring(spaceIndex + 1);
					}
				}
				displayValue = formatted;
			} else if (valueType == 1) {
				double doubleValue = ((Long) displayValue).doubleValue();
				// For a Long, the trim after the first space applies only to zero under format
				// index 5.
				if (doubleValue != 0.0 || numberIndex != 5) {
					displayValue = NumberFormatter.format(doubleValue, numberIndex, numberFormat, date1904);
				} else {
					formatted = NumberFormatter.format(doubleValue, numberIndex, numberFormat, date1904);
					spaceIndex = formatted.indexOf(32);
					if (spaceIndex >= 0 && spaceIndex < formatted.length() - 1) {
						formatted = formatted.substring(spaceIndex + 1);
					}
					displayValue = formatted;
				}
			}
		}
		if (displayValue != null) {
			if (displayValue instanceof String) {
				text = (String) displayValue;
			} else {
				text = displayValue.toString();
			}
		}
		// The apostrophe prefix is restored for every value type except Long.
		if (attr != null && attr.isApostrophe && valueType != 1) {
			return "'".concat(text);
		}
		return text;
	}

	public boolean isMarked() {
		return marked;
	}

	/**
	 * The method is synchronized, so scroll updates to the region offsets do not interleave. It
	 * returns true only when a scroll happened or a chart sheet was refreshed.
	 */
	public synchronized boolean scrollToCell(int regionId, int row, int column) {
		boolean hasChange = false;
		if (row >= 0 && column >= 0) {
			// Indices are clamped to the sheet bounds: row 70000 becomes 65535 and column 20000
			// becomes 16383. Negative indices make the method return false.
			if (row > 65535) {
				row = 65535;
			}
			if (column > 16383) {
				column = 16383;
			}
			// A negative regionId means the active region. Ids of 16 and above are reduced by 16,
			// so 18 becomes 2.
			if (regionId < 0) {
				regionId = getActiveRegionViewID();
			} else if (regionId >= 16) {
				regionId -= 16;
			}
			int splitFreezeType = sheetViewModel.getSplitFreezeType();
			// A target inside the frozen rows or columns of this region cannot be scrolled to, so
			// false is returned without moving.
			if (FreezePaneView.exceedsOne(regionId) && (splitFreezeType & 4) != 0 && row < sheetViewModel.getSplitY()) {
				return false;
			}
			if (FreezePaneView.isOdd(regionId) && (splitFreezeType & 8) != 0 && column < sheetViewModel.getSplitX()) {
				return false;
			}
			int regionTop = sheetViewModel.getRegionTop(regionId);
			int regionLeft = sheetViewModel.getRegionLeft(regionId);
			int paneY = getRowY(regionId, row, false);
			int paneX = getColumnX(regionId, column, false);
			int nextRow = findNextVisibleRow(splitFreezeType);
			int deltaY = applyVerticalSplit(sheetViewModel, regionId, paneY, row) ? regionTop - paneY : 0 - getOffsetY();
			int deltaX = applyHorizontalSplit(sheetViewModel, regionId, paneX, column) ? regionLeft - paneX : 0 - getOffsetX();
			// Chart sheets have no cell grid to scroll. The chart edit is refreshed instead and
			// true is returned.
			if (activeSheet.getSheetChartFlag()) {
				shapeView.refreshChartEdit();
				cellEditorHost.relayout();
				return true;
			}
			boolean needRelayout = isRangeChanged(nextRow + 1, findNextVisibleRow(splitFreezeType) + 1);
			int scrolled = scrollViewport(regionId, deltaX, deltaY, needRelayout);
			if (needRelayout) {
				cellEditorHost.relayout();
				clearScrollPending();
			}
			if (scrolled != 0 && isEditing()) {
				CellEditorHost editorHost = MainApp.getInstance().getMainControl().getSsMainControl()
						.getCellEditor();
				if (editorHost instanceof InCellEditor && editorHost.getCellEditor() != null) {
					// The editor is moved in a posted runnable, so it runs after the current
					// scroll has been handled.
					post(new Runnable() {
						@Override
						public void run() {
							SheetView.this.relocateCellEditor();
						}
					});
				}
			}
			return scrolled != 0 ? true : hasChange;
		}
		return false;
	}

	/**
	 * Description : 当前sheetview是否位于chart内嵌工作表中。
	 * @return boolean
	 */
	public boolean isInChartEmbedTable() {
		boolean isEmbedFrame = getParent() instanceof EmbedTableFrame;
		boolean val = false;
		if (isEmbedFrame) {
			boolean isChartEmbedTable = ((EmbedTableFrame) getParent()).getEmbedTable() != null
					? ((EmbedTableFrame) getParent()).getEmbedTable().isChartEmbedTable() : false;
			if ((MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1)
					&& getId() == R.id.a0000_pg_chart_embedtable_table && isChartEmbedTable) {
				val = true;
			}
		}
		return val;
	}

	public int getSheetFlags(boolean isInSelect) {
		if (!SheetOptions.isShowStatusBar() && !isInSelect) {
			// Returns 4 when the status bar is hidden and no selection is in progress. Otherwise
			// the recent count from SheetOptions is returned.
			return 4;//不显示状态栏
		}
		return SheetOptions.getRecentCount();
	}

	/**
	 * Selection is reset and the range selector is activated before focus moves, so focus goes to
	 * the cells or, when an object is selected, to the shape view.
	 */
	public void activate() {
		selectionModel.resetSelection();
		rangeSelector.setActive(true);
		selectFlags |= 8;
		boolean objectSelected = ((SSShapeObjectManager) activeSheet.getShapeModel()).hasSelectedObject();
		if (!getSsMainControl().isFormulaSelect() && !objectSelected && !activeSheet.getSheetChartFlag()) {
			setSelectionVisible(true);
			if ((selectFlags & 8) != 0) {
				InputHelper.attach(this);
			}
		}
		SheetShapeView shape = shapeView;
		if (shape != null) {
			shape.setChangedNoRepaint(true);
		}
		if (!objectSelected) {
			requestFocus();
		} else if (!getSsMainControl().isFormulaSelect()) {
			SheetShapeView selectedShape = shapeView;
			if (selectedShape != null) {
				selectedShape.setWindowSelected(true);
			}
			shapeView.requestFocus();
		}
		if (getSsMainControl().isEditing()) {
			CellEditorHost cellEditor = getSsMainControl().getCellEditor();
			if (cellEditor instanceof InCellEditor) {
				if (MainApp.getInstance().getMainControl().formulaBar != null) {
					addRangeChangeListener((RangeChangeListener) MainApp.getInstance().getMainControl().formulaBar);
				}
				SpreadsheetBook editModel = ((SheetView) cellEditor.getEditorView().getParent()).getModel();
				// When a cell of another sheet in the same book is being edited, the range
				// selector works across sheets so references can point at this sheet.
				if (model.getBookName().equals(editModel.getBookName()) && activeSheet.getID() != getSsMainControl().getEditSheetID()) {
					rangeSelector.setCrossSheet(true);
				}
			}
		}
		// In formula-select mode only the book's active sheet changes. The view id, chart,
		// selection and status updates are skipped.
		if (!getSsMainControl().isFormulaSelect()) {
			SwingUtilities.invokeLater(this);
			model.setActiveViewID(activeViewId);
			updateSheetChart();
			refreshSelection();
			refreshView();
			getSsMainControl().setStatus(activeSheet, 0);
			SheetShapeView selectedShape = shapeView;
			if (selectedShape != null) {
				selectedShape.setWindowSelected(true);
			}
		} else {
			model.setActiveSheet(activeSheet.getID());
		}
		getSsMainControl().refreshTrackInfo();
	}

	public void refreshFormulaRanges() {
		refreshFormulaRanges(false);
	}

	/**
	 * 返回指定区域的列、行滚动偏移，冻结的方向为0。
	 */
	public int[] getRegionScrollOffsets(int viewId) {
		int[] offsets = new int[2];
		emo.ss.model.state.SheetView sheetViewModel = getSheetViewModel();
		if (sheetViewModel != null) {
			int columnOffset = sheetViewModel.getColumnOffset();
			int rowOffset = sheetViewModel.getRowOffset();
			int splitFreezeType = sheetViewModel.getSplitFreezeType();
			if ((splitFreezeType & 0) != 0) {
				offsets[0] = columnOffset;
				offsets[1] = rowOffset;
				return offsets;
			}
			// Type 12 freezes both directions. View 0 scrolls in neither direction, view 1 has no
			// row offset and view 2 has no column offset. Type 8 zeroes the column offset of view
			// 0, and type 4 zeroes its row offset.
			if (splitFreezeType == 12) {
				if (viewId == 0) {
					columnOffset = 0;
					rowOffset = 0;
				} else if (viewId == 1) {
					rowOffset = 0;
				} else if (viewId == 2) {
					columnOffset = 0;
				}
			} else if (splitFreezeType != 8) {
				if (splitFreezeType == 4 && viewId == 0) {
					rowOffset = 0;
				}
			} else if (viewId == 0) {
				columnOffset = 0;
			}
			offsets[0] = columnOffset;
			offsets[1] = rowOffset;
		}
		return offsets;
	}

	public boolean isRightToLeft() {
		return activeSheet.getRightToLeftForTable();
	}

	public void setSelectedRange(BasicRange range, boolean refresh) {
		if (range != null) {
			rangeSelector.selectRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), refresh);
			sheetViewModel.setSelectionRanges(new BasicRange[]{range});
		} else {
			sheetViewModel.setSelectionRanges(null);
		}
	}

	/**
	 * 根据单元格编辑器中的公式刷新引用区域的显示。
	 */
	public void refreshFormulaRanges(boolean update) {
		CellEditorHost cellEditor = getCellEditor();
		if (cellEditor instanceof InCellEditor) {
			InCellEditor inCellEditor = (InCellEditor) cellEditor;
			SimpleTextView textView = inCellEditor.getCellEditor();
			String text = textView.getText();
			if (text != null && text != "" && activeSheet != null) {
				// A trailing carriage return is dropped before the text is parsed as a formula.
				if (text.endsWith("\r")) {
					text = text.substring(0, text.length() - 1);
				}
				Worksheet sheet = activeSheet;
				LinkedList<FormatToken> tokens = FormulaParser.parseTokens(text, sheet, sheet.getActiveRow(), activeSheet.getActiveColumn());
				if (tokens != null && tokens.size() != 0) {
					LinkedList tokenCopy = (LinkedList) tokens.clone();
					Worksheet rangeSheet = activeSheet;
					Vector ranges = FormulaParser.getReferenceRanges(tokenCopy, rangeSheet, rangeSheet.getActiveRow(), activeSheet.getActiveColumn());
					// With no function being edited in the formula bar, the referenced ranges are
					// shown. The formula bar is filled from the cell text only when it is empty.
					if (MainApp.getInstance().getMainControl().formulaBar.getEditFunction() == null) {
						String formulaText = MainApp.getInstance().getMainControl().formulaBar.getFormula().getText();
						if (formulaText == null || formulaText.length() < 1) {
							MainApp.getInstance().getMainControl().formulaBar.setFormulaEditorText(text);
						}
						Worksheet formulaSheet = activeSheet;
						LinkedList[] references = FormulaParser.splitReferences(text, formulaSheet, formulaSheet.getActiveRow(), activeSheet.getActiveColumn());
						rangeSelector.showFormulaRanges(activeSheet.getID(), ranges, references[0], references[1], inCellEditor, update);
						return;
					}
					// When a function is being edited, the text's font colour is reset to the
					// editor's base colour between setFlag(0, true) and setFlag(0, false), and the
					// range highlights are cleared.
					long startOffset = cellEditor.getStartOffset();
					TextDocument document = textView.getDocument();
					STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
					ESimpleAttributeSet set = new ESimpleAttributeSet();
					attributeStyleManager.setFontColor(set, attributeStyleManager.getFontColor(inCellEditor.getTextAttributes()));
					document.setFlag(0, true);
					document.setLeafAttributes(startOffset, text.length(), set);
					document.setFlag(0, false);
					textView.startViewEvent();
					rangeSelector.clearFormulaRanges();
					return;
				}
				long startOffset = cellEditor.getStartOffset();
				TextDocument document = textView.getDocument();
				STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
				ESimpleAttributeSet set = new ESimpleAttributeSet();
				attributeStyleManager.setFontColor(set, attributeStyleManager.getFontColor(inCellEditor.getTextAttributes()));
				document.setFlag(0, true);
				document.setLeafAttributes(startOffset, text.length(), set);
				document.setFlag(0, false);
				textView.startViewEvent();
			}
			rangeSelector.clearFormulaRanges();
		}
	}

	public int[] getScrollOffsetsAt(int x, int y) {
		// The region under the point (x, y) picks which region's offsets are returned.
		return getRegionScrollOffsets(SheetLayoutUtil.getRegionAt(this, false, x, y));
	}

	public boolean hasDisplayMode() {
		return displayMode != 0;
	}
}
