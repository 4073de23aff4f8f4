/*
 * Checks the home screen's file list against a fake media store. Each test writes small files into
 * a folder under the app's external files and records them as scanned rows. It then runs
 * FileRepository.updateRepository and waits on a latch for onSuccess before reading getFiles for
 * each type. The io module is configured first, the application and then the office-file utility,
 * as the app does. Stale rows, images and documents under hidden folders stay out of every list
 * checked.
 */
package com.syrotro.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.io.callback.ProgressCallback;
import com.syrotro.io.model.FileModel;
import com.syrotro.io.model.OfficeFile;
import com.syrotro.office.start.HostMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The home screen's file list: the media store scan keeps the documents that exist, and the list
 * of each type holds that type's files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileRepositoryTest {

    @Test
    public void scanListsExistingDocumentsByType() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // what OfficeApplication does for the io module
        IOModule.configApplication(app, "test", "phone");
        IOModule.configOfficeFileUtil();

        File folder = new File(app.getExternalFilesDir(null), "Documents");
        HostMediaStore mediaStore = HostMediaStore.install();
        for (String name : new String[]{"plan.docx", "budget.xlsx", "talk.pptx", "scan.pdf", "notes.txt", "photo.png"}) {
            touch(new File(folder, name));
        }
        // scan only records files found on disk, so it runs after every touch; deleted.docx is
        // then added as a row whose file never existed.
        mediaStore.scan(folder);
        mediaStore.addRow(new File(folder, "deleted.docx"));

        // The latch lets the test thread wait until the repository calls onSuccess.
        CountDownLatch done = new CountDownLatch(1);
        FileRepository.getInstance().updateRepository(new ProgressCallback() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onProgress(int progress, long downloaded, long totalSize) {
            }

            @Override
            public void update(List<OfficeFile> listFiles) {
            }
        });
        // Fails the test if onSuccess has not come within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // Each type number gives its own list: here 1 holds only the .docx, 2 the .xlsx, 3 the
        // .pptx, 5 the .pdf and 6 the .txt, so the stale deleted.docx and photo.png appear in none
        // of them.
        assertEquals(List.of("plan.docx"), names(FileRepository.getInstance().getFiles(1)));
        assertEquals(List.of("budget.xlsx"), names(FileRepository.getInstance().getFiles(2)));
        assertEquals(List.of("talk.pptx"), names(FileRepository.getInstance().getFiles(3)));
        assertEquals(List.of("scan.pdf"), names(FileRepository.getInstance().getFiles(5)));
        assertEquals(List.of("notes.txt"), names(FileRepository.getInstance().getFiles(6)));
        // Type 4 holds all five documents; their order is not checked, hence a size plus
        // containsAll rather than an exact list.
        List<String> all = names(FileRepository.getInstance().getFiles(4));
        assertEquals(5, all.size());
        assertTrue(all.containsAll(List.of("plan.docx", "budget.xlsx", "talk.pptx", "scan.pdf", "notes.txt")));
    }

    @Test
    public void scanLeavesOutDocumentsInHiddenFolders() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        IOModule.configApplication(app, "test", "phone");
        IOModule.configOfficeFileUtil();

        File folder = new File(app.getExternalFilesDir(null), "Work");
        HostMediaStore mediaStore = HostMediaStore.install();
        // Names with a folder part put three files inside .backup; touch creates that folder.
        for (String name : new String[]{"memo.docx", "sums.xlsx", "deck.pptx",
                ".backup/old.docx", ".backup/old.xlsx", ".backup/old.pptx"}) {
            touch(new File(folder, name));
        }
        mediaStore.scan(folder);

        CountDownLatch done = new CountDownLatch(1);
        FileRepository.getInstance().updateRepository(new ProgressCallback() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onProgress(int progress, long downloaded, long totalSize) {
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // Only the three top-level files count: the rows under .backup are scanned but left out of
        // the list.
        List<String> all = names(FileRepository.getInstance().getFiles(4));
        assertEquals(3, all.size());
        assertTrue(all.containsAll(List.of("memo.docx", "sums.xlsx", "deck.pptx")));
    }

    /**
     * Creates any missing parent folders, then writes a one-byte file, replacing earlier content.
     */
    private static void touch(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
    }

    /**
     * Keeps the repository's order, so the single-file asserts compare exact lists.
     */
    private static List<String> names(List<FileModel> models) {
        List<String> names = new ArrayList<>();
        for (FileModel model : models) {
            names.add(model.getName());
        }
        return names;
    }
}
