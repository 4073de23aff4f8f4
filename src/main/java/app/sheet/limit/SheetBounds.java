/*
 * Derives a sheet's column and row limits by passing its maximum view data column or row through
 * the book's list function, or returns that maximum directly when the book has no such function.
 */
package app.sheet.limit;

import emo.interfaces.ss.Worksheet;
import emo.ss.list.ListFunction;

public class SheetBounds {

	public static int getMaxColumn(Worksheet s) {
		ListFunction lf = (ListFunction) s.getBook().getFunction(10);
		return (lf != null) ? lf.nextFreeColumn(s,
				s.getMaxViewDataColumn(), 0, 65535) :
			s.getMaxViewDataColumn();
	}

	public static int getMaxRow(Worksheet s) {
		ListFunction lf = (ListFunction) s.getBook().getFunction(10);
		return (lf != null) ? lf.nextFreeRow(s,
				s.getMaxViewDataRow(), 0, 16383) :
			s.getMaxViewDataRow();
	}
}
