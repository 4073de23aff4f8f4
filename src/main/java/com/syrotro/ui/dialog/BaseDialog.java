package com.syrotro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Dialog whose item taps go to one callback as (view id, tag); subclasses set the callback and
 * forward their clicks in onClick.
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the id of the tapped item and a string that goes with it.
     */
    public interface Callback {
        void onCall(int id, String tag);
    }

    protected Callback callback;

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onCall(v.getId(), "");
        }
    }
}
