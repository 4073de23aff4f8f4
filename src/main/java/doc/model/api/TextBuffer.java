package doc.model.api;

/**
 * 文本缓存接口
 */
public interface TextBuffer {
    /**
     * 更改大小写
     *
     * @param doc        自定义文档接口
     * @param offset             偏移量
     * @param start             位置索引
     * @param end             位置索引
     * @param caseType 大小写类型
     */
    void changeCase(Document2 doc, long offset, int start, int end, int caseType);

    /**
     * 复制字符
     *
     * @return 字符数组
     */
    char[] copyChars();

    /**
     * 获得指定索引处的字符
     *
     * @param index 指定的索引
     * @return 指定索引处的字符
     */
    char getChar(int index);

    /**
     * 获取字符数组
     *
     * @return 字符数组
     */
    char[] getChars();

    /**
     * 获得文本内容（子字符串）
     *
     * @param start 偏移量
     * @param length 长度
     * @return 子字符串
     */
    char[] getText(int start, int length);

    /**
     * 在指定位置插入文本字符
     *
     * @param doc 自定义文档接口
     * @param offset      偏移量
     * @param index       插入的位置
     * @param ch      要插入的字符
     */
    void insertChar(Document2 doc, long offset, int index, char ch);

    /**
     * 获得文本内容的长度
     *
     * @return 长度
     */
    int length();

    /**
     * 移除指定位置的文本字符
     *
     * @param start 位置
     * @param length 长度
     */
    void remove(int start, int length);

    /**
     * 移除指定文档中指定位置的字符
     *
     * @param doc 自定义文档接口
     * @param offset      偏移量
     * @param index       起始位置
     */
    void removeChar(Document2 doc, long offset, int index);


    /**
     * 将缓存中的字符替换成指定的文本
     *
     * @param start  替换后的起始位置
     * @param length  替换后的长度
     * @param chars 要替换的文本字符数组
     * @param charsOffset  替换后的
     * @param charsLength  替换后的长度
     */
    void replace(int start, int length, char[] chars, int charsOffset, int charsLength);

    /**
     * 设置指定位置的字符
     *
     * @param index  指定的位置
     * @param ch 要设置的字符
     */
    void setChar(int index, char ch);
}
