/*
 * Holds the active ToolHandler for a text view and swaps it when the view type changes.
 * setViewType builds a WordViewControl for a new type, and installControl uninstalls the current
 * control, recording its type in lastType, before installing the replacement.
 */
package emo.simpletext.control;

import app.editor2.ToolHandler;

public class ViewControlManager {

	protected ToolHandler mainControl;
    protected ToolHandler altControl;
    protected ToolHandler thirdControl;
    protected SimpleTextView host;
    protected int lastType;
    protected boolean typeChanged;

    public ViewControlManager(SimpleTextView host) {
        this.host = host;
    }

    public void disposeControls(){
        // The host is cleared first, so a later setViewType would create controls with a null
        // view.
        host = null;
        if(mainControl!=null){
            mainControl.dispose();
            mainControl = null;
        }
        if(altControl!=null){
            altControl.dispose();
            altControl = null;
        }
        if(thirdControl!=null){
            thirdControl.dispose();
            thirdControl = null;
        }
    }

    public int getLastType() {
        return lastType;
    }

    public ToolHandler getCurrentControl() {
        return mainControl;
    }

    /**
     * Reports whether a type-25 control was installed since the last call and clears the flag, so
     * each such change is seen once.
     */
    public boolean consumeTypeChange(){
        boolean tmp = typeChanged;
        typeChanged = false;
        return tmp;
    }

    public void setViewType(int type){
        // Asking for the type already installed does nothing, so the control is not uninstalled
        // and reinstalled.
        if(mainControl!=null && mainControl.getType()==type)
            return;
        ToolHandler newControl = null;
        if(mainControl!=null && mainControl.getType()==type)
            newControl = mainControl;
        else
            newControl = new WordViewControl(host, type);
        installControl(newControl);
        mainControl = newControl;
    }
    public void installControl(ToolHandler control) {
		if(mainControl!=null){
			// lastType keeps the type of the control being replaced, read through getLastType.
			lastType = mainControl.getType();
			mainControl.uninstall();
		}

		if(control!=null){
			mainControl = control;
            // typeChanged is only ever set here, for type 25, and cleared only by
            // consumeTypeChange.
            if(control.getType()==25)
                typeChanged = true;
            mainControl.install();
		}
	}
}
