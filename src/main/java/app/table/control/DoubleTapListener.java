/*
 * A single callback that receives a MotionEvent and answers with a boolean.
 */
package app.table.control;

import android.view.MotionEvent;

public interface DoubleTapListener {
    boolean onDoubleTapEvent(MotionEvent e);
}
