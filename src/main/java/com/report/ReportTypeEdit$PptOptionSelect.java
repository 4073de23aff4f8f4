package com.report;

/**
 * PLAY is "5" here, and TABLE reports "9" through getName.
 */
public enum ReportTypeEdit$PptOptionSelect {
    FILE("1"),
    EDIT("2"),
    INSERT("3"),
    SIGN("4"),
    PLAY("5"),
    SHAPE("6"),
    PICTURE("7"),
    CHART("8"),
    TABLE("9");

    private String name;
    ReportTypeEdit$PptOptionSelect(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
