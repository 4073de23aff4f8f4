package com.report;

/**
 * CHART_STYLE is "2" here but "4" in ReportTypeEdit$ChartOption.
 */
public enum ReportTypeEdit$ExcelMenuChart {
    DATA_SOURCE("1"),
    CHART_STYLE("2"),
    CHANGE_COLOR("3"),
    CHART_ELEMENT("4"),
    SWITCH_ROW_COLUMN("5"),
    STACK_ORDER("6");

    private String name;
    ReportTypeEdit$ExcelMenuChart(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
