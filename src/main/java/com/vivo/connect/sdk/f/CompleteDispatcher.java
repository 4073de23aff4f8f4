/*
 * Adapts an OnCompleteListener to TaskListener. When a task finishes, it posts a CompleteRunnable
 * to the given executor, and that runnable calls the listener under the same lock. cancel sets the
 * listener to null under that lock, so a cancel made before the runnable runs suppresses the
 * callback.
 */
package com.vivo.connect.sdk.f;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.vivo.connect.tasks.OnCompleteListener;
import com.vivo.connect.tasks.Task;
import com.vivo.connect.tasks.TaskListener;

import java.util.concurrent.Executor;

/**
 * <p>Description: onComplete事件派发处理信息
 */
public class CompleteDispatcher<TResult> implements TaskListener<TResult> {
  public final Executor executor;
  /**
   * Read and written under lock, and null once cancel has run.
   */
  @GuardedBy("mLock")
  public OnCompleteListener<TResult> listener;
  public final Object lock = new Object();

  /**
   * 构造方法
   * @param executor 事件执行的线程池
   * @param listener 回调监听器
   */
  public CompleteDispatcher(Executor executor, OnCompleteListener<TResult> listener) {
    this.executor = executor;
    this.listener = listener;
  }

  /**
   * 获取监听对象锁
   * @return 锁对象
   */
  public Object getLock() {
    return lock;
  }

  /**
   * 获取回调监听器
   * @return listener
   */
  public OnCompleteListener<TResult> getListener() {
    return listener;
  }

  /**
   * 取消当前任务，移除listener
   */
  @Override
  public void cancel() {
    synchronized (lock) {
      listener = null;
    }
  }

  /**
   * 回调开始执行
   * @param task 需要执行的任务对象
   */
  @Override
  public void onComplete(@NonNull Task<TResult> task) {
    synchronized (lock) {
      if (listener == null) {
        return;
      }

      // Fires for every outcome, unlike the success and failure dispatchers. The post happens
      // while the lock is held. An executor that runs tasks inline re-enters that lock on the same
      // thread, which Java monitors allow.
      executor.execute(new CompleteRunnable<>(this, task));
    }
  }
}
