/*
 * Works out where automatic page breaks fall on a worksheet from its print setup: printable size,
 * print-title rows and columns, print area, fit-to-page settings and manually inserted breaks. It
 * also keeps the inserted break lists in step when rows or columns are inserted or deleted. A
 * helper comes from create or createForActiveCell, whose constructor runs initialize: this stores
 * the sheet, makes sure both inserted-break vectors exist, sets the shared zoom and loads the
 * printable size. updatePageBreaks then calls clearPageBorder before computing column and row
 * breaks and storing them on the sheet. The edit methods rewrite inserted-break vectors and return
 * a PageBreakEdit, or null for blocks they do not handle.
 */
package emo.ss.model.funcs;

import emo.commonkit.ColorUtil;
import emo.commonkit.font.EIOFont;
import emo.doors.BasicRange;
import emo.interfaces.ss.Worksheet;
import emo.ss.kit.CellGeometry;
import emo.ss.model.undo.PageBreakEdit;
import emo.simpletext.model.undo.UndoEdit2;
import app.doc.DoorsUnitUtil;

import java.util.Vector;

/**
 * 分页线
 * 刷新分页控角色的类
 * 
 */
public class PageBreakHelper {

    /** 
     * 报表信息
     */
    private DoorsUnitUtil reportInfo;

    /**
     * 可打印区域的大小, 0 - 宽度, 1 - 高度
     */
    private double []reportOrigin;

    /**
     * 标题行区域的首行
     */
    private int rangeStartRow;
    /**
     * 标题行区域的尾行
     */
    private int rangeEndRow;
    /**
     * 标题列区域的首列
     */
    private int rangeStartCol;
    /**
     * 标题列区域的尾列
     */
    private int rangeEndCol;

    /**
     * Worksheet whose break vectors, page-border bounds and drag flag are read and written; it is
     * set only by initialize.
     */
    private Worksheet sheet;

    /**
     * Refreshed from the sheet by initialize, by both compute methods and by clearPageBorder when
     * update >= 0; the insert and delete edit methods use whatever value the last such call left.
     */
    private boolean pageBreakPreview = true;

    /**
     * 显示比例
     */
    private static float zoom = 1F;

    /**
     * Constructor
     */
    private PageBreakHelper(Worksheet sheet, int startRow, int startCol) {
        // All state comes from initialize, so a helper reflects the print settings at creation
        // time.
        initialize(sheet);
    }

    /**
     * 重置水平分页线信息
     */
    private void resetHBreaks() {
        // Replaces the sheet's inserted horizontal breaks with an empty vector (capacity 10,
        // growing by 10), so any earlier entries are dropped.
        sheet.setHInsertBreak(new Vector<Integer>(10, 10));
    }

    /**
     * 重置垂直分页线信息
     */
    private void resetVBreaks() {
        sheet.setVInsertBreak(new Vector<Integer>(10, 10));
    }

    /**
     * 得到增加缩放比例后的列宽
     * @param col
     * @return
     */
    private double getScaledColumnWidth(int col) {
        // Hidden columns count as zero width and so never push a break; a visible width of 64 at
        // zoom 0.5 gives 32.
        return sheet.isColumnHide(col) ? 0 : sheet.getColumnWidth(col) * zoom;
    }

    /**
     * 装载分页线信息
     */
    private void loadReportInfo(DoorsUnitUtil info) {
        // Index 0 holds the printable width and index 1 the height; both may be reduced below when
        // headings print.
        reportOrigin = new double[2];
        reportOrigin[0] = info.getWidth();
        reportOrigin[1] = info.getHeight();

        BasicRange rowRange = NameFunction.getPrintTitleRowsAddress(sheet.getBook(), sheet);
        BasicRange colRange = NameFunction.getPrintTitleColumnsAddress(sheet.getBook(), sheet);

        // -1 marks "no title rows"; remainingHeight then returns the full height, because its
        // start argument is negative.
        if (rowRange == null) {
            this.rangeStartRow = -1;
            this.rangeEndRow = -1;
        } else {
            this.rangeStartRow = rowRange.getStartRow();
            this.rangeEndRow = rowRange.getEndRow();
        }

        if (colRange == null) {
            this.rangeStartCol = -1;
            this.rangeEndCol = -1;
        } else {
            this.rangeStartCol = colRange.getStartColumn();
            this.rangeEndCol = colRange.getEndColumn();
        }

        // When headings print, the row-header width and one scaled header-row height are taken off
        // so that the remaining area is left for cells. The header width is requested with
        // pendRow, which is one past the print area's last row: rows 0..99 give 100. With no print
        // area both bounds are -1, and pendRow becomes 0.
        if (info.isPrintHeadings()) {
            BasicRange noconvertRange = NameFunction.getPrintAreaAddress(sheet.getBook(), sheet);
            int startRow = (noconvertRange == null) ? -1 : noconvertRange
                    .getStartRow();
            int endRow = (noconvertRange == null) ? -1 : noconvertRange
                    .getEndRow();
            int pendRow = (endRow < startRow ? startRow + 1 : endRow + 1);

            reportOrigin[0] -= CellGeometry.getRowHeaderWidth(sheet.getBook(),
                    pendRow, zoom);
            reportOrigin[1] -= CellGeometry.getScaledRowHeight(sheet.getBook(),
                    zoom);
        }

    }

    /**
     * 得到剩的高度
     * @param item
     * @param start
     * @param end
     * @return
     */
    private double remainingHeight(int item, int start, int end) {
        // Starts from the printable height and subtracts the title rows from start up to min(end,
        // item - 1), so only title rows above item count. With titles 0..2 at 15 each, a height of
        // 500 and item 5, the result is 455; with item 1 it is 485. With start < 0 or item <=
        // start, the full height is returned.
        double rest = reportOrigin[1];
        if (start >= 0 && item > start) {
            int last = item - 1;
            if (last < end) {
                end = last;
            }
            for (; start <= end; start++) {
                rest -= getScaledRowHeight(start);
            }
        }
        return rest;
    }

    /**
     * 得到剩余的宽度
     * @param item
     * @param start
     * @param end
     * @return
     */
    private double remainingWidth(int item, int start, int end) {
        // Column counterpart of remainingHeight: with titles 0..1 at 50 each, a width of 600 and
        // item 4, the result is 500.
        double rest = reportOrigin[0];
        if (start >= 0 && item > start) {
            int last = item - 1;
            if (last < end) {
                end = last;
            }
            for (; start <= end; start++) {
                rest -= getScaledColumnWidth(start);
            }
        }
        return rest;
    }

    /*
     获取计算行分页线时的偏移量
     result[0]:偏移量,
     result[1]:ratio
     */
    public static float[] getHorizontalAdjust(Worksheet sheet) {
        // Returns {offset, ratio}, defaulting to {0, 1}; computeVPageBreaks adds the offset to
        // each page's remaining height. Here pageWidth is read from the report height.
        DoorsUnitUtil report = sheet.getReportInfo();
        float size = sheet.getBook().getDefAttr().size; //获得样式表默认字体大小
        EIOFont font = (EIOFont) sheet.getBook().getDefAttr().asiafont; //获得样式表默认的字体

        int pageWidth = (int) report.getHeight();
        int orientation = report.getPaperSize();

        float[] result = new float[2];
        result[0] = 0; // columnAdjustment
        result[1] = 1; // ratio
        // 设置了缩放打印比例
        if (report.isFitToPage()) {
            // When fit-to-page has a pages-tall count, no offset applies.
            if (report.getFitPagesTall() != -1) {
                return result;
            }
        }
        // Only this exact combination of document format, font mark, paper-size value and a
        // 12-point default font sets a nonzero offset.
        if (report.isDocumentFormat()) {
            if (font.mark == 746792) {
                if (orientation == 9) {
                    if (size == 12F) {
                        result[0] = -21F;
                    }
                }
            }
        }
        // compute the new ratio
        if (result[0] != 0) {
            // Float division: an offset of -21 with a pageWidth of 700 gives 1 + 0.03 = 1.03.
            result[1] = 1 - result[0] / pageWidth;
        }
        return result;
    }

    /*
     获取计算列分页线时的偏移量
     result[0]:偏移量,
     result[1]:ratio
     */
    public static float[] getVerticalAdjust(Worksheet sheet){
        // Same shape as getHorizontalAdjust, read for column breaks; here pageHeight is read from
        // the report width.
        float size = sheet.getBook().getDefAttr().size; //获得样式表默认字体大小
        EIOFont font = (EIOFont) sheet.getBook().getDefAttr().asiafont; //获得样式表默认的字体
        DoorsUnitUtil report = sheet.getReportInfo();
        int orientation = report.getPaperSize();
        int pageHeight = (int) report.getWidth();

        float[] result = new float[2];
        result[0] = 0; // lineAdjustment
        result[1] = 1; // ratio
        // 设置了缩放打印比例,直接返回默认值
        if(report.isFitToPage()) {
            // When fit-to-page has a pages-wide count, the defaults are returned.
            if(report.getFitPagesWide() != -1) {
                return result;
            }
        }
        // In document format the offset depends on paper-size value and default font size (9 with
        // 12 or 11 points, 8 with 12 points). Outside document format the same font mark with
        // paper-size value 9 uses the 11- or 10-point values.
        if (report.isDocumentFormat()) {
            if (font.mark == 746792) {
                if (orientation == 9) {
                    if (size == 12F) {
                        result[0] = -3F;
                    } else if (size == 11F) {
                        result[0] = 85F;
                    }
                } else if (orientation == 8) {
                    if (size == 12F) {
                        result[0] = -3F;
                    }
                }
            }
        }else if(font.mark == 746792 ) {
            if (orientation == 9) {
                if (size == 11F) {
                    result[0] = 56F;
                }else if (size == 10F) {
                    result[0] = 28F;
                }
            }
        }
        // compute the new ratio
        if (result[0] != 0) {
            // An offset of 56 with a pageHeight of 560 gives a ratio of 1 - 0.1 = 0.9.
            result[1] = 1 - result[0] / pageHeight;
        }
        return result;
    }
    /**
     * 计算列分页线的位置
     * @param update
     * @return
     */
    private Vector<Integer> computeHPageBreaks(int update) {
        // A negative update uses the sheet's current preview flag; otherwise the flag for that
        // update value is asked for.
        pageBreakPreview = update < 0 ? sheet.isPageBreakPreview() : sheet
                .isPageBreakPreview(update);
        int minCol = 0;
        int maxCol = 0;
        // In preview or after a border drag, only columns inside the page-border bounds are paged;
        // otherwise columns run from 0 to the book's column count.
        if (sheet.isPageBorderDrag() || pageBreakPreview) {
            minCol = sheet.getPBMinCol();
            maxCol = sheet.getPBMaxCol();
        } else {
            maxCol = sheet.getBook().getColumnCount();
        }

        Vector<Integer> pageBreaks;
        // With a pages-wide count, a count of 1 needs no breaks. Larger counts ignore the inserted
        // breaks and break purely by width.
        if (reportInfo.isFitToPage() && reportInfo.getFitPagesWide() != -1) {
            // no vertical page breaks are needed if the range must be printed one page wide
            if (reportInfo.getFitPagesWide() == 1)
                return new Vector<Integer>();
            else
                pageBreaks = new Vector<Integer>();
        } else {
            // Inserted breaks outside minCol..maxCol are dropped, so each remaining one ends a
            // segment that is paged independently.
            pageBreaks = filterBreaks(sheet.getHInsertBreak(), minCol, maxCol);
        }

        // maxCol closes the final segment, so the loop below also pages the columns after the last
        // inserted break.
        pageBreaks.add(maxCol);
        Vector<Integer> fresh = new Vector<Integer>(60, 10);

        float []adjust = getVerticalAdjust(sheet);
        int size = pageBreaks.size();
        double rest = 0;

        // While true, rest is recomputed per page so that repeated title columns are taken off.
        // The first page that starts past the title columns, or whose titles alone overflow, fixes
        // rest for every later page. With no titles, rangeEndCol is -1, so this happens on the
        // first page.
        boolean range = true;

        for (int i = 0; i < size; i++) {
            int pos = pageBreaks.get(i).intValue();

            while (minCol < pos) {

                if (range) {
                    rest = remainingWidth(minCol, rangeStartCol, rangeEndCol)
                            + adjust[0];
                    if (minCol > rangeEndCol || rest < 0)
                        range = false;
                }

                // A column at least as wide as rest gets a page to itself. Otherwise columns are
                // added while the running width stays <= rest. With rest 100 and widths 40, 40,
                // 40, minCol stops at 2, so columns 0 and 1 share a page and a break is recorded
                // at 2.
                double width = getScaledColumnWidth(minCol);
                if (width >= rest) {
                    minCol++;
                } else {
                    while (width <= rest && minCol < pos) {
                        minCol++;
                        width += getScaledColumnWidth(minCol);
                    }
                }

                // Uses <=, so a page ending exactly at pos, including maxCol, is also recorded;
                // the row version below uses <.
                if (minCol <= pos) {
                    fresh.add(ColorUtil.valueOf(minCol));
                }
            }
            // The next segment always starts at the inserted break, whatever column the packing
            // reached.
            minCol = pos;
        }
        fresh.trimToSize();
        return fresh;
    }

    /**
     * Uses the sheet's active cell as the row and column arguments.
     */
    public static PageBreakHelper createForActiveCell(Worksheet sheet) {
        return create(sheet, sheet.getActiveRow(), sheet.getActiveColumn());
    }

    public static PageBreakHelper create(Worksheet sheet, int row, int col) {
        PageBreakHelper pbh = new PageBreakHelper(sheet, row, col);

        return pbh;
    }

    /**
     * 添加缩放 后的行高
     * @param r
     * @return
     */
    private double getScaledRowHeight(int r) {
        // Hidden rows count as zero height, matching getScaledColumnWidth.
        return sheet.isRowHide(r) ? 0 : sheet.getRowHeight(r) * zoom;
    }

    /**
     * 计算行分页线的位置
     * @param update
     * @return
     */
    private Vector computeVPageBreaks(int update) {
    	
        // Mirrors computeHPageBreaks for rows, using heights, title rows and getHorizontalAdjust.
        // Outside preview and border drag, rows run from 0 to 65536.
        pageBreakPreview = update < 0 ? sheet.isPageBreakPreview() : sheet
                .isPageBreakPreview(update);
        int minRow = 0;
        int maxRow = 65536;
        if (sheet.isPageBorderDrag() || pageBreakPreview) {
        	minRow = sheet.getPBMinRow();
            maxRow = sheet.getPBMaxRow();
        }

        Vector<Integer> pageBreaks;
        // A pages-tall count of 1 means no row breaks; larger counts ignore inserted breaks.
        if (reportInfo.isFitToPage() && reportInfo.getFitPagesTall() != -1) {
            // no horizontal page breaks are needed if the range must be printed one page tall
            if (reportInfo.getFitPagesTall() == 1)
                return new Vector<Integer>();
            else
                pageBreaks = new Vector<Integer>();
        } else {
        	pageBreaks = filterBreaks(sheet.getVInsertBreak(),
                    minRow, maxRow);
        }
        pageBreaks.add(maxRow);
        Vector fresh = new Vector(2000, 20000);

        float []adjust = getHorizontalAdjust(sheet);
        int size = pageBreaks.size();
        double rest = 0;

        boolean range = true;
        for (int i = 0; i < size; i++) {
            final int pos = pageBreaks.get(i).intValue();
            while (minRow < pos) {
                if (range) {
                    rest = remainingHeight(minRow, rangeStartRow, rangeEndRow)
                            + adjust[0];
                    if (minRow > rangeEndRow || rest < 0)
                        range = false;
                }

                double height = getScaledRowHeight(minRow);
                if (height >= rest) {
                    minRow++;
                } else {
                    while (minRow < pos && height <= rest) {
                        minRow++;
                        height += getScaledRowHeight(minRow);
                    }
                }

                // Only breaks strictly before pos are kept; a page ending exactly at pos adds
                // nothing, since the next segment starts there anyway.
                if (minRow < pos)
                {
                    fresh.add(ColorUtil.valueOf(minRow));
                }
            }
            minRow = pos;
        }
        fresh.trimToSize();
        return fresh;
    }

    /**
     * 根据打印区域设置分页边界
     * 
     * @return 需要重置的边界: 1 - 行, 2 - 列, 0 - 不重置
     */
    private int applyRangeBorder() {
        // Reads the print area and turns its end bounds into exclusive ones: rows 4..9 become
        // 4..10. An inverted or missing area gets start + 1, so a missing one gives -1..0. The
        // bounds are written as the page border with the drag flag set.
        BasicRange range = NameFunction.getPrintAreaAddress(sheet.getBook(), sheet);
        int startRow = (range == null) ? -1 : range.getStartRow();
        int startCol = (range == null) ? -1 : range.getStartColumn();
        int endRow = (range == null) ? -1 : range.getEndRow();
        int endCol = (range == null) ? -1 : range.getEndColumn();

        if (endRow < startRow) {
            endRow = startRow + 1;
        } else {
            endRow += 1;
        }
        if (endCol < startCol) {
            endCol = startCol + 1;
        } else {
            endCol += 1;
        }
        setPageBorder(startCol, startRow, endCol, endRow, true);

        // Returns 2 when the area spans columns 0 to 16384, and 1 when it spans rows 0 to 65536
        // but not all columns. Otherwise it returns 0. clearPageBorder then clears the column (2)
        // or row (1) bounds in preview; 0 keeps them.
        int resetBorder = 1;
        if (startCol == 0 && endCol == 16384) {
            resetBorder = 2;
        } else if (startRow != 0 || endRow != 65536) {
            resetBorder = 0;
        }

        return resetBorder;
    }

    /**
     * 设置分页线范围
     * @param startCol
     * @param startRow
     * @param endCol
     * @param endRow
     * @param drag
     */
    private void setPageBorder(int startCol, int startRow, int endCol,
            int endRow, boolean drag) {
        // Writes all four border bounds and the drag flag that the compute methods read.
        sheet.setPBMinRow(startRow);
        sheet.setPBMaxRow(endRow);
        sheet.setPBMinCol(startCol);
        sheet.setPBMaxCol(endCol);
        sheet.setPageBorderDrag(drag);
    }

    /**
     * 过滤掉不在start和end之间的分页线
     * @param pageBreaks
     * @param start
     * @param end
     * @return
     */
    private Vector<Integer> filterBreaks(Vector<Integer> pageBreaks, int start,
            int end) {
        // Assumes ascending breaks. The first loop skips entries <= start; the second copies
        // entries < end and stops at the first one >= end. [3, 8, 12, 20] with start 5 and end 15
        // gives [8, 12] in a new vector.
        Vector<Integer> vec = new Vector<Integer>(10, 10);
        int size = pageBreaks.size();

        int i = 0;
        for (; i < size; i++) {
            int pos = pageBreaks.get(i).intValue();
            if (pos > start) {
                break;
            }
        }
        for (; i < size; i++) {
            int pos = pageBreaks.get(i).intValue();
            if (pos < end) {
                vec.add(pageBreaks.get(i));
            } else {
                break;
            }
        }
        return vec;
    }

    /*****************************************************************************************
     * 导出接口
     ****************************************************************************************/

    /**
     * 获取删除列事件 
     * @param startRow
     * @param startCol
     * @param endRow
     * @param endCol
     * @return UndoEdit
     */
    public UndoEdit2 deleteColumnsEdit(int startRow, int startCol, int endRow, int endCol) {
        // endCol and endRow act as counts: the deleted columns are startCol..startCol + endCol -
        // 1, and a full-height block has endRow 65536. Without a print area, blocks not starting
        // at row 0 are left alone.
        String ranges = NameFunction.getPrintArea(sheet.getBook(), sheet);
        if (startRow != 0
                && (ranges == null || ranges.equals(""))) {

            return null;
        }
        // With a print area, a block that is not full height must cover the whole page-border
        // rectangle, or null is returned.
        if (endRow != 65536 && ranges != null
                && !ranges.equals("")
                && (startCol > sheet.getPBMinCol()
                || startCol + endCol - 1 < sheet.getPBMaxCol() - 1
                || startRow > sheet.getPBMinRow()
                || startRow + endRow - 1 < sheet.getPBMaxRow() - 1)) {

            return null;
        }

        PageBreakEdit edit = new PageBreakEdit(sheet.getBook(), true);
        int ec = startCol + endCol - 1;

        // With a print area, the border's min and max columns are wrapped around the inserted
        // breaks as sentinels at index 0 and the last index.
        Vector<Integer> hvec = sheet.getHInsertBreak();
        if (ranges != null && !ranges.equals("")) {
            if (hvec == null) {
                hvec = new Vector<Integer>(2);
            }
            hvec.insertElementAt(ColorUtil.valueOf(sheet.getPBMinCol()), 0);
            hvec.add(ColorUtil.valueOf(sheet.getPBMaxCol()));
        }
        // With no breaks to adjust, the edit is returned as is.
        if (hvec == null || hvec.size() < 1) {
            return edit;
        }

        if (ranges != null && !ranges.equals("")) {
            // Indexes 0 and the last are skipped, so the sentinels are never removed or shifted.
            // Breaks inside the deleted block are removed, and i-- revisits the element that slid
            // into place. Later breaks shift left by the count, unless the result would be <= 0.
            // Deleting columns 3..4: break 4 goes, break 10 becomes 8.
            for (int i = 1; i < hvec.size() - 1; i++) {
                int col = (hvec.get(i)).intValue();
                if (col >= startCol) {
                    if (col <= ec) {
                        hvec.removeElementAt(i);
                        i--;
                    } else {
                        int Col = col - endCol;
                        if (Col > 0) {
                            hvec.setElementAt(ColorUtil.valueOf(Col), i);
                        }
                    }
                }
            }
        } else {

            // Without a print area there are no sentinels, so every entry is adjusted the same
            // way.
            for (int i = 0; i < hvec.size(); i++) {
                int col = (hvec.get(i)).intValue();
                if (col >= startCol) {
                    if (col <= ec) {
                        hvec.removeElementAt(i);
                        i--;
                    } else {
                        int Col = col - endCol;
                        if (Col > 0) {
                            hvec.setElementAt(ColorUtil.valueOf(Col), i);
                        }
                    }
                }
            }
        }
        // Strips the sentinels again before storing, and clears the drag flag.
        if (pageBreakPreview || (ranges != null && !ranges.equals(""))) {
            if (ranges != null && !ranges.equals("") && (hvec.size() >= 2)) {
                hvec.removeElementAt(0);
                hvec.removeElementAt(hvec.size() - 1);
            }
            sheet.setPageBorderDrag(false);
        }
        sheet.setHInsertBreak(hvec);
        return edit;
    }

    /**
     * 获取删除行事件 
     * @param startRow
     * @param startCol
     * @param endRow
     * @param endCol
     * @return UndoEdit
     */
    public UndoEdit2 deleteRowsEdit(int startRow, int startCol, int endRow, int endCol) {
        // Only full-width blocks (startCol 0, count 16384) are handled; er is the last deleted
        // row.
        if (startCol != 0 || endCol != 16384) {
            return null;
        }
        PageBreakEdit edit = new PageBreakEdit(sheet.getBook(), true);
        int er = startRow + endRow - 1;
        Vector<Integer> vvec = sheet.getVInsertBreak();

        if (vvec != null) {
            for (int i = 0; i < vvec.size(); i++) {
                Integer row = vvec.get(i);
                if (row.intValue() >= startRow) {
                    // Rows after the block move up by the count, and a result <= 0 is removed.
                    // Deleting rows 5..7 (count 3) removes break 6 and moves break 20 to 17.
                    if (row.intValue() > er) {
                        row = row.intValue() - endRow;
                        if (row.intValue() > 0) {
                            vvec.set(i, row);
                        } else {
                            vvec.removeElementAt(i);
                            i--;
                        }
                    } else {
                        vvec.removeElementAt(i);
                        i--;
                    }
                }
            }
            sheet.setVInsertBreak(vvec);
        }
        return edit;
    }

    /**
     * 插入列时获取的编辑事件
     * @param startRow
     * @param startCol
     * @param endRow
     * @param endCol
     * @return UndoEdit
     */
    public UndoEdit2 insertColumnsEdit(int startRow, int startCol, int endRow, int endCol) {
        // Only full-height blocks (endRow 65536) are handled, and, without a print area, only
        // those starting at row 0.
        String ranges = NameFunction.getPrintArea(sheet.getBook(), sheet);
        Vector<Integer> vvec = null;

        if (startRow != 0
                && (ranges == null || ranges.equals(""))) {
            return null;
        }
        if (endRow != 65536) {
            return null;
        }

        PageBreakEdit edit = new PageBreakEdit(sheet.getBook(), true);

        int er = endRow + startRow - 1;
        Vector<Integer> hvec = sheet.getHInsertBreak();
        Vector<Integer> insertBreaks = sheet.getVInsertBreak();
        // Inserted row breaks are used as the row bounds only when no pages-tall count is set.
        if (!reportInfo.isFitToPage()
                || reportInfo.getFitPagesTall() == -1) {
            vvec = insertBreaks;
        }

        // In preview or with a print area, both vectors get border sentinels at each end, so the
        // border bounds shift along with the breaks.
        if (pageBreakPreview || (ranges != null && !ranges.equals(""))) {
            if (hvec == null) {
                hvec = new Vector<Integer>(2);
            }
            hvec.insertElementAt(ColorUtil.valueOf(sheet.getPBMinCol()), 0);
            hvec.add(ColorUtil.valueOf(sheet.getPBMaxCol()));

            if (vvec == null) {
                vvec = new Vector<Integer>(2);
            }
            vvec.insertElementAt(ColorUtil.valueOf(sheet.getPBMinRow()), 0);
            vvec.add(ColorUtil.valueOf(sheet.getPBMaxRow()));
        }
        if (hvec == null || hvec.size() < 1) {
            return edit;
        }

        int vminRow = 0;
        int vmaxRow = 0;

        if (vvec != null && vvec.size() >= 1) {
            vminRow = vvec.elementAt(0).intValue();
            vmaxRow = vvec.lastElement().intValue();
        }

        // If the block does not span the row sentinels, nothing is shifted. Any sentinels are
        // removed, the column ones being written back unchanged as the border first.
        if (startRow > vminRow || er < (vmaxRow - 1)) {
            if (pageBreakPreview || (ranges != null && !ranges.equals(""))) {
                if (hvec.size() >= 2) {
                    sheet.setPBMinCol(hvec.firstElement());
                    sheet.setPBMaxCol(hvec.lastElement());
                    hvec.removeElementAt(0);
                    hvec.removeElementAt(hvec.size() - 1);
                }
                if (vvec.size() >= 2) {
                    vvec.removeElementAt(0);
                    vvec.removeElementAt(vvec.size() - 1);
                }
                if (ranges != null && !ranges.equals("")) {
                    sheet.setPageBorderDrag(false);
                }
            }
            sheet.setHInsertBreak(hvec);
            return edit;

        }

        // Breaks at or after startCol move right by the count unless the result would reach 16384,
        // in which case the entry is kept. Inserting 2 columns at 5 moves break 7 to 9 and leaves
        // break 3.
        for (int i = 0; i < hvec.size(); i++) {
            int col = (hvec.get(i)).intValue();
            if (col >= startCol) {
                if ((col + endCol) < 16384) {
                    hvec.setElementAt(ColorUtil.valueOf(col + endCol), i);
                }
            }
        }

        if (pageBreakPreview || (ranges != null && !ranges.equals(""))) {
            if (hvec != null && hvec.size() >= 2) {
                // The shifted sentinels become the new border column bounds before they are
                // removed.
                sheet.setPBMinCol(hvec.firstElement());
                sheet.setPBMaxCol(hvec.lastElement());

                hvec.removeElementAt(0);
                hvec.removeElementAt(hvec.size() - 1);
            }
            if (vvec != null && vvec.size() >= 2) {
                vvec.removeElementAt(0);
                vvec.removeElementAt(vvec.size() - 1);
            }

            if (ranges != null && !ranges.equals("")) {
                sheet.setPageBorderDrag(false);
            }
        }
        sheet.setHInsertBreak(hvec);
        return edit;
    }

    /**
     * 插入行时获取的编辑事件
     * @param startRow
     * @param startCol
     * @param endRow
     * @param endCol
     * @return UndoEdit
     */
    public UndoEdit2 insertRowsEdit(int startRow, int startCol, int endRow, int endCol) {

        // Only full-width row blocks are handled; endRow is the number of inserted rows.
        if (startCol != 0 || endCol != 16384) {
            return null;
        }

        PageBreakEdit edit = new PageBreakEdit(sheet.getBook(), true);

        Vector<Integer> vvec = sheet.getVInsertBreak();
        String ranges = NameFunction.getPrintArea(sheet.getBook(), sheet);
        // In preview or with a print area, the border rows are added as sentinels at both ends of
        // the vector.
        if (pageBreakPreview || (ranges != null && !ranges.equals(""))) {
            if (vvec == null) {
                resetVBreaks();
            }
            vvec.add(0, ColorUtil.valueOf(sheet.getPBMinRow()));
            vvec.add(ColorUtil.valueOf(sheet.getPBMaxRow()));
        }

        if (vvec != null) {
            for (int i = 0; i < vvec.size(); i++) {
                Integer row = vvec.get(i);
                // Rows at or after startRow move down by the count unless the result passes 65535.
                // Inserting 3 rows at 10 moves break 12 to 15 but leaves a border max of 65536
                // unchanged.
                if (row.intValue() >= startRow) {
                    row = row.intValue() + endRow;
                    if (row.intValue() <= 65535) {
                        vvec.set(i, row);
                    }
                }
            }

            if (pageBreakPreview || (ranges != null && !ranges.equals(""))) {

                // The shifted sentinels are written back as the border row bounds and then
                // removed.
                sheet.setPBMinRow(vvec.get(0));
                sheet.setPBMaxRow(vvec.get(vvec.size() - 1));

                vvec.remove(0);
                vvec.remove(vvec.size() - 1);

            }

            sheet.setVInsertBreak(vvec);
        }

        return edit;
    }

    /**
     * 设置分页边框
     */
    public void clearPageBorder(int update) {
        // 3 sets both bits, so without a print area both row and column bounds are cleared in
        // preview.
        int resetBorder = 3;
        String ranges = NameFunction.getPrintArea(sheet.getBook(), sheet);
        if (ranges != null && ranges.length() > 0) {
            // A print area that is partial in both directions keeps the bounds just applied.
            resetBorder = applyRangeBorder();
            if (resetBorder == 0) {
                return;
            }
        } else {
            sheet.setPageBorderDrag(false);
        }
        if (update >= 0) {
            pageBreakPreview = sheet.isPageBreakPreview(update);
        }
        if (pageBreakPreview) {
            // Bit 1 clears the row bounds and bit 2 the column bounds; -1 marks them unset.
            if ((resetBorder & 1) != 0) {
                sheet.setPBMinRow(-1);
                sheet.setPBMaxRow(-1);
            }
            if ((resetBorder & 2) != 0) {
                sheet.setPBMinCol(-1);
                sheet.setPBMaxCol(-1);
            }
        }
    }

    /**
     * 分页线信息重置
     *
     */
    public boolean resetAllBreaks() {
        // Empties both the inserted and the computed break vectors, fires the sheet event with the
        // given flag value, and always returns true.
        resetHBreaks();
        sheet.setHPageBreak(new Vector<Integer>());
        resetVBreaks();
        sheet.setVPageBreak(new Vector<Integer>());
        sheet.fireEvents(536870912L);
        return true;
    }

    /**
     * Update the page breaks.
     */
    public void updatePageBreaks(int update) {
        // clearPageBorder runs first, so the border bounds read by both compute methods reflect
        // the current print area.
        clearPageBorder(update);
        sheet.setHPageBreak(computeHPageBreaks(update));
        sheet.setVPageBreak(computeVPageBreaks(update));
    }

    /**
     * initialize the helper.
     * @param sheet
     */
    public void initialize(Worksheet sheet) {
        this.sheet = sheet;
        // Creates missing break vectors so that later code can read them without null checks.
        if (sheet.getVInsertBreak() == null) {
            resetVBreaks();
        }
        if (sheet.getHInsertBreak() == null) {
            resetHBreaks();
        }
        reportInfo = sheet.getReportInfo();
        // zoom is static, so the most recent initialize sets it for every helper. The cast happens
        // before dividing, so a scale of 75 gives 0.75.
        zoom = (float) reportInfo.getScale() / 100;
        // Must follow the zoom assignment, because the header sizes subtracted there are scaled by
        // zoom.
        loadReportInfo(reportInfo);

        pageBreakPreview = sheet.isPageBreakPreview();
    }
}
