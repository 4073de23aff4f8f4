package com.report;

/**
 * getName returns "1" to "7", and DELETE_ROW_COLUMN reports "7".
 */
public enum ReportTypeEdit$TableOption {
    MERGE_CELL("1"),
    SPLIT_CELL("2"),
    TABLE_STYLE("3"),
    SHADING("4"),
    FRAME("5"),
    INSERT_ROW_COLUMN("6"),
    DELETE_ROW_COLUMN("7");

    private String name;
    ReportTypeEdit$TableOption(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
