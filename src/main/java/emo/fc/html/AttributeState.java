/*
 * Keeps attribute-tracking state in public fields that callers read and write directly: two
 * attribute sets, a history of sets, a list of names, an int list, an index and two flags. reset()
 * reuses the same objects, while release() drops them; reset() dereferences every collection
 * without a null check, so it throws NullPointerException once release() has run.
 */
package emo.fc.html;

import emo.simpletext.model.ESimpleAttributeSet;
import emo.commonobj.IntList;
import text.chars.CharCodes;

import java.util.Vector;

public class AttributeState {
    public boolean changed;
    public boolean active;
    public int index;
    public ESimpleAttributeSet baseAttributes;
    public ESimpleAttributeSet currentAttributes;
    public Vector<ESimpleAttributeSet> attributeHistory;
    public Vector<String> names;
    public IntList cache;

    public AttributeState() {
        this.baseAttributes = new ESimpleAttributeSet(CharCodes.emptyShorts);
        this.currentAttributes = new ESimpleAttributeSet(CharCodes.emptyShorts);
        this.attributeHistory = new Vector<ESimpleAttributeSet>();
        this.names = new Vector<String>();
        this.cache = new IntList();
    }

    /**
     * The null checks on the three collections let a second call finish without error.
     */
    public void release() {
        this.baseAttributes = null;
        this.currentAttributes = null;
        if (this.attributeHistory != null) {
            this.attributeHistory.clear();
            this.attributeHistory = null;
        }
        if (this.names != null) {
            this.names.clear();
            this.names = null;
        }
        if (this.cache != null) {
            this.cache.clear();
            this.cache = null;
        }
    }

    /**
     * Passes the constructor's array back to both sets, so they end up as freshly built.
     */
    public void reset() {
        this.baseAttributes.setAttributes(CharCodes.emptyShorts);
        this.currentAttributes.setAttributes(CharCodes.emptyShorts);
        this.attributeHistory.clear();
        this.names.clear();
        this.cache.clear();
        this.index = 0;
        this.active = false;
        this.changed = false;
    }
}
