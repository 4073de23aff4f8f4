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
	 * Set once the user agrees to overwrite; reset at the start of each pasteRangeToSelection.
	 */
	private static boolean replaceAllConfirmed;
	/**
	 * Cleared before each formula rewrite in clearSourceFormulas and adjustDestFormulas, and read
	 * right after it.
	 */
	public static boolean recalcNeeded;

	/**
	 * Grows the sheet's auto-filter downwards when a same-sheet move lands lower. The moved block
	 * must start at the same column, cover the filter's columns and contain the filter's end row.
	 * Example: filter end row 10, columns 1..3; moving source rows 5..10, columns 0..4 to rows
	 * 8..13 sets the end row to 13, and the returned FilterEdit remembers 10. Returns null when
	 * nothing changes.
	 */
	static UndoEdit2 extendAutoFilter(SheetViewInfo i1, SheetViewInfo i2) {
		Worksheet f1 = i1.getSheet();
		if (f1 != i2.getSheet())
			return (UndoEdit2) null;
		FilterState b1 = f1.getAutoFilterData();
		if (b1 == null) {
			return (UndoEdit2) null;
		}
		int i3 = i1.getColumn();
		if (i2.getColumn() != i1.getColumn() || i3 > b1.getStartCol()
				|| (i3 + i1.getColumnsCount() - 1) < b1.getEndCol())
			return (UndoEdit2) null;
		int i4 = b1.getEndRow();
		if (i1.getRow() > i4 || (i1.getRow() + i1.getRowsCount() - 1) < i4) {
			return (UndoEdit2) null;
		}
		int i5 = i2.getRow() + i2.getRowsCount() - 1;
		if (i5 > i4) {
			b1.setEndRow(i5);
			f1.setAutoFilterData(b1);
			return new FilterEdit(f1, b1, i4);
		}

		return (UndoEdit2) null;
	}

	/**
	 * Empties the used part of the cut source, starting at the bottom-right cell. On the same
	 * sheet, cells inside the target rectangle are kept because the paste has already filled them.
	 * Comments are removed only when the target is another sheet or book, since same-sheet
	 * comments moved with their cells. The Rectangle holds the row as x and the column as y, and
	 * contains is called the same way.
	 */
	private static void clearSourceCells(SheetViewInfo i1, SheetViewInfo i2, ECompoundEdit c1, boolean b1) {
		CopyRange r1 = (CopyRange) i1;
		int i3 = r1.row;
		int i4 = r1.column;
		int i5 = r1.usedRowsCount;
		int i6 = i1.getUsedColumnsCount();
		Worksheet f1 = i1.getSheet();
		int i7 = i2.getSheetID();
		CopyRange r2 = (CopyRange) i2;
		Rectangle r3 = new Rectangle(r2.row, r2.column, r2.rowCount, r2.columnCount);
		boolean b2;
		if ((i1.getBookName() == i2.getBookName()) && (f1.getID() == i7)) {
			b2 = true;
		} else {
			b2 = false;
		}

		if (i1.getBookName() != i2.getBookName()) {
			f1.fireEvents(2L);
		}

		boolean b3 = false;
		for (int i8 = (i3 + i5 - 1); i8 >= i3; i8--) {
			for (int i9 = (i4 + i6 - 1); i9 >= i4; i9--) {
				Object o1 = f1.getCellValue(i8, i9);
				if (!b2) {
					CellModel u1;
					// 清掉批注
					if ((u1 = f1.getCell(i8, i9)) instanceof ExtendedCell) {
						int i10;
						if (SheetUtils.checkFlag(i10 = u1.getExtAttrValue(32716))) {
							ShapeObject o2;
							if ((o2 = f1.getComment(i10)) != null) {
								c1.addEdit(f1.getShapeModel().removeObject(o2, 0));
								b3 = true;
							}
						}
					}
				}

				if ((!b2) || (!r3.contains(i8, i9))) {
					if (o1 instanceof Media) {
						CopyHelper2.releaseMedia(o1);
					} else if (o1 instanceof Picture) {
						((Picture) o1).clear(f1.getAuxSheet(), 24, f1.getAuxSheet().getID());

						f1.removeAttribute(i8, i9);
					}
					f1.setCell(i8, i9, null);
				}
			}
		}

		// The graphics are marked changed only when a comment was actually removed.
		if ((b3) && (((SSShapeObjectManager) f1.getShapeModel()).getGraphicsListener() != null)) {
			((SSShapeObjectManager) f1.getShapeModel()).getGraphicsListener().setChanged(true);
		}
	}

	/**
	 * Tests rows i1..i3 and columns i2..i4 against i5; a value of -1 for i3 or i4 means a single
	 * row or column. This is not a plain overlap test. It returns true only when i5's rows contain
	 * all the query rows and its columns contain the first or last query column, or when i5's
	 * columns contain all the query columns and its rows contain the first or last query row.
	 * Example with i5 at rows 0..9, columns 0..9: rows 2..3, columns 5..15 gives true; rows 5..15,
	 * columns 8..15 overlaps but gives false.
	 */
	public static boolean intersectsRange(int i1, int i2, int i3, int i4, SheetViewInfo i5, SpreadsheetBook h1) {
		if (h1 != i5.getBook()) {
			return false;
		}

		int i7 = i5.getRow();
		int i8 = i7 + i5.getRowsCount() - 1;
		int i9 = i5.getColumn();
		int i10 = i9 + i5.getColumnsCount() - 1;

		if (i3 == -1) {
			i3 = i1;
		}
		if (i4 == -1)
			i4 = i2;
		if ((i7 > i3) || (i8 < i1) || (i9 > i4) || (i10 < i2))
			return false;
		if ((i7 <= i1) && (i8 >= i3)) {
			if (((i9 <= i2) && (i10 >= i2)) || ((i9 <= i4) && (i10 >= i4))) {
				return true;
			}
		} else if ((i2 >= i9) && (i4 <= i10)
				&& (((i7 <= i1) && (i8 >= i1)) || ((i7 <= i3) && (i8 >= i3)))) {
			return true;
		}
		return false;
	}

	static UndoEdit2 verifySheetName(Worksheet f1, Worksheet f2, SheetViewInfo k1,
			SheetViewInfo k2) {
		if (f1 == null)
			return null;
		SpreadsheetBook h1 = f1.getBook();
		if (h1 != null)
			f1.getName().equals(HistoryLabels.history);
		return null;
	}

	/**
	 * Builds the compound undo edit for moving the clipboard's cut source to the target. A
	 * whole-sheet source is copied wholesale, and the source sheet is cleared over its full
	 * extent. Any other source goes through the range path below. The clipboard item is cleared at
	 * the end, so a cut is pasted only once.
	 */
	public static UndoEdit2 buildCutEdit(ClipItem item, String pasteSpec, SheetViewInfo target,
			byte mode) {

		CopyRange assistant = (CopyRange) item.getAssistant();

		ECompoundEdit c1 = new ECompoundEdit();

		Worksheet targetSheet = target.getSheet();
		Worksheet srcSheet = assistant.getSheet();
		SpreadsheetBook srcBook = assistant.getBook();
		GraphicsMediator mediator = MainApp.getInstance().getActiveMediator();
		SpreadsheetBook targetBook = targetSheet.getBook();

		UndoEdit2 customEdit;
		if (assistant.isSheet()) {
			c1.addEdit(CommentCopier.createRangeUndoEdit(target));
			c1.addEdit(SheetCopier.buildCopyEditWithCells(srcSheet, targetSheet,
					assistant.getCommentNodes()));
			if ((!targetBook.isAutoShapeHide()) && (!RangeOps.isSharingActive(target.getBook()))) {
				c1.addEdit(moveShapesEdit(mediator, assistant, target));
			}
			// Clears the 65536 by 16384 extent, the same bounds this class uses to recognise whole
			// rows and columns.
			c1.addEdit(CopyHelper.clearRangeWithUndo(srcSheet, 0, 0, 65536, 16384, 0));
			c1.addEdit(MultiCalculationSupport.createUndoOfType(srcSheet.getBook(), 0));
			Recalculator.onLocalRecalc(targetBook, targetSheet);
			if (targetBook != srcSheet.getBook())
				Recalculator.onLocalRecalc(srcSheet.getBook(), srcSheet);

			c1.addEdit(new AdjustChartAddrEdit(target.getBookName(), srcSheet.getID(),
					targetSheet.getID(), 0, 0, 0, 0, 65536, 16384));

			customEdit = PasteLinkHelper.adjustLinksForMove(assistant, target);
			c1.addEdit(customEdit);
		} else {

			// Both books are notified before any cell moves; the target is notified again after
			// the move, near the end.
			Worksheet[] s1 = {srcSheet};
			Worksheet[] s2 = {targetSheet};
			((WorkBook) targetBook).fireFunChanged(s2, target.getMultiRange(), s1,
					assistant.getMultiRange(), 16, true, c1);

			assistant.getBook().fireFunChanged(s1, assistant.getMultiRange(), s2,
					target.getMultiRange(), 14, true, null);

			c1.addEdit(TrackOperate.buildCellMoveEdit(assistant, target));

			int[][] srcAttrs = null;
			int[][] targetAttrs = null;
			// Shared-book extended attributes are captured before the cells move and written back
			// after, so each range keeps the values it held before.
			if (RangeOps.isSharingActive(srcBook))
				srcAttrs = TrackOperate.getExtAttrValues(assistant, assistant.rowCount,
						assistant.columnCount);
			if (RangeOps.isSharingActive(targetBook)) {
				targetAttrs = TrackOperate.getExtAttrValues(target, assistant.rowCount,
						assistant.columnCount);
			}
			int i1 = assistant.row;
			int i2 = assistant.column;
			CopyRange r1 = (CopyRange) target;
			int i3 = r1.row;
			int i4 = r1.column;
			int i5 = assistant.rowCount;
			int i6 = assistant.columnCount;
			int i7 = i3 - i1;
			int i8 = i4 - i2;
			Vector o1 = targetSheet.getValidationVector();
			if ((o1 != null) && (o1.size() > 0)) {
				// The snapshot is taken before any validation changes.
				Vector v1 = (Vector) SheetUtils.deepCopy(o1);
				c1.addEdit(new ExtendEdit.ValidationEdit(targetSheet, v1, 0));
			}

			// The conditional format snapshot is always recorded, as an empty vector when the
			// sheet has none. The source sheet gets its own snapshot only when it differs from the
			// target.
			Vector v2 = (Vector) SheetUtils.deepCopy(targetSheet.getConditionalFormatVector());
			if (v2 == null)
				v2 = new Vector();
			c1.addEdit(new ExtendEdit.ValidationEdit(targetSheet, v2, 1));
			if (targetSheet != srcSheet) {
				Vector v3 = (Vector) SheetUtils.deepCopy(srcSheet.getConditionalFormatVector());
				if (v3 == null)
					v3 = new Vector();
				c1.addEdit(new ExtendEdit.ValidationEdit(srcSheet, v3, 1));
			}
			c1.addEdit(new ExtendEdit.NamedRangeEdit(srcBook));

			boolean sameSheet = ((assistant.getBookName() == target.getBookName())
					&& (srcSheet.getID() == targetSheet.getID()));

			Rectangle rect = new Rectangle(r1.row, r1.column, r1.rowCount, r1.columnCount);

			// Target validations are cleared unless the move stays on one sheet with overlapping
			// ranges, and never while sharing is active.
			if ((!sameSheet) || (!rect.intersects(assistant.row, assistant.column,
					assistant.rowCount, assistant.columnCount)))
				if (!RangeOps.isSharingActive(target.getBook())) {
					targetSheet.clearRangeValidation(i3, i4, r1.rowCount, r1.columnCount);
				}
			RangeCopyHelper.moveValidations(srcSheet, targetSheet, i1, i2, i3, i4, i5, i6);
			c1.addEdit(createNamedEdit(assistant, target));

			c1.addEdit(CopyHelper.configRowHeightEdit(targetSheet, target));

			if ((!targetBook.isAutoShapeHide()) && (!RangeOps.isSharingActive(target.getBook())))
				c1.addEdit(moveShapesEdit(mediator, assistant, target));
			// Source merges are read from the cut snapshot before they are removed from the source
			// sheet, and are re-created at the target below.
			Vector<BasicRange> v4 = assistant.getMergeVector();
			int i9 = v4.size();
			if (i9 > 0) {
				c1.addEdit(MergeOps.removeMergesInRange(srcSheet, i1, i2, i1 + i5 - 1,
						i2 + i6 - 1));
			}
			onCutStart(assistant, target);

			UndoEdit2 l1 = createNamedRangeEdit(assistant, target);
			boolean hasNameEdit = !(l1 == null);

			if (hasNameEdit) {
				c1.addEdit(l1);
			}
			c1.addEdit(extendAutoFilter(assistant, target));
			c1.addEdit(PasteLinkHelper.adjustLinksForMove(assistant, target));
			// Both content edits are constructed before buildCellEdits moves any cell, but are
			// added to c1 only after the merge edits.
			UndoEdit.RangeContentEdit c2 = new UndoEdit.RangeContentEdit(targetSheet, i3, i4, i3
					+ r1.rowCount - 1, i4 + r1.columnCount - 1);

			UndoEdit.RangeContentEdit c3 = new UndoEdit.RangeContentEdit(srcSheet, i1, i2, i1 + i5
					- 1, i2 + i6 - 1);

			c1.addEdit(new AdjustChartAddrEdit(target.getBookName(), srcSheet.getID(),
					targetSheet.getID(), i1, i2, i3, i4, i5, i6));

			c1.addEdit(
					MergeOps.removeMergeDefault(targetSheet, i3, i4, i3 + r1.rowCount - 1, i4
							+ r1.columnCount - 1, false));
			Worksheet f2;
			if (i9 > 0) {
				c1.addEdit(new UndoEdit.MergeEdit(f2 = targetSheet));
				for (int i10 = 0; i10 < i9; i10++) {
					BasicRange r2 = v4.get(i10);
					int i11 = r2.getStartRow();
					int i12 = r2.getStartColumn();
					int i13 = r2.getRowCount();
					int i14 = r2.getColumnCount();

					// Shifts each merge by the move offset. Example: a merge at rows 2..3, columns
					// 1..2, with the source at row 2 column 1 and the target at row 10 column 4,
					// gets offsets 8 and 3 and lands at rows 10..11, columns 4..5.
					i11 += i7;
					i12 += i8;

					BasicRange r3 = new BasicRange(i11, i12, i11 + i13 - 1, i12 + i14 - 1);

					// A null result means the merge is allowed; otherwise that merge is dropped
					// without a message.
					if (targetBook.canOperate(new Worksheet[] {f2}, new BasicRange[] {r3}, 28, 8) == null) {
						DCellAttr d1 = new DCellAttr();

						d1.isMerge = true;
						d1.setMerge = true;

						CellAttrUtil.applyRangeAttrWithFit(targetBook, f2, i11, i12, i11 + i13 - 1,
								i12 + i14 - 1, d1, 1024);

						f2.mergeCellsForCopy(i11, i12, i13, i14);
					}
				}
				f2.setMergeVector(f2.getMergeVector());
			} else {
				f2 = targetSheet;
			}
			c1.addEdit(c2);

			c1.addEdit(c3);
			c1.addEdit(new ArrayFormula.RangeArrayDepEdit(assistant.getSheet(), assistant.getRow(),
					assistant.getColumn(), assistant.getRow() + assistant.getRowsCount() - 1,
					assistant.getColumn() + assistant.getColumnsCount() - 1, false));
			// A non-empty range text is replayed at the offset between the target and source
			// origins.
			if ((pasteSpec != null) && (pasteSpec.length() > 0)) {
				CopyRange r4 = (CopyRange) item.getAssistant();
				c1.addEdit(CopyHelper.pasteFromSpec(r4.bookName, r4.sheetID, r1.row - r4.row,
						r1.column - r4.column, pasteSpec, r1.bookName, r1.sheetID));
			}
			// When named ranges changed, buildCellEdits runs a full natural recalculation instead
			// of adjusting formulas between the two ranges.
			Vector<?>[] v5 = buildCellEdits(item, target, c1, hasNameEdit);
			c1.addEdit(new FormulaEdit(v5));

			c1.addEdit(GroupEditFactory.copyGroups(assistant, target));

			Worksheet[] s3 = {f2};
			Worksheet[] s4 = {srcSheet};
			targetBook.fireFunChanged(s3, target.getMultiRange(), s4, assistant.getMultiRange(), 16,
					false, c1);

			TrackOperate.refreshIfCompleted(srcBook);
			if (srcAttrs != null) {
				TrackOperate.setExtAttrValues(assistant, srcAttrs, assistant.rowCount,
						assistant.columnCount);
			}
			if (targetAttrs != null) {
				TrackOperate.setExtAttrValues(target, targetAttrs, assistant.rowCount,
						assistant.columnCount);
			}

			c1.addEdit(CopyHelper.configRowHeightEdit(f2, target));
			if ((srcSheet != null) && (srcSheet.getParent() != null)) {
				c1.addEdit(CopyHelper.configRowHeightEdit(srcSheet, assistant));
			}
		}
		c1.end();
		ClipboardHelper.clearCurrentItem();
		return c1;
	}

	/**
	 * Moves floating shapes anchored in the source, widened to whole merged cells, to the target.
	 * On the same sheet each shape is shifted in place. Across sheets each shape is copied into
	 * the target storage, removed from the source, and its text content copied over. Objects of
	 * types 16, 1001 and 10, and objects with cell position 2 or more, stay where they are.
	 */
	private static UndoEdit2 moveShapesEdit(EditorController mgr, SheetViewInfo i1,
			SheetViewInfo i2) {
		Worksheet f1 = i1.getSheet();
		CopyRange r1 = (CopyRange) i1;
		int i3 = r1.row;
		int i4 = r1.column;
		int i5 = r1.rowCount;
		int i6 = r1.columnCount;
		Worksheet f2 = i2.getSheet();
		CopyRange r2 = (CopyRange) i2;
		int i7 = r2.row;
		int i8 = r2.column;

		BasicRange r3 = CopyHelper.getMergedRangeOf(r1.bookName, f1.getID(), i3, i4, i3 + i5 - 1,
				i4 + i6 - 1);

		int i9 = r3.getStartRow();
		int i10 = r3.getStartColumn();
		r3.getRowCount();
		r3.getColumnCount();

		Vector<ShapeObject> v1 = ((SSShapeObjectManager) f1.getShapeModel()).getObjectsInRange(i9,
				r3.getEndRow(), i10, r3.getEndColumn(), true);

		SheetView s1 = MainApp.getInstance().getActiveTable();
		boolean sameSheet = ((i1.getBookName() == i2.getBookName())
				&& (f1.getID() == f2.getID()));

		ECompoundEdit c1 = new ECompoundEdit();
		int i16 = 0;
		if ((v1 != null) && (v1.size() != 0)) {
			int i13 = v1.size();
			int[] i14 = new int[i13];
			int i15 = 0;

			for (int i17 = 0; i17 < i13; i17++) {
				if ((((ShapeObject) v1.get(i17)).getObjectType() == 16)
						|| (((ShapeObject) v1.get(i17)).getObjectType() == 1001)
						|| (((ShapeObject) v1.get(i17)).getObjectType() == 10)) {
					continue;
				}

				if (((ShapeObject) v1.get(i17)).getCellPosition() < 2) {
					int i18 = r1.sheetID;
					// A type 3 object moves only when both sheet IDs lie on the same side of
					// 465537.
					if ((((i18 < 465537) || (r2.sheetID >= 465537))
							&& ((r2.sheetID < 465537) || (i18 >= 465537)))
							|| (((ShapeObject) v1.get(i17)).getObjectType() != 3)) {

						i14[i15] = ((SSShapeObjectManager) f1.getShapeModel())
								.getObjectColumn((ShapeObject) v1.get(i17));

						i15++;
					}
				}
			}

			ShapeObject[] o1 = new ShapeObject[i15];
			ShapeObject[] o2 = new ShapeObject[i15];

			if (sameSheet) {
				c1.addEdit(new SSAutoShapeUtil.ShapeHideEdit(f1));
			}

			for (int i17 = 0; i17 < i15; i17++) {
				o1[i17] = ((ShapeObject) f1.getAuxSheet().getCellObject(49, i14[i17]));
				// The offset is measured from the merged range start (i9, i10), which can lie
				// above or to the left of the cut origin.
				int i18 = i7 - i9;
				int i19 = i8 - i10;

				if (sameSheet) {
					o1[i17].setStartRow(o1[i17].getStartRow() + i18);
					o1[i17].setEndRow(o1[i17].getEndRow() + i18);
					o1[i17].setStartColumn(o1[i17].getStartColumn() + i19);
					o1[i17].setEndColumn(o1[i17].getEndColumn() + i19);

					Point2D p1 = SheetLayoutUtil.getCellPoint(f2, o1[i17].getStartRow(),
							o1[i17].getStartColumn(), o1[i17].getStartCellHorScale(),
							o1[i17].getStartCellVerScale());

					Point2D p2 = SheetLayoutUtil.getCellPoint(f2, o1[i17].getEndRow(),
							o1[i17].getEndColumn(), o1[i17].getEndCellHorScale(), o1[i17]
									.getEndCellVerScale());
					// Cell position 1 keeps the shape's size: the end point is the start point
					// plus width and height, not the end cell's bounds.
					if (o1[i17].getCellPosition() == 1)
						p2.setLocation(p1.getX() + o1[i17].getWidth(), p1.getY()
								+ o1[i17].getHeight());
					o1[i17].setSSRC(false);
					o1[i17].setStartEnd((float) p1.getX(), (float) p1.getY(), (float) p2.getX(),
							(float) p2.getY(), true);
					o1[i17].setSSRC(true);
				} else {
					int i20 = 0;
					if (o1[i17].getObjectType() == 7)
						i20 = 536870912;
					int i21 = AttrUtil.copyCellObject(f1.getAuxSheet(), 49, i14[i17],
							f2.getAuxSheet(), 49, -1, i20);

					o2[i17] = ((ShapeObject) f2.getAuxSheet().getCellObject(49, i21));
					o2[i17].setColumnNumber(i21);

					c1.addEdit(f1.getShapeModel().removeObject(o1[i17], 0));
					c1.addEdit((UndoEdit2) f2.getShapeModel().call(17,
							new int[] {i21, i18, i19, 0}));

					ShapeEditor o3 = o1[i17].getDataByPointer();
					if ((o3 != null) && ((o3 instanceof EditorObserver)) && (mgr != null)) {
						((EditorObserver) o3).registerListener(mgr);
					}
					if ((o3 != null) && ((o3 instanceof TextObjectEditor))) {
						TextObjectEditor w2 = (TextObjectEditor) o3;
						ComposeElement w1 = w2.getRange();
						ContentHolder d1 = w2.getEWord().getDocument()
								.copy(i1.getCommentBinder(), w1);
						c1.addEdit(CopyHelper.executeCollect(
								(TextObjectEditor) o2[i17].getDataByPointer(), d1, o2[i17],
								false, s1));
						if (s1 != null)
							c1.addEdit(new ECopySheet.ConfigTextBoxEdit(o2[i17],
									(TextObjectEditor) o2[i17].getDataByPointer(), s1
											.getMediator()));

					} else if ((o2[i17] instanceof CompositeObject)) {
						CompositeObject o4 = (CompositeObject) o2[i17];
						CompositeObject o5 = (CompositeObject) o1[i17];
						ShapeObject[] o6 = o4.getObjects();
						ShapeObject[] o7 = o5.getObjects();
						// Children of the copied and the original composite are paired by index;
						// each original child's text goes into the copy's child at the same index.
						for (int i22 = 0; i22 < o6.length; i22++) {
							ShapeEditor wb2 = o7[i22].getDataByPointer();
							if ((wb2 != null) && ((wb2 instanceof TextObjectEditor))) {
								TextObjectEditor w2 = (TextObjectEditor) wb2;
								ComposeElement w1 = w2.getRange();
								ContentHolder d1 = w2.getEWord().getDocument()
										.copy(i1.getCommentBinder(), w1);
								c1.addEdit(CopyHelper.executeCollect(
										(TextObjectEditor) o6[i22].getDataByPointer(), d1, o6[i22],
										false, s1));
								if (s1 != null)
									c1.addEdit(new ECopySheet.ConfigTextBoxEdit(o6[i22],
											(TextObjectEditor) o6[i22].getDataByPointer(), s1
													.getMediator()));
							}
						}
					}
					((SSShapeObjectManager) f2.getShapeModel()).updateObjectBounds(i21, i18, i19,
							true);

					o2[i17] = ((ShapeObject) f2.getAuxSheet().getCellObject(49, i21));
				}
				i16 = 1;
			}
			((SSShapeObjectManager) i2.getSheet().getShapeModel()).getAutoShapeUtil().hideAll();
		}

		c1.end();

		// The view is marked changed only if at least one shape moved and a controller was given.
		if (((i16) != 0) && (mgr != null)) {
			((GraphicsEditView) mgr.getView()).setChanged(true);
		}
		return c1;
	}

	/**
	 * Rewrites every defined name, in every open book, for which formulaTouchesRange holds. Each
	 * formula is shifted, its book and sheet references are rebound, and its references are
	 * copied. A change is detected by the identity of the returned formula. Returns null when no
	 * books are open or no name changed.
	 */
	static UndoEdit2 createNamedRangeEdit(SheetViewInfo i1, SheetViewInfo i2) {
		Vector<DoorsWorkbook> v1 = DoorsRegistry.getBooks();
		ECompoundEdit c1 = null;
		if (v1 == null) {
			return null;
		}
		int i3 = v1.size();
		if (i3 == 0) {
			return null;
		}

		SpreadsheetBook h1 = i1.getBook();
		SpreadsheetBook h2 = i2.getBook();
		String s1 = h1.getBookName();
		String s2 = h2.getNamePath();

		boolean changed = false;

		for (int i4 = 0; i4 < i3; i4++) {
			SpreadsheetBook h3 = v1.get(i4).getDocumentInfo();
			if (h3 != null) {
				Vector<DefinedName> v2 = h3.getNamedVector();
				if (v2 != null) {
					// The edit for a book is created before any of its names is rewritten.
					NamedRangeEdit n1 = new NamedRangeEdit(h3);
					int i5 = v2.size();
					if (i5 != 0) {
						for (int i6 = 0; i6 < i5; i6++) {
							DefinedName u1 = v2.get(i6);
							SheetFormula f1 = u1.getFormula();
							CopyRange r1 = (CopyRange) i1;
							CopyRange r2 = (CopyRange) i2;

							if (!FormulaUtil.formulaTouchesRange(r1, r2, f1, h3))
								continue;
							Object o1 = FormulaUtil.copyFormulaWithRefs(r1, r2,
									FormulaUtil.rebindRefs(h1, h2,
											FormulaUtil.shiftCopiedFormula(r1, r2, f1, h3,
													h3.getSheet(u1.getSheetID())),
											s1, s2, i1.getSheetID(), i2.getSheetID(), h1 == h2),
									h3, h3.getSheet(u1.getSheetID()), false);
							if (u1.getStack() != o1)
								changed = true;
							((Name) u1).setFormula((SheetFormula) o1);
						}
					}
					if (changed) {
						if (c1 == null) {
							c1 = new ECompoundEdit();
						}
						c1.addEdit(n1);
					}
				}
			}
		}

		if (c1 != null) {
			c1.end();
		}
		return c1;
	}

	/**
	 * Order matters: cells are copied before the source is cleared, and formulas are rewritten
	 * only after both. Returns four vectors: the old and new entries from clearSourceFormulas,
	 * then the old and new entries from adjustDestFormulas.
	 */
	private static Vector<?>[] buildCellEdits(ClipItem data, SheetViewInfo t,
			ECompoundEdit c1, boolean recalc) {
		SheetViewInfo k1 = (SheetViewInfo)data.getAssistant();

		boolean b1 = copyCellsToDest(data, t, c1);

		CopyRange r1 = (CopyRange) k1;

		// Attributes are copied cell by cell unless the cut spans whole rows or whole columns;
		// those get a single full-range edit.
		if ((r1.columnCount != 16384) && (r1.rowCount != 65536)) {
			CellCopyHelper.copyCellAttributes(k1, t, false, false);
		} else {
			c1.addEdit(CopyAttrEdits.createFullRangeEdit(k1, t));
		}

		clearSourceCells(k1, t, c1, b1);

		// Array formula ranges on the target sheet are reindexed only when the cells came from
		// another sheet.
		if (t.getSheet() != k1.getSheet()) {
			ArrayFormula.reindexRanges(t.getSheet());
		}

		Vector<?>[] v1 = clearSourceFormulas(k1, t);

		Vector<?>[] v2 = adjustDestFormulas(k1, t);

		c1.addEdit(new ArrayFormula.RangeArrayDepEdit(t.getSheet(), t.getRow(), t.getColumn(),
				t.getRow() + t.getRowsCount() - 1, t.getColumn() + t.getColumnsCount() - 1, true));

		PasteLinkHelper.updateLinksInRange(t.getRow(), t.getColumn(), ((CopyRange) t).rowCount,
				((CopyRange) t).columnCount, t.getSheet());
		PasteLinkHelper.updateLinksInRange(k1.getRow(), k1.getColumn(), r1.rowCount, r1.columnCount,
				k1.getSheet());

		SpreadsheetBook h1 = t.getBook();
		// When recalc is true, the target book is recalculated naturally, and so is the source
		// book when the book names differ.
		if (recalc) {
			Recalculator.onNaturalRecalc(h1);
			if (t.getBookName() != k1.getBookName())
				Recalculator.onNaturalRecalc(k1.getBook());
		} else {
			Recalculator.adjustFormulasBetween(h1, k1.getSheet(), new BasicRange(
					k1.getRow(), k1.getColumn(), k1.getRow() + k1.getRowsCount()
							- 1, k1.getColumn() + k1.getColumnsCount() - 1), t
					.getSheet(), new BasicRange(t.getRow(), t.getColumn(), t.getRow()
					+ t.getRowsCount() - 1, t.getColumn()
					+ t.getColumnsCount() - 1));
		}

		Vector<?>[] v3 = new Vector<?>[4];
		v3[0] = v1[0];
		v3[1] = v1[1];
		v3[2] = v2[0];
		v3[3] = v2[1];
		return v3;
	}

	/**
	 * Despite the name, this rewrites formula1 and formula2 of every data validation on every
	 * sheet of every open book whenever formulaTouchesRange holds. A sheet's validation edit is
	 * added once any change has been seen in the loop. Returns null only when no books are open;
	 * otherwise it returns a compound that may be empty.
	 */
	static UndoEdit2 createNamedEdit(SheetViewInfo i1, SheetViewInfo i2) {
		Vector<DoorsWorkbook> v1 = DoorsRegistry.getBooks();
		if (v1 == null) {
			return null;
		}
		int i3 = v1.size();
		if (i3 == 0) {
			return null;
		}

		SpreadsheetBook h1 = i1.getBook();
		SpreadsheetBook h2 = i2.getBook();
		String s1 = h1.getBookName();
		String s2 = h2.getNamePath();
		boolean b1 = h1 == h2;

		ECompoundEdit c1 = new ECompoundEdit();
		boolean changed = false;
		for (int i4 = 0; i4 < i3; i4++) {
			SpreadsheetBook h3 = v1.get(i4).getDocumentInfo();
			if (h3 != null) {
				Vector<Worksheet> v2 = h3.getSheetVector();
				if ((v2 != null) && (v2.size() != 0)) {
					int i5 = v2.size();
					for (int i6 = 0; i6 < i5; i6++) {
						Worksheet f1 = v2.get(i6);
						Vector v3 = f1.getValidationVector();
						if (v3 != null) {
							int i7 = v3.size();
							if (i7 != 0) {
								// The edit is built on the live vector before any of its formulas
								// change.
								ExtendEdit.ValidationEdit e1 = new ExtendEdit.ValidationEdit(f1, v3, 0);
								for (int i8 = 0; i8 < i7; i8++) {
									DataValidation d1 = ((ValidationRange) v3.get(i8)).getValidation();
									Object o1 = d1.getMinimum();
									CopyRange r1 = (CopyRange) i1;
									CopyRange r2 = (CopyRange) i2;
									if (FormulaUtil.formulaTouchesRange(r1, r2, o1, h3)) {
										Object o2 = FormulaUtil.copyFormulaWithRefs(r1, r2,
												FormulaUtil.rebindRefs(h1, h3,
														FormulaUtil.shiftCopiedFormula(r1, r2, o1, h3, f1),
														s1, s2, i1.getSheetID(), f1.getID(), b1),
												h3, f1, false);
										if (o2 != d1.getMinimum()) {
											changed = true;
										}
										d1.setMinimum(o2);
									}
									Object o3 = d1.getMaximum();
									if (FormulaUtil.formulaTouchesRange(r1, r2, o3, h3)) {
										Object o4 = FormulaUtil.copyFormulaWithRefs(r1, r2,
												FormulaUtil.rebindRefs(h1, h3,
														FormulaUtil.shiftCopiedFormula(r1, r2, o3, h3, f1),
														s1, s2, i1.getSheetID(), f1.getID(), b1),
												h3, f1, false);
										if (o4 != d1.getMaximum()) {
											changed = true;
										}
										d1.setMaximum(o4);
									}
								}
								if (changed) {
									c1.addEdit(e1);
									f1.setValidationVector(v3);
								}
							}
						}
					}
				}
			}
		}
		c1.end();
		return c1;
	}

	/**
	 * Despite the parameter names, t is the cut source and k the destination, as buildCellEdits
	 * calls it. This finds formulas that refer to destination cells and rewrites them through
	 * shiftCopiedFormula. It returns two vectors of triples: a cell reference, a token array and a
	 * recalc flag. The first vector holds the old tokens with TRUE; the second holds the new
	 * tokens with the recalcNeeded value.
	 */
	public static Vector[] clearSourceFormulas(SheetViewInfo t, SheetViewInfo k) {
		Vector<Object> v1 = new Vector<Object>();
		Vector<Object> v2 = new Vector<Object>();

		CopyRange r1 = (CopyRange) k;
		int i1 = r1.row;
		int i2 = r1.column;
		int i3 = i1 + r1.rowCount - 1;
		int i4 = i2 + r1.columnCount - 1;

		CopyRange r2 = (CopyRange) t;
		int i5 = r2.row;
		int i6 = r2.column;

		String s1 = r1.bookName;
		int i7 = r1.sheetID;

		Vector<CellRef> v3 = new Vector<CellRef>();
		Rectangle[] r3 = SwingUtilities.computeDifference(new Rectangle(i1, i2,
				r1.rowCount, r1.columnCount), new Rectangle(i5, i6, r2.rowCount,
				r2.columnCount));

		// Searches only the part of the destination that the source does not cover. When
		// computeDifference yields no pieces, the whole destination is searched instead.
		if (r3.length != 0) {
			for (int i8 = 0; i8 < r3.length; i8++) {
				v3.addAll(SheetFormulaUtil.findReferences(s1, i7, r3[i8].x,
						r3[i8].y, r3[i8].x + r3[i8].width - 1, r3[i8].y
								+ r3[i8].height - 1));
			}
		} else {
			v3.addAll(SheetFormulaUtil.findReferences(s1, i7, i1, i2, i3, i4));
		}

		int i9 = v3.size();
		for (int i10 = 0; i10 < i9; i10++) {
			CellRef c1 = (CellRef) v3.get(i10);
			int i12 = c1.row;
			int i13 = c1.col;
			String i14 = c1.bookName;
			int i15 = c1.sheetId;

			SpreadsheetBook h1 = DoorsRegistry.getBook(i14).getDocumentInfo();
			Worksheet f1 = h1.getSheet(i15);
			Object o1 = f1.getCellValue(i12, i13);
			if ((o1 instanceof SheetFormula)) {
				SheetFormula f2 = (SheetFormula) o1;

				// A shared formula (type 1) is expanded into a standalone formula from its master
				// in the shared data array. The offsets are passed column first, then row.
				// Example: a master at row 5 column 2 and a cell at row 7 column 4 give offsets 2
				// and 2.
				if (f2.getFormulaType() == 1) {
					FormulaRange r5 = f1.getSharedDataArray()[f2
							.getIndex()];
					f2 = FormulaUtil.rebuildFormula(r5.getFormula(), i13
							- r5.getFormulaCol(), i12 - r5.getFormulaRow(),
							f1, i12, i13, true);
					o1 = f2;
				}

				// Cleared before each cell's rewrite, so the recalcCellValue check below reflects
				// only this cell.
				recalcNeeded = false;

				SheetFormula f3 = (SheetFormula) FormulaUtil
						.shiftCopiedFormula(r2, r1, o1, h1, f1);
				// The old tokens must be read before setTokenArray below replaces them on f2,
				// because they become the undo half recorded in v1.
				CToken[] t2 = f2.getTokenArray();
				CToken[] t3 = f3.getTokenArray();
				// Every formula cell in the array range receives the new tokens t3. The change is
				// bracketed by recalcFormulaAt at the anchor, first with false and then with true.
				if (f2.getFormulaType() == 2) {
					BasicRange r4 = ArrayFormula.getRange(f1, f2
							.getIndex());
					int i16 = r4.getStartRow();
					int i17 = r4.getStartColumn();
					int i18 = r4.getEndRow();
					int i19 = r4.getEndColumn();
					DepUtil.recalcFormulaAt(f1, i16, i17, f2, false);
					for (int i20 = i16; i20 <= i18; i20++) {
						for (int i21 = i17; i21 <= i19; i21++) {
							Object o2 = f1.getCellValue(i20, i21);
							if ((o2 instanceof SheetFormula)) {
								SheetFormula f4 = (SheetFormula) o2;
								f4.setTokenArray(t3);
							}
						}
					}
					DepUtil.recalcFormulaAt(f1, i16, i17, f2, true);
				} else {
					// The formula is taken out of the cell before its tokens change and stored
					// again afterwards, rather than being altered in place while the sheet holds
					// it.
					f1.setCellValue(i12, i13, null);
					f2.setTokenArray(t3);
					f1.setCellValue(i12, i13, f2);
				}

				if (recalcNeeded) {
					Recalculator.onCellChanged(f1, i12, i13, f2);
				}

				v1.add(c1.clone());
				v1.add(t2);
				v1.add(Boolean.TRUE);

				v2.add(c1.clone());
				v2.add(t3);
				v2.add(Boolean.valueOf(recalcNeeded));
			}
		}
		return new Vector[] {v1, v2};
	}

	static void onCutStart(SheetViewInfo t, SheetViewInfo k) {
	}

	/**
	 * Called with the source first. This finds formulas that refer to source cells and rewrites
	 * them with copyFormulaWithRefs, so they follow the moved cells. The returned vectors use the
	 * same triple layout as clearSourceFormulas.
	 */
	public static Vector[] adjustDestFormulas(SheetViewInfo t,
			SheetViewInfo k) {
		Vector<Object> v1 = new Vector<Object>();
		Vector<Object> v2 = new Vector<Object>();

		CopyRange r1 = (CopyRange) t;
		int i1 = r1.row;
		int i2 = r1.column;
		int i3 = i1 + r1.rowCount - 1;
		int i4 = i2 + r1.columnCount - 1;

		CopyRange r2 = (CopyRange) k;
		int i5 = r2.row;
		int i6 = r2.column;
		int i7 = i5 + r2.rowCount - 1;
		int i8 = i6 + r2.columnCount - 1;

		String s1 = t.getBookName();
		int i9 = t.getSheetID();
		int i10 = r2.sheetID;

		Vector<CellRef> v3 = SheetFormulaUtil.findReferences(s1, i9 , i1, i2, i3, i4);

		int i11 = v3.size();
		for (int i12 = 0; i12 < i11; i12++) {
			CellRef c1 = (CellRef) v3.get(i12);
			int i14 = c1.row;
			int i15 = c1.col;
			int i16 = c1.sheetId;
			String i17 = c1.bookName;

			SpreadsheetBook h1 = DoorsRegistry.getBook(i17).getDocumentInfo();
			Worksheet f1 = h1.getSheet(i16);
			Object o1 = f1.getCellValue(i14, i15);
			if ((o1 instanceof SheetFormula)) {
				ListFunction l2 = (ListFunction) h1.getFunction(10);
				if (l2 != null) {
					ListObject l3 = l2.findExact(f1, i14, i15, i14, i15);

					// Total-row cells of a table list are left untouched.
					if ((l3 != null) && (l3.isTotalRowCell(i14, i15)))
						continue;
				}
				SheetFormula f2 = (SheetFormula) o1;
				if (f2.getFormulaType() == 1) {
					FormulaRange r4 = f1.getSharedDataArray()[f2
							.getIndex()];
					f2 = FormulaUtil.rebuildFormula(r4.getFormula(), i15
							- r4.getFormulaCol(), i14 - r4.getFormulaRow(),
							f1, i14, i15, true);
					o1 = f2;
				}

				recalcNeeded = false;

				SheetFormula f3 = (SheetFormula) FormulaUtil
						.copyFormulaWithRefs(r1, r2, o1, h1, f1, false);
				CToken[] t2 = f2.getTokenArray();
				CToken[] t3 = f3.getTokenArray();

				if (f2.getFormulaType() == 2) {
					BasicRange r3 = ArrayFormula.getRange(f1, f2
							.getIndex());
					int i18 = r3.getStartRow();
					int i19 = r3.getStartColumn();
					int i20 = r3.getEndRow();
					int i21 = r3.getEndColumn();
					DepUtil.recalcFormulaAt(f1, i18, i19, f2, false);
					for (int i22 = i18; i22 <= i20; i22++) {
						for (int i23 = i19; i23 <= i21; i23++) {
							Object o2 = f1.getCellValue(i22, i23);
							if ((o2 instanceof SheetFormula)) {
								SheetFormula f4 = (SheetFormula) o2;
								f4.setTokenArray(t3);
							}
						}
					}
					DepUtil.recalcFormulaAt(f1, i18, i19, f2, true);
				} else {
					f1.setCellValue(i14, i15, null);
					f2.setTokenArray(t3);
					f1.setCellValue(i14, i15, f2);
				}

				if (recalcNeeded) {
					Recalculator.onCellChanged(f1, i14, i15, f2);
				}

				// A formula is recorded only when its cell lies outside both the source and the
				// target rectangles, or when the sheet or book differs.
				if (((i14 < i1) || (i14 > i3) || (i15 < i2) || (i15 > i4)
						|| (!(s1.equals(r2.bookName)))
						|| (i10 != i9)
						|| (!(s1.equals(h1.getBookName())))
						|| (i9 != f1.getID()))
						&& ((i14 < i5)
								|| (i14 > i7)
								|| (i15 < i6)
								|| (i15 > i8)
								|| (!(s1.equals(r2.bookName)))
								|| (i10 != i9)
								|| (!(s1.equals(h1.getBookName())))
								|| (i9 != f1.getID())))
				{

					v1.add(c1);
					v1.add(t2);
					v1.add(Boolean.TRUE);

					v2.add(c1.clone());
					v2.add(t3);

					v2.add(Boolean.valueOf(recalcNeeded));
				}
			}
		}
		return new Vector[] {v1, v2};
	}

	/**
	 * Checks a move of an i4 by i5 block from sheet i1 at (i2, i3) to f1 at (i6, i7). On the first
	 * failure it shows an error and returns false. An o1 of Boolean.FALSE skips the overwrite
	 * prompt; null or any other object keeps it.
	 */
	private static boolean canPasteRange(SpreadsheetBook h1, SpreadsheetBook h2, int i1, Worksheet f1, int i2, int i3, int i4, int i5, int i6, int i7, Object o1)
	{
		String s1 = h1.getBookName();
		String s2 = h2.getBookName();

		boolean b1 = true;
		if ((o1 instanceof Boolean)) {
			b1 = ((Boolean)o1).booleanValue();
		}
		ListFunction l1 = (ListFunction)h2.getFunction(10);

		SheetViewInfo k1 = (SheetViewInfo) CopyHelper2.createClipItem(s1, i1, i2, i3, i4, i5).getAssistant();

		CopyRange r1 = (CopyRange)k1;
		String s3 = r1.moveable((byte)-1, false);
		if (!s3.equals("CORRECT")) {
			AwManager.showErrorKey(s3);

			return false;
		}
		SheetViewInfo k2 = CopyHelper2.createRange(s2, f1.getID(), i6, i7, i4, i5);

		String s4 = k1.moveable((byte)-17);
		if (s4.equals("CORRECT")) {
			s4 = ((CopyRange)k2).cutpastable(r1, (byte)-1);
			if (s4.equals("CORRECT")) {
				// A paste-link state of 2 refuses the move without a message.
				if (RangeOps.checkPasteLinkState(f1, i6, i7, i4, i5) == 2) {
					return false;
				}
				if (RangeOps.isSharingActive(k2.getBook()))
				{
					int i9 = k1.getRow();
					int i10 = k1.getRow() + k1.getRowsCount();
					int i11 = k1.getColumn();
					int i12 = k1.getColumn() + k1.getColumnsCount();
					for (; i9 <= i10; i9++) {
						for (i11 = k1.getColumn(); i11 <= i12; i11++)
							if (MultiCalculationSupport.findRangeType(
									h1.getBookName(), new int[] {k1.getSheetID()}, i9, i11) != 0) {
								AwManager.showErrorKey("w11031");
								return false;
							}
					}
				}
				Worksheet f2 = h1.getSheet(i1);
				Vector<SheetObjects> v1 = PivotTableUtils.getPivotsInRange(f2, k1.getRow(), k1
						.getColumn(), k1.getRow() + k1.getRowsCount(), k1
						.getColumn()
						+ k1.getColumnsCount());

				if ((v1.size() > 0) && (l1 != null)) {
					int i13 = k2.getRow();
					int i14 = k2.getColumn();
					int i15 = i13 + k2.getRowsCount();
					int i16 = i14 + k2.getColumnsCount();
					// The list is read from the end in pairs: an Integer kind preceded by the
					// table name. Kinds of 3 and above are ignored.
					Vector<Object> v2 = l1.collectItemInfo(f1, i13, i14, i15, i16);
					if ((v2 != null) && (v2.size() > 0)) {
						int i9 = v1.size();
						while (true) {
							i9--; if (i9 < 0) {
								break;
							}
							BasicRange r2;
							SheetObjects o2 = v1.elementAt(i9);
							if (o2 != null) {
								r2 = o2.getSelection();
								// Each pivot is shifted to where it would land. Example: a pivot
								// at row 4 column 2, moved from a source at row 1 column 1 to a
								// target at row 20 column 5, lands at row 23 column 6.
								int i17 = r2.r0() - k1.getRow();
								int i18 = r2.c0() - k1.getColumn();
								int i19 = k2.getRow() + i17;
								int i20 = k2.getColumn() + i18;
								int i21 = i19 + r2.getRowCount();
								int i22 = i20 + r2.getColumnCount();
								for (int i12 = v2.size(); ; ) {
									i12--; if (i12 < 0) {
										break;
									}
									int i23 = ((Integer)v2.elementAt(i12)).intValue();
									i12--; ListObject l2 = l1.findByName((String)v2.elementAt(i12));
									if ((l2 == null) || (i23 >= 3))
										continue;
									if ((i23 == 1) && (l2.getRangeRelation(f2, i19, i20,
											i21, i22) < 3)) {
										AwManager
												.showErrorKey("w11417");
										return false;
									}
									// The table range is clipped to the target area before it is
									// tested against the moved pivot.
									BasicRange r3 = l2.getRange();
									int i24 = r3.r0();
									if (i24 < i13)
										i24 = i13;
									int i25 = r3.c0();
									if (i25 < i14)
										i25 = i14;
									int i26 = r3.r1();
									if (i26 > i15)
										i26 = i15;
									int i27 = r3.c1();
									if (i27 > i16)
										i27 = i16;
									if ((i21 >= i24) && (i26 >= i19)
											&& (i22 >= i25)
											&& (i27 >= i20)) {
										AwManager
												.showErrorKey("w11417");
										return false;
									}
								}
							}
						}
					}
				}

				// The prompt is asked at most once per paste. Target cells inside the source block
				// and empty cells never trigger it.
				if ((b1) && (!(replaceAllConfirmed))) {
					for (int i10 = i4 - 1; i10 >= 0; i10--) {
						for (int i11 = i5 - 1; i11 >= 0; i11--) {
							int i12 = i6 + i10;
							int i13 = i7 + i11;
							if (((f1 == f2) && (i12 >= i2) && (i13 >= i3)
									&& (i12 <= i2 + i4 - 1) && (i13 <= i3
									+ i5 - 1))
									|| (f1.getCellValue(i6 + i10, i7 + i11) == null)) {
								continue;
							}

							if (MainApp.getInstance().getActiveTable() != null) {
								MainApp.getInstance().getActiveTable()
										.getSelectBorder().hideBorder();
							}
							if (!SSReplaceCellValueDialog.show()) {
								// On refusal, the active cell goes back to the source origin.
								f1.setActiveCell(i2, i3);

								return false;
							}
							replaceAllConfirmed = true;
							// leave both loops once the user has agreed to overwrite
							i10 = -1;
							break;
						}
					}
				}
				// A null result from canOperate means the move is allowed.
				return ((WorkBook)h2).canOperate(h2.getSelectSheets(), k2
						.getMultiRange(), k1, 16, 0) == null;
			}
		}
		AwManager.showErrorKey(s4);

		return false;
	}

	public static boolean pasteRange(int i1, int i2, int i3, int i4, int i5, int i6, SpreadsheetBook h1, SpreadsheetBook h2) {
		return pasteRangeToSelection(i1, i2, i3, i4, i5, i6, h1, h2, null);
	}

	/**
	 * Moves a block of i3 rows by i4 columns from (i1, i2) in h1 to (i5, i6) in h2 for each
	 * selected source sheet. It records one undo step and selects the target block. Between books,
	 * the target sheets are the consecutive ones starting at the active sheet, and the paste fails
	 * if the book has too few.
	 */
	public static boolean pasteRangeToSelection(int i1, int i2, int i3, int i4, int i5, int i6, SpreadsheetBook h1, SpreadsheetBook h2, Object o1)
	{
		CopyHelper2.setPasteInProgress(true);

		int i7;
		int i8;

		Vector<BasicRange> v1 = new Vector<BasicRange>();
		v1.add(new BasicRange(i5, i6, i5 + i3 - 1, i6 + i4 - 1));

		String s1 = h1.getBookName();
		String s2 = h2.getBookName();
		Vector<BasicRange> v2 = h2.getSelectVector();
		i7 = h2.getSheet().getActiveRow();
		i8 = h2.getSheet().getActiveColumn();

		int[] i9 = h1.getSelectID();
		int[] i11;
		int i12 = h2.getSheetIndex(h2.getSheet());
		i11 = new int[i9.length];
		i11[0] = i12;
		if (s1 != s2) {
			for (int i13 = 1; i13 < i9.length; i13++) {
				int i14 = i12 + i13;
				if (h2.getSheetFromIndex(i14) == null) {
					AwManager.showErrorKey("w10005");
					abortPaste(null);
					return false;
				}
				i11[i13] = (i14);
			}
			h2.setSelectSheetsIndex(i11);
		}else {
			i11 = h2.getSelectSheetsIndex();
		}
		ECompoundEdit c1 = new ECompoundEdit();

		// Reset so that the overwrite prompt in canPasteRange is shown at most once across all
		// sheets.
		replaceAllConfirmed = false;
		SheetPanel p1 = h2.getPasteManager();
		if (p1 != null) {
			p1.dispose();
		}
		// Sheets are processed from last to first.
		for (int i16 = i9.length - 1; i16 >= 0; i16--) {
			int i18 = i9[i16];
			Worksheet f1 = h2.getSheetFromIndex(i11[i16]);
			int i17 = f1.getID();

			ClipItem d2 = CopyHelper2.createClipItem(s1, i18, i1, i2, i3, i4);
			SheetViewInfo k1 = (SheetViewInfo) d2.getAssistant();
			SheetViewInfo k2 = CopyHelper2.createRange(s2, i17, i5, i6, i3, i4);

			if (!canPasteRange(h1, h2, i18, f1, i1, i2, i3, i4, i5, i6, o1))
			{
				abortPaste(c1);
				return false;
			}
			// Only a same-sheet move gets a data table variable edit.
			if (f1 == h1.getSheet(i18)) {
				CopyRange r2 = (CopyRange) k1;
				c1.addEdit(DataTable.createChangeVariableEdit(r2.bookName, r2.sheetID, i1, i2,
						i5, i6, i3, i4));
			}

			c1.addEdit(buildCutEdit(d2, !k1.isSheet() ? CopyHelper.buildRangeText(s1, i18, i1, i2, i3, i4)
					: null, k2, (byte) -1));

			if (f1 == null)
				continue;
			f1.setActiveCell(i5, i6);
			f1.setSelectVector(v1, true);
		}

		RealTimeSaver w1 = h2.getMainSave();
		boolean b2 = w1.needsRepair();
		w1.setQuietMode(true);
		CopyHelper2.clearCopyState();

		if (h2.getSheet() != null) {
			h2.getSheet().fireEvents(1073741824L);
		}

		c1.end();

		UndoHelper.recordEdit(c1, h2, "\u62d6\u653e");

		// The recorded step is fetched back to attach the old and new selection and the active
		// cell for undo.
		c1 = (ECompoundEdit)UndoHelper.getCurrentUndoManager().editToBeUndone();

		if (c1 != null) {
			SSStateEdit e1 = (SSStateEdit)c1;
			e1.setSelectVector(v2, v1);
			e1.setActiveRowCol(i7, i8);
		}
		w1.setQuietMode(b2);
		CellValidator.refreshValidation(null, null, null, false, false);
		CopyHelper2.setPasteInProgress(false);

		return true;
	}

	/**
	 * Performs the same per-sheet move as pasteRangeToSelection, but without the overwrite prompt,
	 * undo recording or selection update. Returns the compound, or null after showing an error
	 * message.
	 */
	private static UndoEdit2 cutPasteSelection(int i1, int i2, int i3, int i4, int i5, int i6, SpreadsheetBook h1, SpreadsheetBook h2) {
		CopyHelper2.setPasteInProgress(true);

		String s1 = h1.getBookName();
		String s2 = h2.getBookName();

		int[] i7 = h1.getSelectID();
		int[] i9;
		int i10 = h2.getSheetIndex(h2.getSheet());
		i9 = new int[i7.length];
		i9[0] = i10;
		Vector<BasicRange> v1 = new Vector<BasicRange>();
		v1.add(new BasicRange(i5, i6, i5 + i3 - 1, i6 + i4 - 1));

		if (s1 != s2) {
			for (int i12 = 1; i12 < i7.length; i12++) {
				int i11 = i10 + i12;
				if (h2.getSheetFromIndex(i11) == null) {
					AwManager.showErrorKey("w10005");
					return abortPaste(null);
				}
				i9[i12] = (i11);
			}
			h2.setSelectSheetsIndex(i9);
		} else {
			i9 = h2.getSelectSheetsIndex();
		}
		ECompoundEdit c1 = new ECompoundEdit();

		for (int i12 = ((i7).length) - 1; i12 >= 0; i12--) {
			ClipItem data;

			int i14 = i7[i12];
			int i16 = h2.getSheetFromIndex(i9[i12]).getID();

			data = CopyHelper2.createClipItem(s1, i14, i1, i2, i3, i4);
			SheetViewInfo k1 = CopyHelper2.createRange(s2, i16, i5, i6, i3, i4);
			String s3 = ((CopyRange)k1).cutpastable((CopyRange)data.getAssistant(), (byte)-1);
			if (s3 != "CORRECT") {
				AwManager.showErrorKey(s3);
				return abortPaste(c1);
			}
			s3 = k1.moveable((byte)-17);
			if (s3 != "CORRECT") {
				AwManager.showErrorKey(s3);
				return abortPaste(c1);
			}
			s3 = ((SheetViewInfo)data.getAssistant()).moveable((byte)-17);
			if (s3 != "CORRECT") {
				AwManager.showErrorKey(s3);
				return abortPaste(c1);
			}
			if (h2.getSheet(i16) == h1.getSheet(i14)) {
				c1.addEdit(DataTable.createChangeVariableEdit(s1,
						i14, i1, i2, i5, i6, i3, i4));
			}

			String s4;
			// On a sharing book, range text is built even for a whole-sheet target, and any
			// non-empty text is refused.
			if ((((!(k1.isSheet())) || (RangeOps.isSharingActive(k1
					.getBook()))))) {
				s4 = CopyHelper.buildRangeText(s1, i14, i1, i2, i3, i4);

				if ((s4 != null) && (s4.length() > 0)
						&& (RangeOps.isSharingActive(k1.getBook()))) {
					AwManager.showErrorKey("w11031");

					return abortPaste(c1);
				}
			} else {
				s4 = null;
			}

			c1.addEdit(buildCutEdit(data, s4, k1, (byte)-1));
		}

		CopyHelper2.clearCopyState();

		// After the move, the source book's multi-calculation edits are dropped and the book is
		// marked unmodified.
		MultiCalculationSupport.clearRecords(h1);
		MultiCalculationSupport.setModified(h1, false);

		CellValidator.refreshValidation(null, null, null, false, false);
		CopyHelper2.setPasteInProgress(false);

		c1.end();
		return c1;
	}

	/**
	 * Rolls back the moves already made in c1, if any, and ends the paste. Always returns null.
	 */
	private static UndoEdit2 abortPaste(ECompoundEdit c1) {
		if (c1 != null) {
			c1.end();
			c1.undo();
		}
		CopyHelper2.setPasteInProgress(false);
		return null;
	}

	/**
	 * Inserts space at (i8, i9) for a block of i6 rows by i7 columns, moves the cut block from
	 * (i4, i5) into that space, then deletes the vacated cells. When b1 is true the insert shifts
	 * cells down; otherwise it shifts them right. b2 is false for whole rows or whole columns.
	 * Each failure undoes the steps already done, newest first.
	 */
	public static boolean insertCutCells(int i4, int i5, int i6, int i7, int i8, int i9, boolean b1,
			SpreadsheetBook h1, SpreadsheetBook h2) {
		boolean b2;

		Vector<BasicRange> v1 = new Vector<BasicRange>();
		Vector<BasicRange> v2 = h2.getSelectVector();

		if ((i6 == 65536) || (i7 == 16384))
			b2 = false;
		else {
			b2 = true;
		}
		v1.add(new BasicRange(i8, i9, i8 + i6 - 1, i9 + i7 - 1));

		if (!RangeOps.canApplyFormat(h2,
				(b2 ? 2 : 0) | (b1 ? 1 : 0), v1)) {
			return false;
		}
		v1.clear();
		v1.add(new BasicRange(i8, i9, i8 + i6 - 1, i9 + i7 - 1));
		UndoEdit2 u1;

		if ((u1 = h2.insertRangeWithUndo(b2, b1, v1)) == null)
			return false;
		// The source shifts when the insertion lands before it in the same column (b1) or in the
		// same row. Example: source rows 10..12 at column 2, with three rows inserted at row 5 in
		// column 2, now sits at rows 13..15.
		int i10 = (!(b1)) || (i8 >= i4) || (i5 != i9) ? i4 : i4 + i6;
		int i11 = (b1) || (i9 >= i5) || (i10 != i8) ? i5 : i5 + i7;

		SheetViewInfo k1 = CopyHelper2.createRange(h2.getBookName(), h2.getSheet().getID(), i10, i11, i6, i7);

		String s1 = ((CopyRange) CopyHelper2.createRange(h2.getBookName(), h2.getSheet().getID(), i8, i9,
				i6, i7)).cutpastable((CopyRange)k1, (byte)-1);
		if (s1 != "CORRECT") {
			u1.undo();
			AwManager.showErrorKey(s1);
			return false;
		}

		UndoEdit2 u2 = cutPasteSelection(i10, i11, i6, i7, i8, i9, h1, h2);

		if (u2 == null) {
			u1.undo();
			return false;
		}

		UndoEdit2 u3 = null;

		// Deleting the vacated source pulls the target up when the source lay above it. Example:
		// with source rows 2..4 and the insert at row 10, deleting rows 2..4 leaves the moved
		// block at rows 7..9, and that becomes the selection.
		if ((b1) && (i11 == i9)) {
			v1.clear();
			int i12 = i10;
			v1.add(new BasicRange(i12, i11, i12 + i6 - 1, i11 + i7 - 1));
			if ((u3 = h2.deleteRange1(b2, true, v1)) == null) {
				u2.undo();
				u1.undo();
				return false;
			}if ((i12 < i8) && (i8 >= i6))
				i8 -= i6;
		}
		else if ((!b1) && (i10 == i8)) {
			v1.clear();
			v1.add(new BasicRange(i10, i11, i10 + i6 - 1, i11 + i7 - 1));

			if ((u3 = h2.deleteRange1(b2, false, v1)) == null) {
				u2.undo();
				u1.undo();
				return false;
			}if ((i11 < i9) && (i9 >= i7))
				i9 -= i7;
		}
		ECompoundEdit c1 = new ECompoundEdit();

		c1.addEdit(u1);

		c1.addEdit(u2);

		c1.addEdit(u3);
		c1.end();
		v1.clear();
		v1.add(new BasicRange(i8, i9, i8 + i6 - 1, i9 + i7 - 1));
		MainApp.getInstance().getActiveTable().setSelectVector(v1);
		UndoHelper.recordEdit(c1, h2, "\u63d2\u5165\u526a\u5207\u5355\u5143\u683c");

		c1 = (ECompoundEdit)UndoHelper.getCurrentUndoManager().editToBeUndone();
		if (c1 != null) {
			((SSStateEdit)c1).setSelectVector(v2);
		}
		return true;
	}

	/**
	 * Writes each source cell into the target, starting at the bottom-right cell, cloning or
	 * rebuilding its value as needed. Returns false when any cell is left empty or recreated from
	 * its value instead of cloned. Returns false at once when the source object type is -1.
	 */
	private static boolean copyCellsToDest(ClipItem data, SheetViewInfo t, ECompoundEdit c1) {
		boolean b1 = true;

		CopyRange r1;

		SheetViewInfo k1 = (SheetViewInfo)data.getAssistant();

		int i3 = (r1 = (CopyRange) k1).row;
		int i4 = r1.column;
		CopyRange r2 = (CopyRange) t;

		int i6 = r2.row;
		int i7 = r2.column;
		int i8 = r1.rowCount;
		int i9 = r1.columnCount;

		SpreadsheetBook h1 = t.getBook();
		SpreadsheetBook h2 = k1.getBook();

		String s1 = r2.bookName;
		String s2 = r1.bookName;
		String s4 = h2.getOnlyName();
		String s5 = h2.getNamePath();

		Worksheet f1 = t.getSheet();
		Worksheet f2 = k1.getSheet();

		int i12 = r2.sheetID;
		int i13 = r1.sheetID;
		Rectangle r4 = new Rectangle(i3, i4, i8, i9);

		boolean b2 = r4.intersects(i6, i7, r2.rowCount, r2.columnCount);

		boolean sameRange = (i3 == i6)
				&& (i4 == i7)
				&& (i8 == r2.rowCount)
				&& (i9 == r2.columnCount);

		boolean b3 = (k1.getBookName() == t.getBookName())
				&& (f2.getID() == f1.getID());

		if (data.getSourceObjectType() == -1) {
			return false;
		}

		SpreadsheetBook h3 = data.getDataBinder().getDocumentInfo();
		DoorsWorkbook w1 = f2.getParent();
		// This must run before isDataSaved is read below. It applies only to a same-sheet move
		// whose ranges overlap but differ.
		if ((b3) && (b2) && (!sameRange)) {
			k1.saveBinder(null);
		}

		boolean b4 = k1.isDataSaved();
		int i14 = 0;

		for (int i15 = i8 - 1; i15 >= 0; i15--) {
			for (int i16 = i9 - 1; i16 >= 0; i16--) {
				boolean b6;

				boolean b7;

				Object o1 = null;

				int i20 = 0;
				int i18 = i6 + i15;
				int i19 = i7 + i16;
				CellModel u1 = k1.getCell(null, i15, i16);
				boolean b5 = u1 instanceof ExtendedCell;
				// plain cell: not extended and holding no picture, chart or formula
				if ((!b5) && ((u1 == null) || (!(u1.getCellValue() instanceof Picture)))
						&& ((u1 == null) || (!(u1.getCellValue() instanceof ApplicationChart)))
						&& ((u1 == null) || (!(u1.getCellValue() instanceof SheetFormula)))) {

					b6 = true;
				} else {
					b6 = false;
				}
				// While the book is recovering, non-plain cells from another sheet are skipped.
				if ((f1.getParent().isRecovering())
						&& (!(b6))
						&& (!(b3))) {
					continue;
				}

				CellModel u2 = f1.getCell(i18, i19);
				if (u2 != null)
					o1 = u2.getCellValue();
				b7 = u2 instanceof ExtendedCell;
				// A target comment is removed only if its cell lies outside the source, so
				// comments of cells being moved survive. This step is skipped during recovery.
				if ((b7)
						&& (!r4.contains(i18, i19))
						&& (!(f1.getParent().isRecovering()))) {
					int i21 = u2.getExtAttrValue(32716);
					if (SheetUtils.checkFlag(i21)) {
						ShapeObject o3 = f1.getComment(i21);
						if (o3 != null) {
							c1.addEdit(f1.getShapeModel().removeObject(o3, 0));

							i14 = 1;
						}
						i20 = 1;
					}
				}
				// Media and pictures in the target are released before they are overwritten.
				if ((o1 instanceof Media)) {
					CopyHelper2.releaseMedia(o1);
				} else if ((o1 instanceof Picture)) {
					((Picture) o1).clear(f1.getAuxSheet(), 24, f1.getAuxSheet().getID());

					f1.removeAttribute(i18, i19);
				}

				if (!b6) {
					if (b3) {
						if (!b5) {
							if (u1 != null) {
								u1 = (CellModel) ((DoorsAttribute) u1).clone(f2, -1, f1, -1, 1342177280);
							} else {
								u1 = null;
								b1 = false;
							}
						} else {
							// On the same sheet, an extended cell's comment follows the cell to
							// its new row and column.
							int i21 = u1.getExtAttrValue(32716);
							if (SheetUtils.checkFlag(i21)) {
								ShapeObject o3 = f1.getComment(i21);
								if ((o3 != null) && (!(f1.getParent().isRecovering()))) {
									c1.addEdit(new MoveCommentEdit(o3));
									o3.setCommentRow(i18);
									o3.setCommentColumn(i19);
									((SSShapeObjectManager) f1.getShapeModel()).layoutCommentAt(f1, i18, i19, o3);
									o3.justSave(f1.getParent().getMainSave(), f1.getAuxSheet(), 49, i21, false, 0);
								}
							}
							if (!b4) {
								b1 = false;
							}
							else
								u1 = (CellModel) u1.clone(f2, -1, f1, -1, 0, false);
						}
					} else if (u1 == null) {
						u1 = null;
						b1 = false;
					} else {
						u1 = (CellModel) ((DoorsAttribute) u1).clone(f2, -1, f1, -1, 1342177280);
					}
				} else if (u1 == null) {
					u1 = null;
				} else if ((((b3) && (!(b4))) || (!(u1.getCellValue() instanceof ComposeElement)))
						&& (k1.getBookName() == t.getBookName()))
				{
					if (!b4)
						b1 = false;
					else
						u1 = (CellModel) ((DoorsAttribute) u1).clone(f2, -1, f1, -1, 0);
				}
				else if ((w1 == null) && (h3 == null)) {
					u1 = CellFactory.createCell(u1.getCellValue());
					b1 = false;
				} else {
					u1 = (CellModel) ((DoorsAttribute) u1).clone(f2, -1, f1, -1, 0);
				}

				f1.setDoorsUnit(i18, i19, u1, i20);
				if (u1 != null)
					o1 = u1.getCellValue();
				else {
					o1 = null;
				}
				if ((o1 != null) && ((o1 instanceof SheetFormula))) {
					SheetFormula f3 = (SheetFormula) o1;
					// A shared formula is expanded using its position in the source sheet, and its
					// cached value is kept.
					if (f3.getFormulaType() == 1) {
						FormulaRange r16 = f2.getSharedDataArray()[f3
								.getIndex()];
						Object o2 = f3.getValue();
						SheetFormula f4 = r16.getFormula();
						int i22 = i16 + i4;
						int i23 = i22 - r16.getFormulaCol();
						int i24 = i15 + i3;
						SheetFormula f5 = FormulaUtil.rebuildFormula(f4, i23, i24 - r16.getFormulaRow(), f2, i24,
								i22, true);

						o1 = f5;
						f5.setValue(o2);
						f1.setCellValue(i18, i19, o1);
					}
					// For a cell from another sheet, references are rebound from the source book
					// to the target book.
					if (!(b3)) {
						o1 = FormulaUtil.rebindRefs(h2, h1, o1, s4, s5,
								i13, i12, s2 == s1);
						f1.setCellValue(i18, i19, o1);
					} else {
						((Formula) o1).formulaFlag &= 32770;
					}
				}

				if ((o1 instanceof ApplicationChart)) {
					ApplicationChart a1 = (ApplicationChart) o1;
					Chart w2;
					if ((w2 = a1.getModelChart()) != null) {
						w2.justSave(f1.getParent().getMainSave(), a1.getSheet(), a1.getIndex(), 0, false, 0);
					}
				}
			}

		}

		if ((!(b3)) && (!(f1.getBook().isRecovering()))) {
			c1.addEdit(CommentCopier.copyCommentsWithinBook(k1, t, true));
		}

		if (!f1.getParent().isRecovering()) {
			((SSShapeObjectManager) f1.getShapeModel()).getAutoShapeUtil().hideAll();
		}

		if (i14 != 0) {
			f1.fireEvents(131072L);
		}
		return b1;
	}

	/**
	 * Undo and redo both swap the stored end row with the current one. Example: after the filter
	 * grows, the current end row is 13 and the stored one is 10. Undo sets 10 and stores 13; redo
	 * swaps them back.
	 */
	static class FilterEdit extends EAbstractUndoableEdit {
		private static final long serialVersionUID = 1L;
		FilterState data;
		int endRow;
		Worksheet sheet;

		FilterEdit(Worksheet f1, FilterState b1, int i1) {
			this.data = b1;
			this.endRow = i1;
			this.sheet = f1;
		}

		private void undoOrRedo() {
			int i1 = this.endRow;
			this.endRow = this.data.getEndRow();
			this.data.setEndRow(i1);
			this.sheet.setAutoFilterData(this.data);
		}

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
