package com.syrotro;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.share.FileSystemShare;
import com.syrotro.ui.dialog.PrintLoadingDialog;
import emo.main.FileHelper;
import emo.main.MainApp;

import java.io.File;

public abstract class ViewControllerBase extends ViewControllerAbstract implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        Handler.Callback, OptionView.Callback, SelecetSavePathBaseDialog.SaveClickCallback,
        AdapterView.OnItemClickListener, View.OnTouchListener,
        MoreDialog.ReportListener, BaseDialogFragment.Callback {

    /**
     * Converts the active document to a PDF in the share cache off the main thread, then hands it
     * to PrintHelper; a null result shows a "no content" toast instead.
     */
    public class PrintTask extends com.cyvelia.AsyncTask<Void, Void, File> {

        private PrintLoadingDialog printDialog;
        private int mType;
        private int result = 0;
        private long conversionTime;

        public PrintTask(PrintLoadingDialog printDialog, int type) {
            this.printDialog = printDialog;
            this.mType = type;
        }

        @Override
        protected File doInBackground(Void... args) {
            // Reset so the value passed to printVivo always comes from this run's conversion.
            result = 0;
            String filePath = FileHelper.changeFileNameToPDF(MainApp.getInstance().getFilePath(), FileSystemShare.fileShareCachePath);
            // A null path ends the task with null, which leads to the toast and dialog dismissal.
            if (filePath == null) return null;
            File file = new File(filePath);
            // Checked once before converting; cancellation during the conversion itself is not
            // checked here.
            if (isCancelled()) return null;
            // a result of 0 means the PDF conversion produced nothing
            switch (mType) {
                case 3:
                    result = FileHelper.saveWordToPdf(MainApp.getInstance().getActivePane(), file, null, null, true);
                    if (result == 0) {
                        return null;
                    }
                    break;
                case 1:
                    result = FileHelper.savePptToPdf(MainApp.getInstance().getActivePane(), file, null, null, true);
                    if (result == 0) {
                        return null;
                    }
                    break;
                case 2:
                    result = FileHelper.saveXlsToPdf_vivo(MainApp.getInstance().getActivePane(), file, 0, this, null, true);
                    if (result == 0) {
                        return null;
                    }
                    break;
            }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            if (MainApp.getInstance() != null)
                MainApp.getInstance().setNoThreadLoadImage(true);
            // On success the dialog is left open here.
            if (file != null) {
                PrintHelper printHelper = new PrintHelper(activity);
                printHelper.printVivo(file, "application/pdf", false, result, mType, conversionTime);
            } else {
                printDialog.dismiss();
                ToastUtil.showShort(com.syrotro.upgrade.R.string.yozo_ui_file_ss_no_content);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Image loading is switched off for the conversion and switched back on in
            // onPostExecute; both sides check for a null MainApp.
            if (MainApp.getInstance() != null)
                MainApp.getInstance().setNoThreadLoadImage(false);
            if (printDialog != null && !printDialog.isShowing()) {
                printDialog.show();
                // Timing starts only when this call shows the dialog; if the dialog was null or
                // already showing, conversionTime stays 0.
                conversionTime = System.currentTimeMillis();
            }
        }
    }

    static abstract class QuickOptionAbstract implements OptionView.QuickOptionInterface {
        @Override
        public boolean isGroupOptionRadio(int groupId) {
            return true;
        }

        @Override
        public boolean hasMore() {
            return true;
        }

        @Override
        public View getView() {
            return null;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int optionId) {
            return null;
        }

        public void dispose() {

        }

        @Override
        public int getQuickOptionRes() {
            return 0;
        }

        abstract void setViewState();

        @Override
        public void prepareShow() {
            // Each show refreshes the view state.
            setViewState();
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton cb, boolean checked) {

        }

        @Override
        public void onQuickOptionClicked(View v) {

        }

        @Override
        public void onGroupCheckedChanged(int group, int pendingFirstIndex) {

        }

        @Override
        public void onSubQuickOptionDismissed() {

        }

        /**
         * The action runs at once and synchronously; subclasses can override to run it after some
         * preparation.
         */
        @Override
        public void prepareShowSubQuickOption(int optionId, Runnable action) {
            if (action != null) {
                action.run();
            }
        }

        @Override
        public void onQuickOptionMore() {

        }
    }

    public static abstract class OptionAbstract implements OptionView.OptionInterface, Parcelable {

        private ViewControllerBase viewController;
        private boolean isMain;
        int id;
        private String title;
        private Object params;
        Object result;

        OptionAbstract() {
            this(false);
        }

        OptionAbstract(String title) {
            this(false, title);
        }

        OptionAbstract(boolean isMain) {
            this(isMain, null);
        }

        /**
         * All other constructors chain here, with isMain false and title null by default.
         */
        OptionAbstract(boolean isMain, String title) {
            this.isMain = isMain;
            this.title = title;
        }

        @Override
        public int getOptionId() {
            return id;
        }

        @Override
        public int getQuickOptionRes(boolean portrait) {
            return 0;
        }

        @Override
        public String getTitle() {
            return title;
        }

        boolean isMainOption() {
            return isMain;
        }

        public void dispose() {

        }

        public void setTitle(String title){
            this.title = title;
        }

        abstract void setViewState(Object params);

        void onResult(int requestCode, Object result) {

        }

        @Override
        public void setParam(Object params) {
            this.params = params;
        }

        @Override
        public void prepareShow() {
            // Passes whatever setParam last stored, or null if it was never called.
            setViewState(params);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            // Routes a view click to the id-based overload, so subclasses only need to handle ids.
            onQuickOptionClicked(v.getId());
        }

        @Override
        public void onQuickOptionClicked(int id) {

        }

        protected  void setResult(Object result){
            this.result = result;
        }

        protected void showOptionForResult(int requestCode, Object data){
            // Passes this option as the requester along with the request code and data.
            viewController.showOptionForResult(this, requestCode, data);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Nothing is written, so a parcelled option carries none of its fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

}
