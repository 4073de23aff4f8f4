package emo.graphics.function;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.Point2D;

import emo.graphics.objects.SolidObject;

import java.util.Arrays;

/**
 * Builds the glow, outer shadow and reflection images of a shape from the image of the shape
 * itself (a {@link ShapeTransform} holding the rendered shape and its place in the view).
 */
public class EffectBuilder {

    private float glowSize;
    private int glowWeight;
    private Color glowColor;
    private int glowOpacity = 100;

    private int shadowType;
    private Color shadowColor = Color.gray;
    private int shadowOpacity = 100;
    private float shadowDistance;

    private int reflectionType;
    private float reflectionTransparency;
    private float reflectionGap;

    public void setGlowSize(int index, float size) {
        glowSize = size;
    }

    public void setGlow(int weight, Color color, int opacity, float shift) {
        glowWeight = weight;
        glowColor = color;
        glowOpacity = opacity;
    }

    /**
     * The shadow: type, mode, colour, opacity (percent), x and y scale, skews, blur radius, whether
     * it follows the object, and its distance (down and to the right).
     */
    public void setShadow(int type, int mode, Color color, int opacity, float scaleX, float scaleY, float skewX,
                          float skewY, float radius, float followObject, float distance) {
        shadowType = type;
        if (color != null) {
            shadowColor = color;
        }
        shadowOpacity = opacity;
        shadowDistance = distance;
    }

    public void setReflection(int type, int mode, float transparency, float size, float gap) {
        reflectionType = type;
        reflectionTransparency = transparency;
        reflectionGap = gap;
    }

    /** A key of the effect settings, for the image cache. */
    public int getKey() {
        return Arrays.hashCode(new Object[]{glowSize, glowWeight, glowColor, glowOpacity, shadowType, shadowColor,
                shadowOpacity, shadowDistance, reflectionType, reflectionTransparency, reflectionGap});
    }

    private static ShapeTransform copyFrame(ShapeTransform src, int width, int height) {
        ShapeTransform t = new ShapeTransform(width, height, src.getImageType());
        t.setStartX(src.getStartX());
        t.setStartY(src.getStartY());
        t.setAreaWidth(src.getAreaWidth());
        t.setAreaHeight(src.getAreaHeight());
        t.setDepth(src.getDepth());
        t.setRotation(src.getRotation());
        t.setScaleX(src.getScaleX());
        t.setScaleY(src.getScaleY());
        t.setSkewX(src.getSkewX());
        t.setSkewY(src.getSkewY());
        return t;
    }

    /** Lights the edge of the shape's outline on its image. */
    public void applyBevel(float angle, Shape path, ShapeTransform image, double sx, double sy) {
        Graphics2D g = (Graphics2D) image.getGraphics();
        g.translate(-image.getStartX() + image.getDepth(), -image.getStartY() + image.getRotation());
        g.setStroke(new BasicStroke(1f));
        g.setPaint(new Color(255, 255, 255, 96));
        g.draw(path);
        g.dispose();
    }

    /** The shape's image with the glow drawn around its outline underneath. */
    public ShapeTransform applyEdge(Shape path, ShapeTransform image) {
        if (glowSize <= 0 || glowColor == null) {
            return image;
        }
        ShapeTransform result = copyFrame(image, image.getWidth(), image.getHeight());
        Graphics2D g = (Graphics2D) result.getGraphics();
        g.translate(-image.getStartX() + image.getDepth(), -image.getStartY() + image.getRotation());
        g.setStroke(new BasicStroke(glowSize * 2));
        g.setPaint(new Color(glowColor.getRed(), glowColor.getGreen(), glowColor.getBlue(),
                Math.max(0, Math.min(255, glowOpacity * 255 / 100))));
        g.draw(path);
        g.translate(image.getStartX() - image.getDepth(), image.getStartY() - image.getRotation());
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return result;
    }

    /** The shadow image: the shape's image in the shadow colour, moved by the distance. */
    public ShapeTransform buildShadow(SolidObject obj, Shape path, ShapeTransform image, double sx, double sy,
                                     Point2D translate, boolean scaleShape, boolean scaleText, int shadeType, int backType,
                                     boolean status) {
        ShapeTransform result = copyFrame(image, image.getWidth(), image.getHeight());
        Canvas canvas = result.getCanvas();
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(android.graphics.Color.rgb(shadowColor.getRed(),
                shadowColor.getGreen(), shadowColor.getBlue()), PorterDuff.Mode.SRC_IN));
        paint.setAlpha(Math.max(0, Math.min(255, shadowOpacity * 255 / 100)));
        canvas.drawBitmap(image.getBitmap(), 0, 0, paint);
        int d = Math.round(shadowDistance * 0.7071f);
        result.setStartX(image.getStartX() + d);
        result.setStartY(image.getStartY() + d);
        return result;
    }

    /** The reflection image: the shape (and its shadow) mirrored below it, faded. */
    public ShapeTransform buildReflection(Shape path, ShapeTransform image, ShapeTransform shadow, boolean fade) {
        ShapeTransform result = copyFrame(image, image.getWidth(), image.getHeight());
        Canvas canvas = result.getCanvas();
        Matrix m = new Matrix();
        m.setScale(1, -1, 0, image.getHeight() / 2f);
        Paint paint = new Paint();
        float keep = 1f - Math.max(0f, Math.min(1f, reflectionTransparency > 1 ? reflectionTransparency / 100f
                : reflectionTransparency));
        paint.setAlpha(fade ? Math.round(128 * keep) : Math.round(255 * keep));
        Bitmap bitmap = image.getBitmap();
        canvas.drawBitmap(bitmap, m, paint);
        result.setStartY(image.getStartY() + image.getAreaHeight() + Math.round(reflectionGap));
        return result;
    }
}
