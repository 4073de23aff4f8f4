/*
 * Watches media-store change notifications and merges bursts of them into a single "mtp" event on
 * mediaStorePp. Each matching change restarts a 200 ms wait. A change that arrives during a wait
 * cancels the pending task and shuts down its executor, so only the newest RefreshTask emits. The
 * shared task and onWait fields are guarded by the instance lock.
 */
package com.syrotro.android.file.repository.observer;

import android.database.ContentObserver;
import android.net.Uri;

import io.reactivex.subjects.PublishSubject;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 图库观察者
 */
public class MediaStoreObserver extends ContentObserver {


    private static class InstanceHolder {
        private static final MediaStoreObserver INSTANCE = new MediaStoreObserver();
    }

    public static MediaStoreObserver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ScheduledExecutorService scheduledExecutorService;

    public PublishSubject<String> mediaStorePp = PublishSubject.create();


    private TimerTask task;

    private MediaStoreObserver() {
        // No Handler is passed, so onChange runs on the thread that delivers the notification and
        // not on a looper.
        super(null);
    }

    private boolean onWait = false;


    private class RefreshTask extends TimerTask{

        @Override
        public void run() {
            synchronized (MediaStoreObserver.this) {
                // TimerTask.cancel only affects java.util.Timer. An executor that has been shut
                // down still runs delays it already scheduled, so a replaced task must be
                // recognised by identity and skipped.
                if (task != this) {
                    return;
                }
                mediaStorePp.onNext("mtp");
                onWait = false;
                // Once it has emitted, the task also drops the executor, and the next change
                // builds a new one.
                cancelWaitTask();
            }
        }
    }

    private synchronized void startWaitTask() {

        if (scheduledExecutorService == null){
            //Executors.newSingleThreadScheduledExecutor()返回一个ScheduledExecutorService对象,
            // 线程池大小为1
           scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }
        //cancel the task here
        if (task!= null){
            task.cancel();
        }
        task = new RefreshTask();

        //200毫秒之后开启任务
        scheduledExecutorService.schedule(task,200, TimeUnit.MILLISECONDS);

    }

    /**
     * cancel the task
     */
    private synchronized void cancelWaitTask(){
        if (task != null){
            task.cancel();

        }
        if (scheduledExecutorService != null){
            // shutdown() lets already scheduled tasks run; the identity check in RefreshTask
            // handles them.
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    @Override
    public synchronized void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // Only the volume-level, object and per-file media URIs listed here trigger a refresh;
        // other URIs are ignored.
        if ("content://media/external/object".equals(uri.toString())
                || "content://media/external".equals(uri.toString())
                || "content://media/".equals(uri.toString())
                || uri.toString().contains("content://media/external/file/")) {

            if (onWait){
                //等待中又收到变化，取消之前的等待任务
                cancelWaitTask();
            }else {
                //将标志位设为等待状态
                onWait = true;
            }
            //重新开始等待，合并短时间内的多次变化
            startWaitTask();

        }

    }


}
