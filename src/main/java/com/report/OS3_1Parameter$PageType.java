package com.report;

/**
 * Each code equals the ordinal plus one; for example, PLAY is "3".
 */
public enum OS3_1Parameter$PageType {
    FILE("1"),//文件
    LOOK("2"),//查看
    PLAY("3"),//播放
    REVIEW("4"),//审阅
    SETTING("5");//设置

    private String name;
    OS3_1Parameter$PageType(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
