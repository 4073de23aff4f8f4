/*
 * Debounces media-store change notifications. Each matching URI change restarts a 200 ms timer, so
 * a burst of changes close together is merged into one "mtp" emission on the mediaStorePp subject.
 * The onWait flag, timer and task are shared between the observer callback and the timer thread,
 * and the instance monitor guards them.
 */
package com.syrotro.io.file;

import android.database.ContentObserver;
import android.net.Uri;
import android.util.Log;

import io.reactivex.subjects.PublishSubject;

import java.util.Timer;
import java.util.TimerTask;

public class MediaStoreObserver extends ContentObserver {

    public PublishSubject<String> mediaStorePp;

    static void setOnWait(MediaStoreObserver mediaStoreObserver, boolean aBoolean) {
        synchronized (mediaStoreObserver) {
            mediaStoreObserver.onWait = aBoolean;
        }
    }

    static void cancelWait(MediaStoreObserver mediaStoreObserver) {
        mediaStoreObserver.cancelWaitTask();
    }

    private Timer timer;
    private TimerTask task;
    private boolean onWait = false;

    /**
     * Passes a null Handler, so onChange is delivered directly on the calling binder thread rather
     * than posted to a looper.
     */
    private MediaStoreObserver() {
        super(null);
        mediaStorePp = PublishSubject.create();
    }

    private static class InstanceHolder {
        private static final MediaStoreObserver INSTANCE = new MediaStoreObserver();
    }

    public static MediaStoreObserver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Cancels any pending task before scheduling a new one, so the 200 ms delay restarts from the
     * latest change.
     */
    private synchronized void startWaitTask() {
        if (timer == null) {
            timer = new Timer();
        }
        if (task != null) {
            task.cancel();
        }
        task = new RefreshTask();
        timer.schedule(task, 200);
    }

    /**
     * Also cancels and drops the Timer, which ends its background thread; the next startWaitTask
     * creates a new one.
     */
    private synchronized void cancelWaitTask() {
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        Log.d("localfile", "file change: " + selfChange + " " + uri.toString());

        // Only the whole-volume, object and file URIs trigger a refresh; other media URIs are
        // ignored.
        if (uri.toString().equals("content://media/external/object") ||
                uri.toString().equals("content://media/external") ||
                uri.toString().equals("content://media/") ||
                uri.toString().contains("content://media/external/file/")) {

            synchronized (this) {
                if (onWait) {
                    cancelWaitTask();
                } else {
                    onWait = true;
                }
                startWaitTask();
            }
        }
    }


    private class RefreshTask extends TimerTask {

        @Override
        public void run() {
            mediaStorePp.onNext("mtp");
            synchronized (MediaStoreObserver.this) {
                // A task that was replaced while it ran finds task != this and leaves the state to
                // the newer task.
                if (task != this) {
                    return;
                }
                setOnWait(MediaStoreObserver.this, false);
                cancelWait(MediaStoreObserver.this);
            }
        }
    }

}
