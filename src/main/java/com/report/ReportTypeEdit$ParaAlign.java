package com.report;

/**
 * Codes follow declaration order, from LEFT_ALIGN at "1" to DISTRIBUTE_ALIGN at "5".
 */
public enum ReportTypeEdit$ParaAlign {
    LEFT_ALIGN("1"),
    CENTER_ALIGN("2"),
    RIGHT_ALIGN("3"),
    BOTH_END_ALIGN("4"),
    DISTRIBUTE_ALIGN("5");

    private String name;
    ReportTypeEdit$ParaAlign(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
