package emo.ss.model.groupcache;

import emo.commonkit.SheetUtils;
import emo.doors.BasicRange;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.model.validation.ListItemData;

import java.util.Locale;
import java.util.Vector;

/**
 * The definition of one pivot table: its fields (LineItem, one per source field), the fields placed
 * on the page, row, column and data areas, the data field list (PivotItemList, which also stands
 * on the row or column area as the "values" field) and the display options. It is stored in one
 * doors row of the pivot's sheet, as the xlsx reader writes it:
 * {0 own row, 1 page fields, 2 row fields, 3 column fields, 4 data fields (field indexes, -1 the
 * values field), 5 field rows, 6 option bits, 7 page wrap, 8 error caption, 9 missing caption,
 * 10 indent width, 11 name, 12 item-name row, 13 cache id, 14 style index, 15 data-field row,
 * 16 -, 17 grand total caption, 18 -, 19 indent, 20 missing items limit}.
 *
 * Option bits: 0 row grand totals, 1 column grand totals, 2 auto format, 3 subtotal hidden items,
 * 4 merge labels, 5 keep formatting, 6 item print titles, 7 pages down then over, 8 show error
 * caption, 9 show missing caption, 10 field print titles, 13 drill enabled, 14 refresh on load,
 * 20 several filters per field, 22 show drill buttons, 24 show headers, 25 classic (table) layout,
 * 27 show all items, 29 print drill.
 *
 * Areas in moveField and getHeaderAt: 0 page, 1 column, 2 row, 3 data.
 */
public class PivotDataModel implements Cloneable {

    private static final int SLOTS = 21;

    private Worksheet sheet;
    private int doorsRow;
    private GroupedDataCache cache;
    private LineItem[] fields = new LineItem[0];
    private Vector<LineItem> pageFields = new Vector<>();
    private Vector rowFields = new Vector();
    private Vector columnFields = new Vector();
    private Vector<LineItem> dataFields = new Vector<>();
    private PivotItemList dataList;
    private int options = 0x1000003 | (1 << 9) | (1 << 13) | (1 << 22) | (1 << 27);
    private int pageWrap;
    private String errorCaption;
    private String missingCaption;
    private int indentWidth = 60;
    private String name;
    private int cacheId;
    private int styleIndex = -1;
    private String grandTotalCaption;
    private int indent = 2;
    private int itemsLimit = -1;
    private int refreshInterval;
    /** Custom item texts per field and item (null where an item keeps its value). */
    private Object[][] itemValues;

    /** The values field stands on the column area (else on the row area). */
    public boolean columnMode;
    /** Outline layout: each row field in its own column. */
    public boolean outlineMode;
    /** The values field shows its items as headers. */
    public boolean showDataItems = true;
    /** A single column field with one data field collapses into one header row. */
    public boolean collapseSingle;
    /** The table style was applied to the last layout. */
    public boolean styleApplied;

    /** Loads the definition stored in the sheet's doors row. */
    public PivotDataModel(int doorsRow, Worksheet sheet) {
        this.sheet = sheet;
        this.doorsRow = doorsRow;
        Object[] record = sheet.getDoorsRowObject(doorsRow);
        if (record == null) {
            dataList = new PivotItemList(new Vector<LineItem>());
            return;
        }
        options = intAt(record, 6, options);
        pageWrap = intAt(record, 7, 0);
        errorCaption = (String) at(record, 8);
        missingCaption = (String) at(record, 9);
        indentWidth = intAt(record, 10, 60);
        name = (String) at(record, 11);
        cacheId = intAt(record, 13, 0);
        styleIndex = intAt(record, 14, -1);
        grandTotalCaption = (String) at(record, 17);
        indent = intAt(record, 19, 2);
        itemsLimit = intAt(record, 20, -1);
        int namesRow = intAt(record, 12, -1);
        if (namesRow > 0) {
            Object[] names = sheet.getDoorsRowObject(namesRow);
            if (names instanceof Object[][]) {
                itemValues = (Object[][]) names;
            } else if (names != null) {
                itemValues = new Object[names.length][];
                for (int i = 0; i < names.length; i++) {
                    itemValues[i] = names[i] instanceof Object[] ? (Object[]) names[i] : null;
                }
            }
        }
        outlineMode = (options & (1 << 25)) != 0;
        cache = PivotTableUtils.getPivotCache(sheet.getBook(), cacheId);
        int[] fieldRows = (int[]) at(record, 5);
        if (fieldRows != null) {
            fields = new LineItem[fieldRows.length];
            for (int i = 0; i < fieldRows.length; i++) {
                fields[i] = new LineItem(fieldRows[i], sheet, this, true);
            }
        }
        int[] values = (int[]) at(record, 4);
        if (values != null) {
            for (int index : values) {
                LineItem item = getLineItem(index);
                if (item != null) {
                    dataFields.add(item);
                }
            }
        }
        int dataRow = intAt(record, 15, -1);
        dataList = new PivotItemList(sheet, dataRow, dataFields, true);
        for (int index : intsAt(record, 1)) {
            LineItem item = getLineItem(index);
            if (item != null) {
                pageFields.add(item);
            }
        }
        placeAxis(rowFields, intsAt(record, 2), false);
        placeAxis(columnFields, intsAt(record, 3), true);
    }

    private PivotDataModel() {
    }

    private static Object at(Object[] record, int slot) {
        return slot < record.length ? record[slot] : null;
    }

    private static int intAt(Object[] record, int slot, int fallback) {
        Object value = at(record, slot);
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    private static int[] intsAt(Object[] record, int slot) {
        Object value = at(record, slot);
        return value instanceof int[] ? (int[]) value : new int[0];
    }

    @SuppressWarnings("unchecked")
    private void placeAxis(Vector axis, int[] indexes, boolean columns) {
        for (int index : indexes) {
            if (index < 0) {
                axis.add(dataList);
                columnMode = columns;
            } else {
                LineItem item = getLineItem(index);
                if (item != null) {
                    axis.add(item);
                }
            }
        }
    }

    private int[] axisIndexes(Vector<?> axis) {
        int[] indexes = new int[axis.size()];
        for (int i = 0; i < indexes.length; i++) {
            Object field = axis.get(i);
            indexes[i] = field instanceof LineItem ? ((LineItem) field).getIndex() : -1;
        }
        return indexes;
    }

    // ---------------------------------------------------------------- storage

    /**
     * Writes the definition (its fields and data field list too) to the sheet's doors rows and
     * returns its row; asNew always takes a new row.
     */
    public int saveData(Worksheet target, boolean asNew) {
        int[] fieldRows = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            fieldRows[i] = fields[i].save(target, true);
        }
        Object[] record = new Object[SLOTS];
        record[1] = axisIndexes(pageFields);
        record[2] = axisIndexes(rowFields);
        record[3] = axisIndexes(columnFields);
        record[4] = axisIndexes(dataFields);
        record[5] = fieldRows;
        record[6] = Integer.valueOf(options);
        record[7] = Integer.valueOf(pageWrap);
        record[8] = errorCaption;
        record[9] = missingCaption;
        record[10] = Integer.valueOf(indentWidth);
        record[11] = name;
        Object[] old = asNew || doorsRow <= 0 || target != sheet ? null : target.getDoorsRowObject(doorsRow);
        int oldNames = old != null ? intAt(old, 12, -1) : -1;
        if (oldNames > 0) {
            target.disposeDoorsRowObject(oldNames);
        }
        record[12] = itemValues != null ? Integer.valueOf(target.setDoorsRowObject(itemValues)) : null;
        record[13] = Integer.valueOf(cache != null ? cache.getRowId() : cacheId);
        record[14] = Integer.valueOf(styleIndex);
        record[15] = Integer.valueOf(dataList != null ? dataList.save(target, true) : -1);
        record[17] = grandTotalCaption;
        record[19] = Integer.valueOf(indent);
        record[20] = Integer.valueOf(itemsLimit);
        if (asNew || doorsRow <= 0 || target != sheet) {
            doorsRow = target.setDoorsRowObject(record);
        } else {
            target.modifyDoorsRowObject(doorsRow, record);
        }
        record[0] = Integer.valueOf(doorsRow);
        target.modifyDoorsRowObject(doorsRow, record);
        sheet = target;
        return doorsRow;
    }

    /** Frees the doors rows of the definition, its fields and data field list. */
    public void releaseDoors(Worksheet owner) {
        if (dataList != null) {
            dataList.dispose(owner);
        }
        if (doorsRow > 0) {
            Object[] record = owner.getDoorsRowObject(doorsRow);
            int namesRow = record != null ? intAt(record, 12, -1) : -1;
            if (namesRow > 0) {
                owner.disposeDoorsRowObject(namesRow);
            }
            owner.disposeDoorsRowObject(doorsRow);
            doorsRow = 0;
        }
    }

    public void release(Worksheet owner) {
        releaseDoors(owner);
        if (cache != null) {
            cache.release(owner.getBook());
        }
    }

    public void attachSheet(Worksheet sheet) {
        this.sheet = sheet;
    }


    public void unbindSheet(Worksheet sheet) {
        if (this.sheet == sheet) {
            doorsRow = 0;
        }
    }

    // ---------------------------------------------------------------- copies

    @Override
    public PivotDataModel clone() {
        PivotDataModel copy = new PivotDataModel();
        copy.sheet = sheet;
        copy.cache = cache;
        copy.options = options;
        copy.pageWrap = pageWrap;
        copy.errorCaption = errorCaption;
        copy.missingCaption = missingCaption;
        copy.indentWidth = indentWidth;
        copy.name = name;
        copy.cacheId = cacheId;
        copy.styleIndex = styleIndex;
        copy.grandTotalCaption = grandTotalCaption;
        copy.indent = indent;
        copy.itemsLimit = itemsLimit;
        copy.refreshInterval = refreshInterval;
        copy.itemValues = itemValues != null ? (Object[][]) SheetUtils.deepCopy(itemValues) : null;
        copy.columnMode = columnMode;
        copy.outlineMode = outlineMode;
        copy.showDataItems = showDataItems;
        copy.collapseSingle = collapseSingle;
        copy.fields = new LineItem[fields.length];
        for (int i = 0; i < fields.length; i++) {
            copy.fields[i] = fields[i].copy(copy);
        }
        for (LineItem item : dataFields) {
            copy.dataFields.add(copy.getLineItem(item.getIndex()));
        }
        copy.dataList = dataList != null ? dataList.copyWith(copy.dataFields) : new PivotItemList(copy.dataFields);
        for (LineItem item : pageFields) {
            copy.pageFields.add(copy.getLineItem(item.getIndex()));
        }
        copy.placeAxis(copy.rowFields, axisIndexes(rowFields), false);
        copy.placeAxis(copy.columnFields, axisIndexes(columnFields), true);
        copy.columnMode = columnMode;
        return copy;
    }


    /** A copy for the pivot copied from one sheet to another (not yet stored there). */
    public PivotDataModel cloneFor(Worksheet from, Worksheet to) {
        PivotDataModel copy = clone();
        copy.sheet = to;
        return copy;
    }

    /** A copy that uses its own copy of the cache, for another book. */
    public PivotDataModel duplicateForBook(SpreadsheetBook book) {
        PivotDataModel copy = clone();
        if (cache != null) {
            copy.cache = cache.copy(book);
        }
        return copy;
    }

    /** A copy whose cache is rebuilt from the book's stored caches. */
    public PivotDataModel rebindTo(SpreadsheetBook book) {
        PivotDataModel copy = clone();
        copy.cache = PivotTableUtils.getPivotCache(book, cache != null ? cache.getRowId() : cacheId);
        return copy;
    }

    // ---------------------------------------------------------------- cache

    public GroupedDataCache getCache() {
        return cache;
    }

    public GroupedDataCache getGroupCache() {
        return cache;
    }

    public GroupedDataCache getDataCache() {
        return cache;
    }

    public GroupedDataCache getCacheSource() {
        return cache;
    }

    public void setCache(GroupedDataCache cache) {
        this.cache = cache;
    }

    // ---------------------------------------------------------------- fields

    /** The field of the given field index (null when the pivot has none). */
    public LineItem getLineItem(int fieldIndex) {
        for (LineItem item : fields) {
            if (item != null && item.getIndex() == fieldIndex) {
                return item;
            }
        }
        return fieldIndex >= 0 && fieldIndex < fields.length ? fields[fieldIndex] : null;
    }

    /** The field at a position of the field list. */
    public LineItem getField(int position) {
        return position >= 0 && position < fields.length ? fields[position] : null;
    }

    public LineItem[] getLineItemArray() {
        return fields;
    }

    public LineItem[] getAllLineItems() {
        return fields;
    }

    public Vector<LineItem> getLineItems() {
        Vector<LineItem> all = new Vector<>();
        for (LineItem item : fields) {
            all.add(item);
        }
        return all;
    }


    public void setFields(LineItem[] fields) {
        this.fields = fields;
    }

    public Vector<LineItem> getPageFields() {
        return pageFields;
    }

    public Vector<LineItem> getPageItems() {
        return pageFields;
    }

    public Vector getRowFields() {
        return rowFields;
    }

    public Vector getRowItems() {
        return rowFields;
    }

    public Vector getHeaderFields() {
        return rowFields;
    }

    public Vector getFields() {
        return rowFields;
    }

    public Vector getColumnFields() {
        return columnFields;
    }

    public Vector getColumnItems() {
        return columnFields;
    }

    public Vector getBodyFields() {
        return columnFields;
    }

    public Vector<LineItem> getDataFields() {
        return dataFields;
    }

    public Vector<LineItem> getDataItems() {
        return dataFields;
    }

    public Vector<LineItem> getValueFields() {
        return dataFields;
    }

    /** The row and column fields, rows first. */
    @SuppressWarnings("unchecked")
    public Vector<FieldDescriptor> getRowColumnFields() {
        Vector<FieldDescriptor> both = new Vector<>(rowFields);
        both.addAll(columnFields);
        return both;
    }

    /** Every field placed on an area: pages, rows, then columns. */
    @SuppressWarnings("unchecked")
    public Vector<FieldDescriptor> getFieldList() {
        Vector<FieldDescriptor> placed = new Vector<>(pageFields);
        placed.addAll(rowFields);
        placed.addAll(columnFields);
        return placed;
    }

    /** The data field list (it also stands on an area as the values field). */
    public PivotItemList getItemList() {
        return dataList;
    }

    public PivotItemList getDataFieldList() {
        return dataList;
    }

    public PivotItemList getDataFieldInfo() {
        return dataList;
    }

    public PivotItemList getDataLayout() {
        return dataList;
    }

    public PivotItemList getDataInfo() {
        return dataList;
    }

    public PivotItemList getDataAxis() {
        return dataList;
    }

    /** The values field (the data field list as it stands on an area). */
    public PivotItemList getDataField() {
        return dataList;
    }

    private Vector<?> area(int area) {
        switch (area) {
            case 0:
                return pageFields;
            case 1:
                return columnFields;
            case 2:
                return rowFields;
            default:
                return dataFields;
        }
    }

    /** The field at a position of an area: code = position << 8 | area. */
    public Object getHeaderAt(int code) {
        Vector<?> fields = area(code & 0xff);
        int position = code >> 8;
        return position >= 0 && position < fields.size() ? fields.get(position) : null;
    }

    /**
     * Moves the field at a position of one area (for the row, column and data areas: a position;
     * for the page area and fields not yet placed: a field index) to a position of another.
     */
    @SuppressWarnings("unchecked")
    public void moveField(int fromArea, int index, int toArea, int toPosition) {
        Vector from = area(fromArea);
        Object field;
        boolean byPosition = fromArea > 0 && index >= 0 && index < from.size();
        if (byPosition) {
            field = from.get(index);
        } else {
            field = getLineItem(index);
        }
        if (field == null) {
            return;
        }
        if (field == dataList && toArea != 1 && toArea != 2) {
            return;
        }
        Vector to = area(toArea);
        if (toArea == 3 && !(field instanceof LineItem)) {
            return;
        }
        if (byPosition) {
            from.remove(index);
        } else {
            from.remove(field);
        }
        to.add(toPosition < 0 || toPosition > to.size() ? to.size() : toPosition, field);
        if (field == dataList) {
            columnMode = toArea == 1;
        }
    }

    // ---------------------------------------------------------------- items

    /** The cached value of an item (cell id) of a field. */
    public Object getItemValue(int fieldIndex, int cellId) {
        return cache != null ? cache.getValue2(fieldIndex, cellId) : "";
    }

    public Object getItemValue(int fieldIndex, int cellId, boolean formatted) {
        return formatted ? getItemText(fieldIndex, cellId) : getItemValue(fieldIndex, cellId);
    }


    /** An item's text: its custom caption, or its value in the field's number format. */
    public String getItemText(int fieldIndex, int cellId) {
        return getItemText(fieldIndex, cellId, true, false);
    }

    public String getItemText(int fieldIndex, int cellId, boolean useCaption, boolean blankAsEmpty) {
        String custom = useCaption ? customText(fieldIndex, cellId) : null;
        if (custom != null) {
            return custom;
        }
        Object value = getItemValue(fieldIndex, cellId);
        if (value == null || "".equals(value)) {
            return blankAsEmpty ? "" : getBlankText();
        }
        LineItem item = getLineItem(fieldIndex);
        String format = item != null ? item.getDataFormat() : null;
        if (value instanceof Number && format != null && format.length() > 0) {
            return SheetUtils.formatNumberValue(sheet.getBook(), value, 0, 0, format);
        }
        return value.toString();
    }


    /** The value shown for an item: its text, or its raw value when raw is set. */
    public Object getDisplayValue(int fieldIndex, int cellId, boolean raw, boolean blankAsEmpty) {
        return raw ? getItemValue(fieldIndex, cellId) : getItemText(fieldIndex, cellId, true, blankAsEmpty);
    }

    /** Renames an item (its custom text; null gives the item its value back). */
    public void setItemName(int fieldIndex, int cellId, String text) {
        if (fieldIndex < 0 || cellId < 0) {
            return;
        }
        if (itemValues == null || itemValues.length <= fieldIndex) {
            Object[][] grown = new Object[Math.max(fieldIndex + 1, fields.length)][];
            if (itemValues != null) {
                System.arraycopy(itemValues, 0, grown, 0, itemValues.length);
            }
            itemValues = grown;
        }
        Object[] names = itemValues[fieldIndex];
        if (names == null || names.length <= cellId) {
            Object[] grown = new Object[cellId + 1];
            if (names != null) {
                System.arraycopy(names, 0, grown, 0, names.length);
            }
            itemValues[fieldIndex] = names = grown;
        }
        names[cellId] = text;
    }

    private String customText(int fieldIndex, int cellId) {
        if (itemValues != null && fieldIndex >= 0 && fieldIndex < itemValues.length) {
            Object[] names = itemValues[fieldIndex];
            if (names != null && cellId >= 0 && cellId < names.length && names[cellId] != null) {
                return names[cellId].toString();
            }
        }
        return null;
    }

    public Object[][] getItemValues() {
        return itemValues;
    }

    public void setItemValues(Object[][] values) {
        itemValues = values;
    }

    /** The value filter rules of the placed fields. */
    public Vector<ListItemData> getValueFilters() {
        return collectRules(false);
    }

    /** The date filter rules of the placed fields (all rules of date fields when any is set). */
    public Vector<ListItemData> getDateFilters(boolean any) {
        return collectRules(true);
    }

    private Vector<ListItemData> collectRules(boolean dates) {
        Vector<ListItemData> rules = new Vector<>();
        for (LineItem item : fields) {
            if (item == null || item.isDateType() != dates || item.getRules() == null) {
                continue;
            }
            for (ListItemData rule : item.getRules()) {
                if (rule != null) {
                    rules.add(rule);
                }
            }
        }
        return rules;
    }

    // ---------------------------------------------------------------- options

    public boolean hasFlag(int bit) {
        return (options & (1 << bit)) != 0;
    }

    private void setFlag(int bit, boolean on) {
        options = on ? options | (1 << bit) : options & ~(1 << bit);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    public boolean hasTableStyle() {
        return styleIndex != -1;
    }

    public int getIndentWidth() {
        return indentWidth * indent / 2;
    }

    /** Page fields per column (or row) before the next one starts; 0 means no wrap. */
    public int getPageSize() {
        return pageWrap;
    }

    public int getBlockSize() {
        return pageWrap;
    }

    /** Page fields run down then over (bit 7 set) or over then down. */
    public boolean isDownThenOver() {
        return hasFlag(7);
    }

    public int getLayoutMode() {
        return isShowAsTable() ? 2 : outlineMode ? 1 : 0;
    }

    public boolean hasRowLabels() {
        return hasFlag(0);
    }

    public boolean hasColumnLabels() {
        return hasFlag(1);
    }

    public boolean isAutoFit() {
        return hasFlag(2);
    }

    public boolean isFilterDisabled() {
        return !hasFlag(3);
    }

    public boolean isMergeLabels() {
        return hasFlag(4);
    }

    public boolean needsPrintTitles() {
        return hasFlag(6) || hasFlag(10);
    }

    public boolean isShowErrorText() {
        return hasFlag(8);
    }

    public String getErrorText() {
        return errorCaption != null ? errorCaption : "";
    }

    public boolean isShowEmptyText() {
        return hasFlag(9);
    }

    public String getEmptyText() {
        return missingCaption != null ? missingCaption : "";
    }

    /** Text of an item with no value. */
    public String getBlankText() {
        return isShowEmptyText() ? getEmptyText() : "(blank)";
    }

    public boolean isAutoRefresh() {
        return hasFlag(14);
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    /** Expand/collapse buttons are shown on the items (showDrill, bit 22): the layout's hit areas. */
    public boolean isHitAreaEnabled() {
        return hasFlag(22);
    }

    /** Items may be expanded and collapsed (enableDrill, bit 13). */
    public boolean isInteractive() {
        return hasFlag(13);
    }

    public boolean isMultiRuleEnabled() {
        return hasFlag(20);
    }

    public boolean isShowHeader() {
        return hasFlag(24);
    }

    public boolean hasRowHeader() {
        return isShowHeader() && !rowFields.isEmpty();
    }

    public boolean hasColumnHeader() {
        return isShowHeader() && !columnFields.isEmpty();
    }

    /** Classic layout: fields in table form. */
    public boolean isShowAsTable() {
        return hasFlag(25);
    }

    public boolean isCompact() {
        return !outlineMode && !isShowAsTable();
    }

    public boolean isBandedColumns() {
        return styleIndex >= 0 && (styleIndex & 1) != 0;
    }

    public boolean isAllItemsShown() {
        return hasFlag(27);
    }

    public boolean hasData() {
        return !dataFields.isEmpty();
    }

    public boolean hasDataItems() {
        return dataList != null && dataList.getSize() > 0;
    }

    /** The range the pivot reads (its cache's source address). */
    public BasicRange getPivotRange() {
        return cache != null ? cache.getAddress() : null;
    }

    /** 0: items are refreshed with the source; the cache decides otherwise. */
    public int getUpdateMode() {
        return isAutoRefresh() ? 0 : 1;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    public boolean hasDefaultSortStyle() {
        return true;
    }
}
