package emo.ss.model.pivot.model;

import com.android.java.awt.Color;

import emo.commonkit.ColorUtil;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TreeNode;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.groupcache.GroupedDataCache;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.groupcache.PivotDataModel;
import java.util.Vector;

public class PivotCellLayout implements AttributedObject, SheetObjects {
    private PivotCellGrid pivotTable2;
    private BasicRange bodyRange;
    private GroupedDataCache dataModel2;
    private PivotDataModel dataModel;
    private int[][] indexMap;
    private int currentIndex;
    private int colOffset;
    private int[] span = new int[2];
    private int selectedIndex = -1;
    private int activeLevel = -1;
    public int flags;

    // Keeps the index whose flag value is the highest seen so far.
    private void updateMinIndex(int index) {
        // Negative indexes are ignored, and the first valid index is taken without comparison.
        if (index < 0) {
            return;
        }
        if (this.selectedIndex < 0) {
            this.selectedIndex = index;
            return;
        }
        int[] extraFlags = dataModel2.getExtraFlags();
        if (extraFlags != null && index < extraFlags.length) {
            int selected = this.selectedIndex;
            if (selected < extraFlags.length && extraFlags[index] > extraFlags[selected]) {
                this.selectedIndex = index;
            }
        }
    }

    // Writes the value only inside the sheet's 65536 x 16384 cell limit.
    private void setCellValueInBounds(Worksheet sheet, int row, int column, Object value) {
        if (row <= 65535 && column <= 16383) {
            sheet.setCellValue(row, column, value);
        }
    }

    private void fillPivotCells(PivotCellGrid grid, int level, int pos, int end, int first, int last, Vector<Object> values) {
        TreeNode[][] pivotCell = grid.getPivotCell();
        if (pivotCell == null) {
            return;
        }
        int length = pivotCell.length;
        if (level >= length) {
            Object value = getValue(indexMap, first, last);
            if (values != null) {
                values.add(this.colOffset, value);
            }
            this.colOffset++;
            return;
        }
        int lastLevel = length - 1;
        int innermost;
        // Innermost is 1 on the last level, and on the second-to-last level when the data field
        // sits on the last level; length is reused here as lastLevel - 1.
        if (level != lastLevel) {
            length -= 2;
            if (level != length || grid.getDataIndex() != lastLevel) {
                innermost = 0;
            } else {
                innermost = 1;
            }
        } else {
            innermost = 1;
        }
        FieldDescriptor field = (FieldDescriptor) dataModel.getFields().get(level);
        int skip;
        int index;
        if (field instanceof LineItem) {
            LineItem item = (LineItem) field;
            index = item.getIndex();
            if (innermost == 0) {
                int[] filterIds = item.getFilterIds();
                if (filterIds != null) {
                    int count = filterIds.length;
                    // When the data field row is deeper than this level, every filter id is
                    // repeated once per data field, so the child column span shrinks by count
                    // times the data field count.
                    skip = grid.getDataIndex() > level ? count * dataModel.getDataFields().size() : count;
                } else {
                    skip = 0;
                }
            } else {
                skip = 0;
            }
        } else {
            skip = 0;
            index = 0;
        }
        TreeNode[] nodes = pivotCell[level];
        int from = first;
        while (pos < end) {
            TreeNode node = nodes[pos];
            if (node == null) {
                pos++;
                this.colOffset++;
                continue;
            }
            if (node.isLeaf()) {
                currentIndex = node.getParentIndex();
                fillPivotCells(grid, level + 1, pos, node.getDepth() + pos, from, last, values);
                // The recursive call advances colOffset past every column it fills, so the scan
                // resumes from the shared cursor rather than from pos plus the node's depth.
                pos = this.colOffset;
            } else {
                int savedSelected = this.selectedIndex;
                int spanStart;
                int spanEnd;
                // A collapsed node does not partition; it reports over the whole first..last range
                // of its parent.
                if (node.isCollapsed()) {
                    int[] bounds = this.span;
                    bounds[0] = first;
                    bounds[1] = last;
                    updateMinIndex(node.getChildCount());
                    spanStart = first;
                    spanEnd = last;
                } else {
                    // The count matching items are grouped at the front of from..last, so this
                    // node owns from..from+count-1 and the next sibling starts at from+count.
                    int count = partitionIndexes(indexMap, index, from, last, node.getParentIndex());
                    int next = from + count;
                    spanEnd = next - 1;
                    int[] bounds = this.span;
                    bounds[0] = from;
                    bounds[1] = spanEnd;
                    // A node with no matching items still takes one column and gets a value for
                    // the empty range 0..-1.
                    if (count == 0) {
                        Object value = getValue(indexMap, 0, -1);
                        if (values != null) {
                            values.add(this.colOffset, value);
                        }
                        pos = this.colOffset + 1;
                        this.colOffset = pos;
                        from = next;
                        continue;
                    }
                    spanStart = from;
                    from = next;
                }
                if (innermost != 0 || ((PivotField) node).expanded) {
                    int nextLevel = level + 1;
                    // The child span excludes the skip columns, which are left for the totals loop
                    // below.
                    fillPivotCells(grid, nextLevel, pos, node.getDepth() + pos - skip, spanStart, spanEnd, values);
                    // Span, currentIndex, activeLevel and selectedIndex are saved here and
                    // restored after the totals, so the next sibling sees this level's state.
                    int savedLevel = this.activeLevel;
                    int savedIndex = currentIndex;
                    currentIndex = pivotTable2.hasDataField() ? 0 : currentIndex;
                    int[] bounds = this.span;
                    int savedStart = bounds[0];
                    int savedEnd = bounds[1];
                    // Emits the total cells that follow the expanded group.
                    while (true) {
                        int offset = this.colOffset;
                        if (offset >= end) {
                            break;
                        }
                        TreeNode total = nodes[offset];
                        if (total == null || !total.isEnabled()) {
                            break;
                        }
                        int[] totalBounds = this.span;
                        totalBounds[0] = spanStart;
                        totalBounds[1] = spanEnd;
                        Object value = getTotalValue(indexMap, spanStart, spanEnd, total.getTotalType());
                        if (values != null) {
                            values.add(this.colOffset, value);
                        }
                        int nextOffset = this.colOffset + 1;
                        this.colOffset = nextOffset;
                        // The index for the following total comes from the node after the next
                        // column when one exists; otherwise the current index is kept.
                        if (nodes.length > nextOffset + 1) {
                            int nextIndex;
                            if (nodes[nextOffset + 1] == null) {
                                nextIndex = currentIndex;
                            } else {
                                nextOffset++;
                                nextIndex = nodes[nextOffset].getSize();
                            }
                            currentIndex = nextIndex;
                        }
                    }
                    int[] restored = this.span;
                    restored[0] = savedStart;
                    restored[1] = savedEnd;
                    currentIndex = savedIndex;
                    this.activeLevel = savedLevel;
                    pos = this.colOffset;
                    this.selectedIndex = savedSelected;
                    continue;
                }
                // When the data field row is below this level, one value is emitted per data
                // field, with currentIndex set to that data field while it is read.
                if (grid.hasDataField() && grid.getDataIndex() > level) {
                    int dataCount = dataModel.getDataInfo().getDataCount();
                    int savedIndex = currentIndex;
                    for (int dataIndex = 0; dataIndex < dataCount; dataIndex++) {
                        currentIndex = dataIndex;
                        Object value = getValue(indexMap, spanStart, spanEnd);
                        if (values != null) {
                            values.add(this.colOffset, value);
                        }
                        this.colOffset++;
                    }
                    currentIndex = savedIndex;
                } else {
                    Object value = getValue(indexMap, spanStart, spanEnd);
                    if (values != null) {
                        values.add(this.colOffset, value);
                    }
                    this.colOffset++;
                }
                pos = this.colOffset;
                this.selectedIndex = savedSelected;
            }
        }
    }

    private int[] drawPivotLayout(Worksheet sheet, int style, int rowShift, int columnShift, boolean merge, Vector<BasicRange> ranges) {
        TreeNode[][] pivotCell = pivotTable2.getPivotCell();
        DCellAttr attr = new DCellAttr();
        SpreadsheetBook book = sheet.getBook();
        // A single field, or two fields where one is the data field, never merges, whatever the
        // caller asked for.
        boolean mergeCells = dataModel.getFields().size() == 1 || dataModel.getFields().size() == 2 && pivotTable2.hasDataField() ? false : merge;
        if (pivotCell == null) {
            // Without header cells, the result has one entry fewer than the body's column count.
            int[] result = new int[bodyRange.getColumnCount() - 1];
            // Styles outside -1..20 get no formatting; -1 and 13 get only the borders, and 10, 14,
            // 16 and 19 get a black fill with bold white text.
            if (style >= -1 && style <= 20) {
                if (style != -1 && style != 13) {
                    if (style != 10 && style != 14 && style != 16 && style != 19) {
                        Color color;
                        if (style == 11) {
                            color = Color.LIGHT_GRAY;
                            attr.setBackground(book, color);
                        } else if (style == 15) {
                            color = ColorUtil.BAND_COLOR;
                            attr.setBackground(book, color);
                        } else if (style == 17 || style == 18) {
                            color = Color.WHITE;
                            attr.setBackground(book, color);
                        }
                    } else {
                        attr.setBackground(book, Color.BLACK);
                        attr.hasFGround = true;
                        attr.fontColor = Color.WHITE;
                        attr.setBold(true);
                    }
                }
                attr.hasTopB = true;
                attr.hasBottomB = true;
                attr.tbType = 0;
                attr.bbType = 0;
                attr.tbWidth = 0.25F;
                attr.bbWidth = 0.25F;
                setCellAttr(sheet, rowShift + bodyRange.r0(), columnShift + bodyRange.c0(), rowShift + bodyRange.r1(), columnShift + bodyRange.c1(), attr);
            }
            return result;
        }
        attr.setBold(style != -1);
        attr.hasLeftB = true;
        attr.lbType = 0;
        attr.lbWidth = 0.25F;
        int startCol = columnShift + bodyRange.c0();
        int startRow = rowShift + bodyRange.r0();
        int col;
        // For styles 10 and -1, the first header row gets one hairline-bordered cell per level,
        // and col continues after them.
        if (style == 10 || style == -1) {
            attr.hasTopB = true;
            attr.tbType = 0;
            attr.tbWidth = 0.25F;
            if (style == -1) {
                attr.hasRightB = true;
                attr.rbType = 0;
                attr.rbWidth = 0.25F;
            }
            int length = pivotCell.length;
            col = startCol;
            while (true) {
                int remaining = length - 1;
                if (length <= 0) {
                    break;
                }
                setSingleCellAttr(sheet, startRow, col, attr);
                col++;
                length = remaining;
            }
            attr.clear();
            attr.hasTopB = true;
            attr.tbType = 0;
            attr.tbWidth = 0.25F;
        } else {
            if (style == 15) {
                attr.setBackground(book, ColorUtil.BAND_COLOR);
                attr.hasLeftB = false;
                attr.lbType = -1;
                attr.lbWidth = 0.0F;
            } else {
                attr.lbColor = Color.WHITE;
            }
            col = startCol;
        }
        int columns = pivotCell[0].length;
        // The rest of the first header row runs up to the last pivot column; an out-of-range style
        // passes null.
        setCellAttr(sheet, startRow, col, startRow, columns + startCol - 1, style < -1 || style > 20 ? null : attr);
        int currentRow = startRow + 1;
        int levels = pivotCell.length;
        int[] result = new int[pivotCell[0].length];
        int[] styles = buildHeaderStyles(book, style, mergeCells, levels);
        FieldDescriptor field;
        int emptyLast;
        // emptyLast is set when the field just above the last level is a LineItem with no filter
        // ids.
        if (levels > 1 && (field = pivotTable2.getField(levels - 2)) instanceof LineItem
                && ((LineItem) field).getFilterIds().length == 0) {
            emptyLast = 1;
        } else {
            emptyLast = 0;
        }
        int band = 0;
        int level = 0;
        while (level < levels) {
            TreeNode[] nodes = pivotCell[level];
            // band is the offset into styles: 0 for the top level and 10 for the last level.
            // Levels in between keep the band of the level above.
            if (style != -1 && style != 16 && style != 14 && style != 13 && style != 12) {
                if (level == 0) {
                    band = 0;
                } else if (level == levels - 1) {
                    band = 10;
                }
            } else if (level != levels - 1) {
                if (level == 0) {
                    band = 0;
                }
            } else if (emptyLast != 0 && level >= 1) {
                band = 11;
            } else {
                band = 10;
            }
            int count = 0;
            for (int c = 0; c < columns; c++) {
                int cellCol = c + startCol;
                if (nodes[c] == null) {
                    int above = level - 1;
                    // An empty cell under a collapsed header gets a bottom border so the header's
                    // block looks closed.
                    if (above >= 0 && pivotCell[above][c] != null && !((PivotField) pivotCell[above][c]).expanded) {
                        DCellAttr bottom = new DCellAttr();
                        bottom.hasBottomB = true;
                        bottom.bbType = 0;
                        bottom.bbWidth = 0.25F;
                        setSingleCellAttr(sheet, currentRow, cellCol, bottom);
                    }
                    // With style 12, top-level columns alternate bands; count rises at each
                    // disabled node, so the banding flips after every such node.
                    if (style == 12 && level != levels - 1 && level == 0 && count % 2 != 0 && band == 0) {
                        result[c] = 3;
                    }
                }
                if (nodes[c] != null) {
                    if (style == 12 && level != levels - 1 && level == 0) {
                        if (count % 2 != 0) {
                            band = 10;
                        } else {
                            result[c] = 3;
                            band = 0;
                        }
                        if (!nodes[c].isEnabled()) {
                            count++;
                        }
                    }
                    int fromRow;
                    int toRow;
                    int toCol;
                    int attrIndex;
                    if (!nodes[c].isEnabled() && ((PivotField) nodes[c]).expanded) {
                        if (band != 10 && band != 11) {
                            if (mergeCells) {
                                int depth = nodes[c].getDepth();
                                if (depth > 1) {
                                    // Merges depth - 1 cells. For example, c = 3 with depth 4
                                    // merges three cells, and c becomes 5, so the loop resumes at
                                    // column 6.
                                    int lastCol = cellCol + depth - 2;
                                    applyAttrIndex(sheet, currentRow, cellCol, currentRow, lastCol, styles[band]);
                                    ranges.addElement(new BasicRange(currentRow, cellCol, currentRow, lastCol));
                                    c = c - 2 + depth;
                                    continue;
                                }
                                // A depth of 0 or less leaves the cell unstyled.
                                if (depth != 1) {
                                    continue;
                                }
                                attrIndex = styles[band];
                                fromRow = currentRow;
                                toRow = currentRow;
                            } else {
                                attrIndex = styles[band];
                                fromRow = currentRow;
                                toRow = currentRow;
                            }
                        } else {
                            attrIndex = styles[band];
                            fromRow = currentRow;
                            toRow = currentRow;
                        }
                        toCol = cellCol;
                    } else {
                        if (band != 10 && band != 11) {
                            // result[c] records which level, counted from 1, places a header in
                            // column c; 3 instead marks a style-12 band column.
                            result[c] = level + 1;
                            if (mergeCells && levels - level - 1 > 0) {
                                // Merges down to the last level's row. For example, with 4 levels
                                // at level 1, the rows run from currentRow to currentRow + 2.
                                int lastRow = currentRow + levels - level - 1;
                                applyAttrIndex(sheet, currentRow, cellCol, lastRow, cellCol, styles[band + 2]);
                                ranges.addElement(new BasicRange(currentRow, cellCol, lastRow, cellCol));
                                continue;
                            }
                            applyAttrIndex(sheet, currentRow, cellCol, currentRow, cellCol, styles[band + 2]);
                            int next = band + 3;
                            // A style entry of -2 means the rows below the header get no separate
                            // attribute.
                            if (styles[next] == -2) {
                                continue;
                            }
                            fromRow = currentRow + 1;
                            toRow = currentRow + levels - level - 1;
                            attrIndex = styles[next];
                        } else {
                            attrIndex = styles[band];
                            fromRow = currentRow;
                            toRow = currentRow;
                        }
                        toCol = cellCol;
                    }
                    applyAttrIndex(sheet, fromRow, cellCol, toRow, toCol, attrIndex);
                } else {
                    int attrIndex;
                    // Empty cells take the band's fill unless a header at level 1 or 2 already
                    // claims the column; on the last level those columns get end-of-column styles
                    // instead.
                    if (result[c] != 1 && (result[c] != 2 && band != 10)) {
                        attrIndex = styles[band + 1];
                    } else {
                        if (band != 10) {
                            continue;
                        }
                        if (result[c] <= 0) {
                            applyAttrIndex(sheet, currentRow, cellCol, currentRow, cellCol, styles[10]);
                            continue;
                        }
                        if (result[c] == 1 && !mergeCells) {
                            attrIndex = styles[4];
                        } else {
                            if (result[c] <= 1 || mergeCells) {
                                continue;
                            }
                            attrIndex = styles[9];
                        }
                    }
                    applyAttrIndex(sheet, currentRow, cellCol, currentRow, cellCol, attrIndex);
                }
            }
            level++;
            currentRow++;
        }
        return result;
    }
}
