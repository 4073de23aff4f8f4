/*
 * Watches a path and sends the name of a newly created file to a CreateCallBack. After any CREATE
 * has been seen, it also sends the names reported with MODIFY and ATTRIB events. FileObserver
 * delivers these events on its own background thread.
 */
package com.syrotro;

import android.os.FileObserver;

import androidx.annotation.Nullable;

public class AudioFileObserver extends FileObserver {
    /**
     * Stays null until the first CREATE and is never cleared afterwards, so it marks that some
     * create has happened.
     */
    private String createPath;
    private CreateCallBack createCallBack;

    public AudioFileObserver(String path) {
        super(path);
    }

    @Override
    public void onEvent(int event, @Nullable String path) {
        // Masking drops high flag bits, e.g. CREATE with the directory bit (0x40000100) becomes
        // 0x100, which is CREATE.
        int num = event & FileObserver.ALL_EVENTS;
        switch (num) {
            case FileObserver.CREATE:
                createPath = path;
                // setCreateCallBack must have been called before the first CREATE arrives.
                createCallBack.createCallBack(path);
                break;

            case FileObserver.MODIFY:
            case FileObserver.ATTRIB:
                // Changes to files that existed before any CREATE are ignored.
                if (createPath != null) {
                    createPath = path;
                    createCallBack.createCallBack(path);
                }
                break;
            default:
                break;

        }
    }

    public void setCreateCallBack(CreateCallBack createCallBack) {
        this.createCallBack = createCallBack;
    }

    public interface CreateCallBack {
        void createCallBack(String msg);
    }

}
