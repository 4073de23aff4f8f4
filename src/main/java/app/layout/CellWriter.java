package app.layout;

import doc.model.api.Document2;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.SpacingTable;
import emo.simpletext.view.ViewSpan;
import layout.view.LayoutView;

/**
 * Positions of characters in a justified or grid-adjusted line without the adjustment
 * (LineLayoutView.getJustifyOffset takes the difference as the character's shift).
 */
public final class CellWriter {

    private CellWriter() {
    }

    /**
     * The position offset of the character at pos less the spacing that justification and
     * compression gave the blanks before it: the flagged entries of the paragraph's spacing table
     * (SpacingTable.sumFlagged) from the start of run (null: of line) up to pos.
     */
    public static float measureOffset(int pos, float offset, LineLayoutView line, DocAttrs attrs, LayoutView run,
            ViewSpan span, Document2 doc) {
        SpacingTable table = span == null ? null : span.spacing;
        if (table == null || doc == null || line == null) {
            return offset;
        }
        long start = run != null ? run.getStartOffset(doc) : line.getStartOffset(doc);
        return offset - table.sumFlagged(start, pos);
    }
}
