package com.syrotro.office.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The start program (README, "Start"): runs the app under Robolectric, the host that stands for
 * the phone, as Android starts it.
 * <p>
 * Robolectric creates the Application that the manifest names. Without a file, the documents of
 * a folder (-Ddir, default src/test/resources/start) are put in the phone's storage and its media
 * store, and the launcher activity is started. With -Dfile=PATH the file is sent, as another app's
 * "open with" sends it, to the activity that handles VIEW for its type, and the activity that
 * one starts is followed. Then the screen is saved as a PNG (-Dpng, default target/start.png) and
 * the texts it shows are printed.
 * <p>
 * What the phone does besides: it has a shared storage volume with free space, the user allows
 * storage access when the app asks and taps the agree control of the app's first-run agreement, a
 * service that the app binds by an action of the manifest is created and handed over (the maker's
 * own apps are not installed), and the display draws the window at each layout pass.
 * <p>
 * Run: {@code mvn test -Dtest=Start [-Dfile=PATH] [-Ddir=FOLDER] [-Dpng=FILE]}
 * (surefire runs it only when named: its name is no test name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final String MANIFEST = "src/main/AndroidManifest.xml";

    @Test
    public void start() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        System.out.println("application: " + app.getClass().getName());
        // the phone's shared storage volume (Robolectric starts without one; the storage access
        // check reads it)
        ShadowEnvironment.addExternalDir("emulated/0");
        // its size: 64 GB, half of it free (Robolectric's file systems report no space)
        int blocks = (int) (64L * 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks / 2, blocks / 2);
        ShadowStatFs.registerStats(app.getDataDir(), blocks, blocks / 2, blocks / 2);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        bindManifestServices(app);
        // the phone has none of the maker's own apps: binding their services fails, as Android's
        // bindService does for a component that is not installed
        shadowOf(app).declareComponentUnbindable(new ComponentName("com.android.filemanager",
                "com.android.filemanager.collect.CollectService"));

        String file = System.getProperty("file");
        Activity shown = file == null || file.isEmpty() ? launch(app) : openWith(app, new File(file).getAbsoluteFile());

        File png = new File(System.getProperty("png", "target/start.png")).getAbsoluteFile();
        save(shown, png);
        System.out.println("screen: " + png);
        System.out.println("texts of " + shown.getClass().getName() + ":");
        for (String text : texts(shown)) {
            System.out.println("  " + text);
        }
    }

    /**
     * The launcher activity of the manifest, with the sample documents in storage.
     */
    private Activity launch(Application app) throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File documents = new File(storage, Environment.DIRECTORY_DOCUMENTS);
        documents.mkdirs();
        File[] samples = new File(System.getProperty("dir", "src/test/resources/start")).listFiles();
        if (samples != null) {
            for (File sample : samples) {
                Files.copy(sample.toPath(), new File(documents, sample.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        HostMediaStore.install().scan(storage);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setComponent(new ComponentName(app.getPackageName(), launcher.activityInfo.name));
        System.out.println("launcher: " + launcher.activityInfo.name);
        Activity activity = start(main);
        settle(3000);
        return activity;
    }

    /**
     * The file sent to the VIEW activity of the manifest for its type; then the activity that the
     * VIEW activity starts, if any.
     */
    private Activity openWith(Application app, File file) throws Exception {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension))
                .setPackage(app.getPackageName());
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        view.setComponent(new ComponentName(app.getPackageName(), handler.activityInfo.name));
        System.out.println("open with: " + file + " (" + view.getType() + ") -> " + handler.activityInfo.name);
        Activity dispatch = start(view);
        settle(4000);

        Intent next = shadowOf(app).getNextStartedActivity();
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (next == null || next.getComponent() == null) {
            System.out.println("started: nothing");
            return dispatch;
        }
        System.out.println("started: " + next.getComponent().getClassName());
        Activity activity = start(next);
        settle(4000);
        return activity;
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        Activity activity = controller.get();
        // the phone's display draws the window at each layout pass, before what the app posted
        // meanwhile runs (views make their buffers on their first draw)
        activity.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(() -> {
            frame(activity);
            return true;
        });
        controller.start().postCreate(null).resume().visible();
        agree(activity);
        return activity;
    }

    /**
     * On first run the app shows its own agreement (it opens nothing until the user agrees): the
     * user taps its agree control, the clickable view under the agree text.
     */
    private static void agree(Activity activity) throws Exception {
        settle(500);
        int id = activity.getResources().getIdentifier("yozo_ui_permission_text_agree", "string", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (id == 0 || dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return;
        }
        View control = find(dialog.getWindow().getDecorView(), activity.getString(id));
        while (control != null && !control.hasOnClickListeners()) {
            control = control.getParent() instanceof View ? (View) control.getParent() : null;
        }
        if (control != null) {
            System.out.println("agreement: tapped " + activity.getString(id));
            control.performClick();
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each service of the manifest that declares actions, created as Android creates a bound
     * service; its binder goes to whoever binds one of the actions in this package.
     */
    private static void bindManifestServices(Application app) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        String service = null;
        try (InputStream in = new FileInputStream(MANIFEST)) {
            parser.setInput(in, "UTF-8");
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("service")) {
                    service = attribute(parser, "name");
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("service")) {
                    service = null;
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("action") && service != null) {
                    Intent intent = new Intent(attribute(parser, "name")).setPackage(app.getPackageName());
                    Class<? extends Service> type = Class.forName(service).asSubclass(Service.class);
                    IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                            new ComponentName(app.getPackageName(), service), binder);
                }
            }
        }
    }

    private static String attribute(XmlPullParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).endsWith(name)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    /**
     * Lets the main thread run what is due, and the app's background work finish, for a while.
     */
    private static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void save(Activity activity, File png) throws Exception {
        Bitmap bitmap = frame(activity);
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The screen as drawn now: the activity's window and a dialog on top.
     */
    private static Bitmap frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View dialogView = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        return bitmap;
    }

    /**
     * The texts of the shown views, in layout order, and those of a dialog on top.
     */
    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
