/*
 * Holds the settings of one filter or sort condition and stores them as a 24-slot row object on a
 * DoorsSheet. The sheet constructor loads whatever slots a stored row has. saveToRow writes the
 * fields back in the same slot order, creating a row while rowIndex is 0 and updating that row
 * afterwards, while toRowObject always writes a fresh row. The slots cover two value comparisons
 * joined by an and/or flag, a list of criteria strings, key groups and a limit, sort data that
 * toSortData hands on, and blank, colour and date settings. resolveMode turns the two comparison
 * codes into a mode number and may rewrite criteria on the way.
 */
package emo.ss.model.data;

import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.ss.model.funcs.SortData;

public class SortCondition implements CellAttributeSet {

    private boolean minOrMax;
    /**
     * The sheet constructor keeps these defaults (howMuch 10, compare1 1) when a slot is missing
     * or null. With compare2 at its default 0, resolveMode then yields mode 10.
     */
    private int howMuch = 10;
    private boolean perItem;
    private int compare1 = 1;
    private String firstValue;
    private boolean orCombine;
    private int compare2;
    private String secondValue;
    private boolean filterOn;
    private boolean caseSensitive;
    private boolean ascending;
    private int groupSize;
    private String[] criteria;
    private int[][] keyGroups;
    private int limit;
    private boolean filtered;
    /**
     * Id of the stored row object. 0 means none exists yet, so saveToRow creates one; clone resets
     * it to 0.
     */
    private int rowIndex;

    public SortCondition() {
    }

    /**
     * Loads a stored row. A null row leaves every field at its default and rowIndex at 0. Each
     * slot is read only if the row is long enough and the slot is non-null, so a shorter row
     * leaves the later fields at their defaults.
     */
    public SortCondition(DoorsSheet sheet, int row) {
        Object[] rows = sheet.getRowObject(row);
        if (rows == null) {
            return;
        }
        rowIndex = row;
        int len = rows.length;
        if (len > 18 && rows[18] != null) {
            sortMode = (Integer) rows[18];
        }
        if (len > 17 && rows[17] != null) {
            keyParams = (int[][]) rows[17];
        }
        if (len > 16 && rows[16] != null) {
            range = (BasicRange) rows[16];
        }
        if (len > 15 && rows[15] != null) {
            options = (Byte) rows[15];
        }
        if (len > 14 && rows[14] != null) {
            limit = (Integer) rows[14];
        }
        if (len > 13 && rows[13] != null) {
            keyGroups = (int[][]) rows[13];
        }
        if (len > 12 && rows[12] != null) {
            criteria = (String[]) rows[12];
        }
        if (len > 11 && rows[11] != null) {
            ascending = (Boolean) rows[11];
        }
        if (len > 10 && rows[10] != null) {
            caseSensitive = (Boolean) rows[10];
        }
        if (len > 9 && rows[9] != null) {
            groupSize = (Integer) rows[9];
        }
        if (len > 8 && rows[8] != null) {
            filterOn = (Boolean) rows[8];
        }
        if (len > 7 && rows[7] != null) {
            // Slots 4 and 7 may hold any object; a non-String is kept as its toString text.
            secondValue = rows[7] instanceof String ? (String) rows[7] : rows[7].toString();
        }
        if (len > 6 && rows[6] != null) {
            compare2 = (Integer) rows[6];
        }
        if (len > 5 && rows[5] != null) {
            orCombine = (Boolean) rows[5];
        }
        if (len > 4 && rows[4] != null) {
            firstValue = rows[4] instanceof String ? (String) rows[4] : rows[4].toString();
        }
        if (len > 3 && rows[3] != null) {
            compare1 = (Integer) rows[3];
        }
        if (len > 2 && rows[2] != null) {
            perItem = (Boolean) rows[2];
        }
        if (len > 1 && rows[1] != null) {
            howMuch = (Integer) rows[1];
        }
        if (len > 0 && rows[0] != null) {
            minOrMax = (Boolean) rows[0];
        }

        if (len > 19 && rows[19] != null) {
            blankSelected = (Boolean) rows[19];
        }
        if (len > 20 && rows[20] != null) {
            color = (Integer) rows[20];
        }
        if (len > 21 && rows[21] != null) {
            colorFlags = (Integer) rows[21];
        }
        if (len > 22 && rows[22] != null) {
            dateType = (Integer) rows[22];
        }
        if (len > 23 && rows[23] != null) {
            attrIndex = (Integer) rows[23];
        }

        // Without stored criteria the list falls back to one entry, firstValue. For example, slot
        // 4 holding 5 with slot 12 empty gives criteria {"5"}; if slot 4 is empty too, that single
        // entry is null.
        if (criteria == null) {
            criteria = new String[]{firstValue};
        }
    }

    /**
     * Builds an unsaved condition (rowIndex 0) with both values kept as text and a null value left
     * null. Unlike the sheet constructor, a null selectedValues leaves criteria null.
     */
    public SortCondition(boolean minOrMax, int howMuch, boolean perItem, int compare1, Object firstValue,
                         boolean orCombine, int compare2, Object secondValue, String[] selectedValues) {
        this.minOrMax = minOrMax;
        this.howMuch = howMuch;
        this.perItem = perItem;
        this.compare1 = compare1;
        if (firstValue != null)
            if (firstValue instanceof String) {
                this.firstValue = (String) firstValue;
            } else {
                this.firstValue = firstValue.toString();
            }
        this.orCombine = orCombine;
        this.compare2 = compare2;
        if (secondValue != null)
            if (secondValue instanceof String) {
                this.secondValue = (String) secondValue;
            } else {
                this.secondValue = secondValue.toString();
            }
        if (selectedValues != null) {
            this.criteria = selectedValues;
        }
    }

    /*
     * 设置词条件一比较方式
     * */
    public void setCompare1(int compare1) {
        this.compare1 = compare1;
    }

    /*
     * 设置第二条件的比较方式
     * */
    public void setCompare2(int compare2) {
        this.compare2 = compare2;
    }

    /*
     * 设置 当前分组 keyGroups
     * */
    public void setKeyGroups(int[][] keyGroups) {
        this.keyGroups = keyGroups;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /*
     * 写入表格的行对象：尚未保存时新建一行，否则逐项更新
     * */
    public int saveToRow(DoorsSheet sheet) {
        // The new row lists the fields in slot order 0 to 23, the order the sheet constructor
        // reads and toRowObject writes. The returned id is kept, so later calls take the update
        // branch.
        if (rowIndex == 0) {
            rowIndex = sheet.setSingleRowObject(new Object[]{minOrMax, howMuch, perItem, compare1,
                    firstValue, orCombine, compare2, secondValue, filterOn, groupSize, caseSensitive, ascending, criteria, keyGroups, limit, options, range, keyParams, sortMode,
                    blankSelected, color, colorFlags, dateType, attrIndex});
        } else {
            // Slot 10 goes through setCellObjectForFC and every other slot through
            // modifyRowObjectOneValue, so each of slots 0 to 23 is written once per update.
            sheet.setCellObjectForFC(rowIndex, 10, caseSensitive);
            sheet.modifyRowObjectOneValue(rowIndex, 0, minOrMax);
            sheet.modifyRowObjectOneValue(rowIndex, 1, howMuch);
            sheet.modifyRowObjectOneValue(rowIndex, 2, perItem);
            sheet.modifyRowObjectOneValue(rowIndex, 3, compare1);
            sheet.modifyRowObjectOneValue(rowIndex, 4, firstValue);
            sheet.modifyRowObjectOneValue(rowIndex, 5, orCombine);
            sheet.modifyRowObjectOneValue(rowIndex, 6, compare2);
            sheet.modifyRowObjectOneValue(rowIndex, 7, secondValue);
            sheet.modifyRowObjectOneValue(rowIndex, 8, filterOn);
            sheet.modifyRowObjectOneValue(rowIndex, 9, groupSize);
            sheet.modifyRowObjectOneValue(rowIndex, 11, ascending);
            sheet.modifyRowObjectOneValue(rowIndex, 12, criteria);
            sheet.modifyRowObjectOneValue(rowIndex, 13, keyGroups);
            sheet.modifyRowObjectOneValue(rowIndex, 14, limit);
            sheet.modifyRowObjectOneValue(rowIndex, 15, options);
            sheet.modifyRowObjectOneValue(rowIndex, 16, range);
            sheet.modifyRowObjectOneValue(rowIndex, 17, keyParams);
            sheet.modifyRowObjectOneValue(rowIndex, 18, sortMode);
            sheet.modifyRowObjectOneValue(rowIndex, 19, blankSelected);
            sheet.modifyRowObjectOneValue(rowIndex, 20, color);
            sheet.modifyRowObjectOneValue(rowIndex, 21, colorFlags);
            sheet.modifyRowObjectOneValue(rowIndex, 22, dateType);
            sheet.modifyRowObjectOneValue(rowIndex, 23, attrIndex);
        }
        return rowIndex;
    }


    /**
     * Always creates a new row and leaves rowIndex unchanged, so saveToRow still creates its own
     * row afterwards.
     */
    public int toRowObject(DoorsSheet sheet) {
        // Same slot order as saveToRow and the sheet constructor.
        Object[] rows = new Object[24];
        rows[0] = minOrMax;
        rows[1] = howMuch;
        rows[2] = perItem;
        rows[3] = compare1;
        rows[4] = firstValue;
        rows[5] = orCombine;
        rows[6] = compare2;
        rows[7] = secondValue;
        rows[8] = filterOn;
        rows[9] = groupSize;
        rows[10] = caseSensitive;
        rows[11] = ascending;
        rows[12] = criteria;
        rows[13] = keyGroups;
        rows[14] = limit;
        rows[15] = options;
        rows[16] = range;
        rows[17] = keyParams;
        rows[18] = sortMode;
        rows[19] = blankSelected;
        rows[20] = color;
        rows[21] = colorFlags;
        rows[22] = dateType;
        rows[23] = attrIndex;
        return sheet.setSingleRowObject(rows);
    }

    public void setFilterOn(boolean filtered) {
        this.filterOn = filtered;
    }

    public void setUnusedFlagA(boolean un) {
    }

    public void setUnusedFlagB(boolean un) {
    }

    public void setHowMuch(int howMuch) {
        this.howMuch = howMuch;
    }

    public void setPerItem(boolean perItem) {
        this.perItem = perItem;
    }

    private int[][] keyParams;

    public void setKeyParams(int[][] keys) {
        this.keyParams = keys;
    }

    public void setMinOrMax(boolean minOrMax) {
        this.minOrMax = minOrMax;
    }

    public void setCaseSensitive(boolean selected) {
        this.caseSensitive = selected;
    }

    private byte options;

    public void setOptions(byte options) {
        this.options = options;
    }

    private BasicRange range;

    public void setRange(BasicRange range) {
        this.range = range;
    }

    /*
     * 根据两个比较方式得出模式编号，必要时同时更新 criteria
     * */
    public int resolveMode() {
        // compare1 1 with compare2 0 sets criteria to {firstValue} and returns 10. Both codes 1
        // with orCombine true set criteria to {firstValue, secondValue} and return 10, but both 1
        // with orCombine false fall through and return -1.
        if (compare1 == 1 && compare2 == 0) {
            criteria = new String[]{firstValue};
            return 10;
        } else if (orCombine && compare1 == 1 && compare2 == 1) {
            criteria = new String[]{firstValue, secondValue};
            return 10;
        }

        // The order of the two codes does not matter here: compare1 6 and compare2 4 give less 4
        // and gre 6, so the result is 15, the same as 4 and 6. Any other pair returns -1 and
        // leaves criteria untouched.
        int less = Math.min(compare1, compare2);
        int gre = Math.max(compare1, compare2);

        if (less == 4 && gre == 6) {
            return 15;
        }

        return -1;
    }

    public boolean isAscending() {
        return ascending;
    }

    public int getGroupSize() {
        return groupSize;
    }

    /**
     * Never returns null; an unset value reads as an empty string.
     */
    public String getFirstValue() {
        return firstValue == null ? "" : firstValue;
    }

    /**
     * Object.clone copies field by field, so range and keyParams stay shared with the source.
     * criteria gets its own array, and keyGroups a new outer array whose inner int arrays are
     * still shared. On CloneNotSupportedException the caller gets null instead of a copy.
     */
    @Override
    public Object clone() {
        try {
            SortCondition re = (SortCondition) super.clone();
            if (criteria != null) {
                re.criteria = criteria.clone();
            }
            if (keyGroups != null) {
                re.keyGroups = keyGroups.clone();
            }
            // With rowIndex 0, the copy's first saveToRow creates its own row instead of updating
            // the source's.
            re.rowIndex = 0;
            return re;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Like getFirstValue, an unset value reads as an empty string.
     */
    public String getSecondValue() {
        return secondValue == null ? "" : secondValue;
    }

    public String[] getCriteria() {
        return criteria;
    }

    public int getCompare1() {
        return compare1;
    }

    public int getCompare2() {
        return compare2;
    }

    public int[][] getKeyGroups() {
        return keyGroups;
    }

    public int getLimit() {
        return limit;
    }

    public int getHowMuch() {
        return howMuch;
    }

    /**
     * Only options, range and keyParams are handed on; sortMode and the filter fields stay in this
     * object.
     */
    public SortData toSortData() {
        SortData sortData = new SortData();
        sortData.setOptions(options);
        sortData.setRange(range);
        sortData.setKeyParams(keyParams);
        return sortData;
    }

    /*
     * 返回 筛选条件中是否区分大小写
     * */
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /*
     * 返回第二筛选项是或还是与 的状态
     * */
    public boolean isOrCombine() {
        return orCombine;
    }

    /*
     * 返回是否是筛选过的
     * */
    public boolean isFilterOn() {
        return filterOn;
    }

    public boolean isPerItem() {
        return perItem;
    }

    public boolean isMinOrMax() {
        return minOrMax;
    }

    public void setOrCombine(boolean orCombine) {
        this.orCombine = orCombine;
    }

    /*
     * 设置正逆串
     * */
    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * Lists only the fields of slots 0 to 8, under its own labels.
     */
    @Override
    public String toString() {
        return "miniOrMax: " + minOrMax +
                ", howMuch: " + howMuch +
                ", itemOrPer: " + perItem +
                ", compare1: " + compare1 +
                ", comData1: " + firstValue +
                ", andOrOr: " + orCombine +
                ", compare2: " + compare2 +
                ", comData2: " + secondValue +
                ", isFiltered: " + filterOn;
    }

    private int sortMode;

    public void setSortMode(int sm) {
        this.sortMode = sm;
    }

    public void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
    }

    /**
     * A null argument is ignored, so this setter cannot clear the field; other objects are stored
     * as their toString text.
     */
    public void setFirstValue(Object firstValue) {
        if (firstValue == null) {
            return;
        }
        this.firstValue = firstValue instanceof String ? (String) firstValue : firstValue.toString();
    }

    /**
     * Same rule as setFirstValue: null is ignored, and other objects are stored as text.
     */
    public void setSecondValue(Object secondValue) {
        if (secondValue == null) {
            return;
        }
        this.secondValue = secondValue instanceof String ? (String) secondValue : secondValue.toString();
    }

    /**
     * Replaces the list outright; a later resolveMode call may replace it again.
     */
    public void setCriteria(String[] criteria) {
        this.criteria = criteria;
    }


    /*
     * Value-list filters: whether blank cells are shown. Colour filters: the colour, whether it is
     * the fill (else the font) colour and whether cells without colour are meant (colorFlags bits
     * 1 fill mode, 2 fill colour on, 4 font colour on, 8 no colour). Date filters: the period
     * kind. attrIndex is the attribute of the last row a colour filter kept.
     */
    private boolean blankSelected;
    private int color;
    private int colorFlags;
    private int dateType;
    private int attrIndex;

    public boolean isBlankSelected() {
        return blankSelected;
    }

    public void setBlankSelected(boolean blankSelected) {
        this.blankSelected = blankSelected;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Sets or clears one bit and keeps the others. Starting from 0, setFillMode(true) gives 1,
     * setNoColor(true) then gives 9, and setFillMode(false) then gives 8.
     */
    private void setColorFlag(int bit, boolean on) {
        colorFlags = on ? colorFlags | bit : colorFlags & ~bit;
    }

    public void setFillMode(boolean fill) {
        setColorFlag(1, fill);
    }

    public boolean isFillMode() {
        return (colorFlags & 1) != 0;
    }

    public void setFillColorOn(boolean on) {
        setColorFlag(2, on);
    }

    public void setFontColorOn(boolean on) {
        setColorFlag(4, on);
    }

    public boolean isNoColor() {
        return (colorFlags & 8) != 0;
    }

    public void setNoColor(boolean noColor) {
        setColorFlag(8, noColor);
    }

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    /**
     * Stored in slot 23 by saveToRow and toRowObject.
     */
    public void setAttrIndex(int attrIndex) {
        this.attrIndex = attrIndex;
    }

    public int getAttrIndex() {
        return attrIndex;
    }
}
