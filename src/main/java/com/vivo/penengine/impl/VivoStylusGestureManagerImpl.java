/*
 * Wraps the engine's stylus gesture manager, which the private constructor obtains by reflection
 * through its static getInstance(Context). The wrapper itself is a lazily created shared instance.
 * It holds at most one caller callback: registering unregisters the previous adapter from the
 * engine before registering a new one, and unregistering accepts only the exact callback object
 * last registered. If the engine manager was not obtained, or the engine callback interface cannot
 * be loaded, each call logs and returns.
 */
package com.vivo.penengine.impl;

import android.content.Context;

import com.vivo.penengine.manager.VivoStylusGestureManager;

import java.lang.reflect.Method;

/**
 * 触控笔手势检测
 * <p>
 * 使用步骤：
 * 1.实例化
 * <p>
 * 2.注册手势监听
 * <p>
 * 3.注销手势监听
 */

public class VivoStylusGestureManagerImpl {

    private static final String TAG = "VivoStylusGestureManagerImpl";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile VivoStylusGestureManagerImpl instance;

    /**
     * Engine gesture manager returned by its getInstance. It stays null when the class or method
     * lookup fails, and both register and unregister check for that.
     */
    private Object mVivoStylusGestureManager;
    /**
     * The caller's current callback, compared by identity in unregisterGestureCallback.
     */
    private OnGestureCallback mGestureCallback;
    /**
     * The adapter actually registered with the engine. It is cleared together with
     * mGestureCallback on a successful unregister.
     */
    private VivoStylusGestureManager.OnGestureCallback mGestureCallbackImpl;

    private VivoStylusGestureManagerImpl(Context context) {
        try {
            Class<?> clazz = Class.forName("com.vivo.penengine.manager.VivoStylusGestureManager");
            Method method = clazz.getMethod("getInstance", Context.class);
            // invoke is given null as the target because getInstance is static.
            mVivoStylusGestureManager = method.invoke(null, context);
            EngineLog.d(TAG, "invoke construction");
        } catch (Exception e) {
            EngineLog.e(TAG, "invoke construction error", e);
        }
    }

    /**
     * 单例模式
     *
     * @param context {@link Context}
     * @return a VivoStylusGestureManagerImpl instance
     */
    public static VivoStylusGestureManagerImpl getInstance(Context context) {
        // Only the context from the first call creates the instance; contexts passed on later
        // calls are ignored.
        if (instance == null) {
            synchronized (VivoAlgorithmManagerImpl.class) {
                if (instance == null) {
                    instance = new VivoStylusGestureManagerImpl(context);
                }
            }
        }
        return instance;
    }

    /**
     * 注册手势
     *
     * @param callback 回调{@link OnGestureCallback}
     */
    public void registerGestureCallback(OnGestureCallback callback) {
        if (callback == null) {
            return;
        }
        if (mVivoStylusGestureManager == null) {
            EngineLog.e(TAG, "failed to invoke registerGestureCallback: manager is null");
            return;
        }
        boolean exists = true;
        try {
            // The nested engine interface is loaded by its binary name with '$'. This confirms it
            // exists before the adapter below is created.
            Class.forName("com.vivo.penengine.manager.VivoStylusGestureManager$OnGestureCallback");
        } catch (Exception e) {
            exists = false;
            EngineLog.e(TAG, "registerGestureCallback error", e);
        }
        if (!exists) {
            return;
        }

        try {
            // Removes the earlier adapter from the engine first, so the engine keeps only the
            // newest adapter from this object.
            if (mGestureCallbackImpl != null) {
                Method unregister = mVivoStylusGestureManager.getClass()
                        .getMethod("unregisterGestureCallback", VivoStylusGestureManager.OnGestureCallback.class);
                unregister.invoke(mVivoStylusGestureManager, mGestureCallbackImpl);
                EngineLog.d(TAG, "invoke unregisterGestureCallback");
            }
            mGestureCallbackImpl = new VivoStylusGestureManager.OnGestureCallback() {
                @Override
                public boolean onGesture(int what) {
                    // The caller's boolean is returned to the engine unchanged.
                    return callback.onGesture(what);
                }
            };
            Method registerGestureCallback = mVivoStylusGestureManager.getClass()
                    .getMethod("registerGestureCallback", VivoStylusGestureManager.OnGestureCallback.class);
            registerGestureCallback.invoke(mVivoStylusGestureManager, mGestureCallbackImpl);
            // Set only after the engine registration returns. If that throws, mGestureCallbackImpl
            // already holds the new adapter while mGestureCallback keeps the old callback.
            mGestureCallback = callback;
            EngineLog.d(TAG, "invoke registerGestureCallback");
        } catch (Exception e) {
            EngineLog.e(TAG, "registerGestureCallback error", e);
        }
    }

    /**
     * 注销手势
     *
     * @param callback 回调{@link OnGestureCallback}
     */
    public void unregisterGestureCallback(OnGestureCallback callback) {
        if (callback == null) {
            return;
        }
        // Identity check: only the exact object last registered can unregister. Any other callback
        // is logged and ignored.
        if (callback != mGestureCallback) {
            EngineLog.e(TAG, "unregisterGestureCallback: not a same listener");
            return;
        }
        if (mVivoStylusGestureManager == null) {
            EngineLog.e(TAG, "failed to invoke unregisterMultiClickListener: manager is null");
            return;
        }
        boolean exists = true;
        try {
            Class.forName("com.vivo.penengine.manager.VivoStylusGestureManager$OnGestureCallback");
        } catch (Exception e) {
            exists = false;
            EngineLog.e(TAG, "unregisterGestureCallback error", e);
        }
        if (!exists) {
            return;
        }
        try {
            Method unregister = mVivoStylusGestureManager.getClass()
                    .getMethod("unregisterGestureCallback", VivoStylusGestureManager.OnGestureCallback.class);
            unregister.invoke(mVivoStylusGestureManager, mGestureCallbackImpl);
            // Both fields are cleared only when the engine call returns without an exception.
            mGestureCallback = null;
            mGestureCallbackImpl = null;
            EngineLog.d(TAG, "invoke unregisterGestureCallback");
        } catch (Exception e) {
            EngineLog.e(TAG, "unregisterGestureCallback error", e);
        }
    }

    /**
     * 手势监听接口
     */
    public interface OnGestureCallback {

        /**
         * 手势触发
         *
         * @param gestureType 手势类型
         * @return 返回给引擎的结果
         */
        boolean onGesture(int gestureType);
    }
}
