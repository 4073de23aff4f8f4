/*
 * Applies one of a numbered set of table styles to a rectangular cell range on one or more sheets,
 * as a single undoable step. Each entry point that gets past its checks reaches
 * applyFormatToRange, which copies the apply switches out of a DisplayOptions, creates the shared
 * compound edit and switches on the level to lay out the header row, last row, body rows and edge
 * columns. Every region is written by applyCellAttr, which fills a DCellAttr and appends a
 * per-sheet format edit built by buildFormatEdit; most levels from 10 up hand the layout to one of
 * four applyGridStyle helpers that differ in the borders they draw. After the switch the compound
 * edit is closed and recorded for undo, events are fired on the sheet, and the book is marked as
 * needing a save.
 */
package emo.ss.ctrl.border;

import com.android.java.awt.Color;

import app.util.AwManager;
import emo.commonkit.ColorUtil;
import emo.commonkit.UndoHelper;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.ActionHandler;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.format.DisplayOptions;
import office.ui.formats.FormatStrings;

import java.util.Vector;

/**
 * Also serves as an ActionHandler that replays a stored DisplayOptions. Every apply rewrites the
 * fields below before any cell is touched, so calls on one instance must not overlap.
 */
public class CellFormatCtrl implements ActionHandler {

    /**
     * Compound edit that gathers every format edit and the optional auto-fit edits of one apply.
     * applyFormatToRange creates it, so applyCellAttr and the grid-style helpers may only run
     * after that point; before it, the addEdit call would dereference a null field.
     */
    private ECompoundEdit undoEdit;
    /**
     * Range read by applyFormatToSelection; applyFormatToRange puts it back as the only selected
     * range of the sheet when singleCell is set.
     */
    private BasicRange selectedRange;
    /**
     * Set true only in applyFormatToSelection when the selection is one cell, and cleared again
     * there before that method returns; applyFormatToRange reads it to decide whether to restore
     * the selection.
     */
    private boolean singleCell;
    /**
     * These five switches are copied from the DisplayOptions at the start of applyFormatToRange,
     * and every layout passes them on to applyCellAttr, which writes the matching group of
     * DCellAttr fields only when the switch is on. applyFont also stands in for the style and
     * underline switches in nearly every call.
     */
    private boolean applyNumber = true;
    private boolean applyFont = true;
    private boolean applyBorder = true;
    private boolean applyBackground = true;
    private boolean applyAlign = true;
    /**
     * When true, applyFormatToRange adds row-height and column-width edits for the range to the
     * same compound edit after all formatting, so one undo reverses both.
     */
    private boolean autoFitSize = true;
    /**
     * 0表示不操作； 1表示设置
     */
    private int mode = 1;

    /**
     * Builds one compound edit holding a changeRangeFormat edit for each non-null sheet, all for
     * the same inclusive rectangle row..nextRow by col..nextCol. For right-to-left sheets the
     * alignment codes 1 and 3 are exchanged on a per-sheet clone, so the caller's attr stays as
     * given. Returns null when attr or sheets is null; an empty array yields an ended edit with
     * nothing in it.
     */
    private UndoEdit2 buildFormatEdit(SpreadsheetBook b, Worksheet[] sheets, int row, int col, int nextRow, int nextCol, DCellAttr attr, int mode) {
        if (attr == null || sheets == null) {
            return null;
        }
        ECompoundEdit edit = new ECompoundEdit();
        DCellAttr originAttr = attr;
        for (int i = 0; i < sheets.length; i++) {
            if (sheets[i] != null) {
                // Restart from the caller's object on every pass; without this, a clone made for
                // an earlier right-to-left sheet would carry its swapped alignment into the next
                // sheet.
                attr = originAttr;
                // 从右到左的表格需要左右对齐互换
                if (sheets[i].getRightToLeftForTable()) {
                    // Clone before swapping so the shared attribute object, which callers reuse
                    // for later regions, keeps its original alignment.
                    attr = (DCellAttr) originAttr.clone();
                    int processed = attr.horAlign;
                    // Example: horAlign 1 becomes 3 and 3 becomes 1; any other value, such as 0 or
                    // 2, passes through unchanged.
                    if (processed == 1) {
                        attr.horAlign = 3;
                    } else if (processed == 3) {
                        attr.horAlign = 1;
                    }
                }
                // The mode argument is forwarded untouched to each sheet; applyCellAttr passes the
                // same fixed value for every region.
                edit.addEdit(sheets[i].changeRangeFormat(row, col, nextRow, nextCol, attr, mode));
            }
        }
        // The nested edit is closed here, before applyCellAttr appends it to undoEdit.
        edit.end();
        return edit;
    }

    /**
     * Layout with horizontal rules only: header cells get type 0 top and bottom in borderColor at
     * 1.5 and type -1 sides, the last row gets only a type 0 bottom, and body cells are type -1 on
     * every side. Header cells use bgColor and fontColor; last-row and body cells use
     * bodyFontColor and a band colour picked by row parity from even and odd. Regions are written
     * as top-left, top-right, top middle, bottom-left, bottom middle, bottom-right, then body;
     * only the first uses the caller's cellAttr.
     */
    private void applyGridStyleA(SpreadsheetBook book, Worksheet[] sheets, int row, int col, int endRow, int endCol,
                                 int rowCount, int colCount, DCellAttr cellAttr, Color borderColor, Color bgColor,
                                 Color fontColor, Color even, Color odd, Color bodyFontColor) {
        // 左上角data
        applyCellAttr(book, sheets, row, col, 1, 1, applyBackground, bgColor, applyFont, fontColor,
                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                0, 1.5F, borderColor, -1, 1.5F, null, 0, 1.5F, borderColor, -1, 1.5F, null,
                applyFont, 0, cellAttr, true);
        // 右上角data
        if (colCount >= 2) {
            // A fresh object per region, so groups this call skips are not inherited from the
            // top-left cell's object. Skipped with one column, where endCol would be the top-left
            // cell itself.
            DCellAttr cellAttr_r = new DCellAttr();
            applyCellAttr(book, sheets, row, endCol, 1, 1, applyBackground, bgColor, applyFont, fontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    0, 1.5F, borderColor, -1, 1.5F, null, 0, 1.5F, borderColor, -1, 1.5F, null,
                    applyFont, 0, cellAttr_r, true);
        }
        // top 中间data
        if (colCount >= 3) {
            // Top middle spans the cells strictly between the first and last columns: with
            // colCount 5 it covers col+1 through col+3, three cells. It needs at least three
            // columns for colCount-2 to be positive.
            DCellAttr cellAttr_m = new DCellAttr();
            applyCellAttr(book, sheets, row, col + 1, 1, colCount - 2, applyBackground, bgColor, applyFont, fontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    0, 1.5F, borderColor, -1, 1.5F, null, 0, 1.5F, borderColor, -1, 1.5F, null,
                    applyFont, 0, cellAttr_m, true);
        }

        // Everything below needs a second row; with a one-row range only the header cells are
        // written.
        if (rowCount >= 2) {
            // 按行数奇偶选取末行底色
            Color newBgColor;
            // The last row continues the body banding: body row k2 gets even when k2 is odd, and
            // the last row sits at offset rowCount-1. With rowCount 4 that offset is 3, odd, so it
            // gets even; with rowCount 5 the offset is 4, even, so it gets odd.
            if (rowCount % 2 == 0) {
                newBgColor = even;
            } else {
                newBgColor = odd;
            }

            // 左下角 data
            DCellAttr cellAttr_l = new DCellAttr();
            // Bottom-left cell sets its top to type -1 and draws only a type 0 bottom in
            // borderColor, so the last row closes the table with one rule.
            applyCellAttr(book, sheets, endRow, col, 1, 1, applyBackground, newBgColor, applyFont, bodyFontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    -1, 1.5F, null, -1, 1.5F, null, 0, 1.5F, borderColor, -1, 1.5F, null,
                    applyFont, 0, cellAttr_l, true);
            // newL is colCount-1; it is the cell count of the bottom middle run and the highest
            // column offset the body loop visits.
            int newL = colCount - 1;
            // bottom 中间data
            DCellAttr cellAttr_bm = new DCellAttr();
            // Starts at col+1 and spans newL cells, so it reaches endCol: with colCount 4 it
            // covers col+1..col+3, and the bottom-right cell is written here and again by the next
            // call. With one column newL is 0 and applyCellAttr writes nothing.
            applyCellAttr(book, sheets, endRow, col + 1, 1, newL, applyBackground, newBgColor, applyFont, bodyFontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    -1, 1.5F, null, -1, 1.5F, null, 0, 1.5F, borderColor, -1, 1.5F, null,
                    applyFont, 0, cellAttr_bm, true);
            // 右下角data
            DCellAttr cellAttr_br = new DCellAttr();
            // Bottom-right is the last of the three last-row calls; with a single column endCol
            // equals col, so this call lands on the bottom-left cell again with the same settings.
            applyCellAttr(book, sheets, endRow, endCol, 1, 1, applyBackground, newBgColor, applyFont, bodyFontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    -1, 1.5F, null, -1, 1.5F, null, 0, 1.5F, borderColor, -1, 1.5F, null,
                    applyFont, 0, cellAttr_br, true);

            // 内容data
            if (rowCount >= 3) {
                // One object is shared by every body cell; each call reassigns every guarded group
                // it sets, so with applyBackground on a body cell never keeps the previous cell's
                // band colour.
                DCellAttr cellAttr_b = new DCellAttr();
                // k2 runs over the body rows row+1 to row+rowCount-2, every row except the header
                // and last row; j2 runs over all colCount columns including both edges. With
                // rowCount 2 the outer loop does not run.
                for (int k2 = 1; k2 <= rowCount - 2; k2++) {
                    for (int j2 = 0; j2 <= newL; j2++) {
                        Color newBgColor2;
                        // The first body row (k2 = 1) gets even, the next odd, alternating; a
                        // caller passing null for one band leaves those rows with a null
                        // background.
                        if (k2 % 2 == 0) {
                            newBgColor2 = odd;
                        } else {
                            newBgColor2 = even;
                        }
                        // Every side is type -1 here; the borderColor passed for top and bottom
                        // travels with that type.
                        applyCellAttr(book, sheets, row + k2, col + j2, 1, 1, applyBackground, newBgColor2, applyFont,
                                bodyFontColor, applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                -1, 1.5F, borderColor, -1, 1.5F, null, -1, 1.5F, borderColor, -1, 1.5F, null,
                                applyFont, 0, cellAttr_b, true);
                    }
                }
            }
        }

    }

    /**
     * Boxed layout: header cells get type 0 on all four sides, last-row and body cells get type 0
     * top and bottom, and vertical lines are drawn only on the outer left and right edges of the
     * range. Colours, banding and region order follow applyGridStyleA; the extra branches decide
     * for each cell which of its sides lie on the outer edge, and a single column counts as both
     * left and right edge.
     */
    private void applyGridStyleB(SpreadsheetBook book, Worksheet[] sheets, int row, int col, int endRow, int endCol,
                                 int rowCount, int colCount, DCellAttr attr, Color borderColor, Color bgColor,
                                 Color fontColor, Color even, Color odd, Color bodyFontColor) {
        // 左上角data
        applyCellAttr(book, sheets, row, col, 1, 1, applyBackground, bgColor, applyFont, fontColor,
                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor,
                applyFont, 0, attr, true);
        // 右上角data
        if (colCount >= 2) {
            // Header right cell; with two columns it and the top-left cell cover the whole header,
            // so the middle call below is skipped.
            DCellAttr cellAttr_r = new DCellAttr();
            applyCellAttr(book, sheets, row, endCol, 1, 1, applyBackground, bgColor, applyFont, fontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor,
                    applyFont, 0, cellAttr_r, true);
        }
        // top 中间data
        if (colCount >= 3) {
            DCellAttr cellAttr_m = new DCellAttr();
            applyCellAttr(book, sheets, row, col + 1, 1, colCount - 2, applyBackground, bgColor, applyFont, fontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor,
                    applyFont, 0, cellAttr_m, true);
        }

        // From here the last row and body repeat applyGridStyleA's parity rule; only the side
        // borders differ.
        if (rowCount >= 2) {
            // 按行数奇偶选取末行底色
            Color newBgColor;
            if (rowCount % 2 == 0) {
                newBgColor = even;
            } else {
                newBgColor = odd;
            }

            // 左下角 data
            DCellAttr cellAttr_l = new DCellAttr();
            // rc and rw carry the right side of the bottom-left cell: with one column that cell is
            // also the right edge, so it gets type 0 in borderColor; otherwise type -1 with no
            // colour, leaving the interior open.
            Color rc = null;
            int rw = -1;
            if (colCount == 1) {
                rc = borderColor;
                rw = 0;
            }
            // Left side is type 0 in every case, since the first column is always the outer left
            // edge.
            applyCellAttr(book, sheets, endRow, col, 1, 1, applyBackground, newBgColor, applyFont, bodyFontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    0, 1.5F, borderColor, rw, 1.5F, rc, 0, 1.5F, borderColor, 0, 1.5F, borderColor,
                    applyFont, 0, cellAttr_l, true);
            int newL = colCount - 1;
            // bottom 中间data
            DCellAttr cellAttr_bm = new DCellAttr();
            // Bottom middle sides are set only when colCount is 1, but then newL is 0 and
            // applyCellAttr returns before writing, so every run that is written has type -1
            // sides.
            Color midRightColor = null, midLeftColor = null;
            int midSideType = -1;
            if (colCount == 1) {
                midRightColor = borderColor;
                midLeftColor = borderColor;
                midSideType = 0;
            }
            applyCellAttr(book, sheets, endRow, col + 1, 1, newL, applyBackground, newBgColor, applyFont, bodyFontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    0, 1.5F, borderColor, midSideType, 1.5F, midRightColor, 0, 1.5F, borderColor, midSideType, 1.5F, midLeftColor,
                    applyFont, 0, cellAttr_bm, true);
            // 右下角data
            DCellAttr cellAttr_br = new DCellAttr();
            // Left side of the bottom-right cell is type 0 only with a single column, where that
            // cell is also the bottom-left; with more columns its left side is interior and gets
            // type -1.
            Color endLeftColor = null;
            int endLeftType = -1;
            if (colCount == 1) {
                endLeftColor = borderColor;
                endLeftType = 0;
            }
            applyCellAttr(book, sheets, endRow, endCol, 1, 1, applyBackground, newBgColor, applyFont, bodyFontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor, endLeftType, 1.5F, endLeftColor,
                    applyFont, 0, cellAttr_br, true);

            // 内容data
            if (rowCount >= 3) {
                // Shared across the whole body loop; each call sets all four sides, so no side
                // value from a previous cell survives.
                DCellAttr cellAttr_b = new DCellAttr();
                for (int k2 = 1; k2 <= rowCount - 2; k2++) {
                    for (int j2 = 0; j2 <= newL; j2++) {
                        Color newBgColor2;
                        if (k2 % 2 == 0) {
                            newBgColor2 = odd;
                        } else {
                            newBgColor2 = even;
                        }

                        Color bodyRightColor, bodyLeftColor;
                        int bodyRightType, bodyLeftType;
                        // Side choice per body cell: a single column gets both sides, j2 == 0 the
                        // left edge only, j2 == newL the right edge only, any other column none.
                        // Example with colCount 3: offsets 0, 1 and 2 get left, none and right.
                        if (colCount == 1) {
                            bodyRightColor = borderColor;
                            bodyLeftColor = borderColor;
                            bodyRightType = 0;
                            bodyLeftType = 0;
                        } else if (j2 == 0) {
                            bodyLeftColor = borderColor;
                            bodyRightColor = null;
                            bodyRightType = -1;
                            bodyLeftType = 0;
                        } else if (j2 == newL) {
                            bodyRightColor = borderColor;
                            bodyLeftColor = null;
                            bodyLeftType = -1;
                            bodyRightType = 0;
                        } else {
                            bodyRightColor = null;
                            bodyLeftColor = null;
                            bodyRightType = -1;
                            bodyLeftType = -1;
                        }
                        // Top and bottom are type 0 on every body cell, so each body row is ruled;
                        // only the sides vary by column.
                        applyCellAttr(book, sheets, row + k2, col + j2, 1, 1, applyBackground, newBgColor2, applyFont,
                                bodyFontColor, applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 1.5F, borderColor, bodyRightType, 1.5F, bodyRightColor, 0, 1.5F, borderColor, bodyLeftType, 1.5F, bodyLeftColor,
                                applyFont, 0, cellAttr_b, true);
                    }
                }
            }
        }
    }

    /**
     * Full-grid layout: every cell of every region gets type 0 on all four sides in borderColor at
     * 1.5, so regions differ only in background and font colour. The header uses bgColor and
     * fontColor; the last row and body use bodyFontColor with the same even/odd banding as
     * applyGridStyleA, and the bottom-right cell is again written twice.
     */
    private void applyGridStyleC(SpreadsheetBook book, Worksheet[] sheets, int row, int col, int endRow, int endCol,
                                 int rowCount, int colCount, DCellAttr attr, Color borderColor, Color bgColor,
                                 Color fontColor, Color even, Color odd, Color bodyFontColor) {
        // 左上角data
        applyCellAttr(book, sheets, row, col, 1, 1, applyBackground, bgColor, applyFont, fontColor,
                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor,
                applyFont, 0, attr, true);
        // 右上角data
        if (colCount >= 2) {
            DCellAttr cellAttr_r = new DCellAttr();
            applyCellAttr(book, sheets, row, endCol, 1, 1, applyBackground, bgColor, applyFont, fontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor,
                    applyFont, 0, cellAttr_r, true);
        }
        // top 中间data
        if (colCount >= 3) {
            DCellAttr cellAttr_m = new DCellAttr();
            applyCellAttr(book, sheets, row, col + 1, 1, colCount - 2, applyBackground, bgColor, applyFont, fontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor,
                    applyFont, 0, cellAttr_m, true);
        }

        if (rowCount >= 2) {
            // 按行数奇偶选取末行底色
            Color newBgColor;
            // Example: with rowCount 3 the single body row (k2 = 1) gets even and the last row
            // gets odd, so the two alternate.
            if (rowCount % 2 == 0) {
                newBgColor = even;
            } else {
                newBgColor = odd;
            }

            // 左下角 data
            DCellAttr cellAttr_l = new DCellAttr();

            applyCellAttr(book, sheets, endRow, col, 1, 1, applyBackground, newBgColor, applyFont, bodyFontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor,
                    applyFont, 0, cellAttr_l, true);
            int newL = colCount - 1;
            // bottom 中间data
            DCellAttr cellAttr_bm = new DCellAttr();

            // Starts at col+1 with newL cells, ending at endCol; with one column the count is 0
            // and only the corner calls write the last row.
            applyCellAttr(book, sheets, endRow, col + 1, 1, newL, applyBackground, newBgColor, applyFont, bodyFontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor,
                    applyFont, 0, cellAttr_bm, true);
            // 右下角data
            DCellAttr cellAttr_br = new DCellAttr();

            applyCellAttr(book, sheets, endRow, endCol, 1, 1, applyBackground, newBgColor, applyFont, bodyFontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor,
                    applyFont, 0, cellAttr_br, true);

            // 内容data
            if (rowCount >= 3) {
                DCellAttr cellAttr_b = new DCellAttr();
                // With rowCount 2 this loop does not run because rowCount-2 is 0; the header and
                // last row then make up the whole range.
                for (int k2 = 1; k2 <= rowCount - 2; k2++) {
                    for (int j2 = 0; j2 <= newL; j2++) {
                        Color newBgColor2;
                        if (k2 % 2 == 0) {
                            newBgColor2 = odd;
                        } else {
                            newBgColor2 = even;
                        }

                        applyCellAttr(book, sheets, row + k2, col + j2, 1, 1, applyBackground, newBgColor2, applyFont,
                                bodyFontColor, applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor,
                                applyFont, 0, cellAttr_b, true);
                    }
                }
            }
        }
    }

    /**
     * Like applyGridStyleB in the last row and body, but the header drops its inner vertical
     * lines: the top-left cell has no right side, the top-right no left side and top middle cells
     * neither, each written as type -1 with width 0. Outer-edge sides in the body are 1.5 wide;
     * for inner columns the width alternates between 1.5 and 0 with body row parity while the type
     * stays -1.
     */
    private void applyGridStyleD(SpreadsheetBook book, Worksheet[] sheets, int row, int col, int endRow, int endCol,
                                 int rowCount, int colCount, DCellAttr attr, Color borderColor, Color bgColor,
                                 Color fontColor, Color even, Color odd, Color bodyFontColor) {
        // 左上角data
        applyCellAttr(book, sheets, row, col, 1, 1, applyBackground, bgColor, applyFont, fontColor,
                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                0, 1.5F, borderColor, -1, 0.0F, null, 0, 1.5F, borderColor, 0, 1.5F, borderColor,
                applyFont, 0, attr, true);
        // 右上角data
        if (colCount >= 2) {
            // With one column this call is skipped, so the top-left cell keeps its type -1 right
            // side and the header is open on the right.
            DCellAttr cellAttr_r = new DCellAttr();
            applyCellAttr(book, sheets, row, endCol, 1, 1, applyBackground, bgColor, applyFont, fontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor, -1, 0.0F, null,
                    applyFont, 0, cellAttr_r, true);
        }
        // top 中间data
        if (colCount >= 3) {
            DCellAttr cellAttr_m = new DCellAttr();
            // Both sides of the header middle run are type -1 width 0, so the header shows only
            // top and bottom lines between its two end cells.
            applyCellAttr(book, sheets, row, col + 1, 1, colCount - 2, applyBackground, bgColor, applyFont, fontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    0, 1.5F, borderColor, -1, 0.0F, null, 0, 1.5F, borderColor, -1, 0.0F, null,
                    applyFont, 0, cellAttr_m, true);
        }

        if (rowCount >= 2) {
            // 按行数奇偶选取末行底色
            Color newBgColor;
            if (rowCount % 2 == 0) {
                newBgColor = even;
            } else {
                newBgColor = odd;
            }

            // 左下角 data
            DCellAttr cellAttr_l = new DCellAttr();
            Color rc = null;
            int rw = -1;
            if (colCount == 1) {
                rc = borderColor;
                rw = 0;
            }
            // Same edge logic as applyGridStyleB: the right side becomes type 0 only when the
            // bottom-left cell is also the right edge.
            applyCellAttr(book, sheets, endRow, col, 1, 1, applyBackground, newBgColor, applyFont, bodyFontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    0, 1.5F, borderColor, rw, 1.5F, rc, 0, 1.5F, borderColor, 0, 1.5F, borderColor,
                    applyFont, 0, cellAttr_l, true);
            int newL = colCount - 1;
            // bottom 中间data
            DCellAttr cellAttr_bm = new DCellAttr();
            Color midRightColor = null, midLeftColor = null;
            int midSideType = -1;
            if (colCount == 1) {
                midRightColor = borderColor;
                midLeftColor = borderColor;
                midSideType = 0;
            }
            applyCellAttr(book, sheets, endRow, col + 1, 1, newL, applyBackground, newBgColor, applyFont, bodyFontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    0, 1.5F, borderColor, midSideType, 1.5F, midRightColor, 0, 1.5F, borderColor, midSideType, 1.5F, midLeftColor,
                    applyFont, 0, cellAttr_bm, true);
            // 右下角data
            DCellAttr cellAttr_br = new DCellAttr();
            Color endLeftColor = null;
            int endLeftType = -1;
            if (colCount == 1) {
                endLeftColor = borderColor;
                endLeftType = 0;
            }
            applyCellAttr(book, sheets, endRow, endCol, 1, 1, applyBackground, newBgColor, applyFont, bodyFontColor,
                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                    0, 1.5F, borderColor, 0, 1.5F, borderColor, 0, 1.5F, borderColor, endLeftType, 1.5F, endLeftColor,
                    applyFont, 0, cellAttr_br, true);

            // 内容data
            if (rowCount >= 3) {
                DCellAttr cellAttr_b = new DCellAttr();
                for (int k2 = 1; k2 <= rowCount - 2; k2++) {
                    for (int j2 = 0; j2 <= newL; j2++) {
                        // parity is 1 on odd body rows (k2 = 1, 3, ...) and 0 on even ones; it
                        // drives both the band colour and the interior side width below.
                        int parity = k2 % 2;
                        Color newBgColor2;
                        if (parity == 0) {
                            newBgColor2 = odd;
                        } else {
                            newBgColor2 = even;
                        }

                        Color bodyRightColor, bodyLeftColor;
                        int bodyRightType, bodyLeftType;
                        float sideWidth;
                        // Edge columns keep width 1.5 on every row; only interior columns take the
                        // parity-dependent width in the last branch.
                        if (colCount == 1) {
                            bodyRightColor = borderColor;
                            bodyLeftColor = borderColor;
                            sideWidth = 1.5F;
                            bodyRightType = 0;
                            bodyLeftType = 0;
                        } else if (j2 == 0) {
                            bodyLeftColor = borderColor;
                            sideWidth = 1.5F;
                            bodyLeftType = 0;
                            bodyRightColor = null;
                            bodyRightType = -1;
                        } else if (j2 == newL) {
                            bodyRightColor = borderColor;
                            sideWidth = 1.5F;
                            bodyRightType = 0;
                            bodyLeftColor = null;
                            bodyLeftType = -1;
                        } else {
                            // 中间列：偶数行保留线宽，奇数行线宽为0
                            sideWidth = parity == 0 ? 1.5F : 0.0F;
                            bodyRightColor = null;
                            bodyLeftColor = null;
                            bodyRightType = -1;
                            bodyLeftType = -1;
                        }
                        // sideWidth is passed for both the right and the left side, so the width
                        // chosen above applies to both.
                        applyCellAttr(book, sheets, row + k2, col + j2, 1, 1, applyBackground, newBgColor2, applyFont,
                                bodyFontColor, applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 1.5F, borderColor, bodyRightType, sideWidth, bodyRightColor, 0, 1.5F, borderColor, bodyLeftType, sideWidth, bodyLeftColor,
                                applyFont, 0, cellAttr_b, true);
                    }
                }
            }
        }
    }

    /**
     * Fills attr from each argument group whose apply switch is set, then, for a non-empty
     * rectangle, appends a per-sheet format edit for rows row..row+rows-1 and columns
     * col..col+cols-1 to undoEdit. The right, bottom and left sides are written whenever
     * applyBorder is on; the top side also needs changeTopB. attr is changed in place and not
     * cleared first, so when a caller reuses it, groups this call skips keep the earlier call's
     * values.
     */
    private void applyCellAttr(SpreadsheetBook b, Worksheet[] sheets, int row, int col, int rows, int cols, boolean applyBackground, Color bgColor, boolean applyFont, Color fontColor, boolean applyStyle,
                               int style, boolean applyAlign, int alignment, boolean applyNumber, int numberCategory, String formatCode, boolean applyBorder, int topLineType, float topLineWeight,
                               Color topLineColor, int rightLineType, float rightLineWeight, Color rightLineColor, int bottomLineType, float bottomLineWeight, Color bottomLineColor, int leftLineType,
                               float leftLineWeight, Color leftLineColor, boolean applyUnderline, int underlineType, DCellAttr attr, boolean changeTopB) {
        // If none of the six switches is on, the call neither changes attr nor adds an edit;
        // applyUnderline alone does not pass this check.
        if (applyBackground || applyFont || applyStyle || applyAlign || applyNumber || applyBorder) {
            if (applyBackground) {
                // Background goes through setBackground with the book, while every other group
                // below is a plain field assignment.
                attr.setBackground(b, bgColor);
            }

            // hasFGround and fontColor are assigned before resetFont is called; a null fontColor,
            // as many levels pass, is stored as is.
            if (applyFont) {
                attr.hasFGround = true;
                attr.fontColor = fontColor;
                attr.resetFont();
            }
            // Callers pass applyFont for this switch too, so the style code follows the font
            // switch; the right-column call of level 9 is the one place that passes false.
            if (applyStyle) {
                attr.hasStyle = true;
                attr.style = style;
            }

            if (applyAlign) {
                attr.hasHorAlign = true;
                attr.horAlign = alignment;
            }
            // numberIndex and numberFormat are set together; a caller that pairs category 0 with a
            // pattern, as level 7's header middle does, stores that pattern unchanged.
            if (applyNumber) {
                attr.hasNumber = true;
                attr.numberIndex = numberCategory;
                attr.numberFormat = formatCode;
            }
            if (applyBorder) {
                // With changeTopB false every top-border field, hasTopB included, is left alone,
                // so a fresh DCellAttr keeps its constructed values and a reused one keeps the
                // previous call's top side.
                if (changeTopB) {
                    attr.hasTopB = true;
                    attr.tbType = topLineType;
                    attr.tbWidth = topLineWeight;
                    attr.tbColor = topLineColor;
                }
                attr.hasRightB = true;
                attr.rbType = rightLineType;
                attr.rbWidth = rightLineWeight;
                attr.rbColor = rightLineColor;

                attr.hasBottomB = true;
                attr.bbType = bottomLineType;
                attr.bbWidth = bottomLineWeight;
                attr.bbColor = bottomLineColor;

                attr.hasLeftB = true;
                attr.lbType = leftLineType;
                attr.lbWidth = leftLineWeight;
                attr.lbColor = leftLineColor;
            }
            // Underline is reached only inside the outer check, so it needs one of the six main
            // switches as well as applyUnderline.
            if (applyUnderline) {
                attr.hasUType = true;
                attr.underLineType = underlineType;
            }
            // A zero or negative size returns after attr has already been filled, so a reused
            // object still carries these values. Example: a header middle run with colCount 2 has
            // cols 0 and writes nothing.
            if (rows < 1 || cols < 1) {
                return;
            }
            // End row and column are inclusive: rows 3 starting at row 10 gives rows 10..12. The
            // nested edit goes into the compound edit created by applyFormatToRange.
            undoEdit.addEdit(buildFormatEdit(b, sheets, row, col, rows + row - 1, cols + col - 1, attr, 4195589));
        }
    }

    /**
     * Replays an apply from a two-element array whose second entry is the DisplayOptions;
     * applyFormat stores exactly that shape through setECtrlY, so the two must stay in step. Any
     * other shape throws a ClassCastException or an index error.
     */
    @Override
    public void action(Object para) {
        applyFormat((DisplayOptions) ((Object[]) para)[1]);
    }

    /**
     * 套用格式方法
     */
    public void applyFormatToSelection(int level, boolean autoFitCol,
                                       boolean firstRowTextFill, boolean firstColTextFill, boolean lastRowTextFill,
                                       boolean lastColTextFill, boolean autoFitSize) {
        // Only the first range of the active document's selection is considered; further ranges
        // are ignored.
        BasicRange range = DoorsRegistry.getInstance().getActive().getDocumentInfo().getSelectVector().get(0);
        int row = range.getStartRow();
        int nextRow = range.getEndRow();
        int col = range.getStartColumn();
        int nextCol = range.getEndColumn();
        // A single-cell selection is rejected with an error message, and singleCell is cleared
        // before returning so it does not carry into a later call.
        singleCell = (row == nextRow && col == nextCol);
        this.selectedRange = range;
        if (singleCell) {
            // The message is shown by key; no DisplayOptions is built and no edit is recorded on
            // this path.
            AwManager.showErrorKey("w11277");
            singleCell = false;
            return;
        }
        // The DisplayOptions is used as a carrier: its level picks the style and its visibility
        // flags hold the apply switches that applyFormatToRange reads back.
        DisplayOptions p = new DisplayOptions();
        p.setLevel(level);
        // Grid visibility is read back as applyNumber, and it is set false here for this entry
        // point.
        p.setGridVisible(false);
        p.setHeaderVisible(firstRowTextFill);
        p.setFormulaVisible(lastRowTextFill);
        p.setBorderVisible(firstColTextFill);
        p.setValueVisible(lastColTextFill);
        // The autoFitSize parameter, not the field, is stored here; the field is only set from it
        // inside applyFormatToRange.
        p.setSelected(autoFitSize);
        // When mode is 0 the options are built but nothing is applied.
        if (mode == 0) {
            return;
        }
        // applyFormat resolves the book and sheets again from the active document and formats the
        // active sheet's first selected range.
        applyFormat(p);
    }

    /**
     * 对指定区域套用表格格式
     *
     * @param b
     * @param sheets
     * @param p
     * @param range
     */
    public void applyFormatToRange(SpreadsheetBook b, Worksheet[] sheets, DisplayOptions p, BasicRange range) {
        // Sheet used for the selection restore, auto-fit and event firing; the formatting itself
        // goes to every sheet in sheets.
        Worksheet s = b.getSheet();
        // Returns before undoEdit is created, so nothing is recorded and the book's reset flag is
        // not touched.
        if (p == null || s == null) {
            return;
        }
        // A new compound edit per apply, so one undo step covers exactly the regions written below
        // plus the optional auto-fit.
        this.undoEdit = new ECompoundEdit();
        //取指定区域的起终行与列
        int row = range.getStartRow();
        int col = range.getStartColumn();
        int nextRow = range.getEndRow();
        int nextCol = range.getEndColumn();
        //取指定区域的行数与列数
        int rowCount = range.getRowCount();
        int columnCount = range.getColumnCount();
        // A level with no case writes no cells but still runs the recording steps after the
        // switch.
        int autoFormatLevel = p.getLevel();

        // The book's reset flag is saved and forced off for the whole apply; the finally block
        // restores the saved value even if a step throws.
        boolean precision_original = b.getResetFlag();
        b.resetFlag(false);
        try {
            //取货币符号
            String currencySymbol = FormatStrings.currency;
            // Mapping from DisplayOptions to switches: gridVisible to applyNumber, headerVisible
            // to applyFont, formulaVisible to applyBorder, valueVisible to applyBackground,
            // borderVisible to applyAlign, isSelected to autoFitSize. The names do not line up, so
            // this table and the setters in applyFormatToSelection must be changed together.
            applyNumber = p.getGridVisible();
            applyFont = p.getHeaderVisible();
            applyBorder = p.getFormulaVisible();
            applyBackground = p.getValueVisible();
            applyAlign = p.getBorderVisible();
            autoFitSize = p.isSelected();
            // Object for the first region of most levels; level 3 replaces it with another
            // region's object before its header call.
            DCellAttr attr = new DCellAttr();
            switch (autoFormatLevel) {
                case 0:
                    // Level 0 writes the whole range in one call: null colours, style, alignment
                    // and number category 0 with the General pattern, and every side type -1 with
                    // width 0.
                    applyCellAttr(b, sheets, row, col, rowCount, columnCount, applyBackground, null, applyFont, null,
                            applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                            -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                            applyFont, 0, attr, true);
                    break;
                // Level 1: the header is ruled at 1.5 on top and 1.0 below in black, the last row
                // at 1.0 on top and 1.5 below, and the body rows are cleared; header cells after
                // the first get style 1 and alignment 2, and the last row's first cell gets style
                // 1.
                case 1: {
                    Color black = Color.black;
                    applyCellAttr(b, sheets, row, col, 1, 1, applyBackground, null, applyFont, null,
                            applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                            0, 1.5F, black, -1, 0.0F, null, 0, 1.0F, black, -1, 0.0F, null,
                            applyFont, 0, attr, true);
                    // Runs from col+1 for columnCount-1 cells, so it covers the rest of the header
                    // through nextCol.
                    if (columnCount >= 2) {
                        DCellAttr cellAttr_r = new DCellAttr();
                        applyCellAttr(b, sheets, row, col + 1, 1, columnCount - 1, applyBackground, null, applyFont, null,
                                applyFont, 1, applyAlign, 2, applyNumber, 0, "General", applyBorder,
                                0, 1.5F, black, -1, 0.0F, null, 0, 1.0F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_r, true);
                    }
                    if (rowCount >= 2) {
                        DCellAttr cellAttr_l = new DCellAttr();
                        applyCellAttr(b, sheets, nextRow, col, 1, 1, applyBackground, null, applyFont, null,
                                applyFont, 1, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 1.0F, black, -1, 0.0F, null, 0, 1.5F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_l, true);
                        DCellAttr cellAttr_bm = new DCellAttr();
                        // The top side here has type 0 and width 1.0 but a null colour, unlike the
                        // black top on the last row's first cell.
                        applyCellAttr(b, sheets, nextRow, col + 1, 1, columnCount - 1, applyBackground, null, applyFont, null,
                                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 1.0F, null, -1, 0.0F, null, 0, 1.5F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_bm, true);
                    }
                    // Two body calls: the first column with every side cleared, then the full body
                    // width starting again at col, which covers the first column a second time.
                    // Both pass changeTopB false, so the top-border fields of these fresh objects
                    // stay as constructed.
                    if (rowCount >= 3) {
                        DCellAttr cellAttr_l = new DCellAttr();
                        applyCellAttr(b, sheets, row + 1, col, rowCount - 2, 1, applyBackground, null, applyFont, null,
                                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                applyFont, 0, cellAttr_l, false);
                        DCellAttr cellAttr_m = new DCellAttr();
                        applyCellAttr(b, sheets, row + 1, col, rowCount - 2, columnCount, applyBackground, null, applyFont, null,
                                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                applyFont, 0, cellAttr_m, false);
                    }
                    break;
                }
                // Level 2 follows level 1 but adds a 1.0 black right border to the first column in
                // the header, last row and body, and gives every header cell after the first
                // alignment 2, with style 1 only on nextCol.
                case 2: {
                    Color black = Color.black;
                    applyCellAttr(b, sheets, row, col, 1, 1, applyBackground, null, applyFont, null,
                            applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                            0, 1.5F, black, 0, 1.0F, black, 0, 1.0F, black, -1, 0.0F, null,
                            applyFont, 0, attr, true);
                    // The header is split into three calls here: the first cell, nextCol alone,
                    // and the cells between them.
                    if (columnCount >= 2) {
                        DCellAttr cellAttr_r = new DCellAttr();
                        applyCellAttr(b, sheets, row, nextCol, 1, 1, applyBackground, null, applyFont, null,
                                applyFont, 1, applyAlign, 2, applyNumber, 0, "General", applyBorder,
                                0, 1.5F, black, -1, 0.0F, null, 0, 1.0F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_r, true);
                    }
                    if (columnCount >= 3) {
                        DCellAttr cellAttr_m = new DCellAttr();
                        applyCellAttr(b, sheets, row, col + 1, 1, columnCount - 2, applyBackground, null, applyFont, null,
                                applyFont, 0, applyAlign, 2, applyNumber, 0, "General", applyBorder,
                                0, 1.5F, black, -1, 0.0F, null, 0, 1.0F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_m, true);
                    }
                    if (rowCount >= 2) {
                        DCellAttr cellAttr_l = new DCellAttr();
                        applyCellAttr(b, sheets, nextRow, col, 1, 1, applyBackground, null, applyFont, null,
                                applyFont, 1, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 1.0F, black, 0, 1.0F, black, 0, 1.5F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_l, true);
                        DCellAttr cellAttr_bm = new DCellAttr();
                        applyCellAttr(b, sheets, nextRow, col + 1, 1, columnCount - 1, applyBackground, null, applyFont, null,
                                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 1.0F, null, -1, 0.0F, null, 0, 1.5F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_bm, true);
                        // The body's first column and the body interior both pass changeTopB
                        // false; the interior starts at col+1, so the first column keeps the right
                        // border set by the call before it.
                        if (rowCount >= 3) {
                            DCellAttr cellAttr_lm = new DCellAttr();
                            applyCellAttr(b, sheets, row + 1, col, rowCount - 2, 1, applyBackground, null, applyFont, null,
                                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                    -1, 0.0F, null, 0, 1.0F, black, -1, 0.0F, null, -1, 0.0F, null,
                                    applyFont, 0, cellAttr_lm, false);
                            DCellAttr cellAttr_m = new DCellAttr();
                            applyCellAttr(b, sheets, row + 1, col + 1, rowCount - 2, columnCount - 1, applyBackground, null, applyFont, null,
                                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                    -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                    applyFont, 0, cellAttr_m, false);
                        }
                    }
                    break;
                }
                // Level 3 writes the last row and body before the header, then reuses the last
                // object written as attr for the header's first cell. With one row neither branch
                // runs and attr stays the object created before the switch.
                case 3: {
                    Color black = Color.black;
                    if (rowCount >= 2) {
                        DCellAttr cellAttr_bm = new DCellAttr();
                        applyCellAttr(b, sheets, nextRow, col + 1, 1, columnCount - 1, applyBackground, null, applyFont, null,
                                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 1.0F, black, -1, 0.0F, null, 0, 1.5F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_bm, true);
                        DCellAttr cellAttr_l = new DCellAttr();
                        // The last row's first cell and the body's first column share the fill
                        // from ColorUtil.getColor(198, 207, 156) and use style 1; the last row's
                        // first cell also gets a blue font.
                        applyCellAttr(b, sheets, nextRow, col, 1, 1, applyBackground, ColorUtil.getColor(198, 207, 156),
                                applyFont, Color.blue, applyFont, 1, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 1.0F, black, -1, 0.0F, null, 0, 1.5F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_l, true);
                        if (rowCount >= 3) {
                            DCellAttr cellAttr_lm = new DCellAttr();
                            applyCellAttr(b, sheets, row + 1, col, rowCount - 2, 1, applyBackground,
                                    ColorUtil.getColor(198, 207, 156), applyFont, black, applyFont, 1, applyAlign, 0,
                                    applyNumber, 0, "General", applyBorder,
                                    -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                    applyFont, 0, cellAttr_lm, false);
                            DCellAttr cellAttr_m = new DCellAttr();
                            applyCellAttr(b, sheets, row + 1, col + 1, rowCount - 2, columnCount - 1, applyBackground, null, applyFont, null,
                                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                    -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                    applyFont, 0, cellAttr_m, false);
                            // The header's first cell will reuse the body interior object; every
                            // group the header call sets replaces that object's values, and with
                            // changeTopB true it also fills the top side the body call skipped.
                            attr = cellAttr_m;
                        } else {
                            attr = cellAttr_l;
                        }
                    }
                    // Header first cell: fill (148, 134, 82), black text, 1.5 top and 1.0 bottom
                    // in black, no sides.
                    applyCellAttr(b, sheets, row, col, 1, 1, applyBackground, ColorUtil.getColor(148, 134, 82),
                            applyFont, black, applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                            0, 1.5F, black, -1, 0.0F, null, 0, 1.0F, black, -1, 0.0F, null,
                            applyFont, 0, attr, true);
                    // With two columns the middle call has a count of 0 and writes nothing,
                    // leaving the header as the first cell plus nextCol.
                    if (columnCount >= 2) {
                        Color white = Color.white;
                        DCellAttr cellAttr_m = new DCellAttr();
                        applyCellAttr(b, sheets, row, col + 1, 1, columnCount - 2, applyBackground,
                                ColorUtil.getColor(148, 134, 82), applyFont, white, applyFont, 0, applyAlign, 3,
                                applyNumber, 0, "General", applyBorder,
                                0, 1.5F, black, -1, 0.0F, null, 0, 1.0F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_m, true);
                        DCellAttr cellAttr_r = new DCellAttr();
                        applyCellAttr(b, sheets, row, nextCol, 1, 1, applyBackground,
                                ColorUtil.getColor(148, 134, 82), applyFont, white, applyFont, 1, applyAlign, 2,
                                applyNumber, 0, "General", applyBorder,
                                0, 1.5F, black, -1, 0.0F, null, 0, 1.0F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_r, true);
                    }
                    break;
                }
                // Level 4 frames the range with 1.5 lines: a left line down the first column, a
                // right line down the last, a 1.5 top on the header and top and bottom on the last
                // row, with a 1.0 rule under the header. With one column the header and last-row
                // cells close both sides themselves.
                case 4: {
                    Color white = Color.white;
                    Color black = Color.black;
                    // With one column the header cell is also the right edge, so its right side
                    // becomes type 0 black; otherwise the right side is left to the nextCol call.
                    if (columnCount > 1) {
                        applyCellAttr(b, sheets, row, col, 1, 1, applyBackground, ColorUtil.getColor(115, 105, 156),
                                applyFont, white, applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 1.5F, black, -1, 0.0F, null, 0, 1.0F, black, 0, 1.5F, null,
                                applyFont, 0, attr, true);
                    } else {
                        applyCellAttr(b, sheets, row, col, 1, 1, applyBackground, ColorUtil.getColor(115, 105, 156),
                                applyFont, white, applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 1.5F, black, 0, 1.5F, black, 0, 1.0F, black, 0, 1.5F, null,
                                applyFont, 0, attr, true);
                    }
                    if (columnCount >= 2) {
                        DCellAttr cellAttr_m = new DCellAttr();
                        applyCellAttr(b, sheets, row, col + 1, 1, columnCount - 2, applyBackground,
                                ColorUtil.getColor(115, 105, 156), applyFont, white, applyFont, 1, applyAlign, 3,
                                applyNumber, 0, "General", applyBorder,
                                0, 1.5F, black, -1, 0.0F, null, 0, 1.0F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_m, true);
                        DCellAttr cellAttr_r = new DCellAttr();
                        applyCellAttr(b, sheets, row, nextCol, 1, 1, applyBackground,
                                ColorUtil.getColor(115, 105, 156), applyFont, white, applyFont, 1, applyAlign, 3,
                                applyNumber, 0, "General", applyBorder,
                                0, 1.5F, black, 0, 1.5F, black, 0, 1.0F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_r, true);
                    }
                    // The body's first column covers rowCount-2 rows from row+1, so with two rows
                    // its count is 0 and it writes nothing while the last row is still written.
                    if (rowCount >= 2) {
                        DCellAttr cellAttr_lm = new DCellAttr();
                        applyCellAttr(b, sheets, row + 1, col, rowCount - 2, 1, applyBackground,
                                ColorUtil.getColor(189, 190, 214), applyFont, black, applyFont, 1, applyAlign, 0,
                                applyNumber, 0, "General", applyBorder,
                                -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, 0, 1.5F, black,
                                applyFont, 0, cellAttr_lm, false);
                        DCellAttr cellAttr_l = new DCellAttr();
                        if (columnCount > 1) {
                            applyCellAttr(b, sheets, nextRow, col, 1, 1, applyBackground, null, applyFont, black,
                                    applyFont, 1, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                    0, 1.5F, black, -1, 0.0F, null, 0, 1.5F, black, 0, 1.5F, black,
                                    applyFont, 0, cellAttr_l, true);
                        } else {
                            applyCellAttr(b, sheets, nextRow, col, 1, 1, applyBackground, null, applyFont, black,
                                    applyFont, 1, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                    0, 1.5F, black, 0, 1.5F, black, 0, 1.5F, black, 0, 1.5F, black,
                                    applyFont, 0, cellAttr_l, true);
                        }
                        DCellAttr cellAttr_bm = new DCellAttr();
                        // Bottom middle uses columnCount-2 cells here, stopping before nextCol,
                        // because the bottom-right cell is written separately below.
                        applyCellAttr(b, sheets, nextRow, col + 1, 1, columnCount - 2, applyBackground, null,
                                applyFont, ColorUtil.getColor(0, 0, 128), applyFont, 0, applyAlign, 0,
                                applyNumber, 0, "General", applyBorder,
                                0, 1.5F, black, -1, 0.0F, null, 0, 1.5F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_bm, true);
                        if (columnCount > 1) {
                            DCellAttr cellAttr_m = new DCellAttr();
                            applyCellAttr(b, sheets, row + 1, col + 1, rowCount - 2, columnCount - 2, applyBackground,
                                    ColorUtil.getColor(189, 190, 214), applyFont, ColorUtil.getColor(0, 0, 128),
                                    applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                    -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                    applyFont, 0, cellAttr_m, false);
                            // Inside the rowCount >= 2 block this test holds, so the body's right
                            // column and the bottom-right cell are written whenever there are two
                            // or more columns.
                            if (rowCount > 1) {
                                DCellAttr cellAttr_rm = new DCellAttr();
                                applyCellAttr(b, sheets, row + 1, nextCol, rowCount - 2, 1, applyBackground,
                                        ColorUtil.getColor(189, 190, 214), applyFont, ColorUtil.getColor(0, 0, 128),
                                        applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                        -1, 0.0F, null, 0, 1.5F, black, -1, 0.0F, null, -1, 0.0F, null,
                                        applyFont, 0, cellAttr_rm, false);
                                DCellAttr cellAttr_br = new DCellAttr();
                                applyCellAttr(b, sheets, nextRow, nextCol, 1, 1, applyBackground, null,
                                        applyFont, ColorUtil.getColor(0, 0, 128), applyFont, 0, applyAlign, 0,
                                        applyNumber, 0, "General", applyBorder,
                                        0, 1.5F, black, 0, 1.5F, black, 0, 1.5F, black, -1, 0.0F, null,
                                        applyFont, 0, cellAttr_br, true);
                            }
                        }
                    }
                    break;
                }
                // Level 5 uses horizontal rules only: a 1.0 black rule under the header and, on
                // the last row, a 1.0 top plus a type 6 bottom. The last row after its first cell
                // and the body interior get number category 3 patterns, which take effect only
                // while applyNumber is on.
                case 5: {
                    Color black = Color.black;
                    applyCellAttr(b, sheets, row, col, 1, 1, applyBackground, null, applyFont, null,
                            applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                            -1, 0.0F, null, -1, 0.0F, null, 0, 1.0F, black, -1, 0.0F, null,
                            applyFont, 0, attr, true);
                    if (columnCount >= 2) {
                        DCellAttr cellAttr_r = new DCellAttr();
                        // nextCol in the header gets style 1 and alignment 3; the cells between it
                        // and the first cell are written next with a gray font.
                        applyCellAttr(b, sheets, row, nextCol, 1, 1, applyBackground, null, applyFont, null,
                                applyFont, 1, applyAlign, 3, applyNumber, 0, "General", applyBorder,
                                -1, 0.0F, null, -1, 0.0F, null, 0, 1.0F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_r, true);
                        if (columnCount >= 3) {
                            DCellAttr cellAttr_m = new DCellAttr();
                            applyCellAttr(b, sheets, row, col + 1, 1, columnCount - 2, applyBackground, null,
                                    applyFont, Color.gray, applyFont, 1, applyAlign, 3, applyNumber, 0, "General",
                                    applyBorder,
                                    -1, 0.0F, null, -1, 0.0F, null, 0, 1.0F, black, -1, 0.0F, null,
                                    applyFont, 0, cellAttr_m, true);
                        }
                    }
                    if (rowCount >= 2) {
                        DCellAttr cellAttr_bm = new DCellAttr();
                        // Pattern with four sections separated by semicolons, with
                        // FormatStrings.currency spliced into the first three.
                        applyCellAttr(b, sheets, nextRow, col + 1, 1, columnCount - 1, applyBackground, null,
                                applyFont, null, applyFont, 0, applyAlign, 0, applyNumber, 3,
                                "_(" + currencySymbol + "* #,##0.00_);_(" + currencySymbol + "* -#,##0.00_);_("
                                        + currencySymbol + "* \"-\"??_);_(@_)", applyBorder,
                                0, 1.0F, black, -1, 0.0F, null, 6, 1.0F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_bm, true);
                        DCellAttr cellAttr_l = new DCellAttr();
                        applyCellAttr(b, sheets, nextRow, col, 1, 1, applyBackground, null, applyFont, null,
                                applyFont, 0, applyAlign, 1, applyNumber, 0, "General", applyBorder,
                                0, 1.0F, black, -1, 0.0F, null, 6, 1.0F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_l, true);
                        // The body's first column gets alignment 1 like the last row's first cell,
                        // and the interior uses a pattern without the currency symbol; both pass
                        // changeTopB false.
                        if (rowCount >= 3) {
                            DCellAttr cellAttr_lm = new DCellAttr();
                            applyCellAttr(b, sheets, row + 1, col, rowCount - 2, 1, applyBackground, null, applyFont, null,
                                    applyFont, 0, applyAlign, 1, applyNumber, 0, "General", applyBorder,
                                    -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                    applyFont, 0, cellAttr_lm, false);
                            DCellAttr cellAttr_m = new DCellAttr();
                            applyCellAttr(b, sheets, row + 1, col + 1, rowCount - 2, columnCount - 1, applyBackground,
                                    null, applyFont, null, applyFont, 0, applyAlign, 0, applyNumber, 3,
                                    " _(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)", applyBorder,
                                    -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                    applyFont, 0, cellAttr_m, false);
                        }
                    }
                    break;
                }
                // Level 6 keeps level 5's layout in the colour (128, 0, 128): a 3.0 top and 1.0
                // bottom on the header, a 1.0 top and 3.0 bottom on the last row, with the same
                // number patterns.
                case 6: {
                    applyCellAttr(b, sheets, row, col, 1, 1, applyBackground, null, applyFont, null,
                            applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                            0, 3.0F, ColorUtil.getColor(128, 0, 128), -1, 0.0F, null,
                            0, 1.0F, ColorUtil.getColor(128, 0, 128), -1, 0.0F, null,
                            applyFont, 0, attr, true);
                    if (columnCount >= 2) {
                        DCellAttr cellAttr_r = new DCellAttr();
                        applyCellAttr(b, sheets, row, col + 1, 1, columnCount - 1, applyBackground, null, applyFont, null,
                                applyFont, 0, applyAlign, 3, applyNumber, 0, "General", applyBorder,
                                0, 3.0F, ColorUtil.getColor(128, 0, 128), -1, 0.0F, null,
                                0, 1.0F, ColorUtil.getColor(128, 0, 128), -1, 0.0F, null,
                                applyFont, 0, cellAttr_r, true);
                    }
                    // Unlike level 5, the last row's bottom here is type 0 at width 3.0 rather
                    // than type 6.
                    if (rowCount >= 2) {
                        DCellAttr cellAttr_bm = new DCellAttr();
                        applyCellAttr(b, sheets, nextRow, col + 1, 1, columnCount - 1, applyBackground, null,
                                applyFont, null, applyFont, 0, applyAlign, 0, applyNumber, 3,
                                "_(" + currencySymbol + "* #,##0.00_);_(" + currencySymbol + "* -#,##0.00_);_("
                                        + currencySymbol + "* \"-\"??_);_(@_)", applyBorder,
                                0, 1.0F, ColorUtil.getColor(128, 0, 128), -1, 0.0F, null,
                                0, 3.0F, ColorUtil.getColor(128, 0, 128), -1, 0.0F, null,
                                applyFont, 0, cellAttr_bm, true);
                        DCellAttr cellAttr_l = new DCellAttr();
                        applyCellAttr(b, sheets, nextRow, col, 1, 1, applyBackground, null, applyFont, null,
                                applyFont, 0, applyAlign, 1, applyNumber, 0, "General", applyBorder,
                                0, 1.0F, ColorUtil.getColor(128, 0, 128), -1, 0.0F, null,
                                0, 3.0F, ColorUtil.getColor(128, 0, 128), -1, 0.0F, null,
                                applyFont, 0, cellAttr_l, true);
                        if (rowCount >= 3) {
                            DCellAttr cellAttr_lm = new DCellAttr();
                            applyCellAttr(b, sheets, row + 1, col, rowCount - 2, 1, applyBackground, null, applyFont, null,
                                    applyFont, 0, applyAlign, 1, applyNumber, 0, "General", applyBorder,
                                    -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                    applyFont, 0, cellAttr_lm, false);
                            DCellAttr cellAttr_m = new DCellAttr();
                            applyCellAttr(b, sheets, row + 1, col + 1, rowCount - 2, columnCount - 1, applyBackground,
                                    null, applyFont, null, applyFont, 0, applyAlign, 0, applyNumber, 3,
                                    " _(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)", applyBorder,
                                    -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                    applyFont, 0, cellAttr_m, false);
                        }
                    }
                    break;
                }
                // Level 7 rules the header bottom at 1.5 in (0, 0, 128); the last row after its
                // first cell gets a 1.0 top and a type 6 bottom, while the last row's first cell
                // has every side cleared and style 1.
                case 7: {
                    applyCellAttr(b, sheets, row, col, 1, 1, applyBackground, null, applyFont, null,
                            applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                            -1, 0.0F, null, -1, 0.0F, null, 0, 1.5F, ColorUtil.getColor(0, 0, 128), -1, 0.0F, null,
                            applyFont, 0, attr, true);
                    if (columnCount >= 2) {
                        DCellAttr cellAttr_r = new DCellAttr();
                        // The header middle passes number category 0 with an explicit pattern;
                        // with two columns its count is 0 and nothing is written, but the next
                        // call still reuses the same object.
                        applyCellAttr(b, sheets, row, col + 1, 1, columnCount - 2, applyBackground, null, applyFont, null,
                                applyFont, 0, applyAlign, 3, applyNumber, 0,
                                " _(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)", applyBorder,
                                -1, 0.0F, null, -1, 0.0F, null, 0, 1.5F, ColorUtil.getColor(0, 0, 128), -1, 0.0F, null,
                                applyFont, 0, cellAttr_r, true);
                        // Reuses cellAttr_r for nextCol; every group this call sets replaces the
                        // middle call's values, including the General pattern when applyNumber is
                        // on and style 1 when applyFont is on.
                        applyCellAttr(b, sheets, row, nextCol, 1, 1, applyBackground, null, applyFont, null,
                                applyFont, 1, applyAlign, 3, applyNumber, 0, "General", applyBorder,
                                -1, 0.0F, null, -1, 0.0F, null, 0, 1.5F, ColorUtil.getColor(0, 0, 128), -1, 0.0F, null,
                                applyFont, 0, cellAttr_r, true);
                    }
                    if (rowCount >= 2) {
                        Color black = Color.black;
                        DCellAttr cellAttr_bm = new DCellAttr();
                        String currencyFormat = "_(" + currencySymbol + "* #,##0.00_);_(" + currencySymbol
                                + "* -#,##0.00_);_(" + currencySymbol + "* \"-\"??_);_(@_)";
                        applyCellAttr(b, sheets, nextRow, col + 1, 1, columnCount - 1, applyBackground, null,
                                applyFont, null, applyFont, 0, applyAlign, 0, applyNumber, 3, currencyFormat, applyBorder,
                                0, 1.0F, black, -1, 0.0F, null, 6, 1.0F, black, -1, 0.0F, null,
                                applyFont, 0, cellAttr_bm, true);
                        DCellAttr cellAttr_l = new DCellAttr();
                        applyCellAttr(b, sheets, nextRow, col, 1, 1, applyBackground, null, applyFont, null,
                                applyFont, 1, applyAlign, 1, applyNumber, 0, "General", applyBorder,
                                -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                applyFont, 0, cellAttr_l, true);
                        if (rowCount >= 3) {
                            DCellAttr cellAttr_lm = new DCellAttr();
                            // Here changeTopB is true, so the body's first column has its top side
                            // cleared too, while the interior call below passes false.
                            applyCellAttr(b, sheets, row + 1, col, rowCount - 2, 1, applyBackground, null, applyFont, null,
                                    applyFont, 0, applyAlign, 1, applyNumber, 0, "General", applyBorder,
                                    -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                    applyFont, 0, cellAttr_lm, true);
                            DCellAttr cellAttr_m = new DCellAttr();
                            // The interior pattern writes negatives with a minus sign where levels
                            // 5 and 6 use parentheses in the same section.
                            applyCellAttr(b, sheets, row + 1, col + 1, rowCount - 2, columnCount - 1, applyBackground,
                                    null, applyFont, null, applyFont, 0, applyAlign, 0, applyNumber, 3,
                                    " _(* #,##0.00_);_(* -#,##0.00_);_(* \"-\"??_);_(@_)", applyBorder,
                                    -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                    applyFont, 0, cellAttr_m, false);
                        }
                    }
                    break;
                }
                // Level 8 draws no borders (every side type -1 width 0) and relies on underline
                // codes, which apply only while applyFont is on: 2 on the header after its first
                // cell and on the row above the last, 3 on the last row after its first cell.
                case 8: {
                    applyCellAttr(b, sheets, row, col, 1, 1, applyBackground, null, applyFont, null,
                            applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                            -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                            applyFont, 0, attr, true);
                    if (columnCount >= 2) {
                        DCellAttr cellAttr_r = new DCellAttr();
                        applyCellAttr(b, sheets, row, col + 1, 1, columnCount - 1, applyBackground, null, applyFont, null,
                                applyFont, 0, applyAlign, 2, applyNumber, 0, "General", applyBorder,
                                -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                applyFont, 2, cellAttr_r, true);
                    }
                    if (rowCount >= 2) {
                        DCellAttr cellAttr_bm = new DCellAttr();
                        applyCellAttr(b, sheets, nextRow, col + 1, 1, columnCount - 1, applyBackground, null,
                                applyFont, null, applyFont, 0, applyAlign, 0, applyNumber, 3,
                                "_(" + currencySymbol + "* #,##0.00_);_(" + currencySymbol + "* -#,##0.00_);_("
                                        + currencySymbol + "* \"-\"??_);_(@_)", applyBorder,
                                -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                applyFont, 3, cellAttr_bm, true);
                        DCellAttr cellAttr_l = new DCellAttr();
                        // The first column runs from row+1 over rowCount-1 rows, so it reaches
                        // nextRow and also covers the last row's first cell.
                        applyCellAttr(b, sheets, row + 1, col, rowCount - 1, 1, applyBackground, null, applyFont, null,
                                applyFont, 0, applyAlign, 1, applyNumber, 0, "General", applyBorder,
                                -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                applyFont, 0, cellAttr_l, true);
                        if (rowCount >= 3) {
                            DCellAttr cellAttr_m = new DCellAttr();
                            // The interior spans rowCount-3 rows, one short of the last body row;
                            // that row, nextRow-1, is written next with underline 2. With rowCount
                            // 3 the count is 0 and row+1, which equals nextRow-1, is formatted
                            // only by the next call.
                            applyCellAttr(b, sheets, row + 1, col + 1, rowCount - 3, columnCount - 1, applyBackground,
                                    null, applyFont, null, applyFont, 0, applyAlign, 0, applyNumber, 3,
                                    " _(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)", applyBorder,
                                    -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                    applyFont, 0, cellAttr_m, false);
                            DCellAttr cellAttr_pm = new DCellAttr();
                            applyCellAttr(b, sheets, nextRow - 1, col + 1, 1, columnCount - 1, applyBackground,
                                    null, applyFont, null, applyFont, 0, applyAlign, 0, applyNumber, 3,
                                    " _(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)", applyBorder,
                                    -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
                                    applyFont, 2, cellAttr_pm, true);
                        }
                    }
                    break;
                }
                // Level 9 writes from the bottom up: the bottom-right cell, the last row, the
                // body, a right border down the last column, and finally the header row, whose
                // first cell reuses the last object written before it. The interior is filled with
                // fillColor, the first column with (0, 0, 128), and the header with black and
                // white text.
                case 9: {
                    Color lineColor = ColorUtil.getColor(231, 190, 198);
                    Color fillColor = ColorUtil.getColor(231, 166, 181);
                    Color edgeColor = ColorUtil.getColor(189, 89, 148);
                    Color white = Color.white;
                    DCellAttr cellAttr_br = new DCellAttr();
                    applyCellAttr(b, sheets, nextRow, nextCol, 1, 1, applyBackground, fillColor, applyFont, white,
                            applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                            0, 0.5F, edgeColor, 0, 1.0F, lineColor, 0, 1.0F, lineColor, -1, 0.0F, null,
                            applyFont, 0, cellAttr_br, true);
                    // Picks the earlier object the header's first cell will reuse: the
                    // right-column one with two or more rows, the bottom-right one otherwise.
                    DCellAttr headerAttr;
                    if (rowCount >= 2) {
                        DCellAttr cellAttr_bm = new DCellAttr();
                        // The run covers col+1 through nextCol-1; with two columns it is empty,
                        // and nextCol in the last row was already written by the bottom-right call
                        // above.
                        applyCellAttr(b, sheets, nextRow, col + 1, 1, columnCount - 2, applyBackground, fillColor,
                                applyFont, white, applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 0.5F, edgeColor, -1, 0.0F, null, 0, 1.0F, lineColor, -1, 0.0F, null,
                                applyFont, 0, cellAttr_bm, true);
                        DCellAttr cellAttr_l = new DCellAttr();
                        applyCellAttr(b, sheets, nextRow, col, 1, 1, applyBackground, ColorUtil.getColor(0, 0, 128),
                                applyFont, white, applyFont, 1, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 0.5F, edgeColor, -1, 0.0F, null, 0, 1.0F, lineColor, 0, 1.0F, lineColor,
                                applyFont, 0, cellAttr_l, true);
                        if (rowCount >= 3) {
                            DCellAttr cellAttr_m = new DCellAttr();
                            applyCellAttr(b, sheets, row + 1, col + 1, rowCount - 2, columnCount - 1, applyBackground,
                                    fillColor, applyFont, white, applyFont, 0, applyAlign, 0, applyNumber, 0, "General",
                                    applyBorder,
                                    0, 0.5F, edgeColor, -1, 0.0F, null, 0, 0.5F, edgeColor, -1, 0.0F, null,
                                    applyFont, 0, cellAttr_m, true);
                            DCellAttr cellAttr_lm = new DCellAttr();
                            applyCellAttr(b, sheets, row + 1, col, rowCount - 2, 1, applyBackground,
                                    ColorUtil.getColor(0, 0, 128), applyFont, white, applyFont, 1, applyAlign, 0,
                                    applyNumber, 0, "General", applyBorder,
                                    0, 0.5F, edgeColor, -1, 0.0F, null, 0, 0.5F, edgeColor, 0, 1.0F, lineColor,
                                    applyFont, 0, cellAttr_lm, true);
                        }
                        // 只设置最右列的右框线
                        DCellAttr cellAttr_rm = new DCellAttr();
                        // Rows row through nextRow-1, so the header row is included and the last
                        // row is not; background, font, style, number and underline switches are
                        // passed false, leaving only alignment and the right border to change. The
                        // header calls below write (row, nextCol) again afterwards.
                        applyCellAttr(b, sheets, row, nextCol, rowCount - 1, 1, false, null, false, null,
                                false, 1, applyAlign, 0, false, 0, "General", applyBorder,
                                -1, 0.0F, null, 0, 1.0F, lineColor, -1, 0.0F, null, -1, 0.0F, null,
                                false, 0, cellAttr_rm, false);
                        headerAttr = cellAttr_rm;
                    } else {
                        headerAttr = cellAttr_br;
                    }
                    Color black = Color.black;
                    // Header first cell: black fill, white text, style 1, alignment 2 and a 0.5
                    // bottom in ColorUtil.DEFAULT_LINE_COLOR; it keeps a left border in lineColor
                    // that the rest of the header row does not get.
                    applyCellAttr(b, sheets, row, col, 1, 1, applyBackground, black, applyFont, white,
                            applyFont, 1, applyAlign, 2, applyNumber, 0, "General", applyBorder,
                            0, 1.0F, lineColor, -1, 0.0F, null, 0, 0.5F, ColorUtil.DEFAULT_LINE_COLOR, 0, 1.0F, lineColor,
                            applyFont, 0, headerAttr, true);
                    if (columnCount >= 2) {
                        DCellAttr cellAttr_r = new DCellAttr();
                        applyCellAttr(b, sheets, row, col + 1, 1, columnCount - 1, applyBackground, black, applyFont,
                                white, applyFont, 1, applyAlign, 2, applyNumber, 0, "General", applyBorder,
                                0, 1.0F, lineColor, -1, 0.0F, null, 0, 0.5F, ColorUtil.DEFAULT_LINE_COLOR, -1, 0.0F, null,
                                applyFont, 0, cellAttr_r, true);
                    }
                    break;
                }
                // Levels 10 to 12 are full grids via applyGridStyleC with no header fill; 10 and
                // 11 pass null for both bands, 12 sets the even band to (243, 243, 243).
                case 10:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(0, 0, 0), null, new Color(0, 0, 0), null, null, new Color(0, 0, 0));
                    break;
                case 11:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(191, 191, 191), null, new Color(0, 0, 0), null, null, new Color(0, 0, 0));
                    break;
                case 12:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(191, 191, 191), null, new Color(0, 0, 0), new Color(243, 243, 243), null,
                            new Color(0, 0, 0));
                    break;
                // Level 13 rules every cell top and bottom at 1.5 in lineColor and sets both sides
                // to type 0 with width 0 in clearColor, with no backgrounds; header and body
                // differ only in font colour variables that hold the same value here.
                case 13: {
                    Color lineColor = new Color(123, 123, 123);
                    Color clearColor = new Color(255, 255, 255, 0);
                    Color headerFont = new Color(0, 0, 0);
                    Color bodyFont = new Color(0, 0, 0);
                    applyCellAttr(b, sheets, row, col, 1, 1, applyBackground, null, applyFont, headerFont,
                            applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                            0, 1.5F, lineColor, 0, 0.0F, clearColor, 0, 1.5F, lineColor, 0, 0.0F, clearColor,
                            applyFont, 0, attr, true);
                    if (columnCount >= 2) {
                        DCellAttr cellAttr_r = new DCellAttr();
                        applyCellAttr(b, sheets, row, nextCol, 1, 1, applyBackground, null, applyFont, headerFont,
                                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 1.5F, lineColor, 0, 0.0F, clearColor, 0, 1.5F, lineColor, 0, 0.0F, clearColor,
                                applyFont, 0, cellAttr_r, true);
                    }
                    if (columnCount >= 3) {
                        DCellAttr cellAttr_m = new DCellAttr();
                        applyCellAttr(b, sheets, row, col + 1, 1, columnCount - 2, applyBackground, null, applyFont,
                                headerFont, applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 1.5F, lineColor, 0, 0.0F, clearColor, 0, 1.5F, lineColor, 0, 0.0F, clearColor,
                                applyFont, 0, cellAttr_m, true);
                    }
                    if (rowCount >= 2) {
                        DCellAttr cellAttr_l = new DCellAttr();
                        applyCellAttr(b, sheets, nextRow, col, 1, 1, applyBackground, null, applyFont, bodyFont,
                                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 1.5F, lineColor, 0, 0.0F, clearColor, 0, 1.5F, lineColor, 0, 0.0F, clearColor,
                                applyFont, 0, cellAttr_l, true);
                        DCellAttr cellAttr_bm = new DCellAttr();
                        // lastCol is columnCount-1; it is both the cell count of the bottom middle
                        // run from col+1 and the highest column offset in the body loop, so both
                        // reach nextCol.
                        int lastCol = columnCount - 1;
                        applyCellAttr(b, sheets, nextRow, col + 1, 1, lastCol, applyBackground, null, applyFont,
                                bodyFont, applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 1.5F, lineColor, 0, 0.0F, clearColor, 0, 1.5F, lineColor, 0, 0.0F, clearColor,
                                applyFont, 0, cellAttr_bm, true);
                        DCellAttr cellAttr_br = new DCellAttr();
                        applyCellAttr(b, sheets, nextRow, nextCol, 1, 1, applyBackground, null, applyFont, bodyFont,
                                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 1.5F, lineColor, 0, 0.0F, clearColor, 0, 1.5F, lineColor, 0, 0.0F, clearColor,
                                applyFont, 0, cellAttr_br, true);
                        if (rowCount >= 3) {
                            DCellAttr cellAttr_b = new DCellAttr();
                            for (int k2 = 1; k2 <= rowCount - 2; k2++) {
                                for (int j2 = 0; j2 <= lastCol; j2++) {
                                    applyCellAttr(b, sheets, row + k2, col + j2, 1, 1, applyBackground, null,
                                            applyFont, bodyFont, applyFont, 0, applyAlign, 0, applyNumber, 0,
                                            "General", applyBorder,
                                            0, 1.5F, lineColor, 0, 0.0F, clearColor, 0, 1.5F, lineColor,
                                            0, 0.0F, clearColor, applyFont, 0, cellAttr_b, true);
                                }
                            }
                        }
                    }
                    break;
                }
                // Level 14 draws only a 1.5 black rule under the header and a 1.5 line to the
                // right of the first column, with the body banded by bandColor; every other side
                // has width 0.
                case 14: {
                    Color lineColor = new Color(0, 0, 0);
                    Color clearColor = new Color(255, 255, 255, 0);
                    Color headerFont = new Color(0, 0, 0);
                    Color bandColor = new Color(243, 243, 243);
                    Color clearBand = new Color(255, 255, 255, 0);
                    Color bodyFont = new Color(0, 0, 0);
                    applyCellAttr(b, sheets, row, col, 1, 1, applyBackground, null, applyFont, headerFont,
                            applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                            0, 0.0F, clearColor, 0, 1.5F, lineColor, 0, 1.5F, lineColor, 0, 0.0F, clearColor,
                            applyFont, 0, attr, true);
                    if (columnCount >= 2) {
                        DCellAttr cellAttr_r = new DCellAttr();
                        applyCellAttr(b, sheets, row, nextCol, 1, 1, applyBackground, null, applyFont, headerFont,
                                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 0.0F, clearColor, 0, 0.0F, clearColor, 0, 1.5F, lineColor, 0, 0.0F, clearColor,
                                applyFont, 0, cellAttr_r, true);
                    }
                    if (columnCount >= 3) {
                        DCellAttr cellAttr_m = new DCellAttr();
                        applyCellAttr(b, sheets, row, col + 1, 1, columnCount - 2, applyBackground, null, applyFont,
                                headerFont, applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 0.0F, clearColor, 0, 0.0F, clearColor, 0, 1.5F, lineColor, 0, 0.0F, clearColor,
                                applyFont, 0, cellAttr_m, true);
                    }
                    if (rowCount >= 2) {
                        Color lastBg;
                        // Same parity rule as the grid helpers: body row k2 gets bandColor when k2
                        // is odd, and the last row at offset rowCount-1 gets bandColor exactly
                        // when rowCount is even.
                        if (rowCount % 2 == 0) {
                            lastBg = bandColor;
                        } else {
                            lastBg = clearBand;
                        }
                        DCellAttr cellAttr_l = new DCellAttr();
                        applyCellAttr(b, sheets, nextRow, col, 1, 1, applyBackground, lastBg, applyFont, bodyFont,
                                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 0.0F, clearColor, 0, 1.5F, lineColor, 0, 0.0F, clearColor, 0, 0.0F, clearColor,
                                applyFont, 0, cellAttr_l, true);
                        DCellAttr cellAttr_bm = new DCellAttr();
                        int lastCol = columnCount - 1;
                        // The bottom middle and bottom-right calls both clear all four sides, so
                        // nextCol in the last row is written twice with the same settings.
                        applyCellAttr(b, sheets, nextRow, col + 1, 1, lastCol, applyBackground, lastBg, applyFont,
                                bodyFont, applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 0.0F, clearColor, 0, 0.0F, clearColor, 0, 0.0F, clearColor, 0, 0.0F, clearColor,
                                applyFont, 0, cellAttr_bm, true);
                        DCellAttr cellAttr_br = new DCellAttr();
                        applyCellAttr(b, sheets, nextRow, nextCol, 1, 1, applyBackground, lastBg, applyFont, bodyFont,
                                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 0.0F, clearColor, 0, 0.0F, clearColor, 0, 0.0F, clearColor, 0, 0.0F, clearColor,
                                applyFont, 0, cellAttr_br, true);
                        if (rowCount >= 3) {
                            DCellAttr cellAttr_b = new DCellAttr();
                            // Each body row is written cell by cell with the shared cellAttr_b,
                            // then its first cell is written once more with the same band colour
                            // to add the right rule.
                            for (int k2 = 1; k2 <= rowCount - 2; k2++) {
                                for (int j2 = 0; j2 <= lastCol; j2++) {
                                    Color rowBg;
                                    if (k2 % 2 == 0) {
                                        rowBg = clearBand;
                                    } else {
                                        rowBg = bandColor;
                                    }
                                    applyCellAttr(b, sheets, row + k2, col + j2, 1, 1, applyBackground, rowBg,
                                            applyFont, bodyFont, applyFont, 0, applyAlign, 0, applyNumber, 0,
                                            "General", applyBorder,
                                            0, 0.0F, clearColor, 0, 0.0F, rowBg, 0, 0.0F, clearColor, 0, 0.0F, rowBg,
                                            applyFont, 0, cellAttr_b, true);
                                }
                                // 首列右侧加粗线
                                Color rowBg = k2 % 2 == 0 ? clearBand : bandColor;
                                applyCellAttr(b, sheets, row + k2, col, 1, 1, applyBackground, rowBg, applyFont,
                                        bodyFont, applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                        0, 0.0F, clearColor, 0, 1.5F, lineColor, 0, 0.0F, clearColor, 0, 0.0F, clearColor,
                                        applyFont, 0, cellAttr_b, true);
                            }
                        }
                    }
                    break;
                }
                // Level 15 draws no visible lines, every side at width 0, and only bands the body
                // and last row; last-row and body sides carry the band colour, top and bottom
                // carry clearColor.
                case 15: {
                    Color clearColor = new Color(255, 255, 255, 0);
                    Color headerFont = new Color(0, 0, 0);
                    Color bandColor = new Color(243, 243, 243);
                    Color clearBand = new Color(255, 255, 255, 0);
                    Color bodyFont = new Color(0, 0, 0);
                    applyCellAttr(b, sheets, row, col, 1, 1, applyBackground, null, applyFont, headerFont,
                            applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                            0, 0.0F, clearColor, 0, 0.0F, clearColor, 0, 0.0F, clearColor, 0, 0.0F, clearColor,
                            applyFont, 0, attr, true);
                    if (columnCount >= 2) {
                        DCellAttr cellAttr_r = new DCellAttr();
                        applyCellAttr(b, sheets, row, nextCol, 1, 1, applyBackground, null, applyFont, headerFont,
                                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 0.0F, clearColor, 0, 0.0F, clearColor, 0, 0.0F, clearColor, 0, 0.0F, clearColor,
                                applyFont, 0, cellAttr_r, true);
                    }
                    if (columnCount >= 3) {
                        DCellAttr cellAttr_m = new DCellAttr();
                        applyCellAttr(b, sheets, row, col + 1, 1, columnCount - 2, applyBackground, null, applyFont,
                                headerFont, applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 0.0F, clearColor, 0, 0.0F, clearColor, 0, 0.0F, clearColor, 0, 0.0F, clearColor,
                                applyFont, 0, cellAttr_m, true);
                    }
                    if (rowCount >= 2) {
                        Color lastBg;
                        if (rowCount % 2 == 0) {
                            lastBg = bandColor;
                        } else {
                            lastBg = clearBand;
                        }
                        DCellAttr cellAttr_l = new DCellAttr();
                        // The bottom-left cell's sides take lastBg while top and bottom take
                        // clearColor; all widths are 0.
                        applyCellAttr(b, sheets, nextRow, col, 1, 1, applyBackground, lastBg, applyFont, bodyFont,
                                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 0.0F, clearColor, 0, 0.0F, lastBg, 0, 0.0F, clearColor, 0, 0.0F, lastBg,
                                applyFont, 0, cellAttr_l, true);
                        DCellAttr cellAttr_bm = new DCellAttr();
                        int lastCol = columnCount - 1;
                        applyCellAttr(b, sheets, nextRow, col + 1, 1, lastCol, applyBackground, lastBg, applyFont,
                                bodyFont, applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 0.0F, clearColor, 0, 0.0F, lastBg, 0, 0.0F, clearColor, 0, 0.0F, lastBg,
                                applyFont, 0, cellAttr_bm, true);
                        DCellAttr cellAttr_br = new DCellAttr();
                        applyCellAttr(b, sheets, nextRow, nextCol, 1, 1, applyBackground, lastBg, applyFont, bodyFont,
                                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 0.0F, clearColor, 0, 0.0F, lastBg, 0, 0.0F, clearColor, 0, 0.0F, lastBg,
                                applyFont, 0, cellAttr_br, true);
                        if (rowCount >= 3) {
                            DCellAttr cellAttr_b = new DCellAttr();
                            for (int k2 = 1; k2 <= rowCount - 2; k2++) {
                                for (int j2 = 0; j2 <= lastCol; j2++) {
                                    Color rowBg;
                                    if (k2 % 2 == 0) {
                                        rowBg = clearBand;
                                    } else {
                                        rowBg = bandColor;
                                    }
                                    applyCellAttr(b, sheets, row + k2, col + j2, 1, 1, applyBackground, rowBg,
                                            applyFont, bodyFont, applyFont, 0, applyAlign, 0, applyNumber, 0,
                                            "General", applyBorder,
                                            0, 0.0F, clearColor, 0, 0.0F, rowBg, 0, 0.0F, clearColor, 0, 0.0F, rowBg,
                                            applyFont, 0, cellAttr_b, true);
                                }
                            }
                        }
                    }
                    break;
                }
                // Level 16 is level 14 with lineColor (122, 122, 122), a header fill of headerBg,
                // and a first column that never takes a band colour: the first cell of the last
                // row and of every body row gets clearBand with a right rule.
                case 16: {
                    Color lineColor = new Color(122, 122, 122);
                    Color headerBg = new Color(255, 255, 255, 0);
                    Color headerFont = new Color(0, 0, 0);
                    Color bandColor = new Color(243, 243, 243);
                    Color clearBand = new Color(255, 255, 255, 0);
                    Color bodyFont = new Color(0, 0, 0);
                    applyCellAttr(b, sheets, row, col, 1, 1, applyBackground, headerBg, applyFont, headerFont,
                            applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                            0, 0.0F, clearBand, 0, 1.5F, lineColor, 0, 1.5F, lineColor, 0, 0.0F, clearBand,
                            applyFont, 0, attr, true);
                    if (columnCount >= 2) {
                        DCellAttr cellAttr_r = new DCellAttr();
                        applyCellAttr(b, sheets, row, nextCol, 1, 1, applyBackground, headerBg, applyFont, headerFont,
                                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 0.0F, clearBand, 0, 0.0F, clearBand, 0, 1.5F, lineColor, 0, 0.0F, clearBand,
                                applyFont, 0, cellAttr_r, true);
                    }
                    if (columnCount >= 3) {
                        DCellAttr cellAttr_m = new DCellAttr();
                        applyCellAttr(b, sheets, row, col + 1, 1, columnCount - 2, applyBackground, headerBg,
                                applyFont, headerFont, applyFont, 0, applyAlign, 0, applyNumber, 0, "General",
                                applyBorder,
                                0, 0.0F, clearBand, 0, 0.0F, clearBand, 0, 1.5F, lineColor, 0, 0.0F, clearBand,
                                applyFont, 0, cellAttr_m, true);
                    }
                    if (rowCount >= 2) {
                        Color lastBg;
                        // With one column lastBg is clearBand regardless of row count; nextCol is
                        // then col, so the bottom-right call writes the first cell again with
                        // clearBand and a zero-width right side.
                        if (columnCount > 1) {
                            lastBg = rowCount % 2 == 0 ? bandColor : clearBand;
                        } else {
                            lastBg = clearBand;
                        }
                        DCellAttr cellAttr_l = new DCellAttr();
                        applyCellAttr(b, sheets, nextRow, col, 1, 1, applyBackground, clearBand, applyFont, bodyFont,
                                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 0.0F, clearBand, 0, 1.5F, lineColor, 0, 0.0F, clearBand, 0, 0.0F, clearBand,
                                applyFont, 0, cellAttr_l, true);
                        DCellAttr cellAttr_bm = new DCellAttr();
                        int lastCol = columnCount - 1;
                        applyCellAttr(b, sheets, nextRow, col + 1, 1, lastCol, applyBackground, lastBg, applyFont,
                                bodyFont, applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 0.0F, clearBand, 0, 0.0F, clearBand, 0, 0.0F, clearBand, 0, 0.0F, clearBand,
                                applyFont, 0, cellAttr_bm, true);
                        DCellAttr cellAttr_br = new DCellAttr();
                        applyCellAttr(b, sheets, nextRow, nextCol, 1, 1, applyBackground, lastBg, applyFont, bodyFont,
                                applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                0, 0.0F, clearBand, 0, 0.0F, clearBand, 0, 0.0F, clearBand, 0, 0.0F, clearBand,
                                applyFont, 0, cellAttr_br, true);
                        if (rowCount >= 3) {
                            DCellAttr cellAttr_b = new DCellAttr();
                            for (int k2 = 1; k2 <= rowCount - 2; k2++) {
                                for (int j2 = 0; j2 <= lastCol; j2++) {
                                    Color rowBg;
                                    if (k2 % 2 == 0) {
                                        rowBg = clearBand;
                                    } else {
                                        rowBg = bandColor;
                                    }
                                    applyCellAttr(b, sheets, row + k2, col + j2, 1, 1, applyBackground, rowBg,
                                            applyFont, bodyFont, applyFont, 0, applyAlign, 0, applyNumber, 0,
                                            "General", applyBorder,
                                            0, 0.0F, clearBand, 0, 0.0F, rowBg, 0, 0.0F, clearBand, 0, 0.0F, rowBg,
                                            applyFont, 0, cellAttr_b, true);
                                }
                                // 首列不带底色，右侧加线
                                applyCellAttr(b, sheets, row + k2, col, 1, 1, applyBackground, clearBand, applyFont,
                                        bodyFont, applyFont, 0, applyAlign, 0, applyNumber, 0, "General", applyBorder,
                                        0, 0.0F, clearBand, 0, 1.5F, lineColor, 0, 0.0F, clearBand, 0, 0.0F, clearBand,
                                        applyFont, 0, cellAttr_b, true);
                            }
                        }
                    }
                    break;
                }
                // Levels 17 to 23 use applyGridStyleA with no header fill, a coloured border,
                // header and body text in one darker shade, and only the even band set.
                case 17:
                    applyGridStyleA(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(0, 0, 0), null, new Color(0, 0, 0),
                            new Color(217, 217, 217), null, new Color(0, 0, 0));
                    break;
                case 18:
                    applyGridStyleA(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(68, 114, 197), null, new Color(48, 84, 151),
                            new Color(217, 225, 243), null, new Color(48, 84, 151));
                    break;
                case 19:
                    applyGridStyleA(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(237, 124, 48), null, new Color(199, 88, 16),
                            new Color(253, 229, 215), null, new Color(199, 88, 16));
                    break;
                case 20:
                    applyGridStyleA(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(165, 165, 165), null, new Color(122, 122, 122),
                            new Color(237, 237, 237), null, new Color(122, 122, 122));
                    break;
                case 21:
                    applyGridStyleA(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(255, 193, 0), null, new Color(191, 143, 0),
                            new Color(255, 244, 205), null, new Color(191, 143, 0));
                    break;
                case 22:
                    applyGridStyleA(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(90, 155, 213), null, new Color(46, 116, 181),
                            new Color(221, 235, 247), null, new Color(46, 116, 181));
                    break;
                case 23:
                    applyGridStyleA(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(112, 173, 70), null, new Color(84, 131, 52),
                            new Color(227, 239, 219), null, new Color(84, 131, 52));
                    break;
                // Levels 24 to 30 use applyGridStyleB with the header filled in its border colour
                // and white header text; both bands are null, so body backgrounds are null.
                case 24:
                    applyGridStyleB(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(0, 0, 0), new Color(0, 0, 0),
                            new Color(255, 255, 255), null, null, new Color(0, 0, 0));
                    break;
                case 25:
                    applyGridStyleB(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(68, 114, 197), new Color(68, 114, 197),
                            new Color(255, 255, 255), null, null, new Color(0, 0, 0));
                    break;
                case 26:
                    applyGridStyleB(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(237, 124, 48), new Color(237, 124, 48),
                            new Color(255, 255, 255), null, null, new Color(0, 0, 0));
                    break;
                case 27:
                    applyGridStyleB(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(165, 165, 165), new Color(165, 165, 165),
                            new Color(255, 255, 255), null, null, new Color(0, 0, 0));
                    break;
                case 28:
                    applyGridStyleB(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(255, 193, 0), new Color(255, 193, 0),
                            new Color(255, 255, 255), null, null, new Color(0, 0, 0));
                    break;
                case 29:
                    applyGridStyleB(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(90, 155, 213), new Color(90, 155, 213),
                            new Color(255, 255, 255), null, null, new Color(0, 0, 0));
                    break;
                case 30:
                    applyGridStyleB(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(112, 173, 70), new Color(112, 173, 70),
                            new Color(255, 255, 255), null, null, new Color(0, 0, 0));
                    break;
                // Levels 31 to 37 are full grids with no header fill, black text and only the even
                // band set.
                case 31:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(0, 0, 0), null, new Color(0, 0, 0),
                            new Color(217, 217, 217), null, new Color(0, 0, 0));
                    break;
                case 32:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(68, 114, 197), null, new Color(0, 0, 0),
                            new Color(217, 225, 243), null, new Color(0, 0, 0));
                    break;
                case 33:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(237, 124, 48), null, new Color(0, 0, 0),
                            new Color(235, 229, 215), null, new Color(0, 0, 0));
                    break;
                case 34:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(165, 165, 165), null, new Color(0, 0, 0),
                            new Color(237, 237, 237), null, new Color(0, 0, 0));
                    break;
                case 35:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(255, 193, 0), null, new Color(0, 0, 0),
                            new Color(255, 244, 205), null, new Color(0, 0, 0));
                    break;
                case 36:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(90, 155, 213), null, new Color(0, 0, 0),
                            new Color(221, 235, 247), null, new Color(0, 0, 0));
                    break;
                case 37:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(112, 173, 70), null, new Color(0, 0, 0),
                            new Color(227, 239, 219), null, new Color(0, 0, 0));
                    break;
                // Levels 38 to 44 use applyGridStyleD with a border colour lighter than the header
                // fill, white header text and only the even band set.
                case 38:
                    applyGridStyleD(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(0, 0, 0), new Color(0, 0, 0),
                            new Color(255, 255, 255), new Color(217, 217, 217), null,
                            new Color(0, 0, 0));
                    break;
                case 39:
                    applyGridStyleD(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(142, 170, 220), new Color(68, 114, 197),
                            new Color(255, 255, 255), new Color(221, 235, 247), null,
                            new Color(0, 0, 0));
                    break;
                case 40:
                    applyGridStyleD(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(245, 177, 133), new Color(237, 124, 48),
                            new Color(255, 255, 255), new Color(253, 229, 215), null,
                            new Color(0, 0, 0));
                    break;
                case 41:
                    applyGridStyleD(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(200, 200, 200), new Color(165, 165, 165),
                            new Color(255, 255, 255), new Color(237, 237, 237), null,
                            new Color(0, 0, 0));
                    break;
                case 42:
                    applyGridStyleD(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(255, 217, 102), new Color(255, 193, 0),
                            new Color(255, 255, 255), new Color(255, 244, 205), null,
                            new Color(0, 0, 0));
                    break;
                case 43:
                    applyGridStyleD(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(154, 195, 233), new Color(90, 155, 213),
                            new Color(255, 255, 255), new Color(221, 235, 247), null,
                            new Color(0, 0, 0));
                    break;
                case 44:
                    applyGridStyleD(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(169, 209, 143), new Color(112, 173, 70),
                            new Color(255, 255, 255), new Color(227, 239, 219), null,
                            new Color(0, 0, 0));
                    break;
                // Levels 45 to 51 are full grids with white lines, a filled header and both bands
                // set, so body rows alternate between two colours.
                case 45:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(255, 255, 255), new Color(0, 0, 0),
                            new Color(255, 255, 255), new Color(165, 165, 165),
                            new Color(217, 217, 217), new Color(0, 0, 0));
                    break;
                case 46:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(255, 255, 255), new Color(68, 114, 197),
                            new Color(255, 255, 255), new Color(181, 199, 231),
                            new Color(217, 225, 243), new Color(0, 0, 0));
                    break;
                case 47:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(255, 255, 255), new Color(237, 124, 48),
                            new Color(255, 255, 255), new Color(250, 203, 172),
                            new Color(253, 229, 215), new Color(0, 0, 0));
                    break;
                case 48:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(255, 255, 255), new Color(165, 165, 165),
                            new Color(255, 255, 255), new Color(219, 219, 219),
                            new Color(237, 237, 237), new Color(0, 0, 0));
                    break;
                case 49:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(255, 255, 255), new Color(255, 193, 0),
                            new Color(255, 255, 255), new Color(255, 231, 153),
                            new Color(255, 244, 205), new Color(0, 0, 0));
                    break;
                case 50:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(255, 255, 255), new Color(90, 155, 213),
                            new Color(255, 255, 255), new Color(189, 216, 240),
                            new Color(221, 235, 247), new Color(0, 0, 0));
                    break;
                case 51:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(255, 255, 255), new Color(112, 173, 70),
                            new Color(255, 255, 255), new Color(199, 225, 181),
                            new Color(227, 239, 219), new Color(0, 0, 0));
                    break;
                // Levels 52 to 58 are full grids with a pale header fill and black header text;
                // the odd band repeats the header fill colour.
                case 52:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(0, 0, 0), new Color(217, 217, 217),
                            new Color(0, 0, 0), new Color(165, 165, 165),
                            new Color(217, 217, 217), new Color(0, 0, 0));
                    break;
                case 53:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(142, 170, 220), new Color(217, 225, 243),
                            new Color(0, 0, 0), new Color(181, 199, 231),
                            new Color(217, 225, 243), new Color(0, 0, 0));
                    break;
                case 54:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(245, 177, 133), new Color(253, 229, 215),
                            new Color(0, 0, 0), new Color(250, 203, 172),
                            new Color(253, 229, 215), new Color(0, 0, 0));
                    break;
                case 55:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(200, 200, 200), new Color(237, 237, 237),
                            new Color(0, 0, 0), new Color(219, 219, 219),
                            new Color(237, 237, 237), new Color(0, 0, 0));
                    break;
                case 56:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(255, 217, 102), new Color(255, 244, 205),
                            new Color(0, 0, 0), new Color(255, 231, 153),
                            new Color(255, 244, 205), new Color(0, 0, 0));
                    break;
                case 57:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(154, 195, 233), new Color(221, 235, 247),
                            new Color(0, 0, 0), new Color(189, 216, 240),
                            new Color(221, 235, 247), new Color(0, 0, 0));
                    break;
                case 58:
                    applyGridStyleC(b, sheets, row, col, nextRow, nextCol, rowCount, columnCount, attr,
                            new Color(169, 209, 143), new Color(227, 239, 219),
                            new Color(0, 0, 0), new Color(199, 225, 181),
                            new Color(227, 239, 219), new Color(0, 0, 0));
                    break;
                // Unknown levels write no cells; the compound edit is still ended and recorded
                // below.
                default:
                    break;
            }

            // Restores selectedRange as the sole selection of s and hands that vector to the
            // active table; selectedRange is assigned only in applyFormatToSelection, which clears
            // singleCell before returning.
            if (singleCell) {
                // 恢复原选区
                Vector<BasicRange> vec = s.getSelectVector();
                vec.clear();
                vec.add(selectedRange);
                MainApp.getInstance().getActiveTable().setSelectVector(vec);
            }
            // Auto-fit is added after every format edit and before end(), so one undo reverts
            // both; row heights and column widths are fitted on s only.
            if (autoFitSize) {
                // 自动适应数据大小
                undoEdit.addEdit(s.configRowHeight(row, nextRow, false, 5));
                undoEdit.addEdit(s.configColumnWidth(col, row, nextCol, nextRow, 4));
            }
            // end() must follow the last addEdit; recordEdit then stores the closed edit under the
            // fixed label passed here.
            undoEdit.end();
            UndoHelper.recordEdit(this.undoEdit, b, "自动套用格式");
            // Events are fired on s with the given code, then the undo state is reset, the book is
            // marked as needing a save and any pending copy state is cleared.
            s.fireEvents(16777216L);
            UndoHelper.resetState();
            b.mustSave();
            CopyHelper2.clearCopyState();
        } finally {
            // Runs on every exit from the try, including an exception raised inside a layout call.
            b.resetFlag(precision_original);
        }
    }

    /**
     * Applies p to the first selected range of the active sheet across all selected sheets, then
     * stores an array of null and p on the book together with this handler, the shape that action
     * later unpacks.
     */
    public void applyFormat(DisplayOptions p) {
        SpreadsheetBook b = DoorsRegistry.getInstance().getActive().getDocumentInfo();
        // No selected sheets means no edit and nothing stored for action.
        Worksheet[] sheets = b.getSelectSheets();
        if (sheets == null) {
            return;
        }
        // The range comes from the active sheet even when sheets holds several; every selected
        // sheet is formatted at the same coordinates.
        applyFormatToRange(b, sheets, p,
                b.getSheet().getSelectVector().elementAt(0));
        b.setECtrlY(this, new Object[] {null, p});
    }

}
