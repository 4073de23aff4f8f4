/*
 * Callback that receives a book's old and new SpreadsheetBook together with their ids.
 */
package emo.doors;

import emo.interfaces.ss.SpreadsheetBook;

/**
 * 通知接口
 */
public interface BookChangeHandler {
    void changeBookAndID(SpreadsheetBook oldCell, SpreadsheetBook newCell, int oldCellid, int newCellid);
}
