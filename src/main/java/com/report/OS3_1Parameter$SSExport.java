package com.report;

//目录树导出
public enum OS3_1Parameter$SSExport {
    /**
     * Codes run "1" to "5", and getName returns the code; for example, EXPAND gives "4".
     */
    CLOSE("1"),//关闭
    SELCTED("2"),//选中

    CHANGELINE("3"),//切换
    EXPAND("4"),//展开
    RETRACTING("5");//收起
    private String name;
    OS3_1Parameter$SSExport(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
