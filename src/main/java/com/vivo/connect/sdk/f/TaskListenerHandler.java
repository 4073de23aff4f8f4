/*
 * Queues task listeners and drains them once a task completes. dispatchResult polls listeners one
 * at a time until the queue is empty, calling each listener's onComplete under the handler lock.
 * The draining flag makes a dispatch that starts while another is running return at once. The
 * running drain then picks up any listener added in the meantime.
 */
package com.vivo.connect.sdk.f;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.vivo.connect.logger.EasyLog;
import com.vivo.connect.tasks.Task;
import com.vivo.connect.tasks.TaskListener;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * <p>Description: Task事件监听器
 */
public final class TaskListenerHandler<TResult> {
  /**
   * Created on the first addListener call. While it is null, dispatchResult does nothing.
   */
  @GuardedBy("mLock")
  public Queue<TaskListener<TResult>> queue; // 监听器队列
  /**
   * True while one thread is draining the queue, and cleared when that thread finds the queue
   * empty.
   */
  @GuardedBy("mLock")
  public boolean draining;

  public Object lock = new Object();

  public static final String TAG = "TaskListenerHandlerTAG";
  /**
   * 事件分派回调处理
   * @param task 需要处理的任务结果
   */
  public void dispatchResult(@NonNull Task<TResult> task) {
    synchronized (lock) {
      EasyLog.d(TAG, "taskListeners is null:" + (queue == null));
      if (queue == null || draining) {
        return;
      }
      // Claim the drain under the lock so that concurrent completions do not drain in parallel.
      draining = true;
    }

    while (true) {
      synchronized (lock) {
        // Polling removes each listener, so each is notified once. The lock is taken again for
        // every item, so addListener can run between items.
        TaskListener<TResult> listener = queue.poll();
        if (listener == null) {
          EasyLog.d(TAG, "listener is null.");
          draining = false;
          return;
        }

        // The dispatchers in this package only filter and post a runnable to their executor. User
        // callbacks therefore run outside this call unless the executor runs them inline.
        listener.onComplete(task);
      }
    }
  }

  /**
   * 添加任务监听器到队列
   * @param listener 任务监听
   */
  public void addListener(@NonNull TaskListener<TResult> listener) {
    synchronized (lock) {
      if (queue == null) {
        // ArrayDeque keeps listeners in the order they were added and rejects null elements.
        queue = new ArrayDeque<>();
      }
      queue.add(listener);
    }
  }
}
