/*
 * Decides by extension which files a file browser lists. ENABLE_FILE_FILTER always accepts
 * non-hidden directories and word, spreadsheet and presentation files. PDF, image, TIFF, archive,
 * .uot, text and OFD files are accepted only when their BaseFileConfig switch is on.
 * enableFileType maps a FileFilter code to its set of extensions.
 */
package com.syrotro.io.file;

import java.io.File;

public class FileFilterHelper {

    public static final java.io.FileFilter ENABLE_FILE_FILTER = new java.io.FileFilter() {
        @Override
        public boolean accept(File file) {
            boolean isEnable = false;
            String filePath = file.getName().toLowerCase();
            // A directory whose name starts with a dot is not accepted here; it falls through to
            // the extension checks instead.
            if (file.isDirectory() && !filePath.startsWith(".")) {
                return true;
            } else if (enableFileType(FileFilter.WP, filePath)) {
                return true;
            } else if (enableFileType(FileFilter.SS, filePath)) {
                return true;
            } else if (enableFileType(FileFilter.PG, filePath)) {
                return true;
            }else if (BaseFileConfig.SUPPORT_PDF && enableFileType(FileFilter.PDF, filePath)){
                return true;
            }
            else if (filePath.matches("^.*?\\.(bmp|emz|emf|wma|wmf|pict|dib|jpg|jpeg|gif|png)$")) {
                if (BaseFileConfig.IS_SHOW_PIC) {
                    return true;
                }
            } else if (filePath.matches("^.*?\\.(tif|tiff)$")) {

                if (BaseFileConfig.IS_SUPPORT_TIFF) {
                    return true;
                }

            } else if (filePath.matches("^.*?\\.(rar|zip|tar|tar.gz|gz|7z)")) {
                //是否显示压缩包,可给出参数决定是否打开压缩包
                if (BaseFileConfig.IS_SUPPORT_RAR_ZIP) {
                    return true;
                } else {
                    return isEnable;
                }

            } else if (BaseFileConfig.SUPPORT_UOF && filePath.endsWith(".uot")) {
                return true;
            } else if (BaseFileConfig.SUPPORT_TXT && enableFileType(FileFilter.TXT, filePath)) {
                return true;
            } else if (BaseFileConfig.SUPPORT_OFD && filePath.endsWith(".ofd")) {
                return true;
            }
            return isEnable;
        }
    };


    /**
     * Takes everything after the last dot as the type, and a name with no dot yields the whole
     * name. For example, "Report.DOCX" becomes "docx" and passes WP. Because only the last segment
     * is kept, "a.tar.gz" gives "gz".
     */
    public static boolean enableFileType(int fileFilter, String filePath) {
        if (filePath == null) {
            return false;
        }
        String fileType = filePath.toLowerCase().substring(filePath.lastIndexOf(".") + 1);
        switch (fileFilter) {
            case FileFilter.WP:
                return "doc".equals(fileType) || "docx".equals(fileType) || "wps".equals(fileType)
                        || "wpt".equals(fileType) || "dot".equals(fileType) || "dotx".equals(fileType);
            case FileFilter.PG:
                return "ppt".equals(fileType) || "pptx".equals(fileType) || "pps".equals(fileType)
                        || "ppsx".equals(fileType) || "dpt".equals(fileType) || "dps".equals(fileType)
                        || "pot".equals(fileType) || "potx".equals(fileType);
            case FileFilter.SS:
                return "xls".equals(fileType) || "xlsx".equals(fileType) || "xlt".equals(fileType)
                        || "xltx".equals(fileType) || "et".equals(fileType) || "ett".equals(fileType);
            case FileFilter.EIO:
                return "eio".equals(fileType);
            case FileFilter.PDF:
                return "pdf".equals(fileType);
            case FileFilter.AUDIO:
                return "MP3".equals(fileType) || "mp3".equals(fileType);
            case FileFilter.TXT:
                return "txt".equals(fileType);
            case FileFilter.PHOTO:
                return "png".equals(fileType) || "PNG".equals(fileType) || "JPG".equals(fileType) || "jpg".equals(fileType) || "jpeg".equals(fileType);
            case FileFilter.ZIP:
                return "ZIP".equals(fileType) || "zip".equals(fileType) || "jar".equals(fileType)
                        || "JAR".equals(fileType) || "RAR".equals(fileType) || "rar".equals(fileType)
                        || "7z".equals(fileType) || "tar".equals(fileType) || "tar.gz".equals(fileType)
                        || "gz".equals(fileType);
            // Combines six categories by recursion; archives, images and audio are not part of it.
            // A code with no case, such as OTHER, returns false.
            case FileFilter.ALL:
                return enableFileType(FileFilter.WP, filePath) ||
                        enableFileType(FileFilter.SS, filePath) ||
                        enableFileType(FileFilter.PG, filePath) ||
                        enableFileType(FileFilter.PDF, filePath) ||
                        enableFileType(FileFilter.TXT, filePath) ||
                        enableFileType(FileFilter.EIO, filePath);
            default:
                return false;
        }
    }
}
