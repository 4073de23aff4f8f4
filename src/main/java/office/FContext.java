package office;

import com.android.java.awt.Color;

/** State the document frame shares with the engine's comment balloons. */
public final class FContext {

    /** When set, copying a range leaves its comments behind. */
    public static boolean copyDisabled;

    private FContext() {
    }

    /**
     * The colour as it shows on the white page: a translucent colour is blended over white, so
     * that devices without alpha (print, export) show the same balloon colour as the screen.
     */
    public static Color toShowColor(Color c) {
        if (c == null || c.getAlpha() == 255) {
            return c;
        }
        int a = c.getAlpha();
        int r = (c.getRed() * a + 255 * (255 - a)) / 255;
        int g = (c.getGreen() * a + 255 * (255 - a)) / 255;
        int b = (c.getBlue() * a + 255 * (255 - a)) / 255;
        return new Color(r, g, b);
    }
}
