package com.syrotro.vivo.file.door.multiprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.DispatchActivity;
import com.syrotro.architecture.ArchCore;
import com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager;

import emo.main.AutoSaveHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Recovery of an autosaved copy: a file whose copy the last session's autosave recorded
 * (AutoSaveHandle.saveAutoSavePath, as the engine's autosave step records it) is opened with the
 * app; the app asks whether to restore it, and "restore" opens the file with the copy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class AutoSaveRecoveryTest {

    @Test
    public void openingAFileWithAnAutosavedCopyOffersItAndRestoresIt() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // the app's start hands the application to ArchCore (OfficeApplication.configArchCore)
        ArchCore.init(app);
        // as Android binds the frame service the manifest declares for the file door's action
        Intent bind = new Intent(IAppFrameManager.class.getName()).setPackage(app.getPackageName());
        IBinder frames = Robolectric.buildService(AppFrameManagerService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, AppFrameManagerService.class), frames);

        File documents = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS);
        documents.mkdirs();
        File notes = write(new File(documents, "Notes.txt"), "Buy paper.\n");
        File copy = write(new File(app.getFilesDir(), "autosave/Notes.txt"), "Buy paper and ink.\n");
        AutoSaveHandle.saveAutoSavePath(app, notes.getPath(), copy.getPath(), System.currentTimeMillis());

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(notes), "text/plain")
                .setClass(app, DispatchActivity.class);
        Robolectric.buildActivity(DispatchActivity.class, view).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull("the app asks whether to restore the autosaved copy", ask);
        // the dialog's "restore" button: the clickable view that holds its label
        View restore = find(ask.getWindow().getDecorView(), app.getString(com.syrotro.vivo.file.door.R.string.a0000_SESUME_Y));
        while (restore != null && !restore.hasOnClickListeners()) {
            restore = restore.getParent() instanceof View ? (View) restore.getParent() : null;
        }
        assertNotNull(restore);
        restore.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(copy.getPath(), opened.getStringExtra(FileDoorWrapper.AUTOSAVE_PRIVATE));
        // the record is used up: the next open of the file asks nothing
        assertNull(AutoSaveHandle.getAutoSavePathByFilePath(app, notes.getPath()));
    }

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
