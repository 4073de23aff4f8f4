/*
 * Plain model for one font entry with a numeric id, two name strings, a download URL and a file
 * MD5, each read and written through a getter and setter, extending SerializableModel.
 */
package com.syrotro.vivo.net.object;

import com.syrotro.architecture.SerializableModel;

public class LackFontBean extends SerializableModel {

    /**
     * A primitive int, so an id never set reads as 0.
     */
    private int id;
    private String fontName;
    private String fontNameZh;
    private String downloadUrl;
    private String fileMd5;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFontNameZh() {
        return fontNameZh;
    }

    public int getId() {
        return id;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontNameZh(String fontNameZh) {
        this.fontNameZh = fontNameZh;
    }

    public void setId(int id) {
        this.id = id;
    }
}
