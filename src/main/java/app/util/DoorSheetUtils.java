/*
 * Static helpers over a DoorsWorkbook whose getAllCells rows are Object[] records, each with an
 * int[] key at index 0 and a name string at index 2. The code reads key[0] as an item id and
 * key[1] as the id within which names must be unique. It reads key[2] as a sheet id, and key[3] to
 * key[5] as a source sheet id plus two values passed with it to valueIsChanged. findRecord locates
 * a record for an element, and isNameTaken and makeUniqueName keep names unique, ignoring case.
 * renameRecord chains these steps: it validates the name, finds the record, checks for clashes,
 * writes the name to the record, the doors sheet and the stored unit, and then notifies the source
 * sheet. Further helpers check file suffixes, switch the active table to a sheet and set document
 * names.
 */
package app.util;

import emo.commonkit.SheetUtils;
import emo.commonobj.AttrHelper;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.ctrl.SheetView;
import emo.spreadsheet.Sheet;

import java.util.Vector;

public class DoorSheetUtils{



    /**
     * Parses a trailing "(n)" suffix; returns the position of '(' in the high
     * 32 bits and n in the low bits, or 0 when there is no such suffix.
     */
    public static long toNum(String name){
        if(name != null){
            int len = name.length();
            // Trailing spaces are skipped, so "Sheet(3)  " parses the same as "Sheet(3)".
            while (len > 0 && name.charAt(len-1) == ' ') {
                len--;
            }
            // At least three characters are needed, the shortest match being "(1)".
            if ((len > 2) && name.charAt(len-1) == ')') {
                int pos = len-1;
                int mod = 1;
                int val = 0;
                // Walks left from the ')', adding each digit at ten times the weight of the one to
                // its right. Once mod reaches 10^9 a further digit is refused, so at most nine
                // digits parse; a tenth digit ends the loop with 0.
                while(pos > 0) {
                    char c = name.charAt(pos-1);
                    if ((mod < 1000000000) && (c >= 0x30 && c <= 0x39)) {
                        val += (c - 0x30) * mod;
                        mod *= 10;
                    } else {
                        // mod > 1 means at least one digit was read. For example, with "Sheet(12)"
                        // the loop reads 2, then 1 (val 12), then finds '(' at index 5, and
                        // returns (5 << 32) + 12. The bare name "(0)" returns 0, just like a name
                        // with no suffix.
                        if ((mod > 1) && (c == 0x28)) {
                            return ((long) (pos - 1) << 32) + val;
                        } else {
                            // Any other character, or a '(' with no digits before the ')', ends
                            // parsing with 0.
                            break;
                        }
                    }
                    pos--;
                }
            }
        }
        return 0;
    }

    /**
     * 确保识别元素
     * @param doorsWorkbook
     * @param element
     */
    public static void ensureRecordLinked(DoorsWorkbook doorsWorkbook, Object element){
        // Null elements, and elements that are already record arrays, are not passed on to
        // findRecord.
        if((element != null) && !(element instanceof  Object[]) ){
            findRecord(doorsWorkbook, element);
        }
    }



    /**
     * 寻找符合条件的元素
     * @param doorsWorkbook
     * @param element
     * @return
     */
    public static  Object[] findRecord(DoorsWorkbook doorsWorkbook, Object element){
        Object[] record = null;
        // An element that is already a record array is returned as it is, and a Sheet always gives
        // null. Anything else is matched against the rows of getAllCells.
        if(element instanceof Object[]){
            record = (Object[]) element;
        } else if ( element instanceof Sheet ){
            return null;
        } else {
        Object[][] records = doorsWorkbook.getAllCells();
        int len;
        if ((records != null) && ((len = records.length) != 0)) {
            int sheetID ;
            int itemID ;
            // An AttrHelper supplies both ids. A DoorsSheet matches only a record whose item id is
            // 0. Any other type gives null.
            if (element instanceof AttrHelper) {
                sheetID = ((AttrHelper)element).getSheetID();
                itemID = ((AttrHelper)element).getItemID();
            } else if (element instanceof  DoorsSheet) {
                sheetID = ((DoorsSheet) element).getID();
                itemID = 0;
            } else {
                return null;
            }

            // The first record whose key[2] equals the sheet id and whose key[0] equals the item
            // id wins. If none matches, the result stays null.
            for (int i = 0; i < len; i++) {
                Object[] rec = records[i];
                int[] key = (int[])rec[0];
                if ((sheetID == key[2]) && (itemID == key[0])) {
                    record = rec;
                    break;
                }
            }
        }
        }
        return record;
    }

    /**
     * 获取不重复的ID
     * @param doorsWorkbook
     * @return
     */
    public static int[] getUniqueIds(DoorsWorkbook doorsWorkbook){
        Object[][] records = doorsWorkbook.getAllCells();

        // When there are no records, an empty array is returned.
        int support = records != null ? records.length : 0;
        int[] uIds = new int[support];
        int len = 0;

        for(int i = 0; i < support; ++i) {
            int[] index = (int[])records[i][0];
            // Collects the distinct key[2] values in the order they are first seen. A repeat is
            // set to 0, and the check below drops values of 0 or less. For example, keys 4, 4, 7,
            // 0 give {4, 7}.
            int cur = index[2];
            for(int j = 0; j < len; ++j) {
                if (cur == uIds[j]) {
                    cur = 0;
                    break;
                }
            }

            if (cur > 0) {
                uIds[len++] = cur;
            }
        }

        // Copies the filled prefix into an array of exactly len entries.
        if (len <= support) {
            int[] ids = new int[len];
            System.arraycopy(uIds, 0, ids, 0, len);
            uIds = ids;
        }
        return uIds;
    }




    protected static int indexOfRecord(DoorsWorkbook doorsWorkbook, Object itemRec){
        int index = -1;
        Object[][] records = doorsWorkbook.getAllCells();
        if (records != null) {
            int len = records.length;
            // Scans from the end and compares by reference, so only the very array held in
            // getAllCells matches. Returns -1 when the record is absent or there are no records.
            while (--len >= 0) {
                if (itemRec == records[len]) {
                    index = len;
                    break;
                }
            }
        }
        return index;
    }


    /**
     * 生成新唯一名
     * @param doorsWorkbook
     * @param sheetID
     * @param newName
     * @param newRec
     * @return
     */
    public static String makeUniqueName(DoorsWorkbook doorsWorkbook, int sheetID, String newName, Object newRec) {
        // A null record always gets a numbered name, even when the plain name is free. Otherwise a
        // free name is returned unchanged.
        if (newRec == null || isNameTaken(doorsWorkbook, sheetID, newName, newRec)) {
            long val = toNum(newName);
            int num = 1;
            String pre = newName;
            // An existing "(n)" suffix is stripped and counting resumes after n, so "Data(2)"
            // tries "Data(3)", then "Data(4)", and so on. A name with no suffix starts at "(2)".
            if (val != 0L) {
                pre = newName.substring(0, (int)(val >> 32));
                num = (int)val;
            }

            // Loops until it finds a name that is not taken. Only if num wraps around to 0 does
            // the loop end, and then the last candidate is returned.
            while((num = num + 1) != 0) {
                StringBuilder str = new StringBuilder(pre);
                str.append('(');
                str.append(num);
                str.append(')');
                // Keeps each candidate within 31 characters by cutting characters off the end of
                // the prefix, so the "(n)" part stays whole. For example, a 30-character prefix
                // plus "(2)" is 33 characters, so the prefix's last 2 characters are removed.
                int delta = str.length() - 31;
                if (delta > 0) {
                    str.delete(pre.length() - delta, pre.length());
                }
                newName = str.toString();
                if (!isNameTaken(doorsWorkbook, sheetID, newName, newRec)) {
                    return newName;
                }
            }
        }
        return newName;
    }


    /**
     * 获取sheet
     * @param doorsWorkbook
     * @param sheetID
     * @return
     */
    protected static Worksheet getSheetFor(DoorsWorkbook doorsWorkbook, int sheetID) {
        SpreadsheetBook book = doorsWorkbook.getDocumentInfo();
        Worksheet sheet;
        // With no document info the result is null. A negative id uses the no-argument getSheet;
        // any other id fetches that sheet by id.
        if (book == null) {
            sheet = null;
        } else if (sheetID < 0) {
            sheet = book.getSheet();
        } else {
            sheet = book.getSheet(sheetID);
        }
        return sheet;
    }


    public static boolean isNameTaken(DoorsWorkbook doorsWorkbook, int sheetID, String name, Object record) {
        int len;
        // When sheetID is 0, names are compared against the workbook's sheet list. Any other id is
        // compared against the names (index 2) of records whose key[1] equals it.
        if (sheetID == 0) {
            Vector v = doorsWorkbook.getSheetList();
            len = v.size();
            while (--len >= 0) {
                Object sheet = v.get(len);
                // The passed record is skipped by reference, so keeping an item's own name never
                // counts as a clash. The comparison ignores case.
                if (record != sheet && name.equalsIgnoreCase(((Sheet)sheet).getName())) {
                    return true;
                }
            }
        } else {
            Object[][] records = doorsWorkbook.getAllCells();
            if (records != null) {
                len = records.length;
                while (--len >= 0) {
                    Object[] item = records[len];
                    if (record != item && sheetID == ((int[])item[0])[1] && name.equalsIgnoreCase((String)item[2])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }



    public static boolean isSupportedFileType(String path, int fileSign) {
        if(path != null) {
            // The suffix runs from the last '.' (character 46) and includes it. A path with no dot
            // is rejected.
            int dotPos = path.lastIndexOf(46);
            if(dotPos >= 0) {
                String suffix = path.substring(dotPos);
                // ".eio" is always accepted. Bits 1, 2 and 4 of fileSign additionally allow
                // ".eit", ".htm"/".html" and ".ebk". For example, fileSign 3 accepts .eio, .eit,
                // .htm and .html, but not .ebk.
                if(suffix.equalsIgnoreCase(".eio") || (fileSign&1) != 0 && suffix.equalsIgnoreCase(".eit") || (fileSign&2) != 0 && (suffix.equalsIgnoreCase(".htm") || suffix.equalsIgnoreCase(".html")) || (fileSign&4) != 0 && suffix.equalsIgnoreCase(".ebk")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasRecords(DoorsWorkbook doorsWorkbook){
        return (doorsWorkbook != null) && (doorsWorkbook.getSheetNumber() != 0);
    }


    public static DoorsSheet getDoorsSheetIfValid(DoorsWorkbook doorsWorkbook, int doorsID) {
        DoorsSheet ds = null;
        // Only ids that are non-zero, and for which AttrUtil.getSheetAppType is non-zero, are
        // looked up; any other id gives null.
        if ((doorsID != 0) && (AttrUtil.getSheetAppType(doorsID) != 0) ) {
            ds = doorsWorkbook.getDoorsSheet(doorsID);
        }
        return ds;
    }
    /**
     * Returns 0 on success. Returns 1 when another record with the same key[1] already has the
     * name, ignoring case. Returns 2 for a null, empty or invalid name, and 3 when no record is
     * found for itemEle.
     */
    public static int renameRecord(DoorsWorkbook doorsWorkbook, Object itemEle, String newName) {
        int status = 0;
        if ((newName != null) && (newName.length() != 0)  && SheetUtils.isValidSheetName(newName)) {
            //找到对应的元素
            Object[] rec = findRecord(doorsWorkbook, itemEle);
            if (null == rec) {//找不到返回3
                status = 3;
            } else {
                Object[][] objects = doorsWorkbook.getAllCells();
                int len = objects != null ? objects.length : 0;
                int[] key = (int[])rec[0];
                int sheetID = key[1];
                for (int i = 0; i < len; i++) {
                    Object[] curRec = objects[i];
                    // Checks against records only, using key[1] of the found record, and skips the
                    // record itself by reference.
                    if ((curRec != rec) && (sheetID == ((int[])curRec[0])[1]) && newName.equalsIgnoreCase((String)curRec[2])) {
                        status = 1;
                        break;
                    }
                }

                if (status == 0) {
                    //获取
                    DoorsSheet ds = getDoorsSheetIfValid(doorsWorkbook, key[2]);
                    String oldName;
                    if (ds != null) {//存在
                        oldName = (String)rec[2];
                        ds.setName(newName);
                        if (key[3] > 0) {///存在
                            Worksheet sheet = getSheetFor(doorsWorkbook, key[3]);
                            if (sheet != null) {
                                sheet.valueIsChanged(key[4], key[5], 1, 1);
                            }
                        }
                    }
                    // The record's own name is updated whether or not a doors sheet was found.
                    rec[2] = newName;
                    int itemIndex = indexOfRecord(doorsWorkbook, rec);
                    if (itemIndex >= 0) {
                        // The workbook is marked as needing a save before the stored unit is
                        // written. The slot is itemIndex*3+4, so the record at index 2 writes slot
                        // 10.
                        doorsWorkbook.mustSave();
                        doorsWorkbook.setDoorsUnit(0x927c1, 6, itemIndex*3+2+2, newName);
                    }
                    int srcSheetID = key[3];
                    Worksheet srcSheet = null;
                    // Source sheet events fire only for a positive key[3].
                    if (srcSheetID > 0) {
                        srcSheet = doorsWorkbook.getDocumentInfo().getSheet(srcSheetID);
                        if (srcSheet != null) {
                            srcSheet.fireEvents(0x1000000L);
                        }
                    }
                    ensureRecordLinked(doorsWorkbook, rec);
                }
            }
        } else {//名称不合法2
            status = 2;
        }
        return status;
    }



    public static boolean activateSheet(DoorsWorkbook doorsWorkbook, Object item) {
        if (doorsWorkbook == null) {
            return false;
        }
        Worksheet newSheet = null;
        int activeID = 0;
        // Null, a Worksheet, or the workbook itself take this branch; only a Worksheet sets
        // newSheet.
        if((item == null) || (item instanceof Worksheet) || (doorsWorkbook == item)) {
            if(item instanceof Worksheet) {
                newSheet = (Worksheet)item;
            }

            DoorsSheet activeSheet = getDoorsSheetIfValid(doorsWorkbook, activeID);
        } else {
            Object[] itemRec = findRecord(doorsWorkbook, item);
            if(itemRec == null || hasRecords(doorsWorkbook)) {
                return false;
            }

            activeID = ((int[])itemRec[0])[1];
        }

        // The view switches only for a Worksheet item while the app type is 0. In every other case
        // the method returns true without changing the view.
        if((newSheet != null) && (MainApp.getInstance().getAppType() == 0)) {
            SheetView table = MainApp.getInstance().getActiveTable();

                // packSolidObject(false) runs before the switch. The sheet's index in the table
                // model is then looked up by its id and used for the tab switch, the redraw and
                // making the tab visible.
                MainApp.getInstance().packSolidObject(false);
            int sheetIdx = table.getModel().getSheetIndex(newSheet.getID());
            SheetTabBar tabBar = table.getSheetTabBar();
            tabBar.switchSheet(sheetIdx, true, true);
            table.postInvalidate();
            tabBar.setVisibleSheet(sheetIdx);
        }
        return true;
    }

    public ApplicationPane[] getApplicationPanes(int type) {
        // Always returns a one-element array holding the main app's pane; type is not used.
        return new ApplicationPane[]{MainApp.getInstance().getApplicationPane()};
    }

    public void onNameChanged(DoorsWorkbook doorsWorkbook, String name) {}

    /** Gives the open document a new name (its path) and tells the navigation. */
    public void setDocumentName(DoorsWorkbook doorsWorkbook, String name) {
        // The book name is set before onNameChanged runs, so an override of that empty hook sees
        // the new name.
        doorsWorkbook.setBookName(name);
        onNameChanged(doorsWorkbook, name);
    }

    /** Adds a document to the open ones, under its path, unless it is there already. */
    public void addDocument(DoorsWorkbook doorsWorkbook, String path) {
        // The path becomes the book name only when the workbook has no author. Registration
        // happens in every case.
        if (doorsWorkbook.getAuthor() == null && path != null) {
            doorsWorkbook.setBookName(path);
        }
        emo.doors.DoorsRegistry.register(doorsWorkbook);
    }

}
