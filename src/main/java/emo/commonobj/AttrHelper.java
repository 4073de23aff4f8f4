package emo.commonobj;

import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;

/**
 * A cell value that stands for an object of another application held in the workbook.
 * WorkBookDocument registers such an application as a sheet of the workbook (its type and the
 * sheet's id, the name in the sheet's cell 0,0), and WorkBook.addApplication puts this value into
 * the active cell. The cell shows the application's name.
 */
public class AttrHelper {

    /** Application type (1, 2 or 3, as WorkBookDocument registers it). */
    private int appVersion;
    /** Id of the workbook sheet that holds the application. */
    private int appID;

    public AttrHelper() {
    }

    public AttrHelper(int appVersion, int appID) {
        this.appVersion = appVersion;
        this.appID = appID;
    }

    public int getAppID() {
        return appID;
    }

    /** Points the value at another application sheet (sheet ids change when sheets are copied). */
    public void setAppID(int appID) {
        this.appID = appID;
    }

    public int getType() {
        return appVersion;
    }

    public int getId() {
        return appID;
    }

    /** The application sheet holding the object; the sheet itself is its item 0. */
    public int getSheetID() {
        return appID;
    }

    public int getItemID() {
        return 0;
    }

    /** The application's name from its sheet in book, or "" when the sheet or name is missing. */
    public String getImageName(DoorsWorkbook book) {
        DoorsSheet sheet = book != null ? book.getSheetByID(appID) : null;
        Object name = sheet != null ? sheet.getDoorsUnit(0, 0) : null;
        return name instanceof String ? (String) name : "";
    }

    /** A copy of the value for a cell copied out of book; the copy names the same application. */
    public Object convert(DoorsWorkbook book) {
        return new AttrHelper(appVersion, appID);
    }

}
