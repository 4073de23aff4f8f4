package com.report;

/**
 * Codes run "1" to "10" as strings, so STACK_ORDER reports "10", not its ordinal 9.
 */
public enum ReportTypeEdit$ShapeOption {
    ROTATE("1"),
    FLIP("2"),
    SIZE("3"),
    MARGIN("4"),
    PRESET_STYLE("5"),
    FILL_COLOR("6"),
    OUTLINE("7"),
    EFFECT("8"),
    TEXT_WRAP("9"),
    STACK_ORDER("10");

    private String name;
    ReportTypeEdit$ShapeOption(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
