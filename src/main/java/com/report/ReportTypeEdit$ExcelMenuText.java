package com.report;

/**
 * BOLD is "1" here but "3" in ReportTypeEdit$PptMenuText.
 */
public enum ReportTypeEdit$ExcelMenuText {
    BOLD("1"),
    DELETE_LINE("2"),
    FONT_COLOR("3"),
    CELL_LINE_BREAK("4");

    private String name;
    ReportTypeEdit$ExcelMenuText(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
