package com.syrotro.io.model;

import org.litepal.crud.LitePalSupport;

/**
 * A folder the user keeps among the common folders; folderId orders them (LocalDataSourceImpl).
 */
public class CommonFolderInfo extends LitePalSupport {
    private int folderId;

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }
}
