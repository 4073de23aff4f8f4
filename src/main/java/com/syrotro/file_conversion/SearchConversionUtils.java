/*
 * Result codes placed in conversion replies: zero means success, and each negative value marks the
 * stage that failed, from copying the source URI to a cache file through text extraction to
 * publishing the output file as a URI.
 */
package com.syrotro.file_conversion;

public class SearchConversionUtils {
    public static final int CODE_RESULT_SUCCESS_CONVERSION = 0;

    /*解析失败*/
    public static final int CODE_RESULT_ERROR_FAIL = -5020;

    /*Pdf文件密码错误*/
    public static final int CODE_RESULT_ERROR_PASSWORD = -5002;

    /*文件类型错误*/
    public static final int CODE_RESULT_ERROR_TYPE = -5003;

    /*从Uri拷贝到cache目录错误*/
    public static final int CODE_RESULT_ERROR_URI_TO_TEMP = -5004;

    /*提取文件内容到临时文件错误*/
    public static final int CODE_RESULT_ERROR_CONTENT_TO_TEMP = -5005;

    /*从Temp目录产生的新文件Uri错误*/
    public static final int CODE_RESULT_ERROR_TEMP_TO_URI = -5006;
}
