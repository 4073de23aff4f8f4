package emo.commonkit.font;

/**
 * Emoji in text runs: the text layout measures an emoji (with the modifiers and joined parts that
 * belong to it) as one glyph run instead of character by character.
 */
public class EmojiUtil {

    private static final char ZERO_WIDTH_JOINER = '\u200D';
    private static final char VARIATION_SELECTOR_16 = '\uFE0F';
    private static final char COMBINING_KEYCAP = '\u20E3';

    private EmojiUtil() {
    }

    /** Whether ch starts an emoji: a high surrogate of a supplementary emoji or a BMP emoji. */
    public static boolean isEmoji(char ch) {
        // Supplementary emoji (U+1F000..U+1FAFF) start with the high surrogates D83C..D83E.
        if (ch >= '\uD83C' && ch <= '\uD83E') {
            return true;
        }
        return isBmpEmoji(ch);
    }

    private static boolean isRegionalIndicator(int cp) {
        return cp >= 0x1F1E6 && cp <= 0x1F1FF;
    }

    private static boolean isBmpEmoji(char ch) {
        return (ch >= '\u2600' && ch <= '\u27BF') // miscellaneous symbols and dingbats
                || (ch >= '\u2B05' && ch <= '\u2B55') // arrows, squares and circles used as emoji
                || (ch >= '\u231A' && ch <= '\u23FF') // watch, hourglass, media keys
                || ch == '\u3030' || ch == '\u303D' || ch == '\u3297' || ch == '\u3299'
                || ch == '\u00A9' || ch == '\u00AE' || ch == '\u203C' || ch == '\u2049'
                || ch == '\u2122' || ch == '\u2139';
    }

    /**
     * The number of chars of the emoji that starts at index: its code point, then any variation
     * selector, keycap, skin-tone modifier, tag characters and parts joined by zero width joiners.
     * At least 1 (the char itself) while index is inside the array.
     */
    public static int getEmojiLength(char[] chars, int index) {
        int n = chars.length;
        if (index < 0 || index >= n) {
            return 0;
        }
        int first = Character.codePointAt(chars, index);
        int i = index + Character.charCount(first);
        // A flag is a pair of regional indicators (U+1F1E6..U+1F1FF).
        if (isRegionalIndicator(first) && i < n && isRegionalIndicator(Character.codePointAt(chars, i))) {
            return i + 2 - index;
        }
        while (i < n) {
            char c = chars[i];
            if (c == VARIATION_SELECTOR_16 || c == COMBINING_KEYCAP) {
                i++;
            } else if (Character.isHighSurrogate(c) && i + 1 < n) {
                int cp = Character.codePointAt(chars, i);
                // Skin-tone modifiers U+1F3FB..U+1F3FF and tag characters U+E0020..U+E007F
                // (subdivision flags) belong to the emoji before them.
                if ((cp >= 0x1F3FB && cp <= 0x1F3FF) || (cp >= 0xE0020 && cp <= 0xE007F)) {
                    i += 2;
                } else {
                    break;
                }
            } else if (c == ZERO_WIDTH_JOINER && i + 1 < n) {
                // A joiner glues the next emoji to this one (family, profession sequences).
                i++;
                i += Character.charCount(Character.codePointAt(chars, i));
            } else {
                break;
            }
        }
        return i - index;
    }
}
