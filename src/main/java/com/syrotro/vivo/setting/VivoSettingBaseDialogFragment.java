/*
 * Dialog fragment base that watches every global layout pass of its view. It dismisses itself when
 * SettingUtil says the current configuration no longer counts as a modal dialog. The listener is
 * added in onViewCreated and removed in onDestroyView, so it lives as long as the view does.
 */
package com.syrotro.vivo.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syrotro.architecture.tools.BlockUtil;
import com.syrotro.architecture.tools.Loger;

/**
 * 布局变化时若不再以模态弹窗显示，则自动关闭对话框
 */
public class VivoSettingBaseDialogFragment extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    private void addOnGlobalLayoutListener() {
        Loger.d("-");
        requireView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void removeOnGlobalLayoutListener() {
        Loger.d("-");
        requireView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }


    @Override
    public void onDestroyView() {
        // Removal must run before super.onDestroyView, while requireView still returns the view.
        removeOnGlobalLayoutListener();
        super.onDestroyView();
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes during a blocked animation are skipped, so no mode check or dismiss
        // happens then.
        if (BlockUtil.isBlockedAnimation(requireView())) {
            return;
        }
        final String configurationString = requireContext().getResources().getConfiguration().toString();
        final boolean isModeDialog = SettingUtil.isModeDialog(configurationString, requireActivity());
        Loger.d("是否模态弹窗:" + isModeDialog);
        if (!isModeDialog) {
            Loger.d("全屏 退出对话框");
            dismiss();
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addOnGlobalLayoutListener();
    }
}
