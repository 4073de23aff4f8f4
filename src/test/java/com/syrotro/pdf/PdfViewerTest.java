package com.syrotro.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.android.file.aidl.AidlFileSystem;

import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.vivo.pdf.R;
import com.syrotro.upgrade.UpgradeService;
import com.syrotro.vivo.file.door.multiprocess.AppFrameManagerService;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The PDF viewer as a file manager's 'open with' reaches it: the dispatch activity starts the
 * PDF slot, the viewer opens the file, highlights a line picked by a long press, goes to the second
 * page, searches, and a text note typed in its edit mode is saved with the highlight into the file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfViewerTest {

    /** The app starts as a new process (Robolectric keeps static state between test classes). */
    @BeforeClass
    public static void newProcess() {
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "init", false);
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "instance", null);
    }

    @Test
    public void openTurnSearchAnnotateAndSave() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // the phone's shared storage volume, with free space
        ShadowEnvironment.addExternalDir("emulated/0");
        int blocks = (int) (8L * 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(app.getDataDir(), blocks, blocks, blocks);
        File storage = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(storage, blocks, blocks, blocks);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // the app's own services that it binds by their manifest actions
        bind(app, "com.syrotro.upgrade.aidl.IUpgradeInterface", UpgradeService.class);
        bind(app, "com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager", AppFrameManagerService.class);
        File pdf = new File(storage, "Pages.pdf");
        pdf.getParentFile().mkdirs();
        Files.copy(new File("src/test/resources/pdf/Pages.pdf").toPath(), pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf")
                .setClassName(app, "com.syrotro.DispatchActivity");
        start(view);
        Intent[] started = new Intent[1];
        settle(3000, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertNotNull("the dispatch activity starts the PDF slot", next);
        Activity viewer = start(next);
        assertTrue(viewer instanceof PDFActivityNormal);
        PdfDocumentView document = null;
        for (int i = 0; i < 100 && (document == null || document.getPageSize() == 0); i++) {
            settle(100);
            document = (PdfDocumentView) field(viewer, "documentView");
        }
        assertEquals("pages", 2, document.getPageSize());

        // a long press on the first page's text selects its line; the selection menu highlights it
        draw(viewer);
        com.syrotro.pdfium.PdfDocument pages = (com.syrotro.pdfium.PdfDocument) field(viewer, "pdfDocument");
        RectF line = pages.getPageTextLineList(0).get(0).getRectF();
        float zoom = document.getWidth() / 200f; // the page is 200 points wide, shown at the view's width
        for (int i = 0; i < 2 && field(viewer, "mPdfSelectDlg") == null; i++) { // the first press loads the page's objects
            longPress(document, line.centerX() * zoom, line.centerY() * zoom);
        }
        ((View) field(field(viewer, "mPdfSelectDlg"), "mBtnHighlight")).performClick();
        settle(300);

        ((PDFActivityNormal) viewer).goToPage(1, 0, 0);
        settle(500);
        assertEquals("turned to the second page", 1, document.getCurrentPage());

        EditText search = viewer.findViewById(R.id.yozopdf_title_bar_search_content);
        search.setText("page");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView progress = viewer.findViewById(R.id.yozopdf_control_bar_search_progress);
        settle(3000, () -> progress.getText().length() > 0);
        assertEquals("1/2", progress.getText().toString());

        // edit mode, the sign tool's popup, its text note button; the note typed, then saved
        viewer.findViewById(R.id.yozopdf_title_bar_edit).performClick();
        settle(300);
        viewer.findViewById(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_sign).performClick();
        settle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.yozopdf_ly_annot).performClick();
        settle(300);
        ViewGroup note = viewer.findViewById(R.id.yozopdf_application_frame_drag_zoom_edittext);
        ((EditText) note.getChildAt(0)).setText("Check the plan");
        settle(300);
        viewer.findViewById(R.id.yozopdf_title_bar_save).performClick();
        // a finished save turns the save button off
        settle(5000, () -> !viewer.findViewById(R.id.save_image).isEnabled());
        try (PDDocument saved = Loader.loadPDF(pdf)) {
            StringBuilder notes = new StringBuilder();
            for (PDPage page : saved.getPages()) {
                for (PDAnnotation annotation : page.getAnnotations()) {
                    notes.append(annotation.getSubtype()).append(':').append(annotation.getContents()).append(';');
                }
            }
            assertEquals("Highlight:null;FreeText:Check the plan;", notes.toString());
        }
    }

    private static void longPress(View view, float x, float y) throws InterruptedException {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        settle(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, y, 0));
        settle(500);
    }

    /** The phone's display draws the window (Robolectric never draws; pages load on their first draw). */
    private static void draw(Activity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        settle(1000);
    }

    private static void bind(Application app, String action, Class<? extends Service> type) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
    }

    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // the next superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(300);
        agree(activity);
        return activity;
    }

    /** On first run the app opens nothing until the user taps agree on its agreement. */
    private static void agree(Activity activity) throws Exception {
        int id = activity.getResources().getIdentifier("yozo_ui_permission_text_agree", "string", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        View control = find(dialog.getWindow().getDecorView(), activity.getString(id));
        while (control != null && !control.hasOnClickListeners()) {
            control = (View) control.getParent();
        }
        if (control == null) {
            return; // another dialog of the app is on top
        }
        control.performClick();
        settle(300);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void settle(long millis) throws InterruptedException {
        settle(millis, () -> false);
    }

    /** Runs the main thread and lets the app's workers run until done holds, at most millis. */
    private static void settle(long millis, BooleanSupplier done) throws InterruptedException {
        for (long waited = 0; waited < millis && !done.getAsBoolean(); waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
