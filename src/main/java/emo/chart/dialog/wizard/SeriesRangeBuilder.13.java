package emo.chart.dialog.wizard;

import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;
import java.util.ArrayList;

/**
 * Builds chart series sources from worksheet ranges and clears per-series formatting when the fill
 * mode changes. State lives in static fields and is shared by every caller.
 */
public class SeriesRangeBuilder {

    /**
     * Each build appends to this array and nothing in this class clears it, so sources from
     * earlier builds stay in front of new ones.
     */
    private static Object[] cachedSources = null;
    /**
     * Set only on the single-empty-cell path of buildRanges. The other path clones it into each
     * new source, so it stays null there until that first path has run.
     */
    private static MultiRange lastRange = null;
    private static boolean initialized = true;

    /**
     * Resets attributes that conflict with the chosen fill mode, either for all series (groupIdx <
     * 0) or for the one group given. Unlisted selectType values change nothing.
     */
    public static void applyFillMode(DoorsSheet addr, int sheetInt, int selectType, int selectRows, int groupIdx) {
        int[] sel = null;
        int[] groupTrendLines = null;
        int[] sel3 = null;
        // A negative groupIdx selects every series; any other value selects exactly that group and
        // its trend lines.
        if (groupIdx < 0) {
            sel = ChartDataUtils.getSeriesIndices(addr, sheetInt, false);
            // This is the only early exit. In the group path sel always holds one entry, while
            // sel3 and groupTrendLines may be null and are checked before use.
            if (sel == null) {
                return;
            }
            sel3 = ChartDataUtils.getDataPointIndices(addr, sheetInt);
        } else {
            sel = new int[]{groupIdx};
            sel3 = ChartDataUtils.getDataPointIndicesByGroup(addr, sheetInt, groupIdx);
            groupTrendLines = ChartDataUtils.getTrendLinesByGroup(addr, sheetInt, groupIdx);
        }
        switch (selectType) {
            case 0:
            case 1: {
                // Here selectRows 0 keeps trend lines; any other value removes them, chart-wide or
                // for the group only.
                if (selectRows != 0) {
                    if (groupIdx < 0) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 196608, -1, -1, 16206, false);
                    } else if (groupTrendLines != null) {
                        for (int iter : groupTrendLines) {
                            ChartDataUtils.removeObject(addr, sheetInt, 851968, iter);
                        }
                    }
                }
                for (int s : sel) {
                    ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 30, true);
                }
                if (sel3 != null) {
                    for (int dp : sel3) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 327680, dp, -1, 30, true);
                    }
                }
                break;
            }
            case 2: {
                boolean clearLines = false;
                // For these modes, trend lines of the series in the group named by the group's own
                // attribute are removed as well, not only the selected group's.
                if (selectRows == 1 || selectRows == 2 || selectRows == 4 || selectRows == 5) {
                    if (groupIdx < 0) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 196608, -1, -1, 16206, false);
                    } else if (groupTrendLines != null) {
                        for (int iter : groupTrendLines) {
                            ChartDataUtils.removeObject(addr, sheetInt, 851968, iter);
                        }
                    }
                    int secIdx = ChartAttrUtil.readIntOthers(addr, sheetInt, 655360, groupIdx, 16242);
                    int[] secondaryIndices = ChartDataUtils.getSeriesIndicesOfGroupFiltered(addr, sheetInt, secIdx, false);
                    if (secondaryIndices != null) {
                        for (int index : secondaryIndices) {
                            int[] group = ChartDataUtils.getTrendLinesByGroup(addr, sheetInt, index);
                            if (group != null) {
                                for (int iter : group) {
                                    ChartDataUtils.removeObject(addr, sheetInt, 851968, iter);
                                }
                            }
                        }
                    }
                }
                // Only modes 0 to 2 also clear attribute 30; 4 and 5 remove trend lines but keep
                // it.
                if (selectRows == 0 || selectRows == 1 || selectRows == 2) {
                    clearLines = true;
                }
                for (int s : sel) {
                    ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 66, true);
                    if (clearLines) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 30, true);
                    }
                }
                if (sel3 != null) {
                    for (int dp : sel3) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 327680, dp, -1, 68, true);
                        if (clearLines) {
                            ChartDataUtils.clearAttrValue(addr, sheetInt, 327680, dp, -1, 30, true);
                        }
                    }
                }
                break;
            }
            case 3:
            case 6: {
                if (groupIdx < 0) {
                    ChartDataUtils.clearAttrValue(addr, sheetInt, 196608, -1, -1, 16206, false);
                } else if (groupTrendLines != null) {
                    for (int iter : groupTrendLines) {
                        ChartDataUtils.removeObject(addr, sheetInt, 851968, iter);
                    }
                }
                for (int s : sel) {
                    ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 30, true);
                }
                if (sel3 != null) {
                    for (int dp : sel3) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 327680, dp, -1, 30, true);
                    }
                }
                break;
            }
            case 4: {
                for (int s : sel) {
                    ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 66, true);
                    // selectRows 3 and 4 set 16397 to 1 instead of clearing it, and values above 4
                    // only clear 66. Data points below react only to 0 and 2.
                    if (selectRows == 0) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 72, true);
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 16397, false);
                    } else if (selectRows == 1) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 16397, false);
                    } else if (selectRows == 2) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 30, true);
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 16397, false);
                    } else if (selectRows == 3) {
                        ChartAttrUtil.setIntAttrNoLog(addr, sheetInt, 655360, s, 16397, 1);
                    } else if (selectRows == 4) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 30, true);
                        ChartAttrUtil.setIntAttrNoLog(addr, sheetInt, 655360, s, 16397, 1);
                    }
                }
                if (sel3 != null) {
                    for (int dp : sel3) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 327680, dp, -1, 68, true);
                        if (selectRows == 0) {
                            ChartDataUtils.clearAttrValue(addr, sheetInt, 327680, dp, -1, 74, true);
                        } else if (selectRows == 2) {
                            ChartDataUtils.clearAttrValue(addr, sheetInt, 327680, dp, -1, 30, true);
                        }
                    }
                }
                break;
            }
            case 5: {
                if (selectRows != 0) {
                    if (groupIdx < 0) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 196608, -1, -1, 16206, false);
                    } else if (groupTrendLines != null) {
                        for (int iter : groupTrendLines) {
                            ChartDataUtils.removeObject(addr, sheetInt, 851968, iter);
                        }
                    }
                }
                for (int s : sel) {
                    ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 30, true);
                }
                if (sel3 != null) {
                    for (int dp : sel3) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 327680, dp, -1, 30, true);
                    }
                }
                break;
            }
            case 7: {
                if (groupIdx < 0) {
                    ChartDataUtils.clearAttrValue(addr, sheetInt, 196608, -1, -1, 16206, false);
                } else if (groupTrendLines != null) {
                    for (int iter : groupTrendLines) {
                        ChartDataUtils.removeObject(addr, sheetInt, 851968, iter);
                    }
                }
                if (selectRows == 0) {
                    for (int s : sel) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 30, true);
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 66, true);
                    }
                    if (sel3 != null) {
                        for (int dp : sel3) {
                            ChartDataUtils.clearAttrValue(addr, sheetInt, 327680, dp, -1, 30, true);
                            ChartDataUtils.clearAttrValue(addr, sheetInt, 327680, dp, -1, 68, true);
                        }
                    }
                } else if (selectRows == 1) {
                    for (int s : sel) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 66, true);
                    }
                    if (sel3 != null) {
                        for (int dp : sel3) {
                            ChartDataUtils.clearAttrValue(addr, sheetInt, 327680, dp, -1, 68, true);
                        }
                    }
                } else if (selectRows == 2) {
                    for (int s : sel) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 30, true);
                    }
                    if (sel3 != null) {
                        for (int dp : sel3) {
                            ChartDataUtils.clearAttrValue(addr, sheetInt, 327680, dp, -1, 30, true);
                        }
                    }
                }
                // The flag word is updated only when bit 5 is still clear. The companion value at
                // -139 is written in the same step, so a chart that already has the bit keeps its
                // stored -139 value.
                int flags = ChartAttrUtil.readIntAttrFull(addr, sheetInt, 131072, 0, 29, -140);
                if (!ChartAttrUtil.isBitSet(flags, 5)) {
                    flags = ChartAttrUtil.setBitFlag(flags, true, 5);
                    ChartAttrUtil.setIntAttrStored(addr, sheetInt, 131072, 0, 29, -140, flags);
                    ChartAttrUtil.setIntAttrStored(addr, sheetInt, 131072, 0, 29, -139, 1);
                }
                break;
            }
            case 8: {
                for (int s : sel) {
                    ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 30, true);
                }
                if (sel3 != null) {
                    for (int dp : sel3) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 327680, dp, -1, 30, true);
                    }
                }
                break;
            }
            // These modes touch only the chart-level attribute and ignore sel and sel3.
            case 10:
            case 11:
            case 12: {
                ChartDataUtils.clearAttrValue(addr, sheetInt, 196608, -1, -1, 16206, false);
                break;
            }
        }
    }

    /**
     * Appends one SeriesSource per column of list entries 1 onward; entry 0 is used only as the
     * header/category block on the first path. Column j of a block gives the name at row tr and
     * values from the rows below. Each call adds at most 256 sources per branch.
     */
    private static void buildRanges(DoorsSheet addr, int sheetInt, int selectType, String bookName, int sheetIdx, ArrayList list, boolean autoType) {
        Worksheet sheet = DoorsRegistry.getBook(bookName).getSheet(sheetIdx);
        int size = list.size();
        // Both paths read list.get(0), so list must not be empty. The else path also indexes
        // cachedSources[0], so the cache must already hold a source by then.
        if (isSingleEmptyCell(list, sheet)) {
            BasicRange range0 = (BasicRange) list.get(0);
            int currentNo = 0;
            MultiRange lastRg = new MultiRange(bookName, sheetIdx,
                    range0.getStartRow(), range0.getStartColumn(),
                    range0.getEndRow(), range0.getEndColumn(), autoType);
            // Default modes make one plain name/values source per column. Mode 4 adds a copy of
            // the first block as a second range, and mode 8 pairs columns.
            if (selectType != 4 && selectType != 8) {
                outerLoop:
                for (int i = 1; i < size; ++i) {
                    BasicRange range1 = (BasicRange) list.get(i);
                    int tr = range1.getStartRow(),
                            tc = range1.getStartColumn(),
                            br = range1.getEndRow(),
                            bc = range1.getEndColumn();
                    for (int j = tc; j <= bc; ++j) {
                        MultiRange rg1 = new MultiRange(bookName, sheetIdx, tr, j, tr, j, autoType);
                        MultiRange rg2 = new MultiRange(bookName, sheetIdx, tr + 1, j, br, j, autoType);
                        cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, rg1, null, rg2, null);
                        // The counter is checked after the append. For example, the 256th append
                        // raises it to 256 and stops the loop, so at most 256 sources are added.
                        if (++currentNo > 255) {
                            break outerLoop;
                        }
                    }
                }
            } else if (selectType == 4) {
                outerLoop2:
                for (int i = 1, no = 0; i < size; ++i) {
                    BasicRange range1 = (BasicRange) list.get(i);
                    int tr = range1.getStartRow(),
                            tc = range1.getStartColumn(),
                            br = range1.getEndRow(),
                            bc = range1.getEndColumn();
                    for (int j = tc; j <= bc; ++j) {
                        MultiRange rg1 = new MultiRange(bookName, sheetIdx, tr, j, tr, j, autoType);
                        MultiRange rg2 = new MultiRange(bookName, sheetIdx, tr + 1, j, br, j, autoType);
                        // Each source gets its own clone, so no two sources hold the same
                        // MultiRange instance.
                        MultiRange cxyRg = (MultiRange) lastRg.clone();
                        cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, rg1, cxyRg, rg2, null);
                        if (++no > 255) {
                            break outerLoop2;
                        }
                    }
                }
            } else {
                SeriesSource lastSrc = null;
                // isFirst is false only when the last cached source still lacks its 16239 range;
                // lastSrc is assigned only in that case, and the first column here then fills that
                // range.
                boolean isFirst = (cachedSources == null || cachedSources.length <= 0)
                        || findSeriesRange(lastSrc = (SeriesSource) cachedSources[cachedSources.length - 1], 16239, addr, sheetInt) != null;
                MultiRange rg1 = null;
                MultiRange rg2 = null;
                MultiRange cxyRg = lastRg;
                // parity of the columns consumed so far decides whether the next block starts with an x column
                int parity = isFirst ? 0 : 1;
                int no = 0;
                outerLoop3:
                for (int k = 1; k < size; ++k) {
                    BasicRange range1 = (BasicRange) list.get(k);
                    int tr = range1.getStartRow(),
                            tc = range1.getStartColumn(),
                            br = range1.getEndRow(),
                            bc = range1.getEndColumn();
                    int j;
                    // A pending half pair exists. At k == 1 it is the last cached source. For a
                    // later block it is the rg1/rg2 left by the previous block's odd last column,
                    // completed with this block's first column.
                    if (!isFirst) {
                        MultiRange xyRg = new MultiRange(bookName, sheetIdx, tr + 1, tc, br, tc, autoType);
                        if (k == 1) {
                            setSeriesRange(lastSrc, 16239, addr, sheetInt, xyRg);
                        } else {
                            MultiRange cxyRg2 = (MultiRange) lastRg.clone();
                            cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, rg1, cxyRg2, rg2, xyRg);
                        }
                        j = tc + 1;
                    } else {
                        j = tc;
                    }
                    for (; j <= bc; j += 2) {
                        rg1 = new MultiRange(bookName, sheetIdx, tr, j, tr, j, autoType);
                        rg2 = new MultiRange(bookName, sheetIdx, tr + 1, j, br, j, autoType);
                        cxyRg = (MultiRange) lastRg.clone();
                        // Columns are taken two at a time: j gives name and values, j + 1 the
                        // second range.
                        if (j < bc) {
                            MultiRange xyRg = new MultiRange(bookName, sheetIdx, tr + 1, j + 1, br, j + 1, autoType);
                            cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, rg1, cxyRg, rg2, xyRg);
                            if (++no > 255) {
                                break outerLoop3;
                            }
                        } else if (k == size - 1) {
                            cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, rg1, cxyRg, rg2, null);
                            if (++no > 255) {
                                break outerLoop3;
                            }
                        }
                    }
                    // For example, starting with parity 0, a 3-column block gives 3 (odd), so the
                    // next block's first column completes the pending pair. A following 2-column
                    // block gives 5, still odd.
                    parity = parity + (bc - tc) + 1;
                    isFirst = parity % 2 == 0;
                }
            }
            // Kept so later calls on the else path can clone this header block into their sources.
            lastRange = lastRg;
        } else {
            int no = 0;
            // The first cached source's 16236 range decides how many leading rows of each block
            // are treated as header.
            MultiRange crg = findSeriesRange((SeriesSource) cachedSources[0], 16236, addr, sheetInt);
            int headerRow = 0;
            if (crg != null && (crg.getEndColumns() != null || crg.getEndRows() != null
                    || crg.getStartColumns() != null || crg.getStartRows() != null)
                    && crg.getEndColumns().length == 1
                    && crg.getEndRows().length == 1
                    && crg.getStartColumns().length == 1
                    && crg.getStartRows().length == 1) {
                // The column span sets the row count. For example, columns 2..3 give headerRow 2,
                // so a block's rows tr..tr+1 become the name and the rest the values.
                headerRow = crg.getEndColumns()[0] - crg.getStartColumns()[0] + 1;
            }
            if (selectType != 4 && selectType != 8) {
                for (int i = 1; i < size; ++i) {
                    BasicRange range1 = (BasicRange) list.get(i);
                    int tr = range1.getStartRow(),
                            tc = range1.getStartColumn(),
                            br = range1.getEndRow(),
                            bc = range1.getEndColumn();
                    for (int j = tc; j <= bc; ++j) {
                        // With headerRow 0 the source has no name range, and values start at tr.
                        MultiRange lxRg = headerRow > 0
                                ? new MultiRange(bookName, sheetIdx, tr, j, tr + headerRow - 1, j, autoType)
                                : null;
                        MultiRange crg2 = new MultiRange(bookName, sheetIdx, tr + headerRow, j, br, j, autoType);
                        cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, lxRg, null, crg2, null);
                        if (++no > 255) {
                            return;
                        }
                    }
                }
            } else if (selectType == 4) {
                MultiRange lxRg2 = null;
                for (int i = 1; i < size; ++i) {
                    BasicRange range1 = (BasicRange) list.get(i);
                    int tr = range1.getStartRow(),
                            tc = range1.getStartColumn(),
                            br = range1.getEndRow(),
                            bc = range1.getEndColumn();
                    for (int j = tc; j <= bc; ++j) {
                        MultiRange lxRg;
                        if (headerRow > 0) {
                            lxRg = new MultiRange(bookName, sheetIdx, tr, j, tr + headerRow - 1, j, autoType);
                        } else {
                            lxRg = null;
                        }
                        MultiRange crg2 = new MultiRange(bookName, sheetIdx, tr + headerRow, j, br, j, autoType);
                        // If lastRange is null, lxRg2 keeps whatever clone an earlier column
                        // produced, or null before any.
                        MultiRange lastRg2 = lastRange;
                        if (lastRg2 != null) {
                            lxRg2 = (MultiRange) lastRg2.clone();
                        }
                        cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, lxRg, lxRg2, crg2, null);
                        if (++no > 255) {
                            return;
                        }
                    }
                }
            } else {
                SeriesSource lastSrc = null;
                boolean isFirst = (cachedSources == null || cachedSources.length <= 0)
                        || findSeriesRange(lastSrc = (SeriesSource) cachedSources[cachedSources.length - 1], 16239, addr, sheetInt) != null;
                MultiRange rg1 = null;
                MultiRange rg2 = null;
                MultiRange cxyRg = null;
                // parity of the columns consumed so far decides whether the next block starts with an x column
                int parity = isFirst ? 0 : 1;
                for (int k = 1; k < size; ++k) {
                    BasicRange range1 = (BasicRange) list.get(k);
                    int tr = range1.getStartRow(),
                            tc = range1.getStartColumn(),
                            br = range1.getEndRow(),
                            bc = range1.getEndColumn();
                    int j;
                    if (!isFirst) {
                        MultiRange crg2 = new MultiRange(bookName, sheetIdx, tr + headerRow, tc, br, tc, autoType);
                        if (k == 1) {
                            setSeriesRange(lastSrc, 16239, addr, sheetInt, crg2);
                        } else {
                            MultiRange lastRg2 = lastRange;
                            if (lastRg2 != null) {
                                cxyRg = (MultiRange) lastRg2.clone();
                            }
                            cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, rg1, cxyRg, rg2, crg2);
                        }
                        j = tc + 1;
                    } else {
                        j = tc;
                    }
                    for (; j <= bc; j += 2) {
                        if (headerRow > 0) {
                            rg1 = new MultiRange(bookName, sheetIdx, tr, j, tr + headerRow - 1, j, autoType);
                        } else {
                            rg1 = null;
                        }
                        rg2 = new MultiRange(bookName, sheetIdx, tr + headerRow, j, br, j, autoType);
                        MultiRange lastRg2 = lastRange;
                        if (lastRg2 != null) {
                            cxyRg = (MultiRange) lastRg2.clone();
                        }
                        if (j < bc) {
                            MultiRange xyRg = new MultiRange(bookName, sheetIdx, tr + headerRow, j + 1, br, j + 1, autoType);
                            cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, rg1, cxyRg, rg2, xyRg);
                            if (++no > 255) {
                                return;
                            }
                        } else if (k == size - 1) {
                            cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, rg1, cxyRg, rg2, null);
                            if (++no > 255) {
                                return;
                            }
                        }
                    }
                    parity = parity + (bc - tc) + 1;
                    isFirst = parity % 2 == 0;
                }
            }
        }
    }

    /**
     * Looks downward from startRow + 1 for the first cell that has a value but fails isValueCell.
     * Returns -1 if none exists by endRow; otherwise returns the last value cell above it, or
     * startRow if there is none.
     */
    private static int findBoundaryRow(Worksheet ws, int col, int startRow, int endRow) {
        int i = startRow + 1;
        while (true) {
            if (i <= endRow) {
                if (ws.getCellValue(i, col) != null && !isValueCell(ws, i, col)) {
                    break;
                }
                ++i;
            } else {
                i = -1;
                break;
            }
        }
        if (i < 0) {
            return -1;
        }
        // Searches back only between the boundary and startRow (exclusive), so startRow itself is
        // the fallback.
        for (int j = i - 1; j > startRow; --j) {
            if (isValueCell(ws, j, col)) {
                return j;
            }
        }
        return startRow;
    }

    /**
     * Returns true once two neighbouring ranges neither stack directly nor share an end column.
     * Null or a single range is never discontinuous.
     */
    private static boolean hasDiscontinuity(BasicRange[] ranges) {
        if (ranges == null || ranges.length == 1) {
            return false;
        }
        int len = ranges.length;
        int r1 = 0;
        int c1 = 0;
        int r2 = 0;
        int c2 = 0;
        for (int i = 0; i < len - 1; ++i) {
            if (initialized) {
                r1 = ranges[i].getEndRow();
                c1 = ranges[i].getEndColumn();
                r2 = ranges[i + 1].getStartRow();
                c2 = ranges[i + 1].getEndColumn();
                // For example, rows 1..3 ending at column 2 followed by a range starting at row 6
                // that ends at column 4 counts as a break. Starting at row 4 instead, or ending at
                // column 2, does not.
                if (r1 + 1 != r2 && c1 != c2) {
                    return true;
                }
                continue;
            }
            if (!initialized && c2 + 1 != r2 && c1 + 1 != r1) {
                r1 = ranges[i].getStartRow();
                c1 = ranges[i].getEndColumn();
                r2 = ranges[i + 1].getStartRow();
                c2 = ranges[i + 1].getStartColumn();
                if (c1 + 1 != c2 && r1 != r2) {
                    return true;
                }
            }
        }
        return false;
    }
}
