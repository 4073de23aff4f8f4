package emo.chart.dialog.wizard;
import emo.commonobj.chart.MultiRange;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;
import java.util.ArrayList;
import app.editor.AttributeResolver;
import emo.chart.control.VChart;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.media.Media;
import emo.commonobj.AttrHelper;
import emo.commonobj.chart.SeriesSource;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.info.SheetOptions;
import emo.doors.DoorsRegistry;
import emo.main.MainApp;
import app.chart.render.AppUtil;
import emo.commonobj.chart.Title;
import emo.commonobj.chart.TrendLine;
import emo.doors.DoorsAttribute;
import emo.doors.SharedAttrLib;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import emo.commonobj.chart.Series;
import com.android.java.awt.Color;
import emo.chart.model.ChartSeriesData;
import emo.commonkit.number.NumberFormatParser;
import emo.commonobj.DCellAttr;
import emo.interfaces.ss.SheetFormula;
import emo.simpletext.model.ComposeElement;
import emo.commonkit.ChartUtils;
import emo.commonobj.CellReference;
import emo.commonobj.RangeAddress;
import emo.doors.FontDefaults;
import java.util.Arrays;
import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.SpreadsheetBook;
import emo.ss.ctrl.SheetView;
import emo.commonkit.UndoHelper;
import java.io.File;
import emo.chart.control.ChartAttributes;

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
            int cnt, int base, String sheetName, int sheetIndex,
            ArrayList serialRanges, Worksheet xvRange,boolean flag) {
        // serialRanges is read as groups of step consecutive ranges, so index step * g is the
        // first range of group g. With 6 ranges and step 3, size is 2 and the groups start at
        // indexes 0 and 3.
        int step = countSameStartRow(serialRanges);
        int size = serialRanges.size() / step;
        // restStep is the number of ranges after the first one in a group. It is used together
        // with groupStart + 1 when the first range of each group supplies the names. With step 3,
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
        for (int group = startCol; group <= endCol; group++) {
            if (!isValueCell(xvRange, endRow, group)) {
                colOneRow = false;
                colNum = group;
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
                for (int group = 0; group < size; group++) {
                    int groupStart = step * group;
                    BasicRange r = (BasicRange)serialRanges.get(groupStart);
                    int startRow1 = r.getStartRow();
                    int endRow1 = r.getEndRow();
                    for (int j = startRow1; j <= endRow1; j++) {
                        MultiRange values = buildMultiRange(dprsheet, serialRanges, groupStart, step, true, j, j, 0, sheetName, sheetIndex,flag);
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
                for (int group = 0; group < size; group++) {
                    int groupStart = step * group;
                    BasicRange r = (BasicRange)serialRanges.get(groupStart);
                    int startRow1 = r.getStartRow();
                    int endRow1 = r.getEndRow();
                    int j;
                    if (k == 0) {// 上一组剩下的X值与本组第一行配对
                        MultiRange mr = buildMultiRange(dprsheet, serialRanges, groupStart, step, true, startRow1, startRow1, 0, sheetName, sheetIndex,flag);
                        cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null, null, xmrr,
                                mr);
                        j = startRow1 + 1;
                    } else {
                        j = startRow1;
                    }

                    for (; j <= endRow1; j = j + 2) {
                        xmrr = buildMultiRange(dprsheet, serialRanges, groupStart, step, true, j, j, 0, sheetName, sheetIndex,flag);
                        // When a group has an odd number of rows left, its last row is kept in
                        // xmrr and not appended, unless this is the last group. In that case the
                        // row is appended alone, with no second source.
                        if (j < endRow1) {
                            MultiRange mr = buildMultiRange(dprsheet, serialRanges, groupStart, step, true, j + 1, j + 1, 0, sheetName, sheetIndex,flag);

                            cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null, null,
                                    xmrr, mr);
                            // In the paired branches the cap counts pairs and single leftovers
                            // alike, so at most 256 entries are added.
                            if (++pairs > 255) {
                                break outer;
                            }

                        } else if (group == lastIndex) {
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
                    // groupStart + 1 and span the other restStep ranges.
                    if (base != 8) {
                        int k = 0;
                        outer:
                        for (int group = 0; group < size; group++) {
                            int groupStart = step * group;
                            BasicRange r = (BasicRange)serialRanges.get(groupStart);
                            int startRow1 = r.getStartRow();
                            sc = r.getStartColumn();
                            int endRow1 = r.getEndRow();
                            ec = r.getEndColumn();
                            for (int j = startRow1; j <= endRow1; j++) {
                                MultiRange firstMultiRange = new MultiRange(sheetName, sheetIndex, j,
                                        sc,
                                        j, ec, flag);

                                MultiRange secondMultiRange = buildMultiRange(dprsheet,
                                        serialRanges, groupStart + 1, restStep, true, j, j, 0,sheetName,sheetIndex,flag);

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
                        for (int group = 0; group < size; group++) {
                            int groupStart = step * group;
                            BasicRange r = (BasicRange)serialRanges.get(groupStart);
                            int startRow1 = r.getStartRow();
                            sc = r.getStartColumn();
                            int endRow1 = r.getEndRow();
                            ec = r.getEndColumn();
                            int j;
                            // nameRange and min here are still the ones built for the last row of
                            // the previous group, so the carried pair keeps that row's name.
                            if (k == 0) {
                                MultiRange max = buildMultiRange(dprsheet, serialRanges, groupStart + 1, restStep,
                                        true, startRow1, startRow1, 0,sheetName,sheetIndex,flag);
                                cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, nameRange, null, min,
                                        max);
                                j = startRow1 + 1;
                            } else {
                                j = startRow1;
                            }
                            for (; j <= endRow1; j = j + 2) {
                                nameRange = new MultiRange(sheetName, sheetIndex, j, sc, j, ec, flag);
                                min = buildMultiRange(dprsheet, serialRanges,
                                        groupStart + 1, restStep, true, j, j, 0, sheetName,sheetIndex,flag);
                                if (j < endRow1) {
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, groupStart + 1, restStep, true, j + 1,
                                            j + 1, 0, sheetName,sheetIndex,flag);

                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, nameRange, null,
                                            min, max);
                                    if (++pairs > 255) {
                                        break outer;
                                    }
                                } else if (group == lastIndex) {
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
                    for (int group = 0; group < size; group++) {
                        int groupStart = step * group;
                        BasicRange r = (BasicRange)serialRanges.get(groupStart);
                        int startRow1 = r.getStartRow();
                        sc = r.getStartColumn();
                        int endRow1 = r.getEndRow();
                        ec = r.getEndColumn();
                        for (int j = startRow1; j <= endRow1; j++) {
                            MultiRange firstMultiRange = new MultiRange(sheetName, sheetIndex, j, sc, j, colNum, flag);
                            MultiRange secondMultiRange = buildMultiRange(dprsheet, serialRanges, groupStart, step,
                                    true, j, j, colNum - sc + 1, sheetName, sheetIndex, flag);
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
                    for (int group = 0; group < size; group++) {
                        int groupStart = step * group;
                        BasicRange r = (BasicRange)serialRanges.get(groupStart);
                        int startRow1 = r.getStartRow();
                        sc = r.getStartColumn();
                        int endRow1 = r.getEndRow();
                        ec = r.getEndColumn();
                        int j;
                        // As above, nameRange and min come from the previous group's last row when
                        // k is 0.
                        if (k == 0) {
                            MultiRange max = buildMultiRange(dprsheet, serialRanges, groupStart, step, true,
                                    startRow1, startRow1, colNum - sc + 1, sheetName, sheetIndex, flag);
                            cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, nameRange, null,
                                    min, max);
                            j = startRow1 + 1;
                        } else {
                            j = startRow1;
                        }
                        for (; j <= endRow1; j = j + 2) {
                            nameRange = new MultiRange(sheetName, sheetIndex, j, sc, j, colNum, flag);
                            int colOffset = colNum - sc + 1;
                            min = buildMultiRange(dprsheet, serialRanges, groupStart, step, true, j, j,
                                    colOffset, sheetName, sheetIndex, flag);
                            if (j < endRow1) {
                                MultiRange max = buildMultiRange(dprsheet, serialRanges, groupStart, step, true,
                                        j + 1, j + 1, colOffset, sheetName, sheetIndex, flag);
                                cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, nameRange, null,
                                        min, max);
                                if (++pairs > 255) {
                                    break outer;
                                }
                            } else if (group == lastIndex) {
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
                                firstStartRow, rowNum, 0, sheetName, sheetIndex, flag);
                        if (base == 8) {
                            int k = 1;
                            int pairs = 0;
                            // Data rows of the first group start right below rowNum. The outer
                            // loop then starts at group = 1 because the first group is fully
                            // handled here.
                            for (int j = rowNum + 1; j <= firstEndRow; j = j + 2) {
                                multiRange = buildMultiRange(dprsheet, serialRanges, 0, step, true, j, j,
                                        0, sheetName, sheetIndex, flag);
                                if (j < firstEndRow) {
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, 0, step, true,
                                            j + 1, j + 1, 0, sheetName, sheetIndex, flag);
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
                            for (int group = 1; group < size; group++) {
                                int groupStart = step * group;
                                BasicRange r = (BasicRange)serialRanges.get(groupStart);
                                int startRow1 = r.getStartRow();
                                int endRow1 = r.getEndRow();
                                int j;
                                if (k == 0) {
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, 0, step, true,
                                            startRow1, startRow1, 0, sheetName, sheetIndex, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null,
                                            category, multiRange, max);
                                    j = startRow1 + 1;
                                } else {
                                    j = startRow1;
                                }
                                for (; j <= endRow1; j = j + 2) {
                                    multiRange = buildMultiRange(dprsheet, serialRanges, groupStart, step, true, j, j,
                                            0, sheetName, sheetIndex, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    if (j < endRow1) {
                                        MultiRange max = buildMultiRange(dprsheet, serialRanges, groupStart, step, true,
                                                j + 1, j + 1, 0, sheetName, sheetIndex, flag);
                                        cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null,
                                                category, multiRange, max);
                                        if (++pairs > 255) {
                                            break outer;
                                        }
                                    } else if (group == lastIndex) {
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
                                        0, sheetName, sheetIndex, flag);
                                MultiRange category = (MultiRange)categoryRange.clone();
                                cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null,
                                        category, values, null);
                                if (++k > 255) {
                                    break;
                                }
                            }
                            outer:
                            for (int group = 1; group < size; group++) {
                                int groupStart = step * group;
                                BasicRange r = (BasicRange)serialRanges.get(groupStart);
                                int startRow1 = r.getStartRow();
                                int endRow1 = r.getEndRow();
                                for (int j = startRow1; j <= endRow1; j++) {
                                    MultiRange values = buildMultiRange(dprsheet, serialRanges, groupStart, step, true,
                                            j, j, 0, sheetName, sheetIndex, flag);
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
                                firstStartRow, firstEndRow, 0, sheetName, sheetIndex, flag);
                        if (base != 8) {
                            int k = 0;
                            outer:
                            for (int group = 1; group < size; group++) {
                                int groupStart = step * group;
                                BasicRange r = (BasicRange)serialRanges.get(groupStart);
                                int startRow1 = r.getStartRow();
                                int endRow1 = r.getEndRow();
                                for (int j = startRow1; j <= endRow1; j++) {
                                    MultiRange values = buildMultiRange(dprsheet, serialRanges, groupStart, step, true,
                                            j, j, 0, sheetName, sheetIndex, flag);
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
                            for (int group = 1; group < size; group++) {
                                int groupStart = step * group;
                                BasicRange r = (BasicRange)serialRanges.get(groupStart);
                                int startRow1 = r.getStartRow();
                                int endRow1 = r.getEndRow();
                                int j;
                                if (k == 0) {
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, groupStart, step, true,
                                            startRow1, startRow1, 0, sheetName, sheetIndex, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null,
                                            category, multiRange, max);
                                    j = startRow1 + 1;
                                } else {
                                    j = startRow1;
                                }
                                for (; j <= endRow1; j = j + 2) {
                                    multiRange = buildMultiRange(dprsheet, serialRanges, groupStart, step, true, j, j,
                                            0, sheetName, sheetIndex, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    if (j < endRow1) {
                                        MultiRange max = buildMultiRange(dprsheet, serialRanges, groupStart, step, true,
                                                j + 1, j + 1, 0, sheetName, sheetIndex, flag);
                                        cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt, null,
                                                category, multiRange, max);
                                        if (++pairs > 255) {
                                            break outer;
                                        }
                                    } else if (group == lastIndex) {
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
                                firstStartRow, rowNum, 0, sheetName, sheetIndex, flag);
                        if (base != 8) {
                            // With rowHasHeader the whole first group is heading rows, so it adds
                            // no sources and only the groups from group = 1 on are read.
                            if (!rowHasHeader) {
                                for (int j = rowNum + 1; j <= firstEndRow; j++) {
                                    MultiRange min = new MultiRange(sheetName, sheetIndex, j, sc, j, ec, flag);
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, 1, restStep, true,
                                            j, j, 0, sheetName, sheetIndex, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                            min, category, max, null);
                                    if (++k > 255) {
                                        break;
                                    }
                                }
                            }
                            outer:
                            for (int group = 1; group < size; group++) {
                                int groupStart = step * group;
                                BasicRange r = (BasicRange)serialRanges.get(groupStart);
                                int startRow1 = r.getStartRow();
                                int groupStartCol = r.getStartColumn();
                                int endRow1 = r.getEndRow();
                                int groupEndCol = r.getEndColumn();
                                for (int j = startRow1; j <= endRow1; j++) {
                                    MultiRange min = new MultiRange(sheetName, sheetIndex, j, groupStartCol, j, groupEndCol, flag);
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, groupStart + 1, restStep,
                                            true, j, j, 0, sheetName, sheetIndex, flag);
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
                                    nameRange = new MultiRange(sheetName, sheetIndex, j, sc, j, ec, flag);
                                    multiRange = buildMultiRange(dprsheet, serialRanges, 1, restStep, true,
                                            j, j, 0, sheetName, sheetIndex, flag);
                                    if (j < firstEndRow) {
                                        MultiRange max = buildMultiRange(dprsheet, serialRanges, 1, restStep,
                                                true, j + 1, j + 1, 0, sheetName, sheetIndex, flag);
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
                            for (int group = 1; group < size; group++) {
                                int groupStart = step * group;
                                BasicRange r = (BasicRange)serialRanges.get(groupStart);
                                int startRow1 = r.getStartRow();
                                int groupStartCol = r.getStartColumn();
                                int endRow1 = r.getEndRow();
                                int groupEndCol = r.getEndColumn();
                                int j;
                                // odd has the same meaning as k in the other paired loops: 0 means
                                // a row from the previous group is waiting for its partner.
                                if (odd == 0) {
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, groupStart + 1, restStep,
                                            true, startRow1, startRow1, 0, sheetName, sheetIndex, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                            nameRange, category, multiRange, max);
                                    j = startRow1 + 1;
                                } else {
                                    j = startRow1;
                                }
                                for (; j <= endRow1; j = j + 2) {
                                    nameRange = new MultiRange(sheetName, sheetIndex, j, groupStartCol, j, groupEndCol, flag);
                                    multiRange = buildMultiRange(dprsheet, serialRanges, groupStart + 1, restStep,
                                            true, j, j, 0, sheetName, sheetIndex, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    if (j < endRow1) {
                                        MultiRange max = buildMultiRange(dprsheet, serialRanges, groupStart + 1,
                                                restStep, true, j + 1, j + 1, 0, sheetName, sheetIndex, flag);
                                        cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                                nameRange, category, multiRange, max);
                                        if (++pairs > 255) {
                                            break outer;
                                        }
                                    } else if (group == lastIndex) {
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
                                firstStartRow, rowNum, colOffset, sheetName, sheetIndex, flag);
                        if (base != 8) {
                            if (!rowHasHeader) {
                                // Names come from columns sc..colNum of the same row. Values and
                                // category start colOffset columns in.
                                for (int j = rowNum + 1; j <= firstEndRow; j++) {
                                    MultiRange min = new MultiRange(sheetName, sheetIndex, j, sc, j, colNum, flag);
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, 0, step, true,
                                            j, j, colOffset, sheetName, sheetIndex, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                            min, category, max, null);
                                    if (++k > 255) {
                                        break;
                                    }
                                }
                            }
                            outer:
                            for (int group = 1; group < size; group++) {
                                int groupStart = step * group;
                                BasicRange r = (BasicRange)serialRanges.get(groupStart);
                                int startRow1 = r.getStartRow();
                                int groupStartCol = r.getStartColumn();
                                int endRow1 = r.getEndRow();
                                ec = r.getEndColumn();
                                for (int j = startRow1; j <= endRow1; j++) {
                                    // The offset is recomputed from each group's own start
                                    // column groupStartCol, so groups that start in different
                                    // columns still skip exactly the name columns.
                                    MultiRange min = new MultiRange(sheetName, sheetIndex, j, groupStartCol, j, colNum, flag);
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, groupStart, step, true,
                                            j, j, colNum - groupStartCol + 1, sheetName, sheetIndex, flag);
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
                                    nameRange = new MultiRange(sheetName, sheetIndex, j, sc, j, colNum, flag);
                                    multiRange = buildMultiRange(dprsheet, serialRanges, 0, step, true,
                                            j, j, colOffset, sheetName, sheetIndex, flag);
                                    if (j < firstEndRow) {
                                        MultiRange max = buildMultiRange(dprsheet, serialRanges, 0, step,
                                                true, j + 1, j + 1, colOffset, sheetName, sheetIndex, flag);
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
                            for (int group = 1; group < size; group++) {
                                int groupStart = step * group;
                                BasicRange r = (BasicRange)serialRanges.get(groupStart);
                                int startRow1 = r.getStartRow();
                                int groupStartCol = r.getStartColumn();
                                int endRow1 = r.getEndRow();
                                ec = r.getEndColumn();
                                int j;
                                // When odd is 0, the carried row is paired with this group's first
                                // row using the offset of this group.
                                if (odd == 0) {
                                    MultiRange max = buildMultiRange(dprsheet, serialRanges, groupStart, step, true,
                                            startRow1, startRow1, colNum - groupStartCol + 1, sheetName, sheetIndex, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                            nameRange, category, multiRange, max);
                                    j = startRow1 + 1;
                                } else {
                                    j = startRow1;
                                }
                                for (; j <= endRow1; j = j + 2) {
                                    nameRange = new MultiRange(sheetName, sheetIndex, j, groupStartCol, j, colNum, flag);
                                    int offset = colNum - groupStartCol + 1;
                                    multiRange = buildMultiRange(dprsheet, serialRanges, groupStart, step, true,
                                            j, j, offset, sheetName, sheetIndex, flag);
                                    MultiRange category = (MultiRange)categoryRange.clone();
                                    if (j < endRow1) {
                                        MultiRange max = buildMultiRange(dprsheet, serialRanges, groupStart, step,
                                                true, j + 1, j + 1, offset, sheetName, sheetIndex, flag);
                                        cachedSources = appendSeriesSource(cachedSources, dprsheet, cnt,
                                                nameRange, category, multiRange, max);
                                        if (++pairs > 255) {
                                            break outer;
                                        }
                                    } else if (group == lastIndex) {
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

    public static String getChartText(DoorsSheet sheet, int chartIndex) {
        Worksheet sourceSheet = ChartDataUtils.getSourceSheet(sheet, chartIndex);
        if (sourceSheet == null) {
            return "";
        }
        collectChartRanges(sheet, chartIndex, sourceSheet, (Worksheet) sheet.getMainSheet());
        return getMessage();
    }

    public static void setSeriesRanges(DoorsSheet sheet, int chartIndex,
                                       SeriesSource source, MultiRange values,
                                       MultiRange category, MultiRange title,
                                       MultiRange bubbleSize) {
        // Each present range sets one bit on top of the existing flags: values bit 0, category bit
        // 1, title bit 2, bubble size bit 3, the pairing updateChartRanges reads back with
        // attributes 16236 to 16239.
        int flags = ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(
                getSeriesFlags(source), values != null, 0), category != null, 1),
                title != null, 2), bubbleSize != null, 3);
        source.setOthers(AttrUtil.setAttr(source.getOthers(), 16240, flags, false));
        // An absent range stores Integer.MAX_VALUE, the value attribute reads give when nothing is
        // set.
        source.setOthers(AttrUtil.setAttr(source.getOthers(), 16236,
                values != null ? appendMultiRange(sheet, chartIndex, values) : Integer.MAX_VALUE, false));
        source.setOthers(AttrUtil.setAttr(source.getOthers(), 16237,
                category != null ? appendMultiRange(sheet, chartIndex, category) : Integer.MAX_VALUE, false));
        source.setOthers(AttrUtil.setAttr(source.getOthers(), 16238,
                title != null ? appendMultiRange(sheet, chartIndex, title) : Integer.MAX_VALUE, false));
        source.setOthers(AttrUtil.setAttr(source.getOthers(), 16239,
                bubbleSize != null ? appendMultiRange(sheet, chartIndex, bubbleSize) : Integer.MAX_VALUE, false));
    }

    // Builds the series both ways and keeps the set with fewer series; returns -1 if either failed
    private static int swapRangeSets(DoorsSheet sheet, int chartIndex, int seriesIndex,
                                     BasicRange range, String formula, int mode, boolean isNew) {
        buildRanges(sheet, chartIndex, seriesIndex, formula, mode,
                range.getStartRow(), range.getStartColumn(),
                range.getEndRow(), range.getEndColumn(), isNew);

        // The first pass's results are saved before the fields are reset, so the second pass
        // starts empty and the two can be compared.
        Object[] savedCache = cachedSources;
        AbstractDoorsObject savedLast = lastRange;
        MultiRange savedRange = (savedLast != null) ? (MultiRange) savedLast.clone() : null;

        cachedSources = null;
        lastRange = null;

        collectCellRanges(sheet, chartIndex, seriesIndex, formula, mode,
                range.getStartRow(), range.getStartColumn(),
                range.getEndRow(), range.getEndColumn(), isNew);

        Object[] newCache = cachedSources;
        AbstractDoorsObject newLast = lastRange;
        MultiRange newRange = (newLast != null) ? (MultiRange) newLast.clone() : null;

        // On -1 the second pass's cache and range stay in the static fields and neither set is
        // cleared.
        if (savedCache == null || newCache == null) return -1;

        // A single column spanning several rows always takes the second pass's set, even when it
        // has more series.
        boolean isBadSingleColumn = range.getEndColumn() == range.getStartColumn()
                                    && range.getEndRow() > range.getStartRow();

        // Equal counts keep the first pass. Returns 1 when the second pass's set is kept and 0
        // when the first is.
        if (savedCache.length > newCache.length || isBadSingleColumn) {
            cachedSources = newCache;
            for (int i = 0; i < savedCache.length; i++) {
                ((SeriesSource) savedCache[i]).clear(sheet, chartIndex, -1, sheet.getID());
            }
            lastRange = newRange;
            return 1;
        } else {
            cachedSources = savedCache;
            for (int i = 0; i < newCache.length; i++) {
                ((SeriesSource) newCache[i]).clear(sheet, chartIndex, -1, sheet.getID());
            }
            lastRange = savedRange;
            return 0;
        }
    }

    public static String[] getCellStrings(DoorsSheet sheet, SeriesSource source) {
        return (String[]) sheet.getCellObject(
                45,
                AttrUtil.getInt(source.getOthers(), 32759));
    }

    public static void setCellStrings(DoorsSheet sheet, SeriesSource source, String[] strings) {
        // Null removes the stored array and its attribute; with nothing stored it does nothing.
        if (strings == null) {
            int existingIndex = AttrUtil.getInt(source.getOthers(), 32759);
            if (existingIndex != Integer.MAX_VALUE) {
                sheet.modifyCellObject(45, existingIndex, null);
                source.setOthers(AttrUtil.remove(source.getOthers(), 32759));
            }
        } else {
            int existingIndex = AttrUtil.getInt(source.getOthers(), 32759);
            // The index returned by either call is what gets stored, so a replaced array may move
            // to a new index.
            int newIndex = (existingIndex != Integer.MAX_VALUE)
                    ? sheet.modifyCellObject(45, existingIndex, strings)
                    : sheet.setCellObject(45, strings);
            source.setOthers(AttrUtil.setAttr(source.getOthers(),
                    32759, newIndex, false));
        }
    }

    /**
     * Runs both list passes and keeps the set with fewer series, ties keeping the first. Returns
     * true only when the first set is kept; false covers both the second set winning and a pass
     * giving no sources.
     */
    private static boolean swapSeriesLists(DoorsSheet sheet, int chartIndex, int seriesIndex,
                                           String formula, int mode, ArrayList rangeList, boolean isNew) {
        fillSelectionRanges(sheet, chartIndex, seriesIndex, formula, mode, rangeList, isNew);

        Object[] savedCache = cachedSources;
        AbstractDoorsObject savedLast = lastRange;
        MultiRange savedRange = (savedLast != null) ? (MultiRange) savedLast.clone() : null;
        // Reset after saving so the second pass's sources are not mixed with the first's.
        cachedSources = null;
        lastRange = null;

        addRangeSeries(sheet, chartIndex, seriesIndex, formula, mode, rangeList, isNew);

        Object[] newCache = cachedSources;
        AbstractDoorsObject newLast = lastRange;
        MultiRange newRange = (newLast != null) ? (MultiRange) newLast.clone() : null;

        if (savedCache == null || newCache == null) {
            return false;
        }

        if (savedCache.length <= newCache.length) {
            cachedSources = savedCache;
            for (int i = 0; i < newCache.length; i++) {
                ((SeriesSource) newCache[i]).clear(sheet, chartIndex, -1, sheet.getID());
            }
            lastRange = savedRange;
            return true;
        } else {
            cachedSources = newCache;
            for (int i = 0; i < savedCache.length; i++) {
                ((SeriesSource) savedCache[i]).clear(sheet, chartIndex, -1, sheet.getID());
            }
            lastRange = newRange;
            return false;
        }
    }

    public static String getCellString(DoorsSheet sheet, SeriesSource source) {
        return (String) sheet.getCellObject(
                24,
                AttrUtil.getInt(source.getOthers(), 32758));
    }

    public static void setCellString(DoorsSheet sheet, SeriesSource source, String formula) {
        // Clearing also drops attribute 16236, the values range index; the flags in 16240 are left
        // as they are.
        if (formula == null) {
            if (AttrUtil.getInt(source.getOthers(), 32758) != Integer.MAX_VALUE) {
                sheet.modifyCellObject(24,
                        AttrUtil.getInt(source.getOthers(), 32758), null);
                source.setOthers(AttrUtil.remove(source.getOthers(), 32758));
                source.setOthers(AttrUtil.remove(source.getOthers(),
                        16236));
            }
        } else {
            int existingIndex = AttrUtil.getInt(source.getOthers(), 32758);
            int newIndex = (existingIndex != Integer.MAX_VALUE)
                    ? sheet.modifyCellObject(24, existingIndex, formula)
                    : sheet.setCellObject(24, formula);
            source.setOthers(AttrUtil.setAttr(source.getOthers(),
                    32758, newIndex, false));
        }
    }

    /**
     * Accepts a plain comma list, a braced list, or '=' followed by a quoted string or braced
     * list. Null or empty text gives null; anything rejected throws a bare Exception, with count
     * holding the character index where parsing stopped.
     */
    private static String[] parseStringArray(String text) throws Exception {
        String[] result = null;

        if (text == null || text.length() == 0) return null;
        count = 0;

        String trimmed = text.trim();
        if (trimmed.length() == 0) throw new Exception();

        int offset = countLeadingSpaces(text);
        int len = trimmed.length();
        char first = trimmed.charAt(0);
        char last  = trimmed.charAt(len - 1);

        // Whitespace before a leading '=' or '{' is rejected, with count left at 0.
        if (offset > 0 && (first == '=' || first == '{')) throw new Exception();

        if (first == '=') {
            // A lone '=' is returned as literal text.
            if (len == 1) return new String[] { "=" };

            String rest = trimmed.substring(1);
            offset += countLeadingSpaces(rest);
            trimmed = "=" + rest.trim();
            len = trimmed.length();
            // charAt(1) exists because trimmed ends in a non-space, so rest.trim() keeps at least
            // one character.
            first = trimmed.charAt(1);
            last  = trimmed.charAt(len - 1);
            // With the increment below counting the '=', count lands on the character after '='
            // and its spaces: "=  \"ab" fails with count 3, the opening quote.
            count += offset;

            if (first == '"') {
                if (len < 3 || last != '"') { count++; throw new Exception(); }
                // Quoted content is returned whole; commas inside are not split.
                return new String[] { trimmed.substring(2, len - 1) };
            } else if (first == '{') {
                if (len < 4 || last != '}') { count++; throw new Exception(); }
                trimmed = trimmed.substring(2, len - 1);
                offset += 2;
            } else {
                count++;
                throw new Exception();
            }
        } else if (first == '{') {
            if (len < 2 || last != '}') throw new Exception();
            trimmed = trimmed.substring(1, len - 1);
            offset += 1;
            // "{}" yields one empty string, while parseDoubleArray rejects it.
            if (trimmed.length() == 0) return new String[] { "" };
        }

        try {
            String[] tokens = splitCsvFields(trimmed, offset);
            // No fields gives null.
            if (tokens == null || tokens.length <= 0) return result;

            int tokenCount = tokens.length;
            String firstTok = tokens[0].trim();
            int firstType = classifyToken(firstTok);

            if (tokenCount == 1) {
                // A lone unquoted field with a quote at only one end is rejected, as is a lone
                // quote.
                if (firstType == 3 && firstTok.length() > 0) {
                    if (firstTok.charAt(0) == '"') {
                        if (firstTok.length() < 2 || firstTok.charAt(firstTok.length() - 1) != '"') {
                            throw new Exception();
                        }
                    } else if (firstTok.charAt(firstTok.length() - 1) == '"') {
                        throw new Exception();
                    }
                }
                String unquoted;
                try {
                    unquoted = unquote(firstTok);
                } catch (Exception e) {
                    throw new Exception();
                }
                return new String[] { unquoted };
            }

            result = new String[tokenCount];
            result[0] = unquote(firstTok.trim());
            // count tracks the start of the next field: field length plus one for the comma. For
            // "{1,x}" count is 3 before field "x", so a failure there points at it.
            count = tokens[0].length() + 1 + offset;

            // Fields may not mix kinds: after a numeric or quoted first field a later kind-3 field
            // is rejected; after a kind-3 first field a quoted later field is rejected.
            if (firstType < 3) {
                for (int i = 1; i < tokenCount; i++) {
                    String tok = unquote(tokens[i].trim());
                    if (classifyToken(tok) == 3) throw new Exception();
                    result[i] = tok;
                    count += tokens[i].length() + 1;
                }
            } else {
                for (int i = 1; i < tokenCount; i++) {
                    String tok = unquote(tokens[i].trim());
                    int type = classifyToken(tok);
                    if (type > 0 && type < 3) throw new Exception();
                    result[i] = tok;
                    count += tokens[i].length() + 1;
                }
            }

            return result;
        } catch (Exception e) {
            throw new Exception();
        }
    }

    /**
     * Returns 0 for an unquoted number, 1 or 2 for a quoted one, and 3 for anything else, null and
     * empty included.
     */
    public static int classifyToken(String token) {
        if (token != null && token.length() != 0) {
            int len = token.length();
            // Quoted token: 1 if its content is numeric, else 2
            if (len > 1 && token.charAt(0) == '"' && token.charAt(len - 1) == '"') {
                return isNumeric(token.substring(1, len - 1)) ? 1 : 2;
            }
            if (isNumeric(token)) return 0;
        }
        return 3;
    }

    public static void setSeriesFlags(SeriesSource source, int flags) {
        source.setOthers(AttrUtil.setAttr(source.getOthers(), 16240, flags, false));
    }

    /**
     * Numeric entries are rewritten by normalizeNumber into a new array; null or empty input comes
     * back as the same reference.
     */
    private static String[] unescapeStrings(String[] strings) {
        if (strings == null || strings.length == 0) {
            return strings;
        }
        int len = strings.length;
        String[] result = new String[len];
        for (int i = 0; i < len; i++) {
            if (isNumeric(strings[i])) {
                result[i] = formatNumberString(strings[i]);
            } else {
                result[i] = strings[i];
            }
        }
        return result;
    }

    /**
     * An absent attribute reads as Integer.MAX_VALUE, mapped to 0 so callers can test bits
     * directly.
     */
    public static int getSeriesFlags(SeriesSource source) {
        int flags = AttrUtil.getInt(source.getOthers(), 16240);
        return flags == Integer.MAX_VALUE ? 0 : flags;
    }

    public static void refreshChartRanges(VChart vChart) {
        updateChartRanges(vChart, 0, -1);
    }

    public static String[] parseStrings(String text) throws Exception {
        return unescapeStrings(parseStringArray(text));
    }

    static boolean hasObjectCells(Worksheet sheet, int startRow, int startCol, int endRow, int endCol) {
        if (sheet == null) return false;
        // Clamped to the used area so cells past the data are not scanned; a start past the end
        // finds nothing.
        endRow = Math.min(endRow, sheet.getMaxDataRow());
        endCol = Math.min(endCol, sheet.getMaxDataColumn());
        for (int r = startRow; r <= endRow; r++) {
            for (int c = startCol; c <= endCol; c++) {
                Object val = sheet.getCellValue(r, c);
                if (val instanceof AttrHelper || val instanceof Media) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void updateChartRanges(VChart vChart, int eventType, int param) {
        // Cleared first so every early return below leaves no range state from an earlier event.
        resetState();

        if (SheetOptions.isRecalcPending()) return;

        if (eventType == -1 || vChart == null
            || MainApp.getInstance().getMainControl().getAutoShapeManager().busy) return;

        MainApp.getInstance().getMainControl().getAutoShapeManager();
        if (AttributeResolver.currentGraphics.isLinked()
            || MainApp.getInstance().getMainControl().getAutoShapeManager().count > 1
            || vChart.isheet.getMainSheet() == null) return;

        Worksheet sourceSheet = ChartDataUtils.getSourceSheet(vChart.isheet, vChart.chartIndex);
        // Only charts whose data comes from their own main sheet in the same document are handled.
        if (sourceSheet == null
            || sourceSheet.getParent().getBookIndex() != vChart.isheet.getParent().getBookIndex()
            || sourceSheet.getID() != ((Worksheet) vChart.isheet.getMainSheet()).getID()) {
            return;
        }

        switch (eventType) {
        case 0:
        case 1: {
            int[] seriesIndices = ChartDataUtils.getSeriesIndicesFlagged(vChart.isheet, vChart.chartIndex, false);
            if (seriesIndices == null || seriesIndices.length == 0) return;

            // Bit 8 of this stored attribute decides how label ranges are merged below.
            initialized = ChartAttrUtil.isBitSet(
                    ChartAttrUtil.readIntAttrStoredFlag(vChart.isheet, vChart.chartIndex,
                            196608, -197), 8);

            if (!canMergeSeries(initialized, vChart.isheet, sourceSheet, vChart.chartIndex)) return;

            // Only runs while the source sheet is the active sheet.
            if (DoorsRegistry.getActive().getActiveSheetID() != sourceSheet.getID()) return;

            int seriesCount = seriesIndices.length;
            ChartAttrUtil.readIntSimple(vChart.isheet, vChart.chartIndex,
                    196608, 16209);

            BasicRange[] mergedRanges = new BasicRange[4];
            BasicRange[] valueRanges = null, labelRanges = null,
                         xValueRanges = null;

            for (int i = 0; i < seriesCount; i++) {
                SeriesSource src = ChartDataUtils.getSeriesSourceAt(vChart.isheet,
                        vChart.chartIndex, seriesIndices[i]);
                int flags = getSeriesFlags(src);

                // Bit n of the flags pairs with attribute 16236+n. Here title (bit 2) and bubble
                // size (bit 3) both feed valueRanges, values (bit 0) feed labelRanges and category
                // (bit 1) feeds xValueRanges, so slot 3 stays null in this case.
                if ((flags >> 2 & 1) == 1) {
                    MultiRange r = findSeriesRange(src, 16238,
                            vChart.isheet, vChart.chartIndex);
                    // Only single-area ranges are gathered; a multi-area range is skipped and does
                    // not stop the merge.
                    if (r != null && r.getStartRows() != null && r.getStartRows().length == 1) {
                        valueRanges = appendRange(valueRanges, new BasicRange(
                                r.getStartRows()[0], r.getStartColumns()[0],
                                r.getEndRows()[0], r.getEndColumns()[0]));
                    }
                }

                if ((flags & 1) == 1) {
                    MultiRange r = findSeriesRange(src, 16236,
                            vChart.isheet, vChart.chartIndex);
                    if (r != null && r.getStartRows() != null && r.getStartRows().length == 1) {
                        labelRanges = appendRange(labelRanges, new BasicRange(
                                r.getStartRows()[0], r.getStartColumns()[0],
                                r.getEndRows()[0], r.getEndColumns()[0]));
                    }
                }

                if ((flags >> 1 & 1) == 1) {
                    MultiRange r = findSeriesRange(src, 16237,
                            vChart.isheet, vChart.chartIndex);
                    if (r != null && r.getStartRows() != null && r.getStartRows().length == 1) {
                        xValueRanges = appendRange(xValueRanges, new BasicRange(
                                r.getStartRows()[0], r.getStartColumns()[0],
                                r.getEndRows()[0], r.getEndColumns()[0]));
                    }
                }

                if ((flags >> 3 & 1) == 1) {
                    MultiRange r = findSeriesRange(src, 16239,
                            vChart.isheet, vChart.chartIndex);
                    if (r != null && r.getStartRows() != null && r.getStartRows().length == 1) {
                        valueRanges = appendRange(valueRanges, new BasicRange(
                                r.getStartRows()[0], r.getStartColumns()[0],
                                r.getEndRows()[0], r.getEndColumns()[0]));
                    }
                }
            }

            // If hasDiscontinuity reports any of the three lists, nothing is applied and the state
            // cleared at entry stays cleared.
            if (hasDiscontinuity(valueRanges) || hasDiscontinuity(labelRanges) || hasDiscontinuity(xValueRanges)) {
                return;
            }

            // The merged box runs from the first gathered range's start to the last one's end, so
            // the order seriesIndices gives decides its corners.
            if (valueRanges != null) {
                mergedRanges[0] = new BasicRange(
                        valueRanges[0].getStartRow(), valueRanges[0].getStartColumn(),
                        valueRanges[valueRanges.length - 1].getEndRow(),
                        valueRanges[valueRanges.length - 1].getEndColumn());
            }
            if (labelRanges != null) {
                BasicRange outer = mergedRanges[0];
                mergedRanges[1] = new BasicRange(
                        labelRanges[0].getStartRow(), labelRanges[0].getStartColumn(),
                        initialized ? outer.getEndRow() : labelRanges[labelRanges.length - 1].getEndRow(),
                        (initialized ? labelRanges[labelRanges.length - 1] : outer).getEndColumn());
            }
            if (xValueRanges != null) {
                mergedRanges[2] = new BasicRange(
                        xValueRanges[0].getStartRow(), xValueRanges[0].getStartColumn(),
                        xValueRanges[xValueRanges.length - 1].getEndRow(),
                        xValueRanges[xValueRanges.length - 1].getEndColumn());
            }

            applyMergedRanges(mergedRanges);
            break;
        }

        case 13:
        case 14: {
            // The series number sits in the upper 16 bits, counted from 1: param 131072 gives
            // index 1; zero there gives -1 and returns.
            int seriesIdx = (param >> 16) - 1;
            if (seriesIdx < 0) return;

            BasicRange[] mergedRanges = new BasicRange[4];

            SeriesSource src = ChartDataUtils.getSeriesSourceAt(vChart.isheet, vChart.chartIndex, seriesIdx);
            int flags = getSeriesFlags(src);

            if ((flags >> 2 & 1) == 1) {
                MultiRange r = findSeriesRange(src, 16238,
                        vChart.isheet, vChart.chartIndex);
                // Ranges with bit 17 or 18 set (393216 is 0x60000) are skipped. Here each
                // attribute has its own slot, bubble size included in slot 3.
                if (r != null && (r.getFlag() & 393216) == 0
                    && r.getStartRows() != null && r.getStartRows().length == 1) {
                    mergedRanges[0] = new BasicRange(r.getStartRows()[0], r.getStartColumns()[0],
                            r.getEndRows()[0], r.getEndColumns()[0]);
                }
            }

            if ((flags & 1) == 1) {
                MultiRange r = findSeriesRange(src, 16236,
                        vChart.isheet, vChart.chartIndex);
                if (r != null && (r.getFlag() & 393216) == 0
                    && r.getStartRows() != null && r.getStartRows().length == 1) {
                    mergedRanges[1] = new BasicRange(r.getStartRows()[0], r.getStartColumns()[0],
                            r.getEndRows()[0], r.getEndColumns()[0]);
                }
            }

            if ((flags >> 1 & 1) == 1) {
                MultiRange r = findSeriesRange(src, 16237,
                        vChart.isheet, vChart.chartIndex);
                if (r != null && (r.getFlag() & 393216) == 0
                    && r.getStartRows() != null && r.getStartRows().length == 1) {
                    mergedRanges[2] = new BasicRange(r.getStartRows()[0], r.getStartColumns()[0],
                            r.getEndRows()[0], r.getEndColumns()[0]);
                }
            }

            if ((flags >> 3 & 1) == 1) {
                MultiRange r = findSeriesRange(src, 16239,
                        vChart.isheet, vChart.chartIndex);
                if (r != null && (r.getFlag() & 393216) == 0
                    && r.getStartRows() != null && r.getStartRows().length == 1) {
                    mergedRanges[3] = new BasicRange(r.getStartRows()[0], r.getStartColumns()[0],
                            r.getEndRows()[0], r.getEndColumns()[0]);
                }
            }

            applyMergedRanges(mergedRanges);
            break;
        }

        default:
        }
    }

    // Quoted entries are taken as zero
    public static double[] parseDoubleArray(String text) throws Exception {
        double[] result = null;

        if (text == null || text.length() == 0) return null;
        count = 0;

        String trimmed = text.trim();
        if (trimmed.length() == 0) throw new Exception();

        int offset = countLeadingSpaces(text);
        int len = trimmed.length();
        char first = trimmed.charAt(0);
        char last  = trimmed.charAt(len - 1);

        if (offset > 0 && (first == '=' || first == '{')) throw new Exception();

        if (first == '=') {
            // A lone '=' or an '=' with a quoted string gives a single zero.
            if (len == 1) return new double[] { 0.0 };

            String rest = trimmed.substring(1);
            offset += countLeadingSpaces(rest);
            trimmed = "=" + rest.trim();
            len = trimmed.length();
            first = trimmed.charAt(1);
            last  = trimmed.charAt(len - 1);
            count += offset;

            if (first == '"') {
                if (len < 3 || last != '"') { count++; throw new Exception(); }
                return new double[] { 0.0 };
            } else if (first == '{') {
                if (len < 4 || last != '}') { count++; throw new Exception(); }
                trimmed = trimmed.substring(2, len - 1);
                offset += 2;
            } else {
                count++;
                throw new Exception();
            }
        } else if (first == '{') {
            // Needs at least one character between the braces, so "{}" is rejected.
            if (len < 3 || last != '}') throw new Exception();
            trimmed = trimmed.substring(1, len - 1);
            offset += 1;
        }

        try {
            String[] tokens = splitCsvFields(trimmed, offset);
            if (tokens != null) {
                // Restarts at the first field; Double.parseDouble failing on an unquoted
                // non-number leaves count at that field's start, so "{1,x,3}" fails with count 3.
                count = offset;
                int tokenCount = tokens.length;
                result = new double[tokenCount];
                for (int i = 0; i < tokenCount; i++) {
                    String tok = unquote(tokens[i].trim());
                    int type = classifyToken(tok);
                    if (type > 0 && type < 3) {
                        result[i] = 0.0;
                    } else {
                        // Every parsed number passes through roundToPrecision.
                        result[i] = roundToPrecision(Double.parseDouble(tok));
                    }
                    count += tokens[i].length() + 1;
                }
            }
            return result;
        } catch (Exception e) {
            throw new Exception();
        }
    }

    /**
     * Orders ranges by start row, then by start column, ascending. Two ranges compare equal only
     * when both starts match.
     */
    private static class MultiRangeComparator implements Comparator {
        @Override
        public int compare(Object self, Object other) {
            BasicRange mr_1 = (BasicRange) self;
            BasicRange mr_2 = (BasicRange) other;
            int difRow = mr_1.getStartRow() - mr_2.getStartRow();
            int difCol = mr_1.getStartColumn() - mr_2.getStartColumn();
            if (difRow >= 0 && (difRow != 0 || difCol >= 0)) {
                if (difRow == 0 && difCol == 0) {
                    return 0;
                }
                return 1;
            }
            return -1;
        }
    }

    // Copies the trend lines into the destination and links each one to the destination series
    // with the same range; trend lines without such a series are removed.
    private static void mergeTrendLineRow(DoorsSheet destSheet, int destRow, DoorsSheet srcSheet, int srcRow, int srcSeries) {
        // An empty source series row returns at once; then nothing is copied and nothing is
        // cleared from the source.
        Object[] aobject = srcSheet.getRowObject(srcSeries);
        if (aobject == null) {
            return;
        }
        // Both Integer.MAX_VALUE and -1 mean the source has no trend line row.
        int rowCnt = ChartAttrUtil.findSubObjectRow(srcSheet, srcRow, 851968);
        if (rowCnt != Integer.MAX_VALUE && rowCnt != -1) {
            int js = ChartAttrUtil.trimNullTail(srcSheet.getRowObject(rowCnt)).length;
            int k = AttrUtil.copyRow(srcSheet, rowCnt, destSheet, -1, 134217728);
            Object[] aobject_2 = destSheet.getRowObject(k);
            destSheet.clearRow(ChartAttrUtil.findSubObjectRow(destSheet, destRow, 851968));
            Object[] series = ChartDataUtils.getObjectsOfType(destSheet, destRow, 720896);
            int nr = series.length;
            for (int i = 0; i < js; i++) {
                // The trend line index packs the series index in the high 16 bits and a sub-index
                // in the low 16, so 0x00030002 means series 3, sub-index 2.
                int mainIdx = ((TrendLine) aobject_2[i]).getIndex() >> 16;
                int sub = ((TrendLine) aobject_2[i]).getIndex() & 65535;
                int mainOriginalIdx = ChartAttrUtil.findIndexByOrder(aobject, 720896, mainIdx);
                SeriesSource origRg = null;
                if (mainOriginalIdx >= 0) {
                    origRg = (SeriesSource) aobject[mainOriginalIdx];
                }
                if (origRg != null) {
                    boolean notFound = false;
                    for (int j = 0; j < nr; j++) {
                        SeriesSource destSeries = (SeriesSource) series[j];
                        if (sameRange(findSeriesRange(origRg, 16238, srcSheet, srcRow),
                                findSeriesRange(destSeries, 16238, destSheet, destRow))) {
                            ((TrendLine) aobject_2[i]).setIndex((destSeries.getIndex() << 16) + sub);
                            notFound = false;
                            break;
                        }
                        // This is set only after a destination series fails to match, so when the
                        // destination has no series the loop never runs and the trend line is kept
                        // with its old index.
                        notFound = true;
                    }
                    if (notFound) {
                        SharedAttrLib sharedAttrLib = destSheet.getParent().getSharedAttrLib();
                        // Attribute -171 acts as an ordinal among the copied trend lines. Every
                        // line after the removed one shifts down by one so the ordinals stay
                        // contiguous; deleting 2 turns 3 and 4 into 2 and 3.
                        int indexdelete = sharedAttrLib.getAttrValue(268435502, ((TrendLine) aobject_2[i]).getSharedAttrIndex(), -171);
                        for (int ti = 0; ti < js; ++ti) {
                            int index = sharedAttrLib.getAttrValue(268435502, ((TrendLine) aobject_2[ti]).getSharedAttrIndex(), -171);
                            if (index > indexdelete) {
                                // setAttrValue hands back a new shared attribute index, so each
                                // shifted trend line has to be re-attached to it.
                                int realIndex = sharedAttrLib.setInt(268435502, ((TrendLine) aobject_2[ti]).getSharedAttrIndex(), -171, index - 1);
                                ((TrendLine) aobject_2[ti]).setSharedAttrIndex(sharedAttrLib, realIndex, destSheet.getID(), destSheet.getID());
                            }
                        }
                        ((DoorsAttribute) aobject_2[i]).clear(destSheet, k, destSheet.getID());
                        // removeAt shrinks the array. i and js are decremented so the element that
                        // slides into slot i is still visited and the loop stops at the new
                        // length.
                        aobject_2 = ChartAttrUtil.removeObjectAt(aobject_2, i);
                        --js;
                        --i;
                    }
                }
            }
            // The array is compacted before it is stored. If no line survives, the row is freed
            // and attribute 16206 is dropped, so the chart never points at an empty row.
            Object[] lines = ChartAttrUtil.trimNullTail(aobject_2);
            if (lines != null && lines.length != 0) {
                ChartDataUtils.sortByIndex(lines, 851968);
                ChartAttrUtil.setOthersInt(destSheet, destRow, 196608, 16206,
                        k == Integer.MAX_VALUE ? destSheet.setSingleRowObject(lines) :
                                destSheet.modifyRowObject(k, lines));
            } else {
                destSheet.clearRow(k);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 196608, -1, -1, 16206, false);
            }
        }
        // Within the same sheet of the same document this is a move rather than a copy, so the
        // source series are cleared and their row freed.
        if (destSheet.getID() == srcSheet.getID() && destSheet.getParent().getBookIndex() == srcSheet.getParent().getBookIndex()) {
            for (int idx = 0; idx < aobject.length; ++idx) {
                if (aobject[idx] != null) {
                    ((SeriesSource) aobject[idx]).clear(destSheet, destRow, -1, destSheet.getID());
                }
            }
            srcSheet.clearRow(srcSeries);
        }
    }

    static void sortRanges(java.util.List al) {
        // A null list or one with fewer than two entries is left untouched.
        if (al != null && al.size() >= 2) {
            Collections.sort(al, new MultiRangeComparator());
        }
    }

    public static void clampLineValues(DoorsSheet destSheet, int destRow) {
        // Only for chart type 2
        if ((ChartAttrUtil.readIntSimple(destSheet, destRow, 196608, 16209) >> 16) == 2) {
            // Keep attribute -381 within 0..44
            int minY = ChartAttrUtil.readIntAttrWithRow(destSheet, destRow, 196608, 58, -381);
            if (minY < 0) {
                ChartAttrUtil.setIntAttrRow(destSheet, destRow, 196608, 58, -381, 0);
            } else if (minY > 44) {
                ChartAttrUtil.setIntAttrRow(destSheet, destRow, 196608, 58, -381, 44);
            }

            // Keep attribute -380 within 0..44
            int maxY = ChartAttrUtil.readIntAttrWithRow(destSheet, destRow, 196608, 58, -380);
            if (maxY < 0) {
                ChartAttrUtil.setIntAttrRow(destSheet, destRow, 196608, 58, -380, 0);
            } else if (maxY > 44) {
                ChartAttrUtil.setIntAttrRow(destSheet, destRow, 196608, 58, -380, 44);
            }
        }
    }

    /**
     * Returns true if either scan finds no visible index. Each scan stops at the first visible
     * one.
     */
    public static boolean isAllRowsHidden(Worksheet sheet) {
        boolean allRowsHidden = true;
        for (int i = 0; i < 65535; i++) {
            if (!sheet.isRowHide(i)) {
                allRowsHidden = false;
                break;
            }
        }
        boolean allColumnsHidden = true;
        for (int i = 0; i < 16383; i++) {
            if (!sheet.isColumnHide(i)) {
                allColumnsHidden = false;
                break;
            }
        }
        return allRowsHidden || allColumnsHidden;
    }

    /**
     * A null array gives a one-element array; otherwise a new array one longer is returned and the
     * input is left unchanged.
     */
    public static int[] appendInt(int[] intArray, int newCol) {
        if (intArray == null) {
            return new int[] { newCol };
        }
        int[] newArray = new int[intArray.length + 1];
        System.arraycopy(intArray, 0, newArray, 0, intArray.length);
        newArray[intArray.length] = newCol;
        return newArray;
    }

    public static void copyTitleAttributes(DoorsSheet destSheet, int destRow, int destCol, int srcIdEntity, DoorsSheet srcSheet, int srcRow, boolean onlyTitle) {
        int col_srcRow = srcIdEntity >> 16;
        // When onlyTitle is set and the columns already match, nothing happens. Otherwise work is
        // done only when one side is column 1.
        if (!onlyTitle || destCol != col_srcRow) {
            if (destCol != 1 && col_srcRow != 1) return;

            int col_srcRow_ = ChartAttrUtil.readIntSimpleFlag(srcSheet, srcRow, 196608, 16209, false) >> 16;
            // Title attributes 16215, 16216, 16395 and 16396 for titles 1 and 2 are dropped when
            // the column changes to or from 1, either against the request or against the source's
            // own 16209 value.
            if (onlyTitle && destCol != col_srcRow && (destCol == 1 || col_srcRow == 1)
                    || col_srcRow_ != col_srcRow && (col_srcRow_ == 1 || col_srcRow == 1)) {
                ChartDataUtils.clearAttrValue(destSheet, destRow, 786432, 1, -1, 16215, false);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 786432, 1, -1, 16216, false);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 786432, 1, -1, 16395, false);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 786432, 1, -1, 16396, false);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 786432, 2, -1, 16215, false);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 786432, 2, -1, 16216, false);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 786432, 2, -1, 16395, false);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 786432, 2, -1, 16396, false);
            } else {
                int rowIndex = ChartAttrUtil.findSubObjectRow(destSheet, destRow, 786432);
                if (rowIndex != Integer.MAX_VALUE) {
                    Object[] tooltipRows = destSheet.getRowObject(rowIndex);
                    if (tooltipRows != null) {
                        for (int i = 0; i < tooltipRows.length; i++) {
                            int firstLabel;
                            float firstLabelSize;
                            // Only titles with index 1 or 2 get their four attributes copied from
                            // the same title index in the source; other entries are skipped.
                            if (tooltipRows[i] != null && ((Title) tooltipRows[i]).getIndex() == 1) {
                                firstLabel = 1;
                                firstLabelSize = ChartAttrUtil.readFloatOthers(srcSheet, srcRow, 786432, 1, 16215);
                            } else if (tooltipRows[i] != null && ((Title) tooltipRows[i]).getIndex() == 2) {
                                firstLabel = 2;
                                firstLabelSize = ChartAttrUtil.readFloatOthers(srcSheet, srcRow, 786432, 2, 16215);
                            } else {
                                continue;
                            }

                            ChartAttrUtil.setFloatAttrNoLog(destSheet, destRow, 786432, firstLabel, 16215, firstLabelSize);
                            ChartAttrUtil.setFloatAttrNoLog(destSheet, destRow, 786432, firstLabel, 16216,
                                    ChartAttrUtil.readFloatOthers(srcSheet, srcRow, 786432, firstLabel, 16216));
                            ChartAttrUtil.setFloatAttrNoLog(destSheet, destRow, 786432, firstLabel, 16395,
                                    ChartAttrUtil.readFloatOthers(srcSheet, srcRow, 786432, firstLabel, 16395));
                            ChartAttrUtil.setFloatAttrNoLog(destSheet, destRow, 786432, firstLabel, 16396,
                                    ChartAttrUtil.readFloatOthers(srcSheet, srcRow, 786432, firstLabel, 16396));
                        }
                    }
                }
            }
        }
    }

    private static String[] splitCsvFields(String record, int streamPositionBeforeLine) throws Exception {
        int len;
        // Null or empty input yields null, not an empty array.
        if (record == null || record.length() == 0) return null;
        len = record.length();
        Vector<String> fields = new Vector<>();
        char separator = 0;

        int fieldStart = 0;
        boolean inQuotes = false;

        for (int i = 0; i < len; i++) {
            char ch = record.charAt(i);

            // A quote toggles quoted mode so separators inside quotes are ignored. The quote
            // characters stay in the field text, and an unclosed quote swallows the rest of the
            // record.
            if (!inQuotes && ch == '\"') {
                // Entering quoted section
                inQuotes = true;
                continue;
            }
            if (inQuotes) {
                if (ch == '\"') {
                    // Exit quotes
                    inQuotes = false;
                }
                continue;   // ignore all chars inside quotes
            }

            // The first ',' or ';' outside quotes fixes the separator for the whole record. The
            // other character then sets count to the absolute position and throws; for "a,b;c" at
            // stream position 100, count becomes 103.
            if (ch == ',' || ch == ';') {

                if (separator == 0) {
                    separator = ch;
                }

                // a separator different from the first one found is malformed
                if (ch != separator) {
                    count = streamPositionBeforeLine + i;
                    throw new Exception();
                }

                // extract field
                fields.addElement(record.substring(fieldStart, i));
                fieldStart = i + 1;
            }
        }

        // Add last field
        if (fieldStart <= len) {
            fields.addElement(record.substring(fieldStart));
        }

        return fields.toArray(new String[0]);
    }

    /**
     * Same contract as appendInt: null gives a one-element array, and the input is never modified.
     */
    public static BasicRange[] appendRange(BasicRange[] refs, BasicRange ref) {
        if (refs == null) {
            return new BasicRange[] { ref };
        }
        BasicRange[] newArray = new BasicRange[refs.length + 1];
        System.arraycopy(refs, 0, newArray, 0, refs.length);
        newArray[refs.length] = ref;
        return newArray;
    }

    public static void copyAxisFormat(DoorsSheet destSheet, int destRow, int destCol, int destRow_, DoorsSheet srcSheet, int srcRow) {
        // The low 16 bits and the high 16 bits of destCol and destRow_ are compared separately.
        int col_destRow_ = destCol & 65535;
        int col_srcRow_ = 65535 & destRow_;
        int col_2 = destCol >> 16;
        int col_srcRow = destRow_ >> 16;
        // When both high halves are 3 and the low halves are 2 and 5 in either order, nothing is
        // removed or copied and the destination keeps its own axis format.
        if (col_2 != 3 || col_srcRow != col_2 || (col_destRow_ != 2 || col_srcRow_ != 5) && (col_destRow_ != 5 || col_srcRow_ != 2)) {
            int my_destCol_ = ChartAttrUtil.readIntSimpleFlag(srcSheet, srcRow, 196608, 16209, false);
            int col_my_destRow_ = 65535 & my_destCol_;
            int col_my_srcRow = my_destCol_ >> 16;
            // Axis format is copied only if the source's own 16209 value also has high half 3,
            // equal to destRow_'s high half, and both low halves are in {2, 5}. In every other
            // case the destination's axis attributes are removed.
            if (col_my_srcRow != 3 || col_srcRow != col_my_srcRow || (col_my_destRow_ != 2 && col_my_destRow_ != 5) || (col_srcRow_ != 2 && col_srcRow_ != 5)) {
                ChartDataUtils.clearAttrValue(destSheet, destRow, 196608, -1, 58, -114, true);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 196608, -1, 59, -114, true);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 196608, -1, 58, -113, true);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 196608, -1, 59, -113, true);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 196608, -1, 58, -112, true);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 196608, -1, 59, -112, true);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 196608, -1, -1, 16420, false);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 196608, -1, -1, 16421, false);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 196608, -1, -1, 16419, false);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 196608, -1, -1, 16418, false);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 196608, -1, -1, 32683, false);
                ChartDataUtils.clearAttrValue(destSheet, destRow, 196608, -1, -1, 32682, false);
                return;
            }
            ChartAttrUtil.setIntAttrRow(destSheet, destRow, 196608, 58, -114,
                    ChartAttrUtil.readIntAttrWithRow(srcSheet, srcRow, 196608, 58, -114));
            ChartAttrUtil.setIntAttrRow(destSheet, destRow, 196608, 59, -114,
                    ChartAttrUtil.readIntAttrWithRow(srcSheet, srcRow, 196608, 59, -114));
            ChartAttrUtil.setIntAttrRow(destSheet, destRow, 196608, 58, -113,
                    ChartAttrUtil.readIntAttrWithRow(srcSheet, srcRow, 196608, 58, -113));
            ChartAttrUtil.setIntAttrRow(destSheet, destRow, 196608, 59, -113,
                    ChartAttrUtil.readIntAttrWithRow(srcSheet, srcRow, 196608, 59, -113));
            ChartAttrUtil.setIntAttrRow(destSheet, destRow, 196608, 58, -112,
                    ChartAttrUtil.readIntAttrWithRow(srcSheet, srcRow, 196608, 58, -112));
            ChartAttrUtil.setIntAttrRow(destSheet, destRow, 196608, 59, -112,
                    ChartAttrUtil.readIntAttrWithRow(srcSheet, srcRow, 196608, 59, -112));
            ChartAttrUtil.setOthersInt(destSheet, destRow, 196608, 16420,
                    ChartAttrUtil.readIntSimple(srcSheet, srcRow, 196608, 16420));
            ChartAttrUtil.setOthersInt(destSheet, destRow, 196608, 16421,
                    ChartAttrUtil.readIntSimple(srcSheet, srcRow, 196608, 16421));
            ChartAttrUtil.setOthersInt(destSheet, destRow, 196608, 16419,
                    ChartAttrUtil.readIntSimple(srcSheet, srcRow, 196608, 16419));
            ChartAttrUtil.setOthersInt(destSheet, destRow, 196608, 16418,
                    ChartAttrUtil.readIntSimple(srcSheet, srcRow, 196608, 16418));
            ChartDataUtils.setChartCellValue(destSheet, destRow, 196608, 32683,
                    ChartDataUtils.getNumericOption(srcSheet, srcRow, 196608, 32683));
            ChartDataUtils.setChartCellValue(destSheet, destRow, 196608, 32682,
                    ChartDataUtils.getNumericOption(srcSheet, srcRow, 196608, 32682));
        }
    }

    private static int countLeadingSpaces(String linestr) {
        if (linestr == null || linestr.length() == 0) return 0;
        int nrOfSpace = 0;
        int size = linestr.length();
        // Only ' ' counts, not tabs. A string made only of spaces returns its full length.
        for (nrOfSpace = 0; nrOfSpace < size; nrOfSpace++) {
            if (linestr.charAt(nrOfSpace) == ' ') continue;
            return nrOfSpace;
        }
        return linestr.length();
    }

    /**
     * Same contract as appendInt, for objects.
     */
    public static Object[] appendObject(Object[] objs, Object obj) {
        if (objs == null) {
            return new Object[] { obj };
        }
        Object[] newArray = new Object[objs.length + 1];
        System.arraycopy(objs, 0, newArray, 0, objs.length);
        newArray[objs.length] = obj;
        return newArray;
    }

    private static void removeUnusedTrendLines(DoorsSheet destSheet, int destRow) {
        int[] arrays = ChartDataUtils.getSeriesIndices(destSheet, destRow, false);
        int[] trendLines = ChartDataUtils.getDataPointIndices(destSheet, destRow);
        if (trendLines == null) {
            return;
        }
        for (int i = 0; i < trendLines.length; i++) {
            // Slots holding -1 are empty. A trend line is removed when its high 16 bits match no
            // series index of the destination.
            if (trendLines[i] == -1) continue;
            boolean exists = false;
            for (int j = 0; j < arrays.length; j++) {
                exists = trendLines[i] >> 16 == arrays[j];
                if (!exists) continue;
                break;
            }
            if (exists) continue;
            ChartDataUtils.removeObject(destSheet, destRow, 327680, trendLines[i]);
        }
        int trendLinesRow = ChartAttrUtil.findSubObjectRow(destSheet, destRow, 327680);
        // Once every trend line is gone, attribute 16205 is removed as well.
        if (trendLinesRow != Integer.MAX_VALUE && destSheet.getRowObject(trendLinesRow) == null) {
            ChartDataUtils.clearAttrValue(destSheet, destRow, 196608, -1, -1, 16205, false);
        }
    }

    public static String formatNumberString(double num) {
        int i;
        String numStr = String.valueOf(num);
        numStr = numStr.toUpperCase();
        if (numStr.length() == 0) return numStr;
        String negativeSign = "";
        if (numStr.charAt(0) == '-') {
            numStr = numStr.substring(1);
            negativeSign = "-";
        }
        // String.valueOf switches to E notation for magnitudes of at least 1e7 or below 1e-3. That
        // branch rewrites such values as plain digits.
        int dotIndex = numStr.indexOf(46);
        int eIndex = numStr.indexOf(69);
        if (dotIndex > 0 && eIndex > 0) {
            // The shared buffer is cleared before use and its contents are overwritten on every
            // call; toString hands back its own String.
            StringBuffer buf = AppUtil.sharedBuffer;
            buf.setLength(0);
            String joint = numStr.substring(0, dotIndex);
            String right = numStr.substring(dotIndex + 1, eIndex);
            String exp = numStr.substring(eIndex + 1);
            int len = right.length();
            int order = Integer.parseInt(exp);
            buf.setLength(0);
            buf.append(negativeSign);
            if (order > 0) {
                buf.append(joint);
                int pos_ = -1;
                // With more fraction digits than the exponent, a dot goes after the leading
                // digits; 1.23456789E7 gives "12345678.9". buf.length() already counts any minus
                // sign.
                if (order < len) {
                    pos_ = buf.length() + order;
                }
                // Only the first 14 fraction digits of the mantissa are kept.
                if (len > 14) {
                    right = right.substring(0, 14);
                    len = right.length();
                }
                buf.append(right);
                // 1.2345E7 has joint "1", right "2345" and order 7, so three zeros are padded to
                // give "12345000". At order 20 or above, the exponent is written back as "E+".
                if (order < 20) {
                    for (i = 0; i < order - len; ++i) {
                        buf.append('0');
                    }
                } else {
                    buf.append("E+");
                    buf.append(exp);
                }
                if (pos_ > 0 && pos_ < buf.length()) {
                    buf.insert(pos_, '.');
                }
            } else {
                buf.append("0.");
                int order_ = Math.abs(order);
                if (len > 14) {
                    right = right.substring(0, 14);
                    len = right.length();
                }
                // 1.5E-4 gives "0." plus three zeros plus "15", which is "0.00015". At magnitudes
                // of 1e-19 or smaller, the result is "0." followed by "E-" and the exponent.
                if (order_ < 19) {
                    for (i = 0; i < order_ - 1; ++i) {
                        buf.append('0');
                    }
                    buf.append(joint);
                    buf.append(right);
                } else {
                    buf.append("E-");
                    buf.append(exp);
                }
            }
            return buf.toString();
        }
        StringBuilder builder;
        if (dotIndex > 0) {
            String prefix = numStr.substring(0, dotIndex + 1);
            numStr = numStr.substring(dotIndex + 1);
            // The plain form is limited to 16 characters including the integer part and dot; "0."
            // is allowed one extra digit.
            int total_length = 16 - prefix.length();
            if (prefix.equals("0.")) {
                ++total_length;
            }
            if (numStr.length() > total_length) {
                numStr = numStr.substring(0, total_length);
            }
            builder = new StringBuilder().append(negativeSign).append(prefix);
        } else {
            builder = new StringBuilder().append(negativeSign);
        }
        return SeriesRangeBuilder.trimTrailingZeros(builder.append(numStr).toString());
    }

    public static int appendMultiRange(DoorsSheet destSheet, int destRow, MultiRange refRg) {
        int rangeRow = ChartAttrUtil.findSubObjectRow(destSheet, destRow, 589824);
        // With no usable range row, a new row is created holding only this range, and index 0 is
        // returned.
        if (rangeRow == Integer.MAX_VALUE || rangeRow == -1 || destSheet.getRowObject(rangeRow) == null) {
            ChartAttrUtil.setOthersInt(destSheet, destRow, 196608, 16210,
                    destSheet.setSingleRowObject(new MultiRange[] { refRg }));
            return 0;
        }
        Object[] rangeObjs = destSheet.getRowObject(rangeRow);

        int freeCol = 0;
        int maxCol = destSheet.getColumnCount(rangeRow);

        // The range is stored in the first empty slot within the row's column count, and that slot
        // is returned. The array grows by one only when every counted slot is full and the array
        // has no spare capacity.
        while (freeCol < maxCol && rangeObjs[freeCol] != null) {
            ++freeCol;
        }

        if (freeCol == maxCol) {
            Object[] newRangeObjs;
            if (maxCol == rangeObjs.length) {
                newRangeObjs = new Object[maxCol + 1];
                System.arraycopy(rangeObjs, 0, newRangeObjs, 0, maxCol);
                rangeObjs = newRangeObjs;
            }
            rangeObjs[freeCol] = refRg;
            destSheet.modifyRowObject(rangeRow, rangeObjs);
        } else {
            rangeObjs[freeCol] = refRg;
        }
        return freeCol;
    }

    /**
     * set value{data source} of indexed series
     */
    public static void rebuildSeries(DoorsSheet sheet, int cIndex, DoorsSheet src, int cid, Object[] data, boolean link) {
        // Every element of data is cast to SeriesSource and given an index, so it must hold only
        // SeriesSource objects.
        int total = data.length;
        // A null result selects the second branch, which builds series 0..total-1 from scratch
        // instead of reusing the source chart's series.
        int[] valid = ChartDataUtils.getSeriesIndicesFlagged(src, cid, false);
        if (valid != null) {
            int count = valid.length;
            // Both lookups use -1 or Integer.MAX_VALUE to mean no row exists yet; the writes below
            // then allocate a new row instead of modifying one.
            int row = ChartAttrUtil.findSubObjectRow(sheet, cIndex, 655360);
            int csrow = ChartAttrUtil.findSubObjectRow(sheet, cIndex, 720896);
            int size;
            // size is the smaller of total and count. For example, 5 data items and 3 existing
            // series give 3.
            if (total > count) {
                size = count;
            } else {
                size = total;
            }
            Series[] newSer = new Series[size];
            Object[] dataSrc = new Object[size];
            int[] indices = new int[size];
            // Only the first size source indices are reused; the rest are removed or added further
            // down.
            System.arraycopy(valid, 0, indices, 0, size);
            for (int i = 0; i < size; i++) {
                Series s = ChartDataUtils.findSeriesByIndex(src, cid, indices[i]);
                if (link) {
                    // With link the series object is shared with src, so later changes reach both
                    // charts; without it a clone is stored.
                    newSer[i] = s; // link to src
                } else {
                    ((Object[]) newSer)[i] = s.clone(src, -1, sheet, -1, 268435456);
                }
                // The caller's SeriesSource is stored and its index is changed in place, so the
                // caller sees the new index.
                dataSrc[i] = data[i];
                ((SeriesSource) dataSrc[i]).setIndex(indices[i]);
            }
            ChartDataUtils.sortByIndex(newSer, 655360); // sort series
            ChartDataUtils.sortByIndex(dataSrc, 720896); // sort source
            // data
            int srow = row != -1 && row != Integer.MAX_VALUE ? sheet.modifyRowObject(row, newSer)
                    : sheet.setSingleRowObject(newSer);
            ChartAttrUtil.setOthersInt(sheet, cIndex, 196608, 16203, srow);
            int dRow = csrow != -1 && csrow != Integer.MAX_VALUE ? sheet.modifyRowObject(csrow, dataSrc)
                    : sheet.setSingleRowObject(dataSrc);
            ChartAttrUtil.setOthersInt(sheet, cIndex, 196608, 16208, dRow);
            // A single data item marks the first series with attribute -180 set to 1.
            if (total == 1) {
                ChartAttrUtil.setIntAttrWithDefaults(sheet, cIndex, 655360,
                        newSer[0].getIndex(), -180, 1);
            }
            // Existing series from position total upward have no data item left, so they are
            // removed.
            if (total <= count) { // remove unrequired series
                for (int i = total; i < count; i++) {
                    ChartDataUtils.removeObject(sheet, cIndex, 655360, valid[i]);
                    int gi = ChartAttrUtil.readIntOthers(sheet, cIndex, 655360, valid[i], 16242);
                    // A null group lookup means the removed series was the last one in group gi.
                    if (ChartDataUtils.getSeriesIndicesOfGroup(sheet, cIndex, gi) == null) {
                        // the group became empty, shift the orders behind it
                        int[] si = ChartDataUtils.getSeriesIndices(sheet, cIndex, false);
                        for (int j = 0; j < si.length; j++) {
                            int order = ChartAttrUtil.readIntOthers(sheet, cIndex, 655360, si[j], 16242);
                            // Integer.MAX_VALUE is read as order 0.
                            if (order == Integer.MAX_VALUE) {
                                order = 0;
                            }
                            // Every group order above the emptied one moves down by one, so the
                            // orders stay contiguous.
                            if (gi < order) {
                                ChartAttrUtil.setIntAttrNoLog(sheet, cIndex, 655360, si[j], 16242, order - 1);
                            }
                        }
                    }
                }
            } else { // added series
                for (int i = count; i < total; i++) {
                    // Data items from count upward have no existing series and are added as new
                    // sources.
                    ChartDataUtils.addSeriesSource(sheet, cIndex, (SeriesSource) data[i], false);
                }
            }
            int[] ini = ChartDataUtils.getLegendItemIndices(sheet, cIndex);
            if (ini != null) {
                for (int i = 0, ll = ini.length; i < ll; i++) {
                    // Legend entries whose index is total or higher are removed.
                    if (ini[i] >= total) {
                        ChartDataUtils.removeObject(sheet, cIndex, 524288, ini[i]);
                    }
                }
            }
            // Closes gaps left by empty groups. delta counts the empty groups seen so far, and
            // each series in a later group moves down by that amount. For example, with group 1
            // empty out of 0..2, the series of group 2 get order 1.
            int maxOrder = ChartAttrUtil.getNextSeriesValue(sheet, cIndex);
            int delta = 0;
            for (int i = 0; i < maxOrder; i++) {
                int[] group = ChartDataUtils.getSeriesIndicesOfGroupFiltered(sheet, cIndex, i, false);
                if (group == null) {
                    delta++;
                } else {
                    for (int j = 0; j < group.length; j++) {
                        if (delta != 0) {
                            int gi = ChartAttrUtil.readIntOthersFlag(sheet, cIndex, 655360, group[j], 16242, true);
                            // An order of 0 or below is left unchanged.
                            if (gi > 0) {
                                ChartAttrUtil.setIntAttrNoLog(sheet, cIndex, 655360, group[j], 16242, gi - delta);
                            }
                        }
                    }
                }
            }
            // The rest of this branch runs only when the ordered series lookup returns null or an
            // empty array.
            int[] serIndices = ChartDataUtils.getSeriesIndicesOrdered(sheet, cIndex, true, false, false);
            if (serIndices != null && serIndices.length != 0) {
                return;
            }
            SharedAttrLib sal = sheet.getParent().getSharedAttrLib();
            int matchIndex = 0;
            // set for series
            for (int i = 0; i < newSer.length; i++) {
                if (newSer[i] != null) {
                    newSer[i].setSharedAttrIndex(sal,
                            sal.updateAttrIndex(268435499, newSer[i].getSharedAttrIndex(), -180), sheet.getID(),
                            sheet.getID());
                    // matchIndex ends as the last non-null position, or 0 if none is non-null.
                    matchIndex = i;
                }
            }
            // Reading newSer[matchIndex] requires that this position is non-null.
            int seriesType = AttrUtil.getInt(newSer[matchIndex].getOthers(), 16243);
            ChartDataUtils.updateChartAttrs(sheet, cIndex, false);
            int attr3D = ChartAttrUtil.readIntAttrStoredFlag(sheet, cIndex, 196608, -197);
            // Bits 6 and 7 of -197 decide whether the axis 2 and axis 3 attributes below are kept.
            boolean rotateY = ChartAttrUtil.isBitSet(attr3D, 6);
            boolean rotateX = ChartAttrUtil.isBitSet(attr3D, 7);
            if (!rotateY) {
                // Bit 8 is read before the clears so it can be written back after them; the other
                // cleared values are not kept.
                boolean autoScales = ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrFull(sheet, cIndex, 131072, 2, 29, -140), 8);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 2, -1, 70, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 2, -1, -189, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 2, -1, 29, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 2, -1, 26, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 2, -1, 10, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 2, -1, 25, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 2, -1, -188, true);
                ChartAttrUtil.setIntAttrStored(sheet, cIndex, 131072, 2, 29, -140,
                        ChartAttrUtil.setBitFlag(ChartAttrUtil.readIntAttrFull(sheet, cIndex, 131072, 2, 29, -140), autoScales, 8));
            }
            if (!rotateX) {
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 3, -1, 70, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 3, -1, -189, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 3, -1, 29, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 3, -1, 26, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 3, -1, 10, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 3, -1, 25, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 3, -1, -188, true);
            }
            // Example: seriesType 0x00010002 gives mainType 1 and subType 2.
            int subType = 0xffff & seriesType; // low 2 bytes
            int mainType = seriesType >> 16; // high 2 bytes
            // && binds tighter than ||, so this returns unless mainType is 0 or 1 and subType is 1
            // or 2.
            if (mainType != 0 && mainType != 1 || subType != 1 && subType != 2) {
                return;
            }
        } else {
            // Fresh build: series i is paired with data[i], and attribute 16244 of each series is
            // set to i.
            Series[] newSer = new Series[total];
            for (int i = 0; i < total; i++) {
                newSer[i] = new Series(i);
                newSer[i].setOthers(AttrUtil.setAttr(newSer[i].getOthers(), 16244, i, false));
                ((SeriesSource) data[i]).setIndex(i);
            }
            // This branch always allocates new rows and never modifies existing ones.
            ChartAttrUtil.setOthersInt(sheet, cIndex, 196608, 16203, sheet.setSingleRowObject(newSer));
            ChartAttrUtil.setOthersInt(sheet, cIndex, 196608, 16208, sheet.setSingleRowObject(data));
            int chartType = ChartAttrUtil.readIntSimple(sheet, cIndex, 196608, 16209);
            int subType = 0xffff & chartType;
            int mainType = chartType >> 16;
            if (mainType != 0 && mainType != 1 || subType != 1 && subType != 2) {
                return;
            }
        }
        // Reached only for main type 0 or 1 with sub type 1 or 2; both branches return before this
        // line for every other type.
        ChartAttrUtil.setIntAttrRow(sheet, cIndex, 196608, 58, -132, 100);
    }

    /**
     * Formats the text as a number when it can be parsed, else returns it unchanged.
     */
    private static String formatNumberString(String text) {
        // A non-numeric text throws NumberFormatException and is returned as it came in. A null
        // text throws NullPointerException, which this does not catch.
        try {
            text = formatNumberString(Double.parseDouble(text));
        } catch (NumberFormatException e) {}
        return text;
    }

    /**
     * Replaces the book name of all ranges that refer to the given book.
     */
    public static void renameBook(DoorsSheet sheet, int cIndex, String oldName, String newName) {
        int row = ChartAttrUtil.readIntSimple(sheet, cIndex, 196608, 16210);
        Object[] rowObject = sheet.getRowObject(row);
        // A missing or empty row is left unchanged; otherwise the row is written back even when no
        // name matched.
        if (rowObject != null && rowObject.length != 0) {
            int length = rowObject.length;
            for (int i = 0; i < length; i++) {
                if (rowObject[i] != null && ((MultiRange) rowObject[i]).getBookName().equals(oldName)) {
                    ((MultiRange) rowObject[i]).setBookName(newName);
                }
            }
            sheet.modifyRowObject(row, rowObject);
        }
    }

    /**
     * After a sheet was copied, points the data ranges of the copied chart cIndex (kept in the
     * auxiliary sheet of destSheet) that referred to srcSheet at destSheet instead, so the copy
     * charts its own data.
     */
    public static void copyRefs(Worksheet srcSheet, Worksheet destSheet, int cIndex) {
        DoorsSheet aux = destSheet.getAuxSheet();
        if (aux == null) {
            return;
        }
        int row = ChartAttrUtil.readIntSimple(aux, cIndex, 196608, 16210);
        Object[] rowObject = aux.getRowObject(row);
        if (rowObject == null || rowObject.length == 0) {
            return;
        }
        int srcId = srcSheet.getID();
        for (int i = 0; i < rowObject.length; i++) {
            if (rowObject[i] instanceof MultiRange && ((MultiRange) rowObject[i]).getSheetID() == srcId) {
                ((MultiRange) rowObject[i]).setSheetID(destSheet.getID());
            }
        }
        aux.modifyRowObject(row, rowObject);
    }

    /**
     * Resets the attributes that depend on the chart type, for the whole chart
     * when the series index is negative, else for that series.
     */
    public static void resetTypeAttrs(DoorsSheet sheet, int cIndex, int seriesIndex) {
        int chartType = ChartAttrUtil.readIntSimple(sheet, cIndex, 196608, 16209);
        int type;
        // The series type is read only for a non-negative index, because || short-circuits.
        // Integer.MAX_VALUE means the series has no own type, so the chart type is used.
        if (seriesIndex < 0 || (type = ChartAttrUtil.readIntOthersFlag(sheet, cIndex, 655360, seriesIndex, 16243, false)) == Integer.MAX_VALUE) {
            type = chartType;
        }
        int subType = type & 0xffff;
        int mainType = type >> 16;
        int objType;
        int objIndex;
        int subObj;
        int attr;
        boolean clear;
        if (seriesIndex < 0) {
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 58, -132, true);
            objType = 196608;
            objIndex = -1;
            subObj = 59;
            attr = -132;
            clear = true;
        } else {
            if ((mainType == 0 || mainType == 1) && (subType == 0 || subType == 3)) {
                ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1,
                        (seriesIndex >= 0 ? ChartAttrUtil.readIntAttrStored(sheet, cIndex, 655360, seriesIndex, -180) == 1 ? 1 : 0 : 1) != 0 ? 58 : 59, -132, true);
            }
            objType = 655360;
            subObj = -1;
            attr = 16397;
            clear = false;
            objIndex = seriesIndex;
        }
        ChartDataUtils.clearAttrValue(sheet, cIndex, objType, objIndex, subObj, attr, clear);
        if ((mainType == 0 || mainType == 1) && (subType == 1 || subType == 2)) {
            // For the whole chart, primary counts as 1.
            int primary = seriesIndex >= 0 ? ChartAttrUtil.readIntAttrStored(sheet, cIndex, 655360, seriesIndex, -180) == 1 ? 1 : 0 : 1;
            ChartAttrUtil.setIntAttrRow(sheet, cIndex, 196608, 58, -133, ChartAttrUtil.readIntAttrWithRow(sheet, cIndex, 196608, 58, -133));
            ChartAttrUtil.setIntAttrRow(sheet, cIndex, 196608, primary != 0 ? 58 : 59, -132, 100);
        }
        if (seriesIndex < 0 && (mainType == 0 || mainType == 1) && (subType == 1 || subType == 2)) {
            ChartAttrUtil.setIntAttrRow(sheet, cIndex, 196608, 58, -133, ChartAttrUtil.readIntAttrWithRow(sheet, cIndex, 196608, 58, -133));
            ChartAttrUtil.setIntAttrRow(sheet, cIndex, 196608, 58, -132, 100);
        }
        int chartMainType = chartType >> 16;
        // This test uses the chart's own type, not the series type.
        if (chartMainType != 9 && chartMainType != 2) {
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 58, 63, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 58, 64, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 58, 78, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 58, 81, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 58, -120, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 58, -121, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 58, 77, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 59, 63, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 59, 64, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 59, 78, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 59, 81, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 59, -120, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 59, -121, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 59, 77, true);
        }
        if (chartMainType == 9 && seriesIndex != -1) {
            ChartDataUtils.clearAttrValue(sheet, cIndex, 655360, seriesIndex, -1, 66, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 655360, seriesIndex, -1, 72, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 655360, seriesIndex, -1, 30, true);
        }
        // Runs after all the clears above, so the values it sets are not cleared again afterwards.
        applyFillMode(sheet, cIndex, mainType, subType, seriesIndex);
        if (seriesIndex < 0) {
            ChartDataUtils.removeObject(sheet, cIndex, 131072, 2);
            ChartDataUtils.removeObject(sheet, cIndex, 131072, 3);
            // Clears bits 6 and 7 of -197, the same bits read as rotateY and rotateX in
            // rebuildSeries.
            ChartAttrUtil.setIntAttrSimple(sheet, cIndex, 196608, -197,
                    ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(ChartAttrUtil.readIntAttrStoredFlag(sheet, cIndex, 196608, -197), false, 6), false, 7));
            int flags;
            if (mainType != 5 && mainType != 13) {
                // Integer.MAX_VALUE means the sub attribute is absent, and then bit 9 is not set.
                if (ChartAttrUtil.readIntAttrNoStore(sheet, cIndex, 131072, 0, 29, false) != Integer.MAX_VALUE) {
                    int stored = ChartAttrUtil.readIntAttrFull(sheet, cIndex, 131072, 0, 29, -140);
                    if (!ChartAttrUtil.isBitSet(stored, 9)) {
                        flags = ChartAttrUtil.setBitFlag(stored, true, 9);
                        ChartAttrUtil.setIntAttrStored(sheet, cIndex, 131072, 0, 29, -140, flags);
                    }
                }
            } else {
                int stored = ChartAttrUtil.readIntAttrFull(sheet, cIndex, 131072, 0, 29, -140);
                if (ChartAttrUtil.isBitSet(stored, 9)) {
                    flags = ChartAttrUtil.setBitFlag(stored, false, 9);
                    ChartAttrUtil.setIntAttrStored(sheet, cIndex, 131072, 0, 29, -140, flags);
                }
            }
            if (mainType != 4 && mainType != 8) {
                int h = ChartAttrUtil.readIntAttrStored(sheet, cIndex, 131072, 0, -189);
                // Picks 2 when bit 16 is clear, bit 3 is clear and bit 2 is set, else 3. For
                // example, h = 0b0100 gives 2.
                int selected = (h >> 16 & 1) == 0 && (h >> 3 & 1) != 1 && (h >> 2 & 1) == 1 ? 2 : 3;
                // Leaves exactly one of bits 0 to 3 set.
                for (int bit = 0; bit < 4; bit++) {
                    if (bit == selected) {
                        h = ChartAttrUtil.setBitFlag(h, true, bit);
                    } else {
                        h = ChartAttrUtil.setBitFlag(h, false, bit);
                    }
                }
                // && binds tighter than ||. Bit 15 is chosen unless mainType is 0 or 1 with
                // subType above 2, or mainType is 10, 11 or 12; those cases get bit 14.
                if ((mainType != 0 && mainType != 1 || subType <= 2) && mainType != 10 && mainType != 11 && mainType != 12) {
                    for (int bit = 12; bit < 16; bit++) {
                        if (bit == 15) {
                            h = ChartAttrUtil.setBitFlag(h, true, bit);
                        } else {
                            h = ChartAttrUtil.setBitFlag(h, false, bit);
                        }
                    }
                } else {
                    for (int bit = 12; bit < 16; bit++) {
                        if (bit == 14) {
                            h = ChartAttrUtil.setBitFlag(h, true, bit);
                        } else {
                            h = ChartAttrUtil.setBitFlag(h, false, bit);
                        }
                    }
                }
                ChartAttrUtil.setIntAttrWithDefaults(sheet, cIndex, 131072, 0, -189, h);
                ChartAttrUtil.setIntAttrStored(sheet, cIndex, 131072, 0, 29, -138, 0);
            } else {
                int h = ChartAttrUtil.readIntAttrStored(sheet, cIndex, 131072, 0, -189);
                for (int bit = 0; bit < 4; bit++) {
                    if (bit == 0) {
                        h = ChartAttrUtil.setBitFlag(h, true, bit);
                    } else {
                        h = ChartAttrUtil.setBitFlag(h, false, bit);
                    }
                }
                for (int bit = 12; bit < 16; bit++) {
                    h = bit == 15 ? ChartAttrUtil.setBitFlag(h, true, bit) : ChartAttrUtil.setBitFlag(h, false, bit);
                }
                ChartAttrUtil.setIntAttrWithDefaults(sheet, cIndex, 131072, 0, -189, h);
            }
            // Key 1 always ends with bit 0 and bit 15 set, whatever the type.
            int h = ChartAttrUtil.readIntAttrStored(sheet, cIndex, 131072, 1, -189);
            for (int bit = 0; bit < 4; bit++) {
                if (bit == 0) {
                    h = ChartAttrUtil.setBitFlag(h, true, bit);
                } else {
                    h = ChartAttrUtil.setBitFlag(h, false, bit);
                }
            }
            for (int bit = 12; bit < 16; bit++) {
                if (bit == 15) {
                    h = ChartAttrUtil.setBitFlag(h, true, bit);
                } else {
                    h = ChartAttrUtil.setBitFlag(h, false, bit);
                }
            }
            ChartAttrUtil.setIntAttrWithDefaults(sheet, cIndex, 131072, 1, -189, h);
            if (ChartDataUtils.usesFourthAxis(mainType, subType)) {
                int h1 = ChartAttrUtil.readIntAttrStored(sheet, cIndex, 131072, 4, -189);
                for (int bit = 0; bit < 4; bit++) {
                    h1 = bit == 0 ? ChartAttrUtil.setBitFlag(h1, true, bit) : ChartAttrUtil.setBitFlag(h1, false, bit);
                }
                ChartAttrUtil.setIntAttrWithDefaults(sheet, cIndex, 131072, 4, -189, h1);
            }
        } else {
            updateSeriesTypeAttrs(sheet, cIndex, seriesIndex, mainType);
        }
    }

    /**
     * Sets the name of the series at the given position to the given range;
     * an empty text clears it. Returns an error key or an empty string.
     */
    public static String setSeriesNameRange(DoorsSheet sheet, int cIndex, String rangeText, int seriesIndex) {
        // A negative position is silently ignored and returns no error.
        if (seriesIndex < 0) {
            return "";
        }
        // seriesIndex is a position in the series order and is mapped to a source index here.
        int[] order = ChartDataUtils.getSeriesSourceIndices(sheet, cIndex);
        if (order != null && seriesIndex < order.length) {
            int sourceIndex = order[seriesIndex];
            Object[] sources = ChartDataUtils.getObjectsOfType(sheet, cIndex, 720896);
            if (sources != null && sourceIndex >= 0 && sourceIndex < sources.length) {
                SeriesSource source = (SeriesSource) sources[sourceIndex];
                if (rangeText != null && rangeText.length() != 0) {
                    MultiRange range = new MultiRange();
                    int error = fillRangeFromReference(rangeText, 0, range, (Worksheet) sheet.getMainSheet());
                    // A parse error returns "W" followed by the code before anything is changed.
                    if (error > 0) {
                        return "W" + error;
                    }
                    // Bit 0 of the source flags is set when the name comes from a range; the text
                    // and clear paths clear it.
                    setSeriesFlags(source, ChartAttrUtil.setBitFlag(getSeriesFlags(source), true, 0));
                    setSeriesRange(source, 16236, sheet, cIndex, range);
                } else {
                    setSeriesFlags(source, ChartAttrUtil.setBitFlag(getSeriesFlags(source), false, 0));
                    setCellString(sheet, source, null);
                }
                // The old rows are disposed before the sources row is stored again under 16208.
                sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, cIndex, 196608, 16208));
                sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, cIndex, 196608, 16210));
                ChartAttrUtil.setOthersInt(sheet, cIndex, 196608, 16208, sheet.setSingleRowObject(sources));
            }
        }
        // An out-of-range position or a missing sources row also ends here with no change and no
        // error.
        return "";
    }

    public static void setSeriesSourcesDefault(DoorsSheet sheet, int cIndex, Object[] data, int index) {
        // Passes false for the last parameter (isPivot) of setupSeries.
        setupSeries(sheet, cIndex, data, index, false);
    }

    /**
     * Sets the name of the series at the given position to a plain text.
     */
    public static void setSeriesNameText(DoorsSheet sheet, int cIndex, String name, int seriesIndex) {
        // A null or empty name changes nothing here, unlike setSeriesNameRange, which clears the
        // name.
        if (seriesIndex >= 0 && name != null && name.length() != 0) {
            int[] order = ChartDataUtils.getSeriesSourceIndices(sheet, cIndex);
            if (order != null && seriesIndex < order.length) {
                int sourceIndex = order[seriesIndex];
                Object[] sources = ChartDataUtils.getObjectsOfType(sheet, cIndex, 720896);
                if (sources != null && sourceIndex >= 0 && sourceIndex < sources.length) {
                    SeriesSource source = (SeriesSource) sources[sourceIndex];
                    setSeriesFlags(source, ChartAttrUtil.setBitFlag(getSeriesFlags(source), false, 0));
                    setCellString(sheet, source, name);
                    sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, cIndex, 196608, 16208));
                    sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, cIndex, 196608, 16210));
                    ChartAttrUtil.setOthersInt(sheet, cIndex, 196608, 16208, sheet.setSingleRowObject(sources));
                }
            }
        }
    }

    /**
     * Needs at least as many entries in seriesSources as chartCategory later addresses. Each entry
     * is renumbered to its array position and written into the sheet as a row.
     */
    public static void setupSeries(DoorsSheet sheet, int sheetIndex, Object[] seriesSources, int chartCategory, boolean isPivot) {
        // Clears what an earlier build left behind before the series rows are rebuilt. Rows 58 and
        // 59 are the two levels that zLevel later picks between, and both get -120/-121 reset so
        // that only the chosen one ends up set.
        ChartDataUtils.clearAttrValue(sheet, sheetIndex, 196608, -1, -1, 16203, false);
        ChartDataUtils.clearAttrValue(sheet, sheetIndex, 196608, -1, -1, 16205, false);
        ChartDataUtils.clearAttrValue(sheet, sheetIndex, 196608, -1, -1, 16206, false);
        ChartDataUtils.clearAttrValue(sheet, sheetIndex, 196608, -1, 58, -120, true);
        ChartDataUtils.clearAttrValue(sheet, sheetIndex, 196608, -1, 58, -121, true);
        ChartDataUtils.clearAttrValue(sheet, sheetIndex, 196608, -1, 59, -120, true);
        ChartDataUtils.clearAttrValue(sheet, sheetIndex, 196608, -1, 59, -121, true);
        ChartDataUtils.removeObject(sheet, sheetIndex, 131072, 2);
        ChartDataUtils.removeObject(sheet, sheetIndex, 131072, 3);
        int colorState = ChartAttrUtil.readIntAttrFull(sheet, sheetIndex, 131072, 0, 29, -140);
        // Bit 9 is written only when it is clear, so an attribute that is already set is not
        // stored again.
        if (!ChartAttrUtil.isBitSet(colorState, 9)) {
            ChartAttrUtil.setIntAttrStored(sheet, sheetIndex, 131072, 0, 29, -140, ChartAttrUtil.setBitFlag(colorState, true, 9));
        }
        // Sets bits 4 and 5 and clears bits 6 and 7 of -197, so 192 (0xC0) becomes 48 (0x30).
        // Categories 2 and 3 set bit 7 again at the end.
        ChartAttrUtil.setIntAttrSimple(sheet, sheetIndex, 196608, -197, ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(ChartAttrUtil.readIntAttrStoredFlag(sheet, sheetIndex, 196608, -197), true, 4), true, 5), false, 6), false, 7));
        int seriesCount = seriesSources.length;
        Series[] seriesObjs = new Series[seriesCount];
        boolean hasDynamicSource = false;
        for (int si = 0; si < seriesCount; si++) {
            seriesObjs[si] = new Series(si);
            seriesObjs[si].setOthers(AttrUtil.setInt(seriesObjs[si].getOthers(), 16244, si, false));
            ((SeriesSource) seriesSources[si]).setIndex(si);
            if (!hasDynamicSource) {
                // A single dynamic source is enough to force the reorder, so the check is skipped
                // once one is found.
                hasDynamicSource = ChartSeriesData.hasDynamicSeriesSource(sheet, sheetIndex, (SeriesSource) seriesSources[si]);
            }
        }
        ChartAttrUtil.findSubObjectRow(sheet, sheetIndex, 655360);
        int seriesRow = sheet.setSingleRowObject(seriesObjs);
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16203, seriesRow);
        int sourceRow = ChartAttrUtil.findSubObjectRow(sheet, sheetIndex, 720896);
        // A negative row or Integer.MAX_VALUE means no source row exists yet. In that case a new
        // row is created; otherwise the existing row is overwritten in place, so its row number
        // stays the same.
        int srcRow = (sourceRow < 0 || sourceRow == Integer.MAX_VALUE) ? sheet.setSingleRowObject(seriesSources) : sheet.modifyRowObject(sourceRow, seriesSources);
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16208, srcRow);
        if (chartCategory > 0) {
            int defaultSeriesState = ChartAttrUtil.readIntAttrStored(sheet, sheetIndex, 131072, 2, -189);
            // Runs only when bit 3 is clear. It clears bits 0-2 and sets bit 3, so 5 (0101)
            // becomes 8 (1000). Once stored, later calls leave it alone.
            if ((defaultSeriesState >> 3 & 1) != 1) {
                for (int b = 0; b < 4; b++) {
                    if (b == 3) {
                        defaultSeriesState = ChartAttrUtil.setBitFlag(defaultSeriesState, true, b);
                    } else {
                        defaultSeriesState = ChartAttrUtil.setBitFlag(defaultSeriesState, false, b);
                    }
                }
                ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetIndex, 131072, 2, -189, defaultSeriesState);
            }
            int firstSeriesState = ChartAttrUtil.readIntAttrStored(sheet, sheetIndex, 131072, 3, -189);
            // This keeps bit 0 and clears bits 1-3, so 6 (0110) becomes 1 (0001). Bit 3 is cleared
            // here, so the guard stays open and this rewrite happens on every call with
            // chartCategory > 0.
            if ((firstSeriesState >> 3 & 1) != 1) {
                for (int b = 0; b < 4; b++) {
                    if (b == 0) {
                        firstSeriesState = ChartAttrUtil.setBitFlag(firstSeriesState, true, b);
                    } else {
                        firstSeriesState = ChartAttrUtil.setBitFlag(firstSeriesState, false, b);
                    }
                }
                ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetIndex, 131072, 3, -189, firstSeriesState);
            }
        }
        int[] seriesIndices = ChartDataUtils.getSeriesIndices(sheet, sheetIndex, false);
        // foundIdx is the count of indices returned, not a position. The per-category loops below
        // touch only the first foundIdx series.
        int foundIdx = seriesIndices.length;
        Series[] reorderedObjs;
        SeriesSource[] reorderedSources;
        if (hasDynamicSource) {
            // The series named by seriesIndices come first, the remaining ones follow in their old order
            reorderedObjs = new Series[seriesCount];
            reorderedSources = new SeriesSource[seriesSources.length];
            int insertPos;
            if (chartCategory == 0) {
                insertPos = 3;
            } else if (chartCategory == 1 || chartCategory == 2) {
                insertPos = 4;
            } else {
                insertPos = 5;
            }
            // Needs at least insertPos entries in seriesIndices (3, 4 or 5 by category), each
            // found by findIndexByOrder. Otherwise the lookup fails before anything is moved.
            for (int j = 0; j < insertPos; j++) {
                reorderedObjs[j] = seriesObjs[ChartAttrUtil.findIndexByOrder(seriesObjs, 655360, seriesIndices[j])];
                reorderedSources[j] = (SeriesSource) seriesSources[ChartAttrUtil.findIndexByOrder(seriesSources, 720896, seriesIndices[j])];
            }
            // Series not named among the leading indices are appended after them in their old
            // order. Every slot must end up filled, because the renumbering loop below calls
            // setIndex on each slot.
            for (int i = 0; i < seriesCount; i++) {
                int curSeriesIdx = seriesObjs[i].getIndex();
                boolean alreadyPlaced = true;
                for (int j = 0; j < foundIdx; j++) {
                    if (curSeriesIdx == seriesIndices[j]) {
                        alreadyPlaced = true;
                    } else {
                        alreadyPlaced = false;
                    }
                    if (alreadyPlaced) {
                        break;
                    }
                }
                if (!alreadyPlaced) {
                    reorderedObjs[insertPos] = seriesObjs[i];
                    reorderedSources[insertPos] = (SeriesSource) seriesSources[i];
                    insertPos++;
                }
            }
            // After reordering, the position, the source index and the 16244 attribute are
            // rewritten to the new slot so that all three agree.
            for (int j = 0; j < seriesCount; j++) {
                reorderedObjs[j].setIndex(j);
                reorderedSources[j].setIndex(j);
                reorderedObjs[j].setOthers(AttrUtil.setInt(reorderedObjs[j].getOthers(), 16244, j, false));
            }
            seriesObjs = reorderedObjs;
            seriesSources = reorderedSources;
        }
        SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
        for (int k = 0; k < seriesObjs.length; k++) {
            // Each series index is replaced by the one copyAttr returns before any group
            // attributes are set on it.
            seriesObjs[k].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.copyAttr(268435499, 1, sheet.getID(), 268435499, seriesObjs[k].getSharedAttrIndex(), sheet.getID()), sheet.getID(), sheet.getID());
        }
        int zLevel;
        Color seriesColor;
        if (chartCategory == 0) {
            for (int si = 0; si < foundIdx; si++) {
                ((SeriesSource) seriesSources[si]).setIndex(si);
                seriesObjs[si].setIndex(si);
                seriesObjs[si].setOthers(AttrUtil.setInt(seriesObjs[si].getOthers(), 16243, 131072, false));
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setSubIntAttr(268435499, seriesObjs[si].getSharedAttrIndex(), 72, -155, 1), sheet.getID(), sheet.getID());
                if (si != 2) {
                    sharedAttrLib.setSubIntAttr(268435499, seriesObjs[si].getSharedAttrIndex(), 30, -163, 1);
                }
            }
            // Category 0 expects at least three series. Series 2 is left out of the -163 value of
            // 1 in the loop and gets 2 here, with -162 set to 6 and black for both -156 and -157.
            seriesObjs[2].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setSubIntAttr(268435499, seriesObjs[2].getSharedAttrIndex(), 30, -163, 2), sheet.getID(), sheet.getID());
            seriesObjs[2].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setSubIntAttr(268435499, seriesObjs[2].getSharedAttrIndex(), 30, -162, 6), sheet.getID(), sheet.getID());
            seriesColor = Color.black;
            seriesObjs[2].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setSubIntAttr(268435499, seriesObjs[2].getSharedAttrIndex(), 30, -156, seriesColor.getRGB()), sheet.getID(), sheet.getID());
            seriesObjs[2].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setSubIntAttr(268435499, seriesObjs[2].getSharedAttrIndex(), 30, -157, seriesColor.getRGB()), sheet.getID(), sheet.getID());
            zLevel = 58;
        } else if (chartCategory == 1) {
            for (int si = 0; si < foundIdx; si++) {
                ((SeriesSource) seriesSources[si]).setIndex(si);
                seriesObjs[si].setIndex(si);
                seriesObjs[si].setOthers(AttrUtil.setInt(seriesObjs[si].getOthers(), 16243, 131072, false));
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setSubIntAttr(268435499, seriesObjs[si].getSharedAttrIndex(), 72, -155, 1), sheet.getID(), sheet.getID());
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setSubIntAttr(268435499, seriesObjs[si].getSharedAttrIndex(), 30, -163, 1), sheet.getID(), sheet.getID());
            }
            zLevel = 58;
            ChartAttrUtil.setIntAttrRow(sheet, sheetIndex, 196608, zLevel, -120, 1);
        } else if (chartCategory == 2) {
            seriesObjs[0].setOthers(AttrUtil.setInt(seriesObjs[0].getOthers(), 16242, 0, false));
            seriesObjs[0].setOthers(AttrUtil.setInt(seriesObjs[0].getOthers(), 16243, 0, false));
            for (int si = 1; si < foundIdx; si++) {
                seriesObjs[si].setOthers(AttrUtil.setInt(seriesObjs[si].getOthers(), 16242, 1, false));
                seriesObjs[si].setOthers(AttrUtil.setInt(seriesObjs[si].getOthers(), 16243, 131072, false));
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setSubIntAttr(268435499, seriesObjs[si].getSharedAttrIndex(), 72, -155, 1), sheet.getID(), sheet.getID());
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setSubIntAttr(268435499, seriesObjs[si].getSharedAttrIndex(), 30, -163, 1), sheet.getID(), sheet.getID());
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setIntAttr(268435499, seriesObjs[si].getSharedAttrIndex(), -180, 0), sheet.getID(), sheet.getID());
            }
            // Category 2 expects at least four series. Series 3 is restyled after the loop, so
            // these values replace the -163 value of 1 it got there.
            seriesObjs[3].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setSubIntAttr(268435499, seriesObjs[3].getSharedAttrIndex(), 30, -162, 6), sheet.getID(), sheet.getID());
            seriesObjs[3].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setSubIntAttr(268435499, seriesObjs[3].getSharedAttrIndex(), 30, -163, 2), sheet.getID(), sheet.getID());
            seriesColor = Color.black;
            seriesObjs[3].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setSubIntAttr(268435499, seriesObjs[3].getSharedAttrIndex(), 30, -156, seriesColor.getRGB()), sheet.getID(), sheet.getID());
            seriesObjs[3].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setSubIntAttr(268435499, seriesObjs[3].getSharedAttrIndex(), 30, -157, seriesColor.getRGB()), sheet.getID(), sheet.getID());
            zLevel = 59;
        } else {
            seriesObjs[0].setOthers(AttrUtil.setInt(seriesObjs[0].getOthers(), 16242, 0, false));
            seriesObjs[0].setOthers(AttrUtil.setInt(seriesObjs[0].getOthers(), 16243, 0, false));
            for (int si = 1; si < foundIdx; si++) {
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setIntAttr(268435499, seriesObjs[si].getSharedAttrIndex(), -180, 0), sheet.getID(), sheet.getID());
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setSubIntAttr(268435499, seriesObjs[si].getSharedAttrIndex(), 72, -155, 1), sheet.getID(), sheet.getID());
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setSubIntAttr(268435499, seriesObjs[si].getSharedAttrIndex(), 30, -163, 1), sheet.getID(), sheet.getID());
                seriesObjs[si].setOthers(AttrUtil.setInt(seriesObjs[si].getOthers(), 16242, 1, false));
                seriesObjs[si].setOthers(AttrUtil.setInt(seriesObjs[si].getOthers(), 16243, 131072, false));
            }
            zLevel = 59;
            ChartAttrUtil.setIntAttrRow(sheet, sheetIndex, 196608, zLevel, -120, 1);
        }
        // zLevel is 58 for categories 0 and 1 and 59 otherwise. -121 is always set on the chosen
        // level, while -120 is set only for categories 1 and above 2.
        ChartAttrUtil.setIntAttrRow(sheet, sheetIndex, 196608, zLevel, -121, 1);
        // Both rows were stored before the reorder and the per-category edits, so the changed
        // arrays have to be written back here.
        sheet.modifyRowObject(seriesRow, seriesObjs);
        sheet.modifyRowObject(srcRow, seriesSources);
        // Categories 2 and 3 also set bit 7 of -197 and bit 8 of the -140 attribute on object 2.
        if (chartCategory == 2 || chartCategory == 3) {
            ChartAttrUtil.setIntAttrSimple(sheet, sheetIndex, 196608, -197, ChartAttrUtil.setBitFlag(ChartAttrUtil.readIntAttrStoredFlag(sheet, sheetIndex, 196608, -197), true, 7));
            ChartAttrUtil.setIntAttrStored(sheet, sheetIndex, 131072, 2, 29, -140, ChartAttrUtil.setBitFlag(ChartAttrUtil.readIntAttrFull(sheet, sheetIndex, 131072, 2, 29, -140), true, 8));
        }
    }

    /**
     * Returns an empty string on success, when the index is out of range, and when rangeString is
     * empty. A failed parse returns "W" followed by the parser's code.
     */
    public static String setSeriesRange2(DoorsSheet sheet, int sheetIndex, String rangeString, int refIndex) {
        if (refIndex < 0) {
            return "";
        }
        int[] seriesIndexArr = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, sheetIndex);
        if (seriesIndexArr == null || refIndex >= seriesIndexArr.length) {
            return "";
        }
        int targetIndex = seriesIndexArr[refIndex];
        Object[] seriesSourceArr = ChartDataUtils.getObjectsOfType(sheet, sheetIndex, 720896);
        if (seriesSourceArr == null || targetIndex < 0 || targetIndex >= seriesSourceArr.length) {
            return "";
        }
        MultiRange range = null;
        if (rangeString != null && rangeString.length() != 0) {
            range = new MultiRange();
            // Only a positive code counts as failure; zero or a negative code goes on to store the
            // range.
            int errCode = fillRangeFromReference(rangeString, 2, range, (Worksheet) sheet.getMainSheet());
            if (errCode > 0) {
                return "W" + errCode;
            }
        }
        int seriesCount = seriesSourceArr.length;
        // refIndex only gates the call. The range, or null when rangeString is empty, is applied
        // to every series source, and bit 1 tracks whether a range was given.
        for (int i = 0; i < seriesCount; i++) {
            SeriesSource src = (SeriesSource) seriesSourceArr[i];
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), range != null, 1));
            setSeriesRange(src, 16237, sheet, sheetIndex, range);
        }
        // The old rows under 16208 and 16210 are disposed before a new source row is stored. Only
        // 16208 is pointed at the new row; 16210 is left as it was.
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16208));
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16210));
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16208, sheet.setSingleRowObject(seriesSourceArr));
        return "";
    }

    /**
     * Puts every static field back to its initial value, with initialized set to true as at class
     * load.
     */
    public static void resetState() {
        cachedSources = null;
        lastRange = null;
        initialized = true;
        message = "";
        count = 0;
    }

    /**
     * seriesIndex only gates the call. The names go to every series source, each with bit 1
     * cleared.
     */
    public static void setSeriesNames(DoorsSheet sheet, int sheetIndex, String[] names, int seriesIndex) {
        if (seriesIndex < 0 || names == null) {
            return;
        }
        int[] seriesIndexArr = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, sheetIndex);
        if (seriesIndexArr == null || seriesIndex >= seriesIndexArr.length) {
            return;
        }
        int targetIndex = seriesIndexArr[seriesIndex];
        Object[] seriesSourceArr = ChartDataUtils.getObjectsOfType(sheet, sheetIndex, 720896);
        if (seriesSourceArr == null || targetIndex < 0 || targetIndex >= seriesSourceArr.length) {
            return;
        }
        int seriesCount = seriesSourceArr.length;
        for (int i = 0; i < seriesCount; i++) {
            SeriesSource src = (SeriesSource) seriesSourceArr[i];
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), false, 1));
            setCellStrings(sheet, src, names);
        }
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16208));
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16210));
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16208, sheet.setSingleRowObject(seriesSourceArr));
    }

    static boolean isValueCell(Worksheet sheet, int row, int col) {
        if (sheet == null) {
            return false;
        }
        boolean flag = false;
        DCellAttr attr = sheet.getCellAttr(row, col);
        // A cell with category 4 or 5, or a format of type 4 or 5, counts as soon as it holds any
        // value. Other cells count only when their value, or a formula's result, is a String or a
        // BasicRange.
        if (attr != null && (attr.getCategory() == 4 || attr.getCategory() == 5 || attr.getFormat() != null && (NumberFormatParser.getFormatType(attr.getFormat()) == 4 || NumberFormatParser.getFormatType(attr.getFormat()) == 5))) {
            return sheet.getCellValue(row, col) != null;
        }
        Object obj = sheet.getCellValue(row, col);
        if (obj instanceof SheetFormula) {
            obj = ((SheetFormula) obj).getValue();
        }
        if (obj instanceof String) {
            flag = true;
        } else if (obj instanceof BasicRange) {
            flag = true;
        }
        return flag;
    }

    public static String setSeriesYValuesRef(DoorsSheet sheet, int sheetIndex, String rangeString, int refIndex) {
        if (refIndex < 0) {
            return "";
        }
        int[] seriesIndexArr = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, sheetIndex);
        if (seriesIndexArr == null || refIndex >= seriesIndexArr.length) {
            return "";
        }
        int targetIndex = seriesIndexArr[refIndex];
        Object[] seriesSourceArr = ChartDataUtils.getObjectsOfType(sheet, sheetIndex, 720896);
        if (seriesSourceArr == null || targetIndex < 0 || targetIndex >= seriesSourceArr.length) {
            return "";
        }
        SeriesSource src = (SeriesSource) seriesSourceArr[targetIndex];
        MultiRange range = null;
        // An empty reference clears bit 3 and stores null values under 16239. A reference sets bit
        // 3 and stores the range under the same key.
        if (rangeString == null || rangeString.length() == 0) {
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), false, 3));
            setSeriesValues(sheet, src, 16239, null);
        } else {
            range = new MultiRange();
            // Value references are parsed in mode 1, while categories use mode 2.
            int errCode = fillRangeFromReference(rangeString, 1, range, (Worksheet) sheet.getMainSheet());
            if (errCode > 0) {
                return "W" + errCode;
            }
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), true, 3));
            setSeriesRange(src, 16239, sheet, sheetIndex, range);
        }
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16208));
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16210));
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16208, sheet.setSingleRowObject(seriesSourceArr));
        return "";
    }

    private static boolean hasValueInRange(Worksheet sheet, int col, int startRow, int endRow) {
        // Both bounds are inclusive. When startRow > endRow nothing is read and the result is
        // false.
        for (int row = startRow; row <= endRow; row++) {
            if (sheet.getCellValue(row, col) != null && isValueCell(sheet, row, col)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Literal data clears bit 3, the same flag the Y reference sets, and is stored under 32761
     * rather than 16239. A null source skips the store, but the source row is still rebuilt.
     */
    public static void setSeriesData(DoorsSheet sheet, int sheetIndex, double[] data, int seriesIndex) {
        if (seriesIndex < 0 || data == null) {
            return;
        }
        int[] seriesIndexArr = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, sheetIndex);
        if (seriesIndexArr == null || seriesIndex >= seriesIndexArr.length) {
            return;
        }
        int targetIndex = seriesIndexArr[seriesIndex];
        Object[] seriesSourceArr = ChartDataUtils.getObjectsOfType(sheet, sheetIndex, 720896);
        if (seriesSourceArr == null || targetIndex < 0 || targetIndex >= seriesSourceArr.length) {
            return;
        }
        SeriesSource src = (SeriesSource) seriesSourceArr[targetIndex];
        if (src != null) {
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), false, 3));
            setSeriesValues(sheet, src, 32761, data);
        }
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16208));
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16210));
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16208, sheet.setSingleRowObject(seriesSourceArr));
    }

    /**
     * Literal values of the series (key 32760, the values that ChartSeriesData.getSeriesValues
     * reads): clears bit 2, the flag setSeriesXValues sets for a value reference (16238).
     */
    public static void setSeriesValueData(DoorsSheet sheet, int sheetIndex, double[] data, int seriesIndex) {
        if (seriesIndex < 0 || data == null) {
            return;
        }
        int[] seriesIndexArr = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, sheetIndex);
        if (seriesIndexArr == null || seriesIndex >= seriesIndexArr.length) {
            return;
        }
        int targetIndex = seriesIndexArr[seriesIndex];
        Object[] seriesSourceArr = ChartDataUtils.getObjectsOfType(sheet, sheetIndex, 720896);
        if (seriesSourceArr == null || targetIndex < 0 || targetIndex >= seriesSourceArr.length) {
            return;
        }
        SeriesSource src = (SeriesSource) seriesSourceArr[targetIndex];
        if (src != null) {
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), false, 2));
            setSeriesValues(sheet, src, 32760, data);
        }
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16208));
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16210));
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16208, sheet.setSingleRowObject(seriesSourceArr));
    }

    private static boolean isBlankCell(Worksheet sheet, int row, int col) {
        Object val = sheet.getCellValue(row, col);
        return val == null || val == "" || (val instanceof ComposeElement && "\r".equals(((ComposeElement) val).getText()));
    }

    public static String setSeriesCategories(DoorsSheet sheet, int sheetIndex, String rangeString, int refIndex) {
        if (refIndex < 0) {
            return "";
        }
        int[] seriesIndexArr = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, sheetIndex);
        if (seriesIndexArr == null || refIndex >= seriesIndexArr.length) {
            return "";
        }
        int targetIndex = seriesIndexArr[refIndex];
        Object[] seriesSourceArr = ChartDataUtils.getObjectsOfType(sheet, sheetIndex, 720896);
        if (seriesSourceArr == null || targetIndex < 0 || targetIndex >= seriesSourceArr.length) {
            return "";
        }
        SeriesSource src = (SeriesSource) seriesSourceArr[targetIndex];
        MultiRange range = null;
        if (rangeString == null || rangeString.length() == 0) {
            // An empty reference clears bit 1 and stores no strings. A reference sets bit 1 and
            // stores the range under 16237, the same key setSeriesRange2 uses.
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), false, 1));
            setCellStrings(sheet, src, null);
        } else {
            range = new MultiRange();
            int errCode = fillRangeFromReference(rangeString, 2, range, (Worksheet) sheet.getMainSheet());
            if (errCode > 0) {
                return "W" + errCode;
            }
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), true, 1));
            setSeriesRange(src, 16237, sheet, sheetIndex, range);
        }
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16208));
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16210));
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16208, sheet.setSingleRowObject(seriesSourceArr));
        return "";
    }

    private static boolean isValidChartType(int type, int subType) {
        // Type 1 accepts any subtype. Types 10, 11 and 12 accept only subtypes 3, 4 and 5.
        return type == 1 || (type == 10 || type == 11 || type == 12) && subType > 2 && subType < 6;
    }

    public static void setSeriesLabels(DoorsSheet sheet, int sheetIndex, String[] labels, int seriesIndex) {
        if (seriesIndex < 0 || labels == null) {
            return;
        }
        int[] seriesIndexArr = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, sheetIndex);
        if (seriesIndexArr == null || seriesIndex >= seriesIndexArr.length) {
            return;
        }
        int targetIndex = seriesIndexArr[seriesIndex];
        Object[] seriesSourceArr = ChartDataUtils.getObjectsOfType(sheet, sheetIndex, 720896);
        if (seriesSourceArr == null || targetIndex < 0 || targetIndex >= seriesSourceArr.length) {
            return;
        }
        // Unlike setSeriesNames, only the addressed source gets the labels.
        SeriesSource src = (SeriesSource) seriesSourceArr[targetIndex];
        setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), false, 1));
        setCellStrings(sheet, src, labels);
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16208));
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16210));
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16208, sheet.setSingleRowObject(seriesSourceArr));
    }

    private static boolean isUniformRanges(ArrayList rangeList, boolean isRow) {
        int rangeCount = rangeList.size();
        // An empty list or a single range counts as uniform.
        if (rangeCount < 2) {
            return true;
        }
        BasicRange ref = (BasicRange) rangeList.get(0);
        // Row mode compares only the row spans and column mode only the column spans. For example,
        // A1:A5 and C1:C5 match by row but not by column.
        if (isRow) {
            int startRow = ref.getStartRow();
            int endRow = ref.getEndRow();
            for (int i = 1; i < rangeCount; i++) {
                BasicRange r = (BasicRange) rangeList.get(i);
                if (r.getStartRow() != startRow || r.getEndRow() != endRow) {
                    return false;
                }
            }
        } else {
            int startCol = ref.getStartColumn();
            int endCol = ref.getEndColumn();
            for (int i = 1; i < rangeCount; i++) {
                BasicRange r = (BasicRange) rangeList.get(i);
                if (r.getStartColumn() != startCol || r.getEndColumn() != endCol) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String setSeriesXValues(DoorsSheet sheet, int sheetIndex, String rangeString, int refIndex) {
        if (refIndex < 0) {
            return "";
        }
        int[] seriesIndexArr = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, sheetIndex);
        if (seriesIndexArr == null || refIndex >= seriesIndexArr.length) {
            return "";
        }
        int targetIndex = seriesIndexArr[refIndex];
        Object[] seriesSourceArr = ChartDataUtils.getObjectsOfType(sheet, sheetIndex, 720896);
        if (seriesSourceArr == null || targetIndex < 0 || targetIndex >= seriesSourceArr.length) {
            return "";
        }
        SeriesSource src = (SeriesSource) seriesSourceArr[targetIndex];
        MultiRange range = null;
        // The X values mirror the Y values with bit 2 and keys 16238 for the range and 32760 for
        // literal values.
        if (rangeString == null || rangeString.length() == 0) {
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), false, 2));
            setSeriesValues(sheet, src, 32760, null);
        } else {
            range = new MultiRange();
            int fillRet = fillRangeFromReference(rangeString, 1, range, (Worksheet) sheet.getMainSheet());
            if (fillRet > 0) {
                return "W" + fillRet;
            }
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), true, 2));
            setSeriesRange(src, 16238, sheet, sheetIndex, range);
        }
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16208));
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16210));
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16208, sheet.setSingleRowObject(seriesSourceArr));
        return "";
    }

	/**
	 * 采用 double 类型解析来判断字符串是否是数字。
	 */
	public static boolean isNumeric(String str){
		if(str == null || str.length() == 0)
			return false;

		try{
			// Anything Double.parseDouble accepts counts as numeric, such as "1e3", " 5 " or
			// "NaN".
			Double.parseDouble(str);
		}catch(NumberFormatException e){
			return false;
		}
		return true;
	}

	/**
	 * 更新索引为 chSerID 的 series 的值。
	 * @param view
	 * @param chid 图表对象的 id
	 * @param originArray 新的数值
	 * @param chSerID series 的索引
	 */
	public static void updateSeriesValues(DoorsSheet view, int chid, double[] originArray,
										  int chSerID) {
		// series 索引小于 0（无效），或者数值为空时，返回
		if (chSerID < 0 || originArray == null)
			return;

		int[] sidArray = ChartDataUtils.getAllSeriesIndicesFiltered(
				view, chid);

		// sid 无效时
		if (sidArray == null || chSerID >= sidArray.length)
			return;

		// chSerID is a position in the filtered list, not a position in distSource. sid maps one
		// to the other.
		int sid = sidArray[chSerID];

		Object[] distSource = ChartDataUtils.getObjectsOfType(view, chid,
				720896);
		if (distSource != null) {
			// 0 <= sid < distSource.length; 继续执行
			if (sid >= 0 && sid < distSource.length) {
				// 取得索引为 sid 的 series 对象
				SeriesSource ser = (SeriesSource)distSource[sid];
				// 数据源对象不为空时
				if (ser != null) {
					// 清除第 2 位标记
					int flags = getSeriesFlags(ser);
					// Bit 2 is the one canMergeSeries pairs with values of kind 32760, which is
					// the kind written just below.
					flags = ChartAttrUtil.setBitFlag(flags, false, 2);
					setSeriesFlags(ser, flags);
					setSeriesValues(view, ser, 32760,
							originArray);
				}

				// 释放原有的行对象后，保存更新后的 series 数据源对象数组
				int seriesID = ChartAttrUtil.readIntSimple(view, chid,
						196608, 16208);
				// Rows stored under 16208 and 16210 are both released. Only 16208 gets a new row,
				// holding the whole source array, even when the series at sid is null.
				view.disposeDoorsRow(seriesID);
				int titleID = ChartAttrUtil.readIntSimple(view, chid,
						196608, 16210);
				view.disposeDoorsRow(titleID);
				ChartAttrUtil.setOthersInt(view, chid,
						196608, 16208, view.setSingleRowObject(distSource));
			}
		}
	}

	/**
	 * 判断该类型值是否超出有效范围 0 ~ 13。
	 * @param hashCode 类型值
	 * @return 超出范围时返回 true
	 */
	/**
	 * 1 when the axes of the group (primary or secondary) are laid out sideways - horizontal bars:
	 * type 1, or a cylinder, cone or pyramid (10-12) of subtype 3 to 5 - else 0. The group's
	 * first series decides when it has a type of its own (16243: type << 16 | subtype).
	 */
	public static int getAxisLayout(DoorsSheet sheet, int chartRow, boolean primary, int type, int subType) {
		int[] series = ChartDataUtils.getSeriesIndicesOfGroup(sheet, chartRow, primary ? 0 : 1);
		if (series != null && series.length > 0) {
			int own = ChartAttrUtil.readIntOthers(sheet, chartRow, 655360, series[0], 16243);
			if (own != -1) {
				type = own >> 16;
				subType = own & 0xffff;
			}
		}
		boolean bars = type == 1 || ((type == 10 || type == 11 || type == 12) && subType >= 3 && subType <= 5);
		return bars ? 1 : 0;
	}

	public static boolean isInvalidChartType(int hashCode) {
		// Valid types are 0 to 13 inclusive.
		if(hashCode < 0 || hashCode > 13)
			return true;
		return false;
	}

	/**
	 * 收集引用字符串中的各个区域，返回这些区域所在的 sheet。
	 * @param string 引用字符串
	 * @param v 用于接收收集到的区域
	 * @param sheet
	 * @return 区域所在的 sheet；引用无效或跨 sheet 时返回 null
	 */
	public static Worksheet collectRanges(String string, Vector v, Worksheet sheet) {
		Worksheet nameSheet = sheet;
		if (string != null && string.length() != 0){
			// The parser expects formula form, so a leading '=' is added when missing.
			if(string.charAt(0) != '='){
				string = "=" + string;
			}
			CellReference referenceArray[] = sheet.parseAddressForChart(string);
			if (referenceArray == null)
				return null;

			// 取得引用的长度
			int length = referenceArray.length;
			if (length <= 0) {
				return null;
			} else {
				String bookName = "";
				// 名称引用在其所属的 sheet 中解析
				if (referenceArray[0].resolveType() == 15)
					nameSheet = sheet.getBook().getSheet(referenceArray[0].sheetName);
				int sheetId;
				// Types 107 and 15 are named references. Their areas come from getNameVector, not
				// from the reference coordinates.
				if (referenceArray[0].resolveType() != 107 && referenceArray[0].resolveType() != 15) {
					bookName = referenceArray[0].path + referenceArray[0].fileName;
					if (bookName.equals(""))
						bookName = sheet.getParent().getBookName();
					// Sheet ids below 0x10001 are looked up through the book. Any other sheet uses
					// id 0 and is returned as is.
					if (sheet.getID() < 0x10001) {
						if (!hasNonChartSheet(bookName, referenceArray[0].sheetName))
							return null;
						sheetId = referenceArray[0].getSheetIndex();
						if (sheetId < 0) {
							sheetId = DoorsRegistry.findBook(bookName).getDocumentInfo()
									.getTableSheet(referenceArray[0].sheetName).getID();
						}
					} else {
						sheetId = 0;
					}
					int sr = referenceArray[0].startRow;
					int sc = referenceArray[0].startCol; 
					int er = referenceArray[0].endRow;
					// A lastRow or lastColumn of -1 marks a single row or column, so the end
					// collapses onto the start.
					er = er == -1 ? sr : er;
					
					int ec = referenceArray[0].endCol;
					ec = ec == -1 ? sc : ec;
					v.addElement(new BasicRange(sr, sc, er, ec));
				} else {
					Vector metaVector = getNameVector(referenceArray[0].rangeName,
							nameSheet, nameSheet.getActiveRow(), nameSheet.getActiveColumn());
					int vSize = metaVector.size();
					sheetId = 0;
					for (int c = 0; c < vSize; c++) {
						RangeAddress addr = (RangeAddress) metaVector.get(c);
						// The first name area fixes bookName, which here holds its sheet name, and
						// sheetId. Each later area must match one of them.
						if (c == 0) {
							bookName = addr.bookName;
							sheetId = addr.startSheetId;
						} else if (bookName.equals(addr.bookName) || sheetId == addr.startSheetId) {
						} else {
							// On a null return, v may already hold ranges collected before the
							// mismatch.
							return null;
						}
						v.addElement(new BasicRange(addr.startRow, addr.startColumn, addr.endRow, addr.endColumn));
					}
				}
				for (int hs = 1; hs < length; hs++) {
					int x = referenceArray[hs].resolveType();
					if (x != 107 && x != 15) {
						String c = referenceArray[hs].path + referenceArray[hs].fileName;
						if (c.equals(""))
							c = sheet.getParent().getBookName();
						if (sheet.getID() < 0x10001) {
							if (!hasNonChartSheet(c, referenceArray[hs].sheetName))
								return null;
							int hsId = referenceArray[hs].getSheetIndex();
							if (hsId == -1)
								hsId = sheet.getBook().getSheet().getID();
							// Every later reference must be in the same book and sheet as the
							// first. Otherwise the whole reference is rejected.
							if (!bookName.equals(c) || sheetId != hsId)
								return null;
						}
						int sr = referenceArray[hs].startRow;
						int sc = referenceArray[hs].startCol; 
						int er = referenceArray[hs].endRow;
						er = er == -1 ? sr : er;
						
						int ec = referenceArray[hs].endCol;
						ec = ec == -1 ? sc : ec;
						v.addElement(new BasicRange(sr, sc, er, ec));
					} else {
						Vector metaVector = getNameVector(referenceArray[hs].rangeName, nameSheet,
								nameSheet.getActiveRow(), nameSheet.getActiveColumn());
						int vSize = metaVector.size();
						for (int vi = 0; vi < vSize; vi++) {
							RangeAddress addr = (RangeAddress)metaVector.get(vi);
							if (!bookName.equals(addr.bookName) || sheetId != addr.startSheetId)
								return null;
							v.addElement(new BasicRange(addr.startRow,
									addr.startColumn, addr.endRow,
									addr.endColumn));
						}
					}
				}
				if (sheet.getID() < 0x10001) {
					return DoorsRegistry.findBook(bookName).getSheet(sheetId);
				} else {
					return sheet;
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * series 能否合并。
	 * @param byColumn
	 * @param serView
	 * @param refSht
	 * @param serObjID
	 * @return 各 series 的区域首尾相接、可以合并时返回 true
	 */
	public static boolean canMergeSeries(boolean byColumn, DoorsSheet serView, Worksheet refSht, int serObjID) {
		if(refSht == null){
			return false;
		}

		int ser[] = ChartDataUtils.getSeriesIndicesFlagged(serView,
				serObjID, false);
		if(ser == null || ser.length == 0){
			return false;
		}else{
			// 某个 series 的分类数据、标签名、y数据、x数据未被标记却有值时，不能合并
			int serLen = ser.length;
			for(int i = 0; i < serLen; ++i){
				SeriesSource src = ChartDataUtils.getSeriesSourceAt(serView, serObjID, ser[i]);
				int attrFlag = getSeriesFlags(src);
				// Flag bits are tested in this order: bit 0 with getCellString, bit 1 with
				// getCellStrings, bit 2 with values of kind 32760, bit 3 with kind 32761. A clear
				// bit together with a present value blocks merging.
				if((attrFlag & 1) == 0 && getCellString(serView, src) != null){
					return false;
				}

				if((attrFlag >> 1 & 1) == 0 && getCellStrings(serView, src) != null){
					return false;
				}

				if((attrFlag >> 2 & 1) == 0 && getSeriesValues(serView, src, 32760) != null){
					return false;
				}

				if(((attrFlag >> 3) & 1) == 0 && getSeriesValues(serView, src, 32761) != null){
					return false;
				}
			}

			// 获取单元格选中区域
			Vector sel = getSelectionRanges(refSht, serView, serObjID, true);
			if(sel != null && sel.size() != 0){
				// A single selection range always counts as mergeable, without comparing the Y
				// ranges.
				if(sel.size() == 1){
					return true;
				}

				// 将包含的区域去掉
				removeContainedRanges(sel);

				// 获取数据源
				Object[] yValuesRanges = ChartDataUtils.getSourceObjects(serView, serObjID, true);
				if(yValuesRanges == null){
					return false;
				}

				// 合并 series 条件：
				// 各 series 的起始行索引相同，结束行索引相同；
				// 各 series 的起始列索引、结束列索引排序后依次相邻（按行排列时行列互换）

				int startRowArr[] = new int[serLen];
				int endRowArr[] = new int[serLen];
				int startColArr[] = new int[serLen];
				int endColArr[] = new int[serLen];

				for(int i = 0; i < yValuesRanges.length; ++i){
					// Only the first area of each MultiRange is compared.
					startRowArr[i] = ((MultiRange)(yValuesRanges[i])).getStartRows()[0];
					endRowArr[i] = ((MultiRange)(yValuesRanges[i])).getEndRows()[0];
					startColArr[i] = ((MultiRange)(yValuesRanges[i])).getStartColumns()[0];
					endColArr[i] = ((MultiRange)(yValuesRanges[i])).getEndColumns()[0];
				}

				// 对各数组进行排序
				Arrays.sort(startRowArr);
				Arrays.sort(endRowArr);
				Arrays.sort(startColArr);
				Arrays.sort(endColArr);

				MultiRange mrg = (MultiRange) yValuesRanges[0];

				// This branch runs when byColumn is true or the first Y range spans several
				// columns. Inside it, merging needs byColumn and a single-row first range. All
				// columns must then match and the rows must be consecutive.
				if (mrg == null || byColumn || mrg.getStartColumns()[0] != mrg.getEndColumns()[0]) {
					// mrg 为 null，或者 byColumn 为 false，或者 mrg 不在同一行时，不合并
					if( mrg == null || !byColumn || mrg.getStartRows()[0] != mrg.getEndRows()[0] ){
						return false;
					}

					int srt = startColArr[0];
					int el = startColArr.length - 1;
					if(srt != startColArr[el]){
						return false;
					}

					int ert = endColArr[0];
					el = endColArr.length - 1;
					if(ert != endColArr[el]){
						return false;
					}

					for(int i = 1; i < startRowArr.length; ++i){
						if(startRowArr[i] - startRowArr[i - 1] != 1){
							return false;
						}
					}

					for(int i = 1; i < endRowArr.length; ++i){
						if(endRowArr[i] - endRowArr[i - 1] != 1){
							return false;
						}
					}
				} else {
					int srt = startRowArr[0];// 起始行索引
					int el = startRowArr.length - 1;
					if(srt != startRowArr[el]){
						return false;
					}

					int ert = endRowArr[0];// 结束行索引
					el = endRowArr.length - 1;
					if(ert != endRowArr[el]){
						return false;
					}

					for(int i = 1; i < startColArr.length; ++i){
						if(startColArr[i] - startColArr[i - 1] != 1){
							return false;
						}
					}

					for(int i = 1; i < endColArr.length; ++i){
						if(endColArr[i] - endColArr[i - 1] != 1){
							return false;
						}
					}
				}

				return true;

			}else{
				return false;
			}
		}
	}

	/**
	 * 根据引用区域来填充数据源。
	 * @param dataSource 数据源
	 * @param isVertical 纵向标识
	 * @param targetRange 图表所关联的数据
	 * @param sheet
	 * @return 0 表示成功，否则为错误码
	 */
	public static int fillRangeFromReference(String dataSource,
			int isVertical, MultiRange targetRange, Worksheet sheet) {
		// 10071 is returned when the sheet is null, when collection fails, or when targetRange is
		// null.
		int results = 10071;
		if (sheet == null)
			return 10071;

		// 用于接收收集到的区域
		Vector metaData = new Vector();
		// 数据源对象
		Worksheet source = collectRanges(dataSource, metaData, sheet);
		int metaSize = metaData.size();

		// 源对象不为空，并且metaData.size() 不为 0 时，继续执行
		if (source != null && metaSize != 0 && targetRange != null) {
			BasicRange mbr;
			results = 0;
			mbr = (BasicRange) metaData.get(0);
			int sc = mbr.getColumnCount();
			int sr = mbr.getRowCount();
			// isVertical == 1 且区域的行数和列数都大于 1，或者 isVertical == 0 且存在多个间断区域或（sc 与 sr 同时大于 1）
			if (sc > 1 && sr > 1  && isVertical == 1	|| isVertical == 0
					&& (metaSize > 1 || (sc > 1 && sr > 1))) {
				return 10444;
			}

			// 将连续的区域按行或列分开存放在 bmr 中
			ArrayList bmr = buildRangeList(metaData, source);
			int size = bmr.size();
			int[] startRow = null;
			int[] startCol = null;
			int[] endCol = null;
			int[] endRow = null;

			// 逐个区域收集起止行列
			for (int i = 0; i < size; i++) {
				BasicRange temp = (BasicRange) bmr.get(i);
				// The four arrays grow in step, so index i in each describes the same area.
				startRow = appendInt(startRow, temp.getStartRow());
				startCol = appendInt(startCol, temp.getStartColumn());
				endRow   = appendInt(endRow, temp.getEndRow());
				endCol   = appendInt(endCol, temp.getEndColumn());
			}

			targetRange.setStartRows(startRow);
			targetRange.setStartColumns(startCol);
			targetRange.setEndColumns(endCol);
			targetRange.setEndRows(endRow);

			targetRange.setBookName(source.getBook().getBookName());
			targetRange.setSheetID(source.getID());
			targetRange.sheetName=source.getName();
		}
		return results;
	}

	/**
	 * 判断两矩形区域是否相交，相交时返回 true。
	 * 算法：行方向与列方向上都要有公共部分。
	 */
	public static boolean rectanglesIntersect(int sr1, int sc1, int er1,
			int ec1, int sr2, int sc2, int er2, int ec2) {
		// 临时结果
		int temp = 0;
		// 取两个区域中较小的结束行
		temp = er1 > er2 ? er2 : er1;
		// 减去两个区域中较大的起始行
		temp -= sr1 <= sr2 ? sr2 : sr1;
		// Ends are inclusive, so ranges that share one row give 0 and still count. Rows 1-3 and
		// 3-5 give 3-3=0, which intersects. Rows 1-3 and 4-6 give 3-4=-1, which does not.
		if (temp < 0) // 行方向没有交叉，返回 false； 
			return false;
		temp = ec1 > ec2 ? ec2 : ec1;
		temp -= sc1 <= sc2 ? sc2 : sc1;
		return temp >= 0;
	}

	/**
	 * 将 targetSheet 中图表的趋势线复制到 referenceSheet 的图表中，
	 * 所属 series 不在 referenceSheet 图表中的趋势线会被去掉。
	 * @param referenceSheet 接收趋势线的 sheet 对象
	 * @param referenceChartSheetId 接收趋势线的图表 id
	 * @param targetSheet 提供趋势线的 sheet 对象
	 * @param targetChartSheetId 提供趋势线的图表 id
	 */
	public static void cloneTrendLines(DoorsSheet referenceSheet,
			int referenceChartSheetId, DoorsSheet targetSheet, int targetChartSheetId) {

		// 取得 series 索引数组
		int[] seriesIDArray = ChartDataUtils.getAllSeriesIndicesFiltered(targetSheet, targetChartSheetId);
		// 若为空，则没有数据源
		if (seriesIDArray == null)
			return;

		// 查找趋势线所在行的行对象
		int refRowObjIndex = ChartAttrUtil.findSubObjectRow(targetSheet, targetChartSheetId, 851968);

		// 若原表没有趋势线，就不用设置到目的图表中
		if (refRowObjIndex == Integer.MAX_VALUE || refRowObjIndex == -1) {
			return;
		}

		// 取得趋势线的行对象
		Object[] refTrendLineArrays = targetSheet.getRowObject(refRowObjIndex);

		// Trailing null slots are dropped so only filled entries are cloned.
		int length = ChartAttrUtil.trimNullTail(refTrendLineArrays).length;

		Object[] TrendLineArry = new TrendLine[length];

		for(int i =0;i<length;i++){
			TrendLineArry[i] = ((TrendLine)refTrendLineArrays[i]).clone(targetSheet, -1, referenceSheet, -1, 0x8000000);
		}

		cachedSources = ChartDataUtils.getObjectsOfType(referenceSheet, referenceChartSheetId,
				720896);
		int sourceCount = cachedSources.length;
		for (int i = 0; i < length; i++) {
			// The high 16 bits of a trend line index hold its series index. A line is kept only if
			// a series in the receiving chart has that index.
			int seriesIndex = ((TrendLine) TrendLineArry[i]).getIndex() >> 16;
			boolean clonated = true;
			for(int j = 0; j < sourceCount ;j++){
				if(seriesIndex == ((SeriesSource)cachedSources[j]).getIndex()){
					clonated = false;
					break;
				}
			}

			if(clonated){
				SharedAttrLib sal = referenceSheet.getParent()
						.getSharedAttrLib();

				// 移除所属 series 不在目标图表中的趋势线，并更新其余趋势线的 sharedAttrIndex
				int tempArrayIndexI = sal.getInt(268435502, ((TrendLine) TrendLineArry[i])
						.getSharedAttrIndex(), -171);
				for (int j = 0; j < length; j++) {
					int tempArrayIndexJ = sal.getInt(268435502, ((TrendLine) TrendLineArry[j])
							.getSharedAttrIndex(), -171);
					if (tempArrayIndexJ > tempArrayIndexI) {
						int id = ((TrendLine) TrendLineArry[j]).getSharedAttrIndex();
						tempArrayIndexJ = sal.setIntAttr(268435502,
								id, -171, --tempArrayIndexJ);
						((TrendLine) TrendLineArry[j]).setSharedAttrIndex(sal, tempArrayIndexJ, referenceSheet.getID(), referenceSheet.getID());
					}
				}
				((DoorsAttribute) TrendLineArry[i]).clear(referenceSheet, refRowObjIndex, referenceSheet.getID());

				// After removing an element, the index steps back so the element that moved into
				// slot i is checked too.
				TrendLineArry = ChartAttrUtil.removeObjectAt(TrendLineArry, i);
				length -= 1;
				i -= 1;
			}
		}
		int targetRowObjIndex = ChartAttrUtil.findSubObjectRow(referenceSheet, referenceChartSheetId, 851968);
		Object[] targetTrendArray = ChartAttrUtil.trimNullTail(TrendLineArry);

		// 趋势线不为空时保存，否则清除
		if (targetTrendArray != null && targetTrendArray.length != 0) {
			// 修改或设定目标 sheet 的行对象
			int id = targetRowObjIndex == Integer.MAX_VALUE ? referenceSheet.setSingleRowObject(targetTrendArray)
					: referenceSheet.modifyRowObject(targetRowObjIndex, targetTrendArray);
			ChartAttrUtil.setOthersInt(referenceSheet,
					referenceChartSheetId, 196608, 16206, id);
		} else {
			// 清空这些数据并分别删除
			referenceSheet.clearRow(targetRowObjIndex);
			ChartDataUtils.clearAttrValue(referenceSheet, referenceChartSheetId,
					196608, -1, -1, 16206, false);
		}
	}

	/**
	 * 判断 bookRangeList 中的区域是否有交叉。
	 * 矩形区域有公共部分，或者有一条边重叠的，就是有交叉。
	 * 
	 * @param bookRangeList
	 *            记录区域
	 * @return 有交叉时返回 true
	 */
	private static boolean hasOverlappingRanges(ArrayList bookRangeList)
			   {
		// With fewer than two ranges there is nothing to compare.
		if (bookRangeList == null || bookRangeList.size() < 2)
			return false;
		
		BasicRange first, second;
		// 区域的个数
		int count = bookRangeList.size();
		int temp = count - 1;
		
		// r1 依次与所有的区域做比较
		for (int i = 0; i < temp; i++) {
			first = (BasicRange) bookRangeList.get(i);
			for (int j = i + 1; j < count; j++) {
				second = (BasicRange) bookRangeList.get(j);
				
				// 每个区域都有一个左上角坐标和一个右下角坐标
				// 判断是否相交
				boolean intersects = rectanglesIntersect(first.getStartRow(), first
						.getStartColumn(), first.getEndRow(),
						first.getEndColumn(), second.getStartRow(), second
								.getStartColumn(), second.getEndRow(),
						second.getEndColumn());
				// 相交时返回 true
				if (intersects)
					return true;
			}
		}
		return false;
	}

	/**
	 * 用给定的区域新建一个 series 数据源，并追加到 array 末尾。
	 * @param array 原数组
	 * @param distView
	 * @param distSeriesObjID
	 * @param cnRange
	 * @param labelRange
	 * @param xRange
	 * @param yRange
	 * @return 追加后的数组
	 */
	public static Object[] appendSeriesSource(Object[] array, DoorsSheet distView, int distSeriesObjID, MultiRange cnRange, MultiRange labelRange,
			MultiRange xRange, MultiRange yRange) {
		SeriesSource newSeriesSource = new SeriesSource();
		setSeriesRanges(distView, distSeriesObjID, newSeriesSource, cnRange, labelRange, xRange, yRange);
		// The caller must keep the returned array, since the parameter is reassigned only locally.
		array = appendObject(array, newSeriesSource);
		return array;
	}

	public static void clearSharedState(){
		ChartUtils.refreshActiveTable();
	}

	public static boolean getEnabled() {
		return initialized;
	}

	/**
	 * 将辅助 sheet 中该图表的数据源指向 view 所在的 book 与 sheet。
	 * @param view
	 * @param deleteFrom
	 * @param chid
	 */
	public static void setAuxSheetName(DoorsSheet view, DoorsSheet deleteFrom, int chid) {
		// Type 5 sets book name and sheet id but leaves the flag unchanged.
		applySeriesSources(view.getAuxSheet(), chid, view.getParent().getBookName(),
				5, view.getID());
	}

	/**
	 * 判断 oRange 与 nRange 是否是完全相同的区域。
	 * 
	 * @param oRange
	 * @param nRange
	 * @return
	 */
	private static boolean sameRange(MultiRange oRange, MultiRange nRange) {
		// 有一个为空，或者 book、sheet、标记不同时，返回 false；
		if (oRange == null || nRange == null || !oRange.getBookName().equals(nRange.getBookName())
				|| oRange.getSheetID() != nRange.getSheetID() || oRange.getFlag() != nRange.getFlag())
			return false;

		// 连续区域的个数
		int col = oRange.getStartRows().length;
		// 连续区域的个数不同时，返回 false
		if (col != nRange.getStartRows().length)
			return false;

		// 分别取 oRange、nRange 的四个坐标；只要有一个区域的左上角坐标或
		// 右下角坐标不同就返回 false
		for (int i = 0; i < col; i++) {
			// Areas are compared by position, so the same areas in a different order do not match.
			if (oRange.getStartRows()[i] != nRange.getStartRows()[i] || oRange.getStartColumns()[i] != nRange.getStartColumns()[i]
					|| oRange.getEndColumns()[i] != nRange.getEndColumns()[i] || oRange.getEndRows()[i] != nRange.getEndRows()[i])
				return false;
		}
		return true;
	}

	/**
	 * 该方法主要是判断选定区域内的图表序列是以行或者列排序。
	 * @param sheet 工作簿对象
	 * @param chartID id 为 ChartID 的图表对象
	 * @return 如果序列为行排序，返回true, 否则返回false
	 */
	public static boolean isSeriesLayoutRows(DoorsSheet sheet, int chartID) {
		int rowId = 0;
		int columnId = 0;
		Object[] seriesSourceArray = ChartDataUtils.getObjectsOfType(sheet, chartID,
				720896);

		// 数据源为空，直接返回 true
		if (seriesSourceArray == null)
			return true;

		Object[] metaOfTexts = null;
		for (int i = 0; i < seriesSourceArray.length; i++) {
			// Null label ranges are kept so positions stay aligned with the series.
			Object temp = findSeriesRange((SeriesSource) seriesSourceArray[i], 16238, sheet, chartID);
			metaOfTexts = appendObject(metaOfTexts, temp);
		}

		if (metaOfTexts != null && metaOfTexts.length > 0) {
			int length = metaOfTexts.length;
			for (int metaIndex = 0; metaIndex < length; metaIndex++) {
				if (metaOfTexts[metaIndex] != null) {
					MultiRange curSeriesRange = (MultiRange) (metaOfTexts[metaIndex]);

					// 起始列的一维坐标长度、起始行的一维坐标长度都为 1，且 metaIndex
					// 的下一个位置的值不为空时
					if (curSeriesRange.getStartColumns().length == 1 && curSeriesRange.getStartRows().length == 1 && metaIndex + 1 < length
							&& metaOfTexts[metaIndex + 1] != null) {

						// 取得非空数据源区域
						MultiRange nextSeriesRange = (MultiRange) (metaOfTexts[metaIndex + 1]);

						// 分别为行坐标和列坐标加 1，然后比较
						rowId = curSeriesRange.getStartRows()[0] + 1;
						columnId = curSeriesRange.getStartColumns()[0] + 1;

						// Rows are tested before columns. A next label one row and one column
						// further on counts as rows. For example, labels A2 then A3 give 3 == 2+1,
						// so the result is true.
						boolean isRows = rowId == nextSeriesRange.getStartRows()[0];
						// 如果行坐标是排序的，则认为是行排序
						if (isRows)
							return true;

						boolean isColumns = columnId == nextSeriesRange.getStartColumns()[0];
						// 如果列坐标是排序的，则认为是列排序
						if (isColumns)
							return false;
					}
					// Without a usable neighbour, a label spanning several rows means columns. A
					// single-row label means rows.
					return curSeriesRange.getEndRows()[0] > curSeriesRange
							.getStartRows()[0] ? false : true;
				}
			}
		}
		return true;
	}

	/**
	 * 修改图表 sheet 中 series 数据源的引用。
	 * 根据源表和目标表的对应关系，更新各个 series 所引用的 book 与 sheet。
	 *
	 * @param sheet 图表所在的 sheet
	 * @param srcChartID 图表对象的 id
	 * @param sShtRefArray 源 sheet 的集合
	 * @param tShtRefArray 与源 sheet 一一对应的目标 sheet 的集合
	 * @param curRow 跨 book 时的处理方式
	 * @param isVertical 为 false 时保留原引用
	 */
	public static void updateSheetReferences(Worksheet sheet, int srcChartID, Worksheet sShtRefArray[],
											 Worksheet tShtRefArray[], int curRow, boolean isVertical) {
		int len = sShtRefArray.length;
		DoorsSheet auxSheet = sheet.getAuxSheet();
		Worksheet oriAuxSht = ChartDataUtils.getSourceSheet(auxSheet, srcChartID);
		if(oriAuxSht == null){
			return;
		}

		// 图表所在 sheet 或数据源 sheet 须在源或目标集合中
		boolean related = false;
		for(int i = 0; i < len; ++i){
			// Sheets are matched by hashCode, not by reference.
			if(sheet.hashCode() == sShtRefArray[i].hashCode() || sheet.hashCode() == tShtRefArray[i].hashCode()
					|| oriAuxSht.hashCode() == sShtRefArray[i].hashCode() || oriAuxSht.hashCode() == tShtRefArray[i].hashCode()){
				related = true;
				break;
			}
		}
		if(!related){
			return;
		}

		int distBookId = oriAuxSht.getID();
		int distType;
		// When isVertical is false, type 3 skips the whole block below. Later it keeps the book
		// name and changes only the sheet id and flag.
		if(isVertical){
			distType = 0;
		}else{
			distType = 3;
		}

		checkItems: {
			if(isVertical){
				// The block below handles the case where the first source and first target sheets
				// lie in different books.
				if(sShtRefArray[0].getParent().getBookIndex() != tShtRefArray[0].getParent().getBookIndex()){
					check1Items: {
						// 图表所在 sheet 位于目标 book 中
						if(sheet.getParent().getBookIndex() == tShtRefArray[0].getParent().getBookIndex()){
							int tLen = tShtRefArray.length;
							int i = 0;
							while(i < tLen){
								if(sheet.hashCode() == tShtRefArray[i].hashCode()){
									if(oriAuxSht.hashCode() == sShtRefArray[i].hashCode()){
										distBookId = sheet.getID();
										distType = 1;
										break;
									}
									if(oriAuxSht.getParent().getBookIndex() != sheet.getParent().getBookIndex()){
										break check1Items;
									}
								}else{
									if(oriAuxSht.hashCode() == tShtRefArray[i].hashCode()){
										if(sheet.hashCode() != sShtRefArray[i].hashCode()){
											break check1Items;
										}
										distBookId = sheet.getID();
										distType = 1;
										break;
									}
									if(oriAuxSht.hashCode() != sShtRefArray[i].hashCode()){
										i++;
										continue;
									}
									distBookId = tShtRefArray[i].getID();
								}
								distType = 4;
								break;
							}
							break checkItems;
						}

						// The chart sheet is in the source book and curRow is not 1. Type 2
						// applies only when the data sheet is one of the sources.
						if(sheet.getParent().getBookIndex() == sShtRefArray[0].getParent().getBookIndex() && curRow != 1){
							int tLen = tShtRefArray.length;
							for(int i = 0; i < tLen; ++i){
								if(oriAuxSht.hashCode() == sShtRefArray[i].hashCode()){
									break check1Items;
								}
							}
							break checkItems;
						}

						// Otherwise only curRow 2 leads to type 2.
						if(curRow != 2)
							break checkItems;
					}

					distType = 2;
				}else{
					int tLen = tShtRefArray.length;
					for(int i = 0; i < tLen; ++i){
						// There is no break here, so the last matching pair decides.
						if(sheet.hashCode() == tShtRefArray[i].hashCode() && oriAuxSht.hashCode() == sShtRefArray[i].hashCode()){
							distBookId = sheet.getID();
							distType = 1;
						}
					}
				}
			}
		}

		// Type 0 leaves the series sources untouched.
		if(distType != 0){
			String distBookName = tShtRefArray[0].getParent().getBookName();
			int keptType;
			if(distType != 4 && distType != 1){
				distBookId = oriAuxSht.getID();
				keptType = 3;
				// Types 2 and 3 retarget to the matching target sheet. If the data sheet is not
				// among the sources, type 2 drops to 3 and the original sheet id is kept.
				if(distType == 2 || distType == 3){
					boolean found = false;
					for(int i = 0; i < len; ++i){
						if(oriAuxSht.hashCode() == sShtRefArray[i].hashCode()){
							distBookId = tShtRefArray[i].getID();
							found = true;
							break;
						}
					}

					if(found){
						keptType = distType;
					}
				}else{
					keptType = distType;
				}
			}else{
				keptType = distType;
			}
			applySeriesSources(auxSheet, srcChartID, distBookName, keptType, distBookId);
		}
	}

	public static ArrayList clipRanges(Vector rngvec, int end_row, int end_col) {
		removeContainedRanges(rngvec);
		Object sref[] = rngvec.toArray(new BasicRange[0]);
		ArrayList rv = new ArrayList(rngvec.size());
		int nr = sref.length;
		for (int i = 0; i < nr; i++) {
			int sr = ((BasicRange) sref[i]).getStartRow();
			int sc = ((BasicRange) sref[i]).getStartColumn();
			int er = ((BasicRange) sref[i]).getEndRow();
			int ec = ((BasicRange) sref[i]).getEndColumn();
			// A range running from row 0 to FontDefaults.maxCharIndex is cut to end_row, never
			// below its start row. The BasicRange objects are changed in place, so rngvec sees the
			// change.
			if(sr == 0 && er == FontDefaults.maxCharIndex){
				er = end_row < sr ? sr : end_row;
				((BasicRange) sref[i]).setEndRow(er);
			}
			// A range running from column 0 to FontDefaults.maxRowIndex is cut the same way to
			// end_col.
			if(sc == 0 && ec == FontDefaults.maxRowIndex){
				ec = end_col < sc ? sc : end_col;
				((BasicRange) sref[i]).setEndColumn(ec);
			}
		}

		if (nr == 1) {
			rv.add(sref[0]);
			return rv;
		}

		for (int i = 0; i < nr; i++)
			rv.add(sref[i]);

		return rv;
	}

	/**
	 * 按 distType 设置 mRange 的 book 名、sheet id 与标记。
	 *
	 * @param distView 目标的DoorsSheet
	 * @param mRange MultiRange
	 * @param distBookName 目标 book 名
	 * @param distType 设置方式
	 * @param distBookId 目标 sheet id
	 */
	private static void setRangeTarget(DoorsSheet distView, MultiRange mRange, String distBookName,
			int distType, int distBookId) {
		if(distType == 4){
			// Type 4 keeps only the low 16 flag bits. It then returns through the final else
			// below, so the sheet name is set here.
			mRange.setFlag(mRange.getFlag() & 0xffff);
			mRange.setBookName(distBookName);
			mRange.setSheetID(distBookId);
			mRange.sheetName = DoorsRegistry.findBook(distBookName).getDocumentInfo().getSheetName(distBookId);
		}

		// Type 3 sets flag bit 0x10000 and the sheet id, but leaves the book name and sheet name
		// as they were.
		if(distType == 3){
			mRange.setFlag(mRange.getFlag() | 0x10000);
			mRange.setSheetID(distBookId);
		}else{
			if(distType == 1){
				mRange.setBookName(distBookName);
				mRange.setSheetID(distBookId);
			}else if(distType == 2){
				mRange.setFlag(mRange.getFlag() | 0x10000);
				mRange.setBookName(distBookName);
				mRange.setSheetID(distBookId);
			}else if(distType == 5){
				mRange.setSheetID(distBookId);
				mRange.setBookName(distBookName);
			}else
				return;
			mRange.sheetName = DoorsRegistry.findBook(distBookName).getDocumentInfo().getSheetName(distBookId);
		}
	}



	public static ArrayList buildRangeList(Vector ranges, Worksheet sheet) {
		int row = sheet.getMaxDataRow() - 1;
		int col = sheet.getMaxDataColumn() - 1;
		boolean bSelectByGroup = sheet.hasGroup();
		if (bSelectByGroup) {
			// 从最后一行向上查找第一个有数据的行，找不到时退回到初始行
			int lastRow = row;
			// With grouping, the last row that has data sets row, and that row's data size sets
			// col. If row 0 is reached and is also empty, row and col both end at 0.
			for (; row >= 0; row--) {
				int size = sheet.getRowDataSize(row);
				if (size > 0) {
					col = size - 1;
					break;
				} else if (row == 0) {
					lastRow = 0;
					col = 0;
				}
			}
			// Reached when no non-empty row was found. row then falls back to lastRow, which is 0
			// once row 0 was scanned.
			if (row < 0) {
				row = lastRow;
			}
			// This widens col to the widest row above the chosen row, so the column bound covers
			// every row kept.
			for (int i = row - 1; i >= 0; i--) {
				int size = sheet.getRowDataSize(i);
				if (size - 1 > col) {
					col = size - 1;
				}
			}
		}
		return clipRanges(ranges, row, col);
	}

	/**
	 * 判断行中是否存在有效的值单元格。
	 *
	 * 检查指定行的指定列范围内是否有非空且通过 isValueCell 检查的单元格。
	 *
	 * @param sheet 目标工作表
	 * @param row 行索引
	 * @param startCol 起始列索引
	 * @param endCol 结束列索引
	 * @return true 如果存在有效值单元格
	 */
	private static boolean hasCellDataInRange(Worksheet sheet, int row, int startCol, int endCol) {
		// Both column bounds are inclusive. If startCol > endCol, this returns false without
		// reading a cell.
		for (; startCol <= endCol; startCol++) {
			if (sheet.getCellValue(row, startCol) != null && isValueCell(sheet, row, startCol)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 去除数字字符串的尾部无效零。
	 *
	 * 删除小数部分末尾的零，如果小数点后全为零则同时删除小数点。
	 *
	 * @param str 原始数字字符串
	 * @return 去除尾部零后的字符串
	 */
	private static String trimTrailingZeros(String str) {
		// Character 46 is '.', so only the part after the first dot is trimmed.
		int dotIndex = str.indexOf(46);
		int len = str.length() - 1;
		if (dotIndex >= 0) {
			int k = len;
			// This scans back from the end while it sees '0'. For example, "12.500" becomes "12.5"
			// and "3.000" becomes "3", since the dot goes when only zeros follow it. "100" has no
			// dot and stays unchanged. An empty string returns "".
			while (k >= dotIndex) {
				if (str.charAt(k) != '0') {
					if (k == dotIndex) {
						len = k - 1;
					} else {
						len = k;
					}
					break;
				}
				k--;
			}
		}
		len++;
		return str.substring(0, len);
	}

	/**
	 * 从范围对象生成可读的引用字符串。
	 *
	 * @param range 范围对象
	 * @param sheet 当前工作表
	 * @return 格式化后的引用字符串
	 */
	public static String formatReference(MultiRange range, Worksheet sheet) {
		String xlsName;
		String fileName;
		String refStr = "";
		if (range == null) {
			return "";
		}
		fileName = getFileName(range.getBookName());
		xlsName = getParentPath(range.getBookName());
		String sheetName = range.sheetName;
		DoorsWorkbook doorsBook = DoorsRegistry.getBook(range.getBookName());
		if (doorsBook != null) {
			Worksheet reseq = doorsBook.getSheet(range.getSheetID());
			// The sheet ID no longer resolves in the book, so the reference shows #REF! with no
			// file name or path.
			if (reseq == null) {
				sheetName = "#REF!";
				fileName = "";
				xlsName = "";
			} else if (!reseq.getName().equals(sheetName)) {
				sheetName = doorsBook.getSheet(range.getSheetID()).getName();
				// This writes the current sheet name back into the caller's range object, so the
				// rename stays on that range.
				range.sheetName = sheetName;
			}
			// While the book is saving, the snapshot's getAuthor() is compared instead of the
			// book's own. A match drops the file name; otherwise the parent path becomes the
			// prefix.
			if (sheet.getParent().isSaving()) {
				if (sheet.getParent().createSnapshot().getAuthor().equals(doorsBook.getAuthor())) {
					fileName = "";
				} else {
					refStr = xlsName;
				}
			} else if (sheet.getParent().getAuthor().equals(doorsBook.getAuthor())) {
				fileName = "";
			} else {
				refStr = xlsName;
			}
		} else {
			// A book not found in DoorsRegistry always gets the parent path as its prefix.
			refStr = xlsName;
		}
		return formatRangeReference(range, refStr, fileName, sheetName, sheet);
	}

	/**
	 * 获取指定范围的数据错误码。
	 *
	 * @param sheet 当前工作表
	 * @param startRow 起始行
	 * @param startCol 起始列
	 * @param endRow 结束行
	 * @param endCol 结束列
	 * @return 错误码，0表示正常
	 */
	static int getRangeErrorCode(Worksheet sheet, int startRow, int startCol, int endRow, int endCol) {
		// The null check comes first, so hasObjectCells only ever receives a sheet.
		if (sheet == null) {
			return 10071;
		}
		if (hasObjectCells(sheet, startRow, startCol, endRow, endCol)) {
			return 10861;
		}
		return 0;
	}

	/**
	 * 将单个矩形选区拆分为分类轴与值轴范围，并追加到 cachedSources。
	 *
	 * 根据选区形状以及首行/首列单元格是否为值单元格决定拆分方式，
	 * 较大的多行多列选区交给 splitRangeOffsetRow 或 splitRangeAlternating 处理。
	 *
	 * @param option 传给 appendSeriesSource 的选项对象
	 * @param seriesIdx 传给 appendSeriesSource 的序号
	 * @param xlsName 文件名
	 * @param sheetId 工作表ID
	 * @param startRow 起始行
	 * @param startCol 起始列
	 * @param endRow 结束行
	 * @param endCol 结束列
	 * @param isMultiRange 传给 MultiRange 的标志
	 */
	private static void splitRangeIntoSegments(DoorsSheet option, int seriesIdx, String xlsName, int sheetId, int startRow, int startCol, int endRow, int endCol, boolean isMultiRange) {
		MultiRange catAxis;
		MultiRange valAxis;
		MultiRange valAxis2;
		MultiRange catAxis2;
		MultiRange valAxis4;
		int idx;
		Worksheet sheet = DoorsRegistry.getBook(xlsName).getSheet(sheetId);
		// A single empty cell appends nothing.
		if (startRow == endRow && startCol == endCol) {
			Object dataObj = sheet.getCellValue(startRow, startCol);
			if (dataObj != null) {
				valAxis = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, endCol, isMultiRange);
				cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, null, valAxis, null);
			}
			return;
		}
		// In a single column, a value cell on top is split off as the fourth argument and the rest
		// becomes the values. Otherwise the whole column is one range.
		if (startCol == endCol) {
			if (isValueCell(sheet, startRow, startCol)) {
				catAxis = new MultiRange(xlsName, sheetId, startRow, startCol, startRow, endCol, isMultiRange);
				valAxis = new MultiRange(xlsName, sheetId, startRow + 1, startCol, endRow, endCol, isMultiRange);
				cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis, null, valAxis, null);
			} else {
				valAxis = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, endCol, isMultiRange);
				cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, null, valAxis, null);
			}
			return;
		}
		MultiRange catAxis4 = null;
		MultiRange valAxis3 = null;
		MultiRange valAxis5 = null;
		int iLimitedCount = 0;
		if (startRow == endRow) {
			boolean mixFlag = isValueCell(sheet, startRow, startCol);
			// This test decides where the pairs start. With a non-value first cell, columns 0..4
			// (span 4) use cell 0 as a shared range and pair (1,2),(3,4), while columns 0..3 pair
			// (0,1),(2,3). A value first cell flips the parity test.
			if (mixFlag && (endCol - startCol) % 2 == 1 || !mixFlag && (endCol - startCol) % 2 == 0) {
				valAxis2 = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
				for (idx = startCol + 1; idx <= endCol; idx += 2) {
					valAxis4 = new MultiRange(xlsName, sheetId, startRow, idx, endRow, idx, isMultiRange);
					if (idx < endCol) {
						catAxis4 = new MultiRange(xlsName, sheetId, startRow, idx + 1, endRow, idx + 1, isMultiRange);
					} else {
						catAxis4 = null;
					}
					cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, (MultiRange)valAxis2.clone(), valAxis4, catAxis4);
					++iLimitedCount;
					// This cap ends the whole method, not just the loop. It fires after 256 series
					// have been appended, because the count is checked after it is incremented;
					// the other loops use break instead.
					if (iLimitedCount > 255) {
						return;
					}
				}
			} else {
				idx = 0;
				while (startCol <= endCol) {
					valAxis4 = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
					if (startCol < endCol) {
						catAxis4 = new MultiRange(xlsName, sheetId, startRow, startCol + 1, endRow, startCol + 1, isMultiRange);
					} else {
						catAxis4 = null;
					}
					cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, null, valAxis4, catAxis4);
					++idx;
					if (idx > 255) {
						return;
					}
					startCol += 2;
				}
			}
		} else if (startRow == endRow - 1 && startCol == endCol - 1) {
			// In a 2x2 block, a value cell at top-right makes the top-left cell a single range and
			// the bottom row two ranges. Otherwise each column is one full-height range.
			if (isValueCell(sheet, startRow, startCol + 1)) {
				catAxis2 = new MultiRange(xlsName, sheetId, startRow, startCol, startRow, startCol, isMultiRange);
				valAxis4 = new MultiRange(xlsName, sheetId, endRow, startCol, endRow, startCol, isMultiRange);
				valAxis2 = new MultiRange(xlsName, sheetId, endRow, endCol, endRow, endCol, isMultiRange);
				cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis2, null, valAxis4, valAxis2);
			} else {
				valAxis4 = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
				valAxis2 = new MultiRange(xlsName, sheetId, startRow, endCol, endRow, endCol, isMultiRange);
				cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, null, valAxis4, valAxis2);
			}
		} else if (startCol == endCol - 1) {
			// In two columns, a value cell at top-right splits the header row off both columns.
			// Only one source is appended either way.
			if (isValueCell(sheet, startRow, startCol + 1)) {
				valAxis3 = new MultiRange(xlsName, sheetId, startRow + 1, startCol, endRow, startCol, isMultiRange);
				catAxis4 = new MultiRange(xlsName, sheetId, startRow, endCol, startRow, endCol, isMultiRange);
				valAxis4 = new MultiRange(xlsName, sheetId, startRow + 1, endCol, endRow, endCol, isMultiRange);
			} else {
				valAxis4 = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
				valAxis5 = new MultiRange(xlsName, sheetId, startRow, endCol, endRow, endCol, isMultiRange);
			}
			cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis4, valAxis3, valAxis4, valAxis5);
		} else if (startRow == endRow - 1) {
			if (isValueCell(sheet, startRow, startCol + 1)) {
				int k;
				// An even column span makes the first column a shared range and starts the pairs
				// at the next column. For example, columns 0..4 give (1,2),(3,4), and columns 0..3
				// give (0,1),(2,3). The last column of an odd count gets a null partner.
				if ((endCol - startCol) % 2 == 0) {
					valAxis3 = new MultiRange(xlsName, sheetId, endRow, startCol, endRow, startCol, isMultiRange);
					k = startCol + 1;
				} else {
					k = startCol;
				}
				idx = 0;
				while (k <= endCol) {
					if (valAxis3 != null) {
						// Each pass appends a fresh clone of the shared first-column range, so no
						// two appended sources hold the same object.
						valAxis3 = (MultiRange)valAxis3.clone();
					}
					catAxis4 = new MultiRange(xlsName, sheetId, startRow, k, startRow, k, isMultiRange);
					valAxis4 = new MultiRange(xlsName, sheetId, endRow, k, endRow, k, isMultiRange);
					if (k < endCol) {
						valAxis2 = new MultiRange(xlsName, sheetId, endRow, k + 1, endRow, k + 1, isMultiRange);
					} else {
						valAxis2 = null;
					}
					cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis4, valAxis3, valAxis4, valAxis2);
					++idx;
					if (idx > 255) {
						break;
					}
					k += 2;
				}
			} else {
				int j;
				if ((endCol - startCol) % 2 == 0) {
					valAxis3 = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
					j = startCol + 1;
				} else {
					j = startCol;
				}
				idx = 0;
				while (j <= endCol) {
					if (valAxis3 != null) {
						valAxis3 = (MultiRange)valAxis3.clone();
					}
					valAxis4 = new MultiRange(xlsName, sheetId, startRow, j, endRow, j, isMultiRange);
					if (j < endCol) {
						valAxis2 = new MultiRange(xlsName, sheetId, startRow, j + 1, endRow, j + 1, isMultiRange);
					} else {
						valAxis2 = null;
					}
					cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, valAxis3, valAxis4, valAxis2);
					++idx;
					if (idx > 255) {
						break;
					}
					j += 2;
				}
			}
		} else if (endCol - startCol == 2) {
			splitRangeOffsetRow(option, seriesIdx, xlsName, sheetId, startRow, startCol, endRow, endCol, isMultiRange);
		} else {
			splitRangeAlternating(option, seriesIdx, xlsName, sheetId, startRow, startCol, endRow, endCol, isMultiRange);
		}
	}

	/**
	 * 把 sheet 上的一组 BasicRange 合成一个 MultiRange，并按 currentSheet 生成引用字符串。
	 *
	 * @param currentSheet 用于解析引用的当前工作表
	 * @param list BasicRange 列表
	 * @param sheet 范围所在的工作表
	 * @return 引用字符串；列表为空或 sheet 为 null 时返回空串
	 */
	public static String formatRangeList(Worksheet currentSheet, ArrayList list, Worksheet sheet) {
		if (list == null || list.size() == 0 || sheet == null) {
			return "";
		}
		int i = list.size();
		int[] startRows = new int[i];
		int[] startCols = new int[i];
		int[] endRows = new int[i];
		int[] endCols = new int[i];
		for (int j = 0; j < i; j++) {
			BasicRange range = (BasicRange)list.get(j);
			startRows[j] = range.getStartRow();
			startCols[j] = range.getStartColumn();
			endRows[j] = range.getEndRow();
			endCols[j] = range.getEndColumn();
		}
		// There is one array slot per BasicRange, in list order, so the reference keeps the list's
		// order.
		MultiRange multiRange = new MultiRange(sheet.getParent().getAuthor(), sheet.getID(), startRows, startCols, endRows, endCols, false);
		return formatReference(multiRange, currentSheet);
	}

	public static boolean hasNonChartSheet(String bookName, String sheetName) {
		DoorsWorkbook doorsbook = DoorsRegistry.getBook(bookName);
		if (doorsbook == null) {
			return false;
		}
		SpreadsheetBook book = doorsbook.getDocumentInfo();
		// A table-sheet match is enough. Otherwise only a sheet with exactly this name and no
		// chart flag counts. An unregistered book returns false.
		if (book.getTableSheet(sheetName) != null) {
			return true;
		}
		String[] names = book.getAllSheetName();
		for (int i = 0; i < names.length; i++) {
			if (sheetName.equals(names[i]) && !book.getSheet(names[i]).getSheetChartFlag()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 处理恰好三列的多行选区，按首行第二个单元格与第二行首个单元格是否为值单元格拆分。
	 */
	private static void splitRangeOffsetRow(DoorsSheet option, int seriesIdx, String xlsName, int sheetId, int startRow, int startCol, int endRow, int endCol, boolean isMultiRange) {
		Worksheet sheet = DoorsRegistry.getBook(xlsName).getSheet(sheetId);
		MultiRange catAxis;
		MultiRange valAxis;
		MultiRange valAxis2;
		if (isValueCell(sheet, startRow, startCol + 1)) {
			catAxis = new MultiRange(xlsName, sheetId, startRow + 1, startCol, endRow, startCol, isMultiRange);
			MultiRange catAxis2 = new MultiRange(xlsName, sheetId, startRow, startCol + 1, startRow, startCol + 1, isMultiRange);
			valAxis = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1, endRow, startCol + 1, isMultiRange);
			valAxis2 = new MultiRange(xlsName, sheetId, startRow + 1, endCol, endRow, endCol, isMultiRange);
			cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis2, catAxis, valAxis, valAxis2);
		} else if (isValueCell(sheet, startRow + 1, startCol)) {
			int idx = 0;
			while (startCol <= endCol) {
				catAxis = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
				if (startCol < endCol) {
					valAxis = new MultiRange(xlsName, sheetId, startRow, startCol + 1, endRow, startCol + 1, isMultiRange);
				} else {
					valAxis = null;
				}
				cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, null, catAxis, valAxis);
				++idx;
				if (idx > 255) {
					break;
				}
				startCol += 2;
			}
		} else {
			catAxis = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
			valAxis = new MultiRange(xlsName, sheetId, startRow, startCol + 1, endRow, startCol + 1, isMultiRange);
			valAxis2 = new MultiRange(xlsName, sheetId, startRow, endCol, endRow, endCol, isMultiRange);
			cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, catAxis, valAxis, valAxis2);
		}
		// This split never builds a shared range, so none is left behind.
		lastRange = null;
	}

	public static void createChartFromSheet(Worksheet wksheet, int chartType, int chartSubType) {
		ChartWizardModel wizard = new ChartWizardModel(wksheet, false, false, null);
		wizard.createChart(chartType, chartSubType, 0, null, null);
	}

	/**
     * 判断给定数值是否超过指定图表类型允许的上限
     * @param nChartType 图表类型
     * @param nValue 待检查的数值
     * @return 超过上限时返回 true
     */
	public static boolean isUnsupportedSubType(int nChartType, int nValue) {
		// Types not listed here never exceed a limit. For example, type 4 with 5 returns true, and
		// with 4 returns false.
		if (nChartType == 0 || nChartType == 2 || nChartType == 10 || nChartType == 11 || nChartType == 12) {
			if (nValue > 6) {
				return true;
			}
		} else if (nChartType == 1 || nChartType == 3 || nChartType == 5) {
			if (nValue > 5) {
				return true;
			}
		} else if (nChartType == 4) {
			if (nValue > 4) {
				return true;
			}
		} else if (nChartType == 7) {
			if (nValue > 2) {
				return true;
			}
		} else if (nChartType == 6) {
			if (nValue > 1) {
				return true;
			}
		} else if (nChartType == 8) {
			if (nValue > 1) {
				return true;
			}
		} else if (nChartType == 9 || nChartType == 13) {
			if (nValue > 3) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 处理较大的多行多列选区：按首行第二个单元格与第二行首个单元格是否为值单元格，
	 * 两列一组生成系列范围，并把共用的范围记入 lastRange。
	 */
	private static void splitRangeAlternating(DoorsSheet option, int seriesIdx, String xlsName, int sheetId, int startRow, int startCol, int endRow, int endCol, boolean isMultiRange) {
		int seriesCount;
		MultiRange cellerange3;
		Worksheet sheet = DoorsRegistry.getBook(xlsName).getSheet(sheetId);
		MultiRange catAxis;
		MultiRange cellerange2;
		MultiRange cellerange;
		MultiRange valAxis2;
		MultiRange valAxis0 = null;
		if (!isValueCell(sheet, startRow, startCol + 1)) {
			int iLimitedCount = 0;
			if (isValueCell(sheet, startRow + 1, startCol)) {
				if ((endCol - startCol) % 2 == 1) {
					while (startCol <= endCol) {
						catAxis = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
						if (startCol < endCol) {
							cellerange3 = new MultiRange(xlsName, sheetId, startRow, startCol + 1, endRow, startCol + 1, isMultiRange);
						} else {
							cellerange3 = null;
						}
						cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, null, catAxis, cellerange3);
						++iLimitedCount;
						if (iLimitedCount > 255) {
							break;
						}
						startCol += 2;
					}
				} else if ((endRow - startRow) % 2 == 1) {
					while (startCol <= endCol) {
						catAxis = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
						if (startCol < endCol) {
							cellerange3 = new MultiRange(xlsName, sheetId, startRow, startCol + 1, endRow, startCol + 1, isMultiRange);
						} else {
							cellerange3 = null;
						}
						cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, null, catAxis, cellerange3);
						++iLimitedCount;
						if (iLimitedCount > 255) {
							break;
						}
						startCol += 2;
					}
				} else {
					while (startCol <= endCol) {
						catAxis = new MultiRange(xlsName, sheetId, startRow, startCol, startRow, startCol, isMultiRange);
						cellerange2 = new MultiRange(xlsName, sheetId, startRow + 1, startCol, endRow, startCol, isMultiRange);
						if (startCol < endCol) {
							cellerange3 = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1, endRow, startCol + 1, isMultiRange);
						} else {
							cellerange3 = null;
						}
						cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis, null, cellerange2, cellerange3);
						++iLimitedCount;
						if (iLimitedCount > 255) {
							break;
						}
						startCol += 2;
					}
				}
			} else {
				if ((endCol - startCol) % 2 == 1) {
					while (startCol <= endCol) {
						catAxis = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
						if (startCol < endCol) {
							cellerange2 = new MultiRange(xlsName, sheetId, startRow, startCol + 1, endRow, startCol + 1, isMultiRange);
						} else {
							cellerange2 = null;
						}
						cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, null, catAxis, cellerange2);
						++iLimitedCount;
						if (iLimitedCount > 255) {
							break;
						}
						startCol += 2;
					}
				} else {
					// The first column is shared and cloned for each series, and pairs start at
					// the next column. For example, columns 0..4 give (1,2),(3,4).
					valAxis0 = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
					while (startCol + 1 <= endCol) {
						catAxis = new MultiRange(xlsName, sheetId, startRow, startCol + 1, endRow, startCol + 1, isMultiRange);
						if (startCol + 1 < endCol) {
							cellerange2 = new MultiRange(xlsName, sheetId, startRow, startCol + 1 + 1, endRow, startCol + 1 + 1, isMultiRange);
						} else {
							cellerange2 = null;
						}
						cellerange = (MultiRange)valAxis0.clone();
						cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, cellerange, catAxis, cellerange2);
						++iLimitedCount;
						if (iLimitedCount > 255) {
							break;
						}
						startCol += 2;
					}
				}
			}
		} else if (isValueCell(sheet, startRow + 1, startCol)) {
			if ((endCol - startCol) % 2 == 1) {
				seriesCount = 0;
				while (startCol <= endCol) {
					catAxis = new MultiRange(xlsName, sheetId, startRow, startCol, startRow, startCol, isMultiRange);
					cellerange2 = new MultiRange(xlsName, sheetId, startRow + 1, startCol, endRow, startCol, isMultiRange);
					if (startCol < endCol) {
						cellerange3 = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1, endRow, startCol + 1, isMultiRange);
					} else {
						cellerange3 = null;
					}
					cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis, null, cellerange2, cellerange3);
					++seriesCount;
					if (seriesCount > 255) {
						break;
					}
					startCol += 2;
				}
			} else {
				// This is the same shared-first-column layout, but the header row is split off
				// each pair as its own single-cell range.
				valAxis0 = new MultiRange(xlsName, sheetId, startRow + 1, startCol, endRow, startCol, isMultiRange);
				seriesCount = 0;
				while (startCol + 1 <= endCol) {
					catAxis = new MultiRange(xlsName, sheetId, startRow, startCol + 1, startRow, startCol + 1, isMultiRange);
					cellerange2 = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1, endRow, startCol + 1, isMultiRange);
					if (startCol + 1 < endCol) {
						cellerange3 = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1 + 1, endRow, startCol + 1 + 1, isMultiRange);
					} else {
						cellerange3 = null;
					}
					cellerange = (MultiRange)valAxis0.clone();
					cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis, cellerange, cellerange2, cellerange3);
					++seriesCount;
					if (seriesCount > 255) {
						break;
					}
					startCol += 2;
				}
			}
		} else {
			if ((endCol - startCol) % 2 == 1) {
				valAxis2 = new MultiRange(xlsName, sheetId, startRow + 1, startCol, endRow, startCol, isMultiRange);
				valAxis0 = valAxis2;
				seriesCount = 0;
				while (startCol + 1 <= endCol) {
					catAxis = new MultiRange(xlsName, sheetId, startRow, startCol + 1, startRow, startCol + 1, isMultiRange);
					cellerange2 = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1, endRow, startCol + 1, isMultiRange);
					if (startCol + 1 < endCol) {
						cellerange3 = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1 + 1, endRow, startCol + 1 + 1, isMultiRange);
					} else {
						cellerange3 = null;
					}
					cellerange = (MultiRange)valAxis2.clone();
					cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis, cellerange, cellerange2, cellerange3);
					++seriesCount;
					if (seriesCount > 255) {
						break;
					}
					startCol += 2;
				}
			} else {
				valAxis2 = new MultiRange(xlsName, sheetId, startRow + 1, startCol, endRow, startCol, isMultiRange);
				valAxis0 = valAxis2;
				seriesCount = 0;
				while (startCol + 1 <= endCol) {
					catAxis = new MultiRange(xlsName, sheetId, startRow, startCol + 1, startRow, startCol + 1, isMultiRange);
					cellerange2 = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1, endRow, startCol + 1, isMultiRange);
					if (startCol + 1 < endCol) {
						cellerange3 = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1 + 1, endRow, startCol + 1 + 1, isMultiRange);
					} else {
						cellerange3 = null;
					}
					cellerange = (MultiRange)valAxis2.clone();
					cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis, cellerange, cellerange2, cellerange3);
					++seriesCount;
					if (seriesCount > 255) {
						break;
					}
					startCol += 2;
				}
			}
		}
		// This holds a range only in the branches that build a shared first-column range, and is
		// null otherwise. It is also set when a loop stops at the 256-series cap.
		lastRange = valAxis0;
	}

	public static ArrayList collectChartRanges(DoorsSheet option, int flag, Worksheet sheet, Worksheet chartSheet) {
		// This is cleared first, so an empty selection, which returns null, leaves no stale
		// reference text.
		message = "";
		int rangeCount = 0;
		Vector orgRanges = getSelectionRanges(sheet, option, flag, false);
		if (orgRanges == null || orgRanges.size() == 0) {
			return null;
		}
		// Contained ranges are removed before the list is built and sorted. The four arrays below
		// follow that sorted order.
		removeContainedRanges(orgRanges);
		ArrayList rangeList = buildRangeList(orgRanges, sheet);
		sortRanges(rangeList);
		int r = rangeList.size();
		int[] startRows = new int[r];
		int[] startCols = new int[r];
		int[] endRows = new int[r];
		int[] endCols = new int[r];
		while (rangeCount < r) {
			BasicRange br = (BasicRange)rangeList.get(rangeCount);
			startRows[rangeCount] = br.getStartRow();
			startCols[rangeCount] = br.getStartColumn();
			endRows[rangeCount] = br.getEndRow();
			endCols[rangeCount] = br.getEndColumn();
			rangeCount++;
		}
		if (message == null) {
			message = "";
		} else {
			// The reference text covers the sorted ranges and is resolved against chartSheet, with
			// the data sheet's getAuthor() as the book name.
			MultiRange rf = new MultiRange(sheet.getParent().getAuthor(), sheet.getID(), startRows, startCols, endRows, endCols, false);
			message = formatReference(rf, chartSheet);
		}
		return rangeList;
	}

    /**
     * The highest number of series a build may produce.
     */
    private static final int MAX_SERIES_COUNT = 255;

    /**
     * Joins endRow entries of rangeList, starting at index startRow, into one MultiRange. When
     * isRow is true, every piece spans rows cellValue..cellColumn and keeps its own columns.
     * Otherwise every piece spans columns cellValue..cellColumn and keeps its own rows. A null
     * list or an out-of-span request gives null.
     */
    private static MultiRange buildMultiRange(DoorsSheet doorsSheet, ArrayList rangeList, int startRow, int endRow, boolean isRow, int cellValue, int cellColumn, int endColumn, String bookname, int sheetID, boolean flag) {

        if (rangeList == null) {
            return null;
        }

        int listSize = rangeList.size();

        // endRow is used as a count of entries taken from index startRow. With a list of 4,
        // startRow 1 and endRow 3 take entries 1..3, and 1 + 3 = 4 still passes.
        if (startRow < 0 || endRow < 0 || startRow + endRow > listSize) {
            return null;
        }

        int[] startRows = null;
        int[] endRows = null;

        int[] startColumns = null;
        int[] endColumns = null;

        BasicRange newRange = (BasicRange) rangeList.get(startRow);

        if (isRow) {
            // Only the first piece is shifted by the offset; later pieces keep their own start
            // column. With the first range in columns 3..8 and an offset of 1, the first piece
            // starts at column 4.
            endColumn += newRange.getStartColumn();

            startRows = new int[]{cellValue};
            startColumns = new int[]{endColumn};

            endRows = new int[]{cellColumn};
            endColumns = new int[]{newRange.getEndColumn()};

            for (int i = 1; i < endRow; ++i) {
                newRange = (BasicRange) rangeList.get(startRow + i);

                startRows = appendInt(startRows, cellValue);
                startColumns = appendInt(startColumns, newRange.getStartColumn());

                endRows = appendInt(endRows, cellColumn);
                endColumns = appendInt(endColumns, newRange.getEndColumn());
            }
        } else {
            // This is the same as the row case with the axes swapped: only the first piece's start
            // row is offset.
            endColumn += newRange.getStartRow();

            startRows = new int[]{endColumn};
            startColumns = new int[]{cellValue};

            endRows = new int[]{newRange.getEndRow()};
            endColumns = new int[]{cellColumn};

            for (int i = 1; i < endRow; i++) {
                newRange = (BasicRange) rangeList.get(startRow + i);

                startRows = appendInt(startRows, newRange.getStartRow());
                startColumns = appendInt(startColumns, cellValue);

                endRows = appendInt(endRows, newRange.getEndRow());
                endColumns = appendInt(endColumns, cellColumn);
            }
        }

        return new MultiRange(bookname, sheetID, startRows, startColumns, endRows, endColumns, flag);
    }

    /**
     * Splits one rectangle into series sources by its shape: a single cell, a single row, a single
     * column, 2x2, two rows, two columns, exactly three rows (addShortRowRanges), or anything else
     * (fillRanges). The results are appended to cachedSources, and lastRange is set for some
     * shapes.
     */
    private static void addCellRanges(DoorsSheet doorsSheet, int num, String bookname, int sheetID, int beginRow, int beginColumn, int endRow, int endColumn, boolean flag) {
        Worksheet worksheet = DoorsRegistry.getBook(bookname).getSheet(sheetID);

        Object cellValue = worksheet.getCellValue(beginRow, beginColumn);

        if (beginRow == endRow && beginColumn == endColumn) {
            if (cellValue != null) {
                MultiRange valueRange = new MultiRange(bookname, sheetID, beginRow, beginColumn, endRow, endColumn, flag);

                cachedSources = appendSeriesSource(cachedSources, doorsSheet, num, null, null, valueRange, null);
            }
        } else if (beginRow == endRow) {
            if (isValueCell(worksheet, beginRow, beginColumn)) {
                MultiRange categoryRange = new MultiRange(bookname, sheetID, beginRow, beginColumn, endRow, beginColumn, flag);

                MultiRange valueRange = new MultiRange(bookname, sheetID, beginRow, beginColumn + 1, endRow, endColumn, flag);

                cachedSources = appendSeriesSource(cachedSources, doorsSheet, num, categoryRange, null, valueRange, null);
            } else {
                MultiRange valueRange = new MultiRange(bookname, sheetID, beginRow, beginColumn, endRow, endColumn, flag);

                cachedSources = appendSeriesSource(cachedSources, doorsSheet, num, null, null, valueRange, null);
            }
        } else {
            MultiRange headRange = null;

            MultiRange headCopy = null;

            int count = 0;

            if (beginColumn == endColumn) {
                boolean firstIsValue = isValueCell(worksheet, beginRow, beginColumn);

                // A name row is used when the cells after the first pair up evenly as value and
                // bubble. For rows 2..6 with a non-value first cell, 6 - 2 = 4 is even, so row 2
                // is the name and the series are (3,4) and (5,6). For rows 2..5 with a value first
                // cell, the last series (5) has no bubble.
                if ((firstIsValue && (endRow - beginRow) % 2 == 1) || (!firstIsValue && (endRow - beginRow) % 2 == 0)) {
                    headRange = new MultiRange(bookname, sheetID, beginRow, beginColumn, beginRow, endColumn, flag);

                    for (int row = beginRow + 1; row <= endRow; row += 2) {
                        MultiRange valueRange = new MultiRange(bookname, sheetID, row, beginColumn, row, endColumn, flag);

                        MultiRange bubbleRange;
                        if (row < endRow) {
                            bubbleRange = new MultiRange(bookname, sheetID, row + 1, beginColumn, row + 1, endColumn, flag);
                        } else {
                            bubbleRange = null;
                        }

                        MultiRange nameRange = (MultiRange) headRange.clone();

                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, num, null, nameRange, valueRange, bubbleRange);

                        ++count;

                        if (count > MAX_SERIES_COUNT) {
                            break;
                        }
                    }
                } else {
                    // With no name row, rows are paired from the first one as value and bubble. An
                    // odd number of cells leaves the last value without a bubble.
                    for (; beginRow <= endRow; beginRow += 2) {
                        MultiRange valueRange = new MultiRange(bookname, sheetID, beginRow, beginColumn, beginRow, endColumn, flag);

                        MultiRange bubbleRange;
                        if (beginRow < endRow) {
                            bubbleRange = new MultiRange(bookname, sheetID, beginRow + 1, beginColumn, beginRow + 1, endColumn, flag);
                        } else {
                            bubbleRange = null;
                        }

                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, num, null, null, valueRange, bubbleRange);

                        ++count;

                        if (count > MAX_SERIES_COUNT) {
                            break;
                        }
                    }
                }

                // headRange is null when no name row was taken, so lastRange is cleared in that
                // case.
                lastRange = headRange;
            } else if (beginRow == endRow - 1 && beginColumn == endColumn - 1) {
                // This is a 2x2 block. If the lower-left cell passes isValueCell, the top-left
                // cell is the category, top-right is the value and bottom-right is the bubble.
                // Otherwise the top row is the value and the bottom row is the bubble.
                if (isValueCell(worksheet, beginRow + 1, beginColumn)) {
                    MultiRange categoryRange = new MultiRange(bookname, sheetID, beginRow, beginColumn, beginRow, beginColumn, flag);

                    MultiRange valueRange = new MultiRange(bookname, sheetID, beginRow, endColumn, beginRow, endColumn, flag);

                    MultiRange bubbleRange = new MultiRange(bookname, sheetID, endRow, endColumn, endRow, endColumn, flag);

                    cachedSources = appendSeriesSource(cachedSources, doorsSheet, num, categoryRange, null, valueRange, bubbleRange);
                } else {
                    MultiRange valueRange = new MultiRange(bookname, sheetID, beginRow, beginColumn, beginRow, endColumn, flag);

                    MultiRange bubbleRange = new MultiRange(bookname, sheetID, endRow, beginColumn, endRow, endColumn, flag);

                    cachedSources = appendSeriesSource(cachedSources, doorsSheet, num, null, null, valueRange, bubbleRange);
                }
            } else {
                MultiRange categoryRange = null;

                if (beginRow == endRow - 1) {
                    MultiRange valueRange;
                    MultiRange nameRange;

                    if (isValueCell(worksheet, beginRow + 1, beginColumn)) {
                        nameRange = new MultiRange(bookname, sheetID, beginRow, beginColumn + 1, beginRow, endColumn, flag);

                        categoryRange = new MultiRange(bookname, sheetID, endRow, beginColumn, endRow, beginColumn, flag);

                        valueRange = new MultiRange(bookname, sheetID, endRow, beginColumn + 1, endRow, endColumn, flag);

                        headCopy = (MultiRange) nameRange.clone();
                    } else {
                        valueRange = new MultiRange(bookname, sheetID, beginRow, beginColumn, beginRow, endColumn, flag);

                        headRange = new MultiRange(bookname, sheetID, endRow, beginColumn, endRow, endColumn, flag);

                        nameRange = null;
                    }

                    // In the else branch headRange holds the bottom row and goes in the bubble
                    // slot, and headCopy stays null, so no name is set.
                    cachedSources = appendSeriesSource(cachedSources, doorsSheet, num, categoryRange, headCopy, valueRange, headRange);

                    lastRange = nameRange;
                } else if (beginColumn == endColumn - 1) {
                    int nextRow = beginRow + 1;

                    MultiRange nameRange;

                    if (isValueCell(worksheet, nextRow, beginColumn)) {
                        // An even span means an odd number of rows. The first row then gives the
                        // shared name, and pairing starts one row lower.
                        if ((endRow - beginRow) % 2 == 0) {
                            nameRange = new MultiRange(bookname, sheetID, beginRow, endColumn, beginRow, endColumn, flag);

                            beginRow = nextRow;
                        } else {
                            nameRange = null;
                        }

                        for (; beginRow <= endRow; beginRow += 2) {
                            MultiRange rowCategory = new MultiRange(bookname, sheetID, beginRow, beginColumn, beginRow, beginColumn, flag);

                            MultiRange valueRange = new MultiRange(bookname, sheetID, beginRow, endColumn, beginRow, endColumn, flag);

                            MultiRange bubbleRange;
                            if (beginRow < endRow) {
                                bubbleRange = new MultiRange(bookname, sheetID, beginRow + 1, endColumn, beginRow + 1, endColumn, flag);
                            } else {
                                bubbleRange = null;
                            }

                            // headCopy stays null when no name row was taken, and each series
                            // otherwise gets its own clone of the name.
                            if (nameRange != null) {
                                headCopy = (MultiRange) nameRange.clone();
                            }

                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, num, rowCategory, headCopy, valueRange, bubbleRange);

                            ++count;

                            if (count > MAX_SERIES_COUNT) {
                                break;
                            }
                        }
                    } else {
                        if ((endRow - beginRow) % 2 == 0) {
                            nameRange = new MultiRange(bookname, sheetID, beginRow, beginColumn, beginRow, endColumn, flag);

                            beginRow = nextRow;
                        } else {
                            nameRange = null;
                        }

                        for (; beginRow <= endRow; beginRow += 2) {
                            MultiRange valueRange = new MultiRange(bookname, sheetID, beginRow, beginColumn, beginRow, endColumn, flag);

                            MultiRange bubbleRange;
                            if (beginRow < endRow) {
                                bubbleRange = new MultiRange(bookname, sheetID, beginRow + 1, beginColumn, beginRow + 1, endColumn, flag);
                            } else {
                                bubbleRange = null;
                            }

                            if (nameRange != null) {
                                headCopy = (MultiRange) nameRange.clone();
                            }

                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, num, null, headCopy, valueRange, bubbleRange);

                            ++count;

                            if (count > MAX_SERIES_COUNT) {
                                break;
                            }
                        }
                    }

                    lastRange = nameRange;
                } else if (endRow - beginRow == 2) {
                    // Exactly three rows, since endRow - beginRow == 2.
                    addShortRowRanges(doorsSheet, num, bookname, sheetID, beginRow, beginColumn, endRow, endColumn, flag);
                } else {
                    fillRanges(doorsSheet, num, bookname, sheetID, beginRow, beginColumn, endRow, endColumn, flag);
                }
            }
        }
    }

    public static int checkRanges(DoorsSheet doorsSheet, int num, int rangeType, Vector rangeVector, int index, Worksheet worksheet, Worksheet worksheet1, boolean isMultyRange) {
        return buildRanges(doorsSheet, num, rangeType, rangeVector, index, worksheet, worksheet1, isMultyRange, -1);
    }

    /**
     * Adds newRange to rangeVector and returns the vector. A range already contained in an entry
     * is dropped. A range that shares the start and height of an entry's rows, or the start and
     * width of its columns, and touches it, is merged with it, and the merged rectangle is then
     * retried so chains collapse. For example, rows 1..5 column 2 plus rows 1..5 column 3 gives
     * rows 1..5 columns 2..3.
     */
    private static Vector mergeRange(Vector rangeVector, Worksheet worksheet, BasicRange newRange) {
        BasicRange range;

        int startRow, startColumn, endRow, endColumn;
        int startRow2, startColumn2, endRow2, endColumn2;
        int vectorSize = rangeVector.size();

        BasicRange range1 = new BasicRange();
        for (int i = vectorSize - 1; i >= 0; i--) {
            range = (BasicRange) rangeVector.elementAt(i);

            if (range.contains(newRange) == true) {
                return rangeVector;
            } else {
                startRow = range.getStartRow();
                startColumn = range.getStartColumn();
                endRow = range.getEndRow();
                endColumn = range.getEndColumn();

                startRow2 = newRange.getStartRow();
                startColumn2 = newRange.getStartColumn();
                endRow2 = newRange.getEndRow();
                endColumn2 = newRange.getEndColumn();

                if (endRow2 - startRow2 == endRow - startRow && startRow == startRow2) {
                    if (endColumn == startColumn2 - 1) {
                        range1.set(startRow, startColumn, endRow, endColumn2);
                    } else if (endColumn2 == startColumn - 1) {
                        range1.set(startRow, startColumn2, endRow, endColumn);
                    }
                } else if (startColumn == startColumn2 && endColumn2 - startColumn2 == endColumn - startColumn) {
                    if (endRow == startRow2 - 1) {
                        range1.set(startRow, startColumn, endRow2, endColumn);
                    } else if (endRow2 == startRow - 1) {
                        range1.set(startRow2, startColumn, endRow, endColumn);
                    }
                }

                // range1 is checked against -1, the start row it is expected to keep until one of
                // the branches above sets it. Each merge removes one entry before recursing, so
                // the recursion goes at most as deep as the vector is long.
                if (range1.getStartRow() != -1) {
                    rangeVector.remove(i);

                    return mergeRange(rangeVector, worksheet, range1);
                }
            }
        }

        rangeVector.addElement(newRange);

        return rangeVector;
    }

    /**
     * Handles a block of exactly three rows. The layout is chosen by isValueCell on the second
     * row's first cell, then on the first row's second cell. lastRange ends up as the name row, or
     * null in the paired-row layouts.
     */
    private static void addShortRowRanges(DoorsSheet doorsSheet, int num, String bookname, int sheetID, int firstRow, int firstColumn, int lastRow, int lastColumn, boolean isVertical) {
        Worksheet worksheet = DoorsRegistry.getBook(bookname).getSheet(sheetID);

        int secondRow = firstRow + 1;

        boolean secondRowLabeled = isValueCell(worksheet, secondRow, firstColumn);

        MultiRange multiRange = null;

        if (secondRowLabeled) {
            int dataColumn = firstColumn + 1;

            multiRange = new MultiRange(bookname, sheetID, firstRow, dataColumn, firstRow, lastColumn, isVertical);

            MultiRange multiRange1 = new MultiRange(bookname, sheetID, secondRow, firstColumn, secondRow, firstColumn, isVertical);

            MultiRange multiRange2 = new MultiRange(bookname, sheetID, secondRow, dataColumn, secondRow, lastColumn, isVertical);

            MultiRange multiRange3 = new MultiRange(bookname, sheetID, lastRow, dataColumn, lastRow, lastColumn, isVertical);

            MultiRange multiRange5 = (MultiRange) multiRange.clone();

            cachedSources = appendSeriesSource(cachedSources, doorsSheet, num, multiRange1, multiRange5, multiRange2, multiRange3);
        } else {
            int dataColumn = firstColumn + 1;

            if (isValueCell(worksheet, firstRow, dataColumn)) {
                // An odd column span means an even column count. Then each pair of rows is a
                // full-width value and bubble with no category. Otherwise the first column gives
                // one category per series.
                if ((lastColumn - firstColumn) % 2 == 1) {
                    int count = 0;

                    for (; firstRow <= lastRow; firstRow += 2) {
                        MultiRange multiRange1 = new MultiRange(bookname, sheetID, firstRow, firstColumn, firstRow, lastColumn, isVertical);

                        MultiRange multiRange3;
                        if (firstRow < lastRow) {
                            multiRange3 = new MultiRange(bookname, sheetID, firstRow + 1, firstColumn, firstRow + 1, lastColumn, isVertical);
                        } else {
                            multiRange3 = null;
                        }

                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, num, null, null, multiRange1, multiRange3);

                        if (++count > MAX_SERIES_COUNT) {
                            break;
                        }
                    }
                } else {
                    int count = 0;

                    for (; firstRow <= lastRow; firstRow += 2) {
                        MultiRange multiRange1 = new MultiRange(bookname, sheetID, firstRow, firstColumn, firstRow, firstColumn, isVertical);

                        MultiRange multiRange2 = new MultiRange(bookname, sheetID, firstRow, dataColumn, firstRow, lastColumn, isVertical);

                        MultiRange multiRange3;
                        if (firstRow < lastRow) {
                            multiRange3 = new MultiRange(bookname, sheetID, firstRow + 1, dataColumn, firstRow + 1, lastColumn, isVertical);
                        } else {
                            multiRange3 = null;
                        }

                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, num, multiRange1, null, multiRange2, multiRange3);

                        ++count;

                        if (count > MAX_SERIES_COUNT) {
                            break;
                        }
                    }
                }
            } else {
                multiRange = new MultiRange(bookname, sheetID, firstRow, firstColumn, firstRow, lastColumn, isVertical);

                MultiRange multiRange1 = new MultiRange(bookname, sheetID, secondRow, firstColumn, secondRow, lastColumn, isVertical);

                MultiRange multiRange2 = new MultiRange(bookname, sheetID, lastRow, firstColumn, lastRow, lastColumn, isVertical);

                MultiRange multiRange6 = (MultiRange) multiRange.clone();

                cachedSources = appendSeriesSource(cachedSources, doorsSheet, num, null, multiRange6, multiRange1, multiRange2);
            }
        }

        lastRange = multiRange;
    }

    /**
     * Resets the shared state and then builds series from rangeVector. A positive error code from
     * any range is returned before anything is built. A null or empty vector, a null worksheet or
     * a sheet with every row hidden returns 0 with the state left empty.
     */
    public static int buildRanges(DoorsSheet doorsSheet, int num, int rangeType, Vector rangeVector, int index, Worksheet worksheet, Worksheet worksheet1, boolean isMultyRange, int flag) {
        cachedSources = null;

        lastRange = null;

        message = "";

        if ((rangeVector != null) && (rangeVector.size() != 0) && (worksheet != null)
                && (isAllRowsHidden(worksheet) == false)) {
            ArrayList rangeList;
            int ret;

            rangeList = buildRangeList(rangeVector, worksheet);

            for (int j = rangeList.size(), k = 0; k < j; ++k) {
                BasicRange range = (BasicRange) rangeVector.elementAt(k);

                if ((ret = getRangeErrorCode(worksheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn())) > 0) {
                    return ret;
                }
            }

            // Ranges are validated before sorting and building, so an invalid range returns before
            // any series is appended.
            sortRanges(rangeList);

            if (findRangesWithCategory(doorsSheet, num, rangeType, worksheet, rangeList, index, isMultyRange, flag) == true) {
                message = formatRangeList(worksheet1, rangeList, worksheet);
            }

            // The cap is checked once the whole build is done, and every series loop stops only
            // after count passes MAX_SERIES_COUNT. A column of 600 value rows therefore stops at
            // 256 appended series, and 256 > 255 makes this call discard everything and return
            // 10806.
            if (cachedSources != null && cachedSources.length > MAX_SERIES_COUNT) {
                cachedSources = null;

                lastRange = null;

                message = "";

                return 10806;
            }
        }

        return 0;
    }

    /**
     * Collects the ranges of the flagged series into merged rectangles. It returns null when no
     * series is flagged or when any range fails a check: bits in mask 393216 set, a negative sheet
     * id, an unregistered book, a sheet other than the first seen, or, with isMultyRange, more
     * than one part or a misplaced part.
     */
    public static Vector getSelectionRanges(Worksheet worksheet, DoorsSheet doorsSheet, int num, boolean isMultyRange) {
        int[] itemsFlagged = ChartDataUtils.getSeriesIndicesFlagged(doorsSheet, num, false);

        if (itemsFlagged != null && itemsFlagged.length != 0) {
            boolean splitByRow = ChartAttrUtil.isBitSet(
                    ChartAttrUtil.readIntAttrStoredFlag(doorsSheet, num, 196608, -197), 8);

            Vector rangeVector = new Vector<>();

            int j = itemsFlagged.length;

            ChartAttrUtil.readIntSimple(doorsSheet, num, 196608, 16209);

            Object[] dataSources = new Object[j];

            for (int i = 0; i < j; i++) {
                dataSources[i] = ChartDataUtils.getSeriesSourceAt(doorsSheet, num, itemsFlagged[i]);
            }

            MultiRange multiRange;

            BasicRange xMultyIndex = null;

            BasicRange basicRange = null;

            int sheetID = -1;

            for (int i = 0; i < j; i++) {
                int seriesFlags = getSeriesFlags((SeriesSource) dataSources[i]);

                // The range read for flag bit 0 is optional and is skipped when null. The range
                // for bit 2, by contrast, must exist.
                if ((seriesFlags & 1) == 1) {
                    multiRange = findSeriesRange((SeriesSource) dataSources[i], 16236, doorsSheet, num);
                    if (multiRange != null) {

                        int catDataCount = multiRange.getStartColumns().length;
                        // In multi-range mode each series range must be a single rectangle.
                        if (catDataCount != 1 && isMultyRange) {
                            return null;
                        }

                        if ((multiRange.getFlag() & 393216) != 0 || multiRange.getSheetID() < 0) {
                            return null;
                        }

                        if (DoorsRegistry.getBook(multiRange.getBookName()) == null) {
                            return null;
                        }

                        if (sheetID != -1 && multiRange.getSheetID() != sheetID) {
                            return null;
                        }

                        // The first range found fixes the sheet, and every later range must be on
                        // it.
                        if (sheetID == -1) {
                            sheetID = multiRange.getSheetID();
                        }

                        for (int k = 0; k < catDataCount; k++) {
                            xMultyIndex = new BasicRange(multiRange.getStartRows()[k], multiRange.getStartColumns()[k], multiRange.getEndRows()[k], multiRange.getEndColumns()[k]);
                            rangeVector = mergeRange(rangeVector, worksheet, xMultyIndex);
                        }
                    }
                }
                // In multi-range mode the bit-0 range must be one row tall when split by row, and
                // one column wide otherwise.
                if (isMultyRange && xMultyIndex != null) {
                    if (splitByRow) {
                        if (xMultyIndex.getStartRow() != xMultyIndex.getEndRow()) {
                            return null;
                        }
                    } else {
                        if (xMultyIndex.getStartColumn() != xMultyIndex.getEndColumn()) {
                            return null;
                        }
                    }
                }

                if ((seriesFlags >> 2 & 1) == 1) {
                    multiRange = findSeriesRange((SeriesSource) dataSources[i], 16238, doorsSheet, num);

                    if (multiRange == null) {
                        return null;
                    }

                    int partCount = multiRange.getStartColumns().length;
                    if (partCount != 1 && isMultyRange) {
                        return null;
                    }

                    // Each bit-2 range must start strictly after the previous series' bit-2 range
                    // along the split direction, so the series stay in order.
                    if (isMultyRange && basicRange != null) {
                        if (splitByRow) {
                            if (multiRange.getStartRows()[0] <= basicRange.getStartRow()) {
                                return null;
                            }
                        } else {
                            if (multiRange.getStartColumns()[0] <= basicRange.getStartColumn()) {
                                return null;
                            }
                        }
                    }

                    if ((multiRange.getFlag() & 393216) != 0 || multiRange.getSheetID() < 0) {
                        return null;
                    }

                    if (DoorsRegistry.getBook(multiRange.getBookName()) == null) {
                        return null;
                    }

                    if (sheetID != -1 && multiRange.getSheetID() != sheetID) {
                        return null;
                    }

                    if (sheetID == -1) {
                        sheetID = multiRange.getSheetID();
                    }

                    basicRange = new BasicRange(multiRange.getStartRows()[0], multiRange.getStartColumns()[0], multiRange.getEndRows()[0], multiRange.getEndColumns()[0]);

                    // The bit-0 range must end before the bit-2 range starts along the other axis
                    // and must share its start row (split by row) or start column.
                    if (isMultyRange && xMultyIndex != null) {
                        if (splitByRow) {
                            if (xMultyIndex.getEndColumn() >= basicRange.getStartColumn() || xMultyIndex.getStartRow() != basicRange.getStartRow()) {
                                return null;
                            }
                        } else {
                            if (xMultyIndex.getEndRow() >= basicRange.getStartRow() || xMultyIndex.getStartColumn() != basicRange.getStartColumn()) {
                                return null;
                            }
                        }
                    }

                    rangeVector = mergeRange(rangeVector, worksheet, basicRange);

                    // Parts after the first are merged without the placement checks applied to
                    // part 0.
                    for (int n = 1; n < partCount; n++) {
                        basicRange = new BasicRange(multiRange.getStartRows()[n], multiRange.getStartColumns()[n], multiRange.getEndRows()[n], multiRange.getEndColumns()[n]);
                        rangeVector = mergeRange(rangeVector, worksheet, basicRange);
                    }
                }

                if ((seriesFlags >> 1 & 1) == 1) {
                    multiRange = findSeriesRange((SeriesSource) dataSources[i], 16237, doorsSheet, num);

                    if (multiRange != null) {
                        int partCount = multiRange.getStartColumns().length;
                        if (partCount != 1 && isMultyRange) {
                            return null;
                        }

                        if ((multiRange.getFlag() & 393216) != 0 || multiRange.getSheetID() < 0) {
                            return null;
                        }

                        if (DoorsRegistry.getBook(multiRange.getBookName()) == null) {
                            return null;
                        }

                        if (sheetID != -1 && multiRange.getSheetID() != sheetID) {
                            return null;
                        }

                        if (sheetID == -1) {
                            sheetID = multiRange.getSheetID();
                        }

                        BasicRange dataRange = new BasicRange(multiRange.getStartRows()[0], multiRange.getStartColumns()[0], multiRange.getEndRows()[0], multiRange.getEndColumns()[0]);

                        // The bit-1 range must end before the bit-2 range begins and must share
                        // its start column (split by row) or start row.
                        if (splitByRow && basicRange != null && isMultyRange) {
                            if (dataRange.getEndRow() >= basicRange.getStartRow() || dataRange.getStartColumn() != basicRange.getStartColumn()) {
                                return null;
                            }
                        }

                        if (!splitByRow && basicRange != null && isMultyRange) {
                            if (dataRange.getEndColumn() >= basicRange.getStartColumn() || dataRange.getStartRow() != basicRange.getStartRow()) {
                                return null;
                            }
                        }

                        // xMultyIndex can be the very object mergeRange stored in rangeVector,
                        // because an unmerged range is added as is, so widening it here can also
                        // change that entry. When the flag-bit-1 range ends just before the bit-0
                        // range, the bit-0 range is stretched back to where the bit-1 range
                        // starts.
                        if (xMultyIndex != null) {
                            if (!splitByRow && dataRange.getEndColumn() + 1 == xMultyIndex.getStartColumn()) {
                                xMultyIndex.setStartColumn(dataRange.getStartColumn());
                            } else if (splitByRow && dataRange.getEndRow() + 1 == xMultyIndex.getStartRow()) {
                                xMultyIndex.setStartRow(dataRange.getStartRow());
                            }
                        }

                        // This is the mirror case: when the bit-0 range ends just before the bit-1
                        // range in the other direction, the bit-1 range is stretched back to the
                        // bit-0 start before it is merged.
                        if (xMultyIndex != null) {
                            if (splitByRow && xMultyIndex.getEndColumn() + 1 == dataRange.getStartColumn()) {
                                dataRange.setStartColumn(xMultyIndex.getStartColumn());
                            } else if (!splitByRow && xMultyIndex.getEndRow() + 1 == dataRange.getStartRow()) {
                                dataRange.setStartRow(xMultyIndex.getStartRow());
                            }
                        }

                        rangeVector = mergeRange(rangeVector, worksheet, dataRange);

                        for (int n = 1; n < partCount; n++) {
                            rangeVector = mergeRange(rangeVector, worksheet,
                                    new BasicRange(multiRange.getStartRows()[n], multiRange.getStartColumns()[n], multiRange.getEndRows()[n], multiRange.getEndColumns()[n]));
                        }
                    }
                }

                if ((seriesFlags >> 3 & 1) == 1) {
                    multiRange = findSeriesRange((SeriesSource) dataSources[i], 16239, doorsSheet, num);

                    if (multiRange != null) {
                        int partCount = multiRange.getStartColumns().length;
                        if (partCount != 1 && isMultyRange) {
                            return null;
                        }

                        if ((multiRange.getFlag() & 393216) != 0 || multiRange.getSheetID() < 0) {
                            return null;
                        }

                        if (DoorsRegistry.getBook(multiRange.getBookName()) == null) {
                            return null;
                        }

                        if (sheetID != -1 && multiRange.getSheetID() != sheetID) {
                            return null;
                        }

                        if (sheetID == -1) {
                            sheetID = multiRange.getSheetID();
                        }

                        BasicRange basicRange1 = new BasicRange(multiRange.getStartRows()[0], multiRange.getStartColumns()[0], multiRange.getEndRows()[0], multiRange.getEndColumns()[0]);

                        if (xMultyIndex != null) {
                            if (splitByRow && xMultyIndex.getEndColumn() + 1 == basicRange1.getStartColumn()) {
                                basicRange1.setStartColumn(xMultyIndex.getStartColumn());
                            } else if (xMultyIndex.getEndRow() + 1 == basicRange1.getStartRow()) {
                                basicRange1.setStartRow(xMultyIndex.getStartRow());
                            }
                        }

                        rangeVector = mergeRange(rangeVector, worksheet, basicRange1);

                        for (int n = 1; n < partCount; n++) {
                            rangeVector = mergeRange(rangeVector, worksheet,
                                    new BasicRange(multiRange.getStartRows()[n], multiRange.getStartColumns()[n], multiRange.getEndRows()[n], multiRange.getEndColumns()[n]));
                        }
                    }
                }
            }

            return rangeVector;
        } else {
            return null;
        }
    }

    private static MultiRange m_knownBadLocation;

    private static boolean seriesInRows = true;

    /** Whether the last range build laid the series out by row. */
    public static boolean isLastByRow() {
        return seriesInRows;
    }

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
                    cachedSources = SeriesRangeBuilder.appendSeriesSource(cachedSources, ds, chartID, usedForVal, null, usedForName, usedForVal1);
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
                    cachedSources = SeriesRangeBuilder.appendSeriesSource(cachedSources, ds, chartID, usedForVal, usedForCat1, usedForName, usedForVal1);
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
                        cachedSources = SeriesRangeBuilder.appendSeriesSource(cachedSources, ds, chartID, null, null, usedForVal, usedForVal1);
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
                        cachedSources = SeriesRangeBuilder.appendSeriesSource(cachedSources, ds, chartID, null, null, usedForVal, usedForVal1);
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
                        cachedSources = SeriesRangeBuilder.appendSeriesSource(cachedSources, ds, chartID, usedForVal, null, usedForName, usedForVal1);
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
                    cachedSources = SeriesRangeBuilder.appendSeriesSource(cachedSources, ds, chartID, null, null, usedForVal, usedForVal1);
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
                    cachedSources = SeriesRangeBuilder.appendSeriesSource(cachedSources, ds, chartID, null, usedForCat1, usedForVal, usedForVal1);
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
        int[] pointIndices = ChartDataUtils.getDataPointIndicesByGroup(ds, dID, sIdx);
        if (pointIndices != null) {
            for (int n : pointIndices) {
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

            int top = ChartAttrUtil.getNextSeriesValue(ds, dID);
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
            updateSeriesTypeAttrs(ds, dID, -1, cat >> 16);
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
        int id = DoorsRegistry.getActive().getActiveSheetID();
        if (id < 0) {
            return;
        }
        Vector mv = DoorsRegistry.getActive().getSheet(id).getMergeVector();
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
            sv.getPivotValue(41, range);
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
        String fraction = "";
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
                        fraction = expPart.substring(exp, ePoint);
                    }
                    s = tmpBuffer.toString();
                } else {
                    s = intPart;
                    fraction = expPart;
                }
            } else {
                s = intPart;
                fraction = decPart;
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
        if (len < 15 && fraction.length() > (len = 15 - len)) {
            fraction = fraction.substring(0, len);
        }
        if (fraction.length() > 0) {
            s = sign + s + "." + fraction;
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
        cachedSources = null;
        m_knownBadLocation = null;
        rangeText = "";
        int iSheetID = ws.getID();
        String sheetName = ws.getParent().getBookName();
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
            if (cachedSources == null) {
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
                    cachedSources = null;
                    SeriesRangeBuilder.fillSeriesRanges(ds, chartID, seriesNameOrientation, sheetName, iSheetID, range,
                            mod_ranges_while_user_moves);
                    Object[] rowSources = cachedSources;
                    cachedSources = null;
                    m_knownBadLocation = null;
                    SeriesRangeBuilder.buildRanges(ds, chartID, seriesNameOrientation, sheetName, iSheetID, range, mod_ranges_while_user_moves);
                    Object[] columnSources = cachedSources;
                    if (rowSources == null || columnSources == null) {
                        return false;
                    }
                    if (rowSources.length <= columnSources.length) {
                        seriesInRows = true;
                        cachedSources = rowSources;
                    } else {
                        seriesInRows = false;
                        cachedSources = columnSources;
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
            if (cachedSources == null || range.size() != 1 || cachedSources.length <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes ranges from rangeList in place. Entry 0 is never removed, and lists with fewer than
     * two entries are left unchanged.
     */
    private static void filterRangesByWidth(DoorsSheet sheet, int chartId, ArrayList rangeList, boolean byColumn, Worksheet ws) {
        if (rangeList == null || rangeList.size() < 2) return;
        int minWidth = 0;
        if (byColumn) {
            // When the first range is one empty cell, later ranges that are one column wide are
            // dropped (one row high in the row branch).
            if (isSingleEmptyCell(rangeList, ws)) {
                // Walking backwards keeps the indices of unvisited entries valid after a remove.
                // Stopping at i > 0 spares entry 0.
                for (int i = rangeList.size() - 1; i > 0; i--) {
                    BasicRange r = (BasicRange) rangeList.get(i);
                    if (r.getStartColumn() == r.getEndColumn()) rangeList.remove(i);
                }
            } else {
                // Requires cachedSources to hold at least one SeriesSource from an earlier build.
                MultiRange mr = findSeriesRange((SeriesSource) cachedSources[0], 16236, sheet, chartId);
                // minWidth stays 0, so nothing is removed, unless the series range is a single
                // area. Then it is that area's column count; columns 2..4 give 3.
                if (mr != null && (mr.getEndColumns() != null || mr.getEndRows() != null || mr.getStartColumns() != null || mr.getStartRows() != null) && mr.getEndColumns().length == 1 && mr.getEndRows().length == 1 && mr.getStartColumns().length == 1 && mr.getStartRows().length == 1)
                    minWidth = mr.getEndColumns()[0] - mr.getStartColumns()[0] + 1;
                if (rangeList.size() > 1 && minWidth > 0) {
                    for (int i = rangeList.size() - 1; i > 0; i--) {
                        BasicRange r = (BasicRange) rangeList.get(i);
                        // End minus start is the span less one, so a range stays only if it is
                        // wider than minWidth. With 3, columns 5..7 go and 5..8 stay.
                        if (r.getEndColumn() - r.getStartColumn() < minWidth) rangeList.remove(i);
                    }
                }
            }
        } else if (isSingleEmptyCell(rangeList, ws)) {
            for (int i = rangeList.size() - 1; i > 0; i--) {
                BasicRange r = (BasicRange) rangeList.get(i);
                if (r.getStartRow() == r.getEndRow()) rangeList.remove(i);
            }
        } else {
            // minWidth counts the columns of the series range here too, while the test below
            // measures row spans.
            MultiRange mr = findSeriesRange((SeriesSource) cachedSources[0], 16236, sheet, chartId);
            if (mr != null && (mr.getEndColumns() != null || mr.getEndRows() != null || mr.getStartColumns() != null || mr.getStartRows() != null) && mr.getEndColumns().length == 1 && mr.getEndRows().length == 1 && mr.getStartColumns().length == 1 && mr.getStartRows().length == 1)
                minWidth = mr.getEndColumns()[0] - mr.getStartColumns()[0] + 1;
            if (rangeList.size() > 1 && minWidth > 0) {
                for (int i = rangeList.size() - 1; i > 0; i--) {
                    BasicRange r = (BasicRange) rangeList.get(i);
                    if (r.getEndRow() - r.getStartRow() < minWidth) rangeList.remove(i);
                }
            }
        }
    }

    /**
     * Collapses each doubled quote to one, and a lone quote throws. Null or empty input is
     * returned unchanged. Overwrites the shared AppUtil.buffer.
     */
    private static String unquote(String str) throws Exception {
        if (str != null && str.length() != 0) {
            StringBuffer buffer = AppUtil.buffer;
            buffer.setLength(0);
            buffer.append(str);
            int last = str.length() - 1;
            int first = 0;
            // Moving the indices only keeps a surrounding pair out of the check. Both outer quotes
            // stay in the returned text.
            if (str.charAt(first) == '"' && str.charAt(last) == '"') {
                last--;
                first++;
            }
            // Scans from the end, so a""b becomes a"b and a"b throws.
            while (last > first) {
                if (buffer.charAt(last) == '"') {
                    int prev = last - 1;
                    if (buffer.charAt(prev) != '"') throw new Exception();
                    buffer.deleteCharAt(prev);
                    // Stepping back two keeps the surviving quote from pairing with the one before
                    // it, so four quotes in a row become two.
                    last -= 2;
                } else {
                    last--;
                }
            }
            str = buffer.toString();
        }
        return str;
    }

    private static void collectCellRanges(DoorsSheet sheet, int chartId, int selectionType, String formula, int workbookId, int firstRow, int firstCol, int lastRow, int lastCol, boolean rowReference) {
        // -1 matches none of the orientation codes 10 to 13, so the default splits apply.
        buildSelectionRanges(sheet, chartId, selectionType, formula, workbookId, firstRow, firstCol, lastRow, lastCol, rowReference, -1);
    }

    /**
     * Tests only the first range. True when it is one cell whose value is null; an empty list
     * gives false.
     */
    private static boolean isSingleEmptyCell(ArrayList rangeList, Worksheet ws) {
        if (rangeList == null || rangeList.size() == 0) return false;
        BasicRange r = (BasicRange) rangeList.get(0);
        if (r.getStartRow() == r.getEndRow() && r.getStartColumn() == r.getEndColumn() && ws.getCellValue(r.getStartRow(), r.getStartColumn()) == null) return true;
        return false;
    }

    /**
     * Rewrites stored attributes of chartId for borderStyle. hasBorder is read once, before any
     * write.
     */
    public static void updateSeriesTypeAttrs(DoorsSheet sheet, int chartId, int borderType, int borderStyle) {
        int visibleSeriesCount;
        int borderColor, subType;
        // hasBorder chooses subtype 0 over subtype 2 in every branch below.
        boolean hasBorder = (ChartAttrUtil.readIntAttrStored(sheet, chartId, 655360, borderType, -180) == 1);
        // Styles 0 and 1 set bit 9 of attribute 29/-140 and style 5 clears it, each only when the
        // bit is not already in that state. The subtype is 0 with a border and 2 without.
        if (borderStyle == 1 || borderStyle == 0) {
            if (!hasBorder) {
                // The else branch runs only after every test here came out false, so the last test
                // has already assigned borderColor. That test must stay last.
                if (borderType < 0 || hasBorder || (ChartAttrUtil.readIntAttrNoStore(sheet, chartId, 131072, 2, 29, false) == Integer.MAX_VALUE) || (ChartAttrUtil.isBitSet(borderColor = ChartAttrUtil.readIntAttrFull(sheet, chartId, 131072, 2, 29, -140), 9))) {
                    // do nothing
                } else {
                    borderColor = ChartAttrUtil.setBitFlag(borderColor, true, 9);
                    subType = 2;
                    ChartAttrUtil.setIntAttrStored(sheet, chartId, 131072, subType, 29, -140, borderColor);
                }
            } else if (ChartAttrUtil.readIntAttrNoStore(sheet, chartId, 131072, 0, 29, false) == Integer.MAX_VALUE) {
                // do nothing
            } else {
                borderColor = ChartAttrUtil.readIntAttrFull(sheet, chartId, 131072, 0, 29, -140);
                if (!ChartAttrUtil.isBitSet(borderColor, 9)) {
                    borderColor = ChartAttrUtil.setBitFlag(borderColor, true, 9);
                    subType = 0;
                    ChartAttrUtil.setIntAttrStored(sheet, chartId, 131072, subType, 29, -140, borderColor);
                }
            }
        } else if (borderStyle == 5) {
            if (!hasBorder) {
                // borderColor is assigned inside the condition, and the && order ensures that
                // happens before the body reads it.
                if (borderType >= 0 && !hasBorder && (ChartAttrUtil.isBitSet(borderColor = ChartAttrUtil.readIntAttrFull(sheet, chartId, 131072, 2, 29, -140), 9))) {
                    borderColor = ChartAttrUtil.setBitFlag(borderColor, false, 9);
                    subType = 2;
                    ChartAttrUtil.setIntAttrStored(sheet, chartId, 131072, subType, 29, -140, borderColor);
                }
            } else {
                borderColor = ChartAttrUtil.readIntAttrFull(sheet, chartId, 131072, 0, 29, -140);
                if (ChartAttrUtil.isBitSet(borderColor, 9)) {
                    borderColor = ChartAttrUtil.setBitFlag(borderColor, false, 9);
                    subType = 0;
                    ChartAttrUtil.setIntAttrStored(sheet, chartId, 131072, subType, 29, -140, borderColor);
                }
            }
        }
        int index;
        if (borderStyle == 4) {
            // Used as a flag. It stays 1 only if every visible series has 4 in the high half of
            // its category index, which includes the case of no visible series.
            visibleSeriesCount = 1;
            int[] seriesCats = ChartDataUtils.getVisibleSeriesIndices(sheet, chartId, hasBorder);
            int i = 0;
            int len = seriesCats.length;
            while (i < len) {
                // Shift binds tighter than ==, so this compares the high 16 bits of the category
                // index with 4.
                if (ChartAttrUtil.getCategoryIndex(sheet, chartId, seriesCats[i]) >> 16 == 4) {
                    i++;
                    continue;
                } else {
                    visibleSeriesCount = 0;
                    break;
                }
            }
            if (visibleSeriesCount != 0 && hasBorder) {
                borderColor = ChartAttrUtil.readIntAttrStored(sheet, chartId, 131072, 0, -189);
                index = 0;
                // Sets bit 0 and clears bits 1 to 3.
                while (index < 4) {
                    if (index == 0) {
                        borderColor = ChartAttrUtil.setBitFlag(borderColor, true, index);
                    } else {
                        borderColor = ChartAttrUtil.setBitFlag(borderColor, false, index);
                    }
                    index++;
                }
                subType = 0;
                ChartAttrUtil.setIntAttrWithDefaults(sheet, chartId, 131072, subType, -189, borderColor);
            } else if (visibleSeriesCount != 0) {
                borderColor = ChartAttrUtil.readIntAttrStored(sheet, chartId, 131072, 2, -189);
                index = 0;
                while (index < 4) {
                    if (index == 0) {
                        borderColor = ChartAttrUtil.setBitFlag(borderColor, true, index);
                    } else {
                        borderColor = ChartAttrUtil.setBitFlag(borderColor, false, index);
                    }
                    index++;
                }
                subType = 2;
                ChartAttrUtil.setIntAttrWithDefaults(sheet, chartId, 131072, subType, -189, borderColor);
            }
        } else {
            int defaultType;
            if (hasBorder) {
                borderColor = ChartAttrUtil.readIntAttrStored(sheet, chartId, 131072, 0, -189);
                defaultType = (borderColor >> 16) & 1;
                // Bit 16 set gives index 3. Otherwise bit 2 set with bit 3 clear gives 2, and
                // every other case gives 3. Low bits 0100 stay 0100; 1100 become 1000.
                index = defaultType == 0 ? ((((borderColor >> 3) & 1) == 1 || ((borderColor >> 2) & 1) != 1) ? 3 : 2) : 3;
                // Afterwards exactly one of bits 0 to 3 is set, the one at index.
                for (int i = 0; i < 4; i++) {
                    borderColor = i == index ? ChartAttrUtil.setBitFlag(borderColor, true, i) : ChartAttrUtil.setBitFlag(borderColor, false, i);
                }
                ChartAttrUtil.setIntAttrWithDefaults(sheet, chartId, 131072, 0, -189, borderColor);
                subType = 0;
            } else {
                borderColor = ChartAttrUtil.readIntAttrStored(sheet, chartId, 131072, 2, -189);
                defaultType = (borderColor >> 16) & 1;
                index = defaultType == 0 ? ((((borderColor >> 3) & 1) == 1 || ((borderColor >> 2) & 1) != 1) ? 3 : 2) : 3;
                for (int i = 0; i < 4; i++) {
                    if (i == index) {
                        borderColor = ChartAttrUtil.setBitFlag(borderColor, true, i);
                    } else {
                        borderColor = ChartAttrUtil.setBitFlag(borderColor, false, i);
                    }
                }
                ChartAttrUtil.setIntAttrWithDefaults(sheet, chartId, 131072, 2, -189, borderColor);
                subType = 2;
            }
            // Only the non-4 path resets attribute 29/-138 to 0.
            ChartAttrUtil.setIntAttrStored(sheet, chartId, 131072, subType, 29, -138, 0);
        }
        // Runs for every style, after the style-specific updates above.
        if (borderType >= 0 && !hasBorder) {
            borderColor = ChartAttrUtil.readIntAttrStored(sheet, chartId, 131072, 3, -189);
            index = 0;
            while (index < 4) {
                if (index == 0) {
                    borderColor = ChartAttrUtil.setBitFlag(borderColor, true, index);
                } else {
                    borderColor = ChartAttrUtil.setBitFlag(borderColor, false, index);
                }
                index++;
            }
            ChartAttrUtil.setIntAttrWithDefaults(sheet, chartId, 131072, 3, -189, borderColor);
        }
    }

    /**
     * Fills cachedSources from a selection, and for a single-row selection also sets lastRange.
     */
    private static void buildSelectionRanges(DoorsSheet sheet, int chartId, int selectionType, String formula, int sheetName, int firstRow, int firstCol, int lastRow, int lastCol, boolean rowReference, int defaultOrientation) {
        MultiRange categoryRange = null;
        // Both statics are cleared first, so nothing from an earlier call survives any early
        // return.
        lastRange = null;
        cachedSources = null;
        // Type 8 returns before any worksheet is read.
        if (selectionType == 8) {
            splitRangeIntoSegments(sheet, chartId, formula, sheetName, firstRow, firstCol, lastRow, lastCol, rowReference);
            return;
        }
        MultiRange headerRange = null;
        Worksheet ws = DoorsRegistry.findBook(formula).getSheet(sheetName);
        Object cellVal1 = ws.getCellValue(firstRow, firstCol);
        // the loops below stop after 256 added series
        int added = 0;
        if (firstRow == lastRow && firstCol == lastCol) {
            // An empty single cell appends nothing and leaves cachedSources null.
            if (cellVal1 != null) {
                MultiRange currentRange = new MultiRange(formula, sheetName, firstRow, firstCol, lastRow, lastCol, rowReference);
                cachedSources = appendSeriesSource(cachedSources, sheet, chartId, null, null, currentRange, null);
            }
        } else if (firstCol == lastCol) {
            if (cellVal1 != null) {
                if (isValueCell(ws, firstRow, firstCol)) {
                    // Scans upward for the last value cell. The first cell is a value cell, so the
                    // scan stops at firstRow at the latest.
                    int valueRow = lastRow;
                    while (true) {
                        if (valueRow < firstRow) {
                            valueRow = -1;
                            break;
                        }
                        if (isValueCell(ws, valueRow, firstCol)) {
                            break;
                        }
                        valueRow--;
                    }
                    // Orientation 12 always returns here. It appends only if a boundary exists and
                    // every row after it holds values.
                    if (defaultOrientation == 12) {
                        int boundary = findBoundaryRow(ws, firstCol, firstRow, lastRow);
                        if (boundary >= 0) {
                            int dataStart = boundary + 1;
                            if (hasValueInRange(ws, firstCol, dataStart, lastRow)) {
                                MultiRange titleRange = new MultiRange(formula, sheetName, firstRow, firstCol, boundary, lastCol, rowReference);
                                MultiRange dataRange = new MultiRange(formula, sheetName, dataStart, firstCol, lastRow, lastCol, rowReference);
                                cachedSources = appendSeriesSource(cachedSources, sheet, chartId, titleRange, null, dataRange, null);
                                return;
                            }
                        }
                        return;
                    }
                    if (defaultOrientation != 13) {
                        if (valueRow == lastRow) {
                            DCellAttr viewAttribute = ws.getViewAttribute(valueRow, firstCol);
                            MultiRange dataRange;
                            // The last cell becomes the lone data point, with the rows above as
                            // header, only when neither its category nor its format type is 4 or
                            // 5. Otherwise the whole column is one series.
                            if (viewAttribute.getCategory() != 4 && viewAttribute.getCategory() != 5
                                    && (viewAttribute.getFormat() == null
                                    || NumberFormatParser.getFormatType(viewAttribute.getFormat()) != 4
                                    && NumberFormatParser.getFormatType(viewAttribute.getFormat()) != 5)) {
                                headerRange = new MultiRange(formula, sheetName, firstRow, firstCol, lastRow - 1, lastCol, rowReference);
                                dataRange = new MultiRange(formula, sheetName, lastRow, firstCol, lastRow, lastCol, rowReference);
                            } else {
                                dataRange = new MultiRange(formula, sheetName, firstRow, firstCol, lastRow, lastCol, rowReference);
                            }
                            cachedSources = appendSeriesSource(cachedSources, sheet, chartId, headerRange, null, dataRange, null);
                            return;
                        }
                        // The title runs through the last value cell and the data covers the rows
                        // after it. Rows 0..5 with values in 0..3 give title 0..3 and data 4..5.
                        MultiRange titleRange = new MultiRange(formula, sheetName, firstRow, firstCol, valueRow, lastCol, rowReference);
                        MultiRange dataRange = new MultiRange(formula, sheetName, valueRow + 1, firstCol, lastRow, lastCol, rowReference);
                        cachedSources = appendSeriesSource(cachedSources, sheet, chartId, titleRange, null, dataRange, null);
                        return;
                    }
                    int boundary = findBoundaryRow(ws, firstCol, firstRow, lastRow);
                    if (boundary >= 0) {
                        MultiRange categoryTemplate = new MultiRange(formula, sheetName, firstRow, firstCol, boundary, lastCol, rowReference);
                        for (int row = boundary + 1; row <= lastRow; row++) {
                            MultiRange dataRange = new MultiRange(formula, sheetName, row, firstCol, row, lastCol, rowReference);
                            // Each source gets its own clone, so series never share one range
                            // object.
                            MultiRange category = (MultiRange) categoryTemplate.clone();
                            cachedSources = appendSeriesSource(cachedSources, sheet, chartId, null, category, dataRange, null);
                            if (++added > 255) {
                                break;
                            }
                        }
                    }
                } else {
                    // Every orientation except 11 takes the whole column as one series.
                    // Orientation 11 makes one series per row.
                    if (defaultOrientation != 11) {
                        MultiRange dataRange = new MultiRange(formula, sheetName, firstRow, firstCol, lastRow, lastCol, rowReference);
                        cachedSources = appendSeriesSource(cachedSources, sheet, chartId, null, null, dataRange, null);
                        return;
                    }
                    for (int row = firstRow; row <= lastRow; row++) {
                        MultiRange dataRange = new MultiRange(formula, sheetName, row, firstCol, row, lastCol, rowReference);
                        cachedSources = appendSeriesSource(cachedSources, sheet, chartId, null, null, dataRange, null);
                        if (++added > 255) {
                            break;
                        }
                    }
                }
            } else {
                // The first cell is empty, so the scan for the first non-empty cell starts on the
                // row below it.
                int dataStart = firstRow + 1;
                int valueRow = dataStart;
                while (true) {
                    if (valueRow > lastRow) {
                        valueRow = -1;
                        break;
                    }
                    if (ws.getCellValue(valueRow, firstCol) != null) {
                        break;
                    }
                    valueRow++;
                }
                // With no non-empty cell below, the first row becomes the title and the rest the
                // data.
                if (valueRow == -1) {
                    MultiRange titleRange = new MultiRange(formula, sheetName, firstRow, firstCol, firstRow, lastCol, rowReference);
                    MultiRange dataRange = new MultiRange(formula, sheetName, dataStart, firstCol, lastRow, lastCol, rowReference);
                    cachedSources = appendSeriesSource(cachedSources, sheet, chartId, titleRange, null, dataRange, null);
                    return;
                }
                if (defaultOrientation == 10) {
                    MultiRange dataRange = new MultiRange(formula, sheetName, firstRow, firstCol, lastRow, lastCol, rowReference);
                    cachedSources = appendSeriesSource(cachedSources, sheet, chartId, null, null, dataRange, null);
                    return;
                }
                if (defaultOrientation != 11) {
                    if (defaultOrientation == 12) {
                        // The boundary is searched from the first non-empty row, not from
                        // firstRow. Without a boundary nothing is appended.
                        int boundary = findBoundaryRow(ws, firstCol, valueRow, lastRow);
                        if (boundary >= 0) {
                            MultiRange titleRange = new MultiRange(formula, sheetName, firstRow, firstCol, boundary, lastCol, rowReference);
                            MultiRange dataRange = new MultiRange(formula, sheetName, boundary + 1, firstCol, lastRow, lastCol, rowReference);
                            cachedSources = appendSeriesSource(cachedSources, sheet, chartId, titleRange, null, dataRange, null);
                        }
                        return;
                    }
                    if (defaultOrientation != 13) {
                        // Rows 2..9 with the first non-empty cell at row 5 give title 2..4 and
                        // data 5..9.
                        MultiRange titleRange = new MultiRange(formula, sheetName, firstRow, firstCol, valueRow - 1, lastCol, rowReference);
                        MultiRange dataRange = new MultiRange(formula, sheetName, valueRow, firstCol, lastRow, lastCol, rowReference);
                        cachedSources = appendSeriesSource(cachedSources, sheet, chartId, titleRange, null, dataRange, null);
                        return;
                    }
                    int boundary = findBoundaryRow(ws, firstCol, valueRow, lastRow);
                    if (boundary >= 0) {
                        MultiRange categoryTemplate = new MultiRange(formula, sheetName, firstRow, firstCol, boundary, lastCol, rowReference);
                        for (int row = boundary + 1; row <= lastRow; row++) {
                            MultiRange dataRange = new MultiRange(formula, sheetName, row, firstCol, row, lastCol, rowReference);
                            MultiRange category = (MultiRange) categoryTemplate.clone();
                            cachedSources = appendSeriesSource(cachedSources, sheet, chartId, null, category, dataRange, null);
                            if (++added > 255) {
                                break;
                            }
                        }
                    }
                } else {
                    for (int row = firstRow; row <= lastRow; row++) {
                        MultiRange dataRange = new MultiRange(formula, sheetName, row, firstCol, row, lastCol, rowReference);
                        cachedSources = appendSeriesSource(cachedSources, sheet, chartId, null, null, dataRange, null);
                        if (++added > 255) {
                            break;
                        }
                    }
                }
            }
            initialized = true;
        } else if (firstRow == lastRow) {
            if (cellVal1 == null) {
                int dataStart = firstCol + 1;
                int valueCol = dataStart;
                while (true) {
                    if (valueCol > lastCol) {
                        valueCol = -1;
                        break;
                    }
                    if (ws.getCellValue(firstRow, valueCol) != null) {
                        break;
                    }
                    valueCol++;
                }
                // In an all-empty row the first cell is the category and each later cell its own
                // one-cell series.
                if (valueCol == -1) {
                    categoryRange = new MultiRange(formula, sheetName, firstRow, firstCol, firstRow, firstCol, rowReference);
                    for (int col = dataStart; col <= lastCol; col++) {
                        MultiRange dataRange = new MultiRange(formula, sheetName, firstRow, col, firstRow, col, rowReference);
                        MultiRange category = (MultiRange) categoryRange.clone();
                        cachedSources = appendSeriesSource(cachedSources, sheet, chartId, null, category, dataRange, null);
                        if (++added > 255) {
                            break;
                        }
                    }
                } else {
                    // Cells before the first non-empty one form the category. Each column from
                    // there on is its own series.
                    categoryRange = new MultiRange(formula, sheetName, firstRow, firstCol, lastRow, valueCol - 1, rowReference);
                    for (int col = valueCol; col <= lastCol; col++) {
                        MultiRange dataRange = new MultiRange(formula, sheetName, firstRow, col, lastRow, col, rowReference);
                        MultiRange category = (MultiRange) categoryRange.clone();
                        cachedSources = appendSeriesSource(cachedSources, sheet, chartId, null, category, dataRange, null);
                        if (++added > 255) {
                            break;
                        }
                    }
                }
            } else if (isValueCell(ws, firstRow, firstCol)) {
                // Scans leftward for the rightmost value cell. It stops at firstCol at the latest,
                // since that cell is a value cell.
                int valueCol = lastCol;
                while (true) {
                    if (valueCol < firstCol) {
                        valueCol = -1;
                        break;
                    }
                    if (isValueCell(ws, firstRow, valueCol)) {
                        break;
                    }
                    valueCol--;
                }
                if (valueCol == lastCol) {
                    DCellAttr viewAttribute = ws.getViewAttribute(firstRow, valueCol);
                    MultiRange dataRange;
                    MultiRange headerCategory;
                    if (viewAttribute.getCategory() != 4 && viewAttribute.getCategory() != 5
                            && (viewAttribute.getFormat() == null
                            || NumberFormatParser.getFormatType(viewAttribute.getFormat()) != 4
                            && NumberFormatParser.getFormatType(viewAttribute.getFormat()) != 5)) {
                        headerCategory = new MultiRange(formula, sheetName, firstRow, firstCol, lastRow, lastCol - 1, rowReference);
                        dataRange = new MultiRange(formula, sheetName, firstRow, lastCol, lastRow, lastCol, rowReference);
                        // The source gets the clone while lastRange later gets headerCategory
                        // itself, so they are separate objects. When the attribute test fails,
                        // both are null.
                        categoryRange = (MultiRange) headerCategory.clone();
                    } else {
                        dataRange = new MultiRange(formula, sheetName, firstRow, firstCol, lastRow, lastCol, rowReference);
                        headerCategory = null;
                    }
                    cachedSources = appendSeriesSource(cachedSources, sheet, chartId, null, categoryRange, dataRange, null);
                    categoryRange = headerCategory;
                } else {
                    // The category runs through the rightmost value cell inclusive. Each later
                    // column is a series.
                    categoryRange = new MultiRange(formula, sheetName, firstRow, firstCol, lastRow, valueCol, rowReference);
                    for (int col = valueCol + 1; col <= lastCol; col++) {
                        MultiRange dataRange = new MultiRange(formula, sheetName, firstRow, col, lastRow, col, rowReference);
                        MultiRange category = (MultiRange) categoryRange.clone();
                        cachedSources = appendSeriesSource(cachedSources, sheet, chartId, null, category, dataRange, null);
                        if (++added > 255) {
                            break;
                        }
                    }
                }
            } else {
                for (int col = firstCol; col <= lastCol; col++) {
                    MultiRange dataRange = new MultiRange(formula, sheetName, firstRow, col, lastRow, col, rowReference);
                    cachedSources = appendSeriesSource(cachedSources, sheet, chartId, null, null, dataRange, null);
                    if (++added > 255) {
                        break;
                    }
                }
            }
            // Only the single-row branch sets lastRange. Every other path leaves it null.
            lastRange = categoryRange;
        } else {
            fillBlockRanges(sheet, chartId, selectionType, formula, sheetName, firstRow, firstCol, lastRow, lastCol, rowReference, defaultOrientation);
        }
    }

    /**
     * Returns the length of the leading run that shares the first start row, so start rows 3, 3, 5
     * give 2. Fewer than two ranges give 0, not 1.
     */
    private static int countSameStartRow(ArrayList rangeList) {
        if (rangeList == null || rangeList.size() < 2) return 0;
        int firstVal = ((BasicRange) rangeList.get(0)).getStartRow();
        int count = rangeList.size();
        for (int i = 1; i < count; i++) {
            if (((BasicRange) rangeList.get(i)).getStartRow() != firstVal) return i;
        }
        return count;
    }

    /**
     * Merges one flag mask per qualifying series group into a bitfield. Returns 0 when no group
     * qualifies.
     */
    public static int computeBorderMask(DoorsSheet sheet, int chartId, boolean inSameTable, int borderStyle, int borderFlag) {
        int groupCount = ChartAttrUtil.getNextSeriesValue(sheet, chartId);
        int combined = 0;
        for (int i = 0; i < groupCount; i++) {
            int[] seriesIndices = ChartDataUtils.getSeriesIndicesOfGroupFiltered(sheet, chartId, i, false);
            // A group counts only if it has series and its first series has attribute -180 equal
            // to 1 exactly when inSameTable is true. Groups without series add nothing.
            if (seriesIndices != null && seriesIndices.length != 0
                    && inSameTable == (ChartAttrUtil.readIntAttrStored(sheet, chartId, 655360, seriesIndices[0], -180) == 1)) {
                // A typeInfo of -1 means borderStyle and borderFlag are used as type and subtype.
                // Otherwise the high 16 bits are the type and the low 16 bits the subtype, so
                // 0x00070002 gives type 7, subtype 2.
                int typeInfo = ChartAttrUtil.readIntOthers(sheet, chartId, 655360, seriesIndices[0], 16243);
                int chartType;
                if (typeInfo == -1) {
                    chartType = borderStyle;
                } else {
                    chartType = typeInfo >> 16;
                }
                int subType;
                if (typeInfo == -1) {
                    subType = borderFlag;
                } else {
                    subType = typeInfo & 0xffff;
                }
                int mask;
                if (chartType == 1) {
                    // Masking with 1 keeps only bit 0 of what setBitFlag returns. The same pattern
                    // with 2, 4, 8 and 16 keeps only the bit just set. Bit 15 or bit 16 is added
                    // afterwards, never both.
                    mask = ChartAttrUtil.setBitFlag(0, true, 0) & 1;
                    if (subType != 2 && subType != 5) {
                        mask = ChartAttrUtil.setBitFlag(mask, true, 16);
                    } else {
                        mask = ChartAttrUtil.setBitFlag(mask, true, 15);
                    }
                } else if (chartType == 7) {
                    mask = ChartAttrUtil.setBitFlag(0, true, 1) & 2;
                } else if (chartType == 4 || chartType == 8) {
                    mask = ChartAttrUtil.setBitFlag(0, true, 2) & 4;
                } else if (chartType == 3 || chartType == 6) {
                    // always merged, without the checks below
                    combined |= ChartAttrUtil.setBitFlag(0, true, 3) & 8;
                    continue;
                } else if (chartType != 10 && chartType != 11 && chartType != 12) {
                    mask = ChartAttrUtil.setBitFlag(0, true, 4) & 16;
                    if (subType != 2 && subType != 5) {
                        // Type 2 with a subtype other than 2 or 5 keeps bit 4 alone, without bit
                        // 16.
                        if (chartType != 2) {
                            mask = ChartAttrUtil.setBitFlag(mask, true, 16);
                        }
                    } else {
                        mask = ChartAttrUtil.setBitFlag(mask, true, 15);
                    }
                } else if (subType < 3 || subType > 5) {
                    mask = ChartAttrUtil.setBitFlag(0, true, 4) & 16;
                    if (subType == 2) {
                        mask = ChartAttrUtil.setBitFlag(mask, true, 15);
                    } else {
                        mask = ChartAttrUtil.setBitFlag(mask, true, 16);
                    }
                } else {
                    mask = ChartAttrUtil.setBitFlag(0, true, 0) & 1;
                    if (subType != 5) {
                        mask = ChartAttrUtil.setBitFlag(mask, true, 16);
                    } else {
                        mask = ChartAttrUtil.setBitFlag(mask, true, 15);
                    }
                }
                // Once combined is non-zero, a mask is dropped if it has bit 15, or if it has bit
                // 2 while combined already has bit 4. So a bit-15 mask only gets in as the first
                // one merged.
                if (mask != 0 && combined != 0 && (((combined >> 4) & 1) == 1 && ((mask >> 2) & 1) == 1 || ((mask >> 15) & 1) == 1)) {
                    continue;
                }
                if (mask == 0 || combined == 0) {
                    combined = mask;
                } else {
                    combined |= mask;
                }
            }
        }
        return combined;
    }

    /**
     * Layouts 2 and 1 are handled here; any other value from classifyRangeList goes to
     * splitRanges. Each series found is appended to cachedSources.
     */
    private static void addRangeSeries(DoorsSheet plotArea, int position, int mode, String bookName, int sheetIndex, ArrayList rangeList, boolean rangeFlag) {
        Worksheet worksheet = DoorsRegistry.getBook(bookName).getSheet(sheetIndex);
        int layout = classifyRangeList(rangeList);
        int index = 1;
        MultiRange headerRange = null;
        if (layout == 2) {
            int size = rangeList.size();
            BasicRange firstRange = (BasicRange) rangeList.get(0);
            int startRow = firstRange.getStartRow();
            int startColumn = firstRange.getStartColumn();
            int endRow = firstRange.getEndRow();
            // An empty top-left cell means names come from the leading empty cells of the first
            // column; this path returns early and never sets headerRange.
            if (worksheet.getCellValue(startRow, startColumn) == null) {
                // first non-empty row below the leading empty cells, or -1
                int row = startRow + 1;
                while (true) {
                    if (row > endRow) {
                        row = -1;
                        break;
                    }
                    if (worksheet.getCellValue(row, startColumn) != null) {
                        break;
                    }
                    row++;
                }
                int column;
                MultiRange nameRange;
                int first;
                int offset;
                // When the whole first column is empty it becomes the name range, and the value
                // range starts at the second range (first = 1) with one range fewer.
                if (row == -1) {
                    column = startColumn;
                    nameRange = new MultiRange(bookName, sheetIndex, startRow, column, endRow, startColumn, rangeFlag);
                    first = 1;
                    size--;
                    offset = 0;
                } else {
                    column = startColumn;
                    nameRange = new MultiRange(bookName, sheetIndex, startRow, column, row - 1, startColumn, rangeFlag);
                    first = 0;
                    // offset counts the leading empty rows; start row 2 with the first value at
                    // row 5 gives names in rows 2..4 and offset 3.
                    offset = row - startRow;
                }
                MultiRange valueRange = buildMultiRange(plotArea, rangeList, first, size, false, startColumn, column, offset, bookName, sheetIndex, rangeFlag);
                cachedSources = appendSeriesSource(cachedSources, plotArea, position, nameRange, null, valueRange, null);
                return;
            }
            int column;
            int first;
            int offset;
            // Otherwise the leading run of cells passing isValueCell becomes the header range; if
            // the first cell fails, there is no header and the value range starts at the first
            // range with no offset.
            if (isValueCell(worksheet, startRow, startColumn)) {
                // first row below that is no longer a value cell, or -1
                int row = startRow + 1;
                while (true) {
                    if (row > endRow) {
                        row = -1;
                        break;
                    }
                    if (!isValueCell(worksheet, row, startColumn)) {
                        break;
                    }
                    row++;
                }
                if (row == -1) {
                    column = startColumn;
                    headerRange = new MultiRange(bookName, sheetIndex, startRow, column, endRow, startColumn, rangeFlag);
                    first = 1;
                    size--;
                    offset = 0;
                } else {
                    column = startColumn;
                    headerRange = new MultiRange(bookName, sheetIndex, startRow, column, row - 1, startColumn, rangeFlag);
                    first = 0;
                    offset = row - startRow;
                }
            } else {
                first = 0;
                offset = 0;
                column = startColumn;
            }
            MultiRange valueRange = buildMultiRange(plotArea, rangeList, first, size, false, startColumn, column, offset, bookName, sheetIndex, rangeFlag);
            cachedSources = appendSeriesSource(cachedSources, plotArea, position, headerRange, null, valueRange, null);
        } else if (layout == 1) {
            int size = rangeList.size();
            BasicRange firstRange = (BasicRange) rangeList.get(0);
            int startRow = firstRange.getStartRow();
            int startColumn = firstRange.getStartColumn();
            int endColumn = firstRange.getEndColumn();
            MultiRange categoryRange;
            if (worksheet.getCellValue(startRow, startColumn) == null) {
                int column = startColumn + 1;
                while (true) {
                    if (column > endColumn) {
                        column = -1;
                        break;
                    }
                    if (worksheet.getCellValue(startRow, column) != null) {
                        break;
                    }
                    column++;
                }
                int seriesCount;
                if (column != -1) {
                    // The leading empty cells of the first row become the category range; start
                    // column 2 with the first value in column 5 gives categories in columns 2..4
                    // and series from column 5 on.
                    categoryRange = new MultiRange(bookName, sheetIndex, startRow, startColumn, startRow, column - 1, rangeFlag);
                    seriesCount = 0;
                    for (; column <= endColumn; column++) {
                        MultiRange seriesRange = new MultiRange(bookName, sheetIndex, startRow, column, startRow, column, rangeFlag);
                        // Each series gets its own clone of the category range instead of sharing
                        // one instance.
                        MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                        cachedSources = appendSeriesSource(cachedSources, plotArea, position, null, categoryCopy, seriesRange, null);
                        seriesCount++;
                        // at most 256 series
                        if (seriesCount > 255) {
                            break;
                        }
                    }
                } else {
                    // When the whole row is empty it becomes the category range, and only the
                    // later ranges produce series.
                    categoryRange = new MultiRange(bookName, sheetIndex, startRow, startColumn, startRow, endColumn, rangeFlag);
                    seriesCount = 0;
                }
                // seriesCount carries over from the loop above, so the 256-series cap covers the
                // first range and all later ranges together; index starts at 1 because the first
                // range was handled above.
                rangeLoop: for (; index < size; index++) {
                    BasicRange nextRange = (BasicRange) rangeList.get(index);
                    int nextColumn = nextRange.getStartColumn();
                    int nextEndColumn = nextRange.getEndColumn();
                    for (; nextColumn <= nextEndColumn; nextColumn++) {
                        MultiRange seriesRange = new MultiRange(bookName, sheetIndex, startRow, nextColumn, startRow, nextColumn, rangeFlag);
                        MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                        cachedSources = appendSeriesSource(cachedSources, plotArea, position, null, categoryCopy, seriesRange, null);
                        seriesCount++;
                        if (seriesCount > 255) {
                            break rangeLoop;
                        }
                    }
                }
            } else if (isValueCell(worksheet, startRow, startColumn)) {
                // Same split as above, but the category run is the leading cells for which
                // isValueCell holds.
                int column = startColumn + 1;
                while (true) {
                    if (column > endColumn) {
                        column = -1;
                        break;
                    }
                    if (!isValueCell(worksheet, startRow, column)) {
                        break;
                    }
                    column++;
                }
                int seriesCount;
                if (column != -1) {
                    categoryRange = new MultiRange(bookName, sheetIndex, startRow, startColumn, startRow, column - 1, rangeFlag);
                    seriesCount = 0;
                    for (; column <= endColumn; column++) {
                        MultiRange seriesRange = new MultiRange(bookName, sheetIndex, startRow, column, startRow, column, rangeFlag);
                        MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                        cachedSources = appendSeriesSource(cachedSources, plotArea, position, null, categoryCopy, seriesRange, null);
                        seriesCount++;
                        if (seriesCount > 255) {
                            break;
                        }
                    }
                } else {
                    categoryRange = new MultiRange(bookName, sheetIndex, startRow, startColumn, startRow, endColumn, rangeFlag);
                    seriesCount = 0;
                }
                rangeLoop: for (; index < size; index++) {
                    BasicRange nextRange = (BasicRange) rangeList.get(index);
                    int nextColumn = nextRange.getStartColumn();
                    int nextEndColumn = nextRange.getEndColumn();
                    for (; nextColumn <= nextEndColumn; nextColumn++) {
                        MultiRange seriesRange = new MultiRange(bookName, sheetIndex, startRow, nextColumn, startRow, nextColumn, rangeFlag);
                        MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                        cachedSources = appendSeriesSource(cachedSources, plotArea, position, null, categoryCopy, seriesRange, null);
                        seriesCount++;
                        if (seriesCount > 255) {
                            break rangeLoop;
                        }
                    }
                }
            } else {
                // no category cells: every column becomes its own series
                int rangeIndex = 0;
                int seriesCount = 0;
                rangeLoop: while (rangeIndex < size) {
                    BasicRange nextRange = (BasicRange) rangeList.get(rangeIndex);
                    int nextColumn = nextRange.getStartColumn();
                    int nextEndColumn = nextRange.getEndColumn();
                    while (true) {
                        if (nextColumn > nextEndColumn) {
                            rangeIndex++;
                            continue rangeLoop;
                        }
                        MultiRange seriesRange = new MultiRange(bookName, sheetIndex, startRow, nextColumn, startRow, nextColumn, rangeFlag);
                        cachedSources = appendSeriesSource(cachedSources, plotArea, position, null, null, seriesRange, null);
                        seriesCount++;
                        if (seriesCount > 255) {
                            break;
                        }
                        nextColumn++;
                    }
                    // Reached only when the cap broke the inner loop, so it also stops all
                    // remaining ranges.
                    break;
                }
                categoryRange = null;
            }
            // Kept in a static field; it is overwritten on every layout-1 call and is null when
            // there are no category cells.
            lastRange = categoryRange;
        } else {
            splitRanges(plotArea, position, mode, bookName, sheetIndex, rangeList, rangeFlag);
        }
    }

    private static ArrayList toBasicRanges(MultiRange range) {
        ArrayList<BasicRange> list = new ArrayList<>();
        // A null range, or one with no bound arrays, yields an empty list.
        if (range != null && (range.getEndColumns() != null || range.getEndRows() != null
                || range.getStartColumns() != null || range.getStartRows() != null)) {
            int[] startRows = range.getStartRows();
            int[] startColumns = range.getStartColumns();
            int[] endRows = range.getEndRows();
            int[] endColumns = range.getEndColumns();
            // startRows sets the count and the four arrays are read in step, so they must have the
            // same length.
            int length = startRows.length;
            // bits from 18 up mark parts that become empty ranges
            int emptyMask = range.getFlag() >> 18;
            for (int i = 0; i < length; i++) {
                list.add((emptyMask >> i & 1) == 1 ? new BasicRange(-1, -1, -1, -1)
                        : new BasicRange(startRows[i], startColumns[i], endRows[i], endColumns[i]));
            }
        }
        return list;
    }

    public static void applySeriesSources(DoorsSheet plotArea, int postion, String objWorksheetRangeRef, int startRow, int startCellColumn) {
        Object[] sources = ChartDataUtils.getObjectsOfType(plotArea, postion, 720896);
        // A null or empty source list leaves everything unchanged.
        if (sources != null && sources.length != 0) {
            // The mode is stored above bit 16 of the attribute.
            int seriesMode = ChartAttrUtil.readIntSimple(plotArea, postion, 196608, 16209) >> 16;
            Object[] rowObjects = plotArea.getRowObject(ChartAttrUtil.readIntSimple(plotArea, postion, 196608, 16210));
            int count = sources.length;
            String[] texts = null;
            for (int i = 0; i < count; i++) {
                SeriesSource source = (SeriesSource) sources[i];
                // each bit marks one range kept for the source
                int rangeMask = AttrUtil.getInt(source.getOthers(), 16240);
                // A mask of Integer.MAX_VALUE ends the whole method, not just this source, so
                // sources after it are left untouched.
                if (rangeMask == Integer.MAX_VALUE) {
                    return;
                }
                // Bits 0 to 3 pick the ranges whose indexes are read from attributes 16236 to
                // 16239 in turn; each chosen range is retargeted, and when it has flag bit 0x10000
                // its current data is also written back to the source.
                if ((rangeMask & 1) == 1) {
                    MultiRange range = (MultiRange) rowObjects[AttrUtil.getInt(source.getOthers(), 16236)];
                    setRangeTarget(plotArea, range, objWorksheetRangeRef, startRow, startCellColumn);
                    if ((range.getFlag() & 0x10000) == 65536) {
                        setCellString(plotArea, source, ChartSeriesData.getSeriesName(plotArea, postion, source.getIndex()));
                    }
                }
                if ((rangeMask >> 1 & 1) == 1) {
                    MultiRange range = (MultiRange) rowObjects[AttrUtil.getInt(source.getOthers(), 16237)];
                    setRangeTarget(plotArea, range, objWorksheetRangeRef, startRow, startCellColumn);
                    if ((range.getFlag() & 0x10000) == 65536) {
                        // Mode 4 reads categories per series; other modes use the first row of the
                        // shared texts.
                        if (seriesMode == 4) {
                            texts = ChartSeriesData.getCategoryStrings(plotArea, postion, source.getIndex(), -1, null);
                        } else {
                            String[][] allTexts = ChartSeriesData.getLabelMatrix(plotArea, postion, -1);
                            if (allTexts != null) {
                                texts = allTexts[0];
                            }
                        }
                        setCellStrings(plotArea, source, texts);
                    }
                }
                if ((rangeMask >> 2 & 1) == 1) {
                    MultiRange range = (MultiRange) rowObjects[AttrUtil.getInt(source.getOthers(), 16238)];
                    setRangeTarget(plotArea, range, objWorksheetRangeRef, startRow, startCellColumn);
                    if ((range.getFlag() & 0x10000) == 65536) {
                        setSeriesValues(plotArea, source, 32760, ChartSeriesData.getSeriesValues(plotArea, postion, source.getIndex(), -1));
                    }
                }
                if ((rangeMask >> 3 & 1) == 1) {
                    MultiRange range = (MultiRange) rowObjects[AttrUtil.getInt(source.getOthers(), 16239)];
                    setRangeTarget(plotArea, range, objWorksheetRangeRef, startRow, startCellColumn);
                    if ((range.getFlag() & 0x10000) == 65536) {
                        setSeriesValues(plotArea, source, 32761, ChartSeriesData.getBubbleValues(plotArea, postion, source.getIndex(), -1));
                    }
                }
            }
        }
    }

    /**
     * 按所选区域拆分出各个系列的数据源, 依次追加到 cachedSources, 共用的分类范围保存在 lastRange.
     */
    private static void collectRanges(DoorsSheet gSheet, int mode, int orientation, String sheetName, int sheetIndex,
                                      int firstRow, int firstCol, int lastRow, int lastCol, boolean byColumns, int chartType) {
        // firstRow..lastRow and firstCol..lastCol are inclusive bounds, since every loop below
        // runs to the last index with <=. gSheet is only passed on to appendSeriesSource.
        Worksheet sheet = DoorsRegistry.getBook(sheetName).getSheet(sheetIndex);
        Object topCellValue = sheet.getCellValue(firstRow, firstCol);

        MultiRange xAxis = null;
        // An empty top-left cell is taken as the corner of a block of header rows and a block of
        // category columns. The two scans below find where each block ends.
        if (topCellValue == null) { // 所选区域的第一个单元格没有值
            int j;
            // j ends as the row just above the first non-empty cell in the first column, or
            // firstRow if that column is empty below the top. Example: for rows 0..5 with the
            // first value in column firstCol at row 2, j = 1, so rows 0..1 hold series names.
            for (j = firstRow + 1; j <= lastRow; j++) {
                if (sheet.getCellValue(j, firstCol) != null) {
                    break;
                }
            }
            if (j > lastRow) {
                j = firstRow;
            } else {
                j = j - 1;
            }

            int i;
            // i ends as the first column in row j that has a value, or firstCol + 1 if there is
            // none. Columns firstCol..i-1 are therefore categories, and there is always at least
            // one.
            for (i = firstCol + 1; i <= lastCol; i++) {
                if (sheet.getCellValue(j, i) != null) {
                    break;
                }
            }
            if (i > lastCol) {
                i = firstCol + 1;
            }

            // Chart type 23 adds series only when row j leaves more than one leading empty column.
            // Otherwise nothing is appended and xAxis stays null.
            if (chartType == 23) {
                int dataRow = j + 1;
                if (i > (firstCol + 1)) {
                    xAxis = new MultiRange(sheetName, sheetIndex, dataRow, firstCol, lastRow, firstCol, byColumns);
                    // Local counter, so the static count is left unchanged. Because it is checked
                    // after the append, each loop stops after the 256th series.
                    int count = 0;
                    for (int k = firstCol + 1; k <= lastCol; k++) {
                        MultiRange yAxis = new MultiRange(sheetName, sheetIndex, firstRow, k, j, k, byColumns);

                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, dataRow, k, lastRow, k, byColumns);

                        // Each series is handed xAxis.clone() rather than xAxis itself, which is
                        // kept as lastRange.
                        MultiRange xAxisR = (MultiRange) xAxis.clone();
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, yAxis, xAxisR, sheetValues, null);
                        count++;
                        if (count > 255) {
                            break;
                        }
                    }
                }
            } else if (chartType == 24) {
                // Chart type 24 reads series by row. The top row from column i holds categories,
                // and each later row gives one series named by its columns firstCol..i-1. Rows
                // start at firstRow + 1, not j + 1.
                xAxis = new MultiRange(sheetName, sheetIndex, firstRow, i, firstRow, lastCol, byColumns);
                int count = 0;
                for (int k = firstRow + 1; k <= lastRow; k++) {
                    MultiRange yAxis = new MultiRange(sheetName, sheetIndex, k, firstCol, k, i - 1, byColumns);
                    MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, k, i, k, lastCol, byColumns);
                    MultiRange xAxisR = (MultiRange) xAxis.clone();
                    cachedSources = appendSeriesSource(cachedSources, gSheet, mode, yAxis, xAxisR, sheetValues, null);
                    count++;
                    if (count > 255) {
                        break;
                    }
                }
                initialized = true;
            } else {
                // Example: for rows 0..5, cols 0..3, j = 0 and i = 1, the categories are rows 1..5
                // of column 0. Columns 1..3 give three series, each named by its cell in row 0.
                int row = j + 1;
                xAxis = new MultiRange(sheetName, sheetIndex, row, firstCol, lastRow, i - 1, byColumns);

                int count = 0;
                for (int k = i; k <= lastCol; k++) {
                    MultiRange yAxis = new MultiRange(sheetName, sheetIndex, firstRow, k, j, k, byColumns);
                    MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, row, k, lastRow, k, byColumns);
                    MultiRange xAxisR = (MultiRange) xAxis.clone();
                    cachedSources = appendSeriesSource(cachedSources, gSheet, mode, yAxis, xAxisR, sheetValues, null);
                    count++;
                    if (count > 255) {
                        break;
                    }
                }
            }
        } else {
            // With a filled top-left cell the layout is taken from value cells. valueCol is the
            // rightmost column whose last-row cell passes isValueCell, or -1 if none does.
            int valueCol;
            for (valueCol = lastCol; valueCol >= firstCol; valueCol--) {
                if (isValueCell(sheet, lastRow, valueCol)) {
                    break;
                }
            }
            if (valueCol < firstCol) {
                valueCol = -1;
            }

            // j is the lowest row above lastRow whose last-column cell passes isValueCell, or -1.
            // The bottom-right cell itself is left to valueCol.
            int j = lastRow - 1;
            for (; j >= firstRow; j--) {
                if (isValueCell(sheet, j, lastCol)) {
                    break;
                }
            }
            if (j < firstRow) {
                j = -1;
            }

            // The bottom-right cell is a value cell.
            if (valueCol == lastCol) {
                // Chart types 20, 21 and 22 are handled alike in every case below. Type 20 gives
                // one series per column, 21 one per row, and 22 uses the first column as
                // categories with one series per remaining column. The only difference is that
                // under j == -1, type 22 also needs valueCol > firstCol.
                if (chartType == 20) {
                    int i = firstCol;
                    int total = 0;
                    while (i <= lastCol) {
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, firstRow, i, lastRow, i, byColumns);
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, null, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        }
                        i++;
                    }
                } else if (chartType == 21) {
                    int total = 0;
                    int num = firstRow;
                    while (num <= lastRow) {
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, num, firstCol, num, lastCol, byColumns);
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, null, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        } else {
                            num++;
                        }
                    }
                    // Only the row-wise chart types 21 and 24 set initialized, and nothing here
                    // sets it back to false.
                    initialized = true;
                } else if (chartType == 22) {
                    xAxis = new MultiRange(sheetName, sheetIndex, firstRow, firstCol, lastRow, firstCol, byColumns);
                    int total = 0;
                    int i = firstCol + 1;
                    while (i <= lastCol) {
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, firstRow, i, lastRow, i, byColumns);
                        MultiRange xAxisR = (MultiRange) xAxis.clone();
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, xAxisR, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        } else {
                            i++;
                        }
                    }
                } else {
                    // The view category or number format type of the bottom-right cell decides the
                    // split. A value of 4 or 5 in either gives one plain series per column.
                    DCellAttr attr = sheet.getViewAttribute(lastRow, lastCol);
                    if (attr.getCategory() == 4
                            || attr.getCategory() == 5
                            || (attr.getFormat() != null
                            && (NumberFormatParser.getFormatType(attr.getFormat()) == 4
                            || NumberFormatParser.getFormatType(attr.getFormat()) == 5))) {
                        int total = 0;
                        for (int i = firstCol; i <= lastCol; i++) {
                            MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, firstRow, i, lastRow, i, byColumns);
                            cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, null, sheetValues, null);
                            total++;
                            if (total > 255) {
                                break;
                            }
                        }
                    } else {
                        // Otherwise the whole selection becomes one series. The last row without
                        // its last cell gives the categories, the last column without its last
                        // cell gives the name, and the bottom-right cell is the only value.
                        xAxis = new MultiRange(sheetName, sheetIndex, lastRow, firstCol, lastRow, lastCol - 1, byColumns);
                        MultiRange yAxis = new MultiRange(sheetName, sheetIndex, firstRow, lastCol, lastRow - 1, lastCol, byColumns);
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, lastRow, lastCol, lastRow, lastCol, byColumns);
                        MultiRange xAxisR = (MultiRange) xAxis.clone();
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, yAxis, xAxisR, sheetValues, null);
                    }
                }
            } else if ((valueCol == -1) && (j == -1)) {
                if (chartType == 20) {
                    int num = firstCol;
                    int total = 0;
                    while (num <= lastCol) {
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, firstRow, num, lastRow, num, byColumns);
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, null, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        } else {
                            num++;
                        }
                    }
                } else if (chartType == 21) {
                    int total = 0;
                    int num = firstRow;
                    while (num <= lastRow) {
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, num, firstCol, num, lastCol, byColumns);
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, null, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        } else {
                            num++;
                        }
                    }
                    initialized = true;
                } else if (chartType == 22) {
                    xAxis = new MultiRange(sheetName, sheetIndex, firstRow, firstCol, lastRow, firstCol, byColumns);
                    int total = 0;
                    for (int i = firstCol + 1; i <= lastCol; i++) {
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, firstRow, i, lastRow, i, byColumns);
                        MultiRange xAxisR = (MultiRange) xAxis.clone();
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, xAxisR, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        }
                    }
                } else if (orientation == 4 && !isValueCell(sheet, firstRow, firstCol)) {
                    xAxis = new MultiRange(sheetName, sheetIndex, firstRow, firstCol, lastRow, firstCol, byColumns);
                    int total = 0;
                    for (int i = firstCol + 1; i <= lastCol; i++) {
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, firstRow, i, lastRow, i, byColumns);
                        MultiRange xAxisR = (MultiRange) xAxis.clone();
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, xAxisR, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        }
                    }
                } else {
                    int num = firstCol;
                    int total = 0;
                    while (num <= lastCol) {
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, firstRow, num, lastRow, num, byColumns);
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, null, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        } else {
                            num++;
                        }
                    }
                }
            } else if ((valueCol == -1)) {
                if (chartType == 20) {
                    int num = firstCol;
                    int total = 0;
                    while (num <= lastCol) {
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, firstRow, num, lastRow, num, byColumns);
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, null, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        } else {
                            num++;
                        }
                    }
                } else if (chartType == 21) {
                    int total = 0;
                    int num = firstRow;
                    while (num <= lastRow) {
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, num, firstCol, num, lastCol, byColumns);
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, null, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        } else {
                            num++;
                        }
                    }
                    initialized = true;
                } else if (chartType == 22) {
                    xAxis = new MultiRange(sheetName, sheetIndex, firstRow, firstCol, lastRow, firstCol, byColumns);
                    int total = 0;
                    for (int i = firstCol + 1; i <= lastCol; i++) {
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, firstRow, i, lastRow, i, byColumns);
                        MultiRange xAxisR = (MultiRange) xAxis.clone();
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, xAxisR, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        }
                    }
                } else {
                    // Only the last column has a value cell, at row j. Rows firstRow..j name the
                    // series and rows j+1..lastRow hold the values.
                    if (orientation == 4) {
                        int k = j + 1;
                        // With orientation 4, the first-column cell just below the name rows
                        // decides whether that column is used as categories.
                        if (!isValueCell(sheet, k, firstCol)) {
                            xAxis = new MultiRange(sheetName, sheetIndex, k, firstCol, lastRow, firstCol, byColumns);

                            int total = 0;
                            for (int i = firstCol + 1; i <= lastCol; i++) {
                                MultiRange sameSeriesValues = new MultiRange(sheetName, sheetIndex, firstRow, i, j, i, byColumns);
                                MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, k, i, lastRow, i, byColumns);
                                MultiRange xAxisR = (MultiRange) xAxis.clone();
                                cachedSources = appendSeriesSource(cachedSources, gSheet, mode, sameSeriesValues, xAxisR, sheetValues, null);
                                total++;
                                if (total > 255) {
                                    break;
                                }
                            }
                            // Set here because the return skips the assignment at the end of the
                            // method.
                            lastRange = xAxis;
                            return;
                        }
                    }
                    // In the fallback every column, the first included, becomes a named series
                    // with no category range, so lastRange ends up null.
                    int num = firstCol;
                    int total = 0;
                    while (num <= lastCol) {
                        MultiRange sameSeriesValues = new MultiRange(sheetName, sheetIndex, firstRow, num, j, num, byColumns);
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, j + 1, num, lastRow, num, byColumns);
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, sameSeriesValues, null, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        } else {
                            num++;
                        }
                    }
                }
            } else if ((j == -1)) {
                // Only the last row has a value cell, at column valueCol, which is less than
                // lastCol.
                if (chartType == 20) {
                    int num = firstCol;
                    int total = 0;
                    while (num <= lastCol) {
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, firstRow, num, lastRow, num, byColumns);
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, null, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        } else {
                            num++;
                        }
                    }
                } else if (chartType == 21) {
                    int total = 0;
                    int num = firstRow;
                    while (num <= lastRow) {
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, num, firstCol, num, lastCol, byColumns);
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, null, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        } else {
                            num++;
                        }
                    }
                    initialized = true;
                } else if (chartType == 22) {
                    int total;
                    // When valueCol equals firstCol no series is added and lastRange becomes null.
                    if (valueCol > firstCol) {
                        xAxis = new MultiRange(sheetName, sheetIndex, firstRow, firstCol, lastRow, firstCol, byColumns);
                        total = 0;

                        for (int i = firstCol + 1; i <= lastCol; i++) {
                            MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, firstRow, i, lastRow, i, byColumns);
                            MultiRange xAxisR = (MultiRange) xAxis.clone();
                            cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, xAxisR, sheetValues, null);
                            total++;
                            if (total > 255) {
                                break;
                            }
                        }
                    }
                } else {
                    int k;
                    // Categories span columns firstCol..k. k moves one column right of valueCol
                    // only with orientation 4, a top-left cell that is not a value cell, and at
                    // least two columns to the right of valueCol. Example: for cols 0..4 with
                    // valueCol = 1, k = 2 and series come from columns 3 and 4. Without the shift
                    // k = 1 and series come from columns 2..4.
                    if (valueCol < lastCol - 1 && orientation == 4 && !isValueCell(sheet, firstRow, firstCol)) {
                        k = valueCol + 1;
                    } else {
                        k = valueCol;
                    }
                    xAxis = new MultiRange(sheetName, sheetIndex, firstRow, firstCol, lastRow, k, byColumns);

                    int total = 0;
                    for (int num = k + 1; num <= lastCol; num++) {
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, firstRow, num, lastRow, num, byColumns);
                        MultiRange xAxisR = (MultiRange) xAxis.clone();
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, xAxisR, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        }
                    }
                }
            } else {
                // Both scans found a value cell. Rows firstRow..j name the series, and rows
                // j+1..lastRow hold the categories and values.
                if (chartType == 20) {
                    int num = firstCol;
                    int total = 0;
                    while (num <= lastCol) {
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, firstRow, num, lastRow, num, byColumns);
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, null, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        } else {
                            num++;
                        }
                    }
                } else if (chartType == 21) {
                    int num = firstRow;
                    int total = 0;
                    while (num <= lastRow) {
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, num, firstCol, num, lastCol, byColumns);
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, null, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        } else {
                            num++;
                        }
                    }
                    initialized = true;
                } else if (chartType == 22) {
                    xAxis = new MultiRange(sheetName, sheetIndex, firstRow, firstCol, lastRow, firstCol, byColumns);
                    int total = 0;
                    for (int i = firstCol + 1; i <= lastCol; i++) {
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, firstRow, i, lastRow, i, byColumns);
                        MultiRange xAxisR = (MultiRange) xAxis.clone();
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, null, xAxisR, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        }
                    }
                } else {
                    int num;
                    // Same column shift as in the j == -1 case, but it tests the first-column cell
                    // below the name rows instead of the top-left cell.
                    if (valueCol < (lastCol - 1) && orientation == 4 && !isValueCell(sheet, j + 1, firstCol)) {
                        num = valueCol + 1;
                    } else {
                        num = valueCol;
                    }
                    xAxis = new MultiRange(sheetName, sheetIndex, j + 1, firstCol, lastRow, num, byColumns);

                    int total = 0;
                    for (int i = num + 1; i <= lastCol; i++) {
                        MultiRange sameSeriesValues = new MultiRange(sheetName, sheetIndex, firstRow, i, j, i, byColumns);
                        MultiRange sheetValues = new MultiRange(sheetName, sheetIndex, j + 1, i, lastRow, i, byColumns);
                        MultiRange xAxisR = (MultiRange) xAxis.clone();
                        cachedSources = appendSeriesSource(cachedSources, gSheet, mode, sameSeriesValues, xAxisR, sheetValues, null);
                        total++;
                        if (total > 255) {
                            break;
                        }
                    }
                }
            }
        }
        // This is null whenever the branch taken built no category range.
        lastRange = xAxis;
    }

    /**
     * Returns 1 when all ranges lie in one row, 2 when all lie in one column, and 3 otherwise,
     * including a null list or fewer than two ranges. Example: row 2 cols 0..3 with row 2 cols
     * 5..6 gives 1. Column 1 rows 0..4 with column 1 rows 6..8 gives 2. Row 2 with row 3 gives 3.
     */
    private static int classifyRangeList(ArrayList ranges) {
        if (ranges == null || ranges.size() < 2) {
            return 3;
        }
        int lastKnownRowCol = -1;

        int mode = 0;
        int size = ranges.size();
        for (int i = 0; i < size; i++) {
            BasicRange temp = (BasicRange) ranges.get(i);
            // Mode 0 means no multi-cell range has fixed the direction yet.
            if (mode == 0) {

                // A later single-cell range decides the result at once if it shares the first
                // range's start row (checked first) or start column. The first range is excluded
                // by i != 0, and a single cell sharing neither leaves mode at 0.
                if (temp.getStartRow() == temp.getEndRow() && temp.getStartColumn() == temp.getEndColumn()) {
                    //第一次确定行或列
                    if (i != 0 && temp.getStartRow() == ((BasicRange) ranges.get(0)).getStartRow()) {
                        return 1;
                    } else if (i != 0 && temp.getStartColumn() == ((BasicRange) ranges.get(0)).getStartColumn()) {
                        return 2;
                    }
                } else if (temp.getStartRow() == temp.getEndRow()) {
                    // A one-row range fixes mode 1, and every later range must be one row at that
                    // same row. Ranges before it are not checked again.
                    lastKnownRowCol = temp.getStartRow();
                    mode = 1;
                } else if (temp.getStartColumn() == temp.getEndColumn()) {
                    lastKnownRowCol = temp.getStartColumn();
                    mode = 2;
                } else {
                    return 3;
                }
            } else if (mode == 1) {
                // Any later range spanning more than one row, or lying in another row, makes the
                // list mixed. Columns are not compared.
                if (temp.getStartRow() != temp.getEndRow() || temp.getStartRow() != lastKnownRowCol) {
                    return 3;
                }
            } else if (temp.getStartColumn() != temp.getEndColumn() || temp.getStartColumn() != lastKnownRowCol) {
                // In mode 2 every later range must be a single column at the fixed column.
                return 3;
            }
        }
        // Every range was a single cell, and none shared a row or column with the first. Such a
        // list is counted as one row.
        if (mode == 0) {
            return 1;
        }
        return mode;
    }

    /**
     * Resets attributes that conflict with the chosen fill mode, either for all series (groupIdx <
     * 0) or for the one group given. Unlisted selectType values change nothing.
     */
    public static void applyFillMode(DoorsSheet addr, int sheetInt, int selectType, int selectRows, int groupIdx) {
        int[] sel = null;
        int[] groupTrendLines = null;
        int[] pointIndices = null;
        // A negative groupIdx selects every series; any other value selects exactly that group and
        // its trend lines.
        if (groupIdx < 0) {
            sel = ChartDataUtils.getSeriesIndices(addr, sheetInt, false);
            // This is the only early exit. In the group path sel always holds one entry, while
            // pointIndices and groupTrendLines may be null and are checked before use.
            if (sel == null) {
                return;
            }
            pointIndices = ChartDataUtils.getDataPointIndices(addr, sheetInt);
        } else {
            sel = new int[]{groupIdx};
            pointIndices = ChartDataUtils.getDataPointIndicesByGroup(addr, sheetInt, groupIdx);
            groupTrendLines = ChartDataUtils.getLegendItemIndicesOfGroup(addr, sheetInt, groupIdx);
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
                if (pointIndices != null) {
                    for (int dp : pointIndices) {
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
                            int[] group = ChartDataUtils.getLegendItemIndicesOfGroup(addr, sheetInt, index);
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
                if (pointIndices != null) {
                    for (int dp : pointIndices) {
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
                if (pointIndices != null) {
                    for (int dp : pointIndices) {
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
                if (pointIndices != null) {
                    for (int dp : pointIndices) {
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
                if (pointIndices != null) {
                    for (int dp : pointIndices) {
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
                    if (pointIndices != null) {
                        for (int dp : pointIndices) {
                            ChartDataUtils.clearAttrValue(addr, sheetInt, 327680, dp, -1, 30, true);
                            ChartDataUtils.clearAttrValue(addr, sheetInt, 327680, dp, -1, 68, true);
                        }
                    }
                } else if (selectRows == 1) {
                    for (int s : sel) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 66, true);
                    }
                    if (pointIndices != null) {
                        for (int dp : pointIndices) {
                            ChartDataUtils.clearAttrValue(addr, sheetInt, 327680, dp, -1, 68, true);
                        }
                    }
                } else if (selectRows == 2) {
                    for (int s : sel) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 655360, s, -1, 30, true);
                    }
                    if (pointIndices != null) {
                        for (int dp : pointIndices) {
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
                if (pointIndices != null) {
                    for (int dp : pointIndices) {
                        ChartDataUtils.clearAttrValue(addr, sheetInt, 327680, dp, -1, 30, true);
                    }
                }
                break;
            }
            // These modes touch only the chart-level attribute and ignore sel and pointIndices.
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
                    BasicRange block = (BasicRange) list.get(i);
                    int tr = block.getStartRow(),
                            tc = block.getStartColumn(),
                            br = block.getEndRow(),
                            bc = block.getEndColumn();
                    for (int j = tc; j <= bc; ++j) {
                        MultiRange nameRange = new MultiRange(bookName, sheetIdx, tr, j, tr, j, autoType);
                        MultiRange valueRange = new MultiRange(bookName, sheetIdx, tr + 1, j, br, j, autoType);
                        cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, nameRange, null, valueRange, null);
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
                    BasicRange block = (BasicRange) list.get(i);
                    int tr = block.getStartRow(),
                            tc = block.getStartColumn(),
                            br = block.getEndRow(),
                            bc = block.getEndColumn();
                    for (int j = tc; j <= bc; ++j) {
                        MultiRange nameRange = new MultiRange(bookName, sheetIdx, tr, j, tr, j, autoType);
                        MultiRange valueRange = new MultiRange(bookName, sheetIdx, tr + 1, j, br, j, autoType);
                        // Each source gets its own clone, so no two sources hold the same
                        // MultiRange instance.
                        MultiRange cxyRg = (MultiRange) lastRg.clone();
                        cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, nameRange, cxyRg, valueRange, null);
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
                MultiRange nameRange = null;
                MultiRange valueRange = null;
                MultiRange cxyRg = lastRg;
                // parity of the columns consumed so far decides whether the next block starts with an x column
                int parity = isFirst ? 0 : 1;
                int no = 0;
                outerLoop3:
                for (int k = 1; k < size; ++k) {
                    BasicRange block = (BasicRange) list.get(k);
                    int tr = block.getStartRow(),
                            tc = block.getStartColumn(),
                            br = block.getEndRow(),
                            bc = block.getEndColumn();
                    int j;
                    // A pending half pair exists. At k == 1 it is the last cached source. For a
                    // later block it is the nameRange/valueRange left by the previous block's odd last
                    // column, completed with this block's first column.
                    if (!isFirst) {
                        MultiRange xyRg = new MultiRange(bookName, sheetIdx, tr + 1, tc, br, tc, autoType);
                        if (k == 1) {
                            setSeriesRange(lastSrc, 16239, addr, sheetInt, xyRg);
                        } else {
                            MultiRange cxyRg2 = (MultiRange) lastRg.clone();
                            cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, nameRange, cxyRg2, valueRange, xyRg);
                        }
                        j = tc + 1;
                    } else {
                        j = tc;
                    }
                    for (; j <= bc; j += 2) {
                        nameRange = new MultiRange(bookName, sheetIdx, tr, j, tr, j, autoType);
                        valueRange = new MultiRange(bookName, sheetIdx, tr + 1, j, br, j, autoType);
                        cxyRg = (MultiRange) lastRg.clone();
                        // Columns are taken two at a time: j gives name and values, j + 1 the
                        // second range.
                        if (j < bc) {
                            MultiRange xyRg = new MultiRange(bookName, sheetIdx, tr + 1, j + 1, br, j + 1, autoType);
                            cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, nameRange, cxyRg, valueRange, xyRg);
                            if (++no > 255) {
                                break outerLoop3;
                            }
                        } else if (k == size - 1) {
                            cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, nameRange, cxyRg, valueRange, null);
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
                    BasicRange block = (BasicRange) list.get(i);
                    int tr = block.getStartRow(),
                            tc = block.getStartColumn(),
                            br = block.getEndRow(),
                            bc = block.getEndColumn();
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
                    BasicRange block = (BasicRange) list.get(i);
                    int tr = block.getStartRow(),
                            tc = block.getStartColumn(),
                            br = block.getEndRow(),
                            bc = block.getEndColumn();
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
                MultiRange nameRange = null;
                MultiRange valueRange = null;
                MultiRange cxyRg = null;
                // parity of the columns consumed so far decides whether the next block starts with an x column
                int parity = isFirst ? 0 : 1;
                for (int k = 1; k < size; ++k) {
                    BasicRange block = (BasicRange) list.get(k);
                    int tr = block.getStartRow(),
                            tc = block.getStartColumn(),
                            br = block.getEndRow(),
                            bc = block.getEndColumn();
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
                            cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, nameRange, cxyRg, valueRange, crg2);
                        }
                        j = tc + 1;
                    } else {
                        j = tc;
                    }
                    for (; j <= bc; j += 2) {
                        if (headerRow > 0) {
                            nameRange = new MultiRange(bookName, sheetIdx, tr, j, tr + headerRow - 1, j, autoType);
                        } else {
                            nameRange = null;
                        }
                        valueRange = new MultiRange(bookName, sheetIdx, tr + headerRow, j, br, j, autoType);
                        MultiRange lastRg2 = lastRange;
                        if (lastRg2 != null) {
                            cxyRg = (MultiRange) lastRg2.clone();
                        }
                        if (j < bc) {
                            MultiRange xyRg = new MultiRange(bookName, sheetIdx, tr + headerRow, j + 1, br, j + 1, autoType);
                            cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, nameRange, cxyRg, valueRange, xyRg);
                            if (++no > 255) {
                                return;
                            }
                        } else if (k == size - 1) {
                            cachedSources = appendSeriesSource(cachedSources, addr, sheetInt, nameRange, cxyRg, valueRange, null);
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

    private static void splitRanges(DoorsSheet doorsSheet, int index, int kind, String sheetName, int sheetIndex, ArrayList ranges, boolean flag) {
        // Both results are cleared first so series from an earlier call never mix into this one.
        cachedSources = null;
        lastRange = null;
        Worksheet sheet = DoorsRegistry.getBook(sheetName).getSheet(sheetIndex);
        BasicRange firstRange = (BasicRange) ranges.get(0);
        int startRow = firstRange.getStartRow();
        int startColumn = firstRange.getStartColumn();
        int endRow = firstRange.getEndRow();
        int endColumn = firstRange.getEndColumn();
        // An empty top-left cell marks a layout with header rows and label columns. A filled
        // corner goes to splitIntoBlocks instead.
        if (sheet.getCellValue(startRow, startColumn) == null) {
            int columnBlocks = countSameStartRow(ranges);
            // Integer division assumes the ranges form a full grid of columnBlocks by rowBlocks.
            // For example, 6 ranges with 3 sharing the first start row give 2 row blocks. A
            // columnBlocks of 0 would throw ArithmeticException.
            int rowBlocks = ranges.size() / columnBlocks;
            ArrayList grid = transposeGrid(ranges, columnBlocks, rowBlocks);

            // first filled cell in the top row, right of the corner cell
            int firstFilledColumn = startColumn + 1;
            // Scans the top row right of the corner. -1 means every cell through endColumn is
            // empty.
            while (true) {
                if (firstFilledColumn > endColumn) {
                    firstFilledColumn = -1;
                    break;
                }
                if (sheet.getCellValue(startRow, firstFilledColumn) != null) {
                    break;
                }
                firstFilledColumn++;
            }
            int labelsFillFirstColumnBlock;
            int labelEndColumn;
            // With no filled cell in the top row, several column blocks mean the whole first block
            // holds labels. A single block keeps its last column for values unless it is only one
            // column wide. For example, columns 2..5 give labels 2..4 and one series in column 5.
            if (firstFilledColumn == -1) {
                if (columnBlocks > 1) {
                    labelsFillFirstColumnBlock = 1;
                } else {
                    labelsFillFirstColumnBlock = 0;
                }
                if (labelsFillFirstColumnBlock == 0 && endColumn != startColumn) {
                    labelEndColumn = endColumn - 1;
                } else {
                    labelEndColumn = endColumn;
                }
            } else {
                // The columns before the first filled top-row cell are label columns, so labels
                // stop just left of it.
                labelEndColumn = firstFilledColumn - 1;
                labelsFillFirstColumnBlock = 0;
            }

            // first filled cell below the top row in the last label column
            int firstFilledRow = startRow + 1;
            // This scan runs down the last label column, not the corner column, so a filled label
            // cell there ends the header rows.
            while (true) {
                if (firstFilledRow > endRow) {
                    firstFilledRow = -1;
                    break;
                }
                if (sheet.getCellValue(firstFilledRow, labelEndColumn) != null) {
                    break;
                }
                firstFilledRow++;
            }
            int headersFillFirstRowBlock;
            int headerEndRow;
            if (firstFilledRow == -1) {
                if (rowBlocks > 1) {
                    headersFillFirstRowBlock = 1;
                } else {
                    headersFillFirstRowBlock = 0;
                }
                // Same rule as for the label columns: several row blocks mean the first row block
                // is all headers, and a single block keeps its last row out of the headers unless
                // it is one row high.
                headerEndRow = headersFillFirstRowBlock == 0 && endRow != startRow ? endRow - 1 : endRow;
            } else {
                headerEndRow = -1 + firstFilledRow;
                headersFillFirstRowBlock = 0;
            }

            MultiRange labelRange;
            if (headersFillFirstRowBlock != 0) {
                int valueBlocks = rowBlocks - 1;
                // With headers filling the first row block, labels and values come from grid index
                // 1 onward over rowBlocks - 1 blocks. Series names span the whole header block.
                labelRange = buildMultiRange(doorsSheet, grid, 1, valueBlocks, false, startColumn, labelEndColumn, 0, sheetName, sheetIndex, flag);
                // Kind 8 builds each series from two adjacent columns. Every other kind uses one
                // column per series.
                if (kind != 8) {
                    int seriesCount;
                    if (labelsFillFirstColumnBlock == 0) {
                        seriesCount = 0;
                        for (int column = labelEndColumn + 1; column <= endColumn; column++) {
                            MultiRange nameRange = new MultiRange(sheetName, sheetIndex, startRow, column, endRow, column, flag);
                            MultiRange valueRange = buildMultiRange(doorsSheet, grid, 1, valueBlocks, false, column, column, 0, sheetName, sheetIndex, flag);
                            // Each series gets its own clone of labelRange rather than sharing the
                            // one instance.
                            MultiRange categories = (MultiRange) labelRange.clone();
                            // appendSeriesSource returns the array to keep, so the field must be
                            // reassigned each time.
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, index, nameRange, categories, valueRange, null);
                            // The counter carries over into the block loop below, so the 255 test
                            // counts series across all column blocks, not just the first.
                            if (++seriesCount > 255) {
                                break;
                            }
                        }
                    } else {
                        seriesCount = 0;
                    }
                    blocks:
                    for (int block = 1; block < columnBlocks; block++) {
                        // The grid is indexed column block by row block, so block * rowBlocks is
                        // the top range of this column block, and gridIndex + 1 skips its header
                        // row block. For example, with rowBlocks 3, block 2 starts at index 6 and
                        // its values start at index 7.
                        int gridIndex = block * rowBlocks;
                        BasicRange blockRange = (BasicRange) grid.get(gridIndex);
                        int blockStartRow = blockRange.getStartRow();
                        int blockStartColumn = blockRange.getStartColumn();
                        int blockEndRow = blockRange.getEndRow();
                        int blockEndColumn = blockRange.getEndColumn();
                        for (int column = blockStartColumn; column <= blockEndColumn; column++) {
                            MultiRange nameRange = new MultiRange(sheetName, sheetIndex, blockStartRow, column, blockEndRow, column, flag);
                            MultiRange valueRange = buildMultiRange(doorsSheet, grid, gridIndex + 1, valueBlocks, false, column, column, 0, sheetName, sheetIndex, flag);
                            MultiRange categories = (MultiRange) labelRange.clone();
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, index, nameRange, categories, valueRange, null);
                            if (++seriesCount > 255) {
                                break blocks;
                            }
                        }
                    }
                } else {
                    // series take two columns each: values and the column next to them
                    MultiRange pendingValues;
                    int seriesCount;
                    int pairStart;
                    MultiRange pendingName;
                    int usedColumns;
                    if (labelsFillFirstColumnBlock == 0) {
                        pairStart = 1;
                        pendingValues = null;
                        pendingName = null;
                        seriesCount = 0;
                        for (int column = labelEndColumn + 1; column <= endColumn; column += 2) {
                            pendingName = new MultiRange(sheetName, sheetIndex, startRow, column, endRow, column, flag);
                            pendingValues = buildMultiRange(doorsSheet, grid, 1, valueBlocks, false, column, column, 0, sheetName, sheetIndex, flag);
                            MultiRange categories = (MultiRange) labelRange.clone();
                            if (column < endColumn) {
                                int pairColumn = column + 1;
                                MultiRange pairValues = buildMultiRange(doorsSheet, grid, 1, valueBlocks, false, pairColumn, pairColumn, 0, sheetName, sheetIndex, flag);
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, index, pendingName, categories, pendingValues, pairValues);
                                if (++seriesCount > 255) {
                                    break;
                                }
                            } else {
                                pairStart = 0;
                            }
                        }
                        // This counts the value columns of the first block. Its parity carries
                        // into the block loop.
                        usedColumns = endColumn - labelEndColumn;
                    } else {
                        // When labels fill the first column block, no value columns are used yet,
                        // so the first later block starts a fresh pair.
                        pairStart = 1;
                        pendingName = null;
                        usedColumns = 0;
                        seriesCount = 0;
                        pendingValues = null;
                    }
                    pairs:
                    for (int block = 1; block < columnBlocks; block++) {
                        int gridIndex = block * rowBlocks;
                        BasicRange blockRange = (BasicRange) grid.get(gridIndex);
                        int blockStartRow = blockRange.getStartRow();
                        int blockStartColumn = blockRange.getStartColumn();
                        int blockEndRow = blockRange.getEndRow();
                        int blockEndColumn = blockRange.getEndColumn();
                        int column;
                        // pairStart 0 means the previous block ended on an unpaired column. Its
                        // name and values are still in pendingName and pendingValues, and this
                        // block's first column becomes their second column.
                        if (pairStart == 0) {
                            // complete the pair left open by the previous block
                            MultiRange pairValues = buildMultiRange(doorsSheet, grid, gridIndex + 1, valueBlocks, false, blockStartColumn, blockStartColumn, 0, sheetName, sheetIndex,
                                    flag);
                            MultiRange categories = (MultiRange) labelRange.clone();
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, index, pendingName, categories, pendingValues, pairValues);
                            column = blockStartColumn + 1;
                        } else {
                            column = blockStartColumn;
                        }
                        for (; column <= blockEndColumn; column += 2) {
                            pendingName = new MultiRange(sheetName, sheetIndex, blockStartRow, column, blockEndRow, column, flag);
                            int valueStart = gridIndex + 1;
                            pendingValues = buildMultiRange(doorsSheet, grid, valueStart, valueBlocks, false, column, column, 0, sheetName, sheetIndex, flag);
                            MultiRange categories = (MultiRange) labelRange.clone();
                            if (column < blockEndColumn) {
                                int pairColumn = column + 1;
                                MultiRange pairValues = buildMultiRange(doorsSheet, grid, valueStart, valueBlocks, false, pairColumn, pairColumn, 0, sheetName, sheetIndex, flag);
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, index, pendingName, categories, pendingValues, pairValues);
                                seriesCount++;
                                if (seriesCount > 255) {
                                    break pairs;
                                }
                            } else if (block == columnBlocks - 1) {
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, index, pendingName, categories, pendingValues, null);
                                seriesCount++;
                                if (seriesCount > 255) {
                                    break pairs;
                                }
                            }
                        }
                        usedColumns = usedColumns + blockEndColumn - blockStartColumn + 1;
                        // The parity of all value columns seen so far decides whether a pair is
                        // left open. For example, 3 columns in the first block leave the third one
                        // pending (pairStart 0), and a following 4-column block makes 7, which is
                        // odd, so the next block starts by completing a pair again.
                        pairStart = usedColumns % 2 == 0 ? 1 : 0;
                    }
                }
            } else {
                // Here the headers end inside the first row block, so labels span all row blocks.
                // The header row count, for example 2 for rows 3..4, goes along with them.
                int headerRows = headerEndRow - startRow + 1;
                labelRange = buildMultiRange(doorsSheet, grid, 0, rowBlocks, false, startColumn, labelEndColumn, headerRows, sheetName, sheetIndex, flag);
                if (kind != 8) {
                    int seriesCount;
                    if (labelsFillFirstColumnBlock == 0) {
                        seriesCount = 0;
                        for (int column = labelEndColumn + 1; column <= endColumn; column++) {
                            // Names take only the header rows, startRow through headerEndRow,
                            // rather than the full block height.
                            MultiRange nameRange = new MultiRange(sheetName, sheetIndex, startRow, column, headerEndRow, column, flag);
                            MultiRange valueRange = buildMultiRange(doorsSheet, grid, 0, rowBlocks, false, column, column, headerRows, sheetName, sheetIndex, flag);
                            MultiRange categories = (MultiRange) labelRange.clone();
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, index, nameRange, categories, valueRange, null);
                            if (++seriesCount > 255) {
                                break;
                            }
                        }
                    } else {
                        seriesCount = 0;
                    }
                    blocks:
                    for (int block = 1; block < columnBlocks; block++) {
                        int gridIndex = block * rowBlocks;
                        BasicRange blockRange = (BasicRange) grid.get(gridIndex);
                        int blockStartRow = blockRange.getStartRow();
                        int blockStartColumn = blockRange.getStartColumn();
                        blockRange.getEndRow();
                        int blockEndColumn = blockRange.getEndColumn();
                        for (int column = blockStartColumn; column <= blockEndColumn; column++) {
                            MultiRange nameRange = new MultiRange(sheetName, sheetIndex, blockStartRow, column, headerEndRow, column,
                                    flag);
                            // The leading row count is measured from this block's own start row.
                            // For example, with headerEndRow 5 and blockStartRow 4 it is 2.
                            MultiRange valueRange = buildMultiRange(doorsSheet, grid, gridIndex, rowBlocks, false, column, column, headerEndRow - blockStartRow + 1, sheetName,
                                    sheetIndex, flag);
                            MultiRange categories = (MultiRange) labelRange.clone();
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, index, nameRange, categories, valueRange, null);
                            if (++seriesCount > 255) {
                                break blocks;
                            }
                        }
                    }
                } else {
                    // series take two columns each: values and the column next to them
                    MultiRange pendingValues;
                    int seriesCount;
                    int pairStart;
                    MultiRange pendingName;
                    int usedColumns;
                    if (labelsFillFirstColumnBlock == 0) {
                        pairStart = 1;
                        pendingValues = null;
                        pendingName = null;
                        seriesCount = 0;
                        for (int column = labelEndColumn + 1; column <= endColumn; column += 2) {
                            pendingName = new MultiRange(sheetName, sheetIndex, startRow, column, headerEndRow, column, flag);
                            pendingValues = buildMultiRange(doorsSheet, grid, 0, rowBlocks, false, column, column, headerRows, sheetName, sheetIndex, flag);
                            MultiRange categories = (MultiRange) labelRange.clone();
                            if (column < endColumn) {
                                int pairColumn = column + 1;
                                MultiRange pairValues = buildMultiRange(doorsSheet, grid, 0, rowBlocks, false, pairColumn, pairColumn, headerRows, sheetName, sheetIndex, flag);
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, index, pendingName, categories, pendingValues, pairValues);
                                if (++seriesCount > 255) {
                                    break;
                                }
                            } else {
                                // An odd number of value columns leaves the last one pending for
                                // the next block.
                                pairStart = 0;
                            }
                        }
                        usedColumns = endColumn - labelEndColumn;
                    } else {
                        pairStart = 1;
                        pendingName = null;
                        usedColumns = 0;
                        seriesCount = 0;
                        pendingValues = null;
                    }
                    pairs:
                    for (int block = 1; block < columnBlocks; block++) {
                        int gridIndex = block * rowBlocks;
                        BasicRange blockRange = (BasicRange) grid.get(gridIndex);
                        int blockStartRow = blockRange.getStartRow();
                        int blockStartColumn = blockRange.getStartColumn();
                        blockRange.getEndRow();
                        int blockEndColumn = blockRange.getEndColumn();
                        int column;
                        if (pairStart == 0) {
                            // complete the pair left open by the previous block
                            MultiRange pairValues = buildMultiRange(doorsSheet, grid, gridIndex, rowBlocks, false, blockStartColumn, blockStartColumn,
                                    headerEndRow - blockStartRow + 1, sheetName, sheetIndex, flag);
                            MultiRange categories = (MultiRange) labelRange.clone();
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, index, pendingName, categories, pendingValues, pairValues);
                            column = blockStartColumn + 1;
                        } else {
                            column = blockStartColumn;
                        }
                        for (; column <= blockEndColumn; column += 2) {
                            pendingName = new MultiRange(sheetName, sheetIndex, blockStartRow, column, headerEndRow, column, flag);
                            int blockHeaderRows = headerEndRow - blockStartRow + 1;
                            pendingValues = buildMultiRange(doorsSheet, grid, gridIndex, rowBlocks, false, column, column, blockHeaderRows, sheetName, sheetIndex, flag);
                            MultiRange categories = (MultiRange) labelRange.clone();
                            if (column < blockEndColumn) {
                                int pairColumn = column + 1;
                                MultiRange pairValues = buildMultiRange(doorsSheet, grid, gridIndex, rowBlocks, false, pairColumn, pairColumn, blockHeaderRows, sheetName, sheetIndex, flag);
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, index, pendingName, categories, pendingValues, pairValues);
                                seriesCount++;
                                if (seriesCount > 255) {
                                    break pairs;
                                }
                            } else if (block == columnBlocks - 1) {
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, index, pendingName, categories, pendingValues, null);
                                seriesCount++;
                                if (seriesCount > 255) {
                                    break pairs;
                                }
                            }
                        }
                        usedColumns = usedColumns + blockEndColumn - blockStartColumn + 1;
                        pairStart = usedColumns % 2 == 0 ? 1 : 0;
                    }
                }
            }
            // lastRange keeps the label range of the last build. The filled-corner branch does not
            // set it here, so it stays null after the reset.
            lastRange = labelRange;
            return;
        }
        splitIntoBlocks(doorsSheet, index, kind, sheetName, sheetIndex, ranges, sheet, flag);
    }

    public static double[] getSeriesValues(DoorsSheet doorsSheet, SeriesSource source, int position) {
        // The position is looked up among the source's other attributes to find the attribute
        // index.
        int attrIndex = AttrUtil.getInt(source.getOthers(), position);
        // A null stored object comes back as null. Any other object that is not a double[] throws
        // ClassCastException.
        return (double[]) doorsSheet.getCellObject(46, attrIndex);
    }

    private static Vector getNameVector(String name, Worksheet sheet, int start, int end) {
        sheet.getBook().getNameStack(sheet, name);
        return new Vector<>();
    }

    /**
     * 按选区块拆分出各系列的数据源, 追加到 cachedSources, 并把分类区域记入 lastRange。
     *
     * @param sheet 数据源表
     * @param lead 为 8 时相邻两列成对组成一个系列
     * @param blocks 选区块列表
     * @param scanSheet 用于检查单元格的表
     */
    private static void splitIntoBlocks(DoorsSheet sheet, int id, int lead, String title,
                                        int dataType, ArrayList blocks, Worksheet scanSheet, boolean horizontal) {
        // Blocks are read as a row-major grid, head blocks across and span block rows down, so the
        // block at row r and column c is index r*head + c. A head of 0 throws ArithmeticException.
        // If the size is not a multiple of head, integer division drops the remainder: 7 blocks
        // with head 3 give span 2.
        int head = countSameStartRow(blocks);
        int span = blocks.size() / head;
        int lastColIdx = head - 1;
        // Index head-1 is the rightmost block of the top block row. Its last column decides how
        // many rows at the top are header rows.
        BasicRange lastColEnd = (BasicRange) blocks.get(lastColIdx);
        int headerRowStart = lastColEnd.getStartRow();
        lastColEnd.getStartColumn();
        int tailBottomRow = lastColEnd.getEndRow();
        int valueColRight = lastColEnd.getEndColumn();
        // 在最后一列中查找第一个 isValueCell 为 false 的行, 没有时为 -1
        int firstTextRow = headerRowStart;
        while (true) {
            if (firstTextRow > tailBottomRow) {
                firstTextRow = -1;
                break;
            }
            if (!isValueCell(scanSheet, firstTextRow, valueColRight)) {
                break;
            }
            firstTextRow++;
        }
        boolean textOnLastColLast;
        int storeRowEnd;
        // storeRowEnd is the last header row, or -1 when there is none. Example: the block covers
        // rows 2..10 and the first non-value cell is at row 5, giving 4 (header rows 2..4); if
        // that cell is at row 2, the result is -1.
        if (firstTextRow == -1) {
            textOnLastColLast = span > 1;
            // When the whole column passes isValueCell, two cases follow. With more than one block
            // row, the entire top block row becomes the header. With a single block row, every row
            // but the last is header: rows 2..10 give 9, and a one-row block gives its own row.
            storeRowEnd = !textOnLastColLast && tailBottomRow != headerRowStart ? tailBottomRow - 1 : tailBottomRow;
        } else {
            if (firstTextRow == headerRowStart) {
                storeRowEnd = -1;
            } else {
                storeRowEnd = firstTextRow - 1;
            }
            textOnLastColLast = false;
        }
        int lastRowIdx = span - 1;
        // Index head*(span-1) is the leftmost block of the bottom block row, and its last row
        // decides the category columns. valueRowTop holds that block's end row and valueRowBottom
        // its end column.
        BasicRange lastRowEnd = (BasicRange) blocks.get(head * lastRowIdx);
        lastRowEnd.getStartRow();
        int valueRowLeft = lastRowEnd.getStartColumn();
        int valueRowTop = lastRowEnd.getEndRow();
        int valueRowBottom = lastRowEnd.getEndColumn();
        // 在最后一行中查找第一个非空且 isValueCell 为 false 的列, 没有时为 -1
        int firstNumColumn = valueRowLeft;
        while (true) {
            if (firstNumColumn > valueRowBottom) {
                firstNumColumn = -1;
                break;
            }
            // Empty cells are stepped over as well as value cells, so a blank in that row never
            // ends the category columns. The row scan above has no null check.
            if (!isValueCell(scanSheet, valueRowTop, firstNumColumn)
                    && scanSheet.getCellValue(valueRowTop, firstNumColumn) != null) {
                break;
            }
            firstNumColumn++;
        }
        boolean textOnLastRowLast;
        int storeColEnd;
        // storeColEnd is the last category column, or -1 when there is none. Example: first
        // non-value, non-empty cell at column 3 of a block starting at column 1 gives 2.
        if (firstNumColumn == -1) {
            textOnLastRowLast = head > 1;
            // When nothing is found: with several block columns, the whole left block column
            // becomes category. With one block column, every column but the last is category:
            // columns 1..5 give 4, and a one-column block gives its own column.
            storeColEnd = !textOnLastRowLast && valueRowBottom != valueRowLeft ? valueRowBottom - 1 : valueRowBottom;
        } else {
            if (firstNumColumn == valueRowLeft) {
                storeColEnd = -1;
            } else {
                storeColEnd = firstNumColumn - 1;
            }
            textOnLastRowLast = false;
        }
        // After transposing, the blocks are grouped by block column. Column c fills indices c*span
        // through c*span+span-1, so groupStart = blockIdx*span is that column's top block.
        // Starting at groupStart + 1 with a count of lastRowIdx (span - 1) leaves out the top
        // block row.
        ArrayList transposedBlocks = transposeGrid(blocks, head, span);
        // lastTextRangeForMerge stays null unless a category range is built; lastRange takes its
        // final value.
        MultiRange lastTextRangeForMerge = null;
        // There are four layouts: neither headers nor categories, header rows only, category
        // columns only, or both. Series are appended to cachedSources block column by block
        // column, left to right.
        if (storeRowEnd == -1 && storeColEnd == -1) {
            // For any lead other than 8, each column is its own series with no y range.
            if (lead != 8) {
                int seriesCount = 0;
                outer:
                for (int blockIdx = 0; blockIdx < head; blockIdx++) {
                    int groupStart = blockIdx * span;
                    BasicRange block = (BasicRange) transposedBlocks.get(groupStart);
                    int blockStartColumn = block.getStartColumn();
                    int blockEndColumn = block.getEndColumn();
                    for (int column = blockStartColumn; column <= blockEndColumn; column++) {
                        MultiRange valueRange = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, column, column, 0, title, dataType, horizontal);
                        cachedSources = appendSeriesSource(cachedSources, sheet, id, null, null, valueRange, null);
                        // The count is checked after the append, so the 256th counted series is
                        // still added before the loops stop.
                        if (++seriesCount > 255) {
                            break outer;
                        }
                    }
                }
            } else {
                // 相邻两列成对组成一个系列, 跨块时接着上一块剩下的列
                boolean pairComplete = true;
                int seriesCount = 0;
                int columnTotal = 0;
                MultiRange xRange = null;
                outer:
                for (int blockIdx = 0; blockIdx < head; blockIdx++) {
                    int groupStart = blockIdx * span;
                    BasicRange block = (BasicRange) transposedBlocks.get(groupStart);
                    int blockStartColumn = block.getStartColumn();
                    int blockEndColumn = block.getEndColumn();
                    int column;
                    // An odd column count so far means the previous block's last column waits in
                    // xRange. This block's first column becomes its y, and the column loop then
                    // starts one further on.
                    if (!pairComplete) {
                        MultiRange yRange = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, blockStartColumn, blockStartColumn, 0, title, dataType, horizontal);
                        cachedSources = appendSeriesSource(cachedSources, sheet, id, null, null, xRange, yRange);
                        column = blockStartColumn + 1;
                    } else {
                        column = blockStartColumn;
                    }
                    for (; column <= blockEndColumn; column += 2) {
                        xRange = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, column, column, 0, title, dataType, horizontal);
                        if (column < blockEndColumn) {
                            int next = column + 1;
                            MultiRange yRange = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, next, next, 0, title, dataType, horizontal);
                            cachedSources = appendSeriesSource(cachedSources, sheet, id, null, null, xRange, yRange);
                            seriesCount++;
                            if (seriesCount > 255) {
                                break outer;
                            }
                        } else if (blockIdx == lastColIdx) {
                            cachedSources = appendSeriesSource(cachedSources, sheet, id, null, null, xRange, null);
                            seriesCount++;
                            if (seriesCount > 255) {
                                break outer;
                            }
                        }
                    }
                    // columnTotal counts the columns seen so far across block columns. An odd
                    // total means this block's last column is still held as the x range, waiting
                    // for a partner. Example: widths 3 then 2 on columns A..C and E..F give the
                    // pairs (A,B) and (C,E), then F alone.
                    columnTotal = columnTotal + blockEndColumn - blockStartColumn + 1;
                    pairComplete = columnTotal % 2 == 0;
                }
            }
        } else {
            int seriesCount = 0;
            // headerRange lives outside the loops so that, in pair mode, a pair completed in the
            // next block still carries the header of its x column. The reassignment only happens
            // inside the column loop, after the carried-over pair is appended.
            MultiRange headerRange = null;
            if (storeColEnd == -1) {
                // The whole top block row is the header. The header cell spans that block's rows,
                // and the values come from the span - 1 blocks below it.
                if (textOnLastColLast) {
                    if (lead != 8) {
                        outer:
                        for (int blockIdx = 0; blockIdx < head; blockIdx++) {
                            int groupStart = blockIdx * span;
                            BasicRange block = (BasicRange) transposedBlocks.get(groupStart);
                            int blockStartRow = block.getStartRow();
                            int blockStartColumn = block.getStartColumn();
                            int blockEndRow = block.getEndRow();
                            int blockEndColumn = block.getEndColumn();
                            for (int column = blockStartColumn; column <= blockEndColumn; column++) {
                                // The header cell spans the top block's full row range in this
                                // column, and the values skip that block.
                                MultiRange headerCell = new MultiRange(title, dataType, blockStartRow, column, blockEndRow, column, horizontal);
                                MultiRange valueRange = buildMultiRange(sheet, transposedBlocks, groupStart + 1, lastRowIdx, false, column, column, 0, title, dataType, horizontal);
                                cachedSources = appendSeriesSource(cachedSources, sheet, id, headerCell, null, valueRange, null);
                                if (++seriesCount > 255) {
                                    break outer;
                                }
                            }
                        }
                    } else {
                        int count = 0;
                        int columnTotal = 0;
                        MultiRange xRange = null;
                        boolean pairComplete = true;
                        outer:
                        for (int blockIdx = 0; blockIdx < head; blockIdx++) {
                            int groupStart = blockIdx * span;
                            BasicRange block = (BasicRange) transposedBlocks.get(groupStart);
                            int blockStartRow = block.getStartRow();
                            int blockStartColumn = block.getStartColumn();
                            int blockEndRow = block.getEndRow();
                            int blockEndColumn = block.getEndColumn();
                            int column;
                            if (!pairComplete) {
                                MultiRange yRange = buildMultiRange(sheet, transposedBlocks, groupStart + 1, lastRowIdx, false, blockStartColumn, blockStartColumn, 0, title, dataType, horizontal);
                                // headerRange here still belongs to the x column left over from
                                // the previous block, so the carried-over pair keeps that header.
                                cachedSources = appendSeriesSource(cachedSources, sheet, id, headerRange, null, xRange, yRange);
                                column = blockStartColumn + 1;
                            } else {
                                column = blockStartColumn;
                            }
                            for (; column <= blockEndColumn; column += 2) {
                                headerRange = new MultiRange(title, dataType, blockStartRow, column, blockEndRow, column, horizontal);
                                int valueStart = groupStart + 1;
                                xRange = buildMultiRange(sheet, transposedBlocks, valueStart, lastRowIdx, false, column, column, 0, title, dataType, horizontal);
                                if (column < blockEndColumn) {
                                    int next = column + 1;
                                    MultiRange yRange = buildMultiRange(sheet, transposedBlocks, valueStart, lastRowIdx, false, next, next, 0, title, dataType, horizontal);
                                    cachedSources = appendSeriesSource(cachedSources, sheet, id, headerRange, null, xRange, yRange);
                                    if (++count > 255) {
                                        break outer;
                                    }
                                } else if (blockIdx == lastColIdx) {
                                    cachedSources = appendSeriesSource(cachedSources, sheet, id, headerRange, null, xRange, null);
                                    if (++count > 255) {
                                        break outer;
                                    }
                                }
                            }
                            columnTotal = columnTotal + blockEndColumn - blockStartColumn + 1;
                            pairComplete = columnTotal % 2 == 0;
                        }
                    }
                } else if (lead != 8) {
                    int count = 0;
                    outer:
                    for (int blockIdx = 0; blockIdx < head; blockIdx++) {
                        int groupStart = blockIdx * span;
                        BasicRange block = (BasicRange) transposedBlocks.get(groupStart);
                        int blockStartRow = block.getStartRow();
                        int blockStartColumn = block.getStartColumn();
                        block.getEndRow();
                        int blockEndColumn = block.getEndColumn();
                        for (int column = blockStartColumn; column <= blockEndColumn; column++) {
                            // The header cell covers rows blockStartRow..storeRowEnd of this
                            // column only.
                            MultiRange headerCell = new MultiRange(title, dataType, blockStartRow, column, storeRowEnd, column, horizontal);
                            MultiRange valueRange = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, column, column,
                                    storeRowEnd - blockStartRow + 1, title, dataType, horizontal);
                            cachedSources = appendSeriesSource(cachedSources, sheet, id, headerCell, null, valueRange, null);
                            count++;
                            if (count > 255) {
                                break outer;
                            }
                        }
                    }
                } else {
                    int count = 0;
                    int columnTotal = 0;
                    MultiRange xRange = null;
                    boolean pairComplete = true;
                    outer:
                    for (int blockIdx = 0; blockIdx < head; blockIdx++) {
                        int groupStart = blockIdx * span;
                        BasicRange block = (BasicRange) transposedBlocks.get(groupStart);
                        int blockStartRow = block.getStartRow();
                        int blockStartColumn = block.getStartColumn();
                        block.getEndRow();
                        int blockEndColumn = block.getEndColumn();
                        int column;
                        if (!pairComplete) {
                            MultiRange yRange = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, blockStartColumn, blockStartColumn,
                                    storeRowEnd - blockStartRow + 1, title, dataType, horizontal);
                            cachedSources = appendSeriesSource(cachedSources, sheet, id, headerRange, null, xRange, yRange);
                            column = blockStartColumn + 1;
                        } else {
                            column = blockStartColumn;
                        }
                        for (; column <= blockEndColumn; column += 2) {
                            headerRange = new MultiRange(title, dataType, blockStartRow, column, storeRowEnd, column, horizontal);
                            // headerRows is the number of header rows in this block, passed to
                            // buildMultiRange with the value columns. Example: start row 3 and
                            // storeRowEnd 4 give 2.
                            int headerRows = storeRowEnd - blockStartRow + 1;
                            xRange = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, column, column, headerRows, title, dataType, horizontal);
                            if (column < blockEndColumn) {
                                int next = column + 1;
                                MultiRange yRange = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, next, next, headerRows, title, dataType, horizontal);
                                cachedSources = appendSeriesSource(cachedSources, sheet, id, headerRange, null, xRange, yRange);
                                count++;
                                if (count > 255) {
                                    break outer;
                                }
                            } else if (blockIdx == lastColIdx) {
                                cachedSources = appendSeriesSource(cachedSources, sheet, id, headerRange, null, xRange, null);
                                count++;
                                if (count > 255) {
                                    break outer;
                                }
                            }
                        }
                        columnTotal = columnTotal + blockEndColumn - blockStartColumn + 1;
                        pairComplete = columnTotal % 2 == 0;
                    }
                }
            } else if (storeRowEnd == -1) {
                // The category is the first block column's columns startColumn..storeColEnd across
                // all block rows. In the first block only the columns after storeColEnd give
                // series; later block columns give series from every column.
                BasicRange firstBlock = (BasicRange) transposedBlocks.get(0);
                firstBlock.getStartRow();
                int startColumn = firstBlock.getStartColumn();
                firstBlock.getEndRow();
                int endColumn = firstBlock.getEndColumn();
                MultiRange categoryRange;
                if (!textOnLastColLast) {
                    categoryRange = buildMultiRange(sheet, transposedBlocks, 0, span, false, startColumn, storeColEnd, 0, title, dataType, horizontal);
                    if (lead == 8) {
                        boolean pairComplete = true;
                        int count = 0;
                        // Pairs start right after the category columns. A trailing odd column is
                        // not appended in this loop. It stays in lastTextRangeForMerge and is
                        // appended only when a later block column supplies its first column as the
                        // y range.
                        for (int column = storeColEnd + 1; column <= endColumn; column += 2) {
                            // In pair mode lastTextRangeForMerge holds the pending x range. It is
                            // replaced by the category range once the loops end.
                            lastTextRangeForMerge = buildMultiRange(sheet, transposedBlocks, 0, span, false, column, column, 0, title, dataType, horizontal);
                            // Each series gets its own clone of categoryRange, so no two series
                            // share one instance, and none shares it with lastRange.
                            MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                            if (column < endColumn) {
                                int next = column + 1;
                                MultiRange yRange = buildMultiRange(sheet, transposedBlocks, 0, span, false, next, next, 0, title, dataType, horizontal);
                                cachedSources = appendSeriesSource(cachedSources, sheet, id, null, categoryCopy, lastTextRangeForMerge, yRange);
                                if (++count > 255) {
                                    break;
                                }
                            } else {
                                pairComplete = false;
                            }
                        }
                        // Pair parity carries on from the first block's value columns only.
                        // Example: columns 0..5 with category through 1 give 4, an even count.
                        int columnTotal = endColumn - storeColEnd;
                        outer:
                        for (int blockIdx = 1; blockIdx < head; blockIdx++) {
                            int groupStart = blockIdx * span;
                            BasicRange block = (BasicRange) transposedBlocks.get(groupStart);
                            int blockStartColumn = block.getStartColumn();
                            int blockEndColumn = block.getEndColumn();
                            int column;
                            if (!pairComplete) {
                                MultiRange yRange = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, blockStartColumn, blockStartColumn, 0, title, dataType,
                                        horizontal);
                                MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                                cachedSources = appendSeriesSource(cachedSources, sheet, id, null, categoryCopy, lastTextRangeForMerge, yRange);
                                column = blockStartColumn + 1;
                            } else {
                                column = blockStartColumn;
                            }
                            for (; column <= blockEndColumn; column += 2) {
                                lastTextRangeForMerge = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, column, column, 0, title, dataType, horizontal);
                                MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                                if (column < blockEndColumn) {
                                    int next = column + 1;
                                    MultiRange yRange = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, next, next, 0, title, dataType, horizontal);
                                    cachedSources = appendSeriesSource(cachedSources, sheet, id, null, categoryCopy, lastTextRangeForMerge, yRange);
                                    count++;
                                    if (count > 255) {
                                        break outer;
                                    }
                                } else if (blockIdx == lastColIdx) {
                                    cachedSources = appendSeriesSource(cachedSources, sheet, id, null, categoryCopy, lastTextRangeForMerge, null);
                                    count++;
                                    if (count > 255) {
                                        break outer;
                                    }
                                }
                            }
                            columnTotal = columnTotal + blockEndColumn - blockStartColumn + 1;
                            pairComplete = columnTotal % 2 == 0;
                        }
                    } else {
                        int count = 0;
                        for (int column = storeColEnd + 1; column <= endColumn; column++) {
                            MultiRange valueRange = buildMultiRange(sheet, transposedBlocks, 0, span, false, column, column, 0, title, dataType, horizontal);
                            MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                            cachedSources = appendSeriesSource(cachedSources, sheet, id, null, categoryCopy, valueRange, null);
                            count++;
                            if (count > 255) {
                                break;
                            }
                        }
                        outer:
                        for (int blockIdx = 1; blockIdx < head; blockIdx++) {
                            int groupStart = blockIdx * span;
                            BasicRange block = (BasicRange) transposedBlocks.get(groupStart);
                            int blockStartColumn = block.getStartColumn();
                            int blockEndColumn = block.getEndColumn();
                            for (int column = blockStartColumn; column <= blockEndColumn; column++) {
                                MultiRange valueRange = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, column, column, 0, title, dataType,
                                        horizontal);
                                MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                                cachedSources = appendSeriesSource(cachedSources, sheet, id, null, categoryCopy, valueRange, null);
                                count++;
                                if (count > 255) {
                                    break outer;
                                }
                            }
                        }
                    }
                } else {
                    categoryRange = buildMultiRange(sheet, transposedBlocks, 0, span, false, startColumn, endColumn, 0, title, dataType, horizontal);
                    if (lead != 8) {
                        int count = 0;
                        outer:
                        for (int blockIdx = 1; blockIdx < head; blockIdx++) {
                            int groupStart = blockIdx * span;
                            BasicRange block = (BasicRange) transposedBlocks.get(groupStart);
                            int blockStartColumn = block.getStartColumn();
                            int blockEndColumn = block.getEndColumn();
                            for (int column = blockStartColumn; column <= blockEndColumn; column++) {
                                MultiRange valueRange = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, column, column, 0, title, dataType,
                                        horizontal);
                                MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                                cachedSources = appendSeriesSource(cachedSources, sheet, id, null, categoryCopy, valueRange, null);
                                count++;
                                if (count > 255) {
                                    break outer;
                                }
                            }
                        }
                    } else {
                        boolean pairComplete = true;
                        int count = 0;
                        int columnTotal = 0;
                        outer:
                        for (int blockIdx = 1; blockIdx < head; blockIdx++) {
                            int groupStart = blockIdx * span;
                            BasicRange block = (BasicRange) transposedBlocks.get(groupStart);
                            int blockStartColumn = block.getStartColumn();
                            int blockEndColumn = block.getEndColumn();
                            int column;
                            if (!pairComplete) {
                                MultiRange yRange = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, blockStartColumn, blockStartColumn, 0, title, dataType,
                                        horizontal);
                                MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                                cachedSources = appendSeriesSource(cachedSources, sheet, id, null, categoryCopy, lastTextRangeForMerge, yRange);
                                column = blockStartColumn + 1;
                            } else {
                                column = blockStartColumn;
                            }
                            for (; column <= blockEndColumn; column += 2) {
                                lastTextRangeForMerge = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, column, column, 0, title, dataType, horizontal);
                                MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                                if (column < blockEndColumn) {
                                    int next = column + 1;
                                    MultiRange yRange = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, next, next, 0, title, dataType, horizontal);
                                    cachedSources = appendSeriesSource(cachedSources, sheet, id, null, categoryCopy, lastTextRangeForMerge, yRange);
                                    if (++count > 255) {
                                        break outer;
                                    }
                                } else if (blockIdx == lastColIdx) {
                                    cachedSources = appendSeriesSource(cachedSources, sheet, id, null, categoryCopy, lastTextRangeForMerge, null);
                                    if (++count > 255) {
                                        break outer;
                                    }
                                }
                            }
                            columnTotal = columnTotal + blockEndColumn - blockStartColumn + 1;
                            pairComplete = columnTotal % 2 == 0;
                        }
                    }
                }
                // The category overwrites the pending x range here so that lastRange receives the
                // category.
                lastTextRangeForMerge = categoryRange;
            } else {
                BasicRange firstBlock = (BasicRange) transposedBlocks.get(0);
                int startRow = firstBlock.getStartRow();
                int startColumn = firstBlock.getStartColumn();
                int endRow = firstBlock.getEndRow();
                int endColumn = firstBlock.getEndColumn();
                if (textOnLastColLast) {
                    // Both headers and categories are present and the top block row is the header.
                    // The category is the first block column below it (blocks 1..span-1), columns
                    // startColumn..storeColEnd.
                    MultiRange categoryRange = buildMultiRange(sheet, transposedBlocks, 1, lastRowIdx, false, startColumn, storeColEnd, 0, title, dataType, horizontal);
                    if (lead == 8) {
                        int count;
                        boolean pairComplete;
                        int columnTotal;
                        // With textOnLastRowLast, storeColEnd is the first block's end column, so
                        // the whole first block column is category. Series then come only from
                        // later block columns, and pairing starts fresh.
                        if (!textOnLastRowLast) {
                            count = 0;
                            pairComplete = true;
                            for (int column = storeColEnd + 1; column <= endColumn; column += 2) {
                                headerRange = new MultiRange(title, dataType, startRow, column, endRow, column, horizontal);
                                lastTextRangeForMerge = buildMultiRange(sheet, transposedBlocks, 1, lastRowIdx, false, column, column, 0, title, dataType, horizontal);
                                MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                                if (column < endColumn) {
                                    int next = column + 1;
                                    MultiRange yRange = buildMultiRange(sheet, transposedBlocks, 1, lastRowIdx, false, next, next, 0, title, dataType, horizontal);
                                    cachedSources = appendSeriesSource(cachedSources, sheet, id, headerRange, categoryCopy, lastTextRangeForMerge, yRange);
                                    if (++count > 255) {
                                        break;
                                    }
                                } else {
                                    pairComplete = false;
                                }
                            }
                            columnTotal = endColumn - storeColEnd;
                        } else {
                            columnTotal = 0;
                            count = 0;
                            pairComplete = true;
                        }
                        outer:
                        for (int blockIdx = 1; blockIdx < head; blockIdx++) {
                            int groupStart = blockIdx * span;
                            BasicRange block = (BasicRange) transposedBlocks.get(groupStart);
                            int blockStartRow = block.getStartRow();
                            int blockStartColumn = block.getStartColumn();
                            int blockEndRow = block.getEndRow();
                            int blockEndColumn = block.getEndColumn();
                            int column;
                            if (!pairComplete) {
                                MultiRange yRange = buildMultiRange(sheet, transposedBlocks, groupStart + 1, lastRowIdx, false, blockStartColumn, blockStartColumn, 0, title,
                                        dataType, horizontal);
                                MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                                cachedSources = appendSeriesSource(cachedSources, sheet, id, headerRange, categoryCopy, lastTextRangeForMerge, yRange);
                                // The first column was used as the y of the carried-over pair, so
                                // this block's own pairs begin at the next column.
                                column = blockStartColumn + 1;
                            } else {
                                column = blockStartColumn;
                            }
                            for (; column <= blockEndColumn; column += 2) {
                                headerRange = new MultiRange(title, dataType, blockStartRow, column, blockEndRow, column, horizontal);
                                int valueStart = groupStart + 1;
                                lastTextRangeForMerge = buildMultiRange(sheet, transposedBlocks, valueStart, lastRowIdx, false, column, column, 0, title, dataType, horizontal);
                                MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                                if (column < blockEndColumn) {
                                    int next = column + 1;
                                    MultiRange yRange = buildMultiRange(sheet, transposedBlocks, valueStart, lastRowIdx, false, next, next, 0, title, dataType, horizontal);
                                    cachedSources = appendSeriesSource(cachedSources, sheet, id, headerRange, categoryCopy, lastTextRangeForMerge, yRange);
                                    if (++count > 255) {
                                        break outer;
                                    }
                                } else if (blockIdx == lastColIdx) {
                                    cachedSources = appendSeriesSource(cachedSources, sheet, id, headerRange, categoryCopy, lastTextRangeForMerge, null);
                                    if (++count > 255) {
                                        break outer;
                                    }
                                }
                            }
                            columnTotal = columnTotal + blockEndColumn - blockStartColumn + 1;
                            pairComplete = columnTotal % 2 == 0;
                        }
                        lastTextRangeForMerge = categoryRange;
                    } else {
                        // Here lastTextRangeForMerge is the category itself, and every series
                        // takes a clone of it.
                        lastTextRangeForMerge = buildMultiRange(sheet, transposedBlocks, 1, lastRowIdx, false, startColumn, storeColEnd, 0, title, dataType, horizontal);
                        int count;
                        if (!textOnLastRowLast) {
                            count = 0;
                            for (int column = storeColEnd + 1; column <= endColumn; column++) {
                                MultiRange headerCell = new MultiRange(title, dataType, startRow, column, endRow, column, horizontal);
                                MultiRange valueRange = buildMultiRange(sheet, transposedBlocks, 1, lastRowIdx, false, column, column, 0, title, dataType, horizontal);
                                MultiRange categoryCopy = (MultiRange) lastTextRangeForMerge.clone();
                                cachedSources = appendSeriesSource(cachedSources, sheet, id, headerCell, categoryCopy, valueRange, null);
                                if (++count > 255) {
                                    break;
                                }
                            }
                        } else {
                            count = 0;
                        }
                        outer:
                        for (int blockIdx = 1; blockIdx < head; blockIdx++) {
                            int groupStart = blockIdx * span;
                            BasicRange block = (BasicRange) transposedBlocks.get(groupStart);
                            int blockStartRow = block.getStartRow();
                            int blockStartColumn = block.getStartColumn();
                            int blockEndRow = block.getEndRow();
                            // Every column of later block columns gives one series, with its
                            // header from the top block and values from the blocks below.
                            int blockEndColumn = block.getEndColumn();
                            for (int column = blockStartColumn; column <= blockEndColumn; column++) {
                                MultiRange headerCell = new MultiRange(title, dataType, blockStartRow, column, blockEndRow,
                                        column, horizontal);
                                MultiRange valueRange = buildMultiRange(sheet, transposedBlocks, groupStart + 1, lastRowIdx, false, column, column, 0, title,
                                        dataType, horizontal);
                                MultiRange categoryCopy = (MultiRange) lastTextRangeForMerge.clone();
                                cachedSources = appendSeriesSource(cachedSources, sheet, id, headerCell, categoryCopy, valueRange, null);
                                if (++count > 255) {
                                    break outer;
                                }
                            }
                        }
                    }
                } else {
                    // Header rows are startRow..storeRowEnd, and headerRows counts them: start row
                    // 2 and storeRowEnd 3 give 2. The category is the first block column's columns
                    // through storeColEnd.
                    int headerRows = storeRowEnd - startRow + 1;
                    int count = 0;
                    MultiRange categoryRange = buildMultiRange(sheet, transposedBlocks, 0, span, false, startColumn, storeColEnd, headerRows, title, dataType, horizontal);
                    if (lead != 8) {
                        if (!textOnLastColLast) {
                            for (int column = storeColEnd + 1; column <= endColumn; column++) {
                                MultiRange headerCell = new MultiRange(title, dataType, startRow, column, storeRowEnd, column, horizontal);
                                MultiRange valueRange = buildMultiRange(sheet, transposedBlocks, 0, span, false, column, column, headerRows, title, dataType, horizontal);
                                MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                                cachedSources = appendSeriesSource(cachedSources, sheet, id, headerCell, categoryCopy, valueRange, null);
                                count++;
                                if (count > 255) {
                                    break;
                                }
                            }
                        }
                        outer:
                        for (int blockIdx = 1; blockIdx < head; blockIdx++) {
                            int groupStart = blockIdx * span;
                            BasicRange block = (BasicRange) transposedBlocks.get(groupStart);
                            int blockStartRow = block.getStartRow();
                            int blockStartColumn = block.getStartColumn();
                            block.getEndRow();
                            int blockEndColumn = block.getEndColumn();
                            for (int column = blockStartColumn; column <= blockEndColumn; column++) {
                                MultiRange headerCell = new MultiRange(title, dataType, blockStartRow, column, storeRowEnd, column, horizontal);
                                MultiRange valueRange = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, column, column,
                                        storeRowEnd - blockStartRow + 1, title, dataType, horizontal);
                                MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                                cachedSources = appendSeriesSource(cachedSources, sheet, id, headerCell, categoryCopy, valueRange, null);
                                count++;
                                if (count > 255) {
                                    break outer;
                                }
                            }
                        }
                    } else {
                        int columnTotal;
                        boolean pairComplete;
                        int pairCount;
                        if (!textOnLastColLast) {
                            pairCount = 0;
                            pairComplete = true;
                            for (int column = storeColEnd + 1; column <= endColumn; column += 2) {
                                // The header of the x column is kept in headerRange so that a pair
                                // finished in the next block column reuses it.
                                headerRange = new MultiRange(title, dataType, startRow, column, storeRowEnd, column, horizontal);
                                lastTextRangeForMerge = buildMultiRange(sheet, transposedBlocks, 0, span, false, column, column, headerRows, title, dataType, horizontal);
                                MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                                if (column < endColumn) {
                                    int next = column + 1;
                                    MultiRange yRange = buildMultiRange(sheet, transposedBlocks, 0, span, false, next, next, headerRows, title, dataType, horizontal);
                                    cachedSources = appendSeriesSource(cachedSources, sheet, id, headerRange, categoryCopy, lastTextRangeForMerge, yRange);
                                    if (++pairCount > 255) {
                                        break;
                                    }
                                } else {
                                    pairComplete = false;
                                }
                            }
                            columnTotal = endColumn - storeColEnd;
                        } else {
                            columnTotal = 0;
                            pairCount = 0;
                            pairComplete = true;
                        }
                        outer:
                        for (int blockIdx = 1; blockIdx < head; blockIdx++) {
                            int groupStart = blockIdx * span;
                            BasicRange block = (BasicRange) transposedBlocks.get(groupStart);
                            int blockStartRow = block.getStartRow();
                            int blockStartColumn = block.getStartColumn();
                            block.getEndRow();
                            int blockEndColumn = block.getEndColumn();
                            int column;
                            if (!pairComplete) {
                                MultiRange yRange = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, blockStartColumn, blockStartColumn,
                                        storeRowEnd - blockStartRow + 1, title, dataType, horizontal);
                                MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                                cachedSources = appendSeriesSource(cachedSources, sheet, id, headerRange, categoryCopy, lastTextRangeForMerge, yRange);
                                column = blockStartColumn + 1;
                            } else {
                                column = blockStartColumn;
                            }
                            for (; column <= blockEndColumn; column += 2) {
                                headerRange = new MultiRange(title, dataType, blockStartRow, column, storeRowEnd, column, horizontal);
                                int rows = storeRowEnd - blockStartRow + 1;
                                lastTextRangeForMerge = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, column, column, rows, title, dataType, horizontal);
                                MultiRange categoryCopy = (MultiRange) categoryRange.clone();
                                if (column < blockEndColumn) {
                                    int next = column + 1;
                                    MultiRange yRange = buildMultiRange(sheet, transposedBlocks, groupStart, span, false, next, next, rows, title, dataType, horizontal);
                                    cachedSources = appendSeriesSource(cachedSources, sheet, id, headerRange, categoryCopy, lastTextRangeForMerge, yRange);
                                    pairCount++;
                                    if (pairCount > 255) {
                                        break outer;
                                    }
                                } else if (blockIdx == lastColIdx) {
                                    cachedSources = appendSeriesSource(cachedSources, sheet, id, headerRange, categoryCopy, lastTextRangeForMerge, null);
                                    pairCount++;
                                    if (pairCount > 255) {
                                        break outer;
                                    }
                                }
                            }
                            columnTotal = columnTotal + blockEndColumn - blockStartColumn + 1;
                            pairComplete = columnTotal % 2 == 0;
                        }
                    }
                    lastTextRangeForMerge = categoryRange;
                }
            }
        }
        // lastRange is overwritten on every call. It holds the category range, or null when the
        // layout has no category columns.
        lastRange = lastTextRangeForMerge;
    }

    // 从 (row, col) 出发向四周扩展到连续的非空区域，结果写入 result；
    // 区域不只是起始单元格时返回 true
    public static boolean expandToContiguous(Worksheet sheet, int row, int col, Vector result) {
        int startRow = row;
        int endRow = startRow;
        int startCol = col;
        int endCol = startCol;

        boolean grewUp;
        boolean grewLeft;
        boolean grewDown;
        boolean grewRight;

        // Each pass tries the two upper corners, then up, the lower-left corner, left, the
        // lower-right corner, down and right. Passes repeat until one grows no edge. Rows stay
        // within 0 to 65535 and columns within 0 to 16383, and those limits are tested before any
        // cell is read.
        do {
            int upRow = startRow - 1;        // 上行
            int downRow = endRow + 1;        // 下行
            int leftCol = startCol - 1;      // 左列
            int rightCol = endCol + 1;       // 右列

            // 先尝试斜向扩展到上方的两个角点
            if (upRow >= 0 && leftCol >= 0 && !isBlankCell(sheet, upRow, leftCol)) {
                startRow = upRow;
                startCol = leftCol;
            }
            if (upRow >= 0 && rightCol <= 16383 && !isBlankCell(sheet, upRow, rightCol)) {
                startRow = upRow;
                endCol = rightCol;
            }

            // 向上扩展
            if (startRow != upRow) {
                int c = startCol;
                int r = upRow;
                // Columns are scanned left to right. r keeps its value across blank columns, so
                // the first column whose cell in upRow is filled sets the new top. The top becomes
                // the highest cell of that column's unbroken filled run. Example: rows 3 to 5
                // filled above a block starting at row 6 give startRow 3.
                while (true) {
                    if (c > endCol) {
                        r = startRow;
                        break;
                    }
                    while (r >= 0 && !isBlankCell(sheet, r, c)) {
                        r--;
                    }
                    if (r < upRow) {
                        r++;
                        break;
                    }
                    c++;
                }
                // grewUp is true only if the top actually moved. When no column has a filled cell
                // above, r falls back to startRow and the top stays put.
                grewUp = startRow != r;
                startRow = r;
            } else {
                // A corner step already moved the top up one row, so this counts as growth and
                // forces another pass.
                grewUp = true;
            }

            // 左下角点
            if (leftCol >= 0 && downRow <= 65535 && !isBlankCell(sheet, downRow, leftCol)) {
                endRow = downRow;
                startCol = leftCol;
            }

            // 向左扩展
            if (startCol != leftCol) {
                int r = startRow;
                int c = leftCol;
                // This is the upward scan turned sideways. Rows go top to bottom, and the first
                // row filled at leftCol sets the new left edge to the start of that row's filled
                // run.
                while (true) {
                    if (r > endRow) {
                        c = startCol;
                        break;
                    }
                    while (c >= 0 && !isBlankCell(sheet, r, c)) {
                        c--;
                    }
                    if (c < leftCol) {
                        c++;
                        break;
                    }
                    r++;
                }
                grewLeft = startCol != c;
                startCol = c;
            } else {
                grewLeft = true;
            }

            // 右下角点
            if (rightCol <= 16383 && downRow <= 65535 && !isBlankCell(sheet, downRow, rightCol)) {
                endRow = downRow;
                endCol = rightCol;
            }

            // 向下扩展
            if (endRow != downRow) {
                int c = startCol;
                int r = downRow;
                // This mirrors the upward scan. The first column filled at downRow sets endRow to
                // the bottom of that column's filled run.
                while (true) {
                    if (c > endCol) {
                        r = endRow;
                        break;
                    }
                    while (r <= 65535 && !isBlankCell(sheet, r, c)) {
                        r++;
                    }
                    if (r > downRow) {
                        r--;
                        break;
                    }
                    c++;
                }
                grewDown = endRow != r;
                endRow = r;
            } else {
                grewDown = true;
            }

            // 向右扩展
            if (endCol != rightCol) {
                int r = startRow;
                int c = rightCol;
                // This mirrors the left scan. The first row filled at rightCol sets endCol to the
                // end of that row's filled run.
                while (true) {
                    if (r > endRow) {
                        c = endCol;
                        break;
                    }
                    while (c <= 16383 && !isBlankCell(sheet, r, c)) {
                        c++;
                    }
                    if (c > rightCol) {
                        c--;
                        break;
                    }
                    r++;
                }
                grewRight = endCol != c;
                endCol = c;
            } else {
                grewRight = true;
            }
        } while (grewUp || grewLeft || grewDown || grewRight);

        // 起始单元格为空时，收缩边缘的空白行列
        if (isBlankCell(sheet, row, col) && (endRow > startRow || endCol > startCol)) {
            boolean allBlank = true;
            // The endRow > startRow guard keeps at least one row. The bottom check runs after a
            // possible top trim, so the two cannot together empty the range.
            if (startRow == row && endRow > startRow) {
                for (int c = startCol; allBlank && c <= endCol; ++c) {
                    if (!isBlankCell(sheet, startRow, c)) {
                        allBlank = false;
                    }
                }
                if (allBlank) {
                    ++startRow;
                }
            }
            allBlank = true;
            if (startCol == col && endCol > startCol) {
                for (int r = startRow; allBlank && r <= endRow; ++r) {
                    if (!isBlankCell(sheet, r, startCol)) {
                        allBlank = false;
                    }
                }
                if (allBlank) {
                    ++startCol;
                }
            }
            allBlank = true;
            if (endRow == row && endRow > startRow) {
                for (int c = startCol; allBlank && c <= endCol; ++c) {
                    if (!isBlankCell(sheet, endRow, c)) {
                        allBlank = false;
                    }
                }
                if (allBlank) {
                    --endRow;
                }
            }
            allBlank = true;
            if (endCol == col && endCol > startCol) {
                for (int r = startRow; allBlank && r <= endRow; ++r) {
                    if (!isBlankCell(sheet, r, endCol)) {
                        allBlank = false;
                    }
                }
                if (allBlank) {
                    --endCol;
                }
            }
        }
        // After this, result holds exactly one range.
        result.removeAllElements();
        result.addElement(new BasicRange(startRow, startCol, endRow, endCol));

        // The result is true whenever the final range differs from the lone start cell. A trimmed
        // range that no longer contains the start cell also counts.
        return startRow != row || startCol != col || endRow != startRow || endCol != startCol;
    }

    /**
     * Reorders a row-major list of rows × cols items into column-major order. Example: cols 3,
     * rows 2 and [a,b,c,d,e,f] give [a,d,b,e,c,f]. Null or a list with fewer than two items comes
     * back as the same object. Otherwise items must hold at least rows × cols entries.
     */
    private static ArrayList transposeGrid(ArrayList items, int cols, int rows) {
        if (items == null || items.size() < 2) {
            return items;
        }
        ArrayList transposed = new ArrayList(items.size());
        for (int c = 0; c < cols; ++c) {
            for (int r = 0; r < rows; ++r) {
                transposed.add(items.get(r * cols + c));
            }
        }
        return transposed;
    }

    private static void buildRanges(DoorsSheet doorsSheet, int kind, int type, String bookName, int sheetIndex, int startRow, int startCol, int endRow, int endCol, boolean flag) {
        // forceMode -1 matches none of the forced modes 10 to 13, so the split follows the cell
        // contents alone.
        SeriesRangeBuilder.buildRangesMode(doorsSheet, kind, type, bookName, sheetIndex, startRow, startCol, endRow, endCol, flag, -1);
    }

    /**
     * Returns everything up to and including the last "/" or platform separator, so "dir/sub/book"
     * gives "dir/sub/". No separator, or null, gives "".
     */
    public static String getParentPath(String s) {
        String path = "";
        if (s == null) {
            return "";
        }
        int d = Math.max(s.lastIndexOf("/"), s.lastIndexOf(File.separator));
        if (d >= 0) {
            ++d;
            path = s.substring(0, d);
        }
        return path;
    }

    /**
     * Produces "=" followed by comma-separated references for each range, e.g. "=ref1,ref2". With
     * no ranges the result is just "=".
     */
    private static String formatRangeReference(MultiRange values, String bookPath, String sheetName, String sheetLabel, Worksheet sheet) {
        ArrayList basicRanges = SeriesRangeBuilder.toBasicRanges(values);
        Object[] refObjs = basicRanges.toArray();
        int n = refObjs.length;
        CellReference addr = new CellReference();
        String reference = new String();
        String strReference = "=";

        for (int i = 0; i < n; ++i) {
            BasicRange brg = (BasicRange)refObjs[i];
            // A start row of -1 is written as "#REF!".
            if (brg.getStartRow() == -1) {
                reference = "#REF!";
            } else {
                // addr is reused for every range, so it is reset before each fill.
                addr.reset();
                addr.path = bookPath;
                addr.fileName = sheetName;
                addr.sheetName = sheetLabel;
                addr.startRow = brg.getStartRow();
                addr.startCol = brg.getStartColumn();
                addr.endRow = brg.getEndRow();
                addr.endCol = brg.getEndColumn();
                // A one-cell range gets end -1 so it is written as a single cell rather than as a
                // range from a cell to itself.
                if (addr.startRow == addr.endRow && addr.startCol == addr.endCol) {
                    addr.endRow = -1;
                    addr.endCol = -1;
                }
                addr.startRowAbs = UndoHelper.isDataTableRcMode();
                addr.startColAbs = UndoHelper.isDataTableRcMode();
                addr.endRowAbs = UndoHelper.isDataTableRcMode();
                addr.endColAbs = UndoHelper.isDataTableRcMode();
                reference = sheet.revertAddress(addr, 0, 0);
            }
            strReference = strReference.concat(reference);
            if (i < n - 1) {
                strReference = strReference.concat(",");
            }
        }
        return strReference;
    }

    /**
     * Rebuilds cachedSources from scratch on every call, and lastRange for single columns. Both
     * are cleared first so nothing from an earlier selection survives. seriesSource 8 hands off
     * entirely to addCellRanges. forceMode 10 to 13 only change single-row selections, and blocks
     * pass it on to fillBlockRanges.
     */
    private static void buildRangesMode(DoorsSheet doorsSheet, int cbo, int seriesSource, String bookName, int sheetName, int startRow, int startCol, int endRow, int endCol, boolean fullRow, int forceMode) {
        MultiRange ranges = null;
        MultiRange splitGroup = null;
        SeriesRangeBuilder.lastRange = null;
        cachedSources = null;
        if (seriesSource == 8) {
            SeriesRangeBuilder.addCellRanges(doorsSheet, cbo, bookName, sheetName, startRow, startCol, endRow, endCol, fullRow);
            return;
        }
        Worksheet workbook = DoorsRegistry.getBook(bookName).getSheet(sheetName);
        Object cellValue = workbook.getCellValue(startRow, startCol);
        // A single cell yields one series only when it holds a value. An empty cell leaves
        // cachedSources null.
        if (startRow == endRow && startCol == endCol) {
            if (cellValue != null) {
                ranges = new MultiRange(bookName, sheetName, startRow, startCol, endRow, endCol, fullRow);
                cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, null, null, ranges, null);
            }
        } else {
            int i = 0;
            if (startRow == endRow) {
                if (cellValue != null) {
                    if (SeriesRangeBuilder.isValueCell(workbook, startRow, startCol)) {
                        int endValid = endCol;
                        // endValid walks left to the last value cell in the row.
                        while (endValid >= startCol && !SeriesRangeBuilder.isValueCell(workbook, startRow, endValid)) {
                            --endValid;
                        }
                        // Mode 12 splits into labels up to the end that findNonEmptyEnd reports
                        // and one data range after it, and only when that tail holds cell data. It
                        // returns either way, leaving cachedSources null if no split was made.
                        if (forceMode == 12) {
                            int labelEnd = SeriesRangeBuilder.findNonEmptyEnd(workbook, startRow, startCol, endCol);
                            if (labelEnd >= 0 && SeriesRangeBuilder.hasCellDataInRange(workbook, startRow, labelEnd + 1, endCol)) {
                                ranges = new MultiRange(bookName, sheetName, startRow, startCol, endRow, labelEnd, fullRow);
                                splitGroup = new MultiRange(bookName, sheetName, startRow, labelEnd + 1, endRow, endCol, fullRow);
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, ranges, null, splitGroup, null);
                            }
                            return;
                        }
                        // Mode 13 uses the same label span but makes each later column its own
                        // series. Each series gets its own clone of the label range rather than
                        // the shared instance.
                        if (forceMode == 13) {
                            int labelEnd = SeriesRangeBuilder.findNonEmptyEnd(workbook, startRow, startCol, endCol);
                            if (labelEnd >= 0) {
                                ranges = new MultiRange(bookName, sheetName, startRow, startCol, endRow, labelEnd, fullRow);
                                int seriesCount = 0;
                                for (int col = labelEnd + 1; col <= endCol; ++col) {
                                    MultiRange res = new MultiRange(bookName, sheetName, startRow, col, endRow, col, fullRow);
                                    MultiRange ls = (MultiRange)ranges.clone();
                                    cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, null, ls, res, null);
                                    ++seriesCount;
                                    // Stops after the 256th series. The same cap applies to every
                                    // per-column and per-row loop in this method.
                                    if (seriesCount > 255) break;
                                }
                            }
                        } else if (endValid == endCol) {
                            ranges = new MultiRange(bookName, sheetName, startRow, startCol, endRow, endCol - 1, fullRow);
                            splitGroup = new MultiRange(bookName, sheetName, startRow, endCol, endRow, endCol, fullRow);
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, ranges, null, splitGroup, null);
                            return;
                        } else {
                            ranges = new MultiRange(bookName, sheetName, startRow, startCol, endRow, endValid, fullRow);
                            splitGroup = new MultiRange(bookName, sheetName, startRow, endValid + 1, endRow, endCol, fullRow);
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, ranges, null, splitGroup, null);
                            return;
                        }
                    } else if (forceMode == 11) {
                        int seriesCount = 0;
                        for (int col = startCol; col <= endCol; ++col) {
                            MultiRange res = new MultiRange(bookName, sheetName, startRow, col, endRow, col, fullRow);
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, null, null, res, null);
                            ++seriesCount;
                            if (seriesCount <= 255) continue;
                            break;
                        }
                    } else {
                        ranges = new MultiRange(bookName, sheetName, startRow, startCol, endRow, endCol, fullRow);
                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, null, null, ranges, null);
                        return;
                    }
                } else {
                    // The first cell is empty, so look for the first filled column after it.
                    int firstValue = -1;
                    for (int col = startCol + 1; col <= endCol; ++col) {
                        cellValue = workbook.getCellValue(startRow, col);
                        if (cellValue == null) continue;
                        firstValue = col;
                        break;
                    }
                    // No other cell is filled: the first column is the label and the rest is data.
                    if (firstValue == -1) {
                        ranges = new MultiRange(bookName, sheetName, startRow, startCol, endRow, startCol, fullRow);
                        splitGroup = new MultiRange(bookName, sheetName, startRow, startCol + 1, endRow, endCol, fullRow);
                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, ranges, null, splitGroup, null);
                        return;
                    } else if (forceMode == 10) {
                        ranges = new MultiRange(bookName, sheetName, startRow, startCol, endRow, endCol, fullRow);
                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, null, null, ranges, null);
                        return;
                    } else if (forceMode == 11) {
                        int seriesCount = 0;
                        for (int col = startCol; col <= endCol; ++col) {
                            MultiRange res = new MultiRange(bookName, sheetName, startRow, col, endRow, col, fullRow);
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, null, null, res, null);
                            ++seriesCount;
                            if (seriesCount <= 255) continue;
                            break;
                        }
                    } else if (forceMode == 12) {
                        // With an empty first cell, modes 12 and 13 search for the label end from
                        // the first filled column, not from startCol.
                        int labelEnd = SeriesRangeBuilder.findNonEmptyEnd(workbook, startRow, firstValue, endCol);
                        if (labelEnd >= 0) {
                            ranges = new MultiRange(bookName, sheetName, startRow, startCol, endRow, labelEnd, fullRow);
                            splitGroup = new MultiRange(bookName, sheetName, startRow, labelEnd + 1, endRow, endCol, fullRow);
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, ranges, null, splitGroup, null);
                        }
                        return;
                    } else if (forceMode == 13) {
                        int labelEnd = SeriesRangeBuilder.findNonEmptyEnd(workbook, startRow, firstValue, endCol);
                        if (labelEnd >= 0) {
                            ranges = new MultiRange(bookName, sheetName, startRow, startCol, endRow, labelEnd, fullRow);
                            int seriesCount = 0;
                            for (int col = labelEnd + 1; col <= endCol; ++col) {
                                MultiRange res = new MultiRange(bookName, sheetName, startRow, col, endRow, col, fullRow);
                                MultiRange ls = (MultiRange)ranges.clone();
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, null, ls, res, null);
                                ++seriesCount;
                                if (seriesCount > 255) break;
                            }
                        }
                    } else {
                        // By default, labels cover the columns before firstValue and data starts
                        // at firstValue.
                        ranges = new MultiRange(bookName, sheetName, startRow, startCol, endRow, firstValue - 1, fullRow);
                        splitGroup = new MultiRange(bookName, sheetName, startRow, firstValue, endRow, endCol, fullRow);
                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, ranges, null, splitGroup, null);
                        return;
                    }
                }
                // Reached only by the mode 11 and mode 13 paths. Every other single-row path
                // returns first.
                initialized = false;
            } else if (startCol == endCol) {
                if (cellValue == null) {
                    int firstValue = -1;
                    for (int row = startRow + 1; row <= endRow; ++row) {
                        cellValue = workbook.getCellValue(row, startCol);
                        if (cellValue == null) continue;
                        firstValue = row;
                        break;
                    }
                    // Nothing is filled below the empty top cell. The top row is the shared label,
                    // and each later row is its own series.
                    if (firstValue == -1) {
                        ranges = new MultiRange(bookName, sheetName, startRow, startCol, startRow, endCol, fullRow);
                        for (int row = startRow + 1; row <= endRow; ++row) {
                            MultiRange res = new MultiRange(bookName, sheetName, row, startCol, row, endCol, fullRow);
                            MultiRange ls = (MultiRange)ranges.clone();
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, null, ls, res, null);
                            ++i;
                            if (i <= 255) continue;
                            break;
                        }
                    } else {
                        // Labels run from the top to the row above the first filled cell. Each row
                        // from there on is a series.
                        ranges = new MultiRange(bookName, sheetName, startRow, startCol, firstValue - 1, endCol, fullRow);
                        for (int row = firstValue; row <= endRow; ++row) {
                            MultiRange res = new MultiRange(bookName, sheetName, row, startCol, row, endCol, fullRow);
                            MultiRange ls = (MultiRange)ranges.clone();
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, null, ls, res, null);
                            ++i;
                            if (i <= 255) continue;
                            break;
                        }
                    }
                } else if (SeriesRangeBuilder.isValueCell(workbook, startRow, startCol)) {
                    int endValid = endRow;
                    while (endValid >= startRow && !SeriesRangeBuilder.isValueCell(workbook, endValid, startCol)) {
                        --endValid;
                    }
                    // The column ends in a value cell, and the last cell's view attribute decides
                    // the split. Category 4 or 5, or a format of type 4 or 5, puts every row in
                    // its own unlabelled series. Otherwise all rows but the last are the label and
                    // the last row is the data.
                    if (endValid == endRow) {
                        DCellAttr dCellAttr = workbook.getViewAttribute(endValid, startCol);
                        if (dCellAttr.getCategory() == 4 || dCellAttr.getCategory() == 5 || dCellAttr.getFormat() != null && (NumberFormatParser.getFormatType(dCellAttr.getFormat()) == 4 || NumberFormatParser.getFormatType(dCellAttr.getFormat()) == 5)) {
                            for (int row = startRow; row <= endRow; ++row) {
                                MultiRange res = new MultiRange(bookName, sheetName, row, startCol, row, endCol, fullRow);
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, null, null, res, null);
                                ++i;
                                if (i <= 255) continue;
                                break;
                            }
                        } else {
                            ranges = new MultiRange(bookName, sheetName, startRow, startCol, endRow - 1, endCol, fullRow);
                            splitGroup = new MultiRange(bookName, sheetName, endRow, startCol, endRow, endCol, fullRow);
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, null, (MultiRange)ranges.clone(), splitGroup, null);
                        }
                    } else {
                        // Labels run through endValid, and each following row is a series.
                        ranges = new MultiRange(bookName, sheetName, startRow, startCol, endValid, endCol, fullRow);
                        for (int row = endValid + 1; row <= endRow; ++row) {
                            MultiRange res = new MultiRange(bookName, sheetName, row, startCol, row, endCol, fullRow);
                            MultiRange ls = (MultiRange)ranges.clone();
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, null, ls, res, null);
                            ++i;
                            if (i <= 255) continue;
                            break;
                        }
                    }
                } else {
                    // The top cell is filled but not a value cell, so every row is its own
                    // unlabelled series.
                    for (int row = startRow; row <= endRow; ++row) {
                        MultiRange res = new MultiRange(bookName, sheetName, row, startCol, row, endCol, fullRow);
                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, cbo, null, null, res, null);
                        ++i;
                        if (i <= 255) continue;
                        break;
                    }
                }
                // lastRange stays null on the paths that build no label range.
                SeriesRangeBuilder.lastRange = ranges;
            } else {
                SeriesRangeBuilder.fillBlockRanges(doorsSheet, cbo, seriesSource, bookName, sheetName, startRow, startCol, endRow, endCol, fullRow, forceMode);
            }
        }
    }

    /**
     * Returns the text after the last "/" or platform separator, or the whole string when there is
     * none. Null gives "".
     */
    public static String getFileName(String s) {
        if (s == null) {
            return "";
        }
        int d = Math.max(s.lastIndexOf("/"), s.lastIndexOf(File.separator));
        return s.substring(d + 1, s.length());
    }

    // This checks whether a set of ranges forms a consistent grid of bands.
    private static boolean isTiledPattern(ArrayList ranges) {
        // Overlapping ranges, or fewer than two, never count as tiled.
        if (ranges == null || ranges.size() < 2 || SeriesRangeBuilder.hasOverlappingRanges(ranges)) {
            return false;
        }

        BasicRange first = (BasicRange)ranges.get(0);
        int sr = first.getStartRow(),  sc = first.getStartColumn();
        int er = first.getEndRow(),    ec = first.getEndColumn();
        int total = ranges.size();

        // Count the ranges sharing the first row band; the range after them
        // has to share the first column band
        int sameRowCount = 1;
        boolean nextBandAligned = false;
        for (int i = 1; i < total; ++i) {
            BasicRange br = (BasicRange)ranges.get(i);
            if (br.getStartRow() == sr && br.getEndRow() == er) {
                ++sameRowCount;
                continue;
            }
            // Only the first range outside the first row band is checked here. The list is read
            // band after band in row-major order.
            nextBandAligned = br.getStartColumn() == sc && br.getEndColumn() == ec;
            break;
        }

        // All in same row band
        if (sameRowCount == total) {
            return true;
        }

        // total must be a whole multiple of the band width. Example: six ranges with three in the
        // first band give two bands, and index band*3+pos.
        if (nextBandAligned && total % sameRowCount <= 0) {
            int numBands = total / sameRowCount;
            ArrayList group = new ArrayList();

            // Check every band after the first
            for (int band = 1; band < numBands; ++band) {
                for (int pos = 0; pos < sameRowCount; ++pos) {
                    int idx = band * sameRowCount + pos;
                    if (idx < total) {
                        group.add(ranges.get(idx));
                    }
                }
                if (!SeriesRangeBuilder.isUniformRanges(group, true)) {
                    return false;
                }
                group.clear();
            }

            // Check every position across all bands
            for (int pos = 0; pos < sameRowCount; ++pos) {
                for (int band = 0; band < numBands; ++band) {
                    int idx = band * sameRowCount + pos;
                    if (idx < total) {
                        group.add(ranges.get(idx));
                    }
                }
                if (!SeriesRangeBuilder.isUniformRanges(group, false)) {
                    return false;
                }
                group.clear();
            }
            return true;
        }
        return false;
    }

    /** Fills data ranges from ranges chosen directly in the worksheet. */
    private static void fillSelectionRanges(DoorsSheet doorsSheet, int attrIndex, int componentType, String workBook,
            int sheetIndex, ArrayList ranges, boolean reverse) {
        Worksheet sheet = DoorsRegistry.getBook(workBook).getSheet(sheetIndex);
        // Fewer than two ranges builds nothing and leaves the static fields untouched.
        if (ranges.size() < 2)
            return;
        MultiRange nameRange = null;
        MultiRange categories = null;
        // Shape 1 reads across the top row of the first range, and shape 2 reads down its left
        // column. Any other shape goes to buildSeriesRanges.
        int shape = classifyRangeList(ranges);
        int added = 0;
        if (shape == 1) {
            int cnt = ranges.size();

            BasicRange anchor = (BasicRange) ranges.get(0);
            int startRow = anchor.getStartRow();
            int startCol = anchor.getStartColumn();
            int endCol = anchor.getEndColumn();
            // An empty top-left cell marks a title prefix. The titles run from startCol up to the
            // column before the first non-empty cell in the anchor's top row.
            if (sheet.getCellValue(startRow, startCol) == null) {
                int col = -1;
                for (int c = startCol + 1; c <= endCol; c++) {
                    if (sheet.getCellValue(startRow, c) != null) {
                        col = c;
                        break;
                    }
                }
                MultiRange titles;
                int first;
                int offset;
                // The whole top row is empty, so all of it becomes titles. The anchor range is
                // then skipped as data (first = 1, one fewer range counted).
                if (col == -1) {
                    titles = new MultiRange(workBook, sheetIndex, startRow, startCol, startRow, endCol, reverse);
                    first = 1;
                    cnt--;
                    offset = 0;
                } else {
                    titles = new MultiRange(workBook, sheetIndex, startRow, startCol, startRow, col - 1, reverse);
                    first = 0;
                    // Example: startCol 2 with the first non-empty cell at column 4 gives titles
                    // over columns 2..3 and an offset of 2 into the data.
                    offset = col - startCol;
                }

                MultiRange result = buildMultiRange(doorsSheet, ranges, first, cnt, true, startRow, startRow,
                        offset, workBook, sheetIndex, reverse);
                cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, titles, null, result, null);
                return;
            }

            int first;
            int offset;
            // A leading run of value cells is split off up to the first non-value cell. If the
            // whole row holds values, the anchor is consumed the same way as an all-empty title
            // row.
            if (isValueCell(sheet, startRow, startCol)) {
                int col = -1;

                for (int c = startCol + 1; c <= endCol; c++) {
                    if (!isValueCell(sheet, startRow, c)) {
                        col = c;
                        break;
                    }
                }

                if (col == -1) {
                    nameRange = new MultiRange(workBook, sheetIndex, startRow, startCol, startRow, endCol, reverse);
                    first = 1;
                    cnt--;
                    offset = 0;
                } else {
                    nameRange = new MultiRange(workBook, sheetIndex, startRow, startCol, startRow, col - 1, reverse);
                    first = 0;
                    offset = col - startCol;
                }
            } else {
                // A non-empty, non-value top-left cell splits nothing off, and nameRange stays null.
                first = 0;
                offset = 0;
            }

            MultiRange result = buildMultiRange(doorsSheet, ranges, first, cnt, true, startRow, startRow,
                    offset, workBook, sheetIndex, reverse);
            // Only shape 2 updates lastRange, so this path leaves it as it was.
            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, nameRange, null, result, null);
        } else if (shape == 2) {
            int cnt = ranges.size();

            // Each row becomes a one-cell series at the anchor's column. Rows of later ranges are
            // also read at startCol, not at their own column.
            BasicRange anchor = (BasicRange) ranges.get(0);
            int startRow = anchor.getStartRow();
            int startCol = anchor.getStartColumn();
            int endRow = anchor.getEndRow();
            if (sheet.getCellValue(startRow, startCol) == null) {
                int row = -1;

                for (int r = startRow + 1; r <= endRow; r++) {
                    if (sheet.getCellValue(r, startCol) != null) {
                        row = r;
                        break;
                    }
                }

                // The empty cells down to the first non-empty one become the categories, and the
                // remaining anchor rows become series. If the column is entirely empty, all of it
                // is categories and only later ranges give series.
                if (row != -1) {
                    categories = new MultiRange(workBook, sheetIndex, startRow, startCol, row - 1, startCol, reverse);

                    // The count is not reset before the loop over later ranges, so the rows below
                    // the title block and the rows of every later range share one budget. If this
                    // loop already stopped, the later loop still appends one series before its own
                    // check ends it.
                    added = 0;
                    for (int r = row; r <= endRow; r++) {
                        MultiRange anchorRange = new MultiRange(workBook, sheetIndex, r, startCol, r, startCol, reverse);
                        // Each series gets its own clone of categories instead of sharing one
                        // instance.
                        MultiRange seriesRange = (MultiRange) categories.clone();
                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, seriesRange,
                                anchorRange, null);
                        added++;
                        // This cap is used by every loop in the class. The count is checked after
                        // the append, so it reaches 256 on the 256th series and the loop ends
                        // there.
                        if (added > 255)
                            break;
                    }
                } else {
                    categories = new MultiRange(workBook, sheetIndex, startRow, startCol, endRow, startCol, reverse);
                }

                // stops all ranges once the series limit is passed
                outer:
                for (int i = 1; i < cnt; i++) {
                    BasicRange next = (BasicRange) ranges.get(i);
                    int nextStartRow = next.getStartRow();
                    int nextEndRow = next.getEndRow();

                    for (int r = nextStartRow; r <= nextEndRow; r++) {
                        MultiRange anchorRange = new MultiRange(workBook, sheetIndex, r, startCol, r, startCol,
                                reverse);
                        MultiRange seriesRange = (MultiRange) categories.clone();
                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, seriesRange,
                                anchorRange, null);
                        added++;

                        if (added > 255)
                            break outer;
                    }
                }

            } else if (isValueCell(sheet, startRow, startCol)) {
                // This is the same split as the empty-corner case, but the categories are the
                // leading run of value cells down to the first non-value cell.
                int row = -1;

                for (int r = startRow + 1; r <= endRow; r++) {
                    if (!isValueCell(sheet, r, startCol)) {
                        row = r;
                        break;
                    }
                }

                // valueCount plays the role of added here and is likewise shared by both loops.
                int valueCount;
                if (row != -1) {
                    categories = new MultiRange(workBook, sheetIndex, startRow, startCol, row - 1, startCol, reverse);
                    valueCount = 0;
                    for (int r = row; r <= endRow; r++) {
                        MultiRange anchorRange = new MultiRange(workBook, sheetIndex, r, startCol, r, startCol, reverse);
                        MultiRange seriesRange = (MultiRange) categories.clone();
                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, seriesRange,
                                anchorRange, null);
                        valueCount++;
                        if (valueCount > 255)
                            break;
                    }
                } else {
                    categories = new MultiRange(workBook, sheetIndex, startRow, startCol, endRow, startCol, reverse);
                    valueCount = 0;
                }

                outer:
                for (int i = 1; i < cnt; i++) {
                    BasicRange next = (BasicRange) ranges.get(i);
                    int nextStartRow = next.getStartRow();
                    int nextEndRow = next.getEndRow();

                    for (int r = nextStartRow; r <= nextEndRow; r++) {
                        MultiRange anchorRange = new MultiRange(workBook, sheetIndex, r, startCol, r, startCol, reverse);
                        MultiRange seriesRange = (MultiRange) categories.clone();
                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, seriesRange,
                                anchorRange, null);
                        valueCount++;

                        if (valueCount > 255)
                            break outer;
                    }
                }
            } else {
                // Every row of every range, the anchor included (i starts at 0), becomes a series
                // without categories.
                int valueCount = 0;
                outer:
                for (int i = 0; i < cnt; i++) {
                    BasicRange next = (BasicRange) ranges.get(i);
                    int nextStartRow = next.getStartRow();
                    int nextEndRow = next.getEndRow();

                    for (int r = nextStartRow; r <= nextEndRow; r++) {
                        MultiRange anchorRange = new MultiRange(workBook, sheetIndex, r, startCol, r, startCol, reverse);
                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, null,
                                anchorRange, null);

                        valueCount++;

                        if (valueCount > 255)
                            break outer;
                    }
                }
            }
            // This is null when the last branch ran, because categories is never assigned there.
            lastRange = categories;
        } else {
            buildSeriesRanges(doorsSheet, attrIndex, componentType, workBook, sheetIndex, ranges, reverse);
        }
    }

    /** Locates the source range recorded for a specific chart series. */
    public static MultiRange findSeriesRange(SeriesSource chartCompo, int seriesIndex, DoorsSheet isheet,
            int chartIndex) {
        // indexOf returning -1 or Integer.MAX_VALUE is treated as not found, and null is returned.
        int index = AttrUtil.getInt(chartCompo.getOthers(), seriesIndex);
        if (index != -1 && index != Integer.MAX_VALUE) {
            // The series' position in getOthers indexes the row object found for this chart, and
            // that element is cast to MultiRange.
            return (MultiRange) isheet.getRowObject(ChartAttrUtil.findSubObjectRow(isheet, chartIndex, 589824))[index];
        }
        return null;
    }

    /** Builds the ranges of a chart from its own sheet and index. */
    public static int buildChartRanges(VChart chart, int ptrChart, int typeChart) {
        return applyChartType(chart, ptrChart, typeChart, 0,
                ChartDataUtils.getSourceSheet(chart.isheet, chart.chartIndex), chart.isheet,
                chart.chartIndex, true, false);
    }

    /**
     * Builds series ranges for one rectangular block; the sub type chooses rows, columns
     * or a category row, else the layout is guessed from the cell contents.
     */
    private static void fillBlockRanges(DoorsSheet doorsSheet, int attrIndex, int componentType, String workBook,
            int sheetIndex, int startRow, int startCol, int endRow, int endCol, boolean reverse, int subType) {
        Worksheet sheet = DoorsRegistry.getBook(workBook).getSheet(sheetIndex);
        // The top-left cell picks the strategy. An empty cell means a label corner; otherwise the
        // layout is inferred from where value cells stop along the right and bottom edges.
        Object cellValue = sheet.getCellValue(startRow, startCol);
        int added = 0;
        MultiRange categories;
        if (cellValue == null) {
            // labelEndCol stays at startCol if the rest of the top row is empty. Otherwise it ends
            // just before the first non-empty cell.
            int firstValueCol = startCol + 1;
            int labelEndCol = startCol;
            for (int c = firstValueCol; c <= endCol; c++) {
                if (sheet.getCellValue(startRow, c) != null) {
                    labelEndCol = c - 1;
                    break;
                }
            }
            // dataRow is the first row below the top with a non-empty cell in column labelEndCol,
            // and stays at firstRow if there is none.
            int firstRow = startRow + 1;
            int dataRow = firstRow;
            for (int r = firstRow; r <= endRow; r++) {
                if (sheet.getCellValue(r, labelEndCol) != null) {
                    dataRow = r;
                    break;
                }
            }
            if (subType != 23) {
                if (subType == 24) {
                    // Here the series run by column. The label column from dataRow down is the
                    // categories, and each value column is a series titled by its cells above
                    // dataRow.
                    categories = new MultiRange(workBook, sheetIndex, dataRow, startCol, endRow, startCol, reverse);
                    int columns = 0;
                    for (int c = firstValueCol; c <= endCol; c++) {
                        MultiRange title = new MultiRange(workBook, sheetIndex, startRow, c, dataRow - 1, c, reverse);
                        MultiRange values = new MultiRange(workBook, sheetIndex, dataRow, c, endRow, c, reverse);
                        MultiRange categoryCopy = (MultiRange) categories.clone();
                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, title, categoryCopy,
                                values, null);
                        columns++;
                        if (columns > 255) {
                            break;
                        }
                    }
                    initialized = false;
                } else {
                    // Example: rows 0..5 and columns 0..4, with the top row filled from column 1
                    // and column 0 filled from row 1, give labelEndCol 0 and dataRow 1. Row 0,
                    // columns 1..4, becomes the categories, and rows 1..5 each become a series
                    // titled by column 0.
                    int valueStartCol = labelEndCol + 1;
                    categories = new MultiRange(workBook, sheetIndex, startRow, valueStartCol, dataRow - 1, endCol,
                            reverse);
                    for (int r = dataRow; r <= endRow; r++) {
                        MultiRange title = new MultiRange(workBook, sheetIndex, r, startCol, r, labelEndCol, reverse);
                        MultiRange values = new MultiRange(workBook, sheetIndex, r, valueStartCol, r, endCol, reverse);
                        MultiRange categoryCopy = (MultiRange) categories.clone();
                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, title, categoryCopy,
                                values, null);
                        if (++added > 255) {
                            break;
                        }
                    }
                }
            } else if (dataRow > firstRow) {
                // Sub type 23 reaches this only when the row below the top is empty in
                // labelEndCol. The top row becomes the categories, and every row below it becomes
                // a series, including rows above dataRow.
                int valueStartCol = labelEndCol + 1;
                categories = new MultiRange(workBook, sheetIndex, startRow, valueStartCol, startRow, endCol, reverse);
                for (int r = firstRow; r <= endRow; r++) {
                    MultiRange title = new MultiRange(workBook, sheetIndex, r, startCol, r, labelEndCol, reverse);
                    MultiRange values = new MultiRange(workBook, sheetIndex, r, valueStartCol, r, endCol, reverse);
                    MultiRange categoryCopy = (MultiRange) categories.clone();
                    cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, title, categoryCopy,
                            values, null);
                    if (++added > 255) {
                        break;
                    }
                }
            } else {
                // Sub type 23 with data starting right below the top row builds nothing and clears
                // lastRange.
                categories = null;
            }
        } else {
            // lastValueRow is the lowest row whose last-column cell is a value. The scan starts at
            // endRow, so it equals endRow exactly when the bottom-right cell is a value.
            int lastValueRow = -1;
            for (int r = endRow; r >= startRow; r--) {
                if (isValueCell(sheet, r, endCol)) {
                    lastValueRow = r;
                    break;
                }
            }
            int beforeEndCol = endCol - 1;
            // lastValueCol is the rightmost column before endCol whose bottom-row cell is a value.
            // The bottom-right cell itself is not looked at here.
            int lastValueCol = -1;
            for (int c = beforeEndCol; c >= startCol; c--) {
                if (isValueCell(sheet, endRow, c)) {
                    lastValueCol = c;
                    break;
                }
            }
            // The bottom-right cell is not a value, so the block is split by the value runs found
            // in the last column and the last row.
            if (lastValueRow != endRow) {
                // Neither edge holds a value. The sub type picks rows, columns or a header row;
                // otherwise the top row serves as categories only for component type 4 with a
                // non-value top-left cell.
                if (lastValueRow == -1 && lastValueCol == -1) {
                    if (subType == 20) {
                        for (int r = startRow; r <= endRow; r++) {
                            MultiRange values = new MultiRange(workBook, sheetIndex, r, startCol, r, endCol, reverse);
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, null,
                                    values, null);
                            if (++added > 255) {
                                break;
                            }
                        }
                        categories = null;
                    } else if (subType == 21) {
                        int columns = 0;
                        for (int c = startCol; c <= endCol; c++) {
                            MultiRange values = new MultiRange(workBook, sheetIndex, startRow, c, endRow, c, reverse);
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, null,
                                    values, null);
                            if (++columns > 255) {
                                break;
                            }
                        }
                        initialized = false;
                        categories = null;
                    } else if (subType == 22) {
                        categories = new MultiRange(workBook, sheetIndex, startRow, startCol, startRow, endCol, reverse);
                        for (int r = startRow + 1; r <= endRow; r++) {
                            MultiRange values = new MultiRange(workBook, sheetIndex, r, startCol, r, endCol, reverse);
                            MultiRange categoryCopy = (MultiRange) categories.clone();
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null,
                                    categoryCopy, values, null);
                            if (++added > 255) {
                                break;
                            }
                        }
                    } else if (componentType == 4 && !isValueCell(sheet, startRow, startCol)) {
                        categories = new MultiRange(workBook, sheetIndex, startRow, startCol, startRow, endCol, reverse);
                        for (int r = startRow + 1; r <= endRow; r++) {
                            MultiRange values = new MultiRange(workBook, sheetIndex, r, startCol, r, endCol, reverse);
                            MultiRange categoryCopy = (MultiRange) categories.clone();
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null,
                                    categoryCopy, values, null);
                            if (++added > 255) {
                                break;
                            }
                        }
                    } else {
                        for (int r = startRow; r <= endRow; r++) {
                            MultiRange values = new MultiRange(workBook, sheetIndex, r, startCol, r, endCol, reverse);
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, null,
                                    values, null);
                            if (++added > 255) {
                                break;
                            }
                        }
                        categories = null;
                    }
                } else if (lastValueRow == -1) {
                    if (subType == 20) {
                        for (int r = startRow; r <= endRow; r++) {
                            MultiRange values = new MultiRange(workBook, sheetIndex, r, startCol, r, endCol, reverse);
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, null,
                                    values, null);
                            if (++added > 255) {
                                break;
                            }
                        }
                        categories = null;
                    } else if (subType == 21) {
                        int columns = 0;
                        for (int c = startCol; c <= endCol; c++) {
                            MultiRange values = new MultiRange(workBook, sheetIndex, startRow, c, endRow, c, reverse);
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, null,
                                    values, null);
                            if (++columns > 255) {
                                break;
                            }
                        }
                        initialized = false;
                        categories = null;
                    } else if (subType == 22) {
                        categories = new MultiRange(workBook, sheetIndex, startRow, startCol, startRow, endCol, reverse);
                        for (int r = startRow + 1; r <= endRow; r++) {
                            MultiRange values = new MultiRange(workBook, sheetIndex, r, startCol, r, endCol, reverse);
                            MultiRange categoryCopy = (MultiRange) categories.clone();
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null,
                                    categoryCopy, values, null);
                            if (++added > 255) {
                                break;
                            }
                        }
                    } else {
                        // Component type 4 with a non-value cell right of the title columns uses
                        // the top row as categories. The early return leaves lastRange set to
                        // them, as the final assignment would.
                        if (componentType == 4) {
                            // lastValueCol is at most endCol - 1, so valueStartCol never passes
                            // endCol.
                            int valueStartCol = lastValueCol + 1;
                            if (!isValueCell(sheet, startRow, valueStartCol)) {
                                categories = new MultiRange(workBook, sheetIndex, startRow, valueStartCol, startRow,
                                        endCol, reverse);
                                for (int r = startRow + 1; r <= endRow; r++) {
                                    MultiRange title = new MultiRange(workBook, sheetIndex, r, startCol, r,
                                            lastValueCol, reverse);
                                    MultiRange values = new MultiRange(workBook, sheetIndex, r, valueStartCol, r,
                                            endCol, reverse);
                                    MultiRange categoryCopy = (MultiRange) categories.clone();
                                    cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, title,
                                            categoryCopy, values, null);
                                    if (++added > 255) {
                                        break;
                                    }
                                }
                                lastRange = categories;
                                return;
                            }
                        }
                        // Otherwise every row, the top row included, is a series titled by columns
                        // startCol..lastValueCol, with no categories.
                        for (int r = startRow; r <= endRow; r++) {
                            MultiRange title = new MultiRange(workBook, sheetIndex, r, startCol, r, lastValueCol,
                                    reverse);
                            MultiRange values = new MultiRange(workBook, sheetIndex, r, lastValueCol + 1, r, endCol,
                                    reverse);
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, title, null,
                                    values, null);
                            if (++added > 255) {
                                break;
                            }
                        }
                        categories = null;
                    }
                } else if (lastValueCol == -1) {
                    if (subType == 20) {
                        for (int r = startRow; r <= endRow; r++) {
                            MultiRange values = new MultiRange(workBook, sheetIndex, r, startCol, r, endCol, reverse);
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, null,
                                    values, null);
                            if (++added > 255) {
                                break;
                            }
                        }
                        categories = null;
                    } else if (subType == 21) {
                        int columns = 0;
                        for (int c = startCol; c <= endCol; c++) {
                            MultiRange values = new MultiRange(workBook, sheetIndex, startRow, c, endRow, c, reverse);
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, null,
                                    values, null);
                            if (++columns > 255) {
                                break;
                            }
                        }
                        initialized = false;
                        categories = null;
                    } else if (subType != 22) {
                        // Categories run down to lastValueRow. For component type 4 with a
                        // non-value top-left cell, they run one row further when at least two rows
                        // remain below. Example: lastValueRow 2 and endRow 6 give categoryEndRow
                        // 3, so rows 4..6 become series.
                        int categoryEndRow = lastValueRow < endRow - 1 && componentType == 4
                                && !isValueCell(sheet, startRow, startCol) ? lastValueRow + 1 : lastValueRow;
                        categories = new MultiRange(workBook, sheetIndex, startRow, startCol, categoryEndRow, endCol,
                                reverse);
                        for (int r = categoryEndRow + 1; r <= endRow; r++) {
                            MultiRange values = new MultiRange(workBook, sheetIndex, r, startCol, r, endCol, reverse);
                            MultiRange categoryCopy = (MultiRange) categories.clone();
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null,
                                    categoryCopy, values, null);
                            if (++added > 255) {
                                break;
                            }
                        }
                    } else if (lastValueRow > startRow) {
                        // Sub type 22 uses the top row as categories only when a value was found
                        // below it; otherwise nothing is built.
                        categories = new MultiRange(workBook, sheetIndex, startRow, startCol, startRow, endCol, reverse);
                        for (int r = startRow + 1; r <= endRow; r++) {
                            MultiRange values = new MultiRange(workBook, sheetIndex, r, startCol, r, endCol, reverse);
                            MultiRange categoryCopy = (MultiRange) categories.clone();
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null,
                                    categoryCopy, values, null);
                            if (++added > 255) {
                                break;
                            }
                        }
                    } else {
                        categories = null;
                    }
                } else if (subType == 20) {
                    for (int r = startRow; r <= endRow; r++) {
                        MultiRange values = new MultiRange(workBook, sheetIndex, r, startCol, r, endCol, reverse);
                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, null, values,
                                null);
                        if (++added > 255) {
                            break;
                        }
                    }
                    categories = null;
                } else if (subType != 21) {
                    if (subType == 22) {
                        categories = new MultiRange(workBook, sheetIndex, startRow, startCol, startRow, endCol, reverse);
                        for (int r = startRow + 1; r <= endRow; r++) {
                            MultiRange values = new MultiRange(workBook, sheetIndex, r, startCol, r, endCol, reverse);
                            MultiRange categoryCopy = (MultiRange) categories.clone();
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null,
                                    categoryCopy, values, null);
                            if (++added > 255) {
                                break;
                            }
                        }
                    } else {
                        // This is the same split as the last-column case, but the titles are
                        // columns startCol..lastValueCol and the categories start at
                        // valueStartCol.
                        int valueStartCol = lastValueCol + 1;
                        int categoryEndRow = lastValueRow < endRow - 1 && componentType == 4
                                && !isValueCell(sheet, startRow, valueStartCol) ? lastValueRow + 1 : lastValueRow;
                        categories = new MultiRange(workBook, sheetIndex, startRow, valueStartCol, categoryEndRow,
                                endCol, reverse);
                        for (int r = categoryEndRow + 1; r <= endRow; r++) {
                            MultiRange title = new MultiRange(workBook, sheetIndex, r, startCol, r, lastValueCol,
                                    reverse);
                            MultiRange values = new MultiRange(workBook, sheetIndex, r, valueStartCol, r, endCol,
                                    reverse);
                            MultiRange categoryCopy = (MultiRange) categories.clone();
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, title,
                                    categoryCopy, values, null);
                            if (++added > 255) {
                                break;
                            }
                        }
                    }
                } else {
                    // Sub type 21 builds one series per column, with no categories.
                    int columns = 0;
                    for (int c = startCol; c <= endCol; c++) {
                        MultiRange values = new MultiRange(workBook, sheetIndex, startRow, c, endRow, c, reverse);
                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, null, values,
                                null);
                        if (++columns > 255) {
                            break;
                        }
                    }
                    initialized = false;
                    categories = null;
                }
            } else if (subType == 20) {
                for (int r = startRow; r <= endRow; r++) {
                    MultiRange values = new MultiRange(workBook, sheetIndex, r, startCol, r, endCol, reverse);
                    cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, null, values, null);
                    if (++added > 255) {
                        break;
                    }
                }
                categories = null;
            } else if (subType != 21) {
                if (subType == 22) {
                    categories = new MultiRange(workBook, sheetIndex, startRow, startCol, startRow, endCol, reverse);
                    for (int r = startRow + 1; r <= endRow; r++) {
                        MultiRange values = new MultiRange(workBook, sheetIndex, r, startCol, r, endCol, reverse);
                        MultiRange categoryCopy = (MultiRange) categories.clone();
                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, categoryCopy,
                                values, null);
                        if (++added > 255) {
                            break;
                        }
                    }
                } else {
                    // lastValueRow equals endRow on this path, so this reads the view attribute of
                    // the bottom-right cell.
                    DCellAttr viewAttribute = sheet.getViewAttribute(lastValueRow, endCol);
                    // categories 4 and 5 (directly or by number format) are not treated as plain values
                    if (viewAttribute.getCategory() != 4 && viewAttribute.getCategory() != 5
                            && (viewAttribute.getFormat() == null
                            || NumberFormatParser.getFormatType(viewAttribute.getFormat()) != 4
                            && NumberFormatParser.getFormatType(viewAttribute.getFormat()) != 5)) {
                        // This builds a single series. Its categories are the last column above
                        // the bottom row, its title is the rest of the bottom row, and its only
                        // value is the bottom-right cell.
                        categories = new MultiRange(workBook, sheetIndex, startRow, endCol, endRow - 1, endCol,
                                reverse);
                        MultiRange title = new MultiRange(workBook, sheetIndex, endRow, startCol, endRow,
                                beforeEndCol, reverse);
                        MultiRange values = new MultiRange(workBook, sheetIndex, endRow, endCol, endRow, endCol,
                                reverse);
                        MultiRange categoryCopy = (MultiRange) categories.clone();
                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, title, categoryCopy,
                                values, null);
                    } else {
                        // When the bottom-right cell falls in those categories, each row becomes a
                        // series without categories.
                        for (int r = startRow; r <= endRow; r++) {
                            MultiRange values = new MultiRange(workBook, sheetIndex, r, startCol, r, endCol, reverse);
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, null,
                                    values, null);
                            if (++added > 255) {
                                break;
                            }
                        }
                        categories = null;
                    }
                }
            } else {
                int columns = 0;
                for (int c = startCol; c <= endCol; c++) {
                    MultiRange values = new MultiRange(workBook, sheetIndex, startRow, c, endRow, c, reverse);
                    cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, null, null, values, null);
                    if (++columns > 255) {
                        break;
                    }
                }
                initialized = false;
                categories = null;
            }
        }
        // Every path that reaches this line records its category range, or null, for later
        // callers.
        lastRange = categories;
    }

    /**
     * Orders ranges by start row, then by start column. Example: (2,5) sorts before (3,0), and
     * (2,1) before (2,5). Ranges with the same start cell compare as 0 whatever their ends.
     */
    private static class RangeOrderComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            BasicRange range1 = (BasicRange)obj1;
            BasicRange range2 = (BasicRange)obj2;

            int rowDiff = range1.getStartRow() - range2.getStartRow();
            int colDiff = range1.getStartColumn() - range2.getStartColumn();
            if (rowDiff < 0 || (rowDiff == 0 && colDiff < 0)) {
                return -1;
            }
            if (rowDiff == 0 && colDiff == 0) {
                return 0;
            }
            return 1;
        }
    }

  public static String getMessage() {
    return message;
  }

  /**
   * Applies a new chart type and sub-type to the chart.
   * Returns 1 when the data does not fit the type, -1 when the ranges were applied again, else 0.
   */
  public static int applyChartType(
      VChart chart, int newType, int newSubType,
      int mode, Worksheet refSheet, DoorsSheet srcSheet, int srcIndex, boolean copyOthers, boolean forceApply)
  {
    int newSchemeType = newType;

    if (isInvalidChartType(newSchemeType)) {
      newSchemeType = 0;
    }
    if (isUnsupportedSubType(newSchemeType, newSubType)) {
      newSubType = 0;
    }

    int oldChartInfo = ChartAttrUtil.readIntSimpleFlag(
      chart.isheet, chart.chartIndex, 196608, 16209, false );

    int oldType;
    int oldSubType;

    // the stored value holds the type in the high word and the sub-type in the low word
    if (oldChartInfo == Integer.MAX_VALUE) {
      // Integer.MAX_VALUE means no stored type, so the chart's own type and sub-type are used.
      oldType = chart.getChartType();
      oldSubType = chart.getChartSubType();
    } else {
      // For example, 589826 (9 << 16 plus 2) splits into type 9, sub-type 2.
      oldSubType = 0xffff & oldChartInfo;
      oldType = oldChartInfo >> 16;
    }
    int oldSchemeType = oldType;

    cachedSources = ChartDataUtils.getObjectsOfType(chart.isheet, chart.chartIndex, 720896);
    int length = (cachedSources == null) ? 0 : cachedSources.length;
    // Type 9 needs an exact source count per sub-type: 3 for sub-type 0, 4 for 1 or 2, and 5 for
    // 3. A null source list counts as 0, so it never fits.
    if ((newSchemeType == 9)
        && (((newSubType == 0) && (length != 3)) || ((newSubType == 3) && (length != 5)) || (((newSubType == 1) || (newSubType == 2)) && (length != 4)))) {
      // The new type is still recorded unless attributes are copied from elsewhere, and 1 reports
      // the mismatch.
      if (!copyOthers) {
        ChartAttrUtil.setOthersInt(
          chart.isheet, chart.chartIndex, 196608, 16209, (newSchemeType << 16) + newSubType );
      }

      return 1;
    }
    int seriesCount = ChartAttrUtil.getNextSeriesValue(chart.isheet, chart.chartIndex);

    // Unchanged type with one series needs no rebuild and nothing is written. Mode 4 always goes
    // on.
    if ((mode != 4) && (seriesCount == 1) && (newSchemeType == oldSchemeType) && (newSubType == oldSubType) &&
      (cachedSources != null) )
    {
      if (newSchemeType == 9) {
        // Type 9 still has to have 3 to 5 sources here, whatever the sub-type.
        if ((length < 3) || (length > 5)) {
          return 1;
        }
      }
      return 0;
    }

    // A negative sub-type is stored as 0, e.g. type 9 with sub-type -1 gives 589824.
    int newChartInfo = (newSchemeType << 16) + ((newSubType < 0) ? 0 : newSubType);

    ChartAttrUtil.setOthersInt(
      chart.isheet, chart.chartIndex, 196608, 16209, newChartInfo );

    // The new type stays stored even when there are no sources; type 9 then reports 1.
    if (cachedSources == null) {
      return (newSchemeType == 9) ? 1 : 0;
    }

    // Removes object 0 of this kind and its title only when bit 0 of the stored value is set.
    if (((chart.getChartType() == 3) || (ChartAttrUtil.getChartAttr16431(chart.isheet, chart.chartIndex) == 2)) &&
      (ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 786432, 0, -187), 0)))
    {
      chart.disposeTitle();
      ChartDataUtils.removeObject(chart.isheet, chart.chartIndex, 786432, 0);
    }
    // For type 2, each series and data point whose referenced value is 1 has attribute -155
    // cleared and then stored again as 0.
    if (newSchemeType == 2) {
      int[] standardKeys = ChartDataUtils.getAllSeriesIndicesFiltered(chart.isheet, chart.chartIndex);
      int[] labelKeys = ChartDataUtils.getDataPointIndices(chart.isheet, chart.chartIndex);
      if (standardKeys != null) {
        int standardLength = standardKeys.length;
        for (int i = 0; i < standardLength; ++i) {
          int othersValue = ChartAttrUtil.readIntAttrStored(
            chart.isheet, chart.chartIndex, 655360, standardKeys[i], 72 );

          if (1 == ChartAttrUtil.readIntAttrChecked(
            chart.isheet, 268435487, othersValue, -155 ) )
          {
            ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 655360, standardKeys[i], -1, 72, true);
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 655360, standardKeys[i], 72, -155, 0);
          }
        }

      }

      if (labelKeys != null) {
        for (int i = 0; i < labelKeys.length; ++i) {
          int othersValue = ChartAttrUtil.readIntAttrStored(
            chart.isheet, chart.chartIndex, 327680, labelKeys[i], 74 );

          if (1 == ChartAttrUtil.readIntAttrChecked(
            chart.isheet, 268435487, othersValue, -155 ) )
          {
            ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 327680, labelKeys[i], -1, 74, true);
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 327680, labelKeys[i], 74, -155, 0);
          }
        }

      }

    }

    int categoriesAxisOrientationType = ChartAttrUtil.readIntAttrWithRow(
      chart.isheet, chart.chartIndex, 196608, 58, -458 );

    // Old types 3 and 6 drop a stored 1 for this attribute; every other old type drops a stored 0.
    if ((oldType == 3) || (oldType == 6)) {
      if (categoriesAxisOrientationType == 1)
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -458, true);
    }
    else if (categoriesAxisOrientationType == 0) {
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -458, true);
    }

    int overlap = ChartAttrUtil.readIntAttrStoredFlag(
      chart.isheet, chart.chartIndex, 196608, -197 );

    // Bit 8 picks the mode passed to findRanges: 1 when set, 2 when clear.
    boolean hasNameOnce = ChartAttrUtil.isBitSet(overlap, 8);

    int oldTypeInfo = (oldType << 16) + oldSubType;
    // From here until the new value is stored again, the chart reads as its old type, including in
    // canMergeSeries and collectChartRanges.
    ChartAttrUtil.setOthersInt(
      chart.isheet, chart.chartIndex, 196608, 16209, oldTypeInfo );

    int categoriesAxisPlotBetweenTicks = ChartAttrUtil.readIntAttrWithRow(
      srcSheet, srcIndex, 196608, 58, -103 );

    // -1 from the source means unset, so the attribute is cleared instead of copied.
    if (categoriesAxisPlotBetweenTicks == -1) {
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -103, true);
    } else {
      ChartAttrUtil.setIntAttrRow(
        chart.isheet, chart.chartIndex, 196608, 58, -103, categoriesAxisPlotBetweenTicks );

    }

    boolean hasUniqueName = canMergeSeries(
      hasNameOnce, chart.isheet, refSheet, chart.chartIndex );

    boolean hasSpecialSeries = false;
    // Only a change into or out of type 4 or 8 counts, and only when canMergeSeries agrees.
    if ((newSchemeType != oldType) && ((
      (newSchemeType == 8) || (newSchemeType == 4) || (oldType == 8) || (oldType == 4)) && 
      (hasUniqueName))) {
      hasSpecialSeries = true;
    }
    boolean bubbleNeedsMerge = false;
    // Old type 9 with sub-type 2 or 3 always has its ranges rebuilt.
    if ((oldType == 9) && (
      (oldSubType == 2) || (oldSubType == 3))) {
      bubbleNeedsMerge = true;
    }
    // true when the series are not in ascending order
    boolean changed = false;
    int seriesIndices[] = ChartDataUtils.getSeriesIndicesFlagged(chart.isheet, chart.chartIndex, false);
    // An empty or one-element list leaves changed false.
    for (int i = 0; i < seriesIndices.length - 1; ++i) {
      if (seriesIndices[i] > seriesIndices[i + 1]) {
        changed = true;
        break;
      }
    }
    ArrayList filteredSeries;
    boolean bubble;
    int applied;
    if ((mode == 4) || (mode == 0)) {
      if (hasSpecialSeries || 
        (bubbleNeedsMerge) || (changed) || (forceApply)) {
        // A negative srcIndex means the chart itself is the source.
        filteredSeries = collectChartRanges(
          (srcIndex < 0) ? chart.isheet : srcSheet, (srcIndex < 0) ? chart.chartIndex : srcIndex, refSheet, 
          (Worksheet) srcSheet.getMainSheet());
        // bubble is true when there is no reference sheet or its save version differs from the
        // chart's. While saving, the snapshot's version is compared instead.
        bubble = (refSheet == null);
        if ((!bubble) && (chart.isheet.getParent().isSaving())) {
          bubble = ((chart.isheet.getParent().createSnapshot().getSaveVersion() == refSheet.getParent()
            .getSaveVersion()) ? false : true);
        }
        else if (!bubble) {
          bubble = ((chart.isheet.getParent().getSaveVersion() == refSheet.getParent().getSaveVersion()) ? false : true);
        }

        findRanges(
          chart.isheet, chart.chartIndex, newSchemeType, refSheet, filteredSeries, hasNameOnce ? 1 : 2, 
          bubble);
        // A non-zero applied makes the method return -1.
        applied = 1;
      }
      else {
        applied = 0;
      }
    }
    else if (mode == 0) {
      if ((newSchemeType != 8) && (oldType != 8) && (!bubbleNeedsMerge) && (!changed))
      {
        applied = 0;
      } else {
        filteredSeries = collectChartRanges(
          (srcIndex < 0) ? chart.isheet : srcSheet, (srcIndex < 0) ? chart.chartIndex : srcIndex, refSheet, 
          (Worksheet) srcSheet.getMainSheet());
        ChartAttrUtil.setOthersInt(
          chart.isheet, chart.chartIndex, 196608, 16209, newChartInfo );

        if (filteredSeries != null) {
          if (!copyOthers) {
            ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, -1, 16210, false);
          }
          bubble = (refSheet == null);
          if ((!bubble) && (chart.isheet.getParent().isSaving())) {
            bubble = ((chart.isheet.getParent().createSnapshot().getSaveVersion() == refSheet.getParent()
              .getSaveVersion()) ? false : true);
          }
          else if (!bubble) {
            bubble = ((chart.isheet.getParent().getSaveVersion() == refSheet.getParent().getSaveVersion())
              ? false : true);
          }

          findRanges(
            chart.isheet, chart.chartIndex, newSchemeType, refSheet, filteredSeries, hasNameOnce ? 1 : 2, 
            bubble);
          applied = 1;
        } else {
          applied = 0;
        }
      }
    }
    else
      applied = 0;

    int schemeValueCount;
    if (newSchemeType == 9) {
      schemeValueCount = cachedSources.length;
      // Sub-type -1 accepts any count from 3 to 5. The other sub-types need the exact counts
      // checked above.
      if (((newSubType == -1) && (schemeValueCount > 2) && (schemeValueCount < 6)) || 
        ((newSubType == 0) && (schemeValueCount == 3)) || 
        (((newSubType == 1) || (newSubType == 2)) && (schemeValueCount == 4)) || 
        ((newSubType == 3) && (schemeValueCount == 5)))
      {
        ChartAttrUtil.setOthersInt(
          chart.isheet, chart.chartIndex, 196608, 16209, newChartInfo );

        setupSeries(chart.isheet, chart.chartIndex, cachedSources, newSubType, srcIndex < 0);

        // schemeValueCount now holds the source chart's packed type and sub-type.
        schemeValueCount = ChartAttrUtil.readIntSimple(
          srcSheet, srcIndex, 196608, 16209 );

        int oldXSubType = 0xffff & schemeValueCount;

        int oldXType = schemeValueCount >> 16;
        // Object 4 is copied from the source only when both the source and the new type are type 9
        // with sub-type 2 or 3.
        if (((newSchemeType == 9) && ((newSubType == 2) || (newSubType == 3)) && 
          (oldXType == 9)) && ((oldXSubType == 2) || (oldXSubType == 3)))
        {
          AbstractDoorsObject pLId = 
            ChartDataUtils.getChartObjectAt(
            srcSheet, srcIndex, 786432, 4);

          if (pLId != null) {
            ChartDataUtils.setObjectAt(chart.isheet, chart.chartIndex, 786432, 4, pLId);
          }

        }

        return applied != 0 ? -1 : 0;
      }

      // A source count that does not fit still rebuilds the series under the new type, and 1 is
      // returned.
      ChartAttrUtil.setOthersInt(
        chart.isheet, chart.chartIndex, 196608, 16209, newChartInfo );

      rebuildSeries(chart.isheet, chart.chartIndex, srcSheet, srcIndex, cachedSources, copyOthers);

      return 1;
    }
    ChartAttrUtil.setOthersInt(
      chart.isheet, chart.chartIndex, 196608, 16209, newChartInfo );

    // Only a positive srcIndex copies this row reference; 0 is skipped like a negative index.
    if ((!copyOthers) && (srcIndex > 0)) {
      schemeValueCount = ChartAttrUtil.findSubObjectRow(srcSheet, srcIndex, 327680);

      // Both 2147483647 and -1 mean no such row.
      if ((schemeValueCount != 2147483647) && (schemeValueCount != -1)) {
        ChartAttrUtil.setOthersInt(
          chart.isheet, chart.chartIndex, 196608, 16205, AttrUtil.copyRow(srcSheet, schemeValueCount, chart.isheet, -1, 0) );

      }

    }

    // Leaving type 13 with sub-type above 1 clears each of these four attributes only while the 3D
    // attribute still holds the value tested.
    if ((oldType == 13) && (oldSubType > 1)) {
      ChartAttributes attribute = chart.getChartArea().getView3dAttr();
      if (attribute.getPerspective() == 0) {
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -69, true);
      }
      if (attribute.getRotation() == 0) {
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -380, true);
      }
      if (attribute.getElevation() == 90) {
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -381, true);
      }
      if (!attribute.isRightAngleAxes()) {
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -103, true);
      }
    }

    // The packed value's high word is the new type, so new types 3 and 6 drop these five
    // attributes.
    if ((newChartInfo >> 16 == 3) || (newChartInfo >> 16 == 6)) {
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, -1, 16424, false);
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, -1, 16425, false);
      ChartDataUtils.clearPointAttr(chart.isheet, chart.chartIndex, 16426);
      ChartDataUtils.clearPointAttr(chart.isheet, chart.chartIndex, 16427);
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, -1, 16423, false);
    }
    if ((newSchemeType == 13) && (newSubType > 1)) {
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -69, true);
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -379, true);
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -380, true);
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -381, true);
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -103, true);
    }

    int trendLineRow = -1;
    int dataLabelRow = -1;
    int chartSeriesOrder;
    if (applied != 0) {
      if (mode != 4)
      {
        // Mode 4 skips this lookup, so no trend-line row is merged for it.
        chartSeriesOrder = ChartAttrUtil.findSubObjectRow(srcSheet, srcIndex, 720896);

        if (copyOthers) {
          if (srcIndex < 0) {
            chartSeriesOrder = -1;
          } else {
            chartSeriesOrder = 
              AttrUtil.copyRow(
              srcSheet, ChartAttrUtil.findSubObjectRow(srcSheet, srcIndex, 720896), srcSheet, -1, 134217728);
          }

          // Every non-null values[j] needs a non-null SeriesSource at the same index in points,
          // which must be at least as long.
          Object[] values = srcSheet.getRowObject(chartSeriesOrder);
          Object[] points = srcSheet.getRowObject(ChartAttrUtil.findSubObjectRow(srcSheet, srcIndex, 720896));

          // Each of the keys 32758 to 32761 is reset on the series and then merged with the value
          // stored on the matching point.
          for (int j = 0; j < values.length; ++j) if (values[j] != null)
            {
              setCellString(srcSheet, (SeriesSource) values[j], null);

              ((SeriesSource) values[j]).setOthers(
                AttrUtil.setInt(
                ((SeriesSource) values[j]).getOthers(), 32758, 
                AttrUtil.getInt(
                ((SeriesSource) points[j]).getOthers(), 32758), true));

              setCellStrings(srcSheet, (SeriesSource) values[j], null);

              ((SeriesSource) values[j]).setOthers(
                AttrUtil.setInt(
                ((SeriesSource) values[j]).getOthers(), 32759, 
                AttrUtil.getInt(
                ((SeriesSource) points[j]).getOthers(), 32759), true));

              setSeriesValues(srcSheet, (SeriesSource) values[j], 32760, null);

              ((SeriesSource) values[j]).setOthers(
                AttrUtil.setInt(
                ((SeriesSource) values[j]).getOthers(), 32760, 
                AttrUtil.getInt(
                ((SeriesSource) points[j]).getOthers(), 32760), true));

              setSeriesValues(srcSheet, (SeriesSource) values[j], 32761, null);

              ((SeriesSource) values[j]).setOthers(
                AttrUtil.setInt(
                ((SeriesSource) values[j]).getOthers(), 32761, 
                AttrUtil.getInt(
                ((SeriesSource) points[j]).getOthers(), 32761), true));
            }
          if (srcIndex < 0) {
            trendLineRow = -1;
          } else {
            trendLineRow = AttrUtil.copyRow(
              srcSheet, ChartAttrUtil.findSubObjectRow(srcSheet, srcIndex, 655360), srcSheet, -1, 134217728);
          }
        }

      } else {
        chartSeriesOrder = -1;
      }

      rebuildSeries(chart.isheet, chart.chartIndex, srcSheet, srcIndex, cachedSources, copyOthers);

      // Only a positive row is merged, so -1 from mode 4 or a missing source is skipped.
      if (chartSeriesOrder > 0)
        mergeTrendLineRow(
          chart.isheet, chart.chartIndex, srcSheet, srcIndex, chartSeriesOrder);
      if ((trendLineRow != -1) && (trendLineRow != 2147483647))
        AttrUtil.linkObject(srcSheet, trendLineRow, srcSheet.getID());
    } else if (srcIndex != -1) {
      if (!copyOthers) {
        int scaleRow = ChartAttrUtil.findSubObjectRow(srcSheet, srcIndex, 851968);

        if ((scaleRow != 2147483647) && (scaleRow != -1)) {
          dataLabelRow = AttrUtil.copyRow(
            srcSheet, scaleRow, 
            chart.isheet, -1, 134217728);

          ChartAttrUtil.setOthersInt(
            chart.isheet, chart.chartIndex, 196608, 16206, dataLabelRow );

        }

      }

      rebuildSeries(chart.isheet, chart.chartIndex, srcSheet, srcIndex, cachedSources, copyOthers);
    }

    // Runs after every rebuild above, so it sees the final series.
    removeUnusedTrendLines(chart.isheet, chart.chartIndex);

    // Legend items are removed only when the type changes into or out of type 13.
    if ((newSchemeType != oldType) && (
      (newSchemeType == 13) || (oldSchemeType == 13)))
    {
      int[] legendItems = ChartDataUtils.getLegendItemIndices(chart.isheet, chart.chartIndex);

      if (legendItems != null) {
        int cnt = legendItems.length;
        for (int k = 0; k < cnt; ++k) {
          ChartDataUtils.removeObject(chart.isheet, chart.chartIndex, 524288, legendItems[k]);
        }

      }

    }

    ChartDataUtils.resetChartStyle(chart.isheet, chart.chartIndex, srcSheet, srcIndex);

    resetTypeAttrs(chart.isheet, chart.chartIndex, -1);

    // Object 4 is kept only when the old type was 9 with sub-type 2 or 3.
    if (((oldType != 9) || ((oldSubType != 2) && (oldSubType != 3))) && 
      (ChartDataUtils.isChartTypeWithLabel(chart.isheet, chart.chartIndex)))
    {
      ChartDataUtils.removeObject(chart.isheet, chart.chartIndex, 786432, 4);
    }

    copyAxisFormat(
      chart.isheet, chart.chartIndex, oldTypeInfo, newChartInfo, srcSheet, srcIndex);

    copyTitleAttributes(
      chart.isheet, chart.chartIndex, oldType, newChartInfo, srcSheet, srcIndex, copyOthers);

    if (ChartDataUtils.isChartTypeWithLabel(chart.isheet, chart.chartIndex)) {
      clampLineValues(chart.isheet, chart.chartIndex);
    }
    // Runs only when old and new types fall on different sides of isValidChartType. Objects 1 and
    // 2 then swap between 0 and 90, and only when their -256 value is below 1.
    if (isValidChartType(newSchemeType, newSubType) != isValidChartType(oldType, oldSubType)) {
      int shadow = ChartAttrUtil.findSubObjectRow(chart.isheet, chart.chartIndex, 786432);

      int index;
      // For a valid new type, object 1 goes from 0 to 90 and object 2 from 90 to 0.
      if ((shadow != 2147483647) && (isValidChartType(newSchemeType, newSubType))) {
        if (ChartAttrUtil.findIndexByOrder(chart.isheet.getRowObject(shadow), 786432, 1) >= 0) {
          index = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, 1, 26, -256);
          int bls = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, 1, 26, -255);
          if ((index < 1) && (bls == 0)) {
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 786432, 1, 26, -255, 90);
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 786432, 1, 26, -256, 0);
          }
        }
        if (ChartAttrUtil.findIndexByOrder(chart.isheet.getRowObject(shadow), 786432, 2) >= 0) {
          index = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, 2, 26, -256);
          int bls = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, 2, 26, -255);
          if ((index < 1) && (bls == 90)) {
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 786432, 2, 26, -255, 0);
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 786432, 2, 26, -256, 0);
          }
        }
      }
      else if (shadow != 2147483647) {
        if (ChartAttrUtil.findIndexByOrder(chart.isheet.getRowObject(shadow), 786432, 2) >= 0) {
          index = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, 2, 26, -256);
          int bls = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, 2, 26, -255);
          if ((index < 1) && (bls == 0)) {
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 786432, 2, 26, -255, 90);
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 786432, 2, 26, -256, 0);
          }
        }
        if (ChartAttrUtil.findIndexByOrder(chart.isheet.getRowObject(shadow), 786432, 1) >= 0) {
          index = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, 1, 26, -256);
          int bls = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, 1, 26, -255);
          if ((index < 1) && (bls == 90)) {
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 786432, 1, 26, -255, 0);
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 786432, 1, 26, -256, 0);
          }
        }
      }
    }
    ChartDataUtils.clearSeriesAttrs(
      chart.isheet, chart.chartIndex, (oldType == 9));

    // -1 tells the caller the ranges were applied again, matching the documented return values.
    return applied == 0 ? 0 : -1;
  }

    private static void fillSeriesRanges(DoorsSheet doorsSheet, int seriesOption, int chartType, String sheetName, int sheetIndex, ArrayList ranges, boolean flag) {

        Worksheet worksheet = DoorsRegistry.getDocument(sheetName).getSheet(sheetIndex);
        int rangeCount = ranges.size();
        // ranges[0] supplies a name range that is cloned for every series. The series themselves
        // come from ranges 1..n-1.
        if (isSingleEmptyCell(ranges, worksheet)) {
            BasicRange first = (BasicRange)ranges.get(0);
            MultiRange nameRange = new MultiRange(sheetName, sheetIndex, first.getStartRow(), first.getStartColumn(), first.getEndRow(), first.getEndColumn(), flag);
            if (chartType != 8)
            {
                int seriesCount = 0;
                outerLoop1:
                for (int i = 1; i < rangeCount; i++) {
                    BasicRange range = (BasicRange)ranges.get(i);
                    int startRow = range.getStartRow();
                    int startCol = range.getStartColumn();
                    int endRow = range.getEndRow();
                    int endCol = range.getEndColumn();
                    for (int row = startRow; row <= endRow; row++) {
                        // Column startCol is the category cell, and columns startCol+1..endCol of
                        // the same row are the values.
                        MultiRange categoryRange = new MultiRange(sheetName, sheetIndex, row, startCol, row, startCol, flag);
                        MultiRange valuesRange = new MultiRange(sheetName, sheetIndex, row, startCol + 1, row, endCol, flag);
                        // Each series gets its own clone rather than the one nameRange instance,
                        // which is also kept in lastRange.
                        MultiRange nameRangeClone = (MultiRange)nameRange.clone();

                        cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, categoryRange, nameRangeClone, valuesRange, null);

                        seriesCount++;
                        // The count is checked after the append, so at most 256 series are added
                        // in this pass before both loops stop.
                        if (seriesCount > 255) {
                            break outerLoop1;
                        }
                    }
                }
            } else { // chart type 8: rows are taken in pairs, the second row giving the series' extra values
                MultiRange categoryRange = null;
                MultiRange valuesRange = null;
                int seriesCount = 0;
                int totalRows = 0;
                boolean nameFirst = true;
                outerLoop2:
                for (int i = 1; i < rangeCount; i++) {
                    BasicRange range = (BasicRange)ranges.get(i);
                    int startRow = range.getStartRow();
                    int startCol = range.getStartColumn();
                    int endRow = range.getEndRow();
                    int endCol = range.getEndColumn();
                    int row;
                    if (!nameFirst)
                    {
                        MultiRange xRange = new MultiRange(sheetName, sheetIndex, startRow, startCol + 1, startRow, endCol, flag);
                        if (i == 1) {
                            setSeriesRange(null, 16239, doorsSheet, seriesOption, xRange);
                        } else {
                            MultiRange nameRangeClone = (MultiRange)nameRange.clone();
                            // categoryRange and valuesRange still hold the previous range's
                            // unpaired last row here, and this range's first row supplies its
                            // extra values.
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, categoryRange, nameRangeClone, valuesRange, xRange);
                        }
                        row = startRow + 1;
                    } else {
                        row = startRow;
                    }
                    for (; row <= endRow; row += 2) {
                        categoryRange = new MultiRange(sheetName, sheetIndex, row, startCol, row, startCol, flag);
                        valuesRange = new MultiRange(sheetName, sheetIndex, row, startCol + 1, row, endCol, flag);
                        MultiRange nameRangeClone = (MultiRange)nameRange.clone();
                        if (row < endRow) {
                            MultiRange yRange = new MultiRange(sheetName, sheetIndex, row + 1, startCol + 1, row + 1, endCol, flag);
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, categoryRange, nameRangeClone, valuesRange, yRange);

                            seriesCount++;
                            if (seriesCount > 255) {
                                break outerLoop2;
                            }
                        } else if (i == rangeCount - 1) {
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, categoryRange, nameRangeClone, valuesRange, null);

                            seriesCount++;
                            if (seriesCount > 255) {
                                break outerLoop2;
                            }
                        }
                    }
                    totalRows += (endRow - startRow + 1);
                    // Pairing runs across range boundaries. nameFirst is true only when an even
                    // number of rows has been consumed, that is, when no row is waiting for a
                    // partner. Example: with ranges of 3 and 2 rows, rows 1-2 pair and row 3
                    // waits. totalRows becomes 3, so the second range's first row completes that
                    // pair and its second row starts a new one.
                    nameFirst = (totalRows % 2 == 0);
                }
            }
            lastRange = nameRange;
        } else { // the x column width is taken from the first series already collected
            int seriesCount = 0;
            Object[] sources = cachedSources;
            if (sources != null && sources.length > 0) {
                SeriesSource firstSource = (SeriesSource)sources[0];
                // The x width comes from the first cached source's 16236 range. It is used only
                // when that range is a single area; otherwise xColsCount stays 0, no x range is
                // built and each whole row from startCol becomes y values.
                MultiRange xRange = findSeriesRange(firstSource, 16236, doorsSheet, seriesOption);
                int xColsCount = 0;
                if (xRange != null &&
                    (xRange.getEndColumns() != null || xRange.getEndRows() != null || xRange.getStartColumns() != null || xRange.getStartRows() != null) &&
                    xRange.getEndColumns().length == 1 && xRange.getEndRows().length == 1 && xRange.getStartColumns().length == 1 && xRange.getStartRows().length == 1) {
                    xColsCount = xRange.getEndColumns()[0] - xRange.getStartColumns()[0] + 1;
                }

                if (chartType != 8)
                {
                    // Without type 8, every row of every range after the first becomes one series,
                    // and its leading xColsCount cells form the x range.
                    for (int k = 1; k < rangeCount; k++) {
                        BasicRange excelRange = (BasicRange)ranges.get(k);
                        int startRow = excelRange.getStartRow();
                        int startCol = excelRange.getStartColumn();
                        int endRow = excelRange.getEndRow();
                        int endCol = excelRange.getEndColumn();
                        for (int row = startRow; row <= endRow; row++) {
                            MultiRange xRange2 = null;
                            if (xColsCount > 0) {
                                // Example: with xColsCount 2 and a row spanning columns 3..8, x
                                // takes columns 3..4 and y takes columns 5..8.
                                xRange2 = new MultiRange(sheetName, sheetIndex, row, startCol, row, startCol + xColsCount - 1, flag);
                            }
                            MultiRange yRange = new MultiRange(sheetName, sheetIndex, row, startCol + xColsCount, row, endCol, flag);
                            MultiRange nameRange = null;
                            if (lastRange != null) {
                                nameRange = (MultiRange)lastRange.clone();
                            }
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, xRange2, null, yRange, null);

                            seriesCount++;
                            if (seriesCount > 255) {
                                return;
                            }
                        }
                    }
                } else {
                    // For type 8 the new rows continue the pairing of the existing list. If the
                    // last cached source has no 16239 range yet, yRangeRow is 0, beforeFirstY is
                    // false and rowCount starts at 1. The first new row then fills that source's
                    // 16239 range, and pairing restarts from the next row. Example: with one 4-row
                    // range, row 1 completes the old source, rows 2-3 form a pair, and row 4 is
                    // appended alone.
                    SeriesSource lastSource = (SeriesSource)cachedSources[cachedSources.length - 1];
                    int yRangeRow = (findSeriesRange(lastSource, 16239, doorsSheet, seriesOption) == null) ? 0 : 1;
                    boolean beforeFirstY = (yRangeRow == 1);
                    int rowCount = yRangeRow ^ 1;
                    int pairCount = 0;
                    MultiRange seriesXRange = null;
                    MultiRange nameRange = null;
                    MultiRange yRange = null;
                    for (int m = 1; m < rangeCount; m++)
                    {
                        BasicRange excelRange = (BasicRange)ranges.get(m);
                        int startRow = excelRange.getStartRow();
                        int startCol = excelRange.getStartColumn();
                        int endRow = excelRange.getEndRow();
                        int endCol = excelRange.getEndColumn();
                        int row;
                        if (!beforeFirstY)
                        {
                            MultiRange yRange2 = new MultiRange(sheetName, sheetIndex, startRow, startCol + xColsCount, startRow, endCol, flag);
                            if (m == 1) {
                                setSeriesRange(lastSource, 16239, doorsSheet, seriesOption, yRange2);
                            } else {
                                if (lastRange != null) {
                                    nameRange = (MultiRange)lastRange.clone();
                                }
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, seriesXRange, nameRange, yRange, yRange2);
                            }
                            row = startRow + 1;
                        } else {
                            row = startRow;
                        }
                        for (; row <= endRow; row += 2)
                        {
                            if (xColsCount > 0) {
                                seriesXRange = new MultiRange(sheetName, sheetIndex, row, startCol, row, startCol + xColsCount - 1, flag);
                            } else {
                                seriesXRange = null;
                            }
                            yRange = new MultiRange(sheetName, sheetIndex, row, startCol + xColsCount, row, endCol, flag);
                            if (lastRange != null) {
                                nameRange = (MultiRange)lastRange.clone();
                            }
                            if (row < endRow) {
                                MultiRange yRange2 = new MultiRange(sheetName, sheetIndex, row + 1, startCol + xColsCount, row + 1, endCol, flag);
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, seriesXRange, nameRange, yRange, yRange2);
                                pairCount++;
                                if (pairCount > 255) {
                                    return;
                                }
                            } else if (m == rangeCount - 1) {
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, seriesXRange, nameRange, yRange, null);
                                pairCount++;
                                if (pairCount > 255) {
                                    return;
                                }
                            }
                        }
                        rowCount += endRow - startRow + 1;
                        beforeFirstY = (rowCount % 2 == 0);
                    }
                }
            }
        }
    }

    /**
     * Scans right of startCol for the first cell that is non-null and for which isValueCell is
     * false. Returns -1 if there is no such cell up to endCol. Otherwise it returns the last
     * column before that cell, still right of startCol, for which isValueCell holds, or startCol
     * when there is none. Example: startCol 0, columns 1-2 value cells and column 3 not gives 2.
     */
    private static int findNonEmptyEnd(Worksheet worksheet, int row, int startCol, int endCol) {
        int c;
        for (c = startCol + 1; c <= endCol && (worksheet.getCellValue(row, c) == null || isValueCell(worksheet, row, c)); c++) {
        }
        if (c > endCol) {
            c = -1;
        }
        if (c >= 0) {
            for (c--; c > startCol; c--) {
                if (isValueCell(worksheet, row, c)) {
                    break;
                }
            }
        }
        else {
            c = -1;
        }
        
        return c;
    }

    /**
     * A null array removes both the stored cell object and the attribute, and does nothing if the
     * attribute is absent. A non-null array overwrites the existing object when the attribute
     * exists, or creates one otherwise. Either way the attribute then holds the returned object
     * id. Integer.MAX_VALUE from AttrUtil.indexOf marks an absent attribute.
     */
    public static void setSeriesValues(DoorsSheet doorsSheet, SeriesSource seriesSource, int seriesAttr, double[] values) {
        if (values == null) {
            int colAttrIndex = AttrUtil.getInt(seriesSource.getOthers(), seriesAttr);
            if (colAttrIndex == Integer.MAX_VALUE) {
                return;
            }
            doorsSheet.modifyCellObject(46, colAttrIndex, null);
            seriesSource.setOthers(AttrUtil.remove(seriesSource.getOthers(), seriesAttr));
        } else {
            int objectId = -1;
            int colAttrIndex = AttrUtil.getInt(seriesSource.getOthers(), seriesAttr);
            if (colAttrIndex != Integer.MAX_VALUE) {
                objectId = doorsSheet.modifyCellObject(46, colAttrIndex, values);
            } else {
                objectId = doorsSheet.setCellObject(46, values);
            }
            seriesSource.setOthers(AttrUtil.setAttr(seriesSource.getOthers(), seriesAttr, objectId, false));
        }
    }

    /**
     * Handles selections whose top-left cell is empty: the cells right of and below that corner
     * delimit the leading block and the series rows. Ranges are read in groups of sameRowCount
     * consecutive entries, with group g starting at index g * sameRowCount. The first range gives
     * the bounds, results are appended to cachedSources, and lastRange ends as the x range.
     */
    private static void buildSeriesRanges(DoorsSheet doorsSheet, int seriesOption, int chartType, String sheetName, int sheetIndex, ArrayList ranges, boolean flag) {
        Worksheet worksheet = DoorsRegistry.getDocument(sheetName).getSheet(sheetIndex);

        BasicRange firstRange = (BasicRange)ranges.get(0);
        int startRow = firstRange.getStartRow();
        int startCol = firstRange.getStartColumn();
        int endRow = firstRange.getEndRow();
        int endCol = firstRange.getEndColumn();

        if (worksheet.getCellValue(startRow, startCol) == null) {
            int sameRowCount = countSameStartRow(ranges);
            // This is integer division. Example: 5 ranges with sameRowCount 2 give 2 groups, which
            // start at ranges 0 and 2.
            int totalGroups = ranges.size() / sameRowCount;

            // first filled cell right of the empty corner cell
            int filledCol = startCol + 1;
            while (filledCol <= endCol && worksheet.getCellValue(startRow, filledCol) == null) {
                filledCol++;
            }
            int xEnd;
            boolean xIsSingleCell;
            // No filled header cell was found. With several ranges per group the header is treated
            // as a single cell. With one range, the last column is kept for values unless the
            // range is only one column wide. Example: columns 1..3 empty right of a corner at
            // column 0, with one range, gives xEnd 2.
            if (filledCol > endCol) {
                xIsSingleCell = (sameRowCount > 1);
                if (!xIsSingleCell && endCol != startCol) {
                    xEnd = endCol - 1;
                } else {
                    xEnd = endCol;
                }
            } else {
                // Example: a corner at column 0 and the first filled header cell at column 2 give
                // xEnd 1, so columns 0..1 form the leading block and xOffset is 2.
                xEnd = filledCol - 1;
                xIsSingleCell = false;
            }

            // first filled cell below the corner cell in column xEnd
            int filledRow = startRow + 1;
            // The same rule applies downwards, but it scans column xEnd, not startCol. Rows
            // yEnd+1..endRow of the first range become series rows.
            while (filledRow <= endRow && worksheet.getCellValue(filledRow, xEnd) == null) {
                filledRow++;
            }
            int yEnd;
            boolean yIsSingleCell;
            if (filledRow > endRow) {
                yIsSingleCell = (totalGroups > 1);
                if (!yIsSingleCell && endRow != startRow) {
                    yEnd = endRow - 1;
                } else {
                    yEnd = endRow;
                }
            } else {
                yEnd = filledRow - 1;
                yIsSingleCell = false;
            }

            int xOffsetCols = xEnd - startCol;
            int xOffset = xOffsetCols + 1;
            MultiRange xRange = null;
            MultiRange nameRange = null;
            MultiRange yRange = null;
            MultiRange nameRangeClone = null;
            if (xIsSingleCell) {
                MultiRange xRangeOther = null;
                MultiRange nameRangeOther = null;
                MultiRange nameRangeCloneOther = null;

                int rowGroupOffset = sameRowCount - 1;
                // This branch passes start index 1 and count sameRowCount - 1, where the other
                // branch passes 0 and sameRowCount.
                xRange = buildMultiRange(doorsSheet, ranges, 1, rowGroupOffset, true, startRow, yEnd, 0, sheetName, sheetIndex, flag);
                if (chartType != 8) {
                    int seriesCount = 0;
                    if (!yIsSingleCell) {
                        for (int row = yEnd + 1; row <= endRow; row++) {
                            MultiRange yCellRange = new MultiRange(sheetName, sheetIndex, row, startCol, row, endCol, flag);
                            yRange = buildMultiRange(doorsSheet, ranges, 1, rowGroupOffset, true, row, row, 0, sheetName, sheetIndex, flag);
                            // Each series gets its own clone instead of sharing the xRange
                            // instance that lastRange keeps.
                            nameRangeClone = (MultiRange)xRange.clone();

                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, yCellRange, nameRangeClone, yRange, null);

                            seriesCount++;
                            if (seriesCount > 255) {
                                break;
                            }
                        }
                    }
                    outerLoop1:
                    for (int g = 1; g < totalGroups; g++) {
                        int baseRowIndex = g * sameRowCount;
                        BasicRange cellRange2 = (BasicRange)ranges.get(baseRowIndex);
                        int sRow = cellRange2.getStartRow();
                        int sCol = cellRange2.getStartColumn();
                        int eRow = cellRange2.getEndRow();
                        int eCol = cellRange2.getEndColumn();
                        while (sRow <= eRow) {
                            MultiRange yCellRange = new MultiRange(sheetName, sheetIndex, sRow, sCol, sRow, eCol, flag);
                            yRange = buildMultiRange(doorsSheet, ranges, baseRowIndex + 1, rowGroupOffset, true, sRow, sRow, 0, sheetName, sheetIndex, flag);
                            nameRangeClone = (MultiRange)xRange.clone();

                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, yCellRange, nameRangeClone, yRange, null);

                            seriesCount++;
                            if (seriesCount > 255) {
                                break outerLoop1;
                            }
                            ++sRow;
                        }
                    }
                } else {
                    int seriesCount = 0;
                    boolean yOnly = true;
                    int rows = 0;
                    if (!yIsSingleCell) {
                        int row = yEnd + 1;
                        boolean hasD = true;
                        while (row <= endRow) {
                            xRangeOther = new MultiRange(sheetName, sheetIndex, row, startCol, row, endCol, flag);
                            nameRangeOther = buildMultiRange(doorsSheet, ranges, 1, rowGroupOffset, true, row, row, 0, sheetName, sheetIndex, flag);
                            nameRangeCloneOther = (MultiRange)xRange.clone();
                            // Type 8 pairs rows, and the second row of a pair is passed as the
                            // fourth range. An unpaired final row is not appended here; hasD turns
                            // false so the next group's first row completes it. When there is no
                            // later group, that row yields no series.
                            if (row < endRow) {
                                MultiRange xRangeNext = buildMultiRange(doorsSheet, ranges, 1, rowGroupOffset, true, row + 1, row + 1, 0, sheetName, sheetIndex, flag);
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, xRangeOther, nameRangeCloneOther, nameRangeOther, xRangeNext);
                                seriesCount++;
                                if (seriesCount > 255) {
                                    break;
                                }
                            } else {
                                hasD = false;
                            }
                            row += 2;
                        }
                        // rows counts the first group's data rows so that the parity check after
                        // each later group knows whether a row is still waiting. Example: yEnd 0
                        // and endRow 5 give 5 rows, which is odd, so one row waits.
                        rows = endRow - yEnd;
                        yOnly = hasD;
                    }
                    outerLoop1:
                    for (int g = 1; g < totalGroups; g++) {
                        int baseRowIndex = g * sameRowCount;
                        BasicRange cellRange2 = (BasicRange)ranges.get(baseRowIndex);
                        int sRow = cellRange2.getStartRow();
                        int sCol = cellRange2.getStartColumn();
                        int eRow = cellRange2.getEndRow();
                        int eCol = cellRange2.getEndColumn();
                        int r;
                        if (!yOnly) {
                            // the unpaired row of the previous group takes this group's first row
                            MultiRange xRangeNext = buildMultiRange(doorsSheet, ranges, baseRowIndex + 1, rowGroupOffset, true, sRow, sRow, 0, sheetName, sheetIndex, flag);
                            nameRangeCloneOther = (MultiRange)xRange.clone();
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, xRangeOther, nameRangeCloneOther, nameRangeOther, xRangeNext);
                            r = sRow + 1;
                        } else {
                            r = sRow;
                        }
                        while (r <= eRow) {
                            xRangeOther = new MultiRange(sheetName, sheetIndex, r, sCol, r, eCol, flag);
                            nameRangeOther = buildMultiRange(doorsSheet, ranges, baseRowIndex + 1, rowGroupOffset, true, r, r, 0, sheetName, sheetIndex, flag);
                            nameRangeCloneOther = (MultiRange)xRange.clone();
                            if (r < eRow) {
                                MultiRange xRangeFollowing = buildMultiRange(doorsSheet, ranges, baseRowIndex + 1, rowGroupOffset, true, r + 1, r + 1, 0, sheetName, sheetIndex, flag);
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, xRangeOther, nameRangeCloneOther, nameRangeOther, xRangeFollowing);
                                seriesCount++;
                                if (seriesCount > 255) {
                                    break outerLoop1;
                                }
                            } else if (g == totalGroups - 1) {
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, xRangeOther, nameRangeCloneOther, nameRangeOther, null);
                                seriesCount++;
                                if (seriesCount > 255) {
                                    break outerLoop1;
                                }
                            }
                            r += 2;
                        }
                        rows += eRow - sRow + 1;
                        yOnly = (rows % 2 == 0);
                    }    
                }
            } else {
                boolean yOnly = true;
                // Here the leading xOffset columns of every row belong to the leading block, which
                // is why the width is passed alongside start index 0 and the full sameRowCount.
                xRange = buildMultiRange(doorsSheet, ranges, 0, sameRowCount, true, startRow, yEnd, xOffset, sheetName, sheetIndex, flag);
                if (chartType != 8) {
                    int seriesCount = 0;
                    if (!yIsSingleCell) {
                        for (int row = yEnd + 1; row <= endRow; row++) {
                            yRange = new MultiRange(sheetName, sheetIndex, row, startCol, row, xEnd, flag);
                            nameRange = buildMultiRange(doorsSheet, ranges, 0, sameRowCount, true, row, row, xOffset, sheetName, sheetIndex, flag);
                            nameRangeClone = (MultiRange)xRange.clone();

                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, yRange, nameRangeClone, nameRange, null);

                            seriesCount++;
                            if (seriesCount > 255) {
                                break;
                            }
                        }
                    }
                    outerLoop1:
                    for (int g = 1; g < totalGroups; g++) {
                        int baseRowIndex = g * sameRowCount;
                        BasicRange cellRange2 = (BasicRange)ranges.get(baseRowIndex);
                        int sRow = cellRange2.getStartRow();
                        int sCol = cellRange2.getStartColumn();
                        int eRow = cellRange2.getEndRow();
                        cellRange2.getEndColumn();
                        while (sRow <= eRow) {
                            yRange = new MultiRange(sheetName, sheetIndex, sRow, sCol, sRow, xEnd, flag);
                            // Later groups measure the leading width from their own start column,
                            // so it can differ from xOffset. Example: xEnd 3 and sCol 2 give a
                            // width of 2.
                            nameRange = buildMultiRange(doorsSheet, ranges, baseRowIndex, sameRowCount, true, sRow, sRow, xEnd - sCol + 1, sheetName, sheetIndex, flag);
                            nameRangeClone = (MultiRange)xRange.clone();

                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, yRange, nameRangeClone, nameRange, null);

                            seriesCount++;
                            if (seriesCount > 255) {
                                break outerLoop1;
                            }
                            sRow++;
                        }
                    }
                } else {
                    int seriesCount = 0;
                    int rowTotal = 0;
                    if (!yIsSingleCell) {
                        boolean hasD = true;
                        for (int row = yEnd + 1; row <= endRow; row += 2) {
                            yRange = new MultiRange(sheetName, sheetIndex, row, startCol, row, xEnd, flag);
                            nameRange = buildMultiRange(doorsSheet, ranges, 0, sameRowCount, true, row, row, xOffset, sheetName, sheetIndex, flag);
                            nameRangeClone = (MultiRange)xRange.clone();
                            if (row < endRow) {
                                MultiRange xRangeNext = buildMultiRange(doorsSheet, ranges, 0, sameRowCount, true, row + 1, row + 1, xOffset, sheetName, sheetIndex, flag);
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, yRange, nameRangeClone, nameRange, xRangeNext);
                                seriesCount++;
                                if (seriesCount > 255) {
                                    break;
                                }
                            } else {
                                hasD = false;
                            }
                        }
                        yOnly = hasD;
                        rowTotal = endRow - yEnd;
                    }
                    outerLoop1:
                    for (int g = 1; g < totalGroups; g++) {
                        int baseRowIndex = g * sameRowCount;
                        BasicRange cellRange2 = (BasicRange)ranges.get(baseRowIndex);
                        int sRow = cellRange2.getStartRow();
                        int sCol = cellRange2.getStartColumn();
                        int eRow = cellRange2.getEndRow();
                        cellRange2.getEndColumn();
                        int r;
                        if (!yOnly) {
                            // the unpaired row of the previous group takes this group's first row
                            MultiRange xRangeNext = buildMultiRange(doorsSheet, ranges, baseRowIndex, sameRowCount, true, sRow, sRow, xEnd - sCol + 1, sheetName, sheetIndex, flag);
                            nameRangeClone = (MultiRange)xRange.clone();
                            cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, yRange, nameRangeClone, nameRange, xRangeNext);
                            r = sRow + 1;
                        } else {
                            r = sRow;
                        }
                        while (r <= eRow) {
                            yRange = new MultiRange(sheetName, sheetIndex, r, sCol, r, xEnd, flag);
                            int width = xEnd - sCol + 1;
                            nameRange = buildMultiRange(doorsSheet, ranges, baseRowIndex, sameRowCount, true, r, r, width, sheetName, sheetIndex, flag);
                            nameRangeClone = (MultiRange)xRange.clone();
                            if (r < eRow) {
                                MultiRange xRangeNext = buildMultiRange(doorsSheet, ranges, baseRowIndex, sameRowCount, true, r + 1, r + 1, width, sheetName, sheetIndex, flag);
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, yRange, nameRangeClone, nameRange, xRangeNext);
                                seriesCount++;
                                if (seriesCount > 255) {
                                    break outerLoop1;
                                }
                            } else if (g == totalGroups - 1) {
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, yRange, nameRangeClone, nameRange, null);
                                seriesCount++;
                                if (seriesCount > 255) {
                                    break outerLoop1;
                                }
                            }
                            r += 2;
                        }
                        rowTotal += eRow - sRow + 1;
                        yOnly = (rowTotal % 2 == 0);
                    }    
                }
            }
            // lastRange keeps this x range so that fillSeriesRanges can clone it into type 8
            // series added later.
            lastRange = xRange;
        } else {
            // A filled top-left cell skips all of the above, and splitRanges handles the selection
            // instead.
            splitRanges(doorsSheet, seriesOption, chartType, sheetName, sheetIndex, ranges, worksheet, flag);
        }
    }

    /**
     * Returns the shared array itself, not a copy, or null while nothing has been stored.
     */
    public static Object[] getSources() {
        return cachedSources;
    }

    /**
     * A null range removes attrKey, so seriesSource must then be non-null. Otherwise the id
     * returned by appendMultiRange is stored under attrKey.
     */
    public static void setSeriesRange(SeriesSource seriesSource, int attrKey, DoorsSheet doorsSheet, int seriesOption, MultiRange multiRange) {
        if (multiRange == null) {
            seriesSource.setOthers(AttrUtil.remove(seriesSource.getOthers(), attrKey));
            return;
        }
        seriesSource.setOthers(AttrUtil.setAttr(seriesSource.getOthers(), attrKey,
                appendMultiRange(doorsSheet, seriesOption, multiRange), false));
    }
}
