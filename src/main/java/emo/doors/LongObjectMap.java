/*
 * Maps long keys to non-null objects with a chained hash table; a null from get means the key is
 * absent, because put refuses null values. A key's bucket is the low int of key ^ (key >>> 32)
 * with the sign bit masked, modulo the bucket count, so keys that differ only in their high bits
 * can still spread. Methods that touch the table are synchronized. put grows the table to 2n+1
 * buckets when a new key meets the threshold.
 */
package emo.doors;

public class LongObjectMap {
    private int count;
    private LongObjectEntry[] table;
    private int threshold;
    private float loadFactor;

    public LongObjectMap() {
        this(101, 0.75f);
    }

    /**
     * A non-positive size or load factor falls back to 4 buckets at 0.75; if capacity × load
     * factor truncates to 0, the load factor becomes 1.
     */
    public LongObjectMap(int i, float f) {
        if (i <= 0 || f <= 0.0f) {
            i = 4;
            f = 0.75f;
        }
        this.loadFactor = f;
        table = new LongObjectEntry[i];
        threshold = (int) (i * f);
        if (threshold <= 0) {
            loadFactor = 1.0f;
            threshold = (int) (i * 1.0f);
        }
    }

    public synchronized void clear() {
        LongObjectEntry[] array = table;
        int i = array.length;
        while (--i >= 0) {
            array[i] = null;
        }
        count = 0;
    }

    public synchronized Object get(long n) {
        LongObjectEntry[] array = table;
        long n2 = n >>> 32 ^ n;
        int n3 = ((int) n2 & Integer.MAX_VALUE) % array.length;
        LongObjectEntry longObjectEntry = array[n3];
        while (longObjectEntry != null) {
            if (longObjectEntry.key != n) {
                longObjectEntry = longObjectEntry.next;
                continue;
            }
            return longObjectEntry.value;
        }
        return null;
    }

    /**
     * The local count shadows the field. The result lists keys by bucket then chain and is sized
     * to the entry count.
     */
    public synchronized long[] keys() {
        int count = this.count;
        if (count == 0) {
            return new long[0];
        }
        long[] array = new long[count];
        int n = 0;
        for (int i = 0, length = table.length; i < length; ++i) {
            if (table[i] != null) {
                for (LongObjectEntry longObjectEntry = table[i]; longObjectEntry != null; longObjectEntry = longObjectEntry.next) {
                    array[n++] = longObjectEntry.key;
                }
            }
        }
        return array;
    }

    public synchronized Object put(long n, Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        LongObjectEntry[] array = table;
        long n2 = n >>> 32 ^ n;
        int n3 = ((int) n2 & Integer.MAX_VALUE) % array.length;
        LongObjectEntry photoView = array[n3];
        while (photoView != null) {
            if (photoView.key != n) {
                photoView = photoView.next;
                continue;
            }
            Object value = photoView.value;
            photoView.value = obj;
            return value;
        }
        // Only a new key can trigger growth; the retry is needed because array and n3 still point
        // at the old table.
        if (count >= threshold) {
            this.rehash();
            return this.put(n, obj);
        }
        photoView = new LongObjectEntry();
        photoView.key = n;
        photoView.value = obj;
        photoView.next = array[n3];
        array[n3] = photoView;
        ++count;
        return null;
    }

    protected void rehash() {
        LongObjectEntry[] array = table;
        int length = array.length;
        if (count <= threshold >>> 1) {
            loadFactor = 1.0f;
            threshold = (int) (length * 1.0f);
            return;
        }
        int length2 = length * 2 + 1;
        LongObjectEntry[] table2 = new LongObjectEntry[length2];
        // Example: the default 101 buckets grow to 203, with threshold (int) 152.25 = 152.
        threshold = (int) (length2 * loadFactor);
        this.table = table2;
        while (true) {
            --length;
            if (length < 0) {
                break;
            }
            LongObjectEntry next;
            // Each entry is relinked onto the head of its new bucket, which overwrites its next
            // field, so next is saved first.
            for (LongObjectEntry longObjectEntry = array[length]; longObjectEntry != null; longObjectEntry = next) {
                next = longObjectEntry.next;
                long key = longObjectEntry.key;
                long n = key ^ key >>> 32;
                int n2 = ((int) n & Integer.MAX_VALUE) % length2;
                longObjectEntry.next = table2[n2];
                table2[n2] = longObjectEntry;
            }
        }
    }
}
