package emo.chart.dialog.wizard;
import emo.chart.model.SeriesDataReader;
import emo.commonkit.AttributeKit;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;
import java.util.ArrayList;

/**
 * Builds chart series sources from worksheet ranges and points stored ranges back at a worksheet.
 * State lives in static fields, so all calls share cachedSources and lastRange.
 */
public class SeriesRangeBuilder {
    private static Object[] cachedSources;
    private static MultiRange lastRange;
    private static String message = "";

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
        Object[] sources = emo.chart.model.SeriesModel.getObjects(plotArea, postion, 720896);
        // A null or empty source list leaves everything unchanged.
        if (sources != null && sources.length != 0) {
            // The mode is stored above bit 16 of the attribute.
            int seriesMode = AttributeKit.getAttribute(plotArea, postion, 196608, 16209) >> 16;
            Object[] rowObjects = plotArea.getRowObject(AttributeKit.getAttribute(plotArea, postion, 196608, 16210));
            int count = sources.length;
            String[] texts = null;
            for (int i = 0; i < count; i++) {
                SeriesSource source = (SeriesSource) sources[i];
                // each bit marks one range kept for the source
                int rangeMask = AttrUtil.getValue(source.getOthers(), 16240);
                // A mask of Integer.MAX_VALUE ends the whole method, not just this source, so
                // sources after it are left untouched.
                if (rangeMask == Integer.MAX_VALUE) {
                    return;
                }
                // Bits 0 to 3 pick the ranges whose indexes are read from attributes 16236 to
                // 16239 in turn; each chosen range is retargeted, and when it has flag bit 0x10000
                // its current data is also written back to the source.
                if ((rangeMask & 1) == 1) {
                    MultiRange range = (MultiRange) rowObjects[AttrUtil.getValue(source.getOthers(), 16236)];
                    setRangeTarget(plotArea, range, objWorksheetRangeRef, startRow, startCellColumn);
                    if ((range.getFlag() & 0x10000) == 65536) {
                        setCellString(plotArea, source, SeriesDataReader.getSeriesText(plotArea, postion, source.getIndex()));
                    }
                }
                if ((rangeMask >> 1 & 1) == 1) {
                    MultiRange range = (MultiRange) rowObjects[AttrUtil.getValue(source.getOthers(), 16237)];
                    setRangeTarget(plotArea, range, objWorksheetRangeRef, startRow, startCellColumn);
                    if ((range.getFlag() & 0x10000) == 65536) {
                        // Mode 4 reads categories per series; other modes use the first row of the
                        // shared texts.
                        if (seriesMode == 4) {
                            texts = SeriesDataReader.getSeriesTexts(plotArea, postion, source.getIndex(), -1, null);
                        } else {
                            String[][] allTexts = SeriesDataReader.getAllTexts(plotArea, postion, -1);
                            if (allTexts != null) {
                                texts = allTexts[0];
                            }
                        }
                        setCellStrings(plotArea, source, texts);
                    }
                }
                if ((rangeMask >> 2 & 1) == 1) {
                    MultiRange range = (MultiRange) rowObjects[AttrUtil.getValue(source.getOthers(), 16238)];
                    setRangeTarget(plotArea, range, objWorksheetRangeRef, startRow, startCellColumn);
                    if ((range.getFlag() & 0x10000) == 65536) {
                        setSeriesValues(plotArea, source, 32760, SeriesDataReader.getSeriesValues(plotArea, postion, source.getIndex(), -1));
                    }
                }
                if ((rangeMask >> 3 & 1) == 1) {
                    MultiRange range = (MultiRange) rowObjects[AttrUtil.getValue(source.getOthers(), 16239)];
                    setRangeTarget(plotArea, range, objWorksheetRangeRef, startRow, startCellColumn);
                    if ((range.getFlag() & 0x10000) == 65536) {
                        setSeriesValues(plotArea, source, 32761, SeriesDataReader.getExtraValues(plotArea, postion, source.getIndex(), -1));
                    }
                }
            }
        }
    }
}
