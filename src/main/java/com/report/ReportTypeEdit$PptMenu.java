package com.report;

/**
 * getName returns "1" to "6", and SIGN reports "6".
 */
public enum ReportTypeEdit$PptMenu {
    ADD_SLIDE("1"),//插入幻灯片
    ADD_PICTURE("2"),//插入图片
    ADD_TEXT("3"),//插入文本
    ADD_SHAPE("4"),//插入形状
    ADD_TABLE("5"),//插入表格
    SIGN("6");//签批

    private String name;
    ReportTypeEdit$PptMenu(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
