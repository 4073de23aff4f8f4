package emo.wp.funcs.adjustWidth;

/**
 * View settings of text documents read by the word-processor functions: whether the outline
 * view paints the adjust-width marks, whether document field marks are painted, and whether
 * the zoom mode is on (ZoomHandler then tells whether the old or new zoom reaches 100%), and the
 * proofing options the spelling and grammar checker reads: check grammar (sentence checks of
 * type 2), hide spelling / grammar errors (no wavy lines), ignore hyperlink text, mark errors in East
 * Asian text.
 */
public final class DocumentSettings {

    private static boolean adjustWidthMarkShown;
    private static boolean markVisible;
    private static boolean zoomMode;
    private static boolean checkGrammar;
    private static boolean hideSpellingErrors;
    private static boolean hideGrammarErrors;
    private static boolean ignoreInternetAddresses;
    private static boolean checkAsianText;

    private DocumentSettings() {
    }

    public static boolean isAdjustWidthMarkShown() {
        return adjustWidthMarkShown;
    }

    public static boolean isMarkVisible() {
        return markVisible;
    }

    public static boolean isZoomMode() {
        return zoomMode;
    }

    public static boolean isCheckGrammar() {
        return checkGrammar;
    }

    public static boolean isHideSpellingErrors() {
        return hideSpellingErrors;
    }

    public static boolean isHideGrammarErrors() {
        return hideGrammarErrors;
    }

    public static boolean isIgnoreInternetAddresses() {
        return ignoreInternetAddresses;
    }

    /**
     * Whether the spelling and grammar checker marks errors that begin with East Asian text
     * (off: EngSpGmChecker draws no wavy line under them).
     */
    public static boolean p0() {
        return checkAsianText;
    }
}
