/*
 * Shared log tag, default fonts and text styles, appearance-stream markers and line-break patterns
 * for text annotations.
 */
package com.syrotro.textannot.constant;

import android.graphics.Color;

public class TextAnnotConstants {


    public static final String TEXTANNOT_LOG_TAG = "yozo-qdd";
    /**
     * Soft-wrap marker; the helper removes every occurrence when writing annotation contents.
     */
    public static final String AUTO_WRAP_LINE = "\n\r";
    public static final String MANUAL_WRAP_LINE = "\n";

    public static float DEFAULT_INPUT_WIDTH_RATIO = 0.53f;
    /**
     * 中文环境默认英文字体
     */
    public static final String YOZO_EN_FONT = "YOZOF1";

    /**
     * 中文环境默认中文字体
     */
    public static final String YOZO_ZH_FONT = "YOZOF2";

    /**
     * 金山 pdf 文本标识
     */
    public static final String KING_SOFT_TEXT_FLAG = "/KSPF";
    /**
     * 自由文本外观流标识
     */
    public static final String YOZO_FREE_TEXT_FLAG = "%YOZO FREETEXT";

    /**
     * 支持pdf 行距
     */
    public static final String LEADING_FLAG = "%leading";

    public static int DEFAULT_TEXT_COLOR = Color.parseColor("#000000");
    public static float DEFAULT_TEXT_SIZE = 11;
    /**
     * 默认单位
     */
    public static int DEFAULT_TEXT_UNIT = 0;

    public static float DEFAULT_TEXT_LEADING_IN_PDF = 1.0f;

    // 将 \n\r 和 \n 视为换行符的正则表达式
    public static final String BREAK_TEXT_REGEXP = String.format("%s|(?<=%s)", AUTO_WRAP_LINE, MANUAL_WRAP_LINE);

    /**
     * Matches a \n only when the next character is not ")".
     */
    public static final String DECODE_BREAK_TEXT_REGEXP = String.format("%s(?!\\))",MANUAL_WRAP_LINE);

    //可选字号，3 到 40 pt
    public static float[] FONT_RANGE = new float[]{
            3, 3.5f, 4, 4.5f, 5, 5.5f, 6, 6.5f, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 28, 40
    };

}
