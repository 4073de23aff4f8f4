/*
 * Maps int keys to non-null objects with a chained hash table. A key lives in bucket (key &
 * Integer.MAX_VALUE) % table.length, new entries go to the chain head, and lookups walk that chain
 * comparing keys. put grows the table to 2n+1 buckets when a new key arrives with count at
 * threshold, relinking entries rather than copying them. All methods but size are synchronized on
 * the map. Because put refuses null values, a null from get or remove means the key was absent.
 */
package emo.doors;

public class IntObjectMap {
    private int count;
    private IntObjectEntry[] table;
    private int threshold;
    private float loadFactor;

    /**
     * The threshold here is (int) (101 × 0.75) = 75.
     */
    public IntObjectMap() {
        this(101, 0.75f);
    }

    public IntObjectMap(int i) {
        this(i, 0.75f);
    }

    public IntObjectMap(int i, float f) {
        if (i <= 0 || f <= 0.0f) {
            i = 4;
            f = 0.75f;
        }
        this.loadFactor = f;
        table = new IntObjectEntry[i];
        threshold = (int) (i * f);
        // Capacity 1 at 0.75 gives (int) 0.75 = 0, which would grow on the first put, so load
        // factor 1 and threshold 1 are used.
        if (threshold <= 0) {
            loadFactor = 1.0f;
            threshold = (int) (i * 1.0f);
        }
    }

    public synchronized void clear() {
        IntObjectEntry[] array = table;
        int i = array.length;
        while (--i >= 0) {
            array[i] = null;
        }
        count = 0;
    }

    public synchronized boolean containsValue(Object obj) {
        // A null argument throws instead of returning false; every bucket is scanned because
        // values are not indexed.
        if (obj == null) {
            throw new NullPointerException();
        }
        IntObjectEntry[] array = table;
        int length = array.length;
        while (length-- > 0) {
            for (IntObjectEntry intObjectEntry = array[length]; intObjectEntry != null; intObjectEntry = intObjectEntry.next) {
                if (intObjectEntry.value.equals(obj)) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized boolean containsKey(int s) {
        IntObjectEntry[] array = table;
        // Masking the sign bit keeps the index non-negative: key -1 becomes 2147483647, which
        // lands in bucket 33 of 101.
        for (IntObjectEntry intObjectEntry = array[(s & Integer.MAX_VALUE) % array.length]; intObjectEntry != null; intObjectEntry = intObjectEntry.next) {
            if (intObjectEntry.key == s) {
                return true;
            }
        }
        return false;
    }

    public synchronized Object get(int s) {
        IntObjectEntry[] array = table;
        for (IntObjectEntry intObjectEntry = array[(s & Integer.MAX_VALUE) % array.length]; intObjectEntry != null; intObjectEntry = intObjectEntry.next) {
            if (intObjectEntry.key == s) {
                return intObjectEntry.value;
            }
        }
        return null;
    }

    /**
     * Keys come out in bucket order, then chain order, not insertion order. count always equals
     * the number of chained entries, so the array fills exactly.
     */
    public synchronized int[] keys() {
        int length = count;
        if (length == 0) {
            return new int[0];
        }
        int[] array = new int[length];
        int n = 0;
        for (int i = 0; i < table.length; ++i) {
            if (table[i] != null) {
                for (IntObjectEntry intObjectEntry = table[i]; intObjectEntry != null; intObjectEntry = intObjectEntry.next) {
                    array[n++] = intObjectEntry.key;
                }
            }
        }
        return array;
    }

    public synchronized Object put(int s, Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        IntObjectEntry[] array = table;
        int n = (s & Integer.MAX_VALUE) % array.length;
        IntObjectEntry photoView = array[n];
        while (photoView != null) {
            if (photoView.key != s) {
                photoView = photoView.next;
                continue;
            }
            Object value = photoView.value;
            photoView.value = obj;
            return value;
        }
        // After rehash, array and n still refer to the old table, so put is repeated against the
        // new one.
        if (count >= threshold) {
            this.rehash();
            return this.put(s, obj);
        }
        photoView = new IntObjectEntry();
        photoView.key = s;
        photoView.value = obj;
        photoView.next = array[n];
        array[n] = photoView;
        ++count;
        return null;
    }

    protected void rehash() {
        IntObjectEntry[] array = table;
        int length = array.length;
        // When at most half the threshold is in use, no new table is built: the threshold rises to
        // the bucket count at load factor 1.
        if (count <= threshold >>> 1) {
            loadFactor = 1.0f;
            threshold = (int) (length * 1.0f);
            return;
        }
        // Example: 101 buckets become 203, and at 0.75 the threshold becomes (int) 152.25 = 152.
        int length2 = length * 2 + 1;
        IntObjectEntry[] table2 = new IntObjectEntry[length2];
        threshold = (int) (length2 * loadFactor);
        this.table = table2;
        while (true) {
            length--;
            if (length < 0) {
                break;
            }
            IntObjectEntry next;
            for (IntObjectEntry intObjectEntry = array[length]; intObjectEntry != null; intObjectEntry = next) {
                next = intObjectEntry.next;
                int n = (intObjectEntry.key & Integer.MAX_VALUE) % length2;
                intObjectEntry.next = table2[n];
                table2[n] = intObjectEntry;
            }
        }
    }

    public synchronized Object remove(int n) {
        IntObjectEntry[] array = table;
        int n2 = (n & Integer.MAX_VALUE) % array.length;
        IntObjectEntry photoView = array[n2];
        // next trails photoView as the entry before it. A match in mid-chain is unlinked through
        // that entry; a match at the head is unlinked by resetting the bucket.
        IntObjectEntry next = null;
        while (photoView != null) {
            if (photoView.key != n) {
                next = photoView;
                photoView = photoView.next;
                continue;
            }
            if (next != null) {
                next.next = photoView.next;
            } else {
                array[n2] = photoView.next;
            }
            --count;
            return photoView.value;
        }
        return null;
    }

    public int size() {
        return count;
    }

    /**
     * This is the same walk as keys(), so for an unchanged map values()[i] belongs to keys()[i].
     */
    public synchronized Object[] values() {
        Object[] array = new Object[count];
        int n = 0;
        for (int i = 0; i < table.length; ++i) {
            if (table[i] != null) {
                for (IntObjectEntry intObjectEntry = table[i]; intObjectEntry != null; intObjectEntry = intObjectEntry.next) {
                    array[n++] = intObjectEntry.value;
                }
            }
        }
        return array;
    }
}
