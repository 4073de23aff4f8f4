/*
 * Keeps the book's list objects grouped by sheet, each sheet mapping a normalized, lowercased name
 * to its list, and reacts to sheet and book events so the lists follow edits. A book has one
 * registered handler, looked up as function 10: the public constructor registers itself only when
 * none exists, and otherwise hands the sheet's stored lists to the existing handler. funChanged
 * filters event types, sends types 15 and 16 to applyEvent, and handles the rest list by list in
 * one loop, while bookChanged drops whole sheets' tables. The lookup helpers all read through
 * itemsOf, and save writes each sheet's list rows back and disposes rows that are no longer used.
 */
package emo.ss.list;

import app.solid.ListRules;
import emo.commonkit.number.TextUtil;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.model.funcs.NameFunction;
import emo.spreadsheet.BookChange;
import emo.spreadsheet.BookChangeListener;
import emo.spreadsheet.FunctionChange;
import emo.spreadsheet.FunctionHandler;
import emo.ss.filter.MergeOps;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * 列表对象管理类
 * 按工作表保存列表对象, 每个工作表对应一个以小写表名为键的哈希表.
 */
public class ListFunction implements BookChangeListener, FunctionHandler {

    /**
     * Created lazily by the first putItem and set back to null by dispose, so every reader treats
     * null as no lists at all. The inner tables are raw Hashtables keyed by
     * TextUtil.normalize(name).toLowerCase(), so one sheet cannot hold two lists whose names give
     * the same key: the later put replaces the earlier one.
     */
    private Hashtable<Worksheet, Hashtable> sheetTables;  // parent sheet -> (lowercase name -> ListObject)
    /**
     * Only grows, because nextTableName advances it past every name it skips or returns. After it
     * returns the name ending in 3, the next call starts testing at 4.
     */
    private int tableCounter = 1;               // 生成默认表名时使用的序号
    private SpreadsheetBook book;

    /**
     * Registers this instance as the book's list handler, and links it into the name function,
     * only when the book has no function 10 yet. It then reads the sheet's stored int[] and turns
     * each entry of 250 or more into a ListObject owned by whichever handler is registered. These
     * are added with old=true, so no sheet event fires while loading. Example: a stored {12, 250,
     * 251} gives two lists, for rows 250 and 251, and 12 is skipped. A stored value that is not an
     * int[] loads nothing.
     */
    public ListFunction(Worksheet sheet) {
        this.book = sheet.getBook();
        // Must be read before registering, because this null test decides both whether this
        // instance becomes the handler and where the loaded lists go.
        ListFunction function = (ListFunction) book.getFunction(10);
        if (function == null) {
            book.registerFunListener(this);
            attachToModel(book);
        }
        Object obj = sheet.getDoorsObject(210, 16);
        if (obj instanceof int[]) {
            int[] refTable = (int[]) obj;
            for (int i = 0; i < refTable.length; i++) {
                if (refTable[i] >= 250) {
                    if (function != null) {
                    	// When a handler already exists, the new list is owned by that handler and
                    	// registered there, not in this instance.
                    	function.putItem(new ListObject(sheet, refTable[i], function), true);
                    }
                    else
                    {
                    	this.putItem(new ListObject(sheet, refTable[i], this), true);
                    }
                }
            }
        }
    }

    /**
     * Package-private path that event handling uses to give a book without a handler a fresh one.
     * Unlike the public constructor, it loads nothing from a sheet.
     */
    ListFunction(SpreadsheetBook book) {
        this.book = book;
        book.registerFunListener(this);
        attachToModel(book);
    }

    /**
     * Handles event types 15 and 16 for a single source range. It picks the lists on the event's
     * first target sheet whose relation to the first target range is below 3 and lets them produce
     * copies placed relative to the source range. It then walks the lists on the source sheet to
     * update, unmerge or clear them, and finally restyles the lists queued in downCheck. Note that
     * srcSheet and range come from the target side, while sheet and range2 come from the source
     * side.
     */
    private void applyEvent(FunctionChange e, ECompoundEdit compoundEdit) {
        Worksheet srcSheet = e.getTargetSheets()[0];
        // The target sheet's lists are read from the target book's handler, which can differ from
        // this instance when the sheets belong to different books.
        ListFunction function = (ListFunction) srcSheet
                .getBook().getFunction(10);
        BasicRange range = e.getTargetRanges()[0];
        int r0 = range.getStartRow();
        int r1 = range.getEndRow();
        int c0 = range.getStartColumn();
        int c1 = range.getEndColumn();
        Vector<ListObject> targets = new Vector<>();
        Collection<ListObject> itemsOf = null;
        if (function != null) {
            itemsOf = function.itemsOf(srcSheet);
        }
        if (itemsOf != null) {
            for (Iterator<ListObject> iter = itemsOf.iterator(); iter.hasNext(); ) {
                ListObject sObject = iter.next();
                if (sObject == null) {
                    continue;
                }
                // The lists are selected into a separate vector before mergeInto changes any of
                // them.
                if (sObject.getRangeRelation(srcSheet, r0, c0, r1, c1) < 3) {
                    targets.add(sObject);
                }
            }
        }
        Object data = e.getData();
        // A non-null data must be an Integer, or the cast fails. The value -1 marks no paste type
        // and is accepted below alongside 0, 2 and 3.
        int pasteType = data != null ? ((Integer) data).intValue() : -1;

        // Holds flat pairs: each even slot is a BasicRange and the following odd slot is the
        // ListObject placed there, so the loops below read it in steps of two.
        Vector<Object> itemAndRange = new Vector<>();
        Vector<ListObject> downCheck = new Vector<>();

        BasicRange[] ranges = e.getSourceRanges();
        Worksheet[] sheets = e.getSourceSheets();
        if (sheets == null) {
            return;
        }
        // When more than one source range is given, the lists are left untouched.
        if (ranges != null && ranges.length <= 1) {
            Worksheet sheet = sheets[0];
            BasicRange range2 = ranges[0];
            int sr0 = range2.getStartRow();
            int sc0 = range2.getStartColumn();
            int sr1 = range2.getEndRow();
            int sc1 = range2.getEndColumn();
            int cutPaste = e.getType();
            for (int k = 0; k < targets.size(); k++) {
                // Type 15 always merges, while type 16 merges only when the event is not marked
                // changed.
                if (cutPaste == 16 && !e.isChanged()
                        || cutPaste == 15) {
                    ListObject sObject = (ListObject) targets.get(k);
                    ListObject target = sObject.mergeInto(srcSheet, sheet, cutPaste, r0, c0, r1, c1, compoundEdit);
                    if (target != null) {
                        BasicRange utRange = target.getRange();
                        int aSr0 = utRange.getStartRow();
                        int aSc0 = utRange.getStartColumn();
                        // Keeps the copy's offset from the start of the target range and
                        // re-anchors it at the source start. Example: target starts at row 10, col
                        // 2; copy at row 12, col 3 with 5 rows and 4 columns; source starts at row
                        // 40, col 7. This gives nr0=42, nc0=8, nr1=46, nc1=11.
                        int nr0 = sr0 + (aSr0 - r0);
                        int nc0 = sc0 + (aSc0 - c0);
                        int nr1 = nr0 + utRange.getRowCount() - 1;
                        int nc1 = nc0 + utRange.getColumnCount() - 1;
                        BasicRange nRange = new BasicRange(nr0, nc0, nr1, nc1);
                        itemAndRange.add(nRange);
                        itemAndRange.add(target);
                    }
                    // Relation 1 needs a handler in the source book and creates one here if it is
                    // missing. Relation 2 queues the list for restyling at the end.
                    if (!e.isChanged()) {
                        int nState = sObject.getRelation(srcSheet, range);
                        if (nState == 1 && sheet.getBook().getFunction(10) == null) {
                            new ListFunction(sheet.getBook());
                        } else if (nState == 2) {
                            downCheck.add(sObject);
                        }
                    }
                }
            }

            Vector<ListObject> sameRangeItems = new Vector<>();  // list objects whose range equals the target range

            // Uses this instance's lists, not the target book's handler.
            Collection<ListObject> itemsOf2 = this
                    .itemsOf(sheet);
            if (itemsOf2 != null) {
                for (Iterator<ListObject> iter = itemsOf2.iterator(); iter.hasNext(); ) {
                    ListObject sObject = iter.next();
                    if (sObject == null) {
                        continue;
                    }
                    // For a changed event, a list whose relation to the target range is not 1 is
                    // updated and skipped only if its relation to every copied range is 2 or less.
                    // With no copies recorded, allCovered stays true. Lists that fail the check
                    // fall through to the overlap clearing below.
                    if (e.isChanged()) {
                        if (sObject.getRangeRelation(srcSheet, r0, c0, r1, c1) != 1) {
                            boolean allCovered = true;
                            for (int l = 0; l < itemAndRange.size() / 2; l++) {
                                BasicRange iRange = (BasicRange) itemAndRange
                                        .get(2 * l);
                                ListObject sObject2 = (ListObject) itemAndRange
                                        .get(2 * l + 1);
                                int nState = sObject.getRangeRelation(
                                        sObject2.getSheet(),
                                        iRange.getStartRow(),
                                        iRange.getStartColumn(),
                                        iRange.getEndRow(),
                                        iRange.getEndColumn());
                                if (nState > 2) {
                                    allCovered = false;
                                    break;
                                }
                            }
                            if (allCovered) {
                                sObject.updateForRange(sheet, sr0, sc0, sr1, sc1, compoundEdit, e.isChanged());
                                continue;
                            }
                        }
                    } else {
                        // For an unchanged event, a list whose relation to the source range is 0
                        // or 2 has the default merges over its own range removed.
                        int relation = sObject.getRangeRelation(
                                sObject.getSheet(), sr0, sc0, sr1, sc1);
                        if (relation == 0
                                || relation == 2) {
                            BasicRange temp = sObject.getRange();
                            MergeOps.removeMergeDefault(sObject.getSheet(),
                                    temp.getStartRow(),
                                    temp.getStartColumn(),
                                    temp.getEndRow(),
                                    temp.getEndColumn(),
                                    true);
                        }
                    }
                    BasicRange tRange = sObject.getRange();
                    // Every list reaches this point except those updated and skipped above. A list
                    // counts as same-range when its bounds equal the target range exactly, even
                    // though it sits on the source sheet.
                    sObject.clearOverlap(range2);
                    if (r0 == tRange.r0() && r1 == tRange.r1() && c0 == tRange.c0() && c1 == tRange.c1()) {
                        sameRangeItems.add(sObject);
                    }
                }
            }
            // Cells are cleared only for paste type 0, or when the event carries no data.
            if (pasteType == 0 || data == null) {
                boolean shouldDel = false;
                for (int k = 0; k < sameRangeItems.size(); k++) {
                    ListObject temp = sameRangeItems.get(k);
                    if (cutPaste == 16) {
                        boolean isNew = false;
                        // Under type 16, a same-range list that is itself one of the copies just
                        // produced is left alone. The check compares references, not names.
                        for (int m = 0; m < itemAndRange.size() / 2; m++) {
                            if (temp == itemAndRange.get(m * 2 + 1)) {
                                isNew = true;
                            }
                        }
                        if (isNew) {
                            continue;
                        }
                    }
                    // The cleared area starts at the source start but takes its size from the
                    // target range. Example: a 3x2 target with the source starting at row 40, col
                    // 7 clears rows 40–42 and columns 7–8.
                    boolean curRes = temp.clearCells(itemAndRange, sheet,
                            sr0, sc0,
                            sr0 + range.getRowCount() - 1,
                            sc0 + range.getColumnCount() - 1,
                            compoundEdit, e.isChanged());
                    shouldDel = shouldDel || curRes;
                }
                // The copies are told about their new range only when no clearCells call returned
                // true and the event is unchanged.
                if (!shouldDel && !e.isChanged()) {
                    for (int k = 0; k < itemAndRange.size() / 2; k++) {
                        ListObject temp = (ListObject) itemAndRange.get(2 * k + 1);
                        BasicRange itemR = (BasicRange) itemAndRange.get(2 * k);
                        temp.onRangeChanged(cutPaste, sheet,
                                itemR.getStartRow(), itemR.getStartColumn(),
                                itemR.getEndRow(), itemR.getEndColumn(),
                                range2,
                                compoundEdit);
                    }
                }
            }
            // Ends true when every same-range list relates to the cleared area with 3 or more, and
            // also when there are no such lists. After the first false, the remaining lists are
            // not evaluated.
            boolean shouldRemove = true;
            for (int k = 0; k < sameRangeItems.size(); k++) {
                if (shouldRemove) {
                    shouldRemove = ((ListObject) sameRangeItems.get(k))
                            .getRangeRelation(
                                    sheet,
                                    sr0,
                                    sc0,
                                    sr0 + range.getRowCount()
                                            - 1,
                                    sc0 + range
                                            .getColumnCount()
                                            - 1) >= 3;
                }
            }
            // Restyling needs queued lists, a paste type of 0, 2, 3 or -1, and an unchanged event.
            // Each list's relation to the target range is recomputed before applyLibStyle.
            if (shouldRemove && downCheck.size() != 0) {
                if (pasteType == 0
                        || pasteType == 2
                        || pasteType == -1 || pasteType == 3) {
                    if (!e.isChanged()) {
                        for (int k = 0; k < downCheck.size(); k++) {
                            if (downCheck.get(k) != null) {
                                ListObject sObject = (ListObject) downCheck
                                        .get(k);
                                int nState = sObject
                                        .getRangeRelation(srcSheet, r0, c0, r1,
                                                c1);
                                sObject.applyLibStyle(sheet, r0, c0, r1, c1,
                                        sr0, sc0, nState);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Links this handler into the book's name function (id 3), constructing a NameFunction for the
     * book when none is registered.
     */
    private void attachToModel(SpreadsheetBook book) {
        NameFunction function = (NameFunction) book.getFunction(3);
        if (function == null) {
            function = new NameFunction(book);
        }
        function.setListFunction(this);
    }

    /**
     * Adds with old=false, so, unlike loading, the sheet fires its event after registration.
     */
    void addItem(ListObject item) {
        putItem(item, false);
    }

    /**
     * 处理工作簿变更事件, 移除所涉及工作表关联的列表
     */
    @Override
    public void bookChanged(BookChange e, ECompoundEdit compoundEdit) {
        // Returns at once when no lists are held, since there is nothing to drop.
        if (sheetTables == null
                || (sheetTables != null && sheetTables.isEmpty())) {
            return;
        }
        switch (e.getIndex()) {

            // Only index 3 is handled: each listed sheet's whole table is dropped at once. The
            // lists' stored rows are not released, and no sheet event fires here.
            case 3: {
                Worksheet[] sheets = e.getSheets();
                for (int i = sheets.length - 1; i >= 0; i--) {
                    sheetTables.remove(sheets[i]);
                }
            }
            break;
        }
    }


    /**
     * 建立一个从属于Worksheet的Item图.
     */
    void putItem(ListObject item, boolean old) {
        // The first insert creates both map levels, and later inserts create a sheet's table on
        // demand. Names that differ only in case give the same key, so the later item replaces the
        // earlier one.
        if (sheetTables == null) {
            Hashtable<String, ListObject> itemTable = new Hashtable<String, ListObject>();
            itemTable.put(TextUtil.normalize(item.getName())
                    .toLowerCase(), item);
            sheetTables = new Hashtable();
            sheetTables.put(item.getSheet(), itemTable);
        } else {
            Hashtable itemTable = sheetTables.get(item.getSheet());
            if (itemTable == null) {
                itemTable = new Hashtable<String, ListObject>();
                sheetTables.put(item.getSheet(), itemTable);
            }
            itemTable.put(TextUtil.normalize(item.getName())
                    .toLowerCase(), item);
        }
        // Loading passes old=true, so no event fires for each item.
        if (!old) {
            item.getSheet().fireEvents(65536L);
        }
    }

    /**
     * Returns null for every input.
     */
    @Override
    public Object canOperate(FunctionChange e, boolean flag, int type) {
        return null;
    }

    @Override
    public void checkViewStatus(Worksheet sheet, BasicRange[] ranges, int first,
                                int second) {
    }

    /**
     * 按旧名查找列表并改为新名
     *
     * @param oldName
     * @param newName
     */
    public void rename(String oldName, String newName) {
        // Passes an empty ps, so renaming also sets the item's PS to the empty string.
        renameAndSetPs(oldName, newName, "");
    }

    @Override
    public void dispose() {
        // After this, lookups return null or false until putItem recreates the map.
        if (sheetTables == null) {
            return;
        }
        sheetTables.clear();
        sheetTables = null;
    }

    /**
     * Looks up the old name in every sheet's table, so each sheet that holds the name has its item
     * renamed. The old key is removed before the new one is put, so when both names give the same
     * key the item simply stays.
     */
    public void renameAndSetPs(String oldName, String newName, String ps) {
        if (sheetTables == null) {
            return;
        }
        String key = TextUtil.normalize(oldName).toLowerCase();
        for (Iterator iter = sheetTables.values().iterator(); iter.hasNext(); ) {
            Hashtable sectTable = (Hashtable) iter.next();
            ListObject item = (ListObject) sectTable.get(key);
            if (item != null) {
                sectTable.remove(key);
                item.setName(newName);
                item.setPS(ps);
                sectTable.put(TextUtil.normalize(newName).toLowerCase(), item);
            }
        }
    }

    /**
     * Records no undo edits on this path.
     */
    public void removeItem(ListObject item) {
        removeItemEdit(item, null);
    }

    @Override
    public void funChanged(FunctionChange e, ECompoundEdit compoundEdit) {
        // Any type outside this list returns at once.
        switch (e.getType()) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 19:
            case 20:
            case 24:
            case 29: {
                break;
            }
            default: {
                return;
            }
        }
        Object data = e.getData();
        BasicRange[] ranges;
        // Type 12 may carry its own ranges in data, and these then replace the source ranges.
        if (e.getType() == 12 && data instanceof BasicRange[]) {
            ranges = (BasicRange[]) data;
        } else {
            ranges = e.getSourceRanges();
        }

        // Only events with a single range and a single sheet go further.
        if (ranges == null || ranges.length > 1) {
            return;
        }
        BasicRange range = ranges[0];
        Worksheet[] sheets = e.getSourceSheets();
        if (sheets == null || sheets.length > 1) {
            return;
        }
        Worksheet sheet = sheets[0];
        // Types 15 and 16 are handled entirely by applyEvent.
        if (e.getType() == 16 || e.getType() == 15) {
            applyEvent(e, compoundEdit);
            return;
        }
        int r0 = range.getStartRow();
        int r1 = range.getEndRow();
        int c0 = range.getStartColumn();
        int c1 = range.getEndColumn();
        // The lists are copied out first because cases 10 and 12 remove items from the hashtable,
        // and removing while iterating the live values view would throw
        // ConcurrentModificationException.
        Vector<ListObject> targets = new Vector<>();
        Collection<ListObject> itemsOf = this.itemsOf(sheet);
        if (itemsOf != null) {
            for (Iterator<ListObject> iter = itemsOf.iterator(); iter
                    .hasNext(); ) {
                ListObject sObject = iter.next();
                if (sObject == null) {
                    continue;
                }
                targets.add(sObject);
            }
        }
        for (int i = 0; i < targets.size(); i++) {
            ListObject sObject = (ListObject) targets.get(i);
            int relation = sObject.getRangeRelation(sheet, r0, c0, r1, c1);
            switch (e.getType()) {

                case 19: {
                    // When auto-expand is on and the list can take the inserted area, the list
                    // grows and nothing else is done. Otherwise, an insert that starts on the
                    // list's first row with relation 2 refills those columns in mode 3.
                    if (ListRules.isAutoExpandEnabled() && sObject.canAbsorbInsert(r0, r1, c0, c1)) {
                        sObject.expandTo(r0, r1, c0, c1, compoundEdit, true);
                        break;
                    }
                    if ((((r0 == sObject.getRange()
                            .getStartRow()) && relation == 2))) {
                        sObject.fillCells(compoundEdit, c0, c1,
                                3);
                    }
                    break;
                }
                case 10: {
                    // Relation 1 removes the list, recording the undo edit against the list's own
                    // listManager; removeItem adds no edit itself, so the edit is added exactly
                    // once. Relation 0 with the range starting at or above the list, or relation 2
                    // starting on its first row, refills cells in mode 2.
                    if (relation == 1) {
                        compoundEdit.addEdit(new ListEdit(
                                sObject.listManager, sObject, false));
                        this.removeItem(sObject);
                    }
                    else if (((relation == 0) && (r0 <= sObject
                            .getRange().getStartRow()))
                            || ((relation == 2) && (r0 == sObject
                            .getRange().getStartRow()))) {
                        int fc0 = c0;
                        int fc1 = c1;
                        // For relation 0, the refill is clipped to the list's columns. Example:
                        // range columns 1–9 over a list in columns 4–6 fill columns 4–6.
                        if (relation == 0) {
                            fc0 = Math.max(c0, sObject.getRange()
                                    .getStartColumn());
                            fc1 = Math.min(c1, sObject.getRange()
                                    .getEndColumn());
                        }
                        sObject.fillCells(compoundEdit, fc0, fc1,
                                2);
                    }
                    break;
                }
                case 11:
                    // Relations 1 and 2 turn banding off.
                    if (relation == 1 || relation == 2) {
                        sObject.setBanded(false, compoundEdit);
                    }
                    break;
                case 12:
                    // Unlike case 10, removal records its edits through removeItemEdit. The refill
                    // uses the range's columns unclipped, in mode 1.
                    if (relation == 1) {
                        removeItemEdit(sObject, compoundEdit);
                    } else if (((relation == 0) && (r0 <= sObject
                            .getRange().getStartRow()))
                            || ((relation == 2) && (r0 == sObject
                            .getRange().getStartRow()))) {
                        sObject.fillCells(compoundEdit, c0, c1,
                                1);
                    }
                    break;
                case 13:
                case 14: {
                    // A changed event with relation 0 to 2 makes sure the target book has a
                    // handler; a new one registers itself in its constructor.
                    if (e.isChanged() && relation <= 2) {
                        Worksheet[] targetSheet = e.getTargetSheets();
                        Worksheet sheet2 = targetSheet[0];

                        ListFunction tempf = (ListFunction) sheet2.getBook().getFunction(10);
                        if (tempf == null) {
                            new ListFunction(sheet2.getBook());
                        }
                    }
                    break;
                }
                case 20: {
                    if (!e.isChanged()) {
                        BasicRange lRange = sObject.getRange();
                        // For an unchanged event that overlaps the header row, refills the range's
                        // columns in mode 3.
                        if (sObject.hasHeaderRow() && range.overlap(lRange.r0(), lRange.c0(), lRange.r0(), lRange.c1())) {
                            sObject.fillCells(compoundEdit, c0, c1, 3);
                        }
                    }
                    // Without data the whole method returns, so lists later in targets are not
                    // visited.
                    if (data == null) {
                        return;
                    }
                    sObject.updateForRange(sheet, r0, c0, r1, c1, compoundEdit, e.isChanged());
                    break;
                }
                case 29: {
                    // Switches to the target sheet and range. These reassigned values stay in
                    // sheet and r0 to c1 for later lists in the loop. The second relation mixes
                    // the target start with the source end.
                    int sr0 = e.getSourceRanges()[0].getStartRow();
                    int sc0 = e.getSourceRanges()[0].getStartColumn();
                    int sr1 = e.getSourceRanges()[0].getEndRow();
                    int sc1 = e.getSourceRanges()[0].getEndColumn();
                    sheet = e.getTargetSheets()[0];
                    BasicRange toRange = e.getTargetRanges()[0];
                    r0 = toRange.r0();
                    c0 = toRange.c0();
                    r1 = toRange.r1();
                    c1 = toRange.c1();
                    if (ListRules.isAutoExpandEnabled() && sObject.getRangeRelation(sheet, r0, c0, r1, c1) == 2) {
                        sObject.updateOnColumnInsert(c0, sr0, sc0, sr1, sc1, compoundEdit);
                    }
                    relation = sObject.getRangeRelation(sheet, r0, c0, sr1, sc1);
                    if (sObject.withHeader && (relation < 3) && r0 >= sObject.getRange().getStartRow()) {
                        sObject.updateOnRowInsert(r0, c0, sr1, sc1, compoundEdit);
                    }
                    break;
                }
                case 24: {
                    BasicRange sRange = sObject.getRange();
                    int code;
                    // The code comes from an Integer or from the first element of an int[], and
                    // defaults to 0 otherwise. An int[] whose second element is 3 ends the whole
                    // method.
                    if (data instanceof Integer) {
                        code = ((Integer) data).intValue();
                    } else if (data instanceof int[]) {
                        int[] codes = (int[]) data;
                        if (codes.length > 1 && codes[1] == 3) {
                            return;
                        }

                        code = codes[0];
                    } else {
                        code = 0;
                    }
                    // Codes 163, 0 and 2 set pRow. An overlapping edit on the last row of a list
                    // that has a total row, with pRow set, returns from the method. Otherwise the
                    // list expands only when the edit reaches past its end row or end column.
                    boolean pRow = code == 163 || code == 0 || code == 2;
                    if (sRange.overlap(r0, c0, r1, c1)) {
                        if (pRow && sObject.withTotal && r0 == sRange.getEndRow()) {
                            return;
                        }
                        if (r1 > sRange.getEndRow() || c1 > sRange.getEndColumn()) {
                            sObject.expandRangeForEdit(r0, c0, r1, c1, pRow, e.isChanged(), compoundEdit);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * The order matters. recalcObject runs with false, the references are set to "=*NAME?", and
     * recalcObject runs again with true, all before the list leaves the map. Undo edits are
     * recorded before the state changes, with the filter edit only when a filter is present. The
     * sheet's table is removed once its last list goes, and the event fires even if the item was
     * not in the table.
     */
    public void removeItemEdit(ListObject item, ECompoundEdit compoundEdit) {
        if (sheetTables == null) {
            return;
        }
        DepUtil.recalcObject(item.getSheet().getBook(), item, false, false);
        item.setReferenceContants(item.getSheet().getBook(), "=*NAME?");

        DepUtil.recalcObject(item.getSheet().getBook(), item, true, false);

        if (compoundEdit != null) {
            compoundEdit.addEdit(new ListEdit(this, item, false));
        }
        if (item.hasFilter()) {
            if (compoundEdit != null) {
                compoundEdit.addEdit(new ListElementEdit(item, Boolean.TRUE,
                        5));
            }
            item.setFilterEnabled(false);
        }
        Hashtable itemTable = (Hashtable) sheetTables.get(item
                .getSheet());
        if (itemTable != null) {
            itemTable.remove(TextUtil.normalize(item.getName()).toLowerCase());
            item.releaseDoorsRow();
            if (itemTable.isEmpty()) {
                sheetTables.remove(item
                        .getSheet());
            }
        }
        item.getSheet().fireEvents(65536L);
    }

    @Override
    public int getFunID() {
        // Matches the id 10 that is passed to getFunction to find the registered handler.
        return 10;
    }

    /**
     * Uses the single cell as both corners, so any list whose intersects test covers the cell
     * supplies the row style. Returns null when no list does.
     */
    public DCellAttr getCellAttr(Worksheet sheet, int row, int col) {
        ListObject lRow = findExact(sheet, row, col, row, col);
        if (lRow != null) {
            return lRow.getRowStyle(row);
        }
        return null;
    }

    /**
     * 查找sheet中在表格数据体覆盖下和当前区域交叉的list
     */
    public ListObject findContaining(Worksheet sheet, int r0, int c0, int r1, int c1) {
        // Returns the first list, in hashtable order, whose data-body test passes. When several
        // lists match, which one wins is not fixed.
        Collection<ListObject> objs = itemsOf(sheet);
        if (objs == null) {
            return null;
        }
        for (Iterator<ListObject> iter = objs.iterator(); iter.hasNext(); ) {
            ListObject lObj = iter.next();
            if (lObj == null) {
                continue;
            }
            if (lObj.isDataBodyRange(r0, c0, r1, c1)) {
                return lObj;
            }
        }
        return null;
    }

    /**
     * 查找sheet中和当前区域相交叉的list
     */
    public ListObject findIntersecting(Worksheet sheet, int i, int j, int k, int l) {
        // A relation below 3 counts as intersecting. This is the same test as hasIntersecting, but
        // it returns the list itself.
        Collection<ListObject> objs = itemsOf(sheet);
        if (objs == null) {
            return null;
        }
        for (Iterator<ListObject> iter = objs.iterator(); iter.hasNext(); ) {
            ListObject lObj = iter.next();
            if (lObj == null) {
                continue;
            }
            if (lObj.getRangeRelation(sheet, i, j, k, l) < 3) {
                return lObj;
            }
        }
        return null;
    }

    /**
     * Matches on intersects, not on equal bounds, and returns the first hit in hashtable order.
     */
    public ListObject findExact(Worksheet sheet, int r0, int c0, int r1, int c1) {
        Collection<ListObject> objs = itemsOf(sheet);
        if (objs == null) {
            return null;
        }
        for (Iterator<ListObject> iter = objs.iterator(); iter.hasNext(); ) {
            ListObject lObj = iter.next();
            if (lObj == null) {
                continue;
            }
            if (lObj.intersects(r0, c0, r1, c1)) {
                return lObj;
            }
        }
        return null;
    }

    /**
     * The match ignores case after normalization and searches every sheet; the first table that
     * holds the key wins.
     */
    public ListObject findByName(String name) {
        if (sheetTables == null) {
            return null;
        }
        String ins = TextUtil.normalize(name)
                .toLowerCase();
        for (Iterator iter = sheetTables.values().iterator(); iter
                .hasNext(); ) {
            Hashtable sectTable = (Hashtable) iter.next();
            if (sectTable == null) {
                continue;
            }
            ListObject lObj = (ListObject) sectTable.get(ins);
            if (lObj != null) {
                return lObj;
            }
        }
        return null;
    }

    /**
     * Returns the table's live values view, so callers see later puts and removals. Null means the
     * sheet has no lists.
     */
    public Collection<ListObject> itemsOf(Worksheet sheet) {
        if (sheetTables == null) {
            return null;
        } else {
            Hashtable sectTable = (Hashtable) sheetTables.get(sheet);
            if (sectTable == null) {
                return null;
            }
            return sectTable.values();
        }
    }

    /**
     * Appends the counter to a fixed prefix and keeps counting until the name function reports the
     * name undefined. Example: with the counter at 1 and names 1 and 2 already defined, it returns
     * the name with 3 and leaves the counter at 4.
     */
    String nextTableName(SpreadsheetBook book) {
        String tableName = "\u8868" + tableCounter;
        while (isNameUsed(book, tableName)) {
            tableCounter++;
            tableName = "\u8868" + tableCounter;
        }
        tableCounter++;
        return tableName;
    }

    /**
     * Only lists whose rows overlap minRow to maxRow count. The result is the larger of col and
     * one past each such list's end column. Example: col 2 with lists ending at columns 4 and 9
     * gives 10, while a list ending at column 1 leaves 2. Gaps between lists are not searched.
     */
    public int nextFreeColumn(Worksheet sheet, int col, int minRow, int maxRow) {
        Collection<ListObject> objs = itemsOf(sheet);
        if (objs == null) {
            return col;
        }
        for (Iterator iter = objs.iterator(); iter.hasNext(); ) {
            ListObject lObj = (ListObject) iter.next();
            if (lObj == null) {
                continue;
            }
            BasicRange lRange = lObj.getRange();
            if (lRange == null) {
                continue;
            }
            if (lRange.r0() > maxRow || lRange.r1() < minRow) {
                continue;
            }
            if (col < lRange.getEndColumn() + 1) {
                col = lRange.getEndColumn() + 1;
            }
        }
        return col;
    }

    /**
     * Same rule by rows: lists that share a column with c0 to c1 push r0 to one past their end
     * row.
     */
    public int nextFreeRow(Worksheet sheet, int r0, int c0, int c1) {
        Collection<ListObject> objs = itemsOf(sheet);
        if (objs == null) {
            return r0;
        }
        for (Iterator iter = objs.iterator(); iter.hasNext(); ) {
            ListObject lObj = (ListObject) iter.next();
            if (lObj == null) {
                continue;
            }
            BasicRange lRange = lObj.getRange();
            if (lRange == null) {
                continue;
            }
            if (lRange.c0() > c1 || lRange.c1() < c0) {
                continue;
            }
            if (r0 < lRange.getEndRow() + 1) {
                r0 = lRange.getEndRow() + 1;
            }
        }
        return r0;
    }

    /**
     * 查找sheet中和当前区域相交叉的list
     */
    public boolean hasIntersecting(Worksheet sheet, int i, int j, int k, int l) {
        Collection<ListObject> objs = itemsOf(sheet);
        if (objs == null) {
            return false;
        }
        for (Iterator<ListObject> iter = objs.iterator(); iter.hasNext(); ) {
            ListObject lObj = iter.next();
            if (lObj == null) {
                continue;
            }
            if (lObj.getRangeRelation(sheet, i, j, k, l) < 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * The sheet argument is not used, so names are matched across the whole book.
     */
    public boolean hasName(Worksheet sheet, String name) {
        return findByName(name) != null;
    }

    /**
     * True when any list on the sheet has filter data reporting at least one hidden entry.
     */
    public boolean hasHides(Worksheet sheet) {
        Collection<ListObject> objs = itemsOf(sheet);
        if (objs == null) {
            return false;
        }
        for (Iterator<ListObject> iter = objs.iterator(); iter.hasNext(); ) {
            ListObject lObj = iter.next();
            if (lObj == null) {
                continue;
            }
            if (lObj.getFilterData() != null) {
                int[] res = lObj.getFilterData().getHides();
                if (res != null && res.length > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 把各工作表当前列表所在的行号存回, 并释放已不再使用的行
     */
    @Override
    public void save() {
        // For each sheet that has a stored row table, rows no longer owned by a current list are
        // disposed, and the table is replaced by the current rows. Example: stored {250, 251, 252}
        // with lists at 250 and 252 disposes 251 and stores those two. A sheet whose lists are all
        // gone stores null and has every old row disposed. Sheets without a stored table are
        // skipped, even if they have lists.
        for (Worksheet sheet : this.book.getSheetVector()) {
            int[] refTable = (int[]) sheet.getDoorsObject(
                    210, 16);
            if (refTable == null) {
                continue;
            }
            Collection<ListObject> objs = itemsOf(sheet);
            int[] rowTable = null;
            if (objs != null) {
                rowTable = new int[objs.size()];
                int i = 0;
                // i advances in the loop update, which keeps the rowTable index in step with the
                // iterator.
                for (Iterator<ListObject> iter = objs.iterator(); iter.hasNext(); i++) {
                    ListObject tableObj = iter.next();
                    rowTable[i] = tableObj.doorsRow;
                }
            }
            for (int j : refTable) {
                boolean found = false;
                if (rowTable != null) {
                    for (int k : rowTable) {
                        if (j == k) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    sheet.disposeDoorsRowObject(j);
                }
            }
            sheet.setDoorsObject(210, 16,
                    rowTable);
        }
    }

    /**
     * 返回与区域相关的列表名及其与区域的关系
     */
    public Vector<Object> collectItemInfo(Worksheet sheet, int r0, int c0,
                                          int r1, int c1) {
        // Returns flat pairs for each list related below 3: the list's name, then its relation as
        // an Integer. The result is empty, never null, when nothing matches.
        Collection<ListObject> objs = itemsOf(sheet);
        if (objs == null) {
            return new Vector<Object>();
        }
        Vector<Object> infos = new Vector<Object>();
        for (Iterator<ListObject> iter = objs.iterator(); iter.hasNext(); ) {
            ListObject rObj = iter.next();
            if (rObj == null) {
                continue;
            }
            int state = rObj.getRangeRelation(sheet, r0, c0, r1, c1);
            if (state < 3) {
                infos.add(rObj.getName());
                infos.add(Integer.valueOf(state));
            }
        }
        return infos;
    }

    /**
     * Returns false when the book has no name function; otherwise passes null as the first
     * argument of isNameDefined.
     */
    public boolean isNameUsed(SpreadsheetBook book, String name) {
        NameFunction function = (NameFunction) book.getFunction(3);
        return function != null && function.isNameDefined(null, name);
    }

    /**
     * True when any list's relation equals stickState exactly.
     */
    boolean hasValueAt(Worksheet sheet, int r0, int c0, int r1, int c1,
                       int stickState) {
        Collection<ListObject> objs = itemsOf(sheet);
        if (objs == null) {
            return false;
        }
        for (Iterator<ListObject> iter = objs.iterator(); iter.hasNext(); ) {
            ListObject rObj = iter.next();
            if (rObj == null) {
                continue;
            }
            if (rObj.getRangeRelation(sheet, r0, c0, r1, c1) == stickState) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the lists with relation 0 or 1 and reports whether more than one has it. Two such
     * lists give true, one gives false.
     */
    boolean hasMultipleInRange(Worksheet sheet, int r0, int c0, int r1, int c1) {
        Collection<ListObject> objs = itemsOf(sheet);
        if (objs == null) {
            return false;
        }
        int count = 0;
        for (Iterator<ListObject> iter = objs.iterator(); iter.hasNext(); ) {
            ListObject rObj = iter.next();
            if (rObj == null) {
                continue;
            }

            int state = rObj.getRangeRelation(sheet, r0, c0, r1, c1);
            if (state == 0 || state == 1) {
                count++;
            }
        }
        return count > 1;
    }


}
