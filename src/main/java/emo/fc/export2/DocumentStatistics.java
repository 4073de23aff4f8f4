package emo.fc.export2;

import java.util.ArrayList;
import java.util.List;

import app.layout.BorderUtil;
import app.layout.LineLayoutView;
import doc.model.api.Document2;
import emo.simpletext.control.SimpleTextView;
import emo.wp.model.ParagraphTextUtil;
import layout.view.LayoutView;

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

    /**
     * The statistics of the view's document as the document's meta data gives them (the word
     * count's order): 1 pages (laid out to the end), 2 words, 3 characters without spaces, 4 with
     * spaces, 5 paragraphs, 6 lines, 7 Western characters (not East Asian, not spaces), 8 East
     * Asian characters; 0 the paragraphs again (the first entry of the view's own count list) and 9
     * the characters with spaces counting notes and text boxes. Null without a view.
     */
    public static List<Integer> collect(SimpleTextView view) {
        Document2 doc = view == null ? null : view.getDocument();
        if (doc == null) {
            return null;
        }
        int paragraphs = doc.getParagraphCount0(doc.getLength(0));
        String text = mainText(doc);
        int western = 0;
        int eastAsian = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < ' ' || Character.isISOControl(c) || Character.isWhitespace(c) || c == '\u3000') {
                continue;
            }
            if (isEastAsian(c)) {
                eastAsian++;
            } else {
                western++;
            }
        }
        List<Integer> stats = new ArrayList<Integer>(10);
        stats.add(paragraphs);
        stats.add(BorderUtil.getPageCount(view, 10));
        stats.add(countWords(view));
        stats.add(countChars(doc, false, false));
        stats.add(countChars(doc, true, false));
        stats.add(paragraphs);
        stats.add(countLines(BorderUtil.getRoot(view)));
        stats.add(western);
        stats.add(eastAsian);
        stats.add(countChars(doc, true, true));
        return stats;
    }

    /** The text lines laid out under view (every line view of its pages). */
    private static int countLines(LayoutView view) {
        int n = 0;
        for (LayoutView child = view != null ? view.getChildView() : null; child != null; child = child.getNextView()) {
            if (child instanceof LineLayoutView) {
                n++;
            } else {
                n += countLines(child);
            }
        }
        return n;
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
