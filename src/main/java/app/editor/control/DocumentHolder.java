package app.editor.control;

import doc.model.api.Document2;

/**
 * 视图文档控制接口.
 */
public interface DocumentHolder {
    
    /**
     * 获取文档.
     */
    Document2 getDocument();
    
    /**
     * 释放资源.
     */
    void dispose();

}
