/*
 * Holds the edit screens' report codes: each nested enum stands for one menu or option panel, and
 * each constant carries a fixed string code that getName returns. Codes restart at "1" in every
 * enum and run up by one in declaration order, so the same string means different options in
 * different enums. Only the enum type and the code together identify an option. No state is shared
 * between the enums and there is no call order to keep.
 */
package com.report;

/**
 * Report codes of the edit menus and options, one enum per menu.
 */
public class ReportTypeEdit {

    /**
     * SWITCH_ROW_COLUMN is "7" here but "5" in ExcelMenuChart, PptMenuChart and WordMenuChart.
     * Those three have no CHART_TYPE or BACKGROUND_FILL, so this enum's codes don't line up with
     * theirs.
     */
    public static enum ChartOption {
        DATA_SOURCE("1"),
        BACKGROUND_FILL("2"),
        CHART_TYPE("3"),
        CHART_STYLE("4"),
        CHANGE_COLOR("5"),
        CHART_ELEMENT("6"),
        SWITCH_ROW_COLUMN("7");

        /**
         * The code string. It is assigned only in the constructor, so each constant keeps the code
         * written beside it, whatever position the constant is moved to.
         */
        private String name;
        ChartOption(String name){
            this.name = name;
        }
        /**
         * Returns the code, not the constant's identifier: ChartOption.CHART_STYLE.getName() gives
         * "4", while the inherited name() gives "CHART_STYLE".
         */
        public String getName() {
            return name;
        }
    }

    /**
     * AUTO_LINE_BREAK is "5" here but "4" in ExcelMenu. MERGE_CELL is "6" here but "1" in
     * TableOption.
     */
    public static enum ExcelCellStyle {
        FILL_COLOR("1"),
        CELL_TEXT_ALIGN_TYPE("2"),
        FRAME("3"),
        NUM_FORMAT("4"),
        AUTO_LINE_BREAK("5"),
        MERGE_CELL("6"),
        ADAPT_ROW_HEIGHT("7"),
        ADAPT_COLUMN_WIDTH("8"),
        INSERT_CELL("9"),
        DELETE_CELL("10"),
        CLEAR("11"),
        SET_ROW_COLUMN_SIZE("12"),//设置行高列宽
        /**
         * TABLE_STYLE is "13" here, "3" in TableOption and "4" in WordMenuTable.
         */
        TABLE_STYLE("13");

        private String name;
        ExcelCellStyle(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * SIGN is "7" here but "6" in ExcelOptionSelect. The toolbar and the tab row report the same
     * action under different codes.
     */
    public static enum ExcelMenu {
        BOLD("1"),
        FONT_COLOR("2"),
        FILL("3"),
        AUTO_LINE_BREAK("4"),
        MERGE_SPLIT("5"),
        INSERT("6"),
        SIGN("7");

        private String name;
        ExcelMenu(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * CHART_STYLE is "2" here but "4" in ReportTypeEdit.ChartOption.
     */
    public static enum ExcelMenuChart {
        DATA_SOURCE("1"),
        CHART_STYLE("2"),
        CHANGE_COLOR("3"),
        CHART_ELEMENT("4"),
        SWITCH_ROW_COLUMN("5"),
        STACK_ORDER("6");

        private String name;
        ExcelMenuChart(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * Codes "3" to "6" (TEXT_WRAP, STACK_ORDER, OUTLINE, SHADOW) match ExcelMenuShape. The two
     * enums differ only at "2", which is CUT here and FILL_COLOR there.
     */
    public static enum ExcelMenuPicture {
        ROTATE("1"),
        CUT("2"),
        TEXT_WRAP("3"),
        STACK_ORDER("4"),
        OUTLINE("5"),
        SHADOW("6");

        private String name;
        ExcelMenuPicture(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    public static enum ExcelMenuShape {
        ROTATE("1"),
        FILL_COLOR("2"),
        TEXT_WRAP("3"),
        STACK_ORDER("4"),
        OUTLINE("5"),
        SHADOW("6");

        private String name;
        ExcelMenuShape(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * BOLD is "1" here but "3" in ReportTypeEdit.PptMenuText.
     */
    public static enum ExcelMenuText {
        BOLD("1"),
        DELETE_LINE("2"),
        FONT_COLOR("3"),
        CELL_LINE_BREAK("4");

        private String name;
        ExcelMenuText(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * The tab enums give the same tab different codes. For example, SIGN is "6" here, "5" in
     * WordOptionSelect and "4" in PptOptionSelect.
     */
    public static enum ExcelOptionSelect {
        FILE("1"),
        VIEW("2"),
        EDIT("3"),
        INSERT("4"),
        FORMULA("5"),
        SIGN("6"),
        SHAPE("7"),
        PICTURE("8"),
        CHART("9");

        private String name;
        ExcelOptionSelect(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * FIND_REPLACE is "1" both here and in WordView. It is the only code the two view enums share:
     * "2" is LOCATION here but INDEX there.
     */
    public static enum ExcelViewOption {
        FIND_REPLACE("1"),
        LOCATION("2"),
        FILTER("3"),
        ASC_ORDER("4"),
        DES_ORDER("5"),
        HUNDRED_PERCENT("6"),
        HIDE_EDIT_BAR("7"),
        FREEZE_PANES("8");

        private String name;
        ExcelViewOption(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * SAVE_AS is "2" here but "1" in OS3_1Parameter.PFunction.
     */
    public static enum FileOption {
        SAVE("1"),
        SAVE_AS("2"),
        EXPORT_PDF("3"),
        PRINT("4"),
        SHARE("5"),
        EXPORT_LONG_PIC("6"),
        EXPORT_PIC_BY_PAGE("7"),
        FILE_INFO("8");

        private String name;
        FileOption(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * PICTURE "1", SHAPE "3", TABLE "4" and CHART "5" sit one below PptMenu's ADD_PICTURE "2",
     * ADD_SHAPE "4" and ADD_TABLE "5", because PptMenu starts with ADD_SLIDE.
     */
    public static enum Insert {
        PICTURE("1"),
        TAKE_PHOTO("2"),
        SHAPE("3"),
        TABLE("4"),
        CHART("5"),
        HYPERLINKS("6");//超链接

        private String name;
        Insert(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * Justified and distributed alignment get separate codes, "4" and "5". PptMenuText reports any
     * alignment under one code, ALIGN "5".
     */
    public static enum ParaAlign {
        LEFT_ALIGN("1"),
        CENTER_ALIGN("2"),
        RIGHT_ALIGN("3"),
        BOTH_END_ALIGN("4"),
        DISTRIBUTE_ALIGN("5");

        private String name;
        ParaAlign(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * ROTATE, FLIP and SIZE are "1" to "3" here and in ShapeOption. After that the codes split:
     * OUTLINE is "6" here and "7" there, TEXT_WRAP "7" and "9", STACK_ORDER "8" and "10".
     */
    public static enum PictureOption {
        ROTATE("1"),
        FLIP("2"),
        SIZE("3"),
        CUT("4"),
        SHADOW("5"),//阴影
        OUTLINE("6"),
        TEXT_WRAP("7"),
        STACK_ORDER("8");

        private String name;
        PictureOption(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    public static enum PptMenu {
        ADD_SLIDE("1"),//插入幻灯片
        ADD_PICTURE("2"),//插入图片
        ADD_TEXT("3"),//插入文本
        ADD_SHAPE("4"),//插入形状
        ADD_TABLE("5"),//插入表格
        SIGN("6");//签批

        private String name;
        PptMenu(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * The codes match ReportTypeEdit.ExcelMenuChart; for example, STACK_ORDER is "6" in both.
     */
    public static enum PptMenuChart {
        DATA_SOURCE("1"),
        CHART_STYLE("2"),
        CHANGE_COLOR("3"),
        CHART_ELEMENT("4"),
        SWITCH_ROW_COLUMN("5"),
        STACK_ORDER("6");

        private String name;
        PptMenuChart(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * There is no TEXT_WRAP here, so STACK_ORDER, OUTLINE and SHADOW are "3", "4", "5". In
     * ExcelMenuPicture and WordMenuPicture they are "4", "5", "6".
     */
    public static enum PptMenuPicture {
        ROTATE("1"),
        CUT("2"),
        STACK_ORDER("3"),
        OUTLINE("4"),
        SHADOW("5");

        private String name;
        PptMenuPicture(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * FILL_COLOR is "2" here but "6" in ReportTypeEdit.ShapeOption.
     */
    public static enum PptMenuShape {
        ROTATE("1"),
        FILL_COLOR("2"),
        STACK_ORDER("3"),
        OUTLINE("4"),
        SHADOW("5");

        private String name;
        PptMenuShape(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * The codes follow the toolbar order, starting with the font-size buttons. BOLD is therefore
     * "3" here.
     */
    public static enum PptMenuText {
        INCREASE_FONT_SIZE("1"),//增大文字大小
        REDUCE_FONT_SIZE("2"),//缩小字体大小
        BOLD("3"),//加粗
        FONT_COLOR("4"),//字体颜色
        ALIGN("5");//对齐方式

        private String name;
        PptMenuText(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * PLAY "5" has no counterpart in the Word or Excel tab enums. From SHAPE on, every code here
     * is one lower than in WordOptionSelect: SHAPE "6" against "7", TABLE "9" against "10".
     */
    public static enum PptOptionSelect {
        FILE("1"),
        EDIT("2"),
        INSERT("3"),
        SIGN("4"),
        PLAY("5"),
        SHAPE("6"),
        PICTURE("7"),
        CHART("8"),
        TABLE("9");

        private String name;
        PptOptionSelect(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * Start from the current page is "1" and from the first page "2". OS3_1Parameter.PFunction
     * reports the same pair as CURRENTSTART "10" and FIRSTTSTART "11".
     */
    public static enum PptPlay {
        FORM_CURRENT_PAGE("1"),
        FORM_HOME_PAGE("2");

        private String name;
        PptPlay(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * MARGIN, PRESET_STYLE and EFFECT appear only in this enum. That pushes the later codes up to
     * "10", the highest value in the option enums.
     */
    public static enum ShapeOption {
        ROTATE("1"),
        FLIP("2"),
        SIZE("3"),
        MARGIN("4"),
        PRESET_STYLE("5"),
        FILL_COLOR("6"),
        OUTLINE("7"),
        EFFECT("8"),
        TEXT_WRAP("9"),
        STACK_ORDER("10");

        private String name;
        ShapeOption(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * These are report codes only. The int pen type IsfTrackView.PEN_TYPE_MARK is 5, not "2", so a
     * pen type passed where a Sign code is expected reports the wrong value.
     */
    public static enum Sign {
        WATER_PEN("1"),
        MARK_PEN("2"),
        ERASE("3");

        private String name;
        Sign(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * INSERT_ROW_COLUMN "6" and DELETE_ROW_COLUMN "7" each cover both rows and columns, so a
     * report does not say which of the two was changed.
     */
    public static enum TableOption {
        MERGE_CELL("1"),
        SPLIT_CELL("2"),
        TABLE_STYLE("3"),
        SHADING("4"),
        FRAME("5"),
        INSERT_ROW_COLUMN("6"),
        DELETE_ROW_COLUMN("7");

        private String name;
        TableOption(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * BOLD reports "1" here, unlike "3" in ReportTypeEdit.PptMenuText.
     */
    public static enum TextStyle {
        BOLD("1"),
        ITALIC("2"),//斜体
        UNDERLINE("3"),//下划线
        STRIKE_THROUGH("4");//删除线

        private String name;
        TextStyle(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * The list stops at SWITCH_ROW_COLUMN "5". It has no STACK_ORDER, which is "6" in
     * ExcelMenuChart and PptMenuChart.
     */
    public static enum WordMenuChart {
        DATA_SOURCE("1"),//图表数据源
        CHART_STYLE("2"),//图表样式
        CHANGE_COLOR("3"),//更改颜色
        CHART_ELEMENT("4"),//图表元素
        SWITCH_ROW_COLUMN("5");//切换行列

        private String name;
        WordMenuChart(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * CLIP "2" is the action ExcelMenuPicture calls CUT. The constant is spelt OUTlINE, so any
     * lookup by name() or valueOf must use that exact spelling.
     */
    public static enum WordMenuPicture {
        ROTATE("1"),//旋转
        CLIP("2"),//裁剪
        TEXT_WRAP("3"),//文字环绕
        STACK_ORDER("4"),//叠放次序
        OUTlINE("5"),//外轮线
        SHADOW("6");//阴影

        private String name;
        WordMenuPicture(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * The codes match ExcelMenuShape one for one, from ROTATE "1" to SHADOW "6". Here too the
     * constant is spelt OUTlINE.
     */
    public static enum WordMenuShape {
        ROTATE("1"),//旋转
        FILL_COLOR("2"),//填充颜色
        TEXT_WRAP("3"),//文字环绕
        STACK_ORDER("4"),//叠放次序
        OUTlINE("5"),//外轮线
        SHADOW("6");//阴影

        private String name;
        WordMenuShape(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * BOLD "1" and FONT_COLOR "2" match ExcelMenu. FILL_COLOR is "3" here but "2" in WordMenuShape
     * and ExcelMenuShape.
     */
    public static enum WordMenuTable {
        BOLD("1"),//加粗
        FONT_COLOR("2"),//字体颜色
        FILL_COLOR("3"),//填充颜色
        TABLE_STYLE("4"),//表格样式
        FRAME("5");//边框

        private String name;
        WordMenuTable(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * SIGN reports "5" here but "6" in ReportTypeEdit.PptMenu.
     */
    public static enum WordMenuText {
        FONT_STYLE("1"),//字体样式
        PARA_STYLE("2"),//段落样式
        INSERT_PICTURE("3"),//插入图片
        INSERT("4"),//插入
        SIGN("5");//签批

        private String name;
        WordMenuText(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * This is the only tab enum whose codes reach "10" (TABLE). REVIEW "6" has no counterpart in
     * the Excel or Ppt tab enums.
     */
    public static enum WordOptionSelect {
        FILE("1"),
        VIEW("2"),
        EDIT("3"),
        INSERT("4"),
        SIGN("5"),
        REVIEW("6"),
        SHAPE("7"),
        PICTURE("8"),
        CHART("9"),
        TABLE("10");

        private String name;
        WordOptionSelect(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * JUMP "3" here matches neither FILTER "3" in ExcelViewOption nor JUMP "13" in
     * OS3_1Parameter.PFunction. A jump is reported as "3" or "13" depending on the enum used.
     */
    public static enum WordView {
        FIND_REPLACE("1"),
        INDEX("2"),
        JUMP("3"),
        WORD_COUNT("4");

        private String name;
        WordView(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }
}
