/*
 * Hands out a java.lang.reflect.Proxy over the interfaces PlatformCipherService implements,
 * forwarding every call except toString to a PlatformCipherService built from the stored context
 * on first use. create gives null for a null context or a missing class loader. invoke creates the
 * target once, then calls the same method on it reflectively. A null target or any failure
 * surfaces as a SecurityKeyException: one thrown by the target is rethrown as it is, and any other
 * cause is wrapped with code -1000.
 */
package com.vivo.seckeysdk.platform;

import android.content.Context;

import com.vivo.seckeysdk.utils.LogUtils;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class PlatformCipherProxy implements InvocationHandler {
    private final Context context;
    /**
     * Volatile so the unlocked first check in ensureInitialized sees target assigned before it
     * reads the flag as true.
     */
    private volatile boolean initialized = false;
    private PlatformCipherService target = null;

    private PlatformCipherProxy(Context context) {
        this.context = context;
    }

    public static PlatformCipher create(Context context) {
        if (context == null) {
            return null;
        }
        ClassLoader classLoader = PlatformCipherService.class.getClassLoader();
        if (classLoader == null) {
            LogUtils.warn("PlatformCipherProxy", "classLoader is null");
            return null;
        }
        return (PlatformCipher) Proxy.newProxyInstance(classLoader, PlatformCipherService.class.getInterfaces(), new PlatformCipherProxy(context));
    }

    // Creates the target lazily on the first proxied call.
    private void ensureInitialized() {
        if (!this.initialized) {
            synchronized (this) {
                if (!this.initialized) {
                    LogUtils.info("PlatformCipherProxy", "init target");
                    this.target = PlatformCipherService.create(this.context);
                    // Set even when create returned null, so creation is tried once and later
                    // calls fail in invoke with -1000.
                    this.initialized = true;
                }
            }
        }
    }

    @Override // java.lang.reflect.InvocationHandler
    public Object invoke(Object proxy, Method method, Object[] args) throws SecurityKeyException {
        if (method.getName().equals("toString")) {
            // Answered by the handler itself, so printing or logging the proxy does not build the
            // target.
            return toString();
        }
        ensureInitialized();
        PlatformCipherService cipher = this.target;
        if (cipher == null) {
            LogUtils.warn("PlatformCipherProxy", "target is null");
            throw new SecurityKeyException("target is null", -1000);
        }
        try {
            return method.invoke(cipher, args);
        } catch (Throwable e) {
            if (e instanceof InvocationTargetException) {
                // Reflection wraps whatever the target threw, and unwrapping lets a
                // SecurityKeyException pass through with its own code.
                e = e.getCause();
            }
            LogUtils.warn("PlatformCipherProxy", method.getName() + " invoke error, msg=" + e.toString());
            if (e instanceof SecurityKeyException) {
                throw ((SecurityKeyException) e);
            }
            throw new SecurityKeyException(e, -1000);
        }
    }
}
