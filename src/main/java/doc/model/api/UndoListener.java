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
     * @param paramString
     */
    void fireUndoActionName(String paramString);

    /**
     * 触发撤销动作名称
     *
     * @param paramString1
     * @param paramString2
     * @param paramLong
     * @param paramBoolean
     */
    void fireUndoActionName(String paramString1, String paramString2, long paramLong, boolean paramBoolean);

    /**
     * 获得Flag值
     *
     * @param paramInt
     * @return boolean
     */
    boolean getFlag(int paramInt);
}
