/*
 * Shows a dialog at the bottom of the screen whose one close button passes its click to an
 * optional listener. The constructor inflates the layout and wires the button. show() sets the
 * window's position and animation before calling the platform show.
 */
package com.syrotro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.syrotro.office.home.ui.R;
import com.syrotro.utils.DpPxUtils;

public class NightModeChangedDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Button btn_close;

    public NightModeChangedDialog(@NonNull Context context) {
        super(context, R.style.yozo_ui_BottomDialog);
        mContext = context;
        View view = android.view.View.inflate(context, R.layout.yozo_ui_dialog_night_mode_changed, null);
        btn_close = view.findViewById(R.id.button_close_document);
        btn_close.setOnClickListener(this);
        // Only outside touches are turned off here; cancelling with the back key is left to the
        // Dialog default.
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // The click only notifies the listener and does not dismiss the dialog, so closing it is
        // up to the listener; with no listener set the tap does nothing.
        if(v.getId() ==R.id.button_close_document){
            if(listener!=null)
            listener.buttonClick();
        }
    }

    private onButtonClickListener listener;

    public void setListener(onButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        if (getWindow() != null) {
            //底部展示
            getWindow().setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
            // With bottom gravity, y is measured up from the bottom edge, so the window sits 58
            // dp, converted to pixels, above the bottom.
            mLayoutParams.y= DpPxUtils.dip2px(mContext,58);

            getWindow().setAttributes(mLayoutParams);
            getWindow().setWindowAnimations(R.style.yozo_ui_BottomDialog_Animation);
            // The super call is inside the null check, so the dialog shows only when it has a
            // window.
            super.show();
        }
    }

    public interface onButtonClickListener {
        void buttonClick();
    }
}
