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
import java.util.Vector;

/**
 * Converts between chart series and worksheet ranges. The state below is static and shared by all
 * callers; buildRanges resets it at the start of each call.
 */
public class SeriesRangeBuilder {

    /**
     * Series sources appended during the current build; null until the first one is added.
     */
    private static Object[] seriesSources;

    private static MultiRange lastRange;

    private static String message = "";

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
     * (fillRanges). The results are appended to seriesSources, and lastRange is set for some
     * shapes.
     */
    private static void addCellRanges(DoorsSheet doorsSheet, int num, String bookname, int sheetID, int beginRow, int beginColumn, int endRow, int endColumn, boolean flag) {
        Worksheet worksheet = DoorsRegistry.getBook(bookname).getSheet(sheetID);

        Object cellValue = worksheet.getCellValue(beginRow, beginColumn);

        if (beginRow == endRow && beginColumn == endColumn) {
            if (cellValue != null) {
                MultiRange valueRange = new MultiRange(bookname, sheetID, beginRow, beginColumn, endRow, endColumn, flag);

                seriesSources = appendSeriesSource(seriesSources, doorsSheet, num, null, null, valueRange, null);
            }
        } else if (beginRow == endRow) {
            if (isValueCell(worksheet, beginRow, beginColumn)) {
                MultiRange categoryRange = new MultiRange(bookname, sheetID, beginRow, beginColumn, endRow, beginColumn, flag);

                MultiRange valueRange = new MultiRange(bookname, sheetID, beginRow, beginColumn + 1, endRow, endColumn, flag);

                seriesSources = appendSeriesSource(seriesSources, doorsSheet, num, categoryRange, null, valueRange, null);
            } else {
                MultiRange valueRange = new MultiRange(bookname, sheetID, beginRow, beginColumn, endRow, endColumn, flag);

                seriesSources = appendSeriesSource(seriesSources, doorsSheet, num, null, null, valueRange, null);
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

                        seriesSources = appendSeriesSource(seriesSources, doorsSheet, num, null, nameRange, valueRange, bubbleRange);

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

                        seriesSources = appendSeriesSource(seriesSources, doorsSheet, num, null, null, valueRange, bubbleRange);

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

                    seriesSources = appendSeriesSource(seriesSources, doorsSheet, num, categoryRange, null, valueRange, bubbleRange);
                } else {
                    MultiRange valueRange = new MultiRange(bookname, sheetID, beginRow, beginColumn, beginRow, endColumn, flag);

                    MultiRange bubbleRange = new MultiRange(bookname, sheetID, endRow, beginColumn, endRow, endColumn, flag);

                    seriesSources = appendSeriesSource(seriesSources, doorsSheet, num, null, null, valueRange, bubbleRange);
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
                    seriesSources = appendSeriesSource(seriesSources, doorsSheet, num, categoryRange, headCopy, valueRange, headRange);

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

                            seriesSources = appendSeriesSource(seriesSources, doorsSheet, num, rowCategory, headCopy, valueRange, bubbleRange);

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

                            seriesSources = appendSeriesSource(seriesSources, doorsSheet, num, null, headCopy, valueRange, bubbleRange);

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

            seriesSources = appendSeriesSource(seriesSources, doorsSheet, num, multiRange1, multiRange5, multiRange2, multiRange3);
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

                        seriesSources = appendSeriesSource(seriesSources, doorsSheet, num, null, null, multiRange1, multiRange3);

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

                        seriesSources = appendSeriesSource(seriesSources, doorsSheet, num, multiRange1, null, multiRange2, multiRange3);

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

                seriesSources = appendSeriesSource(seriesSources, doorsSheet, num, null, multiRange6, multiRange1, multiRange2);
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
        seriesSources = null;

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

            if (buildRangeResult(doorsSheet, num, rangeType, worksheet, rangeList, index, isMultyRange, flag) == true) {
                message = formatRangeList(worksheet1, rangeList, worksheet);
            }

            // The cap is checked once the whole build is done, and every series loop stops only
            // after count passes MAX_SERIES_COUNT. A column of 600 value rows therefore stops at
            // 256 appended series, and 256 > 255 makes this call discard everything and return
            // 10806.
            if (seriesSources != null && seriesSources.length > MAX_SERIES_COUNT) {
                seriesSources = null;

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

                        for (int k2 = 0; k2 < catDataCount; k2++) {
                            xMultyIndex = new BasicRange(multiRange.getStartRows()[k2], multiRange.getStartColumns()[k2], multiRange.getEndRows()[k2], multiRange.getEndColumns()[k2]);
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

                    int element4 = multiRange.getStartColumns().length;
                    if (element4 != 1 && isMultyRange) {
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
                    for (int n = 1; n < element4; n++) {
                        basicRange = new BasicRange(multiRange.getStartRows()[n], multiRange.getStartColumns()[n], multiRange.getEndRows()[n], multiRange.getEndColumns()[n]);
                        rangeVector = mergeRange(rangeVector, worksheet, basicRange);
                    }
                }

                if ((seriesFlags >> 1 & 1) == 1) {
                    multiRange = findSeriesRange((SeriesSource) dataSources[i], 16237, doorsSheet, num);

                    if (multiRange != null) {
                        int element4 = multiRange.getStartColumns().length;
                        if (element4 != 1 && isMultyRange) {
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

                        for (int n = 1; n < element4; n++) {
                            rangeVector = mergeRange(rangeVector, worksheet,
                                    new BasicRange(multiRange.getStartRows()[n], multiRange.getStartColumns()[n], multiRange.getEndRows()[n], multiRange.getEndColumns()[n]));
                        }
                    }
                }

                if ((seriesFlags >> 3 & 1) == 1) {
                    multiRange = findSeriesRange((SeriesSource) dataSources[i], 16239, doorsSheet, num);

                    if (multiRange != null) {
                        int element4 = multiRange.getStartColumns().length;
                        if (element4 != 1 && isMultyRange) {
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

                        for (int n = 1; n < element4; n++) {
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
}
