package com.report;

/**
 * SIGN reports "5" here but "6" in ReportTypeEdit$PptMenu.
 */
public enum ReportTypeEdit$WordMenuText {
    FONT_STYLE("1"),//字体样式
    PARA_STYLE("2"),//段落样式
    INSERT_PICTURE("3"),//插入图片
    INSERT("4"),//插入
    SIGN("5");//签批

    private String name;
    ReportTypeEdit$WordMenuText(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
