/*
 * Persists OkHttp cookies to a file named cookies in the cloud cache path, one line per cookie as
 * written by SerializableCookie.encode, and reads them back with decode. Saving merges: the new
 * list is written first, then each stored cookie whose key matches none of the new ones.
 * getCookiesPath creates the folder and file when missing, so every file-reading or file-writing
 * method can create them. With TestMode on, failures fall back to the in-memory testCookie list.
 */
package com.syrotro.vivo.net.file;

import android.content.Context;

import androidx.annotation.NonNull;

import com.syrotro.android.file.BaseFileConfig;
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
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;

/**
 * Cookie 持久化存储支持类
 */
public class CookiesManagerUtility {

    /**
     * When true, an exception while clearing, reading or saving uses testCookie; reading returns
     * that same list object.
     */
    public static boolean TestMode = false;
    private static ArrayList<Cookie> testCookie = new ArrayList<>();

    /**
     * 清空cookie持久化文件
     */
    public static void clearCookieFile(Context context) {
        try {
            // getCookiesPath creates the file when missing, so it normally exists here; opening
            // with append false empties it rather than deleting it.
            File cookiesFile = new File(getCookiesPath(context));
            if (cookiesFile.exists()) {
                OutputStream cookiesStream = new FileOutputStream(cookiesFile, false);
                cookiesStream.write("".getBytes());
                cookiesStream.close();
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
        return (cookie == null) ? "" : ((cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name());
    }

    /**
     * 获取cookie持久化文件下的Cookie
     *
     * @return
     */
    @NonNull
    public static ArrayList<Cookie> getCookies(Context context) {
        try {
            File cookiesFile = new File(getCookiesPath(context));
            if (!cookiesFile.exists()) {
                return new ArrayList<>();
            }
            InputStream inputStream = new FileInputStream(cookiesFile);
            final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            // The first line is read before the loop and the loop reads the rest, so every line is
            // decoded in file order; an empty file gives an empty list.
            String line = reader.readLine();
            SerializableCookie serializableCookie = new SerializableCookie();
            ArrayList<Cookie> cookies = new ArrayList<>();
            if (line != null) {
                final Cookie cookie = serializableCookie.decode(line);
                cookies.add(cookie);
            }
            //逐行读取cookie
            while (line != null) {
                line = reader.readLine();
                if (line != null) {
                    final Cookie cookie = serializableCookie.decode(line);
                    cookies.add(cookie);
                }
            }
            reader.close();
            inputStreamReader.close();
            inputStream.close();
            return cookies;
        } catch (Exception e) {
            if (TestMode) {
                return testCookie;
            } else {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }
    }

    private static String getCookiesPath(Context context) throws IOException {
        // Creates the folder, then the empty file, when missing; the results are only logged, so a
        // failed mkdirs shows up as an IOException from createNewFile.
        String filePath  = BaseFileConfig.getCloudCachePath();
        File cloudFolder = new File(filePath);
        if (!cloudFolder.exists()) {
            final boolean mkdirs = cloudFolder.mkdirs();
            Loger.i("mkdirs " + mkdirs);

        }
        final File cookiesFile = new File(cloudFolder,"cookies");
        if (!cookiesFile.exists()) {
            final boolean newFile = cookiesFile.createNewFile();
            Loger.i("createNewFile " + newFile);
        }
        final String cookiesPath = cookiesFile.getPath();
        Loger.d( "cookiesPath:" + cookiesPath);
        return cookiesPath;
    }

    public static ArrayList<Cookie> getTestCookie() {
        return testCookie;
    }

    /**
     * 保存Cookie 到文件
     *
     * @param cookies
     */
    public static void saveCookieFile(List<Cookie> cookies, Context context) {
        try {
            Loger.i("saveCookieFile " + cookies.size());
            // Stored cookies are read before the file is reopened below with append false, which
            // empties it.
            ArrayList<Cookie> cookieArrayList = getCookies(context);
            ArrayList<Cookie> saveCookies = new ArrayList<>(cookies);
            if (!cookieArrayList.isEmpty()) {
                // 保留新列表中没有同名同域的旧cookie
                for (Cookie oldCookie : cookieArrayList) {
                    boolean equalsCookie = false;
                    Iterator<Cookie> iterator = cookies.iterator();
                    while (iterator.hasNext()) {
                        // Every new cookie is compared with the old one; a key match drops the old
                        // cookie so the new value wins. Example: stored n=1 and m=2 with new n=3
                        // writes n=3, then m=2.
                        if (createCookieKey(iterator.next()).equals(createCookieKey(oldCookie))) {
                            equalsCookie = true;
                        }
                    }
                    if (!equalsCookie) {
                        saveCookies.add(oldCookie);
                    }
                }
            }
            final String cookiesPath = getCookiesPath(context);
            final File cookiesFile   = new File(cookiesPath);
            OutputStream fos = new FileOutputStream(cookiesFile, false);
            SerializableCookie serializableCookie = new SerializableCookie();
            PrintWriter out = new PrintWriter(fos);
            for (Cookie cookie : saveCookies) {
                String encodeCookie = serializableCookie.encode(cookie);
                out.println(encodeCookie);
            }
            out.close();
            fos.close();
        } catch (IOException ex) {
            if (TestMode) {
                testCookie.addAll(cookies);
            }
            ex.printStackTrace();
        }
    }

}
