package com.sysafen.vivo_sdk.vivo_report;

/**
 * Codes run from 1 to 18 with no gaps or repeats. A new shortcut should take the next free code.
 */
public enum ReportMiniPadEventId$ShortCutParam$ShortcutType{

    UNDO("1"),

    REDO("2"),

    COPE("3"),

    PASTE("4"),

    CUT("5"),

    ALL_SELECT("6"),

    WIDER("7"),

    BIAS("8"),

    UNDERLINE("9"),

    REDUCE("10"),

    ADD("11"),

    CLOSE_DOCUMENT("12"),

    SAVE_DOCUMENT("13"),

    SAVE_AS("14"),

    SEARCH("15"),

    REPLACE("16"),

    PRINT_PREVIEW("17"),

    SHIFT_DIRECTION("18");;

    private String type;

    private ReportMiniPadEventId$ShortCutParam$ShortcutType(String type) {

        this.type = type;

    }

    public String getType() {

        return type;

    }

}
