package emo.spreadsheet;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import emo.commonkit.CellFactory;
import emo.commonkit.SheetUtils;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.isf.EncodeInput;
import emo.commonkit.isf.InkPathBuilder;
import emo.doors.BaseSheet;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.AttributedObject;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss.filter.CellAttrUtils;
import emo.ss.model.MergeRangeFunction;
import app.chart.ChartObject;
import app.editor.ObjectManager;
import app.editor.ShapeObject;
import app.selection2.RegionSelection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Sheet extends BaseSheet implements CellAttributeSet, AttributedObject,	Worksheet {
	public int id, hiddenRows, hiddenColumns;
	public SpreadsheetBook parent;
	public CellTable sheetData;
	public int sheetAttrIndex = -1;
	private long events;
	private int globalRowHeight = -1,	globalColumnWidth = -1;
	private ObjectManager shapeModel;
	private byte manModify;
	private String name;
	private Vector<BasicRange> rangeVec;
	private byte hide;
	private RegionSelection[] formulaTrace;
	private Vector<ShapeKindCheck> funVec; // 存储单个函数的工作表函数信息集合。
	private List<EncodeInput> list;

	private Vector hPageBreak, hInsertBreak;

	private DoorsSheet auxSheet;

	@Override
	public Object getElement(int row,int col){
		// The cell's extended attribute 32708 gives an index into aux sheet slot 23.
		int idx=getExtAttrIndex(row, col, 32708);
		if(idx==-1){
			return null;
		}
		DoorsSheet s = getAuxSheet();
		Object ob = s.getCellObject(23,idx);
		// When that slot is empty, only a ComposeElement cell value is returned; any other value
		// gives null.
		if (ob == null) {
			Object v = getCellValue(row, col);
			if (v instanceof ComposeElement) {
				return v;
			}
			return null;
		}
		return ob;
	}

	@Override
	public int getEntireAttrIndex(int row, int col) {
		// Precedence is cell, then row, then column, then sheet. getInsertAttrIndex checks column
		// before row.
		int attr = getAttrIndex(row, col);
		if (attr != -1) {
			return attr;
		} else {
			attr = getAttrIndex(row, -1);
			if (attr != -1) {
				return attr;
			} else {
				attr = getAttrIndex(-1, col);
				if (attr != -1) {
					return attr;
				} else {
					return sheetAttrIndex;
				}
			}
		}
	}

	/**
	 * 获取单元格在表格的完整属性
	 * 
	 * @param row
	 *            行
	 * @param col
	 *            列
	 */
	@Override
	public CellModel getEntireCell(int row, int col) {
		CellModel cell = getCell(row, col);
		if (cell != null) {
			// A cell with its own attribute is returned as is. Otherwise the inherited row, column
			// or sheet attribute goes on a new cell, and the stored cell is left unchanged.
			if (cell.getAttrIndex() != -1) {
				return cell;
			}
			int atr = getRowAttrIndex(row);
			if (atr == -1) {
				atr = getColAttrIndex(col);
			}
			if (atr == -1) {
				atr = getAttrIndex();
			}
			if (atr != -1) {
				// The others array is carried over so the extended data is kept on the new cell.
				if (cell instanceof ExtendedCell) {
					ExtendedCell ness = new ExtendedCell(cell.getCellValue(), atr);
					int extOthers[] = cell.getOthersArray();
					ness.setOthersArray(extOthers);
					return ness;
				}
				return CellFactory.createCell(cell.getCellValue(), atr);
			}
			return cell;
		} else {
			int atr = getRowAttrIndex(row);
			if (atr == -1) {
				atr = getColAttrIndex(col);
			}
			if (atr == -1) {
				atr = getAttrIndex();
			}
			if (atr != -1) {
				// With no cell and no inherited attribute the result is null, not an empty cell.
				return CellFactory.createCell(null, atr);
			}
			return null;
		}
	}

	public Vector getEventRange() {
		return rangeVec;
	}

	/**
	 * 获得工作表事件属性
	 * 
	 * @return long
	 */
	@Override
	public long getEvents() {
		return events;
	}

	/**
	 * 获得距离row行之后的第一个有实际数据的行，不包括row
	 * 
	 * @param row
	 *            指定的行号
	 * @return int
	 */
	@Override
	public int getExactDataNextRow(int row) {
		// sheetData indexes are one higher. E.g. row 4 is asked as 5, and a result of 8 comes back
		// as 7.
		return sheetData.getExactDataNextRow(row + 1) - 1;
	}

	/**
	 * 获得指定单元格对应的额外属性值
	 * 
	 * @param extAttribute
	 *            额外属性的唯一编号
	 * @param row
	 *            row
	 * @param col
	 *            col
	 * @return int
	 */
	@Override
	public int getExtAttrIndex(int row, int col, int extAttribute) {
		CellModel cm = getCell(row, col);
		// A missing cell yields Integer.MAX_VALUE rather than -1.
		return cm != null ? cm.getExtAttrValue(extAttribute) : Integer.MAX_VALUE;
	}

	public int getFormatColumnStandardWidth() {
		return getGlobalColumnWidth();
	}

	@Override
	public int getFormatColumnWidth() {
		Vector<BasicRange> v = getSelectVector();
		int[] firstWidths = new int[v.size()];
		boolean ok = true;
		int sum = 0; // 当前选定区域的列宽
		boolean hide = false;
		for (int n = 0, size = v.size(); n < size; n++) { // 分别取得每个区域的列宽和隐藏信息，该信息包括每个选择区域的第一列的列宽、和隐藏信息
			BasicRange r = (BasicRange) v.elementAt(n);
			int startCol = r.getStartColumn(); // 区域内第一列的列号
			// Despite the names, cols holds the range's row count and rows its column count, so
			// the loop below walks every column of the range.
			int cols = r.getRowCount();
			int rows = r.getColumnCount();
			int borderIndex = CellAttrUtils.getBorderIndex(cols, rows); // 得到当前选择区域的标识
			switch (borderIndex) {
			case 30:
			case 50:
				if (!isColumnHide()) { // 比较所有列的列宽
					sum = getColumnWidth(0);
					// Compares all 16384 columns, indexes 0 to 16383, against column 0.
					for (int i = 1; i <= 16383; i++) {
						if (getColumnWidth(i) != sum) {
							ok = false;
							break;
						}
					}
				}
				break;
			case 10:
			case 20:
			case 40:
				if (sheetData.getColumnHeader(startCol) != null) { // 该列有列标记
					hide = isColumnHide(startCol);
					if (hide) { // 如果列隐藏
						sum = 0;
					} else {
						sum = getColumnWidth(startCol, true);
					}
				} else {
					sum = getGlobalColumnWidth();
				}
				for (int m = startCol + 1; m < startCol + rows; m++) { // 循环区域内的其它列，看看其它列是否有异常
					if (sheetData.getColumnHeader(m) != null) { // 如果当前列有列标记
						boolean h = isColumnHide(m); // 当前列是否隐藏
						// 隐藏标记或列宽不同，说明有异常
						if (h != hide || (h ? 0 : getColumnWidth(m, true)) != sum) {
							ok = false;
							break;
						}
					} else if (getGlobalColumnWidth() != sum) { // 列宽不同时，说明有异常
						ok = false;
						break;
					}
				}
				break;
			default:
				break;
			}
			if (!ok) {
				return -1;
			}
			// Each range must give the same width as every earlier one. Any difference, here or
			// inside a range, yields -1. An empty selection returns 0.
			for (int i = 0; i < n; i++) { // 检测选择区域的列宽是否相同
				if (sum != firstWidths[i]) { // 列宽不同，说明有异常
					return -1;
				}
			}
			firstWidths[n] = sum; // 记录每个选择区域中的列宽
		}
		return sum;
	}

	/**
	 * 判断选择区域中所有的行高和隐藏状态是否相同
	 * 
	 * @return int 相同时返回行高，否则返回-1
	 */
	@Override
	public int getFormatRowHeight() {
		Vector<BasicRange> v = getSelectVector();
		int[] firstHeights = new int[v.size()];
		boolean isSame = true;
		int curHeight = 0; // 当前行高
		boolean isHide = false; // 当前行是否被隐藏
		for (int n = 0, size = v.size(); n < size; n++) { // 分别取得每个区域的行高和隐藏信息，该信息包括第一行的行高、和隐藏信息
			BasicRange r = (BasicRange) v.elementAt(n);
			int startRow = r.getStartRow(); // 区域内第一行的行号
			// As in getFormatColumnWidth, cols holds the row count, so the loop below covers every
			// row of the range.
			int cols = r.getRowCount();
			int rows = r.getColumnCount();
			int borderIndex = CellAttrUtils.getBorderIndex(cols, rows); // 得到当前选择区域的标识
			switch (borderIndex) {
			case 50:
			case 10:
				if (!isRowHide()) {
					curHeight = getRowHeight(0);
					// Only rows up to the last row entity are compared, and never past index
					// 65535.
					int toRow = Math.min(sheetData.getMaxRow(), 65535);
					for (int i = 1; i <= toRow; i++) {
						if (getRowHeight(i) != curHeight) {
							isSame = false;
							break;
						}
					}
				}
				break;
			case 20:
			case 30:
			case 40:
				if (sheetData.getRowHeader(startRow) != null) { // 该行有行标记
					isHide = isRowHide(startRow);
					if (isHide) { // 如果行隐藏，那么当前行行高为0
						curHeight = 0;
					} else {
						curHeight = getRowHeight(startRow);
					}
				} else {
					curHeight = getGlobalRowHeight();
				}
				for (int m = startRow + 1; m < startRow + cols; m++) {
					// 循环区域内的其它行，看看其它行是否有异常
					if (sheetData.getRowHeader(m) != null) { // 如果当前行有行标记
						boolean h = isRowHide(m); // 当前行是否隐藏
						int height = getRowHeight(m); // 当前行的高度
						// A hidden row counts as height 0 and must match the first row's hidden
						// flag as well as its height.
						if (h != isHide) { // 隐藏标记不同，说明有异常
							isSame = false;
							break;
						}
						if (h) { // 如果当前行被隐藏，那么其行高为0
							height = 0;
						}
						if (height != curHeight) { // 行高不同时，说明有异常
							isSame = false;
							break;
						}
					} else if (getGlobalRowHeight() != curHeight) {
						isSame = false;
						break;
					}
				}
				break;
			default:
				break;
			}
			if (!isSame) {
				return -1;
			}
			for (int i = 0; i < n; i++) { // 检测选择区域的行高是否相同
				if (curHeight != firstHeights[i]) { // 行高不同，说明有异常
					return -1;
				}
			}
			firstHeights[n] = curHeight; // 记录每个选择区域中的行高
		}
		return curHeight;
	}

	public int getFormatRowStandardHeight() {
		return getGlobalRowHeight();
	}

	/**
	 * 获取公式追踪信息
	 */
	public RegionSelection[] getFormulaTrace() {
		// Callers of this method never see null. After the first call, getMaxTraceRC returns {0,
		// 0} instead of null for an empty trace.
		if (formulaTrace == null) {
			formulaTrace = new RegionSelection[0];
		}
		return formulaTrace;
	}

	/**
	 * 获得该sheet的指定id的一个函数节点的funInfo对象
	 */
	@Override
	public ShapeKindCheck getFunction(int id) {
		if (funVec != null) {
			// Searches from the newest entry, so with duplicate IDs the last one added wins.
			for (int i = funVec.size() - 1; i >= 0; i--) {
				if (id == funVec.get(i).getFunID()) {
					return funVec.get(i);
				}
			}
		}
		return null;
	}

	@Override
	public int getGlobalColumnWidth() {
		// Zero or negative means unset and falls back to the workbook default. parent must be a
		// WorkBook.
		return globalColumnWidth <= 0 ? ((WorkBook)parent).columnWidth : globalColumnWidth;
	}

	@Override
	public int getGlobalRowHeight() {
		return globalRowHeight <= 0 ? ((WorkBook)parent).rowHeight : globalRowHeight;
	}

	/**
	 * 得到工作表的网格线颜色的设置。
	 * @return java.awt.Color 网格线颜色
	 */
	@Override
	public Color getGridlineColor(){
		return getGridlineColor(-1);
	}
	/**
     *得到指定视图的工作表的网格线颜色的设置。
     * @return java.awt.Color 网格线颜色
     */
	@Override
    public Color getGridlineColor(int view) {
    	emo.ss.model.state.SheetView sh = getSheetViewModel(view);
		return sh == null ? null : sh.getGridlineColor();
    }
	
	@Override
    public Vector getHInsertBreak() {
        return hInsertBreak;
    }
	
	@Override
    public Vector getHPageBreak() {
        return hPageBreak;
    }

	/**
	 * 在指定行列之前，共有多少行或列处于隐藏状态
	 */
	public int getHiddenCount(boolean isRow, int rowOrCol) {
		int hidden = 0;
		if (rowOrCol >= 0) {
			// Fills the cache first so hiddenRows or hiddenColumns can be read below.
			if (getHiddenCount(isRow, -1) <= 0) {
				return 0;
			}
			int max = isRow ? getMaxDataRow() : getMaxDataColumn();
			hidden = isRow ? hiddenRows : hiddenColumns;
			hidden = hidden < 0 ? 0 : hidden;
			if (rowOrCol < max) {
				if (hidden == 0) {
					return 0;
				}
				// Picks the shorter walk. Near the start it counts hidden entries before rowOrCol
				// and stops once the cached total is reached. Otherwise it counts those from
				// rowOrCol up to max and subtracts them from the total.
				if (rowOrCol < max / 2) {
					int h = 0;
					for (int i = rowOrCol - 1; i >= 0; i--) {
						if (hasRowColumnHide(isRow, i)) {
							h++;
						}
						if (h >= hidden) {
							return hidden;
						}
					}
					return h;
				}
				int id = rowOrCol;
				for (int i = id; i < max; i++) {
					if (hasRowColumnHide(isRow, i)) {
						hidden--;
					}
					if (hidden == 0) {
						return 0;
					}
				}
				return hidden;
			} else {
				// Past the data range every entry follows the default, so rowOrCol - max more are
				// hidden only when the default is hidden.
				if (isRow ? isRowHide() : isColumnHide()) {
					hidden += rowOrCol - max;
				}
				return hidden;
			}
		} else {
			// With rowOrCol below zero this returns the sheet-wide total. hiddenRows and
			// hiddenColumns cache the count inside the data range: 0 means not counted yet, -1
			// means counted and none found, and a positive value is the count. Only 0 starts the
			// scan below; a cached -1 or positive value is reused as is.
			if (!hasRowColumnHide(isRow, -1)) {
				if (isRow)
					hiddenRows = 0;
				else
					hiddenColumns = 0;
				return 0;
			}
			int max = isRow ? getMaxDataRow() : getMaxDataColumn();
			hidden = isRow ? hiddenRows : hiddenColumns;
			if (hidden < 0) {
				// 已记录为没有隐藏的行列
				hidden = 0;
			} else if (hidden == 0) {
				for (int i = max; i > 0; i--) {
					if (isRow ? isRowHide(i - 1) : isColumnHide(i - 1)) {
						hidden++;
					}
				}
				if (isRow)
					hiddenRows = hidden == 0 ? -1 : hidden;
				else
					hiddenColumns = hidden == 0 ? -1 : hidden;
			}
			// When the default for rows or columns is hidden, everything past the data range is
			// hidden too. That part is added here but never cached; e.g. max 100 rows adds 65536 -
			// 100 = 65436.
			if (isRow ? (isRowHide() && max <= 65535) : (isColumnHide() && max <= 16383)) {
				hidden += isRow ? 65536 : 16384;
				hidden -= max;
			}
			return hidden;
		}
	}

	@Override
	public byte getHide() {
		return hide;
	}

	/**
	 * 获取指定索引的超连接。
	 * @param linkindex 索引。
	 * @return HyperLink 超链接对象。
	 */
	@Override
	public HyperLink getHyperLink(int linkindex) {
		return (HyperLink) auxSheet.getCellObject(30, linkindex);
	}

	/**
	 *
	 * @param row 指定的行。
	 * @param col 指定的列。
	 * @return HyperLink 超链接对象。
	 */
	@Override
	public HyperLink getHyperLink(int row, int col) {
		int hLinkIndex = getExtAttrIndex(row, col, 32715);
		// Only an index accepted by SheetUtils.checkFlag is looked up.
		if (SheetUtils.checkFlag(hLinkIndex)) {
			return getHyperLink(hLinkIndex);
		}

		return null;
	}

	/**
	 * 取应用图表
	 */
	@Override
	public ChartObject getIApplicationChart() {
		return this.getApplicationChart();
	}

	@Override
	public int getID() {
		return id;
	}

	/**
	 * 从单元格到表格进行搜索，获得单元格的可以插入属性的属性索引
	 * 
	 * @param row
	 *            单元格所在的行
	 * @param col
	 *            单元格所在的列
	 * @return 属性索引（当前单元格-列-行-表格中第一个有效索引），若单元格、行、列和表格的属性都是无效索引， 返回-2。
	 */
	public int getInsertAttrIndex(int row, int col) {
		int attrIndex = getAttrIndex(row, col);
		// Column is checked before row, unlike getEntireAttrIndex. -2 rather than -1 means no
		// level has an attribute.
		attrIndex = (attrIndex == -1) ? getColAttrIndex(col) : attrIndex;
		attrIndex = (attrIndex == -1) ? getRowAttrIndex(row) : attrIndex;
		attrIndex = (attrIndex == -1) ? this.sheetAttrIndex : attrIndex;
		return attrIndex == -1 ? -2 : attrIndex;
	}

	/**
	 * 获取指定范围内的合并单元格
	 * @param row0 最小的行索引
	 * @param col0 最小的列索引
	 * @param row1 最大的行索引
	 * @param col1 最大的列索引
	 * @return 与指定范围相交的合并单元格，若不存在则返回null
	 */
	@Override
	public BasicRange getIntersectMerge(int row0, int col0,int row1, int col1) {
		MergeRangeFunction mr = getMergeCellsManager(false);
		return mr!=null?mr.findContainingRange(row0, col0, row1, col1):null;
	}

	/**
	 * 取库设置
	 */
	@Override
	public CellAttrSource getLibSet() {
		return ((WorkBook)parent).libSet;
	}

	/**
	 * 获取当前图形中的墨迹对象列表
	 */
	public List getList() {
		// The ink list is built only on the first call. Later calls return it as is, even if the
		// shapes have changed, and shapeModel must be set by the first call.
		if (list == null) {
			list = new ArrayList();
		} else {

			return list;
		}

		ShapeObject[] shapes = shapeModel.getCurrentObjects();
		int size = shapes == null ? 0 : shapes.length;
		for (int i = 0; i < size; i++) {
			if (InkPathBuilder.isIsfObject(shapes[i])) {
				InkPathBuilder.collectTarget(list, shapes[i]);
			}
		}
		return list;
	}

	@Override
	public byte getManModify() {
		return manModify;
	}

	/**
	 * 返回有数据的最大列
	 */
	@Override
	public int getMaxCellDataColumn() {
		return sheetData.getMaxCellDataColumn();
	}

	@Override
	public int getMaxCellDataColumn(int row) {
		return sheetData.findLastColumnWithValue(row + 1);
	}

	/**
	 * 返回单元格最大的数据行。
	 */
	@Override
	public int getMaxCellDataRow() {
		// Same shift on the way out; the per-column overload below shifts only the argument.
		return sheetData.getMaxCellDataRow() - 1;
	}

	public int getMaxCellDataRow(int col) {
		return sheetData.findLastRowWithValue(col + 1);
	}
	
	@Override
	public int[] getMaxCellValueRowCol() {
		return sheetData.getMaxCellValueRowCol();
	}
	
	/**
	 * 返回有列实体的最大列
	 */
	@Override
	public int getMaxColumn() {
		return sheetData.getMaxColumnEntity();
	}

	@Override
	public int getMaxColumn(int row, int col) {
		return sheetData.getMaxColumn(row + 1, col + 1);
	}
		
	@Override
	public int getMaxColumn(int row, int col, int row1, int col1) {
		return sheetData.getMaxColumn(row + 1, col + 1, row1 + 1, col1 + 1);
	}
	
	/**
	 * 获取某行有数据的最大列
	 */
	@Override
	public int getMaxDataCol(int row) {
		return sheetData.getMaxDataCol(row + 1);
	}

	/**
	 * 获取当前行、列最大数据列
	 */
	public int getMaxDataCol(int row, int col) {
		return sheetData.getMaxDataColInRange(row + 1, col + 1);
	}

	/**
	 * 返回工作表中包含数据的最大（最后一个）列。
	 * 
	 * @return int
	 */
	@Override
	public int getMaxDataColumn() {
		return sheetData.getMaxDataColumn();
	}

	/**
	 * 返回有数据的最大行
	 */
	@Override
	public int getMaxDataRow() {
		return sheetData.getMaxDataRow();
	}

	@Override
	public int getMaxDataRow(int col) {
		return sheetData.getMaxDataRow(col + 1);
	}

	@Override
	public int getMaxDataRow(int row, int col) {
		return sheetData.getMaxDataRow(row + 1, col + 1);
	}

	/**
	 * 获取当前表格中所有行实体的最大行
	 */
	@Override
	public int getMaxRow() {
		return sheetData.getMaxRow();
	}

	@Override
	public int getMaxRow(int row, int col) {
		return sheetData.getMaxDataRow(row + 1, col + 1);
	}

	@Override
	public int getMaxRow(int row, int col, int row1, int col1) {
		return sheetData.getMaxRow(row + 1, col + 1, row1 + 1, col1 + 1);
	}

	/**
	 * 获取函数公式操作时显示功能单元格范围（功能单元格、前驱/后承单元格、引用单元格）的最大行列
	 */
	public int[] getMaxTraceRC() {
		if (formulaTrace == null) {
			return null;
		}
		int[] maxRC = new int[] { 0, 0 };
		for (int i = 0, j = formulaTrace.length; i < j; i++) {
			int row = formulaTrace[i].getRow();
			if (maxRC[0] < row) {
				maxRC[0] = row;
			}
			int col = formulaTrace[i].getColumn();
			if (maxRC[1] < col) {
				maxRC[1] = col;
			}
			// otherCols is read with the indexes of otherRows, so it must be at least as long.
			int[] otherRows = formulaTrace[i].getOtherRows();
			int[] otherCols = formulaTrace[i].getOtherColumns();
			if (otherRows != null && otherRows.length > 0) {
				for (int k = otherRows.length - 1; k >= 0; k--) {
					if (otherRows[k] > maxRC[0]) {
						maxRC[0] = otherRows[k];
					}
					if (otherCols[k] > maxRC[1]) {
						maxRC[1] = otherCols[k];
					}
				}
			}
			Rectangle[] otherRectangles = formulaTrace[i].getOtherRectangles();
			if (otherRectangles != null && otherRectangles.length > 0) {
				for (int k = otherRectangles.length - 1; k >= 0; k--) {
					if (otherRectangles[k].width > maxRC[0]) {
						maxRC[0] = otherRectangles[k].width;
					}
					if (otherRectangles[k].height > maxRC[1]) {
						maxRC[1] = otherRectangles[k].height;
					}
				}
			}
		}
		return maxRC;
	}

	@Override
	public int getMaxViewDataColumn() {
		return sheetData.getMaxViewDataColumn();
	}

	@Override
	public int getMaxViewDataColumn(int row) {
		return getMaxViewDataColumn(row, row);
	}

	public int getMaxViewDataColumn(int row, int col) {
		return getMaxViewDataColumn(row, col, true);
	}

	@Override
	public int getMaxViewDataColumn(int row, int col, boolean containHidden) {
		return sheetData.getMaxViewDataColumn(row + 1, col + 1,	containHidden);
	}

	@Override
	public int getMaxViewDataRow() {
		return sheetData.getMaxViewDataRow();
	}

	public int getMaxViewDataRow(int col) {
		return getMaxViewDataRow(col, col);
	}

	public int getMaxViewDataRow(int row, int col) {
		return getMaxViewDataRow(row, col, true);
	}

	@Override
	public int getMaxViewDataRow(int row, int col, boolean contain) {
		return sheetData.getMaxViewDataRow(row + 1, col + 1, contain);
	}

	/**
	 * 获取指定位置的合并单元格
	 * 
	 * @param row
	 *            指定的行，行索引从0开始
	 * @param col
	 *            指定的列，列索引从0开始
	 * @return BasicRange 第一个包含指定单元格的合并单元格；若无返回null
	 */
	@Override
	public BasicRange getMergeCell(int row, int col) {

		Vector<BasicRange> vec = getMergeVector();
		int size = vec != null ? vec.size() : 0;
		if (size == 0) {
			return null;
		}
		// Linear scan: the first range containing the cell wins, and null entries are skipped.
		for (int i = 0; i < size; i++) {
			BasicRange r = (BasicRange) vec.get(i);
			if (r != null && r.contains(row, col))
				return r;
		}

		return null;
	}

	/**
	 * 返回合并单元格的向量容器，向量容器中元素的类型为BasicRange
	 * 
	 * @return Vector
	 */
	@Override
	public Vector<BasicRange> getMergeVector() {
		MergeRangeFunction mr = getMergeCellsManager(false);
		return mr != null ? mr.getRanges() : null;
	}

	/**
	 * 获取有数据的最小行列 0:最小行 1:最小列
	 * 
	 */
	@Override
	public int[] getMinCellDataRowCol() {
		return sheetData.getMinCellDataRowCol();
	}

	@Override
	public int[] getMinCellValueRowCol() {
		return sheetData.getMinCellValueRowCol();
	}

	/**
	 * 获取工作表的名称，表格页签上的名称
	 * 
	 * @return 工作表的名称为一个字符串
	 */
	@Override
	public String getName() {
		if (name != null) {
			return name;
		}
		// A non-String value at this slot is cleared and null is returned. Only a String is cached
		// in name, so later calls skip the lookup.
		Object nameObj = getDoorsObject(201, 2);
		if (nameObj instanceof String) {
			name = (String) nameObj;
			return name;
		}
		if (nameObj != null) {
			setDoorsObject(201, 2, null);
		}
		return null;
	}

}
