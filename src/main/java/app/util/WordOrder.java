package app.util;

import java.util.Comparator;

/** Order of the words the user adds: alphabetical regardless of case, then upper case first. */
public final class WordOrder implements Comparator<Object> {

    private static final WordOrder DEFAULT = new WordOrder();

    private WordOrder() {
    }

    public static WordOrder getDefault() {
        return DEFAULT;
    }

    @Override
    public int compare(Object a, Object b) {
        String x = String.valueOf(a);
        String y = String.valueOf(b);
        int r = x.compareToIgnoreCase(y);
        return r != 0 ? r : x.compareTo(y);
    }
}
