/*
 * Runs on the executor and passes the task's exception to the OnFailureListener, holding the
 * dispatcher's lock. It returns early if cancel has already cleared the listener. Errors thrown by
 * the listener are logged.
 */
package com.vivo.connect.sdk.f;

import com.vivo.connect.logger.EasyLog;
import com.vivo.connect.tasks.Task;

/**
 * <p>Description: onFailure事件处理
 */
public class FailureRunnable<TResult> implements Runnable {
  public FailureDispatcher<TResult> listenerHolder;
  public Task<TResult> task;

  public static final String TAG = "OnFailureRunnableTAG";
  /**
   * 构造方法
   * @param listenerHolder onFailure事件派发器
   * @param task         需要执行的任务对象
   */
  public FailureRunnable(FailureDispatcher listenerHolder, Task<TResult> task) {
    this.listenerHolder = listenerHolder;
    this.task = task;
  }

  /**
   * 执行线程池的runnable
   */
  @Override
  public void run() {
    synchronized (listenerHolder.getLock()) {
      if (listenerHolder.getListener() == null) {
        return;
      }

      try {
        listenerHolder.getListener().onFailure(task.getException());
      } catch (Exception e) {
        EasyLog.e(TAG, "call onFailure error:" + e.toString());
      }
    }
  }
}
