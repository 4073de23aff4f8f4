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

    /** Bullet pictures are looked up like other pictures. */
    public static String bulletAdjust(String path) {
        return getFormatPath(path);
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
}
