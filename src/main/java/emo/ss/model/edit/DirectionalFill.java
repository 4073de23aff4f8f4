package emo.ss.model.edit;

import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.SpreadsheetBook;
import emo.ss1.undo.UndoEdit;

/**
 * Fill up (vertical) or fill left: the last cell of each line of the selection, or the last
 * block of a merged span, is copied over the cells before it, formulas as shared formulas
 * relative to that cell (the reverse of SharedFormulaFill's fill down and right).
 */
public class DirectionalFill extends SharedFormulaFill {

    protected DirectionalFill(SpreadsheetBook book, boolean vertical) {
        super(book, vertical, 0);
        reverse = true;
    }

    /** Fills the book's selection up (vertical true) or left. 1 when the fill was applied. */
    public static int fillRange(SpreadsheetBook book, boolean vertical) {
        FillDirection.reverse = true;
        try {
            return new DirectionalFill(book, vertical).execute();
        } finally {
            FillDirection.reverse = false;
        }
    }

    @Override
    protected int getOperationChar() {
        return vertical ? 2 : 3;
    }

    @Override
    protected void fillSingle(final int[] c, final boolean doValue, final int shi) {
        int sp = getStepSize(c);
        int from = c[1];
        int to = c[2];
        // The source is the last sp positions; the targets are from .. to - sp.
        int last = to - sp;
        if (last < from) {
            return;
        }
        int lineStart = c[0];
        ECompoundEdit undo = doValue ? undoEdit : null;
        if (hasSpan && (undo != null || noUndo)) {
            mergeCells(lineStart, from, last);
        }
        if (undo != null) {
            undo.addEdit(vertical ? new UndoEdit.RangeContentEdit(book.getSheet(shi), c[1], c[0], c[2], c[0] + c[3] - 1, 1024)
                    : new UndoEdit.RangeContentEdit(book.getSheet(shi), c[0], c[1], c[0] + c[4] - 1, c[2], 1024));
        }
        int lines = c[vertical ? 3 : 4];
        while (--lines >= 0) {
            createSharedFormulaRow(lineStart + lines, to, from);
            fillCellsRow(lineStart + lines, from, last);
        }
    }

    @Override
    protected void fillGroup(final int[][] range, int startAt, int endAt) {
        int[] source = range[endAt];
        int sp = getStepSize(source);
        int line = source[0];
        createSharedFormulaRow(line, source[2], range[startAt][1]);
        for (int k = endAt; k >= startAt; k--) {
            int start = range[k][1];
            int end = k == endAt ? range[k][2] - sp : range[k][2];
            if (end >= start) {
                fillCellsRow(line, start, end);
            }
        }
    }
}
