/*
 * Takes editor listeners by registration and offers a flush step.
 */
package app.editor;

public interface EditorObserver {

    void flush();

    void registerListener(EditorListener listener);
}
