/*
 * Reads and writes single entries of a Java properties file at a given path, loading the whole
 * file again on every call. A missing or unreadable file acts as an empty set of properties.
 */
package com.syrotro.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertiesUtil {

    public static boolean getBooleanValue(String path, String key, boolean defaultValue) {
        String value = getValue(path, key);
        if (value == null) {
            return defaultValue;
        }
        // Only "true", in any letter case, parses as true. Any other value that is present gives
        // false, not defaultValue.
        return Boolean.parseBoolean(value);

    }

    public static int getIntValue(String path, String key, int defaultValue) {
        String value = getValue(path, key);

        try {
            // A missing key gives null, and parseInt(null) throws NumberFormatException, so absent
            // and malformed values both return defaultValue.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getValue(String path, String key) {
        Properties properties = readFile(path);
        return properties.getProperty(key);
    }

    private static Properties readFile(String path) {
        Properties properties = new Properties();
        File customerInfoFile = new File(path);
        try (FileInputStream in = new FileInputStream(customerInfoFile)) {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * Writes back the old entries plus this one, so other keys are kept. Returns the stored
     * string, for example "5" for 5, or null if writing fails.
     */
    public static String setValue(String path, String key, Object value) {
        Properties properties = readFile(path);
        File customerInfoFile = new File(path);

        properties.setProperty(key, String.valueOf(value));
        try {
            if (!customerInfoFile.exists()) {
                customerInfoFile.createNewFile();
            }
            try (FileOutputStream out = new FileOutputStream(customerInfoFile)) {
                properties.store(out, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return properties.getProperty(key);
    }

}
