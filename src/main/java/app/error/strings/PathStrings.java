/*
 * Builds the clipart folder fragment from the platform separator, for example "/Clipart/" where
 * the separator is "/".
 */
package app.error.strings;

public interface PathStrings {
    // 路径相关字符串
    String fileSeparator = System.getProperty("file.separator");
    String clipartPath = (fileSeparator + "Clipart" + fileSeparator);
}
