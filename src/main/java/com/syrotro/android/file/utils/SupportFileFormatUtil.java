/*
 * Answers questions about extensions using the SupportFileEnum tables: which type code an
 * extension has, which extensions a request code covers, and whether an extension is supported.
 * getFormatMap turns a request code into a map, getSupportMap filters that map by the support
 * flag, and getDataBaseSelectString turns the result into a SQL condition on the _data column.
 * Lookups compare keys exactly and strip no dot.
 */
package com.syrotro.android.file.utils;

import com.syrotro.android.file.object.bo.FileInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SupportFileFormatUtil {


    public static int convertFileType(String fileType) {
        // Code 40 merges wp, ss, pg, pdf, txt and eio but not photo, zip or audio, so "docx" gives
        // 1 while "png" falls through to 128.
        HashMap<String, FileInfo> formats = getFormatMap(40);
        // The lookup is case-sensitive, so "DOCX" finds nothing and also yields 128.
        FileInfo fileInfo = formats.get(fileType);
        if (fileInfo == null) {
            return 128;
        }
        return fileInfo.getFileType();
    }

    public static String getDataBaseSelectString (int type) {
        HashMap<String, FileInfo> fileInfoHashMap = getSupportMap(type);
        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String, FileInfo>> entries = fileInfoHashMap.entrySet();
        // HashMap iteration order is unspecified, so the order of the OR terms may vary. An empty
        // map yields an empty string. For {doc, pdf} the result is "_data LIKE '%.doc' or _data
        // LIKE '%.pdf'" in either order.
        for (Map.Entry<String, FileInfo> entry : entries) {
            if (builder.length() > 0) {
                builder.append(" or ");
            }
            builder.append("_data");
            builder.append(" LIKE '%.");
            builder.append(entry.getKey());
            builder.append("'");
        }
        return builder.toString();
    }

    public static HashMap<String, FileInfo> getFormatMap(int type) {
        // For a single-group code, data is set and the enum's own map is returned as is. Codes 40
        // and 127 fill the fresh map. Any other code, such as 3, returns the fresh empty map.
        SupportFileEnum data = null;
        HashMap<String, FileInfo> map = new HashMap<>();
        switch (type) {
            case 1:
                data = SupportFileEnum.wp;
                break;
            case 2:
                data = SupportFileEnum.ss;
                break;
            case 4:
                data = SupportFileEnum.pg;
                break;
            case 8:
                data = SupportFileEnum.pdf;
                break;
            case 16:
                data = SupportFileEnum.txt;
                break;
            case 32:
                data = SupportFileEnum.eio;
                break;
            case 33:
                data = SupportFileEnum.photo;
                break;
            case 34:
                data = SupportFileEnum.audio;
                break;
            case 36:
                data = SupportFileEnum.zip;
                break;
            case 40:
                // putAll lets a later group overwrite an earlier one on a shared key; the groups
                // here share none.
                map.putAll(SupportFileEnum.wp.getHashMap());
                map.putAll(SupportFileEnum.ss.getHashMap());
                map.putAll(SupportFileEnum.pg.getHashMap());
                map.putAll(SupportFileEnum.pdf.getHashMap());
                map.putAll(SupportFileEnum.txt.getHashMap());
                map.putAll(SupportFileEnum.eio.getHashMap());
                break;
            case 127:
                map.putAll(SupportFileEnum.wp.getHashMap());
                map.putAll(SupportFileEnum.ss.getHashMap());
                map.putAll(SupportFileEnum.pg.getHashMap());
                map.putAll(SupportFileEnum.pdf.getHashMap());
                map.putAll(SupportFileEnum.photo.getHashMap());
                map.putAll(SupportFileEnum.txt.getHashMap());
                map.putAll(SupportFileEnum.zip.getHashMap());
                map.putAll(SupportFileEnum.eio.getHashMap());
                map.putAll(SupportFileEnum.audio.getHashMap());
                break;
        }
        if (data != null) {
            map = data.getHashMap();
        }
        return map;
    }

    public static boolean isSupportAllOfficeFormat(String fileName) {
        // The 7 is only a capacity hint, and the merged map holds far more entries. eio and audio
        // are left out.
        HashMap<String, FileInfo> allOffice = new HashMap<>(7);
        allOffice.putAll(SupportFileEnum.wp.getHashMap());
        allOffice.putAll(SupportFileEnum.ss.getHashMap());
        allOffice.putAll(SupportFileEnum.pg.getHashMap());
        allOffice.putAll(SupportFileEnum.pdf.getHashMap());
        allOffice.putAll(SupportFileEnum.txt.getHashMap());
        allOffice.putAll(SupportFileEnum.zip.getHashMap());
        allOffice.putAll(SupportFileEnum.photo.getHashMap());
        return isSupportFormat(allOffice, fileName);
    }

    public static HashMap<String, FileInfo> getSupportMap(int type) {
        HashMap<String, FileInfo> map = getFormatMap(type);
        HashMap<String, FileInfo> supportMap = new HashMap<>();
        for (Map.Entry<String, FileInfo> entry : map.entrySet()) {
            if (entry.getValue().isSupport()) {
                supportMap.put(entry.getKey(), entry.getValue());
            }
        }
        return supportMap;
    }

    public static boolean isSupportFormat(int type, String fileName) {
        HashMap<String, FileInfo> map = getFormatMap(type);
        return isSupportFormat(map, fileName);
    }

    public static boolean isSupportFormat(HashMap<String, FileInfo> map, String fileName) {
        Set<Map.Entry<String, FileInfo>> entries = map.entrySet();
        for (Map.Entry<String, FileInfo> entry : entries) {
            // Compares the whole lowercased argument with each key, so the argument must be an
            // extension: "DOCX" matches "docx", but "report.docx" matches nothing and returns
            // false. A null argument throws NullPointerException.
            if (fileName.toLowerCase().equals(entry.getKey())) {
                return entry.getValue().isSupport();
            }
        }
        return false;
    }
}
