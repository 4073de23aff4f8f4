/*
 * Coalesces refresh requests: each askRefresh pushes a value through an emitter captured on
 * subscription, throttleLast keeps only the last request in each one-second window, and the
 * runnable then runs on the Android main thread until dispose.
 */
package com.syrotro.architecture.tools;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ThrottleLastHelper implements ObservableOnSubscribe<Boolean> {

    private RefreshDataProxy refreshProxy;
    private Disposable disposable;

    public ThrottleLastHelper(@NonNull Runnable runnable) {
        // Subscribing here makes RxJava call subscribe on an io thread, which sets refreshProxy;
        // five askRefresh calls within one second cause a single runnable run.
        disposable = Observable.create(this)
                .throttleLast(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe(result -> {
                    Loger.i("RefreshManager refreshListLiveData" + result);
                    runnable.run();
                });
    }

    public void askRefresh() {
        // A call made before subscribe has run on the io thread finds no proxy and is dropped, not
        // queued.
        if (refreshProxy == null) {
            Loger.e("refreshProxy null");
            return;
        }
        refreshProxy.onRefreshList();
    }

    private interface RefreshDataProxy {
        void onRefreshList();
    }

    public void dispose() {
        if (disposable != null) {
            Loger.i("dispose this");
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> e) {
        refreshProxy = () -> e.onNext(true);
    }

}
