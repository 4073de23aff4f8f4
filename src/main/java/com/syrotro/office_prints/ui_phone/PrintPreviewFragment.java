/*
 * Shows a PDF from a file path in a full-screen dialog, either the whole document or only a chosen
 * set of pages, with a floating "current/total" page indicator. initView picks the load path: with
 * no page list it calls setPDFView, otherwise setViewPage, which turns the page strings into an
 * int array before configuring the viewer the same way. The fragment hands itself to the viewer as
 * listener, so onPageChanged and onPageScrolled rewrite and show the indicator while
 * onPageNumberDismiss schedules hidePageNumber on a main-thread handler. binding is only set in
 * onCreateView, so initView and every callback depend on it having run first.
 */
package com.syrotro.office_prints.ui_phone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.i.c_2;
import com.github.barteksc.pdfviewer.i.d_2;
import com.github.barteksc.pdfviewer.i.f;
import com.github.barteksc.pdfviewer.i.h;
import com.github.barteksc.pdfviewer.i.i;
import com.github.barteksc.pdfviewer.i.k;
import com.github.barteksc.pdfviewer.i.l;
import com.github.barteksc.pdfviewer.k.a;
import com.gyf.immersionbar.g;
import com.syrotro.office_prints.BaseFullScreenDialog;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.databinding.FragmentPdfReviewBinding;
import com.syrotro.preview.GridAdapterPhone;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrintPreviewFragment extends BaseFullScreenDialog implements
        d_2, c_2, GridAdapterPhone.GridEvent, i, h, f, l, k {


    FragmentPdfReviewBinding binding;
    private String path;

    private String password;
    /**
     * One-based page shown to the user, set from the viewer's zero-based page in onPageChanged.
     */
    private int currentPage = 1;

    /**
     * Null selects whole-document mode; otherwise entries are page numbers as decimal strings,
     * matched against "" + i in setViewPage.
     */
    private List<String> pages = null;

    /**
     * Upper bound of the scan in setViewPage: listed pages above it are ignored, and 0 yields an
     * empty selection.
     */
    private int pageNUm = 0;

    /**
     * Bound to the main looper so the delayed hide touches the view on the UI thread.
     */
    private final Handler hideHandler = new Handler(Looper.getMainLooper());

    /**
     * A single stored instance lets removeCallbacks match and cancel the hide posted earlier.
     */
    private final Runnable hidePageRunnable = this::hidePageNumber;

    /**
     * Whole-document mode: pages stays null, so initView calls setPDFView.
     */
    public PrintPreviewFragment(String path, String pw) {
        this.password = pw;
        this.path = path;
    }

    public PrintPreviewFragment(String path, String pw, List<String> pages, int pageNUm) {
        this.password = pw;
        this.path = path;
        this.pages = pages;
        this.pageNUm = pageNUm;
    }

    /**
     * Runs from hideHandler two seconds after the last onPageNumberDismiss call.
     */
    private void hidePageNumber() {
        if (binding.yozoPdfPageNumber.getVisibility() != View.GONE) {
            binding.yozoPdfPageNumber.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        g with = g.q0(this);
        with.i0(binding.llMainTopTab);
        with.g0(true);
        with.L(true);
        with.D();
    }

    @Override
    protected void initView() {
        binding.imTitleBarMenuUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        Log.e("path","path = "+path);
        if (pages == null){
            setPDFView(path, password);
        }else {
            setViewPage();
        }

    }

    @Override
    public void loadComplete(int numPages) {
        binding.yozoPdfView.g0(0.75f);
    }

    @Override
    protected void loadData() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_pdf_review, container, false);
        return binding.getRoot();
    }

    @Override
    public void onError(Throwable t) {

    }

    @Override
    public void onGridItemClick(int select) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // The viewer's page is zero-based: page 0 of 12 shows "1/12".
        currentPage = page + 1;
        String num = currentPage + "/" + pageCount;
        binding.yozoPdfPageNumber.setText(num);
        if (binding.yozoPdfPageNumber.getVisibility() != View.VISIBLE) {
            binding.yozoPdfPageNumber.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageNumberDismiss() {
        // Every call posts a hide 2000 ms later and cancels any earlier pending hide.
        hideHandler.removeCallbacks(hidePageRunnable);
        hideHandler.postDelayed(hidePageRunnable, 2000);
    }

    @Override
    public void onPageScrolled(int page, float position) {
        // Unlike onPageChanged, this reads the total from the view and leaves currentPage
        // unchanged; page 4 of a 10-page file shows "5/10".
        String num = (page + 1) + "/" + binding.yozoPdfView.getPageCount();
        binding.yozoPdfPageNumber.setText(num);
        if (binding.yozoPdfPageNumber.getVisibility() != View.VISIBLE) {
            binding.yozoPdfPageNumber.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTap(MotionEvent e) {
        // Returning false leaves the tap unconsumed.
        return false;
    }


    @Override
    public void onScaleBeginListener() {

    }

    @Override
    public void onScaleEndListener() {
    }

    /**
     * Configures the viewer for the file at path, passing the password and giving this fragment as
     * listener for each interface it implements; setViewPage repeats the same chain plus a page
     * filter, so a change here belongs in both.
     */
    public void setPDFView(String path, String password) {
        PDFView.b_2 defaultView = binding.yozoPdfView.z(new File(path));
        defaultView.d(this);
        defaultView.a(true);
        defaultView.l(new a(getContext()));
        defaultView.m(10);
        defaultView.k(password);
        defaultView.c(this);
        defaultView.g(this);
        defaultView.f(this);
        defaultView.h(this);
        defaultView.e(this);
        defaultView.i(this);
        defaultView.b();
    }


    /**
     * Keeps the pages from 1 to pageNUm that appear in pages, in ascending order: pageNUm 5 and
     * pages ["4","2","9"] give [2, 4], with "9" dropped. pages must be non-null. initView ignores
     * the returned list.
     */
    public List<Integer> setViewPage() {
        List<Integer> pageList = new ArrayList<>();
        for (int i = 1; i <= pageNUm; i++) {
            if (pages.contains("" + i)) {
                pageList.add(i);
            }
        }
        // Copied into a primitive array because j takes int[].
        int[] page = new int[pageList.size()];
        for (int index = 0; index < pageList.size(); index++) {
            page[index] = pageList.get(index);
        }
        PDFView.b_2 defaultView = binding.yozoPdfView.z(new File(path));
        defaultView.j(page);
        defaultView.d(this);
        defaultView.a(true);
        defaultView.l(new a(getContext()));
        defaultView.m(10);
        defaultView.k(password);
        defaultView.c(this);
        defaultView.g(this);
        defaultView.f(this);
        defaultView.h(this);
        defaultView.e(this);
        defaultView.i(this);
        defaultView.b();
        return pageList;
    }

}
