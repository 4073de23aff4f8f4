package emo.simpletext.control;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.simpletext.model.ESimpleAttributeSet;

/**
 * The format that typing takes in a text view (the input attributes). At a caret it is the format
 * of the character before the caret (of the character after it at the start of a paragraph); for a
 * selection, that of the selection's start. A format chosen with nothing selected (bold on, a
 * size ...) is kept as the input set until the caret moves. While the input method composes text,
 * the format is not taken again. The word-processing views use {@code WPAttributeControl}, which
 * also handles notes, shapes and highlight.
 */
public class InputAttrManager {

    protected SimpleTextView host;
    /** The format at the caret, taken by {@link #updateAttributes}. */
    protected ESimpleAttributeSet defaultAttributes;
    /** A selection is being made; set when it starts. */
    protected boolean selectionActive;
    /** The selection was touched since the caret last moved. */
    protected boolean selectionTouched;
    /** The hyperlink format changed between the last two formats taken. */
    protected boolean hyperlinkChanged;
    /** No format is taken while suspended. */
    protected boolean suspended;
    /** Prints the offsets the format is taken from. */
    protected boolean debugEnabled;

    private ESimpleAttributeSet inputSet;
    private ESimpleAttributeSet saved;
    private boolean editing;
    /** The highlight colour chosen for the next typing, until {@link #apply}. */
    private Integer pendingHighlight;

    public InputAttrManager(SimpleTextView host) {
        this.host = host;
    }

    // ------------------------------------------------------------------ the format at a position

    public AttributeSet2 getDefaultAttributes() {
        return defaultAttributes;
    }

    public void setDefaultAttributes(ESimpleAttributeSet attributes) {
        defaultAttributes = attributes;
    }

    /** The format typing at offset takes. */
    public AttributeSet2 getAttributesAt(long offset) {
        return getAttributesForRange(offset, offset, true);
    }

    public AttributeSet2 getAttributesAtWithFlag(long offset, boolean handleShape) {
        return getAttributesForRange(offset, offset, handleShape);
    }

    /** The format of [start, end): the leaf before a caret within its paragraph, else the leaf at start. */
    public AttributeSet2 getAttributesForRange(long start, long end, boolean handleShape) {
        Document2 doc = host != null ? host.getDocument() : null;
        if (doc == null || start < 0) {
            return null;
        }
        Element2 para = doc.getParagraph(start);
        if (para == null) {
            return defaultAttributes;
        }
        long offset = start;
        if (start == end && start > para.getStartOffset(doc)) {
            offset--;
        }
        Element2 leaf = doc.getLeaf(offset);
        if (leaf == null) {
            return defaultAttributes;
        }
        return new ESimpleAttributeSet(leaf.getAttributes(), doc);
    }

    /** The format typing takes now: the input set, else the format at the caret. */
    public AttributeSet2 getInputAttributes() {
        if (inputSet != null) {
            return inputSet;
        }
        if (defaultAttributes == null) {
            updateAttributes();
        }
        return defaultAttributes;
    }

    /** Keeps the format chosen with nothing selected for the next typing. */
    public void setInputSet(ESimpleAttributeSet attributes) {
        inputSet = attributes == null ? null : attributes.copyAttributes();
    }

    /**
     * Chooses the highlight colour (RGB; 0xFFFFFF or null: none) that {@link #apply} puts into the
     * format of the next typing.
     */
    public void setHighlightColor(Integer color) {
        pendingHighlight = color == null ? Integer.valueOf(0xFFFFFF) : color;
    }

    /** Puts the chosen highlight colour into the input set (the format the next typing takes). */
    public void apply() {
        if (pendingHighlight == null || host == null || host.getDocument() == null) {
            return;
        }
        AttributeSet2 current = getInputAttributes();
        ESimpleAttributeSet set = current instanceof ESimpleAttributeSet
                ? ((ESimpleAttributeSet) current).copyAttributes() : new ESimpleAttributeSet();
        int rgb = pendingHighlight.intValue();
        host.getDocument().getAttributeStyleManager().setHighlightColor(set,
                (rgb & 0xFFFFFF) == 0xFFFFFF ? null : new com.android.java.awt.Color(rgb));
        inputSet = set;
        pendingHighlight = null;
    }

    // ------------------------------------------------------------------ state

    public boolean isSelectionActive() {
        return selectionActive;
    }

    public boolean isHyperlinkChanged() {
        return hyperlinkChanged;
    }

    /** Whether the highlight of the text breaks at offset (never for plain text). */
    public boolean needsHighlightBreak(boolean paragraphStart, long offset) {
        return false;
    }

    /** Whether the hyperlink format differs between the two formats (plain text has none). */
    public boolean isHyperlinkChange(ESimpleAttributeSet result, AttributeSet2 newAttr, AttributeSet2 oldAttr,
            long start, long end) {
        return false;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Before a line break (PAction): the typing format is taken at the caret again - the view's
     * getAttributesForRange leaves out the attributes that must not run on into new text (links,
     * fields, revisions ...) - even when a selection had suspended the updates; suspended is the
     * state afterwards.
     */
    public void resetConflict(boolean suspended) {
        this.suspended = false;
        updateAttributes();
        this.suspended = suspended;
    }

    /** A selection starts: its format is taken from its start. */
    public void onSelectionStart() {
        selectionActive = true;
        selectionTouched = true;
        updateAttributes();
    }

    /** Takes the format at the caret (not while suspended or while text is composed). */
    public void updateAttributes() {
        if (suspended || editing || host == null || host.getCaret() == null) {
            return;
        }
        long dot = host.getCaret().getFocusOffset();
        long mark = host.getCaret().getAnchorOffset();
        AttributeSet2 attrs = getAttributesForRange(Math.min(dot, mark), Math.max(dot, mark), true);
        if (attrs instanceof ESimpleAttributeSet) {
            defaultAttributes = (ESimpleAttributeSet) attrs;
        }
    }

    /** The caret moved: a chosen input set is dropped and the format is taken at the caret. */
    public void refresh() {
        inputSet = null;
        updateAttributes();
    }

    /** Starts over: no selection, no input set, not suspended. */
    public void reset() {
        selectionActive = false;
        selectionTouched = false;
        suspended = false;
        refresh();
    }

    /** The input method starts composing text: the format stays as it is until endEdit. */
    public void startEdit() {
        editing = true;
    }

    public void endEdit() {
        editing = false;
    }

    /** Keeps the current format to put back with {@link #restore}. */
    public void save() {
        AttributeSet2 current = getInputAttributes();
        saved = current instanceof ESimpleAttributeSet ? ((ESimpleAttributeSet) current).copyAttributes() : null;
    }

    public void restore() {
        if (saved != null) {
            inputSet = saved;
            saved = null;
        }
    }

    /**
     * After an edit that put back a saved format: no selection is in progress any more (the
     * restored input set stays for the next typing).
     */
    public void clearState() {
        selectionActive = false;
        selectionTouched = false;
    }

    /** Lets go of the view. */
    public void clear() {
        host = null;
        inputSet = null;
        saved = null;
        defaultAttributes = null;
    }
}
