/*
 * Turns a border mode number into cell-attribute changes on every range of a selection, across all
 * selected sheets, then runs auto-fit and hides auto shapes on each sheet. Calls flow from
 * setBorder to setBorderForSelection, which reads the active book's selection. From there they go
 * through applyBorderWithDirection, which adds request bits and swaps left and right for
 * right-to-left tables, and into applyBorder. Each single side is written by one of four private
 * helpers that fill a one-side DCellAttr and tag the request with that side's bit. The thin and
 * thick widths fixed at construction are shared by all modes.
 */
package emo.ss.ctrl.border;

import com.android.java.awt.Color;

import emo.commonkit.UndoHelper;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.filter.AutoFitter;

import java.util.Vector;

public class BorderApplier {

	/**
	 * Line type passed to the side helpers by every mode except 0 and the defaultLineType bottoms
	 * of modes 4 and 7.
	 */
	private int lineType;
	/**
	 * Used instead of lineType for the bottom edge in modes 4 and 7 only.
	 */
	private int defaultLineType = 6;
	/**
	 * Both constructors overwrite these initializers; the no-argument constructor supplies 0.75
	 * and 1.5.
	 */
	private float thinWidth = 0.5f;
	private float thickWidth = 1.5f;

	public BorderApplier() {
		this(0.75f, 1.5f);
	}

	/**
	 * Widths under 0.5 are raised to 0.5, so new BorderApplier(0.2f, 3f) ends with thin 0.5 and
	 * thick 3.
	 */
	public BorderApplier(float thinWidth, float thickWidth) {
		if (thickWidth < 0.5) {
			thickWidth = 0.5f;
		}
		if (thinWidth < 0.5) {
			thinWidth = 0.5f;
		}
		this.thinWidth = thinWidth;
		this.thickWidth = thickWidth;
	}
	
	/**
	 * Writes only the bottom border of one row from startColumn to endColumn; the has flag limits
	 * the change to that side, and 0x40000 is added to the request.
	 */
	private UndoEdit2 setBottomBorder(SpreadsheetBook book, Worksheet[] selectedSheets,
		int row, int startColumn, int endColumn, int type, Color color, float width, int requestSource) {
		DCellAttr tmp = new DCellAttr();
		tmp.hasBottomB = true;
		tmp.bbType = type;
		tmp.bbColor = color;
		tmp.bbWidth = width;
		return book.changeRangeAttribute(selectedSheets, row, startColumn, row, endColumn, tmp,
				requestSource | 0x40000);
	}
	
	/**
	 * Same pattern for the left edge of one column over rows startRow to endRow, tagged with
	 * 0x10000.
	 */
	private UndoEdit2 setLeftBorder(SpreadsheetBook book, Worksheet[] selectedSheets,
		int startRow, int column, int endRow, int type, Color color, float w, int requestSource) {
		DCellAttr tmp = new DCellAttr();
		tmp.hasLeftB = true;
		tmp.lbType = type;
		tmp.lbColor = color;
		tmp.lbWidth = w;
		return book.changeRangeAttribute(selectedSheets, startRow, column, endRow, column, tmp,
				requestSource | 0x10000);
	}
	
	/**
	 * Right edge of one column, tagged with 0x20000; callers always pass the range's endColumn.
	 */
	private UndoEdit2 setRightBorder(SpreadsheetBook book, Worksheet[] selectedSheets, 
		int startRow, int column, int endRow, int type, Color color, float w, int requestSource) {
		DCellAttr tmp = new DCellAttr();
		tmp.hasRightB = true;
		tmp.rbType = type;
		tmp.rbColor = color;
		tmp.rbWidth = w;
		return book.changeRangeAttribute(selectedSheets, startRow, column, endRow, column, tmp,
				requestSource | 0x20000);
	}

	/**
	 * Top edge of one row, tagged with 0x8000; the four side bits OR together to 0x78000.
	 */
	private UndoEdit2 setTopBorder(SpreadsheetBook book, Worksheet[] selectedSheets, 
		int row, int startColumn, int endColumn, int type, Color color, float w, int requestSource) {
		DCellAttr tmp = new DCellAttr();
		tmp.hasTopB = true;
		tmp.tbType = type;
		tmp.tbColor = color;
		tmp.tbWidth = w;
		return book.changeRangeAttribute(selectedSheets, row, startColumn, row, endColumn, tmp,
				requestSource | 0x8000);
	}

	/**
	 * 按 mode 设置选区的框线，mode 取 0 到 11，其他值不修改框线
	 */
	public UndoEdit2 applyBorder(SpreadsheetBook book, Worksheet[] selectedSheets, Vector selectedVector, int mode, Color lineColor, int requestSource) {
		// Stays null unless the request has bit 0x4, and it is what the method returns; without
		// that bit the edits are still applied but none is returned.
		ECompoundEdit compoundEdit = null;
		if (selectedSheets != null && selectedVector != null) {
			// The book's reset flag is cleared for the whole operation and restored in finally,
			// even if a step throws.
			boolean oldflag = book.getResetFlag();
			book.resetFlag(false);
			try {
				// 请求来源含 0x4 时把各步合并为一个复合编辑
				if ((requestSource & 4) != 0) {
					compoundEdit = new ECompoundEdit();
				}
				// Each range is handled on its own, so two ranges in mode 1 each get a bottom line
				// at their own endRow.
				for (int i = 0, size = selectedVector.size(); i < size; i++) {
					BasicRange range = (BasicRange) selectedVector.get(i);
					int startRow = range.getStartRow();
					int endRow = range.getEndRow();
					int startColumn = range.getStartColumn();
					int endColumn = range.getEndColumn();
					switch (mode) {
					// Marks all six border slots, including hasRTopB and hasLTopB, with type -1
					// over the whole range in one call and without any side bit.
					case 0: {
						DCellAttr tmpAttr = new DCellAttr();
						tmpAttr.hasRTopB = true;
						tmpAttr.hasLTopB = true;
						tmpAttr.hasLeftB = true;
						tmpAttr.hasBottomB = true;
						tmpAttr.hasRightB = true;
						tmpAttr.hasTopB = true;
						tmpAttr.rtbType = -1;
						tmpAttr.ltbType = -1;
						tmpAttr.lbType = -1;
						tmpAttr.bbType = -1;
						tmpAttr.rbType = -1;
						tmpAttr.tbType = -1;
						UndoEdit2 uEdit = book.changeRangeAttribute(selectedSheets, startRow, startColumn, endRow, endColumn,
								tmpAttr, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit);
						}
						
						break;
					}
					// Modes 1 to 3 each draw one thin side: the bottom row, the first column or
					// the last column.
					case 1: {
						UndoEdit2 uEdit2 = setBottomBorder(book, selectedSheets, endRow, startColumn, endColumn, lineType,
								lineColor, thinWidth, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit2);
						}
						break;
					}
					case 2: {
						UndoEdit2 uEdit3 = setLeftBorder(book, selectedSheets, startRow, startColumn, endRow, lineType,
								lineColor, thinWidth, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit3);
						}
						break;
					}
					case 3: {
						UndoEdit2 uEdit4 = setRightBorder(book, selectedSheets, startRow, endColumn, endRow, lineType,
								lineColor, thinWidth, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit4);
						}
						break;
					}
					// Mode 4 is mode 1 with defaultLineType (6) in place of lineType.
					case 4: {
						UndoEdit2 uEdit5 = setBottomBorder(book, selectedSheets, endRow, startColumn, endColumn,
								defaultLineType, lineColor, thinWidth, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit5);
						}
						break;
					}
					// Mode 5 is mode 1 with thickWidth.
					case 5: {
						UndoEdit2 uEdit6 = setBottomBorder(book, selectedSheets, endRow, startColumn, endColumn, lineType,
								lineColor, thickWidth, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit6);
						}
						break;
					}
					// Modes 6 to 8 put a thin top line on startRow and a bottom line on endRow;
					// the bottom is lineType thin, defaultLineType thin or lineType thick.
					case 6: {
						UndoEdit2 uEdit1 = setTopBorder(book, selectedSheets, startRow, startColumn, endColumn, lineType,
								lineColor, thinWidth, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit1);
						}
						UndoEdit2 uEdit2 = setBottomBorder(book, selectedSheets, endRow, startColumn, endColumn, lineType,
								lineColor, thinWidth, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit2);
						}
						break;
					}
					case 7: {
						UndoEdit2 uEdit1 = setTopBorder(book, selectedSheets, startRow, startColumn, endColumn, lineType,
								lineColor, thinWidth, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit1);
						}
						UndoEdit2 uEdit2 = setBottomBorder(book, selectedSheets, endRow, startColumn, endColumn,
								defaultLineType, lineColor, thinWidth, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit2);
						}
						break;
					}
					case 8: {
						UndoEdit2 uEdit1 = setTopBorder(book, selectedSheets, startRow, startColumn, endColumn, lineType,
								lineColor, thinWidth, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit1);
						}
						UndoEdit2 uEdit2 = setBottomBorder(book, selectedSheets, endRow, startColumn, endColumn, lineType,
								lineColor, thickWidth, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit2);
						}
						break;
					}
					// Outline with thin lines as four separate side edits in the order top, right,
					// bottom, left, so inner cells are not given borders.
					case 10: {
						UndoEdit2 uEdit = setTopBorder(book, selectedSheets, startRow, startColumn, endColumn, lineType,
								lineColor,
								thinWidth, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit);
						}
						UndoEdit2 uEdit1 = setRightBorder(book, selectedSheets, startRow, endColumn, endRow,
								lineType, lineColor, thinWidth, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit1);
						}
						UndoEdit2 uEdit2 = setBottomBorder(book, selectedSheets, endRow, startColumn, endColumn,
								lineType,
								lineColor, thinWidth, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit2);
						}
						UndoEdit2 uEdit3 = setLeftBorder(book, selectedSheets, startRow, startColumn, endRow, lineType,
								lineColor, thinWidth, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit3);
						}
						break;
					}
					// Outline with thickWidth, where a full-height or full-width range skips
					// sides.
					case 11: {
						// 整列选择时不设上下框线，整行选择时不设右框线
						if (range.getRowCount() != 65536) {
							UndoEdit2 uEdit = setTopBorder(book, selectedSheets, startRow, startColumn, endColumn, lineType,
									lineColor, thickWidth, requestSource);
							if (compoundEdit != null) {
								compoundEdit.addEdit(uEdit);
							}
							UndoEdit2 uEdit1 = setBottomBorder(book, selectedSheets, endRow, startColumn, endColumn,
									lineType,
									lineColor, thickWidth, requestSource);
							if (compoundEdit != null) {
								compoundEdit.addEdit(uEdit1);
							}
						}
						if (range.getColumnCount() != 16384) {
							UndoEdit2 uEdit2 = setRightBorder(book, selectedSheets, startRow, endColumn, endRow,
									lineType, lineColor, thickWidth, requestSource);
							if (compoundEdit != null) {
								compoundEdit.addEdit(uEdit2);
							}
						}
						UndoEdit2 uEdit3 = setLeftBorder(book, selectedSheets, startRow, startColumn, endRow, lineType,
								lineColor, thickWidth, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit3);
						}
						break;
					}
					// Unlike mode 10, one attribute sets all four sides on every cell of the
					// range, so inner cells get borders too.
					case 9: {
						DCellAttr tmpAttr = new DCellAttr();
						tmpAttr.hasLeftB = true;
						tmpAttr.hasBottomB = true;
						tmpAttr.hasRightB = true;
						tmpAttr.hasTopB = true;
						tmpAttr.lbType = lineType;
						tmpAttr.bbType = lineType;
						tmpAttr.rbType = lineType;
						tmpAttr.tbType = lineType;
						tmpAttr.lbColor = lineColor;
						tmpAttr.bbColor = lineColor;
						tmpAttr.rbColor = lineColor;
						tmpAttr.tbColor = lineColor;
						tmpAttr.lbWidth = thinWidth;
						tmpAttr.bbWidth = thinWidth;
						tmpAttr.rbWidth = thinWidth;
						tmpAttr.tbWidth = thinWidth;
						// 加上上、下、左、右四个框线的请求位，之后的区域也沿用
						requestSource = requestSource | 0x78000;
						UndoEdit2 uEdit4 = book.changeRangeAttribute(selectedSheets, startRow, startColumn, endRow,
								endColumn, tmpAttr, requestSource);
						if (compoundEdit != null) {
							compoundEdit.addEdit(uEdit4);
						}
						break;
					}
					}
				}

				// After all ranges, each sheet from last to first gets auto-fit over the same
				// ranges and its auto shapes hidden; both edits follow the border edits, and
				// requestSource may now carry the bits mode 9 added.
				for (int i = selectedSheets.length - 1; i >= 0; i--) {
					UndoEdit2 uEdit4 = AutoFitter.autoFitRanges(selectedSheets[i], selectedVector, false, requestSource);
					if (compoundEdit != null) {
						compoundEdit.addEdit(uEdit4);
					}

					UndoEdit2 uEdit5 = ((SSShapeObjectManager)selectedSheets[i].getShapeModel())
							 .getAutoShapeUtil().hideAll();
					if (compoundEdit != null) {
						compoundEdit.addEdit(uEdit5);
					}
				}
				// end() is called only after every edit has been added.
				if (compoundEdit != null) {
					compoundEdit.end();
				}
				// Events go to the sheet the book reports as current, whether or not it is in
				// selectedSheets.
				Worksheet activeSheet = book.getSheet();
				if (activeSheet != null) {
					activeSheet.fireEvents(4194304L);
				}
			} finally {
				book.resetFlag(oldflag);
			}
			return compoundEdit;
		} else {
			// Null sheets or ranges return null without touching the book or its flag.
			return null;
		}
	}

	/**
	 * When flag is false all four side bits are added for every mode; when it is true,
	 * requestSource goes on as given.
	 */
	public UndoEdit2 applyBorderWithDirection(SpreadsheetBook book, Worksheet[] selectSheets, Vector selectVector, int location, Color color, boolean flag, int requestSource) {
		if (!flag) {
		   requestSource = requestSource | 0x78000;
		}
		
		// 从右到左的表格中左、右框线互换
		boolean leftToRight = book.getRightToLeftForTable();
		// Example: location 2 becomes 3 and 3 becomes 2; all other modes pass through unchanged.
		if (leftToRight) {
			if (location == 2) {
				location = 3;
			} else if (location == 3) {
				location = 2;
			}
		}

		// Copy state is cleared before the border change is applied.
		CopyHelper2.clearCopyState();
		return applyBorder(book, selectSheets, selectVector, location, color, requestSource);
	}

	public void setBorder(int location, Color color) {
		setBorderForSelection(location, color, false);
	}

	/**
	 * Acts on the active document's selected sheets and ranges; 3364 & 4 is 4, so applyBorder
	 * builds a compound edit that recordEdit stores under the given label.
	 */
	public void setBorderForSelection(int location, Color color, boolean flag) {
		SpreadsheetBook book = DoorsRegistry.getInstance().getActive().getDocumentInfo();
		UndoEdit2 edit = applyBorderWithDirection(
				book, book.getSelectSheets(), book.getSelectVector(), location, color, flag,
				3364);
		UndoHelper.recordEdit(edit, book, "设置边框");
	}
}
