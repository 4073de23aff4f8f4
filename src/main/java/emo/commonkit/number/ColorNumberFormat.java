/*
 * Renders a number through a sectioned pattern, and marks the result red when the chosen section
 * carries a red color tag. computeText has PatternSource parse the pattern and picks the positive,
 * negative or zero section by the sign of value. It then replaces a "[$...]" tag with its symbol,
 * formats the digit span and strips quotes and backslashes. layout measures the result, turns a
 * width marker into a space and replaces text that does not fit with '#' characters. Results go
 * out through BaseNumberRenderer's static setters, so computeText must run before layout.
 */
package emo.commonkit.number;

import com.android.java.awt.Color;

import emo.resource.object.format.CellsConstantsObj;

public class ColorNumberFormat extends BaseNumberRenderer {

    private String sectionText;
    /**
     * Reset to null at the start of each computeText and set to red only when a red tag is found;
     * layout publishes it.
     */
    private Color color;

    public ColorNumberFormat() {
    }

    /**
     * formatDigits formats Math.abs(value), so any minus sign or parentheses come only from the
     * negative section's literal text.
     */
    private void applyNegativePattern() {
        this.pattern = PatternSource.getNegativeSection();
        stripLocaleTag();
        formatDigits();
    }

    private void applyPositivePattern() {
        this.pattern = PatternSource.getPositiveSection();
        this.stripLocaleTag();
        this.formatDigits();
    }

    /**
     * The digit span runs from the first '#' to the last '0'. It is formatted by formatWithMode,
     * and the literal text on either side is kept around it.
     */
    private void formatDigits() {
        int index = this.pattern.indexOf(35);
        int lastIndex = this.pattern.lastIndexOf(48);
        if (index != -1 && lastIndex != -1) {
            this.sectionText = this.pattern.substring(index, lastIndex + 1);
            this.output.setLength(0);
            this.formatWithMode(this.sectionText, 0, Math.abs(this.value));
            this.text = this.output.toString();
            // For example, "($#,##0)" gives index=2 and lastIndex=6, so the text becomes "($" +
            // digits + ")".
            this.text = index == 0 ? this.text + this.pattern.substring(lastIndex + 1) : (lastIndex == this.pattern.length() - 1 ? this.pattern.substring(0, index) + this.text : this.pattern.substring(0, index) + this.text + this.pattern.substring(lastIndex + 1));
        } else {
            // A section without both a '#' and a '0', such as "0.00", skips formatting and shows
            // the raw value with its sign.
            this.text = String.valueOf(this.value);
        }

    }

    private void applyZeroPattern() {
        this.pattern = PatternSource.getZeroSection();
        this.stripLocaleTag();
        this.formatDigits();
    }

    /**
     * Deletes every '"' and then every '\' while keeping the characters between them, so "\"kg\""
     * becomes kg. An escaped backslash is removed as well.
     */
    private String stripEscapes(String string) {
        String string2 = string;
        if (string2.indexOf(34) != -1) {
            this.output.setLength(0);

            int n;
            while((n = string2.indexOf(34)) != -1) {
                this.output.append(string2.substring(0, n));
                string2 = string2.substring(n + 1, string2.length());
            }

            this.output.append(string2);
            string2 = this.output.toString();
        }

        if (string2.indexOf(92) != -1) {
            this.output.setLength(0);

            int n;
            while((n = string2.indexOf(92)) != -1) {
                this.output.append(string2.substring(0, n));
                string2 = string2.substring(n + 1, string2.length());
            }

            this.output.append(string2);
            string2 = this.output.toString();
        }

        return string2;
    }

    /**
     * Replaces the first "[$...]" tag with the text between "[$" and the first '-' or the ']'. For
     * example, "[$USD-409]#,##0" becomes "USD#,##0".
     */
    private void stripLocaleTag() {
        int n = this.pattern.indexOf("[$");
        if (n != -1) {
            int n2 = this.pattern.indexOf(']', n);
            String string = this.pattern.substring(n, n2 + 1);
            int n3 = string.indexOf('-');
            String string2 = string.substring(2, n3 == -1 ? string.indexOf(']') : n3);
            this.pattern = n == 0 ? string2 + this.pattern.substring(n2 + 1) : (n2 == this.pattern.length() - 1 ? this.pattern.substring(0, n) + string2 : this.pattern.substring(0, n) + string2 + this.pattern.substring(n2 + 1));
        }

    }

    @Override
    protected void computeText() {
        this.color = null;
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

        // Only the first "[...]" pair is checked. On a match with RED_ARRAY, everything up to and
        // including ']' is dropped.
        int index = this.text.indexOf(91);
        if (index >= 0) {
            int n3 = this.text.indexOf(93);
            if (n3 > index) {
                String string = this.text.substring(index + 1, n3);
                if (this.containsIgnoreCase(CellsConstantsObj.RED_ARRAY, string)) {
                    this.text = this.text.substring(n3 + 1);
                    this.color = Color.red;
                }
            }
        }

        // Escapes are stripped after the color check, so a quoted or escaped bracket is still seen
        // as a bracket by that check.
        this.text = this.stripEscapes(this.text);
    }

    @Override
    protected void layout() {
        BaseNumberRenderer.setTextColor(this.color);
        if (this.text.length() == 0) {
            return;
        }

        // Only the first "_)" is turned into one space. "_-" is tried only when no "_)" is
        // present.
        int index = this.text.indexOf("_)");
        if (index != -1 && this.text.length() >= index + 2) {
            this.text = this.text.substring(0, index).concat(this.repeatChar(' ', 1)).concat(this.text.substring(index + 2, this.text.length()));
        } else {
            index = this.text.indexOf("_-");
            if (index != -1 && this.text.length() >= index + 2) {
                this.text = this.text.substring(0, index).concat(this.repeatChar(' ', 1)).concat(this.text.substring(index + 2, this.text.length()));
            }
        }

        BaseNumberRenderer.setMeasuredText(this.text);
        float f = this.metrics.stringWidth(this.text, this.viewContext, this.antialias, this.font.symbol);
        // The reported width adds the width of two spaces to the measured text width.
        BaseNumberRenderer.setTextWidth(f + 2.0F * this.metrics.charWidth(' ', this.viewContext, false, this.font.symbol));
        // With shrinkToFit, overflowing text becomes one '#' per line that fits. For example,
        // maxHeight 45 with line height 15 gives "###". A maxHeight of -1 disables the check.
        if (this.shrinkToFit) {
            int i2 = this.measureHeight(this.metrics, this.metrics, this.text);
            if (i2 > this.maxHeight && this.maxHeight != -1) {
                this.text = this.repeatChar('#', this.maxHeight / this.metrics.getHeight());
            }
        } else if ((int)(f + 0.5) > this.availableWidth && this.width != -1) {
            double d = (double)this.width / (double)this.metrics.charWidth('#', this.viewContext, false, this.font.symbol);
            this.text = this.repeatChar('#', (int)(d < 1.0D ? d + 0.8D : d));
        }

        BaseNumberRenderer.setDisplayText(this.text);
    }
}
