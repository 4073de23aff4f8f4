/*
 * A full-screen settings dialog whose title, header colour and switch rows depend on a type code
 * from 0 to 4. It lets the user toggle page notes or revision mode and runs an upgrade check.
 * initView shapes the views for the type and gives a Click instance to the data binding, which
 * handles the back, about, update-check and feedback actions. The update check passes through
 * requestWriteSettings, then the system write-settings screen, then onActivityResult, and ends in
 * checkVersionByVivoSDK, which launches UpgradeActivity. The shared upgradeType field records
 * which path led there and is sent as the "type" extra. updateLoadingShow swaps the spinner and
 * the version row while a check is pending, and onResume hides the spinner again.
 */
package com.syrotro.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.ProgressBarStyler;

import app.util.StoragePaths;

import com.report.ReportHelper;
import com.vivo.vivowidget.BbkMoveBoolButton;
import com.syrotro.FeedBackActivity;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogSettingBinding;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.DpPxUtils;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.net.tools.NetWorkCheckUtil;
import com.syrotro.vivo.setting.UpgradeActivity;

import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.utils.UiUtil;

import java.io.File;

public class SettingDialog extends BaseFullScreenDialog {
    /**
     * Data-binding root inflated in onCreateView; every method that touches a view reads it from
     * here, so those must not run before onCreateView.
     */
    YozoUiDialogSettingBinding binding;
    /**
     * Package versionName set by initView and passed to the about dialog; it stays empty if the
     * lookup throws.
     */
    private String version = "";
    /**
     * Type code chosen by the caller. initView switches on 0 to 4 for the title, colour and
     * switches, the revision listener acts only on 1 and 3, and about() passes it on.
     */
    private int type;
    private String mFilePath;
    private View mHost;

    public SettingDialog(int type, String filePath, View host,
            com.syrotro.vivo.fullscreendialog.BaseFullScreenDialog.Callback callback) {
        this.type = type;
        this.callback = callback;
        mFilePath = filePath;
        mHost = host;
    }

    /**
     * Handlers given to the layout binding by initView; they call back into the enclosing dialog
     * for its activity, context and callback.
     */
    public class Click {

        public void back() {
            dismiss();
        }

        /**
         * Opens the about dialog on the activity's fragment manager with the version read in
         * initView (empty if that failed) and the type code.
         */
        public void about() {
            VivoComponent.about(version, type).show(getActivity().getSupportFragmentManager(),
                    "AboutVivoDialog");
        }

        /**
         * User-started update check. It is ignored when Utils.isFastClick reports true or the
         * window is free-form or split-screen; otherwise it sets upgradeType to 1 and hands over
         * to requestWriteSettings.
         */
        public void checkVersion() {
            if (Utils.isFastClick()) {
                return;
            }
            //自由窗口和分屏模式下不检测版本
            UiUtil.WindowingMode mode = UiUtil.parseWindowingMode(getActivity().getResources()
                    .getConfiguration().toString());
            // The mode is parsed from the configuration's string form; any mode other than these
            // three lets the check go ahead.
            if (mode == UiUtil.WindowingMode.FREE_FORM || mode == UiUtil.WindowingMode.SPLIT_SCREEN_PRIMARY
                    || mode == UiUtil.WindowingMode.SPLIT_SCREEN_SECONDARY) {
                return;
            }
            // requestWriteSettings replaces this with 3 when write permission is already held, and
            // onActivityResult replaces it with 2 once permission is granted on the settings
            // screen.
            upgradeType = 1;
            // Below API 23, requestWriteSettings does nothing, so the tap has no visible effect
            // there.
            requestWriteSettings();
        }

        /**
         * Opens FeedBackActivity. If starting it throws, phones send the not-found message through
         * the callback with code 2 (the value of SETTING_SHOW_TOAST), and other devices show a
         * short toast.
         */
        public void feedback() {
            String path;
            if (getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                path = StoragePaths.getStorageRoot() + File.separator + Environment.DIRECTORY_DOCUMENTS;
            } else {
                path = StoragePaths.getStorageRoot() + File.separator;
            }
            path += File.separator + ".tmp_office";

            try {
                Intent intent = new Intent();
                intent.setClass(requireContext(), FeedBackActivity.class);
                getContext().startActivity(intent);
            } catch (Exception e) {
                if (SystemConfig.PHONE) {
                    if (callback != null) {
                        callback.onCall(2, getContext().getString(R.string.yozo_ui_no_found_activity));
                    }
                } else {
                    ToastUtil.showShort(getString(R.string.yozo_ui_no_found_activity));
                }
            }
        }
    }

    /**
     * Code sent with callback.onCall when a phone should show a message through the host instead
     * of a local Toast.
     */
    public static final int SETTING_SHOW_TOAST = 2;
    /**
     * Records how the current check was reached and is sent as the "type" extra: 4 by default, 1
     * on tap, 3 when write permission was already held, 2 when it was just granted. It is never
     * reset, so it keeps the last path's value.
     */
    private int upgradeType = 4;

    /**
     * 检测版本更新
     */
    private void checkVersionByVivoSDK(boolean canWriteSettings) {
        // Without a network the check stops here: the message goes to the host callback on phones
        // or to a Toast elsewhere, and the spinner that a caller may have shown is hidden again.
        if (!NetWorkCheckUtil.isNetWorkConnected(getContext())) {
            if (SystemConfig.PHONE) {
                if (callback != null) {
                    callback.onCall(SETTING_SHOW_TOAST, getContext().getString(R.string.network_disconnected));
                }
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.network_disconnected), Toast.LENGTH_SHORT).show();
            }
            updateLoadingShow(false);
            return;
        }
        Intent intent = new Intent(getContext(), UpgradeActivity.class);
        // Only the write-permission paths pass true. loadData passes false, so the automatic check
        // always sends 4, whatever upgradeType holds.
        intent.putExtra("type", canWriteSettings ? upgradeType : 4);
        // Request code 11 is matched in onActivityResult, where result code 11 reveals the upgrade
        // icon and result code 12 hides the spinner.
        startActivityForResult(intent, 11);
    }

    /**
     * Request code for the system write-settings screen, kept apart from the 11 used for
     * UpgradeActivity.
     */
    public final int REQUEST_CODE_WRITE_SETTING = 1;

    /**
     * On API 23 and above, it shows the spinner and then takes one of two paths. Without
     * permission it sends the user to this app's write-settings page, and the flow continues in
     * onActivityResult. With permission already held it sets upgradeType to 3 and checks at once.
     * Below API 23 nothing happens.
     */
    private void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            updateLoadingShow(true);
            if (!Settings.System.canWrite(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package: URI opens the page for this app rather than the general list.
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTING);
            } else {
                upgradeType = 3;
                checkVersionByVivoSDK(true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment attaches the returned root
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_dialog_setting,
                container, false);
        return binding.getRoot();
    }

    @Override
    protected void initView() {
        // Both switches start checked; the type switch below overrides the revision switch for
        // types 1 and 3 and hides the rows a type does not use.
        binding.settingShowRevision.setChecked(true);
        binding.settingShowComments.setChecked(true);
        VivoPhoneToolsUtil.setFontWeight(binding.settingDocumentTitle, 65);//中等
        ActivityStatusBarUtil.setupDisplayCutoutMode(getActivity(), getResources().getConfiguration());
        NightModeHelper.setViewNightMode(requireContext(), binding.arrow1, 0);
        NightModeHelper.setViewNightMode(requireContext(), binding.arrow2, 0);
        NightModeHelper.setViewNightMode(requireContext(), binding.arrow3, 0);

        // Example: type 1 hides the comments row, relabels the revision row as the remark switch
        // and mirrors PGPageNoteStatus. Type 3 hides the comments row and mirrors action value
        // 510. Types 0, 2 and 4 hide the document section, and type 2 also hides the revision row.
        // Other codes keep the layout as inflated.
        switch (type) {
            case 0: {
                binding.settingDocumentTitle.setText(getString(R.string.yozo_ui_setting_txt));
                //隐藏批注修订界面
                binding.settingDocumentLl.setVisibility(View.GONE);
                setTopBg(R.color.yozo_ui_txt_style_color_status_theme);
            }
            break;
            case 1: {
                setTopBg(R.color.yozo_ui_pg_style_color_status_theme);
                binding.settingDocumentTitle.setText(getString(R.string.yozo_ui_setting_pg));
                binding.settingShowComments.setVisibility(View.GONE);
                binding.settingShowCommentsT.setVisibility(View.GONE);

                // The revision switch doubles as the remark switch here; the listener's type-1
                // branch turns it into page-note changes.
                binding.settingShowRevisionT.setText(getString(R.string.yozo_ui_setting_show_remark));
                boolean pgOldNoteStatus = MainApp.getInstance().PGPageNoteStatus();
                binding.settingShowRevision.setChecked(pgOldNoteStatus);
            }
            break;
            case 2: {
                setTopBg(R.color.yozo_ui_ss_style_color_status_theme);
                //隐藏批注修订界面
                binding.settingDocumentTitle.setText(getString(R.string.yozo_ui_setting_SS));
                binding.settingShowRevision.setVisibility(View.GONE);
                binding.settingShowRevisionT.setVisibility(View.GONE);
                binding.settingDocumentLl.setVisibility(View.GONE);
            }
            break;
            case 3: {
                setTopBg(R.color.yozo_ui_wp_style_color_status_theme);
                binding.settingDocumentTitle.setText(getString(R.string.yozo_ui_setting_word));
                binding.settingShowComments.setVisibility(View.GONE);
                binding.settingShowCommentsT.setVisibility(View.GONE);
                // The switch mirrors action value 510, and the listener re-reads the same value
                // before acting.
                Boolean revisionEnabled = (Boolean) YozoApplication.getInstance().getActionValue(510);
                binding.settingShowRevision.setChecked(revisionEnabled);
            }
            break;
            case 4: {
                setTopBg(R.color.yozo_ui_pdf_style_color_status_theme);
                binding.settingDocumentTitle.setText(getString(R.string.yozo_ui_setting_pdf));
                binding.settingDocumentLl.setVisibility(View.GONE);
            }
            break;
            default:
                break;

        }
        // Reads this package's versionName for the version row and the about dialog, shown with a
        // "V" prefix. On failure, version stays empty and the row keeps its layout text.
        try {
            version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            binding.settingVersion.setText("V" + version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException ignore) {
        }
        // From here the layout's bindings can reach the back, about, check and feedback handlers.
        binding.setOnclick(new Click());
        // Both switches receive the same six colours, as begin/end pairs for background, ring and
        // thumb.
        BbkMoveBoolButton bt = binding.settingShowRevision;
        bt.D(ColorStateList.valueOf(getResources().getColor(R.color.moveboolbutton_bg_beginColor)),
                ColorStateList.valueOf(getResources().getColor(R.color.moveboolbutton_bg_endColor)),
                ColorStateList.valueOf(getResources().getColor(R.color.moveboolbutton_ring_beginColor)),
                ColorStateList.valueOf(getResources().getColor(R.color.moveboolbutton_ring_endColor)),
                ColorStateList.valueOf(getResources().getColor(R.color.moveboolbutton_thumb_beginColor)),
                ColorStateList.valueOf(getResources().getColor(R.color.moveboolbutton_thumb_endColor))
        );
        BbkMoveBoolButton bt1 = binding.settingShowComments;
        bt1.D(ColorStateList.valueOf(getResources().getColor(R.color.moveboolbutton_bg_beginColor)),
                ColorStateList.valueOf(getResources().getColor(R.color.moveboolbutton_bg_endColor)),
                ColorStateList.valueOf(getResources().getColor(R.color.moveboolbutton_ring_beginColor)),
                ColorStateList.valueOf(getResources().getColor(R.color.moveboolbutton_ring_endColor)),
                ColorStateList.valueOf(getResources().getColor(R.color.moveboolbutton_thumb_beginColor)),
                ColorStateList.valueOf(getResources().getColor(R.color.moveboolbutton_thumb_endColor))
        );
        // Only the revision switch gets a listener; the comments switch changes no document state.
        // Each branch re-reads the live state and acts only when it differs, so toggling to the
        // state already in force sends no action and logs no REVISE_MODE event. The switch state
        // is still reported either way.
        bt.setOnBBKCheckedChangeListener((moveBoolButton, isChecked) -> {
            int currentType = SettingDialog.this.type;
            switch (currentType) {
                // Turning notes on also logs REVISE_MODE; turning them off logs nothing.
                case 1:
                    boolean pgOldNoteStatus = MainApp.getInstance().PGPageNoteStatus();
                    if (isChecked) {
                        if (!pgOldNoteStatus) {
                            MainApp.getInstance().showPGPageNote(true);
                            WriteActionLog.onEvent(SettingDialog.this.activity, "REVISE_MODE");
                        }
                    } else {
                        if (pgOldNoteStatus) {
                            MainApp.getInstance().showPGPageNote(false);
                        }
                    }  //监听給埋點使用
                    ReportHelper.reportSwitchState(ReportHelper.SwitchName.MARK.getName(),ReportHelper.switchStatusName(isChecked));
                    break;

                // Action 506 runs when switching on and 507 when switching off, each with argument
                // 0.
                case 3:
                    //word
                    Boolean revisionEnabled = (Boolean) YozoApplication.getInstance().getActionValue(510);
                    if (isChecked) {
                        if (!revisionEnabled) {
                            YozoApplication.getInstance().performActionEvent(506, 0);
                            WriteActionLog.onEvent(SettingDialog.this.activity, "REVISE_MODE");
                        }
                    } else {
                        if (revisionEnabled) {
                            YozoApplication.getInstance().performActionEvent(507, 0);
                        }
                    }
                    //监听給埋點使用
                    ReportHelper.reportSwitchState(ReportHelper.SwitchName.REVISE.getName(), ReportHelper.switchStatusName(isChecked));
                    break;
                default:
                    break;
            }
        });
        // Phones restyle the spinner that updateLoadingShow toggles.
        if (SystemConfig.PHONE) {
            ProgressBarStyler.applyVigourStyle(binding.progressBarLoading);
        }

        // Base setup runs last, after the binding, texts and listeners are in place.
        super.initView();
    }

    /**
     * Takes a colour resource id and uses it as the title bar background; initView calls it once
     * per known type.
     */
    private void setTopBg(int bgcolor) {
        binding.shareTitle.setBackgroundResource(bgcolor);
    }

    /**
     * The title bar and back icon are handed to the base dialog.
     */
    @Override
    protected View getTitleView() {
        return binding.shareTitle;
    }

    @Override
    protected View getBackBtnView() {
        return binding.iconBackIm;
    }

    /**
     * Returns false whatever the orientation.
     */
    @Override
    protected boolean shouldMatchDisplayCutoutMode(boolean isPortrait) {
        return false;
    }

    /**
     * Automatic check that asks for no write permission. It is skipped in free-form and
     * split-screen windows; otherwise it runs with false, so UpgradeActivity receives type 4 and
     * no spinner is shown first.
     */
    @Override
    protected void loadData() {
        //自由窗口和分屏模式下不检测版本
        UiUtil.WindowingMode mode = UiUtil.parseWindowingMode(getActivity().getResources()
                .getConfiguration().toString());
        if (mode == UiUtil.WindowingMode.FREE_FORM || mode == UiUtil.WindowingMode.SPLIT_SCREEN_PRIMARY
                || mode == UiUtil.WindowingMode.SPLIT_SCREEN_SECONDARY) {
            return;
        }
        checkVersionByVivoSDK(false);
    }

    /**
     * With true, the spinner is shown and the version row becomes INVISIBLE, so it keeps its
     * space. With false, the spinner is removed (GONE) and the row is shown again.
     */
    private void updateLoadingShow(boolean updateShow) {
        binding.progressBarLoading.setVisibility(updateShow ? View.VISIBLE : View.GONE);
        binding.settingVersionNameLl.setVisibility(updateShow ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * API 23 is required for Settings.System.canWrite. Result code 12 from any request other than
     * 1 hides the spinner; request 11 with result 11 shows the upgrade icon instead.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_WRITE_SETTING) {
            if (Settings.System.canWrite(getContext())) {
                // Permission granted on the settings screen: this is the path that sends type 2.
                upgradeType = 2;
                updateLoadingShow(true);
                checkVersionByVivoSDK(true);
            } else {
                // The refusal branch leaves the spinner for the updateLoadingShow(false) call in
                // onResume to hide.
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

    /**
     * Resets spacing in dp converted to px. With isAlone every inset is 30 dp; otherwise title and
     * label starts are 24 dp, switch ends 20 dp and arrow-row ends 24 dp. It does nothing when the
     * dialog has no activity.
     */
    @Override
    protected void changeContentUIParams(boolean isAlone) {
        FragmentActivity context = getActivity();
        if (context != null) {
            float strandAloneMargin = 30f;
            float margin = 0;
            // Example: with isAlone false, dip2px(24) becomes the title's start margin and each
            // label's start padding, while the labels' other paddings are kept.
            int marginPx = DpPxUtils.dip2px(context, isAlone ? strandAloneMargin : 24f);//这个是针对title和左侧的
            ViewGroup.MarginLayoutParams titleLp = (ViewGroup.MarginLayoutParams) binding.settingDocumentTitle.getLayoutParams();
            titleLp.setMarginStart(marginPx);
            binding.settingDocumentTitle.setLayoutParams(titleLp);
            binding.settingShowCommentsT.setPaddingRelative(marginPx, binding.settingShowCommentsT.getPaddingTop(), binding.settingShowCommentsT.getPaddingEnd(), binding.settingShowCommentsT.getPaddingBottom());
            binding.settingShowRevisionT.setPaddingRelative(marginPx, binding.settingShowRevisionT.getPaddingTop(), binding.settingShowRevisionT.getPaddingEnd(), binding.settingShowRevisionT.getPaddingBottom());
            binding.settingVersionT.setPaddingRelative(marginPx, binding.settingVersionT.getPaddingTop(), binding.settingVersionT.getPaddingEnd(), binding.settingVersionT.getPaddingBottom());
            binding.settingFeedbackT.setPaddingRelative(marginPx, binding.settingFeedbackT.getPaddingTop(), binding.settingFeedbackT.getPaddingEnd(), binding.settingFeedbackT.getPaddingBottom());
            binding.settingAboutT.setPaddingRelative(marginPx, binding.settingAboutT.getPaddingTop(), binding.settingAboutT.getPaddingEnd(), binding.settingAboutT.getPaddingBottom());
            int marginSwitch = DpPxUtils.dip2px(context, isAlone ? strandAloneMargin : 20f);//这个是针对开关的
            // Switches move by end margin, not padding.
            ViewGroup.MarginLayoutParams showCommentLp = (ViewGroup.MarginLayoutParams) binding.settingShowComments.getLayoutParams();
            showCommentLp.setMarginEnd(marginSwitch);
            binding.settingShowComments.setLayoutParams(showCommentLp);
            ViewGroup.MarginLayoutParams showRevisionLp = (ViewGroup.MarginLayoutParams) binding.settingShowRevision.getLayoutParams();
            showRevisionLp.setMarginEnd(marginSwitch);
            binding.settingShowRevision.setLayoutParams(showRevisionLp);
            int marginGoTo = DpPxUtils.dip2px(context, isAlone ? strandAloneMargin : 24f);//这个是针对向右的三角
            // End padding sets the gap before each row's arrow; start, top and bottom padding are
            // kept.
            binding.settingVersionLl.setPaddingRelative(binding.settingVersionLl.getPaddingStart(), binding.settingVersionLl.getPaddingTop(), marginGoTo, binding.settingVersionLl.getPaddingBottom());
            binding.settingFeedbackLl.setPaddingRelative(binding.settingFeedbackLl.getPaddingStart(), binding.settingFeedbackLl.getPaddingTop(), marginGoTo, binding.settingFeedbackLl.getPaddingBottom());
            binding.settingAboutLl.setPaddingRelative(binding.settingAboutLl.getPaddingStart(), binding.settingAboutLl.getPaddingTop(), marginGoTo, binding.settingAboutLl.getPaddingBottom());
        }
    }

    @Override
    protected void initImmersionBar() {
        // 不需要状态栏bar
    }

    /**
     * The main layout is the only view offered for cutout matching.
     */
    @Override
    protected View[] getMatchCutoutModeViews() {
        return new View[]{binding.settingMainLayout};
    }

    @Override
    public void onResume() {
        // Every resume hides the spinner and restores the version row, including returns from the
        // settings and upgrade screens.
        super.onResume();
        updateLoadingShow(false);
    }

    private static final boolean H5FAQ = true;

}
