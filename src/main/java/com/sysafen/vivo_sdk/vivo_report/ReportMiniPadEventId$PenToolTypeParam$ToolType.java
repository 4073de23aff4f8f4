package com.sysafen.vivo_sdk.vivo_report;

/**
 * UNDO and REDO take 1 and 2, so PEN is "3" here. The six palette colours share prefix 9, as "9-1"
 * to "9-6".
 */
public enum ReportMiniPadEventId$PenToolTypeParam$ToolType{

    UNDO("1"),

    REDO("2"),

    PEN("3"),

    MARK_PEN("4"),

    ERASER("5"),

    HIGHLIGHT("6"),

    UNDERLINE("7"),

    DELETELINE("8"),

    PALETTE_COLOR1("9-1"),

    PALETTE_COLOR2("9-2"),

    PALETTE_COLOR3("9-3"),

    PALETTE_COLOR4("9-4"),

    PALETTE_COLOR5("9-5"),

    PALETTE_COLOR6("9-6"),

    SETTING("10"),

    SETTING_ONLY_HAND("11"),

    SETTING_NOT_HAND("12");


    private String type;

    private ReportMiniPadEventId$PenToolTypeParam$ToolType(String type) {

        this.type = type;

    }

    public String getType() {

        return type;

    }

}
