/*
 * Runs on the dispatcher's executor and calls the OnCompleteListener with the finished task,
 * holding the dispatcher's lock for the whole call. The listener is checked again first, because
 * cancel may have cleared it after this runnable was queued. Exceptions from the listener are
 * logged, not rethrown.
 */
package com.vivo.connect.sdk.f;

import com.vivo.connect.logger.EasyLog;
import com.vivo.connect.tasks.Task;

/**
 * <p>Description: OnCompleteListener执行的任务
 */
public class CompleteRunnable<TResult> implements Runnable {
  public CompleteDispatcher<TResult> listenerHolder;
  public Task<TResult> task;
  public static final String TAG = "OnCompleteRunnableTAG";

  /**
   * 构造方法
   * @param listenerHolder OnCompleteListener事件派发器
   * @param task         需要执行的任务对象
   */
  public CompleteRunnable(CompleteDispatcher<TResult> listenerHolder,
                          Task<TResult> task) {
    this.listenerHolder = listenerHolder;
    this.task = task;
  }

  /**
   * 任务开始执行
   */
  @Override
  public void run() {
    synchronized (listenerHolder.getLock()) {
      if (listenerHolder.getListener() == null) {
        return;
      }

      try {
        listenerHolder.getListener().onComplete(task);
      } catch (Exception e) {
        EasyLog.e(TAG, "onComplete call error:" + e.toString());
      }
    }
  }
}
