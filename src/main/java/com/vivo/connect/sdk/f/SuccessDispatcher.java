/*
 * Adapts an OnSuccessListener to TaskListener. On completion it ignores unsuccessful tasks and
 * otherwise queues a SuccessRunnable on the executor. cancel and the runnable share one lock, so a
 * cancel that takes the lock before the runnable prevents the callback.
 */
package com.vivo.connect.sdk.f;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.vivo.connect.tasks.OnSuccessListener;
import com.vivo.connect.tasks.Task;
import com.vivo.connect.tasks.TaskListener;

import java.util.concurrent.Executor;

/**
 * <p>Description: onSuccess回调事件分发Dispatcher
 */
public class SuccessDispatcher<TResult> implements TaskListener<TResult> {
  public final Executor executor; // 存放具体执行成功回调任务的线程池
  @GuardedBy("mLock")
  public OnSuccessListener<? super TResult> listener; // 成功回调监听器
  public final Object lock = new Object();

  /**
   * 构造任务回调分发执行器
   * @param executor 线程池，执行onSuccess回调任务的线程池
   * @param listener OnSuccessListener，实际onSuccess方法的执行对象
   */
  public SuccessDispatcher(@NonNull Executor executor,
                           @NonNull OnSuccessListener<? super TResult> listener) {
    this.executor = executor;
    this.listener = listener;
  }

  public Object getLock() {
    return lock;
  }

  public OnSuccessListener<? super TResult> getListener() {
    return listener;
  }

  /**
   * 取消任务执行
   */
  @Override
  public void cancel() {
    synchronized (lock) {
      listener = null;
    }
  }

  /**
   * 任务执行成功时派发onSuccess回调
   * @param task 需要执行的任务对象
   */
  @Override
  public void onComplete(@NonNull Task<TResult> task) {
    // Tasks that failed, were canceled or carry an exception produce no call here. Failed tasks
    // are forwarded by FailureDispatcher instead.
    if (!task.isSuccessful()) {
      return;
    }

    synchronized (lock) {
      if (listener == null) {
        return;
      }

      executor.execute(new SuccessRunnable<>(this, task));
    }
  }
}
