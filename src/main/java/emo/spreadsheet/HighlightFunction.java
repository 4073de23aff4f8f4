/*
 * Highlight function that registers itself with a book when constructed and acts both as a sheet
 * panel and as a function handler. It holds a highlight range list, a selected row and column, an
 * active flag and a compound edit. Several panel methods map onto these fields: getSelectedRanges
 * returns the highlight ranges, getActiveIndex returns the row and getCurrentIndex returns the
 * column. When a change of type 10, 17 or 18 arrives while ready, dispose resets all this state.
 * Many panel operations do nothing.
 */
package emo.spreadsheet;

import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.SheetPanel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.ctrl.SheetView;

import java.util.HashMap;
import java.util.Vector;

public class HighlightFunction implements  SheetPanel, FunctionHandler {

    private Worksheet sheet;

    private ECompoundEdit edit;

    private Vector<BasicRange> highlightRanges;

    /**
     * Starts at -1, which dispose restores; setSelectedRow changes it.
     */
    private int row = -1;

    /**
     * Starts at -1, which dispose restores; setSelectedColumn changes it.
     */
    private int column = -1;

    private Vector<BasicRange> selectedRanges;

    private boolean hidden = true;

    private boolean ready = false;

    private byte flags;

    private boolean active;

    private HashMap<Worksheet, HashMap> sheetMap;

    public HighlightFunction(final SpreadsheetBook book) {
        // After registration the book can deliver function changes to this instance; the book
        // reference itself is not kept.
        book.registerFunListener(this);
    }


    @Override
    public void setEditing(boolean active) {

    }

    @Override
    public void setCompoundEdit(ECompoundEdit edit) {
        this.edit = edit;
    }

    @Override
    public Vector<BasicRange> getSelectedRanges() {
        return highlightRanges;
    }

    @Override
    public Object canOperate(FunctionChange functionChange, boolean flag, int type) {
        return null;
    }

    @Override
    public void checkViewStatus(Worksheet sheet, BasicRange[] arr, int type, int flag) {

    }

    @Override
    public void clearSelection() {

    }

    @Override
    public void dispose() {
        this.edit = null;
        // The list contents are emptied only when getStatus reports 1. Otherwise only this
        // reference is dropped, and the list stays intact for any other holder.
        if (highlightRanges != null && getStatus() == 1) {
            highlightRanges.removeAllElements();
        }
        highlightRanges = null;
        hidden = true;
        row = -1;
        column = -1;
        ready = false;

        HashMap<Worksheet, HashMap> map = sheetMap;
        if (map != null) {
            // Clearing empties the map for anything else that still references it, before the
            // field is dropped.
            map.clear();
        }
        sheetMap = null;
        active = false;
    }

    @Override
    public ECompoundEdit getCompoundEdit() {
        return edit;
    }

    @Override
    public void setSelectedRanges(Vector<BasicRange> vector) {
        highlightRanges = vector;
    }

    @Override
    public void funChanged(FunctionChange change, ECompoundEdit undo) {
        int type = change.getType();
        // these change types reset the highlight state once it is ready
        switch (type) {
            case 10:
            case 17:
            case 18:
            {
                // Before the function is ready, these change types are ignored.
                if (isReady()) {
                    dispose();
                }
                break;
            }
        }
    }

    @Override
    public int getActiveIndex() {
        return row;
    }

    @Override
    public byte getFlag() {
        return flags;
    }

    @Override
    public int getFunID() {
        return 13;
    }

    @Override
    public void attachTable(SheetView sheetView, int flag) {

    }

    public int getStatus() {
        return -1;
    }

    @Override
    public int getCurrentIndex() {
        return column;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    public boolean isReady() {
        return ready;
    }


    @Override
    public void save() {

    }

    @Override
    public void setSelectedRow(int index) {
        row = index;
    }

    @Override
    public void setSelectedColumn(int index) {
        column = index;
    }

    @Override
    public void setHide(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public void setSheet(Worksheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public boolean isSelectionEmpty() {
        // Reports the active flag, which setActive sets and dispose clears.
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    /** No paste option keeps the source widths, so a paste leaves the target columns' widths. */
    @Override
    public boolean isMatchColumnWidth() {
        return false;
    }


}
