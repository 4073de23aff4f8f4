package emo.commonkit;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import emo.simpletext.model.undo.UndoEdit2;

/**
 * Base of a sort over rows (or columns) of a range. The subclass collects one row of keys per
 * item and the item's index; {@link #sort} orders the items by their keys, lets the subclass take a
 * snapshot of the range ({@link #initBox}) and then asks it to write the item that now belongs at
 * each index ({@link #resetOneRow}).
 */
public abstract class BaseSortHandler {

    /** Takes the snapshot of the range that resetOneRow writes from. */
    protected abstract void initBox();

    /** Writes the item snapshotted at index source into index target, recording undo in um. */
    protected abstract void resetOneRow(int target, int source, UndoEdit2 um);

    /**
     * Sorts the items: keys[i] holds item i's keys (one per sort level) and indexes[i] its index.
     * Levels are compared in order, each ascending where asc says so; a level flagged in asText
     * compares its keys as text, otherwise numbers come before text and compare by value. Empty
     * keys go last. The sort is stable. Afterwards indexes[i] is the index of the item now at
     * place i, and every place whose item changed is rewritten through resetOneRow.
     *
     * @param skip an index left where it is (-1: none)
     */
    protected void sort(Object[][] keys, int[] indexes, boolean[] asc, boolean[] asText, UndoEdit2 um, int skip,
            boolean matchCase) {
        int n = Math.min(keys.length, indexes.length);
        int[] slots = Arrays.copyOf(indexes, n);
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) {
            order[i] = i;
        }
        final Collator collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(matchCase ? Collator.TERTIARY : Collator.SECONDARY);
        Comparator<Integer> byKeys = (a, b) -> {
            int levels = Math.min(keys[a].length, keys[b].length);
            for (int level = 0; level < levels; level++) {
                boolean text = asText != null && level < asText.length && asText[level];
                int c = compareKeys(keys[a][level], keys[b][level], text, collator);
                if (c != 0) {
                    boolean ascending = asc == null || level >= asc.length || asc[level];
                    boolean empty = isEmpty(keys[a][level]) || isEmpty(keys[b][level]);
                    return ascending || empty ? c : -c;
                }
            }
            return 0;
        };
        if (skip >= 0 && skip < n) {
            Integer[] rest = new Integer[n - 1];
            for (int i = 0, j = 0; i < n; i++) {
                if (i != skip) {
                    rest[j++] = i;
                }
            }
            Arrays.sort(rest, byKeys);
            for (int i = 0, j = 0; i < n; i++) {
                order[i] = i == skip ? skip : rest[j++];
            }
        } else {
            Arrays.sort(order, byKeys);
        }
        Object[][] sortedKeys = new Object[n][];
        for (int i = 0; i < n; i++) {
            indexes[i] = slots[order[i]];
            sortedKeys[i] = keys[order[i]];
        }
        System.arraycopy(sortedKeys, 0, keys, 0, n);
        initBox();
        for (int i = 0; i < n; i++) {
            if (indexes[i] != slots[i]) {
                resetOneRow(slots[i], indexes[i], um);
            }
        }
    }

    private static boolean isEmpty(Object key) {
        return key == null || (key instanceof String && ((String) key).isEmpty());
    }

    /** Empty keys last; numbers before text unless compared as text; text by the collator. */
    private static int compareKeys(Object a, Object b, boolean asText, Collator collator) {
        boolean ea = isEmpty(a);
        boolean eb = isEmpty(b);
        if (ea || eb) {
            return ea == eb ? 0 : (ea ? 1 : -1);
        }
        if (!asText) {
            boolean na = a instanceof Number;
            boolean nb = b instanceof Number;
            if (na && nb) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            if (na != nb) {
                return na ? -1 : 1;
            }
        }
        return collator.compare(String.valueOf(a), String.valueOf(b));
    }
}
