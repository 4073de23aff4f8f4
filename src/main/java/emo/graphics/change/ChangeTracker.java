/*
 * A Cloneable class whose only method, isChanged, throws a NullPointerException instead of
 * returning a value.
 */
package emo.graphics.change;

public class ChangeTracker implements Cloneable {


    public boolean isChanged() {
        // 此实现不支持该查询，调用时总是抛出异常
        throw null;
    }
}
