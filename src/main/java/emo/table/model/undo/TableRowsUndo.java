/*
 * Undo step for replacing a run of cell elements under a position element, together with the table
 * row objects that track those rows. The constructor records the cells and rows from before and
 * after the edit. For each row except the last it also keeps the attribute id found in its
 * other-attribute table and that table itself. Undo puts the earlier cells back, removes the rows
 * now in the range and restores both recorded row sets. Redo reverses this, using a snapshot of
 * the range's rows taken on the first undo, so redo relies on an undo having run first. Both
 * directions hold the document write lock and fire an insert update.
 */
package emo.table.model.undo;

import app.doc.util.ShortTableSearch;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.table.model.Table;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.TextModelUtil;
import emo.simpletext.model.undo.BaseUndo;
import emo.wp.model.WPDocument;

public class TableRowsUndo extends BaseUndo {

	private Document2 document;
	private Table anchor, lastRow, range;
	
	private long offset;
	private Element2 position;
	private int indexOffset;
	private Element2[][] cellsBefore, cellsAfter;
	private Table[] rowsBefore, rowsAfter;
	private int[] rowAttrIds, rowsAfterAttrIds;
	private Table[] oldRows;
	private int[] oldRowAttrIds;
	private short[][] rowOtherAttrs, rowsAfterOtherAttrs, oldRowOtherAttrs;
	
	public TableRowsUndo(Document2 document, Table anchor, Table lastRow, Table range, long offset,
			Element2 position, int index, Element2[][] before, Element2[][] after, Table[] rowsBefore, Table[] rowsAfter) {
		this.document = document;
		this.anchor = anchor;
		this.lastRow = lastRow;
		this.range = range;
		this.offset = offset;
		this.position = position;
		// The child index is kept relative to the position's start index, so it still holds if the
		// position moves. For example, index 12 with start 10 stores 2; if the start later becomes
		// 15, the row used is 17.
		this.indexOffset = index - (int)position.getStartIndex(document);
		this.cellsBefore = before;
		this.cellsAfter = after;
		this.rowsBefore = rowsBefore;
		// The last entry of each row array is skipped, so each array needs at least one element or
		// the array size here is negative.
		this.rowAttrIds = new int[rowsBefore.length - 1];
		this.rowOtherAttrs = new short[rowsBefore.length - 1][];
		for (int i = 0; i < rowsBefore.length - 1; i++) {
			rowAttrIds[i] = ShortTableSearch.findValue(rowsBefore[i].getElement().getOtherAttr(), 16048);
			rowOtherAttrs[i] = rowsBefore[i].getElement().getOtherAttr();
		}
		
		this.rowsAfter = rowsAfter;
		this.rowsAfterAttrIds = new int[rowsAfter.length - 1];
		this.rowsAfterOtherAttrs = new short[rowsAfter.length - 1][];
		for (int i = 0; i < rowsAfter.length - 1; i++) {
			rowsAfterAttrIds[i] = ShortTableSearch.findValue(rowsAfter[i].getElement().getOtherAttr(), 16048);
			rowsAfterOtherAttrs[i] = rowsAfter[i].getElement().getOtherAttr();
		}
	}
	
	/**
	 * Each row except the last is added back to the document's table list, registered through
	 * ElementUtil.setObject under its saved id, and given back its saved other-attribute table.
	 */
	private void restoreRows(Document2 document, Table[] rows, int[] rowAttrIds, short[][] otherAttrs) {
		for (int i = 0; i < rows.length - 1; i++) {
			TableUtils.addTableToList(document, rows[i]);
			ElementUtil.setObject(document, document.getAuxSheet(), 89, rowAttrIds[i], rows[i]);
			rows[i].getElement().setOtherAttr(otherAttrs[i]);
		} 
	}
	
	/**
	 * Only the document, range, position and cell arrays are cleared; the row arrays and their
	 * saved attributes stay referenced.
	 */
	@Override
	public void die() {
		document = null;
		range = null;
		position = null;
		cellsBefore = null;
		cellsAfter = null;
	}

	@Override
	public boolean redo() {
		if (canRedo()) {
			try {
				document.writeLock();
				//处理单元格
				final ChangeEvent cellsEvent = new ChangeEvent(document, offset, 1L, 1, 0);
				// The rows swapped out are taken as they are now, as mergeTables took them: an undo and
				// redo of the table insert in between gives the second table's row another paragraph.
				int row = (int)position.getStartIndex(document) + indexOffset;
				// cellsBefore is refilled with the cells now at the target rows, so the next undo
				// puts back exactly what this redo replaces.
				for (int i = 0; i < cellsBefore.length; i++) {
					for (int j = 0; j < cellsBefore[i].length; j++) {
						cellsBefore[i][j] = ElementUtil.getElement(position.getSheet(document), row + i, j);
					}
				}
				// As many children as cellsBefore has rows are replaced by the cellsAfter rows.
				TextModelUtil.INSTANCE.replaceChildren(offset, position, (int)position.getStartIndex(document) + indexOffset, cellsAfter, cellsBefore.length, cellsEvent);
				//处理表格位置
				TableUtils.removeTables(document, rowsBefore);
				TableUtils.removeTables(document, rowsAfter);
				// oldRows is the snapshot from the first undo and is null until one has run.
				restoreRows(document, oldRows, oldRowAttrIds, oldRowOtherAttrs);
				//触发事件
				((WPDocument)document).fireInsertUpdate(cellsEvent);
				
				document.getAttributeStyleManager().resetAttrMemory();
			} finally {
				document.writeUnlock();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean undo() {
		if (canUndo()) {
			try {
				document.writeLock();
				// The rows now in the range are captured only once, on the first undo, and later
				// redos restore that same snapshot.
				if (oldRows == null) {
					oldRows = TableUtils.getTablesBetween(document, range.getStartOffset(), range.getEndOffset());
					oldRowAttrIds = new int[oldRows.length - 1];
					oldRowOtherAttrs = new short[oldRows.length - 1][];
					for (int i = 0; i < oldRows.length - 1; i++) {
						oldRowAttrIds[i] = ShortTableSearch.findValue(oldRows[i].getElement().getOtherAttr(), 16048);
						oldRowOtherAttrs[i] = oldRows[i].getElement().getOtherAttr();
					}
				}
				//处理单元格
				final ChangeEvent cellsEvent = new ChangeEvent(document, offset, 1L, 1, 0);
				// As many children as cellsAfter has rows are replaced by the earlier cellsBefore
				// rows.
				TextModelUtil.INSTANCE.replaceChildren(offset, position, (int)position.getStartIndex(document) + indexOffset, cellsBefore, cellsAfter.length, cellsEvent);
				//处理表格位置
				TableUtils.removeTables(document, oldRows);
				restoreRows(document, rowsBefore, rowAttrIds, rowOtherAttrs);
				restoreRows(document, rowsAfter, rowsAfterAttrIds, rowsAfterOtherAttrs);
				//触发事件
				((WPDocument)document).fireInsertUpdate(cellsEvent);
				document.getAttributeStyleManager().resetAttrMemory();
			} finally {
				document.writeUnlock();
			}
			return true;
		}
		return false;
	}

}
