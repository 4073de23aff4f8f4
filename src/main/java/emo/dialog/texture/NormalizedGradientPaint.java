package emo.dialog.texture;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;
import com.android.java.awt.PaintContext;
import com.android.java.awt.Rectangle;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.image.ColorModel;

/**
 * Unlike TextureGradientPaint, this takes one fraction fewer than colors, and the fractions are
 * rescaled to sum to 1.
 */
public final class NormalizedGradientPaint implements Paint {

    private int gradientType; // the gradient type, 0 to 3
    private int cycle;// the cycle method
    private Rectangle bounds; // the bounds
    private Color[] colors; // the color array
    private float[] fractions; // the fraction array

    /**
     * Creates a NormalizedGradientPaint with the given parameters.
     *
     * @param cycle the cycle method
     * @param gradientType the type
     * @param rect the bounds
     * @param fractions the fractions
     * @param colors the colors
     * @throws IllegalArgumentException if the length of fractions is not equal to length of colors -1
     *            or the length of colors is less than 2
     */
    public NormalizedGradientPaint(int cycle, int gradientType, Rectangle rect, float[] fractions, Color[] colors) {
        this(cycle, gradientType, rect, fractions, colors, false, false);
    }

    /**
     * Creates a NormalizedGradientPaint with the given parameters.
     *
     * @param cycle the cycle method
     * @param gradientType the gradient type
     * @param rect the bounds
     * @param fractions the fractions
     * @param colors the colors
     * @param ignoreAlpha unused
     * @param isClamped unused
     * @throws IllegalArgumentException if the length of fractions is not equal to length of colors -1
     *            or the length of colors is less than 2
     */
    public NormalizedGradientPaint(int cycle, int gradientType, Rectangle rect, float[] fractions,
                                   Color[] colors, boolean ignoreAlpha, boolean isClamped) {
        if (fractions == null
            || colors == null
            || (fractions.length != (colors.length - 1))
            || colors.length < 2) {
            throw new IllegalArgumentException();
        }

        setBounds(rect);
        // Cycle is stored as given, with no range check.
        this.cycle = cycle;
        setGradientType(gradientType);
        setFractions(fractions);
        setColors(colors);
    }

    /**
     * Returns the colors of this NormalizedGradientPaint
     *
     * @return the colors of this NormalizedGradientPaint
     */
    public Color[] getColors() {
        // This returns the internal array itself, so changes made by the caller alter this paint.
        return colors;
    }

    /**
     * Returns the bounds for this NormalizedGradientPaint
     *
     * @return the bounds for this NormalizedGradientPaint
     */
    public Rectangle getBounds() {
        // This returns the stored rectangle itself, which may be the one the caller passed in.
        return bounds;
    }

    /**
     * Returns the cycle method for this NormalizedGradientPaint.
     *
     * @return the cycle method
     */
    public int getCycle() {
        return cycle;
    }

    /**
     * Creates no paint context.
     *
     * @return null
     */
	@Override
	public PaintContext createContext(ColorModel cm,
			Rectangle deviceBounds, Rectangle2D userBounds,
			AffineTransform xform, RenderingHints hints) {
		return null;
	}

    /**
     * returns the fractions of this NormalizedGradientPaint
     *
     * @return the fractions of this NormalizedGradientPaint
     */
    public float[] getFractions() {
        // This returns the internal array itself, not a copy.
        return fractions;
    }

    /**
     * returns the gradient type for this NormalizedGradientPaint
     *
     * @return the gradient type for this NormalizedGradientPaint
     */
    public int getGradientType() {
        return gradientType;
    }

    /**
     * sets the colors for this NormalizedGradientPaint
     *
     * @param colors the colors for this NormalizedGradientPaint
     */
    public void setColors(Color[] colors) {
        this.colors = new Color[colors.length];
        System.arraycopy(colors, 0, this.colors, 0, colors.length);
    }

    /**
     * sets the bounds for this NormalizedGradientPaint
     *
     * @param bounds the bounds for this NormalizedGradientPaint
     */
    public void setBounds(Rectangle bounds) {
		// Same rule as TextureGradientPaint: zero-size or null bounds become 50x50 at the origin,
		// and a negative size is flipped in place, so y 5 with height -10 becomes y -5 with height
		// 10.
		if (bounds == null || bounds.width == 0 || bounds.height == 0) {
			bounds = new Rectangle(0, 0, 50, 50); 
		}
		this.bounds = bounds;
		if (bounds.width < 0) {
			bounds.x += bounds.width;
			bounds.width = -bounds.width;
		}
		if (bounds.height < 0) {
			bounds.y += bounds.height;
			bounds.height = -bounds.height;
		}
    }

    /**
     * sets the fractions for this NormalizedGradientPaint, scaled so that they sum to 1
     *
     * @param fractions the fractions for this NormalizedGradientPaint
     */
    public void setFractions(float[] fractions) {
        int length = fractions.length;
        float[] a = new float[length];
        System.arraycopy(fractions, 0, a, 0, fractions.length);
        // Each fraction is divided by the sum, so {1, 1, 2} becomes {0.25, 0.25, 0.5}. If the
        // fractions sum to zero, every entry becomes NaN, or an infinity where it is nonzero.
        float b = 0;
        for (int i = 0; i < length; i++) {
            b += a[i];
        }
        for (int i = 0; i < length; i++) {
            a[i] = a[i] / b;
        }
        this.fractions = a;
    }

    /**
     * sets the gradient type for this NormalizedGradientPaint; values outside 0 to 3 become 0
     *
     * @param gradientType the gradient type for this NormalizedGradientPaint
     */
    public void setGradientType(int gradientType) {
        if (gradientType < 0 || gradientType > 3) {
            gradientType = 0;
        }
        this.gradientType = gradientType;
    }

}
