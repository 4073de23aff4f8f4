/*
 * Copies the path, record type and record time out of a FileRecordModel into final fields. Their
 * Gson names are fixed, so the JSON keys stay the same even if the fields are renamed.
 */
package com.syrotro.android.file.object.dto;

import com.google.gson.annotations.SerializedName;
import com.syrotro.android.file.object.dao.FileRecordModel;

public class FileRecordDto implements Dto {
	@SerializedName("displayPath")
	private final String displayPath;
	@SerializedName("recordType")
	private final int recordType;
	@SerializedName("recordTime")
	private final long recordTime;
	
	/**
	 * Reads the model once, so later changes to the model do not reach this object.
	 */
	public FileRecordDto(FileRecordModel model) {
		this.displayPath = model.getDisplayPath();
		this.recordType = model.getRecordTypeInt();
		this.recordTime = model.getRecordTime();
	}
	
	@Override
	public String toString() {
		return "FileRecordDto{" +
				"displayPath='" + displayPath + '\'' +
				", recordType=" + recordType +
				", recordTime=" + recordTime +
				'}';
	}
}
