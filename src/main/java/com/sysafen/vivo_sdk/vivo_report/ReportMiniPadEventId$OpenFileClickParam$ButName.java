package com.sysafen.vivo_sdk.vivo_report;

/**
 * Codes are shifted from DocType. ALL takes "1", so WP is "2" and TXT is "6".
 */
public enum  ReportMiniPadEventId$OpenFileClickParam$ButName{

    ALL("1"),

    WP("2"),

    PG("3"),

    SS("4"),

    PDF("5"),

    TXT("6"),

    PAD("7"),

    MY_DOCUMENT("8"),

    DOWNLOAD("9"),

    WEIXIN("10"),

    QQ("11"),

    DINGDING("12");


    private String type;



    private ReportMiniPadEventId$OpenFileClickParam$ButName(String type) {

        this.type = type;

    }


    public String getType() {

        return type;

    }
}
