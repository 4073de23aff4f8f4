/*
 * Undoable insertion of one or more main masters into a Presentation, reversed by removing them.
 * The constructor records each master's column and its current selection index. Redo reinserts the
 * columns one after another from newIndex. Undo saves the current master selection so redo can
 * restore it, then removes the masters.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.Presentation;
import emo.pg.model.slide.MainMaster;

/**
 * 可用于插入和移除
 * */
public final class InsertMasterEdit extends EAbstractUndoableEdit {

	private MainMaster[] mms;

	private int[] mmCols;

	private int oldIndex;// 插入或移除前当前页的页码

	private int newIndex;// 插入后当前幻灯片的页码,可能会是移动后的页码

	private Presentation model;

	private int[] oldSel;

	private int[] redoIndex;
	
	private boolean needClear;


	public InsertMasterEdit(Presentation model, MainMaster mm, int oldIndex, int newIndex) {
		this(model,new MainMaster[]{mm},oldIndex,newIndex);
	}
	
	public InsertMasterEdit(Presentation model,MainMaster[] mms,int oldIndex,int newIndex){
		this.model = model;
		this.mms=mms;
		this.newIndex = newIndex;
		this.oldIndex = oldIndex;
		// Columns are captured up front because redo reinserts by column, not by object.
		mmCols=new int[mms.length];
		for(int i=0;i<mms.length;i++){
			mmCols[i]=mms[i].getCol();
		}
		oldSel=model.getMainMasterIndex(mms);
	}

	/**
	 * 在clear前还需要处理某些变量
	 * */
	@Override
	public void clear() {
		super.clear();
		// Masters are cleared only while they are removed (after undo), so clearing never frees
		// masters still in the presentation.
		if(needClear)
			for(int i=0;i<mms.length;i++){
				mms[i].clear( mms[i].getSheet(),101, mms[i].getSheet().getID());
			}

		model = null;
		mms=null;
		mmCols=null;
		oldSel=null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		needClear=false;
		for(int i=0;i<mms.length;i++){
			model.insertMainMaster(newIndex+i,mmCols[i]);
		}
		// An index of -1 skips changing the current master and firing the event; the same holds
		// for oldIndex in undo.
		if(newIndex!=-1){
			model.setCurMainMasterIndex(newIndex);
			if(redoIndex!=null)
				model.setSelMasterIndex(redoIndex);
			ModelEvent ev = new ModelEvent(model, 108);
			model.fireModelChanged(ev);
		}
		return true;
	}
	
	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		needClear=true;
		redoIndex=model.getSelMasterIndex();
		model.removeMainMaster(mms);
		if(oldIndex!=-1){
			model.setCurMainMasterIndex(oldIndex);
			ModelEvent ev = new ModelEvent(model, 109);
			ev.setOldIndexs(oldSel);
			model.fireModelChanged(ev);
		}
		return true;
	}

}
