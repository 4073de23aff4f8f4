package emo.chart.dialog.wizard;
import emo.commonobj.chart.MultiRange;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;
import java.util.ArrayList;

/**
 * 区域多序列时根据区域来确定其名称，标题，值源
 */
public class SeriesRangeBuilder
{
    //值内容缓存
    private static Object[] cachedSources = null;
    /** 上次生成的最后一个MultiRange*/
    private static MultiRange lastRange = null;
    private static boolean initialized = true;
    private static String message = "";
    public static int count = 0;
    
    /**
     * 参照serialRanges生成值源，并追加到cachedSources中
     * @param dprsheet 所引用的对象
     * @param cnt 传给appendSeriesSource的序号
     * @param base 图表类型，为8时相邻两行成对生成
     * @param serialRanges 所包含的选区
     * @param xvRange 用于判断单元格的工作表
     */
    private static void splitRanges(DoorsSheet dprsheet,
            int cnt, int base, String s, int i,
            ArrayList serialRanges, Worksheet xvRange,boolean flag) {
        // serialRanges is read as groups of step consecutive ranges, so index step * g is the
        // first range of group g. With 6 ranges and step 3, size is 2 and the groups start at
        // indexes 0 and 3.
        int step = countSameStartRow(serialRanges);
        int size = serialRanges.size() / step;
        // restStep is the number of ranges after the first one in a group. It is used together
        // with rng4 + 1 when the first range of each group supplies the names. With step 3,
        // restStep is 2.
        int restStep = step - 1;
        int lastIndex = size - 1;

        boolean rowOneCol = true;
        boolean colOneRow = true;
        boolean rowHasHeader = false;
        boolean colHasHeader = false;
        // 第一行选区中的最后一个
        BasicRange lastColRange = (BasicRange)serialRanges.get(step - 1);
        int startRow = lastColRange.getStartRow();

        int startCol = lastColRange.getStartColumn();

        int endRow = lastColRange.getEndRow();

        int endCol = lastColRange.getEndColumn();
        // rowNum ends as -1 only when the first row already fails isValueCell. Otherwise it is the
        // row just above the first failing cell. For example, startRow 2 with the first failure at
        // row 5 gives rowNum 4.
        int rowNum = -1;
        // 循环该选区最后一列的行，直到出现不满足isValueCell的单元格为止
        for (int j = startRow; j <= endRow; j++) {
            if (!isValueCell(xvRange, j, endCol)) {
                rowOneCol = false;
                rowNum = j;
                break;
            }
        }

        // When every cell passes, rowNum is still set. It is endRow when there are several groups
        // or only one row, and endRow - 1 otherwise, so that the last row stays data. For example,
        // a single group over rows 2..6 gives rowNum 5.
        if (rowOneCol) {
            int rowStartRow;
            if (size > 1) {
                // rowHasHeader is set only here. When it is true, rowNum equals the first group's
                // endRow, so the whole first group is taken as heading rows.
                rowHasHeader = true;
            }

            if (rowHasHeader == false && endRow != startRow) {
                rowStartRow = endRow - 1;
            } else {
                rowStartRow = endRow;
            }
            rowNum = rowStartRow;
        } else {
            // A failure on the very first row means there are no heading rows, which is signalled
            // by -1.
            if (rowNum == startRow) {
                rowNum = -1;
            } else {
                rowNum--;
            }
        }

        // 最后一行选区中的第一个
        BasicRange lastRowRange = (BasicRange)serialRanges.get(step * lastIndex);
        startRow = lastRowRange.getStartRow();
        startCol = lastRowRange.getStartColumn();
        endRow = lastRowRange.getEndRow();
        endCol = lastRowRange.getEndColumn();
        // colNum follows the same rule along the last row: it is -1 only when the first column
        // fails, and otherwise it is the column just left of the first failure.
        int colNum = -1;
        // 循环该选区最后一行的列
        for (int i1 = startCol; i1 <= endCol; i1++) {
            if (!isValueCell(xvRange, endRow, i1)) {
                colOneRow = false;
                colNum = i1;
                break;
            }
        }

        // colHasHeader can only become true here, when step > 1 and every cell passes. colNum is
        // then endCol, and the first range of each group acts as the name column while the values
        // come from the remaining restStep ranges.
        if (colOneRow) {
            int clms;
            if (step > 1) {
                colHasHeader = true;
            }

            if (colHasHeader == false && endCol != startCol) {
                clms = endCol - 1;
            } else {
                clms = endCol;
            }
            colNum = clms;
        } else {
            if (colNum == startCol) {
                colNum = -1;
            } else {
                colNum--;
            }
        }

        // 每种情况最多生成256项；base为8时相邻两行成对生成
        MultiRange multiRange = null;
        int sc, ec;
        // With neither heading rows nor name columns, each row of every group becomes one value
        // source with no name and no category.
        if (rowNum == -1 && colNum == -1) {
            if (base != 8) {
                int k = 0;
                outer:
                for (int i1 = 0; i1 < size; i1++) {
                    int rng4 = step * i1;
                    BasicRange r = (BasicRange)serialRanges.get(rng4);
                    int startRow1 = r.getStartRow();
                    int endRow1 = r.getEndRow();
                    for (int j = startRow1; j <= endRow1; j++) {
                        MultiRange values = buildMultiRange(dprsheet, serialRanges, rng4, step, true, j, j, 0, s, i,flag);
                        // The cache is whatever appendSeriesSource returns, so the assignment has
                        // to stay on every call.
                        cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null, null,
                                values, null);
                        // The counter is raised after each append, so at most 256 sources are
                        // added. break outer stops every remaining group at once.
                        if (++k > 255) {
                            break outer;
                        }
                    }
                }
            } else {
                // k = 1 means the next row opens a new pair. k = 0 means xmrr still holds an
                // unpaired row from the previous group.
                int k = 1;
                MultiRange xmrr = null;
                int pairs = 0;
                int row = 0;
                outer:
                for (int i1 = 0; i1 < size; i1++) {
                    int rng4 = step * i1;
                    BasicRange r = (BasicRange)serialRanges.get(rng4);
                    int startRow1 = r.getStartRow();
                    int endRow1 = r.getEndRow();
                    int j;
                    if (k == 0) {// 上一组剩下的X值与本组第一行配对
                        MultiRange mr = buildMultiRange(dprsheet, serialRanges, rng4, step, true, startRow1, startRow1, 0, s, i,flag);
                        cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null, null, xmrr,
                                mr);
                        j = startRow1 + 1;
                    } else {
                        j = startRow1;
                    }

                    for (; j <= endRow1; j = j + 2) {
                        xmrr = buildMultiRange(dprsheet, serialRanges, rng4, step, true, j, j, 0, s, i,flag);
                        // When a group has an odd number of rows left, its last row is kept in
                        // xmrr and not appended, unless this is the last group. In that case the
                        // row is appended alone, with no second source.
                        if (j < endRow1) {
                            MultiRange mr = buildMultiRange(dprsheet, serialRanges, rng4, step, true, j + 1, j + 1, 0, s, i,flag);

                            cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null, null,
                                    xmrr, mr);
                            // In the paired branches the cap counts pairs and single leftovers
                            // alike, so at most 256 entries are added.
                            if (++pairs > 255) {
                                break outer;
                            }

                        } else if (i1 == lastIndex) {
                            cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null, null,
                                    xmrr, null);
                            if (++pairs > 255) {
                                break outer;
                            }
                        }
                    }
                    // The parity of the total row count so far decides whether a row is carried
                    // into the next group. For groups of 3 and 2 rows, row becomes 3 after the
                    // first group, so k turns 0 and the second group's first row closes the open
                    // pair.
                    row += endRow1 - startRow1 + 1;
                    if (row % 2 == 0) {
                        k = 1;
                    } else {
                        k = 0;
                    }
                }

            }
        } else if (rowNum != -1 || colNum != -1) {
            MultiRange nameRange = null;
            // There are no heading rows, so there is no category. Each source takes its name from
            // the same row as its values.
            if (rowNum == -1) {
                if (colHasHeader) {
                    // The group's first range, columns sc..ec, gives the name. The values start at
                    // rng4 + 1 and span the other restStep ranges.
                    if (base != 8) {
                        int k = 0;
                        outer:
                        for (int i1 = 0; i1 < size; i1++) {
                            int rng4 = step * i1;
                            BasicRange r = (BasicRange)serialRanges.get(rng4);
                            int startRow1 = r.getStartRow();
                            sc = r.getStartColumn();
                            int endRow1 = r.getEndRow();
                            ec = r.getEndColumn();
                            for (int j = startRow1; j <= endRow1; j++) {
                                MultiRange firstMultiRange = new MultiRange(s, i, j,
                                        sc,
                                        j, ec, flag);

                                MultiRange secondMultiRange = buildMultiRange(dprsheet,
                                        serialRanges, rng4 + 1, restStep, true, j, j, 0,s,i,flag);

                                cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                        firstMultiRange, null, secondMultiRange, null);
                                if (++k > 255) {
                                    break outer;
                                }
                            }
                        }
                    } else {
                        MultiRange min = null;
                        int k = 1;
                        int pairs = 0;
                        int row = 0;
                        outer:
                        for (int i1 = 0; i1 < size; i1++) {
                            int rng4 = step * i1;
                            BasicRange r = (BasicRange)serialRanges.get(rng4);
                            int startRow1 = r.getStartRow();
                            sc = r.getStartColumn();
                            int endRow1 = r.getEndRow();
                            ec = r.getEndColumn();
                            int j;
                            // nameRange and min here are still the ones built for the last row of
                            // the previous group, so the carried pair keeps that row's name.
                            if (k == 0) {
                                MultiRange max = buildMultiRange(dprsheet, serialRanges, rng4 + 1, restStep,
                                        true, startRow1, startRow1, 0,s,i,flag);
                                cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, nameRange, null, min,
                                        max);
                                j = startRow1 + 1;
                            } else {
                                j = startRow1;
                            }
                            for (; j <= endRow1; j = j + 2) {
                                nameRange = new MultiRange(s, i, j, sc, j, ec, flag);
                                min = buildMultiRange(dprsheet, serialRanges,
                                        rng4 + 1, restStep, true, j, j, 0, s,i,flag);
                                if (j < endRow1) {
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, rng4 + 1, restStep, true, j + 1,
                                            j + 1, 0, s,i,flag);

                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, nameRange, null,
                                            min, max);
                                    if (++pairs > 255) {
                                        break outer;
                                    }
                                } else if (i1 == lastIndex) {
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, nameRange, null,
                                            min, null);
                                    if (++pairs > 255) {
                                        break outer;
                                    }
                                }
                            }
                            row += endRow1 - startRow1 + 1;
                            if (row % 2 == 0) {
                                k = 1;
                            } else {
                                k = 0;
                            }
                        }
                    }
                } else if (base != 8) {
                    int k = 0;
                    outer:
                    for (int i1 = 0; i1 < size; i1++) {
                        int rng4 = step * i1;
                        BasicRange r = (BasicRange)serialRanges.get(rng4);
                        int startRow1 = r.getStartRow();
                        sc = r.getStartColumn();
                        int endRow1 = r.getEndRow();
                        ec = r.getEndColumn();
                        for (int j = startRow1; j <= endRow1; j++) {
                            MultiRange firstMultiRange = new MultiRange(s, i, j, sc, j, colNum, flag);
                            MultiRange secondMultiRange = buildMultiRange(dprsheet, serialRanges, rng4, step,
                                    true, j, j, colNum - sc + 1, s, i, flag);
                            cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                    firstMultiRange, null, secondMultiRange, null);
                            if (++k > 255) {
                                break outer;
                            }
                        }
                    }
                } else {
                    MultiRange min = null;
                    int k = 1;
                    int pairs = 0;
                    int row = 0;
                    outer:
                    for (int i1 = 0; i1 < size; i1++) {
                        int rng4 = step * i1;
                        BasicRange r = (BasicRange)serialRanges.get(rng4);
                        int startRow1 = r.getStartRow();
                        sc = r.getStartColumn();
                        int endRow1 = r.getEndRow();
                        ec = r.getEndColumn();
                        int j;
                        // As above, nameRange and min come from the previous group's last row when
                        // k is 0.
                        if (k == 0) {
                            MultiRange max = buildMultiRange(dprsheet, serialRanges, rng4, step, true,
                                    startRow1, startRow1, colNum - sc + 1, s, i, flag);
                            cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, nameRange, null,
                                    min, max);
                            j = startRow1 + 1;
                        } else {
                            j = startRow1;
                        }
                        for (; j <= endRow1; j = j + 2) {
                            nameRange = new MultiRange(s, i, j, sc, j, colNum, flag);
                            int colOffset = colNum - sc + 1;
                            min = buildMultiRange(dprsheet, serialRanges, rng4, step, true, j, j,
                                    colOffset, s, i, flag);
                            if (j < endRow1) {
                                MultiRange max = buildMultiRange(dprsheet, serialRanges, rng4, step, true,
                                        j + 1, j + 1, colOffset, s, i, flag);
                                cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, nameRange, null,
                                        min, max);
                                if (++pairs > 255) {
                                    break outer;
                                }
                            } else if (i1 == lastIndex) {
                                cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, nameRange, null,
                                        min, null);
                                if (++pairs > 255) {
                                    break outer;
                                }
                            }
                        }
                        row += endRow1 - startRow1 + 1;
                        if (row % 2 == 0) {
                            k = 1;
                        } else {
                            k = 0;
                        }
                    }
                }
            } else {
                // 第一个选区的前几行为标题，以此生成各项共用的分类区域
                MultiRange categoryRange;
                // Heading rows without a name column: categoryRange covers rows
                // firstStartRow..rowNum of the first group and is shared by every source.
                if (colNum == -1) {
                    BasicRange firstRange = (BasicRange)serialRanges.get(0);
                    int firstStartRow = firstRange.getStartRow();
                    sc = firstRange.getStartColumn();
                    int firstEndRow = firstRange.getEndRow();
                    ec = firstRange.getEndColumn();
                    if (!colHasHeader) {
                        categoryRange = buildMultiRange(dprsheet, serialRanges, 0, step, true,
                                firstStartRow, rowNum, 0, s, i, flag);
                        if (base == 8) {
                            int k = 1;
                            int pairs = 0;
                            // Data rows of the first group start right below rowNum. The outer
                            // loop then starts at i1 = 1 because the first group is fully handled
                            // here.
                            for (int j = rowNum + 1; j <= firstEndRow; j = j + 2) {
                                multiRange = buildMultiRange(dprsheet, serialRanges, 0, step, true, j, j,
                                        0, s, i, flag);
                                if (j < firstEndRow) {
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, 0, step, true,
                                            j + 1, j + 1, 0, s, i, flag);
                                    // Each source gets its own clone of categoryRange instead of
                                    // sharing one object.
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null,
                                            category, multiRange, max);
                                    if (++pairs > 255) {
                                        break;
                                    }
                                } else {
                                    k = 0;
                                }
                            }
                            // row counts only the data rows of the first group, so the parity
                            // carries on correctly into the later groups. For rows 1..6 with
                            // rowNum 2 there are 4 data rows, an even count, so k stays 1.
                            int row = firstEndRow - rowNum;
                            outer:
                            for (int i1 = 1; i1 < size; i1++) {
                                int rng4 = step * i1;
                                BasicRange r = (BasicRange)serialRanges.get(rng4);
                                int startRow1 = r.getStartRow();
                                int endRow1 = r.getEndRow();
                                int j;
                                if (k == 0) {
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, 0, step, true,
                                            startRow1, startRow1, 0, s, i, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null,
                                            category, multiRange, max);
                                    j = startRow1 + 1;
                                } else {
                                    j = startRow1;
                                }
                                for (; j <= endRow1; j = j + 2) {
                                    multiRange = buildMultiRange(dprsheet, serialRanges, rng4, step, true, j, j,
                                            0, s, i, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    if (j < endRow1) {
                                        MultiRange max = buildMultiRange(dprsheet, serialRanges, rng4, step, true,
                                                j + 1, j + 1, 0, s, i, flag);
                                        cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null,
                                                category, multiRange, max);
                                        if (++pairs > 255) {
                                            break outer;
                                        }
                                    } else if (i1 == lastIndex) {
                                        cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null,
                                                category, multiRange, null);
                                        if (++pairs > 255) {
                                            break outer;
                                        }
                                    }
                                }
                                row += endRow1 - startRow1 + 1;
                                if (row % 2 == 0) {
                                    k = 1;
                                } else {
                                    k = 0;
                                }
                            }
                        } else {
                            // k is shared by the first-group loop and the later groups, so the 256
                            // cap covers them together.
                            int k = 0;
                            for (int j = rowNum + 1; j <= firstEndRow; j++) {
                                MultiRange values = buildMultiRange(dprsheet, serialRanges, 0, step, true, j, j,
                                        0, s, i, flag);
                                MultiRange category = (MultiRange)categoryRange.clone();
                                cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null,
                                        category, values, null);
                                if (++k > 255) {
                                    break;
                                }
                            }
                            outer:
                            for (int i1 = 1; i1 < size; i1++) {
                                int rng4 = step * i1;
                                BasicRange r = (BasicRange)serialRanges.get(rng4);
                                int startRow1 = r.getStartRow();
                                int endRow1 = r.getEndRow();
                                for (int j = startRow1; j <= endRow1; j++) {
                                    MultiRange values = buildMultiRange(dprsheet, serialRanges, rng4, step, true,
                                            j, j, 0, s, i, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null,
                                            category, values, null);
                                    if (++k > 255) {
                                        break outer;
                                    }
                                }
                            }
                        }
                    } else {
                        categoryRange = buildMultiRange(dprsheet, serialRanges, 0, step, true,
                                firstStartRow, firstEndRow, 0, s, i, flag);
                        if (base != 8) {
                            int k = 0;
                            outer:
                            for (int i1 = 1; i1 < size; i1++) {
                                int rng4 = step * i1;
                                BasicRange r = (BasicRange)serialRanges.get(rng4);
                                int startRow1 = r.getStartRow();
                                int endRow1 = r.getEndRow();
                                for (int j = startRow1; j <= endRow1; j++) {
                                    MultiRange values = buildMultiRange(dprsheet, serialRanges, rng4, step, true,
                                            j, j, 0, s, i, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null,
                                            category, values, null);
                                    if (++k > 255) {
                                        break outer;
                                    }
                                }
                            }
                        } else {
                            int k = 1;
                            int pairs = 0;
                            int row = 0;
                            outer:
                            for (int i1 = 1; i1 < size; i1++) {
                                int rng4 = step * i1;
                                BasicRange r = (BasicRange)serialRanges.get(rng4);
                                int startRow1 = r.getStartRow();
                                int endRow1 = r.getEndRow();
                                int j;
                                if (k == 0) {
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, rng4, step, true,
                                            startRow1, startRow1, 0, s, i, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null,
                                            category, multiRange, max);
                                    j = startRow1 + 1;
                                } else {
                                    j = startRow1;
                                }
                                for (; j <= endRow1; j = j + 2) {
                                    multiRange = buildMultiRange(dprsheet, serialRanges, rng4, step, true, j, j,
                                            0, s, i, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    if (j < endRow1) {
                                        MultiRange max = buildMultiRange(dprsheet, serialRanges, rng4, step, true,
                                                j + 1, j + 1, 0, s, i, flag);
                                        cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null,
                                                category, multiRange, max);
                                        if (++pairs > 255) {
                                            break outer;
                                        }
                                    } else if (i1 == lastIndex) {
                                        cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null,
                                                category, multiRange, null);
                                        if (++pairs > 255) {
                                            break outer;
                                        }
                                    }
                                }
                                row += endRow1 - startRow1 + 1;
                                if (row % 2 == 0) {
                                    k = 1;
                                } else {
                                    k = 0;
                                }
                            }
                        }
                    }
                } else {
                    BasicRange firstRange = (BasicRange)serialRanges.get(0);
                    int firstStartRow = firstRange.getStartRow();
                    sc = firstRange.getStartColumn();
                    int firstEndRow = firstRange.getEndRow();
                    ec = firstRange.getEndColumn();
                    // With a name column, the category is read from the ranges after the first one
                    // (index 1, restStep ranges), and the first range of each row gives the name.
                    if (colHasHeader) {
                        int k = 0;
                        categoryRange = buildMultiRange(dprsheet, serialRanges, 1, restStep, true,
                                firstStartRow, rowNum, 0, s, i, flag);
                        if (base != 8) {
                            // With rowHasHeader the whole first group is heading rows, so it adds
                            // no sources and only the groups from i1 = 1 on are read.
                            if (!rowHasHeader) {
                                for (int j = rowNum + 1; j <= firstEndRow; j++) {
                                    MultiRange min = new MultiRange(s, i, j, sc, j, ec, flag);
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, 1, restStep, true,
                                            j, j, 0, s, i, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                            min, category, max, null);
                                    if (++k > 255) {
                                        break;
                                    }
                                }
                            }
                            outer:
                            for (int i1 = 1; i1 < size; i1++) {
                                int rng4 = step * i1;
                                BasicRange r = (BasicRange)serialRanges.get(rng4);
                                int startRow1 = r.getStartRow();
                                int sc1 = r.getStartColumn();
                                int endRow1 = r.getEndRow();
                                int ec1 = r.getEndColumn();
                                for (int j = startRow1; j <= endRow1; j++) {
                                    MultiRange min = new MultiRange(s, i, j, sc1, j, ec1, flag);
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, rng4 + 1, restStep,
                                            true, j, j, 0, s, i, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                            min, category, max, null);
                                    if (++k > 255) {
                                        break outer;
                                    }
                                }
                            }
                        } else {
                            int pairs;
                            int odd;
                            int row;
                            // When the first group is all heading rows, row and pairs start at 0
                            // and odd at 1, so pairing begins with the first row of the second
                            // group.
                            if (!rowHasHeader) {
                                pairs = 0;
                                odd = 1;
                                for (int j = rowNum + 1; j <= firstEndRow; j = j + 2) {
                                    nameRange = new MultiRange(s, i, j, sc, j, ec, flag);
                                    multiRange = buildMultiRange(dprsheet, serialRanges, 1, restStep, true,
                                            j, j, 0, s, i, flag);
                                    if (j < firstEndRow) {
                                        MultiRange max = buildMultiRange(dprsheet, serialRanges, 1, restStep,
                                                true, j + 1, j + 1, 0, s, i, flag);
                                        MultiRange category = (MultiRange)categoryRange.clone();
                                        cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                                nameRange, category, multiRange, max);
                                        if (++pairs > 255) {
                                            break;
                                        }
                                    } else {
                                        // The last data row of the first group is left unpaired.
                                        // nameRange and multiRange keep it for the next group's
                                        // first row.
                                        odd = 0;
                                    }
                                }
                                row = firstEndRow - rowNum;
                            } else {
                                row = 0;
                                pairs = 0;
                                odd = 1;
                            }
                            outer:
                            for (int i1 = 1; i1 < size; i1++) {
                                int rng4 = step * i1;
                                BasicRange r = (BasicRange)serialRanges.get(rng4);
                                int startRow1 = r.getStartRow();
                                int sc1 = r.getStartColumn();
                                int endRow1 = r.getEndRow();
                                int ec1 = r.getEndColumn();
                                int j;
                                // odd has the same meaning as k in the other paired loops: 0 means
                                // a row from the previous group is waiting for its partner.
                                if (odd == 0) {
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, rng4 + 1, restStep,
                                            true, startRow1, startRow1, 0, s, i, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                            nameRange, category, multiRange, max);
                                    j = startRow1 + 1;
                                } else {
                                    j = startRow1;
                                }
                                for (; j <= endRow1; j = j + 2) {
                                    nameRange = new MultiRange(s, i, j, sc1, j, ec1, flag);
                                    multiRange = buildMultiRange(dprsheet, serialRanges, rng4 + 1, restStep,
                                            true, j, j, 0, s, i, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    if (j < endRow1) {
                                        MultiRange max = buildMultiRange(dprsheet, serialRanges, rng4 + 1,
                                                restStep, true, j + 1, j + 1, 0, s, i, flag);
                                        cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                                nameRange, category, multiRange, max);
                                        if (++pairs > 255) {
                                            break outer;
                                        }
                                    } else if (i1 == lastIndex) {
                                        cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                                nameRange, category, multiRange, null);
                                        if (++pairs > 255) {
                                            break outer;
                                        }
                                    }
                                }
                                row += endRow1 - startRow1 + 1;
                                if (row % 2 == 0) {
                                    odd = 1;
                                } else {
                                    odd = 0;
                                }
                            }
                        }
                    } else {
                        // Without a name range, columns sc..colNum give the names. colOffset skips
                        // those columns for both the category and the values.
                        int k = 0;
                        int colOffset = colNum - sc + 1;
                        categoryRange = buildMultiRange(dprsheet, serialRanges, 0, step, true,
                                firstStartRow, rowNum, colOffset, s, i, flag);
                        if (base != 8) {
                            if (!rowHasHeader) {
                                // Names come from columns sc..colNum of the same row. Values and
                                // category start colOffset columns in.
                                for (int j = rowNum + 1; j <= firstEndRow; j++) {
                                    MultiRange min = new MultiRange(s, i, j, sc, j, colNum, flag);
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, 0, step, true,
                                            j, j, colOffset, s, i, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                            min, category, max, null);
                                    if (++k > 255) {
                                        break;
                                    }
                                }
                            }
                            outer:
                            for (int i1 = 1; i1 < size; i1++) {
                                int rng4 = step * i1;
                                BasicRange r = (BasicRange)serialRanges.get(rng4);
                                int startRow1 = r.getStartRow();
                                int sc1 = r.getStartColumn();
                                int endRow1 = r.getEndRow();
                                ec = r.getEndColumn();
                                for (int j = startRow1; j <= endRow1; j++) {
                                    // The offset is recomputed from each group's own start column
                                    // sc1, so groups that start in different columns still skip
                                    // exactly the name columns.
                                    MultiRange min = new MultiRange(s, i, j, sc1, j, colNum, flag);
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, rng4, step, true,
                                            j, j, colNum - sc1 + 1, s, i, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                            min, category, max, null);
                                    if (++k > 255) {
                                        break outer;
                                    }
                                }
                            }
                        } else {
                            int pairs;
                            int odd;
                            int row;
                            if (!rowHasHeader) {
                                multiRange = null;
                                pairs = 0;
                                odd = 1;
                                for (int j = rowNum + 1; j <= firstEndRow; j = j + 2) {
                                    nameRange = new MultiRange(s, i, j, sc, j, colNum, flag);
                                    multiRange = buildMultiRange(dprsheet, serialRanges, 0, step, true,
                                            j, j, colOffset, s, i, flag);
                                    if (j < firstEndRow) {
                                        MultiRange max = buildMultiRange(dprsheet, serialRanges, 0, step,
                                                true, j + 1, j + 1, colOffset, s, i, flag);
                                        MultiRange category = (MultiRange)categoryRange.clone();
                                        cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                                nameRange, category, multiRange, max);
                                        if (++pairs > 255) {
                                            break;
                                        }
                                    } else {
                                        // The unpaired last row stays in nameRange and multiRange
                                        // until the next group supplies its partner.
                                        odd = 0;
                                    }
                                }
                                row = firstEndRow - rowNum;
                            } else {
                                row = 0;
                                pairs = 0;
                                odd = 1;
                            }
                            outer:
                            for (int i1 = 1; i1 < size; i1++) {
                                int rng4 = step * i1;
                                BasicRange r = (BasicRange)serialRanges.get(rng4);
                                int startRow1 = r.getStartRow();
                                int sc1 = r.getStartColumn();
                                int endRow1 = r.getEndRow();
                                ec = r.getEndColumn();
                                int j;
                                // When odd is 0, the carried row is paired with this group's first
                                // row using the offset of this group.
                                if (odd == 0) {
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, rng4, step, true,
                                            startRow1, startRow1, colNum - sc1 + 1, s, i, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                            nameRange, category, multiRange, max);
                                    j = startRow1 + 1;
                                } else {
                                    j = startRow1;
                                }
                                for (; j <= endRow1; j = j + 2) {
                                    nameRange = new MultiRange(s, i, j, sc1, j, colNum, flag);
                                    int offset = colNum - sc1 + 1;
                                    multiRange = buildMultiRange(dprsheet, serialRanges, rng4, step, true,
                                            j, j, offset, s, i, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    if (j < endRow1) {
                                        MultiRange max = buildMultiRange(dprsheet, serialRanges, rng4, step,
                                                true, j + 1, j + 1, offset, s, i, flag);
                                        cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                                nameRange, category, multiRange, max);
                                        if (++pairs > 255) {
                                            break outer;
                                        }
                                    } else if (i1 == lastIndex) {
                                        cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                                nameRange, category, multiRange, null);
                                        if (++pairs > 255) {
                                            break outer;
                                        }
                                    }
                                }
                                row += endRow1 - startRow1 + 1;
                                if (row % 2 == 0) {
                                    odd = 1;
                                } else {
                                    odd = 0;
                                }
                            }
                        }
                    }
                }
                // In the heading-row branches the category, not the last value range, is what
                // becomes lastRange.
                multiRange = categoryRange;
            }
        }
        // lastRange is the category when heading rows were found. Otherwise it is the last value
        // range built by a paired loop, or null when the unpaired loops ran.
        lastRange = multiRange;
    }
}
