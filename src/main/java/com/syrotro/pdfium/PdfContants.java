/*
 * Collects the integer codes used across the package for page object types, fill modes, annotation
 * subtypes, form field flags and types, text alignment and path segment types. The numbers
 * themselves are the codes, so changing one changes which value a name matches. The FormFieldFlag
 * values are single bits tested with a bitwise AND: flags 4097 = 1 | (1 << 12) has READ_ONLY and
 * MUTIL_LINE set.
 */
package com.syrotro.pdfium;

public class PdfContants {
    // pageObject类型：未知
    public final static int PAGEOBJ_UNKNOWN = 0;
    // pageObject类型：文本
    public final static int PAGEOBJ_TEXT = 1;
    // pageObject类型：路径
    public final static int PAGEOBJ_PATH = 2;
    // pageObject类型：图片
    public final static int PAGEOBJ_IMAGE = 3;
    // pageObject类型：阴影
    public final static int PAGEOBJ_SHADING = 4;
    // pageObject类型：表单
    public final static int PAGEOBJ_FORM = 5;

    // 填充模式
        // 无
    public final static int FILL_MODE_NONE = 0;
        // alternate
    public final static int FILL_MODE_ALTERNATE = 1;
        // winding
    public final static int FILL_MODE_WINDING = 2;

    // 批注类型：文本
    public static final int ANNOT_TEXT = 1;
    // 自由文本
    public static final int ANNOT_FREE_TEXT = 3;
    // 高亮批注
    public final static int ANNOT_HIGHLIGHT = 9;
    // 下划线批注
    public final static int ANNOT_UNDERLINE = 10;
    public final static int ANNOT_STRIKEOUT = 12;
    public final static int ANNOT_INK = 15;
    // 小部件批注。用于表单字段的可视化外观的批注以及文档中添加的其它交互元素
    public final static int ANNOT_WIDGET = 20;


    //表单字段标志
    public static class FormFieldFlag{
        //只读状态
        public final static int READ_ONLY = 1;
        //要求必填
        public final static int REQUIRED = 1 << 1;
        //多行输入
        public final static int MUTIL_LINE = 1 << 12;
        //密码输入
        public final static int PASSWORD = 1 << 13;


    }

    /**
     * No lookup from int is provided, so a stored type code is matched by comparing it with
     * getValue(); the values skip 5, and a code such as 0 matches no constant.
     */
    public enum FormFieldType{
        CHECK_BOX(2),//复选框
        RADIO_BUTTON(3),//单选框
        COMBO_BOX(4),//列表框
        TEXT_FIELD(6);//文本框

        private final int value;

        FormFieldType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Values equal the ordinals here, but getValue() stays correct even if the constants are
     * reordered.
     */
    public enum  TextFormFieldAligment{
        LEFT_JUSTIFIED(0),//左对齐
        CENTERED(1),//居中对齐
        RIGHT_JUSTIFIED(2);//右对齐


        private final int value;

        TextFormFieldAligment(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    // 片段类型：连线
    public final static int SEGMENT_LINE_TO = 0;
    // 片段类型：贝塞尔曲线
    public final static int SEGMENT_BEZIER_TO = 1;
    // 片段类型：分割（理解为新的一段）
    public final static int SEGMENT_MOVE_TO = 2;
    // 片段类型：不明
    public final static int SEGMENT_UNKNOWN = -1;
}
