package emo.ss.ctrl;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsoluteLayout;

import app.chart.view.ChartController;
import sheet.layout.SheetLayout;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.sheet.keys.InCellEditor;
import rowheader.ColumnHeaderController;
import app.sheet.ColumnHeaderView;
import rowheader.RowHeaderController;
import emo.interfaces.ss.SheetPanel;
import com.android.java.awt.Point;
import com.android.java.awt.image.ImageObserver;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import emo.commonkit.SheetUtils;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.graphics.GraphicsEditView;
import emo.graphics.clipboard.ObjectClipboardMenu;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.PointerIconUtil;
import emo.main.YozoApplication;
import emo.simpletext.control.EditInputConnection;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.ctrl.navigation.ShortcutHandler;
import emo.ss.ctrl.reftype.RefTypeChecker;
import emo.ss.model.state.SelectionState;
import emo.ss.model.state.SheetViewModel;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.plugins.shape.SheetShapeController;
import emo.ss.plugins.shape.SheetShapeView;
import emo.ss.view.render.SheetRenderer;
import emo.wp.control.ArrowKeyHelper;
import emo.wp.control.KeyModifiers;
import emo.wp.control.TextObject;

/**
 * A sheet view that draws a worksheet and takes its touch, hover, wheel and key input. Input is
 * either handled here or passed on to the headers, the cell editor, or the shape and chart
 * mediators.
 */
public class SheetView extends AbsoluteLayout implements
	SheetTableListener, SheetActionListener, SelectListener, 
	SheetEventListener,IndexedValueListener, ImageObserver, AttributedObject,
	TextChangeListener, View.OnFocusChangeListener, View.OnTouchListener, 
	View.OnKeyListener, Runnable, PivotCellProvider, View.OnHoverListener {

	private static Float borderScale;
	
	private EditHandler chartMediatorView;
	
	private SheetViewModel sheetViewModel;
	private RowHeaderController rowHeader;
	private ColumnHeaderController columnHeader;
	private ColumnHeaderView columnHeader2;

	private SheetRenderer renderer;
	private SheetTouchController eventProcessor;
	private SheetShapeController shapeMediator;


	private GestureDetector gestureDetector;
	
	private int activeViewId;
	private Worksheet activeSheet;
	private SpreadsheetBook model;
	private SheetRangeSelection rangeSelector;
	private CellSelection selectionModel;
	private SheetTabBar tabBar;
	private SheetPanel sheetPanel;
	
	private SheetShapeView shapeView;
	private Point lastTouchPoint;
	
	private int mouseState;
	
	private int splitY;
	private int splitX;
	private int dirtyFlags;
	private float zoomScale;
	
	private boolean disposed;
	private boolean cornerPaneVisible;
	int cachedRenderX;
	int cachedRenderY;
	
	private boolean isInitialized;

	protected boolean isPaused;
	protected boolean isDirty;

	private int activeRowIndex;

	private int activeColumnIndex;

	private BasicRange selectionRange;

	private boolean isTouchHandled;
	private VChart chartView;
	/**
	 * Cache of the last measured offsets. Indices 6/7 and 15/16 hold a row and its offset; 24/25
	 * and 33/34 hold a column and its offset. The array must therefore hold at least 35 entries.
	 */
	private int[] cellSpanBuffer ;
	
	private int scrollDirection;
	private boolean isRunning;
	private int	cachedMarkY;
	private int cachedRowCount;
	
	private float flingVelocityY;

	public Drawable arrowUp;
	
	public Drawable arrowLeft;
	
	public Drawable arrowRight;

	private final boolean readOnly;
	private Rect bottomPaneRect;
	private Runnable appActionRunnable = new Runnable() {
		@Override
		public void run() {
			YozoApplication.getInstance().performActionFromApplication(886, null);
		}
	};


	private Drawable backgroundDrawable;

	public int getColumnOffset(int col) {
		return computeColumnOffset(getActiveRegionViewID(), col,  true);
	}

	public void invalidateRegion(int x, int y, int width, int height) {
		int viewX = sheetViewModel.getOriginX();
		int viewY = sheetViewModel.getOriginY();
		
		int d = this.getSplitX();
		int d1 = this.getSplitY();
		
		int margin = 0;
		
		if((sheetViewModel.getSplitFreezeType() & 3) != 0) {
			margin = SheetLayout.tabBarMargin;
		}
		
		SelectionState[] panes = sheetViewModel.getPanes();
		// When pane 3 exists, all four panes are shown and both split offsets apply. Otherwise the
		// layout is worked out from which of panes 1 or 2 exists.
		if(panes[3] == null) {
			if(panes[1] != null) {
				x = x - getColumnStartPosition(1) + d + margin;
				viewY = y - getRowStartPosition(1) + viewY;
			}else if (panes[2] != null){
				x = viewX + (x - getColumnStartPosition(2));
				viewY = y - getRowStartPosition(2) + d1 + margin;
			}else {
				x = viewX + (x - getColumnStartPosition(0));
				viewY += y - getRowStartPosition(0);
			}
		}else {
			x = x - getColumnStartPosition(3) + d + margin;
			viewY = y - getRowStartPosition(3) + d1 + margin;
		}
		int[] xyWH = intersectRect(0, 0, x + width, viewY + height, this.getLeft(), this.getTop(), this.getWidth(), this.getHeight());
		if (xyWH != null){
			this.postInvalidate(xyWH[0], xyWH[1], xyWH[0] + xyWH[2], xyWH[1] + xyWH[3]);
		}
	}

	/** 测量 列偏移**/
	public int computeColumnOffset(int pane, int column,
			boolean includeFreezedPart) {
		if (column < 0) {
			return 0;
		}
		// Column indexes above 16384 are clamped, so the widths summed below never go past that
		// column.
		if (column > 16384) {
			column = 16384;
		}
		int pivotStartRegionDx = 0;
		if (includeFreezedPart) {
			// Panes 1 and 3 start right of the vertical split. When either of the low two
			// freeze-type bits is set, they also shift by the tab bar margin.
			if (pane == 1 || pane == 3) {
				pivotStartRegionDx = getSplitX();
				int viewMode = sheetViewModel.getSplitFreezeType();
				if ((viewMode & 3) != 0) {
					pivotStartRegionDx += SheetLayout.tabBarMargin;
				}
			} else {
				pivotStartRegionDx = getViewX();
			}
		} else {
			pivotStartRegionDx = getColumnStartPosition(pane);
		}
		int pivotColumn = getRowHeight2(pane);
		int cacheIndex = 0;
		// Panes with an even number share the cache at 24; odd panes (1 and 3) use 33.
		if ((pane & 1) == 0) {
			cacheIndex = 24;
		} else {
			cacheIndex = 33;
		}
		int[] cell = cellSpanBuffer;
		int lastPivotCol = cell[cacheIndex + 0];
		int pivotRegionDx = 0;
		// Start again from the pane's first column if the cached column lies before it, or if the
		// target is nearer the first column than the cached one. With a first column of 10 and a
		// cached column of 50, a request for 40 reuses the cache (80 >= 60), but a request for 20
		// restarts from 10 (40 < 60).
		if (lastPivotCol < pivotColumn || (column << 1) < (lastPivotCol + pivotColumn)) {
			// 必须重新计算
			lastPivotCol = pivotColumn;
		} else {
			pivotRegionDx = cell[cacheIndex + 1];
		}
		if (column > lastPivotCol) {
			pivotRegionDx += activeSheet.getViewColumnWidth(lastPivotCol,
					column - 1, zoomScale);
		} else if (column < lastPivotCol) {
			pivotRegionDx -= activeSheet.getViewColumnWidth(column,
					lastPivotCol - 1, zoomScale);
			}
		
		// Only columns past the first column are cached, so the next request for a nearby column
		// can add or subtract a few widths instead of summing from the start.
		if (column > pivotColumn && column != lastPivotCol) {
			cell[cacheIndex + 0] = column;
			cell[cacheIndex + 1] = pivotRegionDx;
		}
		return pivotStartRegionDx + pivotRegionDx;
	}

	public void initRenderer() {
		renderer = new SheetRenderer(this);
	}

	public void resetSheetSelection(int sheetIndex) {
		Worksheet ws = model.getSheet(sheetIndex);
		// An index with no sheet is ignored and nothing is reset.
		if(ws == null) {
			return ;
		}
		rangeSelector.resetSelection();
		SheetViewModel sheetViewModel = (SheetViewModel) ws.getSheetViewModel(activeViewId);
		if(sheetViewModel != null) {
			sheetViewModel.setSelectionRanges(null);
		}
	}

	public int getRowOffset(int row) {
		return computeRowOffset(getActiveRegionViewID(), row, true);
	}

	public void requestRedraw(int left, int top, int right, int bottom,
			int topRow, byte flag) {
		postInvalidate();
	}

	@Override
	public void postInvalidate() {
		super.postInvalidate();
		// With hardware acceleration, the mediator component is also invalidated; invalidating
		// this view alone does not repaint it.
		if (isHardwareAccelerated()) {
			this.getMediatorComponent().postInvalidate();
		}
	}

	private EditInputConnection caretView;

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		
		// A single input connection is created on first request and then reused.
		if (caretView == null) {
			caretView = new EditInputConnection(this, true);
		}
		
		if(selectionRange != null && !selectionRange.equals(selectionModel.getActiveRange())){
			RefTypeChecker.updateKind(SheetUtils.toDisplayString(model,this.getCellValue(selectionRange.getStartRow(), selectionRange.getStartColumn()), activeSheet.getCellAttr(selectionRange.getStartRow(),selectionRange.getStartColumn())));
		}
		
		outAttrs.inputType =  InputType.TYPE_CLASS_TEXT;
		
		outAttrs.inputType|=InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		outAttrs.imeOptions = 0;
		// No enter action and no fullscreen editor, so the input method stays a plain keyboard
		// over the sheet.
		outAttrs.imeOptions = outAttrs.imeOptions | EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		outAttrs.imeOptions = outAttrs.imeOptions | EditorInfo.IME_FLAG_NO_FULLSCREEN;
		
		outAttrs.initialCapsMode = caretView.getCursorCapsMode(InputType.TYPE_CLASS_TEXT);
		outAttrs.initialSelStart = 0;
		outAttrs.initialSelEnd = 0;
		return caretView;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Loger.d("------");
		if(disposed) {
			return;
		}
		// On gaining focus, focus is passed on to whatever is being edited: a chart title, a
		// shape, or a chart text object. If nothing is being edited, the method returns without
		// moving focus.
		if (hasFocus) {
			GraphicsMediator shapeMedia = shapeMediator;
			ShapeObject[] textObjects = shapeMedia == null ? null : shapeMedia.getSelectedObjects();
			EditorController chartMedia = getChartMediator();
			boolean isChartTitleEditing = (chartView != null && chartView.isTitleEdit());
			AbsoluteLayout uiComponent;
			if(chartView != null){
				ShapeObject[] objs = chartView.getChartMediator().getSelectedObjects();
				if(objs == null || objs.length != 1 || objs[0].getObjectType() != 3){
					return;
				}
				ApplicationChart chart = (ApplicationChart)(objs[0].getDataByPointer());
				if(chart == null || !chart.getVChart().isTitleEdit() || chart.getVChart().getWord() == null){
					return;
				}
				uiComponent = chart.getVChart().getWord();
			} else if (textObjects != null && textObjects.length > 0 || shapeView.isEditing()) {
					if(isChartTitleEditing){
						AbsoluteLayout titleWord = chartView.getWord();
						if(titleWord!=null){
							titleWord.requestFocus();
						}
					}
					uiComponent = shapeView;
			}else {
				// When no chart mediator is active, the sheet keeps focus and interaction is
				// enabled again.
				if (chartMedia == null || !(chartMedia instanceof ChartController)) {
					enableInteraction(true);
					return;
				}
				ShapeObject[] chartBoxes = chartMedia.getSelectedObjects();
				if ((chartBoxes == null || chartBoxes.length <= 0) && !chartMedia.getView().isEditing()) {
					return;
				}
				if (chartMedia.getView().isEditing()) {
					if(chartMedia.getView().getEditObject() == null){
						return;
					}
					ShapeEditor shape = chartMedia.getView().getEditObject().getDataByPointer();
					if(!(shape instanceof TextObject)){
						return;
					}
					uiComponent = ((TextObject) shape).getEWord();

					if (uiComponent == null) {
						return;
					}
				} else {
					uiComponent = (GraphicsEditView)chartMedia.getView();
				}
			}
			uiComponent.requestFocus();
		}
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_SCROLL) {
				CopyPasteDialog.closeCopyPasteInstance();
				float spinnerLeft = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
				float spinnerRight = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
				int columnWidth;
				int offset;
				// While Ctrl is held, the wheel sends action 23 with a direction flag and does not
				// scroll.
				if (isRunning) {
					if (spinnerLeft < 0 ) {
						YozoApplication.getInstance().performActionFromApplication(23, false);
					} else if ((spinnerLeft > 0)) {
						YozoApplication.getInstance().performActionFromApplication(23, true);
					}
				} else {
					if (spinnerLeft < 0 ) {
						// Scrolls by the height from the region's first row to two rows away, in
						// the wheel's direction.
						columnWidth = getRegionStartRow(getActiveRegionViewID());
						offset = getScaledRowHeight(columnWidth, (columnWidth + 2));
						scrollViewBy(0, offset);
						invalidate();
					} else if ((spinnerLeft > 0)) {
						columnWidth = getRegionStartRow(getActiveRegionViewID());
						offset = getScaledRowHeight(columnWidth, (columnWidth - 2));
						scrollViewBy(0, offset);
						invalidate();
					} 
					
					if (spinnerRight < 0) {
						offset = getRowHeight2(getActiveRegionViewID());
						columnWidth = getScaledRowHeight(offset, (offset + 2));
						scrollViewBy(columnWidth, 0);
						invalidate();
					} else if ((spinnerRight > 0)){
						offset = getRowHeight2(getActiveRegionViewID());
						columnWidth = getScaledRowHeight(offset, (offset - 2));
						scrollViewBy(columnWidth, 0);
						invalidate();
					}
				}
				
				return true;
			}
			else if(action == MotionEvent.ACTION_HOVER_EXIT){
				// Clears isRunning when the pointer leaves, so a Ctrl release that happened
				// elsewhere does not leave the wheel stuck in Ctrl mode.
				isRunning = false;
			}
		}
		
		return super.onGenericMotionEvent(event);
	}

	@Override
	public boolean onHover(View v, MotionEvent event) {
		int what = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		if(what == MotionEvent.ACTION_HOVER_MOVE || what == MotionEvent.ACTION_HOVER_ENTER){
			if (columnHeader2 != null && columnHeader2.hitTest(x, y)) {
				return this.columnHeader2.handleHover(event, x, y);
			}
			//rowheader
			if (rowHeader != null && rowHeader.isInRowHeader(x, y)) {
				return rowHeader.onTouch(event, x, y);
			}
			//columnheader
			if (columnHeader != null && columnHeader.isInHeaderArea(x, y)) {
				return columnHeader.onTouchEvent(event, x, y);
			}
			if (selectionModel != null && selectionModel.hitTestHandle(x, y)) {
				return selectionModel.onTouchEvent(event, x, y);
			}

			int mouseShowState = getMouseContainState(event);
			boolean set = PointerIconUtil.setMouseIconWithShapeState(this, mouseShowState, getRotateAngle());
			if(set){
				return true;
			}
			PointerIconUtil.setMouseIcon(this, 0);
		}
		
		if(what == MotionEvent.ACTION_HOVER_EXIT){
			PointerIconUtil.setMouseIcon(this, 0);
		}
			
	   return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// A Ctrl key already dispatched from onKeyPreIme is dropped here, so it does not run
		// twice.
		if(KeyModifiers.isCtrlDown(event) && isDirty){
			return false;
		}
		// These are the left and right Ctrl keys. isRunning records whether one is held, and it
		// switches the mouse wheel from scrolling to action 23.
		if (keyCode == 113 || keyCode == 114) { // 左右Ctrl键是否按下
			int action = event.getAction();
			if (action == KeyEvent.ACTION_UP) {
				isRunning = false;
			} else if (action == KeyEvent.ACTION_DOWN) {
				isRunning = true;
			}
		}
		if(keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_BACK){
			ShapeObject[] selectedObjects = MainApp.getInstance().getActiveMediator().getSelectedObjects();
			// With shapes selected, arrow keys nudge the shapes instead of moving the cell
			// selection.
			if (selectedObjects != null && selectedObjects.length > 0
					&& (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
					|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
				MainApp.getInstance().getActiveMediator().nudgeObjects(ArrowKeyHelper.keyDiversion(keyCode), KeyModifiers.isCtrlDown(event));
				return true;
			}
			if(isEditing() && ShortcutHandler.isTypingKey(keyCode)){
				CellEditorHost cellEditorHost = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor();
				if(cellEditorHost instanceof InCellEditor){
					SimpleTextView cellSimpleTextView = cellEditorHost.getCellEditor();
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						return cellSimpleTextView.onKeyDown(keyCode, event);
					}
					if(event.getAction() == KeyEvent.ACTION_UP){
						return cellSimpleTextView.onKeyUp(keyCode, event);
					}
				}
			}
			// The non-short-circuit & makes both handlers run every time. The key counts as
			// handled only if both return true.
			boolean b1 = eventProcessor.handleEditingKey(event);
			boolean b2 = eventProcessor.handleKeyEvent(event);
			boolean b = b1 & b2;
			return b;
		}
		return false;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		//Tab键单独判断
		if(keyCode == KeyEvent.KEYCODE_TAB){
			onKey(this, keyCode, event);
			return true;
		}
		boolean isSpecialKeys = keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN ;
		// Ctrl+Shift+arrow is sent to onKey here, before the input method can consume it.
		if( KeyModifiers.isCtrlDown(event) && KeyModifiers.isShiftDown(event) &&isSpecialKeys){
			//ctrl+shift+箭头直接交给onKey处理
			onKey(this, keyCode, event);
			return true;
		}
		
		if(KeyModifiers.isCtrlDown(event)){
			if (event.getAction() == KeyEvent.ACTION_UP) {
				isDirty = false;
			} else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_A
					|| keyCode == KeyEvent.KEYCODE_C || keyCode == KeyEvent.KEYCODE_9
					|| keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_K || keyCode == KeyEvent.KEYCODE_D
					|| keyCode == KeyEvent.KEYCODE_R || keyCode == KeyEvent.KEYCODE_X || keyCode == KeyEvent.KEYCODE_V
					|| keyCode == KeyEvent.KEYCODE_MINUS
					|| isSpecialKeys//快捷键 ctrl + 箭头  都走这个方法调用
					|| keyCode == KeyEvent.KEYCODE_Z || keyCode == KeyEvent.KEYCODE_Y || keyCode == KeyEvent.KEYCODE_S
					|| keyCode == KeyEvent.KEYCODE_F || keyCode == KeyEvent.KEYCODE_H || keyCode == KeyEvent.KEYCODE_B
					|| keyCode == KeyEvent.KEYCODE_I || keyCode == KeyEvent.KEYCODE_U
					|| keyCode == KeyEvent.KEYCODE_LEFT_BRACKET || keyCode == KeyEvent.KEYCODE_RIGHT_BRACKET
					|| keyCode == KeyEvent.KEYCODE_W || keyCode == KeyEvent.KEYCODE_P) {
				// isDirty is cleared so the onKey call below is not rejected. It is then set, so
				// onKey ignores the same Ctrl key when it arrives again through the normal key
				// path; the Ctrl key-up clears it.
				isDirty = false;
				onKey(this, keyCode, event);
				isDirty = true;//备份值
				return true;
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		CellEditorHost cellEditor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor();
		if (cellEditor != null && cellEditor instanceof InCellEditor) {
			InCellEditor inCellEditor = (InCellEditor) cellEditor;
			inCellEditor.updateCellInfo();
			TextObjectEditor obj = inCellEditor.getCellObject();
			AbsoluteLayout view = obj.getEWord();
			Boolean isMulti = (Boolean) view.getTag();
			obj.dolayout();
			layoutEditor(isMulti != null && isMulti);
			// If the cell editor has moved below the bottom of the view, the action is posted
			// once. The pending post is removed first, so repeated layouts do not queue several.
			if (SheetView.this.isEditing() && view.getTop() > SheetView.this.getHeight()) {
				SheetView.this.removeCallbacks(appActionRunnable);
				SheetView.this.post(appActionRunnable);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int old_w, int old_h) {
		super.onSizeChanged(w, h, old_w, old_h);
		// The background is resized to match the view on every size change.
		if(backgroundDrawable != null){
		backgroundDrawable.setBounds(0, 0, w, h);
		}
		refreshSignView(w, h);
		notifyScrollParamChanged();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		
		int x,y;
		// State 10 swallows the whole gesture until its ACTION_UP, then resets to -1.
		if (mouseState == 10) {
			if (action == MotionEvent.ACTION_UP) {
				mouseState = -1;
			}
			return false;
		}
		
		if(disposed || activeSheet.isChartSheet()
				|| (dirtyFlags & 0x1000) != 0) {
			return false;
		}
		x = (int) event.getX();
		y = (int) event.getY();
		// In right-to-left layout, x is mirrored so the hit tests below work in left-to-right
		// coordinates.
		if(isRightToLeft()){
			x=getWidth()-x;//右从左界面touch
		}
		boolean isPointInSheet = isPointInSheetArea(x, y);

		// A gesture must start inside the sheet area. Its MOVE, UP and CANCEL events pass even
		// outside it, so a drag that leaves the sheet still ends properly.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE 
					|| action == MotionEvent.ACTION_CANCEL || isPointInSheet) {
			
			// Velocity samples are cleared before the first sample of a new gesture is added.
			if (action == MotionEvent.ACTION_DOWN) {
				eventProcessor.clearVelocity();
			}
			eventProcessor.addVelocitySample(event);
			
			if (action == MotionEvent.ACTION_DOWN) {
				this.isPaused = true;
				if (eventProcessor.isFlinging()) {
					eventProcessor.stopFling();
				}
				setFlingVelocityY(0);
				dirtyFlags &= ~4;
				ObjectClipboardMenu.getInstance().dismissDialogs();
				eventProcessor.closeCopyPasteDialogs();
				if(isPointInSheet){
					isInitialized = true;
				}
			}else if(action == MotionEvent.ACTION_MOVE){
				// isPaused starts true on DOWN and turns false as soon as a MOVE has two pointers.
				// After that it stays false until UP, so a pinch never reaches the gesture
				// detector.
				if (this.isPaused) {
					if (event.getPointerCount() != 2) {
						this.isPaused = true;
					} else {
						this.isPaused = false;
					}
				}
				if (!handleTouchDown(event))
					return false;
			}
			
			if(action == MotionEvent.ACTION_DOWN) {
				// The range selected at touch-down is compared at UP to decide whether a selection
				// change must be reported.
				selectionRange = selectionModel.getActiveRange();
			}
			
			boolean touchHandled = handleTouchEvent(event);
			
			if(mouseState == 10) {
				return false;
			}
			
			if (!touchHandled) {
				if (action == MotionEvent.ACTION_DOWN) {
					if (!selectionModel.isResizing()) {
						mouseState = 0;
					}
					if (shapeMediator != null && shapeMediator.isAnyViewEditing()) { // 退出shape编辑状态
						shapeMediator.stopEditingView();
						}
					}
				eventProcessor.handleTouchAction(event, x, y);
				}
			// The gesture detector sees the event only while isPaused is set, and it does not see
			// it at all if the event was already handled.
			if (this.isPaused) {
				if (touchHandled || gestureDetector.onTouchEvent(event)) {
					touchHandled = true;
				} else {
					touchHandled = false;
				}
			}
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
				eventProcessor.clearVelocity();
				mouseState = -1;
				this.isInitialized = false;
				this.isPaused = false;
				if(selectionModel != null) {
					selectionModel.setRanges(null);
				}
				// 选择区域变化后更新选择状态
				if (!isEditing()) {
					
					BasicRange newRange = selectionModel.getActiveRange();
					// Action 462 is sent only when the active range changed during the gesture.
					// selCase is 13 for all cells, 12 for full rows, 11 for full columns, and -1
					// otherwise.
					if(selectionRange == null || !newRange.equals(selectionRange)) {
						int selCase = -1;
						if (selectionModel.isAllSelected()) {
							selCase = 13;
						} else if (selectionModel.isFullRow()) {
							selCase = 12;
						} else if (selectionModel.isFullColumn()) {
							selCase = 11;
						}

						ShapeObject[] shapes = null;
						if(MainApp.getInstance().getAppType() == 2
								||MainApp.getInstance().getAppType() == 1){
							shapes = MainApp.getInstance()
									.getActiveMediator().getSelectedObjects();
						}
						if(shapes != null && shapes[0] != null
								&& shapes[0].getDataByPointer() instanceof ApplicationChart){
							YozoApplication.getInstance().performActionFromApplication(
									462,
									new Object[] { 2,
											-1, null });
						}else{
							YozoApplication.getInstance().performActionFromApplication(
									462,
									new Object[] { 3,
											selCase, null });
							performRangeActions(newRange);
						}
					}
				}
				// Every gesture end reports the fling velocity through action 716, whether or not
				// the selection changed.
				YozoApplication.getInstance().performActionFromApplication(
						716, flingVelocityY);
			}
			return touchHandled;
		}
		return false;
	}

	public void resetRangeSelection() {
		this.rangeSelector.reset();
	}

	public int computeRowOffset(int pane, int row, boolean includeFreezedPart) {
        if (row < 0) {
                return 0;
        }
        // Row indexes above 65536 are clamped before any heights are summed.
        if (row > 65536) {
                row = 65536;
        }
        int pivotStartRegionDy = 0;
        if (includeFreezedPart) {
                if (pane == 2 || pane == 3) {
                        pivotStartRegionDy = getSplitY();
                        int viewMode = sheetViewModel.getSplitFreezeType();
                        if ((viewMode & 3) != 0) {
                                pivotStartRegionDy += SheetLayout.tabBarMargin;
                        }
                } else {
                        pivotStartRegionDy = getViewY();
                }
        } else {
                pivotStartRegionDy = getRowStartPosition(pane);
        }
        int pivotRow = getRegionStartRow(pane);
        // Panes 0 and 1 share the row cache at 6; panes 2 and 3 share the one at 15.
        int cacheIndex = (pane < 2) ? 6 : 15;
        int[] cell = cellSpanBuffer;
		int lastPivotRow = cell[cacheIndex + 0];
		int pivotRegionDy = 0;
		// Same cache rule as in computeColumnOffset. With a first row of 0 and a cached row of
		// 100, a request for 60 walks back from 100 (120 >= 100), while a request for 40 restarts
		// from 0.
		if (lastPivotRow < pivotRow || (row << 1) < (lastPivotRow + pivotRow)) {
			// 必须重新计算
			lastPivotRow = pivotRow;
		} else {
			pivotRegionDy = cell[cacheIndex + 1];
		}
		if (row > lastPivotRow) {
			pivotRegionDy += getScaledRowHeight(lastPivotRow, row - 1);
		} else if (row < lastPivotRow) {
			pivotRegionDy -= getScaledRowHeight(row, lastPivotRow - 1);
		}
		if (row > pivotRow && row != lastPivotRow) {
			int kk = cacheIndex;
			cell[kk + 0] = row;
			cell[kk + 1] = pivotRegionDy;
		}
		return pivotStartRegionDy + pivotRegionDy;
	}

	public void focusSheet() {
		// If the sheet has a selected shape, the shape view takes focus. Otherwise the sheet
		// itself takes focus, unless it is a chart sheet.
		if (!((SSShapeObjectManager) activeSheet.getShapeModel()).hasSelectedObject()) {
			if (!activeSheet.isChartSheet()) {
				prepareInput();
				requestFocus();
			}
		} else {
			shapeView.requestFocus();
		}
	}

	public void removeViewModel(int viewID) {
		model.removeBookViewModel(viewID);
		// The active view ID is read back from the book after removal, because the removed view
		// may have been the active one.
		activeViewId = model.getActiveViewID();
	}
}
