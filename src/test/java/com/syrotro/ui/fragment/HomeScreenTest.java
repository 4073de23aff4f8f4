/*
 * Drives HomeActivity through Robolectric over real files written into the shared Documents
 * folder. home() repeats the app's start steps, writes each file with a modification time one
 * minute older than the one before, and registers the files in the media store. It then starts the
 * activity and polls until the list shows every file. The list is read back by walking the
 * RecyclerView's attached rows for text that looks like a file name (names, row, collect). Each
 * test then taps, long-presses or opens menus. Where the list is reloaded off the main thread, it
 * polls until the row count matches.
 */
package com.syrotro.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.syrotro.HomeActivity;
import com.syrotro.architecture.ArchCore;
import com.syrotro.io.IOModule;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.start.HostMediaStore;
import com.syrotro.vivo.file.door.multiprocess.AppFrameManagerService;
import com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager;
import com.syrotro.vivo.txtreader.TxtMainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The home screen's file list: the last changed first, searching it by a part of the names, its type tabs, opening a file from it, renaming, sharing and deleting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class HomeScreenTest {

    /** The home screen over the phone's documents, after the app's start steps it needs. */
    private static HomeActivity home(String... names) throws Exception {
        // This returns the OfficeBaseApplication named in @Config, and every later step is set up
        // on it.
        Application app = ApplicationProvider.getApplicationContext();
        // what the app's start does for the home screen (OfficeApplication.configArchCore, configAndroidFileModule)
        ArchCore.init(app);
        IOModule.configApplication(app, "test", "phone");
        IOModule.configOfficeFileUtil();
        // the phone's shared storage volume, which the storage access check reads (Robolectric starts without one)
        ShadowEnvironment.addExternalDir("emulated/0");
        // Robolectric reports permissions as denied until they are granted on the application's
        // shadow, so all three storage permissions are granted before the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // The same path is rebuilt in the delete and rename tests to check the storage itself.
        File documents = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS);
        documents.mkdirs();
        // A single timestamp for all files keeps the gaps between them exact.
        long now = System.currentTimeMillis();
        for (int i = 0; i < names.length; i++) { // the first one named was changed last
            File file = new File(documents, names[i]);
            Files.write(file.toPath(), new byte[]{1});
            // File i is i minutes older than now. For example, the third name (i = 2) gets now -
            // 120 000 ms. The L literal keeps the product in long arithmetic.
            file.setLastModified(now - i * 60_000L);
        }
        // Registering the written files here is what lets the app's media store query find them.
        HostMediaStore.install().scan(documents);

        // setup() runs create, start and resume before the list is read.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Advances the main looper's clock by three seconds, so delayed posts from the start run
        // before polling begins.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // the list is filled when the app's scan of the media store (worker threads, behind its loading dialog) ends
        for (int i = 0; i < 500 && names(home).size() != names.length; i++) {
            // The loop runs at most 500 rounds. Each round moves the main looper 100 ms forward
            // and sleeps 20 ms of real time. If the count never matches, the loop simply ends and
            // the caller's assertions report what the list shows.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The real sleep gives the worker threads time to run, because idleMainLooper only
            // moves the main thread's clock.
            Thread.sleep(20);
        }
        return home;
    }

    @Test
    public void searchKeepsTheFilesWhoseNameHoldsTheWords() throws Exception {
        HomeActivity home = home("Plan 2026.docx", "Budget.xlsx", "plan notes.txt", "Slides.pptx");
        // Confirms all four rows are shown before searching, so the later single row comes from
        // the search and not from a short load.
        assertEquals(4, names(home).size());

        home.findViewById(R.id.search_file).performClick();
        EditText words = home.findViewById(R.id.title_bar_search_content);
        words.setText("Plan");
        // This acts as the keyboard's search key; setText alone does not start the search.
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The results are reloaded off the main thread, so the test polls until exactly one row
        // remains.
        for (int i = 0; i < 500 && names(home).size() != 1; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // the match is exact in case: "plan notes.txt" is not a hit for "Plan"
        assertEquals(List.of("Plan 2026.docx"), names(home));
    }

    @Test
    public void theListShowsTheLastChangedFilesFirst() throws Exception {
        HomeActivity home = home("Minutes.docx", "Budget.xlsx", "notes.txt", "Slides.pptx");
        // The expected order equals the argument order because home() made each later name a
        // minute older.
        assertEquals(List.of("Minutes.docx", "Budget.xlsx", "notes.txt", "Slides.pptx"), names(home));
    }

    @Test
    public void aTypeTabListsOnlyTheFilesOfItsType() throws Exception {
        HomeActivity home = home("Plan 2026.docx", "Budget.xlsx", "Costs.xlsx", "notes.txt");
        TabLayout tabs = home.findViewById(R.id.document_type_tl);
        // Only queued main-thread work runs before the rows are read; this tab is not polled.
        tabs.getTabAt(3).view.performClick(); // Sheets
        ShadowLooper.idleMainLooper();
        List<String> shown = names(home);
        // Sorting makes the check independent of the order in which the two sheets are shown.
        Collections.sort(shown);
        assertEquals(List.of("Budget.xlsx", "Costs.xlsx"), shown);
        tabs.getTabAt(0).view.performClick(); // All
        // Going back to All is polled like the start until all four rows return.
        for (int i = 0; i < 500 && names(home).size() != 4; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(4, names(home).size());
    }

    @Test
    public void aTappedFileIsSentToTheScreenOfItsType() throws Exception {
        HomeActivity home = home("Budget.xlsx", "notes.txt");
        RecyclerView list = home.findViewById(R.id.all_document_list);
        // Only the rows currently attached to the RecyclerView are searched; the row holding
        // "notes.txt" is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            collect(list.getChildAt(i), row);
            if (row.contains("notes.txt")) {
                list.getChildAt(i).performClick();
            }
        }
        // Reads the intent the tap started; it must name the text screen and carry the file's
        // path.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertNotNull("tapping the row opens it", open);
        assertEquals("com.syrotro.vivo.txtreader.TxtMainActivity", open.getComponent().getClassName());
        // The path itself is the failure message, so a wrong path is shown when the check fails.
        assertTrue(open.getStringExtra("File_Path"), open.getStringExtra("File_Path").endsWith("/notes.txt"));

        // that screen hands the file on through the file door, as 'open with' does, to a reader slot
        Application app = ApplicationProvider.getApplicationContext();
        // The intent names the AIDL interface and the app's package. The shadow below answers a
        // bindService call for it with the service's binder.
        Intent bind = new Intent(IAppFrameManager.class.getName()).setPackage(app.getPackageName());
        IBinder frames = Robolectric.buildService(AppFrameManagerService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, AppFrameManagerService.class), frames);
        // The text screen is created with the intent the home screen sent, as Android would start
        // it.
        Robolectric.buildActivity(TxtMainActivity.class, open).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The intent from the home screen was already taken off the queue above, so this is the
        // one the text screen started.
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertNotNull(reader);
        // The trailing 0 is the first slot of the text range, free because no other text file is
        // open.
        assertEquals("com.syrotro.vivo.txtreader.multiprocess.TxtPhoneActivity0", reader.getComponent().getClassName());
    }

    @Test
    public void aFileDeletedFromTheListIsGoneFromTheStorageAndTheList() throws Exception {
        HomeActivity home = home("Budget.xlsx", "notes.txt");
        RecyclerView list = home.findViewById(R.id.all_document_list);
        // The row is looked up before the long press puts the list into edit mode.
        View row = row(list, "notes.txt");
        // a long press enters the edit mode, a tap then selects the row
        assertTrue(row.performLongClick());
        ShadowLooper.idleMainLooper();
        // The row is looked up again because the list is laid out anew after entering edit mode.
        row(list, "notes.txt").performClick();
        ShadowLooper.idleMainLooper();
        // The third menu item must open a confirmation dialog before anything is deleted.
        home.findViewById(R.id.menu_3).performClick();
        ShadowLooper.idleMainLooper();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull("the app asks before it deletes", ask);
        ask.findViewById(R.id.sure).performClick();
        // Polls until one row is left; the file is then checked on storage as well as in the list.
        for (int i = 0; i < 500 && names(home).size() != 1; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        File documents = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS);
        assertFalse(new File(documents, "notes.txt").exists());
        assertTrue(new File(documents, "Budget.xlsx").exists());
        assertEquals(List.of("Budget.xlsx"), names(home));
    }

    @Test
    public void aFileRenamedFromTheListIsRenamedOnTheStorageAndInTheList() throws Exception {
        HomeActivity home = home("Budget.xlsx", "notes.txt");
        RecyclerView list = home.findViewById(R.id.all_document_list);
        assertTrue(row(list, "notes.txt").performLongClick());
        ShadowLooper.idleMainLooper();
        row(list, "notes.txt").performClick();
        ShadowLooper.idleMainLooper();
        // The "more" menu opens a dialog that holds the rename item.
        home.findViewById(R.id.menu_2).performClick(); // more
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.document_dialog_rename).performClick();
        ShadowLooper.idleMainLooper();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_text)).setText("minutes");
        rename.findViewById(R.id.sure).performClick();
        // One second of main-looper time is enough here, without polling.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        File documents = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS);
        assertFalse(new File(documents, "notes.txt").exists());
        assertTrue(new File(documents, "minutes.txt").exists());
        List<String> shown = names(home);
        Collections.sort(shown);
        assertEquals(List.of("Budget.xlsx", "minutes.txt"), shown);
    }

    @Test
    public void twoFilesSharedFromTheListGoToTheSystemsChooserTogether() throws Exception {
        HomeActivity home = home("Budget.xlsx", "Costs.xlsx", "notes.txt");
        RecyclerView list = home.findViewById(R.id.all_document_list);
        assertTrue(row(list, "Budget.xlsx").performLongClick());
        ShadowLooper.idleMainLooper();
        row(list, "Budget.xlsx").performClick();
        // Two rows are selected before share is tapped.
        ShadowLooper.idleMainLooper(); // the list is laid out again between two taps
        row(list, "Costs.xlsx").performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.menu_1).performClick(); // share
        ShadowLooper.idleMainLooper();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        List<String> names = new ArrayList<>();
        for (Uri file : files) { // the media store's rows of the files
            // Each shared URI is looked up in the media store by its last path segment as the _ID.
            // Its DATA column gives the file path, whose name is compared.
            try (Cursor row = home.getContentResolver().query(file, new String[]{MediaStore.MediaColumns.DATA},
                    MediaStore.MediaColumns._ID + "=?", new String[]{file.getLastPathSegment()}, null)) {
                // The URI is the failure message, so a URI with no media store row is named.
                assertTrue(file.toString(), row.moveToFirst());
                names.add(new File(row.getString(0)).getName());
            }
        }
        Collections.sort(names);
        assertEquals(List.of("Budget.xlsx", "Costs.xlsx"), names);
    }

    /** The list's row that shows the name. */
    private static View row(RecyclerView list, String name) {
        // Returns the first attached row whose views show the name, or null when no attached row
        // shows it.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            collect(list.getChildAt(i), row);
            if (row.contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The file names the list shows. */
    private static List<String> names(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.all_document_list);
        List<String> names = new ArrayList<>();
        // Names are returned in child order, and each row may add several if it shows more than
        // one matching text.
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), names);
        }
        return names;
    }

    private static void collect(View view, List<String> names) {
        // Only the view's own visibility is checked, not that of its parents.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            String text = ((TextView) view).getText().toString();
            // String.matches needs the whole text to fit. "Plan 2026.docx" matches. ".docx" alone
            // does not, because at least one character must come before the dot, and "A.DOCX" does
            // not, because the suffixes are lower-case.
            if (text.matches(".+\\.(docx|xlsx|pptx|txt)")) {
                names.add(text);
                // A matching TextView ends the walk down this branch.
                return;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    @Test
    public void searchWordsWithATrailingSpaceStillFindTheFile() throws Exception {
        HomeActivity home = home("Planning.docx", "Budget.xlsx");
        home.findViewById(R.id.search_file).performClick();
        EditText words = home.findViewById(R.id.title_bar_search_content);
        // The trailing space must not stop "Planning.docx" from matching.
        words.setText("Plan "); // the keyboard's space after the word
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 500 && names(home).size() != 1; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(List.of("Planning.docx"), names(home));
    }

    @Test
    public void aTypeTabAfterTheSearchIconListsOnlyTheFilesFound() throws Exception {
        HomeActivity home = home("Budget.xlsx", "Costs.xlsx", "notes.txt");
        home.findViewById(R.id.search_file).performClick();
        ((EditText) home.findViewById(R.id.title_bar_search_content)).setText("Budget");
        // The title bar's search icon starts the search here instead of the keyboard action.
        home.findViewById(R.id.title_bar_search_icon).performClick();
        for (int i = 0; i < 500 && names(home).size() != 1; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(List.of("Budget.xlsx"), names(home));
        TabLayout tabs = home.findViewById(R.id.document_type_tl);
        tabs.getTabAt(3).view.performClick(); // Sheets
        ShadowLooper.idleMainLooper();
        // Costs.xlsx is a sheet too, yet it stays hidden, so the tab filters only the files the
        // search found.
        assertEquals(List.of("Budget.xlsx"), names(home));
    }
}
