package emo.dialog.texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.android.java.awt.Rectangle;
import com.android.java.awt.TexturePaint;
import com.android.java.awt.image.BufferedImage;

/**
 * A picture fill that repeats the picture as tiles: the picture is scaled by scaleX, scaleY, the
 * first tile is placed by alignment within the filled bounds and moved by offsetX, offsetY.
 * Alignment 0 to 8 is top left, top, top right, left, centre, right, bottom left, bottom, bottom
 * right. Flip 1 mirrors every other tile horizontally, 2 vertically, 3 both.
 */
public class TilePaint extends TexturePaint {

    public TilePaint(BufferedImage image, Rectangle bounds, int offsetX, int offsetY, float scaleX, float scaleY,
                     int alignment, int flip) {
        super(tile(image, scaleX, scaleY, flip), anchor(image, bounds, offsetX, offsetY, scaleX, scaleY,
                alignment, flip));
    }

    private static int tileWidth(BufferedImage image, float scale) {
        return Math.max(1, Math.round(image.getWidth() * (scale > 0 ? scale : 1f)));
    }

    private static int tileHeight(BufferedImage image, float scale) {
        return Math.max(1, Math.round(image.getHeight() * (scale > 0 ? scale : 1f)));
    }

    /** The repeating unit: the scaled picture, doubled with its mirror image for flips. */
    private static BufferedImage tile(BufferedImage image, float scaleX, float scaleY, int flip) {
        int w = tileWidth(image, scaleX);
        int h = tileHeight(image, scaleY);
        boolean fx = flip == 1 || flip == 3;
        boolean fy = flip == 2 || flip == 3;
        Bitmap source = Bitmap.createScaledBitmap(image.getBitmap(), w, h, true);
        Bitmap unit = Bitmap.createBitmap(fx ? 2 * w : w, fy ? 2 * h : h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(unit);
        for (int i = 0; i < (fx ? 2 : 1); i++) {
            for (int j = 0; j < (fy ? 2 : 1); j++) {
                Matrix m = new Matrix();
                m.setScale(i == 1 ? -1f : 1f, j == 1 ? -1f : 1f);
                m.postTranslate(i == 1 ? 2f * w : 0f, j == 1 ? 2f * h : 0f);
                canvas.drawBitmap(source, m, null);
            }
        }
        return new BufferedImage(unit, unit.getWidth(), unit.getHeight(), BufferedImage.TYPE_INT_ARGB);
    }

    private static Rectangle anchor(BufferedImage image, Rectangle bounds, int offsetX, int offsetY, float scaleX,
                                    float scaleY, int alignment, int flip) {
        int w = tileWidth(image, scaleX) * (flip == 1 || flip == 3 ? 2 : 1);
        int h = tileHeight(image, scaleY) * (flip == 2 || flip == 3 ? 2 : 1);
        Rectangle r = bounds != null ? bounds : new Rectangle(0, 0, w, h);
        int a = alignment < 0 || alignment > 8 ? 0 : alignment;
        int x = r.x + (a % 3 == 0 ? 0 : a % 3 == 1 ? (r.width - w) / 2 : r.width - w);
        int y = r.y + (a / 3 == 0 ? 0 : a / 3 == 1 ? (r.height - h) / 2 : r.height - h);
        return new Rectangle(x + offsetX, y + offsetY, w, h);
    }
}
