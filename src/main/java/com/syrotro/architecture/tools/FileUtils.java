/*
 * Copies files without overwriting existing names, finds writable storage roots, locates a
 * removable card, builds file fingerprints and formats byte counts. Root discovery layers sources
 * in turn: the output of the shell mount command, volume paths read by reflection from
 * StorageManager, the primary external storage directory, then fixed default paths. Reflection
 * into hidden platform APIs is wrapped so that failures end up as null results rather than
 * exceptions.
 */
package com.syrotro.architecture.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
    /**
     * Suffix put before the extension when naming a copy, for example "a.txt" becomes "a -
     * 副本.txt".
     */
    public static final String storeName = " - 副本";
    /**
     * Candidate roots that getRoot checks in this order once the other sources give nothing
     * writable.
     */
    private static final String[] DEF_PATH1 = new String[]{"/mnt/sdcard", "/flash", "/mnt/flash", "/udisk", "/sdcard"};

    /**
     * Returns the file that was actually written. If dest exists, a free copy name is found
     * starting at index 2, but a name with no dot comes back unchanged from getNewResPath and is
     * then written over. Bytes are streamed in 1 KB chunks.
     */
    public static File copy(File src, File dest) throws IOException {
        File result = dest;
        if (dest.exists()) {
            result = getNewResPath(dest, 2);
        }

        FileInputStream in = new FileInputStream(src);
        try {
            FileOutputStream out = new FileOutputStream(result);
            try {
                byte[] b = new byte[1024];

                int count;
                while ((count = in.read(b)) != -1) {
                    out.write(b, 0, count);
                }
            } finally {
                // The nested finally blocks close both streams even when a read or write throws.
                out.close();
            }
        } finally {
            in.close();
        }
        return result;
    }

    /**
     * Keeps only folders whose path exactly equals a reported volume path, then sorts them. If the
     * volume paths can't be read, the input array is returned unchanged.
     */
    private static File[] filtMount(Context context, File[] folders) {
        String[] mounts = getVolumePaths(context);
        if (mounts != null) {
            List<File> list = new ArrayList<>();

            for (File folder : folders) {
                for (String str : mounts) {
                    if (folder.getPath().equals(str)) {
                        list.add(folder);
                        break;
                    }
                }
            }

            folders = new File[list.size()];
            list.toArray(folders);
            Arrays.sort(folders);
        }

        return folders;
    }

    /**
     * Runs the mount command and takes the second whitespace-separated field of each line as a
     * mount point, keeping existing writable directories. That list is then narrowed to the
     * reported volumes. If nothing was parsed on API 23 or higher, readable volume paths are used
     * instead. Otherwise the primary external directory is the last resort. The result can still
     * be null.
     */
    public static File[] getAllMountedFolder(Context context) throws IOException {
        Process process = null;
        File[] roots = null;

        try {
            ProcessBuilder command = new ProcessBuilder();
            process = command.command("mount").start();
            BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));

            try {
                List<File> rs = new ArrayList<>();

                String line;
                while ((line = input.readLine()) != null) {
                    String[] arr = line.split("\\s+");
                    File root = new File(arr[1]);
                    if (root.exists() && root.isDirectory() && root.canWrite()) {
                        rs.add(root);
                    }
                }

                if (!rs.isEmpty()) {
                    roots = new File[rs.size()];
                    rs.toArray(roots);
                }
            } finally {
                input.close();
            }
        } finally {
            if (process != null) {
                try {
                    // exitValue throws if the process is still running, and only then is it
                    // destroyed.
                    process.exitValue();
                } catch (Exception e) {
                    process.destroy();
                }
            }

        }

        // After filtMount the array can be empty, and that case is caught by the external-storage
        // fallback below.
        if (roots != null) {
            roots = filtMount(context, roots);
        } else if (Build.VERSION.SDK_INT >= 23) {
            String[] mounts = getVolumePaths(context);
            if (mounts != null) {
                List<File> list = new ArrayList<>();

                for (String str1 : mounts) {
                    File file = new File(str1);
                    if (file.exists() && file.isDirectory() && file.canRead()) {
                        list.add(file);
                    }
                }

                if (list.size() > 0) {
                    roots = new File[list.size()];
                    list.toArray(roots);
                }
            }
        }

        // Covers both an empty result and a null one.
        if (roots == null || roots.length == 0) {
            File extFolder = Environment.getExternalStorageDirectory();
            if (extFolder != null) {
                roots = new File[]{extFolder};
            }
        }

        return roots;
    }

    /**
     * Returns the path of the first removable volume, or null. Below API 24, the current user's
     * external directories come from the hidden UserEnvironment class, built by reflection with
     * the user id. From API 24, the StorageManager volume list is used with the hidden getPath
     * read by reflection. Any exception is printed and leaves null.
     */
    public static String getExtSdcardPath(Context context) {
        String path = null;

        try {
            Method getExternalDirsMethod;
            if (Build.VERSION.SDK_INT < 24) {
                Class userEnv = Class.forName("android.os.Environment$UserEnvironment");
                getExternalDirsMethod = userEnv.getDeclaredMethod("getExternalDirs");
                getExternalDirsMethod.setAccessible(true);
                Class<?> clazz = Class.forName("android.os.UserHandle");
                Method myUserId = clazz.getDeclaredMethod("myUserId");
                myUserId.setAccessible(true);
                int myUserId1 = (Integer) myUserId.invoke(UserHandle.class);
                Constructor<?> constructor = userEnv.getDeclaredConstructor(Integer.TYPE);
                Object userEnvInstance = constructor.newInstance(myUserId1);
                File[] externalFiles = (File[]) getExternalDirsMethod.invoke(userEnvInstance);

                for (File externalFile : externalFiles) {
                    boolean isRemovable = Environment.isExternalStorageRemovable(externalFile);
                    if (isRemovable) {
                        path = externalFile.getPath();
                        break;
                    }
                }
            } else {
                StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                List<StorageVolume> list = storageManager.getStorageVolumes();
                Class<?> clazz = Class.forName("android.os.storage.StorageVolume");
                getExternalDirsMethod = clazz.getDeclaredMethod("getPath");
                getExternalDirsMethod.setAccessible(true);

                for (StorageVolume storageVolume : list) {
                    boolean removable = storageVolume.isRemovable();
                    storageVolume.getDescription(context);
                    // The path is read before the removable check, so getPath runs for every
                    // volume up to and including the first removable one.
                    String sExternalDirs = (String) getExternalDirsMethod.invoke(storageVolume);
                    if (removable) {
                        path = sExternalDirs;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Returns null unless the file is a regular file. Files over 1 MiB are not hashed; they return
     * length plus path, so a 2097152-byte file at /a/b.bin gives "2097152/a/b.bin". Smaller files
     * give the MD5 in hex through BigInteger, which drops leading zeros, so the result can be
     * shorter than 32 characters.
     */
    public static String getFileMd5(File file) {
        if (!file.isFile()) {
            return null;
        }

        if (file.length() > 1024 * 1024) {
            return file.length() + file.getPath();
        } else {
            MessageDigest digest;
            FileInputStream in = null;

            byte[] buffer = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                // Any read or digest failure closes the stream and gives null.
                return null;
            }

            BigInteger bigInt = new BigInteger(1, digest.digest());
            return bigInt.toString(16);
        }
    }

    /**
     * Parses the byte count as a BigDecimal and chooses the unit from 1024-based thresholds,
     * dividing to two decimals and rounding up. For example, "1536" gives "1.50 KB" and "1025"
     * gives "1.01 KB". Values of 1 TB or more give an empty string.
     */
    public static String getFileSizeFormat(String size) {
        BigDecimal b1 = new BigDecimal(size);
        int unit = 1024;
        BigDecimal sizeGB = new BigDecimal(unit * unit * unit);
        BigDecimal sizeMB = new BigDecimal(unit * unit);
        BigDecimal sizeKB = new BigDecimal(unit);
        BigDecimal sizeTB = sizeGB.multiply(sizeKB);
        String temp;
        if (b1.compareTo(sizeKB) < 0) {
            temp = b1 + " B";
        } else if (b1.compareTo(sizeMB) < 0) {
            temp = b1.divide(sizeKB, 2, BigDecimal.ROUND_CEILING) + " KB";
        } else if (b1.compareTo(sizeGB) < 0) {
            temp = b1.divide(sizeMB, 2, BigDecimal.ROUND_CEILING) + " MB";
        } else if (b1.compareTo(sizeTB) < 0) {
            temp = b1.divide(sizeGB, 2, BigDecimal.ROUND_CEILING) + " GB";
        } else {
            temp = "";
        }

        return temp;
    }

    /**
     * Tries "name - 副本.ext" first. If that exists, it tries "name - 副本(index).ext" and recurses
     * with index + 1 until a free name is found. For example, with a.txt and "a - 副本.txt" both
     * present and index 2, it returns "a - 副本(2).txt" or goes on to (3). A name without a dot is
     * returned as is.
     */
    public static File getNewResPath(File file, int index) {
        // 文件副本命名
        String file_new_path = file.getName();
        if (file_new_path.contains(".")) {
            String module_new_name = file_new_path.substring(0, file_new_path.lastIndexOf("."));
            String module_end_name = file_new_path.substring(file_new_path.lastIndexOf("."));
            File file_new = new File(file.getParent(), module_new_name + storeName + module_end_name);
            if (file_new.exists()) {
                String module_temp = file_new.getName();
                String module_temp_name = module_temp.substring(0, module_temp.lastIndexOf("."));
                String module_temp_end_name = module_temp.substring(module_temp.lastIndexOf("."));
                file_new = new File(file.getParent(), module_temp_name + "(" + index + ")" + module_temp_end_name);
                if (file_new.exists()) {
                    return getNewResPath(file, ++index);
                }
                return file_new;
            }
            return file_new;
        }
        return file;
    }

    @SuppressLint({"SdCardPath"})
    public static String getRoot(Context context) {
        // 是否有外部存储设备
        File externalStorage = Environment.getExternalStorageDirectory();
        // Any non-null external directory wins, whether or not it is writable.
        if (externalStorage != null) {
            return externalStorage.getAbsolutePath();
        } else {
            File[] roots = null;

            try {
                roots = getAllMountedFolder(context);
            } catch (IOException e) {
            }

            if (roots != null) {
                File[] target = roots;
                int root1 = roots.length;

                for (int i = 0; i < root1; ++i) {
                    File file = target[i];
                    if (file != null && file.exists() && file.isDirectory() && file.canWrite()) {
                        return file.getAbsolutePath();
                    }
                }
            }

            // Checked only when no mounted folder is writable, and "/sdcard" is returned even if
            // it fails these checks.
            String[] strings = DEF_PATH1;

            for (String root : strings) {
                File file2 = new File(root);
                if (file2.exists() && file2.isDirectory() && file2.canWrite()) {
                    return root;
                }
            }

            return "/sdcard";
        }
    }

    /**
     * Calls the hidden getVolumePaths through reflection; any failure is printed and returns null.
     */
    @SuppressLint({"NewApi"})
    private static String[] getVolumePaths(Context context) {
        String[] paths = null;

        try {
            Method method = StorageManager.class.getMethod("getVolumePaths");
            paths = (String[]) method.invoke(context.getSystemService(Context.STORAGE_SERVICE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return paths;
    }


    /**
     * A plain string prefix test against the removable card path; it is false whenever that path
     * can't be found.
     */
    public static boolean isExtSdcardPath(Context context, String file) {
        String sdcardPath = getExtSdcardPath(context);
        if (sdcardPath != null) {
            return file.startsWith(sdcardPath);
        }
        return false;
    }
}
