/*
 * Merges Android GestureDetector gesture and double-tap callbacks, and adds onTouchUp, which
 * receives the touched View.
 */
package app.editor;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public interface TouchGestureListener extends GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{

	public boolean onTouchUp(View v, MotionEvent e);
}
