package emo.wp.control;

import java.util.ArrayList;
import java.util.List;

import app.layout.BorderUtil;
import doc.model.api.Document2;
import emo.fc.export2.DocumentStatistics;
import emo.simpletext.control.SimpleTextView;

/**
 * The word count of a word view, as its statistics actions hand it out (a list read by the word
 * count panel): 0 paragraphs, 1 pages (after laying out to the end), 2 words (each East Asian
 * character and each other word count one), 3 characters without spaces, 4 characters with spaces.
 */
public final class DocumentStats {

    private DocumentStats() {
    }

    /** Counts 0 to last of the list above. */
    public static List<Integer> getCounts(SimpleTextView view, int last) {
        List<Integer> counts = new ArrayList<Integer>(last + 1);
        Document2 doc = view == null ? null : view.getDocument();
        for (int i = 0; i <= last; i++) {
            int n = 0;
            if (doc != null) {
                switch (i) {
                    case 0:
                        n = doc.getParagraphCount0(doc.getLength(0));
                        break;
                    case 1:
                        n = BorderUtil.getPageCount(view, 10);
                        break;
                    case 2:
                        n = DocumentStatistics.countWords(view);
                        break;
                    case 3:
                        n = DocumentStatistics.countChars(doc, false, false);
                        break;
                    case 4:
                        n = DocumentStatistics.countChars(doc, true, false);
                        break;
                    default:
                        break;
                }
            }
            counts.add(n);
        }
        return counts;
    }

    /** The whole list (paragraphs to characters with spaces). */
    public static List<Integer> getCharCount(SimpleTextView view) {
        return getCounts(view, 4);
    }

    public static List<Integer> getStatistics(SimpleTextView view) {
        return getCounts(view, 4);
    }
}
