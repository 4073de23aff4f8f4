/*
 * Holds a touch position and its MotionEvent. When run, it calls applyCopyMode(-1) on the
 * selection and posts a SelectPostTask through its sheetController to replay the touch.
 */
package emo.ss.beans.select;

import android.view.MotionEvent;

class SelectDelayTask implements Runnable {
    final CellSelection selection;
    final int x;
    final int y;
    final MotionEvent event;

    SelectDelayTask(CellSelection owner, int x, int y, MotionEvent event) {
        this.selection = owner;
        this.x = x;
        this.y = y;
        this.event = event;
    }

    @Override
    public void run() {
        selection.applyCopyMode(-1);
        selection.sheetController.post(new SelectPostTask(this));
    }

}
