/*
 * Holds a document's format code, file suffix, support flag and MIME subtype. Most instances are
 * built through convertInfo, which derives the MIME subtype from the format code.
 */
package com.syrotro.android.file.object.bo;

public class FileInfo {

    /**
     * This is the initial value on a new instance until setFileType or convertInfo replaces it.
     */
    private int fileType = 128;
    private String suffix;// 文件后缀名
    private String mimeType;// mime
    private boolean isSupport;// 是否支持


    /**
     * The switch matches exact values only. Code 2 gives "vnd.ms-excel", while 3, 0 or 128 fall to
     * default and leave an empty string. The method stores only the subtype and never a full
     * "type/subtype" MIME string.
     */
    public static FileInfo convertInfo(int fileType, String suffix, boolean isSupport) {
        FileInfo info = new FileInfo();
        info.setFileType(fileType);
        info.setSuffix(suffix);
        info.setSupport(isSupport);
        String mimeType = "";
        switch (fileType) {
            case 1:
                mimeType = "msword";
                break;
            case 2:
                mimeType = "vnd.ms-excel";
                break;
            case 4:
                mimeType = "vnd.ms-powerpoint";
                break;
            case 8:
                mimeType = "pdf";
                break;
            default:
                break;
        }
        info.setMimeType(mimeType);
        return info;
    }

    public int getFileType() {
        return fileType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getSuffix() {
        return suffix;
    }

    public boolean isSupport() {
        return isSupport;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setSupport(boolean support) {
        isSupport = support;
    }
}
