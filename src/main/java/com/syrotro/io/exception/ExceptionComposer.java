/*
 * Supplies RxJava transformers for streams of responses that expose apiSuccess(), code and msg.
 * Each transformer turns a response that reports failure into a ServerException. The handleError
 * variants also map every error to an ApiException via ExceptionFactory, subscribe on the io
 * scheduler and deliver on the Android main thread. They then hand the error to a callback, which
 * by default shows a short toast.
 */
package com.syrotro.io.exception;

import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.io.remote.bean.response.YozoBaseResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class ExceptionComposer {

    public static <T extends YozoBaseResponse> ObservableTransformer<T, T> handleError() {
        return handleError(throwable -> {
            showError(throwable);
        });
    }

    /**
     * The failure check runs before onErrorResumeNext, so a thrown ServerException also passes
     * through ExceptionFactory. Because doOnError comes after observeOn, the callback runs on the
     * main thread, and the error still continues on to the subscriber.
     */
    public static <T extends YozoBaseResponse> ObservableTransformer<T, T> handleError(Consumer<? super Throwable> showError) {
        return source -> source.map((Function<T, T>) t -> {
            // a response the server reports as failed becomes an error
            if (!t.apiSuccess()) {
                throw new ServerException(t.code, t.msg);
            }
            return t;
        }).onErrorResumeNext((Function<Throwable, ObservableSource<? extends T>>) throwable -> {
            return Observable.error(ExceptionFactory.create(throwable));
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnError(showError);
    }

    /**
     * Unlike handleError, this only converts failed responses. It does not switch schedulers, map
     * through ExceptionFactory or invoke a callback, so the caller must add those itself.
     */
    public static <T extends YozoBaseResponse> ObservableTransformer<T, T> inspectError() {
        return source -> source.map(new Function<T, T>() {
            @Override
            public T apply(T t) throws Exception {
                // a response the server reports as failed becomes an error
                if (!t.apiSuccess()) {
                    throw new ServerException(t.code, t.msg);
                }
                return t;
            }
        });
    }

    /**
     * Errors from handleError() have normally been mapped to ApiException first. Any other
     * Throwable produces no toast.
     */
    private static void showError(Throwable throwable) {
        if (throwable instanceof ApiException) {
            ToastUtil.showShort(((ApiException) throwable).getErrorMsg());
        }
    }
}
