/*
 * Static helpers for pivot tables on worksheets. Each pivot keeps its parts (page area above the
 * origin, edit range, bounds, data range and the corner between them) relative to its current
 * range's origin, so helpers either shift parts into sheet coordinates or subtract the origin
 * before hit testing. getCellInfo packs area, hit type, field and item into a long that getArea,
 * getHitType, getFieldIndex and getItemIndex decode, and canEditCell, editCell and
 * getDataCellItems act on it; hitTest returns a smaller int for drag and drop. Other helpers
 * refuse edits cutting through pivots, shift pivots and source ranges on insert or delete, and
 * keep the book's cache vector matched to its stored id list.
 */
package emo.ss.model.pivot.model;

import com.android.java.awt.Point;

import app.util.AwManager;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonobj.CellReference;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.object.CellAddress;
import emo.doors.object.FormulaCommonError;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TreeNode;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.model.ComposeElement;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.ctrl.SheetView;
import emo.ss.model.FieldListPanel;
import emo.ss.model.groupcache.CellRangeData;
import emo.ss.model.groupcache.GroupedDataCache;
import emo.ss.model.groupcache.LineCell;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.groupcache.PivotDataModel;
import emo.ss.model.groupcache.PivotItemList;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.ss.filter.RangeOps;
import emo.ss1.undo.UndoEdit;

import java.util.Vector;

/**
 * 透视表工具类.
 * 提供单元格命中测试、区域检查、透视缓存管理及撤销处理等功能.
 */
public class PivotTableUtils {
    private static int resultColumn;
    private static int resultRow;
    // 透视表选区监听器列表
    private static Vector<PivotSelectionHandler> selectionListeners;

    static {
        new Point(16, 16);
    }

    /**
     * Turns a drop over the edit range or the bounds into an insertion position among fieldCount
     * fields, writing its sheet cell to resultRow and resultColumn. A low nibble of 2 in hit means
     * the fields run across columns; any other value means they run down rows, and the result is
     * then forced to kind 3. The drag state in markers >> 16 holds an area code in its low nibble
     * and the dragged field's index in bits 8-15; when that code equals the target's own kind (2
     * or 3), a field is being moved within the same list.
     */
    private static int computeEdgeHit(BasicRange range, int fieldCount, int index, int markers, int rowOffset,
            int columnOffset, int hit) {
        int startRow = range.getStartRow();
        int dragState = markers >> 16;
        int step = 0;
        if ((hit & 0xf) == 2) {
            int hitIndex;
            // Drop from another area, so a new slot is chosen: with no fields the slot is 0,
            // otherwise markers bit 0x100 places it after the hovered field. Bit 0x20 marks the
            // result as an insertion.
            if ((dragState & 0xf) != 2) {
                if (fieldCount == 0) {
                    index = 0;
                } else if ((markers & 0x100) != 0) {
                    index++;
                }
                hit |= 0x20;
                hitIndex = index;
            } else {
                // Moving within the same list: a different hovered index sets 0x20, and when the
                // dragged field sits before it the marker column moves one further, so dragging
                // field 0 over index 2 reports index 2 but places the marker at column offset 3.
                int dragIndex = (char) dragState >> 8;
                if (dragIndex != index) {
                    hit |= 0x20;
                    hitIndex = index;
                    index = dragIndex < index ? index + 1 : index;
                } else {
                    hitIndex = index;
                }
            }
            // rowOffset and columnOffset are the pivot origin, so the marker lands on the range's
            // first row and the chosen column in sheet coordinates; for example range start column
            // 1, index 2 and origin column 4 give column 7.
            resultRow = startRow + rowOffset;
            range.getEndRow();
            resultColumn = range.getStartColumn() + index + columnOffset;
            if (fieldCount != 0) {
                int insertFlag = hit & 0x20;
            }
            // The hovered index goes above the kind and flag bits: index 2 with hit 2 | 0x20
            // returns 0x222.
            return hitIndex << 8 | hit;
        }
        int rowStep = 1;
        int hitIndex;
        // Vertical list, dropped from another area. A single-row range advances only on bit 0x200;
        // a taller range advances on 0x100 when hit is non-zero or on 0x200 when it is zero, and
        // then puts the marker one row lower through rowStep.
        if ((dragState & 0xf) != 3) {
            if (fieldCount == 0) {
                index = 0;
                step = 1;
            } else if (startRow == range.getEndRow()) {
                if ((markers & 0x200) != 0) {
                    index++;
                }
            } else {
                if (hit != 0 && (markers & 0x100) != 0 || hit == 0 && (markers & 0x200) != 0) {
                    index++;
                }
                step = 1;
            }
            // The slot is capped at fieldCount, which means after the last field.
            if (index > fieldCount) {
                index = fieldCount;
            }
            hit |= 0x20;
            hitIndex = index;
            rowStep = step;
        } else {
            // Moving within the same list can only target an existing field, so the index is
            // capped at fieldCount - 1.
            if (index >= fieldCount) {
                index = fieldCount - 1;
            }
            int dragIndex = (char) dragState >> 8;
            if (dragIndex != index) {
                hit |= 0x20;
                hitIndex = index;
                index = dragIndex < index ? index + 1 : index;
            } else {
                hitIndex = index;
            }
        }
        resultColumn = range.getStartColumn() + columnOffset;
        range.getEndColumn();
        int baseRow = startRow + rowOffset;
        if (fieldCount == 0) {
            resultRow = baseRow;
            range.getEndRow();
        } else {
            // Example: range start row 1, origin row 10, index 2 and rowStep 1 give resultRow 11 +
            // 2 + 1 = 14.
            resultRow = baseRow + index + rowStep;
            int insertFlag = hit & 0x20;
        }
        // Kind bits are forced to 3, so every vertical drop reports with the same kind as a bounds
        // hit, even when it came from the corner.
        return hit | 3 | hitIndex << 8;
    }

    /**
     * 计算一个绝对坐标点的hitTest结果.
     *
     * @param sheet 透视表
     * @param row 绝对坐标点的行号
     * @param column 绝对坐标点的列号
     * @param markers 方式常量.
     * @return 编码后的命中结果
     */
    public static int hitTest(SheetObjects sheet, int row, int column, int markers) {
        // Converts the absolute cell to offsets from the pivot origin; a negative rowIndex means
        // the cell lies above the origin, in the page area of the visible range. The returned int
        // holds the part hit in its low nibble (1 page area, 2 edit range, 3 bounds, 4 data range,
        // 5 corner), flag bits 0x10 and 0x20 and an index from bit 8 up; 0 means no hit. markers
        // bit 8 selects drop mode, in which the drop position is also written to resultRow and
        // resultColumn.
        BasicRange origin = sheet.getCurrentRange();
        int startRow = origin.getStartRow();
        int startColumn = origin.getStartColumn();
        int rowIndex = row - startRow;
        int columnIndex = column - startColumn;
        int headerFlag = 16;
        int hitKind = 2;
        int hitValue = 0;
        // Cells above the origin count only when their column lies between the origin and the
        // visible range's last column.
        if (rowIndex < 0) {
            BasicRange visibleRange = sheet.getVisibleRange();
            if (columnIndex >= 0 && columnIndex <= visibleRange.getEndColumn()) {
                // offset is the row within the page area counted from the visible range's first
                // row; insideRows is false for rows above that row or past its end row.
                int offset = rowIndex - visibleRange.getStartRow();
                boolean insideRows = offset >= 0 && rowIndex <= visibleRange.getEndRow();
                int dropping = markers & 8;
                // Outside drop mode, rows outside the page area give 0, and without markers bits 2
                // or 4 the bare kind 1 is returned with no field.
                if (dropping == 0) {
                    if (!insideRows) {
                        return 0;
                    }
                    if ((markers & 6) == 0) {
                        return 1;
                    }
                }
                PivotDataModel model = ((PivotCellLayout) sheet).getDataModel();
                int fieldCount = model.getColumnFields().size();
                boolean rowMajor = model.isDownThenOver();
                int layout = model.getLayoutMode();
                // Layout mode 1 is folded into mode 0 with the fill direction flipped; layout then
                // acts as the number of fields per group, and 0 puts all fields in a single run.
                if (layout == 1) {
                    rowMajor ^= true;
                    layout = 0;
                }
                int dragState = markers >> 16;
                // Each page field takes three columns: parts 0 and 1 hit the field, part 2 is the
                // gap; only part 0 keeps the 0x10 flag.
                int slot = columnIndex / 3;
                if (dropping == 0) {
                    int fieldIndex;
                    if (rowMajor) {
                        // Example: layout 2 filled across, offset 1 and columnIndex 4 give slot 1
                        // and fieldIndex 2 * 1 + 1 = 3; part 1 clears 0x10, so with at least 4
                        // fields the result is 1 | 3 << 8 = 0x301.
                        fieldIndex = offset + slot * layout;
                    } else {
                        fieldIndex = layout * offset + slot;
                    }
                    int part = columnIndex % 3;
                    if (fieldIndex < fieldCount && part != 2) {
                        if (part != 0) {
                            headerFlag = 0;
                        }
                    } else {
                        // A gap or an index past the last field returns 0 unless markers bit 1
                        // asks for the miss to still count, in which case the index is -1.
                        if ((markers & 1) == 0) {
                            return 0;
                        }
                        fieldIndex = -1;
                        headerFlag = 0;
                    }
                    return headerFlag | 1 | fieldIndex << 8;
                }
                // In drop mode, drag state bit 0x40 refuses any drop on the page area.
                if ((dragState & 0x40) != 0) {
                    return 0;
                }
                int flags;
                // An empty page area takes the drop at its first cell, flagged as an insertion.
                if (fieldCount == 0) {
                    resultColumn = startColumn;
                    visibleRange.getEndColumn();
                    resultRow = visibleRange.getStartRow() + startRow;
                    visibleRange.getEndRow();
                    flags = 32;
                } else {
                    // dragMode 0 means the dragged field comes from the page area itself (area
                    // code 1); any other value is a new insertion.
                    int dragMode = (dragState & 0xf) - 1;
                    if (rowMajor) {
                        // Filled down: columns right of the last used group are refused, e.g. 5
                        // fields at 2 per group give (4 / 2) * 3 + 2 = 8. Rows below the area map
                        // to fieldCount and rows above to slot * layout - 1.
                        if (fieldCount > 0 && layout > 0 && columnIndex >= (fieldCount - 1) / layout * 3 + 2) {
                            return 0;
                        }
                        if (insideRows) {
                            slot = offset + slot * layout;
                        } else if (offset > 0) {
                            slot = fieldCount;
                        } else {
                            slot = slot * layout - 1;
                        }
                        if (dragMode != 0) {
                            // For an insertion, bit 0x200 places it after the hovered field, and
                            // the slot is clamped to 0..fieldCount.
                            if ((markers & 0x200) != 0) {
                                slot++;
                            }
                            if (slot >= 0) {
                                if (slot > fieldCount) {
                                    slot = fieldCount;
                                }
                            } else {
                                slot = 0;
                            }
                        }
                    } else {
                        // Filled across: columns beyond layout groups (layout * 3 - 1 onward) are
                        // refused, and rows below the area insert at the end.
                        if (fieldCount > 0 && layout > 0 && columnIndex >= layout * 3 - 1) {
                            return 0;
                        }
                        if (insideRows) {
                            slot = offset * layout + slot;
                        } else if (offset >= 0) {
                            slot = fieldCount;
                        }
                        if (dragMode != 0) {
                            int part = columnIndex % 3;
                            // An insertion lands after the hovered field when the gap column is
                            // hit, or the second column with bit 0x100 set.
                            slot = part == 2 || part == 1 & (markers & 0x100) != 0 ? slot + 1 : slot;
                            if (slot >= 0) {
                                if (slot > fieldCount) {
                                    slot = fieldCount;
                                }
                            } else {
                                slot = 0;
                            }
                        }
                    }
                    int hitIndex;
                    if (dragMode != 0) {
                        hitIndex = slot;
                        flags = 32;
                    } else {
                        // Moving within the page area: the slot is clamped to an existing field,
                        // and a different target sets 0x20 and shifts the marker one slot on when
                        // the dragged field precedes it.
                        if (slot < 0) {
                            slot = 0;
                        } else if (slot >= fieldCount) {
                            slot = fieldCount - 1;
                        }
                        int dragIndex = (char) dragState >> 8;
                        if (dragIndex != slot) {
                            flags = 32;
                            hitIndex = slot;
                            slot = dragIndex < slot ? slot + 1 : slot;
                        } else {
                            flags = 0;
                            hitIndex = slot;
                        }
                    }
                    // Turns the slot back into a cell. Filled down, slot / layout picks the
                    // three-column group and slot % layout the row; filled across the roles swap.
                    // Example filled down, layout 2, slot 3: column startColumn + 3, row visible
                    // start + startRow + 1.
                    if (rowMajor) {
                        if (layout == 0) {
                            resultColumn = startColumn;
                            visibleRange.getEndColumn();
                        } else {
                            resultColumn = slot / layout * 3 + startColumn;
                            slot %= layout;
                        }
                        resultRow = slot + visibleRange.getStartRow() + startRow;
                        int insertFlag = flags & 0x20;
                    } else {
                        resultColumn = (layout == 0 ? slot : slot % layout) * 3 + startColumn;
                        int insertFlag = flags & 0x20;
                        if (layout != 0) {
                            hitValue = slot / layout;
                        }
                        resultRow = hitValue + visibleRange.getStartRow() + startRow;
                    }
                    // hitValue, used above for the row group, is reset to the hovered index for
                    // the return value.
                    hitValue = hitIndex;
                }
                return flags | 1 | hitValue << 8;
            }
            return 0;
        }
        // Edit range hits: without markers bits 2 or 8 the bare kind 2 is returned; otherwise
        // fieldIndex is the column offset within the range.
        BasicRange editRange = sheet.getEditRange();
        if (editRange != null && editRange.contains(rowIndex, columnIndex)) {
            if ((markers & 0xa) != 0) {
                int fieldIndex = columnIndex - editRange.getStartColumn();
                if (rowIndex == editRange.getStartRow()) {
                    // On the range's first row, with bit 4 set, a column past the last row field
                    // gives code 82 instead of 18.
                    hitKind = (markers & 4) != 0
                            && fieldIndex >= ((PivotCellLayout) sheet).getDataModel().getRowFields().size() ? 82 : 18;
                } else if ((markers & 0x10) != 0) {
                    PivotCellLayout pivot = (PivotCellLayout) sheet;
                    // With bit 0x10, a column whose header at (fieldIndex << 8 | 2) is a
                    // PivotItemList reports the cell value's index in getDataFields, coded 0x32.
                    if (pivot.getDataModel().getHeaderAt(fieldIndex << 8 | 2) instanceof PivotItemList) {
                        Object value = sheet.getValueAt(rowIndex, columnIndex, false);
                        if (value != null) {
                            int indexOf = pivot.getDataFields().indexOf(value);
                            if (indexOf >= 0) {
                                return indexOf << 8 | 0x32;
                            }
                        }
                    }
                }
                // Drop mode hands the hit to computeEdgeHit with the row-field count and kind 2,
                // so these fields are treated as laid out across columns.
                if ((markers & 8) != 0) {
                    return computeEdgeHit(editRange, ((PivotCellLayout) sheet).getDataModel().getRowFields().size(),
                            fieldIndex, markers, startRow, startColumn, hitKind);
                }
                return fieldIndex << 8 | hitKind;
            }
            return 2;
        }
        BasicRange bounds = sheet.getBounds();
        if (bounds != null && bounds.contains(rowIndex, columnIndex)) {
            if ((markers & 0xa) != 0) {
                // Bounds hits: itemIndex is the row below the bounds' first row; a negative value
                // means the first row itself, where the index becomes the column offset instead.
                int itemIndex = rowIndex - bounds.getStartRow() - 1;
                PivotCellLayout pivot = (PivotCellLayout) sheet;
                PivotDataModel model = pivot.getDataModel();
                if (itemIndex < 0) {
                    itemIndex = columnIndex - bounds.getStartColumn();
                    // With bit 4, an empty first-row cell gives flag 80, and a cell differing from
                    // the header at (itemIndex << 8 | 3) returns code 0x16 at once; otherwise flag
                    // 16 stays.
                    if ((markers & 4) != 0) {
                        Object cell = sheet.getCell(rowIndex, columnIndex, false);
                        if (cell == null) {
                            headerFlag = 80;
                        } else {
                            int shifted = itemIndex << 8;
                            if (model.getHeaderAt(shifted | 3) != cell) {
                                return shifted | 0x16;
                            }
                        }
                    }
                    hitValue = headerFlag;
                } else if ((markers & 0x10) != 0 && model.getHeaderAt(itemIndex << 8 | 3) instanceof PivotItemList) {
                    Object cell = sheet.getCell(rowIndex, columnIndex, false);
                    if (cell != null) {
                        int indexOf = pivot.getDataFields().indexOf(cell);
                        if (indexOf >= 0) {
                            return indexOf << 8 | 0x33;
                        }
                    }
                }
                // Drop mode passes hitValue as the hit: 16 or 80 on the first row, 0 below it;
                // none has low nibble 2, so computeEdgeHit treats the bounds as a vertical list.
                if ((markers & 8) != 0) {
                    return computeEdgeHit(bounds, model.getDataFields().size(), itemIndex, markers, startRow,
                            startColumn, hitValue);
                }
                return itemIndex << 8 | hitValue | 3;
            }
            return 3;
        }
        BasicRange dataRange = sheet.getRange();
        boolean contains = dataRange.contains(rowIndex, columnIndex);
        int area = 5;
        // Inside the data range a non-drop hit is just kind 4; a drop falls through to the end of
        // the method with area 4.
        if (contains) {
            if ((markers & 8) == 0) {
                return 4;
            }
            area = 4;
        } else {
            // Otherwise only the corner counts: rows from the bounds' first row up to, but not
            // including, the edit range's first row, and columns of the edit range; anything else
            // returns 0.
            if (editRange == null || bounds == null || rowIndex < bounds.getStartRow()
                    || rowIndex >= editRange.getStartRow() || columnIndex < editRange.getStartColumn()
                    || columnIndex > editRange.getEndColumn()) {
                return 0;
            }
            PivotDataModel model = ((PivotCellLayout) sheet).getDataModel();
            if ((markers & 8) == 0) {
                // Without drop mode the corner gives 5, or 21 for its top-left cell when there is
                // exactly one page field and bits 2 or 4 are set.
                if ((markers & 6) != 0 && rowIndex == bounds.getStartRow()
                        && columnIndex == editRange.getStartColumn() && model.getPageFields().size() == 1) {
                    return 21;
                }
                return 5;
            }
            // In drop mode the top-left corner cell of a pivot with exactly one page field falls
            // through to the data-range result; other corner cells go to computeEdgeHit.
            if (model.getPageFields().size() > 1 || rowIndex != bounds.getStartRow()
                    || columnIndex != editRange.getStartColumn()) {
                // diagonal compares the distance to the edit range's first row with the distance
                // to the bounds' first column, splitting the corner along a diagonal. Example:
                // edit start row 4, row 2, bounds start column 3, column 1 give 2 - 2 = 0, which
                // goes to the bounds side only with bit 0x400.
                int diagonal = editRange.getStartRow() - rowIndex - (bounds.getStartColumn() - columnIndex);
                if (diagonal >= 0 && (diagonal != 0 || (markers & 0x400) != 0)) {
                    int itemIndex = rowIndex - bounds.getStartRow() - 1;
                    // A row above the first item row inserts at item 0, and clearing 0x200 keeps
                    // computeEdgeHit from moving it past that item.
                    if (itemIndex < 0) {
                        markers &= ~0x200;
                        itemIndex = 0;
                    }
                    return computeEdgeHit(bounds, model.getDataFields().size(), itemIndex, markers, startRow,
                            startColumn, 0);
                }
                // The other side of the diagonal drops into the row-field list, treated as laid
                // out across columns.
                return computeEdgeHit(editRange, model.getRowFields().size(),
                        columnIndex - editRange.getStartColumn(), markers, startRow, startColumn, 2);
            }
        }
        // A drop on the data range targets its first cell; the 0x20 insertion flag is set unless
        // drag state bit 0x40 is present.
        resultColumn = dataRange.getStartColumn() + startColumn;
        dataRange.getEndColumn();
        resultRow = dataRange.getStartRow() + startRow;
        dataRange.getEndRow();
        if ((markers >> 16 & 0x40) == 0) {
            return 0x20 | area;
        }
        return area;
    }

    /**
     * Reads the low 16 bits of a getCellInfo result; the all-ones value 65535 reads as -1, meaning
     * no item.
     */
    public static int getItemIndex(long info) {
        int index = (int) (info >>> 0 & 0xffffL);
        return index >= 65535 ? -1 : index;
    }

    /**
     * Copies the visible range into sheet coordinates by adding the pivot origin; a missing
     * visible range, or one starting at relative row 0, yields null.
     */
    public static BasicRange getVisibleRangeOnSheet(SheetObjects pivot) {
        BasicRange origin = pivot.getCurrentRange();
        BasicRange visibleRange = pivot.getVisibleRange();
        if (visibleRange != null && visibleRange.getStartRow() != 0) {
            BasicRange result = new BasicRange(visibleRange);
            int startRow = origin.getStartRow();
            int startColumn = origin.getStartColumn();
            result.set(result.getStartRow() + startRow, result.getStartColumn() + startColumn,
                    result.getEndRow() + startRow, result.getEndColumn() + startColumn);
            return result;
        }
        return null;
    }

    /**
     * Each buttons entry holds a line-item id in [0], a relative row in [1] and a column in [2]; a
     * button covers its column (hit type 14) and the next column (hit type 15). The descending
     * loop lets the lowest-indexed matching entry win. The result uses area 1 with the field index
     * clipped to 9 bits and item bits left 0.
     */
    private static long hitTestPageButtons(SheetObjects pivot, int row, int column, int[][] buttons) {
        if (buttons == null) {
            return 0L;
        }
        int fieldIndex = -1;
        int hitType = 0;
        for (int i = buttons.length - 1; i >= 0; i--) {
            if (buttons[i][1] == row) {
                if (buttons[i][2] == column) {
                    fieldIndex = ((PivotCellLayout) pivot).getDataModel().getLineItem(buttons[i][0]).getIndex();
                    hitType = 14;
                } else if (buttons[i][2] + 1 == column) {
                    fieldIndex = ((PivotCellLayout) pivot).getDataModel().getLineItem(buttons[i][0]).getIndex();
                    hitType = 15;
                }
            }
        }
        if (fieldIndex < 0) {
            return 0L;
        }
        return 0x400000000L | hitType << 25 | (fieldIndex & 0x1ff) << 16;
    }

    /**
     * Takes absolute coordinates and returns the first pivot on the sheet, in array order, for
     * which containsCell holds, or null.
     */
    public static SheetObjects findPivot(Worksheet sheet, int row, int column) {
        SheetObjects[] pivots = ((Sheet) sheet).getPivot();
        if (pivots != null && pivots.length != 0) {
            for (int i = 0; i < pivots.length; i++) {
                if (containsCell(pivots[i], row, column)) {
                    return pivots[i];
                }
            }
        }
        return null;
    }

    // 结果编码: 34-36位为区域, 25-29位为命中类型, 16-24位为字段索引, 低16位为项目索引.
    public static long getCellInfo(SheetObjects pivot, int row, int column) {
        // Expects coordinates relative to the pivot origin. Parts are tried in order: page buttons
        // for negative rows, then the edit range, the bounds and the data range. A cell in none of
        // them yields a fixed code only when it lies above and left of the data range and the
        // pivot has exactly one data field, else 0.
        if (row < 0) {
            return hitTestPageButtons(pivot, row, column, pivot.getIndexes());
        }
        BasicRange editRange = pivot.getEditRange();
        if (editRange.contains(row, column)) {
            return hitTestEditRange(pivot, editRange, row, column);
        }
        BasicRange bounds = pivot.getBounds();
        if (bounds.contains(row, column)) {
            return hitTestBounds(pivot, bounds, row, column);
        }
        BasicRange dataRange = pivot.getRange();
        if (dataRange.contains(row, column)) {
            return hitTestRange(pivot, dataRange, row, column);
        }
        return row < dataRange.getStartRow() && column < dataRange.getStartColumn()
                && ((PivotCellLayout) pivot).getDataFields().size() == 1 ? 86469771264L : 0L;
    }

    /**
     * Resolves the reference's sheet, normalises the rectangle so its end is not before its start,
     * and returns the pivot it overlaps; null when the sheet cannot be resolved, has no pivots, or
     * none overlaps.
     */
    private static SheetObjects findPivotByReference(CellReference ref, Worksheet sheet) {
        Worksheet target = getReferencedSheet(ref, sheet);
        if (target == null) {
            return null;
        }
        SheetObjects[] pivots = ((Sheet) target).getPivot();
        if (pivots != null && pivots.length != 0) {
            int startRow = ref.startRow;
            int endRow = Math.max(startRow, ref.endRow);
            int startColumn = ref.startCol;
            int endColumn = Math.max(startColumn, ref.endCol);
            SheetObjects found = null;
            for (int i = pivots.length - 1; i >= 0; i--) {
                if (overlaps(pivots[i], startRow, startColumn, endRow, endColumn)) {
                    // 引用区域与多个透视表相交时不确定
                    if (found != null) {
                        return null;
                    }
                    found = pivots[i];
                }
            }
            return found;
        }
        return null;
    }

    /**
     * For an absolute cell inside a pivot's data range, lists the data item's name, the pivot
     * origin, then a field name and item value pair for each non-leaf node on the cell's row path
     * and column path. Returns null when the cell is in no pivot or not in area 4, the data list
     * is empty, or the hit type is 12.
     */
    public static Vector<Object> getDataCellItems(Worksheet sheet, int row, int column) {
        SheetObjects pivot = findPivot(sheet, row, column);
        if (pivot == null) {
            return null;
        }
        BasicRange origin = pivot.getCurrentRange();
        int rowIndex = row - origin.getStartRow();
        int columnIndex = column - origin.getStartColumn();
        long info = getCellInfo(pivot, rowIndex, columnIndex);
        if (getArea(info) != 4) {
            return null;
        }
        PivotCellLayout layout = (PivotCellLayout) pivot;
        PivotItemList dataItems = layout.getDataModel().getDataFieldList();
        if (dataItems.getSize() == 0) {
            return null;
        }
        if (getHitType(info) == 12) {
            return null;
        }
        String dataName = dataItems.getItemName(getFieldIndex(info));
        // Both axes fill the same path: the row axis at the row's offset below the edit range's
        // first row, then the column axis at the column's offset from the bounds' first column.
        Vector<TreeNode> path = new Vector<>();
        ((PivotCellGrid) pivot.getRanges()).collectColumnCells(path, rowIndex - pivot.getEditRange().getStartRow() - 1);
        ((PivotCellGrid) pivot.getRangeList()).collectColumnCells(path, columnIndex - pivot.getBounds().getStartColumn());
        Vector<Object> result = new Vector<>();
        result.add(dataName);
        result.add(origin);
        PivotDataModel model = layout.getDataModel();
        int size = path.size();
        for (int i = 0; i < size; i++) {
            // Leaf nodes are skipped; for the others getSize serves as the field index and
            // getParentIndex as the item index.
            if (!path.get(i).isLeaf()) {
                TreeNode node = path.get(i);
                int fieldIndex = node.getSize();
                result.add(model.getLineItem(fieldIndex).getName());
                result.add(model.getItemValue(fieldIndex, node.getParentIndex()));
            }
        }
        return result;
    }

    /**
     * Evaluates a lookup whose arguments come in pairs. A reference followed by a string, with
     * exactly two arguments, is resolved through getByName; a list whose second argument is a
     * reference goes whole to getValues. Odd or short lists, other argument types and references
     * not matching exactly one pivot give error 13. Example: ("x", ref) goes to getValues, (ref,
     * "x") to getByName, and three arguments fail.
     */
    public static Object getPivotData(Worksheet sheet, Vector<?> params) {
        int size = params.size();
        if (size >= 2 && (size & 1) == 0) {
            Object first = params.get(0);
            Object second = params.get(1);
            if (first instanceof CellReference) {
                if (size == 2 && second instanceof String) {
                    SheetObjects pivot = findPivotByReference((CellReference) first, sheet);
                    if (pivot != null) {
                        return pivot.getByName((String) second);
                    }
                }
                return FormulaCommonError.getError(13);
            }
            if (!(second instanceof CellReference)) {
                return FormulaCommonError.getError(13);
            }
            SheetObjects pivot = findPivotByReference((CellReference) second, sheet);
            if (pivot == null) {
                return FormulaCommonError.getError(13);
            }
            return pivot.getValues(params);
        }
        return FormulaCommonError.getError(13);
    }

    /**
     * Bounding rectangle of the whole table in sheet coordinates: the visible range (used only
     * when page fields exist), the edit range and the bounds, joined and shifted by the origin.
     * Without page fields the union starts from the relative cell 0,0, so the origin cell is
     * included.
     */
    public static BasicRange getTableRange(SheetObjects pivot) {
        BasicRange visibleRange;
        if (((PivotCellLayout) pivot).getDataModel().getPageFields().size() > 0) {
            visibleRange = pivot.getVisibleRange();
        } else {
            visibleRange = null;
        }
        BasicRange union = (visibleRange == null ? new BasicRange(0, 0, 0, 0) : visibleRange)
                .union(pivot.getEditRange()).union(pivot.getBounds());
        BasicRange origin = pivot.getCurrentRange();
        int startRow = origin.getStartRow();
        int startColumn = origin.getStartColumn();
        BasicRange result = new BasicRange(union);
        result.set(result.getStartRow() + startRow, result.getStartColumn() + startColumn,
                result.getEndRow() + startRow, result.getEndColumn() + startColumn);
        return result;
    }

    /**
     * Returns the pivots whose getSelection rectangle lies wholly inside the given one; null
     * entries are skipped and the result lists pivots in reverse array order.
     */
    public static Vector<SheetObjects> getPivotsInRange(Worksheet sheet, int row1, int column1, int row2,
            int column2) {
        SheetObjects[] pivots = sheet.getPivot();
        Vector<SheetObjects> result = new Vector<>();
        if (pivots != null && pivots.length != 0) {
            int length = pivots.length;
            while (--length >= 0) {
                SheetObjects pivot = pivots[length];
                if (pivot == null) {
                    continue;
                }
                BasicRange range = pivot.getSelection();
                if (range.r0() >= row1 && range.c0() >= column1 && range.r1() <= row2 && range.c1() <= column2) {
                    result.addElement(pivot);
                }
            }
        }
        return result;
    }

    /**
     * Reads bits 34-36, the area code.
     */
    public static int getArea(long info) {
        return (int) (info >>> 34 & 7L);
    }

    /**
     * Sheet-coordinate copy of the edit range, or null when the pivot has none.
     */
    public static BasicRange getEditRangeOnSheet(SheetObjects pivot) {
        BasicRange origin = pivot.getCurrentRange();
        BasicRange editRange = pivot.getEditRange();
        if (editRange == null) {
            return null;
        }
        BasicRange result = new BasicRange(editRange);
        int startRow = origin.getStartRow();
        int startColumn = origin.getStartColumn();
        result.set(result.getStartRow() + startRow, result.getStartColumn() + startColumn,
                result.getEndRow() + startRow, result.getEndColumn() + startColumn);
        return result;
    }

    /**
     * Hit test for a cell in the edit range, the area 2 part. Its first row holds one header per
     * row field: a LineItem gives hit type 1 with its index, any other entry type 2 with field 0.
     * Lower rows look up the node grid, which is indexed [column][level]; rows past the grid fall
     * to the data-list rows at the bottom.
     */
    private static long hitTestEditRange(SheetObjects pivot, BasicRange range, int row, int column) {
        PivotCellLayout layout = (PivotCellLayout) pivot;
        Vector<FieldDescriptor> rowFields = layout.getDataModel().getRowFields();
        // With no row fields a fixed code is returned.
        if (rowFields.size() == 0) {
            return 34728837120L;
        }
        if (row == range.getStartRow()) {
            if (column >= rowFields.size()) {
                return 0L;
            }
            long type;
            long fieldIndex;
            if (rowFields.get(column) instanceof LineItem) {
                type = 1L;
                fieldIndex = ((LineItem) rowFields.get(column)).getIndex();
            } else {
                type = 2L;
                fieldIndex = 0L;
            }
            return (fieldIndex & 0x1ffL) << 16 | (type << 25 | 0x800000000L);
        }
        TreeNode[][] cells = pivot.getRanges().getPivotCell();
        // level is the row below the header row.
        int level = row - range.getStartRow() - 1;
        if (cells != null && level < cells[0].length) {
            // 将显示列换算为字段序号, 紧凑字段共用一列
            int size = rowFields.size();
            // Maps the display column to a field: a field that is visible and not last shares its
            // column with the next, so only hidden fields and the last field advance count.
            // Example: three fields with field 0 visible and display column 0: count stays 0 at i
            // = 0 and reaches 1 at i = 1, so column becomes 1. If the loop ends without breaking,
            // the column is kept.
            int count = 0;
            for (int i = 0; i < size; i++) {
                if (!rowFields.get(i).isVisible() || i == size - 1) {
                    count++;
                }
                if (count > column) {
                    column = i;
                    break;
                }
            }
            // No node here: the last column with a node on this level is found; none at all gives
            // a fixed code, and a leaf there moves level up by its getParentIndex.
            if (cells[column][level] == null) {
                int i = cells.length - 1;
                while (i >= 0 && cells[i][level] == null) {
                    i--;
                }
                if (i < 0) {
                    return 34762391552L;
                }
                if (cells[i][level].isLeaf()) {
                    level -= cells[i][level].getParentIndex();
                }
            }
            TreeNode node = cells[column][level];
            if (node != null) {
                long type;
                long fieldIndex;
                long subtotal;
                long itemIndex;
                // A leaf gives type 4 with its parent index as field; an enabled node type 7 with
                // getRowSpan in bits 30-33; a shown, expanded node 18; a shown node not expanded
                // 0; a hidden or collapsed node 3. getSize is used as the field index and
                // getParentIndex as the item index.
                if (!node.isLeaf()) {
                    if (node.isEnabled()) {
                        fieldIndex = node.getSize();
                        itemIndex = node.getParentIndex();
                        subtotal = node.getRowSpan();
                        type = 7L;
                    } else if (!node.isHidden() && !node.isCollapsed()) {
                        if (!node.isExpanded()) {
                            subtotal = 0L;
                            type = 0L;
                            fieldIndex = 0L;
                            itemIndex = 0L;
                        } else {
                            type = 18L;
                            fieldIndex = node.getSize();
                            itemIndex = node.getParentIndex();
                            subtotal = 0L;
                        }
                    } else {
                        type = 3L;
                        fieldIndex = node.getSize();
                        itemIndex = node.getParentIndex();
                        subtotal = 0L;
                    }
                } else {
                    type = 4L;
                    fieldIndex = node.getParentIndex();
                    subtotal = 0L;
                    itemIndex = 0L;
                }
                return (subtotal & 0xfL) << 30
                        | (type << 25 | 0x800000000L | (fieldIndex & 0x1ffL) << 16 | (itemIndex & 0xffffL) << 0);
            }
            // Empty cell: the nearest node to the left on the same level decides, as 8 with its
            // row span when enabled, 13 when hidden or collapsed, otherwise 0.
            for (int i = column - 1; i >= 0; i--) {
                TreeNode parent = cells[i][level];
                if (parent != null) {
                    long fieldIndex;
                    long type;
                    long itemIndex;
                    long subtotal;
                    if (parent.isEnabled()) {
                        fieldIndex = parent.getSize();
                        itemIndex = parent.getParentIndex();
                        subtotal = parent.getRowSpan();
                        type = 8L;
                    } else if (!parent.isHidden() && !parent.isCollapsed()) {
                        itemIndex = 0L;
                        subtotal = 0L;
                        fieldIndex = 0L;
                        type = 0L;
                    } else {
                        fieldIndex = parent.getSize();
                        itemIndex = parent.getParentIndex();
                        type = 13L;
                        subtotal = 0L;
                    }
                    return (itemIndex & 0xffffL) << 0 | (type << 25 | 0x800000000L | (0x1ffL & fieldIndex) << 16)
                            | (subtotal & 0xfL) << 30;
                }
            }
            // Then the nearest node above in the same column: hidden or collapsed gives 5, a shown
            // leaf 6, another shown node 0. With nothing found the result is 0.
            for (int i = level - 1; i >= 0; i--) {
                TreeNode above = cells[column][i];
                if (above != null) {
                    long type;
                    long fieldIndex;
                    long itemIndex;
                    if (!above.isHidden() && !above.isCollapsed()) {
                        if (above.isLeaf()) {
                            fieldIndex = above.getParentIndex();
                            type = 6L;
                        } else {
                            fieldIndex = 0L;
                            type = 0L;
                        }
                        itemIndex = 0L;
                    } else {
                        type = 5L;
                        fieldIndex = above.getSize();
                        itemIndex = above.getParentIndex();
                    }
                    return (fieldIndex & 0x1ffL) << 16 | (type << 25 | 0x800000000L) | itemIndex << 0 & 0xffffL;
                }
            }
            return 0L;
        }
        // Without data fields a fixed code is returned.
        if (layout.getDataFields().size() <= 0) {
            return 34695282688L;
        }
        // Rows past the grid are data-list items counted back from the range's last row under hit
        // type 9: with 3 items and end row 10, row 10 gives field 2 and row 8 field 0, while row 7
        // gives -1, masked to 511, which getFieldIndex reads as -1.
        return (layout.getDataModel().getDataFieldList().getSize() - (range.getEndRow() - row) - 1 & 0x1ffL) << 16
                | 0x812000000L;
    }

    /**
     * A sheet index of -1 means the formula's own sheet. Otherwise a non-empty book name from
     * resolveRefText is looked up in DoorsRegistry, giving null when not found, and an empty or
     * null name means the current book.
     */
    private static Worksheet getReferencedSheet(CellReference ref, Worksheet sheet) {
        if (ref.getSheetIndex() == -1) {
            return sheet;
        }
        String bookName = ref.resolveRefText(sheet);
        SpreadsheetBook book;
        if (bookName != null && bookName.length() != 0) {
            DoorsWorkbook workbook = DoorsRegistry.findBook(bookName);
            if (workbook == null) {
                return null;
            }
            book = workbook.getBook();
        } else {
            book = sheet.getBook();
        }
        return book.getSheet(ref.getSheetIndex());
    }

    /**
     * Origin of the pivot as {row, column}.
     */
    public static int[] getOrigin(SheetObjects pivot) {
        BasicRange origin = pivot.getCurrentRange();
        return new int[]{origin.getStartRow(), origin.getStartColumn()};
    }

    /**
     * Takes absolute coordinates. A cell counts when it lies at or below the visible range's first
     * row and not left of the origin, and either within rows 0 to the data range's last row and
     * columns up to its last column, or, above the origin, on a page button cell or the cell to
     * its right. A null pivot or data range gives false.
     */
    public static boolean containsCell(SheetObjects pivot, int row, int column) {
        if (pivot == null) {
            return false;
        }
        BasicRange origin = pivot.getCurrentRange();
        int rowIndex = row - origin.getStartRow();
        int columnIndex = column - origin.getStartColumn();
        BasicRange visibleRange = pivot.getVisibleRange();
        if (visibleRange.getStartRow() > rowIndex) {
            return false;
        }
        if (columnIndex < 0) {
            return false;
        }
        BasicRange dataRange = pivot.getRange();
        if (dataRange == null) {
            return false;
        }
        if (rowIndex >= 0 && rowIndex <= dataRange.getEndRow() && columnIndex <= dataRange.getEndColumn()) {
            return true;
        }
        if (rowIndex < 0 && visibleRange.contains(rowIndex, columnIndex)) {
            int[][] buttons = pivot.getIndexes();
            if (buttons == null) {
                return false;
            }
            for (int i = buttons.length - 1; i >= 0; i--) {
                if (buttons[i][1] == rowIndex && (buttons[i][2] == columnIndex || buttons[i][2] + 1 == columnIndex)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Sheet-coordinate rectangle test against each part of the pivot, stopping at the first that
     * overlaps.
     */
    public static boolean overlaps(SheetObjects pivot, int row1, int column1, int row2, int column2) {
        return overlapsPageButtons(pivot, row1, column1, row2, column2)
                || overlapsEditRange(pivot, row1, column1, row2, column2)
                || overlapsBounds(pivot, row1, column1, row2, column2)
                || overlapsRange(pivot, row1, column1, row2, column2)
                || overlapsCorner(pivot, row1, column1, row2, column2);
    }

    /**
     * Only the pivots of the given sheet are tested.
     */
    public static boolean overlapsAnyPivot(Worksheet sheet, int row1, int column1, int row2, int column2) {
        // The pivot list comes from the book function registered under 14; a book without it
        // reports no overlap.
        PivotFunction registry = (PivotFunction) sheet.getBook().getFunction(14);
        if (registry == null) {
            return false;
        }
        SheetObjects[] pivots = registry.getPivots(sheet);
        if (pivots != null && pivots.length != 0) {
            for (int i = pivots.length - 1; i >= 0; i--) {
                if (overlaps(pivots[i], row1, column1, row2, column2)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean overlapsSelectedSheets(SpreadsheetBook book, int row1, int column1, int row2,
            int column2) {
        // True when any selected sheet has a pivot overlapping the rectangle.
        int[] selectID = book.getSelectID();
        for (int i = selectID.length - 1; i >= 0; i--) {
            if (overlapsAnyPivot(book.getSheet(selectID[i]), row1, column1, row2, column2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bounds in sheet coordinates; a pivot without bounds gives false.
     */
    public static boolean overlapsBounds(SheetObjects pivot, int row1, int column1, int row2, int column2) {
        BasicRange range = getBoundsOnSheet(pivot);
        if (range == null) {
            return false;
        }
        return range.overlap(row1, column1, row2, column2);
    }

    public static boolean overlapsRange(SheetObjects pivot, int row1, int column1, int row2, int column2) {
        BasicRange range = getRangeOnSheet(pivot);
        if (range == null) {
            return false;
        }
        return range.overlap(row1, column1, row2, column2);
    }

    public static boolean overlapsCorner(SheetObjects pivot, int row1, int column1, int row2, int column2) {
        BasicRange range = getCornerRangeOnSheet(pivot);
        if (range == null) {
            return false;
        }
        return range.overlap(row1, column1, row2, column2);
    }

    /**
     * Each page button covers its own column and the next one on its row; the origin is added to
     * both before they are tested against the rectangle.
     */
    public static boolean overlapsPageButtons(SheetObjects pivot, int row1, int column1, int row2, int column2) {
        int[][] buttons = pivot.getIndexes();
        if (buttons != null && buttons.length != 0) {
            BasicRange origin = pivot.getCurrentRange();
            for (int i = buttons.length - 1; i >= 0; i--) {
                if (row1 <= buttons[i][1] + origin.getStartRow() && row2 >= buttons[i][1] + origin.getStartRow()
                        && column1 <= buttons[i][2] + 1 + origin.getStartColumn()
                        && column2 >= buttons[i][2] + origin.getStartColumn()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean overlapsEditRange(SheetObjects pivot, int row1, int column1, int row2, int column2) {
        BasicRange range = getEditRangeOnSheet(pivot);
        if (range == null) {
            return false;
        }
        return range.overlap(row1, column1, row2, column2);
    }

    /**
     * Registers a cache with the book. A cache with a non-zero row id replaces the vector entry
     * with the same doorsRow and stops there; one with id 0 is persisted first to obtain an id.
     * The id is then appended to the int[] list in book unit (0, 11, 6) and the cache to the
     * vector; an id already in that list ends the call before either is added.
     */
    public static void addPivotCache(SpreadsheetBook book, GroupedDataCache cache) {
        WorkBook workBook = (WorkBook) book;
        Vector<GroupedDataCache> pivotData = workBook.getPivotData();
        if (pivotData == null) {
            pivotData = new Vector<>();
            workBook.setPivotData(pivotData);
        }
        int id = cache.getRowId();
        if (id != 0) {
            for (int i = pivotData.size() - 1; i >= 0; i--) {
                if (pivotData.get(i).doorsRow == id) {
                    pivotData.set(i, cache);
                    return;
                }
            }
        } else {
            id = cache.persist(book);
        }
        Object doorsUnit = book.getDoorsUnit(0, 11, 6);
        int[] ids;
        if (doorsUnit instanceof int[]) {
            int[] oldIds = (int[]) doorsUnit;
            for (int i = oldIds.length - 1; i >= 0; i--) {
                if (oldIds[i] == id) {
                    return;
                }
            }
            ids = new int[oldIds.length + 1];
            System.arraycopy(oldIds, 0, ids, 0, oldIds.length);
            ids[oldIds.length] = id;
        } else {
            ids = new int[]{id};
        }
        book.setDoorsUnit(0, 11, 6, ids);
        pivotData.add(cache);
    }

    /**
     * Checks whether rows or columns can be inserted or deleted at row1 or column1. Whole rows or
     * columns defer to canModifyRange stretched to row 65535 or column 16383. Otherwise a pivot
     * blocks the change when row1 lies below its top row and not below its last row (for columns,
     * right of its first column and not past its last), showing key w10941. Example: top 5 and
     * bottom 20 allow row1 5 or 21 but refuse 6 to 20.
     */
    public static boolean canInsertOrDelete(boolean whole, boolean rows, Worksheet sheet, int row1, int column1,
            int row2, int column2) {
        SheetObjects[] pivots = ((Sheet) sheet).getPivot();
        if (pivots != null && pivots.length != 0) {
            if (whole) {
                if (rows) {
                    return canModifyRange(sheet, row1, column1, 65535, column2, true);
                }
                return canModifyRange(sheet, row1, column1, row2, 16383, true);
            }
            for (int i = pivots.length - 1; i >= 0; i--) {
                PivotCellLayout pivot = (PivotCellLayout) pivots[i];
                BasicRange origin = pivot.getCurrentRange();
                int startRow = origin.getStartRow();
                int startColumn = origin.getStartColumn();
                // The top row includes the page area only when page fields exist.
                int top = pivot.getDataModel().getPageFields().size() > 0 ? pivot.getVisibleRange().getStartRow() + startRow
                        : startRow;
                int bottom = pivot.getRange().getEndRow() + startRow;
                int right = pivot.getRange().getEndColumn() + startColumn;
                if (rows) {
                    if (row1 > top && row1 <= bottom) {
                        AwManager.showErrorKey("w10941");
                        return false;
                    }
                } else if (column1 > startColumn && column1 <= right) {
                    AwManager.showErrorKey("w10941");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Adds one selection handler per view, skipping a view that already has one, and hooks it into
     * the view's selection model.
     */
    public static void addSelectionListener(SheetView view) {
        if (selectionListeners == null) {
            selectionListeners = new Vector<>();
        }
        for (int i = selectionListeners.size() - 1; i >= 0; i--) {
            if (selectionListeners.get(i).getTable() == view) {
                return;
            }
        }
        PivotSelectionHandler handler = new PivotSelectionHandler(view);
        selectionListeners.add(handler);
        view.getSelectBorder().getSelectionModel().addSelectListener(handler);
    }

    /**
     * True when range ends at or after (row, column) and, for a row shift, its columns lie within
     * column..column + columnCount - 1, or for a column shift its rows lie within row..row +
     * rowCount - 1. With shiftCells in mode 1 the column span becomes 0 to 16382.
     */
    private static boolean isInShiftRange(BasicRange range, int row, int column, int rowCount, int columnCount,
            boolean byRows) {
        if (range.getEndRow() >= row && range.getEndColumn() >= column) {
            int endRow = rowCount + row - 1;
            int endColumn = columnCount + column - 1;
            if (byRows) {
                return range.getStartColumn() >= column && range.getEndColumn() <= endColumn;
            }
            if (range.getStartRow() >= row && range.getEndRow() <= endRow) {
                return true;
            }
        }
        return false;
    }

    // 1: 无交集, 2: 透视表完全位于区域内, 3: 部分相交
    private static int getOverlapState(SheetObjects pivot, int row1, int column1, int row2, int column2) {
        if (pivot == null) {
            return 1;
        }
        // The whole-table rectangle decides containment; partial overlap is then confirmed against
        // the separate parts, so a rectangle touching only space between the parts inside the
        // table range counts as no overlap.
        BasicRange range = getTableRange(pivot);
        int startRow = range.getStartRow();
        int startColumn = range.getStartColumn();
        int endRow = range.getEndRow();
        int endColumn = range.getEndColumn();
        if (range.overlap(row1, column1, row2, column2)) {
            if (startRow >= row1 && endRow <= row2 && startColumn >= column1 && endColumn <= column2) {
                return 2;
            }
            if (overlaps(pivot, row1, column1, row2, column2)) {
                return 3;
            }
        }
        return 1;
    }

    /**
     * Renames field fieldIndex (-1 for the data list) in area, comparing names case-insensitively.
     * A clash with the same field returns false, and the data list's name counts as a clash only
     * when it holds more than one item. Without a clash, a name equal to any data item's name is
     * refused with key w10965; otherwise the name is set and true returned.
     */
    private static boolean renameField(PivotDataModel model, int fieldIndex, int area, String name) {
        LineItem[] fields = model.getLineItemArray();
        Vector vector = null;
        Object existing = null;
        for (int i = fields.length - 1; i >= 0; i--) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                if (fields[i].getIndex() == fieldIndex) {
                    return false;
                }
                existing = fields[i];
                break;
            }
        }
        PivotItemList dataItems = model.getDataFieldList();
        int itemCount = dataItems.getSize();
        if (itemCount > 1 && dataItems.getName().equalsIgnoreCase(name)) {
            existing = dataItems;
        }
        if (existing == null) {
            if (itemCount > 0) {
                String[] data = dataItems.getData();
                for (int i = data.length - 1; i >= 0; i--) {
                    if (name.equalsIgnoreCase(data[i])) {
                        AwManager.showErrorKey("w10965");
                        return false;
                    }
                }
            }
            if (fieldIndex == -1) {
                dataItems.setName(name);
            } else {
                model.getLineItem(fieldIndex).setName(name);
            }
            return true;
        }
        // 名称已被其他字段使用时交换两个字段的位置
        int indexOf = model.getRowFields().indexOf(existing);
        // Where the clashing field sits: 2 for row fields, 3 for data fields, 1 for column fields,
        // -1 when in none.
        int existingArea;
        if (indexOf < 0) {
            indexOf = model.getDataFields().indexOf(existing);
            if (indexOf < 0) {
                indexOf = model.getColumnFields().indexOf(existing);
                if (indexOf >= 0) {
                    existingArea = 1;
                } else {
                    existingArea = -1;
                }
            } else {
                existingArea = 3;
            }
        } else {
            existingArea = 2;
        }
        Object field;
        if (fieldIndex == -1) {
            field = model.getDataItems();
        } else {
            field = model.getLineItem(fieldIndex);
        }
        // In different areas moveField is called with the clashing field's area and index and the
        // renamed field's area and index; in the same area the two swap places. An area other than
        // 1, 2 or 3 leaves the model as it is but still returns true.
        if (area == 1) {
            vector = model.getColumnFields();
        } else if (area == 2) {
            vector = model.getRowFields();
        } else if (area == 3) {
            vector = model.getDataFields();
        }
        if (vector != null) {
            int targetIndex = vector.indexOf(field);
            if (existingArea != area) {
                model.moveField(existingArea, indexOf < 0 ? ((LineItem) existing).getIndex() : indexOf, area,
                        targetIndex);
            } else {
                vector.set(indexOf, field);
                vector.set(targetIndex, existing);
            }
        }
        return true;
    }

    /**
     * Refuses a change to the rectangle when it cuts through a pivot (key w10941), or when it
     * holds a whole pivot while isSharingActive is true (key w11126); the keys are shown only when
     * showMessage is set.
     */
    public static boolean canModifyRange(Worksheet sheet, int row1, int column1, int row2, int column2,
            boolean showMessage) {
        SheetObjects[] pivots = ((Sheet) sheet).getPivot();
        if (pivots != null && pivots.length != 0) {
            for (int i = pivots.length - 1; i >= 0; i--) {
                int state = getOverlapState(pivots[i], row1, column1, row2, column2);
                if (state == 3) {
                    if (showMessage) {
                        AwManager.showErrorKey("w10941");
                    }
                    return false;
                }
                if (state == 2 && RangeOps.isSharingActive(sheet.getBook())) {
                    if (showMessage) {
                        AwManager.showErrorKey("w11126");
                    }
                    return false;
                }
            }
        }
        return true;
    }

    // 返回 0: 字段不存在, 1: 与已有项目交换, 2: 新名称已设置, 3: 名称未变
    private static int renameItem(PivotDataModel model, int fieldIndex, int itemIndex, String name) {
        // Names are cut to 255 characters before comparing.
        int length = name.length();
        if (length > 255) {
            name = name.substring(0, 255);
        }
        // Data-list items: a name matching another item swaps the two items, a name matching the
        // item itself changes nothing, and any other name is set on the item.
        if (fieldIndex == -1) {
            PivotItemList dataItems = model.getDataFieldList();
            int count = dataItems.getSize();
            for (int i = 0; i < count; i++) {
                if (name.equalsIgnoreCase(dataItems.getItemName(i))) {
                    if (i == itemIndex) {
                        return 3;
                    }
                    dataItems.swap(itemIndex, i);
                    return 1;
                }
            }
            dataItems.setNameAt(itemIndex, name);
            return 2;
        }
        // For a field, itemIndex is an item's cell id as passed to getItemValue.
        LineItem field = model.getLineItem(fieldIndex);
        if (field == null) {
            return 0;
        }
        LineCell[] items = field.getData();
        if (name.equalsIgnoreCase(model.getItemValue(fieldIndex, itemIndex).toString())) {
            return 3;
        }
        // When another item of the field already shows the name, the renamed item's array position
        // is found by cell id and the two array entries swap places instead of being renamed.
        for (int i = items.length - 1; i >= 0; i--) {
            if (name.equalsIgnoreCase(model.getItemValue(fieldIndex, items[i].getCellId()).toString())) {
                LineCell match = items[i];
                for (int j = items.length - 1; j >= 0; j--) {
                    if (items[j].getCellId() == itemIndex) {
                        itemIndex = j;
                        break;
                    }
                }
                if (items[i].isDirty()) {
                    items[i].setDirty(true);
                }
                items[i] = items[itemIndex];
                items[itemIndex] = match;
                return 1;
            }
        }
        model.setItemName(fieldIndex, itemIndex, name);
        return 2;
    }

    /**
     * Checks every sheet against every range with overlapsAnyPivot; any overlap refuses and
     * optionally shows key w10941.
     */
    public static boolean canModifyRanges(Worksheet[] sheets, Vector ranges, boolean showMessage) {
        int size = ranges.size();
        for (int i = sheets.length - 1; i >= 0; i--) {
            for (int j = size - 1; j >= 0; j--) {
                BasicRange range = (BasicRange) ranges.get(j);
                if (overlapsAnyPivot(sheets[i], range.getStartRow(), range.getStartColumn(), range.getEndRow(),
                        range.getEndColumn())) {
                    if (showMessage) {
                        AwManager.showErrorKey("w10941");
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the book's cache vector, building it on first use from the int[] id list in book
     * unit (0, 11, 6). Only positive ids are loaded, in reverse list order, and ids whose cache
     * cannot be built are skipped. With no vector and no non-empty list the result is null and
     * nothing is stored.
     */
    private static Vector<GroupedDataCache> loadPivotCaches(SpreadsheetBook book) {
        WorkBook workBook = (WorkBook) book;
        Vector<GroupedDataCache> pivotData = workBook.getPivotData();
        if (pivotData == null) {
            Object doorsUnit = book.getDoorsUnit(0, 11, 6);
            if (doorsUnit instanceof int[]) {
                int[] ids = (int[]) doorsUnit;
                if (ids.length > 0) {
                    pivotData = new Vector<>();
                    for (int i = ids.length - 1; i >= 0; i--) {
                        if (ids[i] > 0) {
                            try {
                                pivotData.add(new GroupedDataCache(ids[i], book));
                            } catch (Exception e) {
                                // 无法读取的缓存被跳过
                            }
                        }
                    }
                    workBook.setPivotData(pivotData);
                    return pivotData;
                }
            }
        }
        return pivotData;
    }

    /**
     * Decides whether an absolute cell may be edited by checking each selected sheet; the first
     * pivot found containing the cell decides. isSharingActive or several selected sheets refuse
     * it, while a single sheet allows hit types 1 to 4, 14 and 15, or area 5 with one data field.
     * A refusal shows its message key and returns false; no selection or no containing pivot
     * allows the edit.
     */
    public static boolean canEditCell(SpreadsheetBook book, int row, int column) {
        int[] selectID = book.getSelectID();
        if (selectID == null) {
            return true;
        }
        for (int i = selectID.length - 1; i >= 0; i--) {
            SheetObjects[] pivots = ((Sheet) book.getSheet(selectID[i])).getPivot();
            if (pivots != null && pivots.length != 0) {
                for (int j = pivots.length - 1; j >= 0; j--) {
                    SheetObjects pivot = pivots[j];
                    if (containsCell(pivot, row, column)) {
                        String message;
                        if (RangeOps.isSharingActive(book)) {
                            message = "w11126";
                        } else if (selectID.length > 1) {
                            message = "w11096";
                        } else {
                            BasicRange origin = pivot.getCurrentRange();
                            long info = getCellInfo(pivot, row - origin.getStartRow(),
                                    column - origin.getStartColumn());
                            int hitType = getHitType(info);
                            if (hitType == 1 || hitType == 2 || hitType == 3 || hitType == 4 || hitType == 14
                                    || hitType == 15) {
                                return true;
                            }
                            if (getArea(info) == 5 && ((PivotCellLayout) pivot).getDataFields().size() == 1) {
                                return true;
                            }
                            message = "w10941";
                        }
                        AwManager.showErrorKey(message);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Applies typed text to a pivot cell. Returns 0 when the cell is in no pivot or the hit type
     * is not handled, -1 when the edit is refused or fails, and 1 when it was applied or changed
     * nothing. Rich text is reduced to plain text; only strings and numbers are accepted.
     */
    public static int editCell(Worksheet sheet, int row, int column, Object value) {
        Object content = value;
        SheetObjects pivot = findPivot(sheet, row, column);
        if (pivot == null) {
            return 0;
        }
        if (value == null) {
            AwManager.showErrorKey("w11097");
            return -1;
        }
        if (value instanceof ComposeElement) {
            content = SheetUtils.getPlainText((ComposeElement) value);
        }
        if (content instanceof String || content instanceof Number) {
            String text = content.toString();
            // The text is cut to 255 characters and a trailing carriage return dropped; an empty
            // result is refused with key w11097.
            if (text.length() > 255) {
                text = text.substring(0, 255);
            }
            String name = text.length() > 0 && text.charAt(text.length() - 1) == '\r'
                    ? text.substring(0, text.length() - 1) : text;
            if (name.length() == 0) {
                AwManager.showErrorKey("w11097");
                return -1;
            }
            // Typing what the cell already shows, ignoring case, succeeds without touching the
            // model.
            String current = SheetView.getCellText(sheet.getBook(), sheet, row, column,
                    sheet.getCellValue(row, column), sheet.getCellAttr(row, column), false);
            if (current != null && current.equalsIgnoreCase(name)) {
                return 1;
            }
            BasicRange origin = pivot.getCurrentRange();
            long info = getCellInfo(pivot, row - origin.getStartRow(), column - origin.getStartColumn());
            int hitType = getHitType(info);
            // Hit types 1, 2 and 14 rename a field, 3 and 4 rename an item, 15 chooses a page item
            // and 17 renames the data list's first item; the other listed types are refused.
            switch (hitType) {
                case 0:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    return -1;
                case 1:
                case 2:
                case 14: {
                    PivotCellLayout layout = (PivotCellLayout) pivot;
                    // Changes go to a clone of the model, so a refused rename leaves the live
                    // model untouched; buildLayout then applies the clone.
                    PivotDataModel model = layout.getDataModel().clone();
                    int fieldIndex;
                    // Hit type 2 stands for the data list, addressed as field -1.
                    if (hitType == 2) {
                        fieldIndex = -1;
                    } else {
                        fieldIndex = getFieldIndex(info);
                    }
                    if (fieldIndex < 0) {
                        if (model.getDataFieldList().getName().equalsIgnoreCase(name)) {
                            return 1;
                        }
                    } else if (model.getLineItem(fieldIndex).getName().equalsIgnoreCase(name)) {
                        return 1;
                    }
                    if (renameField(model, fieldIndex, getArea(info), name) && layout.buildLayout(model, sheet, null, true)) {
                        return 1;
                    }
                    return -1;
                }
                case 3:
                case 4: {
                    int fieldIndex;
                    int itemIndex;
                    // Hit type 3 carries a field and an item; hit type 4 is a data-list item whose
                    // index sits in the field bits.
                    if (hitType == 3) {
                        fieldIndex = getFieldIndex(info);
                        itemIndex = getItemIndex(info);
                    } else {
                        itemIndex = getFieldIndex(info);
                        fieldIndex = -1;
                    }
                    PivotCellLayout layout = (PivotCellLayout) pivot;
                    PivotDataModel model = layout.getDataModel().clone();
                    // A swap (1) needs a full rebuild through buildLayout, while a plain rename
                    // (2) only redraws the axis through applyItemRename.
                    int result = renameItem(model, fieldIndex, itemIndex, name);
                    if (result == 1) {
                        if (layout.buildLayout(model, sheet, null, true)) {
                            return 1;
                        }
                        return -1;
                    }
                    if (result == 2) {
                        applyItemRename(sheet, row, column, name, pivot, model, getArea(info));
                        return 1;
                    }
                    if (result == 3) {
                        return 1;
                    }
                    return -1;
                }
                case 15: {
                    int fieldIndex = getFieldIndex(info);
                    PivotCellLayout layout = (PivotCellLayout) pivot;
                    PivotDataModel model = layout.getDataModel().clone();
                    LineItem field = model.getLineItem(fieldIndex);
                    // Typing into the cell right of a page button selects an item by name:
                    // visibleIndex counts the items before the match that are not dirty, and that
                    // count is stored with setSortColumn.
                    int currentItem = field.getSortColumn();
                    LineCell[] items = field.getData();
                    int visibleIndex = 0;
                    for (int i = 0; i < items.length; i++) {
                        if (name.equalsIgnoreCase(model.getItemValue(fieldIndex, items[i].getCellId()).toString())) {
                            field.setSortColumn(visibleIndex);
                            if (layout.buildLayout(model, sheet, null, true)) {
                                return 1;
                            }
                            return -1;
                        }
                        if (!items[i].isDirty()) {
                            visibleIndex++;
                        }
                    }
                    // No item matches: when an item is currently chosen, key w21101 asks whether
                    // to rename it to the typed name, and answer 0 renames it and rebuilds.
                    if (currentItem != -1) {
                        if (AwManager.showConfirm("w21101",
                                model.getItemValue(fieldIndex, items[currentItem].getCellId()).toString(), name,
                                true) == 0) {
                            model.setItemName(fieldIndex, items[currentItem].getCellId(), name);
                            if (layout.buildLayout(model, sheet, null, true)) {
                                return 1;
                            }
                        }
                        return -1;
                    }
                    // With no chosen item the name is reported through key w11102 and the field
                    // list panel is shown or refreshed; the edit itself is refused.
                    AwManager.showTitledDialog("w11102", name, "");
                    if (!FieldListPanel.isShowing()) {
                        FieldListPanel.show(pivot, MainApp.getInstance().getActiveTable());
                    } else {
                        FieldListPanel.update(pivot, MainApp.getInstance().getActiveTable(), true);
                    }
                    return -1;
                }
                case 17: {
                    PivotCellLayout layout = (PivotCellLayout) pivot;
                    PivotDataModel model = layout.getDataModel().clone();
                    LineItem[] fields = model.getLineItemArray();
                    // The new name may not equal any field's name.
                    for (int i = fields.length - 1; i >= 0; i--) {
                        if (fields[i].getName().equalsIgnoreCase(name)) {
                            AwManager.showErrorKey("w10965");
                            return -1;
                        }
                    }
                    // Only an edit on the origin's row renames the first data-list item; on other
                    // rows the text is accepted without a change.
                    if (row != origin.getStartRow()) {
                        return 1;
                    }
                    model.getDataFieldList().setNameAt(0, name);
                    if (layout.buildLayout(model, sheet, null, true)) {
                        return 1;
                    }
                    // A failed rebuild here returns 0 rather than -1.
                    return 0;
                }
                default:
                    break;
            }
            return 0;
        }
        // Values other than text or numbers are refused with key w11100.
        AwManager.showErrorKey("w11100");
        return -1;
    }

    // sheetIDs 按 {旧ID, 新ID, ...} 成对排列
    private static void remapSheetID(CellAddress address, int[] sheetIDs) {
        // Only the first matching old id is replaced, and an address whose sheet is not listed is
        // left as it is. Example: {3, 7, 4, 8} turns sheet 4 into 8.
        int sheetID = address.getSheetID();
        for (int i = 0; i < sheetIDs.length; i += 2) {
            if (sheetID == sheetIDs[i]) {
                i++;
                address.setStartSheetID(sheetIDs[i]);
                return;
            }
        }
    }

    /**
     * Has an empty body, so calls have no effect.
     */
    public static void onPivotChange(SheetView component, SheetObjects obj, boolean flag) {
    }

    /**
     * Visits the sheets fetched for each new id (odd positions of the pairs) and, for each
     * distinct cache behind their pivots, remaps the sheet id of the source address, or of every
     * address of a CellRangeData source. Example: with {3, 7}, a source on sheet 3 is moved to 7.
     */
    public static void remapSourceSheets(int[] sheetIDs, SpreadsheetBook book) {
        Vector<GroupedDataCache> caches = new Vector<>();
        int length = sheetIDs.length;
        for (int i = 1; i < length; i += 2) {
            SheetObjects[] pivots = ((Sheet) book.getSheet(sheetIDs[i])).getPivot();
            if (pivots != null) {
                for (int j = pivots.length - 1; j >= 0; j--) {
                    GroupedDataCache cache = ((PivotCellLayout) pivots[j]).getDataModel().getCache();
                    // Tracking visited caches keeps a cache shared by several pivots from being
                    // remapped twice.
                    if (!caches.contains(cache)) {
                        caches.add(cache);
                        Object source = cache.getSource();
                        if (source instanceof CellAddress) {
                            remapSheetID((CellAddress) source, sheetIDs);
                        } else if (source instanceof CellRangeData) {
                            CellAddress[] addresses = ((CellRangeData) source).getAddresses();
                            if (addresses != null) {
                                for (int k = addresses.length - 1; k >= 0; k--) {
                                    remapSheetID(addresses[k], sheetIDs);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Commits an item rename made on a cloned model as one undoable step: the old model goes into
     * a PivotUndo before updateModel installs the new one, and the axis area's cell contents are
     * captured before renderCells rewrites them, so each edit is built before the change it
     * records.
     */
    private static void applyItemRename(Worksheet sheet, int row, int column, Object value, SheetObjects pivot,
            PivotDataModel model, int area) {
        BasicRange origin = pivot.getCurrentRange();
        ECompoundEdit edit = new ECompoundEdit();
        PivotCellLayout layout = (PivotCellLayout) pivot;
        edit.addEdit(new PivotUndo(pivot, layout.getDataModel(), sheet, origin.getStartRow(),
                origin.getStartColumn()));
        layout.updateModel(model);
        BasicRange areaRange;
        int startRow;
        int startColumn;
        PivotCellProvider axis;
        // Area 2 redraws the edit range from getRanges; any other area redraws the bounds from
        // getRangeList. The rectangle is converted to sheet coordinates from the area's start and
        // size.
        if (area == 2) {
            areaRange = pivot.getEditRange();
            startRow = areaRange.getStartRow() + origin.getStartRow();
            startColumn = areaRange.getStartColumn() + origin.getStartColumn();
            axis = pivot.getRanges();
        } else {
            areaRange = pivot.getBounds();
            startRow = areaRange.getStartRow() + origin.getStartRow();
            startColumn = areaRange.getStartColumn() + origin.getStartColumn();
            axis = pivot.getRangeList();
        }
        PivotCellGrid axisLayout = (PivotCellGrid) axis;
        edit.addEdit(new UndoEdit.RangeContentEdit(sheet, startRow, startColumn,
                areaRange.getRowCount() + startRow - 1, areaRange.getColumnCount() + startColumn - 1));
        axisLayout.renderCells(sheet, startRow, startColumn, model.showDataItems, model);
        new Vector<>().add(Integer.valueOf(sheet.getID()));
        // The compound edit is closed before it is recorded, and dependent formulas are
        // recalculated over the same rectangle.
        edit.end();
        UndoHelper.recordEdit(edit, sheet.getBook(), "\u6570\u636e\u900f\u89c6\u8868");
        Recalculator.onRangeChanged(sheet.getBook(), sheet, startRow, startColumn,
                areaRange.getRowCount() + startRow - 1, areaRange.getColumnCount() + startColumn - 1);
    }

    // mode 为 1 或 3 时按行移动, 为 0 或 2 时按列移动
    private static void shiftPivots(SheetObjects[] pivots, ECompoundEdit edit, int row, int column, int rowCount,
            int columnCount, boolean insert, int mode) {
        // Each pivot whose table range lies in the shifted strip gets an undo edit from createUndo
        // for the signed offset, and its row cache hover moves by the same amount; deletion uses
        // the negated count.
        for (int i = pivots.length - 1; i >= 0; i--) {
            PivotCellLayout layout = (PivotCellLayout) pivots[i];
            if (isInShiftRange(getTableRange(layout), row, column, rowCount, columnCount, mode == 1 || mode == 3)) {
                if (insert) {
                    if (mode == 1 || mode == 3) {
                        edit.addEdit(pivots[i].createUndo(rowCount, 0, true));
                        layout.getRowCache().updateHover(rowCount, 0);
                    } else if (mode == 0 || mode == 2) {
                        edit.addEdit(pivots[i].createUndo(0, columnCount, true));
                        layout.getRowCache().updateHover(0, columnCount);
                    }
                } else {
                    if (mode == 1 || mode == 3) {
                        int rowShift = -rowCount;
                        edit.addEdit(pivots[i].createUndo(rowShift, 0, true));
                        layout.getRowCache().updateHover(rowShift, 0);
                    } else if (mode == 0 || mode == 2) {
                        int columnShift = -columnCount;
                        edit.addEdit(pivots[i].createUndo(0, columnShift, true));
                        layout.getRowCache().updateHover(0, columnShift);
                    }
                }
            }
        }
    }

    /**
     * Moves the source address of each cache whose source is on this sheet. Insertion at or before
     * the source start moves both ends, and inside it, up to the end, grows the end. Deletion
     * strictly before the start moves both ends, and inside before the end shrinks the end.
     * Example: inserting 3 rows at 5 turns 5..10 into 8..13, at 7 into 5..13; deleting 2 rows at 7
     * turns 5..10 into 5..8.
     */
    private static void shiftSourceRanges(Worksheet sheet, ECompoundEdit edit, int row, int column, int rowCount,
            int columnCount, boolean insert, int mode) {
        SpreadsheetBook book = sheet.getBook();
        if (book == null) {
            return;
        }
        Vector<GroupedDataCache> pivotData = ((WorkBook) book).getPivotData();
        if (pivotData == null) {
            return;
        }
        for (int i = pivotData.size() - 1; i >= 0; i--) {
            if (pivotData.get(i) != null && pivotData.get(i).getAddress() != null
                    && pivotData.get(i).getAddress().getSheetID() == sheet.getID()) {
                CellAddress address = pivotData.get(i).getAddress();
                if (mode == 1 || mode == 3) {
                    int startRow = address.getStartRow();
                    int endRow = address.getEndRow();
                    if (insert) {
                        if (row <= startRow) {
                            startRow += rowCount;
                            endRow += rowCount;
                        } else if (row <= endRow) {
                            endRow += rowCount;
                        }
                    } else {
                        if (row < startRow) {
                            startRow -= rowCount;
                            endRow -= rowCount;
                        } else if (row < endRow) {
                            endRow -= rowCount;
                        }
                    }
                    // A clone of the address is recorded before it is changed, so the undo holds
                    // the old bounds.
                    edit.addEdit(new PivotUndo.DataModelEdit(pivotData.get(i), (CellAddress) address.clone()));
                    address.setStartRow(startRow);
                    address.setEndRow(endRow);
                } else if (mode == 0 || mode == 2) {
                    int startColumn = address.getStartColumn();
                    int endColumn = address.getEndColumn();
                    if (insert) {
                        if (column <= startColumn) {
                            startColumn += columnCount;
                            endColumn += columnCount;
                        } else if (column <= endColumn) {
                            endColumn += columnCount;
                        }
                    } else {
                        if (column < startColumn) {
                            startColumn -= columnCount;
                            endColumn -= columnCount;
                        } else if (column < endColumn) {
                            endColumn -= columnCount;
                        }
                    }
                    edit.addEdit(new PivotUndo.DataModelEdit(pivotData.get(i), (CellAddress) address.clone()));
                    address.setStartColumn(startColumn);
                    address.setEndColumn(endColumn);
                }
            }
        }
    }

    public static UndoEdit2 shiftCells(Worksheet sheet, int row, int column, int rowCount, int columnCount,
            boolean insert, int mode) {
        // Whole-row operations (mode 1) span all columns and whole-column ones (mode 0) all rows;
        // modes 2 and 3 keep the given rectangle. The returned edit is ended even when nothing
        // moved.
        if (mode == 1) {
            columnCount = 16383;
            column = 0;
        } else if (mode == 0) {
            rowCount = 65535;
            row = 0;
        }
        ECompoundEdit edit = new ECompoundEdit();
        SheetObjects[] pivots = ((Sheet) sheet).getPivot();
        if (pivots != null && pivots.length > 0) {
            shiftPivots(pivots, edit, row, column, rowCount, columnCount, insert, mode);
        }
        shiftSourceRanges(sheet, edit, row, column, rowCount, columnCount, insert, mode);
        edit.end();
        return edit;
    }

    /**
     * Drops caches no pivot uses. The id list in book unit (0, 11, 6) is copied, each id
     * referenced by a pivot's cache doorsRow is collected and blanked to -1, and the list is
     * rewritten with the used ids only when some were unused. Each remaining positive id is
     * removed from the cache vector, then the rows whose ids are stored in its units are disposed
     * before the id's own row.
     */
    public static void removeUnusedCaches(SpreadsheetBook book) {
        Object doorsUnit = book.getDoorsUnit(0, 11, 6);
        if (!(doorsUnit instanceof int[])) {
            return;
        }
        int[] ids = ((int[]) doorsUnit).clone();
        Vector<Worksheet> sheets = book.getSheetVector();
        Vector<GroupedDataCache> pivotData = ((WorkBook) book).getPivotData();
        IntList usedIds = new IntList();
        for (int i = sheets.size() - 1; i >= 0; i--) {
            SheetObjects[] pivots = ((Sheet) sheets.get(i)).getPivot();
            if (pivots != null) {
                for (int j = pivots.length - 1; j >= 0; j--) {
                    if (pivots[j] != null) {
                        int id = ((PivotCellLayout) pivots[j]).getDataModel().getCache().doorsRow;
                        // A found entry becomes -1, so each list entry is collected at most once
                        // and a cache shared by two pivots is kept once.
                        for (int k = ids.length - 1; k >= 0; k--) {
                            if (ids[k] == id) {
                                usedIds.add(id);
                                ids[k] = -1;
                            }
                        }
                    }
                }
            }
        }
        if (usedIds.size() != ids.length) {
            book.setDoorsUnit(0, 11, 6, usedIds.toArray());
        }
        for (int i = ids.length - 1; i >= 0; i--) {
            if (ids[i] > 0) {
                for (int j = pivotData == null ? -1 : pivotData.size() - 1; j >= 0; j--) {
                    if (pivotData.get(j).doorsRow == ids[i]) {
                        pivotData.remove(j);
                        break;
                    }
                }
                Object cacheUnit = book.getDoorsUnit(0, ids[i], 2);
                if (cacheUnit instanceof Integer) {
                    book.disposeRowObject(0, (Integer) cacheUnit);
                }
                boolean hasRecords = book.getDoorsUnit(0, ids[i], 5) instanceof Integer;
                Object recordUnit = book.getDoorsUnit(0, ids[i], 11);
                if (recordUnit instanceof Integer) {
                    int unitId = (Integer) recordUnit;
                    if (unitId > 0) {
                        book.disposeRowObject(0, unitId);
                    }
                }
                Object dataUnit = book.getDoorsUnit(0, ids[i], 2);
                if (dataUnit instanceof Integer) {
                    int unitId = (Integer) dataUnit;
                    if (unitId > 0) {
                        book.disposeRowObject(0, unitId);
                    }
                }
                book.disposeRowObject(0, ids[i]);
            }
        }
    }

    public static UndoEdit2 removePivotsInRange(Worksheet sheet, int row1, int column1, int row2, int column2) {
        return removePivots((PivotFunction) sheet.getBook().getFunction(14), sheet, row1, column1, row2, column2);
    }

    /**
     * Removes the pivots lying wholly inside the rectangle, their top row including the page area
     * when page fields exist. Each removal adds a PivotUndo before the entry is nulled, and the
     * survivors keep their order in the new array. Returns the compound edit, or null when the
     * registry is missing or nothing was removed.
     */
    public static UndoEdit2 removePivots(PivotFunction registry, Worksheet sheet, int row1, int column1,
            int row2, int column2) {
        if (registry == null) {
            return null;
        }
        SheetObjects[] pivots = registry.getPivots(sheet);
        if (pivots != null && pivots.length != 0) {
            ECompoundEdit edit = new ECompoundEdit();
            int removed = 0;
            for (int i = pivots.length - 1; i >= 0; i--) {
                BasicRange origin = pivots[i].getCurrentRange();
                int startRow = origin.getStartRow();
                int startColumn = origin.getStartColumn();
                int top;
                if (((PivotCellLayout) pivots[i]).getDataModel().getPageFields().size() == 0) {
                    top = startRow;
                } else {
                    top = pivots[i].getVisibleRange().getStartRow() + startRow;
                }
                int bottom = pivots[i].getRange().getEndRow() + startRow;
                int right = pivots[i].getRange().getEndColumn() + startColumn;
                if (new BasicRange(top, startColumn, bottom, right).overlap(row1, column1, row2, column2)
                        && top >= row1 && bottom <= row2 && startColumn >= column1 && right <= column2) {
                    edit.addEdit(new PivotUndo(pivots[i], sheet));
                    pivots[i] = null;
                    removed++;
                }
            }
            edit.end();
            if (removed > 0) {
                SheetObjects[] remaining = new SheetObjects[pivots.length - removed];
                int count = 0;
                for (int i = 0; i < pivots.length; i++) {
                    if (pivots[i] != null) {
                        remaining[count] = pivots[i];
                        count++;
                    }
                }
                registry.setPivots(remaining, sheet);
                // When the active sheet's active cell no longer falls in a pivot, a showing field
                // list panel is hidden.
                if (sheet == sheet.getBook().getSheet()
                        && findPivot(sheet, sheet.getActiveRow(), sheet.getActiveColumn()) == null
                        && FieldListPanel.isShowing()) {
                    FieldListPanel.setVisible(false);
                }
                return edit;
            }
        }
        return null;
    }

    /**
     * Disposes each handler and drops the list; addSelectionListener creates a new one on next
     * use.
     */
    public static void disposeSelectionListeners() {
        Vector<PivotSelectionHandler> listeners = PivotTableUtils.selectionListeners;
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (PivotTableUtils.selectionListeners.get(i) != null) {
                    PivotTableUtils.selectionListeners.get(i).dispose();
                }
            }
        }
        PivotTableUtils.selectionListeners = null;
    }

    /**
     * Replaces the target sheet's pivots with copies of the source's; an embedded target is
     * skipped. With an edit given, each copy and each replaced pivot gets a PivotUndo. Null source
     * entries stay null, and a source without pivots leaves the target with a null array.
     */
    public static void copyPivots(Worksheet source, Worksheet target, ECompoundEdit edit) {
        if (target.isEmbedSheet()) {
            return;
        }
        SheetObjects[] pivots = ((Sheet) source).getPivot();
        SheetObjects[] copies = null;
        if (pivots != null) {
            copies = new SheetObjects[pivots.length];
            for (int i = pivots.length - 1; i >= 0; i--) {
                if (pivots[i] != null) {
                    copies[i] = pivots[i].copyTo(target);
                    BasicRange origin = copies[i].getCurrentRange();
                    if (edit != null) {
                        edit.addEdit(new PivotUndo(copies[i], ((PivotCellLayout) copies[i]).getDataModel(), target,
                                origin.getStartRow(), origin.getStartColumn()));
                    }
                }
            }
        }
        Sheet targetSheet = (Sheet) target;
        SheetObjects[] oldPivots = targetSheet.getPivot();
        if (oldPivots != null) {
            for (int i = oldPivots.length - 1; i >= 0; i--) {
                if (oldPivots[i] != null && edit != null) {
                    edit.addEdit(new PivotUndo(oldPivots[i], target));
                }
            }
        }
        targetSheet.setPivot(copies);
    }

    /**
     * Sheet-coordinate copy of the bounds, or null when there are none.
     */
    public static BasicRange getBoundsOnSheet(SheetObjects pivot) {
        BasicRange origin = pivot.getCurrentRange();
        BasicRange bounds = pivot.getBounds();
        if (bounds == null) {
            return null;
        }
        BasicRange result = new BasicRange(bounds);
        int startRow = origin.getStartRow();
        int startColumn = origin.getStartColumn();
        result.set(result.getStartRow() + startRow, result.getStartColumn() + startColumn,
                result.getEndRow() + startRow, result.getEndColumn() + startColumn);
        return result;
    }

    /**
     * Hit test for the bounds, the area 3 part, with the node grid indexed [level][column]. Row 0
     * of the pivot-relative coordinates is the header row. For an empty cell the node above is
     * searched before the node to the left, the reverse of hitTestEditRange.
     */
    private static long hitTestBounds(SheetObjects pivot, BasicRange range, int row, int column) {
        PivotCellLayout layout = (PivotCellLayout) pivot;
        Vector<? extends FieldDescriptor> dataFields = layout.getDataModel().getDataFields();
        if (dataFields.size() == 0) {
            return 51908706304L;
        }
        int size = dataFields.size();
        int fieldIndex = 0;
        // A single data field that is the data list, with showDataItems on, is handled by
        // hitTestDataItems.
        if (size == 1 && dataFields.get(0) instanceof PivotItemList && layout.getDataModel().showDataItems) {
            return hitTestDataItems(pivot, range, column);
        }
        int columnIndex = column - range.getStartColumn();
        long type = 0L;
        int noField = 511;
        // Header row: a LineItem gives hit type 1 with its index, anything else type 2 with field
        // 0; columns past the last data field give 0.
        if (row == 0) {
            if (columnIndex >= dataFields.size()) {
                return 0L;
            }
            long headerType;
            if (dataFields.get(columnIndex) instanceof LineItem) {
                headerType = 1L;
                fieldIndex = ((LineItem) dataFields.get(columnIndex)).getIndex();
            } else {
                headerType = 2L;
            }
            return headerType << 25 | 0xc00000000L | (fieldIndex & 0x1ff) << 16;
        }
        TreeNode[][] cells = pivot.getRangeList().getPivotCell();
        int level = row - 1;
        // level is the row below the header row; the grid is used only when level and column both
        // fall inside it.
        if (cells != null && level < cells.length && columnIndex < cells[0].length) {
            TreeNode node = cells[level][columnIndex];
            if (node != null) {
                int nodeField;
                int nodeItem;
                // Leaf 4, enabled 7, hidden or collapsed 3, otherwise 0; unlike the edit range,
                // the row span is not encoded for type 7.
                if (node.isLeaf()) {
                    type = 4L;
                    nodeField = node.getParentIndex();
                    nodeItem = 0;
                } else if (node.isEnabled()) {
                    type = 7L;
                    nodeField = node.getSize();
                    nodeItem = node.getParentIndex();
                } else if (!node.isHidden() && !node.isCollapsed()) {
                    nodeField = 0;
                    nodeItem = 0;
                } else {
                    type = 3L;
                    nodeField = node.getSize();
                    nodeItem = node.getParentIndex();
                }
                return nodeItem << 0 & 0xffff | (type << 25 | 0xc00000000L | (nodeField & 0x1ff) << 16);
            }
            // Empty cell: the bottom-most node in the column, if it is a leaf, moves the column
            // left by its getParentIndex.
            for (int i = cells.length - 1; i >= 0; i--) {
                if (cells[i][columnIndex] == null) {
                    continue;
                }
                if (cells[i][columnIndex].isLeaf()) {
                    columnIndex -= cells[i][columnIndex].getParentIndex();
                }
                break;
            }
            // Then the nearest node above on that column: enabled gives 8 with the row span in
            // bits 30-33, anything else 13.
            for (int i = level - 1; i >= 0; i--) {
                TreeNode parent = cells[i][columnIndex];
                if (parent != null) {
                    long parentType;
                    int parentField;
                    int parentItem;
                    int subtotal;
                    if (parent.isEnabled()) {
                        parentType = 8L;
                        parentField = parent.getSize();
                        parentItem = parent.getParentIndex();
                        subtotal = parent.getRowSpan();
                    } else {
                        parentType = 13L;
                        parentField = parent.getSize();
                        parentItem = parent.getParentIndex();
                        subtotal = 0;
                    }
                    return (subtotal & 0xfL) << 30 | ((parentItem & 0xffff) << 0
                            | (parentType << 25 | 0xc00000000L | (parentField & 0x1ff) << 16));
                }
            }
            // Then the nearest node to the left on the same level: hidden or collapsed 5, a shown
            // leaf 6, otherwise 0.
            for (int i = columnIndex - 1; i >= 0; i--) {
                TreeNode left = cells[level][i];
                if (left != null) {
                    int leftField;
                    int leftItem;
                    if (!left.isHidden() && !left.isCollapsed()) {
                        if (left.isLeaf()) {
                            type = 6L;
                            leftField = left.getParentIndex();
                            leftItem = 0;
                        } else {
                            leftField = 0;
                            leftItem = 0;
                        }
                    } else {
                        type = 5L;
                        leftField = left.getSize();
                        leftItem = left.getParentIndex();
                    }
                    return leftItem << 0 & 0xffff | (type << 25 | 0xc00000000L | (leftField & 0x1ff) << 16);
                }
            }
            return 0L;
        }
        if (layout.getDataFields().size() <= 0) {
            return 51875151872L;
        }
        // Columns beyond the grid are data-list items counted back from the last column under hit
        // type 9; a negative index becomes 511, read as -1 by getFieldIndex. Example: 2 items and
        // end column 6: column 6 gives 1, column 4 gives 511.
        int itemIndex = layout.getDataModel().getDataFieldList().getSize() - (range.getEndColumn() - column) - 1;
        return 0xc12000000L | (itemIndex >= 0 ? 0x1ff & itemIndex : noField) << 16;
    }

    /**
     * Sheet-coordinate copy of the data range, or null.
     */
    public static BasicRange getRangeOnSheet(SheetObjects pivot) {
        BasicRange origin = pivot.getCurrentRange();
        BasicRange dataRange = pivot.getRange();
        if (dataRange == null) {
            return null;
        }
        BasicRange result = new BasicRange(dataRange);
        int startRow = origin.getStartRow();
        int startColumn = origin.getStartColumn();
        result.set(result.getStartRow() + startRow, result.getStartColumn() + startColumn,
                result.getEndRow() + startRow, result.getEndColumn() + startColumn);
        return result;
    }

    /**
     * The corner spans from the bounds' first row to the edit range's first row over the edit
     * range's columns, shifted to sheet coordinates; null when either part is missing.
     */
    public static BasicRange getCornerRangeOnSheet(SheetObjects pivot) {
        BasicRange origin = pivot.getCurrentRange();
        BasicRange editRange = pivot.getEditRange();
        BasicRange bounds = pivot.getBounds();
        if (editRange != null && bounds != null) {
            BasicRange result = new BasicRange(bounds.getStartRow(), editRange.getStartColumn(),
                    editRange.getStartRow(), editRange.getEndColumn());
            int startRow = origin.getStartRow();
            int startColumn = origin.getStartColumn();
            result.set(result.getStartRow() + startRow, result.getStartColumn() + startColumn,
                    result.getEndRow() + startRow, result.getEndColumn() + startColumn);
            return result;
        }
        return null;
    }

    /**
     * Finds the cache with the given row id. The vector is loaded lazily, and an empty one is
     * stored when there is nothing to load. An id present in the book's id list but not loaded is
     * built and appended without re-registering; any other id is built and registered through
     * addPivotCache, and a failure in that last build gives null.
     */
    public static GroupedDataCache getPivotCache(SpreadsheetBook book, int id) {
        Vector<GroupedDataCache> caches = loadPivotCaches(book);
        if (caches == null) {
            caches = new Vector<>();
            ((WorkBook) book).setPivotData(caches);
        }
        for (int i = caches.size() - 1; i >= 0; i--) {
            GroupedDataCache cache = caches.get(i);
            if (cache.getRowId() == id) {
                return cache;
            }
        }
        Object doorsUnit = book.getDoorsUnit(0, 11, 6);
        if (doorsUnit instanceof int[]) {
            int[] ids = (int[]) doorsUnit;
            for (int i = ids.length - 1; i >= 0; i--) {
                if (ids[i] == id) {
                    GroupedDataCache cache = new GroupedDataCache(ids[i], book);
                    caches.add(cache);
                    return cache;
                }
            }
        }
        try {
            GroupedDataCache cache = new GroupedDataCache(id, book);
            addPivotCache(book, cache);
            return cache;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads bits 25-29, the hit type.
     */
    public static int getHitType(long info) {
        return (int) (info >>> 25 & 0x1fL);
    }

    /**
     * Hit test for the data range, area 4. With no data items or one item fixed codes are
     * returned. Otherwise the axis holding the data list is used: the row axis when the list is
     * among the row fields, indexed by the row offset, else the column axis, indexed by the column
     * offset.
     */
    private static long hitTestRange(SheetObjects pivot, BasicRange range, int row, int column) {
        PivotCellLayout layout = (PivotCellLayout) pivot;
        PivotItemList dataItems = layout.getDataModel().getDataFieldList();
        if (dataItems.getSize() == 0) {
            return 69088575488L;
        }
        if (dataItems.getSize() == 1) {
            return 68719476736L;
        }
        int level = layout.getDataModel().getRowFields().indexOf(dataItems);
        TreeNode[][] cells;
        int offset;
        boolean inRows;
        if (level >= 0) {
            cells = pivot.getRanges().getPivotCell();
            offset = row - range.getStartRow();
            inRows = true;
        } else {
            level = layout.getDataModel().getDataFields().indexOf(dataItems);
            cells = pivot.getRangeList().getPivotCell();
            offset = column - range.getStartColumn();
            inRows = false;
        }
        if (cells != null && cells[0].length > offset) {
            // The last non-null node at the offset, if enabled, gives hit type 8 with its
            // getOffset as field; otherwise the data list's level is walked back to the nearest
            // node, whose getParentIndex becomes the field under hit type 0.
            for (int i = cells.length - 1; i >= 0; i--) {
                if (cells[i][offset] == null) {
                    continue;
                }
                if (cells[i][offset].isEnabled()) {
                    return cells[i][offset].getOffset() << 16 | 0x1010000000L;
                }
                break;
            }
            for (; offset >= 0; offset--) {
                if (cells[level][offset] != null) {
                    return cells[level][offset].getParentIndex() << 16 | 0x1000000000L;
                }
            }
            return 0L;
        }
        // Beyond the grid the data-list item is counted back from the range end along the same
        // axis, under hit type 16.
        return (dataItems.getSize() - (inRows ? range.getEndRow() - row : range.getEndColumn() - column) - 1
                & 0x1ff) << 16 | 0x1020000000L;
    }

    /**
     * Area 6 code for the data-items strip: the column offset is the item index while below the
     * data list size, else 0.
     */
    private static long hitTestDataItems(SheetObjects pivot, BasicRange range, int column) {
        int index = column - range.getStartColumn();
        if (index < ((PivotCellLayout) pivot).getDataModel().getDataFieldList().getSize()) {
            return 0x1800000000L | index << 16;
        }
        return 0L;
    }

    /**
     * Reads the 9-bit field index at bits 16-24; 511 reads as -1.
     */
    public static int getFieldIndex(long info) {
        int index = (int) (info >>> 16 & 0x1ffL);
        return index >= 511 ? -1 : index;
    }
}
