/*
 * Through its Builder, a formatter sets the style's font once and then walks the paragraphs in
 * order, writing a text matrix and a text operator for each line. When wrapping is on, each
 * paragraph is first wrapped into several lines. One line counter runs across all paragraphs and
 * sets each line's downward offset, so the lines keep stepping down past paragraph ends. A
 * paragraph that ended in a manual break gets a break operator after its last line. The builder
 * defaults to an unbounded width, left alignment, no rotation, an origin of (0, 0) and an empty
 * text.
 */
package com.syrotro.textannot.appearance.encode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays the paragraphs of a PlainText out line by line into a free-text appearance stream: from
 * the initial offset, one leading apart, wrapped at the width when wrapping is on, aligned in the
 * width and turned by the page rotation.
 */
public class PlainTextFormatter {

    /**
     * share is the fraction of the free width put before a line: 0 puts none there, 0.5 splits it
     * evenly, 1 puts it all before the line.
     */
    public enum TextAlign {
        LEFT(0f), CENTER(0.5f), RIGHT(1f);

        private final float share;

        TextAlign(float share) {
            this.share = share;
        }
    }

    private final MPDAppearanceContentStream contents;
    private final AppearanceStyle style;
    private final boolean wrapLines;
    private final PlainText text;
    private final TextAlign textAlign;
    /**
     * width is the box that lines are aligned and wrapped in; x and y are the first line's origin
     * in page space; rotation is in degrees, as setTextMatrix takes it.
     */
    private final float width;
    private final int rotation;
    private final float x;
    private final float y;

    private PlainTextFormatter(Builder builder) {
        contents = builder.contents;
        style = builder.style;
        wrapLines = builder.wrapLines;
        text = builder.text;
        textAlign = builder.textAlign;
        width = builder.width;
        rotation = builder.rotation;
        x = builder.x;
        y = builder.y;
    }

    public void format() throws IOException {
        MPDFont font = style.getFont();
        float size = style.getFontSize();
        contents.setFont(font, size);
        // The rotation's cosine and sine are worked out once and reused to turn every line's
        // offset.
        double radians = Math.toRadians(rotation);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        // Counts lines over the whole text, not per paragraph, so the n-th line written sits n
        // leadings below y.
        int lineNumber = 0;
        for (String paragraph : text.getParagraphs()) {
            // The trailing "\n" is stripped before measuring, so it is neither wrapped nor shown
            // as text; the break is written separately after the lines.
            boolean manualBreak = paragraph.endsWith("\n");
            String body = manualBreak ? paragraph.substring(0, paragraph.length() - 1) : paragraph;
            List<String> lines = wrapLines ? wrap(body, font, size) : singleLine(body);
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                float dx = (width - font.getStringWidth(line, size)) * textAlign.share;
                if (textAlign == TextAlign.LEFT || dx < 0) {
                    dx = 0;
                }
                // Example: with leading 14, the third line (lineNumber 2) gets dy = -28; at
                // rotation 90 (cos 0, sin 1) and dx 20 it lands at (x + 28, y + 20).
                float dy = -style.getLeading() * lineNumber;
                // the line's offset in the turned text space, taken back to page space
                contents.setTextMatrix(rotation, x + dx * cos - dy * sin, y + dx * sin + dy * cos);
                contents.showText(line);
                lineNumber++;
            }
            // An empty paragraph still yields one empty line, so a lone "\n" writes an empty text
            // and then the break.
            if (manualBreak) {
                contents.showLineBreak();
            }
        }
    }

    /**
     * Without wrapping, a paragraph is exactly one line, however wide it is.
     */
    private static List<String> singleLine(String body) {
        List<String> lines = new ArrayList<>();
        lines.add(body);
        return lines;
    }

    /**
     * Breaks after the last space that still fits, or inside a word longer than the width.
     */
    private List<String> wrap(String body, MPDFont font, float size) {
        List<String> lines = new ArrayList<>();
        String rest = body;
        // A single remaining character is never split, so a lone character wider than the box
        // becomes its own line.
        while (font.getStringWidth(rest, size) > width && rest.length() > 1) {
            // end starts at 1 so that every line takes at least one character, which keeps the
            // loop advancing; it grows while the next longer prefix still fits.
            int end = 1;
            while (end < rest.length() && font.getStringWidth(rest.substring(0, end + 1), size) <= width) {
                end++;
            }
            // The search starts at end, the first character not taken, so a space right after the
            // fitting prefix also counts. Example: "ab cd" with "ab c" fitting gives space 2, cut
            // 3, line "ab " and rest "cd".
            int space = rest.lastIndexOf(' ', end);
            int cut = space > 0 ? space + 1 : end;
            lines.add(rest.substring(0, cut));
            rest = rest.substring(cut);
        }
        lines.add(rest);
        return lines;
    }

    /**
     * Every setter returns the builder for chaining; only the content stream is required.
     */
    public static class Builder {
        private final MPDAppearanceContentStream contents;
        private AppearanceStyle style = new AppearanceStyle();
        private boolean wrapLines;
        private PlainText text = new PlainText("");
        private TextAlign textAlign = TextAlign.LEFT;
        /**
         * With this default width, wrap never breaks a line.
         */
        private float width = Float.MAX_VALUE;
        private int rotation;
        private float x;
        private float y;

        public Builder(MPDAppearanceContentStream contents) {
            this.contents = contents;
        }

        public Builder style(AppearanceStyle style) {
            this.style = style;
            return this;
        }

        public Builder wrapLines(boolean wrapLines) {
            this.wrapLines = wrapLines;
            return this;
        }

        public Builder text(PlainText text) {
            this.text = text;
            return this;
        }

        public Builder textAlign(TextAlign textAlign) {
            this.textAlign = textAlign;
            return this;
        }

        public Builder width(float width) {
            this.width = width;
            return this;
        }

        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder initialOffset(float x, float y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public PlainTextFormatter build() {
            return new PlainTextFormatter(this);
        }
    }
}
