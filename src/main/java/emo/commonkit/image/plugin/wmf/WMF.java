/*
 * Plays a Windows metafile's records onto an ARGB image. getImage builds a DCEnvironment whose
 * window is the header's logical bounds and whose viewport is the image, then play walks the
 * records from the end of the header. State records update the context; drawing records go through
 * draw, fill, poly, text and image, which map logical coordinates with sx and sy. Helpers read
 * parameters from the shared stream's current position, and play seeks to each record's start, so
 * bytes a case leaves unread are skipped. After dispose, getImage returns null.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.Arc2D;
import com.android.java.awt.geom.Ellipse2D;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Line2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RoundRectangle2D;
import com.android.java.awt.image.BufferedImage;

import java.io.IOException;

/**
 * Plays the records of a Windows metafile onto an image: the device context (window, pen, brush,
 * font, object table) follows the state records, and the drawing records draw lines, shapes, text
 * and bitmaps with it. The picture's logical extent is mapped onto the image.
 */
public class WMF {

    private MFHeader header;
    private MetaFileInputStream in;
    /**
     * Handed to each new DCEnvironment; every colour read from a record passes through
     * dc.changeColor before use.
     */
    private Color[] changeColor;

    public WMF(MFHeader header, MetaFileInputStream in) {
        this.header = header;
        this.in = in;
    }

    public void setChangeColor(Color[] changeColor) {
        this.changeColor = changeColor;
    }

    /** The picture at its own size. */
    public BufferedImage getImage() {
        // A missing header or frame gives null; otherwise the picture is drawn at the frame's own
        // size with no zoom.
        Rectangle frame = header == null ? null : header.getMFFrame();
        if (frame == null) {
            return null;
        }
        return getImage(0, 0, frame.width, frame.height, null);
    }

    /**
     * The picture scaled onto width x height pixels (or its own size times zoom when these are not
     * positive), moved by (srcx, srcy).
     */
    public BufferedImage getImage(int srcx, int srcy, int width, int height, double[] zoom) {
        if (header == null || in == null) {
            return null;
        }
        Rectangle frame = header.getMFFrame();
        Rectangle bounds = header.getMFBounds();
        // A picture whose header gives no frame, or whose logical bounds have no width or height,
        // produces no image.
        if (frame == null || bounds == null || bounds.width == 0 || bounds.height == 0) {
            return null;
        }
        // Without an explicit size the frame is scaled by zoom: zoom[0] for x, and zoom[1] for y
        // or zoom[0] again when absent, each rounded up. A 100 x 50 frame with zoom {1.5} gives
        // 150 x 75; with no zoom it stays 100 x 50.
        if (width <= 0 || height <= 0) {
            double zx = zoom != null && zoom.length > 0 ? zoom[0] : 1.0;
            double zy = zoom != null && zoom.length > 1 ? zoom[1] : zx;
            width = (int) Math.ceil(frame.width * zx);
            height = (int) Math.ceil(frame.height * zy);
        }
        // A zoom of zero or below leaves no pixels, so no image is made.
        if (width <= 0 || height <= 0) {
            return null;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // The window is the logical bounds and the viewport is the whole image moved by (-srcx,
        // -srcy), so the bounds are stretched over width x height and srcx, srcy move the picture
        // left and up.
        DCEnvironment dc = new DCEnvironment(96, changeColor, bounds);
        // The object table gets at least one slot even when the header counts none.
        dc.setGdiObjectCount(Math.max(header.getObjNum(), 1));
        dc.setImage(image);
        dc.setWindowOrg(bounds.x, bounds.y);
        dc.setWindowExt(bounds.width, bounds.height);
        dc.setViewportOrg(-srcx, -srcy);
        dc.setViewportExt(width, height);
        // A damaged record or a runtime failure ends playback early; the partly drawn image is
        // still returned, and the graphics is disposed either way.
        try {
            play(g, dc);
        } catch (IOException | RuntimeException e) {
            // what was drawn before a damaged record stays
        } finally {
            g.dispose();
        }
        return image;
    }

    /**
     * The colour value keeps red in the low byte, then green, then blue: 0x00FF8000 gives red 0,
     * green 128, blue 255.
     */
    private Color colorRef(int ref) {
        return new Color(ref & 0xFF, (ref >> 8) & 0xFF, (ref >> 16) & 0xFF);
    }

    /**
     * Every record coordinate goes through these two before drawing, so all shapes share the
     * context's current mapping.
     */
    private double sx(DCEnvironment dc, int x) {
        return dc.adjustX_(x);
    }

    private double sy(DCEnvironment dc, int y) {
        return dc.adjustY_(y);
    }

    private Rectangle2D rect(DCEnvironment dc, int left, int top, int right, int bottom) {
        double x1 = sx(dc, left);
        double y1 = sy(dc, top);
        double x2 = sx(dc, right);
        double y2 = sy(dc, bottom);
        return new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * Strokes with the current pen, its width scaled by the horizontal viewport-to-window ratio
     * and never thinner than one pixel; dashes keep their ratio to the pen width. With a window
     * 1000 wide on a 500-pixel viewport, a 4-unit pen draws 2 pixels and a 12-unit dash becomes 6.
     * A missing or invisible pen draws nothing.
     */
    private void draw(Graphics2D g, DCEnvironment dc, Shape shape) {
        GdiPen pen = dc.getCurrentPen();
        if (pen == null || !pen.isVisible()) {
            return;
        }
        Rectangle vp = dc.getViewport();
        Rectangle win = dc.getWindow();
        // An empty window width keeps the scale at 1.
        float scale = win.width == 0 ? 1f : Math.abs((float) vp.width / win.width);
        BasicStroke base = (BasicStroke) pen.getStroke();
        float w = Math.max(1f, pen.getWidth() * scale);
        float[] dash = base.getDashArray();
        if (dash != null) {
            float[] scaled = new float[dash.length];
            for (int i = 0; i < dash.length; i++) {
                // Dividing by at least 1 keeps the dashes of a zero-width pen finite.
                scaled[i] = dash[i] / Math.max(pen.getWidth(), 1f) * w;
            }
            dash = scaled;
        }
        g.setStroke(dash == null ? new BasicStroke(w, base.getEndCap(), base.getLineJoin())
                : new BasicStroke(w, base.getEndCap(), base.getLineJoin(), 10f, dash, 0f));
        g.setPaint(pen.getColor());
        g.draw(shape);
    }

    /**
     * A missing brush or a brush of style 1 fills nothing; otherwise the brush is selected into g
     * before the shape is filled.
     */
    private void fill(Graphics2D g, DCEnvironment dc, Shape shape) {
        GdiBrush brush = dc.getCurrentBrush();
        if (brush == null || brush.getLbStyle() == 1) {
            return;
        }
        brush.selectObject(g, dc);
        g.fill(shape);
    }

    /**
     * Reads n x, y pairs from the current stream position and maps each to device units; the first
     * starts the path and the rest join it with straight lines. Fill mode 2 gives non-zero
     * winding, any other value even-odd. The path is closed only when asked and when it has a
     * point; n of zero or less gives an empty path.
     */
    private GeneralPath poly(DCEnvironment dc, int n, boolean close) throws IOException {
        GeneralPath path = new GeneralPath(dc.getPolyFillMode() == 2 ? GeneralPath.WIND_NON_ZERO
                : GeneralPath.WIND_EVEN_ODD);
        for (int i = 0; i < n; i++) {
            float x = (float) sx(dc, in.readShort());
            float y = (float) sy(dc, in.readShort());
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        if (close && n > 0) {
            path.closePath();
        }
        return path;
    }

    /**
     * Draws the bytes as Latin-1, one character per byte, in the context's text colour, with the
     * font sized by the vertical viewport-to-window ratio. With both bits of 6 set the string is
     * centred on x, so a 40-pixel string at x 100 starts at 80; bit 2 alone ends it at x;
     * otherwise it starts at x. In y, neither bit of 24 set adds the ascent so y is the top, 8
     * alone subtracts the descent so y is the bottom, and other values draw on the baseline.
     */
    private void text(Graphics2D g, DCEnvironment dc, int x, int y, byte[] bytes) {
        GdiFont font = dc.getCurrentFont();
        Rectangle vp = dc.getViewport();
        Rectangle win = dc.getWindow();
        double scale = win.height == 0 ? 1.0 : Math.abs((double) vp.height / win.height);
        Font f = font.getFont(scale);
        g.setFont(f);
        g.setPaint(dc.getTextColor());
        String s = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
        int align = dc.getTextAlign();
        float px = (float) sx(dc, x);
        float py = (float) sy(dc, y);
        float width = g.getFontMetrics().stringWidth(s);
        if ((align & 6) == 6) {
            px -= width / 2;
        } else if ((align & 2) != 0) {
            px -= width;
        }
        if ((align & 24) == 0) {
            py += g.getFontMetrics().getAscent();
        } else if ((align & 24) == 8) {
            py -= g.getFontMetrics().getDescent();
        }
        g.drawString(s, px, py);
    }

    /**
     * Reads a device-independent bitmap from the current position: a 40-byte info header, then one
     * 4-byte palette entry per colour when the bit count is 8 or less (the colour count, or 2 to
     * the bit count when that is zero), then bits up to recordEnd. An 8-bit bitmap with no colour
     * count has 256 entries and 1064 bytes of info. Nothing is drawn when the bits can't be read
     * or the size is not positive; otherwise the bitmap is stretched over the mapped destination
     * box.
     */
    private void image(Graphics2D g, DCEnvironment dc, int recordEnd, int x, int y, int w, int h) throws IOException {
        int bmiStart = in.getFilePointer();
        in.readInt();
        in.readInt();
        in.readInt();
        in.readUShort();
        int bitCount = in.readUShort();
        in.readInt();
        in.readInt();
        in.readInt();
        in.readInt();
        int colors = in.readInt();
        int entries = bitCount <= 8 ? (colors > 0 ? colors : 1 << bitCount) : 0;
        int bmiSize = 40 + entries * 4;
        // Rewinds so BitMap reads the info header itself, told how many bytes of info and of bits
        // follow.
        in.seek(bmiStart);
        BitMap bitmap = new BitMap(in, bmiSize, recordEnd - bmiStart - bmiSize);
        bitmap.readEmfBitMapInfo();
        int[] pixels = bitmap.readBitMapBits();
        if (pixels == null || bitmap.getBmpWidth() <= 0 || bitmap.getBmpHeight() <= 0) {
            return;
        }
        Rectangle2D r = rect(dc, x, y, x + w, y + h);
        g.drawImage(BitMap.toImage(pixels, bitmap.getBmpWidth(), bitmap.getBmpHeight()), (int) r.getX(),
                (int) r.getY(), (int) Math.ceil(r.getWidth()), (int) Math.ceil(r.getHeight()), null);
    }

    /**
     * Each record starts with its size in 16-bit words and a function number; a zero function, a
     * size under 3 words or fewer than 6 bytes left ends play. Cases read parameters in file
     * order, which runs opposite to the call's arguments, hence y before x.
     */
    private void play(Graphics2D g, DCEnvironment dc) throws IOException {
        int pos = header.getMFHeadSize();
        int length = in.getLength();
        while (pos + 6 <= length) {
            in.seek(pos);
            int words = in.readInt();
            int function = in.readUShort();
            if (function == 0 || words < 3) {
                return;
            }
            // A 10-word record starting at byte 18 ends at byte 38.
            int end = pos + words * 2;
            switch (function) {
                case 0x001E:
                    dc.saveDC();
                    break;
                case 0x0127: {
                    int n = in.readShort();
                    // A negative count restores the context once per step, each time with -1; zero
                    // or more is passed on as is.
                    if (n < 0) {
                        for (int i = 0; i < -n; i++) {
                            dc.restoreDC(-1);
                        }
                    } else {
                        dc.restoreDC(n);
                    }
                    break;
                }
                case 0x0102:
                    dc.setBKMode(in.readUShort());
                    break;
                case 0x0103:
                    dc.setMapMode(in.readUShort());
                    break;
                case 0x0104:
                    dc.setROP2(in.readUShort());
                    break;
                case 0x0106:
                    dc.setPolyFillMode(in.readUShort());
                    break;
                case 0x012E:
                    dc.setTextAlign(in.readUShort());
                    break;
                case 0x0201:
                    dc.setBKColor(dc.changeColor(colorRef(in.readInt())));
                    break;
                case 0x0209:
                    dc.setTextColor(dc.changeColor(colorRef(in.readInt())));
                    break;
                case 0x020B: {
                    int y = in.readShort();
                    dc.setWindowOrg(in.readShort(), y);
                    break;
                }
                case 0x020C: {
                    int h = in.readShort();
                    int w = in.readShort();
                    // A zero extent on either axis is ignored, leaving the current extent in
                    // place.
                    if (w != 0 && h != 0) {
                        dc.setWindowExt(w, h);
                    }
                    break;
                }
                case 0x020F: {
                    int yOff = in.readShort();
                    dc.offsetWindowOrg(in.readShort(), yOff);
                    break;
                }
                case 0x0410: {
                    int yd = in.readShort();
                    int yn = in.readShort();
                    int xd = in.readShort();
                    int xn = in.readShort();
                    // Parameters arrive as y denominator, y numerator, x denominator, x numerator;
                    // a zero denominator skips the record.
                    if (xd != 0 && yd != 0) {
                        dc.scaleWindowExt(xd, xn, yd, yn);
                    }
                    break;
                }
                case 0x0214: {
                    int y = in.readShort();
                    dc.moveTo(in.readShort(), y);
                    break;
                }
                case 0x0213: {
                    int y = in.readShort();
                    int x = in.readShort();
                    // The line runs from the current position to the given point, which then
                    // becomes the current position.
                    com.android.java.awt.Point p = dc.getCurrentPos();
                    draw(g, dc, new Line2D.Double(sx(dc, p.x), sy(dc, p.y), sx(dc, x), sy(dc, y)));
                    dc.moveTo(x, y);
                    break;
                }
                case 0x041B:
                case 0x0418: {
                    int b = in.readShort();
                    int r = in.readShort();
                    int t = in.readShort();
                    int l = in.readShort();
                    Rectangle2D box = rect(dc, l, t, r, b);
                    // The same four values make either a rectangle or the ellipse inscribed in it;
                    // both are filled before being outlined.
                    Shape s = function == 0x041B ? box
                            : new Ellipse2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight());
                    fill(g, dc, s);
                    draw(g, dc, s);
                    break;
                }
                case 0x061C: {
                    int h = in.readShort();
                    int w = in.readShort();
                    int b = in.readShort();
                    int r = in.readShort();
                    int t = in.readShort();
                    int l = in.readShort();
                    Rectangle2D box = rect(dc, l, t, r, b);
                    // Corner sizes are lengths, so each is mapped as its difference from the
                    // mapped origin: only the scale applies, not the window offset.
                    Shape s = new RoundRectangle2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight(),
                            Math.abs(sx(dc, w) - sx(dc, 0)), Math.abs(sy(dc, h) - sy(dc, 0)));
                    fill(g, dc, s);
                    draw(g, dc, s);
                    break;
                }
                case 0x0817:
                case 0x081A:
                case 0x0830: {
                    int ye = in.readShort();
                    int xe = in.readShort();
                    int ys = in.readShort();
                    int xs = in.readShort();
                    int b = in.readShort();
                    int r = in.readShort();
                    int t = in.readShort();
                    int l = in.readShort();
                    Rectangle2D box = rect(dc, l, t, r, b);
                    double cx = box.getCenterX();
                    double cy = box.getCenterY();
                    // Angles run from the box centre to each radial point with the y difference
                    // inverted, because device y grows downward while Arc2D measures
                    // counter-clockwise. The extent sweeps counter-clockwise from start to end:
                    // start 0 and end 90 give 90, end -90 gives 270, and equal points give a full
                    // 360.
                    double a1 = Math.toDegrees(Math.atan2(cy - sy(dc, ys), sx(dc, xs) - cx));
                    double a2 = Math.toDegrees(Math.atan2(cy - sy(dc, ye), sx(dc, xe) - cx));
                    double extent = a2 - a1;
                    if (extent <= 0) {
                        extent += 360;
                    }
                    // One parameter layout serves three shapes: an open arc that is only outlined,
                    // and a pie and a chord that are filled and then outlined.
                    int type = function == 0x0817 ? Arc2D.OPEN : function == 0x081A ? Arc2D.PIE : Arc2D.CHORD;
                    Arc2D arc = new Arc2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight(), a1, extent,
                            type);
                    if (type != Arc2D.OPEN) {
                        fill(g, dc, arc);
                    }
                    draw(g, dc, arc);
                    break;
                }
                case 0x0324:
                case 0x0325: {
                    int n = in.readShort();
                    // Of the two point-list records, one is closed and filled, the other left open
                    // and only outlined.
                    GeneralPath path = poly(dc, n, function == 0x0324);
                    if (function == 0x0324) {
                        fill(g, dc, path);
                    }
                    draw(g, dc, path);
                    break;
                }
                case 0x0538: {
                    // All polygon counts come first, then each polygon's points in turn; every
                    // polygon is closed and appended without joining the previous one, so the
                    // winding rule decides where they overlap when filled.
                    int polys = in.readUShort();
                    int[] counts = new int[polys];
                    for (int i = 0; i < polys; i++) {
                        counts[i] = in.readUShort();
                    }
                    GeneralPath all = new GeneralPath(dc.getPolyFillMode() == 2 ? GeneralPath.WIND_NON_ZERO
                            : GeneralPath.WIND_EVEN_ODD);
                    for (int c : counts) {
                        all.append(poly(dc, c, true), false);
                    }
                    fill(g, dc, all);
                    draw(g, dc, all);
                    break;
                }
                case 0x02FA: {
                    // Only the x size becomes the pen width; the y value is read past.
                    int style = in.readUShort();
                    int w = in.readShort();
                    in.readShort();
                    Color c = dc.changeColor(colorRef(in.readInt()));
                    dc.createObject(new GdiPen(style, w, c));
                    break;
                }
                case 0x02FC: {
                    int style = in.readUShort();
                    Color c = dc.changeColor(colorRef(in.readInt()));
                    int hatch = in.readUShort();
                    dc.createObject(new GdiBrush(style, c, hatch));
                    break;
                }
                case 0x02FB:
                    // GdiFont reads its own parameters, given the record's size in words.
                    dc.createObject(new GdiFont(in, words));
                    break;
                // The bitmap info follows the style and one skipped field; its bit count lies 14
                // bytes in and its colour count 32 bytes in, giving the palette size as image()
                // does. The stream is rewound so BitMap reads the info header itself, with the
                // bits running to the record's end.
                case 0x0142: {
                    int style = in.readUShort();
                    in.readUShort();
                    int bmiStart = in.getFilePointer();
                    in.seek(bmiStart + 14);
                    int bitCount = in.readUShort();
                    in.seek(bmiStart + 32);
                    int colors = in.readInt();
                    int entries = bitCount <= 8 ? (colors > 0 ? colors : 1 << bitCount) : 0;
                    in.seek(bmiStart);
                    BitMap bitmap = new BitMap(in, 40 + entries * 4, end - bmiStart - 40 - entries * 4);
                    bitmap.readEmfBitMapInfo();
                    dc.createObject(new GdiBrush(style, bitmap));
                    break;
                }
                case 0x00F7:
                    dc.createObject(new GdiPalette());
                    break;
                // Leading region fields are read past; only the bounding box is kept, passed in
                // the order the constructor takes.
                case 0x06FF: {
                    in.readShort();
                    in.readShort();
                    in.readInt();
                    in.readShort();
                    in.readShort();
                    in.readShort();
                    int l = in.readShort();
                    int t = in.readShort();
                    int r = in.readShort();
                    int b = in.readShort();
                    dc.createObject(new GdiRegion(b, r, t, l));
                    break;
                }
                case 0x012D:
                    dc.selectObject(in.readUShort(), g);
                    break;
                case 0x01F0:
                    dc.deleteObject(in.readUShort());
                    break;
                // The byte count comes first; an odd count is followed by one padding byte, so the
                // y and x after the string start on a 16-bit boundary.
                case 0x0521: {
                    int n = in.readShort();
                    byte[] s = new byte[Math.max(0, n)];
                    in.readArray(s, 0, s.length);
                    if ((n & 1) != 0) {
                        in.readByte();
                    }
                    int y = in.readShort();
                    text(g, dc, in.readShort(), y, s);
                    break;
                }
                case 0x0A32: {
                    int y = in.readShort();
                    int x = in.readShort();
                    int n = in.readShort();
                    int opts = in.readUShort();
                    // When either bit of 6 is set in the options, a rectangle of four values
                    // precedes the string and is read past.
                    if ((opts & 0x0006) != 0) {
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                    }
                    byte[] s = new byte[Math.max(0, n)];
                    in.readArray(s, 0, s.length);
                    text(g, dc, x, y, s);
                    break;
                }
                // Each of the three bitmap records reads past its leading fields, takes
                // destination height, width, y and x, and leaves the stream at the bitmap for
                // image() to read.
                case 0x0F43: {
                    in.readInt();
                    in.readUShort();
                    in.readShort();
                    in.readShort();
                    in.readShort();
                    in.readShort();
                    int dh = in.readShort();
                    int dw = in.readShort();
                    int dy = in.readShort();
                    int dx = in.readShort();
                    image(g, dc, end, dx, dy, dw, dh);
                    break;
                }
                case 0x0B41: {
                    in.readInt();
                    in.readShort();
                    in.readShort();
                    in.readShort();
                    in.readShort();
                    int dh = in.readShort();
                    int dw = in.readShort();
                    int dy = in.readShort();
                    int dx = in.readShort();
                    // Only a record longer than 14 words goes on to draw, so one made of just its
                    // fixed fields draws nothing; the next case does the same at 12 words.
                    if (words > 14) {
                        image(g, dc, end, dx, dy, dw, dh);
                    }
                    break;
                }
                case 0x0940: {
                    in.readInt();
                    in.readShort();
                    in.readShort();
                    int h = in.readShort();
                    int w = in.readShort();
                    int dy = in.readShort();
                    int dx = in.readShort();
                    if (words > 12) {
                        image(g, dc, end, dx, dy, w, h);
                    }
                    break;
                }
                default:
                    break;
            }
            // Moving by the declared size rather than by what was read keeps playback aligned
            // however much a case consumed.
            pos = end;
        }
    }

    /**
     * Afterwards getImage returns null; the stream itself is only dropped, not closed here.
     */
    public void dispose() {
        header = null;
        in = null;
    }
}
