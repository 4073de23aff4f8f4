/*
 * Mutable description of a function-level change that is handed to FunctionHandler.funChanged. It
 * holds a numeric type, source and target sheets and ranges, a data payload and a changed flag.
 * reset returns every field to its default, so one instance can be refilled for the next change.
 * reset is package-private, while the setters are public.
 */
package emo.spreadsheet;

import emo.doors.BasicRange;
import emo.interfaces.ss.Worksheet;

public class FunctionChange {

    private Worksheet[] sourceSheets;

    private Worksheet[] targetSheets;

    private BasicRange[] sourceRanges;

    private BasicRange[] targetRanges;

    private Object data;

    /**
     * Handlers switch on this value; HighlightFunction reacts to 10, 17 and 18.
     */
    private int type;

    /**
     * Starts false, is set by setChanged and is cleared by reset.
     */
    private boolean changed;

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public BasicRange[] getSourceRanges() {
        return sourceRanges;
    }

    public BasicRange[] getTargetRanges() {
        return targetRanges;
    }

    public Worksheet[] getTargetSheets() {
        return targetSheets;
    }

    public Worksheet[] getSourceSheets() {
        return sourceSheets;
    }

    public boolean isChanged() {

        return changed;
    }

    void reset() {
        type = 0;
        targetSheets = null;
        sourceSheets = null;
        targetRanges = null;
        sourceRanges = null;
        data = null;
        changed = false;
    }

    public void setType(int t) {
        type = t;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setChanged(boolean changed) {

        this.changed = changed;
    }

    public void setSourceRanges(BasicRange[] list) {
        this.sourceRanges = list;
    }

    public void setTargetRanges(BasicRange[] list) {
        this.targetRanges = list;
    }

    public void setTargetSheets(Worksheet[] list) {
        this.targetSheets = list;
    }

    public void setSourceSheets(Worksheet[] list) {
        this.sourceSheets = list;
    }
}
