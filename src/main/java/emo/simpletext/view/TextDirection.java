package emo.simpletext.view;

/**
 * The orientation of a run of text as the views keep it: 0 left to right, 1 right to left (the
 * horizontal one mirrored), 2 top to bottom, 3 bottom to top (the vertical one mirrored).
 */
public final class TextDirection {

    private TextDirection() {
    }

    /**
     * The orientation of text that starts with a character of the given direction: a horizontal
     * orientation follows the character (1 for left to right gives 0, 0 gives 1); a vertical one
     * is kept.
     */
    public static byte toOrientation(byte orientation, byte leftToRight) {
        if (orientation == 0 || orientation == 1) {
            return leftToRight != 0 ? (byte) 0 : (byte) 1;
        }
        return orientation;
    }
}
