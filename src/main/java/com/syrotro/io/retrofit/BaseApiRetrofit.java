package com.syrotro.io.retrofit;

import androidx.annotation.NonNull;

import com.syrotro.io.IOModule;
import com.syrotro.io.file.CookiesManagerUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The HTTP clients of the server calls: a fast one (short timeouts, for requests) and one for
 * files (long timeouts, for up- and downloads), sharing one cookie jar that keeps the cookies in
 * the cookie file (CookiesManagerUtility).
 */
public abstract class BaseApiRetrofit {
    private final PersistentCookieJar cookieJar = new PersistentCookieJar();
    private OkHttpClient fastClient;
    private OkHttpClient fileClient;

    public synchronized OkHttpClient getFastClient() {
        if (fastClient == null) {
            fastClient = new OkHttpClient.Builder()
                    .cookieJar(cookieJar)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return fastClient;
    }

    public synchronized OkHttpClient getFileClient() {
        if (fileClient == null) {
            fileClient = new OkHttpClient.Builder()
                    .cookieJar(cookieJar)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .build();
        }
        return fileClient;
    }

    public PersistentCookieJar getCookieJar() {
        return cookieJar;
    }

    /**
     * Forgets every cookie, in memory and in the cookie file.
     */
    public void clearCookieJar() {
        cookieJar.clear();
        CookiesManagerUtility.clearCookieFile(IOModule.getContext());
    }

    /**
     * Cookies that outlive the process: read from the cookie file when first needed, written back
     * whenever a response sets one. Expired cookies are dropped.
     */
    public static class PersistentCookieJar implements CookieJar {
        private List<Cookie> cookies;

        @Override
        public synchronized void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> received) {
            List<Cookie> all = load();
            for (Cookie cookie : received) {
                Iterator<Cookie> it = all.iterator();
                while (it.hasNext()) {
                    Cookie old = it.next();
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        it.remove();
                    }
                }
                all.add(cookie);
            }
            CookiesManagerUtility.saveCookieFile(all, IOModule.getContext());
        }

        @NonNull
        @Override
        public synchronized List<Cookie> loadForRequest(@NonNull HttpUrl url) {
            List<Cookie> matching = new ArrayList<>();
            Iterator<Cookie> it = load().iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() < System.currentTimeMillis()) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    matching.add(cookie);
                }
            }
            return matching;
        }

        public synchronized void clear() {
            cookies = new ArrayList<>();
        }

        private List<Cookie> load() {
            if (cookies == null) {
                cookies = new ArrayList<>(CookiesManagerUtility.getCookies(IOModule.getContext()));
            }
            return cookies;
        }
    }
}
