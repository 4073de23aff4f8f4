/*
 * Keeps sheet bookkeeping in step with row and column insertions and removals. Unit table helpers
 * walk the document's unitTable, whose rows hold an int[] in slot 0 with a sheet ID at index 3, a
 * row at 4 and a column at 5, and change matching entries in place, creating one UndoEdit.AppEdit
 * before the first change. Filter helpers clone the sheet's FilterState into an
 * ExtendEdit.FilterEdit before mutating it, store it back and fire a sheet event; row changes also
 * rewrite index arrays held in doors units 216 and 0. Most methods return that edit, or null when
 * nothing changed.
 */
package emo.ss.model;

import com.android.java.awt.Color;

import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.WorkBookDocument;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SpreadsheetBook;
import emo.commonkit.SheetUtils;
import emo.ss.dialog.filter.AutoFilter;
import emo.ss.model.data.AutoFilterData;
import emo.ss.model.data.SortCondition;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.pastelink.LinkShifter;
import emo.spreadsheet.Sheet;
import emo.ss1.undo.UndoEdit;

import java.util.Vector;

public class SheetRangeHelper {

   public static UndoEdit2 createPasteLinkEdit(SpreadsheetBook workbook, Worksheet sheet,
         int row, int col, int row2, int col2) {
      // The returned edit comes directly from LinkShifter.removeLinksInRange, with the arguments
      // passed on unchanged.
      return LinkShifter.removeLinksInRange(workbook, sheet, row, col, row2,
            col2);
   }

   /**
    * Same as createPasteLinkEdit.
    */
   public static UndoEdit2 createPasteLinkEditForward(SpreadsheetBook workbook,
         Worksheet sheet, int row, int col, int row2, int col2) {
      return createPasteLinkEdit(workbook, sheet, row, col, row2, col2);
   }

   /**
    * <b>Description:</b><br>
    * Removes deleted indices (-1) from the given array
    *
    * @param indices;
    * @return int[];
    */
   public static int[] removeDeletedEntries(int indices[]) {
      // determine the number of entries which will be deleted from the array	
      int checkCount = indices.length;
      // A null array throws NullPointerException here, before any counting starts.
      int countDeleted = 0;

      while (checkCount-- > 0) {
         if (indices[checkCount] == -1) {
            countDeleted++;
         }
      }

      // If all of the values in the array have been deleted...
      if (countDeleted == indices.length) {
         // Null rather than an empty array; an empty input also lands here, since zero deletions
         // equal its zero length.
         return null;
      }

      // If nothing is being deleted, then nothing can be done so early exit
      else if (countDeleted == 0) {
         // The caller gets back the very array it passed, not a copy.
         return indices;
      }

      // Creates a reconstructed array with all of the non-deleted values
      else {
         // For {3, -1, 5, -1} countDeleted is 2, so the result is {3, 5} with the survivors in
         // their original order.
         int[] result = new int[indices.length - countDeleted];
         int putIndex = 0;
         for (int i = 0; i < indices.length; i++) {
            if (indices[i] != -1) {
               result[putIndex++] = indices[i];
            }
         }
         return result;
      }
   }

   /**
    * <b>Description:</b><br>
    * Moves unit table ranges that point at the new cell back to the old cell
    *
    * @param workbook SpreadsheetBook
    * @param updateRecords Vector
    */
   public static void updateRangeReferences(SpreadsheetBook workbook,
         Vector<int[]> updateRecords) {
      if (updateRecords == null || workbook == null) {
         return;
      }

      // the unit table of the document
      Object[][] unitTable = ((WorkBookDocument) workbook.getParent()).unitTable;
      if (unitTable == null || unitTable.length == 0) {
         return;
      }

      // loop over each update record
      for (int updateRecordCounter = updateRecords.size(); updateRecordCounter-- > 0;) {
         // determine the update record for the current record
         int updateRecord[] = updateRecords.get(updateRecordCounter);

         // Records are visited last to first, so a range moved back by a later record can be moved
         // again by an earlier one whose new cell equals that old cell; reordering the loop would
         // change which moves chain.
         int sheetID = updateRecord[0];

         // Old and new cells are packed as row << 12 | column, so a column must fit in 12 bits;
         // for example 0x2A00F gives row 42 and column 15.
         int oldRow = (updateRecord[1] & ~0x0FFF) >> 0x0C;
         int oldColumn = updateRecord[1] & 0x0FFF;

         int newRow = (updateRecord[2] & ~0x0FFF) >> 0x0C;
         int newColumn = updateRecord[2] & 0x0FFF;

         // Every table entry is checked against every record. A range is moved back only when both
         // its row at index 4 and its column at index 5 equal the new cell; the sheet ID is
         // compared at index 3.
         for (int range = unitTable.length; range-- > 0;) {
            // The int[] in slot 0 is edited in place, so the change is visible wherever that
            // record is referenced.
            int rangeRecord[] = (int[]) unitTable[range][0];
            if (rangeRecord[3] == sheetID) {
               if (rangeRecord[4] == newRow && rangeRecord[5] == newColumn) {
                  rangeRecord[4] = oldRow;
                  rangeRecord[5] = oldColumn;
               }
            }
         }
      }
   }

   /**
    * Treats range as a {start, end} pair and removes length indices starting at index, editing the
    * array in place; anything other than a two-element int[], including null, gives null, as does
    * a pair lying wholly in the removed block.
    */
   public static int[] adjustRangeForRemoval(Object range, int index, int length) {
      if (range instanceof int[]) {
         int[] range2 = (int[]) range;
         if (range2.length != 2) {
            return null;
         }
         // Last removed index; index 5 and length 2 remove 5 and 6, so endIndex is 6.
         int endIndex = index + length - 1;
         if (range2[0] < index)
         // range start before deleted rows
         {
            // Also covers a pair ending before index, which Math.min leaves alone: {1, 3} with
            // index 5 stays {1, 3}, while {2, 6} with index 5 and length 2 becomes {2, 4}.
            if (range2[1]
                  <= endIndex) // range end not after deleted rows
            {
               // An end inside the removed block is cut just before it.
               range2[1] = Math.min(range2[1], index - 1);
            } else // range end after deleted rows (range still needed)
            {
               // {2, 8} with index 5 and length 2 becomes {2, 6}.
               range2[1] -= length;
            }
         } else if (range2[0]
               > endIndex) // range start after deleted rows (range still needed)
         {
            // {7, 9} with index 5 and length 2 becomes {5, 7}.
            range2[0] -= length;
            range2[1] -= length;
         } else // range start in deleted rows
         {
            if (range2[1]
                  <= endIndex) // range end in deleted rows (no range is left)
            {
               return null;
            } else // range end after deleted rows (range still needed)
            {
               // The start snaps to index, where the first surviving element lands: {6, 9} with
               // index 5 and length 3 becomes {5, 6}.
               range2[0] = index;
               range2[1] -= length;
            }
         }
         return range2;
      }
      return null;
   }

   /**
    * Shrinks the end column of the unit table ranges on the sheet.
    * @param workbook
    * @param sheet
    * @param column
    * @param count
    * @return the undo edit, or null if nothing changed
    */
   public static UndoEdit2 shrinkEndColumn(SpreadsheetBook workbook, Worksheet sheet,
         int column, int count) {
      Object[][] unitTable = ((WorkBookDocument) workbook.getParent()).unitTable;
      if (unitTable == null) {
         return null;
      }

      UndoEdit.AppEdit edit = null;
      int rangeSheetID;
      int[] range;
      int sheetID = sheet.getID();
      for (int i = unitTable.length; i-- > 0;) {
         range = (int[]) unitTable[i][0];
         rangeSheetID = range[3];
         // Only entries at or past the last removed column, column + count - 1, move left by
         // count: with column 4 and count 3 an entry at 10 becomes 7 and one at 6 becomes 3, while
         // one at 5 keeps its column.
         if (rangeSheetID == sheetID && range[5] >= column + count - 1) {
            // The AppEdit is made once, just before the first change, so a sheet with no matching
            // entry, or an empty table, returns null.
            if (edit == null) {
               edit = new UndoEdit.AppEdit(workbook, unitTable);
            }
            range[5] -= count;
         }
      }
      return edit;
   }

   public static UndoEdit2 shrinkEndRow(SpreadsheetBook workbook, Worksheet sheet, int row,
         int count) {
      Object[][] unitTable = ((WorkBookDocument) workbook.getParent()).unitTable;
      if (unitTable == null) {
         return null;
      }

      UndoEdit.AppEdit edit = null;
      int rangeSheetID;
      int[] range;
      int sheetID = sheet.getID();
      for (int i = unitTable.length; i-- > 0;) {
         range = (int[]) unitTable[i][0];
         rangeSheetID = range[3];
         // Row counterpart of shrinkEndColumn on index 4: with row 10 and count 2 every entry at
         // row 11 or later moves up by 2.
         if (rangeSheetID == sheetID && range[4] >= row + count - 1) {
            if (edit == null) {
               edit = new UndoEdit.AppEdit(workbook, unitTable);
            }
            range[4] -= count;
         }
      }
      return edit;
   }

   public static UndoEdit2 shrinkEndColumnInRows(SpreadsheetBook workbook, Worksheet sheet,
         int startRow, int startColumn, int rowCount, int columnCount) {
      Object[][] unitTable = ((WorkBookDocument) workbook.getParent()).unitTable;
      if (unitTable == null) {
         return null;
      }

      UndoEdit.AppEdit edit = null;
      int rangeSheetID;
      int[] range;
      int sheetID = sheet.getID();
      for (int i = unitTable.length; i-- > 0;) {
         range = (int[]) unitTable[i][0];
         rangeSheetID = range[3];
         // Only entries whose row lies in startRow .. startRow + rowCount - 1 and whose column is
         // at or past startColumn + columnCount - 1 move left; rows 2 to 4 and columns 3 to 4
         // shift an entry at row 3, column 6 to column 4.
         if (rangeSheetID == sheetID && range[4] >= startRow
               && range[4] <= startRow + rowCount - 1
               && range[5] >= startColumn + columnCount - 1) {
            if (edit == null) {
               edit = new UndoEdit.AppEdit(workbook, unitTable);
            }
            range[5] -= columnCount;
         }
      }
      return edit;
   }

   public static UndoEdit2 shrinkEndRowInColumns(SpreadsheetBook workbook, Worksheet sheet,
         int startRow, int startColumn, int rowCount, int columnCount) {
      Object[][] unitTable = ((WorkBookDocument) workbook.getParent()).unitTable;
      if (unitTable == null) {
         return null;
      }

      UndoEdit.AppEdit edit = null;
      int rangeSheetID;
      int[] range;
      int sheetID = sheet.getID();
      for (int i = unitTable.length; i-- > 0;) {
         range = (int[]) unitTable[i][0];
         rangeSheetID = range[3];
         // Column counterpart of shrinkEndColumnInRows: entries in columns startColumn ..
         // startColumn + columnCount - 1 whose row is at or past startRow + rowCount - 1 move up
         // by rowCount.
         if (rangeSheetID == sheetID && range[5] >= startColumn
               && range[5] <= startColumn + columnCount - 1
               && range[4] >= startRow + rowCount - 1) {
            if (edit == null) {
               edit = new UndoEdit.AppEdit(workbook, unitTable);
            }
            range[4] -= rowCount;
         }
      }
      return edit;
   }

   public static UndoEdit2 growEndColumn(SpreadsheetBook workbook, Worksheet sheet,
         int column, int count) {
      Object[][] unitTable = ((WorkBookDocument) workbook.getParent()).unitTable;
      if (unitTable == null) {
         return null;
      }

      UndoEdit.AppEdit edit = null;
      int rangeSheetID;
      int[] range;
      int sheetID = sheet.getID();
      for (int i = unitTable.length; i-- > 0;) {
         range = (int[]) unitTable[i][0];
         rangeSheetID = range[3];
         // Entries at or past column move right by count; column 3 and count 2 turn 3 into 5 and
         // leave 2 alone.
         if (rangeSheetID == sheetID && range[5] >= column) {
            if (edit == null) {
               edit = new UndoEdit.AppEdit(workbook, unitTable);
            }
            range[5] += count;
         }
      }
      return edit;
   }

   public static UndoEdit2 growEndRow(SpreadsheetBook workbook, Worksheet sheet, int row,
         int count) {
      Object[][] unitTable = ((WorkBookDocument) workbook.getParent()).unitTable;
      if (unitTable == null) {
         return null;
      }

      UndoEdit.AppEdit edit = null;
      int rangeSheetID;
      int[] range;
      int sheetID = sheet.getID();
      for (int i = unitTable.length; i-- > 0;) {
         range = (int[]) unitTable[i][0];
         rangeSheetID = range[3];
         // Row counterpart of growEndColumn: with row 7 and count 1 an entry at row 7 becomes 8.
         if (rangeSheetID == sheetID && range[4] >= row) {
            if (edit == null) {
               edit = new UndoEdit.AppEdit(workbook, unitTable);
            }
            range[4] += count;
         }
      }
      return edit;
   }

   public static UndoEdit2 growEndRowInColumns(SpreadsheetBook workbook, Worksheet sheet,
         int startRow, int startColumn, int rowCount, int columnCount) {
      Object[][] unitTable = ((WorkBookDocument) workbook.getParent()).unitTable;
      if (unitTable == null) {
         return null;
      }

      UndoEdit.AppEdit edit = null;
      int rangeSheetID;
      int[] range;
      int sheetID = sheet.getID();
      for (int i = unitTable.length; i-- > 0;) {
         range = (int[]) unitTable[i][0];
         rangeSheetID = range[3];
         // Only entries whose column lies in startColumn .. startColumn + columnCount - 1 and
         // whose row is at or after startRow move down by rowCount.
         if (rangeSheetID == sheetID && range[5] >= startColumn
               && range[5] <= startColumn + columnCount - 1 && range[4] >= startRow) {
            if (edit == null) {
               edit = new UndoEdit.AppEdit(workbook, unitTable);
            }
            range[4] += rowCount;
         }
      }
      return edit;
   }

   public static UndoEdit2 growEndColumnInRows(SpreadsheetBook workbook, Worksheet sheet,
         int startRow, int startColumn, int rowCount, int columnCount) {
      Object[][] unitTable = ((WorkBookDocument) workbook.getParent()).unitTable;
      if (unitTable == null) {
         return null;
      }

      UndoEdit.AppEdit edit = null;
      int rangeSheetID;
      int[] range;
      int sheetID = sheet.getID();
      for (int i = unitTable.length; i-- > 0;) {
         range = (int[]) unitTable[i][0];
         rangeSheetID = range[3];
         // Only entries whose row lies in startRow .. startRow + rowCount - 1 and whose column is
         // at or after startColumn move right by columnCount.
         if (rangeSheetID == sheetID && range[4] >= startRow
               && range[4] <= startRow + rowCount - 1 && range[5] >= startColumn) {
            if (edit == null) {
               edit = new UndoEdit.AppEdit(workbook, unitTable);
            }
            range[5] += columnCount;
         }
      }
      return edit;
   }

   public static int[] removeRangeIndices(Object obj, int index, int length) {
      if (obj instanceof int[]) {
         int[] indices = (int[]) obj;
         if (indices.length > 0) {
            int start = index;
            int end = start + length - 1;
            for (int i = indices.length; i-- > 0;) {
               // start equals index, so each entry at or past index is either inside the removed
               // block and marked -1 or after it and shifted back: {2, 5, 6, 9} with index 5 and
               // length 2 becomes {2, -1, -1, 7}, then {2, 7}.
               if (indices[i] >= index) {
                  if (indices[i] >= start && indices[i] <= end) {
                     indices[i] = -1;
                  } else {
                     indices[i] -= length;
                  }
               }
            }
         }
         // The input array has already been changed in place; an empty array, or one whose entries
         // were all removed, comes back as null.
         return emo.ss.model.SheetRangeHelper.removeDeletedEntries(indices);
      }
      return null;
   }

   public static int[] shiftIndices(Object obj, int index, int length) {
      if (obj instanceof int[]) {
         int[] indices = (int[]) obj;
         if (indices.length > 0) {
            for (int i = indices.length; i-- > 0;) {
               // Entries at or past index move up by length in place: {2, 5, 9} with index 5 and
               // length 3 becomes {2, 8, 12}; anything that is not an int[] gives null.
               if (indices[i] >= index) {
                  indices[i] += length;
               }
            }
         }
         return indices;
      }
      return null;
   }

   private static void emptyHook() {
	   
   }

   /**
    * <b>Description:</b><br>
    * 重置隐藏行和高亮行
    *
    * @param sheet Worksheet
    * @param start int
    * @param count int
    */
   public static void resetRowsAndUnits(Worksheet sheet, int start, int count) {
      if (sheet != null) {
         SpreadsheetBook book = sheet.getBook();
         if (book != null) {
            DoorsSheet dSheet = book.getDoorsSheet(sheet.getID());
            if (dSheet != null) {
               // The loop is inclusive at both ends, so count + 1 rows are shown and recoloured:
               // start 3 and count 4 cover rows 3 to 7.
               for (int end = start + count; start <= end; start++) {
                  sheet.setRowHide(start, false);
                  sheet.setRowHeaderForeGround(start, Color.black);
               }
               // All three slots of unit 216, the ones shiftDoorsUnitsRows adjusts, are cleared.
               dSheet.setDoorsUnit(216, 2, null);
               dSheet.setDoorsUnit(216, 1, null);
               dSheet.setDoorsUnit(216, 0, null);
            }
         }
      }
   }

   /*
    * 判断区域是否与筛选区域相交，
    * 如果相交并且没有完全包含筛选区域则返回假，否则返回真
    */
   public static boolean canEditFilterRange(Worksheet sheet, int row, int column,
         int rangeRows, int rangeColumns) {
      boolean bret = true;
      if (sheet != null) {
         FilterState state = ((Sheet) sheet).getAutoFilterData();
         if (state != null) {
            int startRow = state.getRow();
            int startCol = state.getStartCol();
            int lastCol = state.getEndCol();
            // Only the filter's header row is tested, as a band one row high: startCol 2 and
            // endCol 5 give 4 columns.
            int filterColumns = lastCol - startCol + 1;
            boolean bInter = SheetUtils.intersects(startRow, startCol, 1,
                  filterColumns, row, column, rangeRows, rangeColumns);
            // A range missing that band, or a sheet without filter state, keeps true; an
            // intersecting range keeps true only if SheetUtils.containsRect accepts the same two
            // rectangles.
            if (bInter) {
               boolean bContian = SheetUtils.containsRect(startRow, startCol, 1,
                     filterColumns, row, column, rangeRows, rangeColumns);
               if (!bContian) {
                  bret = false;
               }
            }
         }
      }
      return bret;
   }

   /**
    * 判断一行或者多行是否对删除筛选有影响
    *
    * @param sheet Worksheet
    * @param row int
    * @param column int
    * @param columnCount int
    * @return boolean
    */
   public static boolean isBlockClearOfFilter(Worksheet sheet, int row,
         int column, int columnCount) {
      return isRowBlockClearOfFilter(sheet, row, column, columnCount);
   }

   /**
    * <b>Description:</b><br>
    * 判断一行或者多行是否对删除筛选有影响
    *
    * @param sheet Worksheet
    * @param row int
    * @param column int
    * @param columnCount int
    * @return boolean
    */
   public static boolean isRowBlockClearOfFilter(Worksheet sheet, int row,
         int column, int columnCount) {
      boolean result = true;

      if (sheet != null) {
         FilterState filterData = ((Sheet) sheet).getAutoFilterData();
         if (filterData != null) {
            int lastColumn = column + columnCount - 1;

            int filterRow = filterData.getRow();
            int filterLeft = filterData.getStartCol();
            int filterRight = filterData.getEndCol();

            // False needs the block to start at or above the header row and overlap the filter's
            // columns, and then either leave a filter column outside column .. lastColumn or meet
            // isShowAll returning false; filter columns 2 to 6 with a block over columns 2 to 6
            // fail only on that last test.
            if (row <= filterRow && filterLeft <= lastColumn && filterRight >= column) {
               if (filterLeft < column || filterRight > lastColumn || !filterData.isShowAll()) {
                  result = false;
               }
            }
         }
      }

      return result;
   }

   /**
    * 
    * <b>Description:</b><br> 判断一个单元格或者一段单元格返回true,对删除筛选有影响时返回false
    * @param sheet
    * @param row 行号
    * @param column 列
    * @param rowCount
    * @return
    */
   public static boolean isCellClearOfFilter(Worksheet sheet, int row, int column, int rowCount) {
      boolean result = true;
      if (sheet != null) {
         FilterState filterData = ((Sheet) sheet).getAutoFilterData();
         if (filterData != null) {
            int filterRow = filterData.getRow();
            int filterLeft = filterData.getStartCol();

            int filterRight = filterData.getEndCol();
            // Gives false only when the header row lies in the block's rows and column is strictly
            // right of filterLeft and no further than filterRight: with filter columns 2 to 5,
            // column 2 stays true and 3 to 5 give false.
            if (filterRow >= row && filterRow <= row + rowCount - 1) {
               if (column > filterLeft && column <= filterRight) {
                  result = false;
               }
            }
         }
      }
      return result;
   }

   public static UndoEdit2 deleteFilterRows(Worksheet sheet, int row, int rows) {
      UndoEdit2 edit = null;
      if (sheet != null) {
         Sheet sheet1 = (Sheet) sheet;
         FilterState filterData = sheet1.getAutoFilterData();
         if (filterData != null) {
            // Deletions wholly below the filter leave it untouched and create no edit.
            if (row > filterData.getEndRow()) {
               return null;
            }
            // The clone keeps the state from before the delete for the edit, so it must be taken
            // before any setter below changes filterData.
            edit = new ExtendEdit.FilterEdit(sheet,
                  (FilterState) ((CellAttributeSet) filterData).clone());
            int startRow = filterData.getRow();
            int endRow = filterData.getEndRow();

            // rows is a count; for a filter over 5..20, deleting 2 rows at 2 gives 3..18, 3 rows
            // at 10 gives 5..17, and 5 rows at 18 cuts the end to 17.
            int rowEnd = row + rows - 1;
            if (row < startRow) {
               if (rowEnd < startRow) {
                  filterData.setRow(startRow - rows);
                  filterData.setEndRow(endRow - rows);
               } else {
                  // A null local marks that the header row itself is deleted, so the whole filter
                  // is dropped below.
                  filterData = null;
               }
            } else if (row == startRow) {
               filterData = null;
            } else {
               if (rowEnd < endRow) {
                  filterData.setEndRow(endRow - rows);
               } else {
                  filterData.setEndRow(row - 1);
               }
            }
            if (filterData == null) {
               sheet1.setAutoFilterData(null);
               ((ExtendEdit.FilterEdit) edit).clearData();

               // Passing endRow - startRow makes resetRowsAndUnits cover startRow to endRow
               // inclusive, because its loop runs count + 1 times.
               resetRowsAndUnits(sheet, startRow, endRow - startRow);
            } else {
               sheet1.setAutoFilterData(filterData);

               sheet.fireEvents(0x1000000000L);

               // Only a surviving filter has its unit 216 row data adjusted; for a dropped filter
               // those slots were cleared by resetRowsAndUnits.
               shiftDoorsUnitsRows(sheet, row, rows);
            }
         }
      }
      return edit;
   }

   public static UndoEdit2 deleteFilterRowsIfOverlap(Worksheet sheet, int row,
         int column, int row2, int column2) {
      UndoEdit2 edit = null;
      if (sheet != null) {
         FilterState filterData = sheet.getAutoFilterData();
         if (filterData != null) {
            // The third and fourth ints act as counts: column2 columns from column must overlap
            // the filter's columns, so column 1 with column2 3 covers 1 to 3 and overlaps a filter
            // starting at 3, and row2 is passed on as the number of rows to delete.
            if (filterData.getStartCol() <= column + column2 - 1
                  && column <= filterData.getEndCol()) {
               edit = deleteFilterRows(sheet, row, row2);
            }
         }
      }
      return edit;
   }

   public static UndoEdit2 insertFilterColumns(Worksheet sheet, int column, int columnCount) {
      UndoEdit2 edit = null;
      if (sheet != null) {
         Sheet sheet1 = (Sheet) sheet;
         FilterState filterData = sheet1.getAutoFilterData();
         if (filterData != null) {
            int filterLeft = filterData.getStartCol();
            int filterRight = filterData.getEndCol();
            // Inserting at or left of the first filter column, including exactly at filterLeft,
            // slides the whole filter right; inserting past filterRight changes nothing and
            // returns null.
            if (column <= filterLeft) {
               edit = new ExtendEdit.FilterEdit(sheet,
                     (FilterState) ((CellAttributeSet) filterData).clone());
               filterData.setStartCol(filterData.getStartCol() + columnCount);
               filterData.setEndCol(filterData.getEndCol() + columnCount);
               sheet1.setAutoFilterData(filterData);
               sheet.fireEvents(0x1000000000L);
            } else if (column >= filterLeft && column <= filterRight) {
               AutoFilter filter = filterData.getAutoFilter();
               if (filter == null) {
                  filter = new AutoFilter();
                  filterData.setAutoFilter(filter);
               }
               // hasUodo is true only while the filter state is rewritten and the event fired, and
               // is reset afterwards.
               filter.hasUodo = true;
               edit = new ExtendEdit.FilterEdit(sheet,
                     (FilterState) ((CellAttributeSet) filterData).clone());

               SortCondition[] old = ((AutoFilterData) filterData).getFilteredData();
               SortCondition[] conditions = new SortCondition[old.length + columnCount];
               // New empty conditions go at the offset of the inserted column: with filterLeft 3,
               // four conditions and columnCount 2 at column 5, start is 2, so old[0..1] stay,
               // slots 2 and 3 are new and old[2..3] move to 4 and 5.
               int start = column - filterLeft;
               int tail = old.length - start;
               int tailStart = start + columnCount;
               System.arraycopy(old, start, conditions, tailStart, tail);
               System.arraycopy(old, 0, conditions, 0, start);
               for (int i = start; i < tailStart; i++) {
                  conditions[i] = new SortCondition();
               }

               int[] ops = filterData.getOperator();
               // Operators follow the same layout; the inserted slots keep Java's default 0, and
               // ops must be at least as long as the condition array for the copies to succeed.
               int[] opC = new int[old.length + columnCount];
               System.arraycopy(ops, 0, opC, 0, start);
               System.arraycopy(ops, start, opC, tailStart, tail);

               filterData.setEndCol(filterData.getEndCol() + columnCount);
               filterData.setFilteredData(conditions);
               filterData.setOperator(opC);
               sheet1.setAutoFilterData(filterData);
               emptyHook();
               sheet.fireEvents(0x1000000000L);

               filter.hasUodo = false;
            }
         }
      }
      return edit;
   }

   public static UndoEdit2 insertFilterRows(Worksheet sheet, int row, int row2) {
      UndoEdit2 edit = null;
      if (sheet != null) {
         Sheet sheet1 = (Sheet) sheet;
         FilterState filterData = sheet1.getAutoFilterData();
         if (filterData != null) {
            int startRow = filterData.getRow();
            int endRow = filterData.getEndRow();
            if (row > endRow) {
               return null;
            }
            edit = new ExtendEdit.FilterEdit(sheet,
                  (FilterState) ((CellAttributeSet) filterData).clone());

            // row2 is a count: for a filter over 5..20, inserting 3 rows at 10 gives 5..23, and
            // inserting at 5 or above gives 8..23; a row after endRow has already returned null.
            if (row <= startRow)// 在筛选上方插入行
            {
               filterData.setRow(startRow + row2);
            }

            filterData.setEndRow(endRow + row2);
            sheet1.setAutoFilterData(filterData);
            // The unit 0 index arrays are shifted with the same row and count before the event
            // fires.
            shiftDoorsUnitsColumns(sheet, row, row2);
            sheet.fireEvents(0x1000000000L);
         }
      }
      return edit;
   }

   public static UndoEdit2 insertFilterRowsIfOverlap(Worksheet sheet, int row,
         int column, int row2, int column2) {
      UndoEdit2 edit = null;
      if (sheet != null) {
         FilterState filterData = ((Sheet) sheet).getAutoFilterData();
         if (filterData != null) {
            // column2 acts as a column count for the overlap test, and the row must not lie below
            // the filter's last row.
            if (column + column2 - 1 >= filterData.getStartCol()
                  && column <= filterData.getEndCol()
                  && row <= filterData.getEndRow()) {
               edit = insertFilterRows(sheet, row, row2);
            }
         }
      }
      return edit;
   }

   public static UndoEdit2 shiftFilterColumns(Worksheet sheet, int row, int column,
         int row2, int shiftCount) {
      UndoEdit2 edit = null;
      if (sheet != null) {
         Sheet sheet1 = (Sheet) sheet;
         FilterState filterData = sheet1.getAutoFilterData();
         if (filterData != null)
         {
            int rowStart = filterData.getRow();
            int columnStart = filterData.getStartCol();
            int columnEnd = filterData.getEndCol();

            // The block's rows, row .. row + row2 - 1, must include the header row and column must
            // be at or left of the first filter column; header row 4, rows 2 to 5, filter columns
            // 3 to 6 and shiftCount 2 give columns 5 to 8.
            if (row <= rowStart && row + row2 - 1 >= rowStart && column <= columnStart) {
               edit = new ExtendEdit.FilterEdit(sheet,
                     (FilterState) ((CellAttributeSet) filterData).clone());
               filterData.setStartCol(columnStart + shiftCount);
               filterData.setEndCol(columnEnd + shiftCount);
               sheet1.setAutoFilterData(filterData);
               sheet.fireEvents(0x1000000000L);
            }
         }
      }
      return edit;
   }

   /**
    * <b>Description:</b><br>
    * Adjusts the row data kept in doors unit 216 after rows are removed.
    *
    * @param sheet2
    * @param row
    * @param row2
    */
   public static void shiftDoorsUnitsRows(Worksheet sheet2, int row, int row2) {
      if (sheet2 == null) {
         return;
      }
      SpreadsheetBook workbook = sheet2.getBook();
      if (workbook == null) {
         return;
      }
      DoorsSheet sheet = workbook.getDoorsSheet(sheet2.getID());
      if (sheet == null) {
         return;
      }
      Object object;
      // Slots 0 and 2 hold index lists and slot 1 a {start, end} pair; any slot whose result is
      // null, including one that held no int[], is set to null.
      object = sheet.getDoorsUnit(216, 0);
      object = removeRangeIndices(object, row, row2);
      sheet.setDoorsUnit(216, 0, object);
      object = sheet.getDoorsUnit(216, 1);
      object = adjustRangeForRemoval(object, row, row2);
      sheet.setDoorsUnit(216, 1, object);
      object = sheet.getDoorsUnit(216, 2);
      object = removeRangeIndices(object, row, row2);
      sheet.setDoorsUnit(216, 2, object);
   }

   /**
    * <b>Description:</b><br>
    * Shifts the indices kept in doors unit 0 after rows are inserted.
    *
    * @param sheet2
    * @param row
    * @param row2
    */
   public static void shiftDoorsUnitsColumns(Worksheet sheet2, int row, int row2) {
      if (sheet2 == null) {
         return;
      }
      SpreadsheetBook workbook = sheet2.getBook();
      if (workbook == null) {
         return;
      }
      DoorsSheet sheet = workbook.getDoorsSheet(sheet2.getID());
      if (sheet == null) {
         return;
      }
      Object object;
      // Each of slots 0 to 2 of unit 0 gets entries at or past row moved on by row2; a slot
      // holding anything but an int[] is stored back as null.
      object = sheet.getDoorsUnit(0, 0);
      object = shiftIndices(object, row, row2);
      sheet.setDoorsUnit(0, 0, object);
      object = sheet.getDoorsUnit(0, 1);
      object = shiftIndices(object, row, row2);
      sheet.setDoorsUnit(0, 1, object);
      object = sheet.getDoorsUnit(0, 2);
      object = shiftIndices(object, row, row2);
      sheet.setDoorsUnit(0, 2, object);
   }
}
