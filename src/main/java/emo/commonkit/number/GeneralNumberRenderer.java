package emo.commonkit.number;

public class GeneralNumberRenderer extends BaseNumberRenderer {
    @Override
    protected void computeText() {
        parser.setPattern(pattern);
        // When disabled, text stays "" and layout publishes nothing.
        if(FormatOptions.disabled) {
            return;
        }
        pattern = parser.computeText();
        if(pattern.indexOf('E') == -1) {
            // Without 'E' this is plain String.valueOf, so 2.0 gives "2.0".
            text = String.valueOf(value);
        } else {
            zeroCount = countTrailingZeros(pattern);
            output.setLength(0);
            if (value < 0) {
                output.append('-');
            }
            NumberUtil.appendFormatted(output, value, 2, zeroCount, -1, 0, true);
            text = output.toString();
        }

    }

    @Override
    protected void layout() {
        // The identity test relies on text still being the "" literal set in formatNumber. A
        // computed empty string would pass this check.
        if(text == "") {
            return;
        }
        result.setText(text);
        float width = metrics.stringWidth(text, viewContext, antialias, font.symbol);
        // Text and width reflect the unreplaced text, even if the display text becomes '#'.
        result.setWidth(width);
        if(shrinkToFit) {
            int conHeight = metrics.getHeight() * text.length();
            if(conHeight > maxHeight && maxHeight != -1) {
                // Fills with as many '#' as fit: maxHeight 50 with height 12 gives 4.
                int count = maxHeight / metrics.getHeight();
                text = repeatChar('#', count);
            }
        }
        else if((int)(width + 0.5) > availableWidth && width != -1) {
            double rate = metrics.charWidth('#', viewContext, false, font.symbol);
            double columnWidth = (double)availableWidth / rate;
            if(columnWidth < 1) {
                // A column of 0.3 becomes 1.1 and shows one '#'. A column of 0.1 becomes 0.9 and
                // shows none.
                columnWidth += 0.8;
            }
            int count = (int)(columnWidth) ;
            text = repeatChar('#', count);
        }

        result.setDisplayText(text);
        result.setFont(null);
    }
}
