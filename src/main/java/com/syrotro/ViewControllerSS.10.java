package com.syrotro;

import android.view.View;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.architecture.tools.InputUtil;
import com.syrotro.dialog.PrintRemindPhoneVDialog;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.widget.OptionGroupAdapterAbstract;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.BlockUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.office.R;
import emo.main.Utils;
import emo.resource.object.format.CellsConstantsObj;
import emo.utils.UiUtil;

public class ViewControllerSS extends ViewControllerBase {

    /**
     * File page of the spreadsheet options. One listener serves every entry and dispatches on the
     * view id; each branch returns, so a click runs at most one action.
     */
    private class SsFileOption extends OptionAbstract implements View.OnClickListener {
        private View detailView;
        private View printLayout;

        SsFileOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_file, null);

            detailView.findViewById(R.id.yozo_ui_ss_option_id_save)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_file_export_pdf)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_save_as)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_file_share)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_print)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_by_qq)
                    .setOnClickListener(this);
            // Kept as a field because setViewState hides the whole print row when printing is
            // unsupported. The row has no listener of its own; the print entry inside it does.
            printLayout = detailView.findViewById(R.id.yozo_ui_ss_option_id_print_layout);

            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_more)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_by_wx)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_by_mail)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_by_ding)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_file_info)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_file_translate)
                    .setOnClickListener(this);
            // setOnClickListener also makes the container clickable; setViewState turns that off
            // again, and onClick ignores the container in any case.
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_container)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_export_image_by_page)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_export_long_picture)
                    .setOnClickListener(this);

            CommonUtils.loopSetListViewVivoAnimation(
                    activity,
                    detailView,
                    detailView.findViewById(R.id.yozo_ui_ss_option_id_file_share)
            );
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public int getQuickOptionRes(boolean isTab) {
            return 0;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.yozo_ui_ss_option_id_save) {
                // Save and export PDF drop fast repeat taps before logging or reporting, so a
                // rejected tap is not counted.
                if (Utils.isFastClick()) { return; }
                save(false);
                WriteActionLog.onEvent(activity,"OFFICE_SS_SAVE");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.SAVE.getName());
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_save_as) {
                if (Utils.isFastClick()) { return; }
                // Files in XSpace or a safe box go through a confirmation dialog first. The report
                // below is sent on the tap itself, even if the dialog is later dismissed.
                if(!VivoUtils.isXSpaceFile(activity.getIntent())&&!VivoUtils.isSafeBox(activity.getIntent())){
                    saveasNew(false, false);
                } else {
                    PrintRemindPhoneVDialog saveAsRemindVDialog = new PrintRemindPhoneVDialog(activity,new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            saveasNew(false, false);
                        }
                    });
                    // When a file is in both XSpace and a safe box, the XSpace message wins.
                    if (VivoUtils.isXSpaceFile(activity.getIntent())) {
                        saveAsRemindVDialog.setMessageId(R.string.yozo_ui_save_as_remind_content);
                    } else {
                        saveAsRemindVDialog.setMessageId(R.string.yozo_ui_save_as_safe_remind_content);
                    }
                    saveAsRemindVDialog.showPrintRemindVDialog();
                }
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.SAVE_AS.getName());
                return;
            }

            if (v.getId() == R.id.yozo_ui_ss_option_id_share_container) {
                return;
            }

            if (v.getId() == R.id.yozo_ui_ss_option_id_share_by_qq) {
                // Share targets use a per-option block of one second instead of the fast-click
                // check used by save.
                if (BlockUtil.isBlockedSecond(this, 1)) {
                    return;
                }
                shareFile("com.tencent.mobileqq");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.SHARE.getName());
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_share_by_wx) {
                if (BlockUtil.isBlockedSecond(this, 1)) {
                    return;
                }
                shareFile("com.tencent.mm");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.SHARE.getName());
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_share_by_mail) {
                if (BlockUtil.isBlockedSecond(this, 1)) {
                    return;
                }
                shareFile("com.android.email");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.SHARE.getName());
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_share_by_ding) {
                if (BlockUtil.isBlockedSecond(this, 1)) {
                    return;
                }
                shareFile("com.alibaba.android.rimet");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.SHARE.getName());
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_share_more) {
                showMoreShareDialog();
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_file_info) {
                showOption(R.id.yozo_ui_wp_option_id_file_info);
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_print) {
                // Only XSpace files get a confirmation before printing; safe-box files print
                // directly. No message id is set, so the dialog keeps its own default text.
                if (VivoUtils.isXSpaceFile(activity.getIntent())) {
                    PrintRemindPhoneVDialog printRemindPhoneVDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            pdfPrintVivo(2);
                        }
                    });
                    printRemindPhoneVDialog.showPrintRemindVDialog();
                } else {
                    pdfPrintVivo(2);
                }
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.PRINT.getName());
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_file_export_pdf) {
                if (Utils.isFastClick()) { return; }
                // Logging and reporting happen before any confirmation, so a cancelled export is
                // still counted.
                WriteActionLog.onEvent(activity, "OFFICE_MY_TRANSFER_SS_TO_PDF");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.EXPORT_PDF.getName());
                if (!VivoUtils.isXSpaceFile(activity.getIntent()) && !VivoUtils.isSafeBox(activity.getIntent())) {
                    exportPDFRangeSelect();
                    return;
                }
                PrintRemindPhoneVDialog exportRemindVDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                    @Override
                    public void confirmExport() {
                        exportPDFRangeSelect();
                    }
                });
                if (VivoUtils.isXSpaceFile(activity.getIntent())) {
                    exportRemindVDialog.setMessageId(com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_pdf_remind_content);
                } else {
                    exportRemindVDialog.setMessageId(com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_pdf_safe_remind_content);
                }
                exportRemindVDialog.showPrintRemindVDialog();
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_file_translate) {
                save(true);
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_export_image_by_page) {
                // Unlike save, the report below runs even when the tap is rejected as too fast.
                if (InputUtil.isNormalClick()) {
                    exportSSpicture(1, false);
                }
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.EXPORT_PIC_BY_PAGE.getName());
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_export_long_picture) {
                if (InputUtil.isNormalClick()) {
                    exportSSpicture(1, true);
                }
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.EXPORT_LONG_PIC.getName());
                return;
            }
        }

        @Override
        public void onQuickOptionClicked(int id) {
            quickClickAction(id);
        }

        @Override
        void setViewState(Object obj) {
            // Every call resets these flags, so ding, translate and the PDF divider are always
            // hidden, whatever an earlier call did.
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_by_mail).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_by_ding).setVisibility(View.GONE);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_by_qq).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_by_wx).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_file_translate).setVisibility(View.GONE);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_file_export_pdf_div).setVisibility(View.GONE);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_container).setClickable(false);
            // Save is enabled only when there are changes to save; otherwise it is dimmed to half
            // opacity and made non-clickable as well as disabled.
            boolean needSave = needAlertSave();
            detailView.findViewById(R.id.yozo_ui_ss_option_id_save).setEnabled(needSave);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_save).setAlpha(needSave ? 1.0f : 0.5f);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_save).setClickable(needSave);
            PrintHelper printHelper = new PrintHelper(detailView.getContext());
            // Print is only ever hidden here and never shown again, so once printing is found
            // unsupported it stays hidden for this view.
            if (!printHelper.isSupportPrint()) {
                printLayout.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_print_div).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Detail list for one number-format category: date, time, fraction, accounting or currency.
     * setViewState picks the category from the id it is given, and a pick is applied through
     * performAction with that category's code.
     */
    private class SsEditNumberFormatListDetailOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private OptionGroupRecyclerView detailView;
        private int formatType;

        /**
         * Categories are numbered 1 to 5. formatType keeps its default of 0 until setViewState
         * receives one of the five ids, and 0 matches no branch below.
         */
        private final int TYPE_DATE = 1;
        private final int TYPE_TIME = 2;
        private final int TYPE_FRACTION = 3;
        private final int TYPE_ACCOUNTING = 4;
        private final int TYPE_CURRENCY = 5;

        SsEditNumberFormatListDetailOption() {
            detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_number_format_list_detail, null);
            detailView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        /**
         * childIndex goes straight to performAction as the position in the list built by
         * setViewState, so that list's order must match what the action expects. With formatType
         * still 0, a pick does nothing.
         */
        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView holder, int groupId, int childIndex) {
            // applies the chosen entry with the action matching the current format type
            switch (formatType) {
                case TYPE_DATE:
                    performAction(220, childIndex);
                    break;
                case TYPE_TIME:
                    performAction(222, childIndex);
                    break;
                case TYPE_FRACTION:
                    performAction(205, childIndex);
                    break;
                case TYPE_ACCOUNTING:
                    performAction(214, childIndex);
                    break;
                case TYPE_CURRENCY:
                    performAction(209, childIndex);
                    break;
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int groupId, boolean isChecked) {
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int groupId) {

        }

        @Override
        void setViewState(Object obj) {
            // With a null argument the category, title and list are left as they were, and only
            // the checked entry is refreshed below.
            if (obj != null) {
                int id = (int) obj;
                int titleRes = 0;
                // The id is expected to be one of the five number-format entries. It sets both the
                // list shown and the action used when an entry is picked.
                if (id == R.id.yozo_ui_ss_option_id_number_format_date) {
                    this.formatType = TYPE_DATE;
                    titleRes = R.string.yozo_ui_ss_option_title_number_format_date;
                } else if (id == R.id.yozo_ui_ss_option_id_number_format_time) {
                    this.formatType = TYPE_TIME;
                    titleRes = R.string.yozo_ui_ss_option_title_number_format_time;
                } else if (id == R.id.yozo_ui_ss_option_id_number_format_fraction) {
                    this.formatType = TYPE_FRACTION;
                    titleRes = R.string.yozo_ui_ss_option_title_number_format_fraction;
                } else if (id == R.id.yozo_ui_ss_option_id_number_format_accounting) {
                    this.formatType = TYPE_ACCOUNTING;
                    titleRes = R.string.yozo_ui_ss_option_title_number_format_accounting;
                } else if (id == R.id.yozo_ui_ss_option_id_number_format_currency_symbol) {
                    this.formatType = TYPE_CURRENCY;
                    titleRes = R.string.yozo_ui_ss_option_title_number_format_currency_symbol;
                }

                setTitle(activity.getResources().getString(titleRes));
                // Both callbacks read formatType and the locale on every call, so they must choose
                // the same array for each category. Otherwise getItem could be asked for an index
                // past its array's end.
                detailView.setData(new OptionGroupAdapterAbstract.GetDataCallback() {
                    @Override
                    public Object getItem(int index) {
                        String stringRes = "";
                        switch (formatType) {
                            case TYPE_DATE:
                                if (UiUtil.isChineseLocale()){
                                    stringRes = CellsConstantsObj.CHN_DATE[index];
                                }else {
                                    stringRes = CellsConstantsObj.ENG_DATE[index];
                                }
                                break;
                            case TYPE_TIME:
                                if (UiUtil.isChineseLocale()){
                                    stringRes = CellsConstantsObj.CHN_TIME[index];
                                }else {
                                    stringRes = CellsConstantsObj.ENG_TIME[index];
                                }
                                break;
                            case TYPE_FRACTION:
                                stringRes = CellsConstantsObj.stringFraction[index];
                                break;
                            case TYPE_ACCOUNTING:
                                // Accounting and currency show the same list. They differ only in
                                // the action code used when an entry is picked.
                                stringRes = CellsConstantsObj.stringCurrency[index];
                                break;
                            case TYPE_CURRENCY:
                                stringRes = CellsConstantsObj.stringCurrency[index];
                                break;
                        }
                        // Every entry uses the date group id, whatever the category.
                        // setGroupCheckedItem below uses the same id, so the two must be changed
                        // together.
                        return new Object[] {index, R.id.yozo_ui_ss_option_id_number_format_group_date, stringRes, false};
                    }

                    @Override
                    public int getItemCount() {
                        switch (formatType) {
                            case TYPE_DATE:
                                if (UiUtil.isChineseLocale()){
                                    return CellsConstantsObj.CHN_DATE.length;
                                }else {
                                    return CellsConstantsObj.ENG_DATE.length;
                                }
                            case TYPE_TIME:
                                if (UiUtil.isChineseLocale()){
                                    return CellsConstantsObj.CHN_TIME.length;
                                }else {
                                    return CellsConstantsObj.ENG_TIME.length;
                                }
                            case TYPE_FRACTION:
                                return CellsConstantsObj.stringFraction.length;
                            case TYPE_ACCOUNTING:
                                return CellsConstantsObj.stringCurrency.length;
                            case TYPE_CURRENCY:
                                return CellsConstantsObj.stringCurrency.length;
                        }
                        // An unset category gives an empty list.
                        return 0;
                    }
                });
            }
            // The checked entry is looked up only when this value is non-null and true; otherwise
            // selectedIndex stays -1.
            Boolean isNullFormat = (Boolean) getActionValue(306);
            int selectedIndex = -1;
            if (isNullFormat != null && isNullFormat) {
                switch (formatType) {
                    case TYPE_DATE:
                    case TYPE_TIME:
                    case TYPE_FRACTION:
                        Object format = getActionValue(305);
                        if (format != null) {
                            String formatC = format.toString();
                            // Starts empty so that the search loop runs zero times for any
                            // category not matched below.
                            String[] strings = new String[0];
                            switch (formatType) {
                                case TYPE_DATE:
                                    if (UiUtil.isChineseLocale()){
                                        strings = CellsConstantsObj.CHN_DATE_FORMAT;
                                    }else {
                                        strings = CellsConstantsObj.ENG_DATE_FORMAT;
                                    }
                                    break;
                                case TYPE_TIME:
                                    if (UiUtil.isChineseLocale()){
                                        strings = CellsConstantsObj.CHN_TIME_FORMAT;
                                    }else {
                                        strings = CellsConstantsObj.ENG_TIME_FORMAT;
                                    }
                                    break;
                                case TYPE_FRACTION:
                                    strings = CellsConstantsObj.stringFractionFormat;
                                    break;
                            }
                            // Searches from the end and compares ignoring case, so if a format
                            // string appears twice, the later index wins. For example, a match at
                            // positions 2 and 5 selects 5. No match leaves -1.
                            for (int i = strings.length - 1; i >= 0; i--) {
                                if (formatC.equalsIgnoreCase(strings[i])) {
                                    selectedIndex = i;
                                    break;
                                }
                            }
                        }
                        break;
                    case TYPE_ACCOUNTING:
                    case TYPE_CURRENCY:
                        // The cast unboxes the action value, so this relies on it being a non-null
                        // Integer.
                        selectedIndex = (int) getActionValue(317);
                        break;
                }
            }
            detailView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_number_format_group_date, selectedIndex);
        }
    }
}
