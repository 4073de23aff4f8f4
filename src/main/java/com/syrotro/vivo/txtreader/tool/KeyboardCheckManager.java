/*
 * Adapts a caller's KeyboardListener to AndroidBug5497Workaround.GlobalLayoutListener and
 * registers it for one activity through AndroidBug5497Workaround.assistActivity. The class keeps
 * no state of its own; each workaround callback is forwarded straight to the listener, so the
 * listener's answers decide height adjustment and resizing. The class is marked deprecated.
 */
package com.syrotro.vivo.txtreader.tool;

import android.app.Activity;

import com.syrotro.utils.AndroidBug5497Workaround;

@Deprecated
public class KeyboardCheckManager {


    /**
     * 键盘监听
     */
    public static void assistActivity(Activity activity, KeyboardListener keyboardListener) {
        AndroidBug5497Workaround.assistActivity(activity,
                new AndroidBug5497Workaround.GlobalLayoutListener() {
                    @Override
                    public int adjustUsableHeight(int usableHeightFromGlobalLayout, boolean disableAdjustScreenHeight, boolean fullScreen) {
                        // All three arguments pass through unchanged, and the listener's return
                        // value becomes the adjusted usable height.
                        return keyboardListener.adjustUsableHeight(usableHeightFromGlobalLayout, disableAdjustScreenHeight, fullScreen);

                    }

                    @Override
                    public boolean shouldAdjustSize(boolean disableAdjustScreenHeight, boolean fullScreen) {
                        // Both flags are dropped, so the listener's answer cannot depend on
                        // full-screen or adjustment-disabled state.
                        return keyboardListener.shouldAdjustSize();

                    }

                    @Override
                    public void onGlobalLayoutChanged(boolean fullScreen, boolean visible, int height, int usableHeightFromGlobalLayout) {
                        // Only visibility and the height argument are passed on; fullScreen and
                        // usableHeightFromGlobalLayout are not forwarded.
                        keyboardListener.onKeyboardChanged(visible, height);

                    }
                }
        );
    }

    public interface KeyboardListener {
        /**
         * 在该层布关键盘弹起/隐藏 和高度改变的监听，通过回调参数判断
         */
        void onKeyboardChanged(boolean visible, int usableHeightFromGlobalLayout);

        /**
         * 当前Activity可以调整大小
         */
        boolean shouldAdjustSize();

        /**
         * 调整可用高度
         */
        int adjustUsableHeight(int usableHeightFromGlobalLayout, boolean disableAdjustScreenHeight, boolean fullScreen);
    }
}
