/*
 * Saves a PNG of the whole window that holds a view, taken from the root view's drawing cache,
 * into a timestamped file under the given directory, and returns that path or null.
 */
package com.syrotro.vivo.setting;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImgUtils {
    public static String getScreenshot(String path, @Nullable View view) {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The timestamp has second resolution, so two captures within the same second target the
        // same file name.
        String filepath = dir.getAbsolutePath() + File.separator + "screen_pic_" + timeStampFormat.format(new Date()) + ".png";

        // The directory is already created at this point, even when view is null and no file is
        // written.
        if (view == null) {
            return null;
        }
        View decorView = view.getRootView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bitmap = decorView.getDrawingCache();

        // When the drawing cache is null, nothing is written and the computed path is still
        // returned.
        if (bitmap != null) {
            try (FileOutputStream fos = new FileOutputStream(filepath)) {
                boolean compress = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                if (!compress) {
                    return null;
                }

            } catch (IOException e) {
                e.printStackTrace();
                filepath = null;
            }
        }
        return filepath;
    }
}
