package app.layout;

import android.graphics.Canvas;

import com.android.java.awt.Color;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.GraphicsContext;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.TextRunView;
import layout.view.ScaleProvider;

/**
 * The text run of a word-processing line (view type 0): a stretch of one text leaf laid out in
 * one font. It measures, breaks, paints and maps positions like the plain text run it extends;
 * it adds the line metrics the line view asks of its text runs (ascent, descent and the
 * baseline ascent, taken when the run is prepared), the compressed state of full-width
 * punctuation and the tests for trailing and raised text.
 */
public class TextRunView4 extends TextRunView {

    /** Set when the run's full-width punctuation is compressed by the line. */
    private boolean compressed;
    /** Ascent, descent and baseline ascent from the last {@link #prepareMetrics}. */
    private final float[] lineMetrics = new float[3];

    public TextRunView4(Element2 element) {
        super(element);
    }

    @Override
    protected TextRunView newInstance(Element2 element) {
        return new TextRunView4(element);
    }

    @Override
    public int getType() {
        return 0;
    }

    /** A field's code and marks are hidden as well as hidden text (the word run's rule). */
    @Override
    public boolean isHidden() {
        return charAttrs.fieldHidden || charAttrs.hidden;
    }

    /** A hidden run draws nothing. */
    @Override
    public void paint(Canvas canvas, GraphicsContext g, ScaleProvider scaleProvider, float x, float y, float zoom) {
        if (!isHidden()) {
            super.paint(canvas, g, scaleProvider, x, y, zoom);
        }
    }

    /** The run is a tab: its text is the single character '\t' (the HTML writer records its position and width). */
    public boolean isTab() {
        Document2 doc = getDocument();
        if (doc == null) {
            return false;
        }
        long start = getStartOffset(doc);
        long end = getEndOffset(doc);
        if (end - start != 1) {
            return false;
        }
        char[] chars = getChars2(doc, start, end);
        return chars != null && chars.length == 1 && chars[0] == '\t';
    }

    /** Takes the run's ascent, descent and baseline ascent from its font. */
    public void prepareMetrics(Document2 doc) {
        EIOCmpstFontMetrics fm = getFontMetrics();
        CharAttrs attrs = getTextModel();
        if (fm == null || attrs == null) {
            lineMetrics[0] = lineMetrics[1] = lineMetrics[2] = 0.0F;
            return;
        }
        lineMetrics[0] = fm.getAscent(attrs);
        lineMetrics[1] = fm.getDescent(attrs);
        lineMetrics[2] = getTextAscent(doc);
    }

    /** Readies the run for a layout pass under the given root: its line metrics are taken. */
    public void prepareLayout(layout.view.LayoutRoot root) {
        prepareMetrics(getDocument());
    }

    /** Ascent of the run's font. */
    public float getAscent() {
        EIOCmpstFontMetrics fm = getFontMetrics();
        return fm != null && getTextModel() != null ? fm.getAscent(getTextModel()) : 0.0F;
    }

    /** The font flags the run measures and paints with. */
    public int getFontFlags() {
        return fontFlags;
    }

    /** {ascent, descent, baseline ascent}, as of the last {@link #prepareMetrics}. */
    public float[] getLineMetrics() {
        return lineMetrics;
    }

    /** The line metrics for a run measured inline (see {@link #getLineMetrics}). */
    public float[] getInlineMetrics() {
        return lineMetrics;
    }

    /** True when the run is centred on the line (vertical alignment 1). */
    public boolean isMiddleAligned() {
        return (verticalAlign & 0x0f) == 1;
    }

    /** A text run is never joined to the indent before it. */
    public boolean isJoinedIndent() {
        return false;
    }

    /** A text run is never an anchored object. */
    public boolean isAnchored() {
        return false;
    }

    /** A text run is laid out with the text, not as an inline object. */
    public boolean isTextInline() {
        return false;
    }

    /** Width of the run on the line's axis. */
    public float getTextWidth() {
        return direction == 2 || direction == 3 ? height : width;
    }

    public float getTextWidth(Document2 doc) {
        return getTextWidth();
    }

    /** True for raised (superscript) text. */
    public boolean isRaised() {
        CharAttrs attrs = getTextModel();
        return attrs != null && attrs.charPosition > 0;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public boolean isCompressed() {
        return compressed;
    }

    /** Sets the colour, character attributes and font the run paints with. */
    public void setStyle(Color color, CharAttrs attrs, EIOCmpstFontMetrics metrics) {
        this.fontColor = color;
        this.charAttrs = attrs;
        this.fontMetrics = metrics;
    }

    /** The fit-text flags of the run (high nibble: fit kind, low nibble: vertical fit); 0 for plain text. */
    public byte getFitFlags() {
        return verticalAlign;
    }

    /** Width of a blank in the run's Latin font, the fixed space of rotated text. */
    public float getFixedSpaceWidth(Document2 doc) {
        return getSpaceWidth3(false);
    }
}
