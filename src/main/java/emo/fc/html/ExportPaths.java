package emo.fc.html;

import java.io.File;

/**
 * Local files behind the links of a page read in plug-in mode.
 */
public class ExportPaths {

    /** path when a file or (with folders) a folder is there, else null. */
    public static String findLocalPath(String path, boolean folders, boolean files) {
        if (path == null) {
            return null;
        }
        File f = new File(path);
        if ((files && f.isFile()) || (folders && f.isDirectory())) {
            return f.getPath();
        }
        return null;
    }

    /** The local path of a "file:" URL when that file exists, else null. */
    public static String findRealPath(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        if (path.startsWith("file:")) {
            path = path.substring(5);
            while (path.startsWith("//")) {
                path = path.substring(1);
            }
        }
        File f = new File(path);
        return f.exists() ? f.getPath() : null;
    }
}
