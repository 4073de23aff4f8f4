package emo.commonkit.number;

import java.util.ArrayList;

/**
 * Renders a section that may hold a "*x" fill marker, where x is repeated to take up the width or
 * height left in the cell.
 */
public class FillTextFormat extends BaseNumberRenderer {

    ArrayList<String> fillParts = new ArrayList();
    private String lastPattern;

    public FillTextFormat() {
    }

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
        // The char codes are '#', '0' and '*'. The digit part runs from the first '#' through the
        // last '0'.
        int n = this.pattern.indexOf(35);
        int n2 = this.pattern.lastIndexOf(48);
        int n3 = this.pattern.indexOf(42);
        // after a "*#" fill marker, the digit part starts at the next '#'
        if (n3 != -1 && this.pattern.charAt(n3 + 1) == '#') {
            n = n3 + 2 + this.pattern.substring(n3 + 2).indexOf(35);
        }
        // With no '#', the digit part starts at 0. With no '0' as well, it is empty and the whole
        // pattern is kept as literal text.
        if (n < 0) {
            n = 0;
        }
        if (n2 < n) {
            n2 = this.pattern.lastIndexOf(35);
        }
        this.lastPattern = this.pattern.substring(n, n2 + 1);
        this.output.setLength(0);
        // The sign is dropped here, so a negative section shows only the sign its own text
        // carries.
        this.formatWithMode(this.lastPattern, 0, Math.abs(this.value));
        this.text = this.output.toString();
        // For example, "$#,##0 " gives n=1 and n2=6, and the text becomes "$" + digits + " ".
        this.text = n == 0 ? this.text + this.pattern.substring(n2 + 1) : (n2 == this.pattern.length() - 1 ? this.pattern.substring(0, n) + this.text : this.pattern.substring(0, n) + this.text + this.pattern.substring(n2 + 1));
    }

    private void applyZeroPattern() {
        this.pattern = PatternSource.getZeroSection();
        this.stripLocaleTag();
        // The zero section is not digit-formatted. A quoted "-" just becomes a bare dash.
        int n = this.pattern.indexOf("\"-\"");
        this.text = n == -1 ? this.pattern : this.pattern.substring(0, n) + "-" + this.pattern.substring(n + 3);
    }

    /**
     * Removes every double quote and backslash and keeps the characters around them.
     */
    private String stripEscapes(String string) {
        String string2 = string;
        if (string2.indexOf(34) != -1) {
            this.output.setLength(0);
            int n;
            while ((n = string2.indexOf(34)) != -1) {
                this.output.append(string2.substring(0, n));
                string2 = string2.substring(n + 1, string2.length());
            }
            this.output.append(string2);
            string2 = this.output.toString();
        }
        if (string2.indexOf(92) != -1) {
            this.output.setLength(0);
            int n;
            while ((n = string2.indexOf(92)) != -1) {
                this.output.append(string2.substring(0, n));
                string2 = string2.substring(n + 1, string2.length());
            }
            this.output.append(string2);
            string2 = this.output.toString();
        }
        return string2;
    }

    /**
     * Replaces "[$sym-code]" or "[$sym]" with just sym. A ']' must follow "[$", or substring
     * throws.
     */
    private void stripLocaleTag() {
        int n = this.pattern.indexOf("[$");
        if (n != -1) {
            int n2 = this.pattern.indexOf(93, n);
            String string2 = this.pattern.substring(n, n2 + 1);
            int n3 = string2.indexOf(45);
            String string3 = string2.substring(2, n3 == -1 ? string2.indexOf(93) : n3);
            this.pattern = n == 0 ? string3 + this.pattern.substring(n2 + 1) : (n2 == this.pattern.length() - 1 ? this.pattern.substring(0, n) + string3 : this.pattern.substring(0, n) + string3 + this.pattern.substring(n2 + 1));
        }
    }

    @Override
    protected void computeText() {
        // The section getters read what parse stores, so it must run first. When formatting is
        // disabled, text is left as it was.
        PatternSource.parse(this.pattern);
        if (FormatOptions.formatDisabled) {
            return;
        }
        double d = this.value;
        // NaN is neither above nor below zero, so it takes the zero section.
        if (d > 0.0) {
            this.applyPositivePattern();
        } else if (d < 0.0) {
            this.applyNegativePattern();
        } else {
            this.applyZeroPattern();
        }
        this.text = this.stripEscapes(this.text);
    }

    /**
     * Splits text into literal runs, '_' spacers and '?' slots. The fill run is inserted
     * afterwards at the part index where '*' appeared.
     */
    @Override
    protected void layout() {
        this.fillParts.clear();
        if (this.text.length() == 0) {
            return;
        }
        char c = ' ';
        int n = -1;
        boolean bl = false;
        this.output.setLength(0);
        int n2 = this.text.length();
        String string = "";
        int n3 = 0;
        int n4 = 0;
        boolean bl2 = true;
        block7 : do {
            char ch = this.text.charAt(n4);
            switch (ch) {
                case 42: {
                    // Comparing by reference works because string is only ever reset to this same
                    // literal.
                    if (string != "") {
                        this.fillParts.add(string);
                        this.output.append(string);
                        string = "";
                        ++n3;
                    }
                    // Precondition: '*' is never the last character, or charAt throws.
                    c = this.text.charAt(n4 + 1);
                    n = n3;
                    bl = true;
                    bl2 = true;
                    n4 += 2;
                    break;
                }
                case 63: {
                    if (string != "") {
                        this.fillParts.add(string);
                        this.output.append(string);
                        string = "";
                        ++n3;
                    }
                    do {
                        // A run of '?' reaching the end leaves through the loop test. It adds no
                        // text and no part.
                        if (++n4 >= n2) continue block7;
                    } while (this.text.charAt(n4) == '?');
                    n3 = this.fillParts.size();
                    bl2 = true;
                    break;
                }
                case 95: {
                    if (string != "") {
                        this.fillParts.add(string);
                        this.output.append(string);
                        string = "";
                        ++n3;
                    }
                    // "_x" becomes one space, and the character after '_' is skipped.
                    this.fillParts.add(" ");
                    this.output.append(' ');
                    ++n3;
                    bl2 = true;
                    n4 += 2;
                    break;
                }
                default: {
                    if (bl2) {
                        string = String.valueOf(ch);
                        bl2 = false;
                    } else {
                        string = string + ch;
                    }
                    ++n4;
                }
            }
        } while (n4 < n2);
        if (string != "") {
            this.fillParts.add(string);
            this.output.append(string);
        }
        String string2 = this.output.toString();
        // Measured without the fill, so the fill never counts toward overflow.
        float f = this.metrics.stringWidth(string2, this.viewContext, this.antialias, this.font.symbol);
        if (bl) {
            if (this.shrinkToFit) {
                int n5 = this.metrics.getHeight();
                int n6 = this.maxHeight - this.measureHeight(this.metrics, this.metrics, string2) - this.precision;
                // For example, maxHeight 100, measured 40, precision 0 and line height 20 give 3
                // fill characters.
                int n7 = n6 / n5;
                if (n7 > 0) {
                    string = this.repeatChar(c, n7);
                }
            } else {
                float f2 = this.metrics.charWidth(c, this.viewContext, this.antialias, this.font.symbol);
                // Clamped to 1 so a zero-width fill character cannot divide by zero.
                float f3 = f2 < 1.0f ? 1.0f : f2;
                // For example, availableWidth 100, text width 64 and char width 6 give 6 copies.
                float f4 = ((float)this.availableWidth - f) / f3;
                if (f4 >= 0.0f) {
                    string = this.repeatChar(c, (int)f4);
                }
            }
        }
        if (n != -1) {
            this.fillParts.add(n, string);
        }
        this.output.setLength(0);
        int n9 = this.fillParts.size();
        for (int i = 0; i < n9; ++i) {
            this.output.append(this.fillParts.get(i));
        }
        String string3 = this.output.toString();
        BaseNumberRenderer.setTextWidth(f);
        BaseNumberRenderer.setMeasuredText(string2);
        if (this.shrinkToFit) {
            int n10 = this.measureHeight(this.metrics, this.metrics, string2);
            if (n10 > this.maxHeight && this.maxHeight != -1) {
                string3 = this.repeatChar('#', this.maxHeight / this.metrics.getHeight());
            }
        } else if ((int)(f + 0.5) > this.availableWidth && this.width != -1) {
            double d = (double)this.width / (double)this.metrics.charWidth('#', this.viewContext, false, this.font.symbol);
            string3 = this.repeatChar('#', (int)(d < 1.0 ? d + 0.8 : d));
        }
        BaseNumberRenderer.setDisplayText(string3);
        BaseNumberRenderer.setTextColor(null);
    }
}
