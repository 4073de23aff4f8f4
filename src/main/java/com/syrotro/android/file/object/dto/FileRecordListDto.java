package com.syrotro.android.file.object.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The records of one file (GET_FILE_RECORD_INFO's answer), as a JSON object with a "records" list.
 */
public class FileRecordListDto implements Dto {
	@SerializedName("records")
	private final List<FileRecordDto> records;

	public FileRecordListDto(List<FileRecordDto> records) {
		this.records = records;
	}
}
