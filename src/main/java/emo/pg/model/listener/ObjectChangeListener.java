package emo.pg.model.listener;

import emo.interfaces.pg.event.ObjectChangeEvent;

import java.util.EventListener;

/**
 * 模型变化监听对象
 */
public interface ObjectChangeListener extends EventListener {

    /**
     * 模型变化侦听事件
     * @param e 变化事件
     */
    void onObjectChange(ObjectChangeEvent e);
}
