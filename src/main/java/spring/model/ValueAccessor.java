/*
 * Abstract float read and write on a T target; the constructor discards its name.
 */
package spring.model;

public abstract class ValueAccessor<T> {

    public ValueAccessor(String name) {
    }

    public abstract void setValue(T target, float value);
    public abstract float getValue(T target);
}
