package emo.ss.ctrl;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;
import app.editor.EditHandler;
import app.editor.ShapeObject;
import app.sheet.autofilter.CellValidator;
import app.selection2.RegionBuffer;
import app.selection2.RegionSelection;
import app.selection2.TraceManager;
import rowheader.ColumnHeaderController;
import rowheader.RowHeaderController;
import app.sheet.PaneController;
import com.android.java.awt.Point;
import com.android.java.awt.image.w;
import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.main.YozoApplication;
import emo.simpletext.control.TextChangeListener;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.list.TouchSelectionHandler;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.state.SheetViewModel;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.plugins.shape.SheetShapeController;
import emo.ss.plugins.shape.SheetShapeView;
import java.util.ArrayList;
import java.util.Vector;

/**
 * This layout hosts the active worksheet's cells, headers, tab bar and shapes, and listens to
 * model, selection, text and input events. When run, it shows the active cell's validation prompt
 * and checks the cell for errors.
 */
public class SheetView extends AbsoluteLayout implements SheetTableListener, SheetActionListener, SelectListener,
		SheetEventListener, IndexedValueListener, w, AttributedObject, TextChangeListener, OnFocusChangeListener,
		OnTouchListener, OnKeyListener, Runnable, PivotCellProvider, OnHoverListener
{
	private int dirtyFlags;
	private int[] rowHeightCache;
	private int cachedRow;
	private BasicRange[] chartDataRanges;
	private int cachedColumn;
	private String currentSelectRange;
	private Scroller scroller;
	private boolean hyperlinkStatus;
	private int scrollCurrX;
	private int scrollCurrY;
	private float flingVelocityY;
	private SheetShapeController shapeMediator;
	private SheetShapeView shapeView;
	private int touchMode;
	private GraphicsMediator graphicsMediator;
	private float zoomScale;
	private int downX;
	private int downY;
	private int touchState;
	private int dragHandleSize;
	int viewState;
	private int keyState;
	private int mouseState;
	private Rect clipRect;
	private Rect dirtyRect;
	private Point touchPoint;
	private int dragState;
	private int anchorRow;
	private int anchorCol;
	private int dashSheetID;
	private boolean enterKeyEvent;
	private final boolean readOnly;
	private int dragDistance;
	public Drawable arrowLeft;
	public Drawable arrowRight;
	public Drawable arrowUp;
	public Drawable arrowDown;
	private Drawable handleDrawable;
	private int[] cellSpanBuffer;
	private SpreadsheetBook model;
	private int activeViewId;
	private Worksheet activeSheet;
	private int mode;
	private SheetViewModel sheetViewModel;
	private float[] cachedColumnWidths;
	private RowHeaderController rowHeader;
	private ColumnHeaderController columnHeader;
	private CellSelection selectionModel;
	private SheetRangeSelection rangeSelector;
	private TraceManager auditingController;
	private CellEditorHost cellEditorHost;
	private SheetTabBar tabBar;
	private EditHelper editHelper;
	private PaneController paneController;
	private TouchSelectionHandler listView;

	public void startAuditing(int col, int width) {
		// The trace manager is created and registered as an auditing listener on first use only.
		// Later calls reuse it.
		if (auditingController == null) {
			auditingController = new TraceManager(this);
			model.addAuditingListener(auditingController);
		}
		auditingController.removeValidateAddress(col, width);
	}
	public int getScaledRowHeight(int row, int h) {
		int needH;
		// Heights above 0xffff are clamped to 0xffff before the sheet scales them.
		if(h>0xffff)
			needH = 0xffff;
		else
			needH = h;
		return activeSheet.getViewRowHeigth(row, needH, zoomScale);
	}
	public void refreshActiveTable(){
		// Only the active table refreshes. The formula bar is updated before the model is checked
		// for null.
		if(MainApp.getInstance().getActiveTable()!=this) return;
		updateFormulaBar();
		if(model==null)return;

		if(editHelper != null){
			editHelper.refresh();
		}
	}

	public void setSheetView(int nViewID) {
		model.changeBookViewID(nViewID+1, nViewID);
		activeViewId = nViewID;
		tabBar.changeViewID(nViewID);
	}
	public void releaseTable(boolean isDispose){

		// Validation state and copied data are cleared on every call, and dispose runs only when
		// isDispose is false.
		CellValidator.resetValidationState(this, false);
		CopyHelper2.clear();

		if(!isDispose){
			dispose();
		}
	}
	/**
	 * 获取指定列范围的列宽和 输入列索引从 0 开始。
	 *
	 * @param colStart , 起单列索引。
	 * @param colEnd   ， 终单列索引。
	 * @return . 指定列范围的列宽和，若起单列索引大于终单列索引,返回值为 0。
	 */
	public int getColumnsWidthSum(int colStart, int colEnd) {
		// Column indices stop at 16383, so colStart 0 with colEnd 20000 sums columns 0 to 16383.
		// If colStart exceeds colEnd the loop never runs and 0 is returned.
		if(colEnd>0x3fff)colEnd=0x3fff;

		int width =0;
		for(;colStart<=colEnd;colStart++){
			width+=getColumnWidth(colStart);
		}
		return width;
	}
	public void resetCaches(boolean resetZoom, int changedState,
							int level) {

		if (resetZoom) {
			sheetViewModel = (SheetViewModel) activeSheet.getSheetViewModel(activeViewId);
			zoomScale = sheetViewModel.getZoomPercent() * Math.min(activeSheet.getRowZoom(), activeSheet.getColumnZoom());
		}
		if (changedState != 0) {
			float[] buf = cachedColumnWidths;
			// Any nonzero changedState marks all 16384 column widths as uncomputed with -1, so
			// cachedColumnWidths must hold at least 16384 entries.
			for (int i = 16383; i >= 0; i--) {
				buf[i] = -1;
			}
			int[] temp_buf;
			if (changedState > 0) {
				// The row cache is allocated and cleared only when changedState is positive and
				// the sheet has hidden rows or columns. Otherwise it keeps its old contents or
				// stays null.
				if (activeSheet.hasRowColumnHide(false , -1)) { // set the cache's values only when necessary
					temp_buf = rowHeightCache;
					if (temp_buf == null) {
						temp_buf = new int[16384];
						rowHeightCache = temp_buf;
					}
					for (int i = 16383; i >= 0; i--) {
						temp_buf[i] = -1;
					}
				}
			}
		}

		if (level > 0) {
			// invalidate cache
			int[] temp_buf = cellSpanBuffer;
			// Level above zero clears every third slot from 33 down to 0 (33, 30, ..., 3, 0), so
			// cellSpanBuffer must hold at least 34 entries. A negative level clears only slots 3,
			// 12, 21 and 30.
			for (int i = 33; i >= 0; i-=3) {
				temp_buf[i] = -1;
			}
			cachedColumn = -1;
			cachedRow = -1;
		} else if (level < 0) {
			// reset cache
			cachedColumn = -1;
			cachedRow = -1;
			int[] temp_buf = cellSpanBuffer;
			temp_buf[12] = -1;
			temp_buf[3] = -1;
			temp_buf[30] = -1;
			temp_buf[21] = -1;
		}
	}
	public float[] computeFitZoom(){
		int viewId = getActiveRegionViewID();
		float zoomPercent = getZoom();
		int minRow = 65536;
		int minCol = 16384;
		int maxRow = 0;
		int maxCol = 0;
		float width=0,height=0;
		// Shape bounds sum unscaled row heights and column widths, while range bounds sum view
		// sizes at the current zoom.
		if(shapeView.isSelected()){
			ShapeObject[] objects = shapeMediator.getSelectedObjects();
			for (ShapeObject obj : objects){
				if(minRow>obj.getStartRow()){
					minRow=obj.getStartRow();
				}
				if(minCol>obj.getStartColumn()){
					minCol=obj.getStartColumn();
				}
				if(maxRow<obj.getEndRow()){
					maxRow=obj.getEndRow();
				}
				if(maxCol<obj.getEndColumn()){
					maxCol=obj.getEndColumn();
				}
			}
			for (int i = minRow; i <= maxRow; i++) {
				height += activeSheet.getRowHeight(i);
			}
			for (int i = minCol; i <= maxCol; i++) {
				width += activeSheet.getColumnWidth(i);
			}
		} else {
			Vector<BasicRange> selectVector = getSelectVector();
			int rangeNum = selectVector.size();
			for (int i = 0; i < rangeNum; i++) {
				BasicRange range = selectVector.elementAt(i);
				if(minRow>range.getStartRow()){
					// A range spanning 65536 rows or 16384 columns covers whole rows or columns.
					// The active row or column stands in for it, so the fit does not cover the
					// entire sheet.
					if(range.getEndRow()-range.getStartRow() >= 65535){
						minRow = getActiveRow();
					}else{
						minRow=range.getStartRow();
					}
				}
				if(minCol>range.getStartColumn()){
					if(range.getEndColumn()-range.getStartColumn() >= 16383){
						minCol = getActiveColumn();
					}else{
						minCol=range.getStartColumn();
					}
				}
				if(maxRow<range.getEndRow()){
					if(range.getEndRow()-range.getStartRow() >= 65535){
						maxRow = getActiveRow();
					}else{
						maxRow=range.getEndRow();
					}
				}
				if(maxCol<range.getEndColumn()){
					if(range.getEndColumn()-range.getStartColumn() >= 16383){
						maxCol = getActiveColumn();
					}else{
						maxCol=range.getEndColumn();
					}
				}
			}
			for (int i = minRow; i <= maxRow; i++) {
				height += activeSheet.getViewRowHeight(i, zoomPercent);
			}
			for (int i = minCol; i <= maxCol; i++) {
				width += activeSheet.getViewColumnWidth(i, zoomPercent);
			}

		}
		int columnHeaderHeight = 0;
		int rowHeaderWidth = 0;
		if(sheetViewModel.hasHeader()){
			ColumnHeaderController columnHeader = this.columnHeader;
			if(columnHeader!=null){
				columnHeaderHeight= columnHeader.computeRowHeight(zoomPercent);
			}
			RowHeaderController rowHeader = this.rowHeader;
			if(rowHeader!=null){
				rowHeaderWidth= rowHeader.getRowHeaderWidthAt(zoomPercent);
			}
		}
		int viewWidth = getContentWidth(viewId);
		int viewHeight = getContentHeight(viewId);
		float sy = viewHeight/(height+columnHeaderHeight);
		float sx = viewWidth/(width+rowHeaderWidth);
		float zoom;
		// The smaller ratio wins so both dimensions fit. For example, with a view of 800 by 600
		// and content of 1000 by 400 including headers, sx is 0.8 and sy is 1.5, so the zoom
		// becomes 0.8 times the current one.
		if(sy<sx){
			zoom = sy*zoomPercent;
		} else {
			zoom = sx*zoomPercent;
		}
		// A change under 0.05 keeps the current zoom. The result is then clamped to 0.1..4 and
		// returned as zoom, first row and first column.
		if (Math.abs(zoomPercent - zoom) < 0.05f) zoom = zoomPercent;
		if(zoom>4){
			return new float[]{4.0f,minRow,minCol};
		}
		if(zoom<0.1){
			return new float[]{0.1f,minRow,minCol};
		}
		return new float[]{zoom,minRow,minCol};
	}
	@Override
	public void run(){
		if(MainControl.forEIOConvert)return;

		// The prompt is skipped during conversion, when another table is active, without a sheet,
		// or while a shape is selected.
		boolean disableTableOperate = MainApp.getInstance().getActiveTable()!=this;
		if(disableTableOperate){
			return;
		}
		if(activeSheet==null || ((SSShapeObjectManager)activeSheet.getShapeModel()).hasSelectedObject()){
			return;
		}
		CellValidator.showCellPrompt(this);
		checkCellError(getActiveRow(),getActiveColumn());

	}
	public void invalidateHandles(int x, int y) {
		// Handles are invalidated only when readOnly is set, both arrows exist and the column
		// header has a positive height.
		if (!readOnly) {
			return;
		}
		if(arrowLeft==null || arrowRight==null){
			return;
		}
		int lwidth = arrowLeft.getBounds().width();
		int lheight = arrowLeft.getBounds().height();
		int rwidth = arrowRight.getBounds().width();
		int rheight = arrowRight.getBounds().height();
		int headHeight = getColumnHeaderHeight();
		if(headHeight<=0){
			return ;
		}
		// The arrows are centred on the middle of the column header, so a 40 pixel header puts
		// them at y 20.
		int temp = headHeight / 2;
		anchorRow=x;
		anchorCol=temp;
		postInvalidate(x - dragDistance - lwidth, temp-lheight/2, x + dragDistance + rwidth,temp+ rheight/2);
	}
	public int getColumnAtX(int x){
		int wid = 0;
		int col=0;
		for(int i=0;i<16384;i++){
			wid+=getColumnWidth(i);
			if(getRowHeight(i)!=0){
				col=i;
			}

			// This returns the first column whose right edge reaches x. With every column 64 wide,
			// x = 100 gives column 1, since 64 < 100 <= 128.
			if(wid>=x){
				col=i;
				break;
			}

		}
		return col;
	}
	protected void addFormulaFunction(String function) {
		if (function == null || function.length() == 0) return;
		switch (function) {
			case "SUM":
				MainApp.getInstance().getMainControl().formulaBar.addFunction("SUM");//插入公式
				break;
			case "AVERAGE":
				MainApp.getInstance().getMainControl().formulaBar.addFunction("AVERAGE");//插入公式
				break;
			case "COUNT":
				// COUNT is inserted as COUNTA. Any name not listed here is ignored.
				MainApp.getInstance().getMainControl().formulaBar.addFunction("COUNTA");//插入公式
				break;
			case "MAX":
				MainApp.getInstance().getMainControl().formulaBar.addFunction("MAX");//插入公式
				break;
			case "MIN":
				MainApp.getInstance().getMainControl().formulaBar.addFunction("MIN");//插入公式
				break;
		}

    }
	public void refreshSignView(int row,int column){
		cellEditorHost.relayout();
		if(MainApp.getInstance().isSignView()){
			MainApp.getInstance().getIsfKit().refreshState(false,true,false);
		}
	}

	public void setActiveRegionViewID(int viewID) {
		sheetViewModel.setActivePane(viewID);
	}

	public void setActiveSheet(int sheetIndex)  {
		// The tab bar follows only when mode is 0.
		if(mode==0){
			tabBar.setActiveSheet(model.getSheetIndex(sheetIndex));
		}
	}
	public void setChartDataArea(BasicRange[] ranges ) {
		for(SheetViewModel sheetView :((Sheet)activeSheet).getAllSheetViewModel()){
			if(sheetView==null)continue;
			if(ranges==null || ranges.length<1){
				sheetView.setSecondaryRanges(null);
				continue;
			}
			// Each sheet view gets its own clones, so no two views share a range object. Null
			// entries stay null, and a null or empty array clears the ranges.
			BasicRange[] ranges2 = new BasicRange[ranges.length];
			for (int i = 0; i < ranges.length; i++) {
				if(ranges[i]!=null){
					ranges2[i]=  (BasicRange)ranges[i].clone();
				}
			}
			sheetView.setSecondaryRanges(ranges2);
		}
		BasicRange[] sheetRanges = sheetViewModel.getSecondaryRanges();
		// While a formula reference is being picked, the stored chart ranges and range marks are
		// left as they are. Only the rectangles are refreshed.
		if(!getSsMainControl().isFormulaSelect()){
			if(sheetRanges!=null){
				clearRangeMarks();
			}
			chartDataRanges = sheetRanges;
			rangeSelector.setCellRanges(sheetRanges);
		}

		rangeSelector.refreshRects();
		this.invalidateView();
	}
	public void setCurrentSelectRange(String range){
		this.currentSelectRange=range;
	}
	public void setDashSheetID(int sheetIndex){
		this.dashSheetID=sheetIndex;
	}
	public void setEnterKeyEvent(boolean isDown){
		this.enterKeyEvent=isDown;
	}
	public void setFlingVelocityY(float yVelocity) {
		flingVelocityY=yVelocity;
	}
	public void setFormulaTrace(RegionSelection[] selections) {
		((Sheet)activeSheet).setFormulaTrace(selections);
	}
	/**
	 * This method is supposed to be used to inform the view that the view gains focus
	 *
	 * @param bFlag false means losing focus, while true means gaining focus
	 */
	public void setGainFocus(boolean bFlag) {

		// With a shape selected the call returns at once, so focus is neither changed nor
		// requested.
		if(((SSShapeObjectManager)activeSheet.getShapeModel()).hasSelectedObject()){
			return;
		}
		// In sign view the call always counts as losing focus.
		if(MainApp.getInstance().isSignView()){
			bFlag = false;
		}
		if(bFlag== true){
			updateFormulaBar();
		}

		enableInteraction(bFlag);

		if(!this.isFocused()){
			if(getSsMainControl().getQuickFunctionType()!=0)
				getSsMainControl().calculateRange(getSelectVector(),activeSheet);
			if(MainApp.getInstance().getMainControl().formulaBar!=null){
				MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
			}
			requestFocus();
		}
	}
	public void setHyperlinkStatus(boolean flag){
		hyperlinkStatus=flag;
	}
	public void setInputFlag(int flag) {
		// A negative flag is an AND mask that clears bits, and any other value is ORed in. To
		// clear bit 4, pass ~4: 0b0110 & ~0b0100 gives 0b0010.
		if (flag < 0) {
			dragHandleSize &= flag;
		} else {
			dragHandleSize |= flag;
		}
	}
	public void setListView(TouchSelectionHandler listView){
		// Only the first handler is kept, and later calls are ignored.
		if(this.listView==null){
		this.listView=listView;
		}
	}
	public void setMouseInt(int mouseInt) {
		mouseState=mouseInt;
	}
	public void setOffsetX(int offsetX) {
		sheetViewModel.setFreezeRow(offsetX);
	}
	public void setOffsetY(int offsetY) {
		sheetViewModel.setFreezeColumn(offsetY);
	}
	public void setOtherTableFlag(boolean isOtherTable){
		rangeSelector.setAltSelection(isOtherTable);
	}
	public void setRangeFlag(boolean flag){
		if(!flag){
			rangeSelector.updateCrossSheet(false);
			rangeSelector.setEnabled(true);
		}else{
			rangeSelector.setEnabled(false);
		}
		rangeSelector.resetSelection();
		getSsMainControl().setFormulaSelectFlag(flag, flag);

	}
	public void setScrollCurrX(int l) {
		scrollCurrX=l;
	}
	public void setScrollCurrY(int l) {
		scrollCurrY=l;
	}
	public void setSelectRange(BasicRange selRange) {
		selectRange(selRange, true);
	}
	public void setSelectSheets(int[] sheetIndex) {
		tabBar.setSelectSheets(sheetIndex);
		model.setSelectSheetsIndex(sheetIndex, activeViewId, 0L);
		if (sheetIndex.length != 1 && !getSsMainControl().canSelection()) {
			int[] activeSheets = tabBar.getSheetsModel().getSelectedSheets();
			Vector<BasicRange> vector = getSelectVector();
			int row = getActiveRow();
			int column = getActiveColumn();
			// This is reached whenever the new selection is not exactly one sheet. Each selected
			// sheet gets its own clone of the current selection and the same active cell, so the
			// sheets never share one vector.
			for (int i = activeSheets.length -1; i >= 0; i--) {
				Worksheet sheet  = model.getSheet(activeSheets[i]);
				if(sheet.getSheetChartFlag()){
					Object cellData = sheet.getAuxSheet().getCellObject(202, 1);
					if(cellData instanceof ApplicationChart){
						VChart vc = ((ApplicationChart) cellData).getVChart();
						if(vc!=null){
							vc.setSelectedItem(-1);
							vc.getChartMediator().deSelectAll();
						}
					}
				}
				if(MainApp.getInstance().getMainControl().formulaBar!=null){
					MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(1);
				}
				sheet.setSelectVector((Vector<BasicRange>) vector.clone(), activeViewId,false);
				sheet.setActiveCell(activeViewId,row, column);
			}
		}
		// With several sheets selected, the shape selection and cell editing end and the cursor is
		// hidden.
		if(sheetIndex.length>1 ){
			if(shapeMediator!=null){
				shapeMediator.removeLastSelection();
			}
			stopCellEditing();
			hideCursor();
		}
		// The action is posted on the calling thread's looper and runs 50 ms later.
		if(MainApp.getInstance().mShowComment){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					YozoApplication.getInstance().performActionFromApplication(835,null);
				}
			},50);
		}
	}
	/**
	 * Set the selected ranges.
	 * 
	 * @param vector
	 *            ranges to select, the last one becomes active
	 */
	public void setSelectVector(Vector<BasicRange> vector) {
		// An active shape selection is dropped and focus given up before cells are selected.
		if (shapeMediator != null && shapeMediator.getView().isSelected()) {
			shapeMediator.removeLastSelection();
			setGainFocus(false);
		}
		
		// The last range becomes the active one. An empty vector passes index -1.
		selectionModel.selectRanges(vector, vector.size() - 1, true);
	}
	/**
	 * 设置当前活动表视图中对象的缩放比例。
	 *
	 * @param zoom
	 *            . 缩放比例。
	 */
	public void setShapeZoom(float zoom) {
		ArrayList<EditHandler> bases = shapeMediator.getViewCollection();
		float scalex;//获取放大比例
		// This is the same scale as zoomScale in resetCaches: zoom times the smaller of the row
		// and column zoom. For example, zoom 1.5 with row zoom 1 and column zoom 0.8 gives 1.2.
		scalex=zoom*Math.min(activeSheet.getRowZoom(),activeSheet.getColumnZoom());
		int size = bases.size();
		for (int i = 0; i < size; i++) {
			SheetShapeView base = (SheetShapeView) bases.get(i);
			base.setViewScale(scalex);
			base.stopChartEdit();
		}
	}
	public void setShowCircleCell(boolean showFlag) {
		activeSheet.setShowCircleCell(showFlag);
	}
	/**
	 * This follows the same rule as setInputFlag: negative values clear bits by masking, and
	 * others set them.
	 */
	public void setStatusFlags(int flag) {
		if (flag < 0) {
			dirtyFlags &= flag;
		} else {
			dirtyFlags |= flag;
		}
	}
	public void setTabFirstSheet(int sheetIndex) {
		((WorkBook) model).getBookViewModel(activeViewId).setFirstSheet(sheetIndex);
	}
	public void setTabeIndex(int tableIndex) {
	}
	/**
	 * Set scroller of view to control scrolling effect
	 * 
	 * @param scroller
	 *            Scroller to control scrolling effect
	 */
	public void setTableScroller(Scroller scroller) {
		this.scroller = scroller;
	}
	public void setTableSheetID(int sheetIndex){
		tabBar.setActiveSheet(model.getSheetIndex(sheetIndex));
	}
	public void setValidateAddress(RegionBuffer rb) {
		((Sheet)activeSheet).setValidateAddress(rb);
	}
	public void setValidationCell(int[][] address) {
		if(auditingController==null){
			auditingController = new TraceManager(this);
			model.addAuditingListener(auditingController);
		}
		// Nothing happens when no addresses are stored and none are given.
		if(((Sheet)activeSheet).getValidateAddress()==null&&address==null)return;
		auditingController.setValidateAddresses(address);
		this.clearScrollPending();
	}

	public void setVisibleSheet(int sheetIndex) {
		if(mode==0) {
			tabBar.setVisibleSheet(model.getSheetIndex(sheetIndex));
		}
	}
	public void setZoom(float zoom) {
		postRangeUpdate(zoom, null);
	}

    protected void setZoomNoUndo(float zoom) {
		float oldZoom = activeSheet.getZoomPercent(activeViewId);
		if(oldZoom != zoom){
			setShapeZoom(zoom);
		}
		int[] activeSheets = getSelectSheetsID();
		if(activeSheets.length>1){//同时放大所有选中表
			// The model's reset flag is off during the loop and restored to its previous value
			// afterwards.
			boolean oldResetFlag = model.getResetFlag();
			model.resetFlag(false);
			for (int i = activeSheets.length -1; i >= 0; i--) {
				Worksheet sheet  = model.getSheet(activeSheets[i]);
				// Zooms are compared as truncated whole percents, so 1.004 and 1.0 both count as
				// 100 and that sheet is skipped.
				int preZoom = (int) (sheet.getZoomPercent()*100);
				if(preZoom !=(int) (100*zoom)){
					sheet.setZoomPercent(zoom, activeViewId, 0);
				}
			}
			model.resetFlag(oldResetFlag);
		}
		else{
			if(oldZoom == zoom){
				// caches are rebuilt even when the zoom is unchanged
				resetCaches(true, 1, 1);
				return;
			}
			activeSheet.setZoomPercent(zoom, activeViewId, 0);
		}


		resetCaches(true, 1, 1);
	}
}
