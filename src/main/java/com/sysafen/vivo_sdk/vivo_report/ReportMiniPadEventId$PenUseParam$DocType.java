package com.sysafen.vivo_sdk.vivo_report;

/**
 * Codes 1 to 4 match the DocType enums. There is no TXT entry here.
 */
public enum ReportMiniPadEventId$PenUseParam$DocType{

    WP("1"),

    SS("2"),

    PG("3"),

    PDF("4");

    private String type;

    private ReportMiniPadEventId$PenUseParam$DocType(String type) {

        this.type = type;

    }

    public String getType() {

        return type;

    }

}
