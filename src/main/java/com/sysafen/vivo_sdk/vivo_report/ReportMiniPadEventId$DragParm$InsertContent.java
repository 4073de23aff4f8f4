package com.sysafen.vivo_sdk.vivo_report;

/**
 * PIC and CHAR use the same codes, 1 and 2, as in DRAGContent.
 */
public enum ReportMiniPadEventId$DragParm$InsertContent{

    PIC("1"),

    CHAR("2"),

    VIDEO("3"),

    AUDIO("4");

    private String type;

    private ReportMiniPadEventId$DragParm$InsertContent(String type) {

        this.type = type;

    }

    public String getType() {

        return type;

    }
}
