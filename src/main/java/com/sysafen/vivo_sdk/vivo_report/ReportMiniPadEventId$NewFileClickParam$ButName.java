package com.sysafen.vivo_sdk.vivo_report;

/**
 * Order here is WP, PG, SS, unlike the DocType enums where SS is "2".
 */
public enum  ReportMiniPadEventId$NewFileClickParam$ButName{

    NEW_WP("1"),

    NEW_PG("2"),

    NEW_SS("3"),

    PIC2WP("4"),

    PIC2PG("5"),

    PIC2SS("6");

    private String type;



    private ReportMiniPadEventId$NewFileClickParam$ButName(String type) {

        this.type = type;

    }


    public String getType() {

        return type;

    }
}
