package emo.ss.model.pivot.model;

import com.android.java.awt.Color;
import emo.commonkit.ColorUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.PivotField;
import emo.interfaces.ss.Sheet2;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.Workbook;
import emo.ss.model.groupcache.PivotDataModel;
import java.util.Vector;

public class PivotCellLayout implements AttributedObject, SheetObjects {
	
	private PivotDataModel dataModel;
	private BasicRange anchorRange;
	private BasicRange dataRange;
	private BasicRange bodyRange;
	private PivotCellGrid pivotTable;
	private int currentIndex;
	public int layoutState;
	private int selectedIndex = -1;
	
	// Returns the attribute indexes of the four cell kinds for the given style; -2 where the style sets none.
    private int[] createBorderStyles(Workbook book, Sheet2 sheet, int id, boolean merge) {
		int[] attr = { -2, -2, -2, -2 };
		DCellAttr dattr = new DCellAttr();
		CellAttrSource static_ = book.getLibSet();
		Color bcolor;
		switch (id) {
		case 0:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			attr[1] = attr[2] = static_.addCellAttr(dattr);
			// The background is removed so that slots 0 and 3 get only the bottom border.
			dattr.setBackground(book, null);
			dattr.hasBottomB =true;
			dattr.bbType = 0;
			dattr.bbWidth = 0.25f;
			dattr.bbColor = bcolor;
			attr[0] = attr[3] = static_.addCellAttr(dattr);
			break;
		case 1:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			attr[1] = attr[2] = static_.addCellAttr(dattr);
			dattr.hasLeftB = true;
			dattr.lbType = 0;
			dattr.lbWidth = 0.25f;
			attr[0] = static_.addCellAttr(dattr);
			// A fresh DCellAttr is used so the left border set for slot 0 does not reach slot 3.
			dattr = new DCellAttr();
			dattr.setBackground(book, bcolor);
			dattr.hasRightB = true;
			dattr.rbType = 0;
			dattr.rbWidth = 0.25f;
			attr[3] = static_.addCellAttr(dattr);
			break;
		case 2:
			dattr.setBackground(book, Color.WHITE);
			attr[1] = attr[2] = static_.addCellAttr(dattr);
			break;
		case 3:
		case 4:
			dattr.setBackground(book, Color.WHITE);
			attr[1] = attr[2] = static_.addCellAttr(dattr);
			dattr.hasRightB = true;
			dattr.rbType = 0;
			dattr.rbWidth = 0.25f;
			// The border uses the sheet's gridline colour, or light gray when the sheet has none.
			dattr.rbColor = sheet.getGridlineColor() != null ? sheet.getGridlineColor() : Color.LIGHT_GRAY;
			attr[3] = static_.addCellAttr(dattr);
			dattr.hasRightB = false;
			dattr.rbType = -1;
			dattr.rbWidth = 0;
			dattr.hasLeftB = true;
			dattr.lbType = 0;
			dattr.lbWidth = 0.25f;
			dattr.lbColor = sheet.getGridlineColor() != null ? sheet.getGridlineColor() : Color.LIGHT_GRAY;
			attr[0] = static_.addCellAttr(dattr);
			break;
		case 5:
		case 6:
			dattr.setBackground(book, Color.WHITE);
			attr[1] = attr[2] = static_.addCellAttr(dattr);
			dattr.hasLeftB = true;
			dattr.lbType = 0;
			// Style 5 gives slot 0 a left border of width 2, and style 6 gives it 0.25.
			dattr.lbWidth = id == 5 ? 2 : 0.25f;
			attr[0] = static_.addCellAttr(dattr);
			dattr.hasLeftB = false;
			dattr.lbType = -1;
			dattr.lbWidth = 0;
			dattr.hasRightB = true;
			dattr.rbType = 0;
			dattr.rbWidth = 0.25f;
			if (id == 5)
				dattr.rbColor = sheet.getGridlineColor() != null ? sheet.getGridlineColor() : Color.LIGHT_GRAY;
			attr[3] = static_.addCellAttr(dattr);
			break;
		case 7:
			dattr.hasRightB = true;
			dattr.hasLeftB = true;
			dattr.rbType = 0;
			dattr.lbType = 0;
			dattr.rbWidth = 0.25f;
			dattr.lbWidth = 0.25f;
			bcolor = Color.WHITE;
			dattr.rbColor = dattr.lbColor = bcolor;
			attr[1] = attr[2] = static_.addCellAttr(dattr);
			dattr.hasRightB = false;
			dattr.hasLeftB = false;
			dattr.rbType = -1;
			dattr.lbType = -1;
			dattr.rbWidth = 0;
			dattr.lbWidth = 0;
			dattr.rbColor = null;
			dattr.lbColor = null;
			attr[0] = attr[3] = static_.addCellAttr(dattr);
			break;
		case 8:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			attr[1] = attr[2] = static_.addCellAttr(dattr);
			break;
		case 9:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			attr[1] = attr[2] = static_.addCellAttr(dattr);
			dattr.hasLeftB = true;
			dattr.lbType = 0;
			dattr.lbWidth = 0.25f;
			dattr.lbColor = ColorUtil.PIVOT_LINE_COLOR;
			attr[0] = static_.addCellAttr(dattr);
			dattr.clear();
			dattr.setBackground(book, bcolor);
			dattr.hasRightB = true;
			dattr.rbType = 0;
			dattr.rbWidth = 0.25f;
			dattr.rbColor = sheet.getGridlineColor() != null ? sheet.getGridlineColor() : Color.LIGHT_GRAY;
			attr[3] = static_.addCellAttr(dattr);
			break;
		case 10:
			dattr.setBackground(book, Color.WHITE);
			dattr.hasTopB = true;
			dattr.tbType = 0;
			dattr.tbWidth = 0.25f;
			attr[1] = attr[2] = static_.addCellAttr(dattr);
			dattr.clear();
			dattr.hasTopB = true;
			dattr.tbType = 0;
			dattr.tbWidth = 0.25f;
			attr[0] = attr[3] = static_.addCellAttr(dattr);
			// Merge changes only slot 0. A merged clone replaces the attribute already stored
			// there.
			if (merge) {
				DCellAttr nb = (DCellAttr) dattr.clone();
				nb.setMerge(true);
				attr[0] = static_.addCellAttr(nb);
			}
			break;
		case 11:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			dattr.hasBottomB = true;
			dattr.bbType = 0;
			dattr.bbWidth = 0.25f;
			attr[1] = static_.addCellAttr(dattr);
			DCellAttr b = (DCellAttr) dattr.clone();
			b.hasLeftB = true;
			b.lbType = 0;
			b.lbWidth = 0.25f;
			if (merge)
				b.setMerge(true);
			attr[0] = static_.addCellAttr(b);
			b.setBackground(book, bcolor);
			b.hasLeftB = false;
			b.lbType = -1;
			b.lbWidth = 0;
			b.hasRightB = true;
			b.rbType = 0;
			b.rbWidth = 0.25f;
			attr[2] = static_.addCellAttr(b);
			break;
		case 12:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			dattr.hasTopB = true;
			dattr.hasBottomB = true;
			dattr.tbType = 0;
			dattr.bbType = 0;
			dattr.tbWidth = 0.25f;
			dattr.bbWidth = 0.25f;
			attr[1] = static_.addCellAttr(dattr);
			b = (DCellAttr) dattr.clone();
			b.hasRightB = true;
			b.rbType = 0;
			b.rbWidth = 0.25f;
			attr[2] = static_.addCellAttr(b);
			b.hasRightB = false;
			b.rbType = -1;
			b.rbWidth = 0;
			b.hasLeftB = true;
			b.lbType = 0;
			b.lbWidth = 0.25f;
			if (merge)
				b.setMerge(true);
			attr[0] = static_.addCellAttr(b);
			b.clear();
			b.setBackground(book, bcolor);
			b.hasRightB = true;
			b.hasBottomB = true;
			b.rbType = 0;
			b.bbType = 0;
			b.rbWidth = 0.25f;
			b.bbWidth = 0.25f;
			b.hasTopB = true;
			b.tbType = 0;
			b.tbWidth = 0.25f;
			attr[3] = static_.addCellAttr(b);
			break;
		case 13:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			dattr.hasBottomB = true;
			dattr.hasTopB  =true;
			dattr.bbType = 0;
			dattr.tbType = 0;
			dattr.bbWidth = 0.25f;
			dattr.tbWidth = 0.25f;
			attr[1] = static_.addCellAttr(dattr);
			b = (DCellAttr) dattr.clone();
			b.hasLeftB = true;
			b.lbType = 0;
			b.lbWidth = 0.25f;	
			if(merge)
				b.setMerge(true);
			attr[0] = static_.addCellAttr(b);
			b.clear();
			b.setBackground(book, bcolor);
			b.hasRightB = true;
			b.hasBottomB = true;
			b.hasTopB = true;
			b.rbType = 0;
			b.bbType = 0;
			b.tbType = 0;
			b.rbWidth = 0.25f;
			b.bbWidth = 0.25f;
			b.tbWidth = 0.25f;
			attr[3] = static_.addCellAttr(b);
			// Slots 2 and 3 share one attribute in this style.
			attr[2] = attr[3];
			break;
		case 14:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			dattr.hasTopB = true;
			dattr.tbType = 0;
			dattr.tbWidth = 0.25f;
			attr[1] = static_.addCellAttr(dattr);
			b = (DCellAttr) dattr.clone();
			b.hasLeftB = true;
			b.lbType = 0;
			b.lbWidth = 0.25f;
			if(merge){
				b.setMerge(true);
				b.hasRightB = true;
				b.rbType = 0;
				b.rbWidth = 0.25f;
			}
			attr[0] = static_.addCellAttr(b);
			b.hasLeftB = false;
			b.lbType = -1;
			b.lbWidth = 0;
			b.setBackground(book, bcolor);
			b.hasRightB = true;
			b.rbType = 0;
			// Slot 2 gets a right border of width 2 and slot 3 one of width 1.5, both built from
			// the same object.
			b.rbWidth = 2f;
			attr[2] = static_.addCellAttr(b);
			b.rbWidth = 1.5f;
			attr[3] = static_.addCellAttr(b);			
			break;
		case 16:
			dattr.hasTopB = true;
			dattr.tbType = 0;
			dattr.tbWidth = 0.25f;
			dattr.hasBottomB = true;
			dattr.bbType = 0;
			dattr.bbWidth = 0.25f;
			attr[0] = static_.addCellAttr(dattr);
			b = (DCellAttr) dattr.clone();
			b.setBackground(book, Color.WHITE);
			attr[1] = static_.addCellAttr(b);
			// When merging, slot 0 gets a white-background merged copy in place of the plain
			// bordered attribute added above.
			if (merge) {
				b = (DCellAttr) b.clone();
				b.setMerge(true);
				attr[0] = static_.addCellAttr(b);
			}
			DCellAttr bb = (DCellAttr) b.clone();
			bb.hasRightB = true;
			bb.rbType = 0;
			bb.rbWidth = 1.5f;
			attr[2] = attr[3] = static_.addCellAttr(bb);
			break;
		case 17:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			dattr.hasTopB = true;
			dattr.tbType = 0;
			dattr.tbWidth = 0.25f;
			attr[1] = static_.addCellAttr(dattr);
			b = (DCellAttr) dattr.clone();
			b.hasLeftB = true;
			b.lbType = 0;
			b.lbWidth = 0.25f;
			if(merge){
				b.setMerge(true);
				b.hasRightB = true;
				b.rbType = 0;
				b.rbWidth = 0.25f;
			}
			attr[0] = static_.addCellAttr(b);
			b.hasLeftB = false;
			b.lbType = -1;
			b.lbWidth = 0;
			b.setBackground(book, bcolor);
			b.hasRightB = true;
			b.rbType = 0;
			b.rbWidth = 0.25f;
			attr[3] = attr[2] = static_.addCellAttr(b);			
			break;
		case 18:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			dattr.hasTopB = true;
			dattr.tbType = 0;
			dattr.tbWidth = 0.25f;
			attr[1] = static_.addCellAttr(dattr);
			b = (DCellAttr) dattr.clone();
			b.hasLeftB = true;
			b.lbType = 0;
			b.lbWidth = 0.25f;
			if(merge){
				b.setMerge(true);
				b.hasRightB = true;
				b.rbType = 0;
				b.rbWidth = 0.25f;
			}
			attr[0] = static_.addCellAttr(b);
			b.hasLeftB = false;
			b.lbType = -1;
			b.lbWidth = 0;
			b.setBackground(book, bcolor);
			b.hasRightB = true;
			b.rbType = 0;
			b.rbWidth = 1.5f;
			attr[3] = attr[2] = static_.addCellAttr(b);			
			break;
		case 21:
			// Without merge this style leaves all four slots at -2.
			if(merge){
				DCellAttr bb2 = (DCellAttr) dattr.clone();
				bb2.setMerge(true);
				attr[0] = static_.addCellAttr(bb2);
			}
			break;
		default: 
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			dattr.hasBottomB = true;
			dattr.hasTopB  =true;
			dattr.bbType = 0;
			dattr.tbType = 0;
			dattr.bbWidth = 0.25f;
			dattr.tbWidth = 0.25f;
			attr[1] = static_.addCellAttr(dattr);
			b = (DCellAttr) dattr.clone();
			b.hasLeftB = true;
			b.lbType = 0;
			b.lbWidth = 0.25f;
			if(merge){
				b.setMerge(true);
				b.hasRightB = true;
				b.rbType = 0;
				b.rbWidth = 0.25f;
			}
			attr[0] = static_.addCellAttr(b);
			b.hasLeftB = false;
			b.lbType = -1;
			b.lbWidth = 0;
			b.setBackground(book, bcolor);
			b.hasRightB = true;
			b.rbType = 0;
			b.rbWidth = 0.25f;
			attr[3] = attr[2] = static_.addCellAttr(b);
		}
		return attr;
	}
	
	private void drawBorders(Sheet2 sheet, int index) {
		int startCol = this.anchorRange.getStartColumn();
		int startRow = this.anchorRange.getStartRow();
		// dataRange holds offsets from the anchor. For example, anchor column 3 and end column 5
		// give lastCol 8.
		int lastCol = startCol + this.dataRange.getEndColumn();
		Workbook book = sheet.getBook();
		// cnt is the number of title rows: one per data field, or 1 when the table has no data
		// field. It can still be 0 if the table reports a data field but the model lists none.
		int cnt = this.pivotTable.hasDataField() ? this.dataModel.getDataFields().size() : 1;
		int lastRow = startRow + this.dataRange.getEndRow();
		// The title block exists only when the model has data items or data fields and the title
		// is shown.
		boolean top = (this.dataModel.hasDataItems() || this.dataModel.getDataFields().size() != 0) && this.dataModel.isTitleShown();
		
		if (top && cnt > 0) {
			applyTitleStyle(sheet, index, startCol, lastRow, lastCol, cnt - 1);
			// The title takes the last cnt rows, so the body stops above them. For example,
			// lastRow 20 with cnt 2 styles rows 19 to 20 as title and leaves the body ending at
			// 18.
			lastRow -= cnt;
		}
		int rightRows = this.bodyRange.getRowCount();
		applyLabelStyle(sheet, index, startCol, startRow, lastCol, rightRows - 1);
		// The body starts right after the bodyRange rows that the label style already covers.
		applyBodyStyle(book, sheet, startRow + rightRows, lastRow, startCol, lastCol, index);
		
		// Without a title block, a thin bottom border is drawn on the first data row, from the
		// anchor column across firstDataColumn columns.
		if (!top || cnt == 0) {
			DCellAttr ca = new DCellAttr();
			ca.hasBottomB = true;
			ca.bbType = 0;
			ca.bbWidth = 0.25f;
			setCellAttr(sheet, this.anchorRange.getStartRow() + this.dataRange.getFirstDataRow(), startCol, this.anchorRange.getStartRow() + this.dataRange.getFirstDataRow(), startCol + this.dataRange.getFirstDataColumn(), ca);
		}
	}
	
	private Object getPivotValue(int key, IntList rows, IntList columns) {
		
		// currentIndex is switched to key only for this call and restored in the finally block, so
		// the caller's index survives both a normal return and an exception.
		int k2 = this.currentIndex;
		this.currentIndex = key;
		PivotDataModel model = this.dataModel;
		int[][] matrix = this.filterIndexes(model, model.getPageFields(), this.dataModel.getCache().getIndexMatrix(), true);
		try {
			// With no rows, only the page-field filter applies and the value covers every index
			// left in matrix[key]; columns is not read.
			if (rows == null) {
				return this.getValue(matrix, 0, matrix[key].length - 1);
			} 
			Vector<PivotField> rowFields = this.dataModel.getRowFields();
			Vector<PivotField> colFields = this.dataModel.getColumnFields();
			matrix = this.filterIndexes(this.dataModel, rowFields, matrix, false);
			matrix = this.filterIndexes(this.dataModel, colFields, matrix, false);
			Object value = null;
			if (matrix != null) {
				int to = matrix[key].length - 1;
				int i = rows.size();
				while (i > 0) {
					// Walks the row and column pairs from last to first. Each pass sets the upper
					// bound to one below the index partitionIndexes returns, so 0..to narrows with
					// every pair. rows and columns are read at the same index, so columns must
					// hold at least as many entries as rows.
					to = this.partitionIndexes(matrix, rows.get(--i), 0, to, columns.get(i)) + 0 - 1;
				}
				value = this.getValue(matrix, 0, to);
			}
			// An empty result shows the empty-value text only when that option is on and the text
			// is non-empty; otherwise it becomes 0L.
			if (value == null) {
				if (this.dataModel.isEmptyValueShown()) {
					value = this.dataModel.getEmptyValueText();
					if (value == null || value.equals(""))
						value = 0L;
				} else
					value = 0L;
			} else if (value instanceof FormulaCommonError && this.dataModel.isErrorValueShown())
				value = this.dataModel.getErrorValueText();
			return value;
		} finally {
			this.currentIndex = k2;
		}
	}
}
