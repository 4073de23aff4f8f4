/*
 * Maps long keys to long values with a chained hash table, using a default value chosen at
 * construction in place of null. get and remove return that default for an absent key, and put
 * returns it for a new key. put refuses the default as a value with NullPointerException, so a
 * returned default always means absent. A bucket is picked by folding the key's high 32 bits into
 * the low ones and masking the sign. The table grows to 2n+1 buckets when count reaches the
 * threshold, as in IntObjectMap.
 */
package emo.doors;

public class LongLongMap {
    private int count;
    private LongLongEntry[] table;
    private int threshold;
    private float loadFactor;
    private long defaultValue;

    /**
     * A non-positive capacity or load factor falls back to 4 buckets at 0.75; a threshold that
     * truncates to 0 is raised to the bucket count at load factor 1.
     */
    public LongLongMap(int i, float f, long defaultValue) {
        if (i <= 0 || f <= 0.0f) {
            i = 4;
            f = 0.75f;
        }
        this.loadFactor = f;
        table = new LongLongEntry[i];
        threshold = (int) (i * f);
        if (threshold <= 0) {
            loadFactor = 1.0f;
            threshold = (int) (i * 1.0f);
        }
        this.defaultValue = defaultValue;
    }

    /**
     * The argument is the default value, not a capacity; the table gets 101 buckets at 0.75.
     */
    public LongLongMap(long n) {
        this(101, 0.75f, n);
    }

    public synchronized void clear() {
        LongLongEntry[] array = table;
        int i = array.length;
        while (--i >= 0) {
            array[i] = null;
        }
        count = 0;
    }

    public synchronized long get(long n) {
        LongLongEntry[] array = table;
        // Example: key 1L << 32 folds to 0x100000001, whose low int 1 selects bucket 1 of 101.
        long n2 = n >>> 32 ^ n;
        int n3 = ((int) n2 & Integer.MAX_VALUE) % array.length;
        LongLongEntry photoView = array[n3];
        while (photoView != null) {
            if (photoView.key != n) {
                photoView = photoView.next;
                continue;
            }
            return photoView.value;
        }
        return this.defaultValue;
    }

    public synchronized long put(long n, long n2) {
        if (n2 == this.defaultValue) {
            throw new NullPointerException();
        }
        LongLongEntry[] array = table;
        long n3 = n >>> 32 ^ n;
        int n4 = ((int) n3 & Integer.MAX_VALUE) % array.length;
        LongLongEntry photoView = array[n4];
        while (photoView != null) {
            if (photoView.key != n) {
                photoView = photoView.next;
                continue;
            }
            long value = photoView.value;
            photoView.value = n2;
            return value;
        }
        // After rehash the local table and index are stale, so put runs again on the new table.
        if (count >= threshold) {
            this.rehash();
            return this.put(n, n2);
        }
        photoView = new LongLongEntry();
        photoView.key = n;
        photoView.value = n2;
        photoView.next = array[n4];
        array[n4] = photoView;
        ++count;
        return this.defaultValue;
    }

    protected void rehash() {
        LongLongEntry[] array = table;
        int length = array.length;
        if (count <= threshold >>> 1) {
            loadFactor = 1.0f;
            threshold = (int) (length * 1.0f);
            return;
        }
        int length2 = length * 2 + 1;
        LongLongEntry[] table2 = new LongLongEntry[length2];
        this.threshold = (int) (length2 * this.loadFactor);
        this.table = table2;
        while (true) {
            --length;
            if (length < 0) {
                break;
            }
            LongLongEntry next;
            for (LongLongEntry longLongEntry = array[length]; longLongEntry != null; longLongEntry = next) {
                next = longLongEntry.next;
                long key = longLongEntry.key;
                // This is the same fold as in get and put (xor is symmetric), so moved entries
                // land where lookups search.
                int n = ((int) (key ^ key >>> 32) & Integer.MAX_VALUE) % length2;
                longLongEntry.next = table2[n];
                table2[n] = longLongEntry;
            }
        }
    }

    public synchronized long remove(long n) {
        LongLongEntry[] array = this.table;
        long n2 = n >>> 32 ^ n;
        int n3 = ((int) n2 & Integer.MAX_VALUE) % array.length;
        LongLongEntry photoView = array[n3];
        LongLongEntry next = null;
        while (photoView != null) {
            if (photoView.key != n) {
                next = photoView;
                photoView = photoView.next;
                continue;
            }
            if (next != null) {
                next.next = photoView.next;
            } else {
                array[n3] = photoView.next;
            }
            --count;
            return photoView.value;
        }
        return this.defaultValue;
    }
}
