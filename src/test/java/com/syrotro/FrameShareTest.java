package com.syrotro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import emo.main.MainApp;

/**
 * Share from the text frame's bottom bar: the system chooser is asked to send the open document,
 * handed over as a content uri that other apps can read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class FrameShareTest {

    @Test
    public void shareSendsTheOpenDocumentThroughTheChooser() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        File plan = new File(MainApp.getInstance().getFilePath());
        Application app = ApplicationProvider.getApplicationContext();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the open itself started
        }
        AbstractToolbar bottom = frame.findViewById(R.id.yozo_ui_app_frame_bottom_toolbar);
        bottom.getItemView(R.id.yozo_ui_bottom_toolbar_share).performClick();
        Intent[] chooser = new Intent[1];
        FrameRun.settle(3000, () -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(plan.toPath()), in.readAllBytes());
        }
    }
}
