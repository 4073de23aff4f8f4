/*
 * Small UI helpers: a global debounce for clicks, and a classification of the activity's window
 * mode that decides whether a dialog is shown modally.
 */
package com.syrotro.vivo.setting;

import androidx.fragment.app.FragmentActivity;

import com.syrotro.architecture.tools.Loger;

import emo.utils.UiUtil;

public class SettingUtil {

    private static long lastClickTime;

    /**
     * 解析窗口模式
     */
    public static UiUtil.WindowingMode getWindowingMode(String configuration) {
        Loger.d("configurationStr:" + configuration);
        return UiUtil.parseWindowingMode(configuration);
    }

    //1.2s内的点击视为重复点击
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1200) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * Mode codes 1 and 2 from UiUtil.getWindowModeCode return false; any other code returns true
     * unless the configuration string parses to FREE_FORM.
     */
    public static boolean isModeDialog(String configuration, FragmentActivity activity) {
        int multiMode = UiUtil.getWindowModeCode(activity);
        Loger.d("multiMode:" + multiMode);

        if (multiMode == 1) {
            Loger.d("三分之一");
            return false;
        } else if (multiMode == 2) {
            Loger.d("二分之一");
            return false;
        } else {
            if (!getWindowingMode(configuration).equals(UiUtil.WindowingMode.FREE_FORM)) {
                Loger.w("模态弹窗");
                return true;
            } else {
                Loger.d("小窗模式");
                return false;
            }
        }
    }
}
