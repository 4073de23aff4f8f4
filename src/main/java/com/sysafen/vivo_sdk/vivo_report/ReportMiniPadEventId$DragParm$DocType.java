package com.sysafen.vivo_sdk.vivo_report;

/**
 * Codes 1 to 5 match the other full DocType enums, so keep them aligned.
 */
public enum ReportMiniPadEventId$DragParm$DocType{

    WP("1"),

    SS("2"),

    PG("3"),

    PDF("4"),

    TXT("5");

    private String type;

    private ReportMiniPadEventId$DragParm$DocType(String type) {

        this.type = type;

    }

    public String getType() {

        return type;

    }
}
