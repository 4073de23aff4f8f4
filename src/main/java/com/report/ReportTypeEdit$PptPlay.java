package com.report;

/**
 * FORM_CURRENT_PAGE reports "1" and FORM_HOME_PAGE reports "2" through getName.
 */
public enum ReportTypeEdit$PptPlay {
    FORM_CURRENT_PAGE("1"),
    FORM_HOME_PAGE("2");

    private String name;
    ReportTypeEdit$PptPlay(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
