/*
 * Defines string event ids for user actions such as opening, editing, saving, sharing and
 * home-screen navigation, and records an event by writing it to the Android log. The two-argument
 * onEvent gets the shared MainApp instance and turns its app type into text. It uses "-1" when no
 * instance comes back, then passes that text as the value to the three-argument onEvent. That
 * method formats the id and value into one line and logs it at error priority under a single fixed
 * tag. No state is shared between calls to onEvent, so callers need no set-up before using it.
 */
package com.syrotro.utils;

import android.app.Activity;
import android.util.Log;

import emo.main.MainApp;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Each public constant is a String passed as eventId to onEvent. The log line shows the string
 * value, not the field name, so renaming a field changes nothing in the output, while changing a
 * value changes what log readers must search for.
 */
public class WriteActionLog {
    /**
     * In this group each value equals its field name, so a logged id maps straight back to the
     * constant.
     */
    public static final String OPEN_FILE = "OPEN_FILE";
    public static final String OPEN_CORE_FILE = "OPEN_CORE_FILE";
    public static final String OPEN_CORE_PASSWORD_FILE = "OPEN_CORE_PASSWORD_FILE";
    public static final String OPEN_CORE_CRASH_FILE = "OPEN_CORE_CRASH_FILE";
    public static final String OPEN_LOCAL_FILE = "OPEN_LOCAL_FILE";
    public static final String OPEN_PDF = "OPEN_PDF";
    public static final String OPEN_CONTENT_FILE = "OPEN_CONTENT_FILE";
    public static final String OPEN_CONTENT_REALPATH_FILE = "OPEN_CONTENT_REALPATH_FILE";
    public static final String OPEN_PDF_SUCCESS = "OPEN_PDF_SUCCESS";
    public static final String OPEN_FILE_SUCCESS = "OPEN_FILE_SUCCESS";
    public static final String OPEN_FILE_2003 = "OPEN_FILE_2003";
    public static final String OPEN_FILE_2010 = "OPEN_FILE_2010";
    public static final String OPEN_FILE_END = "OPEN_FILE_END";


    public static final String NEW_FILE = "NEW_FILE";
    public static final String SAVE = "SAVE";
    public static final String SAVE_AS = "SAVE_AS";
    public static final String SAVE_AS_OK = "SAVE_AS_OK";
    public static final String SAVE_PDF = "SAVE_PDF";
    public static final String QUIT = "QUIT";
    public static final String PAGE_SCROLL = "PAGE_SCROLL";
    public static final String SWITCH_SHEET = "SWITCH_SHEET";
    public static final String ADD_SHEET = "ADD_SHEET";
    public static final String ZOOM_IN = "ZOOM_IN";
    public static final String ZOOM_OUT = "ZOOM_OUT";
    public static final String FSCREEN = "FSCREEN";
    public static final String TXT_FILE_WRONG = "TXT_FILE_WRONG";
    public static final String PDF_EXCETION = "PDF_EXCETION";
    public static final String FILE_SIZE = "FILE_SIZE";  //记录文档字节数
    public static final String FONT_NAME = "FONT_NAME"; //设置字体名
    public static final String FONT_SIZE = "FONT_SIZE"; // 设置字体大小
    public static final String FONT_BOLD = "FONT_BOLD"; // 设置加粗
    public static final String FONT_ITALIC = "FONT_ITALIC"; // 设置斜体
    public static final String FONT_UNDERLINE = "FONT_UNDERLINE";  // 设置下滑线
    public static final String FONT_STRICKOUT = "FONT_STRICKOUT"; // 设置删除线
    public static final String FONT_TYPE = "FONT_TYPE"; // 设置字体类型， 上标、下标、普通
    public static final String FONT_COLOR = "FONT_COLOR"; // 设置字体颜色
    public static final String SELECT_TEXT = "SELECT_TEXT"; // 选取文字
    public static final String COPY_TEXT = "COPY_TEXT"; // 复制文字
    public static final String COPY_IOEXCETION = "COPY_IOEXCETION";
    public static final String COPY_PDF = "COPY_PDF";
    public static final String PASTE_TEXT = "PASTE_TEXT";
    public static final String CUT_TEXT = "CUT_TEXT";
    /**
     * The field name and the value differ here: the log shows WORD_UNDO and WORD_REDO, not UNDO
     * and REDO, so search the logs by the value.
     */
    public static final String UNDO = "WORD_UNDO"; // 撤销
    public static final String REDO = "WORD_REDO"; // 反撤销
    public static final String WORD_FLING = "WORD_FLING";
    public static final String WORD_JUMP_TO_PAGE = "WORD_JUMP_TO_PAGE";
    public static final String WORD_TO_BOOKMARK = "WORD_TO_BOOKMARK";
    public static final String WORD_ADD_BOOKMARK = "WORD_ADD_BOOKMARK";
    public static final String WORD_DEL_BOOKMARK = "WORD_DEL_BOOKMARK";
    public static final String WORD_ENTER_EDIT = "WORD_ENTER_EDIT";
    public static final String WORD_ENTER_SIGN = "WORD_ENTER_SIGN";
    public static final String WORD_SEARCH_FOR = "WORD_SEARCH_FOR";
    /**
     * These values drop the OC2_ or OC3_ prefix of their field names: WORD_ALL_SELECT,
     * WORD_NEWLIST and WORD_SELECT. OC3_WORD_LASTLIST keeps its prefix in the value.
     */
    public static final String OC2_WORD_ALL_SELECT = "WORD_ALL_SELECT";
    public static final String OC3_WORD_NEWLIST =  "WORD_NEWLIST";
    public static final String OC3_WORD_LASTLIST = "OC3_WORD_LASTLIST";
    public static final String OC2_WORD_SELECT = "WORD_SELECT";
    public static final String OC2_EXCEL_ENTER = "OC2_EXCEL_ENTER";
    public static final String OC2_EXCEL_SHEETS_RENAME1 = "OC2_EXCEL_SHEETS_RENAME1";
    public static final String OC2_EXCEL_SHEETS_RENAME2 = "OC2_EXCEL_SHEETS_RENAME2";
    public static final String OC1_EXCEL_TO_DOWN = "OC1_EXCEL_TO_DOWN";
    public static final String OC1_EXCEL_TO_RIGHT = "OC1_EXCEL_TO_RIGHT";
    public static final String OC1_EXCEL_NEWLINE = "OC1_EXCEL_NEWLINE";


    public static final String INPUT_SHAPE = "INPUT_SHAPE"; // 插入图形
    public static final String INPUT_CHART = "INPUT_CHART"; // 插入图表
    public static final String INPUT_TABLE = "INPUT_TABLE"; // 插入表格
    public static final String INPUT_IMAGE = "INPUT_IMAGE"; // 插入图片
    public static final String INPUT_TEXTBOX = "INPUT_TEXTBOX"; // 插入文本框
    public static final String DEL_SHAPE = "DEL_SHAPE";
    public static final String COPY_SHAPE = "COPY_SHAPE";
    public static final String CUT_SHAPE = "CUT_SHAPE";
    public static final String PASTE_SHAPE = "PASTE_SHAPE";
    public static final String SELECT_SHAPE = "SELECT_SHAPE";

    public static final String IN_CENTER = "IN_CENTER";
    public static final String FLUSH_LEFT = "FLUSH_LEFT";
    public static final String FLUSH_RIGHT = "FLUSH_RIGHT";
    public static final String INDENT = "INDENT";
    public static final String OUTDENT = "OUTDENT";

    public static final String PPT_JUMP_TO_PAGE = "PPT_JUMP_TO_PAGE";
    public static final String PPT_CREATE_SLIDE = "PPT_CREATE_SLIDE";
    public static final String PPT_COPY_SLIDE = "PPT_COPY_SLIDE";
    public static final String PPT_DEL_SLIDE = "PPT_DEL_SLIDE";
    public static final String PPT_DRAG_SLIDE = "PPT_DRAG_SLIDE";
    public static final String PPT_ENTER_EDIT = "PPT_ENTER_EDIT";
    public static final String PPT_ENTER_SIGN = "PPT_ENTER_SIGN";
    public static final String PPT_SEARCH_FOR = "PPT_SEARCH_FOR";


    public static final String PPT_LONG_CLICK = "PPT_LONG_CLICK";


    public static final String SIGN = "SIGN";
    /**
     * The three ENTER_TO_ fields log as EDIT_MODE, REVISE_MODE and SIGN_MODE, so their names and
     * values share no text beyond the mode word.
     */
    public static final String ENTER_TO_EDIT = "EDIT_MODE";
    public static final String ENTER_TO_REVISE = "REVISE_MODE";
    public static final String ENTER_TO_SIGN = "SIGN_MODE";
    public static final String ENTER_BY_OA = "ENTER_BY_OA";
    public static final String PDF_REQPASSWORD = "PDF_REQPASSWORD";
    public static final String PDF_FORMAT_ERROR = "PDF_FORMAT_ERROR";
    public static final String PDF_COPY_FAIL = "PDF_COPY_FAIL";
    public static final String PDF_IOEXCETION = "PDF_IOEXCETION";
    /**
     * This field logs as SDCARD_FULL without the PDF_ prefix its name carries.
     */
    public static final String PDF_SDCARD_FULL = "SDCARD_FULL";

    public static final String INSERT_FUNCTION = "INSERT_FUNCTION";

    public static final String PROPERTY = "PROPERTY"; // 属性

    public static final String SAVE_PDF_DONE = "SAVE_PDF_DONE"; // 导出PDF 完成


    public static final String APP_LAUNCH = "APP_LAUNCH";  // 启动Application 时调用 的 Event.
    public static final String CLOSE_DOCUMENT = "CLOSE_DOCUMENT"; //关闭文档

    public static final String LONG_PRESS = "LONG_PRESS";

    public static final String FILE_CREATE_TEMP_DIRS_FAILED = "FILE_CREATE_TEMP_DIRS_FAILED";
    public static final String FILE_SHARE_BEGIN = "FILE_SHARE_BEGIN";
    public static final String FILE_SHARE_CALL_SYSTEM = "FILE_SHARE_CALL_SYSTEM";
    public static final String FILE_SHARE_END = "FILE_SHARE_END";

    public static final String TXT_READ_FILE = "TXT_READ_FILE"; //记录正在阅读的文档大小event
    public static final String TXT_EXCETION = "TXT_EXCETION"; //记录异常
    public static final String TXT_READ_FINISH = "TXT_READ_FINISH";//记录文档正常阅读结束
    public static final String TXT_READ_CANCEL = "TXT_READ_CANCEL";//记录暂定阅读文档的中断event
    public static final String TXT_PRE_EXECUTE_FINISH = "TXT_PRE_EXECUTE_FINISH";//记录文档打开时间


    /**
     * The cell and selection ids in this group and the next are each equal to their field names.
     */
    public static final String CELL_ENTER_EDIT = "CELL_ENTER_EDIT"; // 进入编辑状态
    public static final String COPY_CELL = "COPY_CELL";
    public static final String CUT_CELL = "CUT_CELL";
    public static final String PASTE_CELL = "PASTE_CELL";
    public static final String CLEAN_CELL = "CLEAN_CELL";
    public static final String CELL_SORT = "CELL_SORT";//单元格排序
    public static final String FROZEN_CELL = "FROZEN_CELL"; // 冻结单元格
    public static final String CHANGE_HEADER_HW = "CHANGE_HEADER_HW"; // 改变列头行列的高宽


    public static final String SELECT_CELLS = "SELECT_CELLS"; // 选取单元格
    public static final String SELECT_ROW = "SELECT_ROW";
    public static final String SELECT_COLUMN = "SELECT_COLUMN";

    public static final String EXCEL_ENTER_EDIT = "EXCEL_ENTER_EDIT";
    public static final String EXCEL_ENTER_SIGN = "EXCEL_ENTER_SIGN";
    public static final String EXCEL_SEARCH_FOR = "EXCEL_SEARCH_FOR";


    public static final String FIND_FIND = "FIND_FIND";
    public static final String FIND_WHOLE = "FIND_WHOLE";
    public static final String FIND_CAPS = "FIND_CAPS";
    public static final String FIND_REPLACE = "FIND_REPLACE";
    public static final String FIND_REPLACE_ALL = "FIND_REPLACE_ALL";

    public static final String HOME_SIGN_OUT = "HOME_SIGN_OUT";
    public static final String HOME_ENTER_RECENT_PAGE = "HOME_ENTER_RECENT_PAGE";
    public static final String HOME_ENTER_STAR_PAGE = "HOME_ENTER_STAR_PAGE";
    public static final String HOME_ENTER_OPEN_PAGE = "HOME_ENTER_OPEN_PAGE";
    public static final String HOME_ENTER_HOME_PAGE = "HOME_ENTER_HOME_PAGE";
    public static final String HOME_ENTER_CLOUD_PAGE = "HOME_ENTER_CLOUD_PAGE";
    public static final String HOME_ENTER_MY_PAGE = "HOME_ENTER_MY_PAGE";
    public static final String HOME_LOGIN_CLICK = "HOME_LOGIN_CLICK";
    public static final String HOME_LOGIN_WRITE_PHONE = "HOME_LOGIN_WRITE_PHONE";
    public static final String HOME_LOGIN_WRITE_PASSWORD = "HOME_LOGIN_WRITE_PASSWORD";
    public static final String HOME_WECHAT_LOGIN = "HOME_WECHAT_LOGIN";
    public static final String HOME_FIND_PASSWORD = "HOME_FIND_PASSWORD";
    public static final String HOME_REGISTER_ACCOUNT = "HOME_REGISTER_ACCOUNT";               //注册账号
    public static final String HOME_MESSAGE_LOGIN = "HOME_MESSAGE_LOGIN";                     //短信登录
    public static final String HOME_ACCOUNT_LOGIN = "HOME_ACCOUNT_LOGIN";                     //账号登录
    public static final String HOME_USE_CLOUD_NOW = "HOME_USE_CLOUD_NOW";                     //立即使用云文档
    public static final String HOME_MODIFY_NAME = "HOME_MODIFY_NAME";                         //修改姓名
    public static final String HOME_MODIFY_EMAIL = "HOME_MODIFY_EMAIL";                       //修改邮箱
    public static final String HOME_MODIFY_ACCOUNT = "HOME_MODIFY_ACCOUNT";                   //修改帐号
    public static final String HOME_MY_EDIT_NICKNAME = "HOME_MY_EDIT_NICKNAME";               //我的-编辑-昵称
    public static final String HOME_MY_EDIT_EMAIL = "HOME_MY_EDIT_EMAIL";                     //我的-编辑-邮箱和更换邮箱
    public static final String HOME_MY_EDIT_ACCOUNT = "HOME_MY_EDIT_ACCOUNT";                 //我的-编辑-帐号
    public static final String HOME_MY_BENIFITS = "HOME_MY_BENIFITS";                         //我的-账户余额
    public static final String HOME_TRANSFER_TOOLS = "HOME_TRANSFER_TOOLS";                   //我的效率工具
    public static final String HOME_ABOUT_YOZO = "HOME_ABOUT_YOZO";                           //关于
    public static final String HOME_MY_RECOMMAND_TO_FRIENDS = "HOME_MY_RECOMMAND_TO_FRIENDS"; //我的邀请好友
    public static final String HOME_MY_TRANSFER_WORD_TO_PDF = "HOME_MY_TRANSFER_WORD_TO_PDF";
    public static final String HOME_MY_TRANSFER_PPT_TO_PDF = "HOME_MY_TRANSFER_PPT_TO_PDF";
    public static final String HOME_MY_TRANSFER_PDF_TO_WORD = "HOME_MY_TRANSFER_PDF_TO_WORD";
    /**
     * This OFFICE_ id and HOME_MY_TRANSFER_SS_TO_PDF below have distinct values, so the two are
     * counted as separate events.
     */
    public static final String OFFICE_MY_TRANSFER_SS_TO_PDF = "OFFICE_MY_TRANSFER_SS_TO_PDF";
    public static final String HOME_MY_TRANSFER_SS_TO_PDF = "HOME_MY_TRANSFER_SS_TO_PDF";
    public static final String HOME_MY_MOUDLE = "HOME_MY_MOUDLE";

    public static final String HOME_OPEN_PG = "HOME_OPEN_PG";
    public static final String HOME_OPEN_SS = "HOME_OPEN_SS";
    public static final String HOME_OPEN_WP = "HOME_OPEN_WP";
    public static final String HOME_OPEN_PDF = "HOME_OPEN_PDF";
    public static final String HOME_OPEN_CLOUD_FILE = "HOME_OPEN_CLOUD_FILE";
    public static final String HOME_OPEN_LOCAL_FILE = "HOME_OPEN_LOCAL_FILE";
    public static final String HOME_OPEN_RECENT_FILE = "HOME_OPEN_RECENT_FILE";
    public static final String HOME_OPEN_STAR_FILE = "HOME_OPEN_STAR_FILE";
    public static final String HOME_OPEN_ADD = "HOME_OPEN_ADD";                   //打开文件-添加按钮
    public static final String HOME_SHARE_MORE = "HOME_SHARE_MORE";                //打开文件-更多按钮
    public static final String HOME_EDIT_DEFAULTFILE = "HOME_EDIT_DEFAULTFILE"; //编辑
    public static final String HOME_SAVE_DEFAULTFILE = "HOME_SAVE_DEFAULTFILE";   //保存
    public static final String HOME_COPY_FILE = "HOME_COPY_FILE";               //复制
    public static final String HOME_OPEN_FROM_MY_DOCUMENT = "HOME_OPEN_FROM_MY_DOCUMENT"; //从我的文档打开
    public static final String HOME_OPEN_FROM_WEIXIN = "HOME_OPEN_FROM_WEIXIN";        //用微信打开
    public static final String HOME_OPEN_FROM_DOWNLOAD = "HOME_OPEN_FROM_DOWNLOAD";    //用内部下载打开
    public static final String HOME_OPEN_FROM_QQ = "HOME_OPEN_FROM_QQ";                  //用QQ打开
    public static final String HOME_OPEN_FROM_TIM = "HOME_OPEN_FROM_TIM";                  //用TIM打开
    public static final String HOME_OPEN_DEFAULTFILE = "HOME_OPEN_DEFAULTFILE";         //默认
    public static final String HOME_ENTER_SDCARD_DIRECTORY = "HOME_ENTER_SDCARD_DIRECTORY";
    public static final String HOME_FILE_SEARCH = "HOME_FILE_SEARCH";                   //搜索
    public static final String HOME_FILE_DETAIL = "HOME_FILE_DETAIL";                       //详情
    public static final String HOME_FILE_MULTIPLE_CHOICE = "HOME_FILE_MULTIPLE_CHOICE";  //多选
    public static final String HOME_FILE_INFO_READ = "HOME_FILE_INFO_READ";               //文档阅读信息
    public static final String HOME_FILE_RENAME = "HOME_FILE_RENAME";               //重命名
    //上传下载
    public static final String HOME_FILE_UPLOAD = "HOME_FILE_UPLOAD";                    //上传文件
    public static final String HOME_FILE_DOWNLOAD = "HOME_FILE_DOWNLOAD";                  //下载文件
    public static final String HOME_FILE_DELET_LOCAL = "HOME_FILE_DELET_LOCAL"; //本地删除
    public static final String HOME_FILE_DELET_CLOUD = "HOME_FILE_DELET_CLOUD"; //云盘文档删除
    //我的收藏
    public static final String HOME_FILE_STAR = "HOME_FILE_STAR";                     //收藏
    public static final String HOME_FILE_CANCEL_STAR = "HOME_FILE_CANCEL_STAR";                     //取消收藏
    public static final String HOME_FILE_OCR = "HOME_FILE_OCR";                     //OCR识别
    //首页文件排序
    public static final String HOME_FILE_SORT_BY_TIME = "HOME_FILE_SORT_BY_TIME";  //根据时间排序
    public static final String HOME_FILE_SORT_BY_NAME = "HOME_FILE_SORT_BY_NAME";  //根据文件名排序
    public static final String HOME_FILE_SORT_BY_SIZE = "HOME_FILE_SORT_BY_SIZE"; //根据大小排序
    public static final String HOME_FILE_SORT_BY_TYPE = "HOME_FILE_SORT_BY_TYPE"; //根据类型排序
    public static final String HOME_FILE_DELET_RECENT = "HOME_FILE_DELET_RECNET"; //最近打开删除
    //点击新建方式
    public static final String HOME_NEW_FILE_WP = "HOME_NEW_FILE_WP";          //文字
    public static final String HOME_NEW_FILE_SS = "HOME_NEW_FILE_SS";          //表格
    public static final String HOME_NEW_FILE_PG = "HOME_NEW_FILE_PG";          //演示
    //文档编辑页面
    public static final String HOME_MENU_NEW_PG = "HOME_MENU_NEW_PG"; //演示新建文档
    public static final String HOME_MENU_NEW_WP = "HOME_MENU_NEW_WP"; //文字新建文档
    public static final String HOME_MENU_NEW_SS = "HOME_MENU_NEW_SS"; //表格新建文档
    public static final String HOME_MENU_OCR = "HOME_MENU_OCR";      //菜单栏OCR识别
    //模版页面
    public static final String HOME_MOUDLE_HUMAN_RESOURCE = "HOME_MOUDLE_HUMAN_RESOURCE"; //人力资源模块
    public static final String HOME_MOUDLE_FINANCE = "HOME_MOUDLE_FINANCE";      //财务模块
    public static final String HOME_MOUDLE_CONTRACT = "HOME_MOUDLE_CONTRACT";   //合同模块
    public static final String HOME_MOUDLE_LETTERS = "HOME_MOUDLE_LETTERS"; //信函模块
    public static final String HOME_MOUDLE_POLITICS = "HOME_MOUDLE_POLITICS"; //政务模块
    public static final String HOME_MOUDLE_EDUCATION = "HOME_MOUDLE_EDUCATION";    //教育模块
    public static final String HOME_MOUDLE_PUBLICITY = "HOME_MOUDLE_PUBLICITY";    //宣传模块
    public static final String HOME_MOUDLE_REPORT = "HOME_MOUDLE_REPORT";    //报告模块
    public static final String HOME_MOUDLE_RESUME = "HOME_MOUDLE_RESUME";    //简历模块
    public static final String HOME_MOUDLE_ALL_CATEGORY = "HOME_MOUDLE_ALL_CATEGORY";    //分类模块
    public static final String HOME_MOUDLE_SEARCH = "HOME_MOUDLE_SEARCH";    //搜索模块
    public static final String HOME_MOUDLE_CLICK = "HOME_MOUDLE_CLICK";    //点击拉取数据进行模版的埋点统计

    public static final String HOME_UPLOAD_GLIDE = "HOME_UPLOAD_GLIDE"; // 上传文件时记录

    /**
     * 分享进入的文件埋点
     */

    public static final String HOME_SHARE_FILE_DINGDING = "HOME_SHARE_FILE_DINGDING";
    public static final String HOME_SHARE_FILE_WECHAT = "HOME_SHARE_FILE_WECHAT";
    public static final String HOME_SHARE_FILE_EMAIL = "HOME_SHARE_FILE_EMAIL";
    public static final String HOME_SHARE_FILE_QQ = "HOME_SHARE_FILE_QQ";


    /**
     * office 文档事件id编号
     */

    //另存到云端
    public static final String OFFICE_PG_SAVE_AS_CLOUD = "OFFICE_PG_SAVE_AS_CLOUD";
    public static final String OFFICE_SS_SAVE_AS_CLOUD = "OFFICE_SS_SAVE_AS_CLOUD";
    public static final String OFFICE_WP_SAVE_AS_CLOUD = "OFFICE_WP_SAVE_AS_CLOUD";
    //另存到本地
    public static final String OFFICE_PG_SAVE_AS_LOCAL = "OFFICE_PG_SAVE_AS_LOCAL";
    public static final String OFFICE_SS_SAVE_AS_LOCAL = "OFFICE_SS_SAVE_AS_LOCAL";
    public static final String OFFICE_WP_SAVE_AS_LOCAL = "OFFICE_WP_SAVE_AS_LOCAL";
    //系统自带导出方式
    public static final String OFFICE_PG_EXPORT_PDF = "OFFICE_PG_EXPORT_PDF";
    public static final String OFFICE_WP_EXPORT_PDF = "OFFICE_WP_EXPORT_PDF";
    //系統自帶保存方式
    public static final String OFFICE_PG_SAVE = "OFFICE_PG_SAVE";
    public static final String OFFICE_WP_SAVE = "OFFICE_WP_SAVE";
    public static final String OFFICE_SS_SAVE = "OFFICE_SS_SAVE";
    public static final String OFFICE_FILE_SAVE_DIRECT = "OFFICE_FILE_SAVE_DIRECT";
    //编辑进入编辑模式统计
    public static final String OFFICE_EDIT_PG = "OFFICE_EDIT_PG";
    public static final String OFFICE_EDIT_SS = "OFFICE_EDIT_SS";
    public static final String OFFICE_EDIT_WP = "OFFICE_EDIT_WP";
    //签批进入编辑模式统计
    public static final String OFFICE_SIGN_EDIT_PG = "OFFICE_SIGN_EDIT_PG";
    public static final String OFFICE_SIGN_EDIT_SS = "OFFICE_SIGN_EDIT_SS";
    public static final String OFFICE_SIGN_EDIT_WP = "OFFICE_SIGN_EDIT_WP";
    //演示模式进行播放的统计
    public static final String OFFICE_SIGN_PLAY_PG = "OFFICE_SIGN_PLAY_PG"; //演示模式
    public static final String OFFICE_SIGN_TRANSITION_PG = "OFFICE_SIGN_TRANSITION_PG"; //批注模式

    //插入表格
    public static final String OFFICE_INSERT_TABLE_PG = "OFFICE_INSERT_TABLE_PG"; //PPT插入表格
    public static final String OFFICE_INSERT_TABLE_WP = "OFFICE_INSERT_TABLE_WP"; //word插入表格
    //插入对象&图表
    public static final String OFFICE_INSERT_OBJECT_PG = "OFFICE_INSERT_OBJECT_PG"; //PPT插入对象
    public static final String OFFICE_INSERT_OBJECT_WP = "OFFICE_INSERT_OBJECT_WP"; //word插入对象
    public static final String OFFICE_INSERT_OBJECT_SS = "OFFICE_INSERT_OBJECT_SS"; //excel插入对象
    //公式编辑
    public static final String OFFICE_FORMULA_EDIT_SS = "OFFICE_FORMULA_EDIT_SS";
    //文档审阅/检查
    public static final String OFFICE_INSPECT_SS = "OFFICE_INSPECT_SS";
    public static final String OFFICE_INSPECT_WP = "OFFICE_INSPECT_WP";
    public static final String OFFICE_INSPECT_PG = "OFFICE_INSPECT_PG";
    //标记模式进行文档修订
    public static final String OFFICE_FILE_REVESION_WP = "OFFICE_FILE_REVESION_WP";
    //关闭未保存文件
    public static final String OFFICE_FILE_CLOSE_NOT_SAVE_PG = "OFFICE_FILE_CLOSE_NOT_SAVE_PG";
    public static final String OFFICE_FILE_CLOSE_NOT_SAVE_SS = "OFFICE_FILE_CLOSE_NOT_SAVE_SS";
    public static final String OFFICE_FILE_CLOSE_NOT_SAVE_WP = "OFFICE_FILE_CLOSE_NOT_SAVE_WP";
    //关闭保存文件
    public static final String OFFICE_FILE_CLOSE_SAVE_PG = "OFFICE_FILE_CLOSE_SAVE_PG";
    public static final String OFFICE_FILE_CLOSE_SAVE_SS = "OFFICE_FILE_CLOSE_SAVE_SS";
    public static final String OFFICE_FILE_CLOSE_SAVE_WP = "OFFICE_FILE_CLOSE_SAVE_WP";

    //点击进入在线模块
    public static final String OFFICE_ONLINE_MOUDLE = "OFFICE_ONLINE_MOUDLE";
    //点击进入订阅业务模块
    public static final String OFFICE_ONLINE_APPLY_MOUDLE = "OFFICE_ONLINE_APPLY_MOUDLE";
    //点击进入在线试用模块
    public static final String OFFICE_ONLINE_PREVIEW_MOUDLE = "OFFICE_ONLINE_PREVIEW_MOUDLE";
    //点击进入下载模块
    public static final String OFFICE_ONLINE_DOWNLOAD_MOUDLE = "OFFICE_ONLINE_DOWNLOAD_MOUDLE";

    //打开txt文件次数
    public static final String OFFICE_OPEN_TXT = "OFFICE_OPEN_TXT";

    //分享文件
    public static final String OFFICE_SHARE_FILE_WP_WECHAT = "OFFICE_SHARE_FILE_WP_WECHAT";
    public static final String OFFICE_SHARE_FILE_WP_QQ = "OFFICE_SHARE_FILE_WP_WECHAT";
    public static final String OFFICE_SHARE_FILE_WP_DINGDING = "OFFICE_SHARE_FILE_WP_WECHAT";
    public static final String OFFICE_SHARE_FILE_WP_EMAIL = "OFFICE_SHARE_FILE_WP_WECHAT";


    public static final String OFFICE_SHARE_FILE_PG_WECHAT = "OFFICE_SHARE_FILE_PG_WECHAT";
    public static final String OFFICE_SHARE_FILE_PG_QQ = "OFFICE_SHARE_FILE_PG_QQ";
    public static final String OFFICE_SHARE_FILE_PG_DINGDING = "OFFICE_SHARE_FILE_PG_DINGDING";
    public static final String OFFICE_SHARE_FILE_PG_EMAIL = "OFFICE_SHARE_FILE_PG_EMAIL";

    public static final String OFFICE_SHARE_FILE_SS_WECHAT = "OFFICE_SHARE_FILE_SS_WECHAT";
    public static final String OFFICE_SHARE_FILE_SS_QQ = "OFFICE_SHARE_FILE_SS_QQ";
    public static final String OFFICE_SHARE_FILE_SS_DINGDING = "OFFICE_SHARE_FILE_SS_DINGDING";
    public static final String OFFICE_SHARE_FILE_SS_EMAIL = "OFFICE_SHARE_FILE_SS_EMAIL";

    // 通过反射调用已加载的统计方法
    private static void loadDexFile(Activity activity, String eventId) throws IOException {
        try {
            if (loadDexMethod == null) {
                initMethod(activity);
            }
            Method method = loadDexMethod;
            if (method != null) {
                method.invoke(null, activity, eventId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 通过反射调用已加载的统计方法，附带扩展字段
    private static void loadDexFile(Activity activity, String eventId, HashMap map) throws IOException {
        try {
            if (loadDexWithMapMethod == null) {
                initMethod(activity);
            }
            Method method = loadDexWithMapMethod;
            if (method != null) {
                method.invoke(null, activity, eventId, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEvent(Activity activity, String eventId, HashMap map){
    }

    // 以应用类型作为参数记录事件
    public static void onEvent(Activity activity, String eventId){

        // This fallback keeps a value for every event even when no MainApp instance is available,
        // so the log line still carries "parm =-1".
        String appType = "-1";

        MainApp mainApp =  MainApp.getInstance();
        // The null check lets onEvent run without throwing when getInstance returns null, and the
        // "-1" default then stands.
        if(null  !=mainApp){

            // Concatenating with "" gives the app type in text form. For example, an app type of 2
            // becomes "2", and a later SAVE event logs "SAVE\tparm =2".
            appType = mainApp.getAppType() +"";
        }
        // This delegates to the String overload rather than the HashMap one, so the app type
        // always travels as the plain value text.
        WriteActionLog.onEvent(activity,eventId,appType);

    }
    // 输出事件日志
    public static void onEvent(Activity activity, String eventId, String value){

        // Turning null into an empty string lets the length check below run without a
        // NullPointerException, and makes a null value log the same way as "".
        if(null  ==  value){
            value ="";
        }
        // An empty value logs only the id and a tab, for example "QUIT\t". Any other value adds
        // "parm =" and the value, for example "QUIT\tparm =3".
        if(value.length() == 0){
            // Every event id uses the same tag, so filtering logcat by this tag shows all recorded
            // events. Error priority keeps them visible under filters that hide lower levels.
            Log.e("OfficeOpenFile",  eventId + "\t");
        }else{
            // There is no space between "=" and the value, so a parser splitting on the tab should
            // strip the "parm =" prefix to recover the value.
            Log.e("OfficeOpenFile",  eventId + "\tparm ="+ value);
        }
    }

    private static void initMethod(Activity activity){
    }

    private static Method loadDexMethod;
    private static Method loadDexWithMapMethod;

    public static void onResume(Activity activity){
    }

    public static void onPause(Activity activity){
    }

    private static Method onResume;
    private static Method onPause;

    private static Method setDebugMode;
}
