package com.syrotro.thumbnail_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.aidl.thumbnail.IThumbnailConversion;
import com.syrotro.aidl.thumbnail.IThumbnailConversionCallback;
import com.syrotro.architecture.ArchCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The thumbnail the phone's file manager asks for (a worker service that OfficeThumbnailServiceManager
 * binds): a .txt file's first page drawn, saved in the thumbnail cache and handed back as a uri;
 * a missing file is answered with its error code; an office file is opened by the engine
 * (OfficeToPictureKit) and its first slide or page drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class ThumbnailServiceTest {

    /** The JPEG the reply's uri gives. */
    private static Bitmap image(Application app, Bundle reply) throws Exception {
        Uri uri = reply.getParcelable(OfficeThumbnailUtils.KEY_REPLY_URI);
        assertNotNull(uri);
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static List<Bundle> convert(String path) throws Exception {
        Intent intent = new Intent().putExtra("thumbnail_file_path", path);
        ServiceController<OfficeThumbnailService1> controller =
                Robolectric.buildService(OfficeThumbnailService1.class, intent).create();
        IThumbnailConversion conversion = IThumbnailConversion.Stub.asInterface(controller.get().onBind(intent));
        final List<Bundle> replies = new ArrayList<>();
        conversion.registerCallback(new IThumbnailConversionCallback.Stub() {
            @Override
            public void onConversionReply(Bundle reply) {
                replies.add(reply);
            }
        });
        conversion.startConversion();
        // an office file is opened by the engine in the background before its first page is drawn
        for (int i = 0; i < 200 && replies.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return replies;
    }

    @Test
    public void aTextFilesFirstPageComesBackAsAnImage() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // the app's start hands the application to ArchCore (OfficeApplication.configArchCore): the cache is under it
        ArchCore.init(app);
        File txt = File.createTempFile("notes", ".txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write("First line of the notes\nSecond line\n".getBytes(StandardCharsets.UTF_8));
        }

        List<Bundle> replies = convert(txt.getPath());
        assertEquals(1, replies.size());
        Bundle reply = replies.get(0);
        assertEquals(OfficeThumbnailUtils.CODE_RESULT_SUCCESS_CONVERSION, reply.getInt(OfficeThumbnailUtils.KEY_REPLY_RESULT));
        assertEquals(txt.getPath(), reply.getString(OfficeThumbnailUtils.KEY_REPLY_PATH));
        Bitmap image = image(app, reply);
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);

        Bundle missing = convert(new File(txt.getParent(), "gone.txt").getPath()).get(0);
        assertEquals(OfficeThumbnailUtils.CODE_RESULT_ERROR_FILE_NOT_FOUND, missing.getInt(OfficeThumbnailUtils.KEY_REPLY_RESULT));
    }

    @Test
    public void aPresentationsFirstSlideIsDrawnByTheEngine() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        ArchCore.init(app);
        File slides = new File("src/test/resources/start/Slides.pptx").getAbsoluteFile();

        List<Bundle> replies = convert(slides.getPath());
        assertEquals(1, replies.size());
        assertEquals(OfficeThumbnailUtils.CODE_RESULT_SUCCESS_CONVERSION, replies.get(0).getInt(OfficeThumbnailUtils.KEY_REPLY_RESULT));
        // the first slide scaled to 480 pixels wide (OfficeToPictureKit), its side ratio kept
        Bitmap image = image(app, replies.get(0));
        assertEquals(480, image.getWidth());
        assertTrue(image.getHeight() > 0 && image.getHeight() < 480);
    }

    @Test
    public void aTextDocumentsFirstPageIsLaidOutAndDrawn() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        ArchCore.init(app);
        File plan = new File("src/test/resources/start/Plan.docx").getAbsoluteFile();

        List<Bundle> replies = convert(plan.getPath());
        assertEquals(1, replies.size());
        assertEquals(OfficeThumbnailUtils.CODE_RESULT_SUCCESS_CONVERSION, replies.get(0).getInt(OfficeThumbnailUtils.KEY_REPLY_RESULT));
        // the first page scaled to 800 pixels wide (OfficeToPictureKit), a portrait page
        Bitmap image = image(app, replies.get(0));
        assertEquals(800, image.getWidth());
        assertTrue(image.getHeight() > 800);
    }
}
