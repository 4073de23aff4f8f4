package com.syrotro.vivo.txtreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.syrotro.DispatchActivity;
import com.syrotro.FrameOpenTest;
import com.syrotro.android.file.AndroidFileModule;
import com.syrotro.android.file.aidl.AidlFileSystem;
import com.syrotro.android.file.repository.FileDataSourceImpl;
import com.syrotro.android.file.utils.HomeFileNotifier;
import com.syrotro.architecture.ArchCore;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogMoreTabSettingBinding;
import com.syrotro.ui.fragment.SettingFragment;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.utils.BlockUtil;
import com.syrotro.vivo.file.door.multiprocess.AppFrameManagerService;
import com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The TXT screen as 'open with' starts it: a file in the Chinese code page read and searched, a file
 * shared through another app's provider copied and read (or reported when the provider can't give it),
 * the screen turned with the text kept, a larger font kept for the file, the save mode chosen on the
 * settings page of its "more" dialog kept, a favourite added and removed, the phone's night mode, and
 * the reading place of a long text offered again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class TxtScreenTest {

    /** Android's handles of the screens the tests opened. */
    private static final Map<FragmentActivity, ActivityController<? extends FragmentActivity>> screens = new HashMap<>();

    /** The app's start steps the screens need, and the device's storage, on a phone without the maker's file manager. */
    static void start() {
        start(null);
    }

    /** The app's start steps the screens need, and the device's storage; the file manager's favourites service if given. */
    static void start(Messenger fileManager) {
        Application app = ApplicationProvider.getApplicationContext();
        // as the app's start does (OfficeApplication.configArchCore, configAndroidFileModule)
        ArchCore.init(app);
        AndroidFileModule.config(app);
        AndroidFileModule.configOfficeFileUtil();
        try { // once a process: another test of this JVM may have started it already
            AidlFileSystem.execute(records -> { });
        } catch (RuntimeException notStarted) {
            AidlFileSystem.init(app);
        }
        HomeFileNotifier.init(app);
        // a toolbar tap blocks the next for 250 ms and the app clears that on the main thread (BlockUtil);
        // Robolectric drops an earlier test's main-thread messages: a new process starts with no block
        BlockUtil.deleteBlocked(BlockUtil.class);
        ComponentName collect = new ComponentName("com.android.filemanager", "com.android.filemanager.collect.CollectService");
        if (fileManager == null) {
            // the phone has none of the maker's own apps: binding the file manager's service fails
            shadowOf(app).declareComponentUnbindable(collect);
        } else {
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(collect);
            shadowOf(app).setComponentNameAndServiceForBindService(collect, fileManager.getBinder());
        }
        // the phone's shared storage, which the app may use (Robolectric starts without a volume)
        ShadowEnvironment.addExternalDir("emulated/0");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        Intent bind = new Intent(IAppFrameManager.class.getName()).setPackage(app.getPackageName());
        IBinder frames = Robolectric.buildService(AppFrameManagerService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, AppFrameManagerService.class), frames);
    }

    /** A text file opened with the app, as 'open with' starts its screen. */
    static FragmentActivity reader(File file) throws Exception {
        return reader(Uri.fromFile(file));
    }

    /** A text sent to the app, as 'open with' starts its screen. */
    private static FragmentActivity reader(Uri text) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(text, "text/plain")
                .setClass(app, DispatchActivity.class);
        ActivityController<DispatchActivity> door = Robolectric.buildActivity(DispatchActivity.class, view).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        door.pause().stop().destroy();
        Intent open = shadowOf(app).getNextStartedActivity();
        // a reader slot: each runs in a process of its own, which ends when its screen closes
        Class<? extends FragmentActivity> slot = Class.forName(open.getComponent().getClassName()).asSubclass(FragmentActivity.class);
        ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(slot, open).setup();
        FragmentActivity reader = controller.get();
        screens.put(reader, controller);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // on the first run the screen opens nothing until the user taps the agreement's agree control
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            View agree = find(agreement.getWindow().getDecorView(), app.getString(R.string.yozo_ui_permission_text_agree));
            while (agree != null && !agree.hasOnClickListeners()) {
                agree = (View) agree.getParent();
            }
            if (agree != null) {
                agree.performClick();
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return reader;
    }

    /** Waits until the screen, which reads the text in the background, shows it in its container. */
    static FragmentActivity shown(FragmentActivity screen) throws Exception {
        ViewGroup container = screen.findViewById(R.id.yozotxt_application_frame_container);
        for (int i = 0; i < 100 && container.getChildCount() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return screen;
    }

    /** The dialog's shown tab row. */
    private static TabLayout tabs(View view) {
        if (view instanceof TabLayout && view.isShown()) {
            return (TabLayout) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TabLayout found = tabs(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Searches the words with the screen's search bar, until its count of hits shows. */
    private static void search(FragmentActivity screen, String words) throws Exception {
        BottomToolbar bar = screen.findViewById(R.id.yozotxt_bottom_tool_bar);
        bar.getItemView(R.id.yozo_ui_bottom_toolbar_search).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) screen.findViewById(R.id.read_et_content)).setText(words);
        screen.findViewById(R.id.read_tv_search).performClick();
        TextView result = screen.findViewById(R.id.tv_result);
        for (int i = 0; i < 50 && !result.getText().toString().matches("[1-9].*"); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The settings page of the screen's "more" dialog (its last page; a text file's second). */
    private static SettingFragment settings(FragmentActivity screen) {
        TitleToolbar bar = screen.findViewById(R.id.yozotxt_title_toolbar);
        bar.getItemView(R.id.yozo_ui_toolbar_button_more).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Fragment more = screen.getSupportFragmentManager().findFragmentByTag("PhoneMoreDialog");
        assertNotNull("the more dialog opens", more);
        // the user taps the last tab, the settings
        TabLayout tabs = tabs(more.requireView());
        tabs.getTabAt(tabs.getTabCount() - 1).view.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the dialog's portrait pager keeps its pages in the screen's fragment manager; the shown one
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (page instanceof SettingFragment && page.getView() != null && page.getView().isShown()) {
                return (SettingFragment) page;
            }
        }
        throw new AssertionError("no settings page");
    }

    @Test
    public void theScreenTurnedToLandscapeKeepsTheOpenText() throws Exception {
        start();
        File notes = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS + "/Notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "Buy paper.\nAnd ink.\n".getBytes(StandardCharsets.UTF_8));
        FragmentActivity screen = shown(reader(notes));
        ViewGroup container = screen.findViewById(R.id.yozotxt_application_frame_container);
        View text = container.getChildAt(0);

        // the user turns the phone (the screen handles the change itself: a new screen would end its process)
        RuntimeEnvironment.setQualifiers("+land");
        screens.get(screen).configurationChange(screen.getApplicationContext().getResources().getConfiguration());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(screen.isFinishing());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, screen.getResources().getConfiguration().orientation);
        assertFalse(screen.isDestroyed());
        // the same view of the text, laid out across the turned screen
        assertSame(text, container.getChildAt(0));
        assertTrue(text.getWidth() > text.getHeight());
    }

    @Test
    public void aFileSharedThroughAnotherAppsProviderIsCopiedAndRead() throws Exception {
        start();
        // another app (a mail app) shares its file through a content provider of its own
        File attachment = new File(SharedFiles.FOLDER, "Minutes.txt");
        attachment.getParentFile().mkdirs();
        Files.write(attachment.toPath(), "Minutes of the meeting.\nNext meeting on Monday.\n".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildContentProvider(SharedFiles.class).create("com.example.mail.files");
        FragmentActivity screen = reader(Uri.parse("content://com.example.mail.files/attachments/Minutes.txt"));
        // a new install asks how to keep a file from another app: the user opens it only
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.btn_only_open).performClick();
        shown(screen);

        search(screen, "meeting");
        assertEquals("1/2", ((TextView) screen.findViewById(R.id.tv_result)).getText().toString());
    }

    /** The private space opens a hidden text: the reader asks the named provider for it only when the private space owns it. */
    @Test
    public void aHiddenTextIsAskedOnlyOfThePrivateSpacesProvider() throws Exception {
        start();
        File notes = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS + "/Notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "Buy paper.\n".getBytes(StandardCharsets.UTF_8));
        shown(reader(notes)); // the first run's agreement
        Application app = ApplicationProvider.getApplicationContext();
        String calls = "";
        for (String owner : new String[]{"com.example.files", "com.vivo.xspace"}) {
            ProviderInfo provider = new ProviderInfo();
            provider.authority = owner + ".hidden";
            provider.packageName = owner;
            provider.name = FrameOpenTest.Asked.class.getName();
            provider.applicationInfo = new ApplicationInfo();
            provider.applicationInfo.packageName = owner;
            shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
            FrameOpenTest.Asked asked = Robolectric.buildContentProvider(FrameOpenTest.Asked.class).create(provider).get();
            Intent hidden = new Intent(Intent.ACTION_VIEW).setClass(app, DispatchActivity.class)
                    .putExtra("from", "com.vivo.xspace.open_hide_file")
                    .putExtra("provider", "content://" + provider.authority).putExtra("method", "hide_file");
            ActivityController<DispatchActivity> door = Robolectric.buildActivity(DispatchActivity.class, hidden).setup();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            door.pause().stop().destroy();
            Intent open = shadowOf(app).getNextStartedActivity();
            Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(FragmentActivity.class), open).setup();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            calls += owner + " " + asked.calls + " ";
        }
        assertEquals("com.example.files 0 com.vivo.xspace 1 ", calls);
    }

    /** The other app's provider: serves the files of its own folder by their last path segment. */
    public static class SharedFiles extends ContentProvider {
        static final File FOLDER = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.mail/files");

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(FOLDER, uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aLargerFontIsShownAndKeptForTheFile() throws Exception {
        start();
        File notes = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS + "/Notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "Buy paper.\nAnd ink.\n".getBytes(StandardCharsets.UTF_8));
        FragmentActivity screen = shown(reader(notes));

        BottomToolbar bar = screen.findViewById(R.id.yozotxt_bottom_tool_bar);
        bar.getItemView(R.id.yozo_ui_bottom_toolbar_font_size).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView size = screen.findViewById(R.id.yozotxt_font_size);
        int before = Integer.parseInt(size.getText().toString());
        screen.findViewById(R.id.yozotxt_font_plus).performClick();
        for (int i = 0; i < 50 && FileDataSourceImpl.getInstance().getOpenedTxtFileInfo(notes.getPath()) == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(String.valueOf(before + 2), size.getText().toString());
        // what the screen reads back when it opens the file again (TxtMainActivityNormal.openLocalFile)
        assertEquals(before + 2, FileDataSourceImpl.getInstance().getOpenedTxtFileInfo(notes.getPath()).getFontSize());
    }

    @Test
    public void aFileInTheChineseCodePageIsReadInItAndSearched() throws Exception {
        start();
        File notes = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS + "/Notes.txt");
        notes.getParentFile().mkdirs();
        // no byte order mark: the reader detects the code page
        Files.write(notes.toPath(), "\u8d2d\u4e70\u7eb8\u5f20\u3002\n\u7eb8\u5f20\u548c\u58a8\u6c34\u3002\n".getBytes("GBK"));
        FragmentActivity screen = shown(reader(notes));

        search(screen, "\u7eb8\u5f20"); // paper: twice in the file
        assertEquals("1/2", ((TextView) screen.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void theChosenSaveModeIsKeptAndShownNextTime() throws Exception {
        start();
        File notes = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS + "/Notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "Buy paper.\n".getBytes(StandardCharsets.UTF_8));

        FragmentActivity first = shown(reader(notes));
        SettingFragment page = settings(first);
        TextView mode = page.requireView().findViewById(R.id.save_mode);
        // a new install asks every time
        assertEquals(first.getString(R.string.yozo_ui_font_show_every_time), mode.getText().toString());

        YozoUiDialogMoreTabSettingBinding rows = DataBindingUtil.getBinding(page.requireView());
        rows.autoSaveLl.performClick();
        ShadowLooper.idleMainLooper();
        Dialog choose = ShadowDialog.getLatestDialog();
        assertNotNull(choose);
        choose.findViewById(R.id.open_only_cl).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(choose.isShowing());
        assertEquals(first.getString(R.string.yozo_ui_font_open_only), mode.getText().toString());

        // the user closes the dialog (a second tap on "more") and opens it again: its new settings page reads the kept choice
        TitleToolbar bar = first.findViewById(R.id.yozotxt_title_toolbar);
        bar.getItemView(R.id.yozo_ui_toolbar_button_more).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(first.getSupportFragmentManager().findFragmentByTag("PhoneMoreDialog"));
        // the user's pause: taps within 1.2 s of the last are dropped (Utils.isFastClick, BlockUtil), and the
        // main thread runs what came in meanwhile
        Thread.sleep(1300);
        ShadowLooper.idleMainLooper();
        SettingFragment again = settings(first);
        assertNotSame(page, again);
        TextView kept = again.requireView().findViewById(R.id.save_mode);
        assertEquals(first.getString(R.string.yozo_ui_font_open_only), kept.getText().toString());

        // a new screen keeps to it: a file that another app shares is opened without asking
        File attachment = new File(SharedFiles.FOLDER, "Minutes.txt");
        attachment.getParentFile().mkdirs();
        Files.write(attachment.toPath(), "Minutes.\n".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildContentProvider(SharedFiles.class).create("com.example.mail.files");
        FragmentActivity second = reader(Uri.parse("content://com.example.mail.files/attachments/Minutes.txt"));
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest.isShowing() && latest.findViewById(R.id.btn_only_open) != null);
        ViewGroup container = shown(second).findViewById(R.id.yozotxt_application_frame_container);
        assertTrue("the text is shown", container.getChildCount() > 0);
    }

    @Test
    public void aSharedFileThatItsProviderCannotGiveIsReportedAsNotFound() throws Exception {
        start();
        // the mail app's provider no longer has the attachment
        Robolectric.buildContentProvider(SharedFiles.class).create("com.example.mail.files");
        FragmentActivity screen = reader(Uri.parse("content://com.example.mail.files/attachments/Gone.txt"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_only_open).performClick();
        for (int i = 0; i < 50 && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                screen.getString(R.string.yozo_ui_text_open_failed_file_not_found)) == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // the reader says so and offers to close the document; no text is shown
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report.isShowing());
        assertNotNull(find(report.getWindow().getDecorView(), screen.getString(R.string.yozo_ui_text_open_failed_file_not_found)));
        ViewGroup container = screen.findViewById(R.id.yozotxt_application_frame_container);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aFavouriteIsAddedAndRemovedThroughTheFileManager() throws Exception {
        // the maker's file manager keeps the favourites; it answers each request by its code
        Set<String> favourites = new HashSet<>();
        Messenger fileManager = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String path = msg.getData().getString("key_file_path");
                Bundle answer = new Bundle();
                if (msg.what == 0) {
                    answer.putBoolean("key_is_collected", favourites.contains(path));
                } else {
                    answer.putBoolean("key_result", msg.what == 1 ? favourites.add(path) : favourites.remove(path));
                }
                Message reply = Message.obtain(null, msg.what);
                reply.setData(answer);
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        start(fileManager);
        File notes = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS + "/Notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "Buy paper.\n".getBytes(StandardCharsets.UTF_8));
        FragmentActivity screen = shown(reader(notes));
        BottomToolbar bar = screen.findViewById(R.id.yozotxt_bottom_tool_bar);
        assertFalse(bar.isItemChecked(R.id.yozo_ui_bottom_toolbar_favorite));

        bar.getItemView(R.id.yozo_ui_bottom_toolbar_favorite).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Set.of(notes.getPath()), favourites);
        assertTrue(bar.isItemChecked(R.id.yozo_ui_bottom_toolbar_favorite));

        Thread.sleep(300); // taps within 250 ms of the last are dropped (BlockUtil)
        ShadowLooper.idleMainLooper();
        bar.getItemView(R.id.yozo_ui_bottom_toolbar_favorite).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(favourites.isEmpty());
        assertFalse(bar.isItemChecked(R.id.yozo_ui_bottom_toolbar_favorite));
    }

    @Test
    public void thePhoneTurnedToNightModeAsksToCloseTheOpenText() throws Exception {
        start();
        File notes = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS + "/Notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "Buy paper.\n".getBytes(StandardCharsets.UTF_8));
        FragmentActivity screen = shown(reader(notes));

        // the user turns on the phone's dark theme (the screen handles the change itself)
        RuntimeEnvironment.setQualifiers("+night");
        screens.get(screen).configurationChange(screen.getApplicationContext().getResources().getConfiguration());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(find(prompt.getWindow().getDecorView(),
                screen.getString(com.syrotro.office.base.R.string.yozo_ui_prompt_night_mode_changed)));
        // its only answer closes the file
        View close = find(prompt.getWindow().getDecorView(), screen.getString(com.syrotro.office.base.R.string.yozo_ui_text_close_file));
        while (!close.hasOnClickListeners()) {
            close = (View) close.getParent();
        }
        close.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the text view finds its current page from the drawn clip
    public void aLongTextLeftPagesOnIsOfferedToContinueThereNextTime() throws Exception {
        start();
        File story = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS + "/Story.txt");
        story.getParentFile().mkdirs();
        StringBuilder lines = new StringBuilder();
        for (int i = 1; i <= 600; i++) {
            lines.append("Line ").append(i).append(" of the story.\n");
        }
        Files.write(story.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
        FragmentActivity first = shown(reader(story));
        View text = ((ViewGroup) first.findViewById(R.id.yozotxt_application_frame_container)).getChildAt(0);
        // the user reads on: the text is laid out in pages, and the user scrolls six screens down
        text.scrollTo(0, text.getHeight() * 6);
        // the display draws the scrolled text (Robolectric draws nothing itself)
        View window = first.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int left = text.getScrollY();
        assertTrue(left > text.getHeight() * 5);
        // the user leaves the app; Android keeps the screen's state as it stops it, and may end its process later
        screens.get(first).pause().stop().saveInstanceState(new Bundle());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        FragmentActivity again = shown(reader(story));
        View resume = again.findViewById(R.id.continue_button);
        assertTrue("the screen offers to continue reading", resume.isShown());
        resume.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View shownText = ((ViewGroup) again.findViewById(R.id.yozotxt_application_frame_container)).getChildAt(0);
        // back on the page where the user left (to within a screen)
        assertTrue(shownText.getScrollY() + " for " + left, Math.abs(shownText.getScrollY() - left) < shownText.getHeight());
    }

    @Test
    public void aLineLongerThan4096CharsIsSavedWhole() throws Exception {
        start();
        File notes = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS + "/Notes.txt");
        notes.getParentFile().mkdirs();
        String line = "word ".repeat(1000);
        Files.write(notes.toPath(), ("Buy paper.\n" + line).getBytes(StandardCharsets.UTF_8));
        FragmentActivity screen = shown(reader(notes));
        TitleToolbar bar = screen.findViewById(R.id.yozotxt_title_toolbar);
        bar.getItemView(R.id.yozo_ui_toolbar_button_edit).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the user types at the start and saves
        View text = ((ViewGroup) screen.findViewById(R.id.yozotxt_application_frame_container)).getChildAt(0);
        text.onCreateInputConnection(new EditorInfo()).commitText("X", 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        bar.getItemView(R.id.yozo_ui_toolbar_button_save).performClick();
        for (int i = 0; i < 50 && !new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8).startsWith("X"); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("XBuy paper.\n" + line, new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8));
    }
}
