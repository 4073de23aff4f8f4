package com.syrotro.util;

/**
 * Checks typed text for characters that annotations can't print.
 */
public class TextFilterUtils {

    /**
     * Whether the text holds an emoji: a character of the pictograph and symbol blocks, a regional
     * flag letter, or an emoji variation selector.
     */
    public static boolean hasEmoji(String text) {
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if ((codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                    || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                    || codePoint == 0xFE0F) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }
}
