/*
 * Watches four fixed download folders under external storage for files created in them or moved
 * into them. It passes each such file to the media scanner so that the file shows up in the media
 * store. One SingleFileObserver per folder forwards its events, with the folder-relative path
 * added, to the outer onEvent, which filters them and starts the scan. Nothing is received until
 * startWatching is called.
 */
package com.syrotro.io.file;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.FileObserver;

import com.syrotro.io.IOModule;

import java.util.ArrayList;
import java.util.List;

/**
 * QQ文件监听
 */
public class YozoFileObserver {

    private final String qqPath = "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
    private final String wxPath = "/tencent/MicroMsg/Download";
    private final String timPath = "/tencent/TIMfile_recv";
    private final String dingPath = "/DingTalk";
    /**
     * Read from IOModule when the instance is built, so IOModule must already hold a context
     * before the first getInstance call.
     */
    private Context context = IOModule.getContext();
    private List<FileObserver> observerList = new ArrayList<>();

    private static class InstanceHolder {
        private static final YozoFileObserver INSTANCE = new YozoFileObserver();
    }

    public static YozoFileObserver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public YozoFileObserver() {
        SingleFileObserver singleFileObserver1 = new SingleFileObserver(qqPath);
        SingleFileObserver singleFileObserver2 = new SingleFileObserver(wxPath);
        SingleFileObserver singleFileObserver3 = new SingleFileObserver(timPath);
        SingleFileObserver singleFileObserver5 = new SingleFileObserver(dingPath);
        observerList.add(singleFileObserver1);
        observerList.add(singleFileObserver2);
        observerList.add(singleFileObserver3);
        observerList.add(singleFileObserver5);
    }

    /**
     * Asks the media scanner to index one file; its MIME type follows from the extension. The
     * callback is null, so the scan result is not reported.
     */
    private void refreshMediaStore(String pathToUpdate) {

        MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().getAbsolutePath() + pathToUpdate},
                null,
                null);
    }

    /**
     * Keeps only the event bits covered by FileObserver.ALL_EVENTS (0xfff), which drops flag bits
     * before the comparison. A created file named test_writable is skipped, while moves are always
     * scanned. The path here is relative to external storage, for example "/dir/a.doc".
     */
    public void onEvent(int event, String path) {
        event &= 0xfff;
        // 0x80 = MOVED_TO, 0x100 = CREATE
        if (event == 0x80 || (event == 0x100 && path != null && !"test_writable".equals(path.substring(path.lastIndexOf('/') + 1)))) {
            refreshMediaStore(path);
        }
    }

    public void startWatching() {
        for (FileObserver fileObserver : observerList) {
            fileObserver.startWatching();
        }
    }

    class SingleFileObserver extends FileObserver {

        private String mPath;

        public SingleFileObserver(String path) {
            // Watches the absolute folder path and asks only for MOVED_TO and CREATE events.
            super(Environment.getExternalStorageDirectory().getAbsolutePath() + path, FileObserver.MOVED_TO | FileObserver.CREATE);
            mPath = path;
        }

        @Override
        public void onEvent(int event, String path) {

            // Adds the watched folder's relative path in front of the file name, so that
            // refreshMediaStore can rebuild the absolute path.
            YozoFileObserver.this.onEvent(event, path == null ? null : mPath + "/" + path);

        }
    }
}
