package emo.ss.model.format;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;

import org.junit.Test;

import emo.doors.BaseSheet;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.SpreadsheetBook;
import emo.ss1.ReferValues;

/**
 * The book's table of outside references and the rows the file readers write into the same doors
 * sheet (600007): a formula into a closed .xlsx book reads the values the file cached, and the
 * table's own save leaves the readers' rows alone.
 */
public class SheetRefTableTest {

    /** A book whose only parts in play are its doors sheet 600007 and its file name. */
    private static SpreadsheetBook book(final DoorsSheet sheet) {
        final DoorsWorkbook parent = (DoorsWorkbook) Proxy.newProxyInstance(DoorsWorkbook.class.getClassLoader(),
                new Class<?>[] {DoorsWorkbook.class}, (p, m, a) -> "getOrCreateSheet".equals(m.getName()) ? sheet
                        : defaultOf(m.getReturnType()));
        return (SpreadsheetBook) Proxy.newProxyInstance(SpreadsheetBook.class.getClassLoader(),
                new Class<?>[] {SpreadsheetBook.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getDoorsSheet":
                            return sheet;
                        case "getOnlyName":
                            return "Main.xlsx";
                        case "getParent":
                            return parent;
                        default:
                            return defaultOf(m.getReturnType());
                    }
                });
    }

    private static Object defaultOf(Class<?> type) {
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == int.class || type == short.class || type == byte.class || type == char.class) {
            return type == char.class ? (Object) '\0' : (Object) 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        return null;
    }

    @Test
    public void closedBookReadsTheCachedValuesAndSavingKeepsTheReadersRows() {
        DoorsSheet sheet = new BaseSheet(null, 0, 600007) {
        };
        // the .xls reader's sheet reference 0: this book, sheets 0 to 0
        sheet.setDoorsUnit(1, 0, new int[] {0, 0, 0});
        // the .xlsx reader's block of Other.xlsx: head row, then one cached row of Sheet2 (names index 1)
        sheet.setDoorsUnit(4, 0, "C:\\dir\\");
        sheet.setDoorsUnit(4, 1, "Other.xlsx");
        sheet.setDoorsUnit(4, 2, Integer.valueOf(1));
        sheet.setDoorsUnit(4, 3, new String[] {"Sheet1", "Sheet2"});
        sheet.setDoorsUnit(4, 4, Integer.valueOf(2));
        sheet.setDoorsUnit(4, 5, Boolean.FALSE);
        sheet.setDoorsUnit(4, 6, Integer.valueOf(1));
        sheet.setDoorsUnit(4, 7, Integer.valueOf(1));
        sheet.setDoorsUnit(5, 0, Integer.valueOf(2));
        sheet.setDoorsUnit(5, 1, Integer.valueOf(1));
        sheet.setDoorsUnit(5, 2, Integer.valueOf(2));
        sheet.setDoorsUnit(5, 3, (Object) Double.valueOf(42.0));
        sheet.setDoorsUnit(5, 4, "x");

        SheetRefTable table = new SheetRefTable(book(sheet));
        int other = table.findNameIndex("C:\\dir\\", "Other.xlsx", "Sheet2", "");
        int first = table.findNameIndex("C:\\dir\\", "Other.xlsx", "Sheet1", "");

        assertEquals(42.0, table.getReferData(other, 0, 2, 1));
        assertEquals("x", table.getReferData(other, 0, 2, 2));
        assertSame(ReferValues.NO_DATA, table.getReferData(other, 0, 3, 1));
        // the cached row belongs to Sheet2, not to the file's other sheet
        assertSame(ReferValues.NO_DATA, table.getReferData(first, 0, 2, 1));
        assertEquals(2, table.getMaxDataRow(other, 0));

        // the table's save did not overwrite the readers' rows
        assertArrayEquals(new int[] {0, 0, 0}, (int[]) sheet.getDoorsUnit(1, 0));
        assertEquals("Other.xlsx", sheet.getDoorsUnit(4, 1));
        assertEquals(42.0, sheet.getDoorsUnit(5, 3));

        SheetRefTable reopened = new SheetRefTable(book(sheet));
        reopened.loadRefTable();
        assertEquals(2, reopened.getCount());
        assertArrayEquals(new String[] {"C:\\dir\\", "Other.xlsx", "Sheet2", ""}, reopened.getRefText(other));
        assertEquals(42.0, reopened.getReferData(other, 0, 2, 1));
    }
}
