package emo.commonkit.font;

import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;

/**
 * The measured metrics of the real font an EIOFontMetrics opens at size 50: ascent, descent,
 * leading, maximum advance and character widths, from which it scales to the layout size.
 */
public class EIOFontMetricsImpl extends FontMetrics {

    public EIOFontMetricsImpl(Font font) {
        super(font);
    }

    /** The advance of all the characters of data. */
    public int charWidth(char[] data) {
        return charsWidth(data, 0, data.length);
    }
}
