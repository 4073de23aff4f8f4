package app.solid;

import java.io.Serializable;

/**
 * A list (numbering definition) of a document: its id and template id, its kind (0 a multi-level
 * outline, other kinds bullet and number lists), whether it has a single level, the list it is
 * based on or linked to, and its restart options. Documents keep these in their object tables.
 */
public class BulletCellObject implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private int listId;
    private int templateId;
    private byte kind;
    private boolean singleLevel;
    private int baseIndex = -1;
    private int linkedListIndex = -1;
    private boolean linked;
    private boolean restart;
    private boolean restartEachSection;
    private boolean altNumbering;
    private byte extraFlags;
    private boolean fixedId;
    private boolean modified;
    private boolean active;
    private boolean bulletList;
    private boolean copied;
    private boolean created;
    private boolean enabled = true;
    private int column;
    private int sourceIndex = -1;
    /** The list style this list is linked to (-1 none; PListHandler clears it on paste). */
    private int styleLink = -1;
    /** How numbering restarts (WListHandler sets 0 when the list does not continue another). */
    private int restartMode;
    /** Whether the list has been replaced by another (BNUtility clears it on a cloned definition). */
    private boolean replaced;

    public BulletCellObject() {
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int id) {
        listId = id;
        fixedId = true;
    }

    /** Whether the id was given (read or set) rather than left to be assigned. */
    public boolean hasFixedId() {
        return fixedId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int id) {
        templateId = id;
    }

    /** 0 a multi-level outline; other kinds are bullet and number lists. */
    public byte getListKind() {
        return kind;
    }

    public byte getListType() {
        return kind;
    }

    public byte getMode() {
        return kind;
    }

    public byte getLevelMode() {
        return kind;
    }

    public void setListKind(byte kind) {
        this.kind = kind;
    }

    public void setListType(byte kind) {
        this.kind = kind;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public void setType(byte kind) {
        this.kind = kind;
    }

    public void setLevelType(byte kind) {
        this.kind = kind;
    }

    public void setCellType(byte kind) {
        this.kind = kind;
    }

    public void setShowType(byte kind) {
        this.kind = kind;
    }

    public boolean isSingleLevel() {
        return singleLevel;
    }

    public boolean isSimpleList() {
        return singleLevel;
    }

    public void setSingleLevel(boolean single) {
        singleLevel = single;
    }

    /** The list this one is based on (-1 none). */
    public int getBaseIndex() {
        return baseIndex;
    }

    public int getBaseListIndex() {
        return baseIndex;
    }

    public int getParentIndex() {
        return baseIndex;
    }

    public void setBaseIndex(int index) {
        baseIndex = index;
    }

    public void setListIndex(Integer index) {
        baseIndex = index == null ? -1 : index;
    }

    /** The list whose numbering this one continues (-1 none). */
    public int getLinkedListIndex() {
        return linkedListIndex;
    }

    public int getLinkedIndex() {
        return linkedListIndex;
    }

    public void setLinkedListIndex(int index) {
        linkedListIndex = index;
        linked = index != -1;
    }

    public boolean isLinked() {
        return linked;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
        if (!linked) {
            linkedListIndex = -1;
        }
    }

    public boolean isRestart() {
        return restart;
    }

    public boolean isRestartNumbering() {
        return restart;
    }

    public boolean hasRestartNumbering() {
        return restart;
    }

    /** The restart option as the list dialogs set it. */
    public void setOption(boolean restart) {
        this.restart = restart;
    }

    public boolean isRestartEachSection() {
        return restartEachSection;
    }

    public void setRestartEachSection(boolean restart) {
        restartEachSection = restart;
    }

    public boolean isAltNumbering() {
        return altNumbering;
    }

    public byte getExtraFlags() {
        return extraFlags;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBulletList(boolean bulletList) {
        this.bulletList = bulletList;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setCopied(boolean copied) {
        this.copied = copied;
    }

    public void setCreate(boolean created) {
        this.created = created;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStyleLink(int styleLink) {
        this.styleLink = styleLink;
    }

    public void setRestartMode(int restartMode) {
        this.restartMode = restartMode;
    }

    public void setReplaced(boolean replaced) {
        this.replaced = replaced;
    }

    /** The index the list had in the document it was copied from. */
    public void setSourceIndex(int index) {
        sourceIndex = index;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
