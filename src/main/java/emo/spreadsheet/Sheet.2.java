package emo.spreadsheet;

import sheet.shift.SheetShifter;
import emo.doors.AttributedObject;
import emo.doors.BaseSheet;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.FontDefaults;
import emo.doors.SheetBackground;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.kit.EditRangeGuard;
import emo.ss.model.ExtendCellUtil;
import emo.ss.model.MergeRangeFunction;
import emo.ss.model.SheetRangeHelper;
import emo.ss.model.funcs.PageBreakHelper;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.model.state.SheetView;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.pastelink.LinkShifter;
import emo.ss1.undo.UndoEdit;
import emo.ss1.undo.UndoRange;
import emo.ss.filter.MergeOps;
import emo.ss.filter.RangeOps;
import java.util.Vector;

/**
 * Each insert or delete helper here gathers its undo steps into one compound edit, which is built
 * only when the edit flag has mask 4 set; otherwise the helper returns null but still changes the
 * sheet.
 */
public class Sheet extends BaseSheet implements CellAttributeSet, AttributedObject, Worksheet {
   public int id;
   public PivotAxis sheetData;
   public Vector validationVector;
   private boolean isPageBreak;
   private byte hide;
   private SheetView[] sheetViewModel;
   public SpreadsheetBook parent;

   private UndoEdit2 deleteRows(int beginRow, int beginCol, int count, int colCount, int editFlag) {
      // Undo edits are only collected when bit 4 of the edit flag is set.
      ECompoundEdit compoundEdit = null;
      if ((editFlag & 4) != 0) {
         compoundEdit = new ECompoundEdit();
      }

      SpreadsheetBook book = this.parent;
      int beginRow_new = beginRow;
      // endRow is inclusive: beginRow 5 and count 3 delete rows 5 to 7.
      int endRow = beginRow_new + count - 1;
      // The cell values of the doomed rows across all 16384 columns are copied before anything
      // shifts, so they are read at their old positions.
      RangeOps.copyCellValues(book, this, beginRow_new, 0, endRow, 16383);
      UndoEdit2 undoEdit = ExtendCellUtil.deleteRowsShiftComments(this, beginRow_new, count);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      undoEdit = LinkShifter.deleteRows(this.parent, this, beginRow_new, count);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      Worksheet[] sheets = new Worksheet[]{this};
      BasicRange[] ranges = new BasicRange[]{new BasicRange(beginRow_new, beginCol, endRow, beginCol + colCount - 1)};
      // Formula listeners are told before the cells are removed and again after the filters have
      // shifted, each time with the same sheet and range; keep both calls on either side of
      // deleteRange.
      this.parent.fireFunChanged(sheets, ranges, null, 3, true, compoundEdit);
      undoEdit = this.deleteRange(beginRow_new, 0, count, 16384, true, editFlag);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      if (this.isPageBreak() || this.isPageBreakPreview()) {
         PageBreakHelper recalculator = PageBreakHelper.createForActiveCell(this);
         undoEdit = recalculator.deleteRowsEdit(beginRow_new, 0, count, 16384);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }
      }

      SheetShifter.shiftFlags(this.parent, this.id, beginRow_new, count, true, false);
      undoEdit = PivotTableUtils.buildShiftEdit(this, beginRow_new, beginCol, count, colCount, false, 1);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      undoEdit = SheetRangeHelper.deleteFilterRows(this, beginRow_new, count);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      this.parent.fireFunChanged(sheets, ranges, 3, compoundEdit);
      undoEdit = SheetRangeHelper.shrinkEndRow(this.parent, this, beginRow_new, count);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
         compoundEdit.end();
      }

      // Null when mask 4 is clear in editFlag, even though the rows were deleted.
      return compoundEdit;
   }

   private Vector deleteVRangeAdjustMerge(int beginRow, int beginCol, int endRow, int endCol) {
      Vector mergeIndexs = new Vector();
      MergeOps ops = new MergeOps();
      return ops.collectRowSpans(this, beginRow, beginCol, endRow, endCol);
   }

   private SheetBackground getBackgroundData() {
      // Slot 26 of group 201 holds either a loaded background or a path string.
      Object obj = this.getDoorsObject(201, 26);
      if (obj instanceof SheetBackground) {
         return (SheetBackground)obj;
      } else if (obj instanceof String) {
         // The background is still a path; load it and read it again.
         this.setBackground((String)obj);
         return this.getBackgroundData();
      } else {
         return null;
      }
   }

   private MergeRangeFunction getMergeCellsManager(boolean add) {
      // With no manager in slot 2, a new one is built for this sheet and returned.
      MergeRangeFunction result = (MergeRangeFunction)this.getFunction(2);
      if (result == null) {
         result = new MergeRangeFunction(this);
      }

      return result;
   }

   private int getOption(boolean[] args) {
      int result = 0;
      int len = args.length;

      for(int i = 0; i < len; ++i) {
         if (args[i]) {
            // Flag i maps to FLAG_BITS[i], so args must be no longer than FLAG_BITS.
            result |= EditRangeGuard.FLAG_BITS[i];
         }
      }

      return result;
   }

   private int getTotalViewRowHeigth(int row, float zoom) {
      if (row < 0) {
         return 0;
      } else {
         // Start from the nearest cached row offset and walk to the requested row.
         int[] s = this.sheetData.findNearestRowOffset(row, zoom);
         int y;
         int step;
         if (s != null) {
            if (s[0] == row) {
               return s[1];
            } else {
               y = s[1];
               step = s[0];
               if (step - row < 0) {
                  for(int i = step + 1; i <= row; ++i) {
                     // Each row is scaled and rounded half up on its own: height 15 at zoom 1.5
                     // gives 22.5 + 0.5, so 23.
                     y += (int)((double)((float)this.getRowHeight(i) * zoom) + 0.5D);
                  }
               } else {
                  // Walking up from a cached row below the target removes rows step down to row +
                  // 1, leaving row's own height in the sum.
                  for(int i = step; i > row; --i) {
                     y -= (int)((double)((float)this.getRowHeight(i) * zoom) + 0.5D);
                  }
               }

               // The computed offset is cached so the next lookup near this row starts from it.
               this.sheetData.putRowOffset(row, y);
               return y;
            }
         } else {
            y = 0;

            for(step = 0; step <= row; ++step) {
               y += (int)((double)((float)this.getRowHeight(step) * zoom) + 0.5D);
            }

            this.sheetData.putRowOffset(row, y);
            return y;
         }
      }
   }

   private int getViewTotalColumnWidth(int scale) {
      int dnwMax = this.getMaxDataColumn();
      // An empty sheet reports a negative index; clamping to 0 sizes all 16384 columns by column
      // 0.
      if (dnwMax < 0) {
         dnwMax = 0;
      }

      // Every column from the last data column to 16383 is taken at that column's width: a last
      // data column of 2 counts 16382 columns at column 2's width, plus columns 0 and 1.
      int total = (16383 - dnwMax + 1) * this.getViewColumnWidth(dnwMax, scale);

      for(int i = dnwMax - 1; i >= 0; --i) {
         total += this.getViewColumnWidth(i, scale);
      }

      return total;
   }

   private int getViewTotalRowHeight(int scale) {
      int dnwMax = this.getMaxDataRow();
      if (dnwMax < 0) {
         dnwMax = 0;
      }

      // Same rule for rows: rows from the last data row to 65535 all take that row's height.
      int total = (65535 - dnwMax + 1) * this.getViewRowHeight(dnwMax, scale);

      for(int i = dnwMax - 1; i >= 0; --i) {
         total += this.getViewRowHeight(i, scale);
      }

      return total;
   }

   private UndoEdit2 insertColumns(int beginRow, int beginCol, int endRow, int endCol, int editFlag) {
      int rowCount = endRow - beginRow + 1;
      int colCount = endCol - beginCol + 1;
      ECompoundEdit compoundEdit = null;
      if ((editFlag & 4) != 0) {
         compoundEdit = new ECompoundEdit();
      }

      UndoEdit2 undoEdit = ExtendCellUtil.insertColumnsShiftComments(this, beginCol, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      // This edit is held back and recorded after the filter edit rather than when it runs; moving
      // it changes the order the compound replays its parts.
      UndoEdit2 rangeEdit = this.insertRange(0, beginCol, 65536, colCount, false, editFlag);
      if (this.isPageBreak() || this.isPageBreakPreview()) {
         PageBreakHelper recalculator = PageBreakHelper.createForActiveCell(this);
         undoEdit = recalculator.insertColumnsEdit(0, beginCol, 65536, colCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }
      }

      SheetShifter.shiftFlags(this.parent, this.id, beginCol, colCount, false, true);
      undoEdit = PivotTableUtils.buildShiftEdit(this, beginRow, beginCol, rowCount, colCount, true, 0);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      undoEdit = SheetRangeHelper.insertFilterColumns(this, beginCol, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
         compoundEdit.addEdit(rangeEdit);
      }

      undoEdit = SheetRangeHelper.growEndColumn(this.parent, this, beginCol, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      this.parent.fireFunChanged(new Worksheet[]{this}, new BasicRange[]{new BasicRange(beginRow, beginCol, endRow, endCol)}, 4, compoundEdit);
      undoEdit = LinkShifter.insertColumns(this.parent, this, beginCol, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
         compoundEdit.end();
      }

      return compoundEdit;
   }

   private UndoEdit2 insertRange(UndoRange range, boolean rowInsert, boolean insertRowOrCol, int editFlag) {
      ECompoundEdit compoundEdit = null;
      if ((editFlag & 4) != 0) {
         compoundEdit = new ECompoundEdit();
      }

      int scope = range.getType();
      int beginRow = range.getBeginRow();
      int rowCount = range.getRowCount();
      int beginCol = range.getBeginColumn();
      int colCount = range.getColumnCount();
      UndoEdit2 undoEdit;
      UndoRange.CellRangeSnapshot snapshot;
      UndoRange.RowsSnapshot rRange;
      UndoRange.ColumnsSnapshot cRange;
      switch(scope) {
      case 10:
         // Whole columns: frozen panes right of the insertion move along.
         if (this.sheetViewModel != null) {
            int length = this.sheetViewModel.length;

            for(int i = 0; i < length; ++i) {
               // Only views whose freeze type has a bit set in mask 12 (bits 2 and 3) move their
               // split.
               if ((this.sheetViewModel[i].getSplitFreezeType() & 3 << 2) != 0) {
                  int vcount = this.sheetViewModel[i].getSplitX();
                  // A split exactly at beginCol stays put; a split at 5 with 3 columns inserted at
                  // 2 moves to 8, capped at maxCharIndex.
                  if (vcount > beginCol) {
                     vcount += colCount;
                     if (vcount > FontDefaults.maxCharIndex) {
                        vcount = FontDefaults.maxCharIndex;
                     }

                     this.sheetViewModel[i].setSplitX(vcount);
                  }
               }
            }

            if (compoundEdit != null) {
               compoundEdit.addEdit(new ExtendEdit.FreezeRowColumnEdit(this, true, range));
            }
         }

         if (compoundEdit != null) {
            // The validation list is recorded before the columns are inserted, so undo sees it as
            // it was before the shift.
            if (this.validationVector != null && this.validationVector.size() > 0) {
               compoundEdit.addEdit(new ExtendEdit.ValidationEdit(this, this.validationVector, 0));
            }
         }

         this.insertColumns(beginCol, colCount);
         undoEdit = MergeOps.shiftMergesRight(this, 0, 65535, beginCol, colCount, editFlag);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }

         undoEdit = GroupEditFactory.insertColumnGroups(this.parent, beginCol, colCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
            cRange = new UndoRange.ColumnsSnapshot(this, beginCol, colCount, false);
            compoundEdit.addEdit(new ExtendEdit.RangeEdit(null, cRange, true, editFlag | 1024));
         }
         break;
      case 30:
         // Whole rows: frozen panes below the insertion move along.
         if (this.sheetViewModel != null) {
            int length = this.sheetViewModel.length;

            for(int i = 0; i < length; ++i) {
               if ((this.sheetViewModel[i].getSplitFreezeType() & 3 << 2) != 0) {
                  int vcount = this.sheetViewModel[i].getSplitY();
                  // As with columns, a split at 6 with 2 rows inserted at 4 moves to 8, capped at
                  // maxRowIndex; a split at beginRow stays.
                  if (vcount > beginRow) {
                     vcount += rowCount;
                     if (vcount > FontDefaults.maxRowIndex) {
                        vcount = FontDefaults.maxRowIndex;
                     }

                     this.sheetViewModel[i].setSplitY(vcount);
                  }
               }
            }

            if (compoundEdit != null) {
               compoundEdit.addEdit(new ExtendEdit.FreezeRowColumnEdit(this, true, range));
            }
         }
         // fall through
      case 50:
         if (compoundEdit != null) {
            if (this.validationVector != null && this.validationVector.size() > 0) {
               compoundEdit.addEdit(new ExtendEdit.ValidationEdit(this, this.validationVector, 0));
            }
         }

         this.insertRows(beginRow, rowCount);
         undoEdit = MergeOps.shiftMergesDown(this, beginRow, rowCount, 0, 16383, editFlag);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }

         undoEdit = GroupEditFactory.insertRowGroups(this.parent, beginRow, rowCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
            rRange = new UndoRange.RowsSnapshot(this, beginRow, rowCount, true);
            compoundEdit.addEdit(new ExtendEdit.RangeEdit(null, rRange, true, editFlag | 1024));
         }

         // Only scope 50 clears the sheet's row and column hide flags, recording the old hide byte
         // first so undo can restore it.
         if (scope == 50) {
            if (this.isRowHide()) {
               if (compoundEdit != null) {
                  compoundEdit.addEdit(new UndoEdit.RowColumnHideEdit(this, this.hide, true));
               }

               this.setRowHide(false);
            }

            if (this.isColumnHide()) {
               if (compoundEdit != null) {
                  compoundEdit.addEdit(new UndoEdit.RowColumnHideEdit(this, this.hide, false));
               }

               this.setColumnHide(false);
            }
         }
         break;
      default:
         // A cell block: shift cells down or to the right.
         if (this.validationVector != null && compoundEdit != null) {
            compoundEdit.addEdit(new ExtendEdit.ValidationEdit(this, this.validationVector, 0));
         }

         if (rowInsert) {
            int endCol = beginCol + colCount - 1;
            // Merges that straddle the block edge are adjusted before the cells move; the
            // remaining merges are shifted after the move.
            undoEdit = MergeOps.adjustMergesBeforeShiftDown(this, beginRow, beginCol, endCol);
            if (compoundEdit != null) {
               compoundEdit.addEdit(undoEdit);
            }

            this.insertRangeShiftToDown(beginRow, beginCol, rowCount, colCount, insertRowOrCol);
            undoEdit = MergeOps.shiftMergesDown(this, beginRow, rowCount, beginCol, endCol, editFlag);
            if (compoundEdit != null) {
               compoundEdit.addEdit(undoEdit);
            }
         } else {
            int endRow = beginRow + rowCount - 1;
            undoEdit = MergeOps.adjustMergesBeforeShiftRight(this, beginRow, beginCol, endRow);
            if (compoundEdit != null) {
               compoundEdit.addEdit(undoEdit);
            }

            this.insertRangeShiftToRight(beginRow, beginCol, rowCount, colCount);
            undoEdit = MergeOps.shiftMergesRight(this, beginRow, endRow, beginCol, colCount, editFlag);
            if (compoundEdit != null) {
               compoundEdit.addEdit(undoEdit);
            }
         }

         if (compoundEdit != null) {
            snapshot = new UndoRange.CellRangeSnapshot(this, beginRow, beginCol, rowCount, colCount, false);
            compoundEdit.addEdit(new ExtendEdit.RangeEdit(null, snapshot, rowInsert, editFlag | 1024));
         }

         if (rowInsert) {
            // After a block is pushed down, row heights from beginRow to the highest row used in
            // the block's columns are recalculated.
            undoEdit = this.configRowHeight(beginRow, this.getMaxRow(beginCol, colCount + beginCol - 1), true, editFlag);
            if (compoundEdit != null) {
               compoundEdit.addEdit(undoEdit);
            }
         }
         break;
      }

      if (compoundEdit != null) {
         compoundEdit.end();
      }

      return compoundEdit;
   }

   private UndoEdit2 insertRows(int beginRow, int beginCol, int endRow, int endCol, boolean count, int editFlag) {
      int rowCount = endRow - beginRow + 1;
      int colCount = endCol - beginCol + 1;
      ECompoundEdit compoundEdit = null;
      if ((editFlag & 4) != 0) {
         compoundEdit = new ECompoundEdit();
      }

      // With count false, hidden rows inside the range are not inserted: rows 4 to 7 with row 5
      // hidden insert 3 rows.
      if (!count) {
         for(int i = beginRow; i <= endRow; ++i) {
            if (RangeOps.isRowHidden(this, i)) {
               --rowCount;
            }
         }
      }

      // When every row in the range is hidden nothing is changed and null is returned, whatever
      // the edit flag.
      if (rowCount <= 0) {
         return null;
      } else {
         UndoEdit2 undoEdit = ExtendCellUtil.insertRowsShiftComments(this, beginRow, rowCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }

         // Whole rows: all 16384 columns starting at column 0.
         undoEdit = this.insertRange(beginRow, 0, rowCount, 16384, true, editFlag);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }

         if (this.isPageBreak() || this.isPageBreakPreview()) {
            PageBreakHelper recalculator = PageBreakHelper.createForActiveCell(this);
            undoEdit = recalculator.insertRowsEdit(beginRow, 0, rowCount, 16384);
            if (compoundEdit != null) {
               compoundEdit.addEdit(undoEdit);
            }
         }

         SheetShifter.shiftFlags(this.parent, this.id, beginRow, rowCount, true, true);
         // The last argument selects the shift kind: 1 for whole rows here, 0 for whole columns, 3
         // for a block pushed down, 2 for a block pushed right.
         undoEdit = PivotTableUtils.buildShiftEdit(this, beginRow, beginCol, rowCount, colCount, true, 1);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }

         undoEdit = SheetRangeHelper.insertFilterRows(this, beginRow, rowCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }

         undoEdit = SheetRangeHelper.growEndRow(this.parent, this, beginRow, rowCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }

         // Links are shifted only after formula listeners have seen the change; the compound is
         // closed by the last edit.
         this.parent.fireFunChanged(new Worksheet[]{this}, new BasicRange[]{new BasicRange(beginRow, beginCol, endRow, endCol)}, 2, compoundEdit);
         undoEdit = LinkShifter.insertRows(this.parent, this, beginRow, rowCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
            compoundEdit.end();
         }

         return compoundEdit;
      }
   }

   private UndoEdit2 insertToDown(int beginRow, int beginCol, int endRow, int endCol, boolean hasText, int editFlag) {
      int rowCount = endRow - beginRow + 1;
      int colCount = endCol - beginCol + 1;
      ECompoundEdit compoundEdit = null;
      if ((editFlag & 4) != 0) {
         compoundEdit = new ECompoundEdit();
      }

      UndoEdit2 undoEdit = ExtendCellUtil.insertRowBlockShiftComments(this, beginRow, beginCol, rowCount, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      // hasText is passed through to insertRange unchanged.
      undoEdit = this.insertRange(beginRow, beginCol, rowCount, colCount, true, hasText, editFlag);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      if (this.isPageBreak() || this.isPageBreakPreview()) {
         PageBreakHelper recalculator = PageBreakHelper.createForActiveCell(this);
         undoEdit = recalculator.insertRowsEdit(beginRow, beginCol, rowCount, colCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }
      }

      undoEdit = PivotTableUtils.buildShiftEdit(this, beginRow, beginCol, rowCount, colCount, true, 3);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      undoEdit = SheetRangeHelper.insertFilterRowsIfOverlap(this, beginRow, beginCol, rowCount, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      undoEdit = SheetRangeHelper.growEndRowInColumns(this.parent, this, beginRow, beginCol, rowCount, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      this.parent.fireFunChanged(new Worksheet[]{this}, new BasicRange[]{new BasicRange(beginRow, beginCol, endRow, endCol)}, 6, compoundEdit);
      undoEdit = LinkShifter.insertRowRange(this.parent, this, beginRow, beginCol, rowCount, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
         compoundEdit.end();
      }

      return compoundEdit;
   }

   private UndoEdit2 insertToRight(int beginRow, int beginCol, int endRow, int endCol, int editFlag) {
      int rowCount = endRow - beginRow + 1;
      int colCount = endCol - beginCol + 1;
      ECompoundEdit compoundEdit = null;
      if ((editFlag & 4) != 0) {
         compoundEdit = new ECompoundEdit();
      }

      UndoEdit2 undoEdit = ExtendCellUtil.insertColumnBlockShiftComments(this, beginRow, beginCol, rowCount, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      undoEdit = this.insertRange(beginRow, beginCol, rowCount, colCount, false, editFlag);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      if (this.isPageBreak() || this.isPageBreakPreview()) {
         PageBreakHelper recalculator = PageBreakHelper.createForActiveCell(this);
         undoEdit = recalculator.insertColumnsEdit(beginRow, beginCol, rowCount, colCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }
      }

      undoEdit = PivotTableUtils.buildShiftEdit(this, beginRow, beginCol, rowCount, colCount, true, 2);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      undoEdit = SheetRangeHelper.shiftFilterColumns(this, beginRow, beginCol, rowCount, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      undoEdit = SheetRangeHelper.growEndColumnInRows(this.parent, this, beginRow, beginCol, rowCount, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      this.parent.fireFunChanged(new Worksheet[]{this}, new BasicRange[]{new BasicRange(beginRow, beginCol, endRow, endCol)}, 8, compoundEdit);
      undoEdit = LinkShifter.insertColumnRange(this.parent, this, beginRow, beginCol, rowCount, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
         compoundEdit.end();
      }

      return compoundEdit;
   }

   private boolean isProtectedXlsx() {
      // Protection counts only when slots 11, 12 and 13 of group 201 are all present; any one
      // missing gives false.
      Object obj = this.getDoorsObject(201, 11);
      if (obj != null) {
         obj = this.getDoorsObject(201, 12);
         if (obj != null) {
            obj = this.getDoorsObject(201, 13);
            if (obj != null) {
               return true;
            }
         }
      }

      return false;
   }
}
