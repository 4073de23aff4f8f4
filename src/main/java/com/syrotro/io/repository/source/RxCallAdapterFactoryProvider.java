package com.syrotro.io.repository.source;

import retrofit2.CallAdapter;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The call adapter of the app's retrofit services: calls as RxJava 2 observables (retrofit's
 * adapter-rxjava2).
 */
public class RxCallAdapterFactoryProvider {

    public static CallAdapter.Factory create() {
        return RxJava2CallAdapterFactory.create();
    }
}
