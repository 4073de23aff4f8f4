/*
 * Shows a settings dialog with three radio rows for how a document is handled: open and save, open
 * only, or ask every time. The constructor stores the context, the callback and the initially
 * selected option, and showDocSaveSettingVDialog inflates the layout, builds and shows the dialog,
 * then wires it through initView. Tapping a row checks its button, and the button's check listener
 * reports a statistic, sends the option to Callback.onCall and dismisses the dialog. Each row
 * container also gets a spoken accessibility description built from its checked state, title and
 * hint.
 */
package com.syrotro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.torviria.widget.dialog.VDialogBuilder;
import com.report.ReportHelper;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiVdialogDocSaveSettingLayoutBinding;
import com.syrotro.utils.ContentDescriptionUtils;

public class DocSaveSettingVDialog {

    private static final String TAG = "LoneLY";
    /**
     * Option ids, passed to Callback.onCall and accepted as the initial selection;
     * CONTENT_FILE_REMEMBER_SETTING is the row whose check reports the ask-every-time statistic.
     */
    public static final int CONTENT_FILE_OPEN_AND_SAVE = 0;
    public static final int CONTENT_FILE_OPEN_ONLY = 1;
    public static final int CONTENT_FILE_REMEMBER_SETTING = 2;

    private Context context;
    private Callback callback;

    /**
     * Initial selection; stays -1 with the no-arg constructor, which setChecked's default branch
     * maps to the third row.
     */
    private int checkId = -1;

    private Dialog dialog;
    /**
     * Assigned only in showDocSaveSettingVDialog, so every method that reads it must run after
     * that call.
     */
    private YozoUiVdialogDocSaveSettingLayoutBinding binding;



    /**
     * Leaves context and callback null and checkId at -1; nothing else in this class assigns them.
     */
    public DocSaveSettingVDialog() {
    }

    public DocSaveSettingVDialog(Context context, Callback callback, int autoSaveType) {
        this.context = context;
        this.callback = callback;
        this.checkId = autoSaveType;
    }


    /**
     * Reacts only to a button becoming checked, so a button being unchecked does nothing; the
     * statistic is reported before the callback runs and the dialog is dismissed.
     */
    private void onOpenAndSaveChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            ReportHelper.reportOptionStat(ReportHelper.AutoSaveOption.OpenAndSave.getName());
            radioButtonClick(CONTENT_FILE_OPEN_AND_SAVE);
        }
    }

    private void onOpenOnlyChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            ReportHelper.reportOptionStat(ReportHelper.AutoSaveOption.OnlyOpen.getName());
            radioButtonClick(CONTENT_FILE_OPEN_ONLY);
        }
    }

    private void onAskEveryTimeChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            ReportHelper.reportOptionStat(ReportHelper.AutoSaveOption.AskEverytime.getName());
            radioButtonClick(CONTENT_FILE_REMEMBER_SETTING);
        }
    }

    /**
     * Only checks the button and leaves the rest to its check listener; if that button is already
     * checked, CompoundButton.setChecked(true) changes nothing and fires no listener, so tapping
     * the current choice neither calls back nor dismisses.
     */
    private void onOpenAndSaveClicked(View view) {
        setChecked(CONTENT_FILE_OPEN_AND_SAVE);
    }

    private void onOpenOnlyClicked(View view) {
        setChecked(CONTENT_FILE_OPEN_ONLY);
    }

    private void onShowEveryTimeClicked(View view) {
        setChecked(CONTENT_FILE_REMEMBER_SETTING);
    }

    /**
     * Sends the chosen option with Boolean.TRUE, then dismisses only when a dialog exists and is
     * still showing.
     */
    private void radioButtonClick(int checkId) {
        callback.onCall(checkId, Boolean.TRUE);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Builds the spoken text for one row as state word, title plus a comma, hint, then the
     * radio-button suffix, and sets it on the row container so a screen reader reads the row as
     * one item; ids outside 0 to 2 describe the third row.
     */
    private void setCheckStatusForCOntentDescription(int checkId) {
        StringBuilder topString = new StringBuilder();
        ConstraintLayout constraintLayout;

        switch (checkId) {
            case CONTENT_FILE_OPEN_AND_SAVE:
                topString.append((binding.yozoUiOpenAndSaveCheck.isChecked() ?
                        context.getString(R.string.yozo_ui_content_description_selected_tab) :
                        context.getString(R.string.yozo_ui_content_description_unselected_tab)));
                topString.append(binding.openAndSaveTitle.getText().toString() + ",");
                topString.append(context.getResources().getString(R.string.yozo_ui_font_open_and_save_hint));
                topString.append(context.getResources().getString(R.string.yozo_ui_content_description_radioButton_txt));
                constraintLayout = binding.openAndSaveCl;
                break;
            case CONTENT_FILE_OPEN_ONLY:
                topString.append((binding.yozoUiOpenOnlyCheck.isChecked() ?
                        context.getString(R.string.yozo_ui_content_description_selected_tab) :
                        context.getString(R.string.yozo_ui_content_description_unselected_tab)));
                topString.append(binding.openOnlyTitle.getText().toString() + ",");
                topString.append(context.getResources().getString(R.string.yozo_ui_font_open_only_hint));
                topString.append(context.getResources().getString(R.string.yozo_ui_content_description_radioButton_txt));
                constraintLayout = binding.openOnlyCl;
                break;
            case CONTENT_FILE_REMEMBER_SETTING:
                topString.append((binding.yozoUiShowEveryTimeCheck.isChecked() ?
                        context.getString(R.string.yozo_ui_content_description_selected_tab) :
                        context.getString(R.string.yozo_ui_content_description_unselected_tab)));
                topString.append(binding.showEveryTimeTitle.getText().toString() + ",");
                topString.append(context.getResources().getString(R.string.yozo_ui_font_show_every_time_hint));
                topString.append(context.getResources().getString(R.string.yozo_ui_content_description_radioButton_txt));
                constraintLayout = binding.showEveryTimeCl;
                break;
            default:
                topString.append((binding.yozoUiShowEveryTimeCheck.isChecked() ?
                        context.getString(R.string.yozo_ui_content_description_selected_tab) :
                        context.getString(R.string.yozo_ui_content_description_unselected_tab)));
                topString.append(binding.showEveryTimeTitle.getText().toString() + ",");
                topString.append(context.getResources().getString(R.string.yozo_ui_font_show_every_time_hint));
                topString.append(context.getResources().getString(R.string.yozo_ui_content_description_radioButton_txt));
                constraintLayout = binding.showEveryTimeCl;
                break;
        }

        // Every branch, the default included, assigns constraintLayout, so it is never unset here.
        constraintLayout.setContentDescription(topString);

    }

    /**
     * Maps an option id to its button; any other id picks the third one, so setChecked(-1) checks
     * yozoUiShowEveryTimeCheck.
     */
    private void setChecked(int id) {

        CompoundButton checkBox;
        switch (id) {
            case CONTENT_FILE_OPEN_AND_SAVE:
                checkBox = binding.yozoUiOpenAndSaveCheck;
                break;
            case CONTENT_FILE_OPEN_ONLY:
                checkBox = binding.yozoUiOpenOnlyCheck;
                break;
            case CONTENT_FILE_REMEMBER_SETTING:
                checkBox = binding.yozoUiShowEveryTimeCheck;
                break;
            default:
                checkBox = binding.yozoUiShowEveryTimeCheck;
                break;
        }
        checkBox.setChecked(true);
    }

    /**
     * Descriptions are computed once, from the checked state at that moment, which at the end of
     * initView is the initial selection; the click tip is then added to each of the three rows.
     */
    private void setContentDescriptionSetiing() {
        setCheckStatusForCOntentDescription(0);//每个radioButton是不是被选中
        setCheckStatusForCOntentDescription(1);
        setCheckStatusForCOntentDescription(2);

        ContentDescriptionUtils.setCustomizedClickTip(binding.openAndSaveCl, context.getResources().getString(R.string.yozo_ui_content_description_setting_select));
        ContentDescriptionUtils.setCustomizedClickTip(binding.openOnlyCl, context.getResources().getString(R.string.yozo_ui_content_description_setting_select));
        ContentDescriptionUtils.setCustomizedClickTip(binding.showEveryTimeCl, context.getResources().getString(R.string.yozo_ui_content_description_setting_select));
    }

    /**
     * setChecked runs before the listeners are attached, so marking the initial selection does not
     * report a statistic, call the callback or dismiss the dialog that was just shown.
     */
    protected void initView() {
        setChecked(checkId);
        binding.yozoUiOpenAndSaveCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onOpenAndSaveChecked(buttonView, isChecked));
        binding.yozoUiOpenOnlyCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onOpenOnlyChecked(buttonView, isChecked));
        binding.yozoUiShowEveryTimeCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onAskEveryTimeChecked(buttonView, isChecked));
        binding.openAndSaveCl.setOnClickListener(view -> onOpenAndSaveClicked(view));
        binding.openOnlyCl.setOnClickListener(view -> onOpenOnlyClicked(view));
        binding.showEveryTimeCl.setOnClickListener(view -> onShowEveryTimeClicked(view));
        setContentDescriptionSetiing();
    }

    public Dialog showDocSaveSettingVDialog() {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflated with no parent because the root view is handed to the dialog builder below.
        binding = DataBindingUtil.inflate(mInflater, R.layout.yozo_ui_vdialog_doc_save_setting_layout, null, false);
        VDialogBuilder vDialogBuilder = new VDialogBuilder(context, -4);

        vDialogBuilder.setTitle(R.string.yozo_ui_font_setting)
                .setView(binding.getRoot())
                .setNegativeButton(R.string.yozo_ui_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog = vDialogBuilder.create();

        // The dialog is shown before initView runs; the bound views already exist because the
        // layout was inflated above.
        dialog.show();

        initView();
        return dialog;
    }


    /**
     * value is one of the option constants; this class always passes Boolean.TRUE as any.
     */
    public interface Callback {
        /**
         * 回调函数
         *
         * @param value 选项
         */
        void onCall(int value, Object any);
    }


}
