package com.syrotro.android.file;

/**
 * Implemented by record models to expose a display name.
 */
public interface OfficeFileNameView {
    /**
     * 文件名称
     *
     * 文件名称不要携带扩展名，因为需要根据文件的真正类型来降低一些类型错误导致的问题
     * 请在RecordModel中实现这个方法依据filePath = /abc/123/789.docx 最好获得 name = 789
     * @return String
     */
    String getName();
}
