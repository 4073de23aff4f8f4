/*
 * Shared constants for a "more" dialog. Integer codes 0 to 4 name document kinds and codes 5 to 35
 * name menu actions; the String constants are text keys. The codes are consecutive and distinct,
 * so a switch on them can tell every entry apart. A new action needs the next unused number,
 * because reusing a value would make two entries indistinguishable. The class holds no state and
 * no behavior.
 */
package com.syrotro.utils;

public class MoreDialogUtil {
    /**
     * 字数统计页数key
     */
    public static final String PAGE_COUNT = "page count";
    /**
     * 文字
     */
    public static final int TXT = 0;
    /**
     * 演示
     */
    public static final int PG = 1;
    /**
     * 表格
     */
    public static final int SS = 2;
    /**
     * 文档
     */
    public static final int WP = 3;
    /**
     * pdf
     */
    public static final int PDF = 4;

    /**
     * 版本信息
     */
    public static final int VERSION = 5;
    /**
     * 反馈
     */
    public static final int FEEDBACK = 6;
    /**
     * 关于
     */
    public static final int ABOUT = 7;
    /**
     * 从当前页播放
     */
    public static final int PLAY_FROM_CURRENT_PAGE = 8;
    /**
     * 从第一页播放
     */
    public static final int PLAY_FROM_FIRST_PAGE = 9;
    /**
     * 修订
     */
    public static final int REVISION = 10;
    /**
     * 修改姓名
     */
    public static final int CHANGE_NAME = 11;
    /**
     * Like its neighbours, this is only an identifier, and its value matters only in being
     * distinct from the other codes.
     */
    public static final int CATE_LOG = 12;
    /**
     * 转到操作
     */
    public static final int GOTO = 13;
    /**
     * 字数统计
     */
    public static final int COUNT_OF_WORDS = 14;
    /**
     * 旋转
     */
    public static final int ROTATE = 15;
    /**
     * 锁定
     */
    public static final int LOCK = 16;
    /**
     * 显示批注
     */
    public static final int SHOW_COMMENT = 17;
    /**
     * 缩略图
     */
    public static final int THUMBNAIL = 18;
    /**
     * 显示备注
     */
    public static final int SHOW_REMARK = 19;
    /**
     * 标尺
     */
    public static final int POSITION = 20;
    /**
     * 100%显示
     */
    public static final int HUNDRED_PERCENT_VIEW = 21;
    /**
     * 冻结
     */
    public static final int FREEZE = 22;
    /**
     * 取消冻结
     */
    public static final int CANCEL_FREEZE = 23;

    /**
     * 设置方向 wp
     */
    public static final int SET_SCREEN_ORIENTATION_WP = 24;
    /**
     * 另存为
     */
    public static final int SAVE_AS = 25;
    /**
     * 导出PDF
     */
    public static final int EXPORT_PDF = 26;
    /**
     * 其他应用打开
     */
    public static final int OTHER_APP_OPEN = 27;
    /**
     * 导出长图
     */
    public static final int EXPORT_LONG_PICTURE = 28;
    /**
     * 转图片
     */
    public static final int EXPORT_ONE_BY_ONE = 29;
    /**
     * 打印
     */
    public static final int PRINT = 30;
    /**
     * 投屏
     */
    public static final int CAST_SCREEN = 31;
    /**
     * 文档信息
     */
    public static final int DOC_INFO = 32;

    /**
     * 适配手机
     */
    public static final int EXIT_FIT_PHONE = 33;
    /**
     * 自动保存
     */
    public static final int AUTO_SAVE = 34;

    /**
     * 朗读
     */
    public static final int READ_FILE = 35;

    /**
     * These are text keys rather than action codes, so changing the text changes the key itself,
     * not just the name of the constant.
     */
    public static final String AUTO_SAVE_ENTITY = "autoSaveEntity";
    /**
     * 自动保存状态发生变化
     */
    public static final String AUTO_SAVE_MODE_CHANGE = "autoSaveModeChange";
}
