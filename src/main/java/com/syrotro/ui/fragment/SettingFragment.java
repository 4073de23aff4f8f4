/*
 * Builds the settings tab of a "more" dialog: it shows the app version, the current auto-save
 * mode, an update check, feedback and about entries. onViewCreated reads the version and the
 * stored save-mode flags, lays out the rows and registers a broadcast receiver that keeps the
 * save-mode label in sync. It also starts a background update check. Taps reach the nested Click
 * class through data binding. An update check first passes through the system write-settings
 * permission screen, then launches UpgradeActivity, whose result codes come back to
 * onActivityResult. The field typeOpen (0 open and save, 1 open only, 2 ask every time) is shared
 * by the flag reader, the receiver and the save-setting dialog.
 */
package com.syrotro.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.databinding.DataBindingUtil;

import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.TouchFeedback;

import com.report.OS3_1Parameter.PFunction;
import com.report.OS3_1Parameter.PageType;
import com.report.ReportHelper;
import com.syrotro.EaseCubicInterpolator;
import com.syrotro.FeedBackActivity;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.dialog.DocSaveSettingVDialog;
import com.syrotro.dialog.VivoComponent;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogMoreTabSettingBinding;
import com.syrotro.ui.entity.AutoSaveEntity;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.net.tools.NetWorkCheckUtil;
import com.syrotro.vivo.setting.UpgradeActivity;

import emo.main.SystemConfig;
import emo.main.Utils;
import emo.utils.UiUtil;
import com.report.OS3_1Parameter;

public class SettingFragment extends BaseMoreDialogFragment {


    /**
     * Code passed to the host callback, together with a message string, so that on phones the host
     * shows the toast instead of this fragment.
     */
    public static final int SETTING_SHOW_TOAST = 2;
    /**
     * Request code for the system write-settings screen; onActivityResult checks this code before
     * it checks the upgrade codes.
     */
    public final int REQUEST_CODE_WRITE_SETTING = 1;

    YozoUiDialogMoreTabSettingBinding binding;

    AutoSaveEntity autoSaveEntity;

    /**
     * Sent as the "type" extra to UpgradeActivity. checkVersion sets it to 1, but it is then
     * replaced before UpgradeActivity is started: by 3 when write permission is already held, or
     * by 2 after the user grants it.
     */
    private int upgradeType = 4;

    /**
     * Stays empty if the package lookup in onViewCreated fails; the about dialog then receives an
     * empty version.
     */
    private String version = "";


    /**
     * Registered in onViewCreated and unregistered in onDestroy.
     */
    private showAutoSaveLayoutReceiver receiver;
    int typeOpen;


    public SettingFragment() {
    }


    /**
     * 出现动画
     */
    private void runAutoSaveAnimation() {
        autoSaveAnimation();
    }

    /**
     * 第一次出现动画
     */
    private void autoSaveAnimation() {
        // Two sets run back to back to flash the auto-save background: the first fades alpha from
        // 0.1 to 1 over 350 ms. The second waits 350 ms, then fades from 1 to 0 over 350 ms, so
        // the flash lasts 700 ms in total and leaves the view fully transparent.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new EaseCubicInterpolator(0.25f, 0.1f, 0.25f, 1f));
        ObjectAnimator transition = ObjectAnimator.ofFloat(binding.autoSaveBg, "alpha", .1f, 1);
        transition.setDuration(350);
        animatorSet.play(transition);
        animatorSet.start();

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.setInterpolator(new EaseCubicInterpolator(0.33f, 0.00f, 0.67f, 1f));
        ObjectAnimator transition2 = ObjectAnimator.ofFloat(binding.autoSaveBg, "alpha", 1, 0);
        transition2.setDuration(350);
        animatorSet2.play(transition2);
        animatorSet2.setStartDelay(350);
        animatorSet2.start();
    }


    private void checkVersionByVivoSDK(boolean isUpgrade) {
        // Offline, the spinner is hidden at once, but UpgradeActivity is still launched below.
        if (!NetWorkCheckUtil.isNetWorkConnected(getContext())) {
            // 进度条
            updateLoadingShow(false);
        }
        ReportHelper.DocType docType = null;
        Intent intent = new Intent(getContext(), UpgradeActivity.class);
        // A silent check (isUpgrade false) always sends type 4. A user-started check sends
        // upgradeType.
        if (isUpgrade) {
            intent.putExtra("type", upgradeType);
        } else {
            intent.putExtra("type", 4);
        }
        // Argument "type" 0 to 4 selects TXT, PG, SS, WP or PDF for reporting. Any other value
        // leaves docType null, and a null doc_type extra is sent.
        switch (getArguments().getInt("type")) {
            case 0:
                docType = ReportHelper.DocType.TXT;
                break;
            case 1:
                docType = ReportHelper.DocType.PG;
                break;
            case 2:
                docType = ReportHelper.DocType.SS;
                break;
            case 3:
                docType = ReportHelper.DocType.WP;
                break;
            case 4:
                docType = ReportHelper.DocType.PDF;
                break;
        }
        intent.putExtra("doc_type", docType != null ? docType.getType() : null);
        // Request code 11 is matched in onActivityResult: result 11 shows the upgrade badge, and
        // result 12 hides the spinner.
        startActivityForResult(intent, 11);
    }

    private void initLayout() {
        final Activity activity = getActivity();

        // Holds the display rotation, not a width; 90 or 270 degrees counts as landscape.
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean isLandscape = screenWidth == Surface.ROTATION_90 || screenWidth == Surface.ROTATION_270;

        // Device type 0 in landscape gets 21 dp of horizontal padding on all four rows.
        if (UiUtil.getDeviceType(activity) == 0 && isLandscape) {
            int padding = Utils.dip2px(activity, 21);
            binding.autoSaveLl.setPadding(padding, 0, padding, 0);
            binding.settingVersionLl.setPadding(padding, 0, padding, 0);
            binding.settingFeedbackLl.setPadding(padding, 0, padding, 0);
            binding.settingAboutLl.setPadding(padding, 0, padding, 0);
        }

        // A missing autoSaveEntity argument raises a NullPointerException that is swallowed here.
        // The remaining auto-save setup is then skipped, and the row keeps its layout defaults.
        try {
            autoSaveEntity = (AutoSaveEntity) getArguments().getSerializable("autoSaveEntity");
            binding.autoSaveRl.setVisibility(autoSaveEntity.isShowAutoSaveLayout() ? View.VISIBLE : View.GONE);
            setContentDescriptionSetiing();
            if (autoSaveEntity.isFirstTimeShow()) {
                // Waits 500 ms so the flash plays after the dialog has appeared.
                new Handler().postDelayed(this::runAutoSaveAnimation, 500);
            } else {
                int color = getResources().getColor(android.R.color.transparent);
                binding.autoSaveRl.setBackgroundColor(color);
            }
        } catch (NullPointerException npe) {

        }
    }

    /**
     * The "type" argument is the document kind (0 to 4), and it is read again on every click for
     * reporting.
     */
    public static SettingFragment newInstance(int type, AutoSaveEntity autoSaveEntity) {
        SettingFragment fragment = new SettingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putSerializable("autoSaveEntity", autoSaveEntity);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void requestWriteSettings() {
        // Below API 23 this method does nothing, so a tap on "check version" neither shows the
        // spinner nor starts an update check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            updateLoadingShow(true);
            boolean permission = Settings.System.canWrite(getContext());
            // Without WRITE_SETTINGS the user is sent to the system screen first, and the check
            // resumes in onActivityResult only if permission was granted.
            if (!permission) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTING);
            } else {
                upgradeType = 3;
                checkVersionByVivoSDK(true);
            }
        }
    }

    /**
     * 无障碍设置，辅助阅读内容描述
     */
    private void setContentDescriptionSetiing() {
        // Reads the version text, so this must run after onViewCreated has set settingVersion to
        // "V" plus the version name.
        binding.settingVersionLl.setContentDescription(getActivity().getResources().getString(R.string.yozo_ui_content_description_current_version) + binding.settingVersion.getText().toString());
        ContentDescriptionUtils.setCustomizedClickTip(binding.autoSaveLl, getActivity().getResources().getString(R.string.yozo_ui_content_description_change));
        ContentDescriptionUtils.setCustomizedClickTip(binding.settingVersionLl, getActivity().getResources().getString(R.string.yozo_ui_content_description_check_update));
        ContentDescriptionUtils.setCustomizedClickTip(binding.settingFeedbackLl, getActivity().getResources().getString(R.string.yozo_ui_content_description_goto));
        ContentDescriptionUtils.setCustomizedClickTip(binding.settingAboutLl, getActivity().getResources().getString(R.string.yozo_ui_content_description_goto));
    }

    /**
     * While loading, the version row is INVISIBLE rather than GONE, so it keeps its space and the
     * spinner does not shift the layout.
     */
    private void updateLoadingShow(boolean isLoading) {
        if (isLoading) {
            binding.progressBarLoading.setVisibility(View.VISIBLE);
            binding.settingVersionNameLl.setVisibility(View.INVISIBLE);
        } else {
            binding.progressBarLoading.setVisibility(View.GONE);
            binding.settingVersionNameLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only mirrors a save-mode change made elsewhere into the label and typeOpen; it writes no
     * stored flags.
     */
    class showAutoSaveLayoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives within the fast-click window is dropped, and the label can
            // then lag behind the stored mode.
            if (Utils.isFastClick()) { // 快速点击 防重
                return;
            }
            // A missing extra defaults to 0 (open and save). Values outside 0 to 2 leave the label
            // and typeOpen unchanged.
            int open = intent.getIntExtra("autoSaveModeChange", 0);
            switch (open) {
                case 0:
                    binding.saveMode.setText(R.string.yozo_ui_font_open_and_save);
                    typeOpen = 0;
                    break;
                case 1:
                    binding.saveMode.setText(getString(R.string.yozo_ui_font_open_only));
                    typeOpen = 1;
                    break;
                case 2:
                    binding.saveMode.setText(getString(R.string.yozo_ui_font_show_every_time));
                    typeOpen = 2;
                    break;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_WRITE_SETTING) {
            boolean permission = Settings.System.canWrite(getContext());
            if (permission) {
                // Permission was granted on the settings screen, so the check continues with type
                // 2 and the spinner showing.
                upgradeType = 2;
                updateLoadingShow(true);
                checkVersionByVivoSDK(true);
            } else {
                // On phones the denial message is routed through the host callback; on other
                // devices a Toast is shown directly.
                if (SystemConfig.PHONE) {
                    if (callback != null) {
                        callback.onCall(SETTING_SHOW_TOAST, getContext().getString(R.string.yozo_ui_setting_permission_denied));
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.yozo_ui_setting_permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 11 && resultCode == 11) {
            binding.upgradeIcon.setVisibility(View.VISIBLE);
        } else if (resultCode == 12) {
            updateLoadingShow(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_dialog_more_tab_setting, container, false);
        YozoUiDialogMoreTabSettingBinding bind = binding;
        // Click methods are bound from the layout, so renaming them also requires changing the
        // layout's binding expressions.
        bind.setOnclick(new Click());
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated.
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from UpgradeActivity or the settings screen always clears the spinner,
        // whatever result arrived.
        updateLoadingShow(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        Configuration configuration = getActivity().getResources().getConfiguration();
        UiUtil.WindowingMode windowingMode = UiUtil.getWindowingMode(configuration.toString());
        float scale = configuration.fontScale;
        // With a font scale above 1.5 on API 31 or later, the version row grows to 60 dp. In
        // landscape, per the inherited isLandscape flag, the bottom spacer is set to 30 dp.
        if (scale > 1.5 && Build.VERSION.SDK_INT > 30) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.settingVersionLl.getLayoutParams();
            layoutParams.height = Utils.dip2px(getActivity(), 60);
            binding.settingVersionLl.setLayoutParams(layoutParams);
            if (isLandscape) {
                LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) binding.bottomView.getLayoutParams();
                llParams.height = Utils.dip2px(getActivity(), 30);
                binding.bottomView.setLayoutParams(llParams);
            }
        }

        NightModeHelper.setViewNightMode(requireContext(), binding.arrow1, 0);
        NightModeHelper.setViewNightMode(requireContext(), binding.arrow2, 0);
        NightModeHelper.setViewNightMode(requireContext(), binding.arrow3, 0);

        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version = packageInfo.versionName;
            // Shown as "V" followed by the package versionName; on failure the label keeps its
            // layout text.
            binding.settingVersion.setText("V" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException npe) {

        }

        // The "ask every time" flag outranks the public-save flag: if it is true the mode is 2;
        // otherwise public-save true gives 0 and false gives 1. Click.autoSaveSetting writes the
        // flags to match this order.
        if (VivoUtils.readCommonFileSign(getContext(), VivoUtils.SignDataType.TYPE_CONTENT_FILE_SETTING)) {
           typeOpen = 2;
        } else {
           typeOpen = VivoUtils.readCommonFileSign(getContext(), VivoUtils.SignDataType.TYPE_IS_PUBLIC_SAVE) ? 0 : 1;
        }

        switch (typeOpen) {
            case 0:
                binding.saveMode.setText(getString(R.string.yozo_ui_font_open_and_save));
                break;
            case 1:
                binding.saveMode.setText(getString(R.string.yozo_ui_font_open_only));
                break;
            case 2:
                binding.saveMode.setText(getString(R.string.yozo_ui_font_show_every_time));
                break;
        }

        // Must follow the version text above, because initLayout builds the accessibility
        // description from it.
        initLayout();

        // Unregisters any receiver from an earlier view, so that a recreated view does not
        // register a second one.
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
        receiver = new showAutoSaveLayoutReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ModeChange");
        getContext().registerReceiver(receiver, intentFilter);

        // In free-form and split-screen windows there is neither a silent update check nor
        // touch-feedback backgrounds; checkVersion also ignores taps there.
        if (windowingMode != UiUtil.WindowingMode.FREE_FORM && windowingMode != UiUtil.WindowingMode.SPLIT_SCREEN_PRIMARY && windowingMode != UiUtil.WindowingMode.SPLIT_SCREEN_SECONDARY) {
            checkVersionByVivoSDK(false);
            TouchFeedback.setListBackground(getContext(), binding.autoSaveLl);
            TouchFeedback.setListBackground(getContext(), binding.settingFeedbackLl);
            TouchFeedback.setListBackground(getContext(), binding.settingVersionLl);
            TouchFeedback.setListBackground(getContext(), binding.settingAboutLl);
        }
    }

    /**
     * Public methods are invoked from the layout through data binding.
     */
    public class Click {
        public void autoSaveSetting() {
            // The dialog opens with the current typeOpen preselected. Its result both stores the
            // flags read in onViewCreated and updates the label.
            DocSaveSettingVDialog vivoUiDialog = new DocSaveSettingVDialog(getContext(), new DocSaveSettingVDialog.Callback() {
                @Override
                public void onCall(int code, Object o) {
                    switch (code) {
                        case 0: //选中“打开并保存”
                            VivoUtils.writeCommonFileSign(getContext(), VivoUtils.SignDataType.TYPE_IS_PUBLIC_SAVE, true);
                            VivoUtils.writeCommonFileSign(getContext(), VivoUtils.SignDataType.TYPE_CONTENT_FILE_SETTING, false);
                            binding.saveMode.setText(getString(R.string.yozo_ui_font_open_and_save));
                            typeOpen = 0;
                            break;
                        case 1: //选中”仅打开“
                            VivoUtils.writeCommonFileSign(getContext(), VivoUtils.SignDataType.TYPE_IS_PUBLIC_SAVE, false);
                            VivoUtils.writeCommonFileSign(getContext(), VivoUtils.SignDataType.TYPE_CONTENT_FILE_SETTING, false);
                            binding.saveMode.setText(getString(R.string.yozo_ui_font_open_only));
                            typeOpen = 1;
                            break;
                        // Any code other than 0 or 1 sets only the ask-every-time flag and leaves
                        // the public-save flag as it was; since the ask flag wins on reading, the
                        // mode still reads back as 2.
                        default:
                            VivoUtils.writeCommonFileSign(getContext(), VivoUtils.SignDataType.TYPE_CONTENT_FILE_SETTING, true);
                            binding.saveMode.setText(getString(R.string.yozo_ui_font_show_every_time));
                            typeOpen = 2;
                            break;
                    }

                }
            }, typeOpen);
            Dialog dialog = vivoUiDialog.showDocSaveSettingVDialog();
            // Hands the dialog to the host under code 34.
            callback.onCall(34, dialog);
        }

        public void checkVersion() {
            ReportHelper.DocType docType = null;
            switch (getArguments().getInt("type")) {
                case 0:
                    docType = ReportHelper.DocType.TXT;
                    break;
                case 1:
                    docType = ReportHelper.DocType.PG;
                    break;
                case 2:
                    docType = ReportHelper.DocType.SS;
                    break;
                case 3:
                    docType = ReportHelper.DocType.WP;
                    break;
                case 4:
                    docType = ReportHelper.DocType.PDF;
                    break;
                default:
                    break;
            }
            // The usage event is reported before the fast-click check, so a suppressed double tap
            // is still reported.
            ReportHelper.reportDocFunctionUse(docType != null ? docType.getType() : null, OS3_1Parameter.PageType.SETTING.getName(), OS3_1Parameter.PFunction.CHECKFORUPDATES.getName());
            if (Utils.isFastClick()) { // 快速点击 防重
                return;
            }
            UiUtil.WindowingMode windowingMode = UiUtil.getWindowingMode(getActivity().getResources().getConfiguration().toString());
            if (windowingMode == UiUtil.WindowingMode.FREE_FORM || windowingMode == UiUtil.WindowingMode.SPLIT_SCREEN_PRIMARY || windowingMode == UiUtil.WindowingMode.SPLIT_SCREEN_SECONDARY) {
                return;
            }
            // Overwritten in requestWriteSettings or onActivityResult before UpgradeActivity is
            // launched.
            upgradeType = 1;
            requestWriteSettings();
        }

        public void about() {
            // Unlike checkVersion, the fast-click check runs before reporting, so a suppressed tap
            // is not reported.
            if (Utils.isFastClick()) { // 快速点击 防重
                return;
            }

            ReportHelper.DocType docType = null;
            switch (getArguments().getInt("type")) {
                case 0:
                    docType = ReportHelper.DocType.TXT;
                    break;
                case 1:
                    docType = ReportHelper.DocType.PG;
                    break;
                case 2:
                    docType = ReportHelper.DocType.SS;
                    break;
                case 3:
                    docType = ReportHelper.DocType.WP;
                    break;
                case 4:
                    docType = ReportHelper.DocType.PDF;
                    break;
                default:
                    break;
            }

            ReportHelper.reportDocFunctionUse(docType != null ? docType.getType() : null, OS3_1Parameter.PageType.SETTING.getName(), OS3_1Parameter.PFunction.ABOUTUS.getName());

            // The about dialog receives the version string and the document type, which defaults
            // to 0 when the argument is missing.
            VivoComponent.about(version, getArguments().getInt("type", 0))
                    .show(getActivity().getSupportFragmentManager(), "AboutVivoDialog");
        }

        public void feedback() {
            if (Utils.isFastClick()) { // 快速点击 防重
                return;
            }
            // Any failure to start FeedBackActivity is caught, and a "not found" message is shown,
            // routed the same way as the permission-denied message.
            try {
                Intent intent = new Intent();
                intent.setClass(requireContext(), FeedBackActivity.class);
                getContext().startActivity(intent);
            } catch (Exception e) {
                if (SystemConfig.PHONE) {
                    if (callback != null) {
                        callback.onCall(SETTING_SHOW_TOAST, getContext().getString(R.string.yozo_ui_no_found_activity));
                    }
                } else {
                    ToastUtil.showShort(getString(R.string.yozo_ui_no_found_activity));
                }
            }
        }
    }
}
