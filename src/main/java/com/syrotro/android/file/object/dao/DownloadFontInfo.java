package com.syrotro.android.file.object.dao;

import org.litepal.crud.LitePalSupport;

/**
 * Whether the fonts a document lacks were offered for download today: the document's path, the
 * answer (status 1: the download was accepted) and the day ("yyyy-MM-dd").
 */
public class DownloadFontInfo extends LitePalSupport {

    private String path;

    private int status;

    private String time;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
