package com.report;

/**
 * getName returns "1" to "5", and ALIGN reports "5".
 */
public enum ReportTypeEdit$PptMenuText {
    INCREASE_FONT_SIZE("1"),//增大文字大小
    REDUCE_FONT_SIZE("2"),//缩小字体大小
    BOLD("3"),//加粗
    FONT_COLOR("4"),//字体颜色
    ALIGN("5");//对齐方式

    private String name;
    ReportTypeEdit$PptMenuText(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
