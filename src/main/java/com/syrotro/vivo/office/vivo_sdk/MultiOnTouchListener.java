/*
 * Lets one view carry several touch listeners. A single MultiOnTouchListener is stored in the
 * view's tag under a resource id and installed as the view's only touch listener, and
 * addOnTouchListener and removeOnTouchListener edit its list.
 */
package com.syrotro.vivo.office.vivo_sdk;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MultiOnTouchListener implements View.OnTouchListener {

    private final ArrayList<View.OnTouchListener> listeners = new ArrayList<>();

    private MultiOnTouchListener() {
        super();
    }

    private void addListener(View.OnTouchListener listener) {
        // A listener equal to one already present is not added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 通过 view 的 tag 保存 MultiOnTouchListener，可为同一个 view 添加多个 OnTouchListener
     */
    public static void addOnTouchListener(View view, View.OnTouchListener listener) {
        MultiOnTouchListener multiOnTouchListener = (MultiOnTouchListener) view.getTag(R.id.yozo_ui_tag_id_multi_touch_listener);
        if (null == multiOnTouchListener) {
            multiOnTouchListener = new MultiOnTouchListener();
            // The listener is installed only on the first add; a later direct setOnTouchListener
            // call on the view would detach the whole set while the tag still holds it.
            view.setOnTouchListener(multiOnTouchListener);
            view.setTag(R.id.yozo_ui_tag_id_multi_touch_listener, multiOnTouchListener);
        }
        multiOnTouchListener.addListener(listener);
    }

    private void removeListener(View.OnTouchListener listener) {
        listeners.remove(listener);
    }

    public static void removeOnTouchListener(View view, View.OnTouchListener listener) {
        MultiOnTouchListener multiOnTouchListener = (MultiOnTouchListener) view.getTag(R.id.yozo_ui_tag_id_multi_touch_listener);
        if (null != multiOnTouchListener) {
            multiOnTouchListener.removeListener(listener);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Iterates over a copy so a listener may remove itself during dispatch; returning false
        // whatever the listeners return lets the view's own touch handling, such as clicks,
        // continue.
        for (View.OnTouchListener listener : new ArrayList<>(listeners)) {
            listener.onTouch(v, event);
        }
        return false;
    }
}
