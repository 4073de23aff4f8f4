package app.formula.parser;

import emo.doors.BasicRange;

/**
 * A range of a sheet's multiple-operation areas, tagged with its kind: 1 a data table, 2 an array
 * formula.
 */
public class CopyRange2 extends BasicRange {

    private final int type;

    public CopyRange2(int type, int startRow, int startColumn, int endRow, int endColumn) {
        super(startRow, startColumn, endRow, endColumn);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
