/*
 * Serializable holder that pairs a root path with the FileModel entries under it; both fields stay
 * null until they are set.
 */
package com.syrotro.io.model;

import java.io.Serializable;
import java.util.List;

public class CouldFileList implements Serializable {
    private String rootPath;
    private List<FileModel> list;

    public List<FileModel> getList() {
        return list;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setList(List<FileModel> list) {
        this.list = list;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }
}
