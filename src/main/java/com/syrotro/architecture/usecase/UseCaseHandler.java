/*
 * Each execute stores the request and a main-thread wrapper of the callback on the use case, then
 * calls run on a pool thread.
 */
package com.syrotro.architecture.usecase;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs use cases off the main thread and hands their answers to the callback on the main thread.
 * A use case without a callback just runs.
 */
public class UseCaseHandler {
    private static final UseCaseHandler INSTANCE = new UseCaseHandler();

    /**
     * A cached pool adds a thread whenever none is idle, so use cases run in parallel.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static UseCaseHandler getInstance() {
        return INSTANCE;
    }

    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValue> void execute(
            UseCase<T, R> useCase, T values, UseCase.UseCaseCallback<R> callback) {
        // These sit in the use case's own fields, so an instance serves one execution at a time; a
        // null callback leaves getUseCaseCallback returning null.
        useCase.setRequestValues(values);
        useCase.setUseCaseCallback(callback == null ? null : new UseCase.UseCaseCallback<R>() {
            @Override
            public void onSuccess(R response) {
                mainHandler.post(() -> callback.onSuccess(response));
            }

            @Override
            public void onError() {
                mainHandler.post(callback::onError);
            }
        });
        executor.execute(() -> {
            try {
                useCase.run();
            } catch (RuntimeException e) {
                // With no callback to tell, the exception is rethrown on the pool thread.
                if (callback != null) {
                    mainHandler.post(callback::onError);
                } else {
                    throw e;
                }
            }
        });
    }
}
