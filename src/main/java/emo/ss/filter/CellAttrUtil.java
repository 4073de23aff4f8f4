/*
 * Rewrites the attribute indexes that style worksheet cells, rows, columns and the sheet itself,
 * for clear, set, style-command and indent operations. Public entry points classify the range with
 * SheetUtils.getRangeType and send type 0 to a block variant, 1 to a column variant, 2 to a row
 * variant and 3 to a whole-sheet variant. Each variant resolves an index by falling back from cell
 * to row to column to sheet wherever a level holds -1. It then derives a new index through the
 * book's attribute library (getAttrIndex2, getAttrValue, appendMerge or a cloned DCellAttr) and
 * writes it back. When bit 4 of source is set, the edits are gathered in an ECompoundEdit that is
 * ended and returned; otherwise most methods return null. Most loops run from the last row or
 * column downward and cache the last source index with its result, so runs of equal attributes
 * reuse one library lookup.
 */
package emo.ss.filter;

import emo.commonkit.CellFactory;
import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.FontDefaults;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss.kit.ComposeElementKit;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.CellTable;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.SheetTransfer;
import emo.ss1.rowview.PositionIterator;
import emo.ss1.undo.UndoEdit;

import java.util.Vector;

/**
 * Helpers that set, clear, indent and restyle the cell attributes of ranges,
 * rows, columns and whole sheets.
 */
public class CellAttrUtil {

    /**
     * Resets the column-level attribute of columns i through j inclusive. A column is rewritten to
     * -2 when its own index, or the sheet index it inherits when its own is -1, is 1 or more;
     * columns resolving to -1 or 0 are skipped. With bit 4 of source a RowColAttrEdit is recorded
     * per changed column. The compound is returned only if it holds an edit, so the result is null
     * both when undo is off and when nothing changed. i is consumed as the loop counter.
     */
    public static UndoEdit2 clearColumnAttrs(Worksheet wk, int i, int j, int source) {
        ECompoundEdit undo = (source & 4) != 0 ? new ECompoundEdit() : null;
        int sheetAttr = wk.getAttrIndex();
        while (i <= j) {
            int index = wk.getColAttrIndex(i);
            // -1 means the column has no attribute of its own, so the sheet index stands in; a
            // column that merely inherits a sheet attribute therefore gets -2 as well. Example:
            // sheet 5 and column -1 give 5, so the column is set to -2.
            index = index == -1 ? sheetAttr : index;
            if (index >= 1) {
                // The edit is built before setColAttrIndex, while the old column value is still in
                // place.
                if (undo != null) undo.addEdit(new UndoEdit.RowColAttrEdit(wk, i, i, false));
                wk.setColAttrIndex(i, -2, source);
            }
            i++;
        }
        if (undo != null && !undo.isEmpty()) {
            undo.end();
            return undo;
        } else
            return null;
    }

    /**
     * Returns cm unchanged unless its value is a ComposeElement. In that case the element is
     * cloned into the worksheet's aux sheet and its element formatting is cleared by
     * ComposeElementKit.clearElement. The model returned by setCellValue then replaces cm and is
     * what the caller gets.
     */
    private static CellModel cloneComposeValue(Worksheet wk, CellModel cm) {
        Object cv = cm.getCellValue();
        if (cv instanceof ComposeElement) {
            ComposeElement ce = (ComposeElement) cv;
            DoorsSheet auxSheet = wk.getAuxSheet();
            ce = (ComposeElement) ce.clone(auxSheet, -1, auxSheet, -1, 0);
            ComposeElementKit.clearElement(wk, ce);
            cm = cm.setCellValue(ce);
        }
        return cm;
    }

    /**
     * Writes a cell back through cloneComposeValue so a ComposeElement value loses its element
     * formatting; positions without a cell or with a null value are left alone. The style-command
     * methods call it for each visited cell when bit 4 of command is set.
     */
    private static void refreshCell(Worksheet wk, int row, int col) {
        CellModel cm = wk.getCell(row, col);
        if (cm != null && cm.getCellValue() != null) {
            wk.setCell(row, col, cloneComposeValue(wk, cm));
        }
    }

    /**
     * Resets the sheet-level attribute to -1 and returns an OriginEdit holding the old index.
     * Returns null, with no change, when the sheet attribute is already -1.
     */
    static UndoEdit2 clearSheetAttr(Worksheet wk) {
        int attr = wk.getAttrIndex();
        if (attr == -1)
            return null;
        UndoEdit.OriginEdit edit = new UndoEdit.OriginEdit(wk, attr);
        wk.setAttrIndex(-1);
        return edit;
    }

    /**
     * Strips attributes from the block r1..r2 × c1..c2, walking rows and columns downward and
     * skipping hidden rows. Each cell whose resolved index is 1 or more is set to -2. With bit
     * 0x800000 of source, a cell whose resolved attribute has isMerge gets mergeIndex instead,
     * keeping only its merge flag. ComposeElement values are cloned and reset, and unless bit
     * 0x400 is set, rows without a manual height are autofitted. Returns the compound when bit 4
     * is set, else null; r2 is used as the loop counter.
     */
    static UndoEdit2 applyMergeRangeAttrs(Worksheet wk, int r1, int c1, int r2, int c2, int source) {
        ECompoundEdit undo = (source & 4) != 0 ? new ECompoundEdit() : null;
        // The RangeContentEdit spans the whole block and is added before any write, ahead of the
        // per-row height edits appended later.
        if (undo != null)
            undo.addEdit(new UndoEdit.RangeContentEdit(wk, r1, c1, r2, c2));
        CellAttrSource lib = ((Sheet) wk).parent.getLibSet();
        DCellAttr temp = new DCellAttr();
        temp.setMerge = true;
        temp.isMerge = true;
        // mergeIndex is the library index of an attribute that carries only the merge flag,
        // interned once by getAttrIndex2 and reused for every merged cell.
        int mergeIndex = lib.getAttrIndex2(temp);
        boolean rowHeightChanged = false;
        int sheetAttr = wk.getAttrIndex();
        while (r2 >= r1) {
            if (RangeOps.isRowHidden(wk, r2) == false) {
                int rowIndex = wk.getRowAttrIndex(r2);
                int j = c2;
                while (j >= c1) {
                    // Resolution order is cell, then row, then column, then sheet. Example: cell
                    // -1, row -1 and column 3 give 3; cell -1 and row 8 give 8 whatever the column
                    // holds.
                    int index = wk.getAttrIndex(r2, j);
                    if (index == -1) {
                        index = rowIndex == -1 ? wk.getColAttrIndex(j) : rowIndex;
                        index = index == -1 ? sheetAttr : index;
                    }
                    if (index >= 1) {
                        // The isMerge test reads the resolved attribute, so a merge flag inherited
                        // from the row, column or sheet is also kept on the cell.
                        if ((source & 0x800000) != 0 && lib.getCellAttr(index).isMerge)
                            wk.setAttrIndex(r2, j, mergeIndex, source);
                        else
                            wk.setAttrIndex(r2, j, -2, source);
                    }
                    // ComposeElement values are cloned into the aux sheet and reset by
                    // resetElementAttributes for every visited cell, including cells whose index
                    // was not changed.
                    Object obj = wk.getCellValue(r2, j);
                    if (obj instanceof ComposeElement) {
                        ComposeElement ce = (ComposeElement) obj;
                        DoorsSheet auxSheet = wk.getAuxSheet();
                        ce = (ComposeElement) ce.clone(auxSheet, -1, auxSheet, -1, 0);
                        ComposeElementKit.resetElementAttributes(wk, ce);
                        wk.setCellValue(r2, j, ce);
                    }
                    j = j - 1;
                }
                // Autofit runs only when bit 0x400 of source is clear and the row has no manual
                // height. The height is written only if getRowAutoHeight gives a value other than
                // -1 that differs from the current height, and the RowColHWEdit is added before
                // setRowHeight.
                if ((source & 0x400) == 0 && wk.isRowManualModify(r2) == false) {
                    int h = wk.getRowHeight(r2);
                    int index = AutoFitter.getRowAutoHeight(wk, r2);
                    if (index != -1 && index != h) {
                        if (undo != null) undo.addEdit(new UndoEdit.RowColHWEdit(wk, r2, true));
                        wk.setRowHeight(r2, index, false, source);
                        rowHeightChanged = true;
                    }
                }
            }
            r2 = r2 - 1;
        }
        // When at least one row height changed, the shape manager's hideAll runs once after the
        // loop and its edit is appended to the compound.
        if (rowHeightChanged == true) {
            UndoEdit2 edit2 = ((SSShapeObjectManager) wk.getShapeModel()).getAutoShapeUtil().hideAll();
            if (undo != null) undo.addEdit(edit2);
        }
        if (undo != null) undo.end();
        return undo;
    }

    /**
     * Applies a style command to the block r1..r2 × c1..c2 through EditDispatcher.getAttrValue,
     * skipping hidden rows. Bit 4 of command selects a RangeContentEdit instead of a RangeAttrEdit
     * for undo, and also sends each visited cell through refreshCell. Cells with their own index
     * get the transform of that index. Cells without one get the transform of what they inherit,
     * written only when it differs.
     */
    static UndoEdit2 applyStyleRange(Worksheet wk, short command, int r1, int c1, int r2, int c2, int source) {
        ECompoundEdit undo = (source & 4) != 0 ? new ECompoundEdit() : null;
        if (undo != null)
            undo.addEdit((command & 4) != 0 ?
                    new UndoEdit.RangeContentEdit(wk, r1, c1, r2, c2, source)
                    : new UndoEdit.RangeAttrEdit(wk, r1, c1, r2, c2, source));
        // attrs holds column-level indexes, or is null when no column in the range has one;
        // maxColumn bounds the lookup, so columns past the array read as -1.
        int[] attrs = collectColAttrIndexes(wk, c1, c2);
        int maxColumn = attrs != null ? attrs.length : 0;
        CellAttrSource lib = ((Sheet) wk).parent.getLibSet();
        int sheetAttr = wk.getAttrIndex();
        int lastSource = -1;
        int index = -1;
        while (r2 >= r1) {
            if (RangeOps.isRowHidden(wk, r2) == false) {
                int rowIndex = wk.getRowAttrIndex(r2);
                int j = c2;
                while (j >= c1) {
                    int colIndex = wk.getAttrIndex(r2, j);
                    if (colIndex == -1) {
                        // A cell without its own attribute uses the row attribute, else the column
                        // (via the collected array), else the sheet. lastSource and index cache the
                        // last source and its transform.
                        int columnIndex = rowIndex == -1 ? (j < maxColumn ? attrs[j] : -1) : rowIndex;
                        columnIndex = columnIndex == -1 ? sheetAttr : columnIndex;
                        if (columnIndex >= 1) {
                            // lastSource and index are shared by both branches below. getAttrValue
                            // is called only when the source index differs from the previous
                            // cell's, which relies on it giving the same result for the same index
                            // and command.
                            if (lastSource != columnIndex) {
                                index = ((EditDispatcher) lib).getAttrValue(columnIndex, command);
                                lastSource = columnIndex;
                            }
                            // An inherited cell is written only when the transform changes the
                            // index. A result below 1 is written as -2, not -1, so the cell no
                            // longer resolves to the untouched outer attribute. Example: row 9
                            // transforming to 12 writes 12; row 9 transforming to 0 writes -2.
                            if (index != columnIndex) {
                                wk.setAttrIndex(r2, j, index >= 1 ? index : -2, source);
                            }
                        }
                    } else {
                        if (lastSource != colIndex) {
                            index = ((EditDispatcher) lib).getAttrValue(colIndex, command);
                            lastSource = colIndex;
                        }
                        if (index >= 1) {
                            wk.setAttrIndex(r2, j, index, source);
                        } else {
                            // A cell whose own attribute transforms to nothing gets -2 when a row,
                            // column or sheet index of 1 or more would otherwise show through, and
                            // -1 when there is nothing to inherit.
                            wk.setAttrIndex(r2, j, rowIndex >= 1 || wk.getColAttrIndex(j) >= 1 || sheetAttr >= 1 ? -2 : -1, source);
                        }
                    }
                    if ((command & 4) != 0) {
                        refreshCell(wk, r2, j);
                    }
                    j = j - 1;
                }
            }
            r2 = r2 - 1;
        }
        if (undo != null) undo.end();
        return undo;
    }

    /**
     * Clears whole rows r1..r2, skipping hidden rows: first the row-level attribute, then each
     * cell of the row, then the row's height. A row whose own index, or the sheet index when its
     * own is -1, is 1 or more gets -2. Cells are handled as in applyMergeRangeAttrs, including the
     * 0x800000 merge rule and the ComposeElement reset. Undo records a RowColAttrEdit for the rows
     * and a RangeContentEdit over columns 0..16383 before any change.
     */
    static UndoEdit2 resetRowsAndFit(Worksheet wk, int r1, int r2, int source) {
        ECompoundEdit undo = (source & 4) != 0 ? new ECompoundEdit() : null;
        if (undo != null) {
            undo.addEdit(new UndoEdit.RowColAttrEdit(wk, r1, r2, true));
            undo.addEdit(new UndoEdit.RangeContentEdit(wk, r1, 0, r2, 16383));
        }
        // Bit 0x400 of source turns off the height refit.
        boolean doAutofit = (source & 0x400) == 0;
        wk.getTotalRowHeight();
        CellAttrSource lib = ((Sheet) wk).parent.getLibSet();
        DCellAttr temp = new DCellAttr();
        temp.setMerge = true;
        temp.isMerge = true;
        int mergeIndex = lib.getAttrIndex2(temp);
        int sheetAttr = wk.getAttrIndex();
        while (r2 >= r1) {
            if (RangeOps.isRowHidden(wk, r2) == false) {
                int rowIndex = wk.getRowAttrIndex(r2);
                // Falling back to the sheet makes rows that only inherit a sheet attribute get -2
                // too.
                rowIndex = rowIndex == -1 ? sheetAttr : rowIndex;
                if (rowIndex >= 1) {
                    wk.setRowAttrIndex(r2, -2, source);
                }
                // Cells are scanned from getMaxColumn(r2, r2) down to column 0 of this row.
                int maxCol = wk.getMaxColumn(r2, r2);
                int j = maxCol;
                while (j >= 0) {
                    int index = wk.getAttrIndex(r2, j);
                    // At cell level the fallback is only to the column attribute; the row level
                    // was handled just above.
                    if (index == -1)
                        index = wk.getColAttrIndex(j);
                    if (index >= 1) {
                        if ((source & 0x800000) != 0 && lib.getCellAttr(index).isMerge) {
                            wk.setAttrIndex(r2, j, mergeIndex, source);
                        } else {
                            wk.setAttrIndex(r2, j, -2, source);
                        }
                    }
                    Object obj = wk.getCellValue(r2, j);
                    if (obj != null && obj instanceof ComposeElement) {
                        ComposeElement ce = (ComposeElement) obj;
                        DoorsSheet auxSheet = wk.getAuxSheet();
                        ce = (ComposeElement) ce.clone(auxSheet, -1, auxSheet, -1, 0);
                        ComposeElementKit.resetElementAttributes(wk, ce);
                        wk.setCellValue(r2, j, ce);
                    }
                    j = j - 1;
                }
                // Same refit rule as applyMergeRangeAttrs, but no hideAll pass follows here.
                if (doAutofit && wk.isRowManualModify(r2) == false) {
                    int h = wk.getRowHeight(r2);
                    int index = AutoFitter.getRowAutoHeight(wk, r2);
                    if (index != -1 && index != h) {
                        if (undo != null)
                            undo.addEdit(new UndoEdit.RowColHWEdit(wk, r2, true));
                        wk.setRowHeight(r2, index, false, source);
                    }
                }
            }
            r2 = r2 - 1;
        }
        if (undo != null)
            undo.end();

        return undo;
    }

    /**
     * Applies a style command to whole rows r1..r2, skipping hidden rows. The row attribute, or
     * the sheet one when the row has none, is transformed by getAttrValue and written back. A
     * result equal to the sheet index becomes -1; a result below 1 becomes -2 when the sheet has
     * an attribute and -1 otherwise. Each cell of the row is then transformed from its own index
     * or from what it inherits, and stored through setCellAttr.
     */
    private static UndoEdit2 applyStyleToRowRange(Worksheet wk, short command, int r1, int r2, int source) {
        ECompoundEdit undo = null;
        if ((source & 4) != 0) {
            new ECompoundEdit();
            undo = new ECompoundEdit();
            undo.addEdit((command & 4) != 0 ?
                    new UndoEdit.RangeContentEdit(wk, r1, 0, r2, 16383) :
                    new UndoEdit.RangeAttrEdit(wk, r1, 0, r2, 16383));
        }
        int[] attrs = collectColAttrIndexes(wk, 0, 16383);
        int maxColumn = attrs != null ? attrs.length : 0;
        CellAttrSource lib = ((Sheet) wk).parent.getLibSet();
        int sheetAttr = wk.getAttrIndex();
        int lastSource = -1;
        int index = -1;
        while (r2 >= r1) {
            if (RangeOps.isRowHidden(wk, r2) == false) {
                int rowIndex = wk.getRowAttrIndex(r2);
                rowIndex = rowIndex == -1 ? sheetAttr : rowIndex;
                int rowAttr;
                // lastSource and index are shared with the cell loop, so index holds
                // getAttrValue(lastSource, command) for whichever level ran last. A row whose
                // source matches lastSource reuses that value.
                if (lastSource != rowIndex) {
                    rowAttr = ((EditDispatcher) lib).getAttrValue(rowIndex, command);
                    if (rowAttr >= 1) {
                        // Example: sheet 4 and row source 6 transforming to 4 set the row to -1,
                        // so it inherits the sheet again.
                        if (rowAttr == sheetAttr)
                            rowAttr = -1;
                    } else if (sheetAttr >= 1) {
                        rowAttr = -2;
                    } else
                        rowAttr = -1;
                    lastSource = rowIndex;
                } else {
                    rowAttr = index;
                }
                wk.setRowAttrIndex(r2, rowAttr, source);
                // The column bound is the larger of the row's end and the column-attribute array
                // length, so cells under columns with their own attribute are reached even past
                // the row's data.
                int i = Math.max(wk.getRowEnd(r2), maxColumn) - 1;
                index = rowAttr;
                while (i >= 0) {
                    int ind = wk.getAttrIndex(r2, i);
                    if (ind == -1) {
                        // While the row inherits (-1), a cell without its own index takes the
                        // column-level value, which may still be -1; otherwise it takes the row's
                        // new value.
                        if (rowAttr == -1) {
                            ind = i < maxColumn ? attrs[i] : -1;
                        } else
                            ind = rowAttr;
                    }
                    if (lastSource != ind) {
                        index = ((EditDispatcher) lib).getAttrValue(ind, command);
                        lastSource = ind;
                    }
                    // A source of 1 or more that transforms to -1 becomes -2, so the cell does not
                    // fall back to an outer level. setCellAttr then turns a value equal to the
                    // level the cell would inherit into -1.
                    int value = ind >= 1 && index == -1 ? -2 : index;
                    setCellAttr(wk, r2, i, value, rowAttr, i < maxColumn ? attrs[i] : -1, sheetAttr);
                    if ((command & 4) != 0) {
                        refreshCell(wk, r2, i);
                    }
                    i = i - 1;
                }
            }
            r2 = r2 - 1;
        }
        if (undo != null)
            undo.end();
        return undo;
    }

    /**
     * Resets the row-level attribute of each visible row from r1 to r2 to -2 when the row's index,
     * or the sheet's when the row has none, is 1 or more. Undo and the return value follow
     * clearColumnAttrs: one RowColAttrEdit per changed row, and null when undo is off or nothing
     * changed. r1 is consumed as the loop counter.
     */
    public static UndoEdit2 clearRowAttrIndexes(Worksheet wk, int r1, int r2, int source) {
        ECompoundEdit undo = (source & 4) != 0 ? new ECompoundEdit() : null;
        int sheetAttr = wk.getAttrIndex();
        while (r1 <= r2) {
            if (RangeOps.isRowHidden(wk, r1) == false) {
                int index = wk.getRowAttrIndex(r1);
                index = index == -1 ? sheetAttr : index;
                if (index >= 1) {
                    if (undo != null) undo.addEdit(new UndoEdit.RowColAttrEdit(wk, r1, r1, true));
                    wk.setRowAttrIndex(r1, -2, source);
                }
            }
            r1 = r1 + 1;
        }
        if (undo != null && !undo.isEmpty()) {
            undo.end();
            return undo;
        } else
            return null;
    }

    /**
     * Clears the sheet attribute, then the row attributes of rows 0..0xFFFF, then columns
     * 0..0x3FFF through clearRangeAttrs. The sheet goes first, so the row and column passes no
     * longer see an inherited sheet index and only rewrite levels that hold their own attribute.
     * With bit 4 the three results are gathered in one compound; otherwise null is returned.
     */
    static UndoEdit2 clearAllAttrs(Worksheet wk, int source) {
        ECompoundEdit compoundEdit;
        if ((source & 4) != 0) {
            compoundEdit = new ECompoundEdit();
            compoundEdit.addEdit(clearSheetAttr(wk));
            compoundEdit.addEdit(clearRowAttrIndexes(wk, 0, 0xFFFF, source));
            compoundEdit.addEdit(clearRangeAttrs(wk, 0, 0x3FFF, source));
            compoundEdit.end();
        } else {
            clearSheetAttr(wk);
            clearRowAttrIndexes(wk, 0, 0xFFFF, source);
            clearRangeAttrs(wk, 0, 0x3FFF, source);
            compoundEdit = null;
        }
        return compoundEdit;
    }

    /**
     * Applies a style command to the whole sheet. Command 255 is handled separately: the sheet
     * attribute and every stored cell's index are set to -1, and ComposeElement values are
     * cleared. Any other command transforms the sheet attribute, then the column attributes, then
     * the row attribute and each cell of visible rows, writing only indexes that the transform
     * changes.
     */
    private static UndoEdit2 applyStyleToAll(Worksheet wk, short command, int source) {
        ECompoundEdit undo = null;
        if ((source & 4) != 0) {
            new ECompoundEdit();
            undo = new ECompoundEdit();
            undo.addEdit((command & 4) != 0 ?
                    new UndoEdit.RangeContentEdit(wk, 0, 0, 65535, 16383) :
                    new UndoEdit.RangeAttrEdit(wk, 0, 0, 65535, 16383));
        }
        // Command 255 returns straight after this pass, without touching column or row attributes.
        if (command == 255) {
            wk.setAttrIndex(-1);

            PositionIterator<CellModel> i = wk.iterator();
            while (i.hasNext()) {
                CellModel cm = i.next();
                // cloneComposeValue runs first, so the model written back has both its element
                // formatting and its index cleared.
                CellModel cm2 = cloneComposeValue(wk, cm).setAttrIndex(-1);
                wk.setCell(i.getRow(), i.getCol(), cm2);
            }

            if (undo != null)
                undo.end();
            return undo;
        }
        CellAttrSource lib = ((Sheet) wk).parent.getLibSet();
        int sheetAttr = wk.getAttrIndex();
        int code;
        int index;
        // After this block, index and code hold the old sheet index and its transform, a cache
        // that the column, row and cell passes reuse. sheetAttr holds the new sheet value, used
        // below to choose between -2 and -1. Example: sheet 6 transforming to 9 sets the sheet to
        // 9, and a column with attribute 6 later reuses 9 without a lookup.
        if (sheetAttr >= 1) {
            if (-1 != sheetAttr) {
                code = ((EditDispatcher) lib).getAttrValue(sheetAttr, command);
            } else {
                code = -1;
                sheetAttr = -1;
            }
            wk.setAttrIndex(code >= 1 ? code : -1);
            index = sheetAttr;
            sheetAttr = code;
        } else {
            index = -1;
            code = -1;
        }
        // getRowEnd(-1) gives the count of column-level entries scanned here, from the last down
        // to 0.
        int len = wk.getRowEnd(-1) - 1;
        while (len >= 0) {
            int colIndex = wk.getColAttrIndex(len);
            if (colIndex >= 1) {
                if (index != colIndex) {
                    code = ((EditDispatcher) lib).getAttrValue(colIndex, command);
                    index = colIndex;
                }
                // Only changed indexes are written. A result below 1 becomes -2 when the new sheet
                // value is 1 or more, so the column does not inherit it, and -1 otherwise.
                if (code != colIndex) {
                    if (code >= 1) {
                        wk.setColAttrIndex(len, code, source);
                    } else
                        wk.setColAttrIndex(len, sheetAttr >= 1 ? -2 : -1, source);
                }
            }
            len = len - 1;
        }
        len = wk.getMaxRow();
        while (len >= 0) {
            if (RangeOps.isRowHidden(wk, len) == false) {
                int ri = wk.getRowAttrIndex(len);
                if (ri >= 1) {
                    if (index != ri) {
                        code = ((EditDispatcher) lib).getAttrValue(ri, command);
                        index = ri;
                    }
                    if (code != ri) {
                        if (code >= 1) {
                            wk.setRowAttrIndex(len, code, source);
                            // ri tracks the row's value after this step, so the cell pass below
                            // writes -2 for a dropped cell attribute only when the row still holds
                            // an attribute of 1 or more.
                            ri = code;
                        } else {
                            ri = sheetAttr >= 1 ? -2 : -1;
                            wk.setRowAttrIndex(len, ri, source);
                        }
                    }
                }
                // Cells are visited from getRowEnd(len) - 1 down to 0. Cells without their own
                // index keep inheriting and are not rewritten, but with bit 4 of command each one
                // is still refreshed.
                int i = wk.getRowEnd(len) - 1;
                while (i >= 0) {
                    int attrIndex = wk.getAttrIndex(len, i);
                    if (attrIndex >= 1) {
                        if (index != attrIndex) {
                            code = ((EditDispatcher) lib).getAttrValue(attrIndex, command);
                            index = attrIndex;
                        }
                        if (code != attrIndex) {
                            if (code >= 1) {
                                wk.setAttrIndex(len, i, code, source);
                            } else
                                wk.setAttrIndex(len, i, ri >= 1 ? -2 : -1, source);
                        }
                    }
                    if ((command & 4) != 0)
                        refreshCell(wk, len, i);
                    i = i - 1;
                }
            }
            len = len - 1;
        }
        if (undo != null)
            undo.end();
        return undo;
    }

    /**
     * Looks up the cell's own index, getAttrIndex(row, col), in the book's attribute library;
     * getEntireCellAttr below uses getEntireAttrIndex instead.
     */
    public static DCellAttr getCellAttr(SpreadsheetBook book, Worksheet wk, int row, int col) {
        return book.getLibSet().getCellAttr(wk.getAttrIndex(row, col));
    }

    /**
     * Builds an array of column-level indexes for startCol..endCol, or returns null when every
     * column in that span reads -1. The scan runs downward, so the first column found with an
     * index fixes the length at that column plus one; columns above it are never stored, and
     * entries below startCol stay 0. Example: startCol 2, endCol 5 and only column 4 holding 7
     * give length 5 and contents [0, 0, -1, -1, 7].
     */
    private static int[] collectColAttrIndexes(Worksheet wk, int startCol, int endCol) {
        int[] result = null;

        for (int col = endCol; col >= startCol; --col) {
            int attrIndex = wk.getColAttrIndex(col);
            if (attrIndex != -1) {
                if (result == null) {
                    result = new int[col + 1];
                }
                result[col] = attrIndex;
            } else if (result != null) {
                result[col] = attrIndex;
            }
        }

        return result;
    }

    /**
     * Same lookup as getCellAttr, but with the index from getEntireAttrIndex(row, col).
     */
    public static DCellAttr getEntireCellAttr(SpreadsheetBook book, Worksheet sheet, int row, int col) {
        return book.getLibSet().getCellAttr(sheet.getEntireAttrIndex(row, col));
    }

    /**
     * Returns a value that occurs at least three times in an array of three to five entries, else
     * -1; null and other lengths give -1. Each position counts the equal values after it, and
     * reaching three sets result. With at most five entries only one value can reach three, so
     * later overwrites agree. Example: {2, 5, 2, 7, 2} gives 2, and {1, 1, 2, 2, 3} gives -1. A
     * repeated -1 cannot be told apart from no match.
     */
    protected static int findRepeatedAttr(int[] values) {
        int result = -1;
        if ((values != null) && (values.length >= 3) && (values.length <= 5)) {
            for (int i = 0; i < values.length; i++) {
                int head = values[i];
                int sum = 1;
                for (int j = i + 1; j < values.length; j++) {
                    int tail = values[j];
                    if (head == tail) {
                        sum++;
                        if (sum == 3) {
                            result = head;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null for a null library. Otherwise it resolves getEntireAttrIndex(row, col) through
     * getCellAttrByIndex when isSpreadSheetApp is true, and through getCellAttr when it is false.
     */
    public static DCellAttr getEntireCellAttrFromLib(CellAttrSource libSet, Worksheet sheet, int row, int col) {
        if (libSet == null) return null;
        int attrIndex = sheet.getEntireAttrIndex(row, col);
        if (sheet.isSpreadSheetApp()) {
            return libSet.getCellAttrByIndex(attrIndex);
        }
        return libSet.getCellAttr(attrIndex);
    }

    /**
     * Delegates to dispatchAttrRange with the same arguments.
     */
    public static UndoEdit2 applyAttrRange(Worksheet wk, int r1, int c1, int r2, int c2, int source) {
        return dispatchAttrRange(wk, r1, c1, r2, c2, source);
    }

    /**
     * Removes borders from the cells just outside r1..r2 × c1..c2 that face a border attr sets. A
     * side is handled when its has*B flag is set in attr and its source bit is on: 0x4000 for all
     * sides, or 0x8000 top, 0x10000 left, 0x20000 right, 0x40000 bottom. Each neighbour whose
     * border part compares equal to encodeBorders(attr) under that side's code pair loses that
     * side via removeBorderSide and setBorderOptions. For whole-row or whole-column ranges the
     * neighbouring row or column attribute is treated the same way. Returns null when attr is
     * null.
     */
    public static UndoEdit2 applyBorderAttrs(Worksheet wk, CellAttrSource lib, int r1, int c1, int r2, int c2, DCellAttr attr, int source) {
        ECompoundEdit undo = null;
        if (attr == null)
            return null;
        EditDispatcher filter = (EditDispatcher) lib;
        int border = filter.encodeBorders(attr);
        int filterType = SheetUtils.getRangeType(r1, c1, r2, c2);
        boolean doBorders = (source & 0x4000) != 0;
        undo = (source & 4) != 0 ? new ECompoundEdit() : undo;
        // The top side needs a row above, so r1 must be above 0. For whole-row ranges (type 2),
        // the row attribute of r1 - 1, or the sheet's when that row has none, is checked first and
        // the cell scan runs to that row's getMaxColumn. Otherwise the scan covers c1..c2.
        if (attr.hasTopB && (doBorders || (source & 0x8000) != 0) && r1 > 0) {
            int maxColumn;
            if (filterType == 2) {
                int rowIndex = r1 - 1;
                int index = wk.getRowAttrIndex(rowIndex);
                index = index == -1 ? wk.getAttrIndex() : index;
                int fill = filter.getBorderIndex(index, true);
                // getBorderIndex returns -1 when there is no border part to compare, and
                // compareBorders returning 0 means the neighbour's facing side matches the new
                // border; only then is that side removed. The top case passes codes 55 and 52, and
                // the bottom case passes them in reverse order.
                if (fill != -1 && filter.compareBorders(fill, border, 55, 52) == 0) {
                    int value = filter.setBorderOptions(index, filter.removeBorderSide(fill, 55));
                    if (undo != null) undo.addEdit(new UndoEdit.RowColAttrEdit(wk, rowIndex, rowIndex, true));
                    wk.setRowAttrIndex(rowIndex, value, source);
                }
                maxColumn = wk.getMaxColumn(rowIndex, rowIndex);
            } else
                maxColumn = c2;
            if (undo != null) undo.addEdit(new UndoEdit.RangeAttrEdit(wk, r1 - 1, c1, r1 - 1, maxColumn));
            for (int i = c1; i <= maxColumn; i++) {
                int rowIndex = r1 - 1;
                // getEntireAttrIndex includes what the neighbour inherits, and the result is
                // stored as the cell's own index.
                int index = wk.getEntireAttrIndex(rowIndex, i);
                int fill = filter.getBorderIndex(index, true);
                if (fill != -1 && filter.compareBorders(fill, border, 55, 52) == 0) {
                    wk.setAttrIndex(rowIndex, i, filter.setBorderOptions(index, filter.removeBorderSide(fill, 55)), source);
                }
            }
        }
        // The left side mirrors the top: it needs c1 above 0, and its code pair is 54 and 53. For
        // whole-column ranges (type 1), the attribute of column c1 - 1, or the sheet's, is checked
        // and the scan extends to getMaxRow(col, col).
        if (attr.hasLeftB && (doBorders || (source & 0x10000) != 0) && c1 > 0) {
            int maxRow;
            if (filterType == 1) {
                int col = c1 - 1;
                int index = wk.getColAttrIndex(col);
                index = index == -1 ? wk.getAttrIndex() : index;
                int fill = filter.getBorderIndex(index, true);
                if (fill != -1 && filter.compareBorders(fill, border, 54, 53) == 0) {
                    int value = filter.setBorderOptions(index, filter.removeBorderSide(fill, 54));
                    if (undo != null) undo.addEdit(new UndoEdit.RowColAttrEdit(wk, col, col, false));
                    wk.setColAttrIndex(col, value, source);
                }
                maxRow = wk.getMaxRow(col, col);
            } else
                maxRow = r2;
            if (undo != null) undo.addEdit(new UndoEdit.RangeAttrEdit(wk, r1, c1 - 1, maxRow, c1 - 1));
            for (int i = r1; i <= maxRow; i++) {
                int colIndex = c1 - 1;
                int index = wk.getEntireAttrIndex(i, colIndex);
                int fill = filter.getBorderIndex(index, true);
                if (fill != -1 && filter.compareBorders(fill, border, 54, 53) == 0) {
                    wk.setAttrIndex(i, colIndex, filter.setBorderOptions(index, filter.removeBorderSide(fill, 54)), source);
                }
            }
        }
        // The right side needs c2 below 16383. It mirrors the left with codes 53 and 54, and its
        // undo edit is a RangeContentEdit built with two true flags rather than a RangeAttrEdit.
        if (attr.hasRightB && (doBorders || (source & 0x20000) != 0) && c2 < 16383) {
            int maxRow;
            if (filterType == 1) {
                int col = c2 + 1;
                int index = wk.getColAttrIndex(col);
                index = index == -1 ? wk.getAttrIndex() : index;
                int fill = filter.getBorderIndex(index, true);
                if (fill != -1 && filter.compareBorders(fill, border, 53, 54) == 0) {
                    int value = filter.setBorderOptions(index, filter.removeBorderSide(fill, 53));
                    if (undo != null) undo.addEdit(new UndoEdit.RowColAttrEdit(wk, col, col, false));
                    wk.setColAttrIndex(col, value, source);
                }
                maxRow = wk.getMaxRow(col, col);
            } else
                maxRow = r2;
            if (undo != null) undo.addEdit(new UndoEdit.RangeContentEdit(wk, r1, c2 + 1, maxRow, c2 + 1, true, true));
            for (int i = r1; i <= maxRow; i++) {
                int col = c2 + 1;
                int index = wk.getEntireAttrIndex(i, col);
                int fill = filter.getBorderIndex(index, true);
                if (fill != -1 && filter.compareBorders(fill, border, 53, 54) == 0) {
                    wk.setAttrIndex(i, col, filter.setBorderOptions(index, filter.removeBorderSide(fill, 53)), source);
                }
            }
        }
        // The bottom side needs r2 below 65535 and uses codes 52 and 55. For whole-row ranges, c2
        // is reassigned to the next row's getMaxColumn before the cell scan; the parameter is not
        // read after this block.
        if (attr.hasBottomB && (doBorders || (source & 0x40000) != 0) && r2 < 65535) {
            if (filterType == 2) {
                int row = r2 + 1;
                int index = wk.getRowAttrIndex(row);
                index = index == -1 ? wk.getAttrIndex() : index;
                int fill = filter.getBorderIndex(index, true);
                if (fill != -1 && filter.compareBorders(fill, border, 52, 55) == 0) {
                    int value = filter.setBorderOptions(index, filter.removeBorderSide(fill, 52));
                    if (undo != null) undo.addEdit(new UndoEdit.RowColAttrEdit(wk, row, row, true));
                    wk.setRowAttrIndex(row, value, source);
                }
                c2 = wk.getMaxColumn(row, row);
            }
            if (undo != null) undo.addEdit(new UndoEdit.RangeAttrEdit(wk, r2 + 1, c1, r2 + 1, c2));
            for (int i = c1; i <= c2; i++) {
                int row = r2 + 1;
                int index = wk.getEntireAttrIndex(row, i);
                int fill = filter.getBorderIndex(index, true);
                if (fill != -1 && filter.compareBorders(fill, border, 52, 55) == 0) {
                    wk.setAttrIndex(row, i, filter.setBorderOptions(index, filter.removeBorderSide(fill, 52)), source);
                }
            }
        }
        if (undo != null) undo.end();
        return undo;
    }

    /**
     * Applies attr to the single cell at endRow, endColumn and refits that row. With bit 0x80000
     * of flag (isReadOnly), the library index of attr is written as is. Otherwise attr is added
     * onto a clone of the cell's entire attribute and the merged index is written. Returns null
     * for a null attr; otherwise returns the compound when bit 4 is set, holding a RangeAttrEdit
     * for the cell and any row-height edit.
     */
    public static UndoEdit2 setCellAttrAndFitRow(SpreadsheetBook book, Worksheet sheet, int endRow, int endColumn, DCellAttr attr, int flag) {
        DCellAttr newAttr = attr;
        ECompoundEdit compoundEdit = null;
        if (attr == null)  return null;
        boolean doAutoFit = true;
        boolean isReadOnly = (flag & 0x80000) != 0;
        if ((0x400 & flag) != 0) {
            doAutoFit = false;
        }
        DCellAttr readAttr = book.getDefAttr();
        // The refit check uses the book's default attribute with attr added, so effectHeight sees
        // the combined style; without a default, attr alone decides. Bit 0x400 of flag turns the
        // refit off before any of this.
        if (doAutoFit) {
            if (readAttr != null) {
                readAttr = (DCellAttr) readAttr.clone();
                readAttr.add(attr);
                doAutoFit = readAttr.effectHeight();
            } else {
                doAutoFit = attr.effectHeight();
            }
        }
        if ((4 & flag) != 0) {
            compoundEdit = new ECompoundEdit();
            compoundEdit.addEdit(new UndoEdit.RangeAttrEdit(sheet, endRow, endColumn, endRow, endColumn));
        }
        CellAttrSource lib = book.getLibSet();
        int attrIndex = lib.getAttrIndex2(attr);
        if (isReadOnly) {
            sheet.setAttrIndex(endRow, endColumn, attrIndex, flag);
        }
        else {
            DCellAttr oldAttr = getEntireCellAttr(book, sheet, endRow, endColumn);
            if (oldAttr != null) {
                newAttr = (DCellAttr) oldAttr.clone();
                // readAttr already holds the default plus attr. The cell's old attribute is added
                // on top and effectHeight is asked again, replacing the earlier answer.
                if (doAutoFit && readAttr != null) {
                    readAttr.add(newAttr);
                    doAutoFit = readAttr.effectHeight();
                }
                newAttr.add(attr);
            }
            sheet.setAttrIndex(endRow, endColumn, lib.getAttrIndex2(newAttr), flag);
        }

        // The row is refit only if it has no manual height and the cell is not a merged cell for
        // which mergeStateAt reports a non-zero state; only a height above 0 is written.
        if (doAutoFit && !sheet.isRowManualModify(endRow) && (newAttr == null || !newAttr.isMerge || MergeOps.mergeStateAt(sheet.getMergeVector(), endRow, endColumn) == 0)) {
            int newRowHeight = AutoFitter.getRowAutoHeight(sheet, endRow);
            if (newRowHeight > 0) {
                UndoEdit2 edit = sheet.setRowHeight(endRow, newRowHeight, false);
                if (compoundEdit != null)
                    compoundEdit.addEdit(edit);
            }
        }
        if (compoundEdit != null)
            compoundEdit.end();
        return compoundEdit;
    }

    /**
     * Writes temp as the cell's own index, or -1 when temp equals what the cell would inherit. The
     * level compared is the row value when entire is not -1, else the column value when column is
     * not -1, else the sheet value. Example: entire -1, column 7 and temp 7 write -1; temp 8
     * writes 8. The write passes 0 as its flags, not the caller's source.
     */
    private static void setCellAttr(Worksheet sheet, int row, int col, int temp, int entire, int column, int sheetAttr) {
        if (entire != -1) {
            if (temp == entire)
                temp = -1;
        } else if (column != -1) {
            if (temp == column)
                temp = -1;
        } else if (temp == sheetAttr)
            temp = -1;
        sheet.setAttrIndex(row, col, temp, 0);
    }

    /**
     * Single-column form of setColumnAttrRange.
     */
    public static UndoEdit2 setColumnAttr(SpreadsheetBook book, Worksheet wk, int col, DCellAttr attr, int source) {
        return setColumnAttrRange(book, wk, col, col, attr, source);
    }

    /**
     * Single-row form of setRowAttrRange.
     */
    public static UndoEdit2 setRowAttr(SpreadsheetBook book, Worksheet wk, int row, DCellAttr attr, int source) {
        return setRowAttrRange(book, wk, row, row, attr, source);
    }

    /**
     * Applies a command through EditDispatcher.appendMerge with the extra flag, choosing the
     * block, column, row or whole-sheet variant by getRangeType. Command 0 returns null, and so
     * does a range type outside 0 to 3.
     */
    public static UndoEdit2 applyStyleByRegion(Worksheet sheet, int flag, short command, int r1, int c1, int r2, int c2, int source) {
        if (command == 0) return null;
        if (command == 0) return null;
        UndoEdit2 result = null;
        switch (SheetUtils.getRangeType(r1, c1, r2, c2)) {
            case 0:
                result = applyStyleTransformRange(sheet, flag, command, r1, c1, r2, c2, source);
                break;
            case 1:
                result = applyStyleToColumns(sheet, flag, command, c1, c2, source);
                break;
            case 2:
                result = applyStyleToRowsFull(sheet, flag, command, r1, r2, source);
                break;
            case 3:
                result = applyStyleTransformToAll(sheet, flag, command, source);
        }
        return result;
    }

    /**
     * Sets attr on a range through the variant that getRangeType picks, then widens columns and
     * updates shapes, events and charts. The variant's edit is wrapped in a new compound when it
     * is not null. Columns are only widened, never narrowed, and only when attr.effectWidth() is
     * true and bit 0x800 of flag is clear. Unless bit 0x400 is set and nothing was widened,
     * hideAll runs, and its edit is added to a compound created here even when the variant
     * returned none.
     */
    public static UndoEdit2 applyRangeAttrWithFit(SpreadsheetBook book, Worksheet sheet, int r1, int c1, int r2, int c2, DCellAttr attr, int flag) {
        if (attr == null)
            return null;
        UndoEdit2 superEdit = null;
        switch (SheetUtils.getRangeType(r1, c1, r2, c2)) {
            case 0: {
                superEdit = setRangeAttr(book, sheet, r1, c1, r2, c2, attr, flag);
                break;
            }
            case 1: {
                superEdit = setColumnAttrRange(book, sheet, c1, c2, attr, flag);
                break;
            }
            case 2: {
                superEdit = setRowAttrRange(book, sheet, r1, r2, attr, flag);
                break;
            }
            case 3: {
                superEdit = applySheetAttrWithRows(book, sheet, attr, flag);
                break;
            }
        }
        ECompoundEdit undo = superEdit != null ? new ECompoundEdit() : null;
        if (undo != null)
            undo.addEdit(superEdit);
        boolean widened = false;
        if (attr.effectWidth() && (0x800 & flag) == 0) {
            int i;
            int numberIndex = attr.numberIndex;
            // The third argument to getColumnWidths is true when attr's numberIndex is 4, 5 or 11.
            // widths[i] is the width wanted for column c1 + i, or the array is null.
            int[] widths = AutoFitter.getColumnWidths(sheet, r1, c1, r2, c2, numberIndex == 4 || numberIndex == 5 || numberIndex == 11);
            if (widths != null) {
                for (i = widths.length - 1; i >= 0; i--) {
                    int j = widths[i];
                    int col = c1 + i;
                    // A column is widened only when the wanted width exceeds getColumnWidth(col,
                    // true); the RowColHWEdit is recorded first.
                    if (j > sheet.getColumnWidth(col, true)) {
                        if (undo != null)
                            undo.addEdit(new UndoEdit.RowColHWEdit(sheet, col, false));
                        sheet.setColumnWidth(col, widths[i], false, 0);
                        widened = true;
                    }
                }
            }
        }
        if ((flag & 0x400) == 0 || widened) {
            if (undo == null) {
                undo = new ECompoundEdit();
            }
            UndoEdit2 rowEdit = ((SSShapeObjectManager) sheet.getShapeModel()).getAutoShapeUtil().hideAll();
            undo.addEdit(rowEdit);
        }
        if (undo != null)
            undo.end();
        // Event 4194304 fires unless bit 0x80 of flag is set, and the chart model is reset when
        // attr has a number format.
        if ((flag & 0x80) == 0)
            sheet.fireEvents(4194304L);
        if (attr.hasNumber)
            SheetTransfer.resetChartModel();
        return undo;
    }

    /**
     * Applies a command through appendMerge to whole columns c1..c2. Column attributes go first:
     * each column's index, or the sheet's when it has none, is transformed and written back, and a
     * result equal to the sheet index is stored as -1. Then each visible row from getMaxDataRow()
     * - 1 down to 0 is scanned. Cells with their own index, or with only a row index, are
     * transformed and stored through setCellAttr. Event 16777216 fires at the end.
     */
    private static UndoEdit2 applyStyleToColumns(Worksheet wk, int flag, short command, int c1, int c2, int source) {
        ECompoundEdit undo =
            (source & 4) != 0 ?
                    new ECompoundEdit() : null;
        if (undo != null)
            undo.addEdit(new UndoEdit.RangeAttrEdit(wk, 0, c1, 65535, c2, source));
        int lastRow = wk.getMaxDataRow() - 1;
        CellAttrSource lib = ((Sheet) wk).parent.getLibSet();
        int attrIndex = wk.getAttrIndex();
        int i = c2;
        while (i >= c1) {
            int index = wk.getColAttrIndex(i);
            if (index == -1)
                index = attrIndex;
            index = ((EditDispatcher) lib).appendMerge(index, flag, command);
            wk.setColAttrIndex(i, index == attrIndex ? -1 : index, source);
            i = i - 1;
        }
        // attrs is collected after the column writes, so setCellAttr compares against the new
        // column values. Example: with row -1 and the column now 12, a cell whose own index 5 also
        // transforms to 12 is stored as -1 and inherits the column.
        int[] attrs = collectColAttrIndexes(wk, c1, c2);
        int maxColumn = (attrs != null) ? attrs.length : 0;
        int mergedAttr = -1;
        int attr = -1;
        for (int k = lastRow; k >= 0; k--) {
            if (RangeOps.isRowHidden(wk, k) == false) {
                int rowAttr = wk.getRowAttrIndex(k);
                for (int j = c2; j >= c1; j--) {
                    int index = wk.getAttrIndex(k, j);
                    // A cell with neither its own nor a row index is skipped; it inherits the
                    // column just updated.
                    if (index == -1) {
                        index = rowAttr;
                    }
                    if (index != -1) {
                        // attr and mergedAttr cache the last source and its transform; attr is
                        // updated on each handled cell, even when the cached value was used.
                        if (attr != index) {
                            mergedAttr = ((EditDispatcher) lib).appendMerge(index, flag, command);
                        }
                        setCellAttr(wk, k, j, mergedAttr, rowAttr, j < maxColumn ? attrs[j] : -1, attrIndex);
                        attr = index;
                    }
                }
            }
        }
        if (undo != null)
            undo.end();
        wk.fireEvents(16777216L);
        return undo;
    }

    /**
     * Sets attr on whole columns c1..c2: first each column attribute, then each cell of the column
     * from the last row down, then borders, then row heights. When bit 0x80000 of source is clear
     * (doMerge), existing attributes are cloned and attr is added onto them; when it is set, attr
     * replaces them. Returns the compound when bit 4 is set, else null.
     */
    static UndoEdit2 setColumnAttrRange(SpreadsheetBook book, Worksheet wk, int c1, int c2, DCellAttr attr, int source) {
        DCellAttr mergeAttr = attr;
        CellAttrSource lib = book.getLibSet();
        int newAttr = lib.getAttrIndex2(attr);
        int lastRow = wk.getMaxRow() + 1;
        ECompoundEdit compoundEdit;
        if ((source & 4) != 0) {
            compoundEdit = new ECompoundEdit();
        } else {
            compoundEdit = null;
        }

        // defaultRowHeight is the height that attr alone implies, used later as a floor for the
        // new global row height.
        int defaultRowHeight = AutoFitter.getAttrHeight(attr);
        boolean[] isRowUsed = new boolean[lastRow];
        boolean doMerge = (source & 0x80000) == 0;
        boolean hasFilter = RangeOps.hasActiveFilter(wk);
        int sheetAttr = wk.getAttrIndex();
        // Row-level indexes are read once, by calling getAttrIndex with column -1, and serve as
        // the fallback for cells with no index of their own.
        int[] rowAttrs = new int[lastRow];
        for (int k = 0; k < lastRow; k++) {
            rowAttrs[k] = wk.getAttrIndex(k, -1);
        }
        int lastColAttr = -1;
        int lastMergedColAttr2 = -1;

        for (int j = c2; j >= c1; j--) {
            int oldAttr = wk.getColAttrIndex(j);
            // For a column with no attribute: if the sheet has one different from newAttr, the
            // column gets the sheet attribute merged with attr (or attr alone without doMerge),
            // cached by lastColAttr and lastMergedColAttr2. If the sheet has none, the column gets
            // newAttr. If the sheet already equals newAttr, the column keeps inheriting.
            if (oldAttr == -1) {
                if (sheetAttr != -1) {
                    if (newAttr != sheetAttr) {
                        if (lastColAttr == sheetAttr) {
                            if (compoundEdit != null)
                                compoundEdit.addEdit(new UndoEdit.CellAttrEdit(wk, -1, j, oldAttr, source));
                            wk.setColAttrIndex(j, lastMergedColAttr2, source);
                        }
                        else {
                            DCellAttr mergedAttr = lib.getAttrOrDefault(sheetAttr, true);
                            if (mergedAttr != null) {
                                mergedAttr = (DCellAttr) mergedAttr.clone();
                            }
                            if (mergedAttr != null && doMerge) {
                                mergedAttr.add(attr);
                            }
                            else {
                                mergedAttr = mergeAttr;
                            }
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new UndoEdit.CellAttrEdit(wk, -1, j, oldAttr, source));
                            }
                            lastMergedColAttr2 = lib.getAttrIndex2(mergedAttr);
                            wk.setColAttrIndex(j, lastMergedColAttr2, source);
                            lastColAttr = sheetAttr;
                        }
                    }
                }
                else {
                    if (compoundEdit != null) {
                        compoundEdit.addEdit(new UndoEdit.CellAttrEdit(wk, -1, j, oldAttr, source));
                    }
                    wk.setColAttrIndex(j, newAttr, source);
                }
            }
            else if (newAttr != oldAttr) {
                if (lastColAttr == oldAttr) {
                    if (compoundEdit != null)
                        compoundEdit.addEdit(new UndoEdit.CellAttrEdit(wk, -1, j, oldAttr, source));
                    wk.setColAttrIndex(j, lastMergedColAttr2, source);
                } else {
                    // mergeAttr receives the clone here and is reset to attr after each column. A
                    // column for which getAttrOrDefault returns null, or that runs without
                    // doMerge, therefore gets attr alone.
                    DCellAttr mergedAttr = lib.getAttrOrDefault(oldAttr, true);
                    if (mergedAttr != null && doMerge) {
                        mergeAttr = (DCellAttr) mergedAttr.clone();
                        mergeAttr.add(attr);
                    }
                    if (compoundEdit != null) {
                        compoundEdit.addEdit(new UndoEdit.CellAttrEdit(wk, -1, j, oldAttr, source));
                    }
                    lastMergedColAttr2 = lib.getAttrIndex2(mergeAttr);
                    wk.setColAttrIndex(j, lastMergedColAttr2, source);
                    lastColAttr = oldAttr;
                }
            }
            // Per-column cell cache: lastCellSource is the last effective index handled, and
            // lastCellResult is its new index.
            int lastCellResult = newAttr;
            int lastCellSource = -1;
            for (int k = lastRow - 1; k >= 0; k--) {
                // Rows where getMaxDataCol is below 0 hold no data and are skipped.
                if (wk.getMaxDataCol(k) < 0) {
                    continue;
                }
                CellModel cellModel = wk.getCell(k, j);
                int attrIndex;
                if (cellModel != null) {
                    if (cellModel.getCellValue() != null) {
                        // Rows with a value in this column are marked for the height refit later.
                        isRowUsed[k] = true;
                    }
                    attrIndex = cellModel.getAttrIndex();
                }
                else {
                    attrIndex = -1;
                }
                // A cell's effective index is its own, else its row's; the column level is not
                // consulted because the column was updated above.
                int oldColorAttr = (attrIndex != -1) ? attrIndex : rowAttrs[k];
                // With an active filter, cells in hidden rows are pinned to their old effective
                // index (-2 if there was none), written with flags 0, so they do not take on the
                // new column attribute.
                if (hasFilter && wk.isRowHide(k)) {
                    if (compoundEdit != null)
                        compoundEdit.addEdit(new UndoEdit.CellAttrEdit(wk, k, j, attrIndex, source));
                    wk.setAttrIndex(k, j, oldColorAttr == -1 ? -2 : oldColorAttr, 0);
                    continue;
                }
                // Cells that only inherit, and cells already equal to newAttr, are left as they
                // are.
                if (oldColorAttr == -1)
                    continue;
                if (oldColorAttr == newAttr)
                    continue;
                if (oldColorAttr == lastCellSource) {
                    if (compoundEdit != null)
                        compoundEdit.addEdit(new UndoEdit.CellAttrEdit(wk, k, j, attrIndex, source));
                    wk.setAttrIndex(k, j, lastCellResult, source);
                    isRowUsed[k] = true;
                    continue;
                }
                DCellAttr cellAttr = lib.getAttrOrDefault(oldColorAttr, true);
                DCellAttr mergedAttr;
                if (cellAttr != null && doMerge) {
                    mergedAttr = (DCellAttr) cellAttr.clone();
                    mergedAttr.add(attr);
                }
                else {
                    mergedAttr = attr;
                }
                if (compoundEdit != null)
                    compoundEdit.addEdit(new UndoEdit.CellAttrEdit(wk, k, j, attrIndex, source));
                lastCellResult = lib.getAttrIndex2(mergedAttr);
                wk.setAttrIndex(k, j, lastCellResult, source);
                isRowUsed[k] = true;
                lastCellSource = oldColorAttr;
            }
            mergeAttr = attr;
        }
        // Neighbouring borders are adjusted over rows 0 to FontDefaults.maxRowIndex of the
        // columns.
        UndoEdit2 edit = applyBorderAttrs(wk, lib, 0, c1, FontDefaults.maxRowIndex, c2, attr, source);
        if (compoundEdit != null && edit != null)
            compoundEdit.addEdit(edit);
        // Heights change only when bit 0x400 is clear, attr affects height and isRowManModify is
        // false. The new global row height comes from the sheet attribute combined with the book's
        // default attribute, or from the book's default row height when neither exists. It is then
        // raised to at least defaultRowHeight. Example: a combined height of 15 and an attr height
        // of 20 give 20.
        if ((source & 0x400) == 0 && attr.effectHeight() && !wk.isRowManModify()) {
            DCellAttr tempAttr = null;
            if (wk.getAttrIndex() >= 1) tempAttr = lib.getAttrOrDefault(wk.getAttrIndex(), true);

            DCellAttr readModeAttr = book.getDefAttr();
            if (readModeAttr != null) {
                if (tempAttr != null) {
                    tempAttr = (DCellAttr) tempAttr.clone();
                    tempAttr.add(readModeAttr);
                } else {
                    tempAttr = readModeAttr;
                }
            }
            int newAutoRowHeight = tempAttr != null ? AutoFitter.getAttrHeight(tempAttr) : book.getDefaultRowHeight();

            if (defaultRowHeight > newAutoRowHeight) newAutoRowHeight = defaultRowHeight;
            int oldAutoRowHeight = wk.getGlobalRowHeight();
            if (newAutoRowHeight != oldAutoRowHeight) {
                wk.setGlobalRowHeight(newAutoRowHeight);
                if (compoundEdit != null) {
                    compoundEdit.addEdit(new UndoEdit.GlobalEdit(wk, oldAutoRowHeight, wk.getManModify(), true));
                }
            }
            // Rows marked as used are then refit to their auto height, unless it equals the new
            // global height or the row has a manual height.
            for (int k = lastRow - 1; k >= 0; k--) {
                if (isRowUsed[k] == false) {
                    continue;
                }
                int temp = AutoFitter.getRowAutoHeight(wk, k);
                if (temp != newAutoRowHeight) {
                    if (wk.isRowManualModify(k)) continue;
                    edit = wk.setRowHeight(k, temp, false, source);
                    if (compoundEdit != null) {
                        compoundEdit.addEdit(edit);
                    }
                }
            }
        }
        if (compoundEdit != null) {
            compoundEdit.end();
        }
        return compoundEdit;
    }

    /**
     * Adds one step of left indent to columns c1..c2 and to the cells beneath them. Each step
     * clones the attribute and sets horizontal alignment to 1 unless it is 1 or 3; with
     * orientation set, it instead sets vertical alignment to 0 unless it is 0 or 2. The step also
     * sets degree to 0 and increments leftIndent, while an attribute already at 15 or more is left
     * unchanged. A level with no attribute, or one the library returns as null, gets def:
     * alignment 1 and indent 1. Hidden rows under an active filter are pinned as in
     * setColumnAttrRange.
     */
    private static UndoEdit2 increaseColumnIndent(SpreadsheetBook book, Worksheet wk, int c1, int c2, int source) {
        ECompoundEdit undo = (source & 4) != 0 ? new ECompoundEdit() : null;
        CellAttrSource lib = book.getLibSet();
        DCellAttr def = new DCellAttr();
        def.hasHorAlign = true;
        def.horAlign = 1;
        def.hasLeftIndent = true;
        def.leftIndent = 1;
        int defIndex = lib.getAttrIndex2(def);
        int lastRow = wk.getMaxRow();
        boolean hasFilter = RangeOps.hasActiveFilter(wk);
        int attrIndex = wk.getAttrIndex();
        int[] attrs = new int[lastRow];
        for (int i = 0; i < lastRow; i++) {
            attrs[i] = wk.getAttrIndex(i, -1);
        }
        // lastSource and lastResult cache the last column attribute and its indented result.
        int lastSource = -1;
        int lastResult = -1;
        for (int col = c2; col >= c1; col--) {
            int index = wk.getColAttrIndex(col);
            DCellAttr temp;
            if (index == -1) {
                if (attrIndex != -1) {
                    // When the sheet attribute is def itself, the column keeps inheriting it and
                    // nothing is written.
                    if (defIndex != attrIndex) {
                        if (lastSource != attrIndex) {
                            temp = lib.getAttrOrDefault(attrIndex, true);
                            // At indent 15 the attribute is left unchanged and recorded as its
                            // own result; the cells of the column are still indented below.
                            if (temp != null && temp.leftIndent >= 15) {
                                lastResult = attrIndex;
                            } else {
                                if (temp != null) {
                                    temp = (DCellAttr) temp.clone();
                                    if (!temp.orientation) {
                                        if ((temp.horAlign != 1) && (temp.horAlign != 3)) {
                                            temp.hasHorAlign = true;
                                            temp.horAlign = 1;
                                        }
                                    }
                                    if (temp.orientation) {
                                        if ((temp.verAlign != 0) && (temp.verAlign != 2)) {
                                            temp.hasVerAlign = true;
                                            temp.verAlign = 0;
                                        }
                                    }
                                    temp.degree = 0;
                                    temp.hasLeftIndent = true;
                                    temp.leftIndent++;
                                } else
                                    temp = def;
                                if (undo != null)
                                    undo.addEdit(new UndoEdit.CellAttrEdit(wk, -1, col, index, source));
                                lastResult = lib.getAttrIndex2(temp);
                                wk.setColAttrIndex(col, lastResult, source);
                            }
                            // index becomes lastSource at the end of the column, so the cache
                            // follows the sheet attribute here.
                            index = attrIndex;
                        } else {
                            // A cached result equal to its source means the source was at the
                            // indent cap, so nothing is written.
                            if (lastSource != lastResult) {
                                if (undo != null)
                                    undo.addEdit(new UndoEdit.CellAttrEdit(wk, -1, col, index, source));
                                wk.setColAttrIndex(col, lastResult, source);
                            }
                            index = lastSource;
                        }
                    } else
                        index = lastSource;
                } else {
                    if (undo != null)
                        undo.addEdit(new UndoEdit.CellAttrEdit(wk, -1, col, index, source));
                    wk.setColAttrIndex(col, defIndex, source);
                    // index takes lastSource, so the cache is left as it was.
                    index = lastSource;
                }
            } else if (lastSource != index) {
                temp = lib.getAttrOrDefault(index, true);
                if (temp != null && temp.leftIndent >= 15) {
                    lastResult = index;
                } else {
                    if (temp != null) {
                        temp = (DCellAttr) temp.clone();
                        if (!temp.orientation) {
                            if (temp.horAlign != 1 && temp.horAlign != 3) {
                                temp.hasHorAlign = true;
                                temp.horAlign = 1;
                            }
                        }
                        if (temp.orientation) {
                            if ((temp.verAlign != 0) && (temp.verAlign != 2)) {
                                temp.hasVerAlign = true;
                                temp.verAlign = 0;
                            }
                        }
                        temp.degree = 0;
                        temp.hasLeftIndent = true;
                        temp.leftIndent++;
                    } else
                        temp = def;
                    if (undo != null)
                        undo.addEdit(new UndoEdit.CellAttrEdit(wk, -1, col, index, source));
                    lastResult = lib.getAttrIndex2(temp);
                    wk.setColAttrIndex(col, lastResult, source);
                }
            } else {
                if (lastResult != lastSource) {
                    if (undo != null)
                        undo.addEdit(new UndoEdit.CellAttrEdit(wk, -1, col, index, source));
                    wk.setColAttrIndex(col, lastResult, source);
                }
                index = lastSource;
            }

            // lastCellResult and lastCellSource are the per-column cell cache, reset for each column.
            int lastCellResult = defIndex;
            int lastCellSource = -1;
            for (int row = lastRow - 1; row >= 0; row--) {
                int cellIndex = wk.getAttrIndex(row, col);
                // A cell's effective index is its own, else its row-level one; the column level is
                // not consulted.
                int effective = cellIndex == -1 ? attrs[row] : cellIndex;
                if (hasFilter && wk.isRowHide(row)) {
                    if (undo != null)
                        undo.addEdit(new UndoEdit.CellAttrEdit(wk, row, col, cellIndex, source));
                    wk.setAttrIndex(row, col, effective == -1 ? -2 : effective, 0);
                } else if (effective != -1) {
                    if (effective == lastCellSource) {
                        if (lastCellResult != effective) {
                            if (undo != null)
                                undo.addEdit(new UndoEdit.CellAttrEdit(wk, row, col, cellIndex, source));
                            wk.setAttrIndex(row, col, lastCellResult, source);
                        }
                    } else {
                        temp = lib.getAttrOrDefault(effective, true);
                        if (temp != null) {
                            // A cell at indent 15 or more is left as is and cached with itself as
                            // the result, so matching cells below also stay.
                            if (temp.leftIndent >= 15) {
                                lastCellSource = effective;
                                lastCellResult = effective;
                                continue;
                            }
                            temp = (DCellAttr) temp.clone();
                            if (!temp.orientation) {
                                if ((temp.horAlign != 1) && (temp.horAlign != 3)) {
                                    temp.hasHorAlign = true;
                                    temp.horAlign = 1;
                                }
                            }
                            if (temp.orientation) {
                                if ((temp.verAlign != 0) && (temp.verAlign != 2)) {
                                    temp.hasVerAlign = true;
                                    temp.verAlign = 0;
                                }
                            }
                            temp.degree = 0;
                            temp.hasLeftIndent = true;
                            temp.leftIndent++;
                        } else
                            temp = def;
                        if (undo != null)
                            undo.addEdit(new UndoEdit.CellAttrEdit(wk, row, col, cellIndex, source));
                        lastCellResult = lib.getAttrIndex2(temp);
                        wk.setAttrIndex(row, col, lastCellResult, source);
                        lastCellSource = effective;
                    }
                }
            }
            lastSource = index;
        }
        if (undo != null) undo.end();
        return undo;
    }

    /**
     * Removes one step of left indent from columns c1..c2 and their cells, mirroring
     * increaseColumnIndent but without alignment changes. An attribute with leftIndent 0 or less
     * is left unchanged and cached as its own result. A level with no attribute gets defIndex, the
     * index of an empty DCellAttr. Unlike in the increase, lastSource and lastResult are set
     * inside each branch instead of at the end of the column.
     */
    private static UndoEdit2 decreaseColumnIndent(SpreadsheetBook book, Worksheet wk, int c1, int c2, int source) {
        ECompoundEdit undo = (source & 4) != 0 ? new ECompoundEdit() : null;
        CellAttrSource lib = book.getLibSet();
        DCellAttr def = new DCellAttr();
        int defIndex = lib.getAttrIndex2(def);
        int lastRow = wk.getMaxRow();
        boolean hasFilter = RangeOps.hasActiveFilter(wk);
        int attrIndex = wk.getAttrIndex();
        int[] attrs = new int[lastRow];
        for (int i = 0; i < lastRow; i++) {
            attrs[i] = wk.getAttrIndex(i, -1);
        }
        int lastResult = -1;
        int lastSource = -1;
        for (int col = c2; col >= c1; col--) {
            int index = wk.getColAttrIndex(col);
            DCellAttr temp;
            if (index == -1) {
                if (attrIndex != -1) {
                    if (defIndex != attrIndex) {
                        // On a cache hit for the sheet attribute, the stored result is written
                        // unless it equals the source.
                        if (lastSource == attrIndex) {
                            if (lastSource != lastResult) {
                                if (undo != null)
                                    undo.addEdit(new UndoEdit.CellAttrEdit(wk, -1, col, index, source));
                                wk.setColAttrIndex(col, lastResult, source);
                            }
                        } else {
                            temp = lib.getAttrOrDefault(attrIndex, true);
                            if (temp != null && temp.leftIndent <= 0) {
                                lastResult = attrIndex;
                                lastSource = attrIndex;
                            } else {
                                if (temp != null) {
                                    temp = (DCellAttr) temp.clone();
                                    temp.leftIndent--;
                                } else
                                    temp = def;
                                if (undo != null)
                                    undo.addEdit(new UndoEdit.CellAttrEdit(wk, -1, col, index, source));
                                lastResult = lib.getAttrIndex2(temp);
                                wk.setColAttrIndex(col, lastResult, source);
                                lastSource = attrIndex;
                            }
                        }
                    }
                } else {
                    if (undo != null)
                        undo.addEdit(new UndoEdit.CellAttrEdit(wk, -1, col, index, source));
                    wk.setColAttrIndex(col, defIndex, source);
                }
            } else if (lastSource == index) {
                if (lastResult != lastSource) {
                    if (undo != null)
                        undo.addEdit(new UndoEdit.CellAttrEdit(wk, -1, col, index, source));
                    wk.setColAttrIndex(col, lastResult, source);
                }
            } else {
                temp = lib.getAttrOrDefault(index, true);
                if (temp != null && temp.leftIndent <= 0) {
                    lastResult = index;
                    lastSource = index;
                } else {
                    if (temp != null) {
                        temp = (DCellAttr) temp.clone();
                        temp.leftIndent--;
                    } else
                        temp = def;
                    if (undo != null)
                        undo.addEdit(new UndoEdit.CellAttrEdit(wk, -1, col, index, source));
                    lastResult = lib.getAttrIndex2(temp);
                    wk.setColAttrIndex(col, lastResult, source);
                    lastSource = index;
                }
            }

            int lastCellResult = defIndex;
            int lastCellSource = -1;
            for (int row = lastRow - 1; row >= 0; row--) {
                int cellIndex = wk.getAttrIndex(row, col);
                int effective = cellIndex == -1 ? attrs[row] : cellIndex;
                // Hidden rows under an active filter are pinned to their old effective index, as
                // in the increase.
                if (hasFilter && wk.isRowHide(row)) {
                    if (undo != null)
                        undo.addEdit(new UndoEdit.CellAttrEdit(wk, row, col, cellIndex, source));
                    wk.setAttrIndex(row, col, effective == -1 ? -2 : effective, 0);
                } else if (effective != -1) {
                    if (effective == lastCellSource) {
                        if (lastCellResult != effective) {
                            if (undo != null)
                                undo.addEdit(new UndoEdit.CellAttrEdit(wk, row, col, cellIndex, source));
                            wk.setAttrIndex(row, col, lastCellResult, source);
                        }
                    } else {
                        temp = lib.getAttrOrDefault(effective, true);
                        if (temp != null) {
                            if (temp.leftIndent <= 0) {
                                lastCellSource = effective;
                                lastCellResult = effective;
                                continue;
                            }
                            temp = (DCellAttr) temp.clone();
                            temp.leftIndent--;
                        } else
                            temp = def;
                        if (undo != null)
                            undo.addEdit(new UndoEdit.CellAttrEdit(wk, row, col, cellIndex, source));
                        lastCellResult = lib.getAttrIndex2(temp);
                        wk.setAttrIndex(row, col, lastCellResult, source);
                        lastCellSource = effective;
                    }
                }
            }
        }
        if (undo != null) undo.end();
        return undo;
    }

    /**
     * Dispatches to the block, column, row or whole-sheet indent increase by getRangeType; any
     * other type returns null.
     */
    public static UndoEdit2 increaseIndent(SpreadsheetBook book, Worksheet wk, int r1, int c1, int r2, int c2, int source) {
        UndoEdit2 result = null;
        switch (SheetUtils.getRangeType(r1, c1, r2, c2)) {
            case 0: {
                result = increaseRangeIndent(book, wk, r1, c1, r2, c2, source);
                break;
            }
            case 1:
                result = increaseColumnIndent(book, wk, c1, c2, source);
                break;
            case 2:
                result = increaseRowIndent(book, wk, r1, r2, source);
                break;
            case 3:
                result = increaseSheetIndent(book, wk, source);
        }
        return result;
    }

    /**
     * Adds attr onto the sheet attribute and onto every stored attribute in the sheet's CellTable.
     * As the +1 offsets elsewhere in this class show, the CellTable is indexed one higher than the
     * worksheet: its row 0 holds column-level records and its column 0 holds row-level records. An
     * ECompoundEdit is created and returned whether or not bit 4 of source is set. It holds a
     * RangeAttrEdit over rows 0..65535 and columns 0..16383, plus any height edits.
     */
    private static UndoEdit2 setSheetAttr(SpreadsheetBook book, Worksheet wk, DCellAttr attr, int source) {
        CellAttrSource lib = book.getLibSet();
        ECompoundEdit undo = new ECompoundEdit();
        undo.addEdit(new UndoEdit.RangeAttrEdit(wk, 0, 0, 65535, 16383, source));
        boolean isMergedAttr2The00Cell;
        if (wk.getAttrIndex() >= 1) {
            DCellAttr mergedAttr = lib.getAttrOrDefault(wk.getAttrIndex(), true);
            if (mergedAttr != null) {
                mergedAttr = (DCellAttr) mergedAttr.clone();
                mergedAttr.add(attr);
            } else {
                mergedAttr = attr;
            }
            wk.setAttrIndex(lib.getAttrIndex2(mergedAttr));
            // The merge flag of the new sheet attribute decides below whether the standard row
            // height is changed.
            isMergedAttr2The00Cell = mergedAttr.isMerge;
        } else {
            wk.setAttrIndex(lib.getAttrIndex2(attr));
            isMergedAttr2The00Cell = attr.isMerge;
        }
        boolean effectHeight = (source & 0x400) == 0;
        // The standard row height follows attr's height only when bit 0x400 is clear, rows are not
        // manually modified and the new sheet attribute has no merge flag.
        if (effectHeight && wk.isRowManModify() == false && isMergedAttr2The00Cell == false) {
            undo.addEdit(wk.setStandardRowHeight(AutoFitter.getAttrHeight(attr), source));
        }
        CellTable list = ((Sheet) wk).getSheetData();
        int maxRow = list.getMaxDataRow();
        // mergedAttr2The0 and mergedAttr1 cache the last source index and its merged result,
        // shared across the column records, the row cells and the row records.
        int mergedAttr1 = 0;
        int mergedAttr2The0 = -1;
        if (maxRow >= 0) {
            int maxCol = list.getMaxDataCol(0);
            // Column records sit in table row 0, from column maxCol down to 1. Entries of -1 are
            // skipped, entries of -2 take the new sheet index, and the others get attr added.
            while (maxCol >= 1) {
                CellModel cellModel = list.getCellAt(0, maxCol);
                if (cellModel != null) {
                    int mergedAttr3 = cellModel.getAttrIndex();
                    if (mergedAttr3 != -1) {
                        if (mergedAttr3 == -2) {
                            list.setCell(0, maxCol, cellModel.setAttrIndex(wk.getAttrIndex()), 0);
                        } else if (mergedAttr3 != mergedAttr2The0) {
                            DCellAttr cellAttr = lib.getAttrOrDefault(mergedAttr3, true);
                            if (cellAttr != null) {
                                cellAttr = (DCellAttr) cellAttr.clone();
                                cellAttr.add(attr);
                            } else {
                                cellAttr = attr;
                            }
                            mergedAttr1 = lib.getAttrIndex2(cellAttr);
                            list.setCell(0, maxCol, cellModel.setAttrIndex(mergedAttr1), 0);
                            mergedAttr2The0 = mergedAttr3;
                        } else {
                            list.setCell(0, maxCol, cellModel.setAttrIndex(mergedAttr1), 0);
                        }
                    }
                }
                maxCol--;
            }
        }
        if (maxRow >= 1) {
            // isRowUsed[i - 1] marks worksheet row i - 1 for the refit. A row whose data ends at
            // table column 0 or below is skipped; any other row is marked when effectHeight is
            // true.
            boolean[] isRowUsed = new boolean[maxRow];
            for (int i = maxRow; i >= 1; i--) {
                int rowMaxCol = list.getMaxDataCol(i);
                if (rowMaxCol <= 0) continue;
                isRowUsed[i - 1] = effectHeight;
                for (int k = rowMaxCol; k >= 1; k--) {
                    CellModel cell = list.getCellAt(i, k);
                    if (cell != null) {
                        int cellAttrIndex = cell.getAttrIndex();
                        if (cellAttrIndex != -1) {
                            // Cells under this row are written with putCellRaw, while the column
                            // records above were written with setCell; -2 again becomes the new
                            // sheet index.
                            if (cellAttrIndex == -2)
                                list.putCellRaw(i, k, cell.setAttrIndex(wk.getAttrIndex()));
                            else if (cellAttrIndex == mergedAttr2The0) {
                                list.putCellRaw(i, k, cell.setAttrIndex(mergedAttr1));
                                isRowUsed[i - 1] = true;
                            } else {
                                DCellAttr mergedColAttr2 = lib.getAttrOrDefault(cellAttrIndex, true);
                                if (mergedColAttr2 != null) {
                                    mergedColAttr2 = (DCellAttr) mergedColAttr2.clone();
                                    mergedColAttr2.add(attr);
                                } else {
                                    mergedColAttr2 = attr;
                                }
                                mergedAttr1 = lib.getAttrIndex2(mergedColAttr2);
                                list.putCellRaw(i, k, cell.setAttrIndex(mergedAttr1));
                                isRowUsed[i - 1] = true;
                                mergedAttr2The0 = cellAttrIndex;
                            }
                        }
                    }
                }
                // The row record at table column 0 is handled after the row's cells, with the same
                // rules and the same cache.
                CellModel cm = list.getCellAt(i, 0);
                if (cm != null) {
                    int mergedAttr3 = cm.getAttrIndex();
                    if (mergedAttr3 != -1) {
                        if (mergedAttr3 == -2)
                            list.putCellRaw(i, 0, cm.setAttrIndex(wk.getAttrIndex()));
                        else if (mergedAttr3 == mergedAttr2The0) {
                            list.putCellRaw(i, 0, cm.setAttrIndex(mergedAttr1));
                            isRowUsed[i - 1] = true;
                        } else {
                            DCellAttr cellAttr = lib.getAttrOrDefault(mergedAttr3, true);
                            if (cellAttr != null) {
                                cellAttr = (DCellAttr) cellAttr.clone();
                                cellAttr.add(attr);
                            } else {
                                cellAttr = attr;
                            }
                            mergedAttr1 = lib.getAttrIndex2(cellAttr);
                            list.putCellRaw(i, 0, cm.setAttrIndex(mergedAttr1));
                            isRowUsed[i - 1] = true;
                            mergedAttr2The0 = mergedAttr3;
                        }
                    }
                }
            }
            if (effectHeight) {
                // Marked rows without a manual height are refit to their auto height.
                for (int i = 0; i < maxRow; i++) {
                    if (isRowUsed[i] && !wk.isRowManualModify(i)) {
                        undo.addEdit(wk.setRowHeight(i, AutoFitter.getRowAutoHeight(wk, i), false, source));
                    }
                }
            }
        }

        undo.end();
        return undo;
    }

    /**
     * Delegates to setSheetAttr.
     */
    static UndoEdit2 applySheetAttrWithRows(SpreadsheetBook book, Worksheet sheet, DCellAttr attr, int flag) {
        return setSheetAttr(book, sheet, attr, flag);
    }

    /**
     * Applies a command through appendMerge to the block r1..r2 × c1..c2, skipping hidden rows.
     * Each cell resolves its index through the cell, row, column array and sheet, and may still
     * end at -1. The transform is stored through setCellAttr, so a value equal to the level the
     * cell would inherit becomes -1.
     */
    private static UndoEdit2 applyStyleTransformRange(Worksheet wk, int flag, short command, int r1, int c1, int r2, int c2, int source) {
        ECompoundEdit undo = (source & 4) != 0 ? new ECompoundEdit() : null;
        if (undo != null)
            undo.addEdit(new UndoEdit.RangeAttrEdit(wk, r1, c1, r2, c2, source));
        int[] attrs = collectColAttrIndexes(wk, c1, c2);
        int maxColumn = attrs != null ? attrs.length : 0;
        EditDispatcher lib = (EditDispatcher) ((Sheet) wk).parent.getLibSet();
        // index starts as the transform of -1 to match lastSource's starting value of -1, so cells
        // resolving to -1 before any other source reuse it.
        int index = lib.appendMerge(-1, flag, command);
        int sheetAttr = wk.getAttrIndex();
        int lastSource = -1;
        for (int row = r2; row >= r1; row--) {
            if (!RangeOps.isRowHidden(wk, row)) {
                int rowIndex = wk.getRowAttrIndex(row);
                for (int col = c2; col >= c1; col--) {
                    int colIndex = wk.getAttrIndex(row, col);
                    if (colIndex == -1) {
                        colIndex = rowIndex == -1 ? (col < maxColumn ? attrs[col] : -1) : rowIndex;
                        if (colIndex == -1) {
                            colIndex = sheetAttr;
                        }
                    }
                    if (lastSource != colIndex) {
                        index = lib.appendMerge(colIndex, flag, command);
                    }
                    // lastSource is updated after each cell, whether or not the transform was
                    // recomputed.
                    setCellAttr(wk, row, col, index, rowIndex, col < maxColumn ? attrs[col] : -1, sheetAttr);
                    lastSource = colIndex;
                }
            }
        }
        if (undo != null)
            undo.end();
        return undo;
    }

    /**
     * Sets attr on the block r1..r2 × c1..c2, then adjusts the neighbours' borders and refits rows
     * r1..r2. Each cell resolves cell, row, column, sheet; with nothing found at any level it gets
     * newAttr. Otherwise the resolved attribute is cloned and attr added (doMerge, bit 0x80000
     * clear) or replaced by attr, and the result is cached by lastSource and lastResult. Returns
     * the compound when bit 4 is set, else null.
     */
    public static UndoEdit2 setRangeAttr(SpreadsheetBook book, Worksheet wk, int r1, int c1, int r2, int c2, DCellAttr attr, int source) {
        DCellAttr mergeAttr = attr;
        CellAttrSource lib = book.getLibSet();
        int newAttr = lib.getAttrIndex2(attr);
        ECompoundEdit undo;
        if ((source & 4) != 0) {
            undo = new ECompoundEdit();
            undo.addEdit(new UndoEdit.RangeAttrEdit(wk, r1, c1, r2, c2, source));
        } else {
            undo = null;
        }
        boolean doMerge = (source & 0x80000) == 0;
        boolean doAutofit = (source & 0x400) == 0;
        CellTable list = wk.getSheetData();
        // cm is a shared template holding a null value and newAttr, placed at empty positions that
        // have no attribute at any level.
        CellModel cm = CellFactory.createCell(null, newAttr);
        int rowCount = r2 - r1;
        // When (c2 - c1) times (r2 - r1) exceeds FontDefaults.maxRowIndex, every bit of source
        // except 2 is cleared. The later writes, setCell, applyBorderAttrs and the autofit then
        // see the reduced flags, while doMerge and doAutofit were read before and keep their
        // values.
        if ((c2 - c1) * rowCount > FontDefaults.maxRowIndex) {
            source &= 2;
        }
        boolean notType20 = wk.getSSType() != 20;
        boolean hasFilter = RangeOps.hasActiveFilter(wk);
        int rows = rowCount + 1;
        boolean[] heightChanged = new boolean[rows];
        boolean effect = false;
        int lastSource = -1;
        int lastResult = -1;
        for (int row = r2; row >= r1; row--) {
            // A row is skipped only when the sheet type is not 20, a filter is active, the row is
            // hidden and attr does not set the merge flag.
            if (!notType20 || !hasFilter || !wk.isRowHide(row) || attr.setMerge) {
                int rowAttr = wk.getAttrIndex(row, -1);
                for (int col = c2; col >= c1; col--) {
                    CellModel cell = wk.getCell(row, col);
                    int index;
                    if (cell != null) {
                        index = cell.getAttrIndex();
                    } else {
                        index = -1;
                    }
                    // Fallback order is cell, row (column -1), column (row -1), then the sheet.
                    if (index == -1) {
                        index = rowAttr;
                    }
                    if (index == -1) {
                        index = wk.getAttrIndex(-1, col);
                    }
                    if (index == -1) {
                        index = wk.getAttrIndex();
                    }
                    if (index == -1) {
                        if (cell == null) {
                            // CellTable positions are one higher than worksheet positions.
                            list.setCell(row + 1, col + 1, cm, source);
                            if (attr.effectHeight()) {
                                heightChanged[rowCount] = true;
                            }
                        } else {
                            wk.setAttrIndex(row, col, newAttr, source);
                        }
                    } else if (newAttr != index) {
                        if (lastSource == index) {
                            if (lastResult != index) {
                                wk.setAttrIndex(row, col, lastResult, source);
                            }
                            if (col == c2) {
                                heightChanged[rowCount] = effect;
                            }
                        } else {
                            DCellAttr temp = lib.getAttrOrDefault(index, true);
                            if (temp != null) {
                                temp = (DCellAttr) temp.clone();
                            }
                            if (temp != null && doMerge) {
                                // With source bit 0x1000000, a cell whose attribute already has a
                                // non-empty number format is merged with a copy of attr whose
                                // hasNumber is cleared. Other cells and the caller's attr keep it.
                                DCellAttr addAttr = attr;
                                if ((0x1000000 & source) != 0 && attr.hasNumber) {
                                    String numberFormat = temp.numberFormat;
                                    if (numberFormat != null && numberFormat.length() > 0) {
                                        addAttr = (DCellAttr) attr.clone();
                                        addAttr.hasNumber = false;
                                    }
                                }
                                temp.add(addAttr);
                            } else {
                                temp = mergeAttr;
                            }
                            // effect records whether the merged attribute affects height and is
                            // reused on cache hits.
                            effect = temp.effectHeight();
                            if (effect) {
                                heightChanged[rowCount] = true;
                            }
                            lastResult = lib.getAttrIndex2(temp);
                            // A result of -1 stays -1 only when the row, column and sheet indexes
                            // are all -1 too; otherwise -2 is stored so the cell does not inherit.
                            if (lastResult == -1 && (lastResult != rowAttr || lastResult != wk.getAttrIndex(-1, col)
                                    || lastResult != ((Sheet) wk).sheetAttrIndex)) {
                                lastResult = -2;
                            }
                            if (lastResult != index) {
                                wk.setAttrIndex(row, col, lastResult, source);
                            }
                            lastSource = index;
                        }
                    }
                }
            }
        }
        UndoEdit2 borderEdit = applyBorderAttrs(wk, lib, r1, c1, r2, c2, attr, source);
        if (undo != null && borderEdit != null) {
            undo.addEdit(borderEdit);
        }
        if (doAutofit && !wk.isRowManModify()) {
            // r1 + rows - 1 equals r2, so every row of the block is refit, unless isRowManModify
            // is true or bit 0x400 was set.
            UndoEdit2 fitEdit = AutoFitter.autoFitRowsRange(wk, r1, r1 + rows - 1, source);
            if (undo != null) {
                undo.addEdit(fitEdit);
            }
        }
        if (undo != null && (source & 4) != 0) {
            undo.end();
        }
        return undo;
    }

    /**
     * Adds one indent step to the cells of block r1..r2 × c1..c2, skipping hidden rows. Each cell
     * resolves cell, row, column, sheet. With nothing found at any level it gets def (alignment 1,
     * indent 1), through a template cell for empty positions. Otherwise the resolved attribute is
     * cloned, aligned, given degree 0 and indent + 1, and results are cached by source index. A
     * RangeAttrEdit is the only undo edit recorded.
     */
    private static UndoEdit2 increaseRangeIndent(SpreadsheetBook book, Worksheet wk, int r1, int c1, int r2, int c2, int source) {
        ECompoundEdit undo = (source & 4) != 0 ?
                new ECompoundEdit() : null;
        if (undo != null) {
            undo.addEdit(new UndoEdit.RangeAttrEdit(wk, r1, c1, r2, c2, source));
        }
        CellAttrSource lib = book.getLibSet();
        DCellAttr def = new DCellAttr();
        def.hasHorAlign = true;
        def.horAlign = 1;
        def.hasLeftIndent = true;
        def.leftIndent = 1;
        int defIndex = lib.getAttrIndex2(def);
        CellModel cm = CellFactory.createCell(null, defIndex);
        CellTable list = ((Sheet) wk).getSheetData();
        int lastSource = -1;
        int lastResult = -1;
        int row = r2;
        while (row >= r1) {
            if (RangeOps.isRowHidden(wk, row) == false) {
                int index = wk.getAttrIndex(row, -1);
                int col = c2;
                while (col >= c1) {
                    int index2 = wk.getAttrIndex(row, col);
                    if (index2 == -1)
                        index2 = index;
                    if (index2 == -1)
                        index2 = wk.getAttrIndex(-1, col);
                    if (index2 == -1)
                        index2 = wk.getAttrIndex();
                    if (index2 == -1) {
                        if (list.getCellAt(row + 1, col + 1) == null)
                            list.setCell(row + 1, col + 1, cm, source);
                        else
                            wk.setAttrIndex(row, col, defIndex, source);
                    } else if (lastSource != index2) {
                        DCellAttr temp = lib.getAttrOrDefault(index2, true);
                        if (temp != null) {
                            // At indent 15 or more the cell is left as is and its source is cached
                            // as its own result, so later cells with the same source skip the
                            // write.
                            if (temp.leftIndent >= 15) {
                                lastSource = index2;
                                lastResult = index2;
                                col = col - 1;
                                continue;
                            }
                            temp = (DCellAttr) temp.clone();
                            if (!temp.orientation) {
                                if ((temp.horAlign != 1) &&
                                    (temp.horAlign != 3)) {
                                    temp.hasHorAlign = true;
                                    temp.horAlign = 1;
                                }
                            }
                            if (temp.orientation) {
                                if ((temp.verAlign != 0) && (temp.verAlign != 2)) {
                                    temp.hasVerAlign = true;
                                    temp.verAlign = 0;
                                }
                            }
                            temp.degree = 0;
                            temp.hasLeftIndent = true;
                            temp.leftIndent++;
                        } else
                            temp = def;
                        lastResult = lib.getAttrIndex2(temp);
                        wk.setAttrIndex(row, col, lastResult, source);
                        lastSource = index2;
                    } else if (lastSource != lastResult) {
                        wk.setAttrIndex(row, col, lastResult, source);
                    }
                    col = col - 1;
                }
            }
            row = row - 1;
        }
        if (undo != null)
            undo.end();
        return undo;
    }

    /**
     * Removes one indent step from the cells of the block, mirroring increaseRangeIndent without
     * alignment changes. Cells with leftIndent 0 or less are left unchanged. Positions with no
     * attribute at any level get the index of an empty DCellAttr.
     */
    private static UndoEdit2 decreaseRangeIndent(SpreadsheetBook book, Worksheet wk, int r1, int c1, int r2, int c2, int source) {
        ECompoundEdit undo = (source & 4) != 0 ? new ECompoundEdit() : null;
        if (undo != null)
            undo.addEdit(new UndoEdit.RangeAttrEdit(wk, r1, c1, r2, c2, source));
        CellAttrSource lib = book.getLibSet();
        DCellAttr def = new DCellAttr();
        int defIndex = lib.getAttrIndex2(def);
        CellModel cm = CellFactory.createCell(null, defIndex);
        CellTable list = ((Sheet) wk).getSheetData();
        int lastSource = -1;
        int lastResult = -1;
        int row = r2;
        while (row >= r1) {
            if (RangeOps.isRowHidden(wk, row) == false) {
                int index = wk.getAttrIndex(row, -1);
                int col = c2;
                while (col >= c1) {
                    int index2 = wk.getAttrIndex(row, col);
                    if (index2 == -1)
                        index2 = index;
                    if (index2 == -1)
                        index2 = wk.getAttrIndex(-1, col);
                    if (index2 == -1)
                        index2 = wk.getAttrIndex();
                    if (index2 == -1) {
                        if (list.getCellAt(row + 1, col + 1) == null)
                            list.setCell(row + 1, col + 1, cm, source);
                        else
                            wk.setAttrIndex(row, col, defIndex, source);
                    } else if (lastSource != index2) {
                        DCellAttr temp = lib.getAttrOrDefault(index2, true);
                        if (temp != null) {
                            if (temp.leftIndent <= 0) {
                                lastSource = index2;
                                lastResult = index2;
                                col = col - 1;
                                continue;
                            }
                            temp = (DCellAttr) temp.clone();
                            temp.leftIndent--;
                        } else
                            temp = def;
                        lastResult = lib.getAttrIndex2(temp);
                        wk.setAttrIndex(row, col, lastResult, source);
                        lastSource = index2;
                    } else if (lastSource != lastResult) {
                        wk.setAttrIndex(row, col, lastResult, source);
                    }
                    col = col - 1;
                }
            }
            row = row - 1;
        }
        if (undo != null)
            undo.end();
        return undo;
    }

    /**
     * Dispatches to the block, column, row or whole-sheet indent decrease by getRangeType; any
     * other type returns null.
     */
    public static UndoEdit2 decreaseIndent(SpreadsheetBook book, Worksheet wk, int r1, int c1, int r2, int c2, int source) {
        UndoEdit2 result = null;
        switch (SheetUtils.getRangeType(r1, c1, r2, c2)) {
            case 0: {
                result = decreaseRangeIndent(book, wk, r1, c1, r2, c2, source);
                break;
            }
            case 1: {
                result = decreaseColumnIndent(book, wk, c1, c2, source);
                break;
            }
            case 2: {
                result = decreaseRowIndent(book, wk, r1, r2, source);
                break;
            }
            case 3: {
                result = decreaseSheetIndent(book, wk, source);
                break;
            }
        }
        return result;
    }

    /**
     * Applies a command through appendMerge to whole rows r1..r2; hidden rows are not skipped
     * here. Each row attribute is transformed and stored as -1 if it equals the sheet index. Cells
     * without their own index are skipped when the row holds an attribute, since they inherit it.
     * Otherwise they take the column value, then the sheet value, and are transformed and stored
     * through setCellAttr.
     */
    private static UndoEdit2 applyStyleToRowsFull(Worksheet wk, int flag, short command, int r1, int r2, int source) {
        ECompoundEdit superEdit =
            (source & 4) != 0 ? new ECompoundEdit() : null;
        if (superEdit != null)
            superEdit.addEdit(new UndoEdit.RangeAttrEdit(wk, r1, 0, r2, 16383, source));
        int[] attrs = collectColAttrIndexes(wk, 0, 16383);
        int maxColumn = attrs != null ? attrs.length : 0;
        CellAttrSource lib = ((Sheet) wk).parent.getLibSet();
        int attrIndex = wk.getAttrIndex();
        int lastSource = -1;
        int index = -1;
        for (int row = r2; row >= r1; --row) {
            int rowIndex = wk.getRowAttrIndex(row);
            rowIndex = ((EditDispatcher) lib).appendMerge(rowIndex, flag, command);
            rowIndex = (rowIndex == attrIndex) ? -1 : rowIndex;
            wk.setRowAttrIndex(row, rowIndex, source);
            int maxCol = wk.getRowEnd(row);
            int bound;
            // An inheriting row scans up to the column array length when that passes the row's
            // end, so cells under columns with attributes are reached.
            if ((rowIndex == -1) && (maxCol < maxColumn)) {
                bound = maxColumn;
            } else {
                bound = maxCol;
            }
            for (int col = bound - 1; col >= 0; --col) {
                int colIndex = wk.getAttrIndex(row, col);
                if (colIndex == -1) {
                    if (rowIndex != -1) {
                        continue;
                    } else {
                        colIndex = (col < maxColumn) ? attrs[col] : -1;
                        if (colIndex == -1) {
                            colIndex = attrIndex;
                        }
                    }
                }
                if (lastSource != colIndex) {
                    index = ((EditDispatcher) lib).appendMerge(colIndex, flag, command);
                    lastSource = colIndex;
                }
                setCellAttr(wk, row, col, index, rowIndex, (col < maxColumn) ? attrs[col] : -1, attrIndex);
            }
        }
        if (superEdit != null)
            superEdit.end();
        return superEdit;
    }

    /**
     * Sets attr on whole rows r1..r2, skipping hidden rows: first the row attribute, then each
     * cell, then a per-row refit, and finally the neighbouring borders over columns 0 to
     * FontDefaults.maxRowIndex. Merging follows doMerge (bit 0x80000 clear), as in
     * setColumnAttrRange. lastRowAttr and lastRowAttrValue cache the last source index and its
     * result across both the row and the cell levels.
     */
    static UndoEdit2 setRowAttrRange(SpreadsheetBook book, Worksheet wk, int r1, int r2, DCellAttr attr, int source) {
        CellAttrSource lib = book.getLibSet();
        int newAttr = lib.getAttrIndex2(attr);
        ECompoundEdit superEdit =
            (source & 4) != 0 ? new ECompoundEdit() : null;
        if (superEdit != null) {
            superEdit.addEdit(new UndoEdit.RowColAttrEdit(wk, r1, r2, true));
            superEdit.addEdit(new UndoEdit.RangeAttrEdit(wk, r1, 0, r2, wk.getMaxColumn() - 1, source));
        }
        boolean doMerge = (source & 0x80000) == 0;

        boolean doAutoFit = (source & 0x400) == 0;
        boolean hasEffectHeight = doAutoFit ? attr.effectHeight() : false;
        int maxColumn = wk.getRowEnd(-1);
        int col = maxColumn - 1;
        // hasColAttr is true when any column below getRowEnd(-1) holds an attribute of 1 or more.
        boolean hasColAttr = false;
        while (col >= 0) {
            if (wk.getColAttrIndex(col) >= 1) {
                hasColAttr = true;
                break;
            }
            --col;
        }
        DCellAttr mergedAttr;
        DCellAttr newAttr2;
        int attrIndex = wk.getAttrIndex();
        int lastRowAttr = -1;
        int lastRowAttrValue = -1;
        int row = r2;
        while (row >= r1) {
            if (RangeOps.isRowHidden(wk, row)) {
                row--;
                continue;
            }
            boolean needAutoFit = doAutoFit && !wk.isRowManualModify(row);
            int rowAttr = wk.getRowAttrIndex(row);
            if (rowAttr == -1) {
                if (attrIndex != -1) {
                    // An inheriting row gets the sheet attribute merged with attr. If the sheet
                    // already equals newAttr, the row is still given newAttr explicitly when some
                    // column has an attribute, since the cell lookups in this class check the row
                    // before the column.
                    if (newAttr != attrIndex) {
                        if (lastRowAttr == attrIndex) {
                            wk.setRowAttrIndex(row, lastRowAttrValue, source);
                        }
                        else {
                            newAttr2 = lib.getAttrOrDefault(attrIndex, true);
                            if (newAttr2 != null) {
                                newAttr2 = (DCellAttr) newAttr2.clone();
                            }
                            if (newAttr2 != null && doMerge) {
                                newAttr2.add(attr);
                                mergedAttr = newAttr2;
                            }
                            else {
                                mergedAttr = attr;
                            }
                            lastRowAttrValue = lib.getAttrIndex2(mergedAttr);
                            wk.setRowAttrIndex(row, lastRowAttrValue, source);
                            lastRowAttr = attrIndex;
                        }
                    } else if (hasColAttr) {
                        wk.setRowAttrIndex(row, newAttr, source);
                    }
                }
                else {
                    // With no sheet attribute, the row gets newAttr unless newAttr is -1 and no
                    // column has an attribute.
                    if (newAttr != attrIndex || hasColAttr) {
                        wk.setRowAttrIndex(row, newAttr, source);
                    }
                }
            }
            else if (newAttr != rowAttr) {
                if (lastRowAttr != rowAttr) {
                    newAttr2 = lib.getAttrOrDefault(rowAttr, true);
                    if (newAttr2 != null && doMerge) {
                        newAttr2 = (DCellAttr) newAttr2.clone();
                        newAttr2.add(attr);
                        mergedAttr = newAttr2;
                    }
                    else {
                        mergedAttr = attr;
                    }
                    lastRowAttrValue = lib.getAttrIndex2(mergedAttr);
                    wk.setRowAttrIndex(row, lastRowAttrValue, source);
                    lastRowAttr = rowAttr;
                }
                else {
                    wk.setRowAttrIndex(row, lastRowAttrValue, source);
                }
            }
            col = Math.max(maxColumn, wk.getRowEnd(row)) - 1;
            boolean effectHeight = hasEffectHeight;
            while (col >= 0) {
                int oldAttrIndex = wk.getAttrIndex(row, col);
                // A cell is handled when it has its own index, or when the row had none, in which
                // case its column index stands in. Cells under a row with its own attribute and no
                // index of their own take the row's new value.
                if (oldAttrIndex != -1 || rowAttr == -1) {
                    if (oldAttrIndex == -1) {
                        oldAttrIndex = wk.getColAttrIndex(col);
                    }
                    if (oldAttrIndex != -1 && (oldAttrIndex != newAttr)) {
                        if (lastRowAttr == oldAttrIndex) {
                            wk.setAttrIndex(row, col, lastRowAttrValue, source);
                        } else {
                            newAttr2 = lib.getAttrOrDefault(oldAttrIndex, true);
                            if (newAttr2 != null && doMerge) {
                                newAttr2 = (DCellAttr) newAttr2.clone();
                                newAttr2.add(attr);
                                mergedAttr = newAttr2;
                                // When the row needs a refit and attr alone does not affect
                                // height, a merged cell attribute that does affect height turns
                                // the refit on.
                                if (needAutoFit && !effectHeight)
                                    effectHeight = mergedAttr.effectHeight();
                            }
                            else {
                                mergedAttr = attr;
                            }
                            lastRowAttrValue = lib.getAttrIndex2(mergedAttr);
                            wk.setAttrIndex(row, col, lastRowAttrValue, source);
                            lastRowAttr = oldAttrIndex;
                        }
                    }
                }
                col--;
            }
            if (needAutoFit) {
                if (effectHeight) {
                    UndoEdit2 rowEdit = wk.setRowHeight(row, AutoFitter.getRowAutoHeight(wk, row), false, source);
                    if (superEdit != null) {
                        superEdit.addEdit(rowEdit);
                    }
                }
            }
            row--;
        }
        UndoEdit2 undo = applyBorderAttrs(wk, lib, r1, 0, r2, FontDefaults.maxRowIndex, attr, source);
        if (superEdit != null) {
            if (undo != null) {
                superEdit.addEdit(undo);
            }
        }
        if (superEdit != null)
            superEdit.end();
        return superEdit;
    }

    /**
     * Adds one indent step to whole rows r1..r2 and to their cells, skipping hidden rows. The row
     * attribute, or the sheet attribute when the row has none, is aligned, given degree 0 and
     * indent + 1, with def used where no attribute exists. When a fresh lookup finds the row's
     * attribute at 15 or more, the row's cells are skipped as well. Each cell from
     * getMaxColumn(row, row) - 1 down takes its own index or its column's and gets the same step,
     * with no cache.
     */
    private static UndoEdit2 increaseRowIndent(SpreadsheetBook book, Worksheet wk, int r1, int r2, int source) {
        ECompoundEdit undo = (source & 4) != 0 ? new ECompoundEdit() : null;
        if (undo != null) {
            undo.addEdit(new UndoEdit.RowColAttrEdit(wk, r1, r2, true));
            undo.addEdit(new UndoEdit.RangeAttrEdit(wk, r1, 0, r2, wk.getMaxColumn(), source));
        }
        CellAttrSource lib = book.getLibSet();
        DCellAttr def = new DCellAttr();
        def.hasHorAlign = true;
        def.horAlign = 1;
        def.hasLeftIndent = true;
        def.leftIndent = 1;
        int defIndex = lib.getAttrIndex2(def);
        int lastRow = wk.getMaxRow();
        int row = r2;
        int lastSource = -1;
        int lastResult = -1;
        DCellAttr temp;
        while (row >= r1) {
            if (RangeOps.isRowHidden(wk, row) == false) {
                // Rows past getMaxRow are treated as having no row attribute, without being
                // queried.
                int i = row > lastRow ? -1 : wk.getRowAttrIndex(row);
                if (i == -1) {
                    int attrIndex = wk.getAttrIndex();
                    if (attrIndex == -1) {
                        // With no sheet or row attribute the row gets def; a sheet attribute equal
                        // to def leaves the row inheriting.
                        wk.setRowAttrIndex(row, defIndex, source);
                    } else if (defIndex != attrIndex) {
                        if (lastSource != attrIndex) {
                            temp = lib.getAttrOrDefault(attrIndex, true);
                            if (temp != null) {
                                if (temp.leftIndent < 15) {
                                    temp = (DCellAttr) temp.clone();
                                    if (!temp.orientation) {
                                        if ((temp.horAlign != 1) &&
                                            (temp.horAlign != 3)) {
                                            temp.hasHorAlign = true;
                                            temp.horAlign = 1;
                                        }
                                    }
                                    if (temp.orientation) {
                                        if ((temp.verAlign != 0) &&
                                            (temp.verAlign != 2)) {
                                            temp.hasVerAlign = true;
                                            temp.verAlign = 0;
                                        }
                                    }
                                    temp.degree = 0;
                                    temp.hasLeftIndent = true;
                                    temp.leftIndent++;
                                } else {
                                    lastSource = attrIndex;
                                    lastResult = attrIndex;
                                    row = row - 1;
                                    continue;
                                }
                            } else
                                temp = def;
                            lastResult = lib.getAttrIndex2(temp);
                            wk.setRowAttrIndex(row, lastResult, source);
                            lastSource = attrIndex;
                        } else if (lastSource != lastResult) {
                            wk.setRowAttrIndex(row, lastResult, source);
                        }
                    }
                } else {
                    if (lastSource != i) {
                        temp = lib.getAttrOrDefault(i, true);
                        if (temp != null) {
                            if (temp.leftIndent < 15) {
                                temp = (DCellAttr) temp.clone();
                                if (!temp.orientation) {
                                    if ((temp.horAlign != 1) &&
                                        (temp.horAlign != 3)) {
                                        temp.hasHorAlign = true;
                                        temp.horAlign = 1;
                                    }
                                }
                                if (temp.orientation) {
                                    if ((temp.verAlign != 0) &&
                                        (temp.verAlign != 2)) {
                                        temp.hasVerAlign = true;
                                        temp.verAlign = 0;
                                    }
                                }
                                temp.degree = 0;
                                temp.hasLeftIndent = true;
                                temp.leftIndent++;
                            } else {
                                lastSource = i;
                                lastResult = i;
                                row = row - 1;
                                continue;
                            }
                        } else
                            temp = def;
                        lastResult = lib.getAttrIndex2(temp);
                        wk.setRowAttrIndex(row, lastResult, source);
                        lastSource = i;
                    } else if (lastSource != lastResult) {
                        wk.setRowAttrIndex(row, lastResult, source);
                    }
                }
                int col2 = wk.getMaxColumn(row, row) - 1;
                while (col2 >= 0) {
                    int index = wk.getAttrIndex(row, col2);
                    if (index == -1) {
                        index = wk.getColAttrIndex(col2);
                    }
                    if (index != -1) {
                        temp = lib.getAttrOrDefault(index, true);
                        if (temp != null) {
                            if (temp.leftIndent < 15) {
                                temp = (DCellAttr) temp.clone();
                                if (!temp.orientation) {
                                    if ((temp.horAlign != 1) &&
                                        (temp.horAlign != 3)) {
                                        temp.hasHorAlign = true;
                                        temp.horAlign = 1;
                                    }
                                }
                                if (temp.orientation) {
                                    if ((temp.verAlign != 0) &&
                                        (temp.verAlign != 2)) {
                                        temp.hasVerAlign = true;
                                        temp.verAlign = 0;
                                    }
                                }
                                temp.degree = 0;
                                temp.hasLeftIndent = true;
                                temp.leftIndent++;
                            } else {
                                col2 = col2 - 1;
                                continue;
                            }
                        } else
                            temp = def;
                        wk.setAttrIndex(row, col2, lib.getAttrIndex2(temp), source);
                    }
                    col2 = col2 - 1;
                }
            }
            row = row - 1;
        }
        if (undo != null) undo.end();
        return undo;
    }

    /**
     * Removes one indent step from whole rows and their cells, mirroring increaseRowIndent without
     * alignment changes. When a fresh lookup finds the row's attribute at leftIndent 0 or less,
     * its cells are skipped, and cells at 0 or less stay as they are. def here is an empty
     * DCellAttr.
     */
    private static UndoEdit2 decreaseRowIndent(SpreadsheetBook book, Worksheet wk, int r1, int r2, int source) {
        ECompoundEdit undo = (source & 4) != 0 ? new ECompoundEdit() : null;
        if (undo != null) {
            undo.addEdit(new UndoEdit.RowColAttrEdit(wk, r1, r2, true));
            undo.addEdit(new UndoEdit.RangeAttrEdit(wk, r1, 0, r2, wk.getMaxColumn(), source));
        }
        CellAttrSource lib = book.getLibSet();
        DCellAttr def = new DCellAttr();
        int defIndex = lib.getAttrIndex2(def);
        int lastRow = wk.getMaxRow();
        int row = r2;
        int lastSource = -1;
        int lastResult = -1;
        DCellAttr temp;
        while (row >= r1) {
            if (RangeOps.isRowHidden(wk, row) == false) {
                int i = row > lastRow ? -1 : wk.getRowAttrIndex(row);
                if (i == -1) {
                    int attrIndex = wk.getAttrIndex();
                    if (attrIndex == -1) {
                        wk.setRowAttrIndex(row, defIndex, source);
                    } else if (defIndex != attrIndex) {
                        if (lastSource != attrIndex) {
                            temp = lib.getAttrOrDefault(attrIndex, true);
                            if (temp != null) {
                                if (temp.leftIndent > 0) {
                                    temp = (DCellAttr) temp.clone();
                                    temp.leftIndent--;
                                } else {
                                    lastSource = attrIndex;
                                    lastResult = attrIndex;
                                    row = row - 1;
                                    continue;
                                }
                            } else
                                temp = def;
                            lastResult = lib.getAttrIndex2(temp);
                            wk.setRowAttrIndex(row, lastResult, source);
                            lastSource = attrIndex;
                        } else if (lastSource != lastResult) {
                            wk.setRowAttrIndex(row, lastResult, source);
                        }
                    }
                } else {
                    if (lastSource != i) {
                        temp = lib.getAttrOrDefault(i, true);
                        if (temp != null) {
                            if (temp.leftIndent > 0) {
                                temp = (DCellAttr) temp.clone();
                                temp.leftIndent--;
                            } else {
                                lastSource = i;
                                lastResult = i;
                                row = row - 1;
                                continue;
                            }
                        } else
                            temp = def;
                        lastResult = lib.getAttrIndex2(temp);
                        wk.setRowAttrIndex(row, lastResult, source);
                        lastSource = i;
                    } else if (lastSource != lastResult) {
                        wk.setRowAttrIndex(row, lastResult, source);
                    }
                }
                int col2 = wk.getMaxColumn(row, row) - 1;
                while (col2 >= 0) {
                    int index = wk.getAttrIndex(row, col2);
                    if (index == -1) {
                        index = wk.getColAttrIndex(col2);
                    }
                    if (index != -1) {
                        temp = lib.getAttrOrDefault(index, true);
                        if (temp != null) {
                            if (temp.leftIndent > 0) {
                                temp = (DCellAttr) temp.clone();
                                temp.leftIndent--;
                            } else {
                                col2 = col2 - 1;
                                continue;
                            }
                        } else
                            temp = def;
                        wk.setAttrIndex(row, col2, lib.getAttrIndex2(temp), source);
                    }
                    col2 = col2 - 1;
                }
            }
            row = row - 1;
        }
        if (undo != null) undo.end();
        return undo;
    }

    /**
     * Applies a command through appendMerge to the whole sheet, starting with the sheet attribute.
     * It then transforms every index other than -1 from row getMaxDataRow() - 1 down to -1, and in
     * each row from column getRowEnd(row) - 1 down to -1. The -1 positions reach the row-level and
     * column-level entries, matching the lookups in setRangeAttr. Transforms are cached by source
     * and written with source.
     */
    private static UndoEdit2 applyStyleTransformToAll(Worksheet wk, int flag, short command, int source) {
        ECompoundEdit superEdit =
            (source & 4) != 0 ? new ECompoundEdit() : null;
        if (superEdit != null)
            superEdit.addEdit(new UndoEdit.RangeAttrEdit(wk, 0, 0, 65535, 16383, source));
        CellAttrSource lib = ((Sheet) wk).parent.getLibSet();
        int attrIndex = wk.getAttrIndex();
        attrIndex = ((EditDispatcher) lib).appendMerge(attrIndex, flag, command);
        wk.setAttrIndex(attrIndex);

        int lastSource = -1;
        int index = -1;
        int maxDataRow = wk.getMaxDataRow() - 1;
        for (int row = maxDataRow; row >= -1; --row) {
            if (RangeOps.isRowHidden(wk, row)) {
                continue;
            }
            int maxColumn = wk.getRowEnd(row);
            for (int col = maxColumn - 1; col >= -1; --col) {
                int colAttr = wk.getAttrIndex(row, col);
                if (colAttr == -1) {
                    continue;
                }
                if (lastSource != colAttr) {
                    index = ((EditDispatcher) lib).appendMerge(colAttr, flag, command);
                    lastSource = colAttr;
                }
                wk.setAttrIndex(row, col, index, source);
            }
        }
        if (superEdit != null)
            superEdit.end();
        return superEdit;
    }

    /**
     * Adds one indent step to the sheet attribute, then to columns 0..getMaxDataColumn() - 1
     * through increaseColumnIndent, whose edit joins this compound. A sheet attribute already at
     * 15 or more returns the ended, empty compound, or null, with no change. The sheet step
     * follows the same alignment rules as the column and cell steps; when getAttrOrDefault returns
     * null, an empty DCellAttr is the base.
     */
    private static UndoEdit2 increaseSheetIndent(SpreadsheetBook book, Worksheet wk, int source) {
        ECompoundEdit undo = (source & 4) != 0 ? new ECompoundEdit() : null;
        CellAttrSource lib = book.getLibSet();
        DCellAttr temp = lib.getAttrOrDefault(wk.getAttrIndex(), true);
        if (temp != null && temp.leftIndent >= 15) {
            if (undo != null) undo.end();
            return undo;
        }
        if (undo != null)
            undo.addEdit(new UndoEdit.OriginEdit(wk));
        DCellAttr newAttr;
        if (temp != null)
            newAttr = (DCellAttr) temp.clone();
        else
            newAttr = new DCellAttr();
        if (!newAttr.orientation) {
            if ((newAttr.horAlign != 1) && (newAttr.horAlign != 3)) {
                newAttr.hasHorAlign = true;
                newAttr.horAlign = 1;
            }
        }
        if (newAttr.orientation) {
            if ((newAttr.verAlign != 0) && (newAttr.verAlign != 2)) {
                newAttr.hasVerAlign = true;
                newAttr.verAlign = 0;
            }
        }
        newAttr.degree = 0;
        newAttr.hasLeftIndent = true;
        newAttr.leftIndent++;
        wk.setAttrIndex(lib.getAttrIndex2(newAttr));
        int lastCol = wk.getMaxDataColumn() - 1;
        if (lastCol >= 0) {
            UndoEdit2 edit = increaseColumnIndent(book, wk, 0, lastCol, source);
            if (undo != null)
                undo.addEdit(edit);
        }
        if (undo != null) undo.end();
        return undo;
    }

    /**
     * Removes one indent step from the sheet attribute, then from columns 0..getMaxDataColumn() -
     * 1 through decreaseColumnIndent. A sheet attribute at 0 or less returns with no change. The
     * cloned attribute is also set to horizontal alignment 1, orientation false and degree 0; when
     * getAttrOrDefault returns null, an empty DCellAttr is written.
     */
    private static UndoEdit2 decreaseSheetIndent(SpreadsheetBook book, Worksheet wk, int source) {
        ECompoundEdit undo = (source & 4) != 0 ? new ECompoundEdit() : null;
        CellAttrSource lib = book.getLibSet();
        DCellAttr temp = lib.getAttrOrDefault(wk.getAttrIndex(), true);
        if (temp != null && temp.leftIndent <= 0) {
            if (undo != null) undo.end();
            return undo;
        }
        if (undo != null)
            undo.addEdit(new UndoEdit.OriginEdit(wk));
        if (temp == null)
            temp = new DCellAttr();
        else {
            temp = (DCellAttr) temp.clone();
            temp.hasHorAlign = true;
            temp.horAlign = 1;
            temp.orientation = false;
            temp.degree = 0;

            temp.hasLeftIndent = true;
            temp.leftIndent--;
        }
        wk.setAttrIndex(lib.getAttrIndex2(temp));
        int lastCol = wk.getMaxDataColumn() - 1;
        if (lastCol >= 0) {
            UndoEdit2 edit = decreaseColumnIndent(book, wk, 0, lastCol,
                    source);
            if (undo != null)
                undo.addEdit(edit);
        }
        if (undo != null) undo.end();
        return undo;
    }

    /**
     * Dispatches a clear by getRangeType: type 0 to applyMergeRangeAttrs, 1 to clearRangeAttrs, 2
     * to resetRowsAndFit and 3 to clearAllAttrs; other types return null.
     */
    public static UndoEdit2 dispatchAttrRange(Worksheet wk, int r1, int c1, int r2, int c2, int source) {
        UndoEdit2 superEdit = null;
        switch (SheetUtils.getRangeType(r1, c1, r2, c2)) {
            case 0: {
                superEdit = applyMergeRangeAttrs(wk, r1, c1, r2, c2, source);
                break;
            }
            case 1:
                superEdit = clearRangeAttrs(wk, c1, c2, source);
                break;
            case 2:
                superEdit = resetRowsAndFit(wk, r1, r2, source);
                break;
            case 3:
                superEdit = clearAllAttrs(wk, source);
        }
        return superEdit;
    }

    /**
     * Dispatches a getAttrValue style command by getRangeType to the block, header-column, row or
     * whole-sheet variant; command 0 returns null.
     */
    public static UndoEdit2 applyStyleToRange(Worksheet wk, short command, int r1, int c1, int r2, int c2, int source) {
        if (command == 0) return null;
        UndoEdit2 undo = null;
        switch (SheetUtils.getRangeType(r1, c1, r2, c2)) {
            case 0: {
                undo = applyStyleRange(wk, command, r1, c1, r2, c2, source);
                break;
            }
            case 1:
                undo = applyStyleToHeaderRange(wk, command, c1, c2, source);
                break;
            case 2:
                undo = applyStyleToRowRange(wk, command, r1, r2, source);
                break;
            case 3:
                undo = applyStyleToAll(wk, command, source);
        }
        return undo;
    }

    /**
     * Runs applyStyleToRange for each sheet against each range in order, with sheets in the outer
     * loop and ranges in the inner one. With bit 4, every sub-edit is gathered in one compound.
     */
    public static UndoEdit2 applyStyleToRanges(Worksheet[] wks, Vector<BasicRange> ranges, short command, int source) {
        ECompoundEdit superEdit = (source & 4) != 0 ? new ECompoundEdit() : null;

        for (int i = 0, k = wks.length; i < k; i++) {
            for (int j = 0, m = ranges.size(); j < m; j++) {
                BasicRange r = ranges.get(j);
                int x1 = r.getStartRow(), y1 = r.getStartColumn();
                int x2 = r.getEndRow(), y2 = r.getEndColumn();
                UndoEdit2 undo = applyStyleToRange(wks[i], command, x1, y1, x2, y2, source);
                if (superEdit != null)
                    superEdit.addEdit(undo);
            }
        }
        if (superEdit != null)
            superEdit.end();
        return superEdit;
    }

    /**
     * Clears whole columns c1..c2: first their column attributes, then the cells of rows
     * 0..getMaxRow() - 1 in those columns through applyMergeRangeAttrs, which also refits heights.
     * Columns go first, so cells that only inherited from them resolve to -2 and their index is
     * not rewritten. When the span is exactly 0..16383 the sheet attribute is set to -1 as well,
     * with no undo edit for that step.
     */
    static UndoEdit2 clearRangeAttrs(Worksheet wk, int c1, int c2, int source) {
        ECompoundEdit undo = (source & 4) != 0 ? new ECompoundEdit() : null;
        UndoEdit2 edit = clearColumnAttrs(wk, c1, c2, source);
        if (undo != null) undo.addEdit(edit);
        int lastRow = wk.getMaxRow() - 1;
        if (lastRow >= 0) {
            edit = applyMergeRangeAttrs(wk, 0, c1, lastRow, c2, source);
            if (undo != null) undo.addEdit(edit);
        }
        if (c1 == 0 && c2 == 16383) {
            if (wk.getAttrIndex() != -1) {
                wk.setAttrIndex(-1);
            }
        }
        if (undo != null) undo.end();
        return undo;
    }

    /**
     * Applies a getAttrValue command to whole columns c1..c2 by editing the CellTable directly,
     * with table positions one higher than worksheet positions. Column records in table row 0 go
     * first, each falling back to the sheet attribute when it has none. Then each table row from
     * getMaxDataRow() down to 1 whose worksheet row is visible is handled, and its cells fall back
     * to the row record in table column 0. Positions with nothing to transform are skipped, and
     * only changed indexes are written.
     */
    private static UndoEdit2 applyStyleToHeaderRange(Worksheet wk, short command, int c1, int c2, int source) {
        ECompoundEdit undo = (source & 4) != 0 ?
                new ECompoundEdit() : null;
        if (undo != null)
            if ((command & 4) != 0)
                undo.addEdit(new UndoEdit.RangeContentEdit(wk, 0, c1, 65535, c2, source));
            else
                undo.addEdit(new UndoEdit.RangeAttrEdit(wk, 0, c1, 65535, c2, source));
        int col1 = c1 + 1;
        int col2 = c2 + 1;
        Sheet sheet = (Sheet) wk;
        CellAttrSource lib = sheet.parent.getLibSet();
        int attrIndex = wk.getAttrIndex();
        CellTable list = sheet.getSheetData();
        int lastSource = -1;
        int lastResult = -1;
        int i = col2;
        while (i >= col1) {
            CellModel cm = list.getCellAt(0, i);
            int index = cm != null ? cm.getAttrIndex() : -1;
            if (index == -1) {
                // A column with no record and no sheet attribute of 1 or more has nothing to
                // transform.
                if (attrIndex < 1) {
                    i = i - 1;
                    continue;
                }
                index = attrIndex;
            }
            if (lastSource != index) {
                lastResult = ((EditDispatcher) lib).getAttrValue(index, command);
                lastSource = index;
            }
            if (lastResult != index) {
                // A result equal to the sheet index is stored as -1 so the column inherits, and a
                // result of -1 is stored as -2. Example: with sheet 5, a record of -1 resolves to
                // 5; a transform to 8 stores 8, and a transform to -1 stores -2.
                int value = lastResult != attrIndex ? (lastResult != -1 ? lastResult : -2) : -1;
                list.setCell(0, i, cm != null ? cm.setAttrIndex(value) : CellFactory.createCell(null, value), source);
            }
            i = i - 1;
        }
        int lastRow = wk.getMaxDataRow();
        for (int row = lastRow; row >= 1; row--) {
            if (RangeOps.isRowHidden(wk, row - 1) == false) {
                // Columns past the row's getMaxDataCol are read as having no cell.
                int maxDataColumn = list.getMaxDataCol(row);
                CellModel cm1 = list.getCellAt(row, 0);
                int rowAttr = cm1 != null ? cm1.getAttrIndex() : -1;
                int j = col2;
                while (j >= col1) {
                    int index;
                    CellModel cm = j <= maxDataColumn ?
                            list.getCellAt(row, j) : null;
                    if (cm != null)
                        index = cm.getAttrIndex();
                    else
                        index = -1;
                    if (index == -1) {
                        // A cell without its own index and without a row record of 1 or more
                        // inherits the updated column and is only refreshed.
                        if (rowAttr >= 1)
                            index = rowAttr;
                        else {
                            if (cm != null && (command & 4) != 0)
                                refreshCell(wk, row - 1, j - 1);
                            j = j - 1;
                            continue;
                        }
                    }
                    if (lastSource != index) {
                        lastResult = ((EditDispatcher) lib).getAttrValue(index, command);
                        lastSource = index;
                    }
                    if (lastResult != index) {
                        // Same normalisation as for column records, but against the row record: a
                        // value equal to it becomes -1 and -1 becomes -2. Cells without a model
                        // get a new empty cell holding the value.
                        int value = lastResult != rowAttr ? (lastResult != -1 ? lastResult : -2) : -1;
                        cm = (cm != null ? cm.setAttrIndex(value) : CellFactory.createCell(null, value));
                        list.setCell(row, j, cm, source);
                    }
                    if (cm != null && (command & 4) != 0)
                        refreshCell(wk, row - 1, j - 1);
                    j = j - 1;
                }
            }
        }
        if (undo != null) undo.end();
        return undo;
    }
}
