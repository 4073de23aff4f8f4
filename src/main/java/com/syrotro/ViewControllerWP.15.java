package com.syrotro;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.report.ReportHelper;
import com.report.ReportTypeEdit.FileOption;
import com.syrotro.dialog.PrintRemindPhoneVDialog;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.BlockUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.office.R;
import emo.main.Utils;
import emo.main.YozoApplication;
import com.report.ReportTypeEdit;

/**
 * Controller for WP documents. It builds the file option page and the more-background page, and
 * receives view-mode callbacks.
 */
public class ViewControllerWP extends ViewControllerBase implements  AppFrameActivityAbstract.ViewModeCallback{

    private class WpFileOption extends OptionAbstract implements View.OnClickListener{
        /**
         * Field initializers run only after super(true) returns, so detailView is still null while
         * the superclass constructor runs.
         */
        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_file, null);

        WpFileOption() {
            super(true);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_save).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_save_as).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_export_pdf).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_file_share).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_by_qq).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_by_wx).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_by_mail).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_by_ding).setOnClickListener(this);
            // setViewState reads printLayout without a null check, so it must be assigned here in
            // the constructor.
            printLayout = detailView.findViewById(R.id.yozo_ui_wp_option_print_layout);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_more).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_export_image).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_export_page_images).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_file_info).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_print).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_file_translate).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_container).setOnClickListener(this);
            CommonUtils.loopSetListViewVivoAnimation(activity,detailView, detailView.findViewById(R.id.yozo_ui_wp_option_id_file_share));
        }

        @Override
        public View getView() {
            return detailView;
        }

        private View printLayout;

        @Override
        void setViewState(Object input) {
            TextView textView = detailView.findViewById(R.id.yozo_id_print_wp_page_count);
            // The format string resource must hold a specifier that fits the page count's type, or
            // String.format throws IllegalFormatException.
            textView.setText(String.format(activity.getResources().getString(R.string.yozo_ui_print_page_count_string), YozoApplication.getInstance().getPageCount()));
            activity.yozoApplication.getFilePath();

            // Opening the file page always leaves full-screen mode.
            setFullScreenMode(false);

            // These rows are forced to the same visibility on every call, whatever state the page
            // was left in. The share_by_ding and file_translate rows are always hidden.
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_by_mail).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_by_ding).setVisibility(View.GONE);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_by_qq).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_by_wx).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_export_image).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_file_export_image_div).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_export_pdf).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_file_translate).setVisibility(View.GONE);
            // The constructor's listener made the container clickable. This turns that off again
            // on every state refresh, so taps on the container area are not handled.
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_container).setClickable(false);
            // The save button is enabled, fully opaque and clickable only when needAlertSave()
            // returns true. Otherwise it is dimmed to half opacity.
            boolean sraveBack = needAlertSave();
            detailView.findViewById(R.id.yozo_ui_wp_option_id_save).setEnabled(sraveBack);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_save).setAlpha(sraveBack?1.0f:0.5f);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_save).setClickable(sraveBack);
            // setOnClickListener makes the view clickable again, so when nothing needs saving it
            // is setEnabled(false) above that keeps taps from reaching onClick.
            detailView.findViewById(R.id.yozo_ui_wp_option_id_save).setOnClickListener(this);
            PrintHelper printHelper = new PrintHelper(detailView.getContext());
            // Only this branch changes the print row's visibility. Once hidden, it stays hidden
            // for the life of this option instance.
            if (!printHelper.isSupportPrint()) {
                printLayout.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_print_div).setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Dispatches on view id. Save, save as, export PDF and the two image exports ignore
            // rapid repeat taps via Utils.isFastClick.
            if(v.getId() == R.id.yozo_ui_wp_option_id_save){
                if (Utils.isFastClick()) {
                    return;
                }
                WriteActionLog.onEvent(activity, "OFFICE_WP_SAVE");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.SAVE.getName());
                save(false);
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_save_as){
                if (Utils.isFastClick()) {
                    return;
                }
                // Files where isXSpaceFile or isSafeBox is true must be confirmed in a dialog
                // first. In that case saveasNew runs only from confirmExport.
                if (VivoUtils.isXSpaceFile(activity.getIntent())|| VivoUtils.isSafeBox(activity.getIntent())) {
                    PrintRemindPhoneVDialog printRemindPhoneVDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            saveasNew(false, false);
                        }
                    });
                    // Reached only when one of the two checks holds, so the safe-box text is shown
                    // exactly when isXSpaceFile is false.
                    printRemindPhoneVDialog.setMessageId(VivoUtils.isXSpaceFile(activity.getIntent())? R.string.yozo_ui_save_as_remind_content: R.string.yozo_ui_save_as_safe_remind_content);
                    printRemindPhoneVDialog.showPrintRemindVDialog();
                } else {
                    saveasNew(false, false);
                }
                // The report is sent on the tap itself, whether or not the user later confirms the
                // dialog.
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.SAVE_AS.getName());
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_export_pdf){
                if (Utils.isFastClick()) {
                    return;
                }
                if (VivoUtils.isXSpaceFile(activity.getIntent())|| VivoUtils.isSafeBox(activity.getIntent())) {
                    PrintRemindPhoneVDialog printRemindPhoneVDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            saveasNew(true);
                        }
                    });
                    printRemindPhoneVDialog.setMessageId(VivoUtils.isXSpaceFile(activity.getIntent())? com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_pdf_remind_content: com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_pdf_safe_remind_content);
                    printRemindPhoneVDialog.showPrintRemindVDialog();
                } else {
                    saveasNew(true);
                }

                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.EXPORT_PDF.getName());
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_file_share
                    || v.getId() == R.id.yozo_ui_wp_option_id_share_container){

            }else if(v.getId() == R.id.yozo_ui_wp_option_id_share_by_qq){
                // All four share buttons pass this same option object to isBlockedSecond.
                if(BlockUtil.isBlockedSecond(this,1))
                    return;
                shareFile("com.tencent.mobileqq");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.SHARE.getName());
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_share_by_wx){
                if(BlockUtil.isBlockedSecond(this,1))
                    return;
                shareFile("com.tencent.mm");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.SHARE.getName());
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_share_by_mail){
                if(BlockUtil.isBlockedSecond(this,1))
                    return;
                shareFile("com.android.email");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.SHARE.getName());
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_share_by_ding){
                if(BlockUtil.isBlockedSecond(this,1))
                    return;
                shareFile("com.alibaba.android.rimet");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.SHARE.getName());
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_share_more){
                showMoreShareDialog();
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_export_image){
                if (Utils.isFastClick()) {
                    return;
                }
                exportImage();
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.EXPORT_LONG_PIC.getName());
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_export_page_images){
                if (Utils.isFastClick()) {
                    return;
                }
                exportSingleImage();
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.EXPORT_PIC_BY_PAGE.getName());
            }
            else if(v.getId() == R.id.yozo_ui_wp_option_id_file_info){
                showOption(R.id.yozo_ui_wp_option_id_file_info);
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_print){
                // Print checks only isXSpaceFile, and no message id is set on this dialog.
                if (VivoUtils.isXSpaceFile(activity.getIntent())) {
                    PrintRemindPhoneVDialog printRemindPhoneVDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            pdfPrintVivo(3);
                        }
                    });
                    printRemindPhoneVDialog.showPrintRemindVDialog();
                } else {
                    pdfPrintVivo(3);
                }
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.PRINT.getName());
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_file_translate){
                save(true);
            }
        }
    }


    /**
     * Page holding an OptionGroupRecyclerView. Its items are spaced by MarginDecoration, and this
     * option registers itself as the list's callback.
     */
    private class MoreBackgroundOption extends OptionAbstract implements OptionGroupRecyclerView.Callback{
        private OptionGroupRecyclerView detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_wp_more_background_layout, null);
        private MoreBackgroundOption() {
            super(activity.getResources().getString(R.string.yozo_ui_phone_option_more_background));
            detailView.addItemDecoration(new MarginDecoration());
            detailView.setCallback(this);
        }

        @Override
        void setViewState(Object input) {

        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView callback, int groupIndex, int checkedIndex) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView callback, int itemIndex, boolean checked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView callback, int itemIndex) {

        }


    }

    /**
     * Adds nothing, so it behaves exactly as WpViewOption under its own type.
     */
    private class WpViewOptionForReadMode extends WpViewOption {

    }

    /**
     * Every item gets the same inset on all opposite sides, so two neighbours sit twice as far
     * apart as an item sits from the list edge. For example, 13.3dp on each side gives 26.6dp
     * between columns, and 10dp gives 20dp between rows.
     */
    private class MarginDecoration extends RecyclerView.ItemDecoration {
        /**
         * Converted to pixels once, when the decoration is built, using the activity's display
         * metrics.
         */
        private int marginLeft = Utils.dip2px(activity, 13.3f);
        private int marginTop = Utils.dip2px(activity, 10);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.set(marginLeft, marginTop, marginLeft, marginTop);
        }
    }

}
