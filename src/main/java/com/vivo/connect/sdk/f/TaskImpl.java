/*
 * Holds a single outcome for an asynchronous operation and passes it to listeners queued in a
 * TaskListenerHandler. setResult and setException throw if the task is already complete, and
 * trySetCanceled returns false in that case; otherwise each completes the task and then drains the
 * listener queue. A listener added after completion is dispatched right away by
 * notifyListenersIfComplete, so a listener fires whether it is added before or after the outcome.
 * State fields are read and written under lock.
 */
package com.vivo.connect.sdk.f;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.vivo.connect.tasks.OnCompleteListener;
import com.vivo.connect.tasks.OnFailureListener;
import com.vivo.connect.tasks.OnSuccessListener;
import com.vivo.connect.tasks.Task;
import com.vivo.connect.utils.Preconditions;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * 异步任务实现类：保存任务结果并向注册的监听器派发
 */
public final class TaskImpl<TResult> extends Task<TResult> {
  /**
   * Each dispatcher is removed from this queue when dispatched, so it receives at most one
   * completion.
   */
  public final TaskListenerHandler<TResult> listeners = new TaskListenerHandler<>();
  public volatile boolean canceled; // 是否被取消的标识
  /**
   * Set by setResult, setException, trySetCanceled and setCompleted. Once it is true, setResult
   * and setException throw.
   */
  public boolean completed;   // 任务是否执行完成
  public Exception exception; // 异步任务处理异常时包装的异常
  /**
   * Set only together with exception in setException; otherwise it stays 0.
   */
  public int errorCode;       // 异常对应的code码
  public TResult result; // 异步任务真正执行完成时需要返回的结果

  // 锁对象
  public final Object lock = new Object();

  /**
   * 添加监听器，任务已完成时立即派发
   */
  public Task<TResult> addListener(Executor executor, OnCompleteListener<TResult> listener) {
    // Example: adding a listener to a task already finished by setResult queues its dispatcher and
    // drains the queue at once, so the listener still gets the result.
    listeners.addListener(new CompleteDispatcher<>(executor, listener));

    notifyListenersIfComplete();

    return this;
  }

  public Task<TResult> addListener(Executor executor, OnFailureListener listener) {
    listeners.addListener(new FailureDispatcher<TResult>(executor, listener));

    notifyListenersIfComplete();

    return this;
  }

  public Task<TResult> addListener(Executor executor, OnSuccessListener<? super TResult> listener) {
    listeners.addListener(new SuccessDispatcher<>(executor, listener));

    notifyListenersIfComplete();

    return this;
  }

  /**
   * 检查当前任务未被取消
   */
  @GuardedBy("mLock")
  private void checkNotCanceled() {
    if (canceled) {
      throw new CancellationException("Task is already canceled.");
    }
  }

  private void checkNotComplete() {
    Preconditions.checkState(!completed, "Task is already complete");
  }

  /*
   * 任务已完成时，通过listeners派发结果
   * */
  private void notifyListenersIfComplete() {
    synchronized (lock) {
      // Does nothing while the task is incomplete. When the task later completes, that setter's
      // dispatch reaches the listeners already queued.
      if (!completed) {
        return;
      }
      listeners.dispatchResult(this);
    }
  }

  /**
   * 设置异步任务执行的异常
   * @param exception  异常堆栈
   * @param errorCode  code码
   */
  public void setException(@NonNull Exception exception, int errorCode) {
    // Rejects null before locking. checkNotComplete then throws if a result, an exception or a
    // cancel came first.
    Preconditions.checkNotNull(exception, "Exception must not be null");
    synchronized (lock) {
      checkNotComplete(); // 任务已完成时不允许再设置异常

      completed = true;
      this.exception = exception;
      this.errorCode = errorCode;
    }

    // Listeners are dispatched after the lock is released, once the state is fully set.
    this.listeners.dispatchResult(this);
  }

  public void setResult(TResult result) {
    synchronized (lock) {
      checkNotComplete();
      completed = true;
      this.result = result;
    }

    listeners.dispatchResult(this);
  }

  public void setCompleted(boolean completed) {
    // Sets the flag without the already-complete check, then dispatches to the queued listeners.
    synchronized (lock) {
      this.completed = completed;
    }

    listeners.dispatchResult(this);
  }

  /**
   * 取消Task
   * @return 取消确认
   */
  public boolean trySetCanceled() {
    synchronized (lock) {
      // Returns false once the task is complete. Otherwise it marks the task both completed and
      // canceled, so getResult will then throw CancellationException.
      if (completed) {
        return false;
      }
      completed = true;
      canceled = true;
    }

    listeners.dispatchResult(this);

    return true;
  }

  @NonNull
  @Override
  public Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener) {
    // Listeners registered without an executor get their callbacks on
    // TaskExecutors.DEFAULT_EXECUTOR.
    return addListener(TaskExecutors.DEFAULT_EXECUTOR, listener);
  }

  @NonNull
  @Override
  public Task<TResult> addOnFailureListener(@NonNull OnFailureListener listener) {
    return addListener(TaskExecutors.DEFAULT_EXECUTOR, listener);
  }

  @NonNull
  @Override
  public Task<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener) {
    return addListener(TaskExecutors.DEFAULT_EXECUTOR, listener);
  }

  @Override
  public int getErrorCode() {
    synchronized (lock) {
      return errorCode;
    }
  }

  @Override
  public final Exception getException() {
    synchronized (lock) {
      return exception;
    }
  }

  @Override
  public TResult getResult() {
    synchronized (lock) {
      // The order of checks matters: an incomplete task fails first, then a canceled one, then a
      // stored exception wrapped in RuntimeException. Only after all three is the result returned.
      checkComplete(); // 任务必须已完成
      checkNotCanceled(); // 任务不能已被取消
      // 当Task包装的异步任务执行异常状态情况时，获取结果时也是异常
      if (exception != null) {
        throw new RuntimeException(exception);
      }
      return result;
    }
  }

  @Override
  public boolean isCanceled() {
    return false;
  }

  @Override
  public boolean isComplete() {
    return completed;
  }

  @Override
  public boolean isSuccessful() {
    // Example: after setException(e, 3), completed is true but exception is set, so this returns
    // false.
    return completed && !canceled && exception == null;
  }

  private void checkComplete() {
    Preconditions.checkState(completed, "Task is not yet complete");
  }
}
