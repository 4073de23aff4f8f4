/*
 * Shows a short message in a custom toast layout by hosting it inside a Snackbar attached to the
 * given root view. The constructor builds it all once, and show and dismiss only forward to that
 * same Snackbar.
 */
package com.syrotro.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.syrotro.vivo.office.R;

public class BaseToast {

    private TextView toastMsg;
    private Snackbar snackbar;

    public BaseToast(Context context, CharSequence msg, View root) {
        LayoutInflater inflater = LayoutInflater.from(context);
        //通过LayoutInflater获取要定制的Toast的布局
        View layout = inflater.inflate(R.layout.yozo_ui_phone_toast, null);

        //初始化Snackbar
        snackbar = Snackbar.make(root, msg, Snackbar.LENGTH_SHORT);
        // Clearing the default background leaves only the inflated custom layout visible.
        snackbar.getView().setBackground(null);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textMsg = (TextView) snackbarLayout.findViewById(com.vivo.upgradelibrary.R.id.snackbar_text);

        //隐藏Snackbar本身的TextView
        textMsg.setVisibility(View.INVISIBLE);

        //定制Snackbar的布局参数
        FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) snackbarLayout.getLayoutParams();
        // The Snackbar shrinks to the custom layout's width, sits centred horizontally and stays
        // 200 pixels above the bottom edge.
        parentParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        parentParams.bottomMargin = 200;
        parentParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        snackbarLayout.setLayoutParams(parentParams);

        //获取自定义Toast布局文件中的控件并根据msg设置显示内容
        toastMsg = (TextView) layout.findViewById(R.id.yozo_ui_phone_toast_msg);
        // The message goes here because the Snackbar's own text view was hidden above.
        toastMsg.setText(msg);

        //将自定义Toast布局加入Snackbar中
        snackbarLayout.addView(layout, 0);

    }

    public void dismiss() {
        snackbar.dismiss();
    }

    public void show() {
        snackbar.show();
    }
}
