/*
 * Simple mutable box for a single float, starting at 0 unless given a value.
 */
package com.syrotro.popupwindow.animation;

public final class FloatValueHolder {
    private float mValue = 0f;

    public FloatValueHolder() {
    }

    public FloatValueHolder(float value) {
        setValue(value);
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }
}
