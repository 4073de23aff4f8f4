/*
 * Indexes dependency chains by the cell range they watch, so that the chains whose ranges
 * intersect a changed range can be collected without scanning every dependency. Each range is
 * placed at the finest of the grid levels 1 to 10 whose cell holds both its corners, or in one
 * whole-sheet bucket sized by shift pair 0 when even a level 1 cell is too small. Within a level,
 * buckets live in per-row sparse arrays and are chosen by the range's start cell. Each GridBucket
 * keeps chains in a sorted list and, when a seventeenth arrives, spreads them into sixteen row
 * bands or four column bands of its cell. Chains with equal ranges share one RecalcChain, and
 * deletion repeats the same level and bucket choice so it finds what insertion stored.
 */
package emo.ss.calc.recalc;

import emo.doors.BasicRange;
import emo.interfaces.ss.Worksheet;

import java.util.ArrayList;

/**
 * 管理相关性node插入方式和存储结构体
 * 相关性node的插入方式依靠（被）引用cell区域覆盖cell数的多少决定
 * 相关性node的存储结构体为网格状存储
 */
public class RangeIndex {

    /**
     * Row shift per grid level. Index 0 sizes only the whole-sheet bucket; indices 1 to 10 give
     * level cells 2^shift rows tall, so a higher index means a finer grid (level 1 cells are
     * 262144 rows, level 10 cells 32). This array and COL_SHIFTS must keep the same length because
     * the level search indexes both with one counter.
     */
    private static final int[] ROW_SHIFTS = {
        20,
        18,
        16,
        14,
        12,
        10, 9, 8, 7, 6, 5};
    /**
     * Column shift per level, paired by index with ROW_SHIFTS: level 1 cells are 4096 columns
     * wide, level 10 cells 4 columns.
     */
    private static final int[] COL_SHIFTS = {
        14,
        12,
        10,
        9, 8, 7, 6, 5, 4, 3, 2};

    /**
     * 最大网格
     */
    private GridLevel.GridBucket wholeSheet;
    /**
     * 分级网格
     */
    private GridLevel[] levels;

    /**
     * 插入节点（被引用cell red,相关性运算）到dependency的存储结构体中
     * 此方法被modifyDependency调用
     */
    private void insertDependency(BasicRange dependee, Worksheet wksht,
                                  RecalcListener chain, boolean insert) {
        // A fresh one-node chain is built on every call; if the chosen bucket already holds an
        // equal range, only this chain's head node is merged into the stored chain and the wrapper
        // is dropped.
        RecalcChain node = new RecalcChain(dependee, wksht, chain);
        int begin_row = dependee.getStartRow();
        int end_row = dependee.getEndRow();
        int begin_column = dependee.getStartColumn();
        int end_column = dependee.getEndColumn();

        // Searches from the finest level down and stops at the first whose cell holds both
        // corners. Example: rows 0..31, columns 0..3 stop at level 10 (0>>5 == 31>>5, 0>>2 ==
        // 3>>2); rows 0..32 fail there because 32>>5 is 1, and stop at level 9 (32>>6 is 0, 3>>3
        // is 0). Ending at 0 means no level 1 cell holds the range.
        int level = ROW_SHIFTS.length - 1;
        //寻找最底层（以分级网格的方式）可以插入的网格
        for (; level > 0; level--) {
            int rowShift = ROW_SHIFTS[level];
            int colShift = COL_SHIFTS[level];
            if ((begin_row >> rowShift) == (end_row >> rowShift)
                    && (begin_column >> colShift) == (end_column >> colShift)) {
                break;
            }
        }
        // Ranges that cross a level 1 cell boundary all share the single whole-sheet bucket, which
        // is created on first use.
        if (level == 0) {
            if (wholeSheet == null) {
                wholeSheet = new GridLevel.GridBucket(ROW_SHIFTS[0], COL_SHIFTS[0]);
            }
            //以最大网格方式插入
            wholeSheet.insert(dependee, node, insert);
        } else {
            // The level array and each GridLevel are created on first use; slot 0 is never filled
            // because level 0 is always handled by wholeSheet.
            if (levels == null) {
                levels = new GridLevel[ROW_SHIFTS.length];
            }
            GridLevel levelgrid = levels[level];
            if (levelgrid == null) {
                levelgrid = new GridLevel(level);
                levels[level] = levelgrid;
            }
            //以分级网格方式插入
            levelgrid.insert(dependee, node, insert);
        }
    }

    /**
     * 删除dependency结构体中节点
     * 此方法被modifyDependency调用
     */
    private void updateDependency(BasicRange dependee, Worksheet wksht,
                                  RecalcListener chain) {
        int begin_row = dependee.getStartRow();
        int end_row = dependee.getEndRow();
        int begin_column = dependee.getStartColumn();
        int end_column = dependee.getEndColumn();
        //寻找最底层（以分级网格的方式）可以插入的网格
        int level = ROW_SHIFTS.length - 1;
        // Same level search as insertDependency, so a deletion reaches the level and bucket where
        // the equal range was inserted; changing one search without the other would make deletions
        // miss their chains.
        for (; level > 0; level--) {
            int rowShift = ROW_SHIFTS[level];
            int colShift = COL_SHIFTS[level];
            if ((begin_row >> rowShift) == (end_row >> rowShift)
                    && (begin_column >> colShift) == (end_column >> colShift)) {
                break;
            }
        }
        if (level == 0) {
            //最大网格
            if (wholeSheet == null) {
                // Nothing was ever stored at this level, so there is nothing to remove.
                return;
            }
            wholeSheet.update(dependee, wksht, chain);
        } else {
            //分级网格
            if (levels == null) {
                return;
            }
            GridLevel levelgrid = levels[level];
            if (levelgrid != null) {
                levelgrid.update(dependee, wksht, chain);
            }
        }
    }

    /**
     * 对dependency结构体内容更新操作
     *
     * @param dependee    被引用cell
     * @param wksht       被引用cell所在sheet
     * @param chain       相关性运算结构体
     * @param isInsert    是否插入。
     *                    若是true，把此相关性关系插入到当前dependency内，对应插入；
     *                    若是false，把此相关性关系在当前dependency内删除，对应删除；
     * @param noUpdateCur 为true时不检查链中是否已有相同节点，直接插入
     */
    public void modifyDependency(BasicRange dependee, Worksheet wksht,
                                 RecalcListener chain, boolean isInsert, boolean noUpdateCur) {
        // noUpdateCur is forwarded unchanged and ends up as the duplicate-check flag of
        // RecalcChain.insert; the deletion path ignores it.
        if (isInsert) {
            insertDependency(dependee, wksht, chain, noUpdateCur);
        } else {
            updateDependency(dependee, wksht, chain);
        }
    }

    /**
     * 判断当前dependency结构体中是否有已存储的range包含range
     *
     * @param range 要查找的range
     * @return 如果被包含，返回true，否则返回false
     */
    public boolean containsRange(BasicRange range) {
        // The whole-sheet bucket can hold a large range containing the query whatever the query's
        // size, so it is checked before the levels.
        if (wholeSheet != null && wholeSheet.containsRange(range)) {
            return true;
        }
        if (levels == null) {
            return false;
        }
        int begin_row = range.getStartRow();
        int end_row = range.getEndRow();
        int begin_column = range.getStartColumn();
        int end_column = range.getEndColumn();

        // Levels run coarse to fine. A stored range that contains the query shares a cell with it
        // at the stored range's level, so looking in the query's start cell is enough. Once the
        // query crosses a cell boundary at one level it crosses one at every finer level, because
        // finer boundaries include the coarser ones, so the search can stop with false there.
        for (int level = 1; level < levels.length; level++) {
            GridLevel levelgrid = levels[level];
            if (levelgrid == null) {
                continue;
            }
            int rowShift = ROW_SHIFTS[level];
            int colShift = COL_SHIFTS[level];
            if ((begin_row >> rowShift) != (end_row >> rowShift)
                    || (begin_column >> colShift) != (end_column >> colShift)) {
                return false;
            }
            if (levelgrid.containsRange(range)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends to out, without clearing it, the chains from the whole-sheet bucket and from every
     * built level whose ranges intersect range.
     */
    public void collectDependents(BasicRange range, ArrayList<RecalcChain> out) {
        if (wholeSheet != null) {
            wholeSheet.collectIntersecting(range, out);
        }
        if (levels == null) {
            return;
        }
        for (int level = 1; level < levels.length; level++) {
            GridLevel levelgrid = levels[level];
            if (levelgrid != null) {
                levelgrid.collectIntersecting(range, out);
            }
        }
    }

    /**
     * One grid level. buckets[rowGrid] is a sparse row of GridBuckets whose element 0 stands for
     * column cell offsets[rowGrid]; a null row means that row cell has no bucket yet.
     */
    private static class GridLevel {

        /**
         * bits to shift a row number to get the bucket number
         */
        private int rowShift;
        /**
         * bits to shift a column number to get the bucket number
         */
        private int colShift;
        private GridLevel.GridBucket[][] buckets;
        private int[] offsets;

        GridLevel(int level) {
            rowShift = RangeIndex.ROW_SHIFTS[level];
            colShift = RangeIndex.COL_SHIFTS[level];
            // One slot per row cell for rows below 1 << 20, the span of the whole-sheet cell;
            // level 10 (shift 5) gets 1 << 15 slots. Row indices from 1 << 20 upward would index
            // past this array.
            int num_rows = (1 << (RangeIndex.ROW_SHIFTS[0] - rowShift));
            buckets = new GridLevel.GridBucket[num_rows][];
            offsets = new int[num_rows];
        }

        /**
         * 在分级网格的指定rowGrid和colGrid位置插入chain
         */
        private void insertIntoBucket(int rowGrid, int colGrid,
                                      BasicRange dependee, RecalcChain chain, boolean noUpdateCur) {
            GridLevel.GridBucket[] row = buckets[rowGrid];
            GridLevel.GridBucket bucket = null;
            if (row == null) {
                //如果当前还没有node时
                row = new GridLevel.GridBucket[1];
                bucket = new GridLevel.GridBucket(rowShift, colShift);
                row[0] = bucket;
                buckets[rowGrid] = row;
                // The row array starts at colGrid, so later column cells are stored relative to
                // this offset.
                offsets[rowGrid] = colGrid;
            } else {
                int length = row.length;
                // Position of colGrid inside the row array; a negative value means it lies left of
                // the first stored cell.
                int offset = colGrid - offsets[rowGrid];
                if (offset < 0) {
                    //当colGrid比插入bucket靠前时，重新分配内存空间
                    GridLevel.GridBucket[] tmp_row = growArray(row, length - offset, true);
                    System.arraycopy(row, 0, tmp_row, -offset, length);
                    bucket = new GridLevel.GridBucket(rowShift, colShift);
                    tmp_row[0] = bucket;
                    buckets[rowGrid] = tmp_row;
                    offsets[rowGrid] = colGrid;
                } else if (offset >= length) {
                    //当colGrid比插入bucket靠后时，重新分配内存空间
                    GridLevel.GridBucket[] tmp_row = growArray(row, offset + 1, false);
                    bucket = new GridLevel.GridBucket(rowShift, colShift);
                    tmp_row[offset] = bucket;
                    buckets[rowGrid] = tmp_row;
                } else {
                    bucket = row[offset];
                    if (bucket == null) {
                        bucket = new GridLevel.GridBucket(rowShift, colShift);
                        row[offset] = bucket;
                    }
                }
            }
            bucket.insert(dependee, chain, noUpdateCur);
        }

        /**
         * 当当前分级网格分配的内存空间不足时，
         * 重新分配内存空间存储GridBucket
         *
         * @param grid           当前网格
         * @param length         重新分配的内存空间大小
         * @param insertAtBefore 是否插入到GridBucket前面
         * @return 如果length不大于当前数组长度，返回当前数组，否则返回重新分配的数组
         */
        private GridLevel.GridBucket[] growArray(GridLevel.GridBucket[] grid, int length,
                                                 boolean insertAtBefore) {
            // Returns the same array when length is not larger; both callers in insertIntoBucket
            // pass a larger length.
            int count = grid.length;
            if (length > count) {
                GridLevel.GridBucket[] tmp = new GridLevel.GridBucket[length];
                if (insertAtBefore) {
                    // Old cells are right-aligned, so the new slots open at the front.
                    System.arraycopy(grid, 0, tmp, length - count, count);
                } else {
                    System.arraycopy(grid, 0, tmp, 0, count);
                }
                return tmp;
            }
            return grid;
        }

        /**
         * 在分级网格中根据rowGrid和colGrid查找对应的已有GridBucket
         *
         * @return 如果分级网格中没有对应GridBucket时，返回null，否则返回该GridBucket
         */
        private GridLevel.GridBucket bucketAt(int rowGrid, int colGrid) {
            // Returns null for a row cell without buckets or a column outside the row's stored
            // span.
            GridLevel.GridBucket[] row = buckets[rowGrid];
            if (row == null) {
                return null;
            }
            int offset = colGrid - offsets[rowGrid];
            if (offset >= 0 && offset < row.length) {
                return row[offset];
            } else {
                return null;
            }
        }

        /**
         * 在分级网格的指定rowGrid和colGrid位置更新相关性关系
         *
         * @param rowGrid  指定位置的rowGrid
         * @param colGrid  指定位置的colGrid
         * @param range    需要更新的range
         * @param wksht    range的所在表
         * @param listener 需要更新的相关性运算
         */
        private void updateBucket(int rowGrid, int colGrid,
                                  BasicRange range, Worksheet wksht, RecalcListener listener) {
            GridLevel.GridBucket[] row = buckets[rowGrid];
            if (row == null) {
                return;
            }
            int length = row.length;
            int offset = colGrid - offsets[rowGrid];
            // A column outside the stored span has no bucket, so there is nothing to delete.
            if (offset < 0) {
                return;
            } else if (offset >= length) {
                return;
            }
            GridLevel.GridBucket bucket = row[offset];
            if (bucket != null) {
                bucket.update(range, wksht, listener);
            }
        }

        /**
         * RangeIndex chose this level so that the range fits in one cell, so its start cell
         * identifies the bucket. The last argument carries the noUpdateCur flag down to
         * RecalcChain.insert.
         */
        public void insert(BasicRange dependee, RecalcChain chain, boolean insert) {
            int inset_row = dependee.getStartRow();
            int inset_column = dependee.getStartColumn();
            insertIntoBucket(inset_row >> rowShift, inset_column >> colShift, dependee, chain, insert);
        }

        /**
         * Looks only in the query's start cell: a range stored at this level lies in one cell, so
         * it can contain the query only if the query starts in that same cell.
         */
        public boolean containsRange(BasicRange range) {
            int start_row = range.getStartRow();
            int start_column = range.getStartColumn();
            GridLevel.GridBucket bucket = bucketAt(start_row >> rowShift, start_column >> colShift);
            return bucket != null && bucket.containsRange(range);
        }

        /**
         * Stored ranges never leave their cell, so only the cells that range overlaps can hold
         * intersecting chains; the column loop is further clipped to each row's stored span.
         */
        public void collectIntersecting(BasicRange range, ArrayList<RecalcChain> out) {
            int start_row = range.getStartRow();
            int start_column = range.getStartColumn();
            int end_row = range.getEndRow();
            int end_column = range.getEndColumn();

            //当前网格对应的rowgrid and colgrid
            int min_row = start_row >> rowShift;
            int max_row = end_row >> rowShift;
            int min_column = start_column >> colShift;
            int max_column = end_column >> colShift;

            for (int row = min_row; row <= max_row; row++) {
                GridLevel.GridBucket[] rowarr = buckets[row];
                if (rowarr == null) {
                    continue;
                }
                int bound_min = offsets[row];
                int bound_max = bound_min + rowarr.length - 1;
                int min = Math.max(bound_min, min_column);
                int max = Math.min(bound_max, max_column);

                for (int collen = min; collen <= max; collen++) {
                    GridLevel.GridBucket bucket = bucketAt(row, collen);
                    if (bucket != null) {
                        // The bucket learns its cell coordinates here, just before collecting,
                        // because collectFromBuckets uses them to clip band indices.
                        bucket.setBucket(row, collen);
                        bucket.collectIntersecting(range, out);
                    }
                }
            }
        }

        public void update(BasicRange range, Worksheet wksht, RecalcListener listener) {
            int start_row = range.getStartRow();
            int start_column = range.getStartColumn();
            updateBucket(start_row >> rowShift, start_column >> colShift,
                range, wksht, listener);
        }

        /**
         * Holds the chains whose ranges lie in one grid cell. All chains sit in nodes sorted by
         * start until a seventeenth arrives; then each moves to a row band if its rows stay in one
         * of 16 bands, else to a column band if its columns stay in one of 4, else back into
         * nodes.
         */
        private static class GridBucket {

            /**
             * 基础存储网格
             */
            private ArrayList<RecalcChain> nodes = new ArrayList(17);

            /**
             * 分级后按行存储的列表
             */
            private ArrayList<RecalcChain>[] rowLists;         // Indexed mod 16 by row number
            /**
             * 分级后按列存储的列表
             */
            private ArrayList<RecalcChain>[] colLists;      // Indexed mod 4 by col number
            private int rowShift;       // Shift amount for bucket row lookup
            private int colShift;       // Shift amount for bucket col lookup
            /**
             * Cell coordinates set by GridLevel.collectIntersecting; the whole-sheet bucket keeps
             * the default 0, 0.
             */
            private int bucketRow, bucketCol;   // Row and col of this bucket

            /**
             * Bands split the cell's rows into 16 (shift minus 4) and its columns into 4 (shift
             * minus 2). A level 10 bucket (5, 2) gets bands of 2 rows and of 1 column; the
             * whole-sheet bucket (20, 14) gets bands of 65536 rows and 4096 columns.
             */
            GridBucket(int maxRowShift, int maxColShift) {
                rowShift    = maxRowShift - 4;
                colShift    = maxColShift - 2;
            }

            /**
             * 若list中已有相同range的node，把chain的节点插入到该node中
             */
            private boolean insertIntoList(BasicRange range, RecalcChain chain,
                                           ArrayList<RecalcChain> list, boolean noUpdateCur) {
                // Only an equal range matches. Returns false when none is present, leaving the
                // caller to add chain as a new entry.
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    RecalcChain listnode = list.get(i);
                    //如果range已存在，只需要把chain中记录的被引用关系插入到listnode后即可
                    if (range.equals(listnode.range)) {
                        listnode.insert(chain.head, noUpdateCur);
                        return true;
                    }
                }
                return false;
            }

            /**
             * 在分级列表（Level），网格中，查找是否插入有此Node
             */
            private boolean containsInBuckets(BasicRange range) {
                // A stored range containing the query holds the query's rows inside its row band,
                // or its columns inside its column band, so only the query's own band in each
                // direction is searched.
                if (rowLists == null && colLists == null) {
                    return false;
                }
                int begin_row = range.getStartRow();
                int end_row = range.getEndRow();
                int begin_column = range.getStartColumn();
                int end_column = range.getEndColumn();
                //先在RowList中查找
                int row_list = (begin_row >> rowShift) & 0x0F;
                if (row_list == ((end_row >> rowShift) & 0x0F) && rowLists != null) {
                    ArrayList<RecalcChain> list = rowLists[row_list];
                    if (list != null && containsInList(range, list)) {
                        return true;
                    }
                }
                //再在ColList中查找
                int col_list = (begin_column >> colShift) & 0x03;
                if (col_list == ((end_column >> colShift) & 0x03) && colLists != null) {
                    ArrayList<RecalcChain> list = colLists[col_list];
                    if (list != null && containsInList(range, list)) {
                        return true;
                    }
                }
                return false;
            }

            /**
             * Scans in list order and stops early at the first node for which
             * DepUtil.compareEnd(range, node.range) is negative, relying on the order kept by
             * insertSorted; an empty list returns false at once.
             */
            private boolean containsInList(BasicRange range, ArrayList<RecalcChain> list) {
                int count = list.size();
                if (count == 0) {
                    return false;
                }
                for (int i = 0; i < count; i++) {
                    RecalcChain node = list.get(i);
                    if (node.range.contains(range)) {
                        return true;
                    } else if (DepUtil.compareEnd(range, node.range) < 0) {
                        break;
                    }
                }
                return false;
            }

            /**
             * 在分级存储的rowLists或colLists内插入一个相关性关系node
             */
            private boolean insertIntoBuckets(BasicRange range, RecalcChain chain, boolean noUpdateCur) {
                int begin_row = range.getStartRow();
                int end_row = range.getEndRow();
                int begin_column = range.getStartColumn();
                int end_column = range.getEndColumn();
                // 根据cell的行数在RowList中寻找插入节点
                int row_list = (begin_row >> rowShift) & 0x0F;
                // Example in a level 10 bucket (band shift 1): rows 4..5 give band 2 at both ends,
                // so the range goes to rowLists[2]; rows 5..6 give bands 2 and 3 and fall through
                // to the column test.
                if (row_list == ((end_row >> rowShift) & 0x0F)) {
                    if (rowLists == null) {
                        rowLists = new ArrayList[16];
                    }
                    ArrayList<RecalcChain> list = rowLists[row_list];
                    if (list == null) {
                        list = new ArrayList<>(16);
                        rowLists[row_list] = list;
                    }
                    if (insertIntoList(range, chain, list, noUpdateCur)) {
                        return true;
                    }
                    insertSorted(list, chain);
                    return true;
                }
                // 根据cell的列数在ColList中寻找插入节点
                int col_list = (begin_column >> colShift) & 0x03;
                // Column bands are only tried for ranges spanning several row bands. Returning
                // false means the range spans several bands both ways, and the caller keeps it in
                // nodes.
                if (col_list == ((end_column >> colShift) & 0x03)) {
                    if (colLists == null) {
                        colLists = new ArrayList[16];
                    }
                    ArrayList<RecalcChain> list = colLists[col_list];
                    if (list == null) {
                        list = new ArrayList<>(16);
                        colLists[col_list] = list;
                    }
                    if (insertIntoList(range, chain, list, noUpdateCur)) {
                        return true;
                    }
                    insertSorted(list, chain);
                    return true;
                }
                return false;
            }

            /**
             * 将node按range内记录的cell排序插入到list中
             */
            private void insertSorted(ArrayList<RecalcChain> list, RecalcChain node) {
                // Walks back from the end to the last entry whose start is not after node's
                // (DepUtil.compareStart >= 0) and inserts just behind it, so equal starts keep
                // arrival order and an in-order append costs one comparison. With no such entry
                // the loop leaves i at -1 and node goes first.
                int i;
                for (i = list.size() - 1; i >= 0; i--) {
                    RecalcChain other = list.get(i);
                    if (DepUtil.compareStart(node, other) >= 0) {
                        i++;
                        break;
                    }
                }
                if (i < 0) {
                    i = 0;
                }
                list.add(i, node);
            }

            private void collectFromBuckets(BasicRange range, ArrayList<RecalcChain> out) {
                if (rowLists == null && colLists == null) {
                    return;
                }
                //查找RowList
                int shift = (rowShift + 4);
                int begin_row;
                int start_row = range.getStartRow();
                if (start_row > (bucketRow << shift)) {
                    begin_row = (start_row >> rowShift) & 0x0F;
                } else {
                    begin_row = 0;
                }
                int end_row;
                int final_row = range.getEndRow();
                if (final_row < ((bucketRow + 1) << shift)) {
                    end_row = (final_row >> rowShift) & 0x0F;
                } else {
                    end_row = 0x0F;
                }
                if (rowLists != null) {
                    for (int i = begin_row; i <= end_row; i++) {
                        ArrayList<RecalcChain> list = rowLists[i];
                        if (list != null) {
                            collectFromList(range, list, out);
                        }
                    }
                }
                //查找ColList
                shift = (colShift + 2);
                int begin_column;
                int start_column = range.getStartColumn();
                if (start_column > (bucketCol << shift)) {
                    begin_column = (start_column >> colShift) & 0x03;
                } else {
                    begin_column = 0;
                }
                int end_column;
                int final_column = range.getEndColumn();
                if (final_column < ((bucketCol + 1) << shift)) {
                    end_column = (final_column >> colShift) & 0x03;
                } else {
                    end_column = 0x03;
                }
                if (colLists != null) {
                    for (int i = begin_column; i <= end_column; i++) {
                        ArrayList<RecalcChain> list = colLists[i];
                        if (list != null) {
                            collectFromList(range, list, out);
                        }
                    }
                }
            }

            /**
             * Adds every node whose range intersects range; stops at the first non-intersecting
             * node for which DepUtil.compareEnd(range, node.range) is negative.
             */
            private void collectFromList(BasicRange range, ArrayList<RecalcChain> list,
                                         ArrayList<RecalcChain> out) {
                int count = list.size();
                if (count == 0) {
                    return;
                }
                for (int i = 0; i < count; i++) {
                    RecalcChain node = list.get(i);
                    if (range.intersects(node.range)) {
                        out.add(node);
                    } else if (DepUtil.compareEnd(range, node.range) < 0) {
                        break;
                    }
                }
            }

            /**
             * 查找分级网格的rowlist或collist中是否有range对应的node
             * 如果有，则更新，否则不更新
             */
            private boolean updateInBuckets(BasicRange range, Worksheet wksht, RecalcListener chain) {
                if (rowLists == null && colLists == null) {
                    return false;
                }
                int begin_row = range.getStartRow();
                int end_row = range.getEndRow();
                int begin_column = range.getStartColumn();
                int end_column = range.getEndColumn();
                //查找RowList
                int row_list = (begin_row >> rowShift) & 0x0F;
                // Mirrors insertIntoBuckets: a range that fits one row band can only have been
                // stored in rowLists, so column bands are not searched for it.
                if (row_list == ((end_row >> rowShift) & 0x0F)) {
                    if (rowLists != null) {
                        ArrayList<RecalcChain> list = rowLists[row_list];
                        if (list != null && updateInList(range, wksht, chain, list)) {
                            return true;
                        }
                    }
                    return false;
                }
                //查找ColList
                int col_list = (begin_column >> colShift) & 0x03;
                if (col_list == ((end_column >> colShift) & 0x03) && colLists != null) {
                    ArrayList<RecalcChain> list = colLists[col_list];
                    if (list != null && updateInList(range, wksht, chain, list)) {
                        return true;
                    }
                    return false;
                }
                return false;
            }

            /**
             * 查找list中是否有range对应的node
             * 如果有，则从该node中删除相关性关系，node为空时从list中移除
             *
             * @return 如果有range对应的node，返回true，否则返回false
             */
            private boolean updateInList(BasicRange range, Worksheet wksht,
                                         RecalcListener chain, ArrayList<RecalcChain> list) {
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    RecalcChain node = list.get(i);
                    if (range.equals(node.range)) {
                        // The chain loses its first matching listener; once its last node is gone
                        // the entry is dropped so it is no longer collected. True is returned for
                        // an equal range even when no listener matched.
                        node.remove(wksht, chain);
                        if (node.head == null) {
                            list.remove(i);
                        }
                        return true;
                    } else if (DepUtil.compareEnd(range, node.range) < 0) {
                        break;
                    }
                }
                return false;
            }

            /**
             * 查找此网格中是否有已插入node的range包含range
             *
             * @return 如果有则返回true，否则返回false
             */
            public boolean containsRange(BasicRange range) {
                // nodes first, then the band lists, matching the places insert can have put a
                // containing range.
                if (containsInList(range, nodes)) {
                    return true;
                }
                return containsInBuckets(range);
            }

            /**
             * 在gridBucket网格中插入相关性关系
             * .nodes中已有相同range时，把关系并入该node；
             * .已使用分级列表时，在RowList或ColList中插入，不行则插入nodes；
             * .nodes已满16个时，把nodes中的node重新插入到分级列表中
             */
            public boolean insert(BasicRange range, RecalcChain chain, boolean noUpdateCur) {
                int max_count = 16;
                int count = nodes.size();
                //查找nodes中是否已存在相同引用关系
                if (insertIntoList(range, chain, nodes, noUpdateCur)) {
                    return true;
                }
                //如果已使用分级网格时，直接插入到分级网格中
                if (rowLists != null || colLists != null) {
                    if (insertIntoBuckets(range, chain, noUpdateCur)) {
                        return true;
                    }
                } else {
                    //nodes未满时直接排序插入到nodes中
                    if (count < max_count) {
                        insertSorted(nodes, chain);
                        return true;
                    }
                    //把最大网格内的相关性关系重新插入到分级网格中
                    nodes.add(chain);
                    RecalcChain[] moves = nodes.toArray(
                        new RecalcChain[count + 1]);
                    nodes.clear();
                    for (int i = 0; i <= count; i++) {
                        RecalcChain tmp = moves[i];
                        if (insertIntoBuckets(tmp.range, tmp, noUpdateCur) == false) {
                            insertSorted(nodes, tmp);
                        }
                    }
                    return false;
                }
                insertSorted(nodes, chain);
                return true;
            }

            /**
             * 把和range起止范围内有交集node的chain收集到out
             */
            public void collectIntersecting(BasicRange range, ArrayList<RecalcChain> out) {
                // Chains kept in nodes are checked before the band lists, which collectFromBuckets
                // clips to the query.
                collectFromList(range, nodes, out);
                collectFromBuckets(range, out);
            }

            /**
             * 更新此GridBucket的相关性关系
             * 1.在nodes中查找，如果有与range对应的已插入node，从中删除此相关性关系
             * 2.在分级网格Bucket中查找，如果有与range对应的已插入node，从中删除此相关性关系
             */
            public boolean update(BasicRange range, Worksheet wksht, RecalcListener chain) {
                // Deletion tries nodes before the bands, the places insert can have put an equal
                // range.
                if (updateInList(range, wksht, chain, nodes)) {
                    return true;
                }
                return updateInBuckets(range, wksht, chain);
            }

            void setBucket(int row, int col) {
                bucketRow = row;
                bucketCol = col;
            }
        }
    }
}
