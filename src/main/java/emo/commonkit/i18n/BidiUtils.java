package emo.commonkit.i18n;

import java.text.Bidi;

/**
 * Bidirectional text helpers over java.text.Bidi: embedding levels, paragraph direction and
 * reordering from logical to visual order. Directions: 0 left to right, 1 right to left, -2
 * default left to right, -1 default right to left.
 */
public final class BidiUtils {

    private BidiUtils() {
    }

    public static boolean requiresBidi(char[] text) {
        return text != null && requiresBidi(text, 0, text.length);
    }

    public static boolean requiresBidi(char[] text, int start, int limit) {
        return text != null && limit > start && Bidi.requiresBidi(text, start, Math.min(limit, text.length));
    }

    /** 1 when the first strong character is left to right, 3 when right to left, 0 without one. */
    public static int getParaDirection(char[] text) {
        if (text != null) {
            for (char c : text) {
                byte d = Character.getDirectionality(c);
                if (d == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                    return 1;
                }
                if (d == Character.DIRECTIONALITY_RIGHT_TO_LEFT || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    return 3;
                }
            }
        }
        return 0;
    }

    /** Fills levels from start with the embedding level of each character. */
    public static void getLevels(char[] text, byte[] levels, int start, byte paraDir) {
        if (text == null || text.length == 0) {
            return;
        }
        Bidi bidi = new Bidi(text, 0, null, 0, text.length, paraDir);
        for (int i = 0; i < text.length && start + i < levels.length; i++) {
            levels[start + i] = (byte) bidi.getLevelAt(i);
        }
    }

    /**
     * Reorders the whole text into visual order by the analysis given. Returns false when the
     * text is one left-to-right run and nothing moved.
     */
    public static boolean changeLogicalToVisualText(Bidi bidi, char[] text, int flags, byte baseLevel) {
        int runs = bidi.getRunCount();
        if (runs == 1 && (bidi.getRunLevel(0) & 1) == 0) {
            return false;
        }
        byte[] levels = new byte[runs];
        Integer[] order = new Integer[runs];
        for (int i = 0; i < runs; i++) {
            levels[i] = (byte) bidi.getRunLevel(i);
            order[i] = i;
        }
        Bidi.reorderVisually(levels, 0, order, 0, runs);
        char[] out = new char[bidi.getLength()];
        int pos = 0;
        for (int r = 0; r < runs; r++) {
            int run = order[r];
            int s = bidi.getRunStart(run);
            int e = bidi.getRunLimit(run);
            if ((bidi.getRunLevel(run) & 1) != 0) {
                for (int i = e - 1; i >= s; i--) {
                    out[pos++] = text[i];
                }
            } else {
                for (int i = s; i < e; i++) {
                    out[pos++] = text[i];
                }
            }
        }
        System.arraycopy(out, 0, text, 0, out.length);
        return true;
    }

    public static void changeLogicalToVisualText(char[] text, int baseDir, int lineDir, int start, int length) {
        if (text == null) {
            return;
        }
        int end = Math.min(text.length, start + length);
        if (end - start <= 1) {
            return;
        }
        char[] run = new char[end - start];
        System.arraycopy(text, start, run, 0, run.length);
        Bidi bidi = new Bidi(run, 0, null, 0, run.length,
                baseDir == 1 ? Bidi.DIRECTION_RIGHT_TO_LEFT
                        : baseDir == 0 ? Bidi.DIRECTION_LEFT_TO_RIGHT
                        : baseDir == -1 ? Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT
                        : Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        if (changeLogicalToVisualText(bidi, run, baseDir, (byte) baseDir)) {
            System.arraycopy(run, 0, text, start, run.length);
        }
    }

    public static void changeLogicalToVisualText(char[] text, byte baseDir, byte lineDir, int start, int length) {
        changeLogicalToVisualText(text, (int) baseDir, (int) lineDir, start, length);
    }

    public static void changeLogicalToVisualText(char[] text, int baseDir, int start) {
        if (text != null) {
            changeLogicalToVisualText(text, baseDir, 0, start, text.length - start);
        }
    }
}
