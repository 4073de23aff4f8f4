package emo.chart.dialog.wizard;

import emo.commonkit.UndoHelper;
import emo.commonkit.number.NumberFormatParser;
import emo.commonobj.CellReference;
import emo.commonobj.DCellAttr;
import emo.commonobj.chart.MultiRange;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

// Builds the series range sources for the chart wizard from a sheet selection.
public class SeriesRangeBuilder {
    /**
     * Holds what the last buildRangesMode call built. It is cleared at the start of that call and
     * replaced by each appendSeriesSource result.
     */
    private static Object[] cachedSources;
    /**
     * Set only by single-column builds, and reset to null at the start of every build.
     */
    private static MultiRange lastRange;
    /**
     * Starts true and is set false only after the single-row mode 11 and mode 13 paths. Nothing
     * here sets it back.
     */
    private static boolean initialized = true;
    public static int count = 0;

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
                addr.sheetName = sheetName;
                addr.sheetLabel = sheetLabel;
                addr.startRow = brg.getStartRow();
                addr.startColumn = brg.getStartColumn();
                addr.endRow = brg.getEndRow();
                addr.endColumn = brg.getEndColumn();
                // A one-cell range gets end -1 so it is written as a single cell rather than as a
                // range from a cell to itself.
                if (addr.startRow == addr.endRow && addr.startColumn == addr.endColumn) {
                    addr.endRow = -1;
                    addr.endColumn = -1;
                }
                addr.startRowFlag = UndoHelper.isDataTableRcMode();
                addr.startColumnFlag = UndoHelper.isDataTableRcMode();
                addr.endRowFlag = UndoHelper.isDataTableRcMode();
                addr.endColumnFlag = UndoHelper.isDataTableRcMode();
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
     * pass it on to fillCellRanges.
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
                SeriesRangeBuilder.fillCellRanges(doorsSheet, cbo, seriesSource, bookName, sheetName, startRow, startCol, endRow, endCol, fullRow, forceMode);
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
}
