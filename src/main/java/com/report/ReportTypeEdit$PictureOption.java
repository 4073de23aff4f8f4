package com.report;

/**
 * STACK_ORDER reports "8" here, since codes are not shared across enums.
 */
public enum ReportTypeEdit$PictureOption {
    ROTATE("1"),
    FLIP("2"),
    SIZE("3"),
    CUT("4"),
    SHADOW("5"),//阴影
    OUTLINE("6"),
    TEXT_WRAP("7"),
    STACK_ORDER("8");

    private String name;
    ReportTypeEdit$PictureOption(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
