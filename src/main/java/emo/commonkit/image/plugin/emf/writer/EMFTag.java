package emo.commonkit.image.plugin.emf.writer;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Paint;
import com.android.java.awt.Stroke;
import com.android.java.awt.TexturePaint;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.image.BufferedImage;

import java.io.IOException;

import emo.commonkit.image.plugin.common.MetaFileStream;

/**
 * Writes one EMF record (little endian) for the record type given to write, from the parameters in its
 * EMFTagInfo and the state of its EMFGraphics2D (pen from the stroke and colour, brush from the paint, font).
 */
public class EMFTag {

    /** The last GDI object handle given out; handle 0 is the metafile itself. */
    public static int gdiIndex;

    /** Records written since the last reset, by every graphics of the file. */
    private static int records;

    private final EMFTagInfo info;
    private final MetaFileStream stream;
    private final EMFGraphics2D graphics;

    private int penIndex = -1;
    private int brushIndex = -1;
    private BufferedImage brushImage;
    private final GdiFont gdiFont = new GdiFont();

    public EMFTag(EMFTagInfo info, MetaFileStream stream, EMFGraphics2D graphics) {
        this.info = info;
        this.stream = stream;
        this.graphics = graphics;
    }

    /** The font last selected into the metafile by this graphics. */
    public static final class GdiFont {
        private Font font;
        private int handle = -1;

        /** Whether the font draws rotated or sheared text (a transform of its own). */
        public boolean needTranslate() {
            if (font == null) {
                return false;
            }
            AffineTransform t = font.getTransform();
            return t != null && !t.isIdentity();
        }

        public int getHandle() {
            return handle;
        }
    }

    /** A growing little-endian record body. */
    static final class Record {
        private byte[] buf = new byte[64];
        private int len;

        private void ensure(int n) {
            if (len + n > buf.length) {
                byte[] b = new byte[Math.max(buf.length * 2, len + n)];
                System.arraycopy(buf, 0, b, 0, len);
                buf = b;
            }
        }

        void putByte(int v) {
            ensure(1);
            buf[len++] = (byte) v;
        }

        void putShort(int v) {
            ensure(2);
            buf[len++] = (byte) v;
            buf[len++] = (byte) (v >>> 8);
        }

        void putInt(int v) {
            ensure(4);
            buf[len++] = (byte) v;
            buf[len++] = (byte) (v >>> 8);
            buf[len++] = (byte) (v >>> 16);
            buf[len++] = (byte) (v >>> 24);
        }

        void putFloat(float v) {
            putInt(Float.floatToIntBits(v));
        }

        /** Pads with zeros to a multiple of 4 bytes. */
        void pad4() {
            while ((len & 3) != 0) {
                putByte(0);
            }
        }

        int size() {
            return len;
        }

        byte[] toBytes() {
            byte[] b = new byte[len];
            System.arraycopy(buf, 0, b, 0, len);
            return b;
        }
    }

    public static int getRecords() {
        return records;
    }

    public static void resetRecords() {
        records = 0;
    }

    public int getTagCount() {
        return records;
    }

    public int getPenIndex() {
        return penIndex;
    }

    /** The handle of the brush of the last CREATEBRUSHINDIRECT, or -1 when the paint has no brush form. */
    public int getBrushIndex() {
        return brushIndex;
    }

    /** The texture of a paint without brush form, or null (the caller then paints the paint into an image). */
    public BufferedImage getBrushImage() {
        return brushImage;
    }

    public GdiFont getGdiFont() {
        return gdiFont;
    }

    /** Writes a record of the type with the body: type, size (8 + body padded to 4), body. */
    void writeRecord(int type, byte[] body) throws IOException {
        int size = 8 + ((body.length + 3) & ~3);
        stream.writeEInt(type);
        stream.writeEInt(size);
        stream.write(body, 0, body.length);
        for (int i = body.length; i < size - 8; i++) {
            stream.writeByte(0);
        }
        records++;
    }

    private static int colorRef(int argb) {
        return ((argb >> 16) & 0xff) | (argb & 0xff00) | ((argb & 0xff) << 16);
    }

    private static void putXform(Record r, AffineTransform t) {
        r.putFloat((float) t.getScaleX());
        r.putFloat((float) t.getShearY());
        r.putFloat((float) t.getShearX());
        r.putFloat((float) t.getScaleY());
        r.putFloat((float) t.getTranslateX());
        r.putFloat((float) t.getTranslateY());
    }

    private static void putEmptyBounds(Record r) {
        r.putInt(0);
        r.putInt(0);
        r.putInt(-1);
        r.putInt(-1);
    }

    /** Writes the record of the type (EMR_* number) from the current parameters and state. */
    public void write(int type) {
        Record r = new Record();
        try {
            switch (type) {
                case 33: // EMR_SAVEDC
                case 59: // EMR_BEGINPATH
                case 60: // EMR_ENDPATH
                    break;
                case 34: // EMR_RESTOREDC
                case 17: // EMR_SETMAPMODE
                case 18: // EMR_SETBKMODE
                case 19: // EMR_SETPOLYFILLMODE
                case 22: // EMR_SETTEXTALIGN
                case 37: // EMR_SELECTOBJECT
                case 67: // EMR_SELECTCLIPPATH
                    r.putInt(info.getIntValue());
                    break;
                case 24: // EMR_SETTEXTCOLOR
                    r.putInt(colorRef(info.getIntValue()));
                    break;
                case 9: // EMR_SETWINDOWEXTEX
                case 10: // EMR_SETWINDOWORGEX
                case 11: // EMR_SETVIEWPORTEXTEX
                case 12: { // EMR_SETVIEWPORTORGEX
                    int[] v = info.getIntValues();
                    r.putInt(v != null && v.length > 0 ? v[0] : 0);
                    r.putInt(v != null && v.length > 1 ? v[1] : 0);
                    break;
                }
                case 35: // EMR_SETWORLDTRANSFORM
                    putXform(r, (AffineTransform) info.getObject());
                    break;
                case 36: // EMR_MODIFYWORLDTRANSFORM
                    putXform(r, (AffineTransform) info.getObject());
                    r.putInt(info.getIntValue());
                    break;
                case 62: // EMR_FILLPATH
                case 64: // EMR_STROKEPATH
                    putEmptyBounds(r);
                    break;
                case 39: // EMR_CREATEBRUSHINDIRECT
                    if (!writeBrush(r)) {
                        return;
                    }
                    break;
                case 95: // EMR_EXTCREATEPEN
                    writePen(r);
                    break;
                case 84: // EMR_EXTTEXTOUTW
                    writeText(r);
                    break;
                case 114: // EMR_ALPHABLEND
                    if (!writeImage(r)) {
                        return;
                    }
                    break;
                default:
                    return;
            }
            writeRecord(type, r.toBytes());
        } catch (IOException e) {
            throw new IllegalStateException("write record " + type, e);
        }
    }

    /** LOGBRUSH of a colour paint; any other paint has no brush (index -1, its texture if it has one). */
    private boolean writeBrush(Record r) {
        Paint paint = graphics.getPaint();
        if (!(paint instanceof Color)) {
            brushIndex = -1;
            brushImage = paint instanceof TexturePaint ? ((TexturePaint) paint).getImage() : null;
            return false;
        }
        brushImage = null;
        brushIndex = ++gdiIndex;
        r.putInt(brushIndex);
        r.putInt(0); // BS_SOLID
        r.putInt(colorRef(((Color) paint).getRGB()));
        r.putInt(0); // hatch
        return true;
    }

    /** A geometric pen of the current stroke (width, caps, joins, dashes) and colour. */
    private void writePen(Record r) {
        Stroke stroke = graphics.getStroke();
        float width = 1f;
        int cap = BasicStroke.CAP_SQUARE;
        int join = BasicStroke.JOIN_MITER;
        float[] dash = null;
        if (stroke instanceof BasicStroke) {
            BasicStroke bs = (BasicStroke) stroke;
            width = bs.getLineWidth();
            cap = bs.getEndCap();
            join = bs.getLineJoin();
            dash = bs.getDashArray();
        }
        int style = 0x10000; // PS_GEOMETRIC
        style |= cap == BasicStroke.CAP_ROUND ? 0x0 : cap == BasicStroke.CAP_SQUARE ? 0x100 : 0x200;
        style |= join == BasicStroke.JOIN_ROUND ? 0x0 : join == BasicStroke.JOIN_BEVEL ? 0x1000 : 0x2000;
        boolean dashed = dash != null && dash.length > 0;
        if (dashed) {
            style |= 7; // PS_USERSTYLE
        }
        penIndex = ++gdiIndex;
        Color color = graphics.getColor();
        r.putInt(penIndex);
        r.putInt(0); // offBmi
        r.putInt(0); // cbBmi
        r.putInt(0); // offBits
        r.putInt(0); // cbBits
        r.putInt(style);
        r.putInt(Math.max(1, graphics.toUnit(width)));
        r.putInt(0); // BS_SOLID
        r.putInt(color == null ? 0 : colorRef(color.getRGB()));
        r.putInt(0); // hatch
        if (dashed) {
            r.putInt(dash.length);
            for (float d : dash) {
                r.putInt(Math.max(1, graphics.toUnit(d)));
            }
        } else {
            r.putInt(0);
        }
    }

    /** Creates and selects the current font when it changed since the last text of this graphics. */
    private void selectFont() throws IOException {
        Font font = graphics.getFont();
        if (font == null || font.equals(gdiFont.font)) {
            return;
        }
        gdiFont.font = font;
        gdiFont.handle = ++gdiIndex;
        Record f = new Record();
        f.putInt(gdiFont.handle);
        f.putInt(-graphics.toUnit(font.getSize2D())); // lfHeight: character height
        f.putInt(0); // lfWidth
        f.putInt(0); // lfEscapement
        f.putInt(0); // lfOrientation
        f.putInt(font.isBold() ? 700 : 400);
        f.putByte(font.isItalic() ? 1 : 0);
        f.putByte(0); // underline
        f.putByte(0); // strike out
        f.putByte(1); // DEFAULT_CHARSET
        f.putByte(0); // out precision
        f.putByte(0); // clip precision
        f.putByte(0); // quality
        f.putByte(0); // pitch and family
        String face = font.getFamily() != null ? font.getFamily() : font.getName();
        for (int i = 0; i < 32; i++) {
            f.putShort(face != null && i < face.length() && i < 31 ? face.charAt(i) : 0);
        }
        writeRecord(82, f.toBytes()); // EMR_EXTCREATEFONTINDIRECTW
        Record s = new Record();
        s.putInt(gdiFont.handle);
        writeRecord(37, s.toBytes()); // EMR_SELECTOBJECT
    }

    /** EMRTEXT of the string at (x, y) on the baseline, with the advance of each character. */
    private void writeText(Record r) throws IOException {
        selectFont();
        Object[] o = (Object[]) info.getObject();
        String s = (String) o[0];
        float x = ((Number) o[1]).floatValue();
        float y = ((Number) o[2]).floatValue();
        int n = s.length();
        putEmptyBounds(r);
        r.putInt(1); // GM_COMPATIBLE
        r.putFloat(0f);
        r.putFloat(0f);
        int stringBytes = (n * 2 + 3) & ~3;
        int offString = 76; // record header 8, bounds 16, mode 4, scales 8, EMRTEXT 40
        r.putInt(graphics.toUnit(x));
        r.putInt(graphics.toUnit(y));
        r.putInt(n);
        r.putInt(offString);
        r.putInt(0); // options
        putEmptyBounds(r);
        r.putInt(offString + stringBytes); // offDx
        for (int i = 0; i < n; i++) {
            r.putShort(s.charAt(i));
        }
        r.pad4();
        FontMetrics fm = graphics.getFontMetrics(graphics.getFont());
        for (int i = 0; i < n; i++) {
            r.putInt(fm != null ? graphics.toUnit(fm.charWidth(s.charAt(i))) : 0);
        }
    }

    /**
     * The image as a 32-bit DIB blended over the destination (0, 0, 2w, 2h in record units); rows go in
     * top-down order, which a DIB of positive height reads bottom-up: EMFGraphics2D flips the world first.
     */
    private boolean writeImage(Record r) {
        Object o = info.getObject();
        if (!(o instanceof BufferedImage)) {
            return false;
        }
        BufferedImage image = (BufferedImage) o;
        int w = image.getWidth();
        int h = image.getHeight();
        if (w <= 0 || h <= 0) {
            return false;
        }
        putEmptyBounds(r);
        r.putInt(0); // xDest
        r.putInt(0); // yDest
        r.putInt(graphics.toUnit(w));
        r.putInt(graphics.toUnit(h));
        r.putByte(0); // AC_SRC_OVER
        r.putByte(0);
        r.putByte(255); // constant alpha
        r.putByte(1); // AC_SRC_ALPHA
        r.putInt(0); // xSrc
        r.putInt(0); // ySrc
        putXform(r, new AffineTransform());
        r.putInt(colorRef(info.getIntValue()));
        r.putInt(0); // DIB_RGB_COLORS
        int offBmi = 108; // the fixed part of the record
        int cbBits = w * h * 4;
        r.putInt(offBmi);
        r.putInt(40);
        r.putInt(offBmi + 40);
        r.putInt(cbBits);
        r.putInt(w);
        r.putInt(h);
        // BITMAPINFOHEADER
        r.putInt(40);
        r.putInt(w);
        r.putInt(h);
        r.putShort(1);
        r.putShort(32);
        r.putInt(0); // BI_RGB
        r.putInt(cbBits);
        r.putInt(0);
        r.putInt(0);
        r.putInt(0);
        r.putInt(0);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = image.getRGB(x, y);
                int a = (argb >>> 24) & 0xff;
                // premultiplied BGRA, as AC_SRC_ALPHA reads it
                r.putByte((argb & 0xff) * a / 255);
                r.putByte(((argb >> 8) & 0xff) * a / 255);
                r.putByte(((argb >> 16) & 0xff) * a / 255);
                r.putByte(a);
            }
        }
        return true;
    }
}
