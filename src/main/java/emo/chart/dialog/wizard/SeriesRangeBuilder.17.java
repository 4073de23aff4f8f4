package emo.chart.dialog.wizard;

import emo.chart.control.VChart;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.number.NumberFormatParser;
import emo.commonobj.DCellAttr;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;
import java.util.ArrayList;

/**
 * Builds data ranges for chart series.
 */
public class SeriesRangeBuilder {
    /**
     * Results live in static fields. Each builder call appends its series to cachedSources, and
     * lastRange holds the category range from the latest call that sets it.
     */
    private static Object[] cachedSources;
    private static MultiRange lastRange;
    /**
     * Every branch that builds one series per column clears this flag. Row-wise branches leave it
     * unchanged.
     */
    private static boolean initialized = true;
    public static int count;

    /** Fills data ranges from ranges chosen directly in the worksheet. */
    private static void fillSelectionRanges(DoorsSheet doorsSheet, int attrIndex, int componentType, String workBook,
            int sheetIndex, ArrayList ranges, boolean reverse) {
        Worksheet sheet = DoorsRegistry.getBook(workBook).getSheet(sheetIndex);
        // Fewer than two ranges builds nothing and leaves the static fields untouched.
        if (ranges.size() < 2)
            return;
        MultiRange series1 = null;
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
                    series1 = new MultiRange(workBook, sheetIndex, startRow, startCol, startRow, endCol, reverse);
                    first = 1;
                    cnt--;
                    offset = 0;
                } else {
                    series1 = new MultiRange(workBook, sheetIndex, startRow, startCol, startRow, col - 1, reverse);
                    first = 0;
                    offset = col - startCol;
                }
            } else {
                // A non-empty, non-value top-left cell splits nothing off, and series1 stays null.
                first = 0;
                offset = 0;
            }

            MultiRange result = buildMultiRange(doorsSheet, ranges, first, cnt, true, startRow, startRow,
                    offset, workBook, sheetIndex, reverse);
            // Only shape 2 updates lastRange, so this path leaves it as it was.
            cachedSources = appendSeriesSource(cachedSources, doorsSheet, attrIndex, series1, null, result, null);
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
        int index = AttrUtil.indexOf(chartCompo.getOthers(), seriesIndex);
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
                            || NumberFormatParser.getFormatCategory(viewAttribute.getFormat()) != 4
                            && NumberFormatParser.getFormatCategory(viewAttribute.getFormat()) != 5)) {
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
}
