/*
 * Declares a name defined in a spreadsheet book, with its text name, owning sheet ID, formula and
 * byte stack, and the text of its reference. The text form of the reference is read and set
 * against a book.
 */
package emo.interfaces.ss;

import emo.commonobj.CellReference;

public interface DefinedName {
    SheetFormula getFormula();

    void setNameOnly(String nameOnly);

    void setReferenceContants(SpreadsheetBook book, String str);

    String getReferenceContants(SpreadsheetBook book);

    void resetFlag();

    /**
     * This overload sets the reference from raw bytes instead of from text resolved against a
     * book.
     */
    void setReferenceContants(byte[] data);

    void setStack(byte[] stack);

    String getName();

    boolean isSpecial();

    int getSheetID();

    void setSheetID(int sheetID);

    int getRangeSheetID(SpreadsheetBook book);

    byte[] getStack();

    String getPS();

    String getRangeName();

    boolean isSimpleAddress(Worksheet currentSheet);

    CellReference [] getAddress(Worksheet sheet);

    boolean isSameName(String name2);
}
