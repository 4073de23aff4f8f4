/*
 * Declares one no-argument refresh callback, update2, for implementers to supply.
 */
package app.editor.control;

public interface Refreshable {

    /**
     * 刷新.
     */
    void update2();
    
}
