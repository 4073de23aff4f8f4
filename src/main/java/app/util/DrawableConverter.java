/*
 * Renders a drawable resource into a BufferedImage for code that draws with Image. The drawable's
 * intrinsic size is divided by the display density, so a 96-pixel drawable on a density-3 screen
 * becomes a 32-pixel image. On any exception, the error is logged and null is returned.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.android.java.awt.Image;
import com.android.java.awt.image.BufferedImage;

import emo.main.OfficeBaseApplication;

public class DrawableConverter {

    /**
     * 将Drawable转为ImageSource
     */
    public static Image drawableToImage(int resId, boolean flipLR){
        try {
            Resources mResources = OfficeBaseApplication.getInstance().getResources();
            float resampleQuality = mResources.getDisplayMetrics().density;
            Drawable drawable = mResources.getDrawable(resId);
            int width  = (int) (drawable.getIntrinsicWidth()  / resampleQuality);
            int height = (int) (drawable.getIntrinsicHeight() / resampleQuality);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return new BufferedImage(bitmap, bitmap.getWidth(), bitmap.getHeight(), 2);
        } catch (Exception e) {
            ErrorLogger.writeException(e);
            return null;
        }
    }


}
