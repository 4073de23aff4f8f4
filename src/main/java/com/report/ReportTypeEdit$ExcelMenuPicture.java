package com.report;

/**
 * Codes belong to each enum: STACK_ORDER is "4" here and "8" in PictureOption.
 */
public enum ReportTypeEdit$ExcelMenuPicture {
    ROTATE("1"),
    CUT("2"),
    TEXT_WRAP("3"),
    STACK_ORDER("4"),
    OUTLINE("5"),
    SHADOW("6");

    private String name;
    ReportTypeEdit$ExcelMenuPicture(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
