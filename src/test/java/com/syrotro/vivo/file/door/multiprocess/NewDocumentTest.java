package com.syrotro.vivo.file.door.multiprocess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.DispatchActivity;
import com.syrotro.architecture.ArchCore;
import com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A new text document asked of the app (action CREATE_WP, as another app or a shortcut asks it):
 * the blank template is copied to a new file, and the text frame opens that file as a template.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class NewDocumentTest {

    @Test
    public void aNewTextDocumentIsACopyOfTheBlankTemplateOpenedInTheTextFrame() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // the app's start hands the application to ArchCore (OfficeApplication.configArchCore)
        ArchCore.init(app);
        // as Android binds the frame service the manifest declares for the file door's action
        Intent bind = new Intent(IAppFrameManager.class.getName()).setPackage(app.getPackageName());
        IBinder frames = Robolectric.buildService(AppFrameManagerService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, AppFrameManagerService.class), frames);

        Robolectric.buildActivity(DispatchActivity.class, new Intent("CREATE_WP").setClass(app, DispatchActivity.class)).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("com.syrotro.multiprocess.AppFrameActivity_WP0", opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra(Intent.EXTRA_TEMPLATE, false));
        File created = (File) opened.getSerializableExtra(File.class.getName());
        assertTrue(created.getName(), created.getName().endsWith(".doc"));
        try (InputStream template = app.getAssets().open("template/word/\u65b0\u5efa\u7a7a\u767d.dot")) {
            assertArrayEquals(template.readAllBytes(), Files.readAllBytes(created.toPath()));
        }
    }
}
