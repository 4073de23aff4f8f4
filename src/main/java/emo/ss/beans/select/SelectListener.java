/*
 * Receives the shared ESelectEvent each time SelectionModel fires it.
 */
package emo.ss.beans.select;

import java.util.EventListener;

public interface SelectListener extends EventListener
{
	/**
	 * 选区变化事件响应方法
	 * @param event
	 */
	void onSelectChanged(ESelectEvent event);
}
