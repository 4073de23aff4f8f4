package emo.commonkit.number;

public class GeneralNumberRenderer extends BaseNumberRenderer {
    @Override
    protected void computeText() {
        parser.setPattern(preLocaleSection);
        // When disabled, formatted stays "" and layout publishes nothing.
        if(FormatOptions.disabled) {
            return;
        }
        preLocaleSection = parser.computeText();
        if(preLocaleSection.indexOf('E') == -1) {
            // Without 'E' this is plain String.valueOf, so 2.0 gives "2.0".
            formatted = String.valueOf(value);
        } else {
            zeroCount = countTrailingZeros(preLocaleSection);
            buffer.setLength(0);
            if (value < 0) {
                buffer.append('-');
            }
            NumberUtil.appendFormatted(buffer, value, 2, zeroCount, -1, 0, true);
            formatted = buffer.toString();
        }

    }

    @Override
    protected void layout() {
        // The identity test relies on formatted still being the "" literal set in formatNumber. A
        // computed empty string would pass this check.
        if(formatted == "") {
            return;
        }
        result.setText(formatted);
        float width = metrics.stringWidth(formatted, view, ofsContext, cmpstFont.symbol);
        // Text and width reflect the unreplaced text, even if the display text becomes '#'.
        result.setWidth(width);
        if(verticalText) {
            int conHeight = metrics.getHeight() * formatted.length();
            if(conHeight > delta && delta != -1) {
                // Fills with as many '#' as fit: delta 50 with height 12 gives 4.
                int count = delta / metrics.getHeight();
                formatted = repeatString('#', count);
            }
        }
        else if((int)(width + 0.5) > contentWidth && innerWidth != -1) {
            double rate = metrics.charWidth('#', view, false, cmpstFont.symbol);
            double columnWidth = (double)innerWidth / rate;
            if(columnWidth < 1) {
                // A column of 0.3 becomes 1.1 and shows one '#'. A column of 0.1 becomes 0.9 and
                // shows none.
                columnWidth += 0.8;
            }
            int count = (int)(columnWidth) ;
            formatted = repeatString('#', count);
        }

        result.setDisplayText(formatted);
        result.setFont(null);
    }
}
