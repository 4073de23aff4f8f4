/*
 * Declares only constants: int codes named for events, object kinds, document kinds, file formats
 * and selection states, plus a few String keys and byte paragraph-alignment values. Because this
 * is an interface, every field is implicitly public, static and final. Each one is a compile-time
 * constant that javac copies into any class that reads it, so a changed value reaches a caller
 * only after that caller is recompiled. A class that implements the interface can use the names
 * unqualified. Nothing makes a number unique to one name, and values mix decimal and hex, so
 * convert to decimal before checking whether a new code is already taken.
 */
package emo.main;

/**
 * 事件常量类.
 **/
public interface IEventConstants {

    /**
     * IMAGE 0x2711 is 10001 and PDF 0x2710 is 10000. With REQUEST_CODE_READ_MODE_PLAY 0x270F
     * (9999) they form the run 9999 to 10001. Every EVENT_ code declared here is far below that,
     * the largest being 904, so none of the three can match an EVENT_ code.
     */
    public static final int IMAGE = 0x2711;
    public static final int PDF = 0x2710;

    /**
     * Java accepts 0X as well as 0x, so 0X270F is the same as 0x270F: 9999, one below PDF.
     */
    public static final int REQUEST_CODE_READ_MODE_PLAY = 0X270F;

    /**
     * INFO_CHART_SHEET through INFO_VIDEO take 1 to 15 in declaration order, with no gap or repeat
     * and none equal to 0. Code minus one is therefore a zero-based position 0..14; for example,
     * INFO_PICTURE 8 gives 7.
     */
    public static final int INFO_CHART_SHEET    = 1;

    public static final int INFO_FREE_TABLE     = 2;

    public static final int INFO_PG_FREE_TABLE_OBJECT   = 3;

    public static final int INFO_CHART          = 4;

    public static final int INFO_TEXT           = 5;

    public static final int INFO_CELL_TEXT      = 6;

    public static final int INFO_HOLDER         = 7;

    public static final int INFO_PICTURE        = 8;

    public static final int INFO_AUTOSHAPE      = 9;

    public static final int INFO_LINE           = 10;

    public static final int INFO_OBJECT         = 11;

    public static final int INFO_SS_CELL        = 12;

    public static final int INFO_PG_SLIDE       = 13;

    public static final int INFO_AUDIO          = 14;

    public static final int INFO_VIDEO          = 15;

    /**
     * 16777215 is 0xFFFFFF: the low three bytes are all 0xFF and the top byte is 0, so it is not
     * equal to -1 (0xFFFFFFFF). A test against this marker has to compare the whole int. Masking
     * to the low 24 bits would also match any value that has those bits set.
     */
    public static final int NULL_COLOR          = 16777215;

    /**
     * OTHER and SS are both 0, WP is 1 and PG is 2, so four names cover three values. A test such
     * as kind == SS is also true for OTHER, and PG_RESET_LAYOUT further down is 0 as well.
     */
    public static final int OTHER = 0;
    public static final int WP = 1;
    /**
     * EVENT_NEW_SS (254) plus SS, WP or PG (0, 1, 2) gives 254, 255 or 256. Those are exactly
     * EVENT_NEW_SS, EVENT_NEW_WP and EVENT_NEW_PG, so changing one of these three values breaks
     * that arithmetic match.
     */
    public static final int SS = 0;
    public static final int PG = 2;

    /**
     * The older formats run doc 4, xls 5, ppt 6, while the newer ones run xlsx 27, docx 28, pptx
     * 29, in a different order. FILE_XLSX minus FILE_XLS is 22, but FILE_DOCX minus FILE_DOC is
     * 24, so no single offset turns one set into the other. Each pair has to be mapped by name.
     */
    public static final int FILE_XLS            = 5;
    public static final int FILE_DOC            = 4;
    public static final int FILE_PPT            = 6;
    public static final int FILE_XLSX           = 27;
    public static final int FILE_DOCX           = 28;
    public static final int FILE_PPTX           = 29;
    /**
     * FILE_OFD is 38, outside both runs 4..6 and 27..29.
     */
    public static final int FILE_OFD =38;
    /**
     * The "nothing selected" value is 99, not 0. A check for no selection has to compare with
     * SELECT_TYPE_NULL; a zero-initialised int field would not match it.
     */
    public static final int SELECT_TYPE_NULL        = 99;
    public static final int SELECT_TYPE_TEXT        = 1;
    public static final int SELECT_TYPE_AUTOSHAPE   = 2;
    public static final int SELECT_TYPE_SS_CELL     = 3;
    public static final int SELECT_TYPE_PG_NULL     = 4;
    /**
     * SHEET_TAB is 7 but is declared before PG_OUTLINE at 6, so declaration order is not numeric
     * order in this group.
     */
    public static final int SELECT_TYPE_SHEET_TAB   = 7;
    public static final int SELECT_TYPE_PG_OUTLINE   = 6;

    /**
     * The sub-type values 10 to 13 do not overlap the SELECT_TYPE_ values 1, 2, 3, 4, 6, 7 or 99,
     * so a value on its own shows which of the two sets it belongs to.
     */
    public static final int SELECT_SUB_TYPE_SS_FILL_DATA  = 10;

    public static final int SELECT_SUB_TYPE_SS_ALL_COLUMNS = 11;

    public static final int SELECT_SUB_TYPE_SS_ALL_ROWS    = 12;
    /**
     * ALL_TABLE 13 comes after ALL_ROWS 12 and ALL_COLUMNS 11. The event codes
     * EVENT_SS_SELECT_ALL_TABLE 236, _ROWS 237 and _COLUMNS 238 run in the opposite order, so
     * neither set can be derived from the other by adding a constant.
     */
    public static final int SELECT_SUB_TYPE_SS_ALL_TABLE   = 13;

    /**
     * PG_RESET_LAYOUT is 0, the same number as SS and OTHER; only the context in which it is read
     * tells them apart.
     */
    public static final int PG_RESET_LAYOUT                 = 0;

    /**
     * 17 is also EVENT_ZOOM_75, and PG_SOLID_OBJECT_STATE 66 lies between EVENT_CLEAR_TEXT_FORMAT
     * 65 and EVENT_SLIDE_FORMAT 67. A handler that receives both PG_ and EVENT_ codes through one
     * int cannot tell 17 apart.
     */
    public static final int PG_ADD_MODEL_CHANGE_EVNETLISTENER = 17;
    public static final int PG_SOLID_OBJECT_STATE           = 66;


    /**
     * 0X12 is 18, the same number as EVENT_ZOOM_100.
     */
    public static final int   SS_GET_ALL_BITMAP             = 0X12;//取全表截图
    /**
     * 0X78 is 120, which lies between CAN_LINE_DASH 119 and CAN_3D 121.
     */
    public static final int   SHADOW_COUNT                  = 0X78;
    /**
     * Each of the three values repeats its own field name exactly. Compare them with equals: == is
     * true only for the same instance, and a string built at run time need not be the interned
     * literal.
     */
    public static final String START_PRINT_VIEW_WP          = "START_PRINT_VIEW_WP";
    public static final String START_PRINT_VIEW_SS          = "START_PRINT_VIEW_SS";
    public static final String START_PRINT_VIEW_PG          = "START_PRINT_VIEW_PG";

    /**
     * These keys are mixed-case words, and String.equals is case-sensitive, so "save" or "SAVE"
     * would not match ID_SAVE.
     */
    public static final String ID_SAVE                      = "Save";
    public static final String ID_SUBMIT                    = "Submit";
    public static final String ID_CLOSED                    = "Closed";

    /**
     * The stored text reads FONT_CHENGED_ rather than the field name. Any code that matches on the
     * literal text instead of the constant must use that spelling.
     */
    public final static String FONT_CHANGED_BOLD       =  "FONT_CHENGED_BOLD";
    public final static String FONT_CHANGED_ITALIC     = "FONT_CHENGED_ITALIC";
    public final static String FONT_CHANGED_UNDERLINE  = "FONT_CHENGED_UNDERLINE";
    /**文本段落 对齐方式**/
      public static final byte PARAALIGN_LEFT        = 0;
      /**
       * The alignment values are bytes from 0 (left) to 4 (distribute) and widen to int in
       * comparisons. They are not the EVENT_PARA_ codes: PARAALIGN_CENTER is 1, while
       * EVENT_PARA_CENTER is 0x2f, which is 47.
       */
      public static final byte PARAALIGN_CENTER      = 1;//居中
      public static final byte PARAALIGN_RIGHT       = 2;
      public static final byte PARAALIGN_TWOSIDE     = 3;//两端
      public static final byte PARAALIGN_DISTRIBUTE  = 4;//分散

    /**
     * 260 is 0x104, one above EVENT_GET_OPEN_PASSWORD 0x103 (259) and one below
     * EVENT_PLACEHOLDER_PICTURE 0x105 (261).
     */
    public final static int EVENT_ = 260;

    /** 关闭当前应用程序 */
    public final static int EVENT_CLOSE = 1;

    /** 存盘 */
    public final static int EVENT_SAVE = 2;

    /** 存盘为 */
    public final static int EVENT_SAVE_AS = 3;
    /**
     * 480 sits next to SAVE_TO_TOAST 479. It is unrelated to EVENT_SAVE_TO_PDF, which is 0xA2
     * (162).
     */
    public final static int EXPORT_TO_PDF_TOAST = 480;
    // 帮助
    public final static int EVENT_HELP = 4;

    /** 帮助 -- 在线注册 */
    public final static int EVENT_REGIST = 5;

    /** 关于 */
    public final static int EVENT_ABOUT = 6;

    /** 打开文件 */
    public final static int EVENT_OPEN_FILE = 7;

    /** 新建文件 */
    public final static int EVENT_NEW_FILE = 8;

    /** 查找 */
    public final static int EVENT_SEARCH = 9;

    /** 删除文件 */
    public final static int EVENT_DELETE_FILE = 10;

    /** 全屏 */
    public final static int EVENT_FULL_SCREEN = 11;

    /** 窗口大小切换 */
    public final static int EVENT_RESIZE_VIEW = 12;

    /** 缩放率 */
    public final static int EVENT_ZOOM = 13;

    /** 表格有光标,进行选择行 */
    public final static int EVENT_FT_SELECTED_ROW = 14;

    /** 隐藏输入法 */
    public final static int EVENT_HIDE_SOFTINPUT = 15;

    /**
     * 16 is shared by this name, EVENT_GET_BACK_GROUND (0x10) and EVENT_ZOOM_50. EVENT_ZOOM_50
     * through EVENT_ZOOM_300 run 16 to 22 in steps of one, so 16 also opens that run. A switch on
     * the number can carry only one case label for 16, and Java rejects a second label with the
     * same constant.
     */
    public final static int EVENT_SET_SCROLL_FLAG = 16;

    /**
     * 0x10 is 16; see EVENT_SET_SCROLL_FLAG above for the other names on this number.
     */
    public final static int EVENT_GET_BACK_GROUND = 0x10;

    /** 50%窗口缩放 */
    public final static int EVENT_ZOOM_50 = 16;

    /** 75%窗口缩放 */
    public final static int EVENT_ZOOM_75 = 17;

    /** 100%窗口缩放 */
    public final static int EVENT_ZOOM_100 = 18;

    /** 150%窗口缩放 */
    public final static int EVENT_ZOOM_150 = 19;

    /** 200%窗口缩放 */
    public final static int EVENT_ZOOM_200 = 20;

    /** 250%窗口缩放 */
    public final static int EVENT_ZOOM_250 = 21;

    /** 300%窗口缩放 */
    public final static int EVENT_ZOOM_300 = 22;

    /** 适合整个屏幕窗口缩放 */
    public final static int EVENT_ZOOM_FIT_SCREEN = 0x112;

    /** 适合屏幕宽度窗口缩放 */
    public final static int EVENT_ZOOM_FIT_WIDTH = 0x113;

    /** 放大窗口 */
    public final static int EVENT_ZOOM_IN = 0x114;

    /** 缩小窗口 */
    public final static int EVENT_ZOOM_OUT = 0x115;

    /** 缩放到原始大小 */
    public final static int EVENT_ZOOM_ORIGIN = 0x116;

    /** 视图移动 */
    public final static int EVENT_VIEW_MOVE = 0x117;

    /** 手写 */
    public final static int EVENT_SHOW_HAND_WRITE = 0x118;

    /**
     * 0x119 is 281. EVENT_ZOOM_FIT_SCREEN through this code, 0x112 to 0x119, form the unbroken run
     * 274 to 281. EVENT_HAND_HIGHT_COLOR 0x11A (282) and EVENT_HAND_UNDERLINE_TYPE 0x11B (283)
     * follow.
     */
    public final static int EVENT_HAND_STATE_TYPE = 0x119;

    /** 手写环境下回到普通视图 */
    public final static int EVENT_HAND_DISPLAY = 0x10F;

    /** 手写保存图片 */
    public final static int EVENT_SAVE_PICTURE = 0x10B;

    /** 改变手写颜色 */
    public final static int EVENT_HAND_WRITE_COLOR = 0x10D;

    /** 改变手写笔画宽度 */
    public final static int EVENT_HAND_WRITE_WIDTH = 0x10E;

    /** 手写笔类型 */
    public final static int EVENT_HAND_WRITE_PEN_TYPE = 0x10C;

    /** 手写荧光笔事件 */
    public final static int EVENT_HAND_HIGHT_COLOR = 0x11A;

    /** 下画笔事件 */
    public final static int EVENT_HAND_UNDERLINE_TYPE = 0x11B;

    /** 手写橡皮擦事件 */
    public final static int EVENT_HAND_WRITE_EARSER = 272;

    /**
     * 0x111 is 273, one above EVENT_HAND_WRITE_EARSER, which is written in decimal as 272 (0x110).
     * Together with the codes at 0x10B to 0x10F they make the hand-write run 267 to 273.
     */
    public final static int EVENT_HAND_WRITE_TOOLBAREARSER = 0x111;

    /** 切换窗口模式 */
    public final static int EVENT_NORMOL_VIEW 	= 0x108;

    /** 隐藏工具栏、状态栏等 */
    public final static int EVENT_SHOW_TOOLS 	= 0x109;

    /** 退出 */
    public final static int EVENT_EXIT 			= 0xFD;

    /** 新建文件，支持创建xls, doc, ppt */
    public final static int EVENT_NEW_SS 		= 0xFE;

    /**
     * 0xFF is 255; see the note on SS, WP and PG for how EVENT_NEW_SS, this code and EVENT_NEW_PG
     * line up with those values.
     */
    public final static int EVENT_NEW_WP 		= 0xFF;

    /**
     * 0x100 is 256, so, unlike EVENT_NEW_WP at 255, it does not fit in eight bits.
     */
    public final static int EVENT_NEW_PG 		= 0x100;

    /** 设置读写密码 **/
    public final static int EVENT_SET_PASSWORD  = 0x101;

    /**
     * 0x102 is 258, between EVENT_SET_PASSWORD 257 and EVENT_GET_OPEN_PASSWORD 259.
     */
    public final static int EVENT_CANCEL_PASSWORD = 0x102;

    public final static int EVENT_GET_OPEN_PASSWORD = 0x103;

    /**
     * 0x204 is 516, exactly the value of EVENT_PREPARE_EXIT on the next line. A receiver switching
     * on the number sees both names as one case.
     */
    public final static int EVENT_CHECK_COLUMN_SELECT = 0x204;

    /**
     * Same number as EVENT_CHECK_COLUMN_SELECT; neighbouring values are SHOW_ERROR_DIALOG 0x203
     * (515) and EVENT_VIEW_MODE 517.
     */
    public final static int EVENT_PREPARE_EXIT = 0x204;

    /** 改变文档保护状态*/
    public final static int EVENT_FILE_PROTECTION = 285;

    /** 回调，判断表格是否取消保护*/
    public final static int EVENT_CANCEL_PROTECTION = 0x11E;

    /**关闭文件*/
    public final static int EVENT_CLOSE_FILE = 0x124;

    /** 查找结果 */
    public final static int EVENT_FIND_RESULTS = 0x122;

    /** 查找 */
    public final static int EVENT_FIND_GOTO = 0x123;

    /** 插入公式 */
    public final static int EVENT_INSERT_FUNCTION = 0x125;


    /**
     * 0x11F is 287. From EVENT_SEND_MAIL 0x11C (284) up to EVENT_PG_RESIZE_MEDIA 0x142 (322),
     * every number has exactly one name here, although the names are written in a mix of decimal
     * and hex and are declared far apart. A new code placed anywhere in 284..322 would therefore
     * collide.
     */
    public final static int EVENT_IS_EDIT = 0x11F;

    /** 发送邮件时，回调文件名称*/
    public final static int EVENT_SEND_MAIL = 0x11C;

    /**
     * 0x147 is 327, one below EVENT_FORMAT_ACTION 328.
     */
    public final static int EVENT_HAND_WRITE_ACTION = 0x147;

    /** 获取温馨提示框事件 */
    public final static int EVENT_SHOW_DIALOG = 0xFA;

    /**
     * 0xFC is 252. EVENT_SHOW_DIALOG 0xFA (250), EVENT_SEND_FILE 0xFB (251), this code and
     * EVENT_EXIT 0xFD (253) are consecutive.
     */
    public final static int EVENT_RENAME_FILE = 0xFC;

    /** 发送文件 */
    public final static int EVENT_SEND_FILE = 0xFB;

    /**
     * 0x105 is 261. The free-table placeholder 0x106 (262) and EVENT_CAN_INSERT_FT 0x107 (263)
     * follow it.
     */
    public final static int EVENT_PLACEHOLDER_PICTURE 	 = 0x105;

    /** 插入表格占位符事件 */
    public final static int EVENT_PLACEHOLDER_FREETABLE  = 0x106;

    /** 退出自由表格编辑状态 */
    public final static int EVENT_EXIT_EDIT 			 = 0x10A;

    /**
     * 0x129 is 297; it sits between EVENT_WRAP 0x128 (296) and EVENT_SavePaint 0x12A (298).
     */
    public final static int EVENT_CanPaint 				 = 0x129;

    public final static int EVENT_SavePaint 			 = 0x12A;

    /** 上传文件*/
    public final static int EVENT_UPLOAD_FILE 		 = 0x12B;

    /**
     * 306 is written in decimal; it is 0x132, directly after EVENT_SSNumberFormat 305 and before
     * EVENT_SSAsianame 0x133.
     */
    public final static int EVENT_SSDCellAttr 		 = 306;

    /**
     * 0x133 is 307. From here, the EVENT_SS codes written in hex continue one by one up to
     * EVENT_SSGetSelectedSymbol 0x13D (317).
     */
    public final static int EVENT_SSAsianame 	 	 = 0x133;

    /** 是否设置由单元格背景*/
    public final static int EVENT_SSHasFGround 	 = 0x135;

    /**
     * 0x134 is 308, one below EVENT_SSHasFGround 0x135 (309), which is declared above it;
     * declaration order does not follow value here.
     */
    public final static int EVENT_SSon_cells_fillcolor 	 = 0x134;

    /** 获取字符的RGB*/
    public final static int EVENT_SSFontColor 	 = 0x136;

    /** 获取网格线的颜色*/
    public final static int EVENT_SSGridlineColor = 0x137;

    /** 单元格的边框样式*/
    public final static int EVENT_SSBorderStyle = 0x138;

    /**
     * 0x139 is 313; EVENT_SSGetDecimalPlace, _IsSeparator and _GetFormatIndex below take 314, 315
     * and 316.
     */
    public final static int EVENT_SSJudgeNumberFormat = 0x139;

    public final static int EVENT_SSGetDecimalPlace = 0x13A;

    public final static int EVENT_SSIsSeparator = 0x13B;

    /**
     * 0x13C is 316; EVENT_SSGetSelectedSymbol is 317, and EVENT_PAD_PG_REFRESH_NOTE_STATUS 318
     * comes next numerically.
     */
    public final static int EVENT_SSGetFormatIndex = 0x13C;

    /** 获取所选符号 */
    public final static int EVENT_SSGetSelectedSymbol  = 0x13D;

    /** 插入图片*/
    public final static int EVENT_INSERT_PICTURE 		 = 0xF1;

    /** 表格样式*/
    public final static int EVENT_AUTO_FORMAT 			  = 0x82;

    /** 清除格式*/
    public final static int EVENT_CLEAR_TEXT_FORMAT		  = 0x41;

    /** 撤销*/
    public final static int EVENT_UNDO 					  = 37;

    /** 重复*/
    public final static int EVENT_REDO 					  = 0x26;

    /** 打印*/
    public final static int EVENT_PRINT_REVIEWER 		  = 768;


    /** 插入富文本框*/
    public final static int EVENT_INSERT_TEXTBOX 		  = 0x2A;

    /** 插入图表*/
    public final static int EVENT_INSERT_CHART 			  = 0x2C;

    /** 插入快速表*/
    public final static int EVENT_INSERT_FREETABLE 			  = 0x2B;

    /** 插入页*/
    public final static int EVENT_INSERT_PAGE 			  = 0x99;


    /**
     * 0x9A is 154. The break codes 0x95 to 0x98 (149 to 152), EVENT_INSERT_PAGE 153, this code,
     * EVENT_ZERO 155, EVENT_FORMULA 156 and the save codes up to EVENT_CHART_TYLE 0xA3 (163) form
     * one unbroken run.
     */
    public final static int EVENT_ROWCOL_HRADER 		  = 0x9A;

    /** 插入公式*/
    public final static int EVENT_FORMULA 				  = 0x9C;

    /**
     * 0x9E is 158. The save-related codes run EVENT_SAVE_FILE 157, 158, EVENT_SAVE_NOTE_NEW_FILE
     * 159, EVENT_SAVE_NEW_FILE 160, EVENT_SAVE_AS_FILE 161 and EVENT_SAVE_TO_PDF 162. They are
     * separate from EVENT_SAVE 2 and EVENT_SAVE_AS 3.
     */
    public final static int EVENT_SAVE_CONTENT_FILE 	  = 0x9E;

    /** 保存为*/
    public final static int EVENT_SAVE_NEW_FILE 		  = 0xA0;

    /** 转换为PDF*/
    public final static int EVENT_SAVE_TO_PDF 			  = 0xA2;


    /**
     * 0xB5 is 181, between EVENT_CHART_X_TITLE_CONTENT 180 and EVENT_CHART_DIS_VALUE_LABEL 182.
     * The Y-axis counterpart, EVENT_CHART_Y_AXIS, is 190.
     */
    public final static int EVENT_CHART_X_AXIS  = 0xB5;


    /** 默认*/
    public final static int EVENT_PARA_DEFAULT  	= 0X7C;

    /** 居上*/
    public final static int EVENT_PARA_TOP  		= 0X7D;

    /** 居下*/
    public final static int EVENT_PARA_BOTTOM   	= 0X7F;

    /** 垂直方向居中*/
    public final static int EVENT_PARA_CENTER_V		= 0X7E;


    /**
     * 0x254 is 596, between EVENT_PG_NOTE_STATUS 595 and EVENT_OPTIONVIEW_SHOW_HIDE 597.
     */
    public final static int EVENT_PG_SPLIT_CELL     = 0x254;


    /**
     * 0x13 is 19, the same number as EVENT_ZOOM_150. The row counterpart, EVENT_FT_SELECTED_ROW,
     * is 14, which EVENT_ZOOM_START also uses.
     */
    public final static int EVENT_FT_SELECTED_Col 			 = 0x13;


    /**
     * 289 is 0x121, one above EVENT_DOC_SET_PROCESS 0x120 (288).
     */
    public final static int EVENT_DOC_GET_PROCESS 			 = 289;

    /** 设置进度条*/
    public final static int EVENT_DOC_SET_PROCESS 			 = 0x120;
    /** 墨迹书写标志 */
    public final static int EVENT_PEN_WRITE_FLAG 			 = 0x201;

    //更新手写工具栏
    public final static int EVENT_UPDATE_TOOLBAR                     = 512;

    /** 进入修订*/
    public final static int EVENT_ENTER_REVISE               = 506;


    /*************************shape事件*************************************/

    /** 阴影开关*/
    public final static int EVENT_SHADOW_ON_OFF     = 0X63;

    /** 阴影风格*/
    public final static int EVENT_SHADOW_STYLE      = 0X64;

    /** 阴影关闭*/
    public final static int EVENT_SHADOW_OFF        = 0X65;

    /** 阴影颜色*/
    public final static int EVENT_SHADOW_COLOR      = 0X66;

    /** 阴影透明度*/
    public final static int EVENT_SHADOW_ALPHA      = 0X67;

    /**
     * 114 is 0x72. It follows the 3D codes at 104 to 113 and comes just before CAN_FILL 115.
     */
    public final static int EVENT_STYLE_1           = 114;
    
    /**
     * The shadow codes 0X63 to 0X67 (99 to 103) are followed by the 3D codes 0X68 to 0X71 (104 to
     * 113), one per number. EVENT_SHAPE_LINE_DASH 0x62 (98) comes just before the shadow codes.
     */
    public static final int EVENT_3D_ON_OFF        = 0X68;
    public static final int EVENT_3D_STYLE         = 0X69;
    public static final int EVENT_3D_ROTATE        = 0X6A;
    public static final int EVENT_3D_DEPTH         = 0X6B;
    public static final int EVENT_3D_DIRECTION     = 0X6C;
    public static final int EVENT_3D_IS_PERSPECTIVE= 0X6D;
    public static final int EVENT_3D_LIGHT_TYPE    = 0X6E;
    public static final int EVENT_3D_LIGHTNESS     = 0X6F;
    /**
     * 112 is written in decimal but equals 0x70, so it fills the slot between EVENT_3D_LIGHTNESS
     * 0X6F and EVENT_3D_COLOR 0X71.
     */
    public static final int EVENT_3D_STUFF         = 112;
    public static final int EVENT_3D_COLOR         = 0X71;
    
    /**
     * 设置横竖屏状态 参数：是否是横屏，true 是横屏 false 竖屏
     */
    public static final int EVENT_ON_CONFIGURATION_CHANGED = 0x22f;

    /**
     * key back的事件，参数：无
     */
    public static final int EVENT_OPEN_DOCUMENT_DIALOG_KEY_BACK = 0x231;

    /**
     * 567 is 0x237. From here, 0x238 to 0x241 (568 to 577) are consecutive, and
     * EVENT_OBJECT_SELECT_IS_TEXTBOX 578 continues the run.
     */
    public static final int EVENT_UPDATE_MERGE_CELL = 567;
    /**
     * 563 lies between EVENT_SHOW_OPEN_PROGRESS_BAR 0X232 (562) and the list-level codes 564 and
     * 565.
     */
    public static final int EVENT_KEY_VOLUME_OPERATION = 563;
    public static final int EVENT_OBJECT_ROTATE_90 = 0x238;
    public static final int EVENT_OBJECT_FLIP = 0x239;
    public static final int EVENT_OBJECT_CAN_ROTATE = 0x23a;
    public static final int EVENT_OBJECT_CAN_FLIP = 0x23b;
    public static final int EVENT_PG_INSERT_NEW_SLIDE = 0x23f;
    public static final int EVENT_PG_CLEAR_NOTE_VIEW_FOCUS = 0x240;
    /**
     * 578 is declared before EVENT_OBJECT_SELECT_DATA_TYPE 0x241, yet 0x241 is 577, one lower.
     */
    public static final int EVENT_OBJECT_SELECT_IS_TEXTBOX = 578;
    public static final int EVENT_OBJECT_SELECT_DATA_TYPE = 0x241;

    /**
     * 0x208 is 520 and EVENT_VISIBLE_SHEET_COUNT 0x209 is 521; the two codes are distinct.
     */
    public static final int EVENT_SHEET_COUNT = 0x208;

    public static final int EVENT_VISIBLE_SHEET_COUNT = 0x209;

    /**
     * 357 lies between EVENT_MODE_CHANGE_SIGN 356 and EVENT_JUMP_TO_FORMER_POSITION 358.
     */
    public static final int EVENT_SAVE_FIRST_LINE_OFFSET = 357;
    /**
     * 0xf0 is 240, a different code from EVENT_CELL_FILL_COLOR 196 and EVENT_SHAPE_FILL_COLOR 88.
     */
    public static final int EVENT_FILL_COLOR = 0xf0;
    public static final int EVENT_EDIT_AVAILABLE = 876;
    public static final int EVENT_PAD_PG_REFRESH_NOTE_STATUS = 318;
    /**
     * 514 belongs to the run EVENT_UPDATE_TOOLBAR 512, EVENT_PEN_WRITE_FLAG 0x201 (513), this code
     * and SHOW_ERROR_DIALOG 0x203 (515).
     */
    public static final int  EVENT_INK_UPDATE_FLAG = 514;
    public static final int  EVENT_VIEW_MODE = 517;
    /**
     * 0x197 is 407. The four indent codes are DECREASELEFTINDENT 405, INCREASELEFTINDENT 406, this
     * code 407 and INCREASERIGHTINDENT 408. EVENT_LEFT_INDENT 53 and EVENT_RIGHT_INDENT 52 are
     * separate codes.
     */
    public static final int  EVENT_FORMATTING_DECREASERIGHTINDENT = 0x197;
    /**
     * 80 opens the page-set run that continues with EVENT_SHOW_PAGESET_DIALOG 0x51 (81), _OBJECT
     * 82, _FORMAT 0x53 (83) and _OK 84.
     */
    public static final int EVENT_PAGESET = 80;
    /**
     * 0x22 is 34. EVENT_EDIT 32, EXIT_EDIT 33, this code, EVENT_CUT 35, EVENT_PASTE 36, EVENT_UNDO
     * 37 and EVENT_REDO 38 are consecutive. They are not EVNET_WP_COPY 580, EVNET_WP_PASTE 581 or
     * EVENT_WP_CUT 582.
     */
    public static final int EVENT_COPY = 0x22;
    public static final int EVENT_LEFT_INDENT = 53;
    /**
     * 0x3b is 59. The font codes run EVENT_FONT_DEFAULT 55, BOLD 56, ITALIC 57, BOLD_ITALIC 58,
     * this code, UNDERLINE 60 and COLOR 61.
     */
    public static final int EVENT_FONT_LINE = 0x3b;
    /**
     * 0x32 is 50. The paragraph events run CENTER 47, LEFT 48, RIGHT 49, GENERAL 50 and JUST 51.
     */
    public static final int EVENT_PARA_GENERAL = 0x32;
    public static final int EVENT_PASTE = 0x24;
    /**
     * 0x4e is 78, one below EVENT_LINE_SPACE 0x4f (79).
     */
    public static final int EVENT_TITLE = 0x4e;
    /**
     * 0x1cc is 460 and EVENT_DIALOG_DISMISS 0x1cd is 461, so show and dismiss differ by one.
     */
    public static final int EVENT_DIALOG_SHOW = 0x1cc;
    public static final int EVENT_DIALOG_DISMISS = 0x1cd;
    public static final int EVENT_ONTOUCH_SPLITE = 463;
    /**
     * 0x19e is 414. It follows EVENT_TOOLBAR_HEIGHT 412 and EVENT_STATUS_BAR_HEIGHT 413.
     */
    public static final int EVENT_STATUS_KEYBOARD_VISIBLE = 0x19e;
    public static final int EVENT_PG_REFRESH_CURRENT_OPTION = 669;
    public static final int EVENT_STS_START_PG_PLAY_ACTIVITY = 675;
    /**
     * 0x295 is 661 and the line preset 0x296 is 662.
     */
    public static final int EVENT_SHAPE_PRESET_STYLE = 0x295;
    public static final int EVENT_LINE_PRESET_STYLE = 0x296;
    public static final int EVENT_PG_COMMENT_SHOW= 826;
    /**
     * Four separately numbered toast codes exist: EVENT_SHOW_TOAST 0x2ea (746), this code 747,
     * EVENT_SHOW_THEN_CANCEL_TOAST 748 and EVENT_SHOW_TOAST_MESSAGE 875. A receiver has to handle
     * each one by its own number.
     */
    public static final int EVENT_POST_SHOW_TOAST = 747;
    /**
     * 246 and EVENT_EXIT_CARTOON 247 sit between EVENT_PAGE_NUMBER 0xf5 (245) and
     * EVENT_SET_RULE_DATA 0xf8 (248).
     */
    public static final int EVENT_ENTER_CARTOON = 246;
    public static final int EVENT_EXIT_CARTOON = 247;
    /**
     * 0x26d is 621, a separate code from EVENT_HIDE_OUTLINE 347.
     */
    public static final int EVENT_PG_SHOW_HIDE_OUTLINE = 0x26d;
    /**
     * 0x80 is 128. It is distinct from EVENT_WP_STYLE_FONTSIZE 489, EVENT_CHART_FONT_SIZE 171 and
     * EVENT_FORMATTING_INCREASE_FONT_SIZE 688.
     */
    public static final int EVENT_FONT_SIZE = 0x80;
    /**
     * 0x1bb is 443. The styled-look codes continue at 446 and 448 to 451, interleaved with
     * EVENT_SET_EXPAND_MENU_HIDE 444, EVENT_VERIFY_EDIT_PASSWORD 445 and EVENT_GET_HAS_PASSWORD
     * 447, so they do not form a clean block.
     */
    public static final int EVENT_GET_STYLED_WIDGET_PRESSED_COLOR = 0x1bb;
    public static final int EVENT_GET_STYLED_BUTTON_BACKGROUND = 0x1be;
    public static final int EVENT_VERIFY_EDIT_PASSWORD = 0x1bd;
    public static final int EVENT_GET_STYLED_PANEL_BACKGROUND = 0x1c0;
    public static final int EVENT_GET_STYLED_POPUP_PANEL_BACKGROUND = 0x1c1;
    public static final int EVENT_GET_STYLED_POPUP_BUTTON_BACKGROUND = 0x1c2;
    public static final int EVENT_GET_STYLED_POPUP_SEPARATE_BACKGROUND = 0x1c3;
    /**
     * 0x1ca is 458, one below EVENT_CLOSE_APP 0x1cb (459).
     */
    public static final int EVENT_IN_TOOUT_CLOSE = 0x1ca;
    /**
     * 0x20a is 522, between EVENT_VISIBLE_SHEET_COUNT 521 and EVENT_REVISION_TEXT 523.
     */
    public static final int EVENT_PDF_READ_END = 0x20a;
    public static final int EVENT_SAVE_IMAGE_TO_ALBUM = 634;
    public static final int EVENT_IS_REVISION_SHOW = 0x206;
    /**
     * 0x216 is 534 and EVENT_HIGHT_COLOR_FLAG is 535. EVENT_HAND_HIGHT_COLOR 282 and
     * EVENT_HIGH_LIGHT 392 are separate codes.
     */
    public static final int EVENT_HIGHT_COLOR = 0x216;
    public static final int EVENT_IS_HORIZONTAL = 0x20f;
    public static final int EXPORT_IMG_LAYOUT = 892;
    /**
     * 0x2F1 is 753, one above EVENT_DISMISS_COMMENT_INFO_WINDOW 752.
     */
    public static final int EVENT_COMMENT_IS_WINDOW = 0x2F1;//获得批注是否正在被显示

    public static final int EVENT_SHOW_FIND_SELECT = 0x2f7;//导航界面

    /**
     * 0xdc is 220. The table-format run continues EVENT_TABLE_DATE 219, this code, TIME 0xdd
     * (221), TIME_TYPE 222, TEXT 0xdf (223), DEFAULT 224, DECIMAL 225 and SPECIAL 226 and 227.
     */
    public static final int EVENT_TABLE_DATE_TYPE = 0xdc;

    /**
     * 0x15a is 346. The similar name EVENT_CHANGE_BACK_LAYOUTER_FLAG is 353, so the two names do
     * not stand for the same code.
     */
    public static final int EVENT_CHANGE_BACKLAYOUT_FLAG = 0x15a;

    /**
     * 0x308 is 776, a separate code from EVENT_WP_UPDATE_COMMENT 841.
     */
    public static final int EVENT_UPDATE_COMMENT = 0x308;

    public static final int EVENT_SHOW_TOAST = 0x2ea;

    public static final int EVENT_COMMENT_UNSELECT = 800;

    public static final int EVENT_GET_FILE_URI_VIVO = 738;

    public static final int EVENT_TABLE_SPECIAL = 226;

    public static final int EVENT_TABLE_SPECIAL_TYPE = 227;

    /**
     * 0x1f5 is 501. The reviewing codes fill 498 to 505: DISPLAYFORREVIEW 498, TRACKCHANGES 499,
     * ACCEPTCHANGE 500, this code, PREVIOUSCHANGE 502, ACCEPT_ALLCHANGE 503, REJECT_ALLCHANGE 504
     * and FLAGE 505.
     */
    public static final int EVENT_REVIEWING_REJECT_CHANGE = 0x1f5;

    public static final int EVENT_IS_FIND_FOCUSED = 0x360;
    /**
     * 0x3f is 63. It is distinct from EVENT_FONT_FAMILY 410, EVENT_CHART_FONT_NAME 172 and
     * EVENT_GET_FONT_NAMES 730.
     */
    public static final int EVENT_FONT_NAME = 0x3f;
    public static final int EVENT_PARAGRAPH_MODE = 0x40;
    public static final int EVENT_TOOLBAR_HEIGHT = 0x19c;
    /**
     * 0x1cb is 459. It is a different number from EVENT_CLOSE 1 and EVENT_CLOSE_FILE 0x124 (292).
     */
    public static final int EVENT_CLOSE_APP = 0x1cb;
    public static final int EVENT_CLOSE_COPYPASTE_DIALOG = 0x1ac;
    /**
     * 0x1b4 is 436. The slide codes run EVENT_HAS_SLIDE 433, GET_SLIDE_COUNT 434,
     * GET_CURRENT_SLIDE_INDEX 435, this code and EVENT_SLIDE_END_SHOW 437.
     */
    public static final int EVENT_PG_CHANGE_CURRENT_SLIDE = 0x1b4;
    public static final int EVENT_SLIDE_END_SHOW = 0x1b5;
    public static final int EVENT_CURRENT_OBJECT_IS_EDITING = 0x1c4;

    /**
     * The brush codes (WP 329, PG 330, SS 331) and the paste-format codes (WP 332, PG 333, SS 334)
     * use the same suffix order. Brush plus three therefore gives the matching paste code, for
     * example 330 + 3 = 333 for PG.
     */
    public static final int EVENT_FORMAT_BRUSH_WP = 329;
    public static final int EVENT_FORMAT_BRUSH_PG = 330;
    public static final int EVENT_FORMAT_BRUSH_SS = 331;

    public static final int EVENT_PANEL_RESIZE = 0x1b6;

    /**
     * 0x2fb is 763, next to EVENT_SHOW_RULER 762. The ruler bar views are 706 and 707.
     */
    public static final int  EVENT_RULER_CORNER_VIEW = 0x2fb;

    /**
     * 0x225 is 549, a separate code from EVENT_OBJECT_ROTATE_90 0x238 (568).
     */
    public static final int EVENT_OBJECT_ROTATE =0x225;

    public static final int EVENT_TABLE_TEXT = 0xdf;

    public static final int EVENT_FONT_DEFAULT = 0x37;

    /**
     * In both size pairs, width comes first: EVENT_SIZE_WIDTH 544 and _HEIGHT 545, then
     * EVENT_OBJECT_WIDTH 546 and this code, 547.
     */
    public static final int EVENT_OBJECT_HEIGHT = 547;

    public static final int EVENT_SHOW_PAGESET_DIALOG = 0x51;

    public static final int EVENT_SET_TITLE_THEME_COLOR = 0x35E;

    public static final int EVENT_OBJECT_WIDTH = 546;

    public static final int EVENT_SS_SELECT_RANGE_TYPE = 0x263;

    /**
     * 0x27d is 637. EVENT_IS_NEW_FILE 0x27b (635) and EVENT_IS_TO_PDF 0x27c (636) precede it.
     */
    public static final int EVENT_IS_READONLY_FILE = 0x27d;

    public static final int EVENT_SLIDE_FORMAT_ACTION = 0x150;

    public static final int EVENT_READ_VIEW_FULL_SCREEN = 0x1d0;

    /**
     * 0x177 is 375. Column width is 376, the combined row-and-column code is 377, and the adaptive
     * column and row codes are 373 and 374.
     */
    public static final int EVENT_SS_ROW_HEIGHT = 0x177;

    /**
     * 0x257 is 599, not the same code as EVENT_SHEET_TAB_BAR_HIDE 424. EVENT_SHEETTABBAR_SHOW 598
     * and EVENT_SHEETTABBAR_HIDE_ALL 600 surround it.
     */
    public static final int EVENT_SHEETTABBAR_HIDE = 0x257;

    public static final int EVENT_IS_TO_PDF = 0x27c;

    public static final int EVENT_SS_BOTTOM_FRAME_VIEW = 0x2db;

    public static final int EVENT_TABLE_TIME = 0xdd;

    public static final int EVENT_PICTURE_SWITCH_CLIP = 0x26e;

    /**
     * 0x155 is 341, one above EVENT_OPENTXT 0x154 (340).
     */
    public static final int EVENT_CANCEL_OPENTXT = 0x155;

    /**
     * 0x269 is 617 and the next one, 0x26a, is 618. EVENT_FIX_EDITING_BOUNDS_PLUS, written in
     * decimal as 619, and EVENT_FIX_EDITING_BOUNDS_ALIGN_TOP 0x26c (620) complete the run.
     */
    public static final int EVENT_NEED_FIX_EDITING_BOUNDS = 0x269;

    public static final int EVENT_FIX_EDITING_BOUNDS = 0x26a;

    public static final int EVENT_APP_SCROLL_INTERFACE = 0x2aa;

    public static final int EVENT_PG_IS_ENTER_FULL_SCREEN_MODE = 666;

    public static final int EVENT_PG_CHART_UNDO_REDO_CHANGE_OUTLINE = 663;

    public static final int EVENT_SHOW_PAGESET_FORMAT = 0x53;

    /**
     * 0x0f is 15, the same number as EVENT_HIDE_SOFTINPUT. EVENT_ZOOM_START 0xe is 14, the same as
     * EVENT_FT_SELECTED_ROW, so both zoom endpoints share their numbers with other events.
     */
    public static final int EVENT_ZOOM_END = 0x0f;
    
    public static final int EVENT_UPDATE_TOOLBAR_STATE = 0x1ce;
    public static final int EVENT_TABLE_LOST_FOUCS = 0x1f1;
    public static final int EVENT_IS_FILTERED = 0x1ef;
    public static final int EVENT_PG_NOTE_IS_SHOWN = 0x1ed;
    public static final int EVENT_HAS_SLIDE = 0x1b1;
    public static final int EVENT_REQUEST_FOCUS = 0x249;
    public static final int EVENT_REFRESH_PG_VIEW_BAR = 677;
    public static final int EVENT_FIND_CURRENT_INDEX = 0x2e1;
    public static final int EVENT_PG_PLAY_HYPERLINK_ADDRESS = 0x2b3;
   public static final int EVENT_LINE_SPACE = 0x4f;
   /**
    * 0x185 is 389. The free-table row and column codes are INSERT_ROW_UP 385, INSERT_ROW_DOWN 386,
    * DELETE_ROW 387, INSERT_COLUMN_LEFT 388, this code and DELETE_COLUMN 390.
    */
   public static final int EVENT_FT_INSERT_COLUMN_RIGHT = 0x185;
   /**
    * 0x18a is 394. EVENT_SELECT_OBJECT 395, EVENT_UNSELECT_OBJECT 396 and EVENT_UNSELECT_ALL 0x18d
    * (397) follow.
    */
   public static final int EVENT_SELECT_ALL = 0x18a;
   public static final int EVENT_SELECT_OBJECT = 0x18b;

   public static final int EVENT_SS_REFRESH_COMMENT_DATA = 845;
/**
 * 0x355 is 853, one above EVENT_PG_FIT_ZOOM 0x354 (852).
 */
public static final int EVENT_SEND_MESSAGE_PG_FIT_ZOOM = 0x355;
   public static final int EVENT_SHOW_THEN_CANCEL_TOAST = 748;

   public static final int EVENT_WINDOW_MODE_CHANGED = 0x358;
   public static final int EVENT_SET_TABLE_SURROUND = 0x31a;
   public static final int EVENT_INIT_VIVO_MANAGER = 0x384;
   public static final int EVENT_TITLE_MENU_HEIGHT=0x383;

        /**
         * 338 is distinct from EVENT_FULL_SCREEN 11 and EVENT_READ_VIEW_FULL_SCREEN 0x1d0 (464).
         */
        public static final int EVENT_FULL_SCREEN_ACTION = 338;
        public static final int EVENT_HIGH_LIGHT = 0x188;
        public static final int EVENT_CHANGE_DIALOG_STYLE_BY_ORIENTATION = 0x29f;
        public static final int EVENT_GET_VIEW_BOTTOM_FIX = 0x2D4;
        public static final int EVENT_IS_NEW_FILE = 0x27b;
        public static final int EVENT_PARA_JUST = 0x33;
        /**
         * 0xc1 is 193. It sits between EVENT_CAN_OBJECT_LAYOUT 192 and EVENT_CAN_OBJECT_ORDER 194,
         * and it is not EVENT_SET_OBJECT_ORDER 123.
         */
        public static final int EVENT_SET_OBJECT_LAYOUT = 0xc1;
        /**
         * 0xd3 is 211. The accountant format run is this code, DECIMALS 0xd4 (212), SEPARATOR 213
         * and TYPE 0xd6 (214).
         */
        public static final int EVENT_TABLE_ACCOUNTANT = 0xd3;
        public static final int EVENT_TABLE_ACCOUNTANT_TYPE = 0xd6;
        public static final int EVENT_PAGE_NUMBER = 0xf5;
        /**
         * 0x145 is 325, between EVENT_SAVE_ACTION 324 and EVENT_PAGE_NUMBER_ACTION 326.
         */
        public static final int EVENT_UNDO_ACTION = 0x145;
        public static final int EVENT_DOCUMENT_VIEW_SINGLETAP = 0x227;
        public static final int EVENT_IS_SHOW_TEXT = 411;
        public static final int EVENT_REVIEWING_TRACKCHANGES = 0x1f3;
        /**
         * 0x1fc is 508, one below EVENT_GET_USER_NAME 509.
         */
        public static final int EVENT_USER_NAME = 0x1fc;
        public static final int EVENT_TABLE_FRACTION = 0xcc;
        public static final int EVENT_ISF_PACK = 0x1ae;
        public static final int EVENT_TABLE_ACCOUNTANT_DECIMALS = 0xd4;
        /**
         * 0x128 is 296. EVENT_WRAP_VALUE 0x8a (138) and EVENT_WRAP_UPDON 0x8b (139) are separate
         * codes.
         */
        public static final int EVENT_WRAP = 0x128;
        public static final int EVENT_UNSELECT_ALL = 0x18d;

    /**
     * 594 is a different code from EVENT_ADD_NOTE 0x1ec (492).
     */
    public static final int EVENT_PG_INSERT_NOTE = 594;
    public static final int EVENT_ZOOM_START = 0xe;

    
    public static final int EVENT_SS_IS_CELL_EDITING = 0x2A8;
    public static final int EVENT_PG_FIT_ZOOM = 0x354;//用于放映播放中横竖屏的缩放
    public static final int EVENT_FIX_EDITING_BOUNDS_ALIGN_TOP = 0x26c;
    /**
     * 图片插入水印事件
     */
    public static final int EVENT_INSERT_WATER_MARK = 0x21a;
    /**
     * 获取水印文字内容
     */
    public static final int EVENT_GET_WATER_MARK_TEXT = 0x21b;

    public static final int EVENT_OBJECT_LOCK_RATIO = 0x226;

    public static final int EVENT_SHOW_RULER = 762;
    public static final int EVENT_SELECT_HYPERLINK_CELL = 695;
    
    /**
     * The bar codes run EVENT_TITLE_BAR_MUST_HIDE 754, EVENT_GET_TITLE_BAR_VISIBLE 755,
     * EVENT_GET_TITLE_BAR_HEIGHT 756 and this code 757.
     */
    public static final int EVENT_GET_BOTTOM_BAR_HEIGHT = 757;
    
    public static final int EVENT_GET_TITLE_BAR_HEIGHT = 756;
    
    public static final int EVENT_GET_SELECT_TEXT = 541;
    
    //判断当前的选中的页是否为隐藏页面
    public static final int EVENT_PG_CURRENT_SLIDE_ISHIDE = 668;
    
    public static final int EVENT_ISF_TYPE = 465;
    
    public static final int EVENT_STATUS_BAR_HEIGHT = 0x19d;

    /**
     * 490 follows EVENT_BULLET_NEW 487, EVENT_BULLET_CONTINUE 488 and EVENT_WP_STYLE_FONTSIZE 489.
     * EVENT_BULLET_NUMBER is 0x3e (62).
     */
    public static final int EVENT_SHARE = 490;
    public static final int EVENT_BULLET_NEW = 487;
    public static final int EVENT_BULLET_CONTINUE = 488;
    public static final int EVENT_WP_STYLE_FONTSIZE = 489;
    public static final int EVENT_BULLET_NUMBER = 0x3e;
    public static final int EVENT_APP_CONFIG_CHANGED = 0x2ac;
    public static final int EVENT_APP_CONFIG = 0x2ad;
    public static final int EVENT_APP_START_READ_ONLY = 0x207;
    public static final int EVENT_TABLE_STOP_EDIT = 0x265;

    public static final int EVENT_REVISION_TEXT = 0x20b;

    public static final int EVENT_PG_DE_SELECT_ALL = 0x261;

    /**
     * 0x160 is 352, a separate code from EVENT_PG_INSERT_NEW_SLIDE 0x23f (575).
     */
    public static final int EVENT_INSERT_SILDE = 0x160;
    /**
     * The break codes 0x95 to 0x98 are 149 to 152. EVENT_BREAK_COL 0x97 (151) is not
     * EVENT_BREAK_COLUMN 0x36 (54).
     */
    public static final int EVENT_BREAK_TAB = 0x95;
    public static final int EVENT_BREAK_LINE = 0x96;
    public static final int EVENT_BREAK_COL = 0x97;
    public static final int EVENT_BREAK_SECTION = 0x98;
    public static final int EVENT_ZERO = 0x9b;
    public static final int EVENT_SAVE_NOTE_NEW_FILE = 0x9f;
    public static final int EVENT_SAVE_AS_FILE = 0xa1;
    public static final int EVENT_CHART_TYLE = 0xa3;

    /**
     * 0x2ee is 750. The per-kind insert-comment codes are separate: EVENT_WP_INSERT_COMMENT 777,
     * EVENT_SS_INSERT_COMMENT 807 and EVENT_PG_INSERT_COMMENT 814.
     */
    public static final int EVENT_INSERT_COMMENT = 0x2ee;
    public static final int EVENT_CELL_ALIGN = 0xf2;
    /**
     * 0x180 is 384, distinct from EVENT_BORDER_COLOR 0x8d (141).
     */
    public static final int EVENT_FT_BORDER_COLOR = 0x180;

    public static final int EVENT_SET_COLUMN = 0x2e;

    public static final int EVENT_SET_DIALOG_STYLE = 0x29e;

    public static final int EVENT_GOTO_PAGE= 0x159;

    public static final int EVENT_HAS_EMPHASIS = 0x189;

    public static final int EVENT_SAVE_AS_FILE_DOUBLE = 0x215;
    public static final int EVENT_GET_PRESET_STYLE_IMAGE = 0x28e;
    
    public static final int EVENT_GET_COPY_FILE_PATH = 872;

    /**
     * The play codes are EVENT_PG_PLAY 0x22d (557), EVENT_PG_PLAY_QUIT 558, this code 0x23c (572),
     * PLAY_FIRST 0x23d (573) and PLAY_AUTO 0x23e (574). Their declaration order differs from this
     * numeric order.
     */
    public static final int EVENT_PG_PLAY_CURRENT = 0x23c;

    public static final int EVENT_PG_PLAY_AUTO = 0x23e;

    public static final int EVENT_PG_PLAY = 0x22d;

    public static final int EVENT_PG_PLAY_FIRST = 0x23d;

    public static final int EVENT_PG_PLAY_MEDIA_PATH = 0x2b4;
    
    public static final int EVENT_GET_NEW_FILE_COPY_FILE_PATH = 873;
    
    public static final int EVENT_IMAGE_CAN_CLIP = 0x243;

    public static final int EVENT_CHART_CHOICE_DATASOURCE_SHOW = 0x259;
    public static final int EVNET_WP_COPY = 0x244;

    public static final int EVENT_SET_DISPLAY_CUTOUT_MODE = 878;
    public static final int EVENT_FONT_FAMILY = 0x19a;
    public static final int EVENT_SS_GET_COMMENT_INFO = 803;
    /**
     * 0xda is 218. The percentage run is EVENT_TABLE_PERCENTAGE 0xd7 (215), DECIMALS 216,
     * SEPARATOR 0xd9 (217) and this code.
     */
    public static final int EVENT_TABLE_PERCENTAGE_VALUE = 0xda;

    public static final int EVENT_TABLE_PERCENTAGE_SEPARATOR = 0xd9;
    public static final int EVENT_COMMENT_DELETE = 772;

    public static final int EVENT_RESET_COMMENT_DATA = 797;
    public static final int EVENT_CHANGE_TITLE_STYLE = 0x2a0;
    /**
     * 0x315 is 789 and EVENT_AUTOSAVED 0x316 is 790.
     */
    public static final int EVENT_AUTOSAVING = 0x315;

    public static final int EVENT_RESET_NIGHT_MODE = 0x2e9;

    public static final int EVENT_REMOVE_LONG_PICTURE = 0x28b;

    public static final int EVENT_PREPARE_SHOW_SOFT_INPUT = 0x27e;
    public static final int EVENT_ADD_COMMENT = 0x305;
    public static final int EVENT_WP_DOCUMENT_CHANGED = 0x33f;
    public static final int EVENT_OBJECT_SELECT_TEXTBOX_NOT_COMMENT = 0x359;
    /**
     * The hyperlink edit codes run SS 697, WP 698 and PG 699, followed by
     * EVENT_PG_INSERT_HYPERLINK 700.
     */
    public static final int EVENT_PG_EDIT_HYPERLINK = 699;
    public static final int EVENT_OBJECT_DATA = 0x191;
    public static final int EVENT_SS_IS_SHAPE_EDITING = 0x2a9;
    public static final int EVENT_IS_XSPACE_FILE = 866;
    public static final int EVENT_SET_SHOW_COMMENT_VALUE = 810;
    public static final int EVENT_REPOP_REVISION_INFO_WINDOW = 883;
    public static final int EVENT_SS_ADAPTIVE_COLUMN_WIDTH = 373;
    public static final int EVENT_SS_ADAPTIVE_ROW_HEIGHT = 374;
    public static final int EVNET_CHART_CHANGE_ROWCOLUMN = 0x24a;
    public static final int EVENT_DELTE_ACTION = 0x194;

    /**
     * 0x291 is 657, one above EVENT_GET_GRADIENT_IMAGE 0x290 (656).
     */
    public static final int EVENT_GET_NO_GRADIENT_IMAGE = 0x291;
    public static final int EVENT_GET_GRADIENT_IMAGE = 0x290;

    public static final int EVENT_OBJECT_MARGIN = 0xf9;

    public static final int EVENT_SET_RULE_DATA = 0xf8;

    public static final int EVENT_SS_GET_COMMENT = 0x322;

    public static final int EVENT_SHEET_TAB_BAR_RENAME = 0x1a7;

    public static final int EVENT_GET_VIVO_SAVE_FILE_PATH = 0x365;
    /**
     * 0x342 is 834. It differs from EVENT_FIT_WP_ZOOM_FIT_WIDTH 904 and EVENT_ZOOM_FIT_WIDTH 0x113
     * (275).
     */
    public static final int EVENT_WP_ZOOM_FIT_WIDTH = 0x342;
    public static final int EVENT_FIT_SCREEN_PLUS = 879;
    public static final int EVENT_AUTOSAVED = 0x316;

    public static final int EVENT_SHOW_ALL_VIEW = 0x27F;

    public static final int EVENT_SS_CAN_SELECT_OBJECT = 0x273;

    public static final int EVNET_FT_MERGE_TABLE_CELL = 0x24F;

    public static final int EVENT_SS_CELL_DIRECTION = 0x274;

    /**
     * 0xCE is 206. The currency run is this code, DECIMALS 207, SEPARATOR 208, TYPE 209 and VALUE
     * 210.
     */
    public static final int EVENT_TABLE_CURRENCY = 0xCE;

    public static final int EVNET_WP_CHART_EDIT_DATASOURCE = 0x24C;

    public static final int EVENT_CLEAN_WP_FIND_HIGHLIGHT = 0x35C;

    public static final int EVENT_FIT_SCREEN_MINUS = 880;

    public static final int EVENT_GET_IS_SHOW_FIND = 0x2E3;
    public static final int EVENT_OPENTXT = 0x154;

    public static final int EVENT_WP_CH_AND_EN_WORDS = 0x28a;

    public static final int EVENT_WP_CUT = 0x246;

    public static final int EVENT_WP_SHOW_ZOOM_VALUE = 894;
    public static final int EVENT_PG_PLAY_QUIT = 558;

    /**
     * The read-view codes run 708 to 714, and the EVENT_REQUEST_APP_ codes take 715 to 719 and 721
     * to 722. 720 belongs to EVENT_SINGLE_TAP_PG_BROWSER_NOTE 0x2d0.
     */
    public static final int EVENT_PG_READVIEW_PAGEINDEX = 708;

    public static final int EVENT_PG_SWITCH_VIEW = 0x21e;

    public static final int EVENT_PG_READVIEW_SKIP_PAGE = 711;

    public static final int EVENT_PG_READVIEW_STOP_SCROLL = 712;

    public static final int EVENT_PG_READVIEW_SHOW_FAST_SCROLL_BAR = 713;

    public static final int EVENT_PG_READVIEW_CLEAN_FAST_SCROLL_BAR = 714;

    public static final int EVENT_REQUEST_APP_SCROLL = 715;

    public static final int EVENT_REQUEST_APP_FLING = 716;

    public static final int EVENT_REQUEST_APP_FLING_SCROLL_FIX = 717;

    public static final int EVENT_REQUEST_APP_SINGLE_TAP = 718;

    public static final int EVENT_REQUEST_APP_FLING_USE_ANIM = 721;

    public static final int EVENT_ALLOW_LAP = 0x89;

    public static final int EVENT_REQUEST_SCROLL_THUMB_VISIBLE = 0x2de;

    public static final int EVENT_WP_HIDE_COMMENT = 836;

    public static final int EVENT_PG_CLOSE_COMMENT_VIEW = 0x2bd;

    public static final int EVENT_SET_NEW_COMMENT_VALUE = 811;
    public static final int EVENT_GET_HAS_PASSWORD = 0x1bf;
    public static final int EVENT_SHAPE_STYLE_TYPE = 0x28f;
    public static final int EVENT_SELECT_MULTIPLE_OBJECTS_OK = 0x192;
    public static final int EVENT_DOCUMENT_VIEW_PAGE_GOTO = 0x229;
    public static final int EVENT_SELECT_SIMILAR_TEXT = 0x193;
    public static final int EVENT_FORMATTING_DECREASELEFTINDENT = 0x195;
    public static final int EVNET_CHART_COLOR_STYLE = 0x24e;

    public static final int EVENT_CHANGE_REVISE_STATUS = 511;

    public static final int EVENT_FORMATTING_INCREASELEFTINDENT = 0x196;

    public static final int EVENT_WORD_COUNT_INCLUDE_NOTE = 0x282;

    public static final int EVENT_CELL_BACKCOLOR = 0x94;

    public static final int EVENT_SELECT_MULTIPLE_OBJECTS = 0x18f;

    public static final int EVENT_ISF_CLOSE_PG = 0x214;

    public static final int EVENT_REVTUR_VALUE = 0x219;

    public static final int EVENT_REVIEWING_REJECT_ALLCHANGE = 504;

    public static final int EVENT_TABLE_PERCENTAGE = 0xd7;

    public static final int EVENT_BREAK_COLUMN = 0x36;
    public static final int EVENT_REPLACE_ALL = 0x2e6;

    public static final int EVENT_GET_COMMENT_INFO = 0x302;      //获取批注的内容

    public static final int EVENT_DOCUMENT_VIEW_PAGE_LAYOUT = 0x228;

    public static final int EVENT_CELL_BORDER = 0x92;

    public static final int EVENT_FORMAT_FT_FC = 0x85;

    public static final int EVENT_OBJECT_REFRESH_OPTION = 0x2dd;
    public static final int EVENT_INSERT_AUDIO = 0x13f;
    public static final int EVENT_INSERT_VIDEO = 0x140;
    public static final int EVENT_PG_STOP_MEDIA = 0x141;
    public static final int EVENT_PG_RESIZE_MEDIA = 0x142;
    public static final int EVENT_REFRESH_ZOOM_VIEW = 0x2b5;
    public static final int EVENT_GET_APPLICATION_BOUNDS = 0x281;
    public static final int EVENT_SOFT_KEYBOARD_INVISIBLE = 0x2b6;
     public static final int EVENT_PG_SHAPEVIEW_FOCUS = 0x2be;
     public static final int EVENT_SINGLE_TAP_PG_BROWSER_NOTE = 0x2d0;
     public static final int EVENT_MANAGER = 0x156;
     public static final int EVENT_FONT_ITALIC = 0x39;
     public static final int EVENT_FONT_UNDERLINE = 0x3c;
     public static final int EVENT_EXIT_FIND_VIEW = 766; //退出查找的事件
     public static final int EVENT_QUIT_FIND = 0x2e7; //点击查找对话框X 按钮
    public static final int EVENT_CELL_BORDER_ATTR = 0x93;
    public static final int EVENT_BORDER_STYLE = 0x81;
    public static final int EVENT_NEXT_PAGE = 0x15c;
    public static final int EVENT_GET_FIX_TRANSLATION = 0x2d3;
    public static final int EVENT_MODE_EDIT_TO_BROWSER = 0x1c9;
    public static final int EVENT_FONT_BOLD = 0x38;
    public static final int EVENT_GET_USER_NAME = 509;
    public static final int EVENT_FONT_COLOR = 0x3d;
    public static final int EVENT_BORDER_COLOR = 0x8d;
    public static final int EVENT_WRAP_VALUE = 0x8a;
    public static final int EVENT_PG_NOTE_STATUS = 595;
    public static final int EVENT_SS_AUTO_FILTER_CLEAR = 0x250;
    public static final int EVENT_GET_PG_DOCUMENTVIEW = 0x25f;
    public static final int EVENT_GET_PG_PRESENTATIONVIEW = 608;
    public static final int EVENT_FT_DELETE_TABLE = 0x251;
    public static final int EVNET_PG_CHART_EDIT_DATASOURCE = 0x24b;
    public static final int EVENT_FT_DELETE_COLUMN = 0x186;
    public static final int EVENT_IS_CACHE_FILE = 0x361;
    public static final int EVENT_SS_SHOW_VIEW_COMMENT = 835;
    public static final int EVENT_FT_DELETE_ROW = 0x183;
    public static final int EVENT_SS_FOCUS_TO_FORMULA_BAR = 0x376;
    public static final int EVNET_CHART_STYLE = 0x24d;
    public static final int EVENT_GET_OPTION_VIEW_HEIGHT = 0x280;
    public static final int EVENT_PARA_DISTRIBUTE = 0x262;
    public static final int EVENT_QUIT_REVISE = 0x1fb;
    public static final int EVENT_MODE_CHANGE_READ_ONLY = 0x162;
    public static final int EVENT_REVIEWING_PREVIOUSCHANGE = 0x1f6;
    public static final int EVENT_CELL_MID = 0x90;
    public static final int EVENT_SET_STATUS_BAR_COLOR = 896;
    public static final int EVENT_HANDWRITE_CHANGSCREEN = 409;
    public static final int EVENT_REVIEWING_ACCEPTCHANGE = 0x1f4;
    public static final int EVENT_JUMP_TO_FORMER_POSITION = 0x166;
    public static final int EVENT_FONT_BOLD_ITALIC = 0x3a;
    public static final int EVENT_FORMATTING_INCREASERIGHTINDENT = 0x198;
    public static final int EVENT_FORMAT_FT_LR = 0x84;
    public static final int EVENT_DISPLAY_BORDER = 0x8c;
    public static final int EVENT_CHART_BG_COLOR = 0xbf;
    public static final int EVENT_FORMAT_ACTION = 328;
    public static final int EVENT_CAN_INSERT_FT = 0x107;
    public static final int EVENT_ADD_NOTE = 0x1ec;
    public static final int EVENT_PARA_VER_ALIGN_SET = 0x270;
    public static final int EVENT_CELL_BOT = 0x91;
    public static final int EVENT_SHOW_OPEN_PROGRESS_BAR = 0X232;
    public static final int EVENT_APP_REPORT_SCROLL_PARAM = 0x2d5;
    public static final int EVENT_SHAPE_LINE_DASH = 0x62;
    public static final int EVENT_WRAP_UPDON = 0x8b;
    public static final int EVENT_FT_INSERT_ROW_DOWN = 386;
     public static final int EVENT_FT_INSERT_COLUMN_LEFT = 0x184;
     public static final int EVENT_TABLE_NUMBER_DECIMALS = 199;
     public static final int EVENT_SS_CHANGE_TAB_BAR_WIDTH = 0x345;
     public static final int EVENT_APP_STOP_SCROLL_NOW = 0x2d6;
     public static final int EVENT_SHEET_TAB_BAR_INSERT = 0x1a4;
     public static final int EVENT_SS_SHOW_COMMENT = 805;
     public static final int EVENT_SHOW_STATUS_FORMULA_BAR = 584;
    public static final int EVENT_GET_TITLE_BAR_VISIBLE = 755;
     public static final int EVENT_MODE_CHANGE_EDIT = 0x163;
    public static final int EVENT_SS_NEW_LINE = 391;
    public static final int EVENT_ZOOM_ANIM_UPDATE = 0x1A;
    public static final int EVENT_WP_READ_SELECTTEXT_WP = 0x2d8;
     public static final int EVENT_HIDE_OUTLINE = 347;
     public static final int EVENT_SET_COMMENT_SELECT = 771;
    public static final int EVENT_CREATE_SCALABLE_VIEW    = 890;

     public static final int EVENT_CHART_FONT_SIZE = 171;
     public static final int EVENT_DOCUMENT_STRUCTURE = 524;
    public static final int EVENT_WP_SCROLL_Y_RANGE    = 0x377;
     public static final int EVENT_SHEETTABBAR_HIDE_ALL = 600;
     public static final int EVENT_FT_CAN_REPEAT_TITLE = 0x1c6;

    public static final int EVENT_PG_DELETE_COMMENT = 818;
    public static final int EVENT_PG_SHOW_QUICK_LAYOUT = 0x334;
    public static final int EVENT_WP_GET_COMMENT_SELECT = 0x31F;
    public static final int EVENT_PG_CHANGE_OUTLINE_TRANSLATION_Y = 0x314;
    public static final int EVENT_SHEET_TAB_BAR_SELECT = 0x1A0;
    public static final int EVENT_DOCUMENT_STRUCTURE_SCROLLTO = 525;
    public static final int EVENT_SHEET_TAB_BAR_DELETE = 419;
    public static final int EVENT_OBJECT_RESIZE = 543;
    public static final int EVENT_SS_FREEZE_FIRST_COLUMN = 365;
    public static final int EVENT_SS_ADD_COLUMN = 0x168;
    public static final int EVENT_READ_VIEW = 344;
    public static final int EVENT_PRE_PAGE = 0x15d;
    public static final int EVENT_FT_INSERT_ROW_UP = 385;
    public static final int EVENT_PARA_RIGHT = 0x31;
    public static final int EVENT_PARA_CENTER = 0x2f;
    public static final int EVENT_UPDATE_TEMPLATE = 0xf3;
    public static final int EVENT_PG_SHOW_COMMENT = 819;
    public static final int EVENT_REVIEWING_ACCEPT_ALLCHANGE = 503;
    public static final int SHOW_ERROR_DIALOG = 0x203;
    public static final int SHOW_IMAGE_DIALOG = 439;
    public static final int EVENT_TABLE_NUMBER = 198;
    public static final int EVENT_INSERT_SHAPE = 41;

    public static final int CAN_3D = 121;
    public static final int CAN_ALPHA = 116;
    public static final int CAN_FILL = 115;
    public static final int CAN_LAYOUT = 122;
    public static final int CAN_LINE = 117;
    public static final int CAN_LINE_DASH = 119;
    public static final int CAN_LINE_WIDTH = 118;
    public static final int EVENT_ADD_SCALABLE_VIEW = 889;
    public static final int EVENT_APPLY_FONT_SCALE_CHANGED = 891;
    public static final int EVENT_ATTRIBUTE_SET = 40;
    public static final int EVENT_AUTOFILTER = 494;
    public static final int EVENT_AUTOFILTER_SHOW_ALL = 496;
    public static final int EVENT_CANCEL_LONG_PICTURE_PROGRESS_BAR = 652;
    public static final int EVENT_CANCEL_LONG_PICTURE_QUIT = 659;
    public static final int EVENT_CANCEL_LONG_PICTURE_SHARE_VIEW_SHOW = 658;
    public static final int EVENT_CANCEL_SEARCHING = 741;
    public static final int EVENT_CAN_OBJECT_LAYOUT = 192;
    public static final int EVENT_CAN_OBJECT_ORDER = 194;
    public static final int EVENT_CAN_OBJECT_ORDER_TEXT = 195;
    public static final int EVENT_CAN_OBJECT_SIZE = 548;
    public static final int EVENT_CAN_PG_PLAY = 432;
    public static final int EVENT_CAN_SELECT_MULTIPLE_OBJECTS = 400;
    public static final int EVENT_CAN_SHOW_SELECT_POPWINDOW = 398;
    public static final int EVENT_CELL_AUTOWRAP = 142;
    public static final int EVENT_CELL_FILL_COLOR = 196;
    public static final int EVENT_CELL_FILL_DATA = 197;
    public static final int EVENT_CELL_TOP = 143;
    public static final int EVENT_CHANGE_BACK_LAYOUTER_FLAG = 353;
    public static final int EVENT_CHART_CHOICE_DATASOURCE_EXIT = 603;
    public static final int EVENT_CHART_CHOICE_DATASOURCE_RANGESTR = 602;
    public static final int EVENT_CHART_DIS_VALUE_LABEL = 182;
    public static final int EVENT_CHART_FONT_NAME = 172;
    public static final int EVENT_CHART_IS_TITLE_EDITING = 884;
    public static final int EVENT_CHART_SELECTED_STATE = 690;
    public static final int EVENT_CHART_X_ANGLE = 174;
    public static final int EVENT_CHART_X_MASTER_GRID = 175;
    public static final int EVENT_CHART_X_MASTER_SCALE = 177;
    public static final int EVENT_CHART_X_SECONDARY_SCALE = 178;
    public static final int EVENT_CHART_X_SUB_GRID = 176;
    public static final int EVENT_CHART_X_TITLE = 179;
    public static final int EVENT_CHART_X_TITLE_CONTENT = 180;
    public static final int EVENT_CHART_Y_ANGLE = 183;
    public static final int EVENT_CHART_Y_AXIS = 190;
    public static final int EVENT_CHART_Y_MASTER_GRID = 184;
    public static final int EVENT_CHART_Y_MASTER_SCALE = 186;
    public static final int EVENT_CHART_Y_SECONDARY_GRID = 185;
    public static final int EVENT_CHART_Y_SECONDARY_SCALE = 187;
    public static final int EVENT_CHART_Y_TITLE = 188;
    public static final int EVENT_CHART_Y_TITLE_CONTENT = 189;
    public static final int EVENT_CLEAR_CACHE_FILE_SIGN = 871;
    public static final int EVENT_CLEAR_INTENT_XSPACE_SIGN = 870;
    public static final int EVENT_COPYPASTEDIALOG_DISSMISS = 898;
    public static final int EVENT_CUT = 35;
    public static final int EVENT_DISMISS_COMMENT_INFO_WINDOW = 752;
    public static final int EVENT_DISMISS_REVISION_INFO_WINDOW = 442;
    public static final int EVENT_DIS_CHART_BORDER = 169;
    public static final int EVENT_DIS_CHART_ENSAMPLE = 167;
    public static final int EVENT_DIS_CHART_LABEL = 170;
    public static final int EVENT_DIS_CHART_LEGEND_POSITION = 168;
    public static final int EVENT_DIS_CHART_STYLE_LABEL = 173;
    public static final int EVENT_DIS_CHART_TITLE = 164;
    public static final int EVENT_DIS_CHART_TITLE_CONTENT = 165;
    public static final int EVENT_DIS_CHART_TITLE_LOCATION = 166;
    public static final int EVENT_DOCUMENT_VIEW_PAGE_CHANGED = 554;
    public static final int EVENT_DOCUMENT_VIEW_PAGE_SCROLLING = 556;
    public static final int EVENT_DOCUMENT_VIEW_PAGE_SCROLLING_STOP = 555;
    public static final int EVENT_EDIT = 32;
    public static final int EVENT_FIND_ALL = 71;
    public static final int EVENT_FIND_INDEX = 72;
    public static final int EVENT_FIND_NEXT = 74;
    public static final int EVENT_FIND_NEXT_CARET = 73;
    public static final int EVENT_FIND_PREVIOUS = 75;
    public static final int EVENT_FIND_REPLACE = 76;
    public static final int EVENT_FIND_REPLACE_ALL = 77;
    public static final int EVENT_FIND_SETTING = 70;
    public static final int EVENT_FIT_WP_ZOOM_FIT_WIDTH = 904;
    public static final int EVENT_FIX_EDITING_BOUNDS_PLUS = 619;
    /**
     * 832 is also EVENT_WP_PAGE_LAYOUT_CHANGED, so a switch on the number treats the two names as
     * one case.
     */
    public static final int EVENT_FONT_REFRESH_LAYOUT_END = 832;
    public static final int EVENT_FONT_SCRIPT_ABOVE = 792;
    public static final int EVENT_FONT_SCRIPT_BELOW = 791;
    public static final int EVENT_FORMATTING_INCREASE_FONT_SIZE = 688;
    public static final int EVENT_FORMAT_FT_LC = 134;
    public static final int EVENT_FORMAT_FT_TR = 131;
    public static final int EVENT_FORMAT_PASTE_FORMAT_PG = 333;
    public static final int EVENT_FORMAT_PASTE_FORMAT_SS = 334;
    public static final int EVENT_FORMAT_PASTE_FORMAT_WP = 332;
    public static final int EVENT_FORMAT_WATERMARK = 244;
    public static final int EVENT_FORMULA_BAR = 583;
    public static final int EVENT_FT_CELL_DEFAULT_MARGIN = 383;
    public static final int EVENT_FT_CELL_FORMAT = 382;
    public static final int EVENT_GET_ACTIVE_PANE = 606;
    public static final int EVENT_GET_ACTIVE_TABLE = 605;
    public static final int EVENT_GET_ACTIVE_WORD = 604;
    public static final int EVENT_GET_FONT_NAMES = 730;
    public static final int EVENT_GET_OPEN_FILE = 626;
    public static final int EVENT_GET_PAGE_THUMB_BITMAP = 732;
    public static final int EVENT_GET_REVISION_INFO = 774;
    public static final int EVENT_GET_SHOW_COMMENT_VALUE = 809;
    public static final int EVENT_GET_VIEW_BITMAP = 529;
    public static final int EVENT_GOTO = 29;
    /**
     * 888 is also EVENT_WP_DISMISS_SKIP_LOCATION. The neighbouring codes 886 and 887 are the hex
     * values 0x376 and 0x377.
     */
    public static final int EVENT_HANDLE_FONT_SCALE_CHANGED = 888;
    public static final int EVENT_HIDE_OPTION_VIEW = 751;
    public static final int EVENT_HIGHT_COLOR_FLAG = 535;
    public static final int EVENT_HOR_RULER_BAR_VIEW = 706;
    public static final int EVENT_INSERT_OBJECT = 39;
    public static final int EVENT_ISF_CAN_REDO = 855;
    public static final int EVENT_ISF_CAN_UNDO = 854;
    public static final int EVENT_ISF_COLOR = 469;
    public static final int EVENT_ISF_COLORS = 476;
    public static final int EVENT_ISF_COLOR_ALPHA = 470;
    public static final int EVENT_ISF_COLOR_STR = 477;
    public static final int EVENT_ISF_CUSTOM_DOUBLE_CLICK_FLAG = 467;
    public static final int EVENT_ISF_DEFAULT = 481;
    public static final int EVENT_ISF_DIS = 429;
    public static final int EVENT_ISF_DRAWING = 478;
    public static final int EVENT_ISF_ERASER = 472;
    public static final int EVENT_ISF_ERASER_ALL = 473;
    public static final int EVENT_ISF_FORCE_ERASER = 858;
    public static final int EVENT_ISF_OPEN_PG = 530;
    public static final int EVENT_ISF_PRE_TYPE = 466;
    public static final int EVENT_ISF_REPAINT = 676;
    public static final int EVENT_ISF_RESET = 475;
    public static final int EVENT_ISF_RESUME_STATE = 859;
    public static final int EVENT_ISF_REVISE_HIDE = 536;
    public static final int EVENT_ISF_SPLIT_CONTROL = 482;
    public static final int EVENT_ISF_STATE = 474;
    public static final int EVENT_ISF_STOP = 431;
    public static final int EVENT_ISF_TYPE_INDEX = 468;
    public static final int EVENT_ISF_WIDTH = 471;
    public static final int EVENT_LAYOUT_WP_END = 625;
    public static final int EVENT_LINE = 85;
    public static final int EVENT_LISTLEVEL_ChangeListLevel = 565;
    public static final int EVENT_LISTLEVEL_UNChangeListLevel = 564;
    public static final int EVENT_LONG_PICTURE_PROGRESSBAR_SHOW = 660;
    public static final int EVENT_MERGE_CELLS = 294;
    public static final int EVENT_MERGE_ROW = 295;
    public static final int EVENT_MODE_BROWSER_TO_EDIT = 456;
    public static final int EVENT_MODE_CHANGE_SIGN = 356;
    public static final int EVENT_MOVEFOR_TEXT = 136;
    public static final int EVENT_MY_DOCUMENT_ACTION = 323;
    public static final int EVENT_NEW_COMMENT_RESET = 801;
    public static final int EVENT_NEXT = 30;
    public static final int EVENT_NEXT_PAGE_STATE = 350;
    public static final int EVENT_NOTIFY_XSPACE_FILE_SAVE_ERROR = 868;
    public static final int EVENT_NOTIFY_XSPACE_FILE_SAVE_START = 867;
    public static final int EVENT_OBJECT_ACTION = 335;
    public static final int EVENT_OCR_ACTION = 339;
    public static final int EVENT_OPEN_FILE_ERROR = 749;
    public static final int EVENT_OPEN_HYPERLINK_FILE = 696;
    public static final int EVENT_OPEN_PDF = 531;
    public static final int EVENT_OPTIONVIEW_COLLAPSED = 612;
    public static final int EVENT_OPTIONVIEW_SHOW_HIDE = 597;
    public static final int EVENT_PAGE_NUMBER_ACTION = 326;
    public static final int EVENT_PAGE_WORD_INFO = 649;
    public static final int EVENT_PARA_HOR_ALIGN_SET = 623;
    public static final int EVENT_PARA_LEFT = 48;
    public static final int EVENT_PG_ACTIVE_COMMENT = 825;
    public static final int EVENT_PG_BROWSE_SKIP_PAGE = 633;
    public static final int EVENT_PG_COMMENT_CHANGE_VIEW = 821;
    public static final int EVENT_PG_COMMENT_SHOW_INDEX = 823;
    public static final int EVENT_PG_GET_ALL_COMMENT = 813;
    public static final int EVENT_PG_GET_COMMENT = 812;
    public static final int EVENT_PG_GET_COMMENT_INFO = 815;
    public static final int EVENT_PG_GET_COMMENT_POS = 817;
    public static final int EVENT_PG_GET_CURRENT_SLIDE_INDEX = 435;
    public static final int EVENT_PG_GET_OUTLINE_HEIGHT = 703;
    public static final int EVENT_PG_GET_OUTLINE_VIEW_FOR_PAD_PRO = 667;
    public static final int EVENT_PG_GET_SLIDE_COUNT = 434;
    public static final int EVENT_PG_HIDE_COMMENT = 847;
    public static final int EVENT_PG_HIDE_NOTE = 850;
    public static final int EVENT_PG_HIDE_SAVE_VIEW_INFO = 674;
    public static final int EVENT_PG_HIDE_TITLEBAR = 882;
    public static final int EVENT_PG_INSERT_COMMENT = 814;
    public static final int EVENT_PG_INSERT_HYPERLINK = 700;
    public static final int EVENT_PG_IS_FOCUS_NOTE_VIEW = 769;
    public static final int EVENT_PG_MEDIA_PLAY_AUDIO = 664;
    public static final int EVENT_PG_MEDIA_PLAY_VIDEO = 665;
    public static final int EVENT_PG_NOTE_D = 491;
    public static final int EVENT_PG_OUTLINE_SCROLL_INTERFACE = 683;
    public static final int EVENT_PG_PAGE_CHANGE = 816;
    public static final int EVENT_PG_POP_FORMAT = 897;
    public static final int EVENT_PG_READER_VIEW_SINGLETAP = 560;
    public static final int EVENT_PG_READVIEW_FOCUS_PAGE_INDEX = 709;
    public static final int EVENT_PG_READVIEW_SWITCH_FOCUS_PAGE = 710;
    public static final int EVENT_PG_REFRESH_COMMENT_DATA = 849;
    public static final int EVENT_PG_RESTORE_COMMENT_VIEW = 848;
    public static final int EVENT_PG_RESTORE_NOTE = 851;
    public static final int EVENT_PG_SAVE_VIEW_INFO = 673;
    public static final int EVENT_PG_SELECT_COMMENT = 824;
    public static final int EVENT_PG_SHOW_COMMENT_DIALOG = 822;
    public static final int EVENT_PG_SLIDE_BACKGROUND = 765;
    public static final int EVENT_PG_SLIDE_SIZE = 764;
    public static final int EVENT_PREVIOUS = 31;
    public static final int EVENT_PRE_PAGE_STATE = 351;
    public static final int EVENT_PROTECT_EYE_MODE = 704;
    public static final int EVENT_REFRESH_PG_BROWSE_VIEW = 678;
    public static final int EVENT_REQUEST_APP_DOUBLE_TAP = 722;
    public static final int EVENT_REQUEST_APP_SINGLE_TAP_FOR_PG_BROWSER_NOTE = 719;
    public static final int EVENT_RESAVE_PDF = 540;
    public static final int EVENT_RESTORE_COMMENT_VIEW = 846;
    public static final int EVENT_REVIEWING_DISPLAYFORREVIEW = 498;
    public static final int EVENT_REVIEWING_FLAGE = 505;
    public static final int EVENT_REVISE_SHOW_STATUS = 795;
    public static final int EVENT_REVISE_STATUS = 510;
    public static final int EVENT_RIGHT_INDENT = 52;
    public static final int EVENT_SAVE_ACTION = 324;
    public static final int EVENT_SAVE_FILE = 157;
    public static final int EVENT_SAVE_THUMBNAIL = 874;
    public static final int EVENT_SET_EXPAND_MENU_HIDE = 444;
    public static final int EVENT_SET_OBJECT_ORDER = 123;
    public static final int EVENT_SET_SWITCH_VIEW_TYPE = 528;
    public static final int EVENT_SHAPE_FILL_ALPHA = 87;
    public static final int EVENT_SHAPE_FILL_COLOR = 88;
    public static final int EVENT_SHAPE_FILL_COLOR_AND_ALPHA = 89;
    public static final int EVENT_SHAPE_FILL_GRADIENT = 91;
    public static final int EVENT_SHAPE_FILL_PATTERN = 92;
    public static final int EVENT_SHAPE_FILL_PICTURE = 94;
    public static final int EVENT_SHAPE_FILL_SIDE_COLOR = 90;
    public static final int EVENT_SHAPE_FILL_TEXTURE = 93;
    public static final int EVENT_SHAPE_LINE_COLOR = 96;
    public static final int EVENT_SHAPE_LINE_ON_OFF = 95;
    public static final int EVENT_SHAPE_LINE_WIDTH = 97;
    public static final int EVENT_SHARE_LONG_PICTURE = 653;
    public static final int EVENT_SHEETTABBAR_SHOW = 598;
    public static final int EVENT_SHEET_TAB_BAR_CAN_HIDE = 425;
    public static final int EVENT_SHEET_TAB_BAR_COPY = 422;
    public static final int EVENT_SHEET_TAB_BAR_DELETE_MAINAPP = 566;
    public static final int EVENT_SHEET_TAB_BAR_HIDE = 424;
    public static final int EVENT_SHEET_TAB_BAR_INFO = 415;
    public static final int EVENT_SHEET_TAB_BAR_NEW = 418;
    public static final int EVENT_SHEET_TAB_BAR_SELECT_REFRESH_VIEW = 417;
    public static final int EVENT_SHEET_TAB_BAR_SHEET_HIDE = 421;
    public static final int EVENT_SHEET_TAB_BAR_UNHIDE_ALL = 426;
    public static final int EVENT_SHEET_TAB_BAR_UNHIDE_NAMES = 427;
    public static final int EVENT_SHOW_FIND_DIALOG = 68;
    public static final int EVENT_SHOW_FIND_REPLACE = 767;
    public static final int EVENT_SHOW_HIDE_SELECT_RANGE_STATE = 441;
    public static final int EVENT_SHOW_PAGESET_OBJECT = 82;
    public static final int EVENT_SHOW_PAGESET_OK = 84;
    public static final int EVENT_SHOW_TOAST_MESSAGE = 875;
    public static final int EVENT_SILDE_PPT_EDIT_TO_READ = 484;
    public static final int EVENT_SILDE_PPT_READ_TO_EDIT = 483;
    public static final int EVENT_SIZE_HEIGHT = 545;
    public static final int EVENT_SIZE_WIDTH = 544;
    public static final int EVENT_SLIDE_FORMAT = 67;
    public static final int EVENT_SLIDE_SWITCH = 69;
    public static final int EVENT_SPELLING = 86;
    public static final int EVENT_SSInitLayoutCellsInfo = 300;
    public static final int EVENT_SSInitLayoutFormatInfo = 303;
    public static final int EVENT_SSInitLayoutTableInfo = 302;
    public static final int EVENT_SSIsBold = 301;
    public static final int EVENT_SSNumberFormat = 305;
    public static final int EVENT_SSNumberIndex = 304;
    public static final int EVENT_SS_ADD_ROW = 359;
    public static final int EVENT_SS_CANCEL_PROTECT_SHEET = 761;
    public static final int EVENT_SS_CHANGE_TITLE = 486;
    public static final int EVENT_SS_CLEAR_RANGE = 370;
    public static final int EVENT_SS_COLUMN_HIDE = 379;
    public static final int EVENT_SS_COLUMN_UNHIDE = 381;
    public static final int EVENT_SS_COLUMN_WIDTH = 376;
    public static final int EVENT_SS_DELETE_CELL_COLUMN = 235;
    public static final int EVENT_SS_DELETE_CELL_MOVE_LEFT = 232;
    public static final int EVENT_SS_DELETE_CELL_MOVE_UP = 233;
    public static final int EVENT_SS_DELETE_CELL_ROW = 234;
    public static final int EVENT_SS_DELETE_COLUMN = 362;
    public static final int EVENT_SS_DELETE_COMMENT = 808;
    public static final int EVENT_SS_DELETE_ROW = 361;
    public static final int EVENT_SS_EDIT_HYPERLINK = 697;
    public static final int EVENT_SS_FREEZE = 363;
    public static final int EVENT_SS_FREEZE_FIRST_ROW = 364;
    public static final int EVENT_SS_FREEZE_OUT_VISIBLE_RANGE = 760;
    public static final int EVENT_SS_HAVE_COMMENT = 804;
    public static final int EVENT_SS_HIDE_COLUMN_RANGES = 371;
    public static final int EVENT_SS_HIDE_COMMENT = 844;
    public static final int EVENT_SS_HIDE_ROW_RANGES = 372;
    public static final int EVENT_SS_HOR_ALIGN_SET = 827;
    public static final int EVENT_SS_INSERT_CELL_COLUMN = 231;
    public static final int EVENT_SS_INSERT_CELL_MOVE_DOWN = 229;
    public static final int EVENT_SS_INSERT_CELL_MOVE_RIGHT = 228;
    public static final int EVENT_SS_INSERT_CELL_ROW = 230;
    public static final int EVENT_SS_INSERT_COMMENT = 807;
    public static final int EVENT_SS_READ_SELECT_CELL = 729;
    public static final int EVENT_SS_ROW_HEIGHT_AND_COLUMN_WIDTH = 377;
    public static final int EVENT_SS_ROW_HIDE = 378;
    public static final int EVENT_SS_ROW_UNHIDE = 380;
    public static final int EVENT_SS_SELECT_ALL_COLUMNS = 238;
    public static final int EVENT_SS_SELECT_ALL_ROWS = 237;
    public static final int EVENT_SS_SELECT_ALL_TABLE = 236;
    public static final int EVENT_SS_SELECT_COMMENT = 806;
    public static final int EVENT_SS_SORT_ASC = 368;
    public static final int EVENT_SS_SORT_DESC = 369;
    public static final int EVENT_SS_SPLIT = 367;
    public static final int EVENT_SS_TABLE_REQUEST_FOCUS = 744;
    public static final int EVENT_SS_UNFREEZE = 366;
    public static final int EVENT_SS_VER_ALIGN_SET = 828;
    public static final int EVENT_SWITCH_VIEW = 526;
    public static final int EVENT_SWITCH_WRITE_TO_READ = 740;
    public static final int EVENT_TABLE_ACCOUNTANT_SEPARATOR = 213;
    public static final int EVENT_TABLE_AUTO_FORMAT = 239;
    public static final int EVENT_TABLE_CURRENCY_DECIMALS = 207;
    public static final int EVENT_TABLE_CURRENCY_SEPARATOR = 208;
    public static final int EVENT_TABLE_CURRENCY_TYPE = 209;
    public static final int EVENT_TABLE_CURRENCY_VALUE = 210;
    public static final int EVENT_TABLE_DATE = 219;
    public static final int EVENT_TABLE_DECIMAL = 225;
    public static final int EVENT_TABLE_DEFAULT = 224;
    public static final int EVENT_TABLE_FRACTION_TYPE = 205;
    public static final int EVENT_TABLE_LEVEL = 455;
    public static final int EVENT_TABLE_NUMBER_SEPARATOR = 200;
    public static final int EVENT_TABLE_NUMBER_VALUE = 201;
    public static final int EVENT_TABLE_PERCENTAGE_DECIMALS = 216;
    public static final int EVENT_TABLE_SCIENTFIC = 202;
    public static final int EVENT_TABLE_SCIENTFIC_DECIMALS = 203;
    public static final int EVENT_TABLE_TIME_TYPE = 222;
    public static final int EVENT_TEXT_STYLE = 45;
    public static final int EVENT_THUMBNAIL_VIEW = 343;
    public static final int EVENT_TITLE_BAR_MUST_HIDE = 754;
    public static final int EVENT_TITL_EREPEAT_FT = 135;
    public static final int EVENT_TOOLS_ACTION = 337;
    public static final int EVENT_UNSELECT_OBJECT = 396;
    public static final int EVENT_VER_RULER_BAR_VIEW = 707;
    public static final int EVENT_VIVO_GET_SAVE_PATH = 877;
    public static final int EVENT_WORD_COUNT_NOT_INCLUDE_NOTE = 643;
    public static final int EVENT_WP_ADD_COMMENT = 838;
    public static final int EVENT_WP_BACKGROUND = 485;
    public static final int EVENT_WP_CATALOG_GET = 830;
    public static final int EVENT_WP_CATALOG_GOTO = 829;
    public static final int EVENT_WP_CHANGE_BACKGROUND = 758;
    public static final int EVENT_WP_COMMENT_EDIT = 786;
    public static final int EVENT_WP_COMMENT_GET_OFFSET = 778;
    public static final int EVENT_WP_COMMENT_SAVE = 779;
    public static final int EVENT_WP_COMMENT_SELECT = 798;
    public static final int EVENT_WP_CURRENT_CARET_OFFSET = 833;
    public static final int EVENT_WP_CURRENT_VIEW_TYPE = 630;
    /**
     * Same number as EVENT_HANDLE_FONT_SCALE_CHANGED; Java allows only one case label for 888 in
     * any one switch.
     */
    public static final int EVENT_WP_DISMISS_SKIP_LOCATION = 888;
    public static final int EVENT_WP_EDIT_HYPERLINK = 698;
    public static final int EVENT_WP_FIT_SCALE = 901;
    public static final int EVENT_WP_FIT_SCALE_VIEW = 902;
    public static final int EVENT_WP_FIT_SCALE_VIEW_REMOVE = 903;
    public static final int EVENT_WP_GET_CARET_BOUNDS_RELATIVE = 28;
    public static final int EVENT_WP_GET_COMMENT_REVISION = 784;
    public static final int EVENT_WP_GET_COMMENT_REVISION_COUNT = 785;
    public static final int EVENT_WP_GET_OBJECT_OFFSET = 861;
    public static final int EVENT_WP_GET_SHOW_PAGE_NUMBER = 631;
    public static final int EVENT_WP_GOTO_REVISION = 775;
    public static final int EVENT_WP_HEADER_FOOTER = 686;
    public static final int EVENT_WP_HIDE_COMMENT_REVISION = 782;
    public static final int EVENT_WP_HIDE_HELP_VIEW = 863;
    public static final int EVENT_WP_HIDE_TITLEBAR = 881;
    public static final int EVENT_WP_INIT_LIST = 885;
    public static final int EVENT_WP_INSERT_COMMENT = 777;
    public static final int EVENT_WP_IN_TABLE = 453;
    public static final int EVENT_WP_NEW_COMMENT = 839;
    public static final int EVENT_WP_OPTION_SHOW_COMMENT = 893;
    public static final int EVENT_WP_PAGE_COUNT = 646;
    public static final int EVENT_WP_PAGE_INDEX = 644;
    public static final int EVENT_WP_PAGE_INDEX_CENTER_POS = 645;
    /**
     * Same number as EVENT_FONT_REFRESH_LAYOUT_END, 832, between EVENT_WP_DOCUMENT_CHANGED 0x33f
     * (831) and EVENT_WP_CURRENT_CARET_OFFSET 833.
     */
    public static final int EVENT_WP_PAGE_LAYOUT_CHANGED = 832;
    public static final int EVENT_WP_PHONE_PAGE_SWITCH = 629;
    public static final int EVENT_WP_READ_SELECTTEXT = 727;
    public static final int EVENT_WP_REPORT_STATE_CHANGED = 736;
    public static final int EVENT_WP_REQUEST_FOCUS = 614;
    public static final int EVENT_WP_RESET_COMMENT_COUNT = 783;
    public static final int EVENT_WP_SCREEN_OFFSET_GOTO = 735;
    public static final int EVENT_WP_SCROLL_TO_RANGE = 616;
    public static final int EVENT_WP_SELECT = 895;
    public static final int EVENT_WP_SHOW_COMMENT = 796;
    public static final int EVENT_WP_SHOW_COMMENT_DIALOG = 843;
    public static final int EVENT_WP_SHOW_COMMENT_PHONE = 781;
    public static final int EVENT_WP_SHOW_COMMENT_REVISION = 780;
    public static final int EVENT_WP_SHOW_OR_HIDE_REVISION = 793;
    public static final int EVENT_WP_SHOW_VIEW_COMMENT_REVISION = 787;
    public static final int EVENT_WP_SINGLE_VIEW = 689;
    public static final int EVENT_WP_SKIP_PAGE = 632;
    public static final int EVENT_WP_SKIP_PAINT_SCROLLBAR = 615;
    public static final int EVENT_WP_STOP_EDIT_COMMENT = 840;
    public static final int EVENT_WP_TRANSLATE = 705;
    public static final int EVENT_WP_UPDATE_COMMENT = 841;
    public static final int EVENT_WP_UPDATE_COMMENT_WITH_DIALOG = 842;
    public static final int EVENT_WP_WORD_COUNT_ONLY = 647;
    public static final int EVENT_WP_WORD_COUNT_WITH_NOTE_ONLY = 648;
    public static final int EVENT_WP_ZOOM_ORDER = 679;
    public static final int EVENT_ZOOM_ANIM = 24;
    public static final int EVENT_ZOOM_ANIM_FROM_APPLICATION = 23;
    public static final int EVENT_ZOOM_ANIM_START = 25;
    public static final int EVENT_ZOOM_ANIM_STOP = 27;
    public static final int EVNET_WP_PASTE = 581;
    public static final int EXIT_EDIT = 33;
    /**
     * This is the only String among the trailing constants, and its value repeats its name.
     * Compare it with equals rather than ==.
     */
    public static final String INSERT_HYPER_LINK = "INSERT_HYPER_LINK";
    /**
     * 479 is one below EXPORT_TO_PDF_TOAST 480 and one above EVENT_ISF_DRAWING 478.
     */
    public static final int SAVE_TO_TOAST = 479;
    public static final int SHOW_TABLE_DIALOG = 440;
    public static final int STATUS_ACTION_STATUS = 687;
}
