/*
 * A LitePal row recording where a PDF was left: file name, page, integer vertical scroll offset
 * and close time. All members are plain accessors with no checks.
 */
package com.syrotro.android.file.object.dao;

import org.litepal.crud.LitePalSupport;

public class OpenPdfFileInfo extends LitePalSupport {

    private String fileName;

    private int page;

    /**
     * The scroll offset is an int here, while OpenPgFileInfo stores it as a float.
     */
    private int scrollY;

    private long closeTime;

    public long getCloseTime() {
        return closeTime;
    }

    public String getFileName() {
        return fileName;
    }

    public int getPage() {
        return page;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }
}
