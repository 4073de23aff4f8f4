/*
 * Creates, stores and removes the spreadsheet side of paste links for one SpreadsheetBook. Link
 * objects live in column 80 and link addresses in column 79 of a sheet's auxiliary storage. The
 * create-undo methods put a record in a slot, note the slot index on the record and return a
 * LinkUndoEdit. The remove methods later clear that slot by the recorded index. createPasteLink
 * reuses a matching stored object before it makes a new one that is not yet stored.
 */
package emo.ss.pastelink;

import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.PasteLinkFactory;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.system.link.pastelink.DocumentLinkable;
import emo.system.link.pastelink.LinkUndoEdit;
import emo.system.link.pastelink.PasteLinkSheet;
import emo.system.link.pastelink.RangeLinkable;

public class SSLinkManager implements PasteLinkFactory {
	private SpreadsheetBook host;

	public SSLinkManager(SpreadsheetBook book) {
		host = book;
	}

	/**
	 * sheetID is used as an index into the parent book, and null is returned when no sheet is
	 * there. If the main sheet has the chart flag, only the first stored link object is checked:
	 * it is returned when the link manager still maps a cell to it, otherwise its slot is cleared.
	 * On other sheets, an object equal on binder, sheet and extent is reused when its type equals
	 * type. With type -1 it is reused when resetLinkType leaves its type unchanged; otherwise the
	 * old type is put back.
	 */
	@Override
	public RangeLinkable createPasteLink(String binder, int sheetID, int row, int col, int rowCount, int colCount, int type) {
		DoorsWorkbook parent = host.getParent();
		DoorsSheet sheet = parent.getSheetByIndex(sheetID);
		SSLinkObject ret = null;

		if (sheet != null) {
			DoorsSheet hostSheet = sheet;
			int columns = hostSheet.getColumnCount(80);  // array coulmn(link object)

			for (int ii = 0; ii < columns; ii++) {
				Object obj = hostSheet.getCellObject(80, ii);
				if (obj instanceof SSLinkObject) {
					SSLinkObject linkObj = (SSLinkObject) obj;
					if (((Worksheet) sheet.getMainSheet()).getSheetChartFlag()) {
						Object cell = parent.getLinkManager().getLinkCellOf(linkObj);
						if (cell != null) {
							return linkObj;
						} else {
							hostSheet.modifyCellObject(80, ii, null);
						}
						break;
					} else {
						if (linkObj.equals(binder, sheetID, row, col, rowCount, colCount)) {
							if (type == linkObj.getLinkType()) {
								linkObj.setColNumber(ii);
								return linkObj;
							} else if ((type == -1)) {
								int currType = linkObj.getLinkType();
								linkObj.resetLinkType();
								if (currType == linkObj.getLinkType()) {
									linkObj.setColNumber(ii);
									return linkObj;
								} else {
									linkObj.setLinkType(currType);
								}

							}
						}
					}
					
				}
			} // for

			ret = new SSLinkObject(binder, sheetID, row, col, rowCount, colCount);
		}

		return ret;
	}

	@Override
	public UndoEdit2 createPasteObjectUndo(DoorsSheet sheet, RangeLinkable linkObj) {
		UndoEdit2 ret = null;

		if (sheet != null) {
			DoorsSheet hostSheet = sheet;
			// setCellObject returns the slot it used. Storing that index on the record lets
			// removeLinkObject clear the same slot later.
			int column = hostSheet.setCellObject(80, linkObj);
			linkObj.setColNumber(column);
			ret = new LinkUndoEdit(hostSheet, false, 80, column, null, linkObj);
		}

		return ret;
	}

	@Override
	public UndoEdit2 createPasteRecordUndo(DoorsSheet sheet, DocumentLinkable linkAddr) {
		UndoEdit2 ret = null;

		if (sheet != null) {
			DoorsSheet hostSheet = sheet;
			// As with link objects, the slot index is kept on the address for removeLinkAddress.
			int column = hostSheet.setCellObject(79, linkAddr);
			linkAddr.setColNumber(column);
			ret = new LinkUndoEdit(hostSheet, false, 79, column, null, linkAddr);
		}

		return ret;
	}

	public UndoEdit2 removeLinkAddress(SSLinkAddress linkAddr) {
		// The sheet comes from the address's own sheet ID, and null is returned when no such sheet
		// exists.
		Worksheet sheet = host.getSheet(linkAddr.getSheetID());

		if (sheet != null) {
			ECompoundEdit ret = new ECompoundEdit();
			sheet.getAuxSheet().modifyCellObject(79,  // array coulmn(link address)
					linkAddr.getColNumber(), null);

			LinkUndoEdit rt = new LinkUndoEdit(sheet.getAuxSheet(), false, 
					79, linkAddr.getColNumber(), linkAddr, null);

			ret.addEdit(rt);
			// The source book is found by name; when it is not found, only the local slot is
			// cleared and recorded.
			DoorsWorkbook binder = DoorsRegistry.findBook(linkAddr.getSourceBinderName());
			if (binder != null) {
				PasteLinkSheet mgr = binder.getLinkManager();
				UndoEdit2 edit = mgr.removeTargetLink(linkAddr);
				ret.addEdit(edit);
			}

			ret.end();

			return ret;
		}

		return null;
	}

	public UndoEdit2 removeLinkObject(SSLinkObject linkObj) {
		Worksheet sheet = host.getSheet(linkObj.getSheetID());

		if (sheet != null) {
			ECompoundEdit ret = new ECompoundEdit();
			sheet.getAuxSheet().modifyCellObject(80,  // array coulmn(link object)
					linkObj.getColNumber(), null);
			LinkUndoEdit rt = new LinkUndoEdit(sheet.getAuxSheet(), false, 
					80, linkObj.getColNumber(), linkObj, null);
			ret.addEdit(rt);

			// Unlike removeLinkAddress, the source cell is removed through this book's own parent
			// link manager.
			PasteLinkSheet mgr = host.getParent().getLinkManager();
			UndoEdit2 edit = mgr.removeSourceCellOf(linkObj);
			ret.addEdit(edit);
			ret.end();
		
			return ret;
		}

		return null;
	}
}
