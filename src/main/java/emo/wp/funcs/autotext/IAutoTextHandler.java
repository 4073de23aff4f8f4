package emo.wp.funcs.autotext;

import c6.EditHandler;

import d6.AttributeSet2;
import d6.Document2;

/**
 * <p>
 * Title: IAutoTextHandler
 * </p>
 * <p>
 * Description: 自动图文
 * </p>
 */
public interface IAutoTextHandler extends EditHandler {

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
