/*
 * Listener that receives an ETableModelEvent holding accumulated flags and range.
 */
package emo.interfaces.ss;

import java.util.EventListener;

public interface SheetTableListener extends EventListener {

    /**
     * 表格模型发生改变时被调用
     * 
     * @param event 描述改变的事件
     */
    public void tableChanged(ETableModelEvent event);
}
