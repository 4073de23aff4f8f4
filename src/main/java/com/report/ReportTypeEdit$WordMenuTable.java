package com.report;

/**
 * getName returns "1" to "5", and FRAME reports "5".
 */
public enum ReportTypeEdit$WordMenuTable {
    BOLD("1"),//加粗
    FONT_COLOR("2"),//字体颜色
    FILL_COLOR("3"),//填充颜色
    TABLE_STYLE("4"),//表格样式
    FRAME("5");//边框

    private String name;
    ReportTypeEdit$WordMenuTable(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
