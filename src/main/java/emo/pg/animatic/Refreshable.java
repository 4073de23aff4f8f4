/*
 * Single-method callback for asking an object to refresh itself.
 */
package emo.pg.animatic;

public interface Refreshable {
    void refresh();
}
