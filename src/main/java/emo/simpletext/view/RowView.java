package emo.simpletext.view;

import android.graphics.Canvas;

import doc.model.api.Document2;
import emo.commonkit.font.EIOFontMetrics;
import emo.commonkit.font.GraphicsContext;
import layout.view.LayoutView;

/**
 * A laid-out line of text as its text runs see it while they measure and paint: the spacing the
 * line adds after a character (justification, grid), kerning between two characters, the
 * compression of paired punctuation, and the marks painted for breaks and fields.
 */
public interface RowView extends LayoutView {

    /** Alignment mode of the line (3 and 4 are the justified modes). */
    byte getAlignMode();

    /** Extra width the line adds after the character at the offset. */
    float getExtraWidth(int charOffset);

    /** Kerning between prevChar and currentChar at the offset. */
    float getKerningAdjust(int offset, char prevChar, char currentChar, CharAttrs charAttrs,
            EIOFontMetrics fontMetrics, boolean hasMergedChar);

    /** True when the two characters form a punctuation pair whose space is compressed. */
    boolean isPunctuationPair(char lastEndChar, char curStartChar, int index, String fontName);

    /** Shift of the character at pos from justification or the character grid. */
    float getJustifyOffset(long pos, float offset, DocAttrs attrs, ViewSpan span, Document2 doc);

    /** Adjustment entry (offset in the low 16 bits) for the character, 0 for none. */
    int findCharPosition(int offset);

    /** Mapped value (kashida information) of the character index, 0 for none. */
    int getMappedValue(int index);

    /** True when punctuation may hang past the line end. */
    boolean isPunctuationOverflowAllowed();

    /** Paints the mark of a break or field character at the offset. */
    void paintBreakMark(Canvas g, GraphicsContext graphics, float x, float y, int offset, byte ch1, short wid,
            byte type, float k);

    float getAscent();

    int getLevel();
}
