/*
 * Hooks a dispatch activity supplies for its own running state, the auto-save dialog and a file's
 * auto-save copy.
 */
package com.syrotro.vivo.file.door.multiprocess;

import android.content.Context;

public interface AutoSaveHandleForDispatch {
    boolean isDispatchActivityRunning();

    void autoSaveDlgStatus(boolean isShow);

    String getAutoSavePathByFilePath(Context context, String fullName);
    void deleteExitedAutoSaveFile(Context context, String fullName);
}
