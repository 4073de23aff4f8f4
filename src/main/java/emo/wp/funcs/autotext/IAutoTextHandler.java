package emo.wp.funcs.autotext;

import app.editor.control.DocumentHolder;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;

/**
 * <p>
 * Title: IAutoTextHandler
 * </p>
 * <p>
 * Description: 自动图文
 * </p>
 */
public interface IAutoTextHandler extends DocumentHolder {

    /**
     * Inserts autoText at pos with attrset; the meaning of the returned long is set by
     * implementations.
     */
    long insert(long pos, String autoText, AttributeSet2 attrset);

    /**
     * 获取类型
     */
    int getHandlerType();

    /**
     * 销毁
     */
    @Override
    void dispose();

    @Override
    Document2 getDocument();
}
