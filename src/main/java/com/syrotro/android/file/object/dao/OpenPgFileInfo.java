/*
 * A LitePal row recording reading position for another document kind: file name, page, fractional
 * vertical scroll and close time. All members are plain accessors.
 */
package com.syrotro.android.file.object.dao;

import org.litepal.crud.LitePalSupport;

public class OpenPgFileInfo extends LitePalSupport {

    private String fileName;

    private int page;

    /**
     * This is a float, so sub-unit scroll positions survive a save, unlike the int offset in
     * OpenPdfFileInfo.
     */
    private float scrollY;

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

    public float getScrollY() {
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

    public void setScrollY(float scrollY) {
        this.scrollY = scrollY;
    }
}
