/*
 * Declares sheet creation, registration and lookup by key, index or type.
 */
package emo.doors;

public interface SheetContainer {

    DoorsSheet createSheet(int version, int key, int index);

    DoorsSheet getDoorsSheet(int key);

    void registerSheet(DoorsSheet sheet);

    DoorsSheet getSheetAt(int index);

    DoorsSheet getSheetByKey(int key);

    DoorsSheet getSheetByType(int key);
}
