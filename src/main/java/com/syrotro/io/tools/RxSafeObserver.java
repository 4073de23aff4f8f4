/*
 * Wraps an RxJava Observer or Reactive Streams Subscriber in a start and finish lifecycle. On
 * subscribe it runs onBegin, shows an optional progress dialog and posts an executing task state.
 * On completion or error it runs onRelease, dismisses the dialog, cancels the upstream and posts
 * the finished state. Errors go first to a per-instance interceptor, then to a static global one,
 * and reach onIgnoredError only if neither returns true. The chained setters must be called before
 * subscribing, because onBeginInternal reads the dialog and task type at subscription time.
 */
package com.syrotro.io.tools;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.syrotro.architecture.birdge.callback.ProgressDialog;
import com.syrotro.architecture.manager.AppLiveDataManager;
import com.syrotro.architecture.manager.FileTaskInfo;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.io.exception.YozoErrorException;
import com.syrotro.io.remote.bean.response.DeleteAccountCheckResponse;
import com.syrotro.io.remote.bean.response.YozoErrorResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import retrofit2.HttpException;

public class RxSafeObserver<T> implements Observer<T> ,Subscriber<T> {
    @Override
    @CallSuper
    public void onSubscribe(Disposable d) {
        this.disposable = d;
        onBeginInternal();
    }
    @Override
    @CallSuper
    public void onSubscribe(Subscription s) {
        this.subscription = s;
        onBeginInternal();
        // Requests unbounded demand, so a Flowable source is never held back by this subscriber;
        // onNext does nothing unless overridden.
        s.request(Long.MAX_VALUE);
    }

    private Disposable disposable;
    private Subscription subscription;
    /**
     * There is only one per-instance interceptor, and both ignoreError and useYozoErrorHanding
     * replace it, so whichever is called later wins.
     */
    private ThrowableInterceptor mThrowableInterceptor;
    private FileTaskInfo taskInfo;

    public static ThrowableInterceptor getGlobalThrowableInterceptor() {
        return globalThrowableInterceptor;
    }


    private void onBeginInternal(){
        onBegin();
        if (progressDialog!=null){
            progressDialog.show();
        }
        // A fresh FileTaskInfo is built on each subscription from taskType, so no task state is
        // published unless setTaskType ran first.
        if (taskType != null){
            taskInfo = new FileTaskInfo(taskType);
        }
        if (taskInfo != null){
            // postValue accepts a call from any thread, which suits subscribing off the main
            // thread; LiveData delivers the value on the main thread later.
            AppLiveDataManager
                    .getInstance()
                    .asynTaskLiveData
                    .postValue(taskInfo.setExecuting(true));
        }
    }

    private void onReleaseInternal(){
        onRelease();
        if (progressDialog != null){
            progressDialog.dismiss();
            // Clearing the field means that subscribing this same instance again does not show the
            // dialog again.
            progressDialog = null;
        }
        disposeStream();
        if (taskInfo != null){
            // setValue must run on the main thread, so with a task type set, onComplete and
            // onError need to arrive there; unlike the postValue at the start, it publishes at
            // once.
            AppLiveDataManager
                    .getInstance()
                    .asynTaskLiveData
                    .setValue(taskInfo.setExecuting(false));
        }
    }

    private ProgressDialog progressDialog;
    private FileTaskInfo.Type taskType = null;
    private boolean deleteAccountCheckResponseFlag = false;


    /**
     * Shared by every instance, and consulted in onError only when the per-instance interceptor is
     * absent or returns false.
     */
    private static ThrowableInterceptor globalThrowableInterceptor;

    public static void setGlobalThrowableInterceptor(ThrowableInterceptor globalThrowableInterceptor) {
        RxSafeObserver.globalThrowableInterceptor = globalThrowableInterceptor;
    }
    /**
     * 这个方法提供对抛出异常的处理，若返回值为true，则不会再调用onIgnoredError
     * 异常类型是又返回逻辑自己判断，目前没有做成范型
     */
    private RxSafeObserver<T> setThrowableHandler(ThrowableInterceptor throwableHandler) {
        this.mThrowableInterceptor = throwableHandler;
        return this;
    }

    /**
     * 将服务端错误体按注销账号检查结果解析
     */
    public RxSafeObserver<T> deleteAccountCheck(){
        // The flag is read only when an error arrives, so it may be set before or after
        // useYozoErrorHanding, but it has an effect only together with that handler.
        deleteAccountCheckResponseFlag = true;
        return this;
    }

    public void disposeStream() {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        if (subscription!=null){
            subscription.cancel();
        }
    }

    /**
     * 忽略异常
     */
    public RxSafeObserver<T> ignoreError() {
        // Prints the stack trace and claims the error, so neither the global interceptor nor
        // onIgnoredError runs.
        setThrowableHandler((e) -> {
            e.printStackTrace();
            return true;
        });
        return this;
    }

    /**
     * 订阅时回调
     */
    public void onBegin() {
    }
    @Override
    public void onComplete() {
        onReleaseInternal();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // The chain stops at the first interceptor that returns true, and onReleaseInternal still
        // runs afterward in every branch.
        if (mThrowableInterceptor != null && mThrowableInterceptor.intercept(e)) {
            Loger.w("\u5f02\u5e38\u5df2\u7ecf\u81ea\u5b9a\u4e49\u88ab\u5904\u7406\u8fc7");
        } else if (globalThrowableInterceptor != null && globalThrowableInterceptor.intercept(e)) {
            Loger.w("\u5f02\u5e38\u5df2\u7ecf\u88ab\u5168\u5c40\u5904\u7406\u8fc7");
        } else {
            Loger.e("\u5f02\u5e38\u672a\u5904\u7406\u8fc7" + e.getMessage());
            onIgnoredError(e);
        }
        onReleaseInternal();
    }

    /**
     * 被忽略的通用的异常处理
     */
    public void onIgnoredError(Throwable e) {
        e.printStackTrace();
    }

    public void onRelease() {

    }

    @Override
    public void onNext(T t) {
    }


    /**
     * 注销账号检查结果回调
     */
    public void onYozoDeleteAccountCheckResponseChecked(DeleteAccountCheckResponse response) {
    }

    /**
     * 处理服务端返回的错误
     */
    public void onYozoError(YozoErrorResponse response) {
        Loger.d("\u9ed8\u8ba4\u5904\u7406\uff1a" + response);
        ToastUtil.showShort(response.msg);
    }

    /**
     * 异常拦截器，返回true表示异常已被处理
     */
    public interface ThrowableInterceptor {
        boolean intercept(Throwable e);
    }

    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    /**
     * 设置进度框，订阅时显示，结束时关闭
     */
    public RxSafeObserver<T> setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
        return this;
    }

    /**
     * 设置任务类型，订阅和结束时通过asynTaskLiveData发布任务状态
     */
    public RxSafeObserver<T> setTaskType(@NonNull FileTaskInfo.Type taskType) {
        this.taskType = taskType;
        return this;
    }

    /**
     * 使用对服务端错误的内建异常处理
     */
    public RxSafeObserver<T> useYozoErrorHanding() {
        setThrowableHandler(e -> {
            if (e instanceof HttpException) {
                // string() reads and consumes the error body once. With deleteAccountCheck set,
                // the text is parsed as DeleteAccountCheckResponse, otherwise as
                // YozoErrorResponse.
                ResponseBody body = ((HttpException) e).response().errorBody();
                if (body != null) {
                    try {
                        String bodyContent = body.string();
                        Loger.d("bodyContent:" + bodyContent);
                        if (deleteAccountCheckResponseFlag){
                            onYozoDeleteAccountCheckResponseChecked(new Gson().fromJson(bodyContent, DeleteAccountCheckResponse.class));
                            return true;
                        }
                        YozoErrorResponse response = new Gson().fromJson(bodyContent, YozoErrorResponse.class);
                        onYozoError(response);
                        return true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
            if (e instanceof YozoErrorException){
                onYozoError(((YozoErrorException) e).getErrorResponse());
                return true;
            }
            return false;
        });
        return this;
    }
}
