/*
 * A hash key built from an offset, a stride and a cell size.
 */
package emo.commonkit.isf;

import com.android.java.awt.Dimension;

class TileKey {
    int offset = 0;

    int stride = 16;

    Dimension cellSize = new Dimension(8, 8);

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TileKey)) {
            return false;
        }
        TileKey key = (TileKey) o;
        return (this.offset == key.offset && this.cellSize.equals(key.cellSize) && this.stride == key.stride);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal keys hash alike; changing a field while
        // the key sits in a hash map hides it there.
        int h = 31 * offset + stride;
        h = 31 * h + cellSize.width;
        return 31 * h + cellSize.height;
    }
}
