/*
 * Holds one paragraph view's cached position record and writes it out as a doors object. Callers
 * set the address, offset, fragment flag and bounds, and can rescale the bounds when the view
 * scale changes or take every field from another record with copyFrom. getBytes appends seven
 * 4-byte values after whatever bytes the base record yields.
 */
package emo.simpletext.view;

import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;

/**
 * Page cache record of a paragraph view: the address of its element, its offset in the element
 * (-1 for a hidden paragraph), whether it is a continued fragment, and its location and size.
 */
public class TextBlock extends AbstractDoorsObject {

    private int address;
    private int offset;
    private boolean frag;
    private float x;
    private float y;
    private float width;
    private float height;

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isFrag() {
        return frag;
    }

    public void setFrag(boolean frag) {
        this.frag = frag;
    }

    public void setBounds(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** Rescales the location and size from one view scale to another. */
    public void rescale(float from, float to) {
        // A zero source scale would make the ratio infinite, and equal scales change nothing, so
        // both cases return before touching the bounds.
        if (from == 0.0F || from == to) {
            return;
        }
        // All four values scale by the same ratio: going from 100 to 150 gives k 1.5, so x 20
        // becomes 30 and width 40 becomes 60.
        float k = to / from;
        x *= k;
        y *= k;
        width *= k;
        height *= k;
    }

    public void copyFrom(TextBlock src) {
        address = src.address;
        offset = src.offset;
        frag = src.frag;
        x = src.x;
        y = src.y;
        width = src.width;
        height = src.height;
        setOthers(src.getOthers());
    }

    public void dispose() {
        setOthers(null);
    }

    @Override
    public int getAttrType() {
        return -1;
    }

    @Override
    public int getInternalType() {
        return 3473408;
    }

    @Override
    public int getDoorsObjectType() {
        return 3473408;
    }

    /** Bytes written by {@link #getBytes}. */
    public int getBlockSize(int flag) {
        return (int) getDoorsObjectSize(flag);
    }

    @Override
    public long getDoorsObjectSize(int flag) {
        short[] others = getOthers();
        // the base record, then address, offset, frag and four floats
        return 4 + (others != null ? others.length : 0) * 2 + 4 + 7 * 4;
    }

    @Override
    public byte[] getBytes(DoorsSheet parent, int flag) {
        GrowableBytes bytes = new GrowableBytes();
        byte[] buf = super.getBytes(parent, flag);
        // With no base bytes, the record starts directly with the address.
        if (buf != null) {
            bytes.appendBytes(buf);
        }
        // The flag is stored as 1 or 0 and each float by its raw bits, so a reader must take the
        // seven values back in this order.
        int[] values = { address, offset, frag ? 1 : 0, Float.floatToIntBits(x), Float.floatToIntBits(y),
                Float.floatToIntBits(width), Float.floatToIntBits(height) };
        for (int v : values) {
            bytes.reserve(4);
            // Each value goes into the last four bytes, at size - 4, once reserve has made room
            // for them.
            PrimitiveBytes.writeInt(bytes.buffer, bytes.size - 4, v);
        }
        return bytes.toByteArray();
    }
}
