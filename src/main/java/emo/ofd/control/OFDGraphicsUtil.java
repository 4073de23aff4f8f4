/*
 * Stand-in: the OFD output helpers of the drawing code. OFD is not among the program's jobs and the
 * program has none of their logic: no app type is an OFD type, no canvas is an OFD canvas, and
 * the text hooks that would record text for OFD output draw nothing.
 */
package emo.ofd.control;

import emo.commonkit.font.GraphicsContext;

public class OFDGraphicsUtil {

    /** Whether the app type is an OFD document type (the callers then write OFD): never. */
    public static boolean isUnsupported(int appType) {
        return false;
    }

    /** Whether the canvas writes OFD output: never. */
    public static boolean isOfdFont(Object canvas) {
        return false;
    }

    public static void drawText(GraphicsContext g, Object view) {
    }

    public static void drawTextChars(GraphicsContext g, Object view, char[] chars) {
    }
}
