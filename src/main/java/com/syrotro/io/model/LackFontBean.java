/*
 * Plain bean for one font entry: an id, a name, a download URL and an MD5 string for the file,
 * read and written only through its getters and setters.
 */
package com.syrotro.io.model;

public class LackFontBean {

    private String downloadUrl;
    private String fileMd5;
    private String fontName;
    private int id;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getFontName() {
        return fontName;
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

    public void setId(int id) {
        this.id = id;
    }
}
