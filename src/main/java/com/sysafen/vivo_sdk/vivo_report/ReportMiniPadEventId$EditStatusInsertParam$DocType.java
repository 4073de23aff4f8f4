package com.sysafen.vivo_sdk.vivo_report;

/**
 * Only codes 1 to 3. PDF and TXT have no entry for inserts.
 */
public enum ReportMiniPadEventId$EditStatusInsertParam$DocType{

    WP("1"),

    SS("2"),

    PG("3");

    private String type;

    private ReportMiniPadEventId$EditStatusInsertParam$DocType(String type) {

        this.type = type;

    }

    public String getType() {

        return type;

    }

}
