package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Paint;
import com.android.java.awt.TexturePaint;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.image.BufferedImage;

/**
 * A GDI brush (LOGBRUSH) of a metafile: style 0 solid, 1 null, 2 hatched, 3 pattern or
 * device-independent bitmap (its image); colour and hatch kind (0 horizontal, 1 vertical,
 * 2 forward diagonal, 3 backward diagonal, 4 cross, 5 diagonal cross).
 */
public class BasicBrush implements GdiObject {

    protected int lbStyle;
    protected Color lbColor;
    protected int lbHatch;
    private BufferedImage bitMap;

    public BasicBrush(int style, Color color, int hatch) {
        this.lbStyle = style;
        this.lbColor = color;
        this.lbHatch = hatch;
    }

    /** A pattern brush of the image (null until a bitmap brush makes its image). */
    public BasicBrush(BufferedImage image) {
        this.lbStyle = 3;
        this.bitMap = image;
        this.lbColor = Color.black;
    }

    public int getLbStyle() {
        return lbStyle;
    }

    public Color getLbColor() {
        return lbColor;
    }

    public int getLbHatch() {
        return lbHatch;
    }

    public boolean isDibBrush() {
        return bitMap != null;
    }

    public BufferedImage getBitMap() {
        return bitMap;
    }

    public void setBitMap(BufferedImage image) {
        this.bitMap = image;
    }

    @Override
    public int getGdiType() {
        return 0;
    }

    @Override
    public void selectObject(Graphics2D g2d, IDCEnvironment dc) {
        Paint p;
        if (bitMap != null) {
            p = new TexturePaint(bitMap, new Rectangle2D.Double(0, 0, bitMap.getWidth(), bitMap.getHeight()));
        } else if (lbStyle == 1) {
            p = new Color(0, true);
        } else {
            p = lbColor;
        }
        g2d.setPaint(p);
    }

    @Override
    public BasicBrush clone() {
        try {
            return (BasicBrush) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
