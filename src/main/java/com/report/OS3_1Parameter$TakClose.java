package com.report;

/**
 * getName returns "1" to "3", and CANCLE reports "3".
 */
public enum OS3_1Parameter$TakClose {
    SAVE("1"),//保存
    SAVE_NOT("2"),//不保存
    CANCLE("3");//取消

    private String name;
    OS3_1Parameter$TakClose(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
