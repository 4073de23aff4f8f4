package layout.view;

/**
 * A view that holds a run of line views inside a paragraph view without being that paragraph
 * (a composite of lines, beside DecorationView, the paragraph decoration of type 41). The cell
 * highlight (TableSelectionHelper.paintCellHighlight) paints the first and last line of such a
 * group as the edges of the selection. No view of this program groups lines that way yet, so no
 * class implements it: the highlight takes its plain paragraph path for every line.
 */
public interface LayoutGroup extends LayoutView {
}
