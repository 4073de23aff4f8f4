package com.report;

/**
 * Codes run "1" to "8"; FREEZE_PANES reports "8" and HUNDRED_PERCENT reports "6".
 */
public enum ReportTypeEdit$ExcelViewOption {
    FIND_REPLACE("1"),
    LOCATION("2"),
    FILTER("3"),
    ASC_ORDER("4"),
    DES_ORDER("5"),
    HUNDRED_PERCENT("6"),
    HIDE_EDIT_BAR("7"),
    FREEZE_PANES("8");

    private String name;
    ReportTypeEdit$ExcelViewOption(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
