/*
 * Runs the main settings page: back, version, feedback and about rows, plus the installed version
 * name. Tapping the version row, outside free-form and split-screen modes, shows a loading
 * indicator and asks for write-settings permission if it is missing. It then starts
 * UpgradeActivity with a "type" extra chosen through the upgradeType field. onActivityResult
 * completes the permission round-trip and reacts to UpgradeActivity results, and onResume hides
 * the indicator. When arguments carry "fragment_level" above 1, initView immediately pushes the
 * about page, so a relaunched activity returns to where it was.
 */
package com.syrotro.vivo.setting.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrotro.ui.device.NightModeHelper;

import com.sysafen.vivo_sdk.vivo_report.HoverEffectManager;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.vivo.net.tools.NetWorkCheckUtil;
import com.syrotro.vivo.setting.DialogActivity;
import com.syrotro.vivo.setting.FeedBackActivity;
import com.syrotro.vivo.setting.R;
import com.syrotro.vivo.setting.SettingModule;
import com.syrotro.vivo.setting.SettingUtil;
import com.syrotro.vivo.setting.TouchHelper;
import com.syrotro.vivo.setting.UpgradeActivity;
import com.syrotro.vivo.setting.databinding.VivoSettingFragmentPageBinding;

import emo.utils.UiUtil;

import java.io.File;

public class VivoPadSettingFragment extends Fragment {

    private static final boolean H5FAQ = true;
    /**
     * Request code for the system write-settings screen; onActivityResult matches it.
     */
    public static final int REQUEST_CODE_WRITE_SETTING = 1;
    public static final int SETTING_SHOW_TOAST = 2;

    /**
     * Set in onCreateView. updateLoadingShow dereferences it, so it must not run before the view
     * exists.
     */
    private VivoSettingFragmentPageBinding binding;
    /**
     * Filled from the package info in initView and handed to the about page. It stays empty if the
     * lookup fails.
     */
    private String version = "";
    /**
     * Starts at 4. checkVersion sets it to 1, requestWriteSettings sets 3 when permission is
     * already held, and onActivityResult sets 2 once permission was granted on the settings
     * screen. It reaches the intent only when checkVersionByVivoSDK is called with true.
     */
    private int upgradeType = 4;

    private void onBackButtonClicked(View view) {
        back();
    }

    private void about(@NonNull final Bundle bundle) {
        Fragment fragment = new VivoPadAboutFragment();
        // This mutates the caller's bundle, which then becomes the about page's arguments.
        bundle.putString("version", version);
        fragment.setArguments(bundle);
        FragmentManager supportFragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager
                .beginTransaction()
                .add(R.id.setting_container, fragment)
                .addToBackStack(null);
        transaction.commit();
    }

    private void aboutClicked() {
        Loger.d("-");
        // Ignores rapid repeat taps, so a double tap cannot push two about pages.
        if (SettingUtil.isFastClick()) {
            return;
        }
        Bundle bundle = new Bundle();
        about(bundle);
    }

    private void back() {
        Loger.d("-");
        requireActivity().onBackPressed();
    }
    //首先检测设备的权限情况，如果不满足，会有返回值给出提示引导去修改，如果满足，直接进入升级界面
    private void checkVersion() {
        String configuration = getResources().getConfiguration().toString();
        UiUtil.WindowingMode windowingMode = SettingUtil.getWindowingMode(configuration);
        // No upgrade flow in free-form or split-screen windows.
        if (windowingMode == UiUtil.WindowingMode.FREE_FORM
                || windowingMode == UiUtil.WindowingMode.SPLIT_SCREEN_PRIMARY
                || windowingMode == UiUtil.WindowingMode.SPLIT_SCREEN_SECONDARY) {
            return;
        }

        // This value is replaced by 3 or 2 before any launch with true. It remains 1 only while
        // the permission screen is pending or after a denial.
        upgradeType = 1;
        requestWriteSettings();
    }
    //检测是否有网络，没有网络退出loading状态，然后开启升级界面
    private void checkVersionByVivoSDK(boolean isMIUI, Context context) {

        // Without a network the indicator is hidden, but UpgradeActivity is still started.
        if (!NetWorkCheckUtil.isNetWorkConnected(context)) {
            updateLoadingShow(false);
        }
        Intent intent = new Intent(context, UpgradeActivity.class);
        int type = 4;
        // For example, a call from requestWriteSettings with permission held sends type 3, while a
        // call with false always sends 4.
        if (isMIUI) {
            type = upgradeType;
        }
        intent.putExtra("type", type);
        // Request code 11 is matched against result code 11 in onActivityResult.
        startActivityForResult(intent, 11);
    }

    private void checkVersionByVivoSDKInternal() {
        String configuration = getResources().getConfiguration().toString();
        UiUtil.WindowingMode windowingMode = SettingUtil.getWindowingMode(configuration);
        if (windowingMode == UiUtil.WindowingMode.FREE_FORM
                || windowingMode == UiUtil.WindowingMode.SPLIT_SCREEN_PRIMARY
                || windowingMode == UiUtil.WindowingMode.SPLIT_SCREEN_SECONDARY) {
            return;
        }
        // Passes false, so the launch made from initView always carries type 4.
        checkVersionByVivoSDK(false, requireContext());
    }

    private void onVersionClicked(View view) {
        checkVersion();
    }

    private void feedback() {
        String targetFiles;
        if (requireContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            targetFiles = SettingModule.checkDefPath() + File.separator + "Documents";
        } else {
            targetFiles = SettingModule.checkDefPath();
        }
        targetFiles = targetFiles + File.separator + ".tmp_office";

        try {
            Intent intent = new Intent();
            intent.setClass(requireContext(), FeedBackActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showShort(getString(R.string.yozo_ui_no_found_activity));
        }
    }

    private void onFeedbackClicked(View view) {
        feedback();
    }

    @SuppressLint("SetTextI18n")
    private void initView(VivoSettingFragmentPageBinding viewBinding, Bundle arguments) {
        Loger.d("-");
        NightModeHelper.setViewNightMode(requireContext(), viewBinding.arrow1, 0);
        NightModeHelper.setViewNightMode(requireContext(), viewBinding.arrow2, 0);
        NightModeHelper.setViewNightMode(requireContext(), viewBinding.arrow3, 0);
        viewBinding.backLayout.setOnClickListener(this::onBackButtonClicked);
        viewBinding.settingVersionLl.setOnClickListener(this::onVersionClicked);
        viewBinding.settingFeedbackLl.setOnClickListener(this::onFeedbackClicked);
        viewBinding.settingAboutLl.setOnClickListener(this::onAboutClicked);
        viewBinding.settingDocumentTitle.setText(getString(R.string.yozo_ui_setting_word));
        viewBinding.settingShowComments.setVisibility(View.GONE);
        viewBinding.settingShowCommentsT.setVisibility(View.GONE);
        viewBinding.settingDocumentLl.setVisibility(View.GONE);
        try {
            PackageManager packageManager = requireContext().getPackageManager();
            String packageName = requireContext().getPackageName();
            // If the lookup throws, version stays empty and the version text keeps its layout
            // default.
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            version = info.versionName;
            viewBinding.settingVersion.setText("V" + version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every view creation, launching UpgradeActivity with type 4 unless the window is
        // free-form or split-screen.
        checkVersionByVivoSDKInternal();
        // The level defaults to 1 when absent, which means the page was not relaunched with a
        // deeper stack.
        int level = arguments != null ? arguments.getInt("fragment_level", 1) : 1;
        if (level > 1) {
            Bundle bundle = new Bundle();
            if (getArguments() != null) {
                // A copy of the arguments goes down, so the about page also receives
                // "fragment_level" and "fragment_web_index" and can reopen a document when the
                // level exceeds 2.
                bundle.putAll(getArguments());
            }
            about(bundle);
            // The arguments are non-null here, because the level exceeded 1. Zeroing it stops a
            // recreated view from pushing the about page again.
            arguments.putInt("fragment_level", 0);
        }
    }

    private void onAboutClicked(View view) {
        aboutClicked();
    }

    //申请权限
    private void requestWriteSettings() {

        // The indicator is shown before either branch, so it covers the permission screen as well
        // as the upgrade launch.
        updateLoadingShow(true);
        if (!Settings.System.canWrite(requireContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The "package:" URI opens the permission page for this app specifically.
            intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
            startActivityForResult(intent, REQUEST_CODE_WRITE_SETTING);
        } else {
            upgradeType = 3;
            checkVersionByVivoSDK(true, requireContext());
        }
    }

    //Loading是否显示，以及View的可见性
    private void updateLoadingShow(boolean isShow) {
        binding.progressBarLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
        binding.settingVersionNameLl.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
    }

    //根据权限界面返回值和结果和结果code进行相对应的显示
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_WRITE_SETTING) {
            // The decision is made by querying canWrite again, not from resultCode.
            if (Settings.System.canWrite(requireContext())) {
                upgradeType = 2;
                updateLoadingShow(true);
                checkVersionByVivoSDK(true, requireContext());
            } else {
                Toast.makeText(requireContext(), getString(R.string.yozo_ui_setting_permission_denied), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 11 && resultCode == 11) {
            binding.updateIcon.setVisibility(View.VISIBLE);
        } else if (resultCode == 12) {
            updateLoadingShow(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.vivo_setting_fragment_page, container, false);
        // Outside the dialog activity the page gets a plain white background.
        if (!(requireActivity() instanceof DialogActivity)) {
            binding.linearLayout.setBackgroundResource(R.color.white);
        }
        HoverEffectManager.bindView(binding.backLayout, getLifecycle());
        TouchHelper.offerClick(binding.settingVersionLl);
        TouchHelper.offerClick(binding.settingFeedbackLl);
        TouchHelper.offerClick(binding.settingAboutLl);
        initView(binding, getArguments());
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the indicator whenever the page returns to the foreground, such as coming back
        // from UpgradeActivity.
        updateLoadingShow(false);
    }
}
