/*
 * Shows a bottom export menu inflated from its own layout, with picture, long picture, PDF and
 * cancel entries. The themed constructor also sizes the content, anchors the window to the bottom
 * and sets its animation. onCreate routes clicks on the four entries to this dialog as listener,
 * and the handling of those clicks is inherited.
 */
package com.syrotro.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.syrotro.office.home.ui.R;
import com.syrotro.utils.DpPxUtils;

/**
 * @desc 导出对话框
 */
public class ExportBottomDialog extends BaseDialog {

    private View contentView;

    public ExportBottomDialog(@NonNull Context context) {
        super(context);
        // Unlike the themed constructor, this one leaves the width, gravity and animation at their
        // defaults.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.yozo_ui_dialog_export, null);
        setContentView(contentView);
    }

    public ExportBottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.yozo_ui_dialog_export, null);
        setContentView(contentView);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // Caps the width. After 100 px of side space is removed, any width over 1000 px falls back
        // to 300 dp. On a 1440 px screen, 1340 exceeds 1000, so 300 dp is used; on a 1080 px
        // screen, the width is 980 px.
        if ((((context.getResources().getDisplayMetrics().widthPixels - 100)) > 1000)) {
            layoutParams.width = (DpPxUtils.dip2px(context, 300f));
        }else {
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - 100;
        }
        contentView.setLayoutParams(layoutParams);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.yozo_ui_BottomDialog_Animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.dialog_export_pic).setOnClickListener(this);
        findViewById(R.id.dialog_export_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_export_pdf).setOnClickListener(this);
        findViewById(R.id.dialog_export_long_pic).setOnClickListener(this);
    }

}
