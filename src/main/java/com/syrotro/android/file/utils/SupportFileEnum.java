/*
 * Groups file extensions by kind. Each constant holds a map from lowercase extension to a FileInfo
 * built with FileInfo.convertInfo(typeCode, extension, true). SupportFileFormatUtil picks one or
 * several of these maps by request code and merges or filters them. The maps are built once when
 * the enum loads, and getHashMap hands out the same instance every time, so a caller that mutates
 * it changes the table for everyone.
 */
package com.syrotro.android.file.utils;

import com.syrotro.android.file.object.bo.FileInfo;

import java.util.HashMap;

/**
 * 支持的文件类型枚举
 */
public enum SupportFileEnum {
    /**
     * Double-brace initialisation: each map is an anonymous HashMap subclass whose instance block
     * fills it. Every entry in this group stores type code 1.
     */
    wp(new HashMap<String, FileInfo>() {
        {
            put("doc", FileInfo.convertInfo(1, "doc", true));
            put("docx", FileInfo.convertInfo(1, "docx", true));
            put("dotx", FileInfo.convertInfo(1, "dotx", true));
            put("dot", FileInfo.convertInfo(1, "dot", true));
            put("wpt", FileInfo.convertInfo(1, "wpt", true));
            put("wps", FileInfo.convertInfo(1, "wps", true));
            put("docm", FileInfo.convertInfo(1, "docm", true));
            put("dotm", FileInfo.convertInfo(1, "dotm", true));
            put("rtf", FileInfo.convertInfo(1, "rtf", true));
        }
    }),
    /**
     * Every entry in this group stores type code 2.
     */
    ss(new HashMap<String, FileInfo>() {
        {
            put("xls", FileInfo.convertInfo(2, "xls", true));
            put("xlsx", FileInfo.convertInfo(2, "xlsx", true));
            put("xlt", FileInfo.convertInfo(2, "xlt", true));
            put("xltx", FileInfo.convertInfo(2, "xltx", true));
            put("et", FileInfo.convertInfo(2, "et", true));
            put("ett", FileInfo.convertInfo(2, "ett", true));
            put("csv", FileInfo.convertInfo(2, "csv", true));
            put("xlsm", FileInfo.convertInfo(2, "xlsm", true));
        }
    }),
    /**
     * Stores type code 4. The codes of wp, ss, pg, pdf and txt (1, 2, 4, 8, 16) are distinct
     * powers of two.
     */
    pg(new HashMap<String, FileInfo>() {
        {
            put("ppt", FileInfo.convertInfo(4, "ppt", true));
            put("pptx", FileInfo.convertInfo(4, "pptx", true));
            put("pps", FileInfo.convertInfo(4, "pps", true));
            put("ppsx", FileInfo.convertInfo(4, "ppsx", true));
            put("dpt", FileInfo.convertInfo(4, "dpt", true));
            put("dps", FileInfo.convertInfo(4, "dps", true));
            put("pot", FileInfo.convertInfo(4, "pot", true));
            put("potx", FileInfo.convertInfo(4, "potx", true));
            put("pptm", FileInfo.convertInfo(4, "pptm", true));
            put("potm", FileInfo.convertInfo(4, "potm", true));
            put("ppsm", FileInfo.convertInfo(4, "ppsm", true));
        }
    }),
    /**
     * Stores type code 128, the same as audio and eio, while getFormatMap requests this group with
     * code 33.
     */
    photo(new HashMap<String, FileInfo>() {
        {
            put("png", FileInfo.convertInfo(128, "png", true));
            put("jpg", FileInfo.convertInfo(128, "jpg", true));
            put("jpeg", FileInfo.convertInfo(128, "jpeg", true));
            put("bmp", FileInfo.convertInfo(128, "bmp", true));
            put("gif", FileInfo.convertInfo(128, "gif", true));
        }
    }),
    /**
     * Stores 36, the same code getFormatMap uses for this group. No key holds a dot except
     * "tar.gz", which an exact-match lookup finds only when given "tar.gz" whole.
     */
    zip(new HashMap<String, FileInfo>() {
        {
            put("zip", FileInfo.convertInfo(36, "zip", true));
            put("jar", FileInfo.convertInfo(36, "jar", true));
            put("rar", FileInfo.convertInfo(36, "rar", true));
            put("7z", FileInfo.convertInfo(36, "7z", true));
            put("tar", FileInfo.convertInfo(36, "tar", true));
            put("tar.gz", FileInfo.convertInfo(36, "tar.gz", true));
            put("gz", FileInfo.convertInfo(36, "gz", true));
        }
    }),
    /**
     * Only mp3. It stores 128, while getFormatMap requests this group with code 34.
     */
    audio(new HashMap<String, FileInfo>() {
        {
            put("mp3", FileInfo.convertInfo(128, "mp3", true));
        }
    }),
    pdf(new HashMap<String, FileInfo>() {
        {
            put("pdf", FileInfo.convertInfo(8, "pdf", true));
        }
    }),
    /**
     * Plain-text and source extensions with type code 16. Single-letter keys such as "c", "h" and
     * "s" match only that exact extension.
     */
    txt(new HashMap<String, FileInfo>() {
        {
            put("txt", FileInfo.convertInfo(16, "txt", true));
            put("log", FileInfo.convertInfo(16, "log", true));
            put("lrc", FileInfo.convertInfo(16, "lrc", true));
            put("c", FileInfo.convertInfo(16, "c", true));
            put("cpp", FileInfo.convertInfo(16, "cpp", true));
            put("h", FileInfo.convertInfo(16, "h", true));
            put("asm", FileInfo.convertInfo(16, "asm", true));
            put("s", FileInfo.convertInfo(16, "s", true));
            put("java", FileInfo.convertInfo(16, "java", true));
            put("asp", FileInfo.convertInfo(16, "asp", true));
            put("bat", FileInfo.convertInfo(16, "bat", true));
            put("bas", FileInfo.convertInfo(16, "bas", true));
            put("prg", FileInfo.convertInfo(16, "prg", true));
            put("cmd", FileInfo.convertInfo(16, "cmd", true));
        }
    }),
    /**
     * Requested with code 32 in getFormatMap, but each entry stores 128.
     */
    eio(new HashMap<String, FileInfo>() {
        {
            put("eio", FileInfo.convertInfo(128, "eio", true));
        }
    });

    private final HashMap<String, FileInfo> hashMap;

    SupportFileEnum(HashMap<String, FileInfo> hashMap) {
        this.hashMap = hashMap;
    }

    public HashMap<String, FileInfo> getHashMap() {
        return hashMap;
    }
}
