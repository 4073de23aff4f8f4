package com.report;

/**
 * getName returns "1" to "9", and CHART reports "9".
 */
public enum ReportTypeEdit$ExcelOptionSelect {
    FILE("1"),
    VIEW("2"),
    EDIT("3"),
    INSERT("4"),
    FORMULA("5"),
    SIGN("6"),
    SHAPE("7"),
    PICTURE("8"),
    CHART("9");

    private String name;
    ReportTypeEdit$ExcelOptionSelect(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
