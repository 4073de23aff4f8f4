/*
 * Holds the UI palette, the font names and platform sign values in mutable static fields that
 * drawing code reads directly. The static block sets the font names first and then applies palette
 * 1. applyTheme overwrites the colour fields for modes 0 to 3. scaleDp converts dp sizes to pixels
 * using a factor read from an Android dimension resource.
 */
package emo.ebeans;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.syrotro.office.base.R;

import emo.main.OfficeBaseApplication;

public class Theme {

    public static Color backgroundColor;
    public static Color gradientStart;
    public static Color gradientEnd;
    public static Color borderColor;
    public static Color selectedBorder;
    public static Color textColor;
    public static Color shadowColor;
    public static Color highlightText;
    public static Color shadowDark;
    public static Color lightColor;
    public static Color titleColor;
    public static Color grayColor = Color.GRAY;
    public static Color whiteColor = Color.WHITE;
    public static Color frameColor;
    public static Color midColor;
    public static Color shadowSoft;
    public static Color darkColor;
    /** The palette applyTheme last set (0-3). */
    public static int mode;
    /** Fills the parts of the sheet and headers past the last column or the print area. */
    public static Color blankColor;
    public static Color blankAreaColor;
    /** The fill colour that shows as no fill: the sheet's white background. */
    public static final Color NoColor = Color.WHITE;
    /**
     * The value is +1 when the os.name property starts with "linux", and -1 otherwise.
     */
    public static int scrollSign = (System.getProperty("os.name").toLowerCase().startsWith("linux")) ? 1 : -1;
    public static int arrowSign = (System.getProperty("os.name").toLowerCase().startsWith("linux")) ? 1 : -1;
    /** 0 on Windows (paths with drive letters and back slashes), 1 elsewhere. */
    public static int osType = System.getProperty("os.name").toLowerCase().startsWith("windows") ? 0 : 1;

    public static final String primaryFont;
    public static final String fallbackFont;
    public static final String latinFont;

    public static final String[] fontFamilies;

    public static final Font defaultFont;
    public static final String defaultFontName;
    public static String currentFontName;

    static {
        primaryFont = "Noto Sans CJK SC";
        fallbackFont = "Droid Sans Fallback";
        latinFont = "Droid Sans";
        fontFamilies = new String[]{primaryFont, fallbackFont, fallbackFont};
        defaultFont = new Font(primaryFont, 0, 12);
        defaultFontName = primaryFont;
        currentFontName = primaryFont;

        // Every palette colour stays null until this call runs, so anything that reads Theme sees
        // an applied palette from the start.
        applyTheme(1);
    }

    private static Color rgb(int r, int g, int b) {
        // The three channels are packed into one 0xRRGGBB int for the single-int Color
        // constructor, so rgb(10, 36, 106) gives 0x0A246A. Channel values above 255 would spill
        // into the next channel through the addition.
        return new Color((r << 16) + (g << 8) + b);
    }

    private static Color argb(int a, int r, int g, int b) {
        // The arguments are reordered for Color(r, g, b, a). With a = 80, the colour is about 31%
        // opaque.
        return new Color(r, g, b, a);
    }

    public static void applyTheme(int mode) {
        // A mode outside 0 to 3 leaves mode and the palette colours unchanged. It still resets
        // titleColor, midColor, darkColor and blankAreaColor.
        if (mode >= 0 && mode <= 3) {
            Theme.mode = mode;
        }
        titleColor = rgb(10, 36, 106);
        rgb(255, 238, 194);
        // Modes 0 and 1 share one palette.
        if (mode == 0 || mode == 1) {
            backgroundColor = rgb(255, 255, 255);
            borderColor = rgb(92, 156, 3);
            selectedBorder = rgb(15, 124, 236);
            rgb(183, 211, 241);
            rgb(139, 185, 253);
            gradientStart = rgb(104, 160, 253);
            gradientEnd = rgb(148, 215, 253);
            blankColor = rgb(146, 156, 177);
            frameColor = rgb(255, 255, 255);
            lightColor = rgb(220, 236, 255);
            textColor = Color.black;
            highlightText = Color.white;
            shadowColor = Color.black;
            rgb(248, 255, 227);
            shadowDark = Color.black;
            lightColor.darker();
            shadowSoft = argb(80, 129, 183, 224);
        } else if (mode == 2) {
            backgroundColor = rgb(248, 239, 254);
            borderColor = rgb(175, 165, 179);
            selectedBorder = rgb(144, 135, 173);
            rgb(207, 202, 220);
            rgb(211, 183, 238);
            gradientStart = rgb(187, 165, 214);
            gradientEnd = rgb(231, 217, 249);
            blankColor = rgb(152, 144, 156);
            frameColor = rgb(152, 144, 156);
            lightColor = rgb(251, 245, 252);
            textColor = Color.black;
            highlightText = Color.white;
            shadowColor = Color.black;
            shadowDark = Color.black;
            lightColor.darker();
            shadowSoft = argb(80, 196, 184, 213);
        } else if (mode == 3) {
            backgroundColor = rgb(249, 244, 220);
            borderColor = rgb(202, 184, 135);
            selectedBorder = rgb(197, 173, 106);
            rgb(248, 238, 206);
            rgb(245, 218, 165);
            gradientStart = rgb(232, 201, 118);
            gradientEnd = rgb(243, 235, 199);
            blankColor = rgb(174, 162, 134);
            frameColor = rgb(174, 162, 134);
            lightColor = rgb(247, 239, 219);
            textColor = Color.black;
            highlightText = Color.white;
            shadowColor = Color.black;
            shadowDark = Color.black;
            lightColor.darker();
            shadowSoft = argb(80, 167, 161, 101);
        }
        // Each frame channel is averaged with 180 using integer division. The white frame of modes
        // 0 and 1 gives (255 + 180) / 2 = 217 per channel.
        midColor = rgb((frameColor.getRed() + 180) / 2, (frameColor.getGreen() + 180) / 2,
                (frameColor.getBlue() + 180) / 2);
        darkColor = rgb(0, 61, 162);
        // blankAreaColor refers to the same Color object as blankColor.
        blankAreaColor = blankColor;
    }

    /**
     * The factor is read once, when Theme is first loaded, so the application instance and its
     * resources must already exist at that point. A 10 dp dimension of 30 px gives 3.0 px per dp.
     */
    private static final float dpUnit = OfficeBaseApplication.getInstance()
            .getResources()
            .getDimension(R.dimen.size_10_dp) / 10.0f;

    public static int scaleDp(int size) {
        // The result is rounded to the nearest pixel, so 10 dp at 2.75 px per dp is 27.5 and
        // rounds to 28.
        return Math.round(size * dpUnit);
    }

}
