/*
 * Static helpers for file cleanup, unit conversion, storage queries and a mount scan. Recursive
 * deletion walks directories depth-first, so a directory's children are handled before the
 * directory itself. The conversion methods scale by display density or by a 10-unit dimension
 * resource, and the storage methods multiply StatFs block size by a block count, returning either
 * a formatted string or raw bytes. The methods share no mutable state.
 */
package com.syrotro.vivo.txtreader.tool;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.syrotro.vivo.txtreader.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    public static final float POINT_TO_PIXEL = 1.3333536F;

    public static final int PIXEL = 96;
    static final float IN_PT = 71.9989F;


    /**
     * 删除所有文件
     */
    public static void deleteAllFiles(File dir) {
        // listFiles returns null when dir is not a readable directory, in which case nothing is
        // deleted; dir itself is never removed.
        File[] listFiles = dir.listFiles();
        if (listFiles != null) {
            for (File f : listFiles) {
                // A directory is emptied recursively, then falls through to delete; an entry that
                // no longer exists skips delete.
                if (f.isDirectory()) {
                    deleteAllFiles(f);
                } else if (!f.exists()) {
                    continue;
                }
                f.delete();
            }
        }
    }

    /**
     * Deletes files last modified more than timeSlot ms ago, then any subdirectory left empty; dir
     * itself stays. Example: timeSlot 86400000 removes files older than one day.
     */
    public static void deleteTimeSlotFiles(File dir, long timeSlot) {
        File[] listFiles = dir.listFiles();
        if (listFiles != null) {
            for (File f : listFiles) {
                if (f.isDirectory()) {
                    deleteTimeSlotFiles(f, timeSlot);
                    // Listed again after the recursive call, so a subdirectory that call emptied
                    // is removed too; an already empty subdirectory is removed whatever its age.
                    File[] secondListFiles = f.listFiles();
                    if (secondListFiles == null || secondListFiles.length == 0) {
                        f.delete();
                        continue;
                    }
                } else if (f.exists()) {
                    long lastModifyTime = f.lastModified();
                    // Strictly greater: a file exactly timeSlot ms old survives, while timeSlot 0
                    // removes any file with an earlier timestamp.
                    if (System.currentTimeMillis() - lastModifyTime > timeSlot) {
                        f.delete();
                        continue;
                    }
                }

            }
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for positive values: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 判断float类型值是否相等
     */
    public static boolean floatEquals(float mValue1, float mValue2) {
        // With a threshold of 0 this is exact comparison: any nonzero difference, or a NaN, yields
        // false.
        if (Math.abs(mValue1 - mValue2) <= 0) {
            return true;
        }

        return false;
    }

    /**
     * 获取所有的挂载点
     *
     * @return 返回可写的文件目录列表
     * @throws IOException
     */
    public static File[] getAllMountedFolder() throws IOException {
        // Stays null, not an empty array, when no writable mount point is found.
        File[] mountedFolder = null;
        Process mount = null;
        BufferedReader br = null;
        try {

            // Runs the system mount command and reads its standard output line by line.
            mount = new ProcessBuilder().command("mount").start();
            br = new BufferedReader(new InputStreamReader(mount.getInputStream()));
            String s = null;
            List<File> fileList = new ArrayList<File>();
            while ((s = br.readLine()) != null) {
                // The second whitespace-separated field is taken as the path; a line with only one
                // field throws ArrayIndexOutOfBoundsException, which reaches the caller.
                String[] split = s.split("\\s+");
                File file = new File(split[1]);
                if (file.exists() && file.isDirectory() && file.canWrite()) {
                    fileList.add(file);
                }
            }
            if (!fileList.isEmpty()) {
                mountedFolder = new File[fileList.size()];
                fileList.toArray(mountedFolder);
            }
        } finally {
            // The nested finally makes destroy run even when close throws.
            try {
                if (br != null) {
                    br.close();
                }
            } finally {
                if (mount != null) {
                    mount.destroy();
                }
            }
        }
        return mountedFolder;
    }

    public static float getCmPixel(Context context, float cm) {
        float cmPixel = 0.0f;
        if (cm > 0) {
            // getDimension returns pixels, so the result scales the 10-unit resource by cm/10: a
            // 630 px resource and 2.5 cm give 157.5. Zero or negative cm returns 0.
            float sizeCm = context.getResources().getDimension(R.dimen.size_10_cm);
            cmPixel = cm * sizeCm / 10;
        }

        return cmPixel;
    }

    public static float getDpPixel(Context context, float dp) {
        float dpPixel = 0.0f;
        if (dp > 0) {
            // Same scheme as getCmPixel, using the size_10_dp resource.
            float sizeDp = context.getResources().getDimension(R.dimen.size_10_dp);
            dpPixel = dp * sizeDp / 10;
        }

        return dpPixel;
    }


    public static float getInchPixle(Context context, float inch) {
        float inchPixle = 0.0f;
        if (inch > 0) {
            // Same scheme as getCmPixel, using the size_10_inch resource.
            float sizeInch = context.getResources().getDimension(R.dimen.size_10_inch);
            inchPixle = inch * sizeInch / 10;
        }

        return inchPixle;
    }


    /**
     * 获取ROM的可用空间
     */
    public static String getRomAvailableSize(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // The results are stored as long before multiplying, so the byte product does not overflow
        // int; formatFileSize turns it into a localized size string.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, blockSize * availableBlocks);
    }

    /**
     * 获取ROM的总空间
     */
    public static String getRomTotalSize(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // Uses the total block count instead of available blocks, so this reports the capacity of
        // the data directory's file system.
        long totalBlocks = stat.getBlockCount();
        return Formatter.formatFileSize(context, blockSize * totalBlocks);
    }

    /**
     * 获取SD卡的可用空间
     */
    public static String getSDAvailableSize(Context context) {
        // Queries the primary external storage directory instead of the data directory.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, blockSize * availableBlocks);
    }

    /**
     * 获取SD卡的可用空间
     */
    public static long getSDAvailableSize_long(Context context) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Raw byte count, for numeric comparison rather than display.
        return blockSize * availableBlocks;
    }

    /**
     * 判断字符串是否为null或长度为0
     *
     * @param s 待校验字符串
     * @return {@code true}: 空<br> {@code false}: 不为空
     */
    public static boolean isEmptyString(String s) {
        // Only null and "" count as empty; a string of spaces does not.
        return (s == null || s.length() <= 0);
    }


    /**
     * px convert to dip
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same half-up rounding: 28 px at density 2.75 gives 10.18 +
        // 0.5, cast to 10.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        // Uses scaledDensity, which follows the user's font size setting, rather than density.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // The argument is in sp: 14 at scaledDensity 3.0 gives 42 + 0.5, cast to 42.
        return (int) (pxValue * fontScale + 0.5f);
    }
}
