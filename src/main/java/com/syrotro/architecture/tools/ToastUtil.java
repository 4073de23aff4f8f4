/*
 * Shows toasts through one shared static Toast, cancelling the previous one before each new one.
 * show also skips a message that repeats within one second. The layout depends on DeviceInfo.
 * Phones get a plain toast, mini pads get a plain toast pinned near the top, and all other devices
 * get a custom inflated view with heavier text. oneTime, oldMsg and toast are static, so every
 * caller shares the duplicate check and the current toast.
 */
package com.syrotro.architecture.tools;

import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.architecture.ArchCore;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.R;

public class ToastUtil {

    /**
     * Holds the most recent toast so the next show can cancel it. On older platforms the detach
     * listener may set it to null.
     */
    protected static Toast toast;



    private static long oneTime;
    private static long twoTime;
    private static CharSequence oldMsg;


    // Suppresses the same message when repeated within one second
    private static boolean checkShow(CharSequence msg) {
        // A suppressed repeat does not move oneTime. So "A" at 0 ms is shown, "A" at 500 ms is
        // skipped, and "A" at 1200 ms is shown again. A different message always passes and
        // restarts the window.
        twoTime = System.currentTimeMillis();
        if (twoTime - oneTime < 1000) {
            if (msg.equals(oldMsg)) {
                return false;
            }
        }
        oneTime = twoTime;
        oldMsg = msg;
        return true;
    }

    public static void showShort(CharSequence msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showShort(int res_id) {
        showShort(ArchCore.getString(res_id));
    }


    public static void showLong(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void dev(CharSequence msg) {
    }

    /**
     * A gravity of -1 means top-center with a vertical offset. Any other value is applied with
     * zero offsets, and only on the custom-view path.
     */
    private static void initToastView(String msg, int gravity, int length) {
        if (DeviceInfo.isPhone()) {
            toast = Toast.makeText(ArchCore.getContext(), msg, length);
            return;
        }

        if (DeviceInfo.isMiniPad()) {
            toast = Toast.makeText(ArchCore.getContext(), msg, length);
            int toastY = DensityUtil.dp2px(50.0F);
            int statusHeight = BarUtils.getStatusBarHeight(ArchCore.getContext());
            // The offset is toastY minus the status bar height, floored at zero. For example,
            // toastY 150 and statusHeight 72 give 78.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Math.max(toastY - statusHeight, 0));
            return;
        }

        int toastY = DensityUtil.dp2px(50.0F);
        int statusHeight = BarUtils.getStatusBarHeight(ArchCore.getContext());

        View view = LayoutInflater.from(ArchCore.getContext()).inflate(R.layout.yozo_ui_vivo_pad_toast, null);
        TextView textView = view.findViewById(R.id.yozo_ui_vivo_phone_toast_text);
        textView.setText(msg);
        toast = new Toast(ArchCore.getContext());
        toast.setView(view);
        toast.setDuration(length);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The font variation setting needs API 26, and it only changes text drawn with a
            // variable font.
            textView.getPaint().setFontVariationSettings("'wght'650");
        }

        int sdkInt = ArchCore.getContext().getApplicationInfo().targetSdkVersion;
        int sysSdkInt = Build.VERSION.SDK_INT;
        // The listener is added when either the target SDK or the device is below API 30. It
        // removes itself on the first detach and clears the static field only if that field still
        // points at this toast's view, so a newer toast is left alone.
        if (sdkInt < Build.VERSION_CODES.R || sysSdkInt < Build.VERSION_CODES.R) {
            toast.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    if (toast != null && toast.getView() == v) {
                        toast = null;
                    }
                }
            });
        }

        int pad_gravity = gravity;
        if (pad_gravity == -1) {
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Math.max(toastY - statusHeight, 0));
        } else {
            toast.setGravity(pad_gravity, 0, 0);
        }
    }

    public static void show(CharSequence msg, int length) {
        // The duplicate check runs before the cancel, so a skipped repeat leaves the toast already
        // on screen untouched.
        if (!checkShow(msg)) {
            return;
        }
        if (null != toast) {
            toast.cancel();
        }

        // Every show call passes -1, so toasts on the custom-view path always appear top-center.
        initToastView(String.valueOf(msg), -1, length);

        toast.show();
    }

    /**
     * Skips both the one-second duplicate check and the device-specific layout, and always shows a
     * plain short toast centered on screen.
     */
    public static void showToastCenter(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(ArchCore.getContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
