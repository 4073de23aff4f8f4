package com.syrotro.android.file.repository;

import android.database.Cursor;

import com.syrotro.architecture.tools.Loger;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * Logs the size of the zipped cursor list and passes it on unchanged.
 */
public final class CursorListPassthrough implements Function {
    public static final CursorListPassthrough INSTANCE = new CursorListPassthrough();

    private CursorListPassthrough() {
    }

    /**
     * Raw Function, so the cast is unchecked, and an input that is not a List throws
     * ClassCastException here. Returns the same list instance.
     */
    @Override
    public final Object apply(Object t) throws Exception {
        List<Cursor> value = (List) t;
        Loger.d("cursor list size: " + value.size());
        return value;
    }
}
