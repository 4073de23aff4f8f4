package emo.ss.ctrl;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsoluteLayout;
import sheet.layout.SheetLayout;
import app.editor.ShapeObject;
import app.selection2.RegionBuffer;
import app.selection2.RegionSelection;
import app.selection2.TraceManager;
import rowheader.ColumnHeaderController;
import rowheader.RowHeaderController;
import sheet.freeze.FreezePaneView;
import com.android.java.awt.Dimension;
import com.android.java.awt.Image;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.image.ImageObserver;
import com.syrotro.office.IYozoApplication;
import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ArrayKit;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.undo.EUndoManager;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.CellEditorController;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.simpletext.model.TextUndoManager;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.kit.RangeAddressFormatter;
import emo.ss.model.event.RangeChangeListener;
import emo.ss.model.funcs.NameFunction;
import emo.ss.model.state.SelectionState;
import emo.ss.model.state.SheetViewModel;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.plugins.shape.SheetShapeController;
import emo.ss.plugins.shape.SheetShapeView;
import emo.ss.view.render.SheetRenderer;
import java.util.Vector;

/**
 * 表格视图控制类
 */
public class SheetView extends AbsoluteLayout implements SheetTableListener
		, SheetActionListener, SelectListener, SheetEventListener, IndexedValueListener, ImageObserver, AttributedObject
		, TextChangeListener, View.OnFocusChangeListener, View.OnTouchListener, View.OnKeyListener, Runnable, PivotCellProvider, View.OnHoverListener {

	private SpreadsheetBook workBook;
	private Worksheet currentSheet;
	private int activeViewId;
	private int dirtyFlags;
	private int tableType;
	private SheetViewModel sheetViewModel;
	private SheetRenderer renderer;
	private RowHeaderController rowHeader;
	private ColumnHeaderController columnHeader;
	private CellSelection selectionModel;
	private SheetRangeSelection rangeSelector;
	private FreezePaneView hSplitDivider;
	private LayoutCallback messageCallback;
	private SheetShapeController shapeMediator;
	private Presentation presentation;
	private SheetShapeView shapeView;
	private TraceManager auditingController;
	private SheetTabBar tabBar;
	private int[] trueColumns;
	private FreezePaneView vSplitDivider;
	private int[] cellSizes;
	private boolean hasTopRightRegion;
	private boolean cornerPaneVisible;
	private boolean bottomPaneVisible;
	private TextUndoManager undoManager2;
	private int cachedRowCount;
	private int cachedColumnCount;
	private int cachedSplitX;
	private int cachedSplitY;
	private int activeSheetId;
	private int cachedMarkWidth;
	private int cachedHeight;
	private Rect clipRect;
	private Rect clipRect2;
	private IYozoApplication.AppScrollInterface scrollInterface;
	private int cachedRowOffset;
	private int cachedFreezeRow;
	private VChart chartView;
	private int handleFlags;
	private int activeColumnIndex;
	private int mouseState;
	private Point lastTouchPoint;
	private Point lastPoint;
	private Dimension viewSize;
	private Rectangle dirtyRect;
	public Drawable arrowRight;
	private final boolean drawHandles;
	private int dragStartX2;
	private float zoomScale;
	private int dragStartY2;
	int cachedZoomFlag;

	/**
	 * Shows the defined name that matches the current selection in the formula bar. Returns false
	 * without touching the bar when a shape is selected, when the book has no named vector, or
	 * when any selected range has no name.
	 */
	public boolean getRangeName() {
		// Shows the defined name matching the current selection in the formula bar
		if (!((SSShapeObjectManager) currentSheet.getShapeModel()).hasSelectedObject()
				&& workBook.getNamedVector() != null) {
			Vector<BasicRange> selectVector = this.getSelectVector();
			int mergeCount = 0;
			Vector<BasicRange> mergeVector = currentSheet.getMergeVector();
			if (mergeVector != null) {
				mergeCount = mergeVector.size();
			}

			NameFunction nameFunction = NameFunction.getFunction(workBook);
			Vector<String> names = new Vector<String>();

			for (int i = 0; i < selectVector.size(); ++i) {
				BasicRange range = selectVector.get(i);
				String name = null;
				if (nameFunction != null) {
					name = nameFunction.getNameAt(this.currentSheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
				}

				// A range that exactly covers a merged area is looked up again by its top-left
				// cell alone, so a name given to that cell also counts for the whole merged block.
				if (name == null) {
					boolean isMerged = false;

					for (int j = 0; j < mergeCount; ++j) {
						BasicRange merged = mergeVector.get(j);
						if (merged.getStartRow() == range.getStartRow() && merged.getStartColumn() == range.getStartColumn()
								&& merged.getEndRow() == range.getEndRow() && merged.getEndColumn() == range.getEndColumn()) {
							isMerged = true;
							break;
						}
					}

					if (isMerged) {
						name = null;
						if (nameFunction != null) {
							name = nameFunction.getNameAt(this.currentSheet, range.getStartRow(), range.getStartColumn(), range.getStartRow(), range.getStartColumn());
						}
					}
				}

				// One unnamed range is enough to give up, so a partly named selection never shows
				// a name.
				if (name == null) {
					return false;
				}

				names.add(name);
			}

			int nameCount = names.size();
			if (this.getSsMainControl().isFormulaSelect()) {
				if (nameCount == 1) {
					MainApp.getInstance().getMainControl().formulaBar.setAddress(this.rangeSelector.getSheetPrefix().concat((String) names.get(0)));
				} else {
					// Only reached with an empty selection vector; the address is left as it was.
					if (nameCount <= 0) {
						return true;
					}

					// With several names, the first one after sorting is shown, so the result does
					// not depend on selection order.
					String[] ss = new String[nameCount];
					System.arraycopy(names.toArray(), 0, ss, 0, nameCount);
					ArrayKit.sort(ss);
					MainApp.getInstance().getMainControl().formulaBar.setAddress(this.rangeSelector.getSheetPrefix().concat(ss[0]));
				}
			} else if (nameCount == 1) {
				MainApp.getInstance().getMainControl().formulaBar.setAddress((String) names.get(0));
			} else {
				if (nameCount <= 0) {
					return true;
				}

				String[] ss = new String[nameCount];
				System.arraycopy(names.toArray(), 0, ss, 0, nameCount);
				ArrayKit.sort(ss);
				MainApp.getInstance().getMainControl().formulaBar.setAddress(ss[0]);
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only the first selected object counts. Returns 0 when nothing is selected or that object is
	 * being edited.
	 */
	public float getRotateAngle() {
		float rotate = 0f;

		GraphicsMediator mediator = getMediator();
		if (mediator != null) {
			ShapeObject[] selectedObjects = mediator.getSelectedObjects();
			if (selectedObjects != null && selectedObjects.length > 0) {
				if (selectedObjects[0] != null && !selectedObjects[0].isEditing()) {
					rotate = selectedObjects[0].getRotateAngle();
				}
			}
		}

		return rotate;
	}

	public RowHeaderController getRowHeader() {
		return rowHeader;
	}

	/**
	 * Full screen mode or a hidden header gives a width of 0.
	 */
	public int getRowHeaderWidth() {
		if (MainApp.getInstance().isFullScreen()) {
			return 0;
		}

		int headerWidth = 0;
		if (sheetViewModel.hasHeader()) {
			RowHeaderController header = rowHeader;
			if (header != null) {
				headerWidth = header.getRowHeaderWidthAt(zoomScale);
			}
		}

		return headerWidth;
	}

	public int getRowHeight(int row) {
		return currentSheet.getViewRowHeight(row, this.zoomScale);
	}

	public IYozoApplication.AppScrollInterface getScrollInterface() {
		return scrollInterface;
	}

	public CellSelection getSelectBorder() {
		return selectionModel;
	}

	/**
	 * Created on first use, so this never returns null.
	 */
	public SheetRangeSelection getSelectRange() {
		if (rangeSelector == null) {
			rangeSelector = new SheetRangeSelection(this);
		}

		return rangeSelector;
	}

	public int[] getSelectSheetsID() {
		return tabBar.getSheetsModel().getSheetIds();
	}

	public Vector<BasicRange> getSelectVector() {
		return currentSheet.getSelectVector(activeViewId);
	}

	public VChart getSheetChart() {
		return chartView;
	}

	public SheetTabBar getSheetTabBar() {
		return tabBar;
	}

	/**
	 * Pane 1 existing means the view has a second pane to the right. The end is then the split
	 * position plus that pane's width. A split of 0 falls back to the origin, and the tab bar
	 * margin is added when freeze type bits 3 are set.
	 */
	public int getSheetViewEndX() {
		SelectionState state = sheetViewModel.getPanes()[1];
		if (state != null) {
			int endX = 0;
			if ((getSplitFreezeType() & 3) != 0) {
				endX = SheetLayout.tabBarMargin;
			}

			int splitX = this.getSplitX();
			if (splitX == 0) {
				splitX = this.getViewX();
			}

			endX = endX + splitX + this.getRegionSize(0, 1);
			return endX;
		} else {
			return this.getViewX() + this.getRegionSize(0, 0);
		}
	}

	/**
	 * Mirrors getSheetViewEndX, using pane 2 and the vertical split.
	 */
	public int getSheetViewEndY() {
		int endY = 0;
		int value = 0;
		SelectionState state = sheetViewModel.getPanes()[2];
		if (state != null) {
			if ((getSplitFreezeType() & 3) != 0) {
				endY = SheetLayout.tabBarMargin;
			}

			value = getSplitY();
			if (value == 0) {
				value = getViewY();
			}

			endY += value + getRegionSize(1, 2);
		} else {
			endY = getViewY();
			value = getRegionSize(1, 0);
			endY += value;
		}

		return endY;
	}

	public SheetViewModel getSheetViewModel() {
		return this.sheetViewModel;
	}

	public boolean getShowCircleCell() {
		return this.currentSheet.getShowCircleCell();
	}

	/**
	 * While editing, returns {null, chart editor} if the editor is a VChart. Otherwise it needs
	 * exactly one selected object of type 3 whose data is an ApplicationChart. All other cases
	 * return null.
	 */
	public Object[] getSolidAndVChart() {
		Object[] result;
		if (this.isEditing()) {
			if (getSsMainControl().getCellEditorComponent() instanceof VChart) {
				result = new Object[]{null, getSsMainControl().getCellEditorComponent()};
				return result;
			}
		} else {
			ShapeObject[] selectedObjects = this.shapeMediator.getSelectedObjects();
			if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 3 && selectedObjects[0].getDataByPointer() instanceof ApplicationChart) {
				result = new Object[]{selectedObjects[0], ((ApplicationChart) selectedObjects[0].getDataByPointer()).getVChart()};
				return result;
			}
		}

		return null;
	}

	public int getSplitFreezeType() {
		return sheetViewModel.getSplitFreezeType();
	}

	public int getSplitOffsetX() {
		return sheetViewModel.getSplitOffsetX();
	}

	public int getSplitOffsetY() {
		return sheetViewModel.getSplitOffsetY();
	}

	/**
	 * A negative cache means stale. With freeze type bits 12 set, the model's split is a column
	 * index and is turned into a width from the origin. For example, origin 0, first visible
	 * column 2, split 5 and columns of 64 give 3 * 64 = 192.
	 */
	public int getSplitX() {
		if (cachedSplitX < 0) {
			cachedSplitX = sheetViewModel.getSplitX();
			int startColumn = 0;
			if ((sheetViewModel.getSplitFreezeType() & 12) != 0) {
				SelectionState state = (SelectionState) sheetViewModel.getPane(0);
				startColumn = state.getStartColumn();
				// A split at or before the first visible column has no width, so it is cached as
				// 0.
				if (cachedSplitX <= startColumn) {
					cachedSplitX = 0;
					return 0;
				}

				int width = sheetViewModel.getOriginX();

				for (int column = startColumn; column < cachedSplitX; ++column) {
					width += getColumnWidth(column);
				}

				cachedSplitX = width;
			}
		}

		return cachedSplitX;
	}

	/**
	 * Same rule as getSplitX, using row heights from the first visible row of pane 0.
	 */
	public int getSplitY() {
		if (cachedSplitY < 0) {
			cachedSplitY = sheetViewModel.getSplitY();
			int startRow = 0;
			if ((sheetViewModel.getSplitFreezeType() & 12) != 0) {
				SelectionState state = (SelectionState) sheetViewModel.getPane(0);
				startRow = state.getStartRow();
				if (cachedSplitY <= startRow) {
					cachedSplitY = 0;
					return 0;
				}

				int height = sheetViewModel.getOriginY();

				for (int row = startRow; row < cachedSplitY; ++row) {
					height += getRowHeight(row);
				}

				cachedSplitY = height;
			}
		}

		return cachedSplitY;
	}

	public CellEditorController getSsMainControl() {
		return MainApp.getInstance().getMainControl().getSsMainControl();
	}

	public int getStatusFlags() {
		return dirtyFlags;
	}

	public int getTabFirstSheet() {
		return ((WorkBook) workBook).getBookViewModel(activeViewId).getFirstSheetIndex();
	}

	public int getTableType() {
		return tableType;
	}

	public EUndoManager getTextUndoManger() {
		return undoManager2;
	}

	public int[] getTrueColumns() {
		return trueColumns;
	}

	public SheetRenderer getUI() {
		return renderer;
	}

	public FreezePaneView getVSplitDivider() {
		return vSplitDivider;
	}

	public RegionBuffer getValidateAddress() {
		return ((Sheet) currentSheet).getValidateAddress();
	}

	public int getViewHeight() {
		return sheetViewModel.getExtentY();
	}

	public int getViewWidth() {
		return sheetViewModel.getExtentX();
	}

	public int getViewX() {
		return sheetViewModel.getOriginX();
	}

	public int getViewY() {
		return sheetViewModel.getOriginY();
	}

	public float getZoom() {
		return zoomScale;
	}

	/**
	 * R1C1 text with offsets is used only in data table RC mode.
	 */
	public String getAddressText(int startRow, int startColumn, int endRow, int endColumn, int colOffset, int rowOffset) {
		String text;
		if (!UndoHelper.isDataTableRcMode()) {
			text = SheetUtils.toRangeText(startRow, startColumn, endRow, endColumn);
			return text;
		} else {
			text = RangeAddressFormatter.formatR1C1AddressWithOffset(
					startRow, startColumn, endRow, endColumn, rowOffset, colOffset);
			return text;
		}
	}

	/**
	 * True when any bit of flag is set, not all of them.
	 */
	public boolean hasHandleFlag(int flag) {
		return (flag & handleFlags) != 0;
	}

	/**
	 * Does nothing without an auditing controller. Traces on every selected sheet are replaced
	 * with an empty array, not null.
	 */
	public void clearFormulaTraces() {
		if (auditingController != null) {
			int[] sheetIndexes = workBook.getSelectSheetsIndex(activeViewId);
			int i = 0;

			for (int length = sheetIndexes.length; i < length; ++i) {
				Worksheet worksheet = workBook.getSheetFromIndex(sheetIndexes[i]);
				if (worksheet != null) {
					Sheet sheet = (Sheet) worksheet;
					RegionSelection[] traces = sheet.getFormulaTrace();
					if (traces != null && traces.length != 0) {
						sheet.setFormulaTrace(new RegionSelection[0]);
					}
				}
			}
		}

	}

	public void detachUndoListener(SimpleTextView textView) {
		textView.getDocument().removeUndoListener(undoManager2);
		if (undoManager2 != null) {
			undoManager2.discardAllEdits();
		}

	}

	public void onRelease() {
	}

	public boolean isBusy() {
		return cornerPaneVisible || hasTopRightRegion || bottomPaneVisible;
	}

	public void unmergeSelection() {
		unmergeSelectedRanges(false);
	}

	/**
	 * Per ImageObserver, the bits 0xa0 are ALLBITS and ABORT. Returning false once either is set
	 * stops further updates for that image.
	 */
	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		invalidateView();
		return (infoflags & 0xa0) == 0;
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// With hardware acceleration the mediator component is invalidated as well, so it repaints
		// together with this view.
		if (isHardwareAccelerated()) {
			getMediatorComponent().invalidate();
		}
	}

	/**
	 * Editing counts only when the editor component is a child of this view.
	 */
	public boolean isEditing() {
		return MainApp.getInstance() != null && getSsMainControl().getCellEditor() != null && getSsMainControl().getCellEditorComponent().getParent() == this;
	}

	public boolean isPageBreakPreview() {
		return currentSheet.isPageBreakPreview(activeViewId);
	}


	/**
	 * Switches each listed sheet into page break preview (mode 1) or out of it (mode 0). Chart
	 * sheets and sheets already in the requested state are skipped. Returns the ids that switched,
	 * in reverse of the input order.
	 */
	public int[] applyPageBreakMode(int[] ids, int mode) {
		int[] changed = new int[ids.length];
		int count = 0;
		int currentIndex = workBook.getSheetIndex(currentSheet);
		workBook.getPasteManager().dispose();
		Worksheet sheet;
		if (ids.length >= 1) {
			for (int i = ids.length - 1; i >= 0; --i) {
				sheet = workBook.getSheet(ids[i]);
				if (sheet != null && !sheet.getSheetChartFlag()) {
					boolean preview = sheet.isPageBreakPreview(activeViewId);
					float zoomPercent = sheet.getZoomPercent(this.activeViewId);
					float zoom = 1.0F;
					boolean switched = false;
					if (mode == 0 && preview) {
						sheet.setPageBreakPreview(false, activeViewId);
						sheet.setPageBreak(true);
						zoom = sheet.getNormalZoom(activeViewId);
						switched = true;
					} else if (mode == 1 && !preview) {
						sheet.setPageBreakPreview(true, activeViewId);
						sheet.setPageBreak(true);
						zoom = sheet.getPreviewZoom(activeViewId);
						switched = true;
					}

					if (switched) {
						checkCellError(selectionModel.getActiveRow(), selectionModel.getActiveColumn());
						changed[count++] = ids[i];
						// Zooms are compared as whole percents, so 0.754 and 0.758 both give 75
						// and cause no update.
						int oldZoom = (int) (zoomPercent * 100.0F);
						int newZoom = (int) (100.0F * zoom);
						if (oldZoom != newZoom) {
							if (ids[i] == currentIndex) {
								this.setShapeZoom(zoom);
							}

							sheet.setZoomPercent(zoom, this.activeViewId);
							setShapeZoom(zoom);
						}
					}
				}
			}

		}

		// The array is trimmed to the number of sheets that actually switched.
		if (count == ids.length) {
			return changed;
		} else {
			int[] ints = new int[count];
			System.arraycopy(changed, 0, ints, 0, count);
			return ints;
		}
	}

	public Rectangle getCellBounds(int row, int column) {
		int regionId = getActiveRegionViewID();
		return getBoundsInRegion(regionId, row, column, true);
	}

	public boolean hasStatusFlag(int flag) {
		return (flag & dirtyFlags) != 0;
	}

	public void removeRangeListener(RangeChangeListener listener) {
		rangeSelector.removeSelectionListener(listener);
	}

	/**
	 * Selected shapes are cleared first, so the unmerge acts on cells. Traces inside each range
	 * are removed only when the unmerge succeeded, while the selection is set again in every case.
	 */
	public void unmergeSelectedRanges(boolean flag) {
		Vector<BasicRange> ranges = getSelectVector();
		if (shapeMediator != null && shapeMediator.getView().isSelected()) {
			shapeMediator.clearSelectionDefault();
			this.refreshSelectionView();
		}

		if (workBook.unmergeCells(ranges, flag)) {
			int size;
			if (auditingController != null) {
				size = ranges.size();

				for (int i = 0; i < size; ++i) {
					BasicRange range = ranges.get(i);
					int startRow = range.getStartRow();
					int startColumn = range.getStartColumn();
					int endRow = range.getEndRow();
					int endColumn = range.getEndColumn();
					auditingController.removeTracesWithin(startRow, startColumn, endRow, endColumn);
					auditingController.removeTracesInRect(startRow, startColumn, endRow, endColumn);
				}
			}
		}
		this.setSelectVector(ranges);

	}

	public void layoutEditor() {
		this.layoutEditor(false);
	}

	public Rectangle getBoundsInRegion(int region, int row, int column, boolean fullRegion) {
		Rectangle rect = new Rectangle(0, 0, 0, 0);
		return fillCellBounds(rect, region, row, column, fullRegion);
	}

	/**
	 * Returns 0 when no merged area lies inside the selection or the sheet has no merges. Returns
	 * 1 for two or more contained merges, or one merge within a multi-range selection. Returns 2
	 * only when the single selected range is exactly that merged area.
	 */
	public int getMergeState() {
		Vector<BasicRange> mergeVector = currentSheet.getMergeVector();
		Vector<BasicRange> selectVector = getSelectVector();
		if (mergeVector != null && selectVector != null) {
			int mergeCount = mergeVector.size();
			int selectCount = selectVector.size();
			if (mergeCount == 0) {
				return 0;
			} else {
				int matchCount = 0;
				BasicRange selected = null;
				BasicRange matched = null;

				for (int i = 0; i < selectCount; ++i) {
					selected = selectVector.get(i);

					for (int j = 0; j < mergeCount; ++j) {
						BasicRange merged = mergeVector.get(j);
						// Containment is inclusive, so a selection equal to the merged area counts
						// as containing it.
						if (selected.getStartRow() <= merged.getStartRow() && selected.getStartColumn() <= merged.getStartColumn()
								&& selected.getEndRow() >= merged.getEndRow() && selected.getEndColumn() >= merged.getEndColumn()) {
							++matchCount;
							if (matchCount >= 2) {
								return 1;
							}

							matched = new BasicRange(merged);
						}
					}
				}

				if (matchCount == 0) {
					return 0;
				} else if (matchCount == 1 && selectCount > 1) {
					return 1;
				} else {
					// Here selectCount is 1, so selected is the only range and matched is its one
					// contained merge.
					return selected.getStartRow() == matched.getStartRow() && selected.getStartColumn() == matched.getStartColumn()
							&& selected.getEndRow() == matched.getEndRow() && selected.getEndColumn() == matched.getEndColumn() ? 2 : 1;
				}
			}
		} else {
			return 0;
		}
	}

	/**
	 * Indexes beyond row 65535 or column 16383, or below 0, leave rect as passed in.
	 */
	public Rectangle fillCellBounds(Rectangle rect, int region, int row, int column, boolean fullRegion) {
		if (row >= 0 && column >= 0 && row <= 65535 && column <= 16383) {
			rect.height = getRowHeight(row);
			rect.width = getColumnWidth(column);
			rect.x = this.getCellX(region, column, fullRegion);
			rect.y = this.getCellY(region, row, fullRegion);
		}

		return rect;
	}

	public boolean stopAllEditing() {
		return stopAllEditing(true);
	}

	/**
	 * A null source is ignored. For the view's own event on table type 0, the earlier sheet
	 * selection is restored from the tab bar and currentSheet is read again.
	 */
	@Override
	public void onIndexedValue(Object source, int type) {
		if (source == null) {
			return;
		}

		boolean isSelf = source == this;

		if (isSelf) {
			boolean sheetWithDelay = true;
			if (tableType == 0) {
				setSelectSheets(tabBar.getOldSelect());
				int sheetID = workBook.getSheetIndex(activeSheetId);
				tabBar.setVisibleSheet(sheetID);
				sheetWithDelay = tabBar.selectSheetWithDelay(sheetID, false, true, false);
				currentSheet = workBook.getSheet(activeSheetId);
				tabBar.refreshSheetsState();
			}

			// Type 0 stops editing only when the delayed sheet selection returned true; type 1
			// always finishes editing.
			if (sheetWithDelay && type == 0) {
				stopEditing();
			} else if (type == 1) {
				finishEditing();
			}
		} else {
			if (tableType == 0) {
				setSelectSheets(tabBar.getOldSelect());
				int sheetID = workBook.getSheetIndex(activeSheetId);
				tabBar.setVisibleSheet(sheetID);
				tabBar.selectSheetWithDelay(sheetID, false, false, false);
				currentSheet = workBook.getSheet(activeSheetId);
				tabBar.refreshSheetsState();
			}
		}

		// Cached cell sizes and all range selections are dropped on every non-null event.
		cellSizes = null;
		this.getSelectRange().clearAll();
	}
}
