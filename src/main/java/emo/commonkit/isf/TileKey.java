package emo.commonkit.isf;

import com.android.java.awt.Dimension;

class TileKey {
    int offset = 0;

    int stride = 16;

    Dimension cellSize = new Dimension(8, 8);

    /**
     * Keys match when offset, stride and cell size are all equal.
     */
    @Override
    public boolean equals(Object o) {
        TileKey key = (TileKey) o;
        return (this.offset == key.offset && this.cellSize.equals(key.cellSize) && this.stride == key.stride);
    }
}
