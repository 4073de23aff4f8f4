/*
 * Listener with a no-argument change callback and a varargs stop-editing callback, registered
 * through CellEditorHost.
 */
package emo.interfaces.ss;

import java.util.EventListener;

/**
 * 监听Sheet的变化行为
 *
 */
public interface SheetActionListener extends EventListener{

    public void onChanged();


    public void stopCellEditing(Object... events);
}
