package app.sheet.keys;

import android.graphics.Canvas;

import app.docview.textrun.ParagraphView;
import app.layout.ParagraphLayout;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.ViewSpan;
import layout.view.ScaleProvider;

import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.RowView;
import emo.ss.plugins.editor.font.SSCmpstFontMetrics;

/**
 * Draws a cell's characters for the cell renderer. The graphics already carries the cell's font
 * and character attributes (setFont(font, attrs)) and the view's zoom, so the characters are
 * measured with the cell font's metrics and drawn as they are.
 */
public class CellLocator {

    /** Kind of a run drawn down a column (vertical cell text): one character under the other. */
    public static final byte KIND_VERTICAL = 5;

    /**
     * Lays out one paragraph of a cell's vertical text (ParagraphContainerView, direction 1): its
     * lines run down the cell, so the paragraph is broken at the cell's height and placed at
     * (x, y); maxWidth is the room left across the cell. The lines are built as for horizontal
     * text (ParagraphLayout.layoutParagraph, with the height as the wrap width); the scale is the
     * view's and plays no part in the breaking.
     */
    public static void layoutHorizontally(Document2 doc, DocAttrs docAttrs, LayoutState state, ViewSpan span,
            ScaleProvider scale, Element2 paragraph, ParagraphView view, float x, float y, float maxWidth,
            float height, int flags) {
        if (doc == null || paragraph == null || view == null) {
            return;
        }
        ParagraphLayout.layoutParagraph(doc, docAttrs, state, span, view, null, null, x, y, height, maxWidth,
                doc.getAreaEndOffset(paragraph.getStartOffset(doc)), true, flags);
    }

    /**
     * Draws count characters of c with the top of the line at y.
     *
     * @param x     the start of the text, or its right end when dir is 1 (right to left)
     * @param kind  0 for a line of text, KIND_VERTICAL for characters stacked down the column
     *              centred on x
     * @param asian whether the cell font is an Asian font (drawn upright under a shear when
     *              italic)
     * @return the position after the drawn text: x moved by the text width (leftwards for
     *         right to left), or for a vertical run the y below its last character
     */
    public static float drawChars(Canvas canvas, char[] c, int count, float x, float y, GraphicsContext g,
            SSCmpstFontMetrics fm, RowView row, byte kind, boolean asian, int digits, byte dir, int flags,
            float zoom) {
        if (c == null || count <= 0) {
            return kind == KIND_VERTICAL ? y : x;
        }
        count = Math.min(count, c.length);
        CharAttrs attrs = g.getFontAttr() != null ? g.getFontAttr() : CharAttrs.DEFAULT;
        boolean forString = FontUtil.getDefaultForString();
        float ascent = fm.getAscent(attrs);
        float height = fm.getHeight(attrs);
        if (kind == KIND_VERTICAL) {
            for (int i = 0; i < count; i++) {
                float w = fm.charWidth(c[i], attrs, forString, flags);
                draw(g, c, i, 1, x - w / 2, y + ascent, w, height, asian, zoom);
                y += height;
            }
            return y;
        }
        float width = fm.charsWidth(c, 0, count, attrs, forString, flags);
        float start = dir == 1 ? x - width : x;
        draw(g, c, 0, count, start, y + ascent, width, height, asian, zoom);
        return dir == 1 ? x - width : x + width;
    }

    private static void draw(GraphicsContext g, char[] c, int offset, int length, float x, float baseline,
            float width, float height, boolean asian, float zoom) {
        if (asian) {
            g.drawCharsInAsianFont(c, offset, length, x, baseline, width, height, (short) 0, 0, zoom);
        } else {
            g.drawCharsInNormalFont(c, offset, length, x, baseline, width, height, (short) 0, 0, zoom);
        }
    }
    /**
     * Breaks a cell's text into lines no wider than width (wrap text): a line ends at a line
     * feed, after the last blank that fits, between two Asian characters, or, for a word longer
     * than the line, before the first character that does not fit.
     *
     * @return {widest line width, total height, end of line 1, end of line 2, ...}: each end is
     *         the exclusive offset of the line's last character; null for no text
     */
    public static float[] breakLines(char[] c, CharAttrs attrs, SSCmpstFontMetrics fm, EIOCmpstFont font,
            float width, float height, boolean vertical, int flags, boolean keepWords) {
        if (c == null || c.length == 0) {
            return null;
        }
        if (attrs == null) {
            attrs = CharAttrs.DEFAULT;
        }
        int symbol = font != null ? font.symbol : flags;
        boolean forString = FontUtil.getDefaultForString();
        float lineHeight = fm.getHeight(attrs);
        java.util.ArrayList<Integer> ends = new java.util.ArrayList<>();
        float widest = 0;
        int start = 0;
        while (start < c.length) {
            float lineWidth = 0;
            int breakAt = -1;
            int end = start;
            while (end < c.length) {
                char ch = c[end];
                if (ch == '\n') {
                    end++;
                    breakAt = end;
                    break;
                }
                float w = fm.charWidth(ch, attrs, forString, symbol);
                if (lineWidth + w > width && end > start) {
                    break;
                }
                lineWidth += w;
                end++;
                if (ch == ' ' || ch == '\u3000' || ch == '\t'
                        || (FontUtil.isAsianChar(ch) && (end >= c.length || FontUtil.isAsianChar(c[end])))) {
                    breakAt = end;
                }
            }
            int lineEnd;
            if (end >= c.length) {
                lineEnd = c.length;
            } else if (breakAt > start && (c[breakAt - 1] == '\n' || end < c.length)) {
                lineEnd = breakAt;
            } else {
                lineEnd = end;
            }
            if (lineEnd <= start) {
                lineEnd = start + 1;
            }
            widest = Math.max(widest, fm.charsWidth(c, start, lineEnd - start, attrs, forString, symbol));
            ends.add(lineEnd);
            start = lineEnd;
        }
        float[] info = new float[ends.size() + 2];
        info[0] = widest;
        info[1] = ends.size() * lineHeight;
        for (int i = 0; i < ends.size(); i++) {
            info[i + 2] = ends.get(i);
        }
        return info;
    }
}
