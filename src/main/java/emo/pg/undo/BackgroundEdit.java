/*
 * Keeps the background fills of a set of slides before and after a change, so that undo and redo
 * can swap them. A fill value of -1 means the slide follows its master's background. Every other
 * stored value is the result of a SharedAttrLib.replaceAttr call under attribute type 268435479
 * that replaces -1 with the incoming fill. Clear makes the reverse call, from the stored value
 * back to -1, on the presentation's main sheet and library. Undo and redo set the fill on every
 * slide and then fire one model event for all of them.
 */
package emo.pg.undo;

import emo.doors.SharedAttrLib;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.ApplyMode;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;

public final class BackgroundEdit extends EAbstractUndoableEdit {
    
    SharedAttrLib   curLib;
    Presentation model;
    BasicSlide[] slides;
    int[]          oldFills;
    int             newFill       = -1;
    boolean         newFollow;
    
    public BackgroundEdit(Presentation model, BasicSlide[] slides, 
    			int newFill){
        super();
        this.model = model;
        curLib = model.getSharedAttrLib();
        this.slides = slides;
        // A value of -1 is kept as is, so the slides will follow the master. Any other value goes
        // through replaceAttr with this.newFill, still -1 at this point, as the previous value.
        newFollow = (newFill == -1);
        if(newFollow){
        	this.newFill = newFill;
        }else{
        	this.newFill = SharedAttrLib.replaceAttr(268435479,this.newFill, model.getMainSheet().getID(),  curLib,
            		268435479,newFill, model.getMainSheet().getID(), curLib);
        }
        oldFills = new int[slides.length];
        for (int i = 0; i < oldFills.length; i++) {
        	BasicSlide bs = slides[i];
            boolean follow = bs.isBackgroundFollowMaster();
            // A slide that follows its master records -1, so undo returns it to following rather
            // than to a copied fill.
            if(follow){
            	oldFills[i] = -1;
            }else{
            	oldFills[i] = SharedAttrLib.replaceAttr(268435479,-1, bs.getSheet().getID(),  bs.getSharedAttrLib(),
	            		268435479,bs.getFill(), bs.getSheet().getID(), bs.getSharedAttrLib());
            }
            
		}
    }
    
    public BackgroundEdit(BasicSlide slide, int newFill){
    	this(slide.getParent(), new BasicSlide[]{slide}, newFill);
    }

    private void undoredo() {
        // One event, code 121 with ApplyMode.All, is fired after all slides are updated rather
        // than once per slide.
        final ModelEvent me = new ModelEvent(model, 121);
        me.setApplyMode(ApplyMode.All);
        model.fireModelChanged(me);
    }

    @Override
    public void clear() {
        super.clear();
        int i = 0;
        if (model != null && curLib != null) {
            // Only values other than -1 came from replaceAttr, so only those are given back; each
            // call's result is stored back in place.
            if (newFill != -1) {
                newFill = SharedAttrLib.replaceAttr(268435479, newFill, model.getMainSheet().getID(), curLib,
                        268435479, -1, model.getMainSheet().getID(), curLib);
            }
            if (oldFills != null) {
                int len, i1;
                for (i1 = 0, len = oldFills.length; i1 < len; i1++) {
                    if (oldFills[i1] != -1) {
                        oldFills[i1] = SharedAttrLib.replaceAttr(268435479, oldFills[i1], model.getMainSheet().getID(), curLib,
                                268435479, -1, model.getMainSheet().getID(), curLib);
                    }
                }
            }
        }
        // Nulling the array slots drops the edit's references to the slides.
        if (slides != null) {
            for (i = 0; i < slides.length; i++) {
                slides[i] = null;
            }
        }

        oldFills = null;
        model = null;
        curLib = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        for (int i = 0; i < slides.length; i++) {
        	BasicSlide bs = slides[i];
        	bs.setFill(newFill);
		}
        
        undoredo();
        
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        for (int i = 0; i < slides.length; i++) {
        	BasicSlide bs = slides[i];
        	bs.setFill(oldFills[i]);
		}
        undoredo();
        return true;
    }
}
