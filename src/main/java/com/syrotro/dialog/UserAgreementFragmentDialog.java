/*
 * Shows an HTML document full-screen inside a dialog fragment, switching between a dark and a
 * light copy of the file to match the current night mode. The file path goes from the two-argument
 * constructor into the fragment arguments, and initView reads it back. initView runs from
 * onViewCreated, after onCreateView has inflated the data-binding layout, and adds an HtmlReadView
 * to that layout. The back icon dismisses the dialog. When the fragment is destroyed it shows the
 * PermissionDialogPhone it was given again, if the fragment manager and activity still allow it.
 */
package com.syrotro.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.sysafen.vivo_sdk.vivo_report.HoverEffectManager;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.vivo.setting.HtmlReadView;
import com.syrotro.vivo.setting.R;
import com.syrotro.vivo.setting.VivoDialogFragmentHelper;
import com.syrotro.vivo.setting.databinding.VivoSettingWebviewNormalVivoPadBinding;
import com.syrotro.widget.PermissionDialogPhone;

public class UserAgreementFragmentDialog extends DialogFragment {
    private VivoSettingWebviewNormalVivoPadBinding binding;
    /**
     * Hooked into onCreate and onViewCreated, and called in both before this class does its own
     * work.
     */
    private final VivoDialogFragmentHelper fragmentHelper = new VivoDialogFragmentHelper();
    /**
     * Set only by the two-argument constructor. A fragment recreated through the no-argument
     * constructor keeps this null, so onDestroy then shows nothing.
     */
    private PermissionDialogPhone permissionDialogPhone;

    public UserAgreementFragmentDialog() {
    }

    public UserAgreementFragmentDialog(PermissionDialogPhone permissionDialogPhone, String path) {
        this.permissionDialogPhone = permissionDialogPhone;
        Bundle bundle = new Bundle();
        // The path is stored in the arguments Bundle, so it comes back when the system recreates
        // the fragment, unlike the permissionDialogPhone field.
        bundle.putString("mFilePath", path);
        setArguments(bundle);
    }

    private void dismissDialog(View view) {
        dismiss();
    }

    private boolean isNightMode(@NonNull Context context) {
        try {
            // Masking uiMode keeps only the night bits. UI_MODE_NIGHT_NO and
            // UI_MODE_NIGHT_UNDEFINED both give false.
            int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
        } catch (Exception e) {
            Loger.e(e.getMessage());
        }
        return false;
    }

    protected void initView() {
        FrameLayout mainLayoutPad = binding.mainLayoutPad;
        ImageView iconBackIm = binding.iconBackIm;

        if (getArguments() == null) {
            Loger.e("getArguments null");
            return;
        }
        // Defaults to an empty string, so a missing key falls into the isEmpty check below.
        String mFilePath = getArguments().getString("mFilePath", "");
        if (TextUtils.isEmpty(mFilePath)) {
            Loger.e("mFilePath null");
            return;
        }
        // In night mode "terms.html" becomes "termsDark.html". In light mode "termsDark.html"
        // becomes "terms.html". A path that already matches the mode is left unchanged.
        if (isNightMode(requireContext())) {
            if (!mFilePath.endsWith("Dark.html")) {
                mFilePath = mFilePath.replace(".html", "Dark.html");
            }
        } else {
            if (mFilePath.endsWith("Dark.html")) {
                mFilePath = mFilePath.replace("Dark.html", ".html");
            }
        }
        try {
            // A RuntimeException thrown while building or showing the view is caught below. The
            // user then gets a toast and the dialog is dismissed.
            HtmlReadView htmlReadView = new HtmlReadView(requireContext(), mFilePath);
            mainLayoutPad.addView(htmlReadView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            htmlReadView.showView();
            htmlReadView.setCallBack(new HtmlReadView.CallBack() {
                @Override public void onCall(boolean isTop) {
                    // The callback's flag shows the title divider when isTop is true and hides it
                    // otherwise. INVISIBLE keeps its space in the layout.
                    binding.titleDivider.setVisibility(isTop ? View.VISIBLE : View.INVISIBLE);
                }
            });
        } catch (RuntimeException e) {
            ToastUtil.showShort(getString(R.string.yozo_ui_already_open));
            dismiss();
        }
        // Reached on both success and a caught load failure, so the back icon always gets a
        // listener once the path checks pass.
        iconBackIm.setOnClickListener(view -> dismissDialog(view));
    }

    @Override public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentHelper.onCreate(this);
    }

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the DialogFragment places the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.vivo_setting_webview_normal_vivo_pad, container, false);
        // The hover effect is bound to this fragment's lifecycle rather than to a view's.
        HoverEffectManager.bindView(binding.backLayout, getLifecycle());
        return binding.getRoot();
    }

    /**
     * Runs on every destroy, whether from the back button or a failed load; nothing is shown
     * when permissionDialogPhone is null, state is saved, or the activity is going away.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        // show() commits a fragment transaction, and a commit after state has been saved throws
        // IllegalStateException. These checks avoid that.
        if (permissionDialogPhone == null || getParentFragmentManager().isStateSaved()
                || (getActivity() != null && (getActivity().isFinishing() || getActivity().isChangingConfigurations()))) {
            return;
        }
        permissionDialogPhone.show(getParentFragmentManager(), "");
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        fragmentHelper.onViewCreated(this);
        initView();
    }
}
