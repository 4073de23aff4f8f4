package com.report;

/**
 * CLOSE reports "1" and MORE reports "2" through getName.
 */
public enum OS3_1Parameter$TaskPop {
    CLOSE("1"),//关闭
    MORE("2");//更多

    private String name;
    OS3_1Parameter$TaskPop(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
