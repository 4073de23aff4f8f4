/*
 * Base fragment that, once its view is created, reads the display rotation and a window-mode code
 * from the host activity into protected fields that subclasses use. It also offers a guarded
 * multi-screen support check and a settable callback. The rotation, landscape and mode fields stay
 * at their defaults (0, false, 0) until onViewCreated runs.
 */
package com.syrotro.ui.fragment;

import app.util.ErrorLogger;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import push.sdk.PushSdkHelper;


import emo.utils.UiUtil;

public class BaseMoreDialogFragment extends Fragment {
    protected int displayRotation;

    protected boolean isLandscape;
    //window模式 分屏 浮窗 普通分屏亦或是平板
    protected int windowMode;
    //更多菜单页面类型
    protected int type = 0;
    protected Callback callback;

    /**
     * Needs an attached activity, since it calls getActivity() without a null check.
     */
    protected void getWindowMode() {
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        displayRotation = defaultDisplay.getRotation();
        // Only the 90 and 270 degree rotations count as landscape; 0 and 180 read as portrait.
        isLandscape = displayRotation == Surface.ROTATION_90
                || displayRotation == Surface.ROTATION_270;
        windowMode = UiUtil.getWindowModeCode(getActivity());
    }

    protected boolean isLandscape() {
        return isLandscape;
    }

    /**
     * Any exception from the helper is logged and swallowed, and the method then returns false.
     */
    protected boolean isMultiScreenAvailable() {
        boolean isSupport=false;
        try {
            isSupport = PushSdkHelper.getInstance().isVersionSupported();
        }catch (Exception e){
            ErrorLogger.writeException(e);
        }
        return isSupport;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getWindowMode();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onCall(int position, Object object);
    }

}
