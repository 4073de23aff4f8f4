/*
 * Records the old and new slide size and orientation so that undo and redo both go through
 * changePage. changePage rescales the slides, views, note master and note pages to the target. The
 * scale factors are the target size divided by the presentation's current size, so applying the
 * old values after the new ones restores the start.
 */
package emo.pg.undo;

import emo.commonkit.Units;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.Presentation;
import emo.pg.model.PgModelUtil;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.view.PresentationView;

/*
 * 页面设置的撤销/重做，与纸张大小、方向有关
 */
public final class PageSetupEdit extends EAbstractUndoableEdit {

    private int oldPw, oldPh;
    private int newPw, newPh;
    private boolean oldIsTransverse;
    private boolean newIsTransverse;
    private Presentation pt;
    
    public PageSetupEdit( Presentation pt, int oldPw, int oldPh, boolean oldIsTransverse,
    				int newPw, int newPh,  boolean newIsTransverse ) {
    	this.pt = pt;
    	this.oldPw = oldPw;
    	this.oldPh = oldPh;
    	this.oldIsTransverse = oldIsTransverse;
    	this.newPw = newPw;
    	this.newPh = newPh;
    	this.newIsTransverse = newIsTransverse;
    }

    private void changePage( int pw, int ph, boolean isTransverse ) {
    	// Example: a current width of 1000 and a target of 1500 give xs 1.5; equal sizes give 1,
    	// and the rescale block below is skipped.
    	float xs = (float) pw / pt.getSlideWidth();
    	float ys = (float) ph / pt.getSlideHeight();
    	boolean isTransverse2 = false;
    	if(isTransverse != pt.isTransverse()) {//修改了页面布局，大小
    		isTransverse2 = true;
    	}
    	PresentationView pv = pt.getPresentationView();
    	if( xs != 1 || ys != 1 ) {//修改了页面大小
    		PgModelUtil.scaleSlides(pt, xs, ys);
    		pt.setScreenSizeP(pw,ph);
    		float unit = (float) pw / 1000 * Units.pixelScale * 0.25f;
    		float hw = (float) ph / pw ;//高/宽
    		if( pv.getNormalView() != null ) {
    			pv.getNormalView().getSlideView().getViewArea().scalePageSize(xs,ys);
	    		pv.getNormalView().getOutlineView().updateSizes();
    		}
    		NoteMaster nm = pt.getNoteMaster();
    		// When orientation also changes, the note master is rescaled in the orientation branch
    		// instead, so it is not scaled twice.
    		if(nm!=null&&!isTransverse2){
    			nm.pageSlideImageSet(xs,ys);
    		}
    	}
    	int num = pt.getSlideCount();
    	// A change of orientation rescales the note master and every existing note page, even when
    	// xs and ys are 1.
    	if( isTransverse2 ) {//修改了页面布局，大小
    		pt.setTransverse(isTransverse);
    		pt.getHandoutMaster_2();
    		NoteMaster nm = pt.getNoteMaster();
    		if(nm!=null){
    			nm.pageSlideImageSet(xs,ys);
    		}
			if (isTransverse) {//变成横向
				for (int i = 0; i < num; i++) {
					NotePage np = pt.getNotePage(i);
					if (np != null) {
						np.pageSlideImageSet(xs, ys);
					}
				}
			} else {//变成纵向
				for (int i = 0; i < num; i++) {
					NotePage np = pt.getNotePage(i);
					if (np != null) {
						np.pageSlideImageSet(xs, ys);
					}
				}
			}
    	}else{
        	// Without an orientation change, note pages are rescaled only when the size changed.
        	if( xs != 1 || ys != 1 ) {//修改了页面大小
        		for( int i=0; i<num; i++ ) {
        			NotePage np = pt.getNotePage( i );
        			if( np != null )
        				np.pageSlideImageSet(xs,ys);
        		}
        	}        		
    	}
		// The slide view recalculates its location unconditionally, even when nothing changed.
		pt.getPresentationView().getSlideView().setRecalcLocation(true);
    }
    
    public void clear() {
        super.clear();
        pt = null;
    }

    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        changePage( newPw, newPh, newIsTransverse );
        return true;
    }

    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        changePage( oldPw, oldPh, oldIsTransverse );
        return true;
    }
    


}
