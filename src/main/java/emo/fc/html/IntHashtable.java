package emo.fc.html;

import java.util.HashMap;

/**
 * A table from int keys to int values; a key never put gives 0.
 */
public class IntHashtable {

    private final HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

    public int get(int key) {
        Integer value = map.get(key);
        return value == null ? 0 : value.intValue();
    }

    public void put(int key, int value) {
        map.put(key, value);
    }

    public void release() {
        map.clear();
    }
}
