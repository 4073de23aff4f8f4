/*
 * Shows an HTML agreement page inside a dialog. The path travels from the constructor through the
 * fragment arguments to initView. onCreateView inflates the pad layout and hooks hover effects to
 * the back area. onViewCreated runs the helper, then initView picks the light or dark variant of
 * the file, adds an HtmlReadView to the main layout and wires the back icon. Only after that does
 * the base class start watching layout changes. The title divider becomes visible when the HTML
 * view reports it is at the top and invisible otherwise.
 */
package com.syrotro.vivo.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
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

import com.syrotro.ui.device.NightModeHelper;

import com.sysafen.vivo_sdk.vivo_report.HoverEffectManager;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.vivo.setting.databinding.VivoSettingWebviewNormalVivoPadBinding;

public class VivoPadUserAgreementDialog extends VivoSettingBaseDialogFragment {
    private VivoSettingWebviewNormalVivoPadBinding binding;
    private final VivoDialogFragmentHelper fragmentHelper;

    /**
     * Needed so the framework can recreate the fragment; in that case the path comes from the
     * restored arguments, not from a constructor call.
     */
    public VivoPadUserAgreementDialog() {
        fragmentHelper = new VivoDialogFragmentHelper();
    }

    /**
     * Stores the path under the key "mFilePath", which initView reads back from the arguments.
     */
    public VivoPadUserAgreementDialog(String mFilePath) {
        this.fragmentHelper = new VivoDialogFragmentHelper();
        Bundle args = new Bundle();
        args.putString("mFilePath", mFilePath);
        setArguments(args);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentHelper.onCreate(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.vivo_setting_webview_normal_vivo_pad, container, false);
        // The hover manager receives the fragment's lifecycle, not the view's lifecycle.
        HoverEffectManager.bindView(binding.backLayout, this.getLifecycle());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The helper runs and the content is built before super.onViewCreated, so the base class
        // registers its layout listener only after the HTML view has been added.
        fragmentHelper.onViewCreated(this);
        initView();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Click listener for the back icon; it closes the dialog.
     */
    private void onBackClick(View view) {
        dismiss();

    }

    /**
     * Reads the night bit of the UI mode from the context's current configuration; any exception
     * is logged and treated as day mode.
     */
    private boolean isNightMode(Context context) {
        try {
            boolean isNightMode = false;
            int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (mode == Configuration.UI_MODE_NIGHT_YES) {
                isNightMode = true;
            }
            return isNightMode;
        } catch (Exception e) {
            Loger.e(e.getMessage());
            return false;
        }

    }

    protected void initView() {

        VivoSettingWebviewNormalVivoPadBinding b = binding;
        FrameLayout mainLayoutPad = b.mainLayoutPad;
        ImageView iconBackIm = b.iconBackIm;
        // With no arguments or an empty path the method returns early, so no HTML view is added
        // and the back icon gets no click listener.
        if (getArguments() == null) {
            Loger.e("getArguments null");
            return;
        }
        String filePath = getArguments().getString("mFilePath", "");
        if (TextUtils.isEmpty(filePath)) {
            Loger.e("mFilePath null");
            return;
        }
        // Switches the file name to its dark twin at night and back by day, e.g. "terms.html"
        // becomes "termsDark.html" and "termsDark.html" becomes "terms.html"; a name that already
        // matches the mode is left alone.
        if (isNightMode(requireContext())) {
            if (!filePath.endsWith("Dark.html")) {
                filePath = filePath.replace(".html", "Dark.html");
            }
        } else {
            if (filePath.endsWith("Dark.html")) {
                filePath = filePath.replace("Dark.html", ".html");
            }
        }


        // The divider colour follows NightModeHelper rather than the isNightMode check above:
        // white at 15% alpha at night, light grey fully opaque by day.
        try {
            if (NightModeHelper.isNightMode(requireContext())) {
                binding.titleDivider.setBackgroundColor(Color.parseColor("#ffffff"));
                binding.titleDivider.setAlpha(0.15f);
            } else {
                binding.titleDivider.setBackgroundColor(Color.parseColor("#f5f5f5"));
                binding.titleDivider.setAlpha(1);

            }

            HtmlReadView htmlReadView = new HtmlReadView(requireContext(), filePath);
            mainLayoutPad.addView(htmlReadView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            htmlReadView.showView();
            // INVISIBLE rather than GONE keeps the divider's space in the layout while it is
            // hidden.
            htmlReadView.setCallBack(new HtmlReadView.CallBack() {
                @Override
                public void onCall(boolean isTop) {
                    if (isTop) {
                        binding.titleDivider.setVisibility(View.VISIBLE);
                    } else {
                        binding.titleDivider.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } catch (RuntimeException e) {
            ToastUtil.showShort(getString(R.string.yozo_ui_already_open));
            dismiss();
        }


        iconBackIm.setOnClickListener(this::onBackClick);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
