package com.report;

/**
 * The codes match ReportTypeEdit$ExcelMenuChart; for example, STACK_ORDER is "6" in both.
 */
public enum ReportTypeEdit$PptMenuChart {
    DATA_SOURCE("1"),
    CHART_STYLE("2"),
    CHANGE_COLOR("3"),
    CHART_ELEMENT("4"),
    SWITCH_ROW_COLUMN("5"),
    STACK_ORDER("6");

    private String name;
    ReportTypeEdit$PptMenuChart(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
