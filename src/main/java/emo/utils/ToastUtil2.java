/*
 * Shows a short toast from a string resource, cancelling the toast it showed before so only the
 * newest is on screen; a static field holds that toast between calls.
 */
package emo.utils;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.syrotro.architecture.ArchCore;

public class ToastUtil2 {

    private static Toast toast;

    public static void show(int resId) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(ArchCore.getContext(), resId, Toast.LENGTH_SHORT);
        // Toast.getView() returns null for text toasts when both the target and the running SDK
        // are 30 or higher. So the detach listener, which drops the static reference once this
        // toast's view leaves its window, is attached only when either is below 30.
        if (ArchCore.getContext()
                .getApplicationInfo().targetSdkVersion < 30 || Build.VERSION.SDK_INT < 30) {
            // 视图脱离窗口后释放引用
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
        toast.show();
    }
}
