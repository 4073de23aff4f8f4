/*
 * Displays one HTML agreement document in an HtmlReadView that fills mainLayoutPad, taking its
 * path from the "mFilePath" argument set by the one-argument constructor. The path is switched
 * between the plain and "Dark.html" variant to match the current night mode. The title divider is
 * recolored by theme and toggled by the reader's callback. Configuration and multi-window changes
 * ask the ActivityMultiWindowHelper for an update, and its geometry callback removes and rebuilds
 * the reader so the document follows the new size and theme. With the no-argument constructor no
 * path exists, so nothing is installed.
 */
package com.syrotro.vivo.setting.v2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.syrotro.ui.device.NightModeHelper;

import com.sysafen.vivo_sdk.vivo_report.HoverEffectManager;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.vivo.setting.DialogActivity;
import com.syrotro.vivo.setting.HtmlReadView;
import com.syrotro.vivo.setting.R;
import com.syrotro.vivo.setting.databinding.VivoSettingWebviewVivoPadPageBinding;

import emo.utils.ActivityMultiWindowHelper;

public class VivoPadUserAgreementFragment extends Fragment implements ActivityMultiWindowHelper.MultiWindowModeListener {

    /**
     * Created in onCreateView. notifyOnMultiWindowModeChanged dereferences it.
     */
    private ActivityMultiWindowHelper multiWindowHelper;

    /**
     * The fragment manager uses this constructor to re-create the fragment, and the framework
     * restores the arguments saved earlier.
     */
    public VivoPadUserAgreementFragment() {
        super();
    }

    /**
     * The path is kept in the arguments rather than a field so it survives re-creation.
     */
    public VivoPadUserAgreementFragment(String agreementFile) {
        super();
        Bundle bundle = new Bundle();
        bundle.putString("mFilePath", agreementFile);
        setArguments(bundle);
    }

    private void onBackButtonClicked(View view) {
        dismiss();
    }

    private void setTitleDividerVisible(boolean isVisible) {
        if (isVisible) {
            binding.titleDivider.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the divider's space, so the title row does not shift when it
            // toggles.
            binding.titleDivider.setVisibility(View.INVISIBLE);
        }
    }

    private void dismiss() {
        requireActivity().onBackPressed();
    }

    private VivoSettingWebviewVivoPadPageBinding binding;

    private void initView() {
        VivoSettingWebviewVivoPadPageBinding viewBinding = binding;
        final FrameLayout fl_parent = viewBinding.mainLayoutPad;
        viewBinding.iconBackIm.setOnClickListener(this::onBackButtonClicked);
        installHtmlReadView(fl_parent, requireContext());
    }

    private void installHtmlReadView(FrameLayout fl_parent, Context context) {
        // Without arguments or a path, the container is left empty, which also makes later
        // reinstalls no-ops.
        if (getArguments() == null) {
            Loger.e("getArguments null");
            return;
        }
        String filepath = getArguments().getString("mFilePath", "");
        if (TextUtils.isEmpty(filepath)) {
            Loger.e("mFilePath null");
            return;
        }
        // For example, "a.html" in night mode becomes "aDark.html", and "aDark.html" in day mode
        // becomes "a.html". replace changes every occurrence, not just the suffix.
        if (isNightMode(context)) {
            if (!filepath.endsWith("Dark.html")) {
                filepath = filepath.replace(".html", "Dark.html");
            }
        } else {
            if (filepath.endsWith("Dark.html")) {
                filepath = filepath.replace("Dark.html", ".html");
            }
        }
        final String finalFilepath = filepath;
        try {
            // The divider color comes from NightModeHelper, while the file variant above comes
            // from this class's own uiMode check.
            if (NightModeHelper.isNightMode(context)) {
                binding.titleDivider.setBackgroundColor(Color.parseColor("#ffffff"));
                binding.titleDivider.setAlpha(0.15f);
            } else {
                binding.titleDivider.setBackgroundColor(Color.parseColor("#f5f5f5"));
                binding.titleDivider.setAlpha(1.0f);
            }
            final HtmlReadView htmlReadView = new HtmlReadView(context, finalFilepath);
            fl_parent.addView(htmlReadView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            htmlReadView.showView();
            // The divider is shown when the reader's callback passes true and hidden when it
            // passes false.
            htmlReadView.setCallBack(isToped -> setTitleDividerVisible(isToped));
        } catch (RuntimeException e) {
            ToastUtil.showShort(getString(R.string.yozo_ui_already_open));
            dismiss();
        }
    }

    private boolean isNightMode(Context context) {
        try {
            Configuration configuration = context.getResources().getConfiguration();
            // Masking uiMode isolates the night bits, so other mode flags do not affect the
            // comparison.
            int nightMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            return nightMode == Configuration.UI_MODE_NIGHT_YES;
        } catch (Exception e) {
            Loger.e(e.getMessage());
            return false;
        }
    }

    private void notifyOnMultiWindowModeChanged() {
        Loger.e("-");
        multiWindowHelper.requestUpdate();
    }

    private void reinstallHtmlReadView(FrameLayout fl_parent, Context context) {
        // No child means nothing was installed, such as after a missing path, so there is nothing
        // to rebuild.
        if (fl_parent.getChildCount() == 0) {
            Loger.d("无需reinstall");
            return;
        }
        // The old reader is removed first, so the container never holds two readers.
        fl_parent.removeAllViews();
        Loger.d("reinstallHtmlReadView");
        installHtmlReadView(fl_parent, context);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        notifyOnMultiWindowModeChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.vivo_setting_webview_vivo_pad_page, container, false);
        if (!(requireActivity() instanceof DialogActivity)) {
            binding.linearLayout.setBackgroundResource(R.color.white);
        }
        HoverEffectManager.bindView(binding.backLayout, getLifecycle());
        // Marks the relaunch depth as consumed in the activity intent once a document page is
        // showing.
        requireActivity().getIntent().putExtra("fragment_level", 0);
        // The cast requires the host activity to be an AppCompatActivity.
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) requireActivity(), this);
        return binding.getRoot();
    }

    @Override
    public void onMultiWindowModeChanged(int x, int y, int width, int height, int screenWidthDp, int screenHeightDp) {
        // The new window geometry triggers a full rebuild of the reader, also picking up a theme
        // change.
        reinstallHtmlReadView(binding.mainLayoutPad, requireContext());
    }

    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        Loger.w("-");
        super.onMultiWindowModeChanged(inMultiWindowMode);
        notifyOnMultiWindowModeChanged();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // binding was assigned in onCreateView, which runs before this, so initView can use it.
        initView();
        super.onViewCreated(view, savedInstanceState);
    }
}
