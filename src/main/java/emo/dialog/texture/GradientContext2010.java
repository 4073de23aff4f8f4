/*
 * Turns a TextureGradientPaint's settings into an Android Shader and reuses shaders for settings
 * seen before. getShader copies the paint's values into a new context; the constructor clamps the
 * type and converts each color through changeRGB with its contrast. The context is then looked up
 * by value in a shared weak-keyed cache, which relies on equals and hashCode. On a miss it builds
 * a LinearGradient, a RadialGradient, or a BitmapShader over a bitmap filled with gradient-shaded
 * triangles, places it on the bounds, and stores it in the cache.
 */
package emo.dialog.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;

import emo.fc.HsbColorConverter;

import java.io.Serializable;
import java.util.WeakHashMap;

import org.apache.harmony.misc.HashCode;

public class GradientContext2010 implements Serializable {
    /** gradient type: 0 linear, 1 radial, 2 advanced shape, otherwise vertical linear */
    private int gradientType;
    /** bounding rectangle */
    private int x, y, width, height;
    /** angle of a linear gradient, in degrees */
    int angle;
    /** direction for radial and advanced-shape gradients */
    int direction;
    /** gradient color array */
    int[] gradient;
    /** gradient factor */
    float[] factor;
    /** true when there are more than two colors */
    boolean isAdvance;

    /**
     * Only equals and hashCode read these two flags; no shader branch uses them, yet they still
     * keep cache entries apart.
     */
    private boolean isSpecial, isEllipse;

    /**
     * Shared by every call to getShader. Keys are compared by value, and because they are held
     * weakly an entry can be dropped after garbage collection and rebuilt on a later call.
     */
    static WeakHashMap<GradientContext2010, Shader> cache = new WeakHashMap<GradientContext2010, Shader>();

    public GradientContext2010(int gradientType, Rectangle bounds, int angle, int direction,
                               float[] factor, Color[] colors, int[] contrast,
                               boolean isSpecial, boolean isEllipse) {
        // Types outside 0 to 3 fall back to linear, so getShader's final branch is reached only
        // for type 3.
        if (gradientType < 0 || gradientType > 3) {
            gradientType = 0;
        }
        this.gradientType = gradientType;
        this.angle = angle;
        this.direction = direction;
        this.isSpecial = isSpecial;
        this.isEllipse = isEllipse;
        this.x = bounds.x;
        this.y = bounds.y;
        this.width = bounds.width;
        this.height = bounds.height;
        // If factor or colors is null, factor and gradient stay null and isAdvance stays false.
        if (factor != null && colors != null) {
            int length1 = factor == null? 0:factor.length;
            int length2 = colors == null? 0:colors.length;
            int length3 = contrast == null? 0:contrast.length;
            // isAdvance needs more than two colors and at least two factors; three colors with
            // three factors set it, two colors never do.
            if (length2 > 2 && length1 > 1) {
                isAdvance = true;
            }
            this.factor = factor;
            if (factor != null && colors != null) {
                int length = factor.length;
                length2 = colors.length;
                // Colors and factors must pair one to one; on a mismatch gradient stays null,
                // although factor has already been stored.
                if(length2 != length) {
                    return;
                }
                gradient = new int[length2];
                for(int i=0; i<length2; i++){
                    // A contrast array shorter than colors is allowed; colors past its end use
                    // contrast 0 and pass through unchanged.
                    gradient[i] = changeRGB(
                            colors[i].getRGB(),
                            i < length3 ? contrast[i] : 0);
                }
            }
        }
    }

    /**
     * Replaces the color's brightness with a value set by contrast alone, keeping hue, saturation
     * and alpha; the original brightness plays no part.
     */
    public static int changeRGB(int color, int contrast) {
        // Zero is the no-change case and returns the color exactly as given, alpha included.
        if (contrast == 0) {
            return color;
        }
        int a = color & 0xff000000;
        // Contrast is clamped to -100..100 before mapping, so 250 acts like 100.
        if (contrast < -100) {
            contrast = -100;
        } else if (contrast > 100) {
            contrast = 100;
        }
        Color col = new Color(color);
        float[] hsb = HsbColorConverter.toHsb(col);
        // Maps contrast linearly: -100 gives 0, 100 gives 255, and 50 gives 150 * 255 / 200 =
        // 191.25.
        hsb[2] = ((contrast + 100) * 255.0f) / 200;
        col = HsbColorConverter.toColor(hsb[0], hsb[1], hsb[2]);
        // The original alpha byte is put back over the converted red, green and blue; the
        // converted color's alpha is not used.
        return a | col.getRed() << 16 | col.getGreen() << 8
                | col.getBlue();
    }


    /**
     * Returns a shader in the paint's own coordinates; identical settings return the same cached
     * instance, so callers share it.
     */
    public static Shader getShader(TextureGradientPaint paint) {
        GradientContext2010 context = new GradientContext2010(paint.getGradientType(),
                paint.getBounds(), paint.getAngle(), paint.getDirection(),
                paint.getFactor(), paint.getColors(), paint.getGradient(),
                paint.isSpecial(), paint.isEllipse());
        // A hit works only through value equality, since the freshly built context is never the
        // same object as a stored key.
        Shader shader = cache.get(context);
        if (shader != null) {
            return shader;
        }
        float startx = context.x;
        float starty = context.y;
        float endx = context.x + context.width;
        float endy = context.y + context.height;
        if (context.gradientType == 0) { // linear
            // The four axis angles are handled apart because tan or cot is infinite or zero there,
            // which the general formula below cannot use.
            if (context.angle == 0) {
                // 0 degrees runs left to right, 90 top to bottom, 180 right to left and 270 bottom
                // to top, each across the full width or height.
                shader = new LinearGradient(startx, starty, endx, starty,
                    context.gradient, context.factor, TileMode.CLAMP);
            } else if (context.angle == 90) {
                shader = new LinearGradient(startx, starty, startx, endy,
                        context.gradient, context.factor, TileMode.CLAMP);
            } else if (context.angle == 180) {
                shader = new LinearGradient(endx, starty, startx, starty,
                        context.gradient, context.factor, TileMode.CLAMP);
            } else if (context.angle == 270) {
                shader = new LinearGradient(startx, endy, startx, starty,
                        context.gradient, context.factor, TileMode.CLAMP);
            } else {
                // (x, y) is the vector from the start corner to the opposite corner with its y
                // negated for the formula. Each quadrant flips signs and moves the start to the
                // corner the gradient leaves from, such as the top-right corner for 90 to 180.
                int x = context.width;
                int y = -context.height;
                double x0 = startx;
                double y0 = starty;
                if (context.angle > 90 && context.angle < 180) {
                    x = -x;
                    x0 = endx;
                } else if (context.angle > 180 && context.angle < 270) {
                    x = -x;
                    y = -y;
                    x0 = endx;
                    y0 = endy;
                } else if (context.angle > 270 && context.angle < 360) {
                    y = -y;
                    y0 = endy;
                }
                double rand = context.angle * Math.PI / 180;
                double cot = Math.tan(Math.PI / 2 - rand);
                double tan = Math.tan(rand);
                double x1, y1;
                // The end point is the foot of the perpendicular from the opposite corner onto the
                // line leaving the start at the given angle, so the two corners get the first and
                // last colors. For 30 degrees on a 100 by 100 box at (0, 0): cot 1.732, tan 0.577,
                // x * cot - y = 273.2, and dividing by 2.309 gives x1 118.3 and y1 68.3.
                x1 = (x * cot - y) / (cot + tan) + x0;
                y1 = tan * (x * cot - y) / (cot + tan) + y0;
                shader = new LinearGradient((float)x0, (float)y0, (float)x1, (float)y1,
                        context.gradient, context.factor, TileMode.CLAMP);
            }
        } else if (context.gradientType == 1) { // radial
            // The radius is the full diagonal, so a circle centered on a corner reaches the far
            // corner; a 30 by 40 box gives 50.
            float rand = (float) Math.sqrt(Math.pow(context.width, 2) + Math.pow(context.height, 2));
            // Directions 4, 5, 7 and 8 center the circle on a corner and 6 on the middle; any
            // other value leaves shader null, and that null is what gets returned.
            if (context.direction == 8) { // top-left corner
                shader = new RadialGradient(startx, starty, rand, context.gradient, context.factor, TileMode.CLAMP);
            } else if (context.direction == 7) { // top-right corner
                shader = new RadialGradient(endx, starty, rand, context.gradient, context.factor, TileMode.CLAMP);
            } else if (context.direction == 5) { // bottom-left corner
                shader = new RadialGradient(startx, endy, rand, context.gradient, context.factor, TileMode.CLAMP);
            } else if (context.direction == 4) { // bottom-right corner
                shader = new RadialGradient(endx, endy, rand, context.gradient, context.factor, TileMode.CLAMP);
            } else if (context.direction == 6) { // center
                float avgx = (startx + endx)/2;
                float avgy = (starty + endy)/2;
                // The centered case halves the diagonal, which is the distance from the center to
                // each corner; that is 25 for a 30 by 40 box.
                shader = new RadialGradient(avgx, avgy, rand/2, context.gradient, context.factor, TileMode.CLAMP);
            }
        } else if (context.gradientType == 2) { // advanced shape
            // Each advanced shape is painted once into a bitmap the size of the bounds, with
            // triangles each filled by its own linear gradient, then wrapped in a clamped
            // BitmapShader. Bitmap.createBitmap needs a positive width and height, which
            // TextureGradientPaint.setBounds arranges for rectangles passed through it.
            if (context.direction == 4) {
                // Direction 4 puts the first color at the bottom-right corner, shading upward
                // across the upper-right triangle and leftward across the lower-left one, so the
                // color bands bend at right angles around that corner.
                Bitmap bitmap = Bitmap.createBitmap(context.width, context.height,
                        Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                Path hpath = new Path();
                hpath.moveTo(0, 0);
                hpath.lineTo(context.width, 0);
                hpath.lineTo(context.width, context.height);
                hpath.close();
                Shader s = new LinearGradient(context.width, context.height, context.width, 0,
                        context.gradient, context.factor, TileMode.CLAMP);
                Paint p = new Paint();
                p.setShader(s);
                c.drawPath(hpath, p);
                Path vpath = new Path();
                vpath.moveTo(0, 0);
                vpath.lineTo(context.width, context.height);
                vpath.lineTo(0, context.height);
                vpath.close();
                s = new LinearGradient(context.width, context.height, 0, context.height,
                        context.gradient, context.factor, TileMode.CLAMP);
                p.setShader(s);
                c.drawPath(vpath, p);
                // Drawing took place in bitmap coordinates from (0, 0); the translation moves the
                // bitmap onto the bounds' top-left corner.
                shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.setTranslate(startx, starty);
                shader.setLocalMatrix(matrix);
            } else if (context.direction == 5) {
                // Direction 5 puts the first color at the bottom-left corner, shading upward
                // across the upper-left triangle and rightward across the lower-right one.
                Bitmap bitmap = Bitmap.createBitmap(context.width, context.height,
                        Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                Path hpath = new Path();
                hpath.moveTo(0, 0);
                hpath.lineTo(context.width, 0);
                hpath.lineTo(0, context.height);
                hpath.close();
                Shader s = new LinearGradient(0, context.height, 0, 0,
                        context.gradient, context.factor, TileMode.CLAMP);
                Paint p = new Paint();
                p.setShader(s);
                c.drawPath(hpath, p);
                Path vpath = new Path();
                vpath.moveTo(0, context.height);
                vpath.lineTo(context.width, 0);
                vpath.lineTo(context.width, context.height);
                vpath.close();
                s = new LinearGradient(0, 0, context.width, 0,
                        context.gradient, context.factor, TileMode.CLAMP);
                p.setShader(s);
                c.drawPath(vpath, p);
                shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.setTranslate(startx, starty);
                shader.setLocalMatrix(matrix);
            } else if (context.direction == 7) {
                // Direction 7 puts the first color at the top-right corner, shading leftward
                // across the upper-left triangle and downward across the lower-right one.
                Bitmap bitmap = Bitmap.createBitmap(context.width, context.height,
                        Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                Path hpath = new Path();
                hpath.moveTo(0, 0);
                hpath.lineTo(context.width, 0);
                hpath.lineTo(0, context.height);
                hpath.close();
                Shader s = new LinearGradient(context.width, 0, 0, 0,
                        context.gradient, context.factor, TileMode.CLAMP);
                Paint p = new Paint();
                p.setShader(s);
                c.drawPath(hpath, p);
                Path vpath = new Path();
                vpath.moveTo(0, context.height);
                vpath.lineTo(context.width, 0);
                vpath.lineTo(context.width, context.height);
                vpath.close();
                s = new LinearGradient(context.width, 0, context.width, context.height,
                        context.gradient, context.factor, TileMode.CLAMP);
                p.setShader(s);
                c.drawPath(vpath, p);
                shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.setTranslate(startx, starty);
                shader.setLocalMatrix(matrix);
            } else if (context.direction != 8) {
                // four triangles meeting at the center
                Bitmap bitmap = Bitmap.createBitmap(context.width, context.height,
                        Bitmap.Config.ARGB_8888);
                // Reached for any direction other than 4, 5, 7 and 8. Each triangle shades from
                // the center out to its own edge, so the first color sits at the center and the
                // last along all four edges.
                Canvas c = new Canvas(bitmap);
                Path hpath = new Path();
                hpath.moveTo(0, 0);
                hpath.lineTo(context.width, 0);
                // The center uses integer halves, so an odd width of 101 puts it at x 50.
                hpath.lineTo(context.width/2, context.height/2);
                hpath.close();
                Shader s = new LinearGradient(context.width/2, context.height/2, context.width/2, 0,
                        context.gradient, context.factor, TileMode.CLAMP);
                Paint p = new Paint();
                p.setShader(s);
                c.drawPath(hpath, p);
                Path xpath = new Path();
                xpath.moveTo(context.width, 0);
                xpath.lineTo(context.width, context.height);
                xpath.lineTo(context.width/2, context.height/2);
                xpath.close();
                s = new LinearGradient(context.width/2, context.height/2, context.width, context.height/2,
                        context.gradient, context.factor, TileMode.CLAMP);
                p.setShader(s);
                c.drawPath(xpath, p);
                Path spath = new Path();
                spath.moveTo(context.width, context.height);
                spath.lineTo(0, context.height);
                spath.lineTo(context.width/2, context.height/2);
                spath.close();
                s = new LinearGradient(context.width/2, context.height/2, context.width/2, context.height,
                        context.gradient, context.factor, TileMode.CLAMP);
                p.setShader(s);
                c.drawPath(spath, p);
                Path wpath = new Path();
                wpath.moveTo(0, 0);
                wpath.lineTo(context.width/2, context.height/2);
                wpath.lineTo(0, context.height);
                wpath.close();
                s = new LinearGradient(context.width/2, context.height/2, 0, context.height/2,
                        context.gradient, context.factor, TileMode.CLAMP);
                p.setShader(s);
                c.drawPath(wpath, p);
                shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.setTranslate(startx, starty);
                shader.setLocalMatrix(matrix);
            } else {
                // Direction 8 puts the first color at the top-left corner, shading rightward
                // across the upper-right triangle and downward across the lower-left one.
                Bitmap bitmap = Bitmap.createBitmap(context.width, context.height,
                        Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                Path path = new Path();
                path.moveTo(0, 0);
                path.lineTo(context.width, 0);
                path.lineTo(context.width, context.height);
                path.close();
                Shader s = new LinearGradient(0, 0, context.width, 0,
                        context.gradient, context.factor, TileMode.CLAMP);
                Paint p = new Paint();
                p.setShader(s);
                c.drawPath(path, p);
                Path vpath = new Path();
                vpath.moveTo(0, 0);
                vpath.lineTo(context.width, context.height);
                vpath.lineTo(0, context.height);
                vpath.close();
                s = new LinearGradient(0, 0, 0, context.height,
                        context.gradient, context.factor, TileMode.CLAMP);
                p.setShader(s);
                c.drawPath(vpath, p);
                shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.setTranslate(startx, starty);
                shader.setLocalMatrix(matrix);
            }
        } else {
            // Type 3 is a plain top-to-bottom linear gradient over the full height; angle and
            // direction are ignored.
            shader = new LinearGradient(startx, starty, startx, endy,
                    context.gradient, context.factor, TileMode.CLAMP);
        }
        cache.put(context, shader);
        return shader;
    }

    /**
     * Compares in stages and returns at the first mismatch: the two flags and the type, then the
     * bounds, then angle and direction with isAdvance set on both, then the array lengths, then
     * every color and factor exactly.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof GradientContext2010) {
            GradientContext2010 other = (GradientContext2010) obj;
            boolean a = false;
            if (other.isSpecial == this.isSpecial && other.isEllipse == isEllipse
                    && other.gradientType == gradientType) {
                a = true;
            }
            if (!a) return a;
            boolean b = false;
            if (a && other.x == x && other.y == y && other.width == width
                    && other.height == height) {
                b = true;
            }
            if (!b) return b;
            boolean c = false;
            if (b && other.angle == angle && other.direction == direction &&
                    other.isAdvance && isAdvance) {
                c = true;
            }
            if (!c) return c;
            boolean d = false;
            if (c && other.gradient.length == gradient.length &&
                    other.factor.length == factor.length) {
                d = true;
            }
            if (!d) return d;
            for (int i=0; i<gradient.length; i++) {
                d = d && other.gradient[i] == gradient[i];
                if (!d) break;
            }
            if (!d) return d;
            for (int k=0; k<factor.length; k++) {
                // Factors are compared with ==, so 0.5f and 0.50001f make different keys.
                d = d && other.factor[k] == factor[k];
                if (!d) break;
            }
            return d;
        }
        // Any other kind of object falls through to Object.equals, which compares identity and so
        // gives false, since the same-object case already returned.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes the fields that equals compares, in the same order, so equal contexts get equal
        // codes as the cache lookup requires.
        HashCode code = new HashCode();
        code.append(isSpecial).append(isEllipse).append(gradientType);
        code.append(x).append(y).append(width).append(height).append(angle)
                .append(direction).append(isAdvance)
                .append(gradient.length).append(factor.length);
        for (int i = 0; i < gradient.length; i++) {
            code.append(gradient[i]);
        }
        for (int i = 0; i < factor.length; i++) {
            code.append(factor[i]);
        }
        return code.hashCode();
    }

}
