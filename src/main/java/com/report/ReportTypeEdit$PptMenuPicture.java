package com.report;

/**
 * There are five codes, "1" to "5"; STACK_ORDER is "3" here, unlike "8" in PictureOption.
 */
public enum ReportTypeEdit$PptMenuPicture {
    ROTATE("1"),
    CUT("2"),
    STACK_ORDER("3"),
    OUTLINE("4"),
    SHADOW("5");

    private String name;
    ReportTypeEdit$PptMenuPicture(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
