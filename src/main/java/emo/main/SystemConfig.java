/*
 * Holds process-wide settings as static fields: feature switches, font size ranges, autosave and
 * file limits, form-factor flags, broadcast action and permission names, and version helpers.
 * Final primitive and String constants are fixed at compile time and may be inlined into code that
 * reads them. Non-final fields are plain mutable statics with no synchronization, so any code may
 * reassign them at runtime and every reader in the process sees the change.
 */
package emo.main;

import android.content.Context;

public class SystemConfig {

	/**
	 * word保存为pdf
	 */
	public static boolean WORD_SAVEAS_PDF = true;
	/**
	 * 到期日期 yyyy-mm-dd
	 */
	public static final String END_DATE = "2019-10-30";

	public static final int LIMIT_DATE = 60;

	/**
	 * 注册类型
	 */
	public static final int REGIST_TYPE = 4;
	
	public static final boolean IS_SHOW_REVISE_FLOAT_TOOLBAR = false;
	/**
	 * 调试状态？（true为调试状态，完成后改为false）
	 */
	public static final boolean DEBUG = false;

	public static final boolean XINHE = false;

	public static final boolean JXKJ = false;

	public static final boolean PINGAN = false;

	public static final boolean WP_SIGN_CUSTOM_BG = false; //writer签名板自定义背景开关

	public static final boolean ISEBEN = false;

	/**
	 * ISF相关的功能开关
	 */

	public static final boolean ISF_ERASER_USERNAME = false;

	public static final boolean PG_PLAY_ISF = false;
	/**
	 * getVersion slices this string, so any new value must keep at least eight characters.
	 */
	public static String version = "3.0.2477.1";
	public static boolean IS_HAI_GUAN=false;
	/**
	 * 版本权限控制
	 */
	public static final boolean INSERT_FUNCTION = true;
	public static final boolean ABILITY = false;
	public static final boolean GDCZT = false;
	/**
	 * 是否转换文档
	 */
	public static boolean IS_DOCUMENT_CONVERSION=false;
	public static final boolean IS_ACTIVITY_APP = true;

	//使用AAR包
	public static final boolean IS_AAR = true;

	public static final boolean IS_SAVE_DOUBLE = false;

	public static final boolean IS_DOCUMENT_CONVERSION_EBOOK = false;

	public static final boolean IS_DOCUMENT_CONVERSION_HUAWEI = false;

	/**
	 * 是否只显示office文档
	 */
	public static final boolean IS_ONLY_OPEN_DOCUMENT = false;
	
	/**
	 * 是否支持txt转pdf
	 */
	public static boolean IS_TXT2PDF=false;
	/**
	 * U盘路径
	 */
	public static String USB = "/mnt/udisk";
	
	/**
	 * 写操作日志
	 */
	public static boolean OPEN_WRITEACTIONLOG=false;

	public static boolean NEED_REPORT = false;

	/**
	 * 拖动辅助功能
	 */
	public static boolean DRAG_ASSIST = false;

	/**
	 * 完整版标识    
	 */
	public static int FULL_VERSION=0;
	
	public static final boolean SUPPORT_UOF=false;
	
	/**
	 * These form-factor flags are non-final and start as false, so they only turn on if other code
	 * assigns them.
	 */
	public static boolean PHONE = false;
	
	public static boolean MINI_PAD = false;
	
	public static boolean DESK=false;

	/**
	 * 单手操作开关，默认开
	 */
	public static boolean SINGLEHANDED = true;
	/**
	 * 纵向排版开关
	 */
	public static boolean SLIDELAYOUT = false;
	/**
	 * 大纲视图开关
	 */
	public static boolean SHOWOUTLINE = true;
	/**
	 * 默认字体大小
	 */
	public static int FONT_SIZE = 18;
	/**
	 * 开启自动保存
	 */
	public static boolean NEED_AUTOSAVE = true;
	/**
	 * 自动保存间隔时间
	 */
	public static final int AUTOSAVE_DELAYTIME=60;

	public static final boolean CDKEY_WEB_CHECK=true;
	/**
	 * txt类型最大打开文件大小
	 */
	public static final int TXT_FILE_MAX_SIZE = 1024 * 1024;
	/**
	 * 是否支持txt
	 */
	public static final boolean SUPPORT_TXT = true;
	/**
	 * 是否支持txt排版
	 */
	public static final boolean SUPPORT_TXT_OFFICE = false;

	/**
	 * 是否支持Pdf
	 */
	public static final boolean SUPPORT_PDF = true;
	/**
	 * 是否支持Img
	 */
	public static final boolean SUPPORT_PIC = false;
	/**
	 * 是否支持OFD
	 */
	public static final boolean SUPPORT_OFD = false;

	/**
	 * 字号范围
	 */
	public static final int FIT_SCREEN_MAX_FONT_SIZE = 48;
	/**
	 * The middle size lies between the min and max sizes, with 12, 20 and 48 giving the range.
	 */
	public static final int FIT_SCREEN_MID_FONT_SIZE = 20;
	public static final int FIT_SCREEN_MIN_FONT_SIZE = 12;
    /**
     * 实际字号范围
     */
    public static final int FIT_SCREEN_MAX_FONT_SIZE_REAL = 48;
    /**
     * The _REAL values currently equal the FIT_SCREEN values above, and each can be changed on its
     * own.
     */
    public static final int FIT_SCREEN_MID_FONT_SIZE_REAL = 20;
    public static final int FIT_SCREEN_MIN_FONT_SIZE_REAL = 12;

	/**
	 * 菜单展开时是否显示文档树结构
	 */
	public static final boolean SHOW_DOCUMENT_TREE_STRUCT = true;

	public static final int FILE_EXTRE_LENGTH = 0;
	
	public static boolean PG_PHONE_BROWSER_VIEW = true;

	public static String verification = "";
	/**
	 * 是否支持新建Word、Excel、Ppt文件
	 */
	public static boolean SUPPORT_NEW_FILE = true;
	/**
	 * 是否支持新建Word、Ppt正常文件
	 */
	public static boolean SUPPORT_NEW_FILE_NORMAL = true;

	/**
	 * 是否支持生成缩略图正常文件,PDF不考虑
	 */
	public static boolean SUPPORT_THUMBNAIL_NORMAL = true;
	/**
	 * 是否显示SS TAB栏
	 */
	public static boolean isShowSheetTabBar;
	/**
	 * 显示打开进度条
	 */
	public static final boolean SHOW_OPEN_PROGRESS_BAR = true;

	/**
	 * Read once, when the class is initialized, from the file.encoding system property;
	 * getProperty returns null if that property is unset.
	 */
	public static final String DEFAULTENCODE = System.getProperties().getProperty("file.encoding");

	public static final boolean CUSTOM_STYLE_FONTSIZE = false;

	/**
	 * Intent actions are matched by exact string, so these values must equal the text used
	 * wherever intents with these actions are sent or filtered.
	 */
	public static final String ACTION_SHOW_PRESENTATION = "com.vivo.action.SHOW_PRESENTATION";

	public static final String ACTION_HIDE_PRESENTATION = "com.vivo.action.HIDE_PRESENTATION";

	/**
	 * pg广播播放状态的action
	 */
	public static final String PLAY_STATE_CHANGED_ACTION = "com.vivo.upnpserver.document.play.state.changed";
	/**
	 * Permission name paired with the play-state action above.
	 */
	public static final String PLAY_STATE_CHANGED_PERMISSION = "com.vivo.upnpserver.document.play.state.changed.PERMISSION";

	public static boolean IS_FOLD_STATUS = false;		//折叠态开关

	/**
	 * 校验版本信息
	 */
	public static boolean CheckVersion(Context context) {
		// Ignores context and returns true on every call.
		return true;
	}

	public static String getVersion() {
		// Returns the characters at indexes 4 to 7 of version; a string shorter than eight
		// characters makes substring throw StringIndexOutOfBoundsException.
		return version.substring(4, 8);
	}
}
