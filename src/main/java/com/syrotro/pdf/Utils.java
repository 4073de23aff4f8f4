package com.syrotro.pdf;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.syrotro.vivo.pdf.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 工具类
 */
@SuppressWarnings("ALL")
public class Utils {

    /**
     * True for null or a zero-length string; whitespace-only text counts as non-empty.
     */
    public static boolean isEmptyString(String txt) {
        return txt == null || txt.length() <= 0;
    }

    /**
     * Converts the given value into pixels, using the size_10_cm dimension
     * as the size of 10 units.
     * <p>
     *  默认的值是10cm
     *
     * @param margin value to convert; non-positive values give 0
     */
    public static float getCmPixel(Context context, float margin) {
        float size = 0;
        if (margin > 0) {
            size = context.getResources().getDimension(R.dimen.size_10_cm);
            size = size * margin / 10;
        }
        return size;
    }

    /**
     * Same scaling as getCmPixel, but uses the size_10_dp dimension as the size of 10 units;
     * non-positive values give 0.
     */
    public static float getDpPixel(Context context, float margin) {
        float size = 0;
        if (margin > 0) {
            size = context.getResources().getDimension(R.dimen.size_10_dp);
            size = size * margin / 10;
        }
        return size;
    }

    /**
     * Get the remaining capacity of SD card
     */
    public static String getSDAvailableSize(Context context) {

        StatFs sdStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The cast makes the product long before multiplying: 4096-byte blocks times 1,000,000
        // blocks is 4,096,000,000, past the int limit.
        long sdAvailSize = (long) sdStatFs.getBlockSize() * sdStatFs.getAvailableBlocks();
        return Formatter.formatFileSize(context, sdAvailSize);

    }

    /**
     * Get the remaining capacity of SD card
     *
     * @return SD卡可用空间
     */
    public static long getSDAvailableSize_long(Context context) {
        StatFs sdStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (long) sdStatFs.getBlockSize() * sdStatFs.getAvailableBlocks();
    }

    /**
     * Get the remaining capacity of Rom
     */
    public static String getRomAvailableSize(Context context) {

        File root = Environment.getDataDirectory();
        StatFs sf = new StatFs(root.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();

        // Both factors are already long, so the product is computed in long.
        return Formatter.formatFileSize(context, blockSize * availCount);
    }

    /**
     * Get the size of Rom
     */
    public static String getRomTotalSize(Context context) {

        File root = Environment.getDataDirectory();
        StatFs sf = new StatFs(root.getPath());
        long blockSize = sf.getBlockSize();
        // Holds the total block count, so the result is the partition's full size, not its free
        // space.
        long availCount = sf.getBlockCount();

        return Formatter.formatFileSize(context, blockSize * availCount);
    }

    /**
     * 判断两个float是否相等
     */
    public static boolean floatEquals(float f1, float f2) {
        // Equal only when the difference is exactly zero; there is no tolerance, and NaN on either
        // side gives false.
        return Math.abs(f1 - f2) <= 0;
    }

    /**
     * Convert dp to px
     *
     * @return pxValue
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds non-negative results to nearest: 10dp at density 2.75 is 27.5, giving
        // 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Convert px to dp
     *
     * @return dpValue
     */
    public static int px2dip(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding: 100px at density 3.0 is 33.3, giving 33.
        return (int) (px / scale + 0.5f);
    }

    /**
     * Get the writable mounted folders listed by the "mount" command
     *
     * @return the folders, or null if none was found
     */
    public static File[] getAllMountedFolder() throws IOException {
        Process proc = null;
        BufferedReader reader = null;
        File[] handledResult = null;

        try {
            proc = new ProcessBuilder().command("mount").start();
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line;
            ArrayList<File> folderList = new ArrayList<>();
            File folder;

            while ((line = reader.readLine()) != null) {
                String[] segments = line.split("\\s+");
                folder = new File(segments[1]);
                if (folder.exists() && folder.isDirectory() && folder.canWrite()) { // Check if the folder is valid for operation.
                    folderList.add(folder); // If valid, then add it to the list.
                }
            }

            // Stays null rather than becoming an empty array when no line qualified.
            if (!folderList.isEmpty()) { // Convert array list to a file array.
                handledResult = new File[folderList.size()];
                folderList.toArray(handledResult);
            }
        } finally {
            // The nested finally destroys the process even when closing the reader throws.
            try {
                if (reader != null) {
                    reader.close();
                }
            } finally {
                if (proc != null) {
                    proc.destroy();
                }
            }
        }
        return handledResult;
    }

    /**
     * Delete all files
     */
    public static void deleteAllFiles(File file) {
        // Null when the path is not a directory or cannot be listed, and then nothing is deleted;
        // the given directory itself is always kept.
        File[] files = file.listFiles();

        if (files != null) {
            for (File f : files) {
                // Children go first, since a directory can only be deleted once it is empty.
                if (f.isDirectory()) {
                    deleteAllFiles(f);
                } else {

                    // Skips entries that disappeared after the listing was taken.
                    if (!f.exists())
                        continue;
                }

                f.delete();
            }
        }
    }

    /**
     * Delete all files whose age exceeds the threshold, and the folders left empty
     *
     * @param timeSlot age threshold in milliseconds
     */
    public static void deleteTimeSlotFiles(File file, long timeSlot) {
        File[] files = file.listFiles();

        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteTimeSlotFiles(f, timeSlot);
                    // A directory is removed only when its own pass left it empty; its own age is
                    // not checked.
                    File[] listFiles = f.listFiles();
                    if (listFiles != null && listFiles.length != 0)
                        continue;
                } else {
                    if (!f.exists())
                        continue;
                    long lastModified = f.lastModified();
                    // Keeps files whose age is at most timeSlot: with 86,400,000 (one day), a file
                    // modified 23 hours ago stays.
                    if (System.currentTimeMillis() - lastModified <= timeSlot)
                        continue;
                }
                f.delete();
            }
        }
    }
}
