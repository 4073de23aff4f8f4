/*
 * Watches four fixed directories under external storage for files being created or moved in, and
 * asks the media scanner to index each one. Each SingleFileObserver forwards its events to the
 * shared onEvent with the path joined to its directory. onEvent then scans the absolute path.
 * Building the instance only sets up the observers; nothing is watched until startWatching() is
 * called.
 */
package com.syrotro.android.file.repository.observer;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.FileObserver;

import androidx.annotation.Nullable;

import com.syrotro.android.file.AndroidFileModule;

import java.util.ArrayList;
import java.util.List;

public class YozoFileObserver {

    private final String qqPath = "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
    private final String wxPath = "/tencent/MicroMsg/Download";
    private final String timPath = "/tencent/TIMfile_recv";
    private final String dingPath = "/DingTalk";
    /**
     * The context is read once, when the instance is built.
     */
    private Context context = AndroidFileModule.getContext();
    private List<FileObserver> observerList = new ArrayList<>();


    private static class InstanceHolder {
        private static final YozoFileObserver INSTANCE = new YozoFileObserver();
    }

    public static YozoFileObserver getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public YozoFileObserver() {



        SingleFileObserver qqObserver = new SingleFileObserver(qqPath);
        SingleFileObserver wxObserver = new SingleFileObserver(wxPath);
        SingleFileObserver timObserver = new SingleFileObserver(timPath);
        SingleFileObserver dingObserver = new SingleFileObserver(dingPath);

        observerList.add(qqObserver);
        observerList.add(wxObserver);
        observerList.add(timObserver);
        observerList.add(dingObserver);
    }


    private void refreshMediaStore(String singleFilePath) {

        // The path is relative to the external storage root, so the root's absolute path is
        // prefixed before scanning; no callback is given.
        MediaScannerConnection.scanFile(context,
                new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()
                        + singleFilePath},
                null,
                null);

    }


    public void onEvent(int event, @Nullable String path) {


        // Masking with ALL_EVENTS strips extra flag bits, such as the directory flag, so the
        // equality tests below see the plain event code.
        int value = event & FileObserver.ALL_EVENTS;




        // A moved-in file is always scanned. A created file is scanned only if its path does not
        // end with "/test_writable".
        if (value == FileObserver.MOVED_TO) {
            refreshMediaStore(path);
        } else if (value == FileObserver.CREATE
                && path != null
                && !path.endsWith("/test_writable")) {

            refreshMediaStore(path);
        }
    }

    public void startWatching() {

        for (FileObserver observer : observerList) {
            observer.startWatching();
        }

    }

    class SingleFileObserver extends FileObserver {
        private String mPath;

        public SingleFileObserver(String path) {
            // Only MOVED_TO and CREATE are requested. The watched path is absolute, while mPath
            // keeps the relative form used for forwarding.
            super(Environment.getExternalStorageDirectory().getAbsolutePath() + path, FileObserver.MOVED_TO | FileObserver.CREATE);
            mPath = path;
        }

        @Override
        public void onEvent(int event, @Nullable String path) {
            // Joins the directory and the reported name, for example "/DingTalk" and "a.pdf" give
            // "/DingTalk/a.pdf".
            YozoFileObserver.this.onEvent(event, mPath + "/" + path);
        }
    }
}
