/*
 * Turns the user's page range choice into zero-based page indices for printing. isStringIllegal
 * parses a typed range such as "1,3-5" into pageRangeList, calling getPageLists for each dash
 * part. setSelectedPages then combines pageRange (1 all pages, 2 the typed list, 3 the current
 * page) with printRange (0 every page, 1 even page numbers, 2 odd page numbers), reading the page
 * count and current index from MainApp. For the typed choice, pageRangeList must be filled before
 * setSelectedPages is asked for indices.
 */
package com.syrotro.office_prints.ui_phone;

import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office_prints.BaseFullScreenDialog;
import com.syrotro.office_prints.utils.StringOperation;

import emo.main.MainApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class PrintBaseFragment extends BaseFullScreenDialog {
    protected List<String> pageRangeList = new ArrayList<>();
    /**
     * 1 means all pages, as in the first case of setSelectedPages, and printRange 0 below means
     * every page.
     */
    protected int pageRange = 1;
    protected int size = 0;
    protected int direction = 1;
    protected int printRange = 0;
    protected boolean isNeedCreate = true;
    protected File pdfFile;

    /**
     * Adds every page number between the two ends of a split "a-b" part in ascending order,
     * whichever end is larger, so "7-4" adds 4, 5, 6 and 7, and numbers already listed are
     * skipped. The array needs at least two elements and both must parse as ints, or the exception
     * reaches the caller.
     */
    protected void getPageLists(String[] arrays) {
        int start = Integer.parseInt(arrays[0]);
        int end = Integer.parseInt(arrays[1]);
        if (start < end) {
            for (int i = 0; i < (end - start + 1); i++) {
                if (!pageRangeList.contains("" + (start + i))) {
                    pageRangeList.add(("" + (start + i)));
                }
            }
        } else if (start > end) {
            for (int i = 0; i < (start - end + 1); i++) {
                if (!pageRangeList.contains("" + (end + i))) {
                    pageRangeList.add(("" + (end + i)));
                }
            }
        } else {
            // Equal ends, such as "3-3", add the first text once.
            if (!pageRangeList.contains("" + (start))) {
                pageRangeList.add(arrays[0]);
            }
        }
    }

    /**
     * Despite its name, rebuilds pageRangeList from the whole entry rather than judging it. Comma
     * parts that isNumeric accepts are added once each and other parts go through getPageLists, so
     * "1,3-5,3" gives 1, 3, 4, 5.
     */
    protected void isStringIllegal(String string) {
        pageRangeList.clear();
        if (string.contains(",")) {
            String[] splits = string.split(",");
            for (String s : splits) {
                if (!StringOperation.isNumeric(s)) {
                    getPageLists(s.split("-"));
                } else {
                    if (!pageRangeList.contains(s)) {
                        pageRangeList.add(s);
                    }
                }
            }
        } else if (string.contains("-")) {
            getPageLists(string.split("-"));
        } else {
            // An entry with neither comma nor dash is added as it stands.
            pageRangeList.add(string);
        }
    }

    protected ArrayList<Integer> setSelectedPages() {
        ArrayList<Integer> selectedPages = new ArrayList<>();
        // Copy of pageRangeList without duplicates, kept in first-seen order.
        List<String> r = new ArrayList<>();
        switch (pageRange) {
            case 1:
                switch (printRange) {
                    // Zero-based indices 0, 2, 4 are page numbers 1, 3, 5, so case 2 picks odd
                    // page numbers and case 1 even ones, matching the typed-range branch.
                    case 2:
                        for (int i = 0; i < MainApp.getInstance().getPageCount(); i += 2) {
                            selectedPages.add(i);
                        }
                        break;
                    case 1:
                        for (int i = 1; i < MainApp.getInstance().getPageCount(); i += 2) {
                            selectedPages.add(i);
                        }
                        break;
                    case 0:
                        for (int i = 0; i < MainApp.getInstance().getPageCount(); i++) {
                            selectedPages.add(i);
                        }
                        break;
                }
                break;
            case 2:
                for (String pageNo : pageRangeList) {
                    if (!r.contains(pageNo)) {
                        r.add(pageNo);
                    }
                }
                // Typed numbers are one-based, so page k becomes index k - 1. With 1, 3, 4, 5,
                // case 1 yields [3], case 2 yields [0, 2, 4] and case 0 yields [0, 2, 3, 4].
                switch (printRange) {
                    case 1:
                        for (int i = 0; i < r.size(); i++) {
                            int k = Integer.parseInt(r.get(i));
                            if (k % 2 == 0) {
                                selectedPages.add(k - 1);
                            }
                        }
                        break;
                    case 2:
                        for (int i = 0; i < r.size(); i++) {
                            int k = Integer.parseInt(r.get(i));
                            if (k % 2 == 1) {
                                selectedPages.add(k - 1);
                            }
                        }
                        break;
                    case 0:
                        for (int i = 0; i < r.size(); i++) {
                            selectedPages.add(Integer.parseInt(r.get(i)) - 1);
                        }
                        break;
                }
                break;
            case 3:
                selectedPages.add(MainApp.getInstance().getCurrentPageIndex());
                break;
        }

        // Any pageRange other than 1, 2 or 3 returns an empty list.
        return selectedPages;
    }

    protected void showToast(String message) {
        ToastUtil.show(message, 2000);
    }
}
