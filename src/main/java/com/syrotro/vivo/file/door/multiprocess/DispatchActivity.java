/*
 * Base activity for documents opened from other apps; it stays only long enough to hand its
 * launching intent to a FileDoorWrapper and then removes its own task. If the subclass reports
 * that a dispatch is already running, it moves itself to the back and finishes. Otherwise it tags
 * the intent with the referrer package and an isXSpaceApp flag and starts the open. It then waits
 * for either the wrapper's open listener or a 3000 ms timeout runnable on mHandle to finish it.
 * onDestroy disconnects the wrapper.
 */
package com.syrotro.vivo.file.door.multiprocess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.vivo.file.door.multiprocess.utils.Utils;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 从其他应用启动的activity基类
 */
public abstract class DispatchActivity extends FragmentActivity implements AutoSaveHandleForDispatch {

    /**
     * Main-thread handler created in onCreate. The timeout runnable and the delayed open-end call
     * are both posted on it, so removeCallbacks can cancel the timeout.
     */
    protected Handler mHandle;
    private FileDoorWrapper starterHelper = null;
    protected FinishRunnable mFinishRunnable;

    private class FinishRunnable implements Runnable {

        @Override
        public void run() {
            Loger.d("run finish");
            finish();
        }

    }

    @Override
    public void finish() {
        Loger.d("finish");
        // Uses finishAndRemoveTask, so the timeout path and the listener paths also drop this
        // activity's task instead of only closing the activity.
        super.finishAndRemoveTask();
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandle = new Handler();
        mFinishRunnable = new FinishRunnable();
        //获取沉浸式状态
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (isDispatchActivityRunning()) {
            if (moveTaskToBack(true)) {
                Loger.i("如果有文档正在启动，则新的DispatchActivity对象先切到后台等死，以免影响前台应用");
                Loger.i("### moveTaskToBack() dispatchActivity: " + this.hashCode() + ", task = " + getTaskId());
            }
            // isDispatchActivityRunning comes from the subclass. Finish is posted rather than
            // called, so it runs after onCreate returns. The early return skips creating the
            // wrapper, which leaves onDestroy with nothing to disconnect.
            mHandle.post(this::finish);
            return;
        }

        DeviceInfo.initDeviceType((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        starterHelper = new FileDoorWrapper(this, this);
        starterHelper.setOpenListener(new FileDoorWrapper.FileOpenListener() {
            @Override
            public void firstTimeOpenFileEnd(int code) {
                Loger.i("打开成功 code " + code);
                // Cancelling the timeout first stops the 3000 ms runnable from finishing the
                // activity while the 200 ms delayed openFileEnd is still pending. The cache
                // directory's contents are then cleared.
                mHandle.removeCallbacks(mFinishRunnable);
                mHandle.postDelayed(() -> openFileEndLater(code), 200);
                deleteDir(getCacheDir().getPath());
            }

            @Override
            public void openFile(String s) {

            }

            @Override
            public void openFileEnd(int code) {
                mHandle.removeCallbacks(mFinishRunnable);
                // Negative codes are failures. For -4 the message is null, so no toast is shown.
                // Any unlisted negative code gets the generic text with the code appended, e.g. -7
                // gives 打开失败,code-7.
                if (code < 0) {
                    Loger.i("打开失败");
                    String msg = "打开失败,code" + code;
                    switch (code) {
                        case -1:
                            msg = "文件不存在";
                            break;
                        case -2:
                            msg = "系统任务执行失败";
                            break;
                        case -4:
                            msg = null;
                            break;
                        case -996:
                            msg = "最多支持同时打开5个文件，关闭当前打开的文档后再试";
                            break;
                        default:
                            break;
                    }
                    if (msg != null) {
                        ToastUtil.showShort(msg);
                    }
                }
                Loger.i("打开成功 code " + code);
                // Finishes for every code, success or failure; for -100 the whole process is also
                // terminated after finish is requested.
                finish();
                if (code == -100) {
                    System.exit(0);
                }
            }

            private void openFileEndLater(final int code) {
                openFileEnd(code);
            }
        });
        Loger.d("open " + getIntent().getAction());
        String referrer = reflectGetReferr();
        Intent newIntent = getIntent();
        // The extras go onto the activity's own intent object, which is the one passed to the
        // wrapper. The referrer is "error" when the reflection lookup fails.
        newIntent.putExtra("isXSpaceApp", Utils.isXSpaceApp(this, referrer));
        newIntent.putExtra("openPackageName", referrer);
        starterHelper.open(newIntent);

        //超时机制
        mHandle.postDelayed(mFinishRunnable, 3000);
    }

    @Override
    protected void onDestroy() {
        Loger.d("disconnect");
        if (starterHelper != null) {
            starterHelper.disconnect();
            Loger.d("disconnect ok");
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Loger.d("onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Loger.d("onStop");
        super.onStop();

    }

    /**
     * Recursively deletes everything under path but not path itself. Returns false only when path
     * does not exist, and true otherwise, even if some deletions failed.
     */
    public static boolean deleteDir(String path) {
        File file = new File(path);
        if (!file.exists()) {//判断是否待删除目录是否存在
            System.err.println("The dir are not exists!");
            return false;
        }

        String[] content = file.list();//取得当前目录下所有文件和文件夹
        // list() gives null when path is not a readable directory, and that case counts as nothing
        // to delete.
        if (content == null) {
            return true;
        }
        for (String name : content) {
            File temp = new File(path, name);
            if (temp.isDirectory()) {//判断是否是目录
                deleteDir(temp.getAbsolutePath());//递归调用，删除目录里的内容
                // The subdirectory is deleted only after the recursion has emptied it, because
                // File.delete fails on a non-empty directory.
                temp.delete();//删除空目录
            } else {
                if (!temp.delete()) {//直接删除文件
                    System.err.println("delete file failed");
                }
            }
        }
        return true;
    }

    /**
     * Reads the hidden mReferrer field of Activity by reflection. Returns "error" if the field
     * cannot be found or read, and null if the field itself is unset.
     */
    public String reflectGetReferr() {
        String referrer = "error";
        try {
            Class<?> clazz = Class.forName("android.app.Activity");
            Field field = clazz.getDeclaredField("mReferrer");
            field.setAccessible(true);
            referrer = (String) field.get(this);
        } catch (NoSuchFieldException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return referrer;
    }
}
