/*
 * Handles the result of a save-as or rename dialog for a ViewControllerBase. Cancel only hides the
 * soft keyboard. A confirmed name first hides the keyboard, then registers a one-shot save
 * listener on the application and triggers action 160 with the new name. When the save completes,
 * the listener marks the owner as having saved a new file, logs the write, unregisters itself and
 * asks the owner to refresh for the saved path. If closeAfterSave is set, the media-scan callback
 * then finishes the screen on the UI thread.
 */
package com.syrotro;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.syrotro.dialog.FileSaveRenameVDialog;
import com.syrotro.office.IYozoApplication;
import com.syrotro.utils.VivoUtils;

class FileSaveRenameListener implements FileSaveRenameVDialog.FileSaveRenameCallback {

    /**
     * Controller whose keyboard handling, actions, activity and saved-file flag this callback
     * drives.
     */
    final ViewControllerBase owner;
    /**
     * Decides whether a scan-completed listener is passed to refreshAfterSave; when false, null is
     * passed and the document stays open after saving.
     */
    final boolean closeAfterSave;

    FileSaveRenameListener(ViewControllerBase owner, boolean closeAfterSave) {
        this.owner = owner;
        this.closeAfterSave = closeAfterSave;
    }

    @Override
    public void cancel() {
        // A null runnable means only the keyboard is hidden and nothing runs afterwards.
        owner.hideSoftInputThen(null, true);
    }

    @Override
    public void renamed(final String name) {
        //出现软键盘的界面点击确定之后需要先隐藏掉软键盘
        //新建文件保存"另存为"时成功保存后需要发送媒体库刷新通知，让系统别的地方能够感知到 文件新增
        owner.hideSoftInputThen(new Runnable() {
            @Override
            public void run() {

                // The listener is added before performAction(160) runs, so it is already in place
                // when the save reports completion.
                owner.activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
                    @Override
                    public void saveCompleted(String filePath) {
                        // Set before the activity null check; the scan callback reads this flag
                        // later to decide on the file-manager jump.
                        owner.isSavedNewFile = true;
                        owner.setWriteActionLog(filePath, true);
                        if (owner.activity == null) return;
                        if (owner.activity.yozoApplication != null) {
                            // Removing itself inside the callback keeps a later, unrelated save
                            // from running this logic again.
                            owner.activity.yozoApplication.removeSaveListener(this);
                            owner.refreshAfterSave(filePath, closeAfterSave ? new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    // The scan may finish after the activity is gone, so the check
                                    // is repeated. The closing work is then posted with
                                    // runOnUiThread.
                                    if (owner.activity == null) return;
                                    owner.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The file-manager jump happens only for a newly saved
                                            // file whose launching intent is not the note-create
                                            // call.
                                            if (owner.isSavedNewFile && !VivoUtils.isVivoNewNoteCreateFileCall(owner.activity.getIntent())) {
                                                //排除便签新建rtf或doc文件
                                                VivoUtils.skipVivoFileManagerEx(owner.activity, owner.activity.yozoApplication.getFilePath(), true, true, true);
                                            }
                                            // Order matters: action 292 runs first, then the file
                                            // is disposed, then the task is finished and removed.
                                            owner.performAction(292, null);
                                            owner.activity.disposeFile();
                                            owner.activity.finishAndRemoveTask();
                                        }
                                    });
                                }
                            } : null);
                        }
                    }
                });
                // The arguments are the flag false followed by the name the user entered.
                Object[] objs = {false, name};
                owner.performAction(160, objs);
                //新建文件保存"另存为"时成功保存后需要发送媒体库刷新通知，让系统别的地方能够感知到 文件新增
            }
        }, true);

    }

}
