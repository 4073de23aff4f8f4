/*
 * Keeps a worksheet's list of merged ranges (BasicRange entries from getMergeVector) in step with
 * the cell attributes that mark cells as merged. It covers merging a block as one range or row by
 * row, unmerging, checking whether a block may be merged, and trimming or shifting merges when
 * rows or columns are deleted or inserted. Most of the methods that change the list read it,
 * change it in place or in a clone, and hand it back with setMergeVector; several also fire a
 * sheet event. When bit 4 of flags is set, the steps are gathered in an ECompoundEdit that is
 * returned for undo. A whole-block merge runs through the call chain mergeCells, applyBorders,
 * mergeWithFlags, mergeInternal and mergeCellContent, while forceMerge calls applyBorders once per
 * row with across set.
 */
package emo.ss.filter;

import app.calc.function.FormulaUtil;
import app.editor.ShapeObject;
import app.util.AwManager;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.list.ListFunction;
import emo.ss.model.ExtendCellUtil;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.SheetRangeHelper;
import emo.ss.model.ValidationUtils;
import emo.ss.model.copy.CopyRange;
import emo.ss.model.copy.ECut;
import emo.ss.model.copy.FormulaEdit;
import emo.ss.model.pivot.model.PivotFunction;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.plugins.shape.SheetShapeController;
import emo.ss1.rowview.PositionIterator;
import emo.ss1.undo.UndoEdit;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Static methods act on the sheet passed in. Only collectColumnSpans, collectRowSpans and their
 * two split helpers use the instance, and they do so through dialogHandler.
 */
public class MergeOps {
   // merged ranges followed by the values collected for them by collectColumnSpans and collectRowSpans
   private Vector<Object> dialogHandler = new Vector<>();

   /**
    * Returns false when a merge whose last row is at or below row is cut by the column span, as
    * isSpanOverlapping decides: the span covers part of the merge's columns but not all of them.
    * Null entries are skipped, and a missing or empty list counts as clear. Example: a merge over
    * columns 3..6 makes span 4..8 not clear, while spans 1..8 and 3..6 are clear.
    */
   public static boolean isRowClear(Worksheet sheet, int row, int startCol, int endCol) {
      Vector<BasicRange> mergeVector = sheet.getMergeVector();
      if (mergeVector != null) {
         int size = mergeVector.size();
         if (size != 0) {
            for (int index = 0; index < size; index++) {
               BasicRange range = mergeVector.get(index);
               if (range != null) {
                  int startColumn = range.getStartColumn();
                  int endRow = range.getEndRow();
                  int endColumn = range.getEndColumn();
                  // Only the merge's end row is compared with row. Merges lying wholly above row
                  // never block, but merges starting below row still do.
                  if (row <= endRow && isSpanOverlapping(startCol, endCol, startColumn, endColumn)) {
                     return false;
                  }
               }
            }
         }
      }

      return true;
   }

   /**
    * Applies the same test as isRowClear, written inline and scanned from the end. A merge blocks
    * when its last row is at or below row, its columns meet startCol..endCol, and the span leaves
    * out its first or last column. Example: a merge over columns 2..5 blocks span 3..9, but not
    * span 2..5 or span 1..9.
    */
   public static boolean isRowSpanClear(Worksheet sheet, int row, int startCol, int endCol) {
      Vector<BasicRange> mergeVector = sheet.getMergeVector();
      if (mergeVector == null) {
         return true;
      } else {
         for (int index = mergeVector.size() - 1; index >= 0; index--) {
            BasicRange range = mergeVector.get(index);
            if (row <= range.r1() && endCol >= range.c0() && startCol <= range.c1()
                    && (startCol > range.c0() || endCol < range.c1())) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Row-wise twin of isRowSpanClear. A merge blocks when its last column is at or right of column
    * and the row span startRow..endRow covers part of its rows but not all of them. A missing list
    * counts as clear.
    */
   public static boolean isColumnSpanClear(Worksheet sheet, int startRow, int column, int endRow) {
      Vector<BasicRange> mergeVector = sheet.getMergeVector();
      if (mergeVector == null) {
         return true;
      } else {
         for (int index = mergeVector.size() - 1; index >= 0; index--) {
            BasicRange range = mergeVector.get(index);
            if (column <= range.c1() && endRow >= range.r0() && startRow <= range.r1()
                    && (startRow > range.r0() || endRow < range.r1())) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Merges a block as one range and returns the undo edit. The result is null when bit 4 of flags
    * is clear, or when nothing needs merging and alignContent is false. A single cell only gets
    * horizontal alignment value 2, and only when alignContent is set. With expand, the block first
    * grows over every merge it overlaps; if it already equals a merge, it is only realigned.
    * applyBorders then performs the content move, the merge attributes and the border redraw.
    */
   public static UndoEdit2 mergeCells(
           Worksheet sheet, int startRow, int startCol, int endRow, int endCol, boolean alignContent, boolean skipContent,
           boolean expand, int flags
   ) {
      // flag 4: collect undo edits
      ECompoundEdit edit = null;
      if ((flags & 4) != 0) {
         edit = new ECompoundEdit();
      }

      // A one-cell block has nothing to merge, so at most its alignment changes. Bit 1024 is added
      // to the flags passed on for that write.
      if (startRow == endRow && startCol == endCol) {
         if (!alignContent) {
            return null;
         } else {
            DCellAttr attr;
            (attr = new DCellAttr()).hasHorAlign = true;
            attr.horAlign = 2;
            UndoEdit2 attrEdit = CellAttrUtil.applyRangeAttrWithFit(sheet.getBook(), sheet, startRow, startCol, endRow, endCol, attr, flags | 1024);
            if (edit != null) {
               edit.addEdit(attrEdit);
               edit.end();
            }

            return edit;
         }
      } else {
         // This call takes row and column counts, not end indexes: rows 3..7 give a count of 5.
         UndoEdit2 stepEdit = SheetRangeHelper.createPasteLinkEdit(sheet.getBook(), sheet, startRow, startCol, endRow - startRow + 1, endCol - startCol + 1);
         if (edit != null) {
            edit.addEdit(stepEdit);
         }

         if (expand) {
            BasicRange expanded;
            // expandToMerges returns null only when a merge in the list already has exactly the
            // current bounds, so no new merge is needed.
            if ((expanded = expandToMerges(sheet, startRow, startCol, endRow, endCol)) == null) {
               if (!alignContent) {
                  return null;
               }

               DCellAttr attr;
               (attr = new DCellAttr()).hasHorAlign = true;
               attr.horAlign = 2;
               stepEdit = sheet.changeRangeFormat(startRow, startCol, endRow, endCol, attr, flags);
               if (edit != null) {
                  edit.addEdit(stepEdit);
                  edit.end();
               }

               return edit;
            }

            // From here on the grown bounds are used. Merges lying fully inside them are first
            // dropped by clearMergesInside, so they do not stay listed inside the new range.
            startRow = expanded.getStartRow();
            startCol = expanded.getStartColumn();
            endRow = expanded.getEndRow();
            endCol = expanded.getEndColumn();
            stepEdit = clearMergesInside(sheet, startRow, startCol, endRow, endCol, flags);
            if (edit != null) {
               edit.addEdit(stepEdit);
            }
         }

         // The new range is logged in a MergeCacheEdit with true before the merge happens. The
         // removal paths in this class log ranges with false.
         if (edit != null) {
            UndoEdit.MergeCacheEdit cacheEdit;
            (cacheEdit = new UndoEdit.MergeCacheEdit(sheet.getBook(), sheet)).add(new BasicRange(startRow, startCol, endRow, endCol), true);
            edit.addEdit(cacheEdit);
         }

         // applyBorders performs the actual merge through mergeWithFlags. Because across is false,
         // mergeInternal appends the range to the merge list; applyBorders then redraws the outer
         // borders.
         stepEdit = applyBorders(sheet, startRow, startCol, endRow, endCol, alignContent, skipContent, false, flags);
         if (edit != null) {
            edit.addEdit(stepEdit);
         }

         // Hands the sheet its current list again after applyBorders has appended to it.
         sheet.setMergeVector(sheet.getMergeVector());
         ShapeObject comment;
         // A comment attached to the top-left cell is placed again at that cell, which now stands
         // for the whole merge.
         if ((comment = sheet.getComment(startRow, startCol)) != null) {
            SheetShapeController.positionShapeAtCell(sheet, comment, startRow, startCol);
         }

         // Like createPasteLinkEdit, this validation step takes the block as row and column
         // counts.
         stepEdit = ValidationUtils.splitValidationsForEdit(startRow, startCol, endRow - startRow + 1, endCol - startCol + 1, sheet);
         if (edit != null) {
            edit.addEdit(stepEdit);
            edit.end();
         }

         // Bit 16 of flags skips the recalculation of the merged area.
         if ((flags & 16) == 0) {
            Recalculator.onRangeChanged(sheet.getBook(), sheet, startRow, startCol, endRow, endCol);
         }

         return edit;
      }
   }

   /**
    * Moves the block's content into its top-left cell and marks every cell of the block as merged.
    * The kept content comes from the anchor passed in, or from findAnchorCell, which picks the
    * first cell that has content; all other cells are cleared. The top-left attribute is then
    * cloned, its borders cleared and merge set, and it is written over the whole block. Later
    * border drawing therefore starts from a plain merged attribute.
    */
   private static UndoEdit2 mergeCellContent(
           Worksheet sheet, int startRow, int startCol, int endRow, int endCol, int[] anchor, boolean across, int flags
   ) {
      ECompoundEdit edit = null;
      if ((flags & 4) != 0) {
         edit = new ECompoundEdit();
      }

      CellModel cell = null;
      // flag 8192: leave the cell contents as they are
      if ((flags & 8192) == 0) {
         int[] anchorCell;
         if (anchor == null) {
            // Called with confirm false, findAnchorCell shows no prompt and never returns null.
            // The message key depends only on the sheet's right-to-left table setting.
            anchorCell = findAnchorCell(sheet, startRow, startCol, endRow, endCol, false, sheet.getRightToLeftForTable() ? "w21344" : "w20336");
         } else {
            anchorCell = anchor;
         }

         if (anchorCell != null) {
            cell = sheet.getEntireCell(anchorCell[0], anchorCell[1]);
            // A shared formula (type 1) is turned into the formula for the anchor's own position
            // before the cell is moved, so the moved cell holds a formula of its own.
            if (cell != null && cell.getCellValue() instanceof SheetFormula) {
               SheetFormula formula;
               if ((formula = (SheetFormula)cell.getCellValue()).getFormulaType() == 1) {
                  formula = FormulaUtil.sharedFormulaAt(formula, sheet, anchorCell[0], anchorCell[1]);
                  cell = cell.setCellValue(formula);
               }
            }

            // When the anchor already is the top-left cell, or holds a picture, the anchor is
            // simply emptied and the saved cell object is written back to the top-left below.
            // Otherwise the formulas are moved as a cut from the anchor to the top-left would move
            // them, and the formula changes are recorded for undo.
            if (anchorCell[0] == startRow && anchorCell[1] == startCol || cell.getCellValue() instanceof Picture) {
               sheet.setCell(anchorCell[0], anchorCell[1], null);
            } else {
               CopyRange source = new CopyRange(sheet.getBook(), sheet, anchorCell[0], anchorCell[1], anchorCell[0], anchorCell[1]);
               CopyRange target = new CopyRange(sheet.getBook(), sheet, startRow, startCol, startRow, startCol);
               Vector[] sourceFormulas = ECut.clearSourceFormulas(source, target);
               Vector[] destFormulas = ECut.adjustDestFormulas(source, target);
               if (edit != null) {
                  edit.addEdit(new FormulaEdit(new Vector[]{sourceFormulas[0], sourceFormulas[1], destFormulas[0], destFormulas[1]}));
               }
            }
         }

         // Extended cell attributes over the whole block are removed before the block is cleared,
         // and that removal is part of the undo edit.
         UndoEdit2 extEdit = ExtendCellUtil.removeExtendedCellAttrs(sheet, startRow, startCol, endRow, endCol, flags);
         if (edit != null) {
            edit.addEdit(extEdit);
         }

         // Clearing the whole block and then writing the saved cell leaves exactly one content
         // cell, the top-left. When no cell had content, the saved cell is whatever getEntireCell
         // returned for the top-left.
         sheet.clearCells(startRow, startCol, endRow, endCol, 1024);
         sheet.setCell(startRow, startCol, cell);
         // For a row-by-row (across) merge whose kept cell has no value, applyStyleToRange puts
         // style 128 on the block.
         if (across && (cell == null || cell.getCellValue() == null)) {
            CellAttrUtil.applyStyleToRange(sheet, (short)128, startRow, startCol, endRow, endCol, flags);
         }
      }

      DCellAttr attr;
      // Whether the top-left cell was already merged is read before the new merge attribute is
      // written. Below, that answer decides whether its comment point is moved.
      boolean wasMerged = (attr = sheet.getCellAttr(startRow, startCol)) != null ? attr.isMerge : false;
      if (attr == null) {
         attr = new DCellAttr();
      } else {
         attr = (DCellAttr)attr.clone();
      }

      // setMerge is set together with isMerge here. In the unmerge paths of this class it is set
      // together with isMerge false.
      attr.setMerge = true;
      attr.isMerge = true;
      // Every merged cell gets an attribute without borders. applyBorders, which reaches this
      // method through mergeWithFlags, redraws the outer borders afterwards.
      attr.clearBorder();
      // For a whole-block merge, horizontal alignment becomes value 2 when bit 4096 is set
      // (alignContent in mergeWithFlags) or when it already was value 6. A set indent is then
      // switched off.
      if (!across && ((flags & 4096) != 0 || attr.horAlign == 6)) {
         attr.hasHorAlign = true;
         attr.horAlign = 2;
         if (attr.setAddIndent) {
            attr.isAddIndent = false;
         }
      }

      CellAttrUtil.applyRangeAttrWithFit(sheet.getBook(), sheet, startRow, startCol, endRow, endCol, attr, flags | 1024 | 2048);
      // Only a newly merged top-left cell has its comment point moved. Merging an already merged
      // cell again leaves the comment where it is.
      if (!wasMerged) {
         SpreadsheetBook book = sheet.getBook();
         int extIndex;
         if ((extIndex = ExtendCellUtil.getCellExtAttrIndexAt(sheet, startRow, startCol)) >= 0) {
            ShapeObject comment;
            if ((comment = ExtendCellUtil.getCommentObjectAt(book, sheet, extIndex)) != null) {
               UndoEdit2 commentEdit = ExtendCellUtil.moveCommentPoint(sheet, comment);
               if (edit != null) {
                  edit.addEdit(commentEdit);
               }
            }
         }
      }

      if (edit != null) {
         edit.end();
      }

      return edit;
   }

   /**
    * Turns the two booleans into flag bits and runs mergeInternal. skipContent adds 8192 (contents
    * left as they are) and alignContent adds 4096. When either boolean is false, 4 is added
    * instead, which switches on undo collection; 256 is always added. Example: skipContent false
    * and alignContent true add 4 | 4096 | 256 = 4356 to the caller's flags. With both true, 8192 |
    * 4096 | 256 is added and bit 4 stays as the caller set it.
    */
   public static UndoEdit2 mergeWithFlags(
           Worksheet sheet, int startRow, int startCol, int endRow, int endCol, int[] anchor, boolean alignContent,
           boolean skipContent, boolean across, int flags
   ) {
      int extraFlags = skipContent ? 8192 : 4;
      extraFlags |= alignContent ? 4096 : 4;
      extraFlags |= 256;
      flags |= extraFlags;
      return mergeInternal(sheet, startRow, startCol, endRow, endCol, anchor, across, flags);
   }

   /**
    * Writes the content and merge attributes. For a whole-block merge it then appends the range to
    * the merge list, creating the list when the sheet has none. Across merges are not listed here;
    * forceMerge adds one range per row itself. Event 4096 is fired in both cases.
    */
   private static UndoEdit2 mergeInternal(Worksheet sheet, int startRow, int startCol, int endRow, int endCol, int[] anchor, boolean across, int flags) {
      ECompoundEdit edit = null;
      if ((flags & 4) != 0) {
         edit = new ECompoundEdit();
      }

      UndoEdit2 contentEdit = mergeCellContent(sheet, startRow, startCol, endRow, endCol, anchor, across, flags);
      if (edit != null) {
         edit.addEdit(contentEdit);
      }

      if (!across) {
         Vector<BasicRange> mergeVector;
         if ((mergeVector = sheet.getMergeVector()) == null) {
            mergeVector = new Vector<>();
         }

         // The range is appended without any overlap check. mergeCells removes the merges
         // contained in the block beforehand through clearMergesInside.
         mergeVector.add(new BasicRange(startRow, startCol, endRow, endCol));
         sheet.setMergeVector(mergeVector);
      }

      if (edit != null) {
         edit.end();
      }

      sheet.fireEvents(4096L);
      return edit;
   }

   /**
    * Unmerges with flag 4 only, so the undo edit is always built.
    */
   public static UndoEdit2 removeMergeDefault(Worksheet sheet, int startRow, int startCol, int endRow, int endCol, boolean resetAlign) {
      return removeMerge(sheet, startRow, startCol, endRow, endCol, resetAlign, 4);
   }

   /**
    * Removes every merge that overlaps the block and returns the undo edit. The result is null
    * when no merge overlaps, which includes a sheet with no merge list. Each removed merge's area
    * gets its top-left attribute back without borders and with merge off; when resetAlign is set,
    * the horizontal alignment also becomes value 0 and any left indent 0. Two shortcuts, one for
    * the entire sheet and one for whole columns, clear the attributes of the block in a single
    * write.
    */
   public static UndoEdit2 removeMerge(Worksheet sheet, int startRow, int startCol, int endRow, int endCol, boolean resetAlign, int flags) {
      ECompoundEdit edit = null;
      if ((flags & 4) != 0) {
         edit = new ECompoundEdit();
      }

      SpreadsheetBook book = sheet.getBook();
      Vector<BasicRange> mergeVector = sheet.getMergeVector();
      int count = 0;
      if (mergeVector != null) {
         count = mergeVector.size();
      }

      // set when the attributes of the whole range were already reset at once
      boolean attrsCleared = false;
      // Rows 0..65535 mean the block covers whole columns; with columns 0..16383 as well, it is
      // the entire sheet.
      if (startRow == 0 && endRow == 65535) {
         if (startCol == 0 && endCol == 16383) {
            // The entire sheet, with no data and at least one merge: the list is dropped in one
            // step and recorded with a MergeEdit that receives the old vector. Merge is then
            // switched off on every cell, event 8192 is fired, and the method returns at once.
            if (sheet.getMaxDataRow() < 0 && count > 0) {
               if (edit != null) {
                  edit.addEdit(new UndoEdit.MergeEdit(sheet, mergeVector));
               }

               sheet.setMergeVector(null);
               DCellAttr attr;
               (attr = new DCellAttr()).setMerge = true;
               attr.isMerge = false;
               UndoEdit2 attrEdit = CellAttrUtil.applyRangeAttrWithFit(book, sheet, startRow, startCol, endRow, endCol, attr, flags | 1024 | 2048);
               if (edit != null) {
                  edit.addEdit(attrEdit);
                  edit.end();
               }

               sheet.fireEvents(8192L);
               return edit;
            }
         } else if (sheet.getMaxDataRow(startCol, endCol) <= 0) {
            DCellAttr attr;
            (attr = new DCellAttr()).setMerge = true;
            attr.isMerge = false;
            if (resetAlign) {
               attr.hasHorAlign = true;
               attr.horAlign = 0;
               if (attr.hasLeftIndent) {
                  attr.leftIndent = 0;
               }
            }

            UndoEdit2 attrEdit = CellAttrUtil.applyRangeAttrWithFit(book, sheet, startRow, startCol, endRow, endCol, attr, flags | 1024 | 2048);
            if (edit != null) {
               edit.addEdit(attrEdit);
            }

            attrsCleared = true;
         }
      }

      if (edit != null) {
         // A MergeEdit for the sheet is added before the list is modified.
         edit.addEdit(new UndoEdit.MergeEdit(sheet));
      }

      boolean notFound = true;

      // Walking from the end lets remove(index) drop entries without shifting the ones still to be
      // visited.
      for (int index = count - 1; index >= 0; index--) {
         BasicRange range;
         if ((range = mergeVector.elementAt(index)).overlap(startRow, startCol, endRow, endCol)) {
            mergeVector.remove(index);
            if (!attrsCleared) {
               int rangeStartRow = range.getStartRow();
               int rangeEndRow = range.getEndRow();
               int rangeStartCol = range.getStartColumn();
               int rangeEndCol = range.getEndColumn();
               DCellAttr attr;
               // The attribute is taken from the merge's top-left cell through getEntireCellAttr
               // and written over the merge's whole area, which may reach past the requested
               // block. Every former member cell thus ends with the same unmerged attribute.
               if ((attr = CellAttrUtil.getEntireCellAttr(book, sheet, rangeStartRow, rangeStartCol)) != null) {
                  DCellAttr newAttr = (DCellAttr)attr.clone();
                  newAttr.clearBorder();
                  newAttr.setMerge = true;
                  newAttr.isMerge = false;
                  if (resetAlign) {
                     newAttr.hasHorAlign = true;
                     newAttr.horAlign = 0;
                     if (newAttr.hasLeftIndent) {
                        newAttr.leftIndent = 0;
                     }
                  }

                  UndoEdit2 attrEdit = CellAttrUtil.applyRangeAttrWithFit(book, sheet, rangeStartRow, rangeStartCol, rangeEndRow, rangeEndCol, newAttr, flags | 1024 | 2048);
                  if (edit != null) {
                     edit.addEdit(attrEdit);
                  }

                  int extIndex;
                  // A comment on the merge's top-left cell has its point moved, since the cell no
                  // longer spans the area.
                  if ((extIndex = ExtendCellUtil.getCellExtAttrIndexAt(sheet, rangeStartRow, rangeStartCol)) >= 0) {
                     ShapeObject comment;
                     if ((comment = ExtendCellUtil.getCommentObjectAt(book, sheet, extIndex)) != null) {
                        UndoEdit2 commentEdit = ExtendCellUtil.moveCommentPoint(sheet, comment);
                        if (edit != null) {
                           edit.addEdit(commentEdit);
                        }
                     }
                  }
               }
            }

            notFound = false;
         }
      }

      // With no overlapping merge, null is returned without setting the list or firing the event.
      if (notFound) {
         return null;
      } else {
         sheet.setMergeVector(mergeVector);
         sheet.fireEvents(8192L);
         if (edit != null) {
            edit.end();
         }

         return edit;
      }
   }

   /**
    * Takes every merge overlapping the block out of the list and moves the comments of their
    * top-left cells. It writes no cell attributes, so the member cells keep whatever merge
    * attribute they carry. Each removal is logged in its own MergeCacheEdit with false. The edit
    * is always built, but null is returned when nothing overlapped.
    */
   public static UndoEdit2 removeMergesInRange(Worksheet sheet, int startRow, int startCol, int endRow, int endCol) {
      ECompoundEdit edit = new ECompoundEdit();
      SpreadsheetBook book = sheet.getBook();
      Vector<BasicRange> mergeVector = sheet.getMergeVector();
      int count = 0;
      if (mergeVector != null) {
         count = mergeVector.size();
      }

      boolean notFound = true;

      for (int index = count - 1; index >= 0; index--) {
         BasicRange range;
         if ((range = mergeVector.elementAt(index)).overlap(startRow, startCol, endRow, endCol)) {
            UndoEdit.MergeCacheEdit cacheEdit;
            (cacheEdit = new UndoEdit.MergeCacheEdit(book, sheet)).add(range, false);
            mergeVector.remove(index);
            int rangeStartRow = range.getStartRow();
            int rangeStartCol = range.getStartColumn();
            // A MergeCacheEdit that recorded nothing is left out of the compound edit.
            if (!cacheEdit.isEmpty()) {
               edit.addEdit(cacheEdit);
            }

            int extIndex;
            if ((extIndex = ExtendCellUtil.getCellExtAttrIndexAt(sheet, rangeStartRow, rangeStartCol)) >= 0) {
               ShapeObject comment;
               if ((comment = ExtendCellUtil.getCommentObjectAt(book, sheet, extIndex)) != null) {
                  edit.addEdit(ExtendCellUtil.moveCommentPoint(sheet, comment));
               }
            }

            notFound = false;
         }
      }

      if (notFound) {
         return null;
      } else {
         sheet.setMergeVector(mergeVector);
         edit.end();
         sheet.fireEvents(8192L);
         return edit;
      }
   }

   /**
    * Unmerges one listed range. It removes the range from the list with Vector.remove(Object),
    * which matches by equals. It then writes the top-left attribute, with merge off and no
    * borders, over the range using flags 1028 (1024 | 4), and moves the top-left comment. Returns
    * null when the top-left cell has no attribute; by that point the range has already left the
    * list.
    */
   public static UndoEdit2 unmergeRange(Worksheet sheet, BasicRange range) {
      int startRow = range.getStartRow();
      int startColumn = range.getStartColumn();
      // The counts are turned back into end indexes in the attribute write: rows 4..6 give a count
      // of 3 and an end of 3 + 4 - 1 = 6.
      int rowCount = range.getEndRow() - range.getStartRow() + 1;
      int columnCount = range.getEndColumn() - range.getStartColumn() + 1;
      SpreadsheetBook book = sheet.getBook();
      Vector<BasicRange> mergeVector = sheet.getMergeVector();
      ECompoundEdit edit = new ECompoundEdit();
      UndoEdit.MergeCacheEdit cacheEdit;
      (cacheEdit = new UndoEdit.MergeCacheEdit(book, sheet)).add(range, false);
      if (mergeVector != null) {
         mergeVector.remove(range);
         sheet.setMergeVector(mergeVector);
      }

      DCellAttr attr = sheet.getAttribute(startRow, startColumn);
      if (attr == null) {
         return null;
      } else {
         (attr = (DCellAttr)attr.clone()).setMerge = true;
         attr.isMerge = false;
         attr.clearBorder();
         edit.addEdit(CellAttrUtil.applyRangeAttrWithFit(sheet.getBook(), sheet, startRow, startColumn, rowCount + startRow - 1, columnCount + startColumn - 1, attr, 1028));
         if (!cacheEdit.isEmpty()) {
            edit.addEdit(cacheEdit);
         }

         int extIndex;
         if ((extIndex = ExtendCellUtil.getCellExtAttrIndexAt(sheet, startRow, startColumn)) >= 0) {
            ShapeObject comment = ExtendCellUtil.getCommentObjectAt(book, sheet, extIndex);
            UndoEdit2 commentEdit = ExtendCellUtil.moveCommentPoint(sheet, comment);
            edit.addEdit(commentEdit);
         }

         edit.end();
         return edit;
      }
   }

   /**
    * Same as canMergeCellsChecked with confirm true, so the user may be asked when several cells
    * hold content.
    */
   public static boolean canMergeCells(Worksheet sheet, int startRow, int startCol, int endRow, int endCol) {
      return canMergeCellsChecked(sheet, startRow, startCol, endRow, endCol, true);
   }

   /**
    * Tells whether the block, grown over the merges it overlaps, can be merged. It is refused when
    * it meets a pivot table (with message w10941 shown), when MultiCalculationSupport.canMoveRange
    * says no, or when a list intersects it. Otherwise findAnchorCell decides: with confirm set,
    * the result is false unless the user answers 0 to the message shown for a second content cell.
    * A block that already equals a merge yields true without any of these checks.
    */
   public static boolean canMergeCellsChecked(Worksheet sheet, int startRow, int startCol, int endRow, int endCol, boolean confirm) {
      BasicRange range;
      if ((range = expandToMerges(sheet, startRow, startCol, endRow, endCol)) == null) {
         return true;
      } else {
         startRow = range.getStartRow();
         startCol = range.getStartColumn();
         endRow = range.getEndRow();
         endCol = range.getEndColumn();
         // getFunction(14) is cast to PivotFunction and getFunction(10) to ListFunction. A null
         // result from either skips that check.
         PivotFunction pivotFunction = (PivotFunction)sheet.getBook().getFunction(14);
         if (pivotFunction != null && pivotFunction.intersectsPivot(sheet, startRow, startCol, endRow, endCol)) {
            AwManager.showErrorKey("w10941");
            return false;
         } else if (!MultiCalculationSupport.canMoveRange(sheet.getBook().getBookName(), sheet, startRow, startCol, endRow, endCol)) {
            return false;
         } else {
            ListFunction listFunction;
            if ((listFunction = (ListFunction)sheet.getBook().getFunction(10)) != null && listFunction.hasIntersecting(sheet, startRow, startCol, endRow, endCol)) {
               return false;
            } else {
               String messageKey = sheet.getRightToLeftForTable() ? "w21344" : "w20336";
               return findAnchorCell(sheet, startRow, startCol, endRow, endCol, confirm, messageKey) != null;
            }
         }
      }
   }

   public static boolean canMergeAll(Worksheet[] sheets, Vector<BasicRange> ranges) {
      return canMergeAllChecked(sheets, ranges, true);
   }

   /**
    * Checks every range on every sheet, both walked from the end, and stops at the first refusal.
    * Null sheets or ranges give true. The book's MultiCalculationSupport records are cleared once
    * before the checks, each of which calls canMoveRange.
    */
   public static boolean canMergeAllChecked(Worksheet[] sheets, Vector<BasicRange> ranges, boolean confirm) {
      if (sheets != null && ranges != null) {
         if (sheets.length > 0 && sheets[0] != null) {
            MultiCalculationSupport.clearRecords(sheets[0].getBook());
         }

         for (int sheetIndex = sheets.length - 1; sheetIndex >= 0; sheetIndex--) {
            for (int rangeIndex = ranges.size() - 1; rangeIndex >= 0; rangeIndex--) {
               BasicRange range;
               if (!canMergeCellsChecked(sheets[sheetIndex], (range = ranges.get(rangeIndex)).r0(), range.c0(), range.r1(), range.c1(), confirm)) {
                  return false;
               }
            }
         }
      }

      return true;
   }

   /**
    * Check for a row-by-row merge. After the block grows over merges, a single-column block always
    * passes and a pivot overlap is refused with message w10941. Each row up to min(getMaxDataRow()
    * - 1, endRow) whose getRowEnd is at least 1 must pass canMoveRange. Such rows are also checked
    * with findAnchorCell, which prompts with w21345 or w20007 when a row has several content
    * cells.
    */
   public static boolean canMergeRows(Worksheet sheet, int startRow, int startCol, int endRow, int endCol) {
      BasicRange range;
      if ((range = expandToMerges(sheet, startRow, startCol, endRow, endCol)) == null) {
         return true;
      } else {
         startRow = range.getStartRow();
         startCol = range.getStartColumn();
         endRow = range.getEndRow();
         endCol = range.getEndColumn();
         if (startCol == endCol) {
            return true;
         } else if (PivotTableUtils.overlapsAnyPivot(sheet, startRow, startCol, endRow, endCol)) {
            AwManager.showErrorKey("w10941");
            return false;
         } else {
            // Example: getMaxDataRow() of 10 with endRow 50 limits the loop to rows up to 9.
            int lastRow = Math.min(sheet.getMaxDataRow() - 1, endRow);
            String bookName = sheet.getBook().getBookName();
            // once a row with content was confirmed, the later rows are not checked for content again
            boolean anchorChecked = false;

            for (int row = startRow; row <= lastRow; row++) {
               int[] anchor;
               if (sheet.getRowEnd(row) - 1 >= 0) {
                  if (!MultiCalculationSupport.canMoveRange(bookName, sheet, row, startCol, row, endCol)) {
                     return false;
                  }

                  if (!anchorChecked) {
                     String messageKey = sheet.getRightToLeftForTable() ? "w21345" : "w20007";
                     if ((anchor = findAnchorCell(sheet, row, startCol, row, endCol, true, messageKey)) == null) {
                        return false;
                     }

                     // A three-element result means the user answered 0 to the prompt. Once that
                     // happens on a row whose anchor holds a value, later rows are not prompted
                     // again, though canMoveRange is still checked for them.
                     if (anchor.length > 2 && sheet.getCellValue(anchor[0], anchor[1]) != null) {
                        anchorChecked = true;
                     }
                  }
               }
            }

            return true;
         }
      }
   }

   /**
    * Removes from the sheet's merge list each merge lying wholly inside the block. It returns an
    * edit holding their MergeCacheEdit entries (logged with false) plus the comment moves, or null
    * when bit 4 is clear. The list returned by getMergeVector is changed in place and not passed
    * to setMergeVector. When the sheet has no list, an empty local list is scanned and nothing is
    * removed.
    */
   private static UndoEdit2 clearMergesInside(Worksheet sheet, int startRow, int startCol, int endRow, int endCol, int flags) {
      SpreadsheetBook book = sheet.getBook();
      Vector<BasicRange> mergeVector;
      if ((mergeVector = sheet.getMergeVector()) == null) {
         mergeVector = new Vector<>();
      }

      UndoEdit.MergeCacheEdit cacheEdit = null;
      ECompoundEdit edit = null;
      if ((flags & 4) != 0) {
         edit = new ECompoundEdit();
      }

      if (edit != null) {
         cacheEdit = new UndoEdit.MergeCacheEdit(sheet.getBook(), sheet);
      }

      BasicRange outer = new BasicRange(startRow, startCol, endRow, endCol);
      int index = mergeVector.size();

      while (--index >= 0) {
         BasicRange inner;
         if (outer.contains(inner = mergeVector.elementAt(index))) {
            // Only a contained merge that shares the block's top-left corner and ends in an
            // earlier column has its comment point moved. Example: a block over columns 2..9 and
            // an inner merge over columns 2..4 on the same top row.
            if (outer.r0() == inner.r0() && outer.c0() == inner.c0() && outer.c1() > inner.c1()) {
               int extIndex;
               if ((extIndex = ExtendCellUtil.getCellExtAttrIndexAt(sheet, inner.getStartRow(), inner.getStartColumn())) >= 0) {
                  UndoEdit2 commentEdit = ExtendCellUtil.moveCommentPoint(sheet, ExtendCellUtil.getCommentObjectAt(book, sheet, extIndex));
                  if (edit != null) {
                     edit.addEdit(commentEdit);
                  }
               }
            }

            if (cacheEdit != null) {
               cacheEdit.add(inner, false);
            }

            mergeVector.remove(index);
         }
      }

      if (edit != null) {
         edit.addEdit(cacheEdit);
         edit.end();
      }

      return edit;
   }

   /**
    * True when start..end covers part of rangeStart..rangeEnd but not all of it. Starting before
    * the range, the end must fall inside it, short of rangeEnd. Starting at rangeStart, the end
    * must stop before rangeEnd. Starting later, the span only has to start by rangeEnd. Example
    * with range 3..6: 1..4, 3..5 and 5..9 give true; 1..8, 3..6 and 7..9 give false.
    */
   private static boolean isSpanOverlapping(int start, int end, int rangeStart, int rangeEnd) {
      return start < rangeStart ? end >= rangeStart && end < rangeEnd : (start == rangeStart ? !(end >= rangeEnd) : start <= rangeEnd);
   }

   /**
    * Works out where one merge lying within the row band ends up when count columns from column
    * are deleted. It appends the old range with ColorUtil.NONE and, if part of the merge survives,
    * the new range with ColorUtil.valueOf of the top-left horizontal alignment (0 when the cell
    * has no attribute). A merge wholly inside the deleted columns gets only the first pair, and
    * one ending before column gets nothing.
    */
   private void collectColumnSplit(Worksheet sheet, int column, int count, BasicRange range) {
      int lastColumn = column + count - 1;
      int startRow = range.getStartRow();
      int rowCount = range.getEndRow() - startRow + 1;
      int startColumn = range.getStartColumn();
      int endColumn = range.getEndColumn();
      int columnCount = endColumn - startColumn + 1;
      if (startColumn >= column && endColumn > lastColumn) {
         // A merge entirely right of the deleted columns keeps its width and moves left by count:
         // columns 7..9, with 3 columns deleted from column 3, become 4..6.
         if (startColumn > lastColumn) {
            int newStartColumn = startColumn - count;
            this.dialogHandler.add(range);
            this.dialogHandler.add(ColorUtil.NONE);
            this.dialogHandler.add(new BasicRange(startRow, newStartColumn, rowCount + startRow - 1, columnCount + newStartColumn - 1));
            DCellAttr attribute;
            this.dialogHandler
               .add(
                  ColorUtil.valueOf((attribute = sheet.getAttribute(range.getStartRow(), range.getStartColumn())) == null ? 0 : attribute.horAlign)
               );
            return;
         }

         // A merge starting inside the deleted columns and ending past them keeps its surviving
         // columns, which slide to start at column. Deleting 3..5 turns 4..8 into 3..5, since 8 -
         // 5 + 3 - 1 = 5.
         this.dialogHandler.add(range);
         this.dialogHandler.add(ColorUtil.NONE);
         this.dialogHandler.add(new BasicRange(startRow, column, rowCount + startRow - 1, endColumn - lastColumn + column - 1));
         DCellAttr attribute;
         this.dialogHandler
            .add(
               ColorUtil.valueOf((attribute = sheet.getAttribute(range.getStartRow(), range.getStartColumn())) == null ? 0 : attribute.horAlign)
            );
      } else if (startColumn >= column && endColumn <= lastColumn) {
         this.dialogHandler.add(range);
         this.dialogHandler.add(ColorUtil.NONE);
      } else if (startColumn < column && endColumn >= lastColumn) {
         // A merge spanning the deleted columns loses count columns at its end: 1..7 with columns
         // 3..5 deleted becomes 1..(7 + 1 - 3 - 1) = 1..4.
         this.dialogHandler.add(range);
         this.dialogHandler.add(ColorUtil.NONE);
         this.dialogHandler.add(new BasicRange(startRow, startColumn, rowCount + startRow - 1, columnCount + startColumn - count - 1));
         DCellAttr attribute;
         this.dialogHandler
            .add(
               ColorUtil.valueOf((attribute = sheet.getAttribute(range.getStartRow(), range.getStartColumn())) == null ? 0 : attribute.horAlign)
            );
      } else if (startColumn < column && endColumn < lastColumn && endColumn >= column) {
         // A merge whose tail lies in the deleted columns is cut back to end at column - 1: 1..4
         // with columns 3..5 deleted becomes 1..2.
         this.dialogHandler.add(range);
         this.dialogHandler.add(ColorUtil.NONE);
         this.dialogHandler.add(new BasicRange(startRow, startColumn, rowCount + startRow - 1, column - 1));
         DCellAttr attribute;
         this.dialogHandler
            .add(
               ColorUtil.valueOf((attribute = sheet.getAttribute(range.getStartRow(), range.getStartColumn())) == null ? 0 : attribute.horAlign)
            );
      }
   }

   /**
    * Row counterpart of collectColumnSplit. It applies the same four cases to a merge within the
    * column band when count rows from row are deleted, and appends the same pairs.
    */
   private void collectRowSplit(Worksheet sheet, int row, int count, BasicRange range) {
      int lastRow = row + count - 1;
      int startRow = range.getStartRow();
      int endRow = range.getEndRow();
      int rowCount = endRow - startRow + 1;
      int startColumn = range.getStartColumn();
      int columnCount = range.getEndColumn() - startColumn + 1;
      if (startRow >= row && endRow > lastRow) {
         if (startRow > lastRow) {
            // Example: deleting rows 10..12 (count 3) moves a merge on rows 15..18 to rows 12..15.
            int newStartRow = startRow - count;
            this.dialogHandler.add(range);
            this.dialogHandler.add(ColorUtil.NONE);
            this.dialogHandler.add(new BasicRange(newStartRow, startColumn, rowCount + newStartRow - 1, columnCount + startColumn - 1));
            DCellAttr attribute;
            this.dialogHandler
               .add(
                  ColorUtil.valueOf((attribute = sheet.getAttribute(range.getStartRow(), range.getStartColumn())) == null ? 0 : attribute.horAlign)
               );
            return;
         }

         // Starting inside the deleted rows: 11..20 with rows 10..12 deleted becomes 10..17, since
         // the end is endRow - count.
         this.dialogHandler.add(range);
         this.dialogHandler.add(ColorUtil.NONE);
         this.dialogHandler.add(new BasicRange(row, startColumn, endRow - count, columnCount + startColumn - 1));
         DCellAttr attribute;
         this.dialogHandler
            .add(
               ColorUtil.valueOf((attribute = sheet.getAttribute(range.getStartRow(), range.getStartColumn())) == null ? 0 : attribute.horAlign)
            );
      } else if (startRow >= row && endRow <= lastRow) {
         this.dialogHandler.add(range);
         this.dialogHandler.add(ColorUtil.NONE);
      } else if (startRow < row && endRow >= lastRow) {
         // rowCount - count + startRow - 1 equals endRow - count, so 8..20 with rows 10..12
         // deleted becomes 8..17.
         this.dialogHandler.add(range);
         this.dialogHandler.add(ColorUtil.NONE);
         this.dialogHandler.add(new BasicRange(startRow, startColumn, rowCount - count + startRow - 1, columnCount + startColumn - 1));
         DCellAttr attribute;
         this.dialogHandler
            .add(
               ColorUtil.valueOf((attribute = sheet.getAttribute(range.getStartRow(), range.getStartColumn())) == null ? 0 : attribute.horAlign)
            );
      } else if (startRow < row && endRow < lastRow && endRow >= row) {
         // A merge whose tail falls in the deleted rows now ends at row - 1.
         this.dialogHandler.add(range);
         this.dialogHandler.add(ColorUtil.NONE);
         this.dialogHandler.add(new BasicRange(startRow, startColumn, row - 1, columnCount + startColumn - 1));
         DCellAttr attribute;
         this.dialogHandler
            .add(
               ColorUtil.valueOf((attribute = sheet.getAttribute(range.getStartRow(), range.getStartColumn())) == null ? 0 : attribute.horAlign)
            );
      }
   }

   /**
    * Adjusts the merge list in place for count columns deleted from column, and returns the undo
    * edit only when some range changed. Null also comes back when the sheet has no list or a range
    * ends past column 16383. Ranges inside the deleted columns are dropped, ranges reaching into
    * them are cut, and ranges to their right move left. A range left as a single cell is removed,
    * and that cell gets merge switched off.
    */
   public static UndoEdit2 deleteColumnMerges(Worksheet sheet, int column, int count, int flags) {
      Vector<BasicRange> mergeVector;
      if ((mergeVector = sheet.getMergeVector()) == null) {
         return null;
      } else {
         ECompoundEdit edit = null;
         if ((flags & 4) != 0) {
            edit = new ECompoundEdit();
            UndoEdit.MergeEdit mergeEdit = new UndoEdit.MergeEdit(sheet);
            edit.addEdit(mergeEdit);
         }

         int lastColumn = column + count - 1;
         int index = mergeVector.size() - 1;

         boolean changed;
         for (changed = false; index >= 0; index--) {
            BasicRange range = mergeVector.get(index);
            int startColumn = range.getStartColumn();
            int endColumn;
            if ((endColumn = range.getEndColumn()) > 16383) {
               return null;
            }

            // Ranges ending at or before the last deleted column fall into three groups. Those
            // starting at or after column are fully deleted. Those reaching into the deleted
            // columns are cut to end at column - 1. Those ending before column are left as they
            // are.
            if (lastColumn >= endColumn) {
               if (column <= startColumn) {
                  mergeVector.remove(index);
                  changed = true;
                  continue;
               }

               if (column <= endColumn) {
                  range.setEndColumn(column - 1);
                  changed = true;
               }
            } else {
               // Ranges continuing past the deleted columns shrink by count at the end. Their
               // start moves left by count when it lies after the block, or to column when it lies
               // inside it. Example with columns 3..5 deleted: 2..8 becomes 2..5, 4..8 becomes
               // 3..5 and 6..9 becomes 3..6.
               if (startColumn > lastColumn) {
                  range.setStartColumn(startColumn - count);
               } else if (startColumn >= column) {
                  range.setStartColumn(column);
               }

               range.setEndColumn(endColumn - count);
               changed = true;
            }

            // Checked after every adjustment, including ranges that kept their bounds. The single
            // cell left behind is written with merge off.
            if (range.getRowCount() == 1 && range.getColumnCount() == 1) {
               mergeVector.remove(index);
               DCellAttr attr;
               (attr = new DCellAttr()).setMerge = true;
               attr.isMerge = false;
               UndoEdit2 attrEdit = CellAttrUtil.applyRangeAttrWithFit(
                  sheet.getBook(), sheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), attr, flags | 1024
               );
               if (edit != null) {
                  edit.addEdit(attrEdit);
               }
            }
         }

         if (edit != null) {
            edit.end();
         }

         // An unchanged list is not set back, and null is returned.
         if (changed) {
            sheet.setMergeVector(mergeVector);
            return edit;
         } else {
            return null;
         }
      }
   }

   /**
    * Row counterpart of deleteColumnMerges for count rows deleted from row, with a limit of row
    * 65535 and a shortcut when count is 65536.
    */
   public static UndoEdit2 deleteRowMerges(Worksheet sheet, int row, int count, int flags) {
      Vector<BasicRange> mergeVector;
      if ((mergeVector = sheet.getMergeVector()) == null) {
         return null;
      } else {
         ECompoundEdit edit = null;
         if ((flags & 4) != 0) {
            edit = new ECompoundEdit();
            edit.addEdit(new UndoEdit.MergeEdit(sheet));
         }

         // Deleting all 65536 rows first clears the sheet's list. If some merge covered the entire
         // sheet, merge is switched off on every cell and the method returns there. Otherwise the
         // old vector, still held locally, is adjusted below and set back when changed.
         if (count == 65536) {
            sheet.setMergeVector(null);
            for (int index = mergeVector.size() - 1; index >= 0; index--) {
               BasicRange range;
               if ((range = mergeVector.get(index)).getRowCount() == 65536 && range.getColumnCount() == 16384) {
                  DCellAttr attr;
                  (attr = new DCellAttr()).setMerge = true;
                  attr.isMerge = false;
                  UndoEdit2 attrEdit = CellAttrUtil.applyRangeAttrWithFit(sheet.getBook(), sheet, 0, 0, 65535, 16383, attr, flags | 1024);
                  if (edit != null) {
                     edit.addEdit(attrEdit);
                     edit.end();
                  }

                  return edit;
               }
            }
         }

         int lastRow = row + count - 1;
         int index = mergeVector.size() - 1;

         boolean changed;
         for (changed = false; index >= 0; index--) {
            BasicRange range = mergeVector.get(index);
            int startRow = range.getStartRow();
            int endRow;
            if ((endRow = range.getEndRow()) > 65535) {
               return null;
            }

            // The cases match those for columns. Example with rows 10..12 deleted: 8..20 becomes
            // 8..17, 11..20 becomes 10..17 and 15..18 becomes 12..15.
            if (lastRow >= endRow) {
               if (row <= startRow) {
                  mergeVector.remove(index);
                  changed = true;
               } else if (row <= endRow) {
                  range.setEndRow(row - 1);
                  changed = true;
               }
            } else {
               if (startRow > lastRow) {
                  range.setStartRow(startRow - count);
               } else if (startRow >= row) {
                  range.setStartRow(row);
               }

               range.setEndRow(endRow - count);
               changed = true;
            }

            if (range.getRowCount() == 1 && range.getColumnCount() == 1) {
               mergeVector.remove(index);
               DCellAttr attr;
               (attr = new DCellAttr()).setMerge = true;
               attr.isMerge = false;
               UndoEdit2 attrEdit = CellAttrUtil.applyRangeAttrWithFit(
                  sheet.getBook(), sheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), attr, flags | 1024
               );
               if (edit != null) {
                  edit.addEdit(attrEdit);
               }
            }
         }

         if (edit != null) {
            edit.end();
         }

         if (changed) {
            sheet.setMergeVector(mergeVector);
            return edit;
         } else {
            return null;
         }
      }
   }

   /**
    * Grows the block until it includes every merge it overlaps and returns the new bounds. It
    * returns null when a merge in the list equals the current bounds exactly. For whole columns or
    * whole rows, only the column or row span grows; with no list, the block comes back unchanged.
    * Example in mode 0: rows 5..6 meet a merge on rows 4..5, giving 4..6. A merge on rows 2..4
    * listed earlier is then taken in on the next pass, giving 2..6.
    */
   private static BasicRange expandToMerges(Worksheet sheet, int startRow, int startCol, int endRow, int endCol) {
      // mode 1: whole columns, expand the column span; mode 0: whole rows, expand the row span; mode 2: plain range
      int mode;
      int spanStart;
      int spanEnd;
      // A block spanning all rows and all columns takes mode 1, because this test comes first.
      if (endRow - startRow + 1 == 65536) {
         spanStart = startCol;
         spanEnd = endCol;
         mode = 1;
      } else if (endCol - startCol + 1 == 16384) {
         spanStart = startRow;
         spanEnd = endRow;
         mode = 0;
      } else {
         mode = 2;
         spanStart = 0;
         spanEnd = 0;
      }

      Vector<BasicRange> mergeVector;
      if ((mergeVector = sheet.getMergeVector()) != null) {
         boolean changed = true;

         // Passes repeat while the previous pass widened the span, and only modes 0 and 1 set
         // changed. Mode 2 therefore makes one pass, in which each overlapping merge met widens
         // the bounds that later merges are tested against.
         while (changed) {
            Enumeration<BasicRange> enumeration = mergeVector.elements();
            changed = false;

            while (enumeration.hasMoreElements()) {
               BasicRange range = enumeration.nextElement();
               int rangeStartRow = range.getStartRow();
               int rangeStartCol = range.getStartColumn();
               int rangeEndRow = range.getEndRow();
               int rangeEndCol = range.getEndColumn();
               // In modes 0 and 1, the bounds compared here stay as they were passed in; in mode 2
               // they are the bounds grown so far.
               if (rangeStartRow == startRow && rangeStartCol == startCol && rangeEndRow == endRow && rangeEndCol == endCol) {
                  return null;
               }

               if (mode == 0) {
                  if (spanStart <= rangeEndRow && spanEnd >= rangeStartRow) {
                     if (spanStart > rangeStartRow) {
                        changed = true;
                        spanStart = rangeStartRow;
                     }

                     if (spanEnd < rangeEndRow) {
                        changed = true;
                        spanEnd = rangeEndRow;
                     }
                  }
               } else if (mode == 1) {
                  if (spanStart <= rangeEndCol && spanEnd >= rangeStartCol) {
                     if (spanStart > rangeStartCol) {
                        changed = true;
                        spanStart = rangeStartCol;
                     }

                     if (spanEnd < rangeEndCol) {
                        changed = true;
                        spanEnd = rangeEndCol;
                     }
                  }
               } else if (range.overlap(startRow, startCol, endRow, endCol)) {
                  startRow = Math.min(startRow, rangeStartRow);
                  startCol = Math.min(startCol, rangeStartCol);
                  endRow = Math.max(endRow, rangeEndRow);
                  endCol = Math.max(endCol, rangeEndCol);
               }
            }
         }
      }

      if (mode == 0) {
         startRow = spanStart;
         endRow = spanEnd;
      } else if (mode == 1) {
         startCol = spanStart;
         endCol = spanEnd;
      }

      return new BasicRange(startRow, startCol, endRow, endCol);
   }

   /**
    * Finds the cell whose content a merge keeps: the first cell in iterator order that has a value
    * or an extended attribute. If that cell is inside a table, the block's top-left stays the
    * anchor. Returns {row, col}, which is the top-left when no cell has content. With confirm set
    * and the book not recovering, a second content cell shows the message: answer 0 gives {row,
    * col, 0}, and any other answer gives null. Without confirm, or while recovering, later content
    * cells are ignored.
    */
   private static int[] findAnchorCell(Worksheet sheet, int startRow, int startCol, int endRow, int endCol, boolean confirm, String messageKey) {
      SpreadsheetBook book = sheet.getBook();
      PositionIterator<CellModel> iterator = sheet.iterator(startRow, startCol, endRow, endCol, true);
      boolean found = false;

      while (iterator.hasNext()) {
         int row = iterator.getRow();
         int col = iterator.getCol();
         if (sheet.getCellValue(row, col) == null && !ExtendCellUtil.hasExtAttrAt(sheet, row, col)) {
            continue;
         }

         if (!found) {
            // A cell inside a table does not become the anchor, but it still counts as the first
            // content found.
            if (!sheet.isInTable(row, col)) {
               startRow = row;
               startCol = col;
            }

            found = true;
            continue;
         }

         // a second cell with content: the answer to the message decides
         if (confirm && !book.isRecovering()) {
            if (AwManager.showErrorKey(messageKey) == 0) {
               return new int[]{startRow, startCol, 0};
            }

            return null;
         }
      }

      return new int[]{startRow, startCol};
   }

   /**
    * Updates merges, in place, for count columns inserted at column within rows startRow..endRow.
    * Only merges ending before column 16383 and lying wholly in that row band are touched. Those
    * starting at or after column shift right by count. Those straddling column widen by count, and
    * the inserted cells get the merge attribute through a write with flags 0 whose result is not
    * kept. The MergeEdit is added and the edit ended before any change. Returns null when nothing
    * changed.
    */
   public static UndoEdit2 shiftMergesRight(Worksheet sheet, int startRow, int endRow, int column, int count, int flags) {
      Vector<BasicRange> mergeVector = sheet.getMergeVector();
      if (mergeVector == null) {
         return null;
      } else {
         ECompoundEdit edit = null;
         if ((flags & 4) != 0) {
            edit = new ECompoundEdit();
            edit.addEdit(new UndoEdit.MergeEdit(sheet));
            edit.end();
         }

         boolean changed = false;

         for (int index = mergeVector.size() - 1; index >= 0; index--) {
            BasicRange range;
            int rangeStartCol = (range = mergeVector.get(index)).getStartColumn();
            int rangeStartRow = range.getStartRow();
            int rangeEndCol = range.getEndColumn();
            int rangeEndRow = range.getEndRow();
            if (rangeEndCol < 16383 && rangeStartRow >= startRow && rangeEndRow <= endRow) {
               // Example with 2 columns inserted at column 4: a merge on columns 6..8 becomes
               // 8..10, and one on 2..5 becomes 2..7 with columns 4..5 of its rows marked merged.
               if (rangeStartCol >= column) {
                  range.setStartColumn(rangeStartCol + count);
                  range.setEndColumn(rangeEndCol + count);
               } else {
                  if (rangeStartCol >= column || rangeEndCol < column) {
                     continue;
                  }

                  range.setEndColumn(rangeEndCol + count);
                  DCellAttr attr = new DCellAttr();
                  attr.isMerge = true;
                  attr.setMerge = true;
                  CellAttrUtil.applyRangeAttrWithFit(sheet.getBook(), sheet, rangeStartRow, column, rangeEndRow, column + count - 1, attr, 0);
               }

               changed = true;
            }
         }

         if (changed) {
            sheet.setMergeVector(mergeVector);
            return edit;
         } else {
            return null;
         }
      }
   }

   /**
    * Row counterpart of shiftMergesRight for count rows inserted at row. It touches merges lying
    * wholly within columns startCol..endCol and ending before row 65535. A merge straddling row
    * widens, and rows row..row + count - 1 across its columns are marked merged.
    */
   public static UndoEdit2 shiftMergesDown(Worksheet sheet, int row, int count, int startCol, int endCol, int flags) {
      Vector<BasicRange> mergeVector = sheet.getMergeVector();
      if (mergeVector == null) {
         return null;
      } else {
         ECompoundEdit edit = null;
         if ((flags & 4) != 0) {
            edit = new ECompoundEdit();
            edit.addEdit(new UndoEdit.MergeEdit(sheet));
            edit.end();
         }

         boolean changed = false;

         for (int index = mergeVector.size() - 1; index >= 0; index--) {
            BasicRange range;
            int rangeStartRow = (range = mergeVector.get(index)).getStartRow();
            int rangeStartCol = range.getStartColumn();
            int rangeEndRow = range.getEndRow();
            int rangeEndCol = range.getEndColumn();
            if (rangeEndRow < 65535 && rangeStartCol >= startCol && rangeEndCol <= endCol) {
               if (rangeStartRow >= row) {
                  range.setStartRow(rangeStartRow + count);
                  range.setEndRow(rangeEndRow + count);
               } else {
                  if (rangeStartRow >= row || rangeEndRow < row) {
                     continue;
                  }

                  range.setEndRow(rangeEndRow + count);
                  DCellAttr attr = new DCellAttr();
                  attr.isMerge = true;
                  attr.setMerge = true;
                  CellAttrUtil.applyRangeAttrWithFit(sheet.getBook(), sheet, row, range.getStartColumn(), row + count - 1, range.getEndColumn(), attr, 0);
               }

               changed = true;
            }
         }

         if (changed) {
            sheet.setMergeVector(mergeVector);
            return edit;
         } else {
            return null;
         }
      }
   }

   /**
    * Unmerges, through unmergeRange, each merge that would make isRowSpanClear false: its last row
    * is at or below row, and its columns are cut partially by startCol..endCol. Returns the
    * combined edit, or null when the sheet has no list or a merge ends past row 65535.
    */
   public static UndoEdit2 unmergeOverlappingRows(Worksheet sheet, int row, int startCol, int endCol) {
      Vector<BasicRange> mergeVector;
      if ((mergeVector = sheet.getMergeVector()) == null) {
         return null;
      } else {
         ECompoundEdit edit = new ECompoundEdit();

         for (int index = mergeVector.size() - 1; index >= 0; index--) {
            BasicRange range;
            int rangeStartRow = (range = mergeVector.get(index)).getStartRow();
            int rangeStartCol = range.getStartColumn();
            int rangeEndRow = range.getEndRow();
            int rangeEndCol = range.getEndColumn();
            if (rangeEndRow > 65535) {
               return null;
            }

            if (row <= rangeEndRow && endCol >= rangeStartCol && startCol <= rangeEndCol && (startCol > rangeStartCol || endCol < rangeEndCol)) {
               edit.addEdit(unmergeRange(sheet, range));
            }
         }

         edit.end();
         return edit;
      }
   }

   /**
    * Column counterpart of unmergeOverlappingRows. It unmerges each merge whose last column is at
    * or right of column and whose rows are cut partially by startRow..endRow, which is the
    * isColumnSpanClear test. Returns null when the sheet has no list or a merge's end column is
    * above 65535.
    */
   public static UndoEdit2 unmergeOverlappingColumns(Worksheet sheet, int startRow, int column, int endRow) {
      Vector<BasicRange> mergeVector;
      if ((mergeVector = sheet.getMergeVector()) == null) {
         return null;
      } else {
         ECompoundEdit edit = new ECompoundEdit();

         for (int index = mergeVector.size() - 1; index >= 0; index--) {
            BasicRange range;
            int rangeStartRow = (range = mergeVector.get(index)).getStartRow();
            int rangeEndCol = range.getEndColumn();
            int rangeEndRow = range.getEndRow();
            if (rangeEndCol > 65535) {
               return null;
            }

            if (column <= rangeEndCol && endRow >= rangeStartRow && startRow <= rangeEndRow && (startRow > rangeStartRow || endRow < rangeEndRow)) {
               edit.addEdit(unmergeRange(sheet, range));
            }
         }

         edit.end();
         return edit;
      }
   }

   /**
    * Runs mergeStateAtPoint without dropping entries, on a raw Vector.
    */
   public static int mergeStateAt(Vector vector, int row, int col) {
      return mergeStateAtPoint(vector, row, col, false);
   }

   /**
    * Classifies the first merge in the list that contains (row, col). It returns 0 if that merge
    * is one row tall, 1 if it is taller and one column wide, 2 if it is taller and wider, and 3
    * when no merge contains the cell or the list is null. With dropAbove, merges ending above row
    * are removed from the caller's vector as they are passed, which shrinks it for later calls.
    */
   public static int mergeStateAtPoint(Vector<BasicRange> vector, int row, int col, boolean dropAbove) {
      if (vector == null) {
         return 3;
      } else {
         for (int index = 0; index < vector.size(); index++) {
            BasicRange range = vector.get(index);
            int endRow = range.getEndRow();
            if (dropAbove && row > endRow) {
               vector.remove(index);
               // index steps back so that the entry moved into the freed slot is visited. The
               // removed range is still tested, but it cannot contain row.
               index--;
            }

            if (range.getStartRow() <= row && endRow >= row && range.getStartColumn() <= col && range.getEndColumn() >= col) {
               if (range.getStartRow() == range.getEndRow()) {
                  return 0;
               }

               if (range.getStartColumn() != range.getEndColumn()) {
                  return 2;
               }

               return 1;
            }
         }

         return 3;
      }
   }

   /**
    * Merges the block row by row, each row becoming its own range across startCol..endCol. A
    * single-column block is only unmerged, through removeMerge. Overlapping merges are taken out
    * of a copy of the list, and the row bounds are pulled out to cover them. Each row then gets a
    * range and either just the merge attribute (empty rows) or the full applyBorders merge with
    * across set. The book's reset flag is off during the work; the finally block restores it and
    * fires event 4194304.
    */
   public static UndoEdit2 forceMerge(Worksheet sheet, int startRow, int startCol, int endRow, int endCol, int flags) {
      if (startCol == endCol) {
         return removeMerge(sheet, startRow, startCol, endRow, endCol, false, flags);
      } else {
         Vector<BasicRange> mergeVector = sheet.getMergeVector();
         Vector vector;
         if (mergeVector == null) {
            // With no list, a new vector is sized for about one and a third entries per row: 3
            // rows give a capacity of 4.
            vector = new Vector((endRow - startRow + 1) * 4 / 3);
         } else {
            vector = (Vector)mergeVector.clone();
         }

         int index = vector.size();

         // After each removal the scan restarts from the end, because the grown rows may now
         // overlap merges already passed. Only rows grow, never columns: a block on rows 5..6
         // overlapping a merge on rows 3..5 becomes rows 3..6.
         while (--index >= 0) {
            BasicRange range;
            if ((range = (BasicRange)vector.elementAt(index)) != null && range.overlap(startRow, startCol, endRow, endCol)) {
               if (range.r0() < startRow) {
                  startRow = range.r0();
               }

               if (range.r1() > endRow) {
                  endRow = range.r1();
               }

               vector.remove(index);
               index = vector.size();
            }
         }

         ECompoundEdit edit = null;
         if ((flags & 4) != 0) {
            edit = new ECompoundEdit();
            edit.addEdit(new UndoEdit.RangeContentEdit(sheet, startRow, startCol, endRow, endCol));
            edit.addEdit(new UndoEdit.MergeEdit(sheet));
         }

         // clearMergesInside works on the sheet's own list, not on the copy. The copy is what
         // setMergeVector receives below.
         UndoEdit2 clearEdit = clearMergesInside(sheet, startRow, startCol, endRow, endCol, flags);
         if (edit != null) {
            edit.addEdit(clearEdit);
         }

         DCellAttr attr = new DCellAttr();
         attr.isMerge = true;
         attr.setMerge = true;
         SpreadsheetBook book = sheet.getBook();
         boolean wholeColumns = false;
         boolean oldResetFlag = book.getResetFlag();
         book.resetFlag(false);

         try {
            // A block over all rows gets the merge attribute in one write. wholeColumns then keeps
            // the loop from writing it again for empty rows.
            if (startRow == 0 && endRow == 65535) {
               CellAttrUtil.applyRangeAttrWithFit(book, sheet, startRow, startCol, endRow, endCol, attr, 1024);
               wholeColumns = true;
            }

            // each row becomes its own merged range
            for (int row = endRow; row >= startRow; row--) {
               vector.add(new BasicRange(row, startCol, row, endCol));
               // A row whose getRowEnd is below 1 only needs the attribute. Other rows go through
               // applyBorders with across true, so their content is moved within the row and
               // mergeInternal does not list the range a second time.
               if (sheet.getRowEnd(row) - 1 < 0) {
                  if (!wholeColumns) {
                     CellAttrUtil.applyRangeAttrWithFit(book, sheet, row, startCol, row, endCol, attr, 1024);
                  }
               } else {
                  UndoEdit2 rowEdit = applyBorders(sheet, row, startCol, row, endCol, false, false, true, flags);
                  if (edit != null) {
                     edit.addEdit(rowEdit);
                  }
               }
            }

            sheet.setMergeVector(vector);
            // Recalculation runs only when the book reports needCalculation.
            if (book.needCalculation()) {
               Recalculator.onRangeChanged(book, sheet, startRow, startCol, endRow, endCol);
            }

            if (edit != null) {
               edit.end();
            }
         } finally {
            book.resetFlag(oldResetFlag);
            sheet.fireEvents(4194304L);
         }

         return edit;
      }
   }

   /**
    * Applies forceMerge with flag 4 to the block on each sheet, from the last sheet to the first.
    * When an edit is given, it receives each sheet's forceMerge edit and a forward paste-link edit
    * built from row and column counts, then a MultiCalculationSupport undo of type 0 for the first
    * sheet's book. A null sheet array returns at once.
    */
   public static void clearMergeRange(Worksheet[] sheets, int startRow, int startCol, int endRow, int endCol, ECompoundEdit edit, int flags) {
      if (sheets == null) {
         return;
      }

      int index = sheets.length;

      while (--index >= 0) {
         UndoEdit2 stepEdit = forceMerge(sheets[index], startRow, startCol, endRow, endCol, 4);
         if (edit != null) {
            edit.addEdit(stepEdit);
         }

         stepEdit = SheetRangeHelper.createPasteLinkEditForward(sheets[index].getBook(), sheets[index], startRow, startCol, endRow - startRow + 1, endCol - startCol + 1);
         if (edit != null) {
            edit.addEdit(stepEdit);
         }
      }

      // sheets[0] supplies the book, so the array must hold at least one sheet.
      UndoEdit2 calcEdit = MultiCalculationSupport.createUndoOfType(sheets[0].getBook(), 0);
      if (edit != null) {
         edit.addEdit(calcEdit);
      }
   }

   /**
    * Runs clearMergeRange for each range, last first, collecting everything into the same edit.
    */
   public static void clearMergeRanges(Worksheet[] sheets, BasicRange[] ranges, ECompoundEdit edit, int flags) {
      for (int index = ranges.length - 1; index >= 0; index--) {
         BasicRange range = ranges[index];
         clearMergeRange(sheets, range.r0(), range.c0(), range.r1(), range.c1(), edit, flags);
      }
   }

   /**
    * Merges the block through mergeWithFlags and then restores the outer borders that the merge
    * cleared. RangeOps.computeBorderAttr reads the borders around the block into borderAttr before
    * merging, and returns bits that make a side be skipped (1 top, 2 left, 4 right, 8 bottom, 16
    * diagonals). For range kind 3, the kept borders go over the block in one attribute write. For
    * other kinds each edge is written cell by cell, extending the attributes already present so
    * that corners collect both borders.
    */
   public static UndoEdit2 applyBorders(
           Worksheet sheet, int startRow, int startCol, int endRow, int endCol, boolean alignContent, boolean skipContent,
           boolean across, int flags
   ) {
      CellAttrSource libSet = sheet.getBook().getLibSet();
      ECompoundEdit edit = null;
      if ((flags & 4) != 0) {
         edit = new ECompoundEdit();
      }

      int rangeKind = SheetUtils.getRangeType(startRow, startCol, endRow, endCol);
      // Across merges add no content record here; forceMerge adds one RangeContentEdit for its
      // whole block.
      if (!across && edit != null) {
         edit.addEdit(new UndoEdit.RangeContentEdit(sheet, startRow, startCol, endRow, endCol));
      }

      DCellAttr borderAttr = new DCellAttr();
      // Borders must be read before mergeWithFlags runs, because mergeCellContent clears the
      // borders of every merged cell.
      int borderFlags = RangeOps.computeBorderAttr(sheet, startRow, startCol, endRow, endCol, borderAttr);
      if (!borderAttr.hasBorder()) {
         borderAttr = null;
      }

      // The edit is ended right after the merge step, so the border writes below are not added to
      // it.
      UndoEdit2 mergeEdit = mergeWithFlags(sheet, startRow, startCol, endRow, endCol, null, alignContent, skipContent, across, flags);
      if (edit != null) {
         edit.addEdit(mergeEdit);
         edit.end();
      }

      // Style 8 is applied over the block. The top-left attribute after merging, or a new merged
      // attribute when there is none, then becomes the base each edge attribute is built from;
      // baseIndex is its index in the attribute set.
      CellAttrUtil.applyStyleToRange(sheet, (short)8, startRow, startCol, endRow, endCol, flags);
      DCellAttr baseAttr;
      if ((baseAttr = sheet.getAttribute(startRow, startCol)) != null) {
         baseAttr = (DCellAttr)baseAttr.clone();
      } else {
         baseAttr = new DCellAttr();
         baseAttr.setMerge = true;
         baseAttr.isMerge = true;
      }

      int baseIndex = libSet.getAttrIndex2(baseAttr);
      // Range kind 3 gets a single attribute holding each kept side and both diagonals, applied
      // over the whole block. The diagonal test here is skipped when any of bits 2, 4 or 16 (mask
      // 22) is set.
      if (3 == rangeKind) {
         DCellAttr attr = new DCellAttr();
         if (borderAttr != null) {
            if ((borderFlags & 1) == 0 && borderAttr.hasTopB && borderAttr.tbType > -1) {
               attr.addTopBorder(borderAttr);
            }

            if ((borderFlags & 2) == 0 && borderAttr.hasLeftB && borderAttr.lbType > -1) {
               attr.addLeftBorder(borderAttr);
            }

            if ((borderFlags & 22) == 0 && (borderAttr.hasLTopB && borderAttr.ltbType > -1 || borderAttr.hasRTopB && borderAttr.rtbType > -1)) {
               attr.addLTopBorder(borderAttr);
               attr.addRTopBorder(borderAttr);
            }

            if ((borderFlags & 4) == 0 && borderAttr.hasRightB && borderAttr.rbType > -1) {
               attr.addRightBorder(borderAttr);
            }

            if ((borderFlags & 8) == 0 && borderAttr.hasBottomB && borderAttr.bbType > -1) {
               attr.addBottomBorder(borderAttr);
            }
         }

         CellAttrUtil.applyRangeAttrWithFit(sheet.getBook(), sheet, startRow, startCol, endRow, endCol, attr, flags | 1024);
         return edit;
      } else if (borderAttr == null) {
         return edit;
      } else {
         // Kind 2 also records the top and bottom borders on the row attributes and narrows the
         // end column with getMaxColumn. Kind 1 records the left and right borders on the column
         // attributes and narrows the end row with getMaxRow. The cell loops below run only up to
         // those limits.
         if (2 == rangeKind) {
            endCol = sheet.getMaxColumn(startRow, startCol, endRow, endCol);
         } else if (1 == rangeKind) {
            endRow = sheet.getMaxRow(startRow, startCol, endRow, endCol);
         }

         // Top edge: every cell of the first row gets the base plus the top border, replacing what
         // it had.
         if ((borderFlags & 1) == 0 && borderAttr.hasTopB && borderAttr.tbType > -1) {
            if (rangeKind == 2) {
               DCellAttr rowAttr;
               if ((rowAttr = sheet.getRowAttribute(startRow)) == null) {
                  rowAttr = new DCellAttr();
               } else {
                  rowAttr = (DCellAttr)rowAttr.clone();
               }

               rowAttr.addTopBorder(borderAttr);
               sheet.setRowAttrIndex(startRow, libSet.getAttrIndex2(rowAttr), flags);
            }

            DCellAttr topAttr;
            (topAttr = (DCellAttr)baseAttr.clone()).addTopBorder(borderAttr);
            int topIndex = libSet.getAttrIndex2(topAttr);

            for (int col = startCol; col <= endCol; col++) {
               sheet.setAttrIndex(startRow, col, topIndex, flags);
            }
         }

         // Left edge: the rows below the first get the base plus the left border. The top-left
         // cell instead adds the left border to its current attribute, so the top border written
         // above survives; that write uses flags 0.
         if ((borderFlags & 2) == 0 && borderAttr.hasLeftB && borderAttr.lbType > -1) {
            if (rangeKind == 1) {
               DCellAttr colAttr;
               if ((colAttr = sheet.getColAttribute(startCol)) == null) {
                  colAttr = new DCellAttr();
               } else {
                  colAttr = (DCellAttr)colAttr.clone();
               }

               colAttr.addLeftBorder(borderAttr);
               sheet.setColAttrIndex(startCol, libSet.getAttrIndex2(colAttr), flags);
            }

            DCellAttr leftAttr;
            (leftAttr = (DCellAttr)baseAttr.clone()).addLeftBorder(borderAttr);
            int leftIndex = libSet.getAttrIndex2(leftAttr);

            for (int row = startRow + 1; row <= endRow; row++) {
               sheet.setAttrIndex(row, startCol, leftIndex, flags);
            }

            DCellAttr firstAttr;
            if ((firstAttr = sheet.getAttribute(startRow, startCol)) != null) {
               firstAttr = (DCellAttr)firstAttr.clone();
               firstAttr.addLeftBorder(borderAttr);
            } else {
               firstAttr = borderAttr;
            }

            sheet.setAttrIndex(startRow, startCol, libSet.getAttrIndex2(firstAttr), 0);
         }

         // Diagonals go on every cell of the block, and currentIndex caches the last result. A
         // cell whose index already equals it, or that has no index (-1), reuses it; any other
         // cell gets its own attribute plus the diagonals. The top-left cell is handled last, from
         // its own attribute.
         if ((borderFlags & 16) == 0 && (borderAttr.hasLTopB && borderAttr.ltbType > -1 || borderAttr.hasRTopB && borderAttr.rtbType > -1)) {
            DCellAttr diagonalAttr;
            (diagonalAttr = (DCellAttr)baseAttr.clone()).addLTopBorder(borderAttr);
            diagonalAttr.addRTopBorder(borderAttr);
            int currentIndex;
            int diagonalIndex = currentIndex = libSet.getAttrIndex2(diagonalAttr);

            for (int row = startRow; row <= endRow; row++) {
               for (int col = startCol; col <= endCol; col++) {
                  if (row != startRow || col != startCol) {
                     int attrIndex;
                     if ((attrIndex = sheet.getAttrIndex(row, col)) != currentIndex && attrIndex > -1) {
                        DCellAttr cellAttr;
                        (cellAttr = (DCellAttr)libSet.getCellAttr(attrIndex).clone()).addLTopBorder(borderAttr);
                        cellAttr.addRTopBorder(borderAttr);
                        currentIndex = libSet.getAttrIndex2(cellAttr);
                     }

                     sheet.setAttrIndex(row, col, currentIndex, flags);
                  }
               }
            }

            DCellAttr firstAttr;
            if ((firstAttr = sheet.getCellAttr(startRow, startCol)) == null) {
               sheet.setAttrIndex(startRow, startCol, diagonalIndex, flags);
            } else {
               DCellAttr newAttr;
               (newAttr = (DCellAttr)firstAttr.clone()).addLTopBorder(borderAttr);
               newAttr.addRTopBorder(borderAttr);
               sheet.setAttrIndex(startRow, startCol, libSet.getAttrIndex2(newAttr), flags);
            }
         }

         // Right edge: a cell in the last column whose index already differs from the base, such
         // as the top-right cell with its top border, keeps its attribute and adds the right
         // border. Cells still at the base index or at -1 get the base plus the right border.
         if ((borderFlags & 4) == 0 && borderAttr.hasRightB && borderAttr.rbType > -1) {
            if (rangeKind == 1) {
               DCellAttr colAttr;
               if ((colAttr = sheet.getColAttribute(endCol)) == null) {
                  colAttr = new DCellAttr();
               } else {
                  colAttr = (DCellAttr)colAttr.clone();
               }

               colAttr.addRightBorder(borderAttr);
               sheet.setColAttrIndex(endCol, libSet.getAttrIndex2(colAttr), flags);
            }

            DCellAttr rightAttr;
            (rightAttr = (DCellAttr)baseAttr.clone()).addRightBorder(borderAttr);
            int rightIndex = libSet.getAttrIndex2(rightAttr);

            for (int row = startRow; row <= endRow; row++) {
               int attrIndex;
               if ((attrIndex = sheet.getAttrIndex(row, endCol)) != baseIndex && attrIndex > -1) {
                  DCellAttr cellAttr;
                  (cellAttr = (DCellAttr)libSet.getCellAttr(attrIndex).clone()).addRightBorder(borderAttr);
                  sheet.setAttrIndex(row, endCol, libSet.getAttrIndex2(cellAttr), flags);
               } else {
                  sheet.setAttrIndex(row, endCol, rightIndex, flags);
               }
            }
         }

         // The bottom edge is written the same way along the last row, so the bottom corners keep
         // their left or right border.
         if ((borderFlags & 8) == 0 && borderAttr.hasBottomB && borderAttr.bbType > -1) {
            if (rangeKind == 2) {
               DCellAttr rowAttr;
               if ((rowAttr = sheet.getRowAttribute(endRow)) == null) {
                  rowAttr = new DCellAttr();
               } else {
                  rowAttr = (DCellAttr)rowAttr.clone();
               }

               rowAttr.addBottomBorder(borderAttr);
               sheet.setRowAttrIndex(endRow, libSet.getAttrIndex2(rowAttr), flags);
            }

            DCellAttr bottomAttr;
            (bottomAttr = (DCellAttr)baseAttr.clone()).addBottomBorder(borderAttr);
            int bottomIndex = libSet.getAttrIndex2(bottomAttr);

            for (int col = startCol; col <= endCol; col++) {
               int attrIndex;
               if ((attrIndex = sheet.getAttrIndex(endRow, col)) != baseIndex && attrIndex > -1) {
                  DCellAttr cellAttr;
                  (cellAttr = (DCellAttr)libSet.getCellAttr(attrIndex).clone()).addBottomBorder(borderAttr);
                  sheet.setAttrIndex(endRow, col, libSet.getAttrIndex2(cellAttr), flags);
               } else {
                  sheet.setAttrIndex(endRow, col, bottomIndex, flags);
               }
            }
         }

         return edit;
      }
   }

   /**
    * Column counterpart of isRowClear: false when a merge whose last column is at or right of
    * column has its rows cut partially by startRow..endRow, as isSpanOverlapping decides. Null
    * entries are skipped.
    */
   public static boolean isColumnClear(Worksheet sheet, int startRow, int column, int endRow) {
      Vector<BasicRange> mergeVector = sheet.getMergeVector();
      if (mergeVector != null) {
         int size;
         if ((size = mergeVector.size()) != 0) {
            for (int index = 0; index < size; index++) {
               BasicRange range;
               if ((range = mergeVector.get(index)) != null) {
                  int rangeStartRow = range.getStartRow();
                  int rangeEndRow = range.getEndRow();
                  if (column <= range.getEndColumn() && isSpanOverlapping(startRow, endRow, rangeStartRow, rangeEndRow)) {
                     return false;
                  }
               }
            }
         }
      }

      return true;
   }

   /**
    * For count columns deleted from column, in rows startRow..startRow + rowCount - 1, collects a
    * record of each merge that meets those rows and ends at or right of column. Merges inside the
    * row band go through collectColumnSplit. Merges that stick out of the band and start right of
    * column get ColorUtil.NONE, and the rest get their top-left alignment value. dialogHandler is
    * never cleared here, so repeated calls on one instance append, and the returned Vector is the
    * field itself.
    */
   public Vector collectColumnSpans(Worksheet sheet, int startRow, int column, int rowCount, int count) {
      int lastRow = rowCount + startRow - 1;
      Vector<BasicRange> mergeVector = sheet.getMergeVector();
      if (mergeVector != null) {
         for (int index = mergeVector.size() - 1; index >= 0; index--) {
            BasicRange range = mergeVector.get(index);
            // Example with band rows 4..9 and column 3: a merge on rows 8..12 and columns 5..6
            // sticks out below the band and starts right of column 3, so it gets NONE. The same
            // merge on columns 2..6 gets its alignment value instead.
            if (range != null && range.getStartRow() <= lastRow && range.getEndRow() >= startRow && range.getEndColumn() >= column) {
               if (range.getStartRow() >= startRow && range.getEndRow() <= lastRow) {
                  this.collectColumnSplit(sheet, column, count, range);
               } else if (range.getStartColumn() > column
                  && (range.getStartRow() <= lastRow && range.getEndRow() > lastRow
                     || range.getStartRow() < startRow && range.getEndRow() >= startRow)) {
                  this.dialogHandler.add(range);
                  this.dialogHandler.add(ColorUtil.NONE);
               } else {
                  this.dialogHandler.add(range);
                  DCellAttr attribute;
                  this.dialogHandler
                     .add(
                        ColorUtil.valueOf((attribute = sheet.getAttribute(range.getStartRow(), range.getStartColumn())) == null ? 0 : attribute.horAlign)
                     );
               }
            }
         }
      }

      return this.dialogHandler;
   }

   /**
    * Row counterpart of collectColumnSpans for count rows deleted from row, in columns
    * startCol..startCol + columnCount - 1. Merges inside the column band go through
    * collectRowSplit, and those sticking out of the band and starting below row get NONE. Others
    * get their alignment value; all records are appended to the same field.
    */
   public Vector collectRowSpans(Worksheet sheet, int row, int startCol, int count, int columnCount) {
      int lastColumn = columnCount + startCol - 1;
      Vector<BasicRange> mergeVector = sheet.getMergeVector();
      if (mergeVector != null) {
         for (int index = mergeVector.size() - 1; index >= 0; index--) {
            BasicRange range = mergeVector.get(index);
            if (range != null && range.c1() >= startCol && range.c0() <= lastColumn && range.r1() >= row) {
               if (range.getStartColumn() >= startCol && range.getEndColumn() <= lastColumn) {
                  this.collectRowSplit(sheet, row, count, range);
               } else if (range.getStartRow() > row
                  && (range.getStartColumn() <= lastColumn && range.getEndColumn() > lastColumn
                     || range.getStartColumn() < startCol && range.getEndColumn() >= startCol)) {
                  this.dialogHandler.add(range);
                  this.dialogHandler.add(ColorUtil.NONE);
               } else {
                  this.dialogHandler.add(range);
                  DCellAttr attribute;
                  this.dialogHandler
                     .add(
                        ColorUtil.valueOf((attribute = sheet.getAttribute(range.getStartRow(), range.getStartColumn())) == null ? 0 : attribute.horAlign)
                     );
               }
            }
         }
      }

      return this.dialogHandler;
   }
}
