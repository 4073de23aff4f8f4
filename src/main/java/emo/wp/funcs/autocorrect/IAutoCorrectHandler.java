package emo.wp.funcs.autocorrect;

import app.editor.control.DocumentHolder;

import doc.model.api.Document2;

/**
 * <p>
 * Title: IAutoCorrectHandler
 * </p>
 * <p>
 * Description: 自动更正
 * </p>
 */
public interface IAutoCorrectHandler extends DocumentHolder {

    /**
     * 获取类型
     */
    int getHandlerType();

    /**
     * 销毁
     */
    @Override
    void dispose();

    /**
     * Declared against EditHandler; implementations return a Document2.
     */
    @Override
    Document2 getDocument();
}
