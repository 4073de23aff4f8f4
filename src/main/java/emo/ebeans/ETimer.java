/*
 * Wraps java.util.Timer to deliver one shared ActionEvent to a single listener, either every delay
 * milliseconds or once. start does nothing while already running. restart cancels any current
 * Timer and schedules afresh, and stop cancels and drops it. Ticks run on the Timer's own thread,
 * not on the caller's.
 */
package emo.ebeans;

import com.android.java.awt.event.ActionEvent;
import com.android.java.awt.event.ActionListener;

import java.util.Timer;
import java.util.TimerTask;

public class ETimer {

    private Timer timer;

    private boolean running;

    private boolean fixedRate = true;

    private int delay;

    private ActionEvent event;

    private ActionListener listener;

    private String name = "etimer";

    public ETimer(int delay, ActionListener listener) {
        this.listener = listener;
        this.delay = delay;
        // The event is built once, with this as its source, id 1 and a null command, and the same
        // object is reused for every tick.
        event = new ActionEvent(this, 1, null);
    }

    public ETimer(int delay, ActionListener listener, String name) {
        this.listener = listener;
        this.delay = delay;
        this.name = name;
        event = new ActionEvent(this, 1, null);
    }

    public void fire(ActionEvent e) {
        ActionListener listener = this.listener;
        if (listener != null) {
            listener.actionPerformed(e);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The listener is cleared only when the same instance is passed in; any other listener leaves
     * the current one in place.
     */
    public void removeListener(ActionListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, so a fresh Timer is created each time.
     */
    public void restart() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(name);
        if (fixedRate) {
            // Timer.schedule with a period repeats with a fixed delay between the end of one run
            // and the start of the next.
            timer.schedule(new FireTask(this), delay, delay);
        } else {
            timer.schedule(new FireTask(this), delay);
        }
        running = true;
    }

    /**
     * A new delay or mode takes effect only at the next start or restart; a task that is already
     * scheduled keeps its old timing.
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setFixedRate(boolean fixedRate) {
        this.fixedRate = fixedRate;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        timer = new Timer(name);
        if (fixedRate) {
            timer.schedule(new FireTask(this), delay, delay);
        } else {
            timer.schedule(new FireTask(this), delay);
        }
    }

    public void stop() {
        running = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The task calls fire on the owner it was given, but the event it passes is the enclosing
     * ETimer's field.
     */
    class FireTask extends TimerTask {

        ETimer owner;

        public FireTask(ETimer timer) {
            owner = timer;
        }

        @Override
        public void run() {
            owner.fire(event);
        }
    }
}
