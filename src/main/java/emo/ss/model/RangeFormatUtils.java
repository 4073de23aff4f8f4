/*
 * Static helpers that keep a sheet's conditional formats consistent when areas are copied or
 * formats are added. clipFormat cuts a rectangle out of one format, replacing it in its list with
 * single-range formats for the leftover pieces and releasing the original. clipFormats and
 * mergeFormat apply that cut over a whole list, and shiftReferences moves each new piece's
 * relative formulas to its new top-left corner. copyConditionalFormats drives the copy path: it
 * gathers trimmed clones from the source, clips the source and target lists, and rewrites formulas
 * in every registered workbook through updateFormatReferences. It then offsets the clones and
 * installs the lists on each sheet's manager.
 */
package emo.ss.model;

import com.android.java.awt.Rectangle;
import com.cydetia.swing.SwingUtilities;

import app.calc.function.FormulaUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.copy.CopyHelper;
import emo.ss.model.copy.CopyRange;
import emo.ss.model.data.CellItem;
import emo.ss.model.data.CellItemList;
import emo.ss.model.data.GradientColorItem;
import emo.ss.model.data.IconSetItem;

import java.util.Vector;

public class RangeFormatUtils {
    /***
     * 格式对应的区域内全部单元格向下移动row行、向右移动col列，
     * 对该区域内的条件格式的公式进行调整。
     * @param itemList
     * @param row
     * @param col
     */
    public static CellItemList shiftReferences(CellItemList itemList, int row, int col) {
        // Items are changed in place and the same list is returned, so callers that must keep the
        // original rule data clone the list first, as clipFormat does.
        final CellItem[] rowSet = itemList.getItems();
        if (rowSet == null) {
            return null;
        }
        final int len = rowSet.length;
        for (int i = 0; i < len; ++i) { // 对公式的引用进行调整
            Object value = rowSet[i].getValue();
            // Each item can carry formulas in both its value and its formula slot, and both get
            // the same offset.
            if (value != null && value instanceof SheetFormula) {
                value = FormulaUtil.offsetReferences((SheetFormula) value, row, col);
                rowSet[i].setValue(value);
            }
            value = rowSet[i].getFormula();
            if (value != null && value instanceof SheetFormula) {
                value = FormulaUtil.offsetReferences((SheetFormula) value, row, col);
                rowSet[i].setFormula(value);
            }

            int type = rowSet[i].getType();
            // Type 1 items are handled as GradientColorItem with a possible formula in the mark.
            // Type 3 items are handled as IconSetItem, whose columns 2 to 4 may hold formulas.
            // Other types are only shifted in the two slots above.
            if (type == 1) {
                GradientColorItem item = (GradientColorItem) rowSet[i];
                value = item.getMark();
                if (value != null && value instanceof SheetFormula) {
                    value = FormulaUtil.offsetReferences((SheetFormula) value, row, col);
                    item.setMark(value);
                }
            } else if (type == 3) {
                IconSetItem item = (IconSetItem) rowSet[i];
                for (int j = 2; j < 5; j++) {
                    value = item.getColumnObject(j);
                    if (value != null && value instanceof SheetFormula) {
                        value = FormulaUtil.offsetReferences((SheetFormula) value, row, col);
                        item.setColumnValue(j, value);
                    }
                }
            }
        }
        itemList.setItems(rowSet);
        return itemList;
    }

    /***
     * 判断矩形一和矩形二的重叠关系，矩形由索引位置确定，索引位置从0开始，顺次为：
     * 上边的索引，左边位置的索引，下边位置的索引，右边位置的索引。如:
     * 0---------------
     *  |             |
     * 1|             |3
     *  |             |
     *  --------------
     *    2
     * @param r0 矩形一上边位置的索引
     * @param c0 矩形一左边位置的索引
     * @param r1 矩形一下边位置的索引
     * @param c1 矩形一右边位置的索引
     * @param otherR0 矩形二上边位置的索引
     * @param otherC0 矩形二左边位置的索引
     * @param otherR1 矩形二下边位置的索引
     * @param otherC1 矩形二右边位置的索引
     * @return 三种类型。1表示矩形一和矩形二交叉；2表示矩形一完全包含矩形二；0表示无关系
     */
    public static int getOverlapType(int r0, int c0, int r1, int c1,
                                     int otherR0, int otherC0, int otherR1, int otherC1) {
        // Example: rectangle one (0,0,9,9) against two (2,2,3,3) passes both tests and gives 2.
        // Against (5,5,12,12), r1 9 < 12 gives 1. Against (10,0,12,3), r1 9 < 10 gives 0.
        if (r0 > otherR1 //上边界在二的下面
                || r1 < otherR0 //下边界在二上边的上面
                || c0 > otherC1 //左边在二右边的右面
                || c1 < otherC0 //右边在二左边左面
                ) {
            return 0; //无重叠
        } else if (r0 > otherR0 //上边在二的上边之下
                || r1 < otherR1 //下边在二的下边之上
                || c0 > otherC0 //左边在二的左边之右
                || c1 < otherC1 //右边在二的右边之左
                ) {
            return 1; //正常交叉
        } else {
            return 2; //完全包含
        }
    }

    /**
     * Walks every registered workbook, every sheet and every rule item, rewriting any value or
     * formula that touches the copied area. Source and target are cast to CopyRange for each test,
     * so both must be CopyRange instances. Sheets whose format list is null or empty are skipped
     * before their manager is touched.
     */
    private static void updateFormatReferences(final SheetViewInfo source, final SheetViewInfo target) {
        final Vector<DoorsWorkbook> workbooks = DoorsRegistry.getBooks();
        if (workbooks == null) {
            return;
        }
        final int wbl = workbooks.size();
        if (wbl == 0) {
            return;
        }
        final SpreadsheetBook sourceSB = source.getBook();
        final SpreadsheetBook targetSB = target.getBook();
        final String srcName = sourceSB.getBookName();
        final String targetName = targetSB.getNamePath();
        final boolean innerBook = sourceSB == targetSB; //是否内部复制
        for (int i = 0; i < wbl; ++i) {
            final DoorsWorkbook workbook = workbooks.get(i);
            final SpreadsheetBook book = workbook.getDocumentInfo();
            if (book == null) {
                continue;
            }
            final Vector<Worksheet> shets = book.getSheetVector();
            if (shets == null || shets.size() == 0) {
                continue;
            }
            final int wsize = shets.size();
            for (int j = 0; j < wsize; ++j) {
                Worksheet sheet = shets.get(j);
                Vector<ConditionalFormat> items = sheet.getConditionalFormatVector();
                if (items == null) {
                    continue;
                }
                final int nl = items.size();
                if (nl == 0) {
                    continue;
                }
                for (int k = 0; k < nl; ++k) {
                    ConditionalFormat item = items.get(k);
                    CellItem[] cis = item.getRuleData().getItems();
                    for (int m = 0; m < cis.length; ++m) {
                        CellItem ci = cis[m];
                        Object value = ci.getValue();
                        // The three FormulaUtil steps run in this order, each taking the previous
                        // step's result, and the item is updated only when the touch test passes.
                        if (FormulaUtil.formulaTouchesRange((CopyRange) source, (CopyRange) target, value, book)) {
                            // 计算应该调整的相对引用值
                            value = FormulaUtil.shiftCopiedFormula((CopyRange) source, (CopyRange) target, value, book, sheet);
                            value = FormulaUtil.rebindRefs(sourceSB, book, value, srcName, targetName, source.getSheetID(), target.getSheetID(), innerBook);
                            value = FormulaUtil.copyFormulaWithRefs((CopyRange) source, (CopyRange) target, value, book, sheet, true);
                            ci.setValue(value);
                        }

                        value = ci.getFormula();
                        if (FormulaUtil.formulaTouchesRange((CopyRange) source, (CopyRange) target, value, book)) {
                            // 计算应该调整的相对引用值
                            value = FormulaUtil.shiftCopiedFormula((CopyRange) source, (CopyRange) target, value, book, sheet);
                            value = FormulaUtil.rebindRefs(sourceSB, book, value, srcName, targetName, source.getSheetID(), target.getSheetID(), innerBook);
                            value = FormulaUtil.copyFormulaWithRefs((CopyRange) source, (CopyRange) target, value, book, sheet, true);
                            ci.setFormula(value);
                        }
                    }
                }
                // The rewritten list is handed back to the sheet's manager, fetched with
                // getFunction(4) and created when absent.
                ConditionalFormatManager mng = (ConditionalFormatManager) sheet.getFunction(4);
                if (mng == null) {
                    mng = new ConditionalFormatManager(sheet);
                }
                mng.setFormats(items);
            }
        }
    }

    /***
     * 根据指定的区域，裁剪条件格式
     * @param formats: 待裁剪的格式
     * @param r0: 区域上边位置索引
     * @param c0: 区域左边的位置索引
     * @param rc: 区域跨越的行数
     * @param cc: 区域跨越的列数
     */
    public static Vector<ConditionalFormat> clipFormats(Vector<ConditionalFormat> formats, Worksheet sheet, int r0, int c0, int rc, int cc) {
        if (formats != null) {
            final int vl = formats.size();
            if (vl != 0) {
                // Runs from the last element down because clipFormat removes the current format
                // and appends pieces at the end. Lower indexes keep their place, and pieces
                // appended beyond the starting size are never revisited.
                for (int i = vl - 1; i >= 0; --i) {
                    ConditionalFormat format = formats.elementAt(i);
                    clipFormat(formats, format, sheet, r0, c0, rc, cc);
                }
            }
        }
        return formats;
    }

    /**
     * 复制格式：裁剪源区域的条件格式，并将其应用到目标区域
     * @param sourceInfo 源格式信息，裁剪信息
     * @param desInfo
     */
    public static void copyConditionalFormats(SheetViewInfo sourceInfo, SheetViewInfo desInfo) {
        Worksheet ss = sourceInfo.getSheet();
        Vector<ConditionalFormat> sourceSet = ss.getConditionalFormatVector();
        //裁剪范围信息
        int sr = sourceInfo.getRow();
        int sc = sourceInfo.getColumn();
        int src = sourceInfo.getRowsCount();
        int scc = sourceInfo.getColumnsCount();
        Worksheet ds = desInfo.getSheet();
        int dr = desInfo.getRow();
        int dc = desInfo.getColumn();
        int drc = desInfo.getRowsCount();
        int dcc = desInfo.getColumnsCount();
        //源区域的结束行列
        int er = sr + src - 1;
        int ec = sc + scc - 1;
        Vector<ConditionalFormat> newFormatsSource = new Vector<>();
        if (sourceSet != null) {
            final boolean innerBook = ss.getBook() == ds.getBook(); //是否内部复制
            //非内部拷贝时处理共享库中的属性索引问题
            SharedAttrLib sSal = null, dSal = null;
            if (!innerBook) {
                sSal = ss.getBook().getSharedAttrLib();
                dSal = ds.getBook().getSharedAttrLib();
            }
            for (int i = sourceSet.size(); i > 0; ) {
                ConditionalFormat source = sourceSet.get(--i);
                // Each source format is cloned before any change, so the trimming below works on
                // copies. A multi-range format is cloned again per range, giving one single-range
                // piece for each overlapping range.
                source = (ConditionalFormat) source.clone();
                BasicRange[] ranges = source.getRanges();
                for (int j = 0; j < ranges.length; j++) {
                    BasicRange ra = ranges[j];
                    ConditionalFormat piece = ranges.length > 1 ? (ConditionalFormat) source.clone() : source;
                    //格式区域的边界
                    int cr0 = ra.r0(), cc0 = ra.c0(), cr1 = ra.r1(), cc1 = ra.c1();
                    // Rectangle one is the copied area, so 2 means the area wholly contains this
                    // format range, and 0 leaves the range out of the copy.
                    int type = getOverlapType(sr, sc, er, ec, cr0, cc0, cr1, cc1);
                    switch (type) {
                        case 1:
                            //求交叉范围:左上角较大的，右下角较小的
                            int nr0 = Math.max(cr0, sr); //新的条件格式范围
                            int nc0 = Math.max(cc0, sc);
                            // The piece starts lower and further right by these amounts, and its
                            // relative formulas move by the same. Example: a format on rows 2-10
                            // with copied rows 5-20 gives new rows 5-10 and a shift of 3 rows.
                            int rsc = nr0 - cr0; //公式的移动行
                            int csc = nc0 - cc0;
                            int nr1 = Math.min(cr1, er);
                            int nc1 = Math.min(cc1, ec);
                            ra.setStartRow(nr0);
                            ra.setStartColumn(nc0);
                            ra.setEndRow(nr1);
                            ra.setEndColumn(nc1);
                            if (ranges.length > 1) {
                                piece.setRanges(new BasicRange[]{ra});
                            }
                            // shiftReferences changes the items in place, so the returned list is
                            // not needed afterwards.
                            CellItemList data = piece.getRuleData();
                            data = shiftReferences(data, rsc, csc);
                        // Case 1 has no break and falls through, so a trimmed piece is finished
                        // the same way as a contained one.
                        case 2: //如果完全包含，则不用修改公式的相对引用位置
                            if (ranges.length > 1) {
                                piece.setRanges(new BasicRange[]{ra});
                            }
                            // The shared attribute libraries are only fetched for copies between
                            // workbooks, and this is the only branch that reads them.
                            if (!innerBook) { //如果外部复制，则处理工作薄
                                piece.changeBookAndID(ss.getBook(), ds.getBook(), ss.getID(), ds.getID());
                                //处理格式数据里的索引问题
                                CellItem[] arr = piece.getRuleData().getItems();
                                for (int k = arr.length; k > 0; ) {
                                    arr[--k].reorder(sSal, dSal);
                                }
                            }
                            newFormatsSource.add(piece);
                            break;
                    }
                }
            }
        }
        //复制到同一工作表时，判断目标区域是否已被同一条件格式覆盖
        boolean needSetValue = false; //目标区域已被覆盖源区域的条件格式包含时为true
        // Applies only within one sheet of one book. If one format's ranges contain both the
        // single source rectangle and the whole destination, the destination already has that
        // format and all target-side steps below are skipped.
        if (sourceInfo.getBookName().equals(desInfo.getBookName())
                && ss.getName().equals(ds.getName())) {     //源文件是自己,含有条件格式，裁剪范围是条件格式的一部分，而且粘贴没有包含应用了该条件格式的单元格，则应用源的条件格式到粘贴的单元格。
            Vector<ConditionalFormat> selfFormats = ss.getConditionalFormatVector();
            CopyRange scr = (CopyRange) sourceInfo;
            if (selfFormats != null && selfFormats.size() > 0 && scr.multiRange.length == 1) { //仅处理裁剪范围是单矩形的这种情形。
                for (int i = 0; i < selfFormats.size(); i++) {
                    ConditionalFormat format = selfFormats.elementAt(i);
                    BasicRange[] ranges = format.getRanges();
                    if (CopyHelper.rangesContainRange(scr.multiRange[0].getStartRow(), scr.multiRange[0].getStartColumn(), scr.multiRange[0].getEndRow(), scr.multiRange[0].getEndColumn(), ranges)) {
                        CopyRange cdt = (CopyRange) desInfo;
                        needSetValue = CopyHelper.rangesContainRange(cdt.row, cdt.column, cdt.row + cdt.rowCount - 1, cdt.column + cdt.columnCount - 1, ranges);
                    }
                    if (needSetValue) {
                        break;
                    }
                }
            }
        }

        ConditionalFormatManager manager = (ConditionalFormatManager) ss.getFunction(4);
        if (manager == null) {
            manager = new ConditionalFormatManager(ss);
        }
        // The source list is clipped by the copied area and reinstalled. The pieces in
        // newFormatsSource are separate ConditionalFormat objects, so removing and releasing the
        // originals here leaves them in place.
        clipFormats(sourceSet, ss, sr, sc, src, scc); //对源条件格式进行裁剪
        manager.setFormats(sourceSet);
        if (!needSetValue) {
            //重新设置目的区域的条件格式
            Vector<ConditionalFormat> targetSet = ds.getConditionalFormatVector();
            // The target list first loses whatever it had over the destination, so old and pasted
            // formats do not overlap there.
            clipFormats(targetSet, ds, dr, dc, drc, dcc);  //对目标条件格式进行裁剪
            //处理所有工作簿中条件格式的公式引用
            updateFormatReferences(sourceInfo, desInfo);
            // Offset from the source corner to the destination corner. Example: a source at row 3,
            // column 1 pasted at row 10, column 4 gives 7 and 3, so a piece on rows 3-5 moves to
            // rows 10-12.
            int rs = dr - sr;
            int cs = dc - sc;
            if (targetSet == null) {
                targetSet = new Vector<>();
            }
            for (int i = newFormatsSource.size(); i > 0; ) {
                ConditionalFormat newOne = newFormatsSource.get(--i);
                //处理公式
                CellItemList newRuleData = newOne.getRuleData();
                shiftReferences(newRuleData, rs, cs);
                //处理新范围
                BasicRange ra = newOne.getRanges()[0];
                ra.setStartRow(ra.getStartRow() + rs);
                ra.setStartColumn(ra.getStartColumn() + cs);
                ra.setEndRow(ra.getEndRow() + rs);
                ra.setEndColumn(ra.getEndColumn() + cs);
                targetSet.add(newOne);
            }
            manager = (ConditionalFormatManager) ds.getFunction(4);
            if (manager == null) {
                manager = new ConditionalFormatManager(ds);
            }
            manager.setFormats(targetSet);
        }
    }

    /***
     * 格式与一个区域进行裁剪。裁剪结果直接更新到格式列表中，原格式会被释放
     * @param format
     * @param n_row
     * @param n_col
     * @param n_rc
     * @param n_cc
     */
    private static void clipFormat(Vector<ConditionalFormat> vector, ConditionalFormat format, Worksheet sheet, int n_row, int n_col, int n_rc, int n_cc) {
        // A difference of zero pieces means the range is either disjoint, kept for later, or
        // wholly covered, which drops the format. Otherwise the format is removed, and each
        // leftover rectangle becomes a new single-range format with cloned rule data.
        BasicRange[] ranges = format.getRanges();
        Vector<BasicRange> notClipRange = new Vector<>(); //保存格式完全不在裁剪区域内的范围
        boolean isNeedClip = false; //是否存在需要裁剪的格式范围
        for (int j = 0; j < ranges.length; j++) {
            BasicRange ra = ranges[j];
            int o_row = ra.getStartRow();
            int o_col = ra.getStartColumn();
            int o_rc = ra.getRowCount();
            int o_cc = ra.getColumnCount();
            Rectangle format_r = new Rectangle(o_col, o_row, o_cc, o_rc);
            Rectangle delete_r = new Rectangle(n_col, n_row, n_cc, n_rc);
            Rectangle[] rects = SwingUtilities.computeDifference(format_r, delete_r);
            int len = rects.length;
            // A disjoint range continues to the next one without setting isNeedClip; only covered
            // or cut ranges do.
            if (len == 0) {
                if (!delete_r.contains(format_r)) {
                    notClipRange.add(ra);
                    continue;
                } else { //完全重叠，直接删除
                    vector.remove(format);
                }
            } else {
                //当len != 0时，移除此格式，并按剩余的len个区域添加新的格式
                vector.remove(format);
                for (int i = 0; i < len; ++i) {
                    Rectangle rect = rects[i];
                    CellItemList newRuleItems = (CellItemList) format.getRuleData().clone();
                    //处理公式位移
                    int row_shift = rect.y - o_row;
                    int col_shift = rect.x - o_col;
                    newRuleItems = shiftReferences(newRuleItems, row_shift, col_shift);
                    ConditionalFormat cf = new ConditionalFormat(rect.y, rect.x, rect.height, rect.width,
                            newRuleItems);
                    vector.add(cf);
                }
            }
            isNeedClip = true;
        }
        // Once any range was clipped the original has been removed. Its untouched ranges are
        // therefore re-added as single-range formats with cloned, unshifted rules, and the
        // original is released via sheet.getAuxSheet(). If no range was clipped, the format stays
        // as it was.
        if (isNeedClip) { //需要裁剪：因为原数组元素将被删除
            int uncl = notClipRange.size();
            if (uncl != 0) { //存在没有被裁剪的范围，则克隆一个格式新格式
                for (int i = 0; i < uncl; ++i) {
                    CellItemList newRuleItems = (CellItemList) format.getRuleData().clone();
                    BasicRange range = notClipRange.elementAt(i);
                    ConditionalFormat cf = new ConditionalFormat(range.getStartRow(), range.getStartColumn(),
                            range.getRowCount(), range.getColumnCount(), newRuleItems);
                    vector.add(cf);
                }
            }
            format.release(sheet.getAuxSheet());
        }
    }

    /***
     * 添加条件格式，并保证新添加的格式与原来的不重叠，新旧格式重叠的部分以新的为准
     * @param newf 将要添加的新条件格式
     * @param clpfmt 是否将新加的条件格式加入或者只是裁剪
     */
    public static Vector<ConditionalFormat> mergeFormat(Vector<ConditionalFormat> formatset, ConditionalFormat newf, Worksheet sheet, boolean clpfmt) {
        int vl = formatset.size();
        // With an empty set there is nothing to clip; newf is added only when clpfmt is true, so
        // false turns the call into a pure clip.
        if (vl == 0) {
            if (clpfmt) {
                formatset.addElement(newf);
            }
            return formatset;
        }
        BasicRange[] ranges = newf.getRanges();
        for (int j = 0; j < ranges.length; j++) {
            BasicRange ra = ranges[j];
            int n_row = ra.getStartRow();
            int n_col = ra.getStartColumn();
            int n_rc = ra.getRowCount();
            int n_cc = ra.getColumnCount();
            // formatset.size() is re-read for every range of newf, so pieces created while
            // clipping by one range are clipped by the next range as well.
            for (int i = formatset.size() - 1; i >= 0; --i) {
                ConditionalFormat format = formatset.elementAt(i);
                clipFormat(formatset, format, sheet, n_row, n_col, n_rc, n_cc);
            }
        }
        // Appending after the loop keeps newf out of the clipping above.
        if (clpfmt) {
            formatset.addElement(newf);
        }
        return formatset;
    }
}
