/*
 * Builds a file filter that accepts non-hidden directories and files whose extension a support
 * table or a config-gated pattern allows.
 */
package com.syrotro.android.file.utils;

import com.syrotro.android.file.BaseFileConfig;

import java.io.FileFilter;

public class FileFilterHelper {
    /**
     * The checks run in order and the first match accepts the file. The PDF, picture, TIFF,
     * archive, UOT, TXT and OFD branches also depend on BaseFileConfig flags, while type codes 1,
     * 2, 4 and 0x21 are checked without a flag.
     */
    public static final FileFilter ENABLE_FILE_FILTER = file -> {

        String fileName = file.getName().toLowerCase();
        // A directory whose name starts with "." is not accepted here, but it can still pass a
        // later extension check.
        if (file.isDirectory() && !fileName.startsWith(".")) {
            return true;
        } else if (enableFileType(1, fileName)) {
            return true;
        } else if (enableFileType(2, fileName)) {
            return true;
        } else if (enableFileType(4, fileName)) {
            return true;
        } else if (BaseFileConfig.SUPPORT_PDF && enableFileType(8, fileName)) {
            return true;
        } else if (fileName.matches("^.*?\\.(bmp|emz|emf|wma|wmf|pict|dib|jpg|jpeg|gif|png)$")
                && BaseFileConfig.IS_SHOW_PIC) {

            return true;
        } else if (fileName.matches("^.*?\\.(tif|tiff)$")
                && BaseFileConfig.IS_SUPPORT_TIFF) {
            return true;
        } else if (fileName.matches("^.*?\\.(rar|zip|tar|tar.gz|gz|7z)")
                && BaseFileConfig.IS_SUPPORT_RAR_ZIP) {
            return true;
        } else if (BaseFileConfig.SUPPORT_UOF && fileName.endsWith(".uot")) {
            return true;
        }else if (BaseFileConfig.SUPPORT_TXT && enableFileType(0x10, fileName)) {
            return true;
        }else if (BaseFileConfig.SUPPORT_OFD && fileName.endsWith(".ofd")) {
            return true;
        }else if (enableFileType(0x21, fileName)) {
            return true;
        }
        return false;
    };

    public static boolean enableFileType(int fileType, String fileName) {
        if (fileName == null) {
            return false;
        }

        // The key is the text after the last dot, for example "report.docx" gives "docx". A name
        // with no dot gives the whole name, because lastIndexOf returns -1.
        String fileNameKey = fileName.substring(fileName.lastIndexOf(".") + 1);
        fileNameKey = fileNameKey.toLowerCase();

        return SupportFileFormatUtil.isSupportFormat(fileType, fileNameKey);
    }
}
