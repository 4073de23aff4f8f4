package com.report;

/**
 * READ reports "1" and EDIT reports "2" through getName.
 */
public enum OS3_1Parameter$DOC_STAT {
    READ("1"),//阅读
    EDIT("2");//编辑
    private String name;
    OS3_1Parameter$DOC_STAT(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
