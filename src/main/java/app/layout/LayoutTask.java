package app.layout;

import android.os.Handler;
import android.os.Looper;

/**
 * The refresh task of a page root: runs one layout pass of the root (runLayout) on the main
 * thread. schedule() posts a run (at most one waits at a time), cancel() drops the waiting run and
 * stops the task for good. While the layout is unfinished after a pass, the root's timer is started
 * again, and its next tick schedules the next pass.
 */
public class LayoutTask implements Runnable {

    private final PageLayoutView root;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean pending;
    private boolean cancelled;

    public LayoutTask(PageLayoutView root) {
        this.root = root;
    }

    /** Posts one layout pass unless one is waiting or the task was cancelled. */
    public synchronized void schedule() {
        if (cancelled || pending) {
            return;
        }
        pending = true;
        handler.post(this);
    }

    /** Drops the waiting pass; the task schedules nothing after this. */
    public synchronized void cancel() {
        cancelled = true;
        pending = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        synchronized (this) {
            if (cancelled) {
                return;
            }
            pending = false;
        }
        root.runLayout();
        if (!root.isLayoutComplete()) {
            root.startTimer();
        }
    }
}
