package com.report;

/**
 * getName returns "1" to "4", and WORD_COUNT reports "4".
 */
public enum ReportTypeEdit$WordView {
    FIND_REPLACE("1"),
    INDEX("2"),
    JUMP("3"),
    WORD_COUNT("4");

    private String name;
    ReportTypeEdit$WordView(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
