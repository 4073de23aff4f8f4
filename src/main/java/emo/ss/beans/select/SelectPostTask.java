/*
 * Replays a deferred touch: resets the selection, passes the stored point to onPointerDown and the
 * stored MotionEvent to handleTouchDown, then dismisses the progress dialog.
 */
package emo.ss.beans.select;

import com.android.java.awt.Point;

import emo.main.ProgressDialogUtil;

class SelectPostTask implements Runnable {
    final SelectDelayTask delayTask;

    SelectPostTask(SelectDelayTask task) {
        this.delayTask = task;
    }

    @Override
    public void run() {
        Point eventPoint = new Point(delayTask.x, delayTask.y);

        delayTask.selection.reset();
        delayTask.selection.onPointerDown(eventPoint);
        delayTask.selection.handleTouchDown(delayTask.event, delayTask.x, delayTask.y);
        ProgressDialogUtil.Instance().dismissDlg();
    }
}
