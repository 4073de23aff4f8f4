package emo.chart.dialog.wizard;

import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;
import java.util.ArrayList;
import java.util.Vector;

// Builds series ranges from a grid of cells and collects them into the cached sources.
public class SeriesRangeBuilder {

    /**
     * These are static, so each splitRanges call replaces what the previous call left here.
     */
    private static Object[] cachedSources = null;
    private static MultiRange lastRange = null;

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
        int attrIndex = AttrUtil.getIndex(source.getOthers(), position);
        // A null stored object comes back as null. Any other object that is not a double[] throws
        // ClassCastException.
        return (double[]) doorsSheet.getCellObject(46, attrIndex);
    }

    private static Vector getNameVector(String name, Worksheet sheet, int start, int end) {
        sheet.getBook().getNameStack(sheet, name);
        return new Vector<>();
    }
}
