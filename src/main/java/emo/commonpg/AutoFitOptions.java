package emo.commonpg;

/**
 * Typing options of slide placeholders: text that outgrows a title or body placeholder is shrunk
 * to fit it (both on, as in new presentations).
 */
public final class AutoFitOptions {

    private static boolean titleAutoFit = true;
    private static boolean bodyAutoFit = true;

    private AutoFitOptions() {
    }

    public static boolean isTitleAutoFit() {
        return titleAutoFit;
    }

    public static boolean isBodyAutoFit() {
        return bodyAutoFit;
    }
}
