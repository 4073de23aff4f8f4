package emo.wp.funcs.contentmanager;

import doc.model.api.Document2;

import java.util.Map;
import java.util.Vector;

/**
 * The dictionary keywords of a document (handler 19): the words of the text found in a keyword
 * dictionary, each with its [start, end] offsets in order of start and its dictionary keys, for
 * CMUtility to underline them and to offer the keys of the word at the caret.
 */
public class ContentManager {

    /** Keyword to its dictionary keys; null while no dictionary is loaded. */
    Map<String, String[]> dictionary;

    private final Document2 doc;
    private final Vector<long[]> offsets = new Vector<>();
    private final Vector<String[]> keys = new Vector<>();

    public ContentManager(Document2 doc) {
        this.doc = doc;
    }

    /** Finds the keywords in start..start+length again, in place of the earlier finds there. */
    public void searchKeyWords(long start, long length) {
        if (dictionary == null || length <= 0) {
            return;
        }
        long from = start;
        long to = start + length;
        boolean widened = true;
        while (widened) {
            widened = false;
            for (int i = offsets.size() - 1; i >= 0; i--) {
                long[] found = offsets.get(i);
                if (found[1] > from && found[0] < to) {
                    from = Math.min(from, found[0]);
                    to = Math.max(to, found[1]);
                    offsets.remove(i);
                    keys.remove(i);
                    widened = true;
                }
            }
        }
        String text = doc.getTextString(from, to - from);
        for (Map.Entry<String, String[]> entry : dictionary.entrySet()) {
            String word = entry.getKey();
            if (word.isEmpty()) {
                continue;
            }
            for (int at = text.indexOf(word); at >= 0; at = text.indexOf(word, at + word.length())) {
                int i = offsets.size();
                while (i > 0 && offsets.get(i - 1)[0] > from + at) {
                    i--;
                }
                offsets.add(i, new long[] {from + at, from + at + word.length()});
                keys.add(i, entry.getValue());
            }
        }
    }

    /** The [start, end] offsets of the keywords found, in order of start. */
    public Vector<long[]> getOffsets() {
        return offsets;
    }

    public int getSize() {
        return offsets.size();
    }

    /** The dictionary keys of the i-th keyword found. */
    public String[] getKeys(int i) {
        return keys.get(i);
    }
}
