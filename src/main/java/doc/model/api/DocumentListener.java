package doc.model.api;

import java.util.EventListener;

/**
 * 文档内容监听器
 */
public interface DocumentListener extends EventListener {

    /**
     * 当属性改变时触发
     *
     * @param event
     */
    void changedUpdate(DocumentEvent event);

    /**
     * 当插入时触发
     *
     * @param event
     */
    void insertUpdate(DocumentEvent event);

    /**
     * 当移除时触发
     *
     * @param event
     */
    void removeUpdate(DocumentEvent event);

    /**
     * 当文档结构发生改变时触发
     *
     * @param event
     */
    void updateStructure(DocumentEvent event);
}
