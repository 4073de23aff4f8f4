package emo.main;

import android.os.Handler;
import android.os.Looper;

public class ThreadWorker {
    private static final int STATUS_INITED = 0;
    private static final int STATUS_RUNNING = 1;
    private Handler handler;
    /**
     * Slot 0 turns true once the worker's Handler exists and stays true; slot 1 is true while the
     * looper thread runs. The array is also the lock and wait/notify monitor that both threads
     * share.
     */
    private boolean[] status = new boolean[2];

    public ThreadWorker() {
        // Priority 1 is Thread.MIN_PRIORITY, the lowest thread priority.
        this((Handler.Callback)null, 1);
    }

    public ThreadWorker(final Handler.Callback finalCallback) {
        this(finalCallback, 1);
    }

    public ThreadWorker(Handler.Callback callback, int priority) {
        this(callback, priority, (String)null, (Thread.UncaughtExceptionHandler)null);
    }

    /**
     * Starts the looper thread, then blocks the calling thread until the worker has published its
     * Handler in status slot 0.
     */
    public ThreadWorker(final Handler.Callback finalCallback, final int priority, String name, final Thread.UncaughtExceptionHandler exceptionHandler) {
        this.status[0] = false;
        this.status[1] = false;
        Thread th = new Thread() {
            public void run() {
                try {
                    synchronized(ThreadWorker.this.status) {
                        Looper.prepare();
                        // The handler is bound to this thread's looper, so its callback runs on
                        // the worker thread.
                        ThreadWorker.this.handler = new Handler(Looper.myLooper(), finalCallback);
                        ThreadWorker.this.status[0] = true;
                        ThreadWorker.this.status[1] = true;
                        ThreadWorker.this.status.notify();
                    }

                    // Blocks here, dispatching messages, until the looper is quit.
                    Looper.loop();
                } catch (Throwable e) {
                    // On failure, clear the running flag so that a waiting quitAndWait caller
                    // wakes, then rethrow to the thread's uncaught exception handler.
                    synchronized(ThreadWorker.this.status) {
                        ThreadWorker.this.status[1] = false;
                        ThreadWorker.this.status.notify();
                    }

                    throw e;
                }

                synchronized(ThreadWorker.this.status) {
                    ThreadWorker.this.status[1] = false;
                    ThreadWorker.this.status.notify();
                }
            }
        };
        if(name!=null)
            th.setName(name);

        if (exceptionHandler != null) {
            th.setUncaughtExceptionHandler(exceptionHandler);
        } else {
            // Without a given handler, uncaught errors are only printed.
            th.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable e) {
                    e.printStackTrace();
                }
            });
        }

        th.setPriority(priority);
        th.start();

        synchronized(this.status) {
            while(!this.status[0]) {
                try {
                    this.status.wait();
                } catch (InterruptedException e) {
                    // An interrupt is swallowed and the wait repeats until the flag changes.
                    ;
                }
            }
        }
    }

    public Handler getHandler() {
        return this.handler;
    }

    /**
     * Asks the looper to quit, then blocks until the worker thread clears the running flag after
     * loop returns.
     */
    public void quitAndWait() {
        this.handler.getLooper().quit();
        synchronized(this.status) {
            while(this.status[1]) {
                try {
                    this.status.wait();
                } catch (InterruptedException e) {
                    ;
                }
            }

        }
    }
}
