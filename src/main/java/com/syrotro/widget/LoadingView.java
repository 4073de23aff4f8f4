/*
 * Dialog that shows a loading layout. showLoading and dismissLoading wrap show and cancel, so
 * closing goes through the cancel path and fires any cancel listener before the dialog is
 * dismissed.
 */
package com.syrotro.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.vivo.office.R;

public class LoadingView extends Dialog {

    public void showLoading() {
        show();
    }

    public void dismissLoading() {
        cancel();
    }

    private Context mContext;
    private ProgressBar progressBar;
    private ImageView iv;
    private TextView tv;
    public LoadingView(@NonNull Context context) {
        super(context);


    }
    public LoadingView(@NonNull Context context, int theme) {
        super(context,theme);
        mContext = context;
    }
    protected LoadingView(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog runs onCreate on the first show, so the loading layout is inflated only once
        // showLoading is called.
        setContentView(R.layout.yozo_ui_loading_view);
    }
}
