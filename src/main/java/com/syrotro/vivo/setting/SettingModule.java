/*
 * Chooses a storage root path by trying, in order, the platform external storage directory, a
 * fixed list of legacy mount points, and then writable directories parsed from the output of the
 * mount command. If none of these qualifies, it falls back to /sdcard.
 */
package com.syrotro.vivo.setting;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SettingModule {
    private static final String[] DEF_PATH_OLD = {
            "/sdcard", "/mnt/sdcard", "/flash", "/mnt/flash", "/udisk"
    };

    /**
     * Returns the first non-null external storage directory without checking that it exists or is
     * writable; only the later fallbacks are checked that way.
     */
    public static String checkDefPath() {
        // check Environment
        File file = Environment.getExternalStorageDirectory();
        if (file != null) {
            return file.getAbsolutePath();
        }

        // check default path
        for (String path : DEF_PATH_OLD) {
            file = new File(path);
            if (file.exists() && file.isDirectory() && file.canWrite()) {
                return path;
            }
        }
        // check mount path
        File[] mounts;
        // A failure to start or read the mount command is treated the same as finding no mounts.
        try {
            mounts = getAllMountedFolder();
        } catch (IOException ioex) {
            mounts = null;
        }

        if (mounts != null) {
            for (File f : mounts) {
                if (f != null && f.exists() && f.isDirectory() && f.canWrite()) {
                    return f.getAbsolutePath();
                }
            }
        }

        // default
        return DEF_PATH_OLD[0];
    }

    @SuppressWarnings("ConstantConditions")
    private static File[] getAllMountedFolder() throws IOException {
        BufferedReader reader = null;
        Process process = null;
        File[] mounteds = null;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder();
            process = processBuilder.command("mount").start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            List<File> mountList = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                // For the sample line in the trailing comment, sa[1] is /mnt/sdcard. A line with
                // fewer than two fields makes sa[1] throw ArrayIndexOutOfBoundsException, which is
                // not an IOException and so is not caught by checkDefPath.
                String[] sa = line.split("\\s+"); // /dev/block/bootdevice/by-name/userdata /mnt/sdcard f2fs rw,
                File file = new File(sa[1]);
                if (file.exists() && file.isDirectory() && file.canWrite())
                    mountList.add(file);
            }
            if (!mountList.isEmpty()) {
                mounteds = new File[mountList.size()];
                mountList.toArray(mounteds);
            }
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }
        return mounteds;
    }
}
