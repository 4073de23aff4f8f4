/*
 * Splits a selection, given as pairs of start and end offsets, into a list of body-text selections
 * and table selections. The constructor takes one of three paths. With splitCells, every pair goes
 * through addRange. Without it, a selection made only of whole cells of one table becomes a single
 * TableSelection; otherwise only the first pair is used. addRange classifies each range with
 * classifyRange and walks table cells through getPrevCell, collecting the range of each cell that
 * is neither selected nor a formula. Callers read the results by index through getSelection and
 * getSelectionCount.
 */
package emo.wp.control;

import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableElement;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.BasicRange;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphUtil;

import java.util.ArrayList;

/**
 * 文档的选择列表，将选区拆分为正文选择和表格选择。
 */
public final class SelectionList {
    /**
     * 选择集合
     */
    private ArrayList<Selection2> selections;
    /**
     * 表格内容是否单独分开成一块
     */
    private boolean splitCells;

    /**
     * 选择构造
     */
    public SelectionList(long[] range, short type, boolean splitCells, Document2 hostModel) {
        // range holds offsets in start and end pairs. For pair i, the start is range[i] and the
        // length is range[i + 1] minus range[i].
        this.splitCells = splitCells;
        selections = new ArrayList<>();
        if (splitCells) {
            for (int i = 0; i < range.length; i += 2) {
                long start = range[i];
                long length = range[i + 1] - start;
                addRange(start, length, hostModel);
            }
        } else if (!splitCells && isWholeTable(range, hostModel)) {
            ArrayList<BasicRange> ranges = new ArrayList<>();
            TableCell start;
            TableCell end;

            // When every pair covers exactly whole cells of one table, their cells are gathered
            // into one TableSelection spanning from range[0] to the last entry.
            Table table = TableUtils.getCommonTable(hostModel, range);
            for (int i = 0; i < range.length; i += 2) {
                long ss = range[i];
                long ee = range[i + 1];
                start = table.getCell(ss, hostModel);
                end = table.getCell(ee, hostModel);
                // The end cell is the one found at the pair's exclusive end offset, so it marks
                // where the walk stops and is not added itself.
                do {
                    if (!start.isSelected() && !start.isFormula()) {
                        ranges.add(start.getRange());
                    }
                    start = start.getPrevCell();
                } while (start != end);
            }
            addSelection(new TableSelection(hostModel, table, ranges, range[0], range[range.length - 1]));
        } else {
            // In this path only the first pair becomes a selection.
            long offset = range[0];
            long length = range[1] - offset;
            addRange(offset, length, hostModel);
        }

    }

    /**
     * 添加一项选择
     */
    private void addSelection(Selection2 selection) {
        // Null selections are ignored, so the list holds only non-null entries.
        if (selection != null) {
            selections.add(selection);
        }
    }

    /**
     * 添加选区
     */
    private void addRange(long offset, long length, Document2 hostModel) {
        // An empty range becomes a ContentSelection at the offset without any table lookup.
        if (length == 0) {
            addSelection(new ContentSelection(hostModel, offset, length));
            return;
        }
        Selection2 selection;
        // 如果当前文档没有表格，创建正文选择集合
        boolean b = TableUtils.hasTables(hostModel);
        // A document without tables skips classification and gets one ContentSelection.
        if (!b) {
            selection = new ContentSelection(hostModel, offset, length);
        } else {
            int type = classifyRange(hostModel, offset, length);
            long end = offset + length;
            ArrayList<BasicRange> ranges = new ArrayList<>();

            long startOffset;
            long endOffset;
            TableElement start;
            TableElement end1;
            TableCell node;
            Table table = null;
            // e is the range's common element; getTableAt uses it to find the child that holds a
            // given offset.
            Element2 e = ParagraphUtil.getCommonElement(hostModel, offset, length);
            // 选择是否在表格内
            switch (type) {
                // 选择不在表格内
                case 0: {
                    selection = new ContentSelection(hostModel, offset, length);
                    break;
                }
                // 起点和终点位于同一表格
                case 1: {
                    table = getTableAt(hostModel, e, offset);
                    ranges.clear();
                    // 选择的起始单元格
                    node = table.getCell(offset, hostModel);

                    TableCell lastCell;
                    // 选择的终点单元格
                    if (end >= table.getEndOffset()) {
                        TableCell cell = table.getCell(end - 1, hostModel);
                        lastCell = cell;
                    } else {
                        TableCell cell = table.getCell(end - 1, hostModel);
                        lastCell = cell;
                    }
                    // The walk stops on a null cell or after adding lastCell.
                    while (node != null) {
                        if (!node.isSelected() && !node.isFormula()) {
                            // With splitCells, each eligible cell becomes its own ContentSelection
                            // over the cell's full offsets. The method then returns without adding
                            // a TableSelection.
                            if (splitCells) {
                                startOffset = node.getStartOffset();
                                length = node.getEndOffset() - startOffset;
                                ContentSelection content = new ContentSelection(hostModel, startOffset, length);
                                addSelection(content);
                            } else {
                                ranges.add(node.getRange());
                            }
                        }
                        if (node == lastCell) {
                            break;
                        }
                        node = node.getPrevCell();
                    }
                    if (splitCells) {
                        return;
                    }
                    selection = new TableSelection(hostModel, table, ranges, offset, end);
                    break;
                }
                // 起点和终点分别位于不同表格
                case 2: {
                    // Produces three entries in order: the first table from offset to its end, the
                    // text between the tables as a ContentSelection, and the second table from its
                    // start to end. The method then returns early.
                    Table start1 = getTableAt(hostModel, e, offset);
                    Table end2 = getTableAt(hostModel, e, end);
                    long start1EndOffset = start1.getEndOffset();
                    long end2StartOffset = end2.getStartOffset();
                    ranges.clear();
                    node = start1.getCell(offset, hostModel);
                    TableElement lastCell =  start1.getCell(start1EndOffset - 1, hostModel);
                    while (node != null) {
                        if (!node.isSelected() && !node.isFormula()) {
                            ranges.add(node.getRange());
                        }
                        node = node.getPrevCell();
                        if (node == lastCell) {
                            break;
                        }
                    }

                    addSelection(new TableSelection(hostModel, start1, ranges, offset, start1EndOffset));
                    addSelection(new ContentSelection(hostModel, start1EndOffset, end2StartOffset - start1EndOffset));

                    ranges.clear();
                    node = end2.getCell(end2StartOffset, hostModel);
                    TableElement cell;
                    if (end >= end2.getEndOffset()) {
                        cell = end2.getCell(end - 1, hostModel);
                        lastCell = cell;
                    } else {
                        cell = end2.getCell(end - 1, hostModel);
                        lastCell = cell;
                    }
                    while (node != null) {
                        if (!node.isSelected() && !node.isFormula()) {
                            ranges.add(node.getRange());
                        }
                        if (node == lastCell) {
                            break;
                        }
                        node = node.getPrevCell();
                    }

                    addSelection(new TableSelection(hostModel, end2, ranges, end2StartOffset, end));

                    return;
                }
                // 起点位于表格，终点位于表格之外
                case 3: {
                    // The part of the range after the table becomes the final ContentSelection,
                    // from the table end to end. For example, a table ending at 50 with an end of
                    // 80 gives start 50 and length 30.
                    table = getTableAt(hostModel, e, offset);
                    endOffset = table.getEndOffset();
                    ranges.clear();
                    node = table.getCell(offset, hostModel);
                    end1 = table.getCell(endOffset - 1, hostModel);
                    while (node != null) {
                        if (!node.isSelected() && !node.isFormula()) {
                            ranges.add(node.getRange());
                        }
                        node = node.getPrevCell();
                        if (node == end1) {
                            break;
                        }
                    }
                    addSelection(new TableSelection(hostModel, table, ranges, offset, endOffset));
                    selection = new ContentSelection(hostModel, endOffset, end - endOffset);
                    break;
                }
                // 起点位于表格之外，终点位于表格
                case 4: {
                    // The table is found at end, and the text from offset up to the table start is
                    // added first, so the body part comes before the table part in the list.
                    table = getTableAt(hostModel, e, end);

                    startOffset = table.getStartOffset();
                    addSelection(new ContentSelection(hostModel, offset, startOffset - offset));
                    ranges.clear();
                    node = table.getCell(startOffset, hostModel);
                    if (end >= table.getEndOffset()) {
                        start = table.getCell(end - 1, hostModel);
                        end1 = start;
                    } else {
                        start = table.getCell(end - 1, hostModel);
                        end1 = start;
                    }
                    while (node != null) {
                        if (!node.isSelected() && !node.isFormula()) {
                            ranges.add(node.getRange());
                        }
                        if (node == end1) {
                            break;
                        }
                        node = node.getPrevCell();
                    }
                    selection = new TableSelection(hostModel, table, ranges, startOffset, end);
                    break;
                }
                // Any other type falls back to one ContentSelection over the whole range.
                default: {
                    selection = new ContentSelection(hostModel, offset, length);
                }
            }
        }
        addSelection(selection);
    }

    /**
     * 获取选中区域中指定位置所在的表格
     */
    private Table getTableAt(Document2 doc, Element2 selectionPP, long offset) {
        // The child of the common element that contains offset is mapped to its table.
        // classifyRange treats a null result as no table.
        Element2 e = selectionPP.getChild(doc, offset);
        return TableUtils.getTableOfElement(e, doc);
    }

    /**
     * 判断选择属于哪种类型
     *
     * @return 0 不涉及表格
     * 1 起点和终点位于同一表格
     * 2 起点和终点分别位于不同表格
     * 3 起点位于表格，终点位于表格之外
     * 4 起点位于表格之外，终点位于表格
     */
    private int classifyRange(Document2 doc, long offset, long length) {
        long end = offset + length;
        // 获取选区所在的公共元素
        Element2 pp = ParagraphUtil.getCommonElement(doc, offset, length);
        if (pp == null) {
            return 0;
        }
        // 起点与终点处的表格
        Table table2;
        Table table3;
        // 选区起始端与结束端所属的表格
        Table stable;
        Table etable;
        // Tables are looked up at offset and at end minus 1, the first and last offsets inside the
        // range.
        table2 = getTableAt(doc, pp, offset);
        table3 = getTableAt(doc, pp, end - 1);

        // When the range starts exactly at a table's start but its last offset lies elsewhere, the
        // start counts as inside that table only if the range also ends exactly at the table's
        // end. Otherwise the start is treated as outside any table.
        if (table2 != null && table3 != table2
                && table2.getStartOffset() == offset) {
            if (table2.getEndOffset() == end) {
                stable = table2;
                etable = table2;
            } else {
                stable = null;
                etable = table3;
            }
        } else {
            stable = table2;
            etable = table3;
        }

        // An end table that differs from the start table and ends exactly at end is not counted.
        // The next check likewise drops an end table that starts at end.
        if (etable != null && etable != stable
                && etable.getEndOffset() == end) {
            etable = null;
        }

        if (etable != null && etable.getStartOffset() == end) {
            etable = null;
        }

        // For example, a range that begins inside table A and ends exactly at table B's end has B
        // dropped above and returns 3.
        int type = 0;
        if (stable != null)
        {
            if (etable == stable) {
                type = 1;
            } else {
                if (etable != null) {
                    type = 2;
                } else {
                    type = 3;
                }
            }
        } else {
            if (etable != null) {
                type = 4;
            }
        }
        return type;
    }

    /**
     * 判断选中范围是否都由同一表格的完整单元格组成
     */
    private boolean isWholeTable(long[] ranges, Document2 doc) {
        // The table is found at the last offset inside the whole selection, which is end minus 1
        // when end is past start. A selection exactly matching that table's span qualifies at
        // once.
        int len = ranges.length;
        long start = ranges[0];
        long end = ranges[ranges.length - 1];
        long offset = start < end ? end - 1 : start;
        Table optionTable = TableUtils.findTableAt(offset, doc);
        if (optionTable == null) {
            return false;
        }
        if (optionTable.getStartOffset() == start && optionTable.getEndOffset() == end) {
            return true;
        }
        // Otherwise each pair must lie inside that table, start at a cell start and end at a cell
        // end. For example, a pair from 12 to 30 fails if the cell at 12 starts at 10.
        for (int i = 0; i < len; i += 2) {
            start = ranges[i];
            end = ranges[i + 1];
            if (optionTable.getStartOffset() > start || end > optionTable.getEndOffset()) {
                return false;
            }
            TableElement start1 = optionTable.getCell(start, doc);
            offset = end > start ? end - 1 : start;
            TableElement end1 = optionTable.getCell(offset, doc);
            if (start1.getStartOffset() != start || end1.getEndOffset() != end) {
                return false;
            }
        }
        return true;
    }

    /**
     * 在选择列表中获取选择
     */
    public Selection2 getSelection(int index) {
        // An index past the end returns null instead of throwing. A negative index still goes to
        // ArrayList.get.
        return index < selections.size() ? selections.get(index) : null;
    }

    public int getSelectionCount() {
        return selections.size();
    }

    @Override
    public String toString() {
        return selections.toString();
    }

    /**
     * 选择基类
     */
    public interface Selection2 {


    }

    /**
     * 表格选择
     */
    public static class TableSelection implements Selection2 {
        private Document2 document;
        private BasicRange[] ranges;
        private Table table;
        private long start;
        private long end;

        /**
         * All cell ranges are merged into one union range, so getRanges returns at most one element.
         */
        private TableSelection(Document2 document, Table table, ArrayList<BasicRange> ranges, long start, long end) {
            this.document = document;
            this.table = table;
            this.ranges = ranges.toArray(new BasicRange[ranges.size()]);
            // With no eligible cells the array stays empty, so getRanges can return a zero-length
            // array.
            if (this.ranges.length > 0) {
                BasicRange r;
                r = this.ranges[0];
                for (int i = 1; i < this.ranges.length; ++i) {
                    r = r.union(this.ranges[i]);
                }
                this.ranges = new BasicRange[]{r};
            }
            this.start = start;
            this.end = end;
        }

        public BasicRange[] getRanges() {
            return ranges;
        }

        public long getEnd() {
            return end;
        }

        public Table getTable() {
            return table;
        }

        public long getStart() {
            return start;
        }

        @Override
        public String toString() {
            // The range part is an empty string when there are no ranges.
            String r = ranges.length > 0 ? ranges[0].toString() : "";
            for (int i = 1; i < ranges.length; ++i) {
                r += "  " + ranges[i];
            }
            return "FTSelection " + r + " start " + start + " end " + end
                    + "\n";
        }
    }

    /**
     * 正文选择内容
     */
    public static class ContentSelection implements Selection2 {
        private long start;
        private long length;
        private Document2 document;
        /**
         * 选区所在元素结束位置处的表格
         */
        private Table table;

        private ContentSelection(Document2 document, long start, long length) {
            this.start = start;
            this.length = length;
            this.document = document;
            // The stored table is the one found at the common element's end offset. With no common
            // element it stays null and hasTable returns false.
            ComposeElement e = (ComposeElement) ParagraphUtil.getCommonElement(document, start, length);
            if (e != null) {
                table = TableUtils.findTableAt(e.getEndOffset(document), document);
            }
        }

        public Table getTable() {
            return table;
        }

        public long getLength() {
            return length;
        }

        public long getStart() {
            return start;
        }

        public boolean hasTable() {
            return table != null;
        }

        @Override
        public String toString() {
            return "ContentSelection inFT :" + (table == null ? false : true)
                    + " offset :" + start + " length :" + length + "\n";
        }
    }
}
