package emo.graphics.function;

import com.android.java.awt.Color;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Rectangle2D;

/**
 * The geometry of a shape's outer shadow and reflection: the transform that carries the shape's
 * outline onto its shadow (scaled about the shape's centre, skewed, then offset) or onto its
 * reflection (mirrored below the bottom edge, a gap further down).
 */
public class EffectTransformer {

    private int shadowType;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float skewX;
    private float skewY;
    private float offsetX;
    private float offsetY;

    private int reflectionType;
    private float reflectionGap;

    /**
     * The shadow settings: type (1 outer shadow), mode, colour, transparency, scale (1 the
     * shape's own size; 0 counts as 1), skew in degrees, x offset, angle, y offset and blur.
     */
    public void setShadow(int type, int mode, Color color, int transparency, float scale, float skewX, float skewY,
                          float offsetX, float angle, float offsetY, float blur) {
        shadowType = type;
        this.scaleX = scale == 0 ? 1f : scale;
        this.scaleY = this.scaleX;
        this.skewX = skewX;
        this.skewY = skewY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /** The reflection settings: type (1 on), direction, transparency, size and gap. */
    public void setReflection(int type, int direction, float transparency, float size, float gap) {
        reflectionType = type;
        reflectionGap = gap;
    }

    /** The transform from the outline onto its shadow, or null when the shape has no shadow. */
    public AffineTransform getShadowTransform(Shape shape, boolean aboutCenter) {
        if (shadowType == 0 || shape == null) {
            return null;
        }
        Rectangle2D b = shape.getBounds2D();
        double cx = aboutCenter ? b.getCenterX() : b.getX();
        double cy = aboutCenter ? b.getCenterY() : b.getY();
        AffineTransform t = AffineTransform.getTranslateInstance(offsetX, offsetY);
        t.translate(cx, cy);
        t.shear(Math.tan(Math.toRadians(skewX)), Math.tan(Math.toRadians(skewY)));
        t.scale(scaleX, scaleY);
        t.translate(-cx, -cy);
        return t;
    }

    /** The transform from the outline onto its reflection below the bottom edge. */
    public AffineTransform getReflectionTransform(Shape shape, boolean withGap) {
        Rectangle2D b = shape == null ? new Rectangle2D.Double() : shape.getBounds2D();
        double bottom = b.getMaxY() + (withGap ? reflectionGap / 2 : 0);
        AffineTransform t = AffineTransform.getTranslateInstance(0, 2 * bottom);
        t.scale(1, -1);
        return t;
    }
}
