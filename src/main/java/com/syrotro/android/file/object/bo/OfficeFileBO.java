/*
 * Wraps one document's path with its format code, origin code and last-modified time, for display.
 * Both createFrom factories go through a single private constructor. That constructor reads the
 * modification time from the file system and derives the format code from the text after the last
 * dot in the path. The static filters hand format checks and cache-directory checks to helper
 * classes.
 */
package com.syrotro.android.file.object.bo;

import androidx.documentfile.provider.DocumentFile;

import com.syrotro.android.file.AndroidFileModule;
import com.syrotro.android.file.OfficeFileNameView;
import com.syrotro.android.file.utils.SupportFileFormatUtil;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * desc   : Office文件业务对象
 * 包含Office文件信息，更多的是为了做展示用，不做为文件的逻辑判断使用
 */
public class OfficeFileBO implements Bo, Cloneable, OfficeFileNameView {

    /**
     * RecordType and SourceType have SOURCE retention, so they only guide int arguments at compile
     * time. Their values are plain ints stored in fields such as sourceType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RecordType {
        int OPEN = 0;
        int STAR = 1;
        int SHARED = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceType {
        //默认来源，跟随上一个，或者自探寻
        int NONE = -1;
        int HOME = 0;//HOME直接点击文件来源
        int TRASH = 1;//废纸篓
        int FOCUS = 2;//专注模式
        int RECENT = 3;//最近
        int SEARCH = 4;//搜索界面
        int SHARE = 5;//外部分享的文件
    }

    /**
     * None of these fields has a setter. filePath, fileType and sourceType are final and fixed
     * once the constructor returns.
     */
    private final String filePath;//文件地址
    private final Integer fileType;//支持的文件类型
    private final Integer sourceType;    //文件来源类型
    private Long lastModified;//文件最后修改时间

    /**
     * When no file exists at the path, lastModified stays null and getLastModified reports 0
     * instead.
     */
    private OfficeFileBO(String filePath, int sourceType) {
        this.filePath = filePath;
        File file = new File(filePath);
        if (file.exists()) {
            this.lastModified = file.lastModified();
        }
        // lastIndexOf returns -1 when the path has no dot, so substring(0) passes the whole path.
        // For "docs/report.docx" it passes "docx".
        this.fileType = SupportFileFormatUtil.convertFileType(filePath.substring(filePath.lastIndexOf(".") + 1));
        this.sourceType = sourceType;
    }

    public static OfficeFileBO createFrom(File file, @OfficeFileBO.SourceType int sourceType) {
        return new OfficeFileBO(file.getPath(), sourceType);
    }

    /**
     * This factory stores the DocumentFile's URI string as the path, and the source is always
     * HOME.
     */
    public static OfficeFileBO createFrom(DocumentFile documentFile) {
        return new OfficeFileBO(documentFile.getUri().toString(), OfficeFileBO.SourceType.HOME);
    }

    /**
     * 根据Office的文件格式名称，做有效性过滤
     *
     * @param suffixName 文件格式名称
     * @return true：支持的Office格式；false：其他
     */
    public static boolean fileSuffixFilter(String suffixName) {
        return SupportFileFormatUtil.isSupportAllOfficeFormat(suffixName);
    }

    /**
     * 根据文件绝对路径做缓存目录排除过滤
     *
     * @param absolutePath 绝对路径
     * @return true：会话/文档缓存目录；false：其他
     */
    public static boolean cacheFileFilter(String absolutePath) {
        return AndroidFileModule.getOfficeFileUtil().cacheFileFilter(absolutePath);
    }

    public File getFile() {
        return new File(filePath);
    }

    public String getFilePath() {
        return filePath;
    }

    public Integer getFileType() {
        return fileType;
    }

    /**
     * A null time, meaning no file existed when the object was built, becomes 0L.
     */
    public long getLastModified() {
        return lastModified == null ? 0L : lastModified;
    }

    @Override
    public String getName() {
        // The name is the text after the last separator in filePath, computed fresh on every call.
        return getFile().getName();
    }

    public int getSourceType() {
        return sourceType;
    }

    @Override
    public String toString() {
        return "OfficeFileBO{" +
                "filePath='" + filePath + '\'' +
                ", fileType=" + fileType +
                ", sourceType=" + sourceType +
                ", lastModified=" + lastModified +
                '}';
    }

}
