package com.syrotro.android.file.object.dao;

import org.litepal.crud.LitePalSupport;

/**
 * A file the user made a favourite, by path (one row a path).
 */
public class FileFavoriteInfo extends LitePalSupport {

    private String path;

    public FileFavoriteInfo() {
    }

    public FileFavoriteInfo(String path) {
        this.path = path;
    }
}
