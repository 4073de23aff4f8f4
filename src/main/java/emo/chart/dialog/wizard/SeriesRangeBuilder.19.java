package emo.chart.dialog.wizard;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;
import java.util.ArrayList;
import java.util.Comparator;

// Splits the selected cell ranges into per-series sources for the chart wizard.
public class SeriesRangeBuilder {
    /**
     * This array is shared by every call. Each append replaces it with the array
     * appendSeriesSource returns, so series from successive calls accumulate here.
     */
    private static Object[] cachedSources = null;
    /**
     * Holds the range from the most recent build, either the name range or the x range, which
     * later calls clone into the series they add.
     */
    private static MultiRange lastRange = null;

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
                    int count2 = 0;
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
                                count2++;
                                if (count2 > 255) {
                                    return;
                                }
                            } else if (m == rangeCount - 1) {
                                cachedSources = appendSeriesSource(cachedSources, doorsSheet, seriesOption, seriesXRange, nameRange, yRange, null);
                                count2++;
                                if (count2 > 255) {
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
            int colAttrIndex = AttrUtil.indexOf(seriesSource.getOthers(), seriesAttr);
            if (colAttrIndex == Integer.MAX_VALUE) {
                return;
            }
            doorsSheet.modifyCellObject(46, colAttrIndex, null);
            seriesSource.setOthers(AttrUtil.removeAttr(seriesSource.getOthers(), seriesAttr));
        } else {
            int objectId = -1;
            int colAttrIndex = AttrUtil.indexOf(seriesSource.getOthers(), seriesAttr);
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
                    int count2 = 0;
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
                        count2 = endRow - yEnd;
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
                        count2 += eRow - sRow + 1;
                        yOnly = (count2 % 2 == 0);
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
            seriesSource.setOthers(AttrUtil.removeAttr(seriesSource.getOthers(), attrKey));
            return;
        }
        seriesSource.setOthers(AttrUtil.setAttr(seriesSource.getOthers(), attrKey,
                appendMultiRange(doorsSheet, seriesOption, multiRange), false));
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
}
