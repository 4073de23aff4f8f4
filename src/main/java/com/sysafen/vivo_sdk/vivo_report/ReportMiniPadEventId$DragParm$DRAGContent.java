package com.sysafen.vivo_sdk.vivo_report;

/**
 * Code reported for dragged content. PIC sends "1" and CHAR sends "2".
 */
public enum ReportMiniPadEventId$DragParm$DRAGContent{

    PIC("1"),

    CHAR("2");

    private String type;



    private ReportMiniPadEventId$DragParm$DRAGContent(String type) {

        this.type = type;

    }


    public String getType() {

        return type;

    }

}
