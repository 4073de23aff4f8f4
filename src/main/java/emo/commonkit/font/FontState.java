package emo.commonkit.font;

/**
 * Font state shared by the text commands: isReplacing is set while auto-correct replaces a
 * word with text in its own fonts (AutoCorrectHandler).
 */
public final class FontState {

    public static boolean isReplacing;

    private FontState() {
    }
}
