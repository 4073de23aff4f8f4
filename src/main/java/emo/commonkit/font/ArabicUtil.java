package emo.commonkit.font;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Arabic-script fonts: text set in them is shaped and laid out right to left.
 */
public final class ArabicUtil {

    /** Arabic-script families whose names do not say "Arabic". */
    private static final Set<String> ARABIC_FAMILIES = new HashSet<>(Arrays.asList(
            "andalus", "akhbar mt", "aldhabi", "sakkal majalla", "urdu typesetting", "microsoft uighur",
            "diwani letter", "decotype naskh", "kufi", "naskh", "mudir mt", "farsi", "nazanin", "lotus",
            "yagut", "zar", "titr", "mitra", "badr", "koodak", "noto naskh", "noto kufi", "noto nastaliq urdu"));

    /**
     * Faces whose metafile text bytes are the character codes moved up by 29 (the WMF player's
     * TextUtil takes 29 off each byte for them). No file of the program names such a face, so the
     * set starts empty (its plainest working form): text in every face is decoded by its charset.
     */
    private static final Set<String> SHIFTED_FAMILIES = new HashSet<>();

    private ArabicUtil() {
    }

    /** Whether the metafile text of the face is stored as character codes moved up by 29. */
    public static boolean isShiftedFont(String family) {
        return family != null && SHIFTED_FAMILIES.contains(family.trim().toLowerCase(Locale.ROOT));
    }

    /** Whether the family is an Arabic-script font (Traditional/Simplified Arabic, Andalus, Sakkal Majalla ...). */
    public static boolean isArabic(String family) {
        if (family == null) {
            return false;
        }
        String name = family.trim().toLowerCase(Locale.ROOT);
        if (name.contains("arabic") || name.contains("naskh") || name.contains("kufi") || name.contains("nastaliq")) {
            return true;
        }
        return ARABIC_FAMILIES.contains(name);
    }
}
