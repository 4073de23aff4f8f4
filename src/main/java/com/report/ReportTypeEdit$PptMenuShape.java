package com.report;

/**
 * FILL_COLOR is "2" here but "6" in ReportTypeEdit$ShapeOption.
 */
public enum ReportTypeEdit$PptMenuShape {
    ROTATE("1"),
    FILL_COLOR("2"),
    STACK_ORDER("3"),
    OUTLINE("4"),
    SHADOW("5");

    private String name;
    ReportTypeEdit$PptMenuShape(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
