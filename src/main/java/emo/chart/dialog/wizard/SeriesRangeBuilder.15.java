package emo.chart.dialog.wizard;
import emo.commonobj.chart.MultiRange;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;
import java.util.ArrayList;

/**
 * Splits a chart wizard selection into per-series data sources. cachedSources and lastRange are
 * static, so every caller shares them; each call appends to cachedSources and replaces lastRange.
 */
public class SeriesRangeBuilder {

    /** 系列选区拆分出来的数据源缓存。 */
    private static Object[] cachedSources;

    /** 最近构建的分类选区, 没有时为 null。 */
    private static MultiRange lastRange;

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
}
