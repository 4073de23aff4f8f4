/*
 * Base for commands that load a value of type T. execute() submits a PlaybackController wrapping
 * this command to the shared ThreadPool executor. postResult() posts a DeliverResultRunnable with
 * the loaded value to one static handler.
 */
package com.vivo.upgradelibrary.utils;

import android.os.Handler;
import android.os.Looper;

public abstract class ContentProviderAppStoreCommand<T>
{
  public static final String TAG = "ContentProviderAppStoreCommand";
  /**
   * Bound to the looper of whichever thread first initializes this class, which is the thread
   * posted results run on.
   */
  static final Handler handler = new Handler(Looper.myLooper());
  
  // Hands the loaded result back to the thread of the handler.
  static void postResult(ContentProviderAppStoreCommand command, Object result)
  {
    handler.post(new DeliverResultRunnable(command, result));
  }
  
  protected abstract T loadData();
  
  /**
   * Does nothing by default, so subclasses override it to receive the loaded value.
   */
  protected void deliverResult(T paramT) {}
  
  public final void execute()
  {
    ThreadPool.getExecutor().execute(new PlaybackController(this));
  }
}
