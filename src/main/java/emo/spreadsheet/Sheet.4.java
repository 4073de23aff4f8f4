package emo.spreadsheet;

import com.android.java.awt.ImageSource2;
import app.doc.DoorsUnitUtil;
import app.selection2.RegionSelection;
import app.editor.ObjectManager;
import app.editor.ShapeObject;
import emo.commonkit.ShapeHelper;
import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.undo.ECompoundEdit;
import emo.graphics.function.ShapeHandleUtil;
import emo.interfaces.ss.AdvancedFilterSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.ValidationUtils;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss1.undo.UndoEdit;
import emo.ss.filter.AutoFitter;
import emo.ss.filter.CellAttrUtils;
import emo.ss.filter.RangeOps;
import java.util.ArrayList;
import java.util.Vector;

public class Sheet extends emo.doors.BaseSheet implements CellAttributeSet, AttributedObject, Worksheet {

	private byte hide;

	private byte computeFlag;
	private boolean isPageBreak;
	private ImageSource2 sheetImage;
	private Vector hPageBreak;
	private Vector vPageBreak;
	private Vector hInsertBreak;
	private Vector vInsertBreak;

	private float columnZoom = 1.0f;
	private float rowZoom = 1.0f;

	private DoorsUnitUtil reportInfo;
	public Vector validationVector;
	private boolean rightToLeftView;
	private emo.interfaces.ss.AdvancedFilterSource adfd;

	//区域回溯
	private RegionSelection[] formulaTrace;

	private DoorsSheet auxSheet;
	public int id;
	private byte manModify;
	private ObjectManager shapeModel;
	private emo.ss.model.view.SheetViewModel[] sheetViewModel;
	private boolean showCircleCell;
	private int globalRowHeight = -1;
	private int globalColumnWidth = -1;
	public int totalRowHeight = -1;
	public int totalColumnWidth = -1;
	public int sheetAttrIndex = -1;
	public boolean recoverFlag = false;
	private byte sheetType;
	public SpreadsheetBook parent;
	public CellTable sheetData;

	@Override
	public emo.doors.undo.UndoEdit2 clearRangeFormat(int row0, int col0, int row1, int col1,
			int options) {
		ECompoundEdit edit = null;
		// Bit 4 of options asks for undo; without it edit stays null, changes still apply, and
		// null is returned.
		if ((options & 4) != 0) {
			edit = new ECompoundEdit();
		}
		clearRangeFormat(row0, col0, row1, col1, edit, options);
		// Row heights are refit after the formats are cleared, since the cleared formats can
		// change each row's fitted height.
		emo.doors.undo.UndoEdit2 undo = configRowHeight(row0, row1, options);
		if (edit != null) {
			edit.addEdit(undo);
			edit.end();
		}
		return edit;
	}

	@Override
	public emo.doors.undo.UndoEdit2 clearRangeFormat(Vector<BasicRange> list, int options) {
		int count = list != null ? list.size() : 0;
		if (count == 0) {
			return null;
		}
		ECompoundEdit edit = null;
		if ((options & 4) != 0) {
			edit = new ECompoundEdit();
		}

		Vector<BasicRange> mergeRanges = new Vector<>(count);

		for (int i = 0; i < count; i++) {
			BasicRange range = list.get(i);
			// Each range is split by the sheet's filter, so only the pieces splitRangeByFilter
			// returns are cleared and autofitted.
			BasicRange[] ranges = RangeOps.splitRangeByFilter(this, range);
			for (int j = 0; j < ranges.length; j++) {
				range = ranges[j];
				clearRangeFormat(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), edit,
						options);
				mergeRanges.add(range);
			}
		}

		// Autofit and shape adjustment run once over all pieces, after every format is cleared.
		emo.doors.undo.UndoEdit2 e = AutoFitter.autoFitRanges(this, mergeRanges, false, options);
		if (edit != null) {
			edit.addEdit(e);
		}

		e = ((SSShapeObjectManager) shapeModel).getAutoShapeUtil().autoAdjust();
		if (edit != null) {
			edit.addEdit(e);
			edit.end();
		}
		return edit;
	}

	/**
	 * 删除所选区域的超链接
	 */
	@Override
	public emo.doors.undo.UndoEdit2 clearRangeHyperlink(int row1, int col1, int row2, int col2,
			int options) {
		ECompoundEdit edit = null;
		if ((options & 4) != 0) {
			edit = new ECompoundEdit();
		}
		if (edit != null) {
			// The content snapshot is taken before any link is removed, so undo can restore the
			// original cells.
			edit.addEdit(new UndoEdit.RangeContentEdit(this, row1, col1, row2,
					col2));
		}
		for (int i = row2; i >= row1; i--) {
			for (int j = col2; j >= col1; j--) {
				// Only cells whose attribute 32715 passes checkFlag are touched; others keep their
				// attributes.
				int id = getExtAttrIndex(i, j, 32715);
				if (SheetUtils.checkFlag(id)) {
					deleteHyperLink(i, j, options);
					DCellAttr attr = getAttribute(i, j), attr1 = null;
					if (attr != null) {
						// The new attribute keeps only merge and apostrophe state, plus lock and
						// hidden state while the sheet is protected; everything else is dropped.
						attr1 = new DCellAttr();
						attr1.setMerge = attr.setMerge;
						attr1.isMerge = attr.isMerge;
						attr1.setApostrophe = attr.setApostrophe;
						attr1.isApostrophe = attr.isApostrophe;
						if (isProtected()) {
							attr1.hasLocked = attr.hasLocked;
							attr1.isLocked = attr.isLocked;
							attr1.hasHidden = attr.hasHidden;
							attr1.isHidden = attr.isHidden;
						}
						if (attr1.attrChanged()) {
							id = parent.getLibSet().addAttr(attr1);
						} else {
							// -2 is stored when nothing worth keeping is left on the cell.
							id = -2;
						}
					} else {
						id = -2;
					}
					setAttrIndex(i, j, id, options);
				}
			}
		}
		emo.doors.undo.UndoEdit2 e = configRowHeight(row1, row2, options);
		if (edit != null) {
			edit.addEdit(e);
			edit.end();
		}

		fireEvents(16777216L);
		return edit;
	}

	@Override
	public emo.doors.undo.UndoEdit2 clearRangeValidation(int y, int x, int y1, int x1) {
		return clearRangeValidation(y, x, y1, x1, true);
	}

	public emo.doors.undo.UndoEdit2 clearRangeValidation(int y, int x, int y1, int x1,
			boolean edits) {
		emo.doors.undo.UndoEdit2 undo = null;
		if (validationVector == null) {
			return undo;
		}
		if (edits) {
			// The undo snapshot is taken before removeInRange edits the vector in place.
			undo = new ExtendEdit.ValidationEdit(this, validationVector, 0);
		}
		ValidationUtils.removeInRange(this.validationVector, this, y, x, y1, x1);

		// The same vector is set again after the in-place removal so the sheet applies the change.
		setValidationVector(validationVector);
		return undo;
	}

	@Override
	public emo.doors.undo.UndoEdit2 clearRangeValue(int row, int col, int endRow, int endCol,
			int options) {
		ECompoundEdit edit = null;

		if ((options & 4) != 0) {
			edit = new ECompoundEdit();
		}

		if (parent.clearRangeValue(this, row, col, endRow, endCol, edit,
				options)) {
			if (edit != null) {
				edit.end();
			}
			return edit;
		}
		return null;
	}

	@Override
	public emo.doors.undo.UndoEdit2 clearRangeValue(Vector<BasicRange> list, int options) {
		if (list == null || list.size() == 0) {
			return null;
		}
		ECompoundEdit edit = null;

		if ((options & 4) != 0) {
			edit = new ECompoundEdit();
		}
		emo.doors.undo.UndoEdit2 e;
		int count = list.size();
		for (int i = 0; i < count; i++) {
			BasicRange range = (BasicRange) list.get(i);
			clearRangeValue(range.r0(), range.c0(), range.r1(), range.c1(),
					edit, options);
		}

		// Bit 0x400 skips row autofit and shape adjustment.
		if ((options & 0x400) == 0) {
			e = AutoFitter.autoFitRowRanges(this, list, options);
			if (edit != null) {
				edit.addEdit(e);
			}

			e = ((SSShapeObjectManager) shapeModel).getAutoShapeUtil()
					.autoAdjust();
			if (edit != null) {
				edit.addEdit(e);
			}
		}

		// Bit 0x10 skips recalculation of dependents.
		if ((options & 0x10) == 0) {
			for (int i = list.size() - 1; i >= 0; i--) {
				BasicRange range = list.get(i);
				Recalculator.onRangeChanged(parent, this,
						range.getStartRow(), range.getStartColumn(),
						range.getEndRow(), range.getEndColumn());
			}
		}
		if (edit != null) {
			edit.end();
		}
		fireEvents(2L);
		return edit;
	}

	@Override
	public void clearValidation(int startRow, int startCol, int endRow,
			int endCol) {
		// Unlike clearRangeValidation, no undo is recorded and setValidationVector is not called.
		if (validationVector != null) {
			ValidationUtils.removeInRange(validationVector, this, startRow,
					startCol, endRow, endCol);
		}

	}

	@Override
	public Object clone(SpreadsheetBook book, int index) {
		// The helper sheet copy gets the id 100000 + index, e.g. 100003 for index 3.
		DoorsSheet doorsSheet = auxSheet.clone(
				100000 + index,
				book.getParent());
		Sheet sheet = new Sheet(book, getName(), index, doorsSheet, false,
				false, sheetType);
		sheet.sheetData = (CellTable) sheetData.copyTable(sheet);
		sheet.sheetType = sheetType;
		sheet.rightToLeftView = rightToLeftView;

		sheet.hide = hide;
		sheet.manModify = manModify;
		sheet.recoverFlag = recoverFlag;
		// A height that differs from the target book's default goes through the setter; otherwise
		// both height fields are copied as they are.
		if (book.getDefaultRowHeight() != getGlobalRowHeight()) {
			sheet.setGlobalRowHeight(getGlobalRowHeight());
		} else {
			sheet.globalRowHeight = globalRowHeight;
			sheet.totalRowHeight = totalRowHeight;
		}

		if (book.getDefaultColumnWidth() != getGlobalColumnWidth()) {
			sheet.setGlobalColumnWidth(getGlobalColumnWidth());
		} else {
			sheet.globalColumnWidth = globalColumnWidth;
			sheet.totalColumnWidth = totalColumnWidth;
		}
		sheet.sheetImage = (ImageSource2) SheetUtils.deepCopy(sheetImage);
		sheet.isPageBreak = isPageBreak;
		sheet.hPageBreak = (Vector) SheetUtils.deepCopy(hPageBreak);
		sheet.vPageBreak = (Vector) SheetUtils.deepCopy(vPageBreak);
		sheet.hInsertBreak = (Vector) SheetUtils.deepCopy(hInsertBreak);
		sheet.vInsertBreak = (Vector) SheetUtils.deepCopy(vInsertBreak);
		sheet.rowZoom = rowZoom;
		sheet.columnZoom = columnZoom;
		sheet.computeFlag = computeFlag;
		sheet.setValidationVector((Vector) SheetUtils
				.deepCopy(validationVector));
		sheet.adfd = (AdvancedFilterSource) SheetUtils.deepCopy(adfd);
		sheet.showCircleCell = showCircleCell;
		sheet.formulaTrace = (RegionSelection[]) SheetUtils
				.deepCopy(formulaTrace);
		// The copied shape manager is bound to the new book and sheet before any shape is read
		// from it.
		if (shapeModel != null) {
			sheet.shapeModel = (SSShapeObjectManager) SheetUtils
					.deepCopy(shapeModel);
			((SSShapeObjectManager) sheet.shapeModel).setSheet(book, sheet);
		}

		ShapeObject[] shape = null;
		ShapeObject[] newshape = null;

		ArrayList<ShapeObject> removeList = null;

		sheet.reportInfo = null;

		sharedDataCopy(sheet);
		// A sheet style from another book is copied into the target's shared attribute library,
		// and its named style, if any, is applied again.
		if (sheetAttrIndex >= 1) { // 样式
			if (parent != book) {
				int tattr = sheetAttrIndex;
				int index1 = getBook().getLibSet().getStyleIndex(tattr);

				tattr = SharedAttrLib.copyAttrIndex(parent.getSharedAttrLib(), book
						.getSharedAttrLib(), 268435484,
						tattr, 0);
				if (index1 >= 0) {
					tattr = parent.getLibSet().applyStyle(tattr, index1);
				}
				sheet.setAttrIndex(tattr);
			} else {
				sheet.sheetAttrIndex = sheetAttrIndex;
			}
		}
		RangeOps.remapCellAttrs(parent, book, sheet);
		if (isProtected()) {
			Object doorsObject = getDoorsObject(201, 0x0a);
			if (doorsObject instanceof Long) {
				long longCode = (Long) doorsObject;
				// Only the low 32 bits are remapped for the target book; the high 32 bits are
				// kept. E.g. high 5, low 7 remapped to 9 gives high 5, low 9.
				int code = (int) (longCode);
				code = book.getMainSave().remapCode(parent.getParent(), code);
				sheet.setDoorsObject(201, 0x0a, new Long(code | (long) (int) (longCode >> 32) << 32));
			}
		}
		sheet.sheetData.rebaseFormulas(parent, book, id, index);

		// View models are copied only when the target book is not recovering.
		if (!book.isRecovering()) {
			if (sheetViewModel != null) {
				for (int i = sheetViewModel.length - 1; i >= 0; i--) {
					if (sheetViewModel[i] != null) {
						sheetViewModel[i].copyTo(sheet);
					}
				}
			}
			sheet.sheetViewModel = RangeOps.buildSheetViewModels(this,
					book, sheet);
			sheet.saveViewModel();
		}
		ShapeHelper.adjustSheet(doorsSheet);

		ShapeHelper.initShapes(doorsSheet);
		shape = (ShapeObject[]) shapeModel.call(
				1, null);
		newshape = (ShapeObject[]) sheet.getShapeModel().call(
				1, null);
		// Connectors in the copy are rebound using the original's shapes next to the copy's.
		ShapeHandleUtil.rebindConnectors(shape, newshape);
		// Drop objects of type 1001 from the copy
		if (newshape != null) {

			for (int i = 0, len = newshape.length; i < len; i++) {
				if (newshape[i].getObjectType() == 1001) {
					// Matches are collected first and removed after the loop, so the array is not
					// changed while it is scanned.
					if (removeList == null) {
						removeList = new ArrayList<>();
					}
					removeList.add(newshape[i]);
				}
			}

			if (removeList != null) {
				ShapeObject[] removeShape = removeList
						.toArray(new ShapeObject[removeList.size()]);
				((SSShapeObjectManager) (sheet.shapeModel)).removeObjects(
						removeShape, 0);
			}
		}
		((SSShapeObjectManager) (sheet.shapeModel)).updateDeferred(
				true, true);
		parent.fireFunChanged(new Worksheet[] { this }, null,
				new Worksheet[] { sheet }, null, 34, false, null);
		return sheet;
	}

	/**
	 * Registers the object at rowIndex again and returns the index setDoorsRowObject gives.
	 */
	@Override
	public int cloneDoorsRowObject(int rowIndex) {
		return setDoorsRowObject(getDoorsRowObject(rowIndex));
	}

	@Override
	public void close() {}

	public emo.doors.undo.UndoEdit2 configColumn(Vector ranges) {
		return configColumn(ranges, 4);
	}

	@Override
	public emo.doors.undo.UndoEdit2 configColumn(Vector ranges, int options) {
		emo.doors.undo.UndoEdit2 result = null;
		// The book's reset flag is turned off for the whole pass and restored in finally, even if
		// a step throws.
		boolean resetFlag = parent.getResetFlag();
		parent.resetFlag(false);
		ECompoundEdit edit = null;
		try {
			if ((options & 4) != 0) {
				edit = new ECompoundEdit();
			}
			for (int i = ranges.size() - 1; i >= 0; i--) {
				BasicRange range = (BasicRange) ranges.elementAt(i);
				int format = CellAttrUtils.getBorderIndex(
						range.getRowCount(), range.getColumnCount());
				// For border index 50 or 30, sheet-wide column hiding is turned off first, with
				// undo recorded.
				if ((format == 50 || format == 30) && isColumnHide()) {
					if (edit != null) {
						edit.addEdit(new UndoEdit.RowColumnHideEdit(this,
								hide, false));
					}
					setColumnHide(false);
				}
				// configColumnWidth takes the column span as its first and third arguments and the
				// rows to measure as its second and fourth; here all rows from the range's start
				// to getMaxRow() - 1.
				result = configColumnWidth(range.getStartColumn(), range
						.getStartRow(), range.getEndColumn(),
						getMaxRow() - 1, options);
				if (edit != null) {
					edit.addEdit(result);
				}

				((SSShapeObjectManager) shapeModel).getAutoShapeUtil()
						.invalidate(null);
				result = ((SSShapeObjectManager) shapeModel).getAutoShapeUtil()
						.autoAdjustRanges(ranges, false);
				if (edit != null) {
					edit.addEdit(result);
				}
			}
			if (edit != null) {
				edit.end();
			}
			PasteLinkHelper.unlinkRanges(ranges, this);
		} finally {
			parent.resetFlag(resetFlag);
		}
		return edit;
	}

	@Override
	public emo.doors.undo.UndoEdit2 configColumnWidth(int row0, int col0, int row1, int col1) {
		return configColumnWidth(row0, col0, row1, col1, 4);
	}

	/**
	 * Despite the names, row0..row1 is the column span and col0..col1 the row span used to measure
	 * each auto width.
	 */
	@Override
	public emo.doors.undo.UndoEdit2 configColumnWidth(int row0, int col0, int row1, int col1,
			int ret) {
		ECompoundEdit edit = null;
		if ((ret & 4) != 0) {
			edit = new ECompoundEdit();
		}
		int count = getMaxColumn();
		for (int col = row0; col <= row1; col++) {
			// Columns at or past getMaxColumn() are skipped.
			if (col < count) {
				int oldWidth = getColumnWidth(col, true);
				int newWidth = AutoFitter.getColumnAutoWidth(this, col0, col1, col);
				emo.doors.undo.UndoEdit2 undo;
				// A hidden column is always unhidden; a width is written only when it differs from
				// the fitted one.
				if (isColumnHide(col) || oldWidth == newWidth) {
					if (oldWidth != newWidth) {
						undo = setColumnWidth(col, newWidth, false, ret);
						if (edit != null) {
							edit.addEdit(undo);
						}
					}
					if (isColumnHide(col)) {
						undo = setColumnHide(col, false, ret);
						if (edit != null) {
							edit.addEdit(undo);
						}
					}
				} else {
					undo = setColumnWidth(col, newWidth, false, ret);
					if (edit != null) {
						edit.addEdit(undo);
					}
				}
			}
		}
		if (edit != null) {
			edit.end();
		}
		return edit;
	}

	@Override
	public emo.doors.undo.UndoEdit2 configRow(Vector ranges) {
		return configRow(ranges, 4);
	}

	public emo.doors.undo.UndoEdit2 configRow(Vector ranges, int options) {
		emo.doors.undo.UndoEdit2 result = null;
		boolean resetFlag = parent.getResetFlag();
		parent.resetFlag(false);
		ECompoundEdit edit = null;

		try {
			if ((options & 4) != 0) {
				edit = new ECompoundEdit();
			}
			for (int i = ranges.size() - 1; i >= 0; i--) {
				BasicRange range = (BasicRange) ranges.elementAt(i);
				int format = CellAttrUtils.getBorderIndex(
						range.getRowCount(), range.getColumnCount());
				// 全行
				if (format == 50 || format == 10) {
					if (isRowHide()) {
						if (edit != null) {
							edit.addEdit(new UndoEdit.RowColumnHideEdit(
									this, hide, true));
						}
						setRowHide(false);
					}
					int style = sheetAttrIndex;
					setGlobalRowHeight(style > -1 ? AutoFitter
							.getAttrHeight(((WorkBook) parent).libSet.getAttr(style)) : parent
							.getDefaultRowHeight());
				}
				// The end row is clamped to getMaxRow().
				result = configRowHeight(range.getStartRow(), Math.min(
						range.getEndRow(), getMaxRow()), false, options);
				if (edit != null) {
					edit.addEdit(result);
				}

				((SSShapeObjectManager) shapeModel).getAutoShapeUtil()
						.invalidate(null);
			}
			if (edit != null) {
				edit.end();
			}
			PasteLinkHelper.unlinkIntersecting(ranges, this);
		} finally {
			parent.resetFlag(resetFlag);
		}
		return edit;
	}

	@Override
	public emo.doors.undo.UndoEdit2 configRowHeight(int startRow, int endRow) {
		// Defaults to options 4, so undo is recorded.
		return configRowHeight(startRow, endRow, 4);
	}

	@Override
	public emo.doors.undo.UndoEdit2 configRowHeight(int startRow, int endRow, int ret) {
		return configRowHeight(startRow, endRow, true, ret);
	}

	@Override
	public emo.doors.undo.UndoEdit2 configRowHeight(int startRow, int endRow, boolean change) {
		return configRowHeight(startRow, endRow, change, false);
	}

	@Override
	public emo.doors.undo.UndoEdit2 configRowHeight(int startRow, int endRow, boolean change, int ret) {
		return configRowHeight(startRow, endRow, change, ret, false);
	}

}
