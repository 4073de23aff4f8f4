/*
 * Watches four fixed folders under external storage and asks the media scanner to index files that
 * are created in them or moved into them. The constructor builds one SingleFileObserver per
 * folder, but no events arrive until startWatching is called. Each event goes back to the outer
 * onEvent with the folder's relative path as a prefix. refreshMediaStore then adds the storage
 * root again and starts a scan. One shared instance comes from a lazy holder class.
 */
package com.syrotro.io.local.file;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.FileObserver;

import androidx.annotation.Nullable;

import com.syrotro.io.IOModule;

import java.util.ArrayList;
import java.util.List;

public class YozoFileObserver {

    /**
     * Read once when the field is initialized, so IOModule must hold a context before the first
     * getInstance call.
     */
    private Context context = IOModule.getContext();

    private List<FileObserver> observerList;

    /**
     * These paths are relative to the external storage root; SingleFileObserver and
     * refreshMediaStore each add the root.
     */
    private final String qqPath = "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
    private final String wxPath = "/tencent/MicroMsg/Download";
    private final String timPath = "/tencent/TIMfile_recv";
    private final String dingPath = "/DingTalk";

    public YozoFileObserver() {
        observerList = new ArrayList<>();
        SingleFileObserver qqObserver = new SingleFileObserver(qqPath);
        SingleFileObserver wxObserver = new SingleFileObserver(wxPath);
        SingleFileObserver timObserver = new SingleFileObserver(timPath);
        SingleFileObserver dingObserver = new SingleFileObserver(dingPath);
        observerList.add(qqObserver);
        observerList.add(wxObserver);
        observerList.add(timObserver);
        observerList.add(dingObserver);
    }

    public static YozoFileObserver getInstance() {
        return InstanceHolder.getInstance7();
    }

    class SingleFileObserver extends FileObserver {

        private String mPath;

        public SingleFileObserver(String path) {
            // Watches the absolute folder and receives only MOVED_TO and CREATE events.
            super(Environment.getExternalStorageDirectory().getAbsolutePath() + path,
                    FileObserver.MOVED_TO | FileObserver.CREATE);
            mPath = path;
        }

        @Override
        public void onEvent(int event, @Nullable String path) {
            // Turns the event's name into a path relative to storage, such as folder plus "/" plus
            // the file name, before passing it to the outer handler.
            YozoFileObserver.this.onEvent(event, mPath + "/" + path);
        }
    }

    private void refreshMediaStore(String path) {

        // Scans one absolute path with no MIME types and no completion callback.
        MediaScannerConnection.scanFile(context, new String[] {
                Environment.getExternalStorageDirectory().getAbsolutePath() + path
        }, null, null);
    }

    public void onEvent(int event, @Nullable String path) {
        // Masks the event with ALL_EVENTS so that extra flag bits do not stop the switch from
        // matching the plain event codes.
        final int realEvent = event & FileObserver.ALL_EVENTS;
        switch (realEvent) {
            case FileObserver.MOVED_TO:
                refreshMediaStore(path);
                break;
            case FileObserver.CREATE:
                // Skips a null name and files ending in "/test_writable"; moved-in files are
                // scanned without this check.
                if(path != null && !path.endsWith("/test_writable")) {
                    refreshMediaStore(path);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must be called once the instance exists; until then the observers built in the constructor
     * are idle.
     */
    public void startWatching() {
        for (FileObserver observer: observerList) {
            observer.startWatching();
        }
    }

    private static class InstanceHolder {
        private final static YozoFileObserver INSTANCE = new YozoFileObserver();

        static YozoFileObserver getInstance7() {
            return INSTANCE;
        }
    }

}
