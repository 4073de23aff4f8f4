/*
 * Sends in-app broadcasts when a file operation on the home list finishes, so that list adapters
 * can refresh. init stores the Application in a static singleton. Each public notify method wraps
 * its payload in a Data holder, and the private notify builds an Intent for an Action string,
 * limits it to this app's package and sends it. Receivers register with the filter from
 * fileListAdapterFilter and read the payload under an extra key equal to the payload's class name.
 */
package com.syrotro.android.file.utils;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.android.file.object.vo.FileModel;

import java.io.File;
import java.io.Serializable;

public class HomeFileNotifier {
    private Application application;
    /**
     * Stays null until init runs, so getInstance returns null and every notify call would fail
     * before that.
     */
    private static HomeFileNotifier notifier;

    public static HomeFileNotifier getInstance() {
        return notifier;
    }

    public static void init(@NonNull Application application) {
        notifier = new HomeFileNotifier();
        notifier.application = application;
    }

    private void notify(@NonNull String action, @Nullable Data data) {
        Intent intent = new Intent(action);
        // Setting the package keeps the broadcast inside this app, so only receivers in the same
        // package get it.
        intent.setPackage(application.getPackageName());
        if (data != null) {
            // The extra key is the payload's class name, for example "java.io.File" for File
            // payloads, so a receiver must look the value up under that same name.
            intent.putExtra(data.key, data.value);
        }
        application.sendBroadcast(intent);
    }

    /**
     * Pairs an extra key with its value. Only the two fields go into the Intent; the holder itself
     * never does.
     */
    private static class Data implements Serializable {
        String key;
        Serializable value;

        private Data(@NonNull Class<?> clazz, @NonNull Serializable obj) {
            this.key = clazz.getName();
            this.value = obj;
        }
    }

    /**
     * A receiver registered with this filter matches seven of the eight Action values;
     * FILE_ITEM_SAVE broadcasts do not match it.
     */
    public IntentFilter fileListAdapterFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Action.TOP_FILE_OPT);
        filter.addAction(Action.FILE_ITEM_RENAME);
        filter.addAction(Action.FILE_ITEM_OPEN);
        filter.addAction(Action.FILE_ITEM_CLICK_RED);
        filter.addAction(Action.FILE_ITEM_CLICK_DELETE);
        filter.addAction(Action.FILE_ITEM_CLICK_STAR);
        filter.addAction(Action.FILE_ITEM_CLICK_STAR_CANCEL);
        return filter;
    }

    public void notifyTopFileSuccess(File file) {
        notify(Action.TOP_FILE_OPT, new Data(File.class, file));
    }

    /**
     * Sends the same action and payload as notifyTopFileSuccess, so a receiver cannot tell the two
     * apart from the Intent alone.
     */
    public void notifyCancelTopFileSuccess(File file) {
        notify(Action.TOP_FILE_OPT, new Data(File.class, file));
    }

    public void notifyFileOpenSuccess(File file) {
        notify(Action.FILE_ITEM_OPEN, new Data(File.class, file));
    }

    public void notifyFileSyncSuccess(File file) {
        // Shares FILE_ITEM_OPEN with notifyFileOpenSuccess, so a receiver sees a sync exactly like
        // an open.
        notify(Action.FILE_ITEM_OPEN, new Data(File.class, file));
    }

    public void notifyFileDeleteSuccess(File file) {
        notify(Action.FILE_ITEM_CLICK_DELETE, new Data(File.class, file));
    }

    public void notifyFileReadSuccess(File file) {
        notify(Action.FILE_ITEM_CLICK_RED, new Data(File.class, file));
    }

    public void notifyFileStarSuccess(File file) {
        notify(Action.FILE_ITEM_CLICK_STAR, new Data(File.class, file));
    }

    public void notifyFileStarCancelSuccess(File file) {
        notify(Action.FILE_ITEM_CLICK_STAR_CANCEL, new Data(File.class, file));
    }

    /**
     * This is the only payload that is not a File. Its extra key is FileModel's class name, so a
     * lookup under the File key finds nothing here.
     */
    public void notifyFileRenameSuccess(FileModel model) {
        notify(Action.FILE_ITEM_RENAME, new Data(FileModel.class, model));
    }

    public void notifyFileSaveSuccess(File file) {
        notify(Action.FILE_ITEM_SAVE, new Data(File.class, file));
    }


    public interface Action {
        String TOP_FILE_OPT = "com.syrotro.android.file.TOP_FILE_OPT";
        /**
         * 打开文件时候被触发
         */
        String FILE_ITEM_OPEN = "com.syrotro.android.file.FILE_ITEM_OPEN";
        String FILE_ITEM_CLICK_RED = "com.syrotro.android.file.FILE_ITEM_CLICK_RED";
        String FILE_ITEM_CLICK_DELETE = "com.syrotro.android.file.FILE_ITEM_DELETE";
        String FILE_ITEM_CLICK_STAR = "com.syrotro.android.file.FILE_ITEM_STAR";
        String FILE_ITEM_CLICK_STAR_CANCEL = "com.syrotro.android.file.FILE_ITEM_STAR_CANCEL";
        String FILE_ITEM_RENAME = "com.syrotro.android.file.FILE_ITEM_RENAME";
        String FILE_ITEM_SAVE = "com.syrotro.android.file.FILE_ITEM_SAVE";
    }
}
