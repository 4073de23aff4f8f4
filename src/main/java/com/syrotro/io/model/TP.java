package com.syrotro.io.model;

/**
 * A template file as FileModel(TP) reads it: its name, local path and creation time.
 */
public class TP {
    public String name;
    public String localPath;
    public String createTime;
}
