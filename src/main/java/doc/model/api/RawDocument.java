package doc.model.api;

/**
 * 原始的文档
 */
public interface RawDocument extends Document2 {
    /**
     * 插入字符串
     *
     * @param offset 插入位置
     * @param str    插入字符串
     * @param ats 本地属性
     */
    void hinsertString(long offset, String str, AttributeSet2 ats);

    /**
     * 移除字符串
     *
     * @param offset 起始位置
     * @param end
     */
    void hremove(long offset, long end);

    /**
     * 设置叶子属性
     *
     * @param start 起始位置
     * @param end
     * @param ats   本地属性
     */
    void hsetLeafAttributes(long start, long end, AttributeSet2 ats);

    /**
     * 设置段落属性
     *
     * @param start 起始位置
     * @param end
     * @param ats   本地属性
     */
    void hsetParagraphAttributes(long start, long end, AttributeSet2 ats);
}
