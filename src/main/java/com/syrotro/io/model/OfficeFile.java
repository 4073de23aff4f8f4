package com.syrotro.io.model;

import com.syrotro.io.IOModule;

import org.litepal.crud.LitePalSupport;

/**
 * A document found on the device by FileRepository's media store scan: its path, its type (a
 * FileType value) and its id. FileDao keeps one row a file in the local database.
 */
public class OfficeFile extends LitePalSupport {
    private int id;
    private String filePath;
    private int fileType;

    public OfficeFile() {
    }

    public OfficeFile(String filePath, int fileType, int id) {
        this.filePath = filePath;
        this.fileType = fileType;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * Whether a suffix (without the dot) is one the scan keeps.
     */
    public static boolean fileSuffixFilter(String suffix) {
        return IOModule.getOfficeFileUtil().fileSuffixFilter(suffix);
    }

    /**
     * Whether a path lies in one of the app's cache folders.
     */
    public static boolean cacheFileFilter(String path) {
        return IOModule.getOfficeFileUtil().cacheFileFilter(path);
    }

    public static int fileExtensionToFileType(String suffix) {
        return IOModule.getOfficeFileUtil().fileExtensionToFileType(suffix);
    }
}
