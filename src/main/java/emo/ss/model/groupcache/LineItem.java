/*
 * Describes one pivot field line: its index into the grouped data cache, its type and format, its
 * attribute bit flags, its sort settings, its list rules and the LineCell array for its items. An
 * item is built either from a worksheet storage row, with the columns listed on that constructor,
 * or fresh from an index; in the fresh case getData creates the cells lazily from the owner's data
 * cache. syncCells merges the cache's current cell ids into the array, and sort orders it using
 * this object as the Comparator. save writes the item, its cells and its rules back to storage and
 * returns the row id.
 */
package emo.ss.model.groupcache;

import emo.commonkit.ArrayKit;
import emo.commonkit.number.NumberFormatParser;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.render.SheetUtil;
import emo.ss.model.validation.ListItemData;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

public class LineItem implements FieldDescriptor, Comparator<LineCell>
{
    private int index;
    private int dataType;
    private String dataFormat;
    private LineCell[] cells;
    private ListItemData[] rules;
    int rowId;
    String name;
    private int lockFlags;
    private int sortOrder;
    private int height;
    /**
     * Read by setViewFlag, which sets bit 0x1 or clears bits 0x1 and 0x2.
     */
    private int displayFlags = 40;
    private int groupLevel = -1;
    /**
     * Bit flags read by the accessors: 0x1 clear means table, 0x2 sortable, 0x4 locked, 0x8 page
     * break, 0x10 filtered, 0x20 flagged (needed by isVisible) and 0x40 frozen.
     */
    private int attributes;
    private boolean autoFit = true;
    /**
     * A non-empty default, so hasSubtotal reports true until the list is replaced.
     */
    private int[] filterIds = {-1};
    private int sortColumn = -1;
    private int groupId = -1;
    private int styleIndex = -1;
    private boolean selected;
    private int displayMode = 0;

    /**
     * Created on the first sort call. compareCells uses it for text comparison, so sort must run
     * before this object is used as a Comparator on ungrouped fields.
     */
    private ArrayKit collator;
    boolean hasMarked; // 该行是否包含被标记的单元格。

    public ListItemData[] getRules() {
        return rules;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    public boolean isSelected() {
        return selected;
    }

    private PivotDataModel owner;

    /**
     * 从存储中读取行对象，各列依次为：
     * 0 id
     * 1 索引
     * 2 数据类型
     * 3 数据格式
     * 4 单元格id
     * 5 名称
     * 6 lockFlags
     * 7 排序方式
     * 8 高度
     * 9 显示标志
     * 10 分组层级
     * 11 属性（attributes）
     * 12 自适应
     * 13 筛选条件
     * 14 排序的列
     * 15 组id
     * 16 规则id
     * 17 样式索引
     * 18 是否已选中
     * 19 显示模式
     */
    public LineItem(int rowIndex, Worksheet doorsFile, PivotDataModel owner, boolean saveToFile) {
        this.owner = owner;
        // The row id is kept only when saveToFile is true; otherwise the next save writes a new
        // row.
        if (saveToFile)
            rowId = rowIndex;
        Object[] paras = doorsFile.getDoorsRowObject(rowIndex);

        this.index = ((Integer) paras[1]).intValue();
        this.dataType = ((Integer) paras[2]).intValue();
        this.dataFormat = (String) paras[3];

        /**
         * 获取当前行中的所有单元格对象
         */
        int[] cellIds = (int[]) paras[4];
        if (cellIds != null) {
            cells = new LineCell[cellIds.length];
            // Passed to each LineCell so that a stored id of -1 becomes the last position. For
            // example, with five cell ids it becomes 4.
            int maxCellId = cellIds.length - 1;
            for (int i = cells.length; --i >= 0; ) {
                int id = cellIds[i];
                if (doorsFile.getDoorsObject(id, 4) == null) {
                    cells[i] = new LineCell(id, doorsFile, saveToFile, maxCellId);
                } else {
                    // 第4列有值时读取为 ColumnEntry
                    cells[i] = new ColumnEntry(id, doorsFile, saveToFile, maxCellId);
                }
                // The row counts as marked as soon as any loaded cell is dirty.
                if (!hasMarked && cells[i].dirty) {
                    hasMarked = true;
                }
            }
        }
        this.name = (String) paras[5];
        this.lockFlags = ((Integer) paras[6]).intValue();
        this.sortOrder = ((Integer) paras[7]).intValue();
        this.height = ((Integer) paras[8]).intValue();
        this.displayFlags = ((Integer) paras[9]).intValue();
        this.groupLevel = ((Integer) paras[10]).intValue();
        if (paras[11] != null) {
            this.attributes = ((Integer) paras[11]).intValue();
        }
        this.autoFit = (Boolean) paras[12];
        // A missing filter list is written back to storage as an empty array.
        if ((this.filterIds = (int[]) paras[13]) == null) {
            doorsFile.setDoorsObject(rowIndex, 13, filterIds = new int[0]);
        }
        // An auto-fit item always ends up with the filter list {-1}, whatever is stored.
        if (autoFit)
            filterIds = new int[]{-1};
        // Columns 14 to 19 are optional: each is read only if the row is long enough and holds the
        // expected type, so shorter rows keep the field defaults.
        if (paras.length > 14 && paras[14] instanceof Integer) {
            sortColumn = ((Integer) paras[14]).intValue();
        }
        if (paras.length > 15 && paras[15] instanceof Integer) {
            groupId = ((Integer) paras[15]).intValue();
            // 有组id时，将 10000 以上的索引换算回去
            if (index >= 10000) {
                // Subtracts 9744; for example, 10005 becomes 261.
                index -= 10000 - 256;
            }
        }
        if (paras.length > 16 && paras[16] instanceof int[]) {
            int[] ruleIds = (int[]) paras[16];
            rules = new ListItemData[ruleIds.length];
            if (ruleIds != null) {
                for (int i = ruleIds.length; --i >= 0; ) {
                    rules[i] = new ListItemData(ruleIds[i], doorsFile, saveToFile);
                }
            }
        }
        if (paras.length > 17 && (paras[17] instanceof Integer)) {
            styleIndex = ((Integer) paras[17]);

        }
        if (paras.length > 18 && paras[18] instanceof Boolean)
            selected = ((Boolean) paras[18]);
        if (paras.length > 19 && paras[19] instanceof Integer)
            displayMode = (int)paras[19];
        if (groupId != -1)
        {
            // Replacing lockFlags with 16 sets bit 0x10, so every item with a group id is hidden
            // and any other stored lock bits are dropped.
            lockFlags = 16;
        }
    }

    @Override
    public int getFieldIndex() {
        return index;
    }

    /**
     * After the three setters run, attributes is 0x23: sortable, not a table, and flagged. The
     * cells are built later by getData.
     */
    public LineItem(int index, PivotDataModel zDsoSrc)
    {
        this.index = index;
        this.owner = zDsoSrc;
        setSortable(true);
        setTable(false);
        setFlagged(true);
    }

    private LineCell[] initCells() {
        return (cells = buildCells());
    }

    private int compareCells(LineCell c1, LineCell c2) {
        int column1 = c1.getCellId();
        int column2 = c2.getCellId();
        // Cells with id -1 sort after all other cells. For example, ids 2 and -1 give -1, which
        // puts 2 first. compare negates this for descending order, so -1 then comes first.
        if (column1 == -1 || column2 == -1) {
            if (column1 == column2)
                return 0;
            return column1 != -1 ? -1 : 1;
        }
        // 派生字段带分组设置时直接按列号比较
        if (owner.getDataCache().isGrouped(index)) {
            int n = owner.getDataCache().toBaseRow(index);
            if (owner.getDataCache().getGroupRows(n) != null) {
                if (column1 > column2)
                    return 1;
                else if (column1 == column2)
                    return 0;
                else
                    return -1;
            }
        }
        String value1 = owner.getItemText(index, column1, false, false);
        String value2 = owner.getItemText(index, column2, false, false);
        return collator.compare(value1, value2);
    }

    /**
     * Groups type codes into two classes, so that addRule lets a rule of one class replace only a
     * rule of the same class. Codes 4 and 6 map to 0, codes 5, 7 and 8 to 1, and all others to -1.
     */
    private byte toSortClass(int dataType) {
        switch (dataType) {
            case 4:
            case 6:
                return 0;
            case 5:
            case 7:
            case 8:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Creates one cell per column, with ids 0 to rowLength-1. If any distinct group index is -1,
     * one extra cell with id -1 is added at the end. For example, three columns with a -1 group
     * give ids 0, 1, 2, -1.
     */
    private LineCell[] buildCells()
    {
        if (isHidden()) {
            return null;
        }

        int columnCount = owner.getDataCache().rowLength(index);
        int[] groupIds = owner.getDataCache().distinctGroupIndexes(index);
        boolean groupedColumn = false;
        for (int i = groupIds.length; --i >= 0; ) {
            if (groupIds[i] == -1) {
                groupedColumn = true;
                break;
            }
        }
        cells = new LineCell[columnCount + (groupedColumn ? 1 : 0)];
        for (int i = 0; i < columnCount; i++) {
            cells[i] = new LineCell(i);
        }
        if (groupedColumn)
        {
            cells[columnCount] = new LineCell(-1);
        }

        return cells;
    }
    /**
     * Each rule saves its own row first, and the returned row ids are stored in column 16 of this
     * item's row.
     */
    private int[] saveRuleIds(Worksheet stored, boolean saveToFile) {
        if (rules == null)
            return null;
        int[] rulesId = new int[rules.length];
        for (int i = rulesId.length; --i >= 0; ) {
            rulesId[i] = rules[i].save(stored, saveToFile);
        }
        return rulesId;
    }

    /**
     * Each cell writes its own row first, and the returned row ids form the int[] stored in column
     * 4.
     */
    private int[] saveCellIds(Worksheet stored, boolean saveToFile) {
        if (cells == null)
            return null;
        int[] cellIds = new int[cells.length];
        for (int i = cellIds.length; --i >= 0; ) {
            cellIds[i] = cells[i].saveRow(stored, saveToFile);
        }
        return cellIds;
    }

    public int[] getFilterIds() {
        // Replaces a null list, for example after release, with an empty one so that callers
        // always get an array.
        if (filterIds == null)
            filterIds = new int[0];
        return filterIds;
    }

    public boolean hasRules() {

        return hasRulesOrMarked(true);
    }

    /**
     * 是否存在规则。
     *
     * @param markedCheckImpl 为 true 时，没有规则也检查是否有被标记的单元格。
     * @return 存在规则（或按参数要求存在标记）时返回 true；否则返回 false。
     */
    public boolean hasRulesOrMarked(boolean markedCheckImpl) {

        // Having any rule returns true at once; the marked check runs only when there are no
        // rules.
        if (rules != null)
            return true;
        if (markedCheckImpl)
            return isMarked();
        else
            return false;
    }

    public boolean isMarked() {
        // A stale hasMarked flag is ignored while no cells have been built.
        if (cells == null) {
            return false;
        } else {
            return hasMarked;
        }
    }

    public boolean isAutoFit()
    {
        return autoFit;
    }

    public boolean isLocked()
    {
        return (attributes & 0x4) != 0;
    }

    public boolean isHidden() {
        return (lockFlags & 0x10) == 16;
    }

    public boolean isFrozen() {
        return (attributes & 0x40) != 0;
    }

    public boolean isFiltered() {
        return (attributes & 0x10) != 0;
    }

    public boolean isDateType()
    {
        // A disabled field counts as a date only if the cache has range bounds for it. With
        // bounds, the result is true exactly when there are four values. Without bounds, text
        // fields are never dates; type 11 is first resolved from the format string, and then types
        // 4 and 5 count as dates.
        if (!isEnabled() && owner.getDataCache().getRangeBounds(index) == null) {
            return false;
        }
        int dataType = this.dataType;
        double[] vals = owner.getDataCache().getRangeBounds(index);
        if (vals == null) {
            if (owner.getDataCache().isTextField(index)) {
                return false;
            }
            if (dataType == 11) {
                dataType = NumberFormatParser.getFormatType(dataFormat);
            }
            return (dataType == 4 || dataType == 5);
        }
        return vals.length == 4;
    }

    public boolean isSortable()
    {
        return (attributes & 0x2) != 0;
    }

    /**
     * Merges the cache's cell ids dpCells into cells. With a sort column set, existing cells whose
     * id is in dpCells keep their current order, and new cells are added after them. In update
     * mode 0 the order of dpCells is followed and existing cells are reused. Otherwise all
     * existing cells are kept and new ones are appended; a new one is marked dirty when the row is
     * marked and displayMode is 0. For example, cells [3,1] and dpCells [1,3,4] give [3,1,4],
     * [1,3,4] and [3,1,4] respectively.
     */
    void syncCells(int[] dpCells, Object[] vals) {
        if (cells == null)
        {
            return;
        }
        Vector list = new Vector();
        int nLen = cells.length;
        if (sortColumn >= 0)
        {
            int colId;
            for (int i = 0; i < nLen; i++) {
                colId = cells[i].getCellId();
                for (int j = dpCells.length - 1; j >= 0; j--)
                {
                    if (colId == dpCells[j]) {
                        list.add(cells[i]);
                        break;
                    }
                }
            }
            for (int i = 0; i < dpCells.length; i++)
            {
                boolean bLike = false;
                for (int j = nLen; --j >= 0; ) {
                    if (dpCells[i] == cells[j].getCellId()) {
                        bLike = true;
                        break;
                    }
                }
                if (!bLike) {
                    list.add(new LineCell(dpCells[i]));
                }
            }
        }
        else if (owner.getUpdateMode() == 0)
        {
            for (int i = 0; i < dpCells.length; i++) {
                boolean bLike = false;
                for (int j = nLen; --j >= 0; ) {
                    if (dpCells[i] == cells[j].getCellId()) {
                        list.add(cells[j]);
                        bLike = true;
                        break;
                    }
                }
                if (!bLike) {
                    list.add(new LineCell(dpCells[i]));
                }
            }
        }
        else
        {
            for (int i = 0; i < nLen; i++) {
                list.add(cells[i]);
            }

            for (int i = 0; i < dpCells.length; i++)
            {
                boolean bLike = false;
                for (int j = nLen; --j >= 0; )
                {
                    if (dpCells[i] == cells[j].getCellId())
                    {
                        bLike = true;
                        break;
                    }
                }
                if (!bLike)
                {
                    LineCell c = new LineCell(dpCells[i]);
                    if (isMarked() && displayMode == 0) {
                        c.setDirty(true);
                    }
                    list.add(c);
                }

            }
        }
        // The array is replaced whenever the merged list differs from the current cells in count,
        // content or order.
        if (nLen != list.size() || !list.equals(Arrays.asList(cells)))
        {
            cells = new LineCell[list.size()];
            cells = (LineCell[]) list.toArray(cells);
        }
    }
    /**
     * Toggles only bit 0x20. It compares against isVisible, which is also false for tables, so for
     * a table a false request returns early and leaves the bit unchanged.
     */
    public void setFlagged(boolean visible) {
        if (visible == isVisible()) return;
        attributes = visible?(attributes | 0x20):(attributes & ~0x20);
    }

    /**
     * saveToFile forces a new row. An existing row is updated column by column, and its cell and
     * rule rows are saved again in the process. A new row is written with 0 in column 0, which is
     * then patched with the assigned id.
     */
    public int save(Worksheet stored, boolean saveToFile) {
        if (saveToFile)
            rowId = 0;

        if (rowId != 0) {
            stored.setDoorsObject(rowId, 1, index);
            stored.setDoorsObject(rowId, 2, dataType);
            stored.setDoorsObject(rowId, 3, dataFormat, 1);
            stored.setDoorsObject(rowId, 4, saveCellIds(stored, saveToFile), 1);
            stored.setDoorsObject(rowId, 5, name, 1);
            stored.setDoorsObject(rowId, 6, lockFlags);
            stored.setDoorsObject(rowId, 7, sortOrder);
            stored.setDoorsObject(rowId, 8, height);
            stored.setDoorsObject(rowId, 9, displayFlags);
            stored.setDoorsObject(rowId, 10, groupLevel);
            stored.setDoorsObject(rowId, 11, attributes);
            stored.setDoorsObject(rowId, 12, autoFit);
            stored.setDoorsObject(rowId, 13, filterIds, 1);
            stored.setDoorsObject(rowId, 14, sortColumn);
            stored.setDoorsObject(rowId, 15, groupId);
            stored.setDoorsObject(rowId, 16, saveRuleIds(stored, saveToFile));
            stored.setDoorsObject(rowId, 17, styleIndex);
            stored.setDoorsObject(rowId, 18, selected);
            stored.setDoorsObject(rowId, 19, displayMode);

            return rowId;
        } else {
            int rowId = stored.setDoorsRowObject(new Object[]{
                    this.rowId,
                    index,
                    dataType,
                    dataFormat,
                    saveCellIds(stored, saveToFile),
                    name,
                    lockFlags,
                    sortOrder,
                    height,
                    displayFlags,
                    groupLevel,
                    attributes,
                    autoFit,
                    filterIds,
                    sortColumn,
                    groupId,
                    saveRuleIds(stored, saveToFile),
                    styleIndex,
                    selected,
                    displayMode
            });
            this.rowId = rowId;
            stored.setDoorsObject(rowId, 0, this.rowId);

            return this.rowId;
        }
    }

    /**
     * Rules with no items are ignored. When multiple rules are disabled, the new rule replaces all
     * others. Otherwise it replaces a rule in the same sort class; if none matches, the result is
     * the first existing rule plus the new one, so this method keeps at most two rules.
     */
    public void addRule(ListItemData r) {
        if (r.getItemCount() <= 0)
            return;

        if (!owner.isMultiRuleEnabled())
        {
            rules = new ListItemData[1];
            rules[0] = r;
            return;
        }

        byte sortClass = toSortClass(r.getTypeCode(true));
        if (rules != null && rules.length > 0)
        {
            boolean bFind = false;
            for (int i = rules.length; --i >= 0; )
            {
                if (sortClass == toSortClass(rules[i].getTypeCode(true))) {
                    rules[i] = r;
                    bFind = true;
                    break;
                }
            }
            if (!bFind)
            {
                ListItemData[] newRules = new ListItemData[2];
                newRules[0] = rules[0];
                newRules[1] = r;
                rules = newRules;
            }
        }
        else
        {
            rules = new ListItemData[1];
            rules[0] = r;
        }
    }

    public void setGroupLevel(int level)
    {
        this.groupLevel = level;
    }

    public void setViewFlag(boolean visible) {
        // Hiding clears both bits 0x1 and 0x2, while showing sets only 0x1. For example, 0x2B
        // becomes 0x28 when hidden and stays 0x2B when shown.
        this.displayFlags = visible ? (displayFlags | 0x1) : (displayFlags & ~0x3);
    }

    public void setMarked(boolean b) {
        hasMarked = b;
    }

    void setIndex(int i) {
        this.index = i;
    }

    public void setDataTypeAndFormat(int dataType, String dataFormat) {
        this.dataType = dataType;
        this.dataFormat = dataFormat;
    }

    /**
     * Ignored for hidden items. The cells are built first if needed, because a real sort column
     * clears the dirty flag of every cell.
     */
    public void setSortColumn(int sortColumn)
    {
        if (isHidden())
            return;
        if (cells == null) {
            initCells();
        }
        this.sortColumn = sortColumn;
        if (sortColumn != -1)
            for (int j = cells.length; --j >= 0; )
            {
                cells[j].setDirty(false);
            }

    }

    public void setHeight(int h)
    {
        this.height = h;
    }

    public boolean isEnabled() {
        int n = index;
        // Hidden items always count as enabled. A grouped index is mapped to its base row before
        // the cache is asked.
        if (isHidden())
            return true;
        GroupedDataCache doc = owner.getDataCache();
        if (doc.isGrouped(index))
        {
            n = doc.toBaseRow(index);
        }
        return doc.isFieldEnabled(n);
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Drops all rules, clears every cell's dirty flag and the row's marked flag.
     */
    public void reset() {
        removeRule(null);
        for (int i = cells.length; --i >= 0; ) {
            if (cells[i].dirty)
                cells[i].setDirty(false);
        }
        hasMarked = false;
    }

    /**
     * 设置是否为表格：为 {@code true} 时清除属性最低位，否则置位。
     * @param b 是否为表格
     **/
    public void setTable(boolean b) {
        if (b == isTable()) return;
        // Shifting right and then left by one clears bit 0, which makes isTable true; false sets
        // bit 0.
        attributes = b?(attributes>>> 1<<1):(attributes|0x1);
    }

    public void removeRule(ListItemData r) {
        // null drops every rule. Otherwise a single rule is dropped, and with two rules the one
        // not equal to r is kept; if r matches neither, the first rule is kept.
        if (r == null) {
            rules = null;
            return;
        }
        if (rules.length == 1)
        {
            rules = null;
        }
        else
        {
            if (rules[0].equals(r))
            {
                rules = new ListItemData[1];
                rules[0] = this.rules[1];
            }
            else
            {
                rules = new ListItemData[1];
                rules[0] = this.rules[0];
            }
        }
    }

    public void setSortable(boolean b) {
        if (b == isSortable()) return;
        attributes = b?(attributes|0x2):(attributes&~0x2);
    }

    @Override
    public Object clone()
    {
        // super.clone gives a shallow copy that shares the cells, rules and filterIds arrays. If
        // cloning is refused, null is returned.
        Object obj = null;
        try
        {
            obj = super.clone();
        }
        catch(CloneNotSupportedException exp) {}
        return obj;
    }


    @Override
    public int compare(LineCell c1, LineCell c2) {
        int n = compareCells(c1, c2);
        // A sort order of 2 reverses the comparison.
        if (sortOrder == 2) {
            return n * -1;
        }
        return n;
    }

    /**
     * Sets the collator's static locale and its style, taken from this item's styleIndex or else
     * from the stored default when the owner has one. It then builds the cells if needed and sorts
     * them in place.
     */
    public void sort()
    {
        if (collator == null)
            collator = new ArrayKit();
        ArrayKit.setLocale(owner.getLocale());
        int styleIndex = this.styleIndex;
        if (styleIndex != -1)
            collator.setStyle(styleIndex);
        else if (owner.hasDefaultSortStyle()) {
            collator.setStyle(SheetUtil.getStoredInt());
        }
        getData();
        Arrays.sort(cells, this);
    }

    /**
     * The copy has no rowId, and its cells and rules are deep-copied, so saving it writes new
     * storage rows instead of sharing this item's rows.
     */
    public LineItem copy(PivotDataModel doc) {
        LineItem copy = new LineItem(index, doc);
        copy.dataType = dataType;
        copy.dataFormat = dataFormat;
        if (cells != null) {
            copy.cells = new LineCell[cells.length];
            for (int i = cells.length; --i >= 0; ) {
                copy.cells[i] = cells[i].copy();
            }
        }
        copy.name = name;
        copy.lockFlags = lockFlags;
        copy.sortOrder = sortOrder;
        copy.height = height;
        copy.displayFlags = displayFlags;
        copy.groupLevel = groupLevel;
        copy.attributes = attributes;
        if (filterIds != null) {
            copy.filterIds = filterIds.clone();
        } else {
            copy.filterIds = new int[0];
        }
        copy.autoFit = autoFit;
        copy.sortColumn = sortColumn;
        copy.groupId = groupId;
        if (rules != null) {
            copy.rules = new ListItemData[rules.length];
            for (int i = rules.length; --i >= 0; ) {
                copy.rules[i] = rules[i].copy();
            }
        }
        copy.styleIndex = styleIndex;
        copy.selected = selected;
        copy.hasMarked = hasMarked;
        copy.displayMode = displayMode;
        return copy;
    }

    @Override
    public int getFieldType() {
        return 0;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String getName() {
        return getDisplayName(false);
    }

    /**
     * Unlike disposeCells, this frees only the rows of the rules and of this item; the cell rows
     * are not disposed, and the item cannot be saved again as it was.
     */
    void release(Worksheet stored) {
        name = null;
        cells = null;
        filterIds = null;
        collator = null;
        if (rules != null) {
            for (int i = 0; i < rules.length; i++) {
                rules[i].release(stored);
            }
        }
        rules = null;
        stored.disposeDoorsRowObject(rowId);
        rowId = 0;
    }

    @Override
    public int getDataType() {
        return dataType;
    }

    /** Subtotals show unless the field has no subtotal function (defaultSubtotal off). */
    public boolean hasSubtotal() {
        return getFilterIds().length > 0;
    }

    public boolean isPageBreak()
    {
        return (attributes & 0x8) != 0;
    }

    @Override
    public boolean isTable()
    {
        return (attributes & 0x1) == 0;
    }

    void disposeCells(Worksheet stored) {

        // An item without a row has nothing to free. Otherwise the rows of the cells and rules are
        // freed before this item's own row.
        if (rowId == 0) {
            return;
        }
        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                cells[i].dispose(stored);
            }
        }
        if (rules != null) {
            for (int i = 0; i < rules.length; i++) {
                rules[i].releaseRow(stored);
            }
        }
        stored.disposeDoorsRowObject(rowId);
        rowId = 0;
    }

    @Override
    public LineCell[] getData() {

        // Hidden items have no cells; other items build them once from the data cache on first
        // access.
        if (isHidden())
            return null;
        else if (cells == null) {
            cells = initCells();
        }
        return cells;
    }

    public ListItemData findRule(int typeCode) {
        if (rules == null || rules.length <= 0)
            return null;
        for (ListItemData r : rules)
            if (r.getTypeCode(true) == typeCode)
                return r;
        return null;
    }

    @Override
    public boolean isVisible() {
        return (attributes & 0x20) != 0 && !isTable();
    }

    public int getGroupLevel() {
        return groupLevel;
    }

    public int getGroupId() {
        return groupId;
    }

    public LineCell findCell(int columnId) {
        // Searches linearly by cell id rather than by array position, since sorting and syncCells
        // reorder the array.
        if (isHidden())
            return null;
        if (cells == null)
            getData();
        for (int i = cells.length; --i >= 0; ) {
            if (cells[i].getCellId() == columnId) {
                return cells[i];
            }
        }
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getValues(PivotDataModel doc) {
        return getValueStrings(doc, false);
    }

    @Override
    public String toString() {
        return getName();
    }

    public String[] getValueStrings(PivotDataModel doc, boolean related) {
        if (isHidden()) {
            return new String[]{""};
        }

        if (cells == null)
            initCells();
        int nLen = cells.length;
        // In related mode the values follow the base row's length and positions 0 to n-1 instead
        // of this item's cell ids. Missing values show as "空白".
        if (related)
        {
            int n = doc.getDataCache().toBaseRow(index);
            nLen = doc.getDataCache().rowLength(n);
        }
        String[] values = new String[nLen];
        for (int i = 0; i < nLen; i++) {
            int id = related ? i : cells[i].getCellId();
            Object v = doc.getItemValue(index, id, related);
            values[i] = v != null ? v.toString() : "空白";
        }
        return values;
    }

    @Override
    public String getDisplayName() {
        return getDisplayName(false);
    }

    public String getDisplayName(boolean custom) {
        // A custom request on a visible item always uses the cache label. Otherwise a stored name
        // wins, and indexes of 10000 or more without a name show "(空白)".
        if (!custom || isHidden()) {
            if (name != null) {
                return name;
            }
            if (index >= 10000)
                return "(空白)";
        }
        return owner.getDataCache().getLabel(index);
    }

    public int getSortColumn()
    {
        if (sortColumn == -1)
            return sortColumn;
        // sortColumn is used as an array position. If that cell is dirty, the sort column falls
        // back to 0, and setSortColumn clears all dirty flags.
        if (cells[sortColumn].isDirty()) {
            setSortColumn(0);
        }
        return sortColumn;
    }

    public int getHeight()
    {
        return height;
    }

    @Override
    public String getDataFormat() {
        return dataFormat;
    }

    public int getSortOrder() {
        return sortOrder;
    }

}
