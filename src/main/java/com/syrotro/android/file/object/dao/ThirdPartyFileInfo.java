package com.syrotro.android.file.object.dao;

import org.litepal.crud.LitePalSupport;

/**
 * A file that another app shared by content uri, kept as its id (value: an MD5 of the uri) and the
 * path of the local copy.
 */
public class ThirdPartyFileInfo extends LitePalSupport {

    private String value;

    private String path;

    public ThirdPartyFileInfo() {
    }

    public ThirdPartyFileInfo(String value, String path) {
        this.value = value;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
