/*
 * Copies cell, row, column and sheet attributes and merges from a clipboard source range onto a
 * destination range, and gathers every change into one compound undo edit. copyRange hands off to
 * copyRangeWithOptions. That method clears destination merges and asks the book whether the
 * operation is allowed. It then copies merges and sends the work either to copySheetAttrs for a
 * whole-sheet source or to copyCellAttrs and the row/column edit helpers, and ends with
 * resetMergeFlags. dropSelection calls copyRange once per selected sheet for drag-and-drop, then
 * fires the change, moves the selection and records the undo step. copyCellAttrs resets and reads
 * the static TrackOperate.trackCount counter.
 */
package emo.ss.model.copy;

import com.android.java.awt.Rectangle;

import app.ui.labels.HistoryLabels;
import app.util.AwManager;
import emo.commonkit.ClassFactory;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.SharedAttrLib;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.ChangeRecord;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss1.EditDispatcher;
import emo.ss.filter.MergeOps;
import emo.ss.filter.RangeOps;
import emo.ss.model.TrackOperate;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.model.undo.SSStateEdit;
import emo.ss1.undo.UndoEdit;
import emo.system.link.ClipItem;

import java.util.Vector;

/*
*实际进行拷贝的操作
*/
public class RangeCopier3 {
	
	/**
	 * Always passes checkEffect as true, so the affected destination rectangle is computed.
	 */
	public static UndoEdit2 copyRange(ClipItem ci, 
    		SheetViewInfo dest, boolean cellRangeOnly, boolean horz) {
		
		return copyRangeWithOptions(ci, dest, cellRangeOnly, horz, true);
	}
	
	
	/**
	 * Returns the compound edit, or null when the destination overlaps a merge or canOperate
	 * refuses the operation. Both source (from ci.getAssistant()) and dest must be CopyRange
	 * instances, because the casts below rely on it.
	 */
	public static UndoEdit2 copyRangeWithOptions(ClipItem ci, SheetViewInfo dest, 
            boolean cellRangeOnly, boolean horz, boolean checkEffect) {
		
		// 由clipboard中获得源范围信息 get the range info from clipboard
		SheetViewInfo source = (SheetViewInfo) ci.getAssistant();

		// Each step adds its undo edit here, so the caller can undo the whole paste as one unit;
		// end() is called before it is returned.
		ECompoundEdit edit = new ECompoundEdit();			

		Worksheet srcSheet = source.getSheet();
		Worksheet dstSheet = dest.getSheet();
		Vector passedRange = null;
		
		if(checkEffect) {
			CopyRange cri = (CopyRange) dest;
			CopyRange cri1 = (CopyRange) source;
			// 受影响的目标范围 the affected dest range
			passedRange = new Vector();
			// The rectangle takes the destination origin and the source size, with inclusive ends:
			// dest at row 4, column 2 with a 3x5 source gives BasicRange(4, 2, 6, 6).
			passedRange.add(new BasicRange(cri.row, cri.column, cri.row + cri1.rowCount - 1,  cri.column + cri1.columnCount - 1));
			
		}
		
		//源的MERGEVECTOR get the MERGEVECTOR of source
		Vector srcMergeVector = null;
		// 为了防止出现NPE异常 条件比较繁琐 prevent NPE, use so many conditions
		if (srcSheet != null && srcSheet.getParent() != null && srcSheet.getMergeVector() != null) {
			// The list is cloned so that later steps that change the sheet's merge list do not
			// change what resetMergeFlags receives at the end.
			srcMergeVector = (Vector) srcSheet.getMergeVector().clone();
		}
		
		// 先消除目标的MERGED，如果他是RECOVERING则不进入STATEMENT
		if (!dstSheet.getParent().isRecovering()) {
			CopyRange cri = (CopyRange) dest;
			
			// Returns before anything is added to edit, so there is nothing to undo on this path.
			if (CopyHelper.hasMergeOverlap(dstSheet, cri.row, cri.column, cri.rowCount + cri.row - 1, cri.columnCount + cri.column - 1)) {
	    		AwManager.showErrorKey("w10008");
				return null;
			}
			//目标 REMOVE对应范围内的MERGED remove the range of MERGE
			edit.addEdit(MergeOps.removeMergesInRange(dstSheet, cri.row, cri.column, cri.row + cri.rowCount - 1, cri.column + cri.columnCount - 1));
		}

		// check dest see if it can be operate
		CopyRange cri = (CopyRange) dest;
		// Inclusive end cells: a 10-row range starting at row 5 ends at row 14.
		BasicRange range = new BasicRange(cri.row, cri.column, cri.row + cri.rowCount - 1, cri.column + cri.columnCount - 1);
		// A non-null result means the operation is refused; the merge removal already in edit is
		// ended and undone so the sheet returns to its earlier state.
		if(dstSheet.getBook().canOperate(new Worksheet[]{dstSheet}, 
		new BasicRange[]{range}, new Object[]{source, 2}, 15, 0) != null) {
			edit.end();
			edit.undo();
			return null;
		}
		
		// 处理合并单元格 process the merged cells
		if (!dest.isSheet()) {
			// Merges are copied cell-wise only when the destination is not a whole sheet.
			edit.addEdit(CellCopyHelper.copyMerges(source, dest, horz));
		}
		// 整体粘贴到WORKSHEET process the row and col attribute
		if (source.isSheet()) {
			// copySheetAttrs returns null when source and destination are the same sheet of the
			// same book.
			UndoEdit2 udEdit = copySheetAttrs(source, dest, cellRangeOnly);
			edit.addEdit(udEdit);
		} else {
			// 处理边界 deal with the boundary
			cri = (CopyRange) dest;
			// Captures the destination attributes before copyCellAttrs writes them, so undo can
			// restore them.
			UndoEdit.RangeAttrEdit raedit = new UndoEdit.RangeAttrEdit(dest.getSheet(), cri.row, cri.column, cri.row + cri.rowCount - 1, cri.column + cri.columnCount - 1);
			edit.addEdit(raedit);
			// 设置所有单元格的样式 use RangeAttrEdit process all the cell
			edit.addEdit(copyCellAttrs(ci, dest, cellRangeOnly, horz));
			CopyRange crs = (CopyRange) source;
			// here the row count is the range we selected so it have no relationship with row and column in copy range
			// if select more than a row or a column
			if (crs.columnCount == 16384 && cri.columnCount == 16384) {
				// Both ranges span 16384 columns, so they are whole rows and row attributes are
				// copied.
				UndoEdit2 undoEdit = CopyAttrEdits.createRowAttrEdit(source, dest, false);
				edit.addEdit(undoEdit);
			} else if (crs.rowCount == 65536 && cri.rowCount == 65536) {
				//针对整列范围改变边界
				UndoEdit2 undoEdit = CopyAttrEdits.createColumnAttrEdit(source, dest, false);
				// Both ranges span 65536 rows, so they are whole columns and column attributes are
				// copied.
				edit.addEdit(undoEdit);
			} else {
				// Partial ranges also get attributes through the cell copy helper.
				CellCopyHelper.copyCellAttributes(source, dest, cellRangeOnly, horz);
			}
		}
		// Receives the merge list as it stood before any change made by this method.
		CellCopyHelper.resetMergeFlags(source, dest, srcMergeVector);
		
		edit.end();
		
		return edit;
	}
	
	/**
	 * Walks the source cells from bottom-right to top-left and maps each to one or more
	 * destination cells by repeating the source block. It has separate branches for a whole-column
	 * destination, a whole-row destination and a general tiled block, plus an early exit for a
	 * whole-sheet destination with uniform source attributes.
	 */
	private static UndoEdit2 copyCellAttrs(ClipItem ci, SheetViewInfo dest, boolean cellRangeOnly, boolean horz) {
		
		Worksheet srcSheet;
		Worksheet dstSheet;
		
		// 由clipboard中获得源范围信息 get the range info from clipboard
		SheetViewInfo source = (SheetViewInfo) ci.getAssistant(); 
		CopyRange destRange = (CopyRange) dest;
		 int startRow = destRange.row;
		 int startColumn = destRange.column;
		 // Inclusive destination bounds; the loops below skip any target past endRow or endColumn.
		 int endRow = startRow + destRange.rowCount - 1;
		 int endColumn = startColumn + destRange.columnCount - 1;
		 CopyRange srcRange = (CopyRange) source;
		 int srcRows = srcRange.rowCount;
		 int srcColumns = srcRange.columnCount;
		 int srcStartRow = srcRange.row;
		 int srcStartCol = srcRange.column;
		 ECompoundEdit edit;
		 // if the source selection is the entire row or column
		 boolean isWhole = false;
		 // A source spanning all 65536 rows or all 16384 columns counts as whole; this controls
		 // the merge-interior skip and the limits on change tracking.
		 if (srcRows == 65536 || srcColumns == 16384) {
			 isWhole = true;
		} 

		 srcSheet = source.getSheet();
		dstSheet = dest.getSheet();
		CellAttrSource srcSharedLib;
		CellAttrSource dstSharedLib;
		edit = new ECompoundEdit();
	
		//源和目标是同一个文件的同一个SHEET
		boolean addBound = source.getBookName() == dest.getBookName() && (srcSheet.getID() == dstSheet.getID());  
		
		boolean inRange = false;
		
		 int sRow = srcStartRow;
		 int sColumn = srcStartCol;
		 int dRow = startRow;
		 int dColumn = startColumn;
		 // 源和目标范围相交 if the src and dest ranges intersect
		 if (new Rectangle(sRow, sColumn, srcRows, srcColumns)
				.intersects(dRow, dColumn, destRange.rowCount, destRange.columnCount)) {
			 //范围是相同的 if dest and src is the same range 
			 if (sRow == dRow && sColumn == dColumn && srcRows == destRange.rowCount && srcColumns == destRange.columnCount) {
				 // An identical source and destination does not count as an overlap.
				 inRange = false;
			} else {
				// 范围相交
				inRange = true;
			}
		}
		 
		if (addBound && inRange) {
			// Called only when the copy is within one sheet and the ranges overlap without being
			// identical.
			source.saveBinder(null);
		}
		
		srcSharedLib = srcSheet.getLibSet();
		
		// Whole-sheet destination: picks one attribute index from the top-left source cell,
		// falling back from cell to row to column to the sheet level, where -1 means none at each
		// level.
		if (dest.isSheet()) {
			
			int destAttrIdx = -1, tmpAttrIdx = -1;
			// 使用源CELL的ATTR then use source cell attr
			tmpAttrIdx = srcSheet.getAttrIndex(sRow, sColumn);
			// 使用源ROW的ATTR then use source row attr
			if (tmpAttrIdx == -1) {
				tmpAttrIdx = srcSheet.getRowAttrIndex(sRow);
			}
			// 使用源COL的ATTR then use source col attr
			if (tmpAttrIdx == -1) {
				tmpAttrIdx = srcSheet.getColAttrIndex(sColumn);
			}
			boolean isUniform = true;
			// 使用源的THIS级ATTR then use source sheet attr
			if (tmpAttrIdx == -1) {
				destAttrIdx = -1;
				destAttrIdx = srcSheet.getAttrIndex();
			} else {
			
				destAttrIdx = tmpAttrIdx;
				// Every source cell is compared with the top-left index; in a 2x2 source, one
				// different cell sets isUniform to false. The break leaves only the inner loop,
				// but isUniform stays false.
				if (srcRows != 1 || srcColumns != 1) {
					for (int row = 0; row < srcRows; row++) {
						for (int column = 0; column < srcColumns; column++) {
							
							tmpAttrIdx = srcSheet.getAttrIndex(sRow + row, sColumn + column);
							if (destAttrIdx != tmpAttrIdx) {
								isUniform = false;
								break;
							}
						}
					}
				}
			}
			
			DCellAttr attr = null;
			if (srcSharedLib != null) {
				// attr stays null when the sheet has no shared library or the library has no entry
				// for the index.
				attr = srcSharedLib.getCellAttr(destAttrIdx);
			}
			// 粘贴时使用到THIS级常规属性
			if (isUniform && attr == null) {
				// 清除目标SHEET的单元格ATTR
				for (int r = dstSheet.getMaxDataRow() - 1; r >= -1; --r) {
					// Both loops count down to -1 inclusive, so index -1 is cleared along with
					// real rows and columns.
					for (int c = dstSheet.getRowEnd(r) - 1; c >= -1; --c) {
						int idx = dstSheet.getAttrIndex(r, c);
						if (idx != -1) {
							dstSheet.setAttrIndex(r, c, -1, 0);
						}
					}
				}
				
				//判断粘贴到范围内是否有效果通过对FONTSIZE是否改变来判断
				boolean fontChanged = attr == null ? false : attr.effectHeight();
				if (fontChanged) {
					edit.addEdit(dstSheet.configRowHeight(startRow, endRow));
				}
				// Covers the whole sheet, rows 0 to 65535 and columns 0 to 16383, and the method
				// returns without running the per-cell loop.
				edit.addEdit(CopyHelper.prepareCellsUndo(dstSheet, 0, 0, 65535, 16383, attr, 0x0004));
				edit.end();
				return edit;
			}
		}
		
		CellAttrSource lib = dstSheet.getLibSet();
		
		//获得目标SHEET Library 将源写入目标时使用
		dstSharedLib = lib;
		
		int nRepartedRows = 0; //repeat rows
		int nRepartedColumns = 0; //repeat columns
		int row, column, attrIdx, tempRow, tempColumn;
		boolean changeFont = false;
		DCellAttr cellAttr;
		CellModel cellModel;
		
		int maxDependentRow = 0, maxDependentColumn = 0;
		
		// With sharing active and range edits not skipped, tracking is limited to the source's
		// data extent, 0-based.
		boolean sharing = RangeOps.isSharingActive(dest.getBook());
		if (sharing && !UndoHelper.skipRangeEdits) {
			maxDependentRow = srcSheet.getMaxDataRow() - 1;
			maxDependentColumn = srcSheet.getMaxDataColumn() - 1;
		}
		
		// The static counter is reset here and read by MultiTrackEdit at the end of this method.
		TrackOperate.trackCount = 0;
		
		//判断源范围的大小，并处理重复问题
		nRepartedRows = horz ? (destRange.rowCount / srcColumns) : (destRange.rowCount / srcRows);
		// Repeat counts use integer division; with horz the source is transposed, so rows are
		// divided by source columns. Example: 6 destination rows and a 2-row source give 3 repeats
		// vertically.
		nRepartedColumns = horz ? (destRange.columnCount / srcRows) : (destRange.columnCount / srcColumns);
		
		// Iterates in reverse, so the first cell visited is the bottom-right one, which the
		// whole-row and whole-column branches use for their one-time clearing.
		for(row = srcRows - 1; row >= 0; row--) {
			for(column = srcColumns - 1; column >= 0; column--) {
				cellModel = source.getCell(null, row, column);
				// With cellRangeOnly, cells without a value keep their destination attributes.
				if(cellRangeOnly && (cellModel == null || cellModel.getCellValue() == null)) {
					continue;
				}
				attrIdx = (cellModel == null) ? -1 : cellModel.getAttrIndex();
				if(attrIdx != -1) {
					cellAttr = srcSharedLib.getCellAttr(attrIdx);
					// 整行整列复制时，处于合并区域内的不复制属性
					if (cellAttr != null && isWhole && cellAttr.isMerge) {
						// On a whole-row or whole-column copy, only the top-left cell of a merge
						// keeps its attribute. With a merge over rows 2-4 and columns 1-3, cell
						// (2,1) keeps it and (3,2) gets -1.
						Vector<BasicRange> vec = source.getSheet().getMergeVector();
						if (vec != null) {
							int size = vec.size();
							for (int i = 0;i < size; i++) {
								BasicRange br = vec.get(i);
								int curRow = sRow + row;
								int curCol = sColumn + column;
								if (br.r0() <= curRow && br.r1() >= curRow && br.c0() <= curCol && br.c1() >= curCol
										&& (curRow != br.r0() || curCol != br.c0())) {
									attrIdx = -1;
									break;
								}
							}
						}
					}
					
				} else {
					cellAttr = null;
				}
				// 根据新的属性判断是否改变字体 when the font change , send msg to sheet to change the height
				if (!changeFont) {
					// Latches to true once set; a cell with no attribute also counts as a font
					// change.
					changeFont = cellAttr != null ? cellAttr.effectHeight() : true;
				}
				//不在同一个文件时转换属性索引
				if (attrIdx != -1 && source.getBookName() != dest.getBookName() && ci.getSourceObjectType() != -1) {
					
					// Across books the index is remapped into the destination book's shared
					// attribute library.
					attrIdx = SharedAttrLib.copyAttr(source.getBook().getSharedAttrLib(), dest.getBook().getSharedAttrLib(), 268435484, attrIdx, 0);
				}
				// 粘贴到全列
				if (nRepartedRows == 65536) {
					// 保证能贴完全列
					if (0 == nRepartedColumns) {
						// Whole-column destination: at least one column repeat is forced, so the
						// paste is not skipped when the destination is narrower than the source.
						nRepartedColumns = 1;
					}
					
					UndoEdit.RangeAttrEdit edit2 = null;
					// A range edit spanning all rows of the destination columns is added on every
					// source cell visit.
					edit.addEdit(edit2 = new UndoEdit.RangeAttrEdit(dstSheet, -1, startColumn, nRepartedRows, endColumn));
					// Existing destination cell attributes in these columns are rewritten once, on
					// the first (bottom-right) source cell only.
					if (row == (srcRows - 1) && column == (srcColumns - 1)) {
						// 处理目标列中已有单元格的属性
						for (int r = dstSheet.getMaxDataRow() - 1; r >= -1; --r) {
							for (int c = startColumn + srcColumns * nRepartedColumns - 1; c >= startColumn; --c) {
								int idx = dstSheet.getAttrIndex(r, c);
								if (idx != -1 && c <= endColumn) {
									dstSheet.setAttrIndex(r, c, ((EditDispatcher) dstSharedLib).getAttrValue(idx, (short) 127), 0);
								}
							}
						}
					}
					
					//贴每列头属性
					for (int i = nRepartedColumns - 1; i >= 0; --i) {
						// Column for repeat i: startColumn 5, srcColumns 2, i 1 and column 0 give
						// 7; columns past endColumn are skipped.
						tempColumn = startColumn + (srcColumns * i) + column;
						if (tempColumn <= endColumn) {
							int tempAttr = dstSheet.getColAttrIndex(tempColumn);
							// The source index is combined with the existing column attribute
							// rather than replacing it.
							int mergedIdx = ((EditDispatcher) dstSharedLib).appendMerge(tempAttr, attrIdx, (short) 127);
							dstSheet.setColAttrIndex(tempColumn, mergedIdx, 1025);
						}
					}
					// 字体属性改变时重新处理该列范围
					if ((cellAttr != null && cellAttr.fontAttrChanged())) {
						edit.addEdit(CopyHelper.prepareCellsUndo(dstSheet, 0, startColumn, 65535, endColumn, 
								cellAttr, 0x0004));
					}
				// 粘贴到整行
				} else if (nRepartedColumns == 16384) {
					// 保证能贴完整行
					if (0 == nRepartedRows) {
						// Whole-row destination: at least one row repeat is forced, as in the
						// column case.
						nRepartedRows = 1;
					}
					
					//保存要贴的行范围 save the row of region to pasted
					edit.addEdit(new UndoEdit.RangeAttrEdit(dstSheet, startRow, -1, endRow, nRepartedColumns));
					// 在清行属性前先将该行的特殊样式清理 clear the speicial style in the row before clear the attr of this row
					if (row == (srcRows - 1) && column == (srcColumns - 1)) {
						// 删除该行范围内单元格的样式
						for (int c = dstSheet.getMaxDataColumn() - 1; c >= -1; --c) {
							// Clears attributes of existing cells in the destination rows once, on
							// the first (bottom-right) source cell, before the row attributes are
							// set.
							for (int r = startRow + srcRows * nRepartedRows - 1; r >= startRow; --r) {
								int idx = dstSheet.getAttrIndex(r, c);
								if (idx != -1 && r <= endRow) {
									dstSheet.setAttrIndex(r, c, -1, 0);
								}
							}
						}
					}
					
					for (int i = nRepartedRows - 1; i >= 0; --i) {
						tempRow = startRow + (srcRows * i) + row;
						if (tempRow <= endRow) {
							// Sets the row attribute for each repeat that falls within endRow.
							dstSheet.setRowAttrIndex(tempRow, attrIdx, 1025);
						}
					}
					
					edit.addEdit(CopyHelper.prepareCellsUndo(dstSheet, startRow, 0, endRow, 16383, 
							cellAttr, 0x0004));
					
				} else {
					// m runs to nRepartedRows inclusive, one step past the full tiles, so a
					// partial tile is filled. Example: 5 destination rows from row 0 and a 2-row
					// source: m 0, 1, 2 give offsets 0, 2, 4, and source row 1 at m 2 lands on 5
					// and is skipped.
					for (int m = nRepartedRows; m >= 0; --m) {
						tempRow = horz ? startRow + (srcColumns * m) + column : startRow + (srcRows * m) + row;
						if (tempRow > endRow){
							continue;
						}
						for (int n = nRepartedColumns; n >= 0; --n) {
							tempColumn = horz ? startColumn + (srcRows * n) + row : startColumn + (srcColumns * n) + column;
							if (tempColumn > endColumn) {
								continue;
							}
							{	
								Object explainInfo;
								// Destination cells holding a ComposeElement get a per-cell
								// prepareCellsUndo before their attribute changes.
								if ((explainInfo = (dstSheet.getCellValue(tempRow, tempColumn))) instanceof ComposeElement) {
									edit.addEdit(CopyHelper.prepareCellsUndo(dstSheet, 
											tempRow, tempColumn, tempRow, tempColumn, 
											cellAttr, 0x0004));
								}
								// A source cell without an attribute, over a destination with an
								// entire-attribute index of 1 or more, sets -2 instead of -1,
								// except for whole-row or whole-column sources.
								if (attrIdx <= -1 && (dstSheet.getEntireAttrIndex(tempRow, tempColumn) >= 1
										&& (srcRows != 65536 && srcColumns != 16384))) {
									
									dstSheet.setAttrIndex(tempRow, tempColumn, -2, 1024);
								} else {
									// Writes only when the index differs.
									if (attrIdx != dstSheet.getAttrIndex(tempRow, tempColumn)) {
										
										dstSheet.setAttrIndex(tempRow, tempColumn, attrIdx, 1024);
									}
								}
								
								if (sharing && !UndoHelper.skipRangeEdits){
								
									// 整行整列复制时，超出源数据范围的不记录修订
									if ((srcRows == 65536 || srcColumns == 16384) 
											&& (tempColumn > maxDependentColumn || tempRow > maxDependentRow)) {
										// Cells past the source data extent are not recorded as
										// tracked changes on whole-row or whole-column copies.
										continue;
									}
									
									// The record is built through the class factory, with the
									// current cell value passed as both old and new value.
									ChangeRecord changeRecord = (ChangeRecord) ClassFactory.newInstance("emo.ss.model.data.TrackObject", HistoryLabels.cellChange, dest.getSheetID(), dstSheet.getCellValue(tempRow, tempColumn), dstSheet.getCellValue(tempRow, tempColumn), tempRow, tempColumn, dest.getBook());
									int flag = TrackOperate.recordTrackChange(dest.getBook(), changeRecord);
									edit.addEdit(new ExtendEdit.OthersAttrEdit(dstSheet, 
											tempRow, tempColumn, tempRow, tempColumn, 16249));
									// The flag from recordTrackChange is stored in the extended
									// attribute after its undo edit is queued.
									dstSheet.setExtAttrIndex(tempRow, tempColumn, 16249, flag);
									
								}
							}
						}
					}
				}
				
			}
		}

		
		
		// 字体影响行高时重新计算行高
		if (changeFont) {
			// Row heights are recomputed once, over the destination rows, after every cell is
			// written.
			edit.addEdit(dstSheet.configRowHeight(startRow, endRow));
		}

		if (sharing) {
			// Wraps the count gathered by recordTrackChange calls into one undo edit, then resets
			// the counter and the warning flag for the next operation.
			TrackOperate.MultiTrackEdit trackFlag = new TrackOperate.MultiTrackEdit(dest.getBook(), TrackOperate.trackCount);
			edit.addEdit(trackFlag);
			TrackOperate.trackCount = 0;
			TrackOperate.warnedTooMany = false;
		}
		
		edit.end();
		
		return edit;
	}
	
	
	/*
	 *写入整个WORKSHEET
	 * */
	//针对整体粘贴
	private static UndoEdit2 copySheetAttrs(SheetViewInfo source, SheetViewInfo dest, boolean cellRangeOnly) {
		
		
		// 在同文件同SHEET拷贝则直接返回
		if ((source.getBookName() == dest.getBookName()) && (source.getSheetID() == dest.getSheetID())) {
			// Same book and same sheet: no edit is produced.
			return null;
		}
		
		// Replaces the destination's sheet, column, row and cell attributes and its merge list
		// with those of the source sheet, remapping indexes when the books differ.
		Worksheet srcSheet = source.getSheet();
		Worksheet dstSheet = dest.getSheet();
		
		ECompoundEdit edit = new ECompoundEdit();
		
		int attrIdx = srcSheet.getAttrIndex();
		// Extent is the larger of both sheets, clamped to row 65535 and column 16383, so leftover
		// destination cells are included.
		int destMaxRow = Math.max(dstSheet.getMaxRow(), srcSheet.getMaxRow());
		if (destMaxRow > 65535) {
			destMaxRow = 65535;
		}
		int destMaxCol = Math.max(dstSheet.getMaxColumn(), srcSheet.getMaxColumn());
		if (destMaxCol > 16383) {
			destMaxCol = 16383;
		}
		int cellIdx;
		// The range and origin edits are added before any write, so undo sees the earlier state.
		edit.addEdit(new UndoEdit.RangeAttrEdit(dest.getSheet(), -1, -1, destMaxRow, destMaxCol));
		//保存
		edit.addEdit(new UndoEdit.OriginEdit(dstSheet));
		// 同文档不转化
		if ((source.getBookName() != dest.getBookName()) && attrIdx != -1) {
			
			// 来源与不同的文档则转化
			attrIdx = SharedAttrLib.copyAttr(srcSheet.getParent().getSharedAttrLib(), 
					dest.getBook().getSharedAttrLib(), 268435484, attrIdx, 0);
		}
		dstSheet.setAttrIndex(attrIdx);
		
		// 贴列属性、行属性和单元格属性
		for (int r = destMaxCol; r >= 0; --r) {
			// The outer r runs over columns and the inner c over rows; column attributes are
			// written when c equals destMaxRow and row attributes when r equals destMaxCol, so
			// each is written exactly once.
			for (int c = destMaxRow; c >= 0; --c) {
				if (c == destMaxRow) {
					int colAttrIdx = srcSheet.getColAttrIndex(r);
					if ((source.getBookName() != dest.getBookName()) && colAttrIdx != -1) {
						
						// 来源与不同的文档则转化
						colAttrIdx = SharedAttrLib.copyAttr(srcSheet.getParent().getSharedAttrLib(), 
								dest.getBook().getSharedAttrLib(), 268435484, colAttrIdx, 0);
					}
					
					if (colAttrIdx != -1) {
						dstSheet.setColAttrIndex(r, colAttrIdx, 1024);
					}
				}
				if (r == destMaxCol) {
					// 贴 行属性
					int rowAttrIdx = srcSheet.getRowAttrIndex(c);
					if ((source.getBookName() != dest.getBookName()) && rowAttrIdx != -1) {
						
						// 来源与不同的文档则转化
						rowAttrIdx = SharedAttrLib.copyAttr(srcSheet.getParent().getSharedAttrLib(), 
								dest.getBook().getSharedAttrLib(), 268435484, rowAttrIdx, 0);
					}
					
					if (rowAttrIdx != -1) {
						dstSheet.setRowAttrIndex(c, rowAttrIdx, 1024);
					}
				}
				// Called as (row, column), here c then r.
				CellModel srcCell = srcSheet.getCell(c, r);
				if (cellRangeOnly && (srcCell == null || srcCell.getCellValue() == null)) {
					continue;
				}
				
				cellIdx = (srcCell == null) ? -1 : srcCell.getAttrIndex();
				if ((source.getBookName() != dest.getBookName()) && (cellIdx != -1)) {
					
					// 来源与不同的文档则转化
					cellIdx = SharedAttrLib.copyAttr(srcSheet.getParent().getSharedAttrLib(), 
							dest.getBook().getSharedAttrLib(), 268435484, cellIdx, 0);
				}
				
				if (cellIdx != -1){
					dstSheet.setAttrIndex(c, r, cellIdx, 1024);
				}
				
			}
		}
		// The merge edit is queued before the list is replaced; the deep copy keeps the two sheets
		// from sharing merge objects.
		edit.addEdit(new UndoEdit.MergeEdit(dstSheet));
		
		dstSheet.setMergeVector((Vector) SheetUtils.deepCopy(srcSheet.getMergeVector()));
		
		edit.end();
		return edit;
	}
	
	
	/**
	 * 拖放选定区域
	 *@param bgnRow  pick up row
	 *@param bgnColumn pick up column
	 *@param rowLen row count
	 *@param colLen column count
	 *@param startRow dnd to row
	 *@param startColumn dnd to column
	 *@param docSelFrom source book
	 *@param docSelTo target book
	 */
	public static boolean dropSelection(int bgnRow, int bgnColumn, 
			int rowLen, int colLen, 
			int startRow, int startColumn, 
			SpreadsheetBook docSelFrom, SpreadsheetBook docSelTo) {
		
		// Drops a rowLen x colLen block from (bgnRow, bgnColumn) onto (startRow, startColumn),
		// once for every selected sheet; returns false on error after undoing partial work.
		int bgnR = bgnRow, bgnC = bgnColumn, endR = bgnR + rowLen - 1, endC = bgnC + colLen - 1;
		BasicRange origSelVector = null;

		origSelVector = new BasicRange(startRow, startColumn, startRow + rowLen - 1, startColumn + colLen - 1);
		Vector<BasicRange> rangeVector = new Vector<BasicRange>();
		rangeVector.add(origSelVector);
		
		String srcFileName = docSelFrom.getBookName();
		String tarFileName = docSelTo.getBookName();

		// The earlier selection is kept so the undo state can restore it.
		Vector olgSelVector = docSelTo.getSelectVector();
		int sheetID = 0;
		int[] oldSelID = docSelFrom.getSelectID();		
		int sheetIndex = docSelTo.getSheetIndex(docSelTo.getSheet()) ;
		int[] sheetIndexInTarget = new int[ oldSelID.length ];
		// Across books, the selected sheets map onto consecutive sheets from the active one; if
		// any is missing, an error is shown and no edit is made.
		sheetIndexInTarget[0] = sheetIndex ;
		if (srcFileName != tarFileName) {
			for ( int i = 1 ; i < oldSelID.length; i ++ ) {
				if (docSelTo.getSheetFromIndex(sheetIndex + i) == null) {
					AwManager.showErrorKey("w10005");
					return false;
				}
				sheetIndexInTarget[i] = sheetIndex + i;
				
			}
			
			docSelTo.setSelectSheetsIndex(sheetIndexInTarget);
		} else {
			// Within one book the target's current sheet selection is reused.
			sheetIndexInTarget = docSelTo.getSelectSheetsIndex() ;
		}
		
		ECompoundEdit edit = new ECompoundEdit();
		Worksheet[] tar = new Worksheet[oldSelID.length];
		Worksheet[] src = new Worksheet[oldSelID.length];
		
		for (int i = oldSelID.length - 1; i >= 0; i--) {
			sheetID = oldSelID[i];

			tar[i] = docSelFrom.getSheet(sheetID);
			// tar holds sheets of docSelFrom and src holds sheets of docSelTo, and fireFunChanged
			// below receives them in that pairing.
			src[i] = docSelTo.getSheetFromIndex(sheetIndexInTarget[i]);
			int dstSheetID = src[i].getID();
			
			ClipItem cc = CopyHelper2.createClipItem(srcFileName, sheetID, bgnR, bgnC, rowLen, colLen);
			SheetViewInfo svi = CopyHelper2.createRange(tarFileName, dstSheetID, startRow, startColumn, rowLen, colLen);

			// Success is the literal "CORRECT", compared by reference; any other tag is an error
			// key, and edits already made for other sheets are undone.
			String tag = svi.pastable((byte) -1);
			// 是否可粘贴操作
			if (tag != "CORRECT") {
				AwManager.showErrorKey(tag);
				edit.end();
				edit.undo();
				return false;
			}
			
			edit.addEdit(copyRange(cc, svi, false, false));
		}
		
		
		// Reports both the destination rectangle and the source rectangle, along with the whole
		// compound edit.
		docSelTo.fireFunChanged(src, new BasicRange[]{origSelVector}, tar, new BasicRange[]{new BasicRange(bgnR, bgnC, endR, endC)}, Integer.valueOf(3), 15, false, edit);
		
        CopyHelper2.finishPaste();
        if (docSelTo.getSheet() != null) {
        	docSelTo.getSheet().fireEvents(1073741824L);
        }
		// The dropped area becomes the new selection.
		docSelTo.setSelectVector(rangeVector, true); ////选定拖拽要改变的区域

		edit.end();
		UndoHelper.recordEdit(edit,docSelTo, "拖放");
		// After recording, the top undo edit is cast to SSStateEdit and gets the old and new
		// selections, so undo and redo restore them.
		ECompoundEdit deleteEdit = (ECompoundEdit) UndoHelper.getCurrentUndoManager().editToBeUndone();
		if(deleteEdit!=null)
			((SSStateEdit)deleteEdit).setSelectVector(olgSelVector, rangeVector);

		return true;
	}
	
	
	
	
}
