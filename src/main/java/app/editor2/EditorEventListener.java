package app.editor2;

import java.util.EventListener;

/**
 * 编辑器事件监听接口.
 */
public interface EditorEventListener extends EventListener {
}
