package emo.ss.plugins.editor.font;

/**
 * The character advance table of the link font (see FontTables): no table ships in this tree,
 * so it is null and FontCache registers none for that font.
 */
final class LinkFontTables {

    static final double[][] linkWidths = null;

    private LinkFontTables() {
    }
}
