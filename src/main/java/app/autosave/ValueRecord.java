package app.autosave;

import java.util.HashMap;

/**
 * Cached values kept from a binder's first record (read at offset 40); reset empties them.
 */
public class ValueRecord {

    private final HashMap<Integer, Object> values = new HashMap<>();

    public void put(int key, Object value) {
        values.put(key, value);
    }

    public Object get(int key) {
        return values.get(key);
    }

    public void reset() {
        values.clear();
    }
}
