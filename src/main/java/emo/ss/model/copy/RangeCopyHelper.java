/*
 * Copies or moves conditional formats and data validations from a source block of cells to a
 * destination block, tiling the source across a larger destination and optionally transposing it.
 * Each rule that overlaps the source is cut down to the overlap, placed at every tile position,
 * and has its formulas shifted to the new place. Public copy methods call the package-level "Ex"
 * variants with undo enabled. Those variants snapshot the destination's list before changing it
 * and wrap the snapshot in an ExtendEdit.ValidationEdit. Every method returns null without change
 * while the destination book reports sharing as active.
 */
package emo.ss.model.copy;

import app.calc.function.FormulaUtil;

import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Rectangle2D;
import com.cydetia.swing.SwingUtilities;

import emo.commonkit.SheetUtils;
import emo.doors.BasicRange;
import emo.doors.SharedAttrLib;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.ConditionalFormat;
import emo.ss.model.ConditionalFormatManager;
import emo.ss.model.DataValidation;
import emo.ss.model.ValidationRange;
import emo.ss.model.ValidationUtils;
import emo.ss.model.data.CellItem;
import emo.ss.model.data.CellItemList;
import emo.ss.model.data.GradientColorItem;
import emo.ss.model.data.IconSetItem;
import emo.ss.model.format.ConditionalFormatUtil;
import emo.ss.model.undo.ExtendEdit;
import emo.spreadsheet.Sheet;
import emo.ss.filter.RangeOps;

import java.util.Vector;

public class RangeCopyHelper {
	/**
	 * When false, copyConditionalFormatsEx never takes its undoable branch, even if the caller
	 * asked for undo.
	 */
	static boolean conditionalFormatCopyEnabled = true;

	/**
	 * 用相对坐标指定区域范围，并添加到 vector 中
	 */
	static Vector addValidationAt(Rectangle rect, int row, int col, ValidationRange vr, Vector list) {
		// Returns the list it was given, or a new Vector when it was null, so callers can chain
		// results.
		if (list == null)
			list = new Vector();
		// Offsets are relative: with rect.y = 3 and row = 5, the range starts on row 8. The passed
		// range is changed in place and then added.
		vr.setStartRow(rect.y + row);
		vr.setStartColumn(rect.x + col);
		vr.setRowCount(rect.height);
		vr.setColumnCount(rect.width);
		list.add(vr);
		return list;
	}

	/**
	 * 复制条件格式
	 */
	public static UndoEdit2 copyConditionalFormats(Worksheet srcSheet, Worksheet destSheet, int sr, int sc, int saHeight,
			int saWidth, int dr, int dc, int daHeight, int daWidth, boolean transposed) {
		// Passing clearBefore = true replaces the destination's formats and returns an undo edit,
		// unless copying is turned off globally.
		return copyConditionalFormatsEx(srcSheet, destSheet, sr, sc, saHeight, saWidth, dr, dc, daHeight, daWidth,
				transposed, true);
	}

	static UndoEdit2 copyConditionalFormatsEx(Worksheet srcSheet, Worksheet destSheet, int sr, int sc, int saHeight,
			int saWidth, int dr, int dc, int daHeight, int daWidth, boolean transposed, boolean clearBefore) {
		// An undo edit is produced only when the caller asks for it and the static switch allows
		// it. Otherwise formats are only added or appended.
		boolean undoable = clearBefore && conditionalFormatCopyEnabled;

		if (RangeOps.isSharingActive(destSheet.getBook())) {
			return null;
		}
		if (srcSheet == null)
			return null;
		Vector list = srcSheet.getConditionalFormatVector();
		// The deep copy is taken before any change, so the edit returned later can restore the
		// destination's earlier formats.
		Vector destList = undoable ? destSheet.getConditionalFormatVector() : null;
		if (destList != null)
			destList = (Vector) SheetUtils.deepCopy(destList);

		// The tile count is how many whole source blocks fit in the destination, counted against
		// the source width when transposed. For example, a 2-row source pasted into 6 rows repeats
		// 3 times, and pasted into 1 row gives 0, which is raised to 1.
		int rowNum = transposed ? daHeight / saWidth : daHeight / saHeight;
		if (rowNum <= 0)
			rowNum = 1;
		int colNum = transposed ? daWidth / saHeight : daWidth / saWidth;
		if (colNum <= 0)
			colNum = 1;
		if (list != null) {
			SpreadsheetBook dc1 = destSheet.getBook();
			SpreadsheetBook dc2 = srcSheet.getBook();
			boolean sameBook = dc2 == dc1;
			int count = list.size();
			// This priority is added to each copied item's position, which places copied rules at
			// an offset from the destination's current top priority.
			int offset1 = ConditionalFormatUtil.getTopPriority(destSheet); // 目标条件格式的最高优先级
			int colNumAll = colNum;
			Vector cfLst = new Vector();
			for (int i = 0; i < count; i++) {
				ConditionalFormat cf = (ConditionalFormat) list.get(i);
				BasicRange[] cfRanges = cf.getRanges();
				// The row repeat count is reset for each format, because the branches below may
				// lower it to 1 once one block covers the whole destination.
				int rowNumLocal = rowNum;
				colNum = colNumAll;
				for (int k = 0; k < cfRanges.length; k++) {
					BasicRange rang = cfRanges[k];
					Rectangle cfRange = new Rectangle(rang.c0(), rang.r0(), rang.getColumnCount(), rang.getRowCount());
					// The intersection works on a clone, so cfRange keeps the format's full bounds
					// for the containment tests and formula offsets below.
					Rectangle interRect = SwingUtilities.computeIntersection(sc, sr, saWidth, saHeight,
							(Rectangle) cfRange.clone());
					if (interRect.width == 0 || interRect.height == 0)
						continue;
					// When the source lies wholly inside this range, one block the size of the
					// destination replaces all tiles. The later branches do the same for only the
					// columns or only the rows.
					if ((rowNumLocal != 1 || colNum != 1) && cfRange.x <= sc && cfRange.y <= sr
							&& cfRange.x + cfRange.width >= sc + saWidth
							&& cfRange.y + cfRange.height >= sr + saHeight) {
						// 如果原区域完全在条件格式的当前区域中，则按目标区域的大小来设置复制区域
						interRect.width = daWidth;
						interRect.height = daHeight;
						rowNumLocal = colNum = 1;
					} else if (colNum != 1 && cfRange.x <= sc && cfRange.x + cfRange.width >= sc + saWidth) {
						// 如果原区域的列在条件格式当前区域的列之间，则按目标区域的宽度来复制
						interRect.width = daWidth;
						colNum = 1;
					} else if (rowNumLocal != 1 && cfRange.y <= sr && cfRange.y + cfRange.height >= sr + saHeight) {
						// 如果原区域的行在条件格式当前区域的行之间，则按目标区域的高度来复制
						interRect.height = daHeight;
						rowNumLocal = 1;
					} else if (transposed) {
						// 转置时交换相交区域的宽和高
						int width = interRect.width;
						interRect.width = interRect.height;
						interRect.height = width;
					}
					// The block is clipped, so a copied range never extends past the destination's
					// width or height.
					if (interRect.width > daWidth)
						interRect.width = daWidth;
					if (interRect.height > daHeight)
						interRect.height = daHeight;
					// 在目标区域中根据源区域中的条件格式模板复制格式
					for (int j = 0; j < rowNumLocal; j++) {
						for (int t = 0; t < colNum; t++) {
							int sc1 = 0;
							int sr1 = 0;
							if (transposed) {
								// sr1 and sc1 are offsets added to the intersection's source
								// position. When transposed, the destination row comes from the
								// source column offset, so a cell at column sc+2 lands on row dr+2
								// in tile 0.
								sr1 = dr + j * saWidth + interRect.x - sc - interRect.y;
								sc1 = dc + t * saHeight + interRect.y - sr - interRect.x;
							} else {
								// Without transposing, the destination row is interRect.y + sr1 =
								// dr + j*saHeight + (interRect.y - sr). For example, with sr=2,
								// dr=10, saHeight=3, interRect.y=3 and j=1, the block starts on
								// row 14.
								sr1 = dr + j * saHeight - sr;
								sc1 = dc + t * saWidth - sc;
							}
							// 对条件格式规则的公式进行调整
							CellItemList rule = (CellItemList) cf.getRuleData().clone();
							CellItem[] items = rule.getItems();
							if (items != null) {
								for (int m = items.length - 1; m >= 0; m--) {
									CellItem ci = items[m];
									CellItem item = items[m];
									// 调整公式
									if (item.getValue() instanceof SheetFormula) {
										SheetFormula f = (SheetFormula) item.getValue();
										// The row and column deltas are measured from the format's
										// own origin (cfRange.y, cfRange.x) to the block's
										// destination position.
										item.setValue(FormulaUtil.shiftFormulaCopy(f, sr1 + interRect.y - cfRange.y,
												sc1 + interRect.x - cfRange.x, destSheet, cfRange.y, cfRange.x, false,
												true));
									}
									if (item.getFormula() instanceof SheetFormula) {
										SheetFormula f = (SheetFormula) item.getFormula();
										item.setFormula(FormulaUtil.shiftFormulaCopy(f, sr1 + interRect.y - cfRange.y,
												sc1 + interRect.x - cfRange.x, destSheet, cfRange.y, cfRange.x, false,
												true));
									}
									if (item instanceof GradientColorItem) {
										GradientColorItem gItem = (GradientColorItem) item;
										if (gItem.getMark() instanceof SheetFormula) {
											SheetFormula f = (SheetFormula) gItem.getMark();
											gItem.setMark(FormulaUtil.shiftFormulaCopy(f, sr1 + interRect.y - cfRange.y,
													sc1 + interRect.x - cfRange.x, destSheet, cfRange.y, cfRange.x,
													false, true));
										}
									} else if (item instanceof IconSetItem) {
										IconSetItem iItem = (IconSetItem) item;
										// Only columns 2 and 3 of an icon-set item are checked for
										// formulas here.
										if (iItem.getColumnObject(2) instanceof SheetFormula) {
											SheetFormula f = (SheetFormula) iItem.getColumnObject(2);
											iItem.setColumnValue(2,
													FormulaUtil.shiftFormulaCopy(f, sr1 + interRect.y - cfRange.y,
															sc1 + interRect.x - cfRange.x, destSheet, cfRange.y,
															cfRange.x, false, true));
										}
										if (iItem.getColumnObject(3) instanceof SheetFormula) {
											SheetFormula f = (SheetFormula) iItem.getColumnObject(3);
											iItem.setColumnValue(3,
													FormulaUtil.shiftFormulaCopy(f, sr1 + interRect.y - cfRange.y,
															sc1 + interRect.x - cfRange.x, destSheet, cfRange.y,
															cfRange.x, false, true));
										}
									}
									if (!sameBook) { // 对于非同簿的复制，需要调整格式共享索引
										// A shared attribute from another book must be copied into
										// the destination book's library, and the item then points
										// at the new index.
										int idx = SharedAttrLib.copyAttr(dc2.getSharedAttrLib(),
												dc1.getSharedAttrLib(), 268435484, items[m].getOrder(), 0);
										ci.setOrder(idx);
									}
									items[m].setPos(offset1 + items[m].getPos());
								}

								// A block that already lies inside one of this format's own ranges
								// is not added again, which avoids duplicates when pasting onto
								// the area the format already covers.
								if (!CopyHelper.rangesContainRange(sr1 + interRect.y, sc1 + interRect.x,
										sr1 + interRect.y + interRect.height - 1, sc1 + interRect.x + interRect.width
												- 1, cfRanges)) {
									cfLst.add(new ConditionalFormat(sr1 + interRect.y, sc1 + interRect.x,
											interRect.height, interRect.width, rule));
								}
							}
						}
					}
				}
			}
			if (!undoable) {
				// Without undo, the result of isCoveredBySingleRange chooses between addFormats
				// and appendFormats on the destination's manager.
				boolean needClear = CopyHelper.isCoveredBySingleRange(list, cfLst);
				// Slot 4 of the sheet's functions holds its conditional format manager. It is
				// created on demand when the sheet has none.
				ConditionalFormatManager cfm = (ConditionalFormatManager) destSheet.getFunction(4);
				if (needClear) {
					if (cfm == null) {
						cfm = new ConditionalFormatManager(destSheet);
					}
					cfm.addFormats(cfLst);

				} else {
					if (cfm == null) {
						cfm = new ConditionalFormatManager(destSheet);
					}
					cfm.appendFormats(cfLst);

				}
			} else {
				ConditionalFormatManager cfm = (ConditionalFormatManager) destSheet.getFunction(4);
				if (cfm == null) {
					cfm = new ConditionalFormatManager(destSheet);
				}
				cfm.addFormats(cfLst);
				Vector localLst = destList == null ? new Vector() : destList;
				// The edit carries the snapshot taken before the copy. Type 1 marks it as a
				// conditional-format edit, while the validation methods pass 0.
				return new ExtendEdit.ValidationEdit(destSheet, localLst, 1);
			}
		}
		return null;
	}

	/**
	 * 复制数据有效性
	 **/
	public static UndoEdit2 copyValidations(Worksheet srcSheet, Worksheet destSheet, int sr, int sc, int saHeight, int saWidth,
			int dr, int dc, int daHeight, int daWidth, boolean transposed) {
		// With cloneVector = true, validations replace what the destination held and an undo edit
		// is returned.
		return copyValidationsEx(srcSheet, destSheet, sr, sc, saHeight, saWidth, dr, dc, daHeight, daWidth, transposed,
				true);
	}

	/**
	 * 在 cloneVector 为 false 的情况下，数据有效性不会被 undo
	 */
	static UndoEdit2 copyValidationsEx(Worksheet srcSheet, Worksheet destSheet, int sr, int sc, int saHeight, int saWidth,
			int dr, int dc, int daHeight, int daWidth, boolean transposed, boolean cloneVector) {
		if (RangeOps.isSharingActive(destSheet.getBook())) {
			return null;
		}
		if (srcSheet == null)
			return null;
		Vector list = srcSheet.getValidationVector();
		Vector destList = cloneVector ? destSheet.getValidationVector() : null;
		if (destList != null) {
			destList = (Vector) SheetUtils.deepCopy(destList);
			// The deep copy is wrapped in a new Vector, so the snapshot has its own list object.
			destList = new Vector(destList);
		}

		// Unlike the conditional-format path, these counts are not raised to 1. A destination
		// smaller than the source in either direction gives zero, and nothing is copied.
		int rowNum = transposed ? daHeight / saWidth : daHeight / saHeight;
		int colNum = transposed ? daWidth / saHeight : daWidth / saWidth;
		if (list != null) {
			SpreadsheetBook dc1 = destSheet.getBook();
			SpreadsheetBook dc2 = srcSheet.getBook();
			int count = list.size();
			int rowNumAll = rowNum;
			int colNumAll = colNum;
			for (int i = 0; i < count; i++) {
				rowNum = rowNumAll;
				colNum = colNumAll;
				ValidationRange vr = (ValidationRange) list.get(i);
				Rectangle r = vr.getRectangle();
				Rectangle interRect = SwingUtilities.computeIntersection(sc, sr, saWidth, saHeight, (Rectangle) r.clone());
				if (interRect.width == 0 || interRect.height == 0)
					continue;
				// Same block sizing as for conditional formats, but the resulting block is not
				// clipped to the destination size.
				if ((rowNum != 1 || colNum != 1) && r.x <= sc && r.y <= sr && r.x + r.width >= sc + saWidth
						&& r.y + r.height >= sr + saHeight) {
					// 如果原区域完全在数据有效性的当前区域中，则按目标区域的大小来设置复制区域
					interRect.width = daWidth;
					interRect.height = daHeight;
					rowNum = colNum = 1;
				} else if (colNum != 1 && r.x <= sc && r.x + r.width >= sc + saWidth) {
					// 如果原区域的列在数据有效性当前区域的列之间，则按目标区域的宽度来复制
					interRect.width = daWidth;
					colNum = 1;
				} else if (rowNum != 1 && r.y <= sr && r.y + r.height >= sr + saHeight) {
					// 如果原区域的行在数据有效性当前区域的行之间，则按目标区域的高度来复制
					interRect.height = daHeight;
					rowNum = 1;
				} else if (transposed) {
					// 转置时交换相交区域的宽和高
					int width = interRect.width;
					interRect.width = interRect.height;
					interRect.height = width;
				}
				// 在目标区域中根据源区域中的数据有效性复制
				for (int j = 0; j < rowNum; j++) {
					for (int t = 0; t < colNum; t++) {
						int sc1 = 0;
						int sr1 = 0;
						if (transposed) {
							sr1 = dr + j * saWidth + interRect.x - sc - interRect.y;
							sc1 = dc + t * saHeight + interRect.y - sr - interRect.x;
						} else {
							sr1 = dr + j * saHeight - sr;
							sc1 = dc + t * saWidth - sc;
						}
						// Each tile gets its own clone of the range and its validation, so the
						// source validation's formulas stay unchanged.
						ValidationRange vr1 = (ValidationRange) vr.clone();
						DataValidation vu = vr1.getValidation();

						// 调整公式
						if (vu.getMinimum() instanceof SheetFormula) {
							SheetFormula f = (SheetFormula) vu.getMinimum();
							// moveFormula receives both books and both sheets, so references can
							// be rewritten across books. The shift is measured from the
							// validation's origin (r.y, r.x).
							vu.setMinimum(FormulaUtil.moveFormula(dc1, dc2, f, destSheet, srcSheet, r.y, r.x, // 添加对公式行列偏移量的修正
									sr1 + interRect.y - r.y, sc1 + interRect.x - r.x, true));
						}

						if (vu.getMaximum() instanceof SheetFormula) {
							SheetFormula f = (SheetFormula) vu.getMaximum();
							vu.setMaximum(FormulaUtil.moveFormula(dc1, dc2, f, destSheet, srcSheet, r.y, r.x, // 添加对公式行列偏移量的修正
									sr1 + interRect.y - r.y, sc1 + interRect.x - r.x, true));
						}

						// setRangeValidation is used when an undo snapshot exists. Otherwise the
						// validation is added alongside what is already there.
						if (cloneVector) {
							((Sheet) destSheet).setRangeValidation(sr1 + interRect.y, sc1 + interRect.x,
									interRect.height, interRect.width, vu);
						} else {
							((Sheet) destSheet).addRangeValidation(sr1 + interRect.y, sc1 + interRect.x, interRect.height,
									interRect.width, vu);
						}
					}
				}
			}
			if (cloneVector) {
				Vector localLst = destList == null ? new Vector() : destList;
				return new ExtendEdit.ValidationEdit(destSheet, localLst, 0);
			}
		}
		return null;
	}

	/**
	 * 把源区域的数据有效性复制到目标区域
	 */
	public static UndoEdit2 copyRangeValidations(SheetViewInfo svI, SheetViewInfo tarSvI, boolean transposed) {
		ECompoundEdit edit = new ECompoundEdit();

		Worksheet destSheet = tarSvI.getSheet();
		// Two views are on the same sheet when their book names are equal, with two nulls counting
		// as equal, and their sheet IDs match.
		boolean sameSheet = (svI.getBookName() == null ? tarSvI.getBookName() == null
				: svI.getBookName().equals(tarSvI.getBookName())) && svI.getSheetID() == tarSvI.getSheetID();
		// 不同表或目标区域与原区域无重叠时，清空目标区域的数据有效性
		CopyRange tar = (CopyRange) tarSvI;
		// Both rectangles are built in the same (row, column, rowCount, columnCount) order, so the
		// overlap test stays consistent.
		Rectangle2D destRect = new Rectangle(tar.row, tar.column, tar.rowCount, tar.columnCount);
		if (sameSheet) {
			CopyRange src = (CopyRange) svI;
			// If the source overlaps the destination on the same sheet, the destination is not
			// cleared first, because clearing it would also erase validations the copy still needs
			// to read.
			if (!destRect.intersects(src.row, src.column, src.rowCount, src.columnCount)) {
				edit.addEdit(destSheet.clearRangeValidation(tar.row, tar.column, tar.rowCount, tar.columnCount));
			}
		} else {
			edit.addEdit(destSheet.clearRangeValidation(tar.row, tar.column, tar.rowCount, tar.columnCount));
		}

		Worksheet srcSheet = svI.getSheet();
		CopyRange src = (CopyRange) svI;
		edit.addEdit(copyValidations(srcSheet, destSheet, src.row, src.column, src.rowCount, src.columnCount, tar.row,
				tar.column, tar.rowCount, tar.columnCount, transposed));
		// Ending the compound edit groups the clear and the copy, so they are undone together.
		edit.end();
		return edit;
	}

	/**
	 * 把数据有效性区域从原区域剪切到目标区域
	 */
	static UndoEdit2 moveValidations(Worksheet srcSheet, Worksheet destSheet, int sr, int sc, int dr, int dc, int rowNum,
			int colNum) {

		if (RangeOps.isSharingActive(destSheet.getBook())) {
			return null;
		}

		Vector list = srcSheet.getValidationVector();
		Vector destList = destSheet.getValidationVector();
		if (destList != null) {
			// This snapshot of the destination is what the returned edit restores on undo.
			destList = (Vector) SheetUtils.deepCopy(destList);
			destList = new Vector(destList);
		}

		Vector vectList = destSheet.getValidationVector(); // 获取目标表格数据有效性的vector
		if (list != null) {
			// The source list is cloned, so ranges can be removed and added while looping. The
			// sheet sees the result only through setValidationVector afterwards.
			list = (Vector) list.clone();
			// count is fixed before the loop. Leftover pieces appended to list below lie past
			// count and are not visited again.
			int count = list.size();
			/** 用于存储数据有效性剪切前的状态 **/
			Vector undoVector = new Vector(count);
			for (int i = 0; i < count; i++) {
				ValidationRange vr = (ValidationRange) list.get(i);
				// A clone of every source range is kept before any change, so undo can restore the
				// source sheet.
				undoVector.add(vr.clone());
				Rectangle r = vr.getRectangle();
				Rectangle interRect = SwingUtilities.computeIntersection(sc, sr, colNum, rowNum, (Rectangle) r.clone());
				if (interRect.width == 0 || interRect.height == 0)
					continue;

				if (srcSheet != destSheet) {
					/** 跨sheet的剪切，把相交区域所影响的数据有效性区域删除，并把相交区域的数据有效性添加到目标sheet **/
					vectList = addValidationAt(interRect, dr - sr, dc - sc, (ValidationRange) vr.clone(), vectList);
					// Decrementing i and count after removal keeps the loop on the element that
					// moved into this slot.
					list.remove(i);
					i--;
					count--;
				} else {
					// On one sheet the range is moved in place, becoming just the moved piece at
					// its new position.
					vr.setStartRow(interRect.y + (dr - sr));
					vr.setStartColumn(interRect.x + (dc - sc));
					vr.setRowCount(interRect.height);
					vr.setColumnCount(interRect.width);
				}

				if (!interRect.equals(r)) {
					// Each part of the original range outside the moved area stays behind as a new
					// range. Its validation formulas are shifted by that part's offset from the
					// range's origin.
					Rectangle res[] = SwingUtilities.computeDifference(r, interRect);
					int len = res.length;
					for (int k = 0; k < len; k++) {
						ValidationRange vr1 = new ValidationRange(res[k].y, res[k].x, res[k].height, res[k].width,
								ValidationUtils.copyShifted((DataValidation) vr.getValidation().clone(), res[k].y - r.y, res[k].x
										- r.x));
						list.add(vr1);
					}
				}

				/** 移动原表中剩余的公式 **/
				ValidationUtils.copyShifted(vr.getValidation(), interRect.y - r.y, interRect.x - r.x);

			}
			// The source sheet takes the edited list in one step, after all removals and additions
			// are done.
			srcSheet.setValidationVector(list);
			if (srcSheet != destSheet) {
				destSheet.setValidationVector(vectList);
				ECompoundEdit ccEdit = new ECompoundEdit();
				Vector undoSrcVector = destList == null ? new Vector() : destList;
				// A move across sheets returns one compound edit that restores both the
				// destination snapshot and the source's earlier ranges.
				ccEdit.addEdit(new ExtendEdit.ValidationEdit(destSheet, undoSrcVector, 0));
				ccEdit.addEdit(new ExtendEdit.ValidationEdit(srcSheet, undoVector, 0));
				ccEdit.end();
				return ccEdit;
			} else {
				return new ExtendEdit.ValidationEdit(srcSheet, undoVector, 0);
			}
		}
		return null;
	}
}
