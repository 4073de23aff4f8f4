/*
 * Renders a number through a sectioned pattern that may contain a "*x" fill marker, padding with x
 * to fill the cell. computeText has PatternSource parse the pattern and picks a section by sign.
 * It swaps a "[$...]" tag for its symbol, formats the digit span and strips quotes and
 * backslashes. layout splits the text into parts at '*', '?' and '_' markers and measures the
 * joined parts without fill. It then inserts a run of the fill character where the marker stood.
 * Text, width and a null color go to BaseNumberRenderer's static setters, with '#' characters in
 * place of text that overflows.
 */
package emo.commonkit.number;

import java.util.ArrayList;

public class FillTextFormat extends BaseNumberRenderer {

    /**
     * Holds the displayed pieces in order. layout clears and rebuilds it, and the fill run is
     * inserted at the fill marker's index.
     */
    ArrayList<String> fillParts = new ArrayList();
    private String lastPattern;

    public FillTextFormat() {
    }

    /**
     * The digits are formatted from Math.abs(value), so any sign comes only from the literal text
     * of the negative fill section.
     */
    private void applyNegativePattern() {
        this.pattern = PatternSource.getNegativeFillSection();
        this.stripLocaleTag();
        this.formatDigits();
    }

    private void applyPositivePattern() {
        this.pattern = PatternSource.getPositiveSection();
        this.stripLocaleTag();
        this.formatDigits();
    }

    private void formatDigits() {
        // The codes 35, 48 and 42 are '#', '0' and '*'.
        int digitStart = this.pattern.indexOf(35);
        int digitEnd = this.pattern.lastIndexOf(48);
        int fillMarker = this.pattern.indexOf(42);
        // after a "*#" fill marker, the digit part starts at the next '#'
        if (fillMarker != -1 && this.pattern.charAt(fillMarker + 1) == '#') {
            digitStart = fillMarker + 2 + this.pattern.substring(fillMarker + 2).indexOf(35);
        }
        // With no '#' at all, the span starts at the beginning of the pattern.
        if (digitStart < 0) {
            digitStart = 0;
        }
        // When no '0' follows the start, the span ends at the last '#'. For example, "#,###" gives
        // digitEnd=4.
        if (digitEnd < digitStart) {
            digitEnd = this.pattern.lastIndexOf(35);
        }
        this.lastPattern = this.pattern.substring(digitStart, digitEnd + 1);
        this.output.setLength(0);
        this.formatWithMode(this.lastPattern, 0, Math.abs(this.value));
        this.text = this.output.toString();
        // For example, "$#,##0 " gives digitStart=1 and digitEnd=6, and the text becomes
        // "$" + digits + " ".
        this.text = digitStart == 0 ? this.text + this.pattern.substring(digitEnd + 1) : (digitEnd == this.pattern.length() - 1 ? this.pattern.substring(0, digitStart) + this.text : this.pattern.substring(0, digitStart) + this.text + this.pattern.substring(digitEnd + 1));
    }

    /**
     * The zero section is shown as literal text and no digits are formatted. Its first quoted dash
     * becomes a bare '-', so " \"-\" " shows " - ".
     */
    private void applyZeroPattern() {
        this.pattern = PatternSource.getZeroSection();
        this.stripLocaleTag();
        int quotedDash = this.pattern.indexOf("\"-\"");
        this.text = quotedDash == -1 ? this.pattern : this.pattern.substring(0, quotedDash) + "-" + this.pattern.substring(quotedDash + 3);
    }

    /**
     * Deletes every '"' and then every '\', keeping the text between them, so "\"kg\"" becomes kg.
     */
    private String stripEscapes(String source) {
        String stripped = source;
        if (stripped.indexOf(34) != -1) {
            this.output.setLength(0);
            int index;
            while ((index = stripped.indexOf(34)) != -1) {
                this.output.append(stripped.substring(0, index));
                stripped = stripped.substring(index + 1, stripped.length());
            }
            this.output.append(stripped);
            stripped = this.output.toString();
        }
        if (stripped.indexOf(92) != -1) {
            this.output.setLength(0);
            int index;
            while ((index = stripped.indexOf(92)) != -1) {
                this.output.append(stripped.substring(0, index));
                stripped = stripped.substring(index + 1, stripped.length());
            }
            this.output.append(stripped);
            stripped = this.output.toString();
        }
        return stripped;
    }

    /**
     * Replaces the first "[$...]" tag with the text between "[$" and the first '-' or the ']'. For
     * example, "[$USD-409]" becomes "USD".
     */
    private void stripLocaleTag() {
        int tagStart = this.pattern.indexOf("[$");
        if (tagStart != -1) {
            int tagEnd = this.pattern.indexOf(93, tagStart);
            String tag = this.pattern.substring(tagStart, tagEnd + 1);
            int dash = tag.indexOf(45);
            String symbol = tag.substring(2, dash == -1 ? tag.indexOf(93) : dash);
            this.pattern = tagStart == 0 ? symbol + this.pattern.substring(tagEnd + 1) : (tagEnd == this.pattern.length() - 1 ? this.pattern.substring(0, tagStart) + symbol : this.pattern.substring(0, tagStart) + symbol + this.pattern.substring(tagEnd + 1));
        }
    }

    @Override
    protected void computeText() {
        PatternSource.parse(this.pattern);
        // When formatting is disabled, text keeps whatever it held before this call.
        if (FormatOptions.formatDisabled) {
            return;
        }
        double d = this.value;
        if (d > 0.0) {
            this.applyPositivePattern();
        } else if (d < 0.0) {
            this.applyNegativePattern();
        } else {
            this.applyZeroPattern();
        }
        this.text = this.stripEscapes(this.text);
    }

    @Override
    protected void layout() {
        // The do-while below needs at least one character, and the early return for empty text
        // guarantees it.
        this.fillParts.clear();
        if (this.text.length() == 0) {
            return;
        }
        char fillChar = ' ';
        int fillIndex = -1;
        boolean hasFill = false;
        this.output.setLength(0);
        int length = this.text.length();
        String part = "";
        int partIndex = 0;
        int pos = 0;
        boolean startsPart = true;
        block7 : do {
            char ch = this.text.charAt(pos);
            switch (ch) {
                // '*' closes the current part and takes the next character as the fill. It records
                // the part index where the fill run will be inserted and skips both characters.
                case 42: {
                    // Comparing by reference works because part is only ever reset to this same
                    // literal.
                    if (part != "") {
                        this.fillParts.add(part);
                        this.output.append(part);
                        part = "";
                        ++partIndex;
                    }
                    fillChar = this.text.charAt(pos + 1);
                    fillIndex = partIndex;
                    hasFill = true;
                    startsPart = true;
                    pos += 2;
                    break;
                }
                // '?' closes the current part and skips the whole run of '?' without adding
                // anything to the output.
                case 63: {
                    if (part != "") {
                        this.fillParts.add(part);
                        this.output.append(part);
                        part = "";
                        ++partIndex;
                    }
                    do {
                        // A run of '?' reaching the end leaves through the loop test. It adds no
                        // text and no part.
                        if (++pos >= length) continue block7;
                    } while (this.text.charAt(pos) == '?');
                    // Resyncs partIndex with the number of stored parts after a '?' run.
                    partIndex = this.fillParts.size();
                    startsPart = true;
                    break;
                }
                // '_' closes the current part, adds a one-space part and skips the character after
                // it.
                case 95: {
                    if (part != "") {
                        this.fillParts.add(part);
                        this.output.append(part);
                        part = "";
                        ++partIndex;
                    }
                    this.fillParts.add(" ");
                    this.output.append(' ');
                    ++partIndex;
                    startsPart = true;
                    pos += 2;
                    break;
                }
                // Any other character starts a new part or extends the current one.
                default: {
                    if (startsPart) {
                        part = String.valueOf(ch);
                        startsPart = false;
                    } else {
                        part = part + ch;
                    }
                    ++pos;
                }
            }
        } while (pos < length);
        if (part != "") {
            this.fillParts.add(part);
            this.output.append(part);
        }
        // measuredText excludes the fill run, so textWidth measures only the content.
        String measuredText = this.output.toString();
        float textWidth = this.metrics.stringWidth(measuredText, this.viewContext, this.antialias, this.font.symbol);
        // shrinkToFit fills the spare lines: (maxHeight - content height - precision) / line
        // height. For example, (60 - 15 - 0) / 15 gives 3. Otherwise the fill uses the spare
        // width: (availableWidth - textWidth) / character width, with that width at least 1. For
        // example, (100 - 40) / 6 truncates to 10.
        if (hasFill) {
            if (this.shrinkToFit) {
                int lineHeight = this.metrics.getHeight();
                int freeHeight = this.maxHeight - this.measureHeight(this.metrics, this.metrics, measuredText) - this.precision;
                int fillCount = freeHeight / lineHeight;
                if (fillCount > 0) {
                    part = this.repeatChar(fillChar, fillCount);
                }
            } else {
                float charWidth = this.metrics.charWidth(fillChar, this.viewContext, this.antialias, this.font.symbol);
                float fillCharWidth = charWidth < 1.0f ? 1.0f : charWidth;
                float fillCount = ((float)this.availableWidth - textWidth) / fillCharWidth;
                if (fillCount >= 0.0f) {
                    part = this.repeatChar(fillChar, (int)fillCount);
                }
            }
        }
        if (fillIndex != -1) {
            // Inserting at fillIndex shifts every later part one place to the right.
            this.fillParts.add(fillIndex, part);
        }
        this.output.setLength(0);
        int partCount = this.fillParts.size();
        for (int i = 0; i < partCount; ++i) {
            this.output.append(this.fillParts.get(i));
        }
        String displayText = this.output.toString();
        // The published width is the content width, without the fill run.
        BaseNumberRenderer.setTextWidth(textWidth);
        BaseNumberRenderer.setMeasuredText(measuredText);
        // Overflowing text becomes one '#' per line that fits (shrinkToFit) or as many '#' as fit
        // in width. A fraction below one gets 0.8 added.
        if (this.shrinkToFit) {
            int textHeight = this.measureHeight(this.metrics, this.metrics, measuredText);
            if (textHeight > this.maxHeight && this.maxHeight != -1) {
                displayText = this.repeatChar('#', this.maxHeight / this.metrics.getHeight());
            }
        } else if ((int)(textWidth + 0.5) > this.availableWidth && this.width != -1) {
            double hashCount = (double)this.width / (double)this.metrics.charWidth('#', this.viewContext, false, this.font.symbol);
            displayText = this.repeatChar('#', (int)(hashCount < 1.0 ? hashCount + 0.8 : hashCount));
        }
        BaseNumberRenderer.setDisplayText(displayText);
        // This renderer never colors its text.
        BaseNumberRenderer.setTextColor(null);
    }
}
