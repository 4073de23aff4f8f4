/*
 * Shows a message in a bottom dialog with a close button and reports quitting through
 * DlgQuitListener. Both the close button and releasing the back key call onQuit, but only when a
 * listener has been set. show places the window at the bottom with a fixed offset before
 * displaying it.
 */
package com.syrotro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.office.home.ui.R;
import com.syrotro.utils.DpPxUtils;

public class MessageDialog extends Dialog implements View.OnClickListener {

    private  Button btn_close;
    private DlgQuitListener listener;
    private Context mContext;

    public MessageDialog(@NonNull Context context,String message) {
        super(context, R.style.yozo_ui_BottomDialog);
        this.mContext=context;
        View view = View.inflate(context, R.layout.yozo_ui_dialog_message, null);
        TextView textView = view.findViewById(R.id.text_content);
        textView.setText(message);
        btn_close = view.findViewById(R.id.button_close_document);
        btn_close.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setContentView(view);
        // Only the ACTION_UP of back triggers onQuit, so one press calls it once. Returning false
        // lets the dialog's default back handling run as well.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (null != listener) {
                        listener.onQuit();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Checks the id, although only btn_close registers this listener.
        if(v.getId()==R.id.button_close_document){
            if (null != listener) {
                listener.onQuit();
            }
        }
    }

    public interface DlgQuitListener {
        void onQuit();
    }

    public void setListener(DlgQuitListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Without a window, show is skipped entirely and the dialog never appears.
        if(getWindow()!=null){
            getWindow().setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Lifts the dialog 58dp above the bottom edge, converted to pixels for this context.
            lp.y=DpPxUtils.dip2px(mContext,58f);
            getWindow().setAttributes(lp);
            super.show();
        }

    }
}
