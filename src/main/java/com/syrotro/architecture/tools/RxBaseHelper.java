package com.syrotro.architecture.tools;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a stream's work on the io scheduler and hands its results to the observer on the main
 * thread; runs plain tasks on the main thread, now or after a delay.
 */
public class RxBaseHelper {

    public static <T> void bindOnUI(Observable<T> observable, Observer<? super T> observer) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public static void runUI(Runnable runnable) {
        AndroidSchedulers.mainThread().scheduleDirect(runnable);
    }

    public static void delayRun(long delay, TimeUnit unit, Runnable runnable) {
        AndroidSchedulers.mainThread().scheduleDirect(runnable, delay, unit);
    }
}
