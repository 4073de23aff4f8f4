package emo.commonkit.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.java.awt.Color;
import com.android.java.awt.image.BufferedImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Loads picture files for display: decodes the file (subsampled to about the size it is shown
 * at), crops and recolours it, and builds images from pixel arrays. Returns null for a missing or
 * undecodable file.
 */
public final class ImageKit {

    /** Pictures larger than this many pixels (width times height) are subsampled when decoded. */
    public static int biggestWidth = 4096;

    public static int biggestHeight = 4096;

    private ImageKit() {
    }

    /** The path as a file path: no "file:" scheme, forward slashes. */
    public static String getFormatPath(String path) {
        if (path == null) {
            return null;
        }
        String p = path;
        if (p.startsWith("file://")) {
            p = p.substring(7);
        } else if (p.startsWith("file:")) {
            p = p.substring(5);
        }
        return p.replace('\\', '/');
    }

    /** Whether both files exist and have the same bytes. */
    public static boolean compareFile(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        File fa = new File(getFormatPath(a));
        File fb = new File(getFormatPath(b));
        if (!fa.isFile() || !fb.isFile() || fa.length() != fb.length()) {
            return false;
        }
        try (InputStream ia = new FileInputStream(fa); InputStream ib = new FileInputStream(fb)) {
            byte[] x = new byte[8192];
            byte[] y = new byte[8192];
            int n;
            while ((n = ia.read(x)) > 0) {
                int m = 0;
                while (m < n) {
                    int r = ib.read(y, m, n - m);
                    if (r < 0) {
                        return false;
                    }
                    m += r;
                }
                if (!Arrays.equals(Arrays.copyOf(x, n), Arrays.copyOf(y, n))) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The power of two the source is divided by to come near the wanted size (1 for print). */
    public static int getSubsampling2(int wantedWidth, int wantedHeight, int srcWidth, int srcHeight, int print) {
        if (print != 0 || wantedWidth <= 0 || wantedHeight <= 0) {
            return 1;
        }
        int s = 1;
        while (srcWidth / (s * 2) >= wantedWidth && srcHeight / (s * 2) >= wantedHeight) {
            s *= 2;
        }
        return s;
    }

    /** The whole picture. */
    public static BufferedImage getImage(String path, boolean vector, Object options, boolean preview) {
        return getImage(path, vector, -1, -1, -1, preview, options);
    }

    /** The picture decoded for a view width by height (-1 the natural size). */
    public static BufferedImage getImage(String path, boolean vector, int width, int height, int hash,
            boolean print, Object book) {
        return decode(path, width, height, print);
    }

    /**
     * The picture cropped by cut (fractions of the width and height taken off the left, top, right
     * and bottom) with colours[0] replaced by colours[1].
     */
    public static BufferedImage getImage(String path, boolean vector, int width, int height, int hash,
            boolean print, Object book, double[] cut, Color[] colours) {
        BufferedImage image = decode(path, width, height, print);
        if (image == null) {
            return null;
        }
        Bitmap bitmap = image.getBitmap();
        if (cut != null && cut.length >= 4) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int x0 = (int) Math.round(w * Math.max(0, cut[0]));
            int y0 = (int) Math.round(h * Math.max(0, cut[1]));
            int x1 = w - (int) Math.round(w * Math.max(0, cut[2]));
            int y1 = h - (int) Math.round(h * Math.max(0, cut[3]));
            if (x1 > x0 && y1 > y0 && (x0 > 0 || y0 > 0 || x1 < w || y1 < h)) {
                bitmap = Bitmap.createBitmap(bitmap, x0, y0, x1 - x0, y1 - y0);
            }
        }
        if (colours != null && colours.length >= 2 && colours[0] != null && colours[1] != null) {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            int from = colours[0].getRGB();
            int to = colours[1].getRGB();
            int[] px = new int[copy.getWidth() * copy.getHeight()];
            copy.getPixels(px, 0, copy.getWidth(), 0, 0, copy.getWidth(), copy.getHeight());
            for (int i = 0; i < px.length; i++) {
                if ((px[i] | 0xff000000) == (from | 0xff000000)) {
                    px[i] = (px[i] & 0xff000000) | (to & 0xffffff);
                }
            }
            copy.setPixels(px, 0, copy.getWidth(), 0, 0, copy.getWidth(), copy.getHeight());
            bitmap = copy;
        }
        return new BufferedImage(bitmap, bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
    }

    /** An image of the given ARGB pixels, row by row. */
    public static BufferedImage createImage(int width, int height, int[] pixels) {
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return new BufferedImage(bitmap, width, height, BufferedImage.TYPE_INT_ARGB);
    }

    private static BufferedImage decode(String path, int width, int height, boolean print) {
        String p = getFormatPath(path);
        if (p == null || !new File(p).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(p, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = getSubsampling2(width, height, bounds.outWidth, bounds.outHeight, print ? 1 : 0);
        while ((long) (bounds.outWidth / sample) * (bounds.outHeight / sample) > (long) biggestWidth * biggestHeight) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(p, options);
        if (bitmap == null) {
            return null;
        }
        return new BufferedImage(bitmap, bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
    }

    /** The ARGB pixels of an image, row by row. */
    private static int[] pixelsOf(BufferedImage image) {
        Bitmap bitmap = image.getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    /**
     * Puts the pixels into dst when it is a mutable image of that size, else into a new image.
     */
    private static BufferedImage toImage(BufferedImage dst, int w, int h, int[] px) {
        if (dst != null && dst.getBitmap() != null && dst.getBitmap().isMutable()
                && dst.getBitmap().getWidth() == w && dst.getBitmap().getHeight() == h) {
            dst.getBitmap().setPixels(px, 0, w, 0, 0, w, h);
            return dst;
        }
        return createImage(w, h, px);
    }

    private static int clamp255(double v) {
        return v < 0 ? 0 : (v > 255 ? 255 : (int) (v + 0.5));
    }

    private static int luma(int argb) {
        return (int) (((argb >> 16) & 0xff) * 0.299 + ((argb >> 8) & 0xff) * 0.587 + (argb & 0xff) * 0.114);
    }

    /** A copy whose alpha is multiplied by opacity (0 clear .. 1 unchanged). */
    public static BufferedImage getTransparencyImage(BufferedImage image, float opacity) {
        if (image == null || image.getBitmap() == null) {
            return image;
        }
        int[] px = pixelsOf(image);
        for (int i = 0; i < px.length; i++) {
            int a = clamp255(((px[i] >>> 24) & 0xff) * opacity);
            px[i] = (a << 24) | (px[i] & 0xffffff);
        }
        return createImage(image.getBitmap().getWidth(), image.getBitmap().getHeight(), px);
    }

    /**
     * Crops and renders a picture in one pass. left, right, top and bottom are the fractions of the
     * width and height taken off each side. mode 1 turns it grey, mode 2 black and white (luminance
     * at or above half gives white). Each channel then becomes ((v - 127.5) * (1 + contrast) +
     * 127.5) * brightness, so contrast 0 and brightness 1 leave it unchanged. Pixels within
     * tolerance of transparentColor on every channel become transparent.
     */
    public static BufferedImage getCropRenderImage(BufferedImage src, BufferedImage dst, double left, double right,
            double top, double bottom, int mode, double contrast, double brightness, Color transparentColor,
            int tolerance) {
        if (src == null || src.getBitmap() == null) {
            return src;
        }
        Bitmap bitmap = src.getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int x0 = (int) Math.round(w * Math.max(0, left));
        int y0 = (int) Math.round(h * Math.max(0, top));
        int x1 = w - (int) Math.round(w * Math.max(0, right));
        int y1 = h - (int) Math.round(h * Math.max(0, bottom));
        if (x1 <= x0 || y1 <= y0) {
            return null;
        }
        int cw = x1 - x0;
        int ch = y1 - y0;
        int[] px = new int[cw * ch];
        bitmap.getPixels(px, 0, cw, x0, y0, cw, ch);
        boolean tone = contrast != 0 || brightness != 1;
        int tr = transparentColor == null ? 0 : transparentColor.getRed();
        int tg = transparentColor == null ? 0 : transparentColor.getGreen();
        int tb = transparentColor == null ? 0 : transparentColor.getBlue();
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int a = (c >>> 24) & 0xff;
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            if (transparentColor != null && Math.abs(r - tr) <= tolerance && Math.abs(g - tg) <= tolerance
                    && Math.abs(b - tb) <= tolerance) {
                px[i] = 0;
                continue;
            }
            if (mode == 1) {
                r = g = b = luma(c);
            } else if (mode == 2) {
                r = g = b = luma(c) >= 128 ? 255 : 0;
            }
            if (tone) {
                r = clamp255(((r - 127.5) * (1 + contrast) + 127.5) * brightness);
                g = clamp255(((g - 127.5) * (1 + contrast) + 127.5) * brightness);
                b = clamp255(((b - 127.5) * (1 + contrast) + 127.5) * brightness);
            }
            px[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        return toImage(dst, cw, ch, px);
    }

    /**
     * Sharpens (amount above 0) or softens (below 0) a picture: each pixel moves away from, or
     * towards, the mean of its eight neighbours by amount (-1 .. 1).
     */
    public static BufferedImage getSmoothSharpImage(BufferedImage image, BufferedImage dst, float amount) {
        if (image == null || image.getBitmap() == null || amount == 0) {
            return image;
        }
        int w = image.getBitmap().getWidth();
        int h = image.getBitmap().getHeight();
        int[] src = pixelsOf(image);
        int[] px = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = src[y * w + x];
                int sr = 0;
                int sg = 0;
                int sb = 0;
                int n = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = x + dx;
                        int yy = y + dy;
                        if ((dx != 0 || dy != 0) && xx >= 0 && yy >= 0 && xx < w && yy < h) {
                            int o = src[yy * w + xx];
                            sr += (o >> 16) & 0xff;
                            sg += (o >> 8) & 0xff;
                            sb += o & 0xff;
                            n++;
                        }
                    }
                }
                if (n == 0) {
                    px[y * w + x] = c;
                    continue;
                }
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                px[y * w + x] = (c & 0xff000000) | (clamp255(r + amount * (r - sr / (double) n)) << 16)
                        | (clamp255(g + amount * (g - sg / (double) n)) << 8) | clamp255(b + amount * (b - sb / (double) n));
            }
        }
        return toImage(dst, w, h, px);
    }

    /** Scales the colourfulness: 0 grey, 1 unchanged, above 1 more saturated. */
    public static BufferedImage getSaturationImage(BufferedImage image, BufferedImage dst, double saturation) {
        if (image == null || image.getBitmap() == null) {
            return image;
        }
        int[] px = pixelsOf(image);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int l = luma(c);
            px[i] = (c & 0xff000000) | (clamp255(l + (((c >> 16) & 0xff) - l) * saturation) << 16)
                    | (clamp255(l + (((c >> 8) & 0xff) - l) * saturation) << 8) | clamp255(l + ((c & 0xff) - l) * saturation);
        }
        return toImage(dst, image.getBitmap().getWidth(), image.getBitmap().getHeight(), px);
    }

    /** The RGB of a black body at the given colour temperature, each channel 0..255. */
    private static double[] kelvinToRgb(int kelvin) {
        double t = Math.max(1000, Math.min(40000, kelvin)) / 100.0;
        double r;
        double g;
        double b;
        if (t <= 66) {
            r = 255;
            g = 99.4708025861 * Math.log(t) - 161.1195681661;
            b = t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        } else {
            r = 329.698727446 * Math.pow(t - 60, -0.1332047592);
            g = 288.1221695283 * Math.pow(t - 60, -0.0755148492);
            b = 255;
        }
        return new double[]{Math.max(1, Math.min(255, r)), Math.max(1, Math.min(255, g)), Math.max(1, Math.min(255, b))};
    }

    /**
     * Shifts the colour temperature: each channel is scaled by the white of the given temperature
     * over the white of 6500 K, so lower values warm the picture and higher values cool it.
     */
    public static BufferedImage getTemperatureImage(BufferedImage image, BufferedImage dst, int kelvin) {
        if (image == null || image.getBitmap() == null) {
            return image;
        }
        double[] to = kelvinToRgb(kelvin);
        double[] from = kelvinToRgb(6500);
        double fr = to[0] / from[0];
        double fg = to[1] / from[1];
        double fb = to[2] / from[2];
        int[] px = pixelsOf(image);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = (c & 0xff000000) | (clamp255(((c >> 16) & 0xff) * fr) << 16)
                    | (clamp255(((c >> 8) & 0xff) * fg) << 8) | clamp255((c & 0xff) * fb);
        }
        return toImage(dst, image.getBitmap().getWidth(), image.getBitmap().getHeight(), px);
    }

    /**
     * A duotone of the picture by its luminance: mode 0 runs from black (dark) to rgb (light),
     * mode 1 from rgb (dark) to white (light). Other modes leave it unchanged.
     */
    public static BufferedImage getRecolorImage(BufferedImage image, BufferedImage dst, int mode, int rgb) {
        if (image == null || image.getBitmap() == null || (mode != 0 && mode != 1)) {
            return image;
        }
        int cr = (rgb >> 16) & 0xff;
        int cg = (rgb >> 8) & 0xff;
        int cb = rgb & 0xff;
        int[] px = pixelsOf(image);
        for (int i = 0; i < px.length; i++) {
            double l = luma(px[i]) / 255.0;
            int r;
            int g;
            int b;
            if (mode == 0) {
                r = clamp255(cr * l);
                g = clamp255(cg * l);
                b = clamp255(cb * l);
            } else {
                r = clamp255(cr + (255 - cr) * l);
                g = clamp255(cg + (255 - cg) * l);
                b = clamp255(cb + (255 - cb) * l);
            }
            px[i] = (px[i] & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        return toImage(dst, image.getBitmap().getWidth(), image.getBitmap().getHeight(), px);
    }

    /**
     * The picture drawn at width by height into dst (a new image when dst is null) and tinted with
     * color: dark parts stay dark and light parts take the colour.
     */
    public static BufferedImage getColorImage(BufferedImage back, BufferedImage dst, int width, int height,
            Color color) {
        if (back == null || back.getBitmap() == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(back.getBitmap(), width, height, true);
        BufferedImage sized = new BufferedImage(scaled, width, height, BufferedImage.TYPE_INT_ARGB);
        return getRecolorImage(sized, dst, 0, color == null ? 0xffffff : color.getRGB());
    }

    /** The picture scaled by sx and sy (at least one pixel each way). */
    public static BufferedImage scaleImage(BufferedImage image, double sx, double sy) {
        if (image == null || image.getBitmap() == null) {
            return image;
        }
        int w = Math.max(1, (int) Math.round(image.getBitmap().getWidth() * sx));
        int h = Math.max(1, (int) Math.round(image.getBitmap().getHeight() * sy));
        Bitmap scaled = Bitmap.createScaledBitmap(image.getBitmap(), w, h, true);
        return new BufferedImage(scaled, w, h, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Two silhouettes of src: its shape (alpha) filled with first and with second, each colour's
     * alpha applied. dst1 and dst2 are reused when they have src's size. A null colour gives a null
     * entry.
     */
    public static BufferedImage[] getShadowImage(BufferedImage src, BufferedImage dst1, Color first,
            BufferedImage dst2, Color second) {
        BufferedImage[] result = new BufferedImage[2];
        if (src == null || src.getBitmap() == null) {
            return result;
        }
        int w = src.getBitmap().getWidth();
        int h = src.getBitmap().getHeight();
        int[] mask = pixelsOf(src);
        Color[] colors = {first, second};
        BufferedImage[] targets = {dst1, dst2};
        for (int k = 0; k < 2; k++) {
            if (colors[k] == null) {
                continue;
            }
            int rgb = colors[k].getRGB() & 0xffffff;
            int ca = colors[k].getAlpha();
            int[] px = new int[mask.length];
            for (int i = 0; i < px.length; i++) {
                px[i] = ((((mask[i] >>> 24) & 0xff) * ca / 255) << 24) | rgb;
            }
            result[k] = toImage(targets[k], w, h, px);
        }
        return result;
    }

    /**
     * Writes the picture flipped horizontally and/or vertically to a PNG beside the temporary
     * files and gives its path; null when there is no image or it cannot be written.
     */
    public static String getFlipSrcImage(String path, BufferedImage image, boolean horizontal, boolean vertical) {
        if (image == null || image.getBitmap() == null) {
            return null;
        }
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        Bitmap src = image.getBitmap();
        Bitmap flipped = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        try {
            String name = path == null ? "picture" : new File(getFormatPath(path)).getName();
            File out = File.createTempFile("flip_" + name.replaceAll("[^A-Za-z0-9_]", "_") + "_", ".png");
            try (java.io.FileOutputStream os = new java.io.FileOutputStream(out)) {
                flipped.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            return out.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /** Decodes a picture file at width by height (0 or less: its own size). */
    public static BufferedImage getImage1(String path, int width, int height, boolean print, Object options,
            Object book) {
        return decode(path, width > 0 ? width : -1, height > 0 ? height : -1, print);
    }

    /** src drawn in grey (luminance) into dst of the same size, keeping alpha when keepAlpha. */
    public static BufferedImage toGrayscale(BufferedImage src, BufferedImage dst, boolean keepAlpha) {
        if (src == null || src.getBitmap() == null) {
            return dst;
        }
        int[] px = pixelsOf(src);
        for (int i = 0; i < px.length; i++) {
            int l = luma(px[i]);
            px[i] = (keepAlpha ? px[i] & 0xff000000 : 0xff000000) | (l << 16) | (l << 8) | l;
        }
        return toImage(dst, src.getBitmap().getWidth(), src.getBitmap().getHeight(), px);
    }
}
