package emo.commonkit.image;

import com.android.java.awt.image.BufferedImage;

/**
 * Swaps one colour of a picture for another: every pixel whose red, green and blue equal the
 * source colour takes the target colour's, keeping its own alpha.
 */
public class RecolorFilter {
    private int source;
    private int target;

    /** The colour to replace. */
    public void setColor(int red, int green, int blue) {
        source = (red << 16) | (green << 8) | blue;
    }

    /** The replacement colour, as RGB (its alpha byte is ignored). */
    public void setColor2(int rgb) {
        target = rgb & 0xffffff;
    }

    /** The recoloured copy of src (dst is not used). */
    public BufferedImage filter(BufferedImage src, BufferedImage dst) {
        if (src == null || src.getBitmap() == null) {
            return src;
        }
        int w = src.getBitmap().getWidth();
        int h = src.getBitmap().getHeight();
        int[] px = new int[w * h];
        src.getBitmap().getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xffffff) == source) {
                px[i] = (px[i] & 0xff000000) | target;
            }
        }
        return ImageKit.createImage(w, h, px);
    }
}
