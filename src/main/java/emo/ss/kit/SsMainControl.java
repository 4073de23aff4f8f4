/*
 * Holds the spreadsheet's editing and selection state and drives a status bar, which the
 * constructor picks for phone or larger screens. Status text, extend/add mode and end mode are
 * kept as strings on that status bar, so the setters and getters here read and write the same
 * object. calculateRange fills the shared sum array with selection statistics, masked by the bit
 * flags from getQuickFunctionType; setQuickFunctionType toggles those flags and then recalculates.
 * setFormulaSelectFlag records the table where formula reference picking began.
 * stoppedFormulaSelect later hands that table to the IndexedValueListener objects registered
 * through addTransferSelectionListener.
 */
package emo.ss.kit;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.calc.function.FormulaText;
import app.calc.function.FunctionUtil;
import app.formula.parser.FormulaParser2;
import sheet.selection.SelectionState;
import app.sheet.render.RangeRenderUtil;
import app.editor.EditHandler;

import com.android.java.awt.geom.Rectangle2D;
import com.cydetia.swing.event.EventListenerList;

import emo.commonkit.SheetUtils;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.commonkit.UndoHelper;
import emo.commonobj.CellReference;
import emo.commonobj.RangeAddress;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.object.CellAddress;
import emo.interfaces.pg.PlaceholderInterface;
import emo.interfaces.ss.CellEditorController;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.ss.ctrl.PhoneStatusBar;
import emo.ss.ctrl.SheetView;
import emo.ss.ctrl.StatusBarBase;
import emo.ss.plugins.shape.SheetShapeTouchHandler;
import emo.ss.filter.CalcServices;

import java.util.Vector;

public class SsMainControl implements CellEditorController {

	private boolean isEditing;
	private CellEditorHost editor;
	public boolean isFormulaEdit;
	private boolean isFormulaSelect;
	/**
	 * Six statistic slots filled by FunctionUtil.computeStatistics. calculateRange sets each slot
	 * whose bit is clear in the quick-function mask to NaN before handing the array to the status
	 * bar.
	 */
	private double[] sum = new double[6];
	private int focusOwner;
	private int display;
	private boolean firstAction;
	private boolean cellSortingFlag;
	private boolean canSelection;
	private EventListenerList listenerList;
	public boolean endProcessed;
	private boolean realMouseDoubleClick;
	private int tableCount;
	private boolean keyScrolling;
	/**
	 * Active cell captured when formula selection starts in R1C1 mode; both stay -1 otherwise.
	 */
	public int rcActiveRow = -1, rcActiveCol = -1;
	/**
	 * Starts true, meaning no formula reference picking is in progress; stoppedFormulaSelect
	 * notifies listeners only while this is false.
	 */
	private boolean stoppedFormulaSelect = true;
	private int editViewID = -1;//正在编辑的视图ID
	private int editSheetID = -1;//正在编辑公式的表格ID
	/**
	 * Set by setFormulaSelectFlag and passed to listeners by stoppedFormulaSelect, which clears it
	 * when no edit is active; dispose also clears it.
	 */
	private SheetView formulaStartTable; // 公式栏开始选择的表格
	private boolean firstMouseDoubleClick;
	public StatusBarBase statusBar;

	public SsMainControl(Context context) {
		// Phone and mini-pad builds use PhoneStatusBar and other devices use StatusBarBase; the
		// listener list is created here so add and remove calls find it.
		if (SystemConfig.PHONE || SystemConfig.MINI_PAD) {
			statusBar = new PhoneStatusBar(context);
		} else {
			statusBar = new StatusBarBase(context);
		}
        listenerList = new EventListenerList();
		statusBar.updateDecimalLabel();
	}

	private void fireStoppedFormulaSelecting(SheetView table, int type){//通知公式选择结束
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList keeps alternating class and listener entries, so the loop steps by two
        // from the last pair, notifies the most recently added listener first and skips entries of
        // other classes.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == IndexedValueListener.class) {
                ((IndexedValueListener) listeners[i+1]).onIndexedValue(table,type);
            }
        }

    }

 	private boolean isOneCell(Vector v) {
 		boolean one = false;
 		// True only for exactly one selected range of one row by one column; a null vector,
 		// several ranges or a null first range give false.
 		if(v != null && v.size() == 1) {
 			BasicRange r = (BasicRange) v.get(0);
 			if(r != null && r.getRowCount() == 1 && r.getColumnCount() == 1)
 				one = true;
 		}
    	return one;
    }

 	@Override
 	public void addTransferSelectionListener(IndexedValueListener l){//添加公式选择结束监听器
        if (l != null) {
            listenerList.add(IndexedValueListener.class, l);
        }

    }

    @Override
    public void calculateRange(Vector v, Worksheet ws) {
    	// The type is a bitmask in which bit i keeps statistic sum[i]. For example, type 5 keeps
    	// sum[0] and sum[2], and the loop below sets the other four slots to NaN as t runs 1, 2,
    	// 4, 8, 16, 32.
    	int type = getQuickFunctionType();
    	boolean is_one_cell = isOneCell(v);
    	if (type != 0 && !is_one_cell) {
    		// While the sort flag is set, the method returns before touching sum or the status
    		// bar, leaving the previous values shown.
    		if(cellSortingFlag) return;
    		FunctionUtil.computeStatistics(sum, ws, v);

    		int t = 1;

    		for(int i = 0; i < sum.length; i++, t *= 2) {
    			if ((t & type) == 0) {
    				sum[i] = Double.NaN;
    			}
    		}
    		statusBar.setValues(-1, sum);
    	} else {
    		// When no statistic is chosen or a single cell is selected, every slot becomes NaN. A
    		// one-cell selection still passes the stored display value to the status bar; other
    		// selections pass -1.
    		for(int i = 0; i < sum.length; i++) {
    			sum[i] = Double.NaN;
    		}
    		statusBar.setValues(is_one_cell ? display : -1, null);
    	}
    }

    @Override
    public boolean canSelection() {
    	return canSelection;
    }

    public boolean canTransfered(KeyEvent k) {
    	int keyCode = k.getKeyCode();
    	int modifier = k.getModifiers();

    	// Enter counts only without Alt, Delete and Insert only with some modifier, and Back only
    	// with Ctrl; the other keys count whatever modifiers are held.
    	return (!k.isAltPressed() && keyCode == KeyEvent.KEYCODE_ENTER) ||
    			keyCode == KeyEvent.KEYCODE_ESCAPE ||
    			keyCode == KeyEvent.KEYCODE_TAB ||
    			keyCode == KeyEvent.KEYCODE_F4 ||
    			keyCode == KeyEvent.KEYCODE_F5 ||
    			keyCode == KeyEvent.KEYCODE_PAGE_DOWN ||
    			keyCode == KeyEvent.KEYCODE_PAGE_UP ||
    			keyCode == KeyEvent.KEYCODE_F3 ||
    			(modifier != 0 && keyCode == KeyEvent.KEYCODE_DEL) ||
    			(modifier != 0 && keyCode == KeyEvent.KEYCODE_INSERT) ||
    			(k.isCtrlPressed() && keyCode == KeyEvent.KEYCODE_BACK);
    }

    @Override
    public void cancelExtFlag() {
    	statusBar.setExt("");
    }

    public Object checkObject(int type, Object obj) {
    	return null;
    }

    @Override
    public void clearEndMode() {
    	if (statusBar.getInsertType() != null) {
			// Only the end-mode text is cleared; other insert types stay.
			if (statusBar.getInsertType().equals("结束")) {
				statusBar.setInsertType("");
			}
    	}
    }

    @Override
    public void decreaseTableCount() {
    	--tableCount;
    }

    public void displayNum(PivotCellProvider table, int num) {
		// The value is stored even when the selection is not one cell, so a later calculateRange
		// on a single cell can show it.
		display = num;
		if(!isOneCell(((SheetView)table).getSelectVector())) {
			return ;
		}
		statusBar.setValues(display, null);
	}

    @Override
    public void dispose() {
        Object[] listeners = listenerList.getListenerList();
        // Walks the pairs from the end, removing each IndexedValueListener and nulling its slot in
        // the returned array.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == IndexedValueListener.class) {
                listenerList.remove(IndexedValueListener.class, (IndexedValueListener) listeners[i+1]);
                listeners[i+1] = null;
            }
        }
        // The editor is disposed and dropped, so getCellEditorComponent returns null afterwards.
        if(editor != null){
        	editor.dispose();
        	editor = null;
        }
    	SheetLayoutUtil.dispose();
    	RangeRenderUtil.releaseRenderers();
    	formulaStartTable = null;
    	CalcServices.release();
    }

    @Override
    public CellEditorHost getCellEditor() {
    	return editor;
    }

    @Override
    public View getCellEditorComponent() {
    	return editor == null ? null : editor.getEditorView();
    }

    @Override
    public int getDisplay() {
    	return display;
    }

    @Override
    public int getEditSheetID() {
		return editSheetID;
	}

	@Override
	public int getEditViewID() {
		return editViewID;
	}

    @Override
    public int getExtendFlag() {
    	String t = statusBar.getExt();
    	// Maps the status bar's extend text to a code: add mode gives 2, extend mode 1, anything
    	// else 0. setSelectRange relies on these codes.
    	if (t.equals("添加")) {
    		return 2;
    	} else if (t.equals("扩展")) {
    		return 1;
    	} else {
    		return 0;
    	}
    }

    public Dialog getFindReplaceDialog(Context owner, PivotCellProvider table, int type, PlaceholderInterface pi) {
    	return null;
    }

    @Override
    public int getFocusOwner() {
    	return focusOwner;
    }
    
    public SheetView getFormulaStartTable() {
		return formulaStartTable;
	}

    @Override
    public String getInsertType() {
     	return statusBar.getInsertType();
    }

    public SpreadsheetBook getLinkBook(){
    	return SelectionState.getCurrentSheet();
    }

    public int getLinkEndRow(){
    	return SelectionState.getAnchorColumn();
    }

    public Worksheet getLinkSheet() {
        return SelectionState.getActiveSheet();
    }

    public int getLinkStartColumn(){
    	return SelectionState.getColumn();
    }

    public int getLinkStartRow(){
    	return SelectionState.getRow();
    }

    @Override
    public int getQuickFunctionType() {
    	// The quick-function bitmask is kept in UndoHelper's undo-limit value, which
    	// setQuickFunctionType toggles.
    	return UndoHelper.getUndoLimit();
    }

    @Override
    public Rectangle2D.Float getSSRectBound(EditHandler handler){
    	return SheetShapeTouchHandler.getSheetBounds(handler);
    }

    @Override
    public int getTableCount() {
    	return tableCount;
    }

    @Override
    public void increaseTableCount() {
    	++tableCount;
    }

    @Override
    public boolean isEditing() {
    	return isEditing;
    }

    @Override
    public boolean isEndMode() {
		String insert_type = statusBar.getInsertType();
		if((insert_type != null) && (insert_type.equals("结束")))
			return true;
		else
			return false;
    }

    @Override
    public boolean isFirstAction() {
    	return firstAction;
    }

    public boolean isFirstMouseDoubleClick() {
		return firstMouseDoubleClick;
	}

    @Override
    public boolean isFormulaEdit() {
    	return isFormulaEdit;
    }

    @Override
    public boolean isFormulaSelect() {
    	return isFormulaSelect;
    }

    public boolean isFormulaSelectStopped(){
    	return stoppedFormulaSelect;
    }

    @Override
    public boolean isKeyScrolling() {
    	return keyScrolling;
    }

    public boolean isValid() {
    	return SelectionState.isValidSelection();
    }
    
    public void linkRangeObjectDispose(){
    	RangeRenderUtil.releaseRenderers();
    }

    public void linkRangeUtilityDispose() {
		LinkRangeUtil.dispose();
	}

	@Override
	public double parseNumber(String t, Worksheet ws, int type) {
		return FormulaParser2.parseNumber(t, ws, type);
	}

	public double parseNumberIgnore1904Flag(String t) {
		return FormulaParser2.parseNumberIgnore1904Flag(t);
	}

	public boolean realMouseDoubleClick() {
		return realMouseDoubleClick;
	}

	@Override
	public void refreshTrackInfo() {
		statusBar.updateTextColor();
    }

    @Override
    public void removeTransferSelectionListener(IndexedValueListener l){
    	if (l != null) {
            listenerList.remove(IndexedValueListener.class, l);
        }
    }

    public String revertAddress(CellReference tg, Worksheet ws, int row, int col) {
    	return FormulaText.addressToText(tg, ws, row, col);
    }

    public String revertAddress(CellAddress ra, int row, int col){
    	return FormulaText.cellAddressToText(ra, row, col);
    }

    @Override
    public void setCellEditor(CellEditorHost editor) {
    	this.editor = editor;
    }

    @Override
    public void setCanSelection(boolean b) {
    	canSelection = b;
    }

    @Override
    public void setCellSortFlag(boolean b) {
    	cellSortingFlag = b;
    }

    @Override
    public void setEditingFlag(Worksheet ws, boolean b) {
		// The status text is refreshed only when the flag changes, but firstAction is reset on
		// every call.
		if (isEditing != b) {
			isEditing = b;
			setStatus(ws);
		}
		firstAction = false;
	}

	@Override
	public void setEditSheetID(int editSheetID) {
		this.editSheetID = editSheetID;
	}

	@Override
	public void setEditViewID(int editViewID) {
		this.editViewID = editViewID;
	}

	public void setEndMode() {
	}

    @Override
    public void setExt(String t) {
    	statusBar.setExt(t);
    }

    @Override
    public void setExtendFlag(String type) {
    	statusBar.setExt(type);
    	firstAction = false;
    }

    public void setExtendFlag(boolean flag) {
    	String type = statusBar.getExt();
    	if(flag) {
    		// True toggles add mode and resets endProcessed; false toggles extend mode. Switching
    		// from one mode to the other replaces the text, so extend mode with flag true becomes
    		// add mode.
    		if(type.equals("添加")) {
    			statusBar.setExt("");
    		} else {
    			statusBar.setExt("添加");
    		}
    		endProcessed = false;
    	} else {
    		if(type.equals("扩展")) {
    			statusBar.setExt("");
    		} else {
    			statusBar.setExt("扩展");
    		}
    	}
    	firstAction = false;
    }

    @Override
    public void setFirstAction(boolean flag) {
    	firstAction = flag;
    }

    @Override
    public void setFirstMouseDoubleClick(boolean flag) {
		firstMouseDoubleClick = flag;
	}

    public void setFix() {
		statusBar.updateDecimalLabel();
	}

    @Override
    public void setFocusOwner(int type) {
    	focusOwner = type;
    }

    @Override
    public void setFormulaEdit(boolean b) {
		isFormulaEdit = b;
	}

    @Override
    public void setFormulaSelectFlag(boolean b, boolean s) {
    	// 是否由公式编辑进入了选取
		if (isFormulaSelect != b) {
			isFormulaSelect = b;
		}
		canSelection = s;

	    // R1C1 模式下记录活动单元格位置
		if (UndoHelper.isDataTableRcMode()) {
			rcActiveRow = MainApp.getInstance().getActiveTable().getActiveRow();
			rcActiveCol = MainApp.getInstance().getActiveTable().getActiveColumn();
		} else {
			rcActiveRow = -1;
			rcActiveCol = -1;
		}
		SheetView v = null;
		// The edited view is the parent of the cell editor's view; without an editor, v stays
		// null.
		if (getCellEditor() != null) {
			v = (SheetView) getCellEditor().getEditorView().getParent();
		}
		if (s) { // 如果进入了公式选取状态
			// On entering selection, the editor's table becomes the start table and its active
			// cell is saved. When no editor is attached, the application's active table is used
			// instead.
			if (v != null) { formulaStartTable = v;
				v.getSelectRange().saveActiveCell();
			} else {
				v = MainApp.getInstance().getActiveTable();
				formulaStartTable = v;
			}
		} else {
			// On leaving selection, a table whose active sheet view differs from editViewID is
			// flagged as another table. The start table is then set to v, which may be null.
			if (v != null && editViewID != v.getActiveSheetViewID()) {
				// 如果当前表不是编辑中的表格
				v.setOtherTableFlag(true);
			}
			formulaStartTable = v;
		}
		firstAction = false;
    }

    @Override
    public void setFormulaSelectStopped(boolean isStopped){
    	stoppedFormulaSelect = isStopped;
    }

    @Override
    public void setInsertType(String type) {
    	statusBar.setInsertType(type);
    }

    @Override
    public void setKeyScrolling(boolean b) {
    	keyScrolling = b;
    }

    public void setQuickFunctionType(PivotCellProvider table, int x) {
    	// Flips bit x of the stored mask: x=2 gives t=4, so a mask of 5 becomes 1. The current
    	// selection is then recomputed so the status bar reflects the new mask at once.
    	int t = 1 << x;
    	int undoLimit = UndoHelper.getUndoLimit();
    	UndoHelper.setUndoLimit(t ^ undoLimit);
    	SheetView sheetView = (SheetView) table;
    	Worksheet activeSheet = sheetView.getActiveSheet();
    	Vector v = sheetView.getSelectVector();
    	calculateRange(v, activeSheet);
    }

    public void setRealMouseDoubleClick(boolean b) {
		realMouseDoubleClick = b;
	}
    /**
     * 设置选择区域
     * @param table
     * @param event
     * @param ctrlMask
     * @param row
     * @param col
     */
    public void setSelectRange(SheetView table, MotionEvent event, int ctrlMask, int row, int col) {
    	if (table == null){
    		return;
    	}
		// A touch outside extend mode starts a fresh selection unless add mode is on, in which
		// case existing ranges are kept; both paths then set the active cell below.
		if (event != null && getExtendFlag() != 1) {
			if (getExtendFlag() == 2) {// 添加状态
				
			} else {// 不在添加状态
				table.getSelectRange().clearSelection();
			}
		} else {
			// With no event, or in extend mode, existing selections grow to (row, col) and the
			// method returns early; only an empty selection falls through to set the active cell.
			RangeAddress[] rangeAddresses = table.getSelectRange().getSelections();
			if (rangeAddresses != null && rangeAddresses.length != 0) {// 扩展模式的其他情况
				table.getSelectRange().extendSelectionTo(row, col);
				showFormulaRangeTip(table, ctrlMask, row, col);
				return;
			}
		}
		table.getSelectRange().setActiveCell(row, col);
    }

    @Override
    public void setStatus(Worksheet ws) {
		// Without selection, or with focusOwner 1, the text follows editing: ready when idle,
		// input for focus 0, edit for focus 1, and unchanged for other focus values. An active
		// selection with any other focus shows input.
		if (!canSelection || focusOwner == 1) {
			if (!isEditing) {
				statusBar.updateStatusText(ws, "就绪");
			} else {
				switch(focusOwner) {
				case 0:
					statusBar.updateStatusText(ws, "输入");
					break;
				case 1:
					statusBar.updateStatusText(ws, "编辑");
					break;
				}
			}
		} else {
			statusBar.updateStatusText(ws, "输入");
		}
	}

	@Override
	public void setStatus(Worksheet ws, int focusOwner) {
		// The new focus is stored before the status text is recomputed from it.
		this.focusOwner = focusOwner;
		setStatus(ws);
	}

	@Override
	public void setStatus(Worksheet ws, String type) {
    	statusBar.updateStatusText(ws, type);
    }

	@Override
	public void setStatus(String type) {
		statusBar.setStatus(type);
	}

	@Override
	public void setStatusBarComment(int row, int col) {
		SheetUtils.showStatusBarComment(row, col);
	}

	@Override
	public void setSum(String type) {
		statusBar.setSum(type);
    }

	public void setVisible(boolean s) {
		statusBar.setVisible(s);
	}

	/**
	 * 公式选择范围
	 */
	public void showFormulaRangeTip(SheetView table, int ctrlMask, int row, int col) {
	}

	public void ssUtilityDispose() {
		SheetLayoutUtil.dispose();
	}

	@Override
	public boolean stoppedFormulaSelect(PivotCellProvider table, int rcMode) {
		// 公式编辑进入引用后在点其他单元格退出引用
		if (stoppedFormulaSelect == false) {
			// Listeners hear the end of picking with the start table and rcMode. The stopped flag
			// and start table are reset only when no cell is being edited, so picking can resume
			// within the same edit. Returns true whenever a notification was sent.
			fireStoppedFormulaSelecting(formulaStartTable,rcMode);
			if (!isEditing) {
				stoppedFormulaSelect = true;
				formulaStartTable=null;
			}
			return true;
		}
		return false;
	}

	@Override
	public void updateCircularStatus(boolean isError) {
		statusBar.refreshStatusText();
	}

	/**
	 * 刷新状态栏的显示
	 * @param isRef
	 * @param isRecalc：是否重新计算选区的统计值
	 */
	public void updateStatusBar(boolean isRef, boolean isRecalc) {
		// isRef goes to updateCircularStatus, which refreshes the status text without reading it.
		updateCircularStatus(isRef);
		// Statistics are recomputed only on request and only when a current document and sheet
		// exist, using that sheet's selection.
		if(isRecalc && DoorsRegistry.getCurrent() != null) {
			Worksheet worksheet = DoorsRegistry.getCurrent().getWorkbook().getSheet();
			if(worksheet != null) {
				calculateRange(worksheet.getSelectVector(), worksheet);
			}
		}
	}

}
