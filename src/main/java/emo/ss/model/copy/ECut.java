/*
 * Moves spreadsheet content, either a whole sheet or a rectangular block of cells, from a clip
 * item's source range to a target range, possibly across sheets and books, and gathers its side
 * effects into one compound undo edit. pasteRangeToSelection checks each selected sheet with
 * canPasteRange and then calls buildCutEdit. insertCutCells instead inserts space, moves the block
 * through cutPasteSelection and deletes the vacated cells. For a block, buildCutEdit snapshots
 * validations, formats, names, shapes, merges and the auto-filter, then buildCellEdits copies
 * cells with copyCellsToDest, clears the source with clearSourceCells and rewrites referring
 * formulas with clearSourceFormulas and adjustDestFormulas. Two static flags are shared:
 * replaceAllConfirmed stops repeat overwrite prompts within one paste, and recalcNeeded is reset
 * before each formula rewrite and read afterwards.
 */
package emo.ss.model.copy;

import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.cydetia.swing.SwingUtilities;
import com.syrotro.ui.dialog.SSReplaceCellValueDialog;

import app.autosave.RealTimeSaver;
import app.content.ContentHolder;
import app.editor.EditorController;
import app.editor.EditorObserver;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.ui.labels.HistoryLabels;
import app.calc.function.FormulaUtil;
import app.formula.parser.CellRef;
import app.sheet.autofilter.CellValidator;
import app.util.AwManager;

import emo.chart.model.AdjustChartAddrEdit;
import emo.chart.model.ApplicationChart;
import emo.commonkit.CellFactory;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.media.Media;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.commonobj.chart.Chart;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.GraphicsEditView;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.objects.CompositeObject;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.SheetPanel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.model.ComposeElement;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.list.ListFunction;
import emo.ss.list.ListObject;
import emo.ss.model.ArrayFormula;
import emo.ss.model.DataTable;
import emo.ss.model.DataValidation;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.SheetFormulaUtil;
import emo.ss.model.TrackOperate;
import emo.ss.model.ValidationRange;
import emo.ss.model.data.Name;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.model.undo.MoveCommentEdit;
import emo.ss.model.undo.NamedRangeEdit;
import emo.ss.model.undo.SSStateEdit;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.plugins.shape.SSAutoShapeUtil;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.spreadsheet.ExtendedCell;
import emo.spreadsheet.WorkBook;
import emo.ss1.data.Formula;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.MergeOps;
import emo.ss.filter.RangeOps;
import emo.ss1.undo.UndoEdit;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;

import java.util.Vector;

public class ECut {
	/**
	 * Set once the user accepts the overwrite prompt in canPasteRange. pasteRangeToSelection
	 * clears it before its sheet loop, so later sheets of the same paste are not asked again.
	 */
	private static boolean replaceAllConfirmed;
	/**
	 * Set to false before each formula rewrite in clearSourceFormulas and adjustDestFormulas and
	 * read right after. Nothing in this class sets it to true, so a true value comes from code
	 * outside it. Its value decides whether Recalculator.onCellChanged runs, and it is stored in
	 * the new undo entry.
	 */
	public static boolean recalcNeeded;

	/**
	 * Grows the sheet's auto-filter downward when a move pastes its bottom rows further down. It
	 * applies only when source and target are the same sheet object and start in the same column,
	 * the source columns cover the filter's columns, and the source rows include the filter's last
	 * row. Example: filter rows 0..10, columns 2..4; source rows 5..10, columns 2..4; target rows
	 * 8..13 starting in column 2. The end row becomes 13, and the returned FilterEdit remembers
	 * 10. In every other case it returns null and changes nothing.
	 */
	static UndoEdit2 extendAutoFilter(SheetViewInfo source, SheetViewInfo target) {
		Worksheet sheet = source.getSheet();
		if (sheet != target.getSheet())
			return null;
		FilterState filter = sheet.getAutoFilterData();
		if (filter == null) {
			return null;
		}
		int column = source.getColumn();
		if (target.getColumn() != source.getColumn() || column > filter.getStartCol()
				|| (column + source.getColumnsCount() - 1) < filter.getEndCol())
			return null;
		int filterEndRow = filter.getEndRow();
		if (source.getRow() > filterEndRow || (source.getRow() + source.getRowsCount() - 1) < filterEndRow) {
			return null;
		}
		int targetEndRow = target.getRow() + target.getRowsCount() - 1;
		// A target that ends at or above the old end row leaves the filter untouched.
		if (targetEndRow > filterEndRow) {
			filter.setEndRow(targetEndRow);
			sheet.setAutoFilterData(filter);
			return new FilterEdit(sheet, filter, filterEndRow);
		}

		return null;
	}

	/**
	 * Empties the source cells after their content has been copied to the target. It walks the
	 * used part of the source from the bottom-right corner backward. Cells that lie inside the
	 * target rectangle on the same sheet are kept. All other cells have any media released or
	 * picture cleared and are then set to null. Across sheets it also removes each source cell's
	 * comment shape and records the removal in edit.
	 */
	private static void clearSourceCells(SheetViewInfo source, SheetViewInfo target, ECompoundEdit edit, boolean allCloned) {
		CopyRange src = (CopyRange) source;
		int startRow = src.row;
		int startColumn = src.column;
		int usedRows = src.usedRowsCount;
		int usedColumns = source.getUsedColumnsCount();
		Worksheet sheet = source.getSheet();
		int targetSheetId = target.getSheetID();
		CopyRange dest = (CopyRange) target;
		// Rectangle is used with x as the row and y as the column, so contains(row, col) below
		// tests sheet coordinates in that same order.
		Rectangle targetRect = new Rectangle(dest.row, dest.column, dest.rowCount, dest.columnCount);
		boolean sameSheet;
		// Book names are compared by reference with ==, as elsewhere in this class.
		if ((source.getBookName() == target.getBookName()) && (sheet.getID() == targetSheetId)) {
			sameSheet = true;
		} else {
			sameSheet = false;
		}

		// Event code 2 is fired on the source sheet only for a move into another book.
		if (source.getBookName() != target.getBookName()) {
			sheet.fireEvents(2L);
		}

		boolean commentRemoved = false;
		for (int row = (startRow + usedRows - 1); row >= startRow; row--) {
			for (int col = (startColumn + usedColumns - 1); col >= startColumn; col--) {
				Object value = sheet.getCellValue(row, col);
				if (!sameSheet) {
					CellModel cell;
					// 清掉批注
					if ((cell = sheet.getCell(row, col)) instanceof ExtendedCell) {
						int commentIndex;
						// The value of attribute 32716 is tested with SheetUtils.checkFlag and
						// then used as the comment index for getComment.
						if (SheetUtils.checkFlag(commentIndex = cell.getExtAttrValue(32716))) {
							ShapeObject comment;
							if ((comment = sheet.getComment(commentIndex)) != null) {
								edit.addEdit(sheet.getShapeModel().removeObject(comment, 0));
								commentRemoved = true;
							}
						}
					}
				}

				// On one sheet, cells overlapped by the target are skipped because copyCellsToDest
				// has already written moved cells there; clearing them would erase the result.
				if ((!sameSheet) || (!targetRect.contains(row, col))) {
					if (value instanceof Media) {
						CopyHelper2.releaseMedia(value);
					} else if (value instanceof Picture) {
						((Picture) value).clear(sheet.getAuxSheet(), 24, sheet.getAuxSheet().getID());

						sheet.removeAttribute(row, col);
					}
					sheet.setCell(row, col, null);
				}
			}
		}

		// The graphics listener is marked changed only when at least one comment was removed.
		if ((commentRemoved) && (((SSShapeObjectManager) sheet.getShapeModel()).getGraphicsListener() != null)) {
			((SSShapeObjectManager) sheet.getShapeModel()).getGraphicsListener().setChanged(true);
		}
	}

	/**
	 * Tests rows startRow..endRow and columns startColumn..endColumn against range; a value of -1
	 * for endRow or endColumn means a single
	 * row or column. This is not a plain overlap test. It returns true only when range's rows contain
	 * all the query rows and its columns contain the first or last query column, or when range's
	 * columns contain all the query columns and its rows contain the first or last query row.
	 * Example with range at rows 0..9, columns 0..9: rows 2..3, columns 5..15 gives true; rows 5..15,
	 * columns 8..15 overlaps but gives false.
	 */
	public static boolean intersectsRange(int startRow, int startColumn, int endRow, int endColumn, SheetViewInfo range, SpreadsheetBook book) {
		// Ranges in another book never intersect.
		if (book != range.getBook()) {
			return false;
		}

		int top = range.getRow();
		int bottom = top + range.getRowsCount() - 1;
		int left = range.getColumn();
		int right = left + range.getColumnsCount() - 1;

		// A value of -1 collapses the span to its start, so a single row or column is tested.
		if (endRow == -1) {
			endRow = startRow;
		}
		if (endColumn == -1)
			endColumn = startColumn;
		// Disjoint rectangles are rejected before the two containment cases below are tried.
		if ((top > endRow) || (bottom < startRow) || (left > endColumn) || (right < startColumn))
			return false;
		// Trace for the false example in the doc comment: rows 5..15 are not inside 0..9, and
		// columns 8..15 are not inside 0..9, so neither branch returns true.
		if ((top <= startRow) && (bottom >= endRow)) {
			if (((left <= startColumn) && (right >= startColumn)) || ((left <= endColumn) && (right >= endColumn))) {
				return true;
			}
		} else if ((startColumn >= left) && (endColumn <= right)
				&& (((top <= startRow) && (bottom >= startRow)) || ((top <= endRow) && (bottom >= endRow)))) {
			return true;
		}
		return false;
	}

	static UndoEdit2 verifySheetName(Worksheet sheet, Worksheet f2, SheetViewInfo k1,
			SheetViewInfo k2) {
		if (sheet == null)
			return null;
		SpreadsheetBook book = sheet.getBook();
		if (book != null)
			sheet.getName().equals(HistoryLabels.history);
		return null;
	}

	/**
	 * Builds and ends one compound edit that moves the clip item's source, read from
	 * item.getAssistant() as a CopyRange, to target. It then clears the clipboard's current item.
	 * A whole sheet is copied with its cells, comments and shapes, and then the source grid is
	 * cleared. A block goes through the longer range path below. A non-empty pasteSpec is passed
	 * on to CopyHelper.pasteFromSpec together with the offset between target and source.
	 */
	public static UndoEdit2 buildCutEdit(ClipItem item, String pasteSpec, SheetViewInfo target,
			byte mode) {

		CopyRange assistant = (CopyRange) item.getAssistant();

		ECompoundEdit edit = new ECompoundEdit();

		Worksheet targetSheet = target.getSheet();
		Worksheet srcSheet = assistant.getSheet();
		SpreadsheetBook srcBook = assistant.getBook();
		GraphicsMediator mediator = MainApp.getInstance().getActiveMediator();
		SpreadsheetBook targetBook = targetSheet.getBook();

		UndoEdit2 customEdit;
		if (assistant.isSheet()) {
			// Sheet move: the target's comment snapshot is recorded before SheetCopier copies
			// cells and comment nodes into the target sheet.
			edit.addEdit(CommentCopier.createRangeUndoEdit(target));
			edit.addEdit(SheetCopier.buildCopyEditWithCells(srcSheet, targetSheet,
					assistant.getCommentNodes()));
			// Shapes move only when the target book shows auto shapes and sharing is off in that
			// book; the range path uses the same test.
			if ((!targetBook.isAutoShapeHide()) && (!RangeOps.isSharingActive(target.getBook()))) {
				edit.addEdit(moveShapesEdit(mediator, assistant, target));
			}
			// Clears the whole source grid with undo, 65536 rows by 16384 columns, starting at 0,
			// 0.
			edit.addEdit(CopyHelper.clearRangeWithUndo(srcSheet, 0, 0, 65536, 16384, 0));
			edit.addEdit(MultiCalculationSupport.createUndoOfType(srcSheet.getBook(), 0));
			// The target sheet is recalculated, and so is the source sheet when it belongs to
			// another book, so a move within one book recalculates once.
			Recalculator.onLocalRecalc(targetBook, targetSheet);
			if (targetBook != srcSheet.getBook())
				Recalculator.onLocalRecalc(srcSheet.getBook(), srcSheet);

			// Chart addresses are moved for the full grid from the source sheet ID to the target
			// sheet ID.
			edit.addEdit(new AdjustChartAddrEdit(target.getBookName(), srcSheet.getID(),
					targetSheet.getID(), 0, 0, 0, 0, 65536, 16384));

			customEdit = PasteLinkHelper.adjustLinksForMove(assistant, target);
			edit.addEdit(customEdit);
		} else {

			// Range move: fireFunChanged goes first to the target book with event 16, recording
			// into edit, and then to the source book with event 14 and no edit. After the cells
			// have moved, the target book gets event 16 again with false.
			Worksheet[] srcSheets = {srcSheet};
			Worksheet[] targetSheets = {targetSheet};
			((WorkBook) targetBook).fireFunChanged(targetSheets, target.getMultiRange(), srcSheets,
					assistant.getMultiRange(), 16, true, edit);

			assistant.getBook().fireFunChanged(srcSheets, assistant.getMultiRange(), targetSheets,
					target.getMultiRange(), 14, true, null);

			// The tracking edit is built before any cell changes.
			edit.addEdit(TrackOperate.buildCellMoveEdit(assistant, target));

			int[][] srcAttrs = null;
			int[][] targetAttrs = null;
			// With sharing active, extended attribute values for a block of the source's size are
			// read from source and target here. They are written back after the move.
			if (RangeOps.isSharingActive(srcBook))
				srcAttrs = TrackOperate.getExtAttrValues(assistant, assistant.rowCount,
						assistant.columnCount);
			if (RangeOps.isSharingActive(targetBook)) {
				targetAttrs = TrackOperate.getExtAttrValues(target, assistant.rowCount,
						assistant.columnCount);
			}
			int srcRow = assistant.row;
			int srcColumn = assistant.column;
			CopyRange dest = (CopyRange) target;
			int targetRow = dest.row;
			int targetColumn = dest.column;
			int rows = assistant.rowCount;
			int columns = assistant.columnCount;
			// Offsets used to shift merged areas; e.g. a source at (2, 1) and a target at (10, 5)
			// give 8 and 4.
			int rowOffset = targetRow - srcRow;
			int columnOffset = targetColumn - srcColumn;
			Vector validations = targetSheet.getValidationVector();
			// Deep copies of the target's validation list (kind 0) and of the conditional format
			// lists (kind 1) are recorded before moveValidations and the formula rewrites change
			// them. A missing format list is stored as an empty vector.
			if ((validations != null) && (validations.size() > 0)) {
				Vector validationCopy = (Vector) SheetUtils.deepCopy(validations);
				edit.addEdit(new ExtendEdit.ValidationEdit(targetSheet, validationCopy, 0));
			}

			Vector targetFormats = (Vector) SheetUtils.deepCopy(targetSheet.getConditionalFormatVector());
			if (targetFormats == null)
				targetFormats = new Vector();
			edit.addEdit(new ExtendEdit.ValidationEdit(targetSheet, targetFormats, 1));
			// The source sheet's formats are snapshotted separately only when it is a different
			// sheet object from the target.
			if (targetSheet != srcSheet) {
				Vector srcFormats = (Vector) SheetUtils.deepCopy(srcSheet.getConditionalFormatVector());
				if (srcFormats == null)
					srcFormats = new Vector();
				edit.addEdit(new ExtendEdit.ValidationEdit(srcSheet, srcFormats, 1));
			}
			edit.addEdit(new ExtendEdit.NamedRangeEdit(srcBook));

			// Same sheet means the same book name instance and the same sheet ID.
			boolean sameSheet = ((assistant.getBookName() == target.getBookName())
					&& (srcSheet.getID() == targetSheet.getID()));

			Rectangle rect = new Rectangle(dest.row, dest.column, dest.rowCount, dest.columnCount);

			// Target validations are cleared first, except when the move stays on one sheet and
			// the target overlaps the source, or when sharing is active in the target book.
			if ((!sameSheet) || (!rect.intersects(assistant.row, assistant.column,
					assistant.rowCount, assistant.columnCount)))
				if (!RangeOps.isSharingActive(target.getBook())) {
					targetSheet.clearRangeValidation(targetRow, targetColumn, dest.rowCount, dest.columnCount);
				}
			// Validation ranges move by the same rows-by-columns block.
			RangeCopyHelper.moveValidations(srcSheet, targetSheet, srcRow, srcColumn, targetRow, targetColumn, rows, columns);
			// createNamedEdit rewrites the minimum and maximum formulas of data validations, in
			// every registered book, that formulaTouchesRange reports for this move.
			edit.addEdit(createNamedEdit(assistant, target));

			// Row heights of the target are recorded before the move and configured again after
			// it.
			edit.addEdit(CopyHelper.configRowHeightEdit(targetSheet, target));

			if ((!targetBook.isAutoShapeHide()) && (!RangeOps.isSharingActive(target.getBook())))
				edit.addEdit(moveShapesEdit(mediator, assistant, target));
			// Merged areas are read from the source before any merge is removed, and are reapplied
			// at the target after the target's own merges are removed.
			Vector<BasicRange> merges = assistant.getMergeVector();
			int mergeCount = merges.size();
			if (mergeCount > 0) {
				edit.addEdit(MergeOps.removeMergesInRange(srcSheet, srcRow, srcColumn, srcRow + rows - 1,
						srcColumn + columns - 1));
			}
			onCutStart(assistant, target);

			// Defined names that touch the moved cells are rewritten here. Whether any name
			// changed decides the recalculation mode that buildCellEdits uses later.
			UndoEdit2 nameEdit = createNamedRangeEdit(assistant, target);
			boolean hasNameEdit = !(nameEdit == null);

			if (hasNameEdit) {
				edit.addEdit(nameEdit);
			}
			// extendAutoFilter returns null unless the filter grows.
			edit.addEdit(extendAutoFilter(assistant, target));
			edit.addEdit(PasteLinkHelper.adjustLinksForMove(assistant, target));
			// Both content edits are constructed before buildCellEdits moves any cell, but are
			// added to edit only after the merge edits.
			UndoEdit.RangeContentEdit targetContentEdit = new UndoEdit.RangeContentEdit(targetSheet, targetRow, targetColumn, targetRow
					+ dest.rowCount - 1, targetColumn + dest.columnCount - 1);

			UndoEdit.RangeContentEdit srcContentEdit = new UndoEdit.RangeContentEdit(srcSheet, srcRow, srcColumn, srcRow + rows
					- 1, srcColumn + columns - 1);

			// Charts are told the old and new position of the block, with its size.
			edit.addEdit(new AdjustChartAddrEdit(target.getBookName(), srcSheet.getID(),
					targetSheet.getID(), srcRow, srcColumn, targetRow, targetColumn, rows, columns));

			// The target's existing merges are removed before the source merges are reapplied
			// there.
			edit.addEdit(
					MergeOps.removeMergeDefault(targetSheet, targetRow, targetColumn, targetRow + dest.rowCount - 1, targetColumn
							+ dest.columnCount - 1, false));
			Worksheet destSheet;
			// Each source merge is shifted by the offsets and applied with merge attributes and
			// mergeCellsForCopy, but only where canOperate returns null for it. Example: a merge
			// at rows 2..3, columns 1..2 with offsets 8 and 4 becomes rows 10..11, columns 5..6.
			if (mergeCount > 0) {
				edit.addEdit(new UndoEdit.MergeEdit(destSheet = targetSheet));
				for (int i = 0; i < mergeCount; i++) {
					BasicRange merge = merges.get(i);
					int mergeRow = merge.getStartRow();
					int mergeColumn = merge.getStartColumn();
					int mergeRows = merge.getRowCount();
					int mergeColumns = merge.getColumnCount();

					mergeRow += rowOffset;
					mergeColumn += columnOffset;

					BasicRange moved = new BasicRange(mergeRow, mergeColumn, mergeRow + mergeRows - 1, mergeColumn + mergeColumns - 1);

					if (targetBook.canOperate(new Worksheet[] {destSheet}, new BasicRange[] {moved}, 28, 8) == null) {
						DCellAttr mergeAttr = new DCellAttr();

						mergeAttr.isMerge = true;
						mergeAttr.setMerge = true;

						CellAttrUtil.applyRangeAttrWithFit(targetBook, destSheet, mergeRow, mergeColumn, mergeRow + mergeRows - 1,
								mergeColumn + mergeColumns - 1, mergeAttr, 1024);

						destSheet.mergeCellsForCopy(mergeRow, mergeColumn, mergeRows, mergeColumns);
					}
				}
				destSheet.setMergeVector(destSheet.getMergeVector());
			} else {
				destSheet = targetSheet;
			}
			edit.addEdit(targetContentEdit);

			edit.addEdit(srcContentEdit);
			// The source's array-formula dependency edit, with false, follows the two content
			// snapshots; buildCellEdits adds the target's with true.
			edit.addEdit(new ArrayFormula.RangeArrayDepEdit(assistant.getSheet(), assistant.getRow(),
					assistant.getColumn(), assistant.getRow() + assistant.getRowsCount() - 1,
					assistant.getColumn() + assistant.getColumnsCount() - 1, false));
			// A non-empty pasteSpec is applied at the offset between target and cut origin; e.g. a
			// cut at (3, 2) pasted at (7, 2) gives offsets 4 and 0.
			if ((pasteSpec != null) && (pasteSpec.length() > 0)) {
				CopyRange cutRange = (CopyRange) item.getAssistant();
				edit.addEdit(CopyHelper.pasteFromSpec(cutRange.bookName, cutRange.sheetID, dest.row - cutRange.row,
						dest.column - cutRange.column, pasteSpec, dest.bookName, dest.sheetID));
			}
			// buildCellEdits performs the actual cell move. Its four vectors, the old and new
			// token entries from the two formula scans, become one FormulaEdit.
			Vector<?>[] formulaEdits = buildCellEdits(item, target, edit, hasNameEdit);
			edit.addEdit(new FormulaEdit(formulaEdits));

			edit.addEdit(GroupEditFactory.copyGroups(assistant, target));

			Worksheet[] movedTo = {destSheet};
			Worksheet[] movedFrom = {srcSheet};
			// After the move the target book is notified again with event 16, this time with
			// false.
			targetBook.fireFunChanged(movedTo, target.getMultiRange(), movedFrom, assistant.getMultiRange(), 16,
					false, edit);

			TrackOperate.refreshIfCompleted(srcBook);
			// Writes back the attribute values read before the move, sized by the source block.
			if (srcAttrs != null) {
				TrackOperate.setExtAttrValues(assistant, srcAttrs, assistant.rowCount,
						assistant.columnCount);
			}
			if (targetAttrs != null) {
				TrackOperate.setExtAttrValues(target, targetAttrs, assistant.rowCount,
						assistant.columnCount);
			}

			// Row heights are configured again for the target after the move, and for the source
			// when its sheet still has a parent workbook.
			edit.addEdit(CopyHelper.configRowHeightEdit(destSheet, target));
			if ((srcSheet != null) && (srcSheet.getParent() != null)) {
				edit.addEdit(CopyHelper.configRowHeightEdit(srcSheet, assistant));
			}
		}
		edit.end();
		// The current clipboard item is cleared on both paths, after the edit has ended.
		ClipboardHelper.clearCurrentItem();
		return edit;
	}

	/**
	 * Moves the floating shapes anchored in the source block to the target and returns their undo
	 * edit. Shapes are gathered from the range getMergedRangeOf returns for the block. On one
	 * sheet, each shape's cell anchors shift by the offsets and its drawn bounds are recomputed.
	 * Across sheets, each shape is copied into the target's aux sheet and the original is removed
	 * with undo. Text is copied into the copy's editor, including the text of each child of a
	 * group. The view is marked changed when any shape was handled and mgr is set.
	 */
	private static UndoEdit2 moveShapesEdit(EditorController mgr, SheetViewInfo source,
			SheetViewInfo target) {
		Worksheet srcSheet = source.getSheet();
		CopyRange src = (CopyRange) source;
		int srcRow = src.row;
		int srcColumn = src.column;
		int rows = src.rowCount;
		int columns = src.columnCount;
		Worksheet targetSheet = target.getSheet();
		CopyRange dest = (CopyRange) target;
		int targetRow = dest.row;
		int targetColumn = dest.column;

		BasicRange merged = CopyHelper.getMergedRangeOf(src.bookName, srcSheet.getID(), srcRow, srcColumn, srcRow + rows - 1,
				srcColumn + columns - 1);

		// getObjectsInRange is queried with the bounds of the range that getMergedRangeOf returns,
		// not with the raw source block.
		int mergedRow = merged.getStartRow();
		int mergedColumn = merged.getStartColumn();
		merged.getRowCount();
		merged.getColumnCount();

		Vector<ShapeObject> shapes = ((SSShapeObjectManager) srcSheet.getShapeModel()).getObjectsInRange(mergedRow,
				merged.getEndRow(), mergedColumn, merged.getEndColumn(), true);

		SheetView view = MainApp.getInstance().getActiveTable();
		boolean sameSheet = ((source.getBookName() == target.getBookName())
				&& (srcSheet.getID() == targetSheet.getID()));

		ECompoundEdit edit = new ECompoundEdit();
		int moved = 0;
		if ((shapes != null) && (shapes.size() != 0)) {
			int shapeCount = shapes.size();
			// objectColumns holds, for each kept shape, its column in row 49 of the source aux
			// sheet, where getCellObject finds it again; count is how many were kept.
			int[] objectColumns = new int[shapeCount];
			int count = 0;

			for (int i = 0; i < shapeCount; i++) {
				// Object types 16, 1001 and 10 are never moved by this method.
				if ((shapes.get(i).getObjectType() == 16)
						|| (shapes.get(i).getObjectType() == 1001)
						|| (shapes.get(i).getObjectType() == 10)) {
					continue;
				}

				// Only shapes whose cell position is below 2 qualify.
				if (shapes.get(i).getCellPosition() < 2) {
					int srcSheetId = src.sheetID;
					// Type 3 shapes qualify only when the source and target sheet IDs lie on the
					// same side of 465537, either both below it or both at or above it; e.g. IDs 5
					// and 465600 skip a type 3 shape. Other types skip this test.
					if ((((srcSheetId < 465537) || (dest.sheetID >= 465537))
							&& ((dest.sheetID < 465537) || (srcSheetId >= 465537)))
							|| (shapes.get(i).getObjectType() != 3)) {

						objectColumns[count] = ((SSShapeObjectManager) srcSheet.getShapeModel())
								.getObjectColumn(shapes.get(i));

						count++;
					}
				}
			}

			ShapeObject[] originals = new ShapeObject[count];
			ShapeObject[] copies = new ShapeObject[count];

			// On one sheet the shapes are changed in place, and a single ShapeHideEdit is recorded
			// first.
			if (sameSheet) {
				edit.addEdit(new SSAutoShapeUtil.ShapeHideEdit(srcSheet));
			}

			for (int i = 0; i < count; i++) {
				originals[i] = ((ShapeObject) srcSheet.getAuxSheet().getCellObject(49, objectColumns[i]));
				// The offset is measured from the merged range start (mergedRow, mergedColumn), which
				// can lie above or to the left of the cut origin.
				int rowOffset = targetRow - mergedRow;
				int columnOffset = targetColumn - mergedColumn;

				if (sameSheet) {
					originals[i].setStartRow(originals[i].getStartRow() + rowOffset);
					originals[i].setEndRow(originals[i].getEndRow() + rowOffset);
					originals[i].setStartColumn(originals[i].getStartColumn() + columnOffset);
					originals[i].setEndColumn(originals[i].getEndColumn() + columnOffset);

					// Anchors are shifted before the points are read, so start and end come from
					// the new cells, using the shape's own in-cell scales.
					Point2D start = SheetLayoutUtil.getCellPoint(targetSheet, originals[i].getStartRow(),
							originals[i].getStartColumn(), originals[i].getStartCellHorScale(),
							originals[i].getStartCellVerScale());

					Point2D end = SheetLayoutUtil.getCellPoint(targetSheet, originals[i].getEndRow(),
							originals[i].getEndColumn(), originals[i].getEndCellHorScale(), originals[i]
									.getEndCellVerScale());
					// Cell position 1 keeps the shape's size: its end point is the start plus
					// width and height instead of the end cell's point.
					if (originals[i].getCellPosition() == 1)
						end.setLocation(start.getX() + originals[i].getWidth(), start.getY()
								+ originals[i].getHeight());
					originals[i].setSSRC(false);
					originals[i].setStartEnd((float) start.getX(), (float) start.getY(), (float) end.getX(),
							(float) end.getY(), true);
					originals[i].setSSRC(true);
				} else {
					// Across sheets, type 7 objects are copied with flag 536870912 and others with
					// 0. -1 is passed as the target column, and the column actually used comes
					// back as newColumn.
					int copyFlags = 0;
					if (originals[i].getObjectType() == 7)
						copyFlags = 536870912;
					int newColumn = AttrUtil.copyCellObject(srcSheet.getAuxSheet(), 49, objectColumns[i],
							targetSheet.getAuxSheet(), 49, -1, copyFlags);

					copies[i] = ((ShapeObject) targetSheet.getAuxSheet().getCellObject(49, newColumn));
					copies[i].setColumnNumber(newColumn);

					// The removal of the original and the target shape model's call 17, with the
					// new column and both offsets, are both recorded in edit.
					edit.addEdit(srcSheet.getShapeModel().removeObject(originals[i], 0));
					edit.addEdit((UndoEdit2) targetSheet.getShapeModel().call(17,
							new int[] {newColumn, rowOffset, columnOffset, 0}));

					// The original's editor is registered with mgr when it is an EditorObserver. A
					// text editor's range is copied from the original into the copy's editor
					// through executeCollect, and a ConfigTextBoxEdit is added when a view is
					// active.
					ShapeEditor editor = originals[i].getDataByPointer();
					if ((editor != null) && ((editor instanceof EditorObserver)) && (mgr != null)) {
						((EditorObserver) editor).registerListener(mgr);
					}
					if ((editor != null) && ((editor instanceof TextObjectEditor))) {
						TextObjectEditor textEditor = (TextObjectEditor) editor;
						ComposeElement textRange = textEditor.getRange();
						ContentHolder content = textEditor.getEWord().getDocument()
								.copy(source.getCommentBinder(), textRange);
						edit.addEdit(CopyHelper.executeCollect(
								(TextObjectEditor) copies[i].getDataByPointer(), content, copies[i],
								false, view));
						if (view != null)
							edit.addEdit(new ECopySheet.ConfigTextBoxEdit(copies[i],
									(TextObjectEditor) copies[i].getDataByPointer(), view
											.getMediator()));

					} else if ((copies[i] instanceof CompositeObject)) {
						// Group children are paired by index, so originalChildren must have at
						// least as many entries as copyChildren.
						CompositeObject copyGroup = (CompositeObject) copies[i];
						CompositeObject originalGroup = (CompositeObject) originals[i];
						ShapeObject[] copyChildren = copyGroup.getObjects();
						ShapeObject[] originalChildren = originalGroup.getObjects();
						for (int j = 0; j < copyChildren.length; j++) {
							ShapeEditor childEditor = originalChildren[j].getDataByPointer();
							if ((childEditor != null) && ((childEditor instanceof TextObjectEditor))) {
								TextObjectEditor textEditor = (TextObjectEditor) childEditor;
								ComposeElement textRange = textEditor.getRange();
								ContentHolder content = textEditor.getEWord().getDocument()
										.copy(source.getCommentBinder(), textRange);
								edit.addEdit(CopyHelper.executeCollect(
										(TextObjectEditor) copyChildren[j].getDataByPointer(), content, copyChildren[j],
										false, view));
								if (view != null)
									edit.addEdit(new ECopySheet.ConfigTextBoxEdit(copyChildren[j],
											(TextObjectEditor) copyChildren[j].getDataByPointer(), view
													.getMediator()));
							}
						}
					}
					((SSShapeObjectManager) targetSheet.getShapeModel()).updateObjectBounds(newColumn, rowOffset, columnOffset,
							true);

					// The copy is read back from the aux sheet after updateObjectBounds has run.
					copies[i] = ((ShapeObject) targetSheet.getAuxSheet().getCellObject(49, newColumn));
				}
				// moved becomes 1 for any shape handled on either path and later triggers
				// setChanged on the view. hideAll on the target runs whenever shapes were found,
				// even if none qualified.
				moved = 1;
			}
			((SSShapeObjectManager) target.getSheet().getShapeModel()).getAutoShapeUtil().hideAll();
		}

		edit.end();

		if (((moved) != 0) && (mgr != null)) {
			((GraphicsEditView) mgr.getView()).setChanged(true);
		}
		return edit;
	}

	/**
	 * Rewrites each defined name, in every registered book, whose formula formulaTouchesRange
	 * reports for this move. Each formula goes through shiftCopiedFormula, then rebindRefs from
	 * the source book to the target book, then copyFormulaWithRefs, all against the sheet the name
	 * belongs to. Returns a compound edit of NamedRangeEdits, or null when no book is registered
	 * or no name changed.
	 */
	static UndoEdit2 createNamedRangeEdit(SheetViewInfo source, SheetViewInfo target) {
		Vector<DoorsWorkbook> books = DoorsRegistry.getBooks();
		ECompoundEdit edit = null;
		if (books == null) {
			return null;
		}
		int bookCount = books.size();
		if (bookCount == 0) {
			return null;
		}

		SpreadsheetBook srcBook = source.getBook();
		SpreadsheetBook targetBook = target.getBook();
		String srcBookName = srcBook.getBookName();
		String targetNamePath = targetBook.getNamePath();

		boolean changed = false;

		for (int i = 0; i < bookCount; i++) {
			SpreadsheetBook book = books.get(i).getDocumentInfo();
			if (book != null) {
				Vector<DefinedName> names = book.getNamedVector();
				if (names != null) {
					// The NamedRangeEdit for a book is created before any of that book's names is
					// changed.
					NamedRangeEdit nameEdit = new NamedRangeEdit(book);
					int nameCount = names.size();
					if (nameCount != 0) {
						for (int j = 0; j < nameCount; j++) {
							DefinedName name = names.get(j);
							SheetFormula formula = name.getFormula();
							CopyRange src = (CopyRange) source;
							CopyRange dest = (CopyRange) target;

							if (!FormulaUtil.formulaTouchesRange(src, dest, formula, book))
								continue;
							Object newFormula = FormulaUtil.copyFormulaWithRefs(src, dest,
									FormulaUtil.rebindRefs(srcBook, targetBook,
											FormulaUtil.shiftCopiedFormula(src, dest, formula, book,
													book.getSheet(name.getSheetID())),
											srcBookName, targetNamePath, source.getSheetID(), target.getSheetID(), srcBook == targetBook),
									book, book.getSheet(name.getSheetID()), false);
							// A change is detected by reference: any new formula object counts,
							// even if its text is equal.
							if (name.getStack() != newFormula)
								changed = true;
							((Name) name).setFormula((SheetFormula) newFormula);
						}
					}
					if (changed) {
						if (edit == null) {
							edit = new ECompoundEdit();
						}
						edit.addEdit(nameEdit);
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
	 * Moves the cells and rewrites formulas in a fixed order: copy cells, copy attributes, clear
	 * the source, rewrite formulas that refer to the destination, then those that refer to the
	 * source, then refresh array dependencies and paste links and recalculate. Clearing must
	 * follow copying because copyCellsToDest reads the source cells. Returns the old and new
	 * entries from clearSourceFormulas followed by those from adjustDestFormulas.
	 */
	private static Vector<?>[] buildCellEdits(ClipItem data, SheetViewInfo target,
			ECompoundEdit edit, boolean recalc) {
		SheetViewInfo source = (SheetViewInfo)data.getAssistant();

		boolean allCloned = copyCellsToDest(data, target, edit);

		CopyRange src = (CopyRange) source;

		// A block that spans all 16384 columns or all 65536 rows takes the undoable full-range
		// attribute edit; smaller blocks copy attributes directly, without an edit.
		if ((src.columnCount != 16384) && (src.rowCount != 65536)) {
			CellCopyHelper.copyCellAttributes(source, target, false, false);
		} else {
			edit.addEdit(CopyAttrEdits.createFullRangeEdit(source, target));
		}

		clearSourceCells(source, target, edit, allCloned);

		// Array formula ranges of the target sheet are reindexed only for a move between sheets.
		if (target.getSheet() != source.getSheet()) {
			ArrayFormula.reindexRanges(target.getSheet());
		}

		Vector<?>[] srcEdits = clearSourceFormulas(source, target);

		Vector<?>[] destEdits = adjustDestFormulas(source, target);

		edit.addEdit(new ArrayFormula.RangeArrayDepEdit(target.getSheet(), target.getRow(), target.getColumn(),
				target.getRow() + target.getRowsCount() - 1, target.getColumn() + target.getColumnsCount() - 1, true));

		PasteLinkHelper.updateLinksInRange(target.getRow(), target.getColumn(), ((CopyRange) target).rowCount,
				((CopyRange) target).columnCount, target.getSheet());
		PasteLinkHelper.updateLinksInRange(source.getRow(), source.getColumn(), src.rowCount, src.columnCount,
				source.getSheet());

		SpreadsheetBook targetBook = target.getBook();
		// recalc is true when a defined name changed. In that case whole books recalculate
		// naturally, including the source book when its name differs. Otherwise only formulas
		// between the two ranges are adjusted.
		if (recalc) {
			Recalculator.onNaturalRecalc(targetBook);
			if (target.getBookName() != source.getBookName())
				Recalculator.onNaturalRecalc(source.getBook());
		} else {
			Recalculator.adjustFormulasBetween(targetBook, source.getSheet(), new BasicRange(
					source.getRow(), source.getColumn(), source.getRow() + source.getRowsCount()
							- 1, source.getColumn() + source.getColumnsCount() - 1), target
					.getSheet(), new BasicRange(target.getRow(), target.getColumn(), target.getRow()
					+ target.getRowsCount() - 1, target.getColumn()
					+ target.getColumnsCount() - 1));
		}

		// The order is fixed, and FormulaEdit receives it as is: source old, source new,
		// destination old, destination new.
		Vector<?>[] result = new Vector<?>[4];
		result[0] = srcEdits[0];
		result[1] = srcEdits[1];
		result[2] = destEdits[0];
		result[3] = destEdits[1];
		return result;
	}

	/**
	 * Shifts, rebinds and copies the minimum and maximum formulas of data validations. It covers
	 * each sheet of each registered book, through the same three FormulaUtil steps used for
	 * defined names, but rebinds into the book and sheet being scanned. Returns an ended compound
	 * edit, possibly empty, or null when no book is registered.
	 */
	static UndoEdit2 createNamedEdit(SheetViewInfo source, SheetViewInfo target) {
		Vector<DoorsWorkbook> books = DoorsRegistry.getBooks();
		if (books == null) {
			return null;
		}
		int bookCount = books.size();
		if (bookCount == 0) {
			return null;
		}

		SpreadsheetBook srcBook = source.getBook();
		SpreadsheetBook targetBook = target.getBook();
		String srcBookName = srcBook.getBookName();
		String targetNamePath = targetBook.getNamePath();
		boolean sameBook = srcBook == targetBook;

		ECompoundEdit edit = new ECompoundEdit();
		boolean changed = false;
		for (int i = 0; i < bookCount; i++) {
			SpreadsheetBook book = books.get(i).getDocumentInfo();
			if (book != null) {
				Vector<Worksheet> sheets = book.getSheetVector();
				if ((sheets != null) && (sheets.size() != 0)) {
					int sheetCount = sheets.size();
					for (int j = 0; j < sheetCount; j++) {
						Worksheet sheet = sheets.get(j);
						Vector validations = sheet.getValidationVector();
						if (validations != null) {
							int validationCount = validations.size();
							if (validationCount != 0) {
								// The ValidationEdit wraps the sheet's live vector. It is added
								// only after a change, and the vector is then set back on the
								// sheet.
								ExtendEdit.ValidationEdit validationEdit = new ExtendEdit.ValidationEdit(sheet, validations, 0);
								for (int k = 0; k < validationCount; k++) {
									DataValidation validation = ((ValidationRange) validations.get(k)).getValidation();
									Object minimum = validation.getMinimum();
									CopyRange src = (CopyRange) source;
									CopyRange dest = (CopyRange) target;
									if (FormulaUtil.formulaTouchesRange(src, dest, minimum, book)) {
										Object newMinimum = FormulaUtil.copyFormulaWithRefs(src, dest,
												FormulaUtil.rebindRefs(srcBook, book,
														FormulaUtil.shiftCopiedFormula(src, dest, minimum, book, sheet),
														srcBookName, targetNamePath, source.getSheetID(), sheet.getID(), sameBook),
												book, sheet, false);
										// A new formula object counts as a change by reference.
										if (newMinimum != validation.getMinimum()) {
											changed = true;
										}
										validation.setMinimum(newMinimum);
									}
									Object maximum = validation.getMaximum();
									if (FormulaUtil.formulaTouchesRange(src, dest, maximum, book)) {
										Object newMaximum = FormulaUtil.copyFormulaWithRefs(src, dest,
												FormulaUtil.rebindRefs(srcBook, book,
														FormulaUtil.shiftCopiedFormula(src, dest, maximum, book, sheet),
														srcBookName, targetNamePath, source.getSheetID(), sheet.getID(), sameBook),
												book, sheet, false);
										if (newMaximum != validation.getMaximum()) {
											changed = true;
										}
										validation.setMaximum(newMaximum);
									}
								}
								if (changed) {
									edit.addEdit(validationEdit);
									sheet.setValidationVector(validations);
								}
							}
						}
					}
				}
			}
		}
		edit.end();
		return edit;
	}

	/**
	 * Called with the cut source first and the destination second, as buildCellEdits calls it.
	 * This finds formulas that refer to destination cells and rewrites them through
	 * shiftCopiedFormula. It returns two vectors of triples: a cell reference, a token array and a
	 * recalc flag. The first vector holds the old tokens with TRUE; the second holds the new
	 * tokens with the recalcNeeded value.
	 */
	public static Vector[] clearSourceFormulas(SheetViewInfo source, SheetViewInfo dest) {
		Vector<Object> oldEntries = new Vector<Object>();
		Vector<Object> newEntries = new Vector<Object>();

		CopyRange destRange = (CopyRange) dest;
		int destRow = destRange.row;
		int destColumn = destRange.column;
		int destEndRow = destRow + destRange.rowCount - 1;
		int destEndColumn = destColumn + destRange.columnCount - 1;

		CopyRange srcRange = (CopyRange) source;
		int srcRow = srcRange.row;
		int srcColumn = srcRange.column;

		String bookName = destRange.bookName;
		int sheetId = destRange.sheetID;

		Vector<CellRef> refs = new Vector<CellRef>();
		// References are searched only in the pieces that computeDifference returns for the
		// destination against the source; when it returns none, the whole destination is searched.
		Rectangle[] pieces = SwingUtilities.computeDifference(new Rectangle(destRow, destColumn,
				destRange.rowCount, destRange.columnCount), new Rectangle(srcRow, srcColumn, srcRange.rowCount,
				srcRange.columnCount));

		if (pieces.length != 0) {
			for (int i = 0; i < pieces.length; i++) {
				// x and y are the start row and column; width and height extend them to the
				// inclusive end row and column.
				refs.addAll(SheetFormulaUtil.findReferences(bookName, sheetId, pieces[i].x,
						pieces[i].y, pieces[i].x + pieces[i].width - 1, pieces[i].y
								+ pieces[i].height - 1));
			}
		} else {
			refs.addAll(SheetFormulaUtil.findReferences(bookName, sheetId, destRow, destColumn, destEndRow, destEndColumn));
		}

		int refCount = refs.size();
		for (int i = 0; i < refCount; i++) {
			CellRef ref = (CellRef) refs.get(i);
			int row = ref.row;
			int col = ref.col;
			String refBook = ref.bookName;
			int refSheetId = ref.sheetId;

			// A reference can lie in any registered book, so the book is looked up by the
			// reference's own book name.
			SpreadsheetBook book = DoorsRegistry.getBook(refBook).getDocumentInfo();
			Worksheet sheet = book.getSheet(refSheetId);
			Object value = sheet.getCellValue(row, col);
			if ((value instanceof SheetFormula)) {
				SheetFormula formula = (SheetFormula) value;

				// Type 1 formulas are shared: a standalone copy is rebuilt from the shared master,
				// offset by the cell's distance from the master cell. E.g. a master at (4, 2) and
				// a cell at (7, 3) give a column offset of 1 and a row offset of 3.
				if (formula.getFormulaType() == 1) {
					FormulaRange shared = sheet.getSharedDataArray()[formula
							.getIndex()];
					formula = FormulaUtil.rebuildFormula(shared.getFormula(), col
							- shared.getFormulaCol(), row - shared.getFormulaRow(),
							sheet, row, col, true);
					value = formula;
				}

				// Reset before each rewrite, then read after it to decide recalculation; the value
				// is also stored in the new entry.
				recalcNeeded = false;

				SheetFormula shifted = (SheetFormula) FormulaUtil
						.shiftCopiedFormula(srcRange, destRange, value, book, sheet);
				// The old tokens must be read before setTokenArray below replaces them on formula,
				// because they become the undo half recorded in oldEntries.
				CToken[] oldTokens = formula.getTokenArray();
				CToken[] newTokens = shifted.getTokenArray();
				// Every formula cell in the array range receives newTokens. The change is
				// bracketed by recalcFormulaAt at the anchor, first with false and then with true.
				if (formula.getFormulaType() == 2) {
					BasicRange arrayRange = ArrayFormula.getRange(sheet, formula
							.getIndex());
					int top = arrayRange.getStartRow();
					int left = arrayRange.getStartColumn();
					int bottom = arrayRange.getEndRow();
					int right = arrayRange.getEndColumn();
					DepUtil.recalcFormulaAt(sheet, top, left, formula, false);
					for (int r = top; r <= bottom; r++) {
						for (int c = left; c <= right; c++) {
							Object cellValue = sheet.getCellValue(r, c);
							if ((cellValue instanceof SheetFormula)) {
								((SheetFormula) cellValue).setTokenArray(newTokens);
							}
						}
					}
					DepUtil.recalcFormulaAt(sheet, top, left, formula, true);
				} else {
					// A plain formula is taken out of its cell, given the new tokens and stored
					// back, so the cell holds the updated object.
					sheet.setCellValue(row, col, null);
					formula.setTokenArray(newTokens);
					sheet.setCellValue(row, col, formula);
				}

				if (recalcNeeded) {
					Recalculator.onCellChanged(sheet, row, col, formula);
				}

				// Both entries hold clones of the reference, and the old entry is always flagged
				// TRUE.
				oldEntries.add(ref.clone());
				oldEntries.add(oldTokens);
				oldEntries.add(Boolean.TRUE);

				newEntries.add(ref.clone());
				newEntries.add(newTokens);
				newEntries.add(Boolean.valueOf(recalcNeeded));
			}
		}
		return new Vector[] {oldEntries, newEntries};
	}

	static void onCutStart(SheetViewInfo t, SheetViewInfo k) {
	}

	/**
	 * Called with the cut source and the destination. Finds formulas that refer to cells of the
	 * source block and rewrites them with copyFormulaWithRefs. Returns two vectors of triples
	 * built like those of clearSourceFormulas: old tokens with TRUE and new tokens with
	 * recalcNeeded. Only formulas whose cell lies outside both blocks are recorded, as described
	 * below.
	 */
	public static Vector[] adjustDestFormulas(SheetViewInfo source,
			SheetViewInfo dest) {
		Vector<Object> oldEntries = new Vector<Object>();
		Vector<Object> newEntries = new Vector<Object>();

		CopyRange srcRange = (CopyRange) source;
		int srcRow = srcRange.row;
		int srcColumn = srcRange.column;
		int srcEndRow = srcRow + srcRange.rowCount - 1;
		int srcEndColumn = srcColumn + srcRange.columnCount - 1;

		CopyRange destRange = (CopyRange) dest;
		int destRow = destRange.row;
		int destColumn = destRange.column;
		int destEndRow = destRow + destRange.rowCount - 1;
		int destEndColumn = destColumn + destRange.columnCount - 1;

		String bookName = source.getBookName();
		int sheetId = source.getSheetID();
		int destSheetId = destRange.sheetID;

		Vector<CellRef> refs = SheetFormulaUtil.findReferences(bookName, sheetId , srcRow, srcColumn, srcEndRow, srcEndColumn);

		int refCount = refs.size();
		for (int i = 0; i < refCount; i++) {
			CellRef ref = (CellRef) refs.get(i);
			int row = ref.row;
			int col = ref.col;
			int refSheetId = ref.sheetId;
			String refBook = ref.bookName;

			SpreadsheetBook book = DoorsRegistry.getBook(refBook).getDocumentInfo();
			Worksheet sheet = book.getSheet(refSheetId);
			Object value = sheet.getCellValue(row, col);
			if ((value instanceof SheetFormula)) {
				// A formula in a total-row cell of a list found exactly at this cell is left
				// untouched.
				ListFunction lists = (ListFunction) book.getFunction(10);
				if (lists != null) {
					ListObject list = lists.findExact(sheet, row, col, row, col);

					if ((list != null) && (list.isTotalRowCell(row, col)))
						continue;
				}
				SheetFormula formula = (SheetFormula) value;
				// As in clearSourceFormulas, a shared formula is first rebuilt as a standalone
				// one.
				if (formula.getFormulaType() == 1) {
					FormulaRange shared = sheet.getSharedDataArray()[formula
							.getIndex()];
					formula = FormulaUtil.rebuildFormula(shared.getFormula(), col
							- shared.getFormulaCol(), row - shared.getFormulaRow(),
							sheet, row, col, true);
					value = formula;
				}

				recalcNeeded = false;

				// copyFormulaWithRefs is called directly, without the shiftCopiedFormula step used
				// in clearSourceFormulas.
				SheetFormula copied = (SheetFormula) FormulaUtil
						.copyFormulaWithRefs(srcRange, destRange, value, book, sheet, false);
				CToken[] oldTokens = formula.getTokenArray();
				CToken[] newTokens = copied.getTokenArray();

				// An array formula gets the new tokens in every formula cell of its range,
				// bracketed by recalcFormulaAt at the range anchor.
				if (formula.getFormulaType() == 2) {
					BasicRange arrayRange = ArrayFormula.getRange(sheet, formula
							.getIndex());
					int top = arrayRange.getStartRow();
					int left = arrayRange.getStartColumn();
					int bottom = arrayRange.getEndRow();
					int right = arrayRange.getEndColumn();
					DepUtil.recalcFormulaAt(sheet, top, left, formula, false);
					for (int r = top; r <= bottom; r++) {
						for (int c = left; c <= right; c++) {
							Object cellValue = sheet.getCellValue(r, c);
							if ((cellValue instanceof SheetFormula)) {
								((SheetFormula) cellValue).setTokenArray(newTokens);
							}
						}
					}
					DepUtil.recalcFormulaAt(sheet, top, left, formula, true);
				} else {
					sheet.setCellValue(row, col, null);
					formula.setTokenArray(newTokens);
					sheet.setCellValue(row, col, formula);
				}

				if (recalcNeeded) {
					Recalculator.onCellChanged(sheet, row, col, formula);
				}

				// Every cell gets its new tokens, but an undo entry is recorded only when the cell
				// is outside both the source block and the destination block. A cell counts as
				// inside only when the move stays within one book and one sheet and the cell is on
				// that sheet. Example: with source rows 0..4 and destination rows 10..14 on one
				// sheet, a formula at row 12 gets no entry and one at row 20 does.
				if (((row < srcRow) || (row > srcEndRow) || (col < srcColumn) || (col > srcEndColumn)
						|| (!(bookName.equals(destRange.bookName)))
						|| (destSheetId != sheetId)
						|| (!(bookName.equals(book.getBookName())))
						|| (sheetId != sheet.getID()))
						&& ((row < destRow)
								|| (row > destEndRow)
								|| (col < destColumn)
								|| (col > destEndColumn)
								|| (!(bookName.equals(destRange.bookName)))
								|| (destSheetId != sheetId)
								|| (!(bookName.equals(book.getBookName())))
								|| (sheetId != sheet.getID())))
				{

					oldEntries.add(ref);
					oldEntries.add(oldTokens);
					oldEntries.add(Boolean.TRUE);

					newEntries.add(ref.clone());
					newEntries.add(newTokens);

					newEntries.add(Boolean.valueOf(recalcNeeded));
				}
			}
		}
		return new Vector[] {oldEntries, newEntries};
	}

	/**
	 * Checks a move of a rows by columns block from sheet srcSheetId at (srcRow, srcColumn) to
	 * targetSheet at (targetRow, targetColumn). On the first
	 * failure it shows an error and returns false. A confirmArg of Boolean.FALSE skips the overwrite
	 * prompt; null or any other object keeps it.
	 */
	private static boolean canPasteRange(SpreadsheetBook srcBook, SpreadsheetBook targetBook, int srcSheetId, Worksheet targetSheet, int srcRow, int srcColumn, int rows, int columns, int targetRow, int targetColumn, Object confirmArg)
	{
		String srcBookName = srcBook.getBookName();
		String targetBookName = targetBook.getBookName();

		boolean askToReplace = true;
		if ((confirmArg instanceof Boolean)) {
			askToReplace = ((Boolean)confirmArg).booleanValue();
		}
		ListFunction lists = (ListFunction)targetBook.getFunction(10);

		// A clip item is created for the source block only to obtain its CopyRange.
		SheetViewInfo src = (SheetViewInfo) CopyHelper2.createClipItem(srcBookName, srcSheetId, srcRow, srcColumn, rows, columns).getAssistant();

		CopyRange srcRange = (CopyRange)src;
		// Three status checks run in order: the source with moveable(-1, false), the source with
		// moveable(-17), then the destination with cutpastable. Each returns the string CORRECT on
		// success, and any other value is shown as an error key.
		String movable = srcRange.moveable((byte)-1, false);
		if (!movable.equals("CORRECT")) {
			AwManager.showErrorKey(movable);

			return false;
		}
		SheetViewInfo dest = CopyHelper2.createRange(targetBookName, targetSheet.getID(), targetRow, targetColumn, rows, columns);

		String status = src.moveable((byte)-17);
		if (status.equals("CORRECT")) {
			status = ((CopyRange)dest).cutpastable(srcRange, (byte)-1);
			if (status.equals("CORRECT")) {
				// A paste-link state of 2 refuses the paste without showing a message here.
				if (RangeOps.checkPasteLinkState(targetSheet, targetRow, targetColumn, rows, columns) == 2) {
					return false;
				}
				// With sharing active in the target book, a source cell whose findRangeType is
				// non-zero blocks the paste with w11031.
				if (RangeOps.isSharingActive(dest.getBook()))
				{
					int row = src.getRow();
					int lastRow = src.getRow() + src.getRowsCount();
					int col = src.getColumn();
					int lastCol = src.getColumn() + src.getColumnsCount();
					for (; row <= lastRow; row++) {
						for (col = src.getColumn(); col <= lastCol; col++)
							if (MultiCalculationSupport.findRangeType(
									srcBook.getBookName(), new int[] {src.getSheetID()}, row, col) != 0) {
								AwManager.showErrorKey("w11031");
								return false;
							}
					}
				}
				// Pivot tables in the source must not be moved onto lists in the destination.
				Worksheet srcSheet = srcBook.getSheet(srcSheetId);
				Vector<SheetObjects> pivots = PivotTableUtils.getPivotsInRange(srcSheet, src.getRow(), src
						.getColumn(), src.getRow() + src.getRowsCount(), src
						.getColumn()
						+ src.getColumnsCount());

				// The list check runs only when the source holds pivots and the target book has a
				// list function.
				if ((pivots.size() > 0) && (lists != null)) {
					int destTop = dest.getRow();
					int destLeft = dest.getColumn();
					int destBottom = destTop + dest.getRowsCount();
					int destRight = destLeft + dest.getColumnsCount();
					// listInfo is read from the end in pairs: the kind at the higher index and the
					// list name just before it. Example: [A, 1, B, 2] visits B with kind 2, then A
					// with kind 1.
					Vector<Object> listInfo = lists.collectItemInfo(targetSheet, destTop, destLeft, destBottom, destRight);
					if ((listInfo != null) && (listInfo.size() > 0)) {
						int pivotIndex = pivots.size();
						while (true) {
							pivotIndex--; if (pivotIndex < 0) {
								break;
							}
							BasicRange pivotRange;
							SheetObjects pivot = pivots.elementAt(pivotIndex);
							if (pivot != null) {
								pivotRange = pivot.getSelection();
								// Each pivot is placed at the destination by its offset from the
								// source origin. Example: a pivot at (12, 3), source at (10, 2)
								// and destination at (20, 5) give top 22 and left 6; bottom and
								// right add the pivot's row and column counts.
								int rowOffset = pivotRange.r0() - src.getRow();
								int columnOffset = pivotRange.c0() - src.getColumn();
								int top = dest.getRow() + rowOffset;
								int left = dest.getColumn() + columnOffset;
								int bottom = top + pivotRange.getRowCount();
								int right = left + pivotRange.getColumnCount();
								for (int infoIndex = listInfo.size(); ; ) {
									infoIndex--; if (infoIndex < 0) {
										break;
									}
									int kind = ((Integer)listInfo.elementAt(infoIndex)).intValue();
									infoIndex--; ListObject list = lists.findByName((String)listInfo.elementAt(infoIndex));
									// Unknown names and kinds of 3 or more are ignored. For kind
									// 1, the paste fails when getRangeRelation with the pivot
									// rectangle is below 3.
									if ((list == null) || (kind >= 3))
										continue;
									if ((kind == 1) && (list.getRangeRelation(srcSheet, top, left,
											bottom, right) < 3)) {
										AwManager
												.showErrorKey("w11417");
										return false;
									}
									// The list range is clipped to the destination, and the paste
									// fails with w11417 when the moved pivot rectangle overlaps
									// the clipped range.
									BasicRange listRange = list.getRange();
									int clipTop = listRange.r0();
									if (clipTop < destTop)
										clipTop = destTop;
									int clipLeft = listRange.c0();
									if (clipLeft < destLeft)
										clipLeft = destLeft;
									int clipBottom = listRange.r1();
									if (clipBottom > destBottom)
										clipBottom = destBottom;
									int clipRight = listRange.c1();
									if (clipRight > destRight)
										clipRight = destRight;
									if ((bottom >= clipTop) && (clipBottom >= top)
											&& (right >= clipLeft)
											&& (clipRight >= left)) {
										AwManager
												.showErrorKey("w11417");
										return false;
									}
								}
							}
						}
					}
				}

				// The overwrite prompt runs at most once per paste, because replaceAllConfirmed
				// stays true after the user agrees.
				if ((askToReplace) && (!(replaceAllConfirmed))) {
					for (int r = rows - 1; r >= 0; r--) {
						for (int c = columns - 1; c >= 0; c--) {
							int row = targetRow + r;
							int col = targetColumn + c;
							// Cells on the same sheet that the source itself covers, and empty
							// cells, do not trigger the prompt.
							if (((targetSheet == srcSheet) && (row >= srcRow) && (col >= srcColumn)
									&& (row <= srcRow + rows - 1) && (col <= srcColumn
									+ columns - 1))
									|| (targetSheet.getCellValue(targetRow + r, targetColumn + c) == null)) {
								continue;
							}

							if (MainApp.getInstance().getActiveTable() != null) {
								MainApp.getInstance().getActiveTable()
										.getSelectBorder().hideBorder();
							}
							// A refusal puts the active cell back on the source origin.
							if (!SSReplaceCellValueDialog.show()) {
								targetSheet.setActiveCell(srcRow, srcColumn);

								return false;
							}
							replaceAllConfirmed = true;
							// leave both loops once the user has agreed to overwrite
							r = -1;
							break;
						}
					}
				}
				// The last gate is canOperate on the selected sheets for the destination ranges;
				// only a null result lets the paste proceed.
				return ((WorkBook)targetBook).canOperate(targetBook.getSelectSheets(), dest
						.getMultiRange(), src, 16, 0) == null;
			}
		}
		// Reached when moveable(-17) or cutpastable gives a status other than CORRECT; that status
		// is the error key shown.
		AwManager.showErrorKey(status);

		return false;
	}

	/**
	 * Moves with confirmArg null, so the overwrite prompt is shown when a destination cell would
	 * be replaced.
	 */
	public static boolean pasteRange(int srcRow, int srcColumn, int rows, int columns, int targetRow, int targetColumn, SpreadsheetBook srcBook, SpreadsheetBook targetBook) {
		return pasteRangeToSelection(srcRow, srcColumn, rows, columns, targetRow, targetColumn, srcBook, targetBook, null);
	}

	/**
	 * Moves a block of rows by columns from (srcRow, srcColumn) in srcBook to (targetRow,
	 * targetColumn) in targetBook for each
	 * selected source sheet. It records one undo step and selects the target block. Between books,
	 * the target sheets are the consecutive ones starting at the active sheet, and the paste fails
	 * if the book has too few.
	 */
	public static boolean pasteRangeToSelection(int srcRow, int srcColumn, int rows, int columns, int targetRow, int targetColumn, SpreadsheetBook srcBook, SpreadsheetBook targetBook, Object confirmArg)
	{
		// Paste-in-progress is set here and cleared by abortPaste on each failure path, or at the
		// end.
		CopyHelper2.setPasteInProgress(true);

		int activeRow;
		int activeColumn;

		// The new selection is the target block; the old selection and active cell are saved for
		// the undo state.
		Vector<BasicRange> newSelection = new Vector<BasicRange>();
		newSelection.add(new BasicRange(targetRow, targetColumn, targetRow + rows - 1, targetColumn + columns - 1));

		String srcBookName = srcBook.getBookName();
		String targetBookName = targetBook.getBookName();
		Vector<BasicRange> oldSelection = targetBook.getSelectVector();
		activeRow = targetBook.getSheet().getActiveRow();
		activeColumn = targetBook.getSheet().getActiveColumn();

		// srcSheetIds are the selected sheets of the source book; the first one maps to the target
		// book's active sheet.
		int[] srcSheetIds = srcBook.getSelectID();
		int[] targetIndexes;
		int activeIndex = targetBook.getSheetIndex(targetBook.getSheet());
		targetIndexes = new int[srcSheetIds.length];
		targetIndexes[0] = activeIndex;
		// Between books, the target sheets are the active sheet and the ones after it by index.
		// E.g. three source sheets with the active sheet at index 2 use indexes 2, 3 and 4, and a
		// missing index aborts with w10005.
		if (srcBookName != targetBookName) {
			for (int i = 1; i < srcSheetIds.length; i++) {
				int index = activeIndex + i;
				if (targetBook.getSheetFromIndex(index) == null) {
					AwManager.showErrorKey("w10005");
					abortPaste(null);
					return false;
				}
				targetIndexes[i] = (index);
			}
			targetBook.setSelectSheetsIndex(targetIndexes);
		}else {
			// Within one book, the book's own selected sheet indexes are used.
			targetIndexes = targetBook.getSelectSheetsIndex();
		}
		ECompoundEdit edit = new ECompoundEdit();

		// Reset once per paste so the overwrite prompt can appear again.
		replaceAllConfirmed = false;
		SheetPanel pasteManager = targetBook.getPasteManager();
		if (pasteManager != null) {
			pasteManager.dispose();
		}
		// Sheets are handled from last to first, and a failed check rolls back every sheet already
		// moved in this paste.
		for (int i = srcSheetIds.length - 1; i >= 0; i--) {
			int srcSheetId = srcSheetIds[i];
			Worksheet targetSheet = targetBook.getSheetFromIndex(targetIndexes[i]);
			int targetSheetId = targetSheet.getID();

			ClipItem item = CopyHelper2.createClipItem(srcBookName, srcSheetId, srcRow, srcColumn, rows, columns);
			SheetViewInfo src = (SheetViewInfo) item.getAssistant();
			SheetViewInfo dest = CopyHelper2.createRange(targetBookName, targetSheetId, targetRow, targetColumn, rows, columns);

			if (!canPasteRange(srcBook, targetBook, srcSheetId, targetSheet, srcRow, srcColumn, rows, columns, targetRow, targetColumn, confirmArg))
			{
				abortPaste(edit);
				return false;
			}
			// A move within one sheet also records a data-table variable change.
			if (targetSheet == srcBook.getSheet(srcSheetId)) {
				CopyRange srcRange = (CopyRange) src;
				edit.addEdit(DataTable.createChangeVariableEdit(srcRange.bookName, srcRange.sheetID, srcRow, srcColumn,
						targetRow, targetColumn, rows, columns));
			}

			// Only a block move passes range text built from the source; a whole sheet passes
			// null.
			edit.addEdit(buildCutEdit(item, !src.isSheet() ? CopyHelper.buildRangeText(srcBookName, srcSheetId, srcRow, srcColumn, rows, columns)
					: null, dest, (byte) -1));

			if (targetSheet == null)
				continue;
			targetSheet.setActiveCell(targetRow, targetColumn);
			targetSheet.setSelectVector(newSelection, true);
		}

		// Quiet mode is on while events fire and the edit is recorded, then it is set to the
		// needsRepair value read before.
		RealTimeSaver saver = targetBook.getMainSave();
		boolean quiet = saver.needsRepair();
		saver.setQuietMode(true);
		CopyHelper2.clearCopyState();

		if (targetBook.getSheet() != null) {
			targetBook.getSheet().fireEvents(1073741824L);
		}

		edit.end();

		// The compound edit is recorded on the target book's undo manager under a fixed label.
		UndoHelper.recordEdit(edit, targetBook, "\u62d6\u653e");

		// The edit now on top of the undo manager is cast to SSStateEdit and receives the old and
		// new selection and the old active cell.
		edit = (ECompoundEdit)UndoHelper.getCurrentUndoManager().editToBeUndone();

		if (edit != null) {
			SSStateEdit stateEdit = (SSStateEdit)edit;
			stateEdit.setSelectVector(oldSelection, newSelection);
			stateEdit.setActiveRowCol(activeRow, activeColumn);
		}
		saver.setQuietMode(quiet);
		CellValidator.refreshValidation(null, null, null, false, false);
		CopyHelper2.setPasteInProgress(false);

		return true;
	}

	/**
	 * Performs the same per-sheet move as pasteRangeToSelection, but without the overwrite prompt,
	 * without setting the selection or active cell, and without recording the undo. The caller,
	 * insertCutCells, records the returned edit, which has already ended. Returns null after
	 * rolling back when any check fails.
	 */
	private static UndoEdit2 cutPasteSelection(int srcRow, int srcColumn, int rows, int columns, int targetRow, int targetColumn, SpreadsheetBook srcBook, SpreadsheetBook targetBook) {
		CopyHelper2.setPasteInProgress(true);

		String srcBookName = srcBook.getBookName();
		String targetBookName = targetBook.getBookName();

		int[] srcSheetIds = srcBook.getSelectID();
		int[] targetIndexes;
		int activeIndex = targetBook.getSheetIndex(targetBook.getSheet());
		targetIndexes = new int[srcSheetIds.length];
		targetIndexes[0] = activeIndex;
		Vector<BasicRange> selection = new Vector<BasicRange>();
		selection.add(new BasicRange(targetRow, targetColumn, targetRow + rows - 1, targetColumn + columns - 1));

		if (srcBookName != targetBookName) {
			for (int i = 1; i < srcSheetIds.length; i++) {
				int index = activeIndex + i;
				if (targetBook.getSheetFromIndex(index) == null) {
					AwManager.showErrorKey("w10005");
					return abortPaste(null);
				}
				targetIndexes[i] = (index);
			}
			targetBook.setSelectSheetsIndex(targetIndexes);
		} else {
			targetIndexes = targetBook.getSelectSheetsIndex();
		}
		ECompoundEdit edit = new ECompoundEdit();

		for (int i = ((srcSheetIds).length) - 1; i >= 0; i--) {
			ClipItem data;

			int srcSheetId = srcSheetIds[i];
			int targetSheetId = targetBook.getSheetFromIndex(targetIndexes[i]).getID();

			data = CopyHelper2.createClipItem(srcBookName, srcSheetId, srcRow, srcColumn, rows, columns);
			SheetViewInfo dest = CopyHelper2.createRange(targetBookName, targetSheetId, targetRow, targetColumn, rows, columns);
			// Three statuses must each be the CORRECT string instance, compared with !=: the
			// destination's cutpastable, the destination's moveable(-17) and the source's
			// moveable(-17).
			String status = ((CopyRange)dest).cutpastable((CopyRange)data.getAssistant(), (byte)-1);
			if (status != "CORRECT") {
				AwManager.showErrorKey(status);
				return abortPaste(edit);
			}
			status = dest.moveable((byte)-17);
			if (status != "CORRECT") {
				AwManager.showErrorKey(status);
				return abortPaste(edit);
			}
			status = ((SheetViewInfo)data.getAssistant()).moveable((byte)-17);
			if (status != "CORRECT") {
				AwManager.showErrorKey(status);
				return abortPaste(edit);
			}
			if (targetBook.getSheet(targetSheetId) == srcBook.getSheet(srcSheetId)) {
				edit.addEdit(DataTable.createChangeVariableEdit(srcBookName,
						srcSheetId, srcRow, srcColumn, targetRow, targetColumn, rows, columns));
			}

			String rangeText;
			// Range text is built unless the destination is a whole sheet in a book without
			// sharing. With sharing active, non-empty range text aborts with w11031.
			if ((((!(dest.isSheet())) || (RangeOps.isSharingActive(dest
					.getBook()))))) {
				rangeText = CopyHelper.buildRangeText(srcBookName, srcSheetId, srcRow, srcColumn, rows, columns);

				if ((rangeText != null) && (rangeText.length() > 0)
						&& (RangeOps.isSharingActive(dest.getBook()))) {
					AwManager.showErrorKey("w11031");

					return abortPaste(edit);
				}
			} else {
				rangeText = null;
			}

			edit.addEdit(buildCutEdit(data, rangeText, dest, (byte)-1));
		}

		CopyHelper2.clearCopyState();

		// After all sheets have moved, the source book's multi-calculation records are cleared and
		// the book is marked unmodified.
		MultiCalculationSupport.clearRecords(srcBook);
		MultiCalculationSupport.setModified(srcBook, false);

		CellValidator.refreshValidation(null, null, null, false, false);
		CopyHelper2.setPasteInProgress(false);

		edit.end();
		return edit;
	}

	/**
	 * Rolls back the moves already made in edit, if any, and ends the paste. Always returns null.
	 */
	private static UndoEdit2 abortPaste(ECompoundEdit edit) {
		if (edit != null) {
			edit.end();
			edit.undo();
		}
		CopyHelper2.setPasteInProgress(false);
		return null;
	}

	/**
	 * Inserts space at (targetRow, targetColumn) for a block of rows by columns, moves the cut
	 * block from
	 * (srcRow, srcColumn) into that space, then deletes the vacated cells. When shiftDown is true the insert shifts
	 * cells down; otherwise it shifts them right. partial is false for whole rows or whole columns.
	 * Each failure undoes the steps already done, newest first.
	 */
	public static boolean insertCutCells(int srcRow, int srcColumn, int rows, int columns, int targetRow, int targetColumn, boolean shiftDown,
			SpreadsheetBook srcBook, SpreadsheetBook targetBook) {
		boolean partial;

		Vector<BasicRange> ranges = new Vector<BasicRange>();
		Vector<BasicRange> oldSelection = targetBook.getSelectVector();

		// A block that spans all 65536 rows or all 16384 columns is a whole-row or whole-column
		// insert, so partial is false.
		if ((rows == 65536) || (columns == 16384))
			partial = false;
		else {
			partial = true;
		}
		ranges.add(new BasicRange(targetRow, targetColumn, targetRow + rows - 1, targetColumn + columns - 1));

		// The mode bits are 2 for partial and 1 for shiftDown, so a partial downward insert passes
		// 3.
		if (!RangeOps.canApplyFormat(targetBook,
				(partial ? 2 : 0) | (shiftDown ? 1 : 0), ranges)) {
			return false;
		}
		ranges.clear();
		ranges.add(new BasicRange(targetRow, targetColumn, targetRow + rows - 1, targetColumn + columns - 1));
		UndoEdit2 insertEdit;

		// From here on, each failure undoes insertEdit, and later steps also undo cutEdit first.
		if ((insertEdit = targetBook.insertRangeWithUndo(partial, shiftDown, ranges)) == null)
			return false;
		// The source shifts when the insertion lands before it in the same column (shiftDown) or in the
		// same row. Example: source rows 10..12 at column 2, with three rows inserted at row 5 in
		// column 2, now sits at rows 13..15.
		int movedRow = (!(shiftDown)) || (targetRow >= srcRow) || (srcColumn != targetColumn) ? srcRow : srcRow + rows;
		// When shifting right, the source moves only when it is on the target row and right of the
		// target column. Example: a source at row 4, columns 8..9, with two columns inserted at
		// column 3 in row 4, now starts at column 10.
		int movedColumn = (shiftDown) || (targetColumn >= srcColumn) || (movedRow != targetRow) ? srcColumn : srcColumn + columns;

		// Positions are taken on the target book's active sheet.
		SheetViewInfo moved = CopyHelper2.createRange(targetBook.getBookName(), targetBook.getSheet().getID(), movedRow, movedColumn, rows, columns);

		// The target block must accept the shifted source through cutpastable before anything
		// moves.
		String status = ((CopyRange) CopyHelper2.createRange(targetBook.getBookName(), targetBook.getSheet().getID(), targetRow, targetColumn,
				rows, columns)).cutpastable((CopyRange)moved, (byte)-1);
		if (status != "CORRECT") {
			insertEdit.undo();
			AwManager.showErrorKey(status);
			return false;
		}

		// cutPasteSelection returns null after undoing its own partial work.
		UndoEdit2 cutEdit = cutPasteSelection(movedRow, movedColumn, rows, columns, targetRow, targetColumn, srcBook, targetBook);

		if (cutEdit == null) {
			insertEdit.undo();
			return false;
		}

		UndoEdit2 deleteEdit = null;

		// The vacated block is deleted with cells shifting up only when it is in the target's
		// column. If it lay above the target, the target has moved up by rows. Example: source
		// rows 2..3, target row 10, same column: insert at 10, move to 10..11, delete 2..3, and
		// the target becomes row 8.
		if ((shiftDown) && (movedColumn == targetColumn)) {
			ranges.clear();
			ranges.add(new BasicRange(movedRow, movedColumn, movedRow + rows - 1, movedColumn + columns - 1));
			if ((deleteEdit = targetBook.deleteRange1(partial, true, ranges)) == null) {
				cutEdit.undo();
				insertEdit.undo();
				return false;
			}if ((movedRow < targetRow) && (targetRow >= rows))
				targetRow -= rows;
		}
		else if ((!shiftDown) && (movedRow == targetRow)) {
			// When shifting right, the vacated block is deleted with cells shifting left only when
			// it is on the target row, and the target moves left by columns when the block lay to
			// its left. In any other layout deleteEdit stays null.
			ranges.clear();
			ranges.add(new BasicRange(movedRow, movedColumn, movedRow + rows - 1, movedColumn + columns - 1));

			if ((deleteEdit = targetBook.deleteRange1(partial, false, ranges)) == null) {
				cutEdit.undo();
				insertEdit.undo();
				return false;
			}if ((movedColumn < targetColumn) && (targetColumn >= columns))
				targetColumn -= columns;
		}
		// Insert, move and delete are grouped in that order into one recorded edit.
		ECompoundEdit edit = new ECompoundEdit();

		edit.addEdit(insertEdit);

		edit.addEdit(cutEdit);

		edit.addEdit(deleteEdit);
		edit.end();
		ranges.clear();
		ranges.add(new BasicRange(targetRow, targetColumn, targetRow + rows - 1, targetColumn + columns - 1));
		// The selection goes to the target block at its position after the delete.
		MainApp.getInstance().getActiveTable().setSelectVector(ranges);
		UndoHelper.recordEdit(edit, targetBook, "\u63d2\u5165\u526a\u5207\u5355\u5143\u683c");

		// The recorded top edit gets the selection from before the operation.
		edit = (ECompoundEdit)UndoHelper.getCurrentUndoManager().editToBeUndone();
		if (edit != null) {
			((SSStateEdit)edit).setSelectVector(oldSelection);
		}
		return true;
	}

	/**
	 * Writes each source cell into the destination, cloning or reusing cell objects, and returns
	 * whether every written cell was a fresh clone. false means a cell object was reused, left
	 * null or rebuilt from its value; it is also returned, with nothing written, when the source
	 * object type is -1. The walk goes from bottom-right to top-left. It clears comments, media
	 * and pictures the destination cells held, fixes shared and cross-sheet formulas after
	 * writing, and saves chart models. Finally it copies comments between sheets and fires a
	 * comment event if any comment was removed.
	 */
	private static boolean copyCellsToDest(ClipItem data, SheetViewInfo target, ECompoundEdit edit) {
		boolean allCloned = true;

		CopyRange src;

		SheetViewInfo source = (SheetViewInfo)data.getAssistant();

		int srcTop = (src = (CopyRange) source).row;
		int srcLeft = src.column;
		CopyRange dest = (CopyRange) target;

		int destTop = dest.row;
		int destLeft = dest.column;
		int rows = src.rowCount;
		int columns = src.columnCount;

		SpreadsheetBook targetBook = target.getBook();
		SpreadsheetBook srcBook = source.getBook();

		String targetBookName = dest.bookName;
		String srcBookName = src.bookName;
		String srcOnlyName = srcBook.getOnlyName();
		String srcNamePath = srcBook.getNamePath();

		Worksheet targetSheet = target.getSheet();
		Worksheet srcSheet = source.getSheet();

		int targetSheetId = dest.sheetID;
		int srcSheetId = src.sheetID;
		Rectangle srcRect = new Rectangle(srcTop, srcLeft, rows, columns);

		// Overlap and identical placement are computed in sheet coordinates, with the row as x.
		boolean overlaps = srcRect.intersects(destTop, destLeft, dest.rowCount, dest.columnCount);

		boolean sameRange = (srcTop == destTop)
				&& (srcLeft == destLeft)
				&& (rows == dest.rowCount)
				&& (columns == dest.columnCount);

		boolean sameSheet = (source.getBookName() == target.getBookName())
				&& (srcSheet.getID() == targetSheet.getID());

		if (data.getSourceObjectType() == -1) {
			return false;
		}

		SpreadsheetBook binderBook = data.getDataBinder().getDocumentInfo();
		DoorsWorkbook srcParent = srcSheet.getParent();
		// saveBinder(null) is called only for an overlapping move on one sheet that changes
		// position, before the loop overwrites any destination cell.
		if ((sameSheet) && (overlaps) && (!sameRange)) {
			source.saveBinder(null);
		}

		// isDataSaved decides whether cells are cloned or the source object itself is written to
		// the destination.
		boolean dataSaved = source.isDataSaved();
		int commentRemoved = 0;

		for (int r = rows - 1; r >= 0; r--) {
			for (int c = columns - 1; c >= 0; c--) {
				boolean plain;

				boolean targetExtended;

				Object value = null;

				int cellFlags = 0;
				int row = destTop + r;
				int col = destLeft + c;
				CellModel cell = source.getCell(null, r, c);
				boolean extended = cell instanceof ExtendedCell;
				// plain cell: not extended and holding no picture, chart or formula
				if ((!extended) && ((cell == null) || (!(cell.getCellValue() instanceof Picture)))
						&& ((cell == null) || (!(cell.getCellValue() instanceof ApplicationChart)))
						&& ((cell == null) || (!(cell.getCellValue() instanceof SheetFormula)))) {

					plain = true;
				} else {
					plain = false;
				}
				// While the target book is recovering, only plain cells, or any cell on the same
				// sheet, are written.
				if ((targetSheet.getParent().isRecovering())
						&& (!(plain))
						&& (!(sameSheet))) {
					continue;
				}

				CellModel targetCell = targetSheet.getCell(row, col);
				if (targetCell != null)
					value = targetCell.getCellValue();
				targetExtended = targetCell instanceof ExtendedCell;
				// A destination cell outside the source rectangle loses its comment shape.
				// cellFlags becomes 1 whenever its comment flag is set, even if no comment object
				// is found, and is passed to setDoorsUnit.
				if ((targetExtended)
						&& (!srcRect.contains(row, col))
						&& (!(targetSheet.getParent().isRecovering()))) {
					int commentIndex = targetCell.getExtAttrValue(32716);
					if (SheetUtils.checkFlag(commentIndex)) {
						ShapeObject comment = targetSheet.getComment(commentIndex);
						if (comment != null) {
							edit.addEdit(targetSheet.getShapeModel().removeObject(comment, 0));

							commentRemoved = 1;
						}
						cellFlags = 1;
					}
				}
				// Media and pictures the destination cell held are released before it is
				// overwritten.
				if ((value instanceof Media)) {
					CopyHelper2.releaseMedia(value);
				} else if ((value instanceof Picture)) {
					((Picture) value).clear(targetSheet.getAuxSheet(), 24, targetSheet.getAuxSheet().getID());

					targetSheet.removeAttribute(row, col);
				}

				if (!plain) {
					if (sameSheet) {
						if (!extended) {
							if (cell != null) {
								// A non-plain cell on the same sheet that is not extended is
								// cloned with flags 1342177280.
								cell = (CellModel) ((DoorsAttribute) cell).clone(srcSheet, -1, targetSheet, -1, 1342177280);
							} else {
								cell = null;
								allCloned = false;
							}
						} else {
							// An extended cell on the same sheet carries its comment along. The
							// comment's row and column are set to the destination cell, it is laid
							// out there and saved, and a MoveCommentEdit is recorded first.
							int commentIndex = cell.getExtAttrValue(32716);
							if (SheetUtils.checkFlag(commentIndex)) {
								ShapeObject comment = targetSheet.getComment(commentIndex);
								if ((comment != null) && (!(targetSheet.getParent().isRecovering()))) {
									edit.addEdit(new MoveCommentEdit(comment));
									comment.setCommentRow(row);
									comment.setCommentColumn(col);
									((SSShapeObjectManager) targetSheet.getShapeModel()).layoutCommentAt(targetSheet, row, col, comment);
									comment.justSave(targetSheet.getParent().getMainSave(), targetSheet.getAuxSheet(), 49, commentIndex, false, 0);
								}
							}
							// Without saved data, the source object itself is placed at the
							// destination; otherwise a clone is.
							if (!dataSaved) {
								allCloned = false;
							}
							else
								cell = (CellModel) cell.clone(srcSheet, -1, targetSheet, -1, 0, false);
						}
					} else if (cell == null) {
						cell = null;
						allCloned = false;
					} else {
						// Across sheets, a non-null non-plain cell is cloned with flags
						// 1342177280.
						cell = (CellModel) ((DoorsAttribute) cell).clone(srcSheet, -1, targetSheet, -1, 1342177280);
					}
				} else if (cell == null) {
					cell = null;
				} else if ((((sameSheet) && (!(dataSaved))) || (!(cell.getCellValue() instanceof ComposeElement)))
						&& (source.getBookName() == target.getBookName()))
				{
					// Within one book, a plain cell is cloned, or reused when data is not saved,
					// when it is on the same sheet without saved data or its value is not a
					// ComposeElement.
					if (!dataSaved)
						allCloned = false;
					else
						cell = (CellModel) ((DoorsAttribute) cell).clone(srcSheet, -1, targetSheet, -1, 0);
				}
				else if ((srcParent == null) && (binderBook == null)) {
					// With no source parent and no binder book, a new cell is made from the value
					// alone.
					cell = CellFactory.createCell(cell.getCellValue());
					allCloned = false;
				} else {
					cell = (CellModel) ((DoorsAttribute) cell).clone(srcSheet, -1, targetSheet, -1, 0);
				}

				// The chosen cell, possibly null, is written before formulas are fixed, because
				// the fixes read the value and overwrite that cell.
				targetSheet.setDoorsUnit(row, col, cell, cellFlags);
				if (cell != null)
					value = cell.getCellValue();
				else {
					value = null;
				}
				if ((value != null) && ((value instanceof SheetFormula))) {
					SheetFormula formula = (SheetFormula) value;
					// A shared formula is rebuilt from the source sheet's shared array at the
					// cell's source position, not its destination, and keeps its cached value.
					// Example: a master at (2, 1) and a source cell at (5, 1) give a column offset
					// of 0 and a row offset of 3.
					if (formula.getFormulaType() == 1) {
						FormulaRange shared = srcSheet.getSharedDataArray()[formula
								.getIndex()];
						Object cachedValue = formula.getValue();
						SheetFormula master = shared.getFormula();
						int cellColumn = c + srcLeft;
						int columnOffset = cellColumn - shared.getFormulaCol();
						int cellRow = r + srcTop;
						SheetFormula rebuilt = FormulaUtil.rebuildFormula(master, columnOffset, cellRow - shared.getFormulaRow(), srcSheet, cellRow,
								cellColumn, true);

						value = rebuilt;
						rebuilt.setValue(cachedValue);
						targetSheet.setCellValue(row, col, value);
					}
					// Across sheets, sheet and book references are rebound to the target. On one
					// sheet, formulaFlag is masked with 32770, which clears every other bit.
					if (!(sameSheet)) {
						value = FormulaUtil.rebindRefs(srcBook, targetBook, value, srcOnlyName, srcNamePath,
								srcSheetId, targetSheetId, srcBookName == targetBookName);
						targetSheet.setCellValue(row, col, value);
					} else {
						((Formula) value).formulaFlag &= 32770;
					}
				}

				// A chart's model is saved into the target's main save.
				if ((value instanceof ApplicationChart)) {
					ApplicationChart chart = (ApplicationChart) value;
					Chart model;
					if ((model = chart.getModelChart()) != null) {
						model.justSave(targetSheet.getParent().getMainSave(), chart.getSheet(), chart.getIndex(), 0, false, 0);
					}
				}
			}

		}

		// Comments are copied between sheets after the loop, unless the target book is recovering.
		if ((!(sameSheet)) && (!(targetSheet.getBook().isRecovering()))) {
			edit.addEdit(CommentCopier.copyCommentsWithinBook(source, target, true));
		}

		if (!targetSheet.getParent().isRecovering()) {
			((SSShapeObjectManager) targetSheet.getShapeModel()).getAutoShapeUtil().hideAll();
		}

		// Event 131072 fires only if a destination comment was removed.
		if (commentRemoved != 0) {
			targetSheet.fireEvents(131072L);
		}
		return allCloned;
	}

	/**
	 * Undo entry for extendAutoFilter that holds the filter object and the end row to swap with.
	 * undo and redo run the same swap, which reverses itself. Example: with end row 13 and 10
	 * stored, undo sets 10 and stores 13, and redo restores 13.
	 */
	static class FilterEdit extends EAbstractUndoableEdit {
		private static final long serialVersionUID = 1L;
		FilterState data;
		int endRow;
		Worksheet sheet;

		FilterEdit(Worksheet sheet, FilterState filter, int previous) {
			this.data = filter;
			this.endRow = previous;
			this.sheet = sheet;
		}

		/**
		 * Saves the filter's current end row, applies the stored one and pushes the filter back to
		 * the sheet.
		 */
		private void undoOrRedo() {
			int previous = this.endRow;
			this.endRow = this.data.getEndRow();
			this.data.setEndRow(previous);
			this.sheet.setAutoFilterData(this.data);
		}

		/**
		 * The swap runs only when the base class accepts the redo.
		 */
		@Override
		public boolean redo() {
			if (!super.redo()) {
				return false;
			}
			undoOrRedo();
			return true;
		}

		@Override
		public boolean undo() {
			if (!super.undo()) {
				return false;
			}
			undoOrRedo();
			return true;
		}
	}
}
