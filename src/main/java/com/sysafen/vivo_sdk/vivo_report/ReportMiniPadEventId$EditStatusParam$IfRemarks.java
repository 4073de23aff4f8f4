package com.sysafen.vivo_sdk.vivo_report;

/**
 * YES sends "0" and NO sends "1". Keep this mapping for reported values.
 */
public enum ReportMiniPadEventId$EditStatusParam$IfRemarks{

    YES("0"),

    NO("1");

    private String type;

    private ReportMiniPadEventId$EditStatusParam$IfRemarks(String type) {

        this.type = type;

    }

    public String getType() {

        return type;

    }

}
