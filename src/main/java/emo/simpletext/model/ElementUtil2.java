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

    public static void insertObject(Document2 doc, DoorsSheet sheet, int row, int col, Object value) {
        ElementUtil.setObject(doc, sheet, row, col, value);
    }

    /** Puts the object of the text at offset into its cell. */
    public static void insertObject(Document2 doc, long offset, DoorsSheet sheet, int row, int col, Object value) {
        ElementUtil.setObject(doc, sheet, row, col, value);
    }

    /**
     * Takes count objects of row out from col on; the later objects move down (the comments' count drops, and
     * DocFieldHandler.removeAllDocField reads the same column again after a removal).
     */
    public static void removeElements(Document2 doc, long offset, DoorsSheet sheet, int row, int col, int count, Object unused) {
        sheet._delRowObjectValues(row, col, count);
        sheet.setSaveFlag(true);
    }
}
