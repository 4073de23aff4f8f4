/*
 * Runs a document read on a background thread and coordinates with the starting thread through its
 * own monitor and the state byte. startRead starts the thread and blocks until signal moves state
 * from 0 to 1. That same step binds the owner workbook from the document and marks it modified.
 * When run finishes outside mode 1, state becomes -1 and the modified flag is cleared.
 */
package emo.fc;

import app.convert.DocBuilder;
import emo.doors.DoorsWorkbook;

import java.io.File;

public class ReadTask implements Runnable {

    public boolean pending;

    public byte state; // 0：未进行 1：正在读 -1：结束

    private DoorsWorkbook owner;

    private volatile Thread thread;

    private FCMethods methods;

    DocBuilder document;

    File file;

    int mode;

    public ReadTask(FCMethods methods, int mode) {
        this.methods = methods;
        this.mode = mode;
    }

    private void setModified(boolean modified) {
        if(owner != null) {
            owner.getMainSave().modified = modified;
        }
    }

    /**
     * 挂起或重新开始后台读成取，并判断是否需要重新开始读
     */
    public void setSuspended(boolean suspend) {
        boolean restart = false;
        synchronized(this) {
            if(suspend) {
                this.pending = true;
                restart = state < 0;

                // owner is set only by signal, so a suspend before signal has run fails with
                // NullPointerException.
                owner.setSaveType(17);
                owner.setActiveSheetID(17);
            } else {
                signal();
                state = -1;
                restart = pending;

                setModified(false);
                owner.setSaveType(17);
                owner.setActiveSheetID(17);
            }
        }
        if(restart) {
            int mode = this.mode;
        }
    }

    public void startRead(DocBuilder document) throws InterruptedException {
        this.document = document;
        thread = new Thread(this);
        thread.start();
        synchronized(this) { //坐等一个信号，确认读取任务已经开始
            // The loop re-checks state after each wait, which covers spurious wakeups and a signal
            // that came before the wait began.
            while(state == 0) {
                wait();
            }
        }
    }

    public synchronized void signal() {
        if(state == 0) {
            state = 1;
            owner = document.getBinder();
            setModified(true);
            notify();
        }
    }

    public void waitFor(long time) { //等待文件读取完毕
        // Sleeps in slices of time until run clears thread, which is volatile so that the change
        // is seen here. A zero or negative time returns at once. An interrupt re-asserts the flag
        // and returns.
        while(time > 0 && thread != null) {
            try {
                Thread.sleep(time);
            } catch(InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public void run() {
        if(thread == null) {
            document.getPartCount();
            return;
        }

        methods.readWithThread(this, mode); //坐等完成。
        thread = null; //结束
        // In mode 1, run leaves state and the modified flag as they were.
        if(mode != 1) {
            state = -1;
            setModified(false);
        }
    }

}
