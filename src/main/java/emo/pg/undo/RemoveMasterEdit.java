/*
 * Undoable removal of main masters from a Presentation. Redo removes the masters, optionally moves
 * the current master index, and fires model event 109 with their old indexes. Undo reinserts each
 * master at its recorded index and column, restores the saved master selection and fires event
 * 108. The needClear flag is true while the masters are out of the model, so clear releases their
 * data only in that state.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.Presentation;
import emo.pg.model.slide.MainMaster;

public final class RemoveMasterEdit extends EAbstractUndoableEdit {

	private Presentation model;
	private MainMaster[] mms;
	private int[] indx;
	private int[] cols;
	private int[] oldSelIndexs;
	int oldIndex;
	int newIndex;
	
	private boolean needClear = true;

	public RemoveMasterEdit(Presentation model, MainMaster[] mms, int[] indx) {
		// Passing -1 for both indexes makes redo and undo leave the current main master index
		// alone.
		this(model, mms, indx, -1, -1);
	}

	public RemoveMasterEdit(Presentation model, MainMaster[] mms, int[] indx, int oldIndex, int newIndex) {
		this.model = model;
		this.mms = mms;
		this.indx = indx;
		this.oldIndex = oldIndex;
		this.newIndex = newIndex;
		// Each master's column is read before slim() is called, and cols stays parallel to mms so
		// undo can reinsert master i at indx[i] with cols[i].
		cols = new int[mms.length];
		for (int i = 0; i < mms.length; i++) {
			cols[i] = mms[i].getCol();
			mms[i].slim();
		}
		oldSelIndexs = model.getSelMasterIndex();
	}

	@Override
	public void clear() {
		super.clear();
		if (needClear) {
			for (int i = 0; i < mms.length; i++) {
				mms[i].clear(model.getMainSheet(), 0x65, model.getMainSheet().getID());
			}
		}
		model = null;
		mms = null;
		cols = null;
		indx = null;
		oldSelIndexs = null;
	}

	public boolean redo() {
		if (!super.redo())
			return false;

		needClear = true;
		model.removeMainMaster(mms);
		ModelEvent addMasterIndexsEvent = new ModelEvent(model, 109);
		addMasterIndexsEvent.setOldIndexs(indx);
		addMasterIndexsEvent.setBasicSlides(mms);
		if (newIndex != -1)
			model.setCurMainMasterIndex(newIndex);
		model.fireModelChanged(addMasterIndexsEvent);
		return true;
	}

	public boolean undo() {

		if (!super.undo())
			return false;

		// The masters are back in the model, so clear must not release their data.
		needClear = false;

		for (int i = 0; i < mms.length; i++)
			model.insertMainMaster(indx[i], cols[i]);

		ModelEvent re = new ModelEvent(model, 108);
		re.setBasicSlides(mms);
		model.setSelMasterIndex(oldSelIndexs);

		if (oldIndex != -1)
			model.setCurMainMasterIndex(oldIndex);

		model.fireModelChanged(re);
		return true;
	}
}
