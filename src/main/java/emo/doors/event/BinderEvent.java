/*
 * Event object that carries the workbook that fired it, an optional sheet object and an int id.
 * Listeners use the id to tell which of the constants below the event stands for. The ids mix
 * three kinds of value: single bits (1 to 16 and 1 << 5 to 1 << 21) and runs of plain numbers (23
 * to 31 and 33 to 38). The numbers overlap sums of bits: for example SHEET_CHANGE (33) equals
 * ACTIVATE | NEW_SHEET. An id should therefore be compared with ==, not tested as a bit mask.
 */
package emo.doors.event;

import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.Worksheet;

import java.util.EventObject;

public class BinderEvent extends EventObject
{
	public static final int NONE = 0;
	public static final int ACTIVATE = 1;
	public static final int DEACTIVATE = 2;
	public static final int BEFORE_CLOSE = 4;
	public static final int BEFORE_PRINT = 8;
	public static final int BEFORE_SAVE = 16;
	
	public static final int AFTER_TIMING_SAVE = 23;
	public static final int AFTER_TIMING_SAVEFILE_DELETED = 24;
	public static final int AFTER_CLOSE = 25;
	public static final int RECOVER_SAVE = 26;
	public static final int SAVEAS_REPEAT = 27;
	public static final int ATTER_SAVE_BEFORE_CLOSE_FRAME = 28;

    public static final int SHEET_ACTIVATE = 29;
    public static final int SHEET_BEFORE_DOUBLE_CLICK = 30;
    public static final int SHEET_BEFORE_RIGHT_CLICK = 31;

	public static final int NEW_SHEET = 1 << 5;
	public static final int NEW_WORD = 1 << 6;
	public static final int NEW_PG = 1 << 7;
	public static final int OPEN = 1 << 8;
	public static final int AFTER_SAVE = 1 << 9;
	public static final int AFTER_OPEN = 1 << 10;
	public static final int BEFORE_CLOSE_FRAME = 1 << 11;
	public static final int NEW_FORMPROCESSOR = 1 << 12;
	public static final int ACTIVATE_SPREADSHEET = 1 << 13;
	public static final int DEACTIVATE_SPREADSHEET = 1 << 14;
	public static final int ACTIVATE_WORDPROCESSOR = 1 << 15;
	public static final int DEACTIVATE_WORDPROCESSOR =  1 << 16;
	public static final int ACTIVATE_PRESENTATION = 1 << 17;
	public static final int DEACTIVATE_PRESENTATION = 1 << 18;
	public static final int AFTER_OPEN_SPREADSHEET = 1 << 19;
	public static final int AFTER_OPEN_WORDPROCESSOR = 1 << 20;
	public static final int AFTER_OPEN_PRESENTATION = 1 << 21;

	public static final int SHEET_CHANGE = 33;
	public static final int SHEET_DEACTIVATE = 34;
	public static final int SHEET_FOLLOW_HYPER_LINK = 35;
	public static final int SHEET_SELECTION_CHANGE = 36;
	public static final int BINDER_CHANGED = 37;
	public static final int SHEET_CALCULATE = 38;
	
	private Object binder = null;
	private Object sheet = null;
    private int id 	= 0;

	public BinderEvent(Object binder, Object sheet, int id) {
        // binder is also the EventObject source, so getSource returns the same object as
        // getBinder.
        super(binder);
		this.binder = binder;
		this.sheet  = sheet;
        this.id     = id;
	}

	public DoorsWorkbook getBinder() {		
		// The cast requires binder to be a DoorsWorkbook or null; any other object throws
		// ClassCastException.
		return (DoorsWorkbook) binder;
	}

	public int getID() {
        return id;
	}

	public Worksheet getSheet() {
		// Returns null when the object is not a Worksheet; getObject returns it in any case.
		return sheet instanceof Worksheet ? (Worksheet) sheet : null;
	}
	
	public Object getObject() {
		return sheet;
	}
}
