/*
 * Bottom dialog with three save choices (open and save, open only, ask every time), identified by
 * the constants 0, 1 and 2; the constructor's type preselects one. Tapping a row checks its box,
 * and a box that turns checked reports the option through ReportHelper, passes its index to
 * onCallback and dismisses the dialog. initLayout sizes the window by windowMode and orientation,
 * initView preselects and wires the listeners and accessibility text, and loadData wires the
 * cancel button. All of these use binding, so they depend on onCreateView having inflated it
 * first.
 */
package com.syrotro.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.syrotro.ui.device.DeviceInfo2;

import com.report.ReportHelper;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogDocSaveSettingBinding;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.DpPxUtils;

public class DocSaveSettingFragment extends BaseDialogFragment {
    /**
     * Index values passed to onCallback and to setChecked; setChecked and the description builder
     * treat any other value like CONTENT_FILE_REMEMBER_SETTING.
     */
    public static final int CONTENT_FILE_OPEN_AND_SAVE = 0;
    public static final int CONTENT_FILE_OPEN_ONLY = 1;
    public static final int CONTENT_FILE_REMEMBER_SETTING = 2;

    YozoUiDialogDocSaveSettingBinding binding;
    /**
     * Choice to preselect when the view is set up; only the constructor assigns it.
     */
    private  int type;

    public DocSaveSettingFragment(Activity activity, OnCallback callback,int type) {
        super(activity,false);
        this.onCallback = callback;
        this.type = type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.moreDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_dialog_doc_save_setting,container,false);
        return binding.getRoot();
    }

    @Override
    protected void initLayout() {
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottomDialog);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // With bottom gravity, this y offset lifts the dialog 28 dp above the bottom edge.
        attributes.y = DpPxUtils.dip2px(getContext(), 28);
        window.setAttributes(attributes);
        // Called before the switch, which reads windowMode and isLandscape.
        getWindowMode();
        // Each mode sets the window size in dp. Where the height shrinks to 294 dp, or in mode 4
        // fills the screen, the scroll view also gets a fixed height of 120 dp (100 dp in mode 4).
        switch (windowMode) {
            case 0:
                // Landscape gets the shorter 304 by 294 dp window with a 120 dp scroll area;
                // portrait gets 304 by 354 dp and keeps the scroll view's inflated height.
                if (isLandscape) {
                    window.setLayout(DpPxUtils.dip2px(getContext(), 304), DpPxUtils.dip2px(getContext(), 294));
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) binding.autoSaveScrollView.getLayoutParams();
                    //变更线性布局View的高度
                    param.height = DpPxUtils.dip2px(getContext(), 120);
                    binding.autoSaveScrollView.setLayoutParams(param);
                } else {
                    window.setLayout(DpPxUtils.dip2px(getContext(), 304), DpPxUtils.dip2px(getContext(), 354));
                }
                break;
            case 1:
                LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) binding.autoSaveScrollView.getLayoutParams();
                //变更线性布局View的高度
                param1.height = DpPxUtils.dip2px(getContext(), 120);
                binding.autoSaveScrollView.setLayoutParams(param1);
                // Full width here, 294 dp tall.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DpPxUtils.dip2px(getContext(), 294));
                break;
            case 2:
                // Folded devices get the narrower 264 dp width; the height is 294 dp either way.
                if (DeviceInfo2.isFolded(getContext())) {
                    window.setLayout(DpPxUtils.dip2px(getContext(), 264), DpPxUtils.dip2px(getContext(), 294));
                } else {
                    window.setLayout(DpPxUtils.dip2px(getContext(), 304), DpPxUtils.dip2px(getContext(), 294));
                }
                LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) binding.autoSaveScrollView.getLayoutParams();
                //变更线性布局View的高度
                param2.height = DpPxUtils.dip2px(getContext(), 120);
                binding.autoSaveScrollView.setLayoutParams(param2);
                break;
            case 3:
                window.setLayout(DpPxUtils.dip2px(getContext(), 304), DpPxUtils.dip2px(getContext(), 294));
                LinearLayout.LayoutParams param3 = (LinearLayout.LayoutParams) binding.autoSaveScrollView.getLayoutParams();
                //变更线性布局View的高度
                param3.height = DpPxUtils.dip2px(getContext(), 120);
                binding.autoSaveScrollView.setLayoutParams(param3);
                break;
            case 4:
                LinearLayout.LayoutParams param4 = (LinearLayout.LayoutParams) binding.autoSaveScrollView.getLayoutParams();
                //变更线性布局View的高度
                param4.height = DpPxUtils.dip2px(getContext(), 100);
                binding.autoSaveScrollView.setLayoutParams(param4);
                // Width 304 dp at full height, with the smaller 100 dp scroll area.
                window.setLayout(DpPxUtils.dip2px(getContext(), 304), ViewGroup.LayoutParams.MATCH_PARENT);
                break;
            case 5:
            case 6:
            case 7:
                // Same 304 by 354 dp as portrait mode 0, with the scroll view left as inflated.
                window.setLayout(DpPxUtils.dip2px(getContext(), 304), DpPxUtils.dip2px(getContext(), 354));
                break;
            // Any other mode keeps the window at its current size; only the gravity, animation and
            // 28 dp offset apply.
            default:
        }
    }

    @Override
    protected void initView() {
        // Preselects before any listener is attached, so checking the initial box does not report,
        // call back or dismiss.
        setChecked(type);


        binding.yozoUiOpenAndSaveCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onOpenAndSaveChecked(buttonView, isChecked));
        binding.yozoUiOpenOnlyCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onOpenOnlyChecked(buttonView, isChecked));
        binding.yozoUiShowEveryTimeCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onAskEveryTimeChecked(buttonView, isChecked));
        // A row tap checks its box, and that box's change listener then reports, calls back and
        // dismisses. Tapping the row that is already checked only refreshes its description,
        // because CompoundButton notifies only on an actual change.
        binding.openAndSaveCl.setOnClickListener(view -> onOpenAndSaveClick(view));
        binding.openOnlyCl.setOnClickListener(view -> onOpenOnlyClick(view));
        binding.showEveryTimeCl.setOnClickListener(view -> onShowEveryTimeClick(view));
        // Runs after setChecked so that all three descriptions reflect the preselected state.
        setContentDescriptionSetiing();




    }

    /**
     * Builds the spoken description for each of the three rows and gives every row the same select
     * hint as its click action.
     */
    private void setContentDescriptionSetiing() {

        setCheckStatusForCOntentDescription(0);
        setCheckStatusForCOntentDescription(1);
        setCheckStatusForCOntentDescription(2);
        ContentDescriptionUtils.setCustomizedClickTip(binding.openAndSaveCl,  getActivity().getResources().getString(R.string.yozo_ui_content_description_setting_select));
        ContentDescriptionUtils.setCustomizedClickTip(binding.openOnlyCl,  getActivity().getResources().getString(R.string.yozo_ui_content_description_setting_select));
        ContentDescriptionUtils.setCustomizedClickTip(binding.showEveryTimeCl,  getActivity().getResources().getString(R.string.yozo_ui_content_description_setting_select));


    }

    /**
     * Builds one row's description from the selected or unselected prefix, the row title with a
     * comma, the row's hint and then the radio-button suffix, and sets it on that row's container.
     * Only the requested row is rebuilt.
     */
    private void setCheckStatusForCOntentDescription(int type) {
        StringBuilder stringBuilder;
        switch (type){


         case CONTENT_FILE_OPEN_AND_SAVE:
                 stringBuilder = new StringBuilder().append(binding.yozoUiOpenAndSaveCheck.isChecked() ?  getActivity().getString(R.string.yozo_ui_content_description_selected_tab):
                     getActivity().getString(R.string.yozo_ui_content_description_unselected_tab)).append(
                         binding.openAndSaveTitle.getText().toString() + ",").append(
                              getActivity().getResources().getString(R.string.yozo_ui_font_open_and_save_hint)).append( getActivity().getResources().getString(R.string.yozo_ui_content_description_radioButton_txt));
                 binding.openAndSaveCl.setContentDescription(stringBuilder);

                 break;

         case CONTENT_FILE_OPEN_ONLY:
                 stringBuilder = new StringBuilder().append(binding.yozoUiOpenOnlyCheck.isChecked() ?  getActivity().getString(R.string.yozo_ui_content_description_selected_tab):
                         getActivity().getString(R.string.yozo_ui_content_description_unselected_tab)).append(
                         binding.openOnlyTitle.getText().toString() + ",").append(
                         getActivity().getResources().getString(R.string.yozo_ui_font_open_only_hint)).append( getActivity().getResources().getString(R.string.yozo_ui_content_description_radioButton_txt));
                 binding.openOnlyCl.setContentDescription(stringBuilder);

             break;

         // Covers CONTENT_FILE_REMEMBER_SETTING and every other value, such as 5, so an unknown
         // type still describes the ask-every-time row.
         default:
                 stringBuilder = new StringBuilder().append(binding.yozoUiShowEveryTimeCheck.isChecked() ?  getActivity().getString(R.string.yozo_ui_content_description_selected_tab):
                         getActivity().getString(R.string.yozo_ui_content_description_unselected_tab)).append(
                         binding.showEveryTimeTitle.getText().toString() + ",").append(
                         getActivity().getResources().getString(R.string.yozo_ui_font_show_every_time_hint)).append( getActivity().getResources().getString(R.string.yozo_ui_content_description_radioButton_txt));
                 binding.showEveryTimeCl.setContentDescription(stringBuilder);
             break;



        }


    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void loadData() {
        // Cancel only dismisses and never calls onCallback.
        binding.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });

        ContentDescriptionUtils.setButtonType2(binding.cancel);

    }

    /**
     * Acts only when the box becomes checked; unchecking is ignored. The report is sent before the
     * callback and the dismissal.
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


    private void onOpenAndSaveClick(View view) {
        setChecked(CONTENT_FILE_OPEN_AND_SAVE);
    }

    private void onOpenOnlyClick(View view) {

        setChecked(CONTENT_FILE_OPEN_ONLY);

    }







    private void onShowEveryTimeClick(View view) {
        setChecked(CONTENT_FILE_REMEMBER_SETTING);
    }


    /**
     * Sends the chosen index with true to onCallback and then dismisses, so the callback runs
     * while the dialog is still showing.
     */
    private void radioButtonClick(int position) {
        onCallback.onCall(position,true);
        dismiss();

    }





    /**
     * Maps the index to its box, checks that box and refreshes that row's description. An unknown
     * value such as 7 checks the ask-every-time box, and the default branch of the description
     * builder refreshes that same row.
     */
    private void setChecked(int value) {
        CompoundButton compoundButton;
        switch (value) {
            case CONTENT_FILE_OPEN_AND_SAVE:
                compoundButton = binding.yozoUiOpenAndSaveCheck;
                break;

            case CONTENT_FILE_OPEN_ONLY:
                compoundButton = binding.yozoUiOpenOnlyCheck;
                break;
            case CONTENT_FILE_REMEMBER_SETTING:
            default:
                compoundButton = binding.yozoUiShowEveryTimeCheck;
                break;
        }
        // After a row tap, this can fire the change listener at once, which calls back and
        // dismisses before the description below is refreshed.
        compoundButton.setChecked(true);
        setCheckStatusForCOntentDescription(value);

    }
}
