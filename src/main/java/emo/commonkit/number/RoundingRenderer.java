package emo.commonkit.number;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Chinese numeral formats ([DBNum]), rendered through the pattern engine, and plain rounding. */
public class RoundingRenderer extends PatternNumberFormat {

    /** The value rounded half up to digits decimals, without trailing zeros. */
    public String formatRounded(double value, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        BigDecimal bd = new BigDecimal(Double.toString(value)).setScale(Math.max(0, digits), RoundingMode.HALF_UP);
        String s = bd.stripTrailingZeros().toPlainString();
        return s.equals("-0") ? "0" : s;
    }
}
