/*
 * Saves a PNG screenshot of the window holding a view into a folder, names the file by the current
 * time, and returns its path, or null when the write fails.
 */
package com.syrotro.utils;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImgUtils {

    public static String getScreenshot(String outputDir,View view){
        // File names are precise only to the second, so two calls within the same second write to
        // one file and the later call replaces it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
        File screenDir = new File(outputDir);
        if (!screenDir.exists()) {
            boolean result = screenDir.mkdirs();
        }
        String fileName = screenDir.getAbsolutePath()
            + File.separator
            + "screen_pic_" + sdf.format(new Date()) + ".png";

        // Captures the root view, so the whole window is saved, not just the given view; the
        // drawing cache stays enabled afterwards.
        View dView = view.getRootView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();

        Bitmap shoot = dView.getDrawingCache();

        if (shoot != null) {
            try (FileOutputStream fos = new FileOutputStream(fileName)) {
                if (shoot.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    return fileName;
                } else {
                    return null;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fileName = null;
            } catch (IOException e) {
                e.printStackTrace();
                fileName = null;
            }
        }
        return fileName;
    }
}
