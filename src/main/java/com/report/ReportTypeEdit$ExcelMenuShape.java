package com.report;

/**
 * ROTATE is "1" and SHADOW is "6"; these codes apply only within this enum.
 */
public enum ReportTypeEdit$ExcelMenuShape {
    ROTATE("1"),
    FILL_COLOR("2"),
    TEXT_WRAP("3"),
    STACK_ORDER("4"),
    OUTLINE("5"),
    SHADOW("6");

    private String name;
    ReportTypeEdit$ExcelMenuShape(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
