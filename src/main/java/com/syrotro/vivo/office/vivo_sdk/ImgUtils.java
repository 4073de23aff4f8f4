/*
 * Finds a writable storage root once, when the class loads, and saves screenshots of a view's
 * window as PNG files. The root comes from the first of these that works: the external storage
 * directory, a fixed list of candidate paths, then the writable directories reported by the mount
 * command. That root feeds DEF_PATH and the temp path built on it, while getScreenshot writes into
 * whatever directory it is given.
 */
package com.syrotro.vivo.office.vivo_sdk;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImgUtils {

    private static String[] DEF_PATHS = {"/flash", "/mnt/flash",
            "/sdcard", "/udisk", "/mnt/sdcard"};

    /**
     * Evaluated during class initialization; it must stay declared before USER_TEMP_PATH, which is
     * built from it, because static fields initialize from top to bottom.
     */
    public static String DEF_PATH = checkDefPath();

    public static final String USER_TEMP_PATH = DEF_PATH + File.separator + ".tmp_pdf";//用于生成pdf

    private static String checkDefPath() {
        File dir = Environment.getExternalStorageDirectory();
        if (dir != null)
            return dir.getAbsolutePath();
        // Only reached when the platform returns no external storage directory; the first
        // existing, writable directory in DEF_PATHS wins.
        final int len = DEF_PATHS.length;
        for (int i = 0; i < len; i++) {
            File f = new File(DEF_PATHS[i]);
            if (f.exists() && f.isDirectory() && f.canWrite())
                return DEF_PATHS[i];
        }

        File[] ft = null;
        try {
            ft = getAllMountedFolder();
        } catch (IOException ignored) {
        }
        if (ft != null) {
            final int len2 = ft.length;
            for (int j = 0; j < len2; j++) {
                File f = ft[j];
                if (f != null && f.exists() && f.isDirectory()
                        && f.canWrite()) {
                    return f.getAbsolutePath();
                }
            }
        }
        // The last resort, used when no candidate path and no mounted folder is writable.
        return "/sdcard";
    }

    public static File[] getAllMountedFolder() throws IOException {
        java.lang.Process process = null;
        File[] foldList = null;
        try {
            ProcessBuilder pb = new ProcessBuilder();
            pb.command("mount");
            process = pb.start();
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                List<File> fileList = new ArrayList<File>();
                String tempFolderName = "";
                while ((tempFolderName = bufferedReader.readLine()) != null) {
                    // The second whitespace-separated field of each line is taken as the mount
                    // point, so a line "a b c" gives "b".
                    String[] strInfo = tempFolderName.split("\\s+");
                    File tempDir = new File(strInfo[1]);
                    if (tempDir.exists() && tempDir.isDirectory()
                            && tempDir.canWrite()) {
                        fileList.add(tempDir);
                    }
                }
                // When no mounted directory is writable, null is returned rather than an empty
                // array, and checkDefPath tests for null.
                if (!fileList.isEmpty()) {
                    foldList = new File[fileList.size()];
                    fileList.toArray(foldList);
                }
            } finally {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            }
        } finally {
            // The reader is closed first, then the process is destroyed, even when reading throws.
            if (process != null) {
                process.destroy();
            }

        }
        return foldList;
    }

    /**
     * 对传入的view截图，保存到指定目录
     */
    public static String getScreenshot(String dirPath, View view) {
        // 时间格式化
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
        // 1.在宿主项目的存储卡中创建目录
        File dirFire = new File(dirPath);
        if (!dirFire.exists()) {
            dirFire.mkdirs();
        }
        // 2.给新创建的图片命名
        String fileName = "screen_pic_" + simpleDateFormat.format(new Date()) + ".png";
        // 3.图片的完整路径
        String picPath = dirFire.getAbsolutePath() + File.separator + fileName;
        // 4.拿到根View
        View rootView = view.getRootView();
        // 5.必须先开启View的绘图缓存
        rootView.setDrawingCacheEnabled(true);
        // 必须先使用buildDrawingCache，才能调用getDrawingCache()，目的是创建bitmap
        rootView.buildDrawingCache();
        // 6.拿到了bitmap对象
        Bitmap bitmap = rootView.getDrawingCache();
        if (bitmap != null) {
            try (FileOutputStream fos = new FileOutputStream(picPath)) {
                // 必须使用compress方法，目的是：file of bitmap，将bitmap里面的信息，写入到file中，得到一个文件的bitmap
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    // A failed PNG encode returns null, and an IOException while opening or
                    // writing also ends with null.
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                picPath = null;
            }
        }
        return picPath;
    }
}
