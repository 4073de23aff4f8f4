package com.syrotro;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import com.syrotro.ui.device.TouchFeedback;

import app.util.AwManager;
import com.report.ReportHelper;
import com.report.ReportTypeEdit.ExcelViewOption;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.widget.OptionGroupButton;
import com.syrotro.ui.widget.OptionGroupCheckbox;
import com.syrotro.ui.widget.OptionGroupIconText;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.vivo.office.R;
import emo.ss.ctrl.SheetView;
import emo.utils.UiUtil;
import com.report.ReportTypeEdit;

public class ViewControllerSS extends ViewControllerBase {

    /**
     * View options page for the spreadsheet. One object listens for clicks on its buttons and for
     * check changes on its checkboxes and icon toggles, and tells them apart by view id.
     */
    private class SsViewOption extends OptionAbstract implements OptionGroupRecyclerView.Callback,
            View.OnClickListener, OptionGroupIconText.OnCheckedChangeListener, OptionGroupCheckbox.OnCheckedChangeListener {

        private View detailView;
        private OptionGroupButton freezeView;
        private OptionGroupButton unFreezeView;
        private OptionGroupButton splitView;
        private OptionGroupButton unSplitView;
        private OptionGroupIconText hideLineView;


        private SharePrefsHelper sharePrefsHelper;
        private OptionGroupCheckbox lockScreenView;
        private OptionGroupButton rotateScreenView;

        /**
         * Inflates the page once and wires every control. Find, position, filter, sort and zoom
         * share the same click handler; filter and eye protection use the same track drawable.
         */
        SsViewOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_view, null);
            freezeView = detailView.findViewById(R.id.yozo_ui_ss_option_id_ll_freeze);
            unFreezeView = detailView.findViewById(R.id.yozo_ui_ss_option_id_ll_unfreeze);
            splitView = detailView.findViewById(R.id.yozo_ui_ss_option_id_split);
            unSplitView = detailView.findViewById(R.id.yozo_ui_ss_option_id_unsplit);
            hideLineView = detailView.findViewById(R.id.yozo_ui_ss_option_id_hide_line);

            unFreezeView.setOnClickListener(this);
            freezeView.setOnClickListener(this);
            splitView.setOnClickListener(this);
            unSplitView.setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_ll_find).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_position).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_filter).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_ascend).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_descend).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_zoom_origin).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_full_screen).setOnClickListener(this);


            ((OptionGroupIconText) detailView.findViewById(R.id.yozo_ui_ss_option_id_hide_editor)).setOnCheckedChangeListener(this);
            ((OptionGroupIconText) detailView.findViewById(R.id.yozo_ui_ss_option_id_hide_header)).setOnCheckedChangeListener(this);
            hideLineView.setOnCheckedChangeListener(this);

            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_options");
            ((OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_ss_option_id_filter)).setTrackRes(R.drawable.yozo_ui_ss_icon_filter_track);
            ((OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_ss_option_id_filter)).setOnCheckedChangeListener(this);
            lockScreenView = detailView.findViewById(R.id.yozo_ui_ss_option_id_lock_screen_orientation_checkbox);
            lockScreenView.setOnCheckedChangeListener(this);
            rotateScreenView = detailView.findViewById(R.id.yozo_ui_ss_option_id_rotate_screen_orientation);
            rotateScreenView.setOnClickListener(this);

            ((OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_ss_option_id_eye_protection)).setTrackRes(R.drawable.yozo_ui_ss_icon_filter_track);
            ((OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_ss_option_id_eye_protection)).setOnCheckedChangeListener(this);


            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_ascend));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_descend));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_zoom_origin));
        }

        /**
         * Only the dialog's positive button removes the split. Any other button leaves the sheet
         * unchanged.
         */
        private void onUnsplitConfirmed(int which) {
            if (AlertDialog.BUTTON_POSITIVE == which) {
                // Action 367 also runs for the split button, so the same action both adds and
                // removes the split.
                performAction(367, null);
                updateFreezeSplitViewState();
            }
        }

        /**
         * Values above -1 from actions 363 and 367 mean the sheet is frozen or split. While it is
         * frozen, every split control is hidden. Otherwise freeze is offered, and unsplit and its
         * separator show only when the sheet is split.
         */
        private void updateFreezeSplitViewState() {
            int freezeRecord = (int) getActionValue(363);
            int splitRecord = (int) getActionValue(367);
            if (freezeRecord > -1) {
                freezeView.setVisibility(View.GONE);
                unFreezeView.setVisibility(View.VISIBLE);
                splitView.setVisibility(View.GONE);
                unSplitView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_split_separate).setVisibility(View.GONE);
            } else {
                freezeView.setVisibility(View.VISIBLE);
                unFreezeView.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);
                if (splitRecord > -1) {
                    unSplitView.setVisibility(View.VISIBLE);
                    detailView.findViewById(R.id.yozo_ui_ss_option_id_split_separate).setVisibility(View.VISIBLE);
                } else {
                    unSplitView.setVisibility(View.GONE);
                    detailView.findViewById(R.id.yozo_ui_ss_option_id_split_separate).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getQuickOptionRes(boolean enable) {
            return 0;
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView parent, int pos) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView optionGroupRecyclerView, int col, int pos) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView optionGroupRecyclerView, int col, boolean checked) {

        }

        @Override
        public void onQuickOptionClicked(int id) {
            quickClickAction(id);
        }

        @Override
        void setViewState(Object data) {
            // Re-reads all state from the actions each time, so the page matches changes made
            // elsewhere, such as the bottom toolbar filter button.
            final boolean isEyeModel = (boolean) getActionValue(704);
            ((OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_ss_option_id_eye_protection)).setChecked(isEyeModel);

            final boolean isFiltering = (boolean) getActionValue(494);
            ((OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_ss_option_id_filter)).setChecked(isFiltering);
            Object data1 = getActionValue(605);
            // Hiding grid lines is disabled while the sheet is in cell editing.
            if (data1 != null && ((SheetView) data1).isEditing()) {
                hideLineView.setEnabled(false);
            } else {
                hideLineView.setEnabled(true);
            }
            // If action 302 returns null, the state is 0 and both headers and grid lines show as
            // visible.
            int ssState = 0;
            Object data2 = getActionValue(302);
            if (data2 != null) {
                ssState = (int) data2;
            }
            // Bit 24 means grid lines are hidden and bit 25 means headers are hidden. For example,
            // 0x03000000 hides both. The toggles mean "shown", so they are set to the negated
            // bits.
            boolean hideLines = ((ssState >> 24) & 1) == 1;
            boolean hideHeaders = ((ssState >> 25) & 1) == 1;
            ((OptionGroupIconText) detailView.findViewById(R.id.yozo_ui_ss_option_id_hide_header)).setChecked(!hideHeaders);
            ((OptionGroupIconText) detailView.findViewById(R.id.yozo_ui_ss_option_id_hide_line)).setChecked(!hideLines);


            updateFreezeSplitViewState();

            // Mode 0 shows the plain find title and the full screen entry. Any other mode shows
            // find and replace and hides full screen.
            int mode = (int) getActionValue(517);
            String title = activity.getString(mode == 0 ?
                    R.string.yozo_ui_wp_option_text_view_find : R.string.yozo_ui_wp_option_text_view_find_replace);
            ((OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_ll_find)).setText(title);
            ((OptionGroupIconText) detailView.findViewById(R.id.yozo_ui_ss_option_id_full_screen)).setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
            // In multi-window mode neither orientation control is offered.
            if (((AppFrameActivity) activity).getMultiWindowMode() != 0) {
                rotateScreenView.setVisibility(View.GONE);
            } else {
                // With system auto-rotate on, the lock checkbox replaces the rotate button.
                // Returning here keeps the lock view from being hidden below. If portrait is not
                // locked, the orientation goes back to following the user.
                if (!UiUtil.isAutoRotateOff(activity)) {
                    rotateScreenView.setVisibility(View.GONE);
                    lockScreenView.setVisibility(View.VISIBLE);
                    boolean isPortraitLocked = checkScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                    lockScreenView.setChecked(isPortraitLocked);
                    if (!isPortraitLocked) {
                        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                    return;
                }
                // With auto-rotate off, only the manual rotate button is offered.
                rotateScreenView.setVisibility(View.VISIBLE);
            }
            lockScreenView.setVisibility(View.GONE);
        }

        @Override
        public void onCheckedChanged(OptionGroupCheckbox optionGroup, boolean checked) {
            if (optionGroup.getId() == R.id.yozo_ui_ss_option_id_filter) {
                // Action 494 toggles the filter. The checkbox and the bottom toolbar item are then
                // set from the value read back, not from the checked argument.
                performAction(494, null);
                ReportHelper.reportSevenSeven(ReportTypeEdit.ExcelViewOption.FILTER.getName());
                boolean state = (boolean) getActionValue(494);
                ((OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_ss_option_id_filter)).setChecked(state);
                if (bottomToolbar != null)
                    bottomToolbar.setItemChecked(com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_filter, state);
            } else if (optionGroup.getId() == R.id.yozo_ui_ss_option_id_lock_screen_orientation_checkbox) {
                setScreenOrientation(checked ? ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER);
            } else if (optionGroup.getId() == R.id.yozo_ui_ss_option_id_eye_protection) {
                // Eye protection is stored before it is applied, so the choice survives restarts.
                sharePrefsHelper.setBoolean("ss_eye_protection_mode", checked);
                performAction(704, checked);
            }
        }

        @Override
        public void onCheckedChanged(OptionGroupIconText optionGroup, boolean checked) {
            int id = optionGroup.getId();
            if (id == R.id.yozo_ui_ss_option_id_hide_editor) {
                // A checked toggle means "hide", so both the stored visibility and the action get
                // the negated value.
                sharePrefsHelper.setBoolean("formula_bar_visibility", !checked);
                performAction(583, !checked);
                ReportHelper.reportSevenSeven(ReportTypeEdit.ExcelViewOption.HIDE_EDIT_BAR.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_hide_header) {
                // Here a checked toggle means "shown", so the actions receive the negated flag
                // meaning "hide".
                performAction(154, !checked);
            } else if (id == R.id.yozo_ui_ss_option_id_hide_line) {
                performAction(140, !checked);
            }
        }

        @Override
        public void onClick(View v) {
            ReportTypeEdit.ExcelViewOption option;
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_option_id_ll_find) {
                // If a cell edit is in progress and cannot be ended, the find panel is not opened.
                // Find uses panel 0 and position uses panel 1.
                Object data = getActionValue(605);
                if (data instanceof SheetView && !((SheetView) data).stopEditing())
                    return;
                ((AppFrameActivity) activity).showFindLayout(0);
                option = ReportTypeEdit.ExcelViewOption.FIND_REPLACE;
            } else if (id == R.id.yozo_ui_ss_option_id_ll_unfreeze) {
                // Unfreezing changes the document, so save is enabled. This branch returns before
                // the usage report.
                performAction(363, false);
                updateFreezeSplitViewState();
                setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_save, true);
                return;
            } else if (id == R.id.yozo_ui_ss_option_id_ll_freeze) {
                showOption(R.id.yozo_ui_ss_option_id_ll_freeze);
                option = ReportTypeEdit.ExcelViewOption.FREEZE_PANES;
            } else if (id == R.id.yozo_ui_ss_option_id_split) {
                performAction(367, null);
                updateFreezeSplitViewState();
                return;
            } else if (id == R.id.yozo_ui_ss_option_id_unsplit) {
                // Removing a split needs confirmation through the "w2_split" dialog. The work
                // happens in onUnsplitConfirmed.
                AwManager.showErrorWithListener(activity, "w2_split", which -> {
                    onUnsplitConfirmed(which);
                });
                return;
            } else if (id == R.id.yozo_ui_ss_option_id_ascend) {
                performAction(368, null);
                option = ReportTypeEdit.ExcelViewOption.ASC_ORDER;
            } else if (id == R.id.yozo_ui_ss_option_id_descend) {
                performAction(369, null);
                option = ReportTypeEdit.ExcelViewOption.DES_ORDER;
            } else if (id == R.id.yozo_ui_ss_option_id_zoom_origin) {
                performAction(278, null);
                option = ReportTypeEdit.ExcelViewOption.HUNDRED_PERCENT;
            } else if (id == R.id.yozo_ui_ss_option_id_position) {
                Object data = getActionValue(605);
                if (data instanceof SheetView && !((SheetView) data).stopEditing())
                    return;
                ((AppFrameActivity) activity).showFindLayout(1);
                option = ReportTypeEdit.ExcelViewOption.LOCATION;
            } else if (id == R.id.yozo_ui_ss_option_id_full_screen) {
                showFullScreen();
                return;
            } else if (id == R.id.yozo_ui_ss_option_id_rotate_screen_orientation) {
                // Flips to the opposite sensor orientation. Portrait, square or undefined all go
                // to landscape.
                setScreenOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                return;
            } else {
                return;
            }
            // Reached only by branches that set option. Branches that return early send no report.
            ReportHelper.reportSevenSeven(option.getName());
        }
    }

}
