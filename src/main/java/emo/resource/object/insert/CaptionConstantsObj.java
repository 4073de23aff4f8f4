/*
 * Chinese caption-dialog constants held as interface fields: label kinds, above/below placement,
 * separator choices, and the object kinds for which captions can be switched on, with a separate
 * table of byte codes.
 */
package emo.resource.object.insert;

public interface CaptionConstantsObj {
    /** 标签类型 */
    public final static String[] LABELDATA = new String[] { "表格", "公式",
            "图表", "工作表表格", "图", "科教素材" };
    /** 位置 */
    public final static String[] POSITIONDATA = new String[] { "在选择项之上",
            "在选择项之下" };
    /**
     * Nine byte codes that skip 5 to 7; no label array sits beside them here, so only their order
     * ties each code to whatever reads it.
     */
    public final static byte[] CAPTION_NUMBER_TYPE = new byte[] { 0, 1, 2, 3,
            4, 8, 9, 10, 11 };
    /** 分隔符 */
    public final static String[] SEPARATORSYMBOL = new String[] { "-", ".", ":",
            "—", "–", };
    /**
     * Display text for SEPARATORSYMBOL: each entry begins with the symbol at the same index, so
     * both arrays must keep the same length and order.
     */
    public final static String[] SEPARATORDATA = new String[] { "- (连字符)",
            ". (句点)", ": (冒号)", "— (长划线)", "– (短划线)" };
    /** 为该对象启用标题 */
    public final static String[] CHECK = new String[] { "图表", "工作表",
            "文字处理图片", "文字处理表格", "公式", "科教素材", "波形声音", "媒体剪辑" };
}
