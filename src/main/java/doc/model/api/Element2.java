package doc.model.api;

import emo.doors.DoorsSheet;

/**
 * 元素2
 */
public interface Element2 extends AttributeSet2 {

    /**
     * 获取地址
     *
     * @param doc 自定义文档接口
     * @return 地址
     */
    int getAddress(Document2 doc);

    /**
     * 获得当前属性集
     *
     * @return 属性集
     */
    AttributeSet2 getAttributes();

    /**
     * 为FC获取属性
     *
     * @param doc 自定义文档接口
     * @return 属性
     */
    short[] getAttributesForFC(Document2 doc);

    /**
     * 获取属性ID
     *
     * @return 属性ID
     */
    int getAttrsID();

    /**
     * 获取双向文字方向
     *
     * @param doc
     * @return 双向文字方向
     */
    byte getBidiDirection(Document2 doc);

    /**
     * 获得指定索引的子元素
     *
     * @param doc  自定义文档接口
     * @param idx 索引
     * @return 子元素
     */
    Element2 getChild(Document2 doc, long idx);

    /**
     * 返回子元素索引
     *
     * @param dd  自定义文档接口
     * @param idx 长度索引
     * @return
     */
    long getChildIndex(Document2 dd, long idx);

    /**
     * 根据元素索引获取元素
     *
     * @param doc  自定义文档接口
     * @param idx 索引
     * @return 子元素
     */
    Element2 getChildOfIndex(Document2 doc, long idx);

    /**
     * 获取元素类型
     *
     * @return 元素类型
     */
    short getElementType();

    /**
     * 获取结束索引
     *
     * @param doc 自定义文档接口
     * @return 结束索引
     */
    long getEndIndex(Document2 doc);

    /**
     * 获取结束偏移量
     *
     * @param doc 自定义文档接口
     * @return 结束偏移量
     */
    long getEndOffset(Document2 doc);

    /**
     * 获取长度
     *
     * @param doc 自定义文档接口
     * @return 长度
     */
    long getLength(Document2 doc);


    /**
     * Returns a byte, so the level fits in -128..127. It is read through the document passed in.
     */
    byte getLevel(Document2 doc);

    /**
     * Steps forward from a long index, while getPrevIndex steps back. Indexes have their own
     * getters, apart from the offset getters.
     */
    long getNextIndex(Document2 doc, long index);

    /**
     * Redeclares AttributeSet2.getOtherAttr with the same signature, so it adds no new contract.
     */
    short[] getOtherAttr();

    /**
     * 获取指定索引的上一个元素索引
     *
     * @param doc  自定义文档接口
     * @param index 指定的索引
     * @return 上一个元素索引
     */
    long getPrevIndex(Document2 doc, long index);

    /**
     * 获取工作表
     *
     * @param doc 自定义文档接口
     * @return 工作表对象
     */
    DoorsSheet getSheet(Document2 doc);

    /**
     * Declared apart from getLength. Both take the document, so the result depends on which
     * document is passed.
     */
    long getSize(Document2 doc);

    /**
     * Index counterpart of getStartOffset, paired with getEndIndex.
     */
    long getStartIndex(Document2 doc);

    /**
     * 获取开始偏移量
     *
     * @param doc 自定义文档接口
     * @return 开始偏移量
     */
    long getStartOffset(Document2 doc);

    /**
     * 获取字符串
     *
     * @return 字符串
     */
    String getText();

    /**
     * 获得类型
     *
     * @param doc 自定义文档接口
     * @return 类型
     */
    byte getType(Document2 doc);

    /**
     * 设置属性ID
     *
     * @param layoutAttrID   本地属性ID
     * @param doc 自定义文档的接口
     */
    void setAttrsID(int layoutAttrID, Document2 doc);

    /**
     * Counterpart of getOtherAttr; takes a short array of the same form.
     */
    void setOtherAttr(short[] attr);
}
