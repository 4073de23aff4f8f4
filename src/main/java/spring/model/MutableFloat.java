/*
 * Final holder for one float that can be changed in place, so every holder of the instance sees
 * updates.
 */
package spring.model;

/**
 * 可变的 float 包装对象。
 */
public final class MutableFloat {
    private float value;

    public MutableFloat(float value) {
        this.value = 0;
        setValue(value);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
