package emo.frame.shape;

/**
 * Reads the VML text-path settings of a WordArt shape back into the WordArt model: the inverse of
 * FcShapeLayout.toAlignIndex and FcShapeLayout.toSpacing, which the VML writers use.
 */
public final class WordArtHelper {

    private WordArtHelper() {
    }

    /**
     * The WordArt alignment of a VML text alignment index (0 left ... 5 stretch): the same index; no
     * alignment (-1) is centred (1), which the writers leave out.
     */
    public static int toWordArtAlign(int alignIndex) {
        return alignIndex < 0 ? 1 : alignIndex;
    }

    /** The WordArt pitch (1 normal) of a VML letter spacing written as a 16.16 value. */
    public static float percentToSpacing(int spacing) {
        return spacing / 65536f;
    }
}
