package emo.spreadsheet;

import app.doc.DoorsUnitUtil;
import app.editor.ObjectManager;
import doc.model.api.Element2;
import app.sheet.ValidationAddress;
import app.calc.function.FormulaCalculator;
import app.calc.function.FormulaUtil;
import app.formula.parser.FormulaParser2;
import com.android.java.awt.Color;
import com.android.java.awt.p;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.image.PictureUtil;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BaseSheet;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.PictureData;
import emo.doors.SheetDataBlock;
import emo.interfaces.ss.CellEditorController;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.FormulaValue;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.model.data.SharedData;
import emo.ss.model.pivot.model.PivotFunction;
import emo.ss.model.state.SelectionState;
import emo.ss.model.state.SheetView;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss1.data.Formula;
import emo.interfaces.ss.CellContent;
import emo.ss.filter.CellAttrUtil;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class Sheet extends BaseSheet
		implements CellAttributeSet, AttributedObject, Worksheet {
	/** 新的图形对象协议 */
	private static boolean newShape;

	/** 底层数据单元 */
	private DoorsSheet auxSheet;
	/** My prent book */
	public SpreadsheetBook parent;
	/** 共享数据表 */
	private FormulaRange[] sharedData;
	/*
	 * 表格类型是一般电子表格（0)
	 */
	private byte sheetType;
	/** 隐藏行/列等标志位 */
	private byte hide;
	private static final byte IS_COL_HIDE = 0x2; // 隐藏列标志

	private DoorsUnitUtil reportInfo;

	/** 分页符 */
	private int pages;
	private Vector vPageBreak;
	private Vector vInsertBreak;
	/** 图片对象 */
	private p sheetImage;
	/** 工作簿公式计算模式 */
	public int calcIndex = -1;

	private ValidationAddress validateAddress;

	private boolean rightToLeftView;
	private boolean showCircleCell;
	private emo.ss.model.state.SheetView[] sheetViewModel;

	/* 图形对象管理类 */
	private ObjectManager shapeModel;
	public Vector validationVector;
	/** 表格的数据单元表 */
	public CellTable sheetData;
	/**
	 * 记录当前整个表格中包含数据行的总高度
	 */
	public int totalRowHeight = -1;
	/**
	 * 记录当前整个表格中包含数据列的总宽度
	 */
	public int totalColumnWidth = -1;

	private int[] sortedHPB;
	private int[] sortedVPB;

	private float rowZoom = 1.0f;
	private float columnZoom = 1.0f;

	/**
	 * sheetData counts rows and columns from 1, so both indices go in one higher and the result
	 * comes back one lower.
	 */
	@Override
	public int getNextCol(int r, int c) {
		return sheetData.getNextCol(r + 1, c + 1) - 1;
	}

	@Override
	public Object getValueForFormula(Object obj, FormulaCalculator fc) {
		// Calc mode 0 reads stored plain values; any other mode evaluates formulas and elements
		// through the calculator.
		if (calcIndex == 0) {
			return SheetUtils.getPlainValue(obj);
		} else {
			if (obj instanceof Formula) {
				return ((Formula) obj).getValueForCalc(fc);
			} else if (obj instanceof Element2) {
				return SheetUtils.getElementValue((Element2) obj);
			} else {
				return obj;
			}
		}
	}

	/**
	 * A header width of 0 means a hidden column. With no header, the sheet-wide hide flag decides.
	 * A negative width falls back to the global width.
	 */
	@Override
	public float getViewColumnWidth(int col, float vzoom) {
		int w = -1;
		if (sheetData != null) {
			RowColumnFormat rc = sheetData.getColumnHeader(col);
			if (rc != null) {
				w = rc.getColumnWidth();
				if (w == 0)
					return 0;
			} else {
				if ((hide & IS_COL_HIDE) != 0)
					return 0;
			}
		}
		if (w < 0)
			w = getGlobalColumnWidth();
		// A zoom of 0 means the sheet's own column zoom. Width 64 with columnZoom 1.5 gives 96.
		float nz = vzoom == 0 ? columnZoom : vzoom;
		return w*nz;
	}

	/**
	 * Keeps the text after the last '/' or platform separator: "a/b/Sheet1" gives "Sheet1". With
	 * no separator the whole name is returned, and an empty name gives "".
	 */
	public String getOnlyName() {
		String name = getName();
		String result = "";
		int len = name.length();
		for (int i = len - 1; i >= 0; i--) {
			char c = name.charAt(i);
			if (c == '/' || c == File.separatorChar) {
				return result;
			} else
				result = c + result;
		}
		return result;
	}

	public float getNormalZoom() {
		return getNormalZoom(-1);
	}

	@Override
	public float getNormalZoom(int vid) {
		emo.ss.model.state.SheetView sv = getSheetViewModel(vid);
		return sv == null ? 1 : sv.getNormalZoomPercent();
	}

	public float getPreviewZoom() {
		return getPreviewZoom(-1);
	}

	@Override
	public float getPreviewZoom(int vid) {
		emo.ss.model.state.SheetView sv = getSheetViewModel(vid);
		return sv == null ? 1 : sv.getPageBreakZoomPercent();
	}

	@Override
	public int getPBMaxCol() {
		// A stored value that is not an Integer is cleared so later reads see no value; -1 means
		// unset. The other page-break bounds follow the same rule.
		Object obj = getDoorsObject(201, 39);
		if (obj instanceof Integer)
			return (Integer) obj;
		if (obj != null)
			setDoorsObject(201, 39, null);
		return -1;
	}

	@Override
	public int getPBMaxRow() {
		Object obj = getDoorsObject(201, 37);
		if (obj instanceof Integer)
			return (Integer) obj;
		if (obj != null)
			setDoorsObject(201, 37, null);
		return -1;
	}

	@Override
	public int getPBMinCol() {
		Object obj = getDoorsObject(201, 38);
		if (obj instanceof Integer)
			return (Integer) obj;
		if (obj != null) {
			setDoorsObject(201, 38, null);
		}
		return -1;
	}

	@Override
	public int getPBMinRow() {
		Object obj = getDoorsObject(201, 36);
		if (obj instanceof Integer)
			return (Integer) obj;
		if (obj != null)
			setDoorsObject(201, 36, null);
		return -1;
	}

	@Override
	public SheetDataBlock getParentDoorsData() {
		return auxSheet.getParentDoorsData();
	}

	@Override
	public DCellAttr getParseCellFormat() {
		return FormulaParser2.getParseCellFormat(this);
	}

	@Override
	public SheetObjects[] getPivot() {
		PivotFunction pf = (PivotFunction) getBook().getFunction(14);
		return pf != null ? pf.getPivotTables(this) : null;
	}

	@Override
	public int getPreCol(int r, int c) {
		return sheetData.getPreCol(r + 1, c + 1) - 1;
	}

	public int getPrintPages() {
		return pages;
	}

	@Override
	public int getProtectOption() {
		// A Long packs the option bits in its high 32 bits and a password key in its low 32:
		// 0x0000000500000007 gives options 5. With no value, 3 is returned.
		Object obj = (Object)getDoorsObject(201, 10);
		if (obj instanceof Long)
			return (int)((Long)obj >> 32);
		return obj == null ? 3 : (Integer)obj;
	}

	@Override
	public boolean[] getProtectOptions() {
		// 3 means no options are stored, so null is returned instead of an array.
		int options = getProtectOption();
		if (options == 3)
			return null;
		int size = emo.ss.kit.EditRangeGuard.FLAG_BITS.length;
		boolean[] bs = new boolean[size];
		// Bit i of the options fills slot i, so 0x5 sets slots 0 and 2. Slots past 15 always stay
		// false.
		while (--size >= 0) {
			boolean value = false;
			switch (size) {
			case 0:
				value = (options & 0x1) != 0;
				break;
			case 1:
				value = (options & 0x2) != 0;
				break;
			case 2:
				value = (options & 0x4) != 0;
				break;
			case 3:
				value = (options & 0x8) != 0;
				break;
			case 4:
				value = (options & 0x10) != 0;
				break;
			case 5:
				value = (options & 0x20) != 0;
				break;
			case 6:
				value = (options & 0x40) != 0;
				break;
			case 7:
				value = (options & 0x80) != 0;
				break;
			case 8:
				value = (options & 0x100) != 0;
				break;
			case 9:
				value = (options & 0x200) != 0;
				break;
			case 10:
				value = (options & 0x400) != 0;
				break;
			case 11:
				value = (options & 0x800) != 0;
				break;
			case 12:
				value = (options & 0x1000) != 0;
				break;
			case 13:
				value = (options & 0x2000) != 0;
				break;
			case 14:
				value = (options & 0x4000) != 0;
				break;
			case 15:
				value = (options & 0x8000) != 0;
				break;
			}
			bs[size] = value;
		}
		return bs;
	}

	@Override
	public Object getProtectPass() {
		Object obj = getDoorsObject(201, 10);
		if (obj instanceof Long) {
			// The int cast keeps the low 32 bits, which is the key into unit type 16 of doors
			// sheet 600001.
			int r = (int)((Long)obj & 0xffffffff);
			DoorsSheet lp = parent.getParent().getDoorsSheet(600001);
			return lp.getDoorsUnit(16, r);
		}
		return null;
	}

	@Override
	public FormulaRange getSharedData(int ind) {
		// Loads the array lazily. An index past its end, or a slot never filled, gives null.
		if (sharedData == null)
			getSharedDataArray();
		return sharedData == null || ind >= sharedData.length ? null : sharedData[ind];
	}

	@Override
	public FormulaRange[] getSharedDataArray(){
		// Rebuilt while the book is recovering, so the cache matches the stored row keys.
		if (sharedData == null || parent.isRecovering()) {
			int[] rowinds = (int[]) getDoorsObject(210, 15);
			if (rowinds == null)
				return sharedData;
			int size = rowinds.length;
			if (size > 0) {
				sharedData = new FormulaRange[size];
				for (int i = 0; i < size; i++) {
					// Keys of 250 or less stay as null slots, which getSharedFormulaIndex may
					// reuse.
					if (rowinds[i] > 250) {
						// The row object holds formula row, formula column, area and formula, in
						// that order.
						Object[] objs = getDoorsRowObject(rowinds[i]);
						SharedData shareData = new SharedData(this);
						shareData.setIndex(i);
						shareData.setFormulaRow(((Integer) objs[0]).intValue());
						shareData.setFormulaCol(((Integer) objs[1]).intValue());
						BasicRange area = (BasicRange) objs[2];
						shareData.setStartRow(area.getStartRow());
						shareData.setStartColumn(area.getStartColumn());
						shareData.setEndRow(area.getEndRow());
						shareData.setEndColumn(area.getEndColumn());
						shareData.setFormula((FormulaValue) objs[3]);
						shareData.reCompute();
						sharedData[i] = shareData;
					}
				}
			}
		}
		return sharedData;
	}

	@Override
	public int getSharedFormulaIndex(FormulaRange data) {
		// sharedData[i] always pairs with the stored key rowinds[i], so every branch below updates
		// both.
		getSharedDataArray();
		if (sharedData == null) {
			// The first shared formula creates both the array and the key list with a single
			// entry.
			sharedData = new FormulaRange[1];
			sharedData[0] = data;
			setDoorsObject(210, 15,
					new int[] {
							setDoorsRowObject(new Object[] { new Integer(data.getFormulaRow()),
									new Integer(data.getFormulaCol()),
									new BasicRange(data.getStartRow(),
											data.getStartColumn(),
											data.getEndRow(),
											data.getEndColumn()),
									data.getFormula()}) });
			data.setIndex(0);
			return 0;
		}
		int unUsedIndex = -1;
		int i = 0;
		for (; i < sharedData.length; i++) {
			if (sharedData[i] == null) {
				if (unUsedIndex == -1) {// 记录第一个可用索引
					unUsedIndex = i;
				}
			} else if (sharedData[i].equals(data)) {
				data.setIndex(i);
				return i;
			}
		}
		if (unUsedIndex != -1) {// 利用旧索引空位置
			// Fills the first null slot and rewrites the row object under that slot's existing
			// key.
			sharedData[unUsedIndex] = data;
			Object[] objs = new Object[] { new Integer(data.getFormulaRow()),
					new Integer(data.getFormulaCol()),
					new BasicRange(data.getStartRow(), data.getStartColumn(),
							data.getEndRow(), data.getEndColumn()),
					data.getFormula() };
			int[] rowinds = (int[]) getDoorsObject(210, 15);
			modifyDoorsRowObject(rowinds[unUsedIndex], objs);
			data.setIndex(unUsedIndex);
			return unUsedIndex;
		} else {
			// Otherwise grows both arrays by one, so the new index is the old length.
			FormulaRange[] temp = new FormulaRange[sharedData.length + 1];
			System.arraycopy(sharedData, 0, temp, 0, sharedData.length);
			temp[sharedData.length] = data;
			sharedData = temp;
			data.setIndex(sharedData.length - 1);
			int key = setDoorsRowObject(new Object[] {
					new Integer(data.getFormulaRow()),
					new Integer(data.getFormulaCol()),
					new BasicRange(data.getStartRow(), data.getStartColumn(),
							data.getEndRow(), data.getEndColumn()),
					data.getFormula() });
			int[] array = (int[]) getDoorsObject(210, 15);
			int[] sizeArray = SheetUtils.copyOf(array, array.length + 1);
			sizeArray[sizeArray.length - 1] = key;
			setDoorsObject(210, 15, sizeArray);
			return sharedData.length - 1;
		}
	}

	@Override
	public boolean getSheetChartFlag() {
		return isChartSheet();
	}

	/** 返回表格对应的数据单元表 */
	@Override
	public CellTable getSheetData() {
		return sheetData;
	}

	@Override
	public p getSheetPicture() {
		// A loaded image is cached. A null result is not cached, so it is tried again on the next
		// call.
		if (sheetImage != null)
			return sheetImage;
		PictureData image = getBackgroundData();
		com.android.java.awt.image.e raster;
		if (image == null)
			raster = null;
		else {
			// wmf 背景图通过图片服务加载
			String fileName = image.getPath();
			// WMF backgrounds load through the picture service; all other formats are decoded from
			// the picture data.
			if(fileName != null && fileName.toLowerCase().endsWith(".wmf")){
				raster = PictureUtil.getPictureService().getImage(fileName, -1, -1, 0);
			}else{
				raster = image.createImage(getParent());
			}
		}
		return sheetImage = raster;
	}

	public Color getSheetTabColor() {
		return getTabColor();
	}

	public Color getSheetTabFontColor() {
		return getTabFontColor();
	}

	@Override
	public SheetView getSheetViewModel(int vid) {
		// -1 stands for the book's active view. Null comes back when no view has this id, and
		// callers then fall back to zoom 1 and split 0.
		if (vid == -1)
			vid = parent.getActiveViewID();
		if (sheetViewModel != null) {
			int len = sheetViewModel.length;
			for(int i = 0; i < len; i++){
				if (sheetViewModel[i] != null && sheetViewModel[i].getViewID() == vid) {
					return sheetViewModel[i];
				}
			}
		}
		return null;
	}

	@Override
	public boolean getShowCircleCell() {
		return showCircleCell;
	}

	@Override
	public Vector getSortRange(boolean isToEf, boolean isReturnFalse) {
		return emo.ss.filter.CellAttrUtils.getMergedSelectRanges(this, isToEf, isReturnFalse);
	}

	public int[] getSortedHPB() {
		return sortedHPB;
	}

	public int[] getSortedVPB() {
		return sortedVPB;
	}

	@Override
	public int getSplitFreezeType() {
		return getSplitFreezeType(-1);
	}

	@Override
	public int getSplitFreezeType(int vid) {
		SheetView v = getSheetViewModel(vid);
		return v == null ? 0 : v.getSplitFreezeType();
	}

	@Override
	public int getSplitX() {
		return getSplitX(-1);
	}

	public int getSplitX(int vid) {
		SheetView v = getSheetViewModel(vid);
		return v == null ? 0 : v.getSplitX();
	}

	@Override
	public int getSplitY() {
		return getSplitY(-1);
	}

	public int getSplitY(int vid) {
		SheetView v = getSheetViewModel(vid);
		return v == null ? 0 : v.getSplitY();
	}

	public CellEditorController getSsMainControl() {
		return MainApp.getInstance().getMainControl().getSsMainControl();
	}

	@Override
	public Color getTabColor() {
		// Only an Integer is a valid color. Any other stored value is cleared and no color is
		// returned.
		Object obj = getDoorsObject(201, 27);
		if (obj instanceof Integer) {
			return ColorUtil.toColor((Integer)obj);
		} else if (obj != null)
			setDoorsObject(201, 27, null);
		return null;
	}

	@Override
	public Color getTabFontColor() {
		Object obj = getDoorsObject(201, 28);
		if (obj instanceof Integer) {
			return ColorUtil.toColor((Integer)obj);
		} else if (obj != null)
			setDoorsObject(201, 28, null);
		return null;
	}

	@Override
	public int getTokenLength(byte[] bs, int start) {
		return FormulaUtil.readByteOperand(bs, start);
	}

	@Override
	public short getTokenType(byte[] bs, int start) {
		return FormulaUtil.readShortOperand(bs, start);
	}

	@Override
	public int getTotalColumnWidth() {
		// A negative total means stale, so it is recomputed on first read.
		if (totalColumnWidth < 0)
			resetTotalColumnWidth();
		return totalColumnWidth;
	}

	@Override
	public int getTotalRowHeight(){
		if (totalRowHeight < 0)
			resetTotalRowHeight();
		return totalRowHeight;
	}

	@Override
	public Vector getVInsertBreak() {
		return vInsertBreak;
	}

	@Override
	public Vector getVPageBreak() {
		return vPageBreak;
	}

	public ValidationAddress getValidateAddress() {
		return validateAddress;
	}

	@Override
	public Vector getValidationVector() {
		return validationVector;
	}

	@Override
	public DCellAttr getViewAttribute(int row, int col) {
		return CellAttrUtil.getViewAttribute(parent.getLibSet(), this, row, col);
	}

	@Override
	public int getSSType() {
		return sheetType;
	}

	/**
	 * 返回表格的保护状态
	 */
	@Override
	public byte getProtectedStatus() {
		// The owner always sees the sheet as unprotected.
		if (parent.isOwer())
			return 0;
		Object obj = getDoorsObject(201, 10);
		if (obj == null)
			return 0;
		if (obj instanceof Long) {
			// A Long gives 1 when its key is positive and 2 otherwise. An Integer gives 3 unless
			// the sheet is XLSX-protected, which gives 1.
			return (byte) ((int)((Long)obj & 0xffffffff) > 0 ? 1 : 2);
		} else if (isProtectedXlsx()) {
			return 1;
		} else if (obj instanceof Integer) {
			return 3;
		}
		return 0;
	}

	@Override
	public List<CellContent> getRangeContent(int minRow, int minCol, int maxRow, int maxCol) {
		return sheetData.getRangeContent(minRow + 1, minCol + 1, maxRow + 1, maxCol + 1);
	}

	@Override
	public DoorsUnitUtil getReportInfo() {
		// Created once and then reused.
		if (reportInfo == null) {
			auxSheet.getDoorsUnit(201, 42);
			reportInfo = DoorsUnitUtil.create(parent.getParent(), auxSheet, 0);
		}
		return reportInfo;
	}

	@Override
	public Vector<BasicRange> getSelectVector(){
		return getSelectVector(-1);
	}

	@Override
	public Vector<BasicRange> getSelectVector(int vid) {
		SheetView v = getSheetViewModel(vid);
		Vector<BasicRange> vectors = null;
		if (v != null){
			SelectionState ss = (SelectionState) v.getPane(v.getActivePane());
			if (ss != null)
				vectors = ss.getSelectVector();
		}
		// Null when the view or its active pane is missing.
		return vectors;
	}

	/**
	 * 是否从右到左显示表格
	 */
	@Override
	public boolean getRightToLeftForTable() {
		return rightToLeftView;
	}

	/**
	 * 返回指定行的属性索引
	 */
	@Override
	public int getRowAttrIndex(int row) {
		return getAttrIndex(row, -1);
	}

	@Override
	public DCellAttr getRowAttribute(int row) {
		return parent.getLibSet().getCellAttr(getRowAttrIndex(row));
	}

	@Override
	public int getRowDataLength(int row) {
		return getRowDataSize(row);
	}

	@Override
	public int getRowDataSize(int row){
		return sheetData.getRowEnd(row + 1);
	}

	@Override
	public int getRowEnd(int row) {
		return sheetData.getRowEnd(row + 1);
	}

	@Override
	public int getRowExtAttrIndex(int row, int type) {
		return getExtAttrIndex(row, -1, type);
	}

	@Override
	public RowColumnFormat getRowHeader(int row) {
		return sheetData.getRowHeader(row);
	}

	@Override
	public Color getRowHeaderForeGround(int row) {
		return sheetData.getRowHeaderForeGround(row);
	}

	/**
	 * 返回指定行的行高
	 */
	@Override
	public int getRowHeight(int row) {
		return getRowHeight(row, false);
	}

	@Override
	public int getRowHeight(int row, boolean b) {
		RowColumnFormat rowHeader = sheetData.getRowHeader(row);
		if (rowHeader == null) {
			// Without a header, hidden rows count as 0 high unless b is set; otherwise the global
			// height applies.
			return !b && isRowHide() ? 0 : getGlobalRowHeight();
		}
		int rowHeight = rowHeader.getRowHeight(b);
		// -1 in a row header means it takes the global row height.
		return rowHeight == -1 ? getGlobalRowHeight() : rowHeight;
	}

	@Override
	public int getRowStart(int row) {
		return sheetData.getRowStart(row + 1);
	}

	@Override
	public float getRowZoom(){
		return rowZoom;
	}

	@Override
	public ObjectManager getShapeModel() {
		if (newShape && shapeModel != null)
			shapeModel = new SSShapeObjectManager(this);
		return shapeModel;
	}
}
