/*
 * Shared string constants for the exchange between the screen-reading side and the editor process
 * through Intent extras bundles. EventOnEventType names event types, BundleKey names the bundle
 * entries that carry their data, BundleValue lists string values some of those entries take, and
 * EventCommandType names result and request commands. Each constant is a literal compared as a
 * string, so both processes must hold identical values, and changing a literal on one side breaks
 * matching on the other.
 */
package com.syrotro.talraVel;

/**
 * 屏幕阅读与 editor 进程交互常量，Intent Extra bundle 所用的 key、value、eventType等
 */

public class ScreenInteractConstant {
        /**
         *  eventtype:这个eventType 中的value 没做区分，接收时在使用的地方需要做区分，结束后要移除该事件
         */
    public static final class EventOnEventType{

        /**
         * 用于记录当前用户状态是否合法（当前状态是否进入屏幕阅读按钮，是否有文档，是否已退出屏幕阅读模式）
         */
        public static final String TYPE_IS_STATE_LEGAL = "type_state_legal";

        /**
         *  文档内容的更新的刷新，这个也接收当前文档返回的内容
         *  is state_update or document_update
         */
        public static final String TYPE_CONTENT = "type_content";


        /**
         *  返回当前调用屏幕中的内容为空
         */
        public static final String TYPE_CONTENT_EMPTY = "type_content_empty";

        /**
         *  退出屏幕阅读 如超级密文 无密码， 无权限 不支持该格式
         */
        public static final String TYPE_EXIT_SCREEN_READ = "type_exit_screen_read";


        /**
         *  文档不可见
         * 文档因无权限而退出屏幕阅读模式
         */
        public static final String TYPE_DOC_INVISIBLE = "type_doc_invisible";

        /**
         *  文档不可见->刚可见
         */
        public static final String TYPE_DOC_VISIBLE = "type_doc_visible";

        /**
         *  退出阅读模式
         * doc 给到屏幕阅读当前退出了多文档阅读模式
         */
        public static final String TYPE_EXIT_READ_MODE = "type_exit_read_mode";

        /**
         *  暴露给到屏幕阅读浏览 news 内容
         * doc 给到屏幕阅读 news 阅读内容
         */
        public static final String TYPE_BROW_NEWS_CONTENT = "type_brow_news_content";

        /**
         *  暴露给到屏幕阅读接受到文档 uri 集合
         * doc 给到屏幕阅读文档 uri 集合
         */
        public static final String TYPE_CONTENT_URI = "type_content_uri";
    }

    /**
     * Keys are looked up by exact string, so both sides must use the same constant; several
     * literals differ from their constant names, for example KEY_DOC_IS_EMPTY is key_is_empty and
     * KEY_DOC_SAVE_PATH is save_path.
     */
    public static final class BundleKey{
        /**
         *  当前阅读文档的传过来的文本字符串
         */
        public static final String KEY_CONTENT = "key_content";

        /**
         * 当前文档是否为空文档
         */
        public static final String KEY_DOC_IS_EMPTY = "key_is_empty";

        /**
         * 文档解析代码
         */
        public static final String KEY_DOC_PARSE_CODE = "doc_parse_code";

        /**
         * 文档最后更新时间
         */
        public static final String KEY_DOC_MODIFY_TIME = "type_doc_modify_time";

        /**
         * 文档路径，用于匹配 doc 与屏幕阅读数据集
         */
        public static final String KEY_DOC_SAVE_PATH = "save_path";

        /**
         * 当前阅读文档的文本 uri
         */
        public static final String KEY_TXT_URI = "key_txt_uri";

        /**
         * 退出阅读模式的原因，这是针对于某一些错误类型的以及用户 dialog 选择的点击类型
         */
        public static final String KEY_EXIT_REASON = "key_exit_reason";

        /**
         *  当前阅读文档是否被锁定
         */
        public static final String KEY_DOC_LOCK = "key_doc_lock";

        /**
         *  当前阅读文档是否为超级密文
         */
        public static final String KEY_DOC_PRIVACY = "key_doc_privacy";

        /**
         *  当前阅读文档的 id 用于保存数据
         */
        public static final String KEY_DOC_ID = "key_doc_id";

        /**
         *  当前阅读文档进入模式时需要读取的 offset 的内容起点
         */
        public static final String KEY_CONTENT_OFFSET = "key_content_offset";

        /**
         * Like most keys here, these literals are the constant names in lower case.
         */
        public static final String KEY_NEWS_ACTION = "key_news_action";
        public static final String KEY_NEWS_ID = "key_news_id";

        /**
         * The literal adds doc_ that the constant name lacks, so search by the constant rather
         * than by the literal.
         */
        public static final String KEY_DRAG_PROGRESS = "key_doc_drag_progress";

        public static final String KEY_ORIGIN_URI = "key_origin_uri";

        /**
         *  当前退出当中某个行为的时候时候需要刷新阅读模式或保留阅读模式不变，
         * 这多用于用户点击关闭 dialog->进入下一个文档或者进入上一个文档时候就要刷新播放
         */
        public static final String KEY_DOC_RE_OPEN = "key_doc_re_open";

        public static final String KEY_HIGHLIGHT_START = "key_highlight_start";

        public static final String KEY_HIGHLIGHT_END = "key_highlight_end";

        /**
         *  doc 进入阅读模式返回当前文档编码信息，屏幕阅读根据编码信息做评估，决定是否进入阅读模式
         */
        public static final String KEY_DOC_ENCODING_CODE = "key_encoding_code";

        /**
         * 获取doc内容返回标记
         */
        public static final String KEY_DOC_UPDATE_RE_READ = "key_update_re_read";

        public static final String KEY_NEED_ENTER_READ_MODE = "key_need_enter_read_mode";

        public static final String KEY_TITLE = "key_title";

        public static final String KEY_HIGHLIGHT_TEXT = "key_highlight_text";
    }

    public static final class BundleValue{

        /**
         * {@link ScreenInteractConstant.EventOnEventType#TYPE_DOC_INVISIBLE }
         * 因无权限在屏幕阅读退出模式时退出屏幕阅读的原因
         */
        public static final String VALUE_NO_PERMISSION = "permission";

        /**
         * 屏幕主动退出屏幕阅读的一些原因
         */
        public static final String VALUE_REASON_EXIT = "exit";

        public static final String VALUE_REASON_NEXT = "next";

        public static final String VALUE_REASON_PRE = "pre";

        /**
         * The only mixed-case value here; a receiver that lower-cases before comparing would not
         * match it.
         */
        public static final String VALUE_REASON_RE_READ = "reRead";

        public static final String VALUE_REASON_DISAGREE = "disagree";


        public static final String VALUE_SUCCESS = "success";
        /**
         * 文档更新过
         */
        public static final String VALUE_DOC_UPDATED = "update";

        /**
         * 文档被删除
         */
        public static final String VALUE_DOC_DELETED = "delete";


        /**
         * 文档密文过期
         */
        public static final String VALUE_DOC_EXPIRED = "expired";

        /**
         * 文档被锁定
         */
        public static final String VALUE_DOC_LOCK = "lock";


    }

    /**
     * Literals starting result_ belong to the COMMAND_RESULT_ constants and request_ to the
     * COMMAND_REQUEST_ ones, so the prefix of a received string tells which group it is from.
     */
    public static final class EventCommandType{

        /**
         * 播放进度
         */
       public static final String COMMAND_RESULT_PROGRESS = "result_progress";

        /**
         * 播放结束返回
         */
       public static final String COMMAND_RESULT_PLAY_END = "result_play_end";


        /**
         * 播放暂停结果返回
         */
       public static final String COMMAND_RESULT_PLAY_PAUSE = "result_play_pause";

        /**
         * 阅读模式对应当前位置的 uri
         */
        public static final String COMMAND_RESULT_URI_SAVED = "result_uri_saved";

        /**
         * 通知退出多文档阅读以及退出屏幕阅读
         */
        public static final String COMMAND_RESULT_EXIT_READ_MODE = "result_exit_read_mode";


        /**
         * A separate literal from COMMAND_REQUEST_CONTENT despite the close name, so receivers
         * must match each one exactly.
         */
        public static final String COMMAND_REQUEST_CERTAIN_CONTENT = "request_certain_content";

        /**
         * 此时 bundle 装载 请求文档 id
         */
        public static final String COMMAND_REQUEST_CONTENT = "request_content";

        /**
         * 此时 bundle 装载出要打开文档的路径
         */
        public static final String COMMAND_REQUEST_OPEN_ORIGIN_DOC = "request_open_origin_doc";
    }
}
