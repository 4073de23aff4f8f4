/*
 * Wraps the engine's stylus manager, obtained by reflection through its static
 * getInstance(Context) in a private constructor, behind a lazily created shared instance. init,
 * enableWritingVibrate and destroy each look up the engine method of the same name at call time
 * and forward to it. If the engine manager was not obtained, each method logs and returns;
 * exceptions from the engine calls are logged, not thrown.
 */
package com.vivo.penengine.impl;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * 触控笔管理类
 */

public class VivoStylusManagerImpl {

    private static final String TAG = "VivoStylusManagerImpl";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile VivoStylusManagerImpl instance;

    /**
     * Engine manager from getInstance; it is null when the lookup failed, which every method
     * checks first.
     */
    private Object mVivoStylusManager;

    private VivoStylusManagerImpl(Context context) {
        try {
            Class<?> clazz = Class.forName("com.vivo.penengine.manager.VivoStylusManager");
            Method method = clazz.getMethod("getInstance", Context.class);
            mVivoStylusManager = method.invoke(null, context);
            EngineLog.d(TAG, "invoke construction");
        } catch (Exception e) {
            EngineLog.e(TAG, "invoke construction error", e);
        }
    }

    /**
     * 单例模式
     *
     * @param context {@link Context}
     * @return a VivoStylusManagerImpl instance
     */
    public static VivoStylusManagerImpl getInstance(Context context) {
        // Only the context from the first call reaches the engine; contexts passed on later calls
        // are ignored.
        if (instance == null) {
            synchronized (VivoStylusManagerImpl.class) {
                if (instance == null) {
                    instance = new VivoStylusManagerImpl(context);
                }
            }
        }
        return instance;
    }

    /**
     * 销毁资源
     */
    public void destroy() {
        if (mVivoStylusManager == null) {
            EngineLog.e(TAG, "failed to invoke destroy: manager is null");
            return;
        }
        EngineLog.d(TAG, "invoke destroy");
        try {
            Method destroy = mVivoStylusManager.getClass().getMethod("destroy");
            // This method does not clear mVivoStylusManager, so the same engine object stays
            // reachable through later calls.
            destroy.invoke(mVivoStylusManager);
        } catch (Exception e) {
            EngineLog.e(TAG, "destroy error", e);
        }
    }

    /**
     * 设置触控笔书写时震动反馈
     *
     * @param enable true开启震动反馈，false不开启振动
     */
    public void enableWritingVibrate(boolean enable) {
        if (mVivoStylusManager == null) {
            EngineLog.e(TAG, "failed to invoke enableWritingVibrate: manager is null");
            return;
        }
        EngineLog.d(TAG, "invoke enableWritingVibrate, enable=" + enable);
        try {
            Method enableWritingVibrate = mVivoStylusManager.getClass()
                    .getMethod("enableWritingVibrate", boolean.class);
            enableWritingVibrate.invoke(mVivoStylusManager, enable);
        } catch (Exception e) {
            EngineLog.e(TAG, "enableWritingVibrate error", e);
        }
    }

    /**
     * 初始化
     */
    public void init() {
        if (mVivoStylusManager == null) {
            EngineLog.e(TAG, "failed to invoke init: manager is null");
            return;
        }
        EngineLog.d(TAG, "invoke init");
        try {
            Method init = mVivoStylusManager.getClass().getMethod("init");
            init.invoke(mVivoStylusManager);
        } catch (Exception e) {
            EngineLog.e(TAG, "invoke error", e);
        }
    }
}
