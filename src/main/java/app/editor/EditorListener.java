/*
 * Marker for editor listeners that adds nothing to EventListener.
 */
package app.editor;

import java.util.EventListener;

public interface EditorListener extends EventListener {

}
