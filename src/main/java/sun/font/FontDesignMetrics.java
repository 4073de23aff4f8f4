package sun.font;

import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.font.FontRenderContext;

public class FontDesignMetrics extends FontMetrics {

    public FontDesignMetrics(Font font, FontRenderContext frc) {
       super(font);
    }

    public static FontDesignMetrics getMetrics(Font font, FontRenderContext frc) {
        return new FontDesignMetrics(font, frc);
    }

    /** The advance of all the characters of data. */
    public int charWidth(char[] data) {
        return charsWidth(data, 0, data.length);
    }

}
