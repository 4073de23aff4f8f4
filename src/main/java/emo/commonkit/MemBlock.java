package emo.commonkit;

/** A block of pooled objects; each object knows its block and its index in it. */
public class MemBlock {

    private final Poolable[] items;
    private int count;

    public MemBlock(int size) {
        items = new Poolable[Math.max(1, size)];
    }

    /** Puts the object in the first empty slot; false when the block is full. */
    public boolean add(Poolable item) {
        if (count == items.length) {
            return false;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                items[i] = item;
                count++;
                item.setMemBlock(this);
                item.setIndexInBlock(i);
                return true;
            }
        }
        return false;
    }

    /** Takes the object out of its slot. */
    public void remove(Poolable item) {
        int i = item.getIndexInBlock();
        if (i >= 0 && i < items.length && items[i] == item) {
            items[i] = null;
            count--;
            item.setMemBlock(null);
            item.setIndexInBlock(-1);
        }
    }

    public Poolable get(int index) {
        return index >= 0 && index < items.length ? items[index] : null;
    }

    public int size() {
        return count;
    }

    public int capacity() {
        return items.length;
    }
}
