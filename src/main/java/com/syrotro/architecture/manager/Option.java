/*
 * Holds an event of one Type, the time it was created in milliseconds, and an optional Bundle of
 * extra data. The Bundle is created on the first getBundle call, so callers can fill it without a
 * null check.
 */
package com.syrotro.architecture.manager;

import android.os.Bundle;

import androidx.annotation.NonNull;

public class Option {

    public enum Type {
        sort_changed("排序方式变更"), mask_show("开遮罩"), mask_hide("关遮罩");

        private final String desc;

        Type(String desc) {
            this.desc = desc;
        }

        public String getName() {
            return desc;
        }
    }

    private Type type;
    private long timeStamp;
    private Bundle bundle;

    public Option(@NonNull Type type) {
        this.type = type;
        timeStamp = System.currentTimeMillis();
    }

    @NonNull
    public Bundle getBundle() {
        if (bundle == null) {
            bundle = new Bundle();
        }
        return bundle;
    }

    public Type getType() {
        return type;
    }


    public Option setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        // This prints the raw field, so the bundle shows as null if getBundle was never called.
        return getType().toString() + "," + timeStamp + "," + "bundle:" + bundle;
    }

}
