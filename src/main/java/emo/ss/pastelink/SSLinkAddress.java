/*
 * Keeps the target cell ranges in one sheet that take pasted-link content from a source, and
 * refreshes, removes or disconnects them. The live ranges sit in a transient Vector;
 * adjustBeforeSave copies them into rangeArray and adjustAfterOpen rebuilds the Vector from it.
 * The disconnect and merge-delete methods remove ranges and return compound undo edits. When the
 * last range goes, disConnect removes the whole address through the link manager and
 * mergeDeleteRanges removes the source cell. update refills each range from the source link,
 * recalculates over the ranges' bounding box, then refreshes links nested inside each range,
 * restoring the book's reset flag afterwards.
 */
package emo.ss.pastelink;

import emo.commonkit.UndoHelper;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.dialog.edit.RangeEditHelper;
import emo.ss.model.copy.CopyHelper2;
import emo.system.link.ClipItem;
import emo.system.link.pastelink.DocumentLink;
import emo.system.link.pastelink.LinkUndoEdit;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.system.link.pastelink.RangeLinkable;

import java.util.Objects;
import java.util.Vector;

/**
 * 电子表格往电子表格、幻灯片、文字等粘贴链接之地址链接
 */
public class SSLinkAddress extends DocumentLink {

    private transient BasicRange range;

    /**
     * Live list of target ranges. It is transient, so rangeArray carries it across save and open;
     * it may be null until addPosition or setRanges runs.
     */
    private transient Vector<BasicRange> ranges;

    /**
     * Saved copy of ranges, written by adjustBeforeSave and read by adjustAfterOpen; hasLink tests
     * this array rather than the Vector.
     */
    private BasicRange[] rangeArray;

    /**
     * Leaves ranges null, so getCount returns 0 and update returns false until positions are
     * added.
     */
    public SSLinkAddress() {

    }

    /**
     * @param linkType 链接类型
     */
    public SSLinkAddress(String binderName, int sheetID, int startRow, int startCol,
                         int rowExtent, int colExtent, int linkType) {
        addPosition(startRow, startCol, rowExtent, colExtent);
        setLinkType(linkType);
        setSheetID(sheetID);
        setBinder(DoorsRegistry.findBook(binderName));
    }

    /**
     * 添加地址
     */
    public void addPosition(int startRow, int startcol, int numRow, int numColumn) {
        // The Vector is created on first use; the first range needs no duplicate check because the
        // list is empty.
        if (ranges == null) {
            ranges = new Vector<BasicRange>();
            ranges.add(new BasicRange(startRow, startcol, numRow, numColumn));
        } else {
            BasicRange ran = new BasicRange(startRow, startcol, numRow, numColumn);

            // Vector.contains compares with BasicRange.equals, so a range equal to one already
            // stored is not added a second time.
            if (!ranges.contains(ran)) {
                ranges.add(ran);
            }

        }
    }

    public void addPosition(BasicRange[] ranges1) {
        if (ranges1 != null && ranges1.length > 0) {
            // With no stored ranges, the array is appended back to front, e.g. [A, B, C] is stored
            // as C, B, A, with no duplicate check inside ranges1.
            if (ranges == null || ranges.size() <= 0) {
                if (ranges == null) {
                    ranges = new Vector<BasicRange>();
                }
                for (int i = ranges1.length - 1; i >= 0; i--) {
                    ranges.add(ranges1[i]);
                }
            } else {
                // isContains[i] holds i + 1 for each range not yet stored, so 0 means "already
                // present" and index 0 can still be marked as new.
                int[] isContains = new int[ranges1.length];
                boolean hasnew = false;

                // Membership is checked against the stored list before anything is added, so two
                // equal new entries inside ranges1 are both appended.
                for (int i = ranges1.length - 1; i >= 0; i--) {
                    if (!ranges.contains(ranges1[i])) {
                        isContains[i] = i + 1;
                        if (!hasnew) {
                            hasnew = true;
                        }
                    }
                }

                if (hasnew) {
                    // The second pass also runs backwards, so new ranges are appended in reverse
                    // array order, matching the empty-list branch.
                    for (int i = isContains.length - 1; i >= 0; i--) {
                        if (isContains[i] > 0) {
                            ranges.add(ranges1[isContains[i] - 1]);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void adjustAfterOpen(DoorsSheet sheet, int originalStart, int adjutStart) {
        super.adjustAfterOpen(sheet, originalStart, adjutStart);

        // A null or empty saved array leaves ranges as it was instead of clearing it.
        if (rangeArray != null && rangeArray.length > 0) {
            ranges = new Vector<>();

            for (int i = 0; i < rangeArray.length; i++) {
                ranges.add(rangeArray[i]);
            }
        }

    }

    @Override
    public void adjustBeforeSave(DoorsSheet oldfile, int newRowNum, int newColNum) {
        super.adjustBeforeSave(oldfile, newRowNum, newColNum);
        // An empty Vector leaves rangeArray untouched, so an older saved array is kept.
        if (ranges != null) {
            int length = ranges.size();
            if (length > 0) {
                rangeArray = new BasicRange[length];
                for (int i = 0; i < length; i++) {
                    rangeArray[i] = ranges.get(i);
                }
            }
        }
    }

    /**
     * 克隆一个
     */
    @Override
    public Object clone() {
        // With paste links disabled, the same instance is returned. Otherwise Vector.clone is
        // shallow: the copy has its own Vector, but the BasicRange elements are shared.
        if (PasteLinkFlags.getEnabled()) {
            SSLinkAddress n = (SSLinkAddress) super.clone();
            if (ranges != null) {
                n.setRanges((Vector<BasicRange>) ranges.clone());
            }
            if (range != null) {
                n.range = (BasicRange) range.clone();
            }
            return n;
        }
        return this;
    }

    /**
     * 关闭文件时调用的方法
     */
    @Override
    public void closeFile(DoorsWorkbook clipbook, boolean isSave) {

    }

    public void delAllLink() {
        if (ranges != null && ranges.size() > 0) {
            // The Vector itself is kept, so later addPosition calls reuse it.
            ranges.removeAllElements();
        }
    }

    /**
     * 删除位置
     */
    @Deprecated
    public void delPosition(int startRow, int startcol, int rowExtent,
                            int columnwidth) {
        if (ranges != null) {
            int length = ranges.size();
            // Searches from the end and removes only the last range that matches.
            while (length-- > 0) {
                Object cur = ranges.elementAt(length);
                if (cur instanceof BasicRange) {
                    BasicRange ran = (BasicRange) cur;
                    if (ran.equals(startRow, startcol, rowExtent, columnwidth)) {
                        ranges.remove(length);
                        break;
                    }
                }
            }
        }
    }

    public void delPosition(BasicRange[] ranges2) {
        if (ranges != null && ranges.size() > 0
                && ranges2 != null && ranges2.length > 0) {
            // indexOf finds the first equal range, so each entry of ranges2 removes at most one
            // stored range.
            for (int i = ranges2.length - 1; i >= 0; i--) {
                int index = ranges.indexOf(ranges2[i]);
                if (index >= 0) {
                    ranges.remove(index);
                }
            }
        }
    }

    /**
     * Returns null for an index outside the list or when the target book cannot be found. The
     * address undo edit is built from the range before it is removed. Once the list is empty, the
     * link manager's removal edit is added to the same compound edit.
     */
    public UndoEdit2 disConnect(int index) {
        if (ranges == null || index >= ranges.size() || index < 0) {
            return null;
        }
        DoorsWorkbook clipbook = DoorsRegistry.findBook(getTargetBinderName());
        if (clipbook == null) {
            return null;
        }
        Worksheet sheet = clipbook.getDocumentInfo().getSheet(getSheetID());
        BasicRange range2 = ranges.get(index);
        ECompoundEdit undo = new ECompoundEdit();
        undo.addEdit(new SSAddrUndoEdit(sheet.getAuxSheet(), getColNumber(),
                new BasicRange[]{range2}, false));
        ranges.remove(index);
        if (ranges.size() == 0) {
            UndoEdit2 undo2 = ((SSLinkManager) clipbook.getDocumentInfo().getLinkManager()).removeLinkAddress(this);
            undo.addEdit(undo2);
        }
        undo.end();
        return undo;
    }

    public UndoEdit2 disConnect(BasicRange range) {
        ECompoundEdit undo = new ECompoundEdit();
        if (ranges == null || ranges.size() <= 0) {
            undo.end();
            return undo;
        }
        // Only the first stored range that intersects the given range is disconnected. An empty
        // list still yields an ended, empty compound edit rather than null.
        for (int i = 0; i < ranges.size(); i++) {
            BasicRange ran = ranges.get(i);
            if (ran.intersects(range)) {
                undo.addEdit(disConnect(i));
                break;
            }
        }
        undo.end();
        return undo;
    }

    @Override
    public void disConnection(int index) {
        // The disconnect is applied even when binder is null; only the recording of the undo under
        // the label "断开链接" is skipped.
        UndoEdit2 undo = disConnect(index);
        if (binder == null) {
            return;
        }
        UndoHelper.recordEdit(undo, binder.getDocumentInfo(), "断开链接");
    }

    public boolean disConnection(BasicRange range) {
        if (ranges != null && ranges.size() > 0) {
            int size = ranges.size();
            // Disconnects the first intersecting range through disConnection(int) and reports
            // true; returns false when none intersects.
            for (int i = 0; i < size; i++) {
                BasicRange cur = ranges.get(i);
                if (cur.intersects(range)) {
                    disConnection(i);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        range = null;
        ranges = null;
        rangeArray = null;
    }

    @Override
    public int getCount() {
        return ranges == null ? 0 : ranges.size();
    }

    @Override
    public int getDoorsObjectType() {
        return 3211264;
    }

    public BasicRange getRange() {
        return this.range;
    }

    public Vector<BasicRange> getRanges() {
        return this.ranges;
    }

    /**
     * Returns a new array in Vector order, or null rather than an empty array when there are no
     * ranges.
     */
    public BasicRange[] getRangesArray() {
        if (ranges != null && ranges.size() > 0) {
            BasicRange[] ran = new BasicRange[ranges.size()];
            ranges.toArray(ran);
            return ran;
        }
        return null;
    }

    /**
     * 切换到目标程序并选中第 index 个地址区域
     */
    @Override
    public void goTo(int index) {
        // goToApp runs before the index check, so an invalid index still switches application but
        // selects nothing.
        goToApp();
        if (ranges == null || ranges.size() <= index || index < 0) {
            return;
        }
        BasicRange range = (ranges.get(index));
        RangeEditHelper.selectInDocument(getTargetBinderName(), getSheetID(),
                range.getStartRow(), range.getStartColumn(), range.getRowCount(),
                range.getColumnCount());
    }

    @Override
    public boolean hasLink() {
        // This reflects ranges only as of the last adjustBeforeSave or adjustAfterOpen, not later
        // changes to the Vector.
        return rangeArray != null && rangeArray.length != 0;
    }

    public boolean isTarget(RangeLinkable link, int linkType) {
        if (link == null) {
            return false;
        }
        // Compares the source binder names null-safely and the row, and compares the passed
        // linkType rather than this link's own type.
        return Objects.equals(link.getSourceBinderName(), this.getSourceBinderName()) &&
                link.getRow() == this.getRow() && link.getLinkType() == linkType;
    }

    /**
     * 删除与给定区域相交且起始位置不同的地址区域，返回对应的撤销编辑。
     */
    public UndoEdit2 mergeDeleteRanges(BasicRange ran) {
        // Stays null, and null is returned, when no range is removed and the list does not become
        // empty.
        ECompoundEdit undoEdit = null;

        this.ranges = getRanges();
        if (this.ranges != null) {
            int size = ranges.size();
            if (size <= 0) {
                return undoEdit;
            } else {
                DoorsWorkbook clipbook = DoorsRegistry.findBook(getTargetBinderName());
                if (clipbook == null) {
                    return undoEdit;
                } else {
                    Worksheet sheet = clipbook.getDocumentInfo().getSheet(getSheetID());
                    Vector<BasicRange> vec = new Vector<>();

                    BasicRange removedRans;
                    boolean needRemoveAddr = true;
                    // Walks backwards so that remove(i) cannot shift entries that are still to be
                    // visited. For example, if ran starts at (2, 3), an intersecting stored range
                    // starting at (2, 3) is kept, while one starting at (1, 3) is removed.
                    for (int i = size - 1; i >= 0; i--) {
                        BasicRange destRan = ranges.get(i);
                        if (ran.intersects(destRan)) {
                            if (ran.getStartRow() != destRan.getStartRow() || ran.getStartColumn() != destRan.getStartColumn()) {
                                removedRans = ranges.remove(i);

                                if (removedRans != null) {
                                    vec.add(removedRans);
                                }
                            }
                        }
                    }
                    if (vec.size() > 0) {
                        undoEdit = new ECompoundEdit();
                        BasicRange[] removedArray = new BasicRange[vec.size()];
                        vec.toArray(removedArray);
                        int size2 = ranges.size();
                        // needRemoveAddr is always true here, so the last flag amounts to size2 ==
                        // 0: true only when this removal emptied the list.
                        undoEdit.addEdit(new SSAddrUndoEdit(sheet.getAuxSheet(), getColNumber(),
                                removedArray, false, (size2 == 0) ? true : !needRemoveAddr));
                        vec.clear();
                    }
                    // An emptied list also removes the source cell at this link's row and column
                    // from the source book's link manager; that edit is added to the same compound
                    // edit.
                    if (ranges.size() == 0) {
                        clipbook = DoorsRegistry.findBook(getSourceBinderName());
                        if (clipbook != null) {
                            if (undoEdit == null) {
                                undoEdit = new ECompoundEdit();
                            }
                            UndoEdit2 edit = clipbook.getLinkManager().removeSourceCell(getRow(), getCol());
                            undoEdit.addEdit(edit);
                        }
                    }

                    if (undoEdit != null) {
                        undoEdit.end();
                    }
                    return undoEdit;
                }
            }
        } else {
            return undoEdit;
        }
    }

    @Override
    public void openFile(DoorsWorkbook clipbook, boolean isOpen) {
        DoorsWorkbook document = DoorsRegistry.findBook(getSourceBinderName());
        if (document != null) {
            // The source link found for this address gets this link's type before update refills
            // the target ranges from it.
            RangeLinkable link = document.getLinkManager().findSourceLink(this, false);
            if (link != null) {
                link.setLinkType(getLinkType());
                update(link);
            }
        }
    }

    public void setRanges(Vector<BasicRange> other) {
        this.ranges = other;
    }


    @Override
    public UndoEdit2 sourceDelete() {
        // Nothing happens on the source side for an address link; there is no undo.
        return null;
    }

    @Override
    public UndoEdit2 targetDelete(Object id) {
        Worksheet sheet = null;
        UndoEdit2 undo = null;
        DoorsWorkbook clipbook = DoorsRegistry.findBook(getTargetBinderName());
        if (clipbook == null || clipbook.getDocumentInfo() == null) {
            return undo;
        }
        sheet = clipbook.getDocumentInfo().getSheet(getSheetID());
        if (sheet == null || sheet.getAuxSheet() == null) {
            return undo;
        }
        // Clears the auxiliary sheet's cell object addressed by 79 and this link's column. The
        // returned LinkUndoEdit keeps a reference to this link so the change can be reversed.
        sheet.getAuxSheet().modifyCellObject(79, getColNumber(), null);
        undo = new LinkUndoEdit(sheet.getAuxSheet(), false, 79, getColNumber(), this, null);
        return undo;
    }

    /**
     * update()，更新。
     */
    @Override
    public boolean update(RangeLinkable sourceEle) {
        if (ranges == null) {
            return false;
        }
        DoorsWorkbook clipbook = DoorsRegistry.findBook(getTargetBinderName());
        if (clipbook == null) {
            return false;
        }
        Worksheet sheet = clipbook.getDocumentInfo().getSheet(getSheetID());
        if (sheet == null) {
            return false;
        }

        // The book's reset flag is turned off for the whole update; the finally block restores it,
        // including after the early return false inside the loop.
        boolean needReset = sheet.getBook().getResetFlag();
        sheet.getBook().resetFlag(false);

        try {
            int rSize = ranges.size();
            ClipItem item = null;
            Object source = null;

            // Bounding box of the filled ranges, seeded so that the first range sets it. For
            // example, (2,1)-(3,4) and (5,0)-(5,2) give rows 2..5 and columns 0..4. If no range is
            // filled, Recalculator receives MAX_VALUE minimums and zero maximums.
            int maxRow = 0, maxCol = 0, minRow = Integer.MAX_VALUE, minColumn = Integer.MAX_VALUE;

            source = sourceEle.getSource();

            for (int i = 0; i < rSize; i++) {
                BasicRange ran = ranges.get(i);
                int type = this.getLinkType();
                // Only link type 0 has a case; for any other type the loop leaves every range
                // unchanged.
                switch (type) {
                    case 0:
                        // A source that is not a ClipItem ends the update with false after the
                        // flag is restored.
                        if (!(source instanceof ClipItem)) {
                            return false;
                        }

                        String string = ((ClipItem) source).toString();
                        int si = ran.getStartRow();
                        int sj = ran.getStartColumn();
                        int ei = ran.getEndRow();
                        int ej = ran.getEndColumn();

                        if (si < minRow) {
                            minRow = si;
                        }
                        if (sj < minColumn) {
                            minColumn = sj;
                        }

                        if (ei > maxRow) {
                            maxRow = ei;
                        }
                        if (ej > maxCol) {
                            maxCol = ej;
                        }
                        // Every cell of the range gets the same text; the size is inclusive, e.g.
                        // rows 2..4 give 4 - 2 + 1 = 3 rows.
                        sheet.fillRange(si, sj, ei - si + 1, ej - sj + 1, string);
                        sheet.fireEvents(si, sj, ei, ej, 16777216L);
                        break;
                }

            }

            Recalculator.onRangeChanged(clipbook.getDocumentInfo(), sheet, minRow, minColumn, maxRow, maxCol);

            // Type 1 pastes the source clip once, over all ranges together, after the
            // recalculation.
            if (this.getLinkType() == 1) {
                if (source instanceof ClipItem) {
                    item = (ClipItem) sourceEle.getSource();
                    int[] sheetIDs = new int[]{sheet.getID()};
                    CopyHelper2.pasteClip(sheet.getBook(), sheet, sheetIDs, ranges, item, (byte) -1, null);
                }
            }

            for (int i = 0; i < rSize; i++) {
                BasicRange ran = ranges.get(i);
                if (ran != null) {
                    // Nested links inside each range are refreshed last, after the new content is
                    // in place.
                    PasteLinkHelper.updateLinksInRange(ran.getStartRow(), ran.getStartColumn(), ran.getRowCount(), ran.getColumnCount(), sheet);
                }
            }
        } finally {
            sheet.getBook().resetFlag(needReset);
        }
        return true;
    }
}
