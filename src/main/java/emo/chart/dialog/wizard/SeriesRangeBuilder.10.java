package emo.chart.dialog.wizard;

import app.chart.render.AppUtil;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.number.NumberFormatParser;
import emo.commonobj.DCellAttr;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;
import java.util.ArrayList;

/**
 * Build results live in static fields shared by all callers. Each build overwrites them.
 */
public class SeriesRangeBuilder {
    private static MultiRange lastRange = null;
    private static Object[] cachedSources = null;
    private static boolean initialized = true;
    public static int count = 0;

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
    public static void applyBorderStyle(DoorsSheet sheet, int chartId, int borderType, int borderStyle) {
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
        Worksheet ws = DoorsRegistry.getWorkbook(formula).getSheet(sheetName);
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
                            if (areValueCells(ws, firstCol, dataStart, lastRow)) {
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
            buildAreaRanges(sheet, chartId, selectionType, formula, sheetName, firstRow, firstCol, lastRow, lastCol, rowReference, defaultOrientation);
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
        int groupCount = ChartAttrUtil.nextSeriesOrder(sheet, chartId);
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
}
