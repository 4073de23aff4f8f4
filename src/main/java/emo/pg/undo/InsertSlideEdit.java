/*
 * Undoable insertion of slides, reversed by removing them. Undo records each slide's index (on the
 * first undo only) and its column, removes the slides and restores the old current slide. Redo
 * reinserts the columns at consecutive positions from the first recorded index, so it relies on
 * undo having run first.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.Presentation;
import emo.pg.model.slide.Slide;

/**
 * 可用于插入和移除
 * */
public final class InsertSlideEdit extends EAbstractUndoableEdit {

	private Slide[] slide;

	private int[] indx;

	private int oldSlideIndex;// 插入或移除前当前页的页码


	private Presentation model;

	private int[] cols;
	
	private boolean needClear;


	public InsertSlideEdit(Presentation model,Slide[] slides,int oldSlideIndex){
		this.model = model;
		this.slide=slides;
		this.oldSlideIndex = oldSlideIndex;
	}

	/**
	 * 在clear前还需要处理某些变量
	 * */
	@Override
	public void clear() {
		super.clear();
		if(needClear)
			if(slide!=null)
				for(int i=0;i<slide.length;i++){
					// Slides are cleared only while removed (after undo), so slides still in the
					// presentation are not freed.
					slide[i].clear(slide[i].getSheet(),104, slide[i].getSheet().getID());
				}

		model = null;
		if(slide!=null){
			for(int i=0;i<slide.length;i++){
			slide[i]=null;
			}
			slide=null;
		}
		indx=null;
		cols=null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		int index=0;
		for(int i=0;i<slide.length;i++){
			  // Example: with indx[0]=4, three slides are reinserted at 4, 5 and 6 and slide 6
			  // becomes current; the other recorded indices are not used, so the slides come back
			  // contiguous.
			  index = indx[0]+i;
			model.insertSlide(index,cols[i]);
		}
		model.getMediator().deSelectAll();
		model.setCurrentSlideIndex(index);
		
		ModelEvent ev = new ModelEvent(model, 103);
		ev.setOldIndex(index);
		model.fireModelChanged(ev);
		needClear=false;
		return true;
	}
	
	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		if(indx==null){
			indx=new int[slide.length];
			for(int i=0;i<slide.length;i++){
				indx[i] = model.getSlideIndex(slide[i]);
			}
		}
		if(cols==null){
			cols=new int[slide.length];
		}
		for(int i=0;i<slide.length;i++){
		cols[i]=slide[i].getCol();
		}
		model.removeSlide(indx);
		model.setCurrentSlideIndex(oldSlideIndex);
		ModelEvent ev = new ModelEvent(model, 104);
		ev.setOldIndexs(indx);
		model.fireModelChanged(ev);
		needClear=true;
		return true;
	}

}
