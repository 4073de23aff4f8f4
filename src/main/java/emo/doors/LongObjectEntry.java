/*
 * Bucket chain node for LongObjectMap: key, value, next entry.
 */
package emo.doors;

class LongObjectEntry {
    long key;
    Object value;
    LongObjectEntry next;
}
