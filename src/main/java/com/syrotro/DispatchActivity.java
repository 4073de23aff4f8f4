/*
 * Extends the base dispatch activity. It keeps a "dispatch running" flag on the application
 * object, and only the first instance both sets and clears it. For PDF export requests it shrinks
 * its window to a single pixel. It finishes itself when it pauses while an auto-save dialog is
 * showing. Auto-save path lookup and file deletion are passed on to AutoSaveHandle.
 */
package com.syrotro;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import emo.main.AutoSaveHandle;
import emo.main.OfficeBaseApplication;

public class DispatchActivity extends com.syrotro.vivo.file.door.multiprocess.DispatchActivity {
    /**
     * True when the application flag was already set at this instance's creation; it decides who
     * clears the flag and what isDispatchActivityRunning returns.
     */
    private boolean isRunningAtStart = false;
    /**
     * Set by autoSaveDlgStatus and read in onPause.
     */
    private boolean mAutoSaveDlgIsShowing = false;
    /**
     * Read once in onCreate; onConfigurationChanged does not update it.
     */
    protected boolean mIsLandscape = false;

    @Override
    protected void onDestroy() {
        Log.i("MDI", "### onDestroy() dispatchActivity: "+this.hashCode() +", task = " + getTaskId());
        super.onDestroy();
        OfficeBaseApplication application  = (OfficeBaseApplication) getApplication();
        // Example: A starts (flag false→true, A.isRunningAtStart false), then B starts
        // (B.isRunningAtStart true). Destroying B leaves the flag set, and destroying A clears it.
        if (!isRunningAtStart && application.isDispatchActivityRunning()){
            application.setDispatchActivityRunning(false);
        }
    }

    @Override
    public void finish() {
        Log.i("MDI", "### finish() , dispatchActivity: "+this.hashCode() + ", task = " + getTaskId());
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // finish is queued through mHandle rather than called inside onPause itself.
        if (mAutoSaveDlgIsShowing){
            // 自动保存提示弹窗显示时触发了 onPause，关闭 DispatchActivity
            mHandle.post(this::finish);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("MDI","### onCreate() dispatchActivity: "+this.hashCode() + ", task = " + getTaskId());
        OfficeBaseApplication application = (OfficeBaseApplication) getApplication();
        // The flag is read before it is set, so this instance knows whether it is the first one;
        // onDestroy depends on that.
        isRunningAtStart = application.isDispatchActivityRunning();
        if (!isRunningAtStart){
            application.setDispatchActivityRunning(true);
        }
        super.onCreate(savedInstanceState);
        boolean exportPdf = getIntent().getBooleanExtra("ExportPdf", false);
        String dirPath = getIntent().getStringExtra("ExportPdfDirectory");

        // The parentheses group the time test with the directory test: exportPdf must be true,
        // plus either ExportTime within 5000 ms of now or a non-null ExportPdfDirectory. A missing
        // ExportTime defaults to 0, which fails the time test.
        if (exportPdf && (Math.abs(System.currentTimeMillis() - getIntent().getLongExtra("ExportTime",0)) < 5000
                || dirPath != null)) {
            // The window is pinned to the top-left as 1×1 pixels with a transparent navigation
            // bar, so the export runs almost invisibly.
            Window window = getWindow();
            window.setGravity(Gravity.TOP | Gravity.START);
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.x = 0;
            attr.y = 0;
            attr.width = 1;
            attr.height = 1;
            window.setAttributes(attr);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }else {
            // Normal dispatch gets a translucent status bar instead.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape adds fullscreen and portrait clears it; any other orientation value leaves the
        // window flags as they are.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void autoSaveDlgStatus(boolean isShowing) {
        // Showing the dialog cancels any pending mFinishRunnable; hiding it does not post the
        // runnable again.
        mAutoSaveDlgIsShowing = isShowing;
        if (isShowing){
            mHandle.removeCallbacks(mFinishRunnable);
        }
    }

    @Override
    public void deleteExitedAutoSaveFile(Context context, String filePath) {
        AutoSaveHandle.deleteExitedAutoSaveFile(context, filePath);
    }

    @Override
    public String getAutoSavePathByFilePath(Context context, String filePath) {
        return AutoSaveHandle.getAutoSavePathByFilePath(context, filePath);
    }

    @Override
    public boolean isDispatchActivityRunning() {
        // Returns the state at creation time, not the application's current flag.
        return this.isRunningAtStart;
    }
}
