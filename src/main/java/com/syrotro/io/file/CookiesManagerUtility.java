/*
 * Persists OkHttp cookies as one encoded line per cookie in a file named "cookies" inside the
 * cloud cache folder from BaseFileConfig. getCookies decodes the lines back into a list.
 * saveCookieFile merges the incoming cookies with the stored ones by a scheme, domain, path and
 * name key, then rewrites the whole file. clearCookieFile truncates the file. In TestMode the
 * failure paths use an in-memory list instead, and the private helpers find writable storage from
 * the mount table and StorageManager volume paths.
 */
package com.syrotro.io.file;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import androidx.annotation.NonNull;

import com.syrotro.architecture.tools.Loger;
import com.syrotro.vivo.net.SerializableCookie;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;

public class CookiesManagerUtility {
    /**
     * When true, the catch blocks read or update testCookie instead of only printing the failure.
     */
    public static boolean TestMode = false;

    /**
     * Touched only on failure paths: getCookies returns it, saveCookieFile appends to it and
     * clearCookieFile empties it.
     */
    private static ArrayList<Cookie> testCookie = new ArrayList<>();
    /**
     * Fallback candidates that getDefaultPath checks in order; the last entry is resolved once,
     * when the class loads.
     */
    private static String[] DEF_PATH1 = new String[]{
            "/mnt/sdcard", "/flash", "/mnt/flash", "/udisk", Environment.getExternalStorageDirectory().getPath()
    };

    /**
     * Writes zero bytes over the file instead of deleting it, so the file stays in place for later
     * reads. getCookiesPath creates the file when it is absent, so the exists check normally
     * passes.
     */
    public static void clearCookieFile(Context context) {
        try {
            String filename = getCookiesPath(context);
            File file = new File(filename);
            if (file.exists()) {
                try (final OutputStream stream = new FileOutputStream(file, false)) {
                    stream.write("".getBytes());
                }
            }
        } catch (Exception e) {
            if (TestMode) {
                testCookie.clear();
            } else {
                e.printStackTrace();
            }
        }
    }


    private static String createCookieKey(Cookie cookie) {
        if (cookie == null) {
            return "";
        }
        return ((cookie.secure()) ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    /**
     * Keeps only the paths equal to some volume path reported by StorageManager, then sorts them.
     * If the volume list cannot be obtained, the input is returned unfiltered and unsorted.
     */
    private static File[] fileMount(Context context, File[] paths) {
        String[] volumesPath = getVolumePaths(context);
        if (volumesPath == null) {
            return paths;
        }
        ArrayList<File> files = new ArrayList<File>();
        for (File path : paths) {
            for (String volumePath : volumesPath) {
                if (path.getPath().equals(volumePath)) {
                    files.add(path);
                    break;
                }
            }
        }
        final File[] result = new File[files.size()];
        files.toArray(result);
        Arrays.sort(result);
        return result;
    }

    /**
     * Takes the second whitespace-separated field of each mount output line as a mount point and
     * keeps the writable directories. If the mount output yields any, they are filtered through
     * fileMount. Otherwise the readable volume paths are used, and failing that the external
     * storage directory alone; the result can still be null.
     */
    private static File[] getAllMountedFolder(Context context) throws IOException {
        File[] result = null;
        Process process = null;
        try {
            process = new ProcessBuilder().command("mount").start();
            try (final BufferedReader reader
                         = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                ArrayList<File> files = new ArrayList<>();
                while ((line = reader.readLine()) != null) {
                    String[] lines = line.split("\\s+");
                    File path = new File(lines[1]);

                    if (path.exists() && path.isDirectory() && path.canWrite()) {
                        files.add(path);
                    }
                }
                if (!files.isEmpty()) {
                    result = new File[files.size()];
                    files.toArray(result);
                }
            }
        } finally {
            // exitValue throws while the process is still running, and only in that case is the
            // process destroyed.
            if (process != null) {
                try {
                    process.exitValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    process.destroy();
                }
            }
        }

        if (result != null) {
            result = fileMount(context, result);
        } else {
            String[] volumes = getVolumePaths(context);
            if (volumes != null) {
                ArrayList<File> files = new ArrayList<File>();
                for (String volume : volumes) {
                    File path = new File(volume);
                    if (path.exists() && path.isDirectory() && path.canRead()) {
                        files.add(path);
                    }
                }
                if (!files.isEmpty()) {
                    result = new File[files.size()];
                    files.toArray(result);
                }
            }
        }

        if (result == null || result.length == 0) {
            File file = Environment.getExternalStorageDirectory();
            if (file != null) {
                result = new File[1];
                result[0] = file;
            }
        }

        return result;
    }

    /**
     * Decodes each line on its own. An exception from any line, or from preparing the path,
     * discards the whole list and returns an empty list, or testCookie in TestMode.
     */
    @NonNull
    public static ArrayList<Cookie> getCookies(Context context) {

        try {
            String filename = getCookiesPath(context);
            File file = new File(filename);
            if (!file.exists()) {
                return new ArrayList<>();
            }
            try (final InputStream stream = new FileInputStream(file);
                 final InputStreamReader streamReader = new InputStreamReader(stream);
                 final BufferedReader buffReader = new BufferedReader(streamReader)) {
                // The read before the loop and the reads inside it together cover every line; the
                // loop ends when readLine returns null.
                String line = buffReader.readLine();
                final SerializableCookie serializableCookie = new SerializableCookie();
                ArrayList<Cookie> cookies = new ArrayList<Cookie>();
                if (line != null) {
                    cookies.add(serializableCookie.decode(line));
                }
                while (line != null) {
                    line = buffReader.readLine();
                    if (line != null) {
                        cookies.add(serializableCookie.decode(line));
                    }
                }
                buffReader.close();
                streamReader.close();
                stream.close();
                return cookies;
            }
        } catch (Exception e) {
            if (TestMode) {
                return testCookie;
            } else {
                e.printStackTrace();
                return new ArrayList<Cookie>();
            }
        }
    }

    /**
     * Makes sure the cloud cache folder and a cookies file both exist before returning the file's
     * path, so readers and writers can open it directly.
     */
    private static String getCookiesPath(Context context) throws IOException {

        final String path = BaseFileConfig.getCloudCachePath();
        final File file = new File(path);

        final boolean dirStatus = file.exists();
        if (!dirStatus) {
            final boolean mkdir = file.mkdirs();
            Loger.i("mkdirs " + mkdir);
        }
        final File cookieFile = new File(file, "cookies");
        final boolean status = cookieFile.exists();
        if (!status) {
            final boolean created = cookieFile.createNewFile();
            Loger.i("createNewFile " + created);
        }
        final String cookiesPath = cookieFile.getPath();
        Loger.d("cookiesPath:" + cookiesPath);
        return cookiesPath;
    }

    /**
     * Chooses in this order: the external storage directory if it is non-null, then the first
     * writable mounted folder, then the first writable DEF_PATH1 entry, and last the external
     * storage path again.
     */
    private static String getDefaultPath(Context context) {

        File file = Environment.getExternalStorageDirectory();
        if (file != null) {
            return file.getAbsolutePath();
        }

        File[] paths = null;
        try {
            paths = getAllMountedFolder(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (paths != null) {
            for (File path : paths) {
                if (path != null && path.exists() && path.isDirectory() && path.canWrite()) {
                    return path.getAbsolutePath();
                }
            }
        }

        for (String pathname : DEF_PATH1) {
            File path = new File(pathname);
            if (path.exists() && path.isDirectory() && path.canWrite()) {
                return pathname;
            }
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static ArrayList<Cookie> getTestCookie() {
        return testCookie;
    }

    /**
     * Calls getVolumePaths on StorageManager by reflection. Any failure is printed and yields
     * null, which the callers treat as having no volume information.
     */
    private static String[] getVolumePaths(Context context) {
        String[] volumes = null;
        try {
            volumes = (String[]) StorageManager.class.getMethod("getVolumePaths").
                    invoke(context.getSystemService(Context.STORAGE_SERVICE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return volumes;
    }

    /**
     * Incoming cookies take precedence: a stored cookie is kept only if no incoming cookie has the
     * same key. For example, stored {A1, B} and incoming {A2}, where A1 and A2 share a key, leaves
     * A2 and B in the file. The file is opened without append, so it is fully rewritten.
     */
    public static void saveCookieFile(List<Cookie> cookies, Context context) {
        try {
            Loger.i("saveCookieFile " + cookies.size());
            ArrayList<Cookie> all = getCookies(context);
            ArrayList<Cookie> inputCookieList = new ArrayList<>(cookies);
            //补全所有
            if (!all.isEmpty()) {
                for (Cookie cookie : all) {
                    boolean contains = false;
                    // The loop keeps scanning after a match; contains only needs to become true
                    // once.
                    for (Cookie iCookie : cookies) {
                        if (createCookieKey(iCookie).equals(createCookieKey(cookie))) {
                            contains = true;
                        }
                    }
                    if (!contains) {
                        inputCookieList.add(cookie);
                    }
                }
            }
            String filename = getCookiesPath(context);
            File file = new File(filename);
            final OutputStream stream = new FileOutputStream(file, false);
            final SerializableCookie serializableCookie = new SerializableCookie();
            final PrintWriter printWriter = new PrintWriter(stream);
            for (Cookie cookie : inputCookieList) {
                final String encodedCookie = serializableCookie.encode(cookie);
                printWriter.println(encodedCookie);
            }
            printWriter.close();
            stream.close();
        } catch (IOException e) {
            // In TestMode the incoming cookies are appended to testCookie without any merging, so
            // repeated failures can add duplicates.
            if (TestMode) {
                testCookie.addAll(cookies);
            }
            e.printStackTrace();
        }
    }

}
