package push.sdk;

import java.lang.reflect.Method;

/**
 * 系统属性工具类。
 */
public class SystemPropertyUtils {

    /**
     * Loaded once. If the class is absent this stays null, and every getter then falls back
     * through its catch block.
     */
    private static final Class<?> systemPropertiesClass = loadSystemPropertiesClass();

    /**
     * 获取系统属性 key 对应的 值。
     *
     * @param key 系统属性 Key。
     * @return key 所对应的系统属性值，如果获取不到, 则返回{@code 空字符串}。
     *
     */
    public static String getProperty(String key) {
        try {
            Method get = systemPropertiesClass.getMethod("get", String.class);
            // A null receiver works because get is static.
            return (String) (get.invoke(null, key));
        } catch (Exception e) {
            UpnpLog.info("SystemPropertyUtils", " get only key " + e.toString());
        }

        return "";
    }

    /**
     * 获取系统属性 key 对应的 值。
     *
     * @param key          系统属性 Key。
     * @param defaultValue 默认值。
     * @return key 所对应的系统属性值，如果获取不到， 则返回 defaultValue。
     *
     */
    public static String getPropertyOrDefault(String key, String defaultValue) {

        String value = defaultValue;
        try {
            Method get = systemPropertiesClass.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(null, key, defaultValue));
        } catch (Exception e) {
            UpnpLog.debug("SystemPropertyUtils", " get " + e.toString());
        }
        return value;
    }

    /**
     * 获取系统属性 key 对应的 int 型值。
     *
     * @param key          系统属性 Key。
     * @param defaultValue 默认值。
     * @return key 所对应的 int 值，如果获取不到，则返回 defaultValue。
     *
     */
    public static int getIntProperty(String key, int defaultValue) {
        int value = defaultValue;

        try {
            Method get = systemPropertiesClass.getMethod("getInt", String.class, int.class);
            // The boxed Integer result is unboxed. Any reflection failure keeps defaultValue.
            value = (Integer) (get.invoke(null, key, defaultValue));
        } catch (Exception e) {
            UpnpLog.info("SystemPropertyUtils", "getInt: " + e.toString());
        }
        return value;
    }

    private static Class<?> loadSystemPropertiesClass() {
        Class<?> systemPropertiesClass = null;
        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            UpnpLog.info("SystemPropertyUtils", "getSystemPropertiesClass: " + e.toString());
        }
        return systemPropertiesClass;
    }

    /**
     * persist.sys.log.ctrl 为 yes 或 debug.MB.running 为 1 时返回 true。
     */
    public static boolean isLogControlEnabled() {
        // Either property alone turns log control on.
        if (isYesProperty("persist.sys.log.ctrl") ||isFlagSet("debug.MB.running")) {
            return true;
        }
        return false;
    }

    private static boolean isYesProperty(String property) {
       // The match ignores case, so "YES" also counts.
       return  "yes".equalsIgnoreCase(getProperty(property));
    }
    private static boolean isFlagSet(String property) {
        // Only exactly 1 counts. An unreadable value falls back to 0.
        return (getIntProperty(property, 0) == 1);
    }
}
