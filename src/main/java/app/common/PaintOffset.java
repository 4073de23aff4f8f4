package app.common;

/**
 * The horizontal offset of the painted page strip: FitScreenView subtracts it from the scroll x to
 * place the revision change bars.
 */
public class PaintOffset {
    public static float x;
}
