/*
 * Looks up a key in a short table of (key, high, low) triples and returns the pair packed into an
 * int, with Integer.MIN_VALUE meaning not found.
 */
package app.doc.util;

public class ShortTableSearch {
    /**
     * A null or empty table gives Integer.MIN_VALUE without searching.
     */
    public static int findValue(short[] table, int key) {
        return (table == null || table.length == 0) ? Integer.MIN_VALUE : searchPairs(table, key);
    }

    public static int packPair(short high, short low) {
        // high fills the upper 16 bits and low the lower 16, each masked so a negative short does
        // not sign-extend; e.g. high 1, low -1 gives 0x0001FFFF.
        return ((high & 65535) << 16) | (65535 & low);
    }

    // The table holds triples (key, high, low); tables of 12 or more entries are searched as sorted by key.
    public static final int searchPairs(short[] table, int key) {
        int index;
        short low;
        short high;
        int length = table.length;
        // Small tables are scanned one triple at a time, comparing each key slot with the key
        // widened from short to int.
        if (length < 12) {
            int i = 0;
            while (true) {
                if (i >= length) {
                    return Integer.MIN_VALUE;
                }
                if (table[i] == key) {
                    short first = table[i + 1];
                    index = i + 2;
                    high = first;
                    low = table[index];
                    break;
                }
                i += 3;
            }
        } else {
            int lowIndex = 0;
            int highIndex = length - 1;
            while (lowIndex <= highIndex) {
                // Rounds down to the start of a triple at or before the midpoint; e.g. with 12
                // entries, bounds 0 and 11 give 11 / 6 * 3 = 3.
                index = ((lowIndex + highIndex) / 6) * 3;
                short entry = table[index];
                if (entry < key) {
                    lowIndex = index + 3;
                } else if (entry > key) {
                    highIndex = index - 3;
                } else {
                    short first = table[index + 1];
                    low = table[index + 2];
                    high = first;
                    return packPair(high, low);
                }
            }
            return Integer.MIN_VALUE;
        }
        return packPair(high, low);
    }
}
