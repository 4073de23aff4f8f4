/*
 * Undo record for a shift of one paste link, covering either a link address's whole range list or
 * a link object's range, sheet ID and source book. The constructor used sets the mode. The s
 * fields hold the state before the change and the t fields the state after it. undo applies the s
 * state and redo the t state, each only when the base class allows the step.
 */
package emo.ss.pastelink;

import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.EAbstractUndoableEdit;

import java.util.Vector;

public class SSLinkUndoEdit extends EAbstractUndoableEdit {

	private static final long serialVersionUID = 1L;
	private int undoType;
	
	private static final int UNDO_SHIFT_LINKOBJECT = 1;
	private static final int UNDO_SHIFT_LINKADDRESS = 2;
	
	/**
	 * Used only in link-address mode.
	 */
	private SSLinkAddress linkAddr;
	private Vector<BasicRange> sRanges;
	private Vector<BasicRange> tRanges;
	
	/**
	 * Used only in link-object mode.
	 */
	private SSLinkObject linkObj;
	private BasicRange sRange, tRange;
	private int sSheetID, tSheetID;
	private String sBinderName, tBinderName;

	public SSLinkUndoEdit(SSLinkAddress linkAddr, Vector<BasicRange> sRanges, Vector<BasicRange> tRanges) {
		undoType = UNDO_SHIFT_LINKADDRESS;
		this.linkAddr = linkAddr;
		this.sRanges = sRanges;
		this.tRanges = tRanges;
	}
	
	public SSLinkUndoEdit(SSLinkObject linkObj, BasicRange sRange, BasicRange tRange,
			int sSheetID, int tSheetID, String sBinderName, String tBinderName) {
		undoType = UNDO_SHIFT_LINKOBJECT;
		this.linkObj = linkObj;
		this.sRange = sRange;
		this.tRange = tRange;
		this.sSheetID = sSheetID;
		this.tSheetID = tSheetID;
		this.sBinderName = sBinderName;
		this.tBinderName = tBinderName;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		
		switch (undoType) {
		case UNDO_SHIFT_LINKOBJECT:
			linkObj.setRange(tRange);
			linkObj.setSheetID(tSheetID);
			// The book is looked up by name on each redo. If it is not found, the link's binder is
			// set to null and no targets are refreshed.
			DoorsWorkbook binder = DoorsRegistry.findBook(tBinderName);
			linkObj.setBinder(binder);
			if (binder != null) {
				binder.getLinkManager().updateLinkedTargets(linkObj);
			}
			break;
			
		case UNDO_SHIFT_LINKADDRESS:
			linkAddr.setRanges(tRanges);
			break;
		}
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		
		switch (undoType) {
		case UNDO_SHIFT_LINKOBJECT:
			linkObj.setRange(sRange);
			linkObj.setSheetID(sSheetID);
			// The same lookup as in redo, but with the name from before the change.
			DoorsWorkbook binder = DoorsRegistry.findBook(sBinderName);
			linkObj.setBinder(binder);
			if (binder != null) {
				binder.getLinkManager().updateLinkedTargets(linkObj);
			}
			break;
			
		case UNDO_SHIFT_LINKADDRESS:
			linkAddr.setRanges(sRanges);
			break;
		}
		return true;
	}
	
}
