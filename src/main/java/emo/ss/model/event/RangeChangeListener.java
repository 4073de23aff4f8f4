/*
 * Listener told through changeSelectRange when a range selection changes.
 */
package emo.ss.model.event;

import java.util.EventListener;

/**
 * 监听建立范围的事件
 */
public interface RangeChangeListener extends EventListener {

    void changeSelectRange(ERangeEvent event);

}
