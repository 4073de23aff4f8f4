package emo.utils;

import android.app.Activity;

import com.syrotro.android.file.aidl.AidlFileSystem;

/**
 * Work done when a screen opens a file.
 */
public class FileOpenHelper {

    /** Records the file in the recent files of the home screen. */
    public static void onOpen(Activity activity, String filePath) {
        if (filePath != null) {
            AidlFileSystem.execute(fileSystem -> fileSystem.recordFileOpen(filePath));
        }
    }
}
