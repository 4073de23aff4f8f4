package com.sysafen.vivo_sdk.vivo_report;

/**
 * Codes 1 to 9, one per constant. getType returns the value sent with the event.
 */
public enum ReportMiniPadEventId$PPTEditStatusParam$PPTEditStatus{

    ADD_SILIDE("1"),

    ADD_PIC("2"),

    ADD_TEXTBOX("3"),

    ADD_SHAPE("4"),

    ADD_TABLE("5"),

    SIGN("6"),

    PLAY_BUT("7"),

    REMARK_BUT("8"),

    REVISE_BUT("9");


    private String type;

    private ReportMiniPadEventId$PPTEditStatusParam$PPTEditStatus(String type) {

        this.type = type;

    }

    public String getType() {

        return type;

    }
}
