package com.sysafen.vivo_sdk.vivo_report;

/**
 * COLLECT_BUT and its cancel share prefix 2 as "2-1" and "2-2".
 */
public enum  ReportMiniPadEventId$MainBtnClickParam$ButName{

    COLLECT_TAB("1"),

    COLLECT_BUT("2-1"),

    COLLECT_BUT_CANCEL("2-2"),

    NEW_BUT("3"),

    OPEN_BUT("4"),

    MORE_BUT("5");;

    private String type;



    private ReportMiniPadEventId$MainBtnClickParam$ButName(String type) {

        this.type = type;

    }


    public String getType() {

        return type;

    }

}
