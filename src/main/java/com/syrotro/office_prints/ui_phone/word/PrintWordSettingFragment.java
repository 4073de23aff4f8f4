/*
 * Hosts the print-settings screen for the active Word document, binding a Click handler whose
 * dialogs record paper, page-range and print-range choices in fields inherited from
 * PrintBaseFragment and mark the PDF stale through isNeedCreate. When the PDF is stale, printing
 * runs PrintTask, which exports the MainApp active pane to printDemo.pdf in external storage using
 * setSelectedPages and the direction, then sends the file to PrintHelper or PrintPreviewFragment
 * and caches it in pdfFile. Preview skips the export and hands the selected page numbers to
 * PGReviewFragment. Cancelling the loading dialog cancels the task and deletes the export file.
 */
package com.syrotro.office_prints.ui_phone.word;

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
import com.syrotro.office_prints.databinding.ActivityPrintWordSettingBinding;
import com.syrotro.office_prints.dialog.PrintLoadingDialog;
import com.syrotro.office_prints.dialog.PrintRangeDialog;
import com.syrotro.office_prints.ui_phone.PrintBaseFragment;
import com.syrotro.office_prints.ui_phone.PrintPageRangeFragment;
import com.syrotro.office_prints.ui_phone.PrintPageSettingFragment;
import com.syrotro.office_prints.ui_phone.PrintPreviewFragment;
import com.syrotro.office_prints.ui_phone.ppt.PGReviewFragment;

import emo.main.FileHelper;
import emo.main.MainApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrintWordSettingFragment extends PrintBaseFragment {

    private String originalPDFPath = "";
    private String password = "";
    /**
     * Path of the last exported file opened in preview, set in onPostExecute only when the task
     * ran with print false.
     */
    private String newPDFPath = "";
    ActivityPrintWordSettingBinding binding;

    private PrintLoadingDialog dialog;

    /**
     * Each call builds a fresh dialog and task; print chooses printer or preview for the exported
     * file.
     */
    private void createPDFFromWord(boolean print) {
        dialog = new PrintLoadingDialog(getContext());
        PrintTask task = new PrintTask(dialog, print);
        task.execute();
        dialog.setCancelClickedListener(() -> {
            // cancel(true) may interrupt the export, and a cancelled AsyncTask skips
            // onPostExecute.
            task.cancel(true);
            // Same fixed path that doInBackground writes, so a partly written export is removed.
            File file = new File(Environment.getExternalStorageDirectory(), "printDemo.pdf");
            if (file.exists()) file.delete();
        });
    }

    /**
     * Inner, not static, so onPostExecute can update the fragment's pdfFile, isNeedCreate and
     * newPDFPath.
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
            // Fixed name in the external storage root, so every run overwrites the last export;
            // the export gets the pages from setSelectedPages, true only when direction is 1, and
            // a fixed "A4" paper name.
            File file = new File(Environment.getExternalStorageDirectory(), "printDemo.pdf");
            //save pdf from word
            boolean ret = FileHelper.saveWordToPdfForPrint(MainApp.getInstance().getActivePane(), file, null, setSelectedPages(), direction == 1, "A4");
            // A failed or cancelled run yields null even if the export finished, so a stale file is
            // never treated as a result.
            return this.isCancelled() || !ret ? null : file;
        }

        @Override
        protected void onPostExecute(File file) {
            // A successful export is cached in pdfFile with isNeedCreate cleared, so Click.print
            // can reuse it until a setting changes.
            if (null != file) {
                pdfFile = file;
                isNeedCreate = false;
                if (print)
                    new PrintHelper(getContext()).print(file.getAbsolutePath(), dialog, file.getName());
                else {
                    newPDFPath = pdfFile.getPath();
                    new PrintPreviewFragment(newPDFPath, "")
                            .show(getActivity().getSupportFragmentManager(), "PrintPreviewFragment");
                }
            } else
                ToastUtil.show("failed",2000);
            // Dismissed after dispatching, so the loading dialog is still showing when PrintHelper
            // receives it.
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog covers the whole export.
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
        // Data binding routes layout click expressions to this Click instance, whose handlers must
        // stay public for the generated binding to call them.
        binding.setClick(new Click());
    }

    public class Click {

        public void back() {
            dismiss();
        }

        public void pageSetting() {

            new PrintPageSettingFragment(direction, size, (value, tag) -> {
                // Any callback marks the PDF stale; a tag matching neither branch changes only
                // isNeedCreate.
                isNeedCreate = true;
                if (tag.equals("paper size"))
                    size = value;
                else if (tag.equals("paper direction"))
                    direction = value;
            }, false, 0, 0).show(getActivity().getSupportFragmentManager(), "PrintPageSettingFragment");
        }

        public void preview() {
            // Preview needs no PDF: page numbers become strings, e.g. setSelectedPages returning
            // [1, 3] gives ["1", "3"], and the fragment opens on the child fragment manager,
            // unlike the other dialogs here.
            List<Integer> pages = setSelectedPages();
            List<String> list = new ArrayList<>();
            for (Integer i : pages) {
                list.add("" + i);
            }
            new PGReviewFragment(list, 1, direction)
                    .show(getChildFragmentManager(), "PGReviewFragment");

        }

        public void print() {
            // Exports again only when a setting has changed; otherwise the cached pdfFile goes
            // straight to PrintHelper.
            if (isNeedCreate) createPDFFromWord(true);
            else new PrintHelper(getContext()).print(pdfFile.getAbsolutePath(), dialog, pdfFile.getName());

        }

        public void setPageRange() {
            // Only the custom range (mode 2) passes the current label text in so the dialog can
            // show it; other modes pass null.
            new PrintPageRangeFragment(pageRange, pageRange == 2 ? binding.pageRange.getText().toString() : null,
                    new BaseFullScreenDialog.Callback() {
                        @Override
                        public void onCall(int value, String str) {
                            isNeedCreate = true;
                            pageRange = value;
                            // Mode 2 shows the typed range, mode 1 the all-pages label, and any
                            // other value the current-page label.
                            if (pageRange == 2) {
                                isStringIllegal(str);
                                binding.pageRange.setText(str);
                            } else if (pageRange == 1)
                                binding.pageRange.setText(getString(R.string.yozo_ui_all));
                            else {
                                binding.pageRange.setText(getString(R.string.yozo_ui_current_page));
                                // Resetting printRange to 0 here means no even or odd choice
                                // survives into mode 3, where setPrintRange refuses to open.
                                printRange=0;
                                binding.printRange.setText(getString(R.string.yozo_ui_print_page_range_all));
                            }
                        }
                    }).show(getActivity().getSupportFragmentManager(), "PrintPageRangeFragment");
        }

        public void setPrintRange() {
            // Mode 3 blocks the print-range picker, so printRange stays at the value set by
            // setPageRange.
            if (pageRange == 3) return;
            PrintRangeDialog dialog = new PrintRangeDialog(printRange, pageRange);

            dialog.setOnClicksListener(position -> {
                isNeedCreate = true;
                printRange = position;
                // Positions 0, 1 and 2 map to the all, even and odd labels; any other position
                // still sets printRange and isNeedCreate but leaves the label unchanged.
                switch (printRange) {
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
            });
            dialog.show(getActivity().getSupportFragmentManager(), "PrintRangeDialog");
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding must be set here before initView and initImmersionBar dereference it.
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_print_word_setting, container, false);
        return binding.getRoot();
    }

    @Override
    protected void loadData() {

    }

}
