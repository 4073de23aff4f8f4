/*
 * Collapses bursts of media-store change notifications into single "mtp" events on mediaStorePp.
 * onChange keeps only a few external-media URI forms, then, under the instance lock, restarts a
 * 200 ms timer task. A matching change that arrives while a task is pending cancels that task, so
 * a burst emits once, 200 ms after its last change. RefreshTask emits first, then clears onWait
 * and tears down the timer, but only while it is still the current task. One shared instance is
 * built lazily through a holder class.
 */
package com.syrotro.io.local.file;

import android.database.ContentObserver;
import android.net.Uri;

import com.syrotro.architecture.tools.Loger;

import io.reactivex.subjects.PublishSubject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 文件更新检测器
 */
public class MediaStoreObserver extends ContentObserver {

    /**
     * Created on demand and set back to null whenever it is cancelled, because a cancelled Timer
     * cannot schedule again.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * True from the first matching change until the current RefreshTask finishes; it decides
     * whether a pending wait has to be torn down first.
     */
    private boolean onWait = false;
    public PublishSubject<String> mediaStorePp;

    private MediaStoreObserver() {
        // Passes no Handler, so onChange runs on whatever thread delivers the notification; that
        // is why the state changes below are synchronized.
        super(null);
        mediaStorePp = PublishSubject.create();
    }

    public static MediaStoreObserver getInstance() {
        return InstanceHolder.getInstance6();
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        Loger.d("file change: " +selfChange + " " + uri.toString());
        // Matches the three exact URIs, plus any URI containing the external file prefix; every
        // other URI is only logged.
        if (uri.toString().equals("content://media/external/object") || uri.toString().equals("content://media/external")
                || uri.toString().equals("content://media/") || uri.toString().contains("content://media/external/file/")) {
            synchronized (this) {
                if (onWait) {
                    // If a wait is pending, the old timer is discarded so that the delay restarts
                    // from this change.
                    cancelWaitTask();
                }else {
                    onWait = true;
                }
                startWaitTask();
            }
        }
    }

    private synchronized void startWaitTask() {
        if (timer == null) {
            timer = new Timer();
        }
        if (task != null) {
            task.cancel();
        }
        task = new RefreshTask();
        // One-shot run after 200 ms; each further matching change pushes this deadline back.
        timer.schedule(task, 200);
    }

    private synchronized void cancelWaitTask() {
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            // Cancelling drops the timer's thread and any queued tasks, so the field is nulled and
            // startWaitTask builds a new one.
            timer.cancel();
            timer = null;
        }
    }

    private class RefreshTask extends TimerTask {

        @Override
        public void run() {
            // Emits outside the lock, so subscribers run on the timer thread without holding this
            // observer's monitor.
            mediaStorePp.onNext("mtp");
            synchronized (MediaStoreObserver.this) {
                // A task that was replaced but had already started still emits, but it must not
                // reset onWait or cancel the timer that belongs to the newer task.
                if (task == this) {
                    onWait = false;
                    cancelWaitTask();
                }
            }
        }
    }

    private static class InstanceHolder {
        private final static MediaStoreObserver INSTANCE = new MediaStoreObserver();

        static MediaStoreObserver getInstance6() {
            return INSTANCE;
        }
    }

}
