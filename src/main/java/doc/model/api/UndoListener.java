package doc.model.api;

import emo.simpletext.model.UndoEvent;

import java.util.EventListener;

/**
 * 可撤销监听
 */
public interface UndoListener extends EventListener {

    /**
     * 添加撤销事件
     *
     * @param undoEvent
     */
    void addUndoableEdit(UndoEvent undoEvent);

    /**
     * 触发撤销动作名称
     *
     * @param actionName
     */
    void fireUndoActionName(String actionName);

    /**
     * 触发撤销动作名称
     *
     * @param data
     * @param actionName
     * @param insertFragment
     * @param mergeByForce
     */
    void fireUndoActionName(String data, String actionName, long insertFragment, boolean mergeByForce);

    /**
     * 获得Flag值
     *
     * @param flag
     * @return boolean
     */
    boolean getFlag(int flag);
}
