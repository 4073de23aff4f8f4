package com.report;

/**
 * Report codes of the pages and functions, one enum per group.
 */
public class OS3_1Parameter {

    /**
     * getName returns the code string "1" to "9", not the constant name.
     */
    public static enum BottomFunction {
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
        BottomFunction(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * getName returns "1" or "2", not the constant name.
     */
    public static enum CollecFunction {
        KNOW("1"),//了解
        LOOK("2");//查看

        private String name;
        CollecFunction(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * READ reports "1" and EDIT reports "2" through getName.
     */
    public static enum DOC_STAT {
        READ("1"),//阅读
        EDIT("2");//编辑
        private String name;
        DOC_STAT(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * Codes "1" to "23" are unique strings. Editing a literal changes what is reported, but reordering
     * the constants does not.
     */
    public static enum PFunction {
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
        PFunction(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * Each code equals the ordinal plus one; for example, PLAY is "3".
     */
    public static enum PageType {
        FILE("1"),//文件
        LOOK("2"),//查看
        PLAY("3"),//播放
        REVIEW("4"),//审阅
        SETTING("5");//设置

        private String name;
        PageType(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    //目录树导出
    public static enum SSExport {
        /**
         * Codes run "1" to "5", and getName returns the code; for example, EXPAND gives "4".
         */
        CLOSE("1"),//关闭
        SELCTED("2"),//选中

        CHANGELINE("3"),//切换
        EXPAND("4"),//展开
        RETRACTING("5");//收起
        private String name;
        SSExport(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    //分屏导出之前查看文件信息
    public static enum SSPFunction {
        /**
         * getName returns "1" to "4", and LOCATIONBTN reports "4".
         */
        MOREINFO("1"),//更多信息
        CLOSE("2"),//关闭
        EDITVIEW("3"),//编辑预览
        LOCATIONBTN("4");//定位按钮

        private String name;
        SSPFunction(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * getName returns "1" to "3", and CANCLE reports "3".
     */
    public static enum TakClose {
        SAVE("1"),//保存
        SAVE_NOT("2"),//不保存
        CANCLE("3");//取消

        private String name;
        TakClose(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * CLOSE reports "1" and MORE reports "2" through getName.
     */
    public static enum TaskPop {
        CLOSE("1"),//关闭
        MORE("2");//更多

        private String name;
        TaskPop(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }
}
