package emo.chart.dialog.wizard;

import app.chart.render.AppUtil;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonobj.chart.MultiRange;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;
import java.util.ArrayList;
import java.util.Vector;

/**
 * All state is static. findRangesWithCategory resets g_data, m_knownBadLocation and rangeText; the
 * builders it calls leave their result in g_data and the orientation in seriesInRows. Calls
 * therefore must not overlap.
 */
public class SeriesRangeBuilder {

    private static Object[] g_data;
    private static MultiRange m_knownBadLocation;
    private static boolean seriesInRows = true;
    private static String rangeText = "";

    // Splits the block into series sources; stops after 256 series.
    private static void fillRanges(DoorsSheet ds, int chartID, String sheetName, int sheetID, int beginRow, int beginCol, int endRow, int endCol, boolean rows) {
        Worksheet ws = DoorsRegistry.getBook(sheetName).getSheet(sheetID);
        int curRow;
        int curCol;
        MultiRange usedForCat;
        // Whether the cell below the top-left corner holds a value, and then whether the cell to
        // its right does, selects one of the layouts below.
        boolean rowInserted = isValueCell(ws, beginRow + 1, beginCol);
        usedForCat = null;
        int count = 0;
        if (rowInserted) {
            curCol = beginCol + 1;
            if (isValueCell(ws, beginRow, curCol)) {
                curRow = beginRow;
                // Each step takes two rows: the first-column cell of curRow, the rest of curRow,
                // and the rest of the following row. On the last row of an odd count the
                // following-row source is null. Example: rows 0..4 give row pairs 0/1, 2/3 and row
                // 4 alone.
                while (curRow <= endRow) {
                    MultiRange usedForVal = new MultiRange(sheetName, sheetID, curRow, beginCol, curRow, beginCol, rows);
                    MultiRange usedForName = new MultiRange(sheetName, sheetID, curRow, curCol, curRow, endCol, rows);
                    MultiRange usedForVal1;
                    if (curRow < endRow) {
                        int curEnd = curRow + 1;
                        usedForVal1 = new MultiRange(sheetName, sheetID, curEnd, curCol, curEnd, endCol, rows);
                    } else {
                        usedForVal1 = null;
                    }
                    g_data = SeriesRangeBuilder.appendSeriesSource(g_data, ds, chartID, usedForVal, null, usedForName, usedForVal1);
                    ++count;
                    if (count > 255) break;
                    curRow += 2;
                }
            } else {
                // The top row past the first column becomes the category range for every series,
                // and pairing starts one row lower.
                usedForCat = new MultiRange(sheetName, sheetID, beginRow, curCol, beginRow, endCol, rows);
                curRow = beginRow + 1;
                while (curRow <= endRow) {
                    MultiRange usedForVal = new MultiRange(sheetName, sheetID, curRow, beginCol, curRow, beginCol, rows);
                    MultiRange usedForName = new MultiRange(sheetName, sheetID, curRow, curCol, curRow, endCol, rows);
                    MultiRange usedForVal1;
                    if (curRow < endRow) {
                        int curEnd = curRow + 1;
                        usedForVal1 = new MultiRange(sheetName, sheetID, curEnd, curCol, curEnd, endCol, rows);
                    } else {
                        usedForVal1 = null;
                    }
                    // Each series gets its own clone of the category range, so no two series share
                    // one MultiRange object.
                    MultiRange usedForCat1 = (MultiRange) usedForCat.clone();
                    g_data = SeriesRangeBuilder.appendSeriesSource(g_data, ds, chartID, usedForVal, usedForCat1, usedForName, usedForVal1);
                    ++count;
                    if (count > 255) break;
                    curRow += 2;
                }
            }
        } else {
            curCol = beginCol + 1;
            if (isValueCell(ws, beginRow, curCol)) {
                // An odd row span means an even row count, so whole rows pair up exactly. Example:
                // rows 2..5 give pairs 2/3 and 4/5.
                if ((endRow - beginRow) % 2 == 1) {
                    while (beginRow <= endRow) {
                        MultiRange usedForVal = new MultiRange(sheetName, sheetID, beginRow, beginCol, beginRow, endCol, rows);
                        MultiRange usedForVal1 = beginRow < endRow
                                ? new MultiRange(sheetName, sheetID, beginRow + 1, beginCol, beginRow + 1, endCol, rows)
                                : null;
                        g_data = SeriesRangeBuilder.appendSeriesSource(g_data, ds, chartID, null, null, usedForVal, usedForVal1);
                        ++count;
                        if (count > 255) break;
                        beginRow += 2;
                    }
                } else if ((endCol - beginCol) % 2 == 1) {
                    while (beginRow <= endRow) {
                        MultiRange usedForVal = new MultiRange(sheetName, sheetID, beginRow, beginCol, beginRow, endCol, rows);
                        MultiRange usedForVal1 = beginRow < endRow
                                ? new MultiRange(sheetName, sheetID, beginRow + 1, beginCol, beginRow + 1, endCol, rows)
                                : null;
                        g_data = SeriesRangeBuilder.appendSeriesSource(g_data, ds, chartID, null, null, usedForVal, usedForVal1);
                        ++count;
                        if (count > 255) break;
                        beginRow += 2;
                    }
                } else {
                    curRow = beginRow;
                    while (curRow <= endRow) {
                        MultiRange usedForVal = new MultiRange(sheetName, sheetID, curRow, beginCol, curRow, beginCol, rows);
                        MultiRange usedForName = new MultiRange(sheetName, sheetID, curRow, curCol, curRow, endCol, rows);
                        MultiRange usedForVal1;
                        if (curRow < endRow) {
                            int curEnd = curRow + 1;
                            usedForVal1 = new MultiRange(sheetName, sheetID, curEnd, curCol, curEnd, endCol, rows);
                        } else {
                            usedForVal1 = null;
                        }
                        g_data = SeriesRangeBuilder.appendSeriesSource(g_data, ds, chartID, usedForVal, null, usedForName, usedForVal1);
                        ++count;
                        if (count > 255) break;
                        curRow += 2;
                    }
                }
            } else if ((endRow - beginRow) % 2 == 1) {
                while (beginRow <= endRow) {
                    MultiRange usedForVal = new MultiRange(sheetName, sheetID, beginRow, beginCol, beginRow, endCol, rows);
                    MultiRange usedForVal1 = beginRow < endRow
                            ? new MultiRange(sheetName, sheetID, beginRow + 1, beginCol, beginRow + 1, endCol, rows)
                            : null;
                    g_data = SeriesRangeBuilder.appendSeriesSource(g_data, ds, chartID, null, null, usedForVal, usedForVal1);
                    ++count;
                    if (count > 255) break;
                    beginRow += 2;
                }
            } else {
                // The whole top row is the category for every series, and the remaining rows pair
                // up below it.
                usedForCat = new MultiRange(sheetName, sheetID, beginRow, beginCol, beginRow, endCol, rows);
                curRow = beginRow + 1;
                while (curRow <= endRow) {
                    MultiRange usedForVal = new MultiRange(sheetName, sheetID, curRow, beginCol, curRow, endCol, rows);
                    MultiRange usedForVal1 = curRow < endRow
                            ? new MultiRange(sheetName, sheetID, curRow + 1, beginCol, curRow + 1, endCol, rows)
                            : null;
                    MultiRange usedForCat1 = (MultiRange) usedForCat.clone();
                    g_data = SeriesRangeBuilder.appendSeriesSource(g_data, ds, chartID, null, usedForCat1, usedForVal, usedForVal1);
                    ++count;
                    if (count > 255) break;
                    curRow += 2;
                }
            }
        }
        // Records the category range last built, or null when the layout used none.
        m_knownBadLocation = usedForCat;
    }

    /**
     * Deletes the objects stored for series sIdx and its data points, then repairs group
     * numbering, series order and the chart-wide type. Does nothing for a negative index or a
     * chart without series.
     */
    public static void refreshChartModel(DoorsSheet ds, int dID, int sIdx) {
        int[] indices = ChartDataUtils.getSeriesIndices(ds, dID, false);
        if (sIdx < 0 || indices == null) {
            return;
        }
        // Group, flag and category index are read before the removals below. The later steps use
        // these saved values.
        int g = ChartAttrUtil.readIntOthers(ds, dID, 655360, sIdx, 16242);
        boolean di = ChartAttrUtil.readIntAttrStored(ds, dID, 655360, sIdx, -180) == 1;
        int cat = ChartAttrUtil.getCategoryIndex(ds, dID, sIdx);
        // remove many attr with value
        ChartDataUtils.removeObject(ds, dID, 720896, sIdx);
        ChartDataUtils.removeObject(ds, dID, 655360, sIdx);
        ChartDataUtils.removeObject(ds, dID, 524288, sIdx);
        // update data point
        int[] inum1 = ChartDataUtils.getDataPointIndicesByGroup(ds, dID, sIdx);
        if (inum1 != null) {
            for (int n : inum1) {
                ChartDataUtils.removeObject(ds, dID, 327680, n);
            }
        }
        // Stops when the removal left no series at all.
        int[] rindices = ChartDataUtils.getSeriesIndices(ds, dID, false);
        if (rindices == null) {
            return;
        }
        // With no visible series left, the per-series and chart-wide settings below are cleared
        // and refilled.
        if (ChartDataUtils.getVisibleSeriesIndices(ds, dID, true) == null) {
            indices = ChartDataUtils.getSeriesIndices(ds, dID, false);
            for (int i = 0; i < indices.length; i++) {
                ChartDataUtils.clearAttrValue(ds, dID, 655360, indices[i], -1, -180, true);
            }
            ChartAttrUtil.setIntAttrSimple(ds, dID, 196608, -197, ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(ChartAttrUtil.readIntAttrStoredFlag(ds, dID, 196608, -197), false, 6), false, 7));
            ChartDataUtils.removeObject(ds, dID, 131072, 2);
            ChartDataUtils.removeObject(ds, dID, 131072, 3);
            ChartDataUtils.clearAttrValue(ds, dID, 196608, -1, -1, 58, true);
            // Each of the following reads a value for imask and copies it into row 58 only when it
            // is not Integer.MAX_VALUE, which these reads use to mean "no value".
            int imask = ChartAttrUtil.readIntAttrStoredFlag(ds, dID, 196608, 59);
            int id1 = ChartAttrUtil.readIntAttrOrDefault(ds, 268435503, imask, -133, false);
            if (id1 != Integer.MAX_VALUE) {
                ChartAttrUtil.setIntAttrRow(ds, dID, 196608, 58, -133, id1);
            }
            int id2 = ChartAttrUtil.readIntAttrOrDefault(ds, 268435503, imask, -132, false);
            if (id2 != Integer.MAX_VALUE) {
                ChartAttrUtil.setIntAttrRow(ds, dID, 196608, 58, -132, id2);
            }
            int id3 = ChartAttrUtil.readIntAttrOrDefault(ds, 268435503, imask, -130, false);
            if (id3 != Integer.MAX_VALUE) {
                ChartAttrUtil.setIntAttrRow(ds, dID, 196608, 58, -130, id3);
            }
            int id4 = ChartAttrUtil.readIntAttrOrDefault(ds, 268435503, imask, -129, false);
            if (id4 != Integer.MAX_VALUE) {
                ChartAttrUtil.setIntAttrRow(ds, dID, 196608, 58, -129, id4);
            }
            int id5 = ChartAttrUtil.readIntAttrOrDefault(ds, 268435503, imask, -126, false);
            if (id5 != Integer.MAX_VALUE) {
                ChartAttrUtil.setIntAttrRow(ds, dID, 196608, 58, -126, id5);
            }
            int id6 = ChartAttrUtil.readIntAttrOrDefault(ds, 268435503, imask, -124, false);
            if (id6 != Integer.MAX_VALUE) {
                ChartAttrUtil.setIntAttrRow(ds, dID, 196608, 58, -124, id6);
            }
            int id7 = ChartAttrUtil.readIntAttrOrDefault(ds, 268435503, imask, -121, false);
            if (id7 != Integer.MAX_VALUE) {
                ChartAttrUtil.setIntAttrRow(ds, dID, 196608, 58, -121, id7);
            }
            int id8 = ChartAttrUtil.readIntAttrOrDefault(ds, 268435503, imask, -120, false);
            if (id8 != Integer.MAX_VALUE) {
                ChartAttrUtil.setIntAttrRow(ds, dID, 196608, 58, -120, id8);
            }
            int id9 = ChartAttrUtil.readIntAttrOrDefault(ds, 268435503, imask, -119, false);
            if (id9 != Integer.MAX_VALUE) {
                ChartAttrUtil.setIntAttrRow(ds, dID, 196608, 58, -119, id9);
            }
            int id10 = ChartAttrUtil.readIntAttrOrDefault(ds, 268435503, imask, 77, false);
            if (id10 != Integer.MAX_VALUE) {
                ChartAttrUtil.setIntAttrRow(ds, dID, 196608, 58, 77, id10);
            }
            int id11 = ChartAttrUtil.readIntAttrOrDefault(ds, 268435503, imask, 63, false);
            if (id11 != Integer.MAX_VALUE) {
                ChartAttrUtil.setIntAttrRow(ds, dID, 196608, 58, 63, id11);
            }
            int id12 = ChartAttrUtil.readIntAttrOrDefault(ds, 268435503, imask, 78, false);
            if (id12 != Integer.MAX_VALUE) {
                ChartAttrUtil.setIntAttrRow(ds, dID, 196608, 58, 78, id12);
            }
            int id13 = ChartAttrUtil.readIntAttrOrDefault(ds, 268435503, imask, 64, false);
            if (id13 != Integer.MAX_VALUE) {
                ChartAttrUtil.setIntAttrRow(ds, dID, 196608, 58, 64, id13);
            }
            int id14 = ChartAttrUtil.readIntAttrOrDefault(ds, 268435503, imask, 81, false);
            if (id14 != Integer.MAX_VALUE) {
                ChartAttrUtil.setIntAttrRow(ds, dID, 196608, 58, 81, id14);
            }
            int id15 = ChartAttrUtil.readIntAttrOrDefault(ds, 268435503, imask, -460, false);
            if (id15 != Integer.MAX_VALUE) {
                ChartAttrUtil.setIntAttrRow(ds, dID, 196608, 58, -460, id15);
            }
            int id16 = ChartAttrUtil.readIntAttrOrDefault(ds, 268435503, imask, -458, false);
            if (id16 != Integer.MAX_VALUE) {
                ChartAttrUtil.setIntAttrRow(ds, dID, 196608, 58, -458, id16);
            }
            ChartDataUtils.clearAttrValue(ds, dID, 196608, -1, -1, 59, true);
        }
        // When the removed series was the last one in group g, every group above g is renumbered
        // down by one so the numbering stays gapless. An unset group reads as 0. Example: groups
        // 0, 1, 2 with group 1 emptied leave groups 0 and 1.
        int[] groupIndices = ChartDataUtils.getSeriesIndicesOfGroup(ds, dID, g);
        if (groupIndices == null) {
            for (int i = 0; i < rindices.length; i++) {
                int idx = ChartAttrUtil.readIntOthers(ds, dID, 655360, rindices[i], 16242);
                if (idx == Integer.MAX_VALUE) {
                    idx = 0;
                }
                if (g < idx) {
                    ChartAttrUtil.setIntAttrNoLog(ds, dID, 655360, rindices[i], 16242, idx - 1);
                }
            }
            if (!di) {
                ChartDataUtils.removeObject(ds, dID, 131072, 2);
                ChartDataUtils.removeObject(ds, dID, 131072, 3);
                ChartAttrUtil.setIntAttrSimple(ds, dID, 196608, -197, ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(ChartAttrUtil.readIntAttrStoredFlag(ds, dID, 196608, -197), true, 4), true, 5), false, 6), false, 7));
            }

            int top = ChartAttrUtil.nextSeriesOrder(ds, dID);
            int type1 = -1;
            int type2 = -1;

            // type1 and type2 come from the first group, in group order, whose type matches. They
            // stay -1 when no group matches.
            for (int ti = 0; ti < top; ti++) {
                int[] tempSerIndices = ChartDataUtils.getSeriesIndicesOfGroup(ds, dID, ti);
                if (tempSerIndices == null) {
                    continue;
                }

                // get chart type
                int type = ChartAttrUtil.getCategoryIndex(ds, dID, tempSerIndices[0]) >> 16;
                if (type1 == -1) {
                    if (type == 3) {
                        type1 = 1;
                    } else if (type == 6) {
                        type1 = 0;
                    }
                }

                if (type2 == -1) {
                    if (type == 0) {
                        type2 = 1;
                    } else if (type == 1) {
                        type2 = 0;
                    }
                }
            }
            ChartDataUtils.reorderSeriesByType(ds, dID, type1, type2);

            // cat was saved before the removal; its upper 16 bits give the type applied here.
            applyChartType(ds, dID, -1, cat >> 16);
            ChartDataUtils.updateChartAttrs(ds, dID, false);
        }
        // reset type in other
        int temp = ChartDataUtils.getUniformChartType(ds, dID);
        // -1 means the remaining series share no single type, and the stored value is left
        // unchanged.
        if (temp != -1) {
            ChartAttrUtil.setOthersInt(ds, dID, 196608, 16209, temp);
        }

    }

    /**
     * Drops every range that lies entirely inside another, in place. Of two equal ranges the
     * earlier one is kept. Null entries are skipped and stay in the vector. After each removal the
     * scan restarts by recursion because indices have shifted, so recursion depth grows with the
     * number of removals.
     */
    public static void removeContainedRanges(Vector ranges) {
        if (ranges == null || ranges.size() == 0) {
            return;
        }
        if (ranges.size() == 1) {
            return;
        }
        int size = ranges.size();
        for (int i = 0; i < size; ++i) {
            BasicRange range1 = (BasicRange) ranges.get(i);
            if (range1 == null) {
                continue;
            }
            for (int j = i + 1; j < size; ++j) {
                BasicRange range2 = (BasicRange) ranges.get(j);
                if (range2 == null) {
                    continue;
                }
                if (range1.getStartRow() <= range2.getStartRow() && range1.getEndRow() >= range2.getEndRow() && range1.getStartColumn() <= range2.getStartColumn() && range1.getEndColumn() >= range2.getEndColumn()) {
                    ranges.remove(j);
                    SeriesRangeBuilder.removeContainedRanges(ranges);
                    return;
                }
                if (range2.getStartRow() > range1.getStartRow() || range2.getEndRow() < range1.getEndRow() || range2.getStartColumn() > range1.getStartColumn() || range2.getEndColumn() < range1.getEndColumn()) {
                    continue;
                }
                ranges.remove(i);
                SeriesRangeBuilder.removeContainedRanges(ranges);
                return;
            }
        }
    }

    /**
     * Same as findRangesWithCategory with no category index (-1).
     */
    private static boolean findRanges(DoorsSheet ds, int chartID, int seriesNameOrientation, Worksheet ws, ArrayList range, int selectType, boolean mod_ranges_while_user_moves) {
        return SeriesRangeBuilder.findRangesWithCategory(ds, chartID, seriesNameOrientation, ws, range, selectType, mod_ranges_while_user_moves, -1);
    }

    /**
     * Widens each single-cell entry among the first four whose cell is the top-left corner of a
     * merged area to that whole area, then hands the array to the active view. A non-null array
     * needs at least four elements. Returns before touching the view when no sheet is active.
     */
    private static void applyMergedRanges(BasicRange[] range) {
        int id = DoorsRegistry.getActiveBook().getActiveSheetID();
        if (id < 0) {
            return;
        }
        Vector mv = DoorsRegistry.getActiveBook().getSheet(id).getMergeVector();
        if (range != null && mv != null) {
            BasicRange mr;
            int i;
            BasicRange r;
            int matchStartRow;
            int matchStartCol;
            int mvSize = mv.size();
            for (int index = 0; index < 4; ++index) {
                r = range[index];

                if (r == null) {
                    continue;
                }

                matchStartRow = r.getStartRow();
                matchStartCol = r.getStartColumn();

                // Entries covering more than one cell are left as they are.
                if (matchStartRow != r.getEndRow() || matchStartCol != r.getEndColumn()) {
                    continue;
                }

                for (i = 0; i < mvSize; ++i) {
                    mr = (BasicRange) mv.elementAt(i);
                    if (matchStartRow != mr.getStartRow() || matchStartCol != mr.getStartColumn()) {
                        continue;
                    }
                    r.setEndRow(mr.getEndRow());
                    r.setEndColumn(mr.getEndColumn());
                }
            }
        }
        SheetView sv = MainApp.getInstance().getActiveTable();
        if (sv != null) {
            sv.performAction(41, range);
            sv.invalidate();
        }
    }

    // 将value保留15位有效数字，不四舍五入
    private static double roundToPrecision(double value) {
        // String.valueOf switches to E notation for large and small magnitudes; both forms are
        // handled below.
        String s = String.valueOf(value).toUpperCase();
        if (s.length() == 0) {
            return 0;
        }
        String sign = "";
        if (s.charAt(0) == '-') {
            s = s.substring(1);
            sign = "-";
        }
        String s2 = "";
        String intPart, decPart, expPart;
        int decPoint = s.indexOf('.');
        // tmpBuffer is the static AppUtil.sharedBuffer. It is cleared before each use here, so
        // anything it held beforehand is lost.
        StringBuffer tmpBuffer = AppUtil.sharedBuffer;
        tmpBuffer.setLength(0);
        int exp = 0;
        if (decPoint > 0) {
            intPart = s.substring(0, decPoint);
            decPart = s.substring(decPoint + 1);
            int ePoint = decPart.indexOf('E');
            if (ePoint > 0) {
                tmpBuffer.setLength(0);
                expPart = decPart.substring(0, ePoint);
                exp = Integer.parseInt(s.substring(decPoint + ePoint + 2));
                if (exp >= 0) {
                    tmpBuffer.append(intPart);
                    // With a non-negative exponent the mantissa is written out in plain digits.
                    // The first exp fraction digits join the integer part, padded with zeros when
                    // the fraction is shorter, and any remaining digits stay as the fraction.
                    // Example: "1.25E3" gives integer "1250"; "1.2345E2" gives "123" and fraction
                    // "45".
                    if (exp > expPart.length()) {
                        tmpBuffer.append(expPart);
                        int len = expPart.length();
                        for (int i = 0; i < exp - len; ++i) {
                            tmpBuffer.append('0');
                        }
                    } else {
                        tmpBuffer.append(expPart.substring(0, exp));
                        s2 = expPart.substring(exp, ePoint);
                    }
                    s = tmpBuffer.toString();
                } else {
                    s = intPart;
                    s2 = expPart;
                }
            } else {
                s = intPart;
                s2 = decPart;
            }
        } else {
            s = "";
        }
        int len = s.length();
        // Integer digits past the fifteenth are replaced by zeros, not rounded. Example:
        // 1.2345678901234567E18 expands to "1234567890123456700" and becomes
        // "1234567890123450000".
        if (len > 15) {
            tmpBuffer.setLength(0);
            tmpBuffer.append(s.substring(0, 15));
            len = s.length() - 15;
            for (int i = 0; i < len; ++i) {
                tmpBuffer.append('0');
            }
            s = tmpBuffer.toString();
        }
        len = s.length();
        // A lone "0" integer part counts as no significant digits, so values below 1 keep up to 15
        // fraction digits.
        if (s.length() == 1 && s.charAt(0) == '0') {
            --len;
        }
        // Fraction digits are cut to 15 minus the integer digit count, again without rounding.
        // Example: "123.45678901234568" keeps 12 fraction digits and yields 123.456789012345.
        if (len < 15 && s2.length() > (len = 15 - len)) {
            s2 = s2.substring(0, len);
        }
        if (s2.length() > 0) {
            s = sign + s + "." + s2;
        } else {
            s = sign + s;
        }
        if (exp < 0) {
            s = s + "E" + String.valueOf(exp);
        }
        double val = Double.parseDouble(s);
        return val;
    }

    private static boolean findRangesWithCategory(DoorsSheet ds, int
            chartID, int seriesNameOrientation, Worksheet ws, ArrayList range, int selectType, boolean mod_ranges_while_user_moves, int serCate_idx) {
        // Returns false for a missing sheet or a null or empty range list.
        if (ws == null || range == null || range.size() < 1) {
            return false;
        }
        // Clears the results of any earlier call, so a failed build leaves nothing behind.
        g_data = null;
        m_knownBadLocation = null;
        rangeText = "";
        int iSheetID = ws.getID();
        String sheetName = ws.getParent().getName();
        // selectType 0 lets the builder choose the orientation, 1 means series in rows, and any
        // other value means columns.
        if (SeriesRangeBuilder.isTiledPattern(range)) {
            if (selectType == 0) {
                seriesInRows = SeriesRangeBuilder.swapSeriesLists(ds, chartID, seriesNameOrientation, sheetName, iSheetID, range, mod_ranges_while_user_moves);
            } else if (selectType == 1) {
                seriesInRows = true;
                SeriesRangeBuilder.fillSelectionRanges(ds, chartID, seriesNameOrientation, sheetName, iSheetID, range,
                        mod_ranges_while_user_moves);
            } else {
                seriesInRows = false;
                SeriesRangeBuilder.addRangeSeries(ds, chartID, seriesNameOrientation, sheetName, iSheetID, range, mod_ranges_while_user_moves);
            }
            if (g_data == null) {
                return false;
            }
        } else {
            BasicRange r = (BasicRange) range.get(0);
            if (selectType == 0) {
                selectType = SeriesRangeBuilder.swapRangeSets(ds, chartID, seriesNameOrientation, r, sheetName, iSheetID,
                        mod_ranges_while_user_moves);
                if (selectType == 0) {
                    seriesInRows = true;
                } else if (selectType == 1) {
                    seriesInRows = false;
                }
            } else if (selectType == 1) {
                seriesInRows = true;
                SeriesRangeBuilder.buildRangesMode(ds, chartID, seriesNameOrientation, sheetName, iSheetID, r.getStartRow(),
                        r.getStartColumn(), r.getEndRow(), r.getEndColumn(), mod_ranges_while_user_moves, serCate_idx);
            } else {
                seriesInRows = false;
                SeriesRangeBuilder.buildSelectionRanges(ds, chartID, seriesNameOrientation, sheetName, iSheetID, r.getStartRow(),
                        r.getStartColumn(), r.getEndRow(), r.getEndColumn(), mod_ranges_while_user_moves, serCate_idx);
            }
            if (range.size() > 1) {
                SeriesRangeBuilder.filterRangesByWidth(ds, chartID, range, seriesInRows, ws);
                // With several ranges and no orientation chosen, both layouts are built and the
                // one yielding fewer series wins; a tie goes to rows. State is reset before each
                // build, so each result stands alone.
                if (selectType == -1) {
                    m_knownBadLocation = null;
                    g_data = null;
                    SeriesRangeBuilder.fillSeriesRanges(ds, chartID, seriesNameOrientation, sheetName, iSheetID, range,
                            mod_ranges_while_user_moves);
                    Object[] data1 = g_data;
                    g_data = null;
                    m_knownBadLocation = null;
                    SeriesRangeBuilder.buildRanges(ds, chartID, seriesNameOrientation, sheetName, iSheetID, range, mod_ranges_while_user_moves);
                    Object[] data2 = g_data;
                    if (data1 == null || data2 == null) {
                        return false;
                    }
                    if (data1.length <= data2.length) {
                        seriesInRows = true;
                        g_data = data1;
                    } else {
                        seriesInRows = false;
                        g_data = data2;
                    }
                    return true;
                }
                if (seriesInRows) {
                    SeriesRangeBuilder.fillSeriesRanges(ds, chartID, seriesNameOrientation, sheetName, iSheetID, range, mod_ranges_while_user_moves);
                    return true;
                }
                SeriesRangeBuilder.buildRanges(ds, chartID, seriesNameOrientation, sheetName, iSheetID, range, mod_ranges_while_user_moves);
                return false;
            }
            // A single range succeeds only when at least one series source was built.
            if (g_data == null || range.size() != 1 || g_data.length <= 0) {
                return false;
            }
        }
        return true;
    }

}
