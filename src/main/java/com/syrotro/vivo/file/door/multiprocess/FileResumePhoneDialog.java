/*
 * Bottom-anchored, full-width dialog that asks whether to resume a file and reports the answer
 * through a Callback: resumeFile, notResumeFile, or resumeOnBack for the back key. The fragment
 * lifecycle runs the setup in order. onCreate sets the style, and onCreateView inflates the layout
 * and installs the key listener. onViewCreated captures the dialog window and wires the buttons,
 * and onStart clears the decor padding and applies the layout. Outside taps and the normal cancel
 * path are disabled, so one of the three callbacks ends the dialog.
 */
package com.syrotro.vivo.file.door.multiprocess;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syrotro.vivo.file.door.R;

public class FileResumePhoneDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    private Context context;
    /**
     * Captured in onViewCreated. onStart and onConfigurationChanged dereference it, so they rely
     * on onViewCreated having run first.
     */
    private Window window = null;
    private Callback callback;
    private View rootView = null;

    public FileResumePhoneDialog(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Used when the system re-creates the fragment. The host supplies the callback again through
     * setCallback.
     */
    public FileResumePhoneDialog() {
    }

    /**
     * Rewrites the window attributes to full width and bottom gravity. It runs in onStart and
     * again on each configuration change, so the dialog keeps this placement after rotation.
     */
    protected void initLayout() {
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
    }

    protected void initView() {
        final TextView resume = rootView.findViewById(R.id.yozo_id_file_resume_resume);
        final TextView notResume = rootView.findViewById(R.id.yozo_id_file_resume_not_resume);
        // Dismisses before calling back. By then the callback must be set, either through the
        // two-argument constructor or through setCallback.
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.resumeFile();
            }
        });
        // Fades to 0.3 alpha over 200 ms on press and back to 1 over 250 ms on release. Returning
        // false leaves the event unconsumed, so the click listener still fires.
        resume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //开始动画
                    ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 1f, 0.3f);
                    animator.setDuration(200);
                    animator.start();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //开始动画
                    ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 0.3f, 1f);
                    animator.setDuration(250);
                    animator.start();
                }
                return false;
            }
        });

        notResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.notResumeFile();
            }
        });
        // Same press feedback as the resume button.
        notResume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //开始动画
                    ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 1f, 0.3f);
                    animator.setDuration(200);
                    animator.start();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //开始动画
                    ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 0.3f, 1f);
                    animator.setDuration(250);
                    animator.start();
                }
                return false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initLayout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // In a DialogFragment the dialog already exists when onCreateView runs, so the key
        // listener is attached here, before the dialog is shown.
        getDialog().setOnKeyListener(this);
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_phone_file_resume, container);
        return rootView;
    }

    //监听返回键
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-up of back is acted on, so one press dismisses once and calls resumeOnBack.
        // Other keys return false and get default handling.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            callback.resumeOnBack();
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        window.getDecorView().setPadding(0, 0, 0, 0);
        initLayout();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        // With cancelling off, back no longer cancels the dialog by itself, and onKey handles it
        // instead.
        setCancelable(false);
        //禁止点击屏幕外消失
        getDialog().setCanceledOnTouchOutside(false);

        initView();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Each dismissal by the user runs one method: resumeFile or notResumeFile from the buttons, or
     * resumeOnBack from the back key.
     */
    public interface Callback {
        void resumeFile();

        void resumeOnBack();

        void notResumeFile();
    }

}
