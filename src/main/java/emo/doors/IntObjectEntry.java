/*
 * Bucket chain node for IntObjectMap: key, value, next entry.
 */
package emo.doors;

class IntObjectEntry {
    int key;
    Object value;
    IntObjectEntry next;
}
