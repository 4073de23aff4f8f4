package doc.model.api;

/**
 * 文本缓存接口
 */
public interface TextBuffer {
    /**
     * 更改大小写
     *
     * @param paramDocument2        自定义文档接口
     * @param paramLong             偏移量
     * @param paramInt1             位置索引
     * @param paramInt2             位置索引
     * @param paramLengthModifyFlag 大小写类型
     */
    void changeCase(Document2 paramDocument2, long paramLong, int paramInt1, int paramInt2, int paramLengthModifyFlag);

    /**
     * 复制字符
     *
     * @return 字符数组
     */
    char[] copyChars();

    /**
     * 获得指定索引处的字符
     *
     * @param paramInt 指定的索引
     * @return 指定索引处的字符
     */
    char getChar(int paramInt);

    /**
     * 获取字符数组
     *
     * @return 字符数组
     */
    char[] getChars();

    /**
     * 获得文本内容（子字符串）
     *
     * @param paramInt1 偏移量
     * @param paramInt2 长度
     * @return 子字符串
     */
    char[] getText(int paramInt1, int paramInt2);

    /**
     * 在指定位置插入文本字符
     *
     * @param paramDocument2 自定义文档接口
     * @param paramLong      偏移量
     * @param paramInt       插入的位置
     * @param paramChar      要插入的字符
     */
    void insertChar(Document2 paramDocument2, long paramLong, int paramInt, char paramChar);

    /**
     * 获得文本内容的长度
     *
     * @return 长度
     */
    int length();

    /**
     * 移除指定位置的文本字符
     *
     * @param paramInt1 位置
     * @param paramInt2 长度
     */
    void remove(int paramInt1, int paramInt2);

    /**
     * 移除指定文档中指定位置的字符
     *
     * @param paramDocument2 自定义文档接口
     * @param paramLong      偏移量
     * @param paramInt       起始位置
     */
    void removeChar(Document2 paramDocument2, long paramLong, int paramInt);


    /**
     * 将缓存中的字符替换成指定的文本
     *
     * @param paramInt1  替换后的起始位置
     * @param paramInt2  替换后的长度
     * @param paramChars 要替换的文本字符数组
     * @param paramInt3  替换后的
     * @param paramInt4  替换后的长度
     */
    void replace(int paramInt1, int paramInt2, char[] paramChars, int paramInt3, int paramInt4);

    /**
     * 设置指定位置的字符
     *
     * @param paramInt  指定的位置
     * @param paramChar 要设置的字符
     */
    void setChar(int paramInt, char paramChar);
}
