package emo.commonkit.number;

import emo.commonkit.font.EIOCmpstFont;

/**
 * General format: up to ten significant digits, scientific for very large or small values, '#'
 * marks when the text is wider than the cell.
 */
public class FixedRenderer extends BaseNumberRenderer {

    public FixedRenderer(EIOCmpstFont font) {
        setFont(font);
    }

    @Override
    protected void computeText() {
        text = fromText ? valueText : FormatScanner.general(value);
    }

    @Override
    protected void layout() {
        setMeasuredText(text);
        float w = metrics.stringWidth(text, viewContext, antialias, font.symbol);
        setTextWidth(w);
        String shown = text;
        if (shrinkToFit) {
            if (measureHeight(metrics, metrics, text) > maxHeight && maxHeight != -1) {
                shown = repeatChar('#', maxHeight / metrics.getHeight());
            }
        } else if ((int) (w + 0.5) > availableWidth && width != -1 && !fromText) {
            double d = (double) width / metrics.charWidth('#', viewContext, false, font.symbol);
            shown = repeatChar('#', (int) (d < 1.0D ? d + 0.8D : d));
        }
        setDisplayText(shown);
    }
}
