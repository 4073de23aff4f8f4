/*
 * Holds the print settings for the open presentation: the range of slides, a preview and the print
 * action. pages holds zero-based slide indices and starts with all of them from initView.
 * setPrintRange opens PGPrintRangeSetting, whose callback stores type and content and rebuilds
 * pages through getSelectedPage. That method parses content with isStringIllegal and getPageLists.
 * print renders pages into a PDF on a background AsyncTask, hands it to PrintHelper, and reuses
 * that PDF until needCreatePDF is set again.
 */
package com.syrotro.office_prints.ui_phone.ppt;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.gyf.immersionbar.g;
import android.os.AsyncTask;
import com.syrotro.PrintHelper;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office_prints.BaseFullScreenDialog;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.databinding.ActivityPrintPgSettingBinding;
import com.syrotro.office_prints.dialog.PrintLoadingDialog;
import com.syrotro.office_prints.utils.StringOperation;
import com.syrotro.utils.ActivityStatusBarUtil;

import emo.main.FileHelper;
import emo.main.MainApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrintPGSettingFragment extends BaseFullScreenDialog {

    ActivityPrintPgSettingBinding binding;
    private File file;
    private PrintLoadingDialog dialog;
    private int type = 0;

    /**
     * Zero-based slide indices to render. getSelectedPage clears it before each rebuild, and
     * preview and createPDF read it.
     */
    private ArrayList < Integer > pages = new ArrayList < > ();

    /**
     * Scratch list of page numbers as strings, kept free of duplicates and cleared at the start of
     * each isStringIllegal.
     */
    private List < String > pageString = new ArrayList < > ();
    /**
     * Range text from PGPrintRangeSetting: null for modes 0 and 1, zero-based indices for mode 2,
     * and the typed one-based text for mode 3.
     */
    private String content;
    /**
     * True whenever the range changes or a render fails or is cancelled. print() then renders a
     * new PDF instead of reusing the file.
     */
    private boolean needCreatePDF = true;


    public class Click {
        public void Back() {
            dismiss();
        }

        public void setPrintRange() {
            // Passes the current type and content so the range dialog reopens on the last choice;
            // any reported change forces a new PDF.
            new PGPrintRangeSetting(type, content, new Callback() {

                @Override
                public void onCall(int second, String content) {
                    needCreatePDF = true;
                    type = second;
                    PrintPGSettingFragment.this.content = content;
                    getSelectedPage();
                }
            }).show(getActivity().getSupportFragmentManager(), "PGPrintRangeSetting");
        }

        public void preview() {
            List < String > list = new ArrayList < > ();
            // The preview gets the indices as strings, in the order pages holds them.
            for (Integer i: pages) {
                list.add(i.toString());
            }
            new PGReviewFragment(list, PGReviewFragment.PG).show(getChildFragmentManager(), "PGReviewFragment");
        }


        /**
         * The flag clears before rendering starts. Later presses reuse the file and dialog from
         * the last createPDF that succeeded.
         */
        public void print() {
            if (needCreatePDF) {
                needCreatePDF = false;
                createPDF();
            } else {
                new PrintHelper(getContext()).print(file.getAbsolutePath(), dialog, file.getName());
            }
        }
    }

    /**
     * Rebuilds pages for the current type and sets the range label. Mode 2 content "0,2" gives
     * pages [0,2] and shows "1,3". Mode 3 shows the typed text as it is, and "1,3-4" gives pages
     * [0,2,3]. Any other type value leaves pages empty.
     */
    private void getSelectedPage() {
        pages.clear();
        switch(type) {
            case 0:
                for (int i = 0; i < MainApp.getInstance()
                    .getSlideCount(); i++) {
                    pages.add(i);
                }
                binding.printRange.setText(getString(R.string.yozo_ui_all));
                break;
            case 1:

                int index = MainApp.getInstance()
                    .getCurrentPageIndex();
                pages.add(index);

                binding.printRange.setText(getString(R.string.yozo_ui_print_current_ppt_page));
                break;
            case 2:
                isStringIllegal();
                StringBuffer str = new StringBuffer();

                for (int i = 0; i < pages.size(); i++) {

                    str.append(pages.get(i) + 1);
                    if (i < pages.size() - 1) {
                        str.append(",");
                    }
                }
                binding.printRange.setText(str.toString());
                break;
            case 3:
                binding.printRange.setText(content);

                isStringIllegal();
                break;

        }
    }

    /**
     * Adds every number between the two bounds, inclusive and ascending, whichever bound comes
     * first, and skips numbers already listed: "5-3" adds 3, 4 and 5. A bound that
     * Integer.parseInt rejects throws NumberFormatException.
     */
    protected void getPageLists(String[] str) {
        int start = Integer.parseInt(str[0]);
        int end = Integer.parseInt(str[1]);
        if (start < end) {
            for (int i = 0; i < end - start + 1; i++) {
                if (!pageString.contains((start + i) + "")) {
                    pageString.add((start + i) + "");
                }
            }
        } else if (start > end) {

            for (int i = 0; i < start - end + 1; i++) {
                if (!pageString.contains((end + i) + "")) {
                    pageString.add((end + i) + "");
                }
            }
        } else {
            if (!pageString.contains(start + "")) {
                pageString.add(str[0]);
            }
        }
    }


    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        g  with = g.q0(this);
        with.i0(binding.llMainTopTab);
        with.g0(true);
        with.L(true);
        with.D();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = (ActivityPrintPgSettingBinding) DataBindingUtil.inflate(inflater,
            R.layout.activity_print_pg_setting,
            container,
            false);
        View view = binding.getRoot();

        ActivityStatusBarUtil.setupStatusBarStyle2(getActivity(), R.id.ll_main_top_tab, true);
        binding.setClick(new Click());


        return view;

    }

    @Override
    protected void initView() {
        for (int i = 0; i < MainApp.getInstance()
            .getSlideCount(); i++) {
            pages.add(i);
        }
    }

    // 解析对话框返回的页码字符串，存入pages
    protected void isStringIllegal() {

        pageString.clear();
        // Content equal to the localized all-slides text switches to mode 0 and adds every slide;
        // getSelectedPage has already cleared pages.
        if (content.equals(getString(R.string.yozo_ui_all))) {
            type = 0;
            for (int i = 0; i < MainApp.getInstance()
                .getSlideCount(); i++) {
                pages.add(i);
            }
            return;
        }
        // 先用逗号分割
        if (content.contains(",")) {
            String[] str = content.split(",");
            for (String s: str) {
                // A piece that is not a plain number is taken as a range and split on its dash.
                if (!StringOperation.isNumeric(s)) {
                    String[] temp = s.split("-");
                    getPageLists(temp);
                } else {
                    if (!pageString.contains(s)) {
                        pageString.add(s);
                    }
                }
            }
        } else if (content.contains("-")) {
            String[] str = content.split("-");
            getPageLists(str);
        } else {
            pageString.add(content);
        }
        for (int i = 0; i < pageString.size(); i++) {
            // Converts one-based page numbers to zero-based slide indices; the slides picked in
            // the grid (type 2) come as zero-based indices already.
            pages.add(Integer.parseInt(pageString.get(i)) - (type == 2 ? 0 : 1));
        }

    }


    /**
     * Each call creates a new loading dialog, and print reuses it while needCreatePDF stays false.
     */
    private void createPDF() {
        dialog = new PrintLoadingDialog(getContext());

        AsyncTask task = new AsyncTask<Object, Void, File>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @Override
            protected File doInBackground(Object... objects) {
                // Every render targets the same fixed path in the external storage root.
                file = new File(Environment.getExternalStorageDirectory(),
                    "printDemo.pdf");
                // If the task is cancelled before rendering starts, the render is skipped;
                // AsyncTask then calls onCancelled instead of onPostExecute.
                if (isCancelled()) {
                    return null;
                }
                boolean ret;
                ret = FileHelper.savePPttpdfForPrint(MainApp.getInstance()
                    .getApplicationPane(), file, null, pages, true, "A4");
                if (ret) {
                    return file;
                }
                return null;
            }

            @Override
            protected void onPostExecute(File result) {
                // A null result means the render reported failure; the flag is reset so the next
                // print tries again.
                if (result != null) {
                    PrintHelper helper = new PrintHelper(getContext());
                    helper.print(result.getAbsolutePath(), dialog, result.getName());
                } else {
                    ToastUtil.showShort("failed");
                    needCreatePDF = true;
                    dialog.dismiss();
                }
            }
        };
        task.execute();

        // Set after execute; the dialog is already shown, because execute runs onPreExecute on the
        // calling thread.
        dialog.setCancelClickedListener(new PrintLoadingDialog.onCancelClickedListener() {
            @Override
            public void onCancelClicked() {
                // cancel(true) interrupts the worker. The path is rebuilt here instead of read
                // from file, because doInBackground may not have set file yet.
                task.cancel(true);
                needCreatePDF = true;
                File f = new File(Environment.getExternalStorageDirectory(), "printDemo.pdf");
                if (f.exists()) {
                    f.delete();
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

}
