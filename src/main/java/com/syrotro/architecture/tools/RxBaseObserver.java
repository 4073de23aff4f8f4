package com.syrotro.architecture.tools;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.syrotro.architecture.birdge.callback.ProgressDialog;
import com.syrotro.architecture.manager.AppLiveDataManager;
import com.syrotro.architecture.manager.FileTaskInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Serves as the base observer for RxJava Observers and Reactive Streams Subscribers, tying each
 * stream's lifecycle to UI and task state. On subscribe, it stores the handle and runs the onBegin
 * hook. It then shows any progress dialog and publishes a FileTaskInfo as executing. Completion or
 * error ends in a release step that runs onRelease, dismisses the dialog, disposes the stream and
 * publishes the task as finished. Errors pass the per-instance interceptor, then the global one,
 * and only fall to onIgnoredError if both decline. The builder setters must be called before
 * subscribing, because the begin step reads them.
 */
public class RxBaseObserver<T> implements Observer<T>, Subscriber<T> {
    private ProgressDialog progressDialog;
    private Disposable disposable;
    private Subscription subscription;
    private boolean deleteAccountCheckResponseFlag = false;
    //任务状态通知
    private FileTaskInfo taskInfo;
    //任务类型
    private FileTaskInfo.Type taskType = null;
    /**
     * Shared by every instance and consulted only after the instance's own interceptor declines.
     */
    private static ThrowableInterceptor globalThrowableInterceptor;
    private ThrowableInterceptor mThrowableInterceptor;

    public static ThrowableInterceptor getGlobalThrowableInterceptor() {
        return globalThrowableInterceptor;
    }

    public static void setGlobalThrowableInterceptor(ThrowableInterceptor globalThrowableInterceptor) {
        RxBaseObserver.globalThrowableInterceptor = globalThrowableInterceptor;
    }

    private RxBaseObserver<T> setThrowableHandler(ThrowableInterceptor hander) {
        this.mThrowableInterceptor = hander;
        return this;
    }

    public RxBaseObserver<T> deleteAccountCheck() {
        deleteAccountCheckResponseFlag = true;
        return this;
    }

    public void disposeStream() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (subscription != null) {
            subscription.cancel();
        }
    }

    /**
     * 忽略异常，异常将不被回调
     */
    public RxBaseObserver<T> ignoreError() {
        // The interceptor always returns true, so the error is only printed, onIgnoredError is
        // skipped, and release still runs.
        setThrowableHandler(t -> {
            t.printStackTrace();
            return true;
        });
        return this;
    }

    public void onBegin() {
    }

    private void onBeginInternal() {
        onBegin();
        if (progressDialog != null) {
            progressDialog.show();
        }
        // A task type creates a new FileTaskInfo on every subscribe.
        if (taskType != null) {
            taskInfo = new FileTaskInfo(taskType);
        }
        if (taskInfo != null) {
            AppLiveDataManager.getInstance().asynTaskLiveData.postValue(taskInfo.setExecuting(true));
        }
    }

    @Override
    public void onComplete() {
        onReleaseInternal();
    }

    @Override
    public void onError(Throwable throwable) {
        throwable.printStackTrace();
        // Per-instance handling comes first, and the global interceptor is asked only when that
        // one is absent or returns false.
        if (mThrowableInterceptor != null && mThrowableInterceptor.intercept(throwable)) {
            Loger.w("异常已经自定义被处理过");
        } else if (globalThrowableInterceptor != null && globalThrowableInterceptor.intercept(throwable)) {
            Loger.w("异常已经被全局处理过");
        } else {
            Loger.e("异常未处理过" + throwable.getMessage());
            onIgnoredError(throwable);
        }
        // Runs on every error path, so the dialog and task state are always reset.
        onReleaseInternal();
    }

    public void onIgnoredError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * Empty by default; emissions alone never trigger release, only onComplete or onError do.
     */
    @Override
    public void onNext(@NonNull T t) {
    }

    public void onRelease() {
    }

    private void onReleaseInternal() {
        onRelease();
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared after dismissal, so a later release does not dismiss it again.
            progressDialog = null;
        }
        // Disposes even after a normal completion.
        disposeStream();
        if (taskInfo != null) {
            AppLiveDataManager.getInstance().asynTaskLiveData.setValue(taskInfo.setExecuting(false));
        }
    }

    @CallSuper
    @Override
    public void onSubscribe(@NonNull Disposable d) {
        this.disposable = d;
        onBeginInternal();
    }

    @CallSuper
    @Override
    public void onSubscribe(Subscription s) {
        this.subscription = s;
        onBeginInternal();
        // Requests an unbounded amount, so the Subscriber path applies no backpressure.
        s.request(Long.MAX_VALUE);
    }

    /**
     * Allows a disposable to be stored without running the begin step.
     */
    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    public RxBaseObserver<T> setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
        return this;
    }

    public RxBaseObserver<T> setTaskType(@NonNull FileTaskInfo.Type type) {
        this.taskType = type;
        return this;
    }

    public interface ThrowableInterceptor {
        boolean intercept(Throwable throwable);
    }

}
