package emo.fc.export2;

import doc.model.api.Document2;
import emo.simpletext.control.SimpleTextView;
import emo.wp.model.ParagraphTextUtil;

/**
 * Counts of a document's main text, as the document statistics fields show them: characters
 * (with or without spaces) and words, where each East Asian character is a word and any other
 * run of letters and digits between spaces or punctuation is one word.
 */
public class DocumentStatistics {

    private static String mainText(Document2 doc) {
        return ParagraphTextUtil.getTextBuffer(doc, 0, doc.getLength(0), false).toString();
    }

    /**
     * The characters of the main text: paragraph marks and other control characters never count;
     * spaces count only with withSpaces. withNotes is kept for the callers: notes and text boxes
     * are outside the main text that is counted.
     */
    public static int countChars(Document2 doc, boolean withSpaces, boolean withNotes) {
        if (doc == null) {
            return 0;
        }
        String text = mainText(doc);
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < ' ' || Character.isISOControl(c)) {
                continue;
            }
            if (!withSpaces && Character.isWhitespace(c) || !withSpaces && c == '\u3000') {
                continue;
            }
            n++;
        }
        return n;
    }

    /** The words of the main text of the view's document; 0 without a view. */
    public static int countWords(SimpleTextView view) {
        if (view == null || view.getDocument() == null) {
            return 0;
        }
        String text = mainText(view.getDocument());
        int words = 0;
        boolean inWord = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isEastAsian(c)) {
                words++;
                inWord = false;
            } else if (Character.isLetterOrDigit(c)) {
                if (!inWord) {
                    words++;
                    inWord = true;
                }
            } else if (c != '\'' && c != '-' || !inWord) {
                inWord = false;
            }
        }
        return words;
    }

    private static boolean isEastAsian(char c) {
        Character.UnicodeBlock b = Character.UnicodeBlock.of(c);
        return b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || b == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || b == Character.UnicodeBlock.HIRAGANA || b == Character.UnicodeBlock.KATAKANA
                || b == Character.UnicodeBlock.HANGUL_SYLLABLES;
    }
}
