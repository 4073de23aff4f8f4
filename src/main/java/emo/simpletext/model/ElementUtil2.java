package emo.simpletext.model;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;

/**
 * More names for the cell access of ElementUtil, used by the lists, fields, bookmarks and
 * comments that keep their objects in rows of the auxiliary sheet.
 */
public class ElementUtil2 {

    private ElementUtil2() {
    }

    public static Object getValue(DoorsSheet sheet, int row, int col) { return ElementUtil.getObject(sheet, row, col); }
    public static Object getObject(DoorsSheet sheet, int row, int col) { return ElementUtil.getObject(sheet, row, col); }
    public static Object getAuxObject(DoorsSheet sheet, int row, int col) { return ElementUtil.getObject(sheet, row, col); }
    public static Object getCell(DoorsSheet sheet, int row, int col) { return ElementUtil.getObject(sheet, row, col); }
    public static Object getCellObject(DoorsSheet sheet, int row, int col) { return ElementUtil.getObject(sheet, row, col); }
    public static Object getCellValue(DoorsSheet sheet, int row, int col) { return ElementUtil.getObject(sheet, row, col); }
    public static Object f(DoorsSheet sheet, int row, int col) { return ElementUtil.getObject(sheet, row, col); }
    public static Element2 getElement(DoorsSheet sheet, int row, int col) { return ElementUtil.getElement(sheet, row, col); }
    public static Element2 getLeaf(DoorsSheet sheet, int row, int col) { return ElementUtil.getElement(sheet, row, col); }

    public static int getCount(DoorsSheet sheet, int row) { return ElementUtil.getColumnCount(sheet, row); }
    public static int getColumnCount(DoorsSheet sheet, int row) { return ElementUtil.getColumnCount(sheet, row); }
    public static int getElementCount(DoorsSheet sheet, int row) { return ElementUtil.getColumnCount(sheet, row); }
    public static int getLeafCount(DoorsSheet sheet, int row) { return ElementUtil.getColumnCount(sheet, row); }
    public static int getRowCellCount(DoorsSheet sheet, int row) { return ElementUtil.getColumnCount(sheet, row); }
    public static int d(DoorsSheet sheet, int row) { return ElementUtil.getColumnCount(sheet, row); }

    /** The column a new object of the row gets: after its last used cell. */
    public static int getNextId(DoorsSheet sheet, int row) {
        return ElementUtil.getColumnCount(sheet, row);
    }

    public static void setValue(Document2 doc, DoorsSheet sheet, int row, int col, Object value) {
        ElementUtil.setObject(doc, sheet, row, col, value);
    }

    public static void insertObject(Document2 doc, DoorsSheet sheet, int row, int col, Object value) {
        ElementUtil.setObject(doc, sheet, row, col, value);
    }

    /** Puts the object of the text at offset into its cell. */
    public static void insertObject(Document2 doc, long offset, DoorsSheet sheet, int row, int col, Object value) {
        ElementUtil.setObject(doc, sheet, row, col, value);
    }

    /** Empties count cells of row from col on (the objects of the row keep their columns). */
    public static void removeElements(Document2 doc, long offset, DoorsSheet sheet, int row, int col, int count, Object unused) {
        for (int c = col; c < col + count; c++) {
            ElementUtil.setObject(doc, sheet, row, c, null);
        }
    }
}
