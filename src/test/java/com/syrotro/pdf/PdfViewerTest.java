/*
 * Drives the PDF viewer end to end under Robolectric with native graphics. Each test copies or
 * builds a PDF in external storage, opens it through openWith (the dispatch activity, then the
 * activity it starts) and waits in documentView until pages are loaded. The tests then act with
 * real touch events, view clicks and private fields read through field(). settle is the shared
 * clock: it advances the main looper in 50 ms steps and sleeps between steps so the viewer's
 * worker threads progress, stopping early once a condition holds. Results are checked by reloading
 * the saved file with PDFBox, or by reading started intents and the latest dialog.
 */
package com.syrotro.pdf;

import static org.junit.Assert.assertArrayEquals;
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
import android.content.IntentFilter;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.syrotro.android.file.aidl.AidlFileSystem;

import com.syrotro.dialog.OpenInOtherAppDialog;
import com.syrotro.pdf.moredlg.CommonListDialog;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdfform.bean.PdfTextAnnotBean;
import com.syrotro.pdfium.PdfAnnot;
import com.syrotro.textannot.ui.ActionDialog;
import com.syrotro.vivo.pdf.R;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.upgrade.UpgradeService;
import com.syrotro.vivo.file.door.multiprocess.AppFrameManagerService;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * The PDF viewer as a file manager's 'open with' reaches it: the dispatch activity starts the
 * PDF slot and the viewer opens the file. Its jobs, each on a PDF the test makes: highlight a line
 * picked by a long press, go to the second page, search, save a text note typed in edit mode with the
 * highlight and then remove it; page, zoom and jump to a page by touch; fill a form field; share;
 * print; a locked file and a damaged one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfViewerTest {

    /** The app starts as a new process (Robolectric keeps static state between tests); the phone's storage has room. */
    @Before
    public void newProcess() {
        // Static fields survive between tests, so the file-system singleton is reset and
        // re-initializes against this test's application.
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "init", false);
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "instance", null);
        Application app = ApplicationProvider.getApplicationContext();
        // the phone's shared storage volume, with free space
        ShadowEnvironment.addExternalDir("emulated/0");
        // 8 GiB expressed in blocks, registered as total, free and available for both the data
        // directory and external storage, so any free-space check before saving passes.
        int blocks = (int) (8L * 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(app.getDataDir(), blocks, blocks, blocks);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
        // Granted up front so no runtime permission prompt interrupts opening the file.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // the app's own services that it binds by their manifest actions
        bind(app, "com.syrotro.upgrade.aidl.IUpgradeInterface", UpgradeService.class);
        bind(app, "com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager", AppFrameManagerService.class);
    }

    @Test
    public void openTurnSearchAnnotateAndSave() throws Exception {
        // The viewer saves back into the file it opened, so each test works on its own copy and
        // reloads that copy to check the save.
        File pdf = copy(new File("src/test/resources/pdf/Pages.pdf"));
        Activity viewer = openWith(pdf);
        // The dispatch activity is expected to pick this activity class for a normal PDF.
        assertTrue(viewer instanceof PDFActivityNormal);
        PdfDocumentView document = documentView(viewer);
        assertEquals("pages", 2, document.getPageSize());

        // a long press on the first page's text selects its line; the selection menu highlights it
        draw(viewer);
        com.syrotro.pdfium.PdfDocument pages = (com.syrotro.pdfium.PdfDocument) field(viewer, "pdfDocument");
        // The rectangle of the first text line of page 0, in page points.
        RectF line = pages.getPageTextLineList(0).get(0).getRectF();
        float zoom = document.getWidth() / 200f; // the page is 200 points wide, shown at the view's width
        // Stops as soon as the selection dialog field is set, and presses at most twice.
        for (int i = 0; i < 2 && field(viewer, "mPdfSelectDlg") == null; i++) { // the first press loads the page's objects
            // Example: in a 1080 px wide view zoom is 5.4, so a line centred at (100, 30) points
            // is pressed at (540, 162) px.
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
        // The progress label stays empty until the search finishes, and "1/2" means two matches
        // with the first one shown.
        settle(3000, () -> progress.getText().length() > 0);
        assertEquals("1/2", progress.getText().toString());

        // edit mode, the sign tool's popup, its text note button; the note typed, then saved
        viewer.findViewById(R.id.yozopdf_title_bar_edit).performClick();
        settle(300);
        // The sign button's id comes from another module's R class.
        viewer.findViewById(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_sign).performClick();
        settle(300);
        // The latest dialog is the sign tool's popup, and its annot entry starts a text note.
        ShadowDialog.getLatestDialog().findViewById(R.id.yozopdf_ly_annot).performClick();
        settle(300);
        // The note's container, whose first child is the text box being typed into.
        ViewGroup note = viewer.findViewById(R.id.yozopdf_application_frame_drag_zoom_edittext);
        ((EditText) note.getChildAt(0)).setText("Check the plan");
        settle(300);
        viewer.findViewById(R.id.yozopdf_title_bar_save).performClick();
        // a finished save turns the save button off
        settle(5000, () -> !viewer.findViewById(R.id.save_image).isEnabled());
        // Annotations are read page by page in order, so the highlight on page 0 is listed before
        // the note. A highlight has no contents, which prints as null.
        try (PDDocument saved = Loader.loadPDF(pdf)) {
            StringBuilder notes = new StringBuilder();
            for (PDPage page : saved.getPages()) {
                for (PDAnnotation annotation : page.getAnnotations()) {
                    notes.append(annotation.getSubtype()).append(':').append(annotation.getContents()).append(';');
                }
            }
            assertEquals("Highlight:null;FreeText:Check the plan;", notes.toString());
        }

        // a tap on the note in edit mode shows its menu; removed, and saved again
        RectF noteRect = null;
        // Every page's annotation beans are scanned, and the last PdfTextAnnotBean found gives the
        // note's rectangle in page space.
        for (List<? extends PdfAnnot> annots : document.newTextAnnotPostion(false).getPdfPageFormBeans()) {
            for (PdfAnnot annot : annots) {
                if (annot instanceof PdfTextAnnotBean) {
                    noteRect = ((PdfTextAnnotBean) annot).getViewRectF();
                }
            }
        }
        assertNotNull("the saved note is shown", noteRect);
        float noteZoom = document.getZoom();
        // The page rectangle is scaled by the zoom and shifted by the scroll into view
        // coordinates. Example: a centre at (50, 400) at zoom 2.0 with a scroll of (0, 600) is
        // tapped at (100, 200).
        tap(document, noteRect.centerX() * noteZoom - document.getScrollX(), noteRect.centerY() * noteZoom - document.getScrollY());
        // The lambda cannot throw the checked exception from field(), so it is rethrown as an
        // AssertionError.
        settle(1000, () -> {
            try {
                return field(viewer, "mPopoverMenu") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        View[] menu = ((ActionDialog) field(viewer, "mPopoverMenu")).getButtons();
        menu[menu.length - 1].performClick(); // remove
        settle(300);
        viewer.findViewById(R.id.yozopdf_title_bar_save).performClick();
        settle(5000, () -> !viewer.findViewById(R.id.save_image).isEnabled());
        // Reloaded after the second save, which overwrote the file again.
        try (PDDocument saved = Loader.loadPDF(pdf)) {
            StringBuilder notes = new StringBuilder();
            for (PDPage page : saved.getPages()) {
                for (PDAnnotation annotation : page.getAnnotations()) {
                    notes.append(annotation.getSubtype()).append(';');
                }
            }
            assertEquals("the note removed, the highlight kept", "Highlight;", notes.toString());
        }
    }

    /** A drag turns to the next page, a double tap zooms in, and the fast scroll bar jumps back to the first page. */
    @Test
    public void pageZoomAndJump() throws Exception {
        Activity viewer = openWith(copy(new File("src/test/resources/pdf/Pages.pdf")));
        PdfDocumentView document = documentView(viewer);
        draw(viewer);
        float x = document.getWidth() / 2f;
        // Up to ten drags, stopping once the page has changed. Each drag runs 600 px upward in 140
        // ms, fast enough to count as a fling.
        for (int i = 0; i < 10 && document.getCurrentPage() == 0; i++) {
            long time = SystemClock.uptimeMillis();
            float y = document.getHeight() * 0.8f;
            // Starts at 80% of the height. With a 1920 px view that is y = 1536, and six 100 px
            // steps every 20 ms end at y = 936.
            document.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int step = 1; step <= 6; step++) {
                document.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, y - step * 100, 0));
            }
            document.dispatchTouchEvent(MotionEvent.obtain(time, time + 140, MotionEvent.ACTION_UP, x, y - 600, 0));
            // Gives the fling and its scroll animation time to land on a page.
            settle(300);
        }
        assertEquals("dragged to the second page", 1, document.getCurrentPage());

        float y = document.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Two 50 ms taps at the same point, their downs 100 ms apart, so they register as a double
        // tap.
        for (int tap = 0; tap < 2; tap++) {
            long down = time + tap * 100;
            document.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            document.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        // The zoom animates, so the wait ends as soon as it passes 1.
        settle(1000, () -> document.getZoom() > 1);
        assertTrue("a double tap zooms in", document.getZoom() > 1);

        // the fast scroll bar's thumb dragged to its top jumps to the first page
        View bar = (View) field(viewer, "fastScrollBar");
        RectF thumb = new RectF();
        ((com.syrotro.widget.FastScrollBar) bar).getThumbBounds(thumb);
        time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, thumb.centerX(), thumb.centerY(), 0));
        // Dragging the thumb to y = 0 puts it at the top of the bar, the start of the document.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, thumb.centerX(), 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, thumb.centerX(), 0, 0));
        settle(1000);
        assertEquals("the scroll bar jumps to the first page", 0, document.getCurrentPage());
    }

    /** A tap on a text field opens it for typing; leaving the viewer offers to save, and the value is saved into the file. */
    @Test
    public void fillAFormField() throws Exception {
        // Built directly in external storage, since the test writes this PDF itself rather than
        // copying one.
        File form = new File(Environment.getExternalStorageDirectory(), "Form.pdf");
        form.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 200));
            doc.addPage(page);
            PDAcroForm acroForm = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(acroForm);
            acroForm.setDefaultResources(new PDResources());
            // The font is registered under the name Helv because the default appearance below
            // refers to it: Helvetica, 12 pt, black.
            acroForm.getDefaultResources().put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
            acroForm.setDefaultAppearance("/Helv 12 Tf 0 g");
            PDTextField name = new PDTextField(acroForm);
            name.setPartialName("Name");
            acroForm.getFields().add(name);
            PDAnnotationWidget widget = name.getWidgets().get(0);
            // PDF y runs upward, so on the 200-point page the field covers y 120 to 150 from the
            // bottom, which is 50 to 80 from the top. Its centre is at (100, 65), where the tap
            // below lands once scaled by zoom.
            widget.setRectangle(new PDRectangle(20, 120, 160, 30));
            widget.setPage(page);
            page.getAnnotations().add(widget);
            doc.save(form);
        }
        Activity viewer = openWith(form);
        PdfDocumentView document = documentView(viewer);
        draw(viewer);
        float zoom = document.getWidth() / 200f;
        // Stops as soon as the field's editor view exists, and taps at most twice.
        for (int i = 0; i < 2 && document.findViewById(R.id.text_form_field) == null; i++) { // the first tap loads the page's objects
            tap(document, 100 * zoom, 65 * zoom);
            settle(1000);
        }
        EditText field = document.findViewById(R.id.text_form_field);
        assertNotNull("the tapped field opens for typing", field);
        field.setText("Ada Lovelace");
        // y = 180 from the top lies below the field, on blank page.
        tap(document, 100 * zoom, 180 * zoom); // a tap beside the field ends the typing
        settle(1000);

        // Leaving with an unsaved field value brings up a dialog whose first button saves.
        viewer.onBackPressed();
        settle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.first_btn).performClick(); // save
        // The activity finishes only after the save completes, so finishing marks the file as
        // written.
        settle(5000, viewer::isFinishing);
        try (PDDocument saved = Loader.loadPDF(form)) {
            assertEquals("Ada Lovelace", saved.getDocumentCatalog().getAcroForm().getField("Name").getValueAsString());
        }
    }

    /** Share from the bottom bar: the share sheet's "more" lists the apps that take a PDF, and the one picked is sent the file. */
    @Test
    public void share() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // One activity is registered to handle ACTION_SEND for application/pdf, so the app list
        // must hold exactly that one entry.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(mail);
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_SEND);
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        pdfs.addDataType("application/pdf");
        packages.addIntentFilterForActivity(mail, pdfs);
        File pdf = copy(new File("src/test/resources/pdf/Pages.pdf"));
        Activity viewer = openWith(pdf);
        documentView(viewer);
        // Drains the intents that were queued while opening, so the next one read comes from the
        // share.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the open itself started
        }

        AbstractToolbar bottom = viewer.findViewById(R.id.yozopdf_layout_normal_control_bar);
        bottom.getItemView(com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_share).performClick();
        settle(300);
        RecyclerView targets = ShadowDialog.getLatestDialog().findViewById(R.id.yozo_ui_share_cl);
        // Dialog content is not laid out here, and a RecyclerView creates no view holders without
        // a measure and layout. findViewHolderForAdapterPosition would then return null.
        targets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        targets.layout(0, 0, 1080, 1920);
        targets.findViewHolderForAdapterPosition(targets.getAdapter().getItemCount() - 1).itemView.performClick(); // more
        settle(300);
        ListView apps = ((CommonListDialog) ShadowDialog.getLatestDialog()).getCommonListView();
        assertEquals("the apps that take a PDF", 1, apps.getAdapter().getCount());
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        // A one-element array lets the lambda keep the intent it takes from the queue.
        Intent[] chooser = new Intent[1];
        settle(3000, () -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the real send intent, which is pinned to the picked app's package.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("org.example.mail", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must resolve through the content resolver to the same bytes as the opened
        // file.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(pdf.toPath()), in.readAllBytes());
        }
    }

    /** Print from the more menu: it lists the apps that take a PDF (a printing app among them), and the one picked is sent the file. */
    @Test
    public void print() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        ComponentName printer = new ComponentName("org.example.print", "org.example.print.PrintFile");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(printer);
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_SEND);
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        pdfs.addDataType("application/pdf");
        packages.addIntentFilterForActivity(printer, pdfs);
        Activity viewer = openWith(copy(new File("src/test/resources/pdf/Pages.pdf")));
        documentView(viewer);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the open itself started
        }

        // The title bar's more button opens a popup menu dialog that holds the print entry.
        viewer.findViewById(R.id.yozopdf_title_bar_other).performClick();
        settle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.yozo_popup_menu_print).performClick();
        settle(500);
        ListView apps = ((CommonListDialog) ShadowDialog.getLatestDialog()).getCommonListView();
        assertEquals("the apps that take a PDF", 1, apps.getAdapter().getCount());
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent[] chooser = new Intent[1];
        settle(3000, () -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Print ends in the same chooser as share, wrapping a send intent for the picked app.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.print", send.getPackage());
        assertEquals("application/pdf", send.getType());
    }

    /** A locked file asks for its password: a wrong one is refused, the right one opens it. */
    @Test
    public void lockedFile() throws Exception {
        File locked = new File(Environment.getExternalStorageDirectory(), "Locked.pdf");
        locked.getParentFile().mkdirs();
        try (PDDocument doc = Loader.loadPDF(new File("src/test/resources/pdf/Pages.pdf"))) {
            // The first argument is the owner password and the second the user password. The test
            // later types the user password to open the file.
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "secret", new AccessPermission());
            doc.protect(policy);
            doc.save(locked);
        }
        Activity viewer = openWith(locked);
        // Opening is asynchronous, so the test waits until the latest dialog is the password
        // dialog.
        settle(3000, () -> ShadowDialog.getLatestDialog() instanceof PasswordDialog);
        PasswordDialog ask = (PasswordDialog) ShadowDialog.getLatestDialog();
        assertTrue("the password is asked", ask.isShowing());
        EditText password = (EditText) ask.getPasswordView();
        password.setText("wrong");
        ask.findViewById(R.id.sure_btn).performClick();
        // Read once, because the same hint view is shown when the password is refused.
        View incorrect = ask.findViewById(R.id.yozo_id_password_hint);
        settle(3000, () -> incorrect.getVisibility() == View.VISIBLE);
        assertEquals("a wrong password is refused", View.VISIBLE, incorrect.getVisibility());
        password.setText("secret");
        ask.findViewById(R.id.sure_btn).performClick();
        // The dialog closes once the password is accepted, and documentView then waits for the
        // pages.
        settle(3000, () -> !ask.isShowing());
        assertEquals("the right password opens the pages", 2, documentView(viewer).getPageSize());
    }

    /** A damaged file is reported: the viewer offers to open it in another app. */
    @Test
    public void damagedFile() throws Exception {
        File damaged = new File(Environment.getExternalStorageDirectory(), "Damaged.pdf");
        damaged.getParentFile().mkdirs();
        // The header looks like a PDF but the body has no objects, so loading fails after the file
        // is recognized.
        Files.write(damaged.toPath(), "%PDF-1.7\nthis is no PDF".getBytes());
        openWith(damaged);
        settle(3000, () -> ShadowDialog.getLatestDialog() instanceof OpenInOtherAppDialog);
        assertTrue("a damaged file offers to open it in another app",
                ShadowDialog.getLatestDialog() instanceof OpenInOtherAppDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The file copied into the phone's storage, where a file manager keeps it. */
    private static File copy(File source) throws Exception {
        File pdf = new File(Environment.getExternalStorageDirectory(), source.getName());
        pdf.getParentFile().mkdirs();
        // Any existing file of the same name is overwritten, so the copy always starts from the
        // resource.
        Files.copy(source.toPath(), pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return pdf;
    }

    /** 'Open with' from a file manager: the dispatch activity, then the viewer slot it starts. */
    private static Activity openWith(File pdf) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // An explicit component sends the intent straight to the dispatch activity, the way an
        // 'open with' choice does.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf")
                .setClassName(app, "com.syrotro.DispatchActivity");
        start(view);
        Intent[] started = new Intent[1];
        // start() begins the queue of started activities, and the first intent the dispatch
        // activity fires names the viewer class.
        settle(3000, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("the dispatch activity starts the PDF slot", started[0]);
        // start() builds the activity from the class named in the intent's component, so the
        // started intent must be explicit.
        return start(started[0]);
    }

    /**
     * Polls up to 100 times, 100 ms each, for the private documentView field to be set and to
     * report pages. The field is read again each round because it is assigned later. On timeout it
     * returns null or a view with zero pages, and the caller's assertions fail.
     */
    private static PdfDocumentView documentView(Activity viewer) throws Exception {
        PdfDocumentView document = null;
        for (int i = 0; i < 100 && (document == null || document.getPageSize() == 0); i++) {
            settle(100);
            document = (PdfDocumentView) field(viewer, "documentView");
        }
        return document;
    }

    /**
     * A quick tap: down and up 50 ms apart at one point, sharing one down time.
     */
    private static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void longPress(View view, float x, float y) throws InterruptedException {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper is advanced a full second while the finger is held, so the long-press timer
        // posted on the down event fires before the up.
        settle(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, y, 0));
        settle(500);
    }

    /** The phone's display draws the window (Robolectric never draws; pages load on their first draw). */
    private static void draw(Activity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        // The bitmap has the decor view's size, so the window must already be laid out.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        settle(1000);
    }

    /**
     * Creates the service, takes the binder from its onBind, and registers it so any bindService
     * with this action and package receives that binder.
     */
    private static void bind(Application app, String action, Class<? extends Service> type) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks up the superclasses so private fields declared in a parent activity class are
        // found. It returns the first field with the name, even if its value is null.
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
        // Only created here, so the pre-draw listener is attached before the first layout pass
        // that start, resume and visible trigger.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        Activity activity = controller.get();
        // the phone's display draws the window at each layout pass (scrolls and zooms step on drawn frames)
        View root = activity.getWindow().getDecorView();
        // Draws the whole window into a new bitmap before each frame. Returning true lets the
        // frame proceed.
        root.getViewTreeObserver().addOnPreDrawListener(() -> {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            return true;
        });
        controller.start().postCreate(null).resume().visible();
        settle(300);
        // First-run agreement dialogs would otherwise block opening the file.
        agree(activity);
        return activity;
    }

    /** On first run the app opens nothing until the user taps agree on its agreement. */
    private static void agree(Activity activity) throws Exception {
        // The string is looked up by name at runtime, and its text identifies the agree control.
        int id = activity.getResources().getIdentifier("yozo_ui_permission_text_agree", "string", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        View control = find(dialog.getWindow().getDecorView(), activity.getString(id));
        // The matched text may be a plain label, so the walk climbs to the nearest ancestor that
        // handles clicks.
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
        // Depth-first search returning the first TextView whose text equals the given string.
        // contentEquals compares the text's characters whatever its CharSequence type.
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
        // Runs the full time, since the condition never holds. Example: settle(300) is six rounds
        // of 50 ms.
        settle(millis, () -> false);
    }

    /** Runs the main thread and lets the app's workers run until done holds, at most millis. */
    private static void settle(long millis, BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round. Each round advances the main looper's clock
        // by 50 ms, then really sleeps 50 ms so worker threads progress. Timing out is silent, so
        // the caller's next assertion reports it.
        for (long waited = 0; waited < millis && !done.getAsBoolean(); waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Under a German locale (decimal comma) a line highlighted by the selection menu is saved. */
    @Test
    public void highlightAndSaveUnderAGermanLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in finally to keep the decimal comma
        // out of later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            File pdf = copy(new File("src/test/resources/pdf/Pages.pdf"));
            Activity viewer = openWith(pdf);
            PdfDocumentView document = documentView(viewer);
            draw(viewer);
            com.syrotro.pdfium.PdfDocument pages = (com.syrotro.pdfium.PdfDocument) field(viewer, "pdfDocument");
            RectF line = pages.getPageTextLineList(0).get(0).getRectF();
            float zoom = document.getWidth() / 200f;
            for (int i = 0; i < 2 && field(viewer, "mPdfSelectDlg") == null; i++) {
                longPress(document, line.centerX() * zoom, line.centerY() * zoom);
            }
            ((View) field(field(viewer, "mPdfSelectDlg"), "mBtnHighlight")).performClick();
            settle(300);
            viewer.findViewById(R.id.yozopdf_title_bar_save).performClick();
            settle(5000, () -> !viewer.findViewById(R.id.save_image).isEnabled());
            try (PDDocument saved = Loader.loadPDF(pdf)) {
                StringBuilder notes = new StringBuilder();
                // Only the first page's annotations are read, which is where the highlighted line
                // is.
                for (PDAnnotation annotation : saved.getPage(0).getAnnotations()) {
                    notes.append(annotation.getSubtype()).append(';');
                }
                assertEquals("Highlight;", notes.toString());
            }
        } finally {
            Locale.setDefault(locale);
        }
    }
}
