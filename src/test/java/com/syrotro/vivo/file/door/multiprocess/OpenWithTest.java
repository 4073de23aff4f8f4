package com.syrotro.vivo.file.door.multiprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.DispatchActivity;
import com.syrotro.architecture.ArchCore;
import com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * 'Open with': another app sends a file to the app (ACTION_VIEW); the file door picks the screen of
 * the file's type and starts it with the file, or reports a file that is not there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class OpenWithTest {

    /** Sends the file as another app does, and gives the screen that the door started. */
    private static Intent openWith(File file, String mime) {
        Application app = ApplicationProvider.getApplicationContext();
        // the app's start hands the application to ArchCore (OfficeApplication.configArchCore)
        ArchCore.init(app);
        // as Android binds the frame service the manifest declares for the file door's action
        Intent bind = new Intent(IAppFrameManager.class.getName()).setPackage(app.getPackageName());
        IBinder frames = Robolectric.buildService(AppFrameManagerService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, AppFrameManagerService.class), frames);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mime)
                .setClass(app, DispatchActivity.class);
        ActivityController<DispatchActivity> door = Robolectric.buildActivity(DispatchActivity.class, view).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue("the door closes once it has handed the file on", door.get().isFinishing());
        door.pause().stop().destroy(); // as Android ends a finished activity
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachTypeReachesTheScreenOfItsKindWithTheFile() throws Exception {
        File documents = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS);
        documents.mkdirs();
        String[][] cases = {
                {"Plan.docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "com.syrotro.multiprocess.AppFrameActivity_WP0"},
                {"Budget.xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "com.syrotro.multiprocess.AppFrameActivity_SS0"},
                {"Slides.pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "com.syrotro.multiprocess.AppFrameActivity_PG0"},
                {"Scan.pdf", "application/pdf", "com.syrotro.pdf.multiprocess.PDFPhoneActivity0"},
        };
        for (String[] c : cases) {
            File file = new File(documents, c[0]);
            Files.write(file.toPath(), new byte[]{1});
            Intent opened = openWith(file, c[1]);
            assertNotNull(c[0], opened);
            assertEquals(c[0], c[2], opened.getComponent().getClassName());
            assertEquals(file, opened.getSerializableExtra(File.class.getName()));
        }
    }

    @Test
    public void aFileThatIsNotThereIsReportedAndNothingOpens() {
        File gone = new File(Environment.getExternalStorageDirectory(), "Download/Gone.docx");
        assertNull(openWith(gone, "application/msword"));
        assertEquals("\u6587\u4ef6\u4e0d\u5b58\u5728", ShadowToast.getTextOfLatestToast());
    }
}
