package com.report;

/**
 * getName returns "1" to "7", and SIGN reports "7".
 */
public enum ReportTypeEdit$ExcelMenu {
    BOLD("1"),
    FONT_COLOR("2"),
    FILL("3"),
    AUTO_LINE_BREAK("4"),
    MERGE_SPLIT("5"),
    INSERT("6"),
    SIGN("7");

    private String name;
    ReportTypeEdit$ExcelMenu(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
