package com.syrotro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.android.java.awt.geom.Point2D;
import com.syrotro.android.file.AndroidFileModule;
import com.syrotro.android.file.aidl.AidlFileSystem;
import com.syrotro.architecture.ArchCore;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.utils.BlockUtil;
import com.syrotro.vivo.file.door.multiprocess.AppFrameManagerService;
import com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager;
import com.syrotro.vivo.office.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import emo.ebeans.ETimer;
import emo.graphics.function.ShapeHandleUtil;
import emo.main.AutoSaveHandle;
import emo.main.MainApp;
import emo.main.ProgressDialogUtil;
import emo.pg.view.SlideEditView;

/**
 * Opens a sample document in the document frame as the phone does: the file goes as an 'open
 * with' VIEW intent to DispatchActivity, the frame slot it starts is started, and the user agrees
 * to the first-run agreement; then the frame reads the file.
 */
final class FrameRun {
    /** The display's picture of the frame's window. */
    private static Bitmap screen;
    /** The engine of the frame opened last. */
    private static MainApp opened;

    private FrameRun() {
    }

    /** The frame showing a copy of src/test/resources/start/NAME in the phone's Documents folder. */
    static AppFrameActivityAbstract open(String name) throws Exception {
        return open(new File("src/test/resources/start", name));
    }

    /** A copy of src/test/resources/start/Budget.xlsx named NAME, with sheetPart written before its sheet's cells. */
    static File budget(String name, String sheetPart) throws Exception {
        File book = new File(Files.createTempDirectory("budget").toFile(), name);
        try (java.util.zip.ZipFile in = new java.util.zip.ZipFile("src/test/resources/start/Budget.xlsx");
                java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(book))) {
            for (java.util.zip.ZipEntry e : java.util.Collections.list(in.entries())) {
                zip.putNextEntry(new java.util.zip.ZipEntry(e.getName()));
                zip.write(new String(in.getInputStream(e).readAllBytes(), "UTF-8").replace("<sheetData>", sheetPart + "<sheetData>").getBytes("UTF-8"));
            }
        }
        return book;
    }

    /** The frame showing a copy of src in the phone's Documents folder. */
    static AppFrameActivityAbstract open(File src) throws Exception {
        String name = src.getName();
        Application app = ApplicationProvider.getApplicationContext();
        // what the app's start does for the frame (OfficeApplication.configArchCore,
        // configAndroidFileModule); the file system client is made once a process, and an earlier
        // test of this JVM may have made it
        ArchCore.init(app);
        AndroidFileModule.config(app);
        // a toolbar tap blocks the next for 250 ms and the app clears that on the main thread
        // (BlockUtil); Robolectric drops an earlier test's main-thread messages, so a block it left
        // would drop every tap of this one: a new process starts with none
        BlockUtil.deleteBlocked(BlockUtil.class);
        // the app keeps its progress dialogs in a singleton (ProgressDialogUtil); a dialog an earlier test left showing
        // (the table bar's, whose worker posts its dismiss as it ends) lost the traversal its window had queued when
        // Robolectric dropped that test's messages, and throws ("barrier token has not been posted") when a later
        // dismiss (an earlier frame's autosave) closes it: a new process starts with none, made on the main thread
        // (its handler takes the looper of the thread that makes it)
        field(ProgressDialogUtil.class, "mInstance").set(null, null);
        ProgressDialogUtil.Instance();
        // the frame of the open before (an earlier test's, or this test's) is left open, and its autosave timer (a thread,
        // 60 s of wall time after an edit) would save through the process's one MainApp, which is this frame's: its
        // document, or, as this one opens, none ("W1a001"); on a phone a frame is ended by its close (closeApp), which
        // stops the timer
        Object autosave = opened == null ? null : field(MainApp.class, "mAutoSaveHandle").get(opened);
        Object timer = autosave == null ? null : field(AutoSaveHandle.class, "saveFileTime").get(autosave);
        if (timer != null) {
            ((ETimer) timer).stop();
        }
        try {
            AidlFileSystem.init(app);
        } catch (RuntimeException startedBefore) {
        }
        ShadowEnvironment.addExternalDir("emulated/0");
        int blocks = (int) (64L * 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks / 2, blocks / 2);
        ShadowStatFs.registerStats(app.getDataDir(), blocks, blocks / 2, blocks / 2);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // the frame service that the file door binds; the maker's file manager is not installed
        Intent bind = new Intent(IAppFrameManager.class.getName()).setPackage(app.getPackageName());
        IBinder frames = Robolectric.buildService(AppFrameManagerService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, AppFrameManagerService.class), frames);
        shadowOf(app).declareComponentUnbindable(new ComponentName("com.android.filemanager",
                "com.android.filemanager.collect.CollectService"));

        File documents = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS);
        documents.mkdirs();
        File file = new File(documents, name);
        Files.copy(src.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type).setClass(app, DispatchActivity.class);
        shadowOf(app).clearNextStartedActivities(); // what an earlier frame of the test started
        ActivityController<DispatchActivity> dispatch = Robolectric.buildActivity(DispatchActivity.class, view).setup();
        Intent[] next = new Intent[1];
        settle(5000, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        ActivityController<? extends AppFrameActivityAbstract> controller = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(AppFrameActivityAbstract.class), next[0]).create();
        AppFrameActivityAbstract frame = controller.get();
        // the phone's display draws the window at each layout pass, before what the app posted
        // meanwhile runs (the sheet view makes its buffers on its first draw); only with real
        // graphics: Robolectric's legacy canvas logs each draw as text in the bitmaps (the app's
        // cached ones too), a log that grows with every frame. Not at each frame: a view that
        // invalidates itself as it draws (a spinning progress) would keep the main looper's idle
        // drawing without end, as Robolectric moves its clock on at each frame
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            frame.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                    () -> draw(frame.getWindow().getDecorView()));
        }
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        settle(2000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        agree(frame);
        settle(10000, () -> {
            Dialog loading = ProgressDialogUtil.Instance().getNewDialog();
            return loading == null || !loading.isShowing();
        });
        // the view controller comes with the file's view (the open callback); under load the open's worker may not have
        // shown its loading dialog yet when the wait above looks
        settle(10000, () -> frame.getViewController() != null);
        settle(5000, dispatch.get()::isFinishing);
        if (dispatch.get().isFinishing()) { // Android ends it, so that a later open of the test starts anew
            dispatch.pause().stop().destroy();
        }
        opened = MainApp.getInstance();
        return frame;
    }

    /** The window's views drawn as the display draws them, after a layout pass. */
    private static void draw(View root) {
        if (screen == null || screen.getWidth() != root.getWidth() || screen.getHeight() != root.getHeight()) {
            screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        root.draw(new Canvas(screen));
    }

    /** The user taps the agree control of the app's first-run agreement. */
    private static void agree(AppFrameActivityAbstract frame) {
        String agree = frame.getString(frame.getResources().getIdentifier("yozo_ui_permission_text_agree", "string", frame.getPackageName()));
        // in any dialog showing, not only the latest: an earlier test's frame whose autosave timer (a thread, 60 s of
        // wall time after its edit) fires as this frame resumes shows its save's dialogs over the agreement
        View control = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            control = control == null && shown.isShowing() ? find(shown.getWindow().getDecorView(), agree) : control;
        }
        if (control == null) { // agreed at an earlier open of the test
            return;
        }
        while (!control.hasOnClickListeners()) {
            control = (View) control.getParent();
        }
        control.performClick();
    }

    static View find(View view, String text) {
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

    // ---- edit mode and touch ----

    /** The user taps the title bar's edit button; returns the title bar once the frame has left the read-only view. */
    static TitleToolbar edit(AppFrameActivityAbstract frame) throws InterruptedException {
        TitleToolbar title = frame.findViewById(R.id.yozo_ui_app_frame_title_toolbar);
        title.getItemView(R.id.yozo_ui_toolbar_button_edit).performClick();
        settle(2000, () -> !MainApp.getInstance().isReadOnlyView());
        return title;
    }

    /** The text of the document.xml of a .docx ("" while it is not a whole .docx yet). */
    static String docxText(java.io.File docx) {
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(docx)) {
            return new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)
                    .replaceAll("<[^>]*>", "");
        } catch (Exception notYet) {
            return "";
        }
    }

    /**
     * The view point of a slide point, once the view has come to rest (a tap that closes the
     * option panel lets the view grow, and the slide is placed again).
     */
    static float[] onScreen(SlideEditView view, double x, double y) throws Exception {
        String[] at = {""};
        int[] still = {0}; // polls (50 ms apart) the location has not moved
        settle(3000, () -> (still[0] = at[0].equals(at[0] = String.valueOf(view.getViewLocation())) ? still[0] + 1 : 0) >= 10);
        double scale = view.getViewScale();
        Point2D p = ShapeHandleUtil.toScreenPoint(new Point2D.Double(x, y), scale, scale / view.getWHScale(), view.getViewLocation());
        return new float[]{(float) p.getX(), (float) p.getY()};
    }

    /** A finger put down at from, moved to to in five steps and lifted (a tap when they are equal). */
    static void drag(View view, float[] from, float[] to) throws Exception {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        for (int i = 1; i <= 5 && (from[0] != to[0] || from[1] != to[1]); i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    from[0] + (to[0] - from[0]) * i / 5, from[1] + (to[1] - from[1]) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, to[0], to[1], 0));
        settle(600, () -> false);
    }

    // ---- end of edit mode and touch ----

    // ---- dialogs and drawn pixels ----

    /** The latest dialog once it shows a view with text (null if it does not within millis). */
    static Dialog dialogWith(String text, long millis) throws InterruptedException {
        BooleanSupplier shown = () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
        settle(millis, shown);
        return shown.getAsBoolean() ? ShadowDialog.getLatestDialog() : null;
    }

    /**
     * The view drawn as the display draws it; of its pixels in area, the dark ones (red, green and
     * blue adding up to less than 300: text and lines): {their number, the longest run of them on a line}.
     */
    static int[] dark(View view, android.graphics.Rect area) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        int[] dark = new int[2];
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left, run = 0; x < area.right; x++) {
                int c = drawn.getPixel(x, y);
                run = android.graphics.Color.red(c) + android.graphics.Color.green(c) + android.graphics.Color.blue(c) < 300 ? run + 1 : 0;
                dark[0] += run > 0 ? 1 : 0;
                dark[1] = Math.max(dark[1], run);
            }
        }
        return dark;
    }

    // ---- end of dialogs and drawn pixels ----

    // ---- two fingers ----

    /**
     * Two fingers put down on the view one above the other, apart pixels around (x, y), moved in
     * five steps until they are to pixels apart; moved runs before they are lifted.
     */
    static void pinch(View view, float x, float y, float apart, float to, Runnable moved) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        at[0].x = at[1].x = x;
        long t = SystemClock.uptimeMillis();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (int i = 0; i <= 5; i++) {
            float half = (apart + (to - apart) * i / 5) / 2;
            at[0].y = y - half;
            at[1].y = y + half;
            if (i == 0) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1F, 1F, 0, 0, 0, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + 20 * i, i == 0 ? MotionEvent.ACTION_POINTER_DOWN | second
                    : MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1F, 1F, 0, 0, 0, 0));
        }
        moved.run();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_POINTER_UP | second, 2, ids, at, 0, 0, 1F, 1F, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, 1, ids, at, 0, 0, 1F, 1F, 0, 0, 0, 0));
    }

    // ---- end of two fingers ----

    /** Runs the main thread and lets the app's workers run until done holds, at most millis. */
    static void settle(long millis, BooleanSupplier done) throws InterruptedException {
        for (long waited = 0; waited < millis && !done.getAsBoolean(); waited += 50) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            } catch (IllegalStateException e) {
                // A send to a worker thread that died (a sheet view's drawing worker on a refresh before its first draw;
                // the view starts a new one): Android drops the message with a warning, Robolectric throws.
                if (!"Looper thread has died due to an uncaught exception".equals(e.getMessage())) {
                    throw e;
                }
            }
            Thread.sleep(50);
        }
    }

    // ---- nested loops ----

    /**
     * Runs action on the main thread, as the frame runs it, where the program waits in a nested
     * Looper.loop() that a Handler of its own ends by throwing; on Android the throw leaves loop()
     * into the caller's catch. Robolectric's main looper records such a throw instead, marks its
     * control service crashed and takes control tasks on the main thread: a watcher thread hands it
     * one that throws the recorded exception there, out of loop() into the caller's catch, with the
     * looper paused again and the exception no longer recorded (else each later control task fails
     * with it, and a second crash is refused). A loop not left within millis is ended by a throw,
     * and the run fails.
     */
    static void runNested(Runnable action, long millis) throws Exception {
        runNested(action, null, millis);
    }

    /**
     * As runNested(action, millis); inLoop (helper tabbar) is posted to the main thread once it waits
     * in a loop of the program, so it runs there (the user's answer to what the loop waits for).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void runNested(Runnable action, Runnable inLoop, long millis) throws Exception {
        Looper main = Looper.getMainLooper();
        Object service = field(org.robolectric.shadows.ShadowPausedLooper.class, "looperControlService").get(shadowOf(main));
        Class<?> type = service.getClass();
        Object lock = field(type, "lock").get(service);
        java.lang.reflect.Field state = field(type, "state");
        Object paused = Enum.valueOf((Class) state.getType(), "PAUSED");
        Object crashed = Enum.valueOf((Class) state.getType(), "CRASHED");
        java.util.concurrent.BlockingQueue<Object> control = (java.util.concurrent.BlockingQueue<Object>) field(type, "controlQueue").get(service);
        java.lang.reflect.Method task = Class.forName(type.getName() + "$PropagatingRunnableFuture", true, type.getClassLoader())
                .getDeclaredMethod("create", Runnable.class, boolean.class);
        task.setAccessible(true);
        java.util.concurrent.atomic.AtomicReference<Throwable> thrown = (java.util.concurrent.atomic.AtomicReference<Throwable>) field(
                org.robolectric.shadows.ShadowPausedMessageQueue.class, "uncaughtExceptionRef").get(org.robolectric.shadow.api.Shadow.extract(main.getQueue()));
        android.os.Handler handler = new android.os.Handler(main);
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        java.util.concurrent.atomic.AtomicBoolean late = new java.util.concurrent.atomic.AtomicBoolean();
        java.util.concurrent.atomic.AtomicReference<Throwable> kept = new java.util.concurrent.atomic.AtomicReference<>();
        java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
        Thread watcher = new Thread(() -> {
            long end = System.currentTimeMillis() + millis;
            try {
                while (!done.get()) {
                    Object now;
                    synchronized (lock) {
                        now = state.get(service);
                    }
                    if (now == crashed && thrown.get() != null) { // the main thread waits in LooperControlService.crashed()
                        Throwable e = thrown.getAndSet(null);
                        // only the program's exit throw (a bare RuntimeException) and the time-out's are meant to end the loop
                        if (!(e.getClass() == RuntimeException.class && e.getMessage() == null) && !(e instanceof IllegalStateException && late.get())) {
                            kept.compareAndSet(null, e);
                        }
                        control.add(task.invoke(null, (Runnable) () -> {
                            synchronized (lock) {
                                try {
                                    state.set(service, paused);
                                } catch (IllegalAccessException impossible) {
                                    throw new AssertionError(impossible);
                                }
                            }
                            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
                        }, false));
                    } else if (inLoop != null && !answered.get() && java.util.Arrays.stream(main.getThread().getStackTrace()).anyMatch(
                            frame -> frame.getClassName().equals(Looper.class.getName()) && frame.getMethodName().equals("loop"))) {
                        answered.set(handler.post(inLoop)); // a throw in it is kept as any other in the loop
                    } else if (System.currentTimeMillis() > end && !late.getAndSet(true)) {
                        handler.post(() -> {
                            throw new IllegalStateException("nested loop not left in " + millis + " ms");
                        });
                    }
                    Thread.sleep(10);
                }
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new AssertionError(e);
            }
        }, "nested-loop watcher");
        watcher.setDaemon(true);
        watcher.start();
        try {
            action.run();
        } finally {
            done.set(true);
            watcher.join(1000);
            handler.removeCallbacksAndMessages(null);
        }
        if (late.get()) {
            throw new AssertionError("the nested loop was not left in " + millis + " ms");
        }
        if (kept.get() != null) {
            throw new AssertionError("thrown in the nested loop", kept.get());
        }
    }

    private static java.lang.reflect.Field field(Class<?> type, String name) throws NoSuchFieldException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    // ---- picker taps ----
    /**
     * The intent of action that a tap on item starts for a result. The app drops a tap within 1.2 s of the one before it
     * (Utils.isFastClick, on the wall clock, whose time stays from an earlier test of this JVM): the user taps again until
     * the picker is asked, 100 ms apart (at most 30 taps; the main looper is not run between them, so the frame stays as
     * the first tap found it).
     */
    static Intent tapUntilStarted(android.app.Activity frame, View item, String action) throws InterruptedException {
        Intent pick = null;
        for (int tap = 0; pick == null && tap < 30; tap++) {
            item.performClick();
            for (org.robolectric.shadows.ShadowActivity.IntentForResult started; pick == null && (started = shadowOf(frame).getNextStartedActivityForResult()) != null; ) {
                pick = action.equals(started.intent.getAction()) ? started.intent : null; // not the frame's other starts
            }
            if (pick == null) {
                Thread.sleep(100);
            }
        }
        org.junit.Assert.assertNotNull("the picker is not asked", pick);
        return pick;
    }
}
