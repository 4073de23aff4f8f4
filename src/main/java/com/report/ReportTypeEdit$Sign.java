package com.report;

/**
 * getName gives "1" for WATER_PEN, "2" for MARK_PEN and "3" for ERASE.
 */
public enum ReportTypeEdit$Sign {
    WATER_PEN("1"),
    MARK_PEN("2"),
    ERASE("3");

    private String name;
    ReportTypeEdit$Sign(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
