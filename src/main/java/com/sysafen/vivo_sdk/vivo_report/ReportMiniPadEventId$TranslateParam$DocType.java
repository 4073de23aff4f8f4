package com.sysafen.vivo_sdk.vivo_report;

/**
 * Keeps codes 1, 4 and 5 from the other DocType enums. Codes 2 and 3 are not defined here.
 */
public enum ReportMiniPadEventId$TranslateParam$DocType{

    WP("1"),


    PDF("4"),

    TXT("5");

    private String type;

    private ReportMiniPadEventId$TranslateParam$DocType(String type) {

        this.type = type;

    }

    public String getType() {

        return type;

    }

}
