/*
 * Reaches hidden platform methods through reflection and turns any failure into a fallback value
 * after logging it.
 */
package app.compat;

import com.syrotro.architecture.tools.Loger;

import java.lang.reflect.Method;

public class ReflectionUtils2 {
    public static Method getAccessibleMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws Exception {
        // getDeclaredMethod finds only methods declared on the class itself, not inherited ones;
        // callers must handle the thrown exceptions.
        Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method;
    }

    public static float readOsVersion() {
        Float version = 0.0f;
        try {
            Class<?> ftBuildClass = Class.forName("android.os.FtBuild");
            Method getOsVersion = getAccessibleMethod(ftBuildClass, "getOsVersion");
            String fullName = (String) getOsVersion.invoke(null);

            // A version string such as "13.0" parses to 13.0; a missing class, failed call or
            // non-numeric string leaves 0.0.
            version = Float.parseFloat(fullName);
        } catch (Exception e) {
            Loger.e("ReflectionUnit", "getOsVersion exception" + e);
        }
        return version;
    }

    public static String getSystemProperty(String key) {
        return getSystemPropertyOrDefault(key, "");
    }

    public static String getSystemPropertyOrDefault(String key, String defaultValue) {
        try {
            Method m = getAccessibleMethod(Class.forName("android.os.SystemProperties"), "get", String.class, String.class);
            // The platform getter returns defaultValue for an unset key and the catch returns it
            // when reflection fails, so getSystemProperty yields an empty string in both cases.
            return (String) m.invoke(null, new Object[]{key, defaultValue});
        } catch (Exception e) {
            Loger.w("ReflectionUnit", "getSystemProperties exception, e = " + e);
            return defaultValue;
        }
    }
}
