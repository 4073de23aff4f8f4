package emo.ss.beans.tabbar;

import emo.interfaces.ss.SheetEvent;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetsModel;
import emo.interfaces.ss.SpreadsheetBook;

import java.util.Vector;

/**
 * The sheet tab bar's model: which sheet of the book is active in one view and which sheets are
 * selected with it. The selection is the book's (getSelectSheetsIndex of the view); a change of the
 * active sheet is told to the listeners (the tab bar and the sheet view) as a SheetEvent of type 0.
 */
public class SheetSelection implements SheetsModel {

    private SpreadsheetBook book;
    private final int viewId;
    private int sheetIndex;
    /** Sheets picked for a formula that names several sheets (see SheetView.updateSelectSheets). */
    private int[] sheetIds;
    private int groupId;
    private final Vector<SheetEventListener> listeners = new Vector<>();

    public SheetSelection(SpreadsheetBook book, int viewId) {
        this.book = book;
        this.viewId = viewId;
        int[] selected = book.getSelectSheetsIndex(viewId);
        sheetIndex = selected != null && selected.length > 0 ? selected[0] : 0;
    }

    /** Makes the sheet active; a sheet outside the selection becomes the only selected one. */
    @Override
    public void setSheetIndex(int index) {
        sheetIndex = index;
        int[] selected = getSelectedSheets();
        boolean inSelection = false;
        if (selected != null) {
            for (int s : selected) {
                inSelection |= s == index;
            }
        }
        if (!inSelection) {
            setSelectedSheets(new int[]{index});
        }
        book.setActiveSheet(getSheetId());
        SheetEvent event = new SheetEvent(this, 0, viewId);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onSheetEvent(event);
        }
    }

    /** The id of the active sheet. */
    public int getSheetId() {
        return book.getSheetID((byte) 0, sheetIndex);
    }

    public int[] getSelectedSheets() {
        return book.getSelectSheetsIndex(viewId);
    }

    public void setSelectedSheets(int[] indexes) {
        book.setSelectSheetsIndex(indexes, viewId, 0L);
    }

    /** The picked sheets' ids; with none picked, the active sheet's (SheetView's zoom and checks read it). */
    public int[] getSheetIds() {
        return sheetIds != null ? sheetIds : new int[]{getSheetId()};
    }

    public void setSheetIds(int[] ids) {
        sheetIds = ids;
    }

    /** The group the selected sheets are edited as. */
    public void setSheetGroupId(int id) {
        groupId = id;
    }

    public void addListener(SheetEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SheetEventListener listener) {
        listeners.remove(listener);
    }

    public void dispose() {
        listeners.clear();
        book = null;
    }
}
