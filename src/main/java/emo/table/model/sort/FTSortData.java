/*
 * Holds the settings of one sort. Four parallel per-key arrays give the key column (index), the
 * ascending flag, the key type and the sub-key region, and slot 0 is the primary key. It also
 * holds the list separator and flags for header, case matching, whole table, column sort and
 * direction. The int/DoorsSheet constructor loads these values from one row object of a
 * DoorsSheet, and setDoors writes them back, keeping the row in doorsRow. The getters size asc,
 * type and region lazily from index, while the per-slot setters grow each array on its own, so the
 * arrays may differ in length.
 */
package emo.table.model.sort;

import emo.doors.DoorsSheet;

public class FTSortData {

    public int ec;
    public int er;
    public int sc;
    public int sr;
    // 字段的分隔符
    private char listSeparator = ',';
    /**
     * Key columns by key sequence. Its length sets the lazy size of asc, type and region, and
     * while it is null those getters return null too.
     */
    private int[] index;
    /**
     * Row of the DoorsSheet that holds this object; 0 means no row has been written yet, so
     * setDoors appends one.
     */
    private int doorsRow;
    // 默认升序
    private boolean[] asc;
    // 类型
    private int[] type;
    // 分类区
    private int region[];
    private boolean hasHeader;
    private boolean matchCase;
    private boolean isAllTable;
    private boolean columnSort;
    private boolean isSortLeftToRight;

    /**
     * 这个是新建对象时调用的
     */
    public FTSortData() {
    }

    @SuppressWarnings("WeakerAccess")
    public FTSortData(int row, DoorsSheet auxSheet) {
        // The slot layout matches setDoors: 0 is the row number, 1 index, 2 asc, 3 type, 4 region,
        // 5 separator, and 6 to 10 the five flags. The row object must have at least eleven slots.
        Object[] win = auxSheet.getRowObject(row);
        // With no stored row the object sorts on one key, column 0, every other field keeps its
        // default, and doorsRow stays 0.
        if (win == null) {
            index = new int[]{0};
            return;
        }

        doorsRow = row;
        // Each slot is taken only if it holds the expected type, so a missing or mistyped value
        // leaves the field at its default, such as ',' for the separator.
        if (win[1] instanceof int[]) {
            index = (int[]) win[1];
        }
        if (win[2] instanceof boolean[]) {
            asc = (boolean[]) win[2];
        }
        if (win[3] instanceof int[]) {
            type = (int[]) win[3];
        }
        if (win[4] instanceof int[]) {
            region = (int[]) win[4];
        }
        if (win[5] instanceof Character) {
            listSeparator = (Character) win[5];
        }
        if (win[6] instanceof Boolean) {
            hasHeader = (Boolean) win[6];
        }
        if (win[7] instanceof Boolean) {
            matchCase = (Boolean) win[7];
        }
        if (win[8] instanceof Boolean) {
            isAllTable = (Boolean) win[8];
        }
        if (win[9] instanceof Boolean) {
            columnSort = (Boolean) win[9];
        }
        if (win[10] instanceof Boolean) {
            isSortLeftToRight = (Boolean) win[10];
        }

    }

    public FTSortData(int[] index, boolean[] asc, int[] type, int[] region, char listSeparator, boolean hasHeader, boolean matchCase, boolean isAllTable, boolean columnSort, boolean isSortLeftToRight) {
        this.index = index;
        this.asc = asc;
        this.type = type;
        this.region = region;
        this.listSeparator = listSeparator;
        this.hasHeader = hasHeader;
        this.matchCase = matchCase;
        this.isAllTable = isAllTable;
        this.columnSort = columnSort;
        this.isSortLeftToRight = isSortLeftToRight;
    }

    /**
     * Only the four arrays are dropped; the flags and the separator stay. With index null the
     * getters return null instead of building defaults.
     */
    public void clear() {
        this.index = null;
        this.asc = null;
        this.type = null;
        this.region = null;
    }

    /**
     * 复制
     */
    @Override
    public Object clone() {
        // Deep-copies the four arrays so the copy can be edited on its own. Requires index to
        // be non-null, so this throws after clear(); the other arrays are filled through their
        // getters first. doorsRow is not copied, so setDoors on the copy writes a new row.
        FTSortData sortData = new FTSortData();
        sortData.index = this.index.clone();
        sortData.asc = getAsc().clone();
        sortData.type = getType().clone();
        sortData.region = getRegion().clone();
        sortData.listSeparator = this.listSeparator;
        sortData.hasHeader = this.hasHeader;
        sortData.matchCase = this.matchCase;
        sortData.isAllTable = this.isAllTable;
        sortData.columnSort = this.columnSort;
        sortData.isSortLeftToRight = this.isSortLeftToRight;
        return sortData;

    }

    public boolean[] getAsc() {

        // Built on the first read with one entry per key, all true, so keys default to ascending;
        // for index {2, 5} this gives {true, true}. It stays null while index is null.
        if (asc == null && index != null) {
            asc = new boolean[index.length];
            for (int i = asc.length; i > 0; i--) {
                asc[i - 1] = true;
            }
        }
        return asc;
    }

    public int[] getIndex() {
        return index;
    }

    public char getListSeparator() {
        return listSeparator;
    }

    public int[] getRegion() {
        // The default is one zero per key, created on the first read when index exists and kept
        // from then on.
        if (region == null && index != null) {
            region = new int[index.length];
        }
        return region;
    }

    public int getSortOritention() {
        // Encodes the direction as 0 for left to right and 1 otherwise; setSortOritention reads
        // that encoding back.
        return isSortLeftToRight ? 0 : 1;
    }

    public int[] getType() {
        if (type == null && index != null) {
            type = new int[index.length];
        }
        return type;
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    public boolean isAllTable() {
        return isAllTable;
    }

    public boolean isColumnSort() {
        return columnSort;
    }

    public boolean isMatchCase() {
        return matchCase;
    }

    public boolean isSortLeftToRight() {
        return isSortLeftToRight;
    }

    public void setAllTable(boolean allTable) {
        isAllTable = allTable;
    }

    /**
     * Grows asc to sequence + 1 and copies the old entries. New gaps become false, not the true
     * that getAsc would supply: for asc {true}, setAsc(2, true) gives {true, false, true}. A
     * negative sequence throws.
     */
    public void setAsc(int sequence, boolean state) {
        if (this.asc == null) {
            this.asc = new boolean[sequence + 1];
        } else if (sequence >= asc.length) {
            boolean[] newAsc = new boolean[sequence + 1];
            System.arraycopy(asc, 0, newAsc, 0, asc.length);
            asc = newAsc;
        }
        this.asc[sequence] = state;
    }

    public void setAsc(boolean[] asc) {
        this.asc = asc;
    }

    /**
     * 主要键是否升序
     */
    public void setAscending1(boolean ascending) {
        setAsc(0, ascending);
    }

    public void setAscending2(boolean ascending) {
        setAsc(1, ascending);
    }

    public void setAscending3(boolean ascending) {
        setAsc(2, ascending);
    }

    public void setColumnSort(boolean isColumnSort) {
        this.columnSort = isColumnSort;
    }

    /**
     * 输入排序数据
     */
    public int setDoors(DoorsSheet auxSheet) {
        // On the first save the row is appended with 0 in slot 0, then the returned row number is
        // written into slot 0 and kept, so later saves overwrite that same row in place.
        if (doorsRow == 0) {
            doorsRow = auxSheet.setSingleRowObject(new Object[]{0, index, asc, type, region, listSeparator, hasHeader, matchCase, isAllTable, columnSort, isSortLeftToRight});
            auxSheet.modifyRowObjectOneValue(doorsRow, 0, doorsRow);
            return doorsRow;
        }
        auxSheet.setSingleRowObjectForFC(doorsRow, new Object[]{doorsRow, index, asc, type, region, listSeparator, hasHeader, matchCase, isAllTable, columnSort, isSortLeftToRight});
        return doorsRow;
    }

    public void setHeader(boolean isHeader) {
        this.hasHeader = isHeader;
    }

    /**
     * Same growth rule as setAsc: index grows to sequence + 1 and gaps get column 0. For a null
     * index, setIndex(1, 4) gives {0, 4}.
     */
    public void setIndex(int sequence, int col) {
        if (this.index == null) {
            this.index = new int[sequence + 1];
        } else if (sequence >= index.length) {
            int[] newAsc = new int[sequence + 1];
            System.arraycopy(index, 0, newAsc, 0, index.length);
            index = newAsc;
        }
        this.index[sequence] = col;
    }

    public void setIndex(int[] index) {
        this.index = index;
    }

    public void setListSeparator(char listSeparator) {
        this.listSeparator = listSeparator;
    }

    public void setMatchCase(boolean isMatchCase) {
        this.matchCase = isMatchCase;
    }

    /**
     * Gaps in region become 0, which matches the default from getRegion.
     */
    public void setRegion(int sequence, int col) {
        if (region == null) {
            region = new int[sequence + 1];
        } else if (sequence >= this.region.length) {
            int[] newAsc = new int[sequence + 1];
            System.arraycopy(region, 0, newAsc, 0, region.length);
            region = newAsc;
        }
        this.region[sequence] = col;
    }

    public void setRegion(int[] winRegion) {
        this.region = winRegion;
    }

    /**
     * 主要键所在的列
     */
    public void setSortKey1(int index) {
        // Sort keys 1 to 3 map to sequence 0 to 2 in each parallel array; the type and sub-key
        // setters follow the same mapping.
        setIndex(0, index);
    }

    public void setSortKey2(int index) {
        setIndex(1, index);
    }

    public void setSortKey3(int index) {
        setIndex(2, index);
    }

    /**
     * 主要键的类型
     */
    public void setSortKeyType1(byte type) {
        setType(0, type);
    }

    public void setSortKeyType2(byte type) {
        setType(1, type);
    }

    public void setSortKeyType3(byte type) {
        setType(2, type);
    }

    public void setSortLeftToRight(boolean isSortLeftToRight) {
        this.isSortLeftToRight = isSortLeftToRight;
    }

    public void setSortOritention(int sortOrientation) {
        // Only 1 means right to left; any other value, 0 included, sets left to right.
        isSortLeftToRight = sortOrientation == 1 ? false : true;
    }

    public void setSortSubKey1(int winRegion) {
        setRegion(0, winRegion);
    }

    public void setSortSubKey2(int winRegion) {
        setRegion(1, winRegion);
    }

    public void setSortSubKey3(int winRegion) {
        setRegion(2, winRegion);
    }

    /**
     * Grows type like the other per-slot setters; gaps become 0, the same value getType uses as
     * its default.
     */
    public void setType(int sequence, int order) {
        if (type == null) {
            type = new int[sequence + 1];
        } else if (sequence >= type.length) {
            int[] newAsc = new int[sequence + 1];
            System.arraycopy(type, 0, newAsc, 0, type.length);
            type = newAsc;
        }
        this.type[sequence] = order;
    }

    public void setType(int[] type) {
        this.type = type;
    }
}
