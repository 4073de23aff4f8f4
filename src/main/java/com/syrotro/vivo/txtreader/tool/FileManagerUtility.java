/*
 * Static helpers for a file browser that find storage roots and order File lists and arrays with
 * directories first. getDefaultPath uses the external storage directory when present. Otherwise it
 * falls back to getAllMountedFolder, then to the fixed DEF_PATH1 candidates, then to "/sdcard".
 * getAllMountedFolder parses the output of the `mount` command and narrows it with StorageManager
 * volume paths obtained through reflection.
 */
package com.syrotro.vivo.txtreader.tool;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class FileManagerUtility {


    /**
     * Sorts by name with a Chinese-locale collator, then partitions the list so that directories
     * come before files. Each group keeps its name order, and the list is rewritten in place, so
     * it must be mutable.
     */
    public static void FileSortUpNameList(List<File> dataList) {
        Collections.sort(dataList, new Comparator<File>() {//从小到大排序
            private Collator collator = java.text.Collator.getInstance(Locale.CHINA);

            @Override
            public int compare(File file1, File file2) {
                return collator.getCollationKey(file1.getName()).compareTo(
                        collator.getCollationKey(file2.getName()));
            }
        });
        List<File> dirslist = new ArrayList<>();
        List<File> fileslist = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            // isDirectory checks the file system, so a path that does not exist lands among the
            // files.
            if (dataList.get(i).isDirectory()) {
                dirslist.add(dataList.get(i));
            } else {
                fileslist.add(dataList.get(i));
            }
        }
        dataList.clear();
        dataList.addAll(dirslist);
        dataList.addAll(fileslist);
    }

    /**
     * Fixed fallback roots, tried in this order. The first existing writable directory wins.
     */
    private static String DEF_PATH1[] = {
            "/mnt/sdcard",
            "/flash",
            "/mnt/flash",
            "/udisk",
            "/sdcard",
    };

    public static String DEF_MOUNTED = "/mnt";

    /**
     * Orders files newest first by last-modified time.
     */
    static class compratorByLastModify implements Comparator {

        /**
         * implement the comparator, to make the last modify time latest
         * the first
         *
         * @param obj1 the file object1 to be compare
         * @param obj2 the file object2 to be compare
         * @return the result of compare to obj2
         */
        @Override
        public int compare(Object obj1, Object obj2) {
            // The subtraction is done in long and only its sign is used. For example, 2000 vs 1000
            // gives 1000, which is greater than 0, so obj1 sorts before obj2.
            long result = ((File) obj1).lastModified()
                    - ((File) obj2).lastModified();
            if (result > 0) {
                return -1;
            } else if (result == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public boolean equals(Object obj) {
            return true;
        }

    }

    /**
     * Looks up getVolumePaths by reflection at run time. Any failure leaves the result null, which
     * callers treat as having no volume list.
     */
    private static String[] getVolumePaths(Context context) {
        String[] devices = null;
        try {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method m = StorageManager.class.getMethod("getVolumePaths");
            devices = (String[]) m.invoke(sm);
        } catch (Exception e) {
        }

        return devices;
    }

    /**
     * Keeps only mounts whose path exactly equals a reported volume path, then sorts them by path.
     * For example, mounts /mnt/sdcard and /proc with volume /mnt/sdcard give [/mnt/sdcard], and no
     * match gives an empty array. When the volume list is null, the input is returned as it is.
     */
    private static File[] filtMount(Context ctx, File[] mnts) {
        String[] volumes = getVolumePaths(ctx);
        if (volumes != null) {
            ArrayList<File> nmnts = new ArrayList<File>();
            for (File mnt : mnts) {
                for (String volum : volumes) {
                    if (mnt.getPath().equals(volum)) {
                        nmnts.add(mnt);
                        break;
                    }
                }
            }

            mnts = new File[nmnts.size()];
            nmnts.toArray(mnts);
            Arrays.sort(mnts);
            return mnts;
        } else {
            return mnts;
        }

    }

    /**
     * Reads `mount` output line by line and takes the second whitespace-separated field as the
     * mount point. It keeps that path only if it is an existing writable directory.
     */
    public static File[] getAllMountedFolder(Context context) throws java.io.IOException {
        java.lang.Process mountPs = null;
        java.io.BufferedReader mntReader = null;
        File[] mntDirs = null;
        try {
            mountPs = new java.lang.ProcessBuilder().command("mount").start();

            mntReader = new java.io.BufferedReader(
                    new java.io.InputStreamReader(
                            mountPs.getInputStream()));
            java.lang.String line;
            File file;
            java.util.ArrayList<File> dirs = new java.util.ArrayList<File>();
            for (; ; ) {
                line = mntReader.readLine();
                if (line == null)
                    break;
                // A line such as "dev /data ext4 rw" gives fields[1] = "/data".
                java.lang.String[] fields = line.split("\\s+");
                file = new File(fields[1]);
                if (file.exists() && file.isDirectory()) {
                    if (file.canWrite())
                        dirs.add(file);
                }

            }
            if (!dirs.isEmpty()) {
                mntDirs = new File[dirs.size()];
                dirs.toArray(mntDirs);
            }
        } finally {
            // The reader is closed first. exitValue throws if the process is still running, and in
            // that case the process is destroyed.
            try {
                if (mntReader != null)
                    mntReader.close();
            } finally {
                if (mountPs != null) {
                    try {
                        mountPs.exitValue();
                    } catch (Exception e) {
                        mountPs.destroy();
                    }
                }
            }
        }

        // Mounts found by `mount` are narrowed to volume paths. If none were found, existing
        // readable volume paths are used directly instead.
        if (mntDirs != null) {
            mntDirs = filtMount(context, mntDirs);
        } else {
            String[] volumes = getVolumePaths(context);
            if (volumes != null) {
                ArrayList<File> dirs = new ArrayList<File>();
                File file;
                for (String volum : volumes) {
                    file = new File(volum);
                    if (file.exists() && file.isDirectory() && file.canRead())
                        dirs.add(file);
                }
                if (!dirs.isEmpty()) {
                    mntDirs = new File[dirs.size()];
                    dirs.toArray(mntDirs);
                }

            }
        }

        // Covers both null and an empty array from filtMount. The result is still null if external
        // storage is null too.
        if (mntDirs == null || mntDirs.length == 0) {
            File ext = Environment.getExternalStorageDirectory();
            if (ext != null) {
                mntDirs = new File[]{ext};
            }
        }

        return mntDirs;
    }

    /**
     * Only the null external storage case walks the fallbacks. The final "/sdcard" is returned
     * without checking that it exists.
     */
    public static String getDefaultPath(Context ctx) {
        String path = "";
        File ext = Environment.getExternalStorageDirectory();
        if (ext != null) {
            path = ext.getAbsolutePath();
        } else {
            File[] files = null;
            try {
                files = getAllMountedFolder(ctx);
            } catch (IOException e) {
            }
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (f != null && f.exists() && f.isDirectory()
                            && f.canWrite()) {
                        return f.getAbsolutePath();
                    }
                }
            }
            for (int i = 0, wLen = DEF_PATH1.length; i < wLen; i++) {
                File pt = new File(DEF_PATH1[i]);
                if (pt.exists() && pt.isDirectory() && pt.canWrite()) {
                    return DEF_PATH1[i];
                }
            }
            path = "/sdcard";
        }
        return path;
    }


    /**
     * Directories come before files, and other pairs are ordered by File.compareTo on their paths.
     * A path that is neither a file nor a directory also falls to compareTo. The array is sorted
     * in place.
     */
    public static void sortFiles(File[] fils) {
        if (fils == null || fils.length == 0) {
            return;
        }
        Arrays.sort(fils, new Comparator<File>() {

            @Override
            public int compare(File file1, File file2) {
                if (file1.isDirectory() && file2.isFile()) {
                    return -1;
                } else if (file1.isFile() && file2.isDirectory()) {
                    return 1;
                } else {
                    return file1.compareTo(file2);
                }
            }
        });
    }


    public static void sortFilesByDir(File[] fils) {
        if (fils == null) {
            return;
        }
        // Bubble passes that move regular files toward the end. The final order is set by
        // sortFiles below.
        for (int i = 1; i < fils.length; i++) {
            for (int j = 0; j < fils.length - i; j++) {
                if (fils[j].isFile()) {
                    File t = fils[j];
                    fils[j] = fils[j + 1];
                    fils[j + 1] = t;
                }
            }
        }
        sortFiles(fils);
    }


    public static void sortFileslistByDir(ArrayList<File> fils) {
        if (fils == null) {
            return;
        }

        // The comparator only separates directories from the rest. Collections.sort is stable, so
        // each group keeps its earlier relative order.
        Collections.sort(fils, new Comparator<File>() {

            @Override
            public int compare(File file1, File file2) {
                if (file1.isDirectory() == file2.isDirectory()) {
                    return 0;
                } else if (file1.isDirectory()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }

    public static File[] vectorToFileArray(Vector<String> path) {
        File[] paths = new File[path.size()];
        for (int i = 0; i < path.size(); i++) {
            paths[i] = new File(path.get(i));
        }
        return paths;
    }


    public static File[] pathsToFileArray(String[] path) {
        File[] paths = new File[path.length];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = new File(path[i]);
        }
        return paths;
    }

    /**
     * Natural path order, in place, with no grouping of directories first. A null array throws.
     */
    public static void sortDirs(File[] dirs) {
        java.util.Arrays.sort(dirs);
    }

}
