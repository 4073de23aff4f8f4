package app.layout;

import doc.model.api.Document2;
import emo.simpletext.model.AttrFilter;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.SpacingTable;
import emo.simpletext.view.ViewSpan;
import layout.view.LayoutView;
import layout.view.TextLayoutView;

/**
 * The justification steps LineLayoutView.adjustLastChildSpan takes for a line whose last run
 * changed: a line with tracked revisions is justified again over its width (Justifier2 spreads
 * the free space over the runs), and the line's extra space is taken again from the spacing table
 * of the paragraph (the blanks it widened or compressed).
 */
public final class Justifier {

    private Justifier() {
    }

    /**
     * Justifies the runs of line in width again when the paragraph is justified or distributed
     * (alignment 3 or more): the space the runs leave free goes to the runs from the first one
     * (Justifier2.justifyRow), the last line of the paragraph keeping its tail.
     */
    public static void justifyRevisedLine(int runStart, float width, LineLayoutView line, DocAttrs docAttrs,
            LayoutState state, ViewSpan span, AttrFilter filter, byte alignment, int layoutAttrs) {
        if (line == null || span == null || alignment < 3) {
            return;
        }
        LayoutView last = line.getLastChild();
        if (!(last instanceof TextLayoutView)) {
            return;
        }
        boolean vertical = line.getDirection() == 2 || line.getDirection() == 3;
        float used = 0.0F;
        for (LayoutView v = line.getChildView(); v != null; v = v.getNextView()) {
            used += vertical ? v.getHeight() : v.getWidth();
        }
        // the blanks at the line's end (its spacing) hang past the width and take no share
        float space = width - (used - line.getSpacing());
        Document2 doc = line.getDocument();
        Justifier2.justifyRow(docAttrs, state, span, line, (TextLayoutView) last, span.lineState == 1,
                line.getDirection(), doc, space, null);
    }

    /**
     * The line's extra space becomes the spacing the paragraph's table still gives the blanks
     * inside the line (SpacingTable.sumFlagged over the line's offsets).
     */
    public static void updateSpacing(LineLayoutView line, ViewSpan span) {
        SpacingTable table = span == null ? null : span.spacing;
        Document2 doc = line == null ? null : line.getDocument();
        if (table == null || doc == null) {
            return;
        }
        line.setExtraWidth(table.sumFlagged(line.getStartOffset(doc), line.getEndOffset(doc)));
    }
}
