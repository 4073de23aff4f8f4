/*
 * Declares one method, dispose, which takes no arguments and returns nothing.
 */
package app.editor2;

public interface Disposable2 {
    void dispose();
}
