package com.report;

/**
 * Codes "1" to "7" are strings, and SWITCH_ROW_COLUMN reports "7".
 */
public enum ReportTypeEdit$ChartOption {
    DATA_SOURCE("1"),
    BACKGROUND_FILL("2"),
    CHART_TYPE("3"),
    CHART_STYLE("4"),
    CHANGE_COLOR("5"),
    CHART_ELEMENT("6"),
    SWITCH_ROW_COLUMN("7");

    private String name;
    ReportTypeEdit$ChartOption(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
