package doc.model.api;

import java.util.Enumeration;

/**
 * 元素列表接口
 */
public interface ElementEnumeration<E> extends Enumeration<E> {

    /**
     * 是否有更多的元素
     *
     * @return 是否有更多的元素
     */
    boolean hasMoreElements();

    /**
     * 获得下一个元素
     *
     * @return 下一个元素
     */
    E nextElement();
}
