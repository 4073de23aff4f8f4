package com.report;

/**
 * getName returns the code string "1" to "9", not the constant name.
 */
public enum OS3_1Parameter$BottomFunction {
    CHANGE_CONFIG("1"),//更改配置
    FIT_PHONE("2"),//适应手机

    COLLEC("3"),//收藏
    MARK("4"),//标星
    SHARE("5"),//分享
    SEARCH("6"),//搜索
    PALY("7"),//播放
    CARDVIEW("8"),//卡屏模式
    SELECT("9");//选择

    private String name;
    OS3_1Parameter$BottomFunction(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
