package emo.interfaces.ss;

import java.util.EventObject;

/**
 * A change of a workbook's sheets (added, removed, moved, renamed, selected) that the sheet views
 * and the tab bar follow. The type tells the change; the view id names the book view it came
 * from, or -1.
 */
@SuppressWarnings("serial")
public class SheetEvent extends EventObject {
    private final int sheetViewID;
    private final int type;

    public SheetEvent(Object source, int type, int sheetViewID) {
        super(source);
        this.type = type;
        this.sheetViewID = sheetViewID;
    }

    public int getType() {
        return type;
    }

    public int getSheetViewID() {
        return sheetViewID;
    }
}
