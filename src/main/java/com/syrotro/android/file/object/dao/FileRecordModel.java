/*
 * A LitePal-persisted browsing record: a display path, a RecordType code and a timestamp in epoch
 * milliseconds. Records are created only by the newRecordModel factories. The two-argument factory
 * stamps the current time, and only the time can change afterwards.
 */
package com.syrotro.android.file.object.dao;

import androidx.annotation.NonNull;

import com.syrotro.android.file.object.bo.OfficeFileBO;

import org.litepal.crud.LitePalSupport;

/**
 * desc   : 文件浏览记录
 */
public class FileRecordModel extends LitePalSupport implements Do {
    private String displayPath;
    private int recordType;
    private long recordTime;

    /**
     * The constructor is private so that new records come from newRecordModel, which fills every
     * field.
     */
    private FileRecordModel() {
    }

    public static FileRecordModel newRecordModel(@NonNull String displayPath, @OfficeFileBO.RecordType int recordType) {
        return newRecordModel(displayPath, recordType, System.currentTimeMillis());
    }

    /**
     * This overload takes an explicit timestamp, which lets a caller supply a stored time instead
     * of now.
     */
    public static FileRecordModel newRecordModel(@NonNull String displayPath, @OfficeFileBO.RecordType int recordType, long recordTime) {
        FileRecordModel model = new FileRecordModel();
        model.displayPath = displayPath;
        model.recordType = recordType;
        model.recordTime = recordTime;
        return model;
    }

    public String getDisplayPath() {
        return displayPath;
    }

    public long getRecordTime() {
        return recordTime;
    }

    /**
     * Returns the code as text: STAR (1) yields "1". Use getRecordTypeInt for comparisons.
     */
    public String getRecordType() {
        return String.valueOf(recordType);
    }

    public int getRecordTypeInt() {
        return recordType;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }
}
