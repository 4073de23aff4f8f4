/*
 * Records a switch of slides from one main master to another so that it can be undone and redone.
 * The constructor takes both masters and gets the presentation from the old master's parent. In
 * select mode, setSlides must be called before any undo or redo, because those paths read the
 * slides array. Both directions first clear the selection and then reapply the target master to
 * each affected slide.
 */
package emo.pg.undo;

import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.ApplyMode;
import emo.pg.model.Presentation;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Slide;

import java.util.LinkedList;

public final class ApplyTemplateEdit extends EAbstractUndoableEdit {
    
	DoorsSheet      auxSheet;
    DoorsWorkbook auxBinder;
    DoorsSheet      mySheet;
    int             myCol, myCol2;
    int             destCol = -1, destCol2 = -1;
    MainMaster  oldMaster;
    MainMaster  newMaster;
    Presentation model;
    ApplyMode applyMode;
    Slide[] slides; 
    
    public ApplyTemplateEdit(ApplyMode am, MainMaster oldMaster, MainMaster newMaster){
        super();
        this.oldMaster = oldMaster;
        this.newMaster = newMaster;
        model = oldMaster.getParent();
        applyMode = am ;
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        
        oldMaster.getParent().getMediator().deSelectAll();
        
        int i, end;
        if (applyMode == ApplyMode.Master) {
        	// In master mode the slides come from the list of the master being left, so redo moves
        	// every slide bound to the old master. A mode other than Master or Select changes no
        	// slide.
        	LinkedList<Slide> f = oldMaster.getApplySlides();
        	for (int j = 0, size = f.size(); j < size; j++) {
				Slide ap = f.get(j);
				ap.applyMaster(newMaster);
            }
        }else if (applyMode == ApplyMode.Select) {
        	for(i= 0, end = slides.length;i<end; i++){
        		slides[i].applyMaster(newMaster);
        	}
		}
        
        return true;
    }

    public void setSlides(Slide[] slides){
    	this.slides = slides;
    }
    
    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        
        oldMaster.getParent().getMediator().deSelectAll();
        
        int i, end;
        if (applyMode == ApplyMode.Master) {
        	// Undo reads the new master's list instead, mirroring redo.
        	LinkedList<Slide> f = newMaster.getApplySlides();
        	for (int j = 0, size = f.size(); j < size; j++) {
				Slide ap = f.get(j);
				ap.applyMaster(oldMaster);
            }
        }else if (applyMode == ApplyMode.Select) {
        	for(i= 0, end = slides.length;i<end; i++){
        		slides[i].applyMaster(oldMaster);
        	}
		}
        return true;
    }
}
