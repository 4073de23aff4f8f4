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
 * a missing file is answered with its error code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class ThumbnailServiceTest {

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
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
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
        Uri uri = reply.getParcelable(OfficeThumbnailUtils.KEY_REPLY_URI);
        assertNotNull(uri);
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            assertNotNull(image);
            assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        }

        Bundle missing = convert(new File(txt.getParent(), "gone.txt").getPath()).get(0);
        assertEquals(OfficeThumbnailUtils.CODE_RESULT_ERROR_FILE_NOT_FOUND, missing.getInt(OfficeThumbnailUtils.KEY_REPLY_RESULT));
    }
}
