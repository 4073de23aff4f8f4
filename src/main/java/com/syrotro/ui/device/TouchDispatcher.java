/*
 * Lets several touch listeners share one view. The first attach installs a dispatcher as the
 * view's touch listener and keeps it in a view tag, and later attaches reuse it. Each touch goes
 * to every listener in list order. The dispatcher always returns false, so it never consumes the
 * event.
 */
package com.syrotro.ui.device;

import android.view.MotionEvent;
import android.view.View;

import com.syrotro.vivo.office.R;

import java.util.ArrayList;

public class TouchDispatcher implements View.OnTouchListener {

    private TouchDispatcher() {
    }

    private final ArrayList<View.OnTouchListener> listeners = new ArrayList<>();

    /**
     * Keeps at most one listener per class: a new listener replaces an earlier one of the same
     * class and moves to the end of the list. Iterating backwards keeps the indexes valid while
     * items are removed.
     */
    private void addUniqueListener(View.OnTouchListener listener) {
        synchronized (listeners) {
            // drop the same listener or any other listener of the same class
            for (int i = listeners.size() - 1; i >= 0; i--) {
                View.OnTouchListener item = listeners.get(i);
                if (item == listener || item.getClass().equals(listener.getClass())) {
                    listeners.remove(i);
                }
            }
            listeners.add(listener);
        }
    }


    /**
     * A null view or listener is ignored. Later calls find the dispatcher through the tag and
     * reuse it. If something else later replaces the view's touch listener, the tagged dispatcher
     * stays in place but no longer receives events.
     */
    public static void attachListener(View view, View.OnTouchListener listener) {
        if (view != null && listener != null) {
            TouchDispatcher dispatcher = (TouchDispatcher) view.getTag(R.id.yozo_ui_tag_id_multi_touch_listener);
            if (dispatcher == null) {
                dispatcher = new TouchDispatcher();
                view.setOnTouchListener(dispatcher);
                view.setTag(R.id.yozo_ui_tag_id_multi_touch_listener, dispatcher);
            }

            dispatcher.addUniqueListener(listener);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        for (View.OnTouchListener listener : listeners) {
            listener.onTouch(view, motionEvent);
        }

        return false;
    }
}
