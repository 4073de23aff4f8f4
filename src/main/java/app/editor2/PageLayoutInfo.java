package app.editor2;

import com.android.java.awt.Dimension;

import emo.main.MainControl;
import emo.simpletext.control.SimpleTextView;

/**
 * The painter of the rulers' layout (ERulerInfo.setPainter): a text view's ruler model
 * (emo.simpletext.control.RulerControl). ERulerInfo hands each ruler drag to it as a float array,
 * in model units times Units.SCALE, and it writes the change into the document.
 */
public interface PageLayoutInfo {
    MainControl getMainControl();
    /** A left margin edge: [0] the margin, [1] the shape or frame delta (or [1..] column widths). */
    void changeLeftMargin(float[] values);
    /** [0] top margin, [1] bottom margin, [2] the shape or frame height delta. */
    void changeTopBottomMargin(float[] values);
    /** [0] right, [1] special indent type, [2] special indent, [3] left indent, [4] the dragged handle. */
    void changeParagraphIndents(float[] values);
    /** The column widths, then the spacings. */
    void changeColumns(float[] values);
    /** [0] position, [1] 0 to move it, [2] the moved handle or -1, then the row handles. */
    void changeTableRowHeight(float[] values);
    boolean isRtl();
    SimpleTextView getEWord();
    /** A right margin edge: [0] the margin, [1] the shape or frame delta (or [1..] column widths). */
    void changeRightMargin(float[] values);
    /** The new column bounds of the table at the caret. */
    void changeTableColumnWidth(float[] values);
    Dimension getPreferredSize();
    void onLevelEvent(int level);
    /** [0] header space, [1] footer space, [2] top margin, [4] the shape or frame delta. */
    void changeHeaderFooterMargin(float[] values);
    /**
     * Takes three parallel arrays: the tab stops (types), their positions and the deleted ones.
     */
    void changeTabStops(short[] values, float[] deletedPositions, short[] deletedTabs);
}
