package doc.model.api;

import java.util.EventListener;

/**
 * 文档内容监听器
 */
public interface DocumentListener extends EventListener {

    /**
     * 当属性改变时触发
     *
     * @param paramDocumentEvent
     */
    void changedUpdate(DocumentEvent paramDocumentEvent);

    /**
     * 当插入时触发
     *
     * @param paramDocumentEvent
     */
    void insertUpdate(DocumentEvent paramDocumentEvent);

    /**
     * 当移除时触发
     *
     * @param paramDocumentEvent
     */
    void removeUpdate(DocumentEvent paramDocumentEvent);

    /**
     * 当文档结构发生改变时触发
     *
     * @param paramDocumentEvent
     */
    void updateStructure(DocumentEvent paramDocumentEvent);
}
