/*
 * Toggles the window's FLAG_FULLSCREEN bit and flips it back 50 ms later on the decor view's
 * message queue, so the window ends with its starting flag after two layout changes.
 */
package com.syrotro.insets_utils;

import android.view.Window;
import android.view.WindowManager;

public class InsetsUtils {

    /**
     * 通过强制改变 systemUI 的状态，来触发底层刷新window
     * @param window 需要刷新的window
     */
    public static void forceRefreshWindow(Window window) {
        if (window == null) return;

        // The current bit is read from the layout attributes; for example, flags containing
        // FLAG_FULLSCREEN give true, so the bit is cleared now and added again later.
        boolean fullScreen = (window.getAttributes().flags &
                WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;

        if (fullScreen) {
            // remove FullScreen
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // set FullScreen
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // fullScreen 的状态是为了让下面延迟的runnable 可以复原状态
        boolean finalFullScreen = fullScreen;
        // The restore writes back the value captured here even if the flag changed during the 50
        // ms.
        window.getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (finalFullScreen) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }, 50);
    }

}
