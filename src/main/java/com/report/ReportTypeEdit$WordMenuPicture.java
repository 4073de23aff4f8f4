package com.report;

/**
 * OUTlINE reports "5" and SHADOW reports "6" through getName.
 */
public enum ReportTypeEdit$WordMenuPicture {
    ROTATE("1"),//旋转
    CLIP("2"),//裁剪
    TEXT_WRAP("3"),//文字环绕
    STACK_ORDER("4"),//叠放次序
    OUTlINE("5"),//外轮线
    SHADOW("6");//阴影

    private String name;
    ReportTypeEdit$WordMenuPicture(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
