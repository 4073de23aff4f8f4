package com.syrotro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.android.file.AndroidFileModule;
import com.syrotro.android.file.aidl.AidlFileSystem;
import com.syrotro.architecture.ArchCore;
import com.syrotro.utils.BlockUtil;
import com.syrotro.vivo.file.door.multiprocess.AppFrameManagerService;
import com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import emo.main.ProgressDialogUtil;

/**
 * Opens a sample document in the document frame as the phone does: the file goes as an 'open
 * with' VIEW intent to DispatchActivity, the frame slot it starts is started, and the user agrees
 * to the first-run agreement; then the frame reads the file.
 */
final class FrameRun {
    /** The display's picture of the frame's window. */
    private static Bitmap screen;

    private FrameRun() {
    }

    /** The frame showing a copy of src/test/resources/start/NAME in the phone's Documents folder. */
    static AppFrameActivityAbstract open(String name) throws Exception {
        return open(new File("src/test/resources/start", name));
    }

    /** The frame showing a copy of src in the phone's Documents folder. */
    static AppFrameActivityAbstract open(File src) throws Exception {
        String name = src.getName();
        Application app = ApplicationProvider.getApplicationContext();
        // what the app's start does for the frame (OfficeApplication.configArchCore,
        // configAndroidFileModule); the file system client is made once a process, and an earlier
        // test of this JVM may have made it
        ArchCore.init(app);
        AndroidFileModule.config(app);
        // a toolbar tap blocks the next for 250 ms and the app clears that on the main thread
        // (BlockUtil); Robolectric drops an earlier test's main-thread messages, so a block it left
        // would drop every tap of this one: a new process starts with none
        BlockUtil.deleteBlocked(BlockUtil.class);
        try {
            AidlFileSystem.init(app);
        } catch (RuntimeException startedBefore) {
        }
        ShadowEnvironment.addExternalDir("emulated/0");
        int blocks = (int) (64L * 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks / 2, blocks / 2);
        ShadowStatFs.registerStats(app.getDataDir(), blocks, blocks / 2, blocks / 2);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // the frame service that the file door binds; the maker's file manager is not installed
        Intent bind = new Intent(IAppFrameManager.class.getName()).setPackage(app.getPackageName());
        IBinder frames = Robolectric.buildService(AppFrameManagerService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, AppFrameManagerService.class), frames);
        shadowOf(app).declareComponentUnbindable(new ComponentName("com.android.filemanager",
                "com.android.filemanager.collect.CollectService"));

        File documents = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS);
        documents.mkdirs();
        File file = new File(documents, name);
        Files.copy(src.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type).setClass(app, DispatchActivity.class);
        shadowOf(app).clearNextStartedActivities(); // what an earlier frame of the test started
        ActivityController<DispatchActivity> dispatch = Robolectric.buildActivity(DispatchActivity.class, view).setup();
        Intent[] next = new Intent[1];
        settle(5000, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        ActivityController<? extends AppFrameActivityAbstract> controller = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(AppFrameActivityAbstract.class), next[0]).create();
        AppFrameActivityAbstract frame = controller.get();
        // the phone's display draws the window at each layout pass, before what the app posted
        // meanwhile runs (the sheet view makes its buffers on its first draw); only with real
        // graphics: Robolectric's legacy canvas logs each draw as text in the bitmaps (the app's
        // cached ones too), a log that grows with every frame. Not at each frame: a view that
        // invalidates itself as it draws (a spinning progress) would keep the main looper's idle
        // drawing without end, as Robolectric moves its clock on at each frame
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            frame.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                    () -> draw(frame.getWindow().getDecorView()));
        }
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        settle(2000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        agree(frame);
        settle(10000, () -> {
            Dialog loading = ProgressDialogUtil.Instance().getNewDialog();
            return loading == null || !loading.isShowing();
        });
        settle(5000, dispatch.get()::isFinishing);
        if (dispatch.get().isFinishing()) { // Android ends it, so that a later open of the test starts anew
            dispatch.pause().stop().destroy();
        }
        return frame;
    }

    /** The window's views drawn as the display draws them, after a layout pass. */
    private static void draw(View root) {
        if (screen == null || screen.getWidth() != root.getWidth() || screen.getHeight() != root.getHeight()) {
            screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        root.draw(new Canvas(screen));
    }

    /** The user taps the agree control of the app's first-run agreement. */
    private static void agree(AppFrameActivityAbstract frame) {
        String agree = frame.getString(frame.getResources().getIdentifier("yozo_ui_permission_text_agree", "string", frame.getPackageName()));
        View control = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), agree);
        if (control == null) { // agreed at an earlier open of the test
            return;
        }
        while (!control.hasOnClickListeners()) {
            control = (View) control.getParent();
        }
        control.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main thread and lets the app's workers run until done holds, at most millis. */
    static void settle(long millis, BooleanSupplier done) throws InterruptedException {
        for (long waited = 0; waited < millis && !done.getAsBoolean(); waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
