/*
 * Sets and reads cell borders for the current spreadsheet selection. applyBorderPreset first
 * strips every border with clearBorders, then draws the side combination that selectedBorderSides
 * maps from a preset id. createBorderAttr scans the selected ranges on all selected sheets through
 * buildBorderAttr and the resolve methods. The scan narrows one shared line per side into the
 * borderTypes, borderColors and borderWidths arrays and copies the result into an ArrowStyle.
 * applyBorderAttr, or the action callback, writes an edited ArrowStyle back through
 * applyBorderAttrToSelection, which also reads the arrays left by the latest scan. Each write path
 * gathers its changes in one ECompoundEdit recorded through UndoHelper.
 */
package emo.ss.ctrl.border;

import com.android.java.awt.Color;

import app.editor2.ViewMarker;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonobj.DCellAttr;
import app.commonobj.style.ArrowStyle;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.ActionHandler;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.TextUnitUtil;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.RangeOps;

import java.util.Arrays;
import java.util.Vector;

/**
 * Implements ActionHandler so that action can receive an edited ArrowStyle as callback data and
 * write it to the selection.
 */
public class BorderController implements ViewMarker, ActionHandler {
    /**
     * Scan state per border part: 0 top, 1 right, 2 bottom, 3 left, 4 the hasLTopB line, 5 the
     * hasRTopB line, 6 the inner vertical lines, 7 the inner horizontal lines. -3 means no cell
     * has been examined for that part yet, -1 no border, invalidType that the scanned cells
     * disagree, and 0 or more the line type that every examined cell shares. createBorderAttr
     * resets all eight to -3 before each scan.
     */
    private int[] borderTypes = {-3, -3, -3, -3, -3, -3, -3, -3};
    /**
     * Colour of the agreed line for each slot of borderTypes; null means no explicit colour. At
     * the end of buildBorderAttr a null is filled from the book's default attribute when that
     * attribute has a colour for the side.
     */
    private Color[] borderColors = new Color[8];
    /**
     * Width of the agreed line for each slot of borderTypes. The resolve methods compare widths
     * with ==, so two lines agree only when both floats are exactly equal.
     */
    private float[] borderWidths = new float[8];
    /**
     * Marker stored in borderTypes once a part is found to differ between cells. Each resolve
     * method returns at once when its slot already holds it, so a part stays mixed for the rest of
     * the scan, across rows, ranges and sheets.
     */
    private int invalidType = -2;

    /**
     * Holds the ArrowStyle built by the last createBorderAttr call; it is the same object that
     * method returns.
     */
    private ArrowStyle arrowStyle;


    // 清除选中区域中的边框


    private static void clearBorders(SpreadsheetBook book) {

        // Turns the book's reset flag off for the whole change; the saved value is put back in
        // finally, even when a change throws.
        boolean reset = book.getResetFlag();
        book.resetFlag(false);
        try {

            Worksheet[] worksheets = book.getSelectSheets();

            int wsCount = worksheets.length;

            // Collects the attribute and row-height changes of every range, so the whole clear is
            // recorded as one compound edit.
            ECompoundEdit undo = new ECompoundEdit();

            Vector<BasicRange> selection = book.getSelectVector();
            int selectCount = selection.size();
            for (int i = 0; i < selectCount; i++) {
                BasicRange r = selection.get(i);
                int r0 = r.r0();
                int c0 = r.c0();
                int r1 = r.r1();
                int c1 = r.c1();
                // The attribute sets all four sides and both diagonal-type lines to -1 on every
                // cell of the range, which also removes the lines between cells inside the range.
                DCellAttr attr = new DCellAttr();
                attr.hasLeftB = true;
                attr.lbType = -1;
                attr.hasRightB = true;
                attr.rbType = -1;
                attr.hasBottomB = true;
                attr.bbType = -1;
                attr.hasTopB = true;
                attr.tbType = -1;
                attr.hasLTopB = true;
                attr.ltbType = -1;
                attr.hasRTopB = true;
                attr.rtbType = -1;
                // One attribute change covers all selected sheets at once. Row heights for rows r0
                // to r1 are then refitted on each sheet in turn.
                undo.addEdit(book.changeRangeAttribute(worksheets, r0, c0, r1, c1, attr, 4));
                for (int k = 0; k < wsCount; k++) {
                    undo.addEdit(worksheets[k].configRowHeight(r0, r1, true, 4));
                }
                // Notifies listeners for the first row of the range only, across its columns, with
                // the same event code the preset path uses.
                book.getSheet().fireEvents(r0, c0, r0, c1, 4194304L);
            }

            undo.end();
            UndoHelper.recordEdit(undo, book, "设置边框");

            // Refreshes CopyHelper2 after the model has changed, as every write path in this class
            // does.
            CopyHelper2.refresh();
        } finally {
            book.resetFlag(reset);
        }


    }

    /* 根据入参设置选中区域的边框
     *
     */
    public static void applyBorderPreset(SpreadsheetBook book, int id) {
        // Clears first, so a preset replaces the existing borders instead of adding to them.
        // clearBorders records its own compound edit, separate from the one built below. Id 10
        // stops after the clear and leaves the selection without borders.
        clearBorders(book);
        if (id == 10) {
            return;
        }
        // sides holds top at 0, bottom at 1, the two vertical outer edges at 2 and 3, inner
        // vertical at 4 and inner horizontal at 5; see selectedBorderSides.
        boolean[] sides = selectedBorderSides(id);
        Worksheet sheet = book.getSheet();
        Vector<BasicRange> selection = book.getSelectVector();
        // Id 10 has already returned, so borderType is always 0 and borderWidth always 0.25 here.
        // Every preset line uses these values with a null colour.
        int borderType = id == 10 ? -1 : 0;
        float borderWidth = id == 10 ? 0F : 0.25F;
        DCellAttr top = null, left = null, bottom = null, right = null;
        if (sides[0]) {
            top = new DCellAttr();
            top.hasTopB = true;
            top.tbType = borderType;
            top.tbColor = null;
            top.tbWidth = borderWidth;
        }
        // sides[3] becomes the right edge in a left-to-right table and the left edge when
        // getRightToLeftForTable is true. sides[2] below does the reverse, so the two flags swap
        // the stored side in a right-to-left table.
        if (sides[3]) {
            if (sheet.getRightToLeftForTable()) {
                left = new DCellAttr();
                left.hasLeftB = true;
                left.lbType = borderType;
                left.lbColor = null;
                left.lbWidth = borderWidth;
            } else {
                right = new DCellAttr();
                right.hasRightB = true;
                right.rbType = borderType;
                right.rbColor = null;
                right.rbWidth = borderWidth;
            }
        }
        if (sides[1]) {
            bottom = new DCellAttr();
            bottom.hasBottomB = true;
            bottom.bbType = borderType;
            bottom.bbColor = null;
            bottom.bbWidth = borderWidth;
        }
        if (sides[2]) {
            if (sheet.getRightToLeftForTable()) {
                right = new DCellAttr();
                right.hasRightB = true;
                right.rbType = borderType;
                right.rbColor = null;
                right.rbWidth = borderWidth;
            } else {
                left = new DCellAttr();
                left.hasLeftB = true;
                left.lbType = borderType;
                left.lbColor = null;
                left.lbWidth = borderWidth;
            }
        }
        boolean horizontalInsideOrX = sides[5];
        boolean verticalInsideOrX = sides[4];
        // Returns without building an undo step when the preset selects nothing. The four edge
        // attributes stay null only when their flags were false.
        if ((top == null) && (right == null) && (bottom == null) && (left == null) && !horizontalInsideOrX && !verticalInsideOrX) {
            return;
        }


        boolean reset = book.getResetFlag();
        book.resetFlag(false);
        try {
            Worksheet[] worksheets = book.getSelectSheets();
            int wsCount = worksheets.length;
            // Only top and bottom lines lead to row-height refits; vertical lines leave row
            // heights alone.
            boolean needHeight = (top != null) || (bottom != null);

            ECompoundEdit undo = new ECompoundEdit();
            int selectCount = selection.size();

            for (int k = 0; k < selectCount; k++) {
                BasicRange r = selection.get(k);
                int r0 = r.r0();
                int c0 = r.c0();
                int r1 = r.r1();
                int c1 = r.c1();
                int rowCount = r.getRowCount();
                int colCount = r.getColumnCount();
                // Inner vertical lines are stored as borders of the columns between the edges.
                // With more than two columns, each column from c0+1 to c1-1 gets both a left and a
                // right line: for columns 0..3, columns 1 and 2 cover the gaps 0|1, 1|2 and 2|3.
                // With exactly two columns only the second column gets a left line. A single
                // column gets none.
                if (colCount > 2 && verticalInsideOrX) {
                    DCellAttr attr = new DCellAttr();
                    attr.hasLeftB = true;
                    attr.lbType = borderType;
                    attr.lbColor = null;
                    attr.lbWidth = borderWidth;
                    attr.hasRightB = true;
                    attr.rbType = borderType;
                    attr.rbColor = null;
                    attr.rbWidth = borderWidth;
                    undo.addEdit(book.changeRangeAttribute(worksheets, r0, c0 + 1, r1, c1 - 1, attr, 4));
                } else if ((colCount == 2) && verticalInsideOrX) {
                    DCellAttr attr = new DCellAttr();
                    attr.hasLeftB = true;
                    attr.lbType = borderType;
                    attr.lbColor = null;
                    attr.lbWidth = borderWidth;
                    undo.addEdit(book.changeRangeAttribute(worksheets, r0, c0 + 1, r1, c1, attr, 4));
                }
                // The right and left edge lines are written only to the single columns c1 and c0,
                // over all rows of the range.
                if (right != null) {
                    undo.addEdit(book.changeRangeAttribute(worksheets, r0, c1, r1, c1, right, 4));
                }
                if (left != null) {
                    undo.addEdit(book.changeRangeAttribute(worksheets, r0, c0, r1, c0, left, 4));
                }
                // Inner horizontal lines follow the vertical pattern. With more than two rows,
                // rows r0+1 to r1-1 get top and bottom lines. With exactly two rows only row r1
                // gets a top line. A single row gets none.
                if (rowCount > 2 && horizontalInsideOrX) {
                    DCellAttr attr = new DCellAttr();
                    attr.hasTopB = true;
                    attr.tbType = borderType;
                    attr.tbColor = null;
                    attr.tbWidth = borderWidth;
                    attr.hasBottomB = true;
                    attr.bbType = borderType;
                    attr.bbColor = null;
                    attr.bbWidth = borderWidth;
                    undo.addEdit(book.changeRangeAttribute(worksheets, r0 + 1, c0, r1 - 1, c1, attr, 4));
                } else if (rowCount == 2 && horizontalInsideOrX) {
                    DCellAttr attr = new DCellAttr();
                    attr.hasTopB = true;
                    attr.tbType = borderType;
                    attr.tbColor = null;
                    attr.tbWidth = borderWidth;
                    undo.addEdit(book.changeRangeAttribute(worksheets, r0 + 1, c0, r1, c1, attr, 4));
                }
                if (top != null) {
                    undo.addEdit(book.changeRangeAttribute(worksheets, r0, c0, r0, c1, top, 4));
                }
                // The bottom line is skipped only when inner horizontal lines were also requested
                // and the range spans exactly 65536 rows. In every other case it goes on row r1.
                if (bottom != null && (!horizontalInsideOrX || rowCount != 65536)) {
                    undo.addEdit(book.changeRangeAttribute(worksheets, r1, c0, r1, c1, bottom, 4));
                }
                // Refits rows r0 to r1 on each selected sheet when a top or bottom line was
                // written.
                if (needHeight) {
                    for (int j = 0; j < wsCount; j++) {
                        undo.addEdit(worksheets[j].configRowHeight(r0, r1, true, 4));
                    }
                }
                sheet.fireEvents(r0, c0, r0, c1, 4194304L);
            }
            undo.end();
            UndoHelper.recordEdit(undo, book, "设置边框");

            CopyHelper2.refresh();
        } finally {
            book.resetFlag(reset);
        }
    }

    /*
     * 扫描选择范围内边框状态，保存在属性borderTypes,borderWidths,borderColors
     */

    private ArrowStyle buildBorderAttr(ArrowStyle result) {
        // Works on the active table's model, not on a book passed in. For each selected sheet and
        // each selected range, it loads one row of cell attributes at a time into a buffer and
        // passes it to the resolve methods, which narrow each borderTypes slot. The arrays are not
        // reset here, so a part comes out set only when all ranges on all sheets agree. The slots
        // are then turned into setters on result.
        emo.interfaces.ss.SpreadsheetBook book = MainApp.getInstance().getActiveTable().getModel();
        // Cells with attribute index -1 take the book's default attribute, but only when that
        // default has a border; otherwise they count as borderless.
        boolean applyDefaultBorder = (book.getDefAttr() != null) && book.getDefAttr().hasBorder();
        CellAttrSource source = book.getLibSet();
        int[] selectedSheets = book.getSelectSheetsIndex();
        Vector<BasicRange> selectionVector = book.getSelectVector();
        int selectionCount = selectionVector.size();

        // flag summarises the shape of the ranges. It starts at 1, a range with more than one row
        // moves it to 3, and one with more than one column moves it to 2. Having both kinds, in
        // one range or across ranges, moves it to 4, where it stays.
        int flag = 1;
        int r1, c1, leadflag;
        for (int i = 0; i < selectedSheets.length; i++) {
            emo.interfaces.ss.Worksheet worksheet = book.getSheetFromIndex(selectedSheets[i]);

            for (int j = 0; j < selectionCount; j++) {
                emo.doors.BasicRange basicRange = selectionVector.get(j);
                int r0 = basicRange.getStartRow();
                int c0 = basicRange.getStartColumn();
                r1 = basicRange.getEndRow();
                c1 = basicRange.getEndColumn();
                // leadflag is mergeKind for the range's top-left cell; its values 0 to 3 are
                // described at mergeKind.
                leadflag = mergeKind(r0, c0);
                int rCount = r1 - r0 + 1;
                int cCount = c1 - c0 + 1;
                // Starting from 1, a 3 by 5 range first sets flag to 3 because rCount is 3, then
                // to 4 because cCount is 5 and flag is 3. A 1 by 5 range skips the row test and
                // sets 2, and a 3 by 1 range sets 3.
                if (flag != 4) {
                    if (rCount != 1) {
                        if (flag == 2) {
                            flag = 4;
                        } else {
                            flag = 3;
                        }
                    }
                    if (cCount != 1) {
                        if (flag == 3) {
                            flag = 4;
                        } else {
                            flag = 2;
                        }

                    }
                }
                // The shape flag falls back to 1 when the top-left merge matches it: mergeKind 0
                // with shape 2, mergeKind 1 with shape 3, or mergeKind 2 with shape 4. The reset
                // is not sticky, so a later range can raise flag again.
                if ((flag == 2 && leadflag == 0) || (flag == 3 && leadflag == 1)
                        || (flag == 4 && leadflag == 2)) {
                    flag = 1;
                }
                // A range of exactly 65536 rows is cut to the last data row, bounded by
                // getMaxViewDataRow and getMaxRow. If that leaves nothing below r0, two rows are
                // still scanned: r0 = 0 with data ending at row 0 gives r1 = 1 and rCount = 2.
                if (rCount == 65536) {
                    r1 = Math.min(r1, worksheet.getMaxViewDataRow());
                    r1 = Math.min(r1, worksheet.getMaxRow());
                    if (r1 <= r0) {
                        r1 = r0 + 1;
                        rCount = 2;
                    } else {
                        rCount = r1 - r0 + 1;
                    }
                }
                // Columns get the same treatment when a range spans exactly 16384 columns, bounded
                // only by getMaxViewDataColumn.
                if (cCount == 16384) {
                    c1 = Math.min(c1, worksheet.getMaxViewDataColumn());
                    if (c1 <= c0) {
                        c1 = c0 + 1;
                        cCount = 2;
                    } else {
                        cCount = c1 - c0 + 1;
                    }
                }
                // When both sizes still exceed 300, only the top-left 300 by 300 block is scanned.
                // For example, 1000 rows by 500 columns from (0,0) scans rows 0..299 and columns
                // 0..299, so the r1 and c1 used for the bottom and right edge checks move too. A
                // range over 300 in only one direction is scanned in full.
                if ((rCount > 300) && (cCount > 300)) {
                    rCount = 300;
                    r1 = r0 + rCount - 1;
                    cCount = 300;
                    c1 = c0 + cCount - 1;
                }
                // A one-row buffer reused for every row. The resolve methods that take a 2-D array
                // therefore always see exactly one row, and their row argument names its sheet
                // row.
                DCellAttr[][] attrs = new DCellAttr[1][cCount];
                // lastattr and lastIndex cache the previous cell's lookup, so a run of cells that
                // share an attribute index is fetched and cloned only once. lastIndex starts at
                // -1, so leading cells with index -1 skip the lookup and keep lastattr null.
                DCellAttr lastattr = null;
                int lastDataCol = -3;
                int lastIndex = -1;
                for (int h = 0; h < rCount; h++) {
                    int row = r0 + h;
                    // A row is skipped when getMaxDataCol gives a negative value equal to the
                    // previous examined row's value. lastDataCol starts at -3, so the first row is
                    // examined unless that call returns -3.
                    int dataCol = worksheet.getMaxDataCol(row);
                    if (dataCol < 0) {
                        if (lastDataCol == dataCol) {
                            continue;
                        }
                    }
                    for (int col = 0; col < cCount; col++) {
                        int index = worksheet.getEntireAttrIndex(row, c0 + col);
                        if (index != lastIndex) {
                            DCellAttr attr = source.getCellAttr(index);
                            // Only attributes that have some border are cloned into the buffer.
                            // Every other cell becomes null, which the resolve methods treat as
                            // having no line on any side.
                            if ((attr != null) && (attr.hasBorder())) {
                                lastattr = (DCellAttr) attr.clone();
                                lastIndex = index;
                            } else {
                                lastattr = null;
                                lastIndex = index;
                            }
                        }
                        // The default attribute replaces only index -1; a cell with any other
                        // index whose attribute has no border stays null.
                        attrs[0][col] = (index == -1) && applyDefaultBorder ? book.getDefAttr() : lastattr;
                    }
                    // The top edge is checked once per range, on its first row, against the cells
                    // in the row above r0.
                    if (h == 0) {
                        resolveTopBorder(worksheet, r0, c0, attrs[0]);
                    }

                    // vRbIndex keeps the row offset; it is written back into h after the
                    // right-edge check and passed as the row position to
                    // resolveInnerHorizontalBorder.
                    int vRbIndex = h;
                    resolveVerticalRightBorder(worksheet, row, c0, c1, attrs);
                    h = vRbIndex;
                    // The bottom edge is checked only on the last scanned row, against the cells
                    // in the row below r1.
                    if (h == (rCount - 1)) {
                        resolveBottomBorder(worksheet, c0, r1, attrs[0]);
                    }
                    // The left edge, both diagonal-type lines and the inner vertical and
                    // horizontal lines are checked on every scanned row.
                    resolveLeftBorder(worksheet, row, c0, attrs);
                    resolveTopLeftBorder(attrs);
                    resolveTopRightBorder(attrs);
                    resolveRightBorder(attrs);
                    resolveInnerHorizontalBorder(attrs, vRbIndex, rCount);
                    // 其余边框都已不一致时，跳到最后一行只再判断下边框
                    if ((borderTypes[1] == invalidType) && (borderTypes[3] == invalidType)
                            && (borderTypes[4] == invalidType) && (borderTypes[5] == invalidType)
                            && (borderTypes[6] == invalidType) && (borderTypes[7] == invalidType)) {
                        // With slot 2 still open, h jumps so that the loop's increment lands on
                        // the last row. For example, rCount 100 at h 5 jumps to 98 and then scans
                        // row 99. Slot 0 is not tested because it is only checked at h 0.
                        h = Math.max(h, rCount - 2);
                    }
                    // Keeps this row's data extent for the skip test on the next row.
                    lastDataCol = dataCol;
                }
                // After each range, the top-left merge forces inner lines to -1: mergeKind 0 sets
                // slot 6, 1 sets slot 7 and 2 sets both, overwriting even invalidType; 3 changes
                // nothing.
                switch (leadflag) {
                    case 0:
                        borderTypes[6] = -1;
                        break;
                    case 1:
                        borderTypes[7] = -1;
                        break;
                    case 2:
                        borderTypes[7] = -1;
                        borderTypes[6] = -1;
                        break;
                }
            }
        }

        // 未确定的边框视为无边框，并补齐默认颜色
        result.setKind(2);
        // The shape flag selects one pair of ArrowStyle setters: 1 sets hasEnd and flipped, 2
        // hasStart and outward, 3 endHeadOn and tailFlipped, 4 startHeadOn and bevel.
        if (flag == 1) {
            result.setHasEnd(true);
            result.setFlipped(true);
        } else if (flag == 2) {
            result.setHasStart(true);
            result.setOutward(true);
        } else if (flag == 3) {
            result.setEndHeadOn(true);
            result.setTailFlipped(true);
        } else if (flag == 4) {
            result.setStartHeadOn(true);
            result.setBevel(true);
        }
        // sSheet, the book's current sheet, decides the right-to-left swap below for all scanned
        // sheets alike.
        Worksheet sSheet = book.getSheet();
        DCellAttr defla = book.getDefAttr();
        // Each slot is finalised the same way. -3, meaning no cell was examined for it, becomes
        // -1. A real line type with no colour takes the colour of the matching side of the book's
        // default attribute when that attribute has the side and a colour; otherwise the colour
        // stays null. invalidType and -1 pass through unchanged.
        if (borderTypes[0] == -3) {
            borderTypes[0] = -1;
        } else if (borderTypes[0] > -1) {
            if (borderColors[0] == null) {
                if ((defla != null) && defla.hasTopB) {
                    if (defla.tbColor != null) {
                        borderColors[0] = defla.tbColor;
                    } else {
                        borderColors[0] = null;
                    }
                } else {
                    borderColors[0] = null;
                }
            }
        }
        if (borderTypes[1] == -3) {
            borderTypes[1] = -1;
        } else if (borderTypes[1] > -1) {
            if (borderColors[1] == null) {
                if ((defla != null) && defla.hasRightB) {
                    if (defla.rbColor != null) {
                        borderColors[1] = defla.rbColor;
                    } else {
                        borderColors[1] = null;
                    }
                } else {
                    borderColors[1] = null;
                }
            }
        }
        if (borderTypes[2] == -3) {
            borderTypes[2] = -1;
        } else if (borderTypes[2] > -1) {
            if (borderColors[2] == null) {
                if ((defla != null) && defla.hasBottomB) {
                    if (defla.bbColor != null) {
                        borderColors[2] = defla.bbColor;
                    } else {
                        borderColors[2] = null;
                    }
                } else {
                    borderColors[2] = null;
                }
            }
        }
        if (borderTypes[3] == -3) {
            borderTypes[3] = -1;
        } else if (borderTypes[3] > -1) {
            if (borderColors[3] == null) {
                if ((defla != null) && defla.hasLeftB) {
                    if (defla.lbColor != null) {
                        borderColors[3] = defla.lbColor;
                    } else {
                        borderColors[3] = null;
                    }
                } else {
                    borderColors[3] = null;
                }
            }
        }
        if (borderTypes[4] == -3) {
            borderTypes[4] = -1;
        } else if (borderTypes[4] > -1) {
            if (borderColors[4] == null) {
                if ((defla != null) && defla.hasLTopB) {
                    if (defla.ltbColor != null) {
                        borderColors[4] = defla.ltbColor;
                    } else {
                        borderColors[4] = null;
                    }
                } else {
                    borderColors[4] = null;
                }
            }
        }
        if (borderTypes[5] == -3) {
            borderTypes[5] = -1;
        } else if (borderTypes[5] > -1) {
            if (borderColors[5] == null) {
                if ((defla != null) && defla.hasRTopB) {
                    if (defla.rtbColor != null) {
                        borderColors[5] = defla.rtbColor;
                    } else {
                        borderColors[5] = null;
                    }
                } else {
                    borderColors[5] = null;
                }
            }
        }
        // The inner vertical and inner horizontal slots have no side of their own in the default
        // attribute, so they take its right colour first and its left colour second.
        if (borderTypes[6] == -3) {
            borderTypes[6] = -1;
        } else if (borderTypes[6] > -1) {
            if (borderColors[6] == null) {
                if ((defla != null) && defla.hasRightB && defla.rbColor != null) {
                    borderColors[6] = defla.rbColor;
                } else if ((defla != null) && defla.hasLeftB && defla.lbColor != null) {
                    borderColors[6] = defla.lbColor;
                } else {
                    borderColors[6] = null;
                }
            }
        }
        if (borderTypes[7] == -3) {
            borderTypes[7] = -1;
        } else if (borderTypes[7] > -1) {
            if (borderColors[7] == null) {
                if ((defla != null) && defla.hasRightB && defla.rbColor != null) {
                    borderColors[7] = defla.rbColor;
                } else if ((defla != null) && defla.hasLeftB && defla.lbColor != null) {
                    borderColors[7] = defla.lbColor;
                } else {
                    borderColors[7] = null;
                }
            }
        }


        // 将扫描到的边框写入 result
        if (borderTypes[0] == invalidType) {
            // Slots map onto result as follows: 0 to Mid, 2 to First, 5 to Fourth, 4 to Fifth, 6
            // to Third and 7 to Second, while 1 and 3 go to Start and End. A mixed slot sets the
            // Default flag, a line sets the Set flag with index, colour and width, and -1 sets
            // nothing.
            result.setMidDefault(true);
        } else if (borderTypes[0] >= 0) {
            result.setMidSet(true);
            result.setMidIndexRaw(borderTypes[0]);
            result.setMidColor(borderColors[0]);
            result.setMidWidth(borderWidths[0]);
        }
        if (borderTypes[1] == invalidType) {
            result.setStartDefault(true);
        } else if (borderTypes[1] >= 0) {
            // In a right-to-left table the scanned right side, slot 1, is reported as End and the
            // left side, slot 3, as Start. applyBorderAttrToSelection swaps them back when
            // writing.
            boolean rightToLeft = sSheet.getRightToLeftForTable();
            if (rightToLeft) {
                result.setEndSet(true);
                result.setEndIndexRaw(borderTypes[1]);
                result.setEndColor(borderColors[1]);
                result.setEndWidth(borderWidths[1]);
            } else {
                result.setStartSet(true);
                result.setStartIndexRaw(borderTypes[1]);
                result.setStartColor(borderColors[1]);
                result.setStartWidth(borderWidths[1]);
            }
        }

        if (borderTypes[2] == invalidType) {
            result.setFirstDefault(true);
        } else if (borderTypes[2] >= 0) {
            result.setFirstSet(true);
            result.setFirstIndex(borderTypes[2]);
            result.setFirstColor(borderColors[2]);
            result.setFirstWidth(borderWidths[2]);
        }
        if (borderTypes[3] == invalidType) {
            result.setEndDefault(true);
        } else if (borderTypes[3] >= 0) {
            boolean rightToLeft = sSheet.getRightToLeftForTable();
            if (rightToLeft) {
                result.setStartSet(true);
                result.setStartIndexRaw(borderTypes[3]);
                result.setStartColor(borderColors[3]);
                result.setStartWidth(borderWidths[3]);
            } else {
                result.setEndSet(true);
                result.setEndIndexRaw(borderTypes[3]);
                result.setEndColor(borderColors[3]);
                result.setEndWidth(borderWidths[3]);
            }
        }
        if (borderTypes[5] == invalidType) {
            result.setFourthDefault(true);
        } else if (borderTypes[5] >= 0) {
            result.setFourthSet(true);
            result.setFourthIndex(borderTypes[5]);
            result.setFourthColor(borderColors[5]);
            result.setFourthWidth(borderWidths[5]);
        }

        if (borderTypes[4] == invalidType) {
            result.setFifthDefault(true);
        } else if (borderTypes[4] >= 0) {
            result.setFifthSet(true);
            result.setFifthIndex(borderTypes[4]);
            result.setFifthColor(borderColors[4]);
            result.setFifthWidth(borderWidths[4]);
        }

        if (borderTypes[6] == invalidType) {
            result.setThirdDefault(true);
        } else if (borderTypes[6] >= 0) {
            result.setThirdSet(true);
            result.setThirdIndex(borderTypes[6]);
            result.setThirdColor(borderColors[6]);
            result.setThirdWidth(borderWidths[6]);
        }

        if (borderTypes[7] == invalidType) {
            result.setSecondDefault(true);
        } else if (borderTypes[7] >= 0) {
            result.setSecondSet(true);
            result.setSecondIndex(borderTypes[7]);
            result.setSecondColor(borderColors[7]);
            result.setSecondWidth(borderWidths[7]);
        }

        // The shape variant comes from computeHeadKind on the filled result.
        // applyBorderAttrToSelection reads it back through getShapeVariant to decide whether Start
        // and First indices are converted.
        result.setShapeVariant(result.computeHeadKind());

        // Returns the same object that was passed in, now filled.
        return result;
    }

    /**
     * Maps a preset id to six side flags: 0 top, 1 bottom, 2 and 3 the vertical outer edges (left
     * and right in a left-to-right table), 4 inner vertical, 5 inner horizontal. Ids 0 to 3
     * combine all outer edges with both kinds, horizontal only, vertical only or no inner lines.
     * Ids 4 to 9 each select one line, and any other id, negatives included, selects all six.
     */
    private static boolean[] selectedBorderSides(int id) {

        boolean[] sides = new boolean[6];
        switch (id) {
            case 0:
                sides[0] = true;
                sides[1] = true;
                sides[2] = true;
                sides[3] = true;
                sides[4] = true;
                sides[5] = true;
                break;
            case 1:
                sides[0] = true;
                sides[1] = true;
                sides[2] = true;
                sides[3] = true;
                sides[5] = true;
                break;
            case 2:
                sides[0] = true;
                sides[1] = true;
                sides[2] = true;
                sides[3] = true;
                sides[4] = true;
                break;
            case 3:
                sides[0] = true;
                sides[1] = true;
                sides[2] = true;
                sides[3] = true;
                break;
            case 4:
                sides[0] = true;
                break;
            case 5:
                sides[5] = true;
                break;
            case 6:
                sides[1] = true;
                break;
            case 7:
                sides[2] = true;
                break;
            case 8:
                sides[4] = true;
                break;
            case 9:
                sides[3] = true;
                break;
            default:
                sides[0] = true;
                sides[1] = true;
                sides[2] = true;
                sides[3] = true;
                sides[4] = true;
                sides[5] = true;

        }
        return sides;
    }


    /**
     * Narrows slot 2 from the bottom borders in the row buffer, which starts at column col of row
     * row, together with the top borders of the row below. When both cells at a boundary carry a
     * line, RangeOps.isStrongerBorder picks the winner, with a null colour replaced by the sheet's
     * gridline colour or SheetUtils.getDefaultColor. Row 65535 has no row below, so only the
     * buffer counts there.
     */
    private void resolveBottomBorder(Worksheet sheet, int col, int row, DCellAttr[] attrs) {
        if (borderTypes[2] == invalidType) {
            return;
        }
        int start = 0;
        // First call of a scan: column 0 alone seeds the slot, with the stronger of its bottom
        // line and the neighbour's top line, whichever of the two exists, or -1. The loop then
        // starts at column 1.
        if (borderTypes[2] == -3) {
            if (attrs[0] != null && attrs[0].hasBottomB && attrs[0].bbType != -1) {
                if (row < 65535) {
                    DCellAttr nextAttr = sheet.getAttribute(row + 1, col);
                    if (nextAttr != null && nextAttr.hasTopB && nextAttr.tbType > -1) {
                        Color gridColor = sheet.getGridlineColor();
                        if (gridColor == null) {
                            gridColor = SheetUtils.getDefaultColor();
                        }
                        if (RangeOps.isStrongerBorder(nextAttr.tbType, nextAttr.tbWidth, nextAttr.tbColor == null ? gridColor : nextAttr.tbColor,
                                attrs[0].bbType, attrs[0].bbWidth, attrs[0].bbColor == null ? gridColor : attrs[0].bbColor)) {
                            borderTypes[2] = nextAttr.tbType;
                            borderColors[2] = nextAttr.tbColor;
                            borderWidths[2] = nextAttr.tbWidth;
                        } else {
                            borderTypes[2] = attrs[0].bbType;
                            borderColors[2] = attrs[0].bbColor;
                            borderWidths[2] = attrs[0].bbWidth;
                        }
                    } else {
                        borderTypes[2] = attrs[0].bbType;
                        borderColors[2] = attrs[0].bbColor;
                        borderWidths[2] = attrs[0].bbWidth;
                    }
                } else {
                    borderTypes[2] = attrs[0].bbType;
                    borderColors[2] = attrs[0].bbColor;
                    borderWidths[2] = attrs[0].bbWidth;
                }
            } else if (row < 65535) {
                DCellAttr nextAttr = sheet.getAttribute(row + 1, col);
                if (nextAttr != null && nextAttr.hasTopB && nextAttr.tbType != -1) {
                    borderTypes[2] = nextAttr.tbType;
                    borderColors[2] = nextAttr.tbColor;
                    borderWidths[2] = nextAttr.tbWidth;
                } else {
                    borderTypes[2] = -1;
                }
            } else {
                borderTypes[2] = -1;
            }
            start = 1;
        }
        int len = attrs.length;
        // Each later column must reproduce the slot. A neighbour top line must equal it exactly,
        // in type, width and colour, with two nulls counting as equal. A lone line on either side
        // must equal it, and a column with no line on either side is accepted only while the slot
        // is -1. The first disagreement stores invalidType and stops: a bottom line on column 0
        // and nothing at column 1 leaves slot 2 invalid.
        for (int i = start; i < len; i++) {
            if (attrs[i] != null && attrs[i].hasBottomB && attrs[i].bbType != -1) {
                if (row < 65535) {
                    DCellAttr nextAttr = sheet.getAttribute(row + 1, col + i);
                    if (nextAttr != null && nextAttr.hasTopB && nextAttr.tbType > -1) {
                        Color gridColor = sheet.getGridlineColor();
                        if (gridColor == null) {
                            gridColor = SheetUtils.getDefaultColor();
                        }
                        if (nextAttr.tbType == borderTypes[2] && nextAttr.tbWidth == borderWidths[2]
                                && ((nextAttr.tbColor == null && borderColors[2] == null)
                                || (nextAttr.tbColor != null && nextAttr.tbColor.equals(borderColors[2])))) {
                            // The stronger line of the pair is stored, so a cell's own line that
                            // wins can change the slot's colour or width for the columns that
                            // follow.
                            if (RangeOps.isStrongerBorder(nextAttr.tbType, nextAttr.tbWidth, nextAttr.tbColor == null ? gridColor : nextAttr.tbColor,
                                    attrs[i].bbType, attrs[i].bbWidth, attrs[i].bbColor == null ? gridColor : attrs[i].bbColor)) {
                                borderTypes[2] = nextAttr.tbType;
                                borderColors[2] = nextAttr.tbColor;
                                borderWidths[2] = nextAttr.tbWidth;
                            } else {
                                borderTypes[2] = attrs[i].bbType;
                                borderColors[2] = attrs[i].bbColor;
                                borderWidths[2] = attrs[i].bbWidth;
                            }
                        } else {
                            borderTypes[2] = invalidType;
                            return;
                        }
                    } else if (attrs[i].bbType != borderTypes[2] || attrs[i].bbWidth != borderWidths[2]
                            || ((attrs[i].bbColor == null && borderColors[2] != null)
                            || (attrs[i].bbColor != null && !attrs[i].bbColor.equals(borderColors[2])))) {
                        borderTypes[2] = invalidType;
                        return;
                    }
                } else if (attrs[i].bbType != borderTypes[2] || attrs[i].bbWidth != borderWidths[2]
                        || ((attrs[i].bbColor == null && borderColors[2] != null)
                        || (attrs[i].bbColor != null && !attrs[i].bbColor.equals(borderColors[2])))) {
                    borderTypes[2] = invalidType;
                    return;
                }
            } else if (row < 65535) {
                DCellAttr nextAttr = sheet.getAttribute(row + 1, col + i);
                if (nextAttr != null && nextAttr.hasTopB && nextAttr.tbType != -1) {
                    if (nextAttr.tbType != borderTypes[2] || nextAttr.tbWidth != borderWidths[2]
                            || ((nextAttr.tbColor == null && borderColors[2] != null)
                            || (nextAttr.tbColor != null && !nextAttr.tbColor.equals(borderColors[2])))) {
                        borderTypes[2] = invalidType;
                        return;
                    }
                } else {
                    if (borderTypes[2] > -1) {
                        borderTypes[2] = invalidType;
                        return;
                    }
                }
            } else {
                if (borderTypes[2] > -1) {
                    borderTypes[2] = invalidType;
                    return;
                }
            }
        }
    }

    /**
     * Does for slot 3 what resolveBottomBorder does for slot 2. The left border of the buffer's
     * first cell is paired with the right border of column col - 1 in the same row, and column 0
     * has no such neighbour. The buffer holds a single row, so the first call only seeds the slot
     * and each later row is checked by the loop with i = 0.
     */
    private void resolveLeftBorder(Worksheet sheet, int row, int col, DCellAttr[][] attrs) {


        if (borderTypes[3] == invalidType) {
            return;
        }
        int start = 0;
        if (borderTypes[3] == -3) {
            if ((attrs[0][0] != null) && (attrs[0][0].hasLeftB) && (attrs[0][0].lbType != -1)) {
                if (col > 0) {
                    DCellAttr nextAttr = sheet.getAttribute(row, col - 1);
                    if ((nextAttr != null) && (nextAttr.hasRightB) && (nextAttr.rbType > -1)) {
                        Color gridColor = sheet.getGridlineColor();
                        if (gridColor == null) {
                            gridColor = SheetUtils.getDefaultColor();
                        }
                        if (RangeOps.isStrongerBorder(nextAttr.rbType, nextAttr.rbWidth,
                                nextAttr.rbColor == null ? gridColor : nextAttr.rbColor,
                                attrs[0][0].lbType, attrs[0][0].lbWidth,
                                attrs[0][0].lbColor == null ? gridColor : attrs[0][0].lbColor)) {
                            borderTypes[3] = nextAttr.rbType;
                            borderColors[3] = nextAttr.rbColor;
                            borderWidths[3] = nextAttr.rbWidth;
                        } else {
                            borderTypes[3] = attrs[0][0].lbType;
                            borderColors[3] = attrs[0][0].lbColor;
                            borderWidths[3] = attrs[0][0].lbWidth;
                        }
                    } else {
                        borderTypes[3] = attrs[0][0].lbType;
                        borderColors[3] = attrs[0][0].lbColor;
                        borderWidths[3] = attrs[0][0].lbWidth;
                    }
                } else {
                    borderTypes[3] = attrs[0][0].lbType;
                    borderColors[3] = attrs[0][0].lbColor;
                    borderWidths[3] = attrs[0][0].lbWidth;
                }
            } else if (col > 0) {
                DCellAttr nextAttr = sheet.getAttribute(row, col - 1);
                if ((nextAttr != null) && (nextAttr.hasRightB) && (nextAttr.rbType != -1)) {
                    borderTypes[3] = nextAttr.rbType;
                    borderColors[3] = nextAttr.rbColor;
                    borderWidths[3] = nextAttr.rbWidth;
                } else {
                    borderTypes[3] = -1;
                }
            } else {
                borderTypes[3] = -1;
            }
            start = 1;
        }

        int len = attrs.length;
        for (int i = start; i < len; i++) {
            if ((attrs[i][0] != null) && (attrs[i][0].hasLeftB) && (attrs[i][0].lbType != -1)) {
                if (col > 0) {
                    DCellAttr nextAttr = sheet.getAttribute(row + i, col - 1);
                    if ((nextAttr != null) && (nextAttr.hasRightB) && (nextAttr.rbType > -1)) {
                        Color gridColor = sheet.getGridlineColor();
                        if (gridColor == null) {
                            gridColor = SheetUtils.getDefaultColor();
                        }
                        if ((nextAttr.rbType == borderTypes[3]) && (nextAttr.rbWidth == borderWidths[3])
                                && (((nextAttr.rbColor == null) && (borderColors[3] == null))
                                || ((nextAttr.rbColor != null) && (nextAttr.rbColor.equals(borderColors[3]))))) {
                            if (RangeOps.isStrongerBorder(nextAttr.rbType, nextAttr.rbWidth,
                                    nextAttr.rbColor == null ? gridColor : nextAttr.rbColor,
                                    attrs[i][0].lbType, attrs[i][0].lbWidth,
                                    attrs[i][0].lbColor == null ? gridColor : attrs[i][0].lbColor)) {
                                borderTypes[3] = nextAttr.rbType;
                                borderColors[3] = nextAttr.rbColor;
                                borderWidths[3] = nextAttr.rbWidth;
                            } else {
                                borderTypes[3] = attrs[i][0].lbType;
                                borderColors[3] = attrs[i][0].lbColor;
                                borderWidths[3] = attrs[i][0].lbWidth;
                            }
                        } else {
                            borderTypes[3] = invalidType;
                            return;
                        }
                    } else if ((attrs[i][0].lbType != borderTypes[3]) || (attrs[i][0].lbWidth != borderWidths[3])
                            || (((attrs[i][0].lbColor == null) && (borderColors[3] != null))
                            || ((attrs[i][0].lbColor != null) && (!attrs[i][0].lbColor.equals(borderColors[3]))))) {
                        borderTypes[3] = invalidType;
                        return;
                    }

                } else if ((attrs[i][0].lbType != borderTypes[3]) || (attrs[i][0].lbWidth != borderWidths[3])
                        || (((attrs[i][0].lbColor == null) && (borderColors[3] != null))
                        || ((attrs[i][0].lbColor != null) && (!attrs[i][0].lbColor.equals(borderColors[3]))))) {
                    borderTypes[3] = invalidType;
                    return;
                }
            } else if (col > 0) {
                DCellAttr nextAttr = sheet.getAttribute(row + i, col - 1);
                if ((nextAttr != null) && (nextAttr.hasRightB) && (nextAttr.rbType != -1)) {
                    if ((nextAttr.rbType != borderTypes[3]) || (nextAttr.rbWidth != borderWidths[3])
                            || (((nextAttr.rbColor == null) && (borderColors[3] != null))
                            || ((nextAttr.rbColor != null) && (!nextAttr.rbColor.equals(borderColors[3]))))) {
                        borderTypes[3] = invalidType;
                        return;
                    }
                } else if (borderTypes[3] > -1) {
                    borderTypes[3] = invalidType;
                    return;
                }
            } else if (borderTypes[3] > -1) {
                borderTypes[3] = invalidType;
                return;
            }
        }
    }

    /**
     * Slot 4 needs every cell of every scanned row to carry the same hasLTopB line, or none while
     * the slot is -1; no neighbouring cell is consulted. The seeding cell attrs[0][0] is compared
     * again in the loop and matches itself.
     */
    private void resolveTopLeftBorder(DCellAttr[][] attrs) {
        if (borderTypes[4] == invalidType) {
            return;
        }
        if (borderTypes[4] == -3) {
            if ((attrs[0][0] != null) && (attrs[0][0].hasLTopB) && (attrs[0][0].ltbType != -1)) {
                borderTypes[4] = attrs[0][0].ltbType;
                borderColors[4] = attrs[0][0].ltbColor;
                borderWidths[4] = attrs[0][0].ltbWidth;
            } else {
                borderTypes[4] = -1;
            }
        }
        int len = attrs.length;
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < attrs[i].length; j++) {
                if ((attrs[i][j] != null) && (attrs[i][j].hasLTopB) && (attrs[i][j].ltbType != -1)) {
                    if ((attrs[i][j].ltbType != borderTypes[4]) || (attrs[i][j].ltbWidth != borderWidths[4])
                            || (((attrs[i][j].ltbColor == null) && (borderColors[4] != null))
                            || ((attrs[i][j].ltbColor != null) && (!attrs[i][j].ltbColor.equals(borderColors[4]))))) {
                        borderTypes[4] = invalidType;
                        return;
                    }
                } else if (borderTypes[4] > -1) {
                    borderTypes[4] = invalidType;
                    return;
                }
            }
        }
    }

    /**
     * Slot 7 collects the lines between rows; rIndex is the row's offset in the scanned block and
     * rbCount is the block height. A one-row block has no inner lines. A cell's bottom line must
     * match unless its row is the last, and its top line unless its row is the first. For three
     * rows, the first gives bottoms, the middle both and the last tops.
     */
    private void resolveInnerHorizontalBorder(DCellAttr[][] attrs, int rIndex, int rbCount) {
        if (rbCount == 1) {
            return;
        }
        if (borderTypes[7] == invalidType) {
            return;
        }
        if (borderTypes[7] == -3) {
            // The slot is seeded from the bottom line of the first cell of the current row.
            if ((attrs[0][0] != null) && (attrs[0][0].hasBottomB) && (attrs[0][0].bbType != -1)) {
                borderTypes[7] = attrs[0][0].bbType;
                borderColors[7] = attrs[0][0].bbColor;
                borderWidths[7] = attrs[0][0].bbWidth;
            } else {
                borderTypes[7] = -1;
            }
        }
        int len = attrs.length;
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < attrs[i].length; j++) {
                if ((rIndex + 1) < rbCount) {
                    if ((attrs[i][j] != null) && (attrs[i][j].hasBottomB)
                            && (attrs[i][j].bbType != -1)) {
                        if ((attrs[i][j].bbType != borderTypes[7]) || (attrs[i][j].bbWidth != borderWidths[7])
                                || (((attrs[i][j].bbColor == null) && (borderColors[7] != null))
                                || ((attrs[i][j].bbColor != null) && (!attrs[i][j].bbColor.equals(borderColors[7]))))) {
                            borderTypes[7] = invalidType;
                            return;
                        }
                    } else if (borderTypes[7] > -1) {
                        borderTypes[7] = invalidType;
                        return;
                    }
                }
                if (rIndex > 0) {
                    if ((attrs[i][j] != null) && (attrs[i][j].hasTopB) && (attrs[i][j].tbType != -1)) {
                        if ((attrs[i][j].tbType != borderTypes[7]) || (attrs[i][j].tbWidth != borderWidths[7])
                                || (((attrs[i][j].tbColor == null) && (borderColors[7] != null))
                                || ((attrs[i][j].tbColor != null) && (!attrs[i][j].tbColor.equals(borderColors[7]))))) {
                            borderTypes[7] = invalidType;
                            return;
                        }
                    } else if (borderTypes[7] > -1) {
                        borderTypes[7] = invalidType;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Applies the rule of resolveTopLeftBorder to slot 5 and the hasRTopB line.
     */
    private void resolveTopRightBorder(DCellAttr[][] attrs) {
        if (borderTypes[5] == invalidType) {
            return;
        }
        if (borderTypes[5] == -3) {
            if ((attrs[0][0] != null) && (attrs[0][0].hasRTopB) && (attrs[0][0].rtbType != -1)) {
                borderTypes[5] = attrs[0][0].rtbType;
                borderColors[5] = attrs[0][0].rtbColor;
                borderWidths[5] = attrs[0][0].rtbWidth;
            } else {
                borderTypes[5] = -1;
            }
        }
        int len = attrs.length;
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < attrs[i].length; j++) {
                if ((attrs[i][j] != null) && (attrs[i][j].hasRTopB) && (attrs[i][j].rtbType != -1)) {
                    if ((attrs[i][j].rtbType != borderTypes[5]) || (attrs[i][j].rtbWidth != borderWidths[5])
                            || (((attrs[i][j].rtbColor == null) && (borderColors[5] != null))
                            || ((attrs[i][j].rtbColor != null) && (!attrs[i][j].rtbColor.equals(borderColors[5]))))) {
                        borderTypes[5] = invalidType;
                        return;
                    }
                } else if (borderTypes[5] > -1) {
                    borderTypes[5] = invalidType;
                    return;
                }
            }
        }
    }

    /**
     * Slot 6 collects the lines between columns, and a one-column buffer has none. In each row,
     * every cell except the last must carry the slot's line on its right and every cell except the
     * first on its left, so both cells at each inner boundary must agree. With three columns,
     * column 0 gives its right, column 1 both and column 2 its left.
     */
    private void resolveRightBorder(DCellAttr[][] attrs) {
        if (attrs[0].length == 1) {
            return;
        }
        if (borderTypes[6] == invalidType) {
            return;
        }
        if (borderTypes[6] == -3) {
            if ((attrs[0][0] != null) && (attrs[0][0].hasRightB) && (attrs[0][0].rbType != -1)) {
                borderTypes[6] = attrs[0][0].rbType;
                borderColors[6] = attrs[0][0].rbColor;
                borderWidths[6] = attrs[0][0].rbWidth;
            } else {
                borderTypes[6] = -1;
            }
        }
        int len = attrs.length;
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < attrs[i].length; j++) {
                if (j + 1 < attrs[i].length) {
                    if ((attrs[i][j] != null) && (attrs[i][j].hasRightB) && (attrs[i][j].rbType != -1)) {
                        if ((attrs[i][j].rbType != borderTypes[6]) || (attrs[i][j].rbWidth != borderWidths[6])
                                || (((attrs[i][j].rbColor == null) && (borderColors[6] != null))
                                || ((attrs[i][j].rbColor != null) && (!attrs[i][j].rbColor.equals(borderColors[6]))))) {
                            borderTypes[6] = invalidType;
                            return;
                        }
                    } else if (borderTypes[6] > -1) {
                        borderTypes[6] = invalidType;
                        return;
                    }
                }
                if (j > 0) {
                    if ((attrs[i][j] != null) && (attrs[i][j].hasLeftB) && (attrs[i][j].lbType != -1)) {
                        if ((attrs[i][j].lbType != borderTypes[6]) || (attrs[i][j].lbWidth != borderWidths[6])
                                || (((attrs[i][j].lbColor == null) && (borderColors[6] != null))
                                || ((attrs[i][j].lbColor != null) && (!attrs[i][j].lbColor.equals(borderColors[6]))))) {
                            borderTypes[6] = invalidType;
                            return;
                        }
                    } else if (borderTypes[6] > -1) {
                        borderTypes[6] = invalidType;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Does for slot 1 what resolveLeftBorder does for slot 3. The right border of column col, the
     * last scanned column, is paired with the left border of column col + 1. Column 16383 is
     * treated as having no right neighbour.
     */
    private void resolveVerticalRightBorder(Worksheet sheet, int row, int c0, int col, DCellAttr[][] attrs) {
        if (borderTypes[1] == invalidType) {
            return;
        }
        // c is col's position in the buffer: c0 = 2 and col = 6 give index 4, the fifth entry.
        int c = col - c0;
        int start = 0;
        if (borderTypes[1] == -3) {
            if ((attrs[0][c] != null) && (attrs[0][c].hasRightB) && (attrs[0][c].rbType != -1)) {
                if (col < 16383) {
                    DCellAttr nextAttr = sheet.getAttribute(row, col + 1);
                    if ((nextAttr != null) && (nextAttr.hasLeftB) && (nextAttr.lbType > -1)) {
                        Color gridColor = sheet.getGridlineColor();
                        if (gridColor == null) {
                            gridColor = SheetUtils.getDefaultColor();
                        }
                        if (RangeOps.isStrongerBorder(nextAttr.lbType, nextAttr.lbWidth,
                                nextAttr.lbColor == null ? gridColor : nextAttr.lbColor,
                                attrs[0][c].rbType, attrs[0][c].rbWidth,
                                attrs[0][c].rbColor == null ? gridColor : attrs[0][c].rbColor)) {
                            borderTypes[1] = nextAttr.lbType;
                            borderColors[1] = nextAttr.lbColor;
                            borderWidths[1] = nextAttr.lbWidth;
                        } else {
                            borderTypes[1] = attrs[0][c].rbType;
                            borderColors[1] = attrs[0][c].rbColor;
                            borderWidths[1] = attrs[0][c].rbWidth;
                        }
                    } else {
                        borderTypes[1] = attrs[0][c].rbType;
                        borderColors[1] = attrs[0][c].rbColor;
                        borderWidths[1] = attrs[0][c].rbWidth;
                    }
                } else {
                    borderTypes[1] = attrs[0][c].rbType;
                    borderColors[1] = attrs[0][c].rbColor;
                    borderWidths[1] = attrs[0][c].rbWidth;
                }
            } else if (col < 16383) {
                DCellAttr nextAttr = sheet.getAttribute(row, col + 1);
                if ((nextAttr != null) && (nextAttr.hasLeftB) && (nextAttr.lbType != -1)) {
                    borderTypes[1] = nextAttr.lbType;
                    borderColors[1] = nextAttr.lbColor;
                    borderWidths[1] = nextAttr.lbWidth;
                } else {
                    borderTypes[1] = -1;
                }
            } else {
                borderTypes[1] = -1;
            }
            start = 1;
        }
        int len = attrs.length;
        for (int i = start; i < len; i++) {
            if ((attrs[i][c] != null) && (attrs[i][c].hasRightB) && (attrs[i][c].rbType != -1)) {
                if (col < 16383) {
                    DCellAttr nextAttr = sheet.getAttribute(row + i, col + 1);
                    if ((nextAttr != null) && (nextAttr.hasLeftB) && (nextAttr.lbType > -1)) {
                        Color gridColor = sheet.getGridlineColor();
                        if (gridColor == null) {
                            gridColor = SheetUtils.getDefaultColor();
                        }
                        if ((nextAttr.lbType == borderTypes[1]) && (nextAttr.lbWidth == borderWidths[1])
                                && (((nextAttr.lbColor == null) && (borderColors[1] == null))
                                || ((nextAttr.lbColor != null) && (nextAttr.lbColor.equals(borderColors[1]))))) {
                            if (RangeOps.isStrongerBorder(nextAttr.lbType, nextAttr.lbWidth,
                                    nextAttr.lbColor == null ? gridColor : nextAttr.lbColor,
                                    attrs[i][c].rbType, attrs[i][c].rbWidth,
                                    attrs[i][c].rbColor == null ? gridColor : attrs[i][c].rbColor)) {
                                borderTypes[1] = nextAttr.lbType;
                                borderColors[1] = nextAttr.lbColor;
                                borderWidths[1] = nextAttr.lbWidth;
                            } else {
                                borderTypes[1] = attrs[i][c].rbType;
                                borderColors[1] = attrs[i][c].rbColor;
                                borderWidths[1] = attrs[i][c].rbWidth;
                            }
                        } else {
                            borderTypes[1] = invalidType;
                            return;
                        }
                    } else if ((attrs[i][c].rbType != borderTypes[1]) || (attrs[i][c].rbWidth != borderWidths[1])
                            || (((attrs[i][c].rbColor == null) && (borderColors[1] != null))
                            || ((attrs[i][c].rbColor != null) && (!attrs[i][c].rbColor.equals(borderColors[1]))))) {
                        borderTypes[1] = invalidType;
                        return;
                    }
                } else if ((attrs[i][c].rbType != borderTypes[1]) || (attrs[i][c].rbWidth != borderWidths[1])
                        || (((attrs[i][c].rbColor == null) && (borderColors[1] != null))
                        || ((attrs[i][c].rbColor != null) && (!attrs[i][c].rbColor.equals(borderColors[1]))))) {
                    borderTypes[1] = invalidType;
                    return;
                }
            } else if (col < 16383) {
                DCellAttr nextAttr = sheet.getAttribute(row + i, col + 1);
                if ((nextAttr != null) && (nextAttr.hasLeftB) && (nextAttr.lbType != -1)) {
                    if ((nextAttr.lbType != borderTypes[1]) || (nextAttr.lbWidth != borderWidths[1])
                            || (((nextAttr.lbColor == null) && (borderColors[1] != null))
                            || ((nextAttr.lbColor != null) && (!nextAttr.lbColor.equals(borderColors[1]))))) {
                        borderTypes[1] = invalidType;
                        return;
                    }
                } else {
                    if (borderTypes[1] > -1) {
                        borderTypes[1] = invalidType;
                        return;
                    }
                }
            } else {
                if (borderTypes[1] > -1) {
                    borderTypes[1] = invalidType;
                    return;
                }
            }
        }
    }


    /**
     * Does for slot 0 what resolveBottomBorder does for slot 2. The buffer's top borders from
     * column col on are paired with the bottom borders of row row - 1, and row 0 has no row above.
     * It is called once per range, on its first scanned row.
     */
    private void resolveTopBorder(Worksheet sheet, int row, int col, DCellAttr[] attrs) {
        if (borderTypes[0] == invalidType) {
            return;
        }
        int start = 0;
        if (borderTypes[0] == -3) {
            if ((attrs[0] != null) && (attrs[0].hasTopB) && (attrs[0].tbType != -1)) {
                if (row > 0) {
                    DCellAttr nextAttr = sheet.getAttribute(row - 1, col);
                    if ((nextAttr != null) && (nextAttr.hasBottomB) && (nextAttr.bbType > -1)) {
                        Color gridColor = sheet.getGridlineColor();
                        if (gridColor == null) {
                            gridColor = SheetUtils.getDefaultColor();
                        }
                        if (RangeOps.isStrongerBorder(nextAttr.bbType, nextAttr.bbWidth,
                                nextAttr.bbColor == null ? gridColor : nextAttr.bbColor,
                                attrs[0].tbType, attrs[0].tbWidth,
                                attrs[0].tbColor == null ? gridColor : attrs[0].tbColor)) {
                            borderTypes[0] = nextAttr.bbType;
                            borderColors[0] = nextAttr.bbColor;
                            borderWidths[0] = nextAttr.bbWidth;
                        } else {
                            borderTypes[0] = attrs[0].tbType;
                            borderColors[0] = attrs[0].tbColor;
                            borderWidths[0] = attrs[0].tbWidth;
                        }
                    } else {
                        borderTypes[0] = attrs[0].tbType;
                        borderColors[0] = attrs[0].tbColor;
                        borderWidths[0] = attrs[0].tbWidth;
                    }
                } else {
                    borderTypes[0] = attrs[0].tbType;
                    borderColors[0] = attrs[0].tbColor;
                    borderWidths[0] = attrs[0].tbWidth;
                }
            } else if (row > 0) {
                DCellAttr nextAttr = sheet.getAttribute(row - 1, col);
                if ((nextAttr != null) && (nextAttr.hasBottomB) && (nextAttr.bbType != -1)) {
                    borderTypes[0] = nextAttr.bbType;
                    borderColors[0] = nextAttr.bbColor;
                    borderWidths[0] = nextAttr.bbWidth;
                } else {
                    borderTypes[0] = -1;
                }
            } else {
                borderTypes[0] = -1;
            }
            start = 1;
        }
        int len = attrs.length;
        for (int i = start; i < len; i++) {
            if ((attrs[i] != null) && (attrs[i].hasTopB) && (attrs[i].tbType != -1)) {
                if (row > 0) {
                    DCellAttr nextAttr = sheet.getAttribute(row - 1, col + i);
                    if ((nextAttr != null) && (nextAttr.hasBottomB) && (nextAttr.bbType > -1)) {
                        Color gridColor = sheet.getGridlineColor();
                        if (gridColor == null) {
                            gridColor = SheetUtils.getDefaultColor();
                        }
                        if ((nextAttr.bbType == borderTypes[0]) && (nextAttr.bbWidth == borderWidths[0])
                                && (((nextAttr.bbColor == null) && (borderColors[0] == null))
                                || ((nextAttr.bbColor != null) && (nextAttr.bbColor.equals(borderColors[0]))))) {
                            if (RangeOps.isStrongerBorder(nextAttr.bbType, nextAttr.bbWidth,
                                    nextAttr.bbColor == null ? gridColor : nextAttr.bbColor,
                                    attrs[i].tbType, attrs[i].tbWidth,
                                    attrs[i].tbColor == null ? gridColor : attrs[i].tbColor)) {
                                borderTypes[0] = nextAttr.bbType;
                                borderColors[0] = nextAttr.bbColor;
                                borderWidths[0] = nextAttr.bbWidth;
                            } else {
                                borderTypes[0] = attrs[i].tbType;
                                borderColors[0] = attrs[i].tbColor;
                                borderWidths[0] = attrs[i].tbWidth;
                            }
                        } else {
                            borderTypes[0] = invalidType;
                            return;
                        }
                    } else if ((attrs[i].tbType != borderTypes[0]) || (attrs[i].tbWidth != borderWidths[0])
                            || (((attrs[i].tbColor == null) && (borderColors[0] != null))
                            || ((attrs[i].tbColor != null) && (!attrs[i].tbColor.equals(borderColors[0]))))) {
                        borderTypes[0] = invalidType;
                        return;
                    }
                } else if ((attrs[i].tbType != borderTypes[0]) || (attrs[i].tbWidth != borderWidths[0])
                        || (((attrs[i].tbColor == null) && (borderColors[0] != null))
                        || ((attrs[i].tbColor != null) && (!attrs[i].tbColor.equals(borderColors[0]))))) {
                    borderTypes[0] = invalidType;
                    return;
                }
            } else if (row > 0) {
                DCellAttr nextAttr = sheet.getAttribute(row - 1, col + i);
                if ((nextAttr != null) && (nextAttr.hasBottomB) && (nextAttr.bbType != -1)) {
                    if ((nextAttr.bbType != borderTypes[0]) || (nextAttr.bbWidth != borderWidths[0])
                            || (((nextAttr.bbColor == null) && (borderColors[0] != null))
                            || ((nextAttr.bbColor != null) && (!nextAttr.bbColor.equals(borderColors[0]))))) {
                        borderTypes[0] = invalidType;
                        return;
                    }
                } else if (borderTypes[0] > -1) {
                    borderTypes[0] = invalidType;
                    return;
                }
            } else {
                if (borderTypes[0] > -1) {
                    borderTypes[0] = invalidType;
                    return;
                }
            }
        }
    }


    /**
     * Values written by mergeKind; after its loops they hold the end row and end column of the
     * last range in the selection vector.
     */
    private int selEndRow;

    private int selEndColumn;


    /**
     * Classifies the merged region, if any, that covers (row, col) on the book's current sheet. A
     * region counts only when its end row and end column equal those of the last selected range.
     * It returns 0 for a one-row region, 2 for several rows and columns, and 1 for several rows in
     * one column. It returns 3 when the sheet has no merge list or no region qualifies.
     */
    private int mergeKind(int row, int col) {
        emo.interfaces.ss.SpreadsheetBook book = MainApp.getInstance().getActiveTable().getModel();
        java.util.Vector<emo.doors.BasicRange> mergeRanges = book.getSheet().getMergeVector();
        if (mergeRanges == null) {
            return 3;
        }
        Vector<BasicRange> selectionVector = book.getSelectVector();
        int[] selectedSheets = book.getSelectSheetsIndex();
        int selectionCount = selectionVector.size();
        // The outer loop over sheets repeats the same inner pass, so only the values from the
        // final range remain.
        for (int i = 0; i < selectedSheets.length; i++) {
            for (int j = 0; j < selectionCount; j++) {
                BasicRange basicRange = selectionVector.get(j);
                selEndRow = basicRange.getEndRow();
                selEndColumn = basicRange.getEndColumn();
            }
        }
        int mergeCount = mergeRanges.size();
        // Regions are tested in list order and the first qualifying one decides; a region that
        // covers the cell but ends elsewhere is passed over.
        for (int j = 0; j < mergeCount; j++) {
            emo.doors.BasicRange basicRange = mergeRanges.get(j);
            int r0 = basicRange.getStartRow();
            int r1 = basicRange.getEndRow();
            if ((r0 <= row) && (r1 >= row)) {
                int c0 = basicRange.getStartColumn();
                int c1 = basicRange.getEndColumn();
                if ((c0 <= col) && (c1 >= col)) {
                    if ((basicRange.getEndRow() == selEndRow) && (basicRange.getEndColumn() == selEndColumn)) {
                        if ((basicRange.getStartRow() == basicRange.getEndRow())
                                && (basicRange.getEndColumn() == selEndColumn)) {
                            return 0;
                        }
                        if (basicRange.getStartColumn() != basicRange.getEndColumn()) {
                            if (basicRange.getEndColumn() == selEndColumn) {
                                return 2;
                            }
                        }
                        return 1;
                    }
                }
            }
        }
        return 3;
    }

    @Override
    public void action(Object callBackData) {
        // The callback data must be an ArrowStyle, or the cast throws ClassCastException; it is
        // applied to the current selection.
        ArrowStyle result = (ArrowStyle) callBackData;
        applyBorderAttr(result);
    }

    public ArrowStyle createBorderAttr() {

        // Starts a fresh scan: all slots go back to -3, colours to null and widths to 0 before
        // buildBorderAttr fills the new ArrowStyle. The slots stay on this instance and are read
        // by applyBorderAttrToSelection when the edited style comes back.
        ArrowStyle borderAttr = new ArrowStyle();
        Arrays.fill(borderTypes, -3);
        Arrays.fill(borderColors, null);
        Arrays.fill(borderWidths, 0F);
        arrowStyle = buildBorderAttr(borderAttr);
        return borderAttr;
    }

    public void applyBorderAttr(ArrowStyle result) {
        // Writes result to the active document's selected ranges on its selected sheets, then
        // passes this controller and result to setECtrlY on the same document info.
        applyBorderAttrToRanges(result, DoorsRegistry.getInstance().getActive().getDocumentInfo().getSelectVector());
        DoorsRegistry.getInstance().getActive().getDocumentInfo().setECtrlY(this, result);
    }

    public void applyBorderAttrToRanges(ArrowStyle result, java.util.Vector<BasicRange> ranges) {
        // Used by applyBorderAttr; it targets the active document's selected sheets with a
        // caller-supplied list of ranges.
        SpreadsheetBook book = DoorsRegistry.getInstance().getActive().getDocumentInfo();
        applyBorderAttrToSelection(book, book.getSelectSheets(), result, ranges);
    }

    /*
     * 将 result 中的边框设置应用到指定区域
     */

    public void applyBorderAttrToSelection(SpreadsheetBook book, Worksheet[] worksheets, ArrowStyle result, Vector<BasicRange> ranges) {
        // Only worksheets[0] is asked about right-to-left layout, so the array must not be empty;
        // the side chosen from it is then written on every sheet in worksheets.
        Worksheet sheet = worksheets[0];
        int kind = result.getShapeVariant();
        // For shape variants 1 and 3, the Start and First line indices go through
        // TextUnitUtil.convertLineStyle; Mid and End indices are used as given.
        boolean adjField = (kind == 1) || (kind == 3);

        DCellAttr topAttr = null;
        DCellAttr leftAttr = null;
        DCellAttr rightAttr = null;
        DCellAttr bottomAttr = null;
        // 设置的外框全部为无边框时保持为 true
        boolean isClearAction = true;

        // A part is written when its index, colour or width was changed, or when it is set and the
        // last scan did not mark it mixed. A part that stayed mixed is written only if it was
        // changed.
        if (result.isMidIndexChanged() || result.isMidColorChanged() || result.isMidWidthChanged() || (result.isMidSet() && borderTypes[0] != invalidType)) {
            topAttr = new DCellAttr();
            topAttr.hasTopB = true;
            topAttr.tbType = result.getMidIndex();
            topAttr.tbColor = result.getMidColor();
            topAttr.tbWidth = result.getMidWidth();
            // isClearAction stays true only while every outer side being written has type -1.
            if (topAttr.tbType != -1) {
                isClearAction = false;
            }
        }

        if (result.isStartIndexChanged() || result.isStartColorChanged() || result.isStartWidthChanged() || (result.isStartSet() && borderTypes[1] != invalidType)) {
            // Start is the scanned right side. It becomes the right border in a left-to-right
            // table and the left border in a right-to-left one, and it nulls the other attribute;
            // the End block below can fill that side again.
            if (sheet.getRightToLeftForTable()) {
                leftAttr = new DCellAttr();
                leftAttr.hasLeftB = true;
                int index = result.getStartIndex();
                leftAttr.lbType = adjField ? TextUnitUtil.convertLineStyle(index) : index;
                leftAttr.lbColor = result.getStartColor();
                leftAttr.lbWidth = result.getStartWidth();
                if (isClearAction && leftAttr.lbType != -1) {
                    isClearAction = false;
                }
                rightAttr = null;
            } else {
                rightAttr = new DCellAttr();
                rightAttr.hasRightB = true;
                int index = result.getStartIndex();
                rightAttr.rbType = adjField ? TextUnitUtil.convertLineStyle(index) : index;
                rightAttr.rbColor = result.getStartColor();
                rightAttr.rbWidth = result.getStartWidth();
                if (isClearAction && rightAttr.rbType != -1) {
                    isClearAction = false;
                }
                leftAttr = null;
            }
        }
        if (result.isFirstIndexChanged() || result.isFirstColorChanged() || result.isFirstWidthChanged()
                || (result.isFirstSet() && borderTypes[2] != invalidType)) {
            bottomAttr = new DCellAttr();
            bottomAttr.hasBottomB = true;
            bottomAttr.bbType = adjField ? TextUnitUtil.convertLineStyle(result.getFirstIndex()) : result.getFirstIndex();
            bottomAttr.bbColor = result.getFirstColor();
            bottomAttr.bbWidth = result.getFirstWidth();
            if (isClearAction && bottomAttr.bbType != -1) {
                isClearAction = false;
            }
        }

        if (result.isEndIndexChanged() || result.isEndColorChanged() || result.isEndWidthChanged()
                || (result.isEndSet() && borderTypes[3] != invalidType)) {
            // End is the scanned left side, written as the left border in a left-to-right table
            // and as the right border in a right-to-left one.
            if (sheet.getRightToLeftForTable()) {
                rightAttr = new DCellAttr();
                rightAttr.hasRightB = true;
                rightAttr.rbType = result.getEndIndex();
                rightAttr.rbColor = result.getEndColor();
                rightAttr.rbWidth = result.getEndWidth();
                if (isClearAction && rightAttr.rbType != -1) {
                    isClearAction = false;
                }
            } else {
                leftAttr = new DCellAttr();
                leftAttr.hasLeftB = true;
                leftAttr.lbType = result.getEndIndex();
                leftAttr.lbColor = result.getEndColor();
                leftAttr.lbWidth = result.getEndWidth();
                if (isClearAction && leftAttr.lbType != -1) {
                    isClearAction = false;
                }
            }
        }

        // The four remaining parts only produce flags here; their attributes are built anew for
        // each range below.
        boolean applyLeftTop = result.isFifthIndexChanged() || result.isFifthColorChanged() || result.isFifthWidthChanged()
                || (result.isFifthSet() && borderTypes[4] != invalidType);

        boolean applyRightTop = result.isFourthIndexChanged() || result.isFourthColorChanged() || result.isFourthWidthChanged()
                || (result.isFourthSet() && borderTypes[5] != invalidType);

        boolean applyInnerHorizontal = result.isSecondIndexChanged() || result.isSecondColorChanged() || result.isSecondWidthChanged()
                || (result.isSecondSet() && borderTypes[7] != invalidType);

        boolean applyInnerVertical = result.isThirdIndexChanged() || result.isThirdColorChanged() || result.isThirdWidthChanged()
                || (result.isThirdSet() && borderTypes[6] != invalidType);

        // When no part needs writing, the method returns with no undo step and no events.
        if ((topAttr == null) && (rightAttr == null) && (bottomAttr == null) && (leftAttr == null)
                && !applyLeftTop && !applyRightTop && !applyInnerHorizontal && !applyInnerVertical) {
            return;
        }

        boolean resetFlag = book.getResetFlag();
        book.resetFlag(false);
        try {
            int selSheetCount = worksheets.length;
            // Row heights are refitted only when a written top or bottom line reports
            // effectHeight.
            boolean needHeight = ((topAttr != null) && (topAttr.effectHeight()))
                    || ((bottomAttr != null) && (bottomAttr.effectHeight()));
            // Each written range and the library index of the attribute written there are recorded
            // side by side; after the loop the indices are resolved back into attributes.
            Vector<BasicRange> verBorderRangeList = new Vector<>();
            Vector<Integer> bslist = new Vector<>();
            CellAttrSource libSet = book.getLibSet();
            ECompoundEdit undo = new ECompoundEdit();
            int rangeCount = ranges.size();

            for (int si = 0; si < rangeCount; si++) {
                BasicRange range = ranges.get(si);
                int r0 = range.getStartRow();
                int c0 = range.getStartColumn();
                int r1 = range.getEndRow();
                int c1 = range.getEndColumn();
                int rowSpan = range.getRowCount();
                int columnSpan = range.getColumnCount();
                // When all outer and inner parts are written and every one is -1, each sheet's
                // range is reset through CellAttrUtil.applyStyleToRange instead of part by part.
                // Only rows whose height differs from the sheet's global row height are refitted,
                // and the range then skips every other step.
                if (isClearAction && (topAttr != null) && (rightAttr != null) && (bottomAttr != null)
                        && (leftAttr != null) && applyLeftTop && applyRightTop && applyInnerHorizontal
                        && applyInnerVertical && (result.getFifthIndex() == -1) && (result.getFourthIndex() == -1)
                        && (result.getThirdIndex() == -1) && (result.getSecondIndex() == -1)) {
                    // 全部边框均清除时直接清除整个区域的边框样式
                    for (int wc = 0; wc < selSheetCount; wc++) {
                        undo.addEdit(CellAttrUtil.applyStyleToRange(worksheets[wc], (short) 8, r0, c0, r1, c1, 1284));
                        if (needHeight) {
                            for (int row = r0; row <= r1; row++) {
                                if (worksheets[wc].getRowHeight(row) != worksheets[wc].getGlobalRowHeight()) {
                                    undo.addEdit(worksheets[wc].configRowHeight(row, row));
                                }
                            }
                        }
                    }
                    continue;
                }
                DCellAttr attr = null;
                // The two diagonal-type lines share one attribute written over the whole range.
                if (applyLeftTop) {
                    attr = new DCellAttr();
                    attr.hasLTopB = true;
                    attr.ltbType = result.getFifthIndex();
                    attr.ltbColor = result.getFifthColor();
                    attr.ltbWidth = result.getFifthWidth();
                }
                if (applyRightTop) {
                    if (attr == null) {
                        attr = new DCellAttr();
                    }
                    attr.hasRTopB = true;
                    attr.rtbType = result.getFourthIndex();
                    attr.rtbColor = result.getFourthColor();
                    attr.rtbWidth = result.getFourthWidth();
                }
                if (attr != null) {
                    undo.addEdit(book.changeRangeAttribute(worksheets, r0, c0, r1, c1, attr, 1284));
                    verBorderRangeList.add(new BasicRange(r0, c0, r1, c1));
                    bslist.add(Integer.valueOf(libSet.getAttrIndex2(attr)));
                }
                int[] selIndex = book.getSelectSheetsIndex();
                int[][] leftMid;
                int[][] rightMid;
                // 先记下两侧列原有的属性索引，设置内部竖线后再还原
                if ((columnSpan != 1) && applyInnerVertical) {
                    // Indices are saved per selected sheet and per row, using getSelectSheetsIndex
                    // rather than worksheets, and are put back directly with setAttrIndex after
                    // the inner lines are written.
                    leftMid = new int[selIndex.length][rowSpan];
                    rightMid = new int[selIndex.length][rowSpan];
                    for (int k = 0; k < selIndex.length; k++) {
                        Worksheet sSheet = book.getSheetFromIndex(selIndex[k]);
                        for (int i = 0; i < rowSpan; i++) {
                            leftMid[k][i] = sSheet.getAttrIndex(r0 + i, c0);
                            rightMid[k][i] = sSheet.getAttrIndex(r0 + i, c1);
                        }
                    }
                    // The inner vertical attribute gives every cell of the range the Third line on
                    // both left and right. The two edge columns are then restored and rebuilt, so
                    // they carry it only on their inward side.
                    attr = new DCellAttr();
                    attr.hasLeftB = true;
                    attr.lbType = result.getThirdIndex();
                    attr.lbColor = result.getThirdColor();
                    attr.lbWidth = result.getThirdWidth();
                    attr.hasRightB = true;
                    attr.rbType = result.getThirdIndex();
                    attr.rbColor = result.getThirdColor();
                    attr.rbWidth = result.getThirdWidth();
                } else {
                    rightMid = null;
                    leftMid = null;
                }
                if (attr != null) {
                    undo.addEdit(book.changeRangeAttribute(worksheets, r0, c0, r1, c1, attr, 1284));
                    verBorderRangeList.add(new BasicRange(r0, c0, r1, c1));
                    bslist.add(Integer.valueOf(libSet.getAttrIndex2(attr)));
                }
                DCellAttr rightEdge;
                DCellAttr leftEdge;
                if ((columnSpan != 1) && applyInnerVertical) {
                    for (int k = 0; k < selIndex.length; k++) {
                        Worksheet sSheet = book.getSheetFromIndex(selIndex[k]);
                        for (int i = 0; i < leftMid[k].length; i++) {
                            // Skipped only where the cell does not exist and the saved index is
                            // -1.
                            if ((sSheet.getCell(r0 + i, c0) != null) || (leftMid[k][i] != -1)) {
                                sSheet.setAttrIndex(r0 + i, c0, leftMid[k][i], 0);
                            }
                            if ((sSheet.getCell(r0 + i, c1) != null) || (rightMid[k][i] != -1)) {
                                sSheet.setAttrIndex(r0 + i, c1, rightMid[k][i], 0);
                            }
                        }
                    }
                    // Each edge column gets its outer line, if one is being written, plus the
                    // Third line on its inward side. For columns 2..4, column 3 keeps both inner
                    // lines, column 2 gets leftAttr plus a right inner line, and column 4 gets
                    // rightAttr plus a left inner line.
                    if (rightAttr != null) {
                        rightEdge = (DCellAttr) rightAttr.clone();
                    } else {
                        rightEdge = new DCellAttr();
                    }
                    rightEdge.hasLeftB = true;
                    rightEdge.lbType = result.getThirdIndex();
                    rightEdge.lbColor = result.getThirdColor();
                    rightEdge.lbWidth = result.getThirdWidth();
                    if (leftAttr != null) {
                        leftEdge = (DCellAttr) leftAttr.clone();
                    } else {
                        leftEdge = new DCellAttr();
                    }
                    leftEdge.hasRightB = true;
                    leftEdge.rbType = result.getThirdIndex();
                    leftEdge.rbColor = result.getThirdColor();
                    leftEdge.rbWidth = result.getThirdWidth();
                } else {
                    rightEdge = null;
                    leftEdge = null;
                }
                // Side edges are skipped when getRangeType returns 3 for the range. Each edge
                // write passes changeRangeAttribute its own flag value.
                if (((rightEdge != null) || (rightAttr != null))
                        && (SheetUtils.getRangeType(r0, c0, r1, c1) != 3)) {
                    DCellAttr tempAttr = rightEdge != null ? rightEdge : rightAttr;
                    undo.addEdit(book.changeRangeAttribute(worksheets, r0, c1, r1, c1, tempAttr, 132356));
                    verBorderRangeList.add(new BasicRange(r0, c1, r1, c1));
                    bslist.add(Integer.valueOf(libSet.getAttrIndex2(tempAttr)));
                }
                if (((leftEdge != null) || (leftAttr != null))
                        && (SheetUtils.getRangeType(r0, c0, r1, c1) != 3)) {
                    DCellAttr tempAttr = leftEdge != null ? leftEdge : leftAttr;
                    undo.addEdit(book.changeRangeAttribute(worksheets, r0, c0, r1, c0, tempAttr, 66820));
                    verBorderRangeList.add(new BasicRange(r0, c0, r1, c0));
                    bslist.add(Integer.valueOf(libSet.getAttrIndex2(tempAttr)));
                }
                DCellAttr topEdge;
                DCellAttr bottomEdge;
                // 先记下首末行原有的属性索引，设置内部横线后再还原
                if ((rowSpan != 1) && applyInnerHorizontal) {
                    // Follows the vertical case: the first and last rows are saved and restored.
                    // Row r0 then gets topAttr plus the Second line as its bottom, and row r1 gets
                    // bottomAttr plus the Second line as its top.
                    int[][] topMid = new int[selIndex.length][columnSpan];
                    int[][] bottomMid = new int[selIndex.length][columnSpan];
                    for (int k = 0; k < selIndex.length; k++) {
                        Worksheet sSheet = book.getSheetFromIndex(selIndex[k]);
                        for (int j = 0; j < columnSpan; j++) {
                            topMid[k][j] = sSheet.getAttrIndex(r0, c0 + j);
                            bottomMid[k][j] = sSheet.getAttrIndex(r1, c0 + j);
                        }
                    }
                    DCellAttr innerAttr = new DCellAttr();
                    innerAttr.hasTopB = true;
                    innerAttr.tbType = result.getSecondIndex();
                    innerAttr.tbColor = result.getSecondColor();
                    innerAttr.tbWidth = result.getSecondWidth();
                    innerAttr.hasBottomB = true;
                    innerAttr.bbType = result.getSecondIndex();
                    innerAttr.bbColor = result.getSecondColor();
                    innerAttr.bbWidth = result.getSecondWidth();
                    // The inner attribute gives every cell of the range the Second line on top and
                    // bottom before the first and last rows are put back.
                    undo.addEdit(book.changeRangeAttribute(worksheets, r0, c0, r1, c1, innerAttr, 1284));
                    verBorderRangeList.add(new BasicRange(r0, c0, r1, c1));
                    bslist.add(Integer.valueOf(libSet.getAttrIndex2(innerAttr)));
                    for (int k = 0; k < selIndex.length; k++) {
                        Worksheet sSheet = book.getSheetFromIndex(selIndex[k]);
                        for (int j = 0; j < topMid[k].length; j++) {
                            if ((sSheet.getCell(r0, c0 + j) != null) || (topMid[k][j] != -1)) {
                                sSheet.setAttrIndex(r0, c0 + j, topMid[k][j], 0);
                            }
                            if ((sSheet.getCell(r1, c0 + j) != null) || (bottomMid[k][j] != -1)) {
                                sSheet.setAttrIndex(r1, c0 + j, bottomMid[k][j], 0);
                            }
                        }
                    }
                    if (topAttr != null) {
                        topEdge = (DCellAttr) topAttr.clone();
                    } else {
                        topEdge = new DCellAttr();
                    }
                    topEdge.hasBottomB = true;
                    topEdge.bbType = result.getSecondIndex();
                    topEdge.bbColor = result.getSecondColor();
                    topEdge.bbWidth = result.getSecondWidth();
                    if (bottomAttr != null) {
                        bottomEdge = (DCellAttr) bottomAttr.clone();
                    } else {
                        bottomEdge = new DCellAttr();
                    }
                    bottomEdge.hasTopB = true;
                    bottomEdge.tbType = result.getSecondIndex();
                    bottomEdge.tbColor = result.getSecondColor();
                    bottomEdge.tbWidth = result.getSecondWidth();
                } else {
                    topEdge = null;
                    bottomEdge = null;
                }
                // The top edge uses the same getRangeType test as the side edges.
                if (((topEdge != null) || (topAttr != null))
                        && (SheetUtils.getRangeType(r0, c0, r1, c1) != 3)) {
                    DCellAttr tempAttr = topEdge != null ? topEdge : topAttr;
                    undo.addEdit(book.changeRangeAttribute(worksheets, r0, c0, r0, c1, tempAttr, 34052));
                    verBorderRangeList.add(new BasicRange(r0, c0, r0, c1));
                    bslist.add(Integer.valueOf(libSet.getAttrIndex2(tempAttr)));
                }
                // The bottom edge ignores the getRangeType test and is dropped only when inner
                // horizontal lines are written over exactly 65536 rows, as in applyBorderPreset.
                if (((bottomEdge != null) || (bottomAttr != null)) && (!applyInnerHorizontal || (rowSpan != 65536))) {
                    DCellAttr tempAttr = bottomEdge != null ? bottomEdge : bottomAttr;
                    undo.addEdit(book.changeRangeAttribute(worksheets, r1, c0, r1, c1, tempAttr, 263428));
                    verBorderRangeList.add(new BasicRange(r1, c0, r1, c1));
                    bslist.add(Integer.valueOf(libSet.getAttrIndex2(tempAttr)));
                }
                // Refits rows r0 to r1 on each sheet when a written top or bottom line affects
                // height.
                for (int s = 0; s < selSheetCount; s++) {
                    if (needHeight) {
                        undo.addEdit(worksheets[s].configRowHeight(r0, r1));
                    }
                }
            }
            undo.end();
            UndoHelper.recordEdit(undo, book, "设置边框");

            // Unlike the preset paths, one event without a cell range is fired after all ranges.
            book.getSheet().fireEvents(4194304L);

            // Converts the recorded indices to an array and looks each one up in the attribute
            // library, in the order the ranges were written.
            int[] indexs = RangeOps.toIntArray(bslist);
            DCellAttr[] bas = new DCellAttr[indexs.length];
            for (int k = 0; k < indexs.length; k++) {
                bas[k] = libSet.getCellAttr(indexs[k]);
            }

            CopyHelper2.refresh();



        } finally {
            // Restores the caller's reset flag whatever happened in the try block.
            book.resetFlag(resetFlag);
        }
    }

}
