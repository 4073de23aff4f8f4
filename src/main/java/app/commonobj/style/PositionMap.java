package app.commonobj.style;

import emo.doors.DoorsSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions in a document's text that are kept by id (the document's second position manager,
 * Document2.getPM2()). A position is added at an offset and read back by its id; its bias says
 * on which side of text inserted exactly at it the position stays (true: before the inserted
 * text). moveMark and removeMarks keep the positions in step with inserted and removed text.
 * Ids are small integers that are reused once released.
 */
public class PositionMap {

    private static final List<PositionMap> maps = new ArrayList<>();

    private long[] offsets = new long[16];
    private boolean[] sticky = new boolean[16];
    private boolean[] used = new boolean[16];
    private int size;

    private PositionMap() {
    }

    /** A new, empty position map for the document whose system sheet is sheet. */
    public static PositionMap create(DoorsSheet sheet) {
        PositionMap map = new PositionMap();
        synchronized (maps) {
            maps.add(map);
        }
        return map;
    }

    /** Drops the positions of every map (the documents are being closed). */
    public static void clear() {
        synchronized (maps) {
            for (PositionMap map : maps) {
                map.removeAll();
            }
            maps.clear();
        }
    }

    private void removeAll() {
        size = 0;
        java.util.Arrays.fill(used, false);
    }

    // ---------------------------------------------------------------- adding

    /** Adds a position at offset; stayBefore keeps it before text inserted exactly at it. */
    public synchronized int addPosition(long offset, boolean stayBefore) {
        int id = -1;
        for (int i = 0; i < size; i++) {
            if (!used[i]) {
                id = i;
                break;
            }
        }
        if (id < 0) {
            if (size == offsets.length) {
                int n = size * 2;
                offsets = java.util.Arrays.copyOf(offsets, n);
                sticky = java.util.Arrays.copyOf(sticky, n);
                used = java.util.Arrays.copyOf(used, n);
            }
            id = size++;
        }
        offsets[id] = offset;
        sticky[id] = stayBefore;
        used[id] = true;
        return id;
    }

    // ---------------------------------------------------------------- reading

    /** The current offset of position id, or -1 when id is not a live position. */
    public synchronized long getPosition(int id) {
        return id >= 0 && id < size && used[id] ? offsets[id] : -1;
    }

    /** Moves position id to offset. */
    public synchronized void setPosition(int id, long offset) {
        if (id >= 0 && id < size && used[id]) {
            offsets[id] = offset;
        }
    }

    // ---------------------------------------------------------------- removing

    public synchronized void removePosition(int id) {
        if (id >= 0 && id < size) {
            used[id] = false;
            while (size > 0 && !used[size - 1]) {
                size--;
            }
        }
    }

    public void removeId(Integer id) {
        if (id != null) {
            removePosition(id);
        }
    }

    // ---------------------------------------------------------------- text changes

    /** length characters were inserted at offset: later positions move with the text. */
    public synchronized void moveMark(long offset, long length) {
        for (int i = 0; i < size; i++) {
            if (used[i] && (offsets[i] > offset || offsets[i] == offset && !sticky[i])) {
                offsets[i] += length;
            }
        }
    }

    /** length characters were removed at offset: positions inside collapse to offset. */
    public synchronized void removeMarks(long offset, long length) {
        long end = offset + length;
        for (int i = 0; i < size; i++) {
            if (!used[i] || offsets[i] <= offset) {
                continue;
            }
            offsets[i] = offsets[i] >= end ? offsets[i] - length : offset;
        }
    }
}
