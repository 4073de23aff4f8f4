/*
 * Keeps paste-link records in step with row and column insertions and deletions, and opens or
 * removes the link at a cell. A worksheet's auxiliary sheet holds link objects in column 80 and
 * link addresses in column 79. shiftColumns and shiftRows walk both columns, rewrite each affected
 * range, drop records whose range is wholly deleted, and gather every change into one
 * ECompoundEdit for undo. The public insert and delete methods only pick the arguments; whole-row
 * and whole-column calls start the other axis at 0 with a count of 0x4000. Selection is locked
 * through PasteLinkFlags while a shift runs.
 */
package emo.ss.pastelink;

import app.util.AwManager;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.PasteLinkFactory;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.system.link.pastelink.DocumentLink;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.system.link.pastelink.PasteLinkSheet;
import emo.system.link.pastelink.PasteLinkUtils;

import java.util.Vector;

/**
 * Static helpers only; nothing is kept between calls, so each call reads the link records afresh
 * from the auxiliary sheet.
 */
public class LinkShifter {

	/**
	 * Adjusts link ranges for a block of colCount columns starting at col, limited to rows
	 * row..row+rowCount-1. A link is changed only when that row span covers all of its rows.
	 * bInsert chooses between moving ranges right (insert) and moving, shrinking or removing them
	 * (delete). Returns the ended compound edit that holds per-link range edits and removal edits.
	 */
	private static  UndoEdit2 shiftColumns(SpreadsheetBook book, Worksheet sheet,
			int row, int col, int rowCount, int colCount, boolean bInsert) {
		PasteLinkFlags.setSelectionLocked(true);

		DoorsSheet hostSheet = sheet.getAuxSheet();
		ECompoundEdit result = new ECompoundEdit();
		PasteLinkFactory linkMgr = book.getLinkManager();
		
		// The count bounds the scan; empty slots and other values are passed over by the
		// instanceof test.
		int columns = hostSheet.getColumnCount(80);  // array coulmn(link object)
		for (int ii = 0; ii < columns; ii++) {
			Object obj = hostSheet.getCellObject(80, ii);
			if (obj instanceof SSLinkObject) {
				SSLinkObject linkObj = (SSLinkObject) obj;

				BasicRange oldRange = linkObj.getRange();
				// The clone is edited so that oldRange keeps the pre-shift bounds for the undo
				// record built below.
				BasicRange linkRange = (BasicRange) oldRange.clone();
				
				int startRow = linkRange.getStartRow();
				int startCol = linkRange.getStartColumn();
				int endRow = linkRange.getEndRow();
				int endCol = linkRange.getEndColumn();
				
				// Last row and column of the affected block, inclusive; for example, row 0 with
				// rowCount 0x4000 gives endShiftRow 0x3FFF.
				int endShiftRow = row + rowCount -1;
				int endShiftCol = col + colCount -1;
				
				/** link range ends before the first shifted column, so it is not affected */
				if (col > endCol) {
					continue;
				}
				
				// The block starts at or left of the link. An insert moves the whole range right:
				// columns 5..8 with 2 columns inserted at 3 become 7..10.
				if (col <= startCol && row <= startRow && endShiftRow >= endRow) {
					if (bInsert) {
						linkRange.setStartColumn(startCol + colCount);
						linkRange.setEndColumn(endCol + colCount);
					} else {
						// The deleted block lies wholly left of the link, so the range slides left
						// by colCount: deleting columns 3..4 moves 5..8 to 3..6.
						if (endShiftCol < startCol) {
							linkRange.setStartColumn(startCol - colCount);
							linkRange.setEndColumn(endCol - colCount);
							
						} else if (endShiftCol >= endCol) {
							// The deleted block covers the whole link, so the record is removed
							// from its slot and its source is deleted. The continue skips the
							// range update and undo record below.
							result.addEdit(((SSLinkManager) linkMgr)
									.removeLinkObject(linkObj));
							UndoEdit2 edit = linkObj.sourceDelete();
							result.addEdit(edit);
							continue;
							
						} else {
							// The deletion removes the left part of the link, which now starts at
							// col and loses colCount columns from its end. For example, deleting
							// columns 4..5 from 5..8 gives 4..6.
							linkRange.setStartColumn(col);
							linkRange.setEndColumn(endCol - colCount);
						}
					}
				} else if (col > startCol && row <= startRow && endShiftRow >= endRow) {
					// The block starts inside the link, so only the end moves. When the block runs
					// past the end, a delete trims the link to end at col-1: deleting columns
					// 6..10 from 5..8 leaves 5..5. An insert widens it by colCount.
					if (endShiftCol > endCol) {
						if (bInsert) {
							linkRange.setEndColumn(endCol + colCount);
							
						} else {
							 linkRange.setEndColumn(col - 1);
						}
					} else {
						// The block lies inside the link, so the end grows or shrinks by colCount:
						// deleting columns 6..7 from 5..8 leaves 5..6.
						if (bInsert) {
							linkRange.setEndColumn(endCol + colCount);
						} else {
							linkRange.setEndColumn(endCol - colCount);
						}
					}
				}

				// Every link not skipped above reaches this point, including links that no branch
				// changed. Those links still get an undo record whose old and new ranges are
				// equal.
				linkObj.setRange(linkRange); 
				// Links of type 9 also have their linked targets refreshed through the parent
				// book's link manager so that the targets follow the new range.
				if (linkObj.getLinkType() == 9) {
					DoorsWorkbook binder = book.getParent();
					PasteLinkSheet manager = binder.getLinkManager();
					manager.updateLinkedTargets(linkObj);
				}
				hostSheet.modifyCellObject(80,  // array coulmn(link object)
						ii, linkObj);
				// The sheet ID and source book name are passed as both the old and the new value,
				// so undo and redo change only the range.
				SSLinkUndoEdit edit = new SSLinkUndoEdit(linkObj, 
						oldRange, linkRange, 
						linkObj.getSheetID(), linkObj.getSheetID(),
						linkObj.getSourceBinderName(), linkObj.getSourceBinderName());
				result.addEdit(edit);
			}
		} // for

		// Second pass over link addresses. Each address holds a list of ranges, and they are
		// adjusted in place with the same rules as the first pass.
		columns = hostSheet.getColumnCount(79);  // array coulmn(link address)
		for (int ii = 0; ii < columns; ii++) {
			Object obj = hostSheet.getCellObject(
					79, ii);
			if (obj instanceof SSLinkAddress) {
				SSLinkAddress linkAddr = (SSLinkAddress) obj;
				Vector<BasicRange> sRanges = linkAddr.getRanges();
				
				if (sRanges != null && sRanges.size() > 0) {
					// Every visited range is cloned here before any change or removal, so tRanges
					// ends up as a copy of the original list for undo.
					Vector<BasicRange> tRanges = new Vector<BasicRange>(sRanges.size());
					boolean modified = false;
					
					for (int jj = 0; jj < sRanges.size(); jj++) {
						// rg is the live list element, so the setters below change the address's
						// own list.
						BasicRange rg = sRanges.get(jj);
						tRanges.add((BasicRange) rg.clone());
						
						int startRow = rg.getStartRow();
						int endRow = rg.getEndRow();
						int startCol = rg.getStartColumn();
						int endCol = rg.getEndColumn();
					
						int endShiftRow = row + rowCount -1;
						int endShiftCol = col + colCount -1;

						/** link address range ends before the first shifted column, so go to next range */
						if (col > endCol) {
							continue;
						}
						
						if (col <= startCol && row <= startRow && endShiftRow >= endRow) {
							if (bInsert) {
								rg.setStartColumn(startCol + colCount);
								rg.setEndColumn(endCol + colCount);
							} else {
								if (endShiftCol < startCol) {
									rg.setStartColumn(startCol - colCount);
									rg.setEndColumn(endCol - colCount);
								} else if (endShiftCol >= endCol) {
									// Removing the range shifts later elements down, so jj is
									// stepped back to visit the element that now sits at this
									// index. An undo edit for the list as it stands now is added
									// at once.
									sRanges.remove(rg);
									jj--;
									SSLinkUndoEdit edit = new SSLinkUndoEdit(
											linkAddr, tRanges, (Vector<BasicRange>) sRanges.clone());
									result.addEdit(edit);
								} else {
									rg.setStartColumn(col);
									rg.setEndColumn(endCol - colCount);
								}
							}
							// This is also set when a delete removed the range, so the empty-list
							// check below still runs.
							modified = true;
							
							
						} else if (col > startCol && row <= startRow && endShiftRow >= endRow) {
							if (endShiftCol > endCol) {
								if (bInsert) {
									rg.setEndColumn(endCol + colCount);
									modified = true;
									
								} else {
									 rg.setEndColumn(col - 1);
									 modified = true;
								}
							} else {
								if (bInsert) {
									rg.setEndColumn(endCol + colCount);
								} else {
									rg.setEndColumn(endCol - colCount);
								}
								modified = true;
							}
						}
					} // for
						
					// An address left with no ranges is dropped: its target is deleted and the
					// manager clears its slot. Otherwise the new list is stored, recorded for
					// undo, and written back to the same slot.
					if (modified) {
						if (sRanges.size() == 0) {
							result.addEdit(linkAddr.targetDelete(null));
							result.addEdit(((SSLinkManager) linkMgr).removeLinkAddress(linkAddr));
						} else {
							linkAddr.setRanges(sRanges);
							SSLinkUndoEdit edit = new SSLinkUndoEdit(
									linkAddr, tRanges, sRanges);
							result.addEdit(edit);
							hostSheet.modifyCellObject(
									79, ii, linkAddr);
						}
					}
				}
			}
		} // for

		// The lock is released only after both passes. end() closes the compound edit before it is
		// returned.
		PasteLinkFlags.setSelectionLocked(false);
		result.end();
		
		return result;
	}

	/**
	 * Mirrors shiftColumns with rows and columns swapped. A link is changed only when the column
	 * span col..col+colCount-1 covers all of its columns. Ranges move down on insert, and on
	 * delete they move up, shrink or are removed.
	 */
	private static UndoEdit2 shiftRows(SpreadsheetBook book, Worksheet sheet,
			int row, int col, int rowCount, int colCount, boolean bInsert) {
		PasteLinkFlags.setSelectionLocked(true);

		DoorsSheet hostSheet = sheet.getAuxSheet();
		PasteLinkFactory linkMgr = book.getLinkManager();
		ECompoundEdit result = new ECompoundEdit();
		
		int columns = hostSheet.getColumnCount(80);  // array coulmn(link object)
		for (int ii = 0; ii < columns; ii++) {
			Object obj = hostSheet.getCellObject(80, ii);
			if (obj instanceof SSLinkObject) {
				SSLinkObject linkObj = (SSLinkObject) obj;

				BasicRange oldRange = linkObj.getRange();
				BasicRange linkRange = (BasicRange) oldRange.clone();

				int startRow = linkRange.getStartRow();
				int endRow = linkRange.getEndRow();
				int startCol = linkRange.getStartColumn();
				int endCol = linkRange.getEndColumn();
				
				int endShiftRow = row + rowCount -1;
				int endShiftCol = col + colCount -1;
				
				/** link range ends above the first shifted row, so it is not affected */
				if (row > endRow) {
					continue;
				}
				
				// Worked delete case: rows 10..12 with 3 rows deleted at 4 give endShiftRow 6,
				// which is less than 10, so the range becomes 7..9.
				if (row <= startRow && col <= startCol && endShiftCol >= endCol) {
					if (bInsert) {
						linkRange.setStartRow(startRow + rowCount);
						linkRange.setEndRow(endRow + rowCount);
					} else {
						if (endShiftRow < startRow) {
							linkRange.setStartRow(startRow - rowCount);
							linkRange.setEndRow(endRow - rowCount);
						} else if (endShiftRow >= endRow) {
							result.addEdit(((SSLinkManager) linkMgr)
									.removeLinkObject(linkObj));
							UndoEdit2 edit = linkObj.sourceDelete();
							result.addEdit(edit);
							continue;
						} else {
							// The deletion removes the top of the link: deleting rows 9..10 from
							// 10..12 gives start 9 and end 12-2 = 10.
							linkRange.setStartRow(row);
							linkRange.setEndRow(endRow - rowCount);
						}
					}
				} else if (row > startRow && col <= startCol && endShiftCol >= endCol) {
					if (endShiftRow > endRow) {
						if (bInsert) {
							linkRange.setEndRow(endRow + rowCount);
						} else {
							 // The block starts inside the link and runs past its end, so the link
							 // keeps rows startRow..row-1.
							 linkRange.setEndRow(row -1);
						}
					} else {
						if (bInsert) {
							linkRange.setEndRow(endRow + rowCount);
						} else {
							linkRange.setEndRow(endRow - rowCount);
						}
					}
				}
				// As in shiftColumns, every link not skipped gets a range update and an undo
				// record, even when its range did not change.
				linkObj.setRange(linkRange);
				if (linkObj.getLinkType() == 9) {
					DoorsWorkbook binder= book.getParent();
					PasteLinkSheet manager = binder.getLinkManager();
					manager.updateLinkedTargets(linkObj);
				}

				SSLinkUndoEdit edit = new SSLinkUndoEdit(linkObj, 
						oldRange, linkRange, 
						linkObj.getSheetID(), linkObj.getSheetID(),
						linkObj.getSourceBinderName(), linkObj.getSourceBinderName());
				result.addEdit(edit);
			}
		} // for

		// Second pass over link addresses, with the same per-range rules as the first pass.
		columns = hostSheet.getColumnCount(79);  // array coulmn(link address)
		for (int ii = 0; ii < columns; ii++) {
			Object obj = hostSheet.getCellObject(
					79, ii);
			if (obj instanceof SSLinkAddress) {
				SSLinkAddress linkAddr = (SSLinkAddress) obj;
				Vector<BasicRange> sRanges = linkAddr.getRanges();
				if (sRanges != null && sRanges.size() > 0) {
					Vector<BasicRange> tRanges = new Vector<BasicRange>(sRanges.size());
					boolean modified = false;
					
					for (int jj = 0; jj < sRanges.size(); jj++) {
						BasicRange rg = sRanges.get(jj);
					
						tRanges.add((BasicRange) rg.clone());
						
						int startRow = rg.getStartRow();
						int endRow = rg.getEndRow();
						int startCol = rg.getStartColumn();
						int endCol = rg.getEndColumn();
					
						int endShiftRow = row + rowCount -1;
						int endShiftCol = col + colCount -1;

						/** link address range ends above the first shifted row, so go to next range */
						if (row > endRow) {
							continue;
						}
						
						if (row <= startRow && col <= startCol && endShiftCol >= endCol) {
							if (bInsert) {
								rg.setStartRow(startRow + rowCount);
								rg.setEndRow(endRow + rowCount);
							} else {
								if (endShiftRow < startRow) {
									rg.setStartRow(startRow - rowCount);
									rg.setEndRow(endRow - rowCount);
									
								} else if (endShiftRow >= endRow) {
									// Stepping jj back keeps the element that moved into this
									// index from being skipped.
									sRanges.remove(rg);
									jj--;
									SSLinkUndoEdit edit = new SSLinkUndoEdit(
											linkAddr, tRanges, (Vector<BasicRange>) sRanges.clone());
									result.addEdit(edit);
									
								} else {
									rg.setStartRow(row);
									rg.setEndRow(endRow - rowCount);
								}
							}
							modified = true;
							
						} else if (row > startRow && col <= startCol && endShiftCol >= endCol) {
							if (endShiftRow > endRow) {
								if (bInsert) {
									rg.setEndRow(endRow + rowCount);
									modified = true;
								} else {
									 rg.setEndRow(row - 1);
									 modified = true;
								}
							} else {
								if (bInsert) {
									rg.setEndRow(endRow + rowCount);
								} else {
									rg.setEndRow(endRow - rowCount);
								}
								modified = true;
							}
						}
					}
					
					// An address whose list became empty is removed together with its target;
					// otherwise the list is stored, recorded and written back.
					if (modified) {
						if (sRanges.size() == 0) {
							result.addEdit(linkAddr.targetDelete(null));
							result.addEdit(((SSLinkManager) linkMgr).removeLinkAddress(linkAddr));
						} else {
							linkAddr.setRanges(sRanges);
							SSLinkUndoEdit edit = new SSLinkUndoEdit(
									linkAddr, tRanges, sRanges);
							result.addEdit(edit);
							hostSheet.modifyCellObject(
									79, ii, linkAddr);
						}
					}
				}
			}
		}
		// The lock is released after both passes, and the edit is closed before it is returned.
		PasteLinkFlags.setSelectionLocked(false);
		result.end();
		
		return result;
	}

	/**
	 * Acts on the first link address whose ranges touch the single cell (row, col); it returns -1
	 * when there is none. With bRemoveLink it disconnects the addresses and deletes the 1x1 link
	 * range there. With popDlg it first asks and acts only on option 0, then returns the dialog
	 * result; without popDlg it returns -1. Otherwise it finds the source book by name and
	 * navigates to the target. A message is shown if the book is missing or navigation throws, and
	 * both cases return 2.
	 */
	public static int openLinkAt(Worksheet sheet, int row, int col,
			boolean bRemoveLink, boolean popDlg) {
		int colnum = findLinkAddressIndex(sheet, row, col, 1, 1);
		if (colnum < 0) {
			return -1;
		}

		DocumentLink addr = (SSLinkAddress) sheet.getAuxSheet().getCellObject(
				79, colnum);
		if (addr == null) {
			return -1;
		}
		
		if (bRemoveLink) {
			if (popDlg) {
				int option = AwManager.showErrorKey("w20430");
				if (option == 0) {
					PasteLinkHelper.disconnectAddresses(sheet, row, col);
					PasteLinkHelper.updateLinkRange(sheet.getBook(), sheet, row,
							col, 1, 1, false);
				}
				
				return option;
			} else {
				PasteLinkHelper.disconnectAddresses(sheet, row, col);
				PasteLinkHelper.updateLinkRange(sheet.getBook(), sheet, row,
						col, 1, 1, false);
				return -1;
			}
		}
		
		DoorsWorkbook binder = PasteLinkUtils.findBinderByName(addr
				.getSourceBinderName());
		if (binder == null) {
			AwManager.showTitledDialog("w10685", addr.getSourceBinderName(),
					"");
			return 2;
		}

		try {
			binder.getLinkManager().gotoTarget(addr, true);
		} catch (Exception e) {
			AwManager.showErrorKey("w10507");
		}
		
		return 2;
	}

	/**
	 * Always asks before removing. The result is false whenever openLinkAt returns 2, which
	 * includes every navigation attempt.
	 */
	public static boolean tryOpenLinkAt(Worksheet sheet, int row, int col,
			boolean bRemoveLink) {
		return openLinkAt(sheet, row, col, bRemoveLink, true) != 2;
	}

	/**
	 * Whole-column delete: starting at row 0 with rowCount 0x4000 makes endShiftRow 0x3FFF, so the
	 * row-span test passes for links ending at or before that row.
	 */
	public static UndoEdit2 deleteColumns(SpreadsheetBook book,
			Worksheet sheet, int col, int colCount) {
		return shiftColumns(book, sheet, 0, col, 0x4000, colCount, false);
	}
	
	public static UndoEdit2 deleteColumnRange(SpreadsheetBook book,
			Worksheet sheet, int row, int col, 
			int rowCount, int colCount) {
		return shiftColumns(book, sheet, row, col, rowCount, colCount, false);
	}

	public static UndoEdit2 deleteRowRange(SpreadsheetBook book,
			Worksheet sheet, int row, int col, 
			int rowCount, int colCount) {
		return shiftRows(book, sheet, row, col, rowCount, colCount, false);
	}

	/**
	 * Whole-row delete: column 0 with colCount 0x4000 makes endShiftCol 0x3FFF for the column-span
	 * test.
	 */
	public static UndoEdit2 deleteRows(SpreadsheetBook book, Worksheet sheet,
			int row, int rowCount) {
		return shiftRows(book, sheet, row, 0, rowCount, 0x4000, false);
	}

	/**
	 * Returns the auxiliary column of the first link address with a range that intersects the
	 * rectangle row..row+rowCount-1 by col..col+colCount-1, or -1 when none does. Addresses of
	 * type 6, missing or empty range lists and null ranges are passed over.
	 */
	private static int findLinkAddressIndex(Worksheet sheet, int row, int col,
			int rowCount, int colCount) {
		
		DoorsSheet hostSheet = sheet.getAuxSheet();
		int columns = hostSheet.getColumnCount(79);  // array coulmn(link address)
		
		for (int colnum = 0; colnum < columns; colnum++) {
			Object obj = hostSheet.getCellObject(79, colnum);
			if (obj instanceof SSLinkAddress) {
				SSLinkAddress addr = (SSLinkAddress) obj;
				if (addr.getLinkType() == 6) {
					continue;
				}
				
				Vector<BasicRange> ranges = addr.getRanges();
				if (ranges == null) {
					continue;
				}
				
				int size = ranges.size();
				if (size <= 0) {
					continue;
				}
				
				for (int ii = 0; ii < size; ii++) {
					BasicRange range = ranges.get(ii);
					if (range == null) {
						continue;
					}
					
					BasicRange rangeSelection = null;
					rangeSelection = new BasicRange(row, col, row + rowCount - 1, col
								+ colCount - 1);
					
					if (range.intersects(rangeSelection)) {
						return colnum;
					}
				}
			}
		}

		return -1;
	}

	public static boolean hasLinkAddressIn(Worksheet sheet, int row, int col,
			int rowCount, int colCount) {
		
		return findLinkAddressIndex(sheet, row, col, rowCount, colCount) != -1;
	}

	/**
	 * Whole-column insert, using the same full row span as deleteColumns.
	 */
	public static UndoEdit2 insertColumns(SpreadsheetBook book, Worksheet sheet, int col, int colCount) {
		
		return shiftColumns(book, sheet, 0, col, 0x4000, colCount, true);
	}

	public static UndoEdit2 insertRowRange(SpreadsheetBook book, Worksheet sheet, 
			int row, int col, int rowCount, int colCount) {

		return shiftRows(book, sheet, row, col, rowCount, colCount, true);
	}

	public static UndoEdit2 insertColumnRange(SpreadsheetBook book, Worksheet sheet, 
			int row, int col, int rowCount, int colCount) {

		return shiftColumns(book, sheet, row, col, rowCount, colCount, true);
	}

	/**
	 * Whole-row insert, using the same full column span as deleteRows.
	 */
	public static UndoEdit2 insertRows(SpreadsheetBook book, Worksheet sheet, int row, int rowCount) {
		
		return shiftRows(book, sheet, row, 0, rowCount, 0x4000, true);
	}

	/**
	 * Updates links touched by clearing a rectangle. A link object that intersects the rectangle
	 * without containing it loses its source cell and its source. An object that contains the
	 * rectangle stays, and if it is type 9 its targets are refreshed. Every link address receives
	 * the rectangle through mergeDeleteRanges. Returns null when neither column has slots;
	 * otherwise it returns the ended compound edit.
	 */
	public static UndoEdit2 removeLinksInRange(SpreadsheetBook book, Worksheet sheet,
			int row, int col, int rowCount, int colCount) {
		
		DoorsSheet hostSheet = sheet.getAuxSheet();
		int linkobjcolumns = hostSheet.getColumnCount(80);
		int linkaddrcolumns = hostSheet.getColumnCount(79);
		if (linkobjcolumns <= 0 && linkaddrcolumns <= 0) {
			return null;
		}
		
		int endRow = row + rowCount - 1;
		int endCol = col + colCount - 1;
		PasteLinkSheet mgr = book.getParent().getLinkManager();
		ECompoundEdit edit = new ECompoundEdit();
		
		BasicRange range = new BasicRange(row, col, endRow, endCol);
		
		for (int colnum = 0; colnum < linkobjcolumns; colnum++) {
			Object obj = hostSheet.getCellObject(80, colnum);
			if (obj instanceof SSLinkObject) {
				SSLinkObject linkObj = (SSLinkObject) obj;
				
				if (linkObj.getRange() == null) {
					continue;
				}
				
				if (!linkObj.getRange().intersects(range)) {
					continue;
				}
				
				if (!linkObj.getRange().contains(range)) {
					edit.addEdit(mgr.removeSourceCellOf(linkObj));
					UndoEdit2 edit2 = linkObj.sourceDelete();
					edit.addEdit(edit2);
				} else if (linkObj.getLinkType() == 9) {
					mgr.updateLinkedTargets(linkObj);
				}
			}
		}

		for (int colnum = 0; colnum < linkaddrcolumns; colnum++) {
			Object obj = hostSheet.getCellObject(79, colnum);
			if (obj instanceof SSLinkAddress) {
				SSLinkAddress addr = (SSLinkAddress) obj;
				UndoEdit2 edit2 = addr.mergeDeleteRanges(range);
				edit.addEdit(edit2);
			}
		}

		edit.end();
		return edit;
	}

}
