package emo.wp.funcs;

/**
 * The field shading setting FUtilities reads when it paints field ranges: 2 shades the fields
 * of a document, 1 leaves mail-merge fields unshaded.
 */
public final class ShadingSettings {

    private static int shadingMode;

    private ShadingSettings() {
    }

    public static int getShadingMode() {
        return shadingMode;
    }
}
