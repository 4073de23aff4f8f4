/*
 * Settings dialog for the pad build that shows the app version, opens feedback and About, and runs
 * the VivoUpgrade check through UpgradeActivity. When the view is created it launches a type-4
 * check that only reports availability. The version row launches a user check after making sure
 * the app may write system settings. UpgradeActivity answers with request code 11: result 11
 * reveals the update icon and result 12 hides the loading spinner. Free-form and split-screen
 * windows skip both checks.
 */
package com.syrotro.vivo.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import androidx.annotation.RequiresApi;
import androidx.databinding.DataBindingUtil;

import com.syrotro.ui.device.NightModeHelper;

import com.sysafen.vivo_sdk.vivo_report.HoverEffectManager;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.vivo.net.tools.NetWorkCheckUtil;
import com.syrotro.vivo.setting.databinding.VivoSettingDialogFragmentBinding;

import emo.utils.UiUtil;

import java.io.File;

public class VivoPadSettingDialogFragment extends VivoSettingBaseDialogFragment {


    public static final int SETTING_SHOW_TOAST = 2;
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume the
     * upgrade flow.
     */
    public final static int REQUEST_CODE_WRITE_SETTING = 1;

    private VivoSettingDialogFragmentBinding binding;

    private int docType;//前一个界面传入的type
    private String version = "";



    private static final boolean H5FAQ = true;

    /**
     * Type passed to UpgradeActivity for user checks. checkVersion sets 1, then
     * requestWriteSettings changes it to 3 when permission is already held, or onActivityResult
     * sets 2 once it is granted. UpgradeActivity starts the upgrade for 2 and 3, waiting two
     * seconds for 2.
     */
    private int upgradeType = 4; //传给升级页面的type
    private final VivoDialogFragmentHelper fragmentHelper = new VivoDialogFragmentHelper();


    /**
     * Below API 23 this does nothing, so no user check runs; the spinner is shown before the
     * permission screen opens.
     */
    private void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时
            //判断是否具有权限
            updateLoadingShow(true);
            if (!Settings.System.canWrite(requireContext())) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTING);
            } else {
                upgradeType = 3;
                //有了权限，具体的动作
                checkVersionByVivoSDK(true, requireContext());
            }
        }
    }

    public class Click {
        public void feedback() {

            String rootPath;
            if (requireContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                rootPath = SettingModule.checkDefPath() + File.separator + "Documents" + File.separator + ".tmp_office";
            } else {
                rootPath = SettingModule.checkDefPath() + File.separator + ".tmp_office";
            }

            // A failure to start FeedBackActivity is reported with a short toast instead of
            // propagating.
            try {
                Intent intent = new Intent();
                intent.setClass(requireContext(), FeedBackActivity.class);
                startActivity(intent);
            } catch (Exception exception) {
                ToastUtil.showShort(getString(R.string.yozo_ui_no_found_activity));
            }
        }

        public void back() {
            dismiss();
        }

        public void about() {
            // Ignores rapid repeat taps, as judged by SettingUtil.isFastClick.
            if (SettingUtil.isFastClick()) {
                return;
            }
            VivoPadComponent.about(requireActivity(), version, docType);
        }

        public void checkVersion() {
            UiUtil.WindowingMode windowingMode = SettingUtil.getWindowingMode(getResources().getConfiguration().toString());
            if (windowingMode == UiUtil.WindowingMode.FREE_FORM
                    || windowingMode == UiUtil.WindowingMode.SPLIT_SCREEN_PRIMARY
                    || windowingMode == UiUtil.WindowingMode.SPLIT_SCREEN_SECONDARY) {
                //自由窗口和分屏模式下不检测升级
                return;
            }

            upgradeType = 1;
            requestWriteSettings();
        }

    }


    private void checkVersionByVivoSDK(boolean isUserUpgrade, Context context) {
        // With no network the spinner is hidden, but UpgradeActivity is still launched;
        // onActivityResult matches its answer by request code 11.
        if (!NetWorkCheckUtil.isNetWorkConnected(context)) {
            updateLoadingShow(false);
        }

        Intent intent = new Intent(context, UpgradeActivity.class);
        //过来检测升级
        intent.putExtra("type", isUserUpgrade ? upgradeType : 4);
        startActivityForResult(intent, 11);
    }

    private void initView(VivoSettingDialogFragmentBinding binding, Bundle savedInstanceState) {
        Context context = requireContext();

        NightModeHelper.setViewNightMode(context, binding.arrow1, 0);
        NightModeHelper.setViewNightMode(context, binding.arrow2, 0);
        NightModeHelper.setViewNightMode(context, binding.arrow3, 0);

        binding.settingDocumentTitle.setText(getString(R.string.yozo_ui_setting_word));

        binding.settingShowComments.setVisibility(View.GONE);
        binding.settingShowCommentsT.setVisibility(View.GONE);
        binding.settingDocumentLl.setVisibility(View.GONE);
        try {
            // The installed versionName is kept in version for the About dialog; if the lookup
            // fails the field stays empty and the label keeps its layout text.
            version = context.getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
            binding.settingVersion.setText("V" + version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        binding.setOnclick(new Click());


        // The bundle here is the fragment's arguments, not saved state. It must be non-null, and a
        // missing "type" gives -1.
        docType = savedInstanceState.getInt("type", -1);

        UiUtil.WindowingMode windowingMode = SettingUtil.getWindowingMode(getResources().getConfiguration().toString());
        if (windowingMode != UiUtil.WindowingMode.FREE_FORM
                && windowingMode != UiUtil.WindowingMode.SPLIT_SCREEN_PRIMARY
                && windowingMode != UiUtil.WindowingMode.SPLIT_SCREEN_SECONDARY) {
            // The automatic check runs each time the view is created in a normal window.
            checkVersionByVivoSDK(false, context);
        }


    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If permission was granted on the system screen, the check continues as type 2; otherwise
        // a short toast is shown.
        if (requestCode == REQUEST_CODE_WRITE_SETTING) {
            if (Settings.System.canWrite(requireContext())) {
                upgradeType = 2;
                updateLoadingShow(true);
                checkVersionByVivoSDK(true, requireContext());
            } else {
                Toast.makeText(requireContext(), getString(R.string.yozo_ui_setting_permission_denied), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 11 && resultCode == 11) {
            binding.updateIcon.setVisibility(View.VISIBLE);
        } else {
            // Result 12 means no newer version; any other result, including a cancelled one,
            // leaves the views unchanged.
            if (resultCode == 12) {
                //没有新版本
                updateLoadingShow(false);
            }
        }
    }

    private void updateLoadingShow(boolean isShow) {
        if (isShow) {
            binding.progressBarLoading.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the version row's space, so the layout does not shift while the
            // spinner shows.
            binding.settingVersionNameLl.setVisibility(View.INVISIBLE);
        } else {
            binding.progressBarLoading.setVisibility(View.GONE);
            binding.settingVersionNameLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the spinner whenever the fragment resumes, for example after UpgradeActivity
        // closes.
        updateLoadingShow(false);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentHelper.onCreate(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // binding must be assigned before initView, because the automatic check there can call
        // updateLoadingShow, which reads this field.
        binding = (VivoSettingDialogFragmentBinding)
                DataBindingUtil.inflate(inflater,
                        R.layout.vivo_setting_dialog_fragment,
                        container, false);
        HoverEffectManager.bindView(binding.backLayout,getLifecycle());
        TouchHelper.offerClick(binding.settingVersionLl); //版本号设置按下效果
        TouchHelper.offerClick(binding.settingFeedbackLl); //反馈设置按下效果
        TouchHelper.offerClick(binding.settingAboutLl); //关于设置按下效果

        binding.setOnclick(new Click());
        initView(binding, getArguments());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        fragmentHelper.onViewCreated(this);
        super.onViewCreated(view, savedInstanceState);
    }

}
