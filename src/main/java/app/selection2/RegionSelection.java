/*
 * Keeps points in parallel arrays: xs and ys give each point, and tags and flags hold per-point
 * values at the same index. A separate rectangle list keeps its bounds and altBounds arrays in
 * step. remove deletes one point, plus every rectangle anchored at it, by copying into shorter
 * arrays.
 */
package app.selection2;

import com.android.java.awt.Rectangle;

public class RegionSelection {

    public int[] xs = new int[0];
    public int[] ys = new int[0];
    public Rectangle[] bounds = new Rectangle[0];
    public Rectangle[] altBounds = new Rectangle[0];
    public int[] tags = new int[0];
    public int[] flags = new int[0];
    public boolean dirty = false;
    /**
     * Index of a point that findIndex passes over; -1 means none.
     */
    public int skipIndex = -1;
    public int anchorRow = -1;
    public int anchorCol = -1;

    /**
     * Scans from the end, so among duplicate points it finds the one with the highest index other
     * than skipIndex.
     */
    private int findIndex(int x, int y) {
        for (int i = xs.length - 1; i >= 0; i--) {
            if (i != skipIndex && x == xs[i] && y == ys[i]) {
                return i;
            }
        }
        return -1;
    }

    public boolean remove(int x, int y) {
        int idx = findIndex(x, y);
        if (idx == -1) {
            return false;
        }
        int len = xs.length;
        int[] oldXs = xs;
        int[] oldYs = ys;
        int[] oldTags = tags;
        int[] oldFlags = flags;
        xs = new int[len - 1];
        ys = new int[len - 1];
        tags = new int[len - 1];
        flags = new int[len - 1];
        System.arraycopy(oldXs, 0, xs, 0, idx);
        System.arraycopy(oldXs, idx + 1, xs, idx, len - idx - 1);
        System.arraycopy(oldYs, 0, ys, 0, idx);
        System.arraycopy(oldYs, idx + 1, ys, idx, len - idx - 1);
        System.arraycopy(oldTags, 0, tags, 0, idx);
        System.arraycopy(oldTags, idx + 1, tags, idx, len - idx - 1);
        System.arraycopy(oldFlags, 0, flags, 0, idx);
        System.arraycopy(oldFlags, idx + 1, flags, idx, len - idx - 1);
        // Keeps skipIndex on the same point after the shift: with skipIndex 3 and idx 1 it becomes
        // 2, and it is cleared if the skipped point itself was removed.
        if (skipIndex == idx) {
            skipIndex = -1;
        }
        if (skipIndex > idx) {
            skipIndex--;
        }
        // Drop every bounds entry anchored at the removed point
        int boundsLen = bounds.length;
        // Walking backwards means a removal shifts only entries already checked, so every match is
        // dropped.
        for (int i = boundsLen - 1; i >= 0; i--) {
            if (x == bounds[i].x && y == bounds[i].y) {
                Rectangle[] oldBounds = bounds;
                Rectangle[] oldAlt = altBounds;
                bounds = new Rectangle[boundsLen - 1];
                altBounds = new Rectangle[boundsLen - 1];
                System.arraycopy(oldBounds, 0, bounds, 0, i);
                System.arraycopy(oldAlt, 0, altBounds, 0, i);
                System.arraycopy(oldBounds, i + 1, bounds, i, boundsLen - i - 1);
                System.arraycopy(oldAlt, i + 1, altBounds, i, boundsLen - i - 1);
                boundsLen--;
            }
        }
        return true;
    }

    public int getAnchorCol() {
        return anchorCol;
    }

    public int getAnchorRow() {
        return anchorRow;
    }

    /**
     * Returns the field itself; remove replaces the arrays, so an array obtained earlier keeps its
     * old contents.
     */
    public int[] getYs() {
        return ys;
    }

    public Rectangle[] getBounds() {
        return bounds;
    }

    public int[] getXs() {
        return xs;
    }
}
