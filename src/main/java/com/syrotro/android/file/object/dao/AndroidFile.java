/*
 * A LitePal-persisted row describing one document: path, format code, origin code and modification
 * time. It is built only through the static methods of Builder, each fixing the origin code. Like
 * OfficeFileBO, the private constructor stats the file and parses the suffix after the last dot.
 */
package com.syrotro.android.file.object.dao;

import com.syrotro.android.file.object.bo.OfficeFileBO;
import com.syrotro.android.file.utils.SupportFileFormatUtil;

import java.io.File;

import org.litepal.crud.LitePalSupport;

/**
 * desc   : Office文件数据库数据对象
 */
public class AndroidFile extends LitePalSupport implements Do, Cloneable {
    /**
     * LitePal treats a long field named id as the table's primary key.
     */
    private long id;
    private final String filePath;//文件地址
    private final int fileType;//支持的文件类型
    private final int sourceType;//文件来源类型
    private long lastModified;//文件最后修改时间

    /**
     * If nothing exists at filePath, lastModified keeps its default of 0.
     */
    private AndroidFile(String filePath, int sourceType) {
        this.filePath = filePath;
        File file = new File(filePath);
        if (file.exists()) {
            this.lastModified = file.lastModified();
        }
        // With no dot in the path, lastIndexOf gives -1, so the whole path is converted. "a/b.pdf"
        // converts "pdf".
        this.fileType = SupportFileFormatUtil.convertFileType(filePath.substring(filePath.lastIndexOf(".") + 1));
        this.sourceType = sourceType;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public long getId() {
        return id;
    }

    public long getLastModified() {
        return lastModified;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * Each factory differs only in the SourceType code it records.
     */
    public static class Builder {

        public static AndroidFile fromHome(String filePath) {
            return new AndroidFile(filePath, OfficeFileBO.SourceType.HOME);
        }

        public static AndroidFile fromRecent(String filePath) {
            return new AndroidFile(filePath, OfficeFileBO.SourceType.RECENT);
        }

        public static AndroidFile fromTrash(String filePath) {
            return new AndroidFile(filePath, OfficeFileBO.SourceType.TRASH);
        }

        /**
         * Builds from a browsing record's display path, and always tags the source as HOME
         * whatever the record's own type.
         */
        public static AndroidFile from(FileRecordModel fileRecordModel) {
            return new AndroidFile(fileRecordModel.getDisplayPath(), OfficeFileBO.SourceType.HOME);
        }

        public static AndroidFile fromSearch(String filePath) {
            return new AndroidFile(filePath, OfficeFileBO.SourceType.SEARCH);
        }
    }

}
