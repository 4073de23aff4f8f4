package com.sysafen.vivo_sdk.vivo_report;

/**
 * Plain codes 1 to 12 with no sub-codes. Each constant must keep a unique code.
 */
public enum ReportMiniPadEventId$EditStatusInsertParam$ButName{

    PIC("1"),

    PHOTO("2"),

    SHAPE("3"),

    TABLE("4"),

    CHART("5"),

    HYPELINK("6"),

    TEXTBOX("7"),

    BOOKMARK("8"),

    REMARK("9"),

    SLIDE("10"),

    NOTE("11"),

    NEW_REVISE("12");

    private String type;

    private ReportMiniPadEventId$EditStatusInsertParam$ButName(String type) {

        this.type = type;

    }

    public String getType() {

        return type;

    }
}
