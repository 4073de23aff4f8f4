/*
 * Deletes two temp directories together with everything inside them. This can be done directly
 * through the static method, or by starting the service, where intent extras can override each
 * path and the defaults fill in any missing one.
 */
package emo.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.util.ErrorLogger;
import app.util.StoragePaths;

import emo.commonkit.BitFlags;

import java.io.File;

/**
 * 删除缓存文件
 */
public class DeleteTempFile extends Service {
    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not offered; the service only does work when started.
        return null;
    }

    /**
     * 删除临时文件
     */
    public static void DeleteTempFile() {
        deleteAllFile(new File(BitFlags.getEioTempPath()));
        deleteAllFile(new File(StoragePaths.tempDir));
    }

    /**
     * 删除某个目录下的所有文件和文件夹
     */
    static public void deleteAllFile(File f) {
        try {
            if (f.isDirectory()) {
                File[] tempFile = f.listFiles();
                if (tempFile != null) {
                    int len = tempFile.length;
                    // Walks the listing from the last entry to the first; each entry is handled on
                    // its own, so the order does not affect the result.
                    while (len-- > 0) {
                        if (tempFile[len] == null) {
                            continue;
                        }
                        if (tempFile[len].isFile()) {
                            tempFile[len].delete();
                        } else if (tempFile[len].isDirectory()) {
                            deleteAllFile(tempFile[len]);
                            tempFile[len].delete();
                        }
                    }
                }
            } else if (!f.isFile()) {
                return;
            }
            f.delete();
        } catch (Exception e) {
            ErrorLogger.writeException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        String eioTempPath = null, userTempPath = null;
        if (intent != null) {
            eioTempPath = intent.getStringExtra("eio_temp_path");
            userTempPath = intent.getStringExtra("user_temp_path");
        }
        if (eioTempPath == null) {
            eioTempPath = BitFlags.getEioTempPath();
        }
        if (userTempPath == null) {
            userTempPath = StoragePaths.tempDir;
        }
        deleteAllFile(new File(eioTempPath));
        deleteAllFile(new File(userTempPath));
    }
}
