package emo.commonkit;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates engine objects by class name, so that a module can build objects of another module
 * without a compile-time link. The constructor is chosen by the arguments: as many parameters,
 * each argument of the parameter's type (boxed numbers and booleans fit primitive parameters,
 * null fits any object parameter). Names of the sheet engine's older package point at the
 * classes that now hold those objects. Returns null when the class or a fitting constructor is
 * missing or the constructor fails.
 */
public final class ClassFactory {

    private static final Map<String, String> ALIASES = new HashMap<String, String>();

    static {
        ALIASES.put("emo.ss1.WorkBook", "emo.spreadsheet.WorkBook");
        ALIASES.put("emo.ss1.Cell", "emo.spreadsheet.Cell");
        ALIASES.put("emo.ss1.ExtendedCell", "emo.spreadsheet.ExtendedCell");
        ALIASES.put("emo.ss1.FormattedCell", "emo.spreadsheet.FormattedCell");
    }

    private ClassFactory() {
    }

    public static Object newInstance(String className, Object... args) {
        String name = ALIASES.containsKey(className) ? ALIASES.get(className) : className;
        Object[] values = args == null ? new Object[] {null} : args;
        try {
            Class<?> type = Class.forName(name);
            for (Constructor<?> c : type.getDeclaredConstructors()) {
                if (fits(c.getParameterTypes(), values)) {
                    c.setAccessible(true);
                    return c.newInstance(values);
                }
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
        return null;
    }

    private static boolean fits(Class<?>[] params, Object[] values) {
        if (params.length != values.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            Object v = values[i];
            Class<?> p = params[i];
            if (v == null) {
                if (p.isPrimitive()) {
                    return false;
                }
            } else if (!box(p).isInstance(v)) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> p) {
        if (!p.isPrimitive()) {
            return p;
        }
        if (p == int.class) {
            return Integer.class;
        }
        if (p == boolean.class) {
            return Boolean.class;
        }
        if (p == long.class) {
            return Long.class;
        }
        if (p == float.class) {
            return Float.class;
        }
        if (p == double.class) {
            return Double.class;
        }
        if (p == short.class) {
            return Short.class;
        }
        if (p == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }

    /** An empty array of length elements of the named class (its alias resolved); null if not found. */
    public static Object createArray(String className, int length) {
        String name = ALIASES.containsKey(className) ? ALIASES.get(className) : className;
        try {
            return java.lang.reflect.Array.newInstance(Class.forName(name), length);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
