/*
 * A LitePal row holding a single string under the name taskRecord.
 */
package com.syrotro.android.file.object.dao;

import org.litepal.crud.LitePalSupport;

public class TaskRecordInfo extends LitePalSupport {

    private String taskRecord;

    public String getTaskRecord() {
        return taskRecord;
    }

    public void setTaskRecord(String taskRecord) {
        this.taskRecord = taskRecord;
    }
}
