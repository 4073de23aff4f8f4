/*
 * Connects a CellWatchDataModel to one SpreadsheetBook. The constructor subscribes this object to
 * the book's table-model and function events, and each callback forwards straight to the model:
 * table edits go to onTableModelChanged, function and book changes go with their undo edit to
 * recordEdit and onSheetEvent, save goes to bindPositions and dispose goes to removeBook.
 */
package emo.ss.model.data;

import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.ETableModelEvent;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.spreadsheet.BookChange;
import emo.spreadsheet.BookChangeListener;
import emo.spreadsheet.FunctionChange;
import emo.spreadsheet.FunctionHandler;

//为cellWatchDataModel 注册监听器
public class CellWatchListener implements SheetTableListener, FunctionHandler, BookChangeListener {

    private CellWatchDataModel model;
    private SpreadsheetBook book;

    /**
     * Both fields are set before the object registers itself, so a callback that arrives during
     * registration already finds the model and the book.
     */
    public CellWatchListener(CellWatchDataModel model, SpreadsheetBook book) {
        this.model = model;
        this.book = book;

        book.addTableModelListener(this);
        book.registerFunListener(this);
    }

    @Override
    public void bookChanged(BookChange c, ECompoundEdit undoEdit) {
        model.onSheetEvent(c, undoEdit);
    }

    @Override
    public Object canOperate(FunctionChange c, boolean update, int maxRows) {
        return null;
    }

    @Override
    public void checkViewStatus(Worksheet worksheet, BasicRange[] basicRanges, int count, int index) {

    }

    @Override
    public void dispose() {
        // The book removed is the one given to the constructor, so each listener serves a single
        // book.
        model.removeBook(book);
    }

    @Override
    public void funChanged(FunctionChange c, ECompoundEdit undoEdit) {
        model.recordEdit(c, undoEdit);
    }

    @Override
    public int getFunID() {
        return 12;
    }

    @Override
    public void save() {
        model.bindPositions(book);
    }

    @Override
    public void tableChanged(ETableModelEvent e) {
        model.onTableModelChanged(e);
    }
}
