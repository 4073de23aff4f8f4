/*
 * Adds a cell range to a list of ranges, merging it with a range it touches edge to edge so the
 * list holds fewer, larger rectangles. mergeRange scans the list from the end; a range already
 * containing the new one leaves the list as it is. A neighbour with the same rows that touches on
 * the left or right, or the same columns that touches above or below, is removed, and the union is
 * merged again recursively. The list is changed in place and also returned.
 */
package emo.commonkit;

import emo.doors.BasicRange;

import java.util.Vector;

/**
 * 用于将范围合并的工具类
 *
 */
public class RangeMerger {

    /**
     * 将新的范围与范围集中可以合并的范围合并为一个，
     * 遍历整个范围集进行合并处理，无法合并时将新的范围加入范围集
     *
     * @param ranges BasicRange对象的集合
     * @param nrg    要加入的范围
     * @return 合并之后的范围集合
     */
    public static Vector mergeRange(Vector ranges, BasicRange nrg) {
        int count = ranges.size();
        // The check below reads start row -1 as "no merge found yet"; mrg is set at most once per
        // call because a set is followed by return.
        BasicRange mrg = new BasicRange();
        BasicRange trg;
        for (int i = count - 1; i >= 0; i--) {
            trg = (BasicRange) ranges.elementAt(i);
            if (trg.contains(nrg)) return ranges;

            int start_r = trg.getStartRow();
            int start_c = trg.getStartColumn();
            int end_r = trg.getEndRow();
            int end_c = trg.getEndColumn();

            int start_r2 = nrg.getStartRow();
            int start_c2 = nrg.getStartColumn();
            int end_r2 = nrg.getEndRow();
            int end_c2 = nrg.getEndColumn();

            //行相同时判断左右是否相邻，列相同时判断上下是否相邻
            if ((end_r2 - start_r2) == (end_r - start_r) && start_r == start_r2) {
                // Example: trg rows 2-4, columns 1-3 and nrg rows 2-4, columns 4-6 give rows 2-4,
                // columns 1-6.
                if (end_c == (start_c2 - 1))
                    mrg.set(start_r, start_c, end_r, end_c2);
                else if (end_c2 == (start_c - 1))
                    mrg.set(start_r, start_c2, end_r, end_c);
            } else if (start_c == start_c2 && (end_c2 - start_c2) == (end_c - start_c)) {
                if (end_r == (start_r2 - 1))
                    mrg.set(start_r, start_c, end_r2, end_c);
                else if (end_r2 == (start_r - 1))
                    mrg.set(start_r2, start_c, end_r, end_c);
            }

            // The union replaces trg and may now touch another range, hence the recursive call;
            // each recursion removes one range, so it ends.
            if (-1 != mrg.getStartRow()) {
                ranges.remove(i);
                return mergeRange(ranges, mrg);
            }
        }

        // No range contains or adjoins nrg, so it is appended unchanged.
        ranges.addElement(nrg);
        return ranges;
    }


}
