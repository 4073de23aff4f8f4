/*
 * Holds a list of cell ranges and optional per-range name rows, stores them as one flat row object
 * in the book, and flattens the ranges' cell values into indexed title and data tables. The
 * constructor that takes a book and handle reads the layout that saveRowObject writes.
 * buildResultData walks each address and resolves its workbook, and collectValues and
 * findOrAddValue dedupe values into shared vectors while recording one index per data cell.
 * rowHandle ties the instance to its stored row, and deleteRowObject and release reset it.
 */
package emo.ss.model.groupcache;

import emo.commonkit.SheetUtils;
import emo.commonobj.IntList;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.object.CellAddress;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;

import java.util.Vector;

public class CellRangeData {

    /**
     * Handle of the stored row object, where zero means not yet saved or already disposed;
     * saveRowObject uses it to choose between creating and modifying.
     */
    private int rowHandle;

    boolean singleMode;
    private CellAddress[] addresses;
    private String[][] nameTable;

    /**
     * Reads objs in the order saveRowObject writes it. E.g. size 2 puts addresses at 2 and 3, the
     * name-row count at 4 and name rows from 5; a count of zero leaves nameTable null.
     */
    public CellRangeData(SpreadsheetBook v, int i) {
        rowHandle = i;
        Object[] objs = v.getDoorsRowObject(0, i);
        singleMode = (Boolean) objs[0];
        int size = (Integer) objs[1];
        addresses = new CellAddress[size];
        for (int x = 2; x < size + 2; x++) {
            addresses[x - 2] = (CellAddress) objs[x];
        }
        int row = (Integer) objs[size + 2];
        if (row > 0) {
            nameTable = new String[row][];
            int kk = size + 3;
            for (int k = kk; k < kk + row; k++) {
                nameTable[k - size - 3] = (String[]) objs[k];
            }
        }
    }

    public CellRangeData(CellAddress[] _addres, String[][] _name, boolean b) {
        addresses = _addres;
        nameTable = _name;
        singleMode = b;
    }

    /**
     * Converts value to its cache form and returns the index of the first entry that dateEquals
     * matches, appending the value when none does. The index is also appended to nums, so every
     * call adds exactly one entry to nums.
     */
    private int findOrAddValue(Vector strs, IntList nums, Object value, SpreadsheetBook book) {
        value = GroupedDataCache.toCacheValue(book, value);
        for (int i = 0; i < strs.size(); i++) {
            if (GroupedDataCache.dateEquals(strs.get(i), value)) {
                nums.add(i);
                return i;
            }
        }
        int nextIndex = strs.size();
        nums.add(nextIndex);
        strs.add(value);
        return nextIndex;
    }

    // The first row of the range holds the column titles, the first column the row titles.
    private void collectValues(Worksheet gs, int r, int c1, int r2, int c2, Vector rowTitle, Vector columnTitle, Vector data, IntList rowTitleNum, IntList columnTitleNum, IntList dataNum) {
        // colsNum keeps the column-title index of each data column so later rows can repeat it
        // without rereading the title row.
        IntList colsNum = new IntList();
        SpreadsheetBook book = gs.getBook();
        for (int col = c1 + 1; col <= c2; col++) {
            findOrAddValue(columnTitle, columnTitleNum, gs.getCellValue(r, col), book);
            colsNum.add(columnTitleNum.get(columnTitleNum.size() - 1));
        }
        // The three index lists stay aligned per data cell: the row title index is added once by
        // findOrAddValue and repeated for each further column, and column indices come from the
        // first loop for the first data row and from colsNum after that. E.g. a 3x3 range gives 4
        // entries in each list.
        for (int row = r + 1; row <= r2; row++) {
            findOrAddValue(rowTitle, rowTitleNum, gs.getCellValue(row, c1), book);
            int index = rowTitleNum.get(rowTitleNum.size() - 1);
            for (int col = c1 + 1; col <= c2; col++) {
                if (col > c1 + 1) {
                    rowTitleNum.add(index);
                }
                if (row > r + 1) {
                    columnTitleNum.add(colsNum.get(col - c1 - 1));
                }
                findOrAddValue(data, dataNum, gs.getCellValue(row, col), book);
            }
        }
    }

    /**
     * The deep copies leave this instance's addresses and names unchanged. The copy has rowHandle
     * zero, so saving it creates a new row.
     */
    public CellRangeData withBookName(String bookName) {
        CellAddress[] newAddress = (CellAddress[]) SheetUtils.deepCopy(addresses);

        for (int i = newAddress.length; --i >= 0; ) {
            if (newAddress[i].getAbsoluteBookName() == null || newAddress[i].getAbsoluteBookName().length() == 0) {
                newAddress[i].setBookName(bookName);
            }
        }

        String[][] newNames = (String[][]) SheetUtils.deepCopy(nameTable);
        return new CellRangeData(newAddress, newNames, singleMode);
    }

    public void release(SpreadsheetBook target, int i) {
        deleteRowObject(target, i);
        addresses = null;
        nameTable = null;
    }

    /**
     * Disposes the stored row only when its first two units are a Boolean and an Integer, as in
     * the saved layout; otherwise the handle is just dropped.
     */
    public void deleteRowObject(SpreadsheetBook gs, int i) {
        if (rowHandle != 0) {
            Object flagObj = gs.getDoorsUnit(i, rowHandle, 0);
            if (!(flagObj instanceof Boolean)) {
                rowHandle = 0;
                return;
            }
            flagObj = gs.getDoorsUnit(i, rowHandle, 1);
            if (!(flagObj instanceof Integer)) {
                rowHandle = 0;
                return;
            }
            gs.disposeRowObject(i, rowHandle);
        }
        rowHandle = 0;
    }

    public CellAddress[] getAddresses() {
        return addresses;
    }

    Object[] buildResultData(SpreadsheetBook owningBook) {
        Vector rowTitle = new Vector();
        Vector columnTitle = new Vector();
        Vector data = new Vector();
        IntList rowTitleNum = new IntList();
        IntList columnTitleNum = new IntList();
        IntList dataNum = new IntList();
        IntList[] pageTitleNum = null;
        Vector[] pageTitle = null;

        // Builds one page dimension per column of the name table, sized by the first name row;
        // single mode instead has one page dimension whose labels number the ranges.
        if (!singleMode && nameTable != null && nameTable.length > 0) {
            pageTitleNum = new IntList[nameTable[0].length];
            pageTitle = new Vector[nameTable[0].length];

            for (int m = pageTitleNum.length; --m >= 0; ) {
                pageTitleNum[m] = new IntList();
                pageTitle[m] = new Vector();
            }
        } else if (this.singleMode) {
            pageTitleNum = new IntList[1];
            pageTitle = new Vector[1];
            pageTitleNum[0] = new IntList();
            pageTitle[0] = new Vector();
        }

        for (int rr = 0; rr < addresses.length; rr++) {

            CellAddress address = addresses[rr];

            // With one row or one column, no data cells remain after the title row and column, so
            // the range adds nothing, not even page entries.
            if (address.getColumnCount() <= 1) {
                continue;
            }
            if (address.getRowCount() <= 1) {
                continue;
            }

            String bookName = address.getAbsoluteBookName();
            Worksheet ws;
            SpreadsheetBook book = owningBook;
            if (bookName != null) {
                DoorsWorkbook gs = DoorsRegistry.findBook(bookName);
                if (gs == null) {
                    // An unresolved book name or a missing sheet makes the whole result null, not
                    // just this range.
                    return null;
                }
                book = gs.getDocumentInfo();
                ws = book.getSheet();
            } else {
                ws = owningBook.getSheet();
            }
            if (ws == null) {
                return null;
            }


            // g and len bracket the data cells this range added, so each page index can be
            // repeated once per cell.
            int g = dataNum.size();
            collectValues(ws, address.getStartRow(), address.getStartColumn(), address.getEndRow(),
                    address.getEndColumn(), rowTitle, columnTitle, data, rowTitleNum, columnTitleNum, dataNum);
            int len = dataNum.size() - g;

            if(pageTitle == null) {
                continue;
            }


            if (!singleMode) {
                // findOrAddValue adds one index and the loop adds len-1 more, giving len page
                // indices that line up with the data. nameTable[rr] must exist for each address
                // that reaches this point.
                for (int j = 0; j < nameTable[rr].length; j++) {
                    int a = findOrAddValue(pageTitle[j], pageTitleNum[j], nameTable[rr][j], book);
                    for (int o = 1; o < len; o++) {
                        pageTitleNum[j].add(a);
                    }
                }
            } else {
                // Each data cell gets the index of the label about to be added, so range rr maps
                // to a new label: a fixed string plus rr+1.
                for (int j = 0; j < len; j++) {
                    pageTitleNum[0].add(pageTitle[0].size());
                }
                pageTitle[0].add("\u503c" + (rr + 1));
            }
        }

        int eleSize = 3 + (pageTitle != null ? pageTitle.length : 0);

        Object[][] range = new Object[eleSize][];
        // If every range was skipped, there are no titles or data and the result is null.
        if (rowTitle.size() == 0 || columnTitle.size() == 0 || data.size() == 0) {
            return null;
        }
        range[0] = rowTitle.toArray();
        range[1] = columnTitle.toArray();
        range[2] = data.toArray();
        int[][] datas = new int[eleSize][];
        datas[0] = rowTitleNum.toArray();
        datas[1] = columnTitleNum.toArray();
        datas[2] = dataNum.toArray();


        // Labels per dimension: three fixed ones for rows, columns and values, then one per page
        // dimension with its one-based number.
        String[] pageTitles = new String[eleSize];
        pageTitles[0] = "\u884c";
        pageTitles[1] = "\u5217";
        pageTitles[2] = "\u503c";

        if (pageTitle != null) {
            for (int i = 0; i < pageTitle.length; i++) {
                range[i + 3] = pageTitle[i].toArray();
                datas[i + 3] = pageTitleNum[i].toArray();
                pageTitles[i + 3] = "\u9875" + (i + 1);
            }
        }

        // Parallel arrays: the distinct values per dimension, the per-cell indices into them, and
        // the dimension labels.
        return new Object[]{range, datas, pageTitles};
    }

    /**
     * Writes the layout that the reading constructor expects. E.g. 2 addresses and 3 name rows
     * give len 4 and pageLen 8, with the count k = 3 at index 4 and the rows at 5 to 7. In single
     * mode names are not saved and k is 0.
     */
    public int saveRowObject(SpreadsheetBook gs) {
        int len = 2 + addresses.length;

        int pageLen = len + 1;
        if (!singleMode && nameTable != null) {
            pageLen += nameTable.length;
        }

        Object[] objs = new Object[pageLen];
        objs[0] = singleMode;
        objs[1] = len - 2;
        int k;
        for (int i = 2; i < len; i++) {
            objs[i] = addresses[i - 2];
        }
        k = pageLen - len - 1;
        objs[len] = k;
        if (k > 0) {
            for (int i = len + 1; i < pageLen; i++) {
                objs[i] = nameTable[i - len - 1];
            }
        }
        // The first save creates a row and keeps its handle, and later saves overwrite that row in
        // place.
        if (rowHandle == 0) {
            rowHandle = gs.setDoorsRowObject(0, objs);
        } else {
            gs.modifyRowObject(0, rowHandle, objs);
        }
        return rowHandle;
    }
}
