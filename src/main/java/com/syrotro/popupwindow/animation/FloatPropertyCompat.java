/*
 * Abstract float accessor for a property of an object of type T. Subclasses supply getValue and
 * setValue, and the name is fixed when the object is built.
 */
package com.syrotro.popupwindow.animation;

import android.util.FloatProperty;

import androidx.annotation.RequiresApi;

public abstract class FloatPropertyCompat<T> {
    final String mPropertyName;

    public FloatPropertyCompat(String name) {
        mPropertyName = name;
    }

    public abstract float getValue(T object);

    public abstract void setValue(T object, float value);

    /**
     * Needs API 24, where FloatProperty exists. The returned adapter copies the name once and
     * sends every get and set to the wrapped property.
     */
    @RequiresApi(24)
    public static <T> FloatPropertyCompat<T> createFloatPropertyCompat(
            final FloatProperty<T> property) {
        return new FloatPropertyCompat<T>(property.getName()) {
            @Override
            public float getValue(T object) {
                return property.get(object);
            }

            @Override
            public void setValue(T object, float value) {
                property.setValue(object, value);
            }
        };
    }

}
