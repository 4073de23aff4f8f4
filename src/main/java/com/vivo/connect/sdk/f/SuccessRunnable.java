/*
 * Runs on the dispatcher's executor and hands the task's result to the OnSuccessListener. It holds
 * the dispatcher's lock so that cancel cannot clear the listener during the call. A listener
 * cleared before the run is skipped, and exceptions from the listener are logged.
 */
package com.vivo.connect.sdk.f;

import com.vivo.connect.logger.EasyLog;
import com.vivo.connect.tasks.Task;

/**
 * <p>Description: onSuccess事件处理任务
 */
public class SuccessRunnable<TResult> implements Runnable {

  public SuccessDispatcher<TResult> listenerHolder; // 派发任务
  public Task<TResult> task;

  public static final String TAG = "OnSuccessRunnableTAG";

  /**
   * 构造成功回调任务
   * @param listenerHolder 派发该任务的分发器
   * @param task         已完成的任务对象
   */
  public SuccessRunnable(SuccessDispatcher<TResult> listenerHolder,
                         Task<TResult> task) {
    this.listenerHolder = listenerHolder;
    this.task = task;
  }

  /**
   * 线程池中需要执行的具体任务
   */
  @Override
  public void run() {
    synchronized (listenerHolder.getLock()) {
      EasyLog.d(TAG, "OnSuccessListener is null:" + (listenerHolder.getListener() == null));
      if (listenerHolder.getListener() == null) {
        return;
      }

      try {
        // Only tasks the dispatcher saw as successful get here, so for TaskImpl the complete,
        // not-canceled and no-exception checks in getResult pass.
        listenerHolder.getListener().onSuccess(task.getResult());
        // getResult is read a second time just for the log message.
        EasyLog.d(TAG, "onSuccess called, result=" + task.getResult());
      } catch (Exception e) {
        EasyLog.e(TAG, "call onSuccess error:" + e.toString());
      }
    }
  }
}
