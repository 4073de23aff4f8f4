package com.syrotro.io.model;

/**
 * A file in the cloud recycle bin, as FileModel.create reads it. delTime is "yyyy-MM-dd HH:mm:ss".
 */
public class RecycleFileModel {
    private boolean folder;
    private long size;
    private String name;
    private String fileId;
    private String delTime;

    public boolean isFolder() {
        return folder;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public String getFileId() {
        return fileId;
    }

    public String getDelTime() {
        return delTime;
    }
}
