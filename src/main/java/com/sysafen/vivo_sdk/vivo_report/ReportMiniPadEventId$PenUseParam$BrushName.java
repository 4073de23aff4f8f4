package com.sysafen.vivo_sdk.vivo_report;

/**
 * Codes differ from ToolType: PEN is "1" here but "3" in ToolType.
 */
public enum ReportMiniPadEventId$PenUseParam$BrushName{

    PEN("1"), //画笔

    MARK_PEN("2"),//荧光笔

    ERASER("3"),//橡皮擦

    HIGHLIGHT("4"),//高亮

    UNDERLINE("5"),//下划线

    DELETELINE("6");//删除线

    private String type;

    private ReportMiniPadEventId$PenUseParam$BrushName(String type) {

        this.type = type;

    }

    public String getType() {

        return type;

    }

}
