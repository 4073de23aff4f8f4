/*
 * Client for a scene sync service in another package. It binds to that service on demand and
 * forwards Bluetooth on/off requests, tag-touch callback registration and scene syncs over the
 * ISceneSync binder. Each public operation first calls ensureServiceBound, which starts one bind
 * and arms a latch with a count of 1. The operation then runs on the AsyncTask thread pool and
 * waits on the latch if the binder is not yet available. The latch is released by
 * onServiceConnected, or at once when bindService fails or throws, so waiting tasks wake in either
 * case.
 */
package com.vivo.connect.sdk.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.connbase.ISceneSync;
import com.vivo.connbase.ITagTouchedCallback;
import com.vivo.connbase.nfc.Scene;
import com.vivo.connect.ScenceSync;
import com.vivo.connect.TagTouchedCallback;
import com.vivo.connect.logger.EasyLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

/**
 * 场景同步服务客户端，对外使用。
 * 用于控制本地蓝牙开启、设置Tag被触达的回调以及同步场景
 */
public class SceneSyncClient implements ScenceSync {
  public static final String TAG = "d";
  /**
   * The bind intent uses this action and also names the explicit package and class below.
   */
  public static final String SERVICE_ACTION = "com.vivo.connbase.action.VIVO_SCENE_SYNC_SERVICE";

  public static final String SERVICE_PACKAGE = "com.vivo.connbase";
  public static final String SERVICE_CLASS = "com.vivo.connbase.nfc.SceneSyncService";

  // for manager service connection
  public static final int BIND_AUTO_CREATE = 0x0001;
  /**
   * 0x0001 shifted left by one, giving 2.
   */
  public static final int STATE_BINDING = BIND_AUTO_CREATE << 1;
  /**
   * A new latch with a count of 1 is created for each bind attempt. It is volatile so that pool
   * threads see the latch set by ensureServiceBound.
   */
  public volatile CountDownLatch bindLatch;

  public WeakReference<Context> contextRef; // weak reference so the context is not leaked

  /**
   * Holds the last bindService result and is cleared on disconnect.
   */
  public boolean bound;
  /**
   * True from the start of a bind until countDownBindLatch runs.
   */
  public boolean binding;

  /**
   * Null until connected, and set back to null on disconnect. A null value here is what makes
   * ensureServiceBound start a bind.
   */
  public ISceneSync sceneSyncApi;

  public SceneSyncClient(Context context) {
    this.contextRef = new WeakReference<>(context);
  }

  public ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      EasyLog.i(TAG, "onServiceConnected, service=" + service);
      try {
        // Turns the raw binder into the ISceneSync proxy. A failure is printed, and the latch is
        // still released below.
        sceneSyncApi = ISceneSync.Stub.asInterface(service);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Wakes the tasks waiting for the bind and clears the binding flag.
      notifyServiceConnected(SceneSyncClient.this);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      EasyLog.i(TAG, "onServiceDisconnected");
      // Clearing the binder makes the next operation start a new bind.
      setBound(SceneSyncClient.this, false);
      sceneSyncApi = null;
    }
  };

  /**
   * Static accessors that the inner classes use to read and change this client's state.
   */
  public static CountDownLatch getBindLatch(SceneSyncClient client) {
    return client.bindLatch;
  }

  public static boolean setBound(SceneSyncClient client, boolean bound) {
    client.bound = bound;
    return bound;
  }

  public static void notifyServiceConnected(SceneSyncClient client) {
    client.countDownBindLatch();
  }

  /**
   * 绑定场景同步服务
   * @return 绑定结果
   */
  private boolean bindSceneSyncService() {
    EasyLog.i(TAG, "bind ScenceSyncService");
    try {
      EasyLog.i(TAG, "bindService called:" + SERVICE_ACTION + "---" + SERVICE_PACKAGE + "--"
              + SERVICE_CLASS + "---" + BIND_AUTO_CREATE);

      Intent service = new Intent(SERVICE_ACTION);
      service.setComponent(new ComponentName(SERVICE_PACKAGE, SERVICE_CLASS));
      // bindService returns whether the bind request was accepted, and onServiceConnected arrives
      // later. If the weakly held context has been collected, get returns null and the resulting
      // exception is handled by the catch.
      bound = contextRef.get().bindService(service, serviceConnection, BIND_AUTO_CREATE);
      EasyLog.i(TAG, "bindService called:" + bound);
      // A refused bind produces no connection callback, so the latch is released now to keep
      // waiting tasks from blocking.
      if (!bound) {
        notifyServiceConnected(this);
      }
      return bound;
    } catch (Exception e) {
      EasyLog.e(TAG, "bind ScenceSyncService err:" + e);
      e.printStackTrace();
      // Same as above for a thrown exception: release the latch so waiting tasks are not blocked.
      notifyServiceConnected(this);
      return false;
    }
  }

  /**
   * count down bind latch if not yet zero and clear the binding state
   */
  private void countDownBindLatch() {
    // Only counts down a latch that exists and is still open. binding is cleared either way, so a
    // later call may start a new bind.
    if (bindLatch != null && bindLatch.getCount() != 0) {
      EasyLog.i(TAG, "countDown:" + bindLatch.getCount());
      bindLatch.countDown();
    }
    binding = false;
  }

  /**
   * 确保已绑定场景同步服务
   * @return 绑定结果
   */
  public synchronized boolean ensureServiceBound() {
    EasyLog.i(TAG, "tryBindService");
    EasyLog.i(TAG, "mScenceSyncApi is null:" + (sceneSyncApi == null));
    // Returns true while connected or while a bind is already in progress. Only when neither holds
    // does it arm a fresh latch and return the bindService result. Example: two calls made before
    // connection — the first binds, and the second sees binding true and returns true without
    // binding again.
    if (sceneSyncApi == null) {
      if (!binding) {
        bindLatch = new CountDownLatch(1);
        binding = true;
        return bindSceneSyncService();
      } else {
        return true;
      }
    }
    return true;
  }

  @Override
  public void localBtOn(Boolean isOn) {
    if (!ensureServiceBound()) {
      EasyLog.e(TAG, "bindService error");
      return;
    }

    // The binder call runs off the caller's thread because it may have to wait for the connection.
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        try {
          // Read the binder once into a local. If it is still null, block until the latch opens,
          // then read it again.
          ISceneSync scenceSync = sceneSyncApi;
          if (scenceSync == null) {
            EasyLog.i(TAG, "localBtOn await():" + SceneSyncClient.getBindLatch(SceneSyncClient.this).getCount());

            // wait bind service
            if (SceneSyncClient.getBindLatch(SceneSyncClient.this).getCount() != 0) {
              SceneSyncClient.getBindLatch(SceneSyncClient.this).await();
            }
            scenceSync = sceneSyncApi;
          }
          scenceSync.localBtOn(isOn);
        } catch (Exception e) {
          EasyLog.e(TAG, e.toString());
        }
      }
    });
  }

  @Override
  public void setTagTouchedCallBack(String tagKey, TagTouchedCallback callback) {
    EasyLog.i(TAG, "setTagTouchedCallBack()");

    if (!ensureServiceBound()) {
      EasyLog.e(TAG, "bindService error");
      return;
    }

    // Wraps the app's callback in a binder stub so the remote service can call onTouched across
    // processes. Such incoming calls run on a binder thread.
    ITagTouchedCallback tagCallback = new ITagTouchedCallback.Stub() {
      @Override
      public void onTouched() throws RemoteException {
        callback.onTouched();
      }
    };

    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        try {
          ISceneSync scenceSync = sceneSyncApi;
          if (scenceSync == null) {
            EasyLog.i(TAG, "setTagTouchedCallBack await():" + SceneSyncClient.getBindLatch(SceneSyncClient.this).getCount());

            // wait bind service
            if (SceneSyncClient.getBindLatch(SceneSyncClient.this).getCount() != 0) {
              SceneSyncClient.getBindLatch(SceneSyncClient.this).await();
            }
            scenceSync = sceneSyncApi;
          }
          scenceSync.setTagTouchedCallback(tagKey, tagCallback);
        } catch (Exception e) {
          EasyLog.e(TAG, e.toString());
        }
      }
    });
  }

  @Override
  public void sync(Scene scene) {
    EasyLog.i(TAG, "sync()");

    if (!ensureServiceBound()) {
      EasyLog.e(TAG, "bindService error");
      return;
    }

    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        try {
          // Same wait-then-call pattern as localBtOn.
          ISceneSync scenceSync = sceneSyncApi;
          if (scenceSync == null) {
            EasyLog.i(TAG, "sync await():" + SceneSyncClient.getBindLatch(SceneSyncClient.this).getCount());

            // wait bind service
            if (SceneSyncClient.getBindLatch(SceneSyncClient.this).getCount() != 0) {
              SceneSyncClient.getBindLatch(SceneSyncClient.this).await();
            }
            scenceSync = sceneSyncApi;
          }
          scenceSync.sync(scene);
        } catch (Exception e) {
          EasyLog.e(TAG, e.toString());
        }
      }
    });
  }
}
