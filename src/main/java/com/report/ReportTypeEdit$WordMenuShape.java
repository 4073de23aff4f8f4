package com.report;

/**
 * FILL_COLOR reports "2" here; these codes apply only within this enum.
 */
public enum ReportTypeEdit$WordMenuShape {
    ROTATE("1"),//旋转
    FILL_COLOR("2"),//填充颜色
    TEXT_WRAP("3"),//文字环绕
    STACK_ORDER("4"),//叠放次序
    OUTlINE("5"),//外轮线
    SHADOW("6");//阴影

    private String name;
    ReportTypeEdit$WordMenuShape(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
