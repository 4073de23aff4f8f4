package emo.commonobj.style;

import app.solid.BulletCellObject;
import app.solid.ListLevel;

/**
 * The list state of a text selection, as the bullets and numbering commands read and fill it:
 * the list (index in the aux sheet's list rows, -1 none) and level the selection is in, whether
 * that list is hidden, whether the selection lies in a list level at all (outline level) or spans
 * several levels, the list type (1 bullets, 2 numbers, 3 outline), the indent of the selection,
 * and what the slide bullets command records of its choice (style, kind 0 bullets / 1 numbers,
 * levels, scope).
 */
public class ListSelectionProperty {

    private int listIndex = -1;
    private byte listLevel = -1;
    private int listType;
    private boolean hidden;
    private boolean outlineLevel;
    private boolean multiLevel;
    private boolean inheritList;
    private boolean numberOrOutlineList;
    private float indent;

    private int dialogType;
    private int direction;
    private boolean fromText;
    private boolean multiObject;
    private long startOffset;
    private int[] sequences;
    private int initialKind;
    private int listKind;
    private int applyScope;
    private int styleIndex;
    private ListLevel[] levels;
    private ListLevel selectedLevel;
    private BulletCellObject listDefinition;
    private boolean changed;
    private boolean moveLevel;
    private boolean autoFirstIndent;
    private boolean keepLevel;
    private boolean restart;
    private int formatType;
    private int docListIndex = -1;

    public int getListIndex() {
        return listIndex;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    public byte getListLevel() {
        return listLevel;
    }

    public void setListLevel(byte listLevel) {
        this.listLevel = listLevel;
    }

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** The selection starts in a paragraph of a list level. */
    public boolean isOutlineLevel() {
        return outlineLevel;
    }

    public void setOutlineLevel(boolean outlineLevel) {
        this.outlineLevel = outlineLevel;
    }

    /** The selected paragraphs are on more than one list level. */
    public boolean isMultiLevel() {
        return multiLevel;
    }

    public void setMultiLevel(boolean multiLevel) {
        this.multiLevel = multiLevel;
    }

    public boolean isInheritList() {
        return inheritList;
    }

    public void setInheritList(boolean inheritList) {
        this.inheritList = inheritList;
    }

    public boolean isNumberOrOutlineList() {
        return numberOrOutlineList;
    }

    public void setNumberOrOutlineList(boolean numberOrOutlineList) {
        this.numberOrOutlineList = numberOrOutlineList;
    }

    /** Indent of the selection's first paragraph, in points. */
    public float getIndent() {
        return indent;
    }

    public void setIndent(float indent) {
        this.indent = indent;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setFromText(boolean fromText) {
        this.fromText = fromText;
    }

    public void setMultiObject(boolean multiObject) {
        this.multiObject = multiObject;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setSequences(int[] sequences) {
        this.sequences = sequences;
    }

    public void setInitialKind(int initialKind) {
        this.initialKind = initialKind;
    }

    public void setListKind(int listKind) {
        this.listKind = listKind;
    }

    public void setApplyScope(int applyScope) {
        this.applyScope = applyScope;
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    /**
     * The chosen list style as one number, 7 styles per list type: 1 to 7 bullets, 8 to 14
     * numbers, 15 to 21 outline lists (the bullets dialog's choice, kept here as the list type and
     * the style index within it); -1 when no style is chosen.
     */
    public int getSelectId() {
        return styleIndex > 0 && listType >= 1 && listType <= 3 ? (listType - 1) * 7 + styleIndex : -1;
    }

    public void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
    }

    public void setLevels(ListLevel[] levels) {
        this.levels = levels;
    }

    public void setSelectedLevel(ListLevel selectedLevel) {
        this.selectedLevel = selectedLevel;
    }

    /** The levels of the selection's list (1 or 9), as set by setLevels; an outline list is made from them. */
    public ListLevel[] getOutlineLevels() {
        return levels;
    }

    /** The definition of the selection's list (single level or nine, kind), copied for a new list. */
    public BulletCellObject getListDefinition() {
        return listDefinition;
    }

    /** The chosen bullet or number level (list types 1 and 2), as set by setSelectedLevel. */
    public ListLevel getNumberLevel() {
        return selectedLevel;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /** The text editor's list commands: the selection's levels follow its indents. */
    public boolean isMoveLevel() {
        return moveLevel;
    }

    /** The first-line indent of new list paragraphs is set automatically. */
    public boolean isAutoFirstIndent() {
        return autoFirstIndent;
    }

    /** Applying a list keeps the paragraphs' levels. */
    public boolean isKeepLevel() {
        return keepLevel;
    }

    /** Numbering restarts instead of continuing the list before. */
    public boolean isRestart() {
        return restart;
    }

    public int getFormatType() {
        return formatType;
    }

    /** The document's list to continue when the selection has none (-1: none). */
    public int getDocListIndex() {
        return docListIndex;
    }

}
