package com.report;

/**
 * There are ten codes, and TABLE reports "10", a two-character string, through getName.
 */
public enum ReportTypeEdit$WordOptionSelect {
    FILE("1"),
    VIEW("2"),
    EDIT("3"),
    INSERT("4"),
    SIGN("5"),
    REVIEW("6"),
    SHAPE("7"),
    PICTURE("8"),
    CHART("9"),
    TABLE("10");

    private String name;
    ReportTypeEdit$WordOptionSelect(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
