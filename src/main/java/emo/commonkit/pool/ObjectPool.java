package emo.commonkit.pool;

import emo.commonkit.MemBlock;
import emo.commonkit.Poolable;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Reuses objects: acquire hands out a waiting object or a copy of the template, recycle takes one
 * back. At most maxFree objects wait; more are let go. Objects live in blocks of blockSize.
 */
public class ObjectPool {

    private final int maxFree;
    private final int blockSize;
    private final ArrayDeque<Poolable> free = new ArrayDeque<Poolable>();
    private final ArrayList<MemBlock> blocks = new ArrayList<MemBlock>();

    public ObjectPool() {
        this(256, 128);
    }

    public ObjectPool(int maxFree, int blockSize) {
        this.maxFree = Math.max(0, maxFree);
        this.blockSize = Math.max(1, blockSize);
    }

    public synchronized Object acquire(Poolable template) {
        Poolable p = free.poll();
        if (p == null) {
            p = (Poolable) template.getCopy();
            place(p);
        }
        p.setFreeFlag(false);
        return p;
    }

    public synchronized void recycle(Poolable item) {
        if (item == null) {
            return;
        }
        if (free.size() < maxFree) {
            if (item.getMemBlock() == null) {
                place(item);
            }
            item.setFreeFlag(true);
            free.push(item);
        } else if (item.getMemBlock() != null) {
            item.getMemBlock().remove(item);
        }
    }

    private void place(Poolable item) {
        for (MemBlock b : blocks) {
            if (b.add(item)) {
                return;
            }
        }
        MemBlock b = new MemBlock(blockSize);
        blocks.add(b);
        b.add(item);
    }

    /** How many objects wait to be reused. */
    public synchronized int getFreeCount() {
        return free.size();
    }
}
