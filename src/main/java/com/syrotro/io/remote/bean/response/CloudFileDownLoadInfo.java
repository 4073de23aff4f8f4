package com.syrotro.io.remote.bean.response;

/**
 * Where a cloud file is downloaded from: the download address (path) and the file's name.
 */
public class CloudFileDownLoadInfo {
    private String path;
    private String name;

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
