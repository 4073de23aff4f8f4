/*
 * Base class whose toString renders the subclass's fields as JSON through a new Gson instance.
 */
package com.syrotro.architecture;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.Serializable;

public class SerializableModel implements Serializable {

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
