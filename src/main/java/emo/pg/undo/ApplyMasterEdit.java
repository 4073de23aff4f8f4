/*
 * Undo and redo of applying one master to one or more slides. The constructor keeps each slide's
 * master at that time. The first undo stores the current masters in news before restoring the old
 * ones, and redo reapplies those stored masters. Both fire model event 101 with ApplyMode.All.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.ApplyMode;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.Presentation;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Slide;

/**
 * 应用母板的撤销重做类.
 *
 */
public final class ApplyMasterEdit extends EAbstractUndoableEdit {
	
	private Presentation model;
	private Slide[] ss;
	private MainMaster[] oldMaster;
	private MainMaster newMaster;	
	private MainMaster[] news;	

	
	public ApplyMasterEdit(Presentation model, Slide slide, MainMaster master) {
		this(model, new Slide[]{slide}, master);
	}

	public ApplyMasterEdit(Presentation model, Slide[] ss, MainMaster master) {
		
		this.model = model;
		this.ss = ss;
		newMaster = master;
		
		// Captured at construction; index i matches slide ss[i].
		oldMaster = new MainMaster[ss.length];
		
		for (int i = 0; i < ss.length; i++) {
			oldMaster[i] = ss[i].getMaster();			
		}
	}

	@Override
	public void clear() {
		super.clear();
		
		model = null;
		ss = null;
		
		if (oldMaster != null) {
			for (int i = 0; i < oldMaster.length; i++) {
				oldMaster[i] = null;
			}
			oldMaster = null;
		}
		
		if (newMaster != null) {
			newMaster = null;
		}
	}
	
	@Override
	public boolean redo() {
		
		if (!super.redo()) {
			return false;
		} else {
			for (int i = 0; i < ss.length; i++) {
				// Relies on news having been filled by an earlier undo.
				ss[i].applyMaster(news[i], false);
			}
			
			ModelEvent event = new ModelEvent(model, 101);
			event.setApplyMode(ApplyMode.All);
			model.fireModelChanged(event);
			
			return true;
		}
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		} else {
			// Filled only on the first undo, so later undo and redo cycles reapply the same
			// masters.
			if (news == null) {
				news = new MainMaster[ss.length];
				for (int i = 0; i < ss.length; i++) {
					news[i] = ss[i].getMaster();
				}
			}			
			for (int i = 0; i < ss.length; i++) {
				ss[i].applyMaster(oldMaster[i], false);
			}
            ModelEvent event = new ModelEvent(model, 101);
            event.setApplyMode(ApplyMode.All);
            model.fireModelChanged(event);
            return true;
		}
	}
}
