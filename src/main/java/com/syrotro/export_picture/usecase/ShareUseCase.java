/*
 * Shares the given pictures with one chosen app. Each bitmap is first written as a PNG through
 * FileUtil, registered with the media scanner and collected by absolute path; a bitmap that yields
 * no existing file is left out. After a 500 ms delay, a one-shot java.util.Timer hands the
 * collected paths, together with the target app's package and launcher class, to FileSystemShare.
 * That call runs on the timer's own background thread.
 */
package com.syrotro.export_picture.usecase;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.syrotro.FileDataLoadTask;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.TimeUtil;
import com.syrotro.architecture.usecase.UseCase;
import com.syrotro.export_picture.PicItem;
import com.syrotro.share.FileSystemShare;
import com.syrotro.utils.AppInfo;
import com.syrotro.utils.FileUtil;

import emo.main.MainApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShareUseCase extends UseCase<ShareUseCase.RequestValues, UseCase.ResponseValue> {

    /**
     * Serves both as the context for the media scanner refresh and as the activity for the share
     * call.
     */
    private Activity activity;

    public ShareUseCase(@NonNull Activity activity){
        this.activity = activity;
    }
    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // A 1-based counter appended to each file name. The timestamp only resolves to seconds, so
        // the index keeps files saved in the same second apart. For example, the second picture
        // becomes <openFileName>_<yyyyMMddHHmmss>_2.png.
        int i = 0;
        final ArrayList<String> shareFilePaths = new ArrayList<>();
        for (PicItem item : requestValues.getPicItems()) {
            File file = FileUtil.saveBitmap(item.bitmap, MainApp.getInstance().getOpenFile().getName() + "_" + TimeUtil.getCurrentDate("yyyyMMddHHmmss") + "_" + ++i + ".png");
            // A null or missing file drops that picture without notice. If every picture is
            // dropped, an empty path list is still passed to the share call.
            if (file != null && file.exists()) {
                Loger.d("share file path: " + file.getAbsolutePath());
                FileDataLoadTask.refreshMediaScanner(activity, file.getAbsolutePath());
                shareFilePaths.add(file.getAbsolutePath());
            }
        }

        // The share runs on the Timer's thread, not the caller's. Cancelling inside the task ends
        // that thread after its single run.
        final Timer timer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Loger.d("app package name: " + requestValues.appInfo.getAppPackageName());
                FileSystemShare.shareCommonFiles(requestValues.appInfo.getAppPackageName(),
                        requestValues.appInfo.getAppLauncherCLassName(),"1", shareFilePaths, activity);
                timer.cancel();
            }
        };

        timer.schedule(task,500);
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private List<PicItem> picItems;
        private AppInfo appInfo;

        public RequestValues(List<PicItem> picItems, AppInfo appInfo) {
            this.picItems = picItems;
            this.appInfo = appInfo;
        }

        public AppInfo getAppInfo() {
            return appInfo;
        }

        public List<PicItem> getPicItems() {
            return picItems;
        }
    }
}
