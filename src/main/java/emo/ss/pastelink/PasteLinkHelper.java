/*
 * Keeps paste-link records, stored on a worksheet's auxiliary sheet, in step with edits to that
 * worksheet's cells. SSLinkObject records sit in row 80 of the auxiliary sheet and SSLinkAddress
 * records in row 79. The methods scan those rows column by column and test each record's range
 * against an edited area. Depending on the result, they ask the book's link manager to update
 * linked targets, shift or shrink the range, or remove the record. Relink and move operations
 * collect their changes as LinkUndoEdit or SSLinkUndoEdit entries in an ECompoundEdit, which is
 * ended and returned. The static pendingLinks vector is shared state: collectPendingLinks fills
 * it, and flushPendingLinks drains it later on the Swing event thread.
 */
package emo.ss.pastelink;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor.control.Refreshable;
import com.cydetia.swing.SwingUtilities;
import doc.props.DocPropertyTables;
import emo.commonkit.ClassFactory;
import emo.commonkit.SheetUtils;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.PasteLinkFactory;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.TextControl;
import emo.ss.model.copy.CopyRange;
import emo.system.link.pastelink.CellAddress2;
import emo.system.link.pastelink.DocumentLinkable;
import emo.system.link.pastelink.LinkUndoEdit;
import emo.system.link.pastelink.PasteLink;
import emo.system.link.pastelink.PasteLinkSheet;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.system.link.pastelink.RangeLinkable;
import emo.system.link.pastelink.SheetLink;

import java.util.Vector;

/**
 * 此类的功能是：封装PasteLink相关的一些功能
 */

public class PasteLinkHelper {

	/**
	 * Created lazily by collectPendingLinks and cleared by flushPendingLinks; it stays null until
	 * the first collect call.
	 */
	static Vector<SSLinkObject> pendingLinks;
	
	/**
	 * 更新与指定区域相交的链接。
	 */
	public static void unlinkInRange(Worksheet sheet, int row1, int column1, int row2, int column2) {
		if (sheet == null) {
			return;
		}
		// Link records are read from the auxiliary sheet, not the worksheet itself, and the column
		// count of row 80 bounds the scan.
		DoorsSheet auxSheet = sheet.getAuxSheet();
		int colCount = auxSheet.getColumnCount(80);
		Object obj;
		SSLinkObject ssLinkObj;
		BasicRange range = new BasicRange(row1, column1, row2, column2);
		// 更新链接下受影响的链接
		for (int i = 0; i < colCount; i++) {
			obj = auxSheet.getCellObject(80, i);
			// Row 80 may hold other objects or empty cells; only SSLinkObject entries are
			// examined.
			if (!(obj instanceof SSLinkObject)) {
				continue;
			}
			ssLinkObj = (SSLinkObject) obj;
			// Only records of link type 9 whose range is non-null and touches the area reach
			// updateLinkedTargets; all others are left untouched.
			if (ssLinkObj.getLinkType() == 9) {
				if (ssLinkObj.getRange() != null && ssLinkObj.getRange().intersects(range)) {
					sheet.getBook().getParent().getLinkManager().updateLinkedTargets(ssLinkObj);
				}
			}
		}
	}
	
	/**
	 * 更新与指定列相交的链接。
	 */
	public static void unlinkColumn(int column, Worksheet sheet) {
		if (sheet == null) {
			return;
		}
		// Spans rows 0 through 65535 in the one column, so any link range that covers that column
		// intersects it.
		BasicRange range = new BasicRange(0, column, 65535, column);
		Vector<BasicRange> v = new Vector<>();
		v.add(range);
		unlinkRanges(v, sheet);
	}
	
	/**
	 * Passes straight through to unlinkIntersecting, which returns without work on a null vector
	 * or sheet.
	 */
	public static void unlinkRanges(Vector<BasicRange> ranges, Worksheet sheet) {
		unlinkIntersecting(ranges, sheet);
	}
	
	/**
	 * 更新与指定行相交的链接。
	 */
	public static void unlinkRows(int row1, int row2, Worksheet sheet) {
		if (sheet == null) {
			return;
		}
		// Spans columns 0 through 16383 across the row band, the row counterpart of unlinkColumn.
		BasicRange range = new BasicRange(row1, 0, row2, 16383);
		Vector<BasicRange> ranges = new Vector<BasicRange>(1);
		ranges.add(range);
		unlinkIntersecting(ranges, sheet);
	}
	
	/**
	 * 更新与指定区域有交集的所有链接。
	 */
	public static void unlinkIntersecting(Vector<BasicRange> ranges, Worksheet sheet) {
		if (ranges == null || sheet == null) {
			return;
		}
		int colCount = sheet.getAuxSheet().getColumnCount(80);
		Object obj;
		SSLinkObject ssLinkObj;
		// 更新链接下受影响的链接
		for (int i = 0; i < colCount; i++) {
			obj = sheet.getAuxSheet().getCellObject(80, i);
			if (!(obj instanceof SSLinkObject)) {
				continue;
			}
			ssLinkObj = (SSLinkObject) obj;
			if (ssLinkObj.getLinkType() == 9) {
				// Each given range is tested in turn against the same record, with the same type 9
				// and non-null range conditions as unlinkInRange.
				for (int k = 0; k < ranges.size(); k++) {
					if (ssLinkObj.getRange() != null && ssLinkObj.getRange().intersects(ranges.get(k))) {
						sheet.getBook().getParent().getLinkManager().updateLinkedTargets(ssLinkObj);
					}
				}
			}
		}
	}
	
	/**
	 * 异步更新所有待处理的链接，完成后清空待处理列表。
	 */
	public static void flushPendingLinks() {
		// The vector is read when the runnable executes, not when this method is called, so links
		// collected in between are flushed too.
		SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
            	if (pendingLinks == null || pendingLinks.size() <= 0) {
        			return;
        		}
        		DoorsWorkbook workbook;
        		// View events for paste links are switched off while the targets update, then
        		// switched back on and started once after the loop.
        		TextControl.getTextHelper().setFireViewEventForPasteLink(false);
        		for (int i = pendingLinks.size() - 1; i >= 0; i--) {
                	SSLinkObject ssLinkObj = pendingLinks.get(i);
                	// The source workbook is found by binder name. Links whose book is not
                	// registered are skipped but are still removed by the clear below.
                	workbook = DoorsRegistry.findBook(ssLinkObj.getSourceBinderName());
        			if (workbook != null) {	
        				workbook.getLinkManager().updateLinkedTargets(ssLinkObj);
        			}
        		}
        		TextControl.getTextHelper().setFireViewEventForPasteLink(true);
        		TextControl.getTextHelper().startViewEventForPasteLink();
        		pendingLinks.clear();
            }
        });
	}
	
	/**
	 * 断开包含指定单元格的链接地址，找到第一个即停止。
	 */
	public static void disconnectAddresses(DoorsSheet sheet, int row, int column) {
		if (sheet == null) {
			return;
		}
		DoorsSheet auxSheet = sheet.getAuxSheet();
		// A one-cell range at (row, column) is offered to each address record in row 79.
		BasicRange range = new BasicRange(row, column, row, column);
		int colCount = auxSheet.getColumnCount(79);
		Object obj;
		SSLinkAddress ssLinkAddr;
		for (int i = 0; i < colCount; i++) {
			obj = auxSheet.getCellObject(79, i);
			if (obj instanceof SSLinkAddress) {
				ssLinkAddr = (SSLinkAddress) obj;
				// The loop stops at the first address whose disConnection returns true, so at most
				// one record in row 79 is disconnected per call.
				if (ssLinkAddr.disConnection(range)) {
					break;
				}
			}
		}
	}
	
	/**
	 * 构建所链接的工作表与区域的引用。
	 * 
	 * @return "工作表名!区域"形式的引用
	 */
	public static String buildSheetReference(DoorsSheet sheet, int row1, int column1, int row2, int column2) {
		String reference;
		if (sheet != null) {
			// The sheet name is quoted by FormulaText.quoteSingle; with a null sheet the reference
			// starts with a single space instead.
			reference = app.calc.function.FormulaText.quoteSingle(sheet.getName());
		} else {
			reference = " ";
		}
		// toRangeAddress takes column before row, so the arguments are reordered here.
		return reference != null ? reference.concat("!").concat(SheetUtils.toRangeAddress(column1, row1, column2, row2)) : reference;
	}
	
	/**
	 * 将目标链接的各对象改为指向源区域的链接值，并返回相应的撤销编辑。
	 */
	public static ECompoundEdit createLinkEdit(PasteLink sourceLinkable, RangeLinkable value) {
		Vector<Integer> positions = sourceLinkable.getPositions();
		// Only a value of type 0 with at least one recorded position is handled; otherwise null is
		// returned, and createRelinkEdit hands that null directly to addEdit.
		if (value.getType() != 0 || positions == null || positions.size() < 1) {
			return null;
		}
		// A type 0 value is cast to SSLinkObject to read its range.
		BasicRange range = ((SSLinkObject) value).getRange();
		// The range value is built by reflection from the class name, taking the binder name,
		// sheet id and corners in start-row, start-column, end-row, end-column order.
		LinkRangeModel rangeLinkValue = (LinkRangeModel) ClassFactory.newInstance(
				"emo.ss.model.data.LinkRangeValue",
				value.getSourceBinderName(), value.getSheetID(),
				range.getStartRow(), range.getStartColumn(),
				range.getEndRow(),   range.getEndColumn()
				);
		rangeLinkValue.setSSLinkObj(value);
		sourceLinkable.setProjectName(value.getProjectName());
		ShapeObject sourceObject;
		int dataType;

		ECompoundEdit selEdit = new ECompoundEdit();
		for (int i = 0; i < positions.size(); i++) {
			// Each stored position names a link object in the target binder's sheet; positions
			// that resolve to null are skipped.
			sourceObject = PasteLinkUtils.findLinkObjectByBinder(sourceLinkable.getTargetBinderName(), sourceLinkable.getSheetID(), positions.get(i));
			if (sourceObject != null) {
				dataType = sourceObject.getObjectType();
				// The undo entry captures the object's current data and type before both are
				// overwritten below, so it must be built first.
				selEdit.addEdit(new LinkUndoEdit(sourceObject, sourceObject.getDataByPointer(), rangeLinkValue,
						dataType, 9, 79,
						79, sourceObject.getLinkData() != null));
				sourceLinkable.setLinkType(9);
				sourceObject.setObjectType(9);
				// A source binder name column of -1 means the value goes into row 48 of the
				// object's cell object sheet, and only when the data pointer is not negative.
				// Otherwise the value is attached as the object's link data.
				if (sourceLinkable.getSourceBinderNameCol() == -1) {
						if (sourceObject.getDataPointer() > -1) {
							sourceObject.getCellObjectSheet().modifyCellObject(48, sourceObject.getDataPointer(), rangeLinkValue);
						}
				} else {
					sourceObject.setLinkData((ShapeEditor) rangeLinkValue);
				}
			}
		}
		selEdit.end();
		return selEdit;
	}

	/**
	 * 重定义链接时生成UNDO。
	 */
	public static UndoEdit2 createRelinkEdit(DoorsSheet defaultSheet, DoorsSheet sheet, ShapeObject[] links, int row, int column) {
		// Both sheets must share a parent (compared by hashCode), and at least one link must be
		// given; otherwise null is returned and nothing changes.
		if (defaultSheet == null || sheet == null
				|| defaultSheet.getParent().hashCode() != sheet.getParent().hashCode()
				|| links == null || links.length < 1) {
			return null;
		}
		ECompoundEdit edit = new ECompoundEdit();
		int originColumn;
		SheetLink sheetLink;
		Object unit;
		// A single SSLinkObject covering cell (row, column) of the default sheet's main sheet is
		// shared by every processed link; its row is reset from each SheetLink.
		SSLinkObject linkObject = new SSLinkObject(defaultSheet.getParent().getBookName(), defaultSheet.getMainSheet().getID(), row, column, row, column);// 创建后单元存储链接
		// linkSheet holds the CellAddress2 pointers that are swapped in the cross-sheet branch.
		DoorsSheet linkSheet = sheet.getParent().getDoorsSheet(DocPropertyTables.defaultRangeStart);
		linkObject.setLinkType(9);
		ShapeObject link;
		for (int i = 0; i < links.length; i++) {
			link = links[i];
			// Only links whose link row is 80 are processed. A link whose cell holds no SheetLink
			// gets link row -1 so that later passes skip it.
			if (link == null || link.getLinkRow() != 80) {
				continue;
			}
			originColumn = link.getLinkCol();
			unit = sheet.getCellObject(80, originColumn);
			if (!(unit instanceof SheetLink)) {
				link.setLinkRow(-1);
				continue;
			}
			sheetLink = (SheetLink) unit;
			linkObject.setRow(sheetLink.getRow());
			// Target links are fetched while the SheetLink is still in its cell, before either
			// branch overwrites or clears it.
			DocumentLinkable[] linkArray = sheet.getParent().getLinkManager().getTargetLinksOf(sheetLink);
			// On the same sheet, the record is replaced in place. Across sheets, the old cell is
			// cleared, the object is pasted into the default sheet, and the pointer is replaced,
			// each step with its own undo entry.
			if (defaultSheet.getID() == sheet.getID()) {  // 本表重定义
				sheet.modifyCellObject(80, originColumn, linkObject);
				LinkUndoEdit undoEdit;
				edit.addEdit(undoEdit = new LinkUndoEdit(sheet, false, 80, originColumn, sheetLink, linkObject));
			} else {  // 跨表重定义
				sheet.modifyCellObject(80, originColumn, null);
				edit.addEdit(new LinkUndoEdit(sheet, false, 80, originColumn, sheetLink, null));
				edit.addEdit(defaultSheet.getParent().getBook().getLinkManager().createPasteObjectUndo(defaultSheet, linkObject));
				// 指针处理
				CellAddress2 unitAddr1 = (CellAddress2) linkSheet.getDoorsUnit(sheetLink.getRow(), sheetLink.getCol());
				linkSheet.setDoorsUnit(sheetLink.getRow(), sheetLink.getCol(), null);
				linkSheet.setDoorsUnit(sheetLink.getRow(), sheetLink.getCol(), linkObject.getCellAddr());
				// The entry pairs the previous CellAddress2 with the one now stored, so undo
				// restores the old pointer.
				edit.addEdit(new LinkUndoEdit(linkSheet, true, sheetLink.getRow(), sheetLink.getCol(), unitAddr1, linkSheet.getDoorsUnit(sheetLink.getRow(), sheetLink.getCol())));
			}

			if (linkArray != null && linkArray.length > 0) {
				for (int k = 0; k < linkArray.length; k++) {
					if (linkArray[k] instanceof PasteLink) {
						// Each PasteLink target is repointed through createLinkEdit, and its
						// compound edit nests inside this one.
						edit.addEdit(createLinkEdit((PasteLink) linkArray[k], linkObject));
					}
				}
			}
		}
		edit.end();
		return edit;
	}
	
	/**
	 * 选区移动后调整链接范围，并生成相应的撤销编辑。
	 * 跨表时，取消原表中的链接记录，在目标表重新创建链接。
	 * @param from
	 * @param destView
	 */
	public static UndoEdit2 adjustLinksForMove(SheetViewInfo from, SheetViewInfo destView) {
		DoorsSheet sheet = from.getSheet().getAuxSheet();
		DoorsSheet destSheet = destView.getSheet().getAuxSheet();
		// A move between different parents returns null and changes nothing.
		if (destSheet.getParent().hashCode() != sheet.getParent().hashCode()) { // 不考虑跨BINDER的操作
			return null;
		}
		int sourceSheetID = from.getSheetID();
		int destSheetID = destView.getSheetID();
		
		SSLinkObject ssLinkObject;
		ECompoundEdit edit = new ECompoundEdit();
		DoorsSheet linkSheet = sheet.getParent().getDoorsSheet(DocPropertyTables.defaultRangeStart);
		int startRow = from.getRow(), endRow, startCol = from.getColumn(), endCol;
		// from must be a CopyRange to supply its counts; for example, a start row of 2 with
		// rowCount 3 gives endRow 4.
		endRow = ((CopyRange) from).rowCount + startRow - 1;
		endCol = ((CopyRange) from).columnCount + startCol - 1;
		int row = destView.getRow(), col = destView.getColumn();
		
		// 链接域的调整
		// 链接范围如果超出所选区域，则撤销其链接；
		// 如果超出一边，且另一边在所选区域内，则调整至所选区域边缘
		int rowDiff = row - startRow;
		int colDiff = col - startCol;
		Object unit;
		BasicRange ssLinkRange;
		int ssStartRow, ssEndRow, ssStartCol, ssEndCol;
		boolean isDisconnected = false, isAdjusted = false;
		int colCount = sheet.getColumnCount(80);
		for (int i = 0; i < colCount; i++) {
			unit = sheet.getCellObject(80, i);
			if (!(unit instanceof SSLinkObject)) {
				continue;
			}
			ssLinkObject = (SSLinkObject) unit;
			ssLinkRange = ssLinkObject.getRange();
			ssStartRow = ssLinkRange.getStartRow();
			ssStartCol = ssLinkRange.getStartColumn();
			ssEndRow = ssLinkRange.getEndRow();
			ssEndCol = ssLinkRange.getEndColumn();
			
			// A link lying wholly inside the selection is shifted by both offsets in the else
			// branch. A link reaching outside is only resized when one dimension lies inside the
			// selection and the other crosses one of its edges.
			if (ssStartRow < startRow || ssEndRow > endRow || ssStartCol < startCol || ssEndCol > endCol) { // 是否在选区内
				if (startCol <= ssStartCol && endCol >= ssEndCol) { // 链接的列均在选区内
					// Here the selection covers the lower part of the link's rows. Example: link
					// rows 0..5, selection rows 3..8, rowDiff 2 gives newEndRow 7, so the link
					// becomes rows 0..7.
					if (endRow >= ssEndRow && startRow >= ssStartRow && startRow <= ssEndRow) {
						int newEndRow = ssEndRow + rowDiff;
						// The link is disconnected on any sideways move, when its end would pass
						// above its start, or when an upward move exceeds ssEndRow-startRow+1
						// rows. With the example above and rowDiff -6, 6 exceeds 3, so it is
						// disconnected.
						if (colDiff != 0 || newEndRow < ssStartRow || (rowDiff < 0 && Math.abs(rowDiff) > (ssEndRow - startRow + 1))) { // 完全覆盖
							isDisconnected = true;
						} else if (newEndRow >= ssStartRow) {
							ssEndRow = newEndRow;
							isAdjusted = true;
						}
					} else if (startRow <= ssStartRow && endRow >= ssStartRow && endRow < ssEndRow) {
						int newStartRow = ssStartRow + rowDiff;
						if (colDiff != 0 || newStartRow > ssEndRow || (rowDiff > 0 && Math.abs(rowDiff) > (endRow - ssStartRow + 1))) { // 完全覆盖
							isDisconnected = true;
						} else if (newStartRow <= ssEndRow) {
							ssStartRow = newStartRow;
							isAdjusted = true;
						}
					}
				} else if (startRow <= ssStartRow && endRow >= ssEndRow) { // 链接的行均在选区内
					// Same edge handling as the row case, applied to columns when the link's rows
					// lie inside the selection.
					if (endCol >= ssEndCol && startCol >= ssStartCol && startCol <= ssEndCol) {
						int newEndCol = ssEndCol + colDiff;
						if (rowDiff != 0 || newEndCol < ssStartCol || (colDiff < 0 && Math.abs(colDiff) > (ssEndCol - startCol + 1))) { // 完全覆盖
							isDisconnected = true;
						} else if (newEndCol >= ssStartCol) {
							ssEndCol = newEndCol;
							isAdjusted = true;
						}
						
					} else if (startCol <= ssStartCol && endCol >= ssStartCol && endCol < ssEndCol) {
						int newStartCol = ssStartCol + colDiff;
						if (rowDiff != 0 || newStartCol > ssEndCol || (colDiff > 0 && Math.abs(colDiff) > (endCol - ssStartCol + 1))) { // 完全覆盖
							isDisconnected = true;
						} else if (newStartCol <= ssEndCol) {
							ssStartCol = newStartCol;
							isAdjusted = true;
						}
					}
				}
			} else {
				ssStartRow += rowDiff;
				ssStartCol += colDiff;
				ssEndRow += rowDiff;
				ssEndCol += colDiff;
				isAdjusted = true;
			}
			if (isDisconnected) {
				// A disconnected link gets range (-1,-1,-1,-1), and its targets are updated to
				// reflect that.
				BasicRange range = new BasicRange(-1, -1, -1, -1);
				ssLinkObject.setRange(range);
				edit.addEdit(new SSLinkUndoEdit(ssLinkObject, ssLinkRange, range, sourceSheetID, destSheetID, from.getBookName(), destView.getBookName()));
				// The flags are declared outside the loop, so they are reset here to keep the next
				// record from inheriting them.
				isDisconnected = false;
				linkSheet.getParent().getLinkManager().updateLinkedTargets(ssLinkObject);
			} else if (isAdjusted) {
				BasicRange range = new BasicRange(ssStartRow, ssStartCol, ssEndRow, ssEndCol);
				ssLinkObject.setRange(range);
				edit.addEdit(new SSLinkUndoEdit(ssLinkObject, ssLinkRange, range, sourceSheetID, destSheetID, from.getBookName(), destView.getBookName()));
				isAdjusted = false;
				
				// For a cross-sheet move, the record takes the destination sheet id, is cleared
				// from row 80 here, and is pasted onto the destination sheet. Its pointer then
				// gets the new sheet id and column.
				if (sourceSheetID != destSheetID) { // 跨表
					ssLinkObject.setSheetID(destSheetID);
					// 在目标地址链接
					sheet.modifyCellObject(80, i, null);
					edit.addEdit(new LinkUndoEdit(sheet, false, 80, i, ssLinkObject, null));
					PasteLinkFactory factory = destView.getBook().getLinkManager();
					edit.addEdit(factory.createPasteObjectUndo(destSheet, ssLinkObject));
					if (linkSheet.getDoorsUnit(ssLinkObject.getRow(), ssLinkObject.getCol()) instanceof CellAddress2) {
						CellAddress2 addr = (CellAddress2) linkSheet.getDoorsUnit(ssLinkObject.getRow(), ssLinkObject.getCol());
						// The clone is taken before the pointer is mutated, so the undo entry
						// keeps the old sheet id and column.
						CellAddress2 addrSheet = (CellAddress2) addr.clone();
						addr.setSheetIDIfChanged(destSheetID);
						addr.setCol(ssLinkObject.getColNumber());
						edit.addEdit(new LinkUndoEdit(linkSheet, true, ssLinkObject.getRow(), ssLinkObject.getCol(), addrSheet, addr));
					}
				}
				
				// After an adjustment, only records of link type 9 push the new range to their
				// targets.
				if (ssLinkObject.getLinkType() == 9) {
					linkSheet.getParent().getLinkManager().updateLinkedTargets(ssLinkObject);
				}
			}
		}

		// 链接地址的调整
		BasicRange range;
		int rCount = 0;
		Vector<BasicRange> rv = null;
		boolean subDisconnected = false;
		Vector<BasicRange> v;
		// The second pass handles SSLinkAddress records in row 79, which may hold several ranges
		// each.
		colCount = sheet.getColumnCount(79);
		for (int i = 0; i < colCount; i++) {
			unit = sheet.getCellObject(79, i);
			if (!(unit instanceof SSLinkAddress)) {
				continue;
			}
			SSLinkAddress linkAddress = ((SSLinkAddress) unit);
			rv = linkAddress.getRanges();
			if (rv == null) {
				continue;
			}
			// Cross-sheet moves skip addresses whose range count is not exactly one.
			if (rv.size() != 1 && (sourceSheetID != destSheetID)) { // 跨表时只考虑一条链接对应一个区域
				continue;
			}
			v = new Vector<BasicRange>(rv.size());
			rCount = rv.size();
			for (int k = 0; k < rCount; k++) {
				range = rv.get(k);
				ssStartRow = range.getStartRow();
				ssStartCol = range.getStartColumn();
				ssEndRow = range.getEndRow();
				ssEndCol = range.getEndColumn();
				// Ranges not wholly inside the selection are copied unchanged into the new vector.
				if (ssStartRow < startRow || ssEndRow > endRow || ssStartCol < startCol || ssEndCol > endCol) {
					v.add(range);
				} else {
					// 完全在选区内，按偏移量移动
					range = new BasicRange(ssStartRow + rowDiff, ssStartCol + colDiff, ssEndRow + rowDiff, ssEndCol + colDiff);
					v.add(range);
					subDisconnected = true;				
					// The address receives the vector still being built, so at this point it holds
					// the ranges processed so far.
					linkAddress.setRanges(v);
					if (sourceSheetID != destSheetID) { // 跨表
						linkAddress.setSheetID(destSheetID);
						// 在源地址中断连接
						sheet.modifyCellObject(79, i, null);
						edit.addEdit(new LinkUndoEdit(sheet, false, 79, i, linkAddress, null));
						
						// 在目标地址重新链接
						PasteLinkFactory factory = destView.getBook().getLinkManager();
						edit.addEdit(factory.createPasteRecordUndo(destSheet, linkAddress));
						// 更新
						if (linkSheet.getDoorsUnit(linkAddress.getRow(), linkAddress.getCol()) instanceof CellAddress2) {
							CellAddress2 addr = (CellAddress2) linkSheet.getDoorsUnit(linkAddress.getRow(), linkAddress.getCol());
							CellAddress2 addrSheet = (CellAddress2) addr.clone();
							addr.setSheetIDIfChanged(destSheet.getMainSheet().getID());
							addr.setCol(linkAddress.getColNumber());
							edit.addEdit(new LinkUndoEdit(linkSheet, true, linkAddress.getRow(), linkAddress.getCol(), addrSheet, addr));
						}
					}
				}
			}
			// An undo entry pairing the old and new range vectors is added only when at least one
			// range moved.
			if (subDisconnected) {
				edit.addEdit(new SSLinkUndoEdit(linkAddress, rv, v));
				subDisconnected = false;
			}
		}
		edit.end();
		return edit;
	}
	
	/**
	 * 收集包含指定单元格的PasteLink链接，留待之后统一更新。
	 * @see #flushPendingLinks()
	 * @param sheet
	 * @param startRow
	 * @param startColumn
	 */
	public static void collectPendingLinks(DoorsSheet sheet, int startRow, int startColumn) {
		if (pendingLinks == null) {
			pendingLinks = new Vector<SSLinkObject>();
		}
		int colCount = sheet.getColumnCount(80);
		Object obj;
		SSLinkObject ssLinkObj;
		for (int i = 0; i < colCount; i++) {
			obj = sheet.getCellObjectForFC(80, i);
			// Records already pending are skipped, so each object appears at most once in the
			// list.
			if (!(obj instanceof SSLinkObject) || pendingLinks.contains(obj)) {
				continue;
			}
			ssLinkObj = (SSLinkObject) obj;
			// Unlike the update methods above, records of link type 9 are excluded here.
			if (ssLinkObj.getLinkType() == 9) {
				continue;
			}
			if (ssLinkObj.getRange().contains(startRow, startColumn)) {
				// The record remembers its column in row 80.
				ssLinkObj.setColNumber(i);
				pendingLinks.add(ssLinkObj);
			}
		}
	}
	
	/**
	 * 更新指定各行中受影响的链接。
	 * 
	 * @param rows
	 * @param sheet
	 */
	public static void updateLinksInRows(int[] rows, Worksheet sheet) {
		if (sheet == null || rows == null) {
			return;
		}
		for (int i = 0; i < rows.length; i++) {
			// Each listed row is treated as a one-row area starting at column 0, with a width
			// equal to that row's column count on the worksheet.
			updateLinksInRange(rows[i], 0, 1, sheet.getColumnCount(rows[i]), sheet);
		}
	}
	
	// 刷新链接所在行中可刷新的目标链接
	private static void refreshTargetLinks(RangeLinkable link, Worksheet sheet) {
		PasteLinkSheet linkManager = sheet.getBook().getParent().getLinkManager();
		DoorsSheet linkSheet = linkManager.getSheet();
		int row = link.getRow();
		int c = linkSheet.getColumnCount(row);
		// Target links are read from column 2 onward of the link's row on the link manager's
		// sheet, and only those that are Refreshable are refreshed.
		for (int i = 2; i < c; i++) {
			DocumentLinkable tlink = linkManager.getTargetLink(row, i);
			if (tlink instanceof Refreshable) {
				((Refreshable) tlink).update2();
			}
		}
	}
	
	// 更新与指定区域相交的非PasteLink链接，其余链接只刷新其目标
	public static void updateLinksInRange(int startRow, int startColumn, int rowCount, int colCount, Worksheet sheet) {
		if (sheet == null) {
			return;
		}
		DoorsSheet auxSheet = sheet.getAuxSheet();
		int linkColumnCount = auxSheet.getColumnCount(80);
		// The area is built from counts; for example, startRow 4 with rowCount 2 gives rows 4..5.
		BasicRange range = new BasicRange(startRow, startColumn, startRow + rowCount - 1, startColumn + colCount - 1);
		Object obj;
		SSLinkObject ssLinkObj;
		// 更新受影响的链接
		for (int i = 0; i < linkColumnCount; i++) {
			obj = auxSheet.getCellObject(80, i);
			if (!(obj instanceof SSLinkObject)) {
				continue;
			}
			ssLinkObj = (SSLinkObject) obj;
			// Intersecting records of a type other than 9 update their targets. Every other
			// record, including non-intersecting ones, only refreshes its Refreshable targets.
			if (ssLinkObj.getRange() != null && ssLinkObj.getRange().intersects(range)
					&& ssLinkObj.getLinkType() != 9) {
				sheet.getBook().getParent().getLinkManager().updateLinkedTargets(ssLinkObj);
			} else {
				refreshTargetLinks(ssLinkObj, sheet);
			}
		}
	}
	
	/**
	 * 更新选区。
	 * @param book
	 * @param sheet
	 * @param startRow
	 * @param startColumn
	 * @param rowCount
	 * @param colCount
	 * @param isDeleted
	 */
	public static void updateLinkRange(SpreadsheetBook book, Worksheet sheet, int startRow, int startColumn, int rowCount,
			int colCount, boolean isDeleted) {
		DoorsSheet auxSheet;
		// 更新链接下受影响的链接
		updateLinksInRange(startRow, startColumn, rowCount, colCount, sheet);
		if (isDeleted) {  // 删除受影响的表格链接
			auxSheet = sheet.getAuxSheet();
			int linkColumnCount = auxSheet.getColumnCount(80);
			Object obj;
			SSLinkObject ssLinkObj;
			for (int i = 0; i < linkColumnCount; i++) {
				obj = auxSheet.getCellObject(80, i);
				if (!(obj instanceof SSLinkObject)) {
					continue;
				}
				ssLinkObj = (SSLinkObject) obj;
				// Records that includeIn reports as lying in the area are removed through the
				// book's link manager, cast to SSLinkManager.
				if (ssLinkObj.includeIn(startRow, startColumn, rowCount, colCount)) {
					((SSLinkManager) book.getLinkManager()).removeLinkObject(ssLinkObj);
				}
			}
		}
	}
}
