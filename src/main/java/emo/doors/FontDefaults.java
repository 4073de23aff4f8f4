/*
 * Holds process-wide default font state in public static fields: family names, Font and EIOFont
 * objects built from them, the default size and a few fixed limits. Class initialisation runs
 * initFonts, which builds every font object from fixed family names at size 9. It then overwrites
 * all the name fields with Theme.defaultFontName, so after loading the stored font objects and the
 * name fields can name different families. Nothing is synchronised, and any code may replace a
 * value after initialisation.
 */
package emo.doors;

import com.android.java.awt.Font;

import emo.commonkit.font.FontUtil;
import emo.commonkit.font.DefaultFontName;
import emo.commonkit.font.EIOFont;
import emo.doors.info.SheetOptions;
import emo.ebeans.Theme;

public class FontDefaults {
    public static Font defaultFont;
    public static Font fallbackFont;
    public static Font sheetFont;
    /**
     * The ...Alt fields are built with exactly the same name, style and size arguments as their
     * counterparts, each by its own FontUtil.getFont call.
     */
    public static EIOFont sansEIOFont;
    public static EIOFont fallbackEIOFont;
    public static EIOFont sheetEIOFont;
    public static EIOFont sansEIOFontAlt;
    public static EIOFont fallbackEIOFontAlt;
    public static EIOFont sheetEIOFontAlt;
    public static int fontSize;
    public static int fontStyle;
    public static String defaultFontName;
    public static String sansFontNameAlt;
    public static float scaleFactor;
    public static int maxCharIndex;
    public static int maxRowIndex;
    public static String fallbackFontName;
    public static String sansFontName;
    public static String sheetFontName;
    /** Default font names and size of text edited in a cell: the sheet's default font. */
    public static String defaultAsiaFont;
    public static String defaultAsiaName;
    public static String latinFontName;
    public static String defaultEnName;
    public static float defaultFontSize;
    /** Names written for a cell whose attributes name no font. */
    public static final String DEFAULT_WESTERN_FONT = DefaultFontName.EN_FONT;
    public static final String DEFAULT_EAST_ASIAN_FONT = DefaultFontName.CJK_FONT;

    /** The default font size in points. */
    public static float getFontSize() {
        // Widens the int field, so a size of 9 is returned as 9.0f.
        return fontSize;
    }

    /** Font sizes are kept in points, so no scale applies. */
    public static float getSizeScale() {
        return 1f;
    }

    public static String getFontName() {
        return defaultFontName;
    }

    /**
     * Calling this again later resets every name it touches to the fixed literals and fontSize to
     * 9, undoing the theme names set by the static block. Fonts use fontStyle as it stands, which
     * is 0 unless assigned.
     */
    public static void initFonts() {
        fallbackFontName = "Droid Sans Fallback";
        sheetFontName = "Droid Sans Fallback";
        sansFontNameAlt = "Droid Sans";
        sansFontName = "Droid Sans";
        defaultFontName = "Droid Sans Fallback";
        fontSize = 9;
        fallbackFont = FontUtil.getFont(fallbackFontName, fontStyle, fontSize);
        defaultFont = FontUtil.getFont(sansFontName, fontStyle, fontSize);
        sheetFont = FontUtil.getFont(sheetFontName, fontStyle, fontSize);
        // Each cast throws ClassCastException if FontUtil.getFont returns a Font that is not an
        // EIOFont.
        fallbackEIOFont = (EIOFont) FontUtil.getFont(defaultFontName, fontStyle, fontSize);
        sansEIOFont = (EIOFont) FontUtil.getFont(sansFontNameAlt, fontStyle, fontSize);
        sheetEIOFont = (EIOFont) FontUtil.getFont(fallbackFontName, fontStyle, fontSize);
        fallbackEIOFontAlt = (EIOFont) FontUtil.getFont(defaultFontName, fontStyle, fontSize);
        sansEIOFontAlt = (EIOFont) FontUtil.getFont(sansFontNameAlt, fontStyle, fontSize);
        sheetEIOFontAlt = (EIOFont) FontUtil.getFont(fallbackFontName, fontStyle, fontSize);
        SheetOptions.getDecimalPlaces();
    }

    static {
        // Fonts are created first; the font names are then reset to the theme default.
        initFonts();
        scaleFactor = 3.6265f;
        defaultFontName = Theme.defaultFontName;
        maxCharIndex = 65535;
        maxRowIndex = 16383;
        sansFontNameAlt= defaultFontName;
        fallbackFontName= defaultFontName;
        sansFontName= defaultFontName;
        sheetFontName= defaultFontName;
        defaultAsiaFont = defaultFontName;
        defaultAsiaName = defaultFontName;
        latinFontName = defaultFontName;
        defaultEnName = defaultFontName;
        defaultFontSize = fontSize;
    }
}
