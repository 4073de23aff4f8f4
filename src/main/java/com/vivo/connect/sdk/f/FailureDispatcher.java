/*
 * Adapts an OnFailureListener to TaskListener and forwards only tasks that finished neither
 * successfully nor canceled. Matching tasks are handed to a FailureRunnable on the executor. This
 * happens while holding the lock that cancel uses to clear the listener.
 */
package com.vivo.connect.sdk.f;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.vivo.connect.tasks.OnFailureListener;
import com.vivo.connect.tasks.Task;
import com.vivo.connect.tasks.TaskListener;

import java.util.concurrent.Executor;

/**
 * <p>Description: onFailure事件派发处理
 */
public class FailureDispatcher<TResult> implements TaskListener<TResult> {
  public final Executor executor;
  @GuardedBy("mLock")
  public OnFailureListener listener;
  public final Object lock = new Object();

  /**
   * 构造方法
   * @param executor 任务事件执行的线程池
   * @param listener 任务回调监听器
   */
  public FailureDispatcher(Executor executor, OnFailureListener listener) {
    this.executor = executor;
    this.listener = listener;
  }

  /**
   * 获取lock对象
   * @return 锁对象
   */
  public Object getLock() {
    return lock;
  }

  /**
   * 获取任务回调监听器
   * @return listener
   */
  public OnFailureListener getListener() {
    return listener;
  }

  /**
   * 取消任务事件处理
   */
  @Override
  public void cancel() {
    synchronized (lock) {
      if (listener != null) {
        listener = null;
      }
    }
  }

  /**
   * 任务执行结束后回调的方法
   * @param task 需要执行的任务对象
   */
  @Override
  public void onComplete(@NonNull Task<TResult> task) {
    // Example: a task completed with setException is complete and holds an exception, so
    // isSuccessful is false. It gets past this check and reaches the failure listener.
    if (task.isSuccessful() || task.isCanceled()) {
      return;
    }

    synchronized (lock) {
      if (listener == null) {
        return;
      }

      executor.execute(new FailureRunnable<>(this, task));
    }
  }
}
