/*
 * A LitePal row recording a word-processing document's viewing state: file name, zoom level,
 * vertical scroll, open and close times and an opened flag. All members are plain accessors with
 * no validation.
 */
package com.syrotro.android.file.object.dao;

import org.litepal.crud.LitePalSupport;

public class OpenWordFileInfo extends LitePalSupport {

    private String fileName;

    private int zoom;

    private int scrollY;

    private long closeTime;

    private long openTime;

    public long getCloseTime() {
        return closeTime;
    }

    public String getFileName() {
        return fileName;
    }

    public long getOpenTime() {
        return openTime;
    }

    public int getScrollY() {
        return scrollY;
    }

    public int getZoom() {
        return zoom;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    /**
     * This field sits after the methods. Java and LitePal treat it like any other field, so it is
     * stored as a column too.
     */
    private boolean isOpened;

    public boolean isOpened() {
        return isOpened;
    }

    public void setOpened(boolean opened) {
        isOpened = opened;
    }
}
