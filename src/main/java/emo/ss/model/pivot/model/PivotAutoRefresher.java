/*
 * Runs a background thread that waits the pivot's refresh interval in minutes, then refreshes the
 * pivot while holding its monitor. It repeats until cancelled, or stops for good once the pivot's
 * dirty2 flag is found set. cancel only clears the flag, so the loop ends after the current sleep
 * and refresh.
 */
package emo.ss.model.pivot.model;

import emo.interfaces.ss.SheetObjects;

public class PivotAutoRefresher extends Thread
{
    private int baseInterval;
    /**
     * Written by cancel on the caller's thread and read by run, hence volatile.
     */
    private volatile boolean running;
    private int intervalMinutes;
    private SheetObjects pivot;
    
    PivotAutoRefresher(SheetObjects pivot)
    {
        this.running = true;
        this.intervalMinutes = ((PivotCellLayout)pivot).getDataModel().getRefreshInterval();
        this.baseInterval = this.intervalMinutes;
        this.pivot = pivot;
    }
    
    public synchronized void cancel()
    {
        this.running = false;
    }
    
    public synchronized void setIntervalMinutes(final int intervalMinutes1)
    {
        this.intervalMinutes = intervalMinutes1;
        this.baseInterval = intervalMinutes1;
    }
    
    @Override
    public void run()
    {
        while (this.running)
        {
            try
            {
                // Minutes become milliseconds, e.g. 5 gives 300000; an interrupt is swallowed and
                // the loop re-checks running.
                Thread.sleep(this.intervalMinutes * 60000);
                synchronized (this.pivot)
                {
                    if (((PivotCellLayout)this.pivot).dirty2)
                    {
                        return;
                    }
                }
                synchronized (this.pivot)
                {
                    this.pivot.refresh();
                }
                // Later cycles use the interval last set, at construction or by setIntervalMinutes.
                this.intervalMinutes = this.baseInterval;
            }
            catch (InterruptedException ex) {}
        }
    }
}
