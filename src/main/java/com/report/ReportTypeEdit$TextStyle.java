package com.report;

/**
 * BOLD reports "1" here, unlike "3" in ReportTypeEdit$PptMenuText.
 */
public enum ReportTypeEdit$TextStyle {
    BOLD("1"),
    ITALIC("2"),//斜体
    UNDERLINE("3"),//下划线
    STRIKE_THROUGH("4");//删除线

    private String name;
    ReportTypeEdit$TextStyle(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
