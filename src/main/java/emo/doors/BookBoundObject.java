package emo.doors;

import emo.interfaces.ss.SpreadsheetBook;

/**
 * A cell value that refers to a book and a sheet id; moving it to another book rebinds it.
 */
public interface BookBoundObject {

    void changeBookAndID(SpreadsheetBook oldBook, SpreadsheetBook newBook, int oldId, int newId);
}
