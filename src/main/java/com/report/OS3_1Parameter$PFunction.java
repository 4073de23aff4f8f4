package com.report;

/**
 * Codes "1" to "23" are unique strings. Editing a literal changes what is reported, but reordering
 * the constants does not.
 */
public enum OS3_1Parameter$PFunction {
    SAVE_AS("1"),//文件另存为
    EXPORTPDF("2"),//导出pdf
    OTHEROPEN("3"),//其他打开方式
    EXPORTPIC("4"),//导出长图
    ONEBYONEPIC("5"),//逐页导出图片
    PRINT("6"),//打印
    SCREEN("7"),//分屏投显
    INFO("8"),//文件信息
    THUMBNAIL("9"),//目录缩略图
    CURRENTSTART("10"),//当前页开始
    FIRSTTSTART("11"),//首页开始
    CATALOGUE("12"),//目录
    JUMP("13"),//跳转
    STATISTICS("14"),//计数
    ANNOTATIONS("15"),//查看批注
    RECENSION("16"),//修订
    CHANGENAME("17"),//修订更名查看
    LOCATION("18"),//定位
    FULLSCREEN("19"),//全屏
    FREEZE("20"),//冻结首页
    UPDATE("21"),
    CHECKFORUPDATES("22"),//检查更新
    ABOUTUS("23");//关于我们
    private String name;
    OS3_1Parameter$PFunction(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
