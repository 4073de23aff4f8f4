package app.editor2;

import doc.model.api.DocumentEvent;
import doc.model.api.DocumentListener;

/**
 * 有文档变化时作出反应的编辑器.
 */
public interface ChangeAwareEditor extends DocumentListener {

    /**
     * 更新编辑区域.
     */
    void refresh();

    /**
     * 释放资源.
     */
    void dispose();
    
    /**
     * 关闭编辑状态.
     */
    void endEditing();
    
    /**
     * 设置是否可修改状态.
     */
    void setEditable(boolean b);
    
    /**
     * 取是否可修改状态.
     */
    boolean isModified();

    /**
     * Hands the document changes held back (queued or merged) to the view now, as the next
     * delivery would; a paused view keeps them.
     */
    void flush();

    /**
     * 文档修改时接口实现
     * @param dc 文档修改事件
     */
    @Override
    void changedUpdate(DocumentEvent dc);

}
