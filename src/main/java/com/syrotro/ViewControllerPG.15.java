package com.syrotro;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.dialog.PrintRemindPhoneVDialog;
import com.syrotro.dialog.YozoPgThumbDialog;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.widget.OptionGroupButton;
import com.syrotro.ui.widget.OptionGroupCheckbox;
import com.syrotro.utils.BlockUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.office.R;
import emo.interfaces.pg.event.ModelEvent;
import emo.interfaces.pg.event.ModelEventListener;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.utils.UiUtil;

public class ViewControllerPG extends ViewControllerBase {



    /**
     * File menu for presentations: save, save-as, PDF and image export, share, print and file
     * info, with each handled tap reported by document type and option.
     */
    private class PgFileOption extends OptionAbstract implements View.OnClickListener, ModelEventListener {

        private View detailView;
        private View exportPdf;
        private View exportImage;
        private View exportPageImage;

        private View printLayout;

        PgFileOption() {
            super(true);

            detailView =View.inflate(ViewControllerPG.this.activity, R.layout.yozo_ui_option_page_layout_pg_file, null);

            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_save).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_save_as).setOnClickListener(this);
            exportPdf = detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_pdf);
            exportPdf.setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_share).setOnClickListener(this);
            printLayout = detailView.findViewById(R.id.yozo_ui_pg_option_id_print_layout);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_by_qq).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_by_wx).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_by_mail).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_by_ding).setOnClickListener(this);
            exportImage =detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_image);
            exportImage.setOnClickListener(this);
            exportPageImage =detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_page_images);
            exportPageImage.setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_file_info).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_print).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_translate).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_share_container).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_more).setOnClickListener(this);
            CommonUtils.loopSetListViewVivoAnimation(ViewControllerPG.this.activity, detailView, detailView.findViewById(R.id.yozo_ui_pg_option_id_file_share));
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public int getQuickOptionRes(boolean isPortrait) {
            return 0;
        }

        @Override
        public void onQuickOptionClicked(int id) {
            // Only the share quick option is handled; it expands the panel and scrolls the share
            // container into view.
            if (id == R.id.yozo_ui_quick_option_pg_share) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_pg_option_id_file_share_container);
            }
        }

        @Override
        void setViewState(Object value) {
            // getActionValue(433) must return a non-null Boolean, since the cast unboxes it and a
            // null would throw.
            boolean supportPdf = (Boolean) getActionValue(433);
            if (supportPdf) {
                exportPdf.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_pdf_div).setVisibility(View.VISIBLE);
                exportImage.setVisibility(View.VISIBLE);
                exportPageImage.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_image_div).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_page_div).setVisibility(View.VISIBLE);

                printLayout.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_print_div).setVisibility(View.VISIBLE);

                // The same text is rebuilt in modelChanged, so the format string must take exactly
                // one argument, the page count.
                TextView pageCountTextView = detailView.findViewById(R.id.yozo_id_pg_print_page_count);
                String format = activity.getResources().getString(R.string.yozo_ui_print_page_count_string);
                String pageCount = String.format(format, YozoApplication.getInstance().getPageCount());
                pageCountTextView.setText(pageCount);

            } else {
                exportPdf.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_pdf_div).setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_image).setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_page_images).setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_image_div).setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_page_div).setVisibility(View.GONE);

                printLayout.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_print_div).setVisibility(View.GONE);
            }
            // These share rows are set the same way whether or not supportPdf is true; the row at
            // share_by_ding is always hidden here.
            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_by_mail).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_by_ding).setVisibility(View.GONE);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_by_qq).setVisibility(View.VISIBLE);

            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_by_wx).setVisibility(View.VISIBLE);

            // This block only shows views, and only ones the first supportPdf block already made
            // visible.
            if (supportPdf) {
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_page_images).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_image).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_image_div).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_pdf).setVisibility(View.VISIBLE);
            }

            PrintHelper helper = new PrintHelper(detailView.getContext());

            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_translate).setVisibility(View.GONE);

            // Taps on the container are ignored in onClick anyway; only the share targets inside
            // it act.
            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_share_container).setClickable(false);

            // Save is enabled only while needAlertSave() is true; otherwise it is dimmed to half
            // alpha and cannot be clicked.
            boolean needEnableOption = needAlertSave();
            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_save).setEnabled(needEnableOption);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_save).setAlpha(needEnableOption? 1.0f: 0.5f);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_save).setClickable(needEnableOption);

            // This check must stay after the supportPdf block, because that block shows the print
            // row and divider; when printing is unsupported this hides them again.
            if (!helper.isSupportPrint()) {
                printLayout.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_print_div).setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            // Both stay null in branches that return early (share container, more share, file
            // info, translate, fast or blocked clicks), so those taps are never reported below.
            String reportStr = null;
            ReportTypeEdit.FileOption reportOption = null;
            if (v.getId() == R.id.yozo_ui_pg_option_id_file_save) {
                // Fast repeated taps are dropped before the save and before reporting.
                if (Utils.isFastClick()) {
                    return;
                }
                save(false);
                WriteActionLog.onEvent(activity, "OFFICE_PG_SAVE");

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.SAVE;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_file_save_as) {
                if (Utils.isFastClick()) {
                    return;
                }

                if (VivoUtils.isXSpaceFile(activity.getIntent()) || VivoUtils.isSafeBox(activity.getIntent())) {
                    PrintRemindPhoneVDialog printRemindDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            saveasNew(false, false);
                        }
                    });
                    // When the file is both in the second space and in the safe box, the
                    // second-space message wins.
                    int messageId = VivoUtils.isXSpaceFile(activity.getIntent()) ?
                            R.string.yozo_ui_save_as_remind_content : R.string.yozo_ui_save_as_safe_remind_content;
                    printRemindDialog.setMessageId(messageId);
                    printRemindDialog.showPrintRemindVDialog();
                } else {
                    saveasNew(false, false);
                }

                // The report is sent as soon as the reminder dialog is shown, whether or not the
                // user later confirms the save-as.
                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.SAVE_AS;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_file_export_pdf) {
                if (Utils.isFastClick()) {
                    return;
                }

                // An empty presentation cannot be exported; the toast replaces the export and the
                // tap is not reported.
                if (YozoApplication.getInstance().getPageCount() == 0) {
                    showToastMessage(activity.getString(R.string.yozo_ui_can_not_export_pdf));
                    return;
                }

                if (VivoUtils.isXSpaceFile(activity.getIntent()) || VivoUtils.isSafeBox(activity.getIntent())) {
                    PrintRemindPhoneVDialog printRemindDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            saveasNew(true);
                        }
                    });
                    int messageId = VivoUtils.isXSpaceFile(activity.getIntent()) ?
                            com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_pdf_remind_content : com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_pdf_safe_remind_content;
                    printRemindDialog.setMessageId(messageId);
                    printRemindDialog.showPrintRemindVDialog();
                } else {
                    saveasNew(true);
                }

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.EXPORT_PDF;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_file_share_container) {
                return;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_file_share) {
                return;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_share_by_qq) {
                // A blocked tap returns before sharing and before reporting; the string passed to
                // shareFile selects the target app package.
                if (BlockUtil.isBlockedSecond(this, 1)) {
                    return;
                }
                shareFile("com.tencent.mobileqq");

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.SHARE;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_share_by_wx) {
                if (BlockUtil.isBlockedSecond(this, 1)) {
                    return;
                }
                shareFile("com.tencent.mm");

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.SHARE;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_share_by_mail) {
                if (BlockUtil.isBlockedSecond(this, 1)) {
                    return;
                }
                shareFile("com.android.email");

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.SHARE;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_share_by_ding) {
                if (BlockUtil.isBlockedSecond(this, 1)) {
                    return;
                }
                shareFile("com.alibaba.android.rimet");

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.SHARE;
            }else if (v.getId() == R.id.yozo_ui_pg_option_id_file_export_as_image) {
                if (Utils.isFastClick()) {
                    return;
                }
                exportImage();

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.EXPORT_LONG_PIC;
            }else if (v.getId() == R.id.yozo_ui_pg_option_id_file_export_as_page_images) {
                if (Utils.isFastClick()) {
                    return;
                }
                exportSingleImage();

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.EXPORT_PIC_BY_PAGE;
            } else if (v.getId() == R.id.yozo_ui_pg_option_id_share_more) {
                showMoreShareDialog();
                return;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_file_file_info) {
                // The file info page is opened through the wp option id.
                showOption(R.id.yozo_ui_wp_option_id_file_info);
                return;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_print) {
                // Unlike save-as and PDF export, only the second-space check shows a reminder
                // before printing, and no message id is set on the dialog.
                if (VivoUtils.isXSpaceFile(activity.getIntent())) {
                    PrintRemindPhoneVDialog printRemindDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            pdfPrintVivo(1);
                        }
                    });
                    printRemindDialog.showPrintRemindVDialog();
                } else {
                    pdfPrintVivo(1);
                }

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.PRINT;
            } else if (v.getId() == R.id.yozo_ui_pg_option_id_file_translate) {
                // This row is always hidden in setViewState, so this branch runs only if something
                // else shows it.
                save(true);
                return;
            }
            if (reportStr != null && reportOption != null) {
                ReportHelper.reportDocTypeButtonTwo(reportStr, reportOption.getName());
            }
        }

        /**
         * Any model event refreshes the page count label, so the print row stays in step with
         * pages added or removed.
         */
        @Override
        public void modelChanged(ModelEvent ev) {
            TextView pageCountTextView = detailView.findViewById(R.id.yozo_id_pg_print_page_count);
            String format = activity.getResources().getString(R.string.yozo_ui_print_page_count_string);
            String pageCount = String.format(format, YozoApplication.getInstance().getPageCount());
            pageCountTextView.setText(pageCount);
        }
    }

    /**
     * View menu for presentations: find or find-and-replace, page thumbnails, and screen
     * orientation locking or rotation.
     */
    private class PgViewOption extends OptionAbstract implements OptionGroupCheckbox.OnCheckedChangeListener, View.OnClickListener {
        private View detailView;
        private OptionGroupCheckbox lockScreenView;
        private OptionGroupButton rotateScreenView;

        PgViewOption() {
            super(true);

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_view, null);

            detailView.findViewById(R.id.yozo_ui_pg_option_id_find_replace).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_thumbnail).setOnClickListener(this);

            lockScreenView = detailView.findViewById(R.id.yozo_ui_pg_option_id_lock_screen_orientation);
            lockScreenView.setOnCheckedChangeListener(this);
            rotateScreenView = detailView.findViewById(R.id.yozo_ui_pg_option_id_rotate_screen_orientation);
            rotateScreenView.setOnClickListener(this);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object value) {
            // getActionValue(517) must return a non-null Integer; 0 selects the find-only label,
            // any other value the find-and-replace label.
            int type = (Integer) getActionValue(517);
            String string = activity.getString(type == 0 ? R.string.yozo_ui_wp_option_text_view_find
                    : R.string.yozo_ui_wp_option_text_view_find_replace);
            OptionGroupButton option = detailView.findViewById(R.id.yozo_ui_pg_option_id_find_replace);
            option.setText(string);

            // The lock checkbox and the rotate button are mutually exclusive; in any multi-window
            // mode other than 0 both are hidden.
            if (((AppFrameActivity)activity).getMultiWindowMode() == 0) {
                if (!UiUtil.isAutoRotateOff(activity)) {
                    rotateScreenView.setVisibility(View.GONE);
                    lockScreenView.setVisibility(View.VISIBLE);
                    // The checkbox is checked only while the orientation is already USER_PORTRAIT;
                    // any other orientation is replaced with USER each time this state is
                    // refreshed.
                    boolean isLandscapeSuppost = checkScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                    lockScreenView.setChecked(isLandscapeSuppost);
                    if (!isLandscapeSuppost) {
                        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                    // Returning here keeps the lock checkbox visible; every other path falls
                    // through and hides it.
                    return ;
                } else {
                    rotateScreenView.setVisibility(View.VISIBLE);
                }
            } else {
                rotateScreenView.setVisibility(View.GONE);
            }
            lockScreenView.setVisibility(View.GONE);
        }


        @Override
        public void onCheckedChanged(OptionGroupCheckbox optionGroupButton, boolean newState) {
            if (optionGroupButton.getId() == R.id.yozo_ui_pg_option_id_lock_screen_orientation) {
                // Checked locks to user portrait; unchecked returns to USER, which follows the
                // system rotation setting.
                setScreenOrientation(newState ? ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.yozo_ui_pg_option_id_find_replace) {
                ((AppFrameActivity) activity).showFindLayout(0);
            } else if (v.getId() == R.id.yozo_ui_pg_option_id_thumbnail) {
                if (Utils.isFastClick()) {
                    return;
                }
                // The Object cast to int unboxes an Integer, so the action value must not be null.
                int currentPageIndex = (int) activity.getActionValue(435);

                new YozoPgThumbDialog(activity, currentPageIndex, new YozoPgThumbDialog.Callback() {
                    @Override
                    public void onItemClicked(int position) {
                        // The tapped thumbnail position is passed straight to performAction(436,
                        // ...).
                        performAction(436, position);
                    }
                })
                        .show(activity.getSupportFragmentManager(), "");
            } else if (v.getId() == R.id.yozo_ui_pg_option_id_rotate_screen_orientation) {
                // Flips to the orientation opposite the current one; the sensor variants still
                // allow the upside-down form of the chosen orientation.
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        }
    }

}
