/*
 * Builds a fixed lookup table from MIME type strings to file extensions with a leading dot. The
 * constructor fills it once, and getHashMap hands out that same map for callers to look up an
 * extension by exact type string.
 */
package com.syrotro.multiprocess;

import java.util.HashMap;
import java.util.Map;

public class MimeTypeHelper {

    /**
     * Keys are MIME type strings and values are extensions such as ".doc". Keys are matched by
     * exact, case-sensitive string equality.
     */
    private Map<String, String> hashMap = new HashMap<String, String>();
    /**
     * Fills the table in the constructor, so the map is never empty once an instance exists.
     */
    public MimeTypeHelper() {
        initTypeData();
    }

    private void initTypeData() {
        hashMap.put("application/pdf", ".pdf");
        hashMap.put("text/plain", ".txt");
        hashMap.put("application/wps", ".wps");
        hashMap.put("application/wpss", ".wpss");
        hashMap.put("application/et", ".et");
        hashMap.put("application/ets", ".ets");
        hashMap.put("application/dps", ".dps");
        hashMap.put("application/dpss", ".dpss");
        hashMap.put("application/dpt", ".dpt");
        hashMap.put("application/wpt", ".wpt");
        hashMap.put("application/ett", ".ett");
        // Three spellings of the Word type all yield ".doc", so a lookup succeeds for any of them.
        hashMap.put("application/msword", ".doc");
        hashMap.put("application/ms-word", ".doc");
        hashMap.put("application/vnd.ms-word", ".doc");
        hashMap.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx");
        hashMap.put("application/vnd.openxmlformats-officedocument.wordprocessingml.template", ".docx");
        hashMap.put("application/mspowerpoint", ".ppt");
        hashMap.put("application/ms-powerpoint", ".ppt");
        hashMap.put("application/vnd.ms-powerpoint", ".ppt");
        // Macro-enabled, slideshow and template PowerPoint types all yield ".pptx", so the
        // returned extension does not tell these variants apart.
        hashMap.put("application/vnd.ms-powerpoint.presentation.macroEnabled.12", ".pptx");
        hashMap.put("application/vnd.ms-powerpoint.slideshow.macroEnabled.12", ".pptx");
        hashMap.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", ".pptx");
        hashMap.put("application/vnd.openxmlformats-officedocument.presentationml.template", ".pptx");
        hashMap.put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", ".pptx");
        hashMap.put("application/msexcel", ".xls");
        hashMap.put("application/ms-excel", ".xls");
        hashMap.put("application/vnd.ms-excel", ".xls");
        hashMap.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx");
        hashMap.put("application/vnd.openxmlformats-officedocument.spreadsheetml.template", ".xlsx");
        hashMap.put("application/vnd.ms-excel.sheet.binary.macroenabled.12", ".xlsx");
        hashMap.put("application/vnd.ms-excel.template.macroenabled.12", ".xlsx");
        hashMap.put("application/vnd.ms-excel.sheet.macroEnabled.12", ".xlsx");
        hashMap.put("application/vnd.ms-excel.addin.macroEnabled.12", ".xlsx");

        hashMap.put("*/*", ".txt");
    }

    /**
     * Returns the internal map itself, so any change a caller makes is seen by every later lookup
     * through this instance.
     */
    public Map<String, String> getHashMap(){
        return hashMap;
    }
}
