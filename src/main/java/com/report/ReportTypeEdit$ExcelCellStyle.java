package com.report;

/**
 * Codes run "1" to "13" as strings, so codes from "10" on have two characters; TABLE_STYLE reports
 * "13".
 */
public enum ReportTypeEdit$ExcelCellStyle {
    FILL_COLOR("1"),
    CELL_TEXT_ALIGN_TYPE("2"),
    FRAME("3"),
    NUM_FORMAT("4"),
    AUTO_LINE_BREAK("5"),
    MERGE_CELL("6"),
    ADAPT_ROW_HEIGHT("7"),
    ADAPT_COLUMN_WIDTH("8"),
    INSERT_CELL("9"),
    DELETE_CELL("10"),
    CLEAR("11"),
    SET_ROW_COLUMN_SIZE("12"),//设置行高列宽
    TABLE_STYLE("13");

    private String name;
    ReportTypeEdit$ExcelCellStyle(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
