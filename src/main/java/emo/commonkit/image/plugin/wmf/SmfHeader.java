package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Rectangle;

import java.io.IOException;

/**
 * Header of a standard Windows metafile (18 bytes, read from offset 4: version, size in words,
 * object count, largest record). The picture's extent is the first window origin and extent set
 * by its records, in logical units.
 */
public class SmfHeader implements MFHeader {

    protected int headSize = 18;
    protected int version;
    protected int size;
    protected int objNum;
    protected int maxRecord;
    protected Rectangle bounds;

    @Override
    public boolean readHeader(MetaFileInputStream in) {
        try {
            readStandard(in);
            scanWindow(in, headSize);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Version, size, object count and largest record; the stream is just past type and header size. */
    protected void readStandard(MetaFileInputStream in) throws IOException {
        version = in.readUShort();
        size = in.readInt();
        objNum = in.readUShort();
        maxRecord = in.readInt();
        in.readUShort();
    }

    /** Takes the window origin and extent from the first records that set them. */
    protected void scanWindow(MetaFileInputStream in, int recordsStart) throws IOException {
        int pos = recordsStart;
        int length = in.getLength();
        int x = 0;
        int y = 0;
        boolean originSet = false;
        Rectangle found = null;
        while (pos + 6 <= length) {
            in.seek(pos);
            int words = in.readInt();
            int function = in.readUShort();
            if (words < 3 || function == 0) {
                break;
            }
            if (function == 0x020B) {
                y = in.readShort();
                x = in.readShort();
                originSet = true;
                if (found != null) {
                    found.x = x;
                    found.y = y;
                    break;
                }
            } else if (function == 0x020C) {
                int h = in.readShort();
                int w = in.readShort();
                found = new Rectangle(x, y, w, h);
                if (originSet) {
                    break;
                }
            }
            pos += words * 2;
        }
        if (bounds == null) {
            bounds = found;
        }
    }

    @Override
    public Rectangle getMFBounds() {
        return bounds;
    }

    /** The picture size in pixels: the logical extent, taken as pixels. */
    @Override
    public Rectangle getMFFrame() {
        return bounds == null ? null : new Rectangle(0, 0, Math.abs(bounds.width), Math.abs(bounds.height));
    }

    @Override
    public int getMFHeadSize() {
        return headSize;
    }

    @Override
    public int getMFSize() {
        return size * 2;
    }

    @Override
    public int getMFType() {
        return 1;
    }

    @Override
    public int getMFVersion() {
        return version;
    }

    @Override
    public int getMaxRecord() {
        return maxRecord;
    }

    @Override
    public double getMmPerPixX() {
        return 25.4 / 96;
    }

    @Override
    public double getMmPerPixY() {
        return 25.4 / 96;
    }

    @Override
    public int getObjNum() {
        return objNum;
    }
}
