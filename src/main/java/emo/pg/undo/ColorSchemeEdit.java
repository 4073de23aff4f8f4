/*
 * Undo record for applying a color scheme to one or more slides. The constructor records each
 * slide's previous scheme column, or -1 for a slide that follows the master. The first undo reads
 * the new column from the first slide, and redo applies that one value to every slide. clearOld
 * marks which side is out of use: the old columns after redo, the new one after undo. Clear nulls
 * the matching kind-36 cells of the auxiliary sheet.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.ApplyMode;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;

/**
 * 幻灯片应用配色的需要撤销的事件
 * */
public final class ColorSchemeEdit  extends EAbstractUndoableEdit {
	
	private Presentation model;
	
	private BasicSlide[] slide;
	
	private int[] oldCols;
	
	private int newCol = -100;
	
	private boolean clearOld = true;
	
	public ColorSchemeEdit(BasicSlide slide){
		this(new BasicSlide[]{slide});
	}
	
	public ColorSchemeEdit(BasicSlide[] slide){
		this.slide = slide;
		// The presentation comes from the first slide, so the array must hold at least one slide.
		model = slide[0].getParent();
		oldCols = new int[slide.length];
		for (int i = 0; i < slide.length; i++) {
			if(slide[i].isSchemeFollowMaster()){
				oldCols[i] = -1;
			}else{
				oldCols[i] = slide[i].getColorSchemeColumn();
			}
		}
	}
	
	@Override
	public void clear() {
		super.clear();
		if (clearOld) {
			if (oldCols != null) {
				for (int i = 0; i < oldCols.length; i++) {
					if(oldCols[i]>=0){
						model.getAuxSheet().modifyCellObject(36, oldCols[i], null);
					}
				}
			}
			
		}else{
			if(newCol >= 0){
				model.getAuxSheet().modifyCellObject(36, newCol, null);
			}
		}
		
		if (slide != null) {
			for (int i = 0; i < slide.length; i++) {
				slide[i] = null;
			}
		}
        model = null;
        
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
            return false;
        }
		// Each slide is refreshed before a single model event with code 114 and ApplyMode.Select
		// is fired for the whole array.
		clearOld = true;
		for (int i = 0; i < this.slide.length; i++) {
			slide[i].setColorSchemeColumn(newCol);
			slide[i].refresh();
		}
		ModelEvent me = new ModelEvent(slide, 114);
		me.setApplyMode(ApplyMode.Select);
		model.fireModelChanged(me);
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
            return false;
        }
		clearOld = false;
		// A value of -100 means the new column has not been captured yet. Later undos keep the
		// first captured value.
		if (newCol == -100) {
			newCol = slide[0].getColorSchemeColumn();
		}
		
		for (int i = 0; i < this.slide.length; i++) {
			this.slide[i].setColorSchemeColumn(oldCols[i]);
			slide[i].refresh();
		}
		ModelEvent me = new ModelEvent(slide, 114);
		me.setApplyMode(ApplyMode.Select);
		model.fireModelChanged(me);
		return true;
	}
}
