/*
 * Static helpers that show or hide the soft keyboard through the system InputMethodManager and
 * throttle repeated clicks. The only shared state is the time of the last click check.
 */
package com.syrotro.architecture.tools;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

public class InputUtil {

    private static long lastClickTime;

    /**
     * Returns whether the keyboard was hidden. A null view or a missing service gives false.
     */
    public static boolean hideInput(Context context, View view) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null && view != null) {
            return inputManager
                    .hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    public static boolean isNormalClick() {

        boolean flag;

        long curTime = System.currentTimeMillis();
        // Every call records its time, even a rejected one, so taps less than a second apart keep
        // being rejected. For example, calls at t, t+800 and t+1600 ms return true, false and
        // false.
        flag = curTime - lastClickTime > 1000;
        lastClickTime = curTime;

        return flag;
    }

    public static boolean isShow() {
        return false;
    }

    public static void showInput(Context context, View view) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null && view != null) {
            inputManager
                    .showSoftInput(view,
                            InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showInputForEditText(@NonNull EditText editText) {

       // The focus and keyboard request run 20 ms later on the calling thread's Looper. new
       // Handler() needs that Looper, so calling this from a thread without one throws.
       new Handler().postDelayed(() -> {
            editText.requestFocus();//获取焦点 光标出现
            //打开软键盘
            InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.showSoftInput(editText,
                        InputMethodManager.SHOW_IMPLICIT);
            }
        }, 20);
    }

}
