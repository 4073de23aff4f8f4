package com.vivo.seckeysdk.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in for the phone maker's security-key SDK reflection helper: reaches a class, field or
 * method by name; whatever the system does not have gives null (logged).
 */
public final class ReflectUtils {

    private static final String TAG = "ReflectUtils";

    private ReflectUtils() {
    }

    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            LogUtils.warn(TAG, "newInstance " + className + ": " + e);
            return null;
        }
    }

    public static Object getFieldValue(String className, Object target, String fieldName) {
        if (target == null) {
            return null;
        }
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException | LinkageError e) {
            LogUtils.warn(TAG, "getFieldValue " + className + "." + fieldName + ": " + e);
            return null;
        }
    }

    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object[] args) {
        try {
            return invoke(Class.forName(className), methodName, null, types, args);
        } catch (ReflectiveOperationException | LinkageError e) {
            LogUtils.warn(TAG, "invokeStaticMethod " + className + "." + methodName + ": " + e);
            return null;
        }
    }

    public static Object invokeMethod(String className, String methodName, Object target, Class<?>[] types, Object[] args) {
        if (target == null) {
            return null;
        }
        try {
            return invoke(Class.forName(className), methodName, target, types, args);
        } catch (ReflectiveOperationException | LinkageError e) {
            LogUtils.warn(TAG, "invokeMethod " + className + "." + methodName + ": " + e);
            return null;
        }
    }

    public static Object invokeClassMethod(Class<?> type, String methodName, Object target, Class<?>[] types, Object[] args) {
        try {
            return invoke(type, methodName, target, types, args);
        } catch (ReflectiveOperationException e) {
            LogUtils.warn(TAG, "invokeClassMethod " + type.getName() + "." + methodName + ": " + e);
            return null;
        }
    }

    private static Object invoke(Class<?> type, String methodName, Object target, Class<?>[] types, Object[] args)
            throws ReflectiveOperationException {
        Method method = type.getDeclaredMethod(methodName, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
