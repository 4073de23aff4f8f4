package emo.dialog.texture;

import java.util.ArrayList;

import com.android.java.awt.Color;

/**
 * The preset gradient fills. A preset is a list of colours with the position of each (0 to 1);
 * loading one puts its colours into the given list and returns the lengths of the segments
 * between neighbouring colours (one fewer than the colours), as NormalizedGradientPaint takes
 * them. Presets are numbered from 1; the extended set (numbered from 1 too) holds the two-tone
 * presets of newer files.
 */
public class PresetGradients {

    private static final int[][] PRESET_COLORS = {
            {0x000082, 0x66008f, 0xba0066, 0xff0000, 0xff8200},  // early sunset
            {0x000000, 0x000040, 0x400040, 0x8f0040, 0xf27300, 0xffbf00}, // late sunset
            {0x000000, 0x0a128c, 0x181cc7, 0x7005d4, 0x8c3d91}, // nightfall
            {0x5e9eff, 0x85c2ff, 0xc4d6eb, 0xffebfa},           // daybreak
            {0xdcebf5, 0x83a7c3, 0x768fb9, 0x83a7c3, 0xffffff, 0x9c6563, 0x80486d, 0x2b2b2b}, // horizon
            {0xfff200, 0xff7a00, 0xff0300, 0x4d0808},           // desert
            {0x03d4a8, 0x21d6e0, 0x0087e6, 0x005cbf},           // ocean
            {0xccccff, 0x99ccff, 0x9966ff, 0x99ccff, 0xccccff}, // calm water
            {0xfff200, 0xff7a00, 0xff0300, 0x4d0808, 0xff0300, 0xff7a00, 0xfff200}, // fire
            {0x8488c4, 0xd4deff, 0xd4deff, 0x96ab94},           // fog
            {0xddebcf, 0x9cb86e, 0x156b13},                     // moss
            {0xeeeeee, 0x3399ff, 0x3366ff, 0x0066cc, 0x663399}, // peacock
            {0xfbeac7, 0xfee7f2, 0xfac77d, 0xfba97d, 0xfbd49c}, // wheat
            {0xffefd1, 0xf0ebd5, 0xd1c39f},                     // parchment
            {0xd6b19c, 0xd49e6c, 0xa65528, 0xd49e6c, 0xd6b19c}, // mahogany
            {0xa603ab, 0x0819fb, 0x1a8d48, 0xffff00, 0xee3f17, 0xe81766}, // rainbow
            {0xff3399, 0xff6633, 0xffff00, 0x01a78f, 0x3366ff, 0x9900ff}, // rainbow II
            {0xe6dcac, 0xe6d78a, 0xc7ac4c, 0xe6d78a, 0xe6dcac}, // gold
            {0xfbe4ae, 0xbd922a, 0xbd922a, 0xfbe4ae, 0xbd922a}, // gold II
            {0x825600, 0xffa800, 0x825600, 0xffa800, 0x825600}, // brass
            {0xcbcbcb, 0x5f5f5f, 0x5f5f5f, 0xffffff, 0xb2b2b2, 0x292929, 0x777777}, // chrome
            {0xffffff, 0x1f1f1f, 0xffffff, 0x636363, 0xcfcfcf}, // chrome II
            {0xffffff, 0xe6e6e6, 0x7d8496, 0xe6e6e6, 0x7d8496, 0xe6e6e6}, // silver
            {0x000082, 0x0047ff, 0x000082, 0x0047ff, 0x000082}, // sapphire
    };

    private static final int[][] EXTENDED_COLORS = {
            {0xffffff, 0x4f81bd}, {0xffffff, 0xc0504d}, {0xffffff, 0x9bbb59}, {0xffffff, 0x8064a2},
            {0xffffff, 0x4bacc6}, {0xffffff, 0xf79646}, {0x4f81bd, 0x1f497d}, {0xc0504d, 0x632423},
            {0x9bbb59, 0x4f6228}, {0x8064a2, 0x3f3151}, {0x4bacc6, 0x205867}, {0xf79646, 0x974806},
    };

    /** Loads preset (1 to 24): its colours go into colors, the segment lengths are returned. */
    public static float[] loadPreset(int preset, ArrayList<Color> colors) {
        return load(PRESET_COLORS, preset, colors);
    }

    /** Loads extended preset (1 to 12) like loadPreset. */
    public static float[] loadExtendedPreset(int preset, ArrayList<Color> colors) {
        return load(EXTENDED_COLORS, preset, colors);
    }

    /** Unknown numbers load white to black. The colours are spread evenly. */
    private static float[] load(int[][] table, int preset, ArrayList<Color> colors) {
        int[] rgb = preset >= 1 && preset <= table.length ? table[preset - 1] : new int[]{0xffffff, 0x000000};
        for (int value : rgb) {
            colors.add(new Color(value));
        }
        float[] segments = new float[rgb.length - 1];
        for (int i = 0; i < segments.length; i++) {
            segments[i] = 1f / segments.length;
        }
        return segments;
    }
}
