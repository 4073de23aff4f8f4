package doc.model.api;

/**
 * 本地属性集接口
 */
public interface AttributeSet2 {

    /**
     * 获得属性列表
     *
     * @param doc 自定义文档对象
     * @return 属性列表
     */
    short[] getAttributes(Document2 doc);

    /**
     * 获得其他属性列表
     *
     * @return 其他属性列表
     */
    short[] getOtherAttr();
}
