package emo.ss.plugins.editor.font;

/**
 * Character advance tables of the fonts FontCache knows by name: chars lists the tabulated
 * characters and each widths table holds, per character, its advance at each of FontCache's
 * font sizes. No such table ships in this tree (the fonts' metric tables are not part of it, as
 * for emo.commonkit.font.FontMetricsData), so chars is empty and every table is null: FontCache
 * registers none and text is measured with the device's fonts.
 */
final class FontTables {

    static final char[] chars = new char[0];

    static final double[][] widthsC = null;
    static final double[][] widthsD = null;
    static final double[][] widthsE = null;
    static final double[][] widthsF = null;
    static final double[][] widthsG = null;

    private FontTables() {
    }
}
