/*
 * Keeps the drawing state of a metafile device context: mapping mode, GDI pen, brush, font and
 * palette, clip area, transforms, path, colours and the current pen position. clone gives the copy
 * its own clip, GDI objects, transform, and window and viewport points and sizes, so later changes
 * to one environment do not show in the other. Coordinates pass through the adjust methods
 * unchanged, and the window and viewport fall back to the header's frame and bounds until both an
 * origin and a size are set.
 */
package emo.commonkit.image.plugin.emf;

import com.android.java.awt.Paint;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Color;
import com.android.java.awt.Stroke;
import com.android.java.awt.Dimension;

import emo.commonkit.image.plugin.wmf.BasicBrush;
import emo.commonkit.image.plugin.wmf.BasicFont;
import emo.commonkit.image.plugin.wmf.BasicPen;
import emo.commonkit.image.plugin.wmf.GdiPalette;
import emo.commonkit.image.plugin.wmf.IDCEnvironment;
import emo.commonkit.image.plugin.wmf.MFHeader;

import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Area;
import com.android.java.awt.geom.GeneralPath;

/**
 * save the device context's memory
 */
public final class DCEnvironment implements Cloneable, IDCEnvironment{

    protected int mapMode;
    protected Rectangle mfBounds;
    protected Rectangle mfFrame;
    protected AffineTransform transform_g2;
    protected Paint paint;
    protected Area clip;
    protected BasicPen gdiPen;
    protected BasicBrush gdiBrush;
    protected BasicFont gdiFont;
    protected GdiPalette gdiPalette;
    protected Stroke stroke;
    protected AffineTransform pathTransform;
    protected GeneralPath path;
    protected MFHeader header;
    protected int rop2Mode;
    protected int bkMode = 2;
    protected Color bkColor;
    protected Color textColor;
    protected int textAlign;
    protected int scaleMode;
    protected int stretchBltMode;
    protected boolean useCreatePen;
    protected Point windowOrigin = null;
    protected Point viewportOrigin = null;
    protected Dimension windowSize = null;
    protected Dimension viewportSize = null;
    protected int polyFillMode;
    protected double mapXRate = 1.0;
    protected double mapYRate = 1.0;
    protected int meterLimit;
    protected int arcDirection = 1;
    public int lastX;
    public int lastY;
    public int windingRule;

    /**changeColor for change reseau color*/
    private Color[] changeColor;

    /**
     * Starts from a shallow field copy and then swaps in fresh objects for the mutable members;
     * fields not swapped, such as paint, stroke and the colours, stay shared by both environments.
     */
    @Override
    public DCEnvironment clone() {
        try {
            DCEnvironment dc = (DCEnvironment)super.clone();
            // Rebuilds the clip through a GeneralPath so the new Area shares no geometry with this
            // one.
            if (clip != null)
                dc.clip = new Area(new GeneralPath(clip));
            if (gdiBrush != null)
                dc.gdiBrush = gdiBrush.clone();
            if (gdiFont != null)
                dc.gdiFont = gdiFont.clone();
            if (gdiPalette != null)
                dc.gdiPalette = gdiPalette.clone();
            if (gdiPen != null)
                dc.gdiPen = gdiPen.clone();            

            dc.transform_g2 = (AffineTransform)transform_g2.clone();

            // The copy's mfBounds and mfFrame come from the header rather than from this
            // environment's own fields, and are set only when a header is present.
            if (header != null) {
                dc.mfBounds = (Rectangle)header.getMFBounds().clone();
                dc.mfFrame = (Rectangle)header.getMFFrame().clone();
            }

            if (pathTransform != null)
                dc.pathTransform = (AffineTransform)pathTransform.clone();
            if (path != null)
                path = new GeneralPath(path);
            if (windowOrigin != null) 
                dc.windowOrigin = new Point(windowOrigin);
            if (viewportOrigin != null) 
                dc.viewportOrigin = new Point(viewportOrigin);
            if (windowSize != null) 
                dc.windowSize = new Dimension(windowSize);
            if (viewportSize != null) 
                dc.viewportSize = new Dimension(viewportSize);
            
            return dc;
        } catch (CloneNotSupportedException e) {
        }

        return null;
    }

    DCEnvironment() {
    }

    /**
     * Logical coordinates come back as they are, with no scaling or offset; the underscore
     * variants do the same but return a double.
     */
    @Override
    public int adjustX(int x) {
        return x;
    }

    @Override
    public double adjustX_(int x) {
        return x;
    }

    @Override
    public int adjustY(int y) {
        return y;
    }

    @Override
    public double adjustY_(int y) {
        return y;
    }

    /**
     * Reads changeColor as pairs, with a source colour at each even index and its replacement at
     * the next odd index, and returns the replacement for the first matching source. For example,
     * with {red, blue, green, black}, green gives black; a colour that matches no source, or any
     * colour when the array is null, is returned unchanged.
     */
    @Override
    public Color changeColor(Color color) {
        Color[] changeColor = getChangeColor();
        int index = 0;
        if (changeColor != null) {
            for (int i = 0, len = changeColor.length; i < len; i += 2) {
                if (color.equals(changeColor[i])) {
                    index = i + 1;
                    return changeColor[index];
                }
            }
        }

        return color;
    }

    @Override
    public Color getBKColor() {
        return bkColor;
    }

    @Override
    public int getBKMode() {
        return bkMode;
    }

    @Override
    public Color[] getChangeColor() {
        return changeColor;
    }

    @Override
    public BasicBrush getCurrentBrush() {
        return gdiBrush;
    }

    /**
     * A new Point is built on every call, so callers can change it without moving lastX and lastY.
     */
    @Override
    public Point getCurrentPos() {
        return new Point(lastX, lastY);
    }

    @Override
    public int getTextAlign() {
        return textAlign;
    }

    @Override
    public Color getTextColor() {
        return textColor;
    }

    /**
     * The viewport is built from origin and size only when both are set; otherwise this returns
     * whatever the header gives as its bounds.
     */
    @Override
    public Rectangle getViewport() {
        if (viewportOrigin != null && viewportSize != null) {
            return new Rectangle(viewportOrigin, viewportSize);
        }

        return header.getMFBounds();
    }

    /**
     * Uses the same fallback as getViewport, but with the window origin and size and the header's
     * frame.
     */
    @Override
    public Rectangle getWindow() {
        if (windowOrigin != null && windowSize != null) {
            return new Rectangle(windowOrigin, windowSize);
        }

        return header.getMFFrame();
    }

    @Override
    public void moveTo(int x, int y) {
        lastX = x;
        lastY = y;
    }

    @Override
    public void setChangeColor(Color[] color) {
        this.changeColor = color;
    }

    @Override
    public void setCurrentFont(BasicFont f) {
    }

    @Override
    public void setCurrentPen(BasicPen pen) {
    }
}
