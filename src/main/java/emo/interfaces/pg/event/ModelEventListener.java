package emo.interfaces.pg.event;

import java.util.EventListener;

/**
 * 模型变更事件的监听
 *
 */
public interface ModelEventListener extends EventListener {
    /**
     * 模型发生改变时被调用
     *
     * @param modelEvent
     */
    public void modelChanged(ModelEvent modelEvent);

}
