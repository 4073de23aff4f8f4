/*
 * Keeps a sheet's ValidationRange list in step with inserted and deleted rows and columns, and
 * cuts areas out of existing ranges so ranges do not overlap. The collect and shift methods read
 * sheet.getValidationVector(), adjust each range in place and return a new Vector of the ranges
 * that remain, in reverse order; none of them stores that Vector back to the sheet. The
 * subtraction methods edit the Vector they are given instead. They replace each cut range with its
 * pieces outside the area, give each piece a copy of the rule shifted by copyShifted, and free the
 * cut range's stored rows.
 */
package emo.ss.model;

import app.calc.function.FormulaUtil;

import com.android.java.awt.Rectangle;
import com.cydetia.swing.SwingUtilities;

import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.undo.ExtendEdit;

import java.util.Vector;

/**
 * 数据验证的工具类
 *
 */
public class ValidationUtils {
	/**
	 * Clones data and moves its formula bounds dRow rows and dCol columns; other bounds stay as
	 * cloned. Callers pass a piece's offset from the original range's top-left, so a piece
	 * starting 3 rows lower gets dRow 3.
	 */
	public static DataValidation copyShifted(
			DataValidation data, int dRow, int dCol) {
		Object min = data.getMinimum();
		Object max = data.getMaximum();

		DataValidation result = (DataValidation) data.clone();
		if ((min != null) && ((min instanceof SheetFormula)))
			result.setMinimum(FormulaUtil
					.shiftFormula((SheetFormula) min, dRow, dCol));
		if ((max != null) && ((max instanceof SheetFormula)))
			result.setMaximum(FormulaUtil
					.shiftFormula((SheetFormula) max, dRow, dCol));
		return result;
	}

	/**
	 * Walks from the last index down because subtractRectangle removes the visited range and
	 * appends its pieces at the end. This keeps the lower indices still to visit in place and
	 * stops new pieces from being cut again.
	 */
	public static Vector eraseRangeForRows(Vector currentVector,
			Worksheet sheet, int startRow, int startColumn, int rowCount,
			int columnCount) {
		int currentSize = currentVector.size();
		if (currentSize == 0)
			return currentVector;

		ValidationRange rangeValidation = null;

		currentSize--;
		while (currentSize >= 0) {
			rangeValidation = (ValidationRange) currentVector
					.elementAt(currentSize);
			subtractRectangle(currentVector, sheet, rangeValidation, startRow,
					startColumn, rowCount, columnCount);
			currentSize--;
		}
		return currentVector;
	}

	/**
	 * Adjusts one range for deleting columnCount columns starting at startColumn and returns null
	 * when all of its columns are deleted. Example with columns 3-5 deleted: 10-12 becomes 7-9,
	 * 4-8 keeps 6-8 and becomes 3-5, 1-8 becomes 1-5, and 1-4 is cut to 1-2.
	 */
	private static ValidationRange shrinkColumnRange(int startColumn,
			int columnCount, ValidationRange rangeValidation) {
		int lastDeleted = startColumn + columnCount - 1;
		int firstDeleted = startColumn;

		int rangeStart = rangeValidation.getStartColumn();
		int rangeEnd = rangeValidation.getEndColumn();
		int rangeWidth = rangeEnd - rangeStart + 1;

		if ((rangeStart >= firstDeleted) && (rangeEnd > lastDeleted)) {
			if (rangeStart > lastDeleted) {
				rangeValidation.setStartColumn(rangeStart - columnCount);
				return rangeValidation;
			}
			// setStartColumn keeps the old width, so the new count has to be set afterwards.
			rangeValidation.setStartColumn(firstDeleted);
			rangeValidation.setColumnCount(rangeEnd - lastDeleted);
			return rangeValidation;
		}

		// the range lies completely inside the deleted columns
		if ((rangeStart >= firstDeleted) && (rangeEnd <= lastDeleted)) {
			return null;
		}

		if ((rangeStart < firstDeleted) && (rangeEnd >= lastDeleted)) {
			rangeValidation.setColumnCount(rangeWidth - columnCount);
			return rangeValidation;
		}
		else if ((rangeStart < firstDeleted) && (rangeEnd < lastDeleted) && (rangeEnd > firstDeleted)) {
			rangeValidation.setColumnCount(firstDeleted - rangeStart);
		}
		return rangeValidation;
	}

	/**
	 * Row version of shrinkColumnRange. With rows 3-5 deleted, rows 10-12 become 7-9, rows 4-8
	 * become 3-5, rows 1-8 become 1-5, and rows 4-5 give null.
	 */
	private static ValidationRange shrinkRowRange(int startRow,
			int rowCount, ValidationRange rangeValidation) {
		int lastDeleted = startRow + rowCount - 1;
		int firstDeleted = startRow;

		int rangeStart = rangeValidation.getStartRow();
		int rangeEnd = rangeValidation.getEndRow();
		int rangeHeight = rangeEnd - rangeStart + 1;
		if ((rangeStart >= firstDeleted) && (rangeEnd > lastDeleted)) {
			if (rangeStart > lastDeleted) {
				rangeValidation.setStartRow(rangeStart - rowCount);
				return rangeValidation;
			}

			rangeValidation.setStartRow(firstDeleted);
			// rangeEnd - rowCount - firstDeleted + 1 equals rangeEnd - lastDeleted, the number of rows left below the
			// deleted block.
			rangeValidation.setRowCount(rangeEnd - rowCount - firstDeleted + 1);
			return rangeValidation;
		}

		// the range lies completely inside the deleted rows
		if ((rangeStart >= firstDeleted) && (rangeEnd <= lastDeleted)) {
			return null;
		}

		if ((rangeStart < firstDeleted) && (rangeEnd >= lastDeleted)) {
			rangeValidation.setRowCount(rangeHeight - rowCount);
		} else if ((rangeStart < firstDeleted) && (rangeEnd < lastDeleted)) {
			if (rangeEnd > firstDeleted) {
				rangeValidation.setRowCount(firstDeleted - rangeStart);
			}

		}

		return rangeValidation;
	}

	/**
	 * Returns null when the sheet has no vector. Ranges whose columns are all deleted are left out
	 * of the result but are not released here.
	 */
	public static Vector collectAfterColumnDelete(Worksheet sheet,
			int startColumn, int columnCount) {
		Vector resultVector = new Vector();

		Vector currentVector = sheet.getValidationVector();
		if (currentVector == null)
			return null;

		ValidationRange rangeValidation = null;
		int m = currentVector.size() - 1;

		while (m >= 0) {
			rangeValidation = (ValidationRange) currentVector.elementAt(m);
			if (rangeValidation != null) {
				rangeValidation = shrinkColumnRange(startColumn, columnCount,
						rangeValidation);
				if (rangeValidation != null) {
					resultVector.add(rangeValidation);
				}
			}
			m--;
		}
		return resultVector;
	}

	/**
	 * Columns are deleted only within rows startRow..lastRow, so only ranges lying wholly in those
	 * rows move or shrink. Example with columns 2-3 deleted in rows 0-9: a range in rows 1-4,
	 * column 5 moves to column 3, while a range in rows 8-12 stays put.
	 */
	public static Vector collectColumnDeleteInRows(Worksheet sheet,
			int startRow, int startColumn, int rowCount, int columnCount) {
		Vector resultVector = new Vector();
		ValidationRange rangeValidation = null;

		int lastRow = rowCount + startRow - 1;

		Vector currentVector = sheet.getValidationVector();
		if (currentVector == null)
			return null;

		int m = currentVector.size() - 1;

		while (m >= 0) {
			rangeValidation = (ValidationRange) currentVector.elementAt(m);
			if (rangeValidation != null) {
				if ((rangeValidation.getStartRow() >= startRow)
						&& (rangeValidation.getEndRow() <= lastRow)) {
					rangeValidation = shrinkColumnRange(startColumn,
							columnCount, rangeValidation);
					if (rangeValidation == null) {
						m--;
						continue;
					}
				}

				resultVector.add(rangeValidation);
			}
			m--;
		}

		return resultVector;
	}

	public static Vector collectAfterRowDelete(Worksheet sheet,
			int startRow, int rowCount) {
		Vector resultVector = new Vector();

		Vector currentVector = sheet.getValidationVector();
		if (currentVector == null)
			return null;

		ValidationRange rangeValidation = null;
		int m = currentVector.size() - 1;

		while (m >= 0) {
			rangeValidation = (ValidationRange) currentVector.elementAt(m);
			if (rangeValidation != null) {
				rangeValidation = shrinkRowRange(startRow, rowCount,
						rangeValidation);
				if (rangeValidation != null) {
					resultVector.add(rangeValidation);
				}
			}
			m--;
		}
		return resultVector;
	}

	/**
	 * Rows are deleted only within columns startColumn..lastColumn, so only ranges lying wholly in
	 * those columns move or shrink.
	 */
	public static Vector collectRowDeleteRange(Worksheet sheet,
			int startRow, int startColumn, int rowCount, int columnCount) {
		Vector resultVector = new Vector();
		ValidationRange rangeValidation = null;

		int lastColumn = columnCount + startColumn - 1;
		Vector currentVector = sheet.getValidationVector();
		if (currentVector == null)
			return null;

		int m = currentVector.size() - 1;

		while (m >= 0) {
			rangeValidation = (ValidationRange) currentVector.elementAt(m);
			if (rangeValidation != null) {
				if ((rangeValidation.getStartColumn() >= startColumn)
						&& (rangeValidation.getEndColumn() <= lastColumn)) {
					rangeValidation = shrinkRowRange(startRow, rowCount,
							rangeValidation);
					if (rangeValidation == null) {
						m--;
						continue;
					}
				}
				resultVector.add(rangeValidation);
			}
			m--;
		}

		return resultVector;
	}

	/**
	 * Adjusts one range for inserting columnCount columns at startColumn. A range starting at or
	 * after the insert moves right. A range starting before it and ending at insertAt-1 or later
	 * widens, so a range ending just left of the insert grows too. Example inserting 2 columns at
	 * 5: 6-8 becomes 8-10 and 2-4 becomes 2-6.
	 */
	private static ValidationRange shiftColumnRange(int startColumn,
			int columnCount, ValidationRange rangeValidation) {
		int insertAt = startColumn;

		int rangeStart = rangeValidation.getStartColumn();
		int rangeEnd = rangeValidation.getEndColumn();
		int rangeWidth = rangeEnd - rangeStart + 1;

		// 16383 is the last column index
		if (rangeStart >= insertAt) {
			// A move that would pass the last column leaves the range unchanged instead of
			// clipping it.
			if ((rangeStart + columnCount > 16383) || (rangeEnd + columnCount > 16383)) {
				return rangeValidation;
			}
			rangeValidation.setStartColumn(rangeStart + columnCount);
		} else {
			if ((rangeStart >= insertAt) || (rangeEnd < insertAt - 1)) {
				return rangeValidation;
			}
			if (rangeEnd + columnCount > 16383) {
				return rangeValidation;
			}
			rangeWidth += columnCount;
		}

		rangeValidation.setColumnCount(rangeWidth);
		return rangeValidation;
	}

	/**
	 * Row version of shiftColumnRange without the last-index check. Inserting 2 rows at row 5
	 * moves rows 6-8 to 8-10, widens rows 2-4 to 2-6 and leaves rows 0-2 alone.
	 */
	private static ValidationRange shiftRowRange(int startRow,
			int rowCount, ValidationRange rangeValidation) {
		int insertAt = startRow;

		int rangeStart = rangeValidation.getStartRow();
		int rangeEnd = rangeValidation.getEndRow();
		int rangeHeight = rangeEnd - rangeStart + 1;

		if (rangeStart >= insertAt) {
			rangeValidation.setStartRow(rangeStart + rowCount);
		} else if ((rangeStart < insertAt) && (rangeEnd >= insertAt - 1)) {
			rangeHeight += rowCount;
		} else {
			return rangeValidation;
		}

		rangeValidation.setRowCount(rangeHeight);
		return rangeValidation;
	}

	public static Vector shiftColumnsInRange(Worksheet sheet,
			int startColumn, int columnCount) {
		Vector resultVector = new Vector();

		Vector currentVector = sheet.getValidationVector();
		if (currentVector == null)
			return null;

		ValidationRange rangeValidation = null;
		int m = currentVector.size() - 1;
		while (m >= 0) {
			rangeValidation = (ValidationRange) currentVector.elementAt(m);
			if (rangeValidation != null) {
				rangeValidation = shiftColumnRange(startColumn, columnCount,
						rangeValidation);

				if (rangeValidation != null) {
					resultVector.add(rangeValidation);
				}
			}
			m--;
		}
		return resultVector;
	}

	/**
	 * Columns are inserted only across rows startRow..lastRow, so only ranges lying wholly in
	 * those rows are shifted.
	 */
	public static Vector shiftColumnsInBlock(Worksheet sheet,
			int startRow, int startColumn, int rowCount, int columnCount) {
		int lastRow = rowCount + startRow - 1;

		ValidationRange rValidation = null;

		Vector resultVector = new Vector();

		Vector currentVector = sheet.getValidationVector();
		if (currentVector == null)
			return null;

		int m = currentVector.size() - 1;
		while (m >= 0) {
			rValidation = (ValidationRange) currentVector.elementAt(m);
			if (rValidation != null) {
				if ((rValidation.getStartRow() >= startRow)
						&& (rValidation.getEndRow() <= lastRow)) {
					rValidation = shiftColumnRange(startColumn, columnCount,
							rValidation);
					if (rValidation == null) {
						m--;
						continue;
					}
				}

				resultVector.add(rValidation);
			}
			m--;
		}
		return resultVector;
	}

	public static Vector shiftRowsInRange(Worksheet sheet,
			int startRow, int rowCount) {
		Vector resultVector = new Vector();

		Vector currentVector = sheet.getValidationVector();
		if (currentVector == null)
			return null;

		ValidationRange rValidation = null;
		if (currentVector != null) {
			int m = currentVector.size() - 1;
			while (m >= 0) {
				rValidation = (ValidationRange) currentVector.elementAt(m);
				if (rValidation != null) {
					rValidation = shiftRowRange(startRow, rowCount, rValidation);
					if (rValidation != null) {
						resultVector.add(rValidation);
					}
				}
				m--;
			}
		}
		return resultVector;
	}

	/**
	 * Rows are inserted only within columns startColumn..lastColumn, and ranges that reach outside
	 * those columns are kept as they are.
	 */
	public static Vector shiftRowsInBlock(Worksheet sheet,
			int startRow, int startColumn, int rowCount, int columnCount) {
		Vector resultVector = new Vector();

		int lastColumn = columnCount + startColumn - 1;

		Vector currentVector = sheet.getValidationVector();
		if (currentVector == null)
			return null;

		ValidationRange rValidation = null;
		for (int m = currentVector.size() - 1; m >= 0; m--) {
			rValidation = (ValidationRange) currentVector.elementAt(m);
			if (rValidation != null) {
				if ((rValidation.getStartColumn() >= startColumn)
						&& (rValidation.getEndColumn() <= lastColumn)) {
					rValidation = shiftRowRange(startRow, rowCount, rValidation);
					if (rValidation == null) {
						continue;
					}
				}

				resultVector.add(rValidation);
			}
		}

		return resultVector;
	}

	/**
	 * Splits every range that overlaps the area, so the rule stays only outside the area and on
	 * the area's top-left cell. Returns null when there are no ranges, when a visited range covers
	 * the whole area, or when nothing overlapped; otherwise it returns vEdit.
	 */
	public static UndoEdit2 splitValidationsForEdit(int startRow,
			int startColumn, int rowCount, int columnCount, Worksheet sheet) {
		Vector currentVector = sheet.getValidationVector();
		if ((currentVector == null) || (currentVector.size() == 0)) {
			return null;
		}

		ExtendEdit.ValidationEdit vEdit = new ExtendEdit.ValidationEdit(sheet, currentVector, 0);
		int size = currentVector.size();
		boolean flag = false;
		// Walks from the end, so pieces appended inside the loop are not visited, and removing br
		// does not shift the indices still to visit.
		while (size-- > 0) {
			ValidationRange br = (ValidationRange) currentVector.get(size);
			int yRange = br.getStartRow();
			int xRange = br.getStartColumn();
			int rRange = br.getRowCount();
			int cRange = br.getColumnCount();

			Rectangle editArea = new Rectangle(startColumn, startRow,
					columnCount, rowCount);
			Rectangle brRange = new Rectangle(xRange, yRange, cRange, rRange);

			if (brRange.contains(editArea)) {
				return null;
			}

			Rectangle[] rangeList = SwingUtilities.computeDifference(brRange,
					editArea);
			int listSize = rangeList.length;
			// An empty difference means either no overlap, which is skipped, or the range lies
			// wholly inside the area. In the second case the range leaves a 1x1 range behind only
			// when its top-left is the area's top-left.
			if (listSize == 0) {
				if (!editArea.contains(brRange))
					continue;
				flag = true;
				if ((yRange == startRow) && (xRange == startColumn)) {
					DataValidation data = br.getValidation();
					DataValidation copy = copyShifted((DataValidation) data
							.clone(), startRow - yRange, startColumn - xRange);
					ValidationRange newValidation = new ValidationRange(
							startRow, startColumn, 1, 1, copy);
					currentVector.add(newValidation);
				}
			} else {
				flag = true;
				for (int i = 0; i < listSize; i++) {
					Rectangle temp = rangeList[i];
					DataValidation bValidation = br
							.getValidation();
					bValidation = (DataValidation) bValidation.clone();
					// Shifts by the piece's offset from the range's top-left: a piece at row 7 of
					// a range starting at row 2 is shifted 5 rows.
					bValidation = copyShifted(bValidation, temp.y - yRange,
							temp.x - xRange);
					currentVector.add(new ValidationRange(temp.y,
							temp.x, temp.height, temp.width, bValidation));
				}

				// If the area's top-left cell lay in this range, that cell keeps the rule as a 1x1
				// range.
				if (brRange.contains(startColumn, startRow)) {
					DataValidation bdv = br.getValidation();
					bdv = (DataValidation) bdv.clone();
					bdv = copyShifted(bdv, startRow - yRange, startColumn
							- xRange);
					currentVector.add(new ValidationRange(startRow,
							startColumn, 1, 1, bdv));
				}
			}
			// The original is removed, and its stored rows freed, only after its replacements are
			// added.
			currentVector.remove(br);
			br.releaseRowObject(sheet.getAuxSheet());
		}

		sheet.setValidationVector(currentVector);

		if (flag)
			return vEdit;
		return null;
	}

	/**
	 * Replaces range by its parts outside the area, each with a shifted copy of the rule, or
	 * removes range when the area covers it. When the two do not overlap it returns early, so
	 * range is neither removed nor released.
	 */
	private static void subtractRectangle(Vector resultVector,
			Worksheet sheet, ValidationRange range, int startRow,
			int startColumn, int rowCount, int columnCount) {
		int rangeRow = range.getStartRow();
		int rangeColumn = range.getStartColumn();
		int rangeRows = range.getRowCount();
		int rangeColumns = range.getColumnCount();

		Rectangle rangeRect = new Rectangle(rangeColumn, rangeRow, rangeColumns, rangeRows);
		Rectangle areaRect = new Rectangle(startColumn, startRow, columnCount,
				rowCount);
		Rectangle[] resultRect = SwingUtilities
				.computeDifference(rangeRect, areaRect);
		int resultSize = resultRect.length;
		if (resultSize == 0) {
			if (!areaRect.contains(rangeRect))
				return;
			resultVector.remove(range);
		} else {
			resultVector.remove(range);
			Rectangle current = null;
			for (int i = 0; i < resultSize; i++) {
				current = resultRect[i];
				DataValidation dv = (DataValidation) range.getValidation()
						.clone();
				dv = copyShifted(dv, current.y - rangeRow, current.x - rangeColumn);
				resultVector.add(new ValidationRange(current.y, current.x,
						current.height, current.width, dv));
			}
		}
		range.releaseRowObject(sheet.getAuxSheet());
	}

	/**
	 * Cuts the new range's area out of every existing range so that only the new rule applies
	 * there. The new range is appended after the loop so it is not cut by itself; an empty vector
	 * just takes it.
	 */
	public static Vector addWithSubtraction(Vector resultVector,
			Worksheet sheet, ValidationRange rangeValidation) {
		ValidationRange existing = null;
		int currentSize = resultVector.size();
		if (currentSize == 0) {
			resultVector.addElement(rangeValidation);
			return resultVector;
		}

		int nStartRow = rangeValidation.getStartRow();
		int nStartColumn = rangeValidation.getStartColumn();
		int nRowCount = rangeValidation.getRowCount();
		int nColumnCount = rangeValidation.getColumnCount();

		for (currentSize--; currentSize >= 0; currentSize--) {
			existing = (ValidationRange) resultVector.elementAt(currentSize);
			subtractRectangle(resultVector, sheet, existing, nStartRow,
					nStartColumn, nRowCount, nColumnCount);
		}

		resultVector.addElement(rangeValidation);

		return resultVector;
	}
}
