/*
 * Bucket chain node for LongLongMap: key, value, next entry.
 */
package emo.doors;

class LongLongEntry {
    long key;
    long value;
    LongLongEntry next;
}
