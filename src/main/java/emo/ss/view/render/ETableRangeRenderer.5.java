package emo.ss.view.render;

import android.view.View;
import com.android.java.awt.Rectangle;
import com.android.java.awt.b_2;
import com.android.java.awt.geom.m;
import com.android.java.awt.i;
import com.android.java.awt.image.w;
import com.android.java.awt.u;
import emo.commonkit.SheetUtils;
import emo.doors.BasicRange;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.TableRenderer;
import emo.interfaces.ss.Worksheet;
import emo.main.MainTool;
import emo.ss.kit.SheetLayoutUtil;

import java.io.Serializable;
import java.util.Vector;

/**
 * A View that paints a block of sheet cells, scaled by horiScale and vertScale. Cell text may
 * overflow into empty neighbours, and merged ranges are painted once, then get borders only.
 */
public class ETableRangeRenderer extends View implements TableRenderer, Serializable, w {
    private ETableCellRenderer tableRender;

    private Worksheet sheet;

    // 表格线渲染类
    private CellBorderRenderer border = new CellBorderRenderer(true);
    // 左上角位置
    private m.b_2 first;

    // 横向缩小比例
    private float horiScale = 1.0f;
    // 纵向缩小比例
    private float vertScale = 1.0f;
    // 起始行
    private int startRow;
    // 结束行
    private int endRow;
    // 起始列
    private int startCol;
    // 终止列
    private int endCol;
    // 是否处于预览状态
    private boolean preview;
    private float pageWidth;
    private int spreadsheetID;
    private int colorMode;

    /**
     * 是否水平分散对齐后的结果
     */
    private boolean isHorFill;
    private CellAttrSource libSet;

    /**
     * Like endCol and endRow, the repeat end column and row count as outer edges of the painted
     * area. A merge ending on one of them still gets its right or bottom border drawn.
     */
    private int repeatEndColumn;
    private int repeatEndRow;

    /**
     * 打印指定区域的单元格
     *
     * @param g            g
     * @param row          起始行
     * @param lastRow      结束行
     * @param firstColumn  起始列
     * @param lastColumn   结束列
     * @param dispStartCol 显示起始列
     * @param paint        画笔
     */
    private void printCells(i g, int row, int lastRow, int firstColumn, int lastColumn,
                            int dispStartCol, u paint) {
        // Merge handling overwrites this rectangle each time a merge is painted. Its earlier
        // values are not kept.
        m.b_2 rect = new m.b_2();
        // 找到起始行之前的第一个未隐藏行
        int prevRow = row;
        // The pre-decrement starts the check at row - 1. The loop stops at row 0 even if that row
        // is hidden. When row is already 0, prevRow stays 0 and the overflow pass below is
        // skipped.
        while (prevRow > 0 && sheet.isRowHide(--prevRow)) {
        }
        // 同理，起始列
        int prevCol = firstColumn;
        while (prevCol > 0 && sheet.isColumnHide(--prevCol)) {
        }
        Vector paintingRanges = new Vector();
        int startx = -1;
        int endx = -1;
        // Merges are looked up from prevRow and prevCol, so a merge that begins above or to the
        // left of the area still counts.
        ViewRange[] mranges = getMergeRange(prevRow, prevCol, lastRow, lastColumn);
        // 合并单元格的标记重置
        if (mranges != null && mranges.length > 0) {
            for (int i = 0; i < mranges.length; i++) {
                mranges[i].resetUnhide();
            }
        }
        boolean b = sheet.getDisplayFormulas(spreadsheetID);
        // 记录上一可见行中内容溢出的区域
        if (prevRow < row) {
            // findNextDataCell returns -1 when it finds nothing. Each bound then falls back to the
            // area's own first or last column.
            startx = SheetLayoutUtil.findNextDataCell(sheet, libSet, null, prevRow, firstColumn, -1, -1);
            startx = startx != -1 ? startx : firstColumn;
            endx = SheetLayoutUtil.findNextDataCell(sheet, libSet, null, prevRow, lastColumn, -1, 1);
            endx = endx != -1 ? endx : lastColumn;
            for (int col1 = startx; col1 <= endx; col1++) {
                // A column scaled to zero width cannot show overflow, so it adds no range.
                if (sheet.getColumnWidth(col1) * this.horiScale == 0) {
                    continue;
                }
                int startCol1 = SheetLayoutUtil.findNextDataCell(sheet, libSet, null, prevRow, col1 - 1, -1, 1);
                if (startCol1 == -1) {
                    continue;
                }
                CellModel entireCell = sheet.getEntireCell(prevRow, startCol1);
                // The cell renderer is made lazily, the first time any branch needs a span. Every
                // use site repeats this check because any of them may come first.
                if (tableRender == null)
                    tableRender = new ETableCellRenderer(MainTool.getContext());
                long span = SheetLayoutUtil.calcCellSpan(sheet, libSet, entireCell, null, startCol1, prevRow,
                        b, tableRender, isHorFill);
                // calcCellSpan packs two ints into one long: the high 32 bits give fa and the low
                // 32 bits give ea. For span = (2L << 32) | 7, fa is 2 and ea is 7. The code treats
                // both as exclusive bounds, so after ea-- the range added here covers columns 3 to
                // 6.
                int fa = (int) (span >> 32);
                int ea = (int) span;
                ea--;
                // The overflow covers at least one column right of the data cell, so its whole
                // extent is recorded. Otherwise the left side of the span is used, if it reaches
                // before the cell.
                if (ea >= (startCol1 + 1)) {
                    BasicRange range = new BasicRange(prevRow, fa + 1, prevRow, ea);
                    paintingRanges.add(range);
                } else if ((fa + 1) < startCol1) {
                    BasicRange range = new BasicRange(prevRow, fa + 1, prevRow, startCol1);
                    paintingRanges.add(range);
                }
            }
        }
        // For every row after this one, startx and endx hold the previous row's start and end
        // columns, not the area bounds.
        startx = firstColumn;
        endx = lastColumn;
        // This local hides the field of the same name, so the top-left position is always read as
        // this.first. The local marks that a merge was handled, so the column loop can jump past
        // it.
        boolean first = false;
        for (; row <= lastRow; row++) {
            if (sheet.isRowHide(row)) {
                continue;
            }
            // Rows that scale to zero height are skipped just like hidden rows.
            int height = (int) (sheet.getRowHeight(row) * this.vertScale);
            if (height == 0) {
                continue;
            }
            int startCol1 = SheetLayoutUtil.findNextDataCell(sheet, libSet, null, row, firstColumn, this.endCol + 1, -1);
            if (startCol1 != -1) {
                if (tableRender == null)
                    tableRender = new ETableCellRenderer(MainTool.getContext());
                CellModel entireCell = sheet.getEntireCell(row, startCol1);
                long span = SheetLayoutUtil.calcCellSpan(sheet, libSet, entireCell, null, startCol1, row,
                        b, tableRender, isHorFill);
                int ea = (int) span;
                ea--;
                // Text that starts left of the row cannot reach startx, so painting starts at
                // startx instead of at that cell.
                if (ea < 0 || ea < startx) {
                    startCol1 = startx;
                }
            } else {
                startCol1 = startx;
            }
            // This is the mirror of the start column: a right-hand data cell whose span does not
            // begin inside endx is ignored.
            int endCol1 = SheetLayoutUtil.findNextDataCell(sheet, libSet, null, row, lastColumn, this.endCol + 1, 1);
            if (endCol1 != -1) {
                if (tableRender == null)
                    tableRender = new ETableCellRenderer(MainTool.getContext());
                CellModel entireCell = sheet.getEntireCell(row, endCol1);
                long span = SheetLayoutUtil.calcCellSpan(sheet, libSet, entireCell, null, endCol1, row,
                        b, tableRender, isHorFill);
                int fa = (int) (span >> 32);
                fa++;
                if (fa < 0 || fa > endx) {
                    endCol1 = endx;
                }
            } else {
                endCol1 = endx;
            }
            // rect1 starts at startCol1 on this row. Each printCells call returns the rectangle
            // advanced past the columns it painted.
            m.b_2 rect1 = getCellRect(this.startRow, this.startCol, row, startCol1);
            for (int col1 = startCol1; col1 <= endCol1; col1++) {

                if (sheet.isColumnHide(col1)) {
                    continue;
                }
                float width = sheet.getColumnWidth(col1) * this.horiScale;
                if (width == 0) {
                    continue;
                }
                rect1.c = width;
                int startCol2 = -1;
                int startColumn = -1;
                int fa = -1;
                if (preview) {
                    // This applies in preview only, at the first displayed column. Text from a
                    // cell left of the visible part may still spill in, so its span is kept in
                    // startColumn and fa.
                    if (col1 == dispStartCol) {
                        startCol2 = SheetLayoutUtil.findNextDataCell(sheet, libSet, null, row, col1, -1, -1);
                        if (startCol2 >= 0 && startCol2 < col1) {
                            CellModel entireCell = sheet.getEntireCell(row, startCol2);
                            if (tableRender == null)
                                tableRender = new ETableCellRenderer(MainTool.getContext());
                            long span = SheetLayoutUtil.calcCellSpan(sheet, libSet, entireCell, null, startCol2, row,
                                    sheet.getDisplayFormulas(spreadsheetID), tableRender, isHorFill);
                            startColumn = (int) span;
                            fa = (int) (span >> 32);
                        }
                    }
                }
                // cellCol falls back to col1 when no data cell is found, so calcCellSpan always
                // gets a real cell.
                int col2 = SheetLayoutUtil.findNextDataCell(sheet, libSet, null, row, col1 - 1, -1, 1);
                int cellCol = col2;
                if (cellCol == -1) {
                    cellCol = col1;
                }
                CellModel entireCell = sheet.getEntireCell(row, cellCol);
                if (tableRender == null)
                    tableRender = new ETableCellRenderer(MainTool.getContext());
                long span = SheetLayoutUtil.calcCellSpan(sheet, libSet, entireCell, null, cellCol, row,
                        sheet.getDisplayFormulas(spreadsheetID), tableRender, isHorFill);
                int fa1 = (int) (span >> 32);
                int ea1 = (int) span;
                // Cells are handled one at a time only when text may spill across columns.
                // Otherwise the rest of the row is printed in one call below.
                if (startColumn > col1 || (col2 != -1 && fa1 < endCol1 && (preview
                        || col2 <= endCol1))) {
                    int mergeMaxColumn = col1;
                    if (mranges != null && mranges.length > 0) {
                        // Merges are searched from the last one down. The first merge that holds
                        // (row, col2) is the only one handled.
                        for (int i = mranges.length - 1; i >= 0; i--) {
                            if (mranges[i].contains(row, col2)) {
                                int sc = getMergeMinColumn(mranges[i]); //列合并起始列
                                mergeMaxColumn = getMergeMaxColumn(mranges[i]); // 列合并结束列
                                int sr = getMergeMinRow(mranges[i]);    // 行合并起始行
                                int er = getMergeMaxRow(mranges[i]);    // 行合并结束行
                                // Columns before the merge are printed first. The returned
                                // rectangle is then moved past the merged columns.
                                rect1 = printCells(g, row, col1, col2 - 1, rect1, true, true, mranges, paintingRanges, paint);
                                rect1.a = rect1.a + getCellsWidth(col2, mergeMaxColumn);

                                // A merge already painted on an earlier row only gets its border
                                // lines here, not its content.
                                if (mranges[i].getPainted()) { //列合并，行合并只绘制右边线和下边线
                                    // 绘制下方边线和右边线
                                    if (mergeMaxColumn == this.endCol || mergeMaxColumn == this.repeatEndColumn) {
                                        m.b_2 bottomRightRect = getCellRect(this.startRow, this.startCol,
                                                row, mergeMaxColumn);
                                        bottomRightRect.a = bottomRightRect.a - this.first.a;
                                        bottomRightRect.b = bottomRightRect.b - this.first.b;
                                        border.setEnabled(false);
                                        float x1 = transRToL(bottomRightRect.a, bottomRightRect.c);
                                        Object oldClip = b_2.c(g);
                                        Rectangle rc = g.getClipBounds();
                                        // The rectangle handed to b_2.e is the current clip bounds
                                        // grown by outGap on every side. x and y move back by 3,
                                        // and width and height grow by 6.
                                        int outGap = 3;
                                        b_2.e(g, rc.x - outGap, rc.y - outGap, rc.width + 2 * outGap,
                                                rc.height + 2 * outGap);
                                        this.border.drawCellBorders(g, this.sheet, row, mergeMaxColumn,
                                                x1, bottomRightRect.b, bottomRightRect.c, bottomRightRect.d,
                                                mranges, paintingRanges, true, false, false, paint,
                                                colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                                        border.setEnabled(true);
                                        b_2.a(g, oldClip);
                                    }
                                    if (sc < dispStartCol) {
                                        sc = dispStartCol;// 设置为显示起始列
                                    }
                                    rect = getCellRect(this.startRow, this.startCol, row, sc);
                                    // && binds tighter than ||. The bottom line is shortened only
                                    // when this row is the area's last row, or its repeat end row,
                                    // and the merge also ends on that row.
                                    if (row == this.endRow && this.endRow == er
                                            || row == this.repeatEndRow && this.repeatEndRow == er) {
                                        rect.c = rect1.a - rect.a; // 设置下边线的长度
                                    }
                                    rect.a = rect.a - this.first.a;
                                    rect.b = rect.b - this.first.b;
                                    // 绘制上方边线
                                    border.setEnabled(false);
                                    float x = transRToL(rect.a, rect.c);
                                    Rectangle r = g.getClipBounds();
                                    Object oldClip = b_2.c(g);
                                    int outGap = 3;
                                    b_2.e(g, r.x - outGap, r.y - outGap, r.width + 2 * outGap,
                                            r.height + 2 * outGap);
                                    border.drawCellBorders(g, this.sheet, row, sc,
                                            x, rect.b, rect.c, rect.d, mranges, paintingRanges, true,
                                            false, false, paint,
                                            colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                                    border.setEnabled(true);
                                    b_2.a(g, oldClip);
                                    // The break leaves the merge search. The flag then makes the
                                    // column loop continue after mergeMaxColumn.
                                    first = true;
                                    break;
                                }

                                //设置合并单元格绘制标记
                                mranges[i].setPainted(true);

                                // The merge is flagged before painting, so later rows that meet it
                                // take the border-only branch above.
                                CellModel sourceMStart = sheet.getEntireCell(mranges[i].getStartRow(), mranges[i].getStartColumn());
                                // 当前矩形
                                rect = getCellRect(this.startRow, this.startCol, sr, sc);
                                // The single-cell size is saved before rect is widened to the
                                // whole merge. The top border of the first cell is drawn again
                                // with that single-cell size.
                                float width1 = rect.c;
                                float height1 = rect.d;
                                rect.c = getCellsWidth(sc, mergeMaxColumn);
                                rect.d = getCellsHeight(sr, er);
                                printCell(g, sourceMStart, rect, mranges[i].getStartRow(), mranges[i].getStartColumn(),
                                        true, (m.b_2) rect.clone(), mranges);
                                // Borders are drawn relative to this.first, so every rectangle is
                                // shifted by it before drawing.
                                rect.a = rect.a - this.first.a;
                                rect.b = rect.b - this.first.b;
                                float x = transRToL(rect.a, rect.c);
                                Object clip = b_2.c(g);
                                Rectangle rr = g.getClipBounds();
                                int outGap = 3;
                                b_2.e(g, rr.x - outGap, rr.y - outGap, rr.width + 2 * outGap,
                                        rr.height + 2 * outGap);
                                border.drawTopCornerBorderAt(g, sheet, sr, sc, x, rect.b, rect.c,
                                        rect.d, paint, 0);
                                border.setEnabled(false);
                                // 画上边界线
                                if (sr == row) {
                                    // Only the row where the merge begins draws the top edge
                                    // across every merged column.
                                    rect.c = width1;
                                    rect.d = height1;
                                    x = transRToL(rect.a, rect.c);
                                    border.drawCellBorders(g, this.sheet, row, sc, x, rect.b, rect.c,
                                            rect.d, mranges, paintingRanges, true, true, false, paint,
                                            colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                                    // 画剩余矩形上边线
                                    for (int j = sc + 1; j <= mergeMaxColumn; j++) {
                                        rect = getCellRect(this.startRow, this.startCol, row, j);
                                        // On the last column of the area, the rectangle is
                                        // stretched to the merge's full height, so the right edge
                                        // spans every merged row.
                                        if (j == this.endCol && this.endCol == mergeMaxColumn) {
                                            rect.d = getCellsHeight(sr, er);
                                        }
                                        rect.a = rect.a - this.first.a;
                                        rect.b = rect.b - this.first.b;
                                        x = transRToL(rect.a, rect.c);
                                        border.drawCellBorders(g, this.sheet, row, j, x, rect.b, rect.c,
                                                rect.d, mranges, paintingRanges, false, true, false, paint,
                                                colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                                    }
                                    // 最后一个矩形的
                                    if (er == this.endRow && mergeMaxColumn == this.endCol) {
                                        // The bottom-right cell of a merge that closes the area
                                        // gets its own border pass.
                                        rect = getCellRect(this.startRow, this.startCol, er, mergeMaxColumn);
                                        rect.a = rect.a - this.first.a;
                                        rect.b = rect.b - this.first.b;
                                        x = transRToL(rect.a, rect.c);
                                        border.drawCellBorders(g, this.sheet, er, mergeMaxColumn,
                                                x, rect.b, rect.c,
                                                rect.d, mranges, paintingRanges, false, false, false, paint,
                                                colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                                    }
                                } else { // 其他起始行，首矩形画左右边界线和下面的边界线
                                    rect = getCellRect(this.startRow, this.startCol, row, sc);
                                    rect.a = rect.a - this.first.a;
                                    rect.b = rect.b - this.first.b;
                                    x = transRToL(rect.a, rect.c);
                                    border.drawCellBorders(g, this.sheet, row, sc, x, rect.b, rect.c,
                                            rect.d, mranges, paintingRanges, true, false, false, paint,
                                            colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                                    //下面并行
                                    if (er == row) {
                                        // When the merge also ends on this row, the bottom edge is
                                        // drawn across each merged column.
                                        for (int j = sc + 1; j <= mergeMaxColumn; j++) {
                                            rect = getCellRect(this.startRow, this.startCol, row, j);
                                            //保证下面并行
                                            rect.a = rect.a - this.first.a;
                                            rect.b = rect.b - this.first.b;
                                            x = transRToL(rect.a, rect.c);
                                            border.drawCellBorders(g, this.sheet, row, j, x, rect.b, rect.c,
                                                    rect.d, mranges, paintingRanges, false, true, false, paint,
                                                    colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                                        }
                                    }
                                    if (mergeMaxColumn == this.endCol && this.endCol == mergeMaxColumn) {
                                        rect = getCellRect(this.startRow, this.startCol, row, mergeMaxColumn);//画右边界线
                                        rect.a = rect.a - this.first.a;
                                        rect.b = rect.b - this.first.b;
                                        x = transRToL(rect.a, rect.c);
                                        border.drawCellBorders(g, this.sheet, row, mergeMaxColumn,
                                                x, rect.b, rect.c,
                                                rect.d, mranges, paintingRanges, true, false, false, paint,
                                                colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                                    }
                                }
                                border.setEnabled(true);
                                b_2.a(g, clip);
                                // 完成后设置已绘制标记
                                first = true;
                                break;
                            }
                        }
                    }
                    // The flag is cleared for the next column. The loop's col1++ then resumes
                    // right after the merge.
                    if (first) {
                        first = false;
                        col1 = mergeMaxColumn;
                        continue;
                    }
                    boolean isfirst = true;
                    // No data cell lies to the right. Any text coming in from the left
                    // (startColumn) is painted, and the row ends with the break below.
                    if (col2 == -1) { // 无数据单元格
                        if (startColumn > mergeMaxColumn) {
                            // Columns before the incoming text are printed plain. The last column
                            // before it and the rest of the row are printed in separate calls,
                            // each chained on the rectangle the previous call returned.
                            m.b_2 rect2 = printCells(g, row, mergeMaxColumn, startColumn - 2, rect1, false, false, mranges, paintingRanges, paint);
                            int lastCol = startColumn - 1;
                            printCells(g, row, startColumn, endCol1,
                                    printCells(g, row, lastCol, lastCol, rect2, false, true, mranges, paintingRanges, paint),
                                    true, true, mranges, paintingRanges, paint);
                            CellModel entirecell = sheet.getEntireCell(row, startCol2);
                            int fromCol = fa + 1;
                            m.b_2 rt = getCellRect(this.startRow, this.startCol, row, fromCol);
                            m.b_2 irect = (m.b_2) rt.getBounds2D();
                            rt.c = getCellsWidth(fromCol, lastCol);
                            printCell(g, entirecell, rt, row, startCol2, false, irect, mranges);
                            float x = transRToL(rect.a, rect.c);
                            Object oldClip = b_2.c(g);
                            Rectangle r = g.getClipBounds();
                            int outGap = 3;
                            b_2.e(g, r.x - outGap, r.y - outGap, r.width + 2 * outGap,
                                    r.height + 2 * outGap);
                            border.drawCellBorders(g, this.sheet, row, startCol2,
                                    x, rect.b, rect.c, rect.d, mranges, paintingRanges, true, true, false, paint,
                                    colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                            b_2.a(g, oldClip);
                        }
                        // The columns crossed by the incoming text are recorded in paintingRanges,
                        // which is passed to later border calls.
                        int temp = fa + 1;
                        int temp2 = startColumn - 1;
                        if (temp2 >= startCol2 + 1) {
                            if (temp < temp2) {
                                BasicRange r = new BasicRange(row, temp, row, temp2);
                                paintingRanges.add(r);
                            }
                        } else {
                            if (temp < startCol2) {
                                BasicRange r = new BasicRange(row, temp, row, startCol2);
                                paintingRanges.add(r);
                            }
                        }
                        break;
                    } else { // 有数据单元格
                        CellModel entirecell = sheet.getEntireCell(row, col2);
                        // The columns between the span bounds and the data cell are recorded in
                        // paintingRanges, which every later border call receives.
                        int temp = fa1 + 1;
                        BasicRange r;
                        int temp2 = ea1 - 1;
                        if (temp < temp2) {
                            r = new BasicRange(row, temp, row, temp2);
                            paintingRanges.add(r);
                        }
                        if (temp < col2) {
                            r = new BasicRange(row, temp, row, col2);
                            paintingRanges.add(r);
                        }
                        // The span starts at or after the current column, so columns up to fa1 are
                        // printed on their own. The gap up to the data cell is then printed
                        // separately.
                        if (fa1 >= mergeMaxColumn) {
                            rect1 = printCells(g, row, mergeMaxColumn, fa1, rect1, true, true, mranges, paintingRanges, paint);
                            int temp1 = col2 - 1;
                            if (temp <= temp1) {
                                rect1 = printCells(g, row, temp, temp, rect1, true, false, mranges, paintingRanges, paint);
                                isfirst = false;
                            }
                            rect1 = printCells(g, row, fa1 + 2, temp1, rect1, false, false, mranges, paintingRanges, paint);
                        } else {
                            if (temp == mergeMaxColumn) {
                                rect1 = printCells(g, row, mergeMaxColumn, col2 - 1, rect1, true, false, mranges, paintingRanges, paint);
                            } else {
                                rect1 = printCells(g, row, mergeMaxColumn, col2 - 1, rect1, false, false, mranges, paintingRanges, paint);
                            }
                            if (fa1 != col2 - 1) {
                                isfirst = false;
                            }
                        }
                        // rect takes rect1's row position and height but only col2's own width. It
                        // is used for the data cell's border.
                        rect.a = rect1.a;
                        rect.b = rect1.b;
                        rect.d = rect1.d;
                        rect.c = sheet.getColumnWidth(col2) * horiScale;
                        // The rectangle moves past the data cell only when text overflows to its
                        // right.
                        int nextCol = col2 + 1;
                        if (temp2 >= nextCol) {
                            rect1.a += rect.c;
                        }
                        rect1 = printCells(g, row, nextCol, ea1 - 2, rect1, false, false, mranges, paintingRanges, paint);
                        float cellsWidth;
                        boolean endsAtCell;
                        if (temp2 >= nextCol) {
                            rect1 = printCells(g, row, temp2, temp2, rect1, true, true, mranges, paintingRanges, paint);
                            cellsWidth = getCellsWidth(temp, temp2);
                            rect1.c = cellsWidth;
                            endsAtCell = false;
                        } else {
                            cellsWidth = getCellsWidth(temp, col2 - 1);
                            rect1.c = sheet.getColumnWidth(col2) * horiScale + cellsWidth;
                            endsAtCell = true;
                        }
                        // rect1 is moved back by the width of the left overflow, so the text is
                        // painted from its leftmost covered column.
                        rect1.a = rect1.a - cellsWidth;
                        printCell(g, entirecell, rect1, row, col2, endsAtCell, (m.b_2) rect.clone(), mranges);
                        rect.a = rect.a - this.first.a;
                        rect.b = rect.b - this.first.b;
                        if (col2 <= endCol1) {
                            // 预览时宽度不超过页面宽度
                            if (rect.c > pageWidth && preview) {
                                // In preview the border width is capped at the page width.
                                rect.c = pageWidth;
                            }
                            float x = transRToL(rect.a, rect.c);
                            Object oldClip = b_2.c(g);
                            Rectangle rc = g.getClipBounds();
                            int outGap = 3;
                            b_2.e(g, rc.x - outGap, rc.y - outGap, rc.width + 2 * outGap,
                                    rc.height + 2 * outGap);
                            border.drawCellBorders(g, this.sheet, row, col2, x, rect.b, rect.c,
                                    rect.d, mranges, paintingRanges, isfirst, true, false, paint,
                                    colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                            b_2.a(g, oldClip);
                        }
                        // rect1 moves past the width just painted, ready for the next column.
                        rect1.a = rect1.a + rect1.c;
                        // Text spilling in from the left of the first displayed column is painted
                        // after the data cell, across columns fa + 1 to startColumn - 1.
                        if (startColumn > mergeMaxColumn) {
                            entirecell = sheet.getEntireCell(row, startCol2);
                            int fromCol = fa + 1;
                            m.b_2 rt = getCellRect(this.startRow, this.startCol, row, fromCol);
                            m.b_2 irect = (m.b_2) rt.getBounds2D();
                            rt.c = getCellsWidth(fromCol, startColumn - 1);
                            printCell(g, entirecell, rt, row, startCol2, false, irect, mranges);
                            float x = transRToL(rect.a, rect.c);
                            Object oldClip = b_2.c(g);
                            Rectangle rc = g.getClipBounds();
                            int outGap = 3;
                            b_2.e(g, rc.x - outGap, rc.y - outGap, rc.width + 2 * outGap,
                                    rc.height + 2 * outGap);
                            border.drawCellBorders(g, this.sheet, row, startCol2,
                                    x, rect.b, rect.c, rect.d, mranges, paintingRanges, isfirst, true, false, paint,
                                    colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                            b_2.a(g, oldClip);
                        }
                        // 跳过已绘制的溢出区域
                        col1 = temp2;
                    }
                    // col1 was set to temp2, so the loop's col1++ resumes at the first column
                    // after the overflow.
                    continue;
                }
                printCells(g, row, col1, endCol1, rect1, true, true, mranges, paintingRanges, paint);
                break;
            }
            // The next row uses this row's painted bounds to decide whether its text reaches them.
            startx = startCol1;
            endx = endCol1;
        }
        // Painted flags are cleared so that the next call paints every merge again.
        if (mranges != null && mranges.length > 0) {
            for (int k = mranges.length - 1; mranges != null && k >= 0; k--) {
                mranges[k].setPainted(false);
            }
        }
    }
}
