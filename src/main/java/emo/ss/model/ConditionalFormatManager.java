/*
 * Keeps a worksheet's conditional formats in step with edits to that sheet. The manager registers
 * as a function listener, and funChanged sends each change by its numeric type to helpers that
 * insert or remove rows, columns or cells, paste formats, update for moves, dispose, or copy
 * everything to another sheet. Most shift helpers walk the sheet's format vector from last to
 * first, change each format's ranges in place, and return a new vector that setFormats installs
 * before calling ConditionalFormatUtil.onSheetChanged. Undo state is captured before a change:
 * ConditionalFormatEdit deep-copies the whole vector, ConditionalFormatRangeEdit deep-copies one
 * format's ranges, and both swap state on undo and redo.
 */
package emo.ss.model;

import app.calc.function.FormulaUtil;

import com.android.java.awt.Rectangle;
import com.cydetia.swing.SwingUtilities;

import emo.commonkit.SheetUtils;
import emo.doors.BasicRange;
import emo.doors.SharedAttrLib;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.spreadsheet.FunctionChange;
import emo.spreadsheet.FunctionHandler;
import emo.ss.filter.RangeOps;
import emo.ss.model.copy.CopyHelper;
import emo.ss.model.data.CellItem;
import emo.ss.model.data.CellItemList;
import emo.ss.model.data.GradientColorItem;
import emo.ss.model.data.IconSetItem;
import emo.ss.model.format.ConditionalFormatUtil;
import emo.ss.model.undo.ExtendEdit;

import java.util.Vector;

/**
 * Listener with function id 4. Every public entry point guards against a null formats vector,
 * because dispose and the plain constructor both leave it null.
 */
public class ConditionalFormatManager implements FunctionHandler
{
  /**
   * Formats in priority order. It is public and is replaced wholesale by setFormats. It may be
   * null, and the shift helpers return their results in reverse of the order they read.
   */
  public Vector<ConditionalFormat> formats;
  /**
   * Sheet whose edits drive this manager and whose aux sheet stores each format's row.
   */
  private Worksheet sheet;

  /**
   * Leaves formats null until setFormats, addFormats or appendFormats installs a vector.
   */
  public ConditionalFormatManager(Worksheet sheet)
  {
    this.sheet = sheet;
    sheet.registerFunListener(this);
  }

  /**
   * Rebuilds formats from stored row ids. rows must be an int[] of ids. A row whose object is
   * missing or has fewer than six entries is skipped.
   */
  public ConditionalFormatManager(Worksheet sheet, Object rows)
  {
    this.sheet = sheet;
    sheet.registerFunListener(this);
    int[] rowIds = (int[]) rows;
    int count = rowIds.length;
    // long lists are checked for duplicate entries
    boolean checkDuplicates = count > 100;
    this.formats = new Vector<>(count);

    for (int i = 0; i < count; ++i) {
      Object[] rowObject = sheet.getDoorsRowObject(rowIds[i]);
      if ((rowObject == null) || (rowObject.length < 6)) {
        continue;
      }
      ConditionalFormat format = new ConditionalFormat(sheet.getAuxSheet(), rowIds[i]);
      if ((checkDuplicates) && (isDuplicate(format)))
        continue;
      this.formats.add(format);
    }

    // allItems gathers every rule item of every format, and firstItems holds those claiming
    // priority 1, so clashes on the top priority can be resolved below.
    Vector<CellItem> allItems = new Vector<>();
    int size = this.formats.size();

    Vector<CellItem> firstItems = new Vector<>();

    for (int i = 0; i < size; ++i) {
      CellItem[] items = this.formats.get(i).getRuleData().getItems();
      for (int j = 0; j < items.length; ++j) {
        allItems.add(items[j]);
        if (items[j].getPos() == 1) {
          firstItems.add(items[j]);
        }
      }
    }
    // Priorities are reassigned only when two or more items claim priority 1 and the book reports
    // flag 27. Otherwise renumberPriorities alone runs.
    if ((firstItems.size() > 1) && (sheet.getBook().getFCFlag() == 27)) {
      // Insertion sort of firstItems by ascending objectId, using adjacent swaps.
      for (int i = 0; i < firstItems.size(); ++i) {
        for (int j = i; j > 0; --j) {
          CellItem previous = firstItems.get(j - 1);
          CellItem current = firstItems.get(j);
          if (previous.objectId > current.objectId) {
            CellItem swap = firstItems.get(j);
            firstItems.setElementAt(firstItems.get(j - 1), j);
            firstItems.setElementAt(swap, j - 1);
          }
        }
      }
      // Stable insertion sort of allItems by pos, so the items claiming priority 1 move toward the
      // front.
      for (int i = 0; i < allItems.size(); ++i) {
        for (int j = i; j > 0; --j) {
          CellItem previous = allItems.get(j - 1);
          CellItem current = allItems.get(j);
          if (previous.getPos() > current.getPos()) {
            CellItem swap = allItems.get(j);
            allItems.setElementAt(allItems.get(j - 1), j);
            allItems.setElementAt(swap, j - 1);
          }
        }
      }
      // Each item after the first of the sorted list, up to the number of priority-1 claimants,
      // takes the first free gap from nextPriority. For example, positions 1, 1, 4 give the second
      // item 2, leaving 1, 2, 4.
      for (int i = 1; i < firstItems.size(); ++i) {
        allItems.get(i).setPos(nextPriority(allItems));
      }
    }
    // Gives sequential priorities to any leading items that still have no positive pos.
    renumberPriorities();
  }

  /**
   * Inserts count rows at row, either across the whole sheet (firstColumn of -1) or only within
   * columns firstColumn..lastColumn. Each range is changed in place and the same format is
   * returned. The loop walks the original array, so pieces appended by a split are not shifted
   * again in this call.
   */
  private ConditionalFormat adjustRowsForInsert(int row, int count, int firstColumn, int lastColumn, ConditionalFormat format)
  {
    BasicRange[] ranges = format.getRanges();

    for (int i = 0; i < ranges.length; ++i) {
      BasicRange range = ranges[i];
      int startRow = range.getStartRow();
      int endRow = range.getEndRow();
      // ranges covering whole columns are not shifted
      if ((startRow == 0) && (endRow == 65535)) {
        continue;
      }
      // A range whose end row is directly above the inserted row still grows. For example, rows
      // 5..9 with 3 rows inserted at 10 become 5..12. Inserting at 3 gives 8..12, and inserting at
      // 7 gives 5..12.
      if (row > range.getEndRow() + 1) {
        continue;
      }
      // Ranges that lie wholly outside the column band of a cell insert are left untouched.
      if ((firstColumn >= 0) && ((firstColumn > range.getEndColumn()) || (lastColumn < range.getStartColumn())))
      {
        continue;
      }
      int newStartRow;
      int newEndRow;
      // The column band covers only part of the range. The covered part shifts down, and each
      // uncovered side is appended as a new range that keeps the original rows.
      if ((firstColumn >= 0) && ((firstColumn > range.getStartColumn()) || (lastColumn < range.getEndColumn())))
      {
        BasicRange extraRange;
        // The band covers the left edge, so the right side from lastColumn+1 stays in place as an
        // extra range.
        if (firstColumn <= range.getStartColumn()) {
          extraRange = new BasicRange(startRow, lastColumn + 1, endRow, range.getEndColumn());
          BasicRange[] oldRanges = format.getRanges();
          BasicRange[] newRanges = new BasicRange[oldRanges.length + 1];

          System.arraycopy(oldRanges, 0, newRanges, 0, oldRanges.length);

          newRanges[oldRanges.length] = extraRange;
          if (row < startRow + 1) {
            // Shifted rows are capped at 65535, so the start row can never go past that upper
            // bound.
            if ((newStartRow = startRow + count) > 65535)
              newStartRow = 65535;
            range.setStartRow(newStartRow);
          }
          if ((newEndRow = endRow + count) > 65535)
            newEndRow = 65535;
          range.setEndRow(newEndRow);
          range.setEndColumn(lastColumn);
          format.setRanges(newRanges);
        } else if (lastColumn >= range.getEndColumn()) {
          extraRange = new BasicRange(startRow, range.getStartColumn(), endRow, firstColumn - 1);
          BasicRange[] oldRanges = format.getRanges();
          BasicRange[] newRanges = new BasicRange[oldRanges.length + 1];

          System.arraycopy(oldRanges, 0, newRanges, 0, oldRanges.length);

          newRanges[oldRanges.length] = extraRange;
          if (row < startRow + 1) {
            if ((newStartRow = startRow + count) > 65535)
              newStartRow = 65535;
            range.setStartRow(newStartRow);
          }
          if ((newEndRow = endRow + count) > 65535)
            newEndRow = 65535;
          range.setEndRow(newEndRow);
          range.setStartColumn(firstColumn);
          format.setRanges(newRanges);
        }
        else {
          extraRange = new BasicRange(startRow, range.getStartColumn(), endRow, firstColumn - 1);

          BasicRange extraRange2 = new BasicRange(startRow, lastColumn + 1, endRow, range.getEndColumn());
          BasicRange[] oldRanges = format.getRanges();
          BasicRange[] newRanges = new BasicRange[oldRanges.length + 2];

          System.arraycopy(oldRanges, 0, newRanges, 0, oldRanges.length);

          newRanges[oldRanges.length] = extraRange;
          newRanges[(oldRanges.length + 1)] = extraRange2;
          if (row < startRow + 1) {
            if ((newStartRow = startRow + count) > 65535)
              newStartRow = 65535;
            range.setStartRow(newStartRow);
          }
          if ((newEndRow = endRow + count) > 65535)
            newEndRow = 65535;
          range.setEndRow(newEndRow);
          range.setStartColumn(firstColumn);
          range.setEndColumn(lastColumn);
          format.setRanges(newRanges);
        }
      } else {
        // Whole-row insert, or a band that spans the range's full width: the range shifts or grows
        // without splitting, using the same rules and cap as above.
        if (row < startRow + 1) {
          if ((newStartRow = startRow + count) > 65535)
            newStartRow = 65535;
          range.setStartRow(newStartRow);
        }
        if ((newEndRow = endRow + count) > 65535)
          newEndRow = 65535;
        range.setEndRow(newEndRow);
      }
    }
    return format;
  }

  /**
   * One snapshot edit is recorded before any range is shifted, so a single undo restores the state
   * before all the given ranges.
   */
  private void insertColumns(BasicRange[] ranges, ECompoundEdit compoundEdit) {
    if (compoundEdit != null) {
      compoundEdit.addEdit(new ConditionalFormatEdit(this));
    }
    for (BasicRange range : ranges)
      setFormats(shiftColumnsInSheet(this.sheet, range.c0(), range.getColumnCount()));
  }

  /**
   * Shifts every non-null format right by count columns from column; row bounds of -1 mean all
   * rows. Returns null when the sheet has no vector. The result holds the same format objects in
   * reverse order.
   */
  private Vector<ConditionalFormat> shiftColumnsInSheet(Worksheet targetSheet, int column, int count)
  {
    Vector<ConditionalFormat> sheetFormats = targetSheet.getConditionalFormatVector();
    if (sheetFormats == null) {
      return null;
    }
    Vector<ConditionalFormat> result = new Vector<>();

    for (int i = sheetFormats.size() - 1; i >= 0; --i)
    {
      ConditionalFormat format = sheetFormats.elementAt(i);
      if (format != null)
      {
        shiftColumnsInRange(column, count, -1, -1, format);

        result.add(format);
      }
    }
    return result;
  }

  /**
   * Despite its name, this moves the affected columns right by columnCount within rows
   * row..lastRow, through shiftColumnsInRange. Formats with no range touching that row band keep
   * their ranges but are still returned. For example, row 2 with rowCount 3 gives a band of rows
   * 2..4.
   */
  public Vector<ConditionalFormat> shiftCellsForDelete(Worksheet targetSheet, int row, int column, int rowCount, int columnCount)
  {
    Vector<ConditionalFormat> sheetFormats = targetSheet.getConditionalFormatVector();
    if (sheetFormats == null) {
      return null;
    }
    int lastRow = rowCount + row - 1;
    Vector<ConditionalFormat> result = new Vector<>();
    for (int j = sheetFormats.size() - 1; j >= 0; --j)
    {
      ConditionalFormat format = sheetFormats.elementAt(j);
      if (format != null)
      {
        boolean affected = false;
        BasicRange[] ranges = format.getRanges();
        for (BasicRange r : ranges) {
          // A range counts as touched when it meets the row band and its last column is at most
          // one left of column, so a range that ends directly before the insertion point can grow.
          if ((column > r.getEndColumn() + 1) || (row > r.getEndRow()) || (lastRow < r.getStartRow()))
            continue;
          affected = true;
          break;
        }

        if (affected) {
          shiftColumnsInRange(column, columnCount, row, lastRow, format);
        }

        result.add(format);
      }
    }
    return result;
  }

  /**
   * Records a snapshot, then shifts cells down inside each given block's column band.
   */
  private void insertCells(BasicRange[] ranges, ECompoundEdit compoundEdit) {
    if (compoundEdit != null) {
      compoundEdit.addEdit(new ConditionalFormatEdit(this));
    }
    for (BasicRange range : ranges)
      setFormats(shiftForCellInsert(this.sheet, range.r0(), range.c0(), range.getRowCount(), range.getColumnCount()));
  }

  /**
   * Records a snapshot, then shifts the block's columns right inside its row band through
   * shiftCellsForDelete.
   */
  private void deleteCells(BasicRange[] ranges, ECompoundEdit compoundEdit)
  {
    if (compoundEdit != null) {
      compoundEdit.addEdit(new ConditionalFormatEdit(this));
    }
    for (BasicRange range : ranges)
      setFormats(shiftCellsForDelete(this.sheet, range.r0(), range.c0(), range.getRowCount(), range.getColumnCount()));
  }

  /**
   * Full-row counterpart of shiftColumnsInSheet, using adjustRowsForInsert with no column band.
   */
  private Vector<ConditionalFormat> shiftRowsInSheet(Worksheet targetSheet, int row, int count)
  {
    Vector<ConditionalFormat> sheetFormats = targetSheet.getConditionalFormatVector();
    if (sheetFormats == null) {
      return null;
    }
    Vector<ConditionalFormat> result = new Vector<>();

    for (int i = sheetFormats.size() - 1; i >= 0; --i)
    {
      ConditionalFormat format = sheetFormats.elementAt(i);
      if (format != null)
      {
        adjustRowsForInsert(row, count, -1, -1, format);

        result.add(format);
      }
    }
    return result;
  }

  private void insertRows(BasicRange[] ranges, ECompoundEdit compoundEdit) {
    if (compoundEdit != null) {
      compoundEdit.addEdit(new ConditionalFormatEdit(this));
    }
    for (BasicRange range : ranges)
      setFormats(shiftRowsInSheet(this.sheet, range.r0(), range.getRowCount()));
  }

  /**
   * Formats touched by the block's columns, and ending at most one row above it, have rows shifted
   * down only inside columns column..lastColumn. For example, column 3 with columnCount 2 gives a
   * band of columns 3..4.
   */
  private Vector<ConditionalFormat> shiftForCellInsert(Worksheet targetSheet, int row, int column, int rowCount, int columnCount)
  {
    Vector<ConditionalFormat> sheetFormats = targetSheet.getConditionalFormatVector();
    if (sheetFormats == null) {
      return null;
    }
    Vector<ConditionalFormat> result = new Vector<>();
    int lastColumn = columnCount + column - 1;
    for (int j = sheetFormats.size() - 1; j >= 0; --j)
    {
      ConditionalFormat format = sheetFormats.elementAt(j);
      if (format != null)
      {
        boolean affected = false;
        BasicRange[] ranges = format.getRanges();
        for (BasicRange r : ranges) {
          if ((row > r.getEndRow() + 1) || (column > r.getEndColumn()) || (lastColumn < r.getStartColumn()))
            continue;
          affected = true;
          break;
        }

        if (affected) {
          adjustRowsForInsert(row, rowCount, column, lastColumn, format);
        }

        result.add(format);
      }
    }
    return result;
  }

  /**
   * Numbers items 1, 2, 3 and so on across formats in vector order, continuing the count from one
   * format to the next. It stops entirely at the first item that already has a positive pos. For
   * example, three items with pos 0 become 1, 2 and 3, but if the first item has pos 5 nothing
   * changes.
   */
  private void renumberPriorities() {
    int size = this.formats.size();
    int priority = 1;
    for (int k = 0; k < size; ++k) {
      CellItem[] items = this.formats.get(k).getRuleData().getItems();
      for (int m = 0; m < items.length; ++priority) {
        if (items[m].getPos() > 0)
          return;
        items[m].setPos(priority);

        ++m;
      }
    }
  }

  /**
   * More than an undo record: createRangeUpdateEdit also clips the formats to each block and calls
   * setFormats. The clip happens even when compoundEdit is null; only the edit is then dropped.
   */
  private void addRangeUndo(BasicRange[] ranges, ECompoundEdit compoundEdit)
  {
    for (BasicRange range : ranges) {
      UndoEdit2 edit = createRangeUpdateEdit(range.r0(), range.c0(), range.getRowCount(), range.getColumnCount());

      if (compoundEdit != null)
        compoundEdit.addEdit(edit);
    }
  }

  /**
   * Linear search for a kept format with equal rule data and equal ranges.
   */
  private boolean isDuplicate(ConditionalFormat format)
  {
    int size = this.formats.size();
    for (int j = 0; j < size; ++j) {
      ConditionalFormat existing = this.formats.get(j);
      if ((existing.getRuleData().equals(format.getRuleData())) && (existing.equalsRanges(format.getRanges())))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Copies conditional formats that fall inside source on sourceSheet onto target in this sheet,
   * tiling them when target is a multiple of source. Returns early for a null sheet, for an active
   * sharing mode, and for paste types other than 0, 3 and 8.
   */
  private void copyFormatsToRange(BasicRange target, Worksheet sourceSheet, BasicRange source, int pasteType, boolean transpose, ECompoundEdit compoundEdit)
  {
    if (sourceSheet == null) {
      return;
    }
    if (RangeOps.isSharingActive(this.sheet.getBook())) {
      return;
    }
    if ((pasteType != 0) && (pasteType != 3) && (pasteType != 8)) {
      return;
    }
    int sourceRow = source.r0();
    int sourceColumn = source.c0();
    int sourceRowCount = source.getRowCount();
    int sourceColumnCount = source.getColumnCount();
    int targetRow = target.r0();
    int targetColumn = target.c0();
    int targetRowCount = target.getRowCount();
    int targetColumnCount = target.getColumnCount();

    int count = this.formats != null ? this.formats.size() : 0;

    boolean sharedFormat = false;

    // Looks for one of this sheet's formats whose ranges contain both blocks. Only when none does
    // are the existing formats in the target area clipped, with undo, before pasting.
    for (int i = 0; i < count; ++i) {
      BasicRange[] ranges = this.formats.elementAt(i).getRanges();
      if ((!(CopyHelper.rangesContainRange(sourceRow, sourceColumn, source.getEndRow(), source.getEndColumn(), ranges))) || (!(CopyHelper.rangesContainRange(targetRow, targetColumn, target.getEndRow(), target.getEndColumn(), ranges))))
      {
        continue;
      }
      sharedFormat = true;
      break;
    }

    if (!sharedFormat) {
      updateRangeAndRecord(targetRow, targetColumn, targetRowCount, targetColumnCount, compoundEdit);
    }
    Vector<ConditionalFormat> sourceFormats = sourceSheet.getConditionalFormatVector();
    int sourceCount = sourceFormats != null ? sourceFormats.size() : 0;
    if (sourceCount == 0) {
      return;
    }
    // Number of vertical tiles, with source columns counted as rows when transposing. For example,
    // 6 target rows from 2 source rows give 3 tiles, and a smaller target still gives one tile.
    int rowRepeat = transpose ? targetRowCount / sourceColumnCount : targetRowCount / sourceRowCount;
    if (rowRepeat <= 0) {
      rowRepeat = 1;
    }
    int columnRepeat = transpose ? targetColumnCount / sourceRowCount : targetColumnCount / sourceColumnCount;
    if (columnRepeat <= 0) {
      columnRepeat = 1;
    }
    // Paste type 3 also counts a partial tile. For example, 7 target rows from 2 source rows give
    // 3 full tiles plus a remainder of 1, so 4 tiles.
    if (pasteType == 3) {
      int rowRest = transpose ? targetRowCount % sourceColumnCount : targetRowCount % sourceRowCount;
      if (rowRest > 0)
        ++rowRepeat;
      int columnRest = transpose ? targetColumnCount % sourceRowCount : targetColumnCount % sourceColumnCount;

      if (columnRest > 0)
        ++columnRepeat;
    }
    SpreadsheetBook book = this.sheet.getBook();
    SpreadsheetBook sourceBook = sourceSheet.getBook();
    boolean sameBook = sourceBook == book;
    // Every copied item's pos is raised by this value, so pasted items take positions above it.
    int topPriority = ConditionalFormatUtil.getTopPriority(this.sheet);
    Vector<ConditionalFormat> copies = new Vector<>();
    for (int i = 0; i < sourceCount; ++i) {
      ConditionalFormat format = sourceFormats.get(i);
      BasicRange[] ranges = format.getRanges();

      // rowTimes is reset for each source format, but columnRepeat is shared. Once a range sets it
      // to 1, it stays 1 for the formats that follow.
      int rowTimes = rowRepeat;
      for (int j = 0; j < ranges.length; ++j) {
        BasicRange range = ranges[j];
        Rectangle bounds = new Rectangle(range.c0(), range.r0(), range.getColumnCount(), range.getRowCount());

        // area is the part of this range that lies in the source block. A zero width or height
        // means no overlap, and the range is skipped.
        Rectangle area = SwingUtilities.computeIntersection(sourceColumn, sourceRow, sourceColumnCount, sourceRowCount, (Rectangle) bounds.clone());
        int width = area.width;
        if (width == 0)
          continue;
        int height = area.height;
        if (height == 0)
          continue;
        // Unless the range covers the whole source block while tiling is needed, a range spanning
        // the full source width or height is stretched to the target instead of repeated. Without
        // such a span, a transposed paste swaps width and height.
        if (((rowTimes == 1) && (columnRepeat == 1)) || (bounds.x > sourceColumn) || (bounds.y > sourceRow) || (bounds.x + bounds.width < sourceColumn + sourceColumnCount) || (bounds.y + bounds.height < sourceRow + sourceRowCount))
        {
          if ((columnRepeat != 1) && (bounds.x <= sourceColumn) && (bounds.x + bounds.width >= sourceColumn + sourceColumnCount)) {
            area.width = targetColumnCount;
            columnRepeat = 1;
          } else if ((rowTimes != 1) && (bounds.y <= sourceRow) && (bounds.y + bounds.height >= sourceRow + sourceRowCount)) {
            area.height = targetRowCount;
            rowTimes = 1;
          } else if (transpose) {
            area.width = height;
            area.height = width;
          }
        }
        else {
          // A range covering the whole source block becomes one format over the whole target, and
          // tiling stops.
          area.width = targetColumnCount;
          area.height = targetRowCount;
          rowTimes = 1;
          columnRepeat = 1;
        }

        // Stretched or swapped sizes are clamped so no copy extends past the target block.
        if (area.width > targetColumnCount)
        {
          area.width = targetColumnCount;
        }

        if (area.height > targetRowCount)
        {
          area.height = targetRowCount;
        }

        for (int r = 0; r < rowTimes; ++r)
        {
          int rowOffset;
          if (transpose)
            rowOffset = r * sourceColumnCount + targetRow + area.x - sourceColumn - area.y;
          else {
            // Offset from source to target rows for tile r. For example, source row 10, target row
            // 20, 2 source rows and r = 1 give 12, so a range starting at row 10 is copied to row
            // 22.
            rowOffset = r * sourceRowCount + targetRow - sourceRow;
          }
          for (int c = 0; c < columnRepeat; ++c)
          {
            int columnOffset;
            // When transposing, a column offset inside the source becomes a row offset in the
            // target and a row offset becomes a column offset, so the block is mirrored about its
            // diagonal.
            if (transpose)
              columnOffset = targetColumn + c * sourceRowCount + area.y - sourceRow - area.x;
            else {
              columnOffset = targetColumn + c * sourceColumnCount - sourceColumn;
            }
            // Each tile gets its own clone of the rule data, so shifting formulas and priorities
            // does not touch the source format or other tiles.
            CellItemList ruleData = (CellItemList) format.getRuleData().clone();

            CellItem[] items = ruleData.getItems();
            if (items == null) continue;
            for (int k = items.length - 1; k >= 0; --k)
            {
              // Distance from the range's top-left corner to the copy's position. Relative
              // references in each formula are moved by this distance, with the range origin as
              // the base.
              int rowShift = area.y + rowOffset - bounds.y;
              int columnShift = area.x + columnOffset - bounds.x;
              if ((items[k].getValue() instanceof SheetFormula)) {
                SheetFormula formula = (SheetFormula) items[k].getValue();
                items[k].setValue(FormulaUtil.shiftFormulaCopy(formula, rowShift, columnShift, this.sheet, bounds.y, bounds.x, false, true));
              }

              if ((items[k].getFormula() instanceof SheetFormula)) {
                SheetFormula formula = (SheetFormula) items[k].getFormula();
                items[k].setFormula(FormulaUtil.shiftFormulaCopy(formula, rowShift, columnShift, this.sheet, bounds.y, bounds.x, false, true));
              }

              // Gradient marks and icon-set columns 2 and 3 can also hold formulas, and these are
              // moved the same way.
              if ((items[k] instanceof GradientColorItem)) {
                GradientColorItem gradientItem = (GradientColorItem) items[k];
                if ((gradientItem.getMark() instanceof SheetFormula)) {
                  SheetFormula formula = (SheetFormula) gradientItem.getMark();
                  gradientItem.setMark(FormulaUtil.shiftFormulaCopy(formula, rowShift, columnShift, this.sheet, bounds.y, bounds.x, false, true));
                }

              }
              else if ((items[k] instanceof IconSetItem)) {
                IconSetItem iconItem = (IconSetItem) items[k];
                if ((iconItem.getColumnObject(2) instanceof SheetFormula)) {
                  SheetFormula formula = (SheetFormula) iconItem.getColumnObject(2);
                  iconItem.setColumnValue(2, FormulaUtil.shiftFormulaCopy(formula, rowShift, columnShift, this.sheet, bounds.y, bounds.x, false, true));
                }

                if ((iconItem.getColumnObject(3) instanceof SheetFormula)) {
                  SheetFormula formula = (SheetFormula) iconItem.getColumnObject(3);
                  iconItem.setColumnValue(3, FormulaUtil.shiftFormulaCopy(formula, rowShift, columnShift, this.sheet, bounds.y, bounds.x, false, true));
                }
              }

              // Across books, the shared attribute behind each item is copied into this book's
              // library, and the item takes the returned order.
              if (!(sameBook)) {
                int order = SharedAttrLib.copyAttr(sourceBook.getSharedAttrLib(), book.getSharedAttrLib(), 268435484, items[k].getOrder(), 0);

                items[k].setOrder(order);

              }

              items[k].setPos(items[k].getPos() + topPriority);
            }
            int copyRow = area.y + rowOffset;
            int copyColumn = area.x + columnOffset;

            // On the same sheet, a copy that the format's own ranges already contain is dropped.
            // Copies to another sheet are always kept.
            if ((!(CopyHelper.rangesContainRange(copyRow, copyColumn, copyRow + area.height - 1, copyColumn + area.width - 1, ranges))) || (sourceSheet != this.sheet))
            {
              copies.add(new ConditionalFormat(area.y + rowOffset, area.x + columnOffset, area.height, area.width, ruleData));
            }
          }
        }
      }
    }

    // With a compound edit, a validation edit is recorded and the copies go through addFormats,
    // which merges them. Without one, copies not covered by a single range are appended raw, with
    // no merge and no sheet notification.
    if (compoundEdit != null) {
      compoundEdit.addEdit(new ExtendEdit.ValidationEdit(this.sheet, this.formats, 1));
    }
    else if (!(CopyHelper.isCoveredBySingleRange(sourceFormats, copies))) {
      appendFormats(copies);
      return;
    }

    addFormats(copies);
  }

  /**
   * Removes count columns starting at column, either in all rows (firstRow -1) or only in rows
   * firstRow..lastRow, with cells to the right moving left. Returns null when the format's only
   * range is wholly removed, so the caller can release it. Iterating from the last range keeps the
   * lower indices valid when a range is dropped.
   */
  private ConditionalFormat removeColumnsFromRange(int column, int count, int firstRow, int lastRow, ConditionalFormat format)
  {
    int lastColumn = column + count - 1;
    BasicRange[] ranges = format.getRanges();
    for (int k = ranges.length - 1; k >= 0; --k) {
      BasicRange range = ranges[k];
      int startColumn = range.c0();
      int endColumn = range.c1();
      int width = endColumn - startColumn + 1;

      if ((column > range.getEndColumn()) || ((firstRow >= 0) && ((firstRow > range.getEndRow()) || (lastRow < range.getStartRow()))))
      {
        continue;
      }
      if ((startColumn > column) && (endColumn > lastColumn))
      {
        if (startColumn > lastColumn) {
          // The row band covers only part of a range lying right of the removed columns. The part
          // inside the band moves left, and the part outside keeps its columns as new ranges, one
          // or two depending on which edge the band covers.
          if ((firstRow >= 0) && ((firstRow > range.getStartRow()) || (lastRow < range.getEndRow())))
          {
            BasicRange extraRange;
            if (firstRow <= range.getStartRow()) {
              extraRange = new BasicRange(lastRow + 1, startColumn, range.getEndRow(), endColumn);
              BasicRange[] oldRanges = format.getRanges();
              BasicRange[] newRanges = new BasicRange[oldRanges.length + 1];

              System.arraycopy(oldRanges, 0, newRanges, 0, oldRanges.length);

              newRanges[oldRanges.length] = extraRange;
              range.setStartColumn(startColumn - count);
              range.setEndColumn(endColumn - count);
              range.setEndRow(lastRow);
              format.setRanges(newRanges);
            } else if (lastRow >= range.getEndRow()) {
              extraRange = new BasicRange(range.getStartRow(), startColumn, firstRow - 1, endColumn);
              BasicRange[] oldRanges = format.getRanges();
              BasicRange[] newRanges = new BasicRange[oldRanges.length + 1];

              System.arraycopy(oldRanges, 0, newRanges, 0, oldRanges.length);

              newRanges[oldRanges.length] = extraRange;
              range.setStartColumn(startColumn - count);
              range.setEndColumn(endColumn - count);
              range.setStartRow(firstRow);
              format.setRanges(newRanges);
            } else {
              extraRange = new BasicRange(range.getStartRow(), startColumn, firstRow - 1, endColumn);

              BasicRange extraRange2 = new BasicRange(lastRow + 1, startColumn, range.getEndRow(), endColumn);
              BasicRange[] oldRanges = format.getRanges();
              BasicRange[] newRanges = new BasicRange[oldRanges.length + 2];

              System.arraycopy(oldRanges, 0, newRanges, 0, oldRanges.length);

              newRanges[oldRanges.length] = extraRange;
              newRanges[(oldRanges.length + 1)] = extraRange2;
              range.setStartColumn(startColumn - count);
              range.setEndColumn(endColumn - count);
              range.setStartRow(firstRow);
              range.setEndRow(lastRow);
              format.setRanges(newRanges);
            }
          }
          else {
            range.setStartColumn(startColumn - count);
            range.setEndColumn(endColumn - count);
          }
        }
        else
        {
          // The range starts inside the removed columns and ends beyond them, so what survives
          // moves to column. For example, range columns 5..12 with columns 3..7 removed becomes
          // 3..7.
          range.setStartColumn(column);
          range.setEndColumn(column + (endColumn - lastColumn) - 1);
        }
      } else if ((startColumn >= column) && (endColumn <= lastColumn))
      {
        // Removing the only range would leave an empty format, so null tells the caller to release
        // it.
        if (ranges.length == 1) return null;

        // drop the range that lies completely inside the removed columns
        BasicRange[] oldRanges = format.getRanges();
        BasicRange[] newRanges = new BasicRange[oldRanges.length - 1];

        System.arraycopy(oldRanges, 0, newRanges, 0, k);
        System.arraycopy(oldRanges, k + 1, newRanges, k, oldRanges.length - k - 1);

        format.setRanges(newRanges);
      } else {
        int newEnd;
        if ((startColumn < column) && (endColumn >= lastColumn)) {
          // The range starts before the block and ends at or past its end, so it shrinks by count.
          // For example, columns 2..10 with 4..6 removed becomes 2..7.
          newEnd = startColumn + (width - count);
        } else {
          if ((startColumn >= column) || (endColumn >= lastColumn) || (endColumn <= column))
            continue;
          // The range starts before the block and ends inside it, so it is cut to end at column-1.
          // For example, columns 2..5 with 4..6 removed becomes 2..3.
          newEnd = startColumn + (column - startColumn);
        }
        range.setEndColumn(newEnd - 1);
      }
    }
    return format;
  }

  /**
   * Row counterpart of removeColumnsFromRange. It removes count rows at row, either in all columns
   * or only in the column band, with cells below moving up, and returns null when the format's
   * only range is removed.
   */
  private ConditionalFormat removeRowsFromRange(int row, int count, int firstColumn, int lastColumn, ConditionalFormat format)
  {
    BasicRange[] ranges = format.getRanges();
    for (int i = ranges.length - 1; i >= 0; --i) {
      BasicRange range = ranges[i];
      int lastRow = row + count - 1;
      int startRow = range.getStartRow();
      int endRow = range.getEndRow();
      int height = endRow - startRow + 1;

      if ((row > range.getEndRow()) || ((firstColumn >= 0) && ((firstColumn > range.getEndColumn()) || (lastColumn < range.getStartColumn()))))
      {
        continue;
      }
      if ((startRow > row) && (endRow > lastRow))
      {
        if (startRow > lastRow) {
          // The column band covers part of a range lying below the removed rows. The covered part
          // moves up, and the uncovered sides remain as extra ranges. Each case continues, so the
          // plain shift below is skipped.
          if ((firstColumn >= 0) && ((firstColumn > range.getStartColumn()) || (lastColumn < range.getEndColumn())))
          {
            BasicRange extraRange;
            if (firstColumn <= range.getStartColumn()) {
              extraRange = new BasicRange(startRow, lastColumn + 1, endRow, range.getEndColumn());
              BasicRange[] oldRanges = format.getRanges();
              BasicRange[] newRanges = new BasicRange[oldRanges.length + 1];

              System.arraycopy(oldRanges, 0, newRanges, 0, oldRanges.length);

              newRanges[oldRanges.length] = extraRange;
              range.setStartRow(startRow - count);
              range.setEndRow(endRow - count);
              range.setEndColumn(lastColumn);
              format.setRanges(newRanges);
              continue;
            }
            if (lastColumn >= range.getEndColumn()) {
              extraRange = new BasicRange(startRow, range.getStartColumn(), endRow, firstColumn - 1);
              BasicRange[] oldRanges = format.getRanges();
              BasicRange[] newRanges = new BasicRange[oldRanges.length + 1];

              System.arraycopy(oldRanges, 0, newRanges, 0, oldRanges.length);

              newRanges[oldRanges.length] = extraRange;
              range.setStartRow(startRow - count);
              range.setEndRow(endRow - count);
              range.setStartColumn(firstColumn);
              format.setRanges(newRanges);
              continue;
            }
            extraRange = new BasicRange(startRow, range.getStartColumn(), endRow, firstColumn - 1);

            BasicRange extraRange2 = new BasicRange(startRow, lastColumn + 1, endRow, range.getEndColumn());
            BasicRange[] oldRanges = format.getRanges();
            BasicRange[] newRanges = new BasicRange[oldRanges.length + 2];

            System.arraycopy(oldRanges, 0, newRanges, 0, oldRanges.length);

            newRanges[oldRanges.length] = extraRange;
            newRanges[(oldRanges.length + 1)] = extraRange2;
            range.setStartRow(startRow - count);
            range.setEndRow(endRow - count);
            range.setStartColumn(firstColumn);
            range.setEndColumn(lastColumn);
            format.setRanges(newRanges);
            continue;
          }
          range.setStartRow(startRow - count);
        } else {
          // The range starts inside the removed rows. For example, rows 5..12 with rows 3..7
          // removed become 3..7.
          range.setStartRow(row);
        }
        range.setEndRow(endRow - count);
      }
      else if ((startRow >= row) && (endRow <= lastRow))
      {
        if (ranges.length == 1) return null;

        // drop the range that lies completely inside the removed rows
        BasicRange[] oldRanges = format.getRanges();
        BasicRange[] newRanges = new BasicRange[oldRanges.length - 1];

        System.arraycopy(oldRanges, 0, newRanges, 0, i);
        System.arraycopy(oldRanges, i + 1, newRanges, i, oldRanges.length - i - 1);

        format.setRanges(newRanges);
      }
      else if ((startRow < row) && (endRow >= lastRow))
        range.setEndRow(startRow + (height - count) - 1);
      else if ((startRow < row) && (endRow < lastRow) && (endRow > row))
        range.setEndRow(row - 1);
    }
    return format;
  }

  /**
   * Clips and records undo for each block before deleting its columns.
   */
  private void removeColumns(BasicRange[] ranges, ECompoundEdit compoundEdit) {
    addRangeUndo(ranges, compoundEdit);

    for (BasicRange range : ranges)
      setFormats(removeColumnsInSheet(this.sheet, range.c0(), range.getColumnCount()));
  }

  /**
   * Formats left with no range are released from the aux sheet and dropped. The others are
   * returned in reverse order.
   */
  private Vector<ConditionalFormat> removeColumnsInSheet(Worksheet targetSheet, int column, int count)
  {
    Vector<ConditionalFormat> sheetFormats = targetSheet.getConditionalFormatVector();
    if (sheetFormats == null) {
      return null;
    }
    Vector<ConditionalFormat> result = new Vector<>();

    for (int i = sheetFormats.size() - 1; i >= 0; --i)
    {
      ConditionalFormat format = sheetFormats.elementAt(i);
      if (format != null)
      {
        ConditionalFormat adjusted = removeColumnsFromRange(column, count, -1, -1, format);

        if (adjusted != null)
          result.add(adjusted);
        else {
          format.release(targetSheet.getAuxSheet());
        }
      }
    }
    return result;
  }

  /**
   * Deletes columns only inside the row band, through removeColumnsFromRange. Untouched formats
   * are kept as they are, and emptied ones are released.
   */
  private Vector<ConditionalFormat> removeCellsInArea(Worksheet targetSheet, int row, int column, int rowCount, int columnCount) {
    Vector<ConditionalFormat> sheetFormats = targetSheet.getConditionalFormatVector();
    if (sheetFormats == null) {
      return null;
    }
    Vector<ConditionalFormat> result = new Vector<>();

    int lastRow = row + rowCount - 1;
    for (int j = sheetFormats.size() - 1; j >= 0; --j)
    {
      ConditionalFormat format = sheetFormats.elementAt(j);
      if (format != null)
      {
        boolean affected = false;
        BasicRange[] ranges = format.getRanges();
        for (BasicRange r : ranges)
        {
          if ((column > r.getEndColumn()) || (row > r.getEndRow()) || (lastRow < r.getStartRow()))
            continue;
          affected = true;
          break;
        }

        if (affected) {
          ConditionalFormat adjusted = removeColumnsFromRange(column, columnCount, row, lastRow, format);

          if (adjusted != null) {
            result.add(adjusted);
            continue;
          }
          format.release(targetSheet.getAuxSheet());
        }
        else {
          result.add(format);
        }
      }
    }
    return result;
  }

  /**
   * Records and clips first, then deletes each block's columns within its rows through
   * removeCellsInArea.
   */
  private void removeCells(BasicRange[] ranges, ECompoundEdit compoundEdit) {
    addRangeUndo(ranges, compoundEdit);

    for (BasicRange range : ranges)
      setFormats(removeCellsInArea(this.sheet, range.r0(), range.c0(), range.getRowCount(), range.getColumnCount()));
  }

  /**
   * Records and clips first, then deletes each block's rows within its columns through
   * removeCellsInSheetArea, so cells below move up.
   */
  private void removeCellsShiftLeft(BasicRange[] ranges, ECompoundEdit compoundEdit) {
    addRangeUndo(ranges, compoundEdit);

    for (BasicRange range : ranges)
      setFormats(removeCellsInSheetArea(this.sheet, range.r0(), range.c0(), range.getRowCount(), range.getColumnCount()));
  }

  /**
   * Full-row deletion over every format; formats left with no range are released.
   */
  private Vector<ConditionalFormat> removeRowsInSheet(Worksheet targetSheet, int row, int count)
  {
    Vector<ConditionalFormat> sheetFormats = targetSheet.getConditionalFormatVector();
    if (sheetFormats == null) {
      return null;
    }
    Vector<ConditionalFormat> result = new Vector<>();

    for (int i = sheetFormats.size() - 1; i >= 0; --i)
    {
      ConditionalFormat format = sheetFormats.elementAt(i);
      if (format != null)
      {
        ConditionalFormat adjusted = removeRowsFromRange(row, count, -1, -1, format);

        if (adjusted != null)
          result.add(adjusted);
        else {
          format.release(targetSheet.getAuxSheet());
        }
      }
    }
    return result;
  }

  /**
   * Records and clips first, then deletes each block's full rows.
   */
  private void removeRows(BasicRange[] ranges, ECompoundEdit compoundEdit) {
    addRangeUndo(ranges, compoundEdit);

    for (BasicRange range : ranges)
      setFormats(removeRowsInSheet(this.sheet, range.r0(), range.getRowCount()));
  }

  /**
   * Deletes rows only inside columns column..lastColumn. Formats touching that band are adjusted,
   * and those left with no range are released.
   */
  private Vector<ConditionalFormat> removeCellsInSheetArea(Worksheet targetSheet, int row, int column, int rowCount, int columnCount) {
    Vector<ConditionalFormat> sheetFormats = targetSheet.getConditionalFormatVector();
    if (sheetFormats == null) {
      return null;
    }
    Vector<ConditionalFormat> result = new Vector<>();

    int lastColumn = column + columnCount - 1;
    for (int j = sheetFormats.size() - 1; j >= 0; --j)
    {
      ConditionalFormat format = sheetFormats.elementAt(j);
      if (format != null)
      {
        boolean affected = false;
        BasicRange[] ranges = format.getRanges();
        for (BasicRange r : ranges)
        {
          if ((row > r.getEndRow()) || (column > r.getEndColumn()) || (lastColumn < r.getStartColumn()))
            continue;
          affected = true;
          break;
        }

        if (affected) {
          ConditionalFormat adjusted = removeRowsFromRange(row, rowCount, column, lastColumn, format);

          if (adjusted != null) {
            result.add(adjusted);
            continue;
          }
          format.release(targetSheet.getAuxSheet());
        }
        else {
          result.add(format);
        }
      }
    }
    return result;
  }

  /**
   * For type 0, each format that overlaps the first cell of the block, or the row above it across
   * the block's columns, gets its bounds passed to setRangeBounds. Type 160 does nothing. In every
   * other case, and when no format qualifies, the formats are clipped to the block with undo.
   */
  private void updateForRowOrColumnChange(BasicRange range, int type, ECompoundEdit compoundEdit)
  {
    if (type == 160) {
      return;
    }

    int count = this.formats != null ? this.formats.size() : 0;

    if (count == 0) {
      return;
    }
    int startRow = range.r0();
    int startColumn = range.c0();
    int endRow = range.r1();
    int endColumn = range.c1();
    int rowCount = range.getRowCount();
    int columnCount = range.getColumnCount();
    boolean unhandled = true;

    if (type == 0) {
      for (int i = 0; i < count; ++i) {
        ConditionalFormat format = this.formats.get(i);
        // extend formats that cover the first cell or the row above it
        if (format.getOverlapType(startRow, startColumn, startRow, startColumn) <= 0) {
          int rowAbove = startRow - 1;
          if (format.getOverlapType(rowAbove, startColumn, rowAbove, endColumn) <= 0) {
            continue;
          }
        }

        // Columns are narrowed to the format's own extent. For example, block columns 2..5 and a
        // format spanning columns 3..8 give columns 3..5.
        setRangeBounds(format, startRow, Math.max(startColumn, format.getFirstStartColumn()), endRow, Math.min(endColumn, format.getMaxEndColumn()), compoundEdit);

        unhandled = false;
      }
    }

    if (unhandled)
      updateRangeAndRecord(startRow, startColumn, rowCount, columnCount, compoundEdit);
  }

  /**
   * Handles a move or fill. Formats with overlap type 2 against referenceRange take the whole
   * block's bounds. Type 1 repeats the format's first range down the block in steps the height of
   * referenceRange. If no format has either type, the block is clipped with undo.
   */
  private void updateForMove(BasicRange range, BasicRange referenceRange, boolean copyMode, ECompoundEdit compoundEdit)
  {
    int count = this.formats != null ? this.formats.size() : 0;

    if (count == 0) {
      return;
    }
    boolean unhandled = true;
    for (int j = 0; j < count; ++j) {
      ConditionalFormat format = this.formats.get(j);
      // The bounds are re-read on every pass, so narrowing them for one format does not carry into
      // the next.
      int startRow = range.r0();
      int startColumn = range.c0();
      int endRow = range.r1();
      int endColumn = range.c1();
      int overlapType = format.getRangeOverlapType(referenceRange);

      if (overlapType == 2) {
        setRangeBounds(format, startRow, startColumn, endRow, endColumn, compoundEdit);

        unhandled = false;
      }
      if (overlapType == 1)
      {
        boolean sameTop = (referenceRange.r0() == startRow) && (referenceRange.r1() < endRow);

        BasicRange[] ranges = format.getRanges();
        if ((ranges != null) && (ranges.length > 0) && (sameTop)) {
          int referenceRows = referenceRange.getRowCount();
          // For example, a 2-row reference at the top of an 8-row block gives repeat = (8 - 2) / 2
          // = 3. The loop below then applies offsets of 2, 4, 6 and 8 rows.
          int repeat = (range.getRowCount() - referenceRows) / referenceRows;

          if (ranges[0].c0() > startColumn)
            startColumn = ranges[0].c0();
          int lastColumn = ranges[0].c1() < endColumn ? ranges[0].c1() : endColumn;

          if (ranges[0].r0() > startRow)
            startRow = ranges[0].r0();
          if (ranges[0].r1() < endRow) {
            endRow = ranges[0].r1();
          }
          for (int k = 1; k <= repeat + 1; ++k) {
            int offset = referenceRows * k;

            setRangeBounds(format, offset + startRow, startColumn, offset + endRow, lastColumn, compoundEdit);
          }

        }

        unhandled = false;
      }

    }

    if (unhandled)
      updateRangeAndRecord(range.r0(), range.c0(), range.getRowCount(), range.getColumnCount(), compoundEdit);
  }

  /**
   * Returns at once when the target sheet already has a handler with id 4. Otherwise, if any range
   * of these formats overlaps the block, a new manager is created on the target sheet, and its
   * constructor registers it there.
   */
  private void removeOverlappingFormats(BasicRange range, Worksheet targetSheet)
  {
    if (targetSheet.getFunction(4) != null)
    {
      return; }
    int startRow = range.r0();
    int startColumn = range.c0();
    int endRow = range.r1();
    int endColumn = range.c1();

    int count = this.formats != null ? this.formats.size() : 0;
    for (int i = 0; i < count; ++i) {
      BasicRange[] ranges = this.formats.get(i).getRanges();
      for (int n = ranges.length - 1; n >= 0; --n) {
        if (ranges[n].overlap(startRow, startColumn, endRow, endColumn)) {
          new ConditionalFormatManager(targetSheet);
          return;
        }
      }
    }
  }

  /**
   * Returns the first value that fits between two neighbouring pos values, or else the last pos
   * plus one. For example, 1, 2, 5 give 3 and 1, 2, 3 give 4. With fewer than two items it returns
   * 1.
   */
  private int nextPriority(Vector<CellItem> items) {
    int i = 0;
    int next = 0;
    while (i < items.size() - 1)
    {
      int current = items.get(i).getPos();
      ++i;
      next = items.get(i).getPos();
      int candidate = current + 1;
      if (candidate < next)
        return candidate;
    }

    next++;
    return next;
  }

  /**
   * Column counterpart of adjustRowsForInsert. Ranges spanning columns 0..16383 are skipped, a
   * range ending one column left of the insert point grows, shifted columns are capped at 16383,
   * and a row band covering part of a range splits it into pieces.
   */
  private ConditionalFormat shiftColumnsInRange(int column, int count, int firstRow, int lastRow, ConditionalFormat format)
  {
    BasicRange[] ranges = format.getRanges();

    for (int i = 0; i < ranges.length; ++i) {
      BasicRange range = ranges[i];
      int startColumn = range.c0();
      int endColumn = range.c1();
      // ranges covering whole rows are not shifted
      if ((startColumn == 0) && (endColumn == 16383)) {
        continue;
      }
      if (column > range.getEndColumn() + 1) {
        continue;
      }
      if ((firstRow >= 0) && ((firstRow > range.getEndRow()) || (lastRow < range.getStartRow())))
      {
        continue;
      }
      int newStartColumn;
      int newEndColumn;
      if ((firstRow >= 0) && ((firstRow > range.getStartRow()) || (lastRow < range.getEndRow())))
      {
        BasicRange extraRange;
        if (firstRow <= range.getStartRow()) {
          extraRange = new BasicRange(lastRow + 1, startColumn, range.getEndRow(), endColumn);
          BasicRange[] oldRanges = format.getRanges();
          BasicRange[] newRanges = new BasicRange[oldRanges.length + 1];

          System.arraycopy(oldRanges, 0, newRanges, 0, oldRanges.length);

          newRanges[oldRanges.length] = extraRange;
          if (column < startColumn + 1) {
            if ((newStartColumn = startColumn + count) > 16383)
              newStartColumn = 16383;
            range.setStartColumn(newStartColumn);
          }
          if ((newEndColumn = endColumn + count) > 16383)
            newEndColumn = 16383;
          range.setEndColumn(newEndColumn);
          range.setEndRow(lastRow);
          format.setRanges(newRanges);
        } else if (lastRow >= range.getEndRow()) {
          extraRange = new BasicRange(range.getStartRow(), startColumn, firstRow - 1, endColumn);
          BasicRange[] oldRanges = format.getRanges();
          BasicRange[] newRanges = new BasicRange[oldRanges.length + 1];

          System.arraycopy(oldRanges, 0, newRanges, 0, oldRanges.length);

          newRanges[oldRanges.length] = extraRange;
          if (column < startColumn + 1) {
            if ((newStartColumn = startColumn + count) > 16383)
              newStartColumn = 16383;
            range.setStartColumn(newStartColumn);
          }
          if ((newEndColumn = endColumn + count) > 16383)
            newEndColumn = 16383;
          range.setEndColumn(newEndColumn);
          range.setStartRow(firstRow);
          format.setRanges(newRanges);
        }
        else {
          extraRange = new BasicRange(range.getStartRow(), startColumn, firstRow - 1, endColumn);

          BasicRange extraRange2 = new BasicRange(lastRow + 1, startColumn, range.getEndRow(), endColumn);
          BasicRange[] oldRanges = format.getRanges();
          BasicRange[] newRanges = new BasicRange[oldRanges.length + 2];

          System.arraycopy(oldRanges, 0, newRanges, 0, oldRanges.length);

          newRanges[oldRanges.length] = extraRange;
          newRanges[(oldRanges.length + 1)] = extraRange2;
          if (column < startColumn + 1) {
            if ((newStartColumn = startColumn + count) > 16383)
              newStartColumn = 16383;
            range.setStartColumn(newStartColumn);
          }
          if ((newEndColumn = endColumn + count) > 16383)
            newEndColumn = 16383;
          range.setEndColumn(newEndColumn);
          range.setStartRow(firstRow);
          range.setEndRow(lastRow);
          format.setRanges(newRanges);
        }
      } else {
        if (column < startColumn + 1) {
          if ((newStartColumn = startColumn + count) > 16383)
            newStartColumn = 16383;
          range.setStartColumn(newStartColumn);
        }
        if ((newEndColumn = endColumn + count) > 16383)
          newEndColumn = 16383;
        range.setEndColumn(newEndColumn);
      }
    }
    return format;
  }

  /**
   * Accepts null, which the shift helpers return when the sheet has no vector. Every replacement
   * is followed by the sheet-changed call.
   */
  public void setFormats(Vector<ConditionalFormat> formats) {
    this.formats = formats;
    ConditionalFormatUtil.onSheetChanged(sheet);
  }

  /**
   * The edit snapshots the state before the change. Each new format is merged into the current
   * vector before all of them are appended. The caller must register the returned edit for undo to
   * work.
   */
  public UndoEdit2 addFormats(Vector<ConditionalFormat> newFormats)
  {
    if (this.formats == null) {
      this.formats = new Vector<>();
    }
    ConditionalFormatEdit edit = new ConditionalFormatEdit(this);
    for (ConditionalFormat format : newFormats) {
      RangeFormatUtils.mergeFormat(formats, format, sheet, false);
    }

    this.formats.addAll(newFormats);
    setFormats(this.formats);
    return edit;
  }

  /**
   * The format's ranges are snapshotted for undo before subtractRange changes them.
   */
  public void setRangeBounds(ConditionalFormat format, int startRow, int startColumn, int endRow, int endColumn, ECompoundEdit compoundEdit) {
    if (compoundEdit != null) {
      compoundEdit.addEdit(new ConditionalFormatRangeEdit(format));
    }

    format.subtractRange(startRow, startColumn, endRow, endColumn);
  }

  /**
   * Unlike addFormats, this neither merges nor calls setFormats, so no sheet-changed call follows.
   */
  public void appendFormats(Vector<ConditionalFormat> newFormats) {
    if (this.formats == null) {
      this.formats = new Vector<>();
    }

    this.formats.addAll(newFormats);
  }

  /**
   * Returns null for every change, whatever its arguments.
   */
  @Override
  public Object canOperate(FunctionChange change, boolean flag, int type)
  {
    return null;
  }

  @Override
  public void checkViewStatus(Worksheet targetSheet, BasicRange[] ranges, int first, int second)
  {
  }

  /**
   * Clips formats to the block with no undo record and no sheet-changed call.
   */
  public void adjustForMove(int row, int column, int rowCount, int columnCount) {
    if (this.formats == null) return;

    RangeFormatUtils.clipFormats(this.formats, this.sheet, row, column, rowCount, columnCount);

  }

  /**
   * Afterwards formats is null, so later calls take their null-guard paths until a vector is set
   * again.
   */
  @Override
  public void dispose()
  {
    SheetUtils.disposeObject(this.formats);
    this.formats = null;
  }

  /**
   * The returned edit holds the formats from before the clip, so undoing it restores them.
   */
  public UndoEdit2 createRangeUpdateEdit(int row, int column, int rowCount, int columnCount) {
    if (this.formats == null) return null;

    ConditionalFormatEdit edit = new ConditionalFormatEdit(this);

    RangeFormatUtils.clipFormats(this.formats, this.sheet, row, column, rowCount, columnCount);

    setFormats(this.formats);
    return edit;
  }

  /**
   * Same clip as createRangeUpdateEdit, but the edit is added to compoundEdit instead of returned.
   */
  public void updateRangeAndRecord(int row, int column, int rowCount, int columnCount, ECompoundEdit compoundEdit) {
    if (this.formats == null) return;

    if (compoundEdit != null) {
      compoundEdit.addEdit(new ConditionalFormatEdit(this));
    }

    RangeFormatUtils.clipFormats(this.formats, this.sheet, row, column, rowCount, columnCount);

    setFormats(this.formats);
  }

  @Override
  public void funChanged(FunctionChange change, ECompoundEdit compoundEdit) {
    int type = change.getType();
    // For a change reported as already made, only type 13 is acted on; every other type returns
    // here.
    if (change.isChanged()) {
      if (type == 13) {
        BasicRange[] sourceRanges = change.getSourceRanges();
        Worksheet[] targetSheets = change.getTargetSheets();

        removeOverlappingFormats(sourceRanges[0], targetSheets[0]);
      }
      return;
    }
    if (type == 33) {
      return;
    }
    if (type == 35) {
      dispose();
      return;
    }
    if (type == 34) {
      copyFormatsToSheet(change.getTargetSheets()[0]);
      return;
    }
    BasicRange[] ranges = change.getSourceRanges();
    Worksheet[] targetSheets = change.getTargetSheets();
    BasicRange[] targetRanges = change.getTargetRanges();
    Object data = change.getData();

    // Types 11 and 12 only clip the formats to the blocks and record undo.
    if ((type == 11) || (type == 12)) {
      addRangeUndo(ranges, compoundEdit);
    }
    else {
      // Paste: the first source range, target sheet and target range are passed through, with the
      // paste type taken from an Integer payload. Any other payload does nothing.
      if (type == 15) {
        if ((data instanceof Integer))
          copyFormatsToRange(ranges[0], targetSheets[0], targetRanges[0], ((Integer) data).intValue(), false, compoundEdit);

        return;
      }

      if (type == 24) {
        int value;
        // The payload is an Integer value, or an int[] holding the value and a second code. A
        // second code of 4 ends handling. Any other payload counts as 0.
        if ((data instanceof Integer)) {
          value = ((Integer) data).intValue();
        }
        else if ((data instanceof int[])) {
          int[] values = (int[]) data;
          value = values[0];
          if (values[1] == 4)
            return;
        }
        else {
          value = 0;
        }

        if (targetRanges != null) {
          updateForMove(ranges[0], targetRanges[0], (value == 163) || (value == 0) || (value == 2), compoundEdit);
        } else {
          updateForRowOrColumnChange(ranges[0], value, compoundEdit);
        }

        return;
      }

      switch (type)
      {
      case 2:
        insertRows(ranges, compoundEdit);
        break;
      case 3:
        removeRows(ranges, compoundEdit);
        break;
      case 4:
        insertColumns(ranges, compoundEdit);
        break;
      case 5:
        removeColumns(ranges, compoundEdit);
        break;
      case 6:
        insertCells(ranges, compoundEdit);
        break;
      case 7:
        removeCellsShiftLeft(ranges, compoundEdit);
        break;
      case 8:
        deleteCells(ranges, compoundEdit);
        break;
      case 9:
        removeCells(ranges, compoundEdit);
        break;
      default:
        break;
      }
    }
  }

  @Override
  public int getFunID()
  {
    return 4;
  }

  /**
   * Deep-copies the formats and remaps each item's shared attribute order from this book's library
   * to the target book's. Null formats and items are skipped. The copies are installed on a new
   * manager for the target sheet.
   */
  public void copyFormatsToSheet(Worksheet targetSheet) {
    if (this.formats == null) {
      return;
    }
    Vector<ConditionalFormat> copies = (Vector<ConditionalFormat>) SheetUtils.deepCopy(this.formats);

    SharedAttrLib sourceAttrLib = this.sheet.getBook().getSharedAttrLib();

    SharedAttrLib targetAttrLib = targetSheet.getBook().getSharedAttrLib();

    int size = copies.size();

    for (int j = 0; j < size; ++j) {
      ConditionalFormat format = copies.get(j);

      if (format == null) {
        continue;
      }
      CellItem[] items = format.getRuleData().getItems();
      if (items == null) {
        continue;
      }
      for (int k = 0; k < items.length; ++k)
        if (items[k] != null) {
          int order = SharedAttrLib.copyAttr(sourceAttrLib, targetAttrLib, 268435484, items[k].getOrder(), 0);

          items[k].setOrder(order);
        }
    }

    new ConditionalFormatManager(targetSheet).setFormats(copies);
  }

  /**
   * Writes each format to a row in the aux sheet and stores the id array under the sheet's doors
   * object at keys 210 and 7, or null when there are no formats. Then every previously stored row
   * id that is missing from the new array is disposed. For example, old ids 4, 7, 9 and new ids 7,
   * 9, 12 dispose row 4 only.
   */
  @Override
  public void save()
  {
    int[] oldRows = (int[]) this.sheet.getDoorsObject(210, 7);
    int[] newRows = null;
    if ((this.formats != null) && (this.formats.size() > 0)) {
      newRows = new int[this.formats.size()];
      int index = this.formats.size();
      while (index-- > 0) {
        newRows[index] = this.formats.get(index).saveToRow(this.sheet.getAuxSheet());
      }

      this.sheet.setDoorsObject(210, 7, newRows);
    }
    else {
      this.sheet.setDoorsObject(210, 7, null);
    }

    // dispose stored rows that are no longer referenced
    if (oldRows != null) {
      for (int l = 0; l < oldRows.length; ++l) {
        boolean stillUsed = false;
        if (newRows != null) {
          for (int n = 0; n < newRows.length; ++n) {
            if (newRows[n] != oldRows[l])
              continue;
            stillUsed = true;
            break;
          }
        }

        if (stillUsed)
        {
          continue;
        }
        this.sheet.disposeDoorsRow(oldRows[l]);
      }
    }
  }

  public Vector<ConditionalFormat> getFormats() {
    return this.formats;
  }

  /**
   * Undo record for one format's ranges, made before setRangeBounds changes them.
   */
  private class ConditionalFormatRangeEdit extends EAbstractUndoableEdit
  {
    /**
     * Format whose ranges this edit restores; cleared to null by clear.
     */
    private ConditionalFormat cfr;
    /**
     * Deep copy of the ranges taken at construction. After each undo or redo it holds the ranges
     * that were just replaced.
     */
    private BasicRange[] ranges;

    public ConditionalFormatRangeEdit(ConditionalFormat cfr)
    {
      this.cfr = cfr;

      this.ranges = (BasicRange[]) SheetUtils.deepCopy(cfr.getRanges());
    }

    /**
     * Swaps the stored and current ranges, so the same step serves both undo and redo. It then
     * fires a sheet event.
     */
    private void undoOrRedo()
    {
      BasicRange[] currentRanges = this.cfr.getRanges();
      this.cfr.setRanges(this.ranges);
      this.ranges = currentRanges;

      ConditionalFormatManager.this.sheet.fireEvents(16777216L);
    }

    @Override
    public void clear()
    {
      super.clear();
      this.ranges = null;
      this.cfr = null;
    }

    @Override
    public boolean redo()
    {
      if (!super.redo())
        return false;
      undoOrRedo();
      return true;
    }

    @Override
    public boolean undo()
    {
      if (!super.undo())
        return false;
      undoOrRedo();
      return true;
    }

  }

  /**
   * Undo record for the whole format vector, made before a shift, clip or add.
   */
  private class ConditionalFormatEdit extends EAbstractUndoableEdit
  {
    /**
     * Deep copy of the vector at construction, or null if the manager had no vector then, in which
     * case undo sets formats back to null.
     */
    private Vector<ConditionalFormat> conForVector;
    private ConditionalFormatManager cfm;

    public ConditionalFormatEdit(ConditionalFormatManager cfm)
    {
      this.cfm = cfm;
      Vector<ConditionalFormat> current = cfm.getFormats();
      if (current != null)
        this.conForVector = (Vector<ConditionalFormat>) SheetUtils.deepCopy(current);
    }

    /**
     * Swaps the stored and current vectors through setFormats, which also calls the sheet-changed
     * hook, then fires a sheet event.
     */
    private void undoOrRedo() {
      Vector<ConditionalFormat> current = this.cfm.getFormats();

      this.cfm.setFormats(this.conForVector);
      this.conForVector = current;

      ConditionalFormatManager.this.sheet.fireEvents(16777216L);
    }

    @Override
    public void clear()
    {
      // Empties the stored snapshot and drops the reference once the edit is discarded.
      super.clear();
      if (this.conForVector != null) {
        this.conForVector.clear();
        this.conForVector = null; }
    }

    @Override
    public boolean redo() {
      if (!super.redo())
        return false;
      undoOrRedo();
      return true;
    }

    @Override
    public boolean undo()
    {
      if (!super.undo())
        return false;
      undoOrRedo();
      return true;
    }
  }
}
