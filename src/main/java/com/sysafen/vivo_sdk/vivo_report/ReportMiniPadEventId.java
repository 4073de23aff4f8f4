/*
 * Groups, one nested class per report event, enums whose constants each stand for a fixed string
 * code that getType returns. The groups are independent of each other: DocType is declared again
 * in several of them with its own set of constants, and one constant name can carry different
 * codes in different groups. Codes are strings, and some contain a dash, such as "3-1", so they
 * can't be handled as integers.
 */
package com.sysafen.vivo_sdk.vivo_report;

/**
 * Report codes of the tablet events, grouped by event; each group holds the enums of its parameters.
 */
public class ReportMiniPadEventId {

    public static class DragParm {

        public static enum DRAGContent{

            PIC("1"),

            CHAR("2");

            /**
             * Set once by the constructor and returned unchanged by getType; no shown code assigns
             * it again, so a constant's code stays the same while the program runs.
             */
            private String type;



            private DRAGContent(String type) {

                this.type = type;

            }


            public String getType() {

                return type;

            }

        }

        /**
         * Document kinds coded 1 to 5. The same five constants with the same codes are declared
         * again in EditStatusCLickParam, EditStatusFileParam and EditStatusParam, so a change here
         * has to be repeated there for the codes to keep matching.
         */
        public static enum DocType{

            WP("1"),

            SS("2"),

            PG("3"),

            PDF("4"),

            TXT("5");

            private String type;

            private DocType(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }
        }

        /**
         * PIC and CHAR keep the codes 1 and 2 of DRAGContent; only this enum goes on to 3 and 4.
         */
        public static enum InsertContent{

            PIC("1"),

            CHAR("2"),

            VIDEO("3"),

            AUDIO("4");

            private String type;

            private InsertContent(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }
        }
    }

    public static class EditStatusCLickParam {

        /**
         * A dashed code follows the plain code before its dash: LOOK is "3" and its entries run
         * "3-1" to "3-10". Each code appears only once in this enum, so a code leads back to a
         * single constant. Compared as strings, "3-10" sorts before "3-2".
         */
        public static enum ButName{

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

            /**
             * These two take dashed codes under 8, but this enum has no plain "8" constant; the
             * same holds for 13-1 and 13-2 below.
             */
            FONT_INCREASE("8-1"),

            FONT_DECREASE("8-2"),

            JUMP("9"),

            LOOKANDREPLAYCE("10"),

            WORDCOUNT("11"),

            BG("12"),

            OPEN_AUTO_SCREEN("13-1"),

            CLOSE_AUTO_SCREEN("13-2");

            private String type;

            private ButName(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }
        }

        /**
         * Same constants and codes as DragParm.DocType, but it is a separate type, so a value of
         * one can't be passed where the other is expected, even though getType gives equal
         * strings.
         */
        public static enum DocType{

            WP("1"),

            SS("2"),

            PG("3"),

            PDF("4"),

            TXT("5");

            private String type;

            private DocType(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }

        }
    }

    public static class EditStatusFileParam {

        /**
         * MORE at "9" is followed by 9-1 to 9-5. The next entries take 10-1 to 10-4, 11-1 to 11-4
         * and 12-1 to 12-2, with no plain 10, 11 or 12 constant.
         */
        public static enum ButName{

            SAVE("1"),

            SAVE_AS("2"),

            TO_PDF("3"),

            PRINT("4"),

            SHARE("5"),

            EXPORT_LONGPIC("6"),

            EXPORT_BYPAGE("7"),

            INFO("8"),

            MORE("9"),

            MORE_SAVE_AS("9-1"),

            MORE_EXPORT_PDF("9-2"),

            MORE_SCREEN("9-3"),

            MORE_PRINT("9-4"),

            MORE_INFO("9-5"),

            PEN("10-1"),

            MARK_BUT("10-2"),

            SCREEN_BUT("10-3"),

            THUMBNAIL("10-4"),

            NO_CHANGE("11-1"),

            FADE_OUT("11-2"),

            DARK_FADE_OUT("11-3"),

            QIECHU("11-4"),

            HIDE_BUT("12-1"),

            REMARK_BUT("12-2");

            private String type;

            private ButName(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }
        }

        public static enum DocType{

            WP("1"),

            SS("2"),

            PG("3"),

            PDF("4"),

            TXT("5");

            private String type;

            private DocType(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }

        }

        /**
         * YES is "0" and NO is "1". IfRemarks here and the If enums of EditStatusParam use the
         * same pair, so a true value is sent as "0".
         */
        public static enum IfCom{

            YES("0"),

            NO("1");

            private String type;

            private IfCom(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }

        }

        public static enum IfRemarks{

            YES("0"),

            NO("1");

            private String type;

            private IfRemarks(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }

        }
    }

    public static class EditStatusInsertParam {

        /**
         * Plain codes 1 to 12, one per constant, with no dashed codes.
         */
        public static enum ButName{

            PIC("1"),

            PHOTO("2"),

            SHAPE("3"),

            TABLE("4"),

            CHART("5"),

            HYPELINK("6"),

            TEXTBOX("7"),

            BOOKMARK("8"),

            REMARK("9"),

            SLIDE("10"),

            NOTE("11"),

            NEW_REVISE("12");

            private String type;

            private ButName(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }
        }

        /**
         * Only WP, SS and PG, still coded 1 to 3 as in the fuller DocType enums, so a PDF or TXT
         * document has no constant in this group.
         */
        public static enum DocType{

            WP("1"),

            SS("2"),

            PG("3");

            private String type;

            private DocType(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }

        }
    }

    public static class EditStatusParam {

        public static enum DocType{

            WP("1"),

            SS("2"),

            PG("3"),

            PDF("4"),

            TXT("5");

            private String type;

            private DocType(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }

        }

        public static enum IfCom{

            YES("0"),

            NO("1");

            private String type;

            private IfCom(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }

        }

        public static enum IfRemarks{

            YES("0"),

            NO("1");

            private String type;

            private IfRemarks(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }

        }

        /**
         * IfRevise exists only in this group; like IfCom and IfRemarks, it codes YES as "0" and NO
         * as "1".
         */
        public static enum IfRevise{

            YES("0"),

            NO("1");

            private String type;

            private IfRevise(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }

        }
    }

    public static class MainBtnClickParam {

        /**
         * COLLECT_BUT and COLLECT_BUT_CANCEL are 2-1 and 2-2, with no plain "2" constant; the
         * other buttons take the plain codes 1, 3, 4 and 5.
         */
        public static enum ButName{

            COLLECT_TAB("1"),

            COLLECT_BUT("2-1"),

            COLLECT_BUT_CANCEL("2-2"),

            NEW_BUT("3"),

            OPEN_BUT("4"),

            MORE_BUT("5");;

            private String type;



            private ButName(String type) {

                this.type = type;

            }


            public String getType() {

                return type;

            }

        }
    }

    public static class NewFileClickParam {

        /**
         * PG comes before SS here (NEW_PG is "2" and NEW_SS is "3"), while DocType has SS at "2"
         * and PG at "3", so these codes can't be taken over from a DocType constant.
         */
        public static enum ButName{

            NEW_WP("1"),

            NEW_PG("2"),

            NEW_SS("3"),

            PIC2WP("4"),

            PIC2PG("5"),

            PIC2SS("6");

            private String type;



            private ButName(String type) {

                this.type = type;

            }


            public String getType() {

                return type;

            }
        }
    }

    public static class OpenFileClickParam {

        /**
         * ALL takes "1", so WP is "2", PG "3", SS "4", PDF "5" and TXT "6". Only PG matches its
         * DocType code, so these values must not be mixed with DocType codes.
         */
        public static enum ButName{

            ALL("1"),

            WP("2"),

            PG("3"),

            SS("4"),

            PDF("5"),

            TXT("6"),

            PAD("7"),

            MY_DOCUMENT("8"),

            DOWNLOAD("9"),

            WEIXIN("10"),

            QQ("11"),

            DINGDING("12");


            private String type;



            private ButName(String type) {

                this.type = type;

            }


            public String getType() {

                return type;

            }
        }
    }

    public static class PPTEditStatusParam {

        /**
         * Plain codes 1 to 9, one per constant.
         */
        public static enum PPTEditStatus{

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

            private PPTEditStatus(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }
        }
    }

    public static class PenToolTypeParam {

        /**
         * Four document kinds with the DocType codes 1 to 4. TXT has no constant here or in
         * PenUseParam.DocType.
         */
        public static enum DocType{

            WP("1"),

            SS("2"),

            PG("3"),

            PDF("4");

            private String type;

            private DocType(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }

        }

        /**
         * The palette colours take 9-1 to 9-6 with no plain "9". SETTING_ONLY_HAND and
         * SETTING_NOT_HAND take the plain codes 11 and 12 rather than dashed codes under 10.
         */
        public static enum ToolType{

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

            private ToolType(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }

        }
    }

    public static class PenUseParam {

        /**
         * The six names shared with ToolType carry other codes here: each is two less than in
         * ToolType (PEN is "1" here and "3" there, DELETELINE is "6" and "8"), so one enum's
         * getType can't stand in for the other's.
         */
        public static enum BrushName{

            PEN("1"), //画笔

            MARK_PEN("2"),//荧光笔

            ERASER("3"),//橡皮擦

            HIGHLIGHT("4"),//高亮

            UNDERLINE("5"),//下划线

            DELETELINE("6");//删除线

            private String type;

            private BrushName(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }

        }

        public static enum DocType{

            WP("1"),

            SS("2"),

            PG("3"),

            PDF("4");

            private String type;

            private DocType(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }

        }
    }

    public static class ShortCutParam {

        /**
         * Plain codes 1 to 18, one per constant; UNDO and REDO happen to share 1 and 2 with
         * ToolType.
         */
        public static enum ShortcutType{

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

            private ShortcutType(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }

        }
    }

    public static class TranslateParam {

        /**
         * WP, PDF and TXT keep their codes 1, 4 and 5, so the gap left by SS and PG is not closed
         * up. Every DocType enum in this class gives one kind the same code.
         */
        public static enum DocType{

            WP("1"),


            PDF("4"),

            TXT("5");

            private String type;

            private DocType(String type) {

                this.type = type;

            }

            public String getType() {

                return type;

            }

        }
    }
}
