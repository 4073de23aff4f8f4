package emo.fc.f.writer;

/**
 * A pooled reference to one property record of a table row or cell (a border or shading record)
 * while a Word binary document's row is read. BookmarkSync lends them out (borrowObjectRef) and
 * takes them back with the row (addPieces, addRecordParts).
 */
public class ObjectRef {

    /** The record's value (its index or packed value), 0 when empty. */
    public int value;

    public ObjectRef(int value) {
        this.value = value;
    }

    /** Empties the reference for reuse. */
    public void reset() {
        value = 0;
    }
}
