/*
 * Shows a tip string in a dialog with its own style and layout. The text is kept from the
 * constructor until onCreate puts it into the layout's TextView. show marks the window not
 * focusable for the duration of super.show and clears the flag afterwards. Two private helpers set
 * system bar visibility flags that depend on the API level.
 */
package com.syrotro.pdf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.vivo.pdf.R;

public class PdfPlayTipDialog extends AlertDialog {

    private TextView textView;

    private String tips;

    public PdfPlayTipDialog(@NonNull Context context, String tips) {
        super(context, R.style.yozo_ui_dialog_play_tip_style);
        // Kept until onCreate, because the TextView exists only after setContentView.
        this.tips = tips;
    }

    /**
     * From API P the window must not lay out into the display cutout. Immersive sticky mode keeps
     * both bars hidden, and a swipe reveals them only briefly.
     */
    private void hideBottomUIMenu() {
        View decorView = getWindow().getDecorView();
        int sdk = Build.VERSION.SDK_INT;
        if (sdk > 11 && sdk < 19) { // lower api
            decorView.setSystemUiVisibility(View.GONE);
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                getWindow().setAttributes(lp);
            }

            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

    }

    /**
     * Unlike the hide variant it drops LAYOUT_STABLE and HIDE_NAVIGATION, so the navigation bar
     * can appear while the status bar stays hidden.
     */
    private void showBottomUIMenu() {
        View decorView = getWindow().getDecorView();
        int sdk = Build.VERSION.SDK_INT;
        if (sdk > 11 && sdk < 19) { // lower api
            decorView.setSystemUiVisibility(View.VISIBLE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                getWindow().setAttributes(lp);
            }
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yozo_ui_dialog_pg_play_tip);
        textView = findViewById(R.id.yozo_ui_alertdialog_play_tiptext_id);
        textView.setText(tips);
    }

    @Override
    public void show() {
        // The no-argument show passes false.
        show(false);
    }

    public void show(boolean isFullscreen) {
        // 显示期间暂时不可获取焦点
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        // Clearing the flag right after super.show lets the shown dialog take focus and key input
        // again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
