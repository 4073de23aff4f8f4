/*
 * Shows a full-width banner 48dp tall near the top of the screen, with a message, an action button
 * and an optional progress bar, and reports the outcome through onConfirmClickedListener. The
 * banner does not block touches on the window behind it, and it can slide its vertical offset
 * between 0 and scrollHeight. A dialog that is not loading closes itself after 5 seconds, and
 * resetDialog can switch it from loading to a result that closes after 2 seconds; these
 * auto-closes go through one shared Timer. The button reports true, while the timer reports false,
 * and so does any other dismissal while a listener is still set.
 */
package com.syrotro.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.syrotro.ui.device.ProgressBarStyler;

import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogDownloadFontFailedBinding;

import emo.main.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadFontDialog extends BaseDialogFragment {

    /**
     * Holds at most one pending auto-close; timerCloseDialog cancels the previous one before
     * scheduling anew.
     */
    Timer timer;
    private onConfirmClickedListener confirmClickedListener;
    private String button;
    private String content;
    boolean showLoading;
    /**
     * -1 unless set by the second constructor; loadData tests only for 0, which turns the
     * auto-close off, and any other value keeps the fixed 5-second delay.
     */
    private int time = -1;
    /**
     * Window y offset used when the banner is slid into view; resetPosition replaces it.
     */
    private int scrollHeight;
    private int marginY;
    /**
     * Y offset the window was last placed at or animated toward, with 0 meaning hidden;
     * showAnimation uses it to skip a move to where it already is.
     */
    private int currentPosition;

    public DownloadFontDialog(Activity mContext, boolean showLoading, String content, String button, int scrollHeight, int marginY, onConfirmClickedListener confirmClickedListener) {
        super(mContext, false);
        this.confirmClickedListener = confirmClickedListener;
        this.button = button;
        this.content = content;
        this.showLoading = showLoading;
        this.scrollHeight = scrollHeight;
        this.marginY = marginY;
    }

    public DownloadFontDialog(Activity mContext, boolean showLoading, String content, String button, int scrollHeight, int marginY, onConfirmClickedListener confirmClickedListener, int time) {
        super(mContext, false);
        this.confirmClickedListener = confirmClickedListener;
        this.button = button;
        this.content = content;
        this.showLoading = showLoading;
        this.scrollHeight = scrollHeight;
        this.marginY = marginY;
        this.time = time;
    }

    /**
     * Schedules a single close after time milliseconds; an exception from scheduling, such as a
     * negative delay, is swallowed and leaves no close pending.
     */
    private void timerCloseDialog(int time) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the listener call and dismiss
                    // are posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (confirmClickedListener != null) {
                                confirmClickedListener.onConfirmClicked(false);
                                // Cleared so that onDismiss, which runs after dismiss, does not
                                // report false a second time.
                                confirmClickedListener = null;
                            }
                            dismiss();
                        }
                    });
                }
            }, time);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels any pending auto-close so it cannot fire after the banner is already gone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The view is inflated in onCreateView rather than taken from this id.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initImmersionBar() {

    }

    @Override
    protected void initLayout() {
        // Places the window at the top, marginY pixels down, with no dim, a transparent background
        // and a transparent status bar, laid out as if fullscreen.
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.y = marginY;
        attr.gravity = Gravity.TOP;
        attr.dimAmount = 0f;
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0);
        window.setAttributes(attr);
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Full width and 48dp tall, so only the banner strip is covered.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(), 48));
    }

    @Override
    protected void initView() {
        getWindowMode();
        ProgressBarStyler.applyVigourStyle(binding.downloadProgressbar);
        binding.downloadButton.setText(button);
        binding.downloadInfo.setText(content);
        if (showLoading) {
            binding.downloadProgressbar.setVisibility(View.VISIBLE);
        }
        // Matches the marginY offset that initLayout gave the window.
        currentPosition = marginY;

    }

    /**
     * A loading banner stays up until resetDialog or a button ends it; otherwise it closes after
     * 5000 ms unless time is 0.
     */
    @Override
    protected void loadData() {
        if (showLoading) {
            return;
        }
        if (time == 0) {
            return;
        }

        int timeMillis = 5 * 1000;
        timerCloseDialog(timeMillis);
    }

    YozoUiDialogDownloadFontFailedBinding binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout calls the button and close methods of Click through this binding variable.
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_dialog_download_font_failed, container, false);
        binding.setOnclick(new Click());
        return binding.getRoot();
    }

    /**
     * Reports false for any dismissal while a listener is still set, for example after close() or
     * when the dialog is dismissed some other way.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (confirmClickedListener != null) {
            confirmClickedListener.onConfirmClicked(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Runs once the view is attached, then lets touches outside the banner reach the
            // window behind and removes the dim; a null dialog or view raises a
            // NullPointerException that is caught and ignored.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    Window window = getDialog().getWindow();
                    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getView().invalidate();
                }
            });
        } catch (NullPointerException e) {
        }
    }

    /**
     * Swaps in new text and loading state; leaving the loading state starts a 2000 ms auto-close,
     * which replaces any earlier timer.
     */
    public void resetDialog(boolean showLoading, String desc, String button) {
        binding.downloadButton.setText(button);
        binding.downloadInfo.setText(desc);
        binding.downloadProgressbar.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        if (!showLoading) {
            int timeMillis = 2 * 1000;
            timerCloseDialog(timeMillis);
        }
    }

    /**
     * Stores the new slide offset; while hidden (currentPosition 0) it only records it, otherwise
     * it moves the window at once. With currentPosition 0, resetPosition(150) sets scrollHeight to
     * 150 and the next showAnimation(true) slides to 150.
     */
    public void resetPosition(int currentPosition) {
        this.scrollHeight = currentPosition;
        if (this.currentPosition == 0) {
            return;
        }
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.y = scrollHeight;
        window.setAttributes(attr);
        this.currentPosition = scrollHeight;
    }

    public void setConfirmClickedListener(onConfirmClickedListener confirmClickedListener) {
        this.confirmClickedListener = confirmClickedListener;
    }

    /**
     * Slides the window's y offset over 400 ms; with scrollHeight 120 and currentPosition 0,
     * show(true) sets currentPosition to 120 and animates 0 to 120, and a second show(true)
     * returns early.
     */
    public void showAnimation(boolean show) {
        if (show) {
            if (currentPosition == scrollHeight) {
                return;
            } else {
                currentPosition = scrollHeight;
            }
        } else {
            if (currentPosition == 0) {
                return;
            } else {
                currentPosition = 0;
            }
        }
        /* 窗口Y位置的动画值数组 */
        float[] scaleValueArr = {};
        // The animation always starts at 0 or at scrollHeight, not at the window's current y.
        if (show) {
            scaleValueArr = new float[]{0, scrollHeight};
        } else {
            scaleValueArr = new float[]{scrollHeight, 0};
        }
        /* 值动画的动画对象 */
        ValueAnimator va = ValueAnimator.ofFloat(scaleValueArr);
        //动画持续时间
        try {
            // A failure in setting the duration or loading the interpolator (a null context) is
            // caught, and the animation still starts.
            va.setDuration(400);
            //设置动画的缓动器
            va.setInterpolator(AnimationUtils.loadInterpolator(getContext(), R.anim.yozo_ui_toolbar_slide_interpolator));
        } catch (NullPointerException e) {
        }
        //添加动画循环刷新监听器
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    WindowManager.LayoutParams attr = window.getAttributes();
                    // The float animated value is truncated to whole pixels for the window offset.
                    attr.y = (int) ((float) animation.getAnimatedValue());
                    window.setAttributes(attr);
                } catch (Exception e) {
                }
            }
        });
        va.start();
    }


    public interface onConfirmClickedListener {
        /**
         * 回调函数
         *
         * @param confirm 点击状态
         */
        void onConfirmClicked(boolean confirm);
    }

    /**
     * button reports true and clears the listener so onDismiss stays quiet; close keeps the
     * listener, so onDismiss reports false.
     */
    public class Click {
        public void button() {
            if (timer != null) {
                timer.cancel();
            }
            if (confirmClickedListener != null) {
                confirmClickedListener.onConfirmClicked(true);
                confirmClickedListener = null;
            }
            dismiss();
        }

        public void close() {
            if (timer != null) {
                timer.cancel();
            }
            dismiss();
        }
    }


}
