package emo.chart.dialog.wizard;

import emo.commonkit.number.NumberFormatParser;
import emo.commonobj.DCellAttr;
import emo.commonobj.chart.MultiRange;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;
import java.util.ArrayList;

/**
 * 数据范围获取类
 *
 */
public class SeriesRangeBuilder {

    /**
     * Series sources built so far. Each call to appendSeriesSource replaces it with the array it
     * returns, so new series are added after the earlier ones.
     */
    private static Object[] cachedSources;

    /**
     * Category range built by the last collectRanges call. It is null when that call built none,
     * as with chart types 20 and 21.
     */
    private static MultiRange lastRange;

    /* 当前序列源如果是按行 初始化为true */
    private static boolean initialized = true;

    public static int count;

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
}
