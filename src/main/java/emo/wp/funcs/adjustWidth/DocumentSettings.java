package emo.wp.funcs.adjustWidth;

/**
 * View settings of text documents read by the word-processor functions: whether the outline
 * view paints the adjust-width marks, whether document field marks are painted, and whether
 * the zoom mode is on (ZoomHandler then tells whether the old or new zoom reaches 100%).
 */
public final class DocumentSettings {

    private static boolean adjustWidthMarkShown;
    private static boolean markVisible;
    private static boolean zoomMode;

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
}
