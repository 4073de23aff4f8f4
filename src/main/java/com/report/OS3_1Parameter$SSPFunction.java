package com.report;

//分屏导出之前查看文件信息
public enum OS3_1Parameter$SSPFunction {
    /**
     * getName returns "1" to "4", and LOCATIONBTN reports "4".
     */
    MOREINFO("1"),//更多信息
    CLOSE("2"),//关闭
    EDITVIEW("3"),//编辑预览
    LOCATIONBTN("4");//定位按钮

    private String name;
    OS3_1Parameter$SSPFunction(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
