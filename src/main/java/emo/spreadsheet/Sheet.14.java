package emo.spreadsheet;

import com.android.java.awt.Color;
import com.android.java.awt.ImageSource2;
import doc.model.api.Document2;
import app.selection2.RegionBuffer;
import emo.doors.AttributedObject;
import emo.doors.BaseSheet;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.simpletext.model.undo.UndoEdit2;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.filter.MergeOps;
import emo.ss.filter.RangeOps;
import emo.ss.model.ValidationRange;
import emo.ss.model.state.SheetView;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss1.undo.UndoEdit;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

public class Sheet extends BaseSheet implements CellAttributeSet, AttributedObject, Worksheet { 
	
	/** 父对象   */
	public SpreadsheetBook parent;
	
	
	private ImageSource2 sheetImage;
	
	private RegionBuffer validateAddress;
	public Vector validationVector;
	
	/** 分页符 */
	private Vector vPageBreak;
	
	/** 插入分页符 */
	private Vector vInsertBreak;
	
	/**
	 * 当前缓存的行缩放值
	 * */
	private float rowZoom = 1f;
	
	
	/** 自定义函数处理接口*/
	private Vector<FunctionHandler> funVec;
	
	public CellTable sheetData;
	
	private byte sheetType;
	
	private boolean showCircleCell; 
	
	private FormulaRange[] sharedData;
	
	/** 记录自定义名字在此工作表中编辑的次数*/
	private HashMap<DefinedName, Integer> editName;
	
	private int[] sortedVPB;
	private int[] sortedHPB;
	
	private DoorsSheet auxSheet;
	
	@Override
	public void setRowZoom(float rowZoom) {
		this.rowZoom = rowZoom;
		
		setDoorsObject(202, 16, rowZoom);
	}

	@Override
	public void setSSType(byte type) {
		this.sheetType = type;
		
		setDoorsObject(201, 3, type);
	}
	
	/**
	* 设置Sheet中的选在项。
	*/
	@Override
	public void setSelectVector(Vector<BasicRange> selectData) {
		setSelectVector(selectData, false);
	}
	
	/**
	* 设置Sheet中的选在项 PANE 为-1时，获得当前窗口对应的选在项 ,获得指定窗口的选在项。
	*/
	@Override
	public void setSelectVector(Vector<BasicRange> selectData, int rowIndex, int colIndex, int paneIndex, boolean isFired) {
		SheetView sv = getSheetViewModel(paneIndex);
		if (sv != null) {
			// In split or freeze mode every pane gets the same selection and active cell.
			// Otherwise only the active pane changes.
			if ((sv.getSplitFreezeType() & 0xc) != 0) {
				sv.setSelectVector(0, selectData);
				sv.setSelectVector(1, selectData);
				sv.setSelectVector(2, selectData);
				sv.setSelectVector(3, selectData);
				sv.setActiveCell(0, rowIndex, colIndex);
				sv.setActiveCell(1, rowIndex, colIndex);
				sv.setActiveCell(2, rowIndex, colIndex);
				sv.setActiveCell(3, rowIndex, colIndex);
			} else {
				int p = sv.getActivePane();
				sv.setSelectVector(p, selectData);
				sv.setActiveCell(p, rowIndex, colIndex);
			}
		}
		// The event is fired even when no view was found for the pane.
		if (isFired)
			parent.fireEvents(this, paneIndex, 262144L);
	}
	
	/**
	 * 设置Sheet中的选在项 PANE 为-1时，获得当前窗口对应的选在项 ,获得指定窗口的选在项。
	 */
	@Override
	public void setSelectVector(Vector<BasicRange> selectData, int rowIndex, int colIndex, boolean isFired) {
		setSelectVector(selectData, rowIndex, colIndex, -1, isFired);
	}
	
	
	/**
	 * 设置Sheet中的选在项，获得指定窗口的选在项
	 * **/	
	@Override
	public void setSelectVector(Vector<BasicRange> selectData, int paneIndex, boolean isFired) {
		SheetView sv = getSheetViewModel(paneIndex);
		if (sv != null) {
			int p;
			// In split or freeze mode panes 0 to 2 are set here and pane 3 after the branch, so
			// all four panes share the selection.
			if ((sv.getSplitFreezeType() & 0xc) != 0) {
				sv.setSelectVector(0, selectData);
				sv.setSelectVector(1, selectData);
				sv.setSelectVector(2, selectData);
				p = 3;
			} else
				p = sv.getActivePane();
			sv.setSelectVector(p, selectData);
		}
		if (isFired)
			parent.fireEvents(this, paneIndex, 262144L);
	}
	
	/**
	* 设置Sheet中的选在项，当前使用当前活动视图。
	*/
	@Override
	public void setSelectVector(Vector<BasicRange> selectData, boolean isFired) {
		setSelectVector(selectData, parent.getActiveViewID(), isFired);
	}
	
	/**
	 * Initialize support for sharing formulas.
	 * @param sharedData the list of formulas.
	 */
	@Override
	public void setShareDataArray(FormulaRange[] sharedData) {
		this.sharedData = sharedData;
	}
	
	/**
	 * Set a shared data.
	 * @param sharedIndex The index of shared data. In other words, the index of this shared data in the list.
	 * @param shared The shared data.
	 */
	@Override
	public void setSharedData(int sharedIndex, FormulaRange shared) {
		// An out-of-range index or a null value first triggers getSharedDataArray, then the check
		// runs again. If it still fails, nothing is written.
		if (shared == null || sharedIndex >= this.sharedData.length) {
			getSharedDataArray();
			if (shared == null || sharedIndex >= this.sharedData.length) {
				return;
			}
		}
		this.sharedData[sharedIndex] = shared;
		
		// The doors row ids at 210/15 line up with sharedData by index. Each row holds formula
		// row, formula column, range and formula text, the same layout sharedDataCopy writes.
		int[] sharedRows = (int[]) getDoorsObject(210, 15);
		
		Object[] attr = new Object[4];
		attr[0] = new Integer(shared.getFormulaRow());
		attr[1] = new Integer(shared.getFormulaCol());
		attr[2] = new BasicRange(shared.getStartRow(), shared.getStartColumn(), shared.getEndRow(), shared.getEndColumn());
		attr[3] = shared.getFormula();
		modifyDoorsRowObject(sharedRows[sharedIndex], attr);
	}
	
	/**
	 * 设置当前工作表是图表工作表
	 */
	@Override
	public void setSheetChartFlag(boolean flag) {
		// Type 1 marks a chart sheet and 0 a normal sheet.
		setSSType(flag ? (byte) 1 : (byte) 0);
	}
	
	/** 设置该工作表的数据 **/
	public void setSheetData(CellTable sheetData) {
		this.sheetData = sheetData;
		// The table keeps a back-reference to this sheet.
		sheetData.setSheetRef(this);
	}
	
	@Override
	public void setSheetPicture(ImageSource2 pic) {
		this.sheetImage = pic;
	
	}
	
	/**
	* 设置背景图片的文件路径
	*/
	@Override
	public void setSheetPicture(File filePath) {
		setBackground(filePath != null ? filePath.getAbsolutePath() : null);
	}
	
	
	/**
	* 设置当前Sheet中的View模型
	*/
	@Override
	public void setSheetViewModel(Object[] data, int paneIndex) {
		// The view is restored first, then its scale is set, then the doors row is overwritten
		// with the same data.
		SheetView sheetView = getSheetViewModel(paneIndex);
		if (sheetView != null) {
			sheetView.restoreFromDoors(data, true);
			sheetView.setViewScale(paneIndex);
			modifyDoorsRowObject(sheetView.getDoorsRow(), data);
		}
	}
	
	/**
	 * 设置环形的标识
	 */
	@Override
	public void setShowCircleCell(boolean showCircleCell) {
		this.showCircleCell = showCircleCell;
	}
	
	public void setSortedHPB(int[] hpb) {
		this.sortedHPB = hpb;
	}
	
	
	public void setSortedVPB(int[] vpb) {
		this.sortedVPB = vpb;
	}
	
	/**
	 * 设置拆分线
	 * @param splitX
	 * @param splitY
	 * @param viewIndex
	 */
	public void setSplitXY(int splitX, int splitY, int viewIndex) {
		SheetView sheetView = getSheetViewModel(viewIndex);
		// The book is marked for saving only when the view exists.
		if (sheetView != null) {
			sheetView.setSplit(splitX, splitY);
			this.parent.mustSave();
		}

	}
	
	/**
	 * 设置标准列宽 ，并返回撤销对象
	 * @param width 设置列宽
	 * @param type 是否产生撤消对象
	 * @return UndoEdit2 撤销对象
	 * */
	@Override
	public UndoEdit2 setStandardColumnWidth(int width, int type) {
		// An unchanged width returns null, so a no-op produces no undo edit.
		if(width == this.getGlobalColumnWidth()) {
			return null;
		}
		return setGlobalColumnWidth(width, type);
	}
	
	@Override
	public void setStandardColumnWidth(int width) {
		setStandardColumnWidth(width, 0);
	}
	
	/**
	 * 设置标准行高 ， 并返回撤销操作对象
	 * @param height 行高
	 * @param opera 撤销操作
	 * @return UndoEdit2 撤销操作对象
	 * */
	@Override
	public UndoEdit2 setStandardRowHeight(int height, int opera) {		
		// An unchanged height returns null, so a no-op produces no undo edit.
		if(height == this.getGlobalRowHeight()) {
			return null;
		}
		return setGlobalRowHeight(height, opera);
	}
	
	@Override
	public void setStandardRowHeight(int height) {
		setStandardRowHeight(height, 0);
	}
	
	public void setSyllabelBreakLines(boolean draw) {
		parent.setSyllabelBreakLines(draw);
	}


	@Override
	public UndoEdit2 setTabColor(Color c, int operateID) {
		UndoEdit2 undo = null;
		// Bit 4 of operateID requests an undo edit. A null color stores null in the doors
		// attribute.
		if ((operateID & 4) != 0)
			undo = new UndoEdit.TabColorEdit(this, operateID);
		setDoorsObject(201, 27, c != null ? c.getRGB() : null);
		parent.fireChangeSheet(11, this.parent.getActiveViewID());
		return undo;
	}

	
	/**
     * 设置新的工作表标签的文字颜色
     *
     * @param c
	 * @param operateID 撤销，重做标志
	 * @return
     */
	@Override
	public UndoEdit2 setTabFontColor(Color c, int operateID) {
		UndoEdit2 undo = null;
		// Bit 4 of operateID requests an undo edit. A null color stores null in the doors
		// attribute.
		if ((operateID & 4) != 0)
			undo = new UndoEdit.TabFontColorEdit(this, operateID);
		setDoorsObject(201, 28, c != null ? c.getRGB() : null);
		parent.fireChangeSheet(11, this.parent.getActiveViewID());
		return undo;
	}


	
	/**
	 * 设置插入分页符
	 * @param vInsertBreak 
	 */
	@Override
	public void setVInsertBreak(Vector vInsertBreak) {
		this.vInsertBreak = vInsertBreak;
		// The vector is kept here, and its int-array form is what goes into the doors store.
		setDoorsObject(201, 33, RangeOps.toIntArray(vInsertBreak));
	}

	
	/**
	 * 设置分页符
	 * @param vPageBreak 
	 */
	@Override
	public void setVPageBreak(Vector vPageBreak) {
		this.vPageBreak = vPageBreak;
		setDoorsObject(201, 31, RangeOps.toIntArray(vPageBreak));
	}
	
	public void setValidateAddress(RegionBuffer validateAddress) {
		this.validateAddress = validateAddress;
		parent.fireChangeAuditing();
	}
	
	/**
	 * 设置有效性范围列表.
	 * @param validationVector 
	 */
	@Override
	public void setValidationVector(Vector validationVector) {
		// A null vector releases every old range's row object and clears 210/10. If nothing was
		// stored it returns without firing the event.
		if (validationVector == null)
		{
			if(this.validationVector != null)
			{
				for (int i = this.validationVector.size(); --i >= 0; )
				{
					((ValidationRange) this.validationVector.get(i)).releaseRowObject(auxSheet);
				}
				this.validationVector = null;
				// 数据校验
				setDoorsObject(210, 10, null);
			}
			else
			{
				return;
			}
		}
		else
		{
			if (this.validationVector != null)
			{
				// Old ranges still present in the new vector (compared by equals) keep their row
				// objects. Only dropped ones are released, and this happens before the new ones
				// are saved.
				for (int i = this.validationVector.size(); --i >= 0; )
				{
					Object objecti = this.validationVector.get(i);
					if (!validationVector.contains(objecti))
						((ValidationRange) objecti).releaseRowObject(auxSheet);
				}
			}
			// Row ids are stored in the same order as the vector, so ia[i] belongs to
			// validationVector.get(i).
			int[] ia = new int[validationVector.size()];
			for (int i = ia.length; --i >= 0; )
			{
				ia[i] = ((ValidationRange) validationVector.get(i)).save(auxSheet);
			}
			this.validationVector = validationVector;
			setDoorsObject(210, 10, ia);
		}
		
		fireEvents(262144L);
	}
	
	
	/**
     * 设置视图起始列。
     *
     * @param paneIndex
     * @param pos
     * @param sectionIdx
     */
	@Override
	public void setViewStartColumn(int paneIndex, int pos, int sectionIdx) {
		SheetView sheetView = getSheetViewModel(paneIndex);
		sheetView.setPaneStartColumn(pos, sectionIdx);
	}
	
	/**
     * 设置视图起始行。
     *
     * @param paneIndex
     * @param pos
     * @param sectionIdx
     */
	@Override
	public void setViewStartRow(int paneIndex, int pos, int sectionIdx) {
		SheetView sheetView = getSheetViewModel(paneIndex);
		sheetView.setPaneStartRow(pos, sectionIdx);
	}
	
	
	@Override
	public UndoEdit2 setZoomPercent(float zoomPercent, int viewID) {
		// 324 has bit 4 set (256 + 64 + 4), so this overload records an undo edit. The
		// no-argument-view overload passes 0 and records none.
		return setZoomPercent(zoomPercent, viewID, 324);
	}

	
	/**
	 * 设置缩放比例
	 * @param zoomPercent
	 * @param viewID
	 * @param operateID
	 */
	@Override
	public UndoEdit2 setZoomPercent(float zoomPercent, int viewID, int operateID) {
		if (viewID == -1) {
			viewID = parent.getActiveViewID();
		}
		SheetView sv = getSheetViewModel(viewID);
		if (sv == null) {
			return null;
		}
		UndoEdit2 ze = null;
		// The undo edit captures the old zoom, so it must be built before setZoomPercent changes
		// the view.
		if ((operateID & 4) != 0) {
				ze = new UndoEdit.ZoomEdit(this, sv.getZoomPercent(),viewID);
		}
		sv.setZoomPercent(zoomPercent);
		parent.getParent().setViewChanged(true);
		parent.fireZoomChanged(this, viewID);
		return ze;
	}
	
	
	
	@Override
	public void setZoomPercent(float zoomPercent) {
		setZoomPercent(zoomPercent, -1, 0);
	}
	
	
	/**
	 * Copies the shared formulas of this sheet to the given sheet.
	 */
	@Override
	public void sharedDataCopy(Worksheet newSheet) {
		FormulaRange[] sharedArray = sharedData;	
		if (sharedArray == null || sharedArray.length == 0) {
			getSharedDataArray();
			sharedArray = sharedData;
			if (sharedArray == null || sharedArray.length == 0) {
				return;
			}
		}
		int length = sharedArray.length;
		FormulaRange[] newShareData = new FormulaRange[length];
		int[] sharedRows = new int[length];
		for (int i = 0; i < length; i++) {
			// Null entries are skipped but keep their slot. The new array and the row-id array
			// stay aligned by index, with 0 as the row id of a skipped slot.
			if (sharedArray[i] == null) {
				continue;
			}
			FormulaRange shared = (FormulaRange) sharedArray[i].copy();
			// Each copy is rebound to the new sheet, marked changed and recomputed before its
			// doors row is written.
			shared.setSheet(newSheet);
			shared.setChanged(true);
			shared.reCompute();
			newShareData[i] = shared;
			Object[] attr = new Object[4];
			attr[0] = new Integer(shared.getFormulaRow());
			attr[1] = new Integer(shared.getFormulaCol());
			attr[2] = new BasicRange(shared.getStartRow(), shared.getStartColumn(), shared.getEndRow(),  shared.getEndColumn());
			attr[3] = shared.getFormula();
			sharedRows[i] = newSheet.setDoorsRowObject(attr);
		}
		newSheet.setShareDataArray(newShareData);
		newSheet.setDoorsObject(210, 15, sharedRows);
	}
	
	/**
	 * Return the string representation of this sheet.
	 */
	@Override
	public String toString() {
		return getName();
	}

	@Override
	public void transitionFTToSS(Document2 doc, int startRow, int startCol, int endRow, int endCol) {
		RangeOps.processComposeCells(doc, this, startRow, startCol, endRow, endCol);
	}
	
	/**
	 * 撤消工作表保护
	 * @param psw 密码
	 * @return 撤销是否成功
	 */
	@Override
	public boolean unProtect(String psw) {
		Object o = this.getDoorsObject(201, 10);
		if (o instanceof Long) {
			
			boolean bPass = false;
			
			long pp = (long) o;
			// The protection value packs two ints into one Long: the high 32 bits are the
			// protection flags and the low 32 bits are a key. For example, 0x0000800100000007L
			// gives prt 0x8001 and key 7.
			int prt = (int)(pp >> 32);
			if ((prt & 0x8000) != 0) {
				// 密钥
				int key = (int)(pp & 0xffffffff); 
				
				Object unit = parent.getParent().getDoorsSheet(600001).getDoorsUnit(16, key);
				if ("".equals(psw) && (key == 0 || unit == null)) {
					// 未设置密码时，空密码即可撤销保护
					bPass = true;
				} else if (unit != null && BitFlags.hashPassword(psw) - (Integer) unit == 0) {
					bPass = true;
				} else {
					// In the 0x8000 branch a wrong password returns here and never reaches the
					// hash check below.
					return false;
				}
			} else {
				bPass = parent.getMainSave().verifyKey(psw, (int)(pp & 0xffffffff));
			}
			
			if (bPass) {
				parent.mustSave();
				// Only the flag half is written back, as an Integer. A later call no longer sees a
				// Long, so it skips the key branch.
				setDoorsObject(201, 10, prt);
				// 使保护密码的密钥失效
				parent.getMainSave().clearSheetCell((int)(pp & 0xffffffff));
				if(editName != null) {
					// 清除编辑自定义名字的次数
					editName.clear();
				}
				fireEvents(4194304L);

				return true;
			}
		}
		
		// 使用保存的散列信息校验密码
		// 默认
		int iterator = -1;
		Object name = getDoorsObject(201, 11);
		String sName = null;
		if(name instanceof String)
			sName = (String)name;
		Object md5 = getDoorsObject(201, 12);
		String sMd5 = null;
		if(md5 instanceof String)
			sMd5 = (String)md5;
		Object iterat = getDoorsObject(201, 13);
		if(iterat instanceof Integer)
			iterator = (Integer)iterat;
		
		if (sName != null && sMd5 != null && iterator > 0 && psw != null && psw.length() != 0
				&& BitFlags.verifyPassword(psw, sName, sMd5, iterator)) {
			setDoorsObject(201, 11, null);
			setDoorsObject(201, 12, null);
			setDoorsObject(201, 13, null);
			parent.mustSave();
			return true;
		}
		return false;
	}
	
	/**
	 * 注销自定义函数执行接口 .
	 * @param id
	 */
	public void unRegisterFunListener(int id) {
		if (funVec == null)
			return;
		// Scanning from the end removes only the last handler with this id. Earlier handlers with
		// the same id stay registered.
		for (int i = funVec.size() - 1; i >= 0; i--) {
			if (id == funVec.get(i).getFunID()) {
				funVec.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * 注销自定义函数执行接口 .
	 * @param fl
	 */
	@Override
	public void unRegisterFunListener(FunctionHandler fl) {
		if (funVec == null)
			return;
		funVec.remove(fl);
	}
	
	/** 
	 * Unmerge cells in the region. 
	 * 
	 * @param startRow start row of the range. 
	 * @param startCol start column of the range. 
	 * @param rows the number of continuous rows of the range.
	 * @param cols the number of continuous columns of the range. 
	 * @return UndoEdit2 the edit object which records this operation. 
	 */ 
	public UndoEdit2 unmergeCells(int startRow, int startCol, int rows, int cols) {
		// The counts become inclusive end positions. For example, 3 rows starting at row 5 end at
		// row 7. Attributes are kept.
		return unmergeCells(startRow, startCol, rows + startRow -1, cols + startCol -1, false);
	}
	
	/**
	 * 取消合并单元格.
	 */
	@Override
	public UndoEdit2 unmergeCells(int startRow, int startCol, int endRow, int endCol, boolean isRemoveAttribute) {
		return unmergeCells(startRow, startCol, endRow, endCol, isRemoveAttribute, true);
	}
	
	public UndoEdit2 unmergeCells(int startRow, int startCol, int endRow, int endCol, boolean isRemoveAttrs, boolean isWriteProtect) {
		// When the range is protected, nothing is unmerged and null is returned.
		if(isWriteProtect && isProtected(startRow, startCol, endRow, endCol, true))
			return null;
		else{
			return MergeOps.removeMergeDefault(this, startRow, startCol, endRow, endCol, isRemoveAttrs);
		}
	}
	
	
	@Override
	public void valueIsChanged(int startRow, int startCol, int endRow, int endCol){
		PasteLinkHelper.updateLinksInRange(startRow, startCol, endRow, endCol, this);
	}
}
