/*
 * Holds the settings of one mouse action on a presentation object. The action type and mouse type
 * are kept in fields. Flags, options, the target slide id and the indexes of stored strings and
 * hyperlinks are packed into the inherited others set through AttrUtil keys. The action string,
 * the sound path and the HyperLink themselves live in the owning DoorsSheet's cell-object store,
 * so every accessor for them goes through getSheet(). The sheet reference is transient and is
 * reattached by adjustAfterOpen, clone and prepareMove. It must be set before setSoundPath,
 * setHyperLink or setActionString runs, which is why the two-argument constructor sets it first.
 */
package emo.commonobj.pg;

import emo.commonkit.caption.HyperLink;
import emo.commonpg.PGRenderUtils;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;

//PG-Action element
public final class ActionInfo extends AbstractDoorsObject
    implements DoorsAttribute
{
    //action type.
    private int actionType;
    
    //mouse type
    private int mouseType;
    
    /**
     * Store that resolves this action's string and hyperlink indexes; it is not serialized, so it
     * stays null after loading until adjustAfterOpen assigns it.
     */
    transient private DoorsSheet sheet;
    
    public ActionInfo()
    {
    }
    /**
     * Sets the sheet before the other setters that may need it. Here the empty sound path returns
     * early, and setActionType(0) finds no hyperlink index, so nothing is written to the sheet.
     */
    public ActionInfo(DoorsSheet sheet, int mouseType) { 
    	setSheet(sheet);
    	setActionOption(0);
    	setActionType(0);
    	setClick(false);
    	setHighLight(false);
    	setMouseType(mouseType);
    	setPlaySound(false);
    	setSlideID(-1);
    	setSoundOption(0);
    	setSoundPath("");
    }
    
    @Override
    public void adjustAfterOpen(DoorsSheet sheet, int sColIndex, int eColIndex) { 
    	super.adjustAfterOpen(sheet, sColIndex, eColIndex);
    	// Reattaches the transient sheet after loading so the cell-object lookups in the getters
    	// can run.
    	this.sheet = sheet;
    }
    
    /**
     * Acts only when an index is recorded and a sheet is attached; it replaces the cell with null
     * but keeps the index in others, so getActionString then returns an empty string.
     */
    public void clearActionString() { 		
    	int key = AttrUtil.getInt(others, 32750);
    	if (AttrUtil.isSet(key)) { 
    		DoorsSheet sheet = getSheet();
    		if (sheet != null) { 
    			sheet.modifyCellObject(24, key, null);
    		}
    	}
    }
    
    @Override
	public DoorsAttribute clone(DoorsSheet oldSheet, int oldIndex, DoorsSheet newSheet, int newIndex, int flag) {
    	DoorsAttribute attr =  super.clone(oldSheet, oldIndex, newSheet, newIndex, flag);
    	ActionInfo actionInfo = (ActionInfo)attr;
    	// The copy must hold the destination sheet, because its stored indexes are resolved
    	// against whichever sheet it holds.
    	actionInfo.setSheet(newSheet);
    	
    	//collect actions that link to a slide
    	if (AbstractDoorsObject.getFlag(flag) == 2) { 
    		if (actionInfo.getSlideID() != -1) { 
    			PGRenderUtils.getPasteHandler().setCollectObj(attr);	
    		} 
    	}
		return attr;
	}
	
    @Override
    public boolean equals(Object obj) { 
		if (obj == this) {
			return true;
		} 
		
		if (!(obj instanceof ActionInfo)) {
			return false;
		}
    	
    	ActionInfo actionInfo = (ActionInfo)obj;

    	if (actionInfo.getMouseType() != this.getMouseType()) { 
    		return false;
    	}
    	if (actionInfo.getActionType() != this.getActionType()) { 
    		return false;
    	}
    	if (actionInfo.getActionOption() != this.getActionOption()) { 
    		return false;
    	}
    	if (actionInfo.isClick() != this.isClick()) { 
    		return false;
    	}
    	if (actionInfo.isPlaySound() != this.isPlaySound()) { 
    		return false;
    	}
    	if (actionInfo.getSoundOption() != this.getSoundOption()) { 
    		return false;
    	}
    	if (!actionInfo.getSoundPath().equals(this.getSoundPath())) { 
    		return false;
    	}
    	if (actionInfo.isHighLight() != this.isHighLight()) { 
    		return false;
    	}
    	// The hyperlink is compared only when obj has one; if obj's hyperlink is null this check
    	// is skipped, whatever this object's hyperlink is.
    	if (actionInfo.getHyperLink() != null && !actionInfo.getHyperLink().equals(this.getHyperLink())) {
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * An unset key reads as 0. It shares key 16073 with getHyperLinkOption, so both return the
     * same stored value.
     */
    public int getActionOption() {
    	int key = AttrUtil.getInt(others, 16073);
    	return AttrUtil.isSet(key) ? key : 0;
    }
    
    /**
     * Resolves the stored index in the sheet's kind-24 cell store; an unset index and a null cell
     * both give an empty string.
     */
    public String getActionString() {    	
    	int key = AttrUtil.getInt(others, 32750);
    	if (!AttrUtil.isSet(key)) { 
    		return "";
    	} else { 
			String str = (String)getSheet().getCellObject(24, key);
			return str == null ? "" : str;
    	}
    }
    
    public int getActionType() { 
    	return actionType;
    }
    
    @Override
    public int getAttrType() {
        return 0;
    }
    
    @Override
    public byte[] getBytes(DoorsSheet sheet, int version) { 
    	return null;
    }
    
    public int getDoorsObjectSize() {
        return 0;
    }
    
    @Override
    public int getDoorsObjectType() {
        return 2228224;
    }
    
    /**
     * Gives null when no index is recorded; otherwise it looks the index up in the sheet's kind-30
     * store.
     */
    public HyperLink getHyperLink() { 
    	int key = AttrUtil.getInt(others, 32752);
    	if (!AttrUtil.isSet(key)) {
    		return null;
    	}
    	return (HyperLink)getSheet().getCellObject(30, key);
    }
    
    public int getHyperLinkOption() {
    	int key = AttrUtil.getInt(others, 16073);
    	return AttrUtil.isSet(key) ? key : 0;
    }
    
    /**
     * Returns the raw index under the key that setHyperLink writes, with -1 when unset.
     */
    public int getHyperlinkCol() {
    	int key = AttrUtil.getInt(others, 32752);
    	return AttrUtil.isSet(key) ? key : -1;
    }
    
    @Override
    public int getInternalType() {
        return 2228224;
    }
    
    public int getMouseType() {
        return mouseType;
    }
    
    public DoorsSheet getSheet() {
        return sheet;
    }
    
    /**
     * -1 means no target slide; clone tests for this value before collecting the copy.
     */
    public int getSlideID() {
    	int key = AttrUtil.getInt(others, 16075);
    	return AttrUtil.isSet(key) ? key : -1;
    }
    
    public int getSoundOption() {
    	int key = AttrUtil.getInt(others, 16076);
    	return AttrUtil.isSet(key) ? key : 0;
    }
    
    /**
     * Unlike getActionString, a null cell value is returned as null rather than as an empty
     * string.
     */
    public String getSoundPath() {
    	int key = AttrUtil.getInt(others, 32751);
    	if (!AttrUtil.isSet(key)) {
    		return "";
    	} 
    	return (String)getSheet().getCellObject(24, key);
    }
    
    public boolean isClick() {
        return AttrUtil.getInt(others, 16080) != 0;
    }
    
    // action: hyperlink is true
    public boolean isHyperlink() {
    	// Example: mouseType 0 with actionType 1 and neither sound nor highlight gives true; the
    	// same with playSound set gives false. Any mouseType other than 0 gives false.
    	if (mouseType == 1 && isNoneAction()) { 
    		return false;
    	} else if (mouseType == 0 && actionType == 1) {
    		return !isPlaySound() && !isHighLight();
    	} else {
    		return false;
    	}
    }
    
    public boolean isHighLight() {
        return AttrUtil.getInt(others, 16079) != 0;
    }
    
    // action is none.
    public boolean isNoneAction() {
    	// True only when actionType is 0 and neither the sound flag nor the highlight flag is set.
    	return getActionType() == 0 && !isPlaySound() && !isHighLight(); 
    }
    
    public boolean isPlaySound() {
        return AttrUtil.getInt(others, 16078) != 0;
    }
    
    @Override
    public void prepareMove(DoorsSheet oldSheet, int oldIndex, DoorsSheet newSheet, int newIndex, int count, int flag) {
    	super.prepareMove(oldSheet, oldIndex, newSheet, newIndex, count, flag);
    	// Keeps the transient sheet pointing at the destination, as clone does.
    	setSheet(newSheet);
    }
    
    public void setActionOption(int option) {
    	others =  AttrUtil.setValue(others, 16073, option, false);			
    }
    
    /**
     * A null string is ignored in both branches. The first non-null call adds a cell and records
     * its index under key 32750. Later calls overwrite that cell in place, so the index stays the
     * same.
     */
    public void setActionString(String str) {
    	int key = AttrUtil.getInt(others, 32750);
    	// no string stored yet: add one, else replace the stored one
    	if (!AttrUtil.isSet(key)) {
    		if (str != null) { 
	        	int id = getSheet().setCellObject(24, str);
		    	others = AttrUtil.setValue(others, 32750, id, false);
    		}
        } else {
        	if (str != null) { 
    	    	getSheet().modifyCellObject(24, key, str);
        	}
        }
    }
    
    /**
     * Switching to any type other than 1 drops a recorded hyperlink by storing a null HyperLink.
     * That calls setHyperLink, so the sheet must be set.
     */
    public void setActionType(int type) {
    	this.actionType = type;
    	if (this.actionType != 1 && getHyperLink() != null) { 
    		setHyperLink(null);
    	} 
    	
    }
    
    public void setClick(boolean click) { 
    	others = AttrUtil.setValue(others, 16080, click ? 1 : 0, false);			
    }
    
    public void setHighLight(boolean highLight) { 
    	others = AttrUtil.setValue(others, 16079, highLight ? 1 : 0, false);			
    }
    
    /**
     * Each call adds a new cell, even for null, and points key 32752 at it; the cell referenced
     * before is left as it was.
     */
    public void setHyperLink(HyperLink link) { 
    	int id = getSheet().setCellObject(30, link);
    	others = AttrUtil.setValue(others, 32752, id, false);
    }
    
    public void setHyperLinkOption(int option) { 
    	others = AttrUtil.setValue(others, 16073, option, false);			
    }
    
    /**
     * Writes the same key as setHyperLink, so it replaces the hyperlink's cell index directly.
     */
    public void setHyperlinkCol(int col) {
    	others = AttrUtil.setValue(others, 32752, col, false);			
    }
    
    public void setMouseType(int type) { 
    	this.mouseType = type;
    }
    
    public void setPlaySound(boolean playSound) { 
    	others = AttrUtil.setValue(others, 16078, playSound ? 1 : 0, false);			
    }
    
    public void setSheet(DoorsSheet sheet) { 
    	this.sheet = sheet;
    }
    
    public void setSlideID(int id) {
    	others = AttrUtil.setValue(others, 16075, id, false);			
    }
    
    public void setSoundOption(int option) { 
    	others = AttrUtil.setValue(others, 16076, option, false);			
    }
    
    public void setSoundPath(String path) {
    	// A null or empty path returns without touching the stored index, so an earlier path
    	// remains. Each non-empty path adds a new cell.
    	if ((path == null) || (path.length() <= 0) || path == "") { 
    		return;
    	} 
    	int id = getSheet().setCellObject(24, path);
    	others = AttrUtil.setValue(others, 32751, id, false);			
    }
}
