package com.syrotro;

/**
 * The app's switches for the extra file types that its file lists show besides documents:
 * pictures, TIFF images and archives. All are off in this build; OfficeApplication hands them to
 * the file module (BaseFileConfig).
 */
public class GlobalParams {
    public static boolean IS_SHOW_PIC = false;
    public static boolean IS_SUPPORT_TIFF = false;
    public static boolean IS_SUPPORT_RAR_ZIP = false;
}
