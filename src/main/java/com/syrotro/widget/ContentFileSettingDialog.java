/*
 * Shows a bottom-anchored dialog asking how to open a file: open with auto-save, only open, or
 * back out, with a checkbox to remember the choice. Each button dismisses the dialog, reports the
 * choice through ReportHelper and hands the result to the ContentFileSettingCallback; cancelling
 * the dialog also calls quit. onViewCreated fills in the file name, trimmed to two lines, and an
 * icon picked from fileType. changeContentUIParams adjusts margins for orientation and window
 * state, and onConfigurationChanged reloads colours when night mode flips. rootView is inflated in
 * onCreateView; changeContentUIParams and onConfigurationChanged skip their work while it is still
 * null.
 */
package com.syrotro.widget;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.ui.device.DeviceInfo2;

import com.report.ReportHelper;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.dialog.BaseFullScreenDialog;
import com.syrotro.office.home.ui.R;
import com.syrotro.ui.widget.CustomDialogTitle;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.PadTitleUtil;
import com.syrotro.utils.WidgetUtil;

import emo.main.Utils;
import emo.utils.UiUtil;

public class ContentFileSettingDialog extends BaseFullScreenDialog {

    /**
     * doOpenFile receives autoSave true from the save-and-open button and false from the only-open
     * button, plus the checkbox state; quit fires from the title cancel button and on dialog
     * cancel.
     */
    public interface ContentFileSettingCallback {
        void doOpenFile(boolean autoSave, boolean remember);

        void quit();
    }

    /**
     * May be null; every call site checks it, so the dialog then only dismisses and reports
     * nothing.
     */
    private final ContentFileSettingCallback callback;
    /**
     * Starts true and changes only when the checkbox listener fires, so it stays true if the user
     * never touches the checkbox.
     */
    private boolean rememberSetting = true;
    private final String fileName;
    private final int fileType;
    private View rootView = null;
    private CustomDialogTitle titleView = null;
    /**
     * Night mode seen at creation; onConfigurationChanged compares against it so colours are
     * reloaded only on an actual change.
     */
    private boolean currentNightMode = false;

    /**
     * Full, unellipsized layout of the file name at the text view's width, rebuilt on each layout
     * change.
     */
    private StaticLayout textLayout;

    public ContentFileSettingDialog(ContentFileSettingCallback callback, int fileType, String fileName) {
        this.callback = callback;
        this.fileType = fileType;
        this.fileName = fileName;

    }

    @Override
    protected void changeContentUIParams(boolean isLandSpace) {
        super.changeContentUIParams(isLandSpace);
        if (rootView == null) {
            return;
        }
        View descriptionView = rootView.findViewById(R.id.yozo_ui_yozo_ui_content_file_auto_save_setting_info);
        View bottomButtonLayout = rootView.findViewById(R.id.yozo_ui_content_file_auto_save_button_layout);
        View checkbox = rootView.findViewById(R.id.checkbox_remember_setting);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) descriptionView.getLayoutParams();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomButtonLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams checkboxParams = (ViewGroup.MarginLayoutParams) checkbox.getLayoutParams();
        // These defaults are rewritten on every call so margins from an earlier orientation never
        // persist; only windowMode 4 overrides them below.
        layoutParams.topMargin = DensityUtil.dp2px(3);
        checkboxParams.topMargin = DensityUtil.dp2px(11);
        // The tip follows the current checked state, offering deselect when checked, matching what
        // the checkbox listener sets.
        ContentDescriptionUtils.setCustomizedClickTip(checkbox, ((CheckBox)checkbox).isChecked() ? getResources().getString(R.string.yozo_ui_content_description_save_page_deselect):getResources().getString(R.string.yozo_ui_content_description_save_page_select));
        if (!isLandSpace) {
            UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
            boolean isFill = UiUtil.fillWindowInfo(activity, windowInfo);
            if (isFill) {
                if (windowInfo.windowMode == 7) {
                    params.topMargin = 0;
                    layoutParams.bottomMargin = DensityUtil.dp2px(17F);
                } else if (windowInfo.position == 1 || windowInfo.position == 2) {
                    // A folded device in these positions gets the same margins as the case where
                    // window info is unavailable.
                    if (DeviceInfo2.isFolded(activity)) {
                        params.topMargin = DensityUtil.dp2px(86F);
                        layoutParams.bottomMargin = DensityUtil.dp2px(1 == WidgetUtil.getNavigationBarStatus(getContext()) ? 4F : 26F);
                    } else {
                        params.topMargin = 0;
                        layoutParams.bottomMargin = DensityUtil.dp2px(17F);
                    }
                } else {
                    params.topMargin = 0;
                    layoutParams.bottomMargin = DensityUtil.dp2px(17F);
                    if (windowInfo.windowMode == 4) {
                        layoutParams.topMargin = DensityUtil.dp2px(18F);
                        checkboxParams.topMargin = DensityUtil.dp2px(19F);
                    }
                    if (windowInfo.position == 4 && 1 == WidgetUtil.getNavigationBarStatus(getContext())) {
                        layoutParams.bottomMargin = DensityUtil.dp2px(4F);
                    }
                }
            } else {
                params.topMargin = DensityUtil.dp2px(86F);
                layoutParams.bottomMargin = DensityUtil.dp2px(1 == WidgetUtil.getNavigationBarStatus(getContext()) ? 4F : 26F);
            }
        } else {
            params.topMargin = 0;
            layoutParams.bottomMargin = DensityUtil.dp2px(17F);
        }

        // Reapplying the params requests a new layout with the updated margins.
        descriptionView.setLayoutParams(params);
        bottomButtonLayout.setLayoutParams(layoutParams);
        checkbox.setLayoutParams(checkboxParams);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Back press or other cancellation lands here; the button handlers use dismiss, which does
        // not trigger onCancel, and call quit or doOpenFile themselves.
        super.onCancel(dialog);

        if (null != callback) {
            callback.quit();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //夜间
        boolean isNightMode = Utils.isNightMode(getContext());
        if (rootView != null && currentNightMode != isNightMode) {
            ((TextView) rootView.findViewById(R.id.yozo_ui_yozo_ui_content_file_auto_save_setting_file_name)).setTextColor(getResources().getColor(R.color.yozo_ui_content_file_setting_dialog_text_color, null));
            // Resources are fetched again so the current night-mode variants are used.
            Drawable buRootDrawable1 = getResources().getDrawable(R.drawable.yozo_ui_dialog_phone_content_file_setting_only_open_button_bg, null);
            rootView.findViewById(R.id.btn_only_open).setBackground(buRootDrawable1);
            ((CheckBox) rootView.findViewById(R.id.checkbox_remember_setting)).setTextColor(getResources().getColor(R.color.yozo_ui_content_file_setting_dialog_checkbox_color, null));
            currentNightMode = isNightMode;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentNightMode = Utils.isNightMode(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; changeContentUIParams, onConfigurationChanged and
        // onViewCreated all look up their views in rootView.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.yozo_ui_layout_phone_content_file_setting, null);
        rootView.findViewById(R.id.btn_save_and_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler dismisses before notifying. Here the report is sent before
                // doOpenFile, while the other two buttons report after their callback.
                dismiss();
                if (null != callback) {
                    ReportHelper.reportDocCheck(ReportHelper.AutoSaveButName.OpenAndSave.getName(),
                            ReportHelper.getFileSuffix(fileName), rememberSetting);
                    callback.doOpenFile(true, rememberSetting);
                }
            }
        });
        rootView.findViewById(R.id.btn_only_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != callback) {
                    callback.doOpenFile(false, rememberSetting);
                    ReportHelper.reportDocCheck(ReportHelper.AutoSaveButName.OnlyOpen.getName(),
                            ReportHelper.getFileSuffix(fileName), rememberSetting);
                }
            }
        });
        rootView.findViewById(R.id.dialog_title_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != callback) {
                    callback.quit();
                    ReportHelper.reportDocCheck(ReportHelper.AutoSaveButName.Back.getName(),
                            ReportHelper.getFileSuffix(fileName), rememberSetting);
                }
            }
        });

        ((CheckBox) rootView.findViewById(R.id.checkbox_remember_setting)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the value later passed to doOpenFile in step with the checkbox.
                rememberSetting = isChecked;
                //可访问性
                View checkbox = rootView.findViewById(R.id.checkbox_remember_setting);
                ContentDescriptionUtils.setCustomizedClickTip(checkbox,isChecked ? getResources().getString(R.string.yozo_ui_content_description_save_page_deselect):getResources().getString(R.string.yozo_ui_content_description_save_page_select));
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        //最下面
        if (null != getDialog()) {
            // Full width and bottom gravity pin the dialog to the bottom edge; this is reapplied
            // on every start.
            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            getDialog().getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null) {
            // Outside taps no longer cancel, so quit comes only from the cancel button or other
            // cancellation.
            getDialog().setCanceledOnTouchOutside(false);
        }
        setStatusBarLight(true);
        setIgnoreCaptionInset(true);
        setBackImageLeftMarginFixedValue(DensityUtil.dp2px(24F));
        // Stored for getTitleView, which returns null before this point.
        titleView = rootView.findViewById(R.id.yozo_ui_yozo_ui_content_file_auto_save_setting_title);
        titleView.useDarkMode(true);
        titleView.setTitle("");

        if (fileName != null) {
            TextView textView = rootView.findViewById(R.id.yozo_ui_yozo_ui_content_file_auto_save_setting_file_name);
            textView.setText(fileName);
            // On every layout the name is re-wrapped from fileName at the view's current width,
            // not from the displayed text, so repeated passes at the same width give the same
            // text. If it needs more than one line, the first line is kept and the rest is
            // ellipsized to one line's width. For a name that breaks after 20 characters,
            // characters 0 to 19 stay whole and the tail is shortened. The min height is then set
            // to the full layout's height.
            textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    String title = fileName;
                    if (!TextUtils.isEmpty(title)) {
                        int measuredWidth = textView.getWidth();

                        textLayout = StaticLayout.Builder.obtain(title, 0, title.length(), textView.getPaint(), measuredWidth).build();
                        if (textLayout.getLineCount() > 1) {
                            int secondLineStart = textLayout.getLineStart(1);
                            String preText = title.substring(0, secondLineStart);
                            String laText = title.substring(secondLineStart);
                            String ellipsized = preText + PadTitleUtil.ellipsizeTextMatchWidth(textView.getPaint(), laText, measuredWidth);

                            textView.setText(ellipsized);

                            int minHeight = textLayout.getHeight();
                            textView.setMinHeight(minHeight);
                        }

                    }
                }
            });

        }
        int res;
        // 设置大图标
        switch (fileType) {
            case 1:
                res = R.drawable.yozo_ui_file_type_ss;
                break;
            case 2:
                res = R.drawable.yozo_ui_file_type_wp;
                break;
            case 3:
                res = R.drawable.yozo_ui_file_type_pg;
                break;
            case 4:
                res = R.drawable.yozo_ui_file_type_pdf;
                break;
            default:
                res = R.drawable.yozo_ui_file_type_txt;
        }
        ((ImageView) rootView.findViewById(R.id.yozo_ui_yozo_ui_content_file_auto_save_setting_file_img)).setImageResource(res);

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected View getTitleView() {
        return titleView;
    }

    /**
     * No back button view is supplied to the base dialog.
     */
    @Override
    protected View getBackBtnView() {
        return null;
    }
}
