package com.sysafen.vivo_sdk.vivo_report;

/**
 * A code "N-M" groups an entry under prefix N, so LOOK is "3" and LOOK_CATALOG is "3-1". Families
 * 8 and 13 have only dashed codes. Codes are strings, not numbers.
 */
public enum ReportMiniPadEventId$EditStatusCLickParam$ButName{

    START("1"),

    START_BRUSH("1-1"),

    START_TYPE("1-2"),

    INSERT("2"),

    LOOK("3"),

    LOOK_CATALOG("3-1"),

    LOOK_THUMBNAIL("3-2"),

    LOOK_REPLACE("3-3"),

    LOOK_BOOKMARK("3-4"),

    LOOK_JUMP("3-5"),

    LOOK_SCREEN("3-6"),

    LOOK_FREEZE("3-7"),

    LOOK_DRESSING("3-8"),

    LOOK_ASC("3-9"),

    LOOK_DESC("3-10"),

    REVIVEW("4"),

    REVIEW_NEW_ANNOTATE("4-1"),

    REVIEW_ENTER_REVISE("4-2"),

    PLAY("5"),

    PLAY_HEAD("5-1"),
    PLAY_RECENT("5-2"),

    PLAY_HIDE_PPT("5-3"),


    SIGN("6"),

    SING_VERSION("6-1"),

    SING_SCALE("6-2"),

    SIGN_BG("6-3"),

    SIGN_CHANGE("6-4"),



    DATA("7"),

    DATA_DRESSING("7-1"),

    DATA_ASC("7-2"),

    DATA_DESC("7-3"),

    DATA_SUM("7-4"),

    FONT_INCREASE("8-1"),

    FONT_DECREASE("8-2"),

    JUMP("9"),

    LOOKANDREPLAYCE("10"),

    WORDCOUNT("11"),

    BG("12"),

    OPEN_AUTO_SCREEN("13-1"),

    CLOSE_AUTO_SCREEN("13-2");

    private String type;

    private ReportMiniPadEventId$EditStatusCLickParam$ButName(String type) {

        this.type = type;

    }

    public String getType() {

        return type;

    }
}
