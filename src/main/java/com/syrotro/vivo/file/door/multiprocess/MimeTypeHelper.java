/*
 * Lookup table from MIME type strings to file extensions, filled once in the constructor and
 * returned as a map. Keys match exactly and case-sensitively, so a type that differs only in
 * letter case finds no entry.
 */
package com.syrotro.vivo.file.door.multiprocess;

import java.util.HashMap;
import java.util.Map;

class MimeTypeHelper {
    /**
     * Many keys share one value, e.g. three Word types all give .doc, so the map cannot be
     * inverted to find a single type for an extension.
     */
    private Map<String, String> hashMap = new HashMap<>();

    public MimeTypeHelper() {
        initTypeData();
    }

    /**
     * Each key is put only once, so insertion order has no effect. The four macro-enabled Excel
     * types all map to .xltx and the two macro-enabled PowerPoint types map to .pptx.
     */
    private void initTypeData() {
        hashMap.put("application/pdf", ".pdf");
        hashMap.put("text/plain", ".txt");

        //wps支持
        hashMap.put("application/wps", ".wps");
        hashMap.put("application/wpss", ".wpss");
        hashMap.put("application/et", ".et");
        hashMap.put("application/ets", ".ets");
        hashMap.put("application/dps", ".dps");
        hashMap.put("application/dpss", ".dpss");
        hashMap.put("application/dpt", ".dpt");
        hashMap.put("application/wpt", ".wpt");
        hashMap.put("application/ett", ".ett");

        //ms 支持
        hashMap.put("application/msword",".doc");
        hashMap.put("application/ms-word",".doc");
        hashMap.put("application/vnd.ms-word",".doc");
        hashMap.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document",".docx");
        hashMap.put("application/vnd.openxmlformats-officedocument.wordprocessingml.template",".docx");
        hashMap.put("application/mspowerpoint",".ppt");
        hashMap.put("application/ms-powerpoint",".ppt");
        hashMap.put("application/vnd.ms-powerpoint",".ppt");
        hashMap.put("application/vnd.ms-powerpoint.presentation.macroEnabled.12",".pptx");
        hashMap.put("application/vnd.ms-powerpoint.slideshow.macroEnabled.12",".pptx");
        hashMap.put("application/vnd.openxmlformats-officedocument.presentationml.presentation",".pptx");
        hashMap.put("application/vnd.openxmlformats-officedocument.presentationml.template",".pptx");
        hashMap.put("application/vnd.openxmlformats-officedocument.presentationml.slideshow",".pptx");
        hashMap.put("application/msexcel",".xls");
        hashMap.put("application/ms-excel",".xls");
        hashMap.put("application/vnd.ms-excel",".xls");
        hashMap.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",".xlsx");
        hashMap.put("application/vnd.openxmlformats-officedocument.spreadsheetml.template",".xlsx");
        hashMap.put("application/vnd.ms-excel.sheet.binary.macroenabled.12",".xltx");
        hashMap.put("application/vnd.ms-excel.template.macroenabled.12",".xltx");
        hashMap.put("application/vnd.ms-excel.sheet.macroEnabled.12",".xltx");
        hashMap.put("application/vnd.ms-excel.addin.macroEnabled.12",".xltx");
    }
    /**
     * Returns the field itself rather than a copy, so a put or remove by a caller changes later
     * lookups on this instance.
     */
    public Map<String, String> getHashMap() {
        return hashMap;
    }
}
