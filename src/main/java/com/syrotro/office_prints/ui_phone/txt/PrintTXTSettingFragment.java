/*
 * Hosts the print-settings screen for a text document, binding a Click handler whose dialogs
 * record paper, page-range and print-range choices in fields inherited from PrintBaseFragment.
 * Every such choice sets isNeedCreate, so the next print request runs PrintTask instead of reusing
 * pdfFile. PrintTask shows a PrintLoadingDialog around its background step, then either hands a
 * produced file to PrintHelper or opens PrintPreviewFragment, and shows a failure toast when there
 * is no file. Cancelling the loading dialog cancels the task and deletes printDemo.pdf from
 * external storage.
 */
package com.syrotro.office_prints.ui_phone.txt;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.gyf.immersionbar.ImmersionBar;
import com.syrotro.PrintHelper;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office_prints.BaseFullScreenDialog;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.databinding.ActivityPrintTxtSettingBinding;
import com.syrotro.office_prints.dialog.PrintLoadingDialog;
import com.syrotro.office_prints.dialog.PrintRangeDialog;
import com.syrotro.office_prints.ui_phone.PrintBaseFragment;
import com.syrotro.office_prints.ui_phone.PrintPageRangeFragment;
import com.syrotro.office_prints.ui_phone.PrintPageSettingFragment;
import com.syrotro.office_prints.ui_phone.PrintPreviewFragment;

import java.io.File;

public class PrintTXTSettingFragment extends PrintBaseFragment {

    protected String mFilePath;
    private String password = "";
    ActivityPrintTxtSettingBinding binding;

    private int currentPage;

    /**
     * Loading dialog from the latest createPDFFromTxT call; Click.print passes it to PrintHelper
     * when it reuses an existing pdfFile.
     */
    private PrintLoadingDialog dialog;

    public PrintTXTSettingFragment(int index,String filePath) {
        currentPage=index;
        mFilePath = filePath;
    }

    /**
     * Each call builds a fresh dialog and task; print decides whether a produced file goes to the
     * printer or to preview.
     */
    private void createPDFFromTxT(boolean print) {
        dialog = new PrintLoadingDialog(getContext());
        PrintTask task = new PrintTask(dialog, print);
        task.execute();
        dialog.setCancelClickedListener(() -> {
            // cancel(true) may interrupt doInBackground, and a cancelled AsyncTask skips
            // onPostExecute.
            task.cancel(true);
            // Deletes the fixed-name file in the external storage root so no partly written export
            // is left for later use.
            File file = new File(Environment.getExternalStorageDirectory(), "printDemo.pdf");
            if (file.exists()) file.delete();
        });
    }

    /**
     * Inner, not static, so onPostExecute can write the fragment's pdfFile and isNeedCreate on the
     * UI thread.
     */
    public class PrintTask extends AsyncTask<Void, Void, File> {
        Dialog dialog;
        boolean print;

        public PrintTask(Dialog dialog, boolean print) {
            this.dialog = dialog;
            this.print = print;
        }

        @Override
        protected File doInBackground(Void... voids) {
            // no PDF is produced from text, so the result is always empty
            this.isCancelled();
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            // Dismissed before dispatching, so the dialog is gone whether the result is printed,
            // previewed or rejected.
            dialog.dismiss();
            // A non-null file is cached in pdfFile with isNeedCreate cleared, letting Click.print
            // reuse it until a setting changes; while doInBackground returns null, the toast
            // branch is the one taken.
            if (file != null) {
                pdfFile = file;
                isNeedCreate = false;
                if (print)
                    new PrintHelper(getContext()).print(file.getAbsolutePath(), dialog, file.getName());
                else
                    new PrintPreviewFragment(pdfFile.getPath(), "")
                            .show(getActivity().getSupportFragmentManager(), "PrintPreviewFragment");
            } else ToastUtil.showShort("failed");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // background step.
            dialog.show();
        }
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.i0(binding.llMainTopTab);
        immersionBar.g0(true);
        immersionBar.L(true);
        immersionBar.D();
    }

    @Override
    protected void initView() {
        // Data binding routes the layout's click expressions to this Click instance, so its
        // handlers must stay public for the generated binding class to reach them.
        binding.setClick(new Click());
    }

    public class Click {

        public void back(){
            dismiss();
        }

        public void pageSetting() {

            new PrintPageSettingFragment(direction,size, new BaseFullScreenDialog.Callback() {
                @Override
                public void onCall(int value, String tag) {
                    // Any callback marks the PDF stale; a tag matching neither branch changes only
                    // isNeedCreate.
                    isNeedCreate = true;
                    if (tag.equals("paper size"))
                        size = value;
                    else if (tag.equals("paper direction"))
                        direction = value;
                }
            },false,0,0).show(getActivity().getSupportFragmentManager(), "PrintPageSettingFragment");
        }

        public void preview() {

        }

        public void print() {
            // Reuses pdfFile only while no setting has changed since the last successful task;
            // otherwise a new task runs with print set to true.
            if (isNeedCreate) createPDFFromTxT(true);
            else new PrintHelper(getContext()).print(pdfFile.getAbsolutePath(), dialog, pdfFile.getName());
        }

        public void setPageRange() {
            // Only the custom range (mode 2) passes the current label text in, so the dialog can
            // show the earlier entry; other modes pass null.
            new PrintPageRangeFragment(pageRange, pageRange == 2 ? binding.pageRange.getText().toString() : null,
                    new BaseFullScreenDialog.Callback() {
                        @Override
                        public void onCall(int value, String str) {
                            pageRange = value;
                            isNeedCreate = true;
                            // Mode 2 shows the typed range, mode 1 the all-pages label, and any
                            // other value the current-page label, e.g. value 3 gives the
                            // current-page text.
                            if (pageRange == 2) {
                                isStringIllegal(str);
                                binding.pageRange.setText(str);
                            } else if (pageRange == 1)
                                binding.pageRange.setText(getString(R.string.yozo_ui_all));
                            else binding.pageRange.setText(getString(R.string.yozo_ui_current_page));
                        }
                    }).show(getActivity().getSupportFragmentManager(), "PrintPageRangeFragment");
        }

        public void setPrintRange() {
            // Mode 3 blocks the print-range picker, leaving printRange unchanged.
            if(pageRange==3)return;
            PrintRangeDialog dialog=new PrintRangeDialog(printRange, pageRange);
            dialog.setOnClicksListener((int position) -> updatePrintRange(position));
            dialog.show(getActivity().getSupportFragmentManager(),"PrintRangeDialog");
        }

        private void updatePrintRange(int position) {
            printRange =position;
            isNeedCreate=true;
            // Positions 0, 1 and 2 map to the all, even and odd labels; any other position still
            // sets printRange and isNeedCreate but leaves the label as it was.
            switch (printRange){
                case 0:
                    binding.printRange.setText(getString(R.string.yozo_ui_print_page_range_all));
                    break;
                case 1:
                    binding.printRange.setText(getString(R.string.page_range_even));
                    break;
                case 2:
                    binding.printRange.setText(getString(R.string.page_range_odd_number));
                    break;
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        // The binding must be set here before initView and initImmersionBar dereference it.
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_print_txt_setting, container, false);
        return binding.getRoot();
    }

    @Override
    protected void loadData() {

    }
}
