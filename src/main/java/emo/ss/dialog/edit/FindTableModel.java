/*
 * Table model for search results: each row is a sheet, row and column triple stored flat in
 * address plus a parallel formula string. Most displayed columns are computed on demand from the
 * book in getValueAt, which also drops rows whose sheet no longer exists, while column 5 reads the
 * stored formula. Rows are removed as a triple plus the matching formula so the two lists stay
 * aligned.
 */
package emo.ss.dialog.edit;

import com.cydetia.swing.table.DefaultTableModel;

import emo.commonkit.ArrayKit;
import emo.commonkit.SheetUtils;
import emo.commonobj.IntList;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.funcs.NameFunction;

import java.util.Arrays;
import java.util.Vector;

public class FindTableModel extends DefaultTableModel{
	
    /**
     * Three ints per result, so result k occupies indices 3k to 3k+2.
     */
    IntList address = new IntList();
    Vector formula = new Vector();
	private SpreadsheetBook book;
	
	FindTableModel(SpreadsheetBook book){
        addColumn("文件");
        addColumn("工作表");
        addColumn("名称");
        addColumn("单元格");
        addColumn("值");
        addColumn("公式");
        addColumn("");
        this.book = book;
	}
	
	/**
	 * For kind 3, orders by sheet and then by row; otherwise it compares the displayed strings of
	 * column kind, with null treated as empty. Ties fall back to position, so the result is never
	 * 0.
	 */
	private int compare(IntList data, int m, int n, int kind){
		if (kind == 3) {
			m *= 3;
			n *= 3;
			int sheet1 = data.get(m);
			int sheet2 = data.get(n);
			int row1 = data.get(m + 1);
			int row2 = data.get(n + 1);
			if (sheet1 > sheet2) {
				return 1;
			} else if (sheet1 < sheet2) {
				return -1;
			} else if (row1 > row2) {
				return 1;
			} else if (row1 < row2) {
				return -1;
			} else
				return m > n ? 1 : -1;
		}
		String a = getValueAt(m, kind);
		String b = getValueAt(n, kind);
		int v = ArrayKit.compare(a == null ? "" : a, b == null ? "" : b, false);
		if (v == 0) {
			return m > n ? 1 : -1;
		} else
			return v;
	}
	
	/**
	 * Sorts rows s to e inclusive around a pivot index x that moves with each swap; every swap
	 * also moves the formula and the sheetID entry of the two rows.
	 */
	private void sortInt(IntList data, int s, int e, int kind, int[]sheetID){
		if (s >= e) {
            return;
        }
		int m = s;
		int n = e;
		int x = (e + s) / 2;
		
		while(m != n){
			while (m < x) {
                if (compare(data, m, x, kind) > 0) {
                    swap(data, m, x, sheetID);
					x = m;
					break;
				}
                m++;
			}
			while (n > x) {
                if (compare(data, n, x, kind) <= 0) {
                    swap(data, n, x, sheetID);
					x = n;
					break;
				}
                n--;
			}
		}
		sortInt(data, s, x - 1, kind, sheetID);
		sortInt(data, x + 1, e, kind, sheetID);
	}

	private void swap(IntList data, int m, int n, int[]sheetID) {
		String temp = (String)formula.get(m);
		formula.set(m, formula.get(n));
		formula.set(n, temp);
		
        int s = sheetID[m];
        sheetID[m] = sheetID[n];
        sheetID[n] = s;

        m *= 3;
		n *= 3;
		s = data.get(m);
		data.set(m, data.get(n));
		data.set(n, s);
		m++;
		n++;
		s = data.get(m);
		data.set(m, data.get(n));
		data.set(n, s);
		m++;
		n++;
		s = data.get(m);
		data.set(m, data.get(n));
		data.set(n, s);
	}

	public void addAddress(int sheet, int row, int col, String formula) {
		address.add(sheet);
		address.add(row);
		address.add(col);
        this.formula.add(formula);
    }

	/**
	 * Walks the triples from the last one back so removing one does not shift those not yet
	 * checked; a book with no name clears all results.
	 */
	public void changeValue() {
		if (book.getBookName() == null) {
			clear();
			return;
		}
		for (int i = address.size() - 3; i >= 0; i -= 3) {
			Worksheet sheet = book != null ? book.getSheet(address.get(i)) : null;
            if (sheet == null) {
				address.remove(i);
				address.remove(i);
				address.remove(i);
                formula.remove(i/3);
            }
		}
	}

	public void clear() {
        address.clear();
        formula.clear();
	}

	public void deleteRow(int[] row) {
    	// The caller's array is sorted in place, and rows are removed from the highest index down
    	// so lower indices stay valid; indices beyond the row count are ignored.
    	Arrays.sort(row);
    	for (int i = row.length - 1; i >= 0; i--) {
    		int index = row[i] * 3;
    		if (index < address.size()) {
    			address.remove(index + 2);
    			address.remove(index + 1);
    			address.remove(index);
                formula.removeElementAt(index / 3);
            }
		}
	}
	
	public SpreadsheetBook getBook() {
		return book;
	}

	public int getRowCount() {
        return address == null? 0:address.size()/3;
	}

	public String getValueAt(int row, int col) {
		if (col == 5) {
			if (row >= formula.size()) {
                return "";
            }
			return (String)formula.get(row);
		}
		row *= 3;
		if (row >= address.size()) {
            return "";
        }
		Worksheet tsheet = book.getSheet(address.get(row));
		if (tsheet == null) {
			// When the row's sheet is gone, rows are removed until one with an existing sheet
			// slides into this position, so the row then shows that later result.
			while (row < address.size()) {
				tsheet = book.getSheet(address.get(row));
                if (tsheet != null) {
                    break;
                }
				address.remove(row);
				address.remove(row);
                address.remove(row);
                formula.remove(row / 3);
            }
			if(row >= address.size()) {
                return "";
            }
		}
		int rw = address.get(row + 1);
		int cl = address.get(row + 2);
        switch(col){
        case 0:
        	String display = book.getOnlyName();
            // Shows the book name up to its last dot.
            display = display.subSequence(0, display.lastIndexOf('.')).toString();
			return display;
		case 1:
			return tsheet.getName();
		case 2:
			NameFunction nameProvider = NameFunction.getFunction(book);
			return nameProvider == null? null: nameProvider.getNameAt(tsheet, rw, cl, rw, cl);
		case 3:
			return SheetUtils.toRangeAddress(cl, rw, 1, 1);
		case 4:
			return SheetUtils.toDisplayString(book, tsheet.getCellValue(rw, cl), tsheet.getCellAttr(rw, cl));
		}
		return "";
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

    public void remove(int i) {
        address.remove(i * 3 + 2);
    	address.remove(i * 3 + 1);
    	address.remove(i * 3);
        formula.remove(i);
    }

    public void setBook(SpreadsheetBook book) {
		this.book = book;
	}

}
