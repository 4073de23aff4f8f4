package emo.ss.model.event;

import java.util.EventListener;

/**
 * 监听类
 */
public interface SheetEventListener extends EventListener {
}
