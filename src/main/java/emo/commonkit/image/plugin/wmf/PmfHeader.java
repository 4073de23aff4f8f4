package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Rectangle;

import java.io.IOException;

/**
 * Header of a placeable Windows metafile: after the key (offset 4) a handle, the bounding box in
 * logical units, the logical units per inch, then the standard header (22 + 18 bytes).
 */
public class PmfHeader extends SmfHeader {

    private int unitsPerInch = 1440;

    @Override
    public boolean readHeader(MetaFileInputStream in) {
        try {
            in.readUShort();
            int left = in.readShort();
            int top = in.readShort();
            int right = in.readShort();
            int bottom = in.readShort();
            int inch = in.readUShort();
            in.readInt();
            in.readUShort();
            if (inch > 0) {
                unitsPerInch = inch;
            }
            bounds = new Rectangle(Math.min(left, right), Math.min(top, bottom), Math.abs(right - left),
                    Math.abs(bottom - top));
            headSize = 22 + 18;
            in.seek(22 + 4);
            readStandard(in);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The picture size in pixels at 96 dpi. */
    @Override
    public Rectangle getMFFrame() {
        if (bounds == null) {
            return null;
        }
        return new Rectangle(0, 0, Math.round(bounds.width * 96f / unitsPerInch),
                Math.round(bounds.height * 96f / unitsPerInch));
    }

    @Override
    public int getMFType() {
        return 2;
    }
}
