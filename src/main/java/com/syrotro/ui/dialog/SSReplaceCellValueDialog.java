/*
 * Confirmation sheet asking whether to replace a cell's value, with a static show() that blocks
 * its caller until the user answers. show() posts the dialog to the current activity's UI thread
 * and spins a Looper on the calling thread. The choice callback records the answer in the static
 * isContinue and sends a message whose handler throws, which unwinds Looper.loop so the answer can
 * be returned. Button clicks and cancellation all report through OnChooseListener, with -1 for
 * replace and -2 for cancel.
 */
package com.syrotro.ui.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.syrotro.office.base.R;
import com.syrotro.office.base.databinding.YozoUiDialogReplaceCellValueBinding;

import emo.main.MainApp;

public class SSReplaceCellValueDialog extends DialogFragment {

    private YozoUiDialogReplaceCellValueBinding binding;
    private Window window;
    /**
     * Static, so it holds the last answer across calls; a call that never shows the dialog returns
     * the previous value, which is false before any answer.
     */
    private static boolean isContinue;

    /**
     * May be null through the no-argument constructor, in which case choices are simply dropped.
     */
    private final OnChooseListener onChooseListener;

    public interface OnChooseListener {
        /**
         * @param choice -1: 选择"替换". -2: 选择"取消"
         */
        void onChoose(int choice);
    }

    public SSReplaceCellValueDialog() {
        this(null);
    }

    public SSReplaceCellValueDialog(OnChooseListener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }
    private void onReplaceClicked(View v){
        if (onChooseListener != null) {
            onChooseListener.onChoose(-1);
        }
        dismiss();
    }
    private void onCancelClicked(View v){
        if (onChooseListener != null) {
            onChooseListener.onChoose(-2);
        }
        dismiss();
    }

    /**
     * Covers cancellation such as a back press or an outside tap, so show() still gets -2 and
     * stops waiting.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (onChooseListener != null) {
            onChooseListener.onChoose(-2);
        }
    }

    /**
     * Sets up a looper if the calling thread has none, so a background thread can wait here for
     * the UI answer.
     */
    @SuppressLint("HandlerLeak")
    public static boolean show() {


        try {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            // The handler is bound to this thread's looper, so the message sent from the UI
            // callback is handled here.
            final Handler handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // Throwing is what ends Looper.loop below; the catch swallows it and control
                    // reaches the return.
                    throw new RuntimeException();
                }
            };

            // Without an activity no dialog is shown and the loop never starts, so the method
            // returns at once.
            if (MainApp.getInstance() != null && MainApp.getInstance().getActivity() != null) {
                MainApp.getInstance().getActivity().runOnUiThread(() -> {
                    new SSReplaceCellValueDialog(choice -> {
                        // The flag is written before the message is sent, so it is already set
                        // when the loop unwinds.
                        isContinue = choice == -1;
                        handler.sendMessage(handler.obtainMessage());
                    }).show(((AppCompatActivity) MainApp.getInstance().getActivity()).getSupportFragmentManager(), "");
                });

                Looper.loop();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true only when the last answer was replace.
        return isContinue;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style, with the padding and width set in onStart, makes the sheet span
        // the bottom edge.
        setStyle(STYLE_NO_TITLE, R.style.yozo_ui_full_screen_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding
                = DataBindingUtil.inflate(inflater,
                R.layout.yozo_ui_dialog_replace_cell_value,
                container,
                false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on window having been cached in onViewCreated, which always runs before onStart.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        window = getDialog().getWindow();

        binding.btnReplace.setOnClickListener(v -> onReplaceClicked(v));
        binding.btnCancel.setOnClickListener(v -> onCancelClicked(v));
        // The light navigation bar flag is applied from API 26 upward and is OR-ed into the
        // existing flags rather than replacing them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

}
