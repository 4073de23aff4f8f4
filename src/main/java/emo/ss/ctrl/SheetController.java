/*
 * Provides a controller type that accepts AttributedObject callbacks. Every method body, including
 * the constructor, is empty, and no state is kept, so calls have no effect.
 */
package emo.ss.ctrl;

import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.interfaces.ss.SpreadsheetBook;

public class SheetController implements AttributedObject {



    public SheetController(SheetView panel) {

    }

    protected void initialize() {

    }

    protected void onCellChanged(SpreadsheetBook spread, Object content, DCellAttr doorsAttr, int startRow, int startCol, int code) {

    }

    @Override
    public void dispose() {
    }

    public void onEvent(String event, Object info) {

    }

    /** Called when the view redraws after its sheet changed. */
    public void refresh() {

    }

}
