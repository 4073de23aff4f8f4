package com.syrotro.android.file.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.android.file.AndroidFileModule;
import com.syrotro.android.file.repository.FileRecordRepository;
import com.syrotro.android.file.utils.HomeFileNotifier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/**
 * Favourites and recent files as the app records them through the file records (AidlFileSystem):
 * a favourite is added and removed, each change is announced, and an opened file becomes recent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AidlFileSystemTest {

    @Test
    public void favouriteAddedAndRemovedAndOpenRecorded() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // what OfficeApplication does for the file module
        AndroidFileModule.config(app);
        try { // once a process: another test of this JVM may have started it already
            AidlFileSystem.execute(records -> { });
        } catch (RuntimeException notStarted) {
            AidlFileSystem.init(app);
        }
        HomeFileNotifier.init(app);
        String path = new File(app.getFilesDir(), "report.docx").getPath();
        FileRecordRepository records = FileRecordRepository.getInstance();

        AidlFileSystem.execute(sdk -> sdk.recordFileStar(path));
        assertTrue(records.hasStarRecord(path));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent starred = broadcasts.get(broadcasts.size() - 1);
        assertEquals(HomeFileNotifier.Action.FILE_ITEM_CLICK_STAR, starred.getAction());
        assertEquals(new File(path), starred.getSerializableExtra(File.class.getName()));

        AidlFileSystem.execute(sdk -> sdk.recordFileStarCancel(path));
        assertFalse(records.hasStarRecord(path));
        broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(HomeFileNotifier.Action.FILE_ITEM_CLICK_STAR_CANCEL, broadcasts.get(broadcasts.size() - 1).getAction());

        // the store of recent files is the install's (earlier opens of this JVM may be in it)
        int recent = records.getRecent().size();
        AidlFileSystem.execute(sdk -> sdk.recordFileOpen(path));
        assertEquals(recent + 1, records.getRecent().size());
        String[] info = new String[1];
        AidlFileSystem.execute(sdk -> info[0] = sdk.getFileRecordInfo(path));
        JSONObject json = new JSONObject(info[0]);
        assertEquals(path, json.getJSONArray("records").getJSONObject(0).getString("displayPath"));
        assertEquals(0, json.getJSONArray("records").getJSONObject(0).getInt("recordType"));
    }
}
