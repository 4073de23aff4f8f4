package emo.doors;

public interface DoorsAttribute extends Cloneable {

    /** The shared-attribute table the object's attributes live in; 0 for objects without one. */
    default int getAttrType() {
        return 0;
    }

    int getDoorsObjectType();

    int getInternalType();

    /**
     * Save and open hooks receive the owning sheet plus the row and column that hold the
     * attribute.
     */
    void adjustAfterSave(DoorsSheet sheet, int row, int col);

    void adjustAfterOpen(DoorsSheet sheet, int row, int col);

    void adjustBeforeSave(DoorsSheet sheet, int row, int col);

    void prepareMove(DoorsSheet sheet, int s1, DoorsSheet sheet2, int s2, int s3, int s4);

    byte[] getBytes(DoorsSheet sheet, int row);

    DoorsAttribute clone(DoorsSheet sheet, int r1, DoorsSheet sheet2, int r2, int r3);

    /**
     * The plain clone comes from Cloneable; the five-argument clone also receives sheets.
     */
    Object clone();

    void clear(DoorsSheet sheet, int row, int col);

    int getSharedAttrIndex();

    /** Frees what the object holds when it leaves its sheet; most objects hold nothing. */
    default void dispose() {
    }
}
