/*
 * Holds what LayoutFactory builds: strokes, each stroke's centre offset and the band size. Only
 * code in this package can create or fill it, and the getters return the stored arrays themselves.
 */
package emo.dialog.layout;

import com.android.java.awt.BasicStroke;

public class LayoutResult
{
    private float[] offsets;
    private BasicStroke[] cells;
    private int size;

    LayoutResult()
    {}

    public float[] getOffsets()
    {
        return offsets;
    }

    public BasicStroke[] getCells()
    {
        return cells;
    }

    public int getSize()
    {
        return size;
    }

    void setOffsets(float[] offsets)
    {
        this.offsets = offsets;
    }

    void setCells(BasicStroke[] cells)
    {
        this.cells = cells;
    }

    void setSize(int size)
    {
        this.size = size;
    }
}
