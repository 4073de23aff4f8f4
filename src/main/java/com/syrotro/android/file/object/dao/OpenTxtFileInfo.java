/*
 * A LitePal row recording a text file's reading state: file name, font size, a long read offset,
 * close time and an opened flag. All members are plain accessors.
 */
package com.syrotro.android.file.object.dao;

import org.litepal.crud.LitePalSupport;

public class OpenTxtFileInfo extends LitePalSupport {

    private String fileName;

    private int fontSize;

    /**
     * The offset is a long, so it can index positions beyond the int range.
     */
    private long readOffset;

    private long closeTime;

    private boolean isOpened;

    public long getCloseTime() {
        return closeTime;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public long getReadOffset() {
        return readOffset;
    }

    public boolean isOpened() {
        return isOpened;
    }

    /**
     * This only delegates to LitePalSupport.save and returns its success flag unchanged. It adds
     * no behavior.
     */
    @Override
    public boolean save() {
        return super.save();
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setOpened(boolean opened) {
        isOpened = opened;
    }

    public void setReadOffset(long readOffset) {
        this.readOffset = readOffset;
    }
}
