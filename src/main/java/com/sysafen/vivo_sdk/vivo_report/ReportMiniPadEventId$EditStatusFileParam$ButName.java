package com.sysafen.vivo_sdk.vivo_report;

/**
 * MORE is "9" and its entries are "9-1" to "9-5". Families 10, 11 and 12 have only dashed codes
 * and no bare parent code.
 */
public enum ReportMiniPadEventId$EditStatusFileParam$ButName{

    SAVE("1"),

    SAVE_AS("2"),

    TO_PDF("3"),

    PRINT("4"),

    SHARE("5"),

    EXPORT_LONGPIC("6"),

    EXPORT_BYPAGE("7"),

    INFO("8"),

    MORE("9"),

    MORE_SAVE_AS("9-1"),

    MORE_EXPORT_PDF("9-2"),

    MORE_SCREEN("9-3"),

    MORE_PRINT("9-4"),

    MORE_INFO("9-5"),

    PEN("10-1"),

    MARK_BUT("10-2"),

    SCREEN_BUT("10-3"),

    THUMBNAIL("10-4"),

    NO_CHANGE("11-1"),

    FADE_OUT("11-2"),

    DARK_FADE_OUT("11-3"),

    QIECHU("11-4"),

    HIDE_BUT("12-1"),

    REMARK_BUT("12-2");

    private String type;

    private ReportMiniPadEventId$EditStatusFileParam$ButName(String type) {

        this.type = type;

    }

    public String getType() {

        return type;

    }
}
